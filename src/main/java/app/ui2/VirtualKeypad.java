/*
 * Builds the on-screen movement pad, stick and key and camera touch areas from layout data loaded
 * through NativeUImanager, and tracks which touches started on them. load() must run before any
 * other call, since it creates the sprites every other method uses. It reads geometry from layout
 * 0, frees the layout data and sets currentLayout to -1. When GameConfig.keypadVer2 is 1, the next
 * update() then reloads geometry for the layout chosen by the shortcut sub-mode. Touch begin
 * methods record per-touch state in static arrays shared by every instance.
 */
package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.ui.HitSprite;
import app.ui.TrailSprites;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class VirtualKeypad {
    /**
     * Index 0 is the default layout and index 1 the alternate one; currentLayout indexes this
     * array.
     */
    private static final String[] keypadFiles = { "/ui/keypad.dat", "/ui/keypad_ver2.dat" };

    private int currentLayout = 0; // -1 forces the next updateLayout to reload
    /**
     * The side length of the square minimap area, set by load() from the height of layout 0's
     * minimap rectangle.
     */
    public static int minimapSize;
    /**
     * Holds the minimap's left and top edges. The constructor allocates it, so a new instance
     * replaces the array other code may hold.
     */
    public static int[] minimapPos;
    /**
     * Each rectangle is read as left, top, right, bottom: width is index 2 minus 0 and height is
     * index 3 minus 1.
     */
    private int[] keyPadHitRect;
    private int[] keyHitRect;
    private int[] cameraHitRect;

    private HitSprite keyPadSprite;
    public TrailSprites joystick;
    private HitSprite keyHitSprite;
    private HitSprite cameraSprite;

    /**
     * Indexed by touch id, so ids must be 0 to 14. State 1 means the touch began in the key area,
     * 2 in the camera area, and 0 clears it.
     */
    public static final int[] touchState = new int[15];
    public static final float[] touchX = new float[15];
    public static final float[] touchY = new float[15];

    public VirtualKeypad() {
        minimapPos = new int[2];
    }

    /**
     * Sub-modes 0 and 1, and any value other than 2, pick layout 0; only 2 picks layout 1. It
     * returns early when the layout is unchanged, so the data is reloaded only on a switch.
     */
    private void updateLayout() {
        int mode = ShortcutManager.getInstance().getSubMode();
        int target = 0;
        if (mode == 0 || mode == 1)
            target = 0;
        else if (mode == 2)
            target = 1;
        if (currentLayout == target)
            return;

        currentLayout = target;

        NativeUImanager.loadSsaFile(ReportConfig.reportDir, keypadFiles[currentLayout], "/ui/move_key.dat", 5);
        keyPadHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "key_pad_hit");
        keyHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "key_hit");
        cameraHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "camera_hit");

        // The pad is kept square by using the rectangle's height for both sides; for left 10, top
        // 400, bottom 600 it is 200 by 200 at (10, 400).
        keyPadSprite.setSize(keyPadHitRect[3] - keyPadHitRect[1], keyPadHitRect[3] - keyPadHitRect[1]);
        keyPadSprite.setOffset(keyPadHitRect[0], keyPadHitRect[1]);
        keyHitSprite.setSize(keyHitRect[2] - keyHitRect[0], keyHitRect[3] - keyHitRect[1]);
        keyHitSprite.setOffset(keyHitRect[0], keyHitRect[1]);
        cameraSprite.setSize(cameraHitRect[2] - cameraHitRect[0], cameraHitRect[3] - cameraHitRect[1]);
        cameraSprite.setOffset(cameraHitRect[0], cameraHitRect[1]);

        // Re-centres the stick on the resized pad; for the 200 by 200 pad at (10, 400) the centre
        // is (110, 500).
        joystick.init(keyPadSprite.getOffsetX() + keyPadSprite.getWidth() / 2,
                keyPadSprite.getOffsetY() + keyPadSprite.getHeight() / 2);

        // Geometry is copied into the sprites, so the layout data can be freed right after reading
        // it.
        unloadAssets();
    }

    /**
     * Relies on load() having created the sprites and stick.
     */
    public void dispose() {
        unloadAssets();
        keyHitSprite.release();
        cameraSprite.release();
        keyPadSprite.release();
        joystick.release();
    }

    public void unloadAssets() {
        NativeUImanager.deleteSsaFile(keypadFiles[0]);
        // The alternate layout is only loaded when keypadVer2 is 1, so it is only deleted then.
        if (GameConfig.keypadVer2 == 1)
            NativeUImanager.deleteSsaFile(keypadFiles[1]);
        NativeUImanager.deleteBmpFile("/ui/move_key.dat");
    }

    public void update() {
        // Without this flag the sprites keep the layout 0 geometry from load().
        if (GameConfig.keypadVer2 == 1)
            updateLayout();
        keyPadSprite.update();
        joystick.update();
    }

    public void load() {
        if (GameConfig.keypadVer2 == 1)
            NativeUImanager.loadSsaFile(ReportConfig.reportDir, keypadFiles[1], "/ui/move_key.dat", 5);
        NativeUImanager.loadSsaFile(ReportConfig.reportDir, keypadFiles[0], "/ui/move_key.dat", 5);

        currentLayout = 0;

        int[] minimapRect = NativeUImanager.getPartsPosition(keypadFiles[0], "cp_minimap_hit");
        // The minimap is a square of the rectangle's height set against its right edge; for left
        // 500, top 20, right 700, bottom 140 it is 120 wide at (580, 20).
        minimapSize = minimapRect[3] - minimapRect[1];
        minimapPos[0] = minimapRect[2] - minimapSize;
        minimapPos[1] = minimapRect[1];

        keyPadHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "key_pad_hit");
        keyHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "key_hit");
        cameraHitRect = NativeUImanager.getPartsPosition(keypadFiles[currentLayout], "camera_hit");

        keyPadSprite = new HitSprite();
        keyPadSprite.loadFromZip("ui.zip", "ui/icon/22.dat");
        keyPadSprite.setSize(keyPadHitRect[3] - keyPadHitRect[1], keyPadHitRect[3] - keyPadHitRect[1]);
        keyPadSprite.setOffset(keyPadHitRect[0], keyPadHitRect[1]);

        keyHitSprite = new HitSprite();
        keyHitSprite.setSize(keyHitRect[2] - keyHitRect[0], keyHitRect[3] - keyHitRect[1]);
        keyHitSprite.setOffset(keyHitRect[0], keyHitRect[1]);
        keyHitSprite.setAlpha(72);

        cameraSprite = new HitSprite();
        cameraSprite.setSize(cameraHitRect[2] - cameraHitRect[0], cameraHitRect[3] - cameraHitRect[1]);
        cameraSprite.setOffset(cameraHitRect[0], cameraHitRect[1]);
        cameraSprite.setAlpha(72);

        joystick = new TrailSprites();
        joystick.init(keyPadSprite.getOffsetX() + keyPadSprite.getWidth() / 2,
                keyPadSprite.getOffsetY() + keyPadSprite.getHeight() / 2);

        unloadAssets();
        // Forces the first updateLayout to reload even if the sub-mode picks layout 0.
        currentLayout = -1;
    }

    public void resetTouches() {
        if (touchState != null) {
            for (int i = 0; i < touchState.length; i++)
                touchState[i] = 0;
        }
    }

    public void pause() {
        joystick.stop();
    }

    public boolean checkLowerKeyHit(int id) {
        float tx = TouchInput.getTouch(id).x;
        float ty = TouchInput.getTouch(id).y;
        // Bounds are strict and the half height uses integer division, so a touch exactly on an
        // edge or the midline matches neither half.
        if (keyHitSprite.getOffsetX() < tx && tx < keyHitSprite.getOffsetX() + keyHitSprite.getWidth()
                && keyHitSprite.getOffsetY() + keyHitSprite.getHeight() / 2 < ty
                && ty < keyHitSprite.getOffsetY() + keyHitSprite.getHeight()) {
            joystick.pressLower();
            return true;
        }
        return false;
    }

    public boolean checkUpperKeyHit(int id) {
        float tx = TouchInput.getTouch(id).x;
        float ty = TouchInput.getTouch(id).y;
        if (keyHitSprite.getOffsetX() < tx && tx < keyHitSprite.getOffsetX() + keyHitSprite.getWidth()
                && keyHitSprite.getOffsetY() < ty
                && ty < keyHitSprite.getOffsetY() + keyHitSprite.getHeight() / 2) {
            joystick.pressUpper();
            return true;
        }
        return false;
    }

    public boolean beginKeyTouch(int id) {
        // The key area is tested first, so where it overlaps the camera area the touch counts as a
        // key touch.
        if (keyHitSprite.containsPoint(TouchInput.getTouch(id))) {
            touchState[id] = 1;
            touchX[id] = TouchInput.getTouch(id).x;
            touchY[id] = TouchInput.getTouch(id).y;
            return true;
        }
        if (cameraSprite.containsPoint(TouchInput.getTouch(id))) {
            touchState[id] = 2;
            touchX[id] = TouchInput.getTouch(id).x;
            touchY[id] = TouchInput.getTouch(id).y;
            return true;
        }
        return false;
    }

    public boolean beginCameraTouch(int id) {
        if (cameraSprite.containsPoint(TouchInput.getTouch(id))) {
            touchState[id] = 2;
            touchX[id] = TouchInput.getTouch(id).x;
            touchY[id] = TouchInput.getTouch(id).y;
            return true;
        }
        return false;
    }

    public void releaseStick() {
        joystick.endTouch();
    }

    public void moveStick(float x, float y) {
        joystick.moveTo(x, y);
    }

    // The names the field scene calls the keypad by.
    public void init() {
        load();
    }

    public void release() {
        dispose();
    }

    public void reset() {
        releaseStick();
    }

    public boolean handleButton(int id) {
        return beginKeyTouch(id);
    }

    // The pad, the stick over it, and the key and camera areas.
    public void draw() {
        keyPadSprite.draw();
        joystick.draw();
        keyHitSprite.draw();
        cameraSprite.draw();
    }
}
