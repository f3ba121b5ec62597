/*
 * Holds one mutable record of numeric fields and four labels: reset gives its empty state, copy
 * duplicates it and copyFrom fills five fields from a BuffSlotInfo. matchesPlayer compares status
 * and version with the player's current weapon and armor ids.
 */
package app.skill;

import app.player.PlayerActor;

public class StatusSnapshot {
    public int lastId;
    public int total;
    public int level;
    public int status;
    public int index;
    public int offset;
    public String[] labels;
    public int flag;
    public int version;
    public int groupId;
    public int stamp;
    // The transform's category and rank, and the bonus added to its level for the sum sort.
    public int category;
    public int rank;
    public int bonusLevel;

    public StatusSnapshot() {
        this.reset();
    }

    /**
     * The copy shares the labels array with this object, so copyLabels on either one changes both.
     */
    public StatusSnapshot copy() {
        StatusSnapshot copy = new StatusSnapshot();
        copy.status  = status;
        copy.index   = index;
        copy.total   = total;
        copy.offset  = offset;
        copy.flag = flag;
        copy.version  = version;
        copy.groupId  = groupId;
        copy.stamp  = stamp;
        copy.labels   = labels;
        copy.level    = level;
        copy.lastId   = lastId;
        copy.category = category;
        copy.rank     = rank;
        copy.bonusLevel = bonusLevel;
        return copy;
    }

    /**
     * index and lastId use -1 for none, and labels get a fresh four-entry array.
     */
    public void reset() {
        this.status  = 0;
        this.index   = -1;
        this.total   = 0;
        this.offset  = 0;
        this.flag = 0;
        this.version  = 0;
        this.groupId  = 0;
        this.stamp  = 0;
        this.labels   = new String[]{ "", "", "", "" };
        this.level    = 0;
        this.lastId   = -1;
        this.category = 0;
        this.rank     = 0;
        this.bonusLevel = 0;
    }

    /**
     * For example, version 3 and offset 2 count as full at total 5.
     */
    public boolean isFull() {
        return this.total == (this.version + this.offset);
    }

    public boolean matchesPlayer() {
        return PlayerActor.getInstance2().getWeaponId2() == this.status
            && PlayerActor.getInstance2().getArmorId() == this.version;
    }

    /**
     * Copies up to the shorter of the two lengths; a null source changes nothing.
     */
    public void copyLabels(String[] source) {
        if(source != null) {
            for(int i = 0; i < this.labels.length && i < source.length; ++i) {
                this.labels[i] = source[i];
            }

        }
    }

    /**
     * Only five fields come from info; level, labels, category and the rest keep their values, and
     * a null info does nothing.
     */
    public void copyFrom(BuffSlotInfo info) {
        if(info == null)
            return;
        this.status  = info.slotA;
        this.index   = info.slotB;
        this.total   = info.slotC;
        this.offset  = info.slotD;
        this.flag = info.slotE;
    }
    public void setLevel(int level) {
        this.level = level;
    }
}
