/*
 * Singleton that sets up the purchase backend with the fixed product lists and session
 * credentials, starts purchases from colon-separated request strings, and tracks whether each
 * reported purchase's receipt has been settled. initialize2 must run first; it builds an
 * AndroidGooglePurchase and registers this object as its callback. GoogleBillingClient adds one
 * waiting slot per purchase it reports, finishReceipt and setError settle the oldest waiting slot,
 * and isFinishedReceipt is polled to see whether any are left. The slot list is shared across
 * threads, so compound steps lock it.
 */
package billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.config.AppsFlyerTracker;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchaseCallback {
    /**
     * Created lazily by getInstance and also reached from GoogleBillingClient, which adds waiting
     * receipts through it.
     */
    private static BillingManager instance = null;

    /**
     * Null until initialize2 creates it; resetState, getError and isReady treat null as not set
     * up.
     */
    private AndroidGooglePurchase purchaseBase;
    public String[] productIds;
    public String[] subscriptionIds;
    private String developerId = "";
    /**
     * One entry per purchase reported by the billing client: 0 while its receipt is waiting,
     * otherwise the value written by finishReceipt or setError.
     */
    private final List receiptStates = Collections.synchronizedList(new ArrayList());

//    エラーを持っているかどうか
    private boolean error;

    /**
     * Logging, here and in the purchase backend, is on only when the report config's release mode
     * is 1.
     */
    private static final boolean debugEnabled = (ReportConfig.getReleaseMode() == 1);

    private boolean purchaseStarted = false;
    private boolean initialized = false;

    private enum ReceiptState {
        WAIT_STATE(0),
        FINISH_STATE(1),
        ERROR_STATE(-1);

        private int code;

        private ReceiptState(int code) {
            this.code = code;
        }
    }
    //    レシート登録の状態

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    private void onDialogDisplay(){
    }

    /**
     * Hands the retry request straight back to the backend, so it needs initialize2 to have run.
     */
    @Override
    public void onRetryRequest(String arg, boolean finished, boolean cancel){
        log("[BillingSou2020] OnRetryRequestWebApi() start");
        purchaseBase.retryRegister(arg, finished, cancel);
        log("[BillingSou2020] OnRetryRequestWebApi() end");
    }

    /**
     * Shows the already-purchased dialog on the UI thread and blocks the calling thread, polling
     * every 100 ms, until the OK button sets receiptDone. The caller must not be the UI thread,
     * since the dialog is posted there and this loop holds the caller until it is clicked. An
     * interrupt is printed and waiting continues.
     */
    private void showAlreadyPurchasedDialog() {
        ISFramework.GetISFramework().runOnUiThread(new java.lang.Runnable() {
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(ISFramework.GetISFramework());
                alert.setTitle(ISFramework.getString("google_failed_payment"));
                alert.setMessage(ISFramework.getString("google_already_purchased"));
                alert.setPositiveButton(ISFramework.getString("ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        receiptDone = true;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // Not cancelable, so only the OK button ends the wait below.
                alert.setCancelable(false);
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

        // ダイアログが閉じられるまで待機する
        while (true) {
            try {
                if (receiptDone) {
                    break;
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written from the UI thread by the dialog's OK button and read by the waiting loop in
     * showAlreadyPurchasedDialog.
     */
    private boolean receiptDone;

    /**
     * Writes state into the first slot still at 0 and stops; with no waiting slot it changes
     * nothing. For example slots [1, 0, 0] become [1, 1, 0] after finishReceipt. The lock keeps
     * the search and the write together against concurrent adds and clears.
     */
    private void setReceiptState(int state) {
        synchronized (receiptStates) {
            for (int i = 0; i < receiptStates.size(); i++) {
                if (((Integer) receiptStates.get(i)) == 0) {
                    receiptStates.set(i, state);
                    return;
                }
            }
        }

    }

    private void log(String msg) {
        if (debugEnabled) {
            android.util.Log.d("BillingSou2020", msg);
        }
    }

    /**
     * Passes every finished purchase in the map to the purchase tracker; each value must be a
     * ProductDetail or the cast throws. An empty map sends nothing.
     */
    @Override
    public void onPurchaseEnd( final  HashMap FinishedPurchase ){
        log("[BillingSou2020] OnPurchaseEnd() start");

        log("OnPurchaseEnd() is called");
        log("FinishedPurchase.size()="+FinishedPurchase.size());
        for(Object p : FinishedPurchase.values()){
            AppsFlyerTracker.getInstance().sendPurchase((ProductDetail)p);
        }

        log("[BillingSou2020] OnPurchaseEnd() end");
    }

    @Override
    public void onNeedDialogDisplay(){
        log("[BillingSou2020] OnNeedDialogDisplay() start");
        onDialogDisplay();
        log("[BillingSou2020] OnNeedDialogDisplay() end");
    }


    /**
     * Clears the backend's ready flag; does nothing before initialize2.
     */
    public void resetState() {
        if(purchaseBase != null){
            purchaseBase.reset();
        }
    }
    /**
     * Null before initialize2; otherwise the backend's isPurchasing flag.
     */
    public Boolean getError(){
        if(purchaseBase == null){
            return null;
        }
        return purchaseBase.isPurchasing;
    }
    public void finishReceipt() {
        this.setReceiptState(BillingManager.ReceiptState.FINISH_STATE.ordinal());
        log("[BillingSou2020] ReceiptFinish:success");
    }

    /**
     * Stores the flag and, whatever its value, settles the oldest waiting slot with the error
     * state's value so it no longer counts as waiting.
     */
    public void setError(boolean bError) {
        this.error = bError;
        setReceiptState(BillingManager.ReceiptState.ERROR_STATE.ordinal());
        log("[BillingSou2020] SetError bError:"+bError);
    }

    /**
     * Called by the billing client before it reports each batch of purchases, so isFinishedReceipt
     * reads false until each new slot is settled. A count of 0 adds nothing.
     */
    public void addWaitingReceipts(int count) {
        for (int i = 0; i < count; i++) {
            receiptStates.add(ReceiptState.WAIT_STATE.ordinal());
        }
        log("[BillingSou2020] SetWaitReceiptNum:"+receiptStates.size());
    }

    /**
     * Clears the error flag and receipt slots, then builds a new backend, gives it the credentials
     * and this object as callback, and initializes it with the fixed SKU lists and the
     * registration URL. Any earlier backend is replaced rather than reset.
     */
    public void initialize2(String developerId, String sessionToken, String appId, String secretKey) {
        log("[BillingSou2020] initialize() start");
        this.developerId = developerId;
        error = false;
        synchronized (receiptStates) {
            receiptStates.clear();
        }

        productIds = BillingConstants.IN_APP_SKUS;
        subscriptionIds = BillingConstants.SUBSCRIPTION_SKUS;

        purchaseBase = new AndroidGooglePurchase();
        purchaseBase.setLogEnabled(debugEnabled);
        purchaseBase.setDeveloperId(developerId);
        purchaseBase.setSessionToken(sessionToken);
        purchaseBase.setAppId(appId);
        purchaseBase.setSecretKey(secretKey);
        purchaseBase.setCallback(this);
        purchaseStarted = false;
        purchaseBase.initialize(ISFramework.getActivity(),BillingConstants.BASE_URL+"api/coinRegisterV3",
                productIds,
                subscriptionIds);
        log("[BillingSou2020] initialize() end");
        onDialogDisplay();
    }

    /**
     * False until initialize2 has run, then the backend's ready flag, which resetState clears.
     */
    public boolean isReady(){
        if(purchaseBase == null){
            return false;
        }
        return purchaseBase.ready;
    }

    /**
     * True when no slot is 0, including when the list is empty, so it reads true before any
     * purchase has been reported.
     */
    public boolean isFinishedReceipt() {
        boolean status = true;

        for (int i = 0; i < receiptStates.size(); i++) {
            if(((Integer) receiptStates.get(i)).equals(ReceiptState.WAIT_STATE.ordinal())){
                status = false;
            }
        }
        log("[BillingSou2020] isFinishedReceipt Result:"+status+" bError:"+error);
        return status;
    }

    public void purchase2(String arg) {
        log("[BillingSou2020] purchase() start");

        purchaseStarted = false;
        error = false;
        synchronized (receiptStates) {
        receiptStates.clear();

        }
        try {
            log("argUrl = " + arg);
            String[] data = arg.split(":");
            for(int i = 0; i < data.length; i++) {
                log("data[" + i + "] = " + data[i]);
            }
            String productId = data[1].replace("//", "");
            String developerPayload = String.format("%s_%s", developerId, Long.toString(System.currentTimeMillis()));
            log("productId=" + productId);
            log("developerPayload=" + developerPayload);

            // Kinds other than onetime_payment and subscription_payment still purchase as in-app;
            // a subscriptioncancel request does nothing, and any other scheme is ignored.
            if (data[0].equals("asobimopayment")) {
                PurchaseBase.PurchaseType type = PurchaseBase.PurchaseType.Inapp;
                if(data[2].equals("onetime_payment")){
                    log("start onetime_payment");
                }else if (data[2].equals("subscription_payment")) {
                    //月額
                    log("start subscription_payment");
                    type = PurchaseBase.PurchaseType.Subscription;

                    // A subscription the backend already has registered is not bought again: the
                    // method waits until the user closes the dialog and returns without
                    // purchasing.
                    if(purchaseBase.isAlreadyRegistered(productId)){
                        // 多重課金防止
                        log("already registered this subs.");
                        showAlreadyPurchasedDialog();
                        return;
                    }
                }

                purchaseBase.purchase(productId, type);
            } else if (data[0].equals("subscriptioncancel")) {
                //月額解除の場合
            }

        } catch (Exception e) {
            // Malformed input, such as fewer fields than the chosen branch reads, ends here: the
            // exception is printed and no purchase starts.
            e.printStackTrace();
        }
        log("[BillingSou2020] purchase() end");

    }
}
