/*
 * Gives ReportConfig.reportDir as a constant under the name assets.
 */
package app.config;

/**
 * The folder that the UI layouts and images are read from (ReportConfig.reportDir).
 */
public abstract class AssetHolder {
	public static final String assets = ReportConfig.reportDir;
}
