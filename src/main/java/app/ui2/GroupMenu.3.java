package app.ui2;

import android.content.SharedPreferences;
import android.graphics.Color;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.input.TextInput;
import app.island2.IslandMainScreen;
import app.party.PartyState;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ItemInventory;
import app.skill.PartyMember;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.PolygonList;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMenu extends Screen {

    private PolygonList polygonList;
    private GroupState state;
    private GroupState currentState;
    private int counter;
    private String password;
    private int targetId;
    private int selectedIndex;
    private String blacklistName;
    private int ownerId;
    private ButtonBar overlay;
    private int cursor;
    private int focusCol;
    private String inputText;
    private int itemIndex;
    private int equipCount;
    private boolean dirty;
    private List desiredItems;
    private List inviteRows;
    private PopupDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ScrollPanel memberScroll;
    private ScrollPanel createExtractWidget;
    private ScrollPanel createColorWidget;
    private HitSprite drawer;
    private final List groupEntries;
    private final ConcurrentHashMap cache;
    private int targetAction;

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
        if (TextInput.hasText()) {
            String text = TextInput.getText();
            if (!PlayerActor.getInstance2().isSceneReady()) {
                text = TextInput.takeChars(TextInput.dropChars(text, 1), 0);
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
        int[] clipRect = this.createColorWidget.getClipRect();
        int scrollOffset = this.createColorWidget.getScrollOffset();
        int itemSize = this.createColorWidget.getItemSize();
        int firstVisible = this.createColorWidget.getFirstVisible();
        GlTextRenderer.setClipRect(clipRect);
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
                    if (this.selectedIndex == index) {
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
        GlTextRenderer.resetClip();
    }

    /**
     * Runs the member-target screen. If the target is no longer in the render slots, the screen
     * returns to the member list and the dialog is dropped. Once the dialog is confirmed with
     * selection 0, the action picked in targetAction runs on targetId.
     */
    private void updateMemberTarget() {
        if (GuildInfo.getInstance().getRenderParams().findSlot(this.targetId) == null) {
            this.targetId = 0;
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
                switch (this.targetAction) {
                    case 0:
                        this.sendRequest(this.targetId);
                        break;
                    case 1:
                        this.inviteFriend(this.targetId);
                        break;
                    case 2:
                        this.inviteGuild(this.targetId);
                        break;
                    case 3:
                        if (VicinageManager.getInstance().getPlayer(this.targetId) != null) {
                            this.openProhibitUi(this.targetId);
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
                                NativeConnection.requestGroupAssignmentNew(this.targetId);
                                break;
                            }
                            NativeConnection.requestGroupAssignment(this.targetId);
                            break;
                        }
                    case 5:
                        if (GameConfig.groupApiMode == 1) {
                            NativeConnection.requestGroupKickNew(this.targetId);
                            break;
                        }
                        NativeConnection.requestGroupKick(this.targetId);
                        break;
                    case 6:
                        if (GameConfig.blacklistApiMode == 1) {
                            NativeConnection.customerBlackListAdd(this.targetId, this.blacklistName);
                        } else {
                            NativeConnection.blacklistAdd(this.targetId, this.blacklistName);
                        }
                        // Kicking from the group is only attempted when that option is on and the
                        // local player is the group leader.
                        if (BlacklistOptions.getInstance().isGroupKickEnabled()
                                && GuildInfo.getInstance().getLeaderId() == PlayerActor.getInstance2().getCharacterId()) {
                            if (GameConfig.groupApiMode == 1) {
                                NativeConnection.requestGroupKickNew(this.targetId);
                            } else {
                                NativeConnection.requestGroupKick(this.targetId);
                            }
                        }
                        // Kicking from the party requires that the target is in the party list,
                        // that the local player's entry is leader, and that the party is active.
                        if (BlacklistOptions.getInstance().isPartyKickEnabled()) {
                            PartyMember member = GuildInfo.getInstance().getPartyList().findMember(this.targetId);
                            PartyMember self = GuildInfo.getInstance().getPartyList()
                                    .findMember(PlayerActor.getInstance2().getCharacterId());
                            if (member != null && self.isLeader() && PartyState.getInstance().isActive()) {
                                NativeConnection.partyKick(this.targetId);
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
        if (TextInput.hasText()) {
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
        if (TextInput.hasText()) {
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
            if (!FileSizeTable.getInstance().isPaidCourse()) {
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
            if (NativeConnection.isConnected()) {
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
        if (TextInput.hasText()) {
            if (TextInput.getText().length() == this.tradeData.slotCount) {
                this.password = TextInput.getText();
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

    /**
     * Shared group settings. Capacity always starts at maxCap, and category always starts at 1.
     */
    public abstract class GroupBase {

        public final short minCap = 1;

        public final short maxCap = 24;

        private final int baseFontHeight = 16;

        private final int baseLineHeight = 16;

        public final int rowHeight = 20;

        private final int iconSize = 32;
        public String name;
        public short category;
        public short capacity;

        public GroupBase() {
            this.name = "";
            this.category = (short) 1;
            this.capacity = this.maxCap;
        }

        public void reset2() {
            this.name = "";
            this.category = (short) 1;
            this.capacity = this.maxCap;
        }

        /**
         * Also serves as the maximum name length in updateGroupTitle.
         */
        public int getRowHeight() {
            if (GameConfig.groupApiMode == 1) {
                return 32;
            }
            int displayType = GameConfig.displayType;
            return this.baseFontHeight;
        }
    }

    public class TradeData extends GroupBase implements Cloneable {
        public final int slotCount = 4;
        public short activeSlot = 0;
        public short activeSubSlot = 0;
        public int tradeMode = 0;
        public List leftItems = new ArrayList();
        public List rightItems = new ArrayList();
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
        }

        @Override
        public void reset2() {
            super.reset2();
            this.message = "";
        }

        /**
         * Despite its name, this returns a shallow copy made by Object.clone. The lists and arrays
         * are shared with the original, not copied. Because the class implements Cloneable, the
         * catch branch is not reached.
         */
        public TradeData reset() {
            try {
                return (TradeData) super.clone();
            } catch (CloneNotSupportedException ignored) {
                return null;
            }
        }

    }

    private enum GroupState {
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
        S_TRADE_CONFIRM
    }
}
