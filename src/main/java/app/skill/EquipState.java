package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.ui.ChatLogView;

/**
 * Group equipItems in list order, where index 0 always holds the master. memberCount mirrors the list
 * size after each add or remove.
 */
public class EquipState {
    public int groupId;
    public short flags;
    public short counter;
    public short memberCount;
    private Vector memberList;
    public List equipItems;
    public List storageItems;
    public List teams;
    public List memberValues;
    public ShopItem mainItem;
    public ShopItem subItem;
    public int level;
    public short statusCode;
    public int rank;
    public int score;
    public int exp;
    public int maxLevel;
    public int lastIndex;
    public int mode;

    // Filled by the group reader in NativeConnection.
    public String name = "";
    public int type;
    public int maxMembers;
    public int emblem;
    public int points;
    public int wins;
    public int losses;
    // The chat partner or room that the chat and group screens show, and the room's trade
    // settings (copied into the group menu's trade data when extendedInfo is set).
    public int id;
    public int capacity;
    public int category;
    public int extendedInfo;
    public short activeSlot;
    public short activeSubSlot;
    public int tradeMode;
    public int cost;
    public int confirmed;
    public int multiplier = 1;
    public int selectedSlot = -1;
    public int pending;
    public int price;
    public int equipCount;
    public List leftItems = new ArrayList();
    public List rightItems = new ArrayList();
    public List candidates = new ArrayList();
    public List equipList = new ArrayList();
    public List items = new ArrayList();
    public ShopItem slotItem;
    public ShopItem altItem;
    public class EquipSlot {
        public int id;
        public String name;
        public int level;
        // The group screens read the member's id and name under these names too; addMember
        // sets them with id and name.
        public int ownerId;
        public int itemId;
        public int playerId;
        public String nickname = "";

        public EquipSlot() {
            this.id = 0;
            this.name = "";
            this.level = 0;
        }
    }

    public EquipState() {
        this.level = (short) 0;
        this.statusCode = (short) 0;
        this.rank = 0;
        this.score = 0;
        this.exp = 0;
        this.maxLevel = 1;
        this.lastIndex = -1;
        this.mode = 0;
        this.equipItems = new ArrayList();
        this.storageItems = new ArrayList();
        this.teams = new ArrayList();
        this.memberValues = new ArrayList();
        this.groupId = 0;
        this.name = "";
        this.flags = (short) 0;
        this.counter = (short) 0;
        this.memberCount = (short) 0;
        this.memberList = new Vector();
        // The five placeholder entries exist only when groupEnabled is 1; reset clears them
        // without adding them back.
        if (GameConfig.groupEnabled == 1) {
            for (int i = 0; i < 5; i++) {
                this.equipItems.add(new ShopItem());
                this.storageItems.add(new ShopItem());
                this.memberValues.add(Integer.valueOf(0));
            }
        }
    }

    public boolean hasMember(int id) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears group identity and equipItems. teams and the status, rank, score and exp fields
     * keep their values.
     */
    public void reset() {
        this.groupId = 0;
        this.name = "";
        this.flags = (short) 0;
        this.counter = (short) 0;
        this.memberCount = (short) 0;
        this.memberList.clear();
        this.equipItems.clear();
        this.storageItems.clear();
        this.memberValues.clear();
    }

    public void addMember(int id, String name, int level) {
        // A member id that is already present is ignored, so ids stay unique.
        Enumeration elements = this.memberList.elements();
        while (elements.hasMoreElements()) {
            if (((EquipSlot) elements.nextElement()).id == id) {
                return;
            }
        }
        EquipSlot newNode = new EquipSlot();
        newNode.id = id;
        // The member's own id; slot 0's is the group master's.
        newNode.ownerId = id;
        newNode.itemId = id;
        newNode.playerId = id;
        newNode.nickname = name;
        newNode.name = name;
        newNode.level = level;
        this.memberList.add(newNode);
        this.memberCount = (short) this.memberList.size();
    }

    public void makeMaster(int id) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).id == id) {
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_master"), new Object[]{((EquipSlot) this.memberList.get(i)).name}));
                if (id == PlayerActor.getInstance2().getJobId()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_reset_pass2"));
                }
                // Move the new master to the front of the list
                EquipSlot tmp = (EquipSlot) this.memberList.get(i);
                // Swaps with index 0: the old master takes the new master's former position, and
                // other equipItems keep theirs. When i is 0 the swap changes nothing, but the
                // messages are still shown.
                EquipSlot temp = (EquipSlot) this.memberList.get(0);
                this.memberList.set(0, tmp);
                this.memberList.set(i, temp);
                return;
            }
        }
    }

    public void removeMember(int id) {
        for (int i = 0; i < this.memberList.size(); i++) {
            // Removing the player clears the whole group. The check sits inside the loop, so with
            // an empty list nothing happens.
            if (id == PlayerActor.getInstance2().getJobId()) {
                reset();
                NativeConnection.InitializeGroupChat();
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_remove"));
            } else if (((EquipSlot) this.memberList.get(i)).id == id) {
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_out"), new Object[]{CharaNameCache.getInstance().appendCharaNameIfEnabled(((EquipSlot) this.memberList.get(i)).name, id)}));
                // Later equipItems shift down one place; removing index 0 makes the next member
                // master.
                this.memberList.remove(i);
                this.memberCount = (short) this.memberList.size();
                return;
            }
        }
    }

    public EquipSlot findMember(int id) {
        Enumeration elements = this.memberList.elements();
        while (elements.hasMoreElements()) {
            EquipSlot node = (EquipSlot) elements.nextElement();
            if (node.id == id) {
                return node;
            }
        }
        return null;
    }

    public int indexOfMember(int id) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).id == id) {
                return i;
            }
        }
        // An absent id also gives 0, the master's index.
        return 0;
    }

    public boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    public int getMasterId() {
        // 0 stands for no master when the list is empty.
        if (this.memberList.size() == 0) {
            return 0;
        }
        return ((EquipSlot) this.memberList.get(0)).id;
    }

    public Vector getMemberList() {
        return this.memberList;
    }

    // Other names that callers use for the lookups above.
    public Vector getSlots() {
        return this.memberList;
    }

    public Vector getMembers() {
        return this.memberList;
    }

    public Vector getEntries() {
        return this.memberList;
    }

    public EquipSlot findSlot(int id) {
        return findMember(id);
    }

    public boolean contains(int id) {
        return hasMember(id);
    }

    public int indexOfSlot(int id) {
        return indexOfMember(id);
    }

    public int getOwnerId() {
        return getMasterId();
    }

    public int getLeaderId() {
        return getMasterId();
    }

    public void changeMaster(int id) {
        makeMaster(id);
    }
}
