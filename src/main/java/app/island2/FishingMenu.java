/*
 * Runs the island fishing menu as a state machine over one shared UI layout file, with all text
 * drawn through GlTextRenderer. FishingMenu holds the current MenuState and a requested state
 * code. update() swaps in a new state when the code changes, and drawFrame, update and handleInput
 * are forwarded to whichever state is current. The states share the loaded layout: each moves it
 * to its own frame on enter and reads named part rectangles from it, both for placing text and for
 * touch hit tests. enter() must run before the first drawFrame, because the part positions and the
 * close label size are only read there.
 */
package app.island2;

import android.opengl.GLU;
import android.util.SparseArray;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.MascotInfo;
import app.skill.MessageData;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.skill.UnitManager;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui2.DialogWidget;
import app.ui2.Screen;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.renbetra.ScriptManager;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.Vector;

/**
 * State codes accepted by requestState are 1 main menu, 2 equipment list, 3 fish box, 6 records, 7
 * help, 9 settings and 99 close. Any other code is discarded on the next update and the current
 * state keeps running.
 */
public class FishingMenu extends Screen {
    /**
     * Layout shared by every state. Each state selects a frame of it and looks up parts by name.
     */
    public static final String[] menuFiles = {"/ui/island/fishing_menu.dat"};
    /**
     * The first entry is loaded together with the layout and the rest are added as extra bitmaps
     * in the constructor. SettingsState also loads its sub-layout with the first entry.
     */
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private static boolean sellEnabled = false;
    /**
     * Code of the state that is running now. It is compared with nextState on each update to
     * decide whether to switch.
     */
    private int currentState;
    /**
     * Code requested by a state. It only takes effect on the next update, so the current state
     * keeps drawing and reading input until then.
     */
    private int nextState;
    /**
     * Set while ListState shows the shop info dialog. While it is true, ListState input only
     * checks the dialog's close hit.
     */
    private boolean busy = false;
    private MenuState state;
    /**
     * Despite its name, this holds the height of the close label part (bottom minus top). It is
     * used as a font size for the close label and the settings rows, and doubled as the first
     * settings row's top.
     */
    private int buttonWidth;

    /**
     * Loads the layout with the first part file at scale 1.0, then adds the remaining part files
     * to it. A MainState is created here but not entered, so enter() still has to run before
     * anything is drawn.
     */
    FishingMenu() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, menuFiles[0], partFiles[0], 1.0F);

        for (int i = 1; i < partFiles.length; ++i) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, menuFiles[0], partFiles[i]);
        }

        this.state = new MainState();
    }

    /**
     * These static accessors take the menu instance, so the inner states can read and change the
     * busy flag of their enclosing menu.
     */
    static boolean isBusy(FishingMenu menu) {
        return menu.busy;
    }

    static int getButtonWidth(FishingMenu menu) {
        return menu.buttonWidth;
    }

    static void setBusy(FishingMenu menu, boolean busy) {
        menu.busy = busy;
    }

    static String[] getPartFiles() {
        return partFiles;
    }

    static boolean isSellEnabled() {
        return sellEnabled;
    }

    /**
     * Builds a new state object for the requested code, so every visit starts from a freshly
     * constructed state whose enter() re-reads positions and data. Nothing happens while the two
     * codes match.
     */
    private void switchState() {
        if (this.currentState == this.nextState) {
            return;
        }

        MenuState newState;
        switch (this.nextState) {
            case 1 -> newState = new MainState();
            case 2 -> newState = new ListState();
            case 3 -> newState = new DetailState();
            case 6 -> newState = new RecordState();
            case 7 -> newState = new HelpState();
            case 9 -> newState = new SettingsState();
            case 99 -> newState = new CloseState();
            default -> newState = null;
        }

        // The new state's enter() runs before the old state's exit(). currentState is updated only
        // after both calls have returned.
        if (newState != null) {
            newState.enter();
            this.state.exit();
            this.state = newState;
            this.currentState = this.nextState;
        } else {
            // An unknown code is reverted so the same request is not retried on every update.
            this.nextState = this.currentState;
        }
    }

    /**
     * Unloads the shared layout loaded in the constructor.
     */
    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile(menuFiles[0]);
    }

    /**
     * The close label is drawn after the state's own drawing, so it sits on top in every state, at
     * the size measured in enter().
     */
    public void drawFrame() {
        this.state.draw();
        GlTextRenderer.setFontSize(this.buttonWidth);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("menu_button_close"), menuFiles[0], "fish_menu_close_str");
    }

    /**
     * Resets the menu to the main state with both codes at 1, refreshes the fish box data and
     * measures the close label part. MainState.enter() has already moved the layout to frame 1, so
     * the close part position is read from frame 1.
     */
    public void enter() {
        this.state = new MainState();
        this.state.enter();
        this.currentState = 1;
        this.nextState = 1;
        NativeConnection.refreshFishBox();
        int[] closePosition = NativeUImanager.getPartsPosition(menuFiles[0], "fish_menu_close_str");
        // Parts are read as left, top, right, bottom, so [3] minus [1] is the height. A part
        // spanning 600 to 630 gives 30.
        this.buttonWidth = closePosition[3] - closePosition[1];
        this.busy = false;
    }

    /**
     * Only records the code; switchState applies it on the next update. Calling it several times
     * before then keeps only the last code.
     */
    public void requestState(int state) {
        this.nextState = state;
    }

    /**
     * Because the switch happens before the state's update, a state requested during the last
     * input pass gets its first update in the same call.
     */
    public void update() {
        this.switchState();
        this.state.update();
    }

    public void handleInput() {
        this.state.handleInput();
    }

    /**
     * Shows frame 99 of the layout. It holds no data and its update does nothing.
     */
    public class CloseState extends MenuState {
        private int[][] buttonPositions = new int[4][];
        private int[][] labelPositions = new int[7][];

        public CloseState() {
            super();
        }

        @Override
        public void exit() {
        }

        @Override
        public void draw() {
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
        }

        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 99);
        }

        @Override
        public void update() {
        }

        @Override
        public void handleInput() {
            // touchNames holds pairs of part name and event string. The returned count covers both
            // entries of each pair, so the loop steps by two.
            int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (partName.equals("fish_menu_close_hit")) {
                }
            }

        }
    }

    /**
     * Fish box screen. It lists the caught fish, shows the selected one as an animated 3D model
     * with its name and size, and sells it after a yes/no dialog. The phase field drives the sale:
     * 0 accepts input, 1 waits for the sell result, and 2 waits for the pending request to clear.
     */
    public class DetailState extends MenuState {
        private float zoom = 5.0F;
        private int selectedIdx;
        private int phase;
        private int rowHeight;
        private int timer;
        private int[][] buttonPositions = new int[2][];
        private int[][] rowPositions = new int[5][];
        private ScrollPanel scrollView = new ScrollPanel();
        /**
         * Holds MessageData entries from UnitManager. It is replaced in enter() and again after a
         * sale result that reloads the box.
         */
        private Vector fishList = new Vector();
        private MbacAnimation fishModel = new MbacAnimation();
        private MessageData fish;
        private Vector3 eye;
        private Vector3 up;
        private Vector3 target;
        private Vector3 offset;
        /**
         * Passed as the model's motion after each load. It stays 0 in this class.
         */
        private int cameraStep;
        private DialogWidget dialog;

        /**
         * The camera sits zoom units along +x, looks at the origin with y up, and the model is
         * placed at offset, slightly below and to the side of the origin.
         */
        public DetailState() {
            super();
            this.fishModel.markDirty();
            this.fish = new MessageData();
            this.eye = new Vector3(this.zoom, 0.0F, 0.0F);
            this.up = new Vector3(0.0F, 1.0F, 0.0F);
            this.target = new Vector3(0.0F, 0.0F, 0.0F);
            this.offset = new Vector3(0.0F, -0.5F, 2.5F);
            this.cameraStep = 0;
            this.dialog = new DialogWidget();
        }

        @Override
        public void exit() {
            this.fishModel.release();
            this.dialog.onStop();
        }

        /**
         * Draws in two passes: the 3D model under a perspective camera, then the 2D layout and all
         * text. The list rows are drawn inside the scroll viewport rectangle, and the comment
         * lines are drawn after refreshLayout, outside it.
         */
        @Override
        public void draw() {
            // Clears the screen to a light blue RGBA background before the model is drawn.
            GlTextRenderer.clearScreenColor(new int[]{100, 230, 255, 255});
            GlTextRenderer.setupPerspective();
            // 5888 is the OpenGL model-view matrix mode. It is reset to identity before gluLookAt
            // sets the camera.
            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            GLU.gluLookAt(GlTextRenderer.getGl(), this.eye.x, this.eye.y, this.eye.z, this.target.x, this.target.y, this.target.z, this.up.x, this.up.y, this.up.z);
            // The model is only updated once a fish is selected. The push/pop pair keeps its
            // matrix changes from carrying into the 2D pass.
            if (this.selectedIdx != -1) {
                GlTextRenderer.getGl().glPushMatrix();
                this.fishModel.update();
                GlTextRenderer.getGl().glPopMatrix();
            }

            GlTextRenderer.setupOrtho2D();
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(this.rowHeight);
            String text = ISFramework.getString("fishing_menu_box");
            GlTextRenderer.drawTextCentered(text, this.rowPositions[0][0], this.rowPositions[0][1]);
            text = ISFramework.getString("fishing_menu_back");
            GlTextRenderer.drawTextCentered(text, this.buttonPositions[0][0], this.buttonPositions[0][1]);
            // Shows box usage as unit count and capacity, right-aligned at the title part's right
            // edge.
            text = String.format(ISFramework.getString("fishing_menu_fish_boxinfo"), UnitManager.getInstance().getUnitCount(), UnitManager.getInstance().getCapacity());
            GlTextRenderer.drawTextRightAligned(text, this.rowPositions[4][2], this.rowPositions[4][1]);
            int count = this.fishList.size();
            if (this.selectedIdx != -1) {
                // Size is stored in tenths and passed to the format as two integers: a scale of
                // 253 gives 25 and 3.
                text = String.format(ISFramework.getString("fishing_menu_fish_size"), this.fish.getScale() / 10, this.fish.getScale() % 10);
                GlTextRenderer.drawTextCentered(text, this.rowPositions[2][0], this.rowPositions[2][1]);
                text = this.fish.getText();
                GlTextRenderer.drawTextCentered(text, this.rowPositions[1][0], this.rowPositions[1][1]);
                text = ISFramework.getString("fishing_menu_sell");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
            } else {
                // With nothing selected, the sell label is still drawn but in gray, and
                // handleInput ignores its hit.
                GlTextRenderer.setTextColor(-6515564);
                if (GameConfig.showEmptyText == 1) {
                    text = ISFramework.getString("fish_select_empty");
                    GlTextRenderer.drawTextCentered(text, this.rowPositions[1][0], this.rowPositions[1][1]);
                }

                text = ISFramework.getString("fishing_menu_sell");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
                GlTextRenderer.setTextColor(-1);
            }

            int[] viewBounds = this.scrollView.getViewBounds();
            int itemSize = this.scrollView.getItemSize();
            int scrollOffset = this.scrollView.getScrollOffset();
            int index = this.scrollView.getScrollIndex();
            // At most six rows are drawn from the first visible index, never past the list end.
            // Index 4 with 7 fish draws rows 4 to 6.
            int end = Math.min(index + 6, count);
            GlTextRenderer.setupViewportRect(viewBounds);
            GlTextRenderer.setFontSize(this.rowHeight);
            if (count == 0) {
                if (GameConfig.showEmptyText == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    text = ISFramework.getString("box_is_empty");
                    GlTextRenderer.drawText(text, this.rowPositions[3][0], scrollOffset + this.rowPositions[3][1]);
                }
            } else {
                for (; index < end; ++index) {
                    MessageData entry = (MessageData) this.fishList.get(index);
                    // The selected row is drawn in white and the rest in gray.
                    if (index == this.selectedIdx) {
                        GlTextRenderer.setTextColor(-1);
                    } else {
                        GlTextRenderer.setTextColor(-6515564);
                    }

                    // Rows are spaced by the item size and shifted up by the scroll offset. With
                    // item size 40, row 3, offset 100 and base 200, y is 220.
                    int y = itemSize * index - scrollOffset + this.rowPositions[3][1];
                    GlTextRenderer.drawText(entry.getText(), this.rowPositions[3][0], y);
                    text = String.format(ISFramework.getString("fishing_menu_fish_size"), entry.getScale() / 10, entry.getScale() % 10);
                    GlTextRenderer.drawTextRightAligned(text, this.rowPositions[3][2], y);
                }
            }

            GlTextRenderer.refreshLayout();
            // Once the viewport is reset, the comment area shows either the empty-box hint or the
            // selected fish's text lines.
            if (count == 0) {
                if (GameConfig.showEmptyText == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    int[] commentPosition = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_comment_str0");
                    GlTextRenderer.drawText(ISFramework.getString("fish_select_empty"), commentPosition[0], commentPosition[1]);
                }

                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-1);
                // The index is checked against the list size as well as -1, so a stale index
                // cannot read past the current list.
                if (this.selectedIdx != -1 && this.selectedIdx < this.fishList.size()) {
                    MessageData selected = (MessageData) this.fishList.get(this.selectedIdx);
                    int[] commentPosition = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_comment_str0");
                    String[] lines = selected.getLines();
                    GlTextRenderer.setTextColor(-1);

                    // even lines start at the left edge, odd lines end at the right edge
                    for (int i = 0; i < lines.length; ++i) {
                        int x;
                        if (i % 2 == 0) {
                            x = commentPosition[0];
                        } else {
                            x = (int) (commentPosition[2] - GlTextRenderer.measureTextWidth(lines[i]));
                        }

                        GlTextRenderer.drawText(lines[i], x, commentPosition[1] + this.rowHeight * (i / 2));
                    }
                }
            }

            this.dialog.draw();
        }

        /**
         * Moves the layout to frame 5, binds the scroll panel to the list parts and reads every
         * text anchor. It then refreshes the fish box before reading the units. Selection, dialog,
         * timer and phase all start cleared.
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 5);
            this.scrollView.setParts(FishingMenu.menuFiles[0], "fish_list_scroll_hit", "fish_list_scroll_viewport", "fish_list_scroll_singlesize", "fish_list_scroll_bar", "fish_list_scroll_bar_holder", "fish_list_scroll_bar_hit");
            this.scrollView.setup(5, ScrollPanel.SelectMode.TOUCH_UP);
            this.scrollView.setForwardInput(true);
            this.buttonPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_return_center");
            this.buttonPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_change_center");
            this.rowPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_title_center");
            this.rowPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_name_center");
            this.rowPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_number_center0");
            this.rowPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_str");
            int[] singleSize = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_singlesize");
            int[] rowPosition = this.rowPositions[3];
            // Turns the row text anchor into an offset from the single-row cell part, so each
            // row's y can be built from its index. The right edge [2] is shifted along with x.
            rowPosition[0] -= singleSize[0];
            rowPosition[1] -= singleSize[1];
            rowPosition[2] -= singleSize[0];
            this.rowPositions[4] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_title_str");
            this.fishModel.setPosition(this.offset);
            this.selectedIdx = -1;
            // The title part's height serves both as the font size and as the line step for the
            // comment rows.
            this.rowHeight = this.rowPositions[0][3] - this.rowPositions[0][1];
            NativeConnection.refreshFishBox();
            this.fishList = UnitManager.getInstance().getUnits();
            this.selectedIdx = -1;
            this.dialog.reset();
            this.dialog.loadResources();
            this.timer = 0;
            this.phase = 0;
        }

        /**
         * Phase 0 animates the selected model, keeps the scroll panel in step with the list size
         * and runs the confirm dialog. A finished dialog is reset whatever its result.
         */
        @Override
        public void update() {
            if (this.phase == 0) {
                if (this.selectedIdx != -1) {
                    this.fishModel.advanceLooping();
                }

                this.scrollView.onItemCountChanged(this.fishList.size());
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    // A result of 0 sends the sale for the selected fish by its index and seed,
                    // and logs it to chat with name, size and limit. It then drops the model and
                    // the selection and starts waiting in phase 1 with the timer at 0.
                    if (this.dialog.getResult() == 0) {
                        NativeConnection.FishMenuSell(this.fish.getIndex(), this.fish.getSeed());
                        ChatLogView.getInstance().addMessage(6, 0, String.format(ISFramework.getString("fishing_log_sell"), this.fish.getText(), this.fish.getScale() / 10, this.fish.getScale() % 10, this.fish.getLimit()));
                        this.phase = 1;
                        this.timer = 0;
                        this.fishModel.release();
                        this.selectedIdx = -1;
                    }

                    this.dialog.reset();
                }
            } else if (this.phase == 1) {
                // wait for the sell result, giving up after 1500 updates
                if (NativeConnection.getFishState() == 3) {
                    // Fish state 3 also refreshes the box and reloads the list, then waits for the
                    // point request in phase 2.
                    NativeConnection.sendIslandPointRequest();
                    this.phase = 2;
                    NativeConnection.refreshFishBox();
                    this.fishList = UnitManager.getInstance().getUnits();
                    this.timer = 0;
                } else if (NativeConnection.getFishState() == 2) {
                    // Fish state 2 requests island points without reloading the list.
                    NativeConnection.sendIslandPointRequest();
                    this.phase = 2;
                    this.timer = 0;
                } else {
                    // The timer counts update calls. After 1500 of them the menu is sent back to
                    // the main state, but this state still moves to phase 2 and waits there.
                    ++this.timer;
                    if (this.timer > 1500) {
                        FishingMenu.this.requestState(1);
                        this.timer = 0;
                        NativeConnection.sendIslandPointRequest();
                        this.phase = 2;
                    }
                }
            } else if (this.phase == 2) {
                // Input stays blocked until the pending state returns to 0, and then phase 0
                // resumes.
                if (NativeConnection.getPendingState() == 0) {
                    this.phase = 0;
                }
            }

        }

        /**
         * An open dialog takes every touch. Otherwise touches are ignored until the sale has
         * finished and phase is back to 0.
         */
        @Override
        public void handleInput() {
            if (this.dialog.isShown()) {
                this.dialog.processTouch();
            } else {
                if (this.phase != 0) {
                    return;
                }

                int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

                for (int i = 0; i < count; i += 2) {
                    String partName = NativeUImanager.touchNames[i];
                    // Only DOWN events act here. Return goes to the main state, and change opens
                    // the sell confirmation only when a fish is selected.
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        if (partName.equals("fish_list_return_hit")) {
                            ISFramework.moveToPart(i);
                            FishingMenu.this.requestState(1);
                        } else if (partName.equals("fish_list_change_hit")) {
                            if (this.selectedIdx != -1) {
                                ISFramework.moveToPart(i);
                                // The confirmation text is formatted with the fish name and limit
                                // and then split into dialog lines, with yes and no as the two
                                // choices.
                                String[] message = ISFramework.splitStrings(String.format(ISFramework.getString("fishing_fishsell_confirmation"), this.fish.getText(), this.fish.getLimit()));
                                String yes = ISFramework.getString("yes");
                                String no = ISFramework.getString("no");
                                this.dialog.setupInputDialog(message, yes, no);
                            }
                        } else if (partName.equals("fish_menu_close_hit")) {
                            ISFramework.moveToPart(i);
                        }
                    }
                }

                // The scroll panel is given the current list size. When it reports a new
                // selection, the fish is looked up by that index and its model is loaded.
                this.scrollView.handleTouchIndexed(this.fishList.size());
                if (this.scrollView.isChanged()) {
                    this.selectedIdx = this.scrollView.getSelectedIndex();
                    this.fish = (MessageData) this.fishList.get(this.selectedIdx);
                    // The zip file is picked by grouping widths in fifties. A width of 120 gives
                    // land/fish_3.zip and model fish_120.d4d.
                    String zipName = "land/fish_" + (this.fish.getWidth() / 50 + 1) + ".zip";
                    String modelName = "fish_" + this.fish.getWidth() + ".d4d";
                    this.fishModel.loadMbacZip(zipName, modelName, 0, 4.0F);
                    this.fishModel.setPosition(this.offset);
                    this.fishModel.setMotion(this.cameraStep);
                }

            }
        }
    }

    /**
     * Pages through help images, each with up to four centered text lines. Stepping back from the
     * first page or forward from the last returns to the main state.
     */
    public class HelpState extends MenuState {
        private int[][] buttonPositions = new int[2][];
        private int[][] textPositions = new int[4][];
        /**
         * The page count is read once at construction from getDefaultMode, and the pages and
         * pageLines arrays are sized from it.
         */
        private int pageCount = FishingPreferences.getInstance().getDefaultMode();
        Sprite[] pages = new Sprite[this.pageCount];
        private int page;
        private int height;
        private String[][] pageLines = new String[this.pageCount][];

        public HelpState() {
            super();

            // Every page sprite is loaded up front, one file per page index, and all of them are
            // released together in exit().
            for (int i = 0; i < this.pageCount; ++i) {
                Sprite sprite = new Sprite();
                sprite.loadFromZip("ui.zip", "ui/island/fish_help_" + i + ".dat");
                this.pages[i] = sprite;
            }

        }

        @Override
        public void exit() {
            // Releases the sprite of each page loaded in the constructor.
            for (int i = 0; i < this.pageCount; ++i) {
                this.pages[i].release();
            }

        }

        /**
         * The button labels depend on the page: the first page offers close and next, the last
         * offers back and close, and the others offer back and next. With a single page, the
         * first-page rule applies.
         */
        @Override
        public void draw() {
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            GlTextRenderer.setFontSize(this.height);
            GlTextRenderer.setTextColor(-1);
            String text;
            if (this.page == 0) {
                text = ISFramework.getString("fishing_help_close");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[0][0], this.buttonPositions[0][1]);
                text = ISFramework.getString("fishing_help_next");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
            } else if (this.page == this.pageCount - 1) {
                text = ISFramework.getString("fishing_menu_back");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[0][0], this.buttonPositions[0][1]);
                text = ISFramework.getString("fishing_help_close");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
            } else {
                text = ISFramework.getString("fishing_menu_back");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[0][0], this.buttonPositions[0][1]);
                text = ISFramework.getString("fishing_help_next");
                GlTextRenderer.drawTextCentered(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
            }

            // After a tap the page can sit at -1 or at pageCount until the state switches, so the
            // sprite and lines are only drawn while the page is in range.
            if (this.page < this.pageCount && this.page >= 0) {
                this.pages[this.page].draw();

                for (int line = 0; line < this.pageLines[this.page].length && line < 4; ++line) {
                    GlTextRenderer.drawTextCentered(this.pageLines[this.page][line], this.textPositions[line][0], this.textPositions[line][1]);
                }
            }

            // Frame 8 is drawn over the page, and the layout is then returned to frame 7, the
            // frame this state set in enter().
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 8);
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 7);
        }

        /**
         * Reads the button and text anchors from frame 7, sizes every page to the help area part,
         * and loads each page's strings by index.
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 7);
            this.buttonPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_return_center");
            this.buttonPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_help_next_center");
            this.height = this.buttonPositions[0][3] - this.buttonPositions[0][1];
            this.textPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "help_center0");
            this.textPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "help_center1");
            this.textPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "help_center2");
            this.textPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "help_center3");
            int[] helpSize = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_help_size");

            for (int i = 0; i < this.pageCount; ++i) {
                this.pages[i].setSize(helpSize[2] - helpSize[0], helpSize[3] - helpSize[1]);
                // Each page's lines come from a string array named by the page index; the drawing
                // only shows the first four.
                this.pageLines[i] = ISFramework.getStringArray("fishing_help_string" + i);
            }

            this.page = 0;
        }

        @Override
        public void update() {
        }

        /**
         * Back and next move one page. Stepping past either end requests the main state, which
         * takes over on the next update.
         */
        @Override
        public void handleInput() {
            int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (partName.equals("fish_menu_return_hit")) {
                        --this.page;
                        if (this.page < 0) {
                            FishingMenu.this.requestState(1);
                        }
                    } else if (partName.equals("fish_menu_help_next_hit")) {
                        ++this.page;
                        if (this.page >= this.pageCount) {
                            FishingMenu.this.requestState(1);
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows the fish records as a scrolling list of record slots and, for the selected slot, its
     * 3D model, name and count.
     */
    public class RecordState extends MenuState {
        private float zoom = 5.0F;
        private int selectedRecord;
        /**
         * Rows read this table by position through keyAt, and the key of a selected record also
         * picks the model file to load.
         */
        private SparseArray records;
        private int rowHeight;
        private int[][] backPosition = new int[1][];
        private int[][] detailPositions = new int[4][];
        private ScrollPanel scrollView = new ScrollPanel();
        private MbacAnimation fishModel = new MbacAnimation();
        private Vector3 eye;
        private Vector3 up;
        private Vector3 target;
        private Vector3 offset;
        private int recordCount;

        public RecordState() {
            super();
            this.fishModel.markDirty();
            this.eye = new Vector3(this.zoom, 0.0F, 0.0F);
            this.up = new Vector3(0.0F, 1.0F, 0.0F);
            this.target = new Vector3(0.0F, 0.0F, 0.0F);
            this.offset = new Vector3(0.0F, -0.5F, 2.5F);
            // The record count comes either from the local entry table or from the server maximum,
            // depending on recordsFromList. When it comes from the server, rows past the table's
            // size show as empty.
            if (GameConfig.recordsFromList == 1) {
                this.recordCount = UnitManager.getInstance().getEntries().size();
            } else {
                this.recordCount = NativeConnection.getFishRecordMaxNum();
            }

        }

        @Override
        public void exit() {
            this.fishModel.release();
        }

        /**
         * Uses the same two-pass drawing as the box screen, but with up to eight rows. The rows
         * cover the record count rather than only the stored entries.
         */
        @Override
        public void draw() {
            GlTextRenderer.clearScreenColor(new int[]{100, 230, 255, 255});
            GlTextRenderer.setupPerspective();
            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            GLU.gluLookAt(GlTextRenderer.getGl(), this.eye.x, this.eye.y, this.eye.z, this.target.x, this.target.y, this.target.z, this.up.x, this.up.y, this.up.z);
            GlTextRenderer.getGl().glPushMatrix();
            if (this.selectedRecord != -1) {
                this.fishModel.update();
            }

            GlTextRenderer.getGl().glPopMatrix();
            GlTextRenderer.setupOrtho2D();
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            int[] viewBounds = this.scrollView.getViewBounds();
            int itemSize = this.scrollView.getItemSize();
            int count = this.recordCount;
            int scrollOffset = this.scrollView.getScrollOffset();
            int start = this.scrollView.getScrollIndex();
            // Draws up to eight rows from the first visible index, capped at the record count.
            int end = Math.min(start + 8, count);
            GlTextRenderer.setupViewportRect(viewBounds);
            GlTextRenderer.setFontSize(this.rowHeight);

            for (int index = start; index < end; ++index) {
                // A position past the stored entries uses key -1, which finds no record unless a
                // -1 key is stored.
                int key = index < this.records.size() ? this.records.keyAt(index) : -1;
                if (index == this.selectedRecord) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }

                int y = itemSize * index - scrollOffset + this.detailPositions[3][1];
                // In list mode a missing record draws nothing for its row. A record whose Y is 0
                // or less shows the none text for both name and size.
                if (GameConfig.recordsFromList == 1) {
                    if (this.records.get(key) != null) {
                        if (((MascotInfo) this.records.get(key)).getY() > 0) {
                            GlTextRenderer.drawText(((MascotInfo) this.records.get(key)).getName(), this.detailPositions[3][0], y);
                            // getX holds the size in tenths and is split the same way as on the
                            // box screen: 187 gives 18 and 7.
                            String size = String.format(ISFramework.getString("fishing_menu_fish_size"), ((MascotInfo) this.records.get(key)).getX() / 10, ((MascotInfo) this.records.get(key)).getX() % 10);
                            GlTextRenderer.drawTextRightAligned(size, this.detailPositions[3][2], y);
                        } else {
                            GlTextRenderer.drawText(ISFramework.getString("fishing_menu_display_none"), this.detailPositions[3][0], y);
                            GlTextRenderer.drawTextRightAligned(ISFramework.getString("fishing_menu_display_none") + "cm", this.detailPositions[3][2], y);
                        }
                    }
                } else if (this.records.get(key) != null) {
                    // In server mode any stored record shows its name and size, and a missing one
                    // shows the none text.
                    GlTextRenderer.drawText(((MascotInfo) this.records.get(key)).getName(), this.detailPositions[3][0], y);
                    String sizeFormat = ISFramework.getString("fishing_menu_fish_size");
                    String size = String.format(sizeFormat, ((MascotInfo) this.records.get(key)).getX() / 10, ((MascotInfo) this.records.get(key)).getX() % 10);
                    GlTextRenderer.drawTextRightAligned(size, this.detailPositions[3][2], y);
                } else {
                    GlTextRenderer.drawText(ISFramework.getString("fishing_menu_display_none"), this.detailPositions[3][0], y);
                    GlTextRenderer.drawTextRightAligned(ISFramework.getString("fishing_menu_display_none") + "cm", this.detailPositions[3][2], y);
                }
            }

            GlTextRenderer.refreshLayout();
            String text = ISFramework.getString("fishing_menu_record");
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCentered(text, this.detailPositions[0][0], this.detailPositions[0][1]);
            // The detail area shows the count label, name and Y value only for a selected record
            // that exists. Otherwise it shows the empty hint when showEmptyText is 1.
            if (this.selectedRecord != -1 && this.records.get(this.records.keyAt(this.selectedRecord)) != null) {
                text = ISFramework.getString("fishing_menu_fish_num");
                GlTextRenderer.drawText(text, this.detailPositions[2][0], this.detailPositions[2][1]);
                text = ((MascotInfo) this.records.get(this.records.keyAt(this.selectedRecord))).getName();
                GlTextRenderer.drawTextCentered(text, this.detailPositions[1][0], this.detailPositions[1][1]);
                text = String.valueOf(((MascotInfo) this.records.get(this.records.keyAt(this.selectedRecord))).getY());
                GlTextRenderer.drawTextRightAligned(text, this.detailPositions[2][2], this.detailPositions[2][1]);
            } else if (GameConfig.showEmptyText == 1) {
                GlTextRenderer.setTextColor(-6515564);
                text = ISFramework.getString("record_select_empty");
                GlTextRenderer.drawTextCentered(text, this.detailPositions[1][0], this.detailPositions[1][1]);
                GlTextRenderer.setTextColor(-1);
            }

            text = ISFramework.getString("fishing_menu_back");
            GlTextRenderer.drawTextCentered(text, this.backPosition[0][0], this.backPosition[0][1]);
        }

        /**
         * Uses frame 6 and the same scroll parts as the box screen, but with a seven-row setup.
         * The anchor adjustment matches DetailState.enter().
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 6);
            this.scrollView.setParts(FishingMenu.menuFiles[0], "fish_list_scroll_hit", "fish_list_scroll_viewport", "fish_list_scroll_singlesize", "fish_list_scroll_bar", "fish_list_scroll_bar_holder", "fish_list_scroll_bar_hit");
            this.scrollView.setup(7, ScrollPanel.SelectMode.TOUCH_UP);
            this.scrollView.setForwardInput(true);
            this.backPosition[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_return_center");
            this.detailPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_title_center");
            this.detailPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_name_center");
            this.detailPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_number_str0");
            this.detailPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_str");
            int[] singleSize = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_singlesize");
            int[] rowPosition = this.detailPositions[3];
            rowPosition[0] -= singleSize[0];
            rowPosition[1] -= singleSize[1];
            rowPosition[2] -= singleSize[0];
            this.fishModel.setPosition(this.offset);
            this.selectedRecord = -1;
            // recordCount was fixed at construction, so in server mode the row count can differ
            // from the size of this table.
            this.records = UnitManager.getInstance().getEntries();
            this.rowHeight = this.detailPositions[0][3] - this.detailPositions[0][1];
        }

        @Override
        public void update() {
            // The scroll panel is kept at the record count, which can exceed the stored entries in
            // server mode.
            this.scrollView.onItemCountChanged(this.recordCount);
            if (this.selectedRecord != -1) {
                this.fishModel.advanceLooping();
            }

        }

        /**
         * Return goes to the main state. A new scroll selection loads a model only for a stored
         * record whose Y is above 0.
         */
        @Override
        public void handleInput() {
            int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partName.equals("fish_list_return_hit")) {
                    ISFramework.moveToPart(i);
                    FishingMenu.this.requestState(1);
                }
            }

            this.scrollView.handleTouchIndexed(this.recordCount);
            if (this.scrollView.isChanged()) {
                this.selectedRecord = this.scrollView.getSelectedIndex();
                // A selection past the stored entries maps to key -1 and is cleared. A selection
                // whose record has Y of 0 or less is cleared as well.
                int key = this.selectedRecord < this.records.size() ? this.records.keyAt(this.selectedRecord) : -1;
                if (this.records.get(key) != null && ((MascotInfo) this.records.get(key)).getY() > 0) {
                    // Uses the same grouping by fifty as the box screen, applied here to the
                    // record key: key 49 gives land/fish_1.zip and key 50 gives land/fish_2.zip.
                    String zipName = "land/fish_" + (key / 50 + 1) + ".zip";
                    String modelName = "fish_" + key + ".d4d";
                    this.fishModel.loadMbacZip(zipName, modelName, 0, 4.0F);
                } else {
                    this.selectedRecord = -1;
                }
            }

        }
    }

    /**
     * Top menu. It shows six buttons leading to the other states, plus a summary of cast time, box
     * usage and the equipped rod, float and bait.
     */
    public class MainState extends MenuState {
        private int fontSize;
        /**
         * Six button text anchors and ten label anchors. Label pairs 0/1 and 2/3 read the same
         * part, so one text is drawn left-aligned and the other right-aligned in the same box.
         */
        private int[][] buttonPositions = new int[6][];
        private int[][] labelPositions = new int[10][];

        MainState() {
            super();
        }

        @Override
        public void exit() {
        }

        @Override
        public void draw() {
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            GlTextRenderer.setFontSize(this.fontSize);
            GlTextRenderer.setTextColor(-1);
            String text = ISFramework.getString("fishing_menu_equip_select");
            GlTextRenderer.drawText(text, this.buttonPositions[0][0], this.buttonPositions[0][1]);
            text = ISFramework.getString("fishing_menu_box");
            GlTextRenderer.drawText(text, this.buttonPositions[1][0], this.buttonPositions[1][1]);
            text = ISFramework.getString("fishing_menu_record");
            GlTextRenderer.drawText(text, this.buttonPositions[2][0], this.buttonPositions[2][1]);
            if (FishingMenu.isSellEnabled()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }

            text = "???";
            GlTextRenderer.drawText(text, this.buttonPositions[3][0], this.buttonPositions[3][1]);
            GlTextRenderer.setTextColor(-1);
            text = ISFramework.getString("fishing_menu_config");
            GlTextRenderer.drawText(text, this.buttonPositions[4][0], this.buttonPositions[4][1]);
            text = ISFramework.getString("fishing_menu_help");
            GlTextRenderer.drawText(text, this.buttonPositions[5][0], this.buttonPositions[5][1]);
            text = ISFramework.getString("fishing_menu_skill");
            GlTextRenderer.drawText(text, this.labelPositions[0][0], this.labelPositions[0][1]);
            // castTime is shown in hundreds, truncated: 350 shows 3.
            text = "" + PlayerActor.getInstance2().castTime / 100;
            GlTextRenderer.drawTextRightAligned(text, this.labelPositions[1][2], this.labelPositions[1][1]);
            text = ISFramework.getString("fishing_menu_box");
            GlTextRenderer.drawText(text, this.labelPositions[2][0], this.labelPositions[2][1]);
            // Box usage is drawn as count/capacity, for example 12/50.
            text = UnitManager.getInstance().getUnitCount() + "/" + UnitManager.getInstance().getCapacity();
            GlTextRenderer.drawTextRightAligned(text, this.labelPositions[3][2], this.labelPositions[3][1]);
            // An item missing from the inventory, or one with an empty name, shows the
            // no-selection text. The float below follows the same rule.
            ShopItem item = ItemInventory.getInstance().findItem(FishingPreferences.getInstance().getFodId());
            if (item != null) {
                text = item.getItemName();
                if (text.contentEquals("")) {
                    text = ISFramework.getString("fishing_menu_select_no");
                }
            } else {
                text = ISFramework.getString("fishing_menu_select_no");
            }

            GlTextRenderer.drawText(text, this.labelPositions[4][0], this.labelPositions[4][1]);
            item = ItemInventory.getInstance().findItem(FishingPreferences.getInstance().getFloatId());
            if (item != null) {
                text = item.getItemName();
                if (text.contentEquals("")) {
                    text = ISFramework.getString("fishing_menu_select_no");
                }
            } else {
                text = ISFramework.getString("fishing_menu_select_no");
            }

            GlTextRenderer.drawText(text, this.labelPositions[5][0], this.labelPositions[5][1]);
            // Bait is judged by how many items carry the feed id rather than by a lookup, so a
            // bait with none left shows the no-selection text.
            int feedCount = ItemInventory.getInstance().countItemsOfId(FishingPreferences.getInstance().getFeedId());
            if (feedCount == 0) {
                text = ISFramework.getString("fishing_menu_select_no");
            } else {
                text = NativeConnection.getItemData(FishingPreferences.getInstance().getFeedId()).name;
            }

            GlTextRenderer.drawText(text, this.labelPositions[6][0], this.labelPositions[6][1]);
            text = ISFramework.getString("fishing_menu_rod");
            GlTextRenderer.drawTextCentered(text, this.labelPositions[7][0], this.labelPositions[7][1]);
            text = ISFramework.getString("fishing_menu_float");
            GlTextRenderer.drawTextCentered(text, this.labelPositions[8][0], this.labelPositions[8][1]);
            text = ISFramework.getString("fishing_menu_bait");
            GlTextRenderer.drawTextCentered(text, this.labelPositions[9][0], this.labelPositions[9][1]);
        }

        /**
         * Reads the frame 1 anchors, then runs the rod, float and feed validation before the next
         * draw reads those ids.
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 1);
            this.buttonPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str0");
            this.buttonPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str1");
            this.buttonPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str2");
            this.buttonPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str3");
            this.buttonPositions[4] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str4");
            this.buttonPositions[5] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_button_str5");
            this.labelPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_skill_str");
            this.labelPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_skill_str");
            this.labelPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_box_str");
            this.labelPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_box_str");
            this.labelPositions[4] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str0");
            this.labelPositions[5] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str1");
            this.labelPositions[6] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str2");
            this.labelPositions[7] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center0");
            this.labelPositions[8] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center1");
            this.labelPositions[9] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center2");
            // The first button's height sets the font size for every label on this screen.
            this.fontSize = this.buttonPositions[0][3] - this.buttonPositions[0][1];
            FishingPreferences.getInstance().validateFod();
            FishingPreferences.getInstance().validateFloat();
            FishingPreferences.getInstance().validateFeed();
        }

        @Override
        public void update() {
        }

        /**
         * Button hits request the list, box, records, settings or help state. Of these, only the
         * help hit skips moveToPart.
         */
        @Override
        public void handleInput() {
            int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (partName.equals("fish_menu_button_hit0")) {
                        ISFramework.moveToPart(i);
                        FishingMenu.this.requestState(2);
                    } else if (partName.equals("fish_menu_button_hit1")) {
                        ISFramework.moveToPart(i);
                        FishingMenu.this.requestState(3);
                    } else if (partName.equals("fish_menu_button_hit2")) {
                        ISFramework.moveToPart(i);
                        FishingMenu.this.requestState(6);
                    } else if (!partName.equals("fish_menu_button_hit3")) {
                        if (partName.equals("fish_menu_button_hit4")) {
                            ISFramework.moveToPart(i);
                            FishingMenu.this.requestState(9);
                        } else if (partName.equals("fish_menu_button_hit5")) {
                            FishingMenu.this.requestState(7);
                        }
                    }
                }
            }

        }
    }

    /**
     * Equipment screen whose four modes share one instance. Mode 0 is an overview of the equipped
     * rod, float and bait, and modes 1 to 3 list the owned rods, floats or baits to equip. Modes 1
     * and 2 use frame 3; mode 3 uses frame 4, whose layout adds an unequip button.
     */
    public class ListState extends MenuState {
        /**
         * 0 is the overview, 1 rods, 2 floats, 3 baits. It is switched inside handleInput without
         * any state change.
         */
        private int mode;
        private int selectedIndex;
        private int infoPage;
        private int rowHeight;
        private int[][] menuPositions = new int[4][];
        private int[][] listPositions = new int[4][];
        private int[][] headerPositions = new int[3][];
        private int[][] detailPositions = new int[3][];
        private ScrollPanel scrollView = new ScrollPanel();
        private Vector fishList = new Vector();

        public ListState() {
            super();
        }

        /**
         * Draws the list for the current mode. Rods and floats compare the equipped id with each
         * item's variant, baits compare it with the item id, and only bait rows show a count.
         */
        private void drawList() {
            int equippedId;
            String title;
            String label;
            // Mode 3 draws its headers at the frame 4 anchors, because its layout differs from
            // frame 3.
            switch (this.mode) {
                case 1:
                    equippedId = FishingPreferences.getInstance().getFodId();
                    title = ISFramework.getString("fishing_menu_rod");
                    GlTextRenderer.drawTextCentered(title, this.headerPositions[0][0], this.headerPositions[0][1]);
                    label = ISFramework.getString("fishing_menu_return");
                    GlTextRenderer.drawTextCentered(label, this.headerPositions[1][0], this.headerPositions[1][1]);
                    break;
                case 2:
                    equippedId = FishingPreferences.getInstance().getFloatId();
                    title = ISFramework.getString("fishing_menu_float");
                    GlTextRenderer.drawTextCentered(title, this.headerPositions[0][0], this.headerPositions[0][1]);
                    label = ISFramework.getString("fishing_menu_return");
                    GlTextRenderer.drawTextCentered(label, this.headerPositions[1][0], this.headerPositions[1][1]);
                    break;
                case 3:
                    equippedId = FishingPreferences.getInstance().getFeedId();
                    title = ISFramework.getString("fishing_menu_bait");
                    GlTextRenderer.drawTextCentered(title, this.detailPositions[0][0], this.detailPositions[0][1]);
                    label = ISFramework.getString("fishing_menu_return");
                    GlTextRenderer.drawTextCentered(label, this.detailPositions[1][0], this.detailPositions[1][1]);
                    label = ISFramework.getString("fishing_menu_equip_release");
                    GlTextRenderer.drawTextCentered(label, this.detailPositions[2][0], this.detailPositions[2][1]);
                    break;
                default:
                    equippedId = 0;
                    title = "";
            }

            int[] viewBounds = this.scrollView.getViewBounds();
            int itemSize = this.scrollView.getItemSize();
            int count = this.fishList.size();
            int scrollOffset = this.scrollView.getScrollOffset();
            int index = this.scrollView.getScrollIndex();
            int end = Math.min(index + 6, count);
            GlTextRenderer.setupViewportRect(viewBounds);
            // When showEmptyText is 1, an empty list shows the do-not-have text with the mode
            // title twice: once in the list area and once in the comment area.
            if (count == 0) {
                if (GameConfig.showEmptyText == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    int y = scrollOffset + this.headerPositions[2][1];
                    GlTextRenderer.drawText(String.format(ISFramework.getString("do_not_have"), title), this.headerPositions[2][0], y);
                }
            } else {
                for (; index < end; ++index) {
                    ShopItem item = (ShopItem) this.fishList.get(index);
                    // the equipped item stays cyan; others are white when selected, gray otherwise
                    int color = -16711681;
                    if (index != this.selectedIndex) {
                        // For example, in rod mode an unselected rod whose variant equals the
                        // equipped id keeps cyan, while a selected rod that is not equipped turns
                        // white.
                        if (this.mode == 3 ? item.getItemId() != equippedId : item.getVariant() != equippedId) {
                            color = -6515564;
                        }
                    } else if (this.mode == 3 ? item.getItemId() != equippedId : item.getVariant() != equippedId) {
                        color = -1;
                    }

                    GlTextRenderer.setTextColor(color);
                    int y = itemSize * index - scrollOffset + this.headerPositions[2][1];
                    GlTextRenderer.drawText(item.getItemName(), this.headerPositions[2][0], y);
                    if (this.mode == 3) {
                        // Bait rows add the displayed slot count at the right edge.
                        GlTextRenderer.drawTextRightAligned(item.getDisplayedSlots() + "", this.headerPositions[2][2], y);
                    }
                }
            }

            GlTextRenderer.refreshLayout();
            if (count == 0) {
                if (GameConfig.showEmptyText == 1) {
                    int[] commentPosition = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_comment_str0");
                    GlTextRenderer.drawText(String.format(ISFramework.getString("do_not_have"), title), commentPosition[0], commentPosition[1]);
                }

                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-1);
                if (this.selectedIndex != -1 && this.selectedIndex < this.fishList.size()) {
                    ShopItem selected = (ShopItem) this.fishList.get(this.selectedIndex);
                    int[] commentPosition = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_comment_str0");
                    String[] lines;
                    // Info page 0 shows the item's comments, and page 1 shows its info lines plus
                    // a star grade.
                    if (this.infoPage == 0) {
                        lines = selected.getComments();
                    } else {
                        lines = selected.getInfoLines();
                    }

                    GlTextRenderer.setTextColor(-1);

                    // even lines start at the left edge, odd lines end at the right edge
                    for (int i = 0; i < lines.length; ++i) {
                        int x;
                        if (i % 2 == 0) {
                            x = commentPosition[0];
                        } else {
                            x = (int) (commentPosition[2] - GlTextRenderer.measureTextWidth(lines[i]));
                        }

                        GlTextRenderer.drawText(lines[i], x, commentPosition[1] + this.rowHeight * (i / 2));
                        // At most six lines, three rows, are drawn, because the loop breaks after
                        // index 5.
                        if (i >= 5) {
                            break;
                        }
                    }

                    // With infoDialogMode 1 a dots marker is shown, since the info hit opens a
                    // dialog. Otherwise the page is shown as 1/2 or 2/2.
                    if (GameConfig.infoDialogMode == 1) {
                        GlTextRenderer.drawTextRightAtPart(ISFramework.getString("three_dot"), FishingMenu.menuFiles[0], "fish_list_comment_str2");
                    } else {
                        GlTextRenderer.drawTextRightAtPart(ISFramework.getString("switching") + String.valueOf(this.infoPage + 1) + "/2", FishingMenu.menuFiles[0], "fish_list_comment_str2");
                    }

                    if (this.infoPage == 1) {
                        ScriptManager.getInstance().getState().drawStarGrade(selected.getStarRating(), commentPosition[0], commentPosition[1] + this.rowHeight * 2);
                    }

                    // While busy, the shop dialog is drawn for the selected item. busy is cleared
                    // whenever no valid item is selected, so the dialog cannot stay open without
                    // one.
                    if (FishingMenu.isBusy(FishingMenu.this)) {
                        ShopDialog.getInstance().drawShopDialog(selected);
                    }
                } else if (FishingMenu.isBusy(FishingMenu.this)) {
                    FishingMenu.setBusy(FishingMenu.this, false);
                }
            }

        }

        /**
         * Overview for mode 0: the equipped rod, float and bait names under their section titles,
         * chosen by the same rules as the main menu.
         */
        private void drawMenuButtons() {
            String text = ISFramework.getString("fishing_menu_return");
            GlTextRenderer.drawTextCentered(text, this.menuPositions[0][0], this.menuPositions[0][1]);
            ShopItem item = ItemInventory.getInstance().findItem(FishingPreferences.getInstance().getFodId());
            if (item != null) {
                text = item.getItemName();
                if (text.contentEquals("")) {
                    text = ISFramework.getString("fishing_menu_select_no");
                }
            } else {
                text = ISFramework.getString("fishing_menu_select_no");
            }

            GlTextRenderer.drawText(text, this.menuPositions[1][0], this.menuPositions[1][1]);
            item = ItemInventory.getInstance().findItem(FishingPreferences.getInstance().getFloatId());
            if (item != null) {
                text = item.getItemName();
                if (text.contentEquals("")) {
                    text = ISFramework.getString("fishing_menu_select_no");
                }
            } else {
                text = ISFramework.getString("fishing_menu_select_no");
            }

            GlTextRenderer.drawText(text, this.menuPositions[2][0], this.menuPositions[2][1]);
            // As on the main menu, the bait name is shown only while at least one item with the
            // feed id is owned.
            int feedCount = ItemInventory.getInstance().countItemsOfId(FishingPreferences.getInstance().getFeedId());
            if (feedCount == 0) {
                text = ISFramework.getString("fishing_menu_select_no");
            } else {
                text = NativeConnection.getItemData(FishingPreferences.getInstance().getFeedId()).name;
            }

            GlTextRenderer.drawText(text, this.menuPositions[3][0], this.menuPositions[3][1]);
            text = ISFramework.getString("fishing_menu_equip_select");
            GlTextRenderer.drawTextCentered(text, this.listPositions[0][0], this.listPositions[0][1]);
            text = ISFramework.getString("fishing_menu_rod");
            GlTextRenderer.drawTextCentered(text, this.listPositions[1][0], this.listPositions[1][1]);
            text = ISFramework.getString("fishing_menu_float");
            GlTextRenderer.drawTextCentered(text, this.listPositions[2][0], this.listPositions[2][1]);
            text = ISFramework.getString("fishing_menu_bait");
            GlTextRenderer.drawTextCentered(text, this.listPositions[3][0], this.listPositions[3][1]);
        }

        /**
         * Clears the list held by this state when leaving.
         */
        @Override
        public void exit() {
            this.fishList.clear();
        }

        @Override
        public void draw() {
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            GlTextRenderer.setFontSize(this.rowHeight);
            if (this.mode == 0) {
                this.drawMenuButtons();
            } else {
                this.drawList();
            }

        }

        /**
         * Reads anchors from three frames in turn: list parts from frame 3, bait parts from frame
         * 4 and overview parts from frame 2. Frame 2 is left active because the state starts in
         * mode 0.
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 3);
            this.scrollView.setParts(FishingMenu.menuFiles[0], "fish_list_scroll_hit", "fish_list_scroll_viewport", "fish_list_scroll_singlesize", "fish_list_scroll_bar", "fish_list_scroll_bar_holder", "fish_list_scroll_bar_hit");
            this.scrollView.setup(5, ScrollPanel.SelectMode.TOUCH_UP);
            this.scrollView.setForwardInput(true);
            this.headerPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_title_center");
            this.headerPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_return_center");
            this.headerPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_str");
            int[] singleSize = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_scroll_singlesize");
            int[] rowPosition = this.headerPositions[2];
            rowPosition[0] -= singleSize[0];
            rowPosition[1] -= singleSize[1];
            rowPosition[2] -= singleSize[0];
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 4);
            this.detailPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_title_center");
            this.detailPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_return_center");
            this.detailPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_list_change_center");
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 2);
            this.menuPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_return_center");
            this.menuPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str0");
            this.menuPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str1");
            this.menuPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_str2");
            this.listPositions[0] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_title_center");
            this.listPositions[1] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center0");
            this.listPositions[2] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center1");
            this.listPositions[3] = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "fish_menu_section_title_center2");
            // The overview return part's height sets both the font size and the comment line step.
            this.rowHeight = this.menuPositions[0][3] - this.menuPositions[0][1];
            this.mode = 0;
            this.infoPage = 0;
            FishingPreferences.getInstance().validateFod();
            FishingPreferences.getInstance().validateFloat();
            FishingPreferences.getInstance().validateFeed();
            // The state starts with the info dialog closed.
            FishingMenu.setBusy(FishingMenu.this, false);
        }

        @Override
        public void update() {
            // The scroll panel only tracks a list in modes 1 to 3.
            if (this.mode != 0) {
                this.scrollView.onItemCountChanged(this.fishList.size());
            }

        }

        /**
         * While busy, only the dialog's close hit is checked and all other input is ignored.
         */
        @Override
        public void handleInput() {
            if (FishingMenu.isBusy(FishingMenu.this)) {
                if (ShopDialog.getInstance().checkCloseHit()) {
                    FishingMenu.setBusy(FishingMenu.this, false);
                    return;
                }
            } else {
                // In mode 0 the section hits load the rods, floats or baits through filter 1, 2 or
                // 4, move to the matching frame and clear the selection.
                int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);
                String partName;
                if (this.mode == 0) {
                    for (int i = 0; i < count; i += 2) {
                        partName = NativeUImanager.touchNames[i];
                        if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                            if (partName.equals("fish_menu_close_hit")) {
                                ISFramework.moveToPart(i);
                            } else if (partName.equals("fish_menu_return_hit")) {
                                ISFramework.moveToPart(i);
                                FishingMenu.this.requestState(1);
                            } else if (partName.equals("fish_menu_section_hit0")) {
                                ISFramework.moveToPart(i);
                                NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 3);
                                this.fishList.clear();
                                this.fishList = ItemInventory.getInstance().getItemsByFilter(1);
                                this.selectedIndex = -1;
                                this.mode = 1;
                            } else if (partName.equals("fish_menu_section_hit1")) {
                                ISFramework.moveToPart(i);
                                NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 3);
                                this.fishList.clear();
                                this.fishList = ItemInventory.getInstance().getItemsByFilter(2);
                                this.selectedIndex = -1;
                                this.mode = 2;
                            } else if (partName.equals("fish_menu_section_hit2")) {
                                ISFramework.moveToPart(i);
                                NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 4);
                                this.fishList.clear();
                                this.fishList = ItemInventory.getInstance().getItemsByFilter(4);
                                this.selectedIndex = -1;
                                this.mode = 3;
                            }
                        }
                    }
                } else {
                    // In the list modes the scroll panel handles the touch first, and the part
                    // hits below are checked afterwards.
                    this.scrollView.handleTouchFull(this.fishList.size());
                    // With tapToSelect at 1, a tap equips the row at once and the list stays open.
                    // The rod and float setters take the item's variant, and the bait setter takes
                    // its item id.
                    if (GameConfig.tapToSelect == 1) {
                        if (this.scrollView.isChanged()) {
                            this.selectedIndex = this.scrollView.getSelectedIndex();
                            switch (this.mode) {
                                case 1 -> FishingPreferences.getInstance().setFodId(((ShopItem) this.fishList.get(this.selectedIndex)).getVariant());
                                case 2 -> FishingPreferences.getInstance().setFloatId(((ShopItem) this.fishList.get(this.selectedIndex)).getVariant());
                                case 3 -> FishingPreferences.getInstance().setFeedId(((ShopItem) this.fishList.get(this.selectedIndex)).getItemId());
                            }
                        }
                    } else if (this.scrollView.isChanged()) {
                        // a second tap on the same row equips it and returns to the menu
                        int selected = this.scrollView.getSelectedIndex();
                        // For example, tapping row 2 selects it, and tapping row 2 again equips it
                        // and returns to frame 2 and mode 0.
                        if (this.selectedIndex == selected) {
                            switch (this.mode) {
                                case 1 -> FishingPreferences.getInstance().setFodId(((ShopItem) this.fishList.get(this.selectedIndex)).getVariant());
                                case 2 -> FishingPreferences.getInstance().setFloatId(((ShopItem) this.fishList.get(this.selectedIndex)).getVariant());
                                case 3 -> FishingPreferences.getInstance().setFeedId(((ShopItem) this.fishList.get(this.selectedIndex)).getItemId());
                            }

                            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 2);
                            this.fishList.clear();
                            this.selectedIndex = -1;
                            this.mode = 0;
                        } else {
                            this.selectedIndex = selected;
                        }
                    }

                    for (int i = 0; i < count; i += 2) {
                        partName = NativeUImanager.touchNames[i];
                        if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                            // Return goes back to the overview in mode 0 without leaving this
                            // state.
                            if (partName.equals("fish_list_return_hit")) {
                                NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 2);
                                this.fishList.clear();
                                this.selectedIndex = -1;
                                this.mode = 0;
                            } else if (partName.equals("fish_list_change_hit")) {
                                // Sets the feed id to 0, releasing the bait, and clears the
                                // selection.
                                ISFramework.moveToPart(i);
                                FishingPreferences.getInstance().setFeedId(0);
                                this.selectedIndex = -1;
                            } else if (partName.equals("fish_menu_close_hit")) {
                                ISFramework.moveToPart(i);
                            } else if (partName.equals("fish_list_information_hit")) {
                                // With infoDialogMode 1 this hit toggles the shop dialog through
                                // busy. Otherwise it flips infoPage between 0 and 1.
                                if (GameConfig.infoDialogMode == 1) {
                                    FishingMenu.setBusy(FishingMenu.this, !FishingMenu.isBusy(FishingMenu.this));
                                } else if (this.infoPage == 0) {
                                    ++this.infoPage;
                                } else {
                                    this.infoPage = 0;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Settings screen: a stack of OFF/ON option rows built from a sub-layout and drawn inside a
     * viewport. Touches on the rows update FishingPreferences.
     */
    public class SettingsState extends MenuState {
        /**
         * Labels for the two possible rows, matched to row indices 0 and 1.
         */
        private String[] optionLabels = new String[]{ISFramework.getString("fishing_setting_equipwindow"), ISFramework.getString("fishing_setting_otherplayer_success")};
        /**
         * x, y, width and height in OpenGL viewport order, built in enter() from the
         * system_viewport part.
         */
        private int[] viewport = new int[4];
        private Vector options = new Vector();

        public SettingsState() {
            super();
        }

        @Override
        public void exit() {
            // Releases each row's background sprite.
            for (int i = 0; i < this.options.size(); ++i) {
                ((OptionItem) this.options.get(i)).exit();
            }

        }

        @Override
        public void draw() {
            NativeUImanager.drawSsaOne(FishingMenu.menuFiles[0]);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("fishing_menu_back"), FishingMenu.menuFiles[0], "fish_list_return_center");
            GlTextRenderer.setupViewportRect(this.viewport);
            // Rows use the menu's close label height as their font size.
            GlTextRenderer.setFontSize(FishingMenu.this.buttonWidth);

            for (int i = 0; i < this.options.size(); ++i) {
                ((OptionItem) this.options.get(i)).draw();
            }

            GlTextRenderer.refreshLayout();
        }

        /**
         * Adds the equip-select row, then the other-result row when otherResultOption is 1.
         * switchState builds a new SettingsState on each visit, so the option list starts empty
         * here.
         */
        @Override
        public void enter() {
            NativeUImanager.gotoFrame(FishingMenu.menuFiles[0], 9);
            int[] viewportPart = NativeUImanager.getPartsPosition(FishingMenu.menuFiles[0], "system_viewport");
            // convert the part rectangle to a bottom-up x, y, width, height viewport
            this.viewport[0] = viewportPart[0];
            // For example, on a 720-high screen a part at left 100, top 200, right 500, bottom 600
            // gives x 100, y 120, width 400 and height 400.
            this.viewport[1] = GlTextRenderer.getScreenHeight() - viewportPart[3];
            this.viewport[2] = viewportPart[2] - this.viewport[0];
            this.viewport[3] = GlTextRenderer.getScreenHeight() - viewportPart[1] - this.viewport[1];
            // The sub-layout at frame 1 supplies the parts for every option row.
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/systemoption_sub0.dat", FishingMenu.getPartFiles()[0], 1.0F);
            NativeUImanager.gotoFrame("/ui/systemoption_sub0.dat", 1);
            // The first row starts two close-label heights down, and each setup call returns the
            // top for the following row.
            int top = FishingMenu.getButtonWidth(FishingMenu.this) * 2;
            SettingsState.OptionRow row = new SettingsState.OptionRow();
            top = row.setup(0, FishingPreferences.getInstance().getEquipSelect(), top);
            row.setLabel(this.optionLabels[0]);
            this.options.add(row);
            // The second row is optional, and its returned top is not used because no row follows
            // it.
            if (GameConfig.otherResultOption == 1) {
                row = new SettingsState.OptionRow();
                row.setup(1, FishingPreferences.getInstance().getFishingOtherResult(), top);
                row.setLabel(this.optionLabels[1]);
                this.options.add(row);
            }

        }

        @Override
        public void update() {
        }

        /**
         * Return is checked first and ends the input pass. Otherwise each pressed pointer is
         * tested against every row.
         */
        @Override
        public void handleInput() {
            int count = NativeUImanager.updateTouchParts(FishingMenu.menuFiles[0]);

            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partName.equals("fish_list_return_hit")) {
                    ISFramework.moveToPart(i);
                    FishingMenu.this.requestState(1);
                    return;
                }
            }

            // Polls pointer slots 0 to 14 and reacts only to those in the DOWN state.
            for (int pointer = 0; pointer < 15; ++pointer) {
                if (TouchInput.getState(pointer) == TouchInput.TouchState.DOWN) {
                    for (int i = 0; i < this.options.size(); ++i) {
                        // Row hits are offset by the viewport's x only. The result holds the row
                        // index and the new value, with -1 meaning no change, and the row index
                        // picks which preference to set.
                        int[] result = ((OptionItem) this.options.get(i)).handleInput(TouchInput.getPoint(pointer), new int[]{this.viewport[0], 0});
                        if (result[1] != -1) {
                            switch (result[0]) {
                                case 0:
                                    FishingPreferences.getInstance().setEquipSelect(result[1]);
                                    break;
                                case 1:
                                    FishingPreferences.getInstance().setFishingOtherResult(result[1]);
                            }
                        }
                    }
                }
            }

        }

        /**
         * Base of a settings row: a mirrored background sprite, a label and two gradient quads,
         * plus part bounds that the subclass fills in during setup.
         */
        public abstract class OptionItem {
            protected Sprite background = new Sprite();
            protected String label;
            protected ColorPolygon[] quads;
            protected int[] contentBounds;
            protected int[] selectionBounds;
            protected int[] viewport;

            OptionItem() {
                this.background.loadFromZip("ui.zip", "ui/icon/back.dat");
                this.background.setMirrored(true);
                this.label = "";
                this.quads = new ColorPolygon[2];
                this.quads[0] = new ColorPolygon(0, 0, 0, 0);
                this.quads[1] = new ColorPolygon(0, 0, 0, 0);
                // The two quads fade in opposite directions: the first uses 32 on its top corners
                // and 255 on its bottom, and the second the reverse.
                this.quads[0].setTopLeftColor(32, 0, 0, 0);
                this.quads[0].setTopRightColor(32, 0, 0, 0);
                this.quads[0].setBottomLeftColor(255, 0, 0, 0);
                this.quads[0].setBottomRightColor(255, 0, 0, 0);
                this.quads[1].setTopLeftColor(255, 0, 0, 0);
                this.quads[1].setTopRightColor(255, 0, 0, 0);
                this.quads[1].setBottomLeftColor(32, 0, 0, 0);
                this.quads[1].setBottomRightColor(32, 0, 0, 0);
                // Sized here and replaced by part arrays in setup(), except selectionBounds, which
                // handleInput reuses.
                this.selectionBounds = new int[2];
                this.contentBounds = new int[4];
                this.viewport = new int[4];
            }

            abstract void draw();

            public void setLabel(String label) {
                this.label = label;
            }

            abstract int[] handleInput(TouchPoint point, int[] origin);

            abstract void exit();
        }

        /**
         * Two-choice row showing OFF and ON, with a cursor sprite over the chosen value. Its
         * offset moves every part down by the row's top, so all rows share one set of sub-layout
         * parts.
         */
        public class OptionRow extends OptionItem {
            private String[] toggleLabels = new String[]{"OFF", "ON"};
            private int[][] buttonPositions = new int[2][4];
            private int[][] valuePositions = new int[2][4];
            private int[] cursorPosition = new int[2];
            /**
             * 0 selects OFF and any other value selects ON. It starts as the stored preference
             * value.
             */
            private int selectedPart;
            private Sprite cursor;
            private int index;
            private int labelOffset = 0;
            /**
             * offset is the row's top from setup(). labelOffset, half the option part's height,
             * lifts the bar, cursor and labels.
             */
            private int offset = 0;


            OptionRow() {
                super();
            }

            /**
             * A point hits only when strictly inside the part after it is shifted by origin and
             * the row offset, so a point exactly on an edge misses.
             */
            private boolean isHit(TouchPoint point, int[] origin, String partName) {
                int[] part = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", partName);
                return part[0] + origin[0] < (int) point.x && (int) point.x < part[2] + origin[0] && part[1] + origin[1] + this.offset < (int) point.y && (int) point.y < part[3] + origin[1] + this.offset;
            }

            /**
             * The bar is split at centerX into two halves, each half the width, and the background
             * is placed at the same x.
             */
            private void drawBar(int width, int height, int centerX, int top) {
                this.quads[0].setPosition(centerX - width / 2, this.offset + top - this.labelOffset);
                this.quads[0].setSize(width / 2, height);
                this.quads[1].setPosition(centerX, this.offset + top - this.labelOffset);
                this.quads[1].setSize(width / 2, height);
                this.quads[0].draw();
                this.quads[1].draw();
                this.background.setOffset(centerX, top + this.offset);
                this.background.draw();
            }

            private void drawLabel(String text, int x, int y, int color) {
                // black shadow first, then the text in its color
                GlTextRenderer.setTextColor(-16777216);
                // The shadow is drawn one screen-scale unit off on each axis before the text
                // itself.
                GlTextRenderer.drawTextCentered(text, (int) (x + GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) y + GlTextRenderer.getScreenInfo().getScaleY() + (float) this.offset - (float) this.labelOffset));
                GlTextRenderer.setTextColor(color);
                GlTextRenderer.drawTextCentered(text, x, y + this.offset - this.labelOffset);
            }

            @Override
            void exit() {
                this.background.release();
            }

            /**
             * The bar size comes from the option_str part. The label sits at the option_center
             * anchor, and OFF and ON sit at their button anchors.
             */
            @Override
            void draw() {
                int width = this.viewport[2] - this.viewport[0];
                int top = this.viewport[1];
                int height = this.viewport[3] - this.viewport[1];
                this.drawBar(width, height, this.contentBounds[0], top);
                this.cursor.setOffset(this.cursorPosition[0], this.cursorPosition[1] + this.offset - this.labelOffset);
                this.cursor.draw();
                this.drawLabel(this.label, this.contentBounds[0], this.contentBounds[1], -1);
                this.drawLabel(this.toggleLabels[0], this.buttonPositions[0][0], this.buttonPositions[0][1], -1);
                this.drawLabel(this.toggleLabels[1], this.buttonPositions[1][0], this.buttonPositions[1][1], -1);
            }

            /**
             * Only the choice that is not already active can be hit, so a touch on the current
             * value returns -1, -1 and changes nothing. Moving the cursor only updates its x.
             */
            @Override
            int[] handleInput(TouchPoint point, int[] origin) {
                // The same array is reused and returned on every call, reset to -1, -1 unless a
                // hit sets it.
                this.selectionBounds[0] = -1;
                this.selectionBounds[1] = -1;
                if (this.selectedPart != 0) {
                    if (this.isHit(point, origin, "s_button_hit0")) {
                        ISFramework.moveTo((int) point.x, (int) point.y);
                        this.selectedPart = 0;
                        this.selectionBounds[0] = this.index;
                        this.selectionBounds[1] = 0;
                        int[] valuePosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str0");
                        this.cursorPosition[0] = (valuePosition[2] + valuePosition[0]) / 2;
                    }
                } else if (this.isHit(point, origin, "s_button_hit1")) {
                    ISFramework.moveTo((int) point.x, (int) point.y);
                    this.selectedPart = 1;
                    this.selectionBounds[0] = this.index;
                    this.selectionBounds[1] = 1;
                    int[] valuePosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str1");
                    this.cursorPosition[0] = (valuePosition[2] + valuePosition[0]) / 2;
                }

                return this.selectionBounds;
            }

            /**
             * Reads the parts from the sub-layout, creates the cursor, places it on the stored
             * value, and returns the next row's top.
             */
            int setup(int index, int value, int top) {
                this.index = index;
                this.selectedPart = value;
                // The row's contentBounds and viewport are the option_center and option_str parts;
                // they are separate from SettingsState's own viewport field.
                this.contentBounds = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "option_center");
                this.viewport = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "option_str");
                this.background.setSize(this.viewport[2] - this.viewport[0], this.viewport[3] - this.viewport[1]);

                for (int i = 0; i < 2; ++i) {
                    this.buttonPositions[i] = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_center" + i);
                    this.valuePositions[i] = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str" + i);
                }

                int[] offsetPosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "offset");
                this.offset = top;
                int[] optionPosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "option_str");
                // Half the option part's height; the bar, cursor and labels are drawn this much
                // above the row offset.
                this.labelOffset = (optionPosition[3] - optionPosition[1]) / 2;
                this.cursor = new Sprite();
                this.cursor.loadFromZip("ui.zip", "ui/icon/cursor.dat");
                this.cursor.setMirrored(true);
                int[] valuePosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str0");
                // The cursor is 1.2 times the value width plus 36 scaled pixels wide, and the
                // value height plus 12 scaled pixels tall. A width of 100 at scale 1.5 gives 1.2 ×
                // 154, truncated to 184.
                int paddingX = (int) (36.0F * GlTextRenderer.getScreenInfo().getScaleX());
                int paddingY = (int) (12.0F * GlTextRenderer.getScreenInfo().getScaleY());
                this.cursor.setSize((int) (1.2D * (double) (valuePosition[2] - valuePosition[0] + paddingX)), valuePosition[3] - valuePosition[1] + paddingY);
                // The cursor starts centered on OFF's value part when the stored value is 0 and on
                // ON's otherwise, so any nonzero value shows as ON.
                if (this.selectedPart == 0) {
                    this.cursorPosition[0] = (valuePosition[2] + valuePosition[0]) / 2;
                    this.cursorPosition[1] = (valuePosition[3] + valuePosition[1]) / 2;
                } else {
                    valuePosition = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str1");
                    this.cursorPosition[0] = (valuePosition[2] + valuePosition[0]) / 2;
                    this.cursorPosition[1] = (valuePosition[3] + valuePosition[1]) / 2;
                }

                // For example, top 48 with the offset part at y 60 returns 108 for the next row.
                top += offsetPosition[1];
                return top;
            }
        }
    }

    /**
     * Lifecycle shared by every screen. enter() runs when a state becomes current, update(),
     * handleInput() and draw() run as the menu forwards them, and exit() runs after the next state
     * has entered.
     */
    public abstract class MenuState {
        public MenuState() {
        }

        public abstract void exit();

        public abstract void draw();

        public abstract void enter();

        public abstract void update();

        public abstract void handleInput();
    }
}
