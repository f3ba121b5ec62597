/*
 * Enumerates the failure kinds a purchase flow can report, from none and cancellation through
 * registration, consume and restore errors.
 */
package billing;

public enum PurchaseErrorType{
    None,
    Cancel,
    ProductRequestError,
    ProductRefleshError,
    UpdateRequestError,
    PurchaseError,
    PurchaseDefferd,
    WebRegisterError,
    RegisterURLEmpty,
    ConsumeError,
    RestoreError,
    UnknownError,
    InitialFaileError,
    UserCanceled,
    MultiplDeviceError,
    PendingReceipt,
}
