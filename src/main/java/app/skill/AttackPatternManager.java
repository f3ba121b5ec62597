/*
 * Builds monster area-attack descriptions from a pattern table decoded from a packaged binary.
 * loadAttackData parses comma-separated rows into patternsByGroup, grouped by each row's minValue.
 * buildAttack derives a group key from the mob's display id and loads the table the first time a
 * group is missing. It then takes the first pattern whose kind equals the requested attack level
 * and whose maxValue equals the id's last two digits. The pattern's level picks a layout (single
 * point, ring, arc or line), and each layout places effect markers made by createEffect. The
 * markers are collected in a Vector and handed to the MonsterAttack through setTargets.
 */
package app.skill;

import android.util.Log;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.ChatLogView;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;
import terrain.ProximityChecker;
import terrain.MoveController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.TreeMap;
import java.util.Vector;

public class AttackPatternManager {
	/**
	 * Created eagerly; getInstance only builds a new one if this is null.
	 */
	private static AttackPatternManager sInstance = new AttackPatternManager();
	/**
	 * Integer group key (a row's minValue) to a Vector of AttackPattern rows in file order; each
	 * loadAttackData that gets past its empty-data check replaces the whole map.
	 */
	private TreeMap patternsByGroup = new TreeMap();

	/**
	 * Start and target position are the same point and both scales equal pattern.cost, so the
	 * marker stays put at one size unless the caller overrides it afterwards, as level 1 does with
	 * setTargetScale; setupSprites runs only after position and scale are set.
	 */
	private static MoveController createEffect(AttackPattern pattern, Vector3 position) {
		MoveController effect = new ProximityChecker();
		effect.setStartPos(position);
		effect.setTargetPos(position);
		effect.setBaseScale(pattern.cost);
		effect.setTargetScale(pattern.cost);
		effect.setupSprites();
		return effect;
	}

	private AttackPatternManager() {
	}

	public static AttackPatternManager getInstance() {
		if (sInstance == null)
			sInstance = new AttackPatternManager();
		return sInstance;
	}

	/**
	 * Returns null if the mob is not cached, no pattern matches, the level is unknown, the entry
	 * count is wrong for the level, the point count is zero (levels 2 and 3), or a targeted layout
	 * cannot resolve its target; randomValue drives both the radius and the angle.
	 */
	public MonsterAttack buildAttack(int mobInstanceId, int mobDisplayId, int randomValue, byte attackLevel, int targetPlayerId, Vector3 fallbackTarget) {
		BattleCharacter mob = MobCache.getInstance().lookupMob(mobDisplayId);
		if (mob == null) {
			if (PlayerActor.getInstance2().isSceneReady()) {
				Log.d("ExAttack", "\u30e2\u30f3\u30b9\u30bf\u30fc\u3044\u306a\u3044");
			}
			return null;
		}

		AttackPattern pattern = null;
		// The display id splits into a group key and an index within the group, e.g. 1234 gives
		// group 12 and index 34, which is compared with each row's maxValue.
		int mobGroupKey = mob.getDisplayIdValue() / 100;
		// Only a missing group triggers a load; a group that exists but has no row with the wanted
		// kind and index returns null without reloading.
		if (patternsByGroup.containsKey(Integer.valueOf(mobGroupKey))) {
			Vector candidates = (Vector) patternsByGroup.get(Integer.valueOf(mobGroupKey));
			int i = 0;
			int count = candidates.size();
			while (i < count) {
				if (((AttackPattern) candidates.get(i)).kind == attackLevel
						&& ((AttackPattern) candidates.get(i)).maxValue == mob.getDisplayIdValue() % 100) {
					// A clone is used so that nothing done with this attack changes the cached
					// row; the first match in file order wins.
					pattern = ((AttackPattern) candidates.get(i)).clone();
					break;
				}
				i++;
			}
		} else if (loadAttackData()) {
			mobGroupKey = mob.getDisplayIdValue() / 100;
			if (patternsByGroup.containsKey(Integer.valueOf(mobGroupKey))) {
				Vector candidates = (Vector) patternsByGroup.get(Integer.valueOf(mobGroupKey));
				int i = 0;
				int count = candidates.size();
				while (i < count) {
					if (((AttackPattern) candidates.get(i)).kind == attackLevel
							&& ((AttackPattern) candidates.get(i)).maxValue == mob.getDisplayIdValue() % 100) {
						pattern = ((AttackPattern) candidates.get(i)).clone();
						break;
					}
					i++;
				}
			}
		}

		if (pattern == null) {
			if (PlayerActor.getInstance2().isSceneReady()) {
				Log.d("ExAttack", "\u653b\u6483\u306e\u30c7\u30fc\u30bf\u306a\u3044\u3088");
			}
			return null;
		}

		if (PlayerActor.getInstance2().isSceneReady()) {
			Log.d("ExAttack", "\u4e71\u6570\u5024\uff1a" + randomValue);
		}

		Vector effects = new Vector();
		MonsterAttack attack;
		MoveController startEffect;
		double effectLength;
		double angleRadians;
		double cosAngle;
		double sinAngle;
		Vector3 position;
		MoveController effect;
		Vector3 referenceCenter;
		// Each level accepts only an exact number of extra entries: level 1 needs 2, level 2 needs
		// 4, level 3 needs 7 and level 4 needs 8.
		switch (pattern.level) {
		default:
			if (PlayerActor.getInstance2().isSceneReady()) {
				Log.d("ExAttack", "\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u653b\u6483\u30d1\u30bf\u30fc\u30f3");
			}
			return null;
		case 1:
			// Level 1 is one marker at the mob: entry 0 replaces the target scale, entry 1 is
			// passed to setMode, and ratio (the seventh field times 100) becomes the duration.
			if (pattern.entries.size() != 2) {
				return null;
			}
			attack = new MonsterAttack(mobDisplayId, randomValue, attackLevel);
			attack.begin(pattern);
			startEffect = createEffect(pattern, mob.getInstance());
			startEffect.loadSprite("effect.zip", "attack_area_1.d4d");
			startEffect.loadAltSprite("effect.zip", "attack_pattern_" + pattern.priority + ".d4d");
			startEffect.setTargetScale(((Integer) pattern.entries.get(0)).intValue());
			startEffect.setMode(1, (Integer) pattern.entries.get(1));
			startEffect.setEffect(NativeGraphics.getMaxFrame("attack_pattern_" + pattern.priority + ".d4d", 0));
			startEffect.setDuration(pattern.ratio);
			effects.add(startEffect);
			attack.setTargets(effects);
			return attack;
		case 2: {
			if (pattern.entries.size() != 4) {
				return null;
			}
			attack = new MonsterAttack(mobDisplayId, randomValue, attackLevel);
			attack.begin(pattern);
			// Last two digits of randomValue give 0.00–0.99, and the radius interpolates from
			// entry 1 to entry 2, e.g. entries 200 and 400 with randomValue 1250 give ratio 0.5
			// and radius 300.
			float ratio = (float) (randomValue % 100) / 100.0F;
			float effectLength2 = ((Integer) pattern.entries.get(2)).intValue() - ((Integer) pattern.entries.get(1)).intValue();
			effectLength2 = ((Integer) pattern.entries.get(1)).intValue() + effectLength2 * ratio;
			// Entry 0 is the point count; zero returns before it is used as a divisor.
			int count = ((Integer) pattern.entries.get(0)).intValue();
			if (count == 0) {
				return null;
			}
			referenceCenter = mob.getInstance();
			Vector3 previousPosition = new Vector3(0.0F, 0.0F, 0.0F);
			// Half the cost is the minimum gap for a marker to be counted in hitCount.
			float baseScale = pattern.cost * 0.5F;
			// Entry 3 equal to 1 aims at the target player; otherwise the start angle is
			// randomValue read as degrees.
			if (((Integer) pattern.entries.get(3)).intValue() == 1) {
				Vector3 referenceTarget = new Vector3();
				// The local player is identified by comparing targetPlayerId with getJobId; others
				// come from VicinageManager, and a fallbackTarget of (-1,-1,-1) means no usable
				// position, so the attack is dropped.
				if (targetPlayerId != PlayerActor.getInstance2().getJobId()) {
					SceneObject targetObject = VicinageManager.getInstance().getPlayer(targetPlayerId);
					if (targetObject == null) {
						if (fallbackTarget.x == -1.0F && fallbackTarget.y == -1.0F && fallbackTarget.z == -1.0F) {
							return null;
						}
						referenceTarget = fallbackTarget.clone();
					} else {
						referenceTarget = targetObject.getInstance();
					}
				} else {
					referenceTarget = PlayerActor.getInstance2().getInstance();
				}

				// atan2(dx, dz) measures from +z toward +x, matching the sin-for-x, cos-for-z
				// placement below, so point 0 lands on the line from the mob to the target.
				angleRadians = Math.atan2(referenceTarget.x - mob.getInstance().x, referenceTarget.z - mob.getInstance().z);
			} else {
				angleRadians = Math.toRadians((double) randomValue);
			}

			// Points are spread evenly around a full circle
			effectLength = Math.toRadians(360.0D);
			// e.g. count 4 gives a step of 90°, so points sit at 0°, 90°, 180° and 270° from the
			// start angle.
			effectLength /= (double) count;
			int hitCount = 0;
			for (int i = 0; i < count; i++) {
				position = new Vector3();
				position.x = (float) ((double) referenceCenter.x + Math.sin(angleRadians + (double) i * effectLength) * (double) effectLength2);
				// Every point keeps the mob's height, so the ring is flat.
				position.y = referenceCenter.y;
				position.z = (float) ((double) referenceCenter.z + Math.cos(angleRadians + (double) i * effectLength) * (double) effectLength2);
				// The gap is measured from the last counted point; before any point is counted it
				// is measured from the origin.
				Vector3 offset = previousPosition.clone();
				offset.subtract(position);
				effect = createEffect(pattern, position);
				effect.loadSprite("effect.zip", "attack_area_1.d4d");
				effect.loadAltSprite("effect.zip", "attack_pattern_" + pattern.priority + ".d4d");
				double maxFrame = NativeGraphics.getMaxFrame("attack_pattern_" + pattern.priority + ".d4d", 0);
				// Effect value is 15 times and duration 100 times the sprite's frame count from
				// frame 0.
				effect.setEffect(maxFrame * 15.0D);
				effect.setDuration(maxFrame * 100.0D);
				// Every marker is added whatever the gap; the gap only decides whether hitCount
				// grows and becomes the new reference, and hitCount is used just for the chat log
				// line.
				if (!(baseScale > offset.length())) {
					++hitCount;
					previousPosition = position.clone();
				}
				effects.add(effect);
			}
			if (PlayerActor.getInstance2().isSceneReady()) {
				ChatLogView.getInstance().addMessage(0, 0, "\u653b\u6483\u63cf\u753b\u6570:" + hitCount);
			}
			attack.setTargets(effects);
			return attack;
		}
		case 3: {
			if (pattern.entries.size() != 7) {
				return null;
			}
			// Same radius interpolation as level 2, but the MonsterAttack is only created after
			// the count check.
			float t = (float) (randomValue % 100) / 100.0F;
			float distance = ((Integer) pattern.entries.get(2)).intValue() - ((Integer) pattern.entries.get(1)).intValue();
			distance = ((Integer) pattern.entries.get(1)).intValue() + distance * t;
			int count = ((Integer) pattern.entries.get(0)).intValue();
			if (count == 0) {
				return null;
			}
			attack = new MonsterAttack(mobDisplayId, randomValue, attackLevel);
			attack.begin(pattern);
			Vector3 center = mob.getInstance();
			// Entry 6 is the targeting flag here.
			if (((Integer) pattern.entries.get(6)).intValue() == 1) {
				Vector3 referenceTarget = new Vector3();
				if (targetPlayerId != PlayerActor.getInstance2().getJobId()) {
					SceneObject targetObject = VicinageManager.getInstance().getPlayer(targetPlayerId);
					if (targetObject == null) {
						if (fallbackTarget.x == -1.0F && fallbackTarget.y == -1.0F && fallbackTarget.z == -1.0F) {
							return null;
						}
						referenceTarget = fallbackTarget.clone();
					} else {
						referenceTarget = targetObject.getInstance();
					}
				} else {
					referenceTarget = PlayerActor.getInstance2().getInstance();
				}

				angleRadians = Math.atan2(referenceTarget.x - mob.getInstance().x, referenceTarget.z - mob.getInstance().z);
			} else {
				angleRadians = Math.toRadians((double) randomValue);
			}

			// Points are spread evenly over the configured arc
			double angleStep = Math.toRadians(((Integer) pattern.entries.get(3)).intValue());
			angleStep /= count;
			for (int i = 0; i < count; ++i) {
				position = new Vector3();
				position.x = (float) ((double) center.x + Math.sin(angleRadians + i * angleStep) * (double) distance);
				position.y = center.y;
				position.z = (float) ((double) center.z + Math.cos(angleRadians + i * angleStep) * (double) distance);
				effect = createEffect(pattern, position);
				effect.loadSprite("effect.zip", "attack_area_1.d4d");
				effect.loadAltSprite("effect.zip", "attack_pattern_" + pattern.priority + ".d4d");
				// Points are staggered by entry 4: point i starts at i*100*entry4, e.g. entry 2
				// gives 0, 200, 400.
				effect.setStartTime(i * 100 * ((Integer) pattern.entries.get(4)).intValue());
				double maxFrame = NativeGraphics.getMaxFrame("attack_pattern_" + pattern.priority + ".d4d", 0);
				effect.setEffect(maxFrame * 15.0D);
				effect.setDuration(maxFrame * 100.0D);
				effects.add(effect);
			}
			attack.setTargets(effects);
			return attack;
		}
		case 4: {
			if (pattern.entries.size() != 8) {
				return null;
			}
			attack = new MonsterAttack(mobDisplayId, randomValue, attackLevel);
			attack.begin(pattern);
			// Spacing is (entry 2 − entry 1) / entry 0, and point i lies at entry 1 + i*spacing,
			// e.g. 100, 400 and 3 give spacing 100 and distances 100, 200, 300.
			float spacing = (float) (((Integer) pattern.entries.get(2)).intValue() - ((Integer) pattern.entries.get(1)).intValue()) / ((Integer) pattern.entries.get(0)).intValue();
			float amount = ((Integer) pattern.entries.get(1)).intValue();
			int count = ((Integer) pattern.entries.get(0)).intValue();
			referenceCenter = mob.getInstance();
			double angleDegrees;
			if (((Integer) pattern.entries.get(7)).intValue() == 1) {
				Vector3 referenceTarget = new Vector3();
				if (targetPlayerId != PlayerActor.getInstance2().getJobId()) {
					SceneObject targetObject = VicinageManager.getInstance().getPlayer(targetPlayerId);
					if (targetObject == null) {
						if (fallbackTarget.x == -1.0F && fallbackTarget.y == -1.0F && fallbackTarget.z == -1.0F) {
							return null;
						}
						referenceTarget = fallbackTarget.clone();
					} else {
						referenceTarget = targetObject.getInstance();
					}
				} else {
					referenceTarget = PlayerActor.getInstance2().getInstance();
				}

				angleRadians = Math.atan2(referenceTarget.x - referenceCenter.x, referenceTarget.z - referenceCenter.z);
				angleDegrees = Math.toDegrees(angleRadians);
			} else {
				// Without targeting the angle is entry 5 − entry 6 + randomValue % (2*entry 6), a
				// window centred on entry 5, e.g. 90, 30 and randomValue 75 give 75 % 60 = 15, so
				// 75°; a zero width becomes 1 so the modulo cannot divide by zero.
				int random = ((Integer) pattern.entries.get(6)).intValue() * 2;
				if (random == 0) {
					random = 1;
				}
				angleDegrees = ((Integer) pattern.entries.get(5)).intValue() - ((Integer) pattern.entries.get(6)).intValue() + randomValue % random;
				angleRadians = Math.toRadians(angleDegrees);
			}
			cosAngle = Math.cos(angleRadians);
			sinAngle = Math.sin(angleRadians);
			// Points are placed in a straight line along the attack direction
			for (int i = 0; i < count; ++i) {
				position = new Vector3();
				double offsetDistance = amount + i * spacing;
				position.x = (float) ((double) referenceCenter.x + offsetDistance * sinAngle);
				position.y = referenceCenter.y;
				position.z = (float) ((double) referenceCenter.z + offsetDistance * cosAngle);
				effect = createEffect(pattern, position);
				effect.loadSprite("effect.zip", "attack_area_1.d4d");
				effect.loadAltSprite("effect.zip", "attack_pattern_" + pattern.priority + ".d4d");
				// Entry 3 staggers start times here, as entry 4 does for level 3.
				effect.setStartTime(i * 100 * ((Integer) pattern.entries.get(3)).intValue());
				double maxFrame = NativeGraphics.getMaxFrame("attack_pattern_" + pattern.priority + ".d4d", 0);
				effect.setEffect(maxFrame * 15.0D);
				effect.setDuration(maxFrame * 100.0D);
				effects.add(effect);
			}
			attack.setTargets(effects);
			// The mob is turned to the same angle in degrees that the line uses.
			mob.setDirectionAngle((float) angleDegrees);
			return attack;
		}
		}
	}

	/**
	 * Returns true once every row has been read; returns false on empty data or on any exception,
	 * which is passed to CrashReporter, and an exception after the map reset leaves only the rows
	 * parsed so far.
	 */
	public boolean loadAttackData() {
		try {
			byte[] data = NativeConnection.decodeData(NativeUnzip.getZipedFile("bin.zip", "bin/ExtendAttackData.bin"));
			if (data.length <= 0) {
				if (PlayerActor.getInstance2().isSceneReady()) {
					Log.d("ExAttack", "\u7bc4\u56f2\u653b\u6483DB\u53d6\u5f97 \u5931\u6557");
				}
				return false;
			}

			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(byteStream);
			// The data is a row count followed by that many strings, one CSV row each.
			int rowCount = NativeConnection.readInt(input);
			// Starting a new map means a reload drops every previously loaded group.
			patternsByGroup = new TreeMap();
			patternsByGroup.clear();

			for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
				String line = NativeConnection.readString(input);
				String[] fields = line.split(",");
				// Each row holds eight fixed fields followed by pattern-specific entries
				if (fields.length < 8) {
					continue;
				}

				// Stripping a trailing carriage return lets the last field parse when rows end in
				// CRLF.
				fields[fields.length - 1] = fields[fields.length - 1].replace("\r", "");

				int level = Integer.parseInt(fields[0]);
				int minValue = Integer.parseInt(fields[1]);
				int maxValue = Integer.parseInt(fields[2]);
				byte kind = Byte.parseByte(fields[3]);
				int cost = Integer.parseInt(fields[4]);
				// Both time fields are stored times 100, e.g. 5 becomes 500.
				double maxTime = (double) (Integer.parseInt(fields[5]) * 100);
				int ratio = Integer.parseInt(fields[6]) * 100;
				int priority = Integer.parseInt(fields[7]);
				AttackPattern pattern = new AttackPattern(level, minValue, maxValue, kind, cost, maxTime, ratio, priority);
				// Remaining fields become integer entries in order, and their number decides which
				// level layout accepts the row.
				for (int entryIndex = 8; entryIndex < fields.length; ++entryIndex) {
					pattern.addEntry(Integer.parseInt(fields[entryIndex]));
				}

				// Rows sharing a minValue are appended to one Vector in file order, which decides
				// the winner when kind and maxValue repeat.
				if (patternsByGroup.containsKey(Integer.valueOf(pattern.minValue))) {
					((Vector) patternsByGroup.get(Integer.valueOf(pattern.minValue))).add(pattern);
				} else {
					patternsByGroup.put(Integer.valueOf(pattern.minValue), new Vector());
					((Vector) patternsByGroup.get(Integer.valueOf(pattern.minValue))).add(pattern);
				}
			}

			byteStream.close();
			input.close();
			return true;
		} catch (Exception exception) {
			CrashReporter.report(exception);
			if (PlayerActor.getInstance2().isSceneReady()) {
				Log.d("ExAttack", "\u7bc4\u56f2\u653b\u6483DB\u53d6\u5f97:ERROR");
			}
			return false;
		}
	}
}
