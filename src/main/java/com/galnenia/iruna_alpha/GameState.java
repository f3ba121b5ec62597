package com.galnenia.iruna_alpha;

import app.config.GameConfig;

/**
 * The game's settings of GameConfig, under the name that the web pages import.
 */
public abstract class GameState extends GameConfig {
}
