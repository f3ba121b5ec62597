/*
 * Shows a two-page native notice about subscriptions that are on hold, and reports when the user
 * has dismissed it. The constructor compares a stored month key with the current one; on a match
 * it marks the view finished without loading anything. Otherwise it loads the layout, builds the
 * check icons and fills the main page. The caller is expected to call draw and handleInput every
 * frame until isFinished returns true, then call release. Each page rebuilds the shared items list
 * of text layouts, and mode records which page is up so that draw and the link button act per
 * page.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.ui.Sprite;
import app.ui.TextLayout;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class AccountHoldView {

    /**
     * Name under which the layout is registered with NativeUImanager; every load, position, touch,
     * draw and delete call uses it, so it must be the same everywhere.
     */
    private final String dataFile = "accountHold.dat";
    private final String[] partFiles = { "parts01.dat", "parts_icon01.dat" };

    /**
     * TextLayout entries for the current page; each show*Page clears and refills it, and draw
     * paints them in insertion order.
     */
    private List items;
    private boolean finished = false;
    private int mode;
    private Sprite[] checkIcons;
    /**
     * Toggled by the checkbox hit area and read only on close, where true stores the current month
     * key so that later constructions skip the view.
     */
    private boolean neverViewChecked = false;
    private String prefKey = "ACCOUNT_HOLD_VIEW";
    final int STATE_NONE = 0;
    final int STATE_SUBSCRIPTION = 1;

    /**
     * Bitmask of the user's subscriptions; showMainPage tests bits 4, 2 and 1.
     */
    private int subscriptionFlags;
    final int FLAG_SECOND = 4;
    final int FLAG_THIRD = 8;

    public AccountHoldView(int subscriptionFlags) {
        this.subscriptionFlags = subscriptionFlags;
        items = new ArrayList();

        // The early return leaves checkIcons null and mode 0; draw and handleInput return at once
        // because finished is true.
        if (isShownToday()) {
            finished = true;
            return;
        }

        loadAssets();
        createButtons();
        showMainPage();
    }

    private boolean isShownToday() {
        int value = ISFramework.getActivity()
                .getSharedPreferences("IRUNA_ALPHA", 0).getInt(prefKey, 0);
        // The stored value defaults to 0, which never equals a real key, so the view keeps
        // appearing until a key has been saved.
        return value == currentDateKey();
    }

    // Key built from the year and month only
    private int currentDateKey() {
        // For a year value Y and a zero-based month M, the key is Y*10000 + M*100, so the last two
        // digits are always 00; for example, Y = 1000 and M = 3 give 10000300.
        return Calendar.getInstance().get(Calendar.YEAR) * 10000
                + Calendar.getInstance().get(Calendar.MONTH) * 100;
    }

    private void createButtons() {
        // The same hit rectangle [left, top, right, bottom] places both icons, so width is right
        // minus left and height is bottom minus top; draw picks one of the two.
        int[] rect = NativeUImanager.getPartsPosition(dataFile,
                "never_view_hit");

        checkIcons = new Sprite[2];
        checkIcons[0] = new Sprite();
        checkIcons[0].loadResource(R.drawable.icon_check0);
        checkIcons[0].setOffset(rect[0], rect[1]);
        checkIcons[0].setSize(rect[2] - rect[0], rect[3] - rect[1]);

        checkIcons[1] = new Sprite();
        checkIcons[1].loadResource(R.drawable.icon_check1);
        checkIcons[1].setOffset(rect[0], rect[1]);
        checkIcons[1].setSize(rect[2] - rect[0], rect[3] - rect[1]);

        // Reset so that a freshly built view starts open and unchecked.
        finished = false;
        neverViewChecked = false;
    }

    private void loadAssets() {
        byte[] data = NativeUImanager
                .loadRawResource(R.raw.account_hold);
        byte[] parts01 = NativeUImanager
                .loadRawResource(R.drawable.parts01);
        byte[] icons01 = NativeUImanager
                .loadRawResource(R.drawable.parts_icon01);

        // The parts sheet and the icon bitmap are attached under dataFile; frame 1 holds the main
        // page and frame 2 the subscription page.
        NativeUImanager.loadSSaFromByteB(dataFile, partFiles[0], data, parts01,
                1.0f);
        NativeUImanager.addBmpFromByte(dataFile, partFiles[1], icons01);
        NativeUImanager.gotoFrame(dataFile, 1);
    }

    private void showSubscriptionPage() {
        // mode is set before the rebuild, so draw stops drawing the checkbox on this page.
        mode = STATE_SUBSCRIPTION;
        NativeUImanager.gotoFrame(dataFile, 2);
        items.clear();

        int[] rect = NativeUImanager.getPartsPosition(dataFile,
                "title_center_2");
        TextLayout title = new TextLayout(
                ISFramework.getString("account_hold_title2"), rect, 2);
        items.add(title);

        String[] messages = ISFramework.getStringArray("account_hold_mes2");
        // At most four centred lines, one per mes_center_0 to mes_center_3 slot; extra array
        // entries are ignored.
        for (int i = 0; i < messages.length && i < 4; ++i) {
            rect = NativeUImanager.getPartsPosition(dataFile, "mes_center_" + i);
            TextLayout mes = new TextLayout(messages[i], rect,
                    2);
            items.add(mes);
        }

        messages = ISFramework.getStringArray("account_hold_how_to_change");
        // Up to eight instruction lines go into slots l_mes_0 to l_mes_7 with the TextLayout
        // default alignment.
        for (int i = 0; i < messages.length && i < 8; ++i) {
            rect = NativeUImanager.getPartsPosition(dataFile, "l_mes_" + i);
            TextLayout mes = new TextLayout(messages[i], rect);
            items.add(mes);
        }

        rect = NativeUImanager.getPartsPosition(dataFile, "link_center");
        TextLayout link = new TextLayout(
                ISFramework.getString("account_hold_link"), rect, 2);
        items.add(link);

        rect = NativeUImanager.getPartsPosition(dataFile, "close_center");
        TextLayout close = new TextLayout(ISFramework.getString("close"),
                rect, 2);
        items.add(close);
    }

    private void showMainPage() {
        mode = STATE_NONE;
        NativeUImanager.gotoFrame(dataFile, 1);
        items.clear();

        int[] rect = NativeUImanager.getPartsPosition(dataFile, "title_center");
        TextLayout title = new TextLayout(ISFramework.getString("account_hold_title"),
                rect, 2);
        items.add(title);

        String[] messages = ISFramework.getStringArray("account_hold_mes");
        for (int i = 0; i < messages.length && i < 4; ++i) {
            rect = NativeUImanager.getPartsPosition(dataFile, "mes_center_" + i);
            TextLayout mes = new TextLayout(messages[i], rect,
                    2);
            items.add(mes);
        }

        // Each set bit takes the next free cource_center slot, but the string key uses the bit's
        // index in this array, not the slot. Example: flags 5 sets bits 4 and 1, so subscription_0
        // goes to cource_center_0 and subscription_2 to cource_center_1.
        int[] subscriptions = {4, 2, 1};
        int count = 0;
        for (int i = 0; i < subscriptions.length; ++i) {
            if ((subscriptionFlags & subscriptions[i]) != 0) {
                rect = NativeUImanager.getPartsPosition(dataFile, "cource_center_" + count);
                TextLayout mes = new TextLayout(ISFramework.getString("subscription_" + i), rect,
                        2);
                items.add(mes);
                ++count;
            }
        }

        rect = NativeUImanager.getPartsPosition(dataFile, "link_center");
        TextLayout link = new TextLayout(
                ISFramework.getString("account_hold_link"), rect, 2);
        items.add(link);

        rect = NativeUImanager.getPartsPosition(dataFile, "close_center");
        TextLayout close = new TextLayout(ISFramework.getString("close"),
                rect, 2);
        items.add(close);

        rect = NativeUImanager.getPartsPosition(dataFile, "never_view_str");
        TextLayout never = new TextLayout(
                ISFramework.getString("account_hold_never"), rect);
        items.add(never);

        // The warning reuses slot mes_center_4, which the message loop never fills, and is drawn
        // in opaque red (ARGB 0xffff0000).
        rect = NativeUImanager.getPartsPosition(dataFile, "mes_center_4");
        TextLayout warning = new TextLayout(
                ISFramework.getString("account_hold_warning"), rect, 2, 0xffff0000);
        items.add(warning);
    }

    /**
     * The null checks cover the early-finished path, where no icons were ever created.
     */
    public void release() {
        NativeUImanager.deleteSsaFile(dataFile);

        if (checkIcons != null) {
            for (Sprite icon : checkIcons) {
                if (icon != null) {
                    icon.release();
                }
            }
        }
    }

    public void draw() {
        if (finished) {
            return;
        }

        NativeUImanager.drawSsaOne(dataFile);

        Iterator it = items.iterator();
        while (it.hasNext()) {
            TextLayout layout = (TextLayout) it.next();
            layout.draw();
        }

        if (mode == STATE_NONE) {
            // A checked box draws checkIcons[0] (icon_check0); an unchecked box draws
            // checkIcons[1].
            int icon = neverViewChecked ? 0 : 1;
            checkIcons[icon].draw();
        }
    }

    public void handleInput() {
        if (finished) {
            return;
        }

        // touchNames holds pairs of part name and touch state, and count is the number of entries,
        // so the loop steps by two. Only the first matching DOWN event is handled per call,
        // because each branch breaks.
        final int count = NativeUImanager.updateTouchParts(dataFile);
        for (int i = 0; i < count; i += 2) {
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (NativeUImanager.touchNames[i].equals("close_hit")) {
                    ISFramework.moveToPart(i);
                    // The key is saved only when the box is checked, so closing without checking
                    // it lets the view appear again on the next construction.
                    if (neverViewChecked) {
                        SharedPreferences.Editor prefs = ISFramework
                                .getActivity().getSharedPreferences(
                                        "IRUNA_ALPHA", 0).edit();
                        prefs.putInt(prefKey, currentDateKey());
                        prefs.commit();
                    }
                    finished = true;
                    break;
                } else if (NativeUImanager.touchNames[i].equals("never_view_hit_w")) {
                    ISFramework.moveToPart(i);
                    neverViewChecked = !neverViewChecked;
                    break;
                } else if (NativeUImanager.touchNames[i].equals("link_hit")) {
                    ISFramework.moveToPart(i);
                    // On the main page the link only switches pages; on the subscription page it
                    // opens the store's subscription settings in an external app.
                    if (mode == STATE_NONE) {
                        showSubscriptionPage();
                    } else if (mode == STATE_SUBSCRIPTION) {
                        Uri uri = Uri
                                .parse("https://play.google.com/store/account/subscriptions");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // finished is set before startActivity, so the view closes even when no
                        // app can handle the intent and the exception is ignored.
                        finished = true;
                        try {
                            ISFramework.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
