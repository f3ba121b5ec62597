package app.ui2;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainMenu2;
import app.island2.IslandMainScreen;
import app.pet.PetMenuScreen;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.ui.ChatLogView;
import app.ui.NpcLogWindow;
import app.renbetra.ScriptManager;
import game.battle.MobCache;

import java.util.TreeMap;
import java.util.Vector;

public class InviteHandler extends Screen {
    private PopupDialog dialog;
    private boolean floodWarned = false;
    public static int state;
    public static int STATE_IDLE = 1;
    public static int holdEnabled = GameConfig.holdDefault;
    private static TreeMap inviteTimes = new TreeMap();
    public static int friendLimitFlag = 0;
    public static int floodLimitFlag = 0;

    private boolean isBusy() {
        if (MobCache.getInstance().hasActiveMob()) return true;
        if (ScriptManager.getInstance().isBusy()) return true;
        if (NpcLogWindow.getInstance().isVisible()) return true;
        if (ScriptManager.getInstance().isPending()) return true;
        if (state == STATE_IDLE) return true;
        if (MainMenu.getCurrentMenu() == 35) return true;
        if (IslandMainMenu2.getUiVersion() == 82) return true;
        return PetMenuScreen.getState() != 0;
    }

    public void deferInvite() {
        FileSizeTable table = FileSizeTable.getInstance();
        FileSizeTable.Entry entry = table.getFirstItem();
        if (entry != null && this.isBusy()) {
            switch (entry.index) {
                case 0: {
                    NativeConnection.partyLaterJoin(entry.count);
                    if (MainMenu.getCurrentMenu() == 74) {
                        MainMenu.setNextMenu(1);
                    }
                    break;
                }
                case 1: {
                    NativeConnection.friendLaterJoin(entry.count);
                    if (MainMenu.getCurrentMenu() == 74) {
                        MainMenu.setNextMenu(1);
                    }
                    break;
                }
                case 2: {
                    NativeConnection.guildLaterJoin(entry.count);
                    if (MainMenu.getCurrentMenu() == 74) {
                        MainMenu.setNextMenu(1);
                    }
                    break;
                }
                case 3: {
                    NativeConnection.tradeCancel();
                    if (MainMenu.getCurrentMenu() == 74) {
                        MainMenu.setNextMenu(1);
                    }
                    break;
                }
                case 5: {
                    if (GameConfig.groupJoinNewEnabled == 1) {
                        NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                    } else {
                        NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                    }
                    if (MainMenu.getNextMenu() != 74) break;
                    MainMenu.goToMain();
                }
            }
            table.removeFirstEntry();
        }
    }

    public void init() {
        this.dialog = new PopupDialog();
        this.dialog.loadResources();
        this.dialog.reset();
    }

    // Keeps the invite times of each sender from the last minute; three or more offer the blacklist button
    private void recordInvite(FileSizeTable.Entry entry) {
        if (GameConfig.floodCheckEnabled == 1) {
            long l = SystemClock.uptimeMillis();
            if (!inviteTimes.containsKey(entry.count)) {
                Vector vector = new Vector();
                vector.add(l);
                inviteTimes.put(entry.count, vector);
                this.floodWarned = false;
            } else {
                while (((Vector)inviteTimes.get((Object)entry.count)).size() > 0 && (Long)((Vector)inviteTimes.get((Object)entry.count)).elementAt(0) < l - 60000L) {
                    ((Vector)inviteTimes.get((Object)entry.count)).remove(0);
                }
                ((Vector)inviteTimes.get((Object)entry.count)).add(l);
                if (((Vector)inviteTimes.get((Object)entry.count)).size() >= 3 && BlacklistScreen.hasRoom()) {
                    this.floodWarned = true;
                    if (floodLimitFlag == 1) {
                        this.floodWarned = false;
                    }
                } else {
                    this.floodWarned = false;
                }
            }
        }
    }

    private void addToBlacklist(FileSizeTable.Entry entry) {
        FileSizeTable table = FileSizeTable.getInstance();
        if (BlacklistScreen.containsAcid(entry.count)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_fail"));
        } else {
            FieldCharacter character = VicinageManager.getInstance().getPlayer(entry.count);
            if (character != null) {
                if ((GameConfig.customerBlacklistEnabled == 1 ? NativeConnection.customerBlackListAdd(character.getCharId(), character.getName2()) : NativeConnection.blacklistAdd(character.getCharId(), character.getName2())) == 0) {
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_blacklist_max"));
                } else {
                    NativeConnection.sendMail(0, ISFramework.getString("report_cat_nuisance"), (char)'\u0005', character.getCharId(), 2, "\u7533\u8acb\u6a5f\u80fd\u3092\u4f7f\u3063\u305f\u5acc\u304c\u3089\u305b\u884c\u70ba");
                    table.removeEntryByValue(character.getCharId());
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_blacklist_add"), new Object[]{character.getName()}));
                }
            }
        }
    }

    public void dismissDialog() {
        if (this.dialog.isShowing()) {
            this.dialog.handleTouch();
        }
    }

    @Override
    public void onStop() {
        if (!this.dialog.isConfirmed()) {
            FileSizeTable.Entry entry = FileSizeTable.getInstance().getFirstItem();
            if (entry != null) {
                switch (entry.index) {
                    case 0: {
                        NativeConnection.partyNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_party"));
                        break;
                    }
                    case 1: {
                        NativeConnection.friendNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_friend"));
                        break;
                    }
                    case 2: {
                        NativeConnection.guildNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_guild"));
                        break;
                    }
                    case 3: {
                        NativeConnection.tradeCancel();
                        break;
                    }
                    case 4: {
                        ChatCommandSender.setChatState(74);
                        return;
                    }
                    case 5: {
                        if (GameConfig.groupJoinNewEnabled == 1) {
                            NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                        } else {
                            NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                        }
                        break;
                    }
                }
                FileSizeTable.getInstance().removeFirstEntry();
            }
        }
        this.dialog.dismiss();
    }

    public void draw() {
        this.dialog.draw();
    }

    public void showInvite() {
        FileSizeTable table = FileSizeTable.getInstance();
        FileSizeTable.Entry entry = table.getFirstItem();
        if (entry != null) {
            String[] stringArray;
            if (!this.dialog.isShowing()) {
                this.recordInvite(entry);
                this.dialog.loadResources();
                if (entry.index == 5) {
                    String[] stringArray2 = ISFramework.splitStrings(String.format(ISFramework.getString("invited_groupchat"), entry.checksum, entry.fileName));
                    if (this.floodWarned) {
                        this.dialog.showThreeInputs(stringArray2, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_button_blacklist"));
                    } else {
                        this.dialog.showInputsWithLabels(stringArray2, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                    }
                } else {
                    FieldCharacter character = VicinageManager.getInstance().getPlayer(entry.count);
                    if (character == null) {
                        if (entry.index == 0) {
                            GuildMember guildMember = GuildInfo.getInstance().getMemberList().findSlot(entry.count);
                            if (guildMember == null) {
                                table.removeFirstEntry();
                                this.dialog.reset();
                                ChatCommandSender.hideChat();
                                IslandMainScreen.clearSession();
                            } else {
                                stringArray = new String[]{String.format(ISFramework.getString("invite_to_me"), guildMember.getFormattedName()), ISFramework.getString("invite_party"), ISFramework.getString("invite_in_party")};
                                if (holdEnabled == 1) {
                                    if (this.floodWarned) {
                                        this.dialog.showQuadChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"), ISFramework.getString("invite_button_blacklist"));
                                    } else {
                                        this.dialog.showTripleChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"));
                                    }
                                } else {
                                    this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                                }
                            }
                        } else if (entry.index == 4) {
                            short s = FileSizeTable.getInstance().getExtraFlags();
                            String string = "";
                            switch (s) {
                                case 1: {
                                    string = ISFramework.getString("ban_level1");
                                    break;
                                }
                                case 24: {
                                    string = ISFramework.getString("ban_level2");
                                    break;
                                }
                                case 72: {
                                    string = ISFramework.getString("ban_level3");
                                    break;
                                }
                                case 0: {
                                    string = ISFramework.getString("ban_level4");
                                }
                            }
                            stringArray = string.split("@");
                            this.dialog.showTextsWithLabel(stringArray, ISFramework.getString("ok"));
                        } else {
                            table.removeFirstEntry();
                            this.dialog.reset();
                            ChatCommandSender.hideChat();
                            IslandMainScreen.clearSession();
                        }
                    } else {
                        stringArray = new String[3];
                        stringArray[0] = String.format(ISFramework.getString("invite_to_me"), character.getName());
                        PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
                        switch (entry.index) {
                            case 0: {
                                stringArray[1] = ISFramework.getString("invite_party");
                                stringArray[2] = ISFramework.getString("invite_in_party");
                                if (holdEnabled == 1) {
                                    if (this.floodWarned) {
                                        this.dialog.showQuadChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"), ISFramework.getString("invite_button_blacklist"));
                                    } else {
                                        this.dialog.showTripleChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"));
                                    }
                                } else {
                                    this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                                }
                                break;
                            }
                            case 1: {
                                if (GuildInfo.getInstance().getApplicantList().getItems().size() >= 100 || friendLimitFlag == 1) {
                                    if (this.floodWarned) {
                                        this.dialog.showPairChoices(new String[]{"", ISFramework.getString("targetmenu_frined_max"), ""}, "OK", ISFramework.getString("invite_button_blacklist"));
                                    } else {
                                        this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("targetmenu_frined_max"), ""}, "OK");
                                    }
                                    break;
                                }
                                stringArray[1] = ISFramework.getString("invite_friend");
                                stringArray[2] = ISFramework.getString("invite_regist_friend");
                                if (holdEnabled == 1) {
                                    if (this.floodWarned) {
                                        this.dialog.showQuadChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"), ISFramework.getString("invite_button_blacklist"));
                                    } else {
                                        this.dialog.showTripleChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"));
                                    }
                                    break;
                                }
                                this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                                break;
                            }
                            case 2: {
                                if (GameConfig.guildNameStyleEnabled == 1) {
                                    stringArray[1] = entry.fileName;
                                    stringArray[2] = ISFramework.getString("invite_guild");
                                    if (holdEnabled == 1) {
                                        if (this.floodWarned) {
                                            this.dialog.showQuadChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"), ISFramework.getString("invite_button_blacklist"));
                                        } else {
                                            this.dialog.showTripleChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"));
                                        }
                                    } else {
                                        this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                                    }
                                    int[] nArray = new int[]{-1, entry.level - 16777216, -1};
                                    this.dialog.setItemValues(nArray);
                                    break;
                                }
                                stringArray[1] = "\u300c" + entry.fileName + "\u300d";
                                stringArray[2] = ISFramework.getString("invite_guild");
                                if (holdEnabled == 1) {
                                    if (this.floodWarned) {
                                        this.dialog.showQuadChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"), ISFramework.getString("invite_button_blacklist"));
                                        break;
                                    }
                                    this.dialog.showTripleChoices(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"), ISFramework.getString("invite_hold"));
                                    break;
                                }
                                this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                                break;
                            }
                            case 3: {
                                stringArray[1] = ISFramework.getString("invite_trade");
                                stringArray[2] = ISFramework.getString("invite_trade_start");
                                this.dialog.showInputsWithLabels(stringArray, ISFramework.getString("trade_consent"), ISFramework.getString("invite_no"));
                            }
                        }
                    }
                }
            }
            if (GameConfig.autoAdvanceEnabled == 1) {
                this.dialog.update();
            }
            if (!MobCache.getInstance().hasActiveMob() && !ScriptManager.getInstance().isBusy() && state != STATE_IDLE) {
                if (this.dialog.isConfirmed()) {
                    ChatCommandSender.hideChat();
                    int n = this.dialog.getSelection();
                    if (n == 0) {
                        switch (entry.index) {
                            case 0: {
                                NativeConnection.partyJoin(entry.count);
                                IslandMainScreen.clearSession();
                                if (GameConfig.autoAdvanceEnabled == 1) {
                                    this.onStop();
                                    IslandDetailScreen.setMode(0);
                                }
                                break;
                            }
                            case 1: {
                                if (GuildInfo.getInstance().getApplicantList().getItems().size() >= 100 || friendLimitFlag == 1) {
                                    NativeConnection.friendNotJoin(entry.count);
                                } else {
                                    NativeConnection.friendJoin(entry.count);
                                }
                                IslandMainScreen.clearSession();
                                if (GameConfig.autoAdvanceEnabled == 1) {
                                    this.onStop();
                                    IslandDetailScreen.setMode(0);
                                }
                                break;
                            }
                            case 2: {
                                NativeConnection.guildJoin(entry.count);
                                IslandMainScreen.clearSession();
                                if (GameConfig.autoAdvanceEnabled == 1) {
                                    this.onStop();
                                    IslandDetailScreen.setMode(0);
                                }
                                break;
                            }
                            case 3: {
                                NativeConnection.tradeAccept(entry.count);
                                ChatCommandSender.setChatState(72);
                                IslandMainScreen.setBannerMode(72);
                                break;
                            }
                            case 5: {
                                if (GameConfig.groupJoinNewEnabled == 1) {
                                    NativeConnection.requestGroupJoinNew(entry.price, "");
                                } else {
                                    NativeConnection.requestGroupJoin(entry.price, "");
                                }
                                ChatCommandSender.setChatState(0);
                                IslandMainScreen.clearSession();
                                if (GameConfig.autoAdvanceEnabled == 1) {
                                    this.onStop();
                                    IslandDetailScreen.setMode(0);
                                }
                                break;
                            }
                            case 4: {
                                table.setState(FileSizeTable.LoadState.STATE_END);
                                NativeConnection.BanAccept();
                                ChatCommandSender.setChatState(0);
                                IslandMainScreen.clearSession();
                                if (GameConfig.autoAdvanceEnabled == 1) {
                                    this.onStop();
                                    IslandDetailScreen.setMode(0);
                                }
                            }
                        }
                        table.removeEntryById(entry.index);
                    } else if (n == 1) {
                        switch (entry.index) {
                            case 0: {
                                NativeConnection.partyNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_party"));
                                break;
                            }
                            case 1: {
                                NativeConnection.friendNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_friend"));
                                break;
                            }
                            case 2: {
                                NativeConnection.guildNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_guild"));
                                break;
                            }
                            case 3: {
                                NativeConnection.tradeCancel();
                                break;
                            }
                            case 5: {
                                if (GameConfig.groupJoinNewEnabled == 1) {
                                    NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                                } else {
                                    NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                                }
                            }
                        }
                        IslandMainScreen.clearSession();
                        if (GameConfig.autoAdvanceEnabled == 1) {
                            this.onStop();
                            IslandDetailScreen.setMode(0);
                        }
                        table.removeFirstEntry();
                    } else if (n == 2) {
                        switch (entry.index) {
                            case 0: {
                                NativeConnection.partyLaterJoin(entry.count);
                                break;
                            }
                            case 1: {
                                NativeConnection.friendLaterJoin(entry.count);
                                break;
                            }
                            case 2: {
                                NativeConnection.guildLaterJoin(entry.count);
                                break;
                            }
                            case 3: {
                                NativeConnection.tradeCancel();
                                break;
                            }
                            case 5: {
                                if (GameConfig.groupJoinNewEnabled == 1) {
                                    NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                                } else {
                                    NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                                }
                                this.addToBlacklist(entry);
                            }
                        }
                        table.removeFirstEntry();
                        IslandMainScreen.clearSession();
                        if (GameConfig.autoAdvanceEnabled == 1) {
                            this.onStop();
                            IslandDetailScreen.setMode(0);
                        }
                    } else if (n == 3 && GameConfig.floodCheckEnabled == 1) {
                        switch (entry.index) {
                            case 0: {
                                NativeConnection.partyNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_party"));
                                break;
                            }
                            case 1: {
                                NativeConnection.friendNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_friend"));
                                break;
                            }
                            case 2: {
                                NativeConnection.guildNotJoin(entry.count);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_guild"));
                                break;
                            }
                            case 3: {
                                NativeConnection.tradeCancel();
                                break;
                            }
                            case 5: {
                                if (GameConfig.groupJoinNewEnabled == 1) {
                                    NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                                } else {
                                    NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                                }
                            }
                        }
                        table.removeFirstEntry();
                        IslandMainScreen.clearSession();
                        this.addToBlacklist(entry);
                        if (GameConfig.autoAdvanceEnabled == 1) {
                            this.onStop();
                            IslandDetailScreen.setMode(0);
                        }
                    }
                } else if (entry.index == 3 && NativeConnection.getTradeState()[0] != 2) {
                    table.removeFirstEntry();
                    this.dialog.reset();
                    ChatCommandSender.hideChat();
                    IslandMainScreen.clearSession();
                    if (GameConfig.autoAdvanceEnabled == 1) {
                        this.dialog.dismiss();
                        IslandDetailScreen.disposeOverlay();
                        IslandDetailScreen.setMode(0);
                    }
                }
            } else {
                switch (entry.index) {
                    case 0: {
                        if (holdEnabled == 1) {
                            NativeConnection.partyLaterJoin(entry.count);
                            break;
                        }
                        NativeConnection.partyNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_party"));
                        break;
                    }
                    case 1: {
                        if (holdEnabled == 1) {
                            NativeConnection.friendLaterJoin(entry.count);
                            break;
                        }
                        NativeConnection.friendNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_friend"));
                        break;
                    }
                    case 2: {
                        if (holdEnabled == 1) {
                            NativeConnection.guildLaterJoin(entry.count);
                            break;
                        }
                        NativeConnection.guildNotJoin(entry.count);
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("invite_no_guild"));
                        break;
                    }
                    case 3: {
                        NativeConnection.tradeCancel();
                        break;
                    }
                    case 5: {
                        if (GameConfig.groupJoinNewEnabled == 1) {
                            NativeConnection.returnGroupNotJoinNew(entry.price, entry.count);
                        } else {
                            NativeConnection.returnGroupNotJoin(entry.price, entry.count);
                        }
                    }
                }
                table.removeFirstEntry();
                this.dialog.reset();
                ChatCommandSender.hideChat();
                IslandMainScreen.clearSession();
            }
            if (GameConfig.autoAdvanceEnabled == 0) {
                this.dialog.update();
            }
        }
    }
}
