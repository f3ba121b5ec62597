/*
 * Fills SubView's showPages hook by calling show on the NoticeView it is given.
 */
package app.ui2;

/**
 * The news view that opens on the latest information pages.
 */
public class NewsView extends SubView {
    @Override
    protected void showPages(NoticeView notice) {
        notice.show();
    }
}
