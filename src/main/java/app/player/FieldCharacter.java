/*
 * Represents one nearby character on the field and keeps its position, animation, drawing and name
 * label in step each frame. Movement and attacks steer toward targetPos, and any action is refused
 * while stateFlags marks the character knocked back or frozen. Rendering uses the first that
 * applies of four sources: a mob or summon body model (petId), the familiar behavior, a separate
 * summon model (summonIndex), or the layered avatar (motion). The targeted flag and the alpha byte
 * of color decide whether anything is drawn. updateFrame or refreshHitArea must run first to
 * refresh prevPosition, which hit tests, the hit overlay and the label read as screen coordinates.
 */
package app.player;

import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.island.CameraControl;
import app.island.IslandManager;
import app.island.ShadowMap;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.CharacterStats;
import app.skill.AiConstants;
import app.skill.GuildInfo;
import app.skill.OnlineStatusManager;
import app.skill.SkillData;
import app.renbetra.ScriptManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;
import audio.SePlayer;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.ui.FloatingLabels;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.NpcLogWindow;
import terrain.HeightField;

public class FieldCharacter extends SceneObject {

	/**
	 * Display flag bits 1 and 2 colour the name label with entries 4 and 5 of the chat log
	 * palette.
	 */
	public static final int labelColorBit1 = ChatLogView.ChatLogEntry.colors[4];
	public static final int labelColorBit2 = ChatLogView.ChatLogEntry.colors[5];

	/**
	 * Stored by performSkill and cleared by markDirty; updateMovement checks it for 7244 once an
	 * action finishes.
	 */
	private int pendingSkillId;
	private int charId;
	protected short subType;
	/**
	 * Frame count returned by loadMbacZip, multiplied by 15 to match bodyModel frame units; an
	 * attack animation past this frame counts as finished.
	 */
	int attackRange;
	private MbacAnimation summonModel;
	/**
	 * Index of the separate summon model, -1 when none; every use of summonModel is guarded by
	 * summonIndex >= 0.
	 */
	private int summonIndex = -1;

	/**
	 * Set by hitTestZone and setHovered; while false, drawWithPass forces alpha to 0 and draws
	 * nothing.
	 */
	private boolean targeted = false;
	private boolean labelVisible = false;
	private int drawLayer;
	/**
	 * Carried from frame to frame through ShadowMap.placeNear.
	 */
	private float smoothedDirection = 0.0F;
	private FloatingLabels.Label nameLabel = new FloatingLabels.Label();
	private Vector3 targetPos = new Vector3();
	/**
	 * Each axis at -10000 means no saved target, which setTargetPos treats as "always accept".
	 */
	private Vector3 savedTargetPos = new Vector3();
	/**
	 * Grows with frame delta while an action plays; the action ends when it reaches
	 * motion.getDuration(), and zero means no action.
	 */
	protected float actionProgress;
	/**
	 * Both start at 100 and are overwritten by setKnockback; knockX is also handed to every name
	 * label call.
	 */
	private int knockX;
	private int knockY;
	/**
	 * Bit 1 is knocked back, bit 8 frozen and bit 64 guarded; while the value is odd, setMotion
	 * and handleAttackInput do nothing.
	 */
	private int stateFlags;
	/**
	 * Low bits 1, 2, 4 and 8 choose the label colour and style; any nonzero value makes the label
	 * show at any distance.
	 */
	private char displayFlags;
	protected AvatarAnimator motion;
	private HitSprite hitArea;
	/**
	 * Counted down by frame delta in updateMovement; when it reaches zero the avatar returns to
	 * the NORMAL action if it is not busy.
	 */
	private int cooldown;
	private Boolean forcedFlag;
	/**
	 * -1 means no body model; loadMobModel and loadSummonModel set it so drawWithPass renders
	 * bodyModel instead of the avatar.
	 */
	protected int petId;
	protected MbacAnimation bodyModel;
	/**
	 * Created only when familiarEnabled is 1 at construction and null otherwise, so every use is
	 * guarded by that same flag.
	 */
	private TransformActor behavior;
	/**
	 * -1 means no delay; while it is zero or more, drawWithPass counts it down and leaves alpha
	 * unchanged, holding a new summon hidden while its spawn effect plays.
	 */
	private int summonDelay;
	private boolean fadingOut;
	/**
	 * Maps status id to remaining time; decayStatusTimers lowers each positive entry toward zero.
	 */
	private SparseIntArray statusTimers;
	/**
	 * Style from OnlineStatusManager, with -1 mapped to 0 before it reaches the label.
	 */
	private short labelStyle;

	public FieldCharacter() {
		// Starts savedTargetPos at the sentinel so the first setTargetPos is always applied.
		this.resetTargetPos();
		this.name = "";
		this.actionProgress = 0.0F;
		this.knockX = 100;
		this.knockY = 100;
		this.stateFlags = 0;
		this.displayFlags = 0;
		this.motion = new AvatarAnimator();
		this.hitArea = new HitSprite();
		this.hitArea.setAlpha(127);
		this.hitArea.setMirrored(true);
		this.cooldown = 0;
		this.forcedFlag = Boolean.FALSE;
		this.petId = -1;
		this.bodyModel = new MbacAnimation();
		if (GameConfig.familiarEnabled == 1) {
			this.behavior = new TransformActor();
		}

		this.summonDelay = -1;
		this.fadingOut = false;
		this.statusTimers = new SparseIntArray();
		this.labelStyle = 0;
	}

	// Walks toward the target position in unit steps until blocked or arrived.
	private void moveTowardTarget() {
		// Dividing by the larger axis offset makes that axis step exactly one unit and the other
		// proportional: dx 6, dz -3 gives steps 1 and -0.5. When both offsets are zero the loop
		// never runs, so the division result is unused.
		float dx = this.targetPos.x - this.transform.x;
		float dz = this.targetPos.z - this.transform.z;
		float maxDist = Math.max(Math.abs(dx), Math.abs(dz));
		float stepX = dx / maxDist;
		float stepZ = dz / maxDist;
		float moved;
		float movedZ;
		for (; dx != 0.0F || dz != 0.0F; dx -= moved, dz -= movedZ) {
			float oldX = this.transform.x;
			float oldZ = this.transform.z;

			float stepDx;
			if (dx > 0.0F) {
				// Clamps the last step to what remains so it never passes the target: with 0.4
				// left and a step of 1 it moves 0.4; for -0.4 against -1, the test -0.4 < -1 fails
				// and dx is used.
				stepDx = dx > stepX ? stepX : dx;
			} else if (dx < 0.0F) {
				stepDx = dx < stepX ? stepX : dx;
			} else {
				stepDx = 0.0F;
			}

			float stepDz;
			if (dz > 0.0F) {
				stepDz = dz > stepZ ? stepZ : dz;
			} else if (dz < 0.0F) {
				stepDz = dz < stepZ ? stepZ : dz;
			} else {
				stepDz = 0.0F;
			}

			boolean hasMoved = this.tryStep(stepDx, stepDz);
			if (!hasMoved) {
				break;
			}

			// Remaining distance shrinks by the actual displacement, which is only one axis when
			// tryStep slid; no displacement at all ends the walk.
			moved = this.transform.x - oldX;
			movedZ = this.transform.z - oldZ;
			if (moved == 0.0F && movedZ == 0.0F) {
				break;
			}
		}
	}

	// Tries the full step, then only the z part, then only the x part.
	private boolean tryStep(float dx, float dz) {
		// Ground below 25.5 counts as passable. It tries the full step, then z alone, then x
		// alone, so the character slides along a wall. Each success sets y halfway between the old
		// y and the new ground height, e.g. 10 and 14 give 12. targetPos.y is overwritten by every
		// sample.
		float testX = this.transform.x + dx;
		float testZ = this.transform.z + dz;
		float passableHeight = 25.5F;
		float nextY;
		if (GameConfig.useAltHeight == 1) {
			nextY = MapManager.getInstance().getCeilingHeight(testX, testZ, 0.1F);
		} else {
			nextY = MapManager.getInstance().getRampHeight(testX, testZ, 0.1F);
		}
		this.targetPos.y = nextY;
		if (this.targetPos.y < passableHeight) {
			this.transform.x = testX;
			this.transform.z = testZ;
			this.transform.y = this.transform.y * 0.5F + this.targetPos.y * 0.5F;

			return true;
		}
		if (GameConfig.useAltHeight == 1) {
			nextY = MapManager.getInstance().getCeilingHeight(this.transform.x, testZ, 0.1F);
		} else {
			nextY = MapManager.getInstance().getRampHeight(this.transform.x, testZ, 0.1F);
		}
		this.targetPos.y = nextY;
		if (this.targetPos.y < passableHeight) {
			this.transform.z = testZ;
			this.transform.y = this.transform.y * 0.5F + this.targetPos.y * 0.5F;

			return true;
		}
		if (GameConfig.useAltHeight == 1) {
			nextY = MapManager.getInstance().getCeilingHeight(testX, this.transform.z, 0.1F);
		} else {
			nextY = MapManager.getInstance().getRampHeight(testX, this.transform.z, 0.1F);
		}
		this.targetPos.y = nextY;
		if (this.targetPos.y < passableHeight) {
			this.transform.x = testX;
			this.transform.y = this.transform.y * 0.5F + this.targetPos.y * 0.5F;

			return true;
		}
		return false;
	}

	/**
	 * The move state ordinal passed to setBoneCount selects the animation, which restarts at frame
	 * 0. The native frame count is multiplied by 15, the same scale as attackRange. summonModel
	 * must be loaded before this is called.
	 */
	private void playAnimation(PlayerActor.MoveState targetState) {
		this.summonModel.setBoneCount(targetState.ordinal());
		this.summonModel.setFrame(0.0F);
		int maxTicks = NativeGraphics.getMaxFrame(this.summonModel.getObjectId(), targetState.ordinal()) * 15;
		this.summonModel.setMaxFrame(maxTicks);
	}

	// Bit 30 of a character id marks a summoned unit.
	public static boolean hasSummonFlag(int flags) {
		boolean hasFlag = (flags & 1073741824) > 0;
		return hasFlag;
	}

	/**
	 * SparseIntArray.append on an existing key replaces its value, so size stays fixed and the
	 * index loop stays valid. Remaining time is clamped at 0, and zero entries are skipped.
	 */
	private void decayStatusTimers() {
		for (int i = 0; i < this.statusTimers.size(); ++i) {
			int timeout = this.statusTimers.valueAt(i);
			if (timeout > 0) {
				int updated = (int) (timeout - FrameTimer.getFrameDelta());
				if (updated < 0) {
					updated = 0;
				}

				int slot = this.statusTimers.keyAt(i);
				this.statusTimers.append(slot, updated);
			}
		}
	}

	/**
	 * A projected depth below 1 means in front of the camera. Width is (1 - depth) * 1200 /
	 * nearPlane: depth 0.9 with nearPlane 2 gives 60 px wide and 90 tall. The y offset flips
	 * screen y and raises the box by half its width. The return value is the depth.
	 */
	private float updateHitAreaFade() {
		float depth = this.prevPosition.z;
		if (depth < 1.0F) {
			this.hitArea.setVisible(true);
			int baseSize = 1200;
			float targetWidth = (1.0F - depth) * (float) baseSize / GlTextRenderer.nearPlane;
			int widthInt = (int) targetWidth;
			this.hitArea.setOffset((int) this.prevPosition.x, GlTextRenderer.getScreenHeight() - (int) this.prevPosition.y - widthInt / 2);
			this.hitArea.setSize(widthInt, (int) ((float) widthInt * 1.5F));
		} else {
			this.hitArea.setVisible(false);
		}

		return this.prevPosition.z;
	}

	public String getNameText() {
		CharaNameCache cache = CharaNameCache.getInstance();
		String display = super.getName();
		String bracketed = cache.decorateCharaName(display, this.charId);
		return bracketed;
	}

	/**
	 * Raw name without the cache decoration that getName and getNameText add; name labels use this
	 * one.
	 */
	public String getName2() {
		return this.name;
	}

	public int getCharId() {
		return this.charId;
	}

	public void setAttackMotion(short motion) {
		this.motion.setAttackMotion(motion);
	}

	public void performAttack(int targetId, int type, int id2, int skillid, boolean bPlaySE) {
		// Nothing happens while frozen or knocked back, or when MobCache does not know targetId.
		if (!this.isFrozen() && !this.isKnockedBack()) {
			BattleCharacter mob = MobCache.getInstance().getMobById(targetId);
			if (mob != null) {
				float actionSpeed = (float) (FrameTimer.getFrameDelta() * 0.03F);
				TouchPoint dirToTarget = new TouchPoint(this.targetPos.x - this.transform.x, this.targetPos.z - this.transform.z);

				// Uses the attack animation when already at the target position, or always for a
				// summon unit; otherwise the avatar walks. The sources are checked in order:
				// summon body, petId above 0, separate summon model (restarted only if it is not
				// already playing attack before its end), then the avatar.
				if (dirToTarget.x == 0.0F && dirToTarget.y == 0.0F || this.isSummonUnit()) {
					if (this.isSummonUnit()) {
						this.bodyModel.setFrame(0.0F);
						this.bodyModel.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
					} else if (this.petId > 0) {
						this.bodyModel.setFrame(0.0F);
						this.bodyModel.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
					} else if (this.summonIndex >= 0) {
						if (this.summonModel.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal() || !(this.summonModel.getFrame() < this.summonModel.getMaxFrame())) {
							this.playAnimation(PlayerActor.MoveState.ATTACK);
						}
					} else {
						this.setMotion(this.motion.weaponType, AvatarAnimator.MotionType.ATTACK.ordinal());
					}
				} else {
					this.setMotion(this.motion.weaponType, AvatarAnimator.MotionType.WALK.ordinal());
				}
				this.cooldown = 2500;
				Vector3 targetPos = mob.getPosition();
				// The vector runs from the target to this character, and adding 180 turns it
				// around to face the target. Offsets are truncated to int first, so under one unit
				// on both axes keeps the old facing.
				int dx = (int) (this.transform.x - targetPos.x);
				int dy = (int) (this.transform.z - targetPos.z);
				int qd = dx * dx + dy * dy;
				if (qd != 0) {
					this.direction.y = (float) Math.toDegrees(Math.atan2(dx, dy)) + 180.0F;
				}

				if (skillid == 7013) {
					mob.setDelay(skillid, 66);
				}

				// Starts actionProgress off zero; updateMovement only keeps advancing an action
				// whose progress is already positive.
				this.actionProgress += actionSpeed;
				if (bPlaySE) {
					// Effect length is the motion duration times 25, and both sounds come from the
					// weapon tables indexed by weaponType.
					EffectManager.getInstance().addLayeredEffect(this.motion.weaponType + 1, 2, 2, this.transform, targetPos, this.motion.getDuration() * 25);
					SePlayer.getInstance().enqueue(AvatarAnimator.weaponSoundIds[this.motion.weaponType], AvatarAnimator.weaponPowers[this.motion.weaponType]);
					SePlayer.getInstance().enqueue(AvatarAnimator.weaponEffectIds[this.motion.weaponType], AvatarAnimator.weaponDamageScales[this.motion.weaponType]);
				}
			}
		}
	}

	public void setSecondaryMotion(short standMotion) {
		this.motion.setSecondaryMotion(standMotion);
	}

	public int hitTestZone(int mx, int my, int radius) {
		if (!this.targeted) {
			// Resets color to white with a zero alpha byte, so an untargeted character fades in
			// from nothing once it is targeted.
			this.color = 0xFFFFFF;
		}

		final float maxDist2 = GameConfig.arriveDistanceSq / 10.0F;

		Vector3 camera = NativeConnection.usesFieldMap() ? CameraManager.getPrimaryRig().getPosition() : CameraControl.getMode().getPosition();
		final float cdx = camera.x - this.transform.x;
		final float cdy = camera.z - this.transform.z;
		float cameraDist2 = cdx * cdx + cdy * cdy;
		// Only tested when the camera is farther than arriveDistanceSq / 10 or off-screen picking
		// is off; otherwise it returns 0 and clears targeted.
		if (cameraDist2 > maxDist2 || GameConfig.allowOffscreen == 0) {
			// check if we're visible
			final float depth = this.prevPosition.z;
			final float l2 = this.prevPosition.x;
			final float l3 = this.prevPosition.y;
			// Screen bounds come from the projected prevPosition; the vertical test is skipped
			// when allowOffscreen is 1.
			if (depth > 0.0F && depth < 1.0F &&
					l2 > 0.0F && l2 < (float) GlTextRenderer.getScreenWidth() &&
					(l3 > 0.0F && l3 < (float) GlTextRenderer.getScreenHeight() ||
							GameConfig.allowOffscreen == 1)) {

				// The pick point is compared with the world x and z of the character.
				final float dx = mx - this.transform.x;
				final float dy = my - this.transform.z;

				float r2 = dx * dx + dy * dy;
				// Returns 2 well inside, 1 near the edge, 3 just outside, 4 farther away. With
				// radius 5: r2 up to 16 ((r-1)^2) gives 2, below 25 gives 1, up to 36 ((r+1)^2)
				// gives 3, and above that 4. Only result 4 leaves targeted as it was.
				if (r2 < (float) (radius * radius)) {
					this.targeted = true;
					return r2 <= (float) (radius * radius - (radius + radius - 1)) ? 2 : 1;

				} else if (r2 <= (float) (radius * radius + (radius + radius + 1))) {
					this.targeted = false;
					return 3;

				} else {
					return 4;
				}
			} else {
				this.targeted = false;
				return 0;
			}
		} else {
			this.targeted = false;
			return 0;
		}
	}

	public boolean isGuarded() {
		boolean guarded = (this.stateFlags & 64) != 0;
		return guarded;
	}

	public int checkDistanceRange(int lastX, int lastY, int distance) {
		if (!this.targeted) {
			this.color = 0xFFFFFF;
		}

		final float maxDist2 = GameConfig.arriveDistanceSq / 10.0F;

		Vector3 camera = NativeConnection.usesFieldMap() ? CameraManager.getPrimaryRig().getPosition() : CameraControl.getMode().getPosition();
		final float cdx = camera.x - this.transform.x;
		final float cdy = camera.z - this.transform.z;
		float cameraDist2 = cdx * cdx + cdy * cdy;
		// Only the camera distance decides the result: 1 beyond the threshold with targeted
		// untouched, otherwise 0 with targeted cleared.
		if (cameraDist2 > maxDist2) {
			return 1;
		} else {
			this.targeted = false;
			return 0;
		}
	}

	public boolean isKnockedBack() {
		boolean knockedBack = (this.stateFlags & 1) != 0;
		return knockedBack;
	}

	public void sendMoveState() {
		PlayerActor cs = PlayerActor.getInstance2();
		// Passes stat values 2, 0, 1 and 4 in that order, then sends this character's raw name
		// through the player's chat call.
		cs.applyEquipState((short) this.motion.moveMode, this.motion.originX, this.motion.originY, this.motion.statValues[2], this.motion.statValues[0], this.motion.statValues[1], this.motion.statValues[4], this.motion.statFlags);
		PlayerActor.getInstance2().sendChatMessage(this.name);
	}

	public boolean isFrozen() {
		boolean frozen = (this.stateFlags & 8) != 0;
		return frozen;
	}

	public void resetTarget() {
		// targetPos stays null until moveToPosition assigns a new vector.
		this.targetPos = null;
		this.hitArea.release();
	}

	public float getHitAreaScale(float lastX, float lastY) {
		// Refreshes the overlay first, then returns the depth when the point falls inside it, and
		// 1.0 otherwise.
		float factor = this.updateHitAreaFade();
		if (this.hitArea.containsPoint(lastX, lastY)) {
			return factor;
		}
		return 1.0F;

	}

	public int drawNormal(int currentTick) {
		return this.drawWithPass(currentTick, false);
	}

	public boolean isPetActive() {
		// The early return also keeps the null behavior field from being touched when familiars
		// are off.
		if (GameConfig.familiarEnabled == 0) {
			return false;
		}
		boolean active = this.behavior.isActive();
		return active;
	}

	public int drawWithPass(int maxFrame, boolean sepFlag) {
		// bodyModel advances every call, even when nothing is drawn. Frame speed is delta * 15 /
		// 100, e.g. delta 16 gives 2.4.
		this.bodyModel.advanceLooping();
		this.bodyModel.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15.0 / 100.0));
		int alpha = this.color >>> 24;
		// When targeted, alpha fades in by delta / 2 per call up to 255, e.g. 200 with delta 16
		// becomes 208. A summon that is fading out instead drops toward 0, and an untargeted
		// character goes straight to 0. The RGB part is always rewritten as white.
		if (this.summonDelay < 0) {
			if (this.targeted) {
				if (this.fadingOut && this.isSummonUnit()) {
					alpha = Math.max((int) (alpha - FrameTimer.getFrameDelta() / 2.0), 0);
				} else {
					alpha = Math.min((int) (alpha + FrameTimer.getFrameDelta() / 2.0), 255);
				}
			} else {
				alpha = 0;
			}
			this.color = alpha << 24 | 0xFFFFFF;

		} else {
			this.summonDelay = (int) (this.summonDelay - FrameTimer.getFrameDelta());
		}
		if (this.targeted) {
			// The body model is drawn only while alpha is above 0. Once it reaches 0,
			// updateAndCheckDead reports a fading summon as gone.
			if (this.petId >= 0) {
				this.bodyModel.setAlpha(alpha);
				this.bodyModel.setPosition(this.transform);
				this.bodyModel.setDirection(this.direction);
				if (alpha > 0) {
					GlTextRenderer.getGl().glPushMatrix();
					this.bodyModel.update();
					GlTextRenderer.getGl().glPopMatrix();
				}
			} else if (GameConfig.familiarEnabled == 1 && this.isPetActive()) {
				if (alpha > 0) {
					this.behavior.draw();
				}
			} else if (this.summonIndex >= 0) {
				this.summonModel.setPosition(this.transform);
				this.summonModel.setDirection(this.direction);
				this.summonModel.setFrameSpeed((float) (FrameTimer.getFrameDelta() * 15.0 / 100.0));
				this.summonModel.advanceLooping();
				GlTextRenderer.getGl().glPushMatrix();
				this.summonModel.update();
				GlTextRenderer.getGl().glPopMatrix();
			} else {
				// Only the avatar path changes the returned frame; the model paths return maxFrame
				// as it was passed in.
				maxFrame = this.motion.renderLayerEx(this.transform, this.direction, this.scale, this.color, maxFrame, sepFlag);
				// Anchors the weapon effect 10 units ahead along the facing.
				Vector3 effectPos = Vector3.withOffset(this.transform, this.direction.y, 10.0F);
				int effectId = this.motion.getEffectId();
				if (effectId != -1) {
					EffectManager.getInstance().addLayeredEffect(effectId, 1, 3, this.transform, effectPos, 0.0F);
				}
			}

			// The attack effect follows the avatar only when no NPC log is open, no script is
			// blocking or running, and EffectManager lists this char id.
			if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isBlocked() && !ScriptManager.getInstance().isScriptRunning() && EffectManager.getInstance().containsSkipId(this.charId)) {
				EffectManager.getInstance().updateAttackEffect(this.charId, this.motion, this.transform, this.direction);
			}

			return maxFrame;
		} else {
			return 0;
		}
	}

	public void setStats(short stat1, short stat2, short flags, int maxHp, int hp, int maxSp, int sp, int drama) {
		this.motion.setStatsFull(stat1, stat2, flags, maxHp, hp, maxSp, sp, drama);
		// Every stat update also resets the avatar action to 1 with parameter 0.
		this.motion.setAction(1, 0);
	}

	public int updateFrame(int delta) {
		// The projection must run before rendering, since hit tests, the hit overlay and labels
		// read prevPosition as screen coordinates.
		Geometry.projectInto(this.transform, this.prevPosition);
		// The frame returned by the base layer is passed on to the second layer.
		int result = this.motion.renderBase(this.transform, this.direction, this.scale, this.color, delta);
		this.motion.renderLayer(this.transform, this.direction, this.scale, this.color, result);
		return result;
	}

	public void resetMotion() {
		if (this.motion != null) {
			this.motion.reset();
		}
	}

	public void emitEffect(Vector3 targetPos) {
		// Effect length comes from weaponAttackFrames, unlike performAttack, which scales the
		// motion duration.
		EffectManager.getInstance().addLayeredEffect(this.motion.weaponType + 1, 2, 2, this.transform, targetPos, AvatarAnimator.weaponAttackFrames[this.motion.weaponType]);
	}

	public int applyHitFlash(int frame) {
		// Applies only to the avatar path and returns 0 for untargeted characters and every
		// model-based form.
		if (!this.targeted) {
			return 0;
		}
		if (this.petId >= 0) {
			return 0;
		}
		if (GameConfig.familiarEnabled == 1 && this.isPetActive()) {
			return 0;
		}
		if (this.summonIndex >= 0) {
			return 0;
		}

		int alpha = this.color >>> 24;
		// The delta is cast before halving, so 15.9 becomes 15 and alpha rises by 7. Unlike
		// drawWithPass, this ignores summonDelay.
		alpha = Math.min(alpha + (int) FrameTimer.getFrameDelta() / 2, 255);
		this.color = alpha << 24 | 0xFFFFFF;
		return this.motion.renderLayer(this.transform, this.direction, this.scale, this.color, frame);
	}

	public void resetMotionState() {
		this.motion.resetState();
	}

	public void setStatusTimer(int statId, int duration) {
		// SparseIntArray.append replaces the value of an existing status id.
		this.statusTimers.append(statId, duration);
	}

	public Vector3 getTargetPos() {
		// Returns a copy, so callers cannot move the target by changing it.
		return this.targetPos.clone();
	}

	public void handleAttackInput(int skillId) {
		// Blocked while stateFlags is odd (knocked back); negative skill ids are ignored.
		if (this.stateFlags % 2 == 0 && skillId >= 0) {
			if (this.petId > 0) {
				// For a body model, skill 2 never restarts the animation, and an attack already
				// playing is not restarted from frame 0.
				if (skillId != 2 && this.bodyModel.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal()) {
					this.bodyModel.setFrame(0.0F);
					this.bodyModel.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
				}
			} else {
				if (GameConfig.familiarEnabled == 1 && this.isPetActive()) {
					return;
				}

				if (this.summonIndex >= 0) {
					// The separate summon model restarts its attack on every input, while the
					// avatar instead queues the skill.
					this.playAnimation(PlayerActor.MoveState.ATTACK);
				} else {
					this.motion.queueInput(skillId);
				}
			}
		}

	}

	public boolean isLabelVisible() {
		return this.labelVisible;
	}

	public void setMoveSpeed(short speed) {
		this.motion.setMoveSpeed(speed);
	}

	public int getSlotId() {
		// A summon reports its owner's slot, so any summon unit must be a FamiliarAi or this
		// cast throws.
		return this.isSummonUnit() ? ((FamiliarAi) this).getOwnerSlotId() : this.charId;

	}

	public void setSkillLevel(int level) {
		this.motion.setSkillLevel(level);
	}

	public char getDisplayFlags() {
		return this.displayFlags;
	}

	public void setSubType(short subType) {
		this.subType = subType;
	}

	public boolean isHovered() {
		return this.targeted;
	}

	public boolean isSummonUnit() {
		// Tests the same bit 30 as hasSummonFlag, applied to this character's id.
		boolean isSummon = (this.getCharId() & 1073741824) > 0;
		return isSummon;
	}

	public void loadSummon(int itemId) {
		// A negative id removes the separate summon model; otherwise "pet/summon_<id>.d4d" is
		// loaded from pet.zip, looping, and starts in the STOP state, e.g. id 3 loads
		// "pet/summon_3.d4d".
		if (itemId < 0) {
			this.summonIndex = -1;
			this.summonModel = null;
		} else {
			this.summonIndex = itemId;
			this.summonModel = new MbacAnimation();
			this.summonModel.loadMbacZip("pet.zip", "pet/summon_" + itemId + ".d4d", 0, 2.0F);
			this.summonModel.setLoopFlag(Boolean.TRUE);
			this.playAnimation(PlayerActor.MoveState.STOP);
		}
	}

	public void setForcedFlag(boolean flag) {
		this.forcedFlag = flag;
	}

	public void saveTargetPos(Vector3 pos) {
		// Stores a copy, so later changes to pos do not affect the saved target.
		this.savedTargetPos = pos.clone();
	}

	public void setMoveMode(short mode) {
		// Any mode other than 0 or 1 is ignored.
		if (mode == 0 || mode == 1) {
			this.motion.moveMode = mode;
		}
	}

	public void updateMovement() {
		if (!this.isFrozen() && !this.isKnockedBack()) {
			// The start position lets ShadowMap measure this frame's displacement.
			Vector3 startPos = this.transform.clone();
			TouchPoint dirToTarget = new TouchPoint(this.targetPos.x - this.transform.x, this.targetPos.z - this.transform.z);
			int buff = 0;
			// True when either axis offset is zero; the arrival test below needs both to be zero.
			boolean noMove = dirToTarget.x == 0.0F || dirToTarget.y == 0.0F;
			if (this.actionProgress != 0.0F && noMove) {
				// A finished action returns to STOP; a pending 7244 then switches to the sword
				// STOP motion and is cleared.
				if (this.actionProgress >= this.motion.getDuration()) {
					this.actionProgress = 0.0F;
					this.setMotion(-1, AvatarAnimator.MotionType.STOP.ordinal());
					if (this.pendingSkillId == 7244) {
						this.setMotion(AvatarAnimator.ActionType.SWORD.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
						this.pendingSkillId = 0;
					}
				} else if (this.actionProgress > 0.0F) {
					// A guarded attack advances faster and builds charge: with delta 20, progress
					// grows 1.0 per frame instead of 0.6.
					if (this.isGuarded() && this.motion.actionType == AvatarAnimator.MotionType.ATTACK.ordinal()) {
						this.actionProgress += (float) (FrameTimer.getFrameDelta() * 0.05F);
						this.motion.accumulateCharge();
					} else {
						this.actionProgress += (float) (FrameTimer.getFrameDelta() * 0.03F);
					}
				}
			} else if (this.cooldown > 0) {
				// The cooldown only counts down in frames where the action branch above is not
				// taken.
				this.cooldown = (int) (this.cooldown - FrameTimer.getFrameDelta());
				if (this.cooldown <= 0 && !this.motion.isBusy()) {
					this.setMotion(AvatarAnimator.ActionType.NORMAL.ordinal(), -1);
				}
			}

			// At the target, walking animations settle: the avatar stops unless busy, and the body
			// model drops from walk, or from an attack past attackRange, to STOP.
			if (dirToTarget.x == 0.0F && dirToTarget.y == 0.0F) {
				if (!this.motion.isBusy() && this.motion.getActionType() == AvatarAnimator.MotionType.WALK.ordinal()) {
					this.setMotion(-1, AvatarAnimator.MotionType.STOP.ordinal());
				} else if (this.bodyModel.getBoneCount() == PlayerActor.MoveState.WALK.ordinal()) {
					this.bodyModel.setBoneCount(PlayerActor.MoveState.STOP.ordinal());
					this.bodyModel.setFrame(0.0F);
				} else if (this.bodyModel.getBoneCount() == PlayerActor.MoveState.ATTACK.ordinal() && this.bodyModel.getFrame() > this.attackRange) {
					this.bodyModel.setBoneCount(PlayerActor.MoveState.STOP.ordinal());
					this.bodyModel.setFrame(0.0F);
				}

				if (GameConfig.familiarEnabled == 1 && this.isPetActive()) {
					this.behavior.setPhase(3);
				}

				// A separate summon model that is walking or has finished its clip returns to
				// STOP, and the method returns early.
				if (this.summonIndex >= 0) {
					if (this.summonModel.getBoneCount() == PlayerActor.MoveState.WALK.ordinal()) {
						this.playAnimation(PlayerActor.MoveState.STOP);
						return;
					}
					if (this.summonModel.getFrame() >= this.summonModel.getMaxFrame()) {
						this.playAnimation(PlayerActor.MoveState.STOP);
						return;
					}
				}
			} else if (this.motion.isRoaming()) {
				// atan2 gives -180 to 180, so facing ends up between 180 and 540 degrees.
				this.direction.y = (float) Math.toDegrees(Math.atan2(dirToTarget.x, dirToTarget.y)) + 360.0F;
				// The step is 0.007 per delta unit, e.g. 0.14 at delta 20.
				float stepSize = (float) (FrameTimer.getFrameDelta() * 0.007);
				float distance = (float) dirToTarget.length();
				stepping: {
					// More than 32 units away, the character jumps straight to the target.
					if (32.0F < distance) {
						this.transform.x = this.targetPos.x;
						this.transform.z = this.targetPos.z;
					} else {
						if (this.isSummonUnit()) {
							// Summons move 10% faster. The player's own summon, with
							// autoEquipBonus on and no script blocking, adds the state value as a
							// percent, clamped at -100: step 0.154 with 50 becomes 0.231, and -150
							// stops it.
							stepSize *= 1.1F;
							if (GameConfig.autoEquipBonus == 1 && this.getSlotId() == PlayerActor.getInstance2().getSlotId() && !ScriptManager.getInstance().isBlocked()) {
								if (!MobCache.getInstance().hasActiveMob()) {
									buff = ScriptManager.getInstance().getState().setState(139);
								} else if (MobCache.getInstance().hasActiveMob()) {
									buff = ScriptManager.getInstance().getState().setState(149);
								}

								stepSize += (float) (buff < -100 ? -100 : buff) * stepSize / 100.0F;
							}
						}

						// ratio is the fraction of the remaining offset to cover this frame.
						float moveDistance = Math.min(stepSize, distance);
						float ratio = moveDistance / distance;

						// a summon only moves while its walk motion plays
						if (this.isSummonUnit() && this.bodyModel.getBoneCount() != PlayerActor.MoveState.WALK.ordinal()) {
							// Once the attack clip passes attackRange, the summon body switches to
							// walk, so it moves again from the next frame on. Leaving the block
							// skips only the position change; height and animation updates still
							// run.
							if (this.bodyModel.getBoneCount() == PlayerActor.MoveState.ATTACK.ordinal() && this.bodyModel.getFrame() > this.attackRange) {
								this.bodyModel.setBoneCount(PlayerActor.MoveState.WALK.ordinal());
								this.bodyModel.setFrame(0.0F);
							}
							break stepping;
						}

						// The snap applies only when ratio equals distance, e.g. distance 1 with a
						// step of at least 1; otherwise the position moves by ratio of each
						// offset.
						if (ratio == distance) {
							this.transform.x = this.targetPos.x;
							this.transform.z = this.targetPos.z;
						} else {
							this.transform.x += dirToTarget.x * ratio;
							this.transform.z += dirToTarget.y * ratio;
						}
					}
				}

				if (NativeConnection.usesFieldMap()) {
					// Height follows the ground only where the low byte of the map value is above
					// 1.
					if ((MapManager.getInstance().getHeightAt(this.transform.x, this.transform.z) & 255) > 1) {
						this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z);
					}
				} else {
					HeightField heightField = IslandManager.getInstance().getPrimaryImage();
					if ((heightField.getValueAt(this.transform.x, this.transform.z) & 255) > 1) {
						this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightAt(this.transform.x, this.transform.z);
					}

					if (GameConfig.shadowEnabled == 1) {
						// ShadowMap first places the character near its start position, then
						// slides it by this frame's displacement.
						this.smoothedDirection = ShadowMap.getInstance().placeNear(this.transform, startPos, this.smoothedDirection);
						float dx = this.transform.x - startPos.x;
						float dz = this.transform.z - startPos.z;
						ShadowMap.getInstance().slideMove(this.transform, dx, dz);
					}
				}

				// Walk starts when the avatar is busy, or is in an action from NORMAL through
				// THROW that is not walking, unless this is a summon still in its attack clip.
				if ((this.motion.isBusy() || this.motion.getCurrentState() >= AvatarAnimator.ActionType.NORMAL.ordinal() && this.motion.getCurrentState() <= AvatarAnimator.ActionType.THROW.ordinal() && this.motion.getActionType() != AvatarAnimator.MotionType.WALK.ordinal()) && (
						!this.isSummonUnit() || this.bodyModel.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal())) {
					if (!this.motion.isMoving()) {
						this.setMotion(-1, AvatarAnimator.MotionType.WALK.ordinal());
					}
					this.bodyModel.setBoneCount(PlayerActor.MoveState.WALK.ordinal());
				}

				if (GameConfig.familiarEnabled == 1 && this.isPetActive()) {
					this.behavior.setPhase(4);
				}

				if (this.summonIndex >= 0) {
					if (this.summonModel.getBoneCount() != PlayerActor.MoveState.WALK.ordinal()) {
						this.playAnimation(PlayerActor.MoveState.WALK);
					}

					// The walk clip of the summon model loops by resetting to frame 0 at its end.
					if (this.summonModel.getFrame() >= this.summonModel.getMaxFrame()) {
						this.summonModel.setFrame(0.0F);
					}
				}

			}
		} else {
			// While frozen or knocked back, the character holds at the target's x and z with no
			// animation change.
			this.transform.x = this.targetPos.x;
			this.transform.z = this.targetPos.z;
		}
	}

	public void setDrawLayer(int drawLayer) {
		this.drawLayer = drawLayer;
	}

	public void clearDisplayFlag(char flag) {
		// XOR with 0xff inverts only the low 8 bits, so higher bits of displayFlags are cleared as
		// well: flags 0x0F without 0x04 become 0x0B.
		this.displayFlags = (char) ((flag ^ 0xff) & this.displayFlags);
	}

	public void setMotion(int action, int param) {
		// Changes are ignored while stateFlags is odd; resetting frame time starts the new action
		// from its beginning.
		if (this.stateFlags % 2 == 0) {
			this.motion.setAction(action, param);
			this.motion.setFrameTime(0.0F);
		}
	}

	public void setFadingOut(boolean fadingOut) {
		this.fadingOut = fadingOut;
	}

	public void snapToTerrain() {
		MapManager mgr = MapManager.getInstance();
		// x and z come from the touch point of MapManager, and y is read back from the surface
		// height there.
		this.transform.x = mgr.getTouchPoint().x;
		this.transform.z = mgr.getTouchPoint().y;
		this.transform.y = mgr.getSurfaceHeight(this.transform.x, this.transform.z);
	}

	@Override
	public void drawPass(int pass) {
		super.drawPass(pass);
		// pass indexes DrawMode by ordinal, so it must be 0, 1 or 2.
		switch (DrawMode.values()[pass]) {
		case Draw_sepFlag_true:
			this.drawWithPass(0, true);
			break;
		case Draw_sepFlag_false:
			this.drawWithPass(0, false);
			break;
		case Draw_Separation:
			this.applyHitFlash(0);
		}

	}

	/**
	 * Setting petId routes drawing and attacks through bodyModel; attackRange uses the same x15
	 * scale as the body frames.
	 */
	public void loadMobModel(int mobTypeId) {
		this.petId = mobTypeId;
		this.attackRange = this.bodyModel.loadMbacZip("pet.zip", "pet/mob_" + mobTypeId + ".d4d", 0, 2.0F);
		this.attackRange *= 15;
		this.bodyModel.setBoneCount(PlayerActor.MoveState.STOP.ordinal());
	}

	public void setKnockback(int knockX, int knockY, int stateFlags) {
		// The knock values are always stored, but the motion changes only when the knocked or
		// frozen state flips.
		this.knockX = knockX;
		this.knockY = knockY;
		if (!this.isKnockedBack() && !this.isFrozen()) {
			this.stateFlags = stateFlags;
			if (this.isKnockedBack() || this.isFrozen()) {
				// motion is called directly because setMotion refuses once bit 0 is set. Flags 0
				// to 1 knock the avatar down, 1 to 0 return it to NORMAL STOP, and 1 to 8 change
				// nothing.
				this.motion.setAction(-1, AvatarAnimator.MotionType.KNOCK_DOWN.ordinal());
				this.motion.setFrameTime(0.0F);
			}
		} else {
			this.stateFlags = stateFlags;
			if (!this.isKnockedBack() && !this.isFrozen()) {
				this.setMotion(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
			}
		}

	}

	public void setTargetPos(float worldX, float worldY) {
		// worldY goes into z. A point equal to the saved target is ignored; any other point is
		// applied and clears the saved target, so saved (5, 7) ignores (5, 7) but takes (5, 8).
		if (this.savedTargetPos.x == -10000.0F || this.savedTargetPos.z == -10000.0F || worldX != this.savedTargetPos.x || worldY != this.savedTargetPos.z) {
			this.targetPos.x = worldX;
			this.targetPos.z = worldY;
			this.resetTargetPos();
		}
	}

	public void setCharId(int id) {
		this.charId = id;
	}

	public void drawNameLabel() {
		this.labelVisible = false;
		float offsetY;
		// Summons place the label at a per-pet height offset, from the per-summon-type float table of
		// AiConstants (getSpeedByType, which nothing else reads); everyone else uses 3 units.
		if (this.isSummonUnit()) {
			// Summon labels get no cached character name and show only the raw name.
			offsetY = AiConstants.getSpeedByType(this.petId);
		} else {
			offsetY = 3.0F;
		}

		if (CharaNameCache.getInstance().isEnabled() && !this.isSummonUnit()) {
			this.nameLabel.setCharaId(CharaNameCache.getInstance().getCharaName(this.charId));
		} else {
			this.nameLabel.setCharaId("");
		}

		int fontSize = 24;
		// labelPos is read as screen coordinates: x and y in pixels with y flipped against the
		// screen height, and z below 1 meaning in front.
		Vector3 rawLabelPos = new Vector3(this.transform.x, this.transform.y + offsetY, this.transform.z);
		Vector3 labelPos = Geometry.copyOf(rawLabelPos);
		Vector3 camera = CameraManager.getPrimaryRig().getPosition();
		if (!NativeConnection.usesFieldMap()) {
			camera = CameraControl.getMode().getPosition();
		}

		// With any display flag set, the label shows regardless of camera distance. Font height is
		// the screen height / 24, e.g. 30 at 720 px.
		if (labelPos.z < 1.0F && this.displayFlags != 0) {
			int fontHeight = GlTextRenderer.getScreenHeight() / fontSize;
			GlTextRenderer.setFontSize(fontHeight);
			float textWidth = GlTextRenderer.measureTextWidth(this.getName2());
			if (GameConfig.useNameColor == 1) {
				this.labelStyle = (short) OnlineStatusManager.getInstance().getMultiStatus(this.getCharId());
				if (-1 == this.labelStyle) {
					this.labelStyle = 0;
				}
			}

			int wrappedWidth;
			// Flag 8 takes precedence over the colour bits and uses a fixed colour. With
			// hideNames, an empty string is placed, still sized to the real name's width.
			if ((this.displayFlags & 8) != 0) {
				if (GameConfig.useNameColor == 1) {
					if (GameConfig.hideNames == 1) {
						wrappedWidth = (int) (labelPos.x - textWidth / 2.0F);
						this.nameLabel.setLabelWithStyle("", wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -57748, false, this.knockX, true, this.labelStyle);
					} else {
						wrappedWidth = (int) (labelPos.x - textWidth / 2.0F);
						this.nameLabel.setLabelWithStyle(this.getName2(), wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -57748, false, this.knockX,
								true, this.labelStyle);
					}
				} else if (GameConfig.hideNames == 1) {
					this.nameLabel.setLabel("", (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -57748, false, this.knockX, true);
				} else {
					this.nameLabel.setLabel(this.getName2(), (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -57748, false, this.knockX, true);
				}
			} else {
				int labelColor = -16777216;
				// Colour priority is bit 1, then bit 2, then bit 4, else the default.
				if ((this.displayFlags & 1) != 0) {
					labelColor = labelColorBit1;
				} else if ((this.displayFlags & 2) != 0) {
					labelColor = labelColorBit2;
				} else if ((this.displayFlags & 4) != 0) {
					labelColor = -6736897;
				}

				if (GameConfig.useNameColor == 1) {
					if (GameConfig.hideNames == 1) {
						this.nameLabel.setLabelWithStyle("", (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, labelColor, true, this.knockX, true, this.labelStyle);
					} else {
						this.nameLabel.setLabelWithStyle(this.getName2(), (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, labelColor, true, this.knockX, true, this.labelStyle);
					}
				} else if (GameConfig.hideNames == 1) {
					this.nameLabel.setLabel("", (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, labelColor, true, this.knockX, true);
				} else {
					this.nameLabel.setLabel(this.getName2(), (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, labelColor, true, this.knockX, true);
				}
			}

			// Depth is negated for the key under which the label is queued.
			FloatingLabels.labels.put(-labelPos.z, this.nameLabel);
		} else if (labelPos.z < 1.0F && this.getName2() != null) {
			if (GameConfig.useNameColor == 1) {
				this.labelStyle = (short) OnlineStatusManager.getInstance().getMultiStatus(this.getCharId());
				if (-1 == this.labelStyle) {
					this.labelStyle = 0;
				}
			}

			int fontHeight = GlTextRenderer.getScreenHeight() / fontSize;
			GlTextRenderer.setFontSize(fontHeight);
			float dx = camera.x - this.transform.x;
			float dz = camera.z - this.transform.z;
			float qd = dx * dx + dz * dz;
			// Without flags, the label is full within 32 units (1024 squared) of the camera, faded
			// up to 64 units, and not queued beyond that.
			if (qd < 1024.0F) {
				float textWidth = GlTextRenderer.measureTextWidth(this.getName2());
				int wrappedWidth;
				if (GameConfig.useNameColor == 1) {
					if (GameConfig.hideNames == 1) {
						wrappedWidth = (int) (labelPos.x - textWidth / 2.0F);
						this.nameLabel.setLabelWithStyle("", wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -16777216, true, this.knockX, true, this.labelStyle);
					} else {
						wrappedWidth = (int) (labelPos.x - textWidth / 2.0F);
						this.nameLabel.setLabelWithStyle(this.getName2(), wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -16777216, true, this.knockX, true, this.labelStyle);
					}
				} else if (GameConfig.hideNames == 1) {
					this.nameLabel.setLabel("", (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -16777216, true, this.knockX, true);
				} else {
					this.nameLabel.setLabel(this.getName2(), (int) (labelPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) textWidth, fontHeight, -16777216, true, this.knockX, true);
				}
				FloatingLabels.labels.put(-labelPos.z, this.nameLabel);
			} else if (qd < 4096.0F && this.displayFlags == 0) {
				// farther names fade out with distance
				qd = (float) Math.sqrt(qd);
				float distFactor = 64.0F;
				float fadeCutoff = 16.0F;
				// Alpha is (64 - d) * 240 / 32: 40 units gives 180, 63 gives 7. Here d is at least
				// 32, so full is always false.
				int alpha = (int) ((distFactor - qd) * 240.0F / 32.0F);
				alpha = alpha << 24 | 14737632;
				float width = GlTextRenderer.measureTextWidth(this.getName2());
				boolean full = !(qd > fadeCutoff);
				int wrappedWidth;
				if (GameConfig.useNameColor == 1) {
					if (GameConfig.hideNames == 1) {
						wrappedWidth = (int) (labelPos.x - width / 2.0F);
						this.nameLabel.setLabelWithStyle("", wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) width, fontHeight, alpha, false, this.knockX, full, this.labelStyle);
					} else {
						wrappedWidth = (int) (labelPos.x - width / 2.0F);
						this.nameLabel.setLabelWithStyle(this.getName2(), wrappedWidth, GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) width, fontHeight, alpha, false, this.knockX, full, this.labelStyle);
					}
				} else if (GameConfig.hideNames == 1) {
					this.nameLabel.setLabel("", (int) (labelPos.x - width / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) width, fontHeight, alpha, false, this.knockX, full);
				} else {
					this.nameLabel.setLabel(this.getName2(), (int) (labelPos.x - width / 2.0F), GlTextRenderer.getScreenHeight() - (int) labelPos.y, (int) width, fontHeight, alpha, false, this.knockX, full);
				}
				FloatingLabels.labels.put(-labelPos.z, this.nameLabel);
			}

			// The player's own summon gets a highlighted label.
			if (this.isSummonUnit() && this.getSlotId() == PlayerActor.getInstance2().getSlotId()) {
				this.nameLabel.highlight();
			}
		}

	}

	public void setMoveSpeedSecondary(short speed) {
		this.motion.setMoveSpeed(speed);
	}

	public void setLabelVisible(boolean flag) {
		this.labelVisible = flag;
	}

	public void updatePetBrain(int targetCharId, int raw) {
		if (GameConfig.familiarEnabled != 0) {
			// The familiar behavior targets this character's own id; the arguments only set its
			// range.
			this.behavior.setTarget(this.charId);
			this.behavior.setRange(targetCharId, raw);
		}
	}

	public void loadSummonModel(int summonType, boolean spawn) {
		this.setFadingOut(false);
		this.petId = summonType;
		// Loading clears fadingOut and routes drawing through bodyModel, with attackRange on the
		// x15 frame scale.
		this.attackRange = this.bodyModel.loadMbacZip("pet.zip", "pet/summon_" + summonType + ".d4d", 0, 2.0F);
		this.attackRange *= 15;
		this.bodyModel.setBoneCount(PlayerActor.MoveState.STOP.ordinal());
		if (spawn) {
			// Types 3, 4, 5 and 7 use effect 17403, every other type 6005.
			int effectId = 6005;
			if (summonType == 3 || summonType == 4 || summonType == 5 || summonType == 7) {
				effectId = 17403;
			}

			// The summon stays hidden for 70% of the effect's returned length, e.g. 1000 gives
			// 700.
			this.summonDelay = (int) (EffectManager.getInstance().addSimpleEffect(effectId, this.getPosition(), new Vector3(0.0F, 0.0F, 0.0F)) * 0.7F);

		}
	}

	public void addDisplayFlag(char flag) {
		this.displayFlags = (char) (flag | this.displayFlags);
	}

	public void setHovered(boolean targeted) {
		this.targeted = targeted;
	}

	public void performSkill(int skillid, int skilleffectid) {
		if (!this.isFrozen() && !this.isKnockedBack()) {
			// Stored so updateMovement can finish 7244 with the sword STOP motion.
			this.pendingSkillId = skillid;
			TouchPoint dirToTarget = new TouchPoint(this.targetPos.x - this.transform.x, this.targetPos.z - this.transform.z);
			if (dirToTarget.x == 0.0F && dirToTarget.y == 0.0F || this.isSummonUnit()) {
				if (this.isSummonUnit()) {
					this.bodyModel.setFrame(0.0F);
					this.bodyModel.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
				}

				if (skillid == 7244) {
					// The action type comes from BattleState for the skill; only 7244 swaps the
					// weapon type for CLOW.
					this.setMotion(AvatarAnimator.ActionType.CLOW.ordinal(), BattleState.getInstance().getActionType(skillid));
				} else {
					this.setMotion(this.motion.weaponType, BattleState.getInstance().getActionType(skillid));
				}
			} else {
				this.setMotion(this.motion.weaponType, AvatarAnimator.MotionType.WALK.ordinal());
			}

			// Skill 7314 holds motion changes ten times longer than other skills.
			if (skillid != 7314) {
				this.cooldown = 1000;
			} else {
				this.cooldown = 10000;
			}

			CharacterStats data = NativeConnection.getSkillData(skillid);
			// The group effect and the progress start need skill data and a pending battle action;
			// state 1 and disallowed limits skip only the effect.
			if (data != null && BattleState.getInstance().hasAnyPending()) {
				int state = data.getState();
				if (state != 1 && BattleState.getInstance().isActionAllowed(data.getLimit())) {
					int rangeValue = BattleState.getInstance().resolveRangeFor(data.getLimit(), data.getRange(), data.getWeight());
					Vector3 scale = new Vector3(1.0F, 1.0F, 1.0F);
					int eff = 1;
					switch (data.getLimit()) {
					case 7075:
						// Limit 7075 multiplies the range by skilleffectid capped at 4: range 3
						// with id 6 gives 12.
						rangeValue = data.getRange() * (skilleffectid > 4 ? 4 : skilleffectid);
						break;
					case 7314:
						scale = new Vector3(1.5F, 1.5F, 1.5F);
						break;
					case 7343:
						eff = 9;
					}

					EffectManager.getInstance().addGroupEffect(rangeValue, eff, 1, this.transform, this.transform, 0.0F, 0.0F, 0, scale);
				}

				// Progress starts only inside this block, so without skill data updateMovement
				// never runs the action timer.
				this.actionProgress = (float) (this.actionProgress + FrameTimer.getFrameDelta() * 0.03F);
				if (this.summonIndex >= 0) {
					this.playAnimation(PlayerActor.MoveState.ATTACK);
				}
			}
		}
	}


	public void attackTarget(int skillId, SceneObject target, int skillEffectId) {
		// Skill ids of 27004 and above are ignored entirely. Facing uses the same truncated
		// offsets as performAttack.
		if (27004 > skillId) {
			Vector3 targetPos = target.getPosition();
			int dx = (int) (this.transform.x - targetPos.x);
			int dy = (int) (this.transform.z - targetPos.z);
			int qd = dx * dx + dy * dy;
			if (qd != 0) {
				this.direction.y = (float) Math.toDegrees(Math.atan2(dx, dy)) + 180.0F;
			}
			performSkill(skillId, skillEffectId);
		}
	}

	public void resetTargetPos() {
		this.savedTargetPos.x = -10000.0F;
		this.savedTargetPos.y = -10000.0F;
		this.savedTargetPos.z = -10000.0F;
	}

	/**
	 * Returns true once a summon that is fading out has body alpha at 0, meaning it can be
	 * removed. Status timers decay only on the false path, and only when autoCleanMobs is 1.
	 */
	public boolean updateAndCheckDead() {
		this.motion.updateMotion();

		if (GameConfig.familiarEnabled == 1) {
			this.behavior.update(this.transform, this.direction);
		}

		if (this.fadingOut && this.isSummonUnit() && this.bodyModel != null && this.bodyModel.getAlpha() <= 0) {
			return true;
		} else {
			if (GameConfig.autoCleanMobs == 1) {
				this.decayStatusTimers();
			}

			return false;
		}
	}

	public void refreshHitArea() {
		// Resets the projected position to a copy of the world transform.
		this.prevPosition = Geometry.copyOf(this.transform);
	}

	public void moveToPosition(Vector3 newPos) {
		this.targetPos = newPos.clone();
		// Walks in unit steps, then rounds the position and re-reads the ground height.
		this.moveTowardTarget();
		Vector3 rounded = SceneObject.roundPosition(this.transform);
		this.transform.x = rounded.x;
		this.transform.y = rounded.y;
		this.transform.z = rounded.z;
		this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z);
		// At 25.5 or above, the same height tryStep treats as blocked, the position comes from the
		// first BattleState card for this character, and the facing comes from the second card if
		// there is one.
		if (this.transform.y >= 25.5F) {
			Vector3 cardPosition = BattleState.getInstance().getFirstCard(this.charId);
			if (cardPosition != null) {
				this.transform.x = cardPosition.x;
				this.transform.y = cardPosition.y;
				this.transform.z = cardPosition.z;
				Vector3 cardMirror = BattleState.getInstance().getSecondCard(this.charId);
				if (cardMirror != null) {
					this.direction = cardMirror;
				}
			}
		}

		BattleState.getInstance().removeSlot(this.charId);
		// Setting the target to the final position leaves updateMovement with no offset to walk.
		this.targetPos = this.transform.clone();
	}

	@Override
	public String getName() {
		// Summons keep the base name; others get the cached character name appended.
		return this.isSummonUnit() ? super.getName() : CharaNameCache.getInstance().appendCharaName(super.getName(), this.charId);
	}

	public void setStatsAll(int statA, int statB, int statC, int statD) {
		this.motion.setStatA(statA);
		this.motion.setStatB(statB);
		this.motion.setStatC(statC);
		this.motion.setStatD(statD);
	}

	public void setSpeeds(short attackSpeed, short skillSpeed) {
		this.setSecondaryMotion(attackSpeed);
		this.setAttackMotion(skillSpeed);
	}

	public int getStatusTimer(int statId) {
		// SparseIntArray.get returns 0 for a status id that was never set.
		return this.statusTimers.get(statId);
	}

	public int getActionType() {
		return this.motion.actionType;
	}

	@Override
	public void markDirty() {
		super.markDirty();
		if (GameConfig.familiarEnabled == 1) {
			this.behavior.reset();
		}

		this.pendingSkillId = 0;
		this.summonIndex = -1;
		this.summonModel = null;
	}

	public int getMotionParam() {
		// Frame time is truncated toward zero.
		return (int) this.motion.frameTime;
	}

	public short getSubType() {
		return this.subType;
	}

	public Boolean getForcedFlag() {
		return this.forcedFlag;
	}

	public int getMoveMode() {
		return this.motion.moveMode;
	}

	public int getKnockX() {
		return this.knockX;
	}

	public int getDrawLayer() {
		return this.drawLayer;
	}

	public int getKnockY() {
		return this.knockY;
	}

	/**
	 * drawPass uses the ordinal, so the order of these constants matters.
	 */
	public enum DrawMode {
		Draw_sepFlag_true,
		Draw_sepFlag_false,
		Draw_Separation
	}

	// Names VicinageManager and the skill code use for a nearby character.

	private short charaTabNo;
	private int displayTabNo;

	public void initialize() {
		// markDirty also resets the familiar, the pending skill and the separate summon model.
		this.markDirty();
	}

	public int getId() {
		return this.charId;
	}

	public void setId(int id) {
		this.setCharId(id);
	}

	public void setCharaTabNo(short tabNo) {
		this.charaTabNo = tabNo;
	}

	public void setDisplayTabNo(int tabNo) {
		this.displayTabNo = tabNo;
	}

	/** Owner's id for a summon unit, -1 for anyone else. */
	public int getOwnerId() {
		// Goes through getSlotId, which casts a summon to FamiliarAi.
		return this.isSummonUnit() ? this.getSlotId() : -1;
	}

	public String getDisplayName() {
		return this.getName();
	}

	public void drawName() {
		this.drawNameLabel();
	}


	public void updateAnimation() {
		this.refreshHitArea();
	}

	/** knockX carries the HP gauge shown on the name label. */
	public boolean isDead() {
		return this.knockX <= 0;
	}

	public boolean isPartyMember() {
		// Looked up by char id in the guild's invite list.
		return GuildInfo.getInstance().getInviteList().findMember(this.charId) != null;
	}

	public boolean isGuildMate() {
		return GuildInfo.getInstance().getMemberList().findMember(this.charId) != null;
	}

	// What the player-info and battle packets set on a nearby character.

	private short attribute;
	private int displayAttribute;
	private short animeType;
	/**
	 * Both start at -1; monsterType of 0 or more marks a monster form.
	 */
	private int appearanceType = -1;
	private int appearanceParticle;
	private int appearanceX;
	private int appearanceY;
	private int monsterType = -1;
	private boolean lowSpecModel;
	private boolean fixed;
	private int npcType;
	private int pvpWins;
	private int pvpLosses;

	/** Point damage numbers and effects on this character are anchored to. */
	public Vector3 getTint() {
		return this.transform;
	}




	public void setFlag(char flag) {
		this.addDisplayFlag(flag);
	}






	public void setGmLevel(short level) {
		// The level is stored as the draw layer.
		this.drawLayer = level;
	}

	public void setAttribute(short attribute) {
		this.attribute = attribute;
	}

	public void setDisplayAttribute(int attribute) {
		this.displayAttribute = attribute;
	}

	public void setAnimeType(short type) {
		this.animeType = type;
	}

	/** A monster form shows a mob model: the model is loaded from the appearance type. */
	public void setAppearance(int type, int particle, int x, int y) {
		this.appearanceType = type;
		this.appearanceParticle = particle;
		this.appearanceX = x;
		this.appearanceY = y;
		// Only loads when setMonsterType has already set a type of 0 or more, so call order
		// matters.
		if (this.monsterType >= 0) {
			this.loadMobModel(type);
		}
	}

	public boolean isMonsterForm() {
		// True for a loaded body model or a set monster type.
		return this.petId >= 0 || this.monsterType >= 0;
	}

	public void setMonsterType(int type, boolean lowSpec) {
		this.monsterType = type;
		this.lowSpecModel = lowSpec;
	}

	public void setMonsterDirection(short dir) {
		// Packet direction in 45-degree steps: 2 gives 90.
		this.direction.y = dir * 45.0F;
	}

	/** Facing from the packet, in 45-degree steps. */
	public void setDirections(short dir, short dir2) {
		this.direction.y = dir * 45.0F;
	}

	public void setState(int state) {
		// Writes the flags directly, without the knock-down or recovery motion that setKnockback
		// applies.
		this.stateFlags = state;
	}

	public void setVisible(boolean visible) {
		// Goes through the base alpha: 255 when visible, 0 when hidden.
		this.setAlpha(visible ? 255 : 0);
	}

	public void setHidden(boolean hidden) {
		this.setLabelVisible(!hidden);
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
		// Also sets forcedFlag to the same value.
		this.setForcedFlag(fixed);
	}

	public void setNpcType(int type) {
		this.npcType = type;
	}

	public void setPvpRecord(int wins, int losses) {
		this.pvpWins = wins;
		this.pvpLosses = losses;
	}


	/** Plays emotion (action) id on this character's avatar. */
	public void setAction(int emotionId) {
		this.motion.startEmotion(emotionId, false);
	}

	/** Holds further motion changes for the given time, as a skill does. */
	public void setDelay(int delay) {
		// updateMovement counts this down and returns to NORMAL when it expires, unless an action
		// is running.
		this.cooldown = delay;
	}
}
