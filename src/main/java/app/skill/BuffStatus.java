/*
 * Holds one active buff or status effect as a kind, a code, a sub value and a remaining amount,
 * and turns them into the name and value strings a buff list shows. Most methods are predicates on
 * kind or code. getNormalizedId strips a range offset from the code, and isCharacterBuff and the
 * constructor's name lookup use the result. reduceRemaining counts the amount down, isTickDue
 * tests whether that step crossed a cycle boundary, and the expired flag is set only through
 * markExpired.
 */
package app.skill;

import app.field.MapManager;
import app.player.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.SkillBuffData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuffStatus
{
	/**
	 * Category of the buff; getDisplayName switches on it and nearly all of the is... predicates
	 * compare against it.
	 */
	private short							kind;
	/**
	 * Identifier whose range carries an offset (see getNormalizedId); isBelow1000, isTimerBuff,
	 * isType7314 and isInBuffIds compare it directly.
	 */
	private int								code;
	private int								sub;
	/**
	 * Milliseconds for most kinds, since getSeconds divides it by 1000 and the constructor adds it
	 * to the current time; for the kinds set by the start methods getDisplayValue prints it
	 * unscaled. It is package-private, so classes in this package can change it directly.
	 */
	long									remaining;
	/**
	 * Filled only for kinds 501 to 999, by the constructor; null for every other kind.
	 */
	private String							name;
	/**
	 * Expiry clock text, built only for kinds 501 to 999; getDisplayValue returns it for those
	 * kinds.
	 */
	private String							timeText;

	/**
	 * Five codes, each the base of 30000 plus an offset, checked by isInBuffIds; getBaseId is
	 * static, so it can be called from this static initializer.
	 */
	private final static int[]				buffIds	= { getBaseId() + 27007,
			getBaseId() + 27047,
			getBaseId() + 27049,
			getBaseId() + 27101,
			getBaseId() + 27106
																};

	/**
	 * Set to the map's area id by the constructor when code is below 1000, and left at 0
	 * otherwise.
	 */
	int										level	= 0;
	/**
	 * Set only by markExpired and never cleared by this class.
	 */
	boolean									expired	= false;

	public BuffStatus()
	{
	}

	public boolean isType1000()
	{
		return 1000 == this.kind;
	}

	public boolean isType1001()
	{
		return 1001 == this.kind;
	}

	public boolean isType1003()
	{
		return 1003 == this.kind;
	}

	public boolean isType1004()
	{
		return 1004 == this.kind;
	}

	public boolean isType2000()
	{
		return 2000 == this.kind;
	}

	public boolean isType3012()
	{
		return 3012 == this.kind;
	}
	
	public boolean isType3008()
	{
		return 3008 == this.kind;
	}
	
	public boolean isType3005()
	{
		return 3005 == this.kind;
	}

	public boolean isType132()
	{
		return 132 == this.kind;
	}

	public boolean isType133()
	{
		return 133 == this.kind;
	}

	public boolean isType122()
	{
		return 122 == this.kind;
	}


	public boolean isType110()
	{
		return 110 == this.kind;
	}

	public boolean isType46()
	{
		return 46 == this.kind;
	}

	public boolean isType45()
	{
		return 45 == this.kind;
	}

	public boolean isType54()
	{
		return 54 == this.kind;
	}

	public boolean isType51Or102()
	{
		return (51 == this.kind) || (102 == this.kind);
	}

	public boolean isType58()
	{
		return 58 == this.kind;
	}

	public boolean isType61()
	{
		return 61 == this.kind;
	}

	/**
	 * Unlike the neighbouring predicates, this tests code, not kind.
	 */
	public boolean isBelow1000()
	{
		return 1000 > this.code;
	}

	public boolean isType91Range()
	{
		// True for kind 91 and for kinds 200 to 250; the upper bounds in these range checks are
		// exclusive.
		return ((200 <= this.kind) && (251 > this.kind)) || (this.kind == 91);
	}

	public boolean isType88()
	{
		return 88 == this.kind;
	}

	public boolean isType90()
	{
		return 90 == this.kind;
	}

	public boolean isType93()
	{
		return 93 == this.kind;
	}

	public boolean isType94()
	{
		return 94 == this.kind;
	}

	public boolean isType19()
	{
		return 19 == this.kind;
	}

	public boolean isType73()
	{
		return 73 == this.kind;
	}

	public boolean isType101()
	{
		return 101 == this.kind;
	}

	public boolean isType1()
	{
		return 1 == this.kind;
	}

	public boolean isRange251To500()
	{
		return (251 <= this.kind) && (501 > this.kind);
	}

	public boolean isRange150To199()
	{
		return (150 <= this.kind) && (200 > this.kind);
	}

	public boolean isRange64To71()
	{
		return (64 <= this.kind) && (72 > this.kind);
	}

	public boolean isType109()
	{
		return 109 == this.kind;
	}

	public boolean isType148()
	{
		return 148 == this.kind;
	}

	public boolean isType114()
	{
		return 114 == this.kind;
	}

	public boolean isType116()
	{
		return 116 == this.kind;
	}

	public boolean isType100()
	{
		return 100 == this.kind;
	}

	public boolean isType115()
	{
		return 115 == this.kind;
	}

	public boolean isType131()
	{
		return 131 == this.kind;
	}

	/**
	 * Each start method reuses this instance for a fixed kind and code pair, clears sub and stores
	 * the argument as remaining without scaling, so getDisplayValue shows it as a number or
	 * percent rather than as a time. level, name and timeText keep whatever they held before.
	 */
	public void startBuff153(int seconds)
	{
		this.kind = 153;
		this.code = 7223;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff154(int seconds)
	{
		this.kind = 154;
		this.code = 7231;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff155(int seconds)
	{
		this.kind = 155;
		this.code = 7232;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff156(int seconds)
	{
		this.kind = 156;
		this.code = 7362;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff157(int seconds)
	{
		this.kind = 157;
		this.code = 7321;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff158(int seconds)
	{
		this.kind = 158;
		this.code = 7378;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff159(int seconds)
	{
		this.kind = 159;
		this.code = 7382;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff160(int seconds)
	{
		this.kind = 160;
		this.code = 7387;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff161(int seconds)
	{
		this.kind = 161;
		this.code = 20010;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff164(int seconds)
	{
		this.kind = 164;
		this.code = 7434;
		this.sub = 0;
		this.remaining = seconds;
	}

	public void startBuff165(int seconds)
	{
		this.kind = 165;
		this.code = 20012;
		this.sub = 0;
		this.remaining = seconds;
	}

	/**
	 * Tests code, not kind.
	 */
	public boolean isTimerBuff()
	{
		return this.code == 7011;
	}

	/**
	 * Two normalized ids are ruled out first, so code 57902 (normalized 27902) gives false. After
	 * that, code 1000 gives true, any other code below 10000 gives false, and any code of 10000 or
	 * more gives true; for example, 12000 gives true and 5000 gives false.
	 */
	public boolean isCharacterBuff()
	{
		if (getNormalizedId() == 27902)
		{
			return false;
		}

		if (getNormalizedId() == 27901)
		{
			return false;
		}

		if (1000 == this.code)
		{
			return true;
		}
		if (1000 > this.code)
		{
			return false;
		}
		if (10000 > this.code)
		{
			return false;
		}
		if (10000 <= this.code && getBaseId() > this.code)
		{
			return true;
		}
		if (getBaseId() <= this.code && 100000 > this.code)
		{
			return true;
		}
		if (100000 <= this.code)
		{
			return true;
		}
		return false;
	}

	public boolean isType3001()
	{
		return (3001 == this.kind);
	}

	public boolean isType127()
	{
		return (127 == this.kind);
	}

	public boolean isType7314()
	{
		return 7314 == this.code;
	}

	public boolean isPassiveRange()
	{
		// Kinds 0 to 149 and 3000 to 4999; a negative kind falls outside both ranges.
		return ((0 <= this.kind) && (150 > this.kind)) || ((3000 <= kind) && (5000 > kind));
	}

	public boolean isType112()
	{
		return (112 == this.kind);
	}

	public boolean isType113()
	{
		return (113 == this.kind);
	}

	public boolean isRangeBuff()
	{
		// Kinds 501 to 999 get a looked-up name and an expiry text in the constructor, and their
		// display value is that text.
		return (501 <= this.kind) && (1000 > this.kind);
	}

	/**
	 * Stores the four values as given. For a code below 1000 it also reads the map manager
	 * singleton's current area id, so level reflects the area at construction time, not later.
	 */
	public BuffStatus(final short kind, final int code, final int sub, final long remaining)
	{
		this.kind = kind;
		this.code = code;
		this.sub = sub;
		this.remaining = remaining;

		if (code < 1000)
		{
			this.level = MapManager.getInstance().getAreaId();
		}

		// Only these kinds need a name and a clock text, so the native lookup and the date
		// formatting are skipped for all other kinds.
		if (isRangeBuff())
		{
			// 이름 설정
			ItemCategory category = NativeConnection.getItemCategory(getNormalizedId());
			// A missing item category gives an empty name, so getDisplayName does not get null
			// from a failed lookup.
			if (category != null)
			{
				this.name = category.name;
			}
			else
			{
				this.name = "";
			}

			final long current = System.currentTimeMillis();
			// Day numbers are whole days since the epoch, found by integer division by 86,400,000
			// ms, a product that fits in int. When the expiry falls on a later day number than
			// now, the full date format is used; otherwise the hour and minute format is used. For
			// example, 30 minutes before a day boundary with remaining 3,600,000, the expiry lands
			// on the next day and gets the full format.
			final int currentDay = (int) (current / (1000 * 60 * 60 * 24));
			final long targetDate = current + remaining;
			int targetDay = (int) (targetDate / (1000 * 60 * 60 * 24));

			Date buffDate = new Date(targetDate);
			SimpleDateFormat timeFormat = (currentDay != targetDay) ? new SimpleDateFormat(ISFramework.getString("format_buff_time_full")) : new SimpleDateFormat(ISFramework.getString("format_buff_time_hh_mm"));
			this.timeText = timeFormat.format(buffDate);
		}
	}

	public boolean isExpired()
	{
		return this.expired;
	}

	public void markExpired()
	{
		this.expired = true;
	}

	public short getKind()
	{
		return this.kind;
	}

	public int getNormalizedId()
	{
		// Removes the range offset from code. For example, 57918 gives 27918, 12345 gives 2345 and
		// 150000 gives 140000, while any code below 10000, including a negative one, comes back
		// unchanged. Each later check overwrites result, so the last matching range decides.
		int result = 0;
		if (1000 > this.code)
		{
			result = this.code;
		}
		//	■10000未満: そのまま
		if (10000 > this.code)
		{
			result = this.code;
		}
		//	■10000以上30000未満: 10000を引いた値
		if ((10000 <= this.code) && (getBaseId() > this.code))
		{
			result = this.code - 10000;
		}
		//	■30000以上100000未満: 30000を引いた値
		if ((getBaseId() <= this.code) && (100000 > this.code))
		{
			result = this.code - getBaseId();
		}
		//	■100000以上: 10000を引いた値
		if (100000 <= this.code)
		{
			result = this.code - 10000;
		}
		return result;
	}

	public int getSub()
	{
		return this.sub;
	}

	/** 効果 */
	public String getDisplayName()
	{
		String ret = "";

		// id is used only by kinds 64 to 71.
		int id = 0;
		switch (this.kind)
		{
			case 1000:
				ret = ISFramework.getString("buff_event");
				break;
			case 2000:
				ret = ISFramework.getString("buff_event");
				break;
			case 1001:
				ret = ISFramework.getString("skill_power_up");
				break;
			case 1003:
				ret = ISFramework.getString("buff_spot_up");
				break;
			case 1004:
				ret = ISFramework.getString("buff_party_bonus");
				break;
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				// Two codes are swapped for other ids before the stats lookup, and all other codes
				// are looked up as they are. If no stats entry is found, a fixed localized string
				// is used instead.
				id = (this.code == 57918) ? 7193 : this.code;
				id = (id == 57920) ? 7262 : id;
				CharacterStats mst = NativeConnection.getCharacterStats(id);
				if (mst == null)
				{
					ret = ISFramework.getString("buff_sing"); // 歌う
				}
				else
				{
					ret = mst.getName();
				}
				break;
			case 48:
				// For code 1000 or more, sub 1 to 4 picks an element-specific key. Any other sub,
				// and any code below 1000, uses BUFF_KEYS at index kind - 1, which is index 47.
				if (!isBelow1000())
				{
					if (this.sub == 1)
					{
						ret = ISFramework.getString("skill_attribution_attack_fire");
					}
					else if (this.sub == 2)
					{
						ret = ISFramework.getString("skill_attribution_attack_water");
					}
					else if (this.sub == 3)
					{
						ret = ISFramework.getString("skill_attribution_attack_wind");
					}
					else if (this.sub == 4)
					{
						ret = ISFramework.getString("skill_attribution_attack_earth");
					}
					else
					{
						ret = ISFramework.getString(SkillBuffData.BUFF_KEYS[this.kind - 1]);
					}
				}
				else
				{
					ret = ISFramework.getString(SkillBuffData.BUFF_KEYS[this.kind - 1]);
				}
				break;
			default:
				// The ranges are tested before the key table, so kinds 251 to 500 show no name and
				// kinds 501 to 999 show the name built in the constructor.
				if (isRange251To500())
				{
					ret = "";
					break;
				}
				if (isRangeBuff())
				{
					ret = this.name;
					break;
				}
				// The key table is indexed by kind - 1. The kind > 0 test keeps kind 0 or a
				// negative kind from indexing below zero. Those kinds, and kinds past the end of
				// the table, fall through to the chain below, so any kind the table covers takes
				// its table entry and never reaches the chain.
				if (SkillBuffData.BUFF_KEYS.length > this.kind - 1)
				{
					if (this.kind > 0)
					{
						ret = ISFramework.getString(SkillBuffData.BUFF_KEYS[this.kind - 1]);
						break;
					}
				}
				// A kind that matches none of these branches returns the empty string.
				if (this.kind == 150)
				{
					ret = ISFramework.getString("skill_buff_magic_overheat");
				}
				else if (this.kind == 152)
				{
					ret = ISFramework.getString("skill_buff_cast_storage");
				}
				else if (this.kind == 151)
				{
					ret = ISFramework.getString("skill_buff_swordtempest");
				}
				else if (this.kind == 153)
				{
					ret = ISFramework.getString("skill_buff_ashuraaura_energy"); // 阿修羅エネルギー
				}
				else if (this.kind == 154)
				{
					ret = ISFramework.getString("buff_category_over_clock");
				}
				else if (this.kind == 155)
				{
					ret = ISFramework.getString("buff_category_judgement");
				}
				else if (this.kind == 156)
				{
					ret = ISFramework.getString("buff_category_asura_realm");
				}
				else if (this.kind == 157)
				{
					ret = ISFramework.getString("buff_category_soul_power");
				}
				else if (this.kind == 158)
				{
					ret = ISFramework.getString("buff_category_bestie_trieb");
				}
				else if (this.kind == 101)
				{
					ret = ISFramework.getString("buff_category_recast");
				}
				else if (this.kind == 102)
				{
					ret = ISFramework.getString("skill_faint_protect");
				}
				else if (this.kind == 159)
				{
					ret = ISFramework.getString("buff_category_knight_will");
				}
				else if (this.kind == 103)
				{
					ret = ISFramework.getString("buff_category_take_over");
				}
				else if (this.kind == 104)
				{
					ret = ISFramework.getString("buff_category_chivalric");
				}
				else if (this.kind == 105)
				{
					ret = ISFramework.getString("buff_category_meal_time");
				}
				else if (this.kind == 106)
				{
					ret = ISFramework.getString("buff_category_martial_arts");
				}
				else if (this.kind == 160)
				{
					ret = ISFramework.getString("buff_category_combo");
				}
				else if (this.kind == 107)
				{
					ret = ISFramework.getString("buff_category_counter_heal");
				}
				else if (this.kind == 108)
				{
					ret = ISFramework.getString("buff_category_sustained_heal");
				}
				else if (this.kind == 109)
				{
					ret = ISFramework.getString("buff_category_very_toxic_blade");
				}
				else if (this.kind == 110)
				{
					ret = ISFramework.getString("buff_category_move_speed");
				}
				else if (this.kind == 111)
				{
					ret = ISFramework.getString("buff_category_hidden_arrow");
				}
				else if (this.kind == 112)
				{
					ret = ISFramework.getString("buff_category_command");
				}
				else if (this.kind == 161)
				{
					ret = ISFramework.getString("buff_category_rationale_of_element");
				}
				else if (this.kind == 113)
				{
					ret = ISFramework.getString("buff_category_force");
				}
				else if (this.kind == 114)
				{
					ret = ISFramework.getString("buff_category_multi_cast");
				}
				else if (this.kind == 115)
				{
					ret = ISFramework.getString("buff_category_excessive_runaway");
				}
				else if (this.kind == 116)
				{
					ret = ISFramework.getString("buff_category_mana_convert");
				}
				else if (this.kind == 117)
				{
					ret = ISFramework.getString("buff_category_mana_convert_fire");
				}
				else if (this.kind == 118)
				{
					ret = ISFramework.getString("buff_category_mana_convert_water");
				}
				else if (this.kind == 119)
				{
					ret = ISFramework.getString("buff_category_mana_convert_wind");
				}
				else if (this.kind == 120)
				{
					ret = ISFramework.getString("buff_category_mana_convert_earth");
				}
				else if (this.kind == 121)
				{
					ret = ISFramework.getString("buff_category_over_flow");
				}
				else if (this.kind == 122)
				{
					ret = ISFramework.getString("buff_category_dependence");
				}
				else if (this.kind == 123)
				{
					ret = ISFramework.getString("buff_category_skeleton");
				}
				else if (this.kind == 124)
				{
					ret = ISFramework.getString("buff_category_bone_knight");
				}
				else if (this.kind == 125)
				{
					ret = ISFramework.getString("buff_category_phantom");
				}
				else if (this.kind == 126)
				{
					ret = ISFramework.getString("buff_category_moon_light");
				}
				else if (this.kind == 127)
				{
					ret = ISFramework.getString("buff_category_flames_of_war");
				}
				else if (this.kind == 128)
				{
					ret = ISFramework.getString("buff_category_star_arts");
				}
				else if (this.kind == 164)
				{
					ret = ISFramework.getString("buff_category_star_arts");
				}
				else if (this.kind == 129)
				{
					ret = ISFramework.getString("buff_category_tempo_up");
				}
				else if (this.kind == 130)
				{
					ret = ISFramework.getString("buff_category_workshop_correction");
				}
				else if (this.kind == 131)
				{
					ret = ISFramework.getString("buff_category_youton");
				}
				else if (this.kind == 132)
				{
					ret = ISFramework.getString("buff_category_inton");
				}
				else if (this.kind == 133)
				{
					ret = ISFramework.getString("buff_category_not_revive");
				}
				else if (this.kind == 134)
				{
					ret = ISFramework.getString("buff_category_enhancement_summons");
				}
				else if (this.kind == 135)
				{
					ret = ISFramework.getString("buff_category_voices_of_the_dead");
				}
				else if (this.kind == 136)
				{
					ret = ISFramework.getString("buff_category_command_extermination");
				}
				else if (this.kind == 137)
				{
					ret = ISFramework.getString("buff_category_cheer");
				}
				else if (this.kind == 138)
				{
					ret = ISFramework.getString("buff_category_natural_recovery");
				}
				else if (this.kind == 165)
				{
					ret = ISFramework.getString("buff_category_leadership");
				}
				else if (this.kind == 139)
				{
					ret = ISFramework.getString("buff_category_invinvible");
				}
				else if (this.kind == 140)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_Halloween");
				}
				else if (this.kind == 141)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_Christmas");
				}
				else if (this.kind == 142)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_NewYear");
				}
				else if (this.kind == 143)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_Setsubun");
				}
				else if (this.kind == 144)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_Valentine");
				}
				else if (this.kind == 145)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_Cat");
				}
				else if (this.kind == 146)
				{
					ret = ISFramework.getString("buff_category_chat_buff_event_WhiteDay");
				}
				else if (this.kind == 147)
				{
					ret = ISFramework.getString("buff_category_rampage");
				}
				else if (this.kind == 148)
				{
					ret = ISFramework.getString("buff_category_twilightraid");
				}
				else if (this.kind == 149)
				{
					// The code minus the base offset picks an element variant; for example, code
					// 57931 gives 27931 and the fire key, and any other code gets the plain key.
					switch (this.code - 30000)
					{
						case 27931:
							ret = ISFramework.getString("buff_category_elementalize_fire");
							break;
						case 27932:
							ret = ISFramework.getString("buff_category_elementalize_water");
							break;
						case 27933:
							ret = ISFramework.getString("buff_category_elementalize_wind");
							break;
						case 27934:
							ret = ISFramework.getString("buff_category_elementalize_earth");
							break;
						default: // normal
							ret = ISFramework.getString("buff_category_elementalize");
							break;
					}
				}
				else if (this.kind == 3000)
				{
					// Same scheme as kind 149, using the next four values after the base offset.
					switch (this.code - 30000)
					{
						case 27935:
							ret = ISFramework.getString("buff_category_attributelength_fire");
							break;
						case 27936:
							ret = ISFramework.getString("buff_category_attributelength_water");
							break;
						case 27937:
							ret = ISFramework.getString("buff_category_attributelength_wind");
							break;
						case 27938:
							ret = ISFramework.getString("buff_category_attributelength_earth");
							break;

						default: // normal
							ret = ISFramework.getString("buff_category_attributelength");
							break;
					}
				}
				else if (this.kind == 3001)
				{
					ret = ISFramework.getString("buff_category_faith");
				}
				else if (this.kind == 3002)
				{
					ret = ISFramework.getString("buff_category_relinquish");
				}
				else if (this.kind == 3003)
				{
					ret = ISFramework.getString("buff_category_suddenaccele");
				}
				else if (this.kind == 166)
				{
					ret = ISFramework.getString("buff_category_tactics_command");
				}
				else if (this.kind == 3004)
				{
					ret = ISFramework.getString("buff_category_jujutsu");
				}
				else if (this.kind == 3005)
				{
					ret = ISFramework.getString("buff_category_goma");
				}
				else if (this.kind == 3006)
				{
					ret = ISFramework.getString("buff_category_friendship");
				}
				else if (this.kind == 3007)
				{
					ret = ISFramework.getString("buff_category_circulation");
				}
				else if (this.kind == 3008)
				{
					ret = ISFramework.getString("buff_category_indomitable");
				}
				else if (this.kind == 3009)
				{
					ret = ISFramework.getString("buff_category_resist_abnormal");
				}
				else if (this.kind == 3010)
				{
					ret = ISFramework.getString("buff_category_revive_fatigue");
				}
				else if (this.kind == 3011)
				{
					ret = ISFramework.getString("buff_category_powerup_poison");
				}
				else if (this.kind == 3012)
				{
					ret = ISFramework.getString("buff_category_ouka_ranman");
				}
				else if (this.kind == 3013)
				{
					ret = ISFramework.getString("buff_category_berserk");
				}
				break;
		}
		return ret;
	}

	/** 値 */
	public String getDisplayValue()
	{
		String ret = "";
		// Kinds 501 to 999 show the expiry text; every other branch builds its text from
		// remaining.
		if (isRangeBuff())
		{
			ret = this.timeText;
		}
		else if (this.kind == 150) // 魔法過熱
		{
			// Whole seconds divided by 12, plus one, capped at the battle state's slot limit. For
			// remaining 60,000 ms: 60 / 12 + 1 = 6, shown as 6% unless the limit is smaller.
			int val = BattleState.getInstance().getSlotLimit();
			int sec = getSeconds();
			sec = (sec / 12) + 1;
			val = (sec > val) ? val : sec;
			ret = val + "%";
		}
		else if (this.kind == 151)
		{
			// Seconds plus one, capped at 150. For example, remaining 200,500 ms gives 200 + 1 =
			// 201, which is shown as 150%.
			int sec = getSeconds();
			sec = sec + 1;
			int max = 150;
			int res = sec > max ? max : sec;
			ret = res + "%";
		}
		else if (this.kind == 153 || this.kind == 154 || this.kind == 155 || this.kind == 156 || this.kind == 157 || this.kind == 158 || this.kind == 159 || this.kind == 160 || this.kind == 161 || this.kind == 164 || this.kind == 165 || this.kind == 166)
		{
			// For the start-method kinds, plus 166, remaining is printed without dividing by 1000:
			// kinds 161 and 164 as a bare number, and the others truncated to int with a percent
			// sign.
			if (this.kind == 161 || this.kind == 164)
			{
				ret = String.valueOf(this.remaining);
			}
			else
			{
				ret = (int) this.remaining + "%";
			}
		}
		else
		{
			int sec = getSeconds();
			// Code 7314 shows two seconds less, never below zero.
			if (this.code == 7314)
			{
				sec -= 2;
				if (sec < 0)
				{
					sec = 0;
				}
			}
			// Above 60 seconds the value is shown in minutes plus one, so 125 s gives 125 / 60 + 1
			// = 3. Otherwise one is added, so a sub-second remainder shows as 1 rather than 0.
			// Exactly 60 s becomes 61 and so shows 2 minutes, while 59 s shows 60 seconds.
			if (sec > 60)
			{
				ret = Integer.toString((sec / 60) + 1);
				ret += ISFramework.getString("buff_min");
			}
			else
			{
				sec += 1;
				if (sec > 60)
				{
					ret = Integer.toString((sec / 60) + 1);
					ret += ISFramework.getString("buff_min");
				}
				else
				{
					ret = Integer.toString(sec);
					ret += ISFramework.getString("buff_sec");
				}
			}
		}
		return ret;
	}

	public int getSeconds()
	{
		// Truncates toward zero, so 1,999 ms gives 1 and -500 ms gives 0.
		return (int) (this.remaining / 1000);
	}

	public void setRemaining(final int remaining)
	{
		this.remaining = remaining;
	}

	public long getRemaining()
	{
		return this.remaining;
	}

	public boolean isTickDue(final int cycleLength, final int tickLength)
	{
		// True when remaining and remaining + tickLength fall in different cycles, meaning a
		// countdown of tickLength just crossed a multiple of cycleLength. With a cycle of 1000 and
		// a tick of 100: remaining 4,950 gives 950 > 50, so true; remaining 4,800 gives 800 > 900,
		// so false. A cycleLength of 0 throws ArithmeticException.
		return this.remaining % cycleLength > (this.remaining + tickLength) % cycleLength;
	}

	public boolean isInBuffIds()
	{
		// Scans all five entries of buffIds.
		for (int i = 0; i < 5; i++)
		{
			if (this.code == buffIds[i])
			{
				return true;
			}
		}
		return false;
	}

	public static int getBaseId()
	{
		// Offset shared by getNormalizedId, isCharacterBuff and the buffIds table.
		return 30000;
	}

	public void reduceRemaining(final int elapsed)
	{
		// Kind 150 counts down only while the player's control flag is false; every other kind
		// always counts down. No lower bound is applied, so remaining can go below zero.
		if (this.kind == 150) // 魔法過熱
		{
			if (!PlayerActor.getInstance2().getControlFlag())
			{
				this.remaining -= elapsed;
			}
		}
		else
		{
			this.remaining -= elapsed;
		}
	}
}
