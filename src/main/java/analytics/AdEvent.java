/*
 * Names the stages of an ad's life that can be reported, from loading and dismissal through
 * rewards and purchases to launched URLs.
 */
package analytics;

public enum AdEvent {
    Loaded,

    Dismissed,

    Failed,

    UnlockedReward,

    MadePurchase,

    PurchaseResolved,

    SentSubrequest,

    ReceivedWebviewDispatch,

    LaunchedURL
}
