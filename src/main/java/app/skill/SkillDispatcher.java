/*
 * Fires queued skills one per eligible frame: enqueue or dispatch appends a PendingSkill after
 * checking SkillManager, and update takes the head, aims EffectTarget at the chosen target, casts
 * through PlayerActor.enterTransform and rearms the 2000 ms wait. All state is the list and the
 * cooldown counter; start and reset create a fresh list, while stop and cancelAll empty it and
 * report the cancel in the chat log.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.ArrayList;
import java.util.List;

import app.config.FrameTimer;
import app.player.EffectTarget;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui2.MainMenu;

/**
 * FIFO of skills cast one at a time, at least resetDelay (2000 ms) apart, with at most 100 queued.
 * Nothing is queued or processed until reset creates the list.
 */
public class SkillDispatcher {
    /**
     * A raw list of PendingSkill in arrival order with the head at index 0; it stays null until
     * reset.
     */
    private List pendingSkills;
    /**
     * Milliseconds until the head may fire; it starts at 0, so the first skill after reset fires
     * on the first update that reaches the queue.
     */
    private int cooldown = 0;
    private final int resetDelay = 2000;
    private final int maxQueueSize = 100;

    /**
     * One queued request; the level is passed to enterTransform unchanged, and the target chooses
     * where EffectTarget points.
     */
    private class PendingSkill {
        int skillId;
        int level;
        TargetType target;

        PendingSkill(int skillId, int level, TargetType target) {
            this.skillId = skillId;
            this.level = level;
            this.target = target;
        }
    }

    /**
     * TARGET_PT1 to TARGET_PT3 pick the first, second and third selectable slot, and TARGET_ME
     * aims at the player.
     */
    public enum TargetType {
        TARGET_ME,
        TARGET_PT1,
        TARGET_PT2,
        TARGET_PT3
    }

    /**
     * Replaces the list rather than clearing it, so anything queued is dropped without the chat
     * message that cancelAll shows.
     */
    public void reset() {
        this.pendingSkills = new ArrayList();
        this.cooldown = 0;
    }

    public void update() {
        if (this.pendingSkills == null) {
            return;
        }
        // The queue only runs while the next menu is 1 or 56; any other menu cancels everything
        // queued.
        if (MainMenu.getNextMenu() == 1 || MainMenu.getNextMenu() == 56) {
            // The cooldown counts down by frame delta and may drop below zero. The head fires on
            // the first update at or under zero.
            this.cooldown = (int) (this.cooldown - FrameTimer.getFrameDelta());
            // The counter keeps falling while the queue is empty, so a skill queued long after the
            // last cast fires at once; with 33 ms frames after a cast the next one waits 61
            // updates, since 2000 - 61*33 = -13.
            if (this.cooldown <= 0 && this.pendingSkills.size() > 0) {
                PendingSkill nextSkill = (PendingSkill) this.pendingSkills.get(0);
                switch (nextSkill.target) {
                    case TARGET_ME:
                        EffectTarget.getInstance3().setTarget(PlayerActor.getInstance2().getJobId(), 10);
                        break;
                    case TARGET_PT1:
                        List leaders = GuildInfo.getInstance().getInviteList().getSelectableSlots();
                        // Party targets index the selectable slots, which exclude the player. A
                        // missing slot drops the skill without casting and without a new cooldown,
                        // so the next skill can fire on the following update.
                        if (leaders.size() > 0) {
                            EffectTarget.getInstance3().setTarget(((GuildMember) leaders.get(0)).getId(), 2);
                            break;
                        } else {
                            this.pendingSkills.remove(0);
                            return;
                        }
                    case TARGET_PT2:
                        List leaders2 = GuildInfo.getInstance().getInviteList().getSelectableSlots();
                        if (leaders2.size() > 1) {
                            EffectTarget.getInstance3().setTarget(((GuildMember) leaders2.get(1)).getId(), 2);
                            break;
                        } else {
                            this.pendingSkills.remove(0);
                            return;
                        }
                    case TARGET_PT3:
                        List leaders3 = GuildInfo.getInstance().getInviteList().getSelectableSlots();
                        if (leaders3.size() > 2) {
                            EffectTarget.getInstance3().setTarget(((GuildMember) leaders3.get(2)).getId(), 2);
                            break;
                        } else {
                            this.pendingSkills.remove(0);
                            return;
                        }
                    default:
                        this.pendingSkills.remove(0);
                        return;
                }
                // The skill leaves the queue only after it has been cast.
                PlayerActor.getInstance2().enterTransform(nextSkill.skillId, nextSkill.level, false);
                // Rearms from a fixed 2000 rather than adding to the negative remainder, so any
                // overshoot is not carried into the next gap.
                this.cooldown = 2000;
                this.pendingSkills.remove(0);
            }
        } else {
            cancelAll();
        }
    }

    /**
     * Empties the list but keeps it, so queueing still works afterwards; with a null list it does
     * nothing.
     */
    public void cancelAll() {
        // The cancel message is shown only when something was actually queued.
        if (this.pendingSkills != null && this.pendingSkills.size() > 0) {
            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("cancel_fixed_pharse_skill"));
            this.pendingSkills.clear();
        }
    }

    public void enqueue(int skillId, int level, TargetType target) {
        // When the queue is full or not yet created, the request is dropped silently.
        if (this.pendingSkills != null && this.pendingSkills.size() < 100) {
            // Only skills that SkillManager reports as not excluded enter the queue, and they fire
            // in the order they arrived.
            if (SkillManager.getInstance().isNotExcluded(skillId)) {
                this.pendingSkills.add(new PendingSkill(skillId, level, target));
                return;
            }
            // An excluded skill is never queued; the message appears only when an actor is found.
            CharacterStats actor = NativeConnection.getBattleActor(skillId);
            if (actor != null) {
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_unavailable_skill"), new Object[]{actor.getName()}));
            }
        }
    }

    // The player drives the queue under these names.
    public void start() {
        reset();
    }

    public void stop() {
        cancelAll();
    }

    /**
     * Behaves exactly like enqueue, including the silent drop when the queue is full.
     */
    public void dispatch(int skillId, int level, TargetType target) {
        enqueue(skillId, level, target);
    }
}
