/*
 * Adds nothing to RareTelopManager, and its private constructor stops anyone creating one.
 */
package app.ui;

/**
 * The name GameScene uses for RareTelopManager, the banners shown over the field.
 */
public class HudManager extends RareTelopManager {
    private HudManager() {
    }
}
