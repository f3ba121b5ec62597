package app.ui;

/**
 * The name GuildMenu declares its small message window by; it is a MiniWindow.
 */
public class MenuWindow extends MiniWindow {
}
