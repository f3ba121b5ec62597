/*
 * Keeps the state of the island field shown to the player: the island id in each of four slots,
 * the loaded field layout, its height images, and the sprite and effect lists drawn each frame.
 * init() reads the slot table from native data. setSlot, enterIsland, selectSlot and placeIsland
 * then call switchField, which releases all sprites and effects, builds a FieldLayout from the
 * island's item category and sets fog. Slot arrays are indexed 0 to 3, while native island calls
 * take 1-based slot numbers.
 */
package app.island;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.player.AvatarAnimator;
import app.player.D4DAnimation;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.ui.ChatLogView;
import app.ui.Fog;
import app.ui.GlTextRenderer;
import app.ui2.VirtualKeypad;
import geometry.Vector3;
import app.config2.VicinageManager;
import terrain.HeightField;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Manages the island field: the height images, the D4D sprite layers
 * (base, overlay, sub), the MBAC effects and the four island slots.
 */
public class IslandManager {

    /**
     * Created when the class loads, so the constructor's density lookup through GlTextRenderer
     * runs at that point.
     */
    private static IslandManager instance = new IslandManager();

    public static IslandManager getInstance() { return instance; }

    private IslandManager() {
        // The slot arrays hold one entry per slot, indexed 0 to 3.
        this.scaledBounds     = new int[4];
        this.primaryImage     = new HeightField();
        this.previewImage     = new HeightField();
        this.images           = new ArrayList();
        this.previewImages    = new ArrayList();
        this.slotIslands      = new int[4];
        this.slotKinds        = new int[4];
        this.slotLevels       = new int[4];
        this.baseSprites      = new ArrayList();
        this.overlaySprites   = new ArrayList();
        this.subSprites       = new ArrayList();
        this.effects          = new ArrayList();
        this.islandName       = new String();
        this.areaBounds       = new int[4];
        this.slotUsed         = new boolean[4];
        // Label text size scales with screen density: a density of 2.0 gives 24.
        this.fontSize         = (int)(12.0f * GlTextRenderer.getScreenInfo().getDensity());
        this.fallbackX        = 0;
        this.fallbackY        = 0;
    }

    /** Parse fieldinfo.dat into the field info map. */
    private void loadFieldInfo() {
        // fieldInfo must already exist; init() creates it just before calling here. Each line is
        // expected as an integer key, '=', then the value text. An empty file leaves the map
        // empty.
        byte[] arrby = NativeUnzip.getZipedFile("bin.zip", "bin/fieldinfo.dat");
        String content = new String(arrby);
        String separator = System.getProperty("line.separator");
        if (content.length() == 0) {
            return;
        }
        String[] lines = content.split(separator);
        for (int i = 0; i < lines.length; ++i) {
            String[] r = lines[i].split("=");
            this.fieldInfo.put(Integer.valueOf(r[0]), r[1]);
        }
    }

    /** Switch active island to the given field id and slot. */
    private void switchField(int fieldId, int i) {
        // release stale sprites
        while (this.baseSprites.size() != 0) {
            ((D4DAnimation) this.baseSprites.get(0)).release();
            this.baseSprites.remove(0);
        }
        this.baseSprites.clear();
        while (this.overlaySprites.size() != 0) {
            ((D4DAnimation) this.overlaySprites.get(0)).release();
            this.overlaySprites.remove(0);
        }
        this.overlaySprites.clear();
        while (this.subSprites.size() != 0) {
            ((D4DAnimation) this.subSprites.get(0)).release();
            this.subSprites.remove(0);
        }
        this.subSprites.clear();
        while (this.effects.size() != 0) {
            ((MbacAnimation) this.effects.get(0)).release();
            this.effects.remove(0);
        }
        this.effects.clear();

        // By this point every sprite and effect list has been released and emptied. The old layout
        // is released before a new one replaces it.
        if (this.currentField != null) {
            this.currentField.release();
        }
        // An out-of-range slot index stops here, after the old content is gone, so nothing new is
        // loaded.
        if (i < 0 || i > 4) return;

        // The layout kind comes from the category's slot field and the pack group from the low 16
        // bits of its cooldown; cooldown 0x00030002 gives group 2. Without a category, a
        // FieldLayout(-1, -1) is loaded and the name is cleared.
        ItemCategory status = NativeConnection.getItemCategory(fieldId);
        if (status != null) {
            int layoutKind = status.slot;
            int groupId    = status.cooldown & 0xFFFF;
            this.currentField = new FieldLayout(layoutKind, groupId);
            this.currentField.loadLandPack(this, groupId);
            this.islandName = status.name;
        } else {
            this.islandName     = null;
            this.currentField   = new FieldLayout(-1, -1);
            this.currentField.loadLandPack(this, -1);
        }
        // Colour settings are loaded only when this GameConfig switch is 1.
        if (GameConfig.colorSettingEnabled == 1) {
            this.currentField.loadColorSetting(this, fieldId);
        }

        this.loadColors(fieldId);
        // Fog is turned on only when the last bottom value stored by setScaledBounds is positive,
        // and then uses the range from setFieldKey; otherwise it is turned off.
        if (this.scaledBounds != null && this.scaledBounds[3] > 0) {
            Fog.setFogColor(this.scaledBounds);
            Fog.setFogRange(this.fieldCol, this.fieldRow);
            Fog.enableFog();
        } else {
            Fog.disableFog();
        }
    }

    public void setSlot(int slot) {
        // The slot wraps at both ends, so -1 becomes 3 and 4 becomes 0, and shiftSlot(1) or
        // shiftSlot(-1) cycles through the four slots. Any value above 3 lands on 0 rather than
        // wrapping by modulo.
        this.selectedSlot = (short) slot;
        if (this.selectedSlot < 0)        this.selectedSlot = 3;
        else if (this.selectedSlot > 3)   this.selectedSlot = 0;
        this.switchField(this.slotIslands[this.selectedSlot], this.selectedSlot);
        // targetIndex stays selectedSlot + 2 here, as in enterIsland and placeIsland; slot 1 gives
        // 3.
        this.targetIndex = this.selectedSlot + 2;
        this.slotId      = this.slotIslands[this.selectedSlot];
    }

    public void moveIsland(short target) {
        // Native island calls number slots from 1, so index 0 is sent as 1.
        NativeConnection.islandMove((short)(target + 1));
    }

    public boolean confirmMove() {
        // Always returns true after sending the selected slot as a 1-based number.
        NativeConnection.islandMove((short)(this.selectedSlot + 1));
        return true;
    }

    public void shiftSlot(int delta) {
        this.setSlot(this.selectedSlot + delta);
    }

    public void loadColors(int p) {
        ItemCategory status = NativeConnection.getItemCategory(p);
        if (status == null) {
            this.fallbackX = 32;
            this.fallbackY = 32;
        } else {
            // range packs both fallbacks: bits 0-7 become fallbackY and bits 16-23 fallbackX, so
            // 0x00140028 gives X 20 and Y 40. An id without a category uses 32 for both.
            // getOffsetX and getOffsetY return these outside house state.
            int colors = status.range;
            this.fallbackY = colors & 0xFF;
            this.fallbackX = colors >> 16 & 0xFF;
        }
    }

    public void enterIsland(boolean spawnState) {
        // Loads the slot stored in pendingSlot, which placeIsland sets, and makes it the selected
        // slot.
        this.switchField(this.slotIslands[this.pendingSlot], this.pendingSlot);
        this.selectedSlot = this.pendingSlot;
        this.slotId       = this.slotIslands[this.selectedSlot];
        this.targetIndex  = this.selectedSlot + 2;
        PlayerActor player = PlayerActor.getInstance2();
        // A fresh spawn resets the player, stops its motion and aims the camera at it. Otherwise x
        // and z are kept and y is set to the ground height of the primary image, looked up after
        // switchField has run.
        if (spawnState) {
            player.resetPosition();
            player.onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
            CameraControl.getMode().setCenterPosition(player.getPosition());
            CameraControl.getMode().setYaw(player.getStateInfo().mode);
        } else {
            // re-anchor to ground height
            player.setPosition(new Vector3(player.getPosition().x,
                IslandManager.getInstance().getPrimaryImage().getHeightAt(player.getPosition().x, player.getPosition().z),
                player.getPosition().z));
        }
    }

    public void init() {
        int i;
        // initialize per-slot
        this.fieldInfo = new HashMap();
        // fieldInfo is rebuilt and every slot is marked empty (-1) before native data is read, so
        // ids from an earlier init do not survive.
        for (i = 0; i < 4; ++i) {
            this.slotIslands[i] = -1;
            this.slotKinds[i]   = -1;
            this.slotLevels[i]  = -1;
        }
        this.loadFieldInfo();
        try {
            ByteArrayInputStream bais2 = new ByteArrayInputStream(NativeConnection.getislandListfromNative());
            DataInputStream dis2 = new DataInputStream(bais2);
            // header: entry count (int), then current island code (short)
            int slotCount = NativeConnection.readInt(dis2);
            // The island code splits by hundreds: 1203 gives group 12 and index 3.
            short groupCode = NativeConnection.readShort(dis2);
            this.setIslandGroup((short)(groupCode / 100));
            this.setIslandIndex((short)(groupCode % 100));
            this.islandCode = groupCode;

            // Each entry holds two ints that are skipped, a 1-based slot number as a short, and an
            // island id. The slot number must be 1 to 4 to fit the arrays.
            for (int i2 = 0; i2 < slotCount; ++i2) {
                NativeConnection.readInt(dis2);
                NativeConnection.readInt(dis2);
                int slotNo = NativeConnection.readShort(dis2);
                int islandId = NativeConnection.readInt(dis2);
                ItemCategory status = NativeConnection.getItemCategory(islandId);
                // Ids without an item category leave their slot empty.
                if (status != null) {
                    int layoutKind = status.slot;
                    int groupId    = status.cooldown & 0x0000FFFF;
                    this.slotIslands[slotNo - 1] = islandId;
                    this.slotKinds[slotNo - 1]   = layoutKind;
                    this.slotLevels[slotNo - 1]  = groupId;
                } else {
                    this.slotIslands[slotNo - 1] = -1;
                    this.slotKinds[slotNo - 1]   = -1;
                    this.slotLevels[slotNo - 1]  = -1;
                }
            }

            int j = 0;
            while (j < 4) {
                this.slotUsed[j] = false;
                j++;
            }
        } catch (IOException iOException) {
            // A read error is reported and stops the loop. Slots read before it keep their values,
            // and slotUsed is not reset.
            CrashReporter.report(iOException);
        }
    }

    public void setIslandIndex(short p) { this.islandIndex = p; }
    public void setIslandGroup(short p)  { this.islandGroup = p; }

    private HashMap fieldInfo;
    /**
     * Layout of the loaded field; switchField releases it before building the next one.
     */
    private LandPack currentField;
    private int fieldCol;
    private int fieldRow;
    private int offsetX;
    private int offsetY;
    private int targetIndex;
    private int slotId;
    /**
     * Slot index, 0 to 3, that enterIsland loads; placeIsland sets it.
     */
    private short pendingSlot;
    /**
     * Index 0 to 3 into the slot arrays; native calls add 1.
     */
    private short selectedSlot;
    private short islandCode;
    private short islandGroup;
    private short islandIndex;
    public void refreshRotation() {
        this.updateRotations();
    }
    public void addIsland(int p) {
        NativeConnection.islandAddIsland((short)(this.selectedSlot + 1), p);
    }

    public void updateRotations() {
        // Runs only once the layout has loaded with typeCode 0. The angle is atan2(dx, dz) in
        // degrees, so a player one unit along +x of the field position gives 90. Every sub sprite
        // gets the same angle.
        if (this.currentField != null && this.currentField.loaded && this.currentField.typeCode == 0) {
            for (int i = 0; i < this.subSprites.size(); ++i) {
                double dx = PlayerActor.getInstance2().getPosition().x - this.currentField.position.x;
                double dz = PlayerActor.getInstance2().getPosition().z - this.currentField.position.z;
                double angle = Math.atan2(dx, dz);
                ((D4DAnimation) this.subSprites.get(i)).setDirectionAngle((float)(angle * 180.0 / 3.141592653589793));
            }
        }
    }

    public int findFreeSlot() {
        // Returns the 1-based number of the first slot whose id is not positive, or -1 when all
        // four are occupied; ids 7, -1, 9, 4 give 2.
        for (int i = 0; i < 4; ++i) {
            if (this.isSlotOccupied(i)) continue;
            return i + 1;
        }
        return -1;
    }

    public int getTargetIndex() {
        return this.targetIndex;
    }

    public int[] getAreaBounds() { return this.areaBounds; }
    public String getIslandName() {
        return this.islandName;
    }
    public HeightField getPreviewImage() { return this.previewImage; }
    public HeightField getPrimaryImage() { return this.primaryImage; }
    /** Ground of the island (or house) that is shown. */
    public HeightField getHeightField() { return this.primaryImage; }

    public int getSlotId() {
        return this.slotId;
    }

    public short getIslandCode() {
        return this.islandCode;
    }

    public boolean isSlotUsed() {
        // Relies on selectedSlot being 0 to 3.
        return this.slotUsed[this.selectedSlot];
    }

    public boolean isLocked(int p) {
        // True only for a slot holding an id whose item category is 50. Empty slots and ids
        // without a category give false.
        int m = this.slotIslands[p];
        if (m < 0) return false;
        ItemCategory status = NativeConnection.getItemCategory(m);
        if (status == null) return false;
        return status.category == 50;
    }

    public void removeIsland(MapObjectBase obj) {
        // Clears only the first slot whose id equals the object's type code and resets its sub
        // state to 0. Without a match, nothing changes.
        for (int i = 0; i < 4; ++i) {
            if (this.slotIslands[i] != obj.getTypeCode()) continue;
            this.slotIslands[i] = -1;
            obj.setSubState(0);
            return;
        }
    }

    public void setAreaBounds(int l, int t, int r, int b) {
        this.areaBounds[0] = l;
        this.areaBounds[1] = t;
        this.areaBounds[2] = r;
        this.areaBounds[3] = b;
    }

    /** Load preview height image from zip data. */
    public void setPreviewImage(int n, String bmpName, String zipFile) {
        // Bitmaps of earlier previews are freed first. When the selected slot is locked and the
        // game-side manager is busy, the method returns with the list empty and previewImage still
        // pointing at the previous image. A loaded preview uses its own bitmap as fallback, with a
        // height scale of 0.1 and no offset.
        for (int i2 = 0; i2 < this.previewImages.size(); ++i2) {
            NativeGraphics.finalizeBMP(((HeightField) this.previewImages.get(i2)).getMainBitmap().getBitmap());
        }
        this.previewImages.clear();
        if (IslandManager.getInstance().isLocked(this.selectedSlot) && game.island.IslandManager.getInstance().isBusy()) {
            return;
        }
        HeightField img = new HeightField();
        img.reload(zipFile, bmpName);
        this.previewImages.add(img);

        this.previewImage = (HeightField) this.previewImages.get(0);
        this.previewImage.setFallbackBitmap(this.previewImage.getMainBitmap());
        this.previewImage.setHeightScaleOffset(0.1f, 0.0f);
    }

    public void setScaledBounds(int l, int t, int r, int b) {
        // Each bound is multiplied by 256, so 3 becomes 768.
        this.scaledBounds[0] = l * 256;
        this.scaledBounds[1] = t * 256;
        this.scaledBounds[2] = r * 256;
        this.scaledBounds[3] = b * 256;
    }

    public void setFieldKey(int col, int row) {
        this.fieldCol = col;
        this.fieldRow = row;
    }

    /** Add a base sprite layer. */
    public void addBaseSprite(String zipName, String filePath) {
        // Frame step is 16. Every base layer is shifted by -0.5 on x and z except
        // pack_1/field_102_a.d4d, which keeps its own position.
        D4DAnimation sprite = new D4DAnimation();
        sprite.markDirty();
        sprite.setFrameStep(16);
        sprite.loadFromZip(zipName, filePath);
        if (!"pack_1/field_102_a.d4d".equals(filePath)) {
            sprite.copyPosition(new Vector3(-0.5f, 0.0f, -0.5f));
        }
        this.baseSprites.add(sprite);
    }

    /** Load the primary height-mesh from zip data. */
    public void setPrimaryImage(int n, String filePath, String zipName) {
        // Mirrors setPreviewImage for the primary image. In the locked-and-busy case it calls
        // isReady on the game-side manager and loads nothing, and the primary image then becomes
        // whatever is first in images.
        for (int i2 = 0; i2 < this.images.size(); ++i2) {
            NativeGraphics.finalizeBMP(((HeightField) this.images.get(i2)).getMainBitmap().getBitmap());
        }
        this.images.clear();
        if (IslandManager.getInstance().isLocked(this.selectedSlot) && game.island.IslandManager.getInstance().isBusy()) {
            game.island.IslandManager.getInstance().isReady();
        } else {
            HeightField img = new HeightField();
            img.reload(zipName, filePath);
            this.images.add(img);
        }

        HeightField img2 = (HeightField) this.images.get(0);
        this.primaryImage = img2;
        this.primaryImage.setFallbackBitmap(this.primaryImage.getMainBitmap());
        this.primaryImage.setHeightScaleOffset(0.1f, 0.0f);
    }

    public void addOverlaySprite(String zipName, String filePath) {
        D4DAnimation sprite = new D4DAnimation();
        sprite.markDirty();
        sprite.setFrameStep(16);
        sprite.loadFromZip(zipName, filePath);
        // Same rule as base layers, with pack_1/field_102_b.d4d as the one unshifted file.
        if (!"pack_1/field_102_b.d4d".equals(filePath)) {
            sprite.copyPosition(new Vector3(-0.5f, 0.0f, -0.5f));
        }
        this.overlaySprites.add(sprite);
    }

    public void setImages(HeightField img) {
        // Replaces the image list with a single entry and does not free the old bitmaps.
        this.images.clear();
        this.images.add(img);
    }

    /** Add a sub-sprite layer placed at the field's anchor point. */
    public void addSubSprite(String zipName, String filePath, String keyName) {
        // Nothing is added without a current layout, or when loadSettingData leaves it unloaded.
        if (this.currentField != null) {
            this.currentField.loadSettingData(zipName, keyName);
            if (this.currentField.loaded) {
                D4DAnimation sprite = new D4DAnimation();
                sprite.markDirty();
                sprite.setFrameStep(16);
                sprite.loadFromZip(zipName, filePath);
                // center is the layout's own position object, so the -0.5 shift changes
                // currentField.position itself. updateRotations and addEffect then see the shifted
                // anchor, and each further call shifts it again.
                Vector3 center = this.currentField.position;
                if (!"pack_1/sub_102.d4d".equals(filePath)) {
                    center.x -= 0.5f;
                    center.z -= 0.5f;
                }
                sprite.copyPosition(center);
                this.subSprites.add(sprite);
            }
        }
    }

    public void setSlotIsland(int slot, MapObjectBase obj) {
        // Only objects with action id 50 are placed. slot is 1-based here and stored at slot - 1,
        // while the object's sub state gets the 1-based number.
        if (obj.getActionId() != 50) return;
        obj.setSubState(slot);
        this.slotIslands[slot - 1] = obj.getTypeCode();
    }

    public void addEffect(String zipName, String filePath, String keyName) {
        // Effects are added only for layouts with a non-zero subType. Each is placed at the
        // layout's position and starts looping at once.
        if (this.currentField != null && this.currentField.subType != 0) {
            MbacAnimation sprite = new MbacAnimation();
            sprite.markDirty();
            sprite.loadBmpZip(zipName, filePath, keyName);
            sprite.copyPosition(this.currentField.position);
            sprite.advanceLooping();
            this.effects.add(sprite);
        }
    }

    public void setCameraOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void selectSlot(int p) {
        // p is an island id, not a slot index: it is loaded into the selected slot, which is then
        // marked used.
        this.switchField(p, this.selectedSlot);
        this.slotUsed[this.selectedSlot]   = true;
        this.slotIslands[this.selectedSlot] = p;
        this.slotId = p;
    }

    public void setIslandCode(short code) {
        // Keeps the code and its hundreds split in step, as init does.
        this.islandCode = code;
        this.setIslandGroup((short)(code / 100));
        this.setIslandIndex((short)(code % 100));
    }

    private List baseSprites;
    private List overlaySprites;
    private List subSprites;
    private List effects;
    private int[] scaledBounds;
    private int[] areaBounds;

    /** Release all sprite layers and effects. */
    public void clearSprites() {
        // Each list is released entry by entry before being emptied; null lists are skipped.
        if (this.baseSprites != null) {
            while (this.baseSprites.size() != 0) {
                ((D4DAnimation) this.baseSprites.get(0)).release();
                this.baseSprites.remove(0);
            }
            this.baseSprites.clear();
        }
        if (this.overlaySprites != null) {
            while (this.overlaySprites.size() != 0) {
                ((D4DAnimation) this.overlaySprites.get(0)).release();
                this.overlaySprites.remove(0);
            }
            this.overlaySprites.clear();
        }
        if (this.subSprites != null) {
            while (this.subSprites.size() != 0) {
                ((D4DAnimation) this.subSprites.get(0)).release();
                this.subSprites.remove(0);
            }
            this.subSprites.clear();
        }
        if (this.effects != null) {
            while (this.effects.size() != 0) {
                ((MbacAnimation) this.effects.get(0)).release();
                this.effects.remove(0);
            }
            this.effects.clear();
        }
    }

    public void removeSelected() {
        // The island id is handed to IslandItemStorage before the slot is cleared. The current
        // layout itself is not released here.
        IslandItemStorage.getInstance().addPendingItem(this.slotIslands[this.selectedSlot]);
        this.slotIslands[this.selectedSlot] = -1;
        this.clearSprites();
        this.islandName = null;
    }

    public void destructIsland() {
        NativeConnection.islandDestruct((short)(this.selectedSlot + 1));
    }

    public void reset() {
        this.clearSprites();
    }

    /**
     * Render all base sprite layers (the "background" pass).
     */
    public void drawBase() {
        // Each base layer is pointed at the camera eye and center, advanced one frame and drawn,
        // all inside one pushed matrix.
        GlTextRenderer.getGl().glPushMatrix();
        int i = 0;
        while (i < this.baseSprites.size()) {
            ((D4DAnimation) this.baseSprites.get(i)).setOffset(CameraControl.getMode().getEye());
            ((D4DAnimation) this.baseSprites.get(i)).setScale3(CameraControl.getMode().getCenter());
            ((D4DAnimation) this.baseSprites.get(i)).updateFrame();
            ((D4DAnimation) this.baseSprites.get(i)).drawFrame();
            i++;
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * Render all overlay sprite layers (above the base pass).
     */
    public void drawOverlay() {
        GlTextRenderer.getGl().glPushMatrix();
        int i = 0;
        while (i < this.overlaySprites.size()) {
            ((D4DAnimation) this.overlaySprites.get(i)).setOffset(CameraControl.getMode().getEye());
            ((D4DAnimation) this.overlaySprites.get(i)).setScale3(CameraControl.getMode().getCenter());
            ((D4DAnimation) this.overlaySprites.get(i)).updateFrame();
            // followTarget, set by placeIsland, switches overlays to drawing without depth.
            if (this.followTarget) {
                ((D4DAnimation) this.overlaySprites.get(i)).drawFrameNoDepth();
            } else {
                ((D4DAnimation) this.overlaySprites.get(i)).drawFrame();
            }
            i++;
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    public void drawLabel() {
        int cell;
        cell = VirtualKeypad.minimapSize / (this.fontSize * 2 / 3);
        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setFontSize(this.fontSize);

        Vector3 position2 = PlayerActor.getInstance2().getPosition();
        GlTextRenderer.setTextColor(-536870912);

        // The text is centred over the minimap, one font height above its top edge.
        int cx = VirtualKeypad.minimapPos[0] + VirtualKeypad.minimapSize / 2;
        int cy = VirtualKeypad.minimapPos[1] - this.fontSize;

        // The x,z pair is drawn twice: first one pixel right and down in the first colour, then at
        // the anchor in the second, giving a shadow. The int casts truncate toward zero, so (12.7,
        // -3.2) shows as 12,-3.
        GlTextRenderer.drawTextCentered((int) position2.x + "," + ((int) position2.z), cx + 1, cy + 1);
        GlTextRenderer.setTextColor(-520093697);
        GlTextRenderer.drawTextCentered((int) position2.x + "," + ((int) position2.z), cx, cy);
    }

    public void drawSub() {
        GlTextRenderer.getGl().glPushMatrix();
        int i = 0;
        while (i < this.subSprites.size()) {
            ((D4DAnimation) this.subSprites.get(i)).setOffset(CameraControl.getMode().getEye());
            ((D4DAnimation) this.subSprites.get(i)).setScale3(CameraControl.getMode().getCenter());
            ((D4DAnimation) this.subSprites.get(i)).updateFrame();
            ((D4DAnimation) this.subSprites.get(i)).drawFrame();
            i++;
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    public void drawEffects() {
        GlTextRenderer.getGl().glPushMatrix();
        int i = 0;
        while (i < this.effects.size()) {
            ((MbacAnimation) this.effects.get(i)).update();
            i++;
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    public String getSlotName(int p) {
        // Returns null when the slot's id has no item category.
        ItemCategory status = NativeConnection.getItemCategory(this.slotIslands[p]);
        if (status != null) {
            return status.name;
        }
        return null;
    }

    /**
     * Island id per slot; init sets -1 for an empty slot.
     */
    private int[] slotIslands;
    /**
     * Set by selectSlot; init resets all four to false.
     */
    private boolean[] slotUsed;
    private int[] slotKinds;
    private int[] slotLevels;
    private int fontSize;
    public short getIslandIndex() { return this.islandIndex; }
    public short getSelectedSlot() { return this.selectedSlot; }
    public short getPendingSlot() { return this.pendingSlot; }
    public int getOffsetX() {
        // In house state the offset from setCameraOffset is used, otherwise the fallback values
        // from loadColors.
        return game.island.IslandManager.getInstance().isHouseState() ? this.offsetX : this.fallbackX;
    }
    public int getOffsetY() {
        return game.island.IslandManager.getInstance().isHouseState() ? this.offsetY : this.fallbackY;
    }
    public short getIslandGroup() { return this.islandGroup; }
    /**
     * Package-visible flag that placeIsland recomputes on each call.
     */
    boolean followTarget = false;
    private int fallbackY;

    public boolean isSlotOccupied(int i) {
        // Ids of 0 or below count as free.
        return this.slotIslands[i] > 0;
    }

    private HeightField primaryImage;
    private HeightField previewImage;
    private List images;
    private List previewImages;
    private int fallbackX;
    private String islandName;

    public void placeIsland(int slotId, short slotIndex) {
        PlayerActor player = PlayerActor.getInstance2();
        boolean ready = PlayerActor.getInstance2().isSceneReady();
        // A fixed chat line is logged when the scene is already ready, except for island id 50002.
        if (ready && slotId != 50002) {
            ChatLogView.getInstance().addMessage(8, 0, "[\u30c7\u30d0\u30c3\u30b0\u30ed\u30b0]\u30de\u30c3\u30d7\u306e\u305a\u308c\u3092\u4fee\u6b63\u3057\u307e\u3057\u305f");
        }
        // slotIndex is 1-based here. selectedSlot and pendingSlot become slotIndex - 1 and
        // targetIndex becomes slotIndex + 1, which is still selectedSlot + 2.
        this.switchField(slotId, slotIndex);
        player.resetPosition();
        player.onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
        CameraControl.getMode().setCenterPosition(player.getPosition());
        CameraControl.getMode().setYaw(player.getStateInfo().mode);
        VicinageManager.getInstance().getPlayers().clear();
        this.targetIndex  = slotIndex + 1;
        this.slotId       = slotId;
        this.selectedSlot = (short) (slotIndex - 1);
        this.pendingSlot  = (short) (slotIndex - 1);
        this.followTarget = false;
        // followTarget turns on only if the id appears in GameConfig.itemList; the loop returns at
        // the first match.
        ArrayList restart = GameConfig.itemList;
        for (int ii = 0; ii < restart.size(); ++ii) {
            if (slotId != (Integer) restart.get(ii)) continue;
            this.followTarget = true;
            return;
        }
    }
}
