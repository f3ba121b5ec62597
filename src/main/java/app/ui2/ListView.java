/*
 * Overrides showPages to show the notice view, then load it with an empty page name.
 */
package app.ui2;

/**
 * The news view that opens on the whole list of information pages, as the old-news button of
 * the view loads it.
 */
public class ListView extends SubView {
    @Override
    protected void showPages(NoticeView notice) {
        notice.show();
        notice.loadPage("");
    }
}
