/*
 * Routes dispatch requests by string key: each dispatch method fetches the entry stored under that
 * key in the shared handler map and passes it to one common call, so an unregistered key passes
 * null.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;

import app.callback.MediaCallback;

import java.util.HashMap;

public abstract class MediaBridge {
      /**
       * Raw, public and static, so any caller can register handlers.
       */
      public static HashMap handlers = new HashMap();

      public static void dispatch(String key) {
            android.support.v4.media.a_2.a(handlers.get(key));
      }

      public static void dispatchWithBundle(String key, String url, Bundle metadata, Context context) {
            android.support.v4.media.a_2.a(handlers.get(key));
      }

      public static void dispatchWithListener(String key, MediaCallback callback) {
            android.support.v4.media.a_2.a(handlers.get(key));
      }

      public static void dispatchWithTarget(String key, String target) {
            android.support.v4.media.a_2.a(handlers.get(key));
      }
}
