/*
 * Runs a crafting screen with three tabs (modes 0, 1 and 2). It turns recipe data read from
 * NativeConnection into a scrollable item list, a material list with held/required counts and a
 * generate button. Each frame the caller drives handleBackInput for touches, update for native
 * results and draw for rendering. initialize must run first, because it builds the rectangles,
 * dropdown and scroller those methods use. A tab press is only stored in pendingMode and takes
 * effect at the next handleInput, which reloads recipes and rebuilds the selection through
 * updateSelection.
 */
package app.renbetra;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.Logger;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.input.KeyInput;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.Dropdown;
import app.ui2.PopupDialog;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelicCrystaMenu {
   /**
    * Two arrow animations, loaded in initialize, drawn in drawArrowAnimation and deleted in
    * unloadResources; the touch parts anime_hit0 and anime_hit1 page the list backward and
    * forward.
    */
   private static final String[] arrowAnimFiles = new String[]{"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
   /**
    * Index 0 is passed as the data file to every SSA load call; the later entries are attached as
    * bitmaps, and the arrow and scroll-row files only receive index 1.
    */
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
   /**
    * Read in this order into partPositions by loadResources, so drawConfirmDialog uses 0 for the
    * title, 1 and 2 for the yes/no labels, 3 for the item column, 4 for the count column and 5 for
    * the comment lines.
    */
   private static final String[] confirmPartNames = new String[]{"confirm_center", "confirm_yes_center", "confirm_no_center", "confirm_scroll_item_str", "confirm_scroll_num_str", "confirm_comment_center"};
   /**
    * Tab the constructor starts in; it is copied into both mode and pendingMode.
    */
   public static int defaultMode = 0;
   /**
    * Static, so the heading set by the last tab press or by initialize is shared by every
    * instance; draw renders it.
    */
   public static String title = "";
   /**
    * Set once a generate request is sent and cleared only when update sees the native request
    * finish; while it is set, handleConfirmInput ignores further DOWN touches.
    */
   private boolean confirming;
   private ColorPolygon getMaterialRect;
   private ColorPolygon generateRect;
   private ColorPolygon generateGlowRect;
   private ColorPolygon crystaHitRect;
   String[] labelBuffer;
   /**
    * Row in displayItems that the player picked; after paging with the arrows it is the first row
    * of the new page.
    */
   private int selectedIndex;
   /**
    * Rebuilt by buildElementMenu on every tab switch, so its selection returns to 0; in mode 0 its
    * index picks one of the seven recipe variants in updateSelection.
    */
   Dropdown elementSelector;
   /**
    * 1 while the confirm dialog is shown and 0 otherwise; draw, handleBackInput and the back key
    * all branch on it.
    */
   int confirmState = 0;
   /**
    * -2 while the menu stays open and 0 once a close is requested; update reports 0 to the caller
    * as -1.
    */
   int exitCode = -2;
   /**
    * Per-tab copies that the refresh methods restore from when commonCache, namedCache or
    * fadedCache is non-empty; commonRecipes and namedRecipes also serve findRecipeId lookups.
    */
   List commonCache = new CopyOnWriteArrayList();
   List namedCache = new CopyOnWriteArrayList();
   List fadedCache = new CopyOnWriteArrayList();
   List commonRecipes = new CopyOnWriteArrayList();
   List namedRecipes = new CopyOnWriteArrayList();
   List fadedRecipes = new CopyOnWriteArrayList();
   /**
    * Recipes of the current tab, in the order read from native data; in mode 2 they are merged by
    * mergeRecipeCounts.
    */
   private List recipes = new CopyOnWriteArrayList();
   private List ingredients = new CopyOnWriteArrayList();
   /**
    * One entry per list row; selectedIndex indexes into it.
    */
   private List displayItems = new CopyOnWriteArrayList();
   /**
    * Ingredient items of the chosen recipe, shown in the material list; selectedIngredient picks
    * the one sent with a generate request.
    */
   private List selectedIngredients = new CopyOnWriteArrayList();
   /**
    * Index 0 holds the result item and, outside mode 2, index 1 holds the material item; each
    * item's slot number is reused as the quantity needed.
    */
   private List outputItems = new CopyOnWriteArrayList();
   boolean loaded = false;
   boolean dirty = false;
   /**
    * elementIndex mirrors the dropdown; prevElementIndex keeps the last handled value, so
    * updateSelection only runs when the value really changes.
    */
   private int prevElementIndex = 0;
   private int elementIndex = 0;
   /**
    * In mode 0, 0 means normal and 1 means select generation; modes 1 and 2 set it to -1.
    */
   private int subMode = 0;
   /**
    * Frame counter and alpha step for the pulsing glow on the generate button; both go back to 0
    * whenever generating is not possible.
    */
   private int blinkTick = 0;
   private int blinkAlpha = 0;
   private PopupDialog dialog = new PopupDialog();
   private ScrollPanel scroller = new ScrollPanel();
   private int mode;
   /**
    * Tab requested by the tab buttons; handleInput copies it into mode at its next call.
    */
   private int pendingMode;
   /**
    * Index into selectedIngredients whose item id is sent with the generate request.
    */
   private int selectedIngredient;
   /**
    * Recomputed by drawMaterialList while drawing, so input handling sees the value from the last
    * drawn frame.
    */
   private boolean canGenerate;
   /**
    * Dropdown width and closed height; updateElementMenu doubles the height while the list is
    * open.
    */
   int[] menuSize;
   /**
    * Part rectangles from loadResources, read as left, top, right, bottom; drawConfirmDialog takes
    * a line height from [3] - [1].
    */
   private int[][] partPositions;
   private ScrollPanel confirmScroller;
   private ColorPolygon overlayRect;
   /**
    * Text height taken from the page_center part in initialize; every temporary size change in the
    * draw methods is set back to it.
    */
   private int fontSize;

   public RelicCrystaMenu() {
      // mode and pendingMode start out equal, so handleInput does not treat its first call as a
      // tab switch; the recipes are loaded by initialize instead.
      this.pendingMode = this.mode = defaultMode;
      this.selectedIngredient = 0;
      this.canGenerate = false;
      this.menuSize = new int[2];
      this.partPositions = new int[6][2];
      this.confirmScroller = new ScrollPanel();
      // Screen-sized rectangle drawn under the confirm dialog so it covers the menu behind it.
      this.overlayRect = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
      this.overlayRect.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
   }

   // Entries repeating the previous result id only contribute their first ingredient to the first kept entry.
   private void mergeRecipeCounts() {
      List mergedRecipes = new CopyOnWriteArrayList();
      List duplicateIds = new LinkedList();
      // Only neighbouring entries are compared, because prevResultId tracks the last kept entry.
      // For result ids 5, 5, 7, 7, the kept entries are the first 5 and the first 7. The first
      // ingredients of the second 5 and of the second 7 are both appended to the first 5.
      int prevResultId = 0;
      Iterator iterator = recipes.iterator();

      // The outer loop runs once. mergedRecipes holds the same RecipeEntry objects, so the
      // appended ids change entries that fadedRecipes also holds.
      while(true) {
         while(iterator.hasNext()) {
            RecipeEntry recipe = (RecipeEntry)iterator.next();
            if (prevResultId == recipe.resultItemId) {
               duplicateIds.add(recipe.ingredientIds.get(0));
            } else {
               mergedRecipes.add(recipe);
               prevResultId = recipe.resultItemId;
            }
         }
         if (duplicateIds.size() != 0) {
            ((RecipeEntry)mergedRecipes.get(0)).ingredientIds.addAll(duplicateIds);
         }
         recipes = mergedRecipes;
         return;
      }
   }

   /**
    * Compares by refined name, not by identity or item id, so two items with equal refined names
    * count as one row; the scan is linear over displayItems.
    */
   private boolean containsDisplayItem(ShopItem item) {
      Iterator iterator = displayItems.iterator();
      while(iterator.hasNext()) {
         ShopItem displayItem = (ShopItem)iterator.next();
         if (displayItem.getRefinedName().equals(item.getRefinedName())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Advances both arrow animations by the frame delta before drawing. Their layout positions from
    * anime_pos0 and anime_pos1 are multiplied by the screen scale to get screen coordinates. In
    * mode 0 the dropdown is drawn last so its list lies above the arrows.
    */
   private void drawArrowAnimation() {
      GlTextRenderer.setTextColor(-1);
      String[] arrowFiles = arrowAnimFiles;
      NativeUImanager.addAnimTime(arrowFiles[0], (int)FrameTimer.getFrameDelta());
      NativeUImanager.addAnimTime(arrowFiles[1], (int)FrameTimer.getFrameDelta());
      int[] animPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "anime_pos0");
      NativeUImanager.setPosition(arrowFiles[0], (int)((float)animPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)animPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      animPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "anime_pos1");
      NativeUImanager.setPosition(arrowFiles[1], (int)((float)animPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)animPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      NativeUImanager.drawSsaOne(arrowFiles[0]);
      NativeUImanager.drawSsaOne(arrowFiles[1]);
      // This colour only affects the dropdown draw call below and depends on whether the list is
      // open.
      if (this.elementSelector.isOpen()) {
         GlTextRenderer.setTextColor(-6515564);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      if (this.mode == 0) {
         this.elementSelector.draw();
      }

   }

   /**
    * Each tab label uses the highlight colour when it is the current mode; the dropdown check runs
    * after the mode check, so every label is greyed while the list is open.
    */
   private void drawSelectButtons() {
      if (this.mode == 0) {
         GlTextRenderer.setTextColor(-16711681);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      if (this.elementSelector.isOpen()) {
         GlTextRenderer.setTextColor(-7829368);
      }

      int[] buttonPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center0");
      GlTextRenderer.drawTextCentered(ISFramework.getString("common"), buttonPos[0], buttonPos[1]);
      if (this.mode == 1) {
         GlTextRenderer.setTextColor(-16711681);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      if (this.elementSelector.isOpen()) {
         GlTextRenderer.setTextColor(-7829368);
      }

      buttonPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center1");
      GlTextRenderer.drawTextCentered(ISFramework.getString("named"), buttonPos[0], buttonPos[1]);
      if (this.mode == 2) {
         GlTextRenderer.setTextColor(-16711681);
      } else {
         GlTextRenderer.setTextColor(-1);
      }

      if (this.elementSelector.isOpen()) {
         GlTextRenderer.setTextColor(-7829368);
      }

      buttonPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center2");
      GlTextRenderer.drawTextCentered(ISFramework.getString("faded_memory"), buttonPos[0], buttonPos[1]);
      GlTextRenderer.setTextColor(-1);
      if (this.elementSelector.isOpen()) {
         GlTextRenderer.setTextColor(-7829368);
      }

      buttonPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_center1");
      GlTextRenderer.drawTextCentered(ISFramework.getString("close"), buttonPos[0], buttonPos[1]);
      // The normal and select labels belong to the mode 0 layout only; subMode decides which of
      // the two is highlighted.
      if (this.mode == 0) {
         if (this.subMode == 0) {
            GlTextRenderer.setTextColor(-16711681);
         } else {
            GlTextRenderer.setTextColor(-1);
         }

         GlTextRenderer.drawPartRect(ISFramework.getString("crysta_normal"), "/ui/newRelicCrystaMenu.dat", "normal_center");
         if (this.subMode == 1) {
            GlTextRenderer.setTextColor(-16711681);
         } else {
            GlTextRenderer.setTextColor(-1);
         }

         GlTextRenderer.drawPartRect(ISFramework.getString("crysta_select"), "/ui/newRelicCrystaMenu.dat", "select_center");
      }

      // The generate label is dimmed when no recipe is chosen or when the last material check
      // found a shortage.
      if (this.selectedIngredients.size() == 0) {
         GlTextRenderer.setTextColor(-2004318072);
      } else if (this.canGenerate) {
         GlTextRenderer.setTextColor(-1);
      } else {
         GlTextRenderer.setTextColor(-2004318072);
      }

      buttonPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_center2");
      GlTextRenderer.drawTextCentered(ISFramework.getString("generate_relic_crysta"), buttonPos[0], buttonPos[1]);
   }

   /**
    * Draws the dialog opened by the generate button: a title per mode, yes/no labels, the chosen
    * crysta name and a scrolling list of outputItems with held/required counts.
    */
   private void drawConfirmDialog() {
      NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
      GlTextRenderer.setTextColor(-1);
      String titleText;
      if (this.mode == 0) {
         titleText = ISFramework.getString("relic_crysta_confirm_title_common");
      } else if (this.mode == 1) {
         titleText = ISFramework.getString("relic_crysta_confirm_title_named");
      } else if (this.mode == 2) {
         titleText = ISFramework.getString("relic_crysta_confirm_title_faded_memory");
      } else {
         titleText = "";
      }

      GlTextRenderer.drawTextCentered(titleText, this.partPositions[0][0], this.partPositions[0][1]);
      GlTextRenderer.drawTextCentered(ISFramework.getString("storage_integration_determined"), this.partPositions[1][0], this.partPositions[1][1]);
      GlTextRenderer.drawTextCentered(ISFramework.getString("storage_integration_cancel"), this.partPositions[2][0], this.partPositions[2][1]);
      String itemName;
      // The name is shown as ??? in mode 0 normal generation, where handleConfirmInput picks the
      // ingredient at random, and in mode 2 when the result item id is 8039; in every other case
      // the chosen ingredient is named.
      if (this.mode == 0 && this.subMode == 0 || this.mode == 2 && ((ShopItem)this.outputItems.get(0)).getItemId() == 8039) {
         itemName = "???";
      } else {
         itemName = ((ShopItem)this.selectedIngredients.get(this.selectedIngredient)).getShortName();
      }

      String[] messageLines = ISFramework.getFormattedStringArray("relic_crysta_confirm_generate", itemName);
      GlTextRenderer.drawTextCentered(messageLines[0], this.partPositions[5][0], this.partPositions[5][1]);
      // Line spacing is the height of the comment part, so the optional second line sits one part
      // height below the first.
      int commentHeight = this.partPositions[5][3] - this.partPositions[5][1];
      if (messageLines.length > 1) {
         GlTextRenderer.drawTextCentered(messageLines[1], this.partPositions[5][0], this.partPositions[5][1] + commentHeight);
      }

      if (ReportConfig.getTestMode() == 1) {
         // In test mode 1 the rows are drawn at 90% of fontSize; for example, 20 becomes 18.
         GlTextRenderer.setFontSize((int)((float)this.fontSize * 0.9F));
      }

      int[] partRect = this.confirmScroller.getPartBounds();
      int[] viewBounds = this.confirmScroller.getViewBounds();
      int scrollOffset = this.confirmScroller.getScrollOffset();
      int itemSize = this.confirmScroller.getItemSize();
      int totalItems = this.outputItems.size();
      int startIndex = this.confirmScroller.getScrollIndex();
      // Up to seven rows are drawn from the first visible index, one more than the six the
      // scroller shows, so a partly scrolled row is covered too.
      int endIndex = Math.min(startIndex + 7, totalItems);
      GlTextRenderer.setupViewportRect(viewBounds);

      for(int index = startIndex; index < endIndex; ++index) {
         ShopItem item;
         // endIndex never exceeds the list size, so the blank placeholder item only guards against
         // a list that shrank.
         if (this.outputItems.size() > index) {
            item = (ShopItem)this.outputItems.get(index);
         } else {
            item = new ShopItem();
            item.setItemName("");
         }

         int inventoryCount = 0;

         ShopItem inventoryEntry;
         // The held count adds the stack count of each plain item and counts every other entry as
         // one; for example, stacks of 3 and 4 plus one non-plain entry give 8.
         for(Iterator iterator = ItemInventory.getInstance().findItemsById(item.getItemId()).iterator(); iterator.hasNext(); inventoryCount += inventoryEntry.isPlainItem() ? inventoryEntry.getCount() : 1) {
            inventoryEntry = (ShopItem)iterator.next();
         }

         GlTextRenderer.setTextColor(-1);
         // Rows whose required amount exceeds the held count are drawn in the shortage colour.
         if (item.getSlotNum() > inventoryCount) {
            GlTextRenderer.setTextColor(-65536);
         }

         // Rows are placed relative to the viewport's top-left corner, so row n sits n item
         // heights down, less the scroll offset.
         item.draw(this.partPositions[3][0] - partRect[0], this.partPositions[3][1] - partRect[1] + index * itemSize - scrollOffset);
         GlTextRenderer.drawTextRightAligned(inventoryCount + "/" + (int)item.getSlotNum(), this.partPositions[4][0] - partRect[0], this.partPositions[4][1] - partRect[1] + index * itemSize - scrollOffset);
         // The row background part is positioned in screen pixels, so the layout offset is
         // multiplied by the vertical scale before drawing.
         NativeUImanager.setPosition("ui/strage_scroll_parts.dat", (int)(0.0F * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)(index * itemSize - scrollOffset) * GlTextRenderer.getScreenInfo().getScaleY()));
         NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
      }

      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.refreshLayout();
   }

   /**
    * Draws the page counter and the visible names of displayItems, or a placeholder text chosen by
    * mode when the list is empty.
    */
   private void drawItemPage() {
      int[] scrollRect = this.scroller.getPartBounds();
      int[] viewport = this.scroller.getViewBounds();
      int visibleCount = this.scroller.getItemSize();
      int scrollOffset = this.scroller.getScrollOffset();
      int totalItems = this.displayItems.size();
      GlTextRenderer.setTextColor(-1);
      // Pages hold five rows, rounded up; for example, 12 items give 3 pages.
      int pageCount = totalItems / 5;
      if (totalItems % 5 > 0) {
         ++pageCount;
      }

      // The page number comes from the scroll offset, and the last-page offset always shows the
      // final page. With 12 items of height 40 at offset 280, the formula gives 280/200+1 = 2, so
      // the override is needed to show 3/3.
      int currentPage = scrollOffset / (visibleCount * 5) + 1;
      if (scrollOffset == (totalItems - 5) * visibleCount) {
         currentPage = pageCount;
      }

      int[] pageLabelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "page_center");
      if (GameConfig.pageLabelMode == 1) {
         // In page label mode 1, an empty list shows 1 as the page total instead of 0.
         GlTextRenderer.drawTextCentered(currentPage + "/" + (pageCount == 0 ? 1 : pageCount), pageLabelPos[0], pageLabelPos[1]);
      } else {
         GlTextRenderer.drawTextCentered(currentPage + "/" + pageCount, pageLabelPos[0], pageLabelPos[1]);
      }

      int index = this.scroller.getScrollIndex();
      // Six rows from the scroll index cover the five visible rows plus one partly scrolled into
      // view.
      int endIndex = Math.min(index + 6, totalItems);
      int[] labelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "item1_name_str");
      GlTextRenderer.setupViewportRect(viewport);

      while(true) {
         while(index < endIndex) {
            int textColor = -6515564;
            // The selected row uses the plain colour and the other rows use the muted colour.
            if (this.selectedIndex == index) {
               textColor = -1;
            }

            GlTextRenderer.setTextColor(textColor);
            int labelX = labelPos[0] - scrollRect[0];
            int labelY = labelPos[1] - scrollRect[1] + index * visibleCount - scrollOffset;
            if (this.displayItems.size() != 0) {
               GlTextRenderer.drawText(((ShopItem)this.displayItems.get(index)).getShortName(), labelX, labelY);
               GlTextRenderer.setFontSize(this.fontSize);
            }

            ++index;
         }

         // endIndex is 0 only when the list is empty; the two locals are then reused as the x and
         // y of the placeholder text.
         if (endIndex == 0) {
            GlTextRenderer.setTextColor(-6515564);
            int byteIndex = labelPos[0] - scrollRect[0];
            endIndex = labelPos[1] - scrollRect[1] - scrollOffset;
            if (ReportConfig.getTestMode() == 1) {
               GlTextRenderer.setFontSize((int)((float)this.fontSize * 0.83F));
            }

            if (this.mode == 0) {
               GlTextRenderer.drawText(ISFramework.getString("not_found_common_relic_crysta"), byteIndex, endIndex);
            } else if (this.mode == 1) {
               GlTextRenderer.drawText(ISFramework.getString("not_found_named_relic_crysta"), byteIndex, endIndex);
            } else if (this.mode == 2) {
               GlTextRenderer.drawText(ISFramework.getString("faded_memory_relic_crysta_not_found"), byteIndex, endIndex);
            }

            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(this.fontSize);
         }

         GlTextRenderer.refreshLayout();
         return;
      }
   }

   /**
    * Lists the chosen ingredients and the required items; as a side effect it sets canGenerate
    * from the number of shortages found.
    */
   private void drawMaterialList() {
      GlTextRenderer.setTextColor(-1);
      int selectedCount = this.selectedIngredients.size();
      int[] labelPos;
      String displayText;
      if (selectedCount == 0) {
         GlTextRenderer.setTextColor(-6515564);
         labelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_str0");
         if (ReportConfig.getTestMode() == 1) {
            GlTextRenderer.setFontSize((int)((float)this.fontSize * 0.83F));
         }

         GlTextRenderer.drawFittedText(ISFramework.getString("not_found_generate_relic_crysta"), labelPos, this.fontSize);
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.fontSize);
      } else {
         int ingredientRow = 0;

         // Each ingredient takes the next reliccrysta_strN part, where N counts the rows drawn
         // rather than list indexes.
         for(int i = 0; i < selectedCount; ++i) {
            labelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_str" + ingredientRow);
            displayText = ((ShopItem)this.selectedIngredients.get(i)).getShortName();
            // In select generation every ingredient except the picked one is greyed, and
            // crystaHitRect is drawn over the picked slot.
            if (this.mode == 0 && this.subMode == 1 && i != this.selectedIngredient) {
               GlTextRenderer.setTextColor(-7829368);
            }

            // On the first row of mode 2, two ingredients are joined on one line and i skips past
            // the second, so this row uses two list entries.
            if (this.mode == 2 && this.selectedIndex == 0) {
               displayText = displayText + " " + ((ShopItem)this.selectedIngredients.get(++i)).getShortName();
            }

            GlTextRenderer.drawFittedText(displayText, labelPos, this.fontSize);
            GlTextRenderer.setTextColor(-1);
            ++ingredientRow;
         }

         if (this.mode == 0 && this.subMode == 1) {
            this.crystaHitRect.draw();
         }
      }

      if (this.outputItems.size() == 0) {
         GlTextRenderer.setTextColor(-6515564);
         labelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material1_str");
         if (ReportConfig.getTestMode() == 1) {
            GlTextRenderer.setFontSize((int)((float)this.fontSize * 0.83F));
         }

         GlTextRenderer.drawFittedText(ISFramework.getString("not_found_material"), labelPos, this.fontSize);
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.setFontSize(this.fontSize);
      } else {
         int shortageCount = 0;

         for(int i = 0; i < this.outputItems.size(); ++i) {
            labelPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material" + (i + 1) + "_str");
            ShopItem item = (ShopItem)this.outputItems.get(i);
            int inventoryCount = 0;
            ShopItem inventoryEntry;
            // Held counts are only gathered in inventory check mode 2. In other modes every count
            // stays 0, no shortage is counted and canGenerate becomes true.
            if (GameConfig.inventoryCheckMode == 2) {
               for(Iterator iterator = ItemInventory.getInstance().findItemsById(item.getItemId()).iterator(); iterator.hasNext(); inventoryCount += inventoryEntry.isPlainItem() ? inventoryEntry.getCount() : 1) {
                  inventoryEntry = (ShopItem)iterator.next();
               }

               if (item.getSlotNum() > inventoryCount) {
                  GlTextRenderer.setTextColor(-65536);
                  ++shortageCount;
               }
            }

            displayText = item.getShortName() + " " + inventoryCount + "/" + (int)item.getSlotNum();
            GlTextRenderer.drawFittedText(displayText, labelPos, this.fontSize);
            GlTextRenderer.setTextColor(-1);
         }

         // When outputItems is empty this block is skipped, so canGenerate keeps its previous
         // value.
         if (shortageCount > 0) {
            this.canGenerate = false;
         } else {
            this.canGenerate = true;
         }

      }
   }

   /**
    * Looks up the recipe id for a result/material pair in the saved mode 0 or mode 1 list. Returns
    * 0 when nothing matches, and also in mode 2, whose request carries no recipe id.
    */
   private int findRecipeId(int resultItemId, int materialItemId) {
      RecipeEntry recipe;
      Iterator iterator;
      if (this.mode == 0) {
         iterator = this.commonRecipes.iterator();

         while(iterator.hasNext()) {
            recipe = (RecipeEntry)iterator.next();
            if (recipe.resultItemId == resultItemId && recipe.materialItemId == materialItemId) {
               return recipe.recipeId;
            }
         }
      } else if (this.mode == 1) {
         iterator = this.namedRecipes.iterator();

         while(iterator.hasNext()) {
            recipe = (RecipeEntry)iterator.next();
            if (recipe.resultItemId == resultItemId && recipe.materialItemId == materialItemId) {
               return recipe.recipeId;
            }
         }
      }

      return 0;
   }

   /**
    * Handles the confirm dialog's scrolling and its yes/no touches; touchNames holds name/event
    * pairs, so the loop steps by two.
    */
   private void handleConfirmInput() {
      this.confirmScroller.handleTouchFull(this.outputItems.size());
      int touchCount = NativeUImanager.updateTouchParts("/ui/multi_items_confirm.dat");

      for(int i = 0; i < touchCount; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         String eventType = NativeUImanager.touchNames[i + 1];
         if (eventType.equals("DOWN")) {
            // While a request is pending, any DOWN touch ends input handling for this frame.
            if (this.confirming) {
               return;
            }

            if (partName.equals("confirm_yes_hit")) {
               this.scroller.clearSelection();
               if (this.mode == 0) {
                  // Mode 0 and mode 1 requests need the recipe id of the pair made by outputItems
                  // 0 (result) and outputItems 1 (material).
                  int recipeId = this.findRecipeId(((ShopItem)this.outputItems.get(0)).getItemId(), ((ShopItem)this.outputItems.get(1)).getItemId());
                  if (this.subMode == 0) {
                     // Normal generation picks one of the first three ingredients at random;
                     // select generation keeps the slot the player tapped.
                     this.selectedIngredient = (new Random()).nextInt(3);
                  }

                  NativeConnection.sendCommonRelicCrysta(recipeId, ((ShopItem)this.outputItems.get(0)).getItemId(), ((ShopItem)this.outputItems.get(1)).getItemId(), ((ShopItem)this.selectedIngredients.get(this.selectedIngredient)).getItemId(), this.subMode);
               } else if (this.mode == 1) {
                  NativeConnection.sendNamedRelicCrysta(this.findRecipeId(((ShopItem)this.outputItems.get(0)).getItemId(), ((ShopItem)this.outputItems.get(1)).getItemId()), ((ShopItem)this.outputItems.get(0)).getItemId(), ((ShopItem)this.outputItems.get(1)).getItemId(), ((ShopItem)this.selectedIngredients.get(this.selectedIngredient)).getItemId());
               } else {
                  if (this.selectedIngredients.size() > 1) {
                     // Mode 2 picks among all ingredients when there are several; otherwise index
                     // 0 is kept.
                     this.selectedIngredient = (new Random()).nextInt(this.selectedIngredients.size());
                  }

                  NativeConnection.sendFadedMemory(((ShopItem)this.outputItems.get(0)).getItemId(), ((ShopItem)this.selectedIngredients.get(this.selectedIngredient)).getItemId());
               }

               // The dialog is hidden at once, while confirming stays true until update handles
               // the reply.
               this.confirming = true;
               NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
               this.confirmState = 0;
               // Modes 1 and 2 have subMode -1, so they return to the first ingredient; mode 0
               // keeps its pick.
               if (this.mode != 0 && this.subMode != 1) {
                  this.selectedIngredient = 0;
               }
            } else if (partName.equals("confirm_no_hit")) {
               ISFramework.moveToPart(i);
               NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
               this.confirmState = 0;
               return;
            }
         }
      }

   }

   /**
    * Called each frame in mode 0. When handleTouch reports a change, the box height is doubled
    * while the list is open and restored when it closes. A new element index then rebuilds the
    * selection for that variant.
    */
   private void updateElementMenu() {
      if (this.elementSelector.handleTouch(0)) {
         if (this.elementSelector.isOpen()) {
            this.elementSelector.setSize(this.menuSize[0], this.menuSize[1] * 2);
         } else {
            this.elementSelector.setSize(this.menuSize[0], this.menuSize[1]);
         }

         int selectedIndex = this.elementSelector.getSelectedIndex();
         this.elementIndex = selectedIndex;
         if (this.prevElementIndex != selectedIndex) {
            this.prevElementIndex = selectedIndex;
            this.updateSelection();
         }
      }

   }

   /**
    * Loads the confirm dialog and its row background and switches both to frame 1 before reading
    * part positions and scroller parts. At the end the dialog goes back to frame 0, the hidden
    * state used elsewhere.
    */
   private void loadResources() {
      NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/multi_items_confirm.dat", partsFiles[0], 2.0F);

      for(int i = 1; i < partsFiles.length; ++i) {
         NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/multi_items_confirm.dat", partsFiles[i]);
      }

      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "ui/strage_scroll_parts.dat", partsFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "ui/strage_scroll_parts.dat", partsFiles[1]);
      NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
      NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
      this.confirmScroller.setParts("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
      // Six rows are visible, and a selection is made on touch release.
      this.confirmScroller.setup(6, ScrollPanel.TouchMode.TOUCH_UP);

      for(int i = 0; i < 6; ++i) {
         this.partPositions[i] = NativeUImanager.getPartsPosition("/ui/multi_items_confirm.dat", confirmPartNames[i]);
      }

      this.confirmState = 0;
      NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
   }

   /**
    * Parses native data laid out as a count followed, for each recipe, by recipe id, result id,
    * material id, an ingredient count and that many ingredient ids; an empty array gives an empty
    * list.
    */
   private List loadCommonRecipes(int regionIndex) {
      List recipeList = new ArrayList();
      byte[] data = NativeConnection.getDBCommonRelicCrystaItemAll(regionIndex);
      if (data.length == 0) {
         return recipeList;
      } else {
         ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
         DataInputStream dataInput = new DataInputStream(inputStream);

         try {
            int recipeCount = NativeConnection.readInt(dataInput);

            for(int i = 0; i < recipeCount; ++i) {
               RecipeEntry item = new RecipeEntry();
               item.recipeId = NativeConnection.readInt(dataInput);
               item.resultItemId = NativeConnection.readInt(dataInput);
               item.materialItemId = NativeConnection.readInt(dataInput);
               int ingredientCount = NativeConnection.readInt(dataInput);
               int j = 0;

               while(j < ingredientCount) {
                  int ingredientId = NativeConnection.readInt(dataInput);
                  item.ingredientIds.add(ingredientId);
                  ++j;
               }

               // Common recipes get category 10 and material count 1.
               item.category = 10;
               item.materialCount = 1;
               recipeList.add(item);
            }
         } catch (IOException e) {
            if (PlayerActor.getInstance2().isSceneReady()) {
               ISFramework.showToast("Exception getDBRelicCrystalAllFromNative " + e);
            }
         } finally {
            try {
               dataInput.close();
            } catch (IOException e) {}

            try {
               inputStream.close();
            } catch (IOException e) {}

         }

         return recipeList;
      }
   }

   /**
    * Each faded memory entry holds only a result id and one ingredient id, so recipeId and
    * materialItemId stay 0; entries get category 40.
    */
   private List loadFadedRecipes() {
      List recipeList = new ArrayList();
      byte[] data = NativeConnection.getDBFadedMemoryItemAll();
      if (data.length == 0) {
         return recipeList;
      } else {
         ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
         DataInputStream dataInput = new DataInputStream(inputStream);

         RecipeEntry item;
         try {
            int recipeCount = NativeConnection.readInt(dataInput);

            for(int i = 0; i < recipeCount; ++i) {
               item = new RecipeEntry();
               item.resultItemId = NativeConnection.readInt(dataInput);
               int count = NativeConnection.readInt(dataInput);
               item.ingredientIds.add(count);
               item.category = 40;
               recipeList.add(item);
            }
         } catch (IOException e) {
            if (PlayerActor.getInstance2().isSceneReady()) {
               ISFramework.showToast("Exception getDBRelicCrystalAllFromNative " + e);
            }
         } finally {
            try {
               dataInput.close();
            } catch (IOException e) {}

            try {
               inputStream.close();
            } catch (IOException e) {}

         }

         return recipeList;
      }
   }

   /**
    * Each named entry holds recipe id, result id, material id and exactly one ingredient id;
    * entries get category 30 and material count 10.
    */
   private List loadNamedRecipes(int regionIndex) {
      List recipeList = new ArrayList();
      byte[] data = NativeConnection.getDBNamedRelicCrystaItemAll(regionIndex);
      if (data.length == 0) {
         return recipeList;
      } else {
         ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
         DataInputStream dataInput = new DataInputStream(inputStream);

         RecipeEntry item;
         try {
            int recipeCount = NativeConnection.readInt(dataInput);

            for(int i = 0; i < recipeCount; ++i) {
               item = new RecipeEntry();
               int count = NativeConnection.readInt(dataInput);
               item.recipeId = count;
               item.resultItemId = NativeConnection.readInt(dataInput);
               item.materialItemId = NativeConnection.readInt(dataInput);
               count = NativeConnection.readInt(dataInput);
               item.ingredientIds.add(count);
               item.category = 30;
               item.materialCount = 10;
               recipeList.add(item);
            }
         } catch (IOException e) {
            if (PlayerActor.getInstance2().isSceneReady()) {
               ISFramework.showToast("Exception getDBRelicCrystalAllFromNative " + e);
            }
         } finally {
            try {
               dataInput.close();
            } catch (IOException e) {}

            try {
               inputStream.close();
            } catch (IOException e) {}

         }

         return recipeList;
      }
   }

   /**
    * Fills recipes, ingredients and displayItems for mode 0, loading from native data when
    * commonCache is empty and restoring the saved copies otherwise.
    */
   private void refreshCommonRecipes() {
      if (this.commonCache.size() == 0) {
         this.recipes.clear();
         this.ingredients.clear();
         this.displayItems.clear();
         this.recipes = this.loadCommonRecipes(FileSizeTable.regionIndex);
         // The copies are taken before the loop below appends to ingredients.
         this.commonCache = new CopyOnWriteArrayList(this.ingredients);
         this.commonRecipes = new CopyOnWriteArrayList(this.recipes);
      } else {
         this.ingredients = new CopyOnWriteArrayList(this.commonCache);
         this.recipes = new CopyOnWriteArrayList(this.commonRecipes);
      }

      // Every ingredient of every recipe becomes an item in ingredients; updateSelection only
      // checks whether that list is empty.
      for(int i = 0; i < this.recipes.size(); ++i) {
         List ingredientIds = ((RecipeEntry)this.recipes.get(i)).ingredientIds;

         for(int j = 0; j < ingredientIds.size(); ++j) {
            ShopItem shopItem = new ShopItem(NativeConnection.getItemData((Integer)ingredientIds.get(j)));
            this.ingredients.add(shopItem);
         }

         // Rows show the material item, one row per distinct refined name. A material shared by
         // seven element variants therefore appears once, and row i maps to recipes 7i to 7i+6.
         ShopItem shopItem = new ShopItem(NativeConnection.getItemData(((RecipeEntry)this.recipes.get(i)).materialItemId));
         if (!this.containsDisplayItem(shopItem)) {
            this.displayItems.add(shopItem);
         }
      }

   }

   /**
    * Same flow as the common refresh, but the recipes are merged first and the rows show each
    * distinct result item.
    */
   private void refreshFadedRecipes() {
      if (this.fadedCache.size() == 0) {
         this.recipes.clear();
         this.ingredients.clear();
         this.displayItems.clear();
         this.recipes = this.loadFadedRecipes();
         this.fadedCache = new CopyOnWriteArrayList(this.ingredients);
         this.fadedRecipes = new CopyOnWriteArrayList(this.recipes);
      } else {
         this.ingredients = new CopyOnWriteArrayList(this.fadedCache);
         this.recipes = new CopyOnWriteArrayList(this.fadedRecipes);
      }

      // Merging runs before the loop, so ingredients and rows are built from the merged list.
      this.mergeRecipeCounts();

      for(int i = 0; i < this.recipes.size(); ++i) {
         List ingredientIds = ((RecipeEntry)this.recipes.get(i)).ingredientIds;

         for(int j = 0; j < ingredientIds.size(); ++j) {
            ShopItem shopItem = new ShopItem(NativeConnection.getItemData((Integer)ingredientIds.get(j)));
            this.ingredients.add(shopItem);
         }

         ShopItem shopItem = new ShopItem(NativeConnection.getItemData(((RecipeEntry)this.recipes.get(i)).resultItemId));
         if (!this.containsDisplayItem(shopItem)) {
            this.displayItems.add(shopItem);
         }
      }

   }

   /**
    * Creates a new dropdown for the current mode, with seven element choices in mode 0 and one in
    * modes 1 and 2; it is placed on the element_type part and starts at index 0.
    */
   private void buildElementMenu() {
      List items = new ArrayList();
      if (this.mode == 0) {
         items.add(ISFramework.getString("crysta_element_memory"));
         items.add(ISFramework.getString("crysta_element_fire"));
         items.add(ISFramework.getString("crysta_element_water"));
         items.add(ISFramework.getString("crysta_element_wind"));
         items.add(ISFramework.getString("crysta_element_earth"));
         items.add(ISFramework.getString("crysta_element_shine"));
         items.add(ISFramework.getString("crysta_element_dark"));
      } else if (this.mode == 1) {
         items.add(ISFramework.getString("crysta_element_memory"));
      } else if (this.mode == 2) {
         items.add(ISFramework.getString("crysta_element_none"));
      }

      // Converts the label list to a String[] for the Dropdown constructor.
      String[] itemArray = (String[])Arrays.asList(items.toArray()).toArray(new String[items.toArray().length]);
      this.elementSelector = new Dropdown(itemArray);
      int[] boxPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "element_type");
      this.elementSelector.setPosition(boxPosition[0], boxPosition[1]);
      // The box is the part's size plus 10 in each direction; for example, a 100 by 30 part gives
      // 110 by 40.
      this.menuSize[0] = boxPosition[2] - boxPosition[0] + 10;
      this.menuSize[1] = boxPosition[3] - boxPosition[1] + 10;
      this.elementSelector.setSize(this.menuSize[0], this.menuSize[1]);
      this.elementSelector.setScrollSpeed(2.0F);
      int[] textPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "element_type_center");
      // The row text height follows the height of the element_type_center part.
      int fontHeight = textPosition[3] - textPosition[1];
      this.elementSelector.setFontHeight(fontHeight);
      this.elementSelector.setSelectedIndex(0);
   }

   /**
    * Same as the common refresh, but displayItems is not deduplicated, so each recipe gives one
    * row and selectedIndex is used directly as the recipe index.
    */
   private void refreshNamedRecipes() {
      if (this.namedCache.size() == 0) {
         this.recipes.clear();
         this.ingredients.clear();
         this.displayItems.clear();
         this.recipes = this.loadNamedRecipes(FileSizeTable.regionIndex);
         this.namedCache = new CopyOnWriteArrayList(this.ingredients);
         this.namedRecipes = new CopyOnWriteArrayList(this.recipes);
      } else {
         this.ingredients = new CopyOnWriteArrayList(this.namedCache);
         this.recipes = new CopyOnWriteArrayList(this.namedRecipes);
      }

      for(int i = 0; i < this.recipes.size(); ++i) {
         List ingredientIds = ((RecipeEntry)this.recipes.get(i)).ingredientIds;

         for(int j = 0; j < ingredientIds.size(); ++j) {
            ShopItem shopItem = new ShopItem(NativeConnection.getItemData((Integer)ingredientIds.get(j)));
            this.ingredients.add(shopItem);
         }

         ShopItem shopItem = new ShopItem(NativeConnection.getItemData(((RecipeEntry)this.recipes.get(i)).materialItemId));
         this.displayItems.add(shopItem);
      }

   }

   /**
    * Rebuilds outputItems and selectedIngredients for the selected row; both stay empty when no
    * ingredients are loaded or when the computed index is past the end of recipes.
    */
   private void updateSelection() {
      this.outputItems.clear();
      this.selectedIngredients.clear();
      if (this.ingredients.size() != 0) {
         // A negative selection is treated as the first row.
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         // Common recipes are laid out as seven element variants per entry
         int recipeIndex;
         if (this.mode == 0) {
            // For example, row 2 with element 3 selects recipe 17.
            recipeIndex = this.selectedIndex * 7 + this.elementSelector.getSelectedIndex();
         } else {
            recipeIndex = this.selectedIndex;
         }

         RecipeEntry recipe = null;
         if (this.recipes.size() > recipeIndex) {
            recipe = (RecipeEntry)this.recipes.get(recipeIndex);
         }

         if (recipe != null) {
            // The slot number carries the required quantity: 10 for normal and 20 for select
            // generation in mode 0, 30 in mode 1 and 40 in mode 2. drawMaterialList and the
            // confirm dialog compare it with held counts.
            ShopItem resultItem = new ShopItem(NativeConnection.getItemData(recipe.resultItemId));
            if (this.mode == 0) {
               if (this.subMode == 0) {
                  resultItem.setSlotNum((short)10);
               } else {
                  resultItem.setSlotNum((short)20);
               }
            } else if (this.mode == 1) {
               resultItem.setSlotNum((short)30);
            } else {
               resultItem.setSlotNum((short)40);
            }

            this.outputItems.add(resultItem);
            // Mode 2 needs no material item, so outputItems holds only the result.
            if (this.mode != 2) {
               ShopItem materialItem = new ShopItem(NativeConnection.getItemData(recipe.materialItemId));
               // Material quantity is 1 for normal and 3 for select generation in mode 0, and 10
               // in mode 1.
               if (this.mode == 0) {
                  if (this.subMode == 0) {
                     materialItem.setSlotNum((short)1);
                  } else {
                     materialItem.setSlotNum((short)3);
                  }
               } else {
                  materialItem.setSlotNum((short)10);
               }

               this.outputItems.add(materialItem);
            }

            for(int i = 0; i < recipe.ingredientIds.size(); ++i) {
               ShopItem ingredient = new ShopItem(NativeConnection.getItemData((Integer)recipe.ingredientIds.get(i)));
               this.selectedIngredients.add(ingredient);
            }
         }
      }

   }

   /**
    * Main-screen input for one frame: applies a pending tab switch, updates the dropdown and list
    * scroll, then reacts to DOWN touches on the menu parts. Returns false while the dropdown is
    * open, when generate has no recipe, or when a shortage popup is shown; otherwise returns true.
    */
   private boolean handleInput() {
      if (this.mode != this.pendingMode) {
         this.mode = this.pendingMode;
         this.selectedIndex = 0;
         this.selectedIngredient = 0;
         this.scroller.scrollTo(0);
         // A tab switch resets the list position and picks, reloads the recipes and sets subMode
         // before rebuilding the selection and the dropdown.
         if (this.mode == 0) {
            this.refreshCommonRecipes();
            this.subMode = 0;
         } else if (this.mode == 1) {
            this.refreshNamedRecipes();
            this.subMode = -1;
         } else if (this.mode == 2) {
            this.refreshFadedRecipes();
            this.subMode = -1;
         }

         this.updateSelection();
         this.buildElementMenu();
      }

      if (this.mode == 0) {
         this.updateElementMenu();
      }

      // An open dropdown takes all input, so the list and the buttons ignore touches until it
      // closes.
      if (this.elementSelector.isOpen()) {
         return false;
      } else {
         this.scroller.handleTouchFull(this.displayItems.size());
         // Tapping a row selects it and rebuilds the material list.
         if (this.scroller.isChanged()) {
            this.selectedIndex = this.scroller.getSelectedIndex();
            this.updateSelection();
         }

         int totalItems = this.displayItems.size();
         int itemHeight = this.scroller.getItemSize();
         int touchCount = NativeUImanager.updateTouchParts("/ui/newRelicCrystaMenu.dat");

         for(int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String eventType = NativeUImanager.touchNames[i + 1];
            if (eventType.equals("DOWN")) {
               int scrollOffset;
               if (partName.equals("close_hit")) {
                  ISFramework.moveToPart(i);
                  this.exitCode = 0;
                  return true;
               }

               // The left arrow pages back five rows and wraps from the top to the last page at
               // (total - 5) rows; for example, 12 items of height 40 jump from 0 to 280. The
               // first row of the new page becomes the selection, and returning skips later
               // touches this frame.
               if (partName.equals("anime_hit0")) {
                  scrollOffset = this.scroller.getScrollOffset();
                  if (scrollOffset == 0) {
                     scrollOffset = (totalItems - 5) * itemHeight;
                  } else {
                     scrollOffset -= itemHeight * 5;
                  }

                  this.scroller.scrollTo(scrollOffset);
                  this.selectedIndex = this.scroller.getScrollOffset() / itemHeight;
                  this.scroller.setInitialSelection(this.selectedIndex);
                  ISFramework.moveToPart(i);
                  this.updateSelection();
                  return true;
               }

               if (partName.equals("anime_hit1")) {
                  scrollOffset = this.scroller.getScrollOffset();
                  // The right arrow pages forward five rows and wraps from the last-page offset
                  // back to 0.
                  if (scrollOffset == (totalItems - 5) * itemHeight) {
                     scrollOffset = 0;
                  } else {
                     scrollOffset += itemHeight * 5;
                  }

                  this.scroller.scrollTo(scrollOffset);
                  this.selectedIndex = this.scroller.getScrollOffset() / itemHeight;
                  this.scroller.setInitialSelection(this.selectedIndex);
                  ISFramework.moveToPart(i);
                  this.updateSelection();
                  return true;
               }

               // The three crysta slots only react in select generation; the tapped index is
               // stored and the highlight moves onto that slot.
               if (partName.equals("reliccrysta_hit0") && this.subMode == 1) {
                  this.selectedIngredient = 0;
                  int[] hitPosition = NativeUImanager.getPartsPosition(
                          "/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                  this.crystaHitRect.setPosition(hitPosition[0], hitPosition[1]);
               } else if (partName.equals("reliccrysta_hit1") && this.subMode == 1) {
                  this.selectedIngredient = 1;
                  int[] hitPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit1");
                  this.crystaHitRect.setPosition(hitPosition[0], hitPosition[1]);
               } else if (partName.equals("reliccrysta_hit2") && this.subMode == 1) {
                  this.selectedIngredient = 2;
                  int[] hitPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit2");
                  this.crystaHitRect.setPosition(hitPosition[0], hitPosition[1]);
               } else if (partName.equals("button_hit1")) {
                  ISFramework.moveToPart(i);
                  this.exitCode = 0;
               } else if (partName.equals("button_hit2")) {
                  ISFramework.moveToPart(i);
                  if (this.selectedIngredients.size() == 0) {
                     return false;
                  }

                  if (this.canGenerate) {
                     NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
                     this.confirmState = 1;
                  } else {
                     this.dialog.reset();
                     this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("generate_failure_not_enough_material")}, "OK");
                     return false;
                  }
               } else if (partName.equals("normal_hit") && this.mode == 0) {
                  this.subMode = 0;
                  this.selectedIngredient = 0;
                  int[] hitPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                  this.crystaHitRect.setPosition(hitPosition[0], hitPosition[1]);
                  this.updateSelection();
               } else if (partName.equals("select_hit") && this.mode == 0) {
                  this.subMode = 1;
                  this.selectedIngredient = 0;
                  int[] hitPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                  this.crystaHitRect.setPosition(hitPosition[0], hitPosition[1]);
                  this.updateSelection();
               } else if (partName.equals("select_button_hit0")) {
                  this.pendingMode = 0;
                  title = ISFramework.getString("common_title");
               } else if (partName.equals("select_button_hit1")) {
                  this.pendingMode = 1;
                  title = ISFramework.getString("named_title");
               } else if (partName.equals("select_button_hit2")) {
                  this.pendingMode = 2;
                  title = ISFramework.getString("faded_memory_title");
               }
            }
         }

         return true;
      }
   }

   /**
    * Releases the SSA files loaded by initialize and loadResources; menu_ver2 is drawn here but
    * neither loaded nor released.
    */
   public void unloadResources() {
      NativeUImanager.deleteSsaFile("/ui/newRelicCrystaMenu.dat");
      NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
      NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
      String[] arrowFiles = arrowAnimFiles;
      NativeUImanager.deleteSsaFile(arrowFiles[0]);
      NativeUImanager.deleteSsaFile(arrowFiles[1]);
   }

   /**
    * Renders one frame, using layout frame 1 in mode 0 and frame 2 otherwise. Texts, buttons,
    * list, materials and arrows are drawn first, then the confirm dialog and the popup on top. It
    * also polls the back key.
    */
   public void draw() {
      if (this.mode == 0) {
         NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 1);
      } else {
         NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 2);
      }

      NativeUImanager.drawSsaOne("/ui/newRelicCrystaMenu.dat");
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.setFontSize(this.fontSize);
      int[] titlePosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "relic_title");
      GlTextRenderer.drawText(title, titlePosition[0], titlePosition[1]);
      int[] centerPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "product_center");
      GlTextRenderer.drawTextCentered(ISFramework.getString("generate_title"), centerPosition[0], centerPosition[1]);
      int[] introPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "relic_intro_str0");
      // Intro text is normal or select info in mode 0, normal info for the first row of mode 2,
      // and named info in every other case.
      if (this.mode == 0) {
         if (this.subMode == 0) {
            GlTextRenderer.drawFittedText(ISFramework.getString("generate_normal_info"), introPosition, this.fontSize);
         } else if (this.subMode == 1) {
            GlTextRenderer.drawFittedText(ISFramework.getString("generate_select_info"), introPosition, this.fontSize);
         }
      } else if (this.mode == 2 && this.selectedIndex == 0) {
         GlTextRenderer.drawFittedText(ISFramework.getString("generate_normal_info"), introPosition, this.fontSize);
      } else {
         GlTextRenderer.drawFittedText(ISFramework.getString("generate_named_info"), introPosition, this.fontSize);
      }

      introPosition = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material_intro_str");
      GlTextRenderer.drawFittedText(ISFramework.getString("generate_material_info"), introPosition, this.fontSize);
      this.generateRect.draw();
      // This canGenerate comes from the previous frame's material check, since drawMaterialList
      // runs later in this method.
      if (this.canGenerate) {
         // Pulses the alpha of the glow over the generate button in a 60-frame cycle
         this.blinkTick++;
         // From tick 2 to 16 the step climbs to 15, falls to 1 by tick 30, holds at tick 31,
         // climbs to 15 by 45 and falls to 0 by 60, resetting at 61. Each step adds 201326592 to
         // the 0x00FFFFFF base, so the top byte is 12 per step (180 at 15); the int wraps negative
         // but keeps those bits.
         int glowValue = 16777215;
         if (this.blinkTick > 16 && this.blinkTick < 46) {
            if (this.blinkTick > 31) {
               ++this.blinkAlpha;
               glowValue = 16777215 + this.blinkAlpha * 201326592;
            } else if (this.blinkTick < 31) {
               --this.blinkAlpha;
               glowValue = 16777215 + this.blinkAlpha * 201326592;
            }
         } else if (this.blinkTick >= 61) {
            this.blinkTick = 0;
            this.blinkAlpha = 0;
         } else if (this.blinkTick >= 46) {
            --this.blinkAlpha;
            glowValue = 16777215 + this.blinkAlpha * 201326592;
         } else if (this.blinkTick <= 1) {
            this.blinkAlpha = 0;
         } else {
            ++this.blinkAlpha;
            glowValue = 16777215 + this.blinkAlpha * 201326592;
         }

         this.generateGlowRect.setAllColors(glowValue);
         this.generateGlowRect.draw();
      } else {
         this.blinkTick = 0;
         this.blinkAlpha = 0;
      }

      this.drawSelectButtons();
      this.drawItemPage();
      this.drawMaterialList();
      // Arrows and dropdown are drawn after the list, so an open dropdown covers it.
      this.drawArrowAnimation();
      // The overlay and dialog are drawn after the menu so they cover it.
      if (this.confirmState == 1) {
         this.overlayRect.draw();
         this.drawConfirmDialog();
         GlTextRenderer.setTextColor(-1);
      }

      // The debug button only appears when logging is enabled and no confirmation is open;
      // initialize creates getMaterialRect under the same logging check.
      if (Logger.getInstance().isEnabled() && this.confirmState != 1) {
         this.getMaterialRect.draw();
         GlTextRenderer.drawTextCentered("素材取得", this.getMaterialRect.getX() + this.getMaterialRect.getWidth() / 2, this.getMaterialRect.getY() + 25);
      }

      if (this.dialog.isShowing()) {
         this.dialog.drawWithInput();
      }

      NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
      if (this.confirmState == 1) {
         GlTextRenderer.drawTextAtPart(ISFramework.getString("back"), "/ui/newRelicCrystaMenu.dat", "escape_str");
      } else {
         GlTextRenderer.drawTextAtPart(ISFramework.getString("menu_button_close"), "/ui/newRelicCrystaMenu.dat", "escape_str");
      }

      // The back key closes the confirm dialog if it is open and otherwise requests exit.
      KeyInput.update();
      if (KeyInput.isTapped()) {
         KeyInput.clearTapped();
         if (this.confirmState == 1) {
            NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
            this.confirmState = 0;
         } else {
            this.exitCode = 0;
         }
      }

   }

   /**
    * Loads the menu layout and arrow animations, then builds the five-row scroller, the rectangles
    * and the dropdown. After that it loads the current tab's recipes and heading. It must run
    * before draw and handleBackInput.
    */
   public void initialize() {
      // Clears any earlier close request so the menu stays open.
      this.exitCode = -2;
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/newRelicCrystaMenu.dat", partsFiles[0], 1.0F);

      int i;
      for(i = 1; i < partsFiles.length; ++i) {
         NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/newRelicCrystaMenu.dat", partsFiles[i]);
      }

      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, arrowAnimFiles[0], partsFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, arrowAnimFiles[0], partsFiles[1]);
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, arrowAnimFiles[1], partsFiles[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, arrowAnimFiles[1], partsFiles[1]);
      NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 1);
      this.scroller.setParts("/ui/newRelicCrystaMenu.dat", "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
      this.scroller.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
      if (Logger.getInstance().isEnabled()) {
         int[] position = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_hit2");
         // Debug button placed 200 below the faded-memory tab hit area, with the same size.
         this.getMaterialRect = new ColorPolygon(position[0], position[1] + 200, position[2] - position[0], position[3] - position[1]);
         this.getMaterialRect.setColors(-16777216, -16777216, -16777216, -16777216);
      }

      int[] position = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_hit2");
      // generateRect and generateGlowRect cover the same button_hit2 area; draw replaces the glow
      // colours each frame.
      this.generateRect = new ColorPolygon(position[0], position[1], position[2] - position[0], position[3] - position[1]);
      this.generateRect.setColors(-2147483648, -2147483648, -2147483648, -2147483648);
      position = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_hit2");
      this.generateGlowRect = new ColorPolygon(position[0], position[1], position[2] - position[0], position[3] - position[1]);
      this.generateGlowRect.setColors(16777215, 16777215, 16777215, 16777215);
      position = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
      // Highlight for the picked crysta slot; it starts on slot 0 and is moved by the slot and
      // sub-mode touches.
      this.crystaHitRect = new ColorPolygon(position[0], position[1], position[2] - position[0], position[3] - position[1]);
      this.crystaHitRect.setColors(1895825407, 1895825407, 1895825407, 1895825407);
      this.dialog.loadResources();
      this.dialog.reset();
      // The dropdown is built before the recipe refresh because updateSelection reads its index in
      // mode 0.
      this.buildElementMenu();
      position = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "page_center");
      // The font size equals the height of the page_center part.
      this.fontSize = position[3] - position[1];
      this.labelBuffer = new String[5];
      this.loaded = false;
      this.loadResources();
      if (this.mode == 0) {
         this.refreshCommonRecipes();
      } else if (this.mode == 1) {
         this.refreshNamedRecipes();
      } else if (this.mode == 2) {
         this.refreshFadedRecipes();
      }

      this.updateSelection();
      this.dialog.loadResources();
      if (this.mode == 0) {
         title = ISFramework.getString("common_title");
      } else if (this.mode == 1) {
         title = ISFramework.getString("named_title");
      } else {
         title = ISFramework.getString("faded_memory_title");
      }

   }

   /**
    * Per-frame logic: updates the popup, handles a finished native generate request once, and
    * tells the caller whether to close. Returns -1 when exitCode is 0 and otherwise exitCode
    * itself, which is -2 while the menu is open.
    */
   public int update() {
      this.dialog.update();

      byte[] data;
      // State 2 marks a finished request; setting the state back to 0 below means each result is
      // shown once.
      if (NativeConnection.getCommonAndNamedRelicCrystaConnectState() == 2) {
         int result = NativeConnection.getCommonAndNamedRelicCrystaResult();
         String s1;
         ByteArrayInputStream bi;
         String message;
         // Results 0 to 3 show success, failure, not-enough-material and excess-item popups; any
         // other value shows no popup but still clears the pending state.
         switch(result) {
            case 0:
               this.dialog.reset();
               s1 = ISFramework.getString("generate_success");
               this.dialog.showTextsWithLabel(new String[]{"", s1}, "OK");
               // On success the received item is decoded and announced in the chat log; when there
               // is no item data, a plain log line is added instead.
               data = NativeConnection.getCommonAndNamedRelicCrystaResultItem();
               if (data != null) {
                  try {
                     bi = new ByteArrayInputStream(data);
                     ShopItem item = NativeConnection.readItem(new DataInputStream(bi));
                     message = String.format(ISFramework.getString("format_native_get"), "<" + item.getFullName() + ">");
                     ChatLogView.getInstance().addMessage(11, 0, message);
                  } catch (IOException e) {
                     CrashReporter.report(e);
                     e.printStackTrace();
                  }
               } else {
                  ChatLogView.getInstance().onLogHit(8, 0, "作成出来なかった・・・。");
               }
               break;
            case 1:
               this.dialog.reset();
               s1 = ISFramework.getString("generate_failure");
               this.dialog.showTextsWithLabel(new String[]{"", s1}, "OK");
               break;
            case 2:
               this.dialog.reset();
               s1 = ISFramework.getString("generate_failure_not_enough_material");
               this.dialog.showTextsWithLabel(new String[]{"", s1}, "OK");
               break;
            case 3:
               this.dialog.reset();
               s1 = ISFramework.getString("generate_failure_excess_item");
               this.dialog.showTextsWithLabel(new String[]{"", s1}, "OK");
         }

         // Clearing confirming lets handleConfirmInput accept touches again.
         this.confirming = false;
         NativeConnection.setCommonAndNamedRelicCrystaConnectState(0);
         NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
         this.confirmState = 0;
      }

      // Keeps the scroller's range in step with the current list size.
      this.scroller.onItemCountChanged(this.displayItems.size());
      return this.exitCode == 0 ? -1 : this.exitCode;
   }

   /**
    * Input entry point for each frame. Checks the escape part first, then the popup, then the
    * debug button, and finally the confirm dialog or the main screen. Returns handleInput's
    * result, or true when an earlier step took the input.
    */
   public boolean handleBackInput() {
      int totalItems = NativeUImanager.updateTouchParts("/ui/newRelicCrystaMenu.dat");

      int i;
      String partName;
      // Escape closes the confirm dialog when it is shown and otherwise requests exit; either way
      // it ends input handling for this frame.
      for(i = 0; i < totalItems; i += 2) {
         partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partName.equals("escape_hit")) {
            if (this.confirmState == 1) {
               ISFramework.moveToPart(i);
               NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
               this.confirmState = 0;
            } else {
               ISFramework.moveToPart(i);
               this.exitCode = 0;
            }

            return true;
         }
      }

      // A visible popup takes all touches.
      if (this.dialog.isShowing()) {
         this.dialog.handleTouch();
         return true;
      } else {
         // Debug shortcut: requests the listed materials through a chat command
         if (Logger.getInstance().isEnabled() && TouchInput.getAction(0) == TouchInput.TouchAction.DOWN && this.getMaterialRect.getX() < TouchInput.getX(0) && this.getMaterialRect.getX() + this.getMaterialRect.getWidth() > TouchInput.getX(0) && this.getMaterialRect.getY() < TouchInput.getY(0) && this.getMaterialRect.getY() + this.getMaterialRect.getHeight() > TouchInput.getY(0) && this.outputItems.size() != 0) {
            // The quantities match the slot numbers set in updateSelection; for example, select
            // generation in mode 0 asks for 20 of the result and 3 of the material.
            String materialCountText = "";
            String resultCountText = " 10 ";
            if (this.mode == 0) {
               if (this.subMode == 0) {
                  materialCountText = " 1 ";
               } else if (this.subMode == 1) {
                  resultCountText = " 20 ";
                  materialCountText = " 3 ";
               } else {
                  resultCountText = "";
                  materialCountText = "";
               }

               NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((ShopItem)this.outputItems.get(0)).getItemId()).toString() + resultCountText);
               NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((ShopItem)this.outputItems.get(1)).getItemId()).toString() + materialCountText);
            } else if (this.mode == 1) {
               NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((ShopItem)this.outputItems.get(0)).getItemId()).toString() + " 30 ");
               NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((ShopItem)this.outputItems.get(1)).getItemId()).toString() + " 10 ");
            } else if (this.mode == 2) {
               NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((ShopItem)this.outputItems.get(0)).getItemId()).toString() + " 40 ");
            }
         }

         if (this.confirmState == 1) {
            this.handleConfirmInput();
            return true;
         } else {
            return this.handleInput();
         }
      }
   }

   /**
    * One recipe read from native data; which fields are filled depends on the loader, and
    * ingredientIds holds item ids as Integer.
    */
   public class RecipeEntry {
      public int recipeId;
      public int resultItemId;
      public int category;
      public int materialItemId;
      public int materialCount;
      public List ingredientIds = new ArrayList();

      public RecipeEntry() {
      }
   }
}
