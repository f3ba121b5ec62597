/*
 * Runs an item picker made of two layered screens: an item panel (search_item.dat) that shows and
 * edits the chosen item, and a result window (search_window.dat) that lists search matches. Text
 * typed through TextInput is routed by inputTarget in update(), either to a name search that fills
 * the shared results list or to a clamped numeric field. The touch handlers and draw() read that
 * list to highlight and pick rows. phase and searchStatus only request frames; update() copies
 * them into mode and windowFrame and moves the layouts, so a change appears on the next update.
 * loadResources() must run first, because it builds pulldown and colorPicker.
 */
package app.ui2;

import android.util.Log;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.SearchTextUtil;
import app.input.TextInput;
import app.input.TouchInput;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.renbetra.ScriptManager;
import geometry.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemSearchWindow extends Screen {
    /**
     * Static, so every instance shares it; set when the item panel is confirmed or cancelled and
     * cleared again by takeSelectedItem().
     */
    private static boolean selectionMade = false;
    /**
     * Query last typed for the second crysta slot; draw() shows it in the window title while
     * inputTarget is 2.
     */
    private String crysta2Text = "";
    /**
     * Query last typed for the first crysta slot; shown in the window title while inputTarget is
     * 1.
     */
    private String crysta1Text = "";
    /**
     * Star-ability chooser built in loadResources(): index 0 and 1 are the two fixed labels and
     * index k≥2 is ability k-1, so the stored star rating is always the selected index minus one.
     */
    private PulldownMenu pulldown;
    /**
     * Rows that fit in the result window; draw() renders one row more so a partly scrolled row at
     * the bottom is still filled.
     */
    private int visibleRows = 7;
    /**
     * Frame the item panel is showing now, copied from phase in update(); 0 means the panel is
     * hidden and isVisible() reports false.
     */
    private int mode = 0;
    /**
     * Requested panel frame: 0 closed, 1 search only, 2 slotted item editor, 3 plain item, 4 event
     * item; it takes effect at the next update().
     */
    private int phase = 0;
    /**
     * Frame the result window is showing now; while it is non-zero, handleInput() sends touches to
     * the window instead of the panel.
     */
    private int windowFrame = 0;
    /**
     * Requested window frame; each search sets it to 1 and each pick or cancel sets it back to 0.
     */
    private int searchStatus = 0;
    private String searchText = "";
    /**
     * Which field the next finished TextInput feeds: 0 item name search, 1 and 2 crysta searches,
     * 3 attack, 4 defense, 5 slot count, 6 refine level, 7 desired level.
     */
    private int inputTarget = 0;
    /**
     * Line height taken from the search_item_str part in loadResources(); it spaces description
     * rows, sizes the highlight bar and sets the scroll limit of the crysta labels.
     */
    private int lineHeight = 0;
    /**
     * Highlighted row in results; handleInput() compares it with the scroll list's pick to tell a
     * first tap from a confirming tap.
     */
    int selectedIndex = 0;
    private String pendingText = "";
    /**
     * Quantity for plain and event items, kept in 1..99 by the buttons, by the MIN/MAX parts and
     * by the clamp in update().
     */
    private int desiredLevel = 1;
    /**
     * While true, the shop dialog for the highlighted row covers the window and only its close hit
     * is checked.
     */
    private boolean descriptionOpen = false;
    /**
     * Scrolling name label for the first crysta slot, sized to its part each frame in draw().
     */
    private ItemDragIcon crysta1Icon = new ItemDragIcon();
    private ItemDragIcon crysta2Icon = new ItemDragIcon();
    /**
     * Three-choice panel bound to setting 53; on event items its choice plus one is written into
     * the attack field.
     */
    private UiParts.TriOptionPanel colorPicker;
    /**
     * Flag bits from SearchTextUtil.getFlags; bit 2048 makes searches replace the mark symbol with
     * "▲" before querying.
     */
    private short searchFlags = 0;
    /**
     * Polygons rebuilt from the panel layout each time update() switches the panel frame.
     */
    private PolygonList overlay = new PolygonList();
    private ScrollPanel scrollList = new ScrollPanel();
    /**
     * Shared result list, rebuilt by each search, read by the window and the touch handlers,
     * handed out by findItems() and emptied by takeSelectedItem().
     */
    private List results = new ArrayList<>();
    /**
     * Index 0 is the layout source for both screens; indexes 1 and 2 are bitmap files added to
     * them in loadResources().
     */
    private static final String[] partFiles = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };
    /**
     * The item being edited in place by the panel buttons and returned by takeSelectedItem().
     */
    private ShopItem selectedItem = new ShopItem();
    /**
     * Clone taken in openForItem(); the cancel button puts it back into selectedItem so the edits
     * are dropped.
     */
    private ShopItem originalItem = new ShopItem();
    /**
     * Full item data for the first slot card, kept only so draw() can show its name.
     */
    private ShopItem crysta1Item = new ShopItem();
    private ShopItem crysta2Item = new ShopItem();

    public static boolean isSelectionMade() {
        return selectionMade;
    }

    /**
     * Touch handling for the result window; it runs only while windowFrame is non-zero, and each
     * branch handles at most one hit before returning.
     */
    private void handleWindowInput() {
        if (descriptionOpen) {
            if (ShopDialog.getInstance().checkCloseHit()) {
                descriptionOpen = false;
            }
        } else {
            // touchNames holds pairs (part name, action), and count is the number of entries,
            // which is why the loop steps by two and reads i + 1 for the action.
            int count = NativeUImanager.updateTouchParts("/ui/search_window.dat");

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    // Confirm button: what is done with the highlighted row depends on
                    // inputTarget; with no results it only closes the window.
                    if (partName.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        switch (this.inputTarget) {
                            case 0:
                                if (this.results.size() > 0) {
                                    // The picked item decides the editor frame: items with slots
                                    // open frame 2, event items frame 4, and all others frame 3,
                                    // the same routing used in openForItem() and handleInput().
                                    this.selectedItem = (ShopItem) this.results.get(this.selectedIndex);
                                    if (this.selectedItem.hasSlots()) {
                                        this.phase = 2;
                                        this.searchStatus = 0;
                                    } else {
                                        if (this.selectedItem.isEvent()) {
                                            this.phase = 4;
                                        } else {
                                            this.phase = 3;
                                        }

                                        this.searchStatus = 0;
                                    }
                                } else {
                                    this.searchStatus = 0;
                                }
                                break;
                            case 1:
                                if (this.results.size() > 0) {
                                    ShopItem crysta = (ShopItem) this.results.get(this.selectedIndex);
                                    // The picked crysta id goes into slot card 0; crysta1Item is
                                    // rebuilt from native data for display, and the array is
                                    // handed back through setSlotCards before the panel returns to
                                    // frame 2.
                                    int[] slotCards = this.selectedItem.getSlotCards();
                                    slotCards[0] = crysta.getItemId();
                                    this.crysta1Item = new ShopItem(NativeConnection.getItemData(slotCards[0]));
                                    this.selectedItem.setSlotCards(slotCards);
                                    this.phase = 2;
                                    this.searchStatus = 0;
                                } else {
                                    this.searchStatus = 0;
                                }
                                break;
                            case 2:
                                if (this.results.size() > 0) {
                                    ShopItem crysta = (ShopItem) this.results.get(this.selectedIndex);
                                    int[] slotCards = this.selectedItem.getSlotCards();
                                    // Same steps as case 1, for slot card 1 and crysta2Item.
                                    slotCards[1] = crysta.getItemId();
                                    this.crysta2Item = new ShopItem(NativeConnection.getItemData(slotCards[1]));
                                    this.selectedItem.setSlotCards(slotCards);
                                    this.phase = 2;
                                    this.searchStatus = 0;
                                } else {
                                    this.searchStatus = 0;
                                }
                            default:
                        }
                        return;
                    } else if (partName.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        this.searchStatus = 0;
                        return;
                    } else if (partName.equals("iw_desc_hit")) {
                        ISFramework.moveToPart(i);
                        this.descriptionOpen = !this.descriptionOpen;
                        return;
                    }
                }
            }

        }
    }

    /**
     * Touch handling for the item panel, used while no result window is open; each button changes
     * one field of selectedItem or opens TextInput for it.
     */
    private void handleItemInput() {
        // Called before any early return so touchNames is current for the loop below.
        int count = NativeUImanager.updateTouchParts("/ui/search_item.dat");
        if (this.phase == 2) {
            // On the slotted editor the pulldown gets the touch first; while it is open, all other
            // hits are ignored so taps on the list do not also press the parts under it.
            if (this.pulldown.handleTouch(0)) {
                // Index minus one is stored: the first label gives -1, the second gives 0, and
                // index 5 gives star ability 4.
                this.selectedItem.setStarRating((short) (this.pulldown.getSelectedIndex() - 1));
            }

            if (this.pulldown.isOpen()) {
                return;
            }
        }

        // Event items scan all 15 touch slots for the color picker; after each touch-down, setting
        // 53 is read again and stored plus one as the attack, so choice 0 becomes attack 1.
        if (this.selectedItem.isEvent()) {
            for (int i = 0; i < 15; ++i) {
                TouchPoint point = TouchInput.getPoint(i);
                int[] offset = new int[]{0, 0};
                if (TouchInput.getAction(i) == TouchInput.TouchAction.DOWN) {
                    this.colorPicker.computeLayoutY(point, offset);
                    this.selectedItem.setAttack((short) (SettingsManager.getInstance().readSetting(53) + 1));
                } else if (TouchInput.getAction(i) == TouchInput.TouchAction.MOVE) {
                    this.colorPicker.computeLayoutX(point, offset);
                }
            }
        }

        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                // Confirm: raises selectionMade and asks update() to hide the panel; the caller
                // then collects the item through takeSelectedItem().
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    selectionMade = true;
                    this.phase = 0;
                    return;
                } else if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    this.phase = 0;
                    // Cancel swaps in the clone taken when the panel opened, so every edit made
                    // since then is discarded, but selectionMade is still raised.
                    this.selectedItem = this.originalItem;
                    selectionMade = true;
                    return;
                } else if (partName.equals("search_item_button_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens the keyboard for a new name search, starting from the previous query
                    // and resetting the highlight to the first row.
                    this.selectedIndex = 0;
                    TextInput.show(this.searchText, 0, 1, 10);
                    this.inputTarget = 0;
                    return;
                } else if (partName.equals("search_str_hit")) {
                    ISFramework.moveToPart(i);
                    this.selectedIndex = 0;
                    TextInput.show(this.searchText, 0, 1, 10);
                    this.inputTarget = 0;
                    return;
                } else if (partName.equals("atk_minus_hit")) {
                    ISFramework.moveToPart(i);
                    // Each step moves attack by one and stays within 0..999; defense below uses
                    // the same range.
                    if (this.selectedItem.getAttack() > 0) {
                        this.selectedItem.setAttack((short) (this.selectedItem.getAttack() - 1));
                    }
                    return;
                } else if (partName.equals("atk_plus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.getAttack() < 999) {
                        this.selectedItem.setAttack((short) (this.selectedItem.getAttack() + 1));
                    }
                    return;
                } else if (partName.equals("atk_number_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens a numeric keyboard seeded with the current value; update() parses the
                    // result under inputTarget 3 and clamps it.
                    TextInput.show(Short.valueOf(this.selectedItem.getAttack()).toString(), 0, 2, 3);
                    this.inputTarget = 3;
                    return;
                } else if (partName.equals("def_minus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.getDefense() > 0) {
                        this.selectedItem.setDefense((short) (this.selectedItem.getDefense() - 1));
                    }
                    return;
                } else if (partName.equals("def_plus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.getDefense() < 999) {
                        this.selectedItem.setDefense((short) (this.selectedItem.getDefense() + 1));
                    }
                    return;
                } else if (partName.equals("def_number_hit")) {
                    ISFramework.moveToPart(i);
                    TextInput.show(Short.valueOf(this.selectedItem.getDefense()).toString(), 0, 2, 3);
                    this.inputTarget = 4;
                    return;
                } else if (partName.equals("slot_minus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.getSlotNum() > 0) {
                        this.selectedItem.setSlotNum((short) (this.selectedItem.getSlotNum() - 1));
                    }
                    return;
                } else if (partName.equals("slot_plus_hit")) {
                    ISFramework.moveToPart(i);
                    // The slot count can grow only up to the length of the slot card array; the
                    // typed value is clamped to 0..2 in update().
                    if (this.selectedItem.getSlotNum() < this.selectedItem.getSlotCards().length) {
                        this.selectedItem.setSlotNum((short) (this.selectedItem.getSlotNum() + 1));
                    }
                    return;
                } else if (partName.equals("slot_number_hit")) {
                    ISFramework.moveToPart(i);
                    TextInput.show(Short.valueOf(this.selectedItem.getSlotNum()).toString(), 0, 2, 1);
                    this.inputTarget = 5;
                    return;
                } else if (partName.equals("refining_minus_hit")) {
                    // Refine level stays within 0..9; this branch changes the value before moving
                    // to the part, unlike the others.
                    if (this.selectedItem.getRefineLevel() > 0) {
                        this.selectedItem.setRefineLevel((byte) (this.selectedItem.getRefineLevel() - 1));
                    }

                    ISFramework.moveToPart(i);
                    return;
                } else if (partName.equals("refining_plus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.getRefineLevel() < 9) {
                        this.selectedItem.setRefineLevel((byte) (this.selectedItem.getRefineLevel() + 1));
                    }
                    return;
                } else if (partName.equals("refining_number_hit")) {
                    ISFramework.moveToPart(i);
                    TextInput.show(Short.valueOf((short) this.selectedItem.getRefineLevel()).toString(), 0, 2, 1);
                    this.inputTarget = 6;
                    return;
                } else if (partName.equals("desired_minus_hit")) {
                    ISFramework.moveToPart(i);
                    // The desired level can only be changed for plain items and stays within
                    // 1..99.
                    if (this.selectedItem.isPlainItem() && this.desiredLevel > 1) {
                        --this.desiredLevel;
                    }
                    return;
                } else if (partName.equals("desired_plus_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.isPlainItem() && this.desiredLevel < 99) {
                        ++this.desiredLevel;
                    }
                    return;
                } else if (partName.equals("desired_number_hit")) {
                    ISFramework.moveToPart(i);
                    if (this.selectedItem.isPlainItem()) {
                        TextInput.show(Integer.valueOf(this.desiredLevel).toString(), 0, 2, 2);
                        this.inputTarget = 7;
                    }
                    return;
                } else if (partName.equals("crysta1_button_hit") && this.selectedItem.getSlotNum() >= 1) {
                    ISFramework.moveToPart(i);
                    this.selectedIndex = 0;
                    TextInput.show(this.crysta1Text, 0, 1, 10);
                    this.inputTarget = 1;
                    return;
                } else if (partName.equals("crysta2_button_hit") && this.selectedItem.getSlotNum() >= 2) {
                    ISFramework.moveToPart(i);
                    this.selectedIndex = 0;
                    TextInput.show(this.crysta2Text, 0, 1, 10);
                    this.inputTarget = 2;
                    return;
                } else if (partName.equals("min_hit")) {
                    ISFramework.moveToPart(i);
                    this.desiredLevel = 1;
                } else if (partName.equals("max_hit")) {
                    ISFramework.moveToPart(i);
                    this.desiredLevel = 99;
                }
            }
        }

    }

    /**
     * Name search for the panel and the crysta slots: includeAll also admits items that are not
     * selectable, and crystaOnly keeps only socketable items that are not timed.
     */
    private void searchByWords(boolean includeAll, boolean crystaOnly, String text) {
        // The list is cleared first, so an early return below still leaves a fresh list for
        // draw().
        this.results.clear();
        this.searchFlags = (short) SearchTextUtil.getFlags(text);
        if ((this.searchFlags & 2048) != 0) {
            text = text.replace(SearchTextUtil.markSymbol, "▲");
        }

        // With exact search switched on, exact name matches are added first; they bypass the
        // filters and the duplicate list used below.
        if (GameConfig.exactNameSearch == 1 && text.length() > 0) {
            byte[] data = NativeConnection.searchItemName(text);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);

            try {
                int count = NativeConnection.readInt(input);

                for (int i = 0; i < count; ++i) {
                    int itemId = NativeConnection.readInt(input);
                    NativeConnection.readString(input);
                    ShopItem item = new ShopItem(NativeConnection.getItemData(itemId));
                    if (!crystaOnly || !item.isTimedItem()) {
                        this.results.add(item);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Full-width spaces count as separators, but only the first word is searched; an input of
        // spaces alone splits into an empty array, and then nothing but the exact matches above is
        // kept.
        String[] words = text.replaceAll("　", " ").split(" ");
        if (words.length != 0) {
            // Each spelling variant of the first word is queried separately; addedIds stops an
            // item found by several variants from being listed twice.
            Iterator variants = SearchTextUtil.getVariants(words[0], this.searchFlags).iterator();
            List addedIds = new ArrayList();

            while (variants.hasNext()) {
                String word = (String) variants.next();
                byte[] data;
                // "・" works as a wildcard: "ab・cd" becomes the pattern "%ab%cd%", and a variant
                // made only of dots ends the whole search at once, before the filter and sort
                // steps.
                if (word.indexOf("・") != -1) {
                    String pattern = "%" + word.replaceAll("・", "%") + "%";
                    if (pattern.replaceAll("%", "").length() == 0) {
                        return;
                    }

                    data = NativeConnection.searchItemName(pattern);
                } else {
                    data = NativeConnection.searchItemName("%" + word + "%");
                }

                // Marks the result window to open even if this query returns no rows.
                this.searchStatus = 1;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteStream);

                try {
                    // Each record is an item id followed by a string that is skipped; full data is
                    // then fetched by id.
                    int count = NativeConnection.readInt(input);

                    for (int i = 0; i < count; ++i) {
                        int itemId = NativeConnection.readInt(input);
                        NativeConnection.readString(input);
                        ShopItem item = new ShopItem(NativeConnection.getItemData(itemId));
                        // Bound and consumable items are always dropped; the duplicate and timed
                        // checks apply across every variant.
                        if ((includeAll || item.isSelectable()) && !item.isBound() && !item.isConsumable() && !addedIds.contains(item.getItemId()) && (!crystaOnly || !item.isTimedItem())) {
                            if (crystaOnly) {
                                if (item.isSocketable()) {
                                    this.results.add(item);
                                    addedIds.add(item.getItemId());
                                }
                            } else if (!item.isPlainItem() || (item.getCategory() & 20) != 0 || (item.getCategory() & 36) != 0 || (item.getCategory() & 52) != 0 || (item.getCategory() & 19) != 0 || (item.getCategory() & 99) != 0 || (item.getCategory() & 115) != 0 || (item.getCategory() & 83) != 0 || (item.getCategory() & 131) != 0) {
                                item.setSlotNum((short) 0);
                                this.results.add(item);
                                addedIds.add(item.getItemId());
                            } else {
                                this.results.add(item);
                                addedIds.add(item.getItemId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A read error stops this variant's records; items read before it stay in the
                    // list, and the error is logged only when release mode is 1.
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.e("TEST", "ERR!" + e);
                    }
                }
            }

            // The flags are recomputed from searchText, not from the text argument; hidden items
            // are removed before sorting so the group indices in sortResults() point into the
            // final list.
            this.updateFlags(includeAll, crystaOnly);
            this.removeBlacklisted();
            this.sortResults();
        }
    }

    /**
     * Single-pattern search used by findItems(): the whole text is one pattern, with no variants,
     * no exact-name pass and no timed-item check.
     */
    private void searchByPhrase(boolean includeAll, boolean crystaOnly, String text) {
        this.results.clear();
        // Uses the flags left over from the last searchByWords() or updateFlags(), since this
        // method does not compute them first.
        if ((this.searchFlags & 2048) != 0) {
            text = text.replace(SearchTextUtil.markSymbol, "▲");
        }

        List addedIds = new ArrayList();
        byte[] data;
        // Same wildcard rule as in searchByWords(): "・" becomes "%", and a pattern of dots alone
        // ends the search with an empty list.
        if (text.indexOf("・") != -1) {
            String pattern = "%" + text.replaceAll("・", "%") + "%";
            if (pattern.replaceAll("%", "").length() == 0) {
                return;
            }

            data = NativeConnection.searchItemName(pattern);
        } else {
            data = NativeConnection.searchItemName("%" + text + "%");
        }

        this.searchStatus = 1;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);

        try {
            int count = NativeConnection.readInt(input);

            for (int i = 0; i < count; ++i) {
                int itemId = NativeConnection.readInt(input);
                NativeConnection.readString(input);
                ShopItem item = new ShopItem(NativeConnection.getItemData(itemId));
                // Same filter as the word search except for the timed-item check; addedIds only
                // guards against repeats inside this one response.
                if ((includeAll || item.isSelectable()) && !item.isBound() && !item.isConsumable() && !addedIds.contains(item.getItemId())) {
                    if (crystaOnly) {
                        if (item.isSocketable()) {
                            this.results.add(item);
                            addedIds.add(item.getItemId());
                        }
                    } else if (!item.isPlainItem() || (item.getCategory() & 20) != 0 || (item.getCategory() & 36) != 0 || (item.getCategory() & 52) != 0 || (item.getCategory() & 19) != 0 || (item.getCategory() & 99) != 0 || (item.getCategory() & 115) != 0 || (item.getCategory() & 83) != 0 || (item.getCategory() & 131) != 0) {
                        item.setSlotNum((short) 0);
                        this.results.add(item);
                        addedIds.add(item.getItemId());
                    } else {
                        this.results.add(item);
                        addedIds.add(item.getItemId());
                    }
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "ERR!" + e);
            }
        }

        // Flags, hidden-id removal and sorting run in the same order as in searchByWords().
        this.updateFlags(includeAll, crystaOnly);
        this.removeBlacklisted();
        this.sortResults();
    }

    @Override
    public void onStop() {
        // Releases the three layouts the screens use; the null check covers a stop before
        // loadResources() has built the color picker.
        NativeUImanager.deleteSsaFile("/ui/search_item.dat");
        NativeUImanager.deleteSsaFile("/ui/scroll_parts.dat");
        NativeUImanager.deleteSsaFile("/ui/search_window.dat");
        if (this.colorPicker != null) {
            this.colorPicker.releaseResources();
        }
    }

    public void open() {
        // Requests the search-only panel; isVisible() stays false until the next update() copies
        // phase into mode.
        this.phase = 1;
    }

    /**
     * Opens the editor on an existing item: the item itself is edited in place, and a clone is
     * kept for cancel.
     */
    public void openForItem(ShopItem item) {
        this.phase = 1;
        this.selectedItem = item;
        this.originalItem = item.clone();
        // Slot cards 0 and 1 are looked up in native data; a lookup that yields id 0 is replaced
        // by an empty ShopItem so the slot shows as empty.
        this.crysta1Item = new ShopItem(NativeConnection.getItemData(this.selectedItem.getSlotCards()[0]));
        this.crysta2Item = new ShopItem(NativeConnection.getItemData(this.selectedItem.getSlotCards()[1]));
        if (this.crysta1Item.getItemId() == 0) {
            this.crysta1Item = new ShopItem();
        }

        if (this.crysta2Item.getItemId() == 0) {
            this.crysta2Item = new ShopItem();
        }

        // Same frame routing as a fresh pick: slotted items open frame 2, event items frame 4, and
        // others frame 3, with the result window closed.
        if (this.selectedItem.hasSlots()) {
            this.phase = 2;
            this.searchStatus = 0;
        } else {
            if (this.selectedItem.isEvent()) {
                this.phase = 4;
            } else {
                this.phase = 3;
            }

            this.searchStatus = 0;
        }
    }

    /**
     * Draws the panel when mode is non-zero and then the result window on top of it when
     * windowFrame is non-zero; text color starts as -1 each frame.
     */
    public void draw() {
        GlTextRenderer.setTextColor(-1);
        if (this.mode != 0) {
            NativeUImanager.drawSsaOne("/ui/search_item.dat");
            this.overlay.draw();
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_confirm"), "/ui/search_item.dat", "button_center0");

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_cancel"), "/ui/search_item.dat", "button_center1");

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "search_center_button");

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "crysta1_button_center");

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "crysta2_button_center");

            GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_item_name"), "/ui/search_item.dat", "search_title_center");

            // Until an item with a non-zero id is chosen, the name box shows the typed query
            // instead of an item name.
            if (this.selectedItem.getItemId() == 0) {
                GlTextRenderer.drawTextCenteredAtPart(this.searchText, "/ui/search_item.dat", "search_item_center");
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.selectedItem.getItemName(), "/ui/search_item.dat", "search_item_center");
            }

            if (this.mode == 2) {
                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_atk"), "/ui/search_item.dat", "atk_center");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_def"), "/ui/search_item.dat", "def_center");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_slot"), "/ui/search_item.dat", "slot_center");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_refine"), "/ui/search_item.dat", "refining_center");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_star"), "/ui/search_item.dat", "star_ability_center");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_crysta1"), "/ui/search_item.dat", "crysta_center1");

                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_crysta2"), "/ui/search_item.dat", "crysta_center2");

                int[] crysta1Pos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "crysta1_item_str");
                // The first crysta row is drawn only when at least one slot is open; a name too
                // long for its part scrolls through the icon, and otherwise the item draws itself
                // at the part's top-left.
                if (this.selectedItem.getSlotNum() > 0) {
                    this.crysta1Icon.setBounds(crysta1Pos);
                    this.crysta1Icon.setText(this.crysta1Item.getRefinedName());
                    if (this.crysta1Icon.isScrolling(this.lineHeight)) {
                        this.crysta1Icon.drawScrolling();
                    } else {
                        this.crysta1Item.drawAt(crysta1Pos[0], crysta1Pos[1]);
                    }
                } else {
                    GlTextRenderer.drawTextCenteredAtPart("-----------", "/ui/search_item.dat", "crysta1_item_center");
                }

                int[] crysta2Pos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "crysta2_item_str");
                // The second crysta row needs at least two open slots.
                if (this.selectedItem.getSlotNum() > 1) {
                    this.crysta2Icon.setBounds(crysta2Pos);
                    this.crysta2Icon.setText(this.crysta2Item.getRefinedName());
                    if (this.crysta2Icon.isScrolling(this.lineHeight)) {
                        this.crysta2Icon.drawScrolling();
                    } else {
                        this.crysta2Item.drawAt(crysta2Pos[0], crysta2Pos[1]);
                    }
                } else {
                    GlTextRenderer.drawTextCenteredAtPart("-----------", "/ui/search_item.dat", "crysta2_item_center");
                }

                GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.selectedItem.getAttack()).toString(), "/ui/search_item.dat", "atk_number_center");

                GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.selectedItem.getDefense()).toString(), "/ui/search_item.dat", "def_number_center");

                GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.selectedItem.getSlotNum()).toString(), "/ui/search_item.dat", "slot_number_center");

                GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.selectedItem.getRefineLevel()).toString(), "/ui/search_item.dat", "refining_number_center");

                // The pulldown text uses color -6515564 while its list is open and -1 otherwise.
                if (this.pulldown.isOpen()) {
                    GlTextRenderer.setTextColor(-6515564);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }

                this.pulldown.draw();
            } else if (this.mode == 3 || this.mode == 4) {
                GlTextRenderer.drawTextAtPart(ISFramework.getString("item_search_desired"), "/ui/search_item.dat", "desired_center");
                GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.desiredLevel).toString(), "/ui/search_item.dat", "desired_number_center");

                int[] minPos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "min_hit");
                int[] maxPos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "max_hit");
                // One polygon is reused for four rectangles: a full-size fill at each box, then a
                // black fill 4 px smaller and offset by 2, leaving a 2 px border; a 40×20 part
                // gets a 36×16 inner fill at +2,+2.
                ColorPolygon frame = new ColorPolygon(minPos[0], minPos[1], minPos[2] - minPos[0], minPos[3] - minPos[1]);
                frame.setColors(-1, -1, -1, -1);
                frame.draw();
                frame.setPosition(maxPos[0], maxPos[1]);
                frame.draw();
                frame.setColors(-16777216, -16777216, -16777216, -16777216);
                frame.setSize(minPos[2] - minPos[0] - 4, minPos[3] - minPos[1] - 4);
                frame.setPosition(minPos[0] + 2, minPos[1] + 2);
                frame.draw();
                frame.setPosition(maxPos[0] + 2, maxPos[1] + 2);
                frame.draw();
                GlTextRenderer.drawTextCenteredAtPart("MIN", "/ui/search_item.dat", "min_center");
                GlTextRenderer.drawTextCenteredAtPart("MAX", "/ui/search_item.dat", "max_center");
                // Event items also show the three-choice color panel, each label drawn with its
                // own color.
                if (this.selectedItem.isEvent()) {
                    this.colorPicker.drawSingleContent();
                    this.colorPicker.drawLabelA(-65536);
                    this.colorPicker.drawLabelB(-16711936);
                    this.colorPicker.drawLabelC(-7829249);
                }
            }
        }

        if (this.windowFrame != 0) {
            // The refine number is drawn again before the window layout, so the window covers it
            // where the two overlap.
            GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.selectedItem.getRefineLevel()).toString(),
                    "/ui/search_item.dat", "refining_number_center");

            NativeUImanager.drawSsaOne("/ui/search_window.dat");
            // The title inserts whichever query produced the current list, chosen by inputTarget.
            switch (this.inputTarget) {
                case 0:
                    GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("item_search_search_res"), this.searchText),
                            "/ui/search_window.dat", "title_str");

                    break;
                case 1:
                    GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("item_search_search_res"), this.crysta1Text),
                            "/ui/search_window.dat", "title_str");

                    break;
                case 2:
                    GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("item_search_search_res"), this.crysta2Text),
                            "/ui/search_window.dat", "title_str");
            }

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_confirm"), "/ui/search_window.dat", "button_center0");

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("item_search_cancel"), "/ui/search_window.dat", "button_center1");

            int[] partBounds = this.scrollList.getPartBounds();
            int[] viewBounds = this.scrollList.getViewBounds();
            int scrollOffset = this.scrollList.getScrollOffset();
            int itemSize = this.scrollList.getItemSize();
            int size = this.results.size();
            int first = this.scrollList.getScrollIndex();
            // The visible range covers one row more than fits: with scroll index 3, seven rows and
            // 20 results, rows 3 to 10 are drawn; with only 5 results, rows 3 and 4.
            int last = Math.min(first + this.visibleRows + 1, size);
            int[] linePos = NativeUImanager.getPartsPosition("/ui/search_window.dat", "scroll_line_str");
            GlTextRenderer.setupViewportRect(viewBounds);

            for (int row = first; row < last; ++row) {
                int x = linePos[0] - partBounds[0];
                // Row y is relative to the list's part bounds, moved down one itemSize per row and
                // up by the scroll offset; for row 4, an itemSize of 30 and an offset of 100, y is
                // the line's base plus 20.
                int y = linePos[1] - partBounds[1] + itemSize * row - scrollOffset;
                GlTextRenderer.drawText(((ShopItem) this.results.get(row)).getRefinedName(), x, y);
                if (row == this.selectedIndex) {
                    // The highlight bar starts at half the text's x and spans the list width, with
                    // the height of one text line.
                    float highlightX = (float) x * 0.5F;
                    GlTextRenderer.drawColorRect((int) highlightX, y, this.scrollList.getItemSpan() + (int) highlightX,
                            y + this.lineHeight, 1895825407);
                }
            }

            GlTextRenderer.refreshLayout();
            // The dialog is shown only for a valid highlighted row; otherwise the flag is cleared
            // so the next frame draws the plain description.
            if (this.descriptionOpen) {
                if (this.selectedIndex >= 0 && this.selectedIndex < this.results.size()) {
                    ShopDialog.getInstance().drawShopDialog((ShopItem) this.results.get(this.selectedIndex));
                } else {
                    this.descriptionOpen = false;
                }
            } else {
                GlTextRenderer.setTextColor(-1);
                if (this.selectedIndex >= 0 && this.selectedIndex < this.results.size()) {
                    GlTextRenderer.setTextColor(-1);
                    String[] desc = ((ShopItem) this.results.get(this.selectedIndex)).getComments();
                    int[] descPos = NativeUImanager.getPartsPosition("/ui/search_window.dat", "iw_desc_str");
                    // With truncation on, entry 5 is replaced by the three-dot string, which needs
                    // the comment array to hold at least six entries.
                    if (GameConfig.truncateDescription == 1) {
                        desc[5] = ISFramework.getString("three_dot");
                    }

                    // even entries are labels on the left, odd entries values on the right
                    for (int line = 0; line < desc.length; ++line) {
                        if (line % 2 == 0) {
                            GlTextRenderer.drawText(desc[line], descPos[0], descPos[1] + this.lineHeight * (line / 2));
                        } else {
                            GlTextRenderer.drawTextRightAligned(desc[line], descPos[2], descPos[1] + this.lineHeight * (line / 2));
                        }

                        // The loop stops after entry 5, so at most six entries fill three rows;
                        // entry 3, for instance, is drawn right-aligned at descPos[2] on row 1.
                        if (line >= 5) {
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Loads both layouts and builds every widget, then resets all state to a closed picker; it
     * must run before update(), draw() or handleInput().
     */
    public void loadResources() {
        String report = ReportConfig.reportDir;
        String[] paths = partFiles;
        // The panel layout is loaded from partFiles[0] with a 3.0f argument, and the two bitmap
        // files are added to it.
        NativeUImanager.loadSsaFileB(report, "/ui/search_item.dat", paths[0], 3.0f);
        NativeUImanager.AddBmpFile(report, "/ui/search_item.dat", paths[1]);
        NativeUImanager.AddBmpFile(report, "/ui/search_item.dat", paths[2]);
        // Each layout is moved to a frame before its part positions are read, here frame 2 for the
        // pulldown parts, and both end on frame 0.
        NativeUImanager.gotoFrame("/ui/search_item.dat", 2);
        List list = new ArrayList();
        list.add(ISFramework.getString("item_search_star_none"));
        list.add(ISFramework.getString("item_search_star_no_select"));
        // Star ability names 1 to 255 follow the two fixed labels, giving 257 options, so option k
        // maps to ability k-1.
        for (short i = 1; i < 256; i++) {
            list.add(ScriptManager.getInstance().getStarAbilityTable().getName(i));
        }

        // The list is copied into a String array, since PulldownMenu takes an array of options.
        Object[] entries = Arrays.asList(list.toArray()).toArray();
        String[] options = new String[list.toArray().length];

        for (int i = 0; i < entries.length; ++i) {
            options[i] = (String) entries[i];
        }
        pulldown = new PulldownMenu(options);
        int[] pos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "pulldown");
        pulldown.setPosition(pos[0], pos[1]);
        // In test mode the pulldown is 1.5 times wider: a part 100 px wide gives (100 + 10) × 1.5
        // = 165 px, while the height is always the part's height plus 10.
        if (ReportConfig.getTestMode() == 1) {
            pulldown.setSize((int) ((pos[2] - pos[0] + 10) * 1.5f), pos[3] - pos[1] + 10);
        } else {
            pulldown.setSize(pos[2] - pos[0] + 10, pos[3] - pos[1] + 10);
        }

        pulldown.setScrollSpeed(2.0f);
        pos = NativeUImanager.getPartsPosition("/ui/search_item.dat", "search_item_str");
        // The same call that returns the line height also sets the font size from the
        // search_item_str part.
        lineHeight = GlTextRenderer.getPartHeightAndSetFontSize(
                "/ui/search_item.dat", "search_item_str");
        pulldown.setFontHeight(pos[3] - pos[1]);
        pulldown.setSelectedIndex(0);
        report = ReportConfig.reportDir;
        paths = partFiles;
        // The result window uses the same layout source at the same scale, with parts03.dat and
        // partFiles[1] as its bitmaps.
        NativeUImanager.loadSsaFileB(report, "/ui/search_window.dat", paths[0], 3.0f);
        NativeUImanager.AddBmpFile(report, "/ui/search_window.dat", "/ui/parts03.dat");
        NativeUImanager.AddBmpFile(report, "/ui/search_window.dat", paths[1]);
        NativeUImanager.gotoFrame("/ui/search_window.dat", 1);
        NativeUImanager.gotoFrame("/ui/scroll_parts.dat", 4);
        this.scrollList.setParts("/ui/search_window.dat", "scroll_hit", "scroll_hit", "scroll_singlesize",
                "scroll_bar", "scroll_bar_holder", "scroll_bar_hit");

        // The scroll list is set up for visibleRows rows and reacts on touch-up.
        this.scrollList.setup(this.visibleRows, ScrollPanel.TouchMode.TOUCH_UP);
        NativeUImanager.gotoFrame("/ui/search_window.dat", 0);
        NativeUImanager.gotoFrame("/ui/search_item.dat", 4);
        UiParts uiParts = new UiParts();
        int[] centers = null;
        int[] tabPositions = null;
        int[][] tabCenters = null;
        centers = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_option_center");
        tabPositions = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_option_str");
        tabCenters = new int[3][4];
        tabCenters[0] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str0");
        tabCenters[1] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str1");
        tabCenters[2] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str2");
        int[][] tabColors = new int[3][4];
        tabColors[0] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center0");
        tabColors[1] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center1");
        tabColors[2] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center2");
        // Setting 53 holds the color choice; handleItemInput() and takeSelectedItem() read the
        // same key.
        int colorSettingKey = 53;
        this.colorPicker = uiParts.new TriOptionPanel("/ui/search_item.dat",
                "color_s_button_hit0",
                "color_s_button_hit1",
                "color_s_button_hit2",
                colorSettingKey,
                ISFramework.getString("group_menu_trade_create_color_title"),
                ISFramework.getString("group_menu_trade_create_color_red"),
                ISFramework.getString("group_menu_trade_create_color_green"),
                ISFramework.getString("group_menu_trade_create_color_blue"),
                centers,
                tabPositions,
                tabColors,
                tabCenters);

        this.colorPicker.onShow();
        // The panel's mode is set from the height of the color_option_center part, and its
        // starting choice is read from setting 53.
        this.colorPicker.setMode(centers[3] - centers[1]);
        this.colorPicker.selectOption(SettingsManager.getInstance().readSetting(colorSettingKey));
        NativeUImanager.gotoFrame("/ui/search_item.dat", 0);
        // Resetting every field here makes each load start with a closed panel and window, empty
        // queries, empty crysta items and a desired level of 1.
        this.mode = 0;
        this.phase = 0;
        this.windowFrame = 0;
        this.searchStatus = 0;
        this.selectedItem = new ShopItem();
        this.originalItem = new ShopItem();
        this.desiredLevel = 1;
        this.crysta1Item = new ShopItem();
        this.crysta2Item = new ShopItem();
        this.searchText = "";
        this.crysta1Text = "";
        this.crysta2Text = "";
        this.inputTarget = 0;
        this.descriptionOpen = false;
        this.selectedIndex = 0;
    }

    /**
     * Per-frame step: it advances the crysta label scrolling, passes the result count to the
     * scroll list, applies a finished text entry, and then syncs both layouts to phase and
     * searchStatus.
     */
    public void update() {
        this.crysta1Icon.update(this.lineHeight);
        this.crysta2Icon.update(this.lineHeight);
        int size = this.results.size();
        this.scrollList.onItemCountChanged(size);
        this.colorPicker.update();
        // Text results are taken only while the panel is visible; inputTarget picks the field, and
        // an empty entry leaves that field unchanged.
        if (this.mode != 0 && TextInput.isFinished()) {
            String input;
            int value;
            switch (this.inputTarget) {
                case 0:
                    this.searchText = TextInput.getText();
                    if (!this.searchText.equals("")) {
                        // The item name search keeps only selectable items, while the crysta
                        // searches below pass includeAll and crystaOnly.
                        this.searchByWords(false, false, this.searchText);
                    }
                    break;
                case 1:
                    this.crysta1Text = TextInput.getText();
                    if (!this.crysta1Text.equals("")) {
                        this.searchByWords(true, true, this.crysta1Text);
                    }
                    break;
                case 2:
                    this.crysta2Text = TextInput.getText();
                    if (!this.crysta2Text.equals("")) {
                        this.searchByWords(true, true, this.crysta2Text);
                    }
                    break;
                case 3:
                    input = TextInput.getText();
                    if (!input.equals("")) {
                        // Short.valueOf parses the text and the value is clamped to 0..999, so
                        // "1500" is stored as 999.
                        value = Short.valueOf(input);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 999) {
                            value = 999;
                        }

                        this.selectedItem.setAttack((short) value);
                    }
                    break;
                case 4:
                    input = TextInput.getText();
                    if (!input.equals("")) {
                        value = Short.valueOf(input);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 999) {
                            value = 999;
                        }

                        this.selectedItem.setDefense((short) value);
                    }
                    break;
                case 5:
                    input = TextInput.getText();
                    if (!input.equals("")) {
                        // The typed slot count is clamped to 0..2, for example "5" becomes 2.
                        value = Short.valueOf(input);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 2) {
                            value = 2;
                        }

                        this.selectedItem.setSlotNum((short) value);
                    }
                    break;
                case 6:
                    input = TextInput.getText();
                    if (!input.equals("")) {
                        // Refine level is clamped to 0..9, the same range as its buttons.
                        value = Short.valueOf(input);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 9) {
                            value = 9;
                        }

                        this.selectedItem.setRefineLevel((byte) value);
                    }
                    break;
                case 7:
                    input = TextInput.getText();
                    if (!input.equals("")) {
                        // Desired level is clamped to 1..99, so "0" becomes 1.
                        value = Short.valueOf(input);
                        if (value < 1) {
                            value = 1;
                        } else if (value > 99) {
                            value = 99;
                        }

                        this.desiredLevel = value;
                    }
            }
        }

        // A changed phase moves the panel layout to that frame and rebuilds the overlay from it,
        // so handlers only need to set phase.
        if (this.mode != this.phase) {
            this.mode = this.phase;
            NativeUImanager.gotoFrame("/ui/search_item.dat", this.mode);
            this.overlay.setup("/ui/search_item.dat", 255, 255, 255, 255);
        }

        // Likewise, a changed searchStatus moves the window layout to the matching frame.
        if (this.windowFrame != this.searchStatus) {
            this.windowFrame = this.searchStatus;
            NativeUImanager.gotoFrame("/ui/search_window.dat", this.windowFrame);
        }
    }

    /**
     * Both arguments are unused; the flags always come from searchText, even after a crysta
     * search.
     */
    void updateFlags(boolean includeAll, boolean crystaOnly) {
        this.searchFlags = (short) SearchTextUtil.getFlags(this.searchText);
    }

    // Items sharing a name are ordered by defense, then attack, then price; all but the first get an upgrade suffix.
    void sortResults() {
        // Maps each refined name to the indices that carry it; the first occurrence always starts
        // the group, while later ones with any of the listed ids stay in the list but are never
        // reordered or renamed.
        Map groups = new HashMap();
        int index = 0;

        for (ShopItem item : (List<ShopItem>) this.results) {
            if (!groups.containsKey(item.getRefinedName())) {
                groups.put(item.getRefinedName(), new ArrayList());
                ((List) groups.get(item.getRefinedName())).add(Integer.valueOf(index));
            } else if (item.getItemId() != 3032 && item.getItemId() != 3082 && item.getItemId() != 3126 && item.getItemId() != 3165 && item.getItemId() != 3199 && item.getItemId() != 3213 && item.getItemId() != 3224 && item.getItemId() != 3231 && item.getItemId() != 3978 && item.getItemId() != 3981 && item.getItemId() != 10577) {
                ((List) groups.get(item.getRefinedName())).add(Integer.valueOf(index));
            }
            ++index;
        }

        // Only groups with two or more entries are processed.
        for (String name : (Set<String>) groups.keySet()) {
            List indices = (List) groups.get(name);
            if (indices.size() < 2) {
                continue;
            }

            // Three passes each sort the group's positions by one value with the stable
            // Collections.sort, so the price pass decides the final order, attack breaks ties
            // between equal prices, and defense breaks ties after that.
            LinkedHashMap defenseMap = new LinkedHashMap();
            for (Integer position : (List<Integer>) indices) {
                defenseMap.put(position, ((ShopItem) this.results.get(position)).getDefense());
            }

            // The LinkedHashMap keeps the positions in ascending order, so items with equal values
            // keep their current relative order through the stable sort.
            List defenseEntries = new ArrayList(defenseMap.entrySet());
            Collections.sort(defenseEntries, new Comparator<Map.Entry>() {
                @Override
                public int compare(Map.Entry first, Map.Entry second) {
                    return ((Short) first.getValue()).compareTo((Short) second.getValue());
                }
            });
            // This list is filled once here and then overwritten with set() by the later passes,
            // so its size always equals the group size.
            List sorted = new ArrayList();
            for (int i = 0; i < defenseEntries.size(); ++i) {
                sorted.add((ShopItem) this.results.get(((Integer) ((Map.Entry) defenseEntries.get(i)).getKey()).intValue()));
            }

            int order = 0;
            // The sorted items go back into the group's own positions in ascending order, leaving
            // items of other names where they were.
            for (Integer position : (List<Integer>) indices) {
                this.results.set(position, (ShopItem) sorted.get(order));
                ++order;
            }

            LinkedHashMap attackMap = new LinkedHashMap();
            for (Integer position : (List<Integer>) indices) {
                attackMap.put(position, ((ShopItem) this.results.get(position)).getAttack());
            }

            List attackEntries = new ArrayList(attackMap.entrySet());
            Collections.sort(attackEntries, new Comparator<Map.Entry>() {
                @Override
                public int compare(Map.Entry first, Map.Entry second) {
                    return ((Short) first.getValue()).compareTo((Short) second.getValue());
                }
            });

            for (int i = 0; i < attackEntries.size(); ++i) {
                sorted.set(i, (ShopItem) this.results.get((Integer) ((Map.Entry) attackEntries.get(i)).getKey()));
            }

            order = 0;
            for (Integer position : (List<Integer>) indices) {
                this.results.set(position, (ShopItem) sorted.get(order));
                ++order;
            }

            LinkedHashMap priceMap = new LinkedHashMap();
            for (Integer position : (List<Integer>) indices) {
                priceMap.put(position, ((ShopItem) this.results.get(position)).getBuyPrice());
            }

            List priceEntries = new ArrayList(priceMap.entrySet());
            Collections.sort(priceEntries, new Comparator<Map.Entry>() {
                @Override
                public int compare(Map.Entry first, Map.Entry second) {
                    return ((Integer) first.getValue()).compareTo((Integer) second.getValue());
                }
            });

            for (int i = 0; i < priceEntries.size(); ++i) {
                sorted.set(i, (ShopItem) this.results.get((Integer) ((Map.Entry) priceEntries.get(i)).getKey()));
            }

            order = 0;
            for (Integer position : (List<Integer>) indices) {
                this.results.set(position, (ShopItem) sorted.get(order));
                // The first item keeps the plain name; every later one gets the upgrade label and
                // its rank, so three items named "Sword" become "Sword", then "Sword(" + label +
                // "1)", then "Sword(" + label + "2)".
                if (order != 0) {
                    ((ShopItem) this.results.get(position)).setItemName(name + "(" + ISFramework.getString("upgrade") + order + ")");
                }
                ++order;
            }
        }

    }

    public int getDesiredLevel() {
        return this.desiredLevel;
    }

    /**
     * Returns the results field itself, so a later search or takeSelectedItem() changes the list
     * the caller holds.
     */
    public List findItems(String text) {
        this.searchByPhrase(true, false, text);
        return this.results;
    }

    /**
     * Hands the edited item to the caller and clears the picker state for the next use.
     */
    public ShopItem takeSelectedItem() {
        selectionMade = false;
        // The name is read again from native data by id, which drops any upgrade suffix that
        // sortResults() put on the picked item.
        ShopItem freshItem = new ShopItem(NativeConnection.getItemData(this.selectedItem.getItemId()));
        this.selectedItem.setItemName(freshItem.getItemName());
        // Event items take their attack from color setting 53 plus one, the same mapping used by
        // the color panel touches.
        if (this.selectedItem.isEvent()) {
            this.selectedItem.setAttack((short) (SettingsManager.getInstance().readSetting(53) + 1));
        }

        this.results.clear();
        return this.selectedItem;
    }

    // The names the group trade screen calls the window's members by.
    public boolean isOpen() {
        return isVisible();
    }

    /**
     * Delegates to openForItem(), so the item is edited in place and a clone is kept for cancel.
     */
    public void open(ShopItem item) {
        openForItem(item);
    }

    public ShopItem getSelectedItem() {
        return takeSelectedItem();
    }

    public int getQuantity() {
        return getDesiredLevel();
    }

    // Whether the picked item was left with no star rating.
    public boolean isChecked() {
        // Besides answering, this resets the star rating to 0 when the first pulldown label is
        // selected.
        return resetSlotIfNone();
    }

    public boolean isVisible() {
        // Reflects mode rather than phase, so open() becomes visible only after the next update().
        return this.mode != 0;
    }

    /**
     * Index 0 maps to rating -1; in that case the rating is stored as 0 and true is returned,
     * while any other index leaves the rating unchanged and returns false.
     */
    public boolean resetSlotIfNone() {
        if (this.selectedItem == null) return false;
        if (this.pulldown.getSelectedIndex() - 1 == -1) {
            this.selectedItem.setStarRating((short) 0);
            return true;
        }

        return false;
    }

    /**
     * Per-frame touch step: the result window has priority over the panel, and the scroll list
     * always sees the touch so dragging and row taps work in both states.
     */
    public void handleInput() {
        if (this.windowFrame != 0) {
            this.handleWindowInput();
        } else {
            this.handleItemInput();
        }

        // The result count is passed in so the list can limit scrolling and the rows it can
        // select.
        this.scrollList.handleTouchFull(this.results.size());
        if (this.scrollList.isChanged()) {
            switch (this.inputTarget) {
                case 0:
                    // Picking takes two taps: the first only moves the highlight, and a tap on the
                    // row that is already highlighted picks it, using the same frame routing as
                    // the confirm button.
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        this.selectedItem = (ShopItem) this.results.get(this.selectedIndex);
                        if (this.selectedItem.hasSlots()) {
                            this.phase = 2;
                            this.searchStatus = 0;
                        } else {
                            if (this.selectedItem.isEvent()) {
                                this.phase = 4;
                            } else {
                                this.phase = 3;
                            }

                            this.searchStatus = 0;
                        }
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
                    break;
                case 1:
                    // A second tap on the same row fills slot card 0 from that crysta and returns
                    // the panel to the slotted editor.
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        ShopItem crysta = (ShopItem) this.results.get(this.scrollList.getSelectedIndex());
                        int[] slotCards = this.selectedItem.getSlotCards();
                        slotCards[0] = crysta.getItemId();
                        this.crysta1Item = new ShopItem(NativeConnection.getItemData(slotCards[0]));
                        this.selectedItem.setSlotCards(slotCards);
                        this.phase = 2;
                        this.searchStatus = 0;
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
                    break;
                case 2:
                    // Same as case 1 for slot card 1 and crysta2Item.
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        ShopItem crysta = (ShopItem) this.results.get(this.scrollList.getSelectedIndex());
                        int[] slotCards = this.selectedItem.getSlotCards();
                        slotCards[1] = crysta.getItemId();
                        this.crysta2Item = new ShopItem(NativeConnection.getItemData(slotCards[1]));
                        this.selectedItem.setSlotCards(slotCards);
                        this.phase = 2;
                        this.searchStatus = 0;
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
            }
        }

    }

    /**
     * Drops every result whose id is in the native hidden-id list.
     */
    void removeBlacklisted() {
        List hiddenIds = NativeConnection.getHiddenItemIds();

        for (int i = 0; i < this.results.size(); ++i) {
            if (hiddenIds.contains(((ShopItem) this.results.get(i)).getItemId())) {
                // After a removal the following items shift down one place, so i is stepped back
                // to check the new item at the same index; with hidden ids at positions 2 and 3,
                // both are removed.
                this.results.remove(i);
                --i;
            }
        }

    }
}
