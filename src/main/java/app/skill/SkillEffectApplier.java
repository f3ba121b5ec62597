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

public class SkillEffectApplier
{
	private class SkillTarget
	{
		public SceneObject source = new SceneObject();
		public SceneObject target = new SceneObject();
		public int power = 0;
		public int kind = 0;
		public int count = 0;
		public byte flags = 0;
	}

	static final String[] attributeNames = {
			ISFramework.getString("attribute_nothing"),
			ISFramework.getString("attribute_fire"),
			ISFramework.getString("attribute_water"),
			ISFramework.getString("attribute_wind"),
			ISFramework.getString("attribute_ground"),
			ISFramework.getString("attribute_light"),
			ISFramework.getString("attribute_dark"),
			ISFramework.getString("attribute_nothing")
	};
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

	private void addChatMessage(String s, int i, boolean flag)
	{
		if (flag)
		    ChatLogView.getInstance().addMessageLevel(10, 0, s, i);
	}

	private void addDelayedChatMessage(String s, int i, boolean flag)
	{
		if (flag)
		    ChatLogView.getInstance().addDelayedMessage(10, 0, s, null, i);
	}

	// Splits the damage randomly into count hits that add up to the damage.
	private int[] splitDamage(int count, int damage)
	{
		if (damage <= 0)
		{
			int tmp[] = new int[count];
			for (int i = 0; i < count; i++)
				tmp[i] = 0;

			return tmp;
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

	private String formatWithCritical(String target, int damage, boolean critical, boolean cleanHit)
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

	private String formatToFromWithCritical(String attacker, String target, int damage, boolean critical, boolean cleanHit)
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

	private String formatTargetUse(String user, String skill)
	{
		return String.format(ISFramework.getString("format_skill_target_use_exclamation"), user, skill);
	}

	private String formatUseSkill(String skill)
	{
		return String.format(ISFramework.getString("format_skill_use_skill_exclamation"), skill);
	}

	private String formatCastOn(String caster, String target)
	{
		return String.format(ISFramework.getString("format_skill_cast_on"), caster, target);
	}

	private String formatSummonUseSkill(String skill)
	{
		return String.format(ISFramework.getString("format_summon_skill_use_skill_exclamation"), skill);
	}

	private boolean hasCriticalStep(int job, SkillData skillData)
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

	private boolean hasCleanHitStep(int count, SkillData skillData)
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

	private void addDefaultEntry(SkillData skillData)
	{
		// A skill with no steps gets a single type 0 step aimed at its own caster, so the step
		// loops still run once.
		if (skillData.steps.size() == 0)
		    skillData.addStep((byte) 0, skillData.count, 0);
	}

	private String format(String target, int damage, boolean clean)
	{
		if (clean)
		    return formatCleanHitDamage(target, damage);
		else
		    return formatDamage(target, damage);
	}

	private String formatToFrom(String attacker, String target, int damage, boolean clean)
	{
		if (clean)
		    return formatCleanDamageToFrom(attacker, target, damage);
		else
		    return formatDamageToFrom(attacker, target, damage);
	}

	private void movePlayer(Vector3 v1, Vector3 v2)
	{
		// The current position and angles are stored in BattleState before being overwritten, so
		// the old placement is still available afterwards.
		BattleState.getInstance().putEffectPair(PlayerActor.getInstance2().getJobId(), PlayerActor.getInstance2().getPos().clone(), PlayerActor.getInstance2().getAngles().clone());
		PlayerActor.getInstance2().setPos(v1);
		PlayerActor.getInstance2().applyAngles(v2);
	}

	private Vector3 moveCharacter(FieldCharacter player, Vector3 v1, Vector3 v2)
	{
		// Same as movePlayer, but for another character. The previous target position is captured
		// before it is reset and is returned as a copy.
		BattleState.getInstance().putEffectPair(player.getCharId(), player.getPos().clone(), player.getAngles().clone());
		Vector3 v = player.getTargetPos();
		player.resetTargetPos();
		player.setTargetPos(v1.x, v1.z);
		player.setPos(v1);
		player.applyAngles(v2);

		return v.clone();
	}

	public static SkillEffectApplier getInstance()
	{
		return instance;
	}

	public void sendAllMessages(Vector vec)
	{
		for (int i = 0; i < vec.size(); i++)
		    addChatMessage((String) vec.get(i), 0, true);
	}

	/**
	 * Plays only the visual effects and the "uses skill" chat lines for type 0 steps. Steps whose
	 * target cannot be resolved (kind 0) are skipped.
	 */
	public void executeEffectSkill(boolean flag, boolean flag1, int i, BattleActor actor, SceneObject sceneObject, SkillData skillData)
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
	                        addChatMessage(formatUseSkill(actor.getName()), i, true);
	                        break;

	                    case 5:
	                        addChatMessage(formatTargetUse(target.source.getName(), actor.getName()), i, true);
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
	        CrashReporter.report(e, "skl = "+skillData.tag);
	    }
	}

	private String formatCleanDamageToFrom(String attacker, String target, int damage)
	{
		return String.format(ISFramework.getString("format_skill_give_cleanhit_damage_to_from"), attacker, target, damage);
	}

	private SkillTarget getTargetInfo(int casterId, int targetId, int type)
	{
		return resolveTargetInfo(casterId, targetId, type, 0);
	}

	public void executeSkill(boolean flag, boolean flag1, int i, BattleActor actor, SceneObject sceneObject, SkillData skillData)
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
	            toSend = collectSkillMessage((SkillData.Step) skillData.steps.get(i1), toSend);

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
	                            addChatMessage(formatUseSkill(actor.getName()), i, true);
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
	                boolean targetCritical = hasCriticalStep(targetCount, skillData);

	                switch (targetInfo.kind)
	                {
	                    case 10:
	                        if (!displayed)
	                        {
	                            sendAllMessages(toSend);
	                            toSend.clear();
	                            addChatMessage(formatUseSkill(actor.getName()), i, true);
	                            displayed = true;
	                            first = true;
	                        }

	                        addChatMessage(formatWithCritical(targetInfo.target.getName(), damage, targetCritical, cleanHit), i, true);
	                        // The big number shows as critical if either this target's type 7 step
	                        // or any earlier type 4 step marked it.
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 1, targetCritical || critical, cleanHit);
	                        // Only the player's own damage is counted in the balance data.
	                        BalanceDataMenu.getInstance().addDamageSimple(targetCount, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
	                        break;

	                    case 11:
	                        if (!displayed)
	                        {
	                            addChatMessage(formatTargetUse(targetInfo.source.getName(), actor.getName()), i, true);
	                            displayed = true;
	                            first = true;
	                        }

	                        addChatMessage(formatToFromWithCritical(targetInfo.source.getName(), targetInfo.target.getName(), damage, targetCritical, cleanHit), i, true);
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 2, targetCritical || critical, cleanHit);
	                        break;

	                    case 12:
	                        DamageTextManager.addCenteredText(targetInfo.target.getPos(), damage, i, (byte) 15, targetCritical || critical, cleanHit);
	                        first = true;
	                        break;
	                }

	                // A copy is used so the hit effect id 7099 does not change the range of the
	                // actor passed in.
	                BattleActor actor1 = actor.copy();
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
            CrashReporter.report(e, "skl = "+skillData.tag);
        }
	}

	// kind combines how caster and target relate to the player (self, party, other);
	// flags is the matching damage text type.
	private SkillTarget resolveTargetInfo(int job, int targetCount, int type, int state)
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

	public void executeImperialSkill(boolean flag, boolean h, int i, BattleActor actor, SceneObject sceneObject, SkillData skillData)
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

	            vec = collectSkillMessage((SkillData.Step) skillData.steps.get(n), vec);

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
	                            			addChatMessage((String) vec.get(m), 0, true);
					}
					else
					{
	                        			// Messages for a delayed hit are shown k × 1500 ms after
	                        			// the base time i. For example, k = 2 and i = 100 gives
	                        			// 3100.
	                        			addDelayedChatMessage((String) vec.get(m), (k * 1500 + i), true);	
					}
			    		m++;
	                        }

	                        vec.clear();

	                        if (!displayed2)
	                        {
	                            addChatMessage(formatUseSkill(actor.getName()), i, true);
	                            displayed2 = true;
	                        }

	                        String message = format(target.target.getName(), damage, cleanHit);
				if(k == 0)
				{
			    		addChatMessage(message, i, true);
				}
	                        else
				{
			    		addDelayedChatMessage(message, (k * 1500 + i), true);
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
	                            addChatMessage(formatTargetUse(target.source.getName(), actor.getName()), i, true);
	                            displayed2 = true;
	                        }

	                        String message2 = formatToFrom(target.source.getName(), target.target.getName(), damage, cleanHit);
				if(k == 0)
				{
	                        	addChatMessage(message2, i, true);
				}
				else
				{
	                        	addDelayedChatMessage(message2, (k * 1500 + i), true);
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

}
