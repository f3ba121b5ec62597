/*
 * Abstract scene that also receives activity results as request code, result code and intent,
 * returning a string.
 */
package app.scene;

import android.content.Intent;

public abstract class ResultScene extends BaseScene {
    public static int getDefaultFlags() {
        return 0;
    }

    public abstract String onActivityResult(int requestCode, int resultCode, Intent data);
}
