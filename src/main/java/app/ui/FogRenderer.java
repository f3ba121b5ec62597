package app.ui;

/**
 * The name GameScene uses for Fog.
 */
public abstract class FogRenderer extends Fog {
}
