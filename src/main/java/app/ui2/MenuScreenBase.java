/*
 * Abstract base for menu screens, holding UI file names, stat format keys and common button
 * labels. isBlacklistUnlocked reports whether script value 108 is above zero.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import app.renbetra.ScriptManager;

public abstract class MenuScreenBase extends Screen {
	
	private static final String[] MAIN_SCR = new String[]{
			"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"
	};
	private static final String[] CHARA_FORMATS = new String[]{
			"str", "int", "vit", "agi", "dex", "crt"
	};
	/**
	 * The labels are looked up only once, when the class is first loaded.
	 */
	private static final String[] MAIN_BUTTON_STR = new String[]{
			ISFramework.getText("back"), ISFramework.getText("determine"), ISFramework.getText("status"), ISFramework.getText("status_point")
	};
	
	private static double DELAY = 500;
	
	public static boolean isBlacklistUnlocked() {
	    return ScriptManager.getInstance().getValue(108) > 0;
	}
	
}
