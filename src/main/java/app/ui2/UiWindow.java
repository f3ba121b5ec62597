/*
 * Abstract base for a toggleable, draggable window drawn from one native sprite file, with a
 * shared state field tying loading, drawing and touch together. load registers the sprite and its
 * bitmaps and then moves state from 0 to 1. draw shows the toggle button labelled "開く" while
 * closed and "閉じる" while open. onTouchEvent reads the native touch parts, flips state between
 * closed (1) and open (2), forwards numbered button taps to the subclass and drags the window.
 * Subclasses provide onLoaded, onClose and onButtonHit.
 */
package app.ui2;

import android.view.MotionEvent;

import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public abstract class UiWindow {
    /**
     * Element 0 is the key for every native call this class makes.
     */
    protected static final String[] debugPaths = {"/ui/debug_window.dat"};
    /**
     * Element 0 is the base part file for loadSsaFileB, and elements 1 and 2 are added as extra
     * bitmaps.
     */
    protected static final String[] partPaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    protected int[] position = {0, 0};
    private boolean dragEnabled = false;
    /**
     * Number of parts named "button_hit0" up to "button_hit" + (buttonCount - 1) that are checked
     * while open.
     */
    protected int buttonCount = 0;
    /**
     * Set once a MOVE passes the drag threshold; the next UP clears it and is not treated as a
     * tap.
     */
    protected boolean dragged = false;
    private int[] pressPoint = {0, 0};
    private int[] lastPoint = {0, 0};
    /**
     * Gap between the scaled press point and the window position, so a drag keeps the same spot of
     * the window under the finger.
     */
    private int[] grabOffset = {0, 0};
    /**
     * Screen scale factors read in the constructor; they convert touch coordinates into position
     * units.
     */
    private float[] scale = {0,0};
    // 0: not loaded, 1: closed, 2 and above: open
    protected int state = 0;

    /**
     * Enables draw and touch handling at state 1 without loading the sprite files.
     */
    public void activate(){
        state = 1;
    }

    public void unload() {
        NativeUImanager.deleteSsaFile(debugPaths[0]);
    }

    /**
     * State 0 draws nothing; every other state draws the sprite and the toggle label at the
     * current position.
     */
    public void draw() {
        if (state == 0) return;
        else if (state == 1) {
            NativeUImanager.setPosition(debugPaths[0], this.position[0], this.position[1]);
            NativeUImanager.drawSsaOne(debugPaths[0]);
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            GlTextRenderer.drawTextAtPart("開く", debugPaths[0], "startbutton_str");
        }  else if (state == 2) {
            NativeUImanager.setPosition(debugPaths[0], this.position[0], this.position[1]);
            NativeUImanager.drawSsaOne(debugPaths[0]);
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0], "startbutton_str");
            // Called on every frame while open, so the subclass can draw its content under the
            // button.
            onClose();
        } else {
            NativeUImanager.setPosition(debugPaths[0], this.position[0], this.position[1]);
            NativeUImanager.drawSsaOne(debugPaths[0]);
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0], "startbutton_str");
            onClose();

        }
    }

    public void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Returns false when not loaded or when no touch pair matches; otherwise it returns true at
     * the first DOWN, the first MOVE, or an UP on a known button.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.state == 0) return false;
        int count = NativeUImanager.updateTouchParts(debugPaths[0]);
        String buttonName;
        if (state == 1) {
            // touchNames holds pairs of part name and action, so i steps by 2, and touchPositions
            // uses the same i and i + 1 as x and y.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("UP")) {
                    if (dragged) {
                        dragged = false;
                        continue;
                    }
                    if (partName.equals("startbutton_hit")) {
                        ISFramework.moveToPart(i);
                        this.state = 2;
                        return true;
                    }
                    continue;
                }
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    pressPoint[0] = NativeUImanager.touchPositions[i];
                    pressPoint[1] = NativeUImanager.touchPositions[i + 1];
                    // For example, with scale 2.0, a press at x 100 and position x 50 gives offset
                    // 150; a later MOVE to x 120 places the window at 240 - 150 = 90.
                    grabOffset[0] = (int)(pressPoint[0] * scale[0]) - position[0];
                    grabOffset[1] = (int)(pressPoint[1] * scale[1]) - position[1];
                    return true;
                }
                if (NativeUImanager.touchNames[i + 1].equals("MOVE")) {
                    lastPoint[0] = NativeUImanager.touchPositions[i];
                    lastPoint[1] = NativeUImanager.touchPositions[i + 1];
                    if (dragEnabled && dragged == false) {
                        int dx = lastPoint[0] - pressPoint[0];
                        int dy = lastPoint[1] - pressPoint[1];
                        // The squared distance avoids a square root: dx 5, dy 5 gives 50 and no
                        // drag, while dx 6, dy 5 gives 61 and starts one.
                        if (dx * dx + dy * dy > 50) {
                            dragged = true;
                        }
                    }
                    if (dragged) {
                        setPosition((int)(lastPoint[0] * scale[0]) - grabOffset[0], (int)(lastPoint[1] * scale[1]) - grabOffset[1]);
                    }
                    return true;
                }
            }
        } else if (state == 2) {
            // Open state: startbutton_hit returns to closed, and the numbered button parts are
            // forwarded to onButtonHit.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("UP")) {
                    if (dragged) {
                        dragged = false;
                        continue;
                    }
                    if (partName.equals("startbutton_hit")) {
                        ISFramework.moveToPart(i);
                        this.state = 1;
                        return true;
                    }
                    // With buttonCount 3, this compares the part name against button_hit0,
                    // button_hit1 and button_hit2 and reports the matching index.
                    for (int j = 0; j < buttonCount; j++) {
                        buttonName = "button_hit" + j;
                        if (partName.equals(buttonName)) {
                            ISFramework.moveToPart(i);
                            onButtonHit(j);
                            return true;
                        }
                    }
                    continue;
                }
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    pressPoint[0] = NativeUImanager.touchPositions[i];
                    pressPoint[1] = NativeUImanager.touchPositions[i + 1];
                    grabOffset[0] = (int)(pressPoint[0] * scale[0]) - position[0];
                    grabOffset[1] = (int)(pressPoint[1] * scale[1]) - position[1];
                    return true;
                }
                if (NativeUImanager.touchNames[i + 1].equals("MOVE")) {
                    lastPoint[0] = NativeUImanager.touchPositions[i];
                    lastPoint[1] = NativeUImanager.touchPositions[i + 1];
                    if (dragEnabled && dragged == false) {
                        int dx = lastPoint[0] - pressPoint[0];
                        int dy = lastPoint[1] - pressPoint[1];
                        if (dx * dx + dy * dy > 50) {
                            dragged = true;
                        }
                    }
                    if (dragged) {
                        setPosition((int)(lastPoint[0] * scale[0]) - grabOffset[0], (int)(lastPoint[1] * scale[1]) - grabOffset[1]);
                    }
                    return true;
                }
            }
        } else {
            // States above 2 get the same handling as state 2, including closing back to 1.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("UP")) {
                    if (dragged) {
                        dragged = false;
                        continue;
                    }
                    if (partName.equals("startbutton_hit")) {
                        ISFramework.moveToPart(i);
                        this.state = 1;
                        return true;
                    }
                    for (int j = 0; j < buttonCount; j++) {
                        buttonName = "button_hit" + j;
                        if (partName.equals(buttonName)) {
                            ISFramework.moveToPart(i);
                            onButtonHit(j);
                            return true;
                        }
                    }
                    continue;
                }
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    pressPoint[0] = NativeUImanager.touchPositions[i];
                    pressPoint[1] = NativeUImanager.touchPositions[i + 1];
                    grabOffset[0] = (int)(pressPoint[0] * scale[0]) - position[0];
                    grabOffset[1] = (int)(pressPoint[1] * scale[1]) - position[1];
                    return true;
                }
                if (NativeUImanager.touchNames[i + 1].equals("MOVE")) {
                    lastPoint[0] = NativeUImanager.touchPositions[i];
                    lastPoint[1] = NativeUImanager.touchPositions[i + 1];
                    if (dragEnabled && dragged == false) {
                        int dx = lastPoint[0] - pressPoint[0];
                        int dy = lastPoint[1] - pressPoint[1];
                        if (dx * dx + dy * dy > 50) {
                            dragged = true;
                        }
                    }
                    if (dragged) {
                        setPosition((int)(lastPoint[0] * scale[0]) - grabOffset[0], (int)(lastPoint[1] * scale[1]) - grabOffset[1]);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void load(){
        // Loading only happens in release mode 1; otherwise state is left as it is, so the window
        // stays inert unless activate is called.
        if(ReportConfig.getReleaseMode() == 1){
            try{
                String home = ReportConfig.reportDir;
                NativeUImanager.loadSsaFileB(home, this.debugPaths[0], this.partPaths[0], 2.0f);
                NativeUImanager.AddBmpFile(home, this.debugPaths[0], this.partPaths[1]);
                NativeUImanager.AddBmpFile(home, this.debugPaths[0], this.partPaths[2]);
                // Uses state before it is set below, which is 0 on a first load.
                NativeUImanager.gotoFrame(debugPaths[0], state);
                onLoaded();
                // Reached only if every native load and onLoaded finish without throwing; any
                // exception leaves state at 0, so draw and touch do nothing.
                state = 1;
            }catch (Exception e){
                state = 0;
            }
        }
    }

    /**
     * Reads scale from GlTextRenderer's screen info, so that info must exist before a window is
     * built; the window starts at (0, 100).
     */
    UiWindow() {
        scale[0] = GlTextRenderer.getScreenInfo().getScaleX();
        scale[1] = GlTextRenderer.getScreenInfo().getScaleY();
        setPosition(0,100);
    }

    /**
     * Called from draw on every frame while state is 2 or above.
     */
    protected abstract void onClose();
    /**
     * Receives the index j of the tapped "button_hit" + j part while the window is open.
     */
    protected abstract void onButtonHit(int id);
    protected abstract void onLoaded();
}
