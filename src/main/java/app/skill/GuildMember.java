/*
 * Represents one roster entry: id, name, power, title index, authority level, a bit field of
 * status flags and a permission mask. The flag getters each test a single bit. The permission
 * methods act only when GameConfig.guildPermissionEnabled is nonzero, and the authority level
 * decides both the default mask and which bits are always refused.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.GameConfig;
import app.config2.FileSizeTable;

public class GuildMember implements PartyMember {
    /**
     * The label arrays are looked up through ISFramework.getString once, when the class
     * initializes.
     */
    public static String[] authorityLabels = new String[]{ISFramework.getString("authority_people"), ISFramework.getString("authority_goodmember"), ISFramework.getString("authority_submaster"), ISFramework.getString("authority_master")};
    public static final int[] normalAuthorityIds = new int[]{1, 2};
    public static final int[] defaultAuthorityIds = new int[]{0};
    public static final int[] masterAuthorityIds = new int[]{3};
    public static final String[] guildAuthorityLabels = new String[]{ISFramework.getString("guild_authority_1"), ISFramework.getString("guild_authority_2"), ISFramework.getString("guild_authority_3"), ISFramework.getString("guild_authority_4"), ISFramework.getString("guild_authority_5"), ISFramework.getString("guild_authority_6")};
    /**
     * Starts equal to statusBits, but setFlags changes only flags, after which isOnline and
     * hasStatusBit0 can disagree.
     */
    private int flags;
    private short power;
    private short titleIndex;
    private char statusBits;
    private String name;
    private int id;
    private byte authorityLevel;
    private int permissionMask;
    private int extra;

    public GuildMember(int memberId, String memberName, short memberPower, short memberClass, char memberJob) {
        this.id = memberId;
        this.name = memberName;
        this.power = memberPower;
        this.titleIndex = memberClass;
        // The list's status byte is the bits that flags reads (bit 0: online).
        this.flags = this.statusBits = memberJob;
    }

    public byte getAuthorityLevel() {
        return this.authorityLevel;
    }

    public void setAuthorityLevel(byte authorityLevel) {
        this.authorityLevel = authorityLevel;
    }

    /**
     * Returns the length of one authority array: 2 for level 1, 1 for levels 2 and 3, and 0 for
     * any other level.
     */
    public int getAuthorityCount() {
        switch (this.authorityLevel) {
            case 1:
                return normalAuthorityIds.length;
            case 2:
                return defaultAuthorityIds.length;
            case 3:
                return masterAuthorityIds.length;
            default:
                return 0;
        }
    }

    public String getName() {
        return this.name;
    }

    public int getPermissionMask() {
        return this.permissionMask;
    }

    /**
     * Ignored when guildPermissionEnabled is 0, so the mask keeps its previous value.
     */
    public void setPermissionMask(int permissionMask) {
        if (GameConfig.guildPermissionEnabled != 0) {
            this.permissionMask = permissionMask;
        }
    }

    public short getTitleIndex() {
        return this.titleIndex;
    }

    public void setTitleIndex(short titleIndex) {
        this.titleIndex = titleIndex;
    }

    /**
     * An index at or past the end of jobKeys is set to 0 and stored before the lookup, so the
     * field changes as a side effect.
     */
    public String getTitle() {
        if (FileSizeTable.jobKeys.length <= this.titleIndex) {
            this.titleIndex = (short) 0;
        }
        return FileSizeTable.jobKeys[this.titleIndex];
    }

    public short getPower() {
        return this.power;
    }

    public void setPower(short power) {
        this.power = power;
    }

    public String getFormattedName() {
        return CharaNameCache.getInstance().appendCharaNameIfEnabled(this.name, this.id);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads flags, not statusBits.
     */
    public boolean isOnline() {
        return (this.flags & 1) != 0;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExtra() {
        return this.extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Reads statusBits, which setFlags does not change.
     */
    public boolean hasStatusBit0() {
        return (this.statusBits & 1) != 0;
    }

    public boolean isFlagBit1() {
        return (this.flags & 2) != 0;
    }

    public boolean isFlagBit2() {
        return (this.flags & 4) != 0;
    }

    public boolean isFlagBit3() {
        return (this.flags & 8) != 0;
    }

    public boolean isFlagBit4() {
        return (this.flags & 16) != 0;
    }

    public boolean isFlagBit8() {
        return (this.flags & 256) != 0;
    }

    public boolean isFlagBit9() {
        return (this.flags & 512) != 0;
    }

    public boolean isFlagBit12() {
        return (this.flags & 4096) != 0;
    }

    public boolean isFlagBit13() {
        return (this.flags & 8192) != 0;
    }

    public boolean isFlagBit14() {
        return (this.flags & 16384) != 0;
    }

    public boolean isFlagBit15() {
        return (this.flags & 32768) != 0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets both fields from one char, the same way the constructor does.
     */
    public void setStatusBits(char statusBits) {
        this.flags = this.statusBits = statusBits;
    }

    public String getCharaName() {
        return CharaNameCache.getInstance().appendCharaName(this.name, this.id);
    }

    public boolean hasExtra() {
        return this.extra != 0;
    }

    /**
     * With permissions enabled, levels 1 to 4 get masks 63, 57, 56 and 0, and other levels keep
     * their mask. In binary 63 is 111111 and 57 is 111001, so level 2 differs from level 1 in bits
     * 1 and 2.
     */
    public void updatePermissionMask() {
        if (GameConfig.guildPermissionEnabled != 0) {
            switch (this.authorityLevel) {
                case 1:
                    this.permissionMask = 63;
                    return;
                case 2:
                    this.permissionMask = 57;
                    return;
                case 3:
                    this.permissionMask = 56;
                    return;
                case 4:
                    this.permissionMask = 0;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * XOR toggles each bit set in the argument. Levels 1 and 2 then have bits forced back on: 25
     * (bits 0, 3 and 4) for level 1 and 24 (bits 3 and 4) for level 2. For level 2 with mask 57,
     * toggling 8 gives 49, and OR 24 brings it back to 57.
     */
    public void applyPermissionFlags(int permissionFlags) {
        if (GameConfig.guildPermissionEnabled != 0) {
            this.permissionMask = permissionFlags ^ this.permissionMask;
            switch (this.authorityLevel) {
                case 1:
                    this.permissionMask |= 25;
                    return;
                case 2:
                    this.permissionMask |= 24;
                    return;
                case 3:
                    this.permissionMask |= 0;
                    return;
                case 4:
                    this.permissionMask |= 0;
                    return;
                default:
                    return;
            }
        }
    }

    public boolean isPermitted(int permissionFlags) {
        if (GameConfig.guildPermissionEnabled == 0) {
            return true;
        }
        // Case 1 has no break and falls into case 2. Level 1 therefore refuses any flag in 25 or
        // 24, level 2 refuses any flag in 24, and every other level is allowed. Level 1 with flags
        // 1 returns false; level 2 with flags 1 returns true.
        switch (this.authorityLevel) {
            case 1:
                if ((permissionFlags & 25) != 0) {
                    return false;
                }
            case 2:
                if ((permissionFlags & 24) != 0) {
                    return false;
                }
            default:
                return true;
        }
    }

    /**
     * A set bit in permissionMask blocks that flag. For a level 3 member with mask 56, flags 8
     * gives 56 & 8 = 8 and the result is false, while flags 1 gives 0 and the result is true.
     */
    public boolean isAllowed(int permissionFlags) {
        if (GameConfig.guildPermissionEnabled == 0) {
            return true;
        }
        if (isPermitted(permissionFlags)) {
            return (this.permissionMask & permissionFlags) == 0;
        } else {
            return false;
        }
    }

    // Other names that callers use for the authority level.
    public int getRank() {
        return getAuthorityLevel();
    }

    public int getAuthority() {
        return getAuthorityLevel();
    }

    /** The party leader carries status bit 0. */
    public boolean isLeader() {
        return hasStatusBit0();
    }

    /** A member who is not online. */
    public boolean isDisabled() {
        return !isOnline();
    }
}
