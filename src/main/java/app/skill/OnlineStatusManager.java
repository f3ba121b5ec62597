/*
 * Keeps the player's online status in static fields of a lazily created singleton: a committed
 * base status and a current status. The current status goes to the server through NativeConnection
 * whenever it differs from the base or an idle-away revert is pending. An ordered lineup of slots,
 * one per status id, decides which statuses cycleStatus steps through. Its order and each slot's
 * enabled flag are saved to and restored from SharedPreferences as comma-separated id strings.
 * idleTick switches to AWAY after enough frame time and revertStatus returns to the base, while
 * server-reported statuses keyed by job id drive initFromServer and the change popup.
 */
package app.skill;

import android.content.SharedPreferences;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class OnlineStatusManager {
    /**
     * Created by getInstance; the status fields below are static, so each construction resets them
     * for the whole process.
     */
    private static OnlineStatusManager instance;
    /**
     * The status to return to: set by commitStatus, cycleStatus and initFromServer, and saved by
     * idleTick before it switches to AWAY.
     */
    private static OnlineStatus baseStatus;
    private static OnlineStatus currentStatus;
    private static boolean listVisible;
    private static boolean textVisible;
    private static boolean iconVisible;
    private static int selectionIndex;
    /**
     * Idle limit compared against idleElapsed; 0 disables the away switch, otherwise
     * setAwayTimeout stores its argument times 18000.
     */
    public static int awayTimeout;
    /**
     * Accumulated frame time since the last restart; every restart sets it to 0.001, not 0.
     */
    private static float idleElapsed;
    private static boolean ready;
    private static boolean firstLaunch = true;
    private static boolean pendingSave = false;
    /**
     * Indexed by status id 0..7, in the same order as OnlineStatus; findSlotIndex compares slot
     * names with these entries.
     */
    public static final String[] statusNames = {
        ISFramework.getString("online_status_none"),
        ISFramework.getString("online_status_party"),
        ISFramework.getString("online_status_busy"),
        ISFramework.getString("online_status_away"),
        ISFramework.getString("online_status_guild"),
        ISFramework.getString("online_status_group"),
        ISFramework.getString("online_status_coop"),
        ISFramework.getString("online_status_friend")
    };
    
    /**
     * Asset paths inside ui.zip, indexed by status id; createPanels loads one sprite per entry.
     */
    public static final String[] statusIconPaths = {
        "ui/icon/online_status_none.dat",
        "ui/icon/online_status_party.dat",
        "ui/icon/online_status_busy.dat",
        "ui/icon/online_status_away.dat",
        "ui/icon/online_status_guild.dat",
        "ui/icon/online_status_group.dat",
        "ui/icon/online_status_coop.dat",
        "ui/icon/online_status_friend.dat"
    };
    
    public static final String[] shortcutIconPaths = {
        "ui/icon/online_status_shortcut_none.dat",
        "ui/icon/online_status_shortcut_party.dat",
        "ui/icon/online_status_shortcut_busy.dat",
        "ui/icon/online_status_shortcut_away.dat",
        "ui/icon/online_status_shortcut_guild.dat",
        "ui/icon/online_status_shortcut_group.dat",
        "ui/icon/online_status_shortcut_coop.dat",
        "ui/icon/online_status_shortcut_friend.dat"
    };
    
    /**
     * One sprite per status id, built by createPanels and null again after release; drawPanel and
     * getCurrentPanel index it directly.
     */
    Sprite[] statusPanels;
    Sprite defaultPanel;
    /**
     * Maps a lineup id to a status id; with this identity order an id and its status id are equal.
     */
    private int[] indexOrder = {0, 1, 2, 3, 4, 5, 6, 7};
    private String firstSettingKey = "FirstSettingOnlineStatus";
    /**
     * Lineup in display order; each slot's id is the status id it stands for, and its enabled flag
     * decides whether cycleStatus may stop on it.
     */
    public LinkedList<LineupSlot> slots;
    /**
     * Server-reported status id per job id; putMultiStatus never stores key 0.
     */
    private HashMap multiStatusMap;
    /**
     * Set when idleTick switches to AWAY; it makes sendStatus send even the base status and lets
     * revertStatus act.
     */
    private boolean revertPending = false;
    private boolean initialized = true;

    public enum OnlineStatus {
        NONE, PARTY, BUSY, AWAY, GUILD, GROUP, COOP, FRIEND;
    }

    public static OnlineStatusManager getInstance() {
        if (instance == null) {
            instance = new OnlineStatusManager();
        }
        return instance;
    }

    public OnlineStatusManager() {
        // Both statuses start as NONE and the idle timer restarts; these fields are static, so the
        // reset applies process-wide.
        baseStatus = currentStatus = OnlineStatus.NONE;
        this.slots = new LinkedList();
        idleElapsed = 0.001F;
        this.multiStatusMap = new HashMap();
        ready = false;
        // loadLineup reads the key built from prefix plus key, here OnlineStatus1; on false the
        // default order 0..7 is built instead.
        if (!this.loadLineup(1, "OnlineStatus", this.indexOrder)) {
            this.resetLineup(1, this.indexOrder);
        }

        // Must run after the lineup exists because the saved flags are applied to slots by
        // position; its result is ignored, so on failure the slots keep whatever flags were
        // already set.
        this.loadLineupPrefs(1, "ShortCutLineUPOnlineStatus", this.indexOrder);
    }

    /**
     * Joins slot ids in lineup order with commas, for example ids 3, 0, 1 give "3,0,1"; an empty
     * lineup gives an empty string. saveSlotIds stores this and loadLineup parses it back.
     */
    public String buildSlotIdString() {
        String result = new String();

        for (int i = 0; i < this.slots.size(); ++i) {
            if (i > 0) {
                result = result + ",";
            }

            result = result + String.valueOf(this.slots.get(i).getId());
        }

        return result;
    }

    // Restores the saved lineup order; out-of-range and duplicate entries are dropped, missing ones appended
    public boolean loadLineup(int key, String prefix, int[] order) {
        // A non-numeric entry makes parseInt throw before the lineup is touched, and the catch
        // returns false.
        try {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            String saved = prefs.getString(prefix + key, (String)null);
            ArrayList ids = new ArrayList();
            // No saved value builds the default order and still returns true; an empty saved
            // string returns false instead.
            if (saved != null) {
                if (saved.equals("")) {
                    return false;
                }

                String[] parts = saved.split(",");

                int rejected;
                for (rejected = 0; rejected < parts.length; ++rejected) {
                    ids.add(Integer.parseInt(parts[rejected]));
                }

                rejected = 0;

                int check = 0;
                // Drops each id outside 0..order.length-1 in place, advancing check only when an
                // entry is kept; in release mode 1 each drop shows a toast. For example with 8
                // statuses "2,9,0" loses the 9 and the method then returns false.
                while (check < ids.size()) {
                    if ((Integer) ids.get(check) < order.length && (Integer) ids.get(check) >= 0) {
                        ++check;
                    } else {
                        ids.remove(check);
                        if (ReportConfig.getReleaseMode() == 1) {
                            ISFramework.showToast("不正ボタン配列(配列範囲外)");
                        }

                        rejected = 1;
                    }
                }

                if (rejected == 1) {
                    return false;
                }

                int index;
                // If any id was out of range the saved lineup is not applied at all and the method
                // returns false, so the caller can fall back to the default lineup.
                if (rejected != 1) {
                    // Removes later repeats of each id and keeps the first one; for example
                    // "2,2,0" becomes 2,0.
                    for (index = 0; index < ids.size(); ++index) {
                        int other = index + 1;
                        while (other < ids.size()) {
                            if (ids.get(index) == ids.get(other)) {
                                ids.remove(other);
                                if (ReportConfig.getReleaseMode() == 1) {
                                    ISFramework.showToast("不正ボタン配列(ボタン重複)");
                                }
                            } else {
                                ++other;
                            }
                        }
                    }

                    // After the range check and de-duplication the ids are distinct values below
                    // order.length, so the list can only be shorter, never longer; missing ids are
                    // appended in ascending order. Continuing the example, 2,0 gains 1,3,4,5,6,7
                    // and buildLineup receives 2,0,1,3,4,5,6,7.
                    if (order.length != ids.size()) {
                        if (order.length >= ids.size() && order.length > ids.size()) {
                            Vector missing = new Vector();

                            for (index = 0; index < order.length; ++index) {
                                int position = 0;
                                // Searches for an id whose status equals the status of index; with
                                // the identity indexOrder this is a search for index itself.
                                while (position < ids.size() && order[index] != order[(Integer) ids.get(position)]) {
                                    ++position;
                                }

                                if (position >= ids.size()) {
                                    missing.add(index);
                                }
                            }

                            for (int i = 0; i < missing.size(); ++i) {
                                ids.add((Integer) missing.get(i));
                            }
                        }

                        this.buildLineup(key, order, ids);
                    } else {
                        this.buildLineup(key, order, ids);
                    }
                }
            } else {
                this.resetLineup(key, order);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Restores which slots are enabled; -1 marks a disabled slot
    public boolean loadLineupPrefs(int key, String prefix, int[] order) {
        try {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            String saved = prefs.getString(prefix + key, (String)null);
            ArrayList ids = new ArrayList();
            // A missing key or an empty saved string enables every slot and returns true.
            if (saved != null) {
                if (saved.equals("")) {
                    for (int i = 0; i < this.slots.size(); ++i) {
                        ((LineupSlot)this.slots.get(i)).setEnabled(true);
                    }

                    return true;
                }

                String[] parts = saved.split(",");

                for (int i = 0; i < parts.length; ++i) {
                    ids.add(Integer.parseInt(parts[i]));
                }

                boolean rejected = false;

                int check = 0;
                // Accepts -1 as the disabled marker plus ids below order.length; one bad value
                // makes the whole saved list ignored and every slot enabled.
                while (check < ids.size()) {
                    if ((Integer) ids.get(check) < order.length && (Integer) ids.get(check) >= -1) {
                        ++check;
                    } else {
                        ids.remove(check);
                        if (ReportConfig.getReleaseMode() == 1) {
                            ISFramework.showToast("不正ボタン描画配列(配列範囲外)");
                        }

                        rejected = true;
                    }
                }

                if (rejected) {
                    for (int i = 0; i < this.slots.size(); ++i) {
                        ((LineupSlot)this.slots.get(i)).setEnabled(true);
                    }
                } else {
                    // Flags are applied by position, not by id: entry i sets slot i, so "0,-1,2"
                    // disables the second slot. A saved list longer than the lineup makes
                    // slots.get throw after the earlier slots were set, and the catch returns
                    // false.
                    for (int i = 0; i < ids.size(); ++i) {
                        if ((Integer) ids.get(i) != -1) {
                            ((LineupSlot)this.slots.get(i)).setEnabled(true);
                        } else {
                            ((LineupSlot)this.slots.get(i)).setEnabled(false);
                        }
                    }
                }
            } else {
                for (int i = 0; i < this.slots.size(); ++i) {
                    ((LineupSlot)this.slots.get(i)).setEnabled(true);
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the pattern from buildEnabledLineupString under prefix plus key, for example
     * ShortCutLineUPOnlineStatus1 for loadLineupPrefs; commit writes synchronously and any
     * exception returns false.
     */
    public boolean saveEnabledLineup(int key, String prefix) {
        try {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String data = this.buildEnabledLineupString();
            if (data == null) {
                return false;
            }

            editor.remove(prefix + key);
            editor.putString(prefix + key, data);
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the default lineup where position i holds id i, for example 0..7 for the eight
     * statuses.
     */
    public void resetLineup(int key, int[] order) {
        ArrayList ids = new ArrayList();
        ids.clear();

        for (int i = 0; i < order.length; ++i) {
            ids.add(i);
        }

        this.buildLineup(key, order, ids);
    }

    /**
     * Replaces the lineup: position i gets a slot for status order[ids.get(i)] whose id is
     * ids.get(i). ids must hold at least order.length entries, or get throws after the list was
     * cleared; an empty order leaves the current lineup as it is.
     */
    public void buildLineup(int key, int[] order, ArrayList<Integer> ids) {
        if (order.length != 0) {
            if (this.slots != null) {
                this.slots.clear();
            }
            LineupSlot slot = new LineupSlot();

            for (int i = 0; i < order.length; ++i) {
                int status = order[ids.get(i)];
                String statusName = statusNames[status];
                switch (status) {
                    case 0:
                        slot = this.new NoneSlot(ids.get(i));
                        break;
                    case 1:
                        slot = this.new PartySlot(ids.get(i));
                        break;
                    case 2:
                        slot = this.new BusySlot(ids.get(i));
                        break;
                    case 3:
                        slot = this.new AwaySlot(ids.get(i));
                        break;
                    case 4:
                        slot = this.new GuildSlot(ids.get(i));
                        break;
                    case 5:
                        slot = this.new GroupSlot(ids.get(i));
                        break;
                    case 6:
                        slot = this.new CoopSlot(ids.get(i));
                        break;
                    case 7:
                        slot = this.new FriendSlot(ids.get(i));
                }

                this.slots.add(slot);
            }

        }
    }

    /**
     * Always restarts the idle timer, but reverts only after idleTick set revertPending and while
     * the status still differs from the base. sendStatus runs while revertPending is still true,
     * which is what makes it send the base status; clearing the flag first would skip the send.
     */
    public void revertStatus() {
        idleElapsed = 0.001F;
        if (currentStatus != baseStatus && this.revertPending) {
            this.sendStatus(baseStatus);
            currentStatus = baseStatus;
            String message = String.format(ISFramework.getString("online_status_change_reverse"), statusNames[this.statusToId(currentStatus)]);
            ChatLogView.getInstance().addMessage(7, 0, message);
            this.revertPending = false;
        }
    }

    /**
     * Saves the lineup order from buildSlotIdString under prefix plus key, for example
     * OnlineStatus1, which loadLineup reads back.
     */
    public boolean saveSlotIds(int key, String prefix) {
        try {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String data = this.buildSlotIdString();
            if (data == null) {
                return false;
            }

            editor.remove(prefix + key);
            editor.putString(prefix + key, data);
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records the status locally on every call but contacts the server only when it differs from
     * the base or a revert is pending; the server receives the player's job id and the numeric
     * status id.
     */
    public void sendStatus(OnlineStatus status) {
        currentStatus = status;
        if (status != baseStatus) {
            NativeConnection.sendPlayerOnlineStatus(PlayerActor.getInstance2().getJobId(), this.statusToId(status));
        } else if (this.revertPending) {
            NativeConnection.sendPlayerOnlineStatus(PlayerActor.getInstance2().getJobId(), this.statusToId(status));
        }

    }

    public void setSelectionIndex(int index) {
        selectionIndex = index;
    }

    /**
     * statusMode 0 forces the list hidden; otherwise an argument of 0 shows it and any other value
     * hides it. The text and icon setters below follow the same rule.
     */
    public void setListVisible(int value) {
        if (GameConfig.statusMode == 0) {
            listVisible = false;
        } else {
            listVisible = value == 0;
        }

    }

    public void setTextVisible(int value) {
        if (GameConfig.statusMode == 0) {
            textVisible = false;
        } else {
            textVisible = value == 0;
        }

    }

    public void setIconVisible(int value) {
        if (GameConfig.statusMode == 0) {
            iconVisible = false;
        } else {
            iconVisible = value == 0;
        }

    }

    public void setFirstLaunch(boolean value) {
        firstLaunch = value;
    }

    /**
     * Key 0 is ignored, so getMultiStatus(0) always yields -1.
     */
    public void putMultiStatus(int key, short status) {
        if (key != 0) {
            this.multiStatusMap.put(key, status);
        }

    }

    /**
     * Makes the current status the one that sendStatus and revertStatus compare against.
     */
    public void commitStatus() {
        baseStatus = currentStatus;
    }

    public void setReady(boolean value) {
        ready = value;
    }

    public void setPendingSave(boolean value) {
        pendingSave = value;
    }

    /**
     * A timeout of 0 disables the away switch and reverts a pending away; any other value is
     * multiplied by 18000, for example 2 gives 36000, and the idle timer restarts.
     */
    public void setAwayTimeout(int timeout) {
        if (timeout == 0) {
            awayTimeout = 0;
            this.revertStatus();
        } else if (timeout != 0) {
            awayTimeout = timeout * 18000;
            idleElapsed = 0.001F;
        }

    }

    public boolean isListVisible() {
        return listVisible;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public int getSlotId(int position) {
        return ((LineupSlot)this.slots.get(position)).getId();
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Returns -1 when nothing has been stored or the key is missing; the empty case also writes a
     * debug log line.
     */
    public short getMultiStatus(int key) {
        if (this.multiStatusMap.isEmpty()) {
            Log.d("online_status", "multiOnlineStatus is Empty");
            return -1;
        } else {
            return (Short) (this.multiStatusMap.containsKey(key) ? (Short)this.multiStatusMap.get(key) : -1);
        }
    }

    /**
     * Takes the server's status for the player's job id; a missing entry gives -1, which
     * intToStatus maps to NONE. Setting both statuses leaves nothing pending.
     */
    public void initFromServer() {
        baseStatus = currentStatus = this.intToStatus(getInstance().getMultiStatus(PlayerActor.getInstance2().getJobId()));
        firstLaunch = false;
    }

    /**
     * Inverse of statusToId; any id outside 1..7, including -1, gives NONE.
     */
    public OnlineStatus intToStatus(int id) {
        OnlineStatus status = OnlineStatus.NONE;
        switch (id) {
            case 1:
                status = OnlineStatus.PARTY;
                break;
            case 2:
                status = OnlineStatus.BUSY;
                break;
            case 3:
                status = OnlineStatus.AWAY;
                break;
            case 4:
                status = OnlineStatus.GUILD;
                break;
            case 5:
                status = OnlineStatus.GROUP;
                break;
            case 6:
                status = OnlineStatus.COOP;
                break;
            case 7:
                status = OnlineStatus.FRIEND;
        }

        return status;
    }

    /**
     * Gives the same number as statusToId(currentStatus); used to index statusNames and
     * statusPanels.
     */
    public int getCurrentIndex() {
        byte index = 0;
        switch (currentStatus) {
            case COOP:
                index = 6;
                break;
            case GROUP:
                index = 5;
                break;
            case GUILD:
                index = 4;
                break;
            case AWAY:
                index = 3;
                break;
            case BUSY:
                index = 2;
                break;
            case PARTY:
                index = 1;
                break;
            case FRIEND:
                index = 7;
                break;
            default:
                index = 0;
        }

        return index;
    }

    public short statusToId(OnlineStatus status) {
        short id = 0;
        switch (status) {
            case NONE:
                id = 0;
                break;
            case PARTY:
                id = 1;
                break;
            case BUSY:
                id = 2;
                break;
            case AWAY:
                id = 3;
                break;
            case GUILD:
                id = 4;
                break;
            case GROUP:
                id = 5;
                break;
            case COOP:
                id = 6;
                break;
            case FRIEND:
                id = 7;
        }

        return id;
    }

    public String getCurrentName() {
        return statusNames[this.getCurrentIndex()];
    }

    /**
     * Width, as measured by GlTextRenderer, of the current name with a leading colon.
     */
    public float getCurrentWidth() {
        return GlTextRenderer.measureTextWidth(":" + statusNames[this.getCurrentIndex()]);
    }

    /**
     * Reads the names field directly, so unlike getNames it never returns the "???" replacement.
     */
    public String getSlotName(int position) {
        String name = new String();
        name = ((LineupSlot)this.slots.get(position)).names[0];
        return name;
    }

    public Sprite getCurrentPanel() {
        return statusPanels[this.getCurrentIndex()];
    }

    /**
     * Like buildSlotIdString but writes -1 for disabled slots, for example ids 0, 1, 2 with the
     * second disabled give "0,-1,2"; loadLineupPrefs parses this back by position.
     */
    public String buildEnabledLineupString() {
        String result = new String();

        for (int i = 0; i < this.slots.size(); ++i) {
            if (((LineupSlot)this.slots.get(i)).isEnabled()) {
                if (i > 0) {
                    result = result + ",";
                }

                result = result + String.valueOf(((LineupSlot)this.slots.get(i)).getId());
            } else {
                if (i > 0) {
                    result = result + ",";
                }

                result = result + "-1";
            }
        }

        return result;
    }

    /**
     * Ids outside 0..7 fall back to the NoDisplay string, and hidden text overrides even a valid
     * id.
     */
    public String getStatusText(int status) {
        String text;
        switch (status) {
            case 0:
                text = ISFramework.getString("online_status_none");
                break;
            case 1:
                text = ISFramework.getString("online_status_party");
                break;
            case 2:
                text = ISFramework.getString("online_status_busy");
                break;
            case 3:
                text = ISFramework.getString("online_status_away");
                break;
            case 4:
                text = ISFramework.getString("online_status_guild");
                break;
            case 5:
                text = ISFramework.getString("online_status_group");
                break;
            case 6:
                text = ISFramework.getString("online_status_coop");
                break;
            case 7:
                text = ISFramework.getString("online_status_friend");
                break;
            default:
                text = ISFramework.getString("online_status_NoDisplay");
        }

        if (!this.isTextVisible()) {
            text = ISFramework.getString("online_status_NoDisplay");
        }

        return text;
    }

    /**
     * Loads one sprite per icon path from ui.zip; must run before getCurrentPanel, or before
     * drawPanel with useStatusPanel set.
     */
    public void createPanels() {
        this.statusPanels = new Sprite[statusIconPaths.length];

        for (int i = 0; i < statusIconPaths.length; ++i) {
            this.statusPanels[i] = new Sprite();
            this.statusPanels[i].loadFromZip("ui.zip", statusIconPaths[i]);
        }

    }

    /**
     * Releases every status sprite but keeps the array, which release() then drops; with no panels
     * created it does nothing.
     */
    public void updatePanels() {
        int i;
        if (this.statusPanels != null) {
            for (i = 0; i < this.statusPanels.length; ++i) {
                this.statusPanels[i].release();
            }
        }

    }

    /**
     * Draws the status name as text; the colour keeps the caller's top byte and sets the lower 24
     * bits to ones, for example 0x80123456 becomes 0x80FFFFFF.
     */
    public void drawStatusIcon(int x, int y, int color, short status) {
        String name = statusNames[status];
        GlTextRenderer.setTextColor(color & -16777216 | 16777215);
        GlTextRenderer.drawText(name, x, y);
    }

    /**
     * With useStatusPanel, status indexes statusPanels, so it must be 0..7 and createPanels must
     * have run; otherwise defaultPanel is drawn.
     */
    public void drawPanel(int x, int y, int width, int height, short status, boolean useStatusPanel) {
        if (useStatusPanel) {
            this.statusPanels[status].setOffset(x, y);
            this.statusPanels[status].setSize(width, height);
            this.statusPanels[status].draw();
        } else {
            this.defaultPanel.setOffset(x, y);
            this.defaultPanel.setSize(width, height);
            this.defaultPanel.draw();
        }

    }

    /**
     * Steps from the current status's lineup position to the next enabled slot, wrapping after
     * statusNames.length positions, so the lineup needs one slot per status. For example, with
     * PARTY at position 1 and position 2 disabled, it lands on position 3. If the current slot is
     * the only enabled one, it is reached again after seven skips. Eight skips mean no slot is
     * enabled, which posts a notice and returns false.
     */
    public boolean cycleStatus() {
        int position = this.findSlotIndex(this.getCurrentIndex());
        ++position;
        if (position >= statusNames.length) {
            position = 0;
        }

        boolean found = false;
        boolean failed = false;
        int skipped = 0;

        while (!found) {
            if (((LineupSlot)this.slots.get(position)).isEnabled()) {
                found = true;
            } else {
                ++skipped;
                ++position;
                if (position >= statusNames.length) {
                    position = 0;
                }

                if (skipped >= statusNames.length) {
                    found = true;
                    failed = true;
                }
            }
        }

        if (failed) {
            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("online_status_notlineup"));
            return false;
        } else {
            // The chosen status is sent before baseStatus is updated, so a real change still
            // differs from the old base and reaches the server.
            currentStatus = this.intToStatus(((LineupSlot)this.slots.get(position)).getId());
            this.sendStatus(currentStatus);
            baseStatus = currentStatus;
            return true;
        }
    }

    // Switches to AWAY once the idle time exceeds the timeout, remembering the previous status
    public void idleTick() {
        // While idleElapsed is at most awayTimeout it accumulates frame deltas. With awayTimeout 0
        // the starting 0.001 already exceeds it, so the else branch returns at once and the timer
        // never grows.
        if (idleElapsed <= (float)awayTimeout) {
            idleElapsed = (float)(idleElapsed + FrameTimer.getFrameDelta());
        } else {
            if (awayTimeout == 0) {
                return;
            }

            // When already AWAY the earlier base is kept, so a later revert returns to the status
            // held before going away rather than to AWAY.
            if (currentStatus != OnlineStatus.AWAY) {
                baseStatus = currentStatus;
                currentStatus = OnlineStatus.AWAY;
                this.sendStatus(currentStatus);
                String message = ISFramework.getString("online_status_change_away");
                ChatLogView.getInstance().addMessage(7, 0, message);
                this.revertPending = true;
            }

            // Each check past the limit restarts the timer, whether or not the status changed.
            idleElapsed = 0.001F;
        }

    }

    public float getIdleElapsed() {
        return idleElapsed;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPendingSave() {
        return pendingSave;
    }

    /**
     * Resets the status on the native side before marking the manager ready.
     */
    public void finishSetup() {
        NativeConnection.resetOnlineStatus();
        this.setReady(true);
    }

    public String getStatusInfo(int statusIndex) {
        return String.format(ISFramework.getString("online_status_info"), statusNames[statusIndex]);
    }

    /**
     * Returns the first lineup position whose slot's first name, as getNames gives it, equals the
     * status's entry in statusNames, and 0 when none matches.
     */
    public int findSlotIndex(int statusIndex) {
        for (int i = 0; i < this.slots.size(); ++i) {
            String[] names = ((LineupSlot)this.slots.get(i)).getNames();
            if (names[0] == statusNames[statusIndex]) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Reads the names field directly, like getSlotName, so the "???" replacement does not apply
     * here.
     */
    public String getSlotInfo(int position) {
        String name = ((LineupSlot)this.slots.get(position)).names[0];
        return String.format(ISFramework.getString("online_status_info"), name);
    }

    /**
     * Exchanges two lineup positions; returns false and leaves the lineup unchanged when either
     * position is not below the list size. The saved order and flags change only once saveSlotIds
     * and saveEnabledLineup run.
     */
    public boolean swapSlots(int first, int second) {
        if (this.slots.size() > first && this.slots.size() > second) {
            LineupSlot firstSlot = (LineupSlot)this.slots.get(first);
            LineupSlot secondSlot = (LineupSlot)this.slots.get(second);
            this.slots.set(first, secondSlot);
            this.slots.set(second, firstSlot);
            return true;
        } else {
            return false;
        }
    }

    public boolean isCurrentCommitted() {
        return currentStatus == baseStatus;
    }

    public String getLineupInfo() {
        return String.format(ISFramework.getString("online_status_lineup_info"), statusNames[this.getCurrentIndex()]);
    }

    /**
     * Lineup slot for status id 7; getNames shows "???" while the player actor reports its target
     * as excluded. The other slot classes below differ only in status id and string key.
     */
    public class FriendSlot extends LineupSlot {
        public FriendSlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_friend"));
            this.type = 7;
            this.id = id;
            this.slotIndex = 7;
            this.iconPath = OnlineStatusManager.statusIconPaths[7];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class CoopSlot extends LineupSlot {
        public CoopSlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_coop"));
            this.type = 6;
            this.id = id;
            this.slotIndex = 6;
            this.iconPath = OnlineStatusManager.statusIconPaths[6];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class GroupSlot extends LineupSlot {
        public GroupSlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_group"));
            this.type = 5;
            this.id = id;
            this.slotIndex = 5;
            this.iconPath = OnlineStatusManager.statusIconPaths[5];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class GuildSlot extends LineupSlot {
        public GuildSlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_guild"));
            this.type = 4;
            this.id = id;
            this.slotIndex = 4;
            this.iconPath = OnlineStatusManager.statusIconPaths[4];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class AwaySlot extends LineupSlot {
        public AwaySlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_away"));
            this.type = 3;
            this.id = id;
            this.slotIndex = 3;
            this.iconPath = OnlineStatusManager.statusIconPaths[3];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class BusySlot extends LineupSlot {
        public BusySlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_busy"));
            this.type = 2;
            this.id = id;
            this.slotIndex = 2;
            this.iconPath = OnlineStatusManager.statusIconPaths[2];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class PartySlot extends LineupSlot {
        public PartySlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_party"));
            this.type = 1;
            this.id = id;
            this.slotIndex = 1;
            this.iconPath = OnlineStatusManager.statusIconPaths[1];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    public class NoneSlot extends LineupSlot {
        public NoneSlot(int id) {
            super();
            this.names = ISFramework.splitStrings(ISFramework.getString("online_status_none"));
            this.type = 0;
            this.id = id;
            this.slotIndex = 0;
            this.iconPath = OnlineStatusManager.statusIconPaths[0];
            this.span = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            return PlayerActor.getInstance2().isTargetExcluded() ? new String[]{"???"} : this.names;
        }
    }

    /**
     * Base lineup entry: id is the value buildSlotIdString saves, type and slotIndex hold the
     * status id, and enabled decides whether cycleStatus may stop here. Every subclass overwrites
     * the private constructor's placeholders.
     */
    public class LineupSlot {
        protected int type;
        protected String[] names;
        protected int id;
        protected int slotIndex;
        protected String iconPath;
        protected int span;
        protected boolean enabled;

        private LineupSlot() {
            this.names = new String[]{"????"};
            this.type = -1;
            this.id = -1;
            this.slotIndex = -1;
            this.iconPath = "";
            this.span = -1;
            this.enabled = true;
        }

        public void toggleEnabled() {
            if (this.enabled) {
                this.enabled = false;
            } else {
                this.enabled = true;
            }
        }

        public int getType() {
            return this.type;
        }

        public String[] getNames() {
            return this.names;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public int getId() {
            return this.id;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
        }
    }

    // ---- Status ids under the shortcut's name ----
    /** The statuses in id order, as the shortcut bar names them. */
    public enum Status {
        NONE, PARTY, BUSY, AWAY, GUILD, GROUP, COOP, FRIEND;
    }

    /**
     * Round-trips through intToStatus and statusToId, so unknown ids give Status.NONE and known
     * ids keep their number.
     */
    public Status statusFromId(int id) {
        return Status.values()[this.statusToId(this.intToStatus(id))];
    }

    /**
     * Maps by ordinal, which works because Status and OnlineStatus list the same names in the same
     * order.
     */
    public void sendStatus(Status status) {
        this.sendStatus(this.intToStatus(status.ordinal()));
    }

    public OnlineStatus statusForId(int id) {
        return this.intToStatus(id);
    }

    public Sprite getCurrentIcon() {
        return this.getCurrentPanel();
    }

    /** Nothing is set: the status shows as none. */
    public boolean isIdle() {
        return currentStatus == OnlineStatus.NONE;
    }

    // ---- The game scene's calls ----
    // When the server reports a change of the player's own status, it is taken over and a
    // notice shows for popupTime ms.
    private static final float popupTime = 3000.0F;
    /**
     * A negative value means no countdown; closePopup restores -1.
     */
    private float popupRemaining = -1.0F;
    private boolean popupShown;

    /**
     * init and release form a pair: release frees the sprites and drops the array, so init must
     * run again before panels are drawn.
     */
    public void init() {
        this.createPanels();
    }

    public void release() {
        this.updatePanels();
        this.statusPanels = null;
    }

    /** Reads the statuses the server changed. */
    public void refresh() {
        NativeConnection.loadPlayerOnlineStatus();
    }

    /**
     * True only when the server map holds a status for the player's job id that differs from the
     * current one; a missing entry gives -1 and counts as no change.
     */
    public boolean hasChanged() {
        short own = this.getMultiStatus(PlayerActor.getInstance2().getJobId());
        return own >= 0 && own != this.statusToId(currentStatus);
    }

    /**
     * Adopts the server status as both base and current, posts it to the chat log and starts the
     * countdown that tick decreases and isExpired checks.
     */
    public void notifyChange() {
        this.initFromServer();
        ChatLogView.getInstance().addMessage(7, 0, this.getStatusInfo(this.getCurrentIndex()));
        this.popupRemaining = popupTime;
        this.popupShown = true;
    }

    public float getRemaining() {
        return this.popupRemaining;
    }

    /**
     * Decreases the countdown by the frame delta even when no popup is shown; isExpired ignores
     * that because it also needs popupShown.
     */
    public void tick() {
        this.popupRemaining -= (float) FrameTimer.getFrameDelta();
    }

    /**
     * For example, after notifyChange sets 3000, ticks totalling more than 3000 make this true
     * until closePopup.
     */
    public boolean isExpired() {
        return this.popupShown && this.popupRemaining < 0.0F;
    }

    public void closePopup() {
        this.popupShown = false;
        this.popupRemaining = -1.0F;
    }
}
