/*
 * Runs a stall screen as a numbered state machine. Mode 0 lets the owner page through shelves,
 * place, reprice and collect items, and edit three message pages. Mode 1 walks a buyer from a
 * greeting log through the item list and a quantity confirmation to a result message. The field
 * state holds the requested state and prevState the active one: updateState copies one into the
 * other, runs one-time setup for the new state and then a per-state update, while updateInput and
 * drawCurrentState dispatch on prevState, so a change made by a touch handler shows from the next
 * updateState call. loadAssets must run first, because it creates the dialog, drag tracker, picker
 * list and shelf reference that the other methods use. Server work (shelf allocation, message
 * update, market lookup, deposit balance) is started through NativeConnection or StallManager and
 * polled each frame.
 */
package app.island.stall;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.input.TextInput;
import app.island.IslandManager;
import app.island.IslandPet;
import app.island2.IslandDetailScreen;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.DragTracker;
import app.ui2.PulldownMenu;
import app.ui2.Screen;
import app.ui2.ScrollPanel;
import app.renbetra.ScriptManager;
import app.config2.FileSizeTable;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

public class StallScreen extends Screen {
   private static float uiScale;
   /**
    * Layout for the stall frames, picked once when the class loads; marketMode is checked before
    * extendedMode, so market mode wins when both are set.
    */
   private static final String stallDataFile = GameConfig.marketMode == 1 ? "/ui/island/island_stall4.dat" : (GameConfig.extendedMode == 1 ? "/ui/island/island_stall3.dat" : "/ui/island/island_stall2.dat");
   /**
    * Layout for the bag item picker. The picker's row count in shelfSlotCount follows the same
    * itemFileVariant flag.
    */
   private static final String itemFile = GameConfig.itemFileVariant == 1 ? "/ui/island/island_stall_item3.dat" : "/ui/island/island_stall_item2.dat";
   private static final String[] preloadFiles;
   private static final String[] iconFiles;
   /**
    * Number of picker rows visible at once. drawBuyScreen draws one row more so that a partly
    * scrolled row is still shown.
    */
   private static final int shelfSlotCount;
   private static final String[] actionKeys;
   /**
    * Labels for the money-source pulldown. moneyModes gives the value for each label in the same
    * order, so entry 0 selects carried money and entry 1 the deposit.
    */
   public static final String[] depositKeys;
   public static final int[] moneyModes;
   /**
    * Picker tab from 1 to 5. It is reduced by one wherever it indexes the tab arrays or the
    * inventory filter.
    */
   private int category;
   /**
    * Row of visibleItems highlighted in the picker, or -1 when there is none.
    */
   private int selectedIndex;
   /**
    * Bag items offered for the current tab, rebuilt by reloadStallItems from the inventory and the
    * shelf's pending changes.
    */
   private Vector visibleItems;
   /**
    * Description page shown in the picker: 0 shows the comments and 1 the details. The description
    * hit flips it.
    */
   private int detailTab;
   private DialogWidget dialog;
   /**
    * True while the price dialog is editing an entry that is already on the shelf, in market mode.
    * The dialog then reads the shelf item and calls editExhibit instead of displayItem.
    */
   private boolean fromBag;
   /**
    * Holds the variant of the shelf entry being edited, copied into selectedItemId when editing
    * starts.
    */
   private int bagPrice;
   /**
    * Unit price of the shelf entry being edited. calcMaxPrice subtracts it times bagQuantity, and
    * going back from the picker restores it as the price.
    */
   private int bagCount;
   /**
    * Stack quantity of the shelf entry being edited, or 0 when no entry is being edited.
    */
   private int bagQuantity;
   /**
    * Item id remembered when the owner changes the item. A newly picked item of the same id keeps
    * the price; any other id resets it to 0.
    */
   private int bagItemType;
   /**
    * Market statistics for the item being priced. They are filled while state 5 is active, and
    * updateState drops them when that state is left.
    */
   StallManager.StallData marketInfo;
   /**
    * Set by the search button and reported by isPending. Only clearPending resets it.
    */
   private boolean saveRequested;
   /**
    * Units chosen on the buy confirmation, kept between 1 and the entry's stack quantity.
    */
   private int selectedQty;
   /**
    * Money source for purchases: 1 spends depositMoney, and any other value spends the player's
    * carried amount.
    */
   private int moneyMode;
   /**
    * Deposit balance read from the server. It is lowered locally after each deposit purchase, so
    * later checks and the display use the reduced figure.
    */
   private long depositMoney;
   /**
    * Countdown for the deposit query. requestDepositInfo sets it and waitForMoneyResult lowers it.
    */
   private int moneyTimeout;
   private PulldownMenu pulldown;
   /**
    * The state being shown and handled. Only updateState and loadAssets assign it, so updateState
    * can detect a change by comparing it with state.
    */
   private int prevState;
   /**
    * Next state requested by handlers. It takes effect at the next updateState call.
    */
   private int state;
   /**
    * Island index from StallManager's panel. It is passed to the shelf's page getter and setter
    * and to allocation requests.
    */
   private int shelfIndex;
   /**
    * Owner name from the panel, inserted into the allocation success message.
    */
   private String ownerName;
   /**
    * Viewport as x, y, width and height, with y counted from the bottom of the screen, in the form
    * setupViewportRect takes.
    */
   private int[] clipRect;
   /**
    * Viewport part box as left, top, right and bottom in layout coordinates.
    */
   private int[] viewportBounds;
   private DragTracker scrollArea;
   /**
    * Vertical scroll of the slot list in screen pixels. Each per-state update clamps it to the
    * range from -maxScroll to 0.
    */
   private int scrollOffset;
   /**
    * Scroll range of the slot list: the bottom of the tenth row minus the viewport height, set in
    * loadAssets.
    */
   private int maxScroll;
   /**
    * Row under the last DOWN on the scroll area. An UP selects a row only if it lands on this same
    * row; -1 means no row.
    */
   private int scrollIndex;
   /**
    * When true, item information is shown for the selected slot. Drags, the back key, the close
    * hit and empty slots clear it.
    */
   private boolean scrolling;
   /**
    * Dims the whole screen under dialog overlays.
    */
   private ColorPolygon backPanel;
   /**
    * Marks the selected slot row.
    */
   private ColorPolygon highlightPanel;
   /**
    * Fills the message box in the editor and the buy line on the confirmation.
    */
   private ColorPolygon messagePanel;
   /**
    * Ceiling on the stall's sales total plus the value of everything on its shelves, used by
    * calcMaxPrice.
    */
   private long moneyLimit;
   /**
    * Largest unit price accepted from typed input or market values.
    */
   private int priceLimit;
   private final int defaultTimeout = 10000;
   /**
    * Headroom kept below Integer.MAX_VALUE for priceLimit in extended mode.
    */
   private int priceBase = 10000;
   /**
    * Passed as the last argument of TextInput.openInput when the price field opens.
    */
   private int visibleRows;
   /**
    * Shelf data shared with StallManager. It is taken from the session in loadAssets and again on
    * entering states 11 and 14, and edits here go through its own methods.
    */
   private Stall shelf;
   /**
    * Slot row within the current page, from 0 to Stall.maxSlots - 1, or -1 when nothing is
    * selected.
    */
   private int selectedSlot;
   /**
    * Variant of the item chosen for the price dialog, or -1 when none is chosen. findItemById
    * matches it, and marketCache uses it as the key.
    */
   private int selectedItemId;
   /**
    * Unit price being set. 0 means no price yet, which keeps the decide button greyed.
    */
   private int price;
   /**
    * Units to place on the shelf. Stackable items get it as their stack count, and calcMaxPrice
    * divides by it.
    */
   private int quantity;
   /**
    * Text given to TextInput when the price field is opened.
    */
   private String inputText;
   /**
    * Message page being edited, from 0 to 2 with wrap-around.
    */
   private int pageIndex;
   private ScrollPanel itemList = new ScrollPanel();
   /**
    * Whether the full item detail dialog is open over the picker.
    */
   private boolean detailOpen = false;
   /**
    * 0 starts in the owner's shelf view (state 0); 1 starts in the buyer's greeting log (state
    * 10).
    */
   private int mode;
   /**
    * Scratch bag for collect-all. It starts from the inventory items, and each collected stack is
    * merged in to test whether everything still fits.
    */
   private Vector sellList;
   /**
    * Market statistics per selectedItemId, so a repeated lookup skips the server. It is created
    * only when marketMode is 1.
    */
   HashMap marketCache;

   /**
    * Builds the overlay panels and sets the money and price limits. Layouts and most of the state
    * are set up later in loadAssets.
    */
   public StallScreen(int mode) {
      this.mode = mode;
      this.shelf = new Stall();
      this.backPanel = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
      this.backPanel.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
      this.highlightPanel = new ColorPolygon(0, 0, 0, 0);
      this.highlightPanel.setColors(1090519039, 1090519039, 1090519039, 1090519039);
      this.messagePanel = new ColorPolygon(0, 0, 0, 0);
      this.messagePanel.setColors(-1, -1, -1, -1);
      this.sellList = new Vector();
      // Extended mode raises the money cap tenfold and lets prices reach just under the int
      // maximum.
      if (GameConfig.extendedMode == 1) {
         this.moneyLimit = 10000000000L;
         this.priceLimit = Integer.MAX_VALUE - this.priceBase;
         this.visibleRows = 11;
      } else {
         this.moneyLimit = 1000000000L;
         this.priceLimit = 100000000;
         this.visibleRows = 9;
      }

      // The cache exists only in market mode, so each use of it sits behind a marketMode check.
      if (GameConfig.marketMode == 1) {
         this.marketCache = new HashMap();
      }

   }

   /**
    * Touch handling for the slot editor (state 1). An open dialog takes every touch; otherwise
    * drags scroll the list and tapped parts edit, collect or select slots.
    */
   private void handleStallInput() {
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      } else {
         // The drag is applied before hit testing, so a scroll in this frame also closes the info
         // popup.
         this.updateScrollInput();
         int touchCount = NativeUImanager.updateTouchParts(stallDataFile);

         // touchNames holds pairs, with the part name at i and "DOWN" or "UP" at i + 1, so the
         // index steps by two.
         for(int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
               if (partName.equals("menu_hit")) {
                  ISFramework.moveToPart(i);
                  StallManager.getInstance().refreshIfNeeded();
                  this.exitStall();
               } else if (partName.equals("button_hit0")) {
                  ISFramework.moveToPart(i);
                  StallManager.getInstance().refreshIfNeeded();
                  this.state = 0;
               } else if (partName.equals("button_hit1")) {
                  // Edit and collect need a selected slot; without one the button does nothing.
                  if (this.selectedSlot != -1) {
                     ISFramework.moveToPart(i);
                     // In market mode this button opens the price dialog. An occupied slot is
                     // edited in place, so its current values are copied into the dialog fields
                     // first.
                     if (GameConfig.marketMode == 1) {
                        // When getConnectionState returns 3, editing is refused with a chat
                        // message.
                        if (NativeConnection.getConnectionState() == 3) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                           return;
                        }

                        // Clears values left by an earlier edit, so calcMaxPrice does not subtract
                        // a stale entry.
                        this.fromBag = false;
                        this.selectedIndex = -1;
                        this.bagItemType = -1;
                        this.bagCount = 0;
                        this.bagQuantity = 0;
                        if (this.shelf.findItem(this.selectedItemKey()) != null) {
                           ShopItem item = this.shelf.findItem(this.selectedItemKey());
                           // Editing can send the item back to the bag, so it must fit there
                           // before the dialog opens.
                           if (!this.canStackInBag(item)) {
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                              return;
                           }

                           this.fromBag = true;
                           // The entry's variant, unit price and quantity go into the bag fields,
                           // which calcMaxPrice uses to leave this entry out of the shelf value,
                           // and into the dialog fields.
                           this.bagPrice = item.getVariant();
                           this.bagCount = this.shelf.getCount(this.selectedItemKey());
                           this.bagQuantity = item.getQuantity();
                           this.bagItemType = item.getItemId();
                           this.selectedItemId = this.bagPrice;
                           this.price = this.bagCount;
                           this.quantity = this.bagQuantity;
                           // Recomputes the bag view so the picker and the space checks see the
                           // shelf as it now stands.
                           this.rebuildShelfEntries();
                        }

                        this.state = 2;
                        return;
                     }

                     // Outside market mode, the same button places an item on an empty slot or
                     // collects the item from an occupied one.
                     ShopItem item;
                     if (this.shelf.findItem(this.selectedItemKey()) == null) {
                        if (NativeConnection.getConnectionState() == 3) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                           return;
                        }

                        this.state = 2;
                        return;
                     }

                     if (NativeConnection.getConnectionState() == 3) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_error"));
                        return;
                     }

                     // When hasAllFlags is true, the whole page is collected at once instead of
                     // only the selected slot.
                     if (FileSizeTable.getInstance().hasAllFlags()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_all"));
                        this.sellList = ItemInventory.getInstance().getItems();

                        // Each page owns ten keys, page * 100 plus 0 to 9; page 2 gives keys 200
                        // to 209.
                        for(int j = 0; j < 10; ++j) {
                           int slotOffset = this.shelf.getSlotCount(this.shelfIndex) * 100 + j;
                           item = this.shelf.findItem((short)slotOffset);
                           if (item != null) {
                              // If the bag would overflow, collecting stops with the remaining
                              // slots left on the shelf, collectEnabled is cleared and the shelf
                              // items are requested again from the server.
                              if (!this.addToSellList(item.clone())) {
                                 ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                 this.shelf.collectEnabled = false;
                                 StallManager.getInstance().requestShelfItems();
                                 return;
                              }

                              // Only stacks that fitted into sellList are taken off the shelf.
                              this.shelf.removeItem((short)slotOffset);
                           }
                        }

                        return;
                     }

                     // Single collect: the item must fit into the bag view before it leaves the
                     // shelf.
                     if (!this.canStackInBag(this.shelf.findItem(this.selectedItemKey()))) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                        return;
                     }

                     // Removing and then rebuilding keeps shelf.pending in step with the shelf.
                     this.shelf.removeItem(this.selectedItemKey());
                     this.rebuildShelfEntries();
                     return;
                  }

                  return;
               } else if (partName.equals("recall_button_hit")) {
                  // Separate collect button, used only in market mode, where button_hit1 edits. It
                  // follows the same rules as the collect branch above.
                  if (GameConfig.marketMode == 1 && this.shelf.findItem(this.selectedItemKey()) != null) {
                     ISFramework.moveToPart(i);
                     if (NativeConnection.getConnectionState() == 3) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_error"));
                        return;
                     }

                     ShopItem item;
                     if (FileSizeTable.getInstance().hasAllFlags()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_all"));
                        this.sellList = ItemInventory.getInstance().getItems();

                        for(int k = 0; k < 10; ++k) {
                           int slotOffset = this.shelf.getSlotCount(this.shelfIndex) * 100 + k;
                           item = this.shelf.findItem((short)slotOffset);
                           if (item != null) {
                              if (!this.addToSellList(item.clone())) {
                                 ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                 this.shelf.collectEnabled = false;
                                 StallManager.getInstance().requestShelfItems();
                                 return;
                              }

                              this.shelf.removeItem((short)slotOffset);
                           }
                        }

                        return;
                     }

                     if (!this.canStackInBag(this.shelf.findItem(this.selectedItemKey()))) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                        return;
                     }

                     this.shelf.removeItem(this.selectedItemKey());
                     this.rebuildShelfEntries();
                     return;
                  }

                  return;
               } else if (NativeUImanager.touchNames[i + 1].equals("DOWN") && partName.equals("scrollarea_hit")) {
                  // Touch y is made relative to the top of the scroll area, the scroll (zero or
                  // negative) is added back, and the result is divided by the row height. With y
                  // 250, area top 100, offset -60 and rows 40 high: (250 - 100 + 60) / 40 gives
                  // row 5.
                  int touchY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition(stallDataFile, "scrollarea_hit")[1] - this.scrollOffset;
                  int[] slotBounds = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
                  this.scrollIndex = touchY / (slotBounds[3] - slotBounds[1]);
               }
            } else if (NativeUImanager.touchNames[i + 1].equals("UP") && partName.equals("scrollarea_hit")) {
               int touchY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition(stallDataFile, "scrollarea_hit")[1] - this.scrollOffset;
               int[] slotBounds = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
               int tappedSlot = touchY / (slotBounds[3] - slotBounds[1]);
               // A tap counts only if it ends on the row where it started and that row exists.
               if (tappedSlot < Stall.maxSlots && this.scrollIndex == tappedSlot) {
                  // Tapping the selected row again toggles the info popup when the slot holds an
                  // item. Tapping another row closes the popup and moves the selection.
                  if (this.selectedSlot == tappedSlot) {
                     if (this.shelf.findItem(this.selectedItemKey()) != null) {
                        this.scrolling = !this.scrolling;
                     }
                  } else {
                     this.scrolling = false;
                  }

                  this.selectedSlot = tappedSlot;
                  ISFramework.moveToPart(i);
                  return;
               }

               // Any other UP on the scroll area ends touch handling for this frame.
               return;
            }
         }

      }
   }

   /**
    * Touch handling for the buyer's greeting log (state 10). Both exit parts leave, and
    * button_hit1 opens the item list.
    */
   private void handleSelectInput() {
      int touchIndex = NativeUImanager.updateTouchParts(stallDataFile);

      for(int i = 0; i < touchIndex; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit1")) {
               ISFramework.moveToPart(i);
               // A stall with no entries cannot be bought from, so the buyer gets a message and
               // the screen closes.
               if (this.shelf.items.size() > 0) {
                  // The tap is ignored until StallManager reports that it is ready.
                  if (StallManager.getInstance().isReadyForAction()) {
                     // Vendor mode first goes through state 14 to fetch the deposit balance; that
                     // state then moves on to 11.
                     if (GameConfig.vendorMode == 1) {
                        this.state = 14;
                     } else {
                        this.state = 11;
                     }
                  }
               } else {
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_goods_error"));
                  this.exitStall();
               }
            }
         }
      }

   }

   /**
    * Closing message (state 13): each button calls exitStall, which closes the stall because
    * prevState is 13.
    */
   private void handleCloseInput() {
      int touchIndex = NativeUImanager.updateTouchParts(stallDataFile);

      for(int i = 0; i < touchIndex; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit1")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            }
         }
      }

   }

   /**
    * Touch handling for the buyer's item list (state 11), including the money-source pulldown in
    * vendor mode.
    */
   private void handleListInput() {
      this.updateScrollInput();
      if (GameConfig.vendorMode == 1) {
         // While the pulldown is open it takes every touch. When it is closed, a touch it consumes
         // also ends this frame.
         if (this.pulldown.isOpen()) {
            if (this.pulldown.handleTouch(0)) {
               // The chosen entry's index is turned into a money mode through moneyModes.
               this.moneyMode = moneyModes[this.pulldown.getSelectedIndex()];
               return;
            }

            return;
         }

         if (this.pulldown.handleTouch(0)) {
            return;
         }
      }

      int touchIndex = NativeUImanager.updateTouchParts(stallDataFile);

      for(int i = 0; i < touchIndex; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.exitStall();
            } else if (partName.equals("button_hit1")) {
               // The buy button works only on a selected slot that holds an item.
               if (this.selectedSlot == -1 || this.shelf.findItem(this.selectedItemKey()) == null) {
                  return;
               }

               ISFramework.moveToPart(i);
               this.state = 12;
               return;
            }

            if (partName.equals("scrollarea_hit")) {
               int touchY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition(stallDataFile, "scrollarea_hit")[1] - this.scrollOffset;
               int[] slotBounds = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
               this.scrollIndex = touchY / (slotBounds[3] - slotBounds[1]);
            }
         } else if (NativeUImanager.touchNames[i + 1].equals("UP") && partName.equals("scrollarea_hit") && this.prevState == this.state) {
            int touchY = NativeUImanager.touchPositions[i + 1] - NativeUImanager.getPartsPosition(stallDataFile, "scrollarea_hit")[1] - this.scrollOffset;
            int[] slotBounds = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
            int tappedSlot = touchY / (slotBounds[3] - slotBounds[1]);
            if (tappedSlot < Stall.maxSlots && this.scrollIndex == tappedSlot) {
               if (this.selectedSlot == tappedSlot) {
                  if (this.shelf.findItem(this.selectedItemKey()) != null) {
                     this.scrolling = !this.scrolling;
                  }
               } else {
                  this.scrolling = false;
               }

               this.selectedSlot = tappedSlot;
               ISFramework.moveToPart(i);
               return;
            }

            return;
         }
      }

   }

   /**
    * Touch handling for the buy confirmation (state 12): the buttons step the quantity, and the
    * confirm button sends the purchase.
    */
   private void handleQuantityInput() {
      // The shared sub layout is switched to its confirmation frame so the right hit parts are
      // tested. It is set back to frame 2 at the end, the frame the list screen uses.
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 5);
      int touchIndex = NativeUImanager.updateTouchParts("/ui/island/island_stall_sub2.dat");

      for(int i = 0; i < touchIndex; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.state = 11;
            } else if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.state = 11;
            } else {
               ShopItem item;
               if (partName.equals("minus_hit")) {
                  item = this.shelf.findItem(this.selectedItemKey());
                  if (item != null) {
                     ISFramework.moveToPart(i);
                     // Minus below 1 wraps to the full stack, and plus above it wraps to 1. With a
                     // stack of 5, plus from 5 gives 1 and minus from 1 gives 5.
                     --this.selectedQty;
                     if (this.selectedQty < 1) {
                        this.selectedQty = item.getQuantity();
                     }
                  }
               } else if (partName.equals("plus_hit")) {
                  item = this.shelf.findItem(this.selectedItemKey());
                  if (item != null) {
                     ISFramework.moveToPart(i);
                     int maxQty = item.getQuantity();
                     ++this.selectedQty;
                     if (this.selectedQty > maxQty) {
                        this.selectedQty = 1;
                     }
                  }
               } else if (partName.equals("dialog_button_hit0")) {
                  ISFramework.moveToPart(i);
                  if (this.selectedQty > 0) {
                     // Money comes from the deposit or from the carried amount, the same figure
                     // drawSellScreen shows.
                     long money = this.moneyMode == 1 ? this.depositMoney : (long)PlayerActor.getInstance2().getDelay();
                     Stall.StallItem entry = this.shelf.findItemEntry(this.selectedItemKey());
                     if (entry != null) {
                        // Unit price times quantity, computed in long so large prices cannot
                        // overflow int. For example, 1,500 × 3 = 4,500, which is refused when only
                        // 4,000 is available.
                        long totalCost = (long)entry.count * (long)this.selectedQty;
                        if (money - totalCost >= 0L) {
                           item = this.shelf.findItem(this.selectedItemKey());
                           if (item != null) {
                              // The bought units must fit in the live inventory, either in a free
                              // slot or in the last stack of that item.
                              if (this.canBuyItem(item.getItemId(), this.selectedQty)) {
                                 if (this.moneyMode == 1) {
                                    // A deposit purchase is charged locally at once, so the
                                    // balance shown and the next check use the new figure.
                                    StallManager.getInstance().buyItemWithDeposit(this.selectedItemKey(), (short)this.selectedQty, 1);
                                    this.depositMoney -= totalCost;
                                 } else {
                                    StallManager.getInstance().buyItem(this.selectedItemKey(), (short)this.selectedQty);
                                 }

                                 // The list returns as soon as the request is sent; the result is
                                 // not awaited here.
                                 this.state = 11;
                              } else {
                                 ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                              }
                           }
                        } else {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_no_money"));
                        }
                     }
                  }
               }
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Per-frame update for the item picker (state 3). It clamps and applies the slot list scroll
    * and finishes the quantity dialog opened by selectItemForSale.
    */
   private void updateSellView() {
      // The offset is clamped into -maxScroll..0 before it is applied. With maxScroll 220, an
      // offset of -300 becomes -220 and an offset of 15 becomes 0.
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.maxScroll) {
         this.scrollOffset = -this.maxScroll;
      }

      this.scrollArea.update();
      // The scroll offset is in screen pixels and is converted to the 320-wide layout space.
      // Example: target height 640 and offset -100 give -50.
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / GlTextRenderer.getTargetHeight());
      this.dialog.update();
      if (this.dialog.isFinished()) {
         // Only result 0 with a selected row is accepted. The counter's number becomes the
         // quantity, and the price dialog opens for that row's variant.
         if (this.dialog.getResult() == 0 && this.selectedIndex != -1) {
            this.quantity = this.dialog.getNumber();
            this.selectedItemId = ((ShopItem)this.visibleItems.get(this.selectedIndex)).getVariant();
            this.state = 2;
            // In market mode, an item whose id differs from bagItemType loses the old price. The
            // same id keeps it only if it still passes both limits; otherwise it becomes 0 with a
            // warning.
            if (GameConfig.marketMode == 1) {
               this.fromBag = false;
               if (((ShopItem)this.visibleItems.get(this.selectedIndex)).getItemId() != this.bagItemType) {
                  this.price = 0;
               } else {
                  // The price is checked again because the new quantity changes calcMaxPrice. Room
                  // of 600,000 allows 200,000 a unit at quantity 3 but only 60,000 at quantity 10.
                  long maxPrice = this.calcMaxPrice();
                  long priceValue = (long)this.price;
                  if (priceValue > (long)this.priceLimit) {
                     priceValue = 0L;
                  }

                  if (priceValue > maxPrice) {
                     priceValue = 0L;
                  }

                  if (priceValue == 0L) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
                  }

                  this.price = (int)priceValue;
               }

               // Clearing the row stops a later finished dialog from reusing it.
               this.selectedIndex = -1;
            }
         }

         // The dialog is reset so its result is read only once.
         this.dialog.reset();
      }

      // The list is given the current row count so its scroll range matches the items.
      this.itemList.onItemCountChanged(this.visibleItems.size());
   }

   /**
    * Per-frame update for the price dialog (state 2). It keeps the slot list scroll in range and
    * takes the typed price when text input finishes.
    */
   private void updatePriceInput() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.maxScroll) {
         this.scrollOffset = -this.maxScroll;
      }

      this.scrollArea.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / GlTextRenderer.getTargetHeight());
      this.updateScrollBar();
      // A typed price is taken only once a quantity exists, because calcMaxPrice divides by
      // quantity.
      if (TextInput.isFinished() && TextInput.getText().length() > 0 && this.quantity > 0) {
         long maxPrice = this.calcMaxPrice();
         // Everything but digits is dropped, so "1,200s" becomes 1200. Text with no digits leaves
         // the price unchanged.
         String inputStr = TextInput.getText().replaceAll("[^0-9]", "");
         if (inputStr.length() > 0) {
            long newPrice = Long.parseLong(inputStr);
            // The price is clamped by priceLimit and then by calcMaxPrice. With room 600,000,000
            // and quantity 3, the maximum is 200,000,000, and a priceLimit of 100,000,000 lowers
            // it further. A result of 0 is stored with a warning.
            if (newPrice > (long)this.priceLimit) {
               newPrice = (long)this.priceLimit;
            }

            if (newPrice > maxPrice) {
               newPrice = maxPrice;
            }

            if (newPrice == 0L) {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
            }

            this.price = (int)newPrice;
         }
      }

   }

   /**
    * In the market view (state 5), polls StallManager until the lookup answers, then caches the
    * answer under the item and hides the loading indicator. After a cache hit marketInfo is
    * already set, so no polling happens.
    */
   private void updateMarketTarget() {
      if (this.marketInfo == null && StallManager.getInstance().getMarketData() != null) {
         this.marketInfo = StallManager.getInstance().getMarketData();
         this.marketCache.put(this.selectedItemId, this.marketInfo);
         ISFramework.hideLoading();
      }

   }

   /**
    * Per-frame update for the owner's shelf view (state 0).
    */
   private void updateShelfView() {
      // The page arrows animate only when the stall has more than one page.
      if (this.shelf.slotCount > 1) {
         NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
         NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
      }

      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.maxScroll) {
         this.scrollOffset = -this.maxScroll;
      }

      this.scrollArea.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / GlTextRenderer.getTargetHeight());
      this.updateScrollBar();
      this.dialog.update();
      // The only dialog this state shows is the allocation result set up in updateState, so
      // dismissing it leaves the stall.
      if (this.dialog.isFinished()) {
         this.dialog.reset();
         this.exitStall();
      }

   }

   /**
    * Message editor (state 4). When text input finishes, the text is sanitized, normalized and
    * filtered in that order and stored as the current page. requestDialog sends it later.
    */
   private void updateChatInput() {
      NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
      NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
      if (TextInput.isFinished()) {
         String input = TextInput.sanitize(TextInput.getText());
         input = TextInput.normalize(input, 1);
         input = TextInput.filter(input, 0);
         this.shelf.setMessage(this.pageIndex, input);
      }

   }

   /**
    * Per-frame update for the slot editor (state 1). It clamps the scroll, moves the list and the
    * thumb, and resets the dialog once it finishes.
    */
   private void updateScrollView() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.maxScroll) {
         this.scrollOffset = -this.maxScroll;
      }

      this.scrollArea.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / GlTextRenderer.getTargetHeight());
      this.updateScrollBar();
      this.dialog.update();
      if (this.dialog.isFinished()) {
         this.dialog.reset();
      }

   }

   /**
    * Sizes the scroll thumb by the visible share of the list and places it in proportion to the
    * scroll. It is skipped when maxScroll is 0, which would divide by zero.
    */
   private void updateScrollBar() {
      if (this.maxScroll != 0) {
         String dataFile = stallDataFile;
         int[] trackPos = NativeUImanager.getPartsPosition(dataFile, "iw_scroll_back");
         float trackHeight = (float)(trackPos[3] - trackPos[1]);
         // The visible share is the track height over the scroll range in screen pixels, capped at
         // 1. A track of 100 with maxScroll 200 at uiScale 2 gives 0.25.
         float scrollRatio = trackHeight / ((float)this.maxScroll * uiScale);
         if (scrollRatio > 1.0F) {
            scrollRatio = 1.0F;
         }

         scrollRatio *= 14.3F;
         NativeUImanager.changeScale(dataFile, "iw_scroll_ber", 1.0F, scrollRatio);
         int[] barPos = NativeUImanager.getPartsPosition(dataFile, "iw_scroll_ber");
         // Spare track length per pixel of scroll. A thumb 40 high on a 100 track gives 60 / 400 =
         // 0.15, so an offset of -200 puts the thumb 30 down.
         float offsetRatio = (trackHeight - (float)(barPos[3] - barPos[1])) / ((float)this.maxScroll * uiScale);
         int barY = (int)((float)(-this.scrollOffset) * offsetRatio);
         NativeUImanager.changePosition(dataFile, "iw_scroll_ber", 0, barY);
      }
   }

   /**
    * Per-state hook for the greeting log (state 10); it does nothing.
    */
   private void stopUpdate() {
   }

   /**
    * Per-state hook for the closing message (state 13); it does nothing.
    */
   private void resetState() {
   }

   /**
    * Per-frame update for the buyer list (state 11), also used by state 12 through refreshScroll:
    * clamp, move the list, redraw the thumb.
    */
   private void updateScrollPosition() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.maxScroll) {
         this.scrollOffset = -this.maxScroll;
      }

      this.scrollArea.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / GlTextRenderer.getTargetHeight());
      this.updateScrollBar();
   }

   private void refreshScroll() {
      this.updateScrollPosition();
   }

   /**
    * Back-key handling. If the detail dialog or info popup is open, the key only closes it.
    * Otherwise each state steps back one level, and the top-level states leave the stall.
    */
   private void advanceState() {
      if (!this.detailOpen && !this.scrolling) {
         switch (this.prevState) {
            case 0:
               // From the shelf view, handleBackPress sends any pending allocation before leaving.
               this.handleBackPress();
               break;
            case 1:
            case 4:
               this.state = 0;
               break;
            // The price dialog goes back to the slot editor, and the picker goes back to the price
            // dialog.
            case 2:
               this.state = 1;
               break;
            case 3:
               this.state = 2;
               break;
            // The buyer's states leave through exitStall, which for mode 1 first shows the closing
            // message.
            case 10:
            case 11:
            case 13:
               this.exitStall();
               break;
            case 12:
               this.state = 11;
         }

      } else {
         this.detailOpen = false;
         this.scrolling = false;
      }
   }

   /**
    * Whether an item could go back to the bag, judged against the bag view in shelf.pending and
    * not the live inventory. Placements and removals not yet sent are therefore counted.
    */
   private Boolean canStackInBag(ShopItem item) {
      // Any free slot in the bag view is enough.
      if (ItemInventory.getInstance().getCapacity() - this.shelf.pending.size() > 0) {
         return true;
      } else {
         Vector sameTypeItems = new Vector();
         // Equipment with slots must also match getAttack to count as the same item.
         boolean isEquipment = item.hasSlots();
         int totalQty = 0;

         for(ShopItem candidate : this.shelf.pending) {
            if (candidate.getItemId() == item.getItemId() && (!isEquipment || candidate.getAttack() == item.getAttack())) {
               sameTypeItems.add(candidate);
               totalQty += candidate.getStackCount();
            }
         }

         // A full bag can still take the item if it fits into the last partial stack of 99
         if (sameTypeItems.size() > 0 && ((ShopItem)sameTypeItems.get(0)).isStackable()) {
            // For example, 230 units in matching stacks leave 230 % 99 = 32 in the last stack,
            // room for 67, so 50 fits and 70 does not. An exact multiple of 99 leaves no room.
            int remainder = totalQty % 99;
            if (remainder != 0 && 99 - remainder >= item.getQuantity()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Merges an item into sellList the way the bag would and reports whether the bag still fits. It
    * changes the stack counts of both the item and the matching entries.
    */
   private Boolean addToSellList(ShopItem item) {
      if (item.isStackable()) {
         for(ShopItem existing : (Vector<ShopItem>)this.sellList) {
            // Stacks are topped up to 99 one by one. With an entry at 90 and 20 incoming, the
            // entry becomes 99 and 11 move on to the next match or into a new entry.
            if (item.getStackCount() != 0 && existing.getItemId() == item.getItemId()) {
               int emptySlots = 99 - existing.getStackCount();
               if (emptySlots >= item.getStackCount()) {
                  existing.setStackCount((short)(existing.getStackCount() + item.getStackCount()));
                  item.setStackCount((short)0);
                  return true;
               }

               existing.setStackCount((short)(existing.getStackCount() + emptySlots));
               item.setStackCount((short)(item.getStackCount() - emptySlots));
            }
         }

         if (item.getStackCount() > 0) {
            this.sellList.add(item);
         }
      } else {
         this.sellList.add(item);
      }

      // The bag fits while the entry count does not exceed capacity. The item has already been
      // added when false is returned.
      if (this.sellList.size() > ItemInventory.getInstance().getCapacity()) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Same space rule as canStackInBag but against the live inventory, for purchases. qty units
    * must fit in the last stack of the first matching item's variant.
    */
   private Boolean canBuyItem(int itemType, int qty) {
      if (ItemInventory.getInstance().getRemainingCapacity() > 0) {
         return true;
      } else {
         Vector sameTypeItems = ItemInventory.getInstance().findItemsById(itemType);
         if (sameTypeItems.size() > 0 && ((ShopItem)sameTypeItems.get(0)).isStackable()) {
            int bagQty = ItemInventory.getInstance().getCountByInstanceId(((ShopItem)sameTypeItems.get(0)).getVariant());
            int remainder = bagQty % 99;
            if (remainder != 0 && 99 - remainder >= qty) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * When totalCount is non-zero, leaving waits: requestAllocation sends the request, updateState
    * shows the result in a dialog, and updateShelfView exits when that dialog closes.
    */
   private void handleBackPress() {
      if (this.shelf.totalCount != 0) {
         this.requestAllocation();
      } else {
         this.exitStall();
      }

   }

   /**
    * Returns the first entry in the bag view with a matching variant, or null. Items removed from
    * pending because they are placed on the shelf are not found.
    */
   private ShopItem findItemById(int itemType) {
      for(ShopItem item : this.shelf.pending) {
         if (item.getVariant() == itemType) {
            return item;
         }
      }

      return null;
   }

   /**
    * The balance is the second element of the deposit result; the cast needs it to be a Long.
    */
   private void readMoneyResult() {
      this.depositMoney = (Long)NativeConnection.getDepositMoneyResult().second;
   }

   /**
    * Sets the price from a market statistic. Values under 1 become 1 before the same clamps as
    * typed prices, so a truncated lowest price of 0 becomes 1.
    */
   private void setPriceInput(int inputPrice) {
      if (inputPrice <= 0) {
         inputPrice = 1;
      }

      long maxPrice = this.calcMaxPrice();
      long newPrice = (long)inputPrice;
      if (newPrice > (long)this.priceLimit) {
         newPrice = (long)this.priceLimit;
      }

      if (newPrice > maxPrice) {
         newPrice = maxPrice;
      }

      if (newPrice == 0L) {
         ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
      }

      this.price = (int)newPrice;
   }

   // Slot key: shelf page * 100 + slot on that page
   private short selectedItemKey() {
      // Buyers use the shelf's defaultCount as the page. Page 2, slot 3 gives key 203.
      return this.mode == 0 ? (short)(this.shelf.getSlotCount(this.shelfIndex) * 100 + this.selectedSlot) : (short)(this.shelf.defaultCount * 100 + this.selectedSlot);
   }

   /**
    * Draws the picker over the price dialog: the tab label, the visible rows, the description of
    * the selected row, the bag count and the buttons.
    */
   private void drawBuyScreen() {
      this.drawDialogBox();
      NativeUImanager.drawSsaOne(itemFile);
      GlTextRenderer.setTextColor(-1);
      int itemNameHeight = GlTextRenderer.getPartHeightAndSetFontSize(itemFile, "item1_name_str");
      String[] depositLabels = new String[]{ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")};
      String[] partNames = new String[]{"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
      // category runs from 1 to 5, so category - 1 indexes the labels and part names.
      int[] tabPos = NativeUImanager.getPartsPosition(itemFile, partNames[this.category - 1]);
      GlTextRenderer.drawTextCentered(depositLabels[this.category - 1], (tabPos[0] + tabPos[2]) / 2, tabPos[1]);
      int[] listBounds = this.itemList.getPartBounds();
      int[] scrollBounds = this.itemList.getViewBounds();
      int scrollPos = this.itemList.getScrollOffset();
      int itemH = this.itemList.getItemSize();
      int itemCount = this.visibleItems.size();
      int startIdx = this.itemList.getScrollIndex();
      // One row beyond shelfSlotCount is drawn so a partly scrolled row is covered, capped at the
      // item count.
      int endIdx = Math.min(shelfSlotCount + startIdx + 1, itemCount);
      GlTextRenderer.setupViewportRect(scrollBounds);

      for(int i = startIdx; i < endIdx; ++i) {
         ShopItem item = (ShopItem)this.visibleItems.get(i);
         String itemNameFile = itemFile;
         int[] namePos = NativeUImanager.getPartsPosition(itemNameFile, "item1_name_str");
         int relX = namePos[0] - listBounds[0];
         int relY = namePos[1] - listBounds[1];
         int screenY = relY + i * itemH - scrollPos;
         // In altDrawMode the selected row is drawn twice: a shadow 2 pixels down and right, then
         // the label in the item's colour.
         if (GameConfig.altDrawMode == 1) {
            if (i == this.selectedIndex) {
               GlTextRenderer.setTextColor(-6515564);
               item.drawLabel(relX + 2, screenY + 2);
            }

            GlTextRenderer.setTextColor(item.getNameColor());
            item.drawLabel(relX, screenY);
         } else {
            // The colour depends on selection and lock state, so locked rows stand out whether
            // selected or not.
            GlTextRenderer.setTextColor(this.selectedIndex == i ? (item.isLocked() ? -39786 : -1) : (item.isLocked() ? -3644316 : -8947849));
            item.drawName(relX, screenY);
         }

         int[] qtyPos = NativeUImanager.getPartsPosition(itemNameFile, "item1_qty_str");
         if (GameConfig.altDrawMode == 1) {
            if (i == this.selectedIndex) {
               GlTextRenderer.setTextColor(-6515564);
               GlTextRenderer.drawTextRightAligned("" + item.getQuantity(), qtyPos[2] - listBounds[0] + 2, qtyPos[1] - listBounds[1] + i * itemH - scrollPos + 2);
            }

            GlTextRenderer.setTextColor(-1);
         }

         GlTextRenderer.drawTextRightAligned("" + item.getQuantity(), qtyPos[2] - listBounds[0], qtyPos[1] - listBounds[1] + i * itemH - scrollPos);
      }

      GlTextRenderer.refreshLayout();
      GlTextRenderer.setTextColor(-1);
      if (this.selectedIndex >= 0 && this.selectedIndex < this.visibleItems.size()) {
         String[] descLines;
         if (this.detailTab == 0) {
            descLines = ((ShopItem)this.visibleItems.get(this.selectedIndex)).getComments();
         } else {
            descLines = ((ShopItem)this.visibleItems.get(this.selectedIndex)).getDetails();
         }

         int[] descPos = NativeUImanager.getPartsPosition(itemFile, "iw_desc_str");

         // Lines come in pairs on one row: even lines left-aligned, odd lines right-aligned, at
         // row i / 2. Drawing stops after index 5, so at most three rows show.
         for(int i = 0; i < descLines.length; ++i) {
            if (i % 2 == 0) {
               GlTextRenderer.drawText(descLines[i], descPos[0], descPos[1] + i / 2 * itemNameHeight);
            } else {
               GlTextRenderer.drawTextRightAligned(descLines[i], descPos[2], descPos[1] + i / 2 * itemNameHeight);
            }

            if (i >= 5) {
               break;
            }
         }

         String pageText;
         if (GameConfig.legacyInfoMode == 1) {
            pageText = ISFramework.getString("three_dot");
         } else {
            // Page indicator for the description, such as "2/2" on the details page.
            pageText = ISFramework.getString("switching") + String.valueOf(this.detailTab + 1) + "/" + String.valueOf(2);
         }

         GlTextRenderer.drawText(pageText, descPos[2] - (int)GlTextRenderer.measureTextWidth(pageText), descPos[3] - itemNameHeight);
         if (this.detailTab == 1) {
            // On the details page, setMapId gets the item's map id placed two rows below the top
            // of the description.
            ScriptManager.getInstance().getState().setMapId(((ShopItem)this.visibleItems.get(this.selectedIndex)).getMapId(), descPos[0], descPos[1] + itemNameHeight * 2);
         }
      }

      // The count comes from the bag view, so it includes items waiting to come back from the
      // shelf and excludes items placed on it.
      int totalItems = this.shelf.pending.size();
      int capacity = ItemInventory.getInstance().getCapacity();
      String capacityFile = itemFile;
      int[] capacityPos = NativeUImanager.getPartsPosition(capacityFile, "iw_item_max");
      GlTextRenderer.drawTextRightAligned(totalItems + "/" + capacity, capacityPos[2], capacityPos[1]);
      // The use label is grey without a selection; the organize label is always grey here.
      GlTextRenderer.setTextColor(this.selectedIndex != -1 ? -1 : -8947849);
      int[] useBtnPos = NativeUImanager.getPartsPosition(capacityFile, "iw_use_center");
      GlTextRenderer.drawTextCentered(actionKeys[0], useBtnPos[0], useBtnPos[1]);
      int[] lockBtnPos = NativeUImanager.getPartsPosition(capacityFile, "iw_oder_center");
      GlTextRenderer.setTextColor(-8947849);
      GlTextRenderer.drawTextCentered(actionKeys[2], lockBtnPos[0], lockBtnPos[1]);
      GlTextRenderer.setTextColor(-1);
      // detailOpen is cleared whenever the selection is no longer valid, so the detail dialog
      // cannot outlive its row.
      if (this.detailOpen && this.selectedIndex >= 0 && this.selectedIndex < this.visibleItems.size()) {
         ShopItem selectedItem = (ShopItem)this.visibleItems.get(this.selectedIndex);
         ShopDialog.getInstance().drawShopDialog(selectedItem);
      } else {
         this.detailOpen = false;
      }

      this.dialog.draw();
   }

   /**
    * Price dialog (state 2), drawn over the slot editor. It shows the chosen item, its quantity
    * and price, and the buttons greyed by the same conditions handleDialogInput checks.
    */
   private void drawDialogBox() {
      this.drawEditScreen();
      this.backPanel.draw();
      if (GameConfig.marketMode == 1) {
         // Market mode uses frame 8, which has the market search button; other modes use frame 3.
         // handleSellInput and handleDialogInput pick the same frame for hit testing.
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
      } else {
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
      }

      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "dialog_str0");
      GlTextRenderer.setTextColor(-6515564);
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_sell_item"), "/ui/island/island_stall_sub2.dat", "dialog_str0");
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_price"), "/ui/island/island_stall_sub2.dat", "dialog_str3");
      GlTextRenderer.setTextColor(-1);
      ShopItem selectedItemObj;
      // selectedItemId -1 means no item yet, so a prompt is shown instead of a name.
      if (this.selectedItemId == -1) {
         GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_select_item"), "/ui/island/island_stall_sub2.dat", "dialog_str1");
      } else if (GameConfig.marketMode == 1) {
         // Editing an exhibited entry shows the shelf item; a new placement shows the bag item
         // with the chosen variant.
         if (this.fromBag) {
            selectedItemObj = this.shelf.findItem(this.selectedItemKey());
         } else {
            selectedItemObj = this.findItemById(this.selectedItemId);
         }

         if (selectedItemObj != null) {
            int[] itemNamePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "dialog_str1");
            if (GameConfig.searchEnabled == 1) {
               selectedItemObj.drawMarkers(itemNamePos[0], itemNamePos[1]);
            } else {
               selectedItemObj.drawName(itemNamePos[0], itemNamePos[1]);
            }

            GlTextRenderer.drawTextRightAtPart("" + this.quantity, "/ui/island/island_stall_sub2.dat", "dialog_str2");
         }
      } else {
         selectedItemObj = this.findItemById(this.selectedItemId);
         if (selectedItemObj != null) {
            int[] itemNamePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "dialog_str1");
            if (GameConfig.searchEnabled == 1) {
               selectedItemObj.drawMarkers(itemNamePos[0], itemNamePos[1]);
            } else {
               selectedItemObj.drawName(itemNamePos[0], itemNamePos[1]);
            }

            GlTextRenderer.drawTextRightAtPart("" + this.quantity, "/ui/island/island_stall_sub2.dat", "dialog_str2");
         }
      }

      if (this.price == 0) {
         if (this.selectedItemId == -1) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_select_price"), "/ui/island/island_stall_sub2.dat", "dialog_str4");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_change_price"), "/ui/island/island_stall_sub2.dat", "dialog_button_center2");
         GlTextRenderer.setTextColor(-1);
      } else {
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_change_price"), "/ui/island/island_stall_sub2.dat", "dialog_button_center2");
         // "%1$,3d" groups thousands, so 1234567 is shown as "1,234,567s".
         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", this.price) + "s", "/ui/island/island_stall_sub2.dat", "dialog_str4");
      }

      // The decide button is grey until both an item and a positive price exist, the same check
      // handleDialogInput makes.
      if (this.selectedItemId == -1 || this.price <= 0) {
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
         GlTextRenderer.setTextColor(-1);
      } else {
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
      }

      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_change_item"), "/ui/island/island_stall_sub2.dat", "dialog_button_center1");
      GlTextRenderer.getPartHeightAndSetFontSize(stallDataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      if (GameConfig.marketMode == 1) {
         if (this.selectedItemId == -1) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_marketsearch"), "/ui/island/island_stall_sub2.dat", "dialog_button_center3");
         GlTextRenderer.setTextColor(-1);
      }

      // The sub layout goes back to frame 2, which the list drawing and scrolling expect.
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Market view (state 5): titles, the item name, and the count, average, median, highest and
    * lowest values, each with a button to copy the value into the price.
    */
   private void drawMarketScreen() {
      this.drawEditScreen();
      this.backPanel.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 9);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_market_close"), "/ui/island/island_stall_sub2.dat", "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_allnum"), "/ui/island/island_stall_sub2.dat", "title_num_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_average"), "/ui/island/island_stall_sub2.dat", "title_average_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_median"), "/ui/island/island_stall_sub2.dat", "title_median_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_maxPrice"), "/ui/island/island_stall_sub2.dat", "title_hightest_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_minPrice"), "/ui/island/island_stall_sub2.dat", "title_lowest_center");
      ShopItem displayItem;
      if (this.marketInfo != null) {
         // itemIndex 0 greys the copy buttons. The values are filled in only when it is 1;
         // otherwise they stay "-".
         if (this.marketInfo.itemIndex == 0) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "average_button_center");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "hightest_button_center");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "lowest_button_center");
         // The median button is also grey when rate is 0, and handleMarketInput ignores it then.
         if (this.marketInfo.rate == 0.0D) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "median_button_center");
         GlTextRenderer.setTextColor(-1);
         if (this.fromBag) {
            displayItem = this.shelf.findItem(this.selectedItemKey());
         } else {
            displayItem = this.findItemById(this.selectedItemId);
         }

         if (displayItem != null) {
            // For equipment with slots, a triangle marker coloured by getAttack 1 to 3 is drawn at
            // titleX, the left edge of the centred title, so it sits just before the text.
            if (displayItem.hasSlots()) {
               int[] titlePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "market_title_center");
               String itemTitle = String.format(ISFramework.getString("stall_market_itemname"), displayItem.getItemName());
               float titleWidth = GlTextRenderer.measureTextWidth(itemTitle);
               int titleX = titlePos[0] - (int)(titleWidth / 2.0F);
               GlTextRenderer.drawTextCenteredAtPart(itemTitle, "/ui/island/island_stall_sub2.dat", "market_title_center");
               switch (displayItem.getAttack()) {
                  case 1:
                     GlTextRenderer.setTextColor(-65536);
                     break;
                  case 2:
                     GlTextRenderer.setTextColor(-16711936);
                     break;
                  case 3:
                     GlTextRenderer.setTextColor(-16776961);
               }

               GlTextRenderer.drawText("▲", titleX, titlePos[1]);
               GlTextRenderer.setTextColor(-1);
            } else {
               GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_market_itemname"), displayItem.getItemName()), "/ui/island/island_stall_sub2.dat", "market_title_center");
            }
         }

         String averageStr = "-";
         String maxPriceStr = "-";
         String minPriceStr = "-";
         String medianStr = "-";
         if (this.marketInfo.itemIndex == 1) {
            NumberFormat decimalFormat = new DecimalFormat("0.###");
            NumberFormat intFormat = new DecimalFormat(",##0");
            // Values below 1 keep up to three decimals, and larger ones are rounded to grouped
            // integers: 0.25 gives "0.25s" and 12345.6 gives "12,346s".
            String fmt = this.marketInfo.discount < 1.0D ? "0.###" : ",##0";
            NumberFormat fmtFormat = new DecimalFormat(fmt);
            averageStr = fmtFormat.format(this.marketInfo.discount) + "s";
            fmt = this.marketInfo.tax < 1.0D ? "0.###" : ",##0";
            fmtFormat = new DecimalFormat(fmt);
            maxPriceStr = fmtFormat.format(this.marketInfo.tax) + "s";
            fmt = this.marketInfo.price < 1.0D ? "0.###" : ",##0";
            fmtFormat = new DecimalFormat(fmt);
            minPriceStr = fmtFormat.format(this.marketInfo.price) + "s";
            // A median of 0 stays "-".
            if (this.marketInfo.rate != 0.0D) {
               medianStr = (this.marketInfo.rate < 1.0D ? decimalFormat : intFormat).format(this.marketInfo.rate) + "s";
            }
         }

         GlTextRenderer.drawTextCenteredAtPart(this.marketInfo.quantity + "", "/ui/island/island_stall_sub2.dat", "market_num_center");
         GlTextRenderer.drawTextRightAtPart(averageStr, "/ui/island/island_stall_sub2.dat", "market_average_str");
         GlTextRenderer.drawTextRightAtPart(medianStr, "/ui/island/island_stall_sub2.dat", "market_median_str");
         GlTextRenderer.drawTextRightAtPart(maxPriceStr, "/ui/island/island_stall_sub2.dat", "market_hightest_str");
         GlTextRenderer.drawTextRightAtPart(minPriceStr, "/ui/island/island_stall_sub2.dat", "market_lowest_str");
      } else {
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "average_button_center");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "hightest_button_center");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "lowest_button_center");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "median_button_center");
         GlTextRenderer.setTextColor(-1);
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Moves the picked row into the price dialog. Locked rows are refused. Stackable rows ask for a
    * quantity from 1 to the stack, and updateSellView finishes them. Other rows go straight on
    * with quantity 1.
    */
   private void selectItemForSale() {
      if (this.selectedIndex != -1) {
         ShopItem item = (ShopItem)this.visibleItems.get(this.selectedIndex);
         if (item != null) {
            if (item.isLocked()) {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
               return;
            }

            if (item.isStackable()) {
               int maxQty = item.getQuantity();
               this.dialog.setupCounter(ISFramework.getString("stall_sell_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, maxQty);
            } else {
               this.quantity = 1;
               this.selectedItemId = item.getVariant();
               this.state = 2;
               if (GameConfig.marketMode == 1) {
                  this.fromBag = false;
                  // As in updateSellView, an id other than bagItemType clears the price, and the
                  // same id keeps the current one.
                  if (item.getItemId() != this.bagItemType) {
                     this.price = 0;
                     return;
                  }
               }
            }
         } else {
            // A missing row resets the picker list and the selection.
            this.itemList.clearSelection();
            this.itemList.reset();
            this.selectedIndex = -1;
         }

      }
   }

   /**
    * Owner's shelf view (state 0): names on the current page, page arrows, menu buttons, the sales
    * total and the page letter.
    */
   private void drawShelfScreen() {
      NativeUImanager.drawSsaOne(stallDataFile);
      GlTextRenderer.setupViewportRect(this.clipRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int entryCount = this.shelf.items.size();

      for(int i = 0; i < entryCount; ++i) {
         Stall.StallItem entry = (Stall.StallItem)this.shelf.items.get(i);
         // Only entries whose category equals the current page are drawn.
         if (entry.getCategory() == this.shelf.getSlotCount(this.shelfIndex)) {
            int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_name_str" + entry.getIndex());
            if (GameConfig.searchEnabled == 1) {
               entry.item.drawMarkers(namePos[0], namePos[1]);
            } else {
               entry.item.drawName(namePos[0], namePos[1]);
            }
         }
      }

      GlTextRenderer.refreshLayout();
      short slotCount = this.shelf.getSlotCount(this.shelfIndex);
      // The left arrow appears past the first page and the right arrow before the last one.
      if (slotCount > 1) {
         NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
      }

      if (slotCount < this.shelf.slotCount) {
         NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
      }

      GlTextRenderer.setTextColor(-1);
      String dataFile = stallDataFile;
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_edit_shelf"), dataFile, "menu_button_center0");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_edit_speech"), dataFile, "menu_button_center1");
      // With search disabled the button reads "???" in grey; handleEditShelfInput ignores it in
      // that case.
      if (GameConfig.searchEnabled == 1) {
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_vendor_search"), dataFile, "menu_button_center2");
      } else {
         GlTextRenderer.setTextColor(-8947849);
         GlTextRenderer.drawTextCenteredAtPart("???", dataFile, "menu_button_center2");
         GlTextRenderer.setTextColor(-1);
      }

      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_collect_spina"), dataFile, "menu_button_center3");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), dataFile, "button_center0");
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_sales"), dataFile, "money_str0");
      GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", this.shelf.total) + "s", dataFile, "money_str1");
      if (this.shelf.getSlotCount(this.shelfIndex) > 0) {
         // The page is shown as a letter, 64 plus the page number: page 1 is 'A' and page 2 is
         // 'B'.
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_shelf_charge") + (char)(64 + this.shelf.getSlotCount(this.shelfIndex)), dataFile, "stall_center");
      } else {
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_shelf_none"), dataFile, "stall_center");
      }

      if (this.dialog.isShown()) {
         this.dialog.draw();
      }

   }

   /**
    * Message editor (state 4), drawn over the shelf view, with page headings, the stored text in
    * two lines and arrows to change pages.
    */
   private void drawMessageScreen() {
      this.drawShelfScreen();
      this.backPanel.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 4);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      // The arrows move to the editor's anchors, scaled to the screen. At the end they go back to
      // the stall layout's anchors, where the shelf view expects them.
      int[] leftArrowPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "anime_pos0");
      NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)((float)leftArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)leftArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      int[] rightArrowPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "anime_pos1");
      NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)((float)rightArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)rightArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      int[] msgHitPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "mes_hit");
      this.messagePanel.setPosition(msgHitPos[0], msgHitPos[1]);
      this.messagePanel.setSize(msgHitPos[2] - msgHitPos[0], msgHitPos[3] - msgHitPos[1]);
      this.messagePanel.draw();
      GlTextRenderer.setTextColor(-1);
      // Each page index has its own heading and hint; pages run from 0 to 2.
      switch (this.pageIndex) {
         case 0:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_welcome"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_welcome_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
            break;
         case 1:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_buy_item"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_buy_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
            break;
         case 2:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_notbuy"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_notbuy_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
      }

      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
      GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      GlTextRenderer.setTextColor(-16777216);
      // splitMessage gives the page text as two lines.
      String[] parts = this.shelf.splitMessage(this.pageIndex);
      GlTextRenderer.drawTextAtPart(parts[0], "/ui/island/island_stall_sub2.dat", "mes_str2");
      GlTextRenderer.drawTextAtPart(parts[1], "/ui/island/island_stall_sub2.dat", "mes_str3");
      GlTextRenderer.setTextColor(-1);
      NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
      NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
      // The sub layout goes back to frame 1, the frame the shelf view uses.
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
      String dataFile = stallDataFile;
      int[] leftPos = NativeUImanager.getPartsPosition(dataFile, "anime_pos0");
      NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)((float)leftPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)leftPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      int[] rightPos = NativeUImanager.getPartsPosition(dataFile, "anime_pos1");
      NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)((float)rightPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)rightPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
   }

   /**
    * Slot editor (state 1). It is also the background for the price dialog and the market view. It
    * draws the current page's entries with price and quantity, the selection highlight and the
    * info popup.
    */
   private void drawEditScreen() {
      NativeUImanager.drawSsaOne(stallDataFile);
      GlTextRenderer.setupViewportRect(this.clipRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int entryCount = this.shelf.items.size();

      for(int i = 0; i < entryCount; ++i) {
         Stall.StallItem entry = (Stall.StallItem)this.shelf.items.get(i);
         // Only entries on the current page are drawn.
         if (entry.getCategory() == this.shelf.getSlotCount(this.shelfIndex)) {
            int slotIndex = entry.getIndex();
            int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + slotIndex);
            if (GameConfig.searchEnabled == 1) {
               entry.item.drawMarkers(namePos[0], namePos[1]);
            } else {
               entry.item.drawName(namePos[0], namePos[1]);
            }

            // Unit price with thousands grouping, and quantity padded to two characters.
            GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", entry.count) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + slotIndex);
            GlTextRenderer.drawTextCenteredAtPart(String.format("%1$2d", entry.item.getQuantity()) + ISFramework.getString("sendmes_quantity"), "/ui/island/island_stall_sub2.dat", "item_num_center" + slotIndex);
         }
      }

      if (this.selectedSlot != -1) {
         int[] hitPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit" + this.selectedSlot);
         this.highlightPanel.setPosition(hitPos[0], hitPos[1]);
         this.highlightPanel.setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
         this.highlightPanel.draw();
      }

      this.drawItemInfoPopup();
      GlTextRenderer.refreshLayout();
      GlTextRenderer.setTextColor(-1);
      String dataFile = stallDataFile;
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_shelf_charge") + (char)(64 + this.shelf.getSlotCount(this.shelfIndex)), dataFile, "stall_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_item_name"), dataFile, "item_name_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_set_price"), dataFile, "item_price_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_set_sell_num"), dataFile, "item_num_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), dataFile, "button_center0");
      // Market mode has separate edit and collect buttons: edit is grey without a selection and
      // collect is grey on an empty slot. Otherwise one button names the action handleStallInput
      // takes for the selected slot.
      if (GameConfig.marketMode == 1) {
         if (this.selectedSlot == -1) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_edit"), dataFile, "button_center1");
         if (this.shelf.findItem(this.selectedItemKey()) == null) {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_collect_item"), dataFile, "recall_button_center");
         GlTextRenderer.setTextColor(-1);
      } else if (this.selectedSlot != -1) {
         if (this.shelf.findItem(this.selectedItemKey()) == null) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_edit"), dataFile, "button_center1");
         } else {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_collect_item"), dataFile, "button_center1");
         }
      } else {
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_edit"), dataFile, "button_center1");
         GlTextRenderer.setTextColor(-1);
      }

      // Value of everything placed on the current page, from valueInCategory.
      GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", this.shelf.valueInCategory(this.shelf.getSlotCount(this.shelfIndex))) + "s", dataFile, "all_str");
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_sales_plan"), dataFile, "all_str");
      // Legacy mode shows the full shop dialog instead of the popup, and closes it when the slot
      // becomes empty.
      if (GameConfig.legacyInfoMode == 1 && this.scrolling) {
         ShopItem selectedItemObj = this.shelf.findItem(this.selectedItemKey());
         if (selectedItemObj != null) {
            ShopDialog.getInstance().drawShopDialog(selectedItemObj);
         } else {
            this.scrolling = false;
         }
      }

      if (this.dialog.isShown()) {
         this.dialog.draw();
      }

   }

   /**
    * Draws the non-legacy info popup beside the selected slot, with the comments in the first
    * section and the details in the second.
    */
   private void drawItemInfoPopup() {
      if (this.scrolling && GameConfig.legacyInfoMode != 1) {
         NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", 0, 0);
         int[] slotPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_info_str" + this.selectedSlot);
         int[] infoHitPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_hit");
         int popupX = slotPos[0];
         int viewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         int popupYOffset = slotPos[1];
         int popupY;
         // Popups for slots in the lower half are pinned to the bottom of the view
         if (popupYOffset < 0) {
            popupY = 0;
         } else if (popupYOffset >= viewHeight / 2) {
            // With a view 300 high and a popup 120 high, a slot at 200 is in the lower half, so
            // the popup goes to y 180. A slot above the view top uses 0.
            popupY = viewHeight - (infoHitPos[3] - infoHitPos[1]);
         } else {
            popupY = popupYOffset;
         }

         NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", (int)((float)popupX * GlTextRenderer.getScreenInfo().getWidthScale()), (int)((float)popupY * GlTextRenderer.getScreenInfo().getScaleY()));
         NativeUImanager.drawSsaOne("/ui/island/island_stall_iteminfo.dat");
         ShopItem infoItem = this.shelf.findItem(this.selectedItemKey());
         if (infoItem != null) {
            for(int section = 0; section < 2; ++section) {
               String[] lines;
               if (section == 0) {
                  lines = infoItem.getComments();
               } else {
                  lines = infoItem.getDetails();
               }

               int[] descMenuPos = NativeUImanager.getPartsPosition(stallDataFile, "menu_str");
               int lineHeight = descMenuPos[3] - descMenuPos[1];
               int[] descPartPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_str" + section);

               // Same pairing as the picker description: even lines left, odd lines right, at most
               // three rows.
               for(int i = 0; i < lines.length; ++i) {
                  if (i % 2 == 0) {
                     GlTextRenderer.drawText(lines[i], descPartPos[0], descPartPos[1] + i / 2 * lineHeight);
                  } else {
                     GlTextRenderer.drawTextRightAligned(lines[i], descPartPos[2], descPartPos[1] + i / 2 * lineHeight);
                  }

                  if (i >= 5) {
                     break;
                  }
               }

               if (section == 1) {
                  ScriptManager.getInstance().getState().setMapId(infoItem.getMapId(), descPartPos[0], descPartPos[1] + lineHeight * 2);
               }
            }
         } else {
            this.scrolling = false;
         }

      }
   }

   /**
    * Buyer list shown while the deposit balance loads (state 14). It shows every entry, a grey buy
    * button and placeholder text where the amount would be.
    */
   private void drawBuyListScreen() {
      NativeUImanager.drawSsaOne(stallDataFile);
      GlTextRenderer.setupViewportRect(this.clipRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int entryCount = this.shelf.items.size();

      // Buyers see all entries with no page filter.
      for(int i = 0; i < entryCount; ++i) {
         Stall.StallItem entry = (Stall.StallItem)this.shelf.items.get(i);
         int slotIndex = entry.getIndex();
         int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + slotIndex);
         if (GameConfig.searchEnabled == 1) {
            entry.item.drawMarkers(namePos[0], namePos[1]);
         } else {
            entry.item.drawName(namePos[0], namePos[1]);
         }

         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", entry.count) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + slotIndex);
         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_num"), entry.item.getQuantity()), "/ui/island/island_stall_sub2.dat", "item_num_center" + slotIndex);
      }

      this.drawItemInfoPopup();
      GlTextRenderer.refreshLayout();
      GlTextRenderer.setTextColor(-1);
      String dataFile = stallDataFile;
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), dataFile, "button_center0");
      GlTextRenderer.setTextColor(-6515564);
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_buy2"), dataFile, "button_center1");
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_have_spina") + ":", dataFile, "all_str");
      // Fixed placeholder in place of the amount, because the balance has not been read yet.
      GlTextRenderer.drawTextRightAtPart("取得中", dataFile, "all_str");
      GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_bag"), ItemInventory.getInstance().getItemCount(), ItemInventory.getInstance().getCapacity()), dataFile, "bag_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_item_name"), dataFile, "item_name_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_price_title"), dataFile, "item_price_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_last"), dataFile, "item_num_center");
      if (GameConfig.legacyInfoMode == 1 && this.scrolling) {
         ShopItem infoItem = this.shelf.findItem(this.selectedItemKey());
         if (infoItem != null) {
            ShopDialog.getInstance().drawShopDialog(infoItem);
         } else {
            this.scrolling = false;
         }

      }
   }

   /**
    * Greeting log (state 10) showing message page 0.
    */
   private void drawLogScreen() {
      String dataFile = stallDataFile;
      NativeUImanager.drawSsaOne(dataFile);
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_decide"), dataFile, "button_center1");
      String[] parts = this.shelf.splitMessage(0);
      GlTextRenderer.drawTextAtPart(parts[0], dataFile, "log0_str");
      GlTextRenderer.drawTextAtPart(parts[1], dataFile, "log1_str");
   }

   /**
    * Closing message (state 13): page 1 after a successful buy and page 2 otherwise.
    */
   private void drawNextLogScreen() {
      String dataFile = stallDataFile;
      NativeUImanager.drawSsaOne(dataFile);
      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("next"), dataFile, "button_center1");
      String[] parts;
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "log0_str");
      if (StallManager.getInstance().getBuyResult()) {
         parts = this.shelf.splitMessage(1);
      } else {
         parts = this.shelf.splitMessage(2);
      }

      GlTextRenderer.drawTextAtPart(parts[0], dataFile, "log0_str");
      GlTextRenderer.drawTextAtPart(parts[1], dataFile, "log1_str");
   }

   /**
    * Buyer list (state 11), also drawn under the buy confirmation.
    */
   private void drawSellScreen() {
      NativeUImanager.drawSsaOne(stallDataFile);
      GlTextRenderer.setupViewportRect(this.clipRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      if (this.selectedSlot != -1) {
         int[] hitPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit" + this.selectedSlot);
         this.highlightPanel.setPosition(hitPos[0], hitPos[1]);
         this.highlightPanel.setSize(hitPos[2] - hitPos[0], hitPos[3] - hitPos[1]);
         this.highlightPanel.draw();
      }

      int entryCount = this.shelf.items.size();

      for(int i = 0; i < entryCount; ++i) {
         Stall.StallItem entry = (Stall.StallItem)this.shelf.items.get(i);
         int slotIndex = entry.getIndex();
         int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + slotIndex);
         if (GameConfig.searchEnabled == 1) {
            entry.item.drawMarkers(namePos[0], namePos[1]);
         } else {
            entry.item.drawName(namePos[0], namePos[1]);
         }

         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", entry.count) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + slotIndex);
         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_num"), entry.item.getQuantity()), "/ui/island/island_stall_sub2.dat", "item_num_center" + slotIndex);
      }

      this.drawItemInfoPopup();
      GlTextRenderer.refreshLayout();
      GlTextRenderer.setTextColor(-1);
      String dataFile = stallDataFile;
      GlTextRenderer.getPartHeightAndSetFontSize(dataFile, "menu_str");
      GlTextRenderer.drawTextAtPart("CLOSE", dataFile, "menu_str");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), dataFile, "button_center0");
      // The buy button is grey unless the selected slot holds an item, the same test
      // handleListInput makes.
      if (this.selectedSlot != -1 && this.shelf.findItem(this.selectedItemKey()) != null) {
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_buy2"), dataFile, "button_center1");
      } else {
         GlTextRenderer.setTextColor(-6515564);
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_buy2"), dataFile, "button_center1");
         GlTextRenderer.setTextColor(-1);
      }

      // The amount shown is the one that purchases will spend.
      if (this.moneyMode == 1) {
         GlTextRenderer.drawTextAtPart(ISFramework.getString("deposit_spina") + ":", dataFile, "all_str");
         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", this.depositMoney) + "s", dataFile, "all_str");
      } else {
         GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_have_spina") + ":", dataFile, "all_str");
         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", PlayerActor.getInstance2().getDelay()) + "s", dataFile, "all_str");
      }

      if (GameConfig.vendorMode == 1) {
         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("shop_sell_itemnum"), ItemInventory.getInstance().getItemCount(), ItemInventory.getInstance().getCapacity()), dataFile, "bag_center");
      } else {
         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_bag"), ItemInventory.getInstance().getItemCount(), ItemInventory.getInstance().getCapacity()), dataFile, "bag_center");
      }

      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_item_name"), dataFile, "item_name_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_price_title"), dataFile, "item_price_center");
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_last"), dataFile, "item_num_center");
      // The pulldown is drawn after the list so that, when open, it covers the rows.
      if (GameConfig.vendorMode == 1) {
         this.pulldown.draw();
      }

      if (GameConfig.legacyInfoMode == 1 && this.scrolling) {
         ShopItem infoItem = this.shelf.findItem(this.selectedItemKey());
         if (infoItem != null) {
            ShopDialog.getInstance().drawShopDialog(infoItem);
         } else {
            this.scrolling = false;
         }

      }
   }

   /**
    * Buy confirmation (state 12) over the list: the item, the chosen units, the money source, the
    * cost and what would remain.
    */
   private void drawBuyConfirmScreen() {
      this.drawSellScreen();
      this.backPanel.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 5);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int[] linePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "buy_line");
      this.messagePanel.setPosition(linePos[0], linePos[1]);
      this.messagePanel.setSize(linePos[2] - linePos[0], linePos[3] - linePos[1]);
      this.messagePanel.draw();
      Stall.StallItem entry = this.shelf.findItemEntry(this.selectedItemKey());
      // If the entry has gone from the shelf, the screen falls back to the list.
      if (entry == null) {
         this.state = 11;
      } else {
         GlTextRenderer.setTextColor(-1);
         GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "menu_str");
         GlTextRenderer.drawTextAtPart("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
         GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "buy_str0");
         GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_buy_select_item"), "/ui/island/island_stall_sub2.dat", "buy_str0");
         GlTextRenderer.setTextColor(-3966);
         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_buy_select_num"), entry.item.getQuantity()), "/ui/island/island_stall_sub2.dat", "buy_center3");
         GlTextRenderer.setTextColor(-1);
         long money = this.moneyMode == 1 ? this.depositMoney : (long)PlayerActor.getInstance2().getDelay();
         if (this.moneyMode == 1) {
            GlTextRenderer.drawTextAtPart(ISFramework.getString("deposit_spina"), "/ui/island/island_stall_sub2.dat", "buy_str4");
         } else {
            GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_have_spina"), "/ui/island/island_stall_sub2.dat", "buy_str4");
         }

         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", money) + "s", "/ui/island/island_stall_sub2.dat", "buy_str4");
         GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_cost"), "/ui/island/island_stall_sub2.dat", "buy_str5");
         GlTextRenderer.setTextColor(-65536);
         // Cost and remaining follow handleQuantityInput. For example, 2,000 × 4 = 8,000 from
         // 10,000 leaves 2,000. A negative remainder greys the confirm button, and the handler
         // refuses it.
         long cost = (long)entry.count * (long)this.selectedQty;
         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", cost) + "s", "/ui/island/island_stall_sub2.dat", "buy_str5");
         GlTextRenderer.setTextColor(-1);
         if (GameConfig.vendorMode == 1) {
            GlTextRenderer.drawTextAtPart(ISFramework.getString("vendor_after_spina"), "/ui/island/island_stall_sub2.dat", "buy_str6");
         } else {
            GlTextRenderer.drawTextAtPart(ISFramework.getString("stall_left_over"), "/ui/island/island_stall_sub2.dat", "buy_str6");
         }

         long remaining = money - cost;
         GlTextRenderer.drawTextRightAtPart(String.format("%1$,3d", remaining) + "s", "/ui/island/island_stall_sub2.dat", "buy_str6");
         GlTextRenderer.getPartHeightAndSetFontSize("/ui/island/island_stall_sub2.dat", "buy_str1");
         GlTextRenderer.drawTextAtPart(entry.item.getDisplayName(), "/ui/island/island_stall_sub2.dat", "buy_str1");
         int[] itemNamePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "buy_str1");
         if (GameConfig.searchEnabled == 1) {
            entry.item.drawMarkers(itemNamePos[0], itemNamePos[1]);
         } else {
            entry.item.drawName(itemNamePos[0], itemNamePos[1]);
         }

         GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("stall_buy_select_num2"), this.selectedQty), "/ui/island/island_stall_sub2.dat", "buy_center2");
         if (remaining >= 0L && this.selectedQty > 0) {
            GlTextRenderer.setTextColor(-3966);
         } else {
            GlTextRenderer.setTextColor(-6515564);
         }

         GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("stall_buy_end"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
         GlTextRenderer.setTextColor(-1);
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
      }
   }

   // Highest unit price that keeps the stall's total under the money limit
   private long calcMaxPrice() {
      // The entry being edited is taken out of the shelf value so re-pricing does not count it
      // twice; the bag fields are 0 when no entry is being edited. With limit 1,000,000,000, sales
      // 100,000,000 and shelf value 300,000,000 including an entry of 50,000 × 10: room is
      // 600,500,000, and at quantity 5 the result is 120,100,000. Negative room gives 0, and
      // quantity must not be 0.
      long inventoryTotal = this.shelf.totalValue() - (long)this.bagCount * (long)this.bagQuantity;
      return Math.max(0L, (this.moneyLimit - this.shelf.total - inventoryTotal) / (long)this.quantity);
   }

   /**
    * Reads the viewport box and builds clipRect with y measured from the bottom. With screen
    * height 480 and a box of 10, 100, 310, 400, clipRect is 10, 80, 300, 300.
    */
   private void setupViewport() {
      this.viewportBounds = NativeUImanager.getPartsPosition(stallDataFile, "viewport");
      this.clipRect = new int[4];
      this.clipRect[0] = this.viewportBounds[0];
      this.clipRect[1] = GlTextRenderer.getScreenHeight() - this.viewportBounds[3];
      this.clipRect[2] = this.viewportBounds[2] - this.clipRect[0];
      this.clipRect[3] = GlTextRenderer.getScreenHeight() - this.viewportBounds[1] - this.clipRect[1];
   }

   /**
    * The vertical drag is doubled and added to the offset; clamping happens in the per-state
    * update. Any vertical movement closes the info popup.
    */
   private void updateScrollInput() {
      int[] scrollDelta = this.scrollArea.getDragDelta();
      this.scrollOffset += scrollDelta[1] * 2;
      if (Math.abs(scrollDelta[1]) > 0) {
         this.scrolling = false;
      }

   }

   /**
    * Picker touch handling (state 3). The counter dialog goes first, then the detail dialog;
    * otherwise the buttons, the list, the description hit and the tabs are tested.
    */
   private void handleSellInput() {
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      } else if (this.detailOpen) {
         if (ShopDialog.getInstance().checkCloseHit()) {
            this.detailOpen = false;
         }

      } else {
         // The frame must match the dialog drawn underneath so its buttons are hit-tested. It goes
         // back to frame 2 before the list runs.
         if (GameConfig.marketMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
         } else {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
         }

         int hitCount = NativeUImanager.updateTouchParts("/ui/island/island_stall_sub2.dat");

         for(int i = 0; i < hitCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
               if (partName.equals("button_hit0")) {
                  ISFramework.moveToPart(i);
                  this.state = 2;
                  // Back returns to the price dialog. When editing an exhibited entry in market
                  // mode, the shelf price is restored.
                  if (GameConfig.marketMode == 1 && this.fromBag) {
                     this.price = this.bagCount;
                  }
               } else if (partName.equals("menu_hit")) {
                  ISFramework.moveToPart(i);
                  this.state = 2;
               }
            }
         }

         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
         this.itemList.handleTouchFull(this.visibleItems.size());
         // A repeated tap on a row picks it for sale; a single tap only highlights it.
         if (this.itemList.isChanged()) {
            if (this.itemList.getRepeatCount() >= 2) {
               this.selectItemForSale();
            } else {
               this.selectedIndex = this.itemList.getSelectedIndex();
            }
         }

         String[] filterParts = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
         int itemHitCount = NativeUImanager.updateTouchParts(itemFile);

         for(int i = 0; i < itemHitCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
               if (partName.equals("iw_desc_hit")) {
                  ISFramework.moveToPart(i);
                  if (GameConfig.legacyInfoMode == 1) {
                     this.detailOpen = !this.detailOpen;
                  } else {
                     this.detailTab = (this.detailTab + 1) % 2;
                  }

                  return;
               }

               // Five category tabs. Changing the tab clears the selection and rebuilds the list.
               for(int j = 0; j < 5; ++j) {
                  if (partName.equals(filterParts[j])) {
                     ISFramework.moveToPart(i);
                     this.category = j + 1;
                     NativeUImanager.gotoFrame(itemFile, this.category);
                     this.selectedIndex = -1;
                     this.itemList.clearSelection();
                     this.itemList.reset();
                     this.reloadStallItems();
                     return;
                  }
               }
            } else if (NativeUImanager.touchNames[i + 1].equals("UP") && partName.equals("iw_use_hit") && this.selectedIndex != -1) {
               ISFramework.moveToPart(i);
               this.selectItemForSale();
            }
         }

      }
   }

   /**
    * Price dialog touch handling (state 2): back, change item, enter price, decide, and market
    * search in market mode.
    */
   private void handleDialogInput() {
      // Skipped when a return to state 1 was already requested this frame.
      if (this.state != 1) {
         if (GameConfig.marketMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
         } else {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
         }

         int hitCount = NativeUImanager.updateTouchParts("/ui/island/island_stall_sub2.dat");

         for(int i = 0; i < hitCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
               if (partName.equals("button_hit0")) {
                  ISFramework.moveToPart(i);
                  // Back and close discard the item, quantity and price.
                  this.inputText = "";
                  this.quantity = 0;
                  this.selectedItemId = -1;
                  this.price = 0;
                  this.state = 1;
                  break;
               }

               if (partName.equals("menu_hit")) {
                  ISFramework.moveToPart(i);
                  this.inputText = "";
                  this.quantity = 0;
                  this.selectedItemId = -1;
                  this.price = 0;
                  this.state = 1;
                  break;
               }

               if (partName.equals("dialog_button_hit1")) {
                  ISFramework.moveToPart(i);
                  // In market mode, changing the item remembers the id of the picker row, so
                  // picking the same id later keeps the price.
                  if (GameConfig.marketMode == 1) {
                     int sIdx = this.selectedIndex;
                     if (sIdx != -1) {
                        ShopItem selected = (ShopItem)this.visibleItems.get(sIdx);
                        this.bagItemType = selected.getItemId();
                     }
                  }

                  this.state = 3;
                  this.selectedIndex = -1;
                  break;
               }

               if (partName.equals("dialog_button_hit2")) {
                  if (this.selectedItemId != -1) {
                     ISFramework.moveToPart(i);
                     this.inputText = "";
                     // Extended mode prefills the current price. The price is set to 0 until input
                     // finishes, so the decide button stays grey meanwhile.
                     if (GameConfig.extendedMode == 1 && this.price != 0) {
                        this.inputText = Integer.toString(this.price);
                     }

                     this.price = 0;
                     TextInput.openInput(this.inputText, 0, 2, this.visibleRows);
                     break;
                  }
               } else if (partName.equals("dialog_button_hit0")) {
                  if (GameConfig.marketMode == 1) {
                     // Without an item and a price, this touch is skipped and the next one is
                     // tested.
                     if (this.selectedItemId == -1 || this.price <= 0) {
                        continue;
                     }

                     ISFramework.moveToPart(i);
                     // Final check: a price above either limit is discarded, and the dialog closes
                     // with a warning.
                     long maxPrice = this.calcMaxPrice();
                     long priceValue = (long)this.price;
                     if (priceValue > (long)this.priceLimit) {
                        priceValue = 0L;
                     }

                     if (priceValue > maxPrice) {
                        priceValue = 0L;
                     }

                     if (priceValue == 0L) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
                        this.quantity = 0;
                        this.price = 0;
                        this.selectedItemId = -1;
                        this.state = 1;
                        break;
                     }

                     // A new placement on an occupied slot first takes the old item back into the
                     // bag view, which needs room there.
                     if (!this.fromBag) {
                        ShopItem shelfItem = this.shelf.findItem(this.selectedItemKey());
                        if (shelfItem != null) {
                           if (!this.canStackInBag(shelfItem)) {
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                              this.quantity = 0;
                              this.price = 0;
                              this.selectedItemId = -1;
                              this.state = 1;
                              break;
                           }

                           this.shelf.removeItem(this.selectedItemKey());
                           this.rebuildShelfEntries();
                        }
                     }

                     if (this.selectedSlot < Stall.maxSlots) {
                        ShopItem buyItem;
                        if (this.fromBag) {
                           buyItem = this.shelf.findItem(this.selectedItemKey());
                        } else {
                           buyItem = this.findItemById(this.selectedItemId);
                        }

                        if (buyItem == null) {
                           return;
                        }

                        // The stackable copy gets quantity as its stack count. Exhibited entries
                        // go through editExhibit; new ones go through displayItem.
                        ShopItem itemClone = buyItem.clone();
                        if (itemClone.isStackable()) {
                           itemClone.setStackCount((short)this.quantity);
                        }

                        if (this.fromBag) {
                           this.shelf.editExhibit(this.selectedItemKey(), itemClone, this.price);
                        } else {
                           this.shelf.displayItem(this.selectedItemKey(), itemClone, this.price);
                        }

                        this.rebuildShelfEntries();
                        this.quantity = 0;
                        this.price = 0;
                        this.selectedItemId = -1;
                        this.state = 1;
                        break;
                     }
                  } else if (this.selectedItemId != -1 && this.price > 0) {
                     ISFramework.moveToPart(i);
                     if (this.selectedSlot < Stall.maxSlots) {
                        ShopItem buyItem = this.findItemById(this.selectedItemId);
                        if (buyItem == null) {
                           return;
                        }

                        ShopItem itemClone = buyItem.clone();
                        if (itemClone.isStackable()) {
                           itemClone.setStackCount((short)this.quantity);
                        }

                        this.shelf.displayItem(this.selectedItemKey(), itemClone, this.price);
                        this.rebuildShelfEntries();
                        this.quantity = 0;
                        this.price = 0;
                        this.selectedItemId = -1;
                        this.state = 1;
                        break;
                     }
                  }
               } else if (partName.equals("dialog_button_hit3") && GameConfig.marketMode == 1 && this.selectedItemId != -1) {
                  ISFramework.moveToPart(i);
                  int itemId = -1;
                  if (this.marketCache.containsKey(this.selectedItemId)) {
                     this.marketInfo = (StallManager.StallData)this.marketCache.get(this.selectedItemId);
                  } else {
                     // getItemId gives the instance id used by the lookup. When it is 0 or less,
                     // the request goes by item id with instance 0; otherwise the item id sent is
                     // -1.
                     short instanceId = this.shelf.getItemId(this.selectedItemId);
                     if (instanceId <= 0) {
                        instanceId = 0;
                        itemId = this.selectedItemId;
                     }

                     StallManager.getInstance().requestMarket(itemId, instanceId);
                     ISFramework.showLoading();
                  }

                  // State 5 then waits in updateMarketTarget, or uses the cached data at once.
                  this.state = 5;
               }
            }
         }

         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
      }
   }

   /**
    * Market view touch handling (state 5). Back keeps the dialog fields, and close discards them.
    */
   private void handleMarketInput() {
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 9);
      int hitCount = NativeUImanager.updateTouchParts("/ui/island/island_stall_sub2.dat");

      for(int i = 0; i < hitCount; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.state = 2;
            } else if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.inputText = "";
               this.quantity = 0;
               this.selectedItemId = -1;
               this.price = 0;
               this.state = 1;
               break;
            }

            // Copying a value needs itemIndex 1. Each statistic's row and its button both count as
            // hits.
            if (this.marketInfo != null && this.marketInfo.itemIndex == 1) {
               if (!partName.equals("average_button_hit") && !partName.equals("market_average_hit")) {
                  if (partName.equals("median_button_hit") || partName.equals("market_median_hit")) {
                     // A median of 0 cannot be copied and ends touch handling for this frame.
                     if (this.marketInfo.rate == 0.0D) {
                        break;
                     }

                     ISFramework.moveToPart(i);
                     // The statistic is truncated to int before setPriceInput clamps it, and the
                     // price dialog returns.
                     this.setPriceInput((int)this.marketInfo.rate);
                     this.state = 2;
                  } else if (!partName.equals("hightest_button_hit") && !partName.equals("market_hightest_hit")) {
                     if (partName.equals("lowest_button_hit") || partName.equals("market_lowest_hit")) {
                        ISFramework.moveToPart(i);
                        this.setPriceInput((int)this.marketInfo.price);
                        this.state = 2;
                     }
                  } else {
                     ISFramework.moveToPart(i);
                     this.setPriceInput((int)this.marketInfo.tax);
                     this.state = 2;
                  }
               } else {
                  ISFramework.moveToPart(i);
                  this.setPriceInput((int)this.marketInfo.discount);
                  this.state = 2;
               }
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Touch handling for the owner's shelf view (state 0): leave, open the slot editor, edit
    * messages, search, collect sales and change page.
    */
   private void handleEditShelfInput() {
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      } else {
         this.updateScrollInput();
         int touchIndex = NativeUImanager.updateTouchParts(stallDataFile);

         for(int i = 0; i < touchIndex; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
               if (partName.equals("menu_hit")) {
                  ISFramework.moveToPart(i);
                  this.handleBackPress();
               } else if (partName.equals("button_hit0")) {
                  ISFramework.moveToPart(i);
                  if (this.shelf.totalCount != 0) {
                     this.requestAllocation();
                  } else {
                     this.exitStall();
                  }
               } else if (partName.equals("menu_button_hit0")) {
                  ISFramework.moveToPart(i);
                  // A pending allocation is sent before the slot editor opens. The editor opens
                  // only when StallManager allows it.
                  this.requestAllocation();
                  if (StallManager.getInstance().canOpen()) {
                     this.state = 1;
                     this.rebuildShelfEntries();
                  }
               } else if (partName.equals("menu_button_hit1")) {
                  ISFramework.moveToPart(i);
                  // When getConnectionState returns 3, message editing is refused.
                  if (NativeConnection.getConnectionState() == 3) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                  } else {
                     this.state = 4;
                  }
               } else if (partName.equals("menu_button_hit2") && GameConfig.searchEnabled == 1) {
                  ISFramework.moveToPart(i);
                  // Only raises the flag; isPending reports it and clearPending resets it.
                  this.saveRequested = true;
               } else if (partName.equals("menu_button_hit3")) {
                  ISFramework.moveToPart(i);
                  StallManager.getInstance().requestMoney();
               } else if (partName.equals("anime_hit0")) {
                  // The arrows change the page within 1..slotCount and scroll the list back to the
                  // top.
                  int pageSlot = this.shelf.getSlotCount(this.shelfIndex);
                  if (pageSlot > 1) {
                     ISFramework.moveToPart(i);
                     this.shelf.setSlotCount(this.shelfIndex, (short)Math.max(1, pageSlot - 1));
                     this.scrollOffset = 0;
                  }
               } else if (partName.equals("anime_hit1")) {
                  int pageSlot = this.shelf.getSlotCount(this.shelfIndex);
                  if (pageSlot < this.shelf.slotCount) {
                     ISFramework.moveToPart(i);
                     this.shelf.setSlotCount(this.shelfIndex, (short)Math.min(this.shelf.slotCount, pageSlot + 1));
                     this.scrollOffset = 0;
                  }
               }
            }
         }

      }
   }

   /**
    * Message editor touch handling (state 4). Back and close return without sending, the arrows
    * change the page, the message box opens text input, and decide sends.
    */
   private void handleAnimeInput() {
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 4);
      int touchIndex = NativeUImanager.updateTouchParts("/ui/island/island_stall_sub2.dat");

      for(int i = 0; i < touchIndex; i += 2) {
         String partName = NativeUImanager.touchNames[i];
         if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
            if (partName.equals("button_hit0")) {
               ISFramework.moveToPart(i);
               this.state = 0;
            } else if (partName.equals("menu_hit")) {
               ISFramework.moveToPart(i);
               this.state = 0;
            } else if (partName.equals("anime_hit0")) {
               ISFramework.moveToPart(i);
               // Pages wrap: left from 0 goes to 2, and right from 2 goes to 0.
               --this.pageIndex;
               if (this.pageIndex < 0) {
                  this.pageIndex = 2;
               }
            } else if (partName.equals("anime_hit1")) {
               ISFramework.moveToPart(i);
               ++this.pageIndex;
               if (this.pageIndex > 2) {
                  this.pageIndex = 0;
               }
            } else if (partName.equals("mes_hit")) {
               ISFramework.moveToPart(i);
               // Text input opens prefilled with the page's current text.
               String initialText = this.shelf.getMessage(this.pageIndex);
               TextInput.openInput(initialText, 0, 1, 40);
            } else if (partName.equals("dialog_button_hit0")) {
               ISFramework.moveToPart(i);
               // Decide sends all three pages if any changed; leaving by back keeps the local
               // edits unsent.
               this.requestDialog();
               this.state = 0;
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
   }

   /**
    * Per-frame driver. It applies a requested state change with one-time setup, runs that state's
    * update, polls the allocation result and then handles the back key, in that order.
    */
   public void updateState() {
      if (this.prevState != this.state) {
         // Leaving the market view hides any loading indicator and drops marketInfo, so the next
         // lookup starts fresh.
         if (this.prevState == 5) {
            if (ISFramework.isLoadingVisible()) {
               ISFramework.hideLoading();
            }

            this.marketInfo = null;
         }

         this.prevState = this.state;
         switch (this.prevState) {
            // Shelf view setup: frame 1, viewport, arrow anchors and, in market mode, the chat log
            // layout.
            case 0:
               String shelfFile = stallDataFile;
               NativeUImanager.gotoFrame(shelfFile, 1);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
               this.setupViewport();
               int[] anchor0 = NativeUImanager.getPartsPosition(shelfFile, "anime_pos0");
               NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)((float)anchor0[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchor0[1] * GlTextRenderer.getScreenInfo().getScaleY()));
               int[] anchor1 = NativeUImanager.getPartsPosition(shelfFile, "anime_pos1");
               NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)((float)anchor1[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchor1[1] * GlTextRenderer.getScreenInfo().getScaleY()));
               if (GameConfig.marketMode == 1) {
                  if (GameConfig.extendedMode == 1) {
                     ChatLogView.getInstance().setLineCount(2);
                     ChatLogView.getInstance().setFrame(4);
                  } else {
                     ChatLogView.getInstance().resetLogLines();
                  }
               }
               break;
            // Slot editor setup: frame 2, with the selection, popup and fromBag cleared.
            case 1:
               String editFile = stallDataFile;
               NativeUImanager.gotoFrame(editFile, 2);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.setupViewport();
               int[] anchorA = NativeUImanager.getPartsPosition(editFile, "anime_pos0");
               NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)((float)anchorA[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchorA[1] * GlTextRenderer.getScreenInfo().getScaleY()));
               int[] anchorB = NativeUImanager.getPartsPosition(editFile, "anime_pos1");
               NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)((float)anchorB[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchorB[1] * GlTextRenderer.getScreenInfo().getScaleY()));
               this.selectedSlot = -1;
               this.scrolling = false;
               if (GameConfig.marketMode == 1) {
                  ChatLogView.getInstance().setLineCount(0);
                  ChatLogView.getInstance().setFrame(4);
               }

               this.fromBag = false;
               break;
            // Picker setup: first tab, list rebuilt and selection cleared; outside market mode the
            // price is also cleared.
            case 3:
               NativeUImanager.gotoFrame(itemFile, 1);
               this.category = 1;
               this.reloadStallItems();
               if (GameConfig.marketMode == 0) {
                  this.price = 0;
               }

               this.scrolling = false;
               this.itemList.clearSelection();
               this.itemList.reset();
               break;
            // Buyer list setup: frame 3, or 6 in vendor mode, and the shelf reloaded from the
            // session.
            case 11:
               NativeUImanager.gotoFrame(stallDataFile, GameConfig.vendorMode != 1 ? 3 : 6);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.setupViewport();
               this.shelf = StallManager.getInstance().getSession();
               break;
            // Each confirmation starts at one unit.
            case 12:
               this.selectedQty = 1;
               break;
            case 13:
               NativeUImanager.gotoFrame(stallDataFile, 5);
               break;
            // Deposit loading setup starts the balance query; waitForMoneyResult then moves on to
            // 11.
            case 14:
               NativeUImanager.gotoFrame(stallDataFile, 6);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.setupViewport();
               this.shelf = StallManager.getInstance().getSession();
               this.requestDepositInfo();
         }
      }

      switch (this.prevState) {
         case 0:
            this.updateShelfView();
            break;
         case 1:
            this.updateScrollView();
            break;
         case 2:
            this.updatePriceInput();
            break;
         case 3:
            this.updateSellView();
            break;
         case 4:
            this.updateChatInput();
            break;
         case 5:
            this.updateMarketTarget();
            break;
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            break;
         case 10:
            this.stopUpdate();
            break;
         case 11:
            this.updateScrollPosition();
            break;
         case 12:
            this.refreshScroll();
            break;
         case 13:
            this.resetState();
            break;
         case 14:
            this.waitForMoneyResult();
      }

      // When NativeConnection reports stall state slot 5 as 2, the allocation result is consumed
      // and the slot is reset to 0.
      if (NativeConnection.getStallState(5) == 2) {
         NativeConnection.setStallState(5, 0);
         int errorStatus = NativeConnection.getStallAllocation();
         // Status 0 clears the pending count and shows a message with the owner's name and the
         // page letter; closing it in the shelf view leaves the stall.
         if (errorStatus == 0) {
            this.shelf.totalCount = 0;
            String[] messages = new String[]{"", String.format(ISFramework.getString("stall_update_shelf"), this.ownerName, (char)(64 + this.shelf.getSlotCount(this.shelfIndex)))};
            this.dialog.setupMessage(messages, "OK");
         } else {
            // Any other status is shown as an error and the stall info is requested again.
            StallManager.getInstance().showError(errorStatus, 5);
            StallManager.getInstance().requestInfo();
         }
      }

      // The back key is handled after the state work, so it steps back from the state just shown.
      if (KeyInput.isTapped()) {
         KeyInput.clearTapped();
         this.advanceState();
      }

   }

   /**
    * Polls the deposit query for state 14. Status 0 reads the balance. Status 1 waits, lowering
    * the timeout by getFps each call: from 10000 at 33 per call, that is about 304 calls. Any
    * other status, or the timeout, falls back to carried money. Each case ends in state 11.
    */
   public void waitForMoneyResult() {
      int comState = NativeConnection.GetMoneyComState();
      switch (comState) {
         case 0:
            this.readMoneyResult();
            ISFramework.hideLoading();
            this.state = 11;
            break;
         case 1:
            this.moneyTimeout -= FrameTimer.getFps();
            if (this.moneyTimeout <= 0) {
               ISFramework.hideLoading();
               this.moneyMode = 0;
               this.state = 11;
            }
            break;
         default:
            ISFramework.hideLoading();
            this.moneyMode = 0;
            this.state = 11;
      }

   }

   /**
    * Sends the shelf allocation for the current page. When getConnectionState returns 3, the
    * pending count is dropped instead. Nothing is sent when no allocation is pending or one is
    * already in flight.
    */
   public void requestAllocation() {
      if (NativeConnection.getConnectionState() == 3) {
         this.shelf.totalCount = 0;
      } else {
         if (this.shelf.totalCount != 0 && NativeConnection.getStallState(5) == 0) {
            NativeConnection.requestStallAllocation(this.shelfIndex, this.shelf.getSlotCount(this.shelfIndex));
         }

      }
   }

   /**
    * Leaves the stall. A buyer first sees the closing message (state 13), and calling again from
    * there closes. The owner closes at once.
    */
   public void exitStall() {
      if (this.mode == 1) {
         if (this.prevState == 13) {
            IslandDetailScreen.setPendingMode(0);
            StallManager.getInstance().close();
         } else {
            this.state = 13;
         }
      } else {
         IslandDetailScreen.setPendingMode(0);
         StallManager.getInstance().close();
         IslandManager islandMgr = IslandManager.getInstance();
         // The owner is warned when the selected slot plus one differs from the island group.
         if (islandMgr.getSelectedSlot() + 1 != islandMgr.getIslandGroup()) {
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("stall_warning0"), islandMgr.getIslandGroup()));
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_warning1"));
         }
      }

      // Undoes the chat log line setting made in loadAssets.
      if (GameConfig.extendedMode == 1) {
         ChatLogView.getInstance().resetLogLines();
      }

   }

   public void clearPending() {
      this.saveRequested = false;
   }

   /**
    * Deletes every layout loaded by loadAssets, closes the stall in StallManager and hides any
    * loading indicator.
    */
   @Override
   public void onStart() {
      for(String ssaFile : preloadFiles) {
         NativeUImanager.deleteSsaFile(ssaFile);
      }

      StallManager.getInstance().close();
      if (ISFramework.isLoadingVisible()) {
         ISFramework.hideLoading();
      }

   }

   @Override
   public void onStop() {
   }

   /**
    * Starts the deposit balance query with a 10000 timeout and shows loading until
    * waitForMoneyResult ends it.
    */
   public void requestDepositInfo() {
      NativeConnection.GetDepositMoneyInfo();
      this.moneyTimeout = 10000;
      ISFramework.showLoading();
   }

   /**
    * Routes touches to the handler for the active state. Nothing is handled after StallManager
    * reports failure.
    */
   public void updateInput() {
      if (!StallManager.getInstance().hasFailed()) {
         // In legacy mode the open shop dialog is modal; only its close hit is tested, and it also
         // clears the row under the touch.
         if (GameConfig.legacyInfoMode == 1 && this.scrolling) {
            if (ShopDialog.getInstance().checkCloseHit()) {
               this.scrolling = false;
               this.scrollIndex = -1;
            }

         } else {
            switch (this.prevState) {
               case 0:
                  this.handleEditShelfInput();
                  break;
               case 1:
                  this.handleStallInput();
                  break;
               case 2:
                  this.handleDialogInput();
                  break;
               case 3:
                  this.handleSellInput();
                  break;
               case 4:
                  this.handleAnimeInput();
                  break;
               case 5:
                  this.handleMarketInput();
                  break;
               case 6:
               case 7:
               case 8:
               case 9:
               default:
                  return;
               case 10:
                  this.handleSelectInput();
                  break;
               case 11:
                  this.handleListInput();
                  break;
               case 12:
                  this.handleQuantityInput();
                  break;
               case 13:
                  this.handleCloseInput();
            }

         }
      }
   }

   /**
    * Draws the active state. States 6 to 9 draw nothing.
    */
   public void drawCurrentState() {
      switch (this.prevState) {
         case 0:
            this.drawShelfScreen();
            break;
         case 1:
            this.drawEditScreen();
            break;
         case 2:
            this.drawDialogBox();
            break;
         case 3:
            this.drawBuyScreen();
            break;
         case 4:
            this.drawMessageScreen();
            break;
         case 5:
            this.drawMarketScreen();
            break;
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            return;
         case 10:
            this.drawLogScreen();
            return;
         case 11:
            this.drawSellScreen();
            break;
         case 12:
            this.drawBuyConfirmScreen();
            break;
         case 13:
            this.drawNextLogScreen();
            return;
         case 14:
            this.drawBuyListScreen();
      }

   }

   public boolean isPending() {
      return this.saveRequested;
   }

   /**
    * Sends all three message pages only when the shelf reports a change and stall state slot 3 is
    * 0.
    */
   public void requestDialog() {
      if (this.shelf.changed && NativeConnection.getStallState(3) == 0) {
         NativeConnection.requestDialogUpdate(this.shelf.getDisplayMessage(0), this.shelf.getDisplayMessage(1), this.shelf.getDisplayMessage(2));
      }

   }

   // Rebuilds the bag view: inventory plus items taken off the shelf, minus items put on it
   public void rebuildShelfEntries() {
      // The bag view is rebuilt from the inventory on every call, so repeated calls give the same
      // result.
      Vector inventoryItems = ItemInventory.getInstance().getItems();
      this.shelf.pending.clear();

      for(ShopItem invItem : (Vector<ShopItem>)inventoryItems) {
         this.shelf.pending.add(invItem.clone());
      }

      // Items taken off the shelf are merged back into matching stacks up to 99.
      for(ShopItem removedItem : (Vector<ShopItem>)this.shelf.removed) {
         if (removedItem.isStackable()) {
            int remainingQty = removedItem.getStackCount();

            for(int i = 0; i < this.shelf.pending.size(); ++i) {
               ShopItem bagItem = (ShopItem)this.shelf.pending.get(i);
               // A match needs the same id and, for items with slots, the same variant; full
               // stacks are skipped.
               if (removedItem.getItemId() == bagItem.getItemId() && (!removedItem.hasSlots() || removedItem.getVariant() == bagItem.getVariant()) && bagItem.getStackCount() != 99) {
                  int remainingCapacity = 99 - bagItem.getStackCount();
                  if (remainingCapacity >= remainingQty) {
                     bagItem.setStackCount((short)(bagItem.getStackCount() + remainingQty));
                     remainingQty = 0;
                  } else {
                     bagItem.setStackCount((short)(bagItem.getStackCount() + remainingCapacity));
                     remainingQty -= remainingCapacity;
                  }
               }
            }

            // Units that found no room become a new entry.
            if (remainingQty != 0) {
               ShopItem partialItem = removedItem.clone();
               partialItem.setStackCount((short)remainingQty);
               this.shelf.pending.add(partialItem);
            }
         } else {
            this.shelf.pending.add(removedItem);
         }
      }

      // Items placed on the shelf are subtracted from the bag view.
      for(Stall.StallItem stallEntry : (Vector<Stall.StallItem>)this.shelf.displayed) {
         if (stallEntry.item.isStackable()) {
            int remainingQty = stallEntry.item.getStackCount();

            while(remainingQty > 0) {
               Vector matchingItems = new Vector();

               for(int i = 0; i < this.shelf.pending.size(); ++i) {
                  ShopItem bagItem = (ShopItem)this.shelf.pending.get(i);
                  if (stallEntry.item.getItemId() == bagItem.getItemId() && (!stallEntry.item.hasSlots() || stallEntry.item.getVariant() == bagItem.getVariant())) {
                     matchingItems.add(bagItem);
                  }
               }

               // If nothing matches, the shortfall is logged and the loop stops, so it cannot
               // spin.
               if (matchingItems.size() == 0) {
                  NativeConnection.writeLog("dellist size 0_" + stallEntry.item.getItemId() + "_" + stallEntry.item.getStackCount() + "_" + remainingQty);
                  break;
               }

               // The smallest matching stack is used first. Placing 120 against stacks of 99 and
               // 50 removes the 50 (70 left), then leaves 29 in the other.
               ShopItem smallestItem = (ShopItem)matchingItems.get(0);

               for(ShopItem candidate : (Vector<ShopItem>)matchingItems) {
                  if (smallestItem.getStackCount() > candidate.getStackCount()) {
                     smallestItem = candidate;
                  }
               }

               if (remainingQty < smallestItem.getStackCount()) {
                  smallestItem.setStackCount((short)(smallestItem.getStackCount() - remainingQty));
                  remainingQty = 0;
               } else {
                  remainingQty -= smallestItem.getStackCount();
                  this.shelf.pending.remove(smallestItem);
               }
            }
         } else {
            // Items that do not stack are removed by variant.
            for(int i = 0; i < this.shelf.pending.size(); ++i) {
               ShopItem bagItem = (ShopItem)this.shelf.pending.get(i);
               if (stallEntry.item.getVariant() == bagItem.getVariant()) {
                  this.shelf.pending.remove(i);
               }
            }
         }
      }

   }

   /**
    * Loads the layouts and sets the starting state by mode. It also creates the dialog, drag
    * tracker, picker list and pulldown, and clears all selection and price fields; the other
    * methods depend on this.
    */
   public void loadAssets() {
      for(String ssaFile : preloadFiles) {
         // Each layout is loaded with the parts image and two icon sheets.
         NativeUImanager.loadSsaFileB(ReportConfig.reportDir, ssaFile, iconFiles[0], 2.0F);
         NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFile, iconFiles[1]);
         NativeUImanager.AddBmpFile(ReportConfig.reportDir, ssaFile, iconFiles[2]);
      }

      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      // The owner starts in the shelf view. prevState is set together with state, so updateState
      // does not run the setup again.
      if (this.mode == 0) {
         this.state = 0;
         this.prevState = 0;
         NativeUImanager.gotoFrame(stallDataFile, 1);
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
         this.setupViewport();
         int scrollViewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         int[] lastItemPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_hit9");
         // Scroll range is the bottom of the tenth row minus the viewport height; a bottom of 520
         // with a 300 viewport gives 220.
         this.maxScroll = lastItemPos[3] - scrollViewHeight;
      } else {
         // The buyer starts in the greeting log and uses the large rows for the scroll range.
         this.state = 10;
         this.prevState = 10;
         String shelfFile = stallDataFile;
         NativeUImanager.gotoFrame(shelfFile, GameConfig.vendorMode == 1 ? 6 : 3);
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
         this.setupViewport();
         int scrollViewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         int[] lastLargeItemPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit9");
         this.maxScroll = lastLargeItemPos[3] - scrollViewHeight;
         NativeUImanager.gotoFrame(shelfFile, 5);
      }

      // uiScale maps the 320-wide layout to the target height. Example: 640 gives 2.0.
      uiScale = (float)GlTextRenderer.getTargetHeight() / 320.0F;
      if (GameConfig.extendedMode == 1) {
         ChatLogView.getInstance().setLineCount(2);
         ChatLogView.getInstance().setFrame(4);
      }

      this.scrollArea = new DragTracker();
      String shelfFile = stallDataFile;
      this.scrollArea.setPart(shelfFile, "scrollarea_hit");
      this.scrollOffset = 0;
      GlTextRenderer.getPartHeightAndSetFontSize(shelfFile, "menu_button_str0");
      int[] anchor0 = NativeUImanager.getPartsPosition(shelfFile, "anime_pos0");
      NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int)((float)anchor0[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchor0[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      int[] anchor1 = NativeUImanager.getPartsPosition(shelfFile, "anime_pos1");
      NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int)((float)anchor1[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)anchor1[1] * GlTextRenderer.getScreenInfo().getScaleY()));
      // The session shelf, the island panel and the owner's name come from StallManager, and the
      // stall is opened there.
      this.shelf = StallManager.getInstance().getSession();
      IslandPet island = StallManager.getInstance().getPanel();
      StallManager.getInstance().open();
      this.shelfIndex = island.getIndex();
      this.ownerName = island.getOwnerName();
      NativeUImanager.gotoFrame("/ui/island/island_stall_iteminfo.dat", 1);
      this.scrolling = false;
      this.scrollIndex = -1;
      this.sellList.clear();
      String ssaFile = itemFile;
      NativeUImanager.gotoFrame(ssaFile, 2);
      this.itemList.setParts(ssaFile, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
      this.itemList.setup(shelfSlotCount, ScrollPanel.TouchMode.TOUCH_UP);
      NativeUImanager.gotoFrame(ssaFile, 1);
      this.selectedSlot = -1;
      this.price = 0;
      this.selectedItemId = -1;
      this.quantity = 0;
      this.pageIndex = 0;
      this.category = 1;
      this.visibleItems = new Vector();
      this.selectedIndex = -1;
      this.detailTab = 0;
      this.dialog = new DialogWidget();
      this.dialog.reset();
      this.dialog.loadResources();
      if (GameConfig.marketMode == 1) {
         this.marketCache.clear();
         this.marketInfo = null;
      }

      this.selectedQty = 1;
      this.saveRequested = false;
      this.detailOpen = false;
      // The money-source pulldown exists only for buyers in vendor mode. Its hit box is the layout
      // part plus 10 pixels each way, read from frame 6 before the layout returns to frame 5.
      if (this.mode == 1 && GameConfig.vendorMode == 1) {
         this.pulldown = new PulldownMenu((String[])depositKeys.clone());
         this.pulldown.setItemValues(moneyModes);
         NativeUImanager.gotoFrame(shelfFile, 6);
         int[] pulldownPos = NativeUImanager.getPartsPosition(shelfFile, "pulldown_hit");
         this.pulldown.setPosition(pulldownPos[0], pulldownPos[1]);
         int pdW = pulldownPos[2] - pulldownPos[0] + 10;
         int pdH = pulldownPos[3] - pulldownPos[1] + 10;
         this.pulldown.setSize(pdW, pdH);
         this.pulldown.setScrollSpeed(2.0F);
         this.pulldown.setVisibleCount(2);
         int[] fontPos = NativeUImanager.getPartsPosition(shelfFile, "menu_str");
         int fontHeight = fontPos[3] - fontPos[1];
         this.pulldown.setFontHeight(fontHeight);
         this.pulldown.setSelectedIndex(0);
         this.pulldown.collapse();
         NativeUImanager.gotoFrame(shelfFile, 5);
      }

   }

   // Builds the sellable list for the current category, applying pending shelf changes
   private void reloadStallItems() {
      // The bag view for one picker tab, built like rebuildShelfEntries but limited to items of
      // that category. 467 is passed to the inventory filter unchanged.
      Vector categoryItems = ItemInventory.getInstance().getFilteredItems(this.category - 1, 467);
      this.visibleItems.clear();

      for(ShopItem sellItem : (Vector<ShopItem>)categoryItems) {
         this.visibleItems.add(sellItem.clone());
      }

      // Items taken off the shelf count only if they belong to the current tab.
      for(ShopItem removedItem : (Vector<ShopItem>)this.shelf.removed) {
         if (this.category - 1 == ItemInventory.getInstance().getItemCategory(removedItem.getKind())) {
            if (removedItem.isStackable()) {
               int remainingQty = removedItem.getStackCount();

               for(int i = 0; i < this.visibleItems.size(); ++i) {
                  ShopItem visItem = (ShopItem)this.visibleItems.get(i);
                  if (removedItem.getItemId() == visItem.getItemId() && (!removedItem.hasSlots() || removedItem.getVariant() == visItem.getVariant()) && visItem.getStackCount() != 99) {
                     int remainingCapacity = 99 - visItem.getStackCount();
                     if (remainingCapacity >= remainingQty) {
                        visItem.setStackCount((short)(visItem.getStackCount() + remainingQty));
                        remainingQty = 0;
                     } else {
                        visItem.setStackCount((short)(visItem.getStackCount() + remainingCapacity));
                        remainingQty -= remainingCapacity;
                     }
                  }
               }

               if (remainingQty != 0) {
                  ShopItem partialItem = removedItem.clone();
                  partialItem.setStackCount((short)remainingQty);
                  this.visibleItems.add(partialItem);
               }
            } else {
               this.visibleItems.add(removedItem);
            }
         }
      }

      // Items placed on the shelf are subtracted only within the current tab, using the smallest
      // stack first.
      for(Stall.StallItem displayEntry : (Vector<Stall.StallItem>)this.shelf.displayed) {
         if (this.category - 1 == ItemInventory.getInstance().getItemCategory(displayEntry.item.getKind())) {
            if (displayEntry.item.isStackable()) {
               int remainingQty = displayEntry.item.getStackCount();

               while(remainingQty > 0) {
                  Vector matchingItems = new Vector();

                  for(int i = 0; i < this.visibleItems.size(); ++i) {
                     ShopItem visItem = (ShopItem)this.visibleItems.get(i);
                     if (displayEntry.item.getItemId() == visItem.getItemId() && (!displayEntry.item.hasSlots() || displayEntry.item.getVariant() == visItem.getVariant())) {
                        matchingItems.add(visItem);
                     }
                  }

                  if (matchingItems.size() == 0) {
                     NativeConnection.writeLog("dellist size 0_" + displayEntry.item.getItemId() + "_" + displayEntry.item.getStackCount() + "_" + remainingQty + "_" + this.shelf.displayed.size());
                     break;
                  }

                  ShopItem smallestItem = (ShopItem)matchingItems.get(0);

                  for(ShopItem candidate : (Vector<ShopItem>)matchingItems) {
                     if (smallestItem.getStackCount() > candidate.getStackCount()) {
                        smallestItem = candidate;
                     }
                  }

                  if (remainingQty < smallestItem.getStackCount()) {
                     smallestItem.setStackCount((short)(smallestItem.getStackCount() - remainingQty));
                     remainingQty = 0;
                  } else {
                     remainingQty -= smallestItem.getStackCount();
                     this.visibleItems.remove(smallestItem);
                  }
               }
            } else {
               for(int i = 0; i < this.visibleItems.size(); ++i) {
                  ShopItem visItem = (ShopItem)this.visibleItems.get(i);
                  if (displayEntry.item.getVariant() == visItem.getVariant()) {
                     this.visibleItems.remove(i);
                  }
               }
            }
         }
      }

   }

   static {
      // Every layout loaded by loadAssets and deleted by onStart.
      preloadFiles = new String[]{stallDataFile, "/ui/island/island_stall_sub2.dat", itemFile, "/ui/island/island_stall_iteminfo.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
      iconFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
      // Six picker rows with the alternate item layout, five otherwise.
      shelfSlotCount = GameConfig.itemFileVariant == 1 ? 6 : 5;
      // Action labels; drawBuyScreen uses entry 0 for the use button and entry 2 for the organize
      // button.
      actionKeys = new String[]{ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock")};
      depositKeys = new String[]{ISFramework.getString("possession"), ISFramework.getString("deposit")};
      moneyModes = new int[]{0, 1};
   }
}
