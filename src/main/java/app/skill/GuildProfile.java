/*
 * Holds a guild profile: play policy and play time stored as indexes into localized label arrays,
 * profile text lines, rank, flags, colour, and search-list data such as name, member count and
 * level. The setters keep both indexes in range for their arrays, but the constructors store them
 * as given. sendProfile joins the lines and passes them, with the two indexes and the send flag,
 * to the native connection; the alias methods forward to the main accessors.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class GuildProfile
{
	/**
	 * These arrays are filled from the localized string table when the class is first loaded.
	 */
	public static final String			DEFAULT_COMMENT			= ISFramework.getString("profile_default_comment");
	/**
	 * A label's position in this array is the value stored as playPolicy.
	 */
	public static final String[]		PLAY_POLICIES			= { ISFramework.getString("play_policy_feel"), ISFramework.getString("play_policy_slowly"), ISFramework.getString("play_policy_frequently"), ISFramework.getString("play_policy_moderately"), ISFramework.getString("play_policy_beginer"), ISFramework.getString("play_policy_sub_ok"),//
			ISFramework.getString("play_policy_raid"),//
																};
	public static final String[]		PLAY_TIMES				= { ISFramework.getString("play_time_feel"), ISFramework.getString("play_time_morning"), ISFramework.getString("play_time_noon"), ISFramework.getString("play_time_night"), ISFramework.getString("play_time_latenight")//
																};
	public static final String[]		SEARCH_PUBLISH_TEXTS	= { ISFramework.getString("search_guild_append_ispublish"), //
																};
	
	
	public GuildProfile()
	{
		this.guildId = 0;
		this.comment = "";
		this.playPolicy = 0;
		this.playTime = 0;
		this.rank = 0;
		this.profileLines = new String[] { "", "", "" };
		this.sendFlag = 0;
		this.flags = 0;
		this.published = 0;
		this.color = 0xFFFFFF;
	}
	
	public String[] getProfileLines()
	{
		return this.profileLines;
	}
	
	public int getRank()
	{
		return this.rank;
	}
	
	public String getComment()
	{
		return this.comment;
	}
	
	public int getColor()
	{
		return this.color;
	}
	
	public int getGuildId()
	{
		return this.guildId;
	}
	
	public byte getSendFlag()
	{
		return this.sendFlag;
	}
	
	public short getFlags()
	{
		return this.flags;
	}
	
	public int getPlayPolicy()
	{
		return this.playPolicy;
	}
	
	public String getPlayPolicyText()
	{
		// Throws ArrayIndexOutOfBoundsException if a constructor stored a policy outside 0 to
		// PLAY_POLICIES.length - 1; setPlayPolicy never stores such a value.
		return PLAY_POLICIES[this.playPolicy];
	}
	
	public int getPlayTime()
	{
		return this.playTime;
	}
	
	public String getPlayTimeText()
	{
		return PLAY_TIMES[this.playTime];
	}
	
	public void reset()
	{
		// Restores every field the default constructor sets except published; name, member count
		// and level are also left unchanged.
		this.guildId = 0;
		this.comment = "";
		this.playPolicy = 0;
		this.playTime = 0;
		this.rank = 0;
		this.profileLines = new String[] { "", "", "" };
		this.sendFlag = 0;
		this.flags = 0;
		this.color = 0xFFFFFF;
		
	}
	
	public boolean isMyGuild()
	{
		// Compares against the guild id held by the GuildInfo singleton, so a profile with id 0
		// matches when that singleton also reports 0.
		return GuildInfo.getInstance().getGuildId() == this.guildId;
	}
	
	public boolean isPublished()
	{
		return this.published == 1;
	}
	
	public boolean sendProfile()
	{
		String text = "";
		// Lines are joined with no separator; a null entry appends the text null, and a null array
		// throws NullPointerException.
		for (String str : this.profileLines)
		{
			text += str;
		}
		// Values are cast to char, so a negative sendFlag sign-extends and -1 becomes 0xFFFF. The
		// method returns true whatever the send does.
		NativeConnection.sendChangeGuildProfile((char) this.playTime, (char) this.playPolicy, text, (char) this.sendFlag);
		return true;
	}
	
	public void setProfileLine(String text)
	{
		// Replaces the whole array, so the second and third lines become empty.
		this.profileLines = new String[] { text, "", "" };
	}
	
	public void setRank(short rank)
	{
		this.rank = rank;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
	
	public void setPublished(byte sendFlag)
	{
		// Stores the byte as published; isPublished is true only when it is exactly 1.
		this.published = sendFlag;
	}
	
	public void setSendFlag(byte sendFlag)
	{
		this.sendFlag = sendFlag;
	}
	
	public void setPlayPolicy(int value)
	{
		// Out-of-range values are ignored and the previous index is kept.
		if (value >= 0 && value < PLAY_POLICIES.length)
		{
			this.playPolicy = value;
		}
		
	}
	
	public void setPlayTime(int value)
	{
		if (value >= 0 && value < PLAY_TIMES.length)
		{
			this.playTime = value;
		}
	}
	
	private int								guildId;
	
	public String							comment;
	
	private int								playPolicy;
	
	private int								playTime;
	
	private short							rank;
	
	private String[]						profileLines;
	
	private byte							sendFlag;
	
	private short							flags;
	
	private byte							published;

	/**
	 * Starting colour for every constructor; the default constructor and reset assign the same
	 * value again.
	 */
	private int								color					= 0xffffff;
	
	public GuildProfile(final int guildId, final byte playTime, final byte playPolicy, final short rank, final String[] lProfile, final byte sendFlag)
	{
		// Stores playTime, playPolicy and the given array reference with no range check; published
		// stays 0 and color keeps its initial value.
		this.guildId = guildId;
		this.comment = "";
		this.playPolicy = playPolicy;
		this.playTime = playTime;
		this.rank = rank;
		this.profileLines = lProfile;
		this.sendFlag = sendFlag;
		
		this.flags = 0;
	}

	public GuildProfile(final int guildId, final String comment, final byte playTime, final byte playPolicy, final short rank, final String[] profileLines, final short flag)
	{
		// Unlike the other full constructor, this one takes the comment and flags, and sets
		// sendFlag to 0.
		this.guildId = guildId;
		this.comment = comment;
		this.playTime = playTime;
		this.playPolicy = playPolicy;
		this.rank = rank;
		this.profileLines = profileLines;
		this.sendFlag = 0;
		this.flags = flag;
	}

	// Other names that callers use for the profile lines and the name colour.
	public String[] getCommentLines()
	{
		return getProfileLines();
	}

	public int getNameColor()
	{
		return getColor();
	}

	public void setNameColor(int color)
	{
		setColor(color);
	}

	// The send flag marks a posted recruitment.
	public int getRecruitFlag()
	{
		// The byte is widened to int and keeps its sign.
		return getSendFlag();
	}

	public void setRecruitFlag(byte flag)
	{
		setSendFlag(flag);
	}

	public boolean save()
	{
		return sendProfile();
	}

	// A guild's name, member count and level as the guild search lists them.
	private String							name					= "";
	private int								memberCount;
	private int								level;

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getMemberCount()
	{
		return this.memberCount;
	}

	public void setMemberCount(int memberCount)
	{
		this.memberCount = memberCount;
	}

	public int getLevel()
	{
		return this.level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
}
