package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.input.TextInput;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.BackgroundLayer;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import java.util.ArrayList;
import java.util.Vector;

public class MailComposer {
    private static final String[] ssaFiles = new String[]{"/ui/send_message1.dat", "/ui/message_list1.dat", "/ui/mini_mail2.dat", "/ui/notice.dat"};
    private static final String[] bmpFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static final String[] recipientLabels = new String[]{ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild")};
    private static final String[] itemSlotParts = new String[]{"info_center0", "button_center0", "button_center1", "button_center2", "button_center3", "button_center4", "button_center5"};
    private static final String[] buttonHitParts = new String[]{"button_hit0", "button_hit1", "button_hit2", "button_hit3", "button_hit4", "button_hit5"};
    private static final String[] textParts = new String[]{"text_center0", "text_center1", "text_center2", "main_str0", "main_str1", "main_str2", "main_str3", "main_str4"};
    private static final String[] bodyParts = new String[]{"main_str0", "main_str1", "main_str2", "main_str3", "main_str4", "main_str5", "main_str6"};
    private static final String[] buttonCenterParts = new String[]{"button_center0", "button_center1", "button_center2", "button_center3"};
    private static final String[] reportParts = new String[]{"info_center0", "button_center0", "button_center1", "button_center3", "button_center4", "button_center5"};
    private static final String[] reportPartsAlt = new String[]{"info_center0", "button_center0", "button_center1", "button_center3", "button_center4", "button_center5"};
    private static final String[] textCenterParts = new String[]{"text_center0", "text_center1", "main_str0", "main_str1", "main_str2", "main_str3", "main_str4", "main_str5", "main_str6"};
    private static final String[] composeLabels = new String[]{ISFramework.getString("sendmes_create_message"), ISFramework.getString("sendmes_address"), ISFramework.getString("sendmes_title"), ISFramework.getString("itemselect_append"), ISFramework.getString("sendmes_main_text"), ISFramework.getString("sendmes_send"), ISFramework.getString("cancel")};
    private static final String[] reportLabels = new String[]{"勧誘", ISFramework.getString("sendmes_address"), ISFramework.getString("sendmes_title"), ISFramework.getString("report_comment"), ISFramework.getString("sendmes_send"), ISFramework.getString("cancel")};
    private static final String[] reportMenuLabels = new String[]{ISFramework.getString("targetmenu_report"), ISFramework.getString("report_confirmation"), ISFramework.getString("report_category"), ISFramework.getString("report_comment"), ISFramework.getString("sendmes_send"), ISFramework.getString("cancel")};
    private static final String[] reportCategoryLabels = new String[]{ISFramework.getString("report_cat_name"), ISFramework.getString("report_cat_chat"), ISFramework.getString("report_cat_nuisance"), ISFramework.getString("report_cat_bug"), ISFramework.getString("report_cat_fraud"), ISFramework.getString("report_cat_otherCategory")};
    private static final String[] fieldLabels = new String[]{ISFramework.getString("sendmes_userneame"), ISFramework.getString("sendmes_title"), ISFramework.getString("itemselect_append"), ISFramework.getString("sendmes_main_text"), "", "", "", ""};
    private static final String[] sendErrorTexts = new String[]{"", ISFramework.getString("sendmes_no_target"), ISFramework.getString("sendmes_target_post_full"), ISFramework.getString("sendmes_target_post_full"), ISFramework.getString("sendmes_error_mail_lost"), ISFramework.getString("sendmes_error_time_limit"), ISFramework.getString("sendmes_fail_send"), ISFramework.getString("sendmes_error_ban")};
    private static final String[] prefixTextsA = new String[]{"", "", "【パーティ招待】", "【ギルド招待】", "【フレンド申請】", "うんえいさんへ。"};
    private static final String[] prefixTextsB = new String[]{"", "", "【パーティ招待】", "【ギルド招待】", "【フレンド申請】", ISFramework.getString("report_cat_name")};
    private static final String[] bodyPrefixes = new String[]{"", "", "さんから\r\n", "　さんから\r\n", "さんから\r\n", ""};
    private static final String[] bodyMiddles = new String[]{"", "", "ﾊﾟｰﾃｨに誘われました\r\n", "　に誘われました\r\n", "ﾌﾚﾝﾄﾞに誘われました", ""};
    private static final String[] bodySuffixes = new String[]{"", "", "参加しますか？\r\n", "　加入しますか？\r\n", "登録しますか？\r\n", ""};
    private static final String[] separators = new String[]{"", "", "----------------", "----------------", "----------------", ""};
    private final int BORDER_STEP = 16;
    private static int FIELD_ADDRESS = 0;
    private static int FIELD_TITLE = 1;
    private static int FIELD_ITEM = 2;
    private static int FIELD_BODY = 3;
    private static int FIELD_EXTRA = 4;
    private static int FIELD_COUNT_A = 5;
    private static int FIELD_COUNT_B = 6;
    private static int FIELD_COUNT_C = 7;
    private static int FIELD_OTHER = 99;
    private final int titleLineCount;
    private final int bodyLineCount;
    private String[] fields;
    private int[] titleLineLengths;
    private int[] bodyLineLengths;
    private String[] wrappedLines;
    private int[] textPositions;
    private int[][] bodyPositions;
    private int[][] buttonPositions;
    private int[] fieldPositions;
    private int[] infoPosition;
    private int backgroundFrame;
    private float wrapWidth;
    private float halfWidthCharWidth;
    private float fullWidthCharWidth;
    private String bodyText;
    public int state;
    public int nextState;
    private int mode;
    private int pendingAction;
    private int targetUserId;
    private int cooldown;
    private int waitTimer;
    private DialogWidget mailDialog;
    private MessageListView listScroller;
    private ItemSelectScreen invitePanel;
    private ShopItem attachedItem;
    private ScrollListDialog reportMenu;
    private int selectedReport;
    private int pendingTarget;
    private int scrollRange;
    private float scrollScale;
    private NoticeButton touchArea;
    private Sprite sprite;

    private String passThrough(String text) {
        return text;
    }

    private boolean sendMessage() {
        int mailType = 0;
        int itemCount = 0;
        int[] slotIds = PlayerActor.getSlotIds();
        if (slotIds != null) {
            for (int i = 0; i < slotIds.length; ++i) {
                if (slotIds[i] != this.targetUserId) continue;
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_same_account"));
                return true;
            }
        }
        if (this.mode == 2 || this.mode == 3 || this.mode == 4) {
            mailType = this.targetUserId;
            itemCount = 0;
            this.fields[this.FIELD_BODY] = this.wrapText(this.bodyText + this.fields[this.FIELD_BODY], this.FIELD_BODY);
        } else if (this.mode == 5) {
            mailType = this.pendingTarget;
            itemCount = this.selectedReport;
            if (this.targetUserId != 0) {
                this.targetUserId = 0;
            }
        } else if (this.attachedItem.getRefinedName() != null) {
            if (ItemInventory.getInstance().findItem(this.attachedItem.getVariant()) == null) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_no_item_in_bag"));
                return true;
            }
            this.mode = 1;
            mailType = this.attachedItem.getVariant();
            itemCount = this.attachedItem.getCount();
        } else {
            this.mode = 0;
            mailType = 0;
            itemCount = 0;
        }
        String title = new String(this.fields[this.FIELD_TITLE]);
        String body = new String(this.fields[this.FIELD_BODY]);
        String encodedTitle = TextInput.replaceFourByteChars(title, (byte)32);
        String encodedBody = TextInput.replaceFourByteChars(body, (byte)32);
        if (PlayerActor.getInstance2().isSceneReady()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_address_colon") + this.targetUserId);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_title_colon") + this.fields[this.FIELD_TITLE]);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_item_colon") + this.fields[this.FIELD_ITEM] + "_" + itemCount);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_main_text_colon") + this.fields[this.FIELD_BODY]);
            if (!encodedTitle.equals(this.fields[this.FIELD_TITLE])) {
                ChatLogView.getInstance().addMessage(8, 0, "4バイト文字の検出をしたため内容編集");
                ChatLogView.getInstance().addMessage(8, 0, "Title: " + encodedTitle);
            }
            if (!encodedBody.equals(this.fields[this.FIELD_BODY])) {
                ChatLogView.getInstance().addMessage(8, 0, "4バイト文字の検出をしたため内容編集");
                ChatLogView.getInstance().addMessage(8, 0, "Body: " + encodedBody);
            }
        }
        NativeConnection.sendMail(this.targetUserId, encodedTitle, (char)this.mode, mailType, itemCount, encodedBody);
        this.mailDialog.reset();
        this.nextState = 1;
        this.attachedItem = new ShopItem();
        this.mailDialog.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});
        return false;
    }

    private void drawMailForm() {
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        GlTextRenderer.setFontSize(this.backgroundFrame);
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < reportLabels.length; ++i) {
            GlTextRenderer.setTextColor(-1);
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], reportPartsAlt[i]);
            GlTextRenderer.drawTextCentered(reportLabels[i], pos[0], pos[1]);
        }
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < 3; ++i) {
            if (i < 2) {
                if ("".equals(this.fields[i])) {
                    GlTextRenderer.setTextColor(-8947849);
                    int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], textCenterParts[i]);
                    GlTextRenderer.drawTextCentered(fieldLabels[i], pos[0], pos[1]);
                    continue;
                }
                GlTextRenderer.setTextColor(-1);
                int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], textCenterParts[i]);
                GlTextRenderer.drawTextCentered(this.fields[i], pos[0], pos[1]);
            }
        }
        this.wrappedLines = this.wrapLines(this.fields[this.FIELD_BODY]);
        String[] introLines = this.wrapLines(this.bodyText);
        GlTextRenderer.setTextColor(-8947849);
        for (int i = 0; i < 4; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], textCenterParts[i + 2]);
            GlTextRenderer.drawText(introLines[i], pos[0], pos[1]);
        }
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < 3; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], textCenterParts[i + 6]);
            GlTextRenderer.drawText(this.wrappedLines[i], pos[0], pos[1]);
        }
    }

    private boolean handleSendClick() {
        if (this.state == 0) {
            NativeUImanager.updateTouchParts(ssaFiles[0]);
            String name = NativeUImanager.touchNames[0];
            if (!NativeUImanager.touchNames[1].equals("DOWN")) {
                if (name.equals(buttonHitParts[3])) {
                    ISFramework.moveToPart(0);
                    this.pendingAction = 3;
                    TextInput.openInput(this.fields[this.FIELD_BODY], 0, 1, 48, -1);
                } else if (name.equals(buttonHitParts[4])) {
                    ISFramework.moveToPart(0);
                    if (this.fields[this.FIELD_ADDRESS].length() > 0) {
                        this.mailDialog.setFlags(0);
                        this.mailDialog.setupInputDialog(new String[]{"", ISFramework.getString("sendmes_really_send"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
                    } else {
                        this.mailDialog.setupActiveMessage(new String[]{"", ISFramework.getString("sendmes_input_need_text"), ""}, ISFramework.getString("close"));
                        this.nextState = 2;
                    }
                } else if (name.equals(buttonHitParts[5])) {
                    ISFramework.moveToPart(0);
                    return true;
                }
            }
        }
        return false;
    }

    private void drawMainForm() {
        if (this.pendingAction != 2) {
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlTextRenderer.setFontSize(this.backgroundFrame);
            GlTextRenderer.setTextColor(-1);
            for (int i = 0; i < composeLabels.length; ++i) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawTextCentered(composeLabels[i], this.fieldPositions[i * 2], this.fieldPositions[i * 2 + 1]);
            }
            GlTextRenderer.setTextColor(-1);
            for (int i = 0; i < 3; ++i) {
                if (i < 2) {
                    if ("".equals(this.fields[i])) {
                        GlTextRenderer.setTextColor(-8947849);
                        GlTextRenderer.drawTextCentered(fieldLabels[i], this.textPositions[i * 2], this.textPositions[i * 2 + 1]);
                        continue;
                    }
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCentered(this.fields[i], this.textPositions[i * 2], this.textPositions[i * 2 + 1]);
                    continue;
                }
                if ("".equals(this.fields[2])) {
                    GlTextRenderer.setTextColor(-8947849);
                    GlTextRenderer.drawTextCentered(fieldLabels[2], this.textPositions[4], this.textPositions[5]);
                    continue;
                }
                int[] itemPos = NativeUImanager.getPartsPosition(ssaFiles[0], "text_str2");
                GlTextRenderer.setTextColor(-1);
                if (this.attachedItem != null) {
                    if (GameConfig.itemMarkerMode == 1) {
                        GlTextRenderer.setTextColor(this.attachedItem.getNameColor());
                        this.attachedItem.drawMarkers(itemPos[0], itemPos[1]);
                        GlTextRenderer.setTextColor(-1);
                    } else {
                        this.attachedItem.drawNameLabel(itemPos[0], itemPos[1]);
                    }
                }
                GlTextRenderer.drawTextRightAligned(String.valueOf(this.attachedItem.getCount()) + ISFramework.getString("sendmes_quantity"), itemPos[2], itemPos[1]);
            }
            if ("".equals(this.fields[3])) {
                GlTextRenderer.setTextColor(-8947849);
                GlTextRenderer.drawText(fieldLabels[3], this.textPositions[6], this.textPositions[7]);
            } else {
                GlTextRenderer.setTextColor(-1);
                this.wrappedLines = this.wrapLines(this.fields[this.FIELD_BODY]);
                for (int i = 0; i < 7; ++i) {
                    GlTextRenderer.drawText(this.wrappedLines[i], this.bodyPositions[i][0], this.bodyPositions[i][1]);
                }
            }
            if (this.pendingAction == 0) {
                if (ISFramework.immersiveMode) {
                    BackgroundLayer.getInstance().drawFrame(3);
                }
                NativeUImanager.drawSsaOne(ssaFiles[1]);
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawText(recipientLabels[this.listScroller.getCategory()], this.infoPosition[0], this.infoPosition[1]);
                this.listScroller.draw();
            }
        } else {
            if (ISFramework.immersiveMode) {
                BackgroundLayer.getInstance().drawFrame(3);
            }
            this.invitePanel.draw();
        }
    }

    private boolean handleMainInput() {
        if (this.state == 0) {
            if (this.pendingAction == 0) {
                int result = this.listScroller.handleInput();
                if (result == 1) {
                    this.pendingAction = -1;
                    if (BlacklistScreen.containsAcid(this.listScroller.getSelectedId())) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
                    } else {
                        this.setTarget(this.listScroller.getSelectedId(), this.mode);
                    }
                    this.cooldown = 100;
                } else if (result == 2) {
                    this.pendingAction = -1;
                    this.cooldown = 100;
                }
            } else if (this.pendingAction == 2) {
                int result = this.invitePanel.pollResult();
                if (result == 1) {
                    this.pendingAction = -1;
                } else if (result == 2) {
                    this.attachedItem = new ShopItem();
                    this.fields[this.FIELD_ITEM] = "";
                    this.pendingAction = -1;
                }
            } else {
                NativeUImanager.updateTouchParts(ssaFiles[0]);
                String name = NativeUImanager.touchNames[0];
                if (NativeUImanager.touchNames[1].equals("DOWN")) {
                    if (name.equals(buttonHitParts[0])) {
                        ISFramework.moveToPart(0);
                        if (this.mode != 5) {
                            this.listScroller.reset();
                            this.pendingAction = 0;
                        } else {
                            this.touchArea.openUrl("http://portal.example/ihan_policy");
                        }
                    } else if (name.equals(buttonHitParts[1])) {
                        ISFramework.moveToPart(0);
                        this.pendingAction = 1;
                        if (this.mode == 5) {
                            NativeUImanager.gotoFrame(ssaFiles[0], 4);
                            this.reportMenu.reset();
                            for (int i = 0; i < reportCategoryLabels.length; ++i) {
                                this.reportMenu.addItem(reportCategoryLabels[i]);
                            }
                        } else {
                            TextInput.openInput(this.fields[this.FIELD_TITLE], 0, 1, 16, -1);
                        }
                    } else if (name.equals(buttonHitParts[2])) {
                        ISFramework.moveToPart(0);
                        if (FileSizeTable.getInstance().isNotHidden()) {
                            if (this.attachedItem.getRefinedName() == null) {
                                this.invitePanel.open(0);
                                this.pendingAction = 2;
                            } else {
                                this.invitePanel.open(1);
                                this.pendingAction = 2;
                            }
                        }
                    } else if (name.equals(buttonHitParts[3])) {
                        ISFramework.moveToPart(0);
                        this.pendingAction = 3;
                        TextInput.openInput(this.fields[this.FIELD_BODY], 0, 1, 112, -1);
                    } else if (name.equals(buttonHitParts[4])) {
                        ISFramework.moveToPart(0);
                        if (this.mode != 5) {
                            if (this.fields[this.FIELD_ADDRESS].length() > 0 && this.fields[this.FIELD_BODY].length() > 0) {
                                this.mailDialog.setFlags(0);
                                this.mailDialog.setupInputDialog(new String[]{"", ISFramework.getString("sendmes_really_send"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
                            } else {
                                this.mailDialog.setupActiveMessage(new String[]{"", ISFramework.getString("sendmes_input_need_text"), ""}, ISFramework.getString("close"));
                                this.nextState = 2;
                            }
                        } else {
                            this.mailDialog.setFlags(0);
                            this.mailDialog.setupInputDialog(new String[]{String.format(ISFramework.getString("format_report_common1"), this.fields[this.FIELD_ADDRESS]), String.format(ISFramework.getString("format_report_common2"), this.fields[this.FIELD_TITLE]), ISFramework.getString("format_report_common3")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        }
                    } else if (name.equals(buttonHitParts[5])) {
                        ISFramework.moveToPart(0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void drawConnectScreen() {
        NativeUImanager.drawSsaOne(ssaFiles[3]);
        GlTextRenderer.setTextColor(-1);
        int[] closePos = NativeUImanager.getPartsPosition(ssaFiles[3], "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("close"), closePos[0], closePos[1]);
        int[] connectPos = NativeUImanager.getPartsPosition(ssaFiles[3], "text_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("connect"), connectPos[0], connectPos[1]);
    }

    private void handleBlankTouch() {
        NativeUImanager.updateTouchParts(ssaFiles[3]);
        String name = NativeUImanager.touchNames[0];
        if (NativeUImanager.touchNames[1].equals("DOWN") && name.equals("button_hit0") && this.touchArea.isShown()) {
            this.touchArea.close();
        }
    }

    private void drawReportForm() {
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        GlTextRenderer.setFontSize(this.backgroundFrame);
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < reportMenuLabels.length; ++i) {
            GlTextRenderer.setTextColor(-1);
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], reportParts[i]);
            GlTextRenderer.drawTextCentered(reportMenuLabels[i], pos[0], pos[1]);
        }
        GlTextRenderer.setTextColor(-1);
        int[] addressPos = NativeUImanager.getPartsPosition(ssaFiles[0], textParts[1]);
        GlTextRenderer.drawTextCentered(this.fields[0], addressPos[0], addressPos[1]);
        int[] titlePos = NativeUImanager.getPartsPosition(ssaFiles[0], textParts[0]);
        GlTextRenderer.drawTextCentered(this.fields[1], titlePos[0], titlePos[1]);
        if ("".equals(this.fields[3])) {
            GlTextRenderer.setTextColor(-8947849);
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], "main_str0");
            GlTextRenderer.drawText(fieldLabels[3], pos[0], pos[1]);
        } else {
            GlTextRenderer.setTextColor(-1);
            this.wrappedLines = this.wrapLines(this.fields[this.FIELD_BODY]);
            for (int i = 0; i < 7; ++i) {
                int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], "main_str" + i);
                GlTextRenderer.drawText(this.wrappedLines[i], pos[0], pos[1]);
            }
        }
        GlTextRenderer.setTextColor(-1);
        int[] counterPos = NativeUImanager.getPartsPosition(ssaFiles[0], "button_str6");
        GlTextRenderer.drawTextRightAligned(String.valueOf(this.fields[3].length()) + "/112", counterPos[2], counterPos[1]);
        if (this.reportMenu.isOpen()) {
            this.sprite.draw();
        }
        this.reportMenu.draw();
        if (this.touchArea.isShown()) {
            this.drawConnectScreen();
        }
    }

    private boolean handleReportInput() {
        if (this.state == 0) {
            if (this.pendingAction != 1) {
                NativeUImanager.updateTouchParts(ssaFiles[0]);
                String name = NativeUImanager.touchNames[0];
                if (NativeUImanager.touchNames[1].equals("DOWN")) {
                    if (name.equals(buttonHitParts[0])) {
                        ISFramework.moveToPart(0);
                        if (this.mode != 5) {
                            this.listScroller.reset();
                            this.pendingAction = 0;
                        } else {
                            this.touchArea.openUrl("http://portal.example/ihan_policy");
                        }
                    } else if (name.equals(buttonHitParts[1])) {
                        ISFramework.moveToPart(0);
                        this.pendingAction = 1;
                        NativeUImanager.gotoFrame(ssaFiles[0], 4);
                        this.reportMenu.reset();
                        for (int i = 0; i < reportCategoryLabels.length; ++i) {
                            this.reportMenu.addItem(reportCategoryLabels[i]);
                        }
                    } else if (name.equals(buttonHitParts[3])) {
                        ISFramework.moveToPart(0);
                        this.pendingAction = 3;
                        TextInput.openInput(this.fields[this.FIELD_BODY], 0, 1, 112, -1);
                    } else if (name.equals(buttonHitParts[4])) {
                        ISFramework.moveToPart(0);
                        this.mailDialog.setFlags(0);
                        this.mailDialog.setupInputDialog(new String[]{String.format(ISFramework.getString("format_report_common1"), this.fields[this.FIELD_ADDRESS]), String.format(ISFramework.getString("format_report_common2"), this.fields[this.FIELD_TITLE]), ISFramework.getString("format_report_common3")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                    } else if (name.equals(buttonHitParts[5])) {
                        ISFramework.moveToPart(0);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void release() {
        this.deleteSsaFiles();
        this.listScroller.release();
        this.invitePanel.release();
        if (this.sprite != null) {
            this.sprite.release();
        }
        if (this.touchArea != null) {
            this.touchArea.close();
        }
        this.deleteSsaFiles();
    }

    public void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
        NativeUImanager.deleteSsaFile(ssaFiles[1]);
    }

    public void draw() {
        if (this.mailDialog.isShown()) {
            this.mailDialog.draw();
        } else if (this.mode == 2 || this.mode == 3 || this.mode == 4) {
            this.drawMailForm();
        } else if (this.mode == 5) {
            this.drawReportForm();
        } else {
            this.drawMainForm();
        }
    }

    public void load() {
        this.targetUserId = -1;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ssaFiles[0], bmpFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFiles[0], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[0], 2);
        this.fieldPositions = new int[composeLabels.length * 2];
        for (int i = 0; i < composeLabels.length; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], itemSlotParts[i]);
            this.fieldPositions[i * 2] = pos[0];
            this.fieldPositions[i * 2 + 1] = pos[1];
        }
        this.textPositions = new int[textParts.length * 2];
        for (int i = 0; i < textParts.length; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], textParts[i]);
            if (i < 3) {
                this.textPositions[i * 2] = pos[0];
            } else {
                this.textPositions[i * 2] = pos[0];
            }
            this.textPositions[i * 2 + 1] = pos[1];
        }
        this.buttonPositions = new int[buttonCenterParts.length][2];
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ssaFiles[2], bmpFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFiles[2], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[2], 1);
        NativeUImanager.setPosition(ssaFiles[2], 36, 48);
        for (int i = 0; i < buttonCenterParts.length; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[2], buttonCenterParts[i]);
            this.buttonPositions[i][0] = pos[0];
            this.buttonPositions[i][1] = pos[1];
        }
        this.pendingAction = -1;
        for (int i = 0; i < this.fields.length; ++i) {
            this.fields[i] = new String();
        }
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ssaFiles[1], bmpFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFiles[1], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[1], 1);
        this.listScroller.open(NativeUImanager.getPartsPosition(ssaFiles[1], "scroll_hit"));
        this.infoPosition = NativeUImanager.getPartsPosition(ssaFiles[1], "info_str0");
        int[] holderPos = NativeUImanager.getPartsPosition(ssaFiles[1], "scroll_holder");
        int[] barPos = NativeUImanager.getPartsPosition(ssaFiles[1], "scroll_ber");
        this.scrollRange = holderPos[3] - holderPos[1] - (barPos[3] - barPos[1]);
        this.scrollScale = (float)GlTextRenderer.getTargetHeight() / 320.0f;
        Vector[] lists = new Vector[]{GuildInfo.getInstance().getInviteList().getEntries(), GuildInfo.getInstance().getApplicantList().getEntries(), GuildInfo.getInstance().getMemberList().getEntries()};
        this.listScroller.setItems(lists);
        this.bodyPositions = new int[7][2];
        for (int i = 0; i < bodyParts.length; ++i) {
            int[] pos = NativeUImanager.getPartsPosition(ssaFiles[0], bodyParts[i]);
            this.bodyPositions[i][0] = pos[0];
            this.bodyPositions[i][1] = pos[1];
        }
        int[] infoCenterPos = NativeUImanager.getPartsPosition(ssaFiles[0], itemSlotParts[0]);
        this.backgroundFrame = infoCenterPos[3] - infoCenterPos[1];
        this.titleLineLengths = new int[1];
        this.bodyLineLengths = new int[7];
        int[] bodyPos = NativeUImanager.getPartsPosition(ssaFiles[0], bodyParts[0]);
        this.wrapWidth = (float)(bodyPos[2] - bodyPos[0]) * 0.9f;
        this.halfWidthCharWidth = GlTextRenderer.measureTextWidth("a");
        this.fullWidthCharWidth = GlTextRenderer.measureTextWidth("あ");
        this.cooldown = 0;
        this.wrappedLines = new String[7];
        this.nextState = 0;
        this.state = 0;
        this.waitTimer = 0;
        this.mode = 0;
        this.mailDialog = new DialogWidget();
        this.mailDialog.reset();
        this.mailDialog.loadResources();
        this.pendingTarget = 0;
        this.selectedReport = 0;
        this.reportMenu.openAt(1);
        NativeUImanager.gotoFrame(ssaFiles[0], 3);
        int[] backPos = NativeUImanager.getPartsPosition(ssaFiles[0], "1");
        NativeUImanager.gotoFrame(ssaFiles[0], 2);
        this.sprite = new Sprite();
        this.sprite.loadResource(R.drawable.parts01);
        this.sprite.setAlpha(153);
        this.sprite.setOffset(backPos[0], backPos[1]);
        this.sprite.setSize(backPos[2] - backPos[0], backPos[3] - backPos[1]);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ssaFiles[3], bmpFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFiles[3], bmpFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[3], 1);
        int[] hitPos = NativeUImanager.getPartsPosition(ssaFiles[3], "button_hit1");
        hitPos[1] += GlTextRenderer.getBaseHeight();
        hitPos[3] += GlTextRenderer.getBaseHeight();
        int left = hitPos[0];
        int top = hitPos[1];
        this.touchArea = new NoticeButton(left, top, hitPos[2] - left, hitPos[3] - top);
    }

    public boolean sendNewMail(int userId, String subject, char mode, int itemId, int itemCount, String body) {
        this.load();
        int count = textParts.length;
        String[] mailFields = new String[count];
        for (int i = 0; i < count; ++i) {
            mailFields[i] = "";
        }
        mailFields[3] = this.wrapText(body, this.FIELD_BODY);
        int[] slotIds = PlayerActor.getSlotIds();
        boolean valid = true;
        if (slotIds != null) {
            for (int i = 0; i < slotIds.length; ++i) {
                if (slotIds[i] != userId) continue;
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_same_account"));
                return true;
            }
        }
        switch (mode) {
            case '\u0002':
            case '\u0004': {
                break;
            }
            case '\u0003': {
                mailFields[3] = GuildInfo.getInstance().getGuildNameText();
                valid = "" != mailFields[3];
                break;
            }
            default: {
                valid = false;
            }
        }
        if (!valid) {
            return false;
        }
        if (PlayerActor.getInstance2().isSceneReady()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_address_colon") + userId);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_title_colon") + mailFields[1]);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_item_colon") + mailFields[2] + "_" + itemCount);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_main_text_colon") + mailFields[3]);
        }
        NativeConnection.sendMail(userId, mailFields[1], mode, itemId, itemCount, mailFields[3]);
        this.mailDialog.reset();
        this.nextState = 1;
        this.attachedItem = new ShopItem();
        this.mailDialog.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});
        ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("sendmes_send_message"));
        return false;
    }

    public boolean setTarget(int targetId, int mode) {
        this.targetUserId = targetId;
        this.mode = mode;
        GuildMember guildMember = GuildInfo.getInstance().getInviteList().findById(this.targetUserId);
        if (guildMember == null) {
            guildMember = GuildInfo.getInstance().getApplicantList().findById(this.targetUserId);
        }
        if (guildMember == null) {
            guildMember = GuildInfo.getInstance().getMemberList().findById(this.targetUserId);
        }
        if (guildMember == null) {
            EquipState.EquipSlot slotInfo = GuildInfo.getInstance().getEquipState().findSlot(this.targetUserId);
            if (slotInfo != null) {
                guildMember = new GuildMember(slotInfo.id, slotInfo.name, (short)slotInfo.level, (short)0, '\u0000');
            }
        }
        if (guildMember == null) {
            FieldCharacter fieldCharacter = VicinageManager.getInstance().getPlayer(this.targetUserId);
            if (fieldCharacter != null) {
                String name = fieldCharacter.getName();
                if (name.length() > 0) {
                    this.fields[0] = name;
                } else {
                    this.targetUserId = -1;
                    this.mode = -1;
                    this.fields[0] = "";
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_lost_target"));
                    return false;
                }
            } else {
                this.targetUserId = -1;
                this.mode = -1;
                this.fields[0] = "";
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_lost_target"));
                return false;
            }
            return true;
        }
        this.fields[0] = guildMember.getFormattedName();
        if (mode == 5) {
            this.targetUserId = 0;
        }
        return true;
    }

    // The frame of the composer: its send state, text input and dialogs. True once it is done.
    public boolean update() {
        if (this.cooldown > 0) {
            this.cooldown -= (int)FrameTimer.getFrameDelta();
        }
        if (this.state != this.nextState) {
            this.state = this.nextState;
            if (this.state == 0) {
                this.mailDialog.reset();
            }
        }
        if (this.reportMenu.isOpen()) {
            int clicked = this.reportMenu.getClickedIndex();
            if (clicked > -1) {
                NativeUImanager.gotoFrame(ssaFiles[0], 3);
                this.fields[1] = reportCategoryLabels[clicked];
                if (clicked != 5) {
                    this.selectedReport = clicked;
                } else {
                    this.selectedReport = 99;
                }
                this.reportMenu.reset();
                this.pendingAction = -1;
            }
        }
        switch (this.state) {
            case 0: {
                if (this.pendingAction == 1 || this.pendingAction == 3) {
                    if (TextInput.isFinished()) {
                        this.fields[this.pendingAction] = this.toDisplayText(TextInput.getText());
                        NativeUImanager.getPartsPosition(ssaFiles[0], textParts[this.pendingAction]);
                        if (this.pendingAction == this.FIELD_TITLE) {
                            this.fields[this.pendingAction] = this.wrapText(this.fields[this.pendingAction], this.pendingAction);
                        } else if (this.pendingAction == this.FIELD_BODY) {
                            this.fields[this.pendingAction] = this.wrapText(this.fields[this.pendingAction], this.pendingAction);
                        }
                        this.pendingAction = -1;
                    }
                } else if (this.pendingAction == 0) {
                    this.listScroller.updateScroll();
                } else if (this.pendingAction == 2 && this.invitePanel.hasSelection()) {
                    this.attachedItem = this.invitePanel.getSelectedItem();
                    this.fields[this.FIELD_ITEM] = this.attachedItem.getRefinedName();
                    this.pendingAction = -1;
                }
                if (this.mailDialog.isFinished() && this.mailDialog.getResult() == 0 && this.sendMessage()) {
                    this.nextState = 0;
                    this.mailDialog.reset();
                    break;
                }
                break;
            }
            case 1: {
                this.waitTimer += (int)FrameTimer.getFrameDelta();
                if (this.waitTimer > 10000) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                    return true;
                }
                if (NativeConnection.checkMiniMailStatus() == 0) {
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("sendmes_send_message"));
                    this.nextState = 0;
                    this.mailDialog.reset();
                    return true;
                }
                if (NativeConnection.checkMiniMailStatus() != 1) {
                    this.showSendError(NativeConnection.getMiniMailError());
                    this.mailDialog.reset();
                    this.nextState = 0;
                    return true;
                }
                break;
            }
            case 2: {
                if (!this.mailDialog.isFinished()) break;
                this.nextState = 0;
                this.mailDialog.reset();
            }
        }
        if (this.listScroller.getItemCount() > this.listScroller.getVisibleCount()) {
            float ratio = (float)this.scrollRange / (this.listScroller.getMaxScroll() * this.scrollScale);
            int offset = (int)((float)this.listScroller.getScrollOffset() * ratio);
            NativeUImanager.changePosition(ssaFiles[1], "scroll_ber", 0, offset);
        }
        this.reportMenu.update();
        this.mailDialog.update();
        return false;
    }

    public void showSendError(int errorCode) {
        String reason = "";
        switch (errorCode) {
            case 1: {
                reason = ISFramework.getString("sendmes_no_target");
                break;
            }
            case 2: {
                reason = ISFramework.getString("sendmes_target_post_full");
                break;
            }
            case 3: {
                reason = ISFramework.getString("sendmes_target_post_full");
            }
        }
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("sendmes_fail_send") + reason);
    }

    public boolean isDone() {
        return this.update();
    }

    public boolean isBusy() {
        return this.mailDialog.isShown();
    }

    public int getPendingAction() {
        return this.pendingAction;
    }

    // The touches of the composer. True when they close it.
    public boolean handleInput() {
        if (this.cooldown > 0) {
            return false;
        }
        if (this.mailDialog.isShown()) {
            this.mailDialog.processTouch();
        } else if (this.reportMenu.isOpen()) {
            this.reportMenu.handleTouch();
        } else if (this.touchArea.isShown()) {
            this.handleBlankTouch();
        } else {
            switch (this.mode) {
                case 0: 
                case 1: {
                    if (this.handleMainInput()) {
                        return true;
                    }
                    break;
                }
                case 2: 
                case 3: 
                case 4: {
                    if (this.handleSendClick()) {
                        return true;
                    }
                    break;
                }
                case 5: {
                    if (this.handleReportInput()) {
                        return true;
                    }
                    break;
                }
                default: {
                    if (this.handleMainInput()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean openCompose(int recipientId, String recipientText, int mode) {
        this.fields[0] = recipientText;
        this.mode = mode;
        switch (mode) {
            case 1: {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
                this.targetUserId = recipientId;
                this.bodyText = this.wrapText(PlayerActor.getInstance2().getName() + bodyPrefixes[mode] + bodyMiddles[mode] + bodySuffixes[mode] + separators[mode], this.FIELD_BODY);
                break;
            }
            case 2: {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
                this.targetUserId = recipientId;
                this.bodyText = this.wrapText(PlayerActor.getInstance2().getName() + bodyPrefixes[mode] + bodyMiddles[mode] + bodySuffixes[mode] + separators[mode], this.FIELD_BODY);
                break;
            }
            case 3: {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
                this.targetUserId = recipientId;
                this.bodyText = this.wrapText(PlayerActor.getInstance2().getName() + bodyPrefixes[mode] + GuildInfo.getInstance().getGuildNameText() + bodyMiddles[mode] + bodySuffixes[mode] + separators[mode], this.FIELD_BODY);
                break;
            }
            case 4: {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
                this.targetUserId = recipientId;
                this.bodyText = this.wrapText(PlayerActor.getInstance2().getName() + bodyPrefixes[mode] + bodyMiddles[mode] + bodySuffixes[mode] + separators[mode], this.FIELD_BODY);
                break;
            }
            case 5: {
                NativeUImanager.gotoFrame(ssaFiles[0], 3);
                this.pendingTarget = recipientId;
                this.selectedReport = 0;
                this.targetUserId = 0;
                break;
            }
            default: {
                NativeUImanager.gotoFrame(ssaFiles[0], 1);
                this.targetUserId = recipientId;
                this.bodyText = this.wrapText(PlayerActor.getInstance2().getName() + bodyPrefixes[mode] + bodyMiddles[mode] + bodySuffixes[mode] + separators[mode], this.FIELD_BODY);
            }
        }
        this.fields[1] = this.wrapText(prefixTextsB[mode], 1);
        this.fields[3] = this.wrapText("", this.FIELD_BODY);
        return true;
    }

    public void setReplyTo(MiniMailSettings mail) {
        // A mail holds its sender's id in mailType, the sender's name in statusText and its title
        // in timeStamp, as the received-mail list reads them.
        this.targetUserId = mail.mailType;
        this.fields[0] = mail.statusText;
        this.fields[1] = "Re:" + mail.timeStamp;
        if (this.fields[1].length() > this.BORDER_STEP) {
            this.fields[1] = this.fields[1].substring(0, this.BORDER_STEP);
        }
    }

    public String[] wrapLines(String text) {
        String[] lines = new String[7];
        int offset = 0;
        for (int i = 0; i < 7; ++i) {
            lines[i] = "";
            int length = text.length();
            int lineLength = this.bodyLineLengths[i];
            if (length > offset + lineLength) {
                lines[i] = text.substring(offset, offset + this.bodyLineLengths[i]);
            } else if (text.length() > offset) {
                lines[i] = text.substring(offset);
            } else {
                lines[i] = "";
            }
            offset += this.bodyLineLengths[i];
        }
        return lines;
    }

    // Wraps text to the title (1) or body (3) width and records each line's length.
    public String wrapText(String text, int field) {
        String[] paragraphs = text.split("\\\\r\\\\n");
        String result = new String();
        float maxWidth = 0.0f;
        int lineCount = 0;
        int[] lineLengths = null;
        switch (field) {
            case 1: {
                maxWidth = this.wrapWidth;
                lineCount = 1;
                lineLengths = this.titleLineLengths;
                break;
            }
            case 3: {
                maxWidth = this.wrapWidth;
                lineCount = 7;
                lineLengths = this.bodyLineLengths;
                break;
            }
        }
        float fullWidth = this.fullWidthCharWidth;
        try {
            int minChars = (int)(maxWidth / fullWidth);
            ArrayList lines = new ArrayList();
            for (int i = 0; i < lineCount && paragraphs.length > i; ++i) {
                int iterations = 0;
                int start = 0;
                int lineIndex = 0;
                boolean reachedEnd = false;
                while (iterations < lineCount && start + minChars <= paragraphs[i].length() && !reachedEnd) {
                    int fullCount = 0;
                    int halfCount = 0;
                    while ((float)halfCount * this.halfWidthCharWidth + (float)fullCount * this.fullWidthCharWidth <= maxWidth) {
                        if (start + halfCount + fullCount >= paragraphs[i].length()) {
                            reachedEnd = true;
                            break;
                        }
                        if (GlTextRenderer.charUnitWidth(paragraphs[i].charAt(start + halfCount + fullCount)) == 1) {
                            ++halfCount;
                            continue;
                        }
                        ++fullCount;
                    }
                    if (!reachedEnd) {
                        int cut = halfCount + fullCount - 1;
                        // avoid splitting a half-width word: break after its last space instead
                        if (paragraphs[i].charAt(start + cut - 1) != ' ' && GlTextRenderer.charUnitWidth(paragraphs[i].charAt(start + cut - 1)) == 1) {
                            if (paragraphs[i].charAt(start + cut) != ' ' && GlTextRenderer.charUnitWidth(paragraphs[i].charAt(start + cut)) == 1) {
                                int spaceIndex = paragraphs[i].substring(start, start + cut).lastIndexOf(32);
                                if (spaceIndex != -1) {
                                    cut = spaceIndex + 1;
                                }
                            }
                        }
                        lines.add(paragraphs[i].substring(start, start + cut));
                        lineLengths[lineIndex] = cut;
                        ++lineIndex;
                        start += cut;
                    }
                    ++iterations;
                }
                lines.add(paragraphs[i].substring(start, paragraphs[i].length()));
                if (lineIndex < lineCount) {
                    lineLengths[lineIndex] = paragraphs[i].length() - start;
                }
            }
            for (int i = 0; i < lineCount; ++i) {
                if (lines.size() - 1 > i) {
                    result = result + this.passThrough((String)lines.get(i));
                    continue;
                }
                result = result + (String)lines.get(i);
                break;
            }
            return result;
        }
        catch (Exception exception) {
            return "";
        }
    }

    public String toDisplayText(String text) {
        if (!PlayerActor.getInstance2().isSceneReady() && this.mode != 5) {
            text = TextInput.normalize(text, 1);
            text = TextInput.filter(text, 0);
        }
        return text;
    }

    public MailComposer() {
        this.titleLineCount = 1;
        this.bodyLineCount = 7;
        this.targetUserId = -1;
        this.waitTimer = 0;
        this.fields = new String[textParts.length];
        this.listScroller = new MessageListView();
        this.invitePanel = new ItemSelectScreen();
        this.attachedItem = new ShopItem();
        this.reportMenu = new ScrollListDialog();
    }
}
