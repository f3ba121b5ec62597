/*
 * setScale multiplies the current GL matrix by scale on x and y and leaves z alone; calls
 * accumulate, so two calls of 2 without a pop would give 4.
 */
package app.ui;

/**
 * Enlarges the UI-only pass: GameScene pushes the matrix, sets the scale for the menu on show
 * (2 for the enlarged one, 1 otherwise) and pops it after the pass, so the scale lasts one pass.
 */
public class DisplayScaler {
    private static DisplayScaler instance = new DisplayScaler();

    private DisplayScaler() {
    }

    public static DisplayScaler getInstance() {
        return instance;
    }

    public void setScale(int scale) {
        GlTextRenderer.getGl().glScalef(scale, scale, 1.0F);
    }
}
