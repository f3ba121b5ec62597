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
 * Group members in list order, where index 0 always holds the master. memberCount mirrors the list
 * size after each add or remove.
 */
public class EquipState {
    public int groupId;
    public short flags;
    public short counter;
    public short memberCount;
    public String groupName;
    private Vector memberList;
    public List members;
    public List memberSlots;
    public List stateList;
    public List countList;
    public ShopItem primaryInfo;
    public ShopItem secondaryInfo;
    public short statusShort;
    public short statusCode;
    public int rank;
    public int score;
    public int turn;
    public int maxLevel;
    public int lastIndex;
    public int mode;

    public class EquipSlot {
        public int id;
        public String name;
        public int level;

        public EquipSlot() {
            this.id = 0;
            this.name = "";
            this.level = 0;
        }
    }

    public EquipState() {
        this.statusShort = (short) 0;
        this.statusCode = (short) 0;
        this.rank = 0;
        this.score = 0;
        this.turn = 0;
        this.maxLevel = 1;
        this.lastIndex = -1;
        this.mode = 0;
        this.members = new ArrayList();
        this.memberSlots = new ArrayList();
        this.stateList = new ArrayList();
        this.countList = new ArrayList();
        this.groupId = 0;
        this.groupName = "";
        this.flags = (short) 0;
        this.counter = (short) 0;
        this.memberCount = (short) 0;
        this.memberList = new Vector();
        // The five placeholder entries exist only when groupEnabled is 1; reset clears them
        // without adding them back.
        if (GameConfig.groupEnabled == 1) {
            for (int i = 0; i < 5; i++) {
                this.members.add(new ShopItem());
                this.memberSlots.add(new ShopItem());
                this.countList.add(Integer.valueOf(0));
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
     * Clears group identity and members. stateList and the status, rank, score and turn fields
     * keep their values.
     */
    public void reset() {
        this.groupId = 0;
        this.groupName = "";
        this.flags = (short) 0;
        this.counter = (short) 0;
        this.memberCount = (short) 0;
        this.memberList.clear();
        this.members.clear();
        this.memberSlots.clear();
        this.countList.clear();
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
                // other members keep theirs. When i is 0 the swap changes nothing, but the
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
                // Later members shift down one place; removing index 0 makes the next member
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
}
