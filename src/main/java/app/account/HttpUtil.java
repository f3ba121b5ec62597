/*
 * Runs blocking HTTP requests over HttpURLConnection: two GET variants return the body as a
 * string, and a POST returns the body parsed as a JSON object. Each request uses 5-second connect
 * and read timeouts and a User-Agent that getUserAgent builds from the values stored with
 * setAppInfo, so setAppInfo has to run first. Errors inside a request are caught: the GETs then
 * return an empty string, and the POST returns null after a one-second pause. Stack traces and
 * debug logs appear only when AuthManager's debugMode is on.
 */
package app.account;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.auth.AuthManager;

public abstract class HttpUtil {
    
    private static String packageName;
    private static long appVersion;

    /**
     * Reads the body line by line and joins the lines with no separator, so a body split across
     * two lines as "{\"a\":" and "1}" becomes "{\"a\":1}". A non-200 status or an exception leaves
     * the result empty. The cookie string is sent as given in the Cookie header.
     */
    public static String httpGetWithCookie(String uri, String cookie) {
        logDebug("uri="+uri);
        URL url;
        HttpURLConnection con = null;
        String json = "";
        try {
            url = new URL(uri);
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", getUserAgent());
            con.setRequestProperty("Cookie", cookie);
            con.connect();
            // getResponseCode blocks until the status line arrives; only HTTP 200 counts as
            // success, so other 2xx codes also return "".
            if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String str;
                while ((str = reader.readLine()) !=null) {
                    json+=str;
                }
            }
            else {
                logDebug("httpGet Error:"+uri+","+con.getResponseCode());
            }
                    
        } catch (Exception e) {
            if (AuthManager.getInstance().debugMode) {
                e.printStackTrace();
            }
        } finally {
            // The connection is disconnected on every path, including after exceptions.
            if (con!=null) {
                con.disconnect();
            }
        }
        logDebug("httpGetResult:"+json);
        return json;
    }

    public static void logDebug(String message) {
        if (AuthManager.getInstance().debugMode) {
            Log.d("GalneniaAccount", message);
        }
    }

    /**
     * Must be called before any request, because getUserAgent concatenates these values into each
     * User-Agent header.
     */
    public static void setAppInfo(String pkg, long version) {
        HttpUtil.packageName = pkg;
        HttpUtil.appVersion = version;
    }

    /**
     * Same as httpGetWithCookie without the Cookie header, plus a debug log of the User-Agent set
     * on the request.
     */
    public static String httpGet(String uri) {
        logDebug("uri="+uri);
        URL url;
        HttpURLConnection con = null;
        String json = "";
        try {
            url = new URL(uri);
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", getUserAgent());
            logDebug("UserAgent Write:"+con.getRequestProperties().get("User-Agent").toString());
            con.connect();
            if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String str;
                while ((str = reader.readLine()) !=null) {
                    json+=str;
                }
            }
            else {
                logDebug("httpGet Error:"+uri+","+con.getResponseCode());
            }
                    
        } catch (Exception e) {
            if (AuthManager.getInstance().debugMode) {
                e.printStackTrace();
            }
        } finally {
            if (con!=null) {
                con.disconnect();
            }
        }
        logDebug("httpGetResult:"+json);
        return json;
    }

    
    /**
     * setDoOutput and the POST method must be set before getOutputStream opens the request. The
     * body is written with the platform default charset and flushed, and getResponseCode then
     * completes the exchange. Returns the parsed object on 200, otherwise null.
     */
    public static JSONObject httpPost(String uri, final String post) {
        logDebug("uri="+uri);
        logDebug("post="+post);
        URL url;
        HttpURLConnection con = null;
        
        JSONObject json = null;
        try {
            url = new URL(uri);
            con = (HttpURLConnection)url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestProperty("User-Agent", getUserAgent());
            logDebug("UserAgent Write:"+con.getRequestProperties().get("User-Agent").toString());
            OutputStream out = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(post);
            writer.flush();
            if (con.getResponseCode()==HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String str;
                String jsonString="";
                while ((str = reader.readLine()) !=null) {
                    jsonString+=str;
                }
                logDebug("json="+jsonString);
                // A body that is not a JSON object throws here, and the catch turns that into a
                // null result plus the one-second pause.
                json = new JSONObject(jsonString); 
            }
            else {
                logDebug("httpPost Error:"+uri+","+post+","+con.getResponseCode());
                
                // Sleeps one second before returning null; the exception path does the same, so
                // every failed POST blocks the caller's thread that much longer.
                pauseBeforeRetry();
            }
                    
        } catch (Exception e) {
            if (AuthManager.getInstance().debugMode) {
                e.printStackTrace();
            }
            
            pauseBeforeRetry();
        } finally {
            if (con!=null) {
                con.disconnect();
            }
        }
        return json;
    }

    /**
     * Sleeps the calling thread for 1000 ms; an interrupt ends the sleep early, leaves the
     * thread's interrupt flag cleared and is printed only in debug mode.
     */
    public static void pauseBeforeRetry() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            if (AuthManager.getInstance().debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds "<http.agent>|package:<pkg>|sdk:<fixed sdk string>|app:<version>"; with appVersion
     * 42, for example, the header ends in "|app:42".
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent")
                .concat("|package:").concat(packageName)
                .concat("|sdk:").concat("3.6.0").concat("|app:").concat(Long.toString(appVersion));
    }

}
