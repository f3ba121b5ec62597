package app.ui2;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.PolygonList;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// Group menu screen: its state fields, its nested data holders,
// and the helpers that check and draw trade and agency details.
public class GroupMenu extends Screen {

	/**
	 * Item state holder for trade/agency operations in group trade.
	 * Tracks selected slot, item lists, fees, and UI state.
	 */
	public class TradeData extends GroupBase implements Cloneable {
	    public final int slotCount = 4;
	    public short activeSlot = 0;
	    public short activeSubSlot = 0;
	    public int tradeMode = 0;
	    public List leftItems = new ArrayList<>();
	    public List rightItems = new ArrayList<>();
	    public int cost = 0;
	    public int confirmed = 0;
	    public int multiplier = 1;
	    public int selectedSlot = -1;
	    public int pending = 0;
	    public List equipList = new ArrayList<>();
	    public List candidates = new ArrayList<>();
	    public String message = "";
	    public ShopItem[] itemSlots = new ShopItem[3];
	    public ShopItem[] altItems = new ShopItem[3];

	    @Override
	    public void reset2() { super.reset2(); this.message = ""; }

	    /**
	     * Returns a shallow clone, so the lists and arrays are shared with this instance. Returns
	     * null if cloning is refused.
	     */
	    public TradeData reset() {
	        TradeData tradeData;
	        try {
	            tradeData = (TradeData) clone();
	        } catch (CloneNotSupportedException e) {
	            return null;
	        }
	        return tradeData;
	    }
	}
	 
	/**
	 * Base class for group menu items.
	 * Provides common fields for rendering and state management.
	 */
	public abstract class GroupBase {
	    public final short minCount = 1;
	    public final short maxCount = 24;
	    private final int baseWidth = 16;
	    private final int baseHeight = 16;
	    public final int rowHeight = 20;
	    private final int iconSize = 32;
	    public String name = "";
	    public short category = 1;
	    public short capacity = 24;
	    
	    /**
	     * Restores the initial name, category and capacity; capacity returns to maxCount (24).
	     */
	    public void reset2() {
	        this.name = "";
	        this.category = 1;
	        this.capacity = 24;
	    }

		public int getRowHeight() {
			// The large layout always uses the icon size (32). Otherwise both branches return 16
			// because baseHeight and baseWidth are equal.
			if(GameConfig.largeLayout==1){
				return iconSize;
			}
			return GameConfig.displayMode==1?baseHeight:baseWidth;
		}
	}
	
	/**
	 * Group list entry data: items, level range, counters and member lists.
	 */
	public class GroupEntry extends GroupBase {
	    public ShopItem ownerItem;
	    public ShopItem createItem;
	    public short minLevel = 0;
	    public short maxLevel = 0;
	    public int memberCount2 = 0;
	    public int colIndex = 0;
	    public int activity = 0;
	    public int columns = 1;
	    public int lastRow = -1;
	    public int flags = 0;
	    public List memberList = new ArrayList<>();
	    public List inviteList = new ArrayList<>();
	    public List blocked = new ArrayList<>();
	    public List cacheC = new ArrayList<>();
	    public int groupId = 0;
	    public int categoryId = 0;
	    public String label = "";
	    public short memberCount = 0;
	    public short height = 0;
	}
	
	/** UI layout files used by the group menu */
	private static final String[] menuFiles = {
	    "/ui/group_menu.dat",
	    "/ui/group_menu_sub.dat",
	    "/ui/group_menu_scroll.dat",
	    "/ui/arrow_anime1.dat",
	    "/ui/arrow_anime2.dat",
	    "/ui/group_trade_menu.dat"
	};
	    private static final String[] PART_FILES = {
	    	"/ui/parts01.dat",
	    	"/ui/parts_icon01.dat",
	    	"/ui/parts02.dat"
		};
	    static final String[] checkIconFiles = {
	    	"ui/icon/icon_check0.dat",
	    	"ui/icon/icon_check1.dat"
    	};
		private static final int[] colorPalette = {-15638511, -15638511, -10420384, -10420384};
		public static boolean isDebugMode = false;
		
		public static boolean agencyRequested = false;
		public static boolean isLogging = false;
	    
	    private HitSprite drawer;
	    private GroupState state;
	    private GroupState currentState;
	    private int menuFrame;
	    private ColorPolygon background;
	    private String inputText;
	    private int selectedIndex3;
	    private short categoryIndex;
	    private int equipCount;
	    private short passFilter;
	    private int selectedIndex2;
	    private int categoryIndex2;
	    private String blacklistName;
	    private int ownerId;
	    private double elapsedTime;
	    private UiParts.TriOptionPanel colorButton;
	    private UiParts.Slider groupData;
	    private ButtonBar overlay;
	    /** The state of the group menu */
	    private static enum GroupState {
	    	S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, 
	    	S_CREATE_FAIL, S_SEARCH, S_SEARCH_LIST, S_TRADE_NORMAL, 
	    	S_TRADE_SELECT, S_TRADE_AGENCY, S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK, S_MEMBERLIST, 
	    	S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM;
	    }
	    	
	    public final String[] categoryNames = new String[]{ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};
	    public final String[] createLabels = new String[]{ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
	    public final String[] passLabels = new String[]{ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"), ISFramework.getString("group_pass_only")};
	    public final String[] targetNames = new String[]{ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"), ISFramework.getString("targetmenu_target")};
	    private ItemDragIcon animator = new ItemDragIcon();
	    private List history = new ArrayList();
	    private int itemIndex = 0;
	    private int hitIndex = 0;
	    private int cursor = 0;
	    private int mode = 0;
	    private String lastHitKey = "";
	    private int cursor2 = 0;
	    private double angle = 0;
	    private int confirmFlag = 0;
	    private int agreeState = 0;
	    private List candidateItems = new ArrayList();
	    private int cursor3 = 0;
	    int count = 0;
	    private int colIndex = 0;
	    private boolean agencyStep = false;
	    private boolean descOpen = false;
	    private boolean detailOpen = false;
	    private boolean isOpen = false;
	    private boolean extraSelectActive = false;
	    private boolean agencyOpen = false;
	    private boolean cancelFlag = false;
		private int countH = 0;
		private int focusCol = 0;
		private boolean dirty = false;
	    private List desiredItems = new ArrayList();
	    private List leftRows = new ArrayList();
	    private List inviteRows = new ArrayList();
	    private int nameLimit = 0;
	    private PopupDialog dialog = new PopupDialog();
	    private TradeData tradeData = new TradeData();
	    private TradeData groupDraft = new TradeData();
	    private ScrollPanel memberScroll = new ScrollPanel();
	    private ScrollPanel createExtractWidget = new ScrollPanel();
	    private ScrollPanel createColorWidget = new ScrollPanel();
	    private PolygonList polygons = new PolygonList();
	    /**
	     * Full-screen overlay; its four vertex colors are set in the constructor.
	     */
	    private ColorPolygon ssaRenderer = new ColorPolygon(0, 0, GlTextRenderer.getTargetHeight(), GlTextRenderer.getTargetWidth());
	    /**
	     * Accessed through a synchronized wrapper; iterating over it still needs a lock on the
	     * list itself.
	     */
	    private final List groupEntries = Collections.synchronizedList(new ArrayList<GroupMenu.GroupEntry>());
	    private final ConcurrentHashMap cache = new ConcurrentHashMap();
	    private final List entries = Collections.synchronizedList(new ArrayList<>());
	    private int counter = 0;
	    private MailComposer groupInfo = null;
	    private List connections = new ArrayList();
	    private ItemSearchWindow groupData2;
	    private ItemMenuDialog agencyMenu;
	    private Sprite[] buttonAreas;
	    private ScrollPanel equipScroll;
	    public GroupMenu() {
	        ssaRenderer.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
	        NativeConnection.registerList(connections);
	        // The search window, agency menu, equip scroll and five rows per side exist only in
	        // the large layout, so code that uses them must check the same flag.
	        if(GameConfig.largeLayout==1){
	        	groupData2 = new ItemSearchWindow();
				agencyMenu = new ItemMenuDialog();
				buttonAreas = new Sprite[2];
				tradeData.itemSlots = new ShopItem[3];
				tradeData.altItems = new ShopItem[3];
				equipScroll = new ScrollPanel();
				countH = 0;
				focusCol = 0;
				// Creates five drag-icon rows for each of the left and invite lists.
				for(int i = 0; i < 5; i++) {
					leftRows.add(new ItemDragIcon());
					inviteRows.add(new ItemDragIcon());
				}
			}
	    }

	    private void drawEquipDetail() {
	        String label = null;
	        int[] position = null;
	        NativeUImanager.drawSsaOne("/ui/equip3.dat");
	        label = ISFramework.getString("group_menu_trade_agency_ex_crysta");
	        position = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
	        // Centers the label horizontally inside the part's box: start x plus half of the box
	        // width minus the text width. For example, a box from 100 to 300 and a text width of
	        // 80 gives 100 + (200 - 80) / 2 = 160.
	        position[0] = (int)((float)position[0] + ((float)(position[2] - position[0]) - GlTextRenderer.measureTextWidth(label)) / 2.0F);
	        GlTextRenderer.setTextColor(-1);
	        GlTextRenderer.drawText(label, position[0], position[1]);
	        short slotNum = ((ShopItem)this.candidateItems.get(this.count)).getSlotNum();
	        // Slot counts above 2 are treated as no slots, so no card rows are drawn; the layout
	        // only provides name_str0 and name_str1.
	        if(slotNum > 2) {
	            slotNum = 0;
	        }

	        int[] cards = ((ShopItem)this.candidateItems.get(this.count)).getSlotCards();

	        for(int slot = 0; slot < slotNum; ++slot) {
	            if(slot == this.colIndex) {
	               GlTextRenderer.setTextColor(-1);
	            } else {
	               GlTextRenderer.setTextColor(-6386827);
	            }

	            int[] namePosition = NativeUImanager.getPartsPosition("/ui/equip3.dat", "name_str" + slot);
	            ItemCategory card = NativeConnection.getItemCategory(cards[slot]);
	            GlTextRenderer.drawText(card == null?"":card.name, namePosition[0], namePosition[1]);
	            if(slot == this.colIndex) {
	               GlTextRenderer.setTextColor(-1);
	               if(card != null) {
	                  ShopItem cardItem = new ShopItem(card);
	                  String[] comments = cardItem.getComments();
	                  position = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
	                  // When the mask is on and the card index is nonzero, the sixth comment line
	                  // is replaced with an ellipsis. This assumes getComments returns at least
	                  // six entries.
	                  if(GameConfig.descriptionMask == 1 && card.index != 0) {
	                     comments[5] = ISFramework.getString("three_dot");
	                  }

	                  // Even lines are drawn left-aligned and odd lines right-aligned on the same
	                  // row, so each pair shares one row. The row step is the height of the name
	                  // part, and at most lines 0 to 5 (three rows) are drawn.
	                  for(int line = 0; line < comments.length; ++line) {
	                     if(line % 2 == 0) {
	                        GlTextRenderer.drawText(comments[line], position[0], position[1] + (namePosition[3] - namePosition[1]) * (line / 2));
	                     } else {
	                        GlTextRenderer.drawTextRightAligned(comments[line], position[2],
	                                position[1] + (namePosition[3] - namePosition[1]) * (line / 2));
	                     }

	                     if(line >= 5) {
	                         break;
	                     }
	                  }
	               }
	            }
	        }

	        if(this.detailOpen) {
	           // The detail popup closes itself when count no longer points into candidateItems,
	           // for example after the list shrinks.
	           if(this.count >= 0 && this.count < this.candidateItems.size()) {
	              ItemCategory selectedCard = NativeConnection.getItemCategory(((ShopItem)this.candidateItems.get(this.count)).getSlotCards()[this.colIndex]);
	              ShopDialog.getInstance().drawShopDialog(new ShopItem(selectedCard));
	           } else {
	              this.detailOpen = false;
	           }
	        }

	    }

	    /**
	     * Parses the typed capacity and clamps it to the range minCount to maxCount (1 to 24).
	     * Non-numeric or out-of-range short input is reported and leaves the previous capacity.
	     * The state returns to the create settings screen whenever input is active, even for empty
	     * text.
	     */
	    private void applyCapacityInput() {
	        if(TextInput.isActive()) {
	            if(TextInput.getText().length() > 0) {
	                try {
	                   groupDraft.capacity = Short.valueOf(TextInput.getText()).shortValue();
	                   if(groupDraft.capacity < groupDraft.minCount) {
	                      groupDraft.capacity = groupDraft.minCount;
	                   }

	                   if(groupDraft.capacity > groupDraft.maxCount) {
	                      groupDraft.capacity = groupDraft.maxCount;
	                   }
	                } catch (NumberFormatException ex) {
	                    CrashReporter.reportWithMessage(ex, TextInput.getText());
	                }
	            }

	           state = currentState = GroupState.S_CREATE_SETTING;
	        }
	    }

	    private void checkTradeConfirm() {
	        EquipState.EquipSlot firstSlot = null;
	        int ok = 1;
	        int[] slotCards = null;
	        String[] messages;
	        int usedSlots;
	        int required;
	        int index;
	        if(this.tradeData.tradeMode == 1) {
	           usedSlots = 0;
	           required = 0;
	           EquipState equipState = GuildInfo.getInstance().getRenderParams();
	           // The first slot's ownerId decides the side: anyone other than this menu's owner
	           // checks the left items they give and the right items they receive, while the owner
	           // checks the mirrored lists below.
	           if(equipState.getSlots().size() > 0 && ((EquipState.EquipSlot)equipState.getSlots().get(0)).ownerId != this.ownerId) {
	              for(index = 0; index < this.tradeData.leftItems.size(); ++index) {
	                 // An offered item with no entries in its matching equipList element is not
	                 // yet checked, which blocks confirmation; equipList must be at least as long
	                 // as leftItems.
	                 if(((ShopItem)this.tradeData.leftItems.get(index)).getItemId() != 0 && ((List)this.tradeData.equipList.get(index)).size() == 0) {
	                    GlTextRenderer.setTextColor(-65536);
	                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                    GlTextRenderer.setTextColor(-1);
	                    ok = 0;
	                    break;
	                 }
	              }

	              // Rejects the trade when the player's current value is below the cost they must
	              // pay; only checked if every offered item already passed the equip-list check.
	              if(ok == 1 && PlayerActor.getInstance2().getDelay() < this.tradeData.cost) {
	                 GlTextRenderer.setTextColor(-65536);
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_spina"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 GlTextRenderer.setTextColor(-1);
	                 ok = 0;
	              }

	              // Compared as a double so the sum cannot wrap: the balance after the trade must
	              // stay within Integer.MAX_VALUE. For example, a current value of 2,147,000,000
	              // plus 1,000,000 received minus 0 paid would exceed 2,147,483,647 and is
	              // refused.
	              if(ok == 1 && (double)this.tradeData.confirmed + PlayerActor.getInstance2().getDelay() - (double)this.tradeData.cost > 2.147483647E9D) {
	                 GlTextRenderer.setTextColor(-65536);
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_spina_over"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 GlTextRenderer.setTextColor(-1);
	                 ok = 0;
	              }

	              if(ok == 1) {
	                 for(index = 0; index < this.tradeData.rightItems.size(); ++index) {
	                    if(((ShopItem)this.tradeData.rightItems.get(index)).getItemId() != 0) {
	                       if(((ShopItem)this.tradeData.rightItems.get(index)).isPlainItem()) {
	                          // Plain items ask for room by their slot number, other items by a
	                          // count of 1. usedSlots accumulates so that each request accounts
	                          // for the room already claimed by earlier items.
	                          required = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem)this.tradeData.rightItems.get(index)).getItemId(), ((ShopItem)this.tradeData.rightItems.get(index)).getSlotNum(), usedSlots);
	                          if(required == -1) {
	                             break;
	                          }
	                       } else {
	                          required = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem)this.tradeData.rightItems.get(index)).getItemId(), 1, usedSlots);
	                          if(required == -1) {
	                             break;
	                          }
	                       }

	                       usedSlots += required;
	                    }
	                 }

	                 // required keeps the last value from the loop, so -1 here means the loop
	                 // stopped on an item that does not fit in the bag. With no nonzero items it
	                 // stays 0 and no message is shown.
	                 if(required == -1) {
	                    GlTextRenderer.setTextColor(-65536);
	                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_bag_over_reward"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                    GlTextRenderer.setTextColor(-1);
	                 }
	              }
	           } else if(equipState.getSlots().size() > 0 && ((EquipState.EquipSlot)equipState.getSlots().get(0)).ownerId == this.ownerId) {
	              for(index = 0; index < this.tradeData.rightItems.size(); ++index) {
	                 if(((ShopItem)this.tradeData.rightItems.get(index)).getVariant() != 0) {
	                    // A received variant that is updated or currently equipped by the player
	                    // cannot go into the trade; the lookup is repeated here and again in the
	                    // null check below.
	                    if(ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(index)).getVariant())!= null 
	                          && (ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(index)).getVariant()).isUpdated() || 
	                             PlayerActor.getInstance2().hasEquipmentId(((ShopItem)this.tradeData.rightItems.get(index)).getVariant()))) {
	                       GlTextRenderer.setTextColor(-65536);
	                       GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_lock_or_equip"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                       GlTextRenderer.setTextColor(-1);
	                       ok = 0;
	                       break;
	                    }

	                    if(ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(index)).getVariant()) == null) {
	                       GlTextRenderer.setTextColor(-65536);
	                       GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_null"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                       GlTextRenderer.setTextColor(-1);
	                       ok = 0;
	                       break;
	                    }
	                 }
	              }

	              if(ok == 1 && PlayerActor.getInstance2().getDelay() < this.tradeData.confirmed) {
	                 GlTextRenderer.setTextColor(-65536);
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_spina_reward"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 GlTextRenderer.setTextColor(-1);
	                 ok = 0;
	              }

	              // Same overflow guard from the owner's side: cost is what the owner receives and
	              // confirmed is what the owner pays, so the pair is mirrored against the check
	              // above.
	              if(ok == 1 && (double)this.tradeData.cost + PlayerActor.getInstance2().getDelay() - (double)this.tradeData.confirmed > 2.147483647E9D) {
	                 GlTextRenderer.setTextColor(-65536);
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_spina_over"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 GlTextRenderer.setTextColor(-1);
	                 ok = 0;
	              }

	              if(ok == 1) {
	                 for(index = 0; index < this.tradeData.leftItems.size(); ++index) {
	                    if(((ShopItem)this.tradeData.leftItems.get(index)).getItemId() != 0) {
	                       if(((ShopItem)this.tradeData.leftItems.get(index)).isPlainItem()) {
	                          required = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem)this.tradeData.leftItems.get(index)).getItemId(), ((ShopItem)this.tradeData.leftItems.get(index)).getSlotNum(), usedSlots);
	                          if(required == -1) {
	                             break;
	                          }
	                       } else {
	                          required = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem)this.tradeData.leftItems.get(index)).getItemId(), 1, usedSlots);
	                          if(required == -1) {
	                             break;
	                          }
	                       }

	                       usedSlots += required;
	                    }
	                 }

	                 if(required == -1) {
	                    GlTextRenderer.setTextColor(-65536);
	                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_not_check_bag_over_desired"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                    GlTextRenderer.setTextColor(-1);
	                 }
	              }
	           }
	        } else if(this.tradeData.tradeMode == 2) {
	           // Assumes the render params hold at least one slot; an empty list throws here in
	           // modes 2 and 3, unlike mode 1, which checks the size first.
	           firstSlot = (EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0);
	           if(firstSlot.ownerId == this.ownerId) {
	              messages = ISFramework.getFormattedStringArray("group_trade_confirm_agency", this.tradeData.itemSlots[this.tradeData.activeSlot].getShortName());
	              GlTextRenderer.drawTextCenteredAtPart(messages[0],"/ui/group_trade_menu.dat", "check_use_item_center");
	           } else {
	              switch(this.tradeData.activeSlot) {
	              case 0:
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_agency_equip"),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 break;
	              case 1:
	                 if(this.candidateItems.size() != 0) {
	                    ShopItem agencyItem;
	                    // A zero variant shows the candidate itself; otherwise the card in the
	                    // selected column is named.
	                    if(((ShopItem)this.candidateItems.get(this.count)).getVariant() == 0) {
	                       agencyItem = (ShopItem)this.candidateItems.get(this.count);
	                    } else {
	                       slotCards = ((ShopItem)this.candidateItems.get(this.count)).getSlotCards();
	                       agencyItem = new ShopItem(NativeConnection.getItemCategory(slotCards[this.colIndex]));
	                    }

	                    GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_trade_confirm_agency_ex"), agencyItem.getShortName()),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 }
	                 break;
	              case 2:
	                 if(this.candidateItems.size() != 0) {
	                    ShopItem colorItem = (ShopItem)this.candidateItems.get(this.count);
	                    GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_trade_confirm_agency_color"), colorItem.getShortName()),"/ui/group_trade_menu.dat", "check_use_item_center");
	                 }
	              }
	           }
	        } else if(this.tradeData.tradeMode == 3) {
	           firstSlot = (EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0);
	           if(firstSlot.ownerId == this.ownerId) {
	              switch(this.tradeData.activeSubSlot) {
	              case 0:
	                 GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_order_slot"), "/ui/group_trade_menu.dat", "check_use_item_center");
	                 break;
	              case 1:
	                 // In case 1 activeSubSlot is 1, so altItems[1] is read and multiplier is used
	                 // as the card index, which must be within that item's card array.
	                 slotCards = this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards();
	                 ShopItem orderItem = new ShopItem(NativeConnection.getItemCategory(slotCards[this.tradeData.multiplier]));
	                 messages = ISFramework.getFormattedStringArray("group_trade_confirm_order_ex", orderItem.getShortName());
	                 GlTextRenderer.drawTextCenteredAtPart(messages[0],"/ui/group_trade_menu.dat", "check_use_item_center");
	                 break;
	              case 2:
	                 index = this.tradeData.pending;
	                 String colorName = "";
	                 // pending 0, 1 and 2 map to red, green and blue; any other value leaves the
	                 // color name empty.
	                 switch(index) {
	                 case 0:
	                    colorName = ISFramework.getString("group_menu_trade_create_color_red");
	                    break;
	                 case 1:
	                    colorName = ISFramework.getString("group_menu_trade_create_color_green");
	                    break;
	                 case 2:
	                    colorName = ISFramework.getString("group_menu_trade_create_color_blue");
	                 }

	                 messages = ISFramework.getFormattedStringArray("group_trade_confirm_order_color", this.tradeData.altItems[this.tradeData.activeSubSlot].getShortName(), colorName);
	                 GlTextRenderer.drawTextCenteredAtPart(messages[0] + messages[1],"/ui/group_trade_menu.dat", "check_use_item_center");
	              }
	           } else {
	              ItemCategory clientItem = NativeConnection.getItemCategory(this.getAnimationId());
	              messages = ISFramework.getFormattedStringArray("group_trade_confirm_order_client", new ShopItem(clientItem).getShortName());
	              GlTextRenderer.drawTextCenteredAtPart(messages[0],"/ui/group_trade_menu.dat", "check_use_item_center");
	           }
	        }

	        // The check prompt and close button are drawn in every mode, even after a failed
	        // validation.
	        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_trade_confirm_check"), "/ui/group_trade_menu.dat", "check_center");
	        CloseButton.getInstance().draw();
	    }

	    private void refreshArrowAndInput() {
	        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
	        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
	        // The input is only captured once its length equals slotCount (4); shorter or longer
	        // text leaves inputText unchanged.
	        if(TextInput.isActive() && TextInput.getText().length() == this.tradeData.slotCount) {
	           this.inputText = TextInput.getText();
	        }

	    }

	}
