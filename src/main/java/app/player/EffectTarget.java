/*
 * Keeps one shared target marker, an animated effect loaded from effect.zip, together with the
 * state it follows: a target id, a mode saying what kind of thing is targeted, and an active flag.
 * handleEvent and handleAction choose or re-choose a target from an action state, using MobCache
 * for mobs, VicinageManager for other characters and GuildInfo's invite list. setTarget, start and
 * stop set the target directly. Each frame, updateTargetPosition moves the marker's transform 1.5
 * units above the followed thing, or drops the target when it is gone, and draw renders the marker
 * only while a target is set and active. Modes used here are 0 (none or a ground point), 1 (mob),
 * 2 and 3 (a character, or the player when the id equals getJobId), 4 (the NpcWindow position) and
 * 10 (the player).
 */
package app.player;

import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.ui.CameraManager;
import app.ui.GlTextRenderer;
import app.ui2.ShortcutManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;

import java.util.Vector;

public class EffectTarget extends D4DAnimation
{
    /**
     * Shared instance returned by getInstance3 and read by findNearestItem and findNearestMonster;
     * the public constructor can still build other instances.
     */
    private static EffectTarget INSTANCE = new EffectTarget();
    /**
     * Id of the followed thing; -1 means no target, and start sets 0 for a ground marker with
     * nothing to follow, which is the pair clearPending checks.
     */
    private int targetId;
    /**
     * Mode 1 is the only one that holds a MobCache lock, and setTarget and stop release it through
     * dropMob.
     */
    private int mode;
    /**
     * Lets handleAction tell a repeated action on the current target, which returns true, from the
     * first one, which only sets the flag.
     */
    private boolean active;

    public EffectTarget()
    {
        // markDirty loads the effect and clears the target, so a new instance starts with no
        // target and mode 0.
        markDirty();
    }

    /**
     * Restores unit scale and the default frame step of 16, undoing any widening done by
     * applyLevelScale.
     */
    private void resetPosition()
    {
        super.setScale(Vector3.ONE);
        super.setFrameStep(16);
    }

    /**
     * Widens the marker in x and z by the mob's range value: level 3 gives scale (3, 1, 3) and a
     * frame step of 8 instead of 16. When targetScaleSetting is 0, the scale stays as
     * resetPosition left it.
     */
    private void applyLevelScale(int level)
    {
        if (GameConfig.targetScaleSetting == 0)
        {
            return;
        }
        super.setScale(new Vector3(level, 1.0F, level));

        if (level >= 3)
        {
            super.setFrameStep(8);
        }
        else
        {
            super.setFrameStep(16);
        }
    }

    public static EffectTarget getInstance3()
    {
        return INSTANCE;
    }

    @Override
    public void release()
    {
        super.release();
    }

    /**
     * Returns true only when the action repeats on a target that is already selected and active;
     * every other path sets or clears the target and returns false. States 1 and 3 keep or pick a
     * mob, 5 a character, 7 the player, 9 the nearest invitee and 13 a character in mode 3; any
     * other state only resets the scale.
     */
    public boolean handleAction(int actionState)
    {
        // Scale is reset first, so a mob's applyLevelScale is the only scaling left afterwards.
        resetPosition();

        switch (actionState)
        {
            case 1:
            case 3:
                // The second call on the same mob returns true; the first one marks it active and
                // rescales by its range.
                if (mode == 1)
                {
                    if (active)
                    {
                        return true;
                    }
                    active = true;
                    BattleCharacter current = MobCache.getInstance().getMobById(targetId);
                    if (current != null)
                    {
                        applyLevelScale(current.getRangeK());
                    }
                }
                else
                {
                    // Keeps the current id if it still names a cached mob, otherwise falls back to
                    // the mob nearest the player; with neither, the target is cleared.
                    BattleCharacter item = MobCache.getInstance().getMobById(targetId);
                    if (item == null)
                    {
                        item = MobCache.getInstance().findNearestMob(PlayerActor.getInstance2().getPosition());
                    }

                    if (item == null)
                    {
                        targetId = -1;
                        mode = 0;
                    }
                    else
                    {
                        targetId = item.getTargetIdValue();
                        mode = 1;
                        active = true;
                        applyLevelScale(item.getRangeK());
                    }
                }
                break;

            case 5:
                // The current id is kept when it is the player's own job id or names a nearby
                // character that is not a summon unit; otherwise the target moves to the player.
                boolean keepTarget = PlayerActor.getInstance2().getJobId() == targetId;
                if (!keepTarget)
                {
                    FieldCharacter current = VicinageManager.getInstance().getPlayer(targetId);
                    keepTarget = current != null && !current.isSummonUnit();
                }

                if (keepTarget && mode == 2)
                {
                    if (active)
                    {
                        return true;
                    }
                    active = true;
                }
                else
                {
                    targetId = PlayerActor.getInstance2().getJobId();
                    mode = 2;
                    active = true;
                }
                break;

            case 7:
                if (mode == 10)
                {
                    if (active)
                    {
                        return true;
                    }
                    active = true;
                }
                else
                {
                    targetId = PlayerActor.getInstance2().getJobId();
                    mode = 10;
                    active = true;
                }
                break;

            case 9:
                GuildInfo guildInfo = GuildInfo.getInstance();
                // With no invites there is nothing to pick, so the target is cleared and false is
                // returned.
                if (!guildInfo.hasInvites())
                {
                    targetId = -1;
                    mode = 0;
                    return false;
                }

                // The current character target is kept only while it is still on the invite list.
                if (mode == 2 && guildInfo.hasInvite(targetId))
                {
                    if (active)
                    {
                        return true;
                    }
                    active = true;
                }
                else
                {
                    Vector inviteList = guildInfo.getInviteList().getMembers();
                    // Only invitees closer than 24 units are picked, and invitees missing from
                    // VicinageManager are skipped. Invitees at 30 and 10 units give the one at 10;
                    // if all are at 24 or more, nearestId stays -1 and the target is cleared. The
                    // strict comparison keeps the first of two equal distances.
                    double minDist = 24.0;
                    int nearestId = -1;

                    for (int i = 0; i < inviteList.size(); i++)
                    {
                        GuildMember invite = (GuildMember)inviteList.get(i);
                        if (invite == null)
                        {
                            continue;
                        }

                        FieldCharacter player = VicinageManager.getInstance().getPlayer(invite.getId());
                        if (player == null)
                        {
                            continue;
                        }

                        double dist = Vector3.distance(PlayerActor.getInstance2().getPosition(), player.getPosition());
                        if (minDist > dist)
                        {
                            nearestId = invite.getId();
                            minDist = dist;
                        }
                    }

                    if (nearestId != -1)
                    {
                        targetId = nearestId;
                        mode = 2;
                        active = true;
                    }
                    else
                    {
                        targetId = -1;
                        mode = 0;
                    }
                }
                break;

            case 13:
                if (mode == 3)
                {
                    if (active)
                    {
                        return true;
                    }
                    active = true;
                }
                else
                {
                    // Uses the current id if it names a non-summon character, else the player's
                    // own character; if that is also missing, it returns false with nothing
                    // changed.
                    FieldCharacter player = VicinageManager.getInstance().getPlayer(targetId);
                    if (player == null || player.isSummonUnit())
                    {
                        player = VicinageManager.getInstance().getPlayer(PlayerActor.getInstance2().getJobId());
                        if (player == null)
                        {
                            return false;
                        }
                    }

                    targetId = player.getCharId();
                    mode = 3;
                    active = true;
                }
                break;
        }
        return false;
    }

    /**
     * State 11 is rewritten to 9 on the event itself. State 9 is then routed by the skill category
     * of the event's limit: 0 to the player (7), 1 to an invitee (9) and 2 to a character (5); any
     * other category clears the target. All other states go straight to handleAction.
     */
    public boolean handleEvent(CharacterStats event)
    {
        if (event.getState() == 11)
        {
            event.setState(9);
        }

        if (event.getState() == 9)
        {
            int skillCategory = BattleState.getInstance().getSkillCategory(event.getLimit());
            switch (skillCategory)
            {
                case 0:
                    return handleAction(7);
                case 1:
                    return handleAction(9);
                case 2:
                    return handleAction(5);
            }
            targetId = -1;
            mode = 0;
            return false;
        }
        return handleAction(event.getState());
    }

    public boolean isTargetSelf()
    {
        return targetId == PlayerActor.getInstance2().getJobId();
    }

    public void draw()
    {
        // Nothing is drawn without a target, while inactive, or while pendingMenu is 2.
        if (targetId == -1 || !active || ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu == 2)
        {
            return;
        }

        // Takes the primary camera rig's offset and target before advancing the frame; the
        // push/pop pair keeps drawFrame's matrix changes from reaching later drawing.
        super.setOffset(CameraManager.getPrimaryRig().getOffset());
        super.setScale3(CameraManager.getPrimaryRig().getTarget());
        super.updateFrame();
        GlTextRenderer.getGl().glPushMatrix();
        super.drawFrame();
        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * Reached through sync; for every mode except 0, it places the transform 1.5 units above the
     * mode's subject, or clears the target when a mob or character has gone.
     */
    public void updateTargetPosition()
    {
        switch (mode)
        {
            case 0:
                active = false;
                return;

            case 1:
                BattleCharacter item = MobCache.getInstance().getMobById(targetId);
                // A mob gone from the cache clears the target; a mob that is present but not
                // attacking only has active set to false, and its id and mode are kept.
                if (item == null)
                {
                    targetId = -1;
                    active = false;
                    mode = 0;
                    resetPosition();
                }
                else if (item.isAttacking())
                {
                    transform.x = item.getPosition().x;
                    transform.y = item.getPosition().y + 1.5F;
                    transform.z = item.getPosition().z;
                }
                else
                {
                    active = false;
                }
                break;

            case 2:
            case 3:
                // The player's own job id is followed through PlayerActor, any other id through
                // VicinageManager; a character that has left clears the target.
                if (targetId == PlayerActor.getInstance2().getJobId())
                {
                    Vector3 pos = PlayerActor.getInstance2().getPosition();
                    transform.x = pos.x;
                    transform.y = pos.y + 1.5F;
                    transform.z = pos.z;
                }
                else
                {
                    FieldCharacter player = VicinageManager.getInstance().getPlayer(targetId);
                    if (player != null)
                    {
                        Vector3 pos = player.getPosition();
                        transform.x = pos.x;
                        transform.y = pos.y + 1.5F;
                        transform.z = pos.z;
                    }
                    else
                    {
                        targetId = -1;
                        active = false;
                        mode = 0;
                    }
                }
                break;

            case 4:
                Vector3 npcPos = NpcWindow.getInstance().getPosition();
                // A null NPC position leaves the transform where it was.
                if (npcPos != null)
                {
                    transform.x = npcPos.x;
                    transform.y = npcPos.y + 1.5F;
                    transform.z = npcPos.z;
                }
                break;

            case 10:
                Vector3 pos = PlayerActor.getInstance2().getPosition();
                transform.x = pos.x;
                transform.y = pos.y + 1.5F;
                transform.z = pos.z;
                break;
        }
    }

    /**
     * Returns the target id only for a mob (mode 1), else -1.
     */
    public int getLockedItemId()
    {
        if (mode == 1)
        {
            return targetId;
        }
        return -1;
    }

    /**
     * When a mob is locked, its distance to the player is passed as the search bound, and the
     * search is repeated with -1 if nothing is found; a locked mob 8 units away first asks for a
     * mob within 8. findNearestMobWithin decides what the bound and -1 mean.
     */
    public BattleCharacter findNearestItem()
    {
        double distance = -1.0;
        if (getInstance3().getMode() == 1)
        {
            BattleCharacter item = MobCache.getInstance().getMobById(getInstance3().getTargetId());
            if (item != null)
            {
                distance = Vector3.distance(item.getPosition(), PlayerActor.getInstance2().getPosition());
            }
        }

        BattleCharacter result = MobCache.getInstance().findNearestMobWithin(PlayerActor.getInstance2().getPosition(), distance);
        if (result == null)
        {
            result = MobCache.getInstance().findNearestMobWithin(PlayerActor.getInstance2().getPosition(), -1.0);
        }
        return result;
    }

    /**
     * Same two-step search as findNearestItem, but over VicinageManager characters and bounded by
     * the distance of a mode 2 target.
     */
    public FieldCharacter findNearestMonster()
    {
        double distance = -1.0;
        if (getInstance3().getMode() == 2)
        {
            FieldCharacter player = VicinageManager.getInstance().getPlayer(getInstance3().getTargetId());
            if (player != null)
            {
                distance = Vector3.distance(player.getPosition(), PlayerActor.getInstance2().getPosition());
            }
        }

        FieldCharacter result = VicinageManager.getInstance().findNearest(PlayerActor.getInstance2().getPosition(), distance);
        if (result == null)
        {
            result = VicinageManager.getInstance().findNearest(PlayerActor.getInstance2().getPosition(), -1.0);
        }
        return result;
    }

    @Override
    public void markDirty()
    {
        super.markDirty();
        // Loads eff_target.d4d from effect.zip, then resets scale and target; unlike stop, it does
        // not call dropMob for a mob target.
        super.loadFromZip("effect.zip", "eff_target.d4d");
        resetPosition();
        targetId = -1;
        mode = 0;
        active = false;
    }

    public int getTargetId()
    {
        return targetId;
    }

    public int getMode()
    {
        return mode;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Places the marker at a fixed point, and targetId 0 with mode 0 marks it as a ground marker
     * for clearPending. The marker is hidden when the point is 10 or more units above or below the
     * player, or is exactly the origin.
     */
    public void start(Vector3 position)
    {
        resetPosition();
        // The transform becomes the caller's vector itself, so the half-unit shift below changes
        // both.
        transform = position;
        targetId = 0;

        if (Math.abs(getPosition().y - PlayerActor.getInstance2().getPosition().y) >= 10.0F
                || position.x == 0.0F && position.y == 0.0F && position.z == 0.0F)
        {
            setActive(false);
        }
        else
        {
            setActive(true);
        }

        // In areas that FileSizeTable allows, the point moves half a unit back in x and z: (10, 0,
        // 4) becomes (9.5, 0, 3.5).
        if (FileSizeTable.isAllowedId(MapManager.getInstance().getAreaId()))
        {
            position.x -= 0.5F;
            position.z -= 0.5F;
        }
        mode = 0;
    }

    /**
     * For a mob (mode 1), a mob with the status flag is refused. The targetability check depends
     * on targetLockMode: in 0 an untargetable mob is refused, in 1 it is refused only when
     * getLevelL is also 0, and any other value skips the check. A refusal returns with the old
     * target untouched; other modes are accepted without checks.
     */
    public void setTarget(int newTargetId, int newMode)
    {
        // Scale is reset even when the new target is then refused.
        resetPosition();

        if (newMode == 1)
        {
            BattleCharacter item = MobCache.getInstance().lookupMob(newTargetId);
            if (item.hasStatusFlag())
            {
                return;
            }

            if (GameConfig.targetLockMode == 0)
            {
                if (!item.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getGroupId()))
                {
                    return;
                }
            }
            else if (GameConfig.targetLockMode == 1
                    && !item.isTargetable(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getInviteList().getGroupId())
                    && item.getLevelL() == 0)
            {
                return;
            }

            applyLevelScale(item.getRangeK());
        }

        // The mob that was previously locked is dropped before the new target replaces it, unless
        // the same mob is locked again.
        if (mode == 1 && (newMode != 1 || targetId != newTargetId))
        {
            MobCache.getInstance().dropMob(targetId);
        }

        targetId = newTargetId;
        mode = newMode;
        active = true;
    }

    public void setActive(boolean isActive)
    {
        active = isActive;
    }

    /**
     * Releases the MobCache lock of a mob target before clearing the id, mode and flag.
     */
    public void stop()
    {
        if (mode == 1)
        {
            MobCache.getInstance().dropMob(targetId);
        }
        targetId = -1;
        mode = 0;
        active = false;
        resetPosition();
    }

    // The player's target session: PlayerActor reads and clears its target through these.

    public int getSelectedId()
    {
        return getLockedItemId();
    }

    /** Kind of the target (1 mob, 2 player), as the skill range check takes it. */
    public int getTargetKind()
    {
        return mode;
    }

    public int getTargetLevel()
    {
        return targetId;
    }

    public void setTargetLock(boolean locked)
    {
        setActive(locked);
    }

    public void clearTarget()
    {
        stop();
    }

    public void clearState()
    {
        stop();
    }

    public void clear()
    {
        stop();
    }

    public void init()
    {
        markDirty();
    }

    /** A ground marker placed by start has no target to follow and is dropped here. */
    public void clearPending()
    {
        if (mode == 0 && targetId == 0)
        {
            stop();
        }
    }

    /** Ready when the marker sits on its target, or there is none to follow. */
    public boolean isReady()
    {
        return mode == 0 || active;
    }

    public int getTapMode()
    {
        return mode;
    }

    public void sync()
    {
        updateTargetPosition();
    }
}
