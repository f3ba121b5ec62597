/*
 * Holds the application's version string as a compile-time constant.
 */
package app.meta;

public final class AppInfo {
    public static final String VERSION = "7.1.1";
}
