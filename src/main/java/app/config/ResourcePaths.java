package app.config;

/**
 * The build settings and storage paths of ReportConfig, under the name that some files import.
 */
public abstract class ResourcePaths extends ReportConfig {
}
