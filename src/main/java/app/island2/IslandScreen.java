/*
 * Shows a paged list of other players' islands and, for list types 11 and up, a stall browser for
 * the shelves of a chosen island. render, handleTouch and updateAnimation each dispatch on
 * panelState: 1 runs the island list and 2 runs the stall panel. The inner IslandDialog overlays
 * page, password, confirmation and error prompts, and drives the island login through its
 * nextState steps. requestIslandList and IslandEntry.requestShelf each send a native request and
 * then poll the native state in a loop before using the result. openIsland must run first, because
 * it loads the layout files, creates the dialog and the stall assets, and fills the rectangles
 * that drawing and hit tests read.
 */
package app.island2;

import android.os.SystemClock;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.renbetra.ScriptManager;
import app.island.IslandManager2;
import app.island.stall.Stall;
import app.island.stall.StallManager;
import app.input.TextInput;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.CharaNameCache;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.DragTracker;
import app.ui2.PopupDialog;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 他人岛屿列表及摊位浏览界面。
 */
public class IslandScreen {
	
	/**
	 * Set by loadStallAssets to target height / 320. updateStallScroll uses it to turn
	 * stallScrollMax from 320-based layout units into screen units; for a target height of 640 it
	 * is 2.0.
	 */
	private static float	widthScale;

    /**
     * Index 0 is the base parts file passed to loadSsaFileB, and indices 1 and 2 are added as
     * bitmap files. The list-row layout and the dialog layout add only index 2.
     */
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * loadStallAssets loads all of these together and destroy deletes them together, so any file
     * added here gets both steps.
     */
    private static final String[] stallFiles = {"/ui/island/island_stall2.dat", "/ui/island/island_stall_sub2.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/island/island_stall_iteminfo.dat"};
    /**
     * The order differs from partsFiles: index 0 is the base file, then the icon file, then
     * parts02, matching the order loadStallAssets uses.
     */
    private static final String[] stallPartsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};

    /**
     * Indices 0 to 2 are drawn at button_center0 to button_center2 in drawIslandPanel, so the
     * order must match the layout's button numbering.
     */
    private static final String[] buttonLabels =     {ISFramework.getString("island_setting_update"), ISFramework.getString("island_setting_page_select"), ISFramework.getString("island_setting_back"), ISFramework.getString("island_setting_determined")};
    /**
     * Indexed by islandKind - 1 in IslandEntry.layout, so kind 1 reads entry 0 and kinds 5 and 6
     * show "???".
     */
    private static final String[] orderOptions =     {ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_friend_only"), ISFramework.getString("island_setting_guild_only"), "???" , "???"};
    /**
     * Indexed by islandType % 10 - 1 for the list title: type 11 gives entry 0 (update order), 12
     * gives party only, 13 gives guild only and 14 gives friend only. Guild and friend are swapped
     * relative to orderOptions.
     */
    private static final String[] orderLabelsAlt =   {ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_guild_only"), ISFramework.getString("island_setting_friend_only"), "???" , "???"};

    /**
     * 1 while browsing; the login step 5 in IslandDialog sets it to 0 before handing off to the
     * scene login, and isNormalMode reports it.
     */
    private static int   screenMode   = 1;
    /**
     * Set to 0 when a login request is sent and back to 1 on open or on a failed login, so outside
     * code can tell whether a login is outstanding.
     */
    public static int loadState = 1;
    /**
     * Receives the owner name when a login is handed off to the scene manager; read back through
     * getPendingMessage.
     */
    private static String pendingMessage         = "";
    /**
     * Rectangle of title_center0. Its height also sets the font size for the whole list panel.
     */
    private int[] titleBounds;
    /**
     * Rows 0 to 2 hold button_center0 to button_center2 from the layout.
     */
    private int[][] buttonRects;
    private int[][] pageRects;
    private int islandType;
    private int[] viewport;
    private int[] viewportClip; // scissor rect [x, y, w, h]

    /**
     * Created by openIsland, so render, handleTouch, release and updateAnimation all require
     * openIsland to have run.
     */
    private IslandScreen.IslandDialog dialog;
    /**
     * Synchronized list of IslandEntry. Every iteration also locks the list, because the wrapper
     * does not guard iterators by itself.
     */
    private List entries;
    /**
     * List scroll offset in screen pixels, kept within [-scrollMax, 0] by updateScrollPhysics; 0
     * shows the top row.
     */
    private int scrollY;
    /**
     * Only index 1 is used: the y of the last scroll-drag sample.
     */
    private int[] scrollAnchor;
    /**
     * Written by each IslandEntry.layout call, so after a list load it reflects the last laid-out
     * row.
     */
    private int scrollMax;

    /**
     * Index into NativeUImanager.touchNames of the touch that grabbed scroll_hit, or -1 when no
     * drag is active.
     */
    private int scrollHitIndex;
    /**
     * Pixels per frame. It decays by 1 each frame toward zero, so a velocity of 5 coasts for five
     * frames.
     */
    private int scrollVelocity;
    /**
     * Where a row's second tap went down; onTouchUp compares its y with the release y to tell a
     * tap from a drag.
     */
    private TouchPoint lastTouch;
    /**
     * Mode given to openIsland. Mode 3 doubles list scroll speed and makes a confirmed login end
     * at nextState 10 instead of starting the login; a login error resets mode 3 to 1.
     */
    private int menuMode;
    /**
     * Page count from the server, clamped to 1..150 in requestIslandList; it bounds the
     * page-number dialog.
     */
    private int pageTotal;
    /**
     * 1 while the page dialog opened from button_hit1 is pending, which keeps button_hit2 from
     * closing the screen; the dialog clears it on confirm or cancel.
     */
    private int backPressed;

    /**
     * 1 shows the island list and 2 shows the stall panel. requestShelf switches to 2, and the
     * stall's back and menu parts switch back to 1.
     */
    private int panelState;
    /**
     * Set by requestLogin so that login step 5 logs the player into their own island instead of
     * the selected owner's.
     */
    private boolean loginPending;
    /**
     * Scissor rectangle for the stall item list in bottom-up GL coordinates, derived from
     * stallRect in loadStallAssets.
     */
    private int[] stallViewport;
    private int[] stallRect;
    /**
     * Starts empty in loadStallAssets and is replaced by the shelf returned from
     * NativeConnection.getOtherShelf.
     */
    private Stall shelfModel;
    /**
     * Category number of the shown shelf, drawn as a letter by adding it to '@', so 1 shows as "A"
     * and 2 as "B".
     */
    private int selectedShelf;
    private DragTracker stallScroller;
    private int stallScrollY;
    private int stallScrollMax;
    /**
     * True while the detail popup of the selected item is open; while it is set, stall touches
     * only check the close hit.
     */
    private boolean infoPending;
    /**
     * Slot index of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedItem;
    /**
     * Slot under the last DOWN in the item list. A release counts as a tap only when it lands on
     * this same slot.
     */
    private int pressedItem;
    /**
     * Translucent white rectangle moved over the selected slot each frame.
     */
    private ColorPolygon itemHitArea;

    /**
     * Draws the detail popup for the selected slot when shop dialogs are off. Vertical placement:
     * a row scrolled above the panel pins the popup to the top, a row in the upper half aligns it
     * with the row, and otherwise its bottom meets the panel bottom. For example, with a panel 200
     * high, a popup 80 high and a row at y 150, drawY is 120.
     */
    private void drawItemInfo() {
        if (!infoPending || GameConfig.useShopDialog == 1) return;

        NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", 0, 0);
        int[] itemRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_info_str" + selectedItem);
        int[] bgRect   = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_hit");

        int drawX = itemRect[0];
        int panelH = this.stallRect[3] - this.stallRect[1];
        int drawY;
        if (itemRect[1] < 0) {
            drawY = 0;
        } else if (itemRect[1] < panelH / 2) {
            drawY = itemRect[1];
        } else {
            drawY = panelH - (bgRect[3] - bgRect[1]);
        }

        // Layout coordinates are multiplied by the screen scale factors because setPosition here
        // takes screen-scaled values.
        NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat",
                (int)((float)drawX * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)((float)drawY * GlTextRenderer.getScreenInfo().getScaleY()));

        NativeUImanager.drawSsaOne("/ui/island/island_stall_iteminfo.dat");

        // Looks the item up by the shelf*100+slot key. If the item is no longer on the shelf, the
        // popup closes instead of drawing empty text.
        ShopItem shopItem = this.shelfModel.findItem(buildSlotKey());
        if (shopItem == null) {
            infoPending = false;
            return;
        }
        // Section 0 draws the item comments and section 1 its info lines. Lines pair up on rows:
        // even indices are left-aligned, odd indices are right-aligned at the right edge, and the
        // row is lineIdx / 2, so index 3 sits right-aligned on row 1. The break after index 5 caps
        // each section at six lines on three rows.
        for (int section = 0; section < 2; section++) {
            String[] lines = (section == 0) ? shopItem.getComments() : shopItem.getInfoLines();
            int[] labelRegion = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "menu_str");
            // The line height is taken from the menu_str part of the stall layout, not from the
            // popup layout.
            int lineH = labelRegion[3] - labelRegion[1];
            int[] lineRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_str" + section);
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                if (lineIdx % 2 == 0) {
                    GlTextRenderer.drawText(lines[lineIdx], lineRect[0], lineRect[1] + (lineIdx / 2) * lineH);
                } else {
                    GlTextRenderer.drawTextRightAligned(lines[lineIdx], lineRect[2], lineRect[1] + (lineIdx / 2) * lineH);
                }
                if (lineIdx >= 5) break;
            }
            if (section == 1) {
                // Passes the star rating and a position two rows below the section's first line to
                // the script state.
                ScriptManager.getInstance().getState().setMapId(shopItem.getStarRating(), lineRect[0], lineRect[1] + lineH * 2);
            }
        }
    }

    /**
     * Draws the list layout, the rows clipped to the viewport, then the title, the buttons and the
     * page indicator.
     */
    private void drawIslandPanel() {
        NativeUImanager.drawSsaOne("/ui/island/island_another2.dat");
        NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");

        int[] itemRect = this.titleBounds;
        // The font size is the title rectangle's height and stays in effect for the row text as
        // well.
        GlTextRenderer.setFontSize(itemRect[3] - itemRect[1]);
        GlTextRenderer.setupViewportRect(viewportClip);

        // An empty list draws the not-found text only when the config flag is 1; otherwise the
        // area stays blank.
        if (entries.size() == 0) {
            if (GameConfig.showIslandNotFound == 1) {
                GlTextRenderer.setTextColor(0xFF9C9494);
                GlTextRenderer.drawText(ISFramework.getString("island_not_found"), 0, 0);
            }
        } else {
            synchronized (entries) {
                Iterator itr = entries.iterator();
                while (itr.hasNext()) {
                    ((IslandScreen.IslandEntry)itr.next()).draw();
                }
            }
        }

        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(0xFFFFFFFF);

        // Type 11 gives the update-order title and type 14 the friend-only title; see
        // orderLabelsAlt.
        String title = orderLabelsAlt[islandType % 10 - 1];
        GlTextRenderer.drawTextCentered(title, itemRect[0], itemRect[1]);

        String[] labels = buttonLabels;
        itemRect = this.buttonRects[2];
        GlTextRenderer.drawTextCentered(labels[2], itemRect[0], itemRect[1]);

        // Type 14 has no paging and shows only the update label, centred on the panel's
        // button_center0. Other types show update, page select, the page caption and "page/total"
        // text such as "2/7".
        if (islandType != 14) {
            itemRect = this.buttonRects[0];
            GlTextRenderer.drawTextCentered(labels[0], itemRect[0], itemRect[1]);
            itemRect = this.buttonRects[1];
            GlTextRenderer.drawTextCentered(labels[1], itemRect[0], itemRect[1]);
            itemRect = this.pageRects[0];
            GlTextRenderer.drawTextCentered(ISFramework.getString("island_setting_page"), itemRect[0], itemRect[1]);
            itemRect = this.pageRects[1];
            GlTextRenderer.drawTextCentered(dialog.selectedPage + "/" + this.pageTotal, itemRect[0], itemRect[1]);
        } else {
            GlTextRenderer.drawTextCenteredAtPart(labels[0], "/ui/island/island_another2.dat", "button_center0");
        }
    }

    /**
     * Returns 1 to close the screen when the back part is pressed with no page dialog pending, and
     * 0 otherwise. Input is read only while the native island state is 0. Each DOWN inside the
     * viewport, bounds exclusive, goes to every row, and each UP goes to every row wherever it
     * lands.
     */
    private int handleIslandInput() {
        if (NativeConnection.getislandState() == 0) {
            int maxFinger = 15;
            for (int fi = 0; fi < maxFinger; fi++) {
                TouchPoint touch = TouchInput.getTouchPoint(fi);
                if (TouchInput.getTouchAction(fi) == TouchInput.TouchAction.DOWN) {
                    if (touch.x > (float)this.viewport[0] && touch.x < (float)this.viewport[2]) {
                        if (touch.y > (float)this.viewport[1] && touch.y < (float)this.viewport[3]) {
                            synchronized(entries) {
                                Iterator currentIterator = entries.iterator();
                                while (currentIterator.hasNext()) {
                                    ((IslandEntry)currentIterator.next()).onTouchDown(touch);
                                }
                            }
                        }
                    }
                } else if (TouchInput.getTouchAction(fi) == TouchInput.TouchAction.UP) {
                    synchronized(entries) {
                        Iterator currentIterator = entries.iterator();
                        while (currentIterator.hasNext()) {
                            ((IslandEntry)currentIterator.next()).onTouchUp(touch);
                        }
                    }
                }
            }

            // touchNames holds name/action pairs, so the index steps by 2. touchPositions[1] is
            // read as the y of the drag.
            int numTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_another2.dat");
            int touchIndex = 0;
            while (touchIndex < numTouchParts) {
                String partKey = NativeUImanager.touchNames[touchIndex];
                if (NativeUImanager.touchNames[touchIndex + 1].equals("DOWN")) {
                    // Reloads the current page unless the native island state is 1.
                    if (partKey.equals("button_hit0")) {
                        ISFramework.moveToPart(touchIndex);
                        if (NativeConnection.getislandState() != 1) {
                            this.requestIslandList(this.islandType, this.dialog.selectedPage);
                        }
                    } else if (partKey.equals("button_hit1")) {
                        // Page selection does not exist for type 14, which matches the missing
                        // page controls in drawIslandPanel.
                        if (this.islandType != 14) {
                            ISFramework.moveToPart(touchIndex);
                            this.backPressed = 1;
                            this.dialog.setState(1);
                        }
                    } else if (partKey.equals("button_hit2")) {
                        ISFramework.moveToPart(touchIndex);
                        if (this.backPressed == 0) {
                            return 1;
                        }
                    }

                    // A new scroll drag records its start y and returns at once, so later parts
                    // are ignored this frame.
                    if (partKey.equals("scroll_hit") && this.scrollHitIndex == -1) {
                        this.scrollAnchor[1] = NativeUImanager.touchPositions[1];
                        this.scrollHitIndex = touchIndex;
                        return 0;
                    }
                } else if (NativeUImanager.touchNames[touchIndex + 1].equals("MOVE") && touchIndex == this.scrollHitIndex) {
                    int y = NativeUImanager.touchPositions[1];
                    if (y - this.scrollAnchor[1] > 0 || y - this.scrollAnchor[1] < 0) {
                        this.scrollVelocity = (y - this.scrollAnchor[1]) / 2;
                    }
                    this.scrollAnchor[1] = y;
                    return 0;
                }
                touchIndex += 2;
            }
        }
        // Reached when no drag sample consumed the frame, including while the island state is
        // nonzero, so an active scroll grab is dropped.
        this.scrollHitIndex = -1;
        this.scrollAnchor[1] = NativeUImanager.touchPositions[1];
        return 0;
    }

    /**
     * Applies friction of 1 per frame toward zero, then moves scrollY by velocity times 4 in menu
     * mode 3 and times 2 otherwise. For example, velocity 5 becomes 4 and moves the list 8 pixels
     * in normal mode.
     */
    private void updateScrollPhysics() {
        if (this.scrollVelocity < 0) {
            this.scrollVelocity += 1;
            if (this.scrollVelocity > 0) this.scrollVelocity = 0;
        } else {
            this.scrollVelocity -= 1;
            if (this.scrollVelocity < 0) this.scrollVelocity = 0;
        }

        if (this.menuMode == 3) {
            this.scrollY += this.scrollVelocity * 4;
        } else {
            this.scrollY += this.scrollVelocity * 2;
        }

        // Clamps so the list neither scrolls above its top nor past the last row.
        if (this.scrollY > 0) this.scrollY = 0;
        if (this.scrollY < -this.scrollMax) this.scrollY = -this.scrollMax;

        int[] barBgRect = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "scroll_bar_background");
        int trackHeight = barBgRect[3] - barBgRect[1];

        float scaleRatio;
        // Short overflow shrinks the thumb in proportion (scrollMax equal to half the track gives
        // ratio 0.5). Longer overflow uses the track-to-content ratio, with content scaled from
        // the 320-wide layout to the target height.
        if (this.scrollMax <= (float)trackHeight) {
            scaleRatio = 1.0F - (float)this.scrollMax / (float)trackHeight;
        } else {
            scaleRatio = (float)trackHeight / (float)(this.scrollMax * GlTextRenderer.getTargetHeight() / 320.0);
        }
        if (scaleRatio > 1.0F) scaleRatio = 1.0F;

        // The thumb's vertical scale is the ratio times a fixed base factor, so a ratio of 1 draws
        // it at full base size.
        NativeUImanager.changeScale("/ui/island/island_another2.dat", "scroll_bar", 1.0F, scaleRatio * 15.5F);

        int[] barRect = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "scroll_bar");
        int barX = 0;
        // Maps scroll distance onto the free part of the track. With a track of 200, a thumb of
        // 50, scaled content of 300 and scrollY -150, barY is 150*150/300 = 75. When scrollMax is
        // 0 the factor is infinite and the product NaN, which Math.round turns into 0, so the
        // thumb stays at the top.
        float barY = -this.scrollY * ((float)(barBgRect[3] - barBgRect[1] - (barRect[3] - barRect[1])) / (float)(this.scrollMax * GlTextRenderer.getTargetHeight() / 320.0));
        NativeUImanager.changePosition("/ui/island/island_another2.dat", "scroll_bar", barX, Math.round(barY));
    }

    /**
     * Draws the stall frame, the shelf arrows, the clipped item list with its highlight and popup,
     * then the unclipped headings and labels.
     */
    private void drawStallPanel() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.drawSsaOne("/ui/island/island_stall2.dat");

        // An arrow is drawn only when findAdjacentCategory returns a shelf different from the
        // current one, meaning there is a shelf in that direction.
        int prevCategory = this.shelfModel.findAdjacentCategory(this.selectedShelf, false);
        int nextCategory = this.shelfModel.findAdjacentCategory(this.selectedShelf, true);
        if (this.selectedShelf != prevCategory) {
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        }
        if (this.selectedShelf != nextCategory) {
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        }

        // The item list is clipped to the stall viewport so scrolled rows do not draw over the
        // frame.
        GlTextRenderer.setupViewportRect(this.stallViewport);
        NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
        GlTextRenderer.setTextColor(0xFFFFFFFF);

        if (this.selectedItem != -1) {
            int[] hitRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit" + this.selectedItem);
            this.itemHitArea.setPosition(hitRect[0], hitRect[1]);
            this.itemHitArea.setSize(hitRect[2] - hitRect[0], hitRect[3] - hitRect[1]);
            this.itemHitArea.draw();
        }

        // The shelf model holds items from every category; only those in the selected shelf are
        // drawn, each at the layout slot given by its index.
        int itemCount = this.shelfModel.items.size();
        for (int poolIdx = 0; poolIdx < itemCount; poolIdx++) {
            Stall.StallItem stallItem = (Stall.StallItem) this.shelfModel.items.get(poolIdx);
            if (this.selectedShelf == stallItem.getCategory()) {
                int slot = stallItem.getIndex();
                int[] nameRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + slot);
                if (GameConfig.showItemCategoryBar == 1) {
                    stallItem.item.drawCategoryBar(nameRect[0], nameRect[1]);
                } else {
                    stallItem.item.drawNameLabel(nameRect[0], nameRect[1]);
                }
                // The price uses grouping with width 3 plus an "s", so 1500 shows as "1,500s"; the
                // quantity is padded to two characters, so 5 shows as " 5".
                GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", stallItem.count) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + slot);
                String quantityText = String.format("%1$2d", stallItem.item.getDisplayedSlots()) + ISFramework.getString("sendmes_quantity");
                GlTextRenderer.drawTextCenteredAtPart(quantityText, "/ui/island/island_stall_sub2.dat", "item_num_center" + slot);
            }
        }

        // The popup is drawn after the rows so it covers them.
        this.drawItemInfo();
        GlTextRenderer.refreshLayout();

        if (this.menuMode == 1) {
            GlTextRenderer.drawTextAtPart("CLOSE", "/ui/island/island_stall2.dat", "menu_str");
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/island/island_stall2.dat", "button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_item_name"), "/ui/island/island_stall2.dat", "item_name_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_price_title"), "/ui/island/island_stall2.dat", "item_price_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_last"), "/ui/island/island_stall2.dat", "item_num_center");

        // Type 11 titles the stall with the update-order caption; every other type uses the
        // friend-only caption.
        if (this.islandType == 11) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("island_setting_update_order"), "/ui/island/island_stall2.dat", "title_center0");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("island_setting_friend_only"), "/ui/island/island_stall2.dat", "title_center0");
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_go_island"), "/ui/island/island_stall2.dat", "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_shelf_charge") + (char)('@' + this.selectedShelf), "/ui/island/island_stall2.dat", "stall_center");

        // With shop dialogs on, the shop dialog shows item details instead of drawItemInfo. The
        // dialog closes itself if the item has vanished from the shelf.
        if (GameConfig.useShopDialog == 1 && this.infoPending) {
            ShopItem shopItem = this.shelfModel.findItem(this.buildSlotKey());
            if (shopItem != null) {
                ShopDialog.getInstance().drawShopDialog(shopItem);
            } else {
                this.infoPending = false;
            }
        }
    }

    /**
     * Loads the stall layouts, derives the clip rectangle and scroll range, places the shelf
     * arrows, and resets the stall selection state.
     */
    private void loadStallAssets() {
        for (String stallFile : stallFiles) {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, stallFile, stallPartsFiles[0], 2.0F);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, stallFile, stallPartsFiles[1]);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, stallFile, stallPartsFiles[2]);
        }

        // The sub layout is placed at the origin before any part is measured, so the measured
        // positions are unscrolled.
        NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
        NativeUImanager.gotoFrame("/ui/island/island_stall2.dat", 3);
        NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);

        // The viewport is read while island_stall2 is on frame 3; the panel is switched to frame 4
        // afterwards.
        this.stallRect = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "viewport");
        this.stallViewport = new int[4];
        this.stallViewport[0] = this.stallRect[0];
        // GL scissor counts y from the bottom. With screen height 480 and a viewport from y 100 to
        // 400, this gives y 80 and height 300.
        this.stallViewport[1] = GlTextRenderer.getScreenHeight() - this.stallRect[3];
        this.stallViewport[2] = this.stallRect[2] - this.stallViewport[0];
        this.stallViewport[3] = GlTextRenderer.getScreenHeight() - this.stallRect[1] - this.stallViewport[1];

        // The range is the bottom of slot 9 minus the panel height, so scrolling can reach the
        // last of slots 0 to 9.
        int scrollRange = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit9")[3]
                - (this.stallRect[3] - this.stallRect[1]);
        this.stallScrollMax = scrollRange;

        NativeUImanager.gotoFrame("/ui/island/island_stall2.dat", 4);
        this.shelfModel = new Stall();
        this.selectedShelf = 0;
        this.stallScroller = new DragTracker();
        this.stallScroller.setPart("/ui/island/island_stall2.dat", "scrollarea_hit");
        this.stallScrollY = 0;
        widthScale = GlTextRenderer.getTargetHeight() / 320.0F;

        float scaleX = GlTextRenderer.getScreenInfo().getScaleX();

        int[] arrowLeft = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "anime_pos0");
        // In immersive mode the arrow uses the part's right edge shifted by the viewport x, and
        // that edge is also written back into the array; otherwise it uses the left edge.
        int leftX = ISFramework.immersiveMode
                ? (arrowLeft[2] = arrowLeft[2] + GlTextRenderer.getViewportX())
                : arrowLeft[0];
        NativeUImanager.setPosition("/ui/arrow_anime1.dat",
                (int)((float)leftX * scaleX),
                (int)((float)arrowLeft[1] * GlTextRenderer.getScreenInfo().getScaleY()));

        int[] arrowRight = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "anime_pos1");
        int rightX = ISFramework.immersiveMode
                ? (arrowRight[2] = arrowRight[2] + GlTextRenderer.getViewportX())
                : arrowRight[0];
        NativeUImanager.setPosition("/ui/arrow_anime2.dat",
                (int)((float)rightX * scaleX),
                (int)((float)arrowRight[1] * GlTextRenderer.getScreenInfo().getScaleY()));

        this.infoPending = false;
        this.selectedItem = -1;
        this.pressedItem = -1;
        this.itemHitArea = new ColorPolygon(0, 0, 0, 0);
        this.itemHitArea.setColors(0x40FFFFFF, 0x40FFFFFF, 0x40FFFFFF, 0x40FFFFFF);
        NativeUImanager.gotoFrame("/ui/island/island_stall_iteminfo.dat", 1);
    }

    /**
     * Adds twice the drag delta to the stall scroll (updateStallScroll clamps it later) and
     * handles the stall's buttons, shelf arrows and item taps. Always returns 0, so the stall
     * never closes the screen directly.
     */
    private int handleStallInput() {
        int[] scrollDelta = this.stallScroller.getDragDelta();
        this.stallScrollY += scrollDelta[1] * 2;

        int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_stall2.dat");
        int touchIdx = 0;
        while (touchIdx < touchCount) {
            String partKey = NativeUImanager.touchNames[touchIdx];
            if (NativeUImanager.touchNames[touchIdx + 1].equals("DOWN")) {
                if (partKey.equals("button_hit1")) {
                    ISFramework.moveToPart(touchIdx);
                    // The go-to-island button opens the prompt that requestShelf stored as the
                    // result: 2 for password or 3 for confirmation.
                    this.dialog.setState(this.dialog.getResult());
                } else if (partKey.equals("button_hit0") || partKey.equals("menu_hit")) {
                    ISFramework.moveToPart(touchIdx);
                    // Back or menu returns to the list and drops any list scroll grab.
                    this.panelState = 1;
                    this.scrollHitIndex = -1;
                }

                // Shelf arrows act only when a neighbouring shelf exists. Switching shelves resets
                // the scroll and closes the popup.
                if (partKey.equals("anime_hit0")) {
                    int newShelf = this.shelfModel.findAdjacentCategory(this.selectedShelf, false);
                    if (this.selectedShelf != newShelf) {
                        ISFramework.moveToPart(touchIdx);
                        this.selectedShelf = newShelf;
                        this.stallScrollY = 0;
                        this.infoPending = false;
                    }
                } else if (partKey.equals("anime_hit1")) {
                    int newShelf = this.shelfModel.findAdjacentCategory(this.selectedShelf, true);
                    if (this.selectedShelf != newShelf) {
                        ISFramework.moveToPart(touchIdx);
                        this.selectedShelf = newShelf;
                        this.stallScrollY = 0;
                        this.infoPending = false;
                    }
                } else if (partKey.equals("scrollarea_hit")) {
                    // Turns the press into a slot index by reading the position at touchIdx + 1 as
                    // y. For example, area top 50, touch y 170, scroll -60 and row height 40 give
                    // relY 180 and slot 4.
                    int relY = NativeUImanager.touchPositions[touchIdx + 1]
                            - NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "scrollarea_hit")[1]
                            - this.stallScrollY;
                    int[] firstItemRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
                    this.pressedItem = relY / (firstItemRect[3] - firstItemRect[1]);
                }
            } else if (NativeUImanager.touchNames[touchIdx + 1].equals("UP") && partKey.equals("scrollarea_hit")) {
                int releaseY = NativeUImanager.touchPositions[touchIdx + 1] - NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "scrollarea_hit")[1] - this.stallScrollY;
                int[] firstItemRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
                int releasedIdx = releaseY / (firstItemRect[3] - firstItemRect[1]);

                if (!this.infoPending && this.pressedItem == releasedIdx) {
                    if (this.selectedItem == releasedIdx) {
                        // Same key as buildSlotKey: shelf 2 and slot 3 give 203.
                        short slotKey = (short)(this.selectedShelf * 100 + this.selectedItem);
                        if (this.shelfModel.findItem(slotKey) != null) {
                            this.infoPending = !this.infoPending;
                        }
                    } else {
                        this.infoPending = false;
                    }
                    this.selectedItem = releasedIdx;
                    ISFramework.moveToPart(touchIdx);
                }
                return 0;
            }
            touchIdx += 2;
        }
        return 0;
    }

    /**
     * Clamps the stall scroll, shifts the item layout, then sizes and positions the scroll thumb.
     */
    private void updateStallScroll() {
        if (this.stallScrollY > 0) this.stallScrollY = 0;
        if (this.stallScrollY < -this.stallScrollMax) this.stallScrollY = -this.stallScrollMax;

        this.stallScroller.update();
        int sliderX = 0;
        // Converts screen pixels to 320-based layout units: with target height 640, a scroll of
        // -100 becomes -50.
        int sliderY = this.stallScrollY * 320 / GlTextRenderer.getTargetHeight();
        NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", sliderX, sliderY);

        int[] scrollAreaRect = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "iw_scroll_back");
        float trackHeight = scrollAreaRect[3] - scrollAreaRect[1];
        // When stallScrollMax is 0 the ratio is infinite and is clamped to 1, and the thumb
        // position below becomes NaN, which the int cast turns into 0.
        float scaleRatio = trackHeight / (this.stallScrollMax * widthScale);
        if (scaleRatio > 1.0F) scaleRatio = 1.0F;
        // As in the list panel, the thumb's vertical scale is the ratio times a fixed base factor.
        NativeUImanager.changeScale("/ui/island/island_stall2.dat", "iw_scroll_ber", 1.0F, scaleRatio * 14.3F);

        int[] thumbRect = NativeUImanager.getPartsPosition("/ui/island/island_stall2.dat", "iw_scroll_ber");
        int thumbX = 0;
        int thumbY = (int)(-this.stallScrollY * ((scrollAreaRect[3] - scrollAreaRect[1] - (thumbRect[3] - thumbRect[1])) / (this.stallScrollMax * widthScale)));
        NativeUImanager.changePosition("/ui/island/island_stall2.dat", "iw_scroll_ber", thumbX, thumbY);
    }



    public static boolean isNormalMode() {
        return screenMode == 1;
    }

    public static String getPendingMessage() {
        return pendingMessage;
    }

    /**
     * Key that shelfModel.findItem uses: shelf times 100 plus slot, narrowed to a short.
     */
    private short buildSlotKey() {
        return (short)(this.selectedShelf * 100 + this.selectedItem);
    }

    public static void setScreenMode(int n) {
        screenMode = n;
    }

    public static void setPendingMessage(String s) {
        pendingMessage = s;
    }

    /**
     * Only sets up the entry list and counters; openIsland must still run before the screen is
     * drawn or touched.
     */
    public IslandScreen() {
        loginPending = false;
        entries = Collections.synchronizedList(new ArrayList());
        pageTotal = 1;
        backPressed = 0;
        setScreenMode(1);
    }

    /**
     * Rows first, then the dialog layout. The panel and stall layouts are deleted only by destroy.
     */
    public void release() {
        this.clearEntries();
        this.dialog.releaseAssets();
    }

    /**
     * The dialog, when showing, is drawn last so it covers whichever panel is active.
     */
    public void render() {
        switch (this.panelState) {
            case 1:  this.drawIslandPanel(); break;
            case 2:  this.drawStallPanel(); break;
        }
        if (this.dialog.getState() != 0) {
            this.dialog.drawDialog();
        }
    }

    public int getIslandType() {
        return this.islandType;
    }

    /**
     * Loads the list, row and dialog layouts, reads their rectangles, resets list state, and loads
     * the stall assets. menuMode is stored first because the dialog reads it.
     */
    public void openIsland(int n) {
        this.menuMode = n;
        loadState = 1;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_another2.dat", partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_another2.dat", partsFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_another2.dat", partsFiles[2]);
        NativeUImanager.gotoFrame("/ui/island/island_another2.dat", 1);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_another_scroll2.dat", partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_another_scroll2.dat", partsFiles[2]);
        NativeUImanager.gotoFrame("/ui/island/island_another_scroll2.dat", 1);

        this.scrollAnchor = new int[4];
        this.viewportClip = new int[4];
        this.viewport = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "viewport");
        this.viewportClip[0] = this.viewport[0];
        // Same bottom-up scissor conversion as the stall viewport; viewport itself stays in layout
        // coordinates for hit tests.
        this.viewportClip[1] = GlTextRenderer.getScreenHeight() - this.viewport[3];
        this.viewportClip[2] = this.viewport[2] - this.viewportClip[0];
        this.viewportClip[3] = GlTextRenderer.getScreenHeight() - this.viewport[1] - this.viewportClip[1];

        this.scrollY = 0;
        this.scrollVelocity = 0;
        // Four rows are allocated; the loops below fill the first three button rows and the first
        // two page rows from the layout.
        this.buttonRects = new int[4][4];
        this.pageRects = new int[4][4];

        this.titleBounds = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "title_center0");
        for (int i = 0; i < 3; i++) {
            this.buttonRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "button_center" + i);
        }
        for (int i = 0; i < 2; i++) {
            this.pageRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_another2.dat", "page_center" + i);
        }

        this.dialog = new IslandScreen.IslandDialog();
        this.dialog.loadDialog();
        NativeUImanager.gotoFrame("/ui/island/island_another2.dat", 1);
        this.islandType = 0;
        this.scrollMax = 0;
        this.clearEntries();
        this.lastTouch = new TouchPoint();
        NativeUImanager.setPosition("/ui/island/island_another_scroll2.dat", 0, 0);
        this.panelState = 1;
        this.loginPending = false;
        this.loadStallAssets();
    }
    
    public void resumeDialog() {
        this.dialog.showDialog();
    }

    /**
     * Each entry's release deletes the shared row layout file, so requestIslandList reloads that
     * file after clearing. The list is emptied after the locked loop.
     */
    public void clearEntries() {
        synchronized(this.entries) {
            Iterator itr = this.entries.iterator();
            while(itr.hasNext()) {
                ((IslandScreen.IslandEntry)itr.next()).release();
            }
        }
        this.entries.clear();
    }

    public void resetScroll() {
        this.scrollY = 0;
        this.scrollVelocity = 0;
        NativeUImanager.changePosition("/ui/island/island_another2.dat", "scroll_bar", 0, 0);
    }

    /**
     * Loads page `page` of island list `type`: reloads the row layout, picks frames (panel frame 1
     * for type 11, frame 2 for higher types, and row frame 2 for all stall types), sends the
     * request and blocks until the native state is 0, 2, or 20 seconds have passed. The response
     * is parsed in every case, but the scroll resets only on success.
     */
    public void requestIslandList(int type, int page) {
        this.islandType = type;
        this.clearEntries();
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_another_scroll2.dat", partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_another_scroll2.dat", partsFiles[2]);

        if (type >= 11) {
            if (type == 11) {
                NativeUImanager.gotoFrame("/ui/island/island_another2.dat", 1);
            } else {
                NativeUImanager.gotoFrame("/ui/island/island_another2.dat", 2);
            }
            NativeUImanager.gotoFrame("/ui/island/island_another_scroll2.dat", 2);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_another_scroll2.dat", 1);
        }

        NativeConnection.islandGetOtherList((char)type, (short)page);
        // 等待列表响应，最多 20 秒
        double now = SystemClock.uptimeMillis();
        double start = now;
        boolean success = false;
        while(true) {
            if (NativeConnection.getislandState() == 0) {
                success = true; break;
            }
            // State 2 ends the wait without success. The clock is sampled after the checks, so the
            // first pass always checks the state.
            if (NativeConnection.getislandState() == 2 || now - start > 20000.0) {
                break;
            }
            now = SystemClock.uptimeMillis();
        }
        try {
            byte[] stream = NativeConnection.islandGetOtherListfromCus();
            ByteArrayInputStream bais = new ByteArrayInputStream(stream);
            DataInputStream dis = new DataInputStream(bais);
            // The response starts with a short that is skipped, then the page count, then the
            // entry count.
            NativeConnection.readShort(dis);
            this.pageTotal = NativeConnection.readShort(dis);
            if (this.pageTotal > 150) {
                this.pageTotal = 150;
            } else if (this.pageTotal < 1) {
                this.pageTotal = 1;
            }
            int count = NativeConnection.readInt(dis);
            new String();
            new String();

            // Each record is two ints, two strings and four shorts. Records with both partySize
            // and entryType equal to 1 are not shown; `visible` counts only shown rows, so skipped
            // records leave no gap in the layout.
            for(int visible = 0, i = 0; i < count; i++) {
                int ownerId = NativeConnection.readInt(dis);
                int shelfId = NativeConnection.readInt(dis);
                String name = NativeConnection.readString(dis);
                if (GameConfig.newUiMode == 1) {
                    name = CharaNameCache.getInstance().appendCharaNameIfEnabled(name, ownerId);
                }
                String parties = NativeConnection.readString(dis);
                short entryType = NativeConnection.readShort(dis);
                short partySize = NativeConnection.readShort(dis);
                short partyMax = NativeConnection.readShort(dis);
                short partyMin = NativeConnection.readShort(dis);
                if (partySize != 1 || entryType != 1) {
                    IslandEntry entry = new IslandEntry(ownerId, shelfId, name, parties, entryType, partySize, partyMax, partyMin);
                    entry.layout(visible);
                    this.entries.add(entry);
                    visible++;
                }
            }

            if (success) {
                this.resetScroll();
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues a login step; the next updateDialog call acts on it.
     */
    public void setDialogStep(int n) {
        this.dialog.nextState = n;
    }

    /**
     * An open dialog takes every touch. With shop dialogs on and a popup open, a close hit only
     * closes the popup. In the stall panel an open popup blocks all other stall input.
     */
    public int handleTouch() {
        if (this.dialog.getState() != 0) {
            return this.dialog.closeDialog();
        }

        if (GameConfig.useShopDialog == 1 && this.infoPending && ShopDialog.getInstance().checkCloseHit()) {
            this.infoPending = false;
            this.pressedItem = -1;
            return 0;
        }

        int result;
        switch (this.panelState) {
            case 1:
                result = this.handleIslandInput();
                break;
            case 2:
                if (!this.infoPending) {
                    return this.handleStallInput();
                }
                if (ShopDialog.getInstance().checkCloseHit()) {
                    this.infoPending = false;
                    this.pressedItem = -1;
                }
                return 0;
            default:
                return 0;
        }
        return result;
    }

    /** Touch result of the open list or stall panel; nonzero closes it (IslandMoveMenu). */
    public int getCloseResult() {
        return handleTouch();
    }

    public void updateLogic() {
        updateAnimation();
    }

    /**
     * Returns true, skipping the panel scroll updates, when the dialog has reached nextState 10,
     * the menu-mode-3 confirmation. That value is not cleared here.
     */
    public boolean updateAnimation() {
        this.dialog.updateDialog();
        if (this.dialog.getNextState() == 10) {
            return true;
        }
        switch (this.panelState) {
            case 1:
                this.updateScrollPhysics();
                break;
            case 2:
                this.updateStallScroll();
                break;
        }
        return false;
    }

    /**
     * Logs into the player's own island by job id. Step 4 then polls the result, and loginPending
     * makes step 5 use the own-island login.
     */
    public void requestLogin() {
        loadState = 0;
        NativeConnection.islandLogin(PlayerActor.getInstance2().getJobId(), 1, "");
        this.loginPending = true;
        this.setDialogStep(4);
    }

    /**
     * release already deletes the dialog layout; this also deletes the list panel layout and every
     * stall layout.
     */
    public void destroy() {
        this.release();
        NativeUImanager.deleteSsaFile("/ui/island/island_another2.dat");
        String[] files = stallFiles;

        for (String file : files) {
            NativeUImanager.deleteSsaFile(file);
        }

    }

    /**
     * state is the prompt shown (0 none, 1 page number, 2 password, 3 confirmation, 4 login error,
     * 5 timeout, 6 no goods). nextState is the login step (3 send, 4 wait, 5 hand off, 6 error, 7
     * idle after error, 10 reported to the caller). Only the widget chosen by newUiMode is
     * created, and every method uses that same flag to pick it.
     */
    public class IslandDialog {
        private DialogWidget legacyDialog;
        private PopupDialog richDialog;
        private int state;
        /**
         * Prompt to open from the stall's go button, set by requestShelf: 2 for a password island,
         * 3 otherwise.
         */
        private int result;
        int[][] buttonRects;
        int[][] dialogRects;
        int ownerId;
        int islandIndex;
        String password;
        String ownerName;
        String message;
        int nextState;
        /**
         * Page currently shown, starting at 1; a page dialog result of 0 leaves it unchanged.
         */
        int selectedPage;

        public void releaseAssets() {
            NativeUImanager.deleteSsaFile("/ui/island/island_another_dialog.dat");
        }

        public void drawDialog() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.drawWithInput();
            } else {
                this.legacyDialog.draw();
            }
        }

        public int getResult() {
            return this.result;
        }

        public int getNextState() {
            return this.nextState;
        }

        public int getState() {
            return this.state;
        }

        /**
         * Loads the dialog layout and creates the one widget that matches newUiMode; reusing it
         * later with a different newUiMode value would find the other widget missing.
         */
        public void loadDialog() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_another_dialog.dat", partsFiles[0], 2.0F);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_another_dialog.dat", partsFiles[2]);
            NativeUImanager.gotoFrame("/ui/island/island_another_dialog.dat", 1);
            this.buttonRects = new int[2][4];
            this.dialogRects = new int[2][4];
            this.buttonRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_button_center0");
            this.buttonRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_button_center1");
            this.dialogRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_center0");
            this.dialogRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_another_dialog.dat", "dialog_center1");
            this.password = new String();
            this.ownerName = new String();
            this.message = new String();
            if (GameConfig.newUiMode == 1) {
                this.richDialog = new PopupDialog();
                this.richDialog.loadResources();
            } else {
                this.legacyDialog = new DialogWidget();
                this.legacyDialog.loadResources();
                this.legacyDialog.reset();
            }
            this.selectedPage = 1;
            this.result = 0;
        }

        public void showDialog() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.loadResources();
            } else {
                this.legacyDialog.loadResources();
            }
        }

        public void setIslandIndex(int n) {
            this.islandIndex = n;
        }

        /**
         * Reports the error code and owner id, shows the cannot-login message, and sets state 4;
         * confirming it clears the native island state.
         */
        public void showLoginError(int n) {
            CrashReporter.reportWithMessage(new Exception()," login Other Island error type  " + n+" owner  = "+ownerId);
            if (GameConfig.newUiMode == 1) {
                this.richDialog.showTextsWithLabel(new String[]{ISFramework.getString("island_cant_login")}, ISFramework.getString("isnalnd_ok"));
            } else {
                this.legacyDialog.setupMessage(new String[]{ISFramework.getString("island_cant_login")}, ISFramework.getString("isnalnd_ok"));
            }
            this.state = 4;
        }

        /**
         * State 6 only closes on OK; no login follows.
         */
        public void showNoGoods() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.showTextsWithLabel(new String[]{ISFramework.getString("stall_no_goods")}, "OK");
            } else {
                this.legacyDialog.setupMessage(new String[]{ISFramework.getString("stall_no_goods")}, "OK");
            }
            this.state = 6;
        }

        public void showTimeout() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.showTextsWithLabel(new String[]{ISFramework.getString("timeouted_signal")}, "OK");
            } else {
                this.legacyDialog.setupMessage(new String[]{ISFramework.getString("timeouted_signal")}, "OK");
            }
            this.state = 5;
        }

        /**
         * Builds the confirmation text from the name, so it must be called before setState(3) for
         * the prompt to show this owner.
         */
        public void setOwnerName(String u) {
            this.ownerName = u;
            this.message = String.format(ISFramework.getString("format_oter_island_login_check"), this.ownerName);
        }

        public void setResult(int n) {
            this.result = n;
        }

        /**
         * States 1 to 3 configure an input prompt. Other values only record the state, which is
         * how the show methods reach states 4 to 6. The page prompt allows 1..pageTotal and starts
         * at 1.
         */
        public void setState(int n) {
            this.state = n;
            switch (n) {
                case 1:
                    if (GameConfig.newUiMode == 1) {
                        this.richDialog.showNumberInputs(ISFramework.getStringArray("island_setting_page_num"), 1, IslandScreen.this.pageTotal, 1, ISFramework.getString("determined"), ISFramework.getString("cancel"));
                        this.richDialog.setResult(1);
                    } else {
                        this.legacyDialog.setupCounterAlt(ISFramework.getString("island_setting_page_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, IslandScreen.this.pageTotal);
                        this.legacyDialog.setNumber(1);
                    }
                    break;
                case 2:
                    if (GameConfig.newUiMode == 1) {
                        this.richDialog.showTextInputs(ISFramework.getStringArray("imput_password"), "", 20, ISFramework.getString("determined"), ISFramework.getString("cancel"));
                    } else {
                        this.legacyDialog.setupTextDialogDefault(ISFramework.getString("imput_password"), ISFramework.getString("determined"), ISFramework.getString("cancel"));
                    }
                    break;
                case 3:
                    if (GameConfig.newUiMode == 1) {
                        this.richDialog.showInputsWithLabels(new String[]{this.message, ""}, ISFramework.getString("determined"), ISFramework.getString("cancel"));
                    } else {
                        this.legacyDialog.setupInputDialog(new String[]{this.message, ""}, ISFramework.getString("determined"), ISFramework.getString("cancel"));
                    }
            }
        }

        public int setOwnerId(int n) {
            this.ownerId = n;
            return n;
        }

        /**
         * Forwards the touch to the active widget and always returns 0, so the screen stays open
         * while a dialog is up.
         */
        public int closeDialog() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.handleTouch();
            } else {
                this.legacyDialog.processTouch();
            }
            return 0;
        }

        /**
         * Acts once per confirmed prompt. Button 0 confirms: password and confirmation prompts
         * move to step 3, or 10 in menu mode 3, and the page prompt loads the chosen page. Button
         * 1 cancels any prompt, clears the login step and deselects every row. The widget is reset
         * after each confirmation.
         */
        public void updateDialog() {
            if (GameConfig.newUiMode == 1) {
                this.richDialog.update();
                if (this.richDialog.isConfirmed()) {

                    int click = this.richDialog.getSelection();
                    if (this.state == 2 && click == 0) {
                        // The password comes from the shared text input, so it must be read before
                        // anything else changes that text.
                        this.password = TextInput.getText();
                        if (menuMode == 3) {
                            this.nextState = 10;
                        } else {
                            this.nextState = 3;
                        }
                    } else if (this.state == 1 && click == 0) {
                        if (this.richDialog.getResult() != 0) {
                            this.selectedPage = this.richDialog.getResult();
                        }
                        IslandScreen.this.requestIslandList(IslandScreen.this.islandType, this.selectedPage);
                        this.state  = 0;
                        backPressed = 0;
                        this.nextState = 0;
                    } else if (this.state == 3 && click == 0) {
                        if (menuMode == 3) {
                            this.nextState = 10;
                        } else {
                            this.nextState = 3;
                        }
                    } else if (this.state == 4 && click == 0) {
                        this.state = 0;
                        this.nextState = 0;
                        backPressed = 0;
                        NativeConnection.resetislandState();
                    } else if (this.state == 5 && click == 0) {
                        this.state = 0;
                    } else if (this.state == 6 && click == 0) {
                        this.state = 0;
                    }
                    if (click == 1) {
                        this.state = 0;
                        this.nextState = 0;
                        backPressed = 0;
                        synchronized(entries) {
                            Iterator itr = entries.iterator();
                            while(itr.hasNext()) {
                                ((IslandScreen.IslandEntry)itr.next()).resetSelection();
                            }
                        }
                    }
                    this.richDialog.reset();
                }
            } else {
                // Same handling for the legacy widget, whose finished flag and result replace the
                // popup's confirmed flag and selection.
                this.legacyDialog.update();
                if (this.legacyDialog.isFinished()) {
                    int click = this.legacyDialog.getResult();
                    if (this.state == 2 && click == 0) {
                        this.password = TextInput.getText();
                        if (menuMode == 3) {
                            this.nextState = 10;
                        } else {
                            this.nextState = 3;
                        }
                    } else if (this.state == 1 && click == 0) {
                        if (this.legacyDialog.getNumber() != 0) {
                            selectedPage = this.legacyDialog.getNumber();
                        }
                        requestIslandList(islandType, selectedPage);
                        this.state  = 0;
                        backPressed = 0;
                        this.nextState = 0;
                    } else if (this.state == 3 && click == 0) {
                        if (menuMode == 3) {
                            this.nextState = 10;
                        } else {
                            this.nextState = 3;
                        }
                    } else if (this.state == 4 && click == 0) {
                        this.state = 0;
                        this.nextState = 0;
                        backPressed = 0;
                        NativeConnection.resetislandState();
                    } else if (this.state == 5 && click == 0) {
                        this.state = 0;
                    } else if (this.state == 6 && click == 0) {
                        this.state = 0;
                    }
                    if (click == 1) {
                        this.state = 0;
                        this.nextState = 0;
                        backPressed = 0;
                        synchronized(entries) {
                            Iterator itr = entries.iterator();
                            while(itr.hasNext()) {
                                ((IslandScreen.IslandEntry)itr.next()).resetSelection();
                            }
                        }
                    }
                    this.legacyDialog.reset();
                }
            }

            // Login steps, advanced once per frame. Step 3 sends the login and moves to 4. Step 4
            // polls without blocking until the native state is 0 (go to 5) or 2 (go to 6). Step 5
            // hands the login to the scene manager. Step 6 shows the error and parks at 7, which
            // has no case, until the error prompt is dismissed.
            switch (this.nextState) {
                case 3:
                    // In island mode 1 the island manager's queue is flushed before a new login is
                    // sent.
                    if (NativeConnection.getIslandMode() == 1) {
                        IslandManager2.getInstance().flushQueue();
                    }
                    loadState = 0;
                    NativeConnection.islandLogin(this.ownerId, 2, this.password);
                    if (GameConfig.vicinageEnabled == 1) {
                        VicinageManager.getInstance().requestCustomerUuid(this.ownerId);
                    }
                    StallManager.getInstance().setStallIndex(this.islandIndex);
                    this.nextState = 4;
                    break;
                case 4:
                    if (NativeConnection.getislandState() == 0) {
                        this.nextState = 5;
                    } else if (NativeConnection.getislandState() == 2) {
                        loadState = 1;
                        this.nextState = 6;
                    }
                    break;
                case 5:
                    setScreenMode(0);
                    // The scene login uses kind 1 for the player's own island, kind 3 when the
                    // player is in a restricted state for this owner, and kind 2 otherwise.
                    if (loginPending) {
                        loginPending = false;
                        SceneManager.getInstance().processLogin(1, PlayerActor.getInstance2().getJobId(), 0, "");
                    } else if (PlayerActor.getInstance2().isRestrictedState(this.ownerId)) {
                        SceneManager.getInstance().processLogin(3, this.ownerId, this.islandIndex, this.password);
                    } else {
                        SceneManager.getInstance().processLogin(2, this.ownerId, this.islandIndex, this.password);
                    }
                    pendingMessage = this.ownerName;
                    this.nextState = 0;
                    break;
                case 6:
                    int errorCode = NativeConnection.getislandError();
                    this.showLoginError(errorCode);
                    this.nextState = 7;
                    if (menuMode == 3) {
                        menuMode = 1;
                    }
            }
        }
    }

    /**
     * One row of the island list. All rows share the single row layout file, so each row moves
     * that file to its own scrolled offset before drawing or hit-testing.
     */
    public class IslandEntry {
        private int islandId;
        private int shelfId;
        private short islandKind;
        private short currentCount;
        private short maxCount;
        private short keyId;
        private String ownerName;
        private String label;
        private String[] labels;
        private int rowOffset;
        private int[] titleRect;
        private int[][] selectRects;
        private int selectState;

        /**
         * An empty stall name falls back to a label formatted with the owner name. The key id is
         * kept only for type 1; a nonzero key id means the island asks for a password.
         */
        IslandEntry(int orderId, int stallId, String userName, String stallName, short orderType, short orderCount, short orderMax, short orderNum) {
            this.islandId = orderId;
            this.shelfId = stallId;
            this.ownerName = userName;
            if (stallName.length() != 0) {
                this.label = stallName;
            } else {
                this.label = String.format(ISFramework.getString("format_who_island"), userName);
            }
            this.islandKind = orderType;
            this.currentCount = orderCount;
            this.maxCount = orderMax;
            if (orderType == 1) {
                this.keyId = orderNum;
            } else {
                this.keyId = 0;
            }
            if (GameConfig.vicinageEnabled == 1) {
                VicinageManager.getInstance().setNameId(orderId, stallId);
            }
        }

        /**
         * Moves the shared layout to this row's scrolled offset, converted to 320-based units,
         * then shifts the part's rectangle by the viewport origin. The comparisons are strict, so
         * a touch exactly on an edge misses.
         */
        private boolean hitTestButton(TouchPoint touch, String partName) {
        	NativeUImanager.setPosition("/ui/island/island_another_scroll2.dat", 0, (this.rowOffset + IslandScreen.this.scrollY) * 320 / GlTextRenderer.getTargetHeight());
        	int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", partName);

        	int x0 = pos[0] + IslandScreen.this.viewport[0];
            int x1 = pos[2] + IslandScreen.this.viewport[0];
            int y0 = pos[1] + IslandScreen.this.viewport[1];
            int y1 = pos[3] + IslandScreen.this.viewport[1];
            int cx  = (int)touch.x;
            int cy  = (int)touch.y;

            return x0 < cx && cx < x1 && y0 < cy && cy < y1;
        }

        // 请求该摊位的货架列表并等待结果
        private void requestShelf() {
        	// Clears the stall selection before the request so that a failed or empty request
        	// leaves nothing highlighted.
        	IslandScreen.this.infoPending = false;
        	IslandScreen.this.selectedShelf = 0;
        	IslandScreen.this.selectedItem = -1;
        	IslandScreen.this.pressedItem = -1;
        	NativeConnection.requestOtherShelfList(this.shelfId);

        	// Polls stall state slot 10. State 1 for over 10 seconds resets the slot and shows the
        	// timeout prompt. State 2 takes the shelf, selects the first shelf at or after 0 with
        	// findAdjacentCategory, and marks the slot 3. State 3 stores the owner details and
        	// opens the stall panel, or shows the no-goods prompt when the shelf is empty.
        	double now = SystemClock.uptimeMillis();
            while(true) {
                int state = NativeConnection.getStallState(10);
                if (state != 3) {
                    if (state == 1 && SystemClock.uptimeMillis() - now > 10000.0) {
                        NativeConnection.setStallState(10, 0);
                        IslandScreen.this.dialog.showTimeout();
                        return;
                    }
                    if (state == 2) {
                        IslandScreen.this.shelfModel = NativeConnection.getOtherShelf();
                        IslandScreen.this.selectedShelf = IslandScreen.this.shelfModel.findAdjacentCategory(IslandScreen.this.selectedShelf, true);
                        NativeConnection.setStallState(10, 3);
                    }
                } else {
                    if (this.keyId != 0) {
                        IslandScreen.this.dialog.setResult(2);
                    } else {
                        IslandScreen.this.dialog.setResult(3);
                    }
                    IslandScreen.this.dialog.setOwnerId(this.islandId);
                    IslandScreen.this.dialog.setOwnerName(this.ownerName);
                    IslandScreen.this.dialog.setIslandIndex(this.shelfId);
                    if (IslandScreen.this.shelfModel.items.size() > 0) {
                        IslandScreen.this.panelState = 2;
                    } else {
                        IslandScreen.this.dialog.showNoGoods();
                    }
                    IslandScreen.this.stallScrollY = 0;
                    return;
                }
            }
        }

        /**
         * Deletes the shared row layout file, so calling it for any one row affects all rows until
         * the file is reloaded.
         */
        public void release() {
            NativeUImanager.gotoFrame("/ui/island/island_another_scroll2.dat", 0);
            NativeUImanager.deleteSsaFile("/ui/island/island_another_scroll2.dat");
        }

        /**
         * Selected rows draw in white and unselected rows in grey. Text positions add the row
         * offset and list scroll to the layout rectangles.
         */
        public void draw() {
            NativeUImanager.setPosition("/ui/island/island_another_scroll2.dat", 0, (this.rowOffset + IslandScreen.this.scrollY) * 320 / GlTextRenderer.getTargetHeight());
            NativeUImanager.drawSsaOne("/ui/island/island_another_scroll2.dat");

            if (this.selectState != 0) {
            	GlTextRenderer.setTextColor(0xFFFFFFFF);
            } else {
            	GlTextRenderer.setTextColor(0xFF777777);
            }

            GlTextRenderer.drawText(this.label, this.titleRect[0], this.titleRect[1] + this.rowOffset + IslandScreen.this.scrollY);
            GlTextRenderer.drawText(this.labels[0], this.selectRects[0][0], this.selectRects[0][1] + this.rowOffset + IslandScreen.this.scrollY);
            GlTextRenderer.drawText(this.labels[1], this.selectRects[1][0], this.selectRects[1][1] + this.rowOffset + IslandScreen.this.scrollY);

            // The button caption position is read after this row's setPosition, so it follows the
            // row.
            if (IslandScreen.this.islandType >= 11) {
                int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", "button_center0");
                GlTextRenderer.drawTextCentered(ISFramework.getString("stall_check"), pos[0], pos[1]);
            }
        }

        /**
         * Row height is the bottom of the offset1 part. With a height of 60 and index 3, the row
         * starts at 180 and ends at 240; with a viewport 200 high, scrollMax becomes 40.
         */
        public void layout(int rowIndex) {
            this.titleRect = new int[4];
            this.selectRects = new int[4][2];
            this.labels = new String[2];

            int rowHeight = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", "offset1")[3];
            this.rowOffset = rowHeight * rowIndex;
            int rowBottom = this.rowOffset + rowHeight;

            this.labels[0] = String.format(ISFramework.getString("format_ouner_island"), this.ownerName);
            // Non-update kinds show only the kind name. Update kinds add the key caption when a
            // key is set, plus the max and current counts.
            if (this.islandKind != 1) {
                this.labels[1] = String.format(ISFramework.getString("format_oter_island_others"), orderOptions[this.islandKind - 1]);
            } else if (this.keyId != 0) {
                this.labels[1] = String.format(ISFramework.getString("format_oter_island_updat"), orderOptions[this.islandKind - 1], ISFramework.getString("island_setting_key"), this.maxCount, this.currentCount);
            } else {
                this.labels[1] = String.format(ISFramework.getString("format_oter_island_updat"), orderOptions[this.islandKind - 1], "", this.maxCount, this.currentCount);
            }

            this.titleRect = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", "info_str0");
            this.selectRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", "select_str0");
            this.selectRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_another_scroll2.dat", "select_str1");

            int viewHeight = IslandScreen.this.viewport[3] - IslandScreen.this.viewport[1];
            // Each call overwrites scrollMax, so rows must be laid out in index order for the last
            // one to define the scroll range.
            if (rowBottom < viewHeight) {
                IslandScreen.this.scrollMax = 0;
            } else {
                IslandScreen.this.scrollMax = rowBottom - viewHeight;
            }
        }

        public void resetSelection() {
            this.selectState = 0;
        }

        /**
         * Row selection runs 0 unselected, 1 selected after a first tap, and 2 waiting on a second
         * tap's release. The stall button acts only on a selected row of a stall list type.
         * Because every DOWN reaches every row, a touch anywhere else deselects the row.
         */
        public void onTouchDown(TouchPoint p) {
            if (this.selectState == 1 && this.hitTestButton(p, "button_hit0") && IslandScreen.this.islandType >= 11) {
                ISFramework.moveTo((int)p.x, (int)p.y);
                this.requestShelf();
            } else if (this.hitTestButton(p, "select_hit0")) {
                if (this.selectState == 0) {
                    ISFramework.moveTo((int)p.x, (int)p.y);
                    this.selectState = 1;
                    IslandScreen.this.lastTouch.x = p.x;
                    IslandScreen.this.lastTouch.y = p.y;
                } else {
                    this.selectState = 2;
                    IslandScreen.this.lastTouch.x = p.x;
                    IslandScreen.this.lastTouch.y = p.y;
                }
            } else {
                this.selectState = 0;
            }
        }

        public void onTouchUp(TouchPoint p) {
            // A second tap opens the prompt only when the squared vertical movement is under 5: a
            // 2-pixel move (4) passes and a 3-pixel move (9) does not. Keyed islands get the
            // password prompt and others the confirmation.
            if ((IslandScreen.this.lastTouch.y - p.y) * (IslandScreen.this.lastTouch.y - p.y) < 5.0F && this.selectState == 2) {
                ISFramework.moveTo((int)p.x, (int)p.y);
                IslandScreen.this.dialog.setOwnerId(this.islandId);
                IslandScreen.this.dialog.setIslandIndex(this.shelfId);
                if (this.keyId != 0) {
                    IslandScreen.this.dialog.setOwnerName(this.ownerName);
                    IslandScreen.this.dialog.setState(2);
                } else {
                    IslandScreen.this.dialog.setOwnerName(this.ownerName);
                    IslandScreen.this.dialog.setState(3);
                }
            }
        }
    }
}
