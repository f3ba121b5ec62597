package app.config;

/**
 * The game's settings of GameConfig, under the name that some screens import.
 */
public abstract class Globals extends GameConfig {
}
