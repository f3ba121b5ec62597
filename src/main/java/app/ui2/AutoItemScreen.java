/*
 * Runs the auto-use item screen, which has two states. State 1 is the settings view: unit and
 * activation option buttons, HP and MP range sliders, and the chosen item's icon. State 2 is a
 * scrollable list for picking the item. load must run before update, draw or handleTouch, because
 * it creates the buttons, sliders and panels those methods use. Each touch, slider drag or typed
 * value is written at once into the shared StanceController and SettingsManager singletons, and
 * the sliders are rebuilt from those stored values whenever the unit setting changes. release
 * frees the native UI files and the button resources.
 */
package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.IconCache;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.skill.StanceController;
import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

import java.util.Vector;

public class AutoItemScreen extends Screen {
    /**
     * Main layout file; its frame 1 shows the settings view and frame 2 the item list.
     */
    private static final String UI_FILE = "/ui/auto_item_option.dat";
    /**
     * Row template for the item list, drawn once per visible row by drawItemList.
     */
    private static final String ITEM_LIST_FILE = "/ui/equip_menu_button.dat";

    /**
     * The first entry is the base bitmap each SSA file is loaded with; load adds the rest as extra
     * bitmaps.
     */
    private static final String[] PART_FILES = {
        "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"
    };

    /**
     * Set when back is tapped in state 1; the owner polls it through isClosed and resets it with
     * clearClosed.
     */
    private boolean closed = false;
    /**
     * 1 shows the settings view, 2 shows the item list; draw, update and handleTouch all branch on
     * it.
     */
    private int state = 1;
    /**
     * Which bound the pending text entry targets: 0 HP min, 1 HP max, 2 MP min, 3 MP max.
     */
    private int editIndex = 0;
    /**
     * Item whose icon id picks which sliders are active; null means no item is chosen.
     */
    private ShopItem selectedOption = null;
    /**
     * Holds ShopItem entries for the list, refilled each time the list opens.
     */
    private Vector options = new Vector();
    private ScrollPanel scroller = new ScrollPanel();
    /**
     * Highlighted list row; a second hit on this same row commits it as the selected item.
     */
    private int selectedIndex = 0;
    private String inputText;
    private UiParts.TriOptionPanel activeButton;
    private UiParts.DualOptionPanel settingButton;
    /**
     * Value of setting 44 from the last rebuild, compared on each setting touch to see whether the
     * sliders must be rescaled.
     */
    private int mode;
    private ColorPolygon[] bgQuads;
    Sprite bgLayer;
    private int[] itemOptionRect;
    private int[] itemOptionCenter;
    private ShortcutManager.ShortcutRow.ShortcutSlot itemIcon;
    private UiParts.RangeSlider hpGauge;
    private UiParts.RangeSlider mpGauge;
    private ColorPolygon[] settingBgQuads;
    Sprite settingBgLayer;
    private int[] settingRect;
    private int[] settingCenter;
    private static final int[] upColorsA = {-10481391, -10481391, -40864, -40864};
    private static final int[] upColorsB = {-15658656, -15658656, -10460929, -11509505};
    private static final int[] downColorsA = {-15638511, -15638511, -10420384, -10420384};
    private static final int[] barColorsA = {-16777216, -16777216, -13421773, -13421773};
    private static final int[] barColorsB = {-11184811, -11184811, -7829368, -7829368};
    /**
     * Rows visible in the list viewport; drawItemList draws one more so a partly scrolled row is
     * still covered.
     */
    private static int visibleRows = 5;

    // 118: HP item, 119: MP item, 120: HP and MP item
    private void applyValueChange(int value, TouchPoint point, int[] offsets) {
        // Only the sliders the item type uses receive the touch, so a disabled slider never moves.
        // Their values are then copied into the controller's X (HP) and Y (MP) bounds.
        if (value == 118) {
            this.hpGauge.onTouchDown(point, offsets);
            StanceController.getInstance().setMinX(this.hpGauge.getLeftValue());
            StanceController.getInstance().setMaxX(this.hpGauge.getRightValue());
        } else if (value == 119) {
            this.mpGauge.onTouchDown(point, offsets);
            StanceController.getInstance().setMinY(this.mpGauge.getLeftValue());
            StanceController.getInstance().setMaxY(this.mpGauge.getRightValue());
        } else if (value == 120) {
            this.hpGauge.onTouchDown(point, offsets);
            this.mpGauge.onTouchDown(point, offsets);
            StanceController.getInstance().setMinX(this.hpGauge.getLeftValue());
            StanceController.getInstance().setMaxX(this.hpGauge.getRightValue());
            StanceController.getInstance().setMinY(this.mpGauge.getLeftValue());
            StanceController.getInstance().setMaxY(this.mpGauge.getRightValue());
        }
    }

    private void handleSettingTouch(TouchPoint point, int[] offsets) {
        // The settings button reports a pair, used here as the setting key and its new value,
        // which is stored before the controller reads setting 44 back.
        int[] layout = this.settingButton.computeLayoutY(point, offsets);
        SettingsManager.getInstance().setSetting(layout[0], layout[1]);
        StanceController.getInstance().setCounter(SettingsManager.getInstance().readSetting(44));
        // The activation button updates setting 45 itself, so the controller reads that setting
        // only after this call.
        this.activeButton.computeLayoutY(point, offsets);
        StanceController.getInstance().setCharges(SettingsManager.getInstance().readSetting(45));

        // With no item chosen, no slider is active, so the touch ends here, including any rescale
        // for a unit change.
        if (this.selectedOption == null) {
            return;
        }

        int value = IconCache.getInstance().getItemIconId(this.selectedOption.getItemId());
        // A unit switch rebuilds the sliders with new maxima before the touch is applied, so the
        // touch lands on the new sliders and not on ones about to be replaced.
        if (this.mode != SettingsManager.getInstance().readSetting(44)) {
            this.mode = SettingsManager.getInstance().readSetting(44);
            this.refreshValues();
        }

        this.applyValueChange(value, point, offsets);
    }

    private void handleTouchEvents(int count) {
        // Polls a fixed 15 touch pointers and sends each one to the down, move or up handler by
        // its current action.
        for (int idx = 0; idx < 15; idx++) {
            TouchPoint point = TouchInput.getTouchPoint(idx);
            int[] offsets = new int[]{0, 0};
            // A down event can open the item list, change an option and start a text entry, all
            // from the same touch.
            if (TouchInput.getTouchAction(idx) == TouchInput.TouchAction.DOWN) {
                this.handleTouchDown(idx);
                this.handleSettingTouch(point, offsets);
                this.handleValueTap(idx);
                continue;
            }
            if (TouchInput.getTouchAction(idx) == TouchInput.TouchAction.MOVE) {
                this.handleTouchMove(point, offsets);
                continue;
            }
            if (TouchInput.getTouchAction(idx) == TouchInput.TouchAction.UP) {
                this.handleTouchUp(point, offsets);
            }
        }

        // The touch-name array holds pairs of hit name and touch state, so the loop steps by 2.
        // For example, count 4 checks the pairs at 0 and 2.
        for (int idx = 0; idx < count; idx += 2) {
            String hitName = NativeUImanager.touchNames[idx];
            String touchState = NativeUImanager.touchNames[idx + 1];
            // Only a DOWN on back_hit closes the screen; both layouts return to frame 0 first.
            if (!touchState.equals("DOWN") || !hitName.equals("back_hit")) {
                continue;
            }
            ISFramework.moveToPart(idx);
            NativeUImanager.gotoFrame(UI_FILE, 0);
            NativeUImanager.gotoFrame(ITEM_LIST_FILE, 0);
            this.closed = true;
            return;
        }
    }

    private void handleTouchMove(TouchPoint point, int[] offsets) {
        // The drag goes to both option panels and both sliders. Then all four bounds are copied
        // out, since either slider may have moved.
        int[] layout = this.settingButton.computeLayoutX(point, offsets);
        SettingsManager.getInstance().applySetting(layout[0], layout[1]);
        this.activeButton.computeLayoutX(point, offsets);
        this.hpGauge.onTouchDrag(point);
        this.mpGauge.onTouchDrag(point);
        StanceController.getInstance().setMinX(this.hpGauge.getLeftValue());
        StanceController.getInstance().setMaxX(this.hpGauge.getRightValue());
        StanceController.getInstance().setMinY(this.mpGauge.getLeftValue());
        StanceController.getInstance().setMaxY(this.mpGauge.getRightValue());
    }

    private void handleTouchDown(int index) {
        String touchName = NativeUImanager.touchNames[index];
        // Tapping the item name or the icon switches to the list state and loads a fresh, filtered
        // item list. selectedIndex goes back to 0 so the first row is highlighted.
        if (touchName.equals("item_name_hit") || touchName.equals("sc11_hit")) {
            ISFramework.moveToPart(index);
            this.state = 2;
            this.selectedIndex = 0;
            NativeUImanager.gotoFrame(UI_FILE, 2);
            NativeUImanager.gotoFrame(ITEM_LIST_FILE, 1);
            this.options = ItemInventory.getInstance().getFilteredItems(0, 4);
        }
    }

    private void handleTouchUp(TouchPoint point, int[] offsets) {
        // Both thumbs on both sliders are released, so a drag never stays latched after the finger
        // lifts.
        this.hpGauge.onLeftTouchUp();
        this.hpGauge.onRightTouchUp();
        this.mpGauge.onLeftTouchUp();
        this.mpGauge.onRightTouchUp();
    }

    private void handleValueTap(int index) {
        String touchName = NativeUImanager.touchNames[index];
        // With no item chosen, no value can be edited.
        if (this.selectedOption == null) {
            return;
        }

        // A field is editable unless the item can't use it: an MP-only item (119) skips the HP
        // fields and an HP-only item (118) skips the MP fields. TextInput is seeded with the
        // current value, and editIndex marks where applyTextInput writes the result.
        int value = IconCache.getInstance().getItemIconId(this.selectedOption.getItemId());
        if (touchName.equals("hp_min_hit")) {
            if (value != 119) {
                TextInput.drawText(Integer.valueOf(StanceController.getInstance().getMinX()).toString(), 0, 2, 6, -1);
                this.editIndex = 0;
            }
        } else if (touchName.equals("hp_max_hit")) {
            if (value != 119) {
                TextInput.drawText(Integer.valueOf(StanceController.getInstance().getMaxX()).toString(), 0, 2, 6, -1);
                this.editIndex = 1;
            }
        } else if (touchName.equals("mp_min_hit")) {
            if (value != 118) {
                TextInput.drawText(Integer.valueOf(StanceController.getInstance().getMinY()).toString(), 0, 2, 6, -1);
                this.editIndex = 2;
            }
        } else if (touchName.equals("mp_max_hit")) {
            if (value != 118) {
                TextInput.drawText(Integer.valueOf(StanceController.getInstance().getMaxY()).toString(), 0, 2, 6, -1);
                this.editIndex = 3;
            }
        }
    }

    private void drawListScreen() {
        // Item rows are drawn before the title and description, so the text overlays the list
        // background.
        this.drawItemList();
        this.drawTitle();
        this.drawDescription();
    }

    private void drawOptionPanels() {
        // The two background panels are sized from their layout parts and centered horizontally on
        // the center part's x, with their top at the part's top.
        this.layoutQuads(this.bgQuads, this.bgLayer,
                this.itemOptionRect[2] - this.itemOptionRect[0],
                this.itemOptionRect[3] - this.itemOptionRect[1],
                this.itemOptionCenter[0], this.itemOptionRect[1]);
        this.layoutQuads(this.settingBgQuads, this.settingBgLayer,
                this.settingRect[2] - this.settingRect[0],
                this.settingRect[3] - this.settingRect[1],
                this.settingCenter[0], this.settingRect[1]);
        // Buttons and sliders are drawn over the backgrounds, and the icon comes last so it stays
        // on top.
        this.settingButton.draw();
        this.activeButton.draw();
        this.hpGauge.release();
        this.mpGauge.release();
        this.drawLabels();
        this.itemIcon.drawAtPosition();
    }

    private void applyTextInput() {
        // Runs every update in state 1 but does nothing until the text entry is finished. An empty
        // result leaves the bounds unchanged.
        if (TextInput.isFinished()) {
            this.inputText = TextInput.getText();
            if (!this.inputText.equals("")) {
                if (this.editIndex == 0) {
                    // The typed number goes into the controller first, and the slider is then set
                    // from the controller's value, so both end up holding the same number.
                    StanceController.getInstance().setMinX(Integer.valueOf(this.inputText));
                    this.hpGauge.setLeftValue(StanceController.getInstance().getMinX());
                } else if (this.editIndex == 1) {
                    StanceController.getInstance().setMaxX(Integer.valueOf(this.inputText));
                    this.hpGauge.setRightValue(StanceController.getInstance().getMaxX());
                } else if (this.editIndex == 2) {
                    StanceController.getInstance().setMinY(Integer.valueOf(this.inputText));
                    this.mpGauge.setLeftValue(StanceController.getInstance().getMinY());
                } else if (this.editIndex == 3) {
                    StanceController.getInstance().setMaxY(Integer.valueOf(this.inputText));
                    this.mpGauge.setRightValue(StanceController.getInstance().getMaxY());
                }
            }
        }
    }

    /**
     * Splits the area into two half-width quads, one each side of x. For example, width 200 and x
     * 100 give quads at 0 and 100, each 100 wide. The sprite is offset to x and to the vertical
     * middle, y plus height/2.
     */
    private void layoutQuads(ColorPolygon[] polys, Sprite sprite, int width, int height, int x, int y) {
        polys[0].setPosition(x - width / 2, y);
        polys[0].setSize(width / 2, height);
        polys[1].setPosition(x, y);
        polys[1].setSize(width / 2, height);
        polys[0].draw();
        polys[1].draw();
        sprite.setOffset(x, y + height / 2);
        sprite.draw();
    }

    private void drawDescription() {
        int[] selectBounds = NativeUImanager.getPartsPosition(UI_FILE, "select_str");
        // The description uses the title part's height as its line height.
        int lineHeight = selectBounds[3] - selectBounds[1];
        GlTextRenderer.setFontSize(lineHeight);
        // When there is an option to describe, each comment pair fills one line: even entries are
        // left-aligned, odd ones right-aligned five font heights in from the right edge.
        if (this.selectedIndex >= 0 && this.options.size() > 0) {
            int[] descBounds = NativeUImanager.getPartsPosition(UI_FILE, "desc_str");
            GlTextRenderer.setTextColor(-1);
            String[] comments = ((ShopItem) this.options.get(this.selectedIndex)).getComments();

            for (int idx = 0; idx < comments.length; idx++) {
                if (idx % 2 == 0) {
                    GlTextRenderer.drawText(comments[idx], descBounds[0], descBounds[1] + idx / 2 * lineHeight);
                } else {
                    GlTextRenderer.drawTextRightAligned(comments[idx],
                            descBounds[2] - (int) (5.0F * GlTextRenderer.getScreenInfo().getFontHeight()),
                            descBounds[1] + idx / 2 * lineHeight);
                }
                if (idx >= 5) {
                    break;
                }
            }
            return;
        }

        // An empty list shows a hint string, but only when GameConfig.autoItemMode is 1.
        if (GameConfig.autoItemMode == 1) {
            int[] descBounds = NativeUImanager.getPartsPosition(UI_FILE, "desc_str");
            GlTextRenderer.setTextColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("no_auto_use_item_select"), descBounds[0], descBounds[1]);
        }
    }

    private void drawItemList() {
        // Scroller values are scaled by the screen scale into pixels, and 4 is taken off the
        // offset.
        int[] viewport = this.scroller.getViewBounds();
        float itemHeight = this.scroller.getItemSize() * GlTextRenderer.getScreenInfo().getScale();
        int totalOptions = this.options.size();
        float scrollOffset = this.scroller.getScrollOffset() * GlTextRenderer.getScreenInfo().getScale() - 4.0F;
        int startIndex = this.scroller.getScrollIndex();
        // For example, with 10 options and scroll index 2, endIndex is min(8, 10) = 8, so rows 2
        // to 7 are drawn. With only 3 options it is 3, but drawCount raises the loop to 5, so
        // empty row backgrounds still fill the view.
        int endIndex = Math.min(visibleRows + startIndex + 1, totalOptions);
        // Drawing is confined to the viewport rect until refreshLayout at the end.
        GlTextRenderer.setupViewportRect(viewport);
        int[] itemBounds = NativeUImanager.getPartsPosition(ITEM_LIST_FILE, "item_str");
        GlTextRenderer.setFontSize(itemBounds[3] - itemBounds[1]);
        int drawCount = Math.max(endIndex, visibleRows);
        int rowIndex = startIndex;

        for (; startIndex < drawCount; startIndex++) {
            // Each row is moved to its own y, the row index times the row height minus the scroll
            // offset, before the shared template is drawn.
            NativeUImanager.setPosition(ITEM_LIST_FILE, (int) (0 * GlTextRenderer.getScreenInfo().getOffsetRatio()), (int) (rowIndex * itemHeight - scrollOffset));
            NativeUImanager.drawSsaOne(ITEM_LIST_FILE);
            if (startIndex < endIndex) {
                itemBounds = NativeUImanager.getPartsPosition(ITEM_LIST_FILE, "item_str");
                // The highlighted row is drawn in color -1 and the other rows in the dimmer list
                // color.
                if (this.selectedIndex == startIndex) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawText(((ShopItem) this.options.get(startIndex)).getRefinedName(), itemBounds[0], itemBounds[1]);
            } else if (startIndex == 0 && GameConfig.autoItemMode == 1) {
                GlTextRenderer.setTextColor(-6515564);
                itemBounds = NativeUImanager.getPartsPosition(ITEM_LIST_FILE, "item_str");
                GlTextRenderer.drawText(ISFramework.getString("no_auto_use_item"), itemBounds[0], itemBounds[1]);
            }
            rowIndex++;
        }

        // The template position and the text state are reset, so other layouts drawn later are not
        // shifted or clipped.
        NativeUImanager.setPosition(ITEM_LIST_FILE, 0, 0);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    private void drawTitle() {
        int[] titleBounds = NativeUImanager.getPartsPosition(UI_FILE, "select_str");
        GlTextRenderer.setFontSize(titleBounds[3] - titleBounds[1]);
        GlTextRenderer.setTextColor(-1);
        String title = ISFramework.getString("auto_item_title");
        // The title is centered between the part's left and right edges; the part's height is
        // passed as the font size.
        GlTextRenderer.drawText(title, GlTextRenderer.centerTextX(titleBounds[0], titleBounds[2], titleBounds[3] - titleBounds[1], title), titleBounds[1]);
    }

    private void drawLabels() {
        // An item with an empty name is treated like no item, and the placeholder string is shown
        // in the dim color.
        if (this.selectedOption != null && !this.selectedOption.getRefinedName().equals("")) {
            GlTextRenderer.drawTextCenteredAtPart(this.selectedOption.getRefinedName(), UI_FILE, "item_name_center");
        } else {
            GlTextRenderer.setTextColor(-6515564);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_non_option"), UI_FILE, "item_name_center");
            // The text color goes back to -1, since the labels below rely on it.
            GlTextRenderer.setTextColor(-1);
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_setting"), UI_FILE, "item_option_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_option"), UI_FILE, "option_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_hp"), UI_FILE, "hp_s_button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_mp"), UI_FILE, "mp_s_button_center0");
        GlTextRenderer.drawTextCenteredAtPart("～", UI_FILE, "hp_unit_str");
        GlTextRenderer.drawTextCenteredAtPart("～", UI_FILE, "mp_unit_str");
        this.drawValueLabels();
    }

    private void drawValueLabels() {
        String minX;
        String maxX;
        String minY;
        String maxY;
        // A setting 44 of 0 shows the bounds with a percent sign; any other value shows raw
        // numbers.
        if (SettingsManager.getInstance().readSetting(44) == 0) {
            minX = Integer.valueOf(StanceController.getInstance().getMinX()).toString() + "％";
            maxX = Integer.valueOf(StanceController.getInstance().getMaxX()).toString() + "％";
            minY = Integer.valueOf(StanceController.getInstance().getMinY()).toString() + "％";
            maxY = Integer.valueOf(StanceController.getInstance().getMaxY()).toString() + "％";
        } else {
            minX = Integer.valueOf(StanceController.getInstance().getMinX()).toString();
            maxX = Integer.valueOf(StanceController.getInstance().getMaxX()).toString();
            minY = Integer.valueOf(StanceController.getInstance().getMinY()).toString();
            maxY = Integer.valueOf(StanceController.getInstance().getMaxY()).toString();
        }

        // Bounds the current item can't use show "--": all four when no item is chosen, MP for an
        // HP item (118) and HP for an MP item (119).
        if (this.selectedOption == null) {
            minX = "--";
            maxY = "--";
            maxX = "--";
            minY = "--";
        } else {
            int value = IconCache.getInstance().getItemIconId(this.selectedOption.getItemId());
            if (value == 118) {
                maxY = "--";
                minY = "--";
            } else if (value == 119) {
                minX = "--";
                maxX = "--";
            }
        }

        GlTextRenderer.drawTextRightAtPart(minX, UI_FILE, "hp_min_str");
        GlTextRenderer.drawTextRightAtPart(maxX, UI_FILE, "hp_max_str");
        GlTextRenderer.drawTextRightAtPart(minY, UI_FILE, "mp_min_str");
        GlTextRenderer.drawTextRightAtPart(maxY, UI_FILE, "mp_max_str");
    }

    private void initSettingPanels() {
        // Builds the sliders from the bounds now stored in the controller, so reopening the screen
        // shows the last saved range.
        this.buildPanels(StanceController.getInstance().getMinX(), StanceController.getInstance().getMaxX(),
                StanceController.getInstance().getMinY(), StanceController.getInstance().getMaxY());
    }

    private void buildPanels(int minX, int maxX, int minY, int maxY) {
        // The settings background is built the same way as the activation panel in
        // initActivePanel, but sized from the option_str part.
        this.settingBgQuads = new ColorPolygon[2];
        this.settingBgQuads[0] = new ColorPolygon(0, 0, 0, 0);
        this.settingBgQuads[1] = new ColorPolygon(0, 0, 0, 0);
        this.setQuadColors(this.settingBgQuads);
        this.settingBgLayer = new Sprite();
        this.settingBgLayer.loadFromZip("ui.zip", "ui/icon/back.dat");
        this.settingBgLayer.setMirrored(true);
        this.settingRect = new int[4];
        this.settingCenter = new int[4];
        this.settingRect = NativeUImanager.getPartsPosition(UI_FILE, "option_str");
        this.settingCenter = NativeUImanager.getPartsPosition(UI_FILE, "option_center");
        this.settingBgLayer.setSize(this.settingRect[2] - this.settingRect[0], this.settingRect[3] - this.settingRect[1]);

        UiParts uiParts = new UiParts();
        int[] hpHitBounds = NativeUImanager.getPartsPosition(UI_FILE, "hp_s_button_hit1");
        // With setting 44 at 0, both sliders span 0 to 100. Otherwise the HP slider's top comes
        // from getComboLevel and the MP slider's top from getTargetCount.
        if (SettingsManager.getInstance().readSetting(44) == 0) {
            this.hpGauge = uiParts.new RangeSlider(40, 41, 100, hpHitBounds, minX, maxX, upColorsA, downColorsA);
            int[] mpHitBounds = NativeUImanager.getPartsPosition(UI_FILE, "mp_s_button_hit1");
            this.mpGauge = uiParts.new RangeSlider(42, 43, 100, mpHitBounds, minY, maxY, upColorsB, downColorsA);
        } else {
            this.hpGauge = uiParts.new RangeSlider(40, 41, PlayerActor.getInstance2().getComboLevel(), hpHitBounds, minX, maxX, upColorsA, downColorsA);
            int[] mpHitBounds = NativeUImanager.getPartsPosition(UI_FILE, "mp_s_button_hit1");
            this.mpGauge = uiParts.new RangeSlider(42, 43, PlayerActor.getInstance2().getTargetCount(), mpHitBounds, minY, maxY, upColorsB, downColorsA);
        }

        // The selected item is reloaded from the controller, so rebuilding the sliders also
        // restores the item.
        this.selectedOption = StanceController.getInstance().getTarget();
        // The color pairs mark which sliders are live: a slider the item can't use gets
        // barColorsA/B, and an active one gets its up colors with downColorsA. With no item, both
        // sliders get the bar colors.
        if (this.selectedOption == null) {
            this.hpGauge.setLeftBounds(barColorsA);
            this.hpGauge.setRightBounds(barColorsB);
            this.mpGauge.setLeftBounds(barColorsA);
            this.mpGauge.setRightBounds(barColorsB);
        } else {
            int value = IconCache.getInstance().getItemIconId(this.selectedOption.getItemId());
            if (value == 118) {
                this.mpGauge.setLeftBounds(barColorsA);
                this.mpGauge.setRightBounds(barColorsB);
                this.hpGauge.setLeftBounds(upColorsA);
                this.hpGauge.setRightBounds(downColorsA);
            } else if (value == 119) {
                this.hpGauge.setLeftBounds(barColorsA);
                this.hpGauge.setRightBounds(barColorsB);
                this.mpGauge.setLeftBounds(upColorsB);
                this.mpGauge.setRightBounds(downColorsA);
            } else if (value == 120) {
                this.hpGauge.setLeftBounds(upColorsA);
                this.hpGauge.setRightBounds(downColorsA);
                this.mpGauge.setLeftBounds(upColorsB);
                this.mpGauge.setRightBounds(downColorsA);
            }
        }

        // The slider values are written back to the controller, so the controller and the sliders
        // agree after every rebuild.
        StanceController.getInstance().setMinX(this.hpGauge.getLeftValue());
        StanceController.getInstance().setMaxX(this.hpGauge.getRightValue());
        StanceController.getInstance().setMinY(this.mpGauge.getLeftValue());
        StanceController.getInstance().setMaxY(this.mpGauge.getRightValue());
    }

    private void initActivePanel() {
        this.bgQuads = new ColorPolygon[2];
        this.bgQuads[0] = new ColorPolygon(0, 0, 0, 0);
        this.bgQuads[1] = new ColorPolygon(0, 0, 0, 0);
        this.setQuadColors(this.bgQuads);
        this.bgLayer = new Sprite();
        this.bgLayer.loadFromZip("ui.zip", "ui/icon/back.dat");
        this.bgLayer.setMirrored(true);
        this.itemOptionRect = new int[4];
        this.itemOptionCenter = new int[4];
        this.itemOptionRect = NativeUImanager.getPartsPosition(UI_FILE, "item_option_str");
        this.itemOptionCenter = NativeUImanager.getPartsPosition(UI_FILE, "item_option_center");
        this.bgLayer.setSize(this.itemOptionRect[2] - this.itemOptionRect[0], this.itemOptionRect[3] - this.itemOptionRect[1]);
        int[] itemHitBounds = NativeUImanager.getPartsPosition(UI_FILE, "sc11_hit");
        // The icon slot is placed at the top-left of the sc11_hit part, the same part that opens
        // the list when tapped.
        this.itemIcon = new ShortcutManager.ShortcutRow.ShortcutSlot(itemHitBounds[0], itemHitBounds[1]);
        this.itemIcon.label = ISFramework.getString("auto_item_icon");
        ShopItem selectedItem = StanceController.getInstance().getTarget();
        // With no target, the slot shows placeholder id 9001 with count 1. Otherwise it shows the
        // item's own id and count, falling back to getIcon07 when the cache has no icon for that
        // id.
        if (selectedItem == null) {
            this.itemIcon.assign(3, 9001, 1);
            this.itemIcon.icon = IconCache.getInstance().getItemIcon(9001);
        } else {
            this.itemIcon.assign(3, selectedItem.getItemId(), selectedItem.getDisplayedSlots());
            this.itemIcon.icon = IconCache.getInstance().getItemIcon(selectedItem.getItemId());
            if (this.itemIcon.icon == null) {
                this.itemIcon.icon = IconCache.getInstance().getIcon07();
            }
        }
    }

    private void initSettingButtons() {
        int[] settingCenterBounds = NativeUImanager.getPartsPosition(UI_FILE, "setting_option_center");
        int[] settingTitleBounds = NativeUImanager.getPartsPosition(UI_FILE, "setting_option_str");
        int[][] settingLabelBounds = new int[2][4];
        settingLabelBounds[0] = NativeUImanager.getPartsPosition(UI_FILE, "setting_s_button_str0");
        settingLabelBounds[1] = NativeUImanager.getPartsPosition(UI_FILE, "setting_s_button_str1");
        int[][] settingEntryBounds = new int[2][4];
        settingEntryBounds[0] = NativeUImanager.getPartsPosition(UI_FILE, "setting_s_button_center0");
        settingEntryBounds[1] = NativeUImanager.getPartsPosition(UI_FILE, "setting_s_button_center1");

        UiParts uiParts = new UiParts();
        // The settings button is bound to setting 44 and offers the percent and value unit labels.
        this.settingButton = uiParts.new DualOptionPanel(UI_FILE, "setting_s_button_hit0", "setting_s_button_hit1", 44,
                ISFramework.getString("auto_item_unit_title"), ISFramework.getString("auto_item_unit_percent"),
                ISFramework.getString("auto_item_unit_value"), settingCenterBounds, settingTitleBounds, settingEntryBounds, settingLabelBounds);
        this.settingButton.onShowEmpty();
        // The button mode is set from the center part's height.
        this.settingButton.setMode(settingCenterBounds[3] - settingCenterBounds[1]);
        this.setQuadColors(this.settingButton.panelStyles);
    }

    private void initActiveButtons() {
        int[] activeCenterBounds = NativeUImanager.getPartsPosition(UI_FILE, "active_option_center");
        int[] activeTitleBounds = NativeUImanager.getPartsPosition(UI_FILE, "active_option_str");
        int[][] activeLabelBounds = new int[3][4];
        activeLabelBounds[0] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_str0");
        activeLabelBounds[1] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_str1");
        activeLabelBounds[2] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_str2");
        int[][] activeEntryBounds = new int[3][4];
        activeEntryBounds[0] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_center0");
        activeEntryBounds[1] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_center1");
        activeEntryBounds[2] = NativeUImanager.getPartsPosition(UI_FILE, "active_s_button_center2");

        UiParts uiParts = new UiParts();
        // The activation button is bound to setting 45 with three choices; choice 2 carries the
        // "hide" label that onClose checks.
        this.activeButton = uiParts.new TriOptionPanel(UI_FILE, "active_s_button_hit0", "active_s_button_hit1", "active_s_button_hit2", 45,
                ISFramework.getString("auto_item_active_option"), ISFramework.getString("auto_item_active_button_true"),
                ISFramework.getString("auto_item_active_button_false"), ISFramework.getString("auto_item_active_button_hide"),
                activeCenterBounds, activeTitleBounds, activeEntryBounds, activeLabelBounds);
        this.activeButton.onShow();
        this.activeButton.setMode(activeCenterBounds[3] - activeCenterBounds[1]);
        this.setQuadColors(this.activeButton.panelStyles);
    }

    private void handleBackTap(int count) {
        // In the list state, a DOWN on back_hit returns to the settings view without choosing an
        // item; the current selection stays unchanged.
        for (int idx = 0; idx < count; idx += 2) {
            String hitName = NativeUImanager.touchNames[idx];
            String touchState = NativeUImanager.touchNames[idx + 1];
            if (touchState.equals("DOWN") && hitName.equals("back_hit")) {
                ISFramework.moveToPart(idx);
                this.state = 1;
                NativeUImanager.gotoFrame(UI_FILE, 1);
                NativeUImanager.gotoFrame(ITEM_LIST_FILE, 0);
                return;
            }
        }
    }

    private void handleItemTouch(int count) {
        // The scroller is updated with the current item count before its changed flag and selected
        // row are read.
        this.scroller.handleTouchFull(this.options.size());

        for (int idx = 0; idx < count; idx += 2) {
            if (!this.scroller.isChanged()) {
                continue;
            }

            // A hit on a different row only moves the highlight. A hit on the row that is already
            // highlighted commits that item, so choosing an item takes a highlight first and then
            // a confirm.
            if (this.selectedIndex != this.scroller.getSelectedIndex() || this.options == null) {
                this.selectedIndex = this.scroller.getSelectedIndex();
                continue;
            }

            this.selectedOption = (ShopItem) this.options.get(this.selectedIndex);
            // The chosen item is stored in the controller and shown in the icon slot. The
            // shortcut's auto-item slot is then refreshed.
            StanceController.getInstance().setTarget(this.selectedOption);
            this.itemIcon.assign(3, this.selectedOption.getItemId(), this.selectedOption.getDisplayedSlots());
            this.itemIcon.icon = IconCache.getInstance().getItemIcon(this.selectedOption.getItemId());
            if (this.itemIcon.icon == null) {
                this.itemIcon.icon = IconCache.getInstance().getIcon07();
            }

            ShortcutManager.getInstance().refreshAutoItemSlot();
            // Committing an item returns the screen to the settings view.
            this.state = 1;
            NativeUImanager.gotoFrame(UI_FILE, 1);
            NativeUImanager.gotoFrame(ITEM_LIST_FILE, 0);

            int value = IconCache.getInstance().getItemIconId(this.selectedOption.getItemId());
            // The slider colors are set again for the new item type, the same way as in
            // buildPanels, so the active sliders match the chosen item at once.
            if (value == 118) {
                this.mpGauge.setLeftBounds(barColorsA);
                this.mpGauge.setRightBounds(barColorsB);
                this.hpGauge.setLeftBounds(upColorsA);
                this.hpGauge.setRightBounds(downColorsA);
            } else if (value == 119) {
                this.hpGauge.setLeftBounds(barColorsA);
                this.hpGauge.setRightBounds(barColorsB);
                this.mpGauge.setLeftBounds(upColorsB);
                this.mpGauge.setRightBounds(downColorsA);
            } else if (value == 120) {
                this.hpGauge.setLeftBounds(upColorsA);
                this.hpGauge.setRightBounds(downColorsA);
                this.mpGauge.setLeftBounds(upColorsB);
                this.mpGauge.setRightBounds(downColorsA);
            }
        }
    }

    private void setQuadColors(ColorPolygon[] polys) {
        // Both quads use the same color except at one outer corner, top-left on the left quad and
        // bottom-right on the right quad, where the first component drops from 255 to 32.
        polys[0].setTopLeftColor(32, 0, 0, 128);
        polys[0].setTopRightColor(255, 0, 0, 128);
        polys[0].setBottomLeftColor(255, 0, 0, 128);
        polys[0].setBottomRightColor(255, 0, 0, 128);
        polys[1].setTopLeftColor(255, 0, 0, 128);
        polys[1].setTopRightColor(255, 0, 0, 128);
        polys[1].setBottomLeftColor(255, 0, 0, 128);
        polys[1].setBottomRightColor(32, 0, 0, 128);
    }

    /**
     * Runs after setting 44 has already changed, so the check reads the new unit. Each stored
     * bound is converted against the same maxima buildPanels uses: percentage for the 0 setting,
     * percentOf otherwise. The sliders are then rebuilt with the converted values.
     */
    private void refreshValues() {
        int minX;
        int maxX;
        int minY;
        int maxY;

        if (SettingsManager.getInstance().readSetting(44) == 0) {
            minX = StanceController.percentage(StanceController.getInstance().getMinX(), PlayerActor.getInstance2().getComboLevel());
            maxX = StanceController.percentage(StanceController.getInstance().getMaxX(), PlayerActor.getInstance2().getComboLevel());
            minY = StanceController.percentage(StanceController.getInstance().getMinY(), PlayerActor.getInstance2().getTargetCount());
            maxY = StanceController.percentage(StanceController.getInstance().getMaxY(), PlayerActor.getInstance2().getTargetCount());
        } else {
            minX = StanceController.percentOf(StanceController.getInstance().getMinX(), PlayerActor.getInstance2().getComboLevel());
            maxX = StanceController.percentOf(StanceController.getInstance().getMaxX(), PlayerActor.getInstance2().getComboLevel());
            minY = StanceController.percentOf(StanceController.getInstance().getMinY(), PlayerActor.getInstance2().getTargetCount());
            maxY = StanceController.percentOf(StanceController.getInstance().getMaxY(), PlayerActor.getInstance2().getTargetCount());
        }

        this.buildPanels(minX, maxX, minY, maxY);
    }

    @Override
    public void onClose() {
        this.release();
        // When activation setting 45 is 2, the shortcut slot is reset on close. For example, page
        // 0 gives slot 0 and page 2 gives 15 × 2 + 5 = 35.
        if (SettingsManager.getInstance().readSetting(45) == 2) {
            if (ShortcutManager.pageIndex == 0) {
                ShortcutManager.currentSlot = 0;
            } else {
                ShortcutManager.currentSlot = 15 * ShortcutManager.pageIndex + 5;
            }
        }
    }

    @Override
    public void onStop() {
        this.release();
    }

    public void release() {
        // Both native layout files are deleted here, so load must run again before this screen is
        // drawn after release.
        NativeUImanager.deleteSsaFile(UI_FILE);
        NativeUImanager.deleteSsaFile(ITEM_LIST_FILE);
        if (this.settingButton != null) {
            this.settingButton.releaseResources();
        }

        if (this.settingButton != null) {
            this.activeButton.releaseResources();
        }
    }

    public void draw() {
        // The back label and close button are drawn in both states; after them, the state picks
        // which content is drawn.
        NativeUImanager.drawSsaOne(UI_FILE);
        CloseButton.getInstance().draw();
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("auto_item_back"), UI_FILE, "back_center");
        if (this.state == 1) {
            this.drawOptionPanels();
        } else if (this.state == 2) {
            this.drawListScreen();
        }
    }

    public void load() {
        // The main layout and the list template each load the base bitmap and then add the other
        // parts. The main layout loops over the array, and the template adds its parts one by one.
        NativeUImanager.loadSsaFile(ReportConfig.reportDir, UI_FILE, PART_FILES[0], 1.0F);

        int idx;
        for (idx = 1; idx < PART_FILES.length; idx++) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, UI_FILE, PART_FILES[idx]);
        }

        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ITEM_LIST_FILE, PART_FILES[0], 1.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ITEM_LIST_FILE, PART_FILES[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ITEM_LIST_FILE, PART_FILES[2]);
        // The scroll parts are registered while frame 2, the list frame, is current. The screen
        // then goes to frame 1 and state 1.
        NativeUImanager.gotoFrame(UI_FILE, 2);
        this.scroller.setParts(UI_FILE, "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        this.scroller.setup(visibleRows, ScrollPanel.TouchMode.TOUCH_UP);
        this.state = 1;
        NativeUImanager.gotoFrame(UI_FILE, 1);
        // The unit setting is cached before the sliders are built, so later setting touches can
        // tell when it has changed.
        this.mode = SettingsManager.getInstance().readSetting(44);
        // Must come before initActivePanel and the settings panels, because their touch handlers
        // use activeButton.
        this.initActiveButtons();
        this.initActivePanel();
        this.initSettingButtons();
        // Goes last: it builds the sliders and sets selectedOption from the controller's stored
        // target.
        this.initSettingPanels();
    }

    public void update() {
        // Only the current state's widgets are updated. The list state just gives the scroller the
        // item count.
        if (this.state == 1) {
            this.settingButton.update();
            this.activeButton.update();
            this.hpGauge.layoutThumbs();
            this.mpGauge.layoutThumbs();
            this.applyTextInput();
        } else if (this.state == 2) {
            this.scroller.onItemCountChanged(this.options.size());
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void handleTouch() {
        // The returned count is the number of entries filled in the touch-name array, read as
        // pairs by the back and item handlers.
        int count = NativeUImanager.updateTouchParts(UI_FILE);
        if (this.state == 1) {
            this.handleTouchEvents(count);
        } else if (this.state == 2) {
            // Back is checked before item selection in the list state. If back hits, the state
            // goes to 1, but handleItemTouch still runs in the same call.
            this.handleBackTap(count);
            this.handleItemTouch(count);
        }
    }

    public void clearClosed() {
        this.closed = false;
    }
}
