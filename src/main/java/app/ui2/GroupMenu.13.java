package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class GroupMenu extends Screen {

	private static final String[] menuFiles = new String[] { "/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat",
			"/ui/group_trade_menu.dat" };
	private static final String[] PART_FILES = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };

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
	private int ownerId;
	private double elapsedTime;

	private UiParts.TriOptionPanel colorButton;

	private ActionController overlay;

	public final String[] categoryNames = { ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"),
			ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild") };

	public final String[] createLabels = { ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"),
			ISFramework.getString("group_menu_trade_create_color") };
	public final String[] targetNames = { ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"), ISFramework.getString("targetmenu_target") };

	private ItemDragIcon animator = new ItemDragIcon();
	private List history = new ArrayList();
	private int itemIndex;
	private int hitIndex;
	private int cursor;
	private int cursor2;
	private double angle;
	private int cursor3;
	int count;
	private int colIndex;
	private int agencyStep;
	private boolean isOpen;
	private List desiredItems;
	private List leftRows;
	private int nameLimit;
	private PopupDialog dialog;
	private TradeData tradeData;
	private TradeData groupDraft;
	private ScrollPanel memberScroll;
	private PolygonList polygonList;
	private ColorPolygon ssaRenderer;
	private final List groupEntries;
	private ItemSearchWindow groupData2;
	private ItemMenuDialog agencyMenu;
	private Sprite[] buttonAreas;
	private ScrollPanel equipScroll;


	public static boolean isDebugMode = false;
	public static boolean agencyRequested = false;

	static final String[] checkIconFiles = new String[] { "ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat" };


	private void drawSettingChange() { // 設定変更画面の描画
		drawGroupMenu();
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
					// The method stops here when equipCount is 0, so channels 0, 2 and 14 are
					// never set to 3 on this path and the same result is read again on the next
					// update.
					if (equipState3.equipCount == 0) {
						return;
					}
					if (GameConfig.newGroupEnabled == 1) {
						// When the request did not come from the decision screen, or the
						// member-list frame (4, 8 or 9) is showing, a settings change is being
						// applied: the member list is reloaded and shown again.
						if (currentState != GroupState.S_DECISION || menuFrame == 8 || menuFrame == 4 || menuFrame == 9) {
							if (!isDebugMode) {
								// Only the first slot's nickname goes into the chat message. This
								// assumes at least one slot whenever equipCount is not 0.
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
					applyMessage(tradeData.message);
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
			// groupEntries is shared and is always read or filled while holding its lock. history
			// gets one ItemDragIcon per entry so both lists stay the same length.
			synchronized (groupEntries) {
				loadGroupList(groupEntries);
				if (GameConfig.newGroupEnabled == 1) {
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
					if (entry.passFlag != 0) {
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
				NativeConnection.resetGroupTradeCancel(equipState4.equipCount);
				NativeConnection.setGroupChatState(15, 3);
			}
		} else {
			showTradeSummary();
			NativeConnection.setGroupChatState(16, 0);
			NativeConnection.requestGroupTradeInit(equipState4.equipCount);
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
		GlTextRenderer.drawTextCenteredAtPart(createLabels[tradeData.selectedSlot], "/ui/group_trade_menu.dat", "l_type_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_agency_use_item"), "/ui/group_trade_menu.dat", "agency_item_title_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString(""), "/ui/group_trade_menu.dat", "agency_item_center");
		drawTradeItems("r");
		TradeData draft = tradeData;
		// An empty selected slot (item id 0) shows a grey "tap to pick an item" hint instead of
		// the item name.
		if (draft.itemSlots[draft.selectedSlot].getItemId() != 0) {
			int[] hitbox = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "agency_item_center");
			TradeData draft1 = tradeData;
			int width = (int) GlTextRenderer.measureTextWidth(draft1.itemSlots[draft1.selectedSlot].getNameWithSlots());
			TradeData draft3 = tradeData;
			// Centres the item name over the part by subtracting half its measured width from
			// hitbox[2].
			draft3.itemSlots[draft3.selectedSlot].drawItemName(hitbox[2] - (width / 2), hitbox[1]);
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

	public class TradeData extends GroupBase implements Cloneable {
		public final int itemLimit;
		public short selectedSlot;
		public short subIndex;
		public int tradeMode;
		public List leftItems;
		public List rightItems;
		public int offset;
		public int cursor;
		public int pageCount;
		public int selectedIndex;
		public int flags;
		public List wantedItems;
		public List offeredItems;
		public String message;
		public ShopItem[] itemSlots;
		public ShopItem[] altItems;

		public TradeData() {
			super();
			// At most 4 items are allowed. pageCount starts at 1 and selectedIndex at -1, meaning
			// nothing is selected.
			itemLimit = 4;
			selectedSlot = 0;
			subIndex = 0;
			tradeMode = 0;
			leftItems = new ArrayList();
			rightItems = new ArrayList();
			offset = 0;
			cursor = 0;
			pageCount = 1;
			selectedIndex = -1;
			flags = 0;
			wantedItems = new ArrayList();
			offeredItems = new ArrayList();
			message = "";
			itemSlots = new ShopItem[3];
			altItems = new ShopItem[3];
		}

		@Override
		public void reset() {
			super.reset();
			message = "";
		}

		/**
		 * This is a shallow clone, so the copy shares its lists and item arrays with the source.
		 * Returns null if cloning fails.
		 */
		public TradeData copy() {
			try {
				return (TradeData) clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	private enum GroupState {
		S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, S_CREATE_FAIL, S_SEARCH, S_SEARCH_LIST, S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY, S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK, S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM;
	}

	public class GroupEntry extends GroupBase {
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
		public List cacheC = new ArrayList();
		public int groupId = 0;
		public int categoryId = 0;
		public String label = "";
		public short memberCount = 0;
		public short passFlag = 0;
		public ShopItem ownerItem;
		public ShopItem createItem;

		public GroupEntry() {
			super();
		}
	}
}
