/*
 * Holds the client's single guild state: the guild roster, an invite list and an applicant list
 * (each a FriendRoster), plus name, introduction, counters, slots, points and the current
 * EquipState and GuildProfile. The eager singleton runs reset in its constructor. reset builds a
 * fresh member roster, while the invite roster, the applicant roster and the EquipState come from
 * field initializers and are never replaced by reset. Setters fill the fields, sortMembers
 * reorders the member roster in place by sortMode, and the draw methods render the guild name in a
 * color read from NativeConnection. Many later methods are further names for these same fields and
 * rosters.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.ui.GlTextRenderer;
import app.renbetra.GameData;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class GuildInfo {
    /**
     * Created when the class loads, so the constructor's reset has already run before any caller
     * gets the instance.
     */
    private static GuildInfo instance = new GuildInfo();
    private int guildId;
    private String guildName;
    private String guildIntroduction;
    /**
     * Replaced with a new FriendRoster by every reset, so a roster reference kept from before a
     * reset no longer reflects the guild.
     */
    private FriendRoster memberList;
    /**
     * Only the value 1 counts as joined in isJoined.
     */
    private byte joinState;
    /**
     * Chooses the key sortMembers orders by: 0 to 4 each select a rule, and any other value leaves
     * the roster untouched.
     */
    private int sortMode;
    private int pendingCount;
    private FriendRoster inviteList = new FriendRoster();
    private FriendRoster applicantList = new FriendRoster();
    /**
     * Written by both setScale and setExpRate, and zeroed by reset.
     */
    private double scale;
    private int lastValue;
    private boolean flagged;
    private EquipState renderParams = new EquipState();
    private GuildProfile guildEmblem = new GuildProfile();
    /**
     * These three hold the last color unpacked by a draw method; reset sets all three to 255.
     */
    private int nameColorRed;
    private int nameColorGreen;
    private int nameColorBlue;
    private int posX;
    private int posY;
    private int slotA;
    private int slotB;
    private int slotC;
    private int slotD;
    private int pointA;
    private int pointB;
    private int pointC;
    public boolean visible;

    private GuildInfo() {
        reset();
    }

    public static GuildInfo getInstance() {
        return instance;
    }

    /**
     * Reads and clears in one call, so a second call with no setPendingCount in between returns 0.
     */
    public int takePendingCount() {
        int ret = this.pendingCount;
        this.pendingCount = 0;
        return ret;
    }

    public int getLastValue() {
        return this.lastValue;
    }

    public int getSortMode() {
        return this.sortMode;
    }

    /**
     * Builds a TreeMap from a numeric key per member to that member, then clears the roster's
     * Vector and refills it in ascending key order. The sort therefore changes the very Vector
     * that getMembers returned.
     */
    public void sortMembers() {
        int i = 0;
        Vector memberVector = this.memberList.getMembers();
        // Ordering by value holds only while the list has fewer than 1000 members, since only then
        // does the index offset stay below the step of 1 between whole values.
        TreeMap treeMap = new TreeMap();
        // The index * 0.001 term keeps keys distinct so members with equal values keep their list order.
        switch (this.sortMode) {
            // Authority level is negated so higher levels get smaller keys and come first; a
            // member at index 2 with level 3 gets the key 0.002 - 3 = -2.998.
            case 0:
                while (i < memberVector.size()) {
                    treeMap.put(new Float(((float) i) * 0.001f) + (-((float) ((GuildMember) memberVector.get(i)).getAuthorityLevel())), memberVector.get(i));
                    i++;
                }
                break;
            case 1:
                // getExtra values rank in the order 1, 2, 0, giving base keys 0, 1 and 2, and any
                // other value gets base 3. Members with extra 0 at index 0 and extra 1 at index 1
                // get keys 2.0 and 1.001, so the second one comes first.
                int[] accessLevelOrder = new int[]{1, 2, 0};
                for (int i2 = 0; i2 < memberVector.size(); i2++) {
                    int i3 = 0;
                    while (i3 < 3) {
                        if (((GuildMember) memberVector.get(i2)).getExtra() == accessLevelOrder[i3]) {
                            treeMap.put(new Float(((float) i2) * 0.001f) + (((float) i3) * 1.0f), memberVector.get(i2));
                            break;
                        } else if (i3 == 2) {
                            treeMap.put(new Float(((float) i2) * 0.001f) + 3.0f, memberVector.get(i2));
                        }
                        i3++;
                    }
                }
                break;
            // Power keys are Double rather than Float. Each case puts keys of only one type into
            // the map, so the TreeMap can compare every key with every other.
            case 2:
                while (i < memberVector.size()) {
                    treeMap.put(new Double(((double) i) * 0.001d) + (-((double) ((GuildMember) memberVector.get(i)).getPower())), memberVector.get(i));
                    i++;
                }
                break;
            // Higher title index comes first, and ties keep their list position.
            case 3:
                while (i < memberVector.size()) {
                    treeMap.put(new Float(((float) i) * 0.001f) + (-((float) ((GuildMember) memberVector.get(i)).getTitleIndex())), memberVector.get(i));
                    i++;
                }
                break;
            // Sorts ascending by the member roster's cached value for each member id, so smaller
            // values come first.
            case 4:
                while (i < memberVector.size()) {
                    treeMap.put(new Float(((float) i) * 0.001f) + ((float) getMemberList().getCachedValue(((GuildMember) memberVector.get(i)).getId())), memberVector.get(i));
                    i++;
                }
                break;
            // An unknown sortMode returns before the clear, leaving the order as it was.
            default:
                return;
        }
        memberVector.clear();
        Iterator it = treeMap.keySet().iterator();
        while (it.hasNext()) {
            memberVector.add(treeMap.get(it.next()));
        }
    }

    public boolean hasRenderFlag(int mask) {
        return this.renderParams.hasFlag(mask);
    }

    public FriendRoster getInviteList() {
        return this.inviteList;
    }

    /**
     * Scans the applicant roster linearly by id and returns true on the first match.
     */
    public boolean hasApplicant(int targetId) {
        for (int i = 0; i < this.applicantList.getMembers().size(); i++) {
            if (((GuildMember) this.applicantList.getMembers().get(i)).getId() == targetId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always refreshes the applicant roster; its details are refreshed as well only when
     * applicantRefreshMode is 1.
     */
    public void refreshInvites() {
        this.applicantList.refresh();
        if (GameConfig.applicantRefreshMode == 1) {
            this.applicantList.refreshDetails();
        }
    }

    /**
     * Clears guild identity, texts, colors, position, slots, points, counters and flags, and
     * resets the emblem in place. The invite and applicant rosters, renderParams, announcement,
     * guildRank, guildPoint, guildLevel and guildExp are not touched here.
     */
    public void reset() {
        this.guildId = 0;
        this.guildName = "";
        this.guildIntroduction = "";
        this.memberList = new FriendRoster();
        this.joinState = (byte) 0;
        this.sortMode = 0;
        this.nameColorRed = 255;
        this.nameColorGreen = 255;
        this.nameColorBlue = 255;
        this.posX = 0;
        this.posY = 0;
        this.slotA = 0;
        this.slotB = 0;
        this.slotC = 0;
        this.slotD = 0;
        this.pointA = 0;
        this.pointB = 0;
        this.pointC = 0;
        this.pendingCount = 0;
        this.lastValue = 0;
        this.flagged = false;
        this.visible = false;
        this.scale = 0.0d;
        // Calls reset on whichever GuildProfile is current, including one installed through
        // setGuildEmblem.
        this.guildEmblem.reset();
    }

    /**
     * Zeroes only the two counters and the two flags; rosters, name and emblem stay as they are.
     */
    public void clearPending() {
        this.pendingCount = 0;
        this.lastValue = 0;
        this.flagged = false;
        this.visible = false;
    }

    public FriendRoster getApplicantList() {
        return this.applicantList;
    }

    public int getRenderParamA() {
        return this.renderParams.groupId;
    }

    public EquipState getRenderParams() {
        return this.renderParams;
    }

    public int getRenderParamHash() {
        return this.renderParams.getMasterId();
    }

    public void setRenderParams(EquipState renderParams) {
        this.renderParams = renderParams;
    }

    public GuildProfile getGuildEmblem() {
        return this.guildEmblem;
    }

    public FriendRoster getMemberList() {
        return this.memberList;
    }

    public int getPositionY() {
        return this.posY;
    }

    /**
     * When guildEmblemRankEnabled is 1, posX is also passed to the emblem as its rank. It is
     * narrowed to short, so values above 32767 wrap to negative.
     */
    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        if (GameConfig.guildEmblemRankEnabled == 1) {
            this.guildEmblem.setRank((short) posX);
        }
    }

    public int getPositionX() {
        return this.posX;
    }

    /**
     * With an empty invite roster, the code is compared with the remapped actionType of
     * PlayerActor.getInstance2(). Otherwise it is compared with the remapped title index of each
     * invite member, returning true on the first equal one.
     */
    public boolean hasMatchingMember(short searchCode) {
        FriendRoster friendRoster = getInviteList();
        if (friendRoster.getMembers().size() == 0) {
            if (searchCode == GameData.remapCode(PlayerActor.getInstance2().actionType)) {
                return true;
            }
            return false;
        }
        Iterator<GuildMember> it = friendRoster.getMembers().iterator();
        while (it.hasNext()) {
            GuildMember member = it.next();
            if (GameData.remapCode(member.getTitleIndex()) == searchCode) {
                return true;
            }
        }
        return false;
    }

    public int getSlotC() {
        return this.slotC;
    }

    public double getScale() {
        return this.scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public int getSlotB() {
        return this.slotB;
    }

    public int getSlotD() {
        return this.slotD;
    }

    public int getSlotA() {
        return this.slotA;
    }

    public void setGuildEmblem(GuildProfile guildData) {
        this.guildEmblem = guildData;
    }

    /**
     * Returns 0 while the member roster is empty, even after setGuildId has stored a nonzero id.
     */
    public int getGuildId() {
        if (getMemberList().getMembers().size() > 0) {
            return this.guildId;
        }
        return 0;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public String getGuildNameText() {
        return this.guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildIntroductionText() {
        return this.guildIntroduction;
    }

    public void setGuildIntroduction(String guildIntroduction) {
        this.guildIntroduction = guildIntroduction;
    }

    public void setJoinState(byte joinState) {
        this.joinState = joinState;
    }

    /**
     * True when guildAlwaysEligible is 1 or when the invite roster has any member.
     */
    public boolean isEligible() {
        if (GameConfig.guildAlwaysEligible == 1) {
            return true;
        }
        if (getInviteList().getMembers().size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setSlots(int slotA, int slotB, int slotC, int slotD) {
        this.slotA = slotA;
        this.slotB = slotB;
        this.slotC = slotC;
        this.slotD = slotD;
    }

    public int getPointA() {
        return this.pointA;
    }

    public void setPoints(int pointA, int pointB, int pointC) {
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Any joinState other than 1, including the 0 set by reset, means not joined.
     */
    public boolean isJoined() {
        if (this.joinState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boxed Boolean that is true exactly when the invite roster is non-empty.
     */
    public Boolean hasInvites() {
        if (this.inviteList.getMembers().size() == 0) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    /**
     * Scans the invite roster for a member whose id equals the argument.
     */
    public boolean hasInvite(int guildId) {
        for (int i = 0; i < this.inviteList.getMembers().size(); i++) {
            if (((GuildMember) this.inviteList.getMembers().get(i)).getId() == guildId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the guild roster that is current at call time.
     */
    public boolean hasMember(int memberId) {
        for (int i = 0; i < this.memberList.getMembers().size(); i++) {
            if (((GuildMember) this.memberList.getMembers().get(i)).getId() == memberId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The native color packs red in bits 16 to 23, green in bits 8 to 15 and blue in bits 0 to 7;
     * 0x3366FF unpacks to 51, 102 and 255. The unpacked values stay in the nameColor fields until
     * the next draw or reset.
     */
    public void drawGuildName(int x, int y) {
        int nameColor = NativeConnection.GetGuildNameColor();
        this.nameColorRed = (nameColor >> 16) & 255;
        this.nameColorGreen = (nameColor >> 8) & 255;
        this.nameColorBlue = nameColor & 255;
        GlTextRenderer.setColorRgb(this.nameColorRed, this.nameColorGreen, this.nameColorBlue);
        GlTextRenderer.drawText(this.guildName, x, y);
    }

    /**
     * Unpacks the color the same way as drawGuildName, but draws the name centered on the point.
     */
    public void drawGuildNameLarge(int x, int y) {
        int nameColor = NativeConnection.GetGuildNameColor();
        this.nameColorRed = (nameColor >> 16) & 255;
        this.nameColorGreen = (nameColor >> 8) & 255;
        this.nameColorBlue = nameColor & 255;
        GlTextRenderer.setColorRgb(this.nameColorRed, this.nameColorGreen, this.nameColorBlue);
        GlTextRenderer.drawTextCentered(this.guildName, x, y);
    }

    // ---- Guild data from the server ----
    // statusUpdated is raised when the player's status changed on the server.
    public boolean statusUpdated;
    /**
     * This field and the four after it change only through their setters; reset does not clear
     * them.
     */
    private String announcement = "";
    private byte guildRank;
    private int guildPoint;
    private int guildLevel;
    private int guildExp;

    /** The party roster (the invite list). */
    public FriendRoster getParty() {
        return this.inviteList;
    }

    /**
     * getPartyList, getTable, getSkillSlotTable and E return the same inviteList object as
     * getParty and getInviteList, so a change made through one is seen through all of them.
     */
    public FriendRoster getPartyList() {
        return this.inviteList;
    }

    public FriendRoster getTable() {
        return this.inviteList;
    }

    public FriendRoster getSkillSlotTable() {
        return this.inviteList;
    }

    public FriendRoster E() {
        return this.inviteList;
    }

    /** The guild roster. */
    public FriendRoster getGuild() {
        return this.memberList;
    }

    /**
     * getMembers and getAuthorityTable return the same roster as getGuild. It is the object
     * current at call time and is replaced by the next reset.
     */
    public FriendRoster getMembers() {
        return this.memberList;
    }

    public FriendRoster getAuthorityTable() {
        return this.memberList;
    }

    /**
     * Returns the applicant roster, the same object that getApplicantList returns.
     */
    public FriendRoster getFriendList() {
        return this.applicantList;
    }

    /** The current group (room) and its members. */
    public EquipState getEquipState() {
        return this.renderParams;
    }

    public EquipState getCurrent() {
        return this.renderParams;
    }

    /**
     * Reads the leader id of the current renderParams, which setRenderParams can replace.
     */
    public int getLeaderId() {
        return this.renderParams.getLeaderId();
    }

    /**
     * Returns the same GuildProfile object as getGuildEmblem.
     */
    public GuildProfile getNotices() {
        return this.guildEmblem;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * Returns the text stored by setAnnouncement; it is empty until set.
     */
    public String getMessage() {
        return this.announcement;
    }

    public void setGuildRank(byte guildRank) {
        this.guildRank = guildRank;
    }

    public byte getGuildRank() {
        return this.guildRank;
    }

    public void setGuildPoint(int guildPoint) {
        this.guildPoint = guildPoint;
    }

    public int getGuildPoint() {
        return this.guildPoint;
    }

    public void setLevelAndExp(int level, int exp) {
        this.guildLevel = level;
        this.guildExp = exp;
    }

    public int getLevel() {
        return this.guildLevel;
    }

    public int getExp() {
        return this.guildExp;
    }

    /** The progress toward the next guild level, 0 to 1. */
    public void setExpRate(double rate) {
        // The rate lands in the scale field, so getScale returns it.
        setScale(rate);
    }

    /**
     * Writes slotA only, whereas setSlots writes all four slots.
     */
    public void setSkillSlotA(int slot) {
        this.slotA = slot;
    }

    public void setSkillSlotB(int slot) {
        this.slotB = slot;
    }

    /**
     * Stored as slotA to slotD, in argument order.
     */
    public void setBaseStats(int statA, int statB, int statC, int statD) {
        setSlots(statA, statB, statC, statD);
    }

    /**
     * Writes pointA and pointB and leaves pointC as it was, unlike setHomeStats.
     */
    public void setCoreStats(int grade, int recipeId) {
        this.pointA = grade;
        this.pointB = recipeId;
    }

    /**
     * Stored as pointA, pointB and pointC through setPoints.
     */
    public void setHomeStats(int grade, int recipeId, int createFlag) {
        setPoints(grade, recipeId, createFlag);
    }

    public void setGuildFlag(boolean flag) {
        setFlagged(flag);
    }

    public void clearGuild() {
        reset();
    }

    /**
     * Resets everything reset covers; the server guild fields keep their values.
     */
    public void clear() {
        reset();
        clearPending();
    }

    public void refreshGuildView() {
        // Reorders by the current sortMode, so call setSortMode first to change the order.
        sortMembers();
    }

    public void loadHome() {
        // Only sends a request to the native layer; nothing here waits for or stores the reply.
        NativeConnection.requestGuildHomeData();
    }
}
