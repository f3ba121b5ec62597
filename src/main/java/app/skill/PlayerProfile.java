/*
 * Holds one player's profile: name, character id, icon and frame ids, gender, a play policy index,
 * a play time index, an extra flag and three comment strings. getDisplayName goes through
 * CharaNameCache when charaIdMode is 1. sendProfile, also reached through save, sends the time,
 * the policy, the joined comment and the flag to the native layer.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.GameConfig;

public class PlayerProfile {

	private String[] comments;
	private String name;
	private int charaId;
	private int playPolicy, playTime;

	/**
	 * Resolved once, when the class is initialized; playPolicy indexes these 7 entries, so valid
	 * values are 0 to 6.
	 */
	public static final String[] PLAY_POLICY_NAMES = new String[] { ISFramework.getString("play_policy_feel"), ISFramework.getString("play_policy_slowly"), ISFramework.getString("play_policy_frequently"), ISFramework.getString("play_policy_moderately"), ISFramework.getString("play_policy_beginer"), ISFramework.getString("play_policy_sub_ok"), ISFramework.getString("play_policy_raid") };
	/**
	 * playTime indexes these 5 entries, so valid values are 0 to 4.
	 */
	public static final String[] PLAY_TIME_NAMES = new String[] { ISFramework.getString("play_time_feel"), ISFramework.getString("play_time_morning"), ISFramework.getString("play_time_noon"), ISFramework.getString("play_time_night"), ISFramework.getString("play_time_latenight") };
	public static final String DEFAULT_COMMENT = ISFramework.getString("profile_default_comment");
	private short iconId, frameId;
	private byte extraFlag;
	private byte gender;

	public PlayerProfile() {
		this.charaId = -1;
		this.name = "";
		this.comments = new String[] { "", "", "" };
		this.iconId = 0;
		this.frameId = 0;
		// Defaults select the play_policy_moderately and play_time_latenight strings.
		this.playPolicy = 3;
		this.playTime = 4;
		this.extraFlag = 0;
		this.gender = 0;
	}

	public String getGenderName() {
		// Gender 0 gives "man"; any other value gives "woman".
		if (this.gender == (byte) 0)
			return ISFramework.getString("man");
		else
			return ISFramework.getString("woman");
	}

	public byte getExtraFlag() {
		return extraFlag;
	}

	/**
	 * Returns the internal array itself, so a caller's changes alter what sendProfile sends.
	 */
	public String[] getComments() {
		return comments;
	}

	public short getFrameId() {
		return frameId;
	}

	public short getIconId() {
		return iconId;
	}

	public String getDisplayName() {
		// Two gates apply: mode 1 here, then the cache's own enabled flag.
		if (GameConfig.charaIdMode == 1)
			return CharaNameCache.getInstance().appendCharaNameIfEnabled(name, charaId);
		else
			return name;
	}

	public int getCharaId() {
		return charaId;
	}

	public int getPlayPolicy() {
		return playPolicy;
	}

	public String getPlayPolicyName() {
		// Indexes directly; setPlayPolicy keeps the value in range, but the constructors store it
		// unchecked.
		return PLAY_POLICY_NAMES[playPolicy];
	}

	public int getPlayTime() {
		return playTime;
	}

	public String getPlayTimeName() {
		return PLAY_TIME_NAMES[playTime];
	}

	public boolean sendProfile() {
		// The parts are joined with no separator, e.g. "ab", "c", "" gives "abc".
		String comment = comments[0] + comments[1];
		comment = comment + comments[2];
		// Returns true whatever the native call does.
		NativeConnection.sendChangePlayerProfile((char) playTime, (char) playPolicy, comment, (char) extraFlag);
		return true;

	}

	public void setExtraFlag(byte extraFlag) {
		this.extraFlag = extraFlag;
	}

	public void setPlayPolicy(int playPolicy) {
		// Out-of-range values are ignored, e.g. 7 keeps the previous policy.
		if ((playPolicy < 0) || (7 <= playPolicy)) {
			return;
		} else {
			this.playPolicy = playPolicy;
		}
	}

	public void setPlayTime(int playTime) {
		if ((playTime < 0) || (5 <= playTime)) {
			return;
		} else {
			this.playTime = playTime;
		}
	}

	public void setComment(String comment) {
		// Replaces the whole array, so slots 1 and 2 become empty.
		this.comments = new String[] { comment, "", "" };
	}

	public PlayerProfile(int charaId, String name, byte playTime, byte playPolicy, short iconId, short frameId, byte gender, String[] msgs) {
		this.charaId = charaId;
		this.name = name;
		// The byte is widened to int, so a negative byte stays negative.
		this.playTime = playTime;
		this.playPolicy = playPolicy;
		this.iconId = iconId;
		this.frameId = frameId;
		this.gender = gender;
		this.comments = msgs;
		this.extraFlag = 0;
	}

	public PlayerProfile(int charaId, String name, byte playTime, byte playPolicy, short iconId, short frameId, byte gender, String[] msgs, byte extraFlag) {
		this.charaId = charaId;
		this.name = name;
		this.playPolicy = playPolicy;
		this.playTime = playTime;
		this.iconId = iconId;
		this.frameId = frameId;
		this.comments = msgs;
		// Only this constructor sets the flag; the other leaves it 0.
		this.extraFlag = extraFlag;
		this.gender = gender;
	}


	// The extra flag is the player's scout setting.
	public byte getScoutFlag() {
		return getExtraFlag();
	}

	public void setScoutFlag(byte flag) {
		setExtraFlag(flag);
	}

	public boolean save() {
		return sendProfile();
	}
}
