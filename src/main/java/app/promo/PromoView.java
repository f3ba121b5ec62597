/*
 * Shows web content at full size, with a small promo container in the top-right corner that stays
 * invisible until a Handler shows it after 4000 ms. The constructor stores the content before
 * building the views because setupWebView passes it into ContentSource and Graphics. setupPromo
 * runs first, so the web view is added later and sits above the container until showPromo brings
 * the container to the front. Closing the container reaches onClosed, which forwards to the
 * PromoListener, and release cancels the pending show and clears the web view's clients.
 */
package app.promo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import content.ContentRequest;
import content.PetData;
import util.Units;
import v2.com.playhaven.model.PHContent;
import web.ContentSource;
import web.ViewConfig;

public class PromoView extends RelativeLayout implements Item2.CloseListener {
    private Item2 promoContainer;
    private Graphics webView;

    private final float density = 2.0f;
    private PromoListener listener;

    private Handler handler;
    private Runnable hideTask;
    private PHContent content;

    public PromoView(ContentRequest item, Context context, PHContent content, PromoListener listener, PetData interactiveView, BitmapDrawable backgroundImage, BitmapDrawable closeImage) {
        super(context);
        this.listener = listener;
        this.content = content;

        setupPromo(backgroundImage, closeImage);
        setupWebView(context, interactiveView, item);
    }

    private void setupPromo(BitmapDrawable backgroundImage, BitmapDrawable closeImage) {
        final float margin = Units.dpToPx(getContext(), 2.0f);

        if (backgroundImage != null && closeImage != null) {
            promoContainer = new Item2(getContext(), this, backgroundImage, closeImage);
        } else {
            promoContainer = new Item2(getContext(), this);
        }

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only the top and right margins are set, using the converted 2 dp value truncated to
        // whole pixels by the int cast.
        params.setMargins(0, (int) margin, (int) margin, 0);
        promoContainer.setLayoutParams(params);
        addView(promoContainer);
        // INVISIBLE keeps the container's space in the layout, unlike GONE in hidePromo.
        promoContainer.setVisibility(View.INVISIBLE);

        scheduleShow();
    }

    private void setupWebView(Context context, PetData interactiveView, ContentRequest item) {
        ContentSource viewOptions = new ContentSource(item, interactiveView, content);
        ViewConfig viewConfig = new ViewConfig();

        webView = new Graphics(getContext(), true, viewOptions, viewConfig, content);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        interactiveView.attach(webView);
        addView(webView);
        webView.start();
    }

    private void scheduleShow() {
        int showAfterMillis = 4000;

        // new Handler() binds to the looper of the thread running the constructor, so showPromo
        // later runs on that thread.
        handler = new Handler();
        hideTask = new Runnable() {
            @Override
            public void run() {
                showPromo();
            }
        };

        handler.postDelayed(hideTask, showAfterMillis);
    }

    @Override
    public void onClosed(Item2 promoView) {
        if (listener != null) {
            listener.onPromoDismissed(this);
        }
    }

    public void release() {
        if (handler != null) {
            // Removing the pending task keeps showPromo from running after release.
            handler.removeCallbacks(hideTask);
        }

        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
    }

    public void loadContent() {
        webView.load();
    }

    public boolean isShowing() {
        // True only for VISIBLE, so both the initial INVISIBLE state and GONE after hidePromo
        // count as not showing.
        return promoContainer.getVisibility() == View.VISIBLE ? true : false;
    }

    public void hidePromo() {
        if (handler != null) {
            // Cancelling first means the timer cannot make the container visible again after it
            // has been hidden.
            handler.removeCallbacks(hideTask);
        }

        promoContainer.setVisibility(View.GONE);
    }

    public void showPromo() {
        // Needed because the web view was added after the container and would otherwise cover it.
        promoContainer.bringToFront();
        promoContainer.setVisibility(View.VISIBLE);
    }

    public interface PromoListener {
        public void onPromoDismissed(PromoView promo);
    }
}
