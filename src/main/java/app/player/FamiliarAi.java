/*
 * Drives a summoned unit's rule-based behaviour each frame. When the local player owns the unit
 * and the menu and scripts are idle, a millisecond countdown runs the rule list for its pet id.
 * The first rule whose condition holds and whose action succeeds issues target, move, skill or
 * wait commands through NativeConnection. A condition check may pick an enemy into objectA, which
 * the same rule's action then reuses; both are reset before each rule. A move or disengage stores
 * a destination in positionA, and while it is set only arrival is checked, so no new rule runs
 * until the unit is within distanceA of it.
 */
package app.player;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.skill.IdConverter;
import app.skill.FamiliarAiStore;
import app.ui2.MainMenu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.renbetra.ScriptManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;
import app.config2.VicinageManager;

import java.util.concurrent.ConcurrentHashMap;

public class FamiliarAi extends FieldCharacter {
	/**
	 * Rule being evaluated; execFunction sets it before any condition or action helper runs, and
	 * those helpers read it assuming it is non-null.
	 */
	private IdConverter.AiRule aiRule;
	/**
	 * Milliseconds left before the rule list runs again; starting at 0 lets the first eligible
	 * update evaluate rules at once.
	 */
	private int turnCooldown = 0;
	/**
	 * Destination of the current move or disengage; while non-null, rule evaluation pauses until
	 * checkArrived clears it.
	 */
	private Vector3 positionA = null;
	/**
	 * Arrival radius for positionA; 0 means no arrival check is pending.
	 */
	private float distanceA = 0f;
	/**
	 * Enemy chosen by the current rule's condition or action, cleared before each rule in
	 * execFunction.
	 */
	private BattleCharacter objectA = null;
	/**
	 * Name of the last rule that acted, recorded only in release mode 1; stays empty otherwise.
	 */
	private String ruleName = "";
	private int unitNumber; // 비공 식별번호

	public FamiliarAi(int unitNumber, short subType) {
		this.unitNumber = unitNumber;
		this.subType = subType;
	}
	
	private boolean isEventAction() { // 비공 스크롤 관련 함수
		// Returns whether the action was issued; any action not listed gives false, so
		// execFunction moves on to the next rule.
		switch(aiRule.getAction()) {
			case ACTION_ATTACK:return attack(); // 공격
			case ACTION_APPROACH:return move(); // 따라가기
			case ACTION_DISENGAGE:return dettach(); // 격리하기
			case ACTION_USE_SKILL_1:return useSkill(1); // 첫번째 스킬 사용
			case ACTION_USE_SKILL_2:return useSkill(2); // 두번째 스킬 사용
			case ACTION_USE_SKILL_3:return useSkill(3); // 세번째 스킬 사용
			case ACTION_USE_SKILL_4:return IdConverter.getSkillCount(IdConverter.getSkillIdByIndex(petId)) > 3 ? useSkill(4) : false; // 네번째 스킬이 있을 때만 사용

			case ACTION_WAIT:return waitTurn();
		}
		return false;
	}
	
	private boolean move() { // 이동 기능
		// Only a target that resolves to a position leads to a move; a missing party unit or no
		// enemy returns false.
		Vector3 vector3 = getTarget(aiRule.getAllyTargetType());
		if (vector3 == null) return false;

		// The returned vector can be a live transform (TARGET_MYSELF gives this.transform), so it
		// is cloned before being kept.
		this.positionA = vector3.clone();
		// Once the unit is within 3 units of the destination, checkArrived ends the move and
		// clears it.
		this.distanceA = 3.0f;

		NativeConnection.FamiliarChangeTarget(0, subType);
		NativeConnection.FamiliarMove((int)this.positionA.x, (int)this.positionA.z, subType);
		return true;
	}

	private boolean attack() { // 공격 기능
		IdConverter.AiTargetType aiAllyTargetType = aiRule.getAllyTargetType();

		// Only TARGET_ENEMY can attack; every other target type returns false so the next rule is
		// tried.
		switch (aiAllyTargetType) {
			case TARGET_ENEMY: // 공격자체가 적을 향한 것, 적의 값을 임시로 저장하는 변수에 저장함
				// A non-null objectA here was picked by this rule's condition (for example the
				// lowest-HP enemy), since execFunction clears it before each rule; that choice
				// wins over the nearest mob.
				if (objectA != null) {
					NativeConnection.FamiliarChangeTarget(objectA.getTargetIdValue(), subType);
					return true;
				}

				BattleCharacter nearestObject = MobCache.getInstance().findNearestMob(this.transform);
				if (nearestObject != null) { // 가장 가까운 적을 타겟으로 지정
					objectA = nearestObject;
					NativeConnection.FamiliarChangeTarget(objectA.getTargetIdValue(), subType);
					return true;
				}
				break;
		}

		return false;
	}

	private boolean dettach() { // 격리하기 기능
		Vector3 vector3 = getTarget(aiRule.getAllyTargetType()); // 타켓의 위치를 가져옴
		if (vector3 == null) {
			return false;
		}

		this.positionA = vector3.clone();
		this.distanceA = 3.0f;

		// Angle of the vector from target to self. Example: target at (0,0) and self at (3,0) give
		// atan2(3,0) = π/2, so sin is 1 and cos is 0, and the destination becomes (12,0), on the
		// far side of self, 12 units from the target.
		double atan2 = Math.atan2((double)(this.transform.x - vector3.x), (double)(this.transform.z - vector3.z)); // 타켓에서 자신을 향한 각도

		// vector33 aliases positionA, so these writes shift the stored destination itself; the
		// clone above keeps the target's own vector untouched.
		Vector3 vector33 = this.positionA;
		vector33.x = (float)(vector33.x + (Math.sin(atan2) * 12)); // 타켓 반대 방향으로 12만큼 떨어진 지점
		vector33 = this.positionA;
		vector33.z = (float)(vector33.z + (Math.cos(atan2) * 12));

		NativeConnection.FamiliarChangeTarget(0, subType);
		NativeConnection.FamiliarMove((int)this.positionA.x, (int)this.positionA.z, subType);
		return true;
	}
	
	/**
	 * skill_index is 1 to 4 as passed by isEventAction; each branch sets the target before calling
	 * FamiliarUseSkill.
	 */
	private boolean useSkill(int skill_index) { // 스킬 사용
		IdConverter.AiTargetType aiAllyTargetType = aiRule.getAllyTargetType();
		BattleCharacter nearestObject;

		VicinageManager vicinageManager;
		PlayerActor playerActor;
		FamiliarAi familiar;
		switch (aiAllyTargetType) {
			case TARGET_ENEMY: // 내가 대상이 아닌, 적을 대상으로 스킬을 사용
				if (objectA != null) {
					NativeConnection.FamiliarChangeTarget(objectA.getTargetIdValue(), subType);
					NativeConnection.FamiliarUseSkill(skill_index, subType);
					return true;
				}

				nearestObject = MobCache.getInstance().findNearestMob(this.transform);
				if (nearestObject != null) {
					objectA = nearestObject;

					NativeConnection.FamiliarChangeTarget(objectA.getTargetIdValue(), subType);
					NativeConnection.FamiliarUseSkill(skill_index, subType);
					return true;
				}
				break;

			case TARGET_MYSELF: // 자신을 지원 스킬 대상으로 지정
				// The unit's own slot number is sent as the support target.
				NativeConnection.FamiliarChangeSupportSkillTarget(subType, subType);
				NativeConnection.FamiliarUseSkill(skill_index, subType);
				return true;

			case TARGET_PLAYER:
				// TARGET_PLAYER is sent as -1, the same value updateSupportTarget leaves when no
				// party unit is lower on HP.
				NativeConnection.FamiliarChangeSupportSkillTarget(-1, subType);
				NativeConnection.FamiliarUseSkill(skill_index, subType);
				return true;

			case TARGET_UNIT_1:
				vicinageManager = VicinageManager.getInstance();
				playerActor = PlayerActor.getInstance2();
				// The unit at party index 0 is only checked for presence; the index itself, not
				// the found unit, is sent as the support target.
				familiar = vicinageManager.findPlayerByIds(playerActor.getJobId(), 0);
				if (familiar != null) {
					NativeConnection.FamiliarChangeSupportSkillTarget(0, subType);
					NativeConnection.FamiliarUseSkill(skill_index, subType); // 타겟 설정 후 스킬을 사용함
					return true;
				}
				break;

			case TARGET_UNIT_2:
				vicinageManager = VicinageManager.getInstance();
				playerActor = PlayerActor.getInstance2();
				familiar = vicinageManager.findPlayerByIds(playerActor.getJobId(), 1);
				if (familiar != null) {
					NativeConnection.FamiliarChangeSupportSkillTarget(1, subType);
					NativeConnection.FamiliarUseSkill(skill_index, subType);
					return true;
				}
				break;

			case TARGET_UNIT_3:
				vicinageManager = VicinageManager.getInstance();
				playerActor = PlayerActor.getInstance2();
				familiar = vicinageManager.findPlayerByIds(playerActor.getJobId(), 2);
				if (familiar != null) {
					NativeConnection.FamiliarChangeSupportSkillTarget(2, subType);
					NativeConnection.FamiliarUseSkill(skill_index, subType);
					return true;
				}
				break;
		}
		return false;
	}

	private boolean waitTurn() { // 대기 기능
		// Converts the cooldown to whole seconds: for example, petId 5 gives 6000 ms and waits 6,
		// and the default gives 3.
		int cooldown = getCooldownMs() / 1000;
		NativeConnection.FamiliarWait(cooldown, subType);
		return true;
	}
	
	private void checkArrived() { // 도착 확인 함수
		// Returns early unless a radius is set and the unit is strictly inside it; otherwise it
		// clears the destination so updateAndCheckDead resumes rule evaluation.
		double h = Vector3.distance(this.transform, this.positionA);
		if (this.distanceA <= 0 || h >= this.distanceA) return;

		this.distanceA = 0;
		this.positionA = null;

		NativeConnection.FamiliarMove(-1, -1, subType);
	}
	
	private boolean checkTypeHp(int hp) { // hp에 따른 동작
		IdConverter.AiAllyTargetType aiTargetType = this.aiRule.getTargetType();
		int tHp = -1;
		
		switch(aiTargetType) {
		case TARGET_MYSELF:{ // 자신의 hp
			// HP values here are on a 0–255 scale; the player's ratio is scaled to match below.
			tHp = getKnockX();
			break;
		}
		case TARGET_PLAYER:{
			PlayerActor playerActor = PlayerActor.getInstance2(); // 플레이어 액터 가져오기
			int rhp = playerActor.getMp();
			int maxRhp = playerActor.getComboLevel();
			// For example, 40 of 100 gives 102, which maps back to 40 percent at the end.
			tHp = (rhp * 255) / maxRhp;
			break;
		}
		case TARGET_UNIT_1:{
			VicinageManager vicinageManager = VicinageManager.getInstance();
			int playerId = PlayerActor.getInstance2().getJobId();
			FamiliarAi player =  vicinageManager.findPlayerByIds(playerId, 0);
			if(player == null)return false;
			tHp = player.getKnockX();
			break;
		}
		case TARGET_UNIT_2:{
			VicinageManager vicinageManager = VicinageManager.getInstance();
			int playerId = PlayerActor.getInstance2().getJobId();
			FamiliarAi player =  vicinageManager.findPlayerByIds(playerId, 1);
			if(player == null)return false;
			tHp = player.getKnockX();
			break;
		}
		case TARGET_UNIT_3:{
			VicinageManager vicinageManager = VicinageManager.getInstance();
			int playerId = PlayerActor.getInstance2().getJobId();
			FamiliarAi player =  vicinageManager.findPlayerByIds(playerId, 2);
			if(player == null)return false;
			tHp = player.getKnockX();
			break;
		}
		default:
			break;
		}
		// For example, tHp 51 gives 20, so CONDITION_HP_UNDER_30 holds but CONDITION_HP_UNDER_20
		// does not, since the comparison is strict.
		int ro = (tHp * 100) / 255; // 백분율 변환
		return ro >= 0 && ro < hp;
	}
	
	private boolean checkNearestEnemyMaxHp() { // 체력이 가장 높은 적을 대상으로 지정
		boolean result = false;
		ConcurrentHashMap<?, BattleCharacter> mobCache = MobCache.getInstance().getActiveMobs();

		// With an empty or missing map it falls back to findNearestMob from the position of the
		// rule's target type, which returns false when that position cannot be resolved.
		if (mobCache == null || mobCache.size() == 0) {
			Vector3 vector3 = getPostion(aiRule.getTargetType());
			if (vector3 == null) return false;

			BattleCharacter object = MobCache.getInstance().findNearestMob(vector3);
			if (object != null) {
				objectA = object;
				result = true;
			}
		}
		else {
			BattleCharacter object = null;
			// Scans under the map's lock; only a strictly higher getAlpha2 replaces the pick, so
			// among ties the first mob met in iteration order stays.
			synchronized (mobCache) {
				int maxHp = -1;
				int hp;
				for (BattleCharacter mob : mobCache.values()) {
					hp = mob.getAlpha2();
					if (hp > maxHp) {
						maxHp = hp;
						object = mob;
					}
				}
			}
			if (object != null) {
				objectA = object;
				result = true;
			}
		}

		return result;
	}

	private boolean checkNearestEnemyMinHp() { // 체력이 가장 낮은 적을 대상으로 지정
		boolean result = false;
		ConcurrentHashMap<?, BattleCharacter> mobCache = MobCache.getInstance().getActiveMobs();

		if (mobCache == null || mobCache.size() == 0) {
			Vector3 vector3 = getPostion(aiRule.getTargetType());
			if (vector3 == null) return false;

			BattleCharacter object = MobCache.getInstance().findNearestMob(vector3);
			if (object != null) {
				objectA = object;
				result = true;
			}
		}
		else {
			BattleCharacter object = null;
			// Mirror of the max scan: only a strictly lower getAlpha2 replaces the pick.
			synchronized (mobCache) {
				int minHp = Integer.MAX_VALUE;
				int hp;
				for (BattleCharacter mob : mobCache.values()) {
					hp = mob.getAlpha2();
					if (hp < minHp) {
						minHp = hp;
						object = mob;
					}
				}
			}
			if (object != null) {
				objectA = object;
				result = true;
			}
		}

		return result;
	}
	
    /**
     * 거리 배율: 0 = 일반, -1 = 약한 적 조건, 1 = 강한 적 조건
     */
	private boolean checkFarthestEnemy(int distance) {
		boolean result = false;

		Vector3 vector3 = getPostion(aiRule.getTargetType());
		if (vector3 == null) return false;

		// Non-enemy targets pass as soon as the position resolves, without choosing a mob.
		switch (aiRule.getAllyTargetType()) {
			case TARGET_ENEMY: {
				int value = getConditionValue(aiRule.getTargetType());
				// The range is the target's condition value times the multiplier, so the plain
				// variants (0) always ask for 0, and a value of 5 with -1 asks for -5.
				BattleCharacter object = MobCache.getInstance().findFarMob(vector3, value * distance);

				if (object != null) {
					objectA = object;
					result = true;
				}
				break;
			}
			default:
				result = true;
				break;
		}

		return result;
	}

    /**
     * 거리 배율: 0 = 일반, -1 = 약한 적 조건, 1 = 강한 적 조건
     */
	private boolean checkNearestEnemy(int distance) {
		boolean result = false;

		Vector3 vector3 = getPostion(aiRule.getTargetType());
		if (vector3 == null) return false;

		switch (aiRule.getAllyTargetType()) {
			case TARGET_ENEMY: {
				int value = getConditionValue(aiRule.getTargetType());
				// Same range rule as checkFarthestEnemy, but the search uses findNearMob.
				BattleCharacter object = MobCache.getInstance().findNearMob(vector3, value * distance);

				if (object != null) {
					objectA = object;
					result = true;
				}
				break;
			}
			default:
				result = true;
				break;
		}

		return result;
	}
	
	private boolean checkEventActionCondition() { // 이벤트 액션 조건 확인
		// Any condition not listed is false.
		switch(this.aiRule.getCondition()) { // 조건으로 hp 체력 설정 가능함
			case CONDITION_HP_UNDER_10: return checkTypeHp(10);
			case CONDITION_HP_UNDER_20: return checkTypeHp(20);
			case CONDITION_HP_UNDER_30: return checkTypeHp(30);
			case CONDITION_HP_UNDER_40: return checkTypeHp(40);
			case CONDITION_HP_UNDER_50: return checkTypeHp(50);
			case CONDITION_HP_UNDER_60: return checkTypeHp(60);
			case CONDITION_HP_UNDER_70: return checkTypeHp(70);
			case CONDITION_HP_UNDER_80: return checkTypeHp(80);
			case CONDITION_HP_UNDER_90: return checkTypeHp(90);

			case CONDITION_NEAR:return checkNearestEnemy(0); // 가까운 적 확인
			case CONDITION_FAR:return checkFarthestEnemy(0); // 먼 적 확인
			case CONDITION_NEAR_FRAIL:return checkNearestEnemy(-1); // 가까운 약한 적 확인
			case CONDITION_FAR_FRAIL:return checkFarthestEnemy(-1); // 먼 약한 적 확인
			case CONDITION_NEAR_STRONG:return checkNearestEnemy(1); // 가까운 강한 적 확인
			case CONDITION_FAR_STRONG:return checkFarthestEnemy(1); // 먼 강한 적 확인
			case CONDITION_MINIMUM_HP_ENEMY:return checkNearestEnemyMinHp(); // 체력 최소인 적을 대상으로 지정
			case CONDITION_MAXIMUM_HP_ENEMY:return checkNearestEnemyMaxHp(); // 체력 최대인 적을 대상으로 지정
			case CONDITION_ALWAYS:return true;
		}

		return false;
	}

	/**
	 * Milliseconds between rule runs, also the basis for the wait length: petIds 3, 4, 5 and 7
	 * have their own values, and every other id gets 3000.
	 */
	private int getCooldownMs() { // 서폿에 따른 쿨타임 가져오기
		int cooldown = 3000;

		switch (petId) {
			case 4:
				cooldown = 2000;
				break;

			case 3:
				cooldown = 4000;
				break;

			case 5:
				cooldown = 6000;
				break;

			case 7:
				cooldown = 2000;
				break;
		}

		return cooldown;
	}

	/**
	 * Returns 0 for a missing party unit or any unlisted type, which zeroes the range in the enemy
	 * checks.
	 */
	private int getConditionValue(IdConverter.AiAllyTargetType type) { // 비공 거리 조건 따오기

		int result = 0;

		switch (type) {
			case TARGET_UNIT_1:
				FamiliarAi unit = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 0);
				if (unit == null) {
					return 0;
				}
				result = unit.getDrawLayer();
				break;

			case TARGET_UNIT_2:
				unit = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 1);
				if (unit == null) {
					return 0;
				}
				result = unit.getDrawLayer();
				break;

			case TARGET_UNIT_3:
				unit = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 2);
				if (unit == null) {
					return 0;
				}
				result = unit.getDrawLayer();
				break;

			case TARGET_PLAYER:
				result = PlayerActor.getInstance2().getPower(); // 사거리 따오기
				break;

			case TARGET_MYSELF:
				result = this.getDrawLayer();
				break;
		}

		return result;
	}

	/**
	 * Unlike getPostion, this takes the action's target type and can resolve an enemy, caching it
	 * in objectA so later calls in the same rule reuse it.
	 */
	private Vector3 getTarget(IdConverter.AiTargetType type) {
		Vector3 vector3 = null;
		SceneObject object;
		switch (type) {
			case TARGET_ENEMY:
				if (objectA != null) {
					vector3 = objectA.getInstance();
					return vector3;
				}

				BattleCharacter nearestObject = MobCache.getInstance().findNearestMob(this.transform);
				if (nearestObject != null) {
					objectA = nearestObject;
					vector3 = objectA.getInstance();
					return vector3;
				}
				break;

			case TARGET_MYSELF:
				vector3 = this.transform;
				return vector3;

			case TARGET_PLAYER:
				vector3 = PlayerActor.getInstance2().getInstance();
				return vector3;

			case TARGET_UNIT_1:
				object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 0);
				if (object == null) {
					return null;
				}
				vector3 = object.getInstance();
				return vector3;

			case TARGET_UNIT_2:
				object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 1);
				if (object == null) {
					return null;
				}
				vector3 = object.getInstance();
				return vector3;

			case TARGET_UNIT_3:
				object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 2);
				if (object == null) {
					return null;
				}
				vector3 = object.getInstance();
				return vector3;
		}

		return vector3;
	}

	/**
	 * Condition-side lookup: returns null for a missing party unit and for any type not listed,
	 * which makes the calling check fail.
	 */
	private Vector3 getPostion(IdConverter.AiAllyTargetType type) {
        switch (type) {
			case TARGET_MYSELF:
				return this.transform;

			case TARGET_PLAYER:
				return PlayerActor.getInstance2().getInstance();

			case TARGET_UNIT_1:
				SceneObject object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 0);
				if (object == null) return null;
				return object.getInstance();

			case TARGET_UNIT_2:
				object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 1);
				if (object == null) return null;
				return object.getInstance();

			case TARGET_UNIT_3:
				object = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 2);
				if (object == null) return null;
				return object.getInstance();

			default:
				return null;
		}
	}
	
	private boolean execFunction() {
		boolean action = false;
		
		// Rules come from the store, keyed by the skill id mapped from petId; the list order
		// decides priority.
		for (IdConverter.AiRule rule: FamiliarAiStore.getInstance().getRules(IdConverter.getSkillIdByIndex(petId), true)) {
			if (!FamiliarAiStore.isValidRule(rule))
				continue;
				
			// Action and the chosen mob are reset for each rule so a previous result cannot leak
			// into the next one. The loop stops at the first rule that acts.
			action = false;
			this.objectA = null;
			
			this.aiRule = rule;
			// The action runs only when the condition holds, so an enemy the condition picked is
			// still in objectA for it.
			if (this.checkEventActionCondition())
				action = this.isEventAction();
				
			if (action) {
				if (ReportConfig.getReleaseMode() == 1)
					this.ruleName = rule.getName();
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName2() { // 이름 가져오기
		// subType is zero-based, so the first unit shows index 1 in the formatted plate.
		return name + String.format(ISFramework.getString("unit_name_plate_index"), Integer.valueOf(subType + 1));
	}

	@Override
	public boolean updateAndCheckDead() { // 비공 액션 실행
		PlayerActor playerActor = PlayerActor.getInstance2();
		// Only the owner's client with a skill-action pet id drives the AI; for anyone else only
		// the base update runs.
		if (playerActor.getJobId() == this.getOwnerId() && IdConverter.isSkillAction(this.petId)) {
			if (this.positionA != null) {
				checkArrived(); // 목적지 도달했는지 확인함
			}
			else if (MainMenu.getCurrentMenu() == 1 && !ScriptManager.getInstance().isScriptRunning() && !ScriptManager.getInstance().isBusy()) {
				// The countdown ticks only while the menu is 1 and no script is running or busy,
				// so time spent elsewhere does not count.
				this.turnCooldown = (int)(this.turnCooldown - FrameTimer.getFrameDelta());
				if (this.turnCooldown <= 0) { // 쿨타임 도달하면 함수 실행
					execFunction(); // 이벤트 액션 실행
					// Reset after every run, whether or not any rule acted.
					this.turnCooldown = getCooldownMs(); // 쿨타임 새로 지정
				}
			}
		}
		
		return super.updateAndCheckDead();
	}

	public String getRuleName() {
		return this.ruleName;
	}

	public int getUnitNumber() {
		return this.unitNumber;
	}

    public void updateSupportTarget(int eventId) {
        // Only petId 5 with event 7405 retargets. The pick starts from the player's HP on the
        // 0–255 scale, with id -1, the value TARGET_PLAYER sends.
        if (petId == 5) {

			if (eventId == 7405) {
				int id = -1;
				PlayerActor player = PlayerActor.getInstance2();
				int value = player.getMp() * 255 / player.getComboLevel();

				int count = player.getAttackRange();
				// Checks party indices up to getAttackRange minus one, skipping this unit's own
				// slot, and a strictly lower HP takes over. For example, player 102 with units at
				// 90 and 60 on indices 0 and 2 ends on index 2.
				for (int index = 0; index < count; ++index) {
					if (index == subType)
						continue;

					FamiliarAi unit = VicinageManager.getInstance().findPlayerByIds(player.getJobId(), index);
					if (unit != null) {
						int tempHp = unit.getKnockX();
						if (tempHp < value) {
							value = tempHp;
							id = index;
						}
					}
				}
				NativeConnection.FamiliarChangeSupportSkillTarget(id, subType);
				return;
			}

			// Same event id as the branch above, which returns first, so this self-target call
			// does not override the lowest-HP choice made just before.
			if (eventId == 7405) {
				NativeConnection.FamiliarChangeSupportSkillTarget(subType, subType);
			}
        }
    }

	/** Slot of the owner; a summon's id is its owner's id with the summon bit set. */
	public int getOwnerSlotId() {
		// 1073741824 is bit 30: 0x40000005 becomes 5, and an id without the bit is returned
		// unchanged.
		return this.getCharId() & ~1073741824;
	}

	public int getSlot() {
		// Alias of getOwnerSlotId.
		return this.getOwnerSlotId();
	}
}
