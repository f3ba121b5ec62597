/*
 * Abstract base that each menu screen subclasses to supply both hooks.
 */
package com.galnenia.iruna_alpha.Menu;

/**
 * A menu screen: onInit readies it and onClose takes it down.
 */
public abstract class MenuScreen {
	public abstract void onInit();

	public abstract void onClose();
}
