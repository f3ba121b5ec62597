package app.skill;

/**
 * The skill queue that the player creates when the skill tracker is on; the queue itself stands
 * in SkillDispatcher.
 */
public class SkillTracker extends SkillDispatcher {
}
