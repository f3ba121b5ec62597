package app.player;

/**
 * A target-ring effect of its own, placed and turned by its owner (the pet feed screen), apart
 * from the shared marker that EffectTarget.getInstance3() keeps for the player's target.
 */
public class EffectModel extends EffectTarget
{
}
