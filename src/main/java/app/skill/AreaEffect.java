/*
 * Forwards the per-frame update, the draw and the release to EnvEffectManager's singleton, so
 * callers go through AreaEffect's own eagerly built instance while no effect state is held here.
 */
package app.skill;

import app.ui.EnvEffectManager;

/**
 * The screen's environment effects as the game scene drives them each frame; the effects stand
 * in EnvEffectManager.
 */
public class AreaEffect {
    private static final AreaEffect instance = new AreaEffect();

    private AreaEffect() {
    }

    public static AreaEffect getInstance() {
        return instance;
    }

    public void update() {
        EnvEffectManager.getInstance().updateAll();
    }

    public void draw() {
        EnvEffectManager.getInstance().drawAll();
    }

    public void release() {
        EnvEffectManager.getInstance().releaseAll();
    }
}
