/*
 * drawAll is static with an empty body, so calling it changes nothing.
 */
package app.ui;

/**
 * Draws the markers over the field in GameScene's label pass. The tree registers no markers with
 * it, so there is nothing to draw.
 */
public class MarkerRenderer {
    public static void drawAll() {
    }
}
