/*
 * Shows the eight online-status slots from the OnlineStatusManager singleton as a scrollable list,
 * sends the chosen status, and offers an edit mode where slots are switched on or off and
 * reordered by long-press dragging. init must run first, because it loads both layouts and creates
 * the sprites, scrollBar and scrollButtonCenter that draw and update dereference. Each frame,
 * update reads list and button touches and changes editing, holdingForEdit, selectedStatus and
 * pressedIndex. draw then renders the frame, the button labels and the list from that state.
 * onLongPress is the only place that enters reorder mode, and only while editing.
 */
package app.ui2;

import app.config.ReportConfig;
import app.island2.IslandMainScreen;
import app.skill.OnlineStatusManager;
import app.skill.OnlineStatusManager.LineupSlot;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

/**
 * 在线状态界面
 */
public class OnlineStatusScreen extends BaseView {

    /**
     * Index 0 is the main frame with buttons and list hit areas; index 1 is one list row, which
     * drawScrollList moves to each visible row before reading its part positions.
     */
    private static final String[] FRAME_FILES = new String[]{
        "/ui/online_status.dat",
        "/ui/online_status_scroll.dat"
    };
    /**
     * Index 0 is passed to loadSsaFileB for both frames; indices 1 and 2 are added to each frame
     * as bitmap files, and onStop deletes all five names.
     */
    private static final String[] PARTS_FILES = new String[]{
        "/ui/parts02.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts01.dat"
    };

    private static final String[] ICON_FILES = new String[]{
        "ui/icon/online_status_none.dat",
        "ui/icon/online_status_party.dat",
        "ui/icon/online_status_busy.dat",
        "ui/icon/online_status_away.dat",
        "ui/icon/online_status_guild.dat",
        "ui/icon/online_status_group.dat",
        "ui/icon/online_status_coop.dat",
        "ui/icon/online_status_friend.dat"
    };

    private Sprite scrollButtonSprite;
    private Sprite[] checkSprites;
    private Sprite[] statusIconSprites;
    private ScrollPanel scrollBar;
    /**
     * Saved in loadResources from getFontSize and restored by draw after the hint lines are drawn
     * with a font of screen height / 32.
     */
    private int defaultColor; // 默认字体大小
    private TouchPoint dragStartPoint; // 拖动起点
    /**
     * Row being dragged in reorder mode, or -1 when none; swapped rows follow it so it keeps
     * pointing at the moved item.
     */
    private int pressedIndex; // 长按拖动中的项目索引
    /**
     * Text anchor of a row, read with the row layout at 0,0, so drawScrollList adds the row's
     * scroll offset to its y.
     */
    private int[] scrollButtonCenter;
    private int selectedStatus; // 当前选中的状态索引
    private boolean editing; // 编辑模式
    private boolean holdingForEdit; // 长按排序模式
    /**
     * Set on a list DOWN while editing and cleared once a MOVE strays more than 3 from the DOWN
     * point; the enable toggle on UP fires only if it is still set.
     */
    private boolean scrolling; // 点击未被拖动打断
    /**
     * Row under the last list DOWN in normal mode, or under the finger in reorder mode.
     */
    private int hitIndex;
    /**
     * Set by a list DOWN while editing and cleared at every update, so it only reaches the next
     * update's reorder branch, where it re-anchors pressedIndex.
     */
    private boolean dragPending = false;
    private int STATUS_NONE = 0; // 无状态
    private int STATUS_PARTY = 1; // 组队状态
    private int STATUS_BUSY = 2; // 忙碌状态
    private int STATUS_AWAY = 3; // 离开状态
    private int STATUS_GUILD = 4; // 公会状态
    private int STATUS_GROUP = 5; // 团队状态
    private int STATUS_COOP = 6; // 协助状态
    private int STATUS_FRIEND = 7; // 好友状态
    /**
     * Default slot order passed to resetLineup and loadLineupPrefs when the lineup is reset or
     * reloaded.
     */
    private int[] statusIndices = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Frame counter for the edit-mode hint fade; draw zeroes it with blinkPhase while not editing,
     * so each entry into edit mode starts the cycle at 0.
     */
    private int animCounter;
    private int blinkPhase;

    /**
     * Draws five rows starting at the first visible index. With slotHeight 60, scrollOffset 130
     * and scrollIndex 2, rows 2 to 6 are drawn and row 2 sits at 60*2-130 = -10, partly above the
     * viewport.
     */
    private void drawScrollList() {
        int slotHeight = scrollBar.getItemSize();
        int scrollOffset = scrollBar.getScrollOffset();
        int scrollIndex = scrollBar.getScrollIndex();
        // Clips drawing to the list bounds, so rows scrolled partly out are cut off.
        GlTextRenderer.setupViewportRect(scrollBar.getViewBounds());
        int[] center = scrollButtonCenter;

        for (int endIndex = scrollIndex + 5; scrollIndex < endIndex; ++scrollIndex) {
            int offsetY = slotHeight * scrollIndex - scrollOffset;
            String scrollFile = FRAME_FILES[1];
            // The row layout is placed at offsetY divided by the screen scale; the part positions
            // read back afterwards are used directly as sprite offsets.
            NativeUImanager.setPosition(scrollFile, (int) (0.0F / GlTextRenderer.getScreenInfo().getScaleX()),
                    (int) ((float) offsetY / GlTextRenderer.getScreenInfo().getScaleY()));
            // Each rectangle holds left, top, right, bottom; widths and heights below are right
            // minus left and bottom minus top.
            int[] buttonHit = NativeUImanager.getPartsPosition(scrollFile, "scroll_button_hit");
            int[] iconHit = NativeUImanager.getPartsPosition(scrollFile, "icon_scroll_hit");
            int[] decideHit = NativeUImanager.getPartsPosition(scrollFile, "decide_scroll_hit");
            int[] buttonHit2 = NativeUImanager.getPartsPosition(scrollFile, "scroll_button_hit");
            int buttonX;
            int buttonY;
            int iconX;
            int iconY;
            int decideX;
            int decideY;
            int buttonX2;
            int buttonY2;
            int centerX;
            int centerY;
            // In reorder mode the dragged row's x values stay, but every y value becomes offsetY
            // plus the vertical drag delta, so the row follows the finger; other rows keep their
            // own positions.
            if (holdingForEdit) {
                buttonX2 = buttonHit[0];
                iconX = iconHit[0];
                decideX = decideHit[0];
                centerX = center[0];
                buttonX = buttonHit2[0];
                if (pressedIndex == scrollIndex) {
                    // 拖动中的项目跟随手指移动
                    int[] drag = scrollBar.getDragDelta();
                    buttonY2 = offsetY + drag[1];
                    iconY = offsetY + drag[1];
                    decideY = offsetY + drag[1];
                    centerY = offsetY + drag[1];
                    buttonY = offsetY + drag[1];
                } else {
                    buttonY2 = buttonHit[1];
                    iconY = iconHit[1];
                    decideY = decideHit[1];
                    // scrollButtonCenter was read with the row at 0,0, so the row offset is added:
                    // center y 30, slotHeight 60, index 1, offset 0 gives 90.
                    centerY = center[1] + slotHeight * scrollIndex - scrollOffset;
                    buttonY = buttonHit2[1];
                }
            } else {
                centerX = center[0];
                centerY = center[1] + slotHeight * scrollIndex - scrollOffset;
                buttonX2 = buttonHit[0];
                buttonY2 = buttonHit[1];
                iconX = iconHit[0];
                iconY = iconHit[1];
                decideX = decideHit[0];
                decideY = decideHit[1];
                buttonX = buttonHit2[0];
                buttonY = buttonHit2[1];
            }

            // Only eight slots exist; window positions past the eighth draw nothing.
            if (scrollIndex < 8) {
                LineupSlot indexSprite = (LineupSlot) OnlineStatusManager
                        .getInstance().slots.get(scrollIndex);
                // The slot type selects the icon, so it must be below statusNames.length, the size
                // of statusIconSprites.
                Sprite sprite = statusIconSprites[indexSprite.getType()];
                scrollButtonSprite.setOffset(buttonX2, buttonY2);
                scrollButtonSprite.setSize(buttonHit[2] - buttonHit[0], buttonHit[3] - buttonHit[1]);
                scrollButtonSprite.draw();
                sprite.setOffset(iconX, iconY);
                sprite.setSize(iconHit[2] - iconHit[0], iconHit[3] - iconHit[1]);
                sprite.draw();
                // In edit mode the check sprite shows each slot's enabled flag; outside edit mode
                // only the selected row gets checkSprites[0].
                if (editing) {
                    if (indexSprite.isEnabled()) {
                        checkSprites[0].setOffset(decideX, decideY);
                        checkSprites[0].setSize(decideHit[2] - decideHit[0], decideHit[3] - decideHit[1]);
                        checkSprites[0].draw();
                    } else {
                        checkSprites[1].setOffset(decideX, decideY);
                        checkSprites[1].setSize(decideHit[2] - decideHit[0], decideHit[3] - decideHit[1]);
                        checkSprites[1].draw();
                    }
                } else if (scrollIndex == selectedStatus) {
                    checkSprites[0].setOffset(decideX, decideY);
                    checkSprites[0].setSize(decideHit[2] - decideHit[0], decideHit[3] - decideHit[1]);
                    checkSprites[0].draw();
                } else {
                    checkSprites[1].setOffset(decideX, decideY);
                    checkSprites[1].setSize(decideHit[2] - decideHit[0], decideHit[3] - decideHit[1]);
                    checkSprites[1].draw();
                }

                // Every row gets a translucent overlay while reordering, marking that rows can be
                // dragged.
                if (holdingForEdit) {
                    ColorPolygon indexPolygon = new ColorPolygon(
                            buttonX, buttonY,
                            buttonHit2[2] - buttonHit2[0],
                            buttonHit2[3] - buttonHit2[1]);
                    indexPolygon.setColors(0x33ffff64, 0x33ffff64, 0x33ffff64, 0x33ffff64);
                    indexPolygon.draw();
                }

                // The selected row's text gets its own colour, except during reorder mode.
                if (scrollIndex == selectedStatus && !holdingForEdit) {
                    GlTextRenderer.setTextColor(-16711681);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }

                drawStatusIcon(scrollIndex, centerX, centerY);
            }
        }

        GlTextRenderer.refreshLayout();
    }

    /**
     * Draws text only: the slot name from OnlineStatusManager, centred at (x, y) in the colour the
     * caller set.
     */
    private void drawStatusIcon(int slotIndex, int x, int y) {
        String name = OnlineStatusManager.getInstance().getSlotName(slotIndex);
        GlTextRenderer.drawTextCentered(name, x, y);
    }

    /**
     * Loads both layouts with the same parts and bitmaps, and sets each to frame 1. The row layout
     * is placed at 0,0 before scroll_button_center is read, so that anchor is relative to the
     * row's origin.
     */
    private void loadResources() {
        String rootDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(rootDir, FRAME_FILES[0], PARTS_FILES[0], 1.0F);
        NativeUImanager.AddBmpFile(rootDir, FRAME_FILES[0], PARTS_FILES[1]);
        NativeUImanager.AddBmpFile(rootDir, FRAME_FILES[0], PARTS_FILES[2]);
        NativeUImanager.gotoFrame(FRAME_FILES[0], 1);
        NativeUImanager.loadSsaFileB(rootDir, FRAME_FILES[1], PARTS_FILES[0], 1.0F);
        NativeUImanager.AddBmpFile(rootDir, FRAME_FILES[1], PARTS_FILES[1]);
        NativeUImanager.AddBmpFile(rootDir, FRAME_FILES[1], PARTS_FILES[2]);
        NativeUImanager.gotoFrame(FRAME_FILES[1], 1);
        NativeUImanager.setPosition(FRAME_FILES[1], 0, 0);
        scrollButtonCenter = NativeUImanager.getPartsPosition(FRAME_FILES[1], "scroll_button_center");
        editing = false;
        holdingForEdit = false;
        scrolling = false;
        defaultColor = GlTextRenderer.getFontSize();
        dragStartPoint = new TouchPoint();
    }

    /**
     * The main frame is set to frame 1 before setParts reads scroll parts from it. One icon sprite
     * is created per status name, and selectedStatus maps the manager's current index to its slot
     * position.
     */
    private void initControls() {
        NativeUImanager.gotoFrame(FRAME_FILES[0], 1);
        scrollBar = new ScrollPanel();
        scrollBar.setParts(FRAME_FILES[0], "status_scroll_hit", "status_scroll_viewport",
                           "status_scroll_singlesize", "item_scroll_bar",
                           "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        scrollBar.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
        scrollButtonSprite = new Sprite();
        scrollButtonSprite.loadFromZip("relic.zip", "image/scroll_button.dat");
        statusIconSprites = new Sprite[OnlineStatusManager.statusNames.length];

        for (int i = 0; i < OnlineStatusManager.statusNames.length; ++i) {
            statusIconSprites[i] = new Sprite();
            statusIconSprites[i].loadFromZip("ui.zip",
                                             OnlineStatusManager.statusIconPaths[i]);
        }

        checkSprites = new Sprite[2];
        checkSprites[0] = new Sprite();
        checkSprites[0].loadFromZip("ui.zip", "ui/icon/icon_check0.dat");
        checkSprites[1] = new Sprite();
        checkSprites[1].loadFromZip("ui.zip", "ui/icon/icon_check1.dat");
        selectedStatus = OnlineStatusManager.getInstance()
                .findSlotIndex(OnlineStatusManager.getInstance().getCurrentIndex());
    }

    /**
     * Tears down rather than builds: it deletes the layouts through onStop, drops scrollBar and
     * releases the scroll button sprite, so init must run again before draw or update.
     */
    @Override
    public void onStart() {
        onStop();
        scrollBar = null;
        selectedStatus = -1;
        scrollButtonSprite.release();
        scrollButtonSprite = null;
        animCounter = 0;
        blinkPhase = 0;
    }

    @Override
    public void onStop() {
        // Deletes every layout and parts name loaded in loadResources.
        NativeUImanager.deleteSsaFile(FRAME_FILES[0]);
        NativeUImanager.deleteSsaFile(FRAME_FILES[1]);
        NativeUImanager.deleteSsaFile(PARTS_FILES[0]);
        NativeUImanager.deleteSsaFile(PARTS_FILES[1]);
        NativeUImanager.deleteSsaFile(PARTS_FILES[2]);
    }

    /**
     * The main frame uses frame 1 with Edit, Info and End labels while browsing, and frame 2 with
     * reorder-confirm or Finish, Reset and Back while editing; the list is drawn last, over the
     * frame.
     */
    public void draw() {
        NativeUImanager.drawSsaOne(FRAME_FILES[0]);
        GlTextRenderer.setTextColor(-1);
        int[] pos;
        int counter;
        String[] editMenuTexts;
        int fontSize;
        String label;
        if (!editing) {
            NativeUImanager.gotoFrame(FRAME_FILES[0], 1);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "right_button_center0");
            label = ISFramework.getString("online_status_menu_edit");
            GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "select_center");
            label = ISFramework.getString("online_status_menu_info");
            GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "left_button_center0");
            label = ISFramework.getString("online_status_menu_end");
            GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            animCounter = 0;
            blinkPhase = 0;
        } else {
            NativeUImanager.gotoFrame(FRAME_FILES[0], 2);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "right_button_center0");
            if (holdingForEdit) {
                label = ISFramework.getString("online_status_menu_edit_decide");
                GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            } else {
                label = ISFramework.getString("online_status_menu_finish");
                GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            }

            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "center_button_center0");
            label = ISFramework.getString("online_status_menu_reset");
            GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "select_center");
            editMenuTexts = ISFramework.getStringArray("online_status_editmenu");
            // The edit title sits 20 above select_center; the alternating hint sits 30 below it.
            GlTextRenderer.drawTextCentered(editMenuTexts[0], pos[0], pos[1]-20);
            // One 220-frame cycle: frames 1-80 show hint 1 unchanged, and blinkPhase rises at
            // 81-100, falls at 101-119 and shows hint 2; hint 2 is unchanged to 180, then
            // blinkPhase rises at 181-199, falls at 200-219 and shows hint 1. Frame 220 resets the
            // counter, and blinkPhase nets 20-19+19-20 = 0.
            ++animCounter;
            fontSize = GlTextRenderer.getScreenHeight() / 32;
            GlTextRenderer.setFontSizeWxH(fontSize, fontSize);
            counter = animCounter;
            // 两条提示文字交替淡入淡出
            if (counter > 100 && animCounter < 200) {
                if (animCounter > 180) {
                    ++blinkPhase;
                    // The text colour is offset from -1 by a multiple of blinkPhase, so it changes
                    // step by step as the phase moves.
                    GlTextRenderer.setTextColor(-1 - blinkPhase * 50331648 * 4);
                } else if (animCounter < 120) {
                    --blinkPhase;
                    GlTextRenderer.setTextColor(-1 - blinkPhase * 50331648 * 4);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }
                GlTextRenderer.drawTextCentered(editMenuTexts[2], pos[0], pos[1]+30);
            } else {
                if (animCounter >= 220) {
                    GlTextRenderer.setTextColor(-1);
                    animCounter = 0;
                } else if (animCounter >= 200) {
                    --blinkPhase;
                    GlTextRenderer.setTextColor(-1 - blinkPhase * 50331648 * 4);
                } else if (animCounter > 80) {
                    ++blinkPhase;
                    GlTextRenderer.setTextColor(-1 - blinkPhase * 50331648 * 4);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }
                GlTextRenderer.drawTextCentered(editMenuTexts[1], pos[0], pos[1]+30);
            }
            // Restores the font size saved in loadResources, so the Back label and list text are
            // not drawn at the hint size.
            int color = defaultColor;
            GlTextRenderer.setFontSizeWxH(color, color);
            GlTextRenderer.setTextColor(-1);
            pos = NativeUImanager.getPartsPosition(FRAME_FILES[0], "left_button_center0");
            label = ISFramework.getString("online_status_menu_back");
            GlTextRenderer.drawTextCentered(label, pos[0], pos[1]);
        }
        drawScrollList();

    }

    /**
     * Leaves reorder mode and saves the slot ids under "OnlineStatus"; update calls it after an
     * edit is finished and saved.
     */
    public void openStatusScreen() {
        holdingForEdit = false;
        OnlineStatusManager.getInstance().saveSlotIds(1,
                "OnlineStatus");
    }

    /**
     * Maps a list position to the slot's id; update passes it to statusForId to get the status to
     * send.
     */
    public int getStatusLabel(int slotIndex) {
        return OnlineStatusManager.getInstance().getSlotId(slotIndex);
    }

    /**
     * loadResources must come first: initControls reads the frames it loads.
     */
    public void init() {
        loadResources();
        initControls();
    }

    /**
     * Enters reorder mode only while editing and after the scroll panel reports a press longer
     * than 1500. The row under the press becomes pressedIndex, and the panel's hold is then
     * cleared.
     */
    public void onLongPress() {
        scrollBar.onItemCountChanged(8);
        if (scrollBar.getPressDuration() > 1500L && editing) {
            holdingForEdit = true;
            pressedIndex = scrollBar.indexAtPoint();
            scrollBar.clearHold();
        }

    }

    /**
     * List input is handled first, then the main frame's button and list touch parts.
     */
    public void update() {
        // In reorder mode, moving the finger onto another row swaps that row with pressedIndex and
        // moves pressedIndex along. Dragging row 2 down through 3 to 4 swaps (2,3) then (3,4), so
        // the item moves one place per row crossed.
        if (holdingForEdit) {
            scrollBar.handleTouchLite(8);
            int index = scrollBar.indexAtPoint();
            hitIndex = index;
            if (index != -1) {
                if (dragPending) {
                    pressedIndex = index;
                }

                if (index != pressedIndex && pressedIndex != -1) {
                    OnlineStatusManager.getInstance().swapSlots(pressedIndex, hitIndex);
                    pressedIndex = hitIndex;
                }
            } else if (index == -1) {
                // Leaving the list stops swapping until a new list DOWN re-anchors pressedIndex.
                pressedIndex = -1;
            }
        } else {
            scrollBar.handleTouchIndexed(8);
            // A tap changes the selection only outside edit mode; in edit mode taps toggle slots
            // on UP instead.
            if (scrollBar.isChanged() && !editing) {
                selectedStatus = scrollBar.getSelectedIndex();
            }
        }

        // touchNames holds name and event pairs, hence the step of 2; touchPositions holds x and y
        // at the same two indices.
        int touchCount = NativeUImanager.updateTouchParts(FRAME_FILES[0]);
        dragPending = false;
        // Local to this call, so a MOVE counts as a drag only if it passes 3 within the same batch
        // of touches.
        boolean moved = false;

        for (int i = 0; i < touchCount; i += 2) {
            String[] touchNames = NativeUImanager.touchNames;
            String name = touchNames[i];
            if (touchNames[i + 1].equals("DOWN")) {
                // The left button has three roles. In reorder mode it cancels, resetting to
                // statusIndices and reloading the saved prefs. In edit mode it leaves without
                // saving. Otherwise it saves the lineup, sends the selected status, and commits
                // and logs it if the current one is not committed.
                if (name.equals("left_button_hit0")) {
                    ISFramework.moveToPart(i);
                    if (holdingForEdit) {
                        holdingForEdit = false;
                        OnlineStatusManager.getInstance().resetLineup(1, statusIndices);
                        OnlineStatusManager.getInstance().loadLineupPrefs(1,
                                "ShortCutLineUPOnlineStatus", statusIndices);
                    } else if (editing) {
                        editing = false;
                        dragPending = false;
                    } else {
                        ChatSender.sendCommand(4);
                        IslandMainScreen.setBannerMode(7);
                        OnlineStatusManager.getInstance().saveEnabledLineup(1,
                                "ShortCutLineUPOnlineStatus");
                        OnlineStatusManager.getInstance().sendStatus(
                                OnlineStatusManager.getInstance()
                                        .statusForId(getStatusLabel(selectedStatus)));
                        if (!OnlineStatusManager.getInstance().isCurrentCommitted()) {
                            OnlineStatusManager.getInstance().commitStatus();
                            String info = OnlineStatusManager.getInstance()
                                    .getSlotInfo(selectedStatus);
                            ChatLogView.getInstance().addMessage(7, 0, info);
                        }
                    }
                } else if (name.equals("center_button_hit0")) {
                    ISFramework.moveToPart(i);
                    if (editing) {
                        dragPending = false;
                        OnlineStatusManager.getInstance().resetLineup(1, statusIndices);
                        OnlineStatusManager.getInstance().loadLineupPrefs(1,
                                "ShortCutLineUPOnlineStatus", statusIndices);
                    }
                } else if (name.equals("right_button_hit0")) {
                    ISFramework.moveToPart(i);
                    if (!editing) {
                        editing = true;
                        OnlineStatusManager.getInstance().loadLineupPrefs(1,
                                "ShortCutLineUPOnlineStatus", statusIndices);
                    } else if (holdingForEdit) {
                        holdingForEdit = false;
                    } else {
                        if (editing) {
                            editing = false;
                            OnlineStatusManager.getInstance().saveEnabledLineup(1,
                                    "ShortCutLineUPOnlineStatus");
                            openStatusScreen();
                        }
                    }
                } else if (name.equals("status_scroll_hit")) {
                    hitIndex = scrollBar.indexAtPoint();
                    dragStartPoint = new TouchPoint(NativeUImanager.touchPositions[i],
                            NativeUImanager.touchPositions[i + 1]);
                    if (editing) {
                        dragPending = true;
                        scrolling = true;
                    }
                }
            } else if (touchNames[i + 1].equals("MOVE")) {
                // Distance is measured from the last list DOWN point; a finger that moves more
                // than 3 there cancels the tap.
                TouchPoint point = new TouchPoint(NativeUImanager.touchPositions[i],
                        NativeUImanager.touchPositions[i + 1]);
                TouchPoint delta = new TouchPoint(dragStartPoint.x - point.x,
                        dragStartPoint.y - point.y);
                if (delta.length() > 3.0D) {
                    moved = true;
                }

                if (name.equals("status_scroll_hit") && moved) {
                    scrolling = false;
                }

                // Touching the top or bottom scroll areas shifts the list by 10 for each MOVE
                // event.
                if (name.equals("status_scroll_top_hit")) {
                    scrollBar.addOffset(-10);
                }

                if (name.equals("status_scroll_bottom__hit")) {
                    scrollBar.addOffset(10);
                }
            } else if (touchNames[i + 1].equals("UP") && name.equals("status_scroll_hit")
                    && editing && !holdingForEdit && scrolling) {
                // Toggles the slot under the original DOWN, only in edit mode, outside reorder
                // mode, and only for a press that did not move; -1 means the press missed every
                // row.
                if (hitIndex > -1) {
                    ((LineupSlot) OnlineStatusManager.getInstance().slots.get(hitIndex))
                            .toggleEnabled();
                }
            }
        }

    }
}
