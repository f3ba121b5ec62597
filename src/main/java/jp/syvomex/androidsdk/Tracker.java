/*
 * Builds and sends analytics events for one app key. sendEvent, sendEventWithParams and
 * sendEventWithData each reduce their input to a k1/p1 query fragment and pass it to send. send
 * stores the event name and fragment on the instance and starts an AdLoadTask with this tracker.
 * buildQuery appends user id, app key, event name, device, carrier, locale, OS and time fields to
 * that same stored fragment. resolveUid returns a cached or stored user id, or fetches one from
 * the tracker server when none is stored.
 */
package jp.syvomex.androidsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Structure for launching an event.
 */
public class Tracker {
    /**
     * Set only by the Activity constructor; the Context constructor leaves it null.
     */
    Activity activity;
    /**
     * Context for all storage and device lookups. With the Activity constructor it is the
     * application context, and it stays null if that activity was null.
     */
    Context appContext;
    int counter = 0;
    /**
     * Cached user id, filled by buildQuery from UserIdStore and checked by resolveUid to skip the
     * lookup.
     */
    private String uid;
    /**
     * Name of the current event, set by send and sent as x1; resolveUid overwrites it with
     * "issueID" for its own request.
     */
    private String issueId;
    private String appKey;
    /**
     * Query fragment of the current event, which buildQuery extends.
     */
    private StringBuilder params;
    
    /**
     * Constructor taking an activity.
     *
     * @param {Activity}
     *            currentActivity - the activity the tracker works for
     * @param {String}
     *            developerKey - the key of the app
     */
    public Tracker(Activity currentActivity, String developerKey) {
        activity = currentActivity;
        if( activity != null ) appContext = activity.getApplicationContext();
        appKey = developerKey;
    }
    
    /**
     * Skips null or empty values and puts "&" only between pairs. On an empty builder,
     * ("a1","key") then ("x1","Open") gives "a1=key&x1=Open". Values are appended as given,
     * without encoding.
     */
    private static void appendParam(String name, String value, StringBuilder sb) {
    	if (value != null && value.length() > 0) {
    		if (sb.length() > 0) {
    			sb.append("&");
    		}
    		sb.append(name).append("=").append(value);
    	}
    }
    
    /**
     * Nothing is sent without an app key, an event name and a params builder. The name and
     * fragment are stored on the instance before the task starts, so a second send on the same
     * tracker replaces them.
     */
    private void send(String eventName, StringBuilder params) {
        // If no app key is set, the event is not sent
        if( appKey == null || appKey.length() == 0 ) return;
        if( eventName == null || eventName.length() == 0 ) return;
        if( params == null ) return;

        this.issueId = eventName;
        this.params = params;
        new AdLoadTask( this ).execute();
    }
    
    public String getUid(Activity cA) {
        // Delegates to resolveUid with the activity's application context, or returns null for a
        // null activity.
        return ( cA == null ) ? null : resolveUid( cA.getApplicationContext() );
    }
    
    /**
     * Returns null for a null context, "" when no id can be found, and otherwise the cached,
     * stored or fetched id.
     */
    public String resolveUid(Context context) {
    	if( context == null ) return null;
        
    	// 一度リクエストを受け取ったら、毎回サーバーのDBは参照しない
    	if( uid != null && uid.length() > 0 ) return uid;
    	
    	String SAVE_UID = null;
    	UserIdStore userIdStore = new UserIdStore();
        String uId = null;
    	
    	try{
    		// UIDが保存されていないなら取得する
			SAVE_UID = userIdStore.load( context );
    		// Only when nothing is stored does it ask the server, with x1 set to "issueID". A
    		// returned SAVE_UID is saved, so later calls read it from storage. Any failure is
    		// swallowed and the result stays "".
    		if ( SAVE_UID == null || SAVE_UID.length() == 0 ){
    			// from issueID
                this.issueId = "issueID";
    			AdRequester eventLogger = new AdRequester();
				JSONObject data = eventLogger.fetchJson( "https://tracker.example/?" + this.buildQuery() );
				if( data.has( "SAVE_UID" )){
					SAVE_UID = data.getString( "SAVE_UID" );
					userIdStore.save( SAVE_UID, context );
				}
    		}
		} catch( Exception e ){
		}
    	uId = ( SAVE_UID == null ) ? "" : SAVE_UID;
        return uId;
    }
    
    /**
     * Sends an event without extra parameters.
     *
     * @param {String}
     *            event - the event name
     */

    public void sendEvent(String event) {
        // An empty builder still passes send's null check, so the event goes out with no k1/p1
        // pairs.
        StringBuilder params = new StringBuilder();
        send(event, params);
    }

    /**
     * Sends an event with parameters given as "&k=...&v=..." pairs.
     *
     * @param String
     *            event - the event name
     * @param String
     *            params - the key/value pairs
     */
    public void sendEventWithParams(String event, String params) {
        // Example: "&k=MessageID&v=7" splits into "", "k=MessageID" and "v=7". The empty piece,
        // and any piece not starting with k= or v=, is skipped, giving "k1=MessageID&p1=7". A pair
        // whose value is empty is dropped by appendParam.
        StringBuilder sb = new StringBuilder();
        if( params != null && params.length() > 0 ){
        	String[] assentArray = params.split( "&" );
        	if( assentArray != null ){
        		for( String assent : assentArray ){
        			String key;
        			if( assent.startsWith( "k=" ) ) key = "k1";
        			else if( assent.startsWith( "v=" ) ) key = "p1";
        			else continue;
        			String value = assent.substring( 2 );
        			appendParam( key, value, sb );
        		}
        	}
        }
        send( event, sb );
    }

    /**
     * Sends an event with the entries of a map as parameters.
     *
     * @param {String}
     *            event - the event name
     */
    public void sendEventWithData(String event, Map params) {
        // Each entry becomes k1=<key>&p1=<value> through String.valueOf, so a null becomes "null".
        // Entries follow the map iterator's order, which for a HashMap is not fixed.
        StringBuilder sb = new StringBuilder();
        if( params != null && !params.isEmpty() ){
	        for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
	            Map.Entry em = (Map.Entry) i.next();
	            String key = "k1";
	            String value = String.valueOf( em.getKey() );
	            appendParam( key, value, sb );
	            key = "p1";
	            value = String.valueOf( em.getValue() );
	            appendParam( key, value, sb );
	        }
        }
        send( event, sb );
    }

    /**
     * Constructor taking a context.
     *
     * @param {Context}
     *            conx - the context the tracker works for
     * @param {String}
     *            developerKey - the key of the app
     */
    public Tracker(Context conx, String developerKey) {
        // Unlike the Activity constructor, this keeps the context as given and leaves activity
        // null.
        appContext = conx;
        appKey = developerKey;
    }

	/**
	 * リクエスト用のクエリ文字列を生成する
	 * 
	 * @return {String}
	 */
	final String buildQuery() throws IOException {
		// Appends to the stored params builder itself, creating one if it is null, and refreshes
		// the cached uid from UserIdStore.
		CommunicationState communicationState = new CommunicationState();
		UserIdStore userIdStore = new UserIdStore();
		AlertTypeStore alertTypeStore = new AlertTypeStore();
		if( params == null ) params = new StringBuilder();
		final Locale currentLocate = Locale.getDefault();
		this.uid = userIdStore.load( appContext );
		
		String model = Build.MODEL;
		// The network info array is read as [carrier, operator]; when it is null, both fields are
		// left out of the query.
		String[] communications = communicationState.getNetworkInfo( appContext );
		String carrier = null;
		String operator = null;
		if( communications != null ){
			carrier = communications[0];
			operator = communications[1];
		}
		String locale = currentLocate.toString();
		String osVersion = Build.VERSION.SDK;
		// Seconds since the epoch, cast to int.
		int time = (int)(System.currentTimeMillis()/1000);
		int isAlert = alertTypeStore.getAlertType(appContext);
		final int framework = 15;
		
		// Only the model and carrier are URL-encoded; the other values are appended as they are.
		if( model != null ) model = URLEncoder.encode( model, "UTF-8" );
		if( carrier != null ) carrier = URLEncoder.encode( carrier, "UTF-8" );
		// Event pairs come first, then f1, a1, x1 and the device fields in this fixed order. Null
		// or empty values, such as a missing uid, are left out, and the query ends like
		// "...&v1=15&d1=1&t1=0&xx=1".
		appendParam( "f1", uid, params );
		appendParam( "a1", appKey, params );
		appendParam( "x1", issueId, params ); // issueID
		appendParam( "h1", model, params ); // model
		appendParam( "l1", carrier, params );
		appendParam( "o1", operator, params );
		appendParam( "j1", locale, params ); // locale
		appendParam( "z1", osVersion, params ); // sdk
		appendParam( "s1", String.valueOf( time ), params ); // utc
		appendParam( "v1", String.valueOf( framework ), params );
		appendParam( "d1", "1", params );
		appendParam( "t1", String.valueOf( isAlert ), params );
		appendParam( "xx", "1", params );
		return params.toString();
	}
}
