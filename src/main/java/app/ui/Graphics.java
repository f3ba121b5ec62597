package app.ui;

/**
 * The name some screens use for GlTextRenderer; its static members are reached through this one.
 */
public abstract class Graphics extends GlTextRenderer {
}
