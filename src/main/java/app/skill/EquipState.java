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
        public int memberId;
        public String memberName;
        public int memberLevel;

        public EquipSlot() {
            this.memberId = 0;
            this.memberName = "";
            this.memberLevel = 0;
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

    public boolean hasMember(int memberId) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).memberId == memberId) {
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

    public void addMember(int memberId, String name, int memberLevel) {
        // A member id that is already present is ignored, so ids stay unique.
        Enumeration elements = this.memberList.elements();
        while (elements.hasMoreElements()) {
            if (((EquipSlot) elements.nextElement()).memberId == memberId) {
                return;
            }
        }
        EquipSlot newNode = new EquipSlot();
        newNode.memberId = memberId;
        newNode.memberName = name;
        newNode.memberLevel = memberLevel;
        this.memberList.add(newNode);
        this.memberCount = (short) this.memberList.size();
    }

    public void makeMaster(int memberId) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).memberId == memberId) {
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_master"), new Object[]{((EquipSlot) this.memberList.get(i)).memberName}));
                if (memberId == PlayerActor.getInstance2().getJobId()) {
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

    public void removeMember(int memberId) {
        for (int i = 0; i < this.memberList.size(); i++) {
            // Removing the player clears the whole group. The check sits inside the loop, so with
            // an empty list nothing happens.
            if (memberId == PlayerActor.getInstance2().getJobId()) {
                reset();
                NativeConnection.InitializeGroupChat();
                ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_remove"));
            } else if (((EquipSlot) this.memberList.get(i)).memberId == memberId) {
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_out"), new Object[]{CharaNameCache.getInstance().appendCharaNameIfEnabled(((EquipSlot) this.memberList.get(i)).memberName, memberId)}));
                // Later members shift down one place; removing index 0 makes the next member
                // master.
                this.memberList.remove(i);
                this.memberCount = (short) this.memberList.size();
                return;
            }
        }
    }

    public EquipSlot findMember(int memberId) {
        Enumeration elements = this.memberList.elements();
        while (elements.hasMoreElements()) {
            EquipSlot node = (EquipSlot) elements.nextElement();
            if (node.memberId == memberId) {
                return node;
            }
        }
        return null;
    }

    public int indexOfMember(int memberId) {
        for (int i = 0; i < this.memberList.size(); i++) {
            if (((EquipSlot) this.memberList.get(i)).memberId == memberId) {
                return i;
            }
        }
        // An absent id also gives 0, the master's index.
        return 0;
    }

    public int getMasterId() {
        // 0 stands for no master when the list is empty.
        if (this.memberList.size() == 0) {
            return 0;
        }
        return ((EquipSlot) this.memberList.get(0)).memberId;
    }

    public Vector getMemberList() {
        return this.memberList;
    }
}
