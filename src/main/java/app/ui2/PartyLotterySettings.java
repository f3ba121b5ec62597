/*
 * Keeps the party lottery's setup in one lazily made instance: getInstance builds it and loads
 * candidates from the guild list, with job flags read from shared preferences under the fixed
 * prefix plus the member id. Screens edit flags by list index, toggle slots and the channel mode,
 * and call save to write the flags back. finish drops the instance, so the next getInstance
 * reloads from preferences. canBegin gates the start, and startTimer marks the time
 * getElapsedSeconds counts from.
 */
package app.ui2;

import android.content.SharedPreferences;

import app.skill.GuildInfo;
import app.skill.GuildMember;
import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * What the party lottery screen sets up: the candidates (the guild's members) with the job tabs
 * each is drawn for, the nine party slots to fill, the channel mode, and the time since the
 * lottery began. Job flags are saved per candidate under the candidate's id.
 */
public class PartyLotterySettings {
    private static final String PREF_KEY = "PARTY_LOTTERY_JOB";
    private static PartyLotterySettings instance;

    public static class Member {
        public int id;
        public String name;
        public int jobFlags;

        Member(int id, String name, int jobFlags) {
            this.id = id;
            this.name = name;
            this.jobFlags = jobFlags;
        }
    }

    private final List members = new ArrayList();
    private final boolean[] slotEnabled = new boolean[9];
    private boolean beemoChannelMode;
    /**
     * -1 means the timer has not started; getElapsedSeconds reports 0 until startTimer sets it.
     */
    private long startTime = -1L;

    public static PartyLotterySettings getInstance() {
        if (instance == null) {
            instance = new PartyLotterySettings();
            instance.restoreDefaults();
        }
        return instance;
    }

    // The lottery has ended: the next one starts from the saved settings.
    public static void finish() {
        instance = null;
    }

    private static SharedPreferences prefs() {
        return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
    }

    // Reloads the candidates from the guild list, with their saved job flags.
    public void restoreDefaults() {
        this.members.clear();
        Vector guild = GuildInfo.getInstance().getMemberList().getMembers();
        SharedPreferences pref = prefs();
        for (int i = 0; i < guild.size(); i++) {
            GuildMember gm = (GuildMember) guild.get(i);
            // A member with no saved flags starts at 0, drawn for no job; member id 42 reads key
            // PARTY_LOTTERY_JOB42.
            this.members.add(new Member(gm.getId(), gm.getName(), pref.getInt(PREF_KEY + gm.getId(), 0)));
        }
    }

    public void save() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < this.members.size(); i++) {
            Member m = (Member) this.members.get(i);
            editor.putInt(PREF_KEY + m.id, m.jobFlags);
        }
        // commit writes synchronously; flags of members no longer in the list keep their saved
        // values, since only current members are written.
        editor.commit();
    }

    // Switching tabs refreshes the candidates, so members who joined or left the guild show.
    public void onJobTabSelected() {
        // The copy is taken before restoreDefaults clears the list, so unsaved edits carry over by
        // id, new members get their saved flags and members who left drop out.
        List old = new ArrayList(this.members);
        restoreDefaults();
        for (int i = 0; i < this.members.size(); i++) {
            Member m = (Member) this.members.get(i);
            for (int j = 0; j < old.size(); j++) {
                // Matching by id rather than position keeps flags with the right member when the
                // guild order changes.
                if (((Member) old.get(j)).id == m.id) {
                    m.jobFlags = ((Member) old.get(j)).jobFlags;
                }
            }
        }
    }

    public void onConfirmTabSelected() {
        onJobTabSelected();
    }

    public List getMembers() {
        return this.members;
    }

    /**
     * The index is a position in the current list, which can shift after a tab refresh; an index
     * out of range throws.
     */
    public int getJobFlags(int index) {
        return ((Member) this.members.get(index)).jobFlags;
    }

    public void setJobFlags(int index, int flags) {
        ((Member) this.members.get(index)).jobFlags = flags;
    }

    public int[] getJobFlagArray() {
        int[] flags = new int[this.members.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = getJobFlags(i);
        }
        return flags;
    }

    public String[] getNameArray() {
        String[] names = new String[this.members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Member) this.members.get(i)).name;
        }
        return names;
    }

    public boolean isSlotEnabled(int slot) {
        // Slots run 0 to 8; any other index throws ArrayIndexOutOfBoundsException.
        return this.slotEnabled[slot];
    }

    public void setSlotEnabled(int slot, boolean enabled) {
        this.slotEnabled[slot] = enabled;
    }

    // A lottery needs a slot to fill and a candidate drawn for some job.
    public boolean canBegin() {
        boolean anySlot = false;
        for (int i = 0; i < this.slotEnabled.length; i++) {
            anySlot |= this.slotEnabled[i];
        }
        boolean anyCandidate = false;
        for (int i = 0; i < this.members.size(); i++) {
            // Any nonzero flag counts; with no members this stays false, so canBegin returns
            // false.
            anyCandidate |= getJobFlags(i) != 0;
        }
        return anySlot && anyCandidate;
    }

    public boolean isBeemoChannelMode() {
        return this.beemoChannelMode;
    }

    public void toggleBeemoChannelMode() {
        this.beemoChannelMode = !this.beemoChannelMode;
    }

    public void startTimer() {
        this.startTime = System.currentTimeMillis();
    }

    public int getElapsedSeconds() {
        // Integer division truncates: 2999 ms elapsed reads as 2 seconds.
        return this.startTime < 0L ? 0 : (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
    }
}
