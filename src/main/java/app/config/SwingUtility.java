/*
 * Gives ReportConfig.reportDir as a constant under the name MIDGET_GAME_CODE.
 */
package app.config;

/**
 * The folder that the mini game's layouts and images are read from (ReportConfig.reportDir).
 */
public abstract class SwingUtility {
	public static final String MIDGET_GAME_CODE = ReportConfig.reportDir;
}
