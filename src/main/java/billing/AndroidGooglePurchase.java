/*
 * Connects the app's purchase flow to a billing client helper and registers each finished purchase
 * with a web server. initialize creates the helper, onInit2 fills the product maps with store
 * details, and purchase starts a store purchase. onPurchase2 receives the result and either runs
 * LegacyWebApiThread, which verifies through ReceiptVerifier, or calls requestWebApi on a new
 * thread. requestWebApi posts the receipt, parses the JSON reply and then consumes the purchase,
 * asks the callback for a retry, or queues a dialog. sendLocked, resultReady and responseBody
 * coordinate the sender thread with its waiting caller, and subscription receipts are kept in
 * SharedPreferences so the same receipt is not registered twice.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidGooglePurchase extends PurchaseBase{

    /**
     * Read once per onPurchase2 call to pick the LegacyWebApiThread path (true) or the
     * submitPurchase path (false).
     */
    private boolean useV3Api = false;
    /**
     * Set by requestWebApi before it starts a send and cleared on each of its exits after the
     * reply is handled; other requestWebApi calls poll it every second, so sends from one instance
     * run one after another.
     */
    private boolean sendLocked = false;
    private Activity activity;
    /**
     * Set by consume whenever a purchase exists for the product; resetPendingProduct clears it
     * only when dialogEnabled is on and the ids match.
     */
    private String pendingProductId = "";
    private int consumeAttempts = 0;
    /**
     * Written by the sender thread with the reply lines joined together, and read by requestWebApi
     * once resultReady turns true.
     */
    private String  responseBody ;
    /**
     * Cleared by requestWebApi before it starts the sender thread; sendReceiptToServer sets it on
     * every return path so the wait loop can end.
     */
    private boolean resultReady ;
    /**
     * True from purchase() until onPurchase2, onPurchaseError or onUpdateRequestError runs.
     */
    public Boolean	isPurchasing = false;

    /**
     * Created in initialize and disposed and nulled in reset; consume, purchase and the other
     * entry points call it without a null check, so initialize must run first.
     */
    private GoogleBillingClient billingHelper;


    /**
     * Compares the state value from d() with 2, which the comment below calls pending. A pending
     * purchase reports PendingReceipt and returns true, so callers stop before anything is sent or
     * consumed.
     */
    private boolean isPendingReceipt2(Purchase purchase) {
        log("isPendingReceipt()");
        int purchaseState = purchase.d();
        log("purchaseState = " + purchaseState);
        // 2: pending
        if (purchaseState == 2) {
            log("purchaseState == PENDING");
            log("this receipt not be sent the web server");

            PurchaseErrorType ecode = PurchaseErrorType.PendingReceipt;
            String msg = "pending";
            notifyFailure(ecode, msg);

            return true;
        }
        return false;
    }


    /**
     * Expects an object with a string "receipt_result_code" and an array "receipt_result" of
     * objects, each with string "developer_payload" and "result_code". A missing key throws
     * JSONException, which requestWebApi reports as WebRegisterError. Example:
     * {"receipt_result_code":"0","receipt_result":[{"developer_payload":"p","result_code":"40001"}]}
     * yields resultCode "0" and one item with resultCode "40001".
     */
    private ReceiptResponse parseReceiptResponse(String body ) throws JSONException
    {
        ReceiptResponse response = new ReceiptResponse();

        JSONObject root = new JSONObject(body);

        response.resultCode = root.getString("receipt_result_code");

        JSONArray jArray = root.getJSONArray("receipt_result");

        // A raw list of ReceiptItem, so requestWebApi casts it when iterating.
        response.receipts  = new ArrayList();

        for(int i = 0 ; i < jArray.length();i++)
        {

            ReceiptItem item = new ReceiptItem();

            JSONObject obj = jArray.getJSONObject(i);

            item.developerPayload = obj.getString("developer_payload");
            item.resultCode = obj.getString("result_code");


            response.receipts.add(item);
        }

        return response;

    }

    /**
     * A message of "-1005" turns the code into UserCanceled. The mapped code and message only
     * reach the log line; BillingManager receives just the boolean error flag.
     */
    private void notifyFailure(final PurchaseErrorType code, final String message){
        PurchaseErrorType retCode = code;
        if(!isEmptyString(message) && message.equals("-1005")){
            retCode = PurchaseErrorType.UserCanceled;
        }

        BillingManager.getInstance().setError(true);

        log("LOG " + AndroidGooglePurchase.class.getSimpleName() + ": onFailer code = " + retCode
                + " errCode = " + message);

    }

    /**
     * Makes up to three attempts. Only an IOException while writing or reading moves on to the
     * next attempt; a malformed URL or an encoding failure ends the loop at once. The first reply
     * read in full is stored in responseBody and the method returns true. resultReady is set on
     * every exit so requestWebApi's wait loop can finish.
     */
    private boolean sendReceiptToServer(String url,  Purchase purchase){

        boolean sendRecepitToServer = false;

        // resultReady is set here too, so a null purchase does not leave the waiting caller
        // polling.
        if (purchase == null) {
            resultReady = true;
            return false;
        }

        // Timing: attempt 0 starts at once, attempt 1 after 2 s, attempt 2 after about 4 s in
        // total.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(2000); // 2 seconds retry interval
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            OutputStreamWriter out = null;
            BufferedWriter writer = null;
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
            }
            if (u != null) {


                String sig = null;
                try {
                    // The value of f() is URL-encoded before it is sent as the signature field;
                    // the other form values below are written as they are.
                    sig = URLEncoder.encode(purchase.f(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                if (sig != null) {
                    HttpURLConnection conn = null;
                    BufferedReader reader = null;
                    InputStreamReader in = null;

                    try {
                        // The request body is a form-encoded string of six fields in a fixed
                        // order, written through a writer that uses the platform default charset.
                        conn = (HttpURLConnection) u.openConnection();

                        //POSTでデータ送信
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        conn.setDoOutput(true);
                        out = new OutputStreamWriter(conn.getOutputStream());
                        writer = new BufferedWriter(out);
                        writer.write("platform_code=" + appId);
                        writer.write("&distribution_code=" + secretKey);
                        writer.write("&galnenia_id=" + developerId);
                        writer.write("&galnenia_token=" + sessionToken);
                        writer.write("&signature=" + sig);
                        writer.write("&receipt_data=" + purchase.c());
                    } catch (IOException e) {
                        // continue still runs the finally block, so the writer and stream are
                        // closed before the next attempt.
                        continue;
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    StringBuffer sb = new StringBuffer();
                    try {
                        in = new InputStreamReader(conn.getInputStream());
                        reader = new BufferedReader(in);

                        String rl = null;
                        // readLine drops the line breaks, so a multi-line body is joined without
                        // separators; a JSON body still parses.
                        while ((rl = reader.readLine()) != null) {
                            sb.append(rl);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Runs in the finally block, so the connection is also released when
                        // reading fails.
                        conn.disconnect();
                    }

                    responseBody = sb.toString();
                    sendRecepitToServer = true;
                    break;
                }
            }
            // malformed URL or signature encoding failure: give up without retrying
            break;
        }
        resultReady = true;
        return sendRecepitToServer;
    }

    /**
     * Sends a first-time submission, with retry and dialog both false.
     */
    private void submitPurchase(String productId, Purchase purchase){
        submitPurchaseAsync(productId,purchase,false,false);
    }

    /**
     * requestWebApi blocks while it waits for the sender thread, so it runs on its own thread
     * here. Its boolean result is discarded.
     */
    private void submitPurchaseAsync(final String productId,
                                     final Purchase purchase,
                                     final boolean retry,
                                     final boolean dialog){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                requestWebApi(productId, purchase,retry,dialog);
            }
        });

        thread.start();

    }

    /**
     * Maps a per-receipt result code to an action. Success, the 3000x codes, the 4000x codes and
     * SameUUID give Discard, meaning consume and finish. The 2000x registration errors give Retry,
     * DifferentUUID gives Dialog, and Unknown, DisableUser, a null code or a non-numeric code give
     * None. Example: "20003" becomes ErrorRegistCourse and then Retry, while "abc" fails isNumeric
     * and stays None.
     */
    private FailureAction decideReceiptAction(ReceiptItem receipt)
    {
        FailureAction ret = FailureAction.None;

        if(receipt !=null && receipt.resultCode != null)
        {
            if(isNumeric(receipt.resultCode))
            {
                ResultCode resultCode = ResultCode.fromCode(parseResultCode(receipt.resultCode));

                switch(resultCode)
                {
                    case Success:

                        ret = FailureAction.Discard;
                        break;

                    case Unknown:
                    case DisableUser:
                        ret = FailureAction.None;
                        break;

                    case ErrorRegistReceipt:

                    case ErrorRegistCourse:

                    case ErrorRegistCoin:
                        ret = FailureAction.Retry;
                    break;

                    case DisableGalneniaId:

                    case NotRegisteredGalneniaId:

                    case NotFoundReceipt:

                        ret = FailureAction.Discard;
                        break;

                    case AlreadyRegisteredReceipt:

                    case AlreadyRegisteredCourse:

                    case AlreadyCanceled:
                        ret = FailureAction.Discard;

                        break;

                    case DifferentUUID:
                        ret = FailureAction.Dialog;
                        break;

                    // SameUUID is the last case, so no break is needed.
                    case SameUUID:
                        ret = FailureAction.Discard;


                }
            }
        }
        return ret;

    }

    /**
     * Compares the receipt with the value saveSubscription stored under productId in the same
     * preferences file. An empty receipt never matches, so a missing entry, which reads as "", is
     * not mistaken for a saved receipt. Example: saved "r1" and receipt "r1" return true; saved ""
     * and receipt "" return false.
     */
    private boolean hasSavedReceipt(String productId, String receipt){

        log("CheckSubscription() start");
        log("productId = " + productId +" receipt = " + receipt);
        boolean ret = false;

        SharedPreferences savedata = activity.getSharedPreferences("billing2020sou", Context.MODE_PRIVATE);
        String saveReceipt = savedata.getString(productId, "");

        log("saveReceipt = " + saveReceipt);

        if (!receipt.equals("") && saveReceipt.equals(receipt)) {
            ret = true;
        }

        log("ret == " + ret);
        log("CheckSubscription() end");

        return ret;
    }




    /**
     * Hashes the string's default-charset bytes with SHA-256 and formats them as lowercase hex
     * through BigInteger, zero-padded to at least 40 digits. On any exception the input is
     * returned unchanged. purchase() sends this value as extra data, and isBoughtByAnotherUser
     * recomputes it for comparison, so both sides depend on the same developerId.
     */
    private String hashUserId(String source)
    {
        String result = source;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] hashBytes = md.digest(source.getBytes());

            result = String.format("%040x", new BigInteger(1, hashBytes));
        } catch (Exception e) {
            log("["+ "AndroidGooglePurchase" + "] IdToHash exception");
        }
        return result;
    }

    private void consumePurchase(Purchase purchase){
        billingHelper.consumePurchase(purchase);
    }
    /**
     * orderId is passed to the helper as the purchase's extra data. purchase() ignores the boolean
     * result.
     */
    private boolean startPlatformPurchase(String productId,String billingType,String orderId){
        log("LOG "+AndroidGooglePurchase.class.getSimpleName()+": androidPurchase productId = "+productId
                +" itemType = "+billingType+" extraData = "+orderId);
        return billingHelper.purchase(
                productId,
                billingType,
                orderId);
    }

    /**
     * Uses Integer.parseInt, so "-1" and "+5" count as numeric, while "1.5", "" and "99999999999"
     * (which overflows int) do not.
     */
    private boolean isNumeric(String str) {

        boolean ret = true;

        try {

            Integer.parseInt(str);
        }catch (NumberFormatException e)
        {
            ret = false;
        }
        return ret;
    }

    private boolean isEmptyString(String str_any)  {

        if(str_any == null) return true;

        if(str_any.length() == 0) return true;

        return false;
    }





    /**
     * Callers check isNumeric first, so this parse does not throw for them.
     */
    private int parseResultCode(String code) {
        return Integer.parseInt(code);
    }



    /**
     * Follows the same checks as decideReceiptAction and defaults to Unknown. A numeric code that
     * matches no entry makes fromCode return null.
     */
    private ResultCode resolveResultCode(ReceiptItem receipt)
    {
        ResultCode result =  ResultCode.Unknown;

        if(receipt!= null && receipt.resultCode != null)
        {

            if(isNumeric(receipt.resultCode))
            {
                result = ResultCode.fromCode(parseResultCode(receipt.resultCode));
            }
        }

        return result;
    }
    /**
     * Only products in subsSkuMap are checked; for them, the c() value of the purchase is compared
     * with the saved receipt.
     */
    private boolean isAlreadyRegisteredSubsReceipt2(Purchase purchaseData,String productId ) {
        log("isAlreadyRegisteredSubsReceipt()");
        log("productId=" + productId);
        String receipt = purchaseData.c();
        log("" + AndroidGooglePurchase.class.getSimpleName() + ": requestWebApi receipt = " + receipt);

        boolean result = false;
        if (subsSkuMap.containsKey(productId)) {
            result = hasSavedReceipt(productId, receipt);
        }
        return result;
    }


    /**
     * Compares the extra data read through a().a() with the hash of the current developerId. This
     * matches for purchases started by purchase() with the same id. On a mismatch it reports
     * MultiplDeviceError with the productId and returns true, so the receipt is not sent or
     * consumed.
     */
    private boolean isBoughtByAnotherUser(Purchase purchaseData, String productId)
    {
        log("isAnotherGamecorpIdReceipt");
        log("checking attribution");

        String extdata = purchaseData.a().a();

        log("extraData = " + extdata);

        String hashedUserId = hashUserId(developerId);

        if (!extdata.equals(hashedUserId)) {

            notifyFailure(PurchaseErrorType.MultiplDeviceError, productId);
            return true;
        }


        return false;

    }

    /**
     * Codes are grouped by range: 0 success, 1000x general, 2000x registration errors, 3000x id or
     * receipt not found, 4000x already done, 5000x UUID. fromCode scans every entry and returns
     * null when none matches.
     */
    private enum ResultCode {
        Success(0),

        Unknown(10001),

        DisableUser(10002),

        ErrorRegistReceipt(20002),

        ErrorRegistCourse(20003),

        ErrorRegistCoin(20004),

        DisableGalneniaId(30001),

        NotRegisteredGalneniaId(30002),

        NotFoundReceipt(30003),

        AlreadyRegisteredReceipt(40001),

        AlreadyRegisteredCourse(40002),

        AlreadyCanceled(40003),

        DifferentUUID(50001),

        SameUUID(50002);

        private int code;

        ResultCode(int code) {
            this.code = code;
        }

        static ResultCode fromCode(int code) {

            for (ResultCode entry : values()) {
                if (entry.getCode() == code) {
                    return entry;
                }
            }
            return null;
        }

        int getCode() {
            return code;
        }

    }

    /**
     * Values for the top-level "receipt_result_code" of a reply, as opposed to the per-receipt
     * codes in ResultCode.
     */
    private enum VerifyResult {
        Success(0),

        ErrorUnknown(10001),

        ErrorReceipt(20001);

        private int code;

        VerifyResult(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }

        static VerifyResult fromCode(int code) {

            for (VerifyResult entry : values()) {

                if (entry.getCode() == code) {

                    return entry;
                }
            }

            return null;
        }

    }

    /**
     * Holds one element of the reply's "receipt_result" array, with values kept as strings.
     */
    public class ReceiptItem {
        public String developerPayload = null;
        public String resultCode = null;
    }

    /**
     * receipts holds ReceiptItem objects in reply order and is a raw List.
     */
    public class ReceiptResponse {

        public String resultCode = null;
        public List receipts = null;
    }


    /**
     * Disposing of the helper and nulling it makes the next initialize build a new client.
     */
    @Override
    public void reset(){
        super.reset();
        if(billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
    /**
     * The helper is created only when none exists. The super call and billingHelper.init run only
     * while inProgress is false; inProgress is then set true, so later calls skip them until it is
     * cleared elsewhere.
     */
    @Override
    public void initialize(
            final Activity activity,
            String payloadKey,
            String[] skuList,
            String[] subsSkuList){

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Initialize() start");

        this.activity = activity;
        if(billingHelper == null) {
            billingHelper = new GoogleBillingClient(this, activity);
        }

        if(!inProgress) {
            if(billingHelper !=null) {
                super.initialize(activity, payloadKey, skuList, subsSkuList);
                billingHelper.setLogEnabled(logEnabled);
                billingHelper.init(skuList, subsSkuList);

                inProgress = true;
            }
        }

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Initialize() end");
    }

    /**
     * Only products in inappSkuMap and not in subsSkuMap are consumed, so subscriptions stay
     * unconsumed. pendingProductId is recorded for any product that has a purchase.
     */
    public void consume(String productId){

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Consume() start");

        log("LOG "+AndroidGooglePurchase.class.getSimpleName()+": Consume productId = " + productId);
        Purchase currentPurchase = billingHelper.getPurchase(productId);
        log("LOG "+AndroidGooglePurchase.class.getSimpleName()+": Consume purchase = " + currentPurchase);
        if (currentPurchase != null) {


            pendingProductId = productId;
            if (subsSkuMap.containsKey(productId) == false) // skip comsume on subs product
            {
                if (inappSkuMap.containsKey(productId) == true)  // skip consume on other product
                {
                    consumePurchase(currentPurchase);
                }
            }
        }

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Consume() end");
    }

    /**
     * Clears purchaseMap before each attempt. When onInit2 has not yet set ready, the call only
     * logs and no store flow starts.
     */
    public void purchase(String productId, PurchaseType billingItemType){

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Purchase() start");

        isPurchasing = true;
        purchaseMap.clear();
        if(ready){

            Date nowDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String orderId = simpleDateFormat.format(nowDate);

            // The extra data sent with the purchase is the hashed developerId, which
            // isBoughtByAnotherUser later compares against.
            orderId = hashUserId(developerId);

            String billingType;
            if(billingItemType == PurchaseType.Inapp){
                billingType = "inapp";
            }else if(billingItemType == PurchaseType.Subscription){

                billingType = "subs";
            }else{
                // A type other than Inapp or Subscription passes an empty billing type to the
                // helper.
                billingType = "";
            }
            startPlatformPurchase(productId,billingType,orderId);


        } else {
            log("AnrdoirGooglePurchase:not initialized.");
        }

        log("[" + AndroidGooglePurchase.class.getSimpleName() + "] Purchase() end");
    }


    /**
     * Clears purchaseMap and resubmits the purchase the helper still holds, passing the caller's
     * retry and dialog flags through to requestWebApi. Returns false when no purchase is held for
     * the product.
     */
    public boolean retryRegister(String productId, boolean retry, boolean dialog){
        purchaseMap.clear();
        Purchase purchase = billingHelper.getPurchase(productId);
        if(purchase != null) {
            submitPurchaseAsync(productId, purchase,retry,dialog);
            return true;
        }
        return false;
    }

    /**
     * commit writes synchronously; this runs on the background threads started by onPurchase2 and
     * submitPurchaseAsync.
     */
    public void saveSubscription(String productId, String receipt){

        log("SaveSubscription() start");
        log("productId = " + productId + " receipt = " + receipt);

        SharedPreferences savedata = activity
                .getSharedPreferences("billing2020sou", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();

        editor.putString(productId, receipt);
        editor.commit();

        log("SaveSubscription() end");

    }

    /**
     * False when the helper holds no purchase for the product or it is not a subscription with a
     * matching saved receipt.
     */
    public boolean isAlreadyRegistered(String productId) {

        Purchase purchase = billingHelper.getPurchase(productId);
        if(purchase!= null)
        {
            return isAlreadyRegisteredSubsReceipt2(purchase, productId);
        }
        return  false;

    }

    /**
     * Sets ready, then replaces each product entry that has store details with a ProductDetail.
     * The c() value is divided by 1,000,000, so 1200000000 becomes 1200.0. Products without
     * details keep their earlier entry and are only logged. Replacing values for existing keys
     * does not change the key set being iterated.
     */
    public void onInit2(String receipt) {

        ready = true;

        log("" + AndroidGooglePurchase.class.getSimpleName() + ": onInit() start");


        Set<String> keySet = inappSkuMap.keySet();
        Iterator<String> itr = keySet.iterator();
        while (itr.hasNext()) {
            String productId = itr.next();

            SkuDetails skuDetail = billingHelper.getSkuDetails(productId);
            if(skuDetail!=null) {

                // currentSku ends with the d() value of the last in-app product visited that had
                // details.
                currentSku = skuDetail.d();
                ProductDetail product = new ProductDetail(
                        productId,
                        skuDetail.g(),
                        skuDetail.b(),
                        skuDetail.c() / 1000000.000000,
                        skuDetail.d(),
                        skuDetail.f(),
                        skuDetail.a()
                        );

                inappSkuMap.put(productId, product);
            }else{
                log("Not Found Detail:" + productId);
            }
        }


        keySet = subsSkuMap.keySet();
        itr = keySet.iterator();
        while (itr.hasNext()) {
            String productId = itr.next();

                SkuDetails skuDetail = billingHelper.getSkuDetails(productId);
            if(skuDetail!=null) {
                ProductDetail product = new ProductDetail(
                        productId,
                        skuDetail.g(),
                        skuDetail.b(),
                        skuDetail.c() / 1000000.000000,
                        skuDetail.d(),
                        skuDetail.f(),
                        skuDetail.a()
                        );

                subsSkuMap.put(productId, product);
            }else{
                log("Not Found Detail:" + productId);
            }
        }

        log("" + AndroidGooglePurchase.class.getSimpleName() + ": onInit() end");
    }

    /**
     * Clearing ready makes later purchase() calls log and return.
     */
    public void onProductRequestError(String message) {

        ready = false;
        PurchaseErrorType ecode = PurchaseErrorType.ProductRequestError;

        notifyFailure(ecode, message);

    }


    /**
     * Does nothing when payloadKey is empty or the helper holds no purchase. The V3 branch runs
     * the pending, ownership and already-registered checks here before starting its thread. The
     * other branch leaves those checks to requestWebApi.
     */
    public void onPurchase2(String productId){

        isPurchasing = false;
        if (!isEmptyString(payloadKey))
        {
            boolean USE_BILLINGUTIL_V3_WEBAPI = useV3Api;

            // get the purchaseData from productId
            Purchase purchaseData = billingHelper.getPurchase(productId);
            if (purchaseData != null) {

                log("" + AndroidGooglePurchase.class.getSimpleName() + " onPurchase() purchase!=null");

                if (USE_BILLINGUTIL_V3_WEBAPI)
                {

                    log("" + AndroidGooglePurchase.class.getSimpleName() + " onPurchase() USE_BILLINGUTIL_V3_WEBAPI == true");

                    if(isPendingReceipt2(purchaseData)){
                        log("the receipt is pending. return");
                        return;
                    }

                    if(isBoughtByAnotherUser(purchaseData, productId)){
                        log("the receipt is bought by another gamecorpId. return");
                        return;
                    }

                    // A subscription whose receipt was already saved is finished at once without
                    // contacting the server.
                    if (isAlreadyRegisteredSubsReceipt2(purchaseData,productId)) {
                        log("this subscription receipt is already registered");
                        BillingManager.getInstance().finishReceipt();
                        return;
                    }

                    LegacyWebApiThread v3webApiThread = new LegacyWebApiThread(productId, purchaseData);
                    v3webApiThread.start();



                    log("" + AndroidGooglePurchase.class.getSimpleName() + " onPurchase() v3webApiThread.start()");
                }
                else //  USE_BILLINGUTIL_V3_WEBAPI == false
                {
                    submitPurchase(productId, purchaseData);
                }
            }
        }
    }


    /**
     * A code of "-1005" becomes UserCanceled inside notifyFailure.
     */
    public void onPurchaseError(String code) {
        isPurchasing = false;
        log("LOG "+AndroidGooglePurchase.class.getSimpleName()+": onPurchaseFailure errCode = " + code);
        notifyFailure(PurchaseErrorType.PurchaseError, code);

    }

    /**
     * Clearing ready blocks purchases until onInit2 runs again.
     */
    public void onProductRefreshError(String message) {

        ready = false;
        notifyFailure(PurchaseErrorType.ProductRefleshError, message);

    }

    public void onUpdateRequestError(String message) {
        isPurchasing = false;
        notifyFailure(PurchaseErrorType.UpdateRequestError, message);
    }

    /**
     * Verifies one purchase through ReceiptVerifier at BASE_URL plus "api/coinRegisterV3". verify
     * fills a three-element int array. On success the subscription receipt is saved and the
     * product consumed, and onPurchaseEnd fires only when element 2 is 0. finishReceipt runs
     * whether or not verification succeeded.
     */
    class LegacyWebApiThread extends Thread {

        private String productId;
        private Purchase purchase;


        LegacyWebApiThread(String productId, Purchase purchase) {
            this.productId  = productId ;
            this.purchase  = purchase ;

        }

        @Override
        public void run() {

            log("OldV3WebApiThread run()");


            ReceiptVerifier util = new ReceiptVerifier();

            util.setCredentials(appId, secretKey, developerId, sessionToken);

            int resultArray[] = new int[3];


            log("before webApiConnection.requestWebAPI");
            String webApiUrl = BillingConstants.BASE_URL + "api/coinRegisterV3";
            log("webApiUrl = " + webApiUrl);

            boolean isOK = util.verify(webApiUrl,this.purchase, resultArray);
            log("after webApiConnection.requestWebAPI");



            for (int i =0;i< 3; i++){
                log("resultArray["+i+"]="+resultArray[i]);
            }
            		/* リクエスト成功時 */
            if (isOK) {

                /* サブスク情報保存 */
                if (subsSkuMap.containsKey(productId)) {
                    String receipt = this.purchase.c();

                    saveSubscription(productId, receipt);
                }

                /* 消費処理 */
                consume(productId);

                /* 登録成功時 */

                try {
                    if (resultArray[2] == 0) {
                        HashMap<String, ProductDetail> purchaseMap = new HashMap<String, ProductDetail>();
                        purchaseMap.put(productId, getPurchase(productId));
                        callback.onPurchaseEnd(purchaseMap);

                    }
                }catch(Exception e)
                {
                    log("AndroidGooglePurchase onPurchase() result exception");
                }


            }

            /* リクエスト後→次のレシート処理へ */
            BillingManager.getInstance().finishReceipt();

            log("AndroidGooglePurchase onPurchase() before return ");
        }
    }

    /**
     * Blocks until the sender thread finishes, so it must run off the UI thread. It returns true
     * on every path, so outcomes are reported only through notifyFailure, the callback and
     * purchaseMap. When retryEnabled is off it returns before any check. The checks run in order:
     * pending, other user, empty URL, then already registered, which is skipped on retry.
     */
    boolean requestWebApi(String productId, Purchase purchase, boolean retry, boolean dialog){

        if(!retryEnabled){
            return true;
        }

        log(AndroidGooglePurchase.class.getSimpleName()+": requestWebApi productId = "+productId);


        if(isPendingReceipt2(purchase))
        {
            return true;
        }

        if(isBoughtByAnotherUser(purchase, productId))
        {
            return true;
        }

        if (isEmptyString(payloadKey)) {
            PurchaseErrorType ecode = PurchaseErrorType.RegisterURLEmpty;
            String msg = productId;
            notifyFailure(ecode, msg);

            return true;
        }

        // The b() value is used as the key for the finishedPurchase map passed to onPurchaseEnd.
        String orderId = purchase.b();
        log(AndroidGooglePurchase.class.getSimpleName()+": requestWebApi orderID = "+orderId);

        // retryではチェックせず再送する
        if(!retry && isAlreadyRegisteredSubsReceipt2(purchase,productId))
        {
            BillingManager.getInstance().finishReceipt();
            return true;
        }

        log(AndroidGooglePurchase.class.getSimpleName()+": 100");

        // Products in neither map are not sent; the else branch at the end reports
        // ProductRequestError.
        if (inappSkuMap.containsKey(productId) == true ||
                subsSkuMap.containsKey(productId) == true) {
            log(AndroidGooglePurchase.class.getSimpleName()+": bfore while(sendLock)");

            // Waits, polling once per second, while another call's send is still in progress, then
            // claims the lock.
            while (sendLocked == true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                log(AndroidGooglePurchase.class.getSimpleName()+": waiting... in while");
            }

            sendLocked = true;
            log(AndroidGooglePurchase.class.getSimpleName()+": after while(sendLock)");
            // Clearing resultReady before the thread starts stops the wait loop below from seeing
            // a true left over from an earlier send.
            resultReady = false;
            final Purchase sendPurchase = purchase;

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    sendReceiptToServer(payloadKey, sendPurchase);//送信
                }
            });

            thread.start();

            // Polls every 200 ms until the sender sets resultReady. The loop also ends if
            // sendLocked is cleared.
            while (sendLocked == true) {

                try {

                    log("waiting to sentWebApi finishes");
                    if (resultReady == true) {
                        break;
                    }
                    Thread.sleep(200);
                } catch (InterruptedException e) {

                    e.printStackTrace();

                }
            }
            String _text = responseBody;
            log("received data from thread of sentWebApi");
            log("_text = " + _text);

            // An empty body, including the case where every attempt failed before anything was
            // read, is reported as WebRegisterError and releases the lock.
            if (isEmptyString(_text))
            {
                PurchaseErrorType ecode = PurchaseErrorType.WebRegisterError;
                String msg = productId;
                notifyFailure(ecode, msg);

                sendLocked = false;
                return true;
            }

            log(AndroidGooglePurchase.class.getSimpleName()+": requestWebApi response = "+_text);

            //response解析

            ReceiptResponse parsedResponse = null;
            try {
                parsedResponse = parseReceiptResponse(_text);

            } catch (JSONException e) {

                e.printStackTrace();

                PurchaseErrorType ecode = PurchaseErrorType.WebRegisterError;
                String msg = productId;
                notifyFailure(ecode, msg);

                sendLocked = false;

                return true;
            }

            HashMap<String, ProductDetail> finishedPurchase = new HashMap<String, ProductDetail>();

            if (parsedResponse != null)
            {
                // 結果確認
                ResultCode resultCode2 = ResultCode.Unknown;

                FailureAction receiptDeal = FailureAction.None;

                int code = 0;

                boolean isNumeric = true;

                // The top-level code must parse as an int; otherwise the switch is skipped and
                // receiptDeal stays None, which leads to UnknownError below.
                try {
                    code = Integer.parseInt(parsedResponse.resultCode);
                } catch (NumberFormatException nfe) {
                    isNumeric = false;
                }

                if (isNumeric) {
                    VerifyResult resultCode = VerifyResult.fromCode(code);

                    switch (resultCode) {
                        case Success:
                            List finishReceipt = parsedResponse.receipts;

                            if (finishReceipt != null) {
                                boolean finish = false;

                                // Any receipt whose action is Discard sets finish, and resultCode2
                                // keeps the code of the last such receipt. Example: receipts
                                // "20002" then "0" give Retry then Discard, so receiptDeal becomes
                                // Discard with resultCode2 Success, and the Retry is not acted on.
                                for (ReceiptItem receipt : (List<ReceiptItem>) finishReceipt) {
                                    FailureAction receiptDeal2 = decideReceiptAction(receipt);
                                    ResultCode resultCode3 = resolveResultCode(receipt);

                                    if (receiptDeal2 == FailureAction.Discard) {
                                        finish = true;
                                        resultCode2 = resultCode3;
                                    }
                                }

                                if (finish) {
                                    receiptDeal = FailureAction.Discard;
                                }
                                /* 各レシート処理完了 */
                                BillingManager.getInstance().finishReceipt();
                            }
                            else //receipts is null
                            {
                                PurchaseErrorType ecode = PurchaseErrorType.WebRegisterError;
                                String msg = productId;
                                notifyFailure(ecode, msg);
                            }

                            break;

                        case ErrorUnknown:

                            // The last receipt in the list decides both the action and the code.
                            for (ReceiptItem r : (List<ReceiptItem>) parsedResponse.receipts) {
                                receiptDeal = decideReceiptAction(r);
                                resultCode2 = resolveResultCode(r);
                            }
                            break;

                        case ErrorReceipt:

                            // resultCode2 stays Unknown here, so the product is consumed but no
                            // finished purchase is recorded.
                            receiptDeal = FailureAction.Discard;
                            break;
                    }
                }

                log("" + AndroidGooglePurchase.class.getSimpleName() + ": requestWebApi receiptDeal = " + receiptDeal);

                // On Discard a subscription receipt is saved before consuming, which lets later
                // checks skip it. Of the listed codes, only Success adds an entry to
                // finishedPurchase; the already-registered, cancelled and SameUUID cases are
                // consumed without a purchase-end callback.
                if (receiptDeal == FailureAction.Discard) {
                    if (subsSkuMap.containsKey(productId)) {
                        String receipt = purchase.c();
                        saveSubscription(productId, receipt);
                    }

                    consume(productId);

                    if (resultCode2 == ResultCode.Success
                            || resultCode2 == ResultCode.AlreadyRegisteredCourse
                            || resultCode2 == ResultCode.AlreadyRegisteredReceipt || resultCode2 == ResultCode.AlreadyCanceled
                            || resultCode2 == ResultCode.SameUUID) {
                        if (resultCode2 == ResultCode.Success) {
                            if (!finishedPurchase.containsKey(orderId)) {
                                log("" + AndroidGooglePurchase.class.getSimpleName() + ": requestWebApi Add FinishedPurchase");
                                finishedPurchase.put(orderId, getPurchase(productId));
                            }
                        }

                    }
                }
                else if (receiptDeal == FailureAction.Retry) {

                    // Passes the original flags back so the callback can call retryRegister;
                    // nothing is consumed on this path.
                    if (callback != null) {

                        callback.onRetryRequest(productId, retry, dialog);

                    }
                }

                else if (receiptDeal == FailureAction.Dialog) {
                    // Only DifferentUUID is queued, stored as the code string "50001". A non-empty
                    // purchaseMap triggers onNeedDialogDisplay below.
                    if(resultCode2 == ResultCode.DifferentUUID){
                        purchaseMap.put(productId, String.valueOf(resultCode2.getCode()));
                    }
                    else {
                        PurchaseErrorType ecode = PurchaseErrorType.WebRegisterError;
                        String msg = productId;
                        notifyFailure(ecode, msg);
                    }

                }
                else {
                    // None, from an unmapped or non-numeric code, is reported as UnknownError with
                    // the productId.
                    PurchaseErrorType ecode = PurchaseErrorType.UnknownError;
                    String msg = productId;
                    notifyFailure(ecode, msg);
                }
            }
            else //RegisteredResult is null
            {
                PurchaseErrorType ecode = PurchaseErrorType.WebRegisterError;
                String msg = productId;
                notifyFailure(ecode, msg);

            }
            // The lock is released before the callbacks run, so another waiting send can start
            // while they execute.
            sendLocked = false;

            log("" + AndroidGooglePurchase.class.getSimpleName() + ": requestWebApi NeedDialogReciptList = "
                    + Integer.toString(purchaseMap.size()));

            if (callback != null){
                if (finishedPurchase.size() > 0) {

                    // finishedPurchase has at most one entry, keyed by the b() value.
                    callback.onPurchaseEnd(finishedPurchase);

                }
                if (purchaseMap.size() > 0) {
                    callback.onNeedDialogDisplay();
                }
            }

            /* 各レシート処理完了 */
            BillingManager.getInstance().finishReceipt();
        } else {
            PurchaseErrorType ecode = PurchaseErrorType.ProductRequestError ;
            String msg = productId ;
            notifyFailure(ecode, msg);

        }
        return true;
    }

    /**
     * Clears the pending product and its attempt counter only when dialogs are enabled and the id
     * matches the one consume recorded.
     */
    public void resetPendingProduct(String productId){

        if(dialogEnabled){
            if(pendingProductId != null && pendingProductId.equals(productId)){
                pendingProductId = "";
                consumeAttempts = 0;
            }
        }
    }
}
