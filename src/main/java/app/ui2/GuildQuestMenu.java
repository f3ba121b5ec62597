/*
 * Keeps the player's quest slots and draws the quest menu. Slot 0 holds the island quest and slots
 * 1 to 3 hold other quests, each with up to five targets whose counters carry an active flag in
 * bit 31. Setters such as assignQuest, setTarget, updateTarget and setMissionText fill parallel
 * arrays indexed by slot, while countSlay and addProgress advance counts and post chat messages.
 * load must run before handleInput, update and draw, because it picks the layout files, reads
 * screen positions and builds the optional guild quest panel. A separate timer, fed by
 * handleGuildLogs and polled by checkExpire, posts one chat message when a guild quest's duration
 * has passed.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.util.Pair;

import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.island2.IslandMainScreen;
import app.input.TouchInput;
import app.skill.GuildInfo;
import app.skill.GuildQuestEntry;
import app.skill.ItemInventory;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.TouchPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// Quest list and detail UI, including the guild quest view

public class GuildQuestMenu extends BaseView {
    /**
     * Eagerly created singleton; the constructor is private, so every caller shares this one set
     * of quest arrays through getInstance.
     */
    private static GuildQuestMenu instance = new GuildQuestMenu();

    /**
     * Bitmap part sheets attached to both layout files in load; update reattaches only the first
     * two when it reloads the detail panel.
     */
    private static final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat",
    };

    /**
     * load always assigns this pair to questSsaFiles: element 0 is the list layout that stays
     * loaded, element 1 is the detail panel that is loaded and deleted as the panel opens and
     * closes.
     */
    private static final String[] questMissionFilesEn = {
            "/ui/quest_mission1_en.dat",
            "/ui/quest_mission2_en.dat",
    };

    private static final String[] questMissionFiles = {
            "/ui/quest_mission1.dat",
            "/ui/quest_mission2.dat",
    };

    // ssa file names
    static String[] questSsaFiles = null;
    // view function button ssa
    static String viewButtonFile = "/ui/quest_view_button.dat";

    /**
     * SharedPreferences key under the "IRUNA_ALPHA" store; handleInput reads it when the guild
     * quest list comes back empty, shows the expired message once, then removes the key.
     */
    public static String assignGqFlagKey = "assign_gq_flag_key";

    /**
     * Returns the shared instance created at class load.
     */
    public static GuildQuestMenu getInstance() { return GuildQuestMenu.instance; }

    /**
     * Resolved once when the class initialises. Index 0 is the header, 1 the left button, 2 the
     * key item heading, 3 the target heading, 4 the give-up button and 5 the text shown when a
     * quest has no description.
     */
    private static final String[] labels = {
        ISFramework.getString("quest_title"),
        ISFramework.getString("back"),
        ISFramework.getString("item"),
        ISFramework.getString("quest_target"),
        ISFramework.getString("quest_giveup"),
        ISFramework.getString("quest_nodetail"),
    };
    // texts[0] = island quest title, texts[1] = normal quest title,
    // texts[2]..texts[4] = improvisation quest titles
    String[] texts;
    /**
     * draw splits each entry at the first '@'; the part before it is cut at '/' into at most three
     * description lines, and the part after it into at most five key items.
     */
    String[] questNames;
    // questNames[0] = island quest detail, questNames[1]..questNames[3] = other quest details
    // (description and key items separated by '@')

    short questIds[];
    /**
     * Ten 16-bit flags per slot, written by setQuestFlag and read back by getFlag and
     * getStageBytes.
     */
    short questCounts[][];
    /**
     * Five target cells per slot. When bit 31 is set, the low 31 bits are a kill count. When bit
     * 31 is clear and the cell is non-zero, the value is the index stored by setTarget, and draw
     * passes it to countItemsOfId to count items in the inventory.
     */
    int counters[][];
    /**
     * Target name per cell; only the text before the first '#' is shown on screen and in chat.
     */
    String targets[][];
    /**
     * Goal per cell, stored as a byte and always read with & 0xff, so the range is 0 to 255.
     * Setting a goal that casts to byte 0 removes the cell.
     */
    byte maxCounts[][];

    // 0 : quest list, 1 : guild quest list
    int listMode;
    /**
     * Values for state and nextState: 0 means the detail panel is closed and 1 means it is open.
     * update also passes them as the frame number of the list layout.
     */
    final int idleFlag = 0;
    final int readyFlag = 1;

    // guild quest view
    UiParts.DualOptionPanel guildQuestView = null;

    /**
     * Raw list of GuildQuestEntry objects from NativeConnection, refetched whenever the guild tab
     * is chosen. In guild list mode, row n of the screen shows element n, and selectedIndex - 1
     * picks the entry for the detail panel.
     */
    List questEntries = new ArrayList<>();

    /**
     * -1 marks a timer that has already fired. isExpired tests for this value, and checkExpire
     * skips it because it is not positive.
     */
    private void clearExpireTimer() {
        expireTime = -1;
    }

    /**
     * Set only in load. It is true when guildState is 1 and the applicant list is non-empty, and
     * it gates every use of guildQuestView, which is built only in that case.
     */
    boolean hasGuildQuest = false;

    // detail panel state
    int state;
    /**
     * handleInput writes nextState, and update copies it to state after loading or deleting the
     * detail layout, so a state change takes effect one update later.
     */
    int nextState;
    /**
     * Height of the mission title part, measured in load. It is used as the font size and as the
     * step between description rows.
     */
    int lineHeight;
    final int noneIndex = 0;
    final int firstIndex = 1;
    /**
     * 0 selects the island quest and 1 to 3 select the other slots. Because texts has an extra
     * island title at index 1, a slot's title is texts[selectedIndex + firstIndex].
     */
    private int selectedIndex = noneIndex;
    // quest expiration
    double expireTime = 0;
    /**
     * Index of the guild quest entry that the running timer belongs to; handleGuildLogs restarts
     * the timer state when a log names a different entry.
     */
    int expireIndex = -1;
    /**
     * Only the x and y of each part rectangle from load are kept here.
     */
    int[][] positions = new int[32][2];
    // positions to draw
    // [0]..[1] : mission titles
    // [2]..[4] : quest titles
    // [5]..[9] : key items
    // [10]..[14] : target names
    // [15]..[19] : target counts
    // [20]..[24] : target max counts
    // [25] : description
    // [26]..[27] : 'bw_name_center' position, 'bw_left_str'
    // [28] : 'bw_right_str', [29] : 'keyitem_str', [30] : 'target_str', [31] : 'delete_button_str1'

    private PopupDialog dialog = new PopupDialog();
    /**
     * Tells update what the open dialog was for: 0 is the give-up confirmation, which is acted on,
     * and 1 is the guild quest expired notice, which is only dismissed.
     */
    int dialogResult = 0;

    /**
     * Sizes the arrays for four slots (island plus three), five title texts, ten flags per slot
     * and five target cells per slot. Strings start as null until resetState or the setters fill
     * them.
     */
    private GuildQuestMenu() {
        texts = new String[5];
        questNames = new String[4];
        questIds = new short[4];
        questCounts = new short[4][10];
        counters = new int[4][5];
        targets = new String[4][5];
        maxCounts = new byte[4][5];
        listMode = 0;
        guildQuestView = null;
    }

    // ---- Quest display / UI ----

    public void handleInput() {
        // Touches are handled in three passes: the list layout, then the guild quest tab panel,
        // then the detail panel. Most hits return at once, so a single touch acts on at most one
        // control.
        boolean touched;
        // While a dialog is visible, it takes every touch and nothing behind it reacts.
        if(dialog.isShowing()) {
            dialog.handleTouch();
            return;
        }
        // collectHits fills hitResults with pairs of part name and action, so the loop steps by 2
        // and reads the action from index + 1.
        int count = NativeUImanager.collectHits(questSsaFiles[0]);
        for(int index = 0; index < count; index+=2) {
            String str = NativeUImanager.hitResults[index];
            touched = NativeUImanager.hitResults[index+1].equals("DOWN");
            if(touched) {
                ISFramework.moveToPart(index);

                // Tapping the island quest row while its detail is already open closes the panel.
                // Any other case selects slot 0 and opens the panel.
                if(str.equals("mission_hit")) {
                    if(state == 1 && selectedIndex == 0) {
                        nextState = idleFlag;
                    } else {
                        selectedIndex = 0;
                        nextState = readyFlag;
                        return;
                    }
                } else {
                    // Rows quest_hit1 to quest_hit3 toggle the detail panel for slots 1 to 3 the
                    // same way as the island row. A second tap on the open row closes it.
                    for(int i=1; i<4; i++) {
                        String hitString = "quest_hit" + i;
                        if(str.equals(hitString)) {
                            if(state == 1 && selectedIndex == i) {
                                nextState = idleFlag;
                            } else {
                                selectedIndex = i;
                                nextState = readyFlag;
                            }
                            return;
                        }
                    }
                }

                // The left bottom-bar button leaves the menu by switching the chat command mode
                // and the island screen banner mode.
                if(str.equals("bw_left_hit")) {
                    ISFramework.moveToPart(index);

                    // Go back
                    ChatCommandSender.setMode(3);
                    IslandMainScreen.setBannerMode(4);
                    return;
                }
            }
        }

        // guild quest view
        if(hasGuildQuest) {
            // The tab panel is tested against 15 touch points each frame, and only a point in the
            // DOWN action counts. hitTest returns a hit flag in element 0, with -1 meaning no hit,
            // and the chosen option in element 1.
            for(int touchID = 0; touchID < 15; touchID++) {
                TouchPoint point = TouchInput.getPoint(touchID);
                if (TouchInput.getAction(touchID) == TouchInput.TouchAction.DOWN) {
                    int[] selectIndex = guildQuestView.hitTest(point, new int[]{0, 0});
                    if (selectIndex[0] > -1) {
                        if (selectIndex[1] == 0) {
                            // Option 0 returns to the local quest list.
                            listMode = 0;
                        } else {
                            // show guild quest list
                            listMode = 1;
                            questEntries = NativeConnection.getGuildQuestList();
                            // An empty guild list with the preference flag still set means an
                            // assigned guild quest is gone. The notice appears once, because the
                            // flag is removed right away. dialogResult 1 makes update ignore the
                            // answer.
                            if (questEntries.size() == 0) {
                                SharedPreferences preferenceData = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
                                if (preferenceData.getBoolean(assignGqFlagKey, false)) {
                                    dialog.showTexts(ISFramework.getStringArray("guildquest_expired"));
                                    dialogResult = 1;
                                    SharedPreferences.Editor editor = preferenceData.edit();
                                    editor.remove(assignGqFlagKey);
                                    editor.commit();
                                }
                            }
                        }
                        // Switching tabs clears the selection and closes the detail panel, so a
                        // row index from one list is never reused in the other.
                        selectedIndex = noneIndex;
                        nextState = idleFlag;
                        return;
                    }
                }
            }
        }

        // Second pass, on the detail panel layout. It is skipped in effect while the panel is
        // closed, since update deletes that layout when state returns to 0.
        count = NativeUImanager.collectHits(questSsaFiles[1]);
        for(int index = 0; index < count; index+=2) {
            String str = NativeUImanager.hitResults[index];
            touched = NativeUImanager.hitResults[index+1].equals("DOWN");

            if(touched) {
                // If you press the delete button
                if(str.equals("delete_button_hit1")) {
                    // Give-up is allowed only for a filled slot 1 to 3 in local list mode. The
                    // island quest (slot 0) and guild list entries cannot be given up here.
                    if (selectedIndex > noneIndex && selectedIndex < 4 && questIds[selectedIndex] > 0 && listMode == 0) {
                        ISFramework.moveToPart(index);

                        // Asks for confirmation with the quest's title. The answer is handled in
                        // update, where selection 0 (the "yes" label, listed first) sends the
                        // give-up request.
                        dialog.showInputsWithLabels(new String[]{texts[selectedIndex + firstIndex], ISFramework.getString("quest_destroy")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        dialogResult = 0;
                        return;
                    }
                }
                // if you press the back button
                else if (str.equals("bw_right_hit")) {
                    // The right bottom-bar button only closes the detail panel and leaves the
                    // selection unchanged.
                    ISFramework.moveToPart(index);

                    nextState = idleFlag;
                    return;
                }
            }
        }
    }

    /**
     * Adds one kill to every active cell in every slot whose target name equals mobName exactly.
     * One monster can therefore count toward several quests at once. Cells with bit 31 clear are
     * item targets and are skipped.
     */
    public void countSlay(String mobName) {
        for(int qIndex=0; qIndex < questIds.length; qIndex++) {
            // check status flag
            for(int tIndex=0; tIndex < counters[qIndex].length; tIndex++){
                int curStatus = counters[qIndex][tIndex];

                // check quest activation status
                if((curStatus & 0x80000000) != 0x00) {
                    if(targets[qIndex][tIndex].equals(mobName)) {
                        // Strips the flag before counting. If the count were 0x7fffffff, adding
                        // one would wrap to negative, and the next branch resets it to 0.
                        int localCount = curStatus & 0x7fffffff;
                        localCount++;

                        if(localCount < 0) {
                            counters[qIndex][tIndex] = 0;
                        } else {
                            int maxCount = maxCounts[qIndex][tIndex];
                            // Counts are capped at the goal. For example, with a goal of 5, a
                            // count of 4 becomes 5 and posts "name 5/5", but a count of 5 would
                            // become 6, so it is held at 5 and no message is posted.
                            if(localCount > (maxCount & 0xff)) {
                                counters[qIndex][tIndex] = (maxCount & 0xff);
                            } else {
                                counters[qIndex][tIndex] = localCount;

                                // Quest monster hunting message
                                String[] nameParts = mobName.split("#");
                                int shownMax = maxCounts[qIndex][tIndex] & 0xff;
                                ChatLogView.getInstance().addMessage(6, 0, ISFramework.getString("format_quest_menu_mission_slay") + nameParts[0] + " " + counters[qIndex][tIndex] + "/" + shownMax);
                            }
                        }

                        // keep the activation flag
                        counters[qIndex][tIndex] |= 0x80000000;
                    }
                }
            }
        }
    }

    /**
     * Stores one of the ten flags for a quest and returns 0, or -1 when no matching slot is found.
     * The id is compared with the raw short, so an island quest carrying the completion bit 15 (a
     * negative short) no longer matches a non-negative id. index must be 0 to 9.
     */
    public int setQuestFlag(int qType, int questIdx, int index, int flag) {
        int ret = 0;
        if(qType == 0) {
            if(questIds[0] == questIdx) {
                questCounts[0][index] = (short)flag;
            } else {
                // quest not found
                ret = -1;
            }
        } else {
            // slot counts the slots checked without a match. It reaches 4 only when none of slots
            // 1..3 holds questIdx.
            int slot = 1;
            for(int i=1; i<4; i++) {
                if(questIds[i] == questIdx) {
                    questCounts[i][index] = (short)flag;
                    break;
                }
                slot++;
            }
            if(slot == 4) {
                // quest not found
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Registers an item target. The cell is found by its stored counter value (the index
     * argument), not by name, and the value is stored with bit 31 clear. A maxCount that casts to
     * byte 0 on an existing cell empties that cell instead.
     */
    public void setTarget(int qType, int questId, int index, String targetName, int maxCount) {
        if(qType == 0) {
            // The comparison casts questId to short, so only its low 16 bits must match the slot.
            if(questIds[0] == (short)questId) {
                int cell = 0;
                for(int i=0; i < counters[0].length; i++) {
                    if(counters[0][i] == index) {
                        targets[0][i] = new String(targetName);
                        maxCounts[0][i] = (byte)maxCount;
                        break;
                    }
                    cell++;
                }
                // cell equals the array length only when no cell matched. In that case the first
                // free cell (0) is claimed. If all five cells are taken, the target is dropped
                // without any error.
                if(cell == counters[0].length) {
                    for(int i=0; i< counters[0].length; i++) {
                        if(counters[0][i] == 0) {
                            counters[0][i] = index;
                            targets[0][i] = new String(targetName);
                            maxCounts[0][i] = (byte)maxCount;
                            break;
                        }
                    }
                } else {
                    if((byte)maxCount == 0) {
                        counters[0][cell] = 0;
                        targets[0][cell] = "";
                        maxCounts[0][cell] = 0;
                    }
                }
            }
        } else {
            // The non-island branch follows the same rules as slot 0 but stops at the first slot
            // with the id, so a duplicate id in a later slot is never updated.
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == (short)questId) {
                    int cell = 0;
                    for(int j=0; j < counters[i].length; j++) {
                        if(counters[i][j] == index) {
                            targets[i][j] = new String(targetName);
                            maxCounts[i][j] = (byte)maxCount;
                            break;
                        }
                        cell++;
                    }
                    if(cell == counters[i].length) {
                        for(int j=0; j < counters[i].length; j++) {
                            if(counters[i][j] == 0) {
                                counters[i][j] = index;
                                targets[i][j] = new String(targetName);
                                maxCounts[i][j] = (byte)maxCount;
                                break;
                            }
                        }
                    } else {
                        if((byte)maxCount == 0) {
                            counters[i][cell] = 0;
                            targets[i][cell] = "";
                            maxCounts[i][cell] = 0;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores the description text. The island comparison masks off bit 15, so the name can still
     * be set after removeQuest has marked the quest as completed.
     */
    public void setQuestName(int qType, int qId, String qName) {
        if(qType == 0) {
            int islandQuestId = questIds[0] & 0x7fff;
            if(islandQuestId == qId) {
                questNames[0] = qName;
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == qId) {
                    questNames[i] = qName;
                    break;
                }
            }
        }
    }

    /**
     * Title routing: qType 0 writes texts[0] and qType 2 writes texts[1], both only when the id
     * matches the island slot with bit 15 masked off. Any other qType writes texts[slot + 1] for
     * slots 1 to 3, which is texts[2] to texts[4].
     */
    public void setMissionText(int qType, int qId, String qMission) {
        if(qType == 0) {
            int islandQuestId = questIds[0] & 0x7fff;
            if(islandQuestId == qId) {
                texts[0] = qMission;
            }
        } else if(qType == 2) {
            int islandQuestId = questIds[0] & 0x7fff;
            if(islandQuestId == qId) {
                texts[1] = qMission;
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == qId) {
                    texts[i+1] = qMission;
                    break;
                }
            }
        }
    }

    /**
     * Syncs a kill target by name. With success and a non-zero goal, the cell keeps its count,
     * lowered to the new goal if it is above it, and is marked active. Otherwise the count
     * restarts at 0 with the flag set. The goal is replaced in both cases.
     */
    public void updateTarget(int qType, int qId, String gmName, int count, boolean success) {
        if(qType == 0) {
            if(questIds[0] == (short)qId) {
                int cell = 0;
                for(int i=0; i < counters[0].length; i++) {
                    // Null names become "" so that the equals call below can run on cells that
                    // were never filled.
                    if(targets[0][i] == null) {
                        targets[0][i] = "";
                    }
                    if(targets[0][i].equals(gmName)) {
                        int localCount = counters[0][i] & 0x7fffffff;
                        if(success && (byte)count != 0) {
                            // Lowering keeps bit 31, because only the difference is subtracted.
                            // For example, 0x80000007 (count 7) with a goal of 5 loses 2 and
                            // becomes 0x80000005.
                            if(localCount > count) {
                                counters[0][i] -= localCount - count;
                            } else {
                                counters[0][i] |= 0x80000000;
                            }
                        }
                        else {
                            counters[0][i] = 0x80000000;
                        }
                        maxCounts[0][i] = (byte)count;
                        break;
                    }
                    cell++;
                }
                // No cell matched by name. A non-zero goal claims the first cell whose raw value
                // is 0. An active cell at count 0 holds 0x80000000, so it is never treated as
                // free.
                if(cell == counters[0].length) {
                    // add mission
                    if((byte)count != 0) {
                        for(int i=0; i < counters[0].length; i++) {
                            if(counters[0][i] == 0) {
                                targets[0][i] = new String(gmName);
                                counters[0][i] = 0x80000000;
                                maxCounts[0][i] = (byte)count;
                                break;
                            }
                        }
                    }
                } else {
                    // A goal of 0 on an existing cell removes that cell.
                    if((byte)count == 0) {
                        counters[0][cell] = 0;
                        targets[0][cell] = "";
                        maxCounts[0][cell] = 0;
                    }
                }
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == (short)qId) {
                    int cell = 0;
                    for(int j=0; j<counters[i].length; j++) {
                        if(targets[i][j] == null) {
                            targets[i][j] = "";
                        }
                        if(targets[i][j].equals(gmName)) {
                            // In this branch, localCount keeps the flag bit and plainCount is the
                            // bare count. The arithmetic matches slot 0: only the excess over the
                            // goal is subtracted.
                            int localCount = counters[i][j];
                            int plainCount = localCount & 0x7fffffff;
                            if(success && (byte)count != 0) {
                                if(plainCount > count) {
                                    counters[i][j] = localCount - (plainCount - count);
                                } else {
                                    counters[i][j] = localCount | 0x80000000;
                                }
                            }
                            else {
                                counters[i][j] = 0x80000000;
                            }
                            maxCounts[i][j] = (byte)count;
                            break;
                        }
                        cell++;
                    }
                    if(cell == counters[i].length) {
                        // add mission
                        for(int j=0; j<counters[i].length; j++) {
                            if(counters[i][j] == 0) {
                                targets[i][j] = new String(gmName);
                                counters[i][j] = 0x80000000;
                                maxCounts[i][j] = (byte)count;
                                break;
                            }
                        }
                    } else {
                        if((byte)count == 0) {
                            counters[i][cell] = 0;
                            targets[i][cell] = "";
                            maxCounts[i][cell] = 0;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 on success, -2 if the id is already assigned and -1 if all three non-island slots
     * are taken. The island slot is overwritten whenever its raw value differs, including when it
     * holds a completed quest with bit 15 set.
     */
    public int assignQuest(int qType, int qId) {
        int ret = 0;
        if(qType == 0) {
            if(questIds[0] == qId) {
                // quest exist
                ret = -2;
            } else {
                questIds[0] = (short)qId;
            }
        } else {
            boolean exist = false;
            // The duplicate check runs over all slots first, so an id already in a later slot is
            // not assigned again to an earlier free slot.
            for(int qIndex = 1; qIndex < questIds.length; qIndex++) {
                if(questIds[qIndex] == qId) {
                    exist = true; break;
                }
            }
            if(exist) {
                ret = -2;
            } else {
                int qIndex;
                for(qIndex = 1; qIndex < questIds.length; qIndex++) {
                    if(questIds[qIndex] == 0) {
                        questIds[qIndex] = (short)qId;
                        break;
                    }
                }
                if(qIndex == questIds.length) {
                    // no empty slot
                    ret = -1;
                }
            }
        }
        return ret;
    }

    @Override
    public void onStop() {
        // Both layouts are released here; questSsaFiles stays null until load has run.
        if(questSsaFiles != null) {
            NativeUImanager.deleteSsaFile(questSsaFiles[0]);
            NativeUImanager.deleteSsaFile(questSsaFiles[1]);
        }
    }

    /**
     * Renders the header, the two mission titles, three quest or guild rows, the tab panel and,
     * when state is 1, the detail panel with description, key items and targets. The dialog is
     * drawn last so that it appears on top.
     */
    public void draw() {
        // detail text of the selected entry
        String temptext = "//@////";
        if(listMode == 1 && selectedIndex > noneIndex){
            if (selectedIndex-firstIndex < questEntries.size()) {
                GuildQuestEntry entry = (GuildQuestEntry) questEntries.get(selectedIndex-firstIndex);
                temptext = entry.detail + "@////";
            }
        } else {
            // In local list mode, selectedIndex 0 to 3 indexes questNames directly. A null or
            // empty name keeps the default text.
            if (questNames[selectedIndex] == null) questNames[selectedIndex] = "";
            if (questNames[selectedIndex].length() != 0)
                temptext = new String(questNames[selectedIndex]);
        }

        // Split with limit 2, so a '@' inside the key items stays in sections[1]. Every text used
        // here contains '@', which makes sections[1] always exist.
        String[] sections = temptext.split("@", 2);
        // Limit 3 keeps any further '/' inside the third line. The lengths are summed below to
        // detect a description that is entirely blank.
        String[] descLines = sections[0].split("/", 3);

        GlTextRenderer.setFontSize(lineHeight);
        GlTextRenderer.setTextColor(0xFFFFFFFF);

        int length = 0;
        for(String value : descLines) { length += value.length(); }
        // Normalises an empty island description to the same "//@////" form.
        if(questNames[0] == null) questNames[0] = "";
        if(questNames[0].length() == 0) {
            questNames[0] = "//@////";
        }
        // At most five key items. The loop that draws targets runs over this array, so a key
        // section with fewer '/' also shows fewer target rows.
        String[] keyItems = sections[1].split("/", 5);

        GlTextRenderer.drawTextCentered(labels[0], positions[26][0], positions[26][1]);
        GlTextRenderer.drawText(labels[1], positions[27][0], positions[27][1]);

        // Display mission titles
        for(int i=0; i<2; i++) {
            // Row i is highlighted when it equals selectedIndex + 1. Row 1 (texts[1]) is therefore
            // highlighted for the island selection, while row 0 can never be highlighted.
            if(i == (selectedIndex+firstIndex)) {
                GlTextRenderer.setTextColor(0xffffffff);
            }
            else {
                GlTextRenderer.setTextColor(0xffcbb99c);
            }

            if(texts[i]==null) texts[i] = "";
            // An empty texts[0] draws nothing, while an empty texts[1] shows "No Mission".
            if (texts[i].length() == 0) {
                if(i == noneIndex) {
                    drawText("", positions[i][0], positions[i][1], 1);
                }
                else {
                    drawText("No Mission", positions[i][0], positions[i][1], 1);
                }
            }
            else {
                drawText(texts[i], positions[i][0], positions[i][1], 1);
            }
        }

        // Display quest titles, or the guild quest list
        for(int i=firstIndex+1; i<texts.length; i++) {
            if(i == (selectedIndex+firstIndex)) {
                GlTextRenderer.setTextColor(0xffffffff);
            }
            else {
                GlTextRenderer.setTextColor(0xffcbb99c);
            }

            String text = null;
            if(listMode == 1){
                int index = i-2;
                if(index < questEntries.size()){
                    GuildQuestEntry entry = (GuildQuestEntry) questEntries.get(index);
                    text = entry.name + "(" + String.format(ISFramework.getString("guildshop_p"), entry.getPoints()) + ")";
                }
                else text = "";
            }else{
                if(texts[i]==null) texts[i] = "";
                text = texts[i];
            }

            if (text.length() == 0) {
                drawText("No Quest", positions[i][0], positions[i][1], 1);
            }
            else drawText(text, positions[i][0], positions[i][1], 1);
        }

        if(hasGuildQuest) {
            guildQuestView.draw();
        }

        // The detail layout is drawn unconditionally. Between update deleting it and state
        // becoming 1, it has no loaded content to show.
        NativeUImanager.drawSsaOne(questSsaFiles[1]);
        if(state == 1) {
            GlTextRenderer.setTextColor(0xffcbb99c);
            GlTextRenderer.drawText(labels[2], positions[29][0], positions[29][1]);
            GlTextRenderer.drawText(labels[3], positions[30][0], positions[30][1]);
            if(listMode == 1){
                GlTextRenderer.setTextColor(0xff9c9494);
            }
            else {
                // The give-up label is bright only under the same condition that handleInput uses
                // to allow the give-up dialog.
                if (selectedIndex > noneIndex && selectedIndex < 4 && questIds[selectedIndex] > 0)
                    GlTextRenderer.setTextColor(0xffffffff);
                else GlTextRenderer.setTextColor(0xff9c9494);
            }
            GlTextRenderer.drawText(labels[4], positions[31][0], positions[31][1]);
        }

        if(state == 1) {
            // For the island quest, reaching the highest stage in FileSizeTable replaces the
            // description with the not-implemented text.
            if(selectedIndex == 0 && getQuestStage() >= FileSizeTable.getMaxQuestStage()) {
                GlTextRenderer.setTextColor(0xff9c9494);
                String[] noImplementText = ISFramework.getStringArray("quest_noimplement");
                for (int i = 0; i < noImplementText.length; i++) {
                    drawText(noImplementText[i], positions[25][0], positions[25][1] + lineHeight*i, 0);
                }
            } else if(length == 0) {
                GlTextRenderer.setTextColor(0xff9c9494);
                String longertext = GuildQuestMenu.labels[5];
                drawText(longertext, positions[25][0], positions[25][1], 0);
            } else {
                // Description lines are stacked one lineHeight apart from the desc_hit position.
                for(int i=0; i<descLines.length; i++) {
                    GlTextRenderer.setTextColor(0xffffffff);
                    String longertext = descLines[i];
                    drawText(longertext, positions[25][0], positions[25][1] + lineHeight*i, 0);
                }
            }

            for(int i=0; i<keyItems.length; i++) {
                if(keyItems[i].length() == 0) {
                    GlTextRenderer.setTextColor(0xffcbb99c);
                    drawText("No KeyItem", positions[i+5][0], positions[i+5][1], 0);
                } else {
                    GlTextRenderer.setTextColor(0xffffffff); // Color white
                    drawText(keyItems[i], positions[i+5][0], positions[i+5][1], 0);
                }

                // In guild mode only the first target row has data, taken from the selected
                // entry's targetName, progress and goal. The other rows show "No Target".
                if(listMode == 1 && selectedIndex > noneIndex){
                    if (i == 0){
                        if (selectedIndex - firstIndex < questEntries.size()) {
                            GlTextRenderer.setTextColor(0xffffffff); // Color white
                            GuildQuestEntry entry = (GuildQuestEntry) questEntries.get(selectedIndex - firstIndex);
                            drawText(entry.targetName, positions[i + 10][0], positions[i + 10][1], 0);
                            drawText(entry.progress + "/", positions[i + 15][0], positions[i + 15][1], 2);
                            drawText(entry.goal, positions[i + 20][0], positions[i + 20][1], 2);
                        }else{
                            GlTextRenderer.setTextColor(0xffcbb99c);
                            drawText("No Target", positions[i + 10][0], positions[i + 10][1], 0);
                        }
                    } else {
                        GlTextRenderer.setTextColor(0xffcbb99c);
                        drawText("No Target", positions[i + 10][0], positions[i + 10][1], 0);
                    }
                } else {
                    if (targets[selectedIndex][i] == null) targets[selectedIndex][i] = "";
                    if (targets[selectedIndex][i].length() == 0) {
                        GlTextRenderer.setTextColor(0xffcbb99c);
                        drawText("No Target", positions[i + 10][0], positions[i + 10][1], 0);
                    } else {
                        int mobCount;
                        // The color shows the cell type: one color for active kill targets (bit 31
                        // set) and another for item targets.
                        if ((counters[selectedIndex][i] & 0x80000000) != 0)
                            GlTextRenderer.setTextColor(0xffff4040);
                        else GlTextRenderer.setTextColor(0xff40ff40);
                        mobCount = counters[selectedIndex][i] & 0x7fffffff;
                        // For item targets the stored value is an item id, so the count shown
                        // comes from the inventory and is capped at the goal. For example, 12
                        // items with a goal of 10 show "10/10".
                        if ((counters[selectedIndex][i] & 0x80000000) == 0) {
                            int itemCount = ItemInventory.getInstance().countItemsOfId(counters[selectedIndex][i]);
                            if (itemCount > (maxCounts[selectedIndex][i] & 0xff))
                                itemCount = (maxCounts[selectedIndex][i] & 0xff);
                            mobCount = itemCount;
                        }
                        drawText(targets[selectedIndex][i].split("#")[0], positions[i + 10][0], positions[i + 10][1], 0);
                        GlTextRenderer.setTextColor(0xffffffff); // Color white
                        drawText(mobCount + "/", positions[i + 15][0], positions[i + 15][1], 2);
                        drawText(((maxCounts[selectedIndex][i] & 0xff) + ""), positions[i + 20][0], positions[i + 20][1], 2);
                    }
                }
            }
        }
        dialog.drawWithInput();
    }

    /**
     * Index of the guild quest entry that the current timer belongs to.
     */
    public int getExpireIndex() { return expireIndex; }

    /**
     * Blanks every title, description, id, flag and target. Counters at 0 also free every cell for
     * the add paths of setTarget and updateTarget. The expiry timer and the UI state are left
     * untouched.
     */
    public void resetState() {
        for(int i=0; i < texts.length; i++) {
            texts[i] = "";
        }
        for(int i=0; i < questNames.length; i++) {
            questNames[i] = "";
            questIds[i] = 0;
            for(int j=0; j < questCounts[i].length; j++) {
                questCounts[i][j] = 0;
            }
            for(int k=0; k < counters[i].length; k++) {
                counters[i][k] = 0;
                maxCounts[i][k] = 0;
                targets[i][k] = "";
            }
        }
    }

    /**
     * 0 means "no timer"; it differs from -1, so isExpired becomes false and handleGuildLogs may
     * schedule again.
     */
    public void resetExpire() {
        expireTime = 0;
        expireIndex = -1;
    }

    /**
     * Sets up the menu. It loads the list layout at scale 2.0 and the detail layout at scale 1.0,
     * each with three part sheets, and caches the positions it needs. It then unloads the detail
     * layout until update reopens it, and resets state, listMode and dialogResult.
     */
    public void load() {
        questSsaFiles = GuildQuestMenu.questMissionFilesEn;
        String szPath = ReportConfig.reportDir;
        String ssaSzPath = GuildQuestMenu.questSsaFiles[0];
        String ssaSzPartsBmp = GuildQuestMenu.partsFiles[0];
        NativeUImanager.loadSsaFile(szPath, ssaSzPath, ssaSzPartsBmp, 2.0f);
        ssaSzPartsBmp = GuildQuestMenu.partsFiles[1];
        NativeUImanager.AddBmpFile(szPath, ssaSzPath, ssaSzPartsBmp);
        ssaSzPartsBmp = GuildQuestMenu.partsFiles[2];
        NativeUImanager.AddBmpFile(szPath, ssaSzPath, ssaSzPartsBmp);
        ssaSzPath = GuildQuestMenu.questSsaFiles[1];
        ssaSzPartsBmp = GuildQuestMenu.partsFiles[0];
        NativeUImanager.loadSsaFileB(szPath, ssaSzPath, ssaSzPartsBmp, 1.0f);
        ssaSzPartsBmp = GuildQuestMenu.partsFiles[1];
        NativeUImanager.AddBmpFile(szPath, ssaSzPath, ssaSzPartsBmp);
        ssaSzPartsBmp = GuildQuestMenu.partsFiles[2];
        NativeUImanager.AddBmpFile(szPath, ssaSzPath, ssaSzPartsBmp);

        // The list row positions are read at frame 1, where the rows are laid out. The header
        // parts are read after switching back to frame 0.
        NativeUImanager.gotoFrame(questSsaFiles[0], 1);

        int[][] tempPositrions = new int[32][4];
        tempPositrions[0] = NativeUImanager.getPartsPosition(questSsaFiles[0], "mission_str1");
        tempPositrions[1] = NativeUImanager.getPartsPosition(questSsaFiles[0], "mission_str2");
        tempPositrions[2] = NativeUImanager.getPartsPosition(questSsaFiles[0], "quest_str1");
        tempPositrions[3] = NativeUImanager.getPartsPosition(questSsaFiles[0], "quest_str2");
        tempPositrions[4] = NativeUImanager.getPartsPosition(questSsaFiles[0], "quest_str3");
        NativeUImanager.gotoFrame(questSsaFiles[0], 0);
        tempPositrions[26] = NativeUImanager.getPartsPosition(questSsaFiles[0], "bw_name_center");
        tempPositrions[27] = NativeUImanager.getPartsPosition(questSsaFiles[0], "bw_left_str");

        NativeUImanager.gotoFrame(questSsaFiles[1], 0);
        tempPositrions[5] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw1_str1");
        tempPositrions[6] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw2_str1");
        tempPositrions[7] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw3_str1");
        tempPositrions[8] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw4_str1");
        tempPositrions[9] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw5_str1");
        tempPositrions[10] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw1_str2");
        tempPositrions[11] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw2_str2");
        tempPositrions[12] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw3_str2");
        tempPositrions[13] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw4_str2");
        tempPositrions[14] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw5_str2");
        tempPositrions[15] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw1_str3");
        tempPositrions[16] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw2_str3");
        tempPositrions[17] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw3_str3");
        tempPositrions[18] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw4_str3");
        tempPositrions[19] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw5_str3");
        tempPositrions[20] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw1_str4");
        tempPositrions[21] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw2_str4");
        tempPositrions[22] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw3_str4");
        tempPositrions[23] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw4_str4");
        tempPositrions[24] = NativeUImanager.getPartsPosition(questSsaFiles[1], "sw5_str4");
        tempPositrions[25] = NativeUImanager.getPartsPosition(questSsaFiles[1], "desc_hit");
        tempPositrions[28] = NativeUImanager.getPartsPosition(questSsaFiles[1], "bw_right_str");
        tempPositrions[29] = NativeUImanager.getPartsPosition(questSsaFiles[1], "keyitem_str");
        tempPositrions[30] = NativeUImanager.getPartsPosition(questSsaFiles[1], "target_str");
        tempPositrions[31] = NativeUImanager.getPartsPosition(questSsaFiles[1], "delete_button_str1");

        // Only x and y are kept; elements 2 and 3 of each rectangle are used only for lineHeight
        // below.
        for(int i=0; i<positions.length; i++) {
            positions[i][0] = tempPositrions[i][0];
            positions[i][1] = tempPositrions[i][1];
        }

        NativeUImanager.deleteSsaFile(questSsaFiles[1]);
        // Rectangle element 3 minus element 1 gives the title height. For example, 100 and 130
        // give a lineHeight of 30.
        this.lineHeight = tempPositrions[0][3] - tempPositrions[0][1];

        NativeUImanager.gotoFrame(questSsaFiles[0], 0);
        NativeUImanager.gotoFrame(questSsaFiles[1], 0);
        state = idleFlag;
        nextState = idleFlag;
        dialog.load();
        listMode = idleFlag;
        dialogResult = 0;

        // The guild quest tab exists only for guild state 1 with a non-empty applicant list. Any
        // earlier panel is released before a new one is built, so repeated loads do not leak it.
        if(GameConfig.guildState == 1) {
            List applicantList = GuildInfo.getInstance().getMemberList().getApplicantList();
            hasGuildQuest = (applicantList.size() > 0) ? true : false;
            if (hasGuildQuest) {
                if (guildQuestView != null) guildQuestView.releaseResources();
                NativeUImanager.loadSsaFile(ReportConfig.reportDir, viewButtonFile, partsFiles[0], 2f);
                NativeUImanager.gotoFrame(viewButtonFile, readyFlag);

                // Asks the server for the current guild quest version while the panel is being
                // built.
                NativeConnection.requestCurrentGuildQuestVersion();

                // Despite the variable names, all of these arrays are part rectangles from the
                // button layout, passed as the panel's title, option centers and hit areas.
                int[] dualTitlePosition = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_title_center");
                int[] dualTitleFontSize = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_title_str");
                int[][] dualOptionPosition = new int[2][4];
                dualOptionPosition[0] = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_sub_center");
                dualOptionPosition[1] = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_guild_center");
                int[][] dualOptionFontSize = new int[2][4];
                dualOptionFontSize[0] = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_sub_hit");
                dualOptionFontSize[1] = NativeUImanager.getPartsPosition(viewButtonFile, "view_quest_guild_hit");

                guildQuestView = (new UiParts()).new DualOptionPanel(viewButtonFile, "view_quest_sub_hit", "view_quest_guild_hit", 55, ISFramework.getString("guildquest_title"), ISFramework.getString("guildquest_sub"), ISFramework.getString("guildquest_guild"), dualTitlePosition, dualTitleFontSize, dualOptionPosition, dualOptionFontSize);
                guildQuestView.init();
            }
        }
        else{
            hasGuildQuest = false;
        }
    }

    /**
     * True only after checkExpire has fired the timer; it is false while a timer is pending and
     * after resetExpire.
     */
    public boolean isExpired() { return this.expireTime == -1.0; }

    /**
     * Matches each guild log, whose first value is an entry id and whose second value is a value,
     * against the current guild quest list. Entries with id 19 restart the expiry timer. Every
     * other matching entry posts one chat line with the target name, the logged value and the
     * goal.
     */
    public void handleGuildLogs() {
        Vector vec = NativeConnection.getGuildQuestLogs();
        if(vec.size() == 0) return;

        List entries = NativeConnection.getGuildQuestList();
        for(Iterator item = vec.iterator();item.hasNext();) {
            Pair pair = (Pair)item.next();
            for(Iterator logEntry = entries.iterator();logEntry.hasNext();){
                GuildQuestEntry entry = (GuildQuestEntry) logEntry.next();
                if(entry.id == (Integer)pair.first){
                    int keyItemId = (Integer)pair.first;
                    if(keyItemId == 19) {
                        // A log for a different entry index throws away the old timer state, so a
                        // timer that has fired for one entry does not block scheduling another.
                        if(entry.index != getExpireIndex()){
                            resetExpire();
                        }

                        // progress and goal are read as minute values; a parse failure leaves the
                        // timer unchanged. For example, progress "600" and goal "630" give 30
                        // minutes, so the timer fires at now + 1,800,000 ms.
                        if(!isExpired()) {
                            try {
                                int startTime = Integer.parseInt(entry.progress);
                                int endTime = Integer.parseInt(entry.goal);
                                int duration = endTime - startTime;
                                // duration is in minutes
                                double exptime = (FrameTimer.getCurrentTimeMs() + duration * 60.0 * 1000.0);
                                setExpire(exptime, entry.index);
                            } catch (Exception e) {
                            }
                        }
                        // Keeps scanning, so the id 19 case never posts the log line and does not
                        // stop the inner loop.
                        continue;
                    }
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("guildquest_log"), entry.targetName, pair.second, entry.goal));
                    break;
                }
            }
        }
    }

    /**
     * delay is an absolute FrameTimer time in milliseconds, not a span.
     */
    public void setExpire(double delay, int expireIndex) {
        expireTime = delay;
        this.expireIndex = expireIndex;
    }

    /**
     * Runs once per frame. It resets the dialog, applies any pending state change, acts on a
     * confirmed dialog and updates the tab panel.
     */
    public void update() {
        dialog.reset();
        if(this.state != this.nextState) {
            // change quest detail animation
            if(this.nextState == this.readyFlag) {
                String szPath = ReportConfig.reportDir;
                String ssaSzPath = GuildQuestMenu.questSsaFiles[1];
                String ssaSzPartsBmp = GuildQuestMenu.partsFiles[0];
                NativeUImanager.loadSsaFileB(szPath, ssaSzPath, ssaSzPartsBmp, 1.0f);
                ssaSzPartsBmp = GuildQuestMenu.partsFiles[1];
                NativeUImanager.AddBmpFile(szPath, ssaSzPath, ssaSzPartsBmp);
            } else NativeUImanager.deleteSsaFile(questSsaFiles[1]);
            this.state = this.nextState;
            NativeUImanager.gotoFrame(questSsaFiles[0], this.state);
        }

        if(dialog.isConfirmed()) {
            switch(dialogResult) {
                case 0: {
                    // The give-up request is sent only for "yes" on a filled slot 1 to 3, with
                    // 100000 added to the quest id.
                    if(dialog.getSelection() == 0 && selectedIndex>noneIndex && selectedIndex < 4) {
                        if(questIds[selectedIndex] > 0)
                            NativeConnection.questGiveUp(questIds[selectedIndex] + 100000);
                    }
                } break;
            }
            // Clearing the selection keeps the same confirmation from being handled again on the
            // next frame.
            dialog.clearSelection();
        }
        if(hasGuildQuest){
            guildQuestView.update();
        }
    }

    // check quest expiration
    public void checkExpire() {
        // Skipped both when no timer is set (0) and when it has already fired (-1).
        if(this.expireTime <= 0.0) return;
        double curTime = FrameTimer.getCurrentTimeMs();
        if(curTime > this.expireTime) {
            // Marks the timer as fired before posting, so the message appears only once per
            // scheduled timer.
            this.clearExpireTimer();
            List entries = NativeConnection.getGuildQuestList();
            for(Iterator logEntry = entries.iterator();logEntry.hasNext(); ) {
                GuildQuestEntry entry = (GuildQuestEntry) logEntry.next();
                if(entry.id == 19){
                    // The goal is passed twice, so the line reports the quest as having reached
                    // its goal.
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("guildquest_log"), entry.targetName, entry.goal, entry.goal));
                    break;
                }
            }
        }
    }

    /**
     * Adds count to the active targets named gmName of the quest qId, clamped to their max count.
     * @return the new count of the matching target, or 0 if none
     */
    public int addProgress(int qType, int qId, String gmName, int count) {
        // First pass: every slot whose id equals qId is updated, whatever qType is. The change is
        // clamped to 0 to 255 and bit 31 is kept. For example, with a goal of 10, a count of 8
        // plus 5 gives 13, which becomes 10.
        for(int qIndex=0; qIndex < questIds.length; qIndex++) {
            if(questIds[qIndex] == qId) {
                for(int tIndex=0; tIndex < counters[qIndex].length; tIndex++) {
                    if((counters[qIndex][tIndex] & 0x80000000) != 0 && targets[qIndex][tIndex].equals(gmName)) {
                        int localCount = (counters[qIndex][tIndex] & 0x7fffffff) + count;
                        counters[qIndex][tIndex] = localCount;
                        if(localCount < 0) {
                            counters[qIndex][tIndex] = 0;
                        } else if(localCount > (maxCounts[qIndex][tIndex] & 0xff)) {
                            counters[qIndex][tIndex] = maxCounts[qIndex][tIndex] & 0xff;
                        }
                        counters[qIndex][tIndex] |= 0x80000000;
                    }
                }
            }
        }
        // Second pass: reads back the count from the slot that qType selects; only the first
        // active matching cell is reported.
        if(qType == 0) {
            if(questIds[0] == (short)qId) {
                for(int i=0; i < counters[0].length; i++) {
                    if((counters[0][i] & 0x80000000) != 0 && targets[0][i].equals(gmName)) {
                        return counters[0][i] & 0x7fffffff;
                    }
                }
            }
            return 0;
        }
        for(int i=1; i < questIds.length; i++) {
            if(questIds[i] == (short)qId) {
                for(int j=0; j < counters[i].length; j++) {
                    if((counters[i][j] & 0x80000000) != 0 && targets[i][j].equals(gmName)) {
                        return counters[i][j] & 0x7fffffff;
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Reports a killed monster to the event handler and the server.
     */
    public void sendKillMonster(int monsterId) {
        // The local mob cache is tried first, and NativeConnection is asked only on a miss. An
        // unknown id sends nothing.
        BattleCharacter bmoChar = MobCache.getInstance().lookupMob(monsterId);
        if (bmoChar == null) {
            bmoChar = NativeConnection.findMonster(monsterId);
        }
        if (bmoChar != null) {
            try {
                // The same label goes to the script event handler and the server; any exception is
                // passed to the crash reporter and not rethrown.
                ScriptManager.getInstance().getEventHandler().countSlay(bmoChar.getLabel());
                NativeConnection.AddMissionKillMonster(bmoChar.getLabel(), 1);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
    }

    /**
     * Returns 1 if the quest is assigned, otherwise 0.
     * @param missionIdx Mission index (0 = island quest)
     */
    public int hasQuest(int missionIdx, int questId) {
        // Raw comparison, so a completed island quest (bit 15 set) is not reported as held.
        if(missionIdx == 0) {
            if(questIds[0] == questId) {
                return 1;
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == questId) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 1 if the active target gmName of the quest has reached its max count, otherwise 0.
     */
    public int isTargetDone(int qType, int qId, String gmName) {
        // Only the first active cell whose name matches decides the result, and item targets with
        // bit 31 clear are never counted as done.
        if(qType == 0) {
            if(questIds[0] == (short)qId) {
                for(int i=0; i < counters[0].length; i++) {
                    if((counters[0][i] & 0x80000000) != 0 && targets[0][i].equals(gmName)) {
                        if((counters[0][i] & 0x7fffffff) >= (maxCounts[0][i] & 0xff)) {
                            return 1;
                        }
                        else return 0;
                    }
                }
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == (short)qId) {
                    for(int j=0; j < counters[i].length; j++) {
                        if ((counters[i][j] & 0x80000000) != 0 && targets[i][j].equals(gmName)) {
                            if((counters[i][j] & 0x7fffffff) >= (maxCounts[i][j] & 0xff)) {
                                return 1;
                            }
                            else return 0;
                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Draws quest text; the last argument is not used.
     * @param text Text to draw
     * @param x X position
     * @param y Y position
     */
    public void drawText(String text, int x, int y, int height) {
        GlTextRenderer.drawText(text, x, y);
    }

    /**
     * Resets the target counters of a quest.
     * @param missionIdx Mission index (0 = island quest)
     * @param mapId Quest ID (-1 clears all non-island quests)
     */
    public void clearQuest(int missionIdx, int mapId) {
        // Titles, descriptions and ids are kept; removeQuest clears those. The -1 wildcard applies
        // only to the non-island branch.
        if(missionIdx == 0) {
            if (questIds[0] == (short) mapId) {
                for (int i = 0; i < counters[0].length; i++) {
                    counters[0][i] = 0;
                    targets[0][i] = "";
                    maxCounts[0][i] = 0;
                }
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                if(questIds[i] == (short)mapId || (mapId == -1)) {
                    for(int j=0; j < counters[i].length; j++) {
                        counters[i][j] = 0;
                        targets[i][j] = "";
                        maxCounts[i][j] = 0;
                    }
                }
            }
        }
    }

    /**
     * Completely resets a quest; the island quest is marked as completed instead.
     * @param missionIdx Mission index (0 = island quest)
     * @param mapId Quest ID (-1 clears all non-island quests)
     */
    public void removeQuest(int missionIdx, int mapId) {
        // Target cells are cleared first, so both paths below start from empty targets.
        clearQuest(missionIdx, mapId);

        if(missionIdx == 0) {
            if (questIds[0] == (short) mapId) {
                questIds[0] = (short) mapId;
                // The island quest keeps its id with bit 15 set as the completed marker. For
                // example, 3 becomes 0x8003, and getQuestStage then returns 3. Its mission title
                // texts[1] is cleared, while texts[0] and the description are kept.
                questIds[0] |= 0x8000;
                for (int i = 0; i < questCounts[0].length; i++)
                    questCounts[0][i] = 0;
                texts[1] = "";
            }
        } else {
            for(int i=1; i < questIds.length; i++) {
                // Non-island slots are freed outright, so assignQuest and findFreeSlot can reuse
                // them.
                if(questIds[i] == mapId || (mapId == -1)) {
                    questIds[i] = 0;
                    for (int j = 0; j < questCounts[i].length; j++)
                        questCounts[i][j] = 0;
                    questNames[i] = "";
                    texts[i+1] = "";
                }
            }
        }
    }

    /**
     * Returns the island quest stage.
     */
    public int getQuestStage() {
        // bit 15: completion status.
        if((questIds[0] & 0x8000) != 0) {
            // Completed: the stage is the id itself. For example, 0x8004 gives 4, while an active
            // quest with id 4 gives 3 through the branch below, and id 0 is clamped to 0.
            return (questIds[0] & 0x7fff);
        } else {
            // current stage
            int stage = (questIds[0] & 0x7fff) - 1;
            if(stage < 0) stage = 0;
            return stage;
        }
    }

    /**
     * Returns the island quest flags as bytes.
     */
    public byte[] getStageBytes() {
        // Each 16-bit flag is cut to its low 8 bits; for example, 0x0123 becomes 0x23.
        byte[] stage = new byte[10];
        for(int i=0; i < 10; i++) {
            stage[i] = (byte)questCounts[0][i];
        }
        return stage;
    }

    /**
     * Returns the island quest ID including the completion flag.
     */
    public int getQuestId() {
        // The short is widened with its sign, so a completed island quest comes back negative. For
        // example, 0x8003 returns -32765.
        return questIds[0];
    }

    /**
     * Finds the first empty non-island quest slot.
     * @return Index of first empty slot, or -1 if all slots are full
     */
    public int findFreeSlot() {
        // Searches only slots 1 to 3; the island slot is never offered.
        for(int i = 1; i < questIds.length; i++) {
            if (questIds[i] == 0) {
                return i;
            }
        }
        // no empty spot
        return -1;
    }

    /**
     * Returns the flag as an unsigned value from 0 to 65535. An unknown quest also returns 0, so a
     * missing quest looks the same as a cleared flag. The raw id comparison means a completed
     * island quest does not match.
     */
    public int getFlag(int qType, int qIndex, int index) {
        if(qType == 0) {
            if(questIds[0] == qIndex) {
                return (questCounts[0][index] & 0xffff);
            } else return 0;
        } else {
            for(int i=1; i<4; i++) {
                if(questIds[i] == qIndex) {
                    return (questCounts[i][index] & 0xffff);
                }
            }
            return 0;
        }
    }
}
