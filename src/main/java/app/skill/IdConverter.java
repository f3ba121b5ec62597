package app.skill;

/**
 * The familiar AI tables under the name the familiar AI (app.player.FamiliarAi) uses; everything
 * stands in AiConstants.
 */
public abstract class IdConverter extends AiConstants {
}
