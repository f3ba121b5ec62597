/*
 * Wraps NewsPanel so callers open a page by url, ask whether it is visible and close it, each call
 * forwarding to one NewsPanel method.
 */
package app.ui2;

/**
 * The web page that the mail composer opens over its connect screen (the policy page): a
 * NewsPanel in the given rectangle, under the names the composer uses.
 */
public class NoticeButton extends NewsPanel {
    public NoticeButton(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void openUrl(String url) {
        showUrl(url);
    }

    public boolean isShown() {
        return isVisible();
    }

    // onStart takes the web view off the screen.
    public void close() {
        onStart();
    }
}
