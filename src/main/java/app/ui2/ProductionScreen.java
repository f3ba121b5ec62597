/*
 * Runs the production screen through four states: skill selection (0), recipe list (1), production
 * with material slots (2), and equipment combine (3), which the skill entries at index 6 and 7
 * open. Touch handlers only write nextState and nextTab. Each frame, updateScreen applies those
 * changes through updateScreenState, rebuilds the open inventory list, acts on dialog results and
 * polls the native production state in updateProductState. draw and handleInput then dispatch on
 * screenState. Requests go out through NativeConnection; the result comes back as native states 2
 * or 4, and state 3 runs a progress timer before the outcome is written to the chat log. With the
 * V3 layout flag, recipe loading, filter page changes and favorite toggles run on AsyncTask2
 * threads, and their onComplete is applied from updateScreen; favorites persist in one file per
 * skill.
 */
package app.ui2;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.AvatarAnimator;
import app.player.PlayerActor;
import app.skill.AttackPlan;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.NamedId;
import app.skill.RequirementEntry;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.skill.SkillRegistry;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.renbetra.ScriptManager;
import game.battle.MobCache;
import geometry.Vector3;
import app.config2.FileSizeTable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Instance fields carry all state between the per-frame methods. The static layout choices
 * (ssaFiles entries 0 and 2, recipeFrame and slotCount) are written by the constructor, so they
 * hold the values chosen by the most recently constructed instance.
 */
public class ProductionScreen extends Screen {
    /**
     * Frame of the recipe layout (ssaFiles[2]) that loadResources and updateScreenState jump to.
     * It is 2 when the V3 layout is on without V4, otherwise 1.
     */
    private static int recipeFrame;
    /**
     * Number of material slots on the production screen: 5 with the V4 layout, otherwise 4. The
     * constructor sets it before sizing materials, materialCounts and materialNames, and every
     * slot loop in the class runs up to this bound.
     */
    private static int slotCount;
    /**
     * Layout files by role: 0 main screen, 1 inventory item panel, 2 recipe list, 3 slot delete
     * button, 4 and 5 page arrow animations, 6 product information and preview panel. Entries 0
     * and 2 start null and are filled by the constructor from the layout flags. onStop deletes
     * every entry by name, so the names here must match the ones loadResources loaded.
     */
    private static String[] ssaFiles = { null, GameConfig.productionItemLayoutV2 == 1 ? "/ui/production_item2.dat" : "/ui/production_item.dat", null, "/ui/production_button.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/production_info.dat" };
    /**
     * Bitmaps attached in loadResources. Entry 0 is passed when each layout is loaded, entry 1 is
     * added to every layout, and entry 2 is added only to the inventory item panel.
     */
    private static final String[] bmpFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat" };
    /**
     * Titles indexed by selectedIndex. Entries 0 to 5 are the production skills with levels,
     * gauges and favorite files; 6 and 7 open the combine screen instead. Recipe skill ids are
     * one-based, so code indexes this array with id - 1.
     */
    private static final String[] skillNames = { ISFramework.getString("product_smith"), ISFramework.getString("product_woodworking"), ISFramework.getString("product_sewing"), ISFramework.getString("product_chasing"), ISFramework.getString("product_hermetic"), ISFramework.getString("product_cook"), ISFramework.getString("equip_combined_strength"), ISFramework.getString("equip_combined_addition") };
    /**
     * Rows visible in the inventory list. The list draw loops render visibleRows + 1 rows, so a
     * row only partly scrolled into view is still drawn. initialize sets scrollers[0] up with this
     * count.
     */
    private static final int visibleRows = GameConfig.productionItemLayoutV2 == 1 ? 6 : 5;
    /**
     * Item panel button labels. Index 0 is the select button and 2 the organize button; 3 and 4
     * are the lock button text, chosen by the selected item's isUpdated() state.
     */
    private static final String[] actionLabels = { ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock") };
    /**
     * Support item ids for the strength combine (selectedIndex 6). Positions match
     * strengthHintNames, which the support slot blinks to, and the strengthRates table inside
     * getSuccessChance. Position 0 holds id 0 with a null hint.
     */
    private static final int[] strengthItemIds = { 0, 8201, 8202, 8203, 8204, 8205, 8206, 8207, 8208, 8010, 8013, 8209 };
    private static final String[] strengthHintNames = { null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_mitigation"), ISFramework.getString("equip_combined_lv_down_rate_prevention"), ISFramework.getString("equip_combined_quality_down_mitigation"), ISFramework.getString("equip_combined_quality_down_prevention"), ISFramework.getString("equip_combined_success_up") };
    /**
     * Support item ids for the addition combine (selectedIndex 7). They are matched by position
     * with appendHintNames and with appendRates in getSuccessChance.
     */
    private static final int[] appendItemIds = { 0, 8201, 8202, 8203, 8204, 8010, 8013, 8209 };
    private static final String[] appendHintNames = { null, ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_success_up"), ISFramework.getString("equip_combined_missrate_ignit"), ISFramework.getString("equip_combined_miss_ignit"), ISFramework.getString("equip_combined_success_up") };
    /**
     * Suffixes for the recipe list title, indexed by filterIndex. The six positions follow the
     * modes of filterVector: all, type 0 recipes, type 1 recipes, makeable type 0, makeable type
     * 1, and favorites.
     */
    private static final String[] filterLabels = { ISFramework.getString("product_filter_all"), ISFramework.getString("product_filter_product"), ISFramework.getString("product_filter_strength"), ISFramework.getString("product_filter_can_product"), ISFramework.getString("product_filter_can_strength"), ISFramework.getString("product_filter_favorite") };
    /**
     * One favorites file per production skill, picked by selectedIndex 0 to 5. The combine entries
     * 6 and 7 have no file here.
     */
    private static final String[] favoriteFileNames = { "favorite_productrecipe_data_smithing.bin", "favorite_productrecipe_data_woodworking.bin", "favorite_productrecipe_data_clothcraft.bin", "favorite_productrecipe_data_goldsmithing.bin", "favorite_productrecipe_data_alchemy.bin", "favorite_productrecipe_data_cooking.bin" };
    /**
     * Directory that loadFavorites creates when it is missing and that addFavorite and
     * removeFavorite write their files into.
     */
    private static String favoriteDirectory = ReportConfig.reportDir + File.separator + "favoriteRecipe";
    /**
     * When true, applyRecipe also sends a #getproductitem command with the highlighted recipe
     * index, but only while the player's scene reports ready and the recipe list is not empty.
     */
    public static boolean sendItemQuery = true;

    /**
     * Production timer. 0 means idle. startProduction sets it to 1.0 before the server answers,
     * and native product state 3 then adds the frame delta until the value passes getProgressLimit
     * and resets it to 0. The draw code shows the wait gauge only above 1.0, while isProducing
     * treats any positive value as busy.
     */
    private double progress;
    /**
     * Countdown for the support slot blink on the combine screen. updateScreen lowers it by the
     * frame delta; once it drops below 0, blinkOn flips and the countdown restarts at 2000.
     */
    private short timer;
    /**
     * When true, drawCombineScreen shows the support item's hint text in place of its name.
     * useSelectedItem resets it to false whenever a new support item is set.
     */
    private boolean blinkOn;
    /**
     * Recipe id that selectProductForProduction finds for the current material slots.
     * setMaterialSlot and entering state 2 refresh it. Values of 0 or below mean no usable recipe;
     * they dim the goods check label and hide the goods name and difficulty.
     */
    private int selectedProductId;
    /**
     * Unfiltered recipe list for the selected skill, set by RecipeLoadTask. PageSwitchTask filters
     * copies of it for each filter page, so it must stay whole.
     */
    Vector products;
    /**
     * Current filter page of the recipe list, 0 to 5. It indexes filterLabels and the remembered
     * rows in skillBonuses, and it is the mode passed to filterVector.
     */
    private int filterIndex;
    /**
     * FavoriteRecord list for the selected skill, as last loaded or rewritten. hasFavorite
     * compares against it; FavoriteToggleTask replaces it with the copy returned by addFavorite or
     * removeFavorite.
     */
    private Vector favorites;
    /**
     * ProductEntry per recipe of products, built by RecipeLoadTask. getRecipeLevelOf searches it
     * for a recipe's type, requirements and base stat; toFavoriteRecord and the filters depend on
     * it being filled.
     */
    Vector productEntries;
    /**
     * Set by preparePreview and cleared by closePreview. While it is true and the V3 layout is on,
     * draw overlays the preview and handleInput sends touches only to handlePreviewTouch.
     */
    boolean previewActive;
    ShopItem previewItem;
    /**
     * Font size for all text on this screen, taken from the height of the title part in
     * loadResources. drawPreview lowers it for its text block and restores it afterwards.
     */
    private int lineHeight;
    /**
     * True when the preview copied star rating, slots and refine level from an owned material.
     * buildPreviewInfo then fills the slot and grade entries.
     */
    boolean previewHasSlot;
    /**
     * Width used to place the preview info columns: twice the horizontal gap between the
     * information_str0 and information_center0 parts, computed in initialize.
     */
    int infoColumnWidth;
    /**
     * Preview camera height. It is clamped to the range 0.5 to 3.0 each time the model is drawn,
     * and vertical drags in handlePreviewTouch change it.
     */
    float zoom;
    /**
     * Horizontal drag speed of the preview. It is capped at 0.25 when used and multiplied by 0.98
     * every drawn frame, so a flick slows down. A new touch sets it back to 0.
     */
    float rotationX;
    /**
     * Model spin angle. drawPreview advances it every frame, and preparePreview resets it to 0 for
     * each new item.
     */
    float rotationY;
    /**
     * Last touch position in the preview viewport. Each MOVE event measures its delta from here
     * and then stores the new point, so movement is applied incrementally.
     */
    float dragStartY;
    float dragStartX;
    /**
     * Displayed state: 0 skill selection, 1 recipe list, 2 production with material slots, 3
     * equipment combine. draw, handleInput, preparePreview and the result code all branch on it.
     */
    private int screenState;
    /**
     * Requested state, written by the touch handlers and by applyRecipe. updateScreenState copies
     * it into screenState and does the entry work, so a change takes effect on the next update,
     * not in the middle of a frame.
     */
    private int nextState;
    /**
     * Copy of the player's avatar wearing the previewed item. It is built only for items whose
     * hasSlots() is true, and closePreview drops it.
     */
    AvatarAnimator previewModel;
    /**
     * Chosen entry of skillNames, 0 to 7. initialize sets it to -1 until the skill selection
     * screen picks one. Values below 6 mean production; 6 and 7 mean combine.
     */
    private int selectedIndex;
    /**
     * Background worker used with the V3 layout. While it is non-null, handleInput ignores touches
     * and updateScreen holds back state changes. Once the thread has ended, updateScreen runs its
     * onComplete and clears the field.
     */
    AsyncTask2 task;
    /**
     * Production level cap, read from the environment in initialize. Wherever recipes, chances and
     * bulk counts are computed, skill levels above it are lowered to it.
     */
    private int levelCap;
    /**
     * Levels added to the capped skill level when asking for the recipe list. The default is 3;
     * initialize raises it to 10 in production mode 2.
     */
    private int recipeLevelSlack = 3;
    /**
     * Levels added to the capped skill level when matching recipes. It is also the margin by which
     * a skill requirement may exceed the player's level before it is shown or filtered as unmet.
     * The default is 5; it is 10 in production mode 2.
     */
    private int materialLevelSlack = 5;
    private final int indexFirst;
    private final int indexSecond;
    private final int indexThird;
    /**
     * Scroll lists: index 0 is the inventory item list in ssaFiles[1], index 1 the recipe list in
     * ssaFiles[2].
     */
    private ScrollPanel[] scrollers;
    /**
     * True while ShopDialog shows the details of the selected inventory item. draw clears it once
     * the selected row is no longer a valid index.
     */
    private boolean showingDetail;
    /**
     * Positions cached from the main layout in loadResources for the skill selection screen: the
     * title, the buttons, and each skill's name, Lv label and level text.
     */
    private int[] titlePos;
    private int[][] buttonPos;
    private int[][] productPos;
    private int[][] skillPos;
    private int[][] levelPos;
    /**
     * Level of each production skill, derived as the native raw value divided by 100. skillExp
     * keeps the raw value, and the gauges draw its remainder modulo 100. A raw value of 1234 gives
     * level 12 and a gauge 34 percent full.
     */
    private int[] skillLevels;
    private int[] skillExp;
    /**
     * Required count per material slot, parallel to materials. An emptied slot goes back to count
     * 0.
     */
    private int[] materialCounts;
    /**
     * Inventory item set in each production slot, or null. Placement through the item panel first
     * frees any slot holding the same variant.
     */
    private ShopItem[] materials;
    /**
     * Row offset of the item list, kept alongside the scroll panel. It is reset to 0 whenever the
     * list closes or the tab changes.
     */
    private int scrollOffset;
    /**
     * Recipes shown in the recipe list, as NamedId entries. With the V3 layout it holds the
     * filtered copy for filterIndex; without it, it is fetched directly in updateScreenState.
     */
    Vector itemList;
    /**
     * Index of the highlighted recipe in itemList. It is used to look up the recipe for detail,
     * apply, preview and favorite actions.
     */
    private int selectedItem;
    /**
     * Skill and material requirement entries of the highlighted recipe, refreshed by
     * updateRecipeDetail. applyRecipe and preparePreview fill slots from recipeMaterials in its
     * order.
     */
    Vector recipeSkills;
    Vector recipeMaterials;
    /**
     * Display names for recipeMaterials, one per slot position. They are reset to empty strings on
     * each refresh; drawRecipeList draws entries only for existing requirements.
     */
    String[] materialNames;
    /**
     * Open inventory panel tab: 0 means closed, 1 to 5 are the item categories. Handlers write
     * nextTab; updateScreenState applies it and moves ssaFiles[1] to the frame of the same number.
     */
    private int activeTab;
    private int nextTab;
    /**
     * Items listed in the open tab. updateScreen rebuilds it every update while a tab is open, so
     * a row index is only valid for the current frame's list.
     */
    private Vector currentItems;
    /**
     * Selected inventory row, or -1 for none. Handlers reset it whenever the panel closes, a tab
     * changes or an item is placed.
     */
    private int selectedRow;
    /**
     * Highlight drawn over the active slot while its item panel is open. Its position and size are
     * set from the white_hit part of the slot each frame.
     */
    private ColorPolygon hitFlash;
    /**
     * Gauge pieces shared by several draw methods. Each use sets position and size again before
     * drawing, so no layout carries over between calls.
     */
    private ColorPolygon gaugeFill;
    private ColorPolygon gaugeBack;
    private ColorPolygon levelGaugeBorder;
    private ColorPolygon progressFill;
    /**
     * Slot the item panel fills. On the production screen it is a material slot index; on the
     * combine screen 0 is the target, 1 the material and 2 the support slot.
     */
    private int activeSlot;
    /**
     * Shared confirmation, message and counter dialog. updateScreen reads its result and chosen
     * number according to screenState and whether a tab is open.
     */
    private DialogWidget dialog;
    /**
     * Item detail page: 0 shows comment lines, 1 shows info lines and the star grade. Touches flip
     * it with (page + 1) & 1; entering the combine screen sets it to 1.
     */
    private int detailPage;
    /**
     * Time spent in native product state 1. Above 10000 the request is abandoned and the
     * production state is reset with a timeout message.
     */
    private double serverTimer;
    /**
     * Last native product state seen by updateProductState. Any nonzero value makes isProducing
     * true.
     */
    private int productState;
    /**
     * Result of the last production or combine, filled from NativeConnection in updateProductState
     * and read by showProductResult.
     */
    AttackPlan result;
    /**
     * Input lockout time. handleInput routes screen touches only while it is exactly 0;
     * updateScreen counts it down and clamps it at 0.
     */
    private double cooldown;
    /**
     * Combine slots: 0 target item, 1 material item, 2 optional support item. showCombineResult
     * clears all three after reporting.
     */
    private ShopItem[] combineSlots;
    Vector3 camera;
    /**
     * Remembered recipe row for each of the six filter pages. PageSwitchTask stores the current
     * row for the page being left and restores the row of the page entered.
     */
    private int[] skillBonuses;
    /**
     * GL viewport for the preview model as x, y, width, height, with y counted from the bottom of
     * the screen as GL expects.
     */
    int[] viewportRect;
    /**
     * Rectangles of the parts information_str0 to information_str11 in the preview panel, one per
     * text row, filled in initialize.
     */
    int[][] infoRows;

    /**
     * Picks the layout files and slot count from the GameConfig flags before any array is sized,
     * because materials, materialCounts and materialNames take their length from slotCount. It
     * ends by resetting the native production state through ProductInitialize.
     */
    public ProductionScreen() {
        this.indexFirst = 0;
        this.indexSecond = 1;
        this.indexThird = 2;
        this.scrollers = new ScrollPanel[2];
        this.showingDetail = false;
        // Main layout priority is V4, then V3, then V2, then the plain file; only the first flag
        // that is set counts.
        if (GameConfig.productionLayoutV4 == 1) {
            ProductionScreen.ssaFiles[0] = "/ui/production4.dat";
        }
        else if (GameConfig.productionLayoutV3 == 1) {
            ProductionScreen.ssaFiles[0] = "/ui/production3.dat";
        }
        else if (GameConfig.productionLayoutV2 == 1) {
            ProductionScreen.ssaFiles[0] = "/ui/production2.dat";
        }
        else {
            ProductionScreen.ssaFiles[0] = "/ui/production.dat";
        }
        if (GameConfig.productionLayoutV3 == 1) {
            ProductionScreen.ssaFiles[2] = "/ui/production_recipe2.dat";
        }
        else {
            ProductionScreen.ssaFiles[2] = "/ui/production_recipe.dat";
        }
        // The V3 recipe file uses frame 2 only when V4 is off. V4 and the older layouts use frame
        // 1.
        if (GameConfig.productionLayoutV4 == 0 && GameConfig.productionLayoutV3 == 1) {
            ProductionScreen.recipeFrame = 2;
        }
        else {
            ProductionScreen.recipeFrame = 1;
        }
        if (GameConfig.productionLayoutV4 == 1) {
            ProductionScreen.slotCount = 5;
        }
        else {
            ProductionScreen.slotCount = 4;
        }
        for (int i = 0; i < 2; i++) {
            this.scrollers[i] = new ScrollPanel();
        }
        this.titlePos = new int[2];
        this.buttonPos = new int[3][2];
        this.productPos = new int[8][2];
        this.skillPos = new int[8][2];
        this.levelPos = new int[8][2];
        this.skillLevels = new int[8];
        this.skillExp = new int[8];
        this.materialCounts = new int[ProductionScreen.slotCount];
        this.materials = new ShopItem[ProductionScreen.slotCount];
        this.scrollOffset = 0;
        this.itemList = new Vector();
        this.selectedItem = 0;
        this.recipeSkills = new Vector();
        this.recipeMaterials = new Vector();
        this.materialNames = new String[ProductionScreen.slotCount];
        this.activeTab = 0;
        this.nextTab = 0;
        this.currentItems = new Vector();
        this.selectedRow = -1;
        (this.hitFlash = new ColorPolygon(0, 0, 0, 0)).setTopLeftColor(100, 200, 200, 200);
        this.hitFlash.setTopRightColor(30, 200, 200, 200);
        this.hitFlash.setBottomLeftColor(100, 200, 200, 200);
        this.hitFlash.setBottomRightColor(30, 200, 200, 200);
        (this.gaugeFill = new ColorPolygon(0, 0, 0, 0)).setTopLeftColor(255, 255, 255, 0);
        this.gaugeFill.setTopRightColor(255, 255, 255, 0);
        this.gaugeFill.setBottomLeftColor(255, 255, 255, 0);
        this.gaugeFill.setBottomRightColor(255, 255, 255, 0);
        (this.gaugeBack = new ColorPolygon(0, 0, 0, 0)).setTopLeftColor(255, 0, 0, 0);
        this.gaugeBack.setTopRightColor(255, 0, 0, 0);
        this.gaugeBack.setBottomLeftColor(255, 0, 0, 0);
        this.gaugeBack.setBottomRightColor(255, 0, 0, 0);
        (this.levelGaugeBorder = new ColorPolygon(0, 0, 0, 0)).setTopLeftColor(255, 255, 255, 255);
        this.levelGaugeBorder.setTopRightColor(255, 255, 255, 255);
        this.levelGaugeBorder.setBottomLeftColor(255, 255, 255, 255);
        this.levelGaugeBorder.setBottomRightColor(255, 255, 255, 255);
        (this.progressFill = new ColorPolygon(0, 0, 0, 0)).setTopLeftColor(255, 153, 255, 102);
        this.progressFill.setTopRightColor(255, 153, 255, 102);
        this.progressFill.setBottomLeftColor(255, 153, 255, 102);
        this.progressFill.setBottomRightColor(255, 153, 255, 102);
        this.activeSlot = 0;
        this.dialog = new DialogWidget();
        this.detailPage = 0;
        this.serverTimer = 0.0;
        this.productState = 0;
        this.result = new AttackPlan();
        // Clears any native production state left over from an earlier session before this screen
        // sends requests.
        NativeConnection.ProductInitialize();
        this.cooldown = 0.0;
        this.showingDetail = false;
        this.combineSlots = new ShopItem[3];
        this.camera = new Vector3();
        this.skillBonuses = new int[6];
        this.viewportRect = new int[4];
        this.infoRows = new int[12][4];
    }

    /**
     * Gatekeeper for the production button. n is the id returned by selectProductForProduction,
     * where -1 and -2 are failure codes. Each refusal logs its own chat message and returns false;
     * passing every check returns true.
     */
    private boolean canStartProduction(final int n) {
        if (n == -1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
            return false;
        }
        if (n == -2) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
            return false;
        }
        // Having no free inventory space blocks every recipe, checked before the recipe type is
        // examined.
        if (ItemInventory.getInstance().getRemainingCapacity() == 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
            return false;
        }
        // For upgrade recipes (getProductType true), each set material is checked against its
        // upgrade limit. A weapon part whose attack is 15 above the catalog cost cannot go higher,
        // and neither can another item whose defense is 6 above the catalog power. A weapon with
        // cost 40 and attack 55 is refused.
        if (NativeConnection.getProductType(n)) {
            for (int i = 0; i < ProductionScreen.slotCount; ++i) {
                final ShopItem material = this.materials[i];
                if (material != null) {
                    if (material.isWeaponPart()) {
                        final ItemCategory itemCategory = NativeConnection.getItemData(this.materials[i].getItemId());
                        if (this.materials[i].getAttack() - itemCategory.cost == 15) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                            return false;
                        }
                    }
                    else {
                        final ItemCategory itemCategory2 = NativeConnection.getItemData(this.materials[i].getItemId());
                        if (this.materials[i].getDefense() - itemCategory2.power == 6) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns the highlighted recipe into filled material slots and requests state 2. For each
     * requirement it counts the usable owned units, picks the first usable item, and places it
     * with the required count in the first empty slot.
     */
    private void applyRecipe() {
        if (PlayerActor.getInstance2().isSceneReady() && ProductionScreen.sendItemQuery && this.itemList.size() > 0) {
            NativeConnection.sendCommand(1, "#getproductitem " + ((NamedId) this.itemList.get(this.selectedItem)).getIndex());
        }
        // countMaterialTotal returns 0, after logging, when no item with id selectedIndex + 9187
        // is owned. In that case the slots stay untouched and the state does not change.
        if (this.countMaterialTotal(this.selectedIndex) == 0) {
            return;
        }
        // The slots are cleared only after that check, so a refusal at this point keeps the
        // previous setup.
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            this.materials[i] = null;
            this.materialCounts[i] = 0;
        }
        for (final RequirementEntry requirementEntry : (Vector<RequirementEntry>) this.recipeMaterials) {
            final Vector findItemsById = ItemInventory.getInstance().findItemsById(requirementEntry.getId());
            // Sorting with ItemComparator puts items with fewer slots, fewer filled slots, lower
            // refine level and lower grade first, so the item chosen below is the least developed
            // one. The sort only happens when the first found item has slots.
            if (GameConfig.sortItems == 1 && findItemsById.size() > 0 && ((ShopItem) findItemsById.get(0)).hasSlots()) {
                Collections.sort(findItemsById, new ItemComparator());
            }
            int sum = 0;
            ShopItem shopItem = null;
            for (final ShopItem shopItem2 : (Vector<ShopItem>) findItemsById) {
                // Items whose isUpdated() flag is set (the state the lock button toggles) and
                // equipped items with slots are neither counted nor chosen. Plain items add their
                // getDisplayedSlots() quantity; any other item counts as one.
                if (shopItem2.isUpdated() || shopItem2.hasSlots() && this.isEquippedItem(shopItem2.getVariant())) {
                    continue;
                }
                if (shopItem2.isPlainItem()) {
                    sum += shopItem2.getDisplayedSlots();
                }
                else {
                    ++sum;
                }
                if (shopItem == null) {
                    shopItem = shopItem2;
                }
            }
            // A requirement with too few units stops here with a chat message. Slots filled for
            // earlier requirements in this call stay set, and nextState is left unchanged.
            if (sum < requirementEntry.getCount()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_material"));
                return;
            }
            // Each requirement takes the first empty slot; when all slots are already taken, the
            // requirement is not placed.
            for (int j = 0; j < ProductionScreen.slotCount; ++j) {
                if (this.materials[j] == null) {
                    this.materials[j] = shopItem;
                    this.materialCounts[j] = requirementEntry.getCount();
                    break;
                }
            }
        }
        this.nextState = 2;
    }

    /**
     * Drops the avatar copy and turns the overlay off. The previewed ShopItem stays until the next
     * preparePreview.
     */
    private void closePreview() {
        this.previewModel = null;
        this.previewActive = false;
    }

    /**
     * Draws the combine screen. While idle it shows the slot texts, the expected result and the
     * chance; with a tab open it shows the inventory panel for activeSlot; while progress runs it
     * shows the wait text and gauge.
     */
    private void drawCombineScreen() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 2);
        GlTextRenderer.setFontSize(this.lineHeight);
        GlTextRenderer.setTextColor(-1);
        int[] pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center");
        GlTextRenderer.drawTextCentered(ProductionScreen.skillNames[this.selectedIndex], pos[0], pos[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), this.buttonPos[0][0], this.buttonPos[0][1]);
        // The start label is dimmed unless both target and material are set and at least one item
        // with id 9195 is owned, the same test checkCombineMaterials applies when start is
        // touched.
        if (this.combineSlots[0] != null && this.combineSlots[1] != null) {
            if (ItemInventory.getInstance().findItemsById(9195).size() == 0) {
                GlTextRenderer.setTextColor(-6515564);
            }
            else {
                GlTextRenderer.setTextColor(-1);
            }
        }
        else {
            GlTextRenderer.setTextColor(-6515564);
        }
        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "start_combined_center");
        GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_start"), pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_str_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_result_expected"), pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_str_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty"), pos[0], pos[1]);

        String str = "";
        // Slot and result texts are drawn only while no production is running, that is while
        // progress is exactly 0.
        if (this.progress == 0.0) {
            for (int i = 0; i < 3; i++) {
                if (this.combineSlots[i] != null) {
                    GlTextRenderer.setTextColor(-1);
                    final ItemCategory itemCategory = NativeConnection.getItemData(this.combineSlots[i].getItemId());
                    if (i == 0) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center");
                        // With sortItems on, names include their slots and the star grade is added
                        // as text. It goes on separate parts when splitStarDisplay is 1 and is
                        // appended to the name otherwise. Without sortItems, the catalog name is
                        // shown.
                        if (GameConfig.sortItems == 1) {
                            if (GameConfig.splitStarDisplay == 1) {
                                int[] pos1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center1");
                                GlTextRenderer.drawTextCentered(this.combineSlots[i].getNameWithSlots(), pos1[0], pos1[1]);
                                int[] pos2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center2");
                                GlTextRenderer.drawTextCentered(ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[i].getStarRating()), pos2[0], pos2[1]);
                            }
                            else {
                                final String grade = ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[i].getStarRating());
                                GlTextRenderer.drawTextCentered(this.combineSlots[i].getNameWithSlots() + grade, pos[0], pos[1]);
                            }
                        }
                        else {
                            GlTextRenderer.drawTextCentered(itemCategory.name, pos[0], pos[1]);
                        }
                    }
                    else if (i == 1) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center");
                        if (GameConfig.sortItems == 1) {
                            if (GameConfig.splitStarDisplay == 1) {
                                int[] pos1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center1");
                                GlTextRenderer.drawTextCentered(this.combineSlots[i].getNameWithSlots(), pos1[0], pos1[1]);
                                int[] pos2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center2");
                                GlTextRenderer.drawTextCentered(ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[i].getStarRating()), pos2[0], pos2[1]);
                            }
                            else {
                                final String grade = ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[i].getStarRating());
                                GlTextRenderer.drawTextCentered(this.combineSlots[i].getNameWithSlots() + grade, pos[0], pos[1]);
                            }
                        }
                        else {
                            GlTextRenderer.drawTextCentered(itemCategory.name, pos[0], pos[1]);
                        }
                    }
                    else if (i == 2) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "support_item_center");
                        // blinkOn alternates the support slot between the item's name and its
                        // hint. The hint is found by matching the item index against the support
                        // list of the current combine type and is drawn in the hint color.
                        if (!this.blinkOn) {
                            GlTextRenderer.drawTextCentered(itemCategory.name, pos[0], pos[1]);
                        }
                        else {
                            GlTextRenderer.setTextColor(-65536);
                            if (this.selectedIndex == 6) {
                                for (int j = 0; j < ProductionScreen.strengthItemIds.length; j++) {
                                    if (itemCategory.index == ProductionScreen.strengthItemIds[j]) {
                                        GlTextRenderer.drawTextCentered(ProductionScreen.strengthHintNames[j], pos[0], pos[1]);
                                        break;
                                    }
                                }
                            }
                            else if (this.selectedIndex == 7) {
                                for (int j = 0; j < ProductionScreen.appendItemIds.length; j++) {
                                    if (itemCategory.index == ProductionScreen.appendItemIds[j]) {
                                        GlTextRenderer.drawTextCentered(ProductionScreen.appendHintNames[j], pos[0], pos[1]);
                                        break;
                                    }
                                }
                            }
                        }
                        GlTextRenderer.setTextColor(-1);
                    }
                    // setPosition receives the part position multiplied by the screen x and y
                    // scale, unlike the text calls, which take part positions directly.
                    pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_set" + i);
                    NativeUImanager.setPosition(ProductionScreen.ssaFiles[3], (int) (pos[0] * GlTextRenderer.getScreenInfo().getXScale()), (int) (pos[1] * GlTextRenderer.getScreenInfo().getYScale()));
                    NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[3]);
                    pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_button_center" + i);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("delete"), pos[0], pos[1]);
                    GlTextRenderer.setTextColor(-1);
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                    if (i == 0) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "target_item_center");
                        GlTextRenderer.drawTextCentered(this.selectedIndex == 6 ? ISFramework.getString("equip_combined_no\uff54_item_strength") : this.selectedIndex == 7 ? ISFramework.getString("equip_combined_no\uff54_item_addition") : "", pos[0], pos[1]);
                    }
                    else if (i == 1) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_item_center");
                        GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_synthetic_material_not_select"), pos[0], pos[1]);
                    }
                    else if (i == 2) {
                        pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "support_item_center");
                        GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_support_item_select"), pos[0], pos[1]);
                    }
                    GlTextRenderer.setTextColor(-1);
                }
            }
            // The expected result needs both target and material. Strength shows the target's star
            // rating raised by one (rating + 7 - 6); addition shows the material's star rating.
            // Under strength, a target with rating 3 shows the text for 4.
            if (this.combineSlots[0] != null && this.combineSlots[1] != null) {
                if (this.selectedIndex == 6) {
                    pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                    if (GameConfig.sortItems == 1) {
                        final ShopItem item = this.combineSlots[0];
                        if (GameConfig.splitStarDisplay == 1) {
                            int[] pos1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center2");
                            GlTextRenderer.drawTextCentered(item.getNameWithSlots(), pos1[0], pos1[1]);
                            int[] pos2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center3");
                            GlTextRenderer.drawTextCentered(ScriptManager.getInstance().getState().getStarGradeText((short) (item.getStarRating() + 7 - this.selectedIndex)), pos2[0], pos2[1]);
                        }
                        else {
                            str = ScriptManager.getInstance().getState().getStarGradeText((short) (item.getStarRating() + 7 - this.selectedIndex));
                            GlTextRenderer.drawTextCentered(item.getNameWithSlots() + str, pos[0], pos[1]);
                        }
                    }
                    else {
                        ScriptManager.getInstance().getState().drawStarGrade((short) (this.combineSlots[0].getStarRating() + 7 - this.selectedIndex), pos[0], pos[1]);
                    }
                }
                else if (this.selectedIndex == 7) {
                    pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                    if (GameConfig.sortItems == 1) {
                        final ShopItem item = this.combineSlots[0];
                        final ShopItem item2 = this.combineSlots[1];
                        if (GameConfig.splitStarDisplay == 1) {
                            int[] pos1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center2");
                            GlTextRenderer.drawTextCentered(item.getNameWithSlots(), pos1[0], pos1[1]);
                            int[] pos2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center3");
                            GlTextRenderer.drawTextCentered(ScriptManager.getInstance().getState().getStarGradeText(item2.getStarRating()), pos2[0], pos2[1]);
                        }
                        else {
                            str = ScriptManager.getInstance().getState().getStarGradeText(item2.getStarRating());
                            GlTextRenderer.drawTextCentered(item.getNameWithSlots() + str, pos[0], pos[1]);
                        }
                    }
                    else {
                        ScriptManager.getInstance().getState().drawStarGrade(this.combineSlots[1].getStarRating(), pos[0], pos[1]);
                    }
                }
                pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center1");
                // getSuccessChance can exceed 100 once a support bonus is added, so the displayed
                // value is capped at 100%.
                if (this.getSuccessChance() <= 100) {
                    GlTextRenderer.drawTextCentered(this.getSuccessChance() + "%", pos[0], pos[1]);
                }
                else {
                    GlTextRenderer.drawTextCentered("100%", pos[0], pos[1]);
                }
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
                pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center0");
                GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_unknown"), pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "result_item_center1");
                GlTextRenderer.drawTextCentered(ISFramework.getString("equip_combined_unknown"), pos[0], pos[1]);
                GlTextRenderer.setTextColor(-1);
            }
        }

        // An open tab draws the item panel for activeSlot. Tab numbers 1 to 5 index the tab name
        // and part arrays with activeTab - 1.
        if (this.activeTab != 0) {
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "white_hit" + this.activeSlot);
            this.hitFlash.setPosition(pos[0], pos[1]);
            this.hitFlash.setSize(pos[2] - pos[0], pos[3] - pos[1]);
            this.hitFlash.draw();
            final String[] array = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal") };
            final String[] array2 = { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[1]);
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], array2[this.activeTab - 1]);
            GlTextRenderer.drawTextCentered(array[this.activeTab - 1], (pos[0] + pos[2]) / 2, pos[1]);
            final ScrollPanel scrollPanel = this.scrollers[0];
            final int[] partBounds = scrollPanel.getPartBounds();
            final int[] viewBounds = scrollPanel.getViewBounds();
            final int scrollOffset = scrollPanel.getScrollOffset();
            final int itemSize = scrollPanel.getItemSize();
            final int size = this.currentItems.size();
            int scrollIndex = scrollPanel.getScrollIndex();
            // Drawing starts at the panel's first visible row and takes visibleRows + 1 rows, or
            // fewer at the end of the list.
            final int min = Math.min(ProductionScreen.visibleRows + scrollIndex + 1, size);
            GlTextRenderer.setupViewportRect(viewBounds);
            for (; scrollIndex < min; scrollIndex++) {
                final ShopItem shopItem = (ShopItem) this.currentItems.get(scrollIndex);
                // The row color depends on whether the row is selected and on the isUpdated()
                // flag, so items with that flag stand out both selected and unselected.
                int textColor = -8947849;
                if (scrollIndex != this.selectedRow) {
                    if (shopItem.isUpdated()) {
                        textColor = -3644316;
                    }
                }
                else {
                    textColor = shopItem.isUpdated() ? -39786 : -1;
                }
                GlTextRenderer.setTextColor(textColor);
                final int[] namePos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_name_str");
                final int n = namePos[0] - partBounds[0];
                final int n2 = namePos[1] - partBounds[1];
                // A row's y is the name part's offset inside the panel, plus itemSize times the
                // row index, minus the scroll offset. With itemSize 40, row 3 and offset 100, the
                // row sits 20 below the first row's position.
                final int rowOffset = itemSize * scrollIndex;
                shopItem.drawCategoryBar(n, n2 + rowOffset - scrollOffset);
                final int[] qtyPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_qty_str");
                GlTextRenderer.drawTextRightAligned("" + shopItem.getDisplayedSlots(), qtyPos[2] - partBounds[0], qtyPos[1] - partBounds[1] + rowOffset - scrollOffset);
            }
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            if (this.selectedRow >= 0 && this.selectedRow < this.currentItems.size()) {
                String[] array3;
                if (this.detailPage == 0) {
                    array3 = ((ShopItem) this.currentItems.get(this.selectedRow)).getComments();
                }
                else {
                    array3 = ((ShopItem) this.currentItems.get(this.selectedRow)).getInfoLines();
                }
                pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_desc_str");
                // Detail lines come in pairs on one row: even entries are left-aligned and odd
                // entries right-aligned, on row j / 2. The loop stops after entry 5, so at most
                // three rows are drawn.
                for (int j = 0; j < array3.length; ++j) {
                    if (j % 2 == 0) {
                        GlTextRenderer.drawText(array3[j], pos[0], pos[1] + j / 2 * this.lineHeight);
                    }
                    else {
                        GlTextRenderer.drawTextRightAligned(array3[j], pos[2], pos[1] + j / 2 * this.lineHeight);
                    }
                    if (j >= 5) {
                        break;
                    }
                }
                GlTextRenderer.drawText(GameConfig.itemDetailDialog == 1 ? ISFramework.getString("three_dot") : ISFramework.getString("switching") + String.valueOf(this.detailPage + 1) + "/2", pos[2] - (int) GlTextRenderer.measureTextWidth(ISFramework.getString("switching") + this.detailPage + " / 2"), pos[3] - this.lineHeight);
                if (this.detailPage == 1) {
                    ScriptManager.getInstance().getState().drawStarGrade(((ShopItem) this.currentItems.get(this.selectedRow)).getStarRating(), pos[0], pos[1] + this.lineHeight * 2);
                }
                GlTextRenderer.setTextColor(-1);
            }
            // Inventory fill is shown as item count over capacity, right-aligned in the
            // iw_item_max part.
            final int itemCount = ItemInventory.getInstance().getItemCount();
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_item_max");
            GlTextRenderer.drawTextRightAligned(itemCount + "/" + ItemInventory.getInstance().getCapacity(), pos[2], pos[1]);
            GlTextRenderer.setTextColor(this.selectedRow != -1 ? -1 : -8947849);
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_use_center");
            GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[0], pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_lock_center");
            // The lock button reads unlock when the selected item's isUpdated() flag is set; it
            // reads lock otherwise, and also when no row is selected.
            if (this.selectedRow != -1) {
                if (!((ShopItem) this.currentItems.get(this.selectedRow)).isUpdated()) {
                    GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[3], pos[0], pos[1]);
                }
                else {
                    GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[4], pos[0], pos[1]);
                }
            }
            else {
                GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[3], pos[0], pos[1]);
            }
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_oder_center");
            GlTextRenderer.setTextColor(-8947849);
            GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[2], pos[0], pos[1]);
            GlTextRenderer.setTextColor(-1);
        }

        // The wait text grows from one to three dots per side as progress passes a third and two
        // thirds of the limit. With a limit of 3000, progress 1000 shows two dots; at or above the
        // limit the text stays empty.
        if (this.progress > 1.0) {
            final double progressLimit = this.getProgressLimit();
            final double current = this.progress;
            if (current < 0.33000001311302185 * progressLimit) {
                str = "\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb";
            }
            else if (current < 0.6600000262260437 * progressLimit) {
                str = "\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb";
            }
            else if (current < progressLimit) {
                str = "\u30fb\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb\u30fb";
            }
            GlTextRenderer.setTextColor(-1);
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_center0");
            GlTextRenderer.drawTextCentered(str, pos[0], pos[1]);
            pos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_str1");
            this.gaugeBack.setSize(pos[2] - pos[0], pos[3] - pos[1]);
            this.gaugeBack.setPosition(pos[0], pos[1]);
            this.gaugeBack.draw();
            this.progressFill.setPosition(pos[0], pos[1]);
            // The fill width is the gauge width scaled by progress / limit, so progress 1500 of
            // 3000 fills half the gauge.
            final float fillWidth = (float) (pos[2] - pos[0]) * (float) (this.progress / this.getProgressLimit());
            this.progressFill.setSize((int) fillWidth, pos[3] - pos[1]);
            this.progressFill.draw();
        }
    }

    /**
     * Skill selection screen: eight skill names, with level text and experience gauge only for the
     * six production skills.
     */
    private void drawSkillSelect() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
        GlTextRenderer.setFontSize(this.lineHeight);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_skill"), this.titlePos[0], this.titlePos[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), this.buttonPos[0][0], this.buttonPos[0][1]);
        for (int i = 0; i < 8; ++i) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCentered(ProductionScreen.skillNames[i], this.productPos[i][0], this.productPos[i][1]);
            if (i < 6) {
                // A level at or above levelCap is drawn in a separate color; the color is reset to
                // the default right after the number.
                if (this.skillLevels[i] >= this.levelCap) {
                    GlTextRenderer.setTextColor(-3966);
                }
                GlTextRenderer.drawTextCentered("Lv", this.skillPos[i][0], this.skillPos[i][1]);
                GlTextRenderer.drawTextRightAligned(String.valueOf(this.skillLevels[i]), this.levelPos[i][0], this.levelPos[i][1]);
                GlTextRenderer.setTextColor(-1);
                final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "gauge_str" + i);
                this.gaugeBack.setPosition(partsPosition[0], partsPosition[1]);
                this.gaugeBack.setSize(partsPosition[2] - partsPosition[0], partsPosition[3] - partsPosition[1]);
                this.gaugeBack.draw();
                this.gaugeFill.setPosition(partsPosition[0], partsPosition[1]);
                // The gauge fill is the raw value modulo 100 as a fraction of the width. Raw 1234
                // on a gauge 200 wide fills 68.
                final float fillWidth = (float) (partsPosition[2] - partsPosition[0]) * (this.skillExp[i] % 100) / 100.0F;
                this.gaugeFill.setSize((int) fillWidth, partsPosition[3] - partsPosition[1]);
                this.gaugeFill.draw();
            }
        }
        GlTextRenderer.setTextColor(-1);
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "info_center");
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_select_skill"), partsPosition2[0], partsPosition2[1]);
    }

    /**
     * Draws the product preview overlay: a screen-wide polygon under the panel, item info in a
     * three-column grid, comment lines below it, and, for items with slots, a rotating 3D model of
     * the avatar wearing the item. The font is reduced to 91 percent for the text and restored
     * before the model is drawn.
     */
    private void drawPreview() {
        final int lineHeight = this.lineHeight;
        // The lineHeight field itself is changed for the text block and written back from the
        // saved local afterwards, so every row offset computed in between uses the smaller size.
        GlTextRenderer.setFontSize(this.lineHeight = (int) (lineHeight * 0.91F));
        final int targetHeight = GlTextRenderer.getTargetWidth();
        final int targetWidth = GlTextRenderer.getTargetHeight();
        GlTextRenderer.resetViewport();
        NativeGraphics.DrawColorPolygon(0, 0, targetHeight, targetWidth, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, targetHeight, targetWidth, false);
        GlTextRenderer.updateViewport();
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[6], this.previewItem.hasSlots() ? 2 : 1);
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[6]);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("close"), ProductionScreen.ssaFiles[6], "close_center");
        String[] array;
        // Items with slots get the full info list and others the short one; both have 11 entries
        // and share the same grid positions.
        if (this.previewItem.hasSlots()) {
            array = this.buildPreviewInfo(this.previewItem, this.previewHasSlot);
        }
        else {
            array = this.buildSimplePreviewInfo(this.previewItem);
        }
        // Entry i goes to row i / 3 and column i % 3. Column 0 is left-aligned at the row start,
        // column 1 right-aligned at half the column width plus lineHeight, and column 2
        // right-aligned at half the width times two. Entry 7 lands in row 2, column 1. Rows past
        // 11 are skipped.
        for (int i = 0; i < array.length; ++i) {
            final int n = i / 3;
            if (n < 12) {
                final int n2 = i % 3;
                if (n2 == 1) {
                    GlTextRenderer.drawTextRightAligned(array[i], this.infoRows[n][0] + n2 * (this.infoColumnWidth / 2) + this.lineHeight, this.infoRows[n][1]);
                }
                else if (n2 != 0) {
                    GlTextRenderer.drawTextRightAligned(array[i], this.infoRows[n][0] + n2 * (this.infoColumnWidth / 2), this.infoRows[n][1]);
                }
                else {
                    GlTextRenderer.drawText(array[i], this.infoRows[n][0] + n2 * (this.infoColumnWidth / 2), this.infoRows[n][1]);
                }
            }
        }
        final String[] comments = this.previewItem.getComments();
        // Comment text starts on row 4, just below the four rows that the 11 info entries occupy.
        int n3 = 4;
        int j = 0;
        // comments come in pairs; only the first of each pair is shown, wrapped from row 7 on
        while (j < comments.length) {
            if (n3 < 12) {
                final ArrayList list = new ArrayList();
                final int[] strPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[6], "information_str0");
                final float textWidth = GlTextRenderer.measureTextWidth(comments[j]);
                final int right = strPos[2];
                final int left = strPos[0];
                // Only lines wider than the information_str0 part and on row 7 or later are
                // wrapped. Each wrapped piece takes its own row, stopping at row 11.
                if (textWidth > right - left && 7 <= n3) {
                    final List wrapText = GlTextRenderer.wrapText(comments[j], right - left);
                    int k = 0;
                    while (k < wrapText.size()) {
                        GlTextRenderer.drawText((String) wrapText.get(k), this.infoRows[n3][0], this.infoRows[n3][1]);
                        k++;
                        if (k >= wrapText.size() || n3 >= 11) {
                            break;
                        }
                        ++n3;
                    }
                }
                else {
                    GlTextRenderer.drawText(comments[j], this.infoRows[n3][0], this.infoRows[n3][1]);
                }
                ++n3;
                j += 2;
                continue;
            }
            // Comments that would go past row 11 are dropped; in debug mode a toast reports it.
            if (ReportConfig.getDebugMode() == 1) {
                ISFramework.showLongToast("Error: コメント文が表示できる行を超えています。");
            }
            break;
        }
        this.lineHeight = lineHeight;
        GlTextRenderer.setFontSize(lineHeight);
        // Only items with slots have a model. The viewport comes from viewportRect, with a single
        // combined call when the display has a cutout.
        if (this.previewItem.hasSlots()) {
            if (ISFramework.hasDisplayCutout()) {
                GlTextRenderer.setupViewportPerspective(this.viewportRect);
            }
            else {
                GlTextRenderer.setupViewportRect(this.viewportRect);
                GlTextRenderer.setupPerspective();
            }
            // 5888 is GL_MODELVIEW. The camera sits at (0, zoom, 3.1) and looks at (0, zoom, 0)
            // with y up, so zoom moves the view up and down the model rather than toward it.
            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            this.zoom = Math.min(this.zoom = Math.max(this.zoom, 0.5f), 3.0f);
            GLU.gluLookAt(GlTextRenderer.getGl(), 0.0f, this.zoom, 3.1f, 0.0f, this.zoom, 0.0f, 0.0f, 1.0f, 0.0f);
            // rotationX is capped at 0.25 with no lower bound and moves camera.y by its value
            // times the frame delta. rotationY grows by 0.45 times the frame delta every frame, so
            // the model keeps turning even without input.
            final float spin = this.rotationX = Math.min(this.rotationX, 0.25f);
            this.camera.y = (float) (this.camera.y - spin * FrameTimer.getFrameDelta());
            this.rotationY += (float) (FrameTimer.getFrameDelta() * 45.0 / 100.0);
            this.previewModel.updateFrame();
            // 256 is GL_DEPTH_BUFFER_BIT. Only depth is cleared, so the 2D panel drawn earlier
            // stays behind the model.
            GlTextRenderer.getGl().glClear(256);
            this.previewModel.renderScaled(Vector3.ORIGIN, this.camera, Vector3.UP, -1, this.rotationY);
            // The drag speed decays by 2 percent per frame, then the 2D projection is restored for
            // any drawing that follows.
            this.rotationX *= 0.98f;
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setupOrtho2D();
        }
    }

    /**
     * Draws the production screen: the title with an optional level gauge, the buttons, the
     * material slots with required and owned counts, and in production mode 2 the goods name and
     * difficulty. After that come the item panel and the wait gauge, laid out as on the combine
     * screen.
     */
    private void drawProductScreen() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[0]);
        GlTextRenderer.setFontSize(this.lineHeight);
        GlTextRenderer.setTextColor(-1);
        // With productionTitleGauge, the title is right-aligned and followed by level text and a
        // bordered gauge. The border polygon is one unit larger on each side than the gauge it
        // frames.
        if (GameConfig.productionTitleGauge == 1) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_str2");
            GlTextRenderer.drawTextRightAligned(ISFramework.getString("product_production") + " [" + ProductionScreen.skillNames[this.selectedIndex] + "]", partsPosition[2], partsPosition[1]);
            if (this.skillLevels[this.selectedIndex] >= this.levelCap) {
                GlTextRenderer.setTextColor(-3966);
            }
            final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_skill_center");
            GlTextRenderer.drawTextCentered("Lv", partsPosition2[0], partsPosition2[1]);
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_lv_str");
            GlTextRenderer.drawTextRightAligned(String.valueOf(this.skillLevels[this.selectedIndex]), partsPosition3[0], partsPosition3[1]);
            GlTextRenderer.setTextColor(-1);
            final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_lv_gauge");
            this.levelGaugeBorder.setPosition(partsPosition4[0] - 1, partsPosition4[1] - 1);
            this.levelGaugeBorder.setSize(partsPosition4[2] - partsPosition4[0] + 2, partsPosition4[3] - partsPosition4[1] + 2);
            this.levelGaugeBorder.draw();
            this.gaugeBack.setPosition(partsPosition4[0], partsPosition4[1]);
            this.gaugeBack.setSize(partsPosition4[2] - partsPosition4[0], partsPosition4[3] - partsPosition4[1]);
            this.gaugeBack.draw();
            this.gaugeFill.setPosition(partsPosition4[0], partsPosition4[1]);
            final float fillWidth = (float) (partsPosition4[2] - partsPosition4[0]) * (this.skillExp[this.selectedIndex] % 100) / 100.0F;
            this.gaugeFill.setSize((int) fillWidth, partsPosition4[3] - partsPosition4[1]);
            this.gaugeFill.draw();
        }
        else {
            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("product_production") + " [" + ProductionScreen.skillNames[this.selectedIndex] + "]", partsPosition5[0], partsPosition5[1]);
        }
        // Button labels are dimmed while a production is running; the default color is restored
        // after them.
        if (this.progress > 1.0) {
            GlTextRenderer.setTextColor(-6515564);
        }
        final int[] button0 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), button0[0], button0[1]);
        final int[] button1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_product"), button1[0], button1[1]);
        final int[] button2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center2");
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_recipe"), button2[0], button2[1]);
        if (GameConfig.productionLayoutV3 == 1) {
            if (this.selectedProductId <= 0) {
                GlTextRenderer.setTextColor(-6515564);
            }
            final int[] startPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "start_combined_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("product_goods_check"), startPos[0], startPos[1]);
        }
        GlTextRenderer.setTextColor(-1);
        String s2 = "";
        if (this.progress == 0.0) {
            for (int i = 0; i < ProductionScreen.slotCount; ++i) {
                if (this.materials[i] != null) {
                    final int[] array = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_str" + i);
                    // With sortItems on, event items use their label drawer and other items show
                    // their full name; otherwise every item uses the label drawer.
                    if (GameConfig.sortItems == 1) {
                        if (this.materials[i].isEvent()) {
                            this.materials[i].drawNameLabel(array[0], array[1]);
                        }
                        else {
                            GlTextRenderer.drawText(this.materials[i].getFullName(), array[0], array[1]);
                        }
                    }
                    else {
                        this.materials[i].drawNameLabel(array[0], array[1]);
                    }
                    final int[] array2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_num_str" + i);
                    GlTextRenderer.drawTextRightAligned("" + this.materialCounts[i], array2[0], array2[1]);
                    // The owned count comes from countOwnedMaterial: the total quantity of plain
                    // items with this item id, or 1 when a non-plain item is found.
                    GlTextRenderer.drawTextRightAligned("" + this.countOwnedMaterial(this.materials[i]), array2[2], array2[1]);
                    final int[] array3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_num_center" + i);
                    GlTextRenderer.drawTextCentered("/", array3[0], array3[1]);
                    final int[] setPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_set" + i);
                    NativeUImanager.setPosition(ProductionScreen.ssaFiles[3], (int) (setPos[0] * GlTextRenderer.getScreenInfo().getXScale()), (int) (setPos[1] * GlTextRenderer.getScreenInfo().getYScale()));
                    NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[3]);
                    final int[] deletePos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_button_center" + i);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("delete"), deletePos[0], deletePos[1]);
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                    final int[] emptyPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "material_center" + i);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("product_not_select"), emptyPos[0], emptyPos[1]);
                    GlTextRenderer.setTextColor(-1);
                }
            }
            if (GameConfig.productionMode == 2) {
                final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center0");
                GlTextRenderer.drawTextCentered(ISFramework.getString("product_goods"), partsPosition6[0], partsPosition6[1]);
                if (this.selectedProductId > 0) {
                    final ItemCategory itemCategory = NativeConnection.getItemData(NativeConnection.getProductGoodsID(this.selectedProductId));
                    final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center1");
                    GlTextRenderer.drawTextCentered(itemCategory.name, partsPosition7[0], partsPosition7[1]);
                }
                final int[] partsPosition8 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center2");
                GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty"), partsPosition8[0], partsPosition8[1]);
                // Difficulty buckets from calcProductChance: below 20 is difficulty1, then steps
                // of 20 up to difficulty5 at 100. A chance of 45 shows difficulty3. A negative
                // value, a value over 100, or no selected recipe shows nothing.
                final int j = this.calcProductChance(this.selectedProductId);
                final int[] partsPosition9 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "create_center3");
                if (this.selectedProductId > 0 && j >= 0) {
                    if (j < 20) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty1"), partsPosition9[0], partsPosition9[1]);
                    }
                    else if (j < 40) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty2"), partsPosition9[0], partsPosition9[1]);
                    }
                    else if (j < 60) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty3"), partsPosition9[0], partsPosition9[1]);
                    }
                    else if (j < 80) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty4"), partsPosition9[0], partsPosition9[1]);
                    }
                    else if (j <= 100) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("product_difficulty5"), partsPosition9[0], partsPosition9[1]);
                    }
                }
            }
        }
        if (this.activeTab != 0) {
            final int[] partsPosition10 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "white_hit" + this.activeSlot);
            this.hitFlash.setPosition(partsPosition10[0], partsPosition10[1]);
            this.hitFlash.setSize(partsPosition10[2] - partsPosition10[0], partsPosition10[3] - partsPosition10[1]);
            this.hitFlash.draw();
            final String[] array4 = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal") };
            final String[] array5 = { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[1]);
            final int[] partsPosition11 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], array5[this.activeTab - 1]);
            GlTextRenderer.drawTextCentered(array4[this.activeTab - 1], (partsPosition11[0] + partsPosition11[2]) / 2, partsPosition11[1]);
            final ScrollPanel scrollPanel = this.scrollers[0];
            final int[] partBounds = scrollPanel.getPartBounds();
            final int[] viewBounds = scrollPanel.getViewBounds();
            final int itemSize = scrollPanel.getItemSize();
            final int scrollOffset = scrollPanel.getScrollOffset();
            final int size = this.currentItems.size();
            int scrollIndex = scrollPanel.getScrollIndex();
            final int min = Math.min(ProductionScreen.visibleRows + scrollIndex + 1, size);
            GlTextRenderer.setupViewportRect(viewBounds);
            for (; scrollIndex < min; scrollIndex++) {
                final ShopItem shopItem = (ShopItem) this.currentItems.get(scrollIndex);
                GlTextRenderer.setTextColor(scrollIndex != this.selectedRow ? shopItem.isUpdated() ? -3644316 : -8947849 : shopItem.isUpdated() ? -39786 : -1);
                final int[] namePos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_name_str");
                final int n = namePos[0] - partBounds[0];
                final int rowOffset = itemSize * scrollIndex;
                final int n2 = namePos[1] - partBounds[1] + rowOffset - scrollOffset;
                if (GameConfig.productionLayoutV3 == 1) {
                    if (shopItem.isEvent()) {
                        shopItem.drawNameLabel(n, n2);
                    }
                    else {
                        GlTextRenderer.drawText(shopItem.getFullName(), n, n2);
                    }
                }
                else {
                    shopItem.drawNameLabel(n, n2);
                }
                final int[] qtyPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "item1_qty_str");
                GlTextRenderer.drawTextRightAligned("" + shopItem.getDisplayedSlots(), qtyPos[2] - partBounds[0], qtyPos[1] - partBounds[1] + rowOffset - scrollOffset);
            }
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
            if (this.selectedRow >= 0 && this.selectedRow < this.currentItems.size()) {
                String[] array6;
                if (this.detailPage == 0) {
                    array6 = ((ShopItem) this.currentItems.get(this.selectedRow)).getComments();
                }
                else {
                    array6 = ((ShopItem) this.currentItems.get(this.selectedRow)).getInfoLines();
                }
                final int[] partsPosition12 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_desc_str");
                for (int k = 0; k < array6.length; ++k) {
                    if (k % 2 == 0) {
                        GlTextRenderer.drawText(array6[k], partsPosition12[0], partsPosition12[1] + k / 2 * this.lineHeight);
                    }
                    else {
                        GlTextRenderer.drawTextRightAligned(array6[k], partsPosition12[2], partsPosition12[1] + k / 2 * this.lineHeight);
                    }
                    if (k >= 5) {
                        break;
                    }
                }
                String s;
                if (GameConfig.itemDetailDialog == 1) {
                    s = ISFramework.getString("three_dot");
                }
                else {
                    s = String.valueOf(this.detailPage + 1) + "/2";
                }
                GlTextRenderer.drawText(ISFramework.getString("switching") + s, partsPosition12[2] - (int) GlTextRenderer.measureTextWidth(ISFramework.getString("switching") + s), partsPosition12[3] - this.lineHeight);
                if (this.detailPage == 1) {
                    ScriptManager.getInstance().getState().drawStarGrade(((ShopItem) this.currentItems.get(this.selectedRow)).getStarRating(), partsPosition12[0], partsPosition12[1] + this.lineHeight * 2);
                }
            }
            final int itemCount = ItemInventory.getInstance().getItemCount();
            final int[] partsPosition13 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_item_max");
            GlTextRenderer.drawTextRightAligned(itemCount + "/" + ItemInventory.getInstance().getCapacity(), partsPosition13[2], partsPosition13[1]);
            GlTextRenderer.setTextColor(this.selectedRow != -1 ? -1 : -8947849);
            final int[] partsPosition14 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_use_center");
            GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[0], partsPosition14[0], partsPosition14[1]);
            final int[] partsPosition15 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_lock_center");
            if (this.selectedRow >= 0 && this.selectedRow < this.currentItems.size()) {
                if (((ShopItem) this.currentItems.get(this.selectedRow)).isUpdated()) {
                    GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[4], partsPosition15[0], partsPosition15[1]);
                }
                else {
                    GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[3], partsPosition15[0], partsPosition15[1]);
                }
            }
            else {
                GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[3], partsPosition15[0], partsPosition15[1]);
            }
            final int[] partsPosition16 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[1], "iw_oder_center");
            GlTextRenderer.setTextColor(-8947849);
            GlTextRenderer.drawTextCentered(ProductionScreen.actionLabels[2], partsPosition16[0], partsPosition16[1]);
            GlTextRenderer.setTextColor(-1);
        }
        if (this.progress > 1.0) {
            final double progressLimit2 = this.getProgressLimit();
            final double current = this.progress;
            if (current < 0.33000001311302185 * progressLimit2) {
                s2 = "\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb";
            }
            else if (current < 0.6600000262260437 * progressLimit2) {
                s2 = "\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb";
            }
            else if (current < progressLimit2) {
                s2 = "\u30fb\u30fb\u30fb" + ISFramework.getString("product_product_wait") + "\u30fb\u30fb\u30fb";
            }
            GlTextRenderer.setTextColor(-1);
            final int[] partsPosition17 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_center0");
            GlTextRenderer.drawTextCentered(s2, partsPosition17[0], partsPosition17[1]);
            final int[] partsPosition18 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "dialogtext_str1");
            this.gaugeBack.setSize(partsPosition18[2] - partsPosition18[0], partsPosition18[3] - partsPosition18[1]);
            this.gaugeBack.setPosition(partsPosition18[0], partsPosition18[1]);
            this.gaugeBack.draw();
            this.progressFill.setPosition(partsPosition18[0], partsPosition18[1]);
            final float fillWidth = (float) (partsPosition18[2] - partsPosition18[0]) * (float) (this.progress / this.getProgressLimit());
            this.progressFill.setSize((int) fillWidth, partsPosition18[3] - partsPosition18[1]);
            this.progressFill.draw();
        }
    }

    /**
     * Draws the recipe list: page counter, buttons, the visible recipe rows, up to three skill
     * requirements and slotCount material requirements of the highlighted recipe, and the page
     * arrows.
     */
    private void drawRecipeList() {
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[2]);
        GlTextRenderer.setFontSize(this.lineHeight);
        GlTextRenderer.setTextColor(-1);
        final ScrollPanel scrollPanel = this.scrollers[1];
        final int[] partBounds = scrollPanel.getPartBounds();
        final int[] viewBounds = scrollPanel.getViewBounds();
        final int itemSize = scrollPanel.getItemSize();
        final int scrollOffset = scrollPanel.getScrollOffset();
        final int size = this.itemList.size();
        final int[] setPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("product_set"), setPos[0], setPos[1]);
        final int[] backPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), backPos[0], backPos[1]);
        if (GameConfig.productionLayoutV3 == 1) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "button_center2");
            if (size > 0) {
                if (this.hasFavorite((NamedId) this.itemList.get(this.selectedItem))) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("product_favorite_remove"), partsPosition[0], partsPosition[1]);
                }
                else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("product_favorite_regist"), partsPosition[0], partsPosition[1]);
                }
            }
        }
        // Pages hold five rows. The page count is size / 5 rounded up, and the current page is
        // scrollOffset / (5 * itemSize) + 1, forced to the last page when scrolled to the final
        // position (size - 5) * itemSize. With 12 recipes and itemSize 40 there are 3 pages;
        // offset 200 is page 2 and offset 280 is page 3.
        int n = size / 5;
        if (size % 5 > 0) {
            ++n;
        }
        int n2 = scrollOffset / (itemSize * 5) + 1;
        if (scrollOffset == (size - 5) * itemSize) {
            n2 = n;
        }
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "page_center");
        // The V3 layout shows 1 as the page count for an empty list instead of 0.
        if (GameConfig.productionLayoutV3 == 1) {
            GlTextRenderer.drawTextCentered(n2 + "/" + ((n == 0) ? 1 : n), partsPosition2[0], partsPosition2[1]);
        }
        else {
            GlTextRenderer.drawTextCentered(n2 + "/" + n, partsPosition2[0], partsPosition2[1]);
        }
        final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "product_center");
        if (GameConfig.productionLayoutV3 == 0) {
            GlTextRenderer.drawTextCentered(ProductionScreen.skillNames[this.selectedIndex], partsPosition3[0], partsPosition3[1]);
        }
        else {
            GlTextRenderer.drawTextCentered(ProductionScreen.skillNames[this.selectedIndex] + ProductionScreen.filterLabels[this.filterIndex], partsPosition3[0], partsPosition3[1]);
        }
        int scrollIndex = scrollPanel.getScrollIndex();
        // Six rows are drawn from the first visible index, so a row partly scrolled into view
        // still appears.
        final int min = Math.min(scrollIndex + 6, size);
        final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "item1_name_str");
        GlTextRenderer.setupViewportRect(viewBounds);
        for (; scrollIndex < min; scrollIndex++) {
            final NamedId namedId = (NamedId) this.itemList.get(scrollIndex);
            GlTextRenderer.setTextColor(this.selectedItem == scrollIndex ? -1 : -6515564);
            final int n4 = partsPosition4[0] - partBounds[0];
            final int n5 = partsPosition4[1] - partBounds[1] + itemSize * scrollIndex - scrollOffset;
            GlTextRenderer.drawText(namedId.getLabel(), n4, n5);
        }
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
        for (int j = 0; j < 3; ++j) {
            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "skill_str" + j);
            if (j < this.recipeSkills.size()) {
                final RequirementEntry requirementEntry = (RequirementEntry) this.recipeSkills.get(j);
                // Requirement ids are one-based skill numbers, so id - 1 indexes skillNames and
                // skillLevels.
                final int n4 = requirementEntry.getId() - 1;
                // In production mode 2, requirements after the first are drawn in the warning
                // color when the required level exceeds the player's level plus
                // materialLevelSlack. For example, 30 required against level 18 with slack 10 is
                // flagged.
                if (GameConfig.productionMode == 2 && j > 0 && requirementEntry.getCount() > this.skillLevels[n4] + this.materialLevelSlack) {
                    GlTextRenderer.setTextColor(-65536);
                }
                GlTextRenderer.drawText(ProductionScreen.skillNames[n4], partsPosition5[0], partsPosition5[1]);
                final int[] levelPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "level_str" + j);
                GlTextRenderer.drawTextRightAligned("LV " + requirementEntry.getCount(), levelPos[2], levelPos[1]);
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.drawText("------", partsPosition5[0], partsPosition5[1]);
            }
        }
        for (int k = 0; k < ProductionScreen.slotCount; ++k) {
            final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "material_str" + k);
            if (k < this.recipeMaterials.size()) {
                final RequirementEntry requirementEntry2 = (RequirementEntry) this.recipeMaterials.get(k);
                GlTextRenderer.drawText(this.materialNames[k], partsPosition6[0], partsPosition6[1]);
                // The owned count here follows applyRecipe's counting rules, so a material drawn
                // in the warning color is one that applyRecipe would refuse.
                if (GameConfig.productionMode == 2) {
                    int sum = 0;
                    for (final ShopItem shopItem : (Vector<ShopItem>) ItemInventory.getInstance().findItemsById(requirementEntry2.getId())) {
                        if (shopItem.isUpdated() || shopItem.hasSlots() && this.isEquippedItem(shopItem.getVariant())) {
                            continue;
                        }
                        if (shopItem.isPlainItem()) {
                            sum += shopItem.getDisplayedSlots();
                            continue;
                        }
                        ++sum;
                    }
                    if (requirementEntry2.getCount() > sum) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                }
                GlTextRenderer.drawText(this.materialNames[k], partsPosition6[0], partsPosition6[1]);
                final int[] numPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "num_str" + k);
                GlTextRenderer.drawTextRightAligned("" + requirementEntry2.getCount(), numPos[2], numPos[1]);
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.drawText("------------", partsPosition6[0], partsPosition6[1]);
            }
        }
        // The arrow animations use the alternate x scale from the screen info, unlike the delete
        // buttons, which use getXScale.
        final int[] animePos0 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "anime_pos0");
        NativeUImanager.setPosition(ProductionScreen.ssaFiles[4], (int) (animePos0[0] * GlTextRenderer.getScreenInfo().getXScaleAlt()), (int) (animePos0[1] * GlTextRenderer.getScreenInfo().getYScale()));
        final int[] animePos1 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "anime_pos1");
        NativeUImanager.setPosition(ProductionScreen.ssaFiles[5], (int) (animePos1[0] * GlTextRenderer.getScreenInfo().getXScaleAlt()), (int) (animePos1[1] * GlTextRenderer.getScreenInfo().getYScale()));
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[4]);
        NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[5]);
        if (GameConfig.productionLayoutV3 == 1) {
            final int[] leftPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "page_left_pos");
            NativeUImanager.setPosition(ProductionScreen.ssaFiles[4], (int) (leftPos[0] * GlTextRenderer.getScreenInfo().getXScaleAlt()), (int) (leftPos[1] * GlTextRenderer.getScreenInfo().getYScale()));
            final int[] rightPos = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[2], "page_right_pos");
            NativeUImanager.setPosition(ProductionScreen.ssaFiles[5], (int) (rightPos[0] * GlTextRenderer.getScreenInfo().getXScaleAlt()), (int) (rightPos[1] * GlTextRenderer.getScreenInfo().getYScale()));
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[4]);
            NativeUImanager.drawSsaOne(ProductionScreen.ssaFiles[5]);
        }
    }

    /**
     * Reloads the requirements and material names for the highlighted recipe. With an empty list,
     * everything stays cleared.
     */
    private void updateRecipeDetail() {
        this.recipeSkills.clear();
        this.recipeMaterials.clear();
        for (int i = 0; i < this.materialNames.length; ++i) {
            this.materialNames[i] = "";
        }
        if (this.itemList.size() > 0) {
            final int index = ((NamedId) this.itemList.get(this.selectedItem)).getIndex();
            this.recipeSkills = NativeConnection.getRecipeSkills(index);
            this.recipeMaterials = NativeConnection.getRecipeMaterials(index);
            for (int i = 0; i < this.recipeMaterials.size(); ++i) {
                if (GameConfig.productionLayoutV3 == 1) {
                    // For type 1 (upgrade) recipes in the V3 layout, the name comes from the owned
                    // item applyRecipe would pick, so the list shows the actual instance.
                    // Otherwise, or when no item is usable, the catalog name is used. The lookup
                    // needs productEntries to hold the recipe.
                    if (this.getRecipeLevelOf(index).type == 1) {
                        final Vector findItemsById = ItemInventory.getInstance().findItemsById(((RequirementEntry) this.recipeMaterials.get(i)).getId());
                        if (GameConfig.sortItems == 1 && findItemsById.size() > 0 && ((ShopItem) findItemsById.get(0)).hasSlots()) {
                            Collections.sort(findItemsById, new ItemComparator());
                        }
                        ShopItem shopItem = null;
                        for (final ShopItem shopItem2 : (Vector<ShopItem>) findItemsById) {
                            if (shopItem2.isUpdated() || shopItem2.hasSlots() && this.isEquippedItem(shopItem2.getVariant()) || shopItem != null) {
                                continue;
                            }
                            shopItem = shopItem2;
                        }
                        if (shopItem != null) {
                            this.materialNames[i] = shopItem.getFullName();
                        }
                    }
                    if (this.materialNames[i].equals("")) {
                        final ItemCategory itemCategory = NativeConnection.getItemData(((RequirementEntry) this.recipeMaterials.get(i)).getId());
                        this.materialNames[i] = itemCategory.name;
                    }
                }
                else {
                    final ItemCategory itemCategory2 = NativeConnection.getItemData(((RequirementEntry) this.recipeMaterials.get(i)).getId());
                    this.materialNames[i] = itemCategory2.name;
                }
            }
        }
    }

    /**
     * Reports a finished production in the chat log according to the result code in result.range
     * and plays a player motion. It then lists lost items and skill experience gains and refreshes
     * the skill levels. Motions are only requested when the player's current animation has
     * finished.
     */
    private void showProductResult() {
        final int range = this.result.range;
        switch (range) {
            case 1:
            // Codes 1 to 8 are refusals that only log a message.
            case 2: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item"));
                break;
            }
            case 3: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_need_item"));
                break;
            }
            case 4: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_space"));
                break;
            }
            case 5: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_skill_level"));
                break;
            }
            case 6: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
                break;
            }
            case 7: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_upgrade"));
                break;
            }
            case 8: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_item_lock"));
                break;
            }
            case 9: {
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    PlayerActor.getInstance2().tryMove(8);
                }
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
                break;
            }
            // Codes 10 and 15 report a batch: the summary formats delay, count and delay - count,
            // then each step's item and amount. Code 10 also warns about inventory space. A
            // positive count plays motion 5, otherwise motion 8.
            case 10:
            case 15: {
                if (range == 10) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_no_item_space"));
                }
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    if (this.result.count > 0) {
                        PlayerActor.getInstance2().tryMove(5);
                    }
                    else {
                        PlayerActor.getInstance2().tryMove(8);
                    }
                }
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_product_result"), this.result.delay, this.result.count, Integer.valueOf(this.result.delay - this.result.count)));
                for (final AttackPlan.StepData stepData : (Vector<AttackPlan.StepData>) this.result.steps) {
                    final ItemCategory itemCategory = NativeConnection.getItemData(stepData.frame);
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), itemCategory.name, Integer.valueOf(stepData.offset)));
                }
                break;
            }
            // Codes 11 and 12 list the obtained items, adding one ◇ per step flag and a ☆ when the
            // step mode is positive. Code 12 adds the big success line when the scene is ready.
            case 11:
            case 12: {
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    PlayerActor.getInstance2().tryMove(5);
                }
                if (this.result.range == 12 && PlayerActor.getInstance2().isSceneReady()) {
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("product_bigsuccess"));
                }
                for (final AttackPlan.StepData stepData2 : (Vector<AttackPlan.StepData>) this.result.steps) {
                    String s = NativeConnection.getItemData(stepData2.frame).name;
                    for (int i = 0; i < stepData2.flags; ++i) {
                        s = s + "◇";
                    }
                    if (stepData2.mode > 0) {
                        s = s + "☆";
                    }
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_get_item"), s, Integer.valueOf(stepData2.offset)));
                }
                break;
            }
            // Codes 13 and 14 look up each set material again by variant to report its new attack
            // or defense. This relies on the slots still being set; updateProductState refreshes
            // them from the inventory just before calling here.
            case 13: {
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    PlayerActor.getInstance2().tryMove(5);
                }
                for (final ShopItem shopItem : this.materials) {
                    if (shopItem != null) {
                        final ShopItem item = ItemInventory.getInstance().findItem(shopItem.getVariant());
                        final String refinedName = GameConfig.fullItemNames == 1 ? item.getFullName() : item.getRefinedName();
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), refinedName));
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_atk_up"), Short.valueOf(item.getAttack())));
                    }
                }
                break;
            }
            case 14: {
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    PlayerActor.getInstance2().tryMove(5);
                }
                for (final ShopItem shopItem2 : this.materials) {
                    if (shopItem2 != null) {
                        final ShopItem item2 = ItemInventory.getInstance().findItem(shopItem2.getVariant());
                        final String refinedName2 = GameConfig.fullItemNames == 1 ? item2.getFullName() : item2.getRefinedName();
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), refinedName2));
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_def_up"), Short.valueOf(item2.getDefense())));
                    }
                }
                break;
            }
            // Code 16 is an upgrade batch. Any lost items in result.points make it play the
            // failure motion and skip the per-item upgrade lines; those losses are listed after
            // the switch.
            case 16: {
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_product_result"), this.result.delay, this.result.count, Integer.valueOf(this.result.delay - this.result.count)));
                if (this.result.points.size() > 0) {
                    if (PlayerActor.getInstance2().isAnimationFinished()) {
                        PlayerActor.getInstance2().tryMove(8);
                    }
                    break;
                }
                if (PlayerActor.getInstance2().isAnimationFinished()) {
                    PlayerActor.getInstance2().tryMove(5);
                }
                for (final ShopItem shopItem3 : this.materials) {
                    if (shopItem3 != null) {
                        final ShopItem item3 = ItemInventory.getInstance().findItem(shopItem3.getVariant());
                        final String refinedName3 = GameConfig.fullItemNames == 1 ? item3.getFullName() : item3.getRefinedName();
                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_success_upgrade"), refinedName3));
                        if (item3.isWeaponPart()) {
                            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_atk_up"), Short.valueOf(item3.getAttack())));
                        }
                        else {
                            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_def_up"), Short.valueOf(item3.getDefense())));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // These two loops run for every code, after the switch.
        for (final RequirementEntry requirementEntry : (Vector<RequirementEntry>) this.result.points) {
            final ItemCategory itemCategory2 = NativeConnection.getItemData(requirementEntry.getId());
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_lost_item"), itemCategory2.name, Integer.valueOf(requirementEntry.getCount())));
        }
        for (final AttackPlan.HitData hitData : (Vector<AttackPlan.HitData>) this.result.hits) {
            ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_exp_up"), ProductionScreen.skillNames[hitData.hitId - 1], Integer.valueOf(hitData.hitPower)));
            // A new level above the stored one triggers the level up line. skillLevels is
            // refreshed from the native values inside this loop, so any later entry is compared
            // against the refreshed levels.
            if (hitData.hitDelay > this.skillLevels[hitData.hitId - 1]) {
                ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("product_skill_level_up"), Integer.valueOf(hitData.hitDelay)));
            }
            final Vector values = NativeConnection.getProductSkillValues();
            for (int n = 0; n < 6; ++n) {
                this.skillLevels[n] = ((Integer) values.get(n)).intValue() / 100;
                this.skillExp[n] = (Integer) values.get(n);
            }
        }
    }

    /**
     * Reports a combine result read from the native side for the current combine type. Codes 0 and
     * 7 play motion 5 and the others motion 8; then all three combine slots are cleared. The
     * messages read combineSlots, so the clearing must stay last.
     */
    private void showCombineResult() {
        byte b;
        if (this.selectedIndex == 6) {
            b = NativeConnection.getEquipStrengthResult();
        }
        else if (this.selectedIndex == 7) {
            b = NativeConnection.getEquipAppendResult();
        }
        else {
            // Any other selectedIndex is treated as code 0.
            b = 0;
        }
        switch (b) {
            case -1: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_product_fail"));
                break;
            }
            case 0: {
                if (this.selectedIndex == 6) {
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_strength_success"), this.combineSlots[0].getRefinedName()));
                    break;
                }
                if (this.selectedIndex == 7) {
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.combineSlots[0].getRefinedName(), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                }
                break;
            }
            case 1: {
                if (this.selectedIndex == 6) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                    break;
                }
                if (this.selectedIndex == 7) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_failure")));
                }
                break;
            }
            case 2: {
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
                break;
            }
            case 3: {
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
                break;
            }
            case 4: {
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_strength_failure"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_quality"));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_strength_star_ability"));
                break;
            }
            case 5: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_quality"));
                break;
            }
            case 6: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_star_ability"));
                // Code 6 reports the addition with the material's star rating lowered by one.
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("equip_combined_append_success"), this.combineSlots[0].getRefinedName(), ScriptManager.getInstance().getState().getStarGradeText((short) (this.combineSlots[1].getStarRating() - 1))));
                break;
            }
            case 7: {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_failure"));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("equip_combined_append_degradation"));
                break;
            }
            default:
                break;
        }
        // Motion choice: codes 0 and 7 play motion 5, every other code motion 8, each only when
        // the current animation has finished.
        if (b != 0 && b != 7) {
            if (PlayerActor.getInstance2().isAnimationFinished()) {
                PlayerActor.getInstance2().tryMove(8);
            }
        }
        else if (PlayerActor.getInstance2().isAnimationFinished()) {
            PlayerActor.getInstance2().tryMove(5);
        }
        for (int i = 0; i < 3; ++i) {
            this.combineSlots[i] = null;
        }
    }

    /**
     * Removes recipes from vector in place according to the filter mode. Mode 0 keeps everything;
     * 1 and 3 keep type 0 recipes; 2 and 4 keep type 1; 3 and 4 also drop recipes the player
     * cannot make now; 5 keeps favorites. Recipes without a ProductEntry are kept. Callers pass a
     * copy (copyFiltered) so that products stays whole.
     */
    private void filterVector(final Vector vector, final int n) {
        if (n != 0 && vector != null) {
            if (n != 1 && n != 2 && n != 3 && n != 4) {
                if (n == 5) {
                    final Iterator iterator3 = vector.iterator();
                    while (iterator3.hasNext()) {
                        if (!this.hasFavorite((NamedId) iterator3.next())) {
                            iterator3.remove();
                        }
                    }
                }
            }
            else {
                // Mode 2 or 4 selects type 1; the other modes in this branch select type 0.
                final int n2 = n != 2 && n != 4 ? 0 : 1;
                final Iterator iterator = vector.iterator();
                while (iterator.hasNext()) {
                    final ProductEntry recipeLevelOf = this.getRecipeLevelOf(((NamedId) iterator.next()).getIndex());
                    if (recipeLevelOf == null) {
                        continue;
                    }
                    if (n2 != recipeLevelOf.type) {
                        iterator.remove();
                        continue;
                    }
                    if (n != 3 && n != 4) {
                        continue;
                    }
                    final Vector skillRequirements = recipeLevelOf.skillRequirements;
                    if (skillRequirements == null) {
                        continue;
                    }
                    // n3 becomes 1 when any check fails. Only the first three skill requirements
                    // and the first five material requirements are examined. A skill needing 30
                    // with level 18 and slack 10 fails, since 30 > 28; levels here are not capped.
                    int n3 = 0;
                    for (int i = 0; i < 3; ++i) {
                        if (i < skillRequirements.size()) {
                            final RequirementEntry requirementEntry = (RequirementEntry) skillRequirements.get(i);
                            final int n4 = requirementEntry.getId() - 1;
                            if (n4 >= 0 && n4 < 8 && requirementEntry.getCount() > this.skillLevels[n4] + this.materialLevelSlack) {
                                n3 = 1;
                            }
                        }
                    }
                    final Vector materialRequirements = recipeLevelOf.materialRequirements;
                    if (materialRequirements == null) {
                        continue;
                    }
                    for (int j = 0; j < 5; ++j) {
                        if (j < materialRequirements.size()) {
                            final RequirementEntry requirementEntry2 = (RequirementEntry) materialRequirements.get(j);
                            int n5 = 0;
                            for (final ShopItem shopItem : (Vector<ShopItem>) ItemInventory.getInstance().findItemsById(requirementEntry2.getId())) {
                                // Counting follows applyRecipe. Mode 4 also skips items already at
                                // the upgrade limit, measured from the entry's bonusMax: 15 above
                                // it in attack for weapon parts, 6 above it in defense otherwise.
                                if (shopItem.isUpdated() || shopItem.hasSlots() && this.isEquippedItem(shopItem.getVariant())
                                        || n == 4 && (shopItem.isWeaponPart() ? shopItem.getAttack() - recipeLevelOf.bonusMax == 15 : shopItem.getDefense() - recipeLevelOf.bonusMax == 6)) {
                                    continue;
                                }
                                if (shopItem.isPlainItem()) {
                                    n5 += shopItem.getDisplayedSlots();
                                    continue;
                                }
                                ++n5;
                            }
                            if (requirementEntry2.getCount() > n5) {
                                n3 = 1;
                            }
                        }
                    }
                    if (n3 != 0) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Writes one line per record: three skill id,count pairs, the type id, the name, then five
     * material id,count pairs. That makes the 18 comma-separated fields loadFavorites accepts.
     * Records from toFavoriteRecord always carry all three skills and five materials, padded with
     * -1.
     */
    private byte[] serializeFavorites(final Vector vector) {
        final StringBuffer sb = new StringBuffer();
        for (final FavoriteRecord record : (Vector<FavoriteRecord>) vector) {
            for (int j = 0; j < 3; ++j) {
                final String string = String.valueOf(record.skills[j].getId());
                final String string2 = String.valueOf(record.skills[j].getCount());
                sb.append(string + ",");
                sb.append(string2 + ",");
            }
            sb.append(String.valueOf(record.typeId) + ",");
            sb.append(record.name + ",");
            for (int k = 0; k < 5; ++k) {
                final String string3 = String.valueOf(record.materials[k].getId());
                final String string4 = String.valueOf(record.materials[k].getCount());
                sb.append(string3 + ",");
                if (k == 4) {
                    sb.append(string4 + "\n");
                }
                else {
                    sb.append(string4 + ",");
                }
            }
        }
        return new String(sb).getBytes();
    }

    /**
     * Vector.clone makes a shallow copy, so filtering removes entries from the copy without
     * touching the source list; the NamedId objects themselves are shared.
     */
    private Vector copyFiltered(final Vector vector, final int n) {
        final Vector vector2 = (Vector) vector.clone();
        this.filterVector(vector2, n);
        return vector2;
    }

    /**
     * Linear search of productEntries by recipe id; returns null when the id is absent.
     * productEntries is filled by RecipeLoadTask, so this only finds entries after that task has
     * completed.
     */
    private ProductEntry getRecipeLevelOf(final int n) {
        for (final ProductEntry entry : (Vector<ProductEntry>) this.productEntries) {
            if (entry.productId == n) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds a ProductEntry for each recipe with its type (1 when getProductType is true) and its
     * skill and material requirements. For type 1 it also stores a base stat: the catalog cost for
     * weapon types and the power otherwise, taken from the last material that has item data. A
     * null list gives an empty result.
     */
    private Vector buildProductEntries(final Vector vector) {
        final Vector entries = new Vector();
        if (vector != null) {
            for (final NamedId namedId : (Vector<NamedId>) vector) {
                final int type = NativeConnection.getProductType(namedId.getIndex()) ? 1 : 0;
                final Vector skills = NativeConnection.getRecipeSkills(namedId.getIndex());
                final Vector materialList = NativeConnection.getRecipeMaterials(namedId.getIndex());
                int bonusMax = 0;
                if (type == 1 && materialList != null) {
                    for (int i = 0; i < materialList.size(); i++) {
                        final ItemCategory itemCategory = NativeConnection.getItemData(((RequirementEntry) materialList.get(i)).getId());
                        if (itemCategory != null) {
                            bonusMax = itemCategory.isWeaponType() ? itemCategory.cost : itemCategory.power;
                        }
                    }
                }
                entries.add(new ProductEntry(namedId.getIndex(), type, skills, materialList, bonusMax));
            }
        }
        return entries;
    }

    /**
     * Estimates the success value for recipe n. It sums a level margin (capped level minus
     * required level per skill requirement) and a stat score from player and script stats, then
     * adds a fixed part: 30 for normal recipes, or 60 minus an upgrade penalty for upgrade
     * recipes. Returns -1 for a negative id, for an upgrade recipe with no set material, or for a
     * material at its limit; otherwise a value from 1 to the recipe maximum.
     */
    private int calcProductChance(final int n) {
        if (n < 0) {
            return -1;
        }
        final Vector z1 = NativeConnection.getRecipeSkills(n);
        final Iterator iterator = z1.iterator();
        int n3 = 0;
        int levelMargin = 0;
        int result;
        // result is set to 1 at the top of every pass, so after the loop it is 1; that is the
        // value returned when the final sum is below 1.
        while (true) {
            final boolean hasNext = iterator.hasNext();
            result = 1;
            if (!hasNext) {
                break;
            }
            final RequirementEntry requirementEntry = (RequirementEntry) iterator.next();
            int n4;
            int n5;
            int n6;
            short n7;
            // Each skill pairs the capped level with one player stat and two script stat values
            // read by fixed ids; unknown skill ids contribute zeros.
            switch (requirementEntry.getId() - 1) {
                case 0: {
                    n4 = this.skillLevels[0];
                    n7 = (short) PlayerActor.getInstance2().getMaxMp();
                    n5 = ScriptManager.getInstance().getState().getStatValue(48);
                    n6 = ScriptManager.getInstance().getState().getStatValue(186);
                    break;
                }
                case 1: {
                    n4 = this.skillLevels[1];
                    n7 = PlayerActor.getInstance2().getSkillCost();
                    n5 = ScriptManager.getInstance().getState().getStatValue(51);
                    n6 = ScriptManager.getInstance().getState().getStatValue(187);
                    break;
                }
                case 2: {
                    n4 = this.skillLevels[2];
                    n7 = PlayerActor.getInstance2().getAttackPower();
                    n5 = ScriptManager.getInstance().getState().getStatValue(50);
                    n6 = ScriptManager.getInstance().getState().getStatValue(188);
                    break;
                }
                case 3: {
                    n4 = this.skillLevels[3];
                    n7 = PlayerActor.getInstance2().getDefense();
                    n5 = ScriptManager.getInstance().getState().getStatValue(52);
                    n6 = ScriptManager.getInstance().getState().getStatValue(189);
                    break;
                }
                case 4: {
                    n4 = this.skillLevels[4];
                    n7 = PlayerActor.getInstance2().getAgility();
                    n5 = ScriptManager.getInstance().getState().getStatValue(53);
                    n6 = ScriptManager.getInstance().getState().getStatValue(190);
                    break;
                }
                case 5: {
                    n4 = this.skillLevels[5];
                    n7 = (short) PlayerActor.getInstance2().getEquipSlotAlt();
                    n5 = ScriptManager.getInstance().getState().getStatValue(49);
                    n6 = ScriptManager.getInstance().getState().getStatValue(191);
                    break;
                }
                default: {
                    n5 = 0;
                    n4 = 0;
                    n6 = 0;
                    n7 = 0;
                    break;
                }
            }
            if (this.levelCap < n4) {
                n4 = this.levelCap;
            }
            levelMargin += n4 - requirementEntry.getCount();
            // For each requirement, the score gains stat / 25 + first script value / 5 + second
            // script value, and script stat 195 is added once per requirement. A player stat of
            // 100, script values 10 and 3, and stat 195 equal to 5 add 4 + 2 + 3 + 5 = 14.
            final int n8 = n3 + (n7 / 25 + n5 / 5) + n6;
            n3 = ScriptManager.getInstance().getStatAt(195) + n8;
            // Fortune info is read again for every requirement. A failed read keeps four -1 bytes,
            // and a first byte of -1 skips the bonus.
            byte[] fortuneInfo = { -1, -1, -1, -1 };
            try {
                fortuneInfo = this.readFortuneInfo();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final byte fortuneFirst = fortuneInfo[0];
            if (fortuneFirst != -1) {
                // The bonus is the average of the first two bytes plus one. It counts in full when
                // the fourth byte equals this skill's mapped index, adds 0 when the byte names
                // another skill, and adds 1 when the byte is 6, since result then keeps its loop
                // value.
                final int fortuneBonus = (fortuneFirst + fortuneInfo[1]) / 2 + 1;
                final int mapped = this.mapSkillIndex(requirementEntry.getId() - 1);
                final byte fortuneSkill = fortuneInfo[3];
                if (mapped == fortuneSkill) {
                    result = fortuneBonus;
                }
                else if (fortuneSkill != 6) {
                    result = 0;
                }
                n3 += result;
            }
        }
        if (!NativeConnection.getProductType(n)) {
            n3 += 30;
        }
        else {
            // The last non-empty slot decides the penalty: 6 per attack upgrade for weapon parts,
            // 20 per defense upgrade otherwise. A weapon 4 above its cost adds 60 - 24 = 36.
            ShopItem clone = null;
            for (int j = 0; j < ProductionScreen.slotCount; ++j) {
                final ShopItem material = this.materials[j];
                if (material != null) {
                    clone = material.clone();
                }
            }
            if (clone == null) {
                return -1;
            }
            final ItemCategory itemCategory = NativeConnection.getItemData(clone.getItemId());
            int penalty;
            if (clone.isWeaponPart()) {
                final int upgrades = clone.getAttack() - itemCategory.cost;
                if (upgrades >= 15) {
                    return -1;
                }
                penalty = upgrades * 6;
            }
            else {
                final int upgrades = clone.getDefense() - itemCategory.power;
                if (upgrades >= 6) {
                    return -1;
                }
                penalty = upgrades * 20;
            }
            n3 += 60 - penalty;
        }
        // A negative margin counts double, then 40 is added. The recipe's base squared and the
        // number of skill requirements squared are subtracted from the total.
        if (levelMargin < 0) {
            levelMargin *= 2;
        }
        final int skillCount = z1.size();
        levelMargin += 40;
        final int[] productProbability = NativeConnection.getProductProbability(n);
        final int base = productProbability[0];
        final int max = productProbability[1];
        // Worked through: margin 5 + 40 = 45, score 14 + 30 = 44, and base 3 with one requirement
        // gives 45 + 44 - (9 + 1) = 79. That value is returned if the recipe maximum is at least
        // 79, otherwise the maximum is.
        final int n10 = levelMargin + n3 - (base * base + skillCount * skillCount);
        if (n10 >= 1) {
            if (n10 > max) {
                result = max;
            }
            else {
                result = n10;
            }
        }
        return result;
    }

    /**
     * Loads every layout at scale 2.0 with its bitmaps and caches the positions for the skill
     * selection screen. Button 1 and 2 positions are read after switching ssaFiles[0] to the
     * production frame (9 or 7 in production mode 2, else 2), because those parts are taken from
     * that frame. It then returns to frame 4, the frame used in state 0.
     */
    private void loadResources() {
        final String dir = ReportConfig.reportDir;
        final String file0 = ProductionScreen.ssaFiles[0];
        final String[] bmp = ProductionScreen.bmpFiles;
        NativeUImanager.loadSsaFileB(dir, file0, bmp[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[0], bmp[1]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
        NativeUImanager.loadSsaFileB(dir, ProductionScreen.ssaFiles[1], bmp[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[1], bmp[1]);
        NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[1], bmp[2]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
        NativeUImanager.loadSsaFileB(dir, ProductionScreen.ssaFiles[2], bmp[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[2], bmp[1]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[2], ProductionScreen.recipeFrame);
        NativeUImanager.loadSsaFileB(dir, ProductionScreen.ssaFiles[3], bmp[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[3], bmp[1]);
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 1);
        // The information panel is loaded only for the V3 layout, the only layout that opens the
        // preview.
        if (GameConfig.productionLayoutV3 == 1) {
            NativeUImanager.loadSsaFileB(dir, ProductionScreen.ssaFiles[6], bmp[0], 2.0f);
            NativeUImanager.AddBmpFile(dir, ProductionScreen.ssaFiles[6], bmp[1]);
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[6], 1);
        }
        final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "title_center0");
        this.titlePos[0] = partsPosition[0];
        this.titlePos[1] = partsPosition[1];
        // The title part's height sets the font size used for all text on this screen.
        this.lineHeight = partsPosition[3] - partsPosition[1];
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center0");
        this.buttonPos[0][0] = partsPosition2[0];
        this.buttonPos[0][1] = partsPosition2[1];
        for (int i = 0; i < 8; ++i) {
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "product_center" + i);
            this.productPos[i][0] = partsPosition3[0];
            this.productPos[i][1] = partsPosition3[1];
        }
        for (int j = 0; j < 8; ++j) {
            final int[] partsPosition4 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "skill_center" + j);
            this.skillPos[j][0] = partsPosition4[0];
            this.skillPos[j][1] = partsPosition4[1];
        }
        for (int k = 0; k < 8; ++k) {
            final int[] partsPosition5 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "lv_center" + k);
            this.levelPos[k][0] = partsPosition5[0];
            this.levelPos[k][1] = partsPosition5[1];
        }
        if (GameConfig.productionMode == 2) {
            if (GameConfig.productionFrameAlt == 1) {
                NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 9);
            }
            else {
                NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
            }
        }
        else {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
        }
        final int[] partsPosition6 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center1");
        this.buttonPos[1][0] = partsPosition6[0];
        this.buttonPos[1][1] = partsPosition6[1];
        final int[] partsPosition7 = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[0], "button_center2");
        this.buttonPos[2][0] = partsPosition7[0];
        this.buttonPos[2][1] = partsPosition7[1];
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
        final String dir2 = ReportConfig.reportDir;
        final String file4 = ProductionScreen.ssaFiles[4];
        final String[] bmp2 = ProductionScreen.bmpFiles;
        NativeUImanager.loadSsaFileB(dir2, file4, bmp2[0], 2.0f);
        NativeUImanager.AddBmpFile(dir2, ProductionScreen.ssaFiles[4], bmp2[1]);
        NativeUImanager.loadSsaFileB(dir2, ProductionScreen.ssaFiles[5], bmp2[0], 2.0f);
        NativeUImanager.AddBmpFile(dir2, ProductionScreen.ssaFiles[5], bmp2[1]);
    }

    /**
     * Converts a recipe into a FavoriteRecord using its cached ProductEntry. It pads to three
     * skills and five materials with (-1, -1), so serialized lines and matches always work with
     * fixed lengths. The recipe must have an entry in productEntries.
     */
    private FavoriteRecord toFavoriteRecord(final NamedId namedId) {
        final ProductEntry entry = this.getRecipeLevelOf(namedId.getIndex());
        final Vector skills = entry.skillRequirements;
        final Vector materialList = entry.materialRequirements;
        final RequirementEntry[] skillArray = new RequirementEntry[3];
        final RequirementEntry[] materialArray = new RequirementEntry[5];
        for (int i = 0; i < 3; i++) {
            if (i < skills.size()) {
                skillArray[i] = (RequirementEntry) skills.get(i);
            }
            else {
                skillArray[i] = new RequirementEntry(-1, -1);
            }
        }
        for (int i = 0; i < 5; i++) {
            if (i < materialList.size()) {
                materialArray[i] = (RequirementEntry) materialList.get(i);
            }
            else {
                materialArray[i] = new RequirementEntry(-1, -1);
            }
        }
        return new FavoriteRecord(skillArray, entry.type, namedId.getLabel(), materialArray);
    }

    /**
     * Reads the favorites file for the selected skill, decodes it and parses each line back into a
     * FavoriteRecord. A missing file gives an empty list. A line without exactly 18 fields, or
     * with a number that does not parse, is skipped on its own.
     */
    private Vector loadFavorites() {
        final Vector vector = new Vector();
        try {
            final File directory = new File(ProductionScreen.favoriteDirectory);
            // Creating the directory here means the add and remove methods can create their file
            // inside it later.
            if (!directory.exists()) {
                directory.mkdir();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        FileInputStream stream = null;
        byte[] data = null;
        try {
            final File file = new File(ProductionScreen.favoriteDirectory + File.separator + ProductionScreen.favoriteFileNames[this.selectedIndex]);
            if (file.exists()) {
                stream = new FileInputStream(file);
                // The whole file is read in one call into a buffer sized by available().
                data = new byte[stream.available()];
                stream.read(data);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (data != null) {
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            try {
                // The data is decoded, then read as the lines serializeFavorites writes.
                final byte[] decoded = NativeConnection.decryptData(data);
                byteStream = new ByteArrayInputStream(decoded);
                dataStream = new DataInputStream(byteStream);
                final String[] lines = new String(decoded, "utf8").split("\n");
                for (int i = 0; i < lines.length; i++) {
                    final String line = lines[i];
                    try {
                        final String[] parts = line.split(",");
                        if (parts.length != 18) {
                            continue;
                        }
                        final RequirementEntry[] skills = new RequirementEntry[3];
                        int index = 0;
                        for (int j = 0; j < 3; j++) {
                            final int id = Integer.parseInt(parts[index]);
                            final int amount = Integer.parseInt(parts[index + 1]);
                            index += 2;
                            skills[j] = new RequirementEntry(id, amount);
                        }
                        final int typeId = Integer.parseInt(parts[index]);
                        final String name = parts[index + 1];
                        index += 2;
                        final RequirementEntry[] materialList = new RequirementEntry[5];
                        for (int j = 0; j < 5; j++) {
                            final int id = Integer.parseInt(parts[index]);
                            final int amount = Integer.parseInt(parts[index + 1]);
                            index += 2;
                            materialList[j] = new RequirementEntry(id, amount);
                        }
                        vector.add(new FavoriteRecord(skills, typeId, name, materialList));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (dataStream != null) {
                    try {
                        dataStream.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Appends the recipe to a copy of favorites and rewrites the whole file from that copy,
     * returning the copy for the caller to install; favorites itself is not changed here. Returns
     * null when no list is loaded.
     */
    private Vector addFavorite(final NamedId namedId) {
        final Vector current = this.favorites;
        FileOutputStream stream = null;
        if (current == null) {
            return null;
        }
        final Vector updated = (Vector) current.clone();
        updated.add(this.toFavoriteRecord(namedId));
        final byte[] data = this.serializeFavorites(updated);
        try {
            final File file = new File(ProductionScreen.favoriteDirectory + File.separator + ProductionScreen.favoriteFileNames[this.selectedIndex]);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so each write replaces the stored list instead
            // of appending to it.
            stream = new FileOutputStream(file);
            stream.write(NativeConnection.XORConversion(data));
            // The confirmation is only logged when the write did not throw; a failure is only
            // printed.
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_favorite_regist_log"), namedId.getLabel()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return updated;
    }

    /**
     * Works like addFavorite but removes the first record that matches the recipe; any further
     * duplicates stay in the list.
     */
    private Vector removeFavorite(final NamedId namedId) {
        final Vector current = this.favorites;
        FileOutputStream stream = null;
        if (current == null) {
            return null;
        }
        final Vector updated = (Vector) current.clone();
        final FavoriteRecord record = this.toFavoriteRecord(namedId);
        final Iterator iterator = updated.iterator();
        while (iterator.hasNext()) {
            if (record.matches((FavoriteRecord) iterator.next())) {
                iterator.remove();
                break;
            }
        }
        final byte[] data = NativeConnection.XORConversion(this.serializeFavorites(updated));
        try {
            final File file = new File(ProductionScreen.favoriteDirectory + File.separator + ProductionScreen.favoriteFileNames[this.selectedIndex]);
            if (!file.exists()) {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
            stream.write(data);
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("product_favorite_remove_log"), namedId.getLabel()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return updated;
    }

    /**
     * Sends a production request for recipe n repeated n2 times, with a map from item id to the
     * variant of the first slot holding that id; TreeMap keeps the ids ascending. progress is set
     * to 1.0 first, so isProducing turns true and input stops until updateProductState finishes.
     */
    private void startProduction(final int n, final int n2) {
        final TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            final ShopItem material = this.materials[i];
            if (material != null) {
                final int itemId = material.getItemId();
                final int variant = this.materials[i].getVariant();
                if (!treeMap.containsKey(itemId)) {
                    treeMap.put(itemId, variant);
                }
            }
        }
        this.progress = 1.0;
        NativeConnection.sendProductRequest(n, n2, treeMap);
    }

    /**
     * Counts owned items with id n + 9187 for skill index n, adding each one's getDisplayedSlots()
     * quantity. When none is found it logs a message naming the skill and returns 0.
     * handleProductListTouch uses the total as the upper bound of the count dialog.
     */
    private int countMaterialTotal(final int n) {
        final Vector vector = new Vector();
        final Vector findItemsById = ItemInventory.getInstance().findItemsById(n + 9187);
        final int size = findItemsById.size();
        int n2 = 0;
        if (size == 0) {
            final String message = String.format(ISFramework.getString("product_no_setitem"), ProductionScreen.skillNames[n]);
            ChatLogView.getInstance().addMessage(8, 0, message);
            return 0;
        }
        for (final ShopItem shopItem : (Vector<ShopItem>) findItemsById) {
            n2 += shopItem.getDisplayedSlots();
        }
        return n2;
    }

    /**
     * Builds the preview item for recipe n from the goods catalog entry. For upgrade recipes it
     * takes an owned material: the first set slot in state 2, or in state 1 the item applyRecipe
     * would pick for the first requirement it can satisfy. It copies that item's star rating,
     * slots and refine level and adds its current upgrades to the shown attack or defense.
     */
    private void preparePreview(final int n) {
        this.previewActive = true;
        int n2 = 0;
        this.previewHasSlot = false;
        final ItemCategory itemCategory = NativeConnection.getItemData(NativeConnection.getProductGoodsID(n));
        this.previewItem = new ShopItem(itemCategory);
        int i;
        if (NativeConnection.getProductType(n)) {
            final int state = this.screenState;
            ShopItem shopItem = null;
            if (state == 2) {
                for (int j = 0; j < ProductionScreen.slotCount; ++j) {
                    final ShopItem material = this.materials[j];
                    if (material != null) {
                        shopItem = material;
                        break;
                    }
                }
            }
            else if (state == 1) {
                final ShopItem[] array = new ShopItem[ProductionScreen.slotCount];
                for (int k = 0; k < ProductionScreen.slotCount; ++k) {
                    array[k] = null;
                }
                shopItem = null;
                for (final RequirementEntry requirementEntry : (Vector<RequirementEntry>) this.recipeMaterials) {
                    final Vector findItemsById = ItemInventory.getInstance().findItemsById(requirementEntry.getId());
                    if (GameConfig.sortItems == 1 && findItemsById.size() > 0 && ((ShopItem) findItemsById.get(0)).hasSlots()) {
                        Collections.sort(findItemsById, new ItemComparator());
                    }
                    int sum = 0;
                    ShopItem shopItem2 = null;
                    for (final ShopItem shopItem3 : (Vector<ShopItem>) findItemsById) {
                        if (shopItem3.isUpdated() || shopItem3.hasSlots() && this.isEquippedItem(shopItem3.getVariant())) {
                            continue;
                        }
                        if (shopItem3.isPlainItem()) {
                            sum += shopItem3.getDisplayedSlots();
                        }
                        else {
                            ++sum;
                        }
                        if (shopItem2 == null) {
                            shopItem2 = shopItem3;
                        }
                    }
                    if (sum >= requirementEntry.getCount()) {
                        for (int l = 0; l < ProductionScreen.slotCount; ++l) {
                            if (array[l] == null) {
                                array[l] = shopItem2;
                                break;
                            }
                        }
                    }
                    for (int n3 = 0; n3 < ProductionScreen.slotCount; ++n3) {
                        final ShopItem found = array[n3];
                        if (found != null) {
                            shopItem = found;
                            break;
                        }
                    }
                }
            }
            // Upgrades already at the limit (15 in attack, 6 in defense) show as 0. A weapon with
            // cost 40 and attack 47 previews attack 47.
            if (shopItem != null) {
                if (shopItem.isWeaponPart()) {
                    final int upgrades = shopItem.getAttack() - itemCategory.cost;
                    n2 = upgrades >= 15 ? 0 : upgrades;
                    i = 0;
                }
                else {
                    i = shopItem.getDefense() - itemCategory.power;
                    if (i >= 6) {
                        i = 0;
                    }
                }
                this.previewHasSlot = true;
                this.previewItem.setStarRating(shopItem.getStarRating());
                this.previewItem.setSlotNum(shopItem.getSlotNum());
                this.previewItem.setSlotCards(shopItem.getSlotCards());
                this.previewItem.setRefineLevel(shopItem.getRefineLevel());
            }
            else {
                i = 0;
            }
        }
        else {
            i = 0;
        }
        this.previewItem.setAttack((short) (itemCategory.cost + n2));
        this.previewItem.setDefense((short) (itemCategory.power + i));
        // Items with slots get an avatar copy wearing the item. Body items, additional equipment
        // and weapon parts each go to their own setter, and the camera starts at zoom 1.1 with no
        // spin.
        if (this.previewItem.hasSlots()) {
            (this.previewModel = PlayerActor.getInstance2().body.copy()).copyItemsFrom(PlayerActor.getInstance2().body);
            this.rotationY = 0.0f;
            this.zoom = 1.1f;
            this.camera.y = 0.0f;
            this.rotationX = 0.0f;
            this.dragStartY = 0.0f;
            this.dragStartX = 0.0f;
            if (this.previewItem.isBasicBody()) {
                this.previewModel.setBodyItem(this.previewItem.getItemId());
                return;
            }
            if (this.previewItem.isAdditionalEquip()) {
                this.previewModel.setWeaponItem(this.previewItem.getItemId());
                return;
            }
            if (this.previewItem.isWeaponPart()) {
                this.previewModel.setHeadItem(this.previewItem.getItemId());
            }
        }
    }

    /**
     * Touch handling for the combine screen (state 3). List taps select a row; main layout DOWN
     * touches operate slots and buttons; with a tab open, the item panel handles details, use and
     * lock. Main layout touches are ignored while MainMenu reports a next menu id of 1.
     */
    private void handleMainTouch() {
        final ScrollPanel scrollPanel = this.scrollers[0];
        scrollPanel.handleTouchFull(this.currentItems.size());
        if (scrollPanel.isChanged()) {
            // scrollOffset follows the selection as selectedRow - visibleRows, floored at 0. When
            // the panel's repeat count is even, the item is also used right away.
            if ((this.scrollOffset = (this.selectedRow = scrollPanel.getSelectedIndex()) - ProductionScreen.visibleRows) < 0) {
                this.scrollOffset = 0;
            }
            if (scrollPanel.getRepeatCount() % 2 == 0) {
                this.useSelectedItem();
            }
        }
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[0]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String[] touchNames = NativeUImanager.touchNames;
            final String s = touchNames[i];
            if (touchNames[i + 1].equals("DOWN") && MainMenu.getNextMenuId() != 1) {
                if (this.activeTab == 0) {
                    if (s.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        this.nextState = 0;
                        break;
                    }
                    // Start needs both slots and the kit item. Strength asks for confirmation
                    // naming the material; addition words its prompt by whether the target already
                    // has a star rating. updateScreen acts on the answer.
                    if (s.equals("start_combined_hit")) {
                        ISFramework.moveToPart(i);
                        if (this.checkCombineMaterials()) {
                            if (this.selectedIndex == 6) {
                                this.dialog.setupInputDialogWithValues(new String[] { ISFramework.getString("equip_combined_strength_start_check"), String.format(ISFramework.getString("equip_combined_strength_start_check2"), this.combineSlots[1].getRefinedName()), ISFramework.getString("equip_combined_strength_start_check3") }, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                break;
                            }
                            if (this.selectedIndex == 7) {
                                if (GameConfig.sortItems == 1) {
                                    if (this.combineSlots[0].getStarRating() > 0) {
                                        this.dialog.setupInputDialogWithValues(ISFramework.splitStrings(String.format(ISFramework.getString("star_combine_check_dialog"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[0].getStarRating()), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating()))), ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                        break;
                                    }
                                    final String[] splitStrings = ISFramework.splitStrings(String.format(ISFramework.getString("equip_combined_append_start_check_no_over"), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[1].getStarRating())));
                                    this.dialog.setupInputDialogWithValues(splitStrings, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                                    break;
                                }
                                this.dialog.setupInputDialogWithValues(new String[] { ISFramework.getString("equip_combined_append_start_check"), String.format(ISFramework.getString("equip_combined_append_start_check2"), this.combineSlots[0].getRefinedName(), ScriptManager.getInstance().getState().getStarGradeText(this.combineSlots[0].getStarRating())), ISFramework.getString("equip_combined_append_start_check3") }, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536, -1 });
                            }
                        }
                        break;
                    }
                    // The target and material slots open tab 4 and the support slot tab 5;
                    // updateScreenState applies nextTab on the next update.
                    if (s.equals("target_item_hit")) {
                        ISFramework.moveToPart(i);
                        this.nextTab = 4;
                        this.activeSlot = 0;
                        this.selectedRow = -1;
                        this.scrollOffset = 0;
                        break;
                    }
                    if (s.equals("material_item_hit")) {
                        ISFramework.moveToPart(i);
                        this.nextTab = 4;
                        this.activeSlot = 1;
                        this.selectedRow = -1;
                        this.scrollOffset = 0;
                        break;
                    }
                    if (s.equals("support_item_hit")) {
                        ISFramework.moveToPart(i);
                        this.nextTab = 5;
                        this.activeSlot = 2;
                        this.selectedRow = -1;
                        this.scrollOffset = 0;
                        break;
                    }
                    for (int j = 0; j < 3; ++j) {
                        if (this.combineSlots[j] != null && s.equals("material_button_hit" + j)) {
                            ISFramework.moveToPart(i);
                            this.combineSlots[j] = null;
                            return;
                        }
                    }
                }
                else if (s.equals("back_hit")) {
                    ISFramework.moveToPart(i);
                    this.nextTab = 0;
                    return;
                }
            }
        }
        if (this.activeTab != 0) {
            final int updateTouchParts2 = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[1]);
            for (int i = 0; i < updateTouchParts2; i += 2) {
                final String[] touchNames = NativeUImanager.touchNames;
                final String s2 = touchNames[i];
                final int next = i + 1;
                if (touchNames[next].equals("DOWN")) {
                    if (s2.equals("iw_desc_hit")) {
                        ISFramework.moveToPart(i);
                        if (GameConfig.itemDetailDialog == 1) {
                            this.showingDetail = !this.showingDetail;
                            return;
                        }
                        // Flips the detail page between 0 and 1.
                        this.detailPage = 1 & this.detailPage + 1;
                        return;
                    }
                }
                else if (NativeUImanager.touchNames[next].equals("UP")) {
                    if (s2.equals("iw_use_hit")) {
                        if (this.selectedRow != -1) {
                            ISFramework.moveToPart(i);
                            this.useSelectedItem();
                        }
                    }
                    else if (s2.equals("iw_lock_hit") && this.selectedRow < this.currentItems.size() && this.selectedRow != -1) {
                        ISFramework.moveToPart(i);
                        final ShopItem shopItem = (ShopItem) this.currentItems.get(this.selectedRow);
                        // The new lock state is the opposite of isUpdated(). When locking, the
                        // item is taken out of every combine slot that holds it.
                        final byte itemLock = (byte) (!shopItem.isUpdated() ? 1 : 0);
                        NativeConnection.ItemLock(shopItem.getVariant(), itemLock);
                        this.selectedRow = -1;
                        if (itemLock == 1) {
                            for (int k2 = 0; k2 < 3; ++k2) {
                                if (this.combineSlots[k2] != null && shopItem.getVariant() == this.combineSlots[k2].getVariant()) {
                                    this.combineSlots[k2] = null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch handling for skill selection (state 0). The back button sends the same ChatSender code
     * that updateScreen sends when the screen closes itself. Entries 6 and 7 switch to the combine
     * state with empty combine slots and detail page 1; entries 0 to 5 switch to production with
     * empty material slots.
     */
    private void handleProductTouch() {
        final String[] files = ProductionScreen.ssaFiles;
        final int updateTouchParts = NativeUImanager.updateTouchParts(files[0]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String[] touchNames = NativeUImanager.touchNames;
            final String s = touchNames[i];
            if (touchNames[i + 1].equals("DOWN")) {
                if (s.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    ChatSender.send(3);
                    return;
                }
                for (int j = 0; j < 8; ++j) {
                    if (s.equals("product_hit" + j)) {
                        ISFramework.moveToPart(i);
                        if (j >= 6) {
                            this.selectedIndex = j;
                            this.nextState = 3;
                            for (int k = 0; k < 3; ++k) {
                                this.combineSlots[k] = null;
                            }
                            this.detailPage = 1;
                            return;
                        }
                        this.selectedIndex = j;
                        this.nextState = 2;
                        for (int l = 0; l < ProductionScreen.slotCount; ++l) {
                            this.materials[l] = null;
                            this.materialCounts[l] = 0;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Touches for the preview overlay; touchPositions holds x at the name's index and y at the
     * next one. DOWN in the viewport records the start point and stops the spin. MOVE turns
     * vertical movement into zoom (delta / viewport height * 0.8) and horizontal movement into
     * spin speed (delta / viewport width). Dragging up 100 in a viewport 400 high lowers zoom by
     * 0.2.
     */
    private void handlePreviewTouch() {
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[6]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String[] touchNames = NativeUImanager.touchNames;
            final String s = touchNames[i];
            final int next = i + 1;
            if (touchNames[next].equals("DOWN")) {
                if (s.equals("close_hit")) {
                    ISFramework.moveToPart(i);
                    this.closePreview();
                    return;
                }
                if (s.equals("viewport")) {
                    final int[] touchPositions = NativeUImanager.touchPositions;
                    this.dragStartX = touchPositions[i];
                    this.dragStartY = touchPositions[next];
                    this.rotationX = 0.0f;
                }
            }
            else if (NativeUImanager.touchNames[next].equals("MOVE") && s.equals("viewport")) {
                final int[] touchPositions = NativeUImanager.touchPositions;
                final int y = touchPositions[next];
                this.zoom = this.zoom - (this.dragStartY - y) / this.viewportRect[3] * 0.8f;
                final int x = touchPositions[i];
                this.rotationX = this.rotationX + (this.dragStartX - x) / this.viewportRect[2];
                this.dragStartX = x;
                this.dragStartY = y;
            }
        }
    }

    /**
     * Touch handling for the production screen (state 2): start, back, recipe list, preview, and
     * slot selection and removal. With a tab open it also handles the list, the tab buttons,
     * details, use and lock.
     */
    private void handleProductListTouch() {
        final ScrollPanel scrollPanel = this.scrollers[0];
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[0]);
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String[] touchNames = NativeUImanager.touchNames;
            final String s = touchNames[i];
            if (touchNames[i + 1].equals("DOWN") && MainMenu.getNextMenuId() != 1) {
                if (this.activeTab == 0) {
                    // Production needs no running progress and at least one set slot. It then
                    // checks the recipe match, the owned count of the skill's kit item and
                    // canStartProduction. calcMaxCount decides the rest: 0 starts one production
                    // at once; otherwise a counter from 1 to the smaller of the kit total and the
                    // maximum opens, and updateScreen starts the chosen count.
                    if (s.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        if (this.progress == 0.0) {
                            int setCount = 0;
                            for (final ShopItem material : this.materials) {
                                if (material != null) {
                                    ++setCount;
                                }
                            }
                            if (setCount > 0) {
                                final int selectProductForProduction = this.selectProductForProduction(this.selectedIndex + 1);
                                int countMaterialTotal = this.countMaterialTotal(this.selectedIndex);
                                if (countMaterialTotal != 0 && this.canStartProduction(selectProductForProduction)) {
                                    final int maxCount = this.calcMaxCount(selectProductForProduction);
                                    if (maxCount == 0) {
                                        this.startProduction(selectProductForProduction, 1);
                                        return;
                                    }
                                    if (countMaterialTotal >= maxCount) {
                                        countMaterialTotal = maxCount;
                                    }
                                    if (GameConfig.strengtheningCountLabel == 1 && NativeConnection.getProductType(selectProductForProduction)) {
                                        this.dialog.setupCounter(ISFramework.getString("product_strengthening_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, countMaterialTotal);
                                        return;
                                    }
                                    this.dialog.setupCounter(ISFramework.getString("product_product_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, countMaterialTotal);
                                    return;
                                }
                                return;
                            }
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_set"));
                            return;
                        }
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_not_product"));
                        return;
                    }
                    if (s.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        this.nextState = 0;
                        return;
                    }
                    // With the V3 layout, the recipe list is loaded by a background task, and the
                    // state change waits in updateScreen until that task completes.
                    if (s.equals("button_hit2")) {
                        ISFramework.moveToPart(i);
                        this.nextState = 1;
                        if (GameConfig.productionLayoutV3 == 1) {
                            (this.task = new RecipeLoadTask()).start();
                            return;
                        }
                        return;
                    }
                    // Preview is offered only with the V3 layout and a matched recipe; the loop
                    // below still runs for the same touch.
                    if (s.equals("start_combined_hit") && GameConfig.productionLayoutV3 == 1 && this.selectedProductId > 0) {
                        ISFramework.moveToPart(i);
                        this.preparePreview(this.selectedProductId);
                    }
                    // Touching a slot opens the item panel for it. In production mode 2, a filled
                    // slot opens its item's category and scrolls to that item; otherwise tab 1
                    // opens with no selection.
                    for (int k = 0; k < ProductionScreen.slotCount; ++k) {
                        if (s.equals("white_hit" + k)) {
                            ISFramework.moveToPart(i);
                            this.activeSlot = k;
                            this.scrollOffset = 0;
                            if (GameConfig.productionMode == 2) {
                                final ShopItem material = this.materials[k];
                                if (material != null) {
                                    final int tab = ItemInventory.getInstance().getItemCategory(material.getItemType()) + 1;
                                    this.nextTab = tab;
                                    this.activeTab = tab;
                                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], tab);
                                    this.currentItems = ItemInventory.getInstance().getFilteredItems(this.activeTab - 1, 130);
                                    for (int l = 0; l < this.currentItems.size(); ++l) {
                                        if (((ShopItem) this.currentItems.get(l)).getVariant() == material.getVariant()) {
                                            this.selectedRow = l;
                                            // The row is kept near the middle of the list: rows
                                            // before 5 start at offset 0, later rows two rows
                                            // above themselves, and the last two rows pin to size
                                            // - 5. With 20 items, row 10 gives offset 8 and row 19
                                            // gives 15.
                                            this.scrollOffset = l < 5 ? 0 : l < this.currentItems.size() - 2 ? l - 2 : this.currentItems.size() - 5;
                                            final int itemSize = scrollPanel.getItemSize();
                                            scrollPanel.scrollTo(this.scrollOffset * itemSize);
                                        }
                                    }
                                    return;
                                }
                                this.nextTab = 1;
                                this.selectedRow = -1;
                                scrollPanel.reset();
                                scrollPanel.clearSelection();
                                return;
                            }
                            this.nextTab = 1;
                            this.selectedRow = -1;
                            scrollPanel.reset();
                            scrollPanel.clearSelection();
                            return;
                        }
                        if (this.materials[k] != null && s.equals("material_button_hit" + k)) {
                            ISFramework.moveToPart(i);
                            // setMaterialSlot also recomputes selectedProductId, so the goods name
                            // and difficulty follow the removal.
                            this.setMaterialSlot(k, null, 0);
                            return;
                        }
                    }
                    continue;
                }
                if (s.equals("back_hit")) {
                    ISFramework.moveToPart(i);
                    this.nextTab = 0;
                    return;
                }
            }
        }
        if (this.activeTab != 0) {
            scrollPanel.handleTouchFull(this.currentItems.size());
            if (scrollPanel.isChanged()) {
                if ((this.scrollOffset = (this.selectedRow = scrollPanel.getSelectedIndex()) - ProductionScreen.visibleRows) < 0) {
                    this.scrollOffset = 0;
                }
                if (scrollPanel.getRepeatCount() % 2 == 0) {
                    this.useSelectedItem();
                }
            }
            final String[] array = { "sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit" };
            final int updateTouchParts2 = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[1]);
            for (int n2 = 0; n2 < updateTouchParts2; n2 += 2) {
                final String[] touchNames = NativeUImanager.touchNames;
                final String s2 = touchNames[n2];
                final int next = n2 + 1;
                if (touchNames[next].equals("DOWN")) {
                    if (s2.equals("iw_desc_hit")) {
                        ISFramework.moveToPart(n2);
                        if (GameConfig.itemDetailDialog == 1) {
                            this.showingDetail ^= true;
                            return;
                        }
                        this.detailPage = this.detailPage + 1 & 1;
                        return;
                    }
                    for (int n3 = 0; n3 < 5; ++n3) {
                        if (s2.equals(array[n3])) {
                            ISFramework.moveToPart(n2);
                            this.nextTab = n3 + 1;
                            this.selectedRow = -1;
                            this.scrollOffset = 0;
                            scrollPanel.reset();
                            scrollPanel.clearSelection();
                            return;
                        }
                    }
                }
                else if (NativeUImanager.touchNames[next].equals("UP")) {
                    if (s2.equals("iw_use_hit")) {
                        if (this.selectedRow != -1) {
                            ISFramework.moveToPart(n2);
                        }
                        // useSelectedItem does nothing when no row is selected.
                        this.useSelectedItem();
                    }
                    else if (s2.equals("iw_lock_hit") && this.selectedRow < this.currentItems.size() && this.selectedRow != -1) {
                        ISFramework.moveToPart(n2);
                        final ShopItem shopItem = (ShopItem) this.currentItems.get(this.selectedRow);
                        final byte itemLock = (byte) (!shopItem.isUpdated() ? 1 : 0);
                        NativeConnection.ItemLock(shopItem.getVariant(), itemLock);
                        this.selectedRow = -1;
                        // Locking an item also removes it from every material slot that holds it.
                        if (itemLock == 1) {
                            for (int j = 0; j < ProductionScreen.slotCount; ++j) {
                                if (this.materials[j] != null && shopItem.getVariant() == this.materials[j].getVariant()) {
                                    this.setMaterialSlot(j, null, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch handling for the recipe list (state 1). List selection updates the detail; in the V3
     * layout, touching the recipe that is already highlighted opens its preview. Buttons return to
     * production, apply the recipe, page by five rows, switch the filter page, or toggle the
     * favorite.
     */
    private void handleRecipeTouch() {
        final ScrollPanel scrollPanel = this.scrollers[1];
        int n = this.itemList.size();
        final int itemSize = scrollPanel.getItemSize();
        scrollPanel.handleTouchFull(n);
        if (scrollPanel.isChanged()) {
            if (GameConfig.productionLayoutV3 == 0) {
                this.selectedItem = scrollPanel.getSelectedIndex();
                this.updateRecipeDetail();
            }
            else if (this.selectedItem == scrollPanel.getSelectedIndex()) {
                this.preparePreview(((NamedId) this.itemList.get(this.selectedItem)).getIndex());
            }
            else {
                this.selectedItem = scrollPanel.getSelectedIndex();
                this.updateRecipeDetail();
            }
        }
        final int updateTouchParts = NativeUImanager.updateTouchParts(ProductionScreen.ssaFiles[2]);
        int i = 0;
        // only the first DOWN touch is looked at
        while (i < updateTouchParts) {
            final String[] touchNames = NativeUImanager.touchNames;
            final String s = touchNames[i];
            if (!touchNames[i + 1].equals("DOWN")) {
                i += 2;
                continue;
            }
            if (s.equals("button_hit1")) {
                ISFramework.moveToPart(i);
                this.nextState = 2;
                return;
            }
            if (s.equals("button_hit0")) {
                if (n > 0) {
                    ISFramework.moveToPart(i);
                    this.applyRecipe();
                    return;
                }
            }
            else {
                if (s.equals("anime_hit0")) {
                    final int scrollOffset = scrollPanel.getScrollOffset();
                    int target;
                    // Previous page wraps from the top to the final position (size - 5) *
                    // itemSize; otherwise it goes back five rows. The highlighted recipe becomes
                    // the top visible row. With 12 recipes and itemSize 40, offset 0 goes to 280.
                    if (scrollOffset == 0) {
                        n -= 5;
                        target = n * itemSize;
                    }
                    else {
                        target = scrollOffset - itemSize * 5;
                    }
                    scrollPanel.scrollTo(target);
                    scrollPanel.setInitialSelection(this.selectedItem = scrollPanel.getScrollOffset() / itemSize);
                    this.updateRecipeDetail();
                    ISFramework.moveToPart(i);
                    return;
                }
                if (s.equals("anime_hit1")) {
                    final int scrollOffset = scrollPanel.getScrollOffset();
                    n -= 5;
                    // Next page wraps to 0 from the final position and otherwise advances five
                    // rows. With 12 recipes and itemSize 40, offset 80 goes to 280 and offset 280
                    // goes to 0.
                    scrollPanel.scrollTo(scrollOffset != n * itemSize ? scrollOffset + itemSize * 5 : 0);
                    scrollPanel.setInitialSelection(this.selectedItem = scrollPanel.getScrollOffset() / itemSize);
                    this.updateRecipeDetail();
                    ISFramework.moveToPart(i);
                    return;
                }
                // Filter changes and favorite toggles run on background tasks; handleInput ignores
                // touches until they finish.
                if (s.equals("page_left_hit") || s.equals("page_right_hit")) {
                    final int n2 = s.equals("page_left_hit") ? -1 : 1;
                    (this.task = new PageSwitchTask(n2)).start();
                    ISFramework.moveToPart(i);
                    return;
                }
                if (s.equals("button_hit2") && n > 0) {
                    (this.task = new FavoriteToggleTask((NamedId) this.itemList.get(this.selectedItem))).start();
                    ISFramework.moveToPart(i);
                    return;
                }
            }
            break;
        }
    }

    /**
     * Polls the native production state every update. State 1 waits for the server, with a timeout
     * at 10000. States 2 and 4 fetch a result, move the native state to 3 and show the result
     * frame. State 3 runs the progress timer and, once it passes the limit, refreshes the slots
     * and logs the result. State 5 is an error that resets everything.
     */
    private void updateProductState() {
        final int state = NativeConnection.getProductState();
        this.productState = state;
        switch (state) {
            case 1: {
                if ((this.serverTimer += FrameTimer.getFrameDelta()) > 10000.0) {
                    this.progress = 0.0;
                    this.serverTimer = 0.0;
                    NativeConnection.ProductInitialize();
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
                }
                break;
            }
            case 2: {
                this.result = NativeConnection.getProbabilityResult();
                NativeConnection.setProductState(3);
                this.showResultFrame();
                break;
            }
            case 3: {
                if ((this.progress += FrameTimer.getFrameDelta()) > this.getProgressLimit()) {
                    this.progress = 0.0;
                    // After a production, each slot is re-read from the inventory by variant. An
                    // item that has vanished, or that now has fewer units than the slot requires,
                    // empties the slot; otherwise the fresh instance replaces the old one.
                    for (int i = 0; i < ProductionScreen.slotCount; ++i) {
                        if (this.materials[i] != null) {
                            final ShopItem item = ItemInventory.getInstance().findItem(this.materials[i].getVariant());
                            if (item == null) {
                                this.setMaterialSlot(i, null, 0);
                            }
                            else if (this.materialCounts[i] > item.getDisplayedSlots()) {
                                this.setMaterialSlot(i, null, 0);
                            }
                            else {
                                this.materials[i] = item;
                            }
                        }
                    }
                    // The native state is reset before the result is logged, so isProducing turns
                    // false once progress is also back at 0.
                    NativeConnection.ProductInitialize();
                    if (this.screenState == 2) {
                        this.showProductResult();
                        if (GameConfig.productionMode == 2) {
                            if (GameConfig.productionFrameAlt == 1) {
                                NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 9);
                                return;
                            }
                            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
                            return;
                        }
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
                        return;
                    }
                    if (this.screenState == 3) {
                        this.showCombineResult();
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 5);
                        return;
                    }
                }
                break;
            }
            case 4: {
                this.result = NativeConnection.getProductResult();
                NativeConnection.setProductState(3);
                this.showResultFrame();
                break;
            }
            case 5: {
                ISFramework.showToast("エラー");
                this.progress = 0.0;
                this.serverTimer = 0.0;
                NativeConnection.ProductInitialize();
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Selects the result frame of the main layout: for production 10 or 8 in production mode 2 and
     * 3 otherwise, for combine 6.
     */
    private void showResultFrame() {
        if (this.screenState == 2) {
            if (GameConfig.productionMode == 2) {
                if (GameConfig.productionFrameAlt == 1) {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 10);
                    return;
                }
                NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 8);
                return;
            }
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 3);
            return;
        }
        if (this.screenState == 3) {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 6);
        }
    }

    /**
     * Applies the nextState and nextTab values written by the handlers; the entry work runs only
     * when a value actually changes.
     */
    private void updateScreenState() {
        if (this.screenState != this.nextState) {
            this.screenState = this.nextState;
            switch (this.nextState) {
                case 0: {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 4);
                    this.scrollOffset = 0;
                    this.selectedItem = 0;
                    break;
                }
                case 1: {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[2], ProductionScreen.recipeFrame);
                    final int skill = this.selectedIndex;
                    final int n = skill + 1;
                    if (GameConfig.productionLayoutV3 == 0) {
                        // Without V3, the recipe list is fetched here for the capped skill level
                        // plus recipeLevelSlack. With V3, RecipeLoadTask has already set itemList
                        // before the state change is allowed.
                        this.itemList = NativeConnection.getRecipeList(n, Math.min(this.skillLevels[skill], this.levelCap) + this.recipeLevelSlack);
                    }
                    final ScrollPanel scrollPanel = this.scrollers[1];
                    final int itemSize = scrollPanel.getItemSize();
                    // Scrolls so the highlighted recipe is the third visible row.
                    scrollPanel.scrollTo((this.selectedItem - 2) * itemSize);
                    scrollPanel.setInitialSelection(this.selectedItem);
                    this.updateRecipeDetail();
                    break;
                }
                case 2: {
                    if (GameConfig.productionMode == 2) {
                        if (GameConfig.productionFrameAlt == 1) {
                            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 9);
                        }
                        else {
                            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 7);
                        }
                    }
                    else {
                        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 2);
                    }
                    this.nextTab = 0;
                    this.selectedRow = -1;
                    this.scrollers[0].scrollTo(0);
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[3], 1);
                    // The recipe match is recomputed on entry, since applyRecipe may have just
                    // filled the slots.
                    this.selectedProductId = this.selectProductForProduction(this.selectedIndex + 1);
                    break;
                }
                case 3: {
                    NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[0], 5);
                    this.nextTab = 0;
                    this.selectedRow = -1;
                    this.scrollers[0].scrollTo(0);
                    break;
                }
                default:
                    break;
            }
        }
        if (this.activeTab != this.nextTab) {
            this.activeTab = this.nextTab;
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], this.nextTab);
            // Closing the panel empties the item list so no stale rows remain.
            if (this.activeTab == 0) {
                this.currentItems.clear();
            }
        }
    }

    /**
     * Success percent for the combine screen; target and material must be set. Strength uses the
     * target's grade, (star - 1) % 5 + 1: weapons (item type low four bits equal to 3) score
     * upgrades capped at 15 plus 5, other items upgrades capped at 6 times 2.5 plus 5, and both
     * add 50 - 10 * grade. Addition starts at 100, subtracts 2 per attack or 5 per defense
     * upgrade, then 5 times the material's (star - 1) % 5. The support bonus comes from the rate
     * tables by item id.
     */
    private int getSuccessChance() {
        int n2 = 0;
        final int[] strengthRates = { 0, 5, 10, 20, 40, 0, 0, 0, 0, 0, 0, 20 };
        final int[] appendRates = { 0, 10, 20, 30, 40, 0, 0, 50 };
        int attackCap = 15;
        final int defenseCap = 6;
        int supportBonus;
        if (this.selectedIndex == 6) {
            final int grade = (this.combineSlots[0].getStarRating() - 1) % 5 + 1;
            int base;
            if ((this.combineSlots[0].getItemType() & 0xF) == 3) {
                final int upgrades = this.combineSlots[0].getAttack() - NativeConnection.getItemData(this.combineSlots[0].getItemId()).cost;
                // A weapon 4 upgrades up with target grade 2 gives 4 + 5 + 30 = 39.
                if (upgrades <= 15) {
                    attackCap = upgrades;
                }
                attackCap += 5;
                base = attackCap + (50 - grade * 10);
            }
            else {
                final int upgrades = this.combineSlots[0].getDefense() - NativeConnection.getItemData(this.combineSlots[0].getItemId()).power;
                // Defense 3 above power with grade 2 gives 3 * 250 / 100 + 5 + 30 = 7 + 35 = 42.
                base = (upgrades <= 6 ? upgrades : defenseCap) * 250 / 100 + 5 + (50 - grade * 10);
            }
            if (this.combineSlots[2] != null) {
                supportBonus = 0;
                for (int i = 0; i < 12; i++) {
                    if (this.combineSlots[2].getItemId() == ProductionScreen.strengthItemIds[i]) {
                        supportBonus = strengthRates[i];
                    }
                }
            }
            else {
                supportBonus = 0;
            }
            n2 = base;
        }
        else if (this.selectedIndex == 7) {
            final int grade = (this.combineSlots[1].getStarRating() - 1) % 5;
            int base;
            if ((this.combineSlots[0].getItemType() & 0xF) == 3) {
                final int upgrades = this.combineSlots[0].getAttack() - NativeConnection.getItemData(this.combineSlots[0].getItemId()).cost;
                base = 100 - (upgrades <= 15 ? upgrades : attackCap) * 2;
            }
            else {
                final int upgrades = this.combineSlots[0].getDefense() - NativeConnection.getItemData(this.combineSlots[0].getItemId()).power;
                base = 100 - (upgrades <= 6 ? upgrades : defenseCap) * 5;
            }
            // A weapon with 10 attack upgrades and a material of star 3 gives 100 - 20 - 10 = 70
            // before the bonus.
            final int total = base - grade * 5;
            if (this.combineSlots[2] != null) {
                supportBonus = 0;
                for (int i = 0; i < 8; i++) {
                    if (this.combineSlots[2].getItemId() == ProductionScreen.appendItemIds[i]) {
                        supportBonus = appendRates[i];
                    }
                }
            }
            else {
                supportBonus = 0;
            }
            n2 = total;
        }
        else {
            supportBonus = 0;
        }
        return n2 + supportBonus;
    }

    /**
     * True when the variant sits in any of the player's nine equipment slots.
     */
    private Boolean isEquippedItem(final int n) {
        for (int i = 0; i < 9; i++) {
            if (n == PlayerActor.getInstance2().getEquipSlot(i)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Builds the 11 entries that drawPreview lays out three per row: name, blank, price; category,
     * slot count, first slot; attack, defense, second slot; star grade and the untradable note.
     * Slot and grade data appear only when hasSlotInfo is true, and an empty card id shows the
     * empty slot text.
     */
    private String[] buildPreviewInfo(final ShopItem shopItem, final boolean hasSlotInfo) {
        final String[] slotNames = new String[2];
        final String empty = "";
        slotNames[0] = "";
        slotNames[1] = "";
        short grade;
        short slotNum;
        if (hasSlotInfo) {
            grade = shopItem.getStarRating();
            slotNum = shopItem.getSlotNum();
            for (int i = 0; i < slotNum; i++) {
                final int cardId = shopItem.getSlotCards()[i];
                slotNames[i] = cardId == 0 ? ISFramework.getString("shop_information_empty_slot") : NativeConnection.getItemData(cardId).name;
            }
        }
        else {
            grade = 0;
            slotNum = 0;
        }
        final String priceFormat = ReportConfig.getLanguageType() == 1 ? ISFramework.getString("shop_information_price_english") : ISFramework.getString("shop_information_price");
        return new String[] { shopItem.getRefinedName(), "", String.format(priceFormat, Integer.valueOf(shopItem.getPrice())) + "s", "[" + shopItem.getCategoryLabel() + "]",
                hasSlotInfo ? String.format(ISFramework.getString("shop_information_slot"), Integer.valueOf(slotNum)) : "", slotNames[0],
                String.format(ISFramework.getString("shop_information_atk"), Short.valueOf(shopItem.getAttack())),
                String.format(ISFramework.getString("shop_information_def"), Short.valueOf(shopItem.getDefense())), slotNames[1],
                ScriptManager.getInstance().getState().getStarGradeText(grade), !shopItem.isTradable() ? ISFramework.getString("cant_trade") : empty };
    }

    /**
     * Sums the quantity of all plain owned items with this item id; for event items, only stacks
     * with the same attack value count. Stacks of 5 and 3 give 8. As soon as a non-plain item is
     * met, it returns 1.
     */
    private int countOwnedMaterial(final ShopItem shopItem) {
        int n = 0;
        for (final ShopItem shopItem2 : (Vector<ShopItem>) ItemInventory.getInstance().findItemsById(shopItem.getItemId())) {
            if (shopItem2.isPlainItem()) {
                int quantity;
                if (shopItem.isEvent()) {
                    if (shopItem.getAttack() != shopItem2.getAttack()) {
                        continue;
                    }
                    quantity = shopItem2.getDisplayedSlots();
                }
                else {
                    quantity = shopItem2.getDisplayedSlots();
                }
                n += quantity;
                continue;
            }
            return 1;
        }
        return n;
    }

    /**
     * Short form of buildPreviewInfo with the same 11 positions, for items without slots.
     */
    private String[] buildSimplePreviewInfo(final ShopItem shopItem) {
        final String priceFormat = ReportConfig.getLanguageType() == 1 ? ISFramework.getString("shop_information_price_english") : ISFramework.getString("shop_information_price");
        return new String[] { shopItem.getRefinedName(), "", String.format(priceFormat, Integer.valueOf(shopItem.getPrice())) + "s", "[" + shopItem.getCategoryLabel() + "]", "", "", "", "", "", "", shopItem.isTradable() ? "" : ISFramework.getString("cant_trade") };
    }

    /**
     * Maps the set slots to item id and required count, then asks the native side for a matching
     * recipe of skill n (one-based), with each skill's level capped and raised by
     * materialLevelSlack. Two slots holding the same item id give -1 without asking.
     */
    private int selectProductForProduction(final int n) {
        final TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            final ShopItem material = this.materials[i];
            if (material != null) {
                final int itemId = material.getItemId();
                final int n2 = this.materialCounts[i];
                if (treeMap.containsKey(itemId)) {
                    return -1;
                }
                treeMap.put(itemId, n2);
            }
        }
        final int[] array = new int[6];
        for (int j = 0; j < 6; ++j) {
            array[j] = Math.min(this.skillLevels[j], this.levelCap) + this.materialLevelSlack;
        }
        return NativeConnection.findRecipe(n, array, treeMap);
    }

    /**
     * True for three goods item indexes; calcMaxCount keeps those goods out of bulk production.
     */
    private boolean isSpecialGoods(final int n) {
        final ItemCategory itemCategory = NativeConnection.getItemData(NativeConnection.getProductGoodsID(n));
        if (itemCategory != null) {
            switch (itemCategory.index) {
                case 8532:
                case 8533:
                case 8534: {
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Start condition for combining: target and material must be set and at least one item with id
     * 9195 must be owned. Each failure logs its own message.
     */
    private boolean checkCombineMaterials() {
        if (this.combineSlots[0] != null && this.combineSlots[1] != null) {
            new Vector();
            if (ItemInventory.getInstance().findItemsById(9195).size() == 0) {
                final String string2 = ISFramework.getString("equip_combined_not_kit");
                ChatLogView.getInstance().addMessage(8, 0, string2);
                return false;
            }
            return true;
        }
        final String string = ISFramework.getString("equip_combined_item_not_select");
        ChatLogView.getInstance().addMessage(8, 0, string);
        return false;
    }

    /**
     * Narrows the inventory list to the items allowed in activeSlot. For the support slot it
     * returns a new list of unbound items whose id is in the support list of the current combine
     * type. For the other slots it removes, in place, items of the listed types, bound items and,
     * for the material slot, equipped items, and then applies the strength or addition pairing
     * rules.
     */
    private Vector filterByProductSlot(final Vector vector) {
        if (this.activeSlot == 2) {
            final Iterator iterator = vector.iterator();
            final Vector vector2 = new Vector();
            while (iterator.hasNext()) {
                final ShopItem shopItem = (ShopItem) iterator.next();
                if (shopItem.isBound()) {
                    iterator.remove();
                    continue;
                }
                if (this.selectedIndex != 6) {
                    if (this.selectedIndex != 7) {
                        continue;
                    }
                    for (int n = 0; n < ProductionScreen.appendItemIds.length; n++) {
                        if (shopItem.getItemId() == ProductionScreen.appendItemIds[n]) {
                            vector2.add(shopItem);
                            break;
                        }
                    }
                    continue;
                }
                for (int n = 0; n < ProductionScreen.strengthItemIds.length; n++) {
                    if (shopItem.getItemId() == ProductionScreen.strengthItemIds[n]) {
                        vector2.add(shopItem);
                        break;
                    }
                }
            }
            return vector2;
        }
        final Iterator iterator2 = vector.iterator();
        while (iterator2.hasNext()) {
            final ShopItem shopItem2 = (ShopItem) iterator2.next();
            final int n2 = (shopItem2.getStarRating() - 1) % 5 + 1;
            if (shopItem2.getItemType() == 132 || shopItem2.getItemType() == 148 || shopItem2.getItemType() == 24 || shopItem2.getItemType() == 88 || shopItem2.getItemType() == 104 || shopItem2.getItemType() == 120 || shopItem2.getItemType() == 136) {
                iterator2.remove();
                continue;
            }
            if (shopItem2.isBound()) {
                iterator2.remove();
                continue;
            }
            if (this.activeSlot == 1 && PlayerActor.getInstance2().hasEquipmentId(shopItem2.getVariant())) {
                iterator2.remove();
                continue;
            }
            // Strength materials must be sellable to an NPC and must not be a special variant.
            if (this.selectedIndex == 6 && this.activeSlot == 1 && shopItem2.isSpecialVariant()) {
                iterator2.remove();
                continue;
            }
            if (this.selectedIndex == 6) {
                if (this.activeSlot == 1 && !shopItem2.isSellableToNpc()) {
                    iterator2.remove();
                    continue;
                }
                final ShopItem target = this.combineSlots[0];
                // Once both slots are filled, a candidate for either slot must be a different
                // instance with the same item type and the same star rating as the item in the
                // other slot.
                if (target != null && this.combineSlots[1] != null) {
                    for (int i = 0; i < 2; ++i) {
                        final ShopItem slot = this.combineSlots[i];
                        if (slot != null && i != this.activeSlot) {
                            if (slot.getVariant() == shopItem2.getVariant()) {
                                iterator2.remove();
                            }
                            else if (shopItem2.getItemType() != this.combineSlots[i].getItemType() || shopItem2.getStarRating() != this.combineSlots[i].getStarRating()) {
                                iterator2.remove();
                            }
                        }
                    }
                    continue;
                }
                // With no partner yet, strength accepts grades 1 to 4, where grade is (star - 1) %
                // 5 + 1. Star 5 gives grade 5 and is removed; star 6 gives grade 1 and stays.
                if (target == null && this.combineSlots[1] == null) {
                    if (n2 >= 1 && n2 <= 4) {
                        continue;
                    }
                    iterator2.remove();
                    continue;
                }
                if (target != null && this.combineSlots[1] == null && this.activeSlot == 0) {
                    if (n2 >= 1 && n2 <= 4) {
                        continue;
                    }
                    iterator2.remove();
                    continue;
                }
                final ShopItem material = this.combineSlots[1];
                if (material != null && target == null && this.activeSlot == 1) {
                    if (n2 >= 1 && n2 <= 4) {
                        continue;
                    }
                    iterator2.remove();
                    continue;
                }
                if (target != null && this.activeSlot != 0 || material != null && this.activeSlot != 1) {
                    for (int j = 0; j < 2; ++j) {
                        final ShopItem slot = this.combineSlots[j];
                        if (slot != null && j != this.activeSlot) {
                            if (slot.getVariant() == shopItem2.getVariant()) {
                                iterator2.remove();
                            }
                            else if (shopItem2.getItemType() != this.combineSlots[j].getItemType() || shopItem2.getStarRating() != this.combineSlots[j].getStarRating()) {
                                iterator2.remove();
                            }
                        }
                    }
                }
                continue;
            }
            // For addition, a partner requires the same item type but a different star rating, and
            // material candidates need a star rating of at least 1.
            if (this.selectedIndex == 7) {
                final ShopItem target = this.combineSlots[0];
                if (target != null && this.combineSlots[1] != null) {
                    for (int k = 0; k < 2; ++k) {
                        final ShopItem slot = this.combineSlots[k];
                        if (slot != null && k != this.activeSlot) {
                            if (slot.getVariant() == shopItem2.getVariant()) {
                                iterator2.remove();
                            }
                            else if (shopItem2.getItemType() != this.combineSlots[k].getItemType() || shopItem2.getStarRating() == this.combineSlots[k].getStarRating() || this.activeSlot == 1 && shopItem2.getStarRating() < 1) {
                                iterator2.remove();
                            }
                        }
                    }
                    continue;
                }
                if (target == null && this.combineSlots[1] == null) {
                    if (this.activeSlot == 1 && shopItem2.getStarRating() < 1) {
                        iterator2.remove();
                    }
                    continue;
                }
                if (target != null && this.combineSlots[1] == null) {
                    final int slotIndex = this.activeSlot;
                    if (slotIndex == 0) {
                        if (slotIndex == 1 && shopItem2.getStarRating() < 1) {
                            iterator2.remove();
                        }
                        continue;
                    }
                }
                final ShopItem material = this.combineSlots[1];
                if (material != null && target == null) {
                    final int slotIndex = this.activeSlot;
                    if (slotIndex == 1) {
                        if (slotIndex == 1 && shopItem2.getStarRating() < 1) {
                            iterator2.remove();
                        }
                        continue;
                    }
                }
                if (target != null && this.activeSlot != 0 || material != null && this.activeSlot != 1) {
                    for (int l = 0; l < 2; ++l) {
                        final ShopItem slot = this.combineSlots[l];
                        if (slot != null && l != this.activeSlot) {
                            if (slot.getVariant() == shopItem2.getVariant()) {
                                iterator2.remove();
                            }
                            else if (shopItem2.getItemType() != this.combineSlots[l].getItemType() || shopItem2.getStarRating() == this.combineSlots[l].getStarRating() || this.activeSlot == 1 && shopItem2.getStarRating() < 1) {
                                iterator2.remove();
                            }
                        }
                    }
                }
            }
        }
        return vector;
    }

    private void clearCombineOfItem(final int n) {
        for (int i = 0; i < 3; ++i) {
            final ShopItem slot = this.combineSlots[i];
            if (slot != null && n == slot.getVariant()) {
                this.combineSlots[i] = null;
            }
        }
    }

    private void setCombineSlot(final int n, final ShopItem shopItem) {
        this.combineSlots[n] = shopItem;
    }

    /**
     * Synchronized because background tasks call it while favorites can be replaced. It builds the
     * recipe's record and compares it against each loaded favorite.
     */
    private synchronized boolean hasFavorite(final NamedId namedId) {
        final FavoriteRecord record = this.toFavoriteRecord(namedId);
        for (final FavoriteRecord other : (Vector<FavoriteRecord>) this.favorites) {
            if (record.matches(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every slot change recomputes selectedProductId, so the goods name, difficulty and check
     * button follow the current materials.
     */
    private void setMaterialSlot(final int n, final ShopItem shopItem, final int n2) {
        this.materials[n] = shopItem;
        this.materialCounts[n] = n2;
        this.selectedProductId = this.selectProductForProduction(this.selectedIndex + 1);
    }

    /**
     * Frees every slot holding this variant, so the same item is not set in two slots.
     */
    private void clearMaterialOfItem(final int n) {
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            final ShopItem material = this.materials[i];
            if (material != null && n == material.getVariant()) {
                this.setMaterialSlot(i, null, 0);
            }
        }
    }

    /**
     * Largest count the production dialog offers for recipe n, or 0 for a single immediate
     * production. Bulk is allowed when skill 7427 is known, the goods are not special, and the
     * recipe level is at least 10 below the capped skill level. Without bulk, non-plural recipes
     * and recipes at or above the capped level give 0.
     */
    private int calcMaxCount(final int n) {
        int bulkAllowed;
        if (SkillRegistry.getInstance().findById(7427) != null && !this.isSpecialGoods(n) && NativeConnection.getRecipeLevel(n) + 10 <= Math.min(this.skillLevels[this.selectedIndex], this.levelCap)) {
            bulkAllowed = 1;
        }
        else {
            bulkAllowed = 0;
        }
        if (bulkAllowed == 0) {
            if (!NativeConnection.getProductPlural(n)) {
                return 0;
            }
            if (NativeConnection.getRecipeLevel(n) >= Math.min(this.skillLevels[this.selectedIndex], this.levelCap)) {
                return 0;
            }
        }
        // The count is limited by the scarcest material: owned units divided by the required
        // count, so 23 owned with 5 needed allows 4. A set item no longer in the inventory gives
        // 0.
        int n2 = -1;
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            final ShopItem material = this.materials[i];
            if (material != null) {
                final int variant = material.getVariant();
                final int n3 = this.materialCounts[i];
                final ShopItem item = ItemInventory.getInstance().findItem(variant);
                if (item == null) {
                    return 0;
                }
                final int n4 = this.countOwnedMaterial(item) / n3;
                if (n2 == -1 || n2 > n4) {
                    n2 = n4;
                }
            }
        }
        int n5 = 99;
        // With bulk, normal goods that have slots are also limited by free inventory space, and
        // upgrade recipes get 99 directly.
        if (bulkAllowed != 0) {
            if (!NativeConnection.getProductType(n)) {
                final ItemCategory itemCategory = NativeConnection.getItemData(NativeConnection.getProductGoodsID(n));
                if (itemCategory != null && new ShopItem(itemCategory).hasSlots()) {
                    n2 = Math.min(n2, ItemInventory.getInstance().getRemainingCapacity());
                }
            }
            else {
                n2 = 99;
            }
        }
        // Counts above 99 become 99, and -1 (no set slot) becomes 0.
        if (n2 <= 99) {
            n5 = n2;
        }
        if (n5 == -1) {
            return 0;
        }
        return n5;
    }

    /**
     * Draws the current state, then the overlays in order: preview, item detail dialog, and the
     * shared dialog on top of everything.
     */
    public void draw() {
        switch (this.screenState) {
            case 0: {
                this.drawSkillSelect();
                break;
            }
            case 1: {
                this.drawRecipeList();
                break;
            }
            case 2: {
                this.drawProductScreen();
                break;
            }
            case 3: {
                this.drawCombineScreen();
                break;
            }
            default:
                break;
        }
        if (GameConfig.productionLayoutV3 == 1 && this.previewActive) {
            this.drawPreview();
        }
        if (this.showingDetail) {
            if (this.selectedRow >= 0 && this.selectedRow < this.currentItems.size()) {
                final ShopItem shopItem = (ShopItem) this.currentItems.get(this.selectedRow);
                ShopDialog.getInstance().drawShopDialog(shopItem);
            }
            else {
                this.showingDetail = false;
            }
        }
        this.dialog.draw();
    }

    /**
     * Resets the screen to skill selection, reloads layouts and skill values, and sets up the
     * scroll lists and the preview geometry. It must run before draw and input use positions,
     * skill levels or the level cap.
     */
    public void initialize() {
        this.nextState = 0;
        this.screenState = 0;
        this.selectedIndex = -1;
        this.previewActive = false;
        this.loadResources();
        final Vector values = NativeConnection.getProductSkillValues();
        for (int i = 0; i < 6; ++i) {
            this.skillLevels[i] = ((Integer) values.get(i)).intValue() / 100;
            this.skillExp[i] = (Integer) values.get(i);
        }
        for (int i = 0; i < ProductionScreen.slotCount; ++i) {
            this.materials[i] = null;
            this.materialCounts[i] = 0;
        }
        for (int j = 0; j < 3; ++j) {
            this.combineSlots[j] = null;
        }
        this.timer = 2000;
        this.blinkOn = false;
        this.scrollOffset = 0;
        this.itemList.clear();
        this.selectedItem = 0;
        this.activeTab = 0;
        this.nextTab = 0;
        this.currentItems.clear();
        this.selectedRow = -1;
        this.activeSlot = 0;
        this.selectedProductId = 0;
        this.filterIndex = 0;
        for (int k = 0; k < 6; ++k) {
            this.skillBonuses[k] = 0;
        }
        this.dialog.reset();
        this.dialog.loadResources();
        this.detailPage = 0;
        this.serverTimer = 0.0;
        this.productState = 0;
        NativeConnection.ProductInitialize();
        this.progress = 0.0;
        // Production mode 2 widens both level slacks to 10.
        if (GameConfig.productionMode == 2) {
            this.recipeLevelSlack = 10;
            this.materialLevelSlack = 10;
        }
        // The environment value read here is the cap that every level calculation on this screen
        // clamps to.
        this.levelCap = NativeConnection.getEnviromentValue(FileSizeTable.EnvironmentFlag.ENV_PRODUCTIONLEVELCAP.ordinal());
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 1);
        // scrollers[0] uses the item panel layout with visibleRows rows; scrollers[1] uses the
        // recipe layout with 5 rows.
        final int[] array = { 1, 2 };
        final int[] array2 = { ProductionScreen.visibleRows, 5 };
        for (int l = 0; l < 2; ++l) {
            this.scrollers[l].setParts(ProductionScreen.ssaFiles[array[l]], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
            this.scrollers[l].setup(array2[l], ScrollPanel.TouchMode.TOUCH_UP);
        }
        if (GameConfig.productionLayoutV3 == 1) {
            NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[6], 2);
            final int[] partsPosition = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[6], "viewport");
            this.viewportRect[0] = partsPosition[0];
            // GL viewports count y from the bottom, so the part's bottom edge is converted: a
            // screen height of 720 and a bottom of 600 give y 120.
            final int screenHeight = GlTextRenderer.getScreenHeight();
            final int bottom = partsPosition[3];
            this.viewportRect[1] = screenHeight - bottom;
            this.viewportRect[2] = partsPosition[2] - partsPosition[0];
            this.viewportRect[3] = bottom - partsPosition[1];
            this.infoColumnWidth = (NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[6], "information_center0")[0] - NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[6], "information_str0")[0]) * 2;
            for (int n = 0; n < 12; ++n) {
                this.infoRows[n] = NativeUImanager.getPartsPosition(ProductionScreen.ssaFiles[6], "information_str" + n);
            }
        }
        this.task = null;
        this.showingDetail = false;
        NativeUImanager.gotoFrame(ProductionScreen.ssaFiles[1], 0);
    }

    /**
     * Deletes all layouts through onStop, then hides the loading indicator if it is visible.
     */
    @Override
    protected void onStart() {
        this.onStop();
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
        }
    }

    /**
     * Deletes each layout named in ssaFiles.
     */
    @Override
    public void onStop() {
        for (final String s : ProductionScreen.ssaFiles) {
            NativeUImanager.deleteSsaFile(s);
        }
    }

    /**
     * Per-frame update: dialog, cooldown, pending state changes, item list refresh, per-state
     * dialog results and animations, native product polling, then the automatic close checks.
     */
    public void updateScreen() {
        if (GameConfig.productionLayoutV3 == 1 && ChatLogView.getInstance().getMode() != 3) {
            ChatLogView.getInstance().setState(9);
        }
        this.dialog.update();
        final double cooldown = this.cooldown;
        if (cooldown > 0.0 && (this.cooldown = cooldown - FrameTimer.getFrameDelta()) < 0.0) {
            this.cooldown = 0.0;
        }
        if (GameConfig.productionLayoutV3 == 0) {
            this.updateScreenState();
        }
        else {
            // A finished task's onComplete runs here, on the update thread, which publishes the
            // worker's results to the fields. State changes wait while a task is still running.
            final Thread running = this.task;
            if (running != null && !running.isAlive()) {
                this.task.onComplete();
                this.task = null;
            }
            if (this.task == null) {
                this.updateScreenState();
            }
        }
        // The open tab's list is rebuilt on every update. Production skills use the category list
        // with filter value 130; combine uses filterByProductSlot on the category's items.
        if (this.activeTab != 0) {
            if (this.selectedIndex < 6) {
                this.currentItems = ItemInventory.getInstance().getFilteredItems(this.activeTab - 1, 130);
            }
            else {
                this.currentItems = this.filterByProductSlot(ItemInventory.getInstance().getItemsByCategory(this.activeTab - 1));
            }
        }
        switch (this.screenState) {
            case 1: {
                NativeUImanager.addAnimTime(ProductionScreen.ssaFiles[4], (int) FrameTimer.getFrameDelta());
                NativeUImanager.addAnimTime(ProductionScreen.ssaFiles[5], (int) FrameTimer.getFrameDelta());
                this.scrollers[1].onItemCountChanged(this.itemList.size());
                break;
            }
            case 2: {
                if (this.activeTab != 0) {
                    // With a tab open, result 0 is the counter from useSelectedItem: any slot
                    // holding the selected item is freed, the item goes into activeSlot with the
                    // chosen count, and the panel closes. Without a tab, result 0 is the
                    // production counter, and production starts with the chosen count.
                    if (this.dialog.isFinished()) {
                        if (this.dialog.getResult() == 0) {
                            this.clearMaterialOfItem(((ShopItem) this.currentItems.get(this.selectedRow)).getVariant());
                            this.setMaterialSlot(this.activeSlot, (ShopItem) this.currentItems.get(this.selectedRow), this.dialog.getNumber());
                            this.scrollOffset = 0;
                            this.nextTab = 0;
                            this.selectedRow = -1;
                        }
                        this.dialog.reset();
                    }
                }
                else if (this.dialog.isFinished()) {
                    if (this.dialog.getResult() == 0) {
                        this.startProduction(this.selectProductForProduction(this.selectedIndex + 1), this.dialog.getNumber());
                    }
                    this.dialog.reset();
                }
                break;
            }
            case 3: {
                if (this.activeTab != 0) {
                    // With a tab open, an OK result closes the panel. An empty list shows a
                    // message for the slot being filled, once per dialog.
                    if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                        this.scrollOffset = 0;
                        this.nextTab = 0;
                        this.selectedRow = -1;
                        this.dialog.reset();
                        break;
                    }
                    if (this.currentItems.size() == 0 && !this.dialog.isShown()) {
                        final int slot = this.activeSlot;
                        if (slot == 0) {
                            this.dialog.setupMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_target") }, ISFramework.getString("ok"));
                        }
                        else if (slot == 1) {
                            this.dialog.setupMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_material") }, ISFramework.getString("ok"));
                        }
                        else {
                            this.dialog.setupMessage(new String[] { "", ISFramework.getString("equip_combined_item_not_support") }, ISFramework.getString("ok"));
                        }
                    }
                }
                else {
                    // Without a tab, result 0 confirms the combine: target, material and support
                    // variants (0 when there is no support) are sent for the current combine type.
                    // Result 1 just closes the dialog.
                    if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                        final ShopItem support = this.combineSlots[2];
                        int variant;
                        if (support != null) {
                            variant = support.getVariant();
                        }
                        else {
                            variant = 0;
                        }
                        if (this.selectedIndex == 6) {
                            NativeConnection.sendEquipStrengthMaterialData(this.combineSlots[0].getVariant(), this.combineSlots[1].getVariant(), variant);
                        }
                        else if (this.selectedIndex == 7) {
                            NativeConnection.sendEquipAppendMaterialData(this.combineSlots[0].getVariant(), this.combineSlots[1].getVariant(), variant);
                        }
                        this.dialog.reset();
                        break;
                    }
                    if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                        this.dialog.reset();
                        break;
                    }
                }
                // The blink timer only runs while a support item is set.
                if (this.combineSlots[2] != null && (this.timer = (short) (int) (this.timer - FrameTimer.getFrameDelta())) < 0) {
                    this.blinkOn ^= true;
                    this.timer = 2000;
                }
                break;
            }
            default:
                break;
        }
        this.scrollers[0].onItemCountChanged(this.currentItems.size());
        this.updateProductState();
        // With no live mobs and no target, the screen closes itself once nothing is being produced
        // and the overflow (cram) list holds items, which the swap screen takes. When combat is
        // going on, it closes with an error message unless production is in progress.
        if (!MobCache.getInstance().hasLiveMobs() && PlayerActor.getInstance2().getTargetIndex() == -1) {
            if (!this.isProducing() && ItemInventory.getInstance().getCramItems().size() > 0) {
                ChatSender.send(3);
                return;
            }
        }
        else if (!this.isProducing()) {
            ChatSender.send(3);
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
        }
    }

    /**
     * The inverse of isProducing.
     */
    public boolean isIdle() {
        return !this.isProducing();
    }

    /**
     * Busy while progress is positive or the native product state is nonzero.
     */
    public Boolean isProducing() {
        if (this.progress > 0.0) {
            return Boolean.TRUE;
        }
        if (this.productState != 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Skips a leading field and returns the next four bytes, or four -1 bytes when no data exists.
     * calcProductChance uses bytes 0 and 1 for the bonus and byte 3 for the skill.
     */
    public byte[] readFortuneInfo() throws IOException {
        final byte[] array = { -1, -1, -1, -1 };
        final byte[] fortuneInfo = NativeConnection.getFortuneInfo();
        if (fortuneInfo == null) {
            return array;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fortuneInfo);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        NativeConnection.readField(dataInputStream);
        final byte m0 = NativeConnection.readByte(dataInputStream);
        final byte m2 = NativeConnection.readByte(dataInputStream);
        final byte m3 = NativeConnection.readByte(dataInputStream);
        final byte m4 = NativeConnection.readByte(dataInputStream);
        array[0] = m0;
        array[1] = m2;
        array[2] = m3;
        array[3] = m4;
        return array;
    }

    /**
     * Length of the production wait: stat 244 times 100, plus 3000, with a floor of 500. A stat of
     * -10 gives 2000; -30 gives 0, which is raised to 500.
     */
    public double getProgressLimit() {
        final double n = ScriptManager.getInstance().getStatAt(244) * 100 + 3000.0;
        if (n < 500.0) {
            return 500.0;
        }
        return n;
    }

    /**
     * Maps a recipe skill index to the skill numbering used by fortune byte 3; indexes outside 0
     * to 5 give -1.
     */
    public int mapSkillIndex(final int n) {
        switch (n) {
            case 0: {
                return 0;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 1;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Routes touches. Nothing happens while a V3 task runs; an open item detail only checks its
     * close button; nothing happens during production. After that come the dialog and the preview,
     * and finally the state handler, but only when the cooldown is 0.
     */
    public void handleInput() {
        if (GameConfig.productionLayoutV3 != 1 || this.task == null) {
            if (this.showingDetail) {
                if (ShopDialog.getInstance().checkCloseHit()) {
                    this.showingDetail = false;
                }
            }
            else if (!this.isProducing()) {
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                if (GameConfig.productionLayoutV3 == 1 && this.previewActive) {
                    this.handlePreviewTouch();
                    return;
                }
                if (!this.dialog.isShown() && this.cooldown == 0.0) {
                    switch (this.screenState) {
                        case 0:
                            this.handleProductTouch();
                            break;
                        case 1:
                            this.handleRecipeTouch();
                            break;
                        case 2:
                            this.handleProductListTouch();
                            break;
                        case 3:
                            this.handleMainTouch();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Places the selected inventory row into the active slot. Items with isUpdated() set are
     * refused, the production screen refuses items not sellable to an NPC, and plain items on
     * production skills open a count dialog instead. Otherwise the item goes into the material
     * slot with count 1 or into the combine slot, and the panel closes.
     */
    public void useSelectedItem() {
        final ScrollPanel scrollPanel = this.scrollers[0];
        if (this.selectedRow != -1) {
            final ShopItem shopItem = (ShopItem) this.currentItems.get(this.selectedRow);
            if (shopItem != null) {
                if (shopItem.isUpdated()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
                    return;
                }
                if (this.screenState == 2 && !shopItem.isSellableToNpc()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_cant_set"));
                    return;
                }
                if (shopItem.isPlainItem() && this.selectedIndex < 6) {
                    final int quantity = shopItem.getDisplayedSlots();
                    this.dialog.setupCounter(ISFramework.getString("product_use"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, quantity);
                    return;
                }
                if (this.selectedIndex < 6) {
                    this.clearMaterialOfItem(shopItem.getVariant());
                    this.setMaterialSlot(this.activeSlot, shopItem, 1);
                }
                else {
                    this.clearCombineOfItem(shopItem.getVariant());
                    this.setCombineSlot(this.activeSlot, shopItem);
                    if (this.activeSlot == 2) {
                        this.timer = 2000;
                        this.blinkOn = false;
                    }
                }
                this.selectedRow = -1;
                this.scrollOffset = 0;
                this.nextTab = 0;
                scrollPanel.reset();
                scrollPanel.clearSelection();
                return;
            }
            this.selectedRow = -1;
            this.scrollOffset = 0;
            scrollPanel.reset();
            scrollPanel.clearSelection();
        }
    }

    /**
     * Thread whose run fills private results and whose onComplete, called by updateScreen after
     * the thread ends, copies them into the screen fields.
     */
    private abstract class AsyncTask2 extends Thread {
        public abstract void onComplete();
    }

    /**
     * Loads the recipe list of the selected skill and its ProductEntry cache in the constructor,
     * on the calling thread. The worker thread then loads favorites and the page 0 copy, which
     * filter mode 0 leaves unfiltered.
     */
    private class RecipeLoadTask extends AsyncTask2 {
        private Vector recipes = null;
        private Vector entries = null;
        private Vector favoriteList = null;
        private Vector filtered = null;
        private int filter = -1;

        public RecipeLoadTask() {
            super();
            ISFramework.showLoading();
            this.entries = ProductionScreen.this.buildProductEntries(this.recipes = NativeConnection.getRecipeList(ProductionScreen.this.selectedIndex + 1, Math.min(ProductionScreen.this.skillLevels[ProductionScreen.this.selectedIndex], ProductionScreen.this.levelCap) + ProductionScreen.this.recipeLevelSlack));
        }

        /**
         * Each result replaces its screen field only when the worker produced it; the loading
         * indicator shown in the constructor is hidden here.
         */
        @Override
        public void onComplete() {
            if (this.recipes != null) {
                ProductionScreen.this.products = this.recipes;
            }
            if (this.entries != null) {
                ProductionScreen.this.productEntries = this.entries;
            }
            if (this.favoriteList != null) {
                ProductionScreen.this.favorites = this.favoriteList;
            }
            if (this.filtered != null) {
                ProductionScreen.this.itemList = this.filtered;
            }
            if (this.filter >= 0) {
                ProductionScreen.this.filterIndex = this.filter;
            }
            ISFramework.hideLoading();
        }

        @Override
        public void run() {
            this.favoriteList = ProductionScreen.this.loadFavorites();
            this.filter = 0;
            this.filtered = ProductionScreen.this.copyFiltered(this.recipes, 0);
        }
    }

    /**
     * Moves filterIndex by a direction of -1 or 1 around six pages, to page (filter + 6 +
     * direction) % 6: page 0 with -1 gives 5, and page 5 with 1 gives 0. run filters a copy of
     * products and picks the page's remembered row, clamped to the last entry.
     */
    private class PageSwitchTask extends AsyncTask2 {
        private int direction;
        private int targetIndex;
        private int pageIndex;
        private Vector pageEntries;

        public PageSwitchTask(final int direction) {
            super();
            this.direction = direction;
            this.targetIndex = -1;
            this.pageIndex = -1;
            this.pageEntries = null;
        }

        @Override
        public void onComplete() {
            // The row of the page being left is remembered before the new page is installed. The
            // list is then scrolled so the restored row is the third visible row.
            if (this.pageEntries != null && this.targetIndex >= 0 && this.pageIndex >= 0) {
                ProductionScreen.this.skillBonuses[ProductionScreen.this.filterIndex] = ProductionScreen.this.selectedItem;
                ProductionScreen.this.selectedItem = this.targetIndex;
                ProductionScreen.this.filterIndex = this.pageIndex;
                ProductionScreen.this.itemList = this.pageEntries;
                final ScrollPanel scrollPanel = ProductionScreen.this.scrollers[1];
                scrollPanel.handleTouchFull(ProductionScreen.this.itemList.size());
                scrollPanel.scrollTo((ProductionScreen.this.selectedItem - 2) * scrollPanel.getItemSize());
                scrollPanel.setInitialSelection(ProductionScreen.this.selectedItem);
                ProductionScreen.this.updateRecipeDetail();
                ISFramework.hideLoading();
            }
        }

        @Override
        public void run() {
            ISFramework.showLoading();
            final int page = this.pageIndex = (ProductionScreen.this.filterIndex + 6 + this.direction) % 6;
            this.pageEntries = ProductionScreen.this.copyFiltered(ProductionScreen.this.products, page);
            if ((this.targetIndex = ProductionScreen.this.skillBonuses[this.pageIndex]) >= this.pageEntries.size()) {
                this.targetIndex = Math.max(this.pageEntries.size() - 1, 0);
            }
        }
    }

    /**
     * Adds the recipe to favorites, or removes it, on the worker thread; onComplete installs the
     * rewritten list.
     */
    private class FavoriteToggleTask extends AsyncTask2 {
        private int resultMode;
        private NamedId recipe;
        private Vector favoriteResult;

        public FavoriteToggleTask(final NamedId recipe) {
            super();
            this.recipe = recipe;
            this.favoriteResult = null;
        }

        @Override
        public void onComplete() {
            ProductionScreen.this.favorites = this.favoriteResult;
            // On the favorites page, a removed recipe leaves the list at once and the highlight
            // moves up one row without going below 0, so row 3 becomes row 2.
            if (this.resultMode == 0 && ProductionScreen.this.filterIndex == 5) {
                ProductionScreen.this.itemList.remove(ProductionScreen.this.selectedItem);
                ProductionScreen.this.selectedItem = ProductionScreen.this.selectedItem - 1;
                if (ProductionScreen.this.selectedItem < 0) {
                    ProductionScreen.this.selectedItem = 0;
                }
                ProductionScreen.this.updateRecipeDetail();
            }
            ISFramework.hideLoading();
        }

        @Override
        public void run() {
            ISFramework.showLoading();
            if (ProductionScreen.this.hasFavorite(this.recipe)) {
                this.favoriteResult = ProductionScreen.this.removeFavorite(this.recipe);
                this.resultMode = 0;
                return;
            }
            this.favoriteResult = ProductionScreen.this.addFavorite(this.recipe);
            this.resultMode = 1;
        }
    }

    /**
     * Cached recipe data used by the filters and by favorite records. type 1 marks upgrade
     * recipes, and bonusMax is the base stat from which filter mode 4 measures upgrades.
     */
    private class ProductEntry {
        public int productId;
        public int type;
        public Vector skillRequirements;
        public Vector materialRequirements;
        public int bonusMax;

        public ProductEntry(int productId, int type, Vector skillRequirements, Vector materialRequirements, int bonusMax) {
            this.productId = productId;
            this.type = type;
            this.skillRequirements = skillRequirements;
            this.materialRequirements = materialRequirements;
            this.bonusMax = bonusMax;
        }
    }

    /**
     * Orders ascending by slot count, then filled slots, then refine level, then grade within five
     * ((star - 1) % 5 + 1, so star 6 ranks with star 1), then attack for weapon parts or defense
     * otherwise.
     */
    class ItemComparator implements Comparator {
        public int compareItems(final ShopItem shopItem, final ShopItem shopItem2) {
            int n = shopItem.getSlotNum() - shopItem2.getSlotNum();
            if (n == 0) {
                n = shopItem.countFilledSlots() - shopItem2.countFilledSlots();
                if (n == 0) {
                    n = shopItem.getRefineLevel() - shopItem2.getRefineLevel();
                    if (n == 0) {
                        n = (shopItem.getStarRating() - 1) % 5 + 1 - ((shopItem2.getStarRating() - 1) % 5 + 1);
                        if (n == 0) {
                            short first;
                            short second;
                            if (shopItem.isWeaponPart()) {
                                first = shopItem.getAttack();
                                second = shopItem2.getAttack();
                            }
                            else {
                                first = shopItem.getDefense();
                                second = shopItem2.getDefense();
                            }
                            return first - second;
                        }
                    }
                }
            }
            return n;
        }

        @Override
        public int compare(final Object o, final Object o1) {
            return this.compareItems((ShopItem) o, (ShopItem) o1);
        }
    }

    /**
     * One saved favorite: three skill and five material requirements, padded with (-1, -1), plus
     * the type and the recipe name.
     */
    class FavoriteRecord {
        RequirementEntry[] skills;
        int typeId;
        String name;
        RequirementEntry[] materials;

        public FavoriteRecord(RequirementEntry[] skills, int typeId, String name, RequirementEntry[] materials) {
            this.skills = skills;
            this.typeId = typeId;
            this.name = name;
            this.materials = materials;
        }

        /**
         * Equal when type, name, all three skills and all five materials match by id and count.
         * Both records need full-length arrays, which toFavoriteRecord and loadFavorites always
         * build.
         */
        public boolean matches(FavoriteRecord other) {
            if (other == null) {
                return false;
            }
            if (this.typeId == other.typeId && this.name.equals(other.name)) {
                for (int i = 0; i < 3; i++) {
                    if (this.skills[i].getId() != other.skills[i].getId() || this.skills[i].getCount() != other.skills[i].getCount()) {
                        return false;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (this.materials[i].getId() != other.materials[i].getId() || this.materials[i].getCount() != other.materials[i].getCount()) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }
}
