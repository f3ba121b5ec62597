package app.ui;

/**
 * The name GuildMenu declares its icon by; it is a Sprite.
 */
public class UiSprite extends Sprite {
}
