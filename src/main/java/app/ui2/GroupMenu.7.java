package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.input.TextInput;
import app.scene.SceneMode;
import app.skill.CharaNameCache;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMenu extends Screen {
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private GroupState state;
    private GroupState currentState;
    private int selectedIndex3;
    private int equipCount;
    private int selectedIndex2;
    private int categoryIndex2;
    private String blacklistName;
    private int ownerId;
    private double elapsedTime;
    private ButtonBar overlay;
    public final String[] passLabels = {ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only")};
    public final String[] targetNames = {ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"),
            ISFramework.getString("targetmenu_target")};
    private int itemIndex;
    private int cursor;
    private int confirmFlag;
    private int agreeState;
    private List candidateItems;
    private int cursor3;
    int count;
    private int colIndex;
    private List desiredItems;
    private MessageDialog dialog;
    private TradeData tradeData;
    private ScrollPanel memberScroll;
    private ScrollPanel createExtractWidget;
    private ScrollPanel createColorWidget;
    private final ConcurrentHashMap cache;
    private final List entries;
    private int counter;
    private MailComposer groupInfo;
    private ScrollPanel equipScroll;
    public static boolean agencyRequested = false;

	private void reset() {
		MenuMode.setMode(4);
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
				if (list.size() > 1 && ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)) != null && !ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).isPlainItem()) {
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
						this.candidateItems.add(ItemInventory.getInstance().findBagItem(n4));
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
				} else if (ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)) != null && ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).isPlainItem() && !ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).isEvent()) {
					int n5 = ItemInventory.getInstance().countItemsOfId(ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).getItemId());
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
				} else if (ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)) != null && ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).isEvent()) {
					// Event items are counted per item id and kind (the attack value), and only
					// slots of the same kind are subtracted.
					short s2 = ((ShopItem)this.tradeData.leftItems.get(this.agreeState)).getAttack();
					int n7 = ItemInventory.getInstance().sumCountByIdAndKind(ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).getItemId(), s2);
					int n8 = 0;
					for (n8 = 0; n8 < this.agreeState + 1; ++n8) {
						if (((ShopItem)this.tradeData.leftItems.get(n8)).getAttack() != s2) continue;
						n7 -= ((ShopItem)this.tradeData.leftItems.get(n8)).getSlotNum();
					}
					if (n7 >= 0) {
						int n9 = 0;
						Iterator iterator = ItemInventory.getInstance().getLimitedItems().iterator();
						while (iterator.hasNext()) {
							ShopItem shopItem = (ShopItem)iterator.next();
							if (shopItem.getItemId() != ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)).getItemId() || shopItem.getAttack() != s2) continue;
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
					if (ItemInventory.getInstance().findBagItem((Integer)list.get((int)0)) != null && !bl2) {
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
					GuildMember fi5 = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance().getJobId());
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
					this.openPaidFeature(this.equipCount);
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

	public class TradeData
	extends GroupBase
	implements Cloneable {
		/**
		 * slotCount is fixed at 4, while the other per-slot arrays hold three entries.
		 */
		public final int slotCount = 4;
		public short activeSlot = 0;
		public short activeSubSlot = 0;
		public int tradeMode = 0;
		public List leftItems;
		public List rightItems;
		public int cost = 0;
		public int confirmed = 0;
		public int multiplier = 1;
		public int selectedSlot = -1;
		public int pending = 0;
		public List equipList = new ArrayList();
		public List candidates = new ArrayList();
		public String message = "";
		public ShopItem[] itemSlots = new ShopItem[3];
		public ShopItem[] altItems = new ShopItem[3];

		public TradeData() {
			super();
			this.leftItems = new ArrayList();
			this.rightItems = new ArrayList();
		}

		@Override
		public void clear() {
			super.clear();
			this.message = "";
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
	}

	private static enum GroupState {
		S_INIT,
		S_NON_GROUP,
		S_CREATE_SETTING,
		S_CREATE_PASS,
		S_CREATE_MEMBER,
		S_DECISION,
		S_SETTING_CHECK,
		S_CREATE_SUCCESS,
		S_CREATE_FAIL,
		S_SEARCH,
		S_SEARCH_LIST,
		S_TRADE_NORMAL,
		S_TRADE_SELECT,
		S_TRADE_AGENCY,
		S_TRADE_ORDER,
		S_ENTER_ROOM,
		S_ENTER_INPUT_PASS,
		S_ENTER_CHECK,
		S_MEMBERLIST,
		S_SETTING_CHANGE,
		S_SETTING_PASS,
		S_SETTING_CHANGE_MEMBER,
		S_MEMBER_TARGET,
		S_INVITE_GROUP,
		S_TRADE_CONFIRM;

	}

}
