/*
 * Static wrappers that pass tint list, tint mode, the auto-mirroring query and layout direction
 * straight to the given Drawable's own methods; each one needs a non-null drawable.
 */
package app.graphics;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public abstract class DrawableHelper {
      public static void applyTintList(Drawable drawable, ColorStateList tintList) {
            drawable.setTintList(tintList);
      }

      public static void applyTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            drawable.setTintMode(tintMode);
      }

      public static boolean isMirrored(Drawable drawable) {
            return drawable.isAutoMirrored();
      }

      public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
            return drawable.setLayoutDirection(layoutDirection);
      }

      /**
       * Returns the very instance it receives, without removing any wrapping layer.
       */
      public static Drawable unwrap(Drawable drawable) {
            return drawable;
      }
}
