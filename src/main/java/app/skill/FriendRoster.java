/*
 * Holds guild or friend members as GuildMember objects in a Vector, kept in insertion order and
 * found by a linear search on id. A separate ConcurrentHashMap caches a short online status per
 * id, filled by putCache and read by getOnlineStatus. setItem and setItemDetailed update a member
 * with a matching id or append a new one, and refresh sends all member ids to the server. Many
 * methods are other names for the same lookups and return the same Vector rather than a copy.
 */
package app.skill;

import app.player.PlayerActor;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class FriendRoster {
    private Vector slots = new Vector();
    private ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Copies the ids in slot order; refresh sends this array along with its length.
     */
    public int[] getSlotIds() {
        int[] iArr = new int[this.slots.size()];
        for (int i = 0; i < this.slots.size(); i++) {
            iArr[i] = ((GuildMember) this.slots.get(i)).getId();
        }
        return iArr;
    }

    /**
     * An existing member only gets the id and mask set. An unknown id is added only when it is the
     * player's own jobId, built from PlayerActor with status bits 0; any other unknown id is
     * ignored.
     */
    public void updateSlot(int i, int i2) {
        GuildMember findSlot = findSlot(i);
        if (findSlot != null) {
            findSlot.setId(i);
            findSlot.setPermissionMask(i2);
        } else if (i == PlayerActor.getInstance2().getJobId()) {
            GuildMember guildMember = new GuildMember(i, PlayerActor.getInstance2().getName(), PlayerActor.getInstance2().getPower(), PlayerActor.getInstance2().getActionType(), '\0');
            guildMember.setPermissionMask(i2);
            this.slots.add(guildMember);
        }
    }

    public void setItem(int i, String str, short s, short s2, char c, int i2) {
        GuildMember findSlot = findSlot(i);
        if (findSlot == null) {
            // No match, so the member is appended at the end and extra is set on it.
            GuildMember guildMember = new GuildMember(i, str, s, s2, c);
            guildMember.setExtra(i2);
            this.slots.add(guildMember);
            return;
        }
        findSlot.setId(i);
        findSlot.setName(str);
        findSlot.setPower(s);
        findSlot.setTitleIndex(s2);
        findSlot.setStatusBits(c);
        findSlot.setExtra(i2);
    }

    public void setItemDetailed(int i, String str, short s, short s2, int i2, byte b) {
        GuildMember findSlot = findSlot(i);
        if (findSlot == null) {
            // New members start with status bits 0. The update path below leaves an existing
            // member's status bits as they were.
            GuildMember guildMember = new GuildMember(i, str, s, s2, '\0');
            guildMember.setExtra(i2);
            guildMember.setAuthorityLevel(b);
            this.slots.add(guildMember);
            return;
        }
        findSlot.setId(i);
        findSlot.setName(str);
        findSlot.setPower(s);
        findSlot.setTitleIndex(s2);
        findSlot.setExtra(i2);
        findSlot.setAuthorityLevel(b);
    }

    public void putCache(int i, short s) {
        // The int and short are boxed to Integer and Short, which are the types that
        // getCachedValue and removeCache look up and cast.
        this.cache.put(i, s);
    }

    public void clearSlots() {
        this.slots.clear();
    }

    public void clearCache() {
        ConcurrentHashMap concurrentHashMap = this.cache;
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
        }
    }

    public void removeCache(int i) {
        this.cache.remove(Integer.valueOf(i));
    }

    public GuildMember findSlot(int i) {
        for (int i2 = 0; i2 < this.slots.size(); i2++) {
            if (((GuildMember) this.slots.get(i2)).getId() == i) {
                return (GuildMember) this.slots.get(i2);
            }
        }
        return null;
    }

    public GuildMember getSlot(int i) {
        // An out-of-range index gives null instead of throwing.
        if (this.slots.size() <= i || i < 0) {
            return null;
        }
        return (GuildMember) this.slots.get(i);
    }

    public Vector getSlots() {
        return this.slots;
    }

    public List getSelectableSlots() {
        ArrayList arrayList = new ArrayList();
        collectSelectable(arrayList);
        return arrayList;
    }

    public void collectSelectable(List list) {
        // The given list is cleared first. It is refilled with members whose hasExtra is true,
        // leaving out the player.
        list.clear();
        Iterator it = this.slots.iterator();
        while (it.hasNext()) {
            GuildMember guildMember = (GuildMember) it.next();
            if (guildMember.hasExtra() && guildMember.getId() != PlayerActor.getInstance2().getJobId()) {
                list.add(guildMember);
            }
        }
    }

    public short getCachedValue(int i) {
        // An id that is absent gives 0, the same as a cached 0.
        if (this.cache.size() != 0 && this.cache.containsKey(i)) {
            return ((Short) this.cache.get(i)).shortValue();
        }
        return 0;
    }

    /**
     * Gives the first member, in slot order, whose status bit 0 is set, and the player's jobId
     * when there is none.
     */
    public int getDefaultSlotId() {
        for (int i = 0; i < this.slots.size(); i++) {
            GuildMember guildMember = (GuildMember) this.slots.get(i);
            if (guildMember.hasStatusBit0()) {
                return guildMember.getId();
            }
        }
        return PlayerActor.getInstance2().getJobId();
    }

    // Other names that callers use for the lookups above.
    public GuildMember findMember(int id) {
        return findSlot(id);
    }

    public GuildMember find(int id) {
        return findSlot(id);
    }

    public GuildMember findById(int id) {
        return findSlot(id);
    }



    public Vector getMembers() {
        return this.slots;
    }

    public Vector getEntries() {
        return this.slots;
    }

    public Vector getFriends() {
        return this.slots;
    }


    public int getCurrentId() {
        return getDefaultSlotId();
    }





    public GuildMember get(int index) {
        return getSlot(index);
    }


    public Vector getList() {
        return this.slots;
    }

    public Vector getItems() {
        return this.slots;
    }

    public Vector getApplicantList() {
        return this.slots;
    }

    /** Replaces the members with the given ones, in their order. */
    public void setItems(List items) {
        // Vector methods lock this same monitor, so other Vector calls cannot run between clear
        // and addAll.
        synchronized (this.slots) {
            this.slots.clear();
            this.slots.addAll(items);
        }
    }

    // The leading member (status bit 0) stands for the whole roster.
    public int getId() {
        return getDefaultSlotId();
    }

    public int getActorId() {
        return getDefaultSlotId();
    }

    public int getGroupId() {
        return getDefaultSlotId();
    }

    // The cache keeps each member's online status.
    public short getOnlineStatus(int id) {
        return getCachedValue(id);
    }



    /** Asks the server for the members' online status. */
    public void refresh() {
        int[] ids = getSlotIds();
        NativeConnection.RequestMultiPlayerOnlineStatus(ids, ids.length);
    }

    /** Asks the server for the status of the players around too. */
    public void refreshDetails() {
        NativeConnection.RequestVicinagePlayerOnlineStatus();
    }

    /**
     * The cast keeps only the low 8 bits; for example, 300 becomes 44. An unknown id is ignored.
     */
    public void setAuthority(int id, int authority) {
        GuildMember member = findSlot(id);
        if (member != null) {
            member.setAuthorityLevel((byte) authority);
        }
    }

    public void add(int id, String name, short power, short memberClass, char status, int extra) {
        setItem(id, name, power, memberClass, status, extra);
    }

    public void clear() {
        clearSlots();
    }

    public void addMember(int id, String name, short power, short memberClass, int extra, byte authority) {
        setItemDetailed(id, name, power, memberClass, extra, authority);
    }
}
