/*
 * Runs a three-phase recycle screen. The first phase shows a spinnable preview character wearing
 * the target item and four reward options: experience, supina and two item slots. The second is a
 * confirm dialog, and the third is a timed gauge that sends the request when it fills. Touch
 * handlers only set nextPhase; update applies it at the start of the next frame, and draw renders
 * whichever phase is current. load must run before setTarget, since load clears target and
 * setTarget fills the preview and the reward amounts. The nested RecycleManager singleton holds
 * the one pending request, and its finishRecycle reports the outcome.
 */
package app.ui2;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.island2.IslandMainMenu;
import app.island2.IslandMainScreen;
import app.player.AvatarAnimator;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.LevelTable;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PartsPositionCache;
import geometry.Vector3;

public class RecycleScreen extends Screen {
    /**
     * Index 0 is the main recycle layout and index 1 the dialog and button layout drawn over it;
     * touch and draw code pick the file by index.
     */
    private static final String[] ssaFiles = new String[] { "/ui/recycle.dat", "/ui/progressbar.dat" };
    private static final String[] partFiles = new String[] { "/ui/parts01.dat", "/ui/parts02.dat",
            "/ui/parts_icon01.dat" };

    /**
     * Phases go FIRSTMENU, then DECISION, then WAITING, and back to FIRSTMENU either on cancel or
     * once the request has been sent.
     */
    private static enum RecyclePhase {
        S_FIRSTMENU, S_DECISION, S_WAITING
    }

    private RecyclePhase phase;
    private RecyclePhase nextPhase;

    /**
     * Viewport for the 3D preview as [x, y from bottom, width, height], computed in load from the
     * charahit part.
     */
    private int[] windowRect = new int[4];

    /**
     * Only y is changed; it is passed to setRotation as the preview's spin angle and starts at -25
     * in load.
     */
    private Vector3 cameraPos = new Vector3();
    private FieldCharacter character = new FieldCharacter();
    private PartsPositionCache partsCache = new PartsPositionCache();
    private DragTracker dragTracker = new DragTracker();

    private ShopItem target;
    /**
     * Camera height, clamped to 0.5..2.5 on each draw; a vertical drag changes it by 0.01 per unit
     * dragged.
     */
    private float zoom;
    /**
     * Spin speed of the preview, clamped to ±0.35 in draw and decayed each frame so that a flick
     * slows down.
     */
    private float rotation;
    private int supinaCount;
    private int expAmount;
    /**
     * 0 is exp, 1 is supina, and 2 and 3 are the item slots; values of 2 or more index
     * RecycleManager's array at selectedItem - 2.
     */
    private int selectedItem;
    private ColorPolygon gauge;
    private double gaugeTime;
    private double timeoutTimer = 0.0;
    /**
     * Bounds [left, top, right, bottom] of dialogtext_str1, which size the gauge bar.
     */
    private int[] dialogRect;

    /**
     * Draws the first menu underneath, then the confirm dialog with the decide label on its
     * button.
     */
    private void drawDecision() {
        drawRecycle();
        drawConfirm();
        partsCache.applyScale(ISFramework.getString("recycle_change_decision"), ssaFiles[1], "button_center0");
    }

    /**
     * Draws the dialog layout, a full-width bar behind the text, and two lines of confirmation
     * text chosen by selectedItem. Each format string must split into at least two parts, because
     * parts[0] and parts[1] are read without a check.
     */
    private void drawConfirm() {
        NativeUImanager.drawSsaOne(ssaFiles[1]);
        gauge.setSize(dialogRect[2] - dialogRect[0], dialogRect[3] - dialogRect[1]);
        gauge.setColors(-9868951, -13421773, -9868951, -13421773);
        gauge.draw();

        GlTextRenderer.setTextColor(-1);

        String[] parts = null;

        switch (selectedItem) {
            case 0:

                parts = ISFramework
                        .splitStrings(
                                String.format(ISFramework.getString("recycle_confirm_exp"), target.getRefinedName(),
                                        Integer.valueOf(expAmount)));

                break;

            case 1:

                parts = ISFramework.splitStrings(String.format(ISFramework.getString("recycle_confirm_supina"),
                        target.getRefinedName(), Integer.valueOf(supinaCount)));

                break;

            default:

                // The array entry is used as an item id here; handleFirstMenuTouch only allows
                // item slots whose entry is nonzero.
                ItemCategory item = NativeConnection.getItemData(
                        RecycleManager.instance.getItemCounts()[selectedItem - 2]);

                parts = ISFramework.splitStrings(String.format(ISFramework.getString("recycle_confirm_item"),
                        target.getRefinedName(), item.name));
        }

        partsCache.applyScale(parts[0], ssaFiles[1], "dialogtext_center0");
        partsCache.applyScale(parts[1], ssaFiles[1], "dialogtext_center1");
    }

    /**
     * Renders the 3D preview in its own viewport, then switches to 2D and draws the option labels,
     * back button and description. Drawing also advances the preview's spin, so the spin only
     * moves while draw is called each frame.
     */
    private void drawRecycle() {
        GlTextRenderer.nearPlane = 0.1F;

        // With a display cutout a single call sets both viewport and perspective; otherwise the
        // two are set separately.
        if (ISFramework.hasDisplayCutout()) {
            GlTextRenderer.setupViewportPerspective(windowRect);
        } else {
            GlTextRenderer.setupViewportRect(windowRect);
            GlTextRenderer.setupPerspective();
        }

        GlTextRenderer.getGl().glMatrixMode(5888);
        GlTextRenderer.getGl().glLoadIdentity();

        // The clamp is applied here rather than in the touch handler, so a drag can push zoom out
        // of range until the next draw pulls it back.
        zoom = Math.max(zoom, 0.5F);
        zoom = Math.min(zoom, 2.5F);

        // The eye and the look-at point share the same height, so zoom slides the camera up and
        // down at a fixed distance of 2 instead of moving it closer.
        GLU.gluLookAt(GlTextRenderer.getGl(), 0.0F, zoom, 2.0F, 0.0F, zoom, 0.0F, 0.0F, 1.0F, 0.0F);

        rotation = Math.min(rotation, 0.35F);
        rotation = Math.max(rotation, -0.35F);

        // Integrates the spin: with rotation 0.2 and a frame delta of 16, the angle drops by 3.2
        // this frame.
        cameraPos.y -= rotation * FrameTimer.getFrameDelta();

        character.setPosition(Vector3.ZERO);
        character.setRotation(cameraPos);
        character.updateAndCheckDead();
        character.updateFrame(0);

        // Decay: a speed of 0.35 falls to about 0.343 after one frame and below 0.05 after roughly
        // 97 frames.
        rotation *= 0.98F;

        // Restores the near plane and the 2D projection for the text and UI drawn after this.
        GlTextRenderer.nearPlane = 1.0F;
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setTextColor(-1);

        String exp;

        // A negative level threshold shows a level-cap message in a different colour instead of
        // the exp amount, and handleFirstMenuTouch then ignores that option.
        if (this.canRecycleExp()) {
            exp = String.format(ISFramework.getString("recycle_change_exp"),
                    Integer.valueOf(expAmount));
            partsCache.applyPosition(exp, ssaFiles[0], "recycle_str0");
        } else {
            GlTextRenderer.setTextColor(-7829368);
            exp = ISFramework.getString("avatar_recycle_level_cap");
            partsCache.applyPosition(exp, ssaFiles[0], "recycle_str0");
            GlTextRenderer.setTextColor(-1);
        }

        partsCache.applyPosition(String.format(
                ISFramework.getString("recycle_change_gold"),
                Integer.valueOf(supinaCount)), ssaFiles[0], "recycle_str1");

        partsCache.applyScale(ISFramework.getString("back"), ssaFiles[0], "back_center");

        // The two item slots map to labels recycle_str2 and recycle_str3; a zero entry shows ???
        // and cannot be selected.
        for (int i = 0; i < 2; i++) {
            int[] items = RecycleManager.instance.getItemCounts();

            if (items[i] == 0) {
                GlTextRenderer.setTextColor(-8947849);

                partsCache.applyPosition("???", ssaFiles[0], "recycle_str" + (i + 2));
            } else {
                GlTextRenderer.setTextColor(-1);

                ItemCategory item = NativeConnection.getItemData(items[i]);

                partsCache.applyPosition(String.format(
                        ISFramework.getString("recycle_change_item"), item.name), ssaFiles[0],
                        "recycle_str" + (i + 2));
            }
        }

        GlTextRenderer.setTextColor(-65536);

        // The description string array must have at least two entries.
        String[] parts = ISFramework.getStringArray("recycle_change_info");

        partsCache.applyScale(parts[0], ssaFiles[0], "desc_center0");
        partsCache.applyScale(parts[1], ssaFiles[0], "desc_center1");
    }

    /**
     * Draws the confirm dialog, then overlays a bar whose width grows with gaugeTime; at 2500 of
     * 5000 it covers half the dialog width. Here the button acts as cancel.
     */
    private void drawWaiting() {
        drawRecycle();
        drawConfirm();

        gauge.setSize((int) ((dialogRect[2] - dialogRect[0]) * (gaugeTime / 5000.0D)),
                dialogRect[3] - dialogRect[1]);
        gauge.setColors(-64415, -5636096, -64415, -5636096);
        gauge.draw();

        partsCache.applyScale(ISFramework.getString("cancel"), ssaFiles[1], "button_center0");
    }

    /**
     * Checks the dialog layout first so that its button takes priority over the back button
     * beneath it. touchNames holds pairs of part name and event, hence the step of 2. Confirming
     * moves to WAITING, where the gauge must fill before anything is sent.
     */
    private void handleDecisionTouch() {
        int count = NativeUImanager.updateTouchParts(ssaFiles[1]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];

            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (id.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    nextPhase = RecyclePhase.S_WAITING;
                    return;
                }
            }
        }

        count = NativeUImanager.updateTouchParts(ssaFiles[0]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];

            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (id.equals("back_hit")) {
                    ISFramework.moveToPart(i);

                    if (NativeConnection.isMainMode()) {
                        ChatSender.setNextMenu(71);
                    } else {
                        IslandMainScreen.setBannerMode(71);
                    }

                    return;
                }
            }
        }
    }

    /**
     * Called each frame in DECISION; the work of this phase is done in handleDecisionTouch.
     */
    private void onDecision() {
    }

    /**
     * While a request is pending, frame time builds up, and past 10000 the manager is reset and a
     * timeout line is posted, so a reply that never arrives does not block new requests. The timer
     * restarts whenever the manager is idle.
     */
    private void updateFirstMenu() {
        dragTracker.update();

        if (!RecycleManager.instance.isIdle()) {
            timeoutTimer += FrameTimer.getFrameDelta();

            if (timeoutTimer > 10000) {
                RecycleManager.instance.reset();
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                timeoutTimer = 0;
            }
        } else {
            timeoutTimer = 0;
        }
    }

    /**
     * Fills the gauge; once past 5000 it is pinned there and the request is sent once, because the
     * phase then returns to FIRSTMENU. The reward code is 1 for exp, 0 for supina and 2 for an
     * item, matching the cases in finishRecycle.
     */
    private void updateWaiting() {
        gaugeTime += FrameTimer.getFrameDelta();

        if (gaugeTime > 5000) {
            gaugeTime = 5000.0D;

            int kind;
            int itemId;

            if (selectedItem == 0) {
                kind = 1;
                itemId = 0;
            } else if (selectedItem == 1) {
                kind = 0;
                itemId = 0;
            } else {
                kind = 2;
                itemId = RecycleManager.instance.getItemCounts()[(selectedItem - 2)];
            }

            // The target's variant goes into the manager's kind field, and request ignores the
            // call while an earlier one is pending.
            RecycleManager.instance.request(target.getVariant(), kind, itemId);
            nextPhase = RecyclePhase.S_FIRSTMENU;
        }
    }

    /**
     * Back leaves the screen, charahit stops the spin, and recycle_hitN selects option N if the
     * manager is idle and the option is available. Drag movement is applied after the loop on
     * every call, even after back was hit.
     */
    private void handleFirstMenuTouch() {
        int count = NativeUImanager.updateTouchParts(ssaFiles[0]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];

            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (id.equals("back_hit")) {
                    ISFramework.moveToPart(i);

                    if (NativeConnection.isMainMode()) {
                        ChatSender.setNextMenu(71);
                    } else {
                        IslandMainScreen.setBannerMode(71);
                    }

                    break;
                }

                if (id.equals("charahit")) {
                    rotation = 0.0F;
                }
                else if (id.indexOf("recycle_hit") >= 0) {
                    RecycleManager mgr = RecycleManager.instance;

                    if (mgr.isIdle()) {
                        // Reads the single last character of the part name, so recycle_hit3 gives
                        // 3.
                        int index = Integer.parseInt(id.substring(id.length() - 1));

                        // Unavailable options, meaning exp at the level cap or an empty item slot,
                        // are ignored without a message.
                        if (index == 0 && !canRecycleExp() ||
                                (index >= 2 && mgr.getItemCounts()[(index - 2)] == 0)) {
                            break;
                        }

                        ISFramework.moveToPart(i);

                        // Supina needs getTimeLeft to be at least the target price, and items need
                        // at least one free inventory slot; each failure posts a chat message and
                        // stays on the first menu.
                        if (index == 1) {
                            long cash = PlayerActor.getInstance2().getTimeLeft();

                            if (cash < target.getPrice()) {
                                ChatLogView.getInstance()
                                        .addMessage(8, 0,
                                                ISFramework.getString("recycle_error_supina"));
                                break;
                            }
                        } else if (index >= 2 && ItemInventory.getInstance().getRemainingCapacity() == 0) {
                            ChatLogView.getInstance().addMessage(8, 0,
                                    ISFramework.getString("recycle_error_item"));
                            break;
                        }

                        selectedItem = index;
                        nextPhase = RecyclePhase.S_DECISION;
                    }
                }
            }
        }

        float[] delta = dragTracker.getMoveDelta();

        // A horizontal drag of 20 changes rotation by -0.2, and the clamp in drawRecycle then
        // limits it to ±0.35.
        zoom += delta[1] * 0.01F;
        rotation -= delta[0] * 0.01F;
    }

    /**
     * The button cancels back to the first menu without sending; gaugeTime is reset when WAITING
     * is entered again, so progress is not kept.
     */
    private void handleWaitingTouch() {
        int count = NativeUImanager.updateTouchParts(ssaFiles[1]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];

            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (id.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    nextPhase = RecyclePhase.S_FIRSTMENU;
                    return;
                }
            }
        }

        count = NativeUImanager.updateTouchParts(ssaFiles[0]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN"))
                if (id.equals("back_hit")) {
                    ISFramework.moveToPart(i);

                    if (NativeConnection.isMainMode()) {
                        ChatSender.setNextMenu(71);
                    } else {
                        IslandMainScreen.setBannerMode(71);
                    }

                    return;
                }
        }
    }

    private boolean canRecycleExp() {
        int threshold = LevelTable.getThreshold(PlayerActor.getInstance2().getDirection2());

        return threshold >= 0;
    }

    @Override
    public void onStop() {
        // Releases the two layouts loaded in load and clears the preview character's target.
        for (String file : ssaFiles) {
            NativeUImanager.deleteSsaFile(file);
        }

        character.resetTarget();
    }

    public void draw() {
        switch (phase) {
            case S_FIRSTMENU:

                drawRecycle();

                break;

            case S_DECISION:

                drawDecision();

                break;

            case S_WAITING:

                drawWaiting();
        }
    }

    /**
     * Loads both layouts with their bitmap sheets, resets the phase, preview camera and selection,
     * and clears any pending request. setTarget must follow before the confirm dialog or the
     * supina option is used, since both read target.
     */
    public void load() {
        String base = ReportConfig.reportDir;

        NativeUImanager.loadSsaFile(base, ssaFiles[0], partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(base, ssaFiles[0], partFiles[1]);
        NativeUImanager.AddBmpFile(base, ssaFiles[0], partFiles[2]);

        NativeUImanager.loadSsaFileB(base, ssaFiles[1], partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(base, ssaFiles[1], partFiles[2]);

        phase = nextPhase = RecyclePhase.S_FIRSTMENU;

        NativeUImanager.gotoFrame(ssaFiles[0], 1);
        NativeUImanager.gotoFrame(ssaFiles[1], 2);

        int[] rect = NativeUImanager.getPartsPosition(ssaFiles[0], "charahit");

        // Converts top-down part bounds into a bottom-up viewport: with screen height 720 and rect
        // {100, 200, 400, 600}, windowRect becomes {100, 120, 300, 400}.
        windowRect[0] = rect[0];
        windowRect[1] = GlTextRenderer.getScreenHeight() - rect[3];
        windowRect[2] = rect[2] - windowRect[0];
        windowRect[3] = GlTextRenderer.getScreenHeight() - rect[1] - windowRect[1];
        zoom = 1.75F;
        rotation = 0.0F;
        cameraPos.y = -25.0F;
        target = null;

        dragTracker.setPart(ssaFiles[0], "charahit");
        selectedItem = 0;

        rect = NativeUImanager.getPartsPosition(ssaFiles[1], "dialogtext_str1");
        dialogRect = rect;
        // The gauge is created once from the text part's bounds; drawConfirm and drawWaiting
        // resize it every frame.
        gauge = new ColorPolygon(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);

        // Clears any state left by a request from an earlier visit.
        RecycleManager.instance.reset();
    }

    /**
     * Phase changes requested by the touch handlers take effect here, so the drawn phase lags a
     * touch by up to one update. Entering WAITING restarts the gauge from zero.
     */
    public void update() {
        if (nextPhase != phase) {
            switch (nextPhase) {
                case S_WAITING:
                    gaugeTime = 0.0D;
                    break;

                default:
                    break;
            }

            phase = nextPhase;
        }

        switch (phase) {
            case S_FIRSTMENU:

                updateFirstMenu();

                break;

            case S_DECISION:

                onDecision();

                break;

            case S_WAITING:

                updateWaiting();
        }
    }

    public void handleTouch() {
        switch (phase) {
            case S_FIRSTMENU:

                handleFirstMenuTouch();

                break;

            case S_DECISION:

                handleDecisionTouch();

                break;

            case S_WAITING:

                handleWaitingTouch();
        }
    }

    /**
     * Computes the supina and exp rewards and dresses the preview character in the target item.
     */
    public void setTarget(ShopItem item) {
        target = item;
        supinaCount = target.getPrice();

        // Bit 0x1 raises the base percentage, and bits 0x2 and 0x4 each add a bonus. Multi-slot
        // and other items share one scale: 50, or 65 with 0x1, plus 15 each. Basic bodies use a
        // higher scale: 100, or 110 with 0x1, plus 10 each. For example, a multi-slot item with
        // 0x1 and 0x4 gives 80%.
        int skills = FileSizeTable.getInstance().getExtraFlags();
        float basePercentage = 50.0F;

        if (target.isMultiSlot()) {
            if ((skills & 0x1) != 0) {
                basePercentage = 65.0F;
            }

            if ((skills & 0x2) != 0) {
                basePercentage += 15.0F;
            }

            if ((skills & 0x4) != 0) {
                basePercentage += 15.0F;
            }
        } else if (target.isBasicBody()) {
            basePercentage = 100.0F;
            if ((skills & 0x1) != 0) {
                basePercentage = 110.0F;
            }

            if ((skills & 0x2) != 0) {
                basePercentage += 10.0F;
            }

            if ((skills & 0x4) != 0) {
                basePercentage += 10.0F;
            }
        } else {
            basePercentage = 50.0F;
            if ((skills & 0x1) != 0) {
                basePercentage = 65.0F;
            }

            if ((skills & 0x2) != 0) {
                basePercentage += 15.0F;
            }

            if ((skills & 0x4) != 0) {
                basePercentage += 15.0F;
            }
        }

        // The base is the level threshold divided by 100, floored at levelStat * 100. A threshold
        // of 50000 gives 500, but levelStat 10 raises it to 1000, and 80% of that makes expAmount
        // 800.
        int base_XP = LevelTable.getThreshold(PlayerActor.getInstance2().getDirection2()) / 100;

        if (base_XP < PlayerActor.getInstance2().levelStat * 100) {
            base_XP = PlayerActor.getInstance2().levelStat * 100;
        }

        expAmount = (int) (base_XP * basePercentage / 100.0F);

        // These defaults fill the preview's other slots; the target's id replaces the slot that
        // matches its kind.
        int head = 0;
        int body = 1001;
        int accessory = 3001;

        if (target.isMultiSlot()) {
            head = target.getItemId();
        }
        else if (target.isBasicBody()) {
            body = target.getItemId();
        } else {
            accessory = target.getItemId();
        }

        PlayerActor player = PlayerActor.getInstance2();

		character.setStats((short) player.getCurrentState(), 
		(short) player.getAnimState(), 
		(short) player.getAnimFrame(), 
		head, 
		body, 
		accessory, 
		0, 
		player.getLevelValue());

        // Only a multi-slot target sets head. Its category picks the preview's action type, which
        // falls back to SWORD, and the preview is then held in the stop motion.
        if (head != 0) {
            ShopItem item2 = new ShopItem(NativeConnection.getItemData(head));
            AvatarAnimator.ActionType attackType = AvatarAnimator.ActionType.SWORD;

            switch (item2.getCategory()) {
                case 19:
                case 24:
                    attackType = AvatarAnimator.ActionType.SWORD;
                    break;

                case 83:
                case 88:
                    attackType = AvatarAnimator.ActionType.CLUB;
                    break;

                case 99:
                case 104:
                    attackType = AvatarAnimator.ActionType.ARROW;
                    break;

                case 115:
                case 120:
                    attackType = AvatarAnimator.ActionType.CLOW;
                    break;

                case 131:
                case 136:
                    attackType = AvatarAnimator.ActionType.THROW;
            }

			character.setMotion(attackType.ordinal(), 
			AvatarAnimator.MotionType.STOP.ordinal());
        }
    }

    /**
     * Enum singleton that tracks one recycle request. kind 0 means idle, and a nonzero kind blocks
     * further requests until reset or finishRecycle runs.
     */
    public static enum RecycleManager {
        instance;

        private int kind;
        private int reward;
        private int itemId;
        private int[] itemCounts = { 0, 0 };

        public boolean isIdle() {
            return kind == 0;
        }

        /**
         * Returns the live array rather than a copy; its entries are used as item ids, with 0
         * meaning an empty slot.
         */
        public int[] getItemCounts() {
            return itemCounts;
        }

        public void reset() {
            kind = 0;
            itemId = reward = 0;
        }

        /**
         * Stores the request before sending it so that finishRecycle knows which reward message to
         * show.
         */
        public void request(int kind, int reward, int itemId) {
            if (!this.isIdle())
                return;

            this.kind = kind;
            this.reward = reward;
            this.itemId = itemId;

            NativeConnection.requestRecycle(kind, reward, itemId);
        }

        /**
         * Handles the reply: on result 0 it posts a message chosen by reward. It then resets in
         * every case so that a new request can be made, and switches to menu 71 only while menu 77
         * is still current.
         */
        public void finishRecycle() {
            if (NativeConnection.getRecycleResult() == 0) {
                switch (reward) {
                    case 0:

                        ChatLogView.getInstance().addMessage(8, 0,
                                ISFramework.getString("recycle_result_supina"));

                        break;

                    case 1:

                        ChatLogView.getInstance().addMessage(8, 0,
                                ISFramework.getString("recycle_result_exp"));

                        break;

                    case 2:

                        // When the item data is null the message is skipped, but the reset below
                        // still runs.
                        ItemCategory cat = NativeConnection.getItemData(itemId);

                        if (cat != null) {
                            ChatLogView.getInstance().addMessage(8, 0,
                                    String.format(ISFramework.getString("recycle_result_item"), cat.name));
                        }

                        break;
                }
            }

            reset();

            if (NativeConnection.isMainMode()) {
                if (MainMenu.getCurrentMenu() == 77)
                    MainMenu.setNextMenu(71);
            } else if (IslandMainMenu.getCurrentState() == 77) {
                IslandMainMenu.setBannerMode(71);
            }
        }

        /**
         * Keeps the given array by reference; draw and touch code read indices 0 and 1, so it
         * needs at least two entries.
         */
        public void setItemCounts(int[] values) {
            itemCounts = values;
        }
    }
}
