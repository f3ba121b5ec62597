/*
 * Static only and abstract; getInstance hands back whatever DrawQueue.getInstance returns.
 */
package app.ui;

/**
 * The name GameScene and EffectManager use for the one DrawQueue.
 */
public abstract class RenderQueue {
    public static DrawQueue getInstance() {
        return DrawQueue.getInstance();
    }
}
