/*
 * Builds, orders, draws, hit-tests and saves groups of main-menu buttons that all share one native
 * layout file. Each group sits under an integer category as a Vector of MenuButton objects.
 * buildButtons creates a group from a base_kind array of kind ids plus an order vector of indices
 * into that array, and skips kinds that GameConfig switches off. loadLayout reads that order from
 * SharedPreferences, repairs it and calls buildButtons, while saveLayout stores what serialize
 * produces from the current group. The draw methods move the shared file to a button's frame, let
 * the button pick its text colour through onPress and print its label lines; findTouchedButton
 * maps a touch to the button's kind.
 */
package app.skill;

import android.content.SharedPreferences;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.pet.PetManager;
import app.player.PlayerActor;
import relic.RelicManager;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.island.IslandManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance owns the category-to-buttons table, but the file path it draws with is static, so
 * every instance works on the same loaded file.
 */
public class IslandMenu {
    /**
     * Indexed by kind id: buildButtons uses buttonLabels[kind] as a string-resource key for the
     * caption, so every value in a base_kind array must lie in 0..61. Some keys appear twice
     * ("map" at 2 and 28, "to_island" at 24 and 43), so different kinds can share a caption.
     */
    public static final String[] buttonLabels = {"charcter", "item", "map", "old_log", "community", "setting", "logout", "status", "job", "item_equip", "quest", "product_production", "pet_order", "party", "guild", "friend", "group_title", "post", "fixed_phrase", "quest_target", "system", "black_list", "filter", "short_cut", "to_island", "to_title", "end_aply", "island_menu_obj", "map", "island_menu_set", "island_fishing", "island_menu_moveend", "island_sub_name", "island_pet_storage_smoll", "harvest_menu_btn_str", "island_add_blacklist", "island_sub_another", "islandmovemenu_myisland", "island_sub_others", "island_sub_game", "island_sub_login", "island_sub_title", "end_aply", "to_island", "menu_button_information", "login_bonus", "mascot_string", "ranking_string", "hair_and_face", "familiar_ai_string", "transform_item_menu", "login_bonus_exchanges", "copyright", "relic_glass", "guild_scout", "change_server", "change_character", "island_pet_food", "read_shortcut", "chara_profile", "online_status", "dressup_preset"};
    /**
     * Element 0 is passed with the menu file to loadSsaFileB; elements 1 and 2 are attached to
     * that same file through AddBmpFile.
     */
    private static final String[] iconPaths = {"/ui/island/islandmenu_icon.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
    /**
     * Static and assigned only in the constructor, so it stays null until the first IslandMenu is
     * built, which is why release() checks it. Every draw and hit method passes it to
     * NativeUImanager as the file key.
     */
    private static String menuFile;
    /**
     * Maps Integer category to a Vector of MenuButton in display order. When the category is
     * absent, the methods that take one return null, -1, false or an empty string, or do nothing;
     * a position inside a present group is only range-checked in swapButtons.
     */
    private Hashtable menuGroups;

    /**
     * Reads the part's rectangle as [left, top, right, bottom] and uses strict comparisons, so a
     * point lying exactly on an edge counts as outside. The rectangle follows the file's current
     * frame and position, so callers select the frame first.
     */
    public static boolean hitTest(String key, String part_name, int x, int y) {
        int[] dt = NativeUImanager.getPartsPosition(key, part_name);
        // Example: part {10, 20, 110, 60} gives true for (11, 21) but false for (10, 30) and for
        // (110, 30).
        return dt[0] < x && dt[2] > x && dt[1] < y && dt[3] > y;
    }

    /**
     * Base button with a fixed caption. It is always enabled and always uses colour -1; subclasses
     * override the hooks to change caption, colour, message and touch result under game
     * conditions.
     */
    public class MenuButton {
        /**
         * Caption lines from ISFramework.splitStrings. The draw methods print two lines when there
         * are two, one when there is one, and nothing for any other count.
         */
        protected String[] _labels;
        /**
         * Frame of the shared layout file shown for this button; it also decides which button_hit
         * area findTouchedButton tests.
         */
        protected int frame;
        /**
         * Position of this button's kind in the base_kind array it was built from, not its place
         * on screen; serialize saves this value and loadLayout reads it back.
         */
        protected int index;
        /**
         * Kind id, that is the buttonLabels index, which findTouchedButton returns when the button
         * is hit and enabled; -1 marks a button still at the placeholder defaults.
         */
        protected int kind;

        /**
         * Message that getButtonText returns for this button; the base version returns the generic
         * button_error string.
         */
        public String getText() {
            return ISFramework.getString("button_error");
        }

        public int getKind() {
            return this.kind;
        }

        public String[] getLabels() {
            return this._labels;
        }

        public int getIndex() {
            return this.index;
        }

        public int getFrame() {
            return this.frame;
        }

        /**
         * Despite its name, the draw methods call this just before printing the caption, to set
         * the text colour; the base version always picks -1.
         */
        public void onPress() {
            GlTextRenderer.setTextColor(-1);
        }

        /**
         * Consulted by findTouchedButton: true lets a hit return the kind, while false turns the
         * hit into -1, or -2 in tutorial mode.
         */
        public boolean isEnabled() {
            return true;
        }

        /**
         * Placeholder state for subclasses, which call this and then overwrite labels, kind, index
         * and frame in their own constructors.
         */
        private MenuButton() {
            String[] strArr = new String[1];
            this._labels = strArr;
            strArr[0] = "????";
            this.frame = 1;
            this.kind = -1;
            this.index = -1;
        }

        /**
         * Used by buildButtons for kinds that have no subclass; label may contain several lines,
         * which splitStrings separates.
         */
        MenuButton(int kind, String label, int frame, int index) {
            this._labels = ISFramework.splitStrings(label);
            this.kind = kind;
            this.frame = frame;
            this.index = index;
        }
    }

    /**
     * Community entry (kind 4), which keeps the frame chosen by buildButtons. It is unavailable
     * only when islandEditFlag is non-zero and the player is also target-excluded.
     */
    public class CommunityButton extends MenuButton {
        public CommunityButton(int index, int frame) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("menu_title_community"));
            this.kind = 4;
            this.index = index;
            this.frame = frame;
        }

        /**
         * Example: flag 1 with an excluded player gives false; flag 0 gives true without
         * consulting the player.
         */
        private boolean isAvailable() {
            return GameConfig.islandEditFlag == 0 || !PlayerActor.getInstance2().isTargetExcluded();
        }

        @Override
        public String getText() {
            return ISFramework.getString("button_error_tutorial");
        }

        /**
         * While unavailable, the caption is replaced by a single "???" line, so the draw methods
         * use the one-line text part.
         */
        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        /**
         * Tutorial mode forces colour -1 even when unavailable; otherwise availability chooses
         * between -1 and -8947849.
         */
        @Override
        public void onPress() {
            if (GameConfig.tutorialMode == 1) {
                GlTextRenderer.setTextColor(-1);
            } else if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Island-travel entry. buildButtons uses it for kind 24 and, when newMenuLayout is 1, for kind
     * 43, which is why its constructor takes the kind and frame as arguments.
     */
    public class ToIslandButton extends MenuButton {
        public ToIslandButton(int index, int type, int frame) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("to_island"));
            this.kind = type;
            this.index = index;
            this.frame = frame;
        }

        /**
         * Trial mode makes it unavailable first; after that the same islandEditFlag and
         * target-exclusion rule as CommunityButton applies.
         */
        private boolean isAvailable() {
            if (FileSizeTable.getInstance().isTrialMode()) {
                return false;
            }
            if (GameConfig.islandEditFlag == 0 || !PlayerActor.getInstance2().isTargetExcluded()) {
                return true;
            }
            return false;
        }

        @Override
        public String getText() {
            return ISFramework.getString("button_error_tutorial");
        }

        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            if (GameConfig.tutorialMode == 1) {
                GlTextRenderer.setTextColor(-1);
            } else if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Shortcut entry (kind 23). It is blocked while the native edit mode is 1, in addition to the
     * islandEditFlag and target-exclusion rule.
     */
    public class ShortcutButton extends MenuButton {
        public ShortcutButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("short_cut"));
            this.kind = 23;
            this.frame = 1;
            this.index = index;
        }

        /**
         * Edit mode 1 returns false before the player is consulted.
         */
        private boolean isAvailable() {
            if (NativeConnection.getEditMode() == 1) {
                return false;
            }
            if (GameConfig.islandEditFlag == 0 || !PlayerActor.getInstance2().isTargetExcluded()) {
                return true;
            }
            return false;
        }

        /**
         * Returns the edit-mode message while edit mode is 1, and the tutorial message in every
         * other case.
         */
        @Override
        public String getText() {
            if (NativeConnection.getEditMode() == 1) {
                return ISFramework.getString("not_use_edit_mode");
            }
            return ISFramework.getString("button_error_tutorial");
        }

        /**
         * The real caption stays in edit mode even though the button is unavailable then; only the
         * exclusion case shows "???".
         */
        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            if (NativeConnection.getEditMode() == 1) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        /**
         * Edit mode is checked before tutorial mode, so in edit mode the colour is -8947849 even
         * during the tutorial.
         */
        @Override
        public void onPress() {
            if (NativeConnection.getEditMode() == 1) {
                GlTextRenderer.setTextColor(-8947849);
            } else if (GameConfig.tutorialMode == 1) {
                GlTextRenderer.setTextColor(-1);
            } else if (!isAvailable()) {
                GlTextRenderer.setTextColor(-8947849);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Harvest entry (kind 34). Only its colour depends on edit mode; isEnabled is inherited, so
     * findTouchedButton reports kind 34 whether or not edit mode is on.
     */
    public class HarvestButton extends MenuButton {
        public HarvestButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("harvest_menu_btn_str"));
            this.kind = 34;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (NativeConnection.getEditMode() == 1) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }
    }

    /**
     * Pet-storage entry (kind 33). Edit mode decides only the colour; touches stay enabled through
     * the inherited isEnabled.
     */
    public class PetStorageButton extends MenuButton {
        public PetStorageButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("island_pet_storage_smoll"));
            this.kind = 33;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (NativeConnection.getEditMode() == 1) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }
    }

    /**
     * Blacklist entry (kind 35). The colour is -1 unless the player is in a restricted state for
     * the island owner's UUID; isEnabled is inherited, so a hit always returns 35.
     */
    public class BlacklistButton extends MenuButton {
        public BlacklistButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("island_add_blacklist"));
            this.kind = 35;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (!PlayerActor.getInstance2().isRestrictedState(NativeConnection.GetIslandOwnerUUID())) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }
    }

    /**
     * Entry for kind 36. The colour switches to -8947849 while IslandManager reports the house
     * state, and touches stay enabled.
     */
    public class IslandAnotherButton extends MenuButton {
        public IslandAnotherButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("island_sub_another"));
            this.kind = 36;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (IslandManager.getInstance().isHouseState()) {
                GlTextRenderer.setTextColor(-8947849);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
        }
    }

    /**
     * Party entry (kind 13), coloured -1 when GuildInfo reports eligibility and -6515564
     * otherwise; touches stay enabled.
     */
    public class PartyButton extends MenuButton {
        public PartyButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("party"));
            this.kind = 13;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (GuildInfo.getInstance().isEligible()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
        }
    }

    /**
     * Guild entry (kind 14), coloured -1 only while the guild applicant list has at least one
     * member, otherwise -6515564.
     */
    public class GuildButton extends MenuButton {
        public GuildButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("guild"));
            this.kind = 14;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (GuildInfo.getInstance().getApplicantList().getMembers().size() > 0) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
        }
    }

    /**
     * Island-object entry (kind 27), fixed on frame 9, the same frame buildButtons assigns to kind
     * 27. The colour follows edit mode and touches stay enabled.
     */
    public class IslandObjButton extends MenuButton {
        public IslandObjButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("island_menu_obj"));
            this.frame = 9;
            this.kind = 27;
            this.index = index;
        }

        @Override
        public void onPress() {
            if (NativeConnection.getEditMode() == 1) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }
    }

    /**
     * Information entry (kind 44). In trial mode it shows "???", uses colour -8947849 and refuses
     * touches.
     */
    public class InformationButton extends MenuButton {
        public InformationButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("menu_button_information"));
            this.kind = 44;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            if (FileSizeTable.getInstance().isTrialMode()) {
                return false;
            }
            return true;
        }

        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Login-bonus entry (kind 45), following the same trial-mode rule as InformationButton.
     */
    public class LoginBonusButton extends MenuButton {
        public LoginBonusButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("login_bonus"));
            this.kind = 45;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            if (FileSizeTable.getInstance().isTrialMode()) {
                return false;
            }
            return true;
        }

        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Ranking entry (kind 47), following the trial-mode rule; buildButtons creates it only when
     * menuFlagO3 is non-zero.
     */
    public class RankingButton extends MenuButton {
        public RankingButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("ranking_string"));
            this.kind = 47;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            if (FileSizeTable.getInstance().isTrialMode()) {
                return false;
            }
            return true;
        }

        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Login-bonus exchange entry (kind 51), following the trial-mode rule; it is built only when
     * menuFlagU3 is non-zero.
     */
    public class LoginBonusExchangeButton extends MenuButton {
        public LoginBonusExchangeButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("login_bonus_exchanges"));
            this.kind = 51;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            if (FileSizeTable.getInstance().isTrialMode()) {
                return false;
            }
            return true;
        }

        @Override
        public String[] getLabels() {
            if (isAvailable()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Relic entry (kind 53). Its availability comes from RelicManager's version check rather than
     * from player or trial state, and its message is button_error_relic.
     */
    public class RelicButton extends MenuButton {
        public RelicButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("relic_glass"));
            this.kind = 53;
            this.frame = 1;
            this.index = index;
        }

        @Override
        public String getText() {
            return ISFramework.getString("button_error_relic");
        }

        @Override
        public String[] getLabels() {
            if (isEnabled()) {
                return this._labels;
            }
            // The hidden caption comes from the question_mark string-array resource rather than a
            // literal "???".
            return ISFramework.getStringArray("question_mark");
        }

        @Override
        public void onPress() {
            if (GameConfig.tutorialMode == 1) {
                GlTextRenderer.setTextColor(-1);
            } else if (isEnabled()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        /**
         * getLabels and onPress both reuse this check, so RelicManager alone decides the caption,
         * colour and touch result.
         */
        @Override
        public boolean isEnabled() {
            return RelicManager.getInstance().isAtLeastVersion169();
        }
    }

    /**
     * Pet-feeding entry (kind 57). Its caption comes from the island_pet_feed key, and getLabels
     * is inherited, so the caption is shown even while the button is unavailable.
     */
    public class PetFeedButton extends MenuButton {
        public PetFeedButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("island_pet_feed"));
            this.kind = 57;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            // Available only in edit mode 1 with a non-zero pet count. Example: edit mode 1 with
            // count 0 gives false, and edit mode 0 gives false whatever the count.
            if (NativeConnection.getEditMode() != 1 || PetManager.getInstance().countOwnedPets() == 0) {
                return false;
            }
            return true;
        }

        @Override
        public void onPress() {
            if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Entry for kind 58, blocked in edit mode or when the player is target-excluded; unlike
     * ShortcutButton, it never reads islandEditFlag.
     */
    public class ReadShortcutButton extends MenuButton {
        public ReadShortcutButton(int index) {
            super();
            this._labels = ISFramework.splitStrings(ISFramework.getString("read_shortcut"));
            this.kind = 58;
            this.frame = 1;
            this.index = index;
        }

        private boolean isAvailable() {
            if (NativeConnection.getEditMode() == 1 || PlayerActor.getInstance2().isTargetExcluded()) {
                return false;
            }
            return true;
        }

        @Override
        public String getText() {
            if (NativeConnection.getEditMode() == 1) {
                return ISFramework.getString("not_use_edit_mode");
            }
            return ISFramework.getString("button_error_tutorial");
        }

        /**
         * Only target exclusion hides the caption, so in edit mode the real caption stays while
         * the button is disabled.
         */
        @Override
        public String[] getLabels() {
            if (!PlayerActor.getInstance2().isTargetExcluded()) {
                return this._labels;
            }
            return new String[]{"???"};
        }

        @Override
        public void onPress() {
            // Same order of checks as ShortcutButton: edit mode first, then tutorial, then
            // availability.
            if (NativeConnection.getEditMode() == 1) {
                GlTextRenderer.setTextColor(-8947849);
            } else if (GameConfig.tutorialMode == 1) {
                GlTextRenderer.setTextColor(-1);
            } else if (isAvailable()) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
        }

        @Override
        public boolean isEnabled() {
            return isAvailable();
        }
    }

    /**
     * Loads the shared menu file and its two extra bitmaps from the report directory, then starts
     * with no groups. Groups appear only after buildButtons, resetLayout or loadLayout runs.
     */
    public IslandMenu() {
        menuFile = "/ui/mainmenu_buttons_en.dat";
        String dir = ReportConfig.reportDir;
        String[] strArr = iconPaths;
        NativeUImanager.loadSsaFileB(dir, menuFile, strArr[0], 1.0f);
        NativeUImanager.AddBmpFile(dir, menuFile, strArr[1]);
        NativeUImanager.AddBmpFile(dir, menuFile, strArr[2]);
        this.menuGroups = new Hashtable();
        this.menuGroups.clear();
    }

    /**
     * Exchanges two buttons of a group in place and returns true; the new order lives only in
     * memory until saveLayout runs. Swapping a position with itself is allowed and changes
     * nothing.
     */
    public boolean swapButtons(int category, int index1, int index2) {
        if (this.menuGroups.containsKey(Integer.valueOf(category))) {
            Vector menuGroup = (Vector) this.menuGroups.get(Integer.valueOf(category));
            // Only the upper bound is checked: a position at or past the size gives false, while a
            // negative one reaches elementAt and throws.
            if (menuGroup.size() > index1 && menuGroup.size() > index2) {
                MenuButton temp = (MenuButton) menuGroup.elementAt(index1);
                MenuButton btn2 = (MenuButton) menuGroup.elementAt(index2);
                menuGroup.set(index1, btn2);
                menuGroup.set(index2, temp);
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the static path to deleteSsaFile; because the path is shared, this affects every
     * instance that draws with it.
     */
    public void release() {
        String str = menuFile;
        if (str != null) {
            NativeUImanager.deleteSsaFile(str);
        }
    }

    /**
     * Draws one grouped button at (x, y). It selects the button's frame, moves and draws the
     * shared file, lets onPress set the text colour, and prints the label lines into that frame's
     * text parts.
     */
    public void drawButton(int category, int index, int x, int y) {
        if (this.menuGroups.containsKey(Integer.valueOf(category))) {
            // index is the position in the group, not MenuButton.index; an out-of-range value
            // throws from elementAt.
            MenuButton button = (MenuButton) ((Vector) this.menuGroups.get(Integer.valueOf(category))).elementAt(index);
            NativeUImanager.gotoFrame(menuFile, button.getFrame());
            NativeUImanager.setPosition(menuFile, x, y);
            NativeUImanager.drawSsaOne(menuFile);
            // Called between drawing the frame and printing the labels, so each button sets the
            // colour for its own caption.
            button.onPress();
            String[] strs = button.getLabels();
            // Two lines go to parts button_str1 and button_str2, one line goes to button_str; a
            // caption with zero or three or more lines prints no text.
            if (strs.length == 2) {
                GlTextRenderer.drawTextAtPart(strs[0], menuFile, "button_str1");
                GlTextRenderer.drawTextAtPart(strs[1], menuFile, "button_str2");
            } else if (strs.length == 1) {
                GlTextRenderer.drawTextAtPart(strs[0], menuFile, "button_str");
            }
            // Resetting the position lets the next user of the shared file, including
            // findTouchedButton's hit test, start from (0, 0).
            NativeUImanager.setPosition(menuFile, 0, 0);
        }
    }

    /**
     * Draws the button exactly as drawButton does, then overlays a polygon on the frame's
     * button_hit area, using edgeColor for all four corners.
     */
    public void drawButtonWithHit(int category, int index, int x, int y, int edgeColor) {
        if (this.menuGroups.containsKey(Integer.valueOf(category))) {
            MenuButton button = (MenuButton) ((Vector) this.menuGroups.get(Integer.valueOf(category))).elementAt(index);
            NativeUImanager.gotoFrame(menuFile, button.getFrame());
            NativeUImanager.setPosition(menuFile, x, y);
            NativeUImanager.drawSsaOne(menuFile);
            button.onPress();
            String[] strs = button.getLabels();
            if (strs.length == 2) {
                GlTextRenderer.drawTextAtPart(strs[0], menuFile, "button_str1");
                GlTextRenderer.drawTextAtPart(strs[1], menuFile, "button_str2");
            } else if (strs.length == 1) {
                GlTextRenderer.drawTextAtPart(strs[0], menuFile, "button_str");
            }
            int[] ary = NativeUImanager.getPartsPosition(menuFile, "button_hit");
            // Converts the [left, top, right, bottom] rectangle to x, y, width and height; for
            // example {10, 20, 110, 60} becomes (10, 20, 100, 40).
            ColorPolygon poly = new ColorPolygon(ary[0], ary[1], ary[2] - ary[0], ary[3] - ary[1]);
            poly.setColors(edgeColor, edgeColor, edgeColor, edgeColor);
            poly.draw();
            NativeUImanager.setPosition(menuFile, 0, 0);
        }
    }

    /**
     * Draws a caption that belongs to no group: the caller chooses the frame, label and colour,
     * and the text is centred in the button_center parts.
     */
    public void drawCenteredButton(int frame, int x, int y, String label, int textColor) {
        NativeUImanager.gotoFrame(menuFile, frame);
        NativeUImanager.setPosition(menuFile, x, y);
        NativeUImanager.drawSsaOne(menuFile);
        GlTextRenderer.setTextColor(textColor);
        // The label is split the same way as button captions, so a two-line label uses
        // button_center1 and button_center2.
        String[] strs = ISFramework.splitStrings(label);
        if (strs.length == 2) {
            GlTextRenderer.drawTextCenteredAtPart(strs[0], menuFile, "button_center1");
            GlTextRenderer.drawTextCenteredAtPart(strs[1], menuFile, "button_center2");
        } else if (strs.length == 1) {
            GlTextRenderer.drawTextCenteredAtPart(strs[0], menuFile, "button_center");
        }
        NativeUImanager.setPosition(menuFile, 0, 0);
    }

    /**
     * Returns the chosen button's getText message, or null when the category has no group.
     */
    public String getButtonText(int category, int index) {
        if (this.menuGroups.containsKey(Integer.valueOf(category))) {
            return ((MenuButton) ((Vector) this.menuGroups.get(Integer.valueOf(category))).elementAt(index)).getText();
        }
        return null;
    }

    /**
     * A missing category gives -1, which differs from 0: buildButtons can store an empty group
     * when every kind in it is switched off.
     */
    public int getButtonCount(int category) {
        if (this.menuGroups.containsKey(Integer.valueOf(category))) {
            return ((Vector) this.menuGroups.get(Integer.valueOf(category))).size();
        }
        return -1;
    }

    /**
     * Drops every group; the loaded native file stays until release() is called.
     */
    public void clear() {
        this.menuGroups.clear();
    }

    // The stored layout is a comma-separated list of indices into base_kind.
    public boolean loadLayout(int category, String prefix, int[] base_kind) {
        // A non-numeric entry or an order vector too short for buildButtons ends in the catch and
        // returns false. A failure inside buildButtons happens after it has already removed the
        // old group.
        try {
            // The key is prefix followed by the decimal category, so prefix "menu" with category 3
            // gives "menu3"; saveLayout writes to the same preferences file and key.
            String serial = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString(prefix + category, null);
            Vector<Integer> kind = new Vector<>();
            // No saved entry yet, so the default order 0..n-1 is built and success is reported.
            if (serial == null) {
                resetLayout(category, base_kind);
                return true;
            } else if (serial.equals("")) {
                return false;
            } else {
                // Each comma-separated token is parsed as an int; a blank or padded token throws
                // NumberFormatException and leads to false.
                String[] elem = serial.split(",");
                for (int i = 0; i < elem.length; i++) {
                    kind.add(Integer.valueOf(Integer.parseInt(elem[i])));
                }
                boolean noProcess = false;
                int i2 = 0;
                // Removes every index outside 0..base_kind.length-1. i2 advances only when nothing
                // was removed, because a removal shifts the next entry into slot i2.
                while (i2 < kind.size()) {
                    if (((Integer) kind.get(i2)).intValue() >= base_kind.length || ((Integer) kind.get(i2)).intValue() < 0) {
                        kind.remove(i2);
                        if (ReportConfig.getReleaseMode() == 1) {
                            ISFramework.showToast("不正ボタン配列(配列範囲外)");
                        }
                        noProcess = true;
                    } else {
                        i2++;
                    }
                }
                // A single out-of-range entry discards the whole saved order in favour of the
                // default. Example: with length 4, "3,5,1" ends as 0,1,2,3.
                if (noProcess) {
                    resetLayout(category, base_kind);
                } else {
                    // Keeps the first occurrence of a repeated index and removes later matches; i4
                    // advances only when nothing was removed. Example: "2,2,0" becomes 2,0.
                    for (int i3 = 0; i3 < kind.size(); i3++) {
                        int i4 = i3 + 1;
                        while (i4 < kind.size()) {
                            if (kind.get(i3) == kind.get(i4)) {
                                kind.remove(i4);
                                if (ReportConfig.getReleaseMode() == 1) {
                                    ISFramework.showToast("不正ボタン配列(ボタン重複)");
                                }
                            } else {
                                i4++;
                            }
                        }
                    }
                    // The condition reduces to base_kind.length > kind.size(), so only a shorter
                    // order gets entries appended.
                    if (!(base_kind.length == kind.size() || base_kind.length < kind.size() || base_kind.length <= kind.size())) {
                        // Append the buttons that are missing from the stored layout.
                        Vector<Integer> over_button = new Vector<>();
                        // An index counts as missing when no kept entry maps to the same kind
                        // value. Example: length 4 with order 2,0 appends 1 and 3, giving 2,0,1,3.
                        for (int i5 = 0; i5 < base_kind.length; i5++) {
                            int j = 0;
                            while (true) {
                                if (j >= kind.size()) {
                                    over_button.add(Integer.valueOf(i5));
                                    break;
                                } else if (base_kind[i5] == base_kind[((Integer) kind.get(j)).intValue()]) {
                                    break;
                                } else {
                                    j++;
                                }
                            }
                        }
                        for (int i6 = 0; i6 < over_button.size(); i6++) {
                            kind.add((Integer) over_button.get(i6));
                        }
                    }
                    // buildButtons reads one order entry for every base_kind position, so kind
                    // must be at least as long as base_kind.
                    buildButtons(category, base_kind, kind);
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes serialize(category) under prefix + category in the preferences file that loadLayout
     * reads, and returns false on any exception.
     */
    public boolean saveLayout(int category, String prefix) {
        try {
            SharedPreferences.Editor serial = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
            // For a category with no group this is an empty string; it is stored anyway, and a
            // later loadLayout then returns false.
            String save_data = serialize(category);
            if (save_data == null) {
                return false;
            }
            serial.putString(prefix + category, save_data);
            // commit() writes synchronously, but its boolean result is not checked, so a true
            // return means the write was attempted.
            serial.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the button's kind when (x, y) is inside the button_hit part of its frame and the
     * button is enabled. A hit on a disabled button gives -2 in tutorial mode and -1 otherwise; a
     * miss or a missing category also gives -1.
     */
    public int findTouchedButton(int category, int index, int x, int y) {
        if (!this.menuGroups.containsKey(Integer.valueOf(category))) {
            return -1;
        }
        MenuButton btn = (MenuButton) ((Vector) this.menuGroups.get(Integer.valueOf(category))).elementAt(index);
        // The hit rectangle is read for this button's own frame. The file's position is not set
        // here, so it is whatever the last draw left: (0, 0) after any of the draw methods.
        NativeUImanager.gotoFrame(menuFile, btn.getFrame());
        if (!hitTest(menuFile, "button_hit", x, y)) {
            return -1;
        }
        if (btn.isEnabled()) {
            return btn.getKind();
        }
        // -2 separates a hit on a disabled button during the tutorial from a miss, which gives -1.
        if (GameConfig.tutorialMode == 1) {
            return -2;
        }
        return -1;
    }

    /**
     * touch_pos[0] is x and touch_pos[1] is y, so the array needs at least two elements.
     */
    public int getTouchedButton(int category, int index, int[] touch_pos) {
        return findTouchedButton(category, index, touch_pos[0], touch_pos[1]);
    }

    /**
     * Builds the group in base_kind order using the identity order vector; for example, length 3
     * gives 0,1,2.
     */
    public void resetLayout(int category, int[] base_kind) {
        Vector<Integer> kind = new Vector<>();
        kind.clear();
        for (int i = 0; i < base_kind.length; i++) {
            kind.add(Integer.valueOf(i));
        }
        buildButtons(category, base_kind, kind);
    }

    /**
     * Replaces the category's group with buttons in the order given by kind, whose entries are
     * indices into base_kind. Kinds switched off by configuration are skipped, so the group can be
     * shorter than base_kind.
     */
    public void buildButtons(int category, int[] base_kind, Vector kind) {
        MenuButton btn2;
        // An empty base_kind leaves any existing group untouched.
        if (base_kind.length != 0) {
            // The old group is removed before the new one is built, so an exception thrown
            // mid-loop leaves the category with no group at all.
            if (this.menuGroups.containsKey(Integer.valueOf(category))) {
                this.menuGroups.remove(Integer.valueOf(category));
            }
            Vector<MenuButton> buttons = new Vector<>();
            buttons.clear();
            // Declared outside the loop: a kind that sets no frame reuses the frame of the last
            // kind that did, or 1 if none has. Example: kinds 0 and then 7 both get frame 2.
            int frame = 1;
            for (int i = 0; i < base_kind.length; i++) {
                // The kind id is found through the order entry, and the button stores that order
                // entry (a base_kind index) as its index.
                int kind_type = base_kind[((Integer) kind.get(i)).intValue()];
                String caption = ISFramework.getString(buttonLabels[kind_type]);
                // Each continue in these nested switches moves to the next position without adding
                // a button. Kinds 0 to 6 get frames 2 to 8, 27 gets 9, 29 gets 13, 30 gets 14 and
                // 31 gets 10; the flag checks skip a kind when its GameConfig switch is 0.
                switch (kind_type) {
                    case 0:
                        frame = 2;
                        break;
                    case 1:
                        frame = 3;
                        break;
                    case 2:
                        frame = 4;
                        break;
                    case 3:
                        frame = 5;
                        break;
                    case 4:
                        frame = 6;
                        break;
                    case 5:
                        frame = 7;
                        break;
                    case 6:
                        frame = 8;
                        break;
                    default:
                        switch (kind_type) {
                            case 18:
                                if (GameConfig.menuFlagW == 0) {
                                    continue;
                                }
                                break;
                            default:
                                switch (kind_type) {
                                    case 27:
                                        frame = 9;
                                        break;
                                    // Kind 28 sets frame 12 and then continues, so it never
                                    // produces a button.
                                    case 28:
                                        frame = 12;
                                        continue;
                                    case 29:
                                        frame = 13;
                                        break;
                                    case 30:
                                        if (GameConfig.useFishing == 0) {
                                            continue;
                                        }
                                        frame = 14;
                                        break;
                                    case 31:
                                        frame = 10;
                                        break;
                                    default:
                                        switch (kind_type) {
                                            case 35:
                                                if (GameConfig.menuFlagB1 == 0) {
                                                    continue;
                                                }
                                                break;
                                            default:
                                                switch (kind_type) {
                                                    case 40:
                                                    case 37:
                                                        if (GameConfig.menuFlagA1 == 0) {
                                                            continue;
                                                        }
                                                        break;
                                                    // With the new layout, kind 43 gets frame 18 and
                                                    // later a travel button. Otherwise it takes frame 17
                                                    // and the menu_button_shop caption, and ends up as a
                                                    // plain button through the fall-through below.
                                                    case 43:
                                                        if (GameConfig.newMenuLayout == 1) {
                                                            frame = 18;
                                                            break;
                                                        } else {
                                                            caption = ISFramework.getString("menu_button_shop");
                                                            frame = 17;
                                                            break;
                                                        }
                                                    case 46:
                                                        if (GameConfig.mascotEnabled == 0) {
                                                            continue;
                                                        }
                                                        break;
                                                    case 47:
                                                        if (GameConfig.menuFlagO3 == 0) {
                                                            continue;
                                                        }
                                                        break;
                                                    default:
                                                        switch (kind_type) {
                                                            case 49:
                                                                if (GameConfig.menuFlagD3 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 50:
                                                                if (GameConfig.transformEnabled == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 51:
                                                                if (GameConfig.menuFlagU3 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 52:
                                                                if (GameConfig.menuFlagG4 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 53:
                                                                if (GameConfig.menuFlagN4 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 54:
                                                                if (GameConfig.menuFlagB5 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 55:
                                                                // Kind 55 is also skipped in trial mode, whatever
                                                                // its flag says.
                                                                if (GameConfig.menuFlagS5 == 0 || FileSizeTable.isTrialMode()) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 56:
                                                                if (GameConfig.menuFlagM5 == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 57:
                                                                if (GameConfig.menuFlagS5Upper == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 58:
                                                                if (GameConfig.persistEnabled == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 59:
                                                                if (GameConfig.charaProfileEnabled == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                            case 60:
                                                                if (GameConfig.onlineStatusEnabled == 0) {
                                                                    continue;
                                                                }
                                                                break;
                                                        }
                                                }
                                        }
                                }
                        }
                }
                // Chooses the class: kinds that have a subclass get it, and every other kind
                // becomes a plain MenuButton with the caption and frame chosen above.
                switch (kind_type) {
                    default:
                        switch (kind_type) {
                            case 23:
                                btn2 = new ShortcutButton(((Integer) kind.get(i)).intValue());
                                break;
                            case 24:
                                btn2 = new ToIslandButton(((Integer) kind.get(i)).intValue(), kind_type, frame);
                                break;
                            default:
                                switch (kind_type) {
                                    case 33:
                                        btn2 = new PetStorageButton(((Integer) kind.get(i)).intValue());
                                        break;
                                    case 34:
                                        btn2 = new HarvestButton(((Integer) kind.get(i)).intValue());
                                        break;
                                    case 35:
                                        btn2 = new BlacklistButton(((Integer) kind.get(i)).intValue());
                                        break;
                                    case 36:
                                        btn2 = new IslandAnotherButton(((Integer) kind.get(i)).intValue());
                                        break;
                                    default:
                                        switch (kind_type) {
                                            default:
                                                switch (kind_type) {
                                                    case 43:
                                                        // Without the new layout this case has no break and
                                                        // falls into default, so kind 43 becomes a plain
                                                        // MenuButton.
                                                        if (GameConfig.newMenuLayout == 1) {
                                                            btn2 = new ToIslandButton(((Integer) kind.get(i)).intValue(), kind_type, frame);
                                                            break;
                                                        }
                                                    default:
                                                        switch (kind_type) {
                                                            case 57:
                                                                btn2 = new PetFeedButton(((Integer) kind.get(i)).intValue());
                                                                break;
                                                            case 58:
                                                                btn2 = new ReadShortcutButton(((Integer) kind.get(i)).intValue());
                                                                break;
                                                            default:
                                                                // Apart from ToIslandButton, CommunityButton is the
                                                                // only subclass given the computed frame; the others
                                                                // fix frame 1, or 9 for IslandObjButton.
                                                                if (kind_type == 4) {
                                                                    btn2 = new CommunityButton(((Integer) kind.get(i)).intValue(), frame);
                                                                    break;
                                                                } else if (kind_type == 13) {
                                                                    btn2 = new PartyButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 14) {
                                                                    btn2 = new GuildButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 27) {
                                                                    btn2 = new IslandObjButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 44) {
                                                                    btn2 = new InformationButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 45) {
                                                                    btn2 = new LoginBonusButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 47) {
                                                                    btn2 = new RankingButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 51) {
                                                                    btn2 = new LoginBonusExchangeButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else if (kind_type == 53) {
                                                                    btn2 = new RelicButton(((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                } else {
                                                                    // Plain button carrying the kind id, caption,
                                                                    // computed frame and base_kind index.
                                                                    btn2 = new MenuButton(kind_type, caption, frame, ((Integer) kind.get(i)).intValue());
                                                                    break;
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
                // Only positions that reach this point are added. Skipped kinds leave no button,
                // so serialize omits their indices, and a later loadLayout appends them to the end
                // of the order.
                buttons.add(btn2);
            }
            // Stored only after the loop, so the new group becomes visible only once it is
            // complete.
            this.menuGroups.put(Integer.valueOf(category), buttons);
        }
    }

    /**
     * Joins each button's base_kind index with commas in the current group order; for example,
     * indices 2, 0, 1 give "2,0,1". A missing category gives an empty string.
     */
    public String serialize(int category) {
        String result = new String();
        if (!this.menuGroups.containsKey(Integer.valueOf(category))) {
            return result;
        }
        Vector bt = (Vector) this.menuGroups.get(Integer.valueOf(category));
        for (int i = 0; i < bt.size(); i++) {
            // The comma goes before every element except the first, so the result has no trailing
            // separator.
            if (i > 0) {
                result = result + ",";
            }
            result = result + String.valueOf(((MenuButton) bt.get(i)).getIndex());
        }
        return result;
    }
}
