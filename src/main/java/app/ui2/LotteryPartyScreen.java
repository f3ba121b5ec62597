/*
 * Runs the party lottery screen as a state machine over frames 1 to 4 of one layout file. setState
 * and setTab map each state or tab to a frame through setFrame, which reloads every anchor
 * position whenever the frame changes. handleTouch sends each touch to the handler for the current
 * frame. update polls the native request status only while in one of the four COM_*_WAIT states,
 * then moves on after success, error or a 10-second timeout. Slot toggles and per-member job bits
 * live in the PartyLotterySettings singleton, which this screen reads and writes. open must run
 * before draw or handleTouch, because load creates the scroll panel, the positions and the check
 * icons.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.skill.GuildInfo;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import java.util.List;

/**
 * Party lottery screen.
 * Holds the main menu, the lottery settings, the per-job settings with a
 * scrollable member list, and the waiting screen while recruiting.
 */
public class LotteryPartyScreen extends Screen {
    /**
     * loadSsaFileB loads the first entry as the base of the layout, and each later entry is added
     * as a bitmap in array order.
     */
    private static final String[] partsFiles = {
            "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };

    /**
     * Index 0 is drawn for an enabled slot or a set job bit, and index 1 for a disabled slot or a
     * cleared bit.
     */
    static final String[] checkIconFiles = {
            "ui/icon/icon_check0.dat",
            "ui/icon/icon_check1.dat"
    };

    /**
     * Must keep the same order as TextAnchor, because loadPositions stores the position of
     * buttonNames[i] in positions[i], where i is the anchor ordinal. That makes 16 entries,
     * matching _MAX.ordinal().
     */
    private static final String[] buttonNames = {
            "button0_center", "button1_center", "text0_center", "text1_center",
            "button2_center", "text2_center", "tab0_center", "tab1_center",
            "tab2_center", "tab3_center", "text3_center", "text4_center",
            "text5_center", "text6_center", "text7_center", "text8_center"
    };

    /**
     * For the COM_*_WAIT states setState only resets the wait timer and leaves the frame as it
     * was, so the previous page stays on screen and keeps taking touches while a reply is pending.
     */
    private enum State {
        MAIN_MENU,
        LOTTERY_DIALOG,
        RESET_DIALOG,
        LOTTERY_SETTING,
        COM_BEGIN_LOTTERY_WAIT,
        LOTTERY_SETTINGS_JOB_TYPE,
        WAIT_MENU,
        COM_END_LOTTERY_WAIT,
        COM_CANCEL_LOTTERY_WAIT,
        COM_RESET_LOTTERY_WAIT
    }

    /**
     * CONFIRM shows frame 2 and the other three tabs show frame 3. getTabJobFlag turns the tab
     * into a job bit, or 0 for CONFIRM.
     */
    private enum JobTab {
        CONFIRM, ATTACKER, TANK, SUPPORT
    }

    /**
     * _MAX is a count sentinel rather than an anchor: its ordinal, 16, sizes positions.
     */
    private enum TextAnchor {
        BUTTON_0_CENTER,
        BUTTON_1_CENTER,
        TEXT_0_CENTER,
        TEXT_1_CENTER,
        BUTTON_2_CENTER,
        TEXT_2_CENTER,
        TAB_0_CENTER,
        TAB_1_CENTER,
        TAB_2_CENTER,
        TAB_3_CENTER,
        TEXT_3_CENTER,
        TEXT_4_CENTER,
        TEXT_5_CENTER,
        TEXT_6_CENTER,
        TEXT_7_CENTER,
        TEXT_8_CENTER,
        _MAX
    }

    /**
     * load sets this to CONFIRM, and setTab changes the frame only when the value actually
     * changes.
     */
    private JobTab currentTab;
    /**
     * Starts at 0, so the first setFrame call always goes through. This value picks both the touch
     * handler and the draw routine.
     */
    private int frame;
    /**
     * One {x, y} pair per TextAnchor ordinal, read from the current frame, so entries are only
     * valid for the frame last passed to setFrame.
     */
    private int[][] positions;
    /**
     * Set once in load from the height of button0_str (bottom minus top) and applied as the font
     * size on every draw.
     */
    private int textHeight;
    /**
     * Milliseconds spent with the request still pending. It is reset on entry to any wait state
     * and after a timeout.
     */
    private double waitElapsed;
    private final Sprite[] checkIcons = new Sprite[2];
    /**
     * Nine slot rectangles laid out as three rows of three, so slot / 3 gives the row.
     * loadPositions replaces each element with the array returned by getPartsPosition.
     */
    private final int[][] iconHitRects = new int[9][2];
    private State state = State.MAIN_MENU;
    /**
     * Rectangles for parts pc1 to pc6. Only row 0 is read while drawing; the other rows are placed
     * by adding multiples of the row height.
     */
    private int[][] rowTextRects = new int[6][4];
    private int[][] rowIconRects = new int[6][4];

    /**
     * Non-null only while a confirmation dialog is showing. handleTouch clears it once the dialog
     * reports that it is finished.
     */
    private DialogWidget dialog;
    private ScrollPanel scrollView;

    /**
     * Runs when a begin request completes. It moves to WAIT_MENU (frame 4) and starts the timer
     * whose seconds drawWait shows.
     */
    private void onLotteryBegun() {
        ChatLogView.getInstance().addMessage(0, 0, "\u30d1\u30fc\u30c6\u30a3\u62bd\u9078\u3092\u958b\u59cb\u3057\u307e\u3057\u305f");
        setState(State.WAIT_MENU);
        PartyLotterySettings.getInstance().startTimer();
    }

    private void onLotteryCanceled() {
        ChatLogView.getInstance().addMessage(0, 0, "\u62bd\u9078\u3092\u4e2d\u6b62\u3057\u307e\u3057\u305f");
        setState(State.LOTTERY_SETTING);
    }

    /**
     * Clears the lottery settings through the static finish call before returning to the main
     * menu.
     */
    private void onLotteryEnded() {
        ChatLogView.getInstance().addMessage(0, 0, "\u62bd\u9078\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f");
        PartyLotterySettings.finish();
        setState(State.MAIN_MENU);
    }

    private void onLotteryReset() {
        ChatLogView.getInstance().addMessage(0, 0, "\u62bd\u9078\u3092\u30ea\u30bb\u30c3\u30c8\u3057\u307e\u3057\u305f");
        setState(State.MAIN_MENU);
    }

    /**
     * XOR flips only the current tab's bit. For example, flags 3 on the TANK tab (bit 2) become 3
     * ^ 2 = 1, and a second toggle gives 3 again. On CONFIRM the bit is 0, so nothing changes.
     */
    private void toggleJobFlag(int member) {
        int flags = getTabJobFlag() ^ PartyLotterySettings.getInstance().getJobFlags(member);
        PartyLotterySettings.getInstance().setJobFlags(member, flags);
    }

    /**
     * Reacts only when the action string after the part name is "DOWN". Returning true tells
     * handleTouch to stop processing the rest of this batch.
     */
    private boolean handleSettingTouch(String partName, int index) {
        if (NativeUImanager.touchEvents[index + 1].equals("DOWN")) {
            if (partName.equals("button0_hit")) {
                // While a begin request is pending, the button is not sent again and the touch
                // falls through to the tab and slot checks.
                if (state != State.COM_BEGIN_LOTTERY_WAIT) {
                    // When the settings cannot begin, the touch is not consumed, so handleTouch
                    // goes on to the next event.
                    if (!PartyLotterySettings.getInstance().canBegin()) {
                        return false;
                    }
                    ISFramework.consumeTouch(index);
                    // Sends nine 0/1 slot flags together with the job flag and name arrays from
                    // the settings. The loading indicator shown next stays until pollLotteryState
                    // resolves the request.
                    NativeConnection.SendBeginPartyLottery(getSlotFlags(),
                            PartyLotterySettings.getInstance().getJobFlagArray(),
                            PartyLotterySettings.getInstance().getNameArray());
                    ISFramework.showLoading();
                    setState(State.COM_BEGIN_LOTTERY_WAIT);
                    return true;
                }
            }
            if (handleTabTouch(partName, index)) {
                return true;
            }
            for (int slot = 0; slot < 9; slot++) {
                if (partName.equals("icon_hit" + slot)) {
                    // Worked cases for the row test below: with 0 or 1 members all three rows can
                    // be tapped; with 2, rows 0 and 1; with 3, only row 0; with 4 or more, none.
                    int size = GuildInfo.getInstance().getParty().getMembers().size();
                    // each row of three slots is only available while the party has room for it
                    if (size <= 3 && (size <= 2 || slot / 3 == 0) && (size <= 1 || slot / 3 != 2)) {
                        ISFramework.consumeTouch(index);
                        PartyLotterySettings.getInstance().setSlotEnabled(slot,
                                !PartyLotterySettings.getInstance().isSlotEnabled(slot));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same DOWN gate as the settings page. button0 restores the defaults, button1 sets the current
     * tab's bit for every member, and button2 saves and shows a message. Any other part falls
     * through to the tab checks.
     */
    private boolean handleJobTouch(String partName, int index) {
        if (NativeUImanager.touchEvents[index + 1].equals("DOWN")) {
            if (partName.equals("button0_hit")) {
                ISFramework.consumeTouch(index);
                PartyLotterySettings.getInstance().restoreDefaults();
                return true;
            }
            if (partName.equals("button1_hit")) {
                ISFramework.consumeTouch(index);
                selectAllForTab();
                return true;
            }
            if (partName.equals("button2_hit")) {
                ISFramework.consumeTouch(index);
                PartyLotterySettings.getInstance().save();
                ISFramework.showMessage("\u5909\u66f4\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f");
                return true;
            }
            if (handleTabTouch(partName, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * button0 opens the settings page, button1 opens the reset confirmation, and button2 flips the
     * mode flag and reports it.
     */
    private boolean handleMainTouch(String partName, int index) {
        if (NativeUImanager.touchEvents[index + 1].equals("DOWN")) {
            if (partName.equals("button0_hit")) {
                ISFramework.consumeTouch(index);
                setState(State.LOTTERY_SETTING);
                return true;
            }
            if (partName.equals("button1_hit")) {
                ISFramework.consumeTouch(index);
                // A new dialog replaces any one already open. Its result is dispatched in
                // handleTouch according to the RESET_DIALOG state set just below.
                dialog = new DialogWidget();
                dialog.initialize();
                dialog.setMessage(new String[]{"\u62bd\u9078\u5c65\u6b74\u3092\u30ea\u30bb\u30c3\u30c8\u3057\u307e\u3059\u304b\uff1f"},
                        "\u30ea\u30bb\u30c3\u30c8", "\u30ad\u30e3\u30f3\u30bb\u30eb");
                setState(State.RESET_DIALOG);
                return true;
            }
            if (partName.equals("button2_hit")) {
                ISFramework.consumeTouch(index);
                // The local flag is toggled first, so the value sent is the new one.
                PartyLotterySettings.getInstance().toggleBeemoChannelMode();
                NativeConnection.SendChangeBeemoChannelModeFlag(PartyLotterySettings.getInstance().isBeemoChannelMode());
                return true;
            }
        }
        return false;
    }

    /**
     * Performs no DOWN check itself; the page handlers that call it already did. The settings
     * notification runs on every tab tap, even when setTab finds the tab unchanged and leaves the
     * frame alone.
     */
    private boolean handleTabTouch(String partName, int index) {
        if (partName.equals("tab0_hit")) {
            ISFramework.consumeTouch(index);
            setTab(JobTab.CONFIRM);
            PartyLotterySettings.getInstance().onConfirmTabSelected();
            return true;
        }
        if (partName.equals("tab1_hit")) {
            ISFramework.consumeTouch(index);
            setTab(JobTab.ATTACKER);
            PartyLotterySettings.getInstance().onJobTabSelected();
            return true;
        }
        if (partName.equals("tab2_hit")) {
            ISFramework.consumeTouch(index);
            setTab(JobTab.TANK);
            PartyLotterySettings.getInstance().onJobTabSelected();
            return true;
        }
        if (partName.equals("tab3_hit")) {
            ISFramework.consumeTouch(index);
            setTab(JobTab.SUPPORT);
            PartyLotterySettings.getInstance().onJobTabSelected();
            return true;
        }
        return false;
    }

    /**
     * Only button0 is handled here. It asks the server to end the lottery, and onLotteryEnded or
     * onEndFailed runs once the reply is polled.
     */
    private boolean handleWaitTouch(String partName, int index) {
        if (NativeUImanager.touchEvents[index + 1].equals("DOWN") && partName.equals("button0_hit")) {
            ISFramework.consumeTouch(index);
            NativeConnection.SendEndPartyLottery();
            setState(State.COM_END_LOTTERY_WAIT);
            return true;
        }
        return false;
    }

    // 0: request finished, 1: still pending, 2: error
    private void pollLotteryState() {
        // Status 0 runs the success handler for the current wait state. Status 2 logs a connection
        // error and runs the failure handler. Status 1 adds to the wait time until the timeout.
        // Any other value returns without doing anything. Each branch that resolves the request
        // hides the loading indicator.
        int lotteryState = NativeConnection.GetPartyLotteryState();
        if (lotteryState != 0) {
            if (lotteryState != 1) {
                if (lotteryState == 2) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("connection_error"));
                    switch (state) {
                        case COM_BEGIN_LOTTERY_WAIT:
                            onBeginFailed();
                            break;
                        case COM_END_LOTTERY_WAIT:
                            onEndFailed();
                            break;
                        case COM_CANCEL_LOTTERY_WAIT:
                            onCancelFailed();
                            break;
                        case COM_RESET_LOTTERY_WAIT:
                            onResetFailed();
                            break;
                        default:
                            break;
                    }
                    ISFramework.hideLoading();
                    return;
                }
            } else if ((waitElapsed += (double) FrameTimer.getElapsedMillis()) >= 10000.0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("timeouted_signal"));
                waitElapsed = 0.0;
                switch (state) {
                    case COM_BEGIN_LOTTERY_WAIT:
                        onBeginFailed();
                        break;
                    case COM_END_LOTTERY_WAIT:
                        onEndFailed();
                        break;
                    case COM_CANCEL_LOTTERY_WAIT:
                        onCancelFailed();
                        break;
                    case COM_RESET_LOTTERY_WAIT:
                        onResetFailed();
                        break;
                    default:
                        break;
                }
                ISFramework.hideLoading();
            }
            return;
        }
        // Reached only when the status is 0. Each success handler switches the state, which also
        // stops further polling.
        switch (state) {
            case COM_BEGIN_LOTTERY_WAIT:
                onLotteryBegun();
                break;
            case COM_END_LOTTERY_WAIT:
                onLotteryEnded();
                break;
            case COM_CANCEL_LOTTERY_WAIT:
                onLotteryCanceled();
                break;
            case COM_RESET_LOTTERY_WAIT:
                onLotteryReset();
                break;
            default:
                break;
        }
        ISFramework.hideLoading();
    }

    /**
     * Reads parts from the frame the layout currently has selected, which is why setFrame calls it
     * right after gotoFrame.
     */
    private void loadPositions() {
        int count = TextAnchor._MAX.ordinal();
        positions = new int[count][2];
        for (int i = 0; i < count; i++) {
            int[] partsPosition = NativeUImanager.getPartsPosition("/ui/party_lottery.dat", buttonNames[i]);
            int[] position = positions[i];
            position[0] = partsPosition[0];
            position[1] = partsPosition[1];
        }
        for (int i = 0; i < iconHitRects.length; i++) {
            iconHitRects[i] = NativeUImanager.getPartsPosition("/ui/party_lottery.dat", "icon_hit" + i);
        }
        int number;
        // Row 0 to 5 maps to parts pc1 to pc6. The loop variable advances through number, which is
        // row + 1.
        for (int row = 0; row < 6; row = number) {
            number = row + 1;
            int[] textRect = NativeUImanager.getPartsPosition("/ui/party_lottery.dat", "pc" + number + "_str");
            int[] rowText = rowTextRects[row];
            rowText[0] = textRect[0];
            rowText[1] = textRect[1];
            rowText[2] = textRect[2];
            rowText[3] = textRect[3];
            int[] iconRect = NativeUImanager.getPartsPosition("/ui/party_lottery.dat",
                    "pc" + String.valueOf(number) + "_icon_pos");
            int[] rowIcon = rowIconRects[row];
            rowIcon[0] = iconRect[0];
            rowIcon[1] = iconRect[1];
            rowIcon[2] = iconRect[2];
            rowIcon[3] = iconRect[3];
        }
    }

    /**
     * ORs the current tab's bit into each entry of the settings member list, not the party list.
     * For example, flags 1 on the SUPPORT tab become 1 | 4 = 5. On CONFIRM the value is unchanged.
     */
    private void selectAllForTab() {
        List members = PartyLotterySettings.getInstance().getMembers();
        for (int i = 0; i < members.size(); i++) {
            PartyLotterySettings.getInstance().setJobFlags(i,
                    ((PartyLotterySettings.Member) members.get(i)).jobFlags | getTabJobFlag());
        }
    }

    /**
     * Returns early when the frame is unchanged, so positions are reloaded only on a real frame
     * change.
     */
    private void setFrame(int frame) {
        if (this.frame == frame) {
            return;
        }
        this.frame = frame;
        NativeUImanager.gotoFrame("/ui/party_lottery.dat", frame);
        loadPositions();
    }

    /**
     * Wait states only reset the timer. The two dialog states share frame 1 with the main menu,
     * and LOTTERY_SETTINGS_JOB_TYPE changes nothing here.
     */
    private void setState(State state) {
        this.state = state;
        switch (state) {
            case COM_BEGIN_LOTTERY_WAIT:
            case COM_END_LOTTERY_WAIT:
            case COM_CANCEL_LOTTERY_WAIT:
            case COM_RESET_LOTTERY_WAIT:
                waitElapsed = 0.0;
                return;
            case LOTTERY_DIALOG:
            case RESET_DIALOG:
            case MAIN_MENU:
                setFrame(1);
                return;
            case LOTTERY_SETTING:
                setFrame(2);
                return;
            case WAIT_MENU:
                setFrame(4);
                return;
            default:
                return;
        }
    }

    /**
     * Repeated taps on the current tab do not call setFrame again.
     */
    private void setTab(JobTab tab) {
        if (currentTab != tab) {
            currentTab = tab;
            switch (tab) {
                case ATTACKER:
                case TANK:
                case SUPPORT:
                    setFrame(3);
                    return;
                case CONFIRM:
                    setFrame(2);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Slots come out as 1 when enabled and 0 when not, in slot order 0 to 8, as the begin request
     * expects.
     */
    private int[] getSlotFlags() {
        int[] flags = new int[9];
        for (int i = 0; i < 9; i++) {
            flags[i] = PartyLotterySettings.getInstance().isSlotEnabled(i) ? 1 : 0;
        }
        return flags;
    }

    /**
     * The selected tab label uses the highlight color and the others use the default color. Labels
     * are drawn at the TAB_0 to TAB_3 anchors.
     */
    private void drawTabs() {
        if (currentTab == JobTab.CONFIRM) {
            GlTextRenderer.setColor(-5592576);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u78ba\u8a8d",
                positions[TextAnchor.TAB_0_CENTER.ordinal()][0], positions[TextAnchor.TAB_0_CENTER.ordinal()][1]);
        if (currentTab == JobTab.ATTACKER) {
            GlTextRenderer.setColor(-5592576);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u30a2\u30bf\u30c3\u30ab\u30fc",
                positions[TextAnchor.TAB_1_CENTER.ordinal()][0], positions[TextAnchor.TAB_1_CENTER.ordinal()][1]);
        if (currentTab == JobTab.TANK) {
            GlTextRenderer.setColor(-5592576);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u30bf\u30f3\u30af",
                positions[TextAnchor.TAB_2_CENTER.ordinal()][0], positions[TextAnchor.TAB_2_CENTER.ordinal()][1]);
        if (currentTab == JobTab.SUPPORT) {
            GlTextRenderer.setColor(-5592576);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u30b5\u30dd\u30fc\u30c8",
                positions[TextAnchor.TAB_3_CENTER.ordinal()][0], positions[TextAnchor.TAB_3_CENTER.ordinal()][1]);
    }

    /**
     * The begin label is dimmed when the settings cannot begin. Each row's note is drawn only when
     * the party is too large for that row, and the color chosen for the note also carries over to
     * that row's caption drawn after it.
     */
    private void drawSetting() {
        if (PartyLotterySettings.getInstance().canBegin()) {
            GlTextRenderer.setColor(-1);
        } else {
            GlTextRenderer.setColor(-7829368);
        }
        GlTextRenderer.drawTextCentered("\u30d1\u30fc\u30c6\u30a3\u62bd\u9078\u958b\u59cb",
                positions[TextAnchor.BUTTON_0_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_0_CENTER.ordinal()][1]);
        GlTextRenderer.setColor(-1);
        GlTextRenderer.drawTextCentered("\u30a2\u30bf\u30c3\u30ab\u30fc",
                positions[TextAnchor.TEXT_0_CENTER.ordinal()][0], positions[TextAnchor.TEXT_0_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("\u30bf\u30f3\u30af",
                positions[TextAnchor.TEXT_1_CENTER.ordinal()][0], positions[TextAnchor.TEXT_1_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("\u30b5\u30dd\u30fc\u30c8",
                positions[TextAnchor.TEXT_2_CENTER.ordinal()][0], positions[TextAnchor.TEXT_2_CENTER.ordinal()][1]);
        int size = GuildInfo.getInstance().getParty().getMembers().size();
        if (size > 3) {
            GlTextRenderer.setColor(-7829368);
            GlTextRenderer.drawTextCentered("\u65e2\u306b\u30d1\u30fc\u30c6\u30a3\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u3059",
                    positions[TextAnchor.TEXT_6_CENTER.ordinal()][0], positions[TextAnchor.TEXT_6_CENTER.ordinal()][1]);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u62bd\u90781",
                positions[TextAnchor.TEXT_3_CENTER.ordinal()][0], positions[TextAnchor.TEXT_3_CENTER.ordinal()][1]);
        if (size > 2) {
            GlTextRenderer.setColor(-7829368);
            GlTextRenderer.drawTextCentered("\u65e2\u306b\u30d1\u30fc\u30c6\u30a3\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u3059",
                    positions[TextAnchor.TEXT_7_CENTER.ordinal()][0], positions[TextAnchor.TEXT_7_CENTER.ordinal()][1]);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u62bd\u90782",
                positions[TextAnchor.TEXT_4_CENTER.ordinal()][0], positions[TextAnchor.TEXT_4_CENTER.ordinal()][1]);
        // With 2 members only row 3 gets the note; with 3 members rows 2 and 3; with 4 or more,
        // all three rows.
        if (size > 1) {
            GlTextRenderer.setColor(-7829368);
            GlTextRenderer.drawTextCentered("\u65e2\u306b\u30d1\u30fc\u30c6\u30a3\u30e1\u30f3\u30d0\u30fc\u304c\u3044\u307e\u3059",
                    positions[TextAnchor.TEXT_8_CENTER.ordinal()][0], positions[TextAnchor.TEXT_8_CENTER.ordinal()][1]);
        } else {
            GlTextRenderer.setColor(-1);
        }
        GlTextRenderer.drawTextCentered("\u62bd\u90783",
                positions[TextAnchor.TEXT_5_CENTER.ordinal()][0], positions[TextAnchor.TEXT_5_CENTER.ordinal()][1]);
        drawTabs();
        // Uses the same availability test as handleSettingTouch, so the only icons drawn are for
        // slots that can be tapped.
        for (int slot = 0; slot < iconHitRects.length; slot++) {
            if (size <= 3 && (size <= 2 || slot / 3 == 0) && (size <= 1 || slot / 3 != 2)) {
                int iconIndex = !PartyLotterySettings.getInstance().isSlotEnabled(slot) ? 1 : 0;
                Sprite icon = checkIcons[iconIndex];
                int[] hitRect = iconHitRects[slot];
                icon.setPosition(hitRect[0], hitRect[1]);
                checkIcons[iconIndex].draw();
            }
        }
    }

    /**
     * The three buttons and the tabs sit on frame 3, and the scrolling member list is drawn below
     * them.
     */
    private void drawJobSetting() {
        GlTextRenderer.setColor(-1);
        GlTextRenderer.drawTextCentered("default",
                positions[TextAnchor.BUTTON_0_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_0_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("all",
                positions[TextAnchor.BUTTON_1_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_1_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("submit",
                positions[TextAnchor.BUTTON_2_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_2_CENTER.ordinal()][1]);
        drawTabs();
        drawMemberList();
    }

    /**
     * The status label depends only on whether the winner count is above 0. The count itself is
     * capped for display, so 150 shows as "99+". The mode line returns early once the ON label is
     * drawn.
     */
    private void drawMain() {
        String lotteryLabel = ISFramework.getText("shortcut_party_lottery");
        GlTextRenderer.drawTextCentered(lotteryLabel,
                positions[TextAnchor.BUTTON_0_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_0_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("Reset",
                positions[TextAnchor.BUTTON_1_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_1_CENTER.ordinal()][1]);
        int winnerCount = NativeConnection.GetPartyLotteryWinnerUserNum();
        String statusLabel = winnerCount > 0 ? "\u62bd\u9078\u6e08\u307f" : "\u672a\u62bd\u9078";
        GlTextRenderer.drawTextCentered(statusLabel,
                positions[TextAnchor.TEXT_0_CENTER.ordinal()][0], positions[TextAnchor.TEXT_0_CENTER.ordinal()][1]);
        String countLabel = winnerCount > 99 ? "99+" : String.valueOf(winnerCount);
        GlTextRenderer.drawTextCentered(countLabel,
                positions[TextAnchor.TEXT_1_CENTER.ordinal()][0], positions[TextAnchor.TEXT_1_CENTER.ordinal()][1]);
        GlTextRenderer.drawTextCentered("\u30d3\u30e2\u30c1\u30e3\u30f3\u4f01\u753b",
                positions[TextAnchor.BUTTON_2_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_2_CENTER.ordinal()][1]);
        if (PartyLotterySettings.getInstance().isBeemoChannelMode()) {
            GlTextRenderer.setColor(-5592576);
            GlTextRenderer.drawTextCentered("\u73fe\u5728ON",
                    positions[TextAnchor.TEXT_2_CENTER.ordinal()][0], positions[TextAnchor.TEXT_2_CENTER.ordinal()][1]);
            return;
        }
        GlTextRenderer.setColor(-65536);
        GlTextRenderer.drawTextCentered("\u73fe\u5728OFF",
                positions[TextAnchor.TEXT_2_CENTER.ordinal()][0], positions[TextAnchor.TEXT_2_CENTER.ordinal()][1]);
    }

    /**
     * Row range example: with scroll index 2 and 20 members, end = max(6, min(9, 20)) = 9, so rows
     * 2 to 8 are drawn. With 4 members, end is 6 but the row < size check stops at 4.
     */
    private void drawMemberList() {
        NativeUImanager.gotoFrame("/ui/party_lottery.dat", frame);
        List members = PartyLotterySettings.getInstance().getMembers();
        int[] origin = scrollView.getViewportOrigin();
        int[] clipRect = scrollView.getViewBounds();
        int scrollOffset = scrollView.getScrollOffset();
        int rowHeight = scrollView.getRowHeight();
        int size = members.size();
        int row = scrollView.getScrollIndex();
        int end = Math.max(6, Math.min(row + 7, size));
        GlTextRenderer.setupViewportRect(clipRect);
        GlTextRenderer.setColor(-1);
        for (; row < end && row < size; row++) {
            int[] textRect = rowTextRects[0];
            // Each row uses the row 0 rectangle made relative to the viewport origin, then shifted
            // down by rowHeight * row and up by the scroll offset.
            int x = textRect[0] - origin[0];
            int y = textRect[1] - origin[1];
            int rowOffset = rowHeight * row;
            GlTextRenderer.drawText(((PartyLotterySettings.Member) members.get(row)).name, x, y + rowOffset - scrollOffset);
            int iconIndex;
            // Icon 0 marks a member whose flags include the current tab's bit.
            if ((getTabJobFlag() & PartyLotterySettings.getInstance().getJobFlags(row)) != 0) {
                iconIndex = 0;
            } else {
                iconIndex = 1;
            }
            int[] iconRect = rowIconRects[0];
            int iconX = iconRect[0] - origin[0];
            int iconY = iconRect[1] - origin[1] + rowOffset - scrollOffset;
            checkIcons[iconIndex].setPosition(iconX, iconY);
            checkIcons[iconIndex].draw();
        }
        // Runs after all rows are drawn to end the clipped region set up by setupViewportRect.
        GlTextRenderer.refreshLayout();
    }

    private void drawWait() {
        GlTextRenderer.setColor(-1);
        GlTextRenderer.drawTextCentered("\u30d1\u30fc\u30c6\u30a3\u30e1\u30f3\u30d0\u30fc\u3092\u52df\u96c6\u4e2d\u3067\u3059",
                positions[TextAnchor.TEXT_0_CENTER.ordinal()][0], positions[TextAnchor.TEXT_0_CENTER.ordinal()][1]);
        // The seconds come from the timer that onLotteryBegun started.
        String elapsedLabel = String.format("%1$d\u79d2\u7d4c\u904e",
                Integer.valueOf(PartyLotterySettings.getInstance().getElapsedSeconds()));
        GlTextRenderer.drawTextCentered(elapsedLabel,
                positions[TextAnchor.TEXT_1_CENTER.ordinal()][0], positions[TextAnchor.TEXT_1_CENTER.ordinal()][1]);
        GlTextRenderer.setColor(-5592576);
        GlTextRenderer.drawTextCentered("\u52df\u96c6\u7d42\u4e86\uff01",
                positions[TextAnchor.BUTTON_0_CENTER.ordinal()][0], positions[TextAnchor.BUTTON_0_CENTER.ordinal()][1]);
    }

    /**
     * On failure the screen returns to the state it was in before the request: settings for begin,
     * wait menu for end and cancel, main menu for reset.
     */
    private void onBeginFailed() {
        setState(State.LOTTERY_SETTING);
    }

    private void onCancelFailed() {
        setState(State.WAIT_MENU);
    }

    private void onEndFailed() {
        setState(State.WAIT_MENU);
    }

    private void onResetFailed() {
        setState(State.MAIN_MENU);
    }

    // job bit of the selected tab: attacker 1, tank 2, support 4
    private int getTabJobFlag() {
        // CONFIRM falls to the default branch and gives 0, so XOR and OR with it leave flags
        // unchanged.
        int flag = 1;
        switch (currentTab) {
            case ATTACKER:
                break;
            case TANK:
                flag = 2;
                break;
            case SUPPORT:
                return 4;
            default:
                return 0;
        }
        return flag;
    }

    /**
     * Order matters here. The layout and its bitmaps must exist before createScrollView reads
     * parts from frame 3. setFrame(1) then switches to frame 1 and loads its positions before
     * textHeight and the icon size are read.
     */
    private void load() {
        NativeUImanager.loadSsaFileB(ReportConfig.context, "/ui/party_lottery.dat", partsFiles[0], 2.0F);
        for (int i = 1; i < partsFiles.length; i++) {
            NativeUImanager.AddBmpFile(ReportConfig.context, "/ui/party_lottery.dat", partsFiles[i]);
        }
        createScrollView();
        setFrame(1);
        currentTab = JobTab.CONFIRM;
        int[] partsPosition = NativeUImanager.getPartsPosition("/ui/party_lottery.dat", "button0_str");
        textHeight = partsPosition[3] - partsPosition[1];
        loadPositions();
        int[] iconHit = NativeUImanager.getPartsPosition("/ui/party_lottery.dat", "icon_hit0");
        checkIcons[0] = new Sprite();
        checkIcons[0].load("ui.zip", checkIconFiles[0]);
        // Both icons are square: their width and height both use the width of icon_hit0 (right
        // minus left).
        checkIcons[0].setSize(iconHit[2] - iconHit[0], iconHit[2] - iconHit[0]);
        checkIcons[1] = new Sprite();
        checkIcons[1].load("ui.zip", checkIconFiles[1]);
        checkIcons[1].setSize(iconHit[2] - iconHit[0], iconHit[2] - iconHit[0]);
    }

    /**
     * Switches to frame 3 before setup, so the scroll part names are looked up on the job page
     * frame. The panel is set up for six visible rows.
     */
    private void createScrollView() {
        setFrame(3);
        scrollView = new ScrollPanel();
        scrollView.setup("/ui/party_lottery.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder",
                "bar_hit");
        scrollView.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
    }

    /**
     * Only result 0 sends the reset and starts waiting. Any other result leaves the state at
     * RESET_DIALOG on frame 1.
     */
    private void onResetDialogResult(int result) {
        if (result != 0) {
            return;
        }
        NativeConnection.SendResetPartyLottery();
        setState(State.COM_RESET_LOTTERY_WAIT);
    }

    private void onLotteryDialogResult(int result) {}

    /**
     * Completion leads back to the settings page through onLotteryCanceled. A failure returns to
     * WAIT_MENU.
     */
    public void cancelLottery() {
        NativeConnection.SendCancelPartyLottery();
        setState(State.COM_CANCEL_LOTTERY_WAIT);
    }

    /**
     * The dialog and scroll panel update on every call, whatever the state. Polling happens only
     * in the four wait states.
     */
    public void update() {
        if (dialog != null) {
            dialog.update();
        }
        if (scrollView != null) {
            scrollView.update(PartyLotterySettings.getInstance().getMembers().size());
        }
        switch (state) {
            case COM_BEGIN_LOTTERY_WAIT:
            case COM_END_LOTTERY_WAIT:
            case COM_CANCEL_LOTTERY_WAIT:
            case COM_RESET_LOTTERY_WAIT:
                pollLotteryState();
                return;
            default:
                return;
        }
    }

    public void handleTouch() {
        int count = NativeUImanager.getTouchEventCount("/ui/party_lottery.dat");
        // touch events come in pairs: part name, then action
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchEvents[i];
            boolean handled;
            // The handler is chosen by frame, not by state, so during a wait state the frame left
            // on screen still handles touches.
            switch (frame) {
                case 1:
                    handled = handleMainTouch(partName, i);
                    break;
                case 2:
                    handled = handleSettingTouch(partName, i);
                    break;
                case 3:
                    handled = handleJobTouch(partName, i);
                    break;
                case 4:
                    handled = handleWaitTouch(partName, i);
                    break;
                default:
                    handled = false;
                    break;
            }
            // Once an event is handled the method returns at once, so the dialog and the scroll
            // panel do not see touches in that call.
            if (handled) {
                return;
            }
        }
        if (dialog != null) {
            dialog.handleTouch();
            if (dialog.isFinished()) {
                // The result is routed by the state that opened the dialog. The dialog is dropped
                // after any result.
                switch (state) {
                    case LOTTERY_DIALOG:
                        onLotteryDialogResult(dialog.getResult());
                        break;
                    case RESET_DIALOG:
                        onResetDialogResult(dialog.getResult());
                        break;
                    default:
                        break;
                }
                dialog = null;
            }
        }
        if (scrollView != null) {
            scrollView.handleTouch(PartyLotterySettings.getInstance().getMembers().size());
            // A selection change in the list flips the current tab's bit for the selected member.
            if (scrollView.isChanged()) {
                toggleJobFlag(scrollView.getSelectedIndex());
            }
        }
    }

    @Override
    public void close() {
        // Also hides the loading indicator, which a pending request leaves shown until its reply
        // is polled.
        super.close();
        ISFramework.hideLoading();
    }

    @Override
    public void onStop() {
        // Deletes the layout file that load created.
        release();
    }

    public void release() {
        NativeUImanager.deleteSsaFile("/ui/party_lottery.dat");
    }

    public void draw() {
        // Selects the current frame again before drawing, since drawing uses the frame currently
        // selected in the layout.
        NativeUImanager.gotoFrame("/ui/party_lottery.dat", frame);
        NativeUImanager.drawSsaOne("/ui/party_lottery.dat");
        GlTextRenderer.setColor(-1);
        GlTextRenderer.setFontSize(textHeight);
        switch (frame) {
            case 1:
                drawMain();
                break;
            case 2:
                drawSetting();
                break;
            case 3:
                drawJobSetting();
                break;
            case 4:
                drawWait();
                break;
            default:
                break;
        }
        // The dialog is drawn last, above the page.
        if (dialog != null) {
            dialog.draw();
        }
    }

    /**
     * A fixed label returned for the cancel action.
     */
    public String getCancelLabel() {
        return "\u4e2d\u6b62";
    }

    public void open() {
        // Asks the server for the winner count and mode flag before loading the layout. The
        // loading indicator covers the whole setup.
        ISFramework.showLoading();
        NativeConnection.SendRequestLotteryWinnerUserNum();
        NativeConnection.SendRequestBeemoChannelMode();
        load();
        ISFramework.hideLoading();
    }

    public boolean isWaiting() {
        // Frame 4 is shown only by WAIT_MENU, but it also stays on screen while an end or cancel
        // request is pending.
        return frame == 4;
    }
}
