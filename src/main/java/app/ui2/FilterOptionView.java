package app.ui2;

import android.content.SharedPreferences;

import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.island2.IslandMainScreen;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * Chat message filter settings panel.
 *
 * 7 filter toggles: say, shout, tell, party, guild, trade, battle.
 * Filter state is persisted in SharedPreferences.
 */
public class FilterOptionView extends BaseView {
    // ---- File paths ----
    static final String[] filterFile = {"/ui/filteroption.dat"};
    /**
     * This is the only layout that init uses. filterFile is never selected here.
     */
    static final String[] filterFileEn = {"/ui/filteroption_en.dat"};
    static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * Index 0 is drawn for a cleared bit and index 1 for a set bit.
     */
    static final String[] checkIconFiles = {"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};

    // ---- State fields ----
    String[] activeFiles = null;
    private DialogWidget filterMenu;
    private int selectedPage;
    private int requestedPage;
    /**
     * A set bit means that channel is filtered out, and its row shows the "off" label.
     */
    private int filterFlags;    // bit-field: bit0=say, bit1=shout, bit2=tell, bit3=party, bit4=guild, bit5=trade, bit6=battle
    private int textHeight;

    // ---- Button positions cache ----
    private int[][] buttonPositions;
    private int[][] iconPositions;

    // check icon sprites: [0] unchecked, [1] checked
    private Sprite[] toggleSprites = new Sprite[2];

    /**
     * Toggles a filter flag bit on or off.
     *
     * @param bit index 0–6
     */
    private void toggleFilter(int bit) {
        // XOR flips only the given bit. For example, flags 0b0101 with bit 2 become 0b0001.
        filterFlags = filterFlags ^ (1 << bit);
    }

    /**
     * Checks whether the filter settings may be changed.
     * Shows a chat message and returns false if not.
     */
    private boolean checkAccess() {
        // When the table is not ready, changes are refused and a fixed chat notice is posted on
        // channel 8.
        if (!FileSizeTable.getInstance().isReady()) {
            ChatLogView.getInstance().addMessage(8, 0,
                    "\u7121\u6599\u30b3\u30fc\u30b9\u3067\u306f\u5229\u7528\u3067\u304d\u306a\u3044\u9805\u76ee\u3067\u3059");
            return false;
        }
        return true;
    }

    /**
     * Checks if a filter bit is enabled.
     *
     * @param flags  bit-field
     * @param bit    bit index (0–6)
     * @return true if the bit is set
     */
    public static boolean isBitSet(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /**
     * Loads the filter mask from SharedPreferences (per-character).
     *
     * @return saved mask, or 0 if none is saved
     */
    public static int loadFlags() {
        // Prefs are keyed by "FILTER" plus the player's job id, so each one keeps its own mask.
        // Mode 0 is private.
        SharedPreferences prefs = ISFramework.getActivity()
                .getSharedPreferences("FILTER" + PlayerActor.getInstance2().getJobId(), 0);
        // With nothing saved, the mask is 0 and no channel is filtered.
        return prefs.getInt("FILTER", 0);
    }

    /**
     * Resets all filter flags to 0 and persists the reset state.
     */
    private void resetFlags() {
        // Setting the chat mask here duplicates what saveFlags does. The second call resends the
        // same value.
        filterFlags = 0;
        ChatLogView.getInstance().setFilterMask(filterFlags);
        saveFlags();
    }

    /**
     * Persists the current filter mask to SharedPreferences.
     */
    private void saveFlags() {
        SharedPreferences prefs = ISFramework.getActivity()
                .getSharedPreferences("FILTER" + PlayerActor.getInstance2().getJobId(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FILTER", filterFlags);
        // commit writes synchronously before the chat log is updated. The boolean result is
        // ignored.
        editor.commit();
        ChatLogView.getInstance().setFilterMask(filterFlags);
    }

    @Override
    public void onStop() {
        // This is null if init never ran, and then there is no native file to delete.
        if (activeFiles != null) {
            NativeUImanager.deleteSsaFile(activeFiles[0]);
        }
    }

    /**
     * Renders the check icons, button labels and the 7 filter rows
     * with their on/off state, then the dialog overlay.
     *
     * Status text shown: white = filter on, dimmed = filter off.
     */
    public void draw() {
        // Draw toggle check-icons
        for (int i = 0; i < 7; i++) {
            // Each icon is drawn at the top-left corner of its hit part.
            if (isBitSet(filterFlags, i)) {
                toggleSprites[1].setOffset(iconPositions[i][0], iconPositions[i][1]);
                toggleSprites[1].draw();
            } else {
                toggleSprites[0].setOffset(iconPositions[i][0], iconPositions[i][1]);
                toggleSprites[0].draw();
            }
        }

        // Draw text for all filter rows
        GlTextRenderer.setFontSize(textHeight);
        // -1 is 0xFFFFFFFF, opaque white. -6515564 below is the dimmed colour for filtered
        // channels.
        GlTextRenderer.setColor(-1);

        // Back button
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), buttonPositions[0][0], buttonPositions[0][1]);

        // Initialize button
        GlTextRenderer.drawTextCentered(ISFramework.getString("initialize"), buttonPositions[1][0], buttonPositions[1][1]);

        // [0] Say
        int halfOffset = (int) ((float) GlTextRenderer.measureTextWidth(
                ISFramework.getString("battle_filter_off")) / 2.0f);
        // All rows subtract half the width of the battle "off" string. This way every label starts
        // at the same x, rather than each being centred.
        if (isBitSet(filterFlags, 0)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("say_filter_off"),
                    buttonPositions[2][0] - halfOffset, buttonPositions[2][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("say_filter_on"),
                    buttonPositions[2][0] - halfOffset, buttonPositions[2][1]);
        }

        // [1] Shout
        if (isBitSet(filterFlags, 1)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("shout_filter_off"),
                    buttonPositions[3][0] - halfOffset, buttonPositions[3][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("shout_filter_on"),
                    buttonPositions[3][0] - halfOffset, buttonPositions[3][1]);
        }

        // [2] Tell
        if (isBitSet(filterFlags, 2)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("tell_filter_off"),
                    buttonPositions[4][0] - halfOffset, buttonPositions[4][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("tell_filter_on"),
                    buttonPositions[4][0] - halfOffset, buttonPositions[4][1]);
        }

        // [3] Party
        if (isBitSet(filterFlags, 3)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("party_filter_off"),
                    buttonPositions[5][0] - halfOffset, buttonPositions[5][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("party_filter_on"),
                    buttonPositions[5][0] - halfOffset, buttonPositions[5][1]);
        }

        // [4] Guild
        if (isBitSet(filterFlags, 4)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("guild_filter_off"),
                    buttonPositions[6][0] - halfOffset, buttonPositions[6][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("guild_filter_on"),
                    buttonPositions[6][0] - halfOffset, buttonPositions[6][1]);
        }

        // [5] Trade
        if (isBitSet(filterFlags, 5)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("trade_filter_off"),
                    buttonPositions[7][0] - halfOffset, buttonPositions[7][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("trade_filter_on"),
                    buttonPositions[7][0] - halfOffset, buttonPositions[7][1]);
        }

        // [6] Battle
        if (isBitSet(filterFlags, 6)) {
            GlTextRenderer.setColor(-6515564);
            GlTextRenderer.drawText(ISFramework.getString("battle_filter_off"),
                    buttonPositions[8][0] - halfOffset, buttonPositions[8][1]);
        } else {
            GlTextRenderer.setColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("battle_filter_on"),
                    buttonPositions[8][0] - halfOffset, buttonPositions[8][1]);
        }

        GlTextRenderer.setColor(-1);

        // Dialog overlay
        filterMenu.draw();
    }

    /**
     * Initialises the filter panel:
     * - uses the EN layout file
     * - loads the SSA layout and checkbox icon sprites
     * - reads the button and icon positions from parts data
     * - loads the saved filter flags
     */
    public void init() {
        // Use EN layout
        activeFiles = filterFileEn;

        // Load toggle check icons
        toggleSprites[0] = new Sprite();
        toggleSprites[0].loadFromZip("ui.zip", checkIconFiles[0]);
        toggleSprites[1] = new Sprite();
        toggleSprites[1].loadFromZip("ui.zip", checkIconFiles[1]);

        // Load native UI files
        String reportDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFile(reportDir, activeFiles[0], partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(reportDir, activeFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(reportDir, activeFiles[0], partsFiles[2]);

        // Indices 0 and 1 are back and initialize, and 2 to 8 are the seven filter rows. This
        // matches button_hit0..8.
        buttonPositions = new int[9][2];
        iconPositions = new int[7][2];

        NativeUImanager.gotoFrame(activeFiles[0], 1);

        // Read text positions from parts data
        for (int i = 0; i < 9; i++) {
            int[] pos = NativeUImanager.getPartsPosition(activeFiles[0], new StringBuilder("button_center").append(i).toString());
            // A (0,0) result is taken to mean the centre part is missing, so the string part is
            // used instead.
            if (pos[0] == 0 && pos[1] == 0) {
                pos = NativeUImanager.getPartsPosition(activeFiles[0], new StringBuilder("button_str").append(i).toString());
            }
            buttonPositions[i][0] = pos[0];
            buttonPositions[i][1] = pos[1];
        }

        // Read icon positions
        int[] iconPos0 = NativeUImanager.getPartsPosition(activeFiles[0], "icon_hit0");
        // The icons are made square, with their side equal to the width of the first hit part.
        toggleSprites[0].setSize(iconPos0[2] - iconPos0[0], iconPos0[2] - iconPos0[0]);
        toggleSprites[1].setSize(iconPos0[2] - iconPos0[0], iconPos0[2] - iconPos0[0]);
        for (int i = 0; i < 7; i++) {
            iconPositions[i] = NativeUImanager.getPartsPosition(activeFiles[0], new StringBuilder("icon_hit").append(i).toString());
        }

        // Measure text height from first button
        int[] btnRect = NativeUImanager.getPartsPosition(activeFiles[0], "button_str0");
        // Font size comes from the height of the first label part, so text scales with the layout.
        textHeight = btnRect[3] - btnRect[1];

        // Load saved filter flags, or reset them when filtering is not available
        if (!FileSizeTable.getInstance().isReady()) {
            // When filtering is not available, any saved mask is cleared and stored as 0, so the
            // chat log is unfiltered.
            resetFlags();
        } else {
            filterFlags = loadFlags();
        }

        // Use frame index 1 for visual state
        selectedPage = 1;
        requestedPage = 1;
        NativeUImanager.gotoFrame(activeFiles[0], 1);

        // Initialise the DialogWidget
        filterMenu = new DialogWidget();
        filterMenu.reset();
        filterMenu.loadResources();
    }

    /**
     * Called each frame.
     * Syncs the page and resets all filters when the confirmation dialog
     * closes with the first choice.
     */
    public void update() {
        // Pages never differ in the code shown, since both are set to 1 in init.
        if (selectedPage != requestedPage) {
            selectedPage = requestedPage;
        }

        filterMenu.update();
        if (filterMenu.isClosed()) {
            // Index 0 is the "yes" choice of the initialize dialog. Any other choice just closes
            // it.
            if (filterMenu.getSelectedIndex() == 0) {
                // Reset all filters
                resetFlags();
            }
            // The dialog is re-armed, so that a closed state is handled only once.
            filterMenu.reset();
        }
    }

    /**
     * Processes touch input for the filter panel.
     * If the dialog is shown, delegates to it.
     * Otherwise checks the button hit parts:
     *  button_hit0 → back
     *  button_hit1 → confirmation dialog for initializing all filters
     *  button_hit2..button_hit8 → toggle corresponding filter flag
     */
    public void handleInput() {
        // If the DialogWidget is open, handle touch for it first
        if (filterMenu.isShown()) {
            // While the dialog is up, the panel ignores its own buttons.
            filterMenu.processTouch();
            return;
        }

        // Touched parts come in name/state pairs
        int i0 = NativeUImanager.updateTouchParts(activeFiles[0]);
        // No touched parts means nothing to do.
        if (i0 == 0) return;

        for (int j = 0; j < i0; j += 2) {
            String name = NativeUImanager.touchNames[j];
            boolean finger_DOWN = NativeUImanager.touchNames[j + 1].equals("DOWN");
            if (!finger_DOWN) continue;

            if (name.equals("button_hit2")) {
                // [0] Say toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(0);
                    saveFlags();
                }

            } else if (name.equals("button_hit3")) {
                // [1] Shout toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(1);
                    saveFlags();
                }

            } else if (name.equals("button_hit4")) {
                // [2] Tell toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(2);
                    saveFlags();
                }

            } else if (name.equals("button_hit5")) {
                // [3] Party toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(3);
                    saveFlags();
                }

            } else if (name.equals("button_hit6")) {
                // [4] Guild toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(4);
                    saveFlags();
                }

            } else if (name.equals("button_hit7")) {
                // [5] Trade toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(5);
                    saveFlags();
                }

            } else if (name.equals("button_hit8")) {
                // [6] Battle toggle
                ISFramework.moveToPart(j);
                if (checkAccess()) {
                    toggleFilter(6);
                    saveFlags();
                }

            } else if (name.equals("button_hit1")) {
                // Initialize button → opens the confirmation dialog
                ISFramework.moveToPart(j);
                // Flags 0 and a two-line message with yes/no make up the confirmation. The reset
                // happens later in update, not here.
                filterMenu.setFlags(0x00);
                filterMenu.setupInputDialog(
                        new String[]{
                                ISFramework.getString("initialize_all"),
                                ISFramework.getString("confirm")
                        },
                        ISFramework.getString("yes"), ISFramework.getString("no"));

            } else if (name.equals("button_hit0")) {
                // Back button
                ISFramework.moveToPart(j);
                // The back button switches the main menu page and banner mode but does not save.
                // Every toggle has already been saved on tap.
                MainMenu.setPage(5);
                IslandMainScreen.setBannerMode(8);
            }
        }
    }
}
