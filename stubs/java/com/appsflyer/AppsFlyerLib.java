// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), which no registry this build reaches
// serves as a plain jar: it sends nothing anywhere; events are only written to the debug log when
// setDebugLog(true) was called.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private boolean debugLog = false;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /**
     * Ignores the dev key, listener and context; AppsFlyer's init sets up the SDK with that key.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        return this;
    }

    public void start(Application application) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (debugLog) {
            Log.d("AppsFlyer", eventName + " " + eventValues);
        }
    }
}
