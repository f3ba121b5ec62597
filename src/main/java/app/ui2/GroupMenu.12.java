package app.ui2;

import app.config.GameConfig;
import app.input.TextInput;
import app.input.TouchInput;
import app.skill.CharaNameCache;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.PolygonList;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// Group menu screen: menu input, drawing of the search list, and the trade and agency flows.
public class GroupMenu extends Screen {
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

  private static final String[] menuFiles = {
      "/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat",
      "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"
  };
  private static final int[] colorPalette = {
      (int) 0xff116011, (int) 0xff116011, (int) 0xff60ff60, (int) 0xff60ff60
  };

  public static boolean isDebugMode = false;
  public static boolean agencyRequested = false;

  private HitSprite drawer;
  private GroupState state;

  // Search options
  private short categoryIndex;
  private short passFilter;
  private UiParts.Slider groupData;

  public final String[] categoryNames = {
      ISFramework.getString("group_category_all"),
      ISFramework.getString("group_category_idle"),
      ISFramework.getString("group_category_party"),
      ISFramework.getString("group_category_trade"),
      ISFramework.getString("group_category_guild"),
  };
  public final String[] passLabels = {
      ISFramework.getString("group_pass_none"),
      ISFramework.getString("group_pass_either"),
      ISFramework.getString("group_pass_only"),
  };

  // Title labels of the search result rows
  private List titleLabels = new ArrayList();

  // Trade
  private int menuCursor;
  private int hitIndex;
  private int cursor;
  private int mode;
  private String lastHitKey;
  private int confirmFlag;
  private int subState;
  private List<ShopItem> candidateItems;
  private int listCursor;
  int count;
  private int colIndex;
  private int agencyStep;
  private boolean descOpen;
  private boolean detailOpen;
  private boolean extraSelectActive;
  private int dialogType;
  private boolean dirty;
  private List<ShopItem> desiredItems;

  // UI helper classes
  private PopupDialog dialog;
  private TradeData tradeData;
  private ScrollPanel memberScroll;
  private PolygonList polygonList;
  private ColorPolygon ssaRenderer;
  private final List groupEntries;
  private AgencyMenu agencyMenu;

  private ScrollPanel equipScroll;

  public class TradeData extends GroupBase implements Cloneable {
    public final int maxItems = 4;
    public short activeSlot = 0;
    public short activeSubSlot = 0;
    public int tradeMode = 0;
    public List leftItems = new ArrayList();
    public List rightItems = new ArrayList();
    public int activity = 0;
    public int spina = 0;
    public int columns = 1;
    public int lastRow = -1;
    public int flags = 0;
    public List equipList = new ArrayList();
    public List candidates = new ArrayList();
    public String message = "";
    public ShopItem[] itemSlots = new ShopItem[3];
    public ShopItem[] altItems = new ShopItem[3];

    @Override
    public void reset() {
      super.reset();
      message = "";
    }

    public TradeData copy() {
      try {
        return (TradeData) clone();
      } catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  private enum GroupState {
    S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK,
    S_CREATE_SUCCESS, S_CREATE_FAIL, S_SEARCH, S_SEARCH_LIST, S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY,
    S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK, S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS,
    S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM
  }

  public class GroupEntry extends GroupBase {
    public ShopItem mainItem;
    public ShopItem subItem;
    public short minLevel = 0;
    public short maxLevel = 0;
    public int memberCount2 = 0;
    public int colIndex = 0;
    public int activity = 0;
    public int columns = 1;
    public int lastRow = -1;
    public int flags = 0;
    public List memberList = new ArrayList();
    public List inviteList = new ArrayList();
    public List blocked = new ArrayList();
    public List cachedList = new ArrayList();
    public int groupId = 0;
    public int leaderId = 0;
    public String leaderName = "";
    public short memberCount = 0;
    public short passFlag = 0;
  }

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
              dialog.showChoice(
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
                  ShopItem bagItem = ItemInventory.getInstance().findBagItem(shopitem1.getVariant());
                  if (bagItem != null)
                    bagItem.setCount(shopitem1.getCount());
                  continue;
                }
                ShopItem shopitem12;
                if (shopitem1.isEvent()) {
                  // Event items are matched by item id and color among the limited items, not by
                  // variant.
                  Vector vector1 = ItemInventory.getInstance().getLimitedItems();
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
    int tmp2[];
    drawSearchMenu();
    this.polygonList.drawShadows();

    tmp2 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos0");
    NativeUImanager.setPosition(
        WAVY_ARROW,
        (int) (tmp2[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (tmp2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    tmp2 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos1");
    NativeUImanager.setPosition(WAVY_ARROW2, (int) (tmp2[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (tmp2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    NativeUImanager.drawSsaOne(WAVY_ARROW);
    NativeUImanager.drawSsaOne(WAVY_ARROW2);
    tmp2 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos2");
    NativeUImanager.setPosition(WAVY_ARROW, (int) (tmp2[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (tmp2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
    tmp2 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos3");
    NativeUImanager.setPosition(WAVY_ARROW2, (int) (tmp2[0] * GlTextRenderer.getScreenInfo().getScaleX()),
        (int) (tmp2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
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
    int tmp1[];
    int tmp2[];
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
    int num4 = this.memberScroll.getTopIndex();
    // Example: with top index 3 and 10 entries, rows 3 to 7 are drawn.
    int num5 = Math.min(num4 + ex + 1, num3);
    GlTextRenderer.setupViewportRect(run_range);
    NativeUImanager.setPosition(WAVY_LIST, 0, 0);

    int[] pos_title = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_col3_str);
    int[] pos_leader = NativeUImanager.getPartsPosition(WAVY_LIST, svar_search_leader_str);
    if (GameConfig.rightAlignCategory == 1) {
      tmp1 = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_acid_right);
    } else {
      tmp1 = NativeUImanager.getPartsPosition(WAVY_LIST, svar_group_acid_str);
    }
    tmp2 = NativeUImanager.getPartsPosition(WAVY_LIST, svar_search_num_str);

    // With scrolling titles, the title bounds are moved by the viewport's left edge, because
    // TitleLabel draws relative to the run range.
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
        if (entry.passFlag == 0) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(0xFFC86464);
        }
        // titleLabels must hold an entry for every visible row index, or this get throws.
        if (GameConfig.scrollTitles == 1) {
          ((TitleLabel) this.titleLabels.get(idx)).setBounds(pos_title);
          ((TitleLabel) this.titleLabels.get(idx)).setText(entry.name);
          ((TitleLabel) this.titleLabels.get(idx)).draw(run_range, pos_y_in_list);
          // The title label changes the viewport, so the list viewport is set up again before the
          // next text is drawn.
          GlTextRenderer.setupViewportRect(run_range);
        } else {
          GlTextRenderer.drawText(entry.name, pos_title[0], pos_y_in_list + pos_title[1]);
        }

        if (GameConfig.rightAlignCategory == 1) {
          GlTextRenderer.drawTextRightAligned(this.categoryNames[entry.category], tmp1[0], pos_y_in_list + tmp1[1]);
        } else {
          GlTextRenderer.drawText(this.categoryNames[entry.category], tmp1[0], pos_y_in_list + tmp1[1]);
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
        } else if (entry.passFlag == 0) {
          GlTextRenderer.setTextColor(0xffffffff);
        } else {
          GlTextRenderer.setTextColor(0xFFC86464);
        }
        // The count and "/capacity" are drawn at the same spot. The leading spaces in the second
        // string push the capacity past the two-digit count.
        GlTextRenderer.drawText(String.format("%1$2d", entry.memberCount), tmp2[0], tmp2[1] + pos_y_in_list);
        GlTextRenderer.drawText("  /" + String.format("%1$2d", entry.capacity), tmp2[0], tmp2[1] + pos_y_in_list);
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

              resetTradeDraft();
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

}
