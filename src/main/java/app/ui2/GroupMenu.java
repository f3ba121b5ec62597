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
import app.player.FieldCharacter;
import java.util.Iterator;
import app.config2.VicinageManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import app.config2.FileSizeTable;
import app.island2.IslandMainScreen;
import app.skill.PartyMember;
import app.ui.ChatLogView;
import java.util.Collection;
import app.field.MapManager;
import game.battle.MobCache;
import java.util.Vector;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import app.config.ReportConfig;
import app.scene.SceneMode;
import app.skill.CharaNameCache;
import app.skill.GuildMember;
import app.input.TouchInput;
import geometry.TouchPoint;
import java.lang.reflect.Array;
import app.ui.ChatButton;

// Group menu screen: its state fields, its nested data holders,
// and the helpers that check and draw trade and agency details.
public class GroupMenu extends Screen {

	/**
	 * Item state holder for trade/agency operations in group trade.
	 * Tracks selected slot, item lists, fees, and UI state.
	 */
	public class TradeData extends GroupBase implements Cloneable {
	    public int slotCount = 4;
	    public short activeSlot = 0;
	    public short activeSubSlot = 0;
	    public int tradeMode = 0;
	    public List leftItems = new ArrayList<>();
	    public List rightItems = new ArrayList<>();
	    public int cost = 0;
	    public int confirmed = 0;
	    public int multiplier = 1;
        /**
         * 0xFFFFFFFF is -1 as an int, so no slot starts out selected.
         */
        public int selectedSlot = 0xFFFFFFFF;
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

		/**
		 * Returns a shallow clone, so the lists are shared with the original; null is returned if
		 * cloning fails.
		 */
		public TradeData copy() {
			try {
				return (TradeData)this.clone();
			}
			catch (CloneNotSupportedException cloneNotSupportedException) {
				return null;
			}
		}

        public TradeData() {
            // Starts with one left and right list empty; callers fill them before confirmCreate
            // reads five entries.
            super();
            this.slotCount = 4;
            this.activeSlot = 0;
            this.activeSubSlot = 0;
            this.tradeMode = 0;
            this.leftItems = new ArrayList<>();
            this.rightItems = new ArrayList<>();
            this.cost = 0;
            this.confirmed = 0;
            this.multiplier = 1;
            this.selectedSlot = -1;
            this.pending = 0;
            this.equipList = new ArrayList<>();
            this.candidates = new ArrayList<>();
            this.message = "";
            this.itemSlots = new ShopItem[3];
            this.altItems = new ShopItem[3];
        }
        public final int maxInputLength = 4;

		public void clear() {
			super.reset2();
			this.message = "";
		}
        /**
         * The two slot arrays below are sized SLOT_COUNT - 1, which is 3, so activeSlot and
         * activeSubSlot index them only in the range 0 to 2.
         */
        public final int SLOT_COUNT = 4;
    public final int maxItems = 4;
    public int activity = 0;
    public int spina = 0;
    public int columns = 1;
    public int lastRow = -1;
    public int flags = 0;
		public int itemLimit;
		public short subIndex;
		public int offset;
		public int cursor;
		public int pageCount;
		public int selectedIndex;
		public List wantedItems;
		public List offeredItems;
        public int scrollOffset = 0;
	}
	 
	/**
	 * Base class for group menu items.
	 * Provides common fields for rendering and state management.
	 */
	public abstract class GroupBase {
	    public short minCount = 1;
	    public short maxCount = 24;
	    private int baseWidth = 16;
	    private int baseHeight = 16;
	    public int rowHeight = 20;
	    private int iconSize = 32;
	    public String name = "";
	    public short category = 1;
	    public short capacity = 24;

        public void reset2() {
            this.name = "";
            this.category = (short) 1;
            this.capacity = this.maxCap;
        }

        /**
         * newUiMode 1 takes priority and gives iconSize (32). Otherwise displayMode 1 gives
         * baseWidth and any other value gives baseHeight, both 16. rowHeight is not used here.
         */
        public int getRowHeight() {
            if(GameConfig.newUiMode == 1) {
                return this.iconSize;
            }
            if(GameConfig.displayMode == 1) {
                return this.baseWidth;
            }
            return this.baseHeight;
        }

        public final short minCap = 1;

        public final short maxCap = 24;

        private final int baseFontHeight = 16;

        private final int baseLineHeight = 16;

        public GroupBase() {
            this.name = "";
            this.category = (short)1;
            this.capacity = (short)24;
            this.minCount = (short)1;
            this.maxCount = (short)24;
            this.baseWidth = 16;
            this.baseHeight = 16;
            this.rowHeight = 20;
            this.iconSize = 32;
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
        public short passwordFlag = 0;

        public GroupEntry() {
            this.memberList = new ArrayList();
            this.inviteList = new ArrayList();
            this.blocked = new ArrayList();
            this.cacheC = new ArrayList();
            this.label = "";
        }
        public short currentNum = 0;
    public ShopItem mainItem;
    public ShopItem subItem;
    public List cachedList = new ArrayList();
    public int leaderId = 0;
    public String leaderName = "";
    public short passFlag = 0;
        public int minMembers = 0;
        public int slotIndex = 0;
        public int ranking = 0;
	}

	private static final String[] menuFiles = new String[] { "/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat",
			"/ui/group_trade_menu.dat" };
	private static final String[] PART_FILES = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };

	static final String[] checkIconFiles = new String[] { "ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat" };
  private static final int[] colorPalette = {
      (int) 0xff116011, (int) 0xff116011, (int) 0xff60ff60, (int) 0xff60ff60
  };
		public static boolean isDebugMode = false;
		
		public static boolean agencyRequested = false;
		public static boolean isLogging = false;
	    
	    private HitSprite drawer;
    private GroupMenu.GroupState state;
    private GroupMenu.GroupState currentState;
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
    private List history = new ArrayList<>();
	    private int itemIndex = 0;
	    private int hitIndex = 0;
	    private int cursor = 0;
	    private int mode = 0;
	    private String lastHitKey = "";
	    private int cursor2 = 0;
	    private double angle = 0;
	    private int confirmFlag = 0;
	    private int agreeState = 0;
	    private List<ShopItem> candidateItems = new ArrayList<>();
	    private int cursor3 = 0;
	    int count = 0;
	    private int colIndex = 0;
    private int agencyStep;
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
	    private PolygonList polygonList = new PolygonList();
	    /**
	     * Full-screen overlay; its four vertex colors are set in the constructor.
	     */
	    private ColorPolygon ssaRenderer = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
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
	    private TradeController agencyMenu;
	    private Sprite[] buttonAreas;
	    private ScrollPanel equipScroll;
	    public GroupMenu() {
	        ssaRenderer.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
	        NativeConnection.registerList(connections);
	        // The search window, agency menu, equip scroll and five rows per side exist only in
	        // the large layout, so code that uses them must check the same flag.
	        if(GameConfig.largeLayout==1){
	        	groupData2 = new ItemSearchWindow();
				agencyMenu = new TradeController();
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
	        if(TextInput.isFinished()) {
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
	              ItemCategory clientItem = NativeConnection.getItemCategory(this.getOrderItemId());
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
	        if(TextInput.isFinished() && TextInput.getText().length() == this.tradeData.slotCount) {
	           this.inputText = TextInput.getText();
	        }

	    }

    private void drawRoomInfo() {
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_trade_menu.dat", "room_title_center");
        // An empty room name falls back to the default title built from the player's name.
        if (this.groupDraft.name.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3()), "/ui/group_trade_menu.dat", "room_center");
        } else if (GameConfig.roomTitleMode == 1) {
            int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "room_str");
            this.animator.setBounds(partsPosition);
            this.animator.setText(this.groupDraft.name);
            // The scrolling animator is used only when fitsWidth accepts the name for nameLimit;
            // otherwise the name is drawn centred.
            if (this.animator.fitsWidth(this.nameLimit)) {
                this.animator.draw();
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.name, "/ui/group_trade_menu.dat", "room_center");
            }
        } else {
            GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.name, "/ui/group_trade_menu.dat", "room_center");
        }

        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_trade_menu.dat", "pass_title_center");
        if (this.currentState == GroupMenu.GroupState.S_ENTER_ROOM) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter_room"), "/ui/group_trade_menu.dat", "ready_center");
            synchronized (this.groupEntries) {
                // The size check keeps a stale selectedIndex3 from indexing past a list that may
                // have shrunk under the lock.
                if (this.groupEntries.size() > this.selectedIndex3) {
                    // A password flag of 0 is shown as a room without a password.
                    if (((GroupMenu.GroupEntry)this.groupEntries.get(this.selectedIndex3)).passwordFlag == 0) {
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
                    } else {
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_only"), "/ui/group_trade_menu.dat", "pass_center");
                    }
                }
            }

        } else if (this.focusCol == 1) {
            if (this.groupDraft.message.length() == 0) {
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.message, "/ui/group_trade_menu.dat", "pass_center");
            }

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting_change"), "/ui/group_trade_menu.dat", "ready_center");
        } else {
            if (this.groupDraft.message.length() == 0) {
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.message, "/ui/group_trade_menu.dat", "pass_center");
            }

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create_info"), "/ui/group_trade_menu.dat", "ready_center");
        }
    }

    private void drawAnimations() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
        if (TextInput.isFinished()) {
            // Any pending text input replaces the draft room name each frame.
            this.groupDraft.name = TextInput.getText();
        }

    }

    private void drawMenu() {
        NativeUImanager.drawSsaOne(GROUP_MENU_FILE);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_title"), GROUP_MENU_FILE, "menu_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_group"), GROUP_MENU_FILE, "menu_button_center0");
        EquipState gi = GuildInfo.getInstance().getRenderParams();
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_setting"), GROUP_MENU_FILE, "menu_button_center1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room") + ":", GROUP_MENU_FILE, "search_str0");
        if (GameConfig.groupEnabled == 1) {
            int[] aiPos = NativeUImanager.getPartsPosition(GROUP_MENU_FILE, "search_str1");
            this.animator.setBounds(aiPos);
            this.animator.setLabel(gi.name);
            // Names that the drag icon reports as hit at nameLimit are drawn by the animated icon;
            // the rest are drawn as plain text.
            if (this.animator.isHit(this.nameLimit)) {
                this.animator.draw();
            }
            else {
                GlTextRenderer.drawTextAtPart(gi.name, GROUP_MENU_FILE, "search_str1");
            }
        }
        else {
            GlTextRenderer.drawTextAtPart(gi.name, GROUP_MENU_FILE, "search_str1");
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_remove"), GROUP_MENU_FILE, "menu_button_center2");
        if (GameConfig.groupEnabled == 1) {
            if (this.groupDraft.category == 3 && this.tradeData.tradeMode != 0) {
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_tips"), GROUP_MENU_FILE, "menu_button_center3");
                // The trade-request label is greyed when this player owns the group but fewer than
                // two members are present.
                if (this.ownerId == gi.getOwnerId() && gi.getMembers().size() < 2) {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_request"), GROUP_MENU_FILE, "menu_button_center4");
                GlTextRenderer.setTextColor(-1);
            }
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), GROUP_MENU_FILE, "button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("chat"), GROUP_MENU_FILE, "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_member"), GROUP_MENU_FILE, "member_center");
        // The member count turns red once the group is full.
        if (gi.memberCount >= gi.maxMembers) {
            GlTextRenderer.setTextColor(-65536);
        }
        GlTextRenderer.drawTextAtPart(String.format("%1$2d", Short.valueOf(gi.memberCount)), GROUP_MENU_FILE, "member_num_str");
        GlTextRenderer.drawTextAtPart("  /" + String.format("%1$2d", Short.valueOf((short) gi.maxMembers)), GROUP_MENU_FILE, "member_num_str");
        int[] viewRect = this.createExtractWidget.getViewBounds();
        int y = this.createExtractWidget.getScrollOffset();
        int height = this.createExtractWidget.getItemSize();
        int type = gi.getMembers().size();
        int m = this.createExtractWidget.getScrollIndex();
        // max is min(m + type + 1, type), which always equals type when m is not negative, so the
        // loop ends at the last member. The check inside the loop also caps it at six rows. For
        // example, m = 2 with 10 members draws rows 2..7.
        int max = Math.min(m + type + 1, type);
        GlTextRenderer.setupViewportRect(viewRect);
        NativeUImanager.gotoFrame(GROUP_MENU_SCROLL_FILE, 2);
        // At most six member rows are drawn, starting from the scroll index.
        int i = m;
        while (i < max) {
            if (i >= m + 6) {
                break;
            }
            // Row y is its index times the row height minus the scroll offset. For example, height
            // 40, i = 3 and offset 100 give y = 20, in layout units, before screen scaling.
            int realY = height * i - y;
            NativeUImanager.setPosition(GROUP_MENU_SCROLL_FILE, (int)(0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)(realY * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(GROUP_MENU_SCROLL_FILE);
            if (type > i) {
                EquipState.EquipSlot mi = (EquipState.EquipSlot)gi.getMembers().get(i);
                if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                    GlTextRenderer.setTextColor(-65536);
                }
                else if (i == 0) {
                    GlTextRenderer.setTextColor(-10246974);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
                GlTextRenderer.drawTextAtPart(mi.name, GROUP_MENU_SCROLL_FILE, "member_name_str");
                if (i == 0) {
                    GlTextRenderer.setTextColor(-10246974);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
                if (GameConfig.charaIdEnabled == 1) {
                    if (CharaNameCache.getInstance().isEnabled()) {
                        GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("chara_id_format"), CharaNameCache.getInstance().getCharaId(mi.id)), GROUP_MENU_SCROLL_FILE, "member_id_str");
                    }
                }
                GlTextRenderer.drawTextRightAtPart(String.format("Lv%1$2d", mi.level), GROUP_MENU_SCROLL_FILE, "member_level_str");
                // The highlight background marks the currently targeted member row (equipCount
                // holds the target id).
                if (mi.id == this.equipCount) {
                    this.background.setPosition(0, realY);
                    this.background.draw();
                }
            }
            ++i;
        }
        GlTextRenderer.refreshLayout();
        this.drawLogList();
        if (this.dialog.isShowing()) {
            this.dialog.drawWithInput();
        }
    }

    private void openMemberList() {
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            this.state = GroupMenu.GroupState.S_MEMBERLIST;
        }

    }

    private void finishDraw() {
        // The last hit part is overlaid with a translucent white rectangle before the menus and
        // dialog are drawn on top.
        GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", this.lastHitKey), -2130706433);
        if (this.agencyMenu.isOpen()) {
            this.agencyMenu.draw();
        }

        this.groupData2.draw();
        if (this.dialog.isShowing()) {
            // The overlay polygon is redrawn before the dialog so the dialog sits above a dimmed
            // screen.
            this.ssaRenderer.draw();
            this.dialog.drawWithInput();
        }

        // The close button is drawn last so it stays above every dialog.
        CloseButton.getInstance().draw();
    }

    private void onGroupJoinResult() {
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            // A join result of 0 is treated as success and opens the member list.
            if (NativeConnection.getGroupJoinResult() == 0) {
                this.state = GroupMenu.GroupState.S_MEMBERLIST;
            } else {
                // A failed join sets both state fields back to the search list, so the screen
                // redraws for that state as well.
                this.currentState = this.state = GroupMenu.GroupState.S_SEARCH_LIST;
            }
        }

    }

    private void updateSelection() {
        if (this.isOpen) {
            // An out-of-range itemIndex closes the left-side detail instead of drawing it.
            if (this.itemIndex >= 0 && this.itemIndex < this.tradeData.leftItems.size()) {
                EquipState equip = GuildInfo.getInstance().getRenderParams();
                // On confirmation, another owner's wanted item is shown when it is set
                if (this.currentState == GroupMenu.GroupState.S_TRADE_CONFIRM && this.desiredItems.size() > 0 && this.desiredItems.size() > this.itemIndex && equip.getSlots().size() > 0 && ((EquipState.EquipSlot)equip.getSlots().get(0)).ownerId != this.ownerId) {
                    if (((ShopItem)this.desiredItems.get(this.itemIndex)).getItemId() != 0) {
                        ShopDialog.getInstance().drawShopDialog((ShopItem)this.desiredItems.get(this.itemIndex));
                    } else {
                        ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.leftItems.get(this.itemIndex));
                    }
                } else {
                    ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.leftItems.get(this.itemIndex));
                }
            } else {
                this.isOpen = false;
            }
        }

        if (this.extraSelectActive) {
            if (this.hitIndex >= 0 && this.hitIndex < this.tradeData.rightItems.size()) {
                ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.rightItems.get(this.hitIndex));
            } else {
                this.extraSelectActive = false;
            }
        }

        if (this.agencyOpen) {
            // activeSlot must be below 3 to index itemSlots; an empty or zero-id slot closes this
            // detail.
            if (this.tradeData.itemSlots[this.tradeData.activeSlot] != null && this.tradeData.itemSlots[this.tradeData.activeSlot].getItemId() != 0) {
                ShopDialog.getInstance().drawShopDialog(this.tradeData.itemSlots[this.tradeData.activeSlot]);
            } else {
                this.agencyOpen = false;
            }
        }

        if (this.cancelFlag) {
            // activeSubSlot indexes altItems (length 3) and also createLabels, so it must stay
            // within 0 to 2.
            if (this.tradeData.altItems[this.tradeData.activeSubSlot] != null && this.tradeData.altItems[this.tradeData.activeSubSlot].getItemId() != 0) {
                ShopDialog.getInstance().drawShopDialog(this.tradeData.altItems[this.tradeData.activeSubSlot]);
            } else {
                this.cancelFlag = false;
            }
        }

    }

    private void updateWordInput() {
        // Input is taken only when it has exactly slotCount characters
        if (TextInput.isFinished() && TextInput.getText().length() == this.tradeData.slotCount) {
            this.inputText = TextInput.getText();
        }

    }

    private void drawEquipList() {
        NativeUImanager.drawSsaOne("/ui/equip3.dat");
        String title = "";
        if (this.tradeData.tradeMode == 1) {
            title = ISFramework.getString("group_menu_trade_select_equip");
        } else if (this.tradeData.tradeMode == 2) {
            if (this.tradeData.activeSlot == 1) {
                title = ISFramework.getString("group_menu_trade_agency_ex_equip");
            } else if (this.tradeData.activeSlot == 2) {
                title = ISFramework.getString("group_menu_trade_agency_color_equip");
            }
        } else if (this.tradeData.tradeMode == 3) {
            title = ISFramework.getString("group_menu_trade_order_equip");
        }

        int[] titleParts = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
        // Centres the title in the str0 part: the left edge moves right by half the spare width,
        // e.g. left 100, right 300, text 80 wide gives x = 100 + (200 - 80) / 2 = 160.
        titleParts[0] = (int)((float)titleParts[0] + (float)(titleParts[2] - titleParts[0] - GlTextRenderer.measureTextWidth(title)) / 2.0F);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(title, titleParts[0], titleParts[1]);
        int[] viewBounds = this.equipScroll.getViewBounds();
        int iconSize = this.equipScroll.getItemSize();
        int itemCount = this.candidateItems.size();
        int scrollRemain = this.equipScroll.getScrollOffset();
        int firstIndex = this.equipScroll.getScrollIndex();
        // At most six rows from the scroll index are real items, and never past the end of
        // candidateItems.
        int lastIndex = Math.min(firstIndex + 6, itemCount);
        GlTextRenderer.setupViewportRect(viewBounds);
        float itemStep = (float)iconSize;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        // At least five rows are drawn, empty ones as plain buttons
        int rowEnd = Math.max(lastIndex, 5);
        // Row step and scroll offset are scaled by the screen's Y scale so rows line up with the
        // scaled scroll view.
        itemStep *= GlTextRenderer.getScreenInfo().getScaleY();
        float offsetPx = (float)scrollRemain * GlTextRenderer.getScreenInfo().getScaleY();

        // Rows from lastIndex up to rowEnd get only the button frame; text is drawn just for i
        // below lastIndex, so get(i) stays in range.
        for(int i = firstIndex; i < rowEnd; ++i) {
            // With an empty candidate list nothing is drawn, not even the padding rows.
            if (this.candidateItems.size() != 0) {
                // Each row is offset by its absolute index times the step, minus the pixel scroll
                // offset, so the first visible row sits near the top of the viewport.
                NativeUImanager.setPosition("/ui/equip_menu_button.dat", (int)((float)0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)i * itemStep - offsetPx));
                NativeUImanager.drawSsaOne("/ui/equip_menu_button.dat");
                if (i < lastIndex) {
                    int[] parts = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
                    if (this.count == i) {
                        GlTextRenderer.setTextColor(-1);
                    } else {
                        GlTextRenderer.setTextColor(-6386827);
                    }

                    // Items whose variant matches stat 0, 1, 2 or 5 of the player, or is 0, are
                    // drawn with the full name and a green "E" mark; all others only draw their
                    // markers.
                    if (((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(0) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(1) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(2) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(5) || ((ShopItem)this.candidateItems.get(i)).getVariant() == 0) {
                        GlTextRenderer.drawText("  " + ((ShopItem)this.candidateItems.get(i)).getFullName(), parts[0], parts[1]);
                        if (((ShopItem)this.candidateItems.get(i)).isEvent()) {
                            // The triangle colour follows the attack value: 1 red, 2 green, 3
                            // blue; any other value keeps the colour set for the row.
                            switch(((ShopItem)this.candidateItems.get(i)).getAttack()) {
                            case 1:
                                GlTextRenderer.setTextColor(-65536);
                                break;
                            case 2:
                                GlTextRenderer.setTextColor(-16711936);
                                break;
                            case 3:
                                GlTextRenderer.setTextColor(-16776961);
                            }

                            GlTextRenderer.drawText("  \u25b2", parts[0], parts[1]);
                        }

                        // The green set here also stays in effect for the triangle when the attack
                        // value is outside 1 to 3, since the switch has no default.
                        GlTextRenderer.setTextColor(-16711936);
                        GlTextRenderer.drawText("E", parts[0], parts[1]);
                    } else {
                        ((ShopItem)this.candidateItems.get(i)).drawMarkers(parts[0], parts[1]);
                    }
                }
            }
        }

        // Resets the shared button position so later draws of the same part are not left shifted
        // by the last row.
        NativeUImanager.setPosition("/ui/equip_menu_button.dat", 0, 0);
        GlTextRenderer.refreshLayout();
        // An open description with an out-of-range count closes itself rather than indexing past
        // the list.
        if (this.descOpen) {
            if (this.count >= 0 && this.count < this.candidateItems.size()) {
                ShopDialog.getInstance().drawShopDialog((ShopItem)this.candidateItems.get(this.count));
            } else {
                this.descOpen = false;
            }
        } else {
            GlTextRenderer.setTextColor(-1);
            if (this.count >= 0 && this.count < this.candidateItems.size()) {
                GlTextRenderer.setTextColor(-1);
                String[] comments = ((ShopItem)this.candidateItems.get(this.count)).getComments();
                int[] descParts = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
                if (GameConfig.useEllipsis == 1) {
                    // This writes into the array returned by getComments, so it needs at least six
                    // entries; the sixth line becomes an ellipsis.
                    comments[5] = ISFramework.getString("three_dot");
                }

                // Even entries are left-aligned, odd ones right-aligned on the same line
                for(int line = 0; line < comments.length; ++line) {
                    if (line % 2 == 0) {
                        // Line height is taken from the str0 title part; entries 2k and 2k+1 share
                        // row k, e.g. entries 4 and 5 both draw on row 2.
                        GlTextRenderer.drawText(comments[line], descParts[0], descParts[1] + (titleParts[3] - titleParts[1]) * (line / 2));
                    } else {
                        GlTextRenderer.drawTextRightAligned(comments[line], descParts[2], descParts[1] + (titleParts[3] - titleParts[1]) * (line / 2));
                    }

                    // No more than six entries (three rows) are drawn, even if the array is
                    // longer.
                    if (line >= 5) {
                        break;
                    }
                }
            }
        }

    }

    private void updateListCount() {
        switch(this.categoryIndex2) {
        case 0:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 1:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 2:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 3:
            // Category 3 counts the nearby-player cache; categories 0 to 2 share the entries list.
            this.createColorWidget.onItemCountChanged(this.cache.size());
        }

        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
    }

    private void drawOrderInfo() {
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_reward"), "/ui/group_trade_menu.dat", "menu_item_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_title"), "/ui/group_trade_menu.dat", "menu_item_center1");
        GlTextRenderer.drawTextCenteredAtPart(this.createLabels[this.tradeData.activeSubSlot], "/ui/group_trade_menu.dat", "l_type_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_contents"), "/ui/group_trade_menu.dat", "order_item_title_center");
        this.drawTradeSide("r");
        if (this.tradeData.activeSubSlot == 2) {
            this.colorButton.drawSingleContent();
            this.colorButton.drawLabelA(-65536);
            this.colorButton.drawLabelB(-16711936);
            this.colorButton.drawLabelC(-7829249);
            GlTextRenderer.setTextColor(-1);
        } else if (this.tradeData.activeSubSlot == 0) {
            this.groupData.release();
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_slot_title"), "/ui/group_trade_menu.dat", "slot_title_center");
            GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.groupData.getValue()).toString(), "/ui/group_trade_menu.dat", "slot_s_button_center0");
        } else if (this.tradeData.activeSubSlot == 1) {
            // altItems at the active sub slot is read without a null check here and again below,
            // so it must be set whenever this screen draws.
            int[] slotCards = this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards();
            if (slotCards != null) {
                for(int slot = 0; slot < slotCards.length; ++slot) {
                    int[] itemParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "extraction_item_center" + Integer.valueOf(slot + 1).toString());
                    ShopItem card = new ShopItem(NativeConnection.E0(slotCards[slot]));
                    GlTextRenderer.drawTextCentered(card.getShortName(), itemParts[2], itemParts[1]);
                    int[] iconParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "icon_hit" + Integer.valueOf(slot).toString());
                    this.buttonAreas[1].setOffset(iconParts[0], iconParts[1]);
                    this.buttonAreas[1].draw();
                    // The selection highlight appears only when one of the first two cards is
                    // non-zero, so this needs at least two entries in slotCards.
                    if ((slotCards[0] != 0 || slotCards[1] != 0) && this.tradeData.selectedSlot == slot) {
                        GlTextRenderer.drawPartRect("/ui/group_trade_menu.dat", "extraction_hit" + Integer.valueOf(slot + 1).toString(), this.cursor2);
                        this.buttonAreas[0].setOffset(iconParts[0], iconParts[1]);
                        this.buttonAreas[0].draw();
                    }
                }
            }
        }

        // An item id of 0 means no item chosen yet, and a tap hint is shown instead.
        if (this.tradeData.altItems[this.tradeData.activeSubSlot].getItemId() != 0) {
            int[] orderParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "order_item_center");
            int nameWidth = (int)GlTextRenderer.measureTextWidth(this.tradeData.altItems[this.tradeData.activeSubSlot].getShortName());
            // Markers start half the short name's width left of the part's x value, so the name
            // comes out roughly centred.
            this.tradeData.altItems[this.tradeData.activeSubSlot].drawMarkers(orderParts[2] - nameWidth / 2, orderParts[1]);
        } else {
            GlTextRenderer.setTextColor(-7829368);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "order_item_center");
        }

    }

    private void refreshList() {
        switch(this.categoryIndex2) {
        case 0:
            synchronized (this.entries) {
                // Each break sits inside its synchronized block, so the lock is released before
                // leaving the switch.
                GuildInfo.getInstance().getInviteList().collectSelectable(this.entries);
                break;
            }
        case 1:
            synchronized (this.entries) {
                GuildInfo.getInstance().getApplicantList().collectSelectable(this.entries);
                break;
            }
        case 2:
            synchronized (this.entries) {
                GuildInfo.getInstance().getMemberList().collectSelectable(this.entries);
                break;
            }
        case 3:
            synchronized (this.cache) {
                // The cache is rebuilt from scratch under its own lock and then the player map's
                // lock, always taken in that order.
                this.cache.clear();
                ConcurrentHashMap players = VicinageManager.getInstance().getPlayers();
                synchronized (players) {
                    // GM characters and summoned units are left out unless the filter is off
                    for (Iterator iterator = players.keySet().iterator(); iterator.hasNext();) {
                        Integer key = (Integer)iterator.next();
                        FieldCharacter character = (FieldCharacter)players.get(key);
                        // With gmFilter non-zero every player is kept; with it at 0, GM names and
                        // summoned units are skipped.
                        if (GameConfig.gmFilter != 0 || !VicinageManager.getInstance().isGm(character.getName()) && !character.isSummonUnit()) {
                            this.cache.put(key, character);
                        }
                    }
                }
            }
        }

    }

    /**
     * Colours the confirm label grey when the trade cannot go through, then draws the fixed labels
     * and both item columns. Grey only changes the text colour; nothing here blocks the button.
     * Each check can only turn grey on, so one failing check is enough. The colour is set back to
     * white right after the confirm label, so only that label is affected.
     */
    private void showTradeMenu() {
        GlTextRenderer.setTextColor(Color.WHITE);
        EquipState equipState = GuildInfo.getInstance().getRenderParams();
        // Grey out the confirm button when the trade cannot be completed
        if (equipState.getSlots().size() > 0 &&
                ((EquipState.EquipSlot) equipState.getSlots().get(0)).id != this.ownerId) {
            // An offered item whose matching equipList entry is empty cannot be completed.
            for (int slot = 0; slot < this.tradeData.leftItems.size(); ++slot) {

                if (((ShopItem) this.tradeData.leftItems.get(slot)).getItemId() !=
                        0 &&
                        ((List) this.tradeData.equipList.get(slot)).size() ==
                                0) {
                    GlTextRenderer.setTextColor(Color.GRAY);
                    break;
                }
            }

            if (PlayerActor.getInstance2().getDelay() < this.tradeData.cost) {
                GlTextRenderer.setTextColor(Color.GRAY);
            }

            // The sum is computed in double so it cannot wrap before the comparison with
            // Integer.MAX_VALUE. For example, confirmed 2,000,000,000 plus 300,000,000 held minus
            // 100,000,000 paid gives 2.2e9, which is over the limit, so the label goes grey.
            if ((double) this.tradeData.confirmed + PlayerActor.getInstance2()
                    .getDelay() - this.tradeData.cost >
                    2.147483647E9) {
                GlTextRenderer.setTextColor(Color.GRAY);
            }

            // usedSlots carries the inventory space already claimed by earlier received items.
            // This way each later item is checked against the space that is left, not the empty
            // inventory.
            int usedSlots = 0;

            for (int slot = 0; slot < this.tradeData.rightItems.size(); ++slot) {
                ShopItem item = (ShopItem) this.tradeData.rightItems.get(slot);
                if (item.getItemId() != 0) {
                    int required;
                    // Plain items ask for space for their own slot count; any other item asks for
                    // space for a single slot.
                    if (item.isPlainItem()) {
                        required = ItemInventory.getInstance()
                                .getRequiredSlotsForItem(item.getItemId(),
                                        item.getSlotNum(),
                                        usedSlots);
                        // A result of -1 means the item cannot be placed. break leaves the loop,
                        // and the rest of the items are not counted.
                        if (required == -1) {
                            GlTextRenderer.setTextColor(Color.GRAY);
                            break;
                        }
                    } else {
                        required = ItemInventory.getInstance()
                                .getRequiredSlotsForItem(item.getItemId(),
                                        1,
                                        usedSlots);
                        if (required == -1) {
                            GlTextRenderer.setTextColor(Color.GRAY);
                            break;
                        }
                    }

                    usedSlots += required;
                }
            }
        } else if (equipState.getSlots().size() > 0 &&
                ((EquipState.EquipSlot) equipState.getSlots().get(0)).id == this.ownerId &&
                this.currentState == GroupMenu.GroupState.S_TRADE_CONFIRM) {
            // Each received item that has a variant must still be in the inventory. It must also
            // not be updated or currently equipped.
            for (int slot = 0; slot < this.tradeData.rightItems.size(); ++slot) {
                ShopItem item = (ShopItem) this.tradeData.rightItems.get(slot);
                if (item.getVariant() != 0) {
                    if (ItemInventory.getInstance().findItem(item.getVariant()) !=
                            null &&
                            (ItemInventory.getInstance()
                                    .findItem(item.getVariant())
                                    .isUpdated() ||
                                    PlayerActor.getInstance2()
                                            .hasEquipmentId(item.getVariant()))) {
                        GlTextRenderer.setTextColor(Color.GRAY);
                        break;
                    }

                    if (ItemInventory.getInstance().findItem(item.getVariant()) ==
                            null) {
                        GlTextRenderer.setTextColor(Color.GRAY);
                        break;
                    }
                }
            }

            if (PlayerActor.getInstance2().getDelay() < this.tradeData.confirmed) {
                GlTextRenderer.setTextColor(Color.GRAY);
            }

            // This is the same overflow guard as above, with the roles of cost and confirmed
            // swapped.
            if ((double) this.tradeData.cost + PlayerActor.getInstance2()
                    .getDelay() - this.tradeData.confirmed >
                    2.147483647E9) {
                GlTextRenderer.setTextColor(Color.GRAY);
            }

            int usedSlots = 0;

            for (int slot = 0; slot < this.tradeData.leftItems.size(); ++slot) {
                ShopItem item = (ShopItem) this.tradeData.leftItems.get(slot);
                if (item.getItemId() != 0) {
                    int required;
                    if (item.isPlainItem()) {
                        required = ItemInventory.getInstance()
                                .getRequiredSlotsForItem(item.getItemId(),
                                        item.getSlotNum(),
                                        usedSlots);
                        if (required == -1) {
                            GlTextRenderer.setTextColor(Color.GRAY);
                            break;
                        }
                    } else {
                        required = ItemInventory.getInstance()
                                .getRequiredSlotsForItem(item.getItemId(),
                                        1,
                                        usedSlots);
                        if (required == -1) {
                            GlTextRenderer.setTextColor(Color.GRAY);
                            break;
                        }
                    }

                    usedSlots += required;
                }
            }
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("determine"),
                "/ui/group_trade_menu.dat",
                "button_center0");
        GlTextRenderer.setTextColor(Color.WHITE);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_trade_menu.dat",
                "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_type_select"),
                "/ui/group_trade_menu.dat", "menu_type_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_title"),
                "/ui/group_trade_menu.dat", "menu_title_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_desired_item"),
                "/ui/group_trade_menu.dat", "menu_item_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_release"),
                "/ui/group_trade_menu.dat", "menu_item_center1");
        // The right column is drawn before the left column.
        this.drawTradeItems("r");
        this.drawTradeSide("l");
    }

    /**
     * Updates the group chat list and sends any finished text input as group chat (type 18). It
     * also handles the leave-group dialog.
     */
    private void updateGroupState() {
        List entries = ChatLogView.getInstance().getGroupEntries();
        List groupChat = ChatLogView.getInstance().collectEntries(entries, 18);
        // The end position and the old count are read before onItemCountChanged, because that call
        // can change both.
        boolean atEnd = this.memberScroll.isAtEnd();
        int oldCount = this.memberScroll.getItemCount();
        int newCount = groupChat.size();
        this.memberScroll.onItemCountChanged(newCount);
        // Keep following the newest message when the list was scrolled to the end
        if (newCount > oldCount && atEnd) {
            this.memberScroll.setItemCount(newCount);
            // The scroll target is the pixel offset of the row just past the last entry. For
            // example, 25 entries of 40 px each scroll to 1000.
            this.memberScroll.scrollTo(groupChat.size() * this.memberScroll.getItemSize());
        }

        EquipState equipState = GuildInfo.getInstance().getRenderParams();
        this.createExtractWidget.onItemCountChanged(equipState.getSlots().size());
        if (TextInput.isFinished()) {
            String text = TextInput.getText();
            if (!PlayerActor.getInstance2().isSceneReady()) {
                text = TextInput.filter(TextInput.normalize(text, 1), 0);
            }

            // Empty or null input sends nothing and leaves the chat mode as it is.
            if (text != null && text.length() > 0) {
                NativeConnection.sendChat(18, text);
                ChatLogView.getInstance().setChatType(18);
                ChatPanel.setSelectedMode(18);
            }
        }

        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            // Only selection 0 triggers the request. Any other choice just closes the dialog.
            if (this.dialog.getSelection() == 0) {
                if (GameConfig.groupApiMode == 1) {
                    NativeConnection.requestGroupRemoveNew();
                } else {
                    NativeConnection.requestGroupRemove();
                }
            }

            this.dialog.reset();
        }
    }

    /**
     * Draws the visible part of the nearby character list from cache, inside the widget's clip
     * rectangle.
     */
    private void drawNearbyList() {
        int[] clipRect = this.createColorWidget.getViewBounds();
        int scrollOffset = this.createColorWidget.getScrollOffset();
        int itemSize = this.createColorWidget.getItemSize();
        int firstVisible = this.createColorWidget.getScrollIndex();
        GlTextRenderer.setupViewportRect(clipRect);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
        // The lock on cache is held for the whole iteration. Row indexes are positions in the
        // map's iteration order, which ConcurrentHashMap does not define by key.
        synchronized (this.cache) {
            int index = 0;
            for (FieldCharacter character : (Collection<FieldCharacter>) this.cache.values()) {
                if (index >= firstVisible) {
                    // At most seven rows are visible
                    if (index >= firstVisible + 7) {
                        break;
                    }
                    if (this.selectedIndex2 == index) {
                        GlTextRenderer.setTextColor(Color.WHITE);
                    } else {
                        GlTextRenderer.setTextColor(-6515564);
                    }
                    int x = partsPosition[0];
                    // Rows are placed one itemSize apart and shifted up by the scroll offset. For
                    // example, itemSize 40, index 3, offset 100 and a part y of 10 give a y of 30.
                    int y = itemSize * index - scrollOffset + partsPosition[1];
                    GlTextRenderer.drawText(character.getDisplayName(), x, y);
                }
                index++;
            }
        }
        GlTextRenderer.refreshLayout();
    }

    /**
     * Runs the member-target screen. If the target is no longer in the render slots, the screen
     * returns to the member list and the dialog is dropped. Once the dialog is confirmed with
     * selection 0, the action picked in counter runs on equipCount.
     */
    private void updateMemberTarget() {
        if (GuildInfo.getInstance().getRenderParams().findSlot(this.equipCount) == null) {
            this.equipCount = 0;
            this.currentState = this.state = GroupMenu.GroupState.S_MEMBERLIST;
            this.dialog.reset();
        }
        // The local copy lets update() run even if the field is replaced while it runs. The field
        // is cleared once the overlay reports it is finished.
        ButtonBar overlay = this.overlay;
        if (overlay != null) {
            overlay.update();
            if (this.overlay.isFinished()) {
                this.overlay = null;
            }
        }
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            if (this.dialog.getSelection() == 0) {
                switch (this.counter) {
                    case 0:
                        this.sendRequest(this.equipCount);
                        break;
                    case 1:
                        this.inviteFriend(this.equipCount);
                        break;
                    case 2:
                        this.inviteGuild(this.equipCount);
                        break;
                    case 3:
                        if (VicinageManager.getInstance().getPlayer(this.equipCount) != null) {
                            this.sendTradeInvite(this.equipCount);
                        }
                        break;
                    case 4:
                        {
                            // The saved group chat password is cleared before the request is sent.
                            // commit() writes it synchronously.
                            this.tradeData.message = "";
                            SharedPreferences.Editor editor = ISFramework.getActivity()
                                    .getSharedPreferences("IRUNA_ALPHA", 0)
                                    .edit();
                            editor.putString("GROUP_CHAT_PASS", "");
                            editor.commit();
                            if (GameConfig.groupApiMode == 1) {
                                NativeConnection.requestGroupAssignmentNew(this.equipCount);
                                break;
                            }
                            NativeConnection.requestGroupAssignment(this.equipCount);
                            break;
                        }
                    case 5:
                        if (GameConfig.groupApiMode == 1) {
                            NativeConnection.requestGroupKickNew(this.equipCount);
                            break;
                        }
                        NativeConnection.requestGroupKick(this.equipCount);
                        break;
                    case 6:
                        if (GameConfig.blacklistApiMode == 1) {
                            NativeConnection.customerBlackListAdd(this.equipCount, this.blacklistName);
                        } else {
                            NativeConnection.blacklistAdd(this.equipCount, this.blacklistName);
                        }
                        // Kicking from the group is only attempted when that option is on and the
                        // local player is the group leader.
                        if (!SettingsManager.getInstance().isKey59Off()
                                && GuildInfo.getInstance().getLeaderId() == PlayerActor.getInstance2().getCharacterId()) {
                            if (GameConfig.groupApiMode == 1) {
                                NativeConnection.requestGroupKickNew(this.equipCount);
                            } else {
                                NativeConnection.requestGroupKick(this.equipCount);
                            }
                        }
                        // Kicking from the party requires that the target is in the party list,
                        // that the local player's entry is leader, and that the field is a normal one.
                        if (!SettingsManager.getInstance().isKey58Off()) {
                            PartyMember member = GuildInfo.getInstance().getPartyList().findMember(this.equipCount);
                            PartyMember self = GuildInfo.getInstance().getPartyList()
                                    .findMember(PlayerActor.getInstance2().getCharacterId());
                            if (member != null && self.isLeader() && MapManager.getInstance().isNormalField()) {
                                NativeConnection.partyKick(this.equipCount);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Both state fields move back to the member list only after a confirmed selection
                // 0. Other selections stay on the target screen.
                this.currentState = this.state = GroupMenu.GroupState.S_MEMBERLIST;
            }
            this.dialog.reset();
        }
    }

    /**
     * Returns an empty string when no password has been stored.
     */
    private String getSavedChatPass() {
        return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("GROUP_CHAT_PASS", "");
    }

    private void updateIdle() {}

    /**
     * Writes the finished trade to the chat log: what was given, what was received, and a success
     * line naming the partner. The item and money lists swap roles depending on whether slot 0
     * holds ownerId.
     */
    private void showTradeResult() {
        EquipState equipState = GuildInfo.getInstance().getRenderParams();
        if (equipState.getSlots().size() > 0) {
            if (((EquipState.EquipSlot) equipState.getSlots().get(0)).id == this.ownerId) {
                List rightItems = this.tradeData.rightItems;
                for (int i = 0; i < rightItems.size(); i++) {
                    ShopItem item = (ShopItem) rightItems.get(i);
                    if (item.getItemId() != 0) {
                        ChatLogView.getInstance().addMessage(7, 0,
                                String.format(ISFramework.getString("format_trade_item_num"), item.getRefinedName(),
                                        Integer.valueOf(item.getCount())));
                    }
                }
                // Money lines are written only for positive amounts.
                if (this.tradeData.confirmed > 0) {
                    ChatLogView.getInstance().addMessage(7, 0,
                            String.format(ISFramework.getString("trade_spinatrade"), Integer.valueOf(this.tradeData.confirmed)));
                }
                List leftItems = this.tradeData.leftItems;
                for (int i = 0; i < leftItems.size(); i++) {
                    ShopItem item = (ShopItem) leftItems.get(i);
                    if (item.getItemId() != 0) {
                        ChatLogView.getInstance().addMessage(7, 0,
                                String.format(ISFramework.getString("format_trade_item_get_num"), item.getRefinedName(),
                                        Integer.valueOf(item.getCount())));
                    }
                }
                if (this.tradeData.cost > 0) {
                    ChatLogView.getInstance().addMessage(7, 0,
                            String.format(ISFramework.getString("trade_getspina"), Integer.valueOf(this.tradeData.cost)));
                }
                FieldCharacter partner = VicinageManager.getInstance()
                        .getPlayer(((EquipState.EquipSlot) equipState.getSlots().get(1)).id);
                if (partner != null) {
                    ChatLogView.getInstance().addMessage(12, 0,
                            String.format(ISFramework.getString("group_trade_success_name"), partner.getName()));
                    // With tradeCheckMode 0, an extra reminder line follows the success line.
                    if (GameConfig.tradeCheckMode == 0) {
                        ChatLogView.getInstance().addMessage(12, 0, ISFramework.getString("group_trade_success_check"));
                        return;
                    }
                }
            } else {
                List leftItems = this.tradeData.leftItems;
                for (int i = 0; i < leftItems.size(); i++) {
                    ShopItem item = (ShopItem) leftItems.get(i);
                    if (item.getItemId() != 0) {
                        ChatLogView.getInstance().addMessage(7, 0,
                                String.format(ISFramework.getString("format_trade_item_num"), item.getRefinedName(),
                                        Integer.valueOf(item.getCount())));
                    }
                }
                if (this.tradeData.cost > 0) {
                    ChatLogView.getInstance().addMessage(7, 0,
                            String.format(ISFramework.getString("trade_spinatrade"), Integer.valueOf(this.tradeData.cost)));
                }
                List rightItems = this.tradeData.rightItems;
                for (int i = 0; i < rightItems.size(); i++) {
                    ShopItem item = (ShopItem) rightItems.get(i);
                    if (item.getItemId() != 0) {
                        ChatLogView.getInstance().addMessage(7, 0,
                                String.format(ISFramework.getString("format_trade_item_get_num"), item.getRefinedName(),
                                        Integer.valueOf(item.getCount())));
                    }
                }
                if (this.tradeData.confirmed > 0) {
                    ChatLogView.getInstance().addMessage(7, 0,
                            String.format(ISFramework.getString("trade_getspina"), Integer.valueOf(this.tradeData.confirmed)));
                }
                FieldCharacter partner = VicinageManager.getInstance()
                        .getPlayer(((EquipState.EquipSlot) equipState.getSlots().get(0)).id);
                if (partner != null) {
                    ChatLogView.getInstance().addMessage(12, 0,
                            String.format(ISFramework.getString("group_trade_success_name"), partner.getName()));
                    if (GameConfig.tradeCheckMode == 0) {
                        ChatLogView.getInstance().addMessage(12, 0, ISFramework.getString("group_trade_success_check"));
                    }
                }
            }
        }
    }

    private void updateArrowAnim() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getFrameTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getFrameTime());
    }

    private void refreshMemberCount() {
        this.memberScroll.onItemCountChanged(this.groupEntries.size());
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            this.dialog.reset();
        }
    }

    /**
     * Checks run in order: already a friend, friend list full at 100 entries, blacklisted. Only
     * when all three pass is the invite sent.
     */
    private void inviteFriend(int targetId) {
        if (GuildInfo.getInstance().getApplicantList().findMember(targetId) != null) {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("resmail_friend_no_invite"));
        } else if (GuildInfo.getInstance().getApplicantList().getEntries().size() >= 100) {
            this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("targetmenu_frined_max"), ""},
                    ISFramework.getString("ok"));
        } else if (BlacklistScreen.containsAcid(targetId)) {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("blacklist_character"));
        } else {
            NativeConnection.friendInvite(targetId);
        }
    }

    /**
     * Takes the group name from text input. An empty name becomes the default title built from the
     * player's name. A longer name is cut to getRowHeight() characters, which is 32 in
     * groupApiMode 1 and 16 otherwise.
     */
    private void updateGroupTitle() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getFrameTime());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getFrameTime());
        if (TextInput.isFinished()) {
            this.groupDraft.name = TextInput.getText();
            if (this.groupDraft.name.length() == 0) {
                this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
            } else if (this.groupDraft.name.length() > this.tradeData.getRowHeight()) {
                this.groupDraft.name = this.groupDraft.name.substring(0, this.tradeData.getRowHeight());
            }
        }
    }

    private void inviteGuild(int targetId) {
        if (BlacklistScreen.containsAcid(targetId)) {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("blacklist_character"));
        } else {
            // The guild confirmation message is added whichever invite call is used.
            if (GameConfig.guildInviteMode == 1) {
                NativeConnection.guildInviteNew(targetId);
            } else {
                NativeConnection.guildInvite(targetId);
            }

            ChatLogView.getInstance().addMessage(7, 0,
                    ISFramework.getString("targetmenu_guild_invite"));
        }
    }

    /**
     * Parses the capacity and clamps it to minCap..maxCap (1..24). For example, "0" becomes 1 and
     * "30" becomes 24.
     */
    private void applyGroupSizeInput() {
        if (TextInput.isFinished()) {
            if (TextInput.getText().length() > 0) {
                try {
                    // Short.valueOf throws for non-numeric text or values outside the short range,
                    // such as "40000". In that case capacity keeps its previous value.
                    this.groupDraft.capacity = Short.valueOf(TextInput.getText());
                    if (this.groupDraft.capacity < this.groupDraft.minCap) {
                        this.groupDraft.capacity = this.groupDraft.minCap;
                    }

                    if (this.groupDraft.capacity > this.groupDraft.maxCap) {
                        this.groupDraft.capacity = this.groupDraft.maxCap;
                    }
                } catch (NumberFormatException e) {
                    CrashReporter.reportWithMessage(e, TextInput.getText());
                }
            }

            // The state moves on even when parsing failed or the input was empty.
            this.currentState = this.state = GroupMenu.GroupState.S_SETTING_CHANGE;
        }
    }

    /**
     * Works only when the table is active and not banned, the account is on a paid course, and the
     * player is not blacklisted. When connected, the request goes out as command 48; otherwise
     * banner mode 48 is set. MailScreen.pendingKey is set first, so either path sees the player
     * id.
     */
    private void openVipFeature(int playerId) {
        if (FileSizeTable.getInstance().isActive() && !FileSizeTable.getInstance().isBanned()) {
            if (!FileSizeTable.getInstance().isPremiumOrVerified()) {
                ChatLogView.getInstance().addMessage(8, 0,
                        "\u7121\u6599\u30b3\u30fc\u30b9\u3067\u306f\u5229\u7528\u3067\u304d\u306a\u3044\u9805\u76ee\u3067\u3059");
                return;
            }
            if (BlacklistScreen.containsAcid(playerId)) {
                ChatLogView.getInstance().addMessage(8, 0,
                        ISFramework.getString("blacklist_character"));
                return;
            }
            MailScreen.pendingKey = playerId;
            if (NativeConnection.isFieldMode()) {
                ChatCommandSender.sendCommand(48);
                return;
            }
            IslandMainScreen.setBannerMode(48);
            return;
        }
        ChatLogView.getInstance().addMessage(8, 0,
                ISFramework.getString("ban_mes"));
    }

    /**
     * The password is accepted only when its length is exactly slotCount (4). Any other length
     * keeps the previous password.
     */
    private void applyPasswordInput() {
        if (TextInput.isFinished()) {
            if (TextInput.getText().length() == this.tradeData.slotCount) {
                this.inputText = TextInput.getText();
            }
        }
    }

    private void sendRequest(int playerId) {
        if (BlacklistScreen.containsAcid(playerId)) {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("blacklist_character"));
        } else {
            NativeConnection.sendTargetRequest(playerId);
        }
    }

    private ScrollPanel createWidget = memberScroll;
    private ScrollPanel createSubWidget = createExtractWidget;

    // Sets up the UI once for a newly requested state.
    private void applyState() {
        // The body runs only on the first call after state changes; currentState is updated at the
        // end, so later calls in the same state do nothing.
        if (this.currentState != this.state) {
            if (GameConfig.groupTradeEnabled == 1) {
                // With trade enabled, every transition clears the logging flag; only
                // S_TRADE_CONFIRM sets it again below.
                isLogging = false;
            }

            switch(this.state) {
                case S_MEMBERLIST:
                    if (GameConfig.groupTradeEnabled == 1) {
                        agencyRequested = false;
                        this.desiredItems.clear();
                        EquipState equipState = GuildInfo.getInstance().getRenderParams();
                        // The equipment list is copied into a new ArrayList, so later changes to
                        // tradeData.equipList do not alter the list held by the render params.
                        this.tradeData.equipList = new ArrayList(equipState.items);
                        this.assignItemSlots();
                    }

                    // A draft with status 3 and a nonzero trade mode opens frame 9; the mode picks
                    // which follow-up flag is armed.
                    if (GameConfig.groupTradeEnabled == 1 && this.groupDraft.category == 3 && this.tradeData.tradeMode != 0) {
                        if (this.tradeData.tradeMode == 1) {
                            this.confirmFlag = 1;
                        } else if (this.tradeData.activeSlot != 0) {
                            this.agencyStep = 1;
                            agencyRequested = true;
                        } else {
                            this.agencyStep = 0;
                        }

                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                        this.menuFrame = 9;
                    } else if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                        this.menuFrame = 8;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                        this.menuFrame = 4;
                    }

                    this.dialog.reset();
                    this.createWidget.setParts("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createWidget.setup(12, ScrollPanel.TouchMode.TOUCH_UP);
                    List list = ChatLogView.getInstance().getGroupEntries();
                    // Only what collectEntries returns for limit 18 is counted, so the item count
                    // matches the displayed entries rather than the full group log.
                    List vector = ChatLogView.getInstance().collectEntries(list, 18);
                    this.createWidget.setItemCount(vector.size());
                    // Scrolling to count times item size places the view at the end, so the newest
                    // of the collected entries are visible first.
                    this.createWidget.scrollTo(vector.size() * this.createWidget.getItemSize());
                    this.createSubWidget.setParts("/ui/group_menu.dat", "sub_scroll_hit", "sub_viewport", "sub_singlesize", "sub_scroll_ber", "sub_scroll_holder", "sub_bar_hit");
                    this.createSubWidget.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
                    break;
                case S_NON_GROUP:
                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 1);
                    this.menuFrame = 1;
                    break;
                default:
                    break;
                case S_SEARCH:
                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 2);
                    this.menuFrame = 2;
                    this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                    this.equipCount = 0;
                    break;
                case S_SEARCH_LIST:
                    if (NativeConnection.getGroupChatState(1) != 3) {
                        // Returns without setting currentState, so this case is retried on every
                        // call until group chat state 1 reports 3; the list frame is not shown
                        // before that.
                        return;
                    }

                    if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 7);
                        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 5);
                        this.menuFrame = 7;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 5);
                        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 1);
                        this.menuFrame = 5;
                    }

                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.createWidget.setParts("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createWidget.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
                    break;
                case S_ENTER_CHECK:
                    this.dialog.reset();
                    break;
                case S_CREATE_SETTING:
                    if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
                        this.menuFrame = 6;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
                        this.menuFrame = 3;
                    }

                    this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                    int[] arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");
                    // Part positions from the layout file are in unscaled units; multiplying by
                    // the screen scale and truncating to int gives pixels. For example, x 100 at
                    // scale 1.5 becomes 150.
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    if (GameConfig.groupTradeEnabled == 1) {
                        // When coming back from any of the four trade screens the draft keeps its
                        // edits; only entry from other states clears it with reset2.
                        if (this.currentState != GroupMenu.GroupState.S_TRADE_NORMAL && this.currentState != GroupMenu.GroupState.S_TRADE_SELECT && this.currentState != GroupMenu.GroupState.S_TRADE_AGENCY && this.currentState != GroupMenu.GroupState.S_TRADE_ORDER) {
                            this.groupDraft.reset2();
                        }
                    } else {
                        this.groupDraft.reset2();
                    }

                    this.equipCount = 0;
                    this.focusCol = 0;
                    break;
                case S_CREATE_PASS:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
                    break;
                case S_CREATE_MEMBER:
                case S_SETTING_CHANGE_MEMBER:
                    TextInput.open("", 0, 2, 2);
                    break;
                case S_CREATE_SUCCESS:
                    if (GameConfig.groupTradeEnabled == 1) {
                        if (GameConfig.groupMenuExtended == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
                            this.menuFrame = 6;
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
                            this.menuFrame = 3;
                        }

                        this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                        arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");
                        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                        arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");
                        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    }

                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.dialog.reset();
                    this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("group_create_success")}, "OK");
                    break;
                case S_CREATE_FAIL:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.dialog.reset();
                    this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("group_create_fail")}, "OK");
                    break;
                case S_ENTER_INPUT_PASS:
                    this.inputText = "";
                    this.dialog.reset();
                    break;
                case S_ENTER_ROOM:
                    this.selectFrame();
                    break;
                case S_DECISION:
                    if (GameConfig.groupMenuExtended == 1) {
                        if (GameConfig.groupTradeEnabled == 1) {
                            if (this.currentState == GroupMenu.GroupState.S_TRADE_NORMAL) {
                                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_SELECT) {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_AGENCY) {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_ORDER) {
                                // The order screen picks its decision frame by activeSubSlot;
                                // values other than 0, 1 and 2 change no frame here.
                                switch(this.tradeData.activeSubSlot) {
                                    case 0:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                        this.openSlotDialog();
                                        break;
                                    case 1:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                        break;
                                    case 2:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                        this.openColorDialog();
                                }
                            } else {
                                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                            }
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                        }
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 3);
                    }
                    break;
                case S_SETTING_CHECK:
                    this.refreshMenu();
                    break;
                case S_SETTING_CHANGE:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
                    this.polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos2");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos3");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.focusCol = 1;
                    this.loadCurrentGroup();
                    break;
                case S_MEMBER_TARGET:
                    this.dialog.reset();
                    if (GameConfig.targetMenuExtended == 1) {
                        if (GameConfig.targetMenuFull == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 12);
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 11);
                        }
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 8);
                    }
                    break;
                case S_INVITE_GROUP:
                    this.categoryIndex2 = 0;
                    // -1 means no entry is chosen yet in the invite list.
                    this.selectedIndex2 = -1;
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 7);
                    this.createColorWidget.setParts("/ui/group_menu_sub.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createColorWidget.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
                    int[] inviteArrowPos = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (inviteArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (inviteArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    inviteArrowPos = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (inviteArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (inviteArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.refreshList();
                    break;
                case S_TRADE_NORMAL:
                    // Each trade screen writes its own tradeMode (normal 0, select 1, agency 2,
                    // order 3); S_TRADE_CONFIRM and S_MEMBERLIST later branch on this value.
                    this.tradeData.tradeMode = 0;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 1);
                    int[] tradeArrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (tradeArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (tradeArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    tradeArrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (tradeArrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (tradeArrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_SELECT:
                    this.tradeData.tradeMode = 1;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 2);
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_AGENCY:
                    this.tradeData.tradeMode = 2;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 3);
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_ORDER:
                    this.tradeData.tradeMode = 3;
                    this.updateTradeFrame();
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    arrowPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_CONFIRM:
                    isLogging = true;
                    this.loadCurrentGroup();
                    GroupMenu.TradeData trade = this.tradeData;
                    // The confirm frame depends on the mode left by the last trade screen; mode 0
                    // or an unknown slot value shows no confirm frame.
                    switch(trade.tradeMode) {
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 12);
                            this.agreeState = 0;
                            this.showTradeAgencyCheck();
                            this.lastHitKey = "";
                            break;
                        case 2:
                            switch(trade.activeSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.showTradeAgencyCheck();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.openAgencyDialog();
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.refreshEquipList();
                            }
                            break;
                        case 3:
                            switch(trade.activeSubSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 14);
                                    this.openSlotDialog();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 15);
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 16);
                                    this.openColorDialog();
                            }
                    }
            }

            // Recording the applied state last means an early return above leaves the transition
            // pending rather than lost.
            this.currentState = this.state;
        }

    }

    /**
     * Each check posts one chat message and stops; the invite is sent only when the table is
     * ready, the account is neither hidden nor fully flagged, the target is not blacklisted, the
     * map is not a special area and no mob is active.
     */
    private void sendTradeInvite(int characterId) {
        if (FileSizeTable.getInstance().isReady()) {
            // Not being visible or having all flags set both count as barred and block the invite.
            if (!FileSizeTable.getInstance().isNotHidden() || FileSizeTable.getInstance().hasAllFlags()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
            } else if (BlacklistScreen.containsAcid(characterId)) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
            } else if (!MapManager.getInstance().isSpecialArea()) {
                if (!MobCache.getInstance().hasActiveMob()) {
                    NativeConnection.tradeInvite(characterId);
                    // The command and banner both use 72, sent only after the native invite call
                    // succeeds in being issued.
                    ChatCommandSender.sendCommand(72);
                    IslandMainScreen.setBannerMode(72);
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_battle_trade"));
                }
            } else {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_partyfield"));
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
        }

    }

    /**
     * Per-frame update. An open agencyMenu or groupData2 takes the whole frame and returns early,
     * so text input, dialogs and the pulse below are not processed until it closes.
     */
    private void updateScreen() {
        for (ItemDragIcon row : (List<ItemDragIcon>) leftRows) {
            row.update(nameLimit);
        }
        for (ItemDragIcon row : (List<ItemDragIcon>) inviteRows) {
            row.update(nameLimit);
        }
        if (agencyMenu.isOpen()) {
            agencyMenu.update();
            return;
        }
        if (groupData2.isOpen()) {
            groupData2.update();
            return;
        }
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getFrameDelta());
        // An empty result is ignored, so cancelling the text input keeps the previous cost or
        // reward.
        if (TextInput.isFinished() && TextInput.getText().length() > 0) {
            // Cleared so that a stale hit key cannot match on the next frame after input was
            // taken.
            lastHitKey = "";
            double entered;
            try {
                if (this.cursor == 0) {
                    // Parsed as a double first so that a value above the int range can be detected
                    // and clamped instead of throwing from Integer.valueOf.
                    entered = Double.valueOf(TextInput.getText());
                    // 2.147483647E9 is Integer.MAX_VALUE, so anything larger is clamped to it with
                    // a warning, e.g. "3000000000" stores 2147483647.
                    if (entered <= 2.147483647E9) {
                        this.tradeData.cost = Integer.valueOf(TextInput.getText());
                    } else {
                        this.dialog.showMessage(ISFramework.getString("group_trade_money_desired_limit"), ISFramework.getString("yes"));
                        this.tradeData.cost = Integer.MAX_VALUE;
                        this.countH = 5;
                    }
                } else if (this.cursor == 1) {
                    entered = Double.valueOf(TextInput.getText());
                    // The reward is capped by the player's current getDelay value; entering more
                    // stores that value and shows the limit message.
                    if (entered <= PlayerActor.getInstance2().getDelay()) {
                        this.tradeData.confirmed = Integer.valueOf(TextInput.getText());
                    } else {
                        this.dialog.showMessage(ISFramework.getString("group_trade_money_reward_limit"), ISFramework.getString("yes"));
                        this.tradeData.confirmed = PlayerActor.getInstance2().getDelay();
                        this.countH = 5;
                    }
                }
            } catch (NumberFormatException e) {
                CrashReporter.reportWithMessage(e, TextInput.getText());
            }
        }

        // Handles a pick made in agencyMenu; the menu is closed and inventory marks cleared below
        // whether or not an item was returned.
        if (TradeController.isDecided()) {
            ShopItem selected = agencyMenu.getSelectedItem();
            if (selected != null) {
                Vector sameItems = ItemInventory.getInstance().findItemsById(selected.getItemId());
                switch (this.mode) {
                case 0:
                    // A non-plain item is identified by its variant and may appear in rightItems
                    // only once; a duplicate pick is silently dropped.
                    if (!selected.isPlainItem()) {
                        ShopItem bagItem = ItemInventory.getInstance().findItem(selected.getVariant());
                        bagItem.setCount(1);
                        boolean alreadyAdded = false;
                        for (ShopItem item : (List<ShopItem>) tradeData.rightItems) {
                            if (item.getVariant() == bagItem.getVariant()) {
                                alreadyAdded = true;
                            }
                        }

                        if (!alreadyAdded) {
                            tradeData.rightItems.set(this.hitIndex, selected.clone());
                        }
                    } else {
                        int quantity;
                        // Event items are matched against the limited-item list by id and attack,
                        // and agencyMenu's selected index is taken as a position in those matches.
                        if (selected.isEvent()) {
                            sameItems.clear();
                            Vector limitedItems = ItemInventory.getInstance().getEventItems();
                            List matches = new ArrayList<>();
                            for (ShopItem item : (List<ShopItem>) limitedItems) {
                                if (selected.getItemId() == item.getItemId() && selected.getAttack() == item.getAttack()) {
                                    matches.add(item);
                                }
                            }

                            ShopItem picked = (ShopItem) matches.get(agencyMenu.getSelectedIndex());
                            quantity = this.agencyMenu.getQuantity();
                            ArrayList itemIds = new ArrayList<>();
                            itemIds.add(Integer.valueOf(picked.getItemId()));
                            // Only items the native side allows to trade are added; otherwise a
                            // message is shown and countH 2 has no follow-up action.
                            if (NativeConnection.canTradeItems(itemIds)) {
                                // Quantity is clamped: an item with slots moves at most 1 at a
                                // time, otherwise at most getSlotNum, e.g. quantity 10 with
                                // getSlotNum 3 becomes 3.
                                if (!picked.hasSlots()) {
                                    if (quantity > picked.getSlotNum()) {
                                        quantity = picked.getSlotNum();
                                    }
                                } else if (quantity > 1) {
                                    quantity = 1;
                                }

                                picked.setCount(quantity - picked.getCount());
                                this.mergeStackItem(picked.clone());
                            } else {
                                this.dialog.showMessageLines(ISFramework.getStringArray("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                this.countH = 2;
                            }
                        } else {
                            ShopItem picked = (ShopItem) sameItems.get(this.agencyMenu.getSelectedIndex());
                            quantity = this.agencyMenu.getQuantity();
                            ArrayList itemIds = new ArrayList<>();
                            itemIds.add(Integer.valueOf(picked.getItemId()));
                            if (NativeConnection.canTradeItems(itemIds)) {
                                if (!picked.hasSlots()) {
                                    if (quantity > picked.getSlotNum()) {
                                        quantity = picked.getSlotNum();
                                    }
                                } else if (quantity > 1) {
                                    quantity = 1;
                                }

                                picked.setCount(quantity - picked.getCount());
                                this.mergeItem(picked.clone());
                            } else {
                                this.dialog.showMessageLines(ISFramework.getStringArray("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                this.countH = 2;
                            }
                        }
                    }
                    break;
                case 1:
                    // Agency trade stores one item per activeSlot position.
                    tradeData.itemSlots[tradeData.activeSlot] = selected;
                    break;
                case 2:
                    tradeData.altItems[tradeData.activeSubSlot] = selected;
                    // For the second order slot the first non-zero slot card decides selectedSlot;
                    // -1 means the item has no card in either of its first two slots.
                    if (tradeData.activeSubSlot == 1) {
                        if (tradeData.altItems[1].getSlotCards()[0] != 0) {
                            tradeData.selectedSlot = 0;
                        } else if (tradeData.altItems[1].getSlotCards()[1] != 0) {
                            tradeData.selectedSlot = 1;
                        } else {
                            tradeData.selectedSlot = -1;
                        }
                    }
                }
            }

            this.agencyMenu.setOpen(false);
            this.lastHitKey = "";
            ItemInventory.getInstance().clearItemStates();
        }

        if (this.dialog.hasResult()) {
            if (this.dialog.getResult() == 0) {
                switch (this.countH) {
                case 0:
                    this.groupData2.open((ShopItem) this.tradeData.leftItems.get(this.itemIndex));
                    break;
                case 3:
                    // Answer "yes" to countH 3 cancels the current guild's group trade and returns
                    // to the member list.
                    NativeConnection.resetGroupTradeCancel(GuildInfo.getInstance().getCurrent().groupId);
                    this.state = GroupState.S_MEMBERLIST;
                    break;
                case 4:
                    NativeConnection.groupAgencyClientItem(0, 0);
                    break;
                case 7:
                    // Give the counts of the listed items back to the inventory.
                    ArrayList counted = new ArrayList<>();
                    int matchIndex = 0;
                    for (ShopItem item : (List<ShopItem>) tradeData.rightItems) {
                        if (!item.isPlainItem()) {
                            ShopItem bagItem = ItemInventory.getInstance().findInventoryItem(item.getVariant());
                            if (bagItem != null) {
                                bagItem.setCount(item.getCount());
                            }
                        } else if (item.isEvent()) {
                            Vector limitedItems = ItemInventory.getInstance().getEventItems();
                            List matches = new ArrayList<>();
                            for (ShopItem limited : (List<ShopItem>) limitedItems) {
                                if (item.getItemId() == limited.getItemId() && item.getAttack() == limited.getAttack()) {
                                    matches.add(limited);
                                }
                            }

                            for (ShopItem previous : (List<ShopItem>) counted) {
                                if (item.getItemId() == previous.getItemId() && item.getAttack() == previous.getAttack()) {
                                    ++matchIndex;
                                }
                            }

                            // Only rows with a positive variant are remembered, so empty rows
                            // never shift matchIndex for later rows.
                            if (item.getVariant() > 0) {
                                counted.add(item);
                            }

                            // An empty match list or an entry with item id 0 leaves that row
                            // unrestored.
                            if (matches.size() != 0 && ((ShopItem) matches.get(matchIndex)).getItemId() != 0) {
                                ((ShopItem) matches.get(matchIndex)).setCount(item.getCount());
                                // the match counter only starts over after a restored item
                                matchIndex = 0;
                            }
                        } else {
                            for (ShopItem previous : (List<ShopItem>) counted) {
                                if (item.getVariant() == previous.getVariant()) {
                                    ++matchIndex;
                                }
                            }

                            if (item.getVariant() > 0) {
                                counted.add(item);
                            }

                            Vector sameItems = ItemInventory.getInstance().findItemsById(item.getItemId());
                            if (sameItems != null && sameItems.size() != 0 && ((ShopItem) sameItems.get(matchIndex)).getItemId() != 0) {
                                ((ShopItem) sameItems.get(matchIndex)).setCount(item.getCount());
                                matchIndex = 0;
                            }
                        }
                    }
                    // After restoring, the agency menu is reopened unlocked in mode 7 with an
                    // empty list, and mode 0 makes the next pick go into rightItems.
                    agencyMenu.clearItems();
                    agencyMenu.setLocked(false);
                    agencyMenu.setOpen(true);
                    agencyMenu.setMode(7);
                    this.mode = 0;
                    break;
                }
            } else if (this.dialog.getResult() == 1) {
                switch (this.countH) {
                case 0:
                    // Answer "no" to countH 0 empties the left slot being edited.
                    this.tradeData.leftItems.set(this.itemIndex, new ShopItem());
                    break;
                case 4:
                    this.state = GroupState.S_MEMBERLIST;
                    break;
                case 7:
                    this.tradeData.rightItems.set(this.hitIndex, new ShopItem());
                }
            }

            this.dialog.clearResult();
        }

        // A decided groupData2 always updates the candidate flag for itemIndex, even when no item
        // was picked.
        if (ItemSearchWindow.isSelectionMade()) {
            ShopItem picked = groupData2.getSelectedItem();
            if (groupData2.isChecked()) {
                tradeData.candidates.set(this.itemIndex, 1);
            } else {
                tradeData.candidates.set(this.itemIndex, 0);
            }

            if (picked != null) {
                int quantity = groupData2.getQuantity();
                picked.setItemName(picked.getItemName());
                // Items with slots are limited to a quantity of 1, matching the right-side rule
                // above.
                if (picked.hasSlots() && quantity > 1) {
                    quantity = 1;
                }

                picked.setCount(quantity);
                this.tradeData.leftItems.set(this.itemIndex, picked.clone());
            }

            this.lastHitKey = "";
        }

        if (this.tradeData.tradeMode == 2) {
            // pulsing alpha over a fixed base colour
            this.angle += 0.07D;
            this.cursor2 = (int) (Math.abs(Math.sin(this.angle)) * 64.0D);
            this.cursor2 = (this.cursor2 << 24) + 872414976;
        }

        // Refreshed from FriendSettings every frame, so values set in confirmCreate last only
        // until the next update.
        this.tradeData.multiplier = FriendSettings.getInstance().getValue(46);
        this.tradeData.pending = FriendSettings.getInstance().getValue(47);
        this.dialog.update();
        this.agencyMenu.update();
        this.groupData2.update();
    }

    private void savePassword(String password) {
        // Stored under the same preferences file and key each time; commit writes synchronously.
        SharedPreferences.Editor editor = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putString("GROUP_CHAT_PASS", password);
        editor.commit();
    }

    private void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.handleTouch();
        }
    }

    /** Handles taps on the password dialog. */
    private void updatePasswordInput() {
        int count = NativeUImanager.collectHits("/ui/group_menu_sub.dat");
        for (int i = 0; i < count; i += 2) {
            String[] hits = NativeUImanager.hitEvents;
            String name = hits[i];
            if (hits[i + 1].equals("DOWN")) {
                if (name.equals("dialog_input_hit")) {
                    ISFramework.consumeTouch(i);
                    // The text input is limited to groupDraft.slotCount characters, which is 4.
                    TextInput.open(inputText, 0, 2, groupDraft.slotCount);
                    return;
                }
                if (name.equals("dialog_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    groupDraft.message = inputText;
                    currentState = state = GroupState.S_CREATE_SETTING;
                    return;
                }
                if (name.equals("dialog_button_hit1")) {
                    // Clearing consumes the touch only when there is text, so a tap on an empty
                    // field passes through.
                    if (inputText.length() != 0) {
                        ISFramework.consumeTouch(i);
                        inputText = "";
                    }
                    return;
                }
            }
        }
    }

    /**
     * Checks that the chosen trade mode has something selected; on failure a message is shown with
     * countH 1 and the state stays unchanged. Mode 1 reads five entries from each of leftItems and
     * rightItems, so both must hold at least five.
     */
    private void confirmCreate() {
        boolean hasSelection = true;
        switch (tradeData.tradeMode) {
            case 0:
                break;
            case 1:
                boolean hasItem = false;
                int slot = 0;
                do {
                    if (slot >= 5) {
                        // Mode 1 passes with any item on either side, or with a positive cost or
                        // reward alone.
                        if (hasItem || tradeData.cost > 0 || tradeData.confirmed > 0) break;
                        dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_select"), ISFramework.getString("ok"));
                        countH = 1;
                        hasSelection = false;
                        break;
                    }

                    if (((ShopItem) tradeData.leftItems.get(slot)).getItemId() != 0 || ((ShopItem) tradeData.rightItems.get(slot)).getItemId() != 0) {
                        hasItem = true;
                    }

                    ++slot;
                } while (true);
                break;
            case 2:
                ShopItem agencyItem = tradeData.itemSlots[tradeData.activeSlot];
                if (agencyItem == null || agencyItem.getItemId() == 0) {
                    dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_agency"), ISFramework.getString("ok"));
                    countH = 1;
                    hasSelection = false;
                }
                break;
            case 3:
                if (tradeData.altItems[tradeData.activeSubSlot] == null || tradeData.altItems[tradeData.activeSubSlot].getItemId() == 0) {
                    dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_order"), ISFramework.getString("ok"));
                    countH = 1;
                    hasSelection = false;
                    break;
                }
                switch (tradeData.activeSubSlot) {
                    case 0:
                        // An order item with getSlotNum 0 sets multiplier 1 and with 1 sets
                        // multiplier 2; other values leave the refreshed value.
                        if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 0) {
                            tradeData.multiplier = 1;
                        }
                        if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 1) {
                            tradeData.multiplier = 2;
                        }
                        break;
                    case 1:
                        if (tradeData.pending == -1) {
                            dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_order_ex"), ISFramework.getString("ok"));
                            countH = 1;
                            hasSelection = false;
                        }
                        break;
                    case 2:
                        // Choosing the same colour as the current setting is rejected; setting 47
                        // counts from 0 while attack counts from 1.
                        if (tradeData.altItems[tradeData.activeSubSlot].getAttack() == FriendSettings.getInstance().getValue(47) + 1) {
                            dialog.showMessageLines(ISFramework.getStringArray("apostoria_change_same_color"), ISFramework.getString("ok"));
                            countH = 1;
                            hasSelection = false;
                        }
                        break;
                    default:
                        hasSelection = false;
                }
                break;
            default:
                hasSelection = false;
        }

        // Every successful mode shows its limit notice with countH 6 before moving to S_DECISION;
        // mode 0 moves with no notice.
        if (hasSelection) {
            switch (tradeData.tradeMode) {
                case 0:
                    break;
                case 1:
                    dialog.showMessage(ISFramework.getString("group_trade_create_select_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
                    break;
                case 2:
                    dialog.showMessage(ISFramework.getString("group_trade_create_agency_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
                    break;
                case 3:
                    dialog.showMessage(ISFramework.getString("group_trade_create_order_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
            }

            state = GroupState.S_DECISION;
            lastHitKey = "";
        }
    }

    /**
     * A name is valid only when filtering leaves it unchanged and it holds no NG word, so any
     * filtered-out character rejects it.
     */
    private boolean isValidName(String name) {
        String filtered = TextInput.filter(name, 0);
        return filtered.equals(name) && !TextInput.containsNgWord(filtered);
    }

    /** Handles taps on the group creation menu. */
    private void updateCreateMenu() {
        int count = NativeUImanager.collectHits("/ui/group_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String[] hits = NativeUImanager.hitEvents;
            String name = hits[i];
            if (hits[i + 1].equals("DOWN")) {
                if (name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    reset();
                    return;
                }
                if (name.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (isValidName(groupDraft.name)) {
                        // With serviceType 1 a trade category (3) goes to the trade screen
                        // matching tradeMode; otherwise straight to S_DECISION.
                        if (GameConfig.serviceType == 1) {
                            if (groupDraft.category == 3) {
                                state = GroupState.values()[GroupState.S_TRADE_NORMAL.ordinal() + tradeData.tradeMode];
                                resetTradeDraft();
                                return;
                            }
                            state = GroupState.S_DECISION;
                            return;
                        }
                        state = GroupState.S_DECISION;
                        return;
                    }
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                    return;
                }
                if (name.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (name.equals("setting_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_CREATE_PASS;
                    return;
                }
                if (name.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    // category 0 is "all" and is skipped when cycling
                    if (--groupDraft.category < 1) {
                        groupDraft.category = (short) (categoryNames.length - 1);
                    }
                    return;
                }
                if (name.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (++groupDraft.category >= categoryNames.length) {
                        groupDraft.category = 1;
                    }
                    return;
                }
                if (name.equals("minus_hit")) {
                    ISFramework.consumeTouch(i);
                    // Capacity wraps between minCount and maxCount: below 1 becomes 24 and above
                    // 24 becomes 1.
                    if (--groupDraft.capacity < groupDraft.minCount) {
                        groupDraft.capacity = groupDraft.maxCount;
                    }
                    return;
                }
                if (name.equals("plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (++groupDraft.capacity > groupDraft.maxCount) {
                        groupDraft.capacity = groupDraft.minCount;
                    }
                    return;
                }
                if (name.equals("name_hit")) {
                    ISFramework.consumeTouch(i);
                    // Name length limit comes from getRowHeight: 32 with serviceType 1, otherwise
                    // 16.
                    TextInput.open(groupDraft.name, 0, 1, tradeData.getRowHeight());
                    return;
                }
                if (name.equals("people_hit")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_CREATE_MEMBER;
                    return;
                }
            }
        }
    }

    /** Formats a number with the man / oku units every four digits, dropping zero groups. */
    private String formatWithUnits(int value) {
        String[] units = {ISFramework.getString("japan_unit_man"), ISFramework.getString("japan_unit_oku")};
        String[] reversedDigits = new StringBuffer(Integer.valueOf(value).toString()).reverse().toString().split("");
        String withUnits = "";
        int digitCount = 0;
        int unitIndex = 0;
        for (int d = 0; d < reversedDigits.length; d++) {
            // Skips the empty element String.split("") can yield at the start.
            if (!reversedDigits[d].equals("")) {
                if (digitCount % 4 == 0 && digitCount != 0) {
                    withUnits = withUnits + units[unitIndex];
                    unitIndex++;
                }
                withUnits = withUnits + reversedDigits[d];
                digitCount++;
            }
        }
        String[] chars = new StringBuffer(withUnits).reverse().toString().split("");
        String result = "";
        int afterUnit = 0;
        int zeroCount = 0;
        for (int c = 0; c < chars.length; c++) {
            if (afterUnit == 1) {
                if (chars[c].equals("0")) {
                    chars[c] = "";
                    zeroCount++;
                } else {
                    afterUnit = 0;
                }
            }
            for (int u = 0; u < 2; u++) {
                if (units[u].equals(chars[c])) {
                    if (zeroCount == 4) {
                        for (int k = 0; k < chars.length; k++) {
                            if (units[0].equals(chars[k])) {
                                chars[k] = "";
                            }
                        }
                    }
                    zeroCount = 0;
                    afterUnit = 1;
                }
            }
            result = result + chars[c];
        }
        return result;
    }

    private void closeDialog() {
        if (dialog.isShowing()) {
            dialog.close();
        }
    }

    /**
     * Maps the selected order item to the item id it needs; any mode but 3, or an unknown type,
     * gives 0. Slot 0 reads altItems[0] without a null check, so it must be set when the mode is
     * 3.
     */
    private int getOrderItemId() {
        TradeData data = tradeData;
        if (data.tradeMode != 3) {
            return 0;
        }
        switch (data.activeSubSlot) {
            case 0:
                if (data.altItems[data.activeSubSlot].getSlotNum() == 0) {
                    switch (tradeData.altItems[tradeData.activeSubSlot].getTypeId()) {
                        case 19:
                        case 83:
                        case 99:
                        case 115:
                        case 131:
                            return 8014;
                        case 20:
                            return 8016;
                        case 36:
                            return 8017;
                        case 52:
                            return 8022;
                        default:
                            return 0;
                    }
                }
                if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 1) {
                    switch (tradeData.altItems[tradeData.activeSubSlot].getTypeId()) {
                        case 19:
                            return 8023;
                        case 20:
                            return 8033;
                        case 36:
                            return 8034;
                        case 52:
                            return 8035;
                        case 83:
                            return 8025;
                        case 99:
                            return 8024;
                        case 115:
                            return 8026;
                        case 131:
                            return 8027;
                        default:
                            return 0;
                    }
                }
                return 8012;
            case 1:
                return 8012;
            case 2:
                switch (data.pending) {
                    case 0:
                        return 8019;
                    case 1:
                        return 8021;
                    case 2:
                        return 8020;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }
    private ScrollPanel listScroll;

    /**
     * Rebuilds the list from the native group-list buffer, reading fields in the exact wire order;
     * any change to the order or width of a read desynchronises every later field and every later
     * group. The list is cleared first, so on any exception it keeps only the groups parsed before
     * the failure, and the error goes to the crash reporter instead of propagating.
     */
    private void loadGroupList(List list) {
        byte[] bytes;
        list.clear();
        try {
            // The newServer flag picks both the buffer source and the record layout below; the two
            // must stay in step, since the new layout carries extra trailing fields per group.
            if (GameConfig.newServer == 1) {
                bytes = NativeConnection.getGroupListDataNew();
            } else {
                bytes = NativeConnection.getGroupListData();
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Leading count of group records; zero or a negative value leaves the list empty
            // without error.
            int groupCount = NativeConnection.readInt(dataInputStream);
            for (int i = 0; i < groupCount; i++) {
                GroupEntry groupData = new GroupEntry();
                groupData.groupId = NativeConnection.readInt(dataInputStream);
                groupData.name = NativeConnection.readString(dataInputStream);
                groupData.categoryId = NativeConnection.readInt(dataInputStream);
                groupData.label = NativeConnection.readString(dataInputStream);
                groupData.category = NativeConnection.readShort(dataInputStream);
                groupData.memberCount = NativeConnection.readShort(dataInputStream);
                groupData.capacity = NativeConnection.readShort(dataInputStream);
                groupData.passwordFlag = NativeConnection.readShort(dataInputStream);
                // Extended fields exist only in the new-server layout; on the old server they keep
                // their field defaults (columns 1, lastRow -1, empty lists, null items).
                if (GameConfig.newServer == 1) {
                    groupData.minLevel = NativeConnection.readShort(dataInputStream);
                    groupData.maxLevel = NativeConnection.readShort(dataInputStream);
                    groupData.memberCount2 = NativeConnection.readShort(dataInputStream);
                    groupData.colIndex = NativeConnection.readInt(dataInputStream);
                    groupData.activity = NativeConnection.readInt(dataInputStream);
                    groupData.columns = NativeConnection.readShort(dataInputStream);
                    groupData.lastRow = NativeConnection.readShort(dataInputStream);
                    groupData.flags = NativeConnection.readShort(dataInputStream);
                    groupData.createItem = NativeConnection.readItem(dataInputStream);
                    groupData.ownerItem = NativeConnection.readItem(dataInputStream);
                    // Each member item record is fixed: id, unique id, type byte, amount, two card
                    // ints, attack, defense, refine byte, star rating, then one int that is read
                    // only to advance the stream.
                    int itemCount = NativeConnection.readInt(dataInputStream);
                    for (int i2 = 0; i2 < itemCount; i2++) {
                        int itemId = NativeConnection.readInt(dataInputStream);
                        int uniqueId = NativeConnection.readInt(dataInputStream);
                        byte itemType = NativeConnection.readByte(dataInputStream);
                        short amount = NativeConnection.readShort(dataInputStream);
                        int[] slotCards = new int[2];
                        for (int i3 = 0; i3 < 2; i3++) {
                            slotCards[i3] = NativeConnection.readInt(dataInputStream);
                        }
                        short attack = NativeConnection.readShort(dataInputStream);
                        short defense = NativeConnection.readShort(dataInputStream);
                        byte refineLevel = NativeConnection.readByte(dataInputStream);
                        short starRating = NativeConnection.readShort(dataInputStream);
                        // Consumed and discarded to stay aligned with the next record.
                        NativeConnection.readInt(dataInputStream);
                        ShopItem shopItem = new ShopItem(itemId, uniqueId, itemType, amount);
                        ItemCategory itemCategory = NativeConnection.getItemCategory(itemId);
                        shopItem.setItemName(itemCategory.name);
                        shopItem.setComments(itemCategory.description);
                        shopItem.setCategory(itemCategory.category);
                        shopItem.setOptionFlags(itemCategory.flags);
                        shopItem.setPrice(itemCategory.level);
                        // Non-plain items are stored one per entry with their card, attack,
                        // defense, refine and star data; plain items keep the stacked amount as
                        // their count and ignore those fields.
                        if (!shopItem.isPlainItem()) {
                            shopItem.setSlotCards(slotCards);
                            shopItem.setAttack(attack);
                            shopItem.setDefense(defense);
                            shopItem.setRefineLevel(refineLevel);
                            shopItem.setCount(1);
                            shopItem.setStarRating(starRating);
                        } else {
                            shopItem.setCount(amount);
                        }
                        // Event items keep the wire attack value even when they are plain items.
                        if (shopItem.isEvent()) {
                            shopItem.setAttack(attack);
                        }
                        groupData.memberList.add(shopItem);
                    }
                    // The invite list is always padded to exactly five entries: slots at or past
                    // the sent count get an empty ShopItem and read nothing from the stream. For
                    // example a count of 2 reads two items and appends three blanks. A count above
                    // five reads only five items, which would leave the extra records unread.
                    int inviteCount = NativeConnection.readInt(dataInputStream);
                    for (int i4 = 0; i4 < 5; i4++) {
                        if (inviteCount == 0 || inviteCount <= i4) {
                            groupData.inviteList.add(new ShopItem());
                        } else {
                            ShopItem invite = NativeConnection.readItem(dataInputStream);
                            groupData.inviteList.add(invite);
                        }
                    }
                    // Each blocked entry is itself a list of Integer ids, each prefixed by its own
                    // count.
                    int blockedCount = NativeConnection.readInt(dataInputStream);
                    for (int i5 = 0; i5 < blockedCount; i5++) {
                        List arrayList = new ArrayList<>();
                        int idCount = NativeConnection.readInt(dataInputStream);
                        for (int i6 = 0; i6 < idCount; i6++) {
                            arrayList.add(Integer.valueOf(NativeConnection.readInt(dataInputStream)));
                        }
                        groupData.blocked.add(arrayList);
                    }
                    int cacheCount = NativeConnection.readInt(dataInputStream);
                    for (int i7 = 0; i7 < cacheCount; i7++) {
                        groupData.cacheC.add(Integer.valueOf(NativeConnection.readInt(dataInputStream)));
                    }
                }
                list.add(groupData);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Dismisses the dialog by forwarding a touch to it, only when it is already showing.
     */
    private void closeDialogIfOpen() {
        if (this.dialog.isShowing()) {
            this.dialog.handleTouch();
        }
    }

    /**
     * Builds the candidate list for agency step 1 from the five quick-set slots plus filtered
     * event inventory items. The list is always cleared, and stays empty when the first render
     * slot's item id equals ownerId or when agencyStep is not 1.
     */
    private void refreshEquipList() {
        EquipState renderParams = GuildInfo.getInstance().getRenderParams();
        this.candidateItems.clear();
        if (((EquipState.EquipSlot) renderParams.getSlots().get(0)).itemId == this.ownerId) {
            return;
        }
        this.count = 0;
        this.colIndex = 0;
        if (this.agencyStep == 1) {
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
            this.equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
            this.candidateItems.clear();
            ArrayList arrayList = new ArrayList();
            // Slots are added in the fixed order up, left, center, right, down; the loop below
            // relies on this order to assign slot numbers.
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_UP.ordinal()).value)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_LEFT.ordinal()).value)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_CENTER.ordinal()).value)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_RIGHT.ordinal()).value)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_DOWN.ordinal()).value)));
            int i = 0;
            for (Object entry : arrayList) {
                ShopItem shopItem = (ShopItem) entry;
                if (shopItem != null) {
                    // empty slots are skipped without advancing the slot index
                    if (shopItem.getItemId() == 0) {
                        continue;
                    }
                    shopItem.setVariant(0);
                    shopItem.setSlotNum((short) i);
                    shopItem.setAttack((short) Apostoria.getInstance().currentSet().getPosition(i).flag);
                    this.candidateItems.add(shopItem);
                }
                i++;
            }
            // Inventory filtered with (4, 2) contributes only its event items, after the set
            // items.
            for (ShopItem shopItem2 : (Vector<ShopItem>) ItemInventory.getInstance().getFilteredItems(4, 2)) {
                if (shopItem2.isEvent()) {
                    this.candidateItems.add(shopItem2);
                }
            }
        }
    }

    /**
     * Password input for joining the highlighted group; does nothing while group chat is active.
     */
    private void handleSearchInput() {
        if (isGroupChatActive()) {
            return;
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        int i = 0;
        while (true) {
            // Touch data comes in pairs of part name and touch phase, so the index advances by two
            // and only "DOWN" phases act.
            if (i >= touchCount) {
                break;
            }
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_input_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens text entry seeded with the current input, limited to the draft's
                    // maxInputLength (4 characters).
                    TextInput.openInput(this.inputText, 0, 2, this.groupDraft.maxInputLength);
                    break;
                }
                if (str.equals("dialog_button_hit0")) {
                    // Confirm does nothing on an empty password.
                    if (this.inputText.length() > 0) {
                        ISFramework.moveToPart(i);
                        synchronized (this.groupEntries) {
                            // The selected index is checked against the list under its lock, since
                            // the list may be reloaded while the menu runs; a stale index leaves
                            // the state unchanged.
                            if (this.groupEntries.size() > this.selectedIndex3) {
                                requestJoinGroup(((GroupEntry) this.groupEntries.get(this.selectedIndex3)).groupId, this.inputText);
                                this.state = GroupState.S_ENTER_CHECK;
                            }
                        }
                    }
                    break;
                } else if (str.equals("dialog_button_hit1")) {
                    ISFramework.moveToPart(i);
                    this.currentState = GroupState.S_SEARCH_LIST;
                    this.state = this.currentState;
                    break;
                }
            }
            i += 2;
        }
        // The closing frame depends on the alt-frames setting and is set on every pass, whether or
        // not a button was hit.
        if (GameConfig.useAltFrames == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
    }

    /**
     * Agency dialog: step 1 rebuilds candidateItems from the filled quick-set slots followed by
     * inventory items with any card slot set and a positive slot number; step 2 shows the frame
     * for the currently selected candidate. Nothing happens when the first render slot holds
     * ownerId.
     */
    private void openAgencyDialog() {
        Vector slots = GuildInfo.getInstance().getRenderParams().getSlots();
        int frame = 0;
        if (((EquipState.EquipSlot) slots.get(0)).itemId != this.ownerId) {
            int step = this.agencyStep;
            if (step == 1) {
                this.count = 0;
                this.colIndex = 0;
                this.candidateItems.clear();
                NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
                this.equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
                this.equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
                List arrayList = new ArrayList<>();
                // candidateItems is briefly the filtered inventory so the card check below can
                // scan it; it is replaced by the combined list at the end.
                this.candidateItems = ItemInventory.getInstance().getFilteredItems(3, 0);
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_UP.ordinal()).value)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_LEFT.ordinal()).value)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_CENTER.ordinal()).value)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_RIGHT.ordinal()).value)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_DOWN.ordinal()).value)));
                int i2 = 0;
                for (Object entry : arrayList2) {
                    ShopItem shopItem = (ShopItem) entry;
                    if (shopItem != null) {
                        // empty slots are skipped without advancing the slot index
                        if (shopItem.getItemId() == 0) {
                            continue;
                        }
                        shopItem.setVariant(0);
                        shopItem.setSlotNum((short) i2);
                        shopItem.setAttack((short) Apostoria.getInstance().currentSet().getPosition(i2).flag);
                        arrayList.add(shopItem);
                    }
                    i2++;
                }
                for (ShopItem shopItem2 : (List<ShopItem>) this.candidateItems) {
                    int[] slotCards = shopItem2.getSlotCards();
                    // Keeps only items carrying at least one card and a slot number above zero.
                    if ((slotCards[0] > 0 || slotCards[1] > 0) && shopItem2.getSlotNum() > 0) {
                        arrayList.add(shopItem2);
                    }
                }
                this.candidateItems = arrayList;
                return;
            }
            if (step == 2) {
                // Needs count to index a valid candidate; an empty list or out-of-range count
                // throws here.
                short slotNum = ((ShopItem) this.candidateItems.get(this.count)).getSlotNum();
                // slot numbers above 2 fall back to the first agency frame
                if (slotNum <= 2) {
                    frame = slotNum;
                }
                // Frame is slot number plus 4 for slots 0 to 2, and 4 for any higher slot; for
                // example slot 2 gives frame 6 and slot 5 gives frame 4.
                frame += 4;
                NativeUImanager.gotoFrame("/ui/equip3.dat", frame);
            }
        }
    }

    /**
     * Join confirmation for the highlighted group: groups without a password are requested at once
     * and move to the check state, otherwise input moves to the password state. The dialog buttons
     * are checked first; on the new server the trade-menu buttons are also checked and act the
     * same way.
     */
    private void handleJoinInput() {
        int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        for (int i = 0; i < touchCount; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_button_hit0")) {
                    ISFramework.moveToPart(i);
                    synchronized (this.groupEntries) {
                        if (this.groupEntries.size() > this.selectedIndex3) {
                            GroupEntry groupData = (GroupEntry) this.groupEntries.get(this.selectedIndex3);
                            if (groupData.passwordFlag == 0) {
                                if (GameConfig.newServer == 1) {
                                    NativeConnection.requestGroupJoinNew(groupData.groupId, "");
                                } else {
                                    NativeConnection.requestGroupJoin(groupData.groupId, "");
                                }
                                this.state = GroupState.S_ENTER_CHECK;
                            } else {
                                this.state = GroupState.S_ENTER_INPUT_PASS;
                            }
                        }
                    }
                    break;
                }
                if (str.equals("dialog_button_hit1")) {
                    ISFramework.moveToPart(i);
                    this.currentState = GroupState.S_SEARCH_LIST;
                    this.state = this.currentState;
                    // On the new server, going back also closes the extra selection and the open
                    // flag.
                    if (GameConfig.newServer == 1) {
                        this.extraSelectActive = false;
                        this.isOpen = false;
                    }
                    break;
                }
            }
        }
        if (GameConfig.newServer == 1) {
            int tradeTouchCount = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
            for (int i2 = 0; i2 < tradeTouchCount; i2 += 2) {
                String str2 = NativeUImanager.touchNames[i2];
                if (NativeUImanager.touchNames[i2 + 1].equals("DOWN")) {
                    if (str2.equals("button_hit0")) {
                        ISFramework.moveToPart(i2);
                        synchronized (this.groupEntries) {
                            if (this.groupEntries.size() > this.selectedIndex3) {
                                GroupEntry groupData2 = (GroupEntry) this.groupEntries.get(this.selectedIndex3);
                                if (groupData2.passwordFlag == 0) {
                                    // Always true inside this block, so only the new-server
                                    // request is sent here.
                                    if (GameConfig.newServer == 1) {
                                        NativeConnection.requestGroupJoinNew(groupData2.groupId, "");
                                    } else {
                                        NativeConnection.requestGroupJoin(groupData2.groupId, "");
                                    }
                                    this.state = GroupState.S_ENTER_CHECK;
                                } else {
                                    this.state = GroupState.S_ENTER_INPUT_PASS;
                                }
                            }
                        }
                        return;
                    }
                    if (str2.equals("button_hit1")) {
                        ISFramework.moveToPart(i2);
                        this.currentState = GroupState.S_SEARCH_LIST;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a four-line confirmation of the player's current equipment, looked up by the stat
     * values 2, 0, 1 and 5 in that order. Missing items show the "none" string. Skipped when the
     * first render slot holds ownerId.
     */
    private void showTradeAgencyCheck() {
        EquipState renderParams = GuildInfo.getInstance().getRenderParams();
        this.candidateItems.clear();
        if (((EquipState.EquipSlot) renderParams.getSlots().get(0)).itemId == this.ownerId) {
            return;
        }
        this.count = 0;
        this.colIndex = 0;
        ArrayList arrayList = new ArrayList();
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));
        String[] strArr = new String[4];
        for (int i2 = 0; i2 < 4; i2++) {
            if (arrayList.get(i2) == null) {
                strArr[i2] = ISFramework.getString("group_menu_trade_agency_equips_none");
            } else {
                strArr[i2] = ((ShopItem) arrayList.get(i2)).getShortName();
            }
        }
        // Records that the dialog shows four labelled lines.
        this.countH = 4;
        this.dialog.showInputsWithLabels(ISFramework.getFormattedStringArray("group_menu_trade_agency_equips_check", strArr[0], strArr[1], strArr[2], strArr[3]),
                ISFramework.getString("next"), ISFramework.getString("back"));
    }

    /**
     * Create confirmation. The old server uses only the plain dialog. On the new server, non-trade
     * categories (category other than 3) and trade mode 0 use the dialog, and other trade modes
     * use the trade menu. Confirm reloads settings 46 and 47 into tradeData, fills an empty name
     * with the default title, and sends a copy of the draft so later edits do not alter what was
     * sent.
     */
    private void handleMenuInput() {
        if (isGroupChatActive()) {
            return;
        }
        if (GameConfig.newServer != 1) {
            int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i = 0; i < touchCount; i += 2) {
                String str = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (str.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i);
                        // Always false inside this branch, so the old server never validates the
                        // name here.
                        if (GameConfig.newServer == 1) {
                            this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                            this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                            // A defaulted name is sent without validation; a typed name must pass
                            // isValidName, or an error is logged to chat and the state moves to
                            // the member list.
                            if (this.groupDraft.name.length() == 0) {
                                this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                                sendTradeSettings(this.groupDraft.copy());
                                return;
                            }
                            if (isValidName(this.groupDraft.name)) {
                                sendTradeSettings(this.groupDraft.copy());
                                return;
                            } else {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                this.state = GroupState.S_MEMBERLIST;
                                return;
                            }
                        }
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                        }
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    }
                    if (str.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
            return;
        }
        if (this.groupDraft.category != 3) {
            int touchCount2 = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i2 = 0; i2 < touchCount2; i2 += 2) {
                String str2 = NativeUImanager.touchNames[i2];
                if (NativeUImanager.touchNames[i2 + 1].equals("DOWN")) {
                    if (str2.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i2);
                        this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                        this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        }
                        if (isValidName(this.groupDraft.name)) {
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                            this.state = GroupState.S_MEMBERLIST;
                            return;
                        }
                    }
                    if (str2.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i2);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
            return;
        }
        if (this.tradeData.tradeMode == 0) {
            int touchCount3 = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i3 = 0; i3 < touchCount3; i3 += 2) {
                String str3 = NativeUImanager.touchNames[i3];
                if (NativeUImanager.touchNames[i3 + 1].equals("DOWN")) {
                    if (str3.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i3);
                        this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                        this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        }
                        if (isValidName(this.groupDraft.name)) {
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                            this.state = GroupState.S_MEMBERLIST;
                            return;
                        }
                    }
                    if (str3.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i3);
                        // In trade mode 0, going back returns to the normal trade step rather than
                        // to creation settings.
                        this.state = GroupState.S_TRADE_NORMAL;
                        return;
                    }
                }
            }
            return;
        }
        // An open dialog takes all touches until it closes.
        if (this.dialog.isShowing()) {
            this.dialog.handleTouch();
            return;
        }
        int touchCount4 = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i4 = 0; i4 < touchCount4; i4 += 2) {
            String str4 = NativeUImanager.touchNames[i4];
            if (NativeUImanager.touchNames[i4 + 1].equals("DOWN")) {
                if (str4.equals("button_hit0")) {
                    ISFramework.moveToPart(i4);
                    this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                    this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                    if (this.groupDraft.name.length() == 0) {
                        this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    }
                    if (isValidName(this.groupDraft.name)) {
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        this.state = GroupState.S_MEMBERLIST;
                        return;
                    }
                }
                if (str4.equals("button_hit1")) {
                    ISFramework.moveToPart(i4);
                    if (GameConfig.newServer == 1) {
                        if (this.groupDraft.category == 3) {
                            int tradeMode = this.tradeData.tradeMode;
                            // Going back returns to the setting screen of the current trade mode;
                            // any other mode keeps the state unchanged.
                            if (tradeMode == 1) {
                                this.state = GroupState.S_TRADE_SELECT;
                                return;
                            } else if (tradeMode == 2) {
                                this.state = GroupState.S_TRADE_AGENCY;
                                return;
                            } else {
                                if (tradeMode == 3) {
                                    this.state = GroupState.S_TRADE_ORDER;
                                    return;
                                }
                                return;
                            }
                        }
                        ISFramework.moveToPart(i4);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                    ISFramework.moveToPart(i4);
                    this.currentState = GroupState.S_CREATE_SETTING;
                    this.state = this.currentState;
                    return;
                }
            }
        }
    }

	private void reset() {
		MainMenu.setMode(4);
		SceneMode.setMode(7);
		this.applyState();
	}

	private void handleInviteMenu() {
		// The row count passed to the scroll panel must match the list shown for the current
		// category: the vicinity cache for 3, the entry list for 0 to 2.
		switch (this.categoryIndex2) {
			case 3: {
				this.createColorWidget.handleTouchFull(this.cache.size());
				break;
			}
			case 2: {
				this.createColorWidget.handleTouchFull(this.entries.size());
				break;
			}
			case 1: {
				this.createColorWidget.handleTouchFull(this.entries.size());
				break;
			}
			case 0: {
				this.createColorWidget.handleTouchFull(this.entries.size());
			}
		}
		if (this.createColorWidget.isChanged()) {
			this.selectedIndex2 = this.createColorWidget.getSelectedIndex();
		}
		int n = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
		int n2 = 0;
		while (n2 < n) {
			String[] arrstring = NativeUImanager.touchNames;
			// touchNames holds pairs: even index is the part name, the next index is the event
			// ("DOWN" etc.), so the loop steps by 2 and the count covers both entries.
			String string = arrstring[n2];
			String string2 = arrstring[n2 + 1];
			if (string2.equals("DOWN")) {
				if (string.equals("invite_anime_hit0")) {
					// Category index wraps across four lists: 0 to 2 use entries, 3 uses the
					// vicinity cache; 0 decremented becomes 3 and 3 incremented becomes 0.
					if (--this.categoryIndex2 < 0) {
						this.categoryIndex2 = 3;
					}
					this.refreshList();
					this.createColorWidget.scrollTo(0);
					// A category change rebuilds the list, so the old selection is dropped and the
					// list scrolls back to the top.
					this.selectedIndex2 = -1;
					ISFramework.moveToPart(n2);
					return;
				}
				if (string.equals("invite_anime_hit1")) {
					if (++this.categoryIndex2 > 3) {
						this.categoryIndex2 = 0;
					}
					this.refreshList();
					this.createColorWidget.scrollTo(0);
					this.selectedIndex2 = -1;
					ISFramework.moveToPart(n2);
					return;
				}
				if (string.equals("button_hit0")) {
					// With no row selected the tap is ignored and the menu stays open.
					if (this.selectedIndex2 == -1) return;
					ISFramework.moveToPart(n2);
					EquipState bp = GuildInfo.getInstance().getRenderParams();
					// Inviting is refused once the member list has reached maxMembers, and the
					// menu returns to the member list.
					if (bp.getMembers().size() >= bp.maxMembers) {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
						this.state = GroupState.S_MEMBERLIST;
						return;
					}
					String string3 = "";
					int n3 = 0;
					if (this.categoryIndex2 != 3) {
						List list = this.entries;
						synchronized (list) {
							// The entry list can shrink between selection and tap; an index past
							// its end leaves the id at 0 and reports a lost target.
							if (this.entries.size() > this.selectedIndex2) {
								n3 = ((GuildMember)this.entries.get(this.selectedIndex2)).getId();
								string3 = ((GuildMember)this.entries.get(this.selectedIndex2)).getFormattedName();
							}
						}
					} else {
						ConcurrentHashMap concurrentHashMap = this.cache;
						synchronized (concurrentHashMap) {
							// The vicinity list has no index access, so the selected row is found
							// by walking the key iterator selectedIndex2 steps; the row order is
							// the map's iteration order at this moment.
							Iterator iterator = this.cache.keySet().iterator();
							int n4 = 0;
							while (n4 < this.selectedIndex2 && iterator.hasNext()) {
								iterator.next();
								++n4;
							}
							if (iterator.hasNext()) {
								Integer n5 = (Integer)iterator.next();
								n3 = ((FieldCharacter)this.cache.get(n5)).getCharId();
								string3 = ((FieldCharacter)this.cache.get(n5)).getName();
								// The chosen character left the vicinity: rebuild the cache from the current players
								if (VicinageManager.getInstance().getPlayer(n3) == null) {
									this.cache.clear();
									ConcurrentHashMap concurrentHashMap2 = VicinageManager.getInstance().getPlayers();
									ConcurrentHashMap concurrentHashMap3 = concurrentHashMap2;
									synchronized (concurrentHashMap3) {
										iterator = concurrentHashMap2.keySet().iterator();
										while (iterator.hasNext()) {
											n5 = (Integer)iterator.next();
											this.cache.put(n5, (FieldCharacter)concurrentHashMap2.get(n5));
										}
									}
									// Clearing the id makes the invite fall through to the "lost
									// target" message instead of inviting a character who is no
									// longer nearby.
									n3 = 0;
								}
							}
						}
					}
					if (n3 > 0) {
						if (GuildInfo.getInstance().getRenderParams().contains(n3)) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
						} else {
							if (GameConfig.groupInviteNewEnabled == 1) {
								NativeConnection.requestGroupInviteNew(n3);
							} else {
								NativeConnection.requestGroupInvite(n3);
							}
							ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_invite_target"), string3));
						}
					} else {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_lost_target"));
					}
					this.state = GroupState.S_MEMBERLIST;
					return;
				}
				if (string.equals("button_hit1")) {
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_MEMBERLIST;
					return;
				}
			}
			n2 += 2;
		}
		return;
	}

	private void checkChannelTimeout(int n2) {
		// Adds the frame time on every call; after more than 10000 accumulated units the group
		// chat state is reset to 0, a timeout message is shown, and the counter restarts.
		this.elapsedTime += (double)FrameTimer.getFrameDelta();
		if (this.elapsedTime > 10000.0) {
			this.elapsedTime = 0.0;
			NativeConnection.setGroupChatState(n2, 0);
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("channel_scene_server_timeout"));
		}
	}

	private void handleGroupMenu() {
		int n2;
		int n3;
		// While the dialog is open it takes all touches, so nothing else in the menu reacts.
		if (this.dialog.isShowing()) {
			this.dialog.handleTouch();
			return;
		}
		List list = ChatLogView.getInstance().getGroupEntries();
		List grouplist = ChatLogView.getInstance().collectEntries(list, 18);
		this.memberScroll.handleTouchFull(grouplist.size());
		EquipState bp = GuildInfo.getInstance().getRenderParams();
		Vector vector2 = GuildInfo.getInstance().getRenderParams().getMembers();
		this.createExtractWidget.handleTouchFull(vector2.size());
		if (this.memberScroll.isChanged()) {
			n3 = this.memberScroll.getSelectedIndex();
			// A selected chat line is matched to a group member by sender id; if the sender is no
			// longer a member nothing is selected.
			EquipState.EquipSlot fi = bp.findSlot(((ChatLogView.ChatLogEntry)grouplist.get((int)n3)).getSenderId());
			if (fi != null) {
				this.equipCount = fi.id;
				this.blacklistName = fi.name;
				// Scrolls the member panel so the chosen member's row is in view: row index times
				// row height.
				this.createExtractWidget.scrollTo(bp.indexOfSlot(this.equipCount) * this.createExtractWidget.getItemSize());
				if (GameConfig.uuidRequestEnabled == 1 && GameConfig.uuidDisplayEnabled == 1) {
					VicinageManager.getInstance().requestCustomerUuid(this.equipCount);
				}
			}
		}
		if (this.createExtractWidget.isChanged()) {
			n3 = this.createExtractWidget.getSelectedIndex();
			// Selecting your own entry, or a row beyond the current member count, does not open
			// the target menu.
			if (vector2.size() > n3 && ((EquipState.EquipSlot)vector2.get((int)n3)).id != this.ownerId) {
				this.state = GroupState.S_MEMBER_TARGET;
				this.equipCount = ((EquipState.EquipSlot)vector2.get((int)n3)).id;
				this.blacklistName = ((EquipState.EquipSlot)vector2.get((int)n3)).name;
				if (GameConfig.uuidRequestEnabled == 1 && GameConfig.uuidDisplayEnabled == 1) {
					VicinageManager.getInstance().requestCustomerUuid(this.equipCount);
				}
			}
		}
		n3 = NativeUImanager.getTouchCount("/ui/group_menu.dat");
		n2 = 0;
		while (n2 < n3) {
			String[] arrstring = NativeUImanager.touchNames;
			String string2 = arrstring[n2];
			String string3 = arrstring[n2 + 1];
			if (string3.equals("DOWN")) {
				if (string2.equals("menu_button_hit0")) {
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_INVITE_GROUP;
					return;
				}
				if (string2.equals("menu_button_hit1")) {
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_SETTING_CHANGE;
					return;
				}
				if (string2.equals("menu_button_hit2")) {
					ISFramework.moveToPart(n2);
					this.dialog.showInputsWithLabels(new String[]{"", ISFramework.getString("group_dialog_remove"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
					return;
				}
				if (string2.equals("menu_button_hit3")) {
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_SETTING_CHECK;
					return;
				}
				if (string2.equals("menu_button_hit4")) {
					// The button acts only where drawMenu draws its label: a trade room with
					// groupEnabled.
					if (GameConfig.groupEnabled != 1 || this.groupDraft.category != 3 || this.tradeData.tradeMode == 0) return;
					// Trading needs at least one other member, so the button does nothing when you
					// are alone in the group.
					if (GuildInfo.getInstance().getRenderParams().getMembers().size() <= 1) return;
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_TRADE_CONFIRM;
					return;
				}
				if (string2.equals("button_hit0")) {
					ISFramework.moveToPart(n2);
					this.reset();
					return;
				}
				if (string2.equals("button_hit1")) {
					ISFramework.moveToPart(n2);
					// Opens text entry with the color of chat log category 18, the same category
					// used to filter the group chat lines above.
					TextInput.open("", 0, 1, 26, ChatLogView.ChatLogEntry.colors[18]);
					return;
				}
			}
			n2 += 2;
		}
		return;
	}

	// Queues one desired item per trade slot, calling itself until all five slots are handled
	private void assignItemSlots() {
		EquipState bp = GuildInfo.getInstance().getRenderParams();
		this.candidateItems.clear();
		agencyRequested = true;
		Vector vector2 = bp.getMembers();
		if (((EquipState.EquipSlot)vector2.get((int)0)).id != this.ownerId) {
			this.count = 0;
			this.colIndex = 0;
			if (this.tradeData.equipList.size() > 0) {
				if (this.agreeState == 5) {
					this.confirmFlag = 0;
					NativeConnection.sendDesiredClientItem();
					NativeConnection.resetDesiredClientItem();
					return;
				}
				List list = (List)this.tradeData.equipList.get(this.agreeState);
				// A slot with several candidates that are not plain items opens the selection
				// scroll instead of choosing one, and recursion stops here; agreeState is still
				// advanced so the next call moves on.
				if (list.size() > 1 && ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)) != null && !ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).isPlainItem()) {
					NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/equip3.dat", PART_FILES[0], 1.0f);
					NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/equip3.dat", PART_FILES[2]);
					NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/equip3.dat", PART_FILES[1]);
					NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
					NativeUImanager.setPosition("/ui/equip3.dat", - (int)(GlTextRenderer.getScreenInfo().getWidth() * this.cursor3 * 0.9f), 0);
					this.equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
					this.equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
					this.candidateItems.clear();
					block15:
					for (Integer n3 : (List<Integer>) list) {
						int n4 = (Integer)n3;
						Iterator iterator = this.desiredItems.iterator();
						while (iterator.hasNext()) {
							ShopItem shopItem = (ShopItem)iterator.next();
							if (shopItem.getVariant() != n4) continue;
							continue block15;
						}
						this.candidateItems.add(ItemInventory.getInstance().findInventoryItem(n4));
					}
					// If every candidate was already taken, the slot is filled with an empty entry
					// (id 0) so slot positions stay aligned with the send list.
					if (this.candidateItems.size() == 0) {
						NativeConnection.addDesiredClientItem(0);
						this.desiredItems.add((Object)new ShopItem());
					}
					++this.agreeState;
					return;
				}
				if (this.agreeState >= 5) return;
				if (list.size() == 0) {
					NativeConnection.addDesiredClientItem(0);
					this.desiredItems.add((Object)new ShopItem());
				} else if (ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)) != null && ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).isPlainItem() && !ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).isEvent()) {
					int n5 = ItemInventory.getInstance().countItemsOfId(ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).getItemId());
					int n6 = 0;
					// Subtracts the amounts already claimed by this and earlier slots for the same
					// item id. Example: 5 in the bag, slots needing 2 and 4 leave 5 - 2 - 4 = -1,
					// so the second slot gets an empty entry.
					for (n6 = 0; n6 < this.agreeState + 1; ++n6) {
						if (((ShopItem)this.tradeData.leftItems.get(n6)).getItemId() != ((ShopItem)this.tradeData.leftItems.get(this.agreeState)).getItemId()) continue;
						n5 -= ((ShopItem)this.tradeData.leftItems.get(n6)).getSlotNum();
					}
					if (n5 < 0) {
						NativeConnection.addDesiredClientItem(0);
						this.desiredItems.add((Object)new ShopItem());
						// A slot that cannot be filled has its candidate list emptied so later
						// passes treat it as an empty slot.
						this.tradeData.equipList.set(this.agreeState, (Object)new ArrayList());
					} else {
						NativeConnection.addDesiredClientItem(((Integer)list.get((int)0)).intValue());
						this.desiredItems.add((Object)ItemInventory.getInstance().findItem((Integer)list.get((int)0)));
					}
				} else if (ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)) != null && ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).isEvent()) {
					// Event items are counted per item id and kind (the attack value), and only
					// slots of the same kind are subtracted.
					short s2 = ((ShopItem)this.tradeData.leftItems.get(this.agreeState)).getAttack();
					int n7 = ItemInventory.getInstance().countItemsOfIdAndQuality(ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).getItemId(), s2);
					int n8 = 0;
					for (n8 = 0; n8 < this.agreeState + 1; ++n8) {
						if (((ShopItem)this.tradeData.leftItems.get(n8)).getAttack() != s2) continue;
						n7 -= ((ShopItem)this.tradeData.leftItems.get(n8)).getSlotNum();
					}
					if (n7 >= 0) {
						int n9 = 0;
						Iterator iterator = ItemInventory.getInstance().getEventItems().iterator();
						while (iterator.hasNext()) {
							ShopItem shopItem = (ShopItem)iterator.next();
							if (shopItem.getItemId() != ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)).getItemId() || shopItem.getAttack() != s2) continue;
							// Uses the variant of the first limited item matching both id and
							// kind; if none matches, 0 is queued, which is the same as an empty
							// slot.
							n9 = shopItem.getVariant();
							break;
						}
						NativeConnection.addDesiredClientItem(n9);
						this.desiredItems.add((Object)ItemInventory.getInstance().findItem(n9));
					} else {
						NativeConnection.addDesiredClientItem(0);
						this.desiredItems.add((Object)new ShopItem());
						this.tradeData.equipList.set(this.agreeState, (Object)new ArrayList());
					}
				} else {
					// For other items the single candidate is used only if it is in the bag and
					// not already chosen for an earlier slot.
					boolean bl2 = false;
					Iterator iterator = this.desiredItems.iterator();
					while (iterator.hasNext()) {
						ShopItem shopItem = (ShopItem)iterator.next();
						if (shopItem.getVariant() != ((Integer)list.get((int)0)).intValue()) continue;
						bl2 = true;
						break;
					}
					if (ItemInventory.getInstance().findInventoryItem((Integer)list.get((int)0)) != null && !bl2) {
						NativeConnection.addDesiredClientItem(((Integer)list.get((int)0)).intValue());
						this.desiredItems.add((Object)ItemInventory.getInstance().findItem((Integer)list.get((int)0)));
					} else {
						NativeConnection.addDesiredClientItem(0);
						this.desiredItems.add((Object)new ShopItem());
						this.tradeData.equipList.set(this.agreeState, (Object)new ArrayList());
					}
				}
				// Every branch that reaches here has queued exactly one entry, so one desired item
				// is added per slot before the next slot is processed.
				++this.agreeState;
				this.assignItemSlots();
			}
		} else {
			return;
		}
	}

	private void handleTargetMenu() {
		int n2;
		// While the button bar overlay is open it takes all input ahead of the dialog and the
		// buttons.
		if (this.overlay != null) {
			this.overlay.update();
			return;
		}
		if (this.dialog.isShowing()) {
			this.dialog.handleTouch();
			return;
		}
		int n3 = NativeUImanager.getTouchCount("/ui/group_menu_sub.dat");
		n2 = 0;
		while (n2 < n3) {
			String[] arrstring = NativeUImanager.touchNames;
			String string = arrstring[n2];
			String string2 = arrstring[n2 + 1];
			if (string2.equals("DOWN")) {
				EquipState bp = GuildInfo.getInstance().getRenderParams();
				if (string.equals("target_button_hit0")) {
					// interactionMode 0 allows the action; mode 1 allows it only if the target is
					// not blacklisted; any other mode blocks it.
					if (GameConfig.interactionMode != 0 && (GameConfig.interactionMode != 1 || BlacklistScreen.containsAcid(this.equipCount))) return;
					if (VicinageManager.getInstance().getPlayer(this.equipCount) == null) return;
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string3 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring2 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_trade_dialog"), new Object[]{string3}));
					this.dialog.showInputsWithLabels(arrstring2, ISFramework.getString("yes"), ISFramework.getString("no"));
					// counter records which confirmation the dialog is showing: 0 party, 1 friend,
					// 2 guild, 3 trade, 4 leader handover, 5 kick, 6 blacklist, 7 report.
					this.counter = 3;
					return;
				}
				if (string.equals("target_button_hit1")) {
					// Party invites are offered only on a normal field; anywhere else the button
					// does nothing.
					if (MapManager.getInstance().isNormalField()) {
						if (GameConfig.interactionMode != 0 && (GameConfig.interactionMode != 1 || BlacklistScreen.containsAcid(this.equipCount))) return;
						EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
						if (fi == null) return;
						ISFramework.moveToPart(n2);
						String string4 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
						String[] arrstring3 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_party_dialog"), new Object[]{string4}));
						this.dialog.showInputsWithLabels(arrstring3, ISFramework.getString("yes"), ISFramework.getString("no"));
						this.counter = 0;
						return;
					}
					return;
				}
				if (string.equals("target_button_hit2")) {
					if (GameConfig.interactionMode != 0 && (GameConfig.interactionMode != 1 || BlacklistScreen.containsAcid(this.equipCount))) return;
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string5 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring4 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_friend_dialog"), new Object[]{string5}));
					this.dialog.showInputsWithLabels(arrstring4, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.counter = 1;
					return;
				}
				if (string.equals("target_button_hit3")) {
					if (GameConfig.interactionMode != 0 && (GameConfig.interactionMode != 1 || BlacklistScreen.containsAcid(this.equipCount))) return;
					GuildMember fi5 = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
					// Guild invites need a guild member entry for the player with an authority
					// level above 1.
					if (fi5 == null || 1 >= fi5.getAuthorityLevel()) return;
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string6 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring5 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_guild_dialog"), new Object[]{string6}));
					this.dialog.showInputsWithLabels(arrstring5, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.counter = 2;
					return;
				}
				if (string.equals("target_button_hit4")) {
					if (GameConfig.interactionMode != 0 && (GameConfig.interactionMode != 1 || BlacklistScreen.containsAcid(this.equipCount))) return;
					this.openVipFeature(this.equipCount);
					ISFramework.moveToPart(n2);
					return;
				}
				if (string.equals("target_button_hit5")) {
					// Leader handover and kick are available only when this client's owner is the
					// group leader.
					if (this.ownerId != bp.getLeaderId()) return;
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string7 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring6 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_master_dialog"), new Object[]{string7}));
					this.dialog.showInputsWithLabels(arrstring6, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.counter = 4;
					return;
				}
				if (string.equals("target_button_hit6")) {
					if (this.ownerId != bp.getLeaderId()) return;
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string8 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring7 = ISFramework.splitStrings(String.format(ISFramework.getString("invite_group_kick_dialog"), new Object[]{string8}));
					this.dialog.showInputsWithLabels(arrstring7, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.counter = 5;
					return;
				}
				if (string.equals("target_button_hit7")) {
					// An already blacklisted target gets a failure message, and so does a
					// character for which isMemberConnected is true.
					if (BlacklistScreen.containsAcid(this.equipCount)) {
						ISFramework.moveToPart(n2);
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_fail"));
						return;
					}
					if (this.isMemberConnected(this.equipCount)) {
						ISFramework.moveToPart(n2);
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_my_chara_failed"));
						return;
					}
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					String string9 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					String[] arrstring8 = ISFramework.splitStrings(String.format(ISFramework.getString("acid_format_blacklist"), new Object[]{string9, VicinageManager.getInstance().getName(fi.id)}));
					this.dialog.showInputsWithLabels(arrstring8, ISFramework.getString("yes"), ISFramework.getString("no"));
					this.counter = 6;
					return;
				}
				if (string.equals("target_button_hit8")) {
					if (this.isMemberConnected(this.equipCount)) {
						ISFramework.moveToPart(n2);
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("report_my_chara_failed"));
						return;
					}
					EquipState.EquipSlot fi = bp.findSlot(this.equipCount);
					if (fi == null) return;
					ISFramework.moveToPart(n2);
					this.groupInfo = new MailComposer();
					this.groupInfo.load();
					String string10 = CharaNameCache.getInstance().appendCharaNameIfEnabled(fi.name, fi.id);
					this.groupInfo.openCompose(fi.id, string10, 5);
					this.counter = 7;
					return;
				}
				if (string.equals("target_button_hit9")) {
					ISFramework.moveToPart(n2);
					this.state = GroupState.S_MEMBERLIST;
					// Both state fields are set so leaving the target menu lands on the member
					// list.
					this.currentState = this.state;
					return;
				}
				if (string.equals("target_button_hit10") && GameConfig.targetExtraButtonEnabled == 1) {
					ISFramework.moveToPart(n2);
					this.overlay = new ButtonBar(this.equipCount);
					this.overlay.show();
				}
			}
			n2 += 2;
		}
		return;
	}
    public static boolean equipActive = false;
    /**
     * Clears every sub-dialog flag so the next screen starts with no panel open.
     */
    private void resetFlags() {
        descOpen = false;
        detailOpen = false;
        isOpen = false;
        extraSelectActive = false;
        agencyOpen = false;
        cancelFlag = false;
    }

    /**
     * Draws the settings summary, then the sub-menu and any open popup on top of it.
     */
    private void currentSet() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (dialog.isShowing()) {
            dialog.drawWithInput();
        }

    }

    private void handleMenuInput2() {
        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        // touchNames holds pairs of part name and touch type, so the loop steps by 2. Only DOWN
        // events act, and the first hit ends the pass.
        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {

                if (partName.equals("menu_button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }

                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }
                if(partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    reset();
                    return;
                }
            }

        }

    }

    private void loadItemList() {//装備リスト

        // The list is cleared again after the scroll setup below, so the result holds only items
        // from this pass.
        candidateItems.clear();

        // The static flag tells other screens that the equipment picker is open.
        equipActive = true;

        dirty = true;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
        // The equipment list shows 5 rows and selects on touch release.
        equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);

        candidateItems.clear();
        ArrayList items = new ArrayList();
        // Stat indexes 0, 1, 2 and 5 pick the equipped items to offer. Missing items (null) and
        // items with more than one slot are dropped.
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));

        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            ShopItem item = (ShopItem) iterator.next();
            if (item != null && item.getSlotNum() <= 1) {
                candidateItems.add(item);
            }
        }

    }

    private void getExtras() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // An empty field shows the input prompt instead of blank text.
        if (inputText.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat", "dialog_title_center1");

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // With no password typed, the delete button text is drawn in the dimmed color, then the
        // color is reset to -1 so later text is not tinted.
        if (inputText.length() == 0) {
            GlTextRenderer.setTextColor(-6515564);
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        GlTextRenderer.setTextColor(-1);
    }


    private void handleSearchInput2() {
        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {
                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }

                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Maps the on-screen password filter to the request code. passFilter 0 sends
                    // 1, passFilter 1 sends 0, and anything else sends 2, so the passLabels index
                    // and the value sent to the server differ.
                    byte pass = 0;
                    short filter = this.passFilter;
                    if (filter == 0) {
                        pass = 1;
                    } else if (filter == 1) {
                        pass = 0;
                    } else {
                        pass = 2;
                    }
                    if (GameConfig.newGroupSystem == 1) {
                        NativeConnection.requestGroupListNew(this.categoryIndex, pass);
                    } else {
                        NativeConnection.requestGroupList(this.categoryIndex, pass);
                    }
                    state = GroupState.S_SEARCH_LIST;
                    return;
                }

                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    reset();
                    return;
                }

                if (partName.equals("anime_hit0")) {
                    ISFramework.moveToPart(i);
                    // Category cycles over all five names, including 0, because search may filter
                    // on "all": 0 minus one becomes 4.
                    if (--this.categoryIndex < 0) {
                        this.categoryIndex = (short) (this.categoryNames.length - 1);
                    }
                    return;
                }

                if (partName.equals("anime_hit1")) {
                    ISFramework.moveToPart(i);
                    if (++this.categoryIndex >= this.categoryNames.length) {
                        this.categoryIndex = 0;
                    }
                    return;
                }

                if (partName.equals("anime_hit2")) {
                    ISFramework.moveToPart(i);
                    // The password filter cycles through the three passLabels the same way.
                    if (--this.passFilter < 0) {
                        this.passFilter = (short) (this.passLabels.length - 1);
                    }
                    return;
                }

                if (partName.equals("anime_hit3")) {
                    ISFramework.moveToPart(i);
                    if (++this.passFilter >= this.passLabels.length) {
                        this.passFilter = 0;
                    }
                    return;
                }
            }
        }
    }

    private void selectFrame() {
        // Frame 4 is the sub-menu without the extended menu. Frame 10 is used unless a trade room
        // needs a trade-mode frame: modes 1 to 3 use frames 7, 8 and 9 to 11.
        if (GameConfig.extendedGroupMenu == 1) {
            if (GameConfig.newGroupSystem == 1) {
                if (tradeData.category == 3) {
                    switch (tradeData.tradeMode) {
                        case 0:
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                            break;
                        case 2:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                            break;
                        case 3:
                            // In order mode, sub-slots 0 and 2 also open their pickers. Any other
                            // sub-slot value changes no frame.
                            switch (tradeData.activeSubSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                    openColorDialog();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                    openSlotDialog();
                            }
                            break;
                        default:
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                    }
                } else {
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                }
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
        // The outline polygons are loaded again after each frame change, so shadows follow the new
        // layout.
        this.polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }

    private void getIgnite() {
        drawSearchMenu();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        polygonList.drawShadows();

        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu.dat", "setting_str2");

        // A stored password replaces the "setting" label on the button, so a set password is
        // visible on the summary.
        if (groupDraft.message.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting"), "/ui/group_menu.dat", "setting_button_center0");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(groupDraft.message, "/ui/group_menu.dat", "setting_button_center0");
        }
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_setting_people"), "/ui/group_menu.dat", "setting_str3");


        if (groupDraft.name.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu.dat", "name_center");
        } else {
            if (GameConfig.newGroupSystem == 1) {
                int[] point = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "name_str");
                animator.setPosition(point);
                animator.setText(groupDraft.name);
                // The scrolling text is used only when the name is wider than nameLimit. Shorter
                // names are drawn centered.
                if (animator.needsScroll(nameLimit)) {
                    animator.draw();
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu.dat", "name_center");
                }
            } else {
                GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu.dat", "name_center");
            }
        }

        // category indexes categoryNames directly, so it must stay within 0 to 4.
        GlTextRenderer.drawTextCenteredAtPart(categoryNames[groupDraft.category], "/ui/group_menu.dat", "category_center");
        // Shows capacity against maxCount, each padded to two digits, for example " 8 / 24".
        GlTextRenderer.drawTextCenteredAtPart(String.format("%1$2d / %2$2d", groupDraft.capacity, groupDraft.maxCount), "/ui/group_menu.dat", "people_center");

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create"), "/ui/group_menu.dat", "button_center1");
    }

    private void handleEntryList() {
        // While the popup is open it takes all touches, so the list and the buttons ignore input.
        if (dialog.isShowing()) {
            dialog.handleTouch();
            return;
        }

        // The scroll panel is sized to the current entry count before any selection is read.
        memberScroll.handleTouchFull(groupEntries.size());

        if (memberScroll.isChanged()) {
            int scrollIndex = memberScroll.getSelectedIndex();

            // The entry list is also filled from outside this screen, so reads happen under its
            // lock.
            synchronized (groupEntries) {
                if (groupEntries.size() > selectedIndex3) {
                    GroupEntry entry = (GroupEntry) groupEntries.get(scrollIndex);
                    // Only rooms below capacity can be entered. A full room leaves the state
                    // unchanged and posts an error line to the chat log instead.
                    if (entry.memberCount < entry.capacity) {
                        state = GroupState.S_ENTER_ROOM;
                        selectedIndex3 = scrollIndex;
                        if (GameConfig.newGroupSystem == 1) {
                            groupDraft.name = entry.name;
                            groupDraft.category = entry.category;

                            tradeData.category = entry.category;
                            tradeData.activeSlot = entry.minLevel;
                            tradeData.activeSubSlot = entry.maxLevel;
                            tradeData.tradeMode = entry.memberCount2;
                            tradeData.cost = entry.colIndex;
                            tradeData.confirmed = entry.activity;
                            tradeData.multiplier = entry.columns;
                            tradeData.selectedSlot = entry.lastRow;
                            tradeData.pending = entry.flags;
                            // These lists are shared with the entry rather than copied, so later
                            // edits through tradeData also change the cached entry.
                            tradeData.leftItems = entry.memberList;
                            tradeData.rightItems = entry.inviteList;
                            // activeSlot and activeSubSlot are filled from the entry's level
                            // fields and then used as indexes into three-element arrays, so values
                            // outside 0 to 2 throw ArrayIndexOutOfBoundsException here.
                            tradeData.itemSlots[tradeData.activeSlot] = entry.createItem;
                            tradeData.altItems[tradeData.activeSubSlot] = entry.ownerItem;
                            tradeData.equipList = entry.blocked;
                            // Settings 46 and 47 keep multiplier and pending so the settings
                            // dialog can read them back when the room is confirmed.
                            SettingsManager.getInstance().setSetting(46, tradeData.multiplier);
                            SettingsManager.getInstance().setSetting(47, tradeData.pending);
                        }

                    } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                    }
                }
            }
        }

        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {
                if (partName.equals("menu_button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Same filter-to-code mapping as the search screen, so both places must change
                    // together. This button re-sends the list request but stays on the list
                    // screen.
                    byte pass = 0;

                    short filter = this.passFilter;
                    if (filter == 0) {
                        pass = 1;
                    } else if (filter == 1) {
                        pass = 0;
                    } else {
                        pass = 2;
                    }

                    if (GameConfig.newGroupSystem == 1) {
                        NativeConnection.requestGroupListNew(this.categoryIndex, pass);
                    } else {
                        NativeConnection.requestGroupList(this.categoryIndex, pass);
                    }

                    return;
                }

                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }
            }
        }

    }

    private void loadCurrentGroup() {
        EquipState groupInfo = GuildInfo.getInstance().getRenderParams();
        tradeData.name = groupInfo.name;
        tradeData.capacity = (short) groupInfo.maxMembers;
        tradeData.category = (short) groupInfo.type;

        // Only the room owner sees the saved password. Everyone else gets an empty string, so a
        // non-owner view never shows it.
        if (PlayerActor.getInstance2().getJobId() == groupInfo.getOwnerId()) {
            // An existing message is kept, so the saved password is loaded only once, while the
            // field is still empty.
            if (tradeData.message.length() == 0) {
                tradeData.message = this.getSavedChatPass();
            }
        } else {
            tradeData.message = "";
        }

        // Extended trade fields are copied only when the new group system is on and the server
        // sent extended data. Otherwise the previous values stay.
        if (GameConfig.newGroupSystem == 1 && groupInfo.extendedInfo != 0) {
            tradeData.activeSlot = groupInfo.activeSlot;
            tradeData.activeSubSlot = groupInfo.activeSubSlot;
            tradeData.category = (short) groupInfo.type;
            tradeData.tradeMode = groupInfo.tradeMode;
            tradeData.cost = groupInfo.cost;
            tradeData.confirmed = groupInfo.confirmed;
            tradeData.multiplier = groupInfo.multiplier;
            tradeData.selectedSlot = groupInfo.selectedSlot;
            tradeData.pending = groupInfo.pending;
            tradeData.leftItems = groupInfo.leftItems;
            tradeData.rightItems = groupInfo.rightItems;
            tradeData.candidates = groupInfo.candidates;
            // An item id of 0 means an empty slot. In that case all three slots are replaced with
            // blank ShopItem objects rather than null, so drawing code can read them without null
            // checks.
            if (groupInfo.slotItem != null && groupInfo.slotItem.getItemId() != 0) {
                // activeSlot is used as the array index here, so it has to stay within 0 to 2.
                tradeData.itemSlots[groupInfo.activeSlot] = groupInfo.slotItem;
            } else {
                tradeData.itemSlots = new ShopItem[3];

                for (int index = 0; index < 3; ++index) {
                    tradeData.itemSlots[index] = new ShopItem();
                }
            }

            if (groupInfo.altItem != null && groupInfo.altItem.getItemId() != 0) {
                tradeData.altItems[groupInfo.activeSubSlot] = groupInfo.altItem;
            } else {
                tradeData.altItems = new ShopItem[3];

                for (int index = 0; index < 3; ++index) {
                    tradeData.altItems[index] = new ShopItem();
                }
            }
            // Copies the equipment list so later changes to the guild data do not show up in this
            // screen.
            tradeData.equipList = new ArrayList(groupInfo.equipList);
        }
        // groupDraft is a shallow clone: its scalar fields can be edited apart from tradeData, but
        // its lists and item arrays are the same objects. Cancelling therefore restores the scalar
        // settings only.
        this.groupDraft = tradeData.copy();
        // inputText starts as its own copy of the stored password, so typing does not touch
        // groupDraft.message until it is applied.
        inputText = new String(groupDraft.message);
    }

    private void drawSubMenu() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (dialog.isShowing()) {
            dialog.drawWithInput();
        }
    }

    private void handleDialogInput() {
        // Touches are handled only while the text-input chat is closed, so typing does not also
        // press buttons underneath.
        if (!isGroupChatActive()) {
            int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");

            for (int i = 0; i < touchedParts; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String touchType = NativeUImanager.touchNames[i + 1];
                if (touchType.equals("DOWN")) {
                    // Every editing button checks that ownerId matches the current
                    // render-parameter hash. For anyone else a touch is consumed and does nothing.
                    int paramHash = GuildInfo.getInstance().getRenderParamHash();
                    if (partName.equals("dialog_button_hit0")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            if (GameConfig.newGroupSystem != 1) {
                                if (isValidName(this.groupDraft.name)) {
                                    // A copy is sent so later edits to the draft cannot change
                                    // what was queued.
                                    this.sendTradeSettings(this.groupDraft.copy());
                                } else {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                }
                            } else {
                                // With the new system a trade room (category 3) is not sent from
                                // here. Its settings go through the trade screens that follow.
                                if (this.groupDraft.category != 3) {
                                    tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                                    tradeData.pending = SettingsManager.getInstance().readSetting(47);
                                    // An empty name is replaced by the default title made from the
                                    // player's name before sending, so it is never rejected as
                                    // invalid.
                                    if (this.groupDraft.name.length() == 0) {
                                        this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                                        this.sendTradeSettings(this.groupDraft.copy());
                                    } else {
                                        if (isValidName(this.groupDraft.name)) {
                                            this.sendTradeSettings(this.groupDraft.copy());
                                        } else {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                            // An invalid name stays on the member list and shows
                                            // an error. The state set after this block then sets
                                            // the same state again.
                                            state = GroupState.S_MEMBERLIST;
                                        }
                                    }

                                }
                            }

                            if (GameConfig.newGroupSystem == 1) {
                                if (this.groupDraft.category == 3) {
                                    // The next state is picked by ordinal: tradeMode 0 gives
                                    // S_TRADE_NORMAL, 1 gives S_TRADE_SELECT, 2 gives
                                    // S_TRADE_AGENCY and 3 gives S_TRADE_ORDER, so those four
                                    // constants must stay adjacent and in this order in
                                    // GroupState.
                                    state = GroupState.values()[GroupState.S_TRADE_NORMAL.ordinal() + tradeData.tradeMode];
                                } else {
                                    state = GroupState.S_MEMBERLIST;
                                }
                            } else {
                                state = GroupState.S_MEMBERLIST;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i);
                        state = GroupState.S_MEMBERLIST;
                        // Cancel puts the draft category back to the confirmed one, and the frame
                        // is chosen from the confirmed category. Trade uses frame 9, otherwise
                        // frame 8 with the extended menu or frame 4 without it.
                        if (GameConfig.newGroupSystem == 1 && this.groupDraft.category != tradeData.category) {
                            if (GameConfig.newGroupSystem == 1) {
                                if (tradeData.category == 3) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 4;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            this.groupDraft.category = tradeData.category;
                        }

                        return;
                    } else if (partName.equals("anime_hit2")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Category wraps between 1 and the last index. Index 0 ("all") is only
                            // a search filter and can never be chosen for a room: 1 minus one
                            // becomes 4.
                            --this.groupDraft.category;
                            if (this.groupDraft.category < 1) {
                                this.groupDraft.category = (short) (this.categoryNames.length - 1);
                            }
                            if (GameConfig.newGroupSystem == 1) {
                                // The trade frame is shown only for category 3 with a non-zero
                                // trade mode. Trade mode 0 uses the normal settings frame.
                                if (this.groupDraft.category == 3 && tradeData.tradeMode != 0) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 4;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("anime_hit3")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Forward wrap also skips index 0: after 4 comes 1.
                            ++this.groupDraft.category;
                            if (this.groupDraft.category >= this.categoryNames.length) {
                                this.groupDraft.category = 1;
                            }
                            if (GameConfig.newGroupSystem == 1) {
                                if (this.groupDraft.category == 3 && tradeData.tradeMode != 0) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 9;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("minus_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Capacity wraps within minCount..maxCount: 1 minus one becomes 24,
                            // and 24 plus one becomes 1.
                            --this.groupDraft.capacity;
                            if (this.groupDraft.capacity < this.groupDraft.minCount) {
                                this.groupDraft.capacity = this.groupDraft.maxCount;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("plus_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            ++this.groupDraft.capacity;
                            if (this.groupDraft.capacity > this.groupDraft.maxCount) {
                                this.groupDraft.capacity = this.groupDraft.minCount;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("name_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // The row height passed to the keyboard comes from GroupBase: 32 with
                            // the new group system, otherwise 16.
                            TextInput.show(this.groupDraft.name, 0, 1, this.tradeData.getRowHeight());
                            return;
                        }
                        return;
                    } else if (partName.equals("people_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            this.state = GroupState.S_SETTING_CHANGE_MEMBER;
                            return;
                        }
                        return;
                    } else if (partName.equals("setting_button_hit0")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            this.state = GroupState.S_SETTING_PASS;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }
    /**
     * Picks the sub-menu frame. Frame 4 is for the plain group mode and frame 10 for everything
     * else, unless this is a trade room (category 3) in trade menu mode. In that case tradeMode
     * 1..3 select frames 17..19+, and tradeMode 3 also picks a frame by activeSubSlot.
     */
    private void refreshMenu() {
        if (GameConfig.groupMenuMode != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else if (GameConfig.tradeMenuMode != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else if (tradeData.category != 3) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            switch (tradeData.tradeMode) {
                case 0:
                default:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                    break;
                case 1:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 17);
                    break;
                case 2:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 18);
                    break;
                case 3:
                    switch (tradeData.activeSubSlot) {
                        case 0:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 19);
                            // Entering the slot sub-page rebuilds the slider, so it starts from
                            // the current multiplier.
                            openSlotDialog();
                            break;
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 20);
                            break;
                        case 2:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 21);
                            // Entering the colour sub-page rebuilds the option panel and reselects
                            // the stored colour setting.
                            openColorDialog();
                            break;
                    }
            }
        }
        // Runs on every path, so the line overlay always matches the frame chosen above.
        polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }
    /**
     * Draw order matters: background, frame graphics, shadows and lines come first, then the text
     * is drawn on top of them.
     */
    private void drawSettingScreen() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
        polygonList.drawShadows();
        polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        if (groupDraft.message.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(groupDraft.message, "/ui/group_menu_sub.dat", "password_center");
        }
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        if (groupDraft.name.length() == 0) {
            // An empty name shows a default title built from the player's own name. The stored
            // name stays empty.
            GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3()), "/ui/group_menu_sub.dat", "name_center");
        } else {
            // Only in trade menu mode are long names scrolled inside the name_str bounds instead
            // of being drawn centred.
            if (GameConfig.tradeMenuMode == 1) {
                int[] iArr = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                animator.setBounds(iArr);
                animator.setText(groupDraft.name);
                if (animator.needsScroll(nameLimit)) {
                    animator.drawScrolling();
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
                }
            } else {
                GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
            }
        }
        GlTextRenderer.drawTextCenteredAtPart(categoryNames[groupDraft.category], "/ui/group_menu_sub.dat", "category_center");
        // The int is concatenated with the localised unit, e.g. capacity 24 gives "24" followed by
        // the system_player string.
        GlTextRenderer.drawTextCenteredAtPart((int) groupDraft.capacity + ISFramework.getString("system_player"), "/ui/group_menu_sub.dat", "people_center");
        // The labels switch to "change" wording only when trade menu mode is on and focusCol is 1.
        // Every other case uses the create wording.
        if (GameConfig.tradeMenuMode != 1 || focusCol != 1) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create_info"), "/ui/group_menu_sub.dat", "create_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
    }

    /**
     * Touch parts are resolved against frame 2, the password dialog, and the frame is moved to 5
     * afterwards. Keep that order, or the hit names are looked up on the wrong layout.
     */
    private void onPasswordInput() {
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        // touchNames holds pairs: the part name at i and its event at i+1. That is why the loop
        // steps by 2.
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_input_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens the text entry with the current input and passes slotCount, which is
                    // 4.
                    TextInput.open(inputText, 0, 2, groupDraft.slotCount);
                    break;
                }
                if (str.equals("dialog_button_hit0")) {
                    ISFramework.moveToPart(i);
                    // Confirming copies the typed text into the draft's password and returns to
                    // the setting-change state.
                    groupDraft.message = inputText;
                    state = GroupState.S_SETTING_CHANGE;
                    currentState = GroupState.S_SETTING_CHANGE;
                    break;
                } else if (str.equals("dialog_button_hit1")) {
                    // The back button clears the text only if there is any; with empty input the
                    // tap is still consumed.
                    if (inputText.length() != 0) {
                        ISFramework.moveToPart(i);
                        inputText = "";
                    }
                    break;
                }
            }
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }

    /**
     * Rebuilds exactly five empty rows on each side, which drawTradeItems walks as parts
     * item1..item5. leftRows must hold at least as many rows as leftItems.
     */
    private void resetTradeDraft() {
        tradeData.leftItems.clear();
        tradeData.rightItems.clear();
        tradeData.candidates.clear();

        for (int i = 0; i < 5; i++) {
            tradeData.leftItems.add(new ShopItem());
            tradeData.rightItems.add(new ShopItem());
            tradeData.candidates.add(0);
        }

        // Zeroes cost and confirmed together in one chained assignment.
        tradeData.cost = tradeData.confirmed = 0;
    }
    /**
     * The str prefix selects which side's parts to use, e.g. str + "_item" + 1 + "_name_str". Item
     * numbers are 1-based while list indexes are 0-based.
     */
    private void drawTradeItems(String str) {
        int i = 0;
        while (i < tradeData.leftItems.size()){
            int i2 = i + 1;
            int[] iArr = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
            // An item id of 0 marks an empty row. It is drawn in grey (-7829368) as "no item" in
            // read-only states and as a "tap" prompt otherwise.
            if (((ShopItem) tradeData.leftItems.get(i)).getItemId() == 0) {
                GlTextRenderer.setTextColor(-7829368);
                if (currentState == GroupState.S_DECISION || currentState == GroupState.S_ENTER_ROOM || currentState == GroupState.S_SETTING_CHECK || currentState == GroupState.S_TRADE_CONFIRM) {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_non_item"), "/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
                } else if (currentState != GroupState.S_ENTER_ROOM) {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
                }
                GlTextRenderer.setTextColor(-1);
            } else {
                EquipState renderParams = GuildInfo.getInstance().getRenderParams();
                // Outside frame 6, an item is drawn red (-65536) unless equipList has a non-empty
                // entry at the same index. If equipList is non-empty, it must therefore be at
                // least as long as leftItems.
                if (menuFrame != 6) {
                    if (renderParams.getEntries().size() <= 0) {
                        GlTextRenderer.setTextColor(-65536);
                        if (tradeData.equipList.size() > 0 && ((List) tradeData.equipList.get(i)).size() > 0) {
                            GlTextRenderer.setTextColor(-1);
                        }
                    } else if (((EquipState.EquipSlot) renderParams.getEntries().get(0)).playerId != ownerId) {
                        GlTextRenderer.setTextColor(-65536);
                        if (tradeData.equipList.size() > 0 && ((List) tradeData.equipList.get(i)).size() > 0) {
                            GlTextRenderer.setTextColor(-1);
                        }
                    }
                }
                // On the confirm screen, when the first render entry belongs to another player,
                // the desired items are shown in place of the row's own item for each index that
                // has one.
                if (currentState == GroupState.S_TRADE_CONFIRM && desiredItems.size() > 0 && renderParams.getEntries().size() > 0 && ((EquipState.EquipSlot) renderParams.getEntries().get(0)).playerId != ownerId) {
                    if (desiredItems.size() > 0 && desiredItems.size() > i && ((ShopItem) desiredItems.get(i)).getItemId() != 0) {
                        ((ItemDragIcon) leftRows.get(i)).setBounds(iArr);
                        ((ItemDragIcon) leftRows.get(i)).setText(((ShopItem) desiredItems.get(i)).getShortName());
                        if (((ItemDragIcon) leftRows.get(i)).needsScroll(nameLimit)) {
                            ((ItemDragIcon) leftRows.get(i)).drawScrolling();
                        } else {
                            ((ShopItem) desiredItems.get(i)).drawItemName(iArr[0], iArr[1]);
                        }
                        // Only plain items show their real count. Any other item always shows a
                        // quantity of 1.
                        if (((ShopItem) desiredItems.get(i)).isPlainItem()) {
                            GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) desiredItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        } else {
                            GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        }
                    } else {
                        ((ItemDragIcon) leftRows.get(i)).setBounds(iArr);
                        ((ItemDragIcon) leftRows.get(i)).setText(((ShopItem) tradeData.leftItems.get(i)).getShortName());
                        if (((ItemDragIcon) leftRows.get(i)).needsScroll(nameLimit)) {
                            ((ItemDragIcon) leftRows.get(i)).drawScrolling();
                        } else {
                            ((ShopItem) tradeData.leftItems.get(i)).drawItemName(iArr[0], iArr[1]);
                        }
                        if (((ShopItem) tradeData.leftItems.get(i)).isPlainItem()) {
                            GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) tradeData.leftItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        } else {
                            GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        }
                    }
                } else {
                    ((ItemDragIcon) leftRows.get(i)).setBounds(iArr);
                    ((ItemDragIcon) leftRows.get(i)).setText(((ShopItem) tradeData.leftItems.get(i)).getShortName());
                    if (((ItemDragIcon) leftRows.get(i)).needsScroll(nameLimit)) {
                        ((ItemDragIcon) leftRows.get(i)).drawScrolling();
                    } else {
                        ((ShopItem) tradeData.leftItems.get(i)).drawItemName(iArr[0], iArr[1]);
                    }
                    if (((ShopItem) tradeData.leftItems.get(i)).isPlainItem()) {
                        GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) tradeData.leftItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                    } else {
                        GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                    }
                }
                // Restores white, so colour changes never leak into the next row or the cost line.
                GlTextRenderer.setTextColor(-1);
            }
            i = i2;
        }
        int i3 = tradeData.cost;
        int[] iArr2 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_str1");
        GlTextRenderer.drawText(ISFramework.getString("spina"), iArr2[0], iArr2[1]);
        int[] iArr3 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_value1");
        if (tradeData.cost > 0) {
            if (menuFrame != 6) {
                EquipState renderParams2 = GuildInfo.getInstance().getRenderParams();
                if (renderParams2.getEntries().size() <= 0) {
                    GlTextRenderer.setTextColor(-1);
                    // The cost turns red when getDelay() is less than the cost. For another
                    // player's entry, it is compared against that entry's price instead.
                    if (PlayerActor.getInstance2().getDelay() < tradeData.cost) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                } else if (((EquipState.EquipSlot) renderParams2.getEntries().get(0)).playerId != ownerId) {
                    GlTextRenderer.setTextColor(-1);
                    if (PlayerActor.getInstance2().getDelay() < renderParams2.price) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                }
            }
            // Grouping separators follow the default locale, e.g. 1234567 becomes "1,234,567".
            // Index 2 of the part position is used as the right edge and index 1 as the baseline.
            GlTextRenderer.drawTextRightAligned(String.format("%1$,d", Integer.valueOf(i3)), iArr3[2], iArr3[1]);
            // The second money line, from formatMoney, is drawn only when test mode is 0.
            if (ReportConfig.getTestMode() == 0) {
                String strFormatMoney = formatWithUnits(i3);
                int[] iArr4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_value2");
                GlTextRenderer.drawTextRightAligned(strFormatMoney, iArr4[2], iArr4[1]);
            }
        } else {
            GlTextRenderer.setTextColor(-7829368);
            if (currentState == GroupState.S_DECISION || currentState == GroupState.S_ENTER_ROOM || currentState == GroupState.S_SETTING_CHECK || currentState == GroupState.S_TRADE_CONFIRM) {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_non_spina"), iArr3[2], iArr3[1]);
            } else {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_spina_tap"), iArr3[2], iArr3[1]);
            }
            GlTextRenderer.setTextColor(-1);
        }
    }

    /**
     * Handles only the first matching DOWN in each frame; the arrow branches return right away.
     */
    private void handleTradeInput() {
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("arrow_hit1")) {
                    ISFramework.moveToPart(i);
                    short s = tradeData.activeSlot;
                    // The arrows cycle activeSlot through 0..createLabels.length-1 and wrap
                    // around. With three labels, forward from 2 goes to 0 and back from 0 goes to
                    // 2.
                    if (s < createLabels.length - 1) {
                        tradeData.activeSlot = (short) (s + 1);
                        return;
                    } else {
                        tradeData.activeSlot = 0;
                        return;
                    }
                } else if (str.equals("arrow_hit2")) {
                    ISFramework.moveToPart(i);
                    short s = tradeData.activeSlot;
                    if (s > 0) {
                        tradeData.activeSlot = (short) (s - 1);
                    } else {
                        tradeData.activeSlot = (short) (createLabels.length - 1);
                    }
                    return;
                } else if (str.equals("agency_hit1")) {
                    ISFramework.moveToPart(i);
                    // Each slot opens the agency list with a single command. Slot 0 uses USE with
                    // list mode 1, and slots 1 and 2 use CRYSTA with list modes 2 and 3.
                    List<TradeController.MenuCommand> row = new ArrayList<>();
                    switch (tradeData.activeSlot) {
                        case 0: {
                            row.add(TradeController.MenuCommand.USE);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(1);
                            break;
                        }
                        case 1: {
                            row.add(TradeController.MenuCommand.CRYSTA);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(2);
                            break;
                        }
						case 2: {
                            row.add(TradeController.MenuCommand.CRYSTA);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(3);
                            break;
                        }
                    }
                    // mode 1 and the hit key record that the agency list is open.
                    mode = 1;
                    lastHitKey = "agency_hit1";
                }
            }
        }
    }
    /**
     * Builds the three-option colour panel from part positions. Each button position is fetched
     * one by one and replaces the preallocated row.
     */
    private void openColorDialog() {
        UiParts uiParts = new UiParts();
        int[] iArr = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_center");
        int[] iArr2 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_str");
        int[][] iArr3 = new int[3][4];
        iArr3[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str0");
        iArr3[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str1");
        iArr3[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str2");
        int[][] iArr4 = new int[3][4];
        iArr4[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center0");
        iArr4[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center1");
        iArr4[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center2");
        // Setting id 47 must match the id read back below, or the panel opens with the wrong
        // selection.
        colorButton = uiParts.new TriOptionPanel("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 47, ISFramework.getString("group_menu_trade_create_color_title"), ISFramework.getString("group_menu_trade_create_color_red"), ISFramework.getString("group_menu_trade_create_color_green"), ISFramework.getString("group_menu_trade_create_color_blue"), iArr, iArr2, iArr4, iArr3);
        colorButton.onShow();
        // The panel's height is taken as bottom minus top of color_option_center.
        colorButton.setMode(iArr[3] - iArr[1]);
        colorButton.selectOption(FriendSettings.getInstance().readSetting(47));
    }

    private void showConfirmDialog() {
        // The settings underneath are drawn first, so the dialog appears on top of them.
        drawSettingMenu2();
        if (dialog.isShowing()) {
            ssaRenderer.draw();
            // Frame 1 is shown only while the dialog draws. Afterwards the base frame is restored,
            // 10 or 4 by group mode, matching refreshMenu.
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            dialog.drawWithInput();
            if (GameConfig.groupMenuMode == 1) {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
            }
        }
    }
    private void handleAgencyTap() {
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            // There is no break here, so two DOWN events on the part in one frame toggle twice and
            // leave agencyOpen unchanged.
            if (NativeUImanager.touchNames[i + 1].equals("DOWN") && str.equals("agency_hit1")) {
                ISFramework.moveToPart(i);
                agencyOpen = !agencyOpen;
                lastHitKey = "agency_hit1";
            }
        }
    }
    private void openSlotDialog() {
        UiParts uiParts = new UiParts();
        // The slider starts at the draft's current multiplier.
        groupData = uiParts.new Slider(46, 1, 2, NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "slot_s_button_hit1"), tradeData.multiplier, colorPalette);
    }
    private void drawPasswordInput() {
        drawSettingMenu2();
        ssaRenderer.draw();
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        GlTextRenderer.setTextColor(-1);
        if (inputText.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_dialog_pass_enter"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        // An empty input dims the decision label. The colour is reset to white right after it.
        if (inputText.length() == 0) {
            GlTextRenderer.setTextColor(-6515564);
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        // Restores the base frame after drawing frame 2, so later draws see the same frame that
        // refreshMenu picks.
        if (GameConfig.groupMenuMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
    }

    private void handleMenuPress() {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        // touchNames holds pairs, a part name followed by its action, so the index moves in steps
        // of two and the count covers both halves.
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                if (name.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_MEMBERLIST;
                    break;
                }
            }
        }
    } // end handleMenuPress

    private boolean isMemberConnected(int id) {
        for (NativeConnection.MemberEntry entry : (List<NativeConnection.MemberEntry>) connections) {
            if (entry.info.getCharaId() == id) {
                return true;
            }
        }
        return false;
    } // end isMemberConnected

    private void drawSettingMenu2() {
        drawSearchResults();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

        polygonList.drawShadows();

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter_room"), "/ui/group_menu_sub.dat", "create_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");

        // The size check and the get run under the same lock on groupEntries, so the selected
        // index cannot fall out of range between them.
        synchronized (groupEntries) {
            int size = groupEntries.size();
            // When the selection is past the end of the list, only the fixed labels are drawn.
            if (size > selectedIndex3) {
                final GroupEntry entry = (GroupEntry) groupEntries.get(selectedIndex3);
                if (GameConfig.groupSystemVersion == 1) {
                    int[] bounds = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                    animator.setBounds(bounds);
                    animator.setLabel(entry.name);
                    // A name wider than its part at nameLimit is drawn by the scrolling animator.
                    // Otherwise the name is drawn centred in the name_center part.
                    if (animator.needsScroll(nameLimit)) {
                        animator.draw();
                    } else {
                        GlTextRenderer.drawTextCenteredAtPart(entry.name, "/ui/group_menu_sub.dat", "name_center");
                    }
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(entry.name, "/ui/group_menu_sub.dat", "name_center");
                }
                // entry.category indexes categoryNames, so it must stay between 0 and 4.
                GlTextRenderer.drawTextCenteredAtPart(categoryNames[entry.category], "/ui/group_menu_sub.dat", "category_center");
                // A flag of 0 is shown as a room without a password, and any other value as a
                // password-only room.
                if (entry.passwordFlag == 0) {
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_only"), "/ui/group_menu_sub.dat", "password_center");
                }
            }
        } // end synchronized
    } // end drawSettingMenu2

    private void handleTradeButtons() {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                int index;
                if (name.equals("button_hit0")) {
                    EquipState equipState = GuildInfo.getInstance().getRenderParams();
                    // The first slot's id is compared with ownerId to choose which side of the
                    // trade the checks below apply to. Each side checks the opposite item list and
                    // money direction.
                    if (equipState.getSlots().size() > 0 && ((EquipState.EquipSlot) equipState.getSlots().get(0)).id != ownerId) {
                        // In trade mode 1, the start is blocked once confirmFlag has been set.
                        if (tradeData.tradeMode == 1 && confirmFlag != 0) {
                            return;
                        }
                        for (index = 0; index < tradeData.leftItems.size(); index++) {
                            // Each non-empty left item needs a non-empty equipList entry at the
                            // same index, so the two lists must stay aligned.
                            if (((ShopItem) tradeData.leftItems.get(index)).getItemId() != 0 && ((List) tradeData.equipList.get(index)).size() == 0) {
                                return;
                            }
                        }
                        if (PlayerActor.getInstance2().getDelay() < tradeData.cost) {
                            return;
                        }
                        // the money after the trade must stay within the int range
                        if ((double) tradeData.confirmed + PlayerActor.getInstance2().getDelay() - tradeData.cost > 2.147483647E09) {
                            return;
                        }
                        // slotsUsed is passed into each check, so every item is tested against the
                        // room already taken by the items before it. A result of -1 means it does
                        // not fit and stops the trade.
                        int slotsUsed = 0;
                        for (index = 0; index < tradeData.rightItems.size(); index++) {
                            if (((ShopItem) tradeData.rightItems.get(index)).getItemId() != 0) {
                                int requiredSlots;
                                // Plain items are checked with their own slot number, while all
                                // other items are checked as a single slot.
                                if (((ShopItem) tradeData.rightItems.get(index)).isPlainItem()) {
                                    requiredSlots = ItemInventory.getInstance()
                                            .getRequiredSlotsForItem(((ShopItem) tradeData.rightItems.get(index)).getItemId(), ((ShopItem) tradeData.rightItems.get(index)).getSlotNum(), slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                } else {
                                    requiredSlots = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem) tradeData.rightItems.get(index)).getItemId(), 1, slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                }
                                slotsUsed += requiredSlots;
                            }
                        }
                    } else if (equipState.getSlots().size() > 0 && ((EquipState.EquipSlot) equipState.getSlots().get(0)).id == ownerId) {
                        for (index = 0; index < tradeData.rightItems.size(); index++) {
                            // Refused when a wanted variant is missing from the inventory, or when
                            // it is present and updated or currently equipped.
                            if (((ShopItem) tradeData.rightItems.get(index)).getVariant() != 0
                                    && ((ItemInventory.getInstance().findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()) != null && (ItemInventory.getInstance()
                                    .findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()).isUpdated() || PlayerActor.getInstance2().hasEquipmentId(((ShopItem) tradeData.rightItems.get(index)).getVariant())))
                                    || ItemInventory.getInstance().findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()) == null)) {
                                return;
                            }
                        }
                        if (PlayerActor.getInstance2().getDelay() < tradeData.confirmed) {
                            return;
                        }
                        // the money after the trade must stay within the int range
                        if ((double) tradeData.cost + PlayerActor.getInstance2().getDelay() - tradeData.confirmed > 2.147483647E09) {
                            return;
                        }
                        int slotsUsed = 0;
                        for (index = 0; index < tradeData.leftItems.size(); index++) {
                            if (((ShopItem) tradeData.leftItems.get(index)).getItemId() != 0) {
                                int requiredSlots;
                                if (((ShopItem) tradeData.leftItems.get(index)).isPlainItem()) {
                                    requiredSlots = ItemInventory.getInstance()
                                            .getRequiredSlotsForItem(((ShopItem) tradeData.leftItems.get(index)).getItemId(), ((ShopItem) tradeData.leftItems.get(index)).getSlotNum(), slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                } else {
                                    requiredSlots = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem) tradeData.leftItems.get(index)).getItemId(), 1, slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                }
                                slotsUsed += requiredSlots;
                            }
                        }
                    } // else
                    // The flags are reset before the request and dialog, and countH = 3 then marks
                    // the open dialog as the trading one.
                    resetFlags();
                    ISFramework.moveToPart(i);
                    NativeConnection.resetGroupTrade(GuildInfo.getInstance().getRenderParams().groupId);
                    dialog.showTextWithLabel(ISFramework.getString("tradeing"), ISFramework.getString("cancel"));
                    countH = 3;
                    return;
                } else if (name.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // This reads the first slot without checking the size, so it expects at least
                    // one slot to exist.
                    if (((EquipState.EquipSlot) GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != ownerId) {
                        if (tradeData.tradeMode == 1) {
                            confirmFlag = 1;
                            assignItemSlots();
                        }
                        if (tradeData.tradeMode == 2) {
                            // activeSlot 0 opens the agency check, 1 opens the agency dialog and 2
                            // refreshes the equip list. All three first move the menu to frame 13.
                            switch (tradeData.activeSlot) {
                                case 0:
                                    agencyStep = 0;
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    showTradeAgencyCheck();
                                    break;

                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    agencyStep = 1;
                                    openAgencyDialog();
                                    break;

                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    agencyStep = 1;
                                    refreshEquipList();
                                    break;
                            }
                            return;
                        }
                        state = GroupState.S_MEMBERLIST;
                        return;
                    }
                    state = GroupState.S_MEMBERLIST;
                    return;
                }
            }
        } // end for
    } // end handleTradeButtons

    private void drawMemberList2() {
        int[] bounds = createColorWidget.getViewBounds();
        int scrollOffset = createColorWidget.getScrollOffset();
        int itemSize = createColorWidget.getItemSize();
        GlTextRenderer.setupViewportRect(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] partPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");

        synchronized (entries) {
            int size = entries.size();
            int scrollIndex = createColorWidget.getScrollIndex();
            // scrollIndex + size + 1 is never below size when scrollIndex is 0 or more, so
            // endIndex is the list size. The loop then draws at most 7 rows from scrollIndex.
            int endIndex = Math.min(scrollIndex + size + 1, size);
            for (int i = scrollIndex; (i < endIndex) && (i < 7 + scrollIndex); i++) {
                if (selectedIndex2 == i) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                } else {
                    GlTextRenderer.setTextColor(0xFF9C9494);
                }
                int x = partPos[0];
                // For example, with itemSize 40, row 3, scrollOffset 50 and a part y of 10, the
                // row is drawn at 40*3 - 50 + 10 = 80.
                int y = (itemSize * i) - scrollOffset + partPos[1];
                GlTextRenderer.drawText(((GuildMember) entries.get(i)).getFormattedName(), x, y);
            }
        } // end synchronized
        GlTextRenderer.refreshLayout();
    } // end drawMemberList2

    private void handleItemHit(String key) {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                // Part names item1 to item5 map to itemIndex 0 to 4, so leftItems needs at least
                // five entries.
                for (int j = 1; j < 6; j++) {
                    if (name.equals(key + "_item" + Integer.valueOf(j).toString() + "_hit")) {
                        ISFramework.moveToPart(i);
                        itemIndex = j - 1;
                        lastHitKey = key + "_item" + Integer.valueOf(j).toString() + "_hit";
                        if (((ShopItem) tradeData.leftItems.get(itemIndex)).getItemId() != 0) {
                            // countH = 0 marks the open dialog as the edit, take-off or back
                            // choice for a filled slot. An empty slot opens the item search
                            // instead.
                            countH = 0;
                            dialog.showTripleChoice(((ShopItem) tradeData.leftItems.get(itemIndex)).getRefinedName(),
                                    ISFramework.getString("edit"),
                                    ISFramework.getString("sc_take_off"),
                                    ISFramework.getString("back"));
                        } else {
                            groupData2.loadResources();
                            groupData2.open();
                        }
                    }
                }
                if (name.equals(key + "_spina_hit")) {
                    ISFramework.moveToPart(i);
                    cursor = 0;
                    int cost = tradeData.cost;
                    // A cost of 0 or less opens the input empty instead of showing "0".
                    String costText = cost > 0 ? Integer.valueOf(cost).toString() : "";
                    TextInput.showInput(costText, 0, 2, 10);
                    lastHitKey = key + "_spina_hit";
                    return;
                }
            }
        }
    } // end handleItemHit

    private void updateTradeFrame() {
        switch (tradeData.activeSubSlot) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 4);
                openSlotDialog();
                break;

            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 5);
                break;

            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 6);
                openColorDialog();
                break;
        }
    } // end updateTradeFrame

    private void drawLogList() {
        List chatEntries = ChatLogView.getInstance().getGroupEntries();
        List filtered = ChatLogView.getInstance().collectEntries(chatEntries, 18);
        int[] bounds = memberScroll.getViewBounds();
        int scrollOffset = memberScroll.getScrollOffset();
        int itemSize = memberScroll.getItemSize();
        int size = filtered.size();
        int scrollIndex = memberScroll.getScrollIndex();
        int endIndex = Math.min(scrollIndex + size + 1, size);

        GlTextRenderer.setupViewportRect(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 3);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] partPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "log_str");

        // This shows at most 13 log rows, starting at the scroll index.
        for (int i = scrollIndex; (i < endIndex) && (i < 13 + scrollIndex); i++) {
            int x = partPos[0];
            int y = (itemSize * i) - scrollOffset + partPos[1];
            int color = ((ChatLogView.ChatLogEntry) filtered.get(i)).getColor();
            String text = ((ChatLogView.ChatLogEntry) filtered.get(i)).getText();
            GlTextRenderer.setTextColor(color);
            GlTextRenderer.drawText(text, x, y);
        }
        GlTextRenderer.refreshLayout();
    } // end drawLogList

    private void handleItemToggle(String key) {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                for (int j = 1; j < 6; j++) {
                    if (name.equals(key + "_item" + Integer.valueOf(j).toString() + "_hit")) {
                        ISFramework.moveToPart(i);
                        int saveIndex = itemIndex;
                        itemIndex = j - 1;
                        lastHitKey = key + "_item" + Integer.valueOf(j).toString() + "_hit";
                        // Only an in-range, non-empty slot can open the description, and only
                        // while descOpen is false.
                        if (itemIndex != -1 && (itemIndex < tradeData.leftItems.size()) && (((ShopItem) tradeData.leftItems.get(itemIndex)).getItemId() != 0) && !descOpen) {
                            if (!isOpen) {
                                // isOpen is always false here, so this sets it to true. The
                                // continue skips the index restore below, keeping the new
                                // selection.
                                isOpen = isOpen ? false : true;
                                continue;
                            }
                        }
                        // the selection is kept only when the description is opened
                        itemIndex = saveIndex;
                    }
                }
            }
        }
    } // end handleItemToggle

    private void sendTradeSettings(TradeData settings) {
        // Resetting elapsedTime starts a new wait for the reply to this request.
        elapsedTime = 0.0;
        if (GameConfig.groupSystemVersion == 1) {
            // The order matters: the group data is reset, then the wanted, reward and flag lists
            // are sent, then the settings, and only then the create request.
            NativeConnection.resetGroupDataNew();
            int index;
            for (index = 0; index < tradeData.leftItems.size(); index++) {
                NativeConnection.groupDesiredSetItem(
                        ((ShopItem) tradeData.leftItems.get(index)).getItemId(),
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotCards()[0],
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotCards()[1],
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotNum(),
                        ((ShopItem) tradeData.leftItems.get(index)).getAttack(),
                        ((ShopItem) tradeData.leftItems.get(index)).getDefense(),
                        ((ShopItem) tradeData.leftItems.get(index)).getRefineLevel(),
                        ((ShopItem) tradeData.leftItems.get(index)).getStarRating(),
                        ((ShopItem) tradeData.leftItems.get(index)).getFlagBits(),
                        ((ShopItem) tradeData.leftItems.get(index)).getCategory(),
                        ((ShopItem) tradeData.leftItems.get(index)).getCount());
            }
            for (index = 0; index < tradeData.rightItems.size(); index++) {
                NativeConnection.groupRewardSetItem(((ShopItem) tradeData.rightItems.get(index)).getVariant(),
                        ((ShopItem) tradeData.rightItems.get(index)).getCount());
            }
            for (index = 0; index < tradeData.candidates.size(); index++) {
                NativeConnection.groupSetItemFlagList(((Integer) tradeData.candidates.get(index)));
            }
            NativeConnection.setGroupTradeSettings(
                    tradeData.activeSlot,
                    tradeData.activeSubSlot,
                    (short) tradeData.tradeMode,
                    (short) tradeData.selectedSlot,
                    (short) tradeData.multiplier,
                    (short) tradeData.pending,
                    tradeData.cost,
                    tradeData.confirmed,
                    tradeData.itemSlots[tradeData.activeSlot].getVariant(),
                    tradeData.altItems[tradeData.activeSubSlot].getVariant());
            // A slot with variant 0 but a non-zero item id is sent separately as an order crysta
            // item, with its slot number and attack.
            if (tradeData.altItems[tradeData.activeSubSlot].getVariant() == 0 && tradeData.altItems[tradeData.activeSubSlot].getItemId() != 0) {
                NativeConnection.setOrderEquipCrystaItem(
                        tradeData.altItems[tradeData.activeSubSlot].getItemId(),
                        tradeData.altItems[tradeData.activeSubSlot].getSlotNum(),
                        tradeData.altItems[tradeData.activeSubSlot].getAttack());
            }
            // The room fields come from settings, while the trade values above come from the
            // tradeData field.
            NativeConnection.requestGroupCreateNew(settings.category, settings.name, settings.message, settings.capacity);
        } else {
            NativeConnection.requestGroupCreate(settings.category, settings.name, settings.message, settings.capacity);
        }
    } // end sendTradeSettings

    private void drawInviteMenu() {
        drawMenu();
        ssaRenderer.draw();

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

        // The invite button text is greyed out while no member is selected.
        if (selectedIndex2 != -1) {
            GlTextRenderer.setTextColor(0xFFFFFFFF);
        } else {
            GlTextRenderer.setTextColor(0xFF9C9494);
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_invite_group"), "/ui/group_menu_sub.dat", "button_center0");
        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(targetNames[categoryIndex2], "/ui/group_menu_sub.dat", "info_center0");
        // Target 3 draws the other member list, and all other targets draw entries.
        if (categoryIndex2 != 3) {
            drawMemberList2();
        } else {
            drawNearbyList();
        }
    } // end drawInviteMenu

    private void updateFlags() {
        // Touch handling for the trade modes and the closing of the four popups happen only in
        // group system version 1.
        if (GameConfig.groupSystemVersion == 1) {
            if (tradeData.tradeMode == 1) {
                handleItemToggle("r");
                selectListItem("l");
            } else if (tradeData.tradeMode == 2) {
                handleItemToggle("r");
                handleAgencyTap();
            } else if (tradeData.tradeMode == 3) {
                selectListItem("r");
                toggleOrder();
            }
            // Each open popup checks the close hit by itself. When several are open, every one of
            // them calls checkCloseHit.
            if (isOpen && ShopDialog.getInstance().checkCloseHit()) {
                isOpen = false;
            }
            if (extraSelectActive && ShopDialog.getInstance().checkCloseHit()) {
                extraSelectActive = false;
            }
            if (agencyOpen && ShopDialog.getInstance().checkCloseHit()) {
                agencyOpen = false;
            }
            if (cancelFlag && ShopDialog.getInstance().checkCloseHit()) {
                cancelFlag = false;
            }
        }
    } // end updateFlags

    private void requestJoinGroup(int id, String password) {
        // Resetting elapsedTime starts a new wait for the join reply.
        elapsedTime = 0.0;
        if (GameConfig.groupSystemVersion == 1) {
            NativeConnection.requestGroupJoinNew(id, password);
        } else {
            NativeConnection.requestGroupJoin(id, password);
        }
    }
    private static final String GROUP_MENU_FILE = "/ui/group_menu.dat";
    private static final String GROUP_MENU_SUB_FILE = "/ui/group_menu_sub.dat";
    private static final String GROUP_MENU_SCROLL_FILE = "/ui/group_menu_scroll.dat";
    private static final String ARROW_ANIME1_FILE = "/ui/arrow_anime1.dat";
    private static final String ARROW_ANIME2_FILE = "/ui/arrow_anime2.dat";
    private static final String GROUP_TRADE_MENU_FILE = "/ui/group_trade_menu.dat";

    private void handleTradeMenuTouch() {
        int num = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        // touchNames holds pairs: a part name at even index i and its action ("DOWN", and so on)
        // at i + 1, so the loop steps by two and num counts both entries.
        for (int i = 0; i < num; i += 2) {
            final String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    this.confirmCreate();
                    // Return after the first handled DOWN so one touch update triggers at most one
                    // action.
                    return;
                }
                else if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Menu frames 4, 7, 8 and 9 go back to the setting-change screen; every other
                    // frame goes back to create-setting.
                    if (this.menuFrame == 4 || this.menuFrame == 7 || this.menuFrame == 8 || this.menuFrame == 9) {
                        this.state = GroupState.S_SETTING_CHANGE;
                        return;
                    }
                    this.state = GroupState.S_CREATE_SETTING;
                    return;
                }
                else if (partName.equals("anime_hit0")) {
                    ISFramework.moveToPart(i);
                    if (GameConfig.tradeSortEnabled == 1) {
                        // Stepping back relies on the enum order: the trade states are declared
                        // next to each other, so ordinal minus one is the previous trade tab.
                        // Reordering or inserting enum constants between S_TRADE_NORMAL and
                        // S_TRADE_ORDER changes this cycling.
                        if (this.currentState.ordinal() > GroupState.S_TRADE_NORMAL.ordinal()) {
                            this.state = GroupState.values()[this.currentState.ordinal() - 1];
                        }
                        else {
                            // With trade sort enabled, only S_TRADE_NORMAL and S_TRADE_SELECT are
                            // in the cycle, so stepping back from the first tab wraps to
                            // S_TRADE_SELECT.
                            this.state = GroupState.S_TRADE_SELECT;
                        }
                    }
                    else if (this.currentState.ordinal() > GroupState.S_TRADE_NORMAL.ordinal()) {
                        this.state = GroupState.values()[this.currentState.ordinal() - 1];
                    }
                    else {
                        // Without trade sort, the cycle runs S_TRADE_NORMAL, S_TRADE_SELECT,
                        // S_TRADE_AGENCY, S_TRADE_ORDER, and stepping back from the first tab
                        // wraps to S_TRADE_ORDER.
                        this.state = GroupState.S_TRADE_ORDER;
                    }
                    return;
                }
                else if (partName.equals("anime_hit1")) {
                    ISFramework.moveToPart(i);
                    if (GameConfig.tradeSortEnabled == 1) {
                        // Forward stepping mirrors anime_hit0: ordinal plus one while below the
                        // last tab of the active cycle, else wrap to S_TRADE_NORMAL.
                        if (this.currentState.ordinal() < GroupState.S_TRADE_SELECT.ordinal()) {
                            this.state = GroupState.values()[this.currentState.ordinal() + 1];
                        }
                        else {
                            this.state = GroupState.S_TRADE_NORMAL;
                        }
                    }
                    else if (this.currentState.ordinal() < GroupState.S_TRADE_ORDER.ordinal()) {
                        this.state = GroupState.values()[this.currentState.ordinal() + 1];
                    }
                    else {
                        this.state = GroupState.S_TRADE_NORMAL;
                    }
                    return;
                }
            }
        }
    }

    private void drawTargetMenu() {
        this.drawMenu();
        GlTextRenderer.setFontSize(this.nameLimit);
        EquipState gi = GuildInfo.getInstance().getRenderParams();
        EquipState.EquipSlot mi = gi.findMember(this.equipCount);
        // Nothing is drawn over the base menu when the target id no longer matches a member, for
        // example after they leave.
        if (mi != null) {
            this.ssaRenderer.draw();
            NativeUImanager.drawSsaOne(GROUP_MENU_SUB_FILE);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(CharaNameCache.getInstance().appendCharaNameIfEnabled(mi.name, mi.id), GROUP_MENU_SUB_FILE, "target_title_center");
            if (GameConfig.reportEnabled == 1) {
                GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("acid_format"), VicinageManager.getInstance().getName(mi.id)), GROUP_MENU_SUB_FILE, "target_acid_center");
            }
            // Trade is greyed when the target player is not found nearby, or is blacklisted while
            // the blacklist is enabled.
            if (VicinageManager.getInstance().getPlayer(this.equipCount) == null || (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id))) {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_trade"), GROUP_MENU_SUB_FILE, "target_button_center0");
            // The party option is white only on a normal field and when the target is not on the
            // blacklist. This check ignores blacklistEnabled.
            if (MapManager.getInstance().isNormalField() && !BlacklistScreen.containsAcid(mi.id)) {
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_party"), GROUP_MENU_SUB_FILE, "target_button_center1");
            if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                GlTextRenderer.setTextColor(-6515564);
            }
            else {
                GlTextRenderer.setTextColor(-1);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_friend"), GROUP_MENU_SUB_FILE, "target_button_center2");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_mail"), GROUP_MENU_SUB_FILE, "target_button_center4");
            final GuildMember groupMember = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
            // The guild option is active only when this player's guild authority level is above 1
            // and the target is not blacklisted.
            if (groupMember != null && 1 < groupMember.getAuthorityLevel()) {
                if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                    GlTextRenderer.setTextColor(-6515564);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_guild"), GROUP_MENU_SUB_FILE, "target_button_center3");
            GlTextRenderer.setTextColor(-1);
            // Master transfer and kick share one color, greyed unless this player owns the group.
            if (this.ownerId != gi.getOwnerId()) {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_master"), GROUP_MENU_SUB_FILE, "target_button_center5");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_target_kick"), GROUP_MENU_SUB_FILE, "target_button_center6");
            if (GameConfig.reportEnabled == 1) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("targetmenu_blacklist"), GROUP_MENU_SUB_FILE, "target_button_center7");
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("targetmenu_report"), GROUP_MENU_SUB_FILE, "target_button_center8");
            }
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), GROUP_MENU_SUB_FILE, "target_button_center9");
            if (GameConfig.charaProfileEnabled == 1) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("chara_profile"), GROUP_MENU_SUB_FILE, "target_button_center10");
            }
            if (this.dialog.isShowing()) {
                this.dialog.drawWithInput();
            }
            // Any open button bar overlay is released each frame while a target is shown.
            if (this.overlay != null) {
                this.overlay.release();
            }
        }
    }

    private void handleTradeInput2() {
        int num = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        for (int i = 0; i < num; i += 2) {
            final String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (partName.equals("arrow_hit1")) {
                    ISFramework.moveToPart(i);
                    // activeSubSlot cycles over the createLabels indices 0..2 (slot, extraction,
                    // color). Moving forward from the last index wraps to 0.
                    if (this.tradeData.activeSubSlot < this.createLabels.length - 1) {
                        final TradeData tradeData = this.tradeData;
                        ++tradeData.activeSubSlot;
                        this.updateTradeFrame();
                        break;
                    }
                    this.tradeData.activeSubSlot = 0;
                    this.updateTradeFrame();
                    break;
                }
                else if (partName.equals("arrow_hit2")) {
                    ISFramework.moveToPart(i);
                    if (this.tradeData.activeSubSlot > 0) {
                        final TradeData tradeData2 = this.tradeData;
                        --tradeData2.activeSubSlot;
                        this.updateTradeFrame();
                        break;
                    }
                    // Moving backward from 0 wraps to the last label index, which is length - 1 =
                    // 2 with three labels.
                    this.tradeData.activeSubSlot = (short)(this.createLabels.length - 1);
                    this.updateTradeFrame();
                    break;
                }
                else if (partName.equals("order_hit1")) {
                    ISFramework.moveToPart(i);
                    final List list = new ArrayList();
                    // The sub-slot picks the order action: 0 loads the item list, 1 opens the
                    // agency menu for equipment in list mode 6, and 2 opens it for crysta in list
                    // mode 4. Any other value only records the hit below.
                    switch (this.tradeData.activeSubSlot) {
                        case 0: {
                            this.loadItemList();
                            break;
                        }
                        case 1: {
                            list.add(TradeController.MenuCommand.EQUIP);
                            this.agencyMenu.openWithCommands(true, list);
                            this.agencyMenu.setListMode(6);
                            break;
                        }
                        case 2: {
                            list.add(TradeController.MenuCommand.CRYSTA);
                            this.agencyMenu.openWithCommands(true, list);
                            this.agencyMenu.setListMode(4);
                            break;
                        }
                    }
                    // mode and lastHitKey are set for every order_hit1 touch, whatever the switch
                    // did.
                    this.mode = 2;
                    this.lastHitKey = "order_hit1";
                }
                else if (partName.equals("extraction_hit1") || partName.equals("icon_hit0")) {
                    ISFramework.moveToPart(i);
                    // A card slot can only be chosen when its card value is nonzero. altItems
                    // holds three entries, so activeSubSlot must stay within 0..2 here.
                    if (this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards()[0] != 0) {
                        this.tradeData.selectedSlot = 0;
                    }
                }
                else if (partName.equals("extraction_hit2") || partName.equals("icon_hit1")) {
                    // Unlike slot 0, the touch feedback plays only when slot 1 holds a card.
                    if (this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards()[1] != 0) {
                        ISFramework.moveToPart(i);
                        this.tradeData.selectedSlot = 1;
                    }
                }
            }
        }
        // Every touch pointer 0..14 is polled, so multi-touch drags reach the slider. On DOWN,
        // colorButton computes a layout offset into par, which the slider then uses.
        for (int l = 0; l < 15; ++l) {
            final TouchPoint tp = TouchInput.getPoint(l);
            final int[] par = { 0, 0 };
            if (TouchInput.getAction(l) == TouchInput.TouchAction.DOWN) {
                this.colorButton.computeLayoutY(tp, par);
                this.groupData.onTouchDown(tp, par);
            }
            else if (TouchInput.getAction(l) == TouchInput.TouchAction.MOVE) {
                this.colorButton.computeLayoutX(tp, par);
                this.groupData.onTouchDrag(tp);
            }
            else if (TouchInput.getAction(l) == TouchInput.TouchAction.UP) {
                this.groupData.onTouchUp();
            }
        }
    }

    private void drawSearchMenu() {
        NativeUImanager.drawSsaOne(GROUP_MENU_FILE);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_title"), GROUP_MENU_FILE, "menu_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_search"), GROUP_MENU_FILE, "menu_button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create"), GROUP_MENU_FILE, "menu_button_center1");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), GROUP_MENU_FILE, "button_center0");
    }

    private void toggleOrder() {
        int len = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        for (int count = 0; count < len; count += 2) {
            final String partName = NativeUImanager.touchNames[count];
            if (NativeUImanager.touchNames[count + 1].equals("DOWN")) {
                if (partName.equals("order_hit1")) {
                    ISFramework.moveToPart(count);
                    // Each order_hit1 DOWN flips cancelFlag, so two touches in one update cancel
                    // each other out.
                    this.cancelFlag = !this.cancelFlag;
                    this.mode = 2;
                    this.lastHitKey = "order_hit1";
                }
            }
        }
    }

    private void drawTradeSide(final String target) {
        for (int counter = 0; counter < this.tradeData.rightItems.size(); ++counter) {
            // Part names are 1-based, for example target "left" and index 0 give
            // "left_item1_name_str".
            final int count = counter + 1;
            final int[] aiPos = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, new StringBuilder().append(target).append("_item").append(count).append("_name_str").toString());
            if (((ShopItem)this.tradeData.rightItems.get(counter)).getItemId() != 0) {
                GlTextRenderer.setTextColor(-1);
                final EquipState gi = GuildInfo.getInstance().getRenderParams();
                // The red warning coloring applies only when this player is the first listed
                // member (the owner) and the group's item at the same index has a nonzero variant.
                // gi.equipItems must have at least as many entries as rightItems.
                if (gi.getMembers().size() > 0 && ((EquipState.EquipSlot)gi.getMembers().get(0)).id == this.ownerId && ((ShopItem)gi.equipItems.get(counter)).getVariant() != 0) {
                    // Red marks an offered item whose inventory entry was updated or is currently
                    // equipped. The next branch also marks it red when it is no longer in the
                    // inventory.
                    if (ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()) != null && (ItemInventory.getInstance().findItem(((ShopItem)gi.equipItems.get(counter)).getVariant()).isUpdated() || PlayerActor.getInstance2().hasEquipmentId(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()))) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                    else if (ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()) == null) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                }
                ((ItemDragIcon)this.inviteRows.get(counter)).setBounds(aiPos);
                ((ItemDragIcon)this.inviteRows.get(counter)).setLabel(((ShopItem)this.tradeData.rightItems.get(counter)).getShortName());
                if (((ItemDragIcon)this.inviteRows.get(counter)).isHit(this.nameLimit)) {
                    ((ItemDragIcon)this.inviteRows.get(counter)).draw();
                }
                else {
                    ((ShopItem)this.tradeData.rightItems.get(counter)).drawItemName(aiPos[0], aiPos[1]);
                }
                // Plain items show their stack count. Other items always show a quantity of 1.
                if (((ShopItem)this.tradeData.rightItems.get(counter)).isPlainItem()) {
                    GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem)this.tradeData.rightItems.get(counter)).getCount()).toString(), GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                }
                else {
                    GlTextRenderer.drawTextAtPart("1", GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                    GlTextRenderer.drawTextAtPart("1", GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                }
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.setTextColor(-7829368);
                // Empty slots show a "none" label in read-only states (decision, enter room,
                // setting check, trade confirm). Other states show a tap prompt.
                if (this.currentState == GroupState.S_DECISION || this.currentState == GroupState.S_ENTER_ROOM || this.currentState == GroupState.S_SETTING_CHECK || this.currentState == GroupState.S_TRADE_CONFIRM) {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_non_item"), GROUP_TRADE_MENU_FILE, target + "_item" + count + "_name_str");
                }
                else {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), GROUP_TRADE_MENU_FILE, target + "_item" + count + "_name_str");
                }
                GlTextRenderer.setTextColor(-1);
            }
        }
        final int value = this.tradeData.confirmed;
        final int[] nums = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_str1");
        GlTextRenderer.drawTextAt(ISFramework.getString("spina"), nums[0], nums[1]);
        final int[] nums2 = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_value1");
        // A zero or negative amount shows a placeholder instead of a number and skips the
        // formatted value lines.
        if (this.tradeData.confirmed <= 0) {
            GlTextRenderer.setTextColor(-7829368);
            if (this.currentState == GroupState.S_DECISION || this.currentState == GroupState.S_ENTER_ROOM || this.currentState == GroupState.S_SETTING_CHECK || this.currentState == GroupState.S_TRADE_CONFIRM) {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_non_spina"), nums2[2], nums2[1]);
            }
            else {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_spina_tap"), nums2[2], nums2[1]);
            }
            GlTextRenderer.setTextColor(-1);
            return;
        }
        // Outside frame 6, the owner sees the amount in red when it exceeds the value returned by
        // getDelay().
        if (this.menuFrame != 6) {
            final EquipState gi = GuildInfo.getInstance().getRenderParams();
            if (gi.getMembers().size() > 0 && ((EquipState.EquipSlot)gi.getMembers().get(0)).id == this.ownerId) {
                GlTextRenderer.setTextColor(-1);
                if (PlayerActor.getInstance2().getDelay() < this.tradeData.confirmed) {
                    GlTextRenderer.setTextColor(-65536);
                }
            }
        }
        // "%1$,d" groups thousands, so 1234567 is drawn as 1,234,567, right-aligned to the part's
        // x2 coordinate (nums2[2]).
        GlTextRenderer.drawTextRightAligned(String.format("%1$,d", value), nums2[2], nums2[1]);
        // The second amount line from formatMoney is drawn only when the test mode is 0.
        if (ReportConfig.getTestMode() == 0) {
            final String n = this.formatWithUnits(value);
            final int[] nums3 = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_value2");
            GlTextRenderer.drawTextRightAligned(n, nums3[2], nums3[1]);
        }
    }
  private static final int AGREE_AGREE = 1;
  private static final String WAVY_SPINA = "/ui/group_trade_menu.dat";
  private static final String WAVY_MENU = "/ui/group_menu.dat";
  private static final String WAVY_LIST = "/ui/group_menu_scroll.dat";
  private static final String WAVY_SUB = "/ui/group_menu_sub.dat";
  private static final String WAVY_ARROW = "/ui/arrow_anime1.dat";
  private static final String WAVY_ARROW2 = "/ui/arrow_anime2.dat";
  private static final String WAVY_FACE = "/ui/equip3.dat";
  private static final String svar_password_center = "password_center";
  private static final String svar_category_center = "category_center";
  private static final String svar_search_num_str = "search_num_str";
  private static final String svar_search_leader_str = "search_leader_str";
  private static final String svar_group_acid_str = "search_category_str";
  private static final String svar_group_acid_right = "search_category_right";
  private static final String svar_group_col3_str = "search_title_str";
  private static final String svar_setting_str0 = "setting_str0";
  private static final String svar_setting_str1 = "setting_str1";
  private static final String name_list_hit = "name_hit";

  // Title labels of the search result rows
  private List titleLabels = new ArrayList();

  // Trade
  private int menuCursor;
  private int subState;
  private int listCursor;
  private int dialogType;

  private void onTradeMenuDown(String prefix) {
    int num = NativeUImanager.getTouchEventCount(WAVY_SPINA);
    // Touch events come in pairs: hit area name, then action
    for (int idx = 0; idx < num; idx += 2) {
      final String hitarea = NativeUImanager.touchNames[idx];
      String msg = NativeUImanager.touchNames[(idx + 1)];
      // DOWN
      if (msg.equals("DOWN")) {
        for (int slot = 1; slot < 6; slot++) {
          if (hitarea.equals(prefix + "_item" + Integer.valueOf(slot).toString() + "_hit")) {
            ISFramework.moveToPart(idx);
            this.hitIndex = (slot - 1);
            this.lastHitKey = prefix + "_item" + Integer.valueOf(slot).toString() + "_hit";

            // Slots run 1 to 5, so rightItems must hold at least five entries or this get throws.
            // A filled slot opens the edit, take-off or back choice; an empty slot writes the
            // counts back and opens the agency item list.
            if (((ShopItem) this.tradeData.rightItems.get(this.hitIndex)).getItemId() != 0) {
              this.dialogType = 7;
              dialog.showTripleChoice(
                  ((ShopItem) this.tradeData.rightItems.get(this.hitIndex)).getRefinedName(),
                  ISFramework.getString("edit"),
                  ISFramework.getString("sc_take_off"),
                  ISFramework.getString("back"));
            } else {
              // Write the offered counts back to the matching inventory items
              ArrayList arraylist = new ArrayList();
              int j = 0;
              // Each offered item is matched to the j-th same-kind item in the bag, where j counts
              // earlier offered items of that kind in this pass; j is reset to 0 after every item.
              for (int k = 0; k < this.tradeData.rightItems.size(); k++) {
                ShopItem shopitem1 = (ShopItem) this.tradeData.rightItems.get(k);
                // Non-plain items are matched directly by variant, so they never take part in the
                // j counting.
                if (shopitem1.isPlainItem() == false) {
                  ShopItem bagItem = ItemInventory.getInstance().findInventoryItem(shopitem1.getVariant());
                  if (bagItem != null)
                    bagItem.setCount(shopitem1.getCount());
                  continue;
                }
                ShopItem shopitem12;
                if (shopitem1.isEvent()) {
                  // Event items are matched by item id and color among the limited items, not by
                  // variant.
                  Vector vector1 = ItemInventory.getInstance().getEventItems();
                  List vector2 = new ArrayList();
                  int m;
                  for (m = 0; m < vector1.size(); m++) {
                    shopitem12 = (ShopItem) vector1.get(m);
                    if (shopitem1.getItemId() == shopitem12.getItemId() && shopitem1.getColor() == shopitem12.getColor())
                      vector2.add(shopitem12);
                  }

                  // j counts how many already-handled offered items share this id and color, so
                  // two offered copies land on the first and second matching bag items instead of
                  // both on the first.
                  for (m = 0; m < arraylist.size(); m++) {
                    shopitem12 = (ShopItem) arraylist.get(m);
                    if ((shopitem1.getItemId() == shopitem12.getItemId()) && shopitem1.getColor() == shopitem12.getColor())
                      j++;
                  }

                  // Only items with a positive variant are recorded, so entries with variant 0
                  // never shift the index of later matches.
                  if (shopitem1.getVariant() > 0)
                    arraylist.add(shopitem1);

                  // Items with no candidates, or whose j-th candidate has item id 0, are skipped.
                  // If more copies are offered than candidates exist, the get(j) call throws.
                  if (vector2.size() == 0 || ((ShopItem) vector2.get(j)).getItemId() == 0)
                    continue;
                  ((ShopItem) vector2.get(j)).setCount(shopitem1.getCount());
                } else {
                  // For other plain items, j counts earlier offered items with the same variant.
                  for (int l = 0; l < arraylist.size(); l++) {
                    shopitem12 = (ShopItem) arraylist.get(l);
                    if (shopitem1.getVariant() == shopitem12.getVariant())
                      j++;
                  }

                  if (shopitem1.getVariant() > 0)
                    arraylist.add(shopitem1);

                  // Candidates are looked up by item id. A null or empty result skips the item.
                  Vector vector = ItemInventory.getInstance().findItemsById(shopitem1.getItemId());

                  if (vector == null || vector.size() == 0 || ((ShopItem) vector.get(j)).getItemId() == 0)
                    continue;
                  ((ShopItem) vector.get(j)).setCount(shopitem1.getCount());
                }
                // Reached only when no continue fired. A skipped item leaves j at its old value
                // for the next item, so only a completed write-back clears the count.
                j = 0;
              }
              this.agencyMenu.loadResources();
              this.agencyMenu.setConfirmDisabled(false);
              this.agencyMenu.setQuantityMode(true);
              this.agencyMenu.setListMode(7);
              this.mode = 0;
            }
            break;
          }
        }

        // The spina field opens numeric text input. A value of 0 or less starts empty rather than
        // showing "0".
        if (hitarea.equals(prefix + "_spina_hit")) {
          ISFramework.moveToPart(idx);
          int w_tmp = this.tradeData.spina;
          TextInput.show((w_tmp > 0 ? Integer.valueOf(w_tmp).toString() : ""), 0, 2, 0x0A);
          this.cursor = 1;
          this.lastHitKey = prefix + "_spina_hit";
          // Returns right away, so touch pairs after the spina hit are not handled this frame.
          return;
        }
      }
    }
  }

  private void drawMenuLabels() {
    int arrowPos[];
    drawSearchMenu();
    this.polygonList.drawShadows();

    arrowPos = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos0");
    NativeUImanager.setPosition(
        WAVY_ARROW,
        (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    arrowPos = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos1");
    NativeUImanager.setPosition(WAVY_ARROW2, (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    NativeUImanager.drawSsaOne(WAVY_ARROW);
    NativeUImanager.drawSsaOne(WAVY_ARROW2);
    arrowPos = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos2");
    NativeUImanager.setPosition(WAVY_ARROW, (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    arrowPos = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos3");
    NativeUImanager.setPosition(WAVY_ARROW2, (int) (arrowPos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (arrowPos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    NativeUImanager.drawSsaOne(WAVY_ARROW);
    NativeUImanager.drawSsaOne(WAVY_ARROW2);

    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_search_start"), WAVY_MENU, "button_center1");
    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), WAVY_MENU, svar_setting_str0);
    GlTextRenderer.drawTextCenteredAtPart(this.categoryNames[this.categoryIndex], WAVY_MENU, svar_category_center);
    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), WAVY_MENU, svar_setting_str1);
    GlTextRenderer.drawTextCenteredAtPart(this.passLabels[this.passFilter], WAVY_MENU, svar_password_center);
  }

  private void selectListItem(String prefix) {
    int num = NativeUImanager.getTouchEventCount(WAVY_SPINA);
    for (int idx = 0; idx < num; idx += 2) {
      final String hitarea = NativeUImanager.touchNames[idx];
      String msg = NativeUImanager.touchNames[(idx + 1)];
      // DOWN
      if (msg.equals("DOWN")) {
        for (int s = 1; s < 6; s++) {
          if (hitarea.equals(prefix + "_item" + Integer.valueOf(s).toString() + "_hit")) {
            ISFramework.moveToPart(idx);
            // The previous index is saved so a tap on an empty or out-of-range slot leaves the
            // current selection as it was.
            int sWork = this.hitIndex;
            this.hitIndex = (s - 1);
            this.lastHitKey = prefix + "_item" + Integer.valueOf(s).toString() + "_hit";
            if (this.hitIndex != -1) {
              if (this.hitIndex < this.tradeData.rightItems.size()) {
                if (((ShopItem) this.tradeData.rightItems.get(this.hitIndex)).getItemId() != 0) {
                  // A tap on a filled slot toggles the extra selection and keeps the new index.
                  // The break skips the restore below.
                  this.extraSelectActive = !this.extraSelectActive;
                  break;
                }
              }
            }
            // Empty slot: keep the previous selection
            this.hitIndex = sWork;
            break;
          }
        }
      }
    }
  }

  private void drawSearchResults() {
    int categoryPos[];
    int countPos[];
    drawSearchMenu();

    if (this.groupEntries.size() == 0)
      GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_none_search"), WAVY_MENU, "error_center");
    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_category") + ":", WAVY_MENU, "search_center0");
    GlTextRenderer.drawTextCenteredAtPart(this.categoryNames[this.categoryIndex], WAVY_MENU, "search_center1");
    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_password") + ":", WAVY_MENU, "search_center2");
    GlTextRenderer.drawTextCenteredAtPart(this.passLabels[this.passFilter], WAVY_MENU, "search_center3");
    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_uodate_search"), WAVY_MENU, "button_center1");
    int[] run_range = this.memberScroll.getViewBounds();
    int num1 = this.memberScroll.getScrollOffset();
    int num2 = this.memberScroll.getItemSize();
    int num3 = this.groupEntries.size();
    int idx;
    // ex equals the entry count, so num5 is just num3. The five-row cap in the loop is what limits
    // drawing.
    int ex = num3;
    int num4 = this.memberScroll.getScrollIndex();
    // Example: with top index 3 and 10 entries, rows 3 to 7 are drawn.
    int num5 = Math.min(num4 + ex + 1, num3);
    GlTextRenderer.setupViewportRect(run_range);
    NativeUImanager.setPosition(WAVY_LIST, 0, 0);

    int[] pos_title = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_col3_str);
    int[] pos_leader = NativeUImanager.getPartsPosition(WAVY_LIST, svar_search_leader_str);
    if (GameConfig.rightAlignCategory == 1) {
      categoryPos = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_acid_right);
    } else {
      categoryPos = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_acid_str);
    }
    countPos = NativeUImanager.getPartsPosition(WAVY_LIST, svar_search_num_str);

    // With scrolling titles, the title bounds are moved by the viewport's left edge, because
    // ItemDragIcon draws relative to the run range.
    if (GameConfig.scrollTitles == 1) {
      pos_title[0] = run_range[0] + pos_title[0];
      pos_title[2] = run_range[0] + pos_title[2];
    }
    // At most five rows are visible at once
    for (idx = num4; idx < num5 && idx < num4 + 5; idx++) {

      // Rows are laid out by item size minus the scroll offset. Example: size 40, offset 60, row 2
      // gives y = 20.
      int pos_y_in_list = num2 * (idx) - num1;
      NativeUImanager.setPosition(WAVY_LIST, 0, (int) (pos_y_in_list * GlTextRenderer.getScreenInfo().getScaleY()));
      NativeUImanager.drawSsaOne(WAVY_LIST);
      // Entries may change on another thread, so the size check and get happen under the list
      // lock, and missing rows are skipped.
      synchronized (this.groupEntries) {
        if (this.groupEntries.size() <= idx) {
          continue;
        }
        GroupEntry entry = (GroupEntry) this.groupEntries.get(idx);
        if (entry.passwordFlag == 0) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(0xFFC86464);
        }
        // history holds an icon for every entry, filled with the list, so each row has its own.
        if (GameConfig.scrollTitles == 1) {
          ((ItemDragIcon) this.history.get(idx)).setBounds(pos_title);
          ((ItemDragIcon) this.history.get(idx)).setText(entry.name);
          ((ItemDragIcon) this.history.get(idx)).draw(run_range, pos_y_in_list);
          // The title label changes the viewport, so the list viewport is set up again before the
          // next text is drawn.
          GlTextRenderer.setupViewportRect(run_range);
        } else {
          GlTextRenderer.drawText(entry.name, pos_title[0], pos_y_in_list + pos_title[1]);
        }

        if (GameConfig.rightAlignCategory == 1) {
          GlTextRenderer.drawTextRightAligned(this.categoryNames[entry.category], categoryPos[0], pos_y_in_list + categoryPos[1]);
        } else {
          GlTextRenderer.drawText(this.categoryNames[entry.category], categoryPos[0], pos_y_in_list + categoryPos[1]);
        }
        // A blacklisted leader turns the leader text red. The color is set again for the member
        // count below.
        if (GameConfig.markBlacklisted == 1) {
          if (BlacklistScreen.containsAcid(entry.leaderId)) {
            GlTextRenderer.setTextColor(0xffff0000);
          }
        }
        GlTextRenderer.drawText(
            String.format(
                ISFramework.getString("group_leader") + "：%1$s",
                CharaNameCache.getInstance().appendCharaNameIfEnabled(entry.leaderName, entry.leaderId)),
            pos_leader[0], pos_leader[1] + pos_y_in_list);
        // A full group shows its count in red. Otherwise the count uses the same white or password
        // color as the name.
        if (entry.memberCount >= entry.capacity) {
          GlTextRenderer.setTextColor(0xffff0000);
        } else if (entry.passwordFlag == 0) {
          GlTextRenderer.setTextColor(0xffffffff);
        } else {
          GlTextRenderer.setTextColor(0xFFC86464);
        }
        // The count and "/capacity" are drawn at the same spot. The leading spaces in the second
        // string push the capacity past the two-digit count.
        GlTextRenderer.drawText(String.format("%1$2d", entry.memberCount), countPos[0], countPos[1] + pos_y_in_list);
        GlTextRenderer.drawText("  /" + String.format("%1$2d", entry.capacity), countPos[0], countPos[1] + pos_y_in_list);
      }
    }

    GlTextRenderer.refreshLayout();

    // The sub dialog is drawn after refreshLayout, so it sits on top of the list and outside the
    // list viewport.
    if (this.dialog.isOpen()) {
      this.ssaRenderer.draw();
      NativeUImanager.drawSsaOne(WAVY_SUB);
      dialog.draw();
    }
  }

  private void handleInput() {
    // A tap inside the drawer closes the item list: modes 1 and 2 go back to the member list, and
    // mode 3 clears dirty.
    if (TouchInput.getAction(0) == TouchInput.TouchAction.DOWN && this.drawer.containsPoint(TouchInput.getPoint(0))) {
      ISFramework.moveTo((int) TouchInput.getPoint(0).x, (int) TouchInput.getPoint(0).y);
      if (tradeData.tradeMode == 1) {
        this.state = GroupState.S_MEMBERLIST;
      } else if (tradeData.tradeMode == 2) {
        this.state = GroupState.S_MEMBERLIST;
      } else if (tradeData.tradeMode == 3) {
        this.dirty = false;
      }
    }

    // While a description or detail popup is open, only its close hit is checked and the list
    // ignores input.
    if (this.descOpen) {
      if (ShopDialog.getInstance().checkCloseHit()) {
        this.descOpen = false;
      }
    } else if (this.detailOpen) {
      if (ShopDialog.getInstance().checkCloseHit()) {
        this.detailOpen = false;
      }
    } else {
      // In every mode a row is committed only by a second tap on the already selected row. count
      // keeps the last selected row.
      equipScroll.handleTouchFull(candidateItems.size());
      if (equipScroll.isChanged()) {
        if (tradeData.tradeMode == 1) {
          // Desired items can only be added while confirmFlag is AGREE_AGREE. Rows with item id 0
          // are ignored.
          if (this.confirmFlag == AGREE_AGREE) {
            // A second tap on the same row confirms it
            if (this.count == equipScroll.getSelectedIndex()) {
              if (this.candidateItems.get(this.count).getItemId() == 0) {
                return;
              }

              NativeConnection.addDesiredClientItem(this.candidateItems.get(this.count).getVariant());
              this.desiredItems.add(candidateItems.get(this.count));

              assignItemSlots();
            }
            this.count = equipScroll.getSelectedIndex();
          }
        } else if (tradeData.tradeMode == 2) {
          if (this.agencyStep == 1) {
            if (this.count == equipScroll.getSelectedIndex()) {
              // activeSlot decides how the agency item is sent: slot 0 sends at once, slot 1 sends
              // items with no variant but opens the agency dialog for items with a variant, and
              // slot 2 checks color first.
              switch (tradeData.activeSlot) {
                case 0:
                  agencyStep = 0;

                  NativeConnection.groupAgencyClientItem(
                      this.candidateItems.get(this.count).getVariant(),
                      this.candidateItems.get(this.count).getSlotNum());
                  break;
                case 1:
                  if (this.candidateItems.get(this.count).getItemId() == 0) {
                    return;
                  }
                  if (this.candidateItems.get(this.count).getVariant() == 0) {
                    agencyStep = 0;

                    NativeConnection.groupAgencyClientItem(
                        this.candidateItems.get(this.count).getVariant(),
                        this.candidateItems.get(this.count).getSlotNum());
                  } else {
                    agencyStep = 2;
                    this.openAgencyDialog();
                    agencyRequested = true;
                  }
                  break;
                case 2:
                  if (this.candidateItems.get(this.count).getItemId() == 0) {
                    return;
                  }
                  // These items refuse a target that already has their color
                  switch (tradeData.itemSlots[(int) tradeData.activeSlot].getItemId()) {
                    case 8019:
                      if (this.candidateItems.get(this.count).getColor() == 1) {
                        dialog.showMessage(
                            ISFramework.getStringArray("apostoria_change_same_color"),
                            ISFramework.getString("ok"));
                        // dialogType 1 marks the popup as a plain message. The inner break leaves
                        // only the item switch, so nothing is sent.
                        dialogType = 1;
                        break;
                      }
                      agencyStep = 0;

                      NativeConnection.groupAgencyClientItem(
                          this.candidateItems.get(this.count).getVariant(),
                          this.candidateItems.get(this.count).getSlotNum());
                      break;
                    case 8020:
                      if (this.candidateItems.get(this.count).getColor() == 3) {
                        dialog.showMessage(
                            ISFramework.getStringArray("apostoria_change_same_color"),
                            ISFramework.getString("ok"));
                        dialogType = 1;
                        break;
                      }
                      agencyStep = 0;

                      NativeConnection.groupAgencyClientItem(
                          this.candidateItems.get(this.count).getVariant(),
                          this.candidateItems.get(this.count).getSlotNum());
                      break;
                    case 8021:
                      if (this.candidateItems.get(this.count).getColor() == 2) {
                        dialog.showMessage(
                            ISFramework.getStringArray("apostoria_change_same_color"),
                            ISFramework.getString("ok"));
                        dialogType = 1;
                        break;
                      }
                      agencyStep = 0;

                      NativeConnection.groupAgencyClientItem(
                          this.candidateItems.get(this.count).getVariant(),
                          this.candidateItems.get(this.count).getSlotNum());
                      break;
                    default:
                      agencyStep = 0;

                      NativeConnection.groupAgencyClientItem(
                          this.candidateItems.get(this.count).getVariant(),
                          this.candidateItems.get(this.count).getSlotNum());
                      break;
                  }
                  break;
              }

            }
            this.count = equipScroll.getSelectedIndex();
          }
        } else if (tradeData.tradeMode == 3) {
          if (this.count == equipScroll.getSelectedIndex()) {
            // Mode 3 stores the confirmed row into the alternate item for the active sub-slot.
            tradeData.altItems[tradeData.activeSubSlot] =
                this.candidateItems.get(equipScroll.getSelectedIndex());
            dirty = false;
          }
          count = equipScroll.getSelectedIndex();
        }
      }

      int num = NativeUImanager.getTouchEventCount(WAVY_FACE);
      for (int j = 0; j < num; j += 2) {
        final String hitarea = NativeUImanager.touchNames[j];
        String msg = NativeUImanager.touchNames[(j + 1)];
        // DOWN
        if (msg.equals("DOWN")) {
          if (hitarea.equals("iw_desc_hit")) {
            ISFramework.moveToPart(j);
            if (tradeData.tradeMode == 1) {
              this.descOpen = !this.descOpen;
            }
            if (tradeData.tradeMode == 2) {
              if (this.agencyStep == 1) {
                // The description opens only when count is a valid row. In agency step 2 it needs
                // a non-empty card in the selected column.
                if (this.count != -1) {
                  if (count < candidateItems.size()) {
                    this.descOpen = !this.descOpen;
                  }
                }
              } else if (this.agencyStep == 2) {
                // In step 2, count is assumed to be a valid row when this runs.
                int[] slotcards = this.candidateItems.get(this.count).getSlotCards();
                if (this.colIndex != -1) {
                  if (this.colIndex < slotcards.length && slotcards[colIndex] != 0) {
                    this.detailOpen = !this.detailOpen;
                  }
                }
              }
            } else if (tradeData.tradeMode == 3) {
              if (this.count != -1) {
                if (count < candidateItems.size()) {
                  this.descOpen = !this.descOpen;
                }
              }
            }
          } else {
            // Card slot hits are checked in every mode, but the first tap only selects the column.
            for (int k = 0; k < 5; k++) {
              if (hitarea.equals(name_list_hit + k)) {
                // A second tap on the selected card slot sends it
                if (this.colIndex == k) {
                  ISFramework.moveToPart(j);
                  // Empty card slots, with value 0, are never sent.
                  if (candidateItems.get(count).getSlotCards()[colIndex] != 0) {
                    agencyStep = 0;
                    NativeConnection.groupAgencyClientItem(this.candidateItems.get(this.count).getVariant(),
                        this.colIndex);
                  }
                } else {
                  this.colIndex = k;
                }
              }
            }
          }
        }
      }
    }
  }


	private void drawSettingChange() { // 設定変更画面の描画
		drawMenu();
		ssaRenderer.draw();
		NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
		polygonList.drawShadows();
		NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
		NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
		GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
		GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
		GlTextRenderer.drawTextAtPart(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
		EquipState equipState2 = GuildInfo.getInstance().getRenderParams();
		// Text drawn from here on is greyed out when the player's job id is not the current owner
		// id, which marks the controls as unavailable.
		if (ownerId != equipState2.getOwnerId()) {
			GlTextRenderer.setTextColor(-6515564);
		}
		if (groupDraft.message.length() == 0) {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting"), "/ui/group_menu_sub.dat", "setting_button_center0");
		} else {
			GlTextRenderer.drawTextCenteredAtPart(groupDraft.message, "/ui/group_menu_sub.dat", "setting_button_center0");
		}
		if (GameConfig.newGroupEnabled == 1) {
			int[] hitbox1 = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_hit");
			animator.setBounds(hitbox1);
			animator.setText(groupDraft.name);
			// Long names are drawn by the scrolling animator. Shorter ones are drawn centred as
			// plain text.
			if (animator.isHit(nameLimit)) {
				animator.draw();
			} else {
				GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
			}
		} else {
			GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
		}
		GlTextRenderer.drawTextCenteredAtPart(categoryNames[groupDraft.category], "/ui/group_menu_sub.dat", "category_center");
		Short numOfMembers = groupDraft.capacity;
		// Shows the capacity against a fixed maximum of 24. Each number is padded to two digits,
		// for example " 6 / 24".
		GlTextRenderer.drawTextCenteredAtPart(String.format("%1$2d / %2$2d", numOfMembers, (short) 24), "/ui/group_menu_sub.dat", "people_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
	}

	private void drawSettingPass() {
		drawSettingChange();
		ssaRenderer.draw();
		// Draws the password dialog using frame 2 of the sub menu, then sets the sub menu to frame
		// 5 at the end so the next draw starts from that frame.
		NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
		NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
		if (inputText.length() == 0) {
			GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
		} else {
			GlTextRenderer.drawTextCenteredAtPart(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
		}
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat", "dialog_title_center1");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
		// The delete button is greyed out while nothing has been entered. The colour is reset to
		// white after it is drawn.
		if (inputText.length() == 0) {
			GlTextRenderer.setTextColor(-6515564);
		}
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
		GlTextRenderer.setTextColor(-1);
		NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
	}

	private void updateGroupChatState() {
		int groupChatState = NativeConnection.getGroupChatState(0);
		if (GameConfig.newGroupEnabled == 1) {
			// In the new group mode, a finished reply on channel 2 while isDebugMode is set, or on
			// channel 14 while the first slot belongs to someone other than ownerId, is handled
			// like a finished reply on channel 0.
			if (isDebugMode && NativeConnection.getGroupChatState(2) == 2) {
				groupChatState = 2;
			}
			EquipState equipState2 = GuildInfo.getInstance().getRenderParams();
			if (equipState2.getSlots().size() > 0 && ((EquipState.EquipSlot) equipState2.getSlots().get(0)).ownerId != ownerId && NativeConnection.getGroupChatState(14) == 2) {
				groupChatState = 2;
			}
		}
		// Channel state 1 means a request is still pending and is only checked for timeout. State
		// 2 means a result is ready. Each branch sets its channel back to 3 once the result has
		// been handled.
		if (groupChatState != 1) {
			if (groupChatState == 2) {
				int groupCreateResult = NativeConnection.getGroupCreateResult();
				if (groupCreateResult == 0) {
					NativeConnection.a1();
					EquipState equipState3 = GuildInfo.getInstance().getRenderParams();
					// The method stops here when groupId is 0, so channels 0, 2 and 14 are
					// never set to 3 on this path and the same result is read again on the next
					// update.
					if (equipState3.groupId == 0) {
						return;
					}
					if (GameConfig.newGroupEnabled == 1) {
						// When the request did not come from the decision screen, or the
						// member-list frame (4, 8 or 9) is showing, a settings change is being
						// applied: the member list is reloaded and shown again.
						if (currentState != GroupState.S_DECISION || menuFrame == 8 || menuFrame == 4 || menuFrame == 9) {
							if (!isDebugMode) {
								// Only the first slot's nickname goes into the chat message. This
								// assumes at least one slot whenever groupId is not 0.
								Object[] formatted = ISFramework.getFormattedStringArray("group_change_setting_new", ((EquipState.EquipSlot) equipState3.getSlots().get(0)).nickname);
								ChatLogView.getInstance().addMessage(18, 0, (String) formatted[0]);
								NativeConnection.requestGroupInfoNew();
							} else {
								isDebugMode = false;
							}
							loadCurrentGroup();
							TradeData draftA;
							// A trade group (category 3) that has a trade mode set uses frame 9.
							// If a slot is selected, agency is also marked as requested.
							if (GameConfig.newGroupEnabled == 1 && groupDraft.category == 3 && (draftA = tradeData).tradeMode != 0) {
								if (draftA.selectedSlot != 0) {
									agencyStep = 1;
									agencyRequested = true;
								} else {
									agencyStep = 0;
								}
								NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
								menuFrame = 9;
							} else if (GameConfig.legacyGroupEnabled == 1) {
								NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
								menuFrame = 8;
							} else {
								NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
								menuFrame = 4;
							}
							state = GroupState.S_MEMBERLIST;
						} else {
							state = GroupState.S_CREATE_SUCCESS;
							loadCurrentGroup();
						}
						NativeConnection.setGroupChatState(0, 3);
						NativeConnection.setGroupChatState(14, 3);
					} else {
						// In the old group mode the committed copy is updated from the draft after
						// success. On failure (the last else below) the draft is rolled back to
						// the committed copy instead.
						if (currentState == GroupState.S_DECISION) {
							state = GroupState.S_CREATE_SUCCESS;
						} else {
							ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting"));
						}
						tradeData = groupDraft.copy();
					}
					savePassword(tradeData.message);
				} else if (groupCreateResult == 7) {
					if (currentState == GroupState.S_DECISION) {
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_over"));
					} else {
						state = GroupState.S_CREATE_FAIL;
					}
					loadCurrentGroup();
					if (GameConfig.newGroupEnabled == 1) {
						// The trade screen is chosen by tradeMode as an offset from
						// S_TRADE_NORMAL, in declaration order: 0 is normal, 1 is select, 2 is
						// agency, 3 is order. Reordering the enum or using a larger mode changes
						// or breaks this.
						state = GroupState.values()[GroupState.S_TRADE_NORMAL.ordinal() + tradeData.tradeMode];
						applyState();
					}
					// If the member-list frame is showing, the member list wins over any state set
					// just above.
					if (menuFrame == 8 || menuFrame == 4 || menuFrame == 9) {
						state = GroupState.S_MEMBERLIST;
					}
					NativeConnection.setGroupChatState(14, 3);
				} else if (groupCreateResult == 8) {
					if (currentState == GroupState.S_DECISION) {
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_trade_fail"));
					} else {
						state = GroupState.S_CREATE_FAIL;
					}
					loadCurrentGroup();
					if (menuFrame == 8 || menuFrame == 4 || menuFrame == 9) {
						state = GroupState.S_MEMBERLIST;
					}
					NativeConnection.setGroupChatState(14, 3);
				} else {
					if (currentState == GroupState.S_DECISION) {
						state = GroupState.S_CREATE_FAIL;
					} else {
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_change_setting_fail"));
					}
					groupDraft = tradeData.copy();
				}
				NativeConnection.setGroupChatState(0, 3);
				NativeConnection.setGroupChatState(2, 3);
			}
		} else {
			checkChannelTimeout(0);
		}
		if (NativeConnection.getGroupChatState(1) == 2) {
			// groupEntries is shared and is always read or filled while holding its lock. With
			// scrolling titles, history gets one ItemDragIcon per entry so both lists stay the same
			// length.
			synchronized (groupEntries) {
				loadGroupList(groupEntries);
				if (GameConfig.scrollTitles == 1) {
					history.clear();
					for (GroupEntry entry : (List<GroupEntry>) groupEntries) {
						history.add(new ItemDragIcon());
					}
				}
				if (groupEntries.size() == 0) {
					dialog.showTextsWithLabel(new String[] { "", ISFramework.getString("group_none_search") }, "OK");
				}
			}
			memberScroll.scrollTo(0);
			NativeConnection.setGroupChatState(1, 3);
		}
		int groupChatState1 = NativeConnection.getGroupChatState(3);
		if (groupChatState1 != 1) {
			if (groupChatState1 == 2 && currentState == GroupState.S_ENTER_CHECK) {
				int groupJoinResult = NativeConnection.getGroupJoinResult();
				GroupEntry entry;
				synchronized (groupEntries) {
					// The list may have been replaced since the entry was picked. An index that is
					// out of range drops the join result and frees the channel without showing a
					// dialog.
					if (selectedIndex3 >= groupEntries.size()) {
						NativeConnection.setGroupChatState(3, 3);
						return;
					}
					entry = (GroupEntry) groupEntries.get(selectedIndex3);
				}
				if (groupJoinResult == 0) {
					dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(ISFramework.getString("group_join3"), entry.name)), "OK");
				} else if (groupJoinResult == 5) {
					dialog.showTextsWithLabel(new String[] { "", String.format(ISFramework.getString("group_err_full")) }, "OK");
				} else if (groupJoinResult == 6) {
					// Join error 6 shows a different message depending on whether the room has a
					// password.
					if (entry.passwordFlag != 0) {
						dialog.showTextsWithLabel(new String[] { "", String.format(ISFramework.getString("group_err_pass")) }, "OK");
					} else {
						dialog.showTextsWithLabel(new String[] { ISFramework.getString("group_err_pass"), ISFramework.getString("group_err_pass_none1"), ISFramework.getString("group_err_pass_none2") }, "OK");
					}
				} else {
					dialog.showTextsWithLabel(ISFramework.splitStrings(String.format(ISFramework.getString("group_not_join3"), entry.name)), "OK");
				}
				NativeConnection.setGroupChatState(3, 3);
			}
		} else {
			checkChannelTimeout(3);
		}
		if (NativeConnection.getGroupChatState(4) == 2) {
			NativeConnection.getGroupRemoveResult();
			NativeConnection.setGroupChatState(4, 3);
		}
		int groupChatState2 = NativeConnection.getGroupChatState(15);
		EquipState equipState4 = GuildInfo.getInstance().getRenderParams();
		// Channel 15 value 2 finishes a trade and starts a new one, value 4 cancels it. Either way
		// the screen returns to the member list.
		if (groupChatState2 != 2) {
			if (groupChatState2 == 4) {
				dialog.reset();
				state = GroupState.S_MEMBERLIST;
				NativeConnection.resetGroupTradeCancel(equipState4.groupId);
				NativeConnection.setGroupChatState(15, 3);
			}
		} else {
			showTradeResult();
			NativeConnection.setGroupChatState(16, 0);
			NativeConnection.requestGroupTradeInit(equipState4.groupId);
			state = GroupState.S_MEMBERLIST;
			NativeConnection.setGroupChatState(15, 3);
		}
		int groupChatState3 = NativeConnection.getGroupChatState(16);
		// While channel 16 is pending, nothing after this point runs in this update.
		if (groupChatState3 == 1) {
			checkChannelTimeout(16);
			return;
		}
		if (groupChatState3 == 2) {
			NativeConnection.a1();
			loadCurrentGroup();
			// This picks the same frame as enter() and the creation-success path: 9 for a trade
			// group with a trade mode, otherwise 8 or 4 depending on the config.
			if (GameConfig.newGroupEnabled == 1 && groupDraft.category == 3 && tradeData.tradeMode != 0) {
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
				menuFrame = 9;
			} else if (GameConfig.legacyGroupEnabled == 1) {
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
				menuFrame = 8;
			} else {
				NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
				menuFrame = 4;
			}
			NativeConnection.setGroupChatState(16, 3);
		}
	}




	private void drawTradeAgency() {
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_desired_item"), "/ui/group_trade_menu.dat", "menu_item_center0");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_agency_contents"), "/ui/group_trade_menu.dat", "menu_item_center1");
		GlTextRenderer.drawTextCenteredAtPart(createLabels[tradeData.activeSlot], "/ui/group_trade_menu.dat", "l_type_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_agency_use_item"), "/ui/group_trade_menu.dat", "agency_item_title_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString(""), "/ui/group_trade_menu.dat", "agency_item_center");
		drawTradeItems("r");
		TradeData draft = tradeData;
		// An empty active slot (item id 0) shows a grey "tap to pick an item" hint instead of
		// the item name.
		if (draft.itemSlots[draft.activeSlot].getItemId() != 0) {
			int[] hitbox = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "agency_item_center");
			TradeData draft1 = tradeData;
			int width = (int) GlTextRenderer.measureTextWidth(draft1.itemSlots[draft1.activeSlot].getNameWithSlots());
			TradeData draft3 = tradeData;
			// Centres the item name over the part by subtracting half its measured width from
			// hitbox[2].
			draft3.itemSlots[draft3.activeSlot].drawItemName(hitbox[2] - (width / 2), hitbox[1]);
			return;
		}
		GlTextRenderer.setTextColor(-7829368);
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "agency_item_center");
	}


	private void updateCreateDialog() {
		dialog.load();
		if (dialog.isConfirmed()) {
			state = GroupState.S_CREATE_SETTING;
		}
	}

	public void enter() { // 画面入場。全 .dat のロードと各状態フラグの初期化をまとめて行う
		for (String menuFile : menuFiles) {
			String dir = ReportConfig.reportDir;
			String[] partFiles = PART_FILES;
			// Every menu file is loaded at scale 2.0 with the first parts file, and gets the icon
			// bitmap added.
			NativeUImanager.loadSsaFileB(dir, menuFile, partFiles[0], 2.0f);
			NativeUImanager.AddBmpFile(dir, menuFile, partFiles[1]);
		}
		if (GameConfig.newGroupEnabled == 1) {
			String dir = ReportConfig.reportDir;
			String[] partFiles = PART_FILES;
			NativeUImanager.AddBmpFile(dir, "/ui/group_trade_menu.dat", partFiles[2]);
			NativeUImanager.loadSsaFileB(dir, "/ui/equip3.dat", partFiles[0], 1.0f);
			NativeUImanager.AddBmpFile(dir, "/ui/equip3.dat", partFiles[2]);
			NativeUImanager.AddBmpFile(dir, "/ui/equip3.dat", partFiles[1]);
			NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
			// cursor3 takes the x position of "null0" as it is in frame 12 of equip3, so the
			// gotoFrame call has to come first.
			cursor3 = NativeUImanager.getPartsPosition("/ui/equip3.dat", "null0")[0];
			NativeUImanager.loadSsaFileB(dir, "/ui/equip_menu_button.dat", partFiles[0], 1.0f);
			NativeUImanager.AddBmpFile(dir, "/ui/equip_menu_button.dat", partFiles[2]);
			NativeUImanager.AddBmpFile(dir, "/ui/equip_menu_button.dat", partFiles[1]);
			NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
			NativeUImanager.gotoFrame("/ui/equip_menu_button.dat", 1);
		}
		currentState = GroupState.S_INIT;
		// A positive value from getRenderParamA opens the member list, otherwise the no-group
		// screen. In the new mode the group info is also requested again.
		if (GuildInfo.getInstance().getRenderParamA() > 0) {
			state = GroupState.S_MEMBERLIST;
			if (GameConfig.newGroupEnabled == 1) {
				NativeConnection.requestGroupInfoNew();
			}
		} else {
			state = GroupState.S_NON_GROUP;
		}
		if (GameConfig.newGroupEnabled == 1) {
			NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
			menuFrame = 9;
		} else if (GameConfig.legacyGroupEnabled == 1) {
			NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
			menuFrame = 8;
		} else {
			NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
			menuFrame = 4;
		}
		int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "sub_singlesize");
		// The background covers the "sub_singlesize" part. Its width and height come from the
		// part's corner coordinates.
		background = new ColorPolygon(0, 0, partsPosition[2] - partsPosition[0], partsPosition[3] - partsPosition[1]);
		background.setColors(1090519039, 1090519039, 1090519039, 1090519039);
		nameLimit = GlTextRenderer.getPartHeightAndSetFontSize("/ui/group_menu.dat", "menu_center0");
		dialog.loadResources();
		dialog.reset();
		inputText = "";
		categoryIndex = 0;
		passFilter = 0;
		groupEntries.clear();
		selectedIndex3 = 0;
		equipCount = 0;
		ownerId = PlayerActor.getInstance2().getJobId();
		selectedIndex2 = -1;
		categoryIndex2 = 0;
		elapsedTime = 0.0d;
		TextInput.clearInput();
		if (GameConfig.newGroupEnabled == 1) {
			desiredItems.clear();
			createIcon();
			UiParts uiParts = new UiParts();
			int[] colors = new int[4];
			int[] dims = new int[2];
			dims[1] = 4;
			dims[0] = 3;
			// Builds a 3×4 int grid. The same grid and colour arrays are passed to the panel for
			// both of its colour parameters.
			int[][] grid = (int[][]) Array.newInstance(Integer.TYPE, dims);
			colorButton = uiParts.new TriOptionPanel("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 47, "", "", "", "", colors, colors, grid, grid);
			for (int slot = 0; slot < 3; slot++) {
				tradeData.itemSlots[slot] = new ShopItem();
				tradeData.altItems[slot] = new ShopItem();
			}
			groupData2.loadResources();
			agencyMenu.loadResources();
			buttonAreas[0] = new Sprite();
			Sprite sprite = buttonAreas[0];
			String[] iconFiles = checkIconFiles;
			sprite.loadFromZip("ui.zip", iconFiles[0]);
			buttonAreas[1] = new Sprite();
			buttonAreas[1].loadFromZip("ui.zip", iconFiles[1]);
			Sprite sprite1 = buttonAreas[0];
			int limitCopy1 = nameLimit;
			// The check icons are sized to twice the height returned for the menu text part.
			sprite1.setSize(limitCopy1 * 2, limitCopy1 * 2);
			Sprite sprite3 = buttonAreas[1];
			int limitCopy2 = nameLimit;
			sprite3.setSize(limitCopy2 * 2, limitCopy2 * 2);
			loadCurrentGroup();
			resetFlags();
			openColorDialog();
			count = 0;
			colIndex = 0;
			openSlotDialog();
		}
		overlay = null;
	}

	public void mergeStackItem(ShopItem item) {
		int remaining = item.getCount();
		// Walks the existing right-side stacks from last to first, topping up each one that
		// matches on variant and attack before any leftover is placed in a new slot.
		for (int index = tradeData.rightItems.size() - 1; index >= 0; index--) {
			if (item.getVariant() != ((ShopItem) tradeData.rightItems.get(index)).getVariant() || item.getAttack() != ((ShopItem) tradeData.rightItems.get(index)).getAttack()) {
				continue;
			}
			ShopItem existing = (ShopItem) tradeData.rightItems.get(index);
			int sum = existing.getCount() + remaining;
			int swap;
			// Stacks cap at 99. Example: an existing stack of 90 plus 25 incoming makes 115, so
			// the stack is set to 99 and 16 carries on to the next matching stack.
			remaining = 99;
			if (sum > 99) {
				sum -= 99;
				swap = sum;
				sum = remaining;
				remaining = swap;
			} else {
				remaining = 0;
				// A negative sum swaps into remaining and the stack becomes 0, so the slot below
				// is replaced with an empty item and the negative count keeps going through the
				// loop.
				if (sum < 0) {
					swap = sum;
					sum = remaining;
					remaining = swap;
				}
			}
			if (sum > 0) {
				existing.setCount(sum);
			} else {
				// A stack whose total is zero or less is replaced with an empty ShopItem rather
				// than removed, so the list keeps its size and later indexes stay valid.
				tradeData.rightItems.set(index, new ShopItem());
			}
			if (remaining == 0) {
				return;
			}
		}
		// Whatever the matching stacks could not absorb goes into the slot at hitIndex, and only
		// when it is positive. The item passed in has its count changed, and a clone is what gets
		// stored.
		item.setCount(remaining);
		if (item.getCount() > 0) {
			tradeData.rightItems.set(hitIndex, item.clone());
		}
	}
    public static boolean tradeRequested = false;
    private ColorPolygon ssaRenderer2;
    private int pinCode;
    private short selectedChannel;
    private int agencyIndex;
    private int groupId;
    private Sprite[] arrows;

    // Adds the item to matching stacks (at most 99 each); any rest goes into the hit slot.
    public void mergeItem(ShopItem item) {
        // The loop starts at the end of rightItems, so the last matching stacks are filled first.
        // temp carries what is still to be placed; a negative count takes items away instead of
        // adding them.
        int temp = item.getCount();
        for (int i = ((this.tradeData.rightItems.size() - 1)); i >= 0; i--) {
            // Stacks are matched only by variant; an entry whose variant differs is skipped,
            // whatever its count.
            if (item.getVariant() == ((ShopItem) this.tradeData.rightItems.get(i)).getVariant()) {
                int reValue;
                ShopItem section = (ShopItem) this.tradeData.rightItems.get(i);
                reValue = section.getCount() + temp;
                // A stack holds at most 99. For example, a stack of 95 plus 10 becomes 99 and temp
                // carries 6 to the next match.
                if (reValue > 99) {
                    temp = reValue - 99;
                    reValue = 99;
                } else {
                    temp = 0;
                    // A negative sum empties the stack and carries the deficit on. For example, a
                    // stack of 3 with temp -5 leaves temp -2 for the next match.
                    if (reValue < 0) {
                        temp = reValue;
                        reValue = 0;
                    }
                }
                if (reValue > 0) {
                    section.setCount(reValue);
                } else {
                    this.tradeData.rightItems.set(i, new ShopItem());
                }
                // Once nothing is left to place or take, the method stops without touching the hit
                // slot.
                if (temp == 0) {
                    return;
                }
            }
        }

        // Whatever was not absorbed is written back into the passed item, so the caller sees the
        // leftover count, which may be zero or negative.
        item.setCount(temp);

        // Only a positive remainder takes the hit slot. It overwrites whatever is at hitIndex, and
        // a clone is stored so the caller's item stays separate.
        if (item.getCount() > 0) {
            this.tradeData.rightItems.set(this.hitIndex, item.clone());
        }
    }

    /**
     * Group chat counts as active when channel 0 or channel 3 reports state 1 or 2. Channel 3 is
     * asked only when channel 0 is in neither state.
     */
    public boolean isGroupChatActive() {
        int groupChatState = NativeConnection.getGroupChatState(0);
        if (groupChatState != 1 && groupChatState != 2) {
            groupChatState = NativeConnection.getGroupChatState(3);
            if (groupChatState != 1 && groupChatState != 2) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onStop() {
        // The dialog is dismissed and the caches, entries and groupEntries are cleared before any
        // release. This way nothing is left showing from data that is being cleared.
        this.dialog.dismiss();
        this.cache.clear();
        this.entries.clear();
        this.groupEntries.clear();

        // groupInfo is nulled after release so that the draw, input and update paths, which all
        // test it for null, no longer use it.
        if (this.groupInfo != null) {
            this.groupInfo.release();
            this.groupInfo = null;
        }

        if (this.colorButton != null) {
            this.colorButton.releaseResources();
        }

        // These members are only used by the new UI, so only that layout unloads the equip SSA
        // files, clears the agency flag and dirty, and resets the trade cancel for the current
        // group.
        if (GameConfig.newUiMode == 1) {
            this.agencyMenu.onStop();
            this.groupData2.onStop();
            this.drawer.release();
            NativeUImanager.deleteSsaFile("/ui/equip3.dat");
            NativeUImanager.deleteSsaFile("/ui/equip_menu_button.dat");
            agencyRequested = false;
            this.dirty = false;
            NativeConnection.resetGroupTradeCancel(GuildInfo.getInstance().getRenderParams().groupId);
        }
        if (this.overlay != null) {
            this.overlay.release();
            this.overlay = null;
        }
    }

    /**
     * Width and height come from 64 by 32 scaled by the screen scale. For example, a scale of 1.5
     * gives 96 by 48. The x offset is taken from the target width minus 48 scaled by X.
     */
    public void createIcon() {
        this.drawer = new HitSprite();
        this.drawer.loadFromZip("ui.zip", "ui/icon/chat2.dat");
        this.drawer.setSize((int)(64.0f * GlTextRenderer.getScreenInfo().getScaleX()), (int)(32.0f * GlTextRenderer.getScreenInfo().getScaleY()));
        this.drawer.setOffset(GlTextRenderer.getTargetWidth() - (int)(48.0f * GlTextRenderer.getScreenInfo().getScaleX()), 0);
    }

    public void isAboveLevelCap() {
        // The font size is set on every pass, before any state draws its text.
        GlTextRenderer.setFontSize(this.nameLimit);
        switch (this.currentState) {
            case S_NON_GROUP:
                drawSearchMenu();
                break;
            case S_SEARCH:
                drawMenuLabels();
                break;
            case S_SEARCH_LIST:
                drawSearchResults();
                break;
            case S_ENTER_INPUT_PASS:
                drawPasswordInput();
                break;
            case S_ENTER_ROOM:
                if (GameConfig.newUiMode == 1) {
                    // In the new UI, category 3 with a nonzero tradeMode draws the trade layout:
                    // mode 1 selection, mode 2 creation (agency), mode 3 order. Every other case
                    // falls back to drawSettingMenu2.
                    if (this.groupDraft.category == 3) {
                        if (this.tradeData.tradeMode != 0) {
                            if (this.tradeData.tradeMode == 1) {
                                drawMenu();
                                showTradeMenu();
                                drawRoomInfo();
                                finishDraw();
                            } else if (this.tradeData.tradeMode == 2) {
                                drawMenu();
                                drawTradeAgency();
                                drawRoomInfo();
                                finishDraw();
                            } else if (this.tradeData.tradeMode == 3) {
                                drawMenu();
                                drawOrderInfo();
                                drawRoomInfo();
                                finishDraw();
                            } else {
                                drawSettingMenu2();
                            }
                            // updateSelection runs only on the trade path; the break right after
                            // it skips the fallback drawSettingMenu2.
                            updateSelection();
                            break;
                        }
                    }
                    drawSettingMenu2();
                } else {
                    drawSettingMenu2();
                }
                break;
            case S_DECISION:
            case S_SETTING_CHECK:
                if (GameConfig.newUiMode != 1) {
                    drawSettingScreen();
                    break;
                } else if (this.groupDraft.category != 3) {
                    drawSettingScreen();
                } else if (this.tradeData.tradeMode != 0) {
                    if (this.tradeData.tradeMode == 1) {
                        drawMenu();
                        showTradeMenu();
                        // The confirmation state draws the same trade layout as the decision state
                        // but without the room info panel.
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else if (this.tradeData.tradeMode == 2) {
                        drawMenu();
                        drawTradeAgency();
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else if (this.tradeData.tradeMode == 3) {
                        drawMenu();
                        drawOrderInfo();
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else {
                        drawSettingScreen();
                    }
                } else {
                    drawSettingScreen();
                }
                updateSelection();
                break;
            case S_ENTER_CHECK:
                // The confirm dialog draws in its plain form unless this is the new UI with a
                // category 3 group in a trade mode. In that case the sub menu frames are drawn
                // around the input dialog, and only while it is showing.
                if (GameConfig.newUiMode != 1 || !(this.groupDraft.category == 3 && this.tradeData.tradeMode != 0)) {
                    showConfirmDialog();
                    break;
                } else {
                    if (this.dialog.isShowing()) {
                        this.ssaRenderer.draw();
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
                        this.dialog.drawWithInput();
                        // subFrameMode 1 leaves the sub menu on frame 10; otherwise it is left on
                        // frame 4.
                        if (GameConfig.subFrameMode == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                        }
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
                    }
                    break;
                }
            case S_CREATE_SUCCESS:
                currentSet();
                break;
            case S_CREATE_FAIL:
                currentSet();
                break;
            case S_MEMBERLIST:
                drawMenu();
                break;
            case S_SETTING_CHANGE:
                drawSettingChange();
                break;
            case S_SETTING_PASS:
                drawSettingPass();
                break;
            case S_CREATE_SETTING:
            case S_CREATE_MEMBER:
                getIgnite();
                break;
            case S_CREATE_PASS:
                getExtras();
                break;
            case S_MEMBER_TARGET:
                drawTargetMenu();
                break;
            case S_SETTING_CHANGE_MEMBER:
                drawSettingChange();
                break;
            case S_INVITE_GROUP:
                drawInviteMenu();
                break;
            case S_TRADE_NORMAL:
                drawMenu();
                finishDraw();
                break;
            case S_TRADE_SELECT:
                drawMenu();
                showTradeMenu();
                finishDraw();
                break;
            case S_TRADE_AGENCY:
                drawMenu();
                drawTradeAgency();
                finishDraw();
                break;
            case S_TRADE_ORDER:
                drawMenu();
                drawOrderInfo();
                finishDraw();
                // When dirty is set, the equip list, dialog and back button draw on top of the
                // order screen.
                if (this.dirty) {
                    this.ssaRenderer.draw();
                    drawEquipList();
                    this.dialog.drawWithInput();
                    ChatButton.getInstance().draw();
                    this.drawer.draw();
                    GlTextRenderer.setTextColor(-1);
                    ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                    break;
                }
                break;
            case S_TRADE_CONFIRM:
                if (this.tradeData.tradeMode == 1) {
                    drawMenu();
                    showTradeMenu();
                    drawTradeSide("l");
                    finishDraw();
                    // Slot 0 of the render params is compared with ownerId. The overlay with the
                    // blinking r_item hit rectangle is drawn only for a member who is not the
                    // owner and only after confirmFlag is 1.
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != this.ownerId && this.confirmFlag == 1) {
                        // The part name is built as "r_item" + agreeState + "_hit"; for example,
                        // agreeState 2 gives "r_item2_hit". cursor2 is the blinking color computed
                        // in render.
                        GlTextRenderer.drawPartRect("/ui/group_trade_menu.dat", ("r_item" + Integer.valueOf(this.agreeState).toString()) + "_hit", this.cursor2);
                        drawEquipList();
                        this.dialog.drawWithInput();
                        ChatButton.getInstance().draw();
                        this.drawer.draw();
                        GlTextRenderer.setTextColor(-1);
                        ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                    }
                    updateSelection();
                } else if (this.tradeData.tradeMode == 2) {
                    drawMenu();
                    drawTradeAgency();
                    drawTradeSide("l");
                    finishDraw();
                    updateSelection();
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != this.ownerId) {
                        // For a non-owner in agency mode, agencyStep 1 shows the dialog, and the
                        // equip list too unless activeSlot is 0. Step 2 shows the agency list
                        // instead.
                        if (this.agencyStep == 1) {
                            this.ssaRenderer.draw();
                            if (this.tradeData.activeSlot != 0) {
                                drawEquipList();
                            }
                            this.dialog.drawWithInput();
                            ChatButton.getInstance().draw();
                            this.drawer.draw();
                            GlTextRenderer.setTextColor(-1);
                            ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                        } else if (this.agencyStep == 2) {
                            this.ssaRenderer.draw();
                            drawEquipDetail();
                            ChatButton.getInstance().draw();
                            this.drawer.draw();
                            GlTextRenderer.setTextColor(-1);
                            ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                        }
                    }
                } else if (this.tradeData.tradeMode == 3) {
                    drawMenu();
                    drawOrderInfo();
                    drawTradeSide("l");
                    finishDraw();
                    updateSelection();
                }
                break;
        }
        // groupInfo draws last, so it is drawn over every state.
        if (this.groupInfo != null) {
            this.groupInfo.draw();
        }
    }

    public void onBack() {
        // While groupInfo exists it takes all input; it is released once its handleInput returns
        // true, and the state switch is skipped for that call.
        if (this.groupInfo != null) {
            if (this.groupInfo.handleInput()) {
                this.groupInfo.release();
                this.groupInfo = null;
            }
        } else {
            switch (this.currentState) {
                case S_NON_GROUP:
                    handleMenuInput2();
                    break;
                case S_SEARCH:
                    handleSearchInput2();
                    break;
                case S_SEARCH_LIST:
                    handleEntryList();
                    break;
                case S_ENTER_INPUT_PASS:
                    handleSearchInput();
                    break;
                case S_ENTER_ROOM:
                    handleJoinInput();
                    updateFlags();
                    break;
                case S_DECISION:
                    handleMenuInput();
                    break;
                case S_SETTING_CHECK:
                    handleMenuPress();
                    updateFlags();
                    break;
                case S_MEMBERLIST:
                    handleGroupMenu();
                    break;
                case S_SETTING_CHANGE:
                    handleDialogInput();
                    break;
                case S_SETTING_PASS:
                    onPasswordInput();
                    break;
                case S_MEMBER_TARGET:
                    handleTargetMenu();
                    break;
                case S_INVITE_GROUP:
                    handleInviteMenu();
                    break;
                case S_ENTER_CHECK:
                    closeDialogIfOpen();
                    break;
                case S_CREATE_FAIL:
                    closeDialog();
                    break;
                case S_CREATE_SETTING:
                    updateCreateMenu();
                    break;
                case S_CREATE_PASS:
                    updatePasswordInput();
                    break;
                case S_CREATE_SUCCESS:
                    dismissDialog();
                    break;
                case S_TRADE_NORMAL:
                    handleTradeMenuTouch();
                    break;
                case S_TRADE_SELECT:
                    // Open popups take input before the trade screen. In the selection state each
                    // popup handles input only while it is open.
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing() || this.groupData2.isVisible()) {
                        if (this.agencyMenu.isOpen()) {
                            this.agencyMenu.handleInput();
                        }
                        if (this.dialog.isShowing()) {
                            this.dialog.handleTouch();
                        }
                        if (this.groupData2.isVisible()) {
                            this.groupData2.handleInput();
                            break;
                        }
                    } else {
                        handleTradeMenuTouch();
                        handleItemHit("r");
                        onTradeMenuDown("l");
                        break;
                    }
                    break;
                case S_TRADE_AGENCY:
                    // In the agency state every popup gets input whenever any one of them is open.
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing() || this.groupData2.isVisible()) {
                        this.agencyMenu.handleInput();
                        this.dialog.handleTouch();
                        this.groupData2.handleInput();
                    } else {
                        handleTradeMenuTouch();
                        handleTradeInput();
                        handleItemHit("r");
                    }
                    break;
                case S_TRADE_ORDER:
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing()) {
                        this.agencyMenu.handleInput();
                        this.dialog.handleTouch();
                        break;
                    } else if (this.dirty) {
                        handleInput();
                        return;
                    } else {
                        handleTradeMenuTouch();
                        handleTradeInput2();
                        onTradeMenuDown("r");
                        break;
                    }
                case S_TRADE_CONFIRM:
                    // A showing dialog takes the touch and blocks the rest of the confirm input
                    // for this call.
                    if (this.dialog.isShowing()) {
                        this.dialog.handleTouch();
                        return;
                    }
                    // The group owner (slot 0 id equal to ownerId) only gets the trade buttons.
                    // Other members get more handling by trade mode and step.
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id == this.ownerId) {
                        handleTradeButtons();
                        updateFlags();
                        break;
                    } else {
                        if (this.tradeData.tradeMode == 1) {
                            if (this.confirmFlag == 0) {
                                handleTradeButtons();
                                updateFlags();
                                break;
                            } else if (this.isOpen) {
                                if (ShopDialog.getInstance().checkCloseHit()) {
                                    this.isOpen = false;
                                    break;
                                } else {
                                    return;
                                }
                            } else {
                                handleTradeButtons();
                                handleInput();
                                handleItemToggle("r");
                                break;
                            }
                        } else if (this.tradeData.tradeMode == 2) {
                            if (this.agencyStep == 0) {
                                handleTradeButtons();
                                updateFlags();
                                break;
                            } else if (this.tradeData.activeSlot == 0 || this.tradeData.activeSlot == 1 || this.tradeData.activeSlot == 2) {
                                handleInput();
                                break;
                            } else {
                                return;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void render() {
        // groupInfo replaces the whole update while it exists; it is released once its update
        // returns true.
        if (this.groupInfo != null) {
            if (this.groupInfo.update()) {
                this.groupInfo.release();
                this.groupInfo = null;
                return;
            }
        } else {
            // The chat state and the state change are applied before the per-state update, so the
            // switch sees the current state.
            updateGroupChatState();
            applyState();
            switch (this.currentState) {
                case S_NON_GROUP:
                    updateIdle();
                    break;
                case S_SEARCH:
                    updateArrowAnim();
                    break;
                case S_SEARCH_LIST:
                    // Every history icon is advanced with nameLimit before the member count is
                    // refreshed.
                    for (int i = 0; i < this.history.size(); i++) {
                        ((ItemDragIcon)this.history.get(i)).update(this.nameLimit);
                    }
                    refreshMemberCount();
                    break;
                case S_CREATE_SETTING:
                    if (GameConfig.newUiMode == 1) {
                        this.animator.update(this.nameLimit);
                    }
                    drawAnimations();
                    break;
                case S_CREATE_PASS:
                    applyPasswordInput();
                    break;
                case S_CREATE_MEMBER:
                    applyCapacityInput();
                    break;
                case S_CREATE_SUCCESS:
                    openMemberList();
                    break;
                case S_CREATE_FAIL:
                    updateCreateDialog();
                    break;
                case S_ENTER_CHECK:
                    onGroupJoinResult();
                    break;
                case S_ENTER_ROOM:
                case S_DECISION:
                case S_SETTING_CHECK:
                    if (GameConfig.newUiMode == 1) {
                        updateScreen();
                    }
                    break;
                case S_SETTING_CHANGE:
                    updateGroupTitle();
                    break;
                case S_MEMBERLIST:
                    updateGroupState();
                    break;
                case S_ENTER_INPUT_PASS:
                    updateWordInput();
                    break;
                case S_SETTING_CHANGE_MEMBER:
                    applyGroupSizeInput();
                    break;
                case S_SETTING_PASS:
                    applyPasswordInput();
                    break;
                case S_MEMBER_TARGET:
                    updateMemberTarget();
                    break;
                case S_INVITE_GROUP:
                    updateListCount();
                    break;
                case S_TRADE_NORMAL:
                    updateScreen();
                    break;
                case S_TRADE_SELECT:
                    updateScreen();
                    break;
                case S_TRADE_AGENCY:
                    updateScreen();
                    break;
                case S_TRADE_ORDER:
                    updateScreen();
                    this.colorButton.update();
                    this.groupData.layoutThumb();
                    if (this.dirty) {
                        // The equip scroll is resized to the candidate count each frame while
                        // dirty is set, so it follows changes to candidateItems.
                        this.equipScroll.onItemCountChanged(this.candidateItems.size());
                        break;
                    }
                    break;
                case S_TRADE_CONFIRM:
                    EquipState equipState = GuildInfo.getInstance().getRenderParams();
                    // Unlike draw and input, this branch reads tradeMode and activeSlot from the
                    // render params, not from tradeData.
                    if (((EquipState.EquipSlot)equipState.getSlots().get(0)).id != this.ownerId) {
                        if (equipState.tradeMode == 1) {
                            if (this.confirmFlag == 1) {
                                this.equipScroll.onItemCountChanged(this.candidateItems.size());
                                // Blinking highlight: alpha follows a sine wave
                                this.angle += 0.07d;
                                this.cursor2 = (((int)(Math.abs(Math.sin(this.angle)) * 64.0d)) << 24) + 872349696;
                            }
                        } else if (equipState.tradeMode == 2 && (equipState.activeSlot == 1 || equipState.activeSlot == 2)) {
                            this.equipScroll.onItemCountChanged(this.candidateItems.size());
                        }
                    }
                    updateScreen();
                    break;
            }
            // In the new UI the animator is updated once more after the switch, so in
            // S_CREATE_SETTING it advances twice per frame.
            if(GameConfig.newUiMode == 1) {
                this.animator.update(this.nameLimit);
            }
            // This depends on the enum order: every state declared from S_MEMBERLIST on sends the
            // screen back to S_NON_GROUP once getRenderParamA() is 0 and no dialog is showing.
            // Reordering GroupState changes which states this covers.
            if (this.currentState.ordinal() >= GroupState.S_MEMBERLIST.ordinal()) {
                if (GuildInfo.getInstance().getRenderParamA() == 0 && !this.dialog.isShowing()) {
                    // This sets state, not currentState, so the switch this frame still runs on
                    // the old currentState.
                    this.state = GroupState.S_NON_GROUP;
                }
            }
        }
    }

	}
