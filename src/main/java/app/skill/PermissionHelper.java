/*
 * Static helpers around Android runtime permissions for the activity held by ISFramework. Below
 * API level 33 the write-storage permission is checked and requested. From 33 on it is never
 * checked and is reported as granted, and the notification permission is requested instead.
 */
package app.skill;

import android.app.Activity;
import android.os.Build;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionHelper {
   private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

   /**
    * Returns the storage permissions not yet granted, and an empty list from API 33 on; a non-zero
    * checkSelfPermission result means not granted.
    */
   public static List getMissingPermissions() {
      ArrayList missing = new ArrayList();
      if (Build.VERSION.SDK_INT < 33) {
         String[] permissions = storagePermissions;
         int length = permissions.length;

         for(int index = 0; index < length; ++index) {
            String permission = permissions[index];
            if (ISFramework.getActivity().getApplicationContext().checkSelfPermission(permission) != 0) {
               missing.add(permission);
            }
         }
      }

      return missing;
   }

   /**
    * Returns true on API 33 and later without checking.
    */
   public static boolean hasPermission(String permission) {
      return Build.VERSION.SDK_INT >= 33
         || ISFramework.getActivity().getApplicationContext().checkSelfPermission(permission) == 0;
   }

   public static boolean shouldShowRationale(String permission) {
      return ISFramework.getActivity().shouldShowRequestPermissionRationale(permission);
   }

   /**
    * Empty lists are ignored; otherwise pendingResult is set to the same request code that is
    * passed to requestPermissions.
    */
   public static void requestPermissions(List permissions) {
      if (permissions.size() > 0) {
         ISFramework.pendingResult = 1879435;
         ISFramework.getActivity().requestPermissions((String[])permissions.toArray(new String[0]), 1879435);
      }

   }

   /**
    * Asks only when the notification permission is missing and no rationale should be shown, and
    * does nothing otherwise; unlike requestPermissions it leaves pendingResult untouched.
    */
   public static void requestNotificationPermission() {
      if (Build.VERSION.SDK_INT >= 33) {
         Activity activity = ISFramework.getActivity();
         if (activity.getApplicationContext()
                  .checkSelfPermission("android.permission.POST_NOTIFICATIONS")
               != 0
            && !activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            ISFramework.getActivity().requestPermissions(
               new String[]{"android.permission.POST_NOTIFICATIONS"}, 1879445
            );
            return;
         }
      }

   }
}
