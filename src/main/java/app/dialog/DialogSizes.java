/*
 * Shared unscaled text sizes; StringResources lowers them for some languages.
 */
package app.dialog;

public abstract class DialogSizes {
    static int buttonTextSize = 10;
    static int smallTextSize = 8;
}
