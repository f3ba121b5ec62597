package app.skill;

import android.util.Log;

import app.config.CrashReporter;
import app.config.ReportConfig;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.ScriptManager;
import game.battle.MobCache;
import geometry.Vector3;
import java.util.Random;
import java.util.Vector;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.config2.VicinageManager;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.player.MotionManager;
import java.util.ArrayList;
import java.util.List;
import app.ui.StatTimer;
import game.battle.BattleCharacter;
import app.player.FamiliarAi;
import app.field.MapManager;
import app.ui.MascotRecord.DamageKind;
import app.config.GameConfig;
import app.ui.FloatingText;
import android.graphics.Color;

public class SkillEffectApplier
{
   /**
    * Result of getTargetInfo. The constructor fills source and target with fresh SceneObjects, so
    * callers can read their names and instances without null checks. A kind of 0 means the step
    * has no target to show.
    */
   private class SkillTarget {
      public SceneObject source;
      public SceneObject target;
      public int power;
      public int kind;
      public int count;
      public byte flags;

      private SkillTarget() {
         this.source = new SceneObject();
         this.target = new SceneObject();
         this.power = 0;
         this.kind = 0;
         this.count = 0;
         this.flags = 0;
      }
   }
    /**
     * Indexed by the element value read from a type-11 step in applyEnemyElementSkill, so valid
     * indices are 0 to 7. Index 0 and index 7 both show the "nothing" attribute name, and any
     * other value throws ArrayIndexOutOfBoundsException, which that method's catch block reports.
     */
    static final String[] attributeNames = new String[]{
        ISFramework.getString("attribute_nothing"),
        ISFramework.getString("attribute_fire"),
        ISFramework.getString("attribute_water"),
        ISFramework.getString("attribute_wind"),
        ISFramework.getString("attribute_ground"),
        ISFramework.getString("attribute_light"),
        ISFramework.getString("attribute_dark"),
        ISFramework.getString("attribute_nothing")
    };
    /**
     * The single shared instance is created when the class loads.
     */
    private static SkillEffectApplier instance = new SkillEffectApplier();

	SkillEffectApplier()
	{
	}

	private String formatCriticalDamageToFrom(String attacker, String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_critical_damage_to_from"), attacker, target, damage);
	}

	private String formatCleanHitDamage(String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_cleanhit_damage"), damage, target);
	}

	private String formatCriticalDamage(String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_crtdamage"), damage, target);
	}

	private String formatCriticalCleanHitDamage(String target, int damage)
	{
		return String.format(ISFramework.getString("format_native_me_crt_clh_damage"), target, damage);
	}

	private String formatCriticalCleanHitDamageToFrom(String attacker, String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_crt_clh_damage_to_from"), attacker, target, damage);
	}

	private void sendMessage(String s, int i, boolean flag)
	{
		if (flag)
		    ChatLogView.getInstance().addMessageLevel(10, 0, s, i);
	}

	private void sendLocalMessage(String s, int i, boolean flag)
	{
		if (flag)
		    ChatLogView.getInstance().addTimedEntry(10, 0, s, null, i);
	}

	// Splits the damage randomly into count hits that add up to the damage.
	private int[] randomSplitDamage(int count, int damage)
	{
		if (damage <= 0)
		{
			int hits[] = new int[count];
			for (int i = 0; i < count; i++)
				hits[i] = 0;

			return hits;
		}

		// Each hit starts from a random value within range of zero, about 2% of the total. The
		// even share is added on top, so the hits vary but still sum to damage.
		int range = damage / 50;
		int as[] = new int[count];
		Random random = new Random();

		// Below 50 damage the division gives 0, and nextInt() % 0 would throw. A minimum range of
		// 3 keeps some variation on small hits.
		if (range == 0)
			range = 3;

		int total = 0;
		for (int j = 0; j < count; j++)
		    total += as[j] = random.nextInt() % range;

		// Example: damage 100, count 3 gives range 2. If the random values are 1, 0, -1, then
		// total is 0, rest is 100 and share is 33. The hits become 34, 33, 32, leaving rest 1,
		// which then goes onto the first hit: 35 + 33 + 32 = 100.
		int rest = damage - total;
		int share = rest / count;

		for (int k = 0; k < count; k++)
		{
		    as[k] += share;
		    rest -= share;

		    // A hit pushed below zero is clamped to zero. Its deficit goes back into rest so the
		    // sum stays equal to damage.
		    if (as[k] < 0)
		    {
		        rest += as[k];
		        as[k] = 0;
		    }
		}

		as[0] += rest;
		// If the leftover drove the first hit negative, the shortfall is taken from the following
		// positive hits in order. This stops at the first hit that can absorb what remains, so no
		// hit ends below zero.
		if (as[0] < 0)
		{
		    int carry = as[0];
		    as[0] = 0;
		    for (int i1 = 0; i1 < count; i1++)
		    {
		        if (as[i1] <= 0)
		            continue;
		        carry += as[i1];
		        as[i1] = carry;
		        if (carry >= 0)
		            break;
		        as[i1] = 0;
		    }

		}

		//dmg of multiattacks
		if (ReportConfig.getReleaseMode() == 1)
		{
			int totalDmg = 0;
			for (int i2 = 0; i2 < count; i2++)
			{
				totalDmg += as[i2];
				Log.i("skill", "dmg_"+i2+": "+as[i2]);
			}	

			Log.i("skill", "totalDmg: "+totalDmg);
		}
			
		return as;
	}

	private String formatDamageToFrom(String attacker, String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_damage_to_from"), attacker, target, damage);
	}

	private String formatDamageByFlags(String target, int damage, boolean critical, boolean cleanHit)
	{
		if (critical)
		{
			if (cleanHit)
				return formatCriticalCleanHitDamage(target, damage);
			return formatCriticalDamage(target, damage);
		}
		if (cleanHit)
			return formatCleanHitDamage(target, damage);
		return formatDamage(target, damage);
	}

	private String formatDamageToFromByFlags(String attacker, String target, int damage, boolean critical, boolean cleanHit)
	{
		if (critical)
		{
			if (cleanHit)
				return formatCriticalCleanHitDamageToFrom(attacker, target, damage);
			return formatCriticalDamageToFrom(attacker, target, damage);
		}
		if (cleanHit)
			return formatCleanDamageToFrom(attacker, target, damage);
		return formatDamageToFrom(attacker, target, damage);
	}

	private String formatTargetUseExclamation(String user, String skill)
	{
		return String.format(ISFramework.getString("format_skill_target_use_exclamation"), user, skill);
	}

	private String formatSkillUseExclamation(String skill)
	{
		return String.format(ISFramework.getString("format_skill_use_skill_exclamation"), skill);
	}

	private String formatCastOn(String caster, String target)
	{
		return String.format(ISFramework.getString("format_skill_cast_on"), caster, target);
	}

	private String formatSummonSkillUse(String skill)
	{
		return String.format(ISFramework.getString("format_summon_skill_use_skill_exclamation"), skill);
	}

	private boolean hasEntryOfType7(int job, Sequence skillData)
	{
		for (int i = 0; i < skillData.steps.size(); i++)
		{
			// A step's value holds the character id it applies to; critical marking is per target,
			// not per skill.
			int targetCount = skillData.steps.get(i).value;
			int damage = skillData.steps.get(i).duration;
			byte type = skillData.steps.get(i).type;

			if (type == 7 && targetCount == job)
			{
				return true;
			}
		}

		return false;
	}

	private boolean hasSkillTypeForTarget40(int count, Sequence skillData)
	{
		for (int i = 0; i < skillData.steps.size(); i++)
		{
			int targetCount = skillData.steps.get(i).value;
			int damage = skillData.steps.get(i).duration;
			byte type = skillData.steps.get(i).type;

			// Type 40 marks a clean hit for the given character id.
			if (type == 40 && targetCount == count)
			{
				return true;
			}
		}

		return false;
	}

	private void addDefaultEntry(Sequence skillData)
	{
		// A skill with no steps gets a single type 0 step aimed at its own caster, so the step
		// loops still run once.
		if (skillData.steps.size() == 0)
		    skillData.addStep((byte) 0, skillData.count, 0);
	}

	private String formatDamageText(String target, int damage, boolean clean)
	{
		if (clean)
		    return formatCleanHitDamage(target, damage);
		else
		    return formatDamage(target, damage);
	}

	private String formatDamageToFromText(String attacker, String target, int damage, boolean clean)
	{
		if (clean)
		    return formatCleanDamageToFrom(attacker, target, damage);
		else
		    return formatDamageToFrom(attacker, target, damage);
	}

	private void restoreSelfState(Vector3 v1, Vector3 v2)
	{
		// The current position and angles are stored in BattleState before being overwritten, so
		// the old placement is still available afterwards.
		BattleState.getInstance().putEffectPair(PlayerActor.getInstance2().getJobId(), PlayerActor.getInstance2().getPos().clone(), PlayerActor.getInstance2().getAngles().clone());
		PlayerActor.getInstance2().setTransform(v1);
		PlayerActor.getInstance2().setRotation(v2);
	}

	private Vector3 swapTargetState(FieldCharacter player, Vector3 v1, Vector3 v2)
	{
		// Same as restoreSelfState, but for another character. The previous target position is captured
		// before it is reset and is returned as a copy.
		BattleState.getInstance().putEffectPair(player.getCharId(), player.getPos().clone(), player.getAngles().clone());
		Vector3 v = player.getTargetPos();
		player.resetTargetPos();
		player.setTargetPos(v1.x, v1.z);
		player.setTransform(v1);
		player.setRotation(v2);

		return v.clone();
	}

	public static SkillEffectApplier getInstance()
	{
		return instance;
	}

	public void sendAllMessages(Vector vec)
	{
		for (int i = 0; i < vec.size(); i++)
		    sendMessage((String) vec.get(i), 0, true);
	}

	/**
	 * Plays only the visual effects and the "uses skill" chat lines for type 0 steps. Steps whose
	 * target cannot be resolved (kind 0) are skipped.
	 */
	public void executeEffectSkill(boolean flag, boolean flag1, int i, CharacterStats actor, SceneObject sceneObject, Sequence skillData)
	{
	    try {

	        for (int i1 = 0; i1 < skillData.steps.size(); i1++)
	        {
	            int targetCount = skillData.steps.get(i1).value;
	            int damage = skillData.steps.get(i1).duration;
	            byte type = skillData.steps.get(i1).type;

	            if (type == 0)
	            {
	                SkillTarget target = getTargetInfo(skillData.count, targetCount, type);
	                switch (target.kind)
	                {
	                    case 0:
	                        continue;

	                    case 1:
	                        sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
	                        break;

	                    case 5:
	                        sendMessage(formatTargetUseExclamation(target.source.getName(), actor.getName()), i, true);
	                        break;

	                    default:
	                        break;
	                }
	                // The group effect is drawn at 1.5 scale on the target. The layered effect
	                // uses the fixed id 3000 at the same place.
	                Vector3 vector3d1 = new Vector3(1.5F, 1.5F, 1.5F);
	                EffectManager.getInstance().addGroupEffect(actor.getRange(), actor.getOffset(), actor.getCost(), target.target.getPos(), target.target.getPos(), 0.0F, 0.0F, 3, vector3d1);
	                EffectManager.getInstance().addLayeredEffect(3000, actor.getOffset(), actor.getCost(), target.target.getPos(), target.target.getPos(), 0.0F);
	            }
	        }

	        SePlayer.getInstance().playItem(actor, 0);
	    }
	    catch(Exception e)
	    {
	        // Any failure while playing the skill is reported with the skill tag instead of being
	        // thrown to the caller.
	        CrashReporter.reportWithMessage(e, "skl = "+skillData.tag);
	    }
	}

	private String formatCleanDamageToFrom(String attacker, String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_cleanhit_damage_to_from"), attacker, target, damage);
	}

	private SkillTarget getTargetInfo(int casterId, int targetId, int type)
	{
		return computeTargetInfo(casterId, targetId, type, 0);
	}

	public void executeSkill(boolean flag, boolean flag1, int i, CharacterStats actor, SceneObject sceneObject, Sequence skillData)
	{
	    try {
	        // Steps are prepared before the loop because the loop reads skillData.steps directly.
	        prepareSkills(skillData);
	        Vector toSend = new Vector();
	        boolean displayed = false;
	        boolean critical = false;
	        boolean cleanHit = false;
	        boolean first = false;

	        for (int i1 = 0; i1 < skillData.steps.size(); i1++)
	        {
	            int targetCount = skillData.steps.get(i1).value;
	            int damage = skillData.steps.get(i1).duration;
	            byte type = skillData.steps.get(i1).type;

	            // Messages are collected from every step. They are only sent when the player's own
	            // hit (kind 10) first shows, so they appear after nothing else from this skill.
	            toSend = collectSkillMessage((Sequence.Step) skillData.steps.get(i1), toSend);

	            // Once set, critical and cleanHit stay on for all later steps of this skill in
	            // this method.
	            switch (type)
	            {
	                case 4:
	                    critical = true;
	                    break;

	                case 40:
	                    cleanHit = true;
	                    break;
	            }

	            if (type == 0)
	            {
	                SkillTarget targetInfo = getTargetInfo(skillData.count, targetCount, type);
	                switch (targetInfo.kind)
	                {
	                    case 0:
	                        continue;

	                    case 1:
	                    case 2:
	                    case 3:
	                    case 4:
	                    case 5:
	                    case 7:
	                        // The "uses skill" line is written once per cast, however many type 0
	                        // steps there are.
	                        if (!displayed)
	                        {
	                            sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
	                            displayed = true;
	                            first = true;
	                        }
	                        break;

	                    // Kind 9 (neither caster nor target near the player) writes no chat line
	                    // but still allows the sound to play.
	                    case 9:
	                        first = true;
	                        break;
	                }

	                if (actor.getRange() != 0)
	                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPos(), targetInfo.target.getPos(), targetCount, i);
	            }
	            else
	            if (type == 1)
	            {
	                SkillTarget targetInfo = getTargetInfo(skillData.count, targetCount, type);
	                if (targetInfo.kind == 0)
	                    continue;
	                // a step of type 7 marks a critical hit on this target
	                boolean targetCritical = hasEntryOfType7(targetCount, skillData);

	                switch (targetInfo.kind)
	                {
	                    case 10:
	                        if (!displayed)
	                        {
	                            sendAllMessages(toSend);
	                            toSend.clear();
	                            sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
	                            displayed = true;
	                            first = true;
	                        }

	                        sendMessage(formatDamageByFlags(targetInfo.target.getName(), damage, targetCritical, cleanHit), i, true);
	                        // The big number shows as critical if either this target's type 7 step
	                        // or any earlier type 4 step marked it.
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 1, targetCritical || critical, cleanHit);
	                        // Only the player's own damage is counted in the balance data.
	                        BalanceDataMenu.getInstance().addDamageSimple(targetCount, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
	                        break;

	                    case 11:
	                        if (!displayed)
	                        {
	                            sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), i, true);
	                            displayed = true;
	                            first = true;
	                        }

	                        sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), damage, targetCritical, cleanHit), i, true);
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 2, targetCritical || critical, cleanHit);
	                        break;

	                    case 12:
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 15, targetCritical || critical, cleanHit);
	                        first = true;
	                        break;
	                }

	                // A copy is used so the hit effect id 7099 does not change the range of the
	                // actor passed in.
	                CharacterStats actor1 = actor.copy();
	                actor1.setRange(7099);
	                EffectManager.getInstance().addEffectFromDataAtLevel(actor1, targetInfo.source.getPos(), targetInfo.target.getPos(), targetCount, i);
	            }
	            else
	            if (type == 3 && targetCount != skillData.count)
	            {
	                SceneObject player = VicinageManager.getInstance().getPlayer(targetCount);
	                if (actor.getRange() != 0)
	                {
	                    if (player != null)
	                    {
	                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, player.getPos(), player.getPos(), targetCount, i);
	                    }
	                    else if (PlayerActor.getInstance2().getJobId() == targetCount)
	                    {
	                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, PlayerActor.getInstance2().getPos(), PlayerActor.getInstance2().getPos(), targetCount, i);
	                    }
	                }
	            }
	        }

	        // The sound plays only if at least one step produced a visible use, and only when the
	        // actor level is nonzero.
	        if (first)
	            if (actor.getLevel() != 0)
	                SePlayer.getInstance().playItem(actor, 0);
        }
        catch(Exception e)
        {
            CrashReporter.reportWithMessage(e, "skl = "+skillData.tag);
        }
	}

	// kind combines how caster and target relate to the player (self, party, other);
	// flags is the matching damage text type.
	private SkillTarget computeTargetInfo(int job, int targetCount, int type, int state)
	{
		SkillTarget skillTarget = new SkillTarget();
		boolean self = false;
		boolean party = false;
		boolean other = false;

		// Job here is the caster id; the player's own id makes the player the source.
		if (PlayerActor.getInstance2().getJobId() == job)
		{
			self = true;
			skillTarget.source = PlayerActor.getInstance2();
		}
		else
		{
			FieldCharacter player = VicinageManager.getInstance().getPlayer(job);
			// a summoned unit counts as its owner
			if (player != null)
				if (player.isSummonUnit())
				{
					// The owner id is used only for the party check. The source is still the
					// summoned unit itself.
					job = player.getOwnerId();
				}

			// Anyone who is not in the invite list and is not the player counts as "other".
			if (GuildInfo.getInstance().getInviteList().findMember(job) == null && job != PlayerActor.getInstance2().getJobId())
			{
				other = true;
			}
			else
			{
				party = true;
			}

			skillTarget.source = player;
		}

		switch (type)
		{
		default:
			break;

		case 1:
			// Type 1 targets are mobs. The kind records whether the player, a party member or
			// someone else hit it.
			skillTarget.target = MobCache.getInstance().getMobById(targetCount);
			if (skillTarget.target != null)
				if (self)
				{
					skillTarget.kind = 10;
					skillTarget.flags = 1;
				}
				else
				if (party)
				{
					skillTarget.kind = 11;
					skillTarget.flags = 2;
				}
				else
				if (other)
				{
					skillTarget.kind = 12;
					skillTarget.flags = 15;
				}
				else
				{
					skillTarget.kind = 0;
				}
			break;

		case 0:
			boolean self2 = false;
			boolean party2 = false;
			boolean other2 = false;

			if (PlayerActor.getInstance2().getJobId() == targetCount)
			{
				self2 = true;
				skillTarget.target = PlayerActor.getInstance2();
				skillTarget.flags = 1;
			}
			else
			{
				boolean ispet = false;
				int jobId = targetCount;
				FieldCharacter player = VicinageManager.getInstance().getPlayer(targetCount);

				if (player != null)
					if (player.isSummonUnit())
					{
						jobId = player.getOwnerId();

						// A summoned unit owned by the player is treated like a party member even
						// if the owner is not in the list.
						if (jobId == PlayerActor.getInstance2().getJobId())
						{
							ispet = true;
						}
					}

				if (GuildInfo.getInstance().getInviteList().findMember(jobId) == null && !ispet)
				{
					skillTarget.target = VicinageManager.getInstance().getPlayer(targetCount);
					// Flags become 1 (own damage colour) only when state is 3 and the player cast
					// the skill. Otherwise other characters get 15 and party members get 2.
					if (state == 3 && self)
					{
						skillTarget.flags = 1;
					}
					else
					{
						skillTarget.flags = 15;
					}
					other2 = true;
				}
				else
				{
					skillTarget.target = VicinageManager.getInstance().getPlayer(targetCount);
					if (state == 3 && (self || ispet))
					{
						skillTarget.flags = 1;
					}
					else
					{
						skillTarget.flags = 2;
					}
					party2 = true;
				}
			}
			// Kinds 1 to 9 are caster group × target group in the order self, party, other. For
			// example, party casting on self gives 4.
			if (self && self2)
			{
				skillTarget.kind = 1;
			}
			else if (self && party2)
			{
				skillTarget.kind = 2;
			}
			else if (self && other2)
			{
				skillTarget.kind = 3;
			}
			else if (party && self2)
			{
				skillTarget.kind = 4;
			}
			else if (party && party2)
			{
				skillTarget.kind = 5;
			}
			else if (party && other2)
			{
				skillTarget.kind = 6;
			}
			else if (other && self2)
			{
				skillTarget.kind = 7;
			}
			else if (other && party2)
			{
				skillTarget.kind = 8;
			}
			else if (other && other2)
			{
				skillTarget.kind = 9;
			}
			else
			{
				skillTarget.kind = 0;
			}
			break;
		}

		// A missing source or target always forces kind 0, so callers skip the step instead of
		// reading a null.
		if (skillTarget.target == null || skillTarget.source == null)
		{
			skillTarget.kind = 0;
		}

		return skillTarget;
	}

	private String formatDamage(String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_damage"), damage, target);
	}

	public void executeImperialSkill(boolean flag, boolean h, int i, CharacterStats actor, SceneObject sceneObject, Sequence skillData)
	{
	    try {
	        Vector vec = new Vector();
	        prepareSkills(skillData);

	        // One slot per two steps, at least one. The delay index k from a type 29 step must
	        // stay below this length, or the lookup throws.
	        boolean displayed[] = new boolean[Math.max(1, skillData.steps.size() / 2)];

	        // the last step of type 12 selects the imperial variant
	        int variant = 0;
	        // Every type 12 step is read, so the last one wins.
	        for (int n = 0; n < skillData.steps.size(); n++)
	        {
	            if (skillData.steps.get(n).type == 12)
	            {
	                variant = skillData.steps.get(n).duration;
	            }
	        }

	        switch (variant)
	        {
	        case 1:
	            actor.setName(ISFramework.getString("skill_imperialblast"));
	            break;

	        case 2:
	            actor.setName(ISFramework.getString("skill_imperialfire"));
	            break;

	        case 3:
	            actor.setName(ISFramework.getString("skill_imperialfreeze"));
	            break;

	        case 4:
	            actor.setName(ISFramework.getString("skill_imperialgrom"));
	            break;

	        case 5:
	            actor.setName(ISFramework.getString("skill_imperialpetra"));
	            break;

	        case 6:
	            actor.setName(ISFramework.getString("skill_imperialray_zero"));
	            break;

	        case 0:
	        default:
	            actor.setName(ISFramework.getString("skill_imperialray"));
	            break;
	        }

	        // Only the named variants override limit, range, offset and cost. Variant 0 keeps the
	        // actor's own values.
	        if (variant != 0)
	        {
	            actor.setLimit(202);
	            actor.setRange(17265);
	            actor.setOffset(2);
	            actor.setCost(1);
	        }

	        boolean displayed2 = false;
	        int k = 0;
	        boolean critical = false;
	        boolean cleanHit = false;

	        for (int n = 0; n < skillData.steps.size(); n++)
	        {
	            int targetCount = skillData.steps.get(n).value;
	            int damage = skillData.steps.get(n).duration;
	            byte type = skillData.steps.get(n).type;

	            vec = collectSkillMessage((Sequence.Step) skillData.steps.get(n), vec);

	            switch (type)
	            {
	                case 3:
	                    // Effect mode is changed only when the player cast the skill.
	                    if (skillData.count == PlayerActor.getInstance2().getJobId())
	                    {
	                        PlayerActor.getInstance2().effectMode = damage;
	                        PlayerActor.getInstance2().playEffect(true);
	                    }
	                    break;

	                case 4:
	                    critical = true;
	                    break;

	                case 29:
	                    // delay step: each step adds 1500 ms
	                    k = damage;
	                    break;

	                case 40:
	                    cleanHit = true;
	                    break;
	            }
	            if (type == 1)
	            {
	                SkillTarget target = getTargetInfo(skillData.count, targetCount, type);
	                if (target.kind == 0)
	                    continue;
	                switch (target.kind)
	                {
	                    case 10:
	                        int m = 0;
	                        while (m < vec.size()) 
				{
					if(k == 0)
					{
	                            			sendMessage((String) vec.get(m), 0, true);
					}
					else
					{
	                        			// Messages for a delayed hit are shown k × 1500 ms after
	                        			// the base time i. For example, k = 2 and i = 100 gives
	                        			// 3100.
	                        			sendLocalMessage((String) vec.get(m), (k * 1500 + i), true);	
					}
			    		m++;
	                        }

	                        vec.clear();

	                        if (!displayed2)
	                        {
	                            sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
	                            displayed2 = true;
	                        }

	                        String message = formatDamageText(target.target.getName(), damage, cleanHit);
				if(k == 0)
				{
			    		sendMessage(message, i, true);
				}
	                        else
				{
			    		sendLocalMessage(message, (k * 1500 + i), true);
				}

	                        DamageTextManager.addCenteredText(target.target.getPos(), damage, (i + k * 1500), (byte) 1, critical, cleanHit);
	                        BalanceDataMenu.getInstance().addDamageSimple(targetCount, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
	                        // Only the player's own hit sets the combo count and resets the script
	                        // state mode.
	                        PlayerActor.getInstance2().comboCount = actor.getLimit();
	                        ScriptManager.getInstance().getState().setMode(0);

	                        break;

	                    case 11:
	                        if (!displayed2)
	                        {
	                            sendMessage(formatTargetUseExclamation(target.source.getName(), actor.getName()), i, true);
	                            displayed2 = true;
	                        }

	                        String message2 = formatDamageToFromText(target.source.getName(), target.target.getName(), damage, cleanHit);
				if(k == 0)
				{
	                        	sendMessage(message2, i, true);
				}
				else
				{
	                        	sendLocalMessage(message2, (k * 1500 + i), true);
				}

	                        DamageTextManager.addCenteredText(target.target.getPos(), damage, (i + k * 1500), (byte) 2, critical, cleanHit);
	                        break;

	                    case 12:
	                        DamageTextManager.addCenteredText(target.target.getPos(), damage, (i + k * 1500), (byte) 15, critical, cleanHit);
	                        break;

	                    default:
	                        break;
	                }

	                // Each delay slot plays the hit effect only once, at that slot's time, however
	                // many targets it has.
	                if (!displayed[k]) 
	                {
			    	displayed[k] = true;
		        
				EffectManager.getInstance().addEffectFromDataAtLevel(actor, target.target.getPos(), target.target.getPos(), targetCount, (k * 1500 + i));
	                } 
	                
	                // Critical and clean hit apply only to the next type 1 step. They are cleared
	                // after each one, unlike in executeSkill.
	                critical = false;
	                cleanHit = false;
	            }
	        }

	        SePlayer.getInstance().playItem(actor, i);

	    }
	    catch(Exception e)
	    {
                  // Failures are sent to the native log with the skill tag instead of being
                  // thrown.
                  NativeConnection.sendLog("skl = "+skillData.tag);
	    }
	}

   /**
    * Damage pass that loads the effect archive for this skill's range before the steps run. Type 7
    * and type 40 flags are set as the loop goes, so a damage step only sees flags from steps that
    * came before it in the list.
    */
   public void applySkillEffects(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         // Gives one archive entry per range value, for example range 3 gives "effect_3.d4d".
         String effectKey = "effect_" + stats.getRange() + ".d4d";
         boolean hasType7Entry = false;
         // The effect data is loaded before any step, so later addEffect calls can use it.
         NativeGraphics.loadD4DMBACZip("effect.zip", effectKey, 0, 2.0F);
         this.prepareSkills(skl);
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            // Messages from every step pile up here until the first type 10 target flushes them,
            // so they show before the use line.
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               // This same step holds both the damage amount (param) and the target lookup key
               // (lvl).
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     // The use message and the flush happen once per pass, however many targets
                     // are hit.
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // Only type 10 hits go to the balance log, and this method always records
                     // them as not type 7.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  // The sound plays once, on the first step with a target, whatever its kind.
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  // The last argument is 0, where the other methods pass actorId.
                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
               }
            }
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Same pass as applySkillEffects, with two additions: a clone count read from the first type 3
    * step, and phantom flame damage taken from type 23 steps and subtracted from the damage shown
    * in chat.
    */
   public void applyBunshinSkill(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         // May be null. In that case only the main effect plays on each target.
         CharacterStats extraEffect = NativeConnection.getSkillStats(7102);
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         this.prepareSkills(skl);

         // The first type 3 step carries the number of erased clones; -1 when there is none
         int cloneCount = -1;
         // A separate first pass, so the clone count is known before any damage step, even when
         // the type 3 step comes later.
         for(int i = 0; i < skl.steps.size(); ++i) {
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            int duration = ((Sequence.Step)skl.steps.get(i)).duration;
            if (kind == 3) {
               cloneCount = duration;
               // Only when the sequence belongs to the local player does the status panel get the
               // clone count.
               if (skl.count == PlayerActor.getInstance2().getJobId()) {
                  ScriptManager.getInstance().getState().setCloneCount(cloneCount);
               }
               break;
            }
         }

         int phantomFlame = 0;
         boolean hasType7Entry = false;
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 23) {
               // Only the last type 23 step seen before a damage step counts. Later type 23 steps
               // do not change damage that was already logged.
               phantomFlame = param;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     // Chat shows the damage without the phantom flame part. For example, param
                     // 500 with phantom flame 120 shows 380, and then a second line shows 120.
                     int realDamage = param - phantomFlame;
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        String infoText;
                        // With cloneCount -1 (no type 3 step), neither clone line is sent.
                        if (cloneCount == 0) {
                           infoText = ISFramework.getString("format_skill_bunshin_none");
                           ChatLogView.getInstance().addMessage(8, 0, infoText);
                        } else if (cloneCount >= 1) {
                           infoText = String.format(ISFramework.getString("format_skill_bunshin_erased"), cloneCount);
                           ChatLogView.getInstance().addMessage(8, 0, infoText);
                        }

                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, realDamage, hasType7Entry, hasEvasionEntry), actorId, true);
                     if (phantomFlame > 0) {
                        this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlame), actorId, true);
                     }

                     // The floating number uses the full param, not realDamage.
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // realDamage and phantomFlame go to the log as two entries. The flame entry
                     // is added even when it is 0.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), hasType7Entry, realDamage);
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlame);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
                  if (extraEffect != null) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(extraEffect, target.source.getInstance(), target.target.getInstance(), lvl, 0.0F);
                  }
               }
            }
         }

      } catch (Exception e) {
         // This method logs only the tag, not the exception.
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Handles type 0 (status) steps. The use line and the resistance text show once per pass. The
    * sound plays after the loop, and only if some target set sentMessage.
    */
   public void applyResistanceEffects(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         boolean sentMessage = false;
         boolean resistanceMessageShown = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 0) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  // Kinds 1–4 and 7 name this skill. Kind 5 also names the source.
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 7:
                     if (!resistanceMessageShown) {
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        this.sendMessage(ISFramework.getString("resistance_abnormal"), actorId, true);
                        sentMessage = true;
                        resistanceMessageShown = true;
                     }
                     break;
                  case 5:
                     if (!resistanceMessageShown) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        this.sendMessage(ISFramework.getString("resistance_abnormal"), actorId, true);
                        sentMessage = true;
                        resistanceMessageShown = true;
                     }
                     break;
                  // Kind 9 asks for the sound but sends no chat.
                  case 9:
                     sentMessage = true;
                     break;
                  default:
                     break;
                  }

                  // When range is 0, no effect plays for these steps.
                  if (stats.getRange() != 0) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
                  }
               }
            }
         }

         // When level is 0, the sound is skipped even if a message was sent.
         if (sentMessage && stats.getLevel() != 0) {
            SePlayer.getInstance().playItem(stats, 0);
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Mixes damage (type 1), status (type 0) and type 3 steps. Type 7 is checked per target through
    * hasEntryOfType7. Type 4 is a flag that only changes the floating text, not the chat format.
    */
   public void applySkillEffectsTracked(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         Vector<String> messages = new Vector();
         // The sound is held until after the loop, so it plays at most once, and only when level
         // is not 0.
         boolean soundPending = false;
         boolean hasType4Entry = false;
         boolean hasEvasionEntry = false;
         boolean sentAttackerMessage = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 4) {
               hasType4Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }

            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  // Skips the effect for this step as well, not just the messages.
                  continue;
               }

               boolean hasType7Entry = this.hasEntryOfType7(lvl, skl);
               switch(target.kind) {
               case 10:
                  if (!sentAttackerMessage) {
                     this.sendAllMessages(messages);
                     messages.clear();
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }

                  String targetName = target.target.getName();
                  this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                  // Floating text counts type 4 like type 7. Chat above uses only type 7.
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                  break;
               case 11:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }

                  String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                  this.sendMessage(fromTo, actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  break;
               case 12:
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry || hasType4Entry, hasEvasionEntry);
                  soundPending = true;
                  break;
               default:
                  break;
               }

               // Damage steps play the 7099 effect on a copy of the skill data
               CharacterStats statsModified = stats.copy();
               statsModified.setRange(7099);
               EffectManager.getInstance().addEffectFromDataAtLevel(statsModified, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
            } else if (kind == 0) {
               // Status steps here share sentAttackerMessage with damage steps, so whichever comes
               // first sends the only use line.
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  continue;
               }

               switch(target.kind) {
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 7:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     soundPending = true;
                     sentAttackerMessage = true;
                  }
                  break;
               case 9:
                  soundPending = true;
                  break;
               default:
                  break;
               }

               if (stats.getRange() != 0) {
                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            } else if (kind == 3 && lvl != skl.count) {
               // May return null when the id is not a nearby player. The local player is then
               // checked by job id.
               SceneObject targetObject = VicinageManager.getInstance().getPlayer(lvl);
               if (stats.getRange() != 0) {
                  if (targetObject != null) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, targetObject.getInstance(), targetObject.getInstance(), lvl, actorId);
                  } else if (PlayerActor.getInstance2().getJobId() == lvl) {
                     EffectManager.getInstance().addEffectFromDataAtLevel(stats, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), lvl, actorId);
                  }
               }
            }
         }

         if (soundPending && stats.getLevel() != 0) {
            SePlayer.getInstance().playItem(stats, 0);
         }

      } catch (Exception e) {
         CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
      }
   }

   /**
    * Status pass. Kind 1 adds the use line and then falls through into the shared sound and effect
    * code. Kinds 2–4 and any unlisted kind run that code without chat. Kind 0 does nothing.
    */
   public void applySkillStatus(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         this.prepareSkills(skl);
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 0) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               switch(target.kind) {
               case 0:
                  break;
               case 1:
                  this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
               // The fall-through from case 1 is needed: without it, kind 1 would get no sound or
               // effect.
               case 2:
               case 3:
               case 4:
               default:
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, 0);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
                  break;
               // Kind 5 is the last case, so it ends without a break. Each kind 5 step sends its
               // own line, because nothing limits it to once.
               case 5:
                  this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, 0);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            }
         }

      } catch (Exception e) {
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Unlike applySkillEffects, this first scans all steps for type 7 and type 40, so every damage
    * step uses the flags of the whole sequence, whatever their order.
    */
   public void applySkillDamage(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         Vector<String> messages = new Vector();
         // A new Vector is already empty, so this clear changes nothing.
         messages.clear();
         this.prepareSkills(skl);
         boolean hasType7Entry = false;
         boolean hasEvasionEntry = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 7) {
               hasType7Entry = true;
            } else if (kind == 40) {
               hasEvasionEntry = true;
            }
         }

         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            messages = this.collectSkillMessage((Sequence.Step)skl.steps.get(i), messages);
            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind != 0) {
                  switch(target.kind) {
                  case 10:
                     if (!sentAttackerMessage) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String targetName = target.target.getName();
                     this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                     // The type 7 flag is passed to the balance log here. The sibling methods pass
                     // false.
                     BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), hasType7Entry, param);
                     break;
                  case 11:
                     if (!sentAttackerMessage) {
                        this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                        sentAttackerMessage = true;
                     }

                     String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                     this.sendMessage(fromTo, actorId, true);
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                     break;
                  case 12:
                     DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                     break;
                  default:
                     break;
                  }

                  if (!soundPlayed) {
                     SePlayer.getInstance().playItem(stats, actorId);
                     soundPlayed = true;
                  }

                  EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), lvl, actorId);
               }
            }
         }

      } catch (Exception e) {
         NativeConnection.logError("skl = " + skl.tag);
      }
   }

   /**
    * Flags are looked up per target through lvl. prepareSkills is not called, no queued messages
    * are collected or flushed, and exceptions are dropped without any log.
    */
   public void applySkillDamageWithTargets(boolean firstFlag, boolean secondFlag, int actorId, CharacterStats stats, SceneObject sceneObject, Sequence skl) {
      try {
         boolean sentAttackerMessage = false;
         boolean soundPlayed = false;

         for(int i = 0; i < skl.steps.size(); ++i) {
            int lvl = ((Sequence.Step)skl.steps.get(i)).value;
            int param = ((Sequence.Step)skl.steps.get(i)).duration;
            byte kind = ((Sequence.Step)skl.steps.get(i)).type;
            if (kind == 1) {
               SkillTarget target = this.getTargetInfo(skl.count, lvl, kind);
               if (target.kind == 0) {
                  continue;
               }

               boolean hasType7Entry = this.hasEntryOfType7(lvl, skl);
               // Evasion is checked per target, so one dodging target does not mark the others.
               boolean hasEvasionEntry = this.hasSkillTypeForTarget40(lvl, skl);
               switch(target.kind) {
               case 10:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatSkillUseExclamation(stats.getName()), actorId, true);
                     sentAttackerMessage = true;
                  }

                  String targetName = target.target.getName();
                  this.sendMessage(this.formatDamageByFlags(targetName, param, hasType7Entry, hasEvasionEntry), actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)1, hasType7Entry, hasEvasionEntry);
                  BalanceDataMenu.getInstance().addDamageSimple(lvl, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, param);
                  break;
               case 11:
                  if (!sentAttackerMessage) {
                     this.sendMessage(this.formatTargetUseExclamation(target.source.getName(), stats.getName()), actorId, true);
                     sentAttackerMessage = true;
                  }

                  String fromTo = this.formatDamageToFromByFlags(target.source.getName(), target.target.getName(), param, hasType7Entry, hasEvasionEntry);
                  this.sendMessage(fromTo, actorId, true);
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)2, hasType7Entry, hasEvasionEntry);
                  break;
               case 12:
                  DamageTextManager.addCenteredText(target.target.getInstance(), param, actorId, (byte)15, hasType7Entry, hasEvasionEntry);
                  break;
               default:
                  break;
               }

               if (!soundPlayed) {
                  SePlayer.getInstance().playItem(stats, actorId);
                  soundPlayed = true;
               }

               // The effect uses the target both as source and as destination, so it plays on the
               // target only.
               EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), lvl, actorId);
            }
         }

      } catch (Exception e) {
      }
   }

	// Shows the use messages per target; the effect position may come from the last placed effect
	public void applySkillResults(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
							sendMessage(ISFramework.getString("skill_karm_tea_party"), skillInfoId, true);
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), attacker.getName()), skillInfoId, true);
							// The second line depends on the last battle result, so it is read
							// fresh for each kind 5 step.
							if (BattleState.getInstance().getLastResult()) {
								sendMessage(ISFramework.getString("skill_karm_tea_party"), skillInfoId, true);
							}
							showed = true;
							break;
						case 9:
							showed = true;
					}
					// Effects are only placed for a matched target kind and a nonzero attacker
					// range. Kind 9 reaches this point without any message.
					if (target.kind != 0 && attacker.getRange() != 0) {
						// This native call runs before the position lookup on every matching step.
						NativeConnection.D();
						// A found position wins over the target's own instance as the effect's end
						// point. When none is found, the effect runs from source to target.
						Vector3 skillPos = EffectManager.getInstance().findLastEffectPosition(power, attacker.getLimit(), 0);
						if (skillPos != null) {
							EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), skillPos, power, skillInfoId);
						} else {
							EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
						}
					}
				}
			}
			// The sound plays at most once per call, after all steps, and only if some step
			// matched and the attacker level is nonzero.
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			// Any exception from the step loop is reported with the sequence tag. Steps handled
			// before the exception keep their messages and effects.
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Every hit target plays the effect on itself
	public void applyBasicSkill(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		boolean showed = false;
		try {
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				// Only steps of type 0 name a target. Other types are skipped without a lookup.
				if (type != 0) {
					continue;
				}
				SkillTarget target = getTargetInfo(info.count, power, type);
				// Kind 0 means no usable target. Such a step neither shows anything nor sets the
				// sound flag.
				if (target.kind == 0) {
					continue;
				}
				showed = true;
				switch (target.kind) {
					case 1:
						sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
						// Kind 1 also changes the script state with fixed arguments, once per
						// matching step.
						ScriptManager.getInstance().getState().vibrate((byte)0, 180, (byte)125);
						break;
					default:
						break;
					case 5:
						sendMessage(formatTargetUseExclamation(target.source.getName(), attacker.getName()), skillInfoId, true);
				}
				// Source and end point are both the target instance, so the effect plays on the
				// hit target only.
				EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
			}
			if (showed) {
				// Unlike the other appliers, the sound here does not depend on the attacker level.
				SePlayer.getInstance().playItem(attacker, 0);
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Damage on a single mob; a step of type 40 marks the damage text
	public void applySingleSkill(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		// The first step is read without a size check, so an empty step list throws here, and
		// nothing catches it in this method.
		int power = ((Sequence.Step) info.steps.get(0)).value;
		int damage = ((Sequence.Step) info.steps.get(0)).duration;
		byte type = ((Sequence.Step) info.steps.get(0)).type;
		// The first step's value is used as a mob id. An unknown mob ends the method before any
		// message or effect.
		SceneObject mobInfo = MobCache.getInstance().getMobById(power);
		if (mobInfo == null) {
			return;
		}
		boolean secondHand = false;
		// Any step of type 40 anywhere in the list switches the damage text and message to the
		// second-hand form.
		for (int j = 0; j < info.steps.size(); ++j) {
			if (((Sequence.Step) info.steps.get(j)).type == 40) {
				secondHand = true;
			}
		}
		// Critical wins over guard when both are set. Only the critical path records the damage in
		// the balance data.
		if (critical) {
			sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), skillInfoId, true);
			sendMessage(formatDamageByFlags(mobInfo.getName(), damage, false, secondHand), skillInfoId, true);
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)1, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
			BalanceDataMenu.getInstance().addDamageSimple(power, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, damage);
		} else if (guard) {
			sendMessage(formatTargetUseExclamation(selfMob.getName(), attacker.getName()), skillInfoId, true);
			sendMessage(formatDamageToFromByFlags(selfMob.getName(), mobInfo.getName(), damage, false, secondHand), skillInfoId, true);
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)2, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
		} else {
			// The plain hit shows centered text only, with no chat message.
			DamageTextManager.addCenteredText(mobInfo.getInstance(), damage, skillInfoId, (byte)15, false, secondHand);
			EffectManager.getInstance().addEffectFromDataAtLevel(attacker, selfMob.getInstance(), mobInfo.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillInfoId);
			SePlayer.getInstance().playItem(attacker, skillInfoId);
		}
	}

	// Steps of type 3 carry the clone count of the own player
	public void applyCloneSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			boolean uiShown = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							showed = true;
							// The use message is sent once per call, even when several steps
							// target kind 1.
							if (!uiShown) {
								sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
								uiShown = true;
							}
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
							break;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				} else if (type == 3 && info.count == PlayerActor.getInstance2().getJobId()) {
					// A clone count of zero logs the "none" notice only if clones existed before
					// this step.
					if (damage == 0 &&
						ScriptManager.getInstance().getState().getCloneCount() > 0) {
						String msg = ISFramework.getString("format_skill_bunshin_none");
						ChatLogView.getInstance().addMessage(8, 0, msg);
					}
					// The clone count is passed on after the notice check, so that check sees the
					// previous count.
					ScriptManager.getInstance().getState().setCloneCount(damage);
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Summon use also logs both summon demerit lines
	public void applySummonSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSummonSkillUse(attacker.getName()), skillInfoId, true);
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
					}
					// The effect plays on the target itself, not from the source.
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Emotion skill: the own player plays action 24
	public void applyEmotionSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		// The debug hit line is logged only in release mode 1 and only for the own player.
		if (ReportConfig.getReleaseMode() == 1 &&
			info.count == PlayerActor.getInstance2().getJobId()) {
			ChatLogView.getInstance().onLogHit(8, 0, "　エモ回転 スキル発動");
		}

		try {
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							// The current animation is stopped first so that action 24 starts at
							// once.
							PlayerActor.getInstance2().stopAnim();
							PlayerActor.getInstance2().useSkill(24, false, true);
							break;
						case 0:
						default:
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	// The effect duration scales with the loaded effect's length
	public void playSkillCastEffects(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			// The effect length read from the zip for this attacker's range is multiplied by 150
			// and truncated to int; a length of 2.0 gives a duration of 300. The same duration
			// feeds every effect, skill change and the sound below.
			int duration = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F) * 150.0F);
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				// Steps whose value equals the caster id are skipped, so the caster never gets its
				// own cast message or effect here.
				if (type == 0 &&
					info.count != power) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 7:
						case 4:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), target.source.getName(), attacker.getName()), skillInfoId, true);
							// Kinds 7 and 4 and kinds 3 and 2 differ only in the message text and
							// whether the source or the target name is shown.
							PlayerActor.getInstance2().changeSkillEffect(info.count, power, duration);
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, power);
							break;
						default:
						case 0:
							break;
						case 3:
						case 2:
							sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), target.target.getName(), attacker.getName()), skillInfoId, true);
							PlayerActor.getInstance2().changeSkillEffect(info.count, power, duration);
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, power);
							break;
						case 9:
						case 8:
						case 6:
						case 5:
							EffectManager.getInstance().addLayeredEffect(7042, 9, 1, target.target.getInstance(), target.target.getInstance(), duration);
							// For kinds 5, 6, 8 and 9 the last argument is the own player's job
							// id, not the step value.
							EffectManager.getInstance().addEffectFromDataFull(attacker, target.source.getInstance(), target.target.getInstance(), null, null, power, skillInfoId, duration, PlayerActor.getInstance2().getJobId());
					}
				}
			}
			// Plays once per call with the duration as argument, even when no step matched.
			SePlayer.getInstance().playItem(attacker, duration);
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Steps of type 18 heal the own player, steps of type 3 carry its clone count
	public void applySkillsWithRecovery(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			boolean uiShown = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							showed = true;
							if (!uiShown) {
								sendMessage(formatSkillUseExclamation(attacker.getName()), skillInfoId, true);
								uiShown = true;
							}
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
							break;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.source.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				} else if (type == 18) {
					if (info.count == PlayerActor.getInstance2().getJobId() &&
						damage > 0) {
						PlayerActor.getInstance2().showHealEffect(damage);
						BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), damage);
					}
				} else if (type == 3 && info.count == PlayerActor.getInstance2().getJobId()) {
					if (damage == 0 &&
						ScriptManager.getInstance().getState().getCloneCount() > 0) {
						String msg = ISFramework.getString("format_skill_bunshin_none");
						ChatLogView.getInstance().addMessage(8, 0, msg);
					}
					ScriptManager.getInstance().getState().setCloneCount(damage);
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Summon use also logs both summon demerit lines
	public void applySummonSkillsWithLog(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			prepareSkills(info);
			boolean showed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					switch (target.kind) {
						case 1:
							sendMessage(formatSummonSkillUse(attacker.getName()), skillInfoId, true);
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
							showed = true;
							break;
						case 0:
						default:
							break;
						case 5:
						case 9:
							showed = true;
					}
					if (target.kind != 0 && attacker.getRange() != 0) {
						EffectManager.getInstance().addEffectFromDataAtLevel(attacker, target.target.getInstance(), target.target.getInstance(), power, skillInfoId);
					}
				}
			}
			if (showed) {
				if (attacker.getLevel() != 0) {
					SePlayer.getInstance().playItem(attacker, 0);
				}
			}
		} catch (Exception exception) {
			CrashReporter.reportWithMessage(exception, "skl = " + info.tag);
		}
	}

	// Valentine kiss: heals the target and lets the casting player play the kiss emotion
	public void applyHealSkills(boolean critical, boolean guard, int skillInfoId, CharacterStats attacker, SceneObject selfMob, Sequence info) {
		try {
			boolean soundPlayed = false;
			for (int j = 0; j < info.steps.size(); ++j) {
				int power = ((Sequence.Step) info.steps.get(j)).value;
				int damage = ((Sequence.Step) info.steps.get(j)).duration;
				byte type = ((Sequence.Step) info.steps.get(j)).type;
				if (type == 0) {
					SkillTarget target = getTargetInfo(info.count, power, type);
					// Kind 0 steps are skipped before the sound flag, so they never trigger the
					// sound.
					if (target.kind == 0) {
						continue;
					}
					// who stays null for kinds 3 and 2 and for unlisted kinds, so no emotion is
					// played for them.
					FieldCharacter who = null;
					switch (target.kind) {
						default:
							break;
						case 5:
						case 6:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use"), target.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss")), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)2);
							// The player is looked up by the sequence's count value. A missing
							// player leaves who null and skips the emotion.
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 9:
						case 8:
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)15);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 7:
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 4:
							sendMessage(String.format(ISFramework.getString("format_skill_target_use"), target.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss")), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							who = VicinageManager.getInstance().getPlayer(info.count);
							break;
						case 3:
						case 2:
							sendMessage(ISFramework.getString("skill_valentine_blow_a_kiss"), 0, true);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), damage), 0, true);
							DamageTextManager.addTextAt(target.target.getInstance(), -16711936, damage, 0, (byte)1);
							// no other player for single target
					}
					// The sound plays on the first matching step only.
					if (!soundPlayed) {
						SePlayer.getInstance().playItem(attacker, 0);
						soundPlayed = true;
					}
					if (who != null) {
						// The player faces the target and is reset before the emotion starts.
						// Without the reset, the new motion input could meet a running motion.
						who.faceTowards(target.target.getInstance());
						who.resetMotionState();
						MotionManager.MotionEntry me = MotionManager.getInstance().findEntryByName(ISFramework.getString("emotion_valentine_kiss"));
						// If no motion entry matches the localized emotion name, the player only
						// turns.
						if (me != null) {
							MotionManager.MotionEntry.MotionStep ms = me.getStep(0);
							// The motion id depends on the player's move mode, so the same step
							// can yield different motions.
							int motion = MotionManager.getInstance().getStepId(ms, who.getMoveMode());
							who.handleAttackInput(motion);
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}

    /**
     * Shows a damage skill step by step: steps of type 1 whose target kind is 10, 11 or 12 get
     * chat messages, floating damage text and an effect on the target; all other steps only feed
     * the queued message list.
     */
    public void applySkillAttack(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean headerSent = false;

            // hasType4 and hasType40 are set as the loop reaches those steps, so a type 1 step
            // only sees the flags of steps that come before it in the list.
            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(index), messages);
                switch (type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10:
                                // Queued messages are flushed before the first damage line so they
                                // appear above it, and the list is cleared so the same entries are
                                // not sent twice.
                                this.sendAllMessages(messages);
                                messages.clear();
                                // headerSent keeps the "skill used" line to one per call even when
                                // several steps hit a target.
                                if (!headerSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    headerSent = true;
                                }

                                this.sendMessage(this.formatDamageText(info.target.getName(), duration, hasType40), messageType, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 1, hasType4, hasType40);
                                // Only kind 10 is recorded in the balance menu; kinds 11 and 12
                                // show text but add no damage entry.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, duration);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                    headerSent = true;
                                }

                                this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), duration, hasType40), messageType, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        // Runs for every nonzero kind, including kinds other than 10, 11 and 12
                        // that send no message.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * Like applySkillAttack, but the effect is drawn from source to target with a copy of the
     * actor whose range comes from the last type 12 step, so the caller's actor is left unchanged.
     */
    public void applySkillWithEffect(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            CharacterStats effectActor = actor.copy();
            // 7482 means no step of type 12 was found
            int rangeKey = 7482;
            boolean hasType4 = false;
            boolean hasType40 = false;

            int index;
            // This first pass only scans for flags and the range key, so every type 1 step in the
            // second loop sees hasType4 and hasType40 for the whole skill, not just the earlier
            // steps.
            for (index = 0; index < skill.steps.size(); ++index) {
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                switch (type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 12:
                        // If several steps have type 12, the last one wins.
                        rangeKey = ((Sequence.Step) skill.steps.get(index)).duration;
                        break;
                    case 40:
                        hasType40 = true;
                }
            }

            // Only the four listed keys map to a range; any other type 12 value sets range 0,
            // which suppresses the effect below, while a skill with no type 12 step gets 7023.
            if (rangeKey != 7482) {
                switch (rangeKey) {
                    case 27935:
                        effectActor.setRange(1001);
                        break;
                    case 27936:
                        effectActor.setRange(2001);
                        break;
                    case 27937:
                        effectActor.setRange(3001);
                        break;
                    case 27938:
                        effectActor.setRange(4002);
                        break;
                    default:
                        effectActor.setRange(0);
                }
            } else {
                effectActor.setRange(7023);
            }

            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(index), messages);
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    switch (info.kind) {
                        case 10:
                            this.sendAllMessages(messages);
                            messages.clear();
                            // Unlike applySkillAttack there is no headerSent guard, so the "skill
                            // used" line repeats for every kind 10 or 11 step.
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageText(info.target.getName(), duration, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 1, hasType4, hasType40);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, duration);
                            break;
                        case 11:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), duration, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 2, hasType4, hasType40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 15, hasType4, hasType40);
                            break;
                        default:
                            // continue skips the effect for unknown kinds, including kind 0, so
                            // only kinds 10, 11 and 12 can add an effect here.
                            continue;
                    }

                    // Range 0 comes from an unmapped type 12 key and means no visual effect is
                    // drawn.
                    if (effectActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Shows a recovery skill: type 0 steps of kind 1 heal the local player once per call, and kind
     * 5 steps show a green amount over the source object.
     */
    public void applySkillRecovery(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean headerSent = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int amount = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                if (!headerSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    // A zero or negative amount skips the heal display and the
                                    // balance record, but still counts as the header being sent,
                                    // so later kind 1 steps add nothing.
                                    if (amount > 0) {
                                        PlayerActor.getInstance2().showHealEffect(amount);
                                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                                    }
                                    headerSent = true;
                                }
                                break;
                            case 5:
                                if (amount > 0) {
                                    // -16711936 is the ARGB int 0xFF00FF00, opaque green.
                                    DamageTextManager.addTextAt(info.source.getInstance(), -16711936, amount, 200, (byte) 1);
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                                }
                        }

                        // Effects run for every nonzero kind, but only when the actor has a
                        // nonzero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Every apply method except applySkillAura calls this first, so steps added by addDefaultEntry
     * are seen by all their loops.
     */
    public void prepareSkills(Sequence skill) {
        this.addDefaultEntry(skill);
    }

    /**
     * Shows a buff skill: each targeted type 0 step sends a message and puts the effect on the
     * player found by skill.count, not on the step's own target.
     */
    public void applySkillBuff(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            SceneObject player = VicinageManager.getInstance().findPlayerByIds(skill.count, 0);
            boolean soundPlayed = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                        }

                        // The sound plays at most once and before any effect is added, not after
                        // the loop as in the damage methods.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, 0);
                            soundPlayed = true;
                        }

                        // If no player matches skill.count, messages and sound still go out but no
                        // effect is drawn.
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, player.getInstance(), player.getInstance(), value, messageType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * Aura skill: unlike the other methods this does not call prepareSkills, and the first pass
     * runs outside the try, so an error there reaches the caller instead of the crash reporter.
     */
    public void applySkillAura(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        Vector messages = new Vector();
        boolean hasType4 = false;
        boolean hasType40 = false;

        int index;
        for (index = 0; index < skill.steps.size(); ++index) {
            int value = ((Sequence.Step) skill.steps.get(index)).value;
            int duration = ((Sequence.Step) skill.steps.get(index)).duration;
            byte type = ((Sequence.Step) skill.steps.get(index)).type;
            // All messages are collected before any step is handled, so the first kind 10 step
            // flushes the whole skill's queue at once.
            messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(index), messages);
            switch (type) {
                case 4:
                    hasType4 = true;
                    break;
                case 40:
                    hasType40 = true;
            }
        }

        try {
            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int damage = ((Sequence.Step) skill.steps.get(index)).duration;
                damage = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                // type 6 is handled as type 1 with the full damage message
                int fullMessage = 0;
                if (type == 6) {
                    type = 1;
                    fullMessage = 1;
                }

                // Unlike the other methods there is no type filter here; every step is looked up
                // and any nonzero kind produces output.
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch (info.kind) {
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 3:
                            this.sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), info.target.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 4:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 7:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 10:
                            this.sendAllMessages(messages);
                            messages.clear();
                            if (fullMessage != 0) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(this.formatDamageText(info.target.getName(), damage, hasType40), messageType, true);
                            } else {
                                this.sendMessage(String.format(ISFramework.getString("skill_A_add_aura_espada"), damage), messageType, true);
                            }

                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 1, hasType4, hasType40);
                            // Kinds 10, 11 and 12 change the caller's actor itself, so the later
                            // addDamageSimple call and the effect below use limit 201 and range
                            // 17371; the caller sees these values after return.
                            actor.setRange(17371);
                            actor.setLimit(201);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
                            break;
                        case 11:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), damage, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 1, hasType4, hasType40);
                            actor.setRange(17371);
                            actor.setLimit(201);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 15, hasType4, hasType40);
                            actor.setRange(17371);
                            actor.setLimit(201);
                    }

                    // The effect is added after the switch, so for damage kinds it uses the range
                    // just set on the actor.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Madness skill: type 3 steps always heal the local player when the amount is positive, before
     * any target check; type 0 and 3 steps with a target then send messages.
     */
    public void applySkillMadness(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean anyHandled = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int amount = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                if (type == 3) {
                    amount = ((Sequence.Step) skill.steps.get(index)).duration;
                    if (amount > 0) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                    }
                }

                if (type == 0 || type == 3) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(this.formatSkillUseExclamation(ISFramework.getString("skill_loucura_buff")), messageType, true);
                                anyHandled = true;
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                anyHandled = true;
                                break;
                            case 9:
                                anyHandled = true;
                        }

                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }

            // The sound plays only if some step had kind 1, 5 or 9; the heal from type 3 steps has
            // already been shown either way.
            if (!anyHandled) {
                return;
            }

            // An actor at level 0 never plays the sound.
            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Fairy Wind: messages go out only once, from whichever of kind 1 or 4 comes first, but every
     * step with a nonzero kind adds an effect regardless of its type.
     */
    public void applySkillFairyWind(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean messageSent = false;
            boolean anyEffect = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(index), messages);
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch (info.kind) {
                        case 1:
                            if (!messageSent) {
                                // Only the kind 1 path flushes queued messages; if kind 4 comes
                                // first, the queue is never sent.
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(ISFramework.getString("skill_activate_fairywind"), messageType, true);
                                messageSent = true;
                            }
                            break;
                        case 4:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                this.sendMessage(ISFramework.getString("skill_activate_fairywind"), messageType, true);
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                    anyEffect = true;
                }
            }

            // No sound plays if no step had a target.
            if (!anyEffect) {
                return;
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * The effect length is read from the actor's effect file once and used both for every effect
     * and as the sound argument; for example a value of 1.5 gives 150.
     */
    public void applySkillEffect(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            int effectLength = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor.getRange() + ".d4d", 0, 2.0F) * 100.0F);

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    switch (info.kind) {
                        case 1:
                            // No break: kind 1 sends the message and then falls through to add the
                            // effect, as kinds 5 and 9 do.
                            this.sendMessage(actor.getName() + ISFramework.getString("skill_bikkuri"), messageType, true);
                        case 5:
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(actor, info.source.getInstance(), info.target.getInstance(), null, null, value, messageType, effectLength, value);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, effectLength);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Heal skill: one "skill used" line per call, picked by whichever of kinds 1, 2, 4 or 5 is
     * seen first; kind 9 counts as handled without a message.
     */
    public void applySkillHeal(boolean firstFlag, boolean secondFlag, int messageType, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean anyHandled = false;
            boolean messageSent = false;

            int index;
            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step) skill.steps.get(index)).value;
                int duration = ((Sequence.Step) skill.steps.get(index)).duration;
                byte type = ((Sequence.Step) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                            case 2:
                                if (!messageSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    anyHandled = true;
                                    messageSent = true;
                                }
                                break;
                            case 4:
                            case 5:
                                if (!messageSent) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                    anyHandled = true;
                                    messageSent = true;
                                }
                                break;
                            case 9:
                                anyHandled = true;
                        }

                        // Effects run for every nonzero kind, including ones not in the switch,
                        // but only when the actor has a nonzero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }

            if (!anyHandled) {
                return;
            }

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Shows the result of a self skill. Any exception is reported with the skill tag and
     * swallowed, so a bad step cancels the rest of the display but never the caller.
     */
    public void showSelfSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject unused, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_mad_tea_party"), i, true);
                                z3 = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                // The tea-party line for kind 5 is shown only when BattleState
                                // reports a true last result.
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.A("skill_mad_tea_party"), i, true);
                                }
                                z3 = true;
                                break;
                            case 9:
                                z3 = true;
                                break;
                        }
                        // A zero range skips effect creation while the messages above are still
                        // sent.
                        if (actor.getRange() != 0) {
                            NativeConnection.D();
                            // When an earlier effect for this value and limit is found, the new
                            // effect is placed at that position; otherwise it goes at the target's
                            // instance.
                            Vector3 pos = EffectManager.getInstance().findLastEffectPosition(i3, actor.getLimit(), 0);
                            if (pos != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), pos, i3, i);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), sk_target.target.getInstance(), i3, i);
                            }
                        }
                    }
                }
            }
            // Sound plays only if some target had kind 1, 5 or 9 and the actor's level is
            // non-zero.
            if (z3) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    public void showFearSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject unused, Sequence skillData) {
        boolean z4 = false;
        try {
            // First pass decides whether the buff line is shown: it needs a type 0 step naming the
            // local player's job id with a duration of at least 2.
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (skillData.steps.get(i2).type == 13) {
                    int max_mp = skillData.steps.get(i2).duration;
                }
                if (b == 0 && i3 == PlayerActor.getInstance2().getJobId() && i4 >= 2) {
                    z4 = true;
                }
            }
            boolean z5 = false;
            // z5 keeps kinds 4 and 5 to a single announcement, while every matched target still
            // gets its own effect.
            for (int i5 = 0; i5 < skillData.steps.size(); i5++) {
                int i6 = skillData.steps.get(i5).value;
                int i7 = skillData.steps.get(i5).duration;
                byte b2 = skillData.steps.get(i5).type;
                if (b2 == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i6, b2);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(String.format(ISFramework.A("format_skill_use_skill_exclamation"), actor.getName()), i, true);
                                if (z4) {
                                    sendMessage(ISFramework.A("skill_fearHout_buff"), i, true);
                                }
                                break;
                            case 4:
                            case 5:
                                if (!z5) {
                                    sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                    if (z4) {
                                        sendMessage(ISFramework.A("skill_fearHout_buff"), i, true);
                                    }
                                    z5 = true;
                                }
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i6, i);
                    }
                }
            }
            // The sound plays even when no step matched a target.
            SePlayer.getInstance().playItem(actor, i);
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    /**
     * Every matched target gets its effect; kind 3 prints only the cast-on line, without the buff
     * text.
     */
    public void showStarkSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject unused, Sequence skillData) {
        try {
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_stark_buff"), i, true);
                                break;
                            case 3:
                                sendMessage(String.format(ISFramework.A("format_skill_cast_on"), sk_target.target.getName(), actor.getName()), i, true);
                                break;
                            case 4:
                            case 7:
                                sendMessage(formatTargetUseExclamation(sk_target.source.getName(), actor.getName()), i, true);
                                sendMessage(ISFramework.A("skill_stark_buff"), i, true);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i3, i);
                    }
                }
            }
            // The sound always uses 0 instead of the level passed in.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    /**
     * Kind 1 prints the summon line and both demerit notes straight to chat channel 8; kinds 5 and
     * 9 only enable the closing sound.
     */
    public void showDemeritSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject unused, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = skillData.steps.get(i2).value;
                int i4 = skillData.steps.get(i2).duration;
                byte b = skillData.steps.get(i2).type;
                if (b == 0) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i3, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 1:
                                sendMessage(formatSummonSkillUse(actor.getName()), i, true);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.A("summon_demerit1"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.A("summon_demerit2"));
                                z3 = true;
                                break;
                            case 5:
                            case 9:
                                z3 = true;
                                break;
                        }
                        // Effects are drawn only when the actor has a non-zero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.target.getInstance(), sk_target.target.getInstance(), i3, i);
                        }
                    }
                }
            }
            if (z3) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }

    public void showBladeSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject pSceneObject, Sequence skillData) {
        boolean z4 = false;
        boolean z5 = false;
        boolean z6 = false;
        int i2 = 0;
        try {
            // Messages gathered from type 4 and type 20 steps are held here and flushed just once,
            // ahead of the first kind 10 announcement, so they appear before the skill-use line.
            Vector vector = new Vector();
            vector.clear();
            String sb = actor.getName();
            prepareSkills(skillData);
            // First pass reads element and flag steps for the whole skill before any target is
            // handled, so every damage line uses the same name and flags. For example, a type 3
            // step with duration 2 swaps in the water blade text and selects element data 2001.
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                switch (skillData.steps.get(i3).type) {
                    case 3:
                        switch (skillData.steps.get(i3).duration) {
                            case 1:
                                sb = ISFramework.A("magic_blade_fire");
                                i2 = 1001;
                                break;
                            case 2:
                                sb = ISFramework.A("magic_blade_water");
                                i2 = 2001;
                                break;
                            case 3:
                                sb = ISFramework.A("magic_blade_wind");
                                i2 = 3001;
                                break;
                            case 4:
                                sb = ISFramework.A("magic_blade_earth");
                                i2 = 4001;
                                break;
                        }
                        break;
                    case 7:
                        z4 = true;
                        break;
                    case 40:
                        z5 = true;
                        break;
                }
            }
            boolean z7 = false;
            for (int i5 = 0; i5 < skillData.steps.size(); i5++) {
                int i6 = skillData.steps.get(i5).value;
                int i7 = skillData.steps.get(i5).duration;
                byte b = skillData.steps.get(i5).type;
                // Every step is offered to the collector, not only type 1 steps, so bonus lines
                // from type 4 and 20 steps are kept whatever their position.
                vector = collectSkillMessage(skillData.steps.get(i5), vector);
                if (b == 1) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i6, b);
                    if (sk_target.kind != 0) {
                        switch (sk_target.kind) {
                            case 10:
                                if (!z7) {
                                    sendAllMessages(vector);
                                    vector.clear();
                                    sendMessage(formatSkillUseExclamation(sb), i, true);
                                    z7 = true;
                                }
                                sendMessage(formatDamageByFlags(sk_target.target.getName(), i7, z4, z5), i, true);
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 1, z4, z5);
                                BalanceDataMenu.getInstance().addDamageSimple(i6, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), z4, i7);
                                break;
                            case 11:
                                if (!z7) {
                                    sendMessage(formatTargetUseExclamation(sk_target.source.getName(), sb), i, true);
                                    z7 = true;
                                }
                                sendMessage(formatDamageToFromByFlags(sk_target.source.getName(), sk_target.target.getName(), i7, z4, z5), i, true);
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 2, z4, z5);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i7, i, (byte) 15, z4, z5);
                                break;
                            default:
                                break;
                        }
                        // Sound, the attached effect and the element effect run once, for the
                        // first matched target only.
                        if (!z6) {
                            SePlayer.getInstance().playItem(actor, i);
                            EffectManager.getInstance().addAttachedEffect(actor.getRange(), actor.getOffset(), 2, pSceneObject.getInstance(), sk_target.target.getInstance(), new Vector3(0.0f, pSceneObject.getDirection().y, 0.0f), i, -1.0f);
                            // Element data is fetched only when a type 3 step set a known element;
                            // an unknown duration leaves i2 at 0 and skips this.
                            if (i2 != 0) {
                                CharacterStats pElement = NativeConnection.M0(i2);
                                if (pElement != null) {
                                    EffectManager.getInstance().addEffectFromDataAtLevel(pElement, sk_target.source.getInstance(), sk_target.target.getInstance(), i6, i);
                                }
                            }
                            z6 = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Unlike the other handlers, failures here are passed to the native side rather than
            // to CrashReporter.
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Adds a localized line for type 4 or type 20 steps whose value equals the local player's job
     * id; other steps leave the vector as given. The same vector is returned so callers can
     * reassign it.
     */
    public Vector collectSkillMessage(Sequence.Step scrollEvent, Vector vector) {
        int i = scrollEvent.value;
        byte type = scrollEvent.type;
        switch (type) {
            case 4:
                if (i == PlayerActor.getInstance2().getJobId()) {
                    vector.add(String.format(ISFramework.A("format_skill_use_skill_exclamation"), ISFramework.A("skill_spellburst")));
                }
                break;
            case 20:
                if (i == PlayerActor.getInstance2().getJobId()) {
                    vector.add(ISFramework.A("judgement_power_up_skill"));
                }
                break;
        }
        return vector;
    }

    public void showBabyWolfSkill(boolean z, boolean z2, int i, CharacterStats actor, SceneObject unused, Sequence skillData) {
        boolean z3 = false;
        try {
            String name = ISFramework.A("summon_baby_wolf_name");
            int power = 0;
            int i2 = 0;
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                byte b = skillData.steps.get(i3).type;
                switch (b) {
                    case 13:
                        i2 = skillData.steps.get(i3).duration;
                        break;
                    case 19:
                        power = skillData.steps.get(i3).duration;
                        break;
                }
            }
            String sb;
            // The level read from the type 13 step picks both the skill text and the range/limit
            // written onto the actor; later effect lookups and balance entries read those values
            // back, so the setters must run before the target loop.
            switch (i2) {
                case 1:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv1");
                    actor.setRange(7002);
                    actor.setLimit(12);
                    break;
                case 2:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv2");
                    actor.setRange(6);
                    actor.setLimit(71);
                    break;
                case 3:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv3");
                    actor.setRange(2001);
                    actor.setLimit(32);
                    break;
                case 4:
                    sb = ISFramework.A("summon_baby_wolf_skill_lv4");
                    actor.setRange(2002);
                    actor.setLimit(38);
                    break;
                default:
                    // An unmapped level posts this notice and returns before any message, effect,
                    // damage entry or sound is produced for the skill.
                    ChatLogView.getInstance().addMessage(8, 0, "ベビーウルフのスキルレベルが登録されていません。");
                    return;
            }
            // Every level path sets offset 2, which is read back through actor.getOffset() where
            // attached effects are placed.
            actor.setOffset(2);
            // Whether the local player is involved decides both the damage text flag (1 when self,
            // 2 otherwise) and whether chat lines, the balance entry and the MP line are produced
            // at all.
            boolean self = VicinageManager.getInstance().isOwnedByMe(skillData.count);
            boolean z4 = false;
            for (int i4 = 0; i4 < skillData.steps.size(); i4++) {
                int i5 = skillData.steps.get(i4).value;
                int i6 = skillData.steps.get(i4).duration;
                byte b2 = skillData.steps.get(i4).type;
                if (b2 == 1) {
                    SkillTarget sk_target = getTargetInfo(skillData.count, i5, b2);
                    if (sk_target.kind != 0) {
                        boolean hasSkill7 = hasEntryOfType7(i5, skillData);
                        boolean hasSkill40 = hasSkillTypeForTarget40(i5, skillData);
                        byte nFlag = (byte) (self ? 1 : 2);
                        switch (sk_target.kind) {
                            case 11:
                                if (self) {
                                    if (!z3) {
                                        sendMessage(formatTargetUseExclamation(name, sb), 0, true);
                                        z3 = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(name, sk_target.target.getName(), i6, hasSkill7, hasSkill40), 0, true);
                                    BalanceDataMenu.getInstance().addDamage(i5, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), i2, false, i6);
                                }
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i6, i, nFlag, hasSkill7, hasSkill40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(sk_target.target.getInstance(), i6, i, (byte) 15, hasSkill7, hasSkill40);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, sk_target.source.getInstance(), sk_target.target.getInstance(), i5, i);
                        // Only the first matched target pushes an update to VicinageManager, even
                        // when the skill hits several targets.
                        if (!z4) {
                            VicinageManager.getInstance().applyPlayerUpdate(skillData.count, i5, i6, 0, actor.getLimit(), false);
                            z4 = true;
                        }
                    }
                }
            }
            // The MP cost line needs both a positive type 19 value and the local player's
            // involvement; a zero or missing type 19 step prints nothing.
            if (power > 0 && self) {
                sendMessage(String.format(ISFramework.A("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), Integer.valueOf(power)), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), power, actor.getLimit());
            }
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    public void applySkillDamage2(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            boolean effectPending = true;
            boolean hasType40 = false;
            boolean hasType4 = false;
            boolean headerShown = false;

            // Steps are read in order, and the flags set by type 4 and type 40 only affect type 1
            // steps that come after them in the list.
            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                // Messages gather until the first header is shown. After that they go out with it
                // and the buffer is cleared.
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    boolean type7 = this.hasEntryOfType7(targetId, skill);
                    switch(info.kind) {
                    case 10:
                        // Pending messages go out before the first use line, so they show above
                        // the damage text. Case 11 and the heal kinds 4 and 5 skip this flush, so
                        // what they gathered is never sent.
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(this.formatDamageByFlags(info.target.getName(), value, type7, hasType40), delay, true);
                        // Kind 1 is used for damage the actor deals, 2 for damage received, and 15
                        // for other targets.
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)1, type7 || hasType4, hasType40);
                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        // Only one visual effect is started per call, however many targets are
                        // hit.
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 11:
                        if (!headerShown) {
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), value, type7, hasType40), delay, true);
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)2, type7 || hasType4, hasType40);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)15, type7 || hasType4, hasType40);
                        break;
                    default:
                        break;
                    }
                } else if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    switch(info.kind) {
                    case 0:
                    case 3:
                    default:
                        break;
                    case 1:
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        // The outer String.format gets only the already formatted text with no
                        // arguments, so a '%' left in a name would be read as a format directive.
                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        // -16711936 is 0xFF00FF00 as ARGB, which is opaque green, used for heal
                        // numbers.
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 2:
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 4:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 5:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                    }
                }
            }

            // The sound plays only when some header line was shown, and only for a nonzero level.
            if (headerShown) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            // A failure anywhere stops the rest of the steps, and the report carries the skill
            // tag.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyManaConvertSkill(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);
            int level = 0;

            // The first pass finds the last type 3 value and uses it as the level. The second pass
            // needs this before any target is handled.
            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                if (((Sequence.Step)skill.steps.get(index)).type == 3) {
                    level = value;
                }
            }

            boolean applied = false;
            boolean headerShown = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 1:
                    case 2:
                        if (!headerShown) {
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_mana_convert"), delay, true);
                            headerShown = true;
                        }

                        applied = true;
                        break;
                    case 4:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_mana_convert"), delay, true);
                            headerShown = true;
                        }

                        applied = true;
                        break;
                    case 5:
                    case 9:
                        applied = true;
                        break;
                    default:
                        break;
                    }

                    // Range is 1000 times the level, for levels 1 to 4. Any other level leaves
                    // range as it was. This runs once for every type 0 target with a nonzero kind.
                    switch(level) {
                    case 1:
                        actor.setRange(1000);
                        break;
                    case 2:
                        actor.setRange(2000);
                        break;
                    case 3:
                        actor.setRange(3000);
                        break;
                    case 4:
                        actor.setRange(4000);
                    }

                    // Unlike the damage handlers, the effect is started for each target, from the
                    // source to the target.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), targetId, delay);
                }
            }

            if (applied) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void showSkillMessages(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            break;
                        case 5:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            break;
                        default:
                            break;
                        }

                        // An effect is started for every target, but header lines only come for
                        // kinds 1 and 5, and are sent again for each such target.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay);
                    }
                }
            }

            // The sound always plays here, even when no target matched.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyMultiHitSkill(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            Vector messages = new Vector();
            List hitTotals = new ArrayList();
            this.prepareSkills(skill);
            // Sized at half the step count, on the reading that each hit spans at least two steps;
            // never below 1, so index 0 stays valid for a single step. A type 29 value at or past
            // this length throws and ends in the catch below.
            boolean[] effectShown = new boolean[Math.max(1, skill.steps.size() / 2)];

            for(int index = 0; index < skill.steps.size(); ++index) {
                // The first pass gathers every type 3 value in step order, one per hit. The second
                // loop reads them in that order by hitCount.
                if (((Sequence.Step)skill.steps.get(index)).type == 3) {
                    hitTotals.add(((Sequence.Step)skill.steps.get(index)).value);
                }
            }

            int hitIndex = 0;
            int hitCount = 0;
            boolean hasType40 = false;
            boolean hasType4 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                switch(type) {
                case 4:
                    hasType4 = true;
                    break;
                case 29:
                    hitIndex = value;
                    break;
                case 40:
                    hasType40 = true;
                    break;
                case 43:
                    // Only applies when the skill's owner id matches the local player's job id, so
                    // only the local player's effect mode changes.
                    if (skill.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = value;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 10:
                        // The hit header goes out once per hit index. The flag is set further
                        // down, after the effect, so every target of the same hit after the first
                        // skips this header.
                        if (!effectShown[hitIndex]) {
                            String hitText = String.format(ISFramework.getString("skill_format_hit"), hitTotals.get(hitCount));
                            // Hit 0 goes through sendMessage at the base delay. Later hits go
                            // through sendLocalMessage, shifted by 500 per hit index. Hit 2 at
                            // delay 100, for example, is sent at 1100.
                            if (hitIndex == 0) {
                                this.sendMessage(hitText, delay, true);
                            } else {
                                this.sendLocalMessage(hitText, delay + hitIndex * 500, true);
                            }
                        }

                        for(int messageIndex = 0; messageIndex < messages.size(); ++messageIndex) {
                            if (hitIndex == 0) {
                                // Messages collected before hit 0 are sent with delay 0, not with
                                // delay, so they come out ahead of the damage line.
                                this.sendMessage((String)messages.get(messageIndex), 0, true);
                            } else {
                                this.sendLocalMessage((String)messages.get(messageIndex), delay + hitIndex * 500, true);
                            }
                        }

                        messages.clear();
                        String damageText = this.formatDamageText(info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageText, delay, true);
                        } else {
                            this.sendLocalMessage(damageText, delay + hitIndex * 500, true);
                        }

                        // Splits this hit's total across its parts. For example, a total of 3 with
                        // value 90 could give three numbers that still sum to 90, shown at delay,
                        // delay+200 and delay+400, plus hitIndex*500.
                        int[] parts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        // one floating number per split part, 200 apart
                        for(int part = 0; part < parts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), parts[part], delay + part * 200 + hitIndex * 500, (byte)1, hasType4, hasType40, true);
                        }

                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        PlayerActor.getInstance2().comboCount = actor.getLimit();
                        // Return value is discarded.
                        ScriptManager.getInstance().getState().getControlFlag(0);
                        break;
                    case 11:
                        String damageFromText = this.formatDamageToFromText(info.source.getName(), info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageFromText, delay, true);
                        } else {
                            this.sendLocalMessage(damageFromText, delay + hitIndex * 500, true);
                        }

                        int[] receivedParts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        for(int part = 0; part < receivedParts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), receivedParts[part], delay + part * 200 + hitIndex * 500, (byte)2, hasType4, hasType40, true);
                        }
                        break;
                    case 12:
                        int[] otherParts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        for(int part = 0; part < otherParts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), otherParts[part], delay + part * 200 + hitIndex * 500, (byte)15, hasType4, hasType40, true);
                        }
                        break;
                    default:
                        break;
                    }

                    if (!effectShown[hitIndex]) {
                        effectShown[hitIndex] = true;
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay + hitIndex * 500);
                    }

                    // hitCount moves on once per type 1 step that reaches here, whatever its kind.
                    // It has to stay in step with the order of the type 3 totals gathered above,
                    // or get(hitCount) reads the wrong total or runs past the list.
                    ++hitCount;
                    // The type 4 and 40 marks apply only to the next hit. Clearing them here keeps
                    // one hit's style from carrying into the one after it.
                    hasType4 = false;
                    hasType40 = false;
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyMultiHitSkillAlt(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skill);
            // Same sizing rule as the 500 ms variant: half the steps, at least 1. A type 29 value
            // at or past this length throws into the catch.
            boolean[] effectShown = new boolean[Math.max(1, skill.steps.size() / 2)];
            int hitIndex = 0;
            boolean hasType4 = false;
            boolean hasType40 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                switch(type) {
                case 3:
                    if (skill.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = value;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                    break;
                case 4:
                    hasType4 = true;
                    break;
                case 29:
                    hitIndex = value;
                    break;
                case 40:
                    hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 10:
                        // Hits here are 700 apart rather than 500, and the damage number is a
                        // single centred figure with no split.
                        for(int messageIndex = 0; messageIndex < messages.size(); ++messageIndex) {
                            if (hitIndex == 0) {
                                this.sendMessage((String)messages.get(messageIndex), 0, true);
                            } else {
                                this.sendLocalMessage((String)messages.get(messageIndex), delay + hitIndex * 700, true);
                            }
                        }

                        messages.clear();
                        String damageText = this.formatDamageText(info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageText, delay, true);
                        } else {
                            this.sendLocalMessage(damageText, delay + hitIndex * 700, true);
                        }

                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)1, hasType4, hasType40);
                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        PlayerActor.getInstance2().comboCount = actor.getLimit();
                        ScriptManager.getInstance().getState().getControlFlag(0);
                        break;
                    case 11:
                        String damageFromText = this.formatDamageToFrom(info.source.getName(), info.target.getName(), value);
                        if (hitIndex == 0) {
                            this.sendMessage(damageFromText, delay, true);
                        } else {
                            this.sendLocalMessage(damageFromText, delay + hitIndex * 700, true);
                        }

                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)2, hasType4, hasType40);
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)15, hasType4, hasType40);
                        break;
                    default:
                        break;
                    }

                    if (!effectShown[hitIndex]) {
                        effectShown[hitIndex] = true;
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay + hitIndex * 700);
                    }

                    // The type 4 and 40 marks are reset after each hit so they only affect that
                    // hit.
                    hasType4 = false;
                    hasType40 = false;
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void summonBoneKnight(boolean primaryFlag, boolean secondaryFlag, int delay, CharacterStats actor, SceneObject targetObject, Sequence skill) {
        try {
            String knightName = ISFramework.getString("summon_bone_knight_name");
            int skillLevel = 0;

            // The last type 13 value wins and is taken as the summon's skill level, 1 to 3.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((Sequence.Step)skill.steps.get(index)).type == 13) {
                    skillLevel = ((Sequence.Step)skill.steps.get(index)).value;
                }
            }

            String skillName;
            switch(skillLevel) {
            case 1:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv1");
                actor.setRange(7007);
                actor.setLimit(31);
                break;
            case 2:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv2");
                actor.setRange(7036);
                actor.setLimit(15);
                break;
            case 3:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv3");
                actor.setRange(7008);
                actor.setLimit(13);
                break;
            default:
                // An unknown level logs a chat line and returns before range, limit, offset or
                // sound are touched.
                ChatLogView.getInstance().addMessage(8, 0, "ボーンナイトのスキルレベルが登録されていません。");
                return;
            }

            actor.setOffset(2);
            // Text kind 1 is used when the summon belongs to the local player, and 2 otherwise.
            // Chat lines and balance records are only written for the local player.
            boolean selfPlayer = VicinageManager.getInstance().isOwnedByMe(skill.count);
            int textKind;
            if (selfPlayer) {
                textKind = 1;
            } else {
                textKind = 2;
            }

            boolean headerShown = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((Sequence.Step)skill.steps.get(index)).value;
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 1 || type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind != 0) {
                        boolean type7 = this.hasEntryOfType7(targetId, skill);
                        boolean type40 = this.hasSkillTypeForTarget40(targetId, skill);
                        switch(info.kind) {
                        case 5:
                            if (selfPlayer) {
                                // The kind 5 heal sends its use line for every target, with no
                                // headerShown guard.
                                this.sendMessage(this.formatTargetUseExclamation(knightName, skillName), 0, true);
                                BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLimit(), skillLevel, value);
                            }

                            DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)textKind);
                            break;
                        case 11:
                            if (selfPlayer) {
                                if (!headerShown) {
                                    this.sendMessage(this.formatTargetUseExclamation(knightName, skillName), 0, true);
                                    headerShown = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(knightName, info.target.getName(), value, type7, type40), 0, true);
                                BalanceDataMenu.getInstance().addDamage(targetId, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), skillLevel, false, value);
                            }

                            DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)textKind, type7, type40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)15, type7, type40);
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), targetId, delay);
                        // Every matched target is recorded for drawing, whatever its kind.
                        VicinageManager.getInstance().applyPlayerUpdate(skill.count, targetId, value, 0, actor.getLimit(), false);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }


	/**
	 * Shows a Blood Nail use. Only type 0 steps are handled; kind 1 logs the caster name and the
	 * buff text, kind 5 logs source and caster. Effects play only when the actor's range is
	 * non-zero.
	 */
	public void applyBloodNailBuffs(boolean lucky40, boolean self, int useLevel, CharacterStats player, SceneObject monster, Sequence skl) {
		boolean				checkSkillLog;
		SkillTarget			target;

		try {
			prepareSkills(skl);
			checkSkillLog	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					// kind 9 sets no message but still counts as a logged use, so the sound below
					// plays for it.
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							sendMessage(formatSkillUseExclamation(ISFramework.getString("skill_blood_nail_buff")), useLevel, true);
							checkSkillLog	= true;
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							break;
						case 9:
							checkSkillLog	= true;
							break;
						}
						if(player.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(player, target.target.getInstance(), target.target.getInstance(), value, useLevel);
						}
					}
				}
			}
			// The sound plays at most once per call, after all steps, and only when some step
			// produced a log entry.
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}	// end applyBloodNailBuffs

	/**
	 * Same flow as applyBloodNailBuffs, with the Ministerium buff text.
	 */
	public void applyMinisteriumBuffs(boolean lucky40, boolean self, int useLevel, CharacterStats player, SceneObject monster, Sequence skl) {
		boolean				checkSkillLog;
		SkillTarget			target;

		try {
			prepareSkills(skl);
			checkSkillLog	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							sendMessage(formatSkillUseExclamation(ISFramework.getString("skill_ministerium_buff")), useLevel, true);
							checkSkillLog	= true;
							break;
						case 5:
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							break;
						case 9:
							checkSkillLog	= true;
							break;
						}
						if(player.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(player, target.target.getInstance(), target.target.getInstance(), value, useLevel);
						}
					}
				}
			}
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}	// end applyMinisteriumBuffs

	/**
	 * Shows a Goddess Bless use. kinds 1 and 4 announce the caster once; kinds 2 and 5 add
	 * effect_5004.d4d once per distinct step value, tracked in targetList; kind 2 also logs each
	 * new target.
	 */
	public void applyGoddessBlessBuffs(boolean lucky40, boolean self, int useLevel, CharacterStats player, SceneObject monster, Sequence skl) {
		boolean				checkSkillLog;
		SkillTarget			target;
		Vector				targetList;
		boolean				isNewTarget, isTargetOnce, isTargetAlley;

		try {
			prepareSkills(skl);
			targetList			= new Vector();
			checkSkillLog		= false;
			isTargetOnce		= true;
			isTargetAlley		= true;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				if(type == 0) {
					target	= getTargetInfo(skl.count, value, type);
					if(target.kind != 0) {
						switch(target.kind) {
						case 1:
						case 4:
							// isTargetOnce keeps a second kind 1 or 4 step from repeating the
							// announcement and effect.
							if(isTargetOnce) {
								isTargetOnce	= false;
								sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
								sendMessage(ISFramework.getString("skill_goddessbless_buff"), useLevel, true);
								checkSkillLog	= true;
								if(player.getRange() != 0) {
										EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
							}
							break;
						case 2:
							isNewTarget	= true;
							// Linear scan over values already shown; a repeated value is ignored,
							// so duplicate steps give one message and one effect.
							for(int u = 0; u < targetList.size(); u++) {
								if(((Integer)targetList.get(u)).intValue() == value) {
									isNewTarget	= false;
								}
							}
							if(isNewTarget) {
								sendMessage(formatCastOn(target.target.getName(), player.getName()), useLevel, true);
								if(player.getRange() != 0) {
									EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
								targetList.add(Integer.valueOf(value));
								checkSkillLog	= true;
							}
							break;
						case 5:
							isNewTarget	= true;
							for(int u = 0; u < targetList.size(); u++) {
								if(((Integer)targetList.get(u)).intValue() == value) {
									isNewTarget	= false;
								}
							}
							if(isNewTarget) {
								if(player.getRange() != 0) {
									EffectManager.getInstance().addNamedEffectFromData(player, "effect_5004.d4d",
																					target.target.getInstance(), target.target.getInstance(), useLevel);
								}
								targetList.add(Integer.valueOf(value));
								checkSkillLog	= true;
							}
							break;
						// Any other kind skips the area effect below as well, since continue jumps
						// to the next step.
						default:
							continue;
						}
						// the area effect is shown only once per skill use
						if(player.getRange() != 0 
							&& isTargetAlley) {
							isTargetAlley	= false;
							// Area effect at the source with a scale of 6 by 1 by 6; isTargetAlley
							// limits it to the first handled step.
							EffectManager.getInstance().addEffectFromDataWithOffsets(	player, target.source.getInstance(), target.source.getInstance(),
																						Vector3.DEFAULT, new Vector3(6.0f, 1.0f, 6.0f), value, useLevel);
						}
					}
				}
			}
			if(checkSkillLog) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}

	/**
	 * Shows a skill of the summoned Falfe. A first pass reads level, MP cost and caster id from
	 * the steps regardless of their order; a second pass shows heals and damage. Errors here go to
	 * NativeConnection rather than CrashReporter.
	 */
	public void applySummonFalfeSkills(boolean lucky40, boolean hitCritical, int useLevel, CharacterStats player, SceneObject monster, Sequence skl) {
		byte				type;
		int					value, duration;
		int					mpCost, id, src;
		String				name, skillName;
		SkillTarget			target;
		boolean				isMine;
		byte				effectKind;
		boolean				showExclamation;

		try {
			name		= ISFramework.getString("summon_falfe_name");
			src			= 0;
			id			= 0;
			mpCost		= 0;
			for(int i = 0; i < skl.steps.size(); i++) {
				type	= skl.steps.get(i).type;
				switch(type) {
				case 13:	// skill level
					id	= skl.steps.get(i).duration;
					break;
				case 19:	// MP cost
					mpCost	= skl.steps.get(i).duration;
					break;
				case 37:	// caster id
					src	= skl.steps.get(i).getValue();
					break;
				}
			}
			// The level picks the skill name and sets range and limit on the passed actor, which
			// later calls read for effects and damage records. Any other level logs a fixed notice
			// and leaves the name empty while still continuing.
			switch(id) {
			case 1:
				skillName	= ISFramework.getString("summon_falfe_skill_lv1");
				player.setRange(3001);
				player.setLimit(34);
				break;
			case 2:
				skillName	= ISFramework.getString("summon_falfe_skill_lv2");
				player.setRange(5001);
				player.setLimit(40);
				break;
			case 3:
				skillName	= ISFramework.getString("summon_falfe_skill_lv3");
				player.setRange(5002);
				player.setLimit(40);
				break;
			case 4:
				skillName	= ISFramework.getString("summon_falfe_skill_lv4");
				player.setRange(3003);
				player.setLimit(40);
				break;
			default:
				ChatLogView.getInstance().addMessage(8, 0, "\u30d5\u30a1\u30eb\u30d5\u30a7\u306e\u30b9\u30ad\u30eb\u30ec\u30d9\u30eb\u304c\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
				skillName	= "";
				break;
			}
			// isMine decides whether log lines and balance records are written; floating numbers
			// are shown either way, coloured by effectKind 1 for own and 2 for others.
			player.setOffset(2);
			isMine				= VicinageManager.getInstance().isOwnedByMe(skl.count);
			effectKind			= (byte)((isMine == true) ? 1 : 2);
			showExclamation	= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				value	= skl.steps.get(i).value;
				duration	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				// Target info is fetched for every step type, even ones the switch then skips.
				target	= getTargetInfo(skl.count, value, type);
				switch(type) {
				case 0:
				case 1:
					if(target.kind == 0) {
						continue;
					}
					// The critical and type 40 flags are looked up per target value, overwriting
					// the method's parameters for each step.
					hitCritical			= hasEntryOfType7(value, skl);
					lucky40				= hasSkillTypeForTarget40(value, skl);
					switch(target.kind) {
					case 4:
					case 5:
						if(isMine == true) {
							// showExclamation makes the "used skill" line appear once, before the
							// first heal or damage line of this use.
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
							BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, player.getLimit(), id, duration);
						}
						// -16711936 is the ARGB int for opaque green, used for heal numbers.
						DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, useLevel, effectKind);
						break;
					case 11:
						if(isMine == true) {
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(formatDamageToFromByFlags(name, target.target.getName(), duration, hitCritical, lucky40), 0, true);
							BalanceDataMenu.getInstance().addDamage(value, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, player.getLimit(), id, false, duration);
						}
						DamageTextManager.addCenteredText(target.target.getInstance(), duration, useLevel, effectKind, hitCritical, lucky40);
						break;
					case 12:
						DamageTextManager.addCenteredText(target.target.getInstance(), duration, useLevel, (byte)15, hitCritical, lucky40);
						break;
					}
					break;
				// A type 3 step forces range 5002 on the actor for the rest of this call,
				// including the shared effect after the switch. Zero or negative amounts show
				// nothing but still get that effect.
				case 3:
					player.setRange(5002);
					if(duration > 0) {
						// The local player is matched by job id; others are looked up nearby and
						// skipped if absent, leaving target.target as returned by getTargetInfo
						// for the message below.
						if(value == PlayerActor.getInstance2().getJobId()) {
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
						}
						else {
							SceneObject	player2;

							player2	= VicinageManager.getInstance().getPlayer(value);
							if(player2 != null) {
								target.target	= player2;
								DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, 200, (byte)2);
								BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							}
						}
						if(isMine == true) {
							if(showExclamation == false) {
								showExclamation	= true;
								sendMessage(formatTargetUseExclamation(name, skillName), 0, true);
							}
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
						}
					}
					break;
				// Type 38 uses a copied actor at range 5002 so the shared actor's range stays
				// unchanged, and continues to skip the generic effect at the end of the loop.
				case 38:
					if(duration > 0) {
						// Heal on the caster who is also the local player: logged regardless of
						// isMine.
						if(value == src
							&& value == PlayerActor.getInstance2().getJobId()) {
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), duration), 0, true);
						}
						else if(isMine == true) {
							SceneObject	player2;

							player2	= VicinageManager.getInstance().getPlayer(value);
							if(player2 != null) {
								target.target	= player2;
								DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, 200, effectKind);
								BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skl.tag, duration);
							}
						}
						else if(value == PlayerActor.getInstance2().getJobId()) {
							FieldCharacter	caster;
							String			casterName;

							caster		= VicinageManager.getInstance().getPlayer(src);
							casterName	= (caster != null) ? caster.getName() : "";
							target.target	= PlayerActor.getInstance2();
							PlayerActor.getInstance2().showHealEffect(duration);
							sendMessage(String.format(ISFramework.getString("skill_log_heal"), casterName, target.target.getName(), duration), useLevel, true);
						}
						CharacterStats		actor;

						actor	= player.copy();
						actor.setRange(5002);
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, target.source.getInstance(), target.target.getInstance(), value, useLevel);
						VicinageManager.getInstance().applyPlayerUpdate(skl.count, value, duration, 0, player.getLimit(), false);
					}
					continue;
				default:
					continue;
				}
				EffectManager.getInstance().addEffectFromDataAtLevel(player, target.source.getInstance(), target.target.getInstance(), value, useLevel);
				VicinageManager.getInstance().applyPlayerUpdate(skl.count, value, duration, 0, player.getLimit(), false);
			}
			// The MP cost is logged and recorded only for the own summon and only when positive.
			if(mpCost > 0 && isMine == true) {
				sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), mpCost), 0, true);
				BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), mpCost, player.getLimit());
			}
			// Unlike the other methods, the sound plays unconditionally here.
			SePlayer.getInstance().playItem(player, 0);
		}
		catch(Exception e) {
			NativeConnection.a("skl = " + skl.tag);
		}
	}	// end applySummonFalfeSkills


	/**
	 * Shows a damaging skill. Steps other than type 1 set flags, show cast effects or show effects
	 * on type 3 players; type 1 steps show the damage itself.
	 */
	public void applyDamageSkills(boolean lucky40, boolean self, int useLevel, CharacterStats player, SceneObject monster, Sequence skl) {
		boolean				checkSkillLog;
		boolean				exclaimed;
		SkillTarget			target;
		boolean				isPercent;
		String				message;
		Vector				damageLog;
		Vector3				bPos;

		try {
			prepareSkills(skl);
			damageLog		= new Vector();
			checkSkillLog	= false;
			exclaimed		= false;
			// Types 4 and 40 latch for the rest of the steps, so they must precede the damage
			// steps they modify; lucky40 from the caller is ignored.
			isPercent		= false;
			lucky40			= false;
			for(int i = 0; i < skl.steps.size(); i++) {
				int		value;
				int		multi;
				byte	type;

				value	= skl.steps.get(i).value;
				multi	= skl.steps.get(i).duration;
				type	= skl.steps.get(i).type;
				// Messages collected from earlier steps are flushed only before the first kind 10
				// hit, so the log keeps them ahead of that damage line.
				damageLog	= collectSkillMessage(skl.steps.get(i), damageLog);
				if(type == 4) {
					isPercent	= true;
				}
				else if(type == 40) {
					lucky40	= true;
				}
				if(type != 1) {
					if(type == 0) {
						target	= getTargetInfo(skl.count, value, type);
						if(target.kind != 0) {
							switch(target.kind) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if(exclaimed == false) {
									sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
									checkSkillLog	= true;
									exclaimed		= true;
								}
								break;
							case 9:
								checkSkillLog	= true;
								break;
							}
							if(player.getRange() != 0) {
								EffectManager.getInstance().addEffectFromDataAtLevel(player, target.source.getInstance(), target.target.getInstance(), value, useLevel);
							}
						}
					}
					else if(type == 3
						&& value != skl.count) {
						SceneObject		player2;

						player2	= VicinageManager.getInstance().getPlayer(value);
						if(player.getRange() != 0) {
							if(player2 != null) {
								EffectManager.getInstance().addEffectFromDataAtLevel(player, player2.getInstance(), player2.getInstance(), value, useLevel);
							}
							else {
								if(PlayerActor.getInstance2().getJobId() == value) {
									EffectManager.getInstance().addEffectFromDataAtLevel(player, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, useLevel);
								}
							}
						}
					}
				}
				else {
					boolean		hitCritical;

					target		= getTargetInfo(skl.count, value, type);
					if(target.kind == 0) {
						continue;
					}
					hitCritical		= hasEntryOfType7(value, skl);
					switch(target.kind) {
					// Kind 10 also pulls the target toward the player, then restores the player's
					// position and facing in case the draw moves them.
					case 10:
						if(exclaimed == false) {
							sendAllMessages(damageLog);
							damageLog.clear();
							sendMessage(formatSkillUseExclamation(player.getName()), useLevel, true);
							checkSkillLog	= true;
							exclaimed		= true;
						}
						float	angle;
						Vector3		bosPos, playerPos;

						sendMessage(formatDamageByFlags(target.target.getName(), multi, hitCritical, lucky40), useLevel, true);
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)1, hitCritical || isPercent, lucky40);
						BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, player.getLimit(), false, multi);
						angle	= PlayerActor.getInstance2().getRotation().y;
						playerPos	= PlayerActor.getInstance2().getInstance().clone();
						bosPos	= target.target.getInstance().clone();
						double	angle2;
						float distance;

						// pull the target to a point 10 units short of it on the line from the player
						angle2	= Math.toDegrees(Math.atan2(playerPos.x - bosPos.x, playerPos.z - bosPos.z));
						distance		= 10.0f;
						bosPos.x	= (float)(bosPos.x - Math.sin(Math.toRadians(angle2)) * distance);
						bosPos.z	= (float)(bosPos.z - Math.cos(Math.toRadians(angle2)) * distance);
						bPos	= target.source.getInstance().clone();
						restoreSelfState(bPos, bosPos);
						VicinageManager.getInstance().addDraw(skl.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, bPos, 10.0f, (float)angle2);
						PlayerActor.getInstance2().setTransform(playerPos);
						PlayerActor.getInstance2().setAngle(angle);
						break;
					case 11:
						if(exclaimed == false) {
							sendMessage(formatTargetUseExclamation(target.source.getName(), player.getName()), useLevel, true);
							checkSkillLog	= true;
							exclaimed		= true;
						}
						message	= formatDamageToFromByFlags(target.source.getName(), target.target.getName(), multi, hitCritical, lucky40);
						sendMessage(message, useLevel, true);
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)2, hitCritical || isPercent, lucky40);
						break;
					case 12:
						DamageTextManager.addCenteredText(target.target.getInstance(), multi, useLevel, (byte)15, hitCritical || isPercent, lucky40);
						checkSkillLog	= true;
						break;
					}
					CharacterStats		actor;

					actor	= player.copy();
					// The copied actor with range 7099 is used for the hit effect, leaving the
					// shared actor's range for later steps.
					actor.setRange(7099);
					EffectManager.getInstance().addEffectFromDataAtLevel(actor, target.source.getInstance(), target.target.getInstance(), value, useLevel);
				}
			}
			// As in the buff methods, the sound plays once and only when a log entry was made and
			// the actor level is non-zero.
			if(checkSkillLog == true) {
				if(player.getLevel() != 0) {
					SePlayer.getInstance().playItem(player, 0);
				}
			}
		}
		catch(Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skl.tag);
		}
	}
    
    /**
     * Applies the hits of an attack skill: log messages, damage numbers, effects and the sound.
     */
    public void applyAttackSkills(boolean isLocalPlayer, boolean isPlayerSkill, int serial, CharacterStats stats, SceneObject user, Sequence seq) {
        try {
            prepareSkills(seq);
            // Holds the log lines gathered by collectSkillMessage until the first type 10 hit
            // flushes them. Their position in the log therefore depends on which hit kind arrives
            // first.
            Vector messages = new Vector();
            // Set by every branch that shows something to the player. When it stays false, the
            // sound is skipped.
            boolean needsFade = false;
            // Makes sure the "skill used" headline is sent once per call, before the first hit
            // line.
            boolean titleShown = false;
            boolean mirror = false;
            boolean hitFlag = false;
            for (int i = 0; i < seq.steps.size(); ++i) {
                int seId = ((Sequence.Step)seq.steps.get(i)).value;
                int damage = ((Sequence.Step)seq.steps.get(i)).duration;
                byte type = ((Sequence.Step)seq.steps.get(i)).type;
                messages = collectSkillMessage((Sequence.Step)seq.steps.get(i), messages);

                // Passed to addCenteredText as its late flag. It drops to false only for a type 10
                // hit with neither a type 7 entry nor an earlier type 4 step.
                boolean late = true;
                // Type 4 and type 40 steps show nothing on their own. They only set flags read by
                // later type 1 hits.
                if (type == 4) {
                    mirror = true;
                } else if (type == 40) {
                    hitFlag = true;
                } else if (type == 1) {
                    SkillTarget skillTarget = getTargetInfo(seq.count, seId, type);
                    if (skillTarget.kind != 0) {
                        // True when the sequence also has a type 7 entry for this target. It
                        // changes both the log wording and the timing of the damage text.
                        boolean fadeHit = hasEntryOfType7(seId, seq);
                        switch (skillTarget.kind) {
                        case 10: {
                            // Pending messages are flushed before the headline so they appear
                            // above it. The list is then cleared so they are not sent twice.
                            if (!titleShown) {
                                sendAllMessages(messages);
                                messages.clear();
                                sendMessage(formatSkillUseExclamation(stats.getName()), serial, true);
                                needsFade = true;
                                titleShown = true;
                            }
                            sendMessage(formatDamageByFlags(skillTarget.target.getName(), damage, fadeHit, hitFlag), serial, true);
                            Vector3 targetPos = skillTarget.target.getInstance();
                            // The late flag is computed here only, so case 10 inverts the
                            // condition that cases 11 and 12 pass directly.
                            if (!fadeHit && !mirror) late = false;
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)1, late, hitFlag);
                            // Only hits of effect type 10 are added to the balance record here.
                            // Cases 11 and 12 show numbers but record nothing.
                            BalanceDataMenu.getInstance().addDamageSimple(seId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, damage);
                            break;
                        }
                        case 11: {
                            if (!titleShown) {
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), stats.getName()), serial, true);
                                needsFade = true;
                                titleShown = true;
                            }
                            sendMessage(formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), damage, fadeHit, hitFlag), serial, true);
                            Vector3 targetPos = skillTarget.target.getInstance();
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)2, fadeHit || mirror, hitFlag);
                            break;
                        }
                        case 12: {
                            Vector3 targetPos = skillTarget.target.getInstance();
                            DamageTextManager.addCenteredText(targetPos, damage, serial, (byte)15, fadeHit || mirror, hitFlag);
                            needsFade = true;
                            break;
                        }
                        }
                        // The effect uses a copy with its range replaced, so the caller's stats
                        // keep their own range for later steps and for the sound.
                        CharacterStats level = stats.copy();
                        level.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.target.getInstance(), seId, serial);
                    }
                } else if (type == 0) {
                    SkillTarget skillTarget = getTargetInfo(seq.count, seId, type);
                    int kind0 = skillTarget.kind;
                    // A target with no effect type produces no output and no effect for this step.
                    if (kind0 == 0) {
                        continue;
                    }
                    if (kind0 == 1 || kind0 == 2 || kind0 == 3 || kind0 == 4 || kind0 == 5 || kind0 == 7) {
                        if (!titleShown) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), serial, true);
                            needsFade = true;
                            titleShown = true;
                        }
                    } else if (kind0 == 9) {
                        needsFade = true;
                    }
                    // A range of 0 means no visual effect is played. The headline and fade flag
                    // set above still apply.
                    if (stats.getRange() == 0) {
                        continue;
                    }
                    EffectManager.getInstance().addEffectFromDataAtLevel(stats, skillTarget.source.getInstance(), skillTarget.target.getInstance(), seId, serial);
                } else {
                    // Any step type other than 3 is ignored here. So is a type 3 step whose id
                    // equals seq.count.
                    if (type != 3 || seId == seq.count) {
                        continue;
                    }
                    // A nearby player with this id gets the effect on itself. When none is found,
                    // the effect falls back to the local actor, but only if the id matches its job
                    // id.
                    SceneObject sce = VicinageManager.getInstance().getPlayer(seId);
                    if (stats.getRange() == 0) {
                        continue;
                    }
                    if (sce != null) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, sce.getInstance(), sce.getInstance(), seId, serial);
                    }
                    else {
                        if (PlayerActor.getInstance2().getJobId() != seId) {
                            continue;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), seId, serial);
                    }
                }
            }
            // The sound plays only if something was shown, and only when the skill level is
            // non-zero.
            if (!needsFade) {
                return;
            }
            if (stats.getLevel() != 0) {
                SePlayer.getInstance().playItem(stats, 0);
            }
        }
        catch (Exception ex) {
            // Any exception stops the rest of the steps. The sequence tag is attached to identify
            // which skill failed.
            CrashReporter.reportWithMessage(ex, "skl = " + seq.tag);
        }
    }
    
    /**
     * Shows the use of a skill on its targets: log message, sound and effect.
     */
    public void applyPassiveSkills(boolean b, boolean b2, int n, CharacterStats level, SceneObject sceneObject, Sequence sequence) {
        try {
            prepareSkills(sequence);
            boolean b4 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                int x = ((Sequence.Step)sequence.steps.get(i)).duration;
                byte b5 = ((Sequence.Step)sequence.steps.get(i)).type;
                if (((Sequence.Step)sequence.steps.get(i)).type == 0) {
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, b5);
                    // Effect types other than 0, 1 and 5 send no message, but they still trigger
                    // the sound and the effect on the source.
                    switch (skillTarget.kind) {
                    case 1: {
                        sendMessage(formatSkillUseExclamation(level.getName()), n, true);
                        break;
                    }
                    case 0: {
                        continue;
                    }
                    case 5: {
                        sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), level.getName()), n, true);
                        break;
                    }
                    }
                    if (!b4) {
                        SePlayer.getInstance().playItem(level, 0);
                        b4 = true;
                    }
                    // Source is used as both ends, so the effect plays on the user rather than
                    // travelling to a target.
                    EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.source.getInstance(), seId, n);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }
    
    /**
     * Applies a skill used by the summoned Kettsey: log messages, damage and heal numbers,
     * effects, the MP cost and the sound.
     */
    public void applySummonKettseySkill(boolean b, boolean b2, int n, CharacterStats level, SceneObject sceneObject, Sequence sequence) {
        try {
            String string = ISFramework.getString("summon_kettsey_name");
            String s = "";
            int mpCost = 0;
            int ownerId = 0;
            int skillLevel = 0;
            // The first pass only reads parameters, because the skill level must be known before
            // any message text can be chosen. Later steps of the same type overwrite earlier ones.
            for (int i = 0; i < sequence.steps.size(); ++i) {
                byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type != 13) {
                    if (type != 19) {
                        if (type == 37) {
                            ownerId = ((Sequence.Step)sequence.steps.get(i)).getValue();
                        }
                    }
                    else {
                        mpCost = ((Sequence.Step)sequence.steps.get(i)).duration;
                    }
                }
                else {
                    skillLevel = ((Sequence.Step)sequence.steps.get(i)).duration;
                }
            }
            // Each level picks its own name text and range. An unknown level logs a chat notice
            // and leaves the name empty and the range unchanged.
            switch (skillLevel) {
            case 1: {
                s = ISFramework.getString("summon_kettsey_skill_lv1");
                level.setRange(6003);
                level.setLimit(13);
                break;
            }
            case 2: {
                s = ISFramework.getString("summon_kettsey_skill_lv2");
                level.setRange(7029);
                level.setLimit(13);
                break;
            }
            case 3: {
                s = ISFramework.getString("summon_kettsey_skill_lv3");
                level.setRange(7003);
                level.setLimit(13);
                break;
            }
            case 4: {
                s = ISFramework.getString("summon_kettsey_skill_lv4");
                level.setRange(6003);
                level.setLimit(13);
                break;
            }
            default: {
                ChatLogView.getInstance().addMessage(8, 0, "ケットシーのスキルレベルが登録されていません。");
                break;
            }
            }
            // This offset is applied to the shared level object passed in by the caller, so the
            // change outlives this call.
            level.setOffset(2);
            boolean selfPlayer = VicinageManager.getInstance().isOwnedByMe(sequence.count);
            // Damage text style depends on whether the summon belongs to the local player: 1 if
            // so, 2 otherwise.
            int n3 = selfPlayer ? 1 : 2;
            boolean b3 = false;
            for (int j = 0; j < sequence.steps.size(); ++j) {
                int x = ((Sequence.Step)sequence.steps.get(j)).value;
                int y = ((Sequence.Step)sequence.steps.get(j)).duration;
                byte type2 = ((Sequence.Step)sequence.steps.get(j)).type;
                // The lookup runs for every step, so heal steps (38 and 39) start from a default
                // SkillTarget whose dest is replaced below.
                SkillTarget skillTarget = getTargetInfo(sequence.count, x, type2);
                if (type2 == 1 || type2 == 0) {
                    if (skillTarget.kind == 0) {
                        continue;
                    }
                    boolean dg = hasEntryOfType7(x, sequence);
                    boolean set = hasSkillTypeForTarget40(x, sequence);
                    switch (skillTarget.kind) {
                    case 5:
                    case 4: {
                        String s2;
                        // For another player's summon, the owner's name from the type 37 step is
                        // shown. If that player is not nearby, the name is empty.
                        if (selfPlayer) {
                            s2 = string;
                        }
                        else {
                            final FieldCharacter player = VicinageManager.getInstance().getPlayer(ownerId);
                            s2 = ((player != null) ? player.getName() : "");
                        }
                        if (!b3) {
                            sendMessage(formatTargetUseExclamation(s2, s), 0, true);
                            // The extra flavour lines for levels 2 and 3 appear only for the local
                            // player's summon.
                            if (selfPlayer) {
                                if (skillLevel == 2) {
                                    sendMessage(ISFramework.getString("summon_kettsey_cheer_log"), 0, true);
                                }
                                if (skillLevel == 3) {
                                    sendMessage(ISFramework.getString("summon_kettsey_capricious_log"), 0, true);
                                }
                            }
                            b3 = true;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        // Log lines and balance records are made only for the local player's
                        // summon. Damage numbers are shown for everyone's.
                        if (selfPlayer) {
                            if (!b3) {
                                sendMessage(formatTargetUseExclamation(string, s), 0, true);
                                b3 = true;
                            }
                            sendMessage(formatDamageToFromByFlags(string, skillTarget.target.getName(), y, dg, set), 0, true);
                            BalanceDataMenu.getInstance().addDamage(x, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, level.getLimit(), skillLevel, false, y);
                        }
                        DamageTextManager.addCenteredText(skillTarget.target.getInstance(), y, n, (byte)n3, dg, set);
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(skillTarget.target.getInstance(), y, n, (byte)15, dg, set);
                        break;
                    }
                    }
                }
                else if (type2 == 38) {
                    // Zero or negative amounts skip the whole step, including the effect and the
                    // player update below.
                    if (y > 0) {
                        if (selfPlayer && !b3) {
                            sendMessage(formatTargetUseExclamation(string, s), 0, true);
                            b3 = true;
                        }
                        // Only the local actor gets a heal effect and a log line. Other players
                        // get only a floating number, and only if they are nearby.
                        if (x == PlayerActor.getInstance2().getJobId()) {
                            skillTarget.target = PlayerActor.getInstance2();
                            final PlayerActor getInstance2 = PlayerActor.getInstance2();
                            getInstance2.showHealEffect(y);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), y), 0, true);
                        }
                        else {
                            final SceneObject player2 = VicinageManager.getInstance().getPlayer(x);
                            if (player2 != null) {
                                skillTarget.target = player2;
                                DamageTextManager.addTextAt(player2.getInstance(), -16711936, y, 200, (byte)2);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            }
                        }
                    }
                    else {
                        continue;
                    }
                }
                else if (type2 == 39) {
                    if (y > 0) {
                        if (x == PlayerActor.getInstance2().getJobId()) {
                            skillTarget.target = PlayerActor.getInstance2();
                            final PlayerActor getInstance3 = PlayerActor.getInstance2();
                            getInstance3.showDamageEffect(y);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_mp"), skillTarget.target.getName(), y), 0, true);
                        }
                        else {
                            final SceneObject player3 = VicinageManager.getInstance().getPlayer(x);
                            if (player3 != null) {
                                skillTarget.target = player3;
                                DamageTextManager.addTextAt(player3.getInstance(), -16776961, y, 200, (byte)2);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, y);
                            }
                        }
                    }
                }
                else {
                    // Step types other than 0, 1, 38 and 39 never reach the effect and the player
                    // update.
                    continue;
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.target.getInstance(), x, n);
                // The player update runs for every step that reaches this point, even when no
                // nearby player was found for a heal.
                VicinageManager.getInstance().applyPlayerUpdate(sequence.count, x, y, 0, level.getLimit(), false);
            }
            // The MP cost is logged only for the local player's summon, after all hits and heals.
            if (mpCost > 0 && selfPlayer) {
                sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), mpCost), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), mpCost, level.getLimit());
            }
            // Unlike the other appliers, this always plays the sound, even when no step produced
            // output.
            SePlayer.getInstance().playItem(level, 0);
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }
    
    /**
     * Applies a healing skill. Steps of type 0 and 38 are looked up as type 0. Only type 38 steps
     * show heal amounts, and the effect plays once, on the source of the first matching target.
     */
    public void applyHealingSkills(boolean b, boolean b2, int n, CharacterStats c, SceneObject sceneObject, Sequence sequence) {
        try {
            Vector messages = new Vector();
            boolean b3 = false;
            boolean b4 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                final int power = ((Sequence.Step)sequence.steps.get(i)).duration;
                final byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type == 0 || type == 38) {
                    // The lookup always uses type 0, so heal steps resolve their target the same
                    // way as plain use steps.
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, 0);
                    switch (skillTarget.kind) {
                    case 0: {
                        continue;
                    }
                    case 1:
                    case 2: {
                        if (!b3) {
                            // The message list is never filled in this method, so this flush keeps
                            // the same ordering rule as the attack path without adding lines.
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatSkillUseExclamation(c.getName()), n, true);
                            b3 = true;
                        }
                        if (type == 38) {
                            sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()), n, true);
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), power), n, true);
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, power, n, (byte)1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), power);
                            break;
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    case 7: {
                        if (!b3) {
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), c.getName()), n, true);
                            b3 = true;
                        }
                        if (type == 38) {
                            // For effect types 4, 5 and 7, the cast line and the amount line are
                            // joined into one message. For types 1 and 2 they are sent as two.
                            sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), power), n, true);
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, power, n, (byte)1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), power);
                            break;
                        }
                        break;
                    }
                    }
                    // Effect types outside the cases above still reach here. They can be the first
                    // target and trigger the single effect.
                    if (!b4) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(c, skillTarget.source.getInstance(), skillTarget.source.getInstance(), seId, n);
                        b4 = true;
                    }
                }
            }
            SePlayer.getInstance().playItem(c, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + sequence.tag);
        }
    }
    
    /**
     * Combo version of the attack path. It uses the type 7 and type 40 lookups per target instead
     * of flags that carry across steps, and always plays the sound with n.
     */
    public void applyAttackSkillCombo(boolean b, boolean b2, int n, CharacterStats level, SceneObject sceneObject, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean b3 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                int n2 = ((Sequence.Step)sequence.steps.get(i)).duration;
                byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                messages = collectSkillMessage((Sequence.Step)sequence.steps.get(i), messages);
                final boolean hasEntryOfType7 = hasEntryOfType7(seId, sequence);
                final boolean hasSkillTypeForTarget40 = hasSkillTypeForTarget40(seId, sequence);
                if (type == 1) {
                    SkillTarget skillTarget = getTargetInfo(sequence.count, seId, type);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                        case 10: {
                            // Pending messages are flushed at every type 10 hit, not only the
                            // first, so lines gathered between hits appear before each hit.
                            sendAllMessages(messages);
                            messages.clear();
                            if (!b3) {
                                sendMessage(formatSkillUseExclamation(level.getName()), n, true);
                                // The first type 10 hit restarts the local actor's skill timer
                                // with fixed settings. When the timer is null, this step is
                                // skipped silently.
                                final StatTimer skillEffect = PlayerActor.getInstance2().getSkillEffect();
                                if (skillEffect != null) {
                                    skillEffect.reset();
                                    skillEffect.setScale(0.05f);
                                    skillEffect.setLimit(600.0f);
                                    skillEffect.setRate(100.0f);
                                    skillEffect.setStep(500.0f);
                                    skillEffect.setInterval(1700);
                                    skillEffect.setActive(true);
                                }
                                b3 = true;
                            }
                            sendMessage(formatDamageByFlags(skillTarget.target.getName(), n2, hasEntryOfType7, hasSkillTypeForTarget40), n, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), n2, n, (byte)1, hasEntryOfType7, hasSkillTypeForTarget40);
                            BalanceDataMenu.getInstance().addDamageSimple(seId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, level.getLimit(), false, n2);
                            break;
                        }
                        case 11: {
                            if (!b3) {
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), level.getName()), n, true);
                                b3 = true;
                            }
                            String s = formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), n2, hasEntryOfType7, hasSkillTypeForTarget40);
                            sendMessage(s, n, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), n2, n, (byte)2, hasEntryOfType7, hasSkillTypeForTarget40);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), n2, n, (byte)15, hasEntryOfType7, hasSkillTypeForTarget40);
                            break;
                        }
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(level, skillTarget.source.getInstance(), skillTarget.target.getInstance(), seId, n);
                    }
                }
            }
            SePlayer.getInstance().playItem(level, n);
        }
        catch (Exception ex2) {
            NativeConnection.a("skl = " + sequence.tag);
        }
    }

    /**
     * Heals driven by computeTargetInfo with mode 3. Effect type 1 sends its own headline on every
     * target. Types 4 to 6 send one shared headline, named after the user.
     */
    public void applyHealSkillEffects(boolean b, boolean b2, int n, CharacterStats c, SceneObject sceneObject, Sequence sequence) {
        try {
            boolean b3 = false;
            for (int i = 0; i < sequence.steps.size(); ++i) {
                final int seId = ((Sequence.Step)sequence.steps.get(i)).value;
                final int x = ((Sequence.Step)sequence.steps.get(i)).duration;
                final byte type = ((Sequence.Step)sequence.steps.get(i)).type;
                if (type == 0) {
                    final SkillTarget skillTarget = computeTargetInfo(sequence.count, seId, type, 3);
                    switch (skillTarget.kind) {
                    case 0: {
                        continue;
                    }
                    case 1: {
                        sendMessage(formatSkillUseExclamation(c.getName()), n, true);
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), x), n, true);
                        // The text style comes from the lookup's byte field rather than a
                        // constant, so it can differ per target.
                        DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, x, n, skillTarget.flags);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 2:
                    case 3: {
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), x), n, true);
                        DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, x, n, skillTarget.flags);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        if (!b3) {
                            sendMessage(formatTargetUseExclamation(sceneObject.getName(), c.getName()), n, true);
                            b3 = true;
                        }
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), x), n, true);
                        DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, x, n, skillTarget.flags);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    case 7:
                    case 8:
                    case 9: {
                        DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, x, n, skillTarget.flags);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, c.getLimit(), x);
                        break;
                    }
                    }
                    // The effect plays on the target itself, once per target with a non-zero
                    // effect type.
                    EffectManager.getInstance().addEffectFromDataAtLevel(c, skillTarget.target.getInstance(), skillTarget.target.getInstance(), seId, n);
                }
            }
            SePlayer.getInstance().playItem(c, n);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + sequence.tag);
        }
    }
    public void useSummonKnightSkill(boolean z, boolean isLocalPlayerCaster, int i, CharacterStats actor, SceneObject caster, Sequence skill) {
        String skillName;
        int skillNumber;
        int costMp = 0;
        try {
            String casterName = ISFramework.getString("summon_knight_colon_name");
            int skillIndex = 0;
            // Step type 13 carries the summon's skill level, type 19 its MP cost
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                byte stepType = ((Sequence.Step) skill.steps.get(i2)).type;
                if (stepType != 13) {
                    if (stepType == 19) {
                        costMp = ((Sequence.Step) skill.steps.get(i2)).duration;
                    }
                } else {
                    skillIndex = ((Sequence.Step) skill.steps.get(i2)).duration;
                }
            }
            // The level taken from the last type-13 step picks the log name and the actor's range
            // and limit; any value outside 1 to 4 logs a chat notice and returns before any text,
            // effect or sound is produced.
            switch (skillIndex) {
                case 1:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv1");
                    actor.setRange(5);
                    actor.setLimit(13);
                    skillNumber = 1;
                    break;
                case 2:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv2");
                    actor.setRange(7012);
                    actor.setLimit(31);
                    skillNumber = 2;
                    break;
                case 3:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv3");
                    actor.setRange(5001);
                    actor.setLimit(40);
                    skillNumber = 3;
                    break;
                case 4:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv4");
                    actor.setRange(7375);
                    actor.setLimit(36);
                    skillNumber = 4;
                    break;
                default:
                    ChatLogView.getInstance().addMessage(8, 0, "ナイトコロンのスキルレベルが登録されていません。");
                    return;
            }
            actor.setOffset(2);
            boolean isLocalPlayerAlly = VicinageManager.getInstance().isOwnedByMe(skill.count);
            // Damage text category 1 is used when the local player belongs to the skill's side, 2
            // otherwise; kind 12 always uses category 15 regardless of side.
            int damageCategory = isLocalPlayerAlly ? 1 : 2;
            // The use line and the heal line are written once per cast, even when several steps
            // hit targets; later steps only add their own damage or recovery lines.
            boolean summonAltInfoPrinted = false;
            for (int i3 = 0; i3 < skill.steps.size(); i3++) {
                int splashValue = ((Sequence.Step) skill.steps.get(i3)).value;
                int damageAmount_ = ((Sequence.Step) skill.steps.get(i3)).duration;
                byte stepType2 = ((Sequence.Step) skill.steps.get(i3)).type;
                if (stepType2 == 1 || stepType2 == 0) {
                    // Only step types 0 and 1 name a source and target; a kind of 0 from
                    // getTargetInfo means the step resolved to nothing, and the step is skipped
                    // entirely, with no text, effect or player update.
                    SkillTarget stepTarget = getTargetInfo(skill.count, splashValue, stepType2);
                    if (stepTarget.kind != 0) {
                        boolean isClumpDamage = hasEntryOfType7(splashValue, skill);
                        boolean isHitBattle = hasSkillTypeForTarget40(splashValue, skill);
                        switch (stepTarget.kind) {
                            case 5:
                                // Chat lines and balance statistics are recorded only when the
                                // local player is on the caster's side, while floating numbers and
                                // effects are shown for everyone.
                                if (isLocalPlayerAlly) {
                                    if (!summonAltInfoPrinted) {
                                        sendMessage(formatTargetUseExclamation(casterName, skillName), 0, true);
                                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), casterName, Integer.valueOf(damageAmount_)), 0, true);
                                        summonAltInfoPrinted = true;
                                    }
                                    BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLevel(), skillNumber, damageAmount_);
                                }
                                // The colour argument is a packed ARGB int; -16711936 is
                                // 0xFF00FF00, opaque green, used for recovery numbers.
                                DamageTextManager.addTextAt(stepTarget.target.getInstance(), -16711936, damageAmount_, i, (byte) damageCategory);
                                break;
                            case 11:
                                if (isLocalPlayerAlly) {
                                    if (!summonAltInfoPrinted) {
                                        sendMessage(formatTargetUseExclamation(casterName, skillName), 0, true);
                                        summonAltInfoPrinted = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(casterName, stepTarget.target.getName(), damageAmount_, isClumpDamage, isHitBattle), 0, true);
                                    BalanceDataMenu.getInstance().addDamage(splashValue, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLevel(), skillNumber, false, damageAmount_);
                                }
                                DamageTextManager.addCenteredText(stepTarget.target.getInstance(), damageAmount_, i, (byte) damageCategory, isClumpDamage, isHitBattle);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(stepTarget.target.getInstance(), damageAmount_, i, (byte) 15, isClumpDamage, isHitBattle);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, stepTarget.source.getInstance(), stepTarget.target.getInstance(), splashValue, i);
                        // This runs for every resolved target step, whatever its kind, so the
                        // nearby player's state is updated even for kinds not handled by the
                        // switch above.
                        VicinageManager.getInstance().applyPlayerUpdate(skill.count, splashValue, damageAmount_, 0, actor.getLevel(), false);
                    }
                }
            }
            // The MP cost line names the local player, not the knight, because the cost is charged
            // to the summoner.
            if (costMp > 0 && isLocalPlayerAlly) {
                sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), Integer.valueOf(costMp)), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), costMp, actor.getLevel());
            }
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }
    }

    public void applyTargetEffects(boolean isHealTarget, boolean isDamageTarget, int effectKind, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean channelActivated = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((Sequence.Step) skillData.steps.get(i)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                // Step type 3 with a positive amount is a separate damage notice aimed at the
                // local player: the player found by the step's value is named in the log and the
                // number floats over the local player.
                if (byteType != 0) {
                    if (byteType == 3 && duration > 0) {
                        FieldCharacter findPlayerById = VicinageManager.getInstance().getPlayer(value);
                        if (findPlayerById != null) {
                            ChatLogView.getInstance().addMessage(15, 0, String.format(ISFramework.getString("chivalric_damage"), findPlayerById.getName(), Integer.valueOf(duration)));
                            // -4640270 is a packed ARGB colour for this notice's floating number.
                            DamageTextManager.addText(PlayerActor.getInstance2().getInstance(), -4640270, duration, (byte) 1);
                        }
                    }
                } else {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                channelActivated = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), msgCaster.getName()), effectKind, true);
                                channelActivated = true;
                                break;
                            case 9:
                                channelActivated = true;
                                break;
                        }
                        // A range of 0 means the caster has no effect to play, so effect spawning
                        // is skipped for every step.
                        if (msgCaster.getRange() != 0) {
                            // The native state is synced before asking for the last effect
                            // position, so the lookup sees effects spawned earlier in this cast;
                            // when one is found the new effect is anchored there instead of on the
                            // target.
                            NativeConnection.sync();
                            Vector3 findLastEffectPosition = EffectManager.getInstance().findLastEffectPosition(value, msgCaster.getLevel(), 0);
                            if (findLastEffectPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), findLastEffectPosition, value, effectKind);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                            }
                        }
                    }
                }
            }
            // The sound plays once after all steps, only when some step resolved to one of the
            // announced kinds and the caster has a sound id.
            if (channelActivated) {
                if (msgCaster.getLevel() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyMultiCastEffects(boolean isBeamDamage, boolean isSplashArea, int effectSlot, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean handledOverlay = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((Sequence.Step) skillData.steps.get(i)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectSlot, true);
                                // Kind 1 (the caster itself) gets the extra multi-cast line; kinds
                                // 5 and 9 enable the sound without a message.
                                sendMessage(ISFramework.getString("skill_multi_cast"), effectSlot, true);
                                handledOverlay = true;
                                break;
                            case 5:
                            case 9:
                                handledOverlay = true;
                                break;
                        }
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectSlot);
                        }
                    }
                }
            }
            if (handledOverlay) {
                if (msgCaster.getLevel() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applySkillMessages(boolean isSendMessageTarget, boolean isBeamDamage, int effectSlot, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        String skillMpHitDamage;
        try {
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((Sequence.Step) skillData.steps.get(i)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), msgCaster.getName()), effectSlot, true);
                                // Kinds 1, 4 and 7 each add the same follow-up line after naming
                                // the user.
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                            case 3:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), skillTarget.target.getName(), msgCaster.getName()), effectSlot, true);
                                break;
                            case 4:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), skillTarget.source.getName(), msgCaster.getName()), effectSlot, true);
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                            case 7:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), skillTarget.source.getName(), msgCaster.getName()), effectSlot, true);
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                        }
                        // Unlike the other appliers, this one anchors both ends of the effect on
                        // the target and plays the sound unconditionally, using the effect slot.
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, effectSlot);
                    }
                }
            }
            SePlayer.getInstance().playItem(msgCaster, effectSlot);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyNotices(boolean isSkillNoticeTarget, boolean isAreaTarget, int effectKind, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            prepareSkills(skillData);
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((Sequence.Step) skillData.steps.get(i)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), msgCaster.getName()), effectKind, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                    }
                }
            }
            SePlayer.getInstance().playItem(msgCaster, 0);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skillData.tag);
        }
    }

    public void applyFamiliarTargetChange(boolean isDamageTarget, boolean isAreaTarget, int effectKind, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            prepareSkills(skillData);
            // Despite its name, this holds the familiar slot from the last type-13 step; 0 when
            // absent, which makes the lookup index -1.
            int byteType = 0;
            // Step type 13 carries the familiar's slot number
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((Sequence.Step) skillData.steps.get(i)).type == 13) {
                    byteType = ((Sequence.Step) skillData.steps.get(i)).duration;
                }
            }
            boolean skillIsMessage = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int value = ((Sequence.Step) skillData.steps.get(i2)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i2)).duration;
                int byteType2 = ((Sequence.Step) skillData.steps.get(i2)).type;
                // Every step is resolved here regardless of its type, unlike the other appliers
                // that filter to type 0 first.
                SkillTarget targetInfo2 = getTargetInfo(skillData.count, value, byteType2);
                if (targetInfo2.kind != 0) {
                    switch (targetInfo2.kind) {
                        case 10:
                            sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                            // The familiar is looked up by the local player's job id and a
                            // zero-based slot, hence the minus one; if it is not found, only the
                            // use line is written.
                            FieldCharacter findPlayerByIds = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), byteType - 1);
                            if (findPlayerByIds != null) {
                                sendMessage(String.format(ISFramework.getString("change_familiar_target"), findPlayerByIds.getName(), targetInfo2.target.getName()), effectKind, true);
                            }
                            skillIsMessage = true;
                            break;
                        case 11:
                            skillIsMessage = true;
                            break;
                    }
                    if (msgCaster.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.target.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                    }
                }
            }
            if (skillIsMessage) {
                if (msgCaster.getLevel() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyPassiveSkill(boolean isTeleportTarget, boolean isPassiveTarget, int effectKind, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean channelChanged = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((Sequence.Step) skillData.steps.get(i)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (byteType != 0) {
                    if (byteType == 3) {
                        SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                        // A type-3 step resets the caster's limit, range, offset and cost before
                        // its effect is spawned; the range check that follows therefore always
                        // passes, since range was just set to a non-zero value.
                        msgCaster.setLimit(0);
                        msgCaster.setRange(7317);
                        msgCaster.setOffset(1);
                        msgCaster.setCost(1);
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                        }
                    }
                } else {
                    SkillTarget skillTarget2 = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget2.kind != 0) {
                        switch (skillTarget2.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                channelChanged = true;
                                break;
                            case 5:
                            case 9:
                                channelChanged = true;
                                break;
                        }
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget2.source.getInstance(), skillTarget2.target.getInstance(), value, effectKind);
                        }
                    }
                }
            }
            if (channelChanged) {
                if (msgCaster.getLevel() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyAreaSkill(boolean isVisualTarget, boolean isClumpDamage, int effectKind, CharacterStats msgCaster, SceneObject effectCaster, Sequence skillData) {
        try {
            Vector skillMessages = new Vector();
            skillMessages.clear();
            prepareSkills(skillData);
            boolean easySkillPreview = false;
            boolean heavySkillPreview = false;
            // First pass: type-7 and type-40 steps anywhere in the skill set the flags that style
            // every damage number and message, so these flags must be known before any hit is
            // drawn.
            for (int i = 0; i < skillData.steps.size(); i++) {
                byte byteType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (byteType == 7) {
                    easySkillPreview = true;
                } else if (byteType == 40) {
                    heavySkillPreview = true;
                }
            }
            int damageAmount = 0;
            boolean writeSkillNotice = false;
            boolean playedSkillEffect = false;
            int partsId = 0;
            String msgAttackerName = "";
            String msgDefenderName = "";
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int value = ((Sequence.Step) skillData.steps.get(i2)).value;
                int duration = ((Sequence.Step) skillData.steps.get(i2)).duration;
                byte byteType2 = ((Sequence.Step) skillData.steps.get(i2)).type;
                // Messages from each step are collected and only flushed when the first kind-1
                // notice is written; if no kind-1 step occurs, they are never sent.
                skillMessages = collectSkillMessage((Sequence.Step) skillData.steps.get(i2), skillMessages);
                SkillTarget targetInfo2 = getTargetInfo(skillData.count, value, byteType2);
                switch (targetInfo2.kind) {
                    case 0:
                        // Unresolved steps are skipped, but their messages have already been
                        // collected above.
                        continue;
                    default:
                        if (byteType2 == 0) {
                            switch (targetInfo2.kind) {
                                case 1:
                                    if (!writeSkillNotice) {
                                        sendAllMessages(skillMessages);
                                        skillMessages.clear();
                                        sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                        sendMessage(ISFramework.getString("skill_hiddenarrow"), effectKind, true);
                                        writeSkillNotice = true;
                                    }
                                    break;
                                case 5:
                                    if (!writeSkillNotice) {
                                        sendMessage(formatTargetUseExclamation(targetInfo2.source.getName(), msgCaster.getName()), effectKind, true);
                                        writeSkillNotice = true;
                                    }
                                    break;
                            }
                            // The sound plays once per cast, on whichever type-0 or type-1 step
                            // comes first; on a type-1 step the effect is spawned only with that
                            // first sound.
                            if (!playedSkillEffect) {
                                SePlayer.getInstance().playItem(msgCaster, effectKind);
                                playedSkillEffect = true;
                            }
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                            break;
                        } else if (byteType2 == 1) {
                            switch (targetInfo2.kind) {
                                case 10:
                                    DamageTextManager.addCenteredText(targetInfo2.target.getInstance(), duration, effectKind, (byte) 1, easySkillPreview, heavySkillPreview);
                                    msgAttackerName = targetInfo2.source.getName();
                                    msgDefenderName = targetInfo2.target.getName();
                                    // Hits are summed into one total, while the names and part id
                                    // come from the last hit. For example, hits of 120 and 80 give
                                    // a single line reporting 200 against the last defender.
                                    damageAmount += duration;
                                    partsId = value;
                                    break;
                                case 11:
                                    DamageTextManager.addCenteredText(targetInfo2.target.getInstance(), duration, effectKind, (byte) 2, easySkillPreview, heavySkillPreview);
                                    msgAttackerName = targetInfo2.source.getName();
                                    msgDefenderName = targetInfo2.target.getName();
                                    damageAmount += duration;
                                    partsId = value;
                                    break;
                            }
                            if (!playedSkillEffect) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                                SePlayer.getInstance().playItem(msgCaster, effectKind);
                                playedSkillEffect = true;
                            }
                        }
                        break;
                }
            }
            if (damageAmount > 0) {
                // When the skill belongs to the local player's job id, the total goes to the
                // balance statistics and the method returns; otherwise one attacker-to-defender
                // line is written instead.
                if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                    if (heavySkillPreview) {
                        sendMessage(formatCleanHitDamage(msgDefenderName, damageAmount), effectKind, true);
                    } else {
                        sendMessage(formatDamage(msgDefenderName, damageAmount), effectKind, true);
                    }
                    BalanceDataMenu.getInstance().addDamageSimple(partsId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7412, easySkillPreview, damageAmount);
                    return;
                }
                sendMessage(formatDamageToFromByFlags(msgAttackerName, msgDefenderName, damageAmount, easySkillPreview, heavySkillPreview), effectKind, true);
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + skillData.tag);
        }
    }

    public void applySummonPhantomSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            String phantomName = ISFramework.getString("summon_phantom_name");
            int skillLevel = 0;

            // The skill level is carried by the entry of type 13.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((Sequence.Step)skill.steps.get(index)).type == 13) {
                    skillLevel = ((Sequence.Step)skill.steps.get(index)).duration;
                }
            }

            String skillName;
            switch(skillLevel) {
                case 1:
                    skillName = ISFramework.getString("summon_phantom_skill_lv1");
                    actor.setRange(3002);
                    actor.setLimit(36);
                    break;
                case 2:
                    skillName = ISFramework.getString("summon_phantom_skill_lv2");
                    actor.setRange(2002);
                    actor.setLimit(38);
                    break;
                case 3:
                    skillName = ISFramework.getString("summon_phantom_skill_lv3");
                    actor.setRange(2001);
                    actor.setLimit(32);
                    break;
                // Any level other than 1 to 3 logs a chat message and returns before the actor's
                // offset, range or limit are changed.
                default:
                    ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
                    return;
            }

            actor.setOffset(2);
            // Chat lines and damage records are produced only when the caster is the local player.
            // Other casters get only damage text of type 2.
            boolean ownSkill = VicinageManager.getInstance().isOwnedByMe(skill.count);
            boolean headerSent = false;
            boolean drawAdded = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                int amount = ((Sequence.Step)skill.steps.get(index)).duration;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    // Kind 0 means the target could not be resolved, so the step is skipped.
                    if (info.kind != 0) {
                        boolean hasType7 = this.hasEntryOfType7(value, skill);
                        boolean hasType40 = this.hasSkillTypeForTarget40(value, skill);
                        byte textType;
                        switch(info.kind) {
                            case 11:
                                if (ownSkill) {
                                    if (!headerSent) {
                                        this.sendMessage(this.formatTargetUseExclamation(phantomName, skillName), 0, true);
                                        headerSent = true;
                                    }

                                    this.sendMessage(this.formatDamageToFromByFlags(phantomName, info.target.getName(), amount, hasType7, hasType40), 0, true);
                                    // The actor's limit is set by the level switch above, so the
                                    // recorded damage carries that value, for example 36 at level
                                    // 1.
                                    BalanceDataMenu.getInstance().addDamage(value, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), skillLevel, false, amount);
                                    textType = 1;
                                } else {
                                    textType = 2;
                                }

                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, textType, hasType7, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType7, hasType40);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        // The draw entry is added once per skill, using the value and amount from
                        // the first resolved target.
                        if (!drawAdded) {
                            VicinageManager.getInstance().applyPlayerUpdate(skill.count, value, amount, 0, actor.getLimit(), false);
                            drawAdded = true;
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            // Failures are only passed to the native log, tagged with the skill.
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyExterminationSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean found = false;
            boolean logged = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                                if (!logged) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    this.sendMessage(ISFramework.getString("command_extermination_log"), level, true);
                                    logged = true;
                                }

                                found = true;
                                break;
                            case 5:
                            case 9:
                                found = true;
                                break;
                            default:
                                break;
                        }

                        // Effects are drawn only when the actor's bonus is nonzero, but the found
                        // flag and chat messages do not depend on it.
                        if (actor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                }
            }

            // The sound needs at least one target of kind 1, 5 or 9 and a nonzero actor level.
            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applySkillDependence(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            String dependenceMessage = "";

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                int amount = ((Sequence.Step)skill.steps.get(index)).duration;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                switch(type) {
                    case 3:
                        // The amount is stored one-based. After the decrement, 0 to 2 pick a
                        // category name and any other value leaves it empty.
                        --amount;
                        String category;
                        switch(amount) {
                            case 0:
                                category = ISFramework.getString("buff_category_skeleton");
                                break;
                            case 1:
                                category = ISFramework.getString("buff_category_bone_knight");
                                break;
                            case 2:
                                category = ISFramework.getString("buff_category_phantom");
                                break;
                            default:
                                category = "";
                        }

                        // Only the last type-3 step decides the message. When none exists, the
                        // message stays empty and an empty line is still sent on a kind-1 target.
                        dependenceMessage = String.format(ISFramework.getString("skill_dependence"), category);
                        break;
                    case 32:
                        if (PlayerActor.getInstance2().getJobId() == value) {
                            // The amount is one-based, so it is decremented before loading. A step
                            // for a player that is not nearby is ignored.
                            PlayerActor.getInstance2().loadSummon(amount - 1);
                        } else {
                            FieldCharacter character = VicinageManager.getInstance().getPlayer(value);
                            if (character != null) {
                                character.loadSummon(amount - 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Summons are loaded in the first pass, before any target is processed in this one.
            boolean found = false;
            boolean logged = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        if (info.kind == 1) {
                            if (!logged) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                this.sendMessage(dependenceMessage, level, true);
                                // The shake happens once per skill, together with the first pair
                                // of log lines.
                                EffectManager.getInstance().applyDefaultShake();
                                logged = true;
                            }

                            found = true;
                        }

                        if (actor.getBonus() != 0) {
                            // Both the source and the target passed to the effect are the target
                            // object.
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyFlaggedDamageSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType40 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                // The whole list is scanned first, so the type-40 mark applies to every hit
                // whatever its position. Type 4 is tracked inline and only affects later hits.
                if (((Sequence.Step)skill.steps.get(index)).type == 40) {
                    hasType40 = true;
                }
            }

            boolean hasType4 = false;
            boolean messagesSent = false;
            boolean soundPlayed = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                int amount = ((Sequence.Step)skill.steps.get(index)).duration;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                // Messages are collected from every step, but only a kind-10 hit flushes them.
                // When no kind-10 hit happens, the collected text is never sent.
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 10:
                                if (!messagesSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    messagesSent = true;
                                }

                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, false, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!messagesSent) {
                                    // Kind 11 sets the same messagesSent flag without sending the
                                    // collected messages, so a later kind-10 hit will not send
                                    // them either.
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                    messagesSent = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), amount, false, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        if (!soundPlayed) {
                            // The sound plays at the first resolved target of any kind and passes
                            // level, unlike the other handlers, which pass 0.
                            SePlayer.getInstance().playItem(actor, level);
                            soundPlayed = true;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here are silently dropped, with no report.
            return;
        }
    }

    public void applyAttackSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                                // Unlike the other handlers, the use message is sent for every
                                // kind-1 or kind-5 target, not only the first one.
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }

            // The sound always plays when no exception occurs, even with no targets.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyCommandSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            int skillLevel = 0;

            // The skill level is carried by the entry of type 13.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((Sequence.Step)skill.steps.get(index)).type == 13) {
                    skillLevel = ((Sequence.Step)skill.steps.get(index)).duration;
                }
            }

            boolean found = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                // This handler does not filter by step type, so every step is resolved with its
                // own type.
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch(info.kind) {
                        case 10:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                            // skillLevel is one-based, so it is decremented for the lookup. When
                            // no type-13 entry exists, the lookup uses -1.
                            FieldCharacter character = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), skillLevel - 1);
                            if (character != null) {
                                // Each kind-10 target repeats both lines, because no flag limits
                                // them to one.
                                this.sendMessage(String.format(ISFramework.getString("command_skill_use_log"), character.getName(), ISFramework.getString("skill_four")), level, true);
                            }

                            found = true;
                            break;
                        case 11:
                            found = true;
                            break;
                        default:
                            break;
                    }

                    if (actor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyMixedSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            boolean found = false;
            boolean hasType40 = false;
            boolean logged = false;
            boolean hasType4 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                int amount = ((Sequence.Step)skill.steps.get(index)).duration;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                // Messages gather step by step and are flushed only at the first kind-10 hit, so
                // text from steps after that hit stays unsent.
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                } else if (type == 18) {
                    if (PlayerActor.getInstance2().getJobId() == value) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordHeal(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                    }
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        boolean hasType7 = this.hasEntryOfType7(value, skill);
                        switch(info.kind) {
                            case 10:
                                if (!logged) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }

                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasType7, hasType40), level, true);
                                // The damage text is marked when either this target has a type-7
                                // entry or any earlier step was type 4; a type-4 step that comes
                                // after the hit does not count.
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType7 || hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!logged) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), amount, hasType7, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType7 || hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType7 || hasType4, hasType40);
                                found = true;
                                break;
                            default:
                                break;
                        }

                        // The effect is played on a copy of the actor with a fixed range.
                        CharacterStats effectActor = actor.copy();
                        // The copy is changed instead of the actor, so the fixed range applies
                        // only to this effect and later steps still see the actor's own range.
                        effectActor.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, info.source.getInstance(), info.target.getInstance(), value, level);
                    }
                } else if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!logged) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }
                                break;
                            case 9:
                                found = true;
                                break;
                            default:
                                break;
                        }

                        if (actor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                } else if (type == 3) {
                    // A step whose value equals the caster's own id gets no effect here.
                    if (value != skill.count) {
                        SceneObject other = VicinageManager.getInstance().getPlayer(value);
                        if (actor.getBonus() != 0) {
                            if (other != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, other.getInstance(), other.getInstance(), value, level);
                            } else if (PlayerActor.getInstance2().getJobId() == value) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, level);
                            }
                        }
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyHolySpikeSkill(boolean flag, boolean secondFlag, int level, CharacterStats actor, SceneObject source, Sequence skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean logged = false;
            boolean soundPlayed = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((Sequence.Step)skill.steps.get(index)).value;
                int amount = ((Sequence.Step)skill.steps.get(index)).duration;
                byte type = ((Sequence.Step)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                }

                if (type == 0) {
                    int kind = this.getTargetInfo(skill.count, value, type).kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            if (!logged) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                logged = true;
                            }
                        } else if (kind != 5 && kind != 9) {
                            // Kinds other than 1, 5 and 9 skip the shared sound below, so only
                            // those target kinds can trigger the once-per-skill sound.
                            continue;
                        }

                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, level);
                            soundPlayed = true;
                        }
                    }
                } else if (type == 3) {
                    // A type-3 step is resolved as if it were type 1, so its target kind comes
                    // from the same 10/11/12 range the damage handlers use.
                    SkillTarget info = this.getTargetInfo(skill.count, value, 1);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 10:
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(String.format(ISFramework.getString("format_skill_give_holyspikedamage"), info.target.getName(), Integer.valueOf(amount)), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                break;
                            default:
                                // Unlisted kinds jump to the next step, skipping the effect and
                                // leaving the type-4 and type-40 flags set for later steps.
                                continue;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        // Both flags are cleared after each handled hit, so a type-4 or type-40
                        // step only marks the damage steps that follow it up to the next handled
                        // hit. For example, with steps 4, 3, 3 only the first hit is flagged.
                        hasType4 = false;
                        hasType40 = false;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Applies a summoned skeleton's attack. The skeleton level comes from the type 13 entry and
     * picks the skill name, range and limit; each type 1 entry is then one damaged target.
     */
    public void applySummonSkeleton(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            String skelName = ISFramework.getString("summon_skeleton_name");
            int skeletonLevel = 0;
            // If several type 13 entries are present, the last one wins. With none, the level
            // stays 0 and the default branch below ends the method.
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((Sequence.Step) skillData.steps.get(i)).type == 13) {
                    skeletonLevel = ((Sequence.Step) skillData.steps.get(i)).duration;
                }
            }
            String skillNameLv;
            switch (skeletonLevel) {
                case 1 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv1");
                    battleActor.setRange(5);
                    battleActor.setLimit(102);
                    break;
                case 2 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv2");
                    battleActor.setRange(7009);
                    battleActor.setLimit(15);
                    break;
                case 3 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv3");
                    battleActor.setRange(7003);
                    battleActor.setLimit(13);
                    break;
                default :
                    // An unknown level logs a chat notice and returns before any damage, effect or
                    // sound is applied.
                    ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
                    return;
            }
            // Set for every valid level, after the per-level range and limit have been chosen.
            battleActor.setOffset(2);
            // Chat logs and balance records are written only when this is true; otherwise the
            // target just gets damage text in mode 2.
            boolean hasSummon = VicinageManager.getInstance().isOwnedByMe(skillData.count);
            boolean summonLogged = false;
            for (int j = 0; j < skillData.steps.size(); j++) {
                int targetId = ((Sequence.Step) skillData.steps.get(j)).value;
                int helperCount = ((Sequence.Step) skillData.steps.get(j)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(j)).type;
                if (skillType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.kind != 0) {
                        boolean onceState = hasEntryOfType7(targetId, skillData);
                        boolean flexFlag = hasSkillTypeForTarget40(targetId, skillData);
                        switch (targetInfo.kind) {
                            case 12 :
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), helperCount, frame, (byte) 15, onceState, flexFlag);
                                break;
                            case 11 :
                                byte textMode;
                                if (hasSummon) {
                                    // The "uses skill" headline is logged once per cast, however
                                    // many targets are hit.
                                    if (!summonLogged) {
                                        sendMessage(formatTargetUseExclamation(skelName, skillNameLv), 0, true);
                                        summonLogged = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(skelName, targetInfo.target.getName(), helperCount, onceState, flexFlag),
                                            0, true);
                                    // This runs after setLimit above, so getLimit here is the
                                    // per-level value chosen in the switch.
                                    BalanceDataMenu.getInstance().addDamage(targetId, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE,
                                            battleActor.getLimit(), skeletonLevel, false, helperCount);
                                    textMode = (byte) 1;
                                } else {
                                    textMode = (byte) 2;
                                }
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), helperCount, frame, textMode, onceState, flexFlag);
                                break;
                        }
                        // The effect and draw run for every resolved target, including result
                        // types the switch does not handle.
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId, frame);
                        VicinageManager.getInstance().applyPlayerUpdate(skillData.count, targetId, helperCount, 0, battleActor.getLimit(), false);
                    }
                }
            }
            // The sound plays once per cast, even when no target resolved.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Command skill one. Every entry, whatever its type, is resolved as a target. Result 10 logs
     * the use and names the commanded player; 11 only marks that the sound should play.
     */
    public void applyCommandSkillOne(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            int commandLevel = 0;
            // The last type 13 entry gives the command level. It stays 0 when there is none, so
            // the lookup below receives -1.
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((Sequence.Step) skillData.steps.get(i)).type == 13) {
                    commandLevel = ((Sequence.Step) skillData.steps.get(i)).duration;
                }
            }
            boolean summonFallback = false;
            for (int j = 0; j < skillData.steps.size(); j++) {
                int targetId = ((Sequence.Step) skillData.steps.get(j)).value;
                int helperCount = ((Sequence.Step) skillData.steps.get(j)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(j)).type;
                SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                if (targetInfo.kind != 0) {
                    switch (targetInfo.kind) {
                        case 10 :
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                            FieldCharacter fieldPlayer = VicinageManager.getInstance().findPlayerByIds(
                                    PlayerActor.getInstance2().getJobId(), commandLevel - 1);
                            if (fieldPlayer != null) {
                                sendMessage(String.format(ISFramework.getString("command_skill_use_log"),
                                        fieldPlayer.getName(), ISFramework.getString("skill_one")), frame, true);
                            }
                            summonFallback = true;
                            break;
                        case 11 :
                            summonFallback = true;
                            break;
                    }
                    // The visual effect plays only when the actor's bonus is non-zero, and it is
                    // drawn from the target to itself.
                    if (battleActor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
            // The sound needs both a handled result (10 or 11) and a non-zero actor level.
            if (summonFallback && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Phantom Step. The caster is moved behind each hit mob, and the mob's timers are set to last
     * 3000 ms per level plus 3000.
     */
    public void applyPhantomStep(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            Vector3 origin = new Vector3();
            Vector3 target = new Vector3();
            // Skill messages collected while scanning entries are held here until the first type
            // 10 result sends them all.
            Vector messageList = new Vector();
            messageList.clear();
            prepareSkills(skillData);
            // The level defaults to 1, unlike the other handlers, so a cast without a type 13
            // entry still gets a 6000 ms timer.
            int phantomLevel = 1;
            for (int i = 0; i < skillData.steps.size(); i++) {
                byte skillType = ((Sequence.Step) skillData.steps.get(i)).type;
                int skillValue = ((Sequence.Step) skillData.steps.get(i)).duration;
                // Type 21 holds the start point, 22 the destination and 13 the level. If the same
                // type appears more than once, the later entry overwrites the earlier one.
                if (skillType != 21) {
                    if (skillType != 22) {
                        if (skillType == 13)
                            phantomLevel = skillValue;
                    } else {
                        // Each coordinate is packed as two unsigned 16-bit halves in 1/256 units.
                        // The high half is x and the low half is z. For example, 0x0A800340 gives
                        // x = 2688/256 = 10.5 and z = 832/256 = 3.25. Masking after the shift
                        // keeps the top half unsigned even when bit 31 is set.
                        target.x = (skillValue >> 16 & 0xFFFF) / 256.0F;
                        target.z = (skillValue & 0xFFFF) / 256.0F;
                    }
                } else {
                    origin.x = (skillValue >> 16 & 0xFFFF) / 256.0F;
                    origin.z = (skillValue & 0xFFFF) / 256.0F;
                }
            }
            boolean messageDone = false;
            boolean effectPlayed = false;
            for (int j = 0; j < skillData.steps.size(); j++) {
                int targetId = ((Sequence.Step) skillData.steps.get(j)).value;
                int helperCount = ((Sequence.Step) skillData.steps.get(j)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(j)).type;
                // Every entry is offered to the collector, not only type 1 entries, so messages
                // keep the order the entries arrive in.
                messageList = collectSkillMessage((Sequence.Step) skillData.steps.get(j), messageList);
                if (skillType == 1) {

                    SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.kind != 0) {
                        switch (targetInfo.kind) {
                            case 10 :
                                // The pending messages, the use headline and the skill line are
                                // sent only on the first type 10 target.
                                if (!messageDone) {
                                    sendAllMessages(messageList);
                                    messageList.clear();
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(ISFramework.getString("stock_poison_blade"), frame, true);
                                    messageDone = true;
                                }
                                BattleCharacter battleCharacter = MobCache.getInstance().getMobById(targetId);
                                if (battleCharacter == null) {
                                    break;
                                }
                                // The timer equals level times 3000 plus 3000: level 1 gives 6000
                                // and level 3 gives 12000.
                                battleCharacter.setTimers(phantomLevel * 3000 + 3000, skillData.count);
                                // The player's position is saved here and put back after the move
                                // effect is queued, so the visible move comes only from the
                                // scheduled effect.
                                Vector3 savedPlayerPosition = PlayerActor.getInstance2().getPosition().clone();
                                // The destination is pulled back against the mob's facing by its
                                // rangeK plus 2, so the step ends behind the mob rather than
                                // inside it. This adjusts the shared target vector, so any later
                                // target starts from the already shifted point.
                                target.x = (float) (target.x - Math.sin(Math.toRadians(battleCharacter.getRotation().y)) * (battleCharacter.getRangeK() + 2));
                                target.z = (float) (target.z - Math.cos(Math.toRadians(battleCharacter.getRotation().y)) * (battleCharacter.getRangeK() + 2));
                                restoreSelfState(origin, target);
                                // The distance and yaw are computed after restoreSelfState has run
                                // on origin and target. atan2(dx, dz) measures yaw from the +z
                                // axis, matching the sin/cos use above.
                                float distance = (float) target.sub(origin).length();
                                float degY = (float) Math.toDegrees(Math.atan2(target.x - origin.x, target.z - origin.z));
                                // Self steps are scheduled with 600 here, while other players'
                                // steps use 500.
                                VicinageManager.getInstance().addDraw(skillData.count, 600, EffectScheduler.EffectType.EFFECT_PHANTOM_STEP, origin, distance, degY, battleCharacter.getPosition(), battleActor);
                                PlayerActor.getInstance2().setTransform(savedPlayerPosition);
                                break;
                            case 11 :
                            case 12 :
                                if (!messageDone) {
                                    // For other players, the headline is logged once, naming the
                                    // source and the skill.
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                    messageDone = true;
                                }
                                BattleCharacter battleCharacterObj = MobCache.getInstance().getMobById(targetId);
                                if (battleCharacterObj != null) {
                                    FieldCharacter fieldCharacterObj = VicinageManager.getInstance().getPlayer(skillData.count);
                                    // If the caster is not a known nearby player, this target is
                                    // skipped without a timer or a move.
                                    if (fieldCharacterObj == null) {
                                        break;
                                    }
                                    battleCharacterObj.setTimers(phantomLevel * 3000 + 3000, skillData.count);
                                    Vector3 savedPosition = fieldCharacterObj.getPosition().clone();
                                    // The start height is taken from the caster, so the step stays
                                    // on the caster's level.
                                    origin.y = fieldCharacterObj.getPosition().y;
                                    target.x = (float) (target.x - Math.sin(Math.toRadians(battleCharacterObj.getRotation().y)) * (battleCharacterObj.getRangeK() + 2));
                                    target.z = (float) (target.z - Math.cos(Math.toRadians(battleCharacterObj.getRotation().y)) * (battleCharacterObj.getRangeK() + 2));
                                    // The returned position is where the move effect ends. The
                                    // caster's own position is restored straight after the effect
                                    // is queued.
                                    Vector3 lastSrcPosition = swapTargetState(fieldCharacterObj, origin, target);
                                    float stepDistance = (float) target.sub(origin).length();
                                    float stepAngle = (float) Math.toDegrees(Math.atan2(target.x - origin.x, target.z - origin.z));
                                    VicinageManager.getInstance().addDraw(skillData.count, 500, EffectScheduler.EffectType.EFFECT_PHANTOM_STEP, origin, stepDistance, stepAngle, lastSrcPosition, battleActor);
                                    fieldCharacterObj.setTransform(savedPosition);
                                }
                                break;
                        }
                        // The sound plays once, on the first resolved target. Effects are still
                        // added for every target.
                        if (!effectPlayed) {
                            SePlayer.getInstance().playItem(battleActor, frame);
                            effectPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Multi-hit attack. The type 3 entry gives the hit count, and each type 1 target's damage is
     * shown split across that many numbers.
     */
    public void applyHitSkill(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            Vector messageList = new Vector();
            messageList.clear();
            int hitCount = 0;
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((Sequence.Step) skillData.steps.get(i)).type == 3) {
                    hitCount = ((Sequence.Step) skillData.steps.get(i)).duration;
                }
            }
            boolean messageDone = false;
            // Type 4 and type 40 entries raise these flags for the next type 1 target only; they
            // are cleared once that target resolves. Entry order therefore decides which target
            // carries each flag.
            boolean popFlag = false;
            boolean flexFlag = false;
            boolean effectPlayed = false;
            for (int j = 0; j < skillData.steps.size(); j++) {
                int targetId = ((Sequence.Step) skillData.steps.get(j)).value;
                int helperCount = ((Sequence.Step) skillData.steps.get(j)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(j)).type;
                messageList = collectSkillMessage((Sequence.Step) skillData.steps.get(j), messageList);
                if (skillType == 4) {
                    popFlag = true;
                }
                if (skillType == 40) {
                    flexFlag = true;
                }
                if (skillType == 1) {

                    SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.kind != 0) {
                        switch (targetInfo.kind) {
                            case 10 :
                                if (!messageDone) {
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(String.format(ISFramework.getString("skill_format_hit"), Integer.valueOf(hitCount)), frame, true);
                                    messageDone = true;
                                }
                                sendAllMessages(messageList);
                                messageList.clear();
                                sendMessage(formatDamageText(targetInfo.target.getName(), helperCount, flexFlag), frame, true);
                                // The total is split into hitCount parts. Each part is shown 200
                                // frame units after the previous one: hit 0 at frame, hit 1 at
                                // frame+200, hit 2 at frame+400.
                                int[] splitHits = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits[hit], frame + hit * 200, (byte) 1, popFlag,
                                            flexFlag, true);
                                }
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        battleActor.getLimit(), false, helperCount);
                                break;
                            // Result 12 shows damage numbers only, with no chat log and no balance
                            // record.
                            case 12 :
                                int[] splitHits2 = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits2.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits2[hit], frame + hit * 200, (byte) 15, popFlag,
                                            flexFlag, true);
                                }
                                break;
                            case 11 :
                                if (!messageDone) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                    messageDone = true;
                                }
                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), helperCount, flexFlag), frame,
                                        true);
                                int[] splitHits3 = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits3.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits3[hit], frame + hit * 200, (byte) 2, popFlag,
                                            flexFlag, true);
                                }
                                break;
                        }
                        // The sound and the visual effect are played once per cast, on the first
                        // resolved target.
                        if (!effectPlayed) {
                            SePlayer.getInstance().playItem(battleActor, frame);
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                    frame);
                            effectPlayed = true;
                        }
                        popFlag = false;
                        flexFlag = false;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sweet Aroma. Type 0 entries are status results; type 3 entries with a positive value are
     * heals, logged and shown on their target.
     */
    public void applySweetAromaSkill(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean effectPlayed = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int targetId = ((Sequence.Step) skillData.steps.get(i)).value;
                int healDuration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (skillType == 0) {

                    SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.kind != 0) {
                        switch (targetInfo.kind) {
                            case 9 :
                                effectPlayed = true;
                                break;
                            case 1 :
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                sendMessage(ISFramework.getString("skill_sweet_aroma"), frame, true);
                                effectPlayed = true;
                                break;
                            case 5 :
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                // For another player's cast, the skill line is added only when the
                                // last battle result is true.
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.getString("skill_sweet_aroma"), frame, true);
                                }
                                effectPlayed = true;
                                break;
                        }
                        if (battleActor.getBonus() != 0) {
                            NativeConnection.D();
                            // When an earlier effect position is found for this target, the new
                            // effect is anchored there; otherwise it goes on the target itself.
                            Vector3 lastDestPosition = EffectManager.getInstance().findLastEffectPosition(targetId, battleActor.getLimit(), 0);
                            if (lastDestPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), lastDestPosition,
                                        targetId, frame);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(),
                                        targetId, frame);
                            }
                        }
                    }
                } else if (skillType == 3 && healDuration > 0) {

                    FieldCharacter fieldCharacter = null;
                    String targetName;
                    // The local player is matched by job id. Other targets must be known nearby
                    // players, or the entry is skipped.
                    if (targetId == PlayerActor.getInstance2().getJobId()) {
                        targetName = PlayerActor.getInstance2().getName();
                    } else {
                        fieldCharacter = VicinageManager.getInstance().getPlayer(targetId);
                        if (fieldCharacter == null) {
                            continue;
                        }
                        targetName = fieldCharacter.getName();
                    }
                    sendMessage(String.format(ISFramework.getString("skill_log_heal"), battleActor.getName(), targetName, Integer.valueOf(healDuration)), frame,
                            true);
                    // Heals on the local player use the player's own heal effect and return before
                    // the floating text below. That path is only for other players, whose
                    // fieldCharacter is non-null at this point.
                    if (targetId == PlayerActor.getInstance2().getJobId()) {
                        if (healDuration > 0) {
                            PlayerActor.getInstance2().showHealEffect(healDuration);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skillData.tag,
                                    healDuration);
                        }
                        continue;
                    }
                    // -16711936 is the ARGB int 0xFF00FF00, an opaque green.
                    DamageTextManager.addTextAt(fieldCharacter.getPosition(), -16711936, healDuration, 200, (byte) 1);
                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skillData.tag, healDuration);
                }
            }
            // The sound needs a handled result (1, 5 or 9) and a non-zero actor level.
            if (effectPlayed && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Command skill three. It matches command skill one apart from the skill name in the log.
     */
    public void applyCommandSkillThree(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            int commandLevel = 0;
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((Sequence.Step) skillData.steps.get(i)).type == 13) {
                    commandLevel = ((Sequence.Step) skillData.steps.get(i)).duration;
                }
            }
            boolean summonFallback = false;
            for (int j = 0; j < skillData.steps.size(); j++) {
                int targetId = ((Sequence.Step) skillData.steps.get(j)).value;
                int helperCount = ((Sequence.Step) skillData.steps.get(j)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(j)).type;
                SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                if (targetInfo.kind != 0) {
                    switch (targetInfo.kind) {
                        case 10 :
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                            FieldCharacter fieldPlayer = VicinageManager.getInstance().findPlayerByIds(
                                    PlayerActor.getInstance2().getJobId(), commandLevel - 1);
                            if (fieldPlayer != null) {
                                sendMessage(String.format(ISFramework.getString("command_skill_use_log"),
                                        fieldPlayer.getName(), ISFramework.getString("skill_three")), frame, true);
                            }
                            summonFallback = true;
                            break;
                        case 11 :
                            summonFallback = true;
                            break;
                    }
                    if (battleActor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
            if (summonFallback && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Presto. Results 1 to 5 and 7 log the use once per cast; result 9 only enables the sound.
     */
    public void applyPrestoSkill(boolean isHitSkill, boolean isLucky, int frame, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean messageDone = false;
            boolean effectPlayed = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int targetId = ((Sequence.Step) skillData.steps.get(i)).value;
                int healDuration = ((Sequence.Step) skillData.steps.get(i)).duration;
                byte skillType = ((Sequence.Step) skillData.steps.get(i)).type;
                if (skillType == 0) {

                    SkillTarget targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.kind != 0) {
                        switch (targetInfo.kind) {
                            case 1 :
                            case 2 :
                            case 3 :
                            case 4 :
                            case 5 :
                            case 7 :
                                if (!messageDone) {
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(ISFramework.getString("skill_presto"), frame, true);
                                    effectPlayed = true;
                                    messageDone = true;
                                }
                                break;
                            case 9 :
                                effectPlayed = true;
                                break;
                        }
                        // Effects are added for every resolved target when the bonus is non-zero,
                        // even for result types the switch ignores.
                        if (battleActor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId,
                                    frame);
                        }
                    }
                }
            }
            if (effectPlayed && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Applies a burst skill. Every type 0 or 1 step is resolved to a target, and sound and the
     * burst effect are deferred so each plays at most once per sequence, however many steps ask
     * for it. The first exception abandons the remaining steps and is reported with the sequence
     * tag.
     */
    public void applyBurstSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        boolean playSound = false;
        boolean showBurst = false;
        // Guards the skill-use line so a multi-target hit announces the skill once, before the
        // first damage line.
        boolean announced = false;
        try {
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0 || type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    switch (target.kind) {
                        case 0 : {
                            break;
                        }
                        case 1 : {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                            playSound = true;
                            break;
                        }
                        case 5 : {
                            sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                            playSound = true;
                            break;
                        }
                        case 9 : {
                            playSound = true;
                            break;
                        }
                        case 10 : {
                            if (!announced) {
                                // The announcement goes to slot 0, while the damage lines below go
                                // to the caller's slot.
                                sendMessage(formatSkillUseExclamation(stats.getName()), 0, true);
                                announced = true;
                            }
                            sendMessage(formatDamage(target.target.getName(), amount), slot, true);
                            DamageTextManager.addTextAt(target.target.getInstance(), -1, amount, 0, (byte) 1);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            showBurst = true;
                            break;
                        }
                        case 11 :
                        case 12 : {
                            showBurst = true;
                            break;
                        }
                        default : {
                        }
                    }
                }
            }
            if (playSound) {
                SePlayer.getInstance().playItem(stats, 0);
            }
            if (showBurst) {
                // Two copies of the same effect are stacked at the origin, one at full scale and
                // one at half scale. Both use the same position arguments, so they differ only in
                // size.
                Vector3 fullScale = new Vector3(1.0F, 1.0F, 1.0F);
                EffectManager.getInstance().addGroupEffect(stats.getRange(), stats.getOffset(), stats.getCost(), origin.getInstance(), origin.getInstance(), 0.0F, 0.0F, 3, fullScale);
                Vector3 halfScale = new Vector3(0.5F, 0.5F, 0.5F);
                EffectManager.getInstance().addGroupEffect(stats.getRange(), stats.getOffset(), stats.getCost(), origin.getInstance(), origin.getInstance(), 0.0F, 0.0F, 3, halfScale);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a counter skill. Type 3 steps carry the remaining count, type 0 steps announce and
     * show effects, and type 6 steps report counter damage on a mob for the local player only.
     */
    public void applyCounterSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            int stepAdded = 0;
            int remaining = 0;
            boolean playSound = false;
            int index = 0;
            // steps.size() is read on every pass. The step appended at the first type 3 is
            // therefore visited later in this same loop, and by then remaining holds the count it
            // should print.
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 3) {
                    if (sequence.count == PlayerActor.getInstance2().getJobId()) {
                        ScriptManager.getInstance().getState().setCloneCount(amount);
                    }
                    // The extra type 0 step is appended only once per call. Later type 3 steps
                    // only refresh remaining, which a type 0 step processed afterwards will show.
                    if (stepAdded == 0) {
                        sequence.addStep((byte) 0, value, 0);
                        remaining = amount;
                        stepAdded = 1;
                    } else {
                        remaining = amount;
                    }
                }
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        if (target.kind == 1) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                            String message = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), Integer.valueOf(remaining));
                            ChatLogView.getInstance().addMessageLevel(8, 0, message, slot);
                            playSound = true;
                        }
                        if (stats.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                        }
                    }
                } else if (type == 6) {
                    // This break leaves the whole step loop, not just the switch. Every step after
                    // the first type 6 that belongs to another job is skipped, but the sound check
                    // after the loop still runs.
                    if (sequence.count != PlayerActor.getInstance2().getJobId()) {
                        break;
                    }
                    boolean critical = false;
                    boolean cleanHit = false;
                    // Scans every step, not just those before this one, so the critical and
                    // clean-hit flags apply whatever their position in the sequence.
                    int j = 0;
                    while (j < sequence.steps.size()) {
                        switch (((Sequence.Step) sequence.steps.get(j)).type) {
                            case 7 : {
                                critical = true;
                                break;
                            }
                            // There is no break here. Control falls into the empty default, so the
                            // result is the same as breaking.
                            case 40 : {
                                cleanHit = true;
                            }
                            default : {
                            }
                        }
                        j += 1;
                    }
                    SkillTarget counterTarget = getTargetInfo(sequence.count, value, 1);
                    // The target from getTargetInfo is replaced by the cached mob with the step's
                    // id, but kind is still taken from getTargetInfo. If the mob is not cached, no
                    // damage is reported.
                    counterTarget.target = MobCache.getInstance().getMobById(value);
                    if (counterTarget.target != null) {
                        if (counterTarget.kind == 10) {
                            String message = null;
                            // Picks one of four format strings from the two flags. Each string
                            // takes the mob name and then the amount, in that order.
                            if (critical) {
                                if (cleanHit) {
                                    message = String.format(ISFramework.getString("skill_counter_crt_clh"), counterTarget.target.getName(), Integer.valueOf(amount));
                                } else {
                                    message = String.format(ISFramework.getString("skill_counter_crytical"), counterTarget.target.getName(), Integer.valueOf(amount));
                                }
                            } else if (cleanHit) {
                                message = String.format(ISFramework.getString("skill_counter_cleanhit"), counterTarget.target.getName(), Integer.valueOf(amount));
                            } else {
                                message = String.format(ISFramework.getString("skill_counter"), counterTarget.target.getName(), Integer.valueOf(amount));
                            }
                            BalanceDataMenu.getInstance().addDamageSimple(((Sequence.Step) sequence.steps.get(index)).value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            sendMessage(message, slot, true);
                            DamageTextManager.addCenteredText(counterTarget.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                        }
                    }
                }
                index += 1;
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a follow-up skill. It announces the skill and also logs the use of the local
     * player's skill entry selected by the type 13 step.
     */
    public void applyFollowUpSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            int skillIndex = 0;
            // If several type 13 steps exist, the last one wins. With none, skillIndex stays 0 and
            // the lookup below uses index -1. Any null entry simply suppresses the extra log line.
            for (int j = 0; j < sequence.steps.size(); j++) {
                if (((Sequence.Step) sequence.steps.get(j)).type == 13) {
                    skillIndex = ((Sequence.Step) sequence.steps.get(j)).duration;
                }
            }
            boolean playSound = false;
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                // Unlike the other handlers, every step is resolved here regardless of its type.
                SkillTarget target = getTargetInfo(sequence.count, value, type);
                if (target.kind != 0) {
                    if (target.kind == 10) {
                        sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                        FieldCharacter entry = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), skillIndex - 1);
                        if (entry != null) {
                            sendMessage(String.format(ISFramework.getString("command_skill_use_log"), entry.getName(), ISFramework.getString("skill_two")), slot, true);
                        }
                        playSound = true;
                    } else if (target.kind == 11) {
                        playSound = true;
                    }
                    if (stats.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a support skill. Sound is played unconditionally after the loop, even when no step
     * produced a target.
     */
    public void applySupportSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        if (target.kind == 1) {
                            sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                        } else if (target.kind == 5) {
                            sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.target.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
            }
            SePlayer.getInstance().playItem(stats, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a status skill. The value from the local player's type 3 step is pushed to the
     * battle state, and a negative value is pushed as 0. For example, -5 becomes 0, and 12 stays
     * 12.
     */
    public void applyStatusSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            for (int j = 0; j < sequence.steps.size(); j++) {
                int value = ((Sequence.Step) sequence.steps.get(j)).value;
                int amount = ((Sequence.Step) sequence.steps.get(j)).duration;
                if (((Sequence.Step) sequence.steps.get(j)).type == 3 && value == PlayerActor.getInstance2().getJobId()) {
                    if (amount < 0) {
                        amount = 0;
                    }
                    BattleState.getInstance().updateStatusValue(amount);
                }
            }
            for (int index = 0; index < sequence.steps.size(); index++) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    getTargetInfo(sequence.count, value, type);
                }
            }
        } catch (Exception e) {
            // Unlike the crash-reporting handlers, this one only writes the sequence tag to the
            // native log.
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

    /**
     * Only announces the skill. The sequence is not read.
     */
    public void applyDirectSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
    }

    /**
     * Applies a multi-hit skill. Flags are gathered from the whole sequence first, and then each
     * type 1 step reports one hit with those flags.
     */
    public void applyMultiHitSkill2(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean critical = false;
            boolean cleanHit = false;
            int j = 0;
            while (j < sequence.steps.size()) {
                switch (((Sequence.Step) sequence.steps.get(j)).type) {
                    case 7 : {
                        critical = true;
                        break;
                    }
                    case 40 : {
                        cleanHit = true;
                    }
                    default : {
                    }
                }
                j += 1;
            }
            boolean soundPlayed = false;
            boolean announced = false;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                // Messages are gathered from every step. They are flushed only once, just before
                // the first self-hit announcement.
                messages = collectSkillMessage((Sequence.Step) sequence.steps.get(index), messages);
                if (type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10 : {
                                if (!announced) {
                                    // Pending messages go out before the skill-use line, so they
                                    // appear above it in the log.
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message = formatDamageByFlags(target.target.getName(), amount, critical, cleanHit);
                                sendMessage(message, slot, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), critical, amount);
                                break;
                            }
                            case 11 : {
                                if (!announced) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message;
                                // A formatting failure here returns from the whole method, so any
                                // remaining hits in the sequence are not shown.
                                try {
                                    message = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, critical, cleanHit);
                                } catch (Exception e) {
                                    NativeConnection.logError("skl = " + sequence.tag);
                                    return;
                                }
                                sendMessage(message, slot, true);
                                // The third argument of addCenteredText differs by kind: 1 for
                                // kind 10, 2 for kind 11 and 15 for kind 12.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 2, critical, cleanHit);
                                break;
                            }
                            case 12 : {
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 15, critical, cleanHit);
                                break;
                            }
                            default : {
                            }
                        }
                        // The sound is tied to the first resolved target, so a sequence of many
                        // hits plays it only once.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(stats, slot);
                            soundPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, slot);
                    }
                }
                index += 1;
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

    /**
     * Applies a heal skill. Type 0 steps announce the skill and place its effect, and positive
     * type 3 amounts show a heal on the local player and are recorded as skill recovery.
     */
    public void applyHealSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            prepareSkills(sequence);
            boolean playSound = false;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1 : {
                                sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                sendMessage(ISFramework.getString("skill_reactive_heal_log"), slot, true);
                                playSound = true;
                                break;
                            }
                            case 2 :
                            case 3 : {
                                sendMessage(formatCastOn(stats.getName(), target.target.getName()), slot, true);
                                playSound = true;
                                break;
                            }
                            case 4 :
                            // Kinds 4 and 7 log messages but do not request sound.
                            case 7 : {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                sendMessage(ISFramework.getString("skill_reactive_heal_log"), slot, true);
                                break;
                            }
                            case 5 :
                            case 6 : {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                playSound = true;
                                break;
                            }
                            case 9 : {
                                playSound = true;
                                break;
                            }
                            default : {
                            }
                        }
                        if (stats.getRange() != 0) {
                            // When an earlier effect for this value and limit can be found, the
                            // new effect is aimed at that position instead of at the target
                            // object.
                            Vector3 lastPosition = EffectManager.getInstance().findLastEffectPosition(value, stats.getLimit(), 0);
                            if (lastPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), lastPosition, value, slot);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, slot);
                            }
                        }
                    }
                } else if (type == 3) {
                    // Zero or negative amounts are ignored, so they never show a heal or reach the
                    // recovery totals.
                    if (amount > 0) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, sequence.tag, amount);
                    }
                }
                index += 1;
            }
            if (playSound) {
                if (stats.getLevel() != 0) {
                    SePlayer.getInstance().playItem(stats, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + sequence.tag);
        }
    }

    /**
     * Applies a fire art skill. Unlike the multi-hit handler, the critical, clean-hit and phantom
     * flags are set while walking the steps, so they affect only the hits that come after them in
     * the sequence.
     */
    public void applyFireArtSkill(boolean flagA, boolean flagB, int slot, CharacterStats stats, SceneObject origin, Sequence sequence) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkills(sequence);
            boolean critical = false;
            boolean cleanHit = false;
            boolean announced = false;
            boolean soundPlayed = false;
            int phantomDamage = 0;
            int index = 0;
            while (index < sequence.steps.size()) {
                int value = ((Sequence.Step) sequence.steps.get(index)).value;
                int amount = ((Sequence.Step) sequence.steps.get(index)).duration;
                byte type = ((Sequence.Step) sequence.steps.get(index)).type;
                messages = collectSkillMessage((Sequence.Step) sequence.steps.get(index), messages);
                switch (type) {
                    case 4 : {
                        critical = true;
                        break;
                    }
                    case 6 : {
                        if (sequence.count == PlayerActor.getInstance2().getJobId()) {
                            SceneObject mob = MobCache.getInstance().getMobById(value);
                            if (mob != null) {
                                String message = String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), mob.getName(), Integer.valueOf(amount));
                                sendMessage(message, slot, true);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, amount);
                            }
                        }
                        break;
                    }
                    case 23 : {
                        // The phantom amount persists for all later steps, and it is split out of
                        // each later hit's total.
                        phantomDamage = amount;
                        amount = phantomDamage;
                        break;
                    }
                    case 40 : {
                        cleanHit = true;
                    }
                    default : {
                    }
                }
                if (type == 1) {
                    SkillTarget target = getTargetInfo(sequence.count, value, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10 : {
                                // The total minus the phantom part gives the direct part. For
                                // example, an amount of 500 with phantomDamage 120 gives
                                // directDamage 380. The floating text still shows the full 500.
                                int directDamage = amount - phantomDamage;
                                if (!announced) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(stats.getName()), slot, true);
                                    announced = true;
                                }
                                // Only the clean-hit flag reaches the damage text. The critical
                                // flag is used just for the floating number.
                                String message = formatDamageText(target.target.getName(), directDamage, cleanHit);
                                sendMessage(message, slot, true);
                                if (phantomDamage > 0) {
                                    String flameMessage = String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(phantomDamage));
                                    sendMessage(flameMessage, slot, true);
                                }
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 1, critical, cleanHit);
                                // The two parts are recorded separately. The phantom part is
                                // recorded under the fixed limit 7365 instead of the skill's own
                                // limit, and it is recorded even when phantomDamage is 0.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, stats.getLimit(), false, directDamage);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomDamage);
                                break;
                            }
                            case 11 : {
                                if (!announced) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), stats.getName()), slot, true);
                                    announced = true;
                                }
                                String message = formatDamageToFromText(target.source.getName(), target.target.getName(), amount, cleanHit);
                                sendMessage(message, slot, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 2, critical, cleanHit);
                                break;
                            }
                            case 12 : {
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, slot, (byte) 15, critical, cleanHit);
                                break;
                            }
                            default : {
                            }
                        }
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(stats, slot);
                            soundPlayed = true;
                        }
                        // A phantom part enlarges the effect to 1.5 scale. Both branches pass 0
                        // instead of slot for the last argument.
                        if (phantomDamage > 0) {
                            Vector3 scale = new Vector3(1.5F, 1.5F, 1.5F);
                            EffectManager.getInstance().addEffectFromDataWithOffsets(stats, target.source.getInstance(), target.target.getInstance(), null, scale, value, 0);
                        } else {
                            EffectManager.getInstance().addEffectFromDataAtLevel(stats, target.source.getInstance(), target.target.getInstance(), value, 0);
                        }
                    }
                }
                index += 1;
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + sequence.tag);
        }
    }

  /**
   * Heal skills only look at steps of type 0. value is the amount healed. The announce line goes
   * out once per call, before the first heal line, and steps whose kind is 7 to 9 show numbers but
   * write no chat.
   */
  public void applyHealSkills2(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;
        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          // Unlike the other methods, this one uses computeTargetInfo with an extra argument of 3
          // and does not call prepareSkills first.
          SkillTarget deftar = this.computeTargetInfo(sd.count, id, stepType, 3);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                // bentosuru makes sure the skill-use exclamation is sent only once, however many
                // targets the skill heals.
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 2:
              case 3:
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 4:
              case 5:
              case 6:
                if (!bentosuru) {
                  // Kinds 4 to 6 name the actor passed in as the caster, not deftar.source.
                  sendMessage(formatTargetUseExclamation(actor.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 7:
              case 8:
              case 9:
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, deftar.flags);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
            }

            // The effect is placed on every healed target, including kind 7 to 9 targets that get
            // no chat line.
            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
      // The sound plays once per call, even when no step matched.
      SePlayer.getInstance().playItem(skill, sound);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Team skills send the command text once per kind 1 step. bentosuru records whether any step
   * matched, and it controls the closing sound instead of limiting the announcement.
   */
  public void applyTeamSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      prepareSkills(sd);

      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;
        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                sendMessage(ISFramework.getString("command_team"), sound, true);

                bentosuru = true;
                break;

              case 5:
                sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);

                bentosuru = true;
                break;

              case 9:
                bentosuru = true;
                break;
            }

            // A range of 0 means the skill has no effect to show. Otherwise the effect starts at
            // the source and goes to the last position of that id's effect if one is found, or to
            // the target's instance if not.
            if (skill.getRange() != 0) {
              // The returned time is never used here.
              NativeConnection.getTime();
              Vector3 target = EffectManager.getInstance().findLastEffectPosition(id, skill.getLimit(), 0);
              if (target != null) {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(), target, id,
                    sound);
              } else {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                    deftar.target.getInstance(), id, sound);
              }
            }
          }
        }
      }
      // The sound plays only when a kind 1, 5 or 9 step was seen and the skill level is not 0. It
      // always uses sound argument 0.
      if (bentosuru) {
        if (skill.getLevel() != 0)
          SePlayer.getInstance().playItem(skill, 0);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * This follows the same flow as applyTeamSkills, with familiar_repatriation sent in place of
   * command_team.
   */
  public void applyRepatriationSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill,
      SceneObject actor, Sequence sd) {
    try {
      prepareSkills(sd);

      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;
        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                sendMessage(ISFramework.getString("familiar_repatriation"), sound, true);

                bentosuru = true;
                break;

              case 5:
                sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);

                bentosuru = true;
                break;

              case 9:
                bentosuru = true;
                break;
            }

            if (skill.getRange() != 0) {
              NativeConnection.getTime();
              Vector3 target = EffectManager.getInstance().findLastEffectPosition(id, skill.getLimit(), 0);
              if (target != null) {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(), target, id,
                    sound);
              } else {
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                    deftar.target.getInstance(), id, sound);
              }
            }
          }
        }
      }
      if (bentosuru) {
        if (skill.getLevel() != 0)
          SePlayer.getInstance().playItem(skill, 0);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Damage skills look at steps of type 1. Flags are checked for each target: a type 7 entry for
   * the id sets isPi and a type 40 entry sets isCri. The sound plays once, when the first target
   * is hit. Unlike the other methods, an exception here is dropped without a report.
   */
  public void applyDamageSkills2(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      boolean bentosuru = false;
      boolean effect = false;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;

        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        if (stepType == 1) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            boolean isPi = hasEntryOfType7(id, sd);
            boolean isCri = hasSkillTypeForTarget40(id, sd);
            switch (deftar.kind) {
              case 10:
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageByFlags(deftar.target.getName(), value, isPi, isCri), sound, true);

                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 1, isPi, isCri);
                BalanceDataMenu.getInstance().addDamageSimple(id, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                    skill.getLimit(), false, value);

                break;
              case 11:
                if (!bentosuru) {
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }

                // If the two-name damage text cannot be built, the whole method returns, so later
                // steps get no text or effects.
                String message;
                try {
                  message = formatDamageToFromByFlags(deftar.source.getName(), deftar.target.getName(), value, isPi,
                      isCri);
                } catch (Exception e2) {
                  return;
                }
                sendMessage(message, sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 2, isPi, isCri);

                break;
              case 12:
                // Kind 12 shows only the floating number, styled as 15, with no chat line or
                // balance record.
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 15, isPi, isCri);
                break;

            }
            if (!effect) {
              SePlayer.getInstance().playItem(skill, sound);
              effect = true;
            }
            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Shows a self effect only when sd.count matches the local player's job id. The first type 0
   * step that doesn't match returns from the method and stops every step after it.
   */
  public void playSkillEffect(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      String effectFile = "effect_" + skill.getRange() + ".d4d";
      // effect scale read from the effect archive, in percent
      int meret = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, 2.0f) * 100.0f);
      prepareSkills(sd);
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;

        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        // The lookup runs for every step and its result is thrown away.
        this.getTargetInfo(sd.count, id, stepType);
        if (stepType == 0) {
          if (sd.count != PlayerActor.getInstance2().getJobId()) {
            return;
          }
          EffectManager.getInstance().addEffectFromDataFull(skill, PlayerActor.getInstance2().getInstance(),
              PlayerActor.getInstance2().getInstance(), null, null,
              id, sound, meret, id);
        }
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Crit and pierce flags build up as steps go by. A step of type 4 sets isPi, type 40 sets isCri
   * and type 32 picks the after-effect, so they only affect type 1 steps that come after them.
   * Once a flag is set it stays set for the rest of the steps.
   */
  public void applyCriticalDamageSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill,
      SceneObject actor, Sequence sd) {
    boolean bentosuru = false;
    try {
      Vector skillmess = new Vector();
      skillmess.clear();
      prepareSkills(sd);

      boolean isPi = false;
      boolean isCri = false;
      int afterEffect = 0;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;
        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        // Messages from the steps are gathered up and only sent when a kind 10 hit comes. Kind 11
        // and 12 hits keep the queue as it is.
        skillmess = this.collectSkillMessage((Sequence.Step) sd.steps.get(i), skillmess);
        switch (stepType) {
          case 4:
            isPi = true;
            break;
          case 32:
            afterEffect = value;
            break;
          case 40:
            isCri = true;
            break;
        }

        if (stepType == 1) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 10:
                this.sendAllMessages(skillmess);
                skillmess.clear();
                if (!bentosuru) {
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageText(deftar.target.getName(), value, isCri), sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 1, isPi, isCri);
                BalanceDataMenu.getInstance().addDamageSimple(id, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                    skill.getLimit(), false, value);

                break;
              case 11:
                if (!bentosuru) {
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                sendMessage(formatDamageToFromText(deftar.source.getName(), deftar.target.getName(), value, isCri),
                    sound, true);
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 2, isPi, isCri);

                break;
              case 12:
                DamageTextManager.addCenteredText(deftar.target.getInstance(), value, sound, (byte) 15, isPi, isCri);
                break;

            }

            // The after-effect changes skill itself, so the new effect and motion ids stay on
            // skill after this call. Any other value leaves skill unchanged.
            switch (afterEffect) {
              case 1: {
                skill.setRange(7375);
                skill.setMotionId(36);
                break;
              }
              case 2: {
                skill.setRange(7021);
                skill.setMotionId(86);
                break;
              }
              case 3: {
                skill.setRange(3002);
                skill.setMotionId(36);
                break;
              }
            }

            EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                deftar.target.getInstance(), id, sound);
          }
        }
      }
      SePlayer.getInstance().playItem(skill, sound);
    } catch (Exception e) {
      // This method writes to the native error log and not to CrashReporter.
      NativeConnection.logError("skl = " + sd.tag);
    }
  }

  /**
   * The guard effect plays once, on the source of the first target. skillmess is never filled in
   * here, so flushing it sends nothing.
   */
  public void applyGuardSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      Vector skillmess = new Vector();

      boolean effect = false;
      boolean bentosuru = false;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;

        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
              case 2:
                if (!bentosuru) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  sendMessage(formatSkillUseExclamation(skill.getName()), sound, true);
                  bentosuru = true;
                }
                break;
              case 4:
              case 5:
              case 7:
                if (!bentosuru) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  sendMessage(formatTargetUseExclamation(deftar.source.getName(), skill.getName()), sound, true);
                  bentosuru = true;
                }
                break;
            }

            if (!effect) {
              EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.source.getInstance(),
                  deftar.source.getInstance(), id, sound);

              effect = true;
            }
          }
        }
      }
      SePlayer.getInstance().playItem(skill, 0);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  /**
   * Care skills show one effect, on the first healed target. The gathered step messages are sent
   * before the first kind 1 heal line. Kind 2 shows only the number and writes no chat or balance
   * record.
   */
  public void applyWideCareSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      Vector skillmess = new Vector();
      skillmess.clear();

      boolean effect = false;
      boolean noTarget = true;

      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;

        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;
        skillmess = this.collectSkillMessage((Sequence.Step) sd.steps.get(i), skillmess);
        if (stepType == 0) {
          SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

          if (deftar.kind != 0) {
            switch (deftar.kind) {
              case 1:
                if (noTarget) {
                  this.sendAllMessages(skillmess);
                  skillmess.clear();
                  noTarget = false;
                }
                sendMessage(
                    String.format(ISFramework.getString("format_skill_cast_heal_hp"), deftar.source.getName()), sound,
                    true);
                sendMessage(
                    String.format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value), sound,
                    true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
              case 2:
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                break;
              case 4:
              case 7:
                sendMessage(
                    String.format(ISFramework.getString("format_skill_wide_care"), deftar.source.getName())
                        + String
                            .format(ISFramework.getString("format_skill_heal_hp"), deftar.target.getName(), value),
                    sound, true);
                DamageTextManager.addTextAt(deftar.target.getInstance(), 0xFF00FF00, value, sound, (byte) 1);
                BalanceDataMenu.getInstance().recordAilmentDamage(
                    BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.getLimit(), value);

                break;
            }

            if (!effect) {
              EffectManager.getInstance().addEffectFromDataAtLevel(skill, deftar.target.getInstance(),
                  deftar.target.getInstance(), id, sound);
              effect = true;
            }
          }
        }
      }
      SePlayer.getInstance().playItem(skill, 0);
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

  public void applyCounterSkills(boolean yesdamage, boolean yestext, int sound, CharacterStats skill, SceneObject actor,
      Sequence sd) {
    try {
      // Skill 7043 supplies the reflect effect's range, offset and sound. Its mode is set to 1
      // before any step is handled, even if no counter hit happens.
      CharacterStats shift = NativeConnection.getSkill(7043);
      shift.setState(1);
      prepareSkills(sd);

      int i1 = 0;
      for (int i = 0; i < sd.steps.size(); i++) {
        int id = ((Sequence.Step) sd.steps.get(i)).value;
        int value = ((Sequence.Step) sd.steps.get(i)).value;
        byte stepType = ((Sequence.Step) sd.steps.get(i)).type;

        // The target lookup runs for every step. For type 6 steps the target is then replaced by
        // the mob with that id.
        SkillTarget deftar = this.getTargetInfo(sd.count, id, stepType);

        if (stepType == 6) {
          // Type 6 steps that belong to another job, or to a mob that is not cached, end the loop.
          // The summary can still be sent if an earlier step set i1.
          if (sd.count != PlayerActor.getInstance2().getJobId()) {
            break;
          }

          deftar.target = MobCache.getInstance().getMobById(id);

          if (deftar.target == null) {
            break;
          }

          if (((Sequence.Step) sd.steps.get(i)).value > 0) {
            // a critical marker follows two steps later
            boolean isCri = false;
            // The bound check stops a type 6 step near the end of the list from reading past it.
            if (i + 2 < sd.steps.size() && ((Sequence.Step) sd.steps.get(i + 2)).type == 40) {
              isCri = true;
            }
            sendMessage(isCri
                ? String.format(ISFramework.getString("skill_tsubame_gaeshi_crt_clh"), deftar.target.getName(),
                ((Sequence.Step) sd.steps.get(i)).value)
                : String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"), deftar.target.getName(),
                ((Sequence.Step) sd.steps.get(i)).value), sound, true);
            // Counter hits always show as pierce, and are recorded with the flag set to true,
            // unlike normal skill damage.
            DamageTextManager.addCenteredText(deftar.target.getInstance(),
                ((Sequence.Step) sd.steps.get(i)).value, sound, (byte) 1, true, isCri);
            EffectManager.getInstance().addAttachedEffect(
                shift.getRange(),
                shift.getOffset(),
                1,
                PlayerActor.getInstance2().getInstance(),
                PlayerActor.getInstance2().getInstance(),
                new Vector3(0.0f,
                    PlayerActor.getInstance2().getDirection().clone().y,
                    0.0f),
                0.0f, -1.0f);
            EffectManager.getInstance().addLayeredEffect(101, 2, 2, deftar.target.getInstance(),
                PlayerActor.getInstance2().getInstance(),
                500.0f);

            BalanceDataMenu.getInstance().addDamageSimple(((Sequence.Step) sd.steps.get(i)).value,
                BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), true,
                ((Sequence.Step) sd.steps.get(i)).value);

          }
          // Any type 6 step for the local player's job with a cached mob marks the counter as
          // fired, even when its value is 0.
          i1 = 1;
          continue;
        } else {
          switch (deftar.kind) {
            case 1:
              sendMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), sound, true);
              break;
            case 2:
            case 3:
              sendMessage(String.format(ISFramework.getString("skill_counter_other"), deftar.target.getName()), sound,
                  true);
              break;

          }
        }

      }
      // The reflect summary, the end line and the sound go out once after the loop, only if at
      // least one counter fired.
      if (i1 != 0) {
        String success = String.format(ISFramework.getString("skill_reflect"));
        ChatLogView.getInstance().addMessage(8, 0,
            success + ISFramework.getString("skill_end_effect"));
        ChatLogView.getInstance().addMessage(10, 0,
            String.format(ISFramework.getString("format_skill_end"), skill.getName()));
        SePlayer.getInstance().playItem(shift, sound);
      }
    } catch (Exception e) {
      CrashReporter.reportWithMessage(e, "skl = " + sd.tag);
    }
  }

    // Instant damage: prints a result line and a center-screen number per hit.
    public void applySkillEffects2(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            Vector lines = new Vector();
            lines.clear();
            prepareSkills(info);

            // Find the skill flags that apply to any target.
            boolean flag7 = false;
            boolean flag40 = false;
            for (int i = 0; i < info.steps.size(); i++) {
                byte type = ((Sequence.Step) info.steps.get(i)).type;
                if (type == 7) {
                    flag7 = true;
                } else if (type == 40) {
                    flag40 = true;
                }
            }

            // Perform the skill.
            boolean usedSkillName = false;
            boolean playedSound = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte stepType = ((Sequence.Step) info.steps.get(i)).type;

                lines = collectSkillMessage((Sequence.Step) info.steps.get(i), lines);
                if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    switch (target.kind) {
                        case 10:
                            if (!usedSkillName) {
                                // Lines collected so far are flushed before the skill name, so
                                // they appear above it in the log. Later lines are flushed only by
                                // sendAllMessages calls that still lie ahead. Once the name has
                                // been used, none follow in this method.
                                sendAllMessages(lines);
                                lines.clear();
                                // The skill name is announced once per call, on the first kind 10
                                // hit.
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageByFlags(target.target.getName(), power, flag7, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag7, flag40);
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), flag7, power);
                            break;
                        case 11:
                            if (!usedSkillName) {
                                // For kind 11 the announcement names the source. Collected lines
                                // are not flushed here.
                                sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            String text;
                            try {
                                text = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), power, flag7, flag40);
                            } catch (Exception e) {
                                NativeConnection.log("skl = " + info.tag);
                                // A formatting failure ends the whole method after logging the
                                // tag. Later steps, the sound and this hit's effect are skipped,
                                // and lines already sent stay in the log.
                                return;
                            }
                            sendMessage(text, skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 2, flag7, flag40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 15, flag7, flag40);
                            break;
                    }
                    int kind = target.kind;
                    if (kind != 0) {
                        // The sound plays once per call. Effects are added for every hit with a
                        // non-zero kind.
                        if (!playedSound) {
                            SePlayer.getInstance().playItem(skill, skillId);
                            playedSound = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + info.tag);
        }
    }

    // Like applySkillEffects2, but also starts the player's skill effect and plays a second effect per hit.
    public void applySkillEffectsWithCharge(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            prepareSkills(info);

            // Find the skill flags that apply to any target.
            Vector lines = new Vector();
            lines.clear();
            boolean flag7 = false;
            boolean flag40 = false;
            boolean usedSkillName = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte stepType = ((Sequence.Step) info.steps.get(i)).type;

                lines = collectSkillMessage((Sequence.Step) info.steps.get(i), lines);
                if (stepType == 4) {
                    // This method sets flag7 from type 4 steps, while applySkillEffects2 uses type
                    // 7. Flags are set as steps are read, so a flag step only affects hits that
                    // come after it in the list.
                    flag7 = true;
                } else if (stepType == 40) {
                    flag40 = true;
                }

                if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    switch (target.kind) {
                        case 10:
                            if (!usedSkillName) {
                                sendAllMessages(lines);
                                lines.clear();
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                // The player's skill effect timer restarts only on the first kind
                                // 10 hit. Its settings are applied after reset so that reset does
                                // not clear them.
                                StatTimer statTimer = PlayerActor.getInstance2().getSkillEffect();
                                // The player may have no active skill effect. In that case the
                                // timer step is skipped.
                                if (statTimer != null) {
                                    statTimer.reset();
                                    statTimer.setScale(0.05f);
                                    statTimer.setLimit(1000.0f);
                                    statTimer.setRate(100.0f);
                                    statTimer.setStep(100.0f);
                                    statTimer.setInterval(500);
                                    statTimer.setActive(true);
                                }
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageText(target.target.getName(), power, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag7, flag40);
                            // This method always passes false for the flag argument, whatever
                            // flag7 holds.
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                            break;
                        case 11:
                            if (!usedSkillName) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), power, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 2, flag7, flag40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 15, flag7, flag40);
                            break;
                        default:
                            // Unknown kinds skip the rest of the step, so no effect is added for
                            // them. In applySkillEffects2 an unknown non-zero kind still gets an
                            // effect.
                            continue;
                    }
                    int kind = target.kind;
                    if (kind != 0) {
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);

                            // The second effect is added only when the skill's range is non-zero,
                            // the same check that guards the first effect.
                            CharacterStats skillCopy = skill.copy();
                            // The copy carries a different range, so a second effect is added per
                            // hit. The original skill object keeps its range.
                            skillCopy.setRange(17265);
                            EffectManager.getInstance().addEffectFromDataAtLevel(skillCopy, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                }
            }
            // The sound plays once after all steps, even when no step hit anything.
            SePlayer.getInstance().playItem(skill, skillId);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Buff skill: announces the skill and plays its effect on each target.
    public void applyBuffSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte type = ((Sequence.Step) info.steps.get(i)).type;
                // Only type 0 steps are buff targets. All other step types are ignored here.
                if (type != 0) {
                    continue;
                }
                SkillTarget target = getTargetInfo(info.count, flags, type);
                switch (target.kind) {
                    case 0:
                        continue;
                    case 1:
                        sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                        break;
                    case 5:
                        sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                        break;
                }
                // The effect is played with the target as both its origin and its destination.
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
            }
            // The sound plays once after the loop, even when every step was skipped.
            SePlayer.getInstance().playItem(skill, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Skill whose targets are looked up in the mob cache.
    public void applyMobTargetSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        int i;
        boolean flag40 = false;
        // Only type 40 matters here. Each method reads its own flags from the steps.
        for (i = 0; i < info.steps.size(); i++) {
            byte type = ((Sequence.Step) info.steps.get(i)).type;
            if (type == 40) {
                flag40 = true;
            }
        }
        // Three paths: another player's hit, another player's miss, and the owner's own use.
        if (!owner) {
            if (hit) {
                sendMessage(formatTargetUseExclamation(user.getName(), skill.getName()), skillId, true);
                for (i = 0; i < info.steps.size(); i++) {
                    int flags = ((Sequence.Step) info.steps.get(i)).value;
                    int power = ((Sequence.Step) info.steps.get(i)).duration;
                    byte type = ((Sequence.Step) info.steps.get(i)).type;
                    SceneObject target = MobCache.getInstance().getMobById(flags);
                    if (target == null) {
                        // A mob missing from the cache ends the whole method, not just this step.
                        // No later step gets a line, a number, an effect or a sound.
                        return;
                    }
                    sendMessage(formatDamageToFromByFlags(user.getName(), target.getName(), power, false, flag40), skillId, true);
                    DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 2, false, flag40);
                    // The effect level always comes from the first step's value, not the current
                    // step's.
                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillId);
                    // In the two non-owner paths the sound plays once per target, not once per
                    // call.
                    SePlayer.getInstance().playItem(skill, skillId);
                }
                return;
            }
            for (i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte type = ((Sequence.Step) info.steps.get(i)).type;
                SceneObject target = MobCache.getInstance().getMobById(flags);
                if (target == null) {
                    return;
                }
                // A miss shows only the number style used for non-damage, with no log line.
                DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 15, false, flag40);
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillId);
                SePlayer.getInstance().playItem(skill, skillId);
            }
            return;
        }
        // The owner's announcement is built inline from the name and a suffix string.
        sendMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), skillId, true);
        for (i = 0; i < info.steps.size(); i++) {
            int flags = ((Sequence.Step) info.steps.get(i)).value;
            int power = ((Sequence.Step) info.steps.get(i)).duration;
            byte type = ((Sequence.Step) info.steps.get(i)).type;
            switch (type) {
                case 1:
                    SceneObject target = MobCache.getInstance().getMobById(flags);
                    if (target == null) {
                        return;
                    }
                    sendMessage(formatDamageByFlags(target.getName(), power, false, flag40), skillId, true);
                    DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 1, false, flag40);
                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((Sequence.Step) info.steps.get(0)).value, skillId);
                    SePlayer.getInstance().playItem(skill, skillId);
                    BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                    break;
                case 3:
                    // The returned value is not used here. The call is kept for its effect on the
                    // script state.
                    ScriptManager.getInstance().getState().setCloneCount(flags);
                    ChatLogView.getInstance().addMessageLevel(8, 0, ISFramework.getString("tyrant_edge_bunshin"), skillId);
                    break;
            }
        }
    }

    // Buff steps and heal steps; heals print a message and a green number.
    public void applySkillWithHeal(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            prepareSkills(info);

            // This is set by any announcing kind and cleared after each step, so the sound plays
            // once per such step, not once per call.
            boolean skipSePlay = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte type = ((Sequence.Step) info.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, type);
                    switch (target.kind) {
                        case 0:
                            break;
                        case 1:
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 2:
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 5:
                            sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 9:
                            skipSePlay = true;
                            break;
                    }

                    if (target.kind != 0) {
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                } else if (type == 3) {
                    FamiliarAi familiar = VicinageManager.getInstance().findPlayerByIds(info.count, flags);
                    if (familiar != null) {
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), familiar.getName(), power), skillId, true);
                        // The heal number goes to the familiar matched by count and flags. When
                        // there is no match, the step is silent.
                        DamageTextManager.addTextAt(familiar.getInstance(), -16711936, power, 200, (byte) 1);
                    }
                }
                if (skipSePlay) {
                    // A skill of level 0 never plays a sound here.
                    if (skill.getLevel() != 0) {
                        SePlayer.getInstance().playItem(skill, 0);
                    }
                    skipSePlay = false;
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Damage, buff and player-targeted steps in one skill; the log and damage number show once.
    public void applyMixedSkill2(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            prepareSkills(info);
            Vector lines = new Vector();
            boolean usedSkillName = false;
            boolean flag40 = false;
            boolean playSe = false;
            boolean flag4 = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte stepType = ((Sequence.Step) info.steps.get(i)).type;

                lines = collectSkillMessage((Sequence.Step) info.steps.get(i), lines);
                if (stepType == 4) {
                    flag4 = true;
                } else if (stepType == 40) {
                    flag40 = true;
                } else if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    if (target.kind != 0) {
                        // Critical is judged per step. It marks both the log line and the number.
                        // flag4 only marks the number.
                        boolean critical = hasEntryOfType7(flags, info);
                        int kind = target.kind;
                        if (kind == 10) {
                            // Only the first kind 10 hit gets a log line, a number and damage
                            // tracking. Later kind 10 hits add nothing.
                            if (!usedSkillName) {
                                sendAllMessages(lines);
                                lines.clear();
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                sendMessage(formatDamageByFlags(target.target.getName(), power, critical, flag40), skillId, true);
                                playSe = true;
                                DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, critical || flag4, flag40);
                                if (skill.getRange() != 0) {
                                    // The first effect plays on the source alone, the second from
                                    // the source to the target.
                                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.source.getInstance(), flags, skillId);
                                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                                }
                                BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                                usedSkillName = true;
                            }
                        } else if (kind == 11) {
                            if (skill.getRange() != 0) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                            }
                            playSe = true;
                        }
                    }
                } else if (stepType == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    int kind = target.kind;
                    if (kind != 0) {
                        // These kinds announce the skill at most once, shared with damage hits
                        // through usedSkillName.
                        if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                            if (!usedSkillName) {
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                usedSkillName = true;
                                playSe = true;
                            }
                        } else if (kind == 9) {
                            playSe = true;
                        }
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                } else if (stepType == 3) {
                    // Only the local player's id takes this branch. Other ids get a self effect on
                    // the matching actor, if one is found.
                    if (flags == PlayerActor.getInstance2().getId()) {
                        // The step after the player's own entry holds the hit to show.
                        int next = i + 1;
                        if (next < info.steps.size()) {
                            power = ((Sequence.Step) info.steps.get(next)).duration;
                            flags = ((Sequence.Step) info.steps.get(next)).value;
                            stepType = ((Sequence.Step) info.steps.get(next)).type;
                        }
                        // The player's id replaces info.count when the target is looked up.
                        SkillTarget target = getTargetInfo(PlayerActor.getInstance2().getId(), flags, stepType);
                        if (!usedSkillName) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(formatDamageByFlags(target.target.getName(), power, false, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag4, flag40);
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                            usedSkillName = true;
                        }
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.source.getInstance(), flags, skillId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    } else {
                        SceneObject actor = VicinageManager.getInstance().getPlayer(flags);
                        if (actor != null && skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, actor.getInstance(), actor.getInstance(), flags, skillId);
                        }
                    }
                }
            }
            // The sound plays once at the end, and only when some step requested it.
            if (playSe) {
                if (skill.getLevel() != 0) {
                    SePlayer.getInstance().playItem(skill, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Accelerate skill: logs the acceleration for each affected target.
    public void applyAccelerateSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        // The sound flag lives outside the try block but is read only inside it.
        boolean playSe = false;
        try {
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte type = ((Sequence.Step) info.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, type);
                    int kind = target.kind;
                    if (kind != 0) {
                        playSe = true;
                        // Kinds 1, 4 and 7 print the name and the acceleration line. Kinds 2 and 3
                        // print a line that names the target.
                        if (kind == 1) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(ISFramework.getString("skill_accelerate_log"), skillId, true);
                        } else if (kind == 2 || kind == 3) {
                            sendMessage(formatCastOn(skill.getName(), target.target.getName()), skillId, true);
                        } else if (kind == 4 || kind == 7) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(ISFramework.getString("skill_accelerate_log"), skillId, true);
                        }
                        // Every non-zero kind gets the effect, even kinds that print no text.
                        EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
                    }
                }
            }
            if (playSe) {
                SePlayer.getInstance().playItem(skill, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Like applyBuffSkill, but prepares the skill data first.
    public void applyPreparedBuffSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, Sequence info) {
        try {
            // The skill data is prepared before the steps are read. That is the only difference
            // from applyBuffSkill.
            prepareSkills(info);
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((Sequence.Step) info.steps.get(i)).value;
                int power = ((Sequence.Step) info.steps.get(i)).duration;
                byte type = ((Sequence.Step) info.steps.get(i)).type;
                if (type != 0) {
                    continue;
                }
                SkillTarget target = getTargetInfo(info.count, flags, type);
                switch (target.kind) {
                    case 0:
                        continue;
                    case 1:
                        sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                        break;
                    case 5:
                        sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                        break;
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
            }
            SePlayer.getInstance().playItem(skill, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    /**
     * Steps of type 4 and type 40 set flags that only affect the type 1 steps after them in the
     * list, so the order of steps matters here. Any exception is swallowed, and nothing shown
     * after that point is drawn.
     */
    public void playHitEffects(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            Vector vector = new Vector();
            vector.clear();
            boolean z5 = false;
            // The float result is scaled by 100 and truncated to an int before being passed as the
            // level of the hit effect, so 1.234 becomes 123.
            int loadD4DMBACZip = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f) * 100.0f);
            boolean z4 = false;
            int i3 = 0;
            for (int i4 = 0; i4 < skillData.steps.size(); i4++) {
                int i5 = ((Sequence.Step) skillData.steps.get(i4)).value;
                int i6 = ((Sequence.Step) skillData.steps.get(i4)).duration;
                byte b = ((Sequence.Step) skillData.steps.get(i4)).type;
                vector = collectSkillMessage((Sequence.Step) skillData.steps.get(i4), vector);
                if (b == 4) {
                    z5 = true;
                }
                if (b == 40) {
                    z4 = true;
                }
                if (b == 1) {
                    // For kind 10 the caster hits directly. For kind 11 the source in targetInfo
                    // acts on the target. Kind 12 only shows a number.
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i5, b);
                    int i7 = targetInfo.kind;
                    if (i7 != 0) {
                        if (i7 != 10) {
                            if (i7 == 11) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), i6, z4), i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 2, z5, z4);
                            } else if (i7 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 15, z5, z4);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            // Messages gathered by collectSkillMessage are sent after the use
                            // exclamation and before the damage line, then cleared so they are not
                            // sent twice.
                            sendAllMessages(vector);
                            vector.clear();
                            sendMessage(formatDamageText(targetInfo.target.getName(), i6, z4), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 1, z5, z4);
                            BalanceDataMenu.getInstance().addDamageSimple(i5, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, i6);
                        }
                        // i3 works as a flag, so the sound and both effects play only for the
                        // first type 1 step whose kind is not 0. Later targets only get text and
                        // numbers.
                        if (i3 == 0) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            EffectManager.getInstance().addSimpleEffect(7021, targetInfo.target.getInstance(), new Vector3(1.0f, 1.0f, 1.0f));
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), i5, loadD4DMBACZip);
                            i3 = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Step kinds 1, 2, 3, 4 and 7 announce the caster, and kind 5 announces the source. z4 limits
     * the announcement and the resistance message to the first matching step. z3 records whether
     * any step warrants the sound.
     */
    public void applyStatusEffects(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).value;
                int i4 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                if (b == 0) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 == 1 || i5 == 2 || i5 == 3 || i5 == 4 || i5 == 7) {
                            if (!z4) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                sendMessage(ISFramework.getString("resistance_abnormal"), i, true);
                                z4 = true;
                                z3 = true;
                            }
                        } else if (i5 == 5) {
                            if (!z4) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                sendMessage(ISFramework.getString("resistance_abnormal"), i, true);
                                z4 = true;
                                z3 = true;
                            }
                        } else if (i5 == 9) {
                            z3 = true;
                        }
                        // A range of 0 suppresses the per-target effect but still allows messages
                        // and the sound.
                        if (battleActor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i3, i);
                        }
                    }
                }
            }
            if (z3) {
                // The sound plays at most once per call, after all steps. It is skipped when the
                // level is 0.
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Only type 3 steps with a positive duration are used, and only when the value equals the
     * local player's job id. The duration is both the number drawn and the amount recorded, so
     * other players' recoveries leave no record here.
     */
    public void applyRecovery(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).value;
                int i4 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                if (((Sequence.Step) skillData.steps.get(i2)).type == 3 && i4 > 0 && i3 == PlayerActor.getInstance2().getJobId()) {
                    // The colour -16776961 is the packed ARGB int 0xFF0000FF.
                    DamageTextManager.addTextAt(PlayerActor.getInstance2().getInstance(), -16776961, i4, i, (byte) 1);
                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, battleActor.getLimit(), i4);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Kind 1 names the caster and kinds 4 and 5 name the source, with z3 allowing only one such
     * header. The heal line and number appear for kinds 1 and 4 only. The sound at the end plays
     * even when no step matched.
     */
    public void applyHealing(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean z3 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).value;
                int i4 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                if (b == 0) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 != 1) {
                            if (i5 != 4) {
                                if (i5 == 5 && !z3) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    z3 = true;
                                }
                            } else {
                                if (!z3) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                }
                                sendMessage(ISFramework.getString("heal_hp_abit"), i, true);
                                // The colour -16711936 is the packed ARGB int 0xFF00FF00.
                                DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, i4, i, (byte) 1);
                                z3 = true;
                            }
                        } else {
                            if (!z3) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            }
                            sendMessage(ISFramework.getString("heal_hp_abit"), i, true);
                            DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, i4, i, (byte) 1);
                            z3 = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), i3, i);
                    }
                }
            }
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            // Failures are reported through NativeConnection with only the skill tag, and no
            // exception is attached.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * Shows only use exclamations, one for each type 0 or type 1 step with kind 1 or kind 5, so
     * several matching steps repeat the exclamation. prepareSkills is not called here.
     */
    public void showSkillMessages2(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).value;
                int i4 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                if (b == 0 || b == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                    int i5 = targetInfo.kind;
                    if (i5 != 0) {
                        if (i5 != 1) {
                            if (i5 == 5) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Unlike playHitEffects, a first pass sets the type 7 and type 40 flags before any damage is
     * shown. This means they apply to every step no matter where they sit in the list.
     */
    public void playAttackEffects(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                if (b != 7) {
                    if (b == 40) {
                        z4 = true;
                    }
                } else {
                    z3 = true;
                }
            }
            boolean z5 = false;
            for (int i3 = 0; i3 < skillData.steps.size(); i3++) {
                int i4 = ((Sequence.Step) skillData.steps.get(i3)).value;
                int i5 = ((Sequence.Step) skillData.steps.get(i3)).duration;
                byte b2 = ((Sequence.Step) skillData.steps.get(i3)).type;
                if (b2 == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i4, b2);
                    int i6 = targetInfo.kind;
                    if (i6 != 0) {
                        if (i6 != 10) {
                            if (i6 == 11) {
                                String formatDamageToFromByFlags;
                                // A failure while formatting the kind 11 lines returns from the
                                // whole method. Any remaining steps are then left undrawn, and so
                                // is the sound if it has not yet played.
                                try {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    formatDamageToFromByFlags = formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i5, z3, z4);
                                } catch (Exception e) {
                                    return;
                                }
                                sendMessage(formatDamageToFromByFlags, i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 2, z3, z4);
                            } else if (i6 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 15, z3, z4);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                            // This call sits between the use exclamation and the damage line, and
                            // its return value is ignored.
                            ScriptManager.getInstance().getState().isSkillReady((byte) 0, 180, (byte) 125);
                            sendMessage(formatDamageByFlags(targetInfo.target.getName(), i5, z3, z4), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i5, i, (byte) 1, z3, z4);
                            BalanceDataMenu.getInstance().addDamageSimple(i4, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), z3, i5);
                        }
                        // Only the first shown target gets the sound and the directional effect.
                        // The effect's yaw is the source's facing turned by 180 degrees, so the
                        // effect faces back toward the source.
                        if (!z5) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            Vector3 vector3 = new Vector3(0.0f, targetInfo.source.getDirection().y + 180.0f, 0.0f);
                            EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), vector3, i4, i);
                            z5 = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The type 4 and type 40 flags are set only as steps are reached, so they affect only later
     * type 1 steps. Type 1 steps show damage, type 0 steps show status effects, and type 3 steps
     * place an effect on another character. z4 makes sure only one use exclamation is sent across
     * all step types.
     */
    public void applyBattleEffects(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            prepareSkills(skillData);
            Vector vector = new Vector();
            boolean z3 = false;
            boolean z5 = false;
            boolean z4 = false;
            boolean z6 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).value;
                int i4 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                vector = collectSkillMessage((Sequence.Step) skillData.steps.get(i2), vector);
                if (b == 4) {
                    z6 = true;
                } else if (b == 40) {
                    z5 = true;
                } else {
                    if (b == 1) {
                        SkillTarget targetInfo = getTargetInfo(skillData.count, i3, b);
                        if (targetInfo.kind != 0) {
                            // hasEntryOfType7 is decided for each target value. The damage text
                            // also uses the type 4 flag, but the message line does not.
                            boolean hasEntryOfType7 = hasEntryOfType7(i3, skillData);
                            int i5 = targetInfo.kind;
                            if (i5 == 10) {
                                if (!z4) {
                                    sendAllMessages(vector);
                                    vector.clear();
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                    z3 = true;
                                    z4 = true;
                                }
                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), i4, hasEntryOfType7, z5), i, true);
                                // Passing the combined flag lets a type 4 step earlier in the list
                                // affect how the number is drawn, even when this target has no
                                // type 7 entry.
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 1, hasEntryOfType7 || z6, z5);
                                BalanceDataMenu.getInstance().addDamageSimple(i3, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, i4);
                            } else if (i5 == 11) {
                                if (!z4) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                    z3 = true;
                                    z4 = true;
                                }
                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i4, hasEntryOfType7, z5), i, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 2, hasEntryOfType7 || z6, z5);
                            } else if (i5 == 12) {
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i4, i, (byte) 15, hasEntryOfType7 || z6, z5);
                                z3 = true;
                            }
                            // The effect is built from a copy with range 7099, so the caller's
                            // CharacterStats keeps its own range for the later getRange checks.
                            CharacterStats copy = battleActor.copy();
                            copy.setRange(7099);
                            EffectManager.getInstance().addEffectFromDataAtLevel(copy, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i3, i);
                        }
                    } else if (b == 0) {
                        SkillTarget targetInfo2 = getTargetInfo(skillData.count, i3, b);
                        int i6 = targetInfo2.kind;
                        if (i6 != 0) {
                            if (i6 != 1 && i6 != 2 && i6 != 3 && i6 != 4 && i6 != 5 && i6 != 7) {
                                if (i6 == 9) {
                                    z3 = true;
                                }
                            } else if (!z4) {
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                z3 = true;
                                z4 = true;
                            }
                            if (battleActor.getRange() != 0) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), i3, i);
                            }
                        }
                    } else if (b == 3 && i3 != skillData.count) {
                        SceneObject player = VicinageManager.getInstance().getPlayer(i3);
                        if (battleActor.getRange() != 0) {
                            if (player != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, player.getInstance(), player.getInstance(), i3, i);
                            } else if (PlayerActor.getInstance2().getJobId() == i3) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), i3, i);
                            }
                        }
                    }
                }
            }
            if (z3) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * The first pass reads the start position from type 21 and the end position from type 22, and
     * sets the type 40 and type 7 flags, so these apply regardless of step order. The second pass
     * shows the results. Kinds 10 and 11 also queue a dash draw along the start-to-end line.
     */
    public void playSkillAnimations(boolean z, boolean z2, int i, CharacterStats battleActor, SceneObject sceneObject, Sequence skillData) {
        try {
            Vector3 vector3 = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 vector32 = new Vector3(0.0f, 0.0f, 0.0f);
            Vector vector = new Vector();
            vector.clear();
            prepareSkills(skillData);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                byte b = ((Sequence.Step) skillData.steps.get(i2)).type;
                int i3 = ((Sequence.Step) skillData.steps.get(i2)).duration;
                if (b != 7) {
                    if (b != 40) {
                        // Positions are packed as two 16-bit fixed-point values with 8 fractional bits.
                        if (b != 21) {
                            if (b == 22) {
                                // For example, a duration of 0x01800240 gives x = 0x0180 / 256 =
                                // 1.5 and z = 0x0240 / 256 = 2.25. Only x and z are set, and y
                                // stays 0.
                                vector32.x = ((i3 >> 16) & 0xffff) / 256.0f;
                                vector32.z = (i3 & 0xffff) / 256.0f;
                            }
                        } else {
                            vector3.x = ((i3 >> 16) & 0xffff) / 256.0f;
                            vector3.z = (i3 & 0xffff) / 256.0f;
                        }
                    } else {
                        z3 = true;
                    }
                } else {
                    z4 = true;
                }
            }
            Vector vector2 = vector;
            boolean z5 = z3;
            boolean z6 = false;
            boolean z7 = false;
            int i4 = 0;
            while (i4 < skillData.steps.size()) {
                int i5 = ((Sequence.Step) skillData.steps.get(i4)).value;
                int i6 = ((Sequence.Step) skillData.steps.get(i4)).duration;
                byte b2 = ((Sequence.Step) skillData.steps.get(i4)).type;
                vector2 = collectSkillMessage((Sequence.Step) skillData.steps.get(i4), vector2);
                if (b2 == 1) {
                    SkillTarget targetInfo = getTargetInfo(skillData.count, i5, b2);
                    int i7 = targetInfo.kind;
                    if (i7 != 0) {
                        if (i7 == 10) {
                            if (!z6) {
                                sendAllMessages(vector2);
                                vector2.clear();
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), i, true);
                                z6 = true;
                            }
                            sendMessage(formatDamageByFlags(targetInfo.target.getName(), i6, z4, z5), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 1, z4, z5);
                            BalanceDataMenu.getInstance().addDamageSimple(i5, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), z4, i6);
                            // The local player's position is saved before restoreSelfState and put
                            // back after the draw is queued, so the player ends where it started.
                            Vector3 clone = PlayerActor.getInstance2().getInstance().clone();
                            restoreSelfState(vector3, vector32);
                            float e = (float) vector32.subtract(vector3).length();
                            float f = PlayerActor.getInstance2().getDirection().y;
                            // The draw length is the start-to-end distance minus 1. A distance
                            // below 1 gives a negative length.
                            VicinageManager.getInstance().addDraw(skillData.count, i, EffectScheduler.EffectType.EFFECT_SCHNELL_FANG, vector3, e - 1.0f, f, new Float(0.0f), new Float(0.0f));
                            PlayerActor.getInstance2().copyPosition(clone);
                        } else if (i7 == 11) {
                            if (!z6) {
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), i, true);
                                z6 = true;
                            }
                            sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), i6, z4, z5), i, true);
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 2, z4, z5);
                            // The character is looked up by skillData.count, not by this step's
                            // value. When it is missing, the step skips the sound and effect
                            // below, and i4 is advanced here because continue bypasses the
                            // increment at the end of the loop.
                            FieldCharacter player = VicinageManager.getInstance().getPlayer(skillData.count);
                            if (player == null) {
                                i4++;
                                continue;
                            } else {
                                Vector3 clone2 = player.getInstance().clone();
                                Vector3 swapTargetState = swapTargetState(player, vector3, vector32);
                                float e2 = (float) vector32.subtract(vector3).length();
                                Float f2 = new Float(0.0f);
                                Float f3 = new Float(0.0f);
                                float f4 = player.getDirection().y;
                                VicinageManager.getInstance().addDraw(skillData.count, i, EffectScheduler.EffectType.EFFECT_SCHNELL_FANG, vector3, e2 - 1.0f, f4, swapTargetState, f2, f3);
                                // The character's position is restored after swapTargetState, in
                                // the same way as the local player's position above.
                                player.copyPosition(clone2);
                            }
                        } else if (i7 == 12) {
                            DamageTextManager.addCenteredText(targetInfo.target.getInstance(), i6, i, (byte) 15, z4, z5);
                        }
                        // Unlike the other methods, the sound is limited to the first shown
                        // target, while the data effect below is added for every target.
                        if (!z7) {
                            SePlayer.getInstance().playItem(battleActor, i);
                            z7 = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), i5, i);
                    }
                }
                i4++;
            }
        } catch (Exception e3) {
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * プレイヤーを移動させる
     */
    public void movePlayerTo(Vector3 pos, float distance, float angle) {
        // The player is teleported first so that the x and z sent next are the new position, not
        // the old one. Example: with distance 4 and angle 0, the point 4 units from pos at angle 0
        // is what gets sent.
        PlayerActor.getInstance2().teleportTo(Vector3.moveByAngle(pos, distance, angle));
        NativeConnection.playerMove(PlayerActor.getInstance2().getInstance().x,
                                    PlayerActor.getInstance2().getInstance().z);
    }

    /**
     * ファントムステップのスキルエフェクト
     * 移動の始点と終点を取り出し、対象ごとにダメージ表示と移動エフェクトを出す
     */
    public void playPhantomStepSkill(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                     SceneObject myTarget, Sequence skill) {
        // Any exception stops showing the rest of this skill and is only reported with the skill
        // tag. Steps already shown stay shown.
        try {
            // 種別の取り出し
            Vector3 fromPos = new Vector3();
            Vector3 toPos = new Vector3();
            // Raw Vector holding messages that wait until the first message that opens the skill
            // has been sent.
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            inList.clear();
            prepareSkills(skill);
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            // First pass: gather the flags and the two move points before any hit is shown. This
            // way a flag or point that comes after an attack step in the list still applies to
            // that attack.
            for (int i = 0; i < skill.steps.size(); i++) {
                type = ( (Sequence.Step) skill.steps.get(i)).type;
                int value = ( (Sequence.Step) skill.steps.get(i)).duration;
                switch (type) {
                    // In this method multi-hit is 0x07, while the other methods use 0x04.
                    case 0x07: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x15: // 移動 始点
                        // The move point is packed into the step's duration field. The high 16
                        // bits hold x and the low 16 bits hold z, each in 1/256 units. Example:
                        // 0x0A000500 gives x = 2560/256 = 10.0 and z = 1280/256 = 5.0. A point the
                        // list never sends stays at the Vector3 default.
                        fromPos.x = ( (value >> 16) & 0xFFFF) / 256.0f;
                        fromPos.z = ( (value) & 0xFFFF) / 256.0f;
                        break;
                    case 0x16: // 移動 終点
                        toPos.x = ( (value >> 16) & 0xFFFF) / 256.0f;
                        toPos.z = ( (value) & 0xFFFF) / 256.0f;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    default:
                        break;
                }
            }
            boolean isFirstMessage = false;
            boolean sePlayed = false;
            // 組み立て用の配列でのループ
            int idx;
            // Second pass: show each attack with the flags that the first pass already fixed.
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                // Every step may add a message to inList. The list is sent only when the first
                // self-hit arrives.
                inList = collectSkillMessage((Sequence.Step) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            // This continue applies to the outer for loop. The step is skipped
                            // fully, with no sound and no effect.
                            case 0:
                                continue;
                            case 10: { // 自分に攻撃
                                // メッセージ出力
                                if (!isFirstMessage) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    // The buffered messages go out before the skill-use line, so
                                    // that they come first in the log.
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageByFlags( (scrollTarget.target.getName()), pow, isMultiHit,
                                        isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), isMultiHit, pow);

                                // The player position is saved here because restoreSelfState and
                                // the move effect may change it. copyPosition puts it back at the
                                // end of this case.
                                Vector3 savedPos = PlayerActor.getInstance2().getInstance().clone();
                                restoreSelfState(fromPos, toPos);
                                // The effect length shrinks as the move gets longer. Example: from
                                // (0,0) to (3,4) gives distance 5, so the value passed is 12 - 5 =
                                // 7.
                                Vector3 dif = toPos.subtract(fromPos);
                                float distance = (float) dif.length();
                                // Taking 180 from the facing angle turns the effect to point back,
                                // opposite to the way the player faces.
                                float angle = PlayerActor.getInstance2().getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 600,
                                                EffectScheduler.EffectType.EFFECT_PHANTOM_STEP,
                                                fromPos, 12.0f - distance, angle,
                                                scrollTarget.target.getInstance(), attacker);
                                PlayerActor.getInstance2().copyPosition(savedPos);
                                break;
                            }
                            case 11: { //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (!isFirstMessage) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageToFromByFlags(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isMultiHit, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                // A null here skips the rest of the step through continue. The
                                // damage text shown above stays, but there is no move effect,
                                // sound or attack effect.
                                FieldCharacter enemy = VicinageManager.getInstance().getPlayer(skill.count);
                                if (enemy == null) {
                                    continue;
                                }
                                // エネミと自分を切り替え
                                Vector3 savedPos = enemy.getInstance().clone();
                                Vector3 dif = swapTargetState(enemy, fromPos, toPos);
                                // Enemy moves use 16 minus distance, while self moves use 12.
                                float distance = (float) toPos.subtract(fromPos).length();
                                float angle = enemy.getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 500,
                                                                      EffectScheduler.EffectType.
                                                                      EFFECT_PHANTOM_STEP,
                                                                      fromPos, 16.0f - distance, angle,
                                                                      dif, attacker);
                                // 位置を反映する
                                enemy.copyPosition(savedPos);
                                break;
                            }
                            case 12: { // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                    jobId, (byte) 15,
                                    isMultiHit, isSubSkill);
                                FieldCharacter enemy = VicinageManager.getInstance().getPlayer(skill.count);
                                if (enemy == null) {
                                    continue;
                                }
                                // エネミと自分を切り替え
                                Vector3 savedPos = enemy.getInstance().clone();
                                Vector3 dif = swapTargetState(enemy, fromPos, toPos);
                                float distance = (float) toPos.subtract(fromPos).length();
                                float angle = enemy.getDirection().y - 180.0f;
                                VicinageManager.getInstance().addDraw(skill.count, 500,
                                                                      EffectScheduler.EffectType.
                                                                      EFFECT_PHANTOM_STEP,
                                                                      fromPos, 16.0f - distance, angle,
                                                                      dif, attacker);
                                // 位置を反映する
                                enemy.copyPosition(savedPos);
                                break;
                            }
                        }
                        // The sound plays once per call, on the first attack step that gets past
                        // the kind switch.
                        if (!sePlayed) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = true;
                        }
                        // 攻撃エフェクト
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);
                        // 7030 を設定した複製でもう一度表示する
                        CharacterStats effectStats = attacker.copy();
                        effectStats.setRange(7030);
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectStats, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);

                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            // This method reports through NativeConnection with the tag only. The others report
            // through CrashReporter and pass the exception.
            NativeConnection.reportError("skl = " + skill.tag);
        }
    }



    /**
     * 対象の周囲4方向と中心にエフェクトを出すスキル表示
     */
    public void playSkillSpreadEffects(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                       SceneObject myTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;

            // 補助情報を取り出す
            inList.clear();
            // The flags stay set once seen, so they also apply to every later hit in the same
            // skill.
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            boolean isFirstMessage = false;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                inList = collectSkillMessage((Sequence.Step) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            // Kind 0, and any kind not listed here, goes to the next step. No
                            // effect is shown for it.
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (!isFirstMessage) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (!isFirstMessage) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    isFirstMessage = true;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                            default:
                                continue;
                        }

                        // A range of 0 turns off all five effects. The text and messages above are
                        // still shown.
                        if (attacker.getRange() != 0) {
                            // エフェクト表示
                            Vector3 effectPos = scrollTarget.target.getInstance().clone();
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                effectPos.add(new Vector3(3, 0, 0)),
                                scrollTarget.target.getInstance(),
                                value , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().
                                add(new Vector3(-3, 0, 0)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().add(new Vector3(0, 0, 3)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance().clone().add(new Vector3(0, 0, -3)),
                                scrollTarget.target.getInstance(), value
                                , jobId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker,
                                scrollTarget.target.getInstance(), scrollTarget.target.getInstance(), value
                                , jobId);
                        }
                        break;
                    default:
                        break;
                }
            }
            // 最後に効果音を鳴らす
            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }










    /**
     * 攻撃元から対象への向きを付けてエフェクトを出すスキル表示
     */
    public void playSkillEffects2(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                 SceneObject myTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            inList.clear();
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            // messageShown and sePlayed are ints used as once-only flags, where 0 means not done
            // yet.
            int messageShown = 0;
            int sePlayed = 0;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                inList = collectSkillMessage((Sequence.Step) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (messageShown == 0) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                            default:
                                continue;
                        }

                        // 攻撃エフェクト
                        // 攻撃元から対象への向きを計算する
                        Vector3 nv = scrollTarget.source.getInstance();
                        Vector3 bv = scrollTarget.target.getInstance();
                        // atan2(dx, dz) gives the heading from the target to the source, and
                        // adding 180 degrees turns it to face from the source toward the target.
                        // Example: source (0,0,10) and target at the origin give atan2(0,10) = 0,
                        // so the y rotation is 180.
                        float ang = (float) Math.atan2(nv.x - bv.x, nv.z - bv.z);
                        Vector3 effct = new Vector3(0, 180.0f + (float) Math.toDegrees(ang), 0);
                        EffectManager.getInstance().addEffectFromDataWithOffset(
                            attacker, scrollTarget.source.getInstance(),
                            scrollTarget.source.getInstance(),
                            effct, value, jobId);
                        // The multi-hit and sub-skill flags are cleared after every hit in both
                        // branches. A flag step therefore affects only the next attack after it.
                        if (sePlayed == 0) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = 1;
                            isMultiHit = false;
                            isSubSkill = false;
                        } else {
                            isMultiHit = false;
                            isSubSkill = false;
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }

    /**
     * 使用メッセージと対象へのエフェクトを表示する
     */
    public void playSkillHitEffects(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                       SceneObject myTarget, Sequence skill) {

        try {
            // 種別の取り出し
            byte type;
            int pow;
            // 組み立て用の配列でのループ
            int idx;

            // Unlike the other methods, this one does not call prepareSkills and does not collect
            // messages.
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                switch (type) {
                      case 0x00: // 通常
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 4:
                            case 7:
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                sendMessage(ISFramework.getString("skill_anesys"), jobId, true);
                                break;
                         }

                            // 攻撃エフェクト
                            EffectManager.getInstance().addEffectFromDataAtLevel(
                                attacker, scrollTarget.target.getInstance(),
                                scrollTarget.target.getInstance(), value, jobId);
                        break;
                    default:
                        break;
                }
            }
            // 最後に効果音を鳴らす
            SePlayer.getInstance().playItem(attacker, 0); // 通達音
        }catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }
    }


    /**
     * これは特定スキルのエフェクト
     */
    public void playSkillD4dEffect(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                 SceneObject myTarget, Sequence skill)  {

        try {
            String path = "effect_" + attacker.getRange() + ".d4d";
            // エフェクトデータを読み込み、戻り値を100倍して表示時間に使う
            int actionTime = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", path, 0, 2.0f) * 100.0f);

            // 種別の取り出し
            Vector    inList   = new Vector();

            byte type;
            int pow;
            // 補助情報を取り出す
            prepareSkills(skill);
            inList.clear();
            boolean isMultiHit = false;
            boolean isSubSkill = false;
            int messageShown = 0;
            int sePlayed = 0;
            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                switch (type) {
                    case 0x00: // 通常、初動
                        // When skill.count is not the local player's job id, this return ends the
                        // whole method at the first type 0x00 step. Steps after it are never
                        // shown, including attacks and sounds. Steps that came before it have
                        // already been shown.
                        if (skill.count != PlayerActor.getInstance2().getJobId()) {
                            return;
                        }
                        EffectManager.getInstance().addEffectFromDataFull(attacker,
                            PlayerActor.getInstance2().getInstance(),
                            PlayerActor.getInstance2().getInstance(),
                            null, null, value, jobId, actionTime, value);
                        break;
                    default:
                        break;
                }
                // This runs after the 0x00 handling, so a step that returned above never adds its
                // message.
                inList = collectSkillMessage((Sequence.Step) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                    case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // メッセージ出力
                                if (messageShown == 0) {
                                    // 溜まっていたメッセージ出力
                                    sendAllMessages(inList);
                                    inList.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                            case 11: //( 自分以外に攻撃)
                                     // 溜まっていたメッセージ出力
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(scrollTarget.
                                            source.getName(), attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                                break;
                            case 12: // 敵への攻撃
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                        }

                        // 攻撃エフェクト
                        if (sePlayed == 0) {
                            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
                            sePlayed = 1;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(
                            attacker, scrollTarget.source.getInstance(),
                            scrollTarget.target.getInstance(), value, 0.0f );
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }

    }


    /**
     * 対象へのエフェクトに加え、見つかった関連オブジェクトにもエフェクトを出すスキル表示
     */
    public void playSkillEffectsWithTarget(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                 SceneObject myTarget, Sequence skill) {
        try {
            // 種別の取り出し
            byte type;

            // 補助情報を取り出す
            Vector    inList   = new Vector();
            inList.clear();


            int messageShown = 0;

            int pow;
            boolean isMultiHit = false;
            boolean isSubSkill = false;

            prepareSkills(skill);

            // 組み立て用の配列でのループ
            int idx;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                pow = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;
                inList = collectSkillMessage((Sequence.Step) skill.steps.get(idx), inList);

                switch (type) {
                    case 0x04: // マルチヒット
                        isMultiHit = true;
                        break;
                    case 0x28: // サブスキル
                        isSubSkill = true;
                        break;
                   case 0x01: // 攻撃
                        // ターゲットを取り出す
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // ターゲットの種別によって分岐
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                            case 10: // 自分に攻撃
                                // Here the buffer is sent on every self-hit, not only the first.
                                // Messages collected between hits go out before each hit's damage
                                // line.
                                sendAllMessages(inList);
                                inList.clear();
                                if (messageShown == 0) {
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                                    messageShown = 1;
                                }
                                sendMessage(formatDamageText( (scrollTarget.target.getName()), pow, isSubSkill), jobId, true);
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 1,
                                                isMultiHit, isSubSkill);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        attacker.getLimit(), false, pow);
                                break;
                          case 11: //( 自分以外に攻撃)
                                if (messageShown == 0) {
                                    sendMessage(formatTargetUseExclamation(
                                            scrollTarget.source.getName(), attacker.getName()), jobId, true);

                                    messageShown = 1;
                                }
                                sendMessage(formatDamageToFromText(scrollTarget.source.getName(), (
                                        scrollTarget.target.getName()), pow, isSubSkill), jobId, true);

                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 2,
                                                isMultiHit, isSubSkill);
                              break;
                           case 12: // 敵への攻撃
                                // ダメージ表示
                                DamageTextManager.addCenteredText(scrollTarget.target.getInstance(), pow,
                                                jobId, (byte) 15,
                                                isMultiHit, isSubSkill);
                                break;
                        }
                        // ダメージエフェクト
                        EffectManager.getInstance().addEffectFromDataAtLevel(
                            attacker, scrollTarget.target.getInstance(),
                            scrollTarget.target.getInstance(), value, jobId);

                        SceneObject myEnemy = VicinageManager.getInstance().findPlayerByIds(skill.count, 0);
                        // Without a match, only the plain hit effect above is shown.
                        if (myEnemy != null) {
                            CharacterStats effectStats = attacker.copy();
                            effectStats.setRange(7017); // 7017 を設定した複製で表示する
                            EffectManager.getInstance().addEffectFromDataAtLevel(
                                effectStats, myEnemy.getInstance(),
                                myEnemy.getInstance(), value, jobId);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The sound plays once after the loop, whether or not any hit was shown.
            SePlayer.getInstance().playItem(attacker, jobId); // 通達音
        }
        catch (Exception ex) {
            // Only the tag is reported here. The exception itself is dropped.
            NativeConnection.reportError("skl = " + skill.tag);
        }
    }

    /**
     * 使用メッセージと対象へのエフェクトを表示する
     */
    public void playSkillAnimations2(boolean isSelf, boolean isPlaying, int jobId, CharacterStats attacker,
                                    SceneObject myTarget, Sequence skill)  {

        try {
            prepareSkills(skill);
            // 種別の取り出し
            byte type;
            int val;

            // 全ステップのループ
            int idx;
            // The sound plays only if some type 0 step resolved to kind 1, 5 or 9.
            boolean se = false;
            for (idx = 0; idx < skill.steps.size(); idx++) {
                int value = ( (Sequence.Step) skill.steps.get(idx)).value;
                val = ( (Sequence.Step) skill.steps.get(idx)).duration;
                type = ( (Sequence.Step) skill.steps.get(idx)).type;

                switch (type) {
                    case 0x0: // 通常
                        SkillTarget scrollTarget = getTargetInfo(skill.count, value, type);
                        // In this method the kinds are 1, 5 and 9, not the 10 to 12 used by the
                        // attack steps elsewhere. Other nonzero kinds send no message and set no
                        // sound, but still show the effect.
                        switch (scrollTarget.kind) {
                            case 0:
                                continue;
                        case 0x01: // 自分に攻撃
                              se = true;
                               sendMessage(formatSkillUseExclamation(attacker.getName()), jobId, true);
                              break;
                            case 0x05: // 自分以外に攻撃
                              se = true;
                                sendMessage(formatTargetUseExclamation(scrollTarget.source.getName(),
                                        attacker.getName()), jobId, true);
                               break;
                           case 0x09: // 敵への攻撃
                              se = true;
                               break;
                        }
                       // ダメージエフェクト
                       if (attacker.getRange() != 0) {
                           EffectManager.getInstance().addEffectFromDataAtLevel(
                              attacker, scrollTarget.target.getInstance(),
                              scrollTarget.target.getInstance(), value, jobId);
                       }
                       break;
                    default:
                     break;
                }
            }
            if (se) {
                // The sound also needs a nonzero attacker level, and it is played with 0, not
                // jobId.
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0); // 通達音
                }
            }
        }catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skill.tag);
        }

    }

	public void applySkillEffects3(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			boolean hasCritical = false;
			boolean isSimile = false;
			boolean headerPrinted = false;
			boolean hasDamage = false;

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				// Messages are gathered for every step so that the first type-10 hit can flush
				// them before the use line. Type-11 hits never flush them.
				messageList = collectSkillMessage((Sequence.Step) skill.steps.get(i), messageList);

				if (stepType == 4) {
					hasDamage = true;
				} else if (stepType == 40) {
					hasCritical = true;
				} else if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						SceneObject actorTarget = targetInfo.source;
						SceneObject effectTarget = targetInfo.target;

						// A type-7 entry for this id marks the damage text and message the same
						// way the damage step does.
						boolean hasFlag = hasEntryOfType7(value, skill);
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									sendAllMessages(messageList);
									messageList.clear();
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								String dmgMsg = formatDamageByFlags(effectTarget.getName(), damage, hasFlag, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 1, hasFlag || hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(actorTarget.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromByFlags(actorTarget.getName(), effectTarget.getName(), damage, hasFlag, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 2, hasFlag || hasDamage, hasCritical);
								break;
							case 12:
								DamageTextManager.addCenteredText(effectTarget.getPosition(), damage, level, (byte) 15, hasFlag || hasDamage, hasCritical);
								break;
							default:
								break;
						}

						// A copy is used so that setting the range to 7099 for this effect leaves
						// the caller's actor unchanged.
						CharacterStats animActor = actor.copy();
						animActor.setRange(7099);
						EffectManager.getInstance()
								.addEffectFromDataAtLevel(animActor, actorTarget.getPosition(), effectTarget.getPosition(), value, level);
					}
				} else if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									String simile = ISFramework.getString("skill_simile");
									sendMessage(simile, level, true);
									isSimile = true;
									headerPrinted = true;
								}
								break;
							case 9:
								isSimile = true;
								break;
							default:
								break;
						}

						if (actor.getRange() != 0) {
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, level);
						}
					}
				}
			}

			// The sound plays only for simile results and only when the actor's level is non-zero.
			if (isSimile) {
				if (actor.getLevel() != 0) {
					SePlayer.getInstance().playItem(actor, 0);
				}

				return;
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyBuffEffects(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				// A type-3 step whose id equals the local player's job id sets the skill power. An
				// amount of 0 or less also logs the end-of-buff message.
				if (stepType == 3 && value == PlayerActor.getInstance2().getJobId()) {
					if (damage <= 0) {
						String message = String.format(ISFramework.getString("format_skill_buff_end_effect"),
								ISFramework.getString("buff_ashura_aura"));
						ChatLogView.getInstance().addMessage(8, 0, message);
					}

					BattleState.getInstance().setSkillPower(damage);
				}

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						if (targetInfo.kind == 1) {
							String exclam = formatSkillUseExclamation(actor.getName());
							sendMessage(exclam, level, true);
							EffectManager.getInstance().applyDefaultShake();
						} else if (targetInfo.kind == 5) {
							String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
							sendMessage(myMsg, level, true);
						}

						// The effect is drawn at the target's own position, used for both the
						// start and end point.
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, 0);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyDamageSkill(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			messageList.clear();
			boolean hasCritical = false;
			boolean hasDamage = false;
			boolean headerPrinted = false;     // skill use message
			boolean effectPlayed = false;      // first effect + sound

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((Sequence.Step) skill.steps.get(i), messageList);

				if (stepType == 40) {
					hasCritical = true;
				}

				if (stepType == 4) {
					hasDamage = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								// The collected messages are flushed on every type-10 hit, not
								// only the first one. The use line still prints just once.
								sendAllMessages(messageList);
								messageList.clear();
								String dmgMsg = formatDamageText(targetInfo.target.getName(), damage, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 1, hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), damage, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 2, hasDamage, hasCritical);
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, hasDamage, hasCritical);
								break;
							default:
								break;
						}

						// Only the first hit with a non-zero kind plays the sound and draws the
						// effect. Later hits show text only.
						if (!effectPlayed) {
							SePlayer.getInstance().playItem(actor, level);
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
							effectPlayed = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	public void applySnatchSkill(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			prepareSkills(skill);

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						if (targetInfo.kind == 1) {
							String exclam = formatSkillUseExclamation(actor.getName());
							sendMessage(exclam, level, true);

							// --- Remember the player's yaw and position before the effect moves it ---
							float playerYaw = PlayerActor.getInstance2().getRotation().y;

							// The position is cloned so the later setPosition restores the value
							// from before the move, not a reference to the moved position.
							Vector3 originalPos = PlayerActor.getInstance2().getPosition().clone();

							// --- Target search ---
							MobCache mobMgr = MobCache.getInstance();
							SceneObject nearestEnemy;

							// The nearest enemy is searched for only when the mob cache is active
							// and the map is neither a normal field nor a party-only area.
							// Otherwise the forward projection below is used.
							if (mobMgr.hasLiveMobs() && !MapManager.getInstance().isNormalField() && !MapManager.getInstance().isPartyOnlyArea()
									&& (nearestEnemy = mobMgr.findNearestMob(originalPos)) != null) {
								// --- Enemy found: offset behind it ---
								Vector3 enemyPos = nearestEnemy.getPosition().clone();

								// Angle in degrees from the enemy toward the player's original
								// position, measured with x over z. The enemy position is then
								// moved 20 units along the opposite direction of that angle. With
								// the player at (0,0,20) and the enemy at (0,0,0), the angle is 0
								// and the point lands at (0,0,-20).
								double moveAngle = Math.toDegrees(Math.atan2(originalPos.x - enemyPos.x, originalPos.z - enemyPos.z));

								float offsetDist = 20.0F;
								enemyPos.x = (float) (enemyPos.x - Math.sin(Math.toRadians(moveAngle)) * offsetDist);
								enemyPos.z = (float) (enemyPos.z - Math.cos(Math.toRadians(moveAngle)) * offsetDist);

								Vector3 enemyPosForEffect = nearestEnemy.getPosition().clone();

								restoreSelfState(enemyPosForEffect, enemyPos);

								VicinageManager.getInstance().addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, enemyPosForEffect, offsetDist,
										(float) moveAngle);

								// --- Restore original position and yaw ---
								PlayerActor.getInstance2().setTransform(originalPos);
								// The effect is only scheduled, so the player's own position and
								// yaw are put back right after restoreSelfState moves them.
								PlayerActor.getInstance2().setYaw(playerYaw);

							} else {
								// --- No enemy found: project forward along the player's yaw ---
								float forwardDist = 6.0F;
								Vector3 forwardPos = originalPos.clone();
								// This projects 6 units along the saved yaw. A yaw of 0 moves z by
								// -6 and a yaw of 90 moves x by -6.
								forwardPos.x = (float) (forwardPos.x - Math.sin(Math.toRadians(playerYaw)) * forwardDist);
								forwardPos.z = (float) (forwardPos.z - Math.cos(Math.toRadians(playerYaw)) * forwardDist);

								Vector3 currentPos = PlayerActor.getInstance2().getPosition().clone();
								restoreSelfState(currentPos, forwardPos);

								// Effect rotation: player yaw minus 180 (opposite facing)
								VicinageManager.getInstance()
										.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, currentPos, forwardDist, playerYaw - 180.0F);

								// --- Restore original position and yaw ---
								PlayerActor.getInstance2().setTransform(originalPos);
								PlayerActor.getInstance2().setYaw(playerYaw);
							}
						} else if (targetInfo.kind == 5) {
							String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
							sendMessage(myMsg, level, true);
						}

						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, level);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, 0);
		} catch (Exception e) {
			NativeConnection.a("skl = " + skill.tag);
		}

	}

	public void applyEffectSkill(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			messageList.clear();
			boolean hasCritical = false;
			boolean headerPrinted = false;

			for (int i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((Sequence.Step) skill.steps.get(i), messageList);

				if (stepType == 40) {
					hasCritical = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);

					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									// The skill effect timer is restarted only once per cast, on
									// the first type-10 hit. It is skipped when the player has
									// none.
									StatTimer statTimer = PlayerActor.getInstance2().getSkillEffect();
									if (statTimer != null) {
										statTimer.reset();
										statTimer.setScale(0.05F);
										statTimer.setLimit(1000.0F);
										statTimer.setRate(200.0F);
										statTimer.setActive(true);
									}

									headerPrinted = true;
								}

								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, false, hasCritical);
								break;
							default:
								// An unknown kind skips the effect for this step, because continue
								// jumps to the next step of the for loop.
								continue;
						}

						if (actor.getRange() != 0) {
							EffectManager.getInstance()
									.addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, level);
						}
					}
				}
			}

			// The sound plays even when no step produced a target.
			SePlayer.getInstance().playItem(actor, level);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

	public void applyPositionedSkill(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			prepareSkills(skill);

			Vector messageList = new Vector();
			Vector3 posA = new Vector3(0.0F, 0.0F, 0.0F);
			Vector3 posB = new Vector3(0.0F, 0.0F, 0.0F);
			// This stays -1 unless a type-3 step appears. With -1, neither case of the
			// directionFlag switches below matches, so no snatch draw is queued. The actor range
			// then becomes limit - 10000.
			int directionFlag = -1;

			int i;
			byte stepType;
			// This first pass must finish before the main loop, because directionFlag is read by
			// every type-1 step. A type-3 step that comes after those steps in the list still sets
			// it. If there are several type-3 steps, the last one wins.
			for (i = 0; i < skill.steps.size(); i++) {
				stepType = ((Sequence.Step) skill.steps.get(i)).type;
				if (stepType == 3) {
					directionFlag = ((Sequence.Step) skill.steps.get(i)).duration;
				}
			}

			NativeConnection.E2();

			boolean headerPrinted = false;
			boolean hasDamage = false;
			boolean hasCritical = false;
			boolean effectPlayed = false;

			for (i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				stepType = ((Sequence.Step) skill.steps.get(i)).type;

				messageList = collectSkillMessage((Sequence.Step) skill.steps.get(i), messageList);

				// Steps 21 and 22 carry two 8.8 fixed-point coordinates packed into one int
				switch (stepType) {
					case 4:
						hasDamage = true;
						break;
					case 21:
						// Bits 16–31 of the step amount hold x and bits 0–15 hold z, each divided
						// by 256. An amount of 0x0A800300 gives x = 0x0A80 / 256 = 10.5 and z =
						// 0x0300 / 256 = 3.0. The mask drops any sign bits carried down by the
						// arithmetic shift, so both results always fall in 0 to about 255.996.
						posA.x = (float) (damage >> 16 & '\uffff') / 256.0F;
						posA.z = (float) (damage & '\uffff') / 256.0F;
						break;
					case 22:
						posB.x = (float) (damage >> 16 & '\uffff') / 256.0F;
						posB.z = (float) (damage & '\uffff') / 256.0F;
						break;
					case 40:
						hasCritical = true;
				}

				if (stepType == 1) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						// The direction is folded into the actor's range as limit + directionFlag
						// * 10000. With limit 250 this gives 10250 for flag 1, 250 for flag 0 and
						// -9750 when no type-3 step was seen.
						actor.setRange(actor.getLimit() + directionFlag * 10000);
						switch (targetInfo.kind) {
							case 10:
								if (!headerPrinted) {
									sendAllMessages(messageList);
									messageList.clear();
									ScriptManager.getInstance().getState().vibrate((byte) 1, 180, (byte) 125);
									String exclam = formatSkillUseExclamation(actor.getName());
									sendMessage(exclam, level, true);
									headerPrinted = true;
								}

								String dmgMsg = formatDamageText(targetInfo.target.getName(), damage, hasCritical);
								sendMessage(dmgMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 1, hasDamage, hasCritical);
								BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
								Vector3 myPos = PlayerActor.getInstance2().getPosition().clone();
								restoreSelfState(posA, posB);
								// The distance is measured between the two decoded positions.
								// Direction 0 draws 16 - dist and direction 1 draws dist - 1, so a
								// distance above 16 or below 1 gives a negative length.
								float dist = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw = PlayerActor.getInstance2().getRotation().y - 180.0F;
										VicinageManager.getInstance().addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist, yaw);
										break;
									case 1:
										float yaw1 = PlayerActor.getInstance2().getRotation().y;
										VicinageManager.getInstance().addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist - 1.0F, yaw1);
								}

								// The local player is put back to the position saved before
								// restoreSelfState. Only the position is restored here, not the
								// yaw.
								PlayerActor.getInstance2().setTransform(myPos);
								break;
							case 11:
								if (!headerPrinted) {
									String useMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
									sendMessage(useMsg, level, true);
									headerPrinted = true;
								}

								String toMsg = formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), damage, hasCritical);
								sendMessage(toMsg, level, true);
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 2, hasDamage, hasCritical);
								FieldCharacter fc11 = VicinageManager.getInstance().getPlayer(skill.count);
								if (fc11 == null) {
									// With no field character for skill.count, the rest of this
									// step is skipped. That includes the shared effect below and
									// the reset of level and flags.
									continue;
								}

								Vector3 playerPos = fc11.getPosition().clone();
								Vector3 targetForward = swapTargetState(fc11, posA, posB);
								float dist11 = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw11 = fc11.getRotation().y - 180.0F;
										VicinageManager.getInstance()
												.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist11, yaw11, targetForward);
										break;
									case 1:
										float yaw12 = fc11.getRotation().y;
										VicinageManager.getInstance()
												.addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist11 - 1.0F, yaw12, targetForward);
								}

								fc11.setTransform(playerPos);
								break;
							case 12:
								DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, level, (byte) 15, hasDamage, hasCritical);
								FieldCharacter fc12 = VicinageManager.getInstance().getPlayer(skill.count);
								if (fc12 == null) {
									continue;
								}

								Vector3 playerPos2 = fc12.getPosition().clone();
								Vector3 targetForward2 = swapTargetState(fc12, posA, posB);
								float dist12 = (float) posB.subtract(posA).length();
								switch (directionFlag) {
									case 0:
										float yaw12 = fc12.getRotation().y - 180.0F;
										VicinageManager.getInstance()
												.addDraw(skill.count, 500, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, 16.0F - dist12, yaw12, targetForward2);
										break;
									case 1:
										float yaw13 = fc12.getRotation().y;
										VicinageManager.getInstance()
												.addDraw(skill.count, 600, EffectScheduler.EffectType.EFFECT_BANDER_SNATCH, posA, dist12 - 1.0F, yaw13, targetForward2);
								}

								fc12.setTransform(playerPos2);
								break;
							default:
								break;
						}

						// From the second hit onward, level has been forced to 0 and both flags
						// cleared. Only the first hit gets the level and any damage or critical
						// flag gathered before it.
						EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), value, 0);
						if (!effectPlayed) {
							SePlayer.getInstance().playItem(actor, 0);
							hasDamage = false;
							hasCritical = false;
							level = 0;
							effectPlayed = true;
						} else {
							hasDamage = false;
							hasCritical = false;
							level = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			NativeConnection.a("skl = " + skill.tag);
		}

	}

	public void applyCloneSkill(boolean isLocal, boolean isTrap, int level, CharacterStats actor, SceneObject target, Sequence skill) {
		try {
			int i;
			// Every type-3 step is copied as a type-0 step with the same id and amount. The copies
			// are appended to skill.steps while this loop runs, and since their type is 0 they are
			// not copied again.
			for (i = 0; i < skill.steps.size(); i++) {
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;
				if (stepType == 3) {
					skill.addStep((byte) 0, ((Sequence.Step) skill.steps.get(i)).value, ((Sequence.Step) skill.steps.get(i)).duration);
				}
			}

			// This pass also sees the type-0 steps appended above, so each one drives its own
			// message and effect.
			for (i = 0; i < skill.steps.size(); i++) {
				int value = ((Sequence.Step) skill.steps.get(i)).value;
				int damage = ((Sequence.Step) skill.steps.get(i)).duration;
				byte stepType = ((Sequence.Step) skill.steps.get(i)).type;

				if (stepType == 0) {
					SkillTarget targetInfo = getTargetInfo(skill.count, value, stepType);
					if (targetInfo.kind != 0) {
						switch (targetInfo.kind) {
							case 1:
								String exclam = formatSkillUseExclamation(actor.getName());
								String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"), damage);
								ChatLogView.getInstance().addMessageLevel(8, 0, exclam + remaining, level);
								// The amount doubles as the remaining clone count shown in the
								// message above.
								ScriptManager.getInstance().getState().setCloneCount(damage);
								break;
							case 2:
							case 3:
								String castOn = String
										.format(ISFramework.getString("format_skill_cast_on"), targetInfo.target.getName(), actor.getName());
								sendMessage(castOn, level, true);
								break;
							case 4:
							case 7:
								String myMsg = formatTargetUseExclamation(targetInfo.source.getName(), actor.getName());
								String remaining2 = String.format(ISFramework.getString("format_skill_bunshin_left"), damage);
								ChatLogView.getInstance().addMessageLevel(8, 0, myMsg + remaining2, level);
								ScriptManager.getInstance().getState().setCloneCount(damage);
								break;
							default:
								break;
						}

						// The level is converted to float because both effect calls take a float
						// level.
						float effectLevel = level;
						EffectManager.getInstance().addEffectEntry(value, effectLevel);
						EffectManager.getInstance()
								.addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), value, effectLevel);
					}
				}
			}

			SePlayer.getInstance().playItem(actor, level);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
		}

	}

    /**
     * Plays a skill's effects in two passes over scroll.steps. The first pass only gathers
     * settings, and the second emits messages and effects for type-0 steps.
     */
    public void playSkillEffectsSimple(boolean dashed, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            // The file name comes from the caster's range, so range 12 loads "effect_12.d4d". The
            // loader's float result is scaled by 100 and truncated, so 1.5 becomes handle 150.
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            int hitTime = 0;
            int hitEffectNo = 0;
            boolean showBuff = false;
            int i = 0;
            // This pass runs before any effect is added, so a type-3 or type-43 step affects every
            // type-0 step, even ones listed before it. If several type-3 steps exist, the last one
            // sets hitTime and hitEffectNo.
            while (i < scroll.steps.size()) {
                int stepEffectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int stepHitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte stepType = ((Sequence.Step) scroll.steps.get(i)).type;
                switch (stepType) {
                    case (byte) 3:
                        hitTime = stepHitTime;
                        hitEffectNo = stepEffectNo;
                        break;
                    case (byte) 43:
                        showBuff = true;
                        break;
                    default:
                        break;
                }
                i++;
            }
            for (int i2 = 0; i2 < scroll.steps.size(); i2++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i2)).value;
                byte type = ((Sequence.Step) scroll.steps.get(i2)).type;
                // Only type-0 steps produce effects here; every other step type was consumed by
                // the first pass.
                if (((Sequence.Step) scroll.steps.get(i2)).type == (byte) 0) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    switch (t.kind) {
                        case 1:
                        // Kinds 1 and 4 share the announcement, the draw log and the optional buff
                        // line.
                        case (byte) 4:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            sendMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            if (showBuff) {
                                sendMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            // The size is applied only when the scroll held a type-3 step with a
                            // nonzero duration and value.
                            if (hitTime != 0 && hitEffectNo != 0) {
                                PlayerActor.getInstance2().setSize(hitTime, hitEffectNo);
                            }
                            break;
                        case (byte) 2:
                            // If any type-43 step is present, the cast-on line is suppressed for
                            // kinds 2 and 3, and only the effect plays.
                            if (!showBuff) {
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{t.target.getName(), caster.getName()}), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case (byte) 3:
                            if (!showBuff) {
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{t.target.getName(), caster.getName()}), delay, true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, t.source.getInstance(), t.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        default:
                            break;
                    }
                }
            }
            // The sound uses the same handle as the effects. It plays even when no step produced
            // an effect.
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            // Any exception abandons the remaining steps and the sound. It is reported with the
            // scroll tag so the failing skill can be identified.
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Announces the skill at most once per scroll, however many type-0 targets it has. The sound
     * is played afterwards only if some target asked for it.
     */
    public void playSkillEffectsWithMessage(boolean skipMes, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            prepareSkills(scroll);
            boolean alreadySendMes = false;
            boolean rc = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                if (((Sequence.Step) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    if (rt.kind != 0) {
                        switch (rt.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // alreadySendMes keeps a multi-target skill from repeating the
                                // announcement. The first matching target decides which wording is
                                // used.
                                if (!alreadySendMes) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    sendMessage(ISFramework.getString("skill_star_arts"), delay, true);
                                    rc = true;
                                    alreadySendMes = true;
                                }
                                break;
                            case 5:
                                if (!alreadySendMes) {
                                    sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                                    rc = true;
                                    alreadySendMes = true;
                                }
                                break;
                            // Kind 9 requests the sound without any message.
                            case 9:
                                rc = true;
                                break;
                            default:
                                break;
                        }
                        // Effects are added only for a nonzero caster range. Messages and the
                        // sound flag are still set when the range is zero.
                        if (caster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
                        }
                    }
                }
            }
            // The sound needs both a flagged target and a nonzero caster level.
            if (rc && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Attack variant: only kinds 1, 5 and 9 produce effects, and only kind 1 writes a log line.
     */
    public void playSkillEffectsAttack(boolean dmgSound, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            prepareSkills(scroll);
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                if (((Sequence.Step) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                    }
                }
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Walks the steps in order, so flag steps only affect damage steps that come after them. a_d,
     * s_d and phantomFlameDamage are never reset, so once set they hold for every later step.
     */
    public void applySkillDamageNumbers(boolean dmgSound, boolean accuracyDamage, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            Vector vec = new Vector();
            vec.clear();
            prepareSkills(scroll);
            int phantomFlameDamage = 0;
            boolean a_d = false;
            boolean s_d = false;
            boolean pf = false;
            boolean sendSe = false;
            int i = 0;
            while (i < scroll.steps.size()) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                // Messages from each step accumulate in vec. They are flushed only when the first
                // kind-10 target appears; otherwise this method never sends them.
                vec = collectSkillMessage((Sequence.Step) scroll.steps.get(i), vec);
                switch (type) {
                    case 3:
                        // The chain count is updated only when the scroll belongs to the local
                        // player's job id.
                        if (scroll.count == PlayerActor.getInstance2().getJobId()) {
                            BattleState.getInstance().setChainCount(hitTime);
                        }
                        break;
                    case 4:
                        a_d = true;
                        break;
                    case 23:
                        phantomFlameDamage = hitTime;
                        break;
                    case 40:
                        s_d = true;
                        break;
                }
                // Only type-1 steps resolve targets and show damage numbers.
                if (type == (byte) 1) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    if (t.kind != 0) {
                        switch (t.kind) {
                            case 10: {
                                // the phantom flame share is reported separately from the skill damage
                                int skillDamage = hitTime - phantomFlameDamage;
                                // pf makes the collected messages and the announcement go out
                                // once, before the first damage line.
                                if (!pf) {
                                    sendAllMessages(vec);
                                    vec.clear();
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    pf = true;
                                }
                                sendMessage(formatDamageText(t.target.getName(), skillDamage, s_d), delay, true);
                                // Example: hitTime 500 with a 120 phantom share logs 380 as skill
                                // damage and 120 as a separate line. The centered number still
                                // shows the full 500.
                                if (phantomFlameDamage > 0) {
                                    sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), new Object[]{Integer.valueOf(phantomFlameDamage)}), delay, true);
                                }
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 1, a_d, s_d);
                                BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, skillDamage);
                                // The phantom share is always recorded under 7365 rather than the
                                // caster's limit, even when it is 0.
                                BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 11:
                                if (!pf) {
                                    sendMessage(formatTargetUseExclamation(t.source.getName(), caster.getName()), delay, true);
                                    pf = true;
                                }
                                sendMessage(formatDamageToFromText(t.source.getName(), t.target.getName(), hitTime, s_d), delay, true);
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 2, a_d, s_d);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(t.target.getInstance(), hitTime, delay, (byte) 15, a_d, s_d);
                                break;
                            default:
                                break;
                        }
                        // The sound plays once, on the first resolved target, and is scheduled
                        // with delay.
                        if (!sendSe) {
                            SePlayer.getInstance().playItem(caster, delay);
                            sendSe = true;
                        }
                        // When a phantom share is present, the hit effect is drawn with the 1.5
                        // offsets. Both branches start at 0.0F rather than delay.
                        if (phantomFlameDamage > 0) {
                            EffectManager.getInstance().addEffectFromDataWithOffsets(caster, t.source.getInstance(), t.target.getInstance(), null, new Vector3(1.5F, 1.5F, 1.5F), effectNo, 0.0F);
                        } else {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, t.source.getInstance(), t.target.getInstance(), effectNo, 0.0F);
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            // This handler reports through NativeConnection with only the tag, not CrashReporter
            // with the exception.
            NativeConnection.reportError("skl = " + scroll.tag);
        }
    }

    /**
     * Moves the sprite to targetPos shifted by the bottom and front offsets, then records
     * saveTarget separately from the new position.
     */
    public void setSpriteTransform(FieldCharacter sprite, Vector3 targetPos, float frontOffset, float bottomOffset, Vector3 saveTarget) {
        Vector3 pos = Vector3.offset(targetPos, bottomOffset, frontOffset);
        sprite.moveToPosition(pos);
        sprite.saveTargetPos(saveTarget);
    }

    /**
     * Handles all step types in one pass. Types 0 and 3 add effects and then continue, and only
     * type-1 steps reach the damage code below.
     */
    public void playSkillHitEffects2(boolean dmgSound, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            prepareSkills(scroll);
            Vector vec = new Vector();
            boolean sendSe = false;
            boolean a_d = false;
            boolean s_d = false;
            boolean pf = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                vec = collectSkillMessage((Sequence.Step) scroll.steps.get(i), vec);
                // Like the damage-number handler, these flags persist for all later steps once a
                // type-4 or type-40 step is seen.
                if (type == 4) {
                    a_d = true;
                } else if (type == 40) {
                    s_d = true;
                }
                if (type != 1) {
                    if (type == 0) {
                        SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                        if (rt.kind == 0) {
                            continue;
                        }
                        switch (rt.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!pf) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                    sendSe = true;
                                    pf = true;
                                }
                                break;
                            case 9:
                                sendSe = true;
                                break;
                            default:
                                break;
                        }
                        if (caster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
                        }
                    } else if (type == 3 && effectNo != scroll.count) {
                        SceneObject fc = VicinageManager.getInstance().getPlayer(effectNo);
                        if (caster.getRange() != 0) {
                            if (fc != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(caster, fc.getInstance(), fc.getInstance(), effectNo, delay);
                            } else if (PlayerActor.getInstance2().getJobId() == effectNo) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(caster, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), effectNo, delay);
                            }
                        }
                    }
                    continue;
                }
                SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                if (rt.kind == 0) {
                    continue;
                }
                // a_d_skill is evaluated per damage step. The log text uses it alone, while the
                // centered number also honours the scroll-wide a_d.
                boolean a_d_skill = hasEntryOfType7(effectNo, scroll);
                switch (rt.kind) {
                    case 10:
                        if (!pf) {
                            sendAllMessages(vec);
                            vec.clear();
                            sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                            sendSe = true;
                            pf = true;
                        }
                        sendMessage(formatDamageByFlags(rt.target.getName(), hitTime, a_d_skill, s_d), delay, true);
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 1, a_d_skill || a_d, s_d);
                        BalanceDataMenu.getInstance().addDamageSimple(effectNo, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, hitTime);
                        break;
                    case 11:
                        if (!pf) {
                            sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                            sendSe = true;
                            pf = true;
                        }
                        sendMessage(formatDamageToFromByFlags(rt.source.getName(), rt.target.getName(), hitTime, a_d_skill, s_d), delay, true);
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 2, a_d_skill || a_d, s_d);
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(rt.target.getInstance(), hitTime, delay, (byte) 15, a_d_skill || a_d, s_d);
                        sendSe = true;
                        break;
                    default:
                        break;
                }
                // the hit effect is played from a copy of the caster switched to effect 7099
                CharacterStats copyCater = caster.copy();
                // Changing the copy leaves caster.getRange() untouched for the range checks on
                // later steps.
                copyCater.setRange(7099);
                EffectManager.getInstance().addEffectFromDataAtLevel(copyCater, rt.source.getInstance(), rt.target.getInstance(), effectNo, delay);
            }
            // sendSe is set by any announcing or kind-9/12 target. The sound still needs a nonzero
            // caster level.
            if (sendSe && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Like the message variant, but it announces on every matching target instead of once. Effects
     * are drawn from target to target.
     */
    public void playSkillEffectsWithTarget2(boolean dashed, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            prepareSkills(scroll);
            boolean rc = false;
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                if (((Sequence.Step) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget t = getTargetInfo(scroll.count, effectNo, type);
                    if (t.kind != 0) {
                        switch (t.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(caster.getName()), delay, true);
                                rc = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(t.source.getName(), caster.getName()), delay, true);
                                rc = true;
                                break;
                            case 9:
                                rc = true;
                                break;
                        }
                        if (caster.getRange() != 0) {
                            // Target is passed as both source and destination, so the effect stays
                            // on the target.
                            EffectManager.getInstance().addEffectFromDataAtLevel(caster, t.target.getInstance(), t.target.getInstance(), effectNo, delay);
                        }
                    }
                }
            }
            if (rc && caster.getLevel() != 0) {
                SePlayer.getInstance().playItem(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    public void playSkillEffectsWithShake(boolean dashed, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getRange() + ".d4d", 0, 2.0F) * 100.0F);
            for (int i = 0; i < scroll.steps.size(); i++) {
                int effectNo = ((Sequence.Step) scroll.steps.get(i)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(i)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(i)).type;
                if (((Sequence.Step) scroll.steps.get(i)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            // Kinds 1 and 4 restart the local player's skill-effect timer with
                            // fixed scale, limit and rate. The timer is skipped if the player has
                            // none.
                            StatTimer st = PlayerActor.getInstance2().getSkillEffect();
                            if (st != null) {
                                st.reset();
                                st.setScale(0.05f);
                                st.setLimit(1000.0f);
                                st.setRate(200.0f);
                                st.setActive(true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 2:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 4:
                            sendMessage(formatTargetUseExclamation(rt.source.getName(), caster.getName()), delay, true);
                            StatTimer st2 = PlayerActor.getInstance2().getSkillEffect();
                            if (st2 != null) {
                                st2.reset();
                                st2.setScale(0.05f);
                                st2.setLimit(1000.0f);
                                st2.setRate(200.0f);
                                st2.setActive(true);
                            }
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                    }
                }
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }

    /**
     * Plain variant: kinds 1, 5 and 9 add effects, and only kind 1 logs. The handle is loaded
     * before prepareSkills runs.
     */
    public void playSkillEffectsPlain(boolean dashed, boolean dmgJudge, int delay, CharacterStats caster, SceneObject mob, Sequence scroll) {
        try {
            String nya2 = "effect_" + caster.getRange() + ".d4d";
            int sndNo = 0;
            int effectHandle = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", nya2, 0, 2.0F) * 100.0F);
            prepareSkills(scroll);
            // sndNo is only the step index, despite its name.
            while (sndNo < scroll.steps.size()) {
                int effectNo = ((Sequence.Step) scroll.steps.get(sndNo)).value;
                int hitTime = ((Sequence.Step) scroll.steps.get(sndNo)).duration;
                byte type = ((Sequence.Step) scroll.steps.get(sndNo)).type;
                if (((Sequence.Step) scroll.steps.get(sndNo)).type == (byte) 0) {
                    SkillTarget rt = getTargetInfo(scroll.count, effectNo, type);
                    switch (rt.kind) {
                        case 0:
                            break;
                        case 1:
                            sendMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 5:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(caster, rt.source.getInstance(), rt.target.getInstance(), null, null, effectNo, delay, effectHandle, effectNo);
                            break;
                        default:
                            break;
                    }
                }
                sndNo++;
            }
            SePlayer.getInstance().playItem(caster, effectHandle);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + scroll.tag);
        }
    }
    /**
     * Plays the effect of each type 0 step on its own target. For target kinds 1, 4 and 7 it also
     * logs the use line followed by the "skill_yoaregu" line. Other step types are ignored here.
     */
    public void sendPassiveSkills(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                        case 4:
                        case 7:
                            this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                            this.sendMessage(ISFramework.getString("skill_yoaregu"), tick, true);
                            break;
                        default:
                            break;
                    }

                    // Kind 0 means no target was resolved for this step, so no effect is placed.
                    if (target.kind != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                }
            }

            // The sound plays with time 0 on every call, even when no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            // Any exception ends the remaining steps. It is reported with the skill tag and not
            // rethrown.
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Area damage. Type 4, 23 and 40 steps set state that only applies to type 1 steps later in
     * the list, so the order of the steps matters.
     */
    public void applyAreaSkill2(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean headerSent = false;
            int phantomDamage = 0;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 23:
                        // The last type 23 value seen is kept. Example: phantomDamage 120 and a
                        // type 1 amount of 500 give a damage line of 380 and a separate phantom
                        // line of 120.
                        phantomDamage = amount;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                // the message shows the damage without the phantom flame part, which is listed apart
                                int baseDamage = amount - phantomDamage;
                                // Queued messages are sent once, just before the first header, so
                                // they come before the damage lines. Messages collected after that
                                // point are not sent by this method.
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageText(target.target.getName(), baseDamage, hasType40), tick, true);
                                if (phantomDamage > 0) {
                                    this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomDamage), tick, true);
                                }

                                // The floating number shows the full amount, phantom part
                                // included, unlike the chat line.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    // The kind 11 header names the source before the actor. Queued
                                    // messages are not flushed on this path.
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                // Unknown kinds skip the effect placement below and go straight to
                                // the next step.
                                continue;
                        }

                        // The ring of effects is placed only when the actor's range is nonzero and
                        // the target id has mob data.
                        if (battleActor.getRange() != 0) {
                            BattleCharacter mobData = MobCache.getInstance().getMobById(targetId);
                            Vector3 rotation = new Vector3(0.0F, 0.0F, 0.0F);
                            if (mobData != null) {
                                // three effects placed around the target at 0, 120 and 240 degrees, each facing inward
                                int radius = mobData.getRangeK() + 1;
                                Vector3 position = target.target.getInstance().clone();
                                rotation.y = 0.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick);
                                position = target.target.getInstance().clone();
                                rotation.y = 120.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                // The three effects are staggered in time at tick, tick + 300 and
                                // tick + 600.
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick + 300);
                                position = target.target.getInstance().clone();
                                rotation.y = 240.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick + 600);
                            }
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(battleActor, tick);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Damage skill that also picks up stone skin HP values for the local player from type 14 and
     * 15 steps. These are applied only after every step has been handled.
     */
    public void applySkillWithHpSync(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            boolean playSound = false;
            boolean headerSent = false;
            boolean hasType4 = false;
            boolean hasType40 = false;
            int stoneSkinHp = -1;
            int stoneSkinMaxHp = -1;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 14:
                        // Only steps whose id matches the local player's job id are taken. Steps
                        // for other ids are ignored.
                        if (PlayerActor.getInstance2().getJobId() == targetId) {
                            stoneSkinHp = ((Sequence.Step)skillData.steps.get(i)).duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + stoneSkinHp);
                            }
                        }
                        break;
                    case 15:
                        if (PlayerActor.getInstance2().getJobId() == targetId) {
                            stoneSkinMaxHp = ((Sequence.Step)skillData.steps.get(i)).duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + stoneSkinMaxHp);
                            }
                        }
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        // Checked per target, so one target's flag does not carry over to another.
                        boolean hasType7 = this.hasEntryOfType7(targetId, skillData);
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    // The sound is played only if some step sets this flag.
                                    playSound = true;
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageByFlags(target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType7 || hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    playSound = true;
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType7 || hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType7 || hasType4, hasType40);
                                playSound = true;
                                break;
                            default:
                                break;
                        }

                        // The range is set to 7099 on the copy rather than on battleActor, so
                        // later steps and the sound use the actor's own range.
                        CharacterStats effectActor = battleActor.copy();
                        effectActor.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                } else if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            if (!headerSent) {
                                this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                playSound = true;
                                headerSent = true;
                            }
                            break;
                        case 9:
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    // For type 0 steps the effect needs both a resolved target and a nonzero
                    // range.
                    if (target.kind != 0 && battleActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                } else if (type == 3 && targetId != skillData.count) {
                    SceneObject player = VicinageManager.getInstance().getPlayer(targetId);
                    if (battleActor.getRange() != 0) {
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, player.getInstance(), player.getInstance(), targetId, tick);
                        } else if (PlayerActor.getInstance2().getJobId() == targetId) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), targetId, tick);
                        }
                    }
                }
            }

            // A level of 0 mutes the sound even when a step asked for it.
            if (playSound && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }

            // Both values start at -1, which means not received. The size is set only when both a
            // type 14 and a type 15 step were seen. A value of 0 is accepted.
            if (stoneSkinHp >= 0 && stoneSkinMaxHp >= 0) {
                PlayerActor.getInstance2().setSize(stoneSkinHp, stoneSkinMaxHp);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Flags are collected in a separate first pass, so a type 7 or 40 step affects every hit
     * wherever it sits in the list.
     */
    public void applyDamageSkill2(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skillData);
            boolean played = false;
            boolean headerSent = false;
            boolean hasType7 = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                switch(type) {
                    case 7:
                        hasType7 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }
            }

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageByFlags(target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType7, hasType40);
                                // This is the only caller here that passes the type 7 flag to the
                                // balance record.
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), hasType7, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                String text;
                                try {
                                    text = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, hasType7, hasType40);
                                }
                                catch (Exception ex)
                                {
                                    NativeConnection.reportError("skl = " + skillData.tag);
                                    // This return leaves the whole method, so the rest of the
                                    // steps and the final sound are skipped.
                                    return;
                                }

                                this.sendMessage(text, tick, true);

                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType7, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType7, hasType40);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                        // The sound plays at the end only if at least one target got an effect.
                        played = true;
                    }
                }
            }

            if (played) {
                SePlayer.getInstance().playItem(battleActor, tick);
            }
        } catch (Exception e) {
            // Unlike most of the other methods, errors here are sent through NativeConnection
            // without the exception itself.
            NativeConnection.reportError("skl = " + skillData.tag);
        }

    }

    /**
     * Multi-hit variant. The type 4 and 40 flags are cleared after each hit that is shown.
     */
    public void applyMultiHitSkill3(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean played = false;
            boolean hasType4 = false;
            boolean headerSent = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageText(target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                // Unknown kinds skip the effect, the sound and the flag reset.
                                continue;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                        if (!played) {
                            // The sound plays once, on the first hit that is shown.
                            SePlayer.getInstance().playItem(battleActor, tick);
                            played = true;
                        }

                        // Clearing the flags here limits a type 4 or 40 step to the next hit that
                        // follows it.
                        hasType4 = false;
                        hasType40 = false;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Debuff use. Kind 1 logs the actor's use line, and kind 5 logs the source's use on the actor.
     * Both kinds get an effect.
     */
    public void applyDebuffSkill(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                            this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                            break;
                        case 5:
                            this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                            break;
                        default:
                            break;
                    }

                    if (target.kind != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                }
            }

            // As in sendPassiveSkills, the sound plays with time 0 regardless of targets.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    public void applyGroupSkill(boolean mobMode, boolean autoTarget, int tick, CharacterStats battleActor, SceneObject mob, Sequence skillData) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skillData);
            // one effect per delay slot; each slot is shown 900 ticks after the previous one
            boolean[] slotShown = new boolean[Math.max(1, skillData.steps.size() / 2)];
            // The slot is set by type 29 steps and stays in force for later hits until the next
            // type 29. Example: 7 steps give 3 slots, numbered 0 to 2.
            int slot = 0;
            boolean hasType4 = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((Sequence.Step)skillData.steps.get(i)).value;
                int amount = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                switch(type) {
                    case 3:
                        // Type 3 changes the local player's effect mode only when the skill count
                        // equals the local player's job id.
                        if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                            PlayerActor.getInstance2().effectMode = amount;
                            PlayerActor.getInstance2().playEffect(true);
                        }
                        break;
                    case 4:
                        hasType4 = true;
                        break;
                    case 29:
                        slot = amount;
                        break;
                    case 40:
                        hasType40 = true;
                        break;
                    default:
                        break;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                for(int j = 0; j < messages.size(); ++j) {
                                    if (slot == 0) {
                                        // With slot 0, queued messages are sent with time 0, not
                                        // with tick.
                                        this.sendMessage((String)messages.get(j), 0, true);
                                    } else {
                                        // Delayed slots use the local sender with time 900 * slot
                                        // + tick. Example: tick 100 and slot 2 give 1900.
                                        this.sendLocalMessage((String)messages.get(j), 900 * slot + tick, true);
                                    }
                                }

                                messages.clear();
                                String damageText = formatDamageText(target.target.getName(), amount, hasType40);
                                if (slot == 0) {
                                    this.sendMessage(damageText, tick, true);
                                } else {
                                    this.sendLocalMessage(damageText, 900 * slot + tick, true);
                                }

                                // The floating number uses the same delay as the chat line, so the
                                // two appear together.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                // A kind 10 hit also sets the local combo count to the actor's
                                // limit and resets the script state mode to 0.
                                PlayerActor.getInstance2().comboCount = battleActor.getLimit();
                                ScriptManager.getInstance().getState().setMode(0);
                                break;
                            case 11:
                                String damageToFromText = this.formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40);
                                if (slot == 0) {
                                    this.sendMessage(damageToFromText, tick, true);
                                } else {
                                    this.sendLocalMessage(damageToFromText, 900 * slot + tick, true);
                                }

                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        // Only the first hit in each slot places an effect. Later hits in the same
                        // slot show text only.
                        if (!slotShown[slot]) {
                            slotShown[slot] = true;
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick + 900 * slot);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(battleActor, tick);
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skillData.tag);
        }

    }
    /**
     * These constants are kind codes returned in SkillTarget.kind by getTargetInfo. Some methods
     * match the same codes as literals, for example 10, 11, 1 and 9, so renumbering a constant
     * does not update those cases.
     */
    private static final int AILMENT_INVALID_SOURCE = 7;
    private static final int AILMENT_SELF_HIT = 5;
    private static final int AILMENT_STATUS_APPLIED = 4;
    private static final int DAMAGE_RESULT_BLOCKED = 12;
    private static final int DAMAGE_RESULT_MUTUAL = 11;

    /**
     * Damage skill. Steps of type 4 and 40 set the number and ailment display flags used by later
     * type-1 steps. Because flags only turn on, their position in the step list decides which hits
     * are affected. The caster header is sent once per call; per-target damage lines are sent for
     * every hit.
     */
    public void applyDamageSkill3(boolean scenarioOverride, boolean hasNextSkill, int casterType, CharacterStats caster, SceneObject targetDefault, Sequence skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean quickAilment = false;
            messages.clear();
            prepareSkills(skillData);
            boolean headerShown = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int line = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                // Every step goes through collectSkillMessage, and each branch below stores its
                // result back into messages. That makes the three branches equivalent for
                // messages; they differ only in the flags they set.
                Vector messages2 = collectSkillMessage(skillData.steps.get(i), messages);
                if (eventType == 4) {
                    displayStatusFormat = true;
                    messages = messages2;
                } else {
                    if (eventType == 40) {
                        quickAilment = true;
                        messages = messages2;
                    } else {
                        messages = messages2;
                    }
                }
                if (eventType == 1) {
                    messages = messages2;
                    SkillTarget damageTarget = getTargetInfo(skillData.count, value, eventType);
                    int damageResult = damageTarget.kind;
                    if (damageResult == 0) {
                        // A kind-0 result skips the layered effect below as well, not just the
                        // messages.
                        continue;
                    } else {
                        switch (damageResult) {
                            case 10:
                                // Pending messages are flushed on every kind-10 hit, not only
                                // before the first header. Text gathered between two hits is
                                // therefore sent right before the second hit's line.
                                sendAllMessages(messages);
                                messages.clear();
                                if (!headerShown) {
                                    sendMessage(formatSkillUseExclamation(caster.getName()), casterType, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageText(damageTarget.target.getName(), line, quickAilment), casterType, true);
                                // The byte argument selects the text style. Here 1 is used for
                                // kind 10, 2 for kind 11 and 15 for kind 12.
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 1, displayStatusFormat, quickAilment);
                                // The damage is recorded in the balance menu only for kind 10.
                                // Kinds 11 and 12 show text but are not counted.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, caster.getLimit(), false, line);
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                if (!headerShown) {
                                    sendMessage(formatTargetUseExclamation(damageTarget.source.getName(), caster.getName()), casterType, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageToFromText(damageTarget.source.getName(), damageTarget.target.getName(), line, quickAilment), casterType, true);
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 2, displayStatusFormat, quickAilment);
                                break;
                            case DAMAGE_RESULT_BLOCKED:
                                DamageTextManager.addCenteredText(damageTarget.target.getInstance(), line, casterType, (byte) 15, displayStatusFormat, quickAilment);
                                break;
                        }
                        // This runs for any non-zero kind, including kinds the switch does not
                        // handle, so unknown results still get an effect.
                        EffectManager.getInstance().addEffectFromDataAtLevel(caster, damageTarget.target.getInstance(), damageTarget.target.getInstance(), value, casterType);
                    }
                }
            }
            // The sound plays once after the loop, even when no step produced a hit. If an
            // exception is thrown, it is skipped, because the catch only logs the tag.
            SePlayer.getInstance().playItem(caster, casterType);
        } catch (Exception e) {
            com.galnenia.iruna_alpha.Native.NativeConnection.debugLog("skl = " + skillData.tag);
        }
    }

    /**
     * Buff skill. Only step types 0 and 1 are looked up. Kind 1 sends a header and the buff line
     * for every such step, so several kind-1 steps repeat the header.
     */
    public void applyBuffSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventId = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                if (eventType == 0 || eventType == 1) {
                    SkillTarget buffTarget = getTargetInfo(skillData.count, value, eventType);
                    int buffResult = buffTarget.kind;
                    if (buffResult != 0) {
                        switch (buffResult) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                sendMessage(ISFramework.getString("skill_blood_lust_add_buff"), skillLevel, true);
                                break;
                            case AILMENT_SELF_HIT:
                                sendMessage(formatTargetUseExclamation(buffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, buffTarget.target.getInstance(), buffTarget.target.getInstance(), value, skillLevel);
                    }
                }
            }
            // The second argument is always 0 here, regardless of skillLevel.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Debuff skill. Only the duration of each step is shown as the number. The variable named
     * eventType holds duration, and eventId holds the step type.
     */
    public void applyDebuffSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0 || eventId == 1) {
                    SkillTarget debuffTarget = getTargetInfo(skillData.count, value, eventId);
                    int debuffResult = debuffTarget.kind;
                    if (debuffResult != 0) {
                        switch (debuffResult) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                break;
                            case AILMENT_SELF_HIT:
                                sendMessage(formatTargetUseExclamation(debuffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                sendMessage(formatTargetUseExclamation(debuffTarget.source.getName(), attacker.getName()), skillLevel, true);
                                sendMessage(formatDamageToFrom(debuffTarget.source.getName(), debuffTarget.target.getName(), eventType), skillLevel, true);
                                // The colour argument -1 is passed unchanged. The style byte 2
                                // matches the mutual-hit style used in the damage methods.
                                DamageTextManager.addTextAt(debuffTarget.target.getInstance(), -1, eventType, skillLevel, (byte) 2);
                                break;
                        }
                        // Effects are added only for kinds 10, 11 and 12, while messages are sent
                        // for kinds 1, 5 and 11. Kind 11 is the only code that gets both.
                        switch (debuffTarget.kind) {
                            case 10:
                            case DAMAGE_RESULT_MUTUAL:
                            case DAMAGE_RESULT_BLOCKED:
                                EffectManager.getInstance().addEffectFromDataAtLevel(attacker, debuffTarget.target.getInstance(), debuffTarget.target.getInstance(), value, skillLevel);
                                break;
                        }
                        // The sound plays at most once per call, on the first step with a non-zero
                        // kind, even if that kind gets no message or effect.
                        if (!effectSeLevel) {
                            SePlayer.getInstance().playItem(attacker, 0);
                            effectSeLevel = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attack skill with repositioning. Steps of type 21 and 22 set the origin and attacker
     * positions that later kind-10/11/12 hits use. Those steps must come before the hit step in
     * the list, or the hit uses the zero vectors.
     */
    public void applyAttackSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean quickAilment = false;
            messages.clear();
            prepareSkills(skillData);
            Vector3 originPos = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 attackerPos = new Vector3(0.0f, 0.0f, 0.0f);
            com.galnenia.iruna_alpha.Native.NativeConnection.prepareMotion();
            boolean motionShown = false;
            boolean headerShown = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int iArg2 = skillData.steps.get(i).duration;
                byte eventType = skillData.steps.get(i).type;
                messages = collectSkillMessage(skillData.steps.get(i), messages);
                if (eventType == 3) {
                    // The effect mode is applied only when skillData.count equals the local
                    // player's job id. Other casters' type-3 steps are ignored.
                    if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = iArg2;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                } else {
                    if (eventType != 4) {
                        if (eventType != 21) {
                            if (eventType != 22) {
                                if (eventType == 40) {
                                    quickAilment = true;
                                }
                            } else {
                                // packed position: high 16 bits x, low 16 bits z, in 1/256 units
                                attackerPos.x = ((iArg2 >> 16) & 65535) / 256.0f;
                                attackerPos.z = (iArg2 & 65535) / 256.0f;
                            }
                        } else {
                            // This uses the same packing as the attacker position below. For
                            // example, 0x01000080 gives x = 256/256 = 1.0 and z = 128/256 = 0.5.
                            // The mask keeps both values in 0 to about 255.996, never negative.
                            originPos.x = ((iArg2 >> 16) & 65535) / 256.0f;
                            originPos.z = (iArg2 & 65535) / 256.0f;
                        }
                    } else {
                        displayStatusFormat = true;
                    }
                }
                if (eventType == 1) {
                    SkillTarget attackTarget = getTargetInfo(skillData.count, value, eventType);
                    int attackResult = attackTarget.kind;
                    if (attackResult == 0) {
                    } else {
                        switch (attackResult) {
                            case 10:
                                if (!headerShown) {
                                    // Unlike the damage method above, pending messages here are
                                    // flushed only before the first header. Later text stays
                                    // queued and is not sent by this method.
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageText(attackTarget.target.getName(), iArg2, quickAilment), skillLevel, true);
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 1, displayStatusFormat, quickAilment);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, iArg2);
                                // State is restored before the move, so movePlayerTo starts from
                                // the origin and attacker positions decoded from earlier steps.
                                restoreSelfState(originPos, attackerPos);
                                // The player is moved 4 units along the source's y direction
                                // less 180, the way opposite to the source's facing.
                                movePlayerTo(attackerPos, 4.0f, attackTarget.source.getDirection().y - 180.0f);
                                if (GameConfig.comboSyncMode != 0) {
                                    // The combo count is copied only when comboSyncMode is
                                    // non-zero.
                                    PlayerActor.getInstance2().comboCount = attacker.getLimit();
                                }
                                // Only kind 10, the caster's own hit, starts this script effect.
                                ScriptManager.getInstance().getState().vibrate((byte) 1, 180, (byte) 125);
                                break;
                            case 11:
                                if (!headerShown) {
                                    sendMessage(formatTargetUseExclamation(attackTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    headerShown = true;
                                }
                                sendMessage(formatDamageToFromText(attackTarget.source.getName(), attackTarget.target.getName(), iArg2, quickAilment), skillLevel, true);
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 2, displayStatusFormat, quickAilment);
                                FieldCharacter player = VicinageManager.getInstance().getPlayer(skillData.count);
                                if (player == null) {
                                    // With no nearby character for skillData.count, continue skips
                                    // the sound and the layered effect for this step. The text and
                                    // message above have already been sent.
                                    continue;
                                } else {
                                    // swapTargetState returns the value that is passed on as the
                                    // last argument of setSpriteTransform. The other character is
                                    // then placed at attackerPos, facing opposite its own position
                                    // y.
                                    Vector3 orig2 = swapTargetState(player, originPos, attackerPos);
                                    setSpriteTransform(player, attackerPos, 4.0f, player.getPosition().y - 180.0f, orig2);
                                    break;
                                }
                            case DAMAGE_RESULT_BLOCKED:
                                DamageTextManager.addCenteredText(attackTarget.target.getInstance(), iArg2, skillLevel, (byte) 15, displayStatusFormat, quickAilment);
                                FieldCharacter player2 = VicinageManager.getInstance().getPlayer(skillData.count);
                                if (player2 == null) {
                                    continue;
                                } else {
                                    Vector3 orig3 = swapTargetState(player2, originPos, attackerPos);
                                    setSpriteTransform(player2, attackerPos, 4.0f, player2.getPosition().y - 180.0f, orig3);
                                    break;
                                }
                        }
                        // The hit sound plays once per call, on the first hit that reaches this
                        // point. A hit skipped by continue does not count.
                        if (!motionShown) {
                            SePlayer.getInstance().playItem(attacker, skillLevel);
                            motionShown = true;
                        }
                        // Unlike the other methods, the effect goes from the source instance to
                        // the target instance, with a 0.0f final argument instead of skillLevel.
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, attackTarget.source.getInstance(), attackTarget.target.getInstance(), value, 0.0f);
                    }
                }
            }
        } catch (Exception e) {
            com.galnenia.iruna_alpha.Native.NativeConnection.debugLog("skl = " + skillData.tag);
        }
    }

    /**
     * Heal skill. Only type-0 steps are used. The step's duration is the healed amount shown and
     * recorded; value is used only for the lookup and the effect.
     */
    public void applyHealSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            boolean displayStatusFormat = false;
            Vector messages = new Vector();
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget healTarget = getTargetInfo(skillData.count, value, eventId);
                    int healResult = healTarget.kind;
                    if (healResult == 0) {
                    } else {
                        switch (healResult) {
                            case 1:
                            case 2:
                                // displayStatusFormat only marks that the header was sent. It is
                                // shared by both case groups, so only the first qualifying hit
                                // produces a header.
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), healTarget.target.getName(), Integer.valueOf(eventType)), skillLevel, true);
                                // -16711936 is the int value of 0xFF00FF00, passed as the colour
                                // argument.
                                DamageTextManager.addTextAt(healTarget.target.getInstance(), -16711936, eventType, skillLevel, (byte) 1);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), eventType);
                                break;
                            case AILMENT_STATUS_APPLIED:
                            case AILMENT_SELF_HIT:
                            case AILMENT_INVALID_SOURCE:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatTargetUseExclamation(healTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                        }
                        // Only one layered effect is added per call, on the caster side (source),
                        // for the first non-zero result.
                        if (!effectSeLevel) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, healTarget.source.getInstance(), healTarget.source.getInstance(), value, skillLevel);
                            effectSeLevel = true;
                        }
                    }
                }
            }
            // This plays after the loop, even when nothing was healed.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Status skill. Only type-1 steps are used. A header is sent once, either the self form (10)
     * or the other-user form (11), whichever comes first. No per-target line is sent.
     */
    public void applyStatusSkill2(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            boolean displayStatusFormat = false;
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                byte eventType = skillData.steps.get(i).type;
                if (eventType == 1) {
                    SkillTarget statusTarget = getTargetInfo(skillData.count, value, eventType);
                    int statusResult = statusTarget.kind;
                    if (statusResult == 0) {
                    } else {
                        switch (statusResult) {
                            case 10:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                            case DAMAGE_RESULT_MUTUAL:
                                if (!displayStatusFormat) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    sendMessage(formatTargetUseExclamation(statusTarget.source.getName(), attacker.getName()), skillLevel, true);
                                    displayStatusFormat = true;
                                }
                                break;
                        }
                        // Only the first non-zero result gets an effect; later targets get none.
                        if (!effectSeLevel) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, statusTarget.target.getInstance(), statusTarget.target.getInstance(), value, skillLevel);
                            effectSeLevel = true;
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Blood Paint. The sound plays only if at least one step returned kind 1 and
     * attacker.getLevel() is non-zero.
     */
    public void applyBloodPaintSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget bloodTarget = getTargetInfo(skillData.count, value, eventId);
                    int bloodResult = bloodTarget.kind;
                    if (bloodResult != 0) {
                        if (bloodResult == 1) {
                            sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                            sendMessage(ISFramework.getString("skill_blood_paint_power_up"), skillLevel, true);
                            effectSeLevel = true;
                        }
                        // Effects are added only when attacker.getRange() is non-zero, for every
                        // non-zero kind.
                        if (attacker.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, bloodTarget.target.getInstance(), bloodTarget.target.getInstance(), value, skillLevel);
                        }
                    }
                }
            }
            if (effectSeLevel) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Surprise skill. Type-0 steps announce the skill and play the loaded effect; type-3 steps
     * show damage formatted by the leading modifier steps.
     */
    public void applyBikkuriSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            // The loader's float result is scaled by 100 and truncated, for example 1.234 becomes
            // 123. This int is passed as the sound or effect id below. The file name depends on
            // attacker.getRange().
            int fGDID = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            Vector messages = new Vector();
            messages.clear();
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget surpriseTarget = getTargetInfo(skillData.count, value, eventId);
                    int surpriseResult = surpriseTarget.kind;
                    if (surpriseResult != 0) {
                        if (surpriseResult != 1) {
                            if (surpriseResult == AILMENT_SELF_HIT) {
                                sendMessage(formatTargetUseExclamation(surpriseTarget.source.getName(), attacker.getName()), skillLevel, true);
                                SePlayer.getInstance().playItem(attacker, fGDID);
                            }
                        } else {
                            sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), skillLevel, true);
                            SePlayer.getInstance().playItem(attacker, fGDID);
                        }
                    }
                } else {
                    if (eventId == 3) {
                        // The lookup uses type 1 even though this step's type is 3, so it resolves
                        // the same way a damage step would.
                        SkillTarget skillTarget = getTargetInfo(skillData.count, value, 1);
                        int damageTo = skillTarget.kind;
                        if (damageTo != 0) {
                            boolean displayDamageFormat = false;
                            boolean displayStatusFormat = false;
                            int kindEffect = 0;
                            int cnt = 0;
                            // The scan always starts at step 0, not at the current step. Every
                            // type-3 step therefore sees the same flags and kindEffect.
                            int max = skillData.steps.size();
                            // reads the leading modifier steps, stopping at the first other step
                            while (true) {
                                if (cnt >= max) {
                                    break;
                                }
                                if (skillData.steps.get(cnt).type == 7) {
                                    displayDamageFormat = true;
                                    cnt++;
                                } else if (skillData.steps.get(cnt).type == 40) {
                                    displayStatusFormat = true;
                                    cnt++;
                                } else {
                                    if (skillData.steps.get(cnt).type == 43) {
                                        // If several type-43 steps lead the list, the last one's
                                        // duration wins.
                                        kindEffect = skillData.steps.get(cnt).duration;
                                        cnt++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            switch (damageTo) {
                                case 10:
                                    sendMessage(formatDamageByFlags(skillTarget.target.getName(), eventType, displayDamageFormat, displayStatusFormat), skillLevel, true);
                                    DamageTextManager.addCenteredText(skillTarget.target.getInstance(), eventType, skillLevel, (byte) 1, displayDamageFormat, displayStatusFormat);
                                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, skillLevel);
                                    BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), displayDamageFormat, eventType);
                                    // Only kindEffect values 1 and 2 enqueue a sound (11 or 15).
                                    // Any other value enqueues nothing.
                                    if (kindEffect == 1) {
                                        SePlayer.getInstance().enqueue(11, fGDID);
                                        break;
                                    } else if (kindEffect == 2) {
                                        SePlayer.getInstance().enqueue(15, fGDID);
                                        break;
                                    }
                                    break;
                                // A mutual hit shows text and an effect but sends no chat message
                                // and is not recorded in the balance menu.
                                case DAMAGE_RESULT_MUTUAL:
                                    DamageTextManager.addCenteredText(skillTarget.target.getInstance(), eventType, skillLevel, (byte) 1, displayDamageFormat, displayStatusFormat);
                                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, skillLevel);
                                    if (kindEffect == 1) {
                                        SePlayer.getInstance().enqueue(11, fGDID);
                                        break;
                                    } else if (kindEffect == 2) {
                                        SePlayer.getInstance().enqueue(15, fGDID);
                                        break;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Excess Magic. The header is sent once, on the first kind-1 result. The sound needs a result
     * of kind 1, 5 or 9 and a non-zero attacker.getLevel().
     */
    public void applyExcessMagicSkill(boolean forceLog, boolean isPlayerSkill, int skillLevel, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            prepareSkills(skillData);
            boolean hitTargetSeLevel = false;
            boolean effectSeLevel = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = skillData.steps.get(i).value;
                int eventType = skillData.steps.get(i).duration;
                byte eventId = skillData.steps.get(i).type;
                if (eventId == 0) {
                    SkillTarget excessTarget = getTargetInfo(skillData.count, value, eventId);
                    int excessResult = excessTarget.kind;
                    if (excessResult != 0) {
                        if (excessResult != 1) {
                            // Kinds 5 and 9 enable the sound without sending any message.
                            if (excessResult == AILMENT_SELF_HIT || excessResult == 9) {
                                hitTargetSeLevel = true;
                            }
                        } else {
                            if (!effectSeLevel) {
                                sendMessage(formatSkillUseExclamation(attacker.getName()), skillLevel, true);
                                sendMessage(ISFramework.getString("skill_excess_magic"), skillLevel, true);
                                effectSeLevel = true;
                            }
                            hitTargetSeLevel = true;
                        }
                        // This effect goes from source to target, unlike Blood Paint, which uses
                        // the target for both. It is added only when attacker.getRange() is
                        // non-zero.
                        if (attacker.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, excessTarget.source.getInstance(), excessTarget.target.getInstance(), value, skillLevel);
                        }
                    }
                }
            }
            if (hitTargetSeLevel) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applySkillHits(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skill);

            // One flag per effect slot, so each slot's effect plays at most once per call however
            // many hit steps share it. The size is half the step count, with a floor of 1 so an
            // empty or one-step sequence still gets a slot 0.
            boolean[] handledEffect = new boolean[Math.max(1, skill.steps.size() / 2)];
            int effectIndex = 0;
            boolean hasNumberEntry = false;
            boolean hasSkillEntry = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                // Messages build up across steps and are only sent when a kind-10 hit arrives. A
                // sequence with no kind-10 hit never sends the collected lines.
                messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(i), messages);

                switch (type) {
                    // Type 4 and type 40 only switch flags on; nothing switches them off. From
                    // this step onward, every damage text and message in this call is styled with
                    // them.
                    case 4 -> hasNumberEntry = true;
                    case 3 -> {
                        // The effect mode only changes when the sequence's count equals the local
                        // player's job id. Other sequences leave the player's effect state as it
                        // is.
                        if (skill.count == PlayerActor.getInstance2().getJobId()) {
                            PlayerActor.getInstance2().effectMode = value;
                            PlayerActor.getInstance2().playEffect(true);
                        }
                    }
                    // Type 29 sets the effect slot for every later step in the loop, not just the
                    // next one. A step placed before it still uses the earlier slot.
                    case 29 -> effectIndex = value;
                    case 40 -> hasSkillEntry = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);

                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                for (int j = 0; j < messages.size(); ++j) {
                                    if (effectIndex == 0) {
                                        this.sendMessage((String) messages.get(j), 0, true);
                                    } else {
                                        // A nonzero effect slot shifts the channel by whole
                                        // thousands. For example, slot 2 with index 7 sends on
                                        // 2007, which keeps it apart from the plain index range
                                        // that slot 0 uses.
                                        this.sendLocalMessage((String) messages.get(j), effectIndex * 1000 + index, true);
                                    }
                                }
                                // The buffer is cleared before the damage line is sent, so the
                                // collected lines come before the damage text and are not sent a
                                // second time by a later kind-10 hit.
                                messages.clear();

                                String message = this.formatDamageText(info.target.getName(), value, hasSkillEntry);
                                int sound = index;
                                if (effectIndex == 0) {
                                    this.sendMessage(message, sound, true);
                                } else {
                                    this.sendLocalMessage(message, effectIndex * 1000 + sound, true);
                                }

                                byte kind = 1;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                                // The combo count is overwritten with the actor's limit rather
                                // than added to, so it shows the most recent kind-10 hit.
                                PlayerActor.getInstance2().comboCount = actor.getLimit();

                                ScriptManager.getInstance().getState().setMode(0);
                            }
                            case 11 -> {
                                String message = this.formatDamageToFromText(info.source.getName(), info.target.getName(), value, hasSkillEntry);
                                int sound = index;
                                if (effectIndex == 0) {
                                    this.sendMessage(message, sound, true);
                                } else {
                                    this.sendLocalMessage(message, effectIndex * 1000 + sound, true);
                                }

                                byte kind = 2;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                            }
                            case 12 -> {
                                byte kind = 15;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                            }
                        }

                        // The flag is checked after the message and damage-text work, so every hit
                        // still shows its number and log line while only the first hit in a slot
                        // starts the visual effect.
                        if (!handledEffect[effectIndex]) {
                            handledEffect[effectIndex] = true;
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index + effectIndex * 1000);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, index);
        } catch (Exception e) {
            // Any exception stops the rest of the sequence. Steps already handled keep their
            // messages and effects, and only the sequence tag is passed on.
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyBloodthrowSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(ISFramework.getString("skill_bloodthrow_log_critical"), index, true);
                                this.sendMessage(ISFramework.getString("skill_bloodthrow_log_bleeding"), index, true);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                }
            }

            // The sound plays with 0 instead of the caller's index, so it does not depend on the
            // slot the messages used.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyOverClockSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            int overlocValue = 0;

            // This first pass must finish before any messages go out, because the branches in the
            // second pass depend on the last type-3 value in the whole sequence, not just on
            // earlier steps.
            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;

                if (((Sequence.Step) skill.steps.get(i)).type == 3) {
                    overlocValue = value;
                    if (step == PlayerActor.getInstance2().getJobId()) {
                        // A negative value is clamped to 0 for the crit count only. The unclamped
                        // value is still kept in overlocValue, because the -1 and -2 branches
                        // below depend on it.
                        if (value < 0) {
                            value = 0;
                        }

                        BattleState.getInstance().setCritCount(value);
                    }
                }
            }

            boolean sent = false;
            boolean hasTarget = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                if (!sent) {
                                    // -2 sends nothing but still marks the sequence as handled, so
                                    // no effect or sound plays for this sequence.
                                    if (overlocValue == -2) {
                                        sent = true;
                                        hasTarget = true;
                                    } else {
                                        String message;
                                        if (overlocValue == -1) {
                                            message = String.format(ISFramework.getString("over_clock_receive_recoil_damage_when_attacked"), value);
                                            // The -1 line goes to local channel 100 instead of the
                                            // caller's index.
                                            this.sendLocalMessage(message, 100, true);
                                            sent = true;
                                            hasTarget = true;
                                        } else if (overlocValue == 100) {
                                            message = this.formatSkillUseExclamation(actor.getName());
                                            this.sendMessage(message, index, true);
                                            EffectManager.getInstance().applyDefaultShake();
                                            sent = true;
                                        } else {
                                            message = String.format(ISFramework.getString("over_clock_receive_recoil_damage_on_attack"), value);
                                            this.sendMessage(message, index, true);
                                            // The end-of-concentration line is added when the
                                            // value is 0 or below. It cannot be -1 or -2 here
                                            // because those cases are handled above.
                                            if (overlocValue <= 0) {
                                                message = ISFramework.getString("over_clock_end_of_concentration");
                                                ChatLogView.getInstance().addMessageLevel(8, 0, message, index);
                                            }
                                            sent = true;
                                            hasTarget = true;
                                        }
                                    }
                                }
                            }
                            case 5 -> {
                                if (!sent) {
                                    if (overlocValue != 100) {
                                        sent = true;
                                        hasTarget = true;
                                    } else {
                                        String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                        this.sendMessage(message, index, true);
                                        sent = true;
                                    }
                                }
                            }
                            // Kind 9 sends no message and only blocks the effect when the value is
                            // not 100.
                            case 9 -> {
                                if (overlocValue != 100) {
                                    hasTarget = true;
                                }
                            }
                        }

                        // hasTarget is shared across steps, so the sound and effect run at most
                        // once per call and only if no earlier step set it.
                        if (!hasTarget) {
                            SePlayer.getInstance().playItem(actor, 0);
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                            hasTarget = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applySummonDemeritSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean hasTarget = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                String message = this.formatSummonSkillUse(actor.getName());
                                this.sendMessage(message, index, true);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
                                hasTarget = true;
                            }
                            case 5, 9 -> hasTarget = true;
                        }

                        // The effect is skipped for a level-0 actor, but the messages above are
                        // still sent.
                        if (actor.getLevel() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                        }
                    }
                }
            }

            // The sound needs both a matched target kind and a nonzero actor status.
            if (hasTarget) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            // This method reports the exception itself rather than only the tag, unlike the
            // methods that use the native call.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyDamageSkillWithFlags(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean hasFlag7 = false;
            boolean hasFinal = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                // amount and value both read the same duration field, and amount is the one used
                // for display.
                int amount = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;
                // These flags are re-checked for every step and never cleared. Once a step
                // matches, the rest of the sequence is styled with the flag.
                if (this.hasEntryOfType7(step, skill)) {
                    hasFlag7 = true;
                }

                if (this.hasSkillTypeForTarget40(step, skill)) {
                    hasFinal = true;
                }

                if (type == 6) {
                    // Type-6 steps are resolved as if they were type 1, so they reach the same
                    // 10/11/12 target kinds as ordinary hits.
                    SkillTarget info = this.getTargetInfo(skill.count, step, 1);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                // Only type-6 kind-10 hits move the player toward the target
                                // before the messages are sent.
                                PlayerActor.getInstance2().approachTarget(step);
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                            }
                            case 11 -> {
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                            case 12 -> {
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                            }
                            case 11 -> {
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                            case 12 -> {
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyHealSkill3(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean announced = false;

            for(int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                byte type = ((Sequence.Step)skill.steps.get(i)).type;
                // In release mode 1, the local player's own type-3 entries are recorded with -1 in
                // place of a step id.
                if (ReportConfig.getReleaseMode() == 1 && type == 3 && step == PlayerActor.getInstance2().getJobId()) {
                    BalanceDataMenu.getInstance().recordTypedDamage(-1, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                }

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    switch (info.kind) {
                        case 2:
                        case 3:
                            if (!announced) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                announced = true;
                            }

                            if (ReportConfig.getReleaseMode() == 1) {
                                if (info.kind == 4) {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                                }

                                // The summons recovery is recorded when the native lookup for this
                                // step returns 4, separately from the skill recovery check above
                                // it.
                                if (NativeConnection.r(step) == 4) {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLimit(), value);
                                }
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value), index, true);
                            // -16711936 is opaque green as ARGB (0xFF00FF00), used for heal
                            // numbers.
                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, (byte)1);
                            break;
                        case 4:
                        case 5:
                            if (!announced) {
                                String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                this.sendMessage(message, index, true);
                                announced = true;
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value), index, true);
                            byte textKind = 1;
                            // The same source is shown with text kind 2 when the kind is 5 and
                            // kind 1 when it is 4.
                            if (info.kind == 5) {
                                textKind = 2;
                            }

                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, textKind);
                            break;
                        case 8:
                        case 9:
                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, (byte)15);
                            break;
                        // Kind 0 skips the effect call below. Any other kind not listed still
                        // falls through to the effect without a message.
                        case 0:
                            continue;
                        default:
                            break;
                    }

                    // Heal effects run from the source position to the target position. Most other
                    // methods here use the target position for both ends.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index);
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyPoisonSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for(int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                byte type = ((Sequence.Step)skill.steps.get(i)).type;
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    switch (info.kind) {
                        case 10:
                            String message = String.format(ISFramework.getString("format_skill_give_additional_poison_damage"), info.target.getName(), value);
                            this.sendMessage(message, index, true);
                            // Poison numbers always use channel 0 and no sound or visual effect,
                            // whatever index the caller passes.
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)1);
                            BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                            break;
                        case 11:
                            message = String.format(ISFramework.getString("format_skill_give_additional_poison_damage_to_from"), info.source.getName(), info.target.getName(), value);
                            this.sendMessage(message, index, true);
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)2);
                            break;
                        case 12:
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)15);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyAttackSkill3(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean hasFlag7 = false;
            boolean hasFinal = false;

            int i;
            byte type;
            // A separate first pass collects the flags so that even the first hit is styled by
            // entries that come later in the sequence.
            for(i = 0; i < skill.steps.size(); ++i) {
                type = ((Sequence.Step)skill.steps.get(i)).type;
                switch (type) {
                    case 7:
                        hasFlag7 = true;
                        break;
                    case 40:
                        hasFinal = true;
                }
            }

            boolean announced = false;
            boolean soundPlayed = false;

            for(i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                type = ((Sequence.Step)skill.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10:
                                if (!announced) {
                                    // Lines collected before the first kind-10 hit are sent ahead
                                    // of the use line, and only once.
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    String message = this.formatSkillUseExclamation(actor.getName());
                                    this.sendMessage(message, index, true);
                                    announced = true;
                                }

                                String damageText = this.formatDamageByFlags(info.target.getName(), value, hasFlag7, hasFinal);
                                this.sendMessage(damageText, index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)1, hasFlag7, hasFinal);
                                // Unlike the other methods, this one passes the type-7 flag into
                                // the balance record.
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), hasFlag7, value);
                                break;
                            case 11:
                                if (!announced) {
                                    String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                    this.sendMessage(message, index, true);
                                    announced = true;
                                }

                                String damageToFromText = this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), value, hasFlag7, hasFinal);
                                this.sendMessage(damageToFromText, index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)2, hasFlag7, hasFinal);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)15, hasFlag7, hasFinal);
                        }

                        // The sound plays on the first matched target only, so a many-target hit
                        // does not stack sounds.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, index);
                            soundPlayed = true;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index);
                        // The range is set between the two effect calls, so the second effect, on
                        // channel index + 600, reads the new range and the first does not. The
                        // range stays set on the actor after this method returns.
                        actor.setRange(5009);
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index + 600);
                    }
                }
            }

        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }
    /**
     * Walks every step once: type 1 steps carry damage, type 0 steps announce the cast, type 3
     * steps play an effect on another player. isMultipleSkill and attackType latch on the first
     * type 4 or type 40 step and stay set, so only steps after that one are affected.
     */
    public void applySkillDamage3(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            boolean playSound = false;
            boolean isMultipleSkill = false;
            int attackType = 0;
            boolean messageSent = false;

            // Messages are gathered from every step, including skipped ones, so a later first
            // announcement can flush all of them at once.
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                if (type == 4) {
                    isMultipleSkill = true;
                } else if (type == 40) {
                    attackType = 1;
                }

                if (type == 1) {
                    // A kind of 0 means the step resolves to no target; nothing is sent or drawn
                    // for it, and no effect is played.
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    if (skillTarget.kind == 0) {
                        continue;
                    }

                    // Looked up per step, so one damage line can be flagged while another in the
                    // same skill is not.
                    boolean hasJobEntry = this.hasEntryOfType7(key, skillData);
                    switch (skillTarget.kind) {
                        case 10:
                            // The attacker's exclamation and the queued messages go out only once
                            // per call, before the first damage line, so they always come before
                            // any damage text in the log.
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                // Flushed queued messages are sent before the exclamation, so they
                                // appear above it.
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, hasJobEntry, attackType != 0), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, hasJobEntry || isMultipleSkill, attackType != 0);
                            // Only kind 10 records damage in the balance menu; kinds 11 and 12
                            // show text but add nothing to the tally.
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, weight);
                            break;
                        case 11:
                            // Kind 11 announces the source using the skill on the attacker's
                            // behalf; the queued messages are not flushed here and stay in the
                            // vector.
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), weight, hasJobEntry, attackType != 0), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, hasJobEntry || isMultipleSkill, attackType != 0);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, hasJobEntry || isMultipleSkill, attackType != 0);
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    // The copy keeps effect id 7099 off the attacker itself, so later effects in
                    // this loop still use the attacker's own settings.
                    CharacterStats effectActor = attacker.copy();
                    effectActor.setRange(7099);
                    EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                } else if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    int kind = skillTarget.kind;
                    if (kind == 0) {
                        continue;
                    }

                    // Kinds 6 and 8 neither announce nor set playSound, but still get the effect
                    // below when the attacker's range is nonzero.
                    if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                        if (!messageSent) {
                            this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                            playSound = true;
                            messageSent = true;
                        }
                    } else if (kind == 9) {
                        playSound = true;
                    }

                    // A range of 0 means no effect file is drawn for this attacker.
                    if (attacker.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                } else if (type == 3 && key != skillData.count) {
                    SceneObject player = VicinageManager.getInstance().getPlayer(key);
                    if (attacker.getRange() != 0) {
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, player.getInstance(), player.getInstance(), key, tolerance);
                        } else if (PlayerActor.getInstance2().getJobId() == key) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), key, tolerance);
                        }
                    }
                }
            }

            // The sound plays once, after the loop, and only if some step announced the cast or
            // hit a target; an attacker level of 0 mutes it.
            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            // Any failure in the loop stops the remaining steps; the skill tag is reported so the
            // bad data can be found.
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Each targeted step plays its effect; only the first kind 1 or kind 5 step sends an
     * announcement.
     */
    public void applySkillMessages2(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skillData);
            boolean messageSent = false;
            boolean soundPlayed = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                int kind = skillTarget.kind;
                if (kind == 0) {
                    continue;
                }

                if (kind == 1) {
                    if (!messageSent) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                        // The break-arrow line always follows the exclamation, and only once per
                        // call.
                        this.sendMessage(ISFramework.getString("skill_breakarrow"), tolerance, true);
                        messageSent = true;
                    }
                } else if (kind == 5 && !messageSent) {
                    this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                    messageSent = true;
                }

                // The sound goes out on the first targeted step, whatever its kind, and is given
                // tolerance rather than 0.
                if (!soundPlayed) {
                    SePlayer.getInstance().playItem(attacker, tolerance);
                    soundPlayed = true;
                }

                EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
            }

        } catch (Exception e) {
            // This path reports only the tag, not the exception.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * The effect time is the loaded value times 100, so a load result of 1.5 gives 150. The same
     * value times every effect and the sound.
     */
    public void playSkillEffects3(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            // Loads the effect file for the attacker's range before any step is drawn, so the
            // value exists even when no step matches.
            int effectTime = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F) * 100.0F);

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 1:
                            // Kind 1 sends a message each time it appears, with no once-only
                            // guard.
                            this.sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), tolerance, true);
                            EffectManager.getInstance().addEffectFromDataFull(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), null, null, key, tolerance, effectTime, key);
                            break;
                        case 5:
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), null, null, key, tolerance, effectTime, key);
                            break;
                        default:
                            break;
                    }
                }
            }

            // The sound plays even when no step matched.
            SePlayer.getInstance().playItem(attacker, effectTime);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void showSkillStatus(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            boolean messageSent = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    // The case 0 continue skips the effect below; other unlisted kinds still get
                    // it.
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 5:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }
                            break;
                        case 9:
                            playSound = true;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            if (!messageSent) {
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (attacker.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                }
            }

            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Each kind 1 step sends the exclamation and the buff-rising line again; there is no once-only
     * guard here.
     */
    public void showSkillBuffRising(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                            // The buff name is inserted into the rising format string as its only
                            // argument.
                            String buffName = ISFramework.getString("skill_buff_swordtempest");
                            this.sendMessage(String.format(ISFramework.getString("skill_buff_rising"), buffName), tolerance, true);
                            playSound = true;
                            break;
                        case 5:
                            this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                            playSound = true;
                            break;
                        case 9:
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    if (attacker.getRange() != 0) {
                        // Source and destination are both the target, so the effect plays on the
                        // target alone.
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                }
            }

            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * The first pass only checks whether some type 3 step names the local player's job id; the
     * second pass then shows the ailment-clear line once, after the first heal line.
     */
    public void applySkillHeal2(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            boolean clearsAilments = false;

            int i;
            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                // Heal steps are not read here; only the flag is set, and the effect comes from
                // the second pass.
                if (type == 3 && key == PlayerActor.getInstance2().getJobId()) {
                    clearsAilments = true;
                }
            }

            boolean messagesSent = false;

            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                        case 4:
                        case 7:
                            if (!messagesSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                messagesSent = true;
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), weight), tolerance, true);
                            // The colour value -16711936 is opaque green in ARGB.
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, weight, tolerance, (byte)1);
                            // Every kind 1, 4 or 7 step is recorded as recovery, one entry each.
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), weight);
                            if (clearsAilments) {
                                this.sendMessage(ISFramework.getString("skill_bright_heal_clear_ailments"), tolerance, true);
                                // Cleared at once so the line appears at most once per call, even
                                // when several steps heal.
                                clearsAilments = false;
                            }
                            break;
                        // These kinds show the number only, with no log line and no recovery
                        // record.
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, weight, tolerance, (byte)1);
                    }

                    // Runs for every type 0 step that is not kind 0, including kinds outside both
                    // case groups.
                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                }
            }

            // The sound plays even if no step healed.
            SePlayer.getInstance().playItem(attacker, 0);
            return;
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void playSkillDamageEffects(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            // Loaded only so the effect file is ready; the return value is not used.
            NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F);
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean messageSent = false;
            boolean soundPlayed = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 10:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, false, false), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, false, false);
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, weight);
                            break;
                        case 11:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromText(skillTarget.source.getName(), skillTarget.target.getName(), weight, false), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, false, false);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, false, false);
                            break;
                        default:
                            break;
                    }

                    // The sound plays once, on the first type 1 step that is not kind 0.
                    if (!soundPlayed) {
                        SePlayer.getInstance().playItem(attacker, tolerance);
                        soundPlayed = true;
                    }

                    // The damage effect is drawn at level 0, whatever the tolerance.
                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, 0.0F);
                    // A second effect runs from the local player to each target, not from the
                    // attacker.
                    EffectManager.getInstance().addLayeredEffect(7028, 2, 3, PlayerActor.getInstance2().getInstance(), skillTarget.target.getInstance(), 500.0F);
                }
            }

        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Queued messages are never filled here, so the flushes only send what is already in the
     * vector, which is nothing.
     */
    public void showSkillCast(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            boolean messageSent = false;
            boolean effectShown = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetKey = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                byte type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, targetKey, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                        case 2:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                messageSent = true;
                            }
                            break;
                        case 4:
                        case 5:
                        case 7:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    // Only the first targeted step draws an effect, and it is drawn on the source
                    // alone.
                    if (!effectShown) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.source.getInstance(), targetKey, tolerance);
                        effectShown = true;
                    }
                }
            }

            // The sound plays even if no step matched.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void applySkillDamageWithFlags(boolean fromEnemy, boolean unused2, int tolerance, CharacterStats attacker, SceneObject target, Sequence skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            String attackerName = attacker.getName();
            this.prepareSkills(skillData);
            boolean isJobSkill = false;
            boolean isSpecialSkill = false;

            int i;
            byte type;
            // The first pass sets the job and special flags before any damage line is sent, so
            // every damage line gets the same flags whatever order the steps come in.
            for(i = 0; i < skillData.steps.size(); ++i) {
                type = ((Sequence.Step)skillData.steps.get(i)).type;
                if (type == 7) {
                    isJobSkill = true;
                } else if (type == 40) {
                    isSpecialSkill = true;
                }
            }

            boolean messageSent = false;
            boolean effectShown = false;

            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((Sequence.Step)skillData.steps.get(i)).value;
                int weight = ((Sequence.Step)skillData.steps.get(i)).duration;
                type = ((Sequence.Step)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 10:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attackerName), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, isJobSkill, isSpecialSkill), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, isJobSkill, isSpecialSkill);
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), isJobSkill, weight);
                            break;
                        case 11:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attackerName), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), weight, isJobSkill, isSpecialSkill), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, isJobSkill, isSpecialSkill);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, isJobSkill, isSpecialSkill);
                            break;
                        default:
                            break;
                    }

                    // The sound and effect are tied to the first damage step only; later targets
                    // get text but no effect.
                    if (!effectShown) {
                        SePlayer.getInstance().playItem(attacker, tolerance);
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                        effectShown = true;
                    }
                }
            }

        } catch (Exception e) {
            // This path reports only the tag, not the exception.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * Shows one effect per step of type 0 and plays one sound after the loop. Kinds 2, 3, 4 and 7
     * also post a chat line, while kind 1 only shows the effect.
     */
    public void applySkillCastOn(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            // The loaded float is scaled by 100 and truncated toward zero, so 0.376 becomes 37.
            // The same number is the sound id for playItem and the last-but-one argument of every
            // effect added below.
            int se = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + source.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                // Steps that point back at the caster itself are skipped
                if (command == 0 && skill.count != val) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 2:
                            case 3:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), target.target.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 4:
                            case 7:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), target.source.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                        }
                    }
                }
            }
            // Plays after every step, even when no step matched a kind.
            SePlayer.getInstance().playItem(source, se);
        } catch (Exception e) {
            // The skill tag goes into the report so a failure can be traced to the skill data that
            // caused it.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Same shape as applySkillCastOn, but no step is skipped for pointing at the caster. Only
     * kinds 1 and 4 produce anything.
     */
    public void applySkillSurprise(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            int se = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + source.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                sendMessage(source.getName() + ISFramework.getString("skill_bikkuri"), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 4:
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(source, se);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Reports healing. For steps of type 0, the step's duration is the healed amount shown in chat
     * and in the floating number.
     */
    public void applySkillHeal3(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                int duration = ((Sequence.Step) skill.steps.get(i)).duration;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // Kinds 1 to 4 and 7 post the heal, show number style 1 and record
                                // it as skill recovery in the balance data.
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), target.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(duration)), effectLevel, true);
                                DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, effectLevel, (byte) 1);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, source.getLimit(), duration);
                                new FloatingText(target.target.getInstance(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18).setVisibleAfter(false, 0).setVisibleAfter(true, effectLevel).moveWithSpeed(50, -115, 0, 0).addDelay().moveWithSpeed(0, 10, 0, 300).scaleTo(30, 0, 300).addDelay().moveWithSpeed(0, 25, 0, 300).scaleTo(18, 0, 300).addDelay().fadeTo(155.0f, 0, 500).addDelay().moveWithSpeed(0, 20, 0, 700).fadeTo(0.0f, 0, 700);
                                break;
                            // Kinds 5 and 8 show number style 2 and are not recorded in the
                            // balance data.
                            case 5:
                            case 8:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), target.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(duration)), effectLevel, true);
                                DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, effectLevel, (byte) 2);
                                new FloatingText(target.target.getInstance(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18).setVisibleAfter(false, 0).setVisibleAfter(true, effectLevel).moveWithSpeed(50, -115, 0, 0).addDelay().moveWithSpeed(0, 10, 0, 300).scaleTo(30, 0, 300).addDelay().moveWithSpeed(0, 25, 0, 300).scaleTo(18, 0, 300).addDelay().fadeTo(155.0f, 0, 500).addDelay().moveWithSpeed(0, 20, 0, 700).fadeTo(0.0f, 0, 700);
                                break;
                        }
                        // This sits outside the switch, so any nonzero kind gets the effect,
                        // including kinds that produced no text.
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
            // The sound id here is effectLevel, unlike the loaded value used in the cast methods.
            SePlayer.getInstance().playItem(source, effectLevel);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Kind 1 announces the caster and kind 5 announces the target. Any other nonzero kind still
     * gets the effect with no message.
     */
    public void applySkillHit(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            boolean soundPlayed = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        if (target.kind != 1) {
                            if (target.kind == 5) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                        }
                        // The sound plays once, at the first matched step and before its effect. A
                        // skill with no matched step stays silent.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(source, 0);
                            soundPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here go to loadNativeLibrary with the skill tag instead of CrashReporter.
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }

    /**
     * Like applySkillHit, but the effect is drawn on the target at both ends and the sound plays
     * after the loop.
     */
    public void applySkillSecondary(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        if (target.kind != 1) {
                            if (target.kind == 5) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                        }
                        // Both position arguments are the target, so the effect does not travel
                        // from the source.
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
            // Plays even when no step matched.
            SePlayer.getInstance().playItem(source, 0);
        } catch (Exception e) {
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }

    /**
     * Posts a fixed chat line once, then plays the sound only when at least one step counted.
     */
    public void applySkillSound(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            // Counts the steps that allow the sound. For kinds 1 to 5 and 7, only the first such
            // step counts, so the value is at most 1 from them. Every kind 9 step adds 1.
            int curstion = 0;
            boolean messageShown = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                // The chat message is shown only once per skill
                                if (!messageShown) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("voices_of_the_dead"));
                                    messageShown = true;
                                    curstion++;
                                    break;
                                }
                                break;
                            case 9:
                                curstion++;
                                break;
                        }
                        // Effects are skipped entirely when the caster's range is 0. The counting
                        // above still happens.
                        if (source.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        }
                    }
                }
            }
            // Sound needs both a counted step and a nonzero caster level.
            if (curstion != 0) {
                if (source.getLevel() != 0) {
                    SePlayer.getInstance().playItem(source, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Kind 1 announces the boost. Kinds 1, 5 and 9 each count toward the sound. The range and
     * level checks work as in applySkillSound.
     */
    public void applySkillBoost(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            int currcnt = 0;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                                sendMessage(ISFramework.getString("skill_force_boost"), effectLevel, true);
                                currcnt++;
                                break;
                            case 5:
                            case 9:
                                currcnt++;
                                break;
                        }
                        if (source.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        }
                    }
                }
            }
            if (currcnt != 0) {
                if (source.getLevel() != 0) {
                    SePlayer.getInstance().playItem(source, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Reports skill damage. A first pass reads flag steps, and a second pass shows each hit of
     * type 1.
     */
    public void applySkillUse(boolean showMessage, boolean critical, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            prepareSkills(skill);
            Vector dependentSkills = new Vector<>();
            dependentSkills.clear();
            boolean modDOTdmgInd = false;
            boolean specialHit = false;
            boolean limitBreakIdleExp = false;
            // The flags are gathered before any hit is shown, so a flag step placed after a hit
            // still changes that hit's text.
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((Sequence.Step) skill.steps.get(i)).value;
                byte command = ((Sequence.Step) skill.steps.get(i)).type;
                switch (command) {
                    // Type 3 sets the overheat note only when the step value equals the player's
                    // job id.
                    case 3:
                        if (val == PlayerActor.getInstance2().getJobId()) {
                            limitBreakIdleExp = true;
                            break;
                        }
                        break;
                    case 4:
                        specialHit = true;
                        break;
                    case 40:
                        modDOTdmgInd = true;
                        break;
                }
            }
            boolean se = false;
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                int val2 = ((Sequence.Step) skill.steps.get(i2)).value;
                int value3 = ((Sequence.Step) skill.steps.get(i2)).duration;
                byte command2 = ((Sequence.Step) skill.steps.get(i2)).type;
                // Every step, whatever its type, may add a pending message. These are sent only
                // when a kind 10 hit arrives, then cleared so they print once.
                dependentSkills = collectSkillMessage((Sequence.Step) skill.steps.get(i2), dependentSkills);
                if (command2 == 1) {
                    SkillTarget target = getTargetInfo(skill.count, val2, command2);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            // Kind 10 is a hit by the caster: it posts the use message and damage
                            // line, shows number style 1 and records the damage. The step's
                            // duration is the damage amount.
                            case 10:
                                sendAllMessages(dependentSkills);
                                dependentSkills.clear();
                                sendMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), source.getName()), effectLevel, true);
                                sendMessage(formatDamageText(target.target.getName(), value3, modDOTdmgInd), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), value3, effectLevel, (byte) 1, specialHit, modDOTdmgInd);
                                BalanceDataMenu.getInstance().addDamageSimple(val2, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), false, value3);
                                // Kind 11 is a hit via another source and is not recorded in the
                                // balance data.
                                break;
                            case 11:
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), value3, false, modDOTdmgInd), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), value3, effectLevel, (byte) 2, specialHit, modDOTdmgInd);
                                break;
                            // Kind 12 shows nothing itself, but still reaches the effect and sound
                            // below.
                            case 12:
                                break;
                            // Any other kind skips the effect and the sound for this step.
                            default:
                                continue;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val2, (float) effectLevel);
                        // The sound plays once, after the first shown effect. Its id is
                        // effectLevel.
                        if (!se) {
                            SePlayer.getInstance().playItem(source, effectLevel);
                            se = true;
                        }
                    }
                }
            }
            // Posted after all hits so it ends the chat block.
            if (limitBreakIdleExp) {
                sendMessage(ISFramework.getString("skill_limit_break_overheat"), effectLevel, true);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Like applySkillUse, but the flags come from types 7 and 40. Every hit also adds a second
     * blade effect from a copy of the caster.
     */
    public void applyPoisonBlade(boolean showMessage, boolean showName, int effectLevel, CharacterStats source, SceneObject sourceTarget, Sequence skill) {
        try {
            Vector dependentSkills = new Vector<>();
            dependentSkills.clear();
            prepareSkills(skill);
            boolean poisoned = false;
            boolean shieldBreak = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                Sequence.Step event = (Sequence.Step) skill.steps.get(i);
                byte command = event.type;
                switch (command) {
                    case 7:
                        poisoned = true;
                        break;
                    case 40:
                        shieldBreak = true;
                        break;
                }
            }
            boolean messageSent = false;
            boolean se = false;
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                int val = ((Sequence.Step) skill.steps.get(i2)).value;
                int duration = ((Sequence.Step) skill.steps.get(i2)).duration;
                byte command2 = ((Sequence.Step) skill.steps.get(i2)).type;
                dependentSkills = collectSkillMessage((Sequence.Step) skill.steps.get(i2), dependentSkills);
                if (command2 == 1) {
                    SkillTarget target = getTargetInfo(skill.count, val, command2);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10:
                                // The header lines are sent once per skill, at whichever of kind
                                // 10 or 11 comes first. Later hits only add their damage line.
                                if (!messageSent) {
                                    sendAllMessages(dependentSkills);
                                    dependentSkills.clear();
                                    sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                                    sendMessage(ISFramework.getString("consumed_poison_blade"), effectLevel, true);
                                    messageSent = true;
                                }
                                sendMessage(formatDamageByFlags(target.target.getName(), duration, poisoned, shieldBreak), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 1, poisoned, shieldBreak);
                                BalanceDataMenu.getInstance().addDamageSimple(val, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), poisoned, duration);
                                // Added on every kind 10 hit, not just the first.
                                VicinageManager.getInstance().addDraw(skill.count, effectLevel, EffectScheduler.EffectType.EFFECT_VENOMA_DANCE);
                                break;
                            case 11:
                                if (!messageSent) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                    sendMessage(ISFramework.getString("consumed_poison_blade"), effectLevel, true);
                                    messageSent = true;
                                }
                                sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), duration, poisoned, shieldBreak), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 2, poisoned, shieldBreak);
                                break;
                            // Kind 12 shows only number style 15, with no chat line.
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 15, poisoned, shieldBreak);
                                break;
                        }
                        // The sound is started before the first effects, not after them.
                        if (!se) {
                            SePlayer.getInstance().playItem(source, effectLevel);
                            se = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        // A copy of the caster plays the extra blade effect 7029 as well
                        CharacterStats dup = source.copy();
                        // The range is set on the copy instead of on source, which is also used
                        // for the effect just above.
                        dup.setRange(7029);
                        EffectManager.getInstance().addEffectFromDataAtLevel(dup, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here go to loadNativeLibrary with the skill tag instead of CrashReporter.
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }

	//======================================
	// スキル使用によるダメージ・回復・バフを表示する
	//======================================
	public void applySkillEffectsWithRecovery(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			// prepareSkills runs before the loop so that later lookups see the data for ced.
			prepareSkills(ced);

			//メッセージ処理
			Vector bVec = new Vector();
			
			boolean piercingFlame = false;
			boolean headerSent = false;
			boolean isProvocation = false;
			boolean hasSkillEffect = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				// ced.steps holds Sequence.Step items; value, duration and type mean different
				// things per type, and for damage duration is the amount.
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte type = ((Sequence.Step)ced.steps.get(i)).type;
				bVec = collectSkillMessage((Sequence.Step)ced.steps.get(i),bVec);
				
				// Type 4 and 40 steps set flags that apply to every later damage step in the loop,
				// so they must come before the damage steps they change.
				if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget elem = getTargetInfo(ced.count , value, type);
					// A kind of 0 means getTargetInfo found nothing for this step, so the step is
					// skipped.
					if(elem.kind != 0){
						//魔法種ダメージ
						boolean isMagicDamage = hasEntryOfType7(value, ced);

						switch(elem.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							// The first real damage hit flushes the messages gathered so far, then
							// sends the use message once; messages from later steps stay in bVec
							// and are not sent by this method.
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
								hasSkillEffect = true;
							}
							sendMessage(formatDamageByFlags(elem.target.getName(), duration, isMagicDamage, isProvocation), time, true);
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 1, isMagicDamage || piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);

							break;
						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							// For a combined hit the header names the source and act, and bVec is
							// neither flushed nor cleared, unlike the real damage case.
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(elem.source.getName(), act.getName()), time, true);
								headerSent = true;
								hasSkillEffect = true;
							}
							sendMessage(formatDamageToFromByFlags(elem.source.getName(), elem.target.getName(), duration, isMagicDamage, isProvocation), time, true);
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 2, isMagicDamage || piercingFlame, isProvocation);
							break;
							
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(elem.target.getInstance(), duration, time, (byte) 15, isMagicDamage || piercingFlame, isProvocation);
							hasSkillEffect = true;
							break;
						}
						
						// A copy is given range 7099 so the damage effect uses that range without
						// changing act, which the type 0 and type 3 branches below still read.
						CharacterStats b = act.copy();
						b.setRange(7099);

						EffectManager.getInstance().addEffectFromDataAtLevel(b, elem.source.getInstance(), elem.target.getInstance(), value, time);	
					}
				}else if(type == 0){//回復
					SkillTarget elem = getTargetInfo(ced.count , value, type);
					int kind = elem.kind;
					if(kind != 0){
						// Recovery kinds 1 to 5 and 7 send the use header once; kind 9 only
						// enables the sound, and other kinds show just the effect.
						if(kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7){
							if (!headerSent) {
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasSkillEffect = true;
								headerSent = true;
							}
						}else if(kind == 9){
							hasSkillEffect = true;
						}
						// A range of 0 means no effect is shown for this step.
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, elem.source.getInstance(), elem.target.getInstance(), value, time);
						}
					}
				}else if(type == 19){//自分への回復量を反映する
					// Recovery is applied to the local player only when the step's value equals
					// its job id; duration is the amount healed.
					if(PlayerActor.getInstance2().getJobId() == value){
						PlayerActor.getInstance2().recoverHp(duration);
						BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, act.getOffset(), duration);
					}
				}else if(type == 3 && value != ced.count){
					//他プレイヤーへのバフにエフェクトを出す
					SceneObject entity = VicinageManager.getInstance().getPlayer(value);
					if (act.getRange() != 0) {
						if(entity != null){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, entity.getInstance(), entity.getInstance(), value, time);
						}else if(PlayerActor.getInstance2().getJobId() == value){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, time);
						}
					}
				}
			}

			// The sound plays at time 0 and only if some step produced a header or kind 9, and
			// only when act's level is not 0.
			if(hasSkillEffect){
				if (act.getLevel() != 0) {
					SePlayer.getInstance().playItem(act, 0);
				}
			}
		} catch (Exception e){
			// Any exception ends the whole effect sequence; the skill tag is reported for
			// diagnosis.
			CrashReporter.reportWithMessage(e, "skl = " + ced.tag);
		}
	}

	//======================================
	// スキル使用によるダメージを表示する
	// 前だし演出用
	//======================================
	public void applySkillDamageEffects(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			prepareSkills(ced);

			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			boolean piercingFlame = false;
			int phantomFlameDamage = 0;
			boolean isProvocation = false;
			boolean useMsg = false;
			
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte typeReal = ((Sequence.Step)ced.steps.get(i)).type;
				bVec = collectSkillMessage((Sequence.Step)ced.steps.get(i),bVec);
				
				if(typeReal==23){ //前だし演出用(ファントムフレイムダメージ)
					phantomFlameDamage = duration;
				}else if(typeReal==4){
					piercingFlame = true;
				}else if(typeReal==40){
					isProvocation = true;
				}
				
				if(typeReal == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, typeReal);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							// phantomFlameDamage holds the last type 23 duration seen before this
							// step, so a type 23 step must come before the type 1 step it splits.
							// Example: 1200 with a 400 part shows 800 plus a separate 400 line.
							int dispDmg = duration - phantomFlameDamage;
							if (!useMsg) {
								sendAllMessages(bVec);
								bVec.clear();
								useMsg = true;
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
							}
							sendMessage(formatDamageText(tgt.target.getName(), dispDmg, isProvocation), time, true);
							if(phantomFlameDamage > 0){
								sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlameDamage), time, true);
							}
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;

						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							if (!useMsg) {
								useMsg = true;
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
							
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;

						// An unknown kind skips the effect call for this step as well.
						default:
							continue;
						}
						
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, time);	
						}
					}
				}
			}
			// This sound always plays, at the given time, even if no step hit.
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + ced.tag);
		}
	}

	//==================================================
	// スキル使用によるダメージ・バフを表示する
	//==================================================
	public void applySkillEffectsAndFinish(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			prepareSkills(ced);
			
			//メッセージ処理
			Vector bVec = new Vector();
			boolean provocation = false;
			boolean hasMsg = false;
			boolean haveMagic = false;
			boolean headerSent = false;
			
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte type = ((Sequence.Step)ced.steps.get(i)).type;
				bVec = collectSkillMessage((Sequence.Step)ced.steps.get(i),bVec);
				
				if(type==4){
					haveMagic = true;
				}else if(type==40){
					provocation = true;
				}else if(type==1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						boolean isMagicDmg = hasEntryOfType7(value, ced);

						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();

								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
							sendMessage(formatDamageByFlags(tgt.target.getName(), duration, isMagicDmg, provocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, isMagicDmg || haveMagic, provocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;
						case SC_EFFECT_TARGET_WS://対象&ダメージ→複合ダメージ先出し用
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
							sendMessage(formatDamageToFromByFlags(tgt.source.getName(), tgt.target.getName(), duration, isMagicDmg, provocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, isMagicDmg || haveMagic, provocation);
							break;
						case SC_EFFECT_TARGET_WSDMG://複合ダメージ(カウントダウンするやつ)
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, isMagicDmg || haveMagic, provocation);
							hasMsg = true;
							break;
						}
						
						// A copy is given range 7099 so act keeps its own range for the later type
						// 0 and type 3 branches.
						CharacterStats b = act.copy();
						b.setRange(7099);
						
						EffectManager.getInstance().addEffectFromDataAtLevel(b, tgt.source.getInstance(), tgt.target.getInstance(), value, time);	
					}
				} else if(type == 3 && value != ced.count)	{
					//他プレイヤーへのバフにエフェクトを出す
					SceneObject entity = VicinageManager.getInstance().getPlayer(value);
					if (act.getRange() != 0) {
						if(entity != null){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, entity.getInstance(), entity.getInstance(), value, time);
						}else if(PlayerActor.getInstance2().getJobId() == value){
							EffectManager.getInstance().addEffectFromDataAtLevel(act, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, time);
						}
					}
				} else if(type == 0){//回復
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					int kind = tgt.kind;
					if(kind != 0){
						if(kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7){
							if (!headerSent) {
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								hasMsg = true;
								headerSent = true;
							}
						}else if(kind == 9){
							hasMsg = true;
						}
						if (act.getRange() != 0) {
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, time);
						}
					}
				}
			}

			if(hasMsg){
				if (act.getLevel() != 0) {
					SePlayer.getInstance().playItem(act, 0);
				}
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + ced.tag);
		}
	}

	//==================================================
	// スキル使用による回復を表示する
	//==================================================
	public void applySkillHealEffects(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			
			//メッセージ処理
			
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte type = ((Sequence.Step)ced.steps.get(i)).type;
				if(type==0){
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						// Kinds 1 to 4 and 7 record the recovery in the tally, while kinds 5 and 8
						// do not; the two differ in that and in the text style byte, 1 versus 2.
						switch(tgt.kind){
						case 1:
						case 2:
						case 3:
						case 4:
						case 7:
							{
							String castMsg = String.format(ISFramework.getString("format_skill_cast_heal_hp"), tgt.source.getName());
							String healMsg = String.format(ISFramework.getString("format_skill_heal_hp"), tgt.target.getName(), duration);
							sendMessage(castMsg+healMsg, time, true);
							DamageTextManager.addTextAt(tgt.target.getInstance(), 0xff00ff00, duration, time, (byte) 1);
							
							BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, act.getOffset(), duration);

							// 回復の効果
							new FloatingText(tgt.target.getInstance(), ISFramework.getString("skill_rage_up_pop_up"), 0xffff0066, 18)
									.setVisibleAfter(false, 0)
									.setVisibleAfter(true, time)
									.moveWithSpeed(50, -65, 0, 0)
									.addDelay()
									.moveWithSpeed(0, -25, 0, 300)
									.scaleTo(34, 0, 300)
									.addDelay()
									.moveWithSpeed(0, -15, 0, 300)
									.scaleTo(18, 0, 300)
									.addDelay()
									.fadeTo(155.0F, 0, 500)
									.addDelay()
									.moveWithSpeed(0, -20, 0, 700)
									.fadeTo(0.0F, 0, 700);
							}
							break;
						case 5:
						case 8:
							{
							String castMsg = String.format(ISFramework.getString("format_skill_cast_heal_hp"), tgt.source.getName());
							String healMsg = String.format(ISFramework.getString("format_skill_heal_hp"), tgt.target.getName(), duration);
							sendMessage(castMsg+healMsg, time, true);
							DamageTextManager.addTextAt(tgt.target.getInstance(), 0xff00ff00, duration, time, (byte) 2);

							// 回復の効果
							new FloatingText(tgt.target.getInstance(), ISFramework.getString("skill_rage_up_pop_up"), 0xffff0066, 18)
									.setVisibleAfter(false, 0)
									.setVisibleAfter(true, time)
									.moveWithSpeed(50, -65, 0, 0)
									.addDelay()
									.moveWithSpeed(0, -25, 0, 300)
									.scaleTo(34, 0, 300)
									.addDelay()
									.moveWithSpeed(0, -15, 0, 300)
									.scaleTo(18, 0, 300)
									.addDelay()
									.fadeTo(155.0F, 0, 500)
									.addDelay()
									.moveWithSpeed(0, -20, 0, 700)
									.fadeTo(0.0F, 0, 700);
							}
							break;
						}
						// Every nonzero kind, including ones with no case, gets an effect on the
						// target at both ends, with no range check.
						EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.target.getInstance(), tgt.target.getInstance(), value, time);
					}
				}
			}
			// Unlike most other methods, this one never calls prepareSkills.
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e){
			CrashReporter.reportWithMessage(e, "skl = " + ced.tag);
		}
	}
	

	
	//======================================
	// スキル使用によるダメージを表示する
	//======================================
	public void applySkillDamageEffectsRepeat(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			prepareSkills(ced);
			
			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			boolean piercingFlame = false;
			boolean isProvocation = false;
			boolean headerSent = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte type = ((Sequence.Step)ced.steps.get(i)).type;
				bVec = collectSkillMessage((Sequence.Step)ced.steps.get(i),bVec);
				
				if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL:
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageText(tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, duration);
							break;

						case SC_EFFECT_TARGET_WS:
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
						case SC_EFFECT_TARGET_WSDMG:
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;
						// An unknown kind skips to the next step without any effect.
						default:
							continue;
						}

						if (act.getRange() != 0) {
							//通常のエフェクト
							CharacterStats ac = act;
							// act itself is modified here, not a copy: the caller's actor keeps
							// level 0 and range 8001 after this method returns, unlike the other
							// methods, which copy it before changing the range.
							ac.setLevel(0);
							EffectManager.getInstance().addEffectFromDataAtLevel(ac, tgt.source.getInstance(), tgt.target.getInstance(), value, 0.0F);	
						
							//連続の場合はエフェクトも連続する
							ac.setRange(8001);
							// The second effect is queued at 300 time units past the hit so the
							// repeat plays after the first; with range 8001 it differs from the
							// first effect.
							EffectManager.getInstance().addEffectFromDataAtLevel(ac, tgt.source.getInstance(), tgt.target.getInstance(), value, time+300);	
						}
					}
				}
			}
			
			SePlayer.getInstance().playItem(act,time);
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "skl = " + ced.tag);
		}
	}
	
	//==================================================
	// ファントムフレイム
	//==================================================
	public void applySkillPhantomFlameEffects(boolean mine, boolean target, int time, CharacterStats act, SceneObject player, Sequence ced){
		try {
			//メッセージ処理
			Vector bVec = new Vector();
			bVec.clear();
			
			prepareSkills(ced);
			
			boolean piercingFlame = false;
			int phantomFlameDamage = 0;
			boolean isProvocation = false;
			boolean headerSent = false;
			boolean soundPlayed = false;
			//複数スクロール対応
			for(int i = 0; i < ced.steps.size(); ++i){
				int value = ((Sequence.Step)ced.steps.get(i)).value;
				int duration = ((Sequence.Step)ced.steps.get(i)).duration;
				byte type = ((Sequence.Step)ced.steps.get(i)).type;
				bVec = collectSkillMessage((Sequence.Step)ced.steps.get(i),bVec);
				
				if(type==23){//前だし処理
					phantomFlameDamage = duration;
				}else if(type==4){
					piercingFlame = true;
				}else if(type==40){
					isProvocation = true;
				}
				
				if(type == 1){//ダメージ
					SkillTarget tgt = getTargetInfo(ced.count , value, type);
					if(tgt.kind != 0){
						switch(tgt.kind){
						case SC_EFFECT_TARGET_REAL://ダメージ専用メッセージ
							// The message and the tally split the total between the main hit and
							// the type 23 part. Example: duration 1000 with a type 23 step of 300
							// reports 700 against act's offset and 300 against offset 7365; the
							// floating number still shows the full 1000.
							int dispDmg = duration - phantomFlameDamage;
							if (!headerSent) {
								sendAllMessages(bVec);
								bVec.clear();
								sendMessage(formatSkillUseExclamation(act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageText(tgt.target.getName(), dispDmg, isProvocation), time, true);
							if(phantomFlameDamage > 0){
								sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomFlameDamage), time, true);
							}
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 1, piercingFlame, isProvocation);
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, act.getOffset(), false, dispDmg);
							// This line runs even when no type 23 step came before, in which case
							// it records a zero amount.
							BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
							break;
						case SC_EFFECT_TARGET_WS:
							if (!headerSent) {
								sendMessage(formatTargetUseExclamation(tgt.source.getName(), act.getName()), time, true);
								headerSent = true;
							}
							sendMessage(formatDamageToFromText(tgt.source.getName(), tgt.target.getName(), duration, isProvocation), time, true);
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 2, piercingFlame, isProvocation);
							break;
						case SC_EFFECT_TARGET_WSDMG:
							DamageTextManager.addCenteredText(tgt.target.getInstance(), duration, time, (byte) 15, piercingFlame, isProvocation);
							break;
						}
						// Several targets may be hit, but the sound is played on the first damaged
						// target only.
						if(!soundPlayed){
							SePlayer.getInstance().playItem(act,time);//再生は一度のみ
							soundPlayed = true;
						}
						//スキルの前出しかエフェクトを変える
						if(phantomFlameDamage>0){
							Vector3 offsetEffect = new Vector3(1.5F,1.5F,1.5F);
							EffectManager.getInstance().addEffectFromDataWithOffsets(act, tgt.source.getInstance(), tgt.target.getInstance(),null, offsetEffect, value, 0.0F);					
						}else{
							EffectManager.getInstance().addEffectFromDataAtLevel(act, tgt.source.getInstance(), tgt.target.getInstance(), value, 0.0F);					
						}
						// Both flags reset after each damaged target, so a type 4 or 40 step
						// affects only the next type 1 step, unlike the other methods, where they
						// stay set for the rest of the loop.
						piercingFlame = false;
						isProvocation = false;
					}
				}
			}
		} catch (Exception e) {
			// Unlike the other methods, this one only logs the tag and does not report the
			// exception.
			NativeConnection.logError("skl = " + ced.tag);
		}
	}

	/**
	 * These kinds come from getTargetInfo for damage steps: 10 is a plain hit, 11 is a combined
	 * hit shown early, and 12 is the counting part of a combined hit.
	 */
	private static final int SC_EFFECT_TARGET_REAL			= 10;
	private static final int SC_EFFECT_TARGET_WS			= 11;
	private static final int SC_EFFECT_TARGET_WSDMG			= 12;

    /**
     * Plays a damage skill, or a heal skill, from its steps. Type-1 steps are damage and type-0
     * steps are heal. Critical and dual-hit flags are gathered over the whole skill before any
     * step is shown, so every damage line carries the same flags. Any exception is logged with the
     * skill tag and does not propagate, and steps already sent stay sent.
     */
    public void applyDamageOrHealSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();

            // Runs before the steps are read, matching the order used by the other handlers that
            // call it.
            prepareSkills(skill);

            boolean criticalHit = false;
            boolean dualHit = false;

            // First pass over the steps. A type-7 step anywhere in the skill sets criticalHit for
            // all hits, and a type-40 step sets dualHit. This is unlike applyHitSkills and
            // applyCriticalDamageSkill, which only flag hits that come after the marker step.
            for (int i = 0; i < skill.steps.size(); i++) {
                byte eventType = ((Sequence.Step) skill.steps.get(i)).type;
                if (eventType != 7) {
                    if (eventType == 40) {
                        dualHit = true;
                    }
                } else {
                    criticalHit = true;
                }
            }

            // Both flags make their action happen once per skill call, however many targets are
            // hit.
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                // Messages from the steps build up until the first kind-10 hit flushes them ahead
                // of the skill header. If no kind-10 hit happens, they are never sent by this
                // method.
                messages = collectSkillMessage((Sequence.Step) skill.steps.get(stepIndex), messages);

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        // Kind 10 is logged, drawn as damage text and recorded in the balance
                        // data. Kind 11 is logged without a flush and not recorded. Kind 12 only
                        // draws text style 15. Any other nonzero kind still falls through to the
                        // sound and the effect below.
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();
                                    // Goes out after the flushed step messages, so the log reads
                                    // step messages first, then the user line, then the damage.
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                // Records the pre-computed criticalHit flag, unlike the hit and
                                // critical handlers, which always pass false here.
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), criticalHit, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                        }

                        // The sound is started on the first targeted hit only. A multi-target
                        // skill still plays it once.
                        if (!effectRequested) {
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // One visual effect per hit target, from source to target. It is queued
                        // even for kinds that have no case above.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                } else if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        // Kind 1 logs the heal amount. Kind 5 only shows green text and records
                        // the recovery. Other nonzero kinds do nothing.
                        if (targetKind == 1) {
                            sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), targetInfo.target.getName(), amount), delay, true);
                            DamageTextManager.addTextAt(targetInfo.target.getPosition(), Color.GREEN, amount, delay, (byte) 1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                        } else if (targetKind == 5) {
                            DamageTextManager.addTextAt(targetInfo.target.getPosition(), Color.GREEN, amount, delay, (byte) 1);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.logError("skl = " + skill.tag);
        }
    }

    /**
     * Plays a buff skill from its type-0 steps. The sound plays only if some step had target kind
     * 1, 5 or 9, and only when actor.getLevel() is nonzero. The effect per target is added
     * whenever actor.getRange() is nonzero, whatever the kind.
     */
    public void applyBuffSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            prepareSkills(skill);

            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                // Kind 1 and kind 5 share this result message. Kind 5 shows it
                                // only when the last battle result is true.
                                sendMessage(ISFramework.getString("skill_clock_rabbit"), delay, true);
                                effectRequested = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.getString("skill_clock_rabbit"), delay, true);
                                }
                                effectRequested = true;
                                break;
                            // Kind 9 adds no message but still allows the sound to play.
                            case 9:
                                effectRequested = true;
                                break;
                        }

                        // The native state is synced before the last effect position is looked up.
                        // The new effect then starts where that effect ended, and falls back to
                        // the target's position when there is none.
                        if (actor.getRange() != 0) {
                            NativeConnection.syncState();
                            Vector3 position = EffectManager.getInstance().findLastEffectPosition(targetIndex, actor.getLimit(), 0);
                            if (position != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), position, targetIndex, delay);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                            }
                        }
                    }
                }
            }

            // Returning here means no sound when no step hit kind 1, 5 or 9, or when the skill has
            // no steps.
            if (!effectRequested) return;

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a restoration skill. Only kind 1 logs a message and allows the sound. Any nonzero kind
     * gets an effect placed on the target itself, from target to target, when actor.getRange() is
     * nonzero.
     */
    public void applyRestorationSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            prepareSkills(skill);

            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        if (targetKind == 1) {
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            sendMessage(ISFramework.getString("skill_restoration_buff"), delay, true);
                            effectRequested = true;
                        }

                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                        }
                    }
                }
            }

            if (!effectRequested) return;

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays an attack skill that shows no damage. It has no prepareSkills call, and messages is
     * never filled here, so the flushes send an empty list. The effect is placed once on the first
     * targeted source. The sound always plays, even when no step resolved a target.
     */
    public void applyAttackSkillsNoDamage(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            Vector messages = new Vector();
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        if (targetKind != 1) {
                            // Only kinds 4, 5 and 7 get the "source uses" header. Other kinds
                            // besides 1 get no header but still trigger the single effect.
                            if ((targetKind == 4 || targetKind == 5 || targetKind == 7) && !skillHeaderSent) {
                                sendAllMessages(messages);
                                messages.clear();
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                skillHeaderSent = true;
                            }
                        } else if (!skillHeaderSent) {
                            sendAllMessages(messages);
                            messages.clear();
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            skillHeaderSent = true;
                        }

                        if (!effectRequested) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.source.getPosition(), targetIndex, delay);
                            effectRequested = true;
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a skill whose hits are all drawn as critical (true is passed to the damage text).
     * dualHit turns on at the first type-40 step and applies only to hits after it. Kinds other
     * than 10, 11 and 12 skip the effect and range code through continue.
     */
    public void applyCriticalDamageSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            prepareSkills(skill);

            Vector messages = new Vector();
            messages.clear();

            boolean dualHit = false;
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                messages = collectSkillMessage((Sequence.Step) skill.steps.get(stepIndex), messages);

                if (eventType == 40) {
                    dualHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();

                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageText(targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, true, dualHit);
                                // Recorded as non-critical even though the text is drawn critical.
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, true, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, true, dualHit);
                                break;
                            default:
                                continue;
                        }

                        // The first hit adds one effect at the source and starts the sound.
                        if (!effectRequested) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.source.getPosition(), targetIndex, delay);
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // Overwrites the actor's range on every hit, so the effect below and any
                        // later use of this actor read 17356.
                        actor.setRange(17356);
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a resurrection skill. Every nonzero-kind step allows the sound and adds an effect on
     * its target. Kinds 1, 4 and 7 log the generic user and resurrection lines, and kinds 2 and 3
     * log the user-on-target line. No prepareSkills call is made here.
     */
    public void applyResurrectionSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            boolean effectRequested = false;
            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                if (eventType == 0) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;
                    if (targetKind != 0) {
                        effectRequested = true;

                        if (targetKind != 1) {
                            if (targetKind != 2 && targetKind != 3) {
                                if (targetKind == 4 || targetKind == 7) {
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    sendMessage(ISFramework.getString("skill_resurrection_log"), delay, true);
                                }
                            } else {
                                sendMessage(formatCastOn(actor.getName(), targetInfo.target.getName()), delay, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                            sendMessage(ISFramework.getString("skill_resurrection_log"), delay, true);
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.target.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                    }
                }
            }

            if (!effectRequested) return;

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays a hit skill. Type 4, not type 7, marks critical here, and both criticalHit and dualHit
     * stay set for all later steps once seen. Damage text uses criticalHit, but the log line and
     * the balance record ignore it. The sound always plays at the end.
     */
    public void applyHitSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            prepareSkills(skill);

            Vector messages = new Vector();
            messages.clear();

            boolean criticalHit = false;
            boolean dualHit = false;
            boolean skillHeaderSent = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                messages = collectSkillMessage((Sequence.Step) skill.steps.get(stepIndex), messages);

                if (eventType != 4) {
                    if (eventType == 40) {
                        dualHit = true;
                    }
                } else {
                    criticalHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;

                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendAllMessages(messages);
                                    messages.clear();

                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageText(targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                            default:
                                continue;
                        }

                        // When range is nonzero, each hit adds two effects: the actor's own, then
                        // one from a copy with range 6005. Using the copy leaves the actor's range
                        // unchanged.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                            CharacterStats hitActor = actor.copy();
                            hitActor.setRange(6005);
                            EffectManager.getInstance().addEffectFromDataAtLevel(hitActor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Plays an elemental skill. Critical (type 7) and dual (type 40) apply only to the next
     * targeted hit, because both are cleared after each one. No step messages are collected or
     * flushed here.
     */
    public void applyElementalSkills(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();

            prepareSkills(skill);

            boolean criticalHit = false;
            boolean dualHit = false;
            boolean skillHeaderSent = false;
            boolean effectRequested = false;

            for (int stepIndex = 0; stepIndex < skill.steps.size(); stepIndex++) {
                int targetIndex = ((Sequence.Step) skill.steps.get(stepIndex)).value;
                int amount = ((Sequence.Step) skill.steps.get(stepIndex)).duration;
                byte eventType = ((Sequence.Step) skill.steps.get(stepIndex)).type;

                if (eventType == 7) {
                    criticalHit = true;
                }
                if (eventType == 40) {
                    dualHit = true;
                }

                if (eventType == 1) {
                    SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, eventType);
                    int targetKind = targetInfo.kind;

                    if (targetKind != 0) {
                        switch (targetKind) {
                            case 10:
                                if (!skillHeaderSent) {
                                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 1, criticalHit, dualHit);
                                BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!skillHeaderSent) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                                    skillHeaderSent = true;
                                }

                                sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, dualHit), delay, true);
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 2, criticalHit, dualHit);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(targetInfo.target.getPosition(), amount, delay, (byte) 15, criticalHit, dualHit);
                                break;
                        }

                        if (!effectRequested) {
                            SePlayer.getInstance().playItem(actor, delay);
                            effectRequested = true;
                        }

                        // Queued with no delay, unlike the message, damage text and sound, which
                        // use delay.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, 0.0f);

                        criticalHit = false;
                        dualHit = false;
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + skill.tag);
        }
    }

    /**
     * Plays a skill that also reveals the target's element. Only the last type-1 step gives damage
     * and target, and only the last type-11 step gives the element. With no type-1 step, the
     * target index is 0 and the damage is 0. Messages go out only for kinds 10 and 11, but the
     * effect and sound always play.
     */
    public void applyEnemyElementSkill(boolean isPlayerSide, boolean isPlayerAttack, int delay, CharacterStats actor, SceneObject enemy, Sequence skill) {
        try {
            int damage = 0;
            int element = 0;
            int targetIndex = 0;
            boolean dualHit = false;

            for (int i = 0; i < skill.steps.size(); i++) {
                if (((Sequence.Step) skill.steps.get(i)).type == 1) {
                    damage = ((Sequence.Step) skill.steps.get(i)).duration;
                    targetIndex = ((Sequence.Step) skill.steps.get(i)).value;
                }

                if (((Sequence.Step) skill.steps.get(i)).type == 11) {
                    element = ((Sequence.Step) skill.steps.get(i)).duration;
                }

                if (((Sequence.Step) skill.steps.get(i)).type == 40) {
                    dualHit = true;
                }
            }

            SkillTarget targetInfo = getTargetInfo(skill.count, targetIndex, 1);

            switch (targetInfo.kind) {
                case 10:
                    sendMessage(formatSkillUseExclamation(actor.getName()), delay, true);
                    sendMessage(formatDamageByFlags(targetInfo.target.getName(), damage, false, dualHit), delay, true);
                    // Element is an index into attributeNames. Kinds 10 and 11 both use it, so an
                    // out-of-range value aborts before the damage text, effect and sound.
                    sendMessage(String.format(ISFramework.getString("enemy_element_is"), targetInfo.target.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, delay, (byte) 1, false, dualHit);
                    BalanceDataMenu.getInstance().addDamageSimple(targetIndex, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
                    break;
                case 11:
                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), actor.getName()), delay, true);
                    sendMessage(formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), damage, false, dualHit), delay, true);
                    sendMessage(String.format(ISFramework.getString("enemy_element_is"), targetInfo.target.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addCenteredText(targetInfo.target.getPosition(), damage, delay, (byte) 2, false, dualHit);
                    break;
            }

            EffectManager.getInstance().addEffectFromDataAtLevel(actor, targetInfo.source.getPosition(), targetInfo.target.getPosition(), targetIndex, delay);
            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }
    public void applyDamageSkill4(boolean firstFlag, boolean secondFlag, final int direction, final CharacterStats source, final SceneObject sceneObject, final Sequence skillData) {
		try {
			this.prepareSkills(skillData);
			Vector collectSkillMessage = new Vector();
			collectSkillMessage.clear();
			boolean criticalHit = false;
			boolean bonusHit = false;
			int target_damage = 0;
			for (int i = 0; i < skillData.steps.size(); ++i) {
				final Sequence.Step skillValueType = (Sequence.Step) skillData.steps.get(i);
				final int value = skillValueType.value;
				final int amount = skillValueType.duration;
				final byte type = skillValueType.type;
				collectSkillMessage = this.collectSkillMessage(skillValueType, collectSkillMessage);
				switch (type) {
				case 40:
					// The critical and bonus flags are set as the steps are walked. They only
					// change the text of type-1 steps that come later in the list, and once set
					// they stay on for every later target.
					bonusHit = true;
					break;
				case 4:
					criticalHit = true;
					break;
				}
				switch (type) {
				case 1:
					final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
					switch (targetInfo.kind) {
					case 10: {
						// The gate makes the use line appear once, before the first damage line.
						// Collected step messages are sent and cleared first, so they come before
						// it and are never sent twice.
						if (target_damage == 0) {
							this.sendAllMessages(collectSkillMessage);
							collectSkillMessage.clear();
							this.sendMessage(this.formatSkillUseExclamation(source.getName()), direction, true);
							target_damage = 1;
						}
						this.sendMessage(this.formatDamageText(targetInfo.target.getName(), amount, bonusHit), direction, true);
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
						BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), false, amount);
						break;
					}
					case 11: {
						if (target_damage == 0) {
							this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), source.getName()), direction, true);
							target_damage = 1;
						}
						this.sendMessage(this.formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, bonusHit), direction, true);
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
						break;
					}
					case 12: {
						DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
						break;
					}
					// Unknown kinds skip the rest of this step, including the hit effect below.
					default:
						continue;
					}
					// The hit effect is drawn only when the source has a non-zero range. It is
					// drawn 5 units below the target point at four times the scale. Both branches
					// leave the switch.
					if (source.getRange() != 0) {
						// Damage Effect
						final Vector3 scale = new Vector3(4.0f, 4.0f, 4.0f);
						final Vector3 clone = targetInfo.target.getInstance().clone();
						clone.y -= 5.0f;
						EffectManager.getInstance().addEffectFromDataWithOffsets(source, targetInfo.source.getInstance(), clone, null, scale, value, direction);
						break;
					}
					break;
				}
			}
			// Sound Effect
			SePlayer.getInstance().playItem(source, direction);
		} catch (Exception ex) {
			// Any failure while handling steps is reported with the skill tag. Steps after the
			// failing one are not applied.
			CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
		}
	}
    
    public void applyDanceSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            final CharacterStats copy = battleActor.copy();
            // The copy carries a bonus raised by 10000 over the limit. It is used only for the
            // effect when phantom damage is present, so the original actor keeps its own values.
            copy.setBonus(battleActor.getLimit() + 10000);
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            // -1 means no type-3 step was found. The clamps below turn that into a single hit.
            // Only the first type-3 step counts because of the break, and the job-id check decides
            // whether the game state is told the hit count.
            int hitCount = -1;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                final byte type = step.type;
                if (type != 3) {
                    continue;
                }
                hitCount = step.duration;
                if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                    ScriptManager.getInstance().getState().setHitCount(hitCount);
                }
                break;
            }
            this.prepareSkills(skillData);
            int phantomDamage = 0;
            boolean bonusHit = false;
            int messageShown = 0;
            int soundPlayed = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                final int value = step.value;
                int amount = step.duration;
                final byte type = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                if (type != 23) {
                    if (type == 40) {
                        bonusHit = true;
                    }
                } else {
                    // phantomDamage only reaches type-1 steps that come after this type-23 step in
                    // the list, because it is set during the same pass. Any earlier target gets
                    // zero phantom damage.
                    phantomDamage = amount;
                }
                if (type != 1) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 10: {
                        // The phantom share is taken out of the listed total, so the target line
                        // and the phantom line together add up to the step's duration. For
                        // example, 120 with 20 phantom shows 100 own and 20 phantom. The balance
                        // menu also records the two parts separately.
                        final int ownDamage = amount - phantomDamage;
                        if (messageShown == 0) {
                            // The queued step messages go out before the first use line, and the
                            // queue is then cleared so later targets don't resend them.
                            this.sendAllMessages(collectSkillMessage);
                            collectSkillMessage.clear();
                            String s2;
                            // When phantom damage is present, the use line names the dance skill
                            // string instead of the actor.
                            if (phantomDamage == 0) {
                                s2 = this.formatSkillUseExclamation(battleActor.getName());
                            }
                            else {
                                s2 = this.formatSkillUseExclamation(ISFramework.getString("skill_dance_of_explosion"));
                            }
                            this.sendMessage(s2, direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageByFlags(targetInfo.target.getName(), ownDamage, false, bonusHit), direction, true);
                        if (phantomDamage > 0) {
                            this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(phantomDamage)), direction, true);
                        }
                        // the damage is shown as one to three hits, 50 apart
                        int delay = direction - 400;
                        // The clamp runs again for each target. It writes back into the shared
                        // hitCount, so after the first target the value is already in the 1 to 3
                        // range.
                        if (hitCount <= 0) {
                            hitCount = 1;
                        }
                        if (hitCount > 3) {
                            hitCount = 3;
                        }
                        // Splits the total so the shown parts always add back up to it, with the
                        // remainder going to the last hit. For example, 100 over 3 hits gives
                        // 100/3 = 33, then 67/2 = 33, then 34/1 = 34. The same amount is dividing
                        // down, so don't swap it for a fixed amount / hitCount.
                        for (int hit = 0; hit < hitCount; ++hit) {
                            final int part = amount / (hitCount - hit);
                            DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), part, delay, (byte) 1, false, bonusHit, true);
                            amount -= part;
                            delay += 50;
                        }
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, ownDamage);
                        // The phantom part is recorded even when it is zero.
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7365, false, phantomDamage);
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            String s;
                            if (phantomDamage == 0) {
                                s = this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName());
                            }
                            else {
                                s = this.formatTargetUseExclamation(targetInfo.source.getName(), ISFramework.getString("skill_dance_of_explosion"));
                            }
                            this.sendMessage(s, direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, false, bonusHit), direction, true);
                        int delay = direction - 400;
                        if (hitCount <= 0) {
                            hitCount = 1;
                        }
                        if (hitCount > 3) {
                            hitCount = 3;
                        }
                        for (int hit = 0; hit < hitCount; ++hit) {
                            final int part = amount / (hitCount - hit);
                            DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), part, delay, (byte) 2, false, bonusHit, true);
                            amount -= part;
                            delay += 50;
                        }
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, false, bonusHit);
                        break;
                    }
                    default:
                        break;
                }
                // The sound plays once per call, on the first target that resolves to a non-zero
                // kind, and not once per target.
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, direction);
                    soundPlayed = 1;
                }
                // The effect is tied to the boosted copy only when phantom damage was seen before
                // this target's step.
                if (phantomDamage > 0) {
                    EffectManager.getInstance().addEffectFromDataAtLevel(copy, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, 0.0f);
                }
                else {
                    EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, 0.0f);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
    
    public void applyHellvelhiltSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                // A type-3 step names a protected player by id. Nothing is shown if that player is
                // not in the nearby list.
                if (type == 3) {
                    final FieldCharacter player = VicinageManager.getInstance().getPlayer(value);
                    if (player != null) {
                        this.sendMessage(String.format(ISFramework.getString("skill_hellvelhilt_protect"), player.getName()), direction, true);
                    }
                }
                else if (type == 0) {
                    final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                    if (targetInfo.kind == 0) {
                        continue;
                    }
                    switch (targetInfo.kind) {
                        case 1: {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            this.sendMessage(ISFramework.getString("skill_hellvelhilt_buff"), direction, true);
                            playSound = true;
                            break;
                        }
                        case 5: {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            playSound = true;
                            break;
                        }
                        case 9: {
                            playSound = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // The effect is anchored on the target at both ends and drawn only when the
                    // actor's range is non-zero.
                    if (battleActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
                    }
                }
            }
            // The sound plays at most once, after all steps. It needs some target of kind 1, 5 or
            // 9 and a non-zero actor level, and uses 0 in place of the given time.
            if (playSound) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyHealSkill4(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            final int r = NativeConnection.r(skillData.count);
            final CharacterStats effectActor = NativeConnection.M0(6002);
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            this.prepareSkills(skillData);
            boolean criticalHit = false;
            boolean bonusHit = false;
            int messageShown = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                // As in the other appliers, these flags only reach target steps that come after
                // them.
                if (type != 4) {
                    if (type == 40) {
                        bonusHit = true;
                    }
                } else {
                    criticalHit = true;
                }
                // Healing looks at both type-0 and type-1 steps, while the damage appliers look
                // only at type 1.
                if (type != 1 && type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 9: {
                        DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, amount, direction, (byte) 15);
                        break;
                    }
                    case 10: {
                        this.sendAllMessages(collectSkillMessage);
                        if (messageShown == 0) {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageText(targetInfo.target.getName(), amount, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
                        BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), amount, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
                        break;
                    }
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
                        break;
                    }
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        final int healKind = NativeConnection.r(value);
                        int textKind = 1;
                        // Recovery is recorded only in release mode 1 and only for heal kinds 1
                        // and 4. Other kinds are shown but not recorded.
                        if (ReportConfig.getReleaseMode() == 1) {
                            switch (healKind) {
                                case 1: {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, battleActor.getLimit(), amount);
                                    break;
                                }
                                case 4: {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, battleActor.getLimit(), amount);
                                    break;
                                }
                            }
                        }
                        // When r is 1, the text kind stays 1 whatever the heal kind. Otherwise
                        // kinds 1 and 4 map to 1, kind 2 maps to 2, and any other kind maps to 0.
                        if (r != 1) {
                            switch (healKind) {
                                case 1:
                                case 4: {
                                    textKind = 1;
                                    break;
                                }
                                case 2: {
                                    textKind = 2;
                                    break;
                                }
                                default: {
                                    textKind = 0;
                                    break;
                                }
                            }
                        }
                        DamageTextManager.addTextAt(targetInfo.target.getInstance(), -16711936, amount, direction, (byte) textKind);
                        this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), targetInfo.target.getName(), Integer.valueOf(amount)), direction, true);
                        break;
                    }
                    default:
                        break;
                }
                // Kinds 2, 4 and 9 use the separate effect actor and pass the target and source in
                // that order. Damage kinds draw on the target only, using the casting actor.
                switch (targetInfo.kind) {
                    case 2:
                    case 4:
                    case 9: {
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, targetInfo.target.getInstance(), targetInfo.source.getInstance(), value, direction);
                        break;
                    }
                    case 10:
                    case 11:
                    case 12: {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
                        break;
                    }
                }
            }
            // The sound plays once after all steps, even if no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, direction);
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }
    
    public void applyProtectSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            boolean messageShown = false;
            for (int j = 0; j < skillData.steps.size(); ++j) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(j);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    // Kinds 5 and 9 only allow the sound. Kind 1 also prints the use line once.
                    case 9: 
                    case 5: {
                        playSound = true;
                        break;
                    }
                    case 1: {
                        if (!messageShown) {
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = true;
                        }
                        playSound = true;
                        break;
                    }
                }
                // As with the sound, the effect is skipped when the actor's range is zero.
                if (battleActor.getRange() != 0) {
                    EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value, direction);
                }
            }
            if (playSound) {
                if (battleActor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyDashSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            this.prepareSkills(skillData);
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                // Only kind 1 logs the use and dash lines. An effect is drawn for every resolved
                // target.
                if (targetInfo.kind == 1) {
                    this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                    this.sendMessage(ISFramework.getString("skill_dash_log"), direction, true);
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), value, direction);
            }
            // This sound always plays once, even when no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyStoneSkinSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            int stoneSkinHp = -1;
            int stoneSkinMaxHp = -1;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                // Stone-skin values count only for steps whose value matches the local player's
                // job id. A later step of the same type overwrites an earlier one.
                if (step.value == PlayerActor.getInstance2().getJobId()) {
                    switch (step.type) {
                        case 14: {
                            stoneSkinHp = step.duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + stoneSkinHp);
                            }
                            break;
                        }
                        case 15: {
                            stoneSkinMaxHp = step.duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + stoneSkinMaxHp);
                            }
                            break;
                        }
                    }
                }
            }
            // Both values must be present. -1 marks a missing one, so a single value never changes
            // the size.
            if (stoneSkinHp >= 0 && stoneSkinMaxHp >= 0) {
                PlayerActor.getInstance2().setSize(stoneSkinHp, stoneSkinMaxHp);
            }
            int soundPlayed = 0;
            for (int j = 0; j < skillData.steps.size(); ++j) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(j);
                final int value = step.value;
                final int amount = step.duration;
                final byte type = step.type;
                if (type != 0) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value, type);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 1: {
                        this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                        break;
                    }
                    case 4: {
                        this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    case 3: {
                        this.sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), targetInfo.target.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    case 7: {
                        this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                        break;
                    }
                    default:
                        break;
                }
                // Unlike the other appliers, the effect here is placed using the target's
                // direction.
                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetInfo.target.getDirection(), value, direction);
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, 0);
                    soundPlayed = 1;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "skl = " + skillData.tag);
        }
    }
    
    public void applyBleedSkill(final boolean firstFlag, final boolean secondFlag, final int direction, final CharacterStats battleActor, final SceneObject sceneObject, final Sequence skillData) {
        try {
            Vector collectSkillMessage = new Vector();
            collectSkillMessage.clear();
            this.prepareSkills(skillData);
            boolean criticalHit = false;
            boolean bonusHit = false;
            int mobId = 0;
            for (int i = 0; i < skillData.steps.size(); ++i) {
                // Unlike the other appliers, this pre-pass sets the critical, bonus and mob flags
                // before any target is handled. All targets see the same flags whatever the step
                // order, and if several type-3 steps exist the last one's value wins.
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(i);
                switch (step.type) {
                    case 7: {
                        criticalHit = true;
                        break;
                    }
                    case 40: {
                        bonusHit = true;
                        break;
                    }
                    case 3: {
                        mobId = step.value;
                        break;
                    }
                }
            }
            int messageShown = 0;
            int soundPlayed = 0;
            for (int k = 0; k < skillData.steps.size(); ++k) {
                final Sequence.Step step = (Sequence.Step) skillData.steps.get(k);
                final int value2 = step.value;
                final int amount = step.duration;
                final byte type2 = step.type;
                collectSkillMessage = this.collectSkillMessage(step, collectSkillMessage);
                if (type2 != 1) {
                    continue;
                }
                final SkillTarget targetInfo = this.getTargetInfo(skillData.count, value2, type2);
                if (targetInfo.kind == 0) {
                    continue;
                }
                switch (targetInfo.kind) {
                    case 12: {
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 15, criticalHit, bonusHit);
                        break;
                    }
                    case 10: {
                        if (messageShown == 0) {
                            this.sendAllMessages(collectSkillMessage);
                            collectSkillMessage.clear();
                            this.sendMessage(this.formatSkillUseExclamation(battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageByFlags(targetInfo.target.getName(), amount, criticalHit, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 1, criticalHit, bonusHit);
                        BalanceDataMenu.getInstance().addDamageSimple(value2, BalanceDataMenu.DamageKind.SKILL_DAMAGE, battleActor.getLimit(), criticalHit, amount);
                        // Zero means no type-3 step named a mob. The extra line is also skipped
                        // when the id is not in the cache.
                        if (mobId != 0) {
                            final SceneObject mobById = MobCache.getInstance().getMobById(mobId);
                            if (mobById != null) {
                                final String s = String.format(ISFramework.getString("monster_abnormal_damage_increase"), mobById.getName(), ISFramework.getString("amount_of_bleeding"));
                                ChatLogView.getInstance().addMessage(15, 0, s);
                            }
                        }
                        break;
                    }
                    case 11: {
                        if (messageShown == 0) {
                            this.sendMessage(this.formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), direction, true);
                            messageShown = 1;
                        }
                        this.sendMessage(this.formatDamageToFromByFlags(targetInfo.source.getName(), targetInfo.target.getName(), amount, criticalHit, bonusHit), direction, true);
                        DamageTextManager.addCenteredText(targetInfo.target.getInstance(), amount, direction, (byte) 2, criticalHit, bonusHit);
                        break;
                    }
                    default:
                        break;
                }
                if (soundPlayed == 0) {
                    SePlayer.getInstance().playItem(battleActor, direction);
                    soundPlayed = 1;
                }
                // An effect is drawn for every resolved target, including kinds the switch does
                // not handle.
                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), value2, direction);
            }
        }
        catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

}
