/*
 * Reads the default display's size in pixels into a new Point, and sets a drawable as a view's
 * background.
 */
package app.account;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Screen size and view backgrounds for the account dialogs.
 */
public abstract class ScreenUtils {

    /**
     * The display size in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills the Point in place, so each call returns a fresh Point.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
