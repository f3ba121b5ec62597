/*
 * The scene calls getState once a frame, then handleTouch and the three draw calls. getState first
 * serves the one-shot flags and the notice; then, when nextMenu differs from currentMenu, it stops
 * the screen in screenMenu and starts the one asked for; last, it updates the open screen. The
 * update, touch and draw switches dispatch on screenMenu rather than currentMenu, so a request
 * that startScreen turns down leaves no screen running while currentMenu holds the new id. Screens
 * are made on first use and kept, except the ranking, the relic board and the menu list, which are
 * made fresh each opening.
 */
package app.ui2;

import app.config2.FileSizeTable;
import app.input.TextInput;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.scene.ShopScene;
import app.ui.ChatLogView;
import app.skill.FortuneScreen;
import app.skill.IslandMenu;
import app.skill.PromptRegistry;
import app.ui.ChatLogView;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import game.battle.MobCache;

import java.io.IOException;

/**
 * The field's menu controller: takes the menu requests the screens send on the next frame, opens
 * the screen of the menu asked for and closes the one before, and holds the windows it opens
 * itself (the notice and the fortune).
 *
 * Menu ids and their screens, as the callers name them: 33 equipment (ShortcutManager's
 * "item_equip", GameScene), 35 production ("product_production"), 41 party, 42 guild, 43 friend
 * list, 44 group, 47 target, 49 post, 56 fixed phrase, 153 online status (ShortcutManager's
 * shortcut kinds), 17 the target menu on one character (ChatSender.sendTarget), 46 the map
 * (GameScene's map touch), 48 a mail to the character in MailScreen.pendingKey, 52 system, 53
 * blacklist, 54 filter, 71 item, 80 auto item (the slot ShortcutManager labels "auto_item_icon"),
 * 81 party lottery (the system shortcuts), 72 trade (after a trade invite), 77 recycle of the item
 * chosen in the item list (ItemListScreen, RecycleScreen), 34 the quest list and 18 the shop (the
 * system shortcuts "quest" and "shortcut_shop"), 74 the invite dialog (InviteHandler, while an
 * invite waits), and 3, 4 and 5 the menu lists that the screens go back to (the menu key opens 4).
 * Ids of this host's own, which no caller asks for: 147 the raid ranking (the list's kind 47) and
 * 148 the relic board (kind 53; it goes back to list 3).
 */
public class MainMenu extends ChatSender {
    // 1 is the field with no menu open; 4 is the menu list opened from the field.
    private static final int MENU_FIELD = 1;
    private static final int MENU_LIST = 4;
    // GameScene draws the guild menu (42) on its UI-only path, which bit 0 of the state selects.
    private static final int MENU_GUILD = 42;

    /**
     * Non-null only while the notice is open; closeNotice tears it down and nulls it.
     */
    private NoticeView notice;
    // The field asks for the notice each frame once its checks end: it opens once a field entry.
    private boolean noticeShown;
    /**
     * Non-null only after a fortune has loaded; showFortune refuses a second one while it is set.
     */
    private FortuneScreen fortune;
    /**
     * Set when a switch lands on the field, and read once through consumeClose.
     */
    private boolean closed;

    // The menu screens, made the first time their menu opens; startScreen opens them.
    private EquipMenu equipMenu;
    private ProductionScreen production;
    private PartyMenu partyMenu;
    private GuildMenu guildMenu;
    private FriendListScreen friendList;
    private GroupMenu groupMenu;
    private TargetMenu targetMenu;
    private MapScreen mapScreen;
    private MailScreen mailScreen;
    private SystemOptionScreen systemOption;
    private BlacklistScreen blacklist;
    private FilterOptionView filterOption;
    private ItemListScreen itemList;
    private TradeWindow tradeWindow;
    private RecycleScreen recycle;
    private AutoItemScreen autoItem;
    private LotteryPartyScreen lotteryParty;
    private OnlineStatusScreen onlineStatus;
    private InviteHandler invite;
    private ChannelRaidRankingScreen ranking;
    private app.relic.RelicCrystaMenu relicBoard;
    // The menu lists 3, 4 and 5 show the main-menu buttons of the first commit (IslandMenu): the
    // tabs (character, item, map, community, setting) over the entries of the list, which are
    // the screens that go back to it (3 character, 4 community, 5 setting), and in the setting
    // list the to-island button (24, the kind that follows the setting entries), which leaves the
    // field, and in the list that the menu key opens the raid ranking (47), which closes to the
    // field; MENU_OF_KIND pairs each kind with the menu it opens.
    private IslandMenu menuList;
    /**
     * The layout file whose button_hit part gives the spacing of the list buttons.
     */
    private static final String MENU_LIST_FILE = "/ui/mainmenu_buttons_en.dat";
    /**
     * Button kinds of the tab row, loaded into layout 0 of the menu list for every list.
     */
    private static final int[] LIST_TABS = {0, 1, 2, 4, 5};
    /**
     * Entry kinds per list, indexed by menu id minus 3: menu 3 takes the first row and 5 the last.
     */
    private static final int[][] LIST_ENTRIES = {{9, 10, 11, 12, 53}, {13, 14, 15, 16, 17, 18, 19, 60, 47}, {20, 21, 22, 24}};
    /**
     * Flat pairs of a kind followed by a menu id, searched two at a time; e.g. kind 13 opens menu
     * 41, kind 47 opens 147, and kind 0 goes back to list 3.
     */
    private static final int[] MENU_OF_KIND = {0, 3, 1, 71, 2, 46, 4, 4, 5, 5, 9, 33, 10, 34, 11, 35, 12, 12, 13, 41, 14, 42,
        15, 43, 16, 44, 17, 49, 18, 56, 19, 47, 20, 52, 21, 53, 22, 54, 24, 24, 60, 153, 47, 147, 53, 148};
    private app.pet.menu.PetMenuController petMenu;
    // The menu whose screen is open; 0 while none is.
    private int screenMenu;

    // The production screen holds the menu key while it produces (GameScene, menu 35).
    private final MenuWindow productionWindow = new MenuWindow() {
        public boolean isInputLocked() {
            // production stays null only until menu 35 first opens, and stopScreen resets
            // activeWindow, so this window answers only while the production screen is up.
            return production != null && production.isProducing().booleanValue();
        }

        public boolean isTextInputActive() {
            return false;
        }
    };

    // The group menu holds the menu key while its text input shows (GameScene, menu 44).
    private final MenuWindow groupWindow = new MenuWindow() {
        public boolean isInputLocked() {
            return false;
        }

        public boolean isTextInputActive() {
            return TextInput.isOpen();
        }
    };

    public static int getNextMenuId() {
        return nextMenu;
    }

    public static void goToMain() {
        setNextMenu(MENU_FIELD);
    }

    public static void showSubMenu() {
        setNextMenu(MENU_LIST);
    }

    public static void setPage(int menu) {
        setNextMenu(menu);
    }

    /**
     * Both ids go back to the field together, so the first getState sees no change and starts no
     * screen; flags left from an earlier field are dropped.
     */
    public void init() {
        currentMenu = MENU_FIELD;
        nextMenu = MENU_FIELD;
        activeWindow = null;
        noticeRequested = false;
        logoutRequested = false;
        this.noticeShown = false;
        this.closed = false;
        // The blacklist screen is made as the field starts, as the island's menu makes its own: it
        // asks for the lists that containsAcid reads for the target menu and the invites.
        this.blacklist = new BlacklistScreen();
    }

    public void release() {
        // Ends the notice and the fortune before the open screen; stopScreen then clears
        // screenMenu and activeWindow.
        closeNotice();
        closeFortune();
        stopScreen();
    }

    public void pause() {
        // Only the notice closes on pause; the open menu screen stays as it is.
        closeNotice();
    }

    public void refreshStatus() {
        ShortcutManager.getInstance().updateSlotsState();
    }

    public void handleShortcutRead() {
        ShortcutManager.getInstance().loadFromServer();
    }

    // Takes the requests of the last frame and runs the open screen. The scene draws the field
    // under every menu but the guild's, which it draws on its UI-only path (bit 0 of the state).
    public int getState() {
        // The logout request only calls increment on the end-game dialog prompt, and the frame
        // goes on with the rest of its work.
        if (logoutRequested) {
            logoutRequested = false;
            PromptRegistry.Prompt.END_GAME_DIALOG.increment();
        }
        if (windowClosed) {
            windowClosed = false;
            // A closed window ends the fortune on the next frame, before any menu switch.
            closeFortune();
        }
        if (noticeRequested) {
            noticeRequested = false;
            // noticeShown allows one opening per init, so requests made after the notice has
            // closed are dropped.
            if (this.notice == null && !this.noticeShown) {
                this.noticeShown = true;
                this.notice = new NoticeView(2);
                this.notice.onStart();
                this.notice.show();
            }
        }
        if (this.notice != null) {
            this.notice.update();
            // The notice is updated before the menu switch, so a notice that closes this frame is
            // gone before the screen runs.
            if (this.notice.isClosed()) {
                closeNotice();
            }
        }
        // An invite queued by the server opens the invite dialog on the field.
        if (currentMenu == MENU_FIELD && nextMenu == MENU_FIELD && FileSizeTable.getInstance().getFirstItem() != null) {
            setNextMenu(74);
        }
        if (nextMenu != currentMenu) {
            // Going back to the field also drops an open fortune, while a switch between two menus
            // leaves it shown.
            if (nextMenu == MENU_FIELD) {
                closeFortune();
            }
            currentMenu = nextMenu;
            // A switch to the field sets closed; a switch to any other menu clears a value that
            // consumeClose has not read yet.
            this.closed = currentMenu == MENU_FIELD;
            // Stopping the old screen first also clears activeWindow, so only screens 35 and 44
            // set it again in startScreen.
            stopScreen();
            startScreen(currentMenu);
        }
        updateScreen();
        // e.g. menu 42 returns 1; every other menu, the field included, returns 0.
        return currentMenu == MENU_GUILD ? 1 : 0;
    }

    public boolean isOnField() {
        // An open notice or fortune counts as leaving the field even with no menu open, so isModal
        // and handleFieldTap report true then.
        return currentMenu == MENU_FIELD && this.notice == null && this.fortune == null;
    }

    public boolean isBusy() {
        // True from the moment of a request until the next getState takes it.
        return nextMenu != currentMenu;
    }

    public boolean isModal() {
        return !isOnField();
    }

    public boolean isChatOpen() {
        return currentMenu == 35;
    }

    public void closeAll() {
        closeNotice();
        closeFortune();
        setNextMenu(MENU_FIELD);
    }

    // True once after a menu has closed back to the field.
    public boolean consumeClose() {
        boolean wasClosed = this.closed;
        this.closed = false;
        return wasClosed;
    }

    public boolean handleTouch() {
        // While open, the notice takes every touch ahead of the fortune and the screen, and always
        // reports the touch as used.
        if (this.notice != null) {
            this.notice.handleInput();
            return true;
        }
        if (this.fortune != null) {
            return this.fortune.handleTouch();
        }
        // With neither window open, touchScreen gives the answer.
        return touchScreen();
    }

    public boolean handleFieldTap() {
        return !isOnField();
    }

    public void showFortune(int fortuneId) {
        // A fortune already shown makes later calls return at once.
        if (this.fortune != null) {
            return;
        }
        FortuneScreen screen = new FortuneScreen();
        screen.init();
        try {
            // A false result and an IOException both delete the file and leave fortune null, so
            // nothing shows.
            if (!screen.loadFortune()) {
                screen.deleteFortuneFile();
                return;
            }
        } catch (IOException e) {
            screen.deleteFortuneFile();
            return;
        }
        this.fortune = screen;
    }

    // Under the menus, on the field: the chat log (the UI-only path draws it itself).
    public void drawBackground() {
        ChatLogView.getInstance().draw();
    }

    public void draw() {
        // The menu screen is drawn first and the notice over it; drawForeground draws the fortune
        // later still.
        drawScreen();
        if (this.notice != null) {
            this.notice.draw();
        }
    }

    public void drawForeground() {
        if (this.fortune != null) {
            this.fortune.draw();
        }
    }

    private void closeNotice() {
        if (this.notice != null) {
            // onStart takes the web view off the screen as well as the layout.
            this.notice.onStart();
            this.notice = null;
        }
    }

    private void closeFortune() {
        if (this.fortune != null) {
            // The fortune's file is deleted whenever it closes, as on a failed load.
            this.fortune.deleteFortuneFile();
            this.fortune = null;
        }
    }

    /**
     * A case that ends in break records the menu in screenMenu, while a case that returns leaves
     * screenMenu at 0, the value stopScreen has just set.
     */
    private void startScreen(int menu) {
        switch (menu) {
            case 33:
                if (this.equipMenu == null) {
                    this.equipMenu = new EquipMenu();
                }
                this.equipMenu.load();
                break;
            case 35:
                if (this.production == null) {
                    this.production = new ProductionScreen();
                }
                this.production.initialize();
                activeWindow = this.productionWindow;
                break;
            case 41:
                if (this.partyMenu == null) {
                    this.partyMenu = new PartyMenu();
                }
                this.partyMenu.loadResources();
                break;
            case 42:
                if (this.guildMenu == null) {
                    this.guildMenu = new GuildMenu();
                }
                this.guildMenu.enter();
                break;
            case 43:
                if (this.friendList == null) {
                    this.friendList = new FriendListScreen();
                }
                this.friendList.open();
                break;
            case 44:
                if (this.groupMenu == null) {
                    this.groupMenu = new GroupMenu();
                }
                this.groupMenu.enter();
                // The group window reads the shared TextInput, so it reports any text input that
                // is open while this screen is up.
                activeWindow = this.groupWindow;
                break;
            case 17:
            case 47:
                // 17 and 47 share one TargetMenu; 47 opens it with no character chosen.
                if (this.targetMenu == null) {
                    this.targetMenu = new TargetMenu();
                }
                this.targetMenu.init();
                // 17 opens the menu on the character that ChatSender.sendTarget named.
                if (menu == 17) {
                    this.targetMenu.selectByUuid(getTargetId());
                }
                break;
            case 46:
                if (this.mapScreen == null) {
                    this.mapScreen = new MapScreen();
                }
                this.mapScreen.load();
                break;
            case 48:
            case 49:
                if (this.mailScreen == null) {
                    this.mailScreen = new MailScreen();
                }
                // 48 writes to the character that the caller put in MailScreen.pendingKey.
                if (menu == 48) {
                    this.mailScreen.openWithPending();
                } else {
                    this.mailScreen.open();
                }
                break;
            case 52:
                if (this.systemOption == null) {
                    this.systemOption = new SystemOptionScreen();
                }
                this.systemOption.load();
                break;
            case 53:
                if (this.blacklist == null) {
                    this.blacklist = new BlacklistScreen();
                }
                this.blacklist.loadAssets();
                break;
            case 54:
                if (this.filterOption == null) {
                    this.filterOption = new FilterOptionView();
                }
                this.filterOption.init();
                break;
            case 56:
                FixedPhraseScreen.getInstance().loadAssets();
                break;
            case 71:
                if (this.itemList == null) {
                    this.itemList = new ItemListScreen();
                }
                this.itemList.load();
                break;
            case 72:
                if (this.tradeWindow == null) {
                    this.tradeWindow = new TradeWindow();
                }
                this.tradeWindow.init();
                break;
            case 77:
                // The recycle works on the item chosen in the item list it is sent from.
                if (this.itemList == null) {
                    // Without an item list there is no chosen item, so the switch ends with no
                    // screen open while currentMenu is 77.
                    return;
                }
                if (this.recycle == null) {
                    this.recycle = new RecycleScreen();
                }
                this.recycle.load();
                // The target is read after load, from the item list's current choice at the moment
                // of the switch.
                this.recycle.setTarget(this.itemList.currentItem());
                break;
            case 80:
                if (this.autoItem == null) {
                    this.autoItem = new AutoItemScreen();
                }
                // The closed mark is cleared before load; otherwise a mark left from an earlier
                // visit would send updateScreen straight back to the field.
                this.autoItem.clearClosed();
                this.autoItem.load();
                break;
            case 81:
                if (this.lotteryParty == null) {
                    this.lotteryParty = new LotteryPartyScreen();
                }
                this.lotteryParty.open();
                break;
            case 153:
                if (this.onlineStatus == null) {
                    this.onlineStatus = new OnlineStatusScreen();
                }
                this.onlineStatus.init();
                break;
            case 147:
                // Made anew every time, so nothing carries over from an earlier opening.
                this.ranking = new ChannelRaidRankingScreen();
                this.ranking.open();
                break;
            case 148:
                this.relicBoard = new app.relic.RelicCrystaMenu();
                this.relicBoard.onEnter();
                break;
            case 3:
            case 4:
            case 5:
                this.menuList = new IslandMenu();
                // Layout 0 always holds the tab row; the entry row goes into the layout numbered
                // by the menu id, the same number that drawing and touch use later.
                this.menuList.resetLayout(0, LIST_TABS);
                this.menuList.resetLayout(menu, LIST_ENTRIES[menu - 3]);
                break;
            case 34:
                GuildQuestMenu.getInstance().load();
                break;
            case 18:
                // The shop shortcut leaves the field for the shop, as the item list's shop button
                // does.
                goToMain();
                // goToMain has already run, so even when the fight check refuses, the request
                // falls back to the field on the next frame.
                if (MobCache.getInstance().hasActiveMob()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                    return;
                }
                PlayerActor.getInstance2().saveLoginState();
                SceneManager.getInstance().fadeToScene(new ShopScene(3), ISFramework.getString("connecting"));
                return;
            case 74:
                if (this.invite == null) {
                    this.invite = new InviteHandler();
                }
                this.invite.init();
                break;
            case 12:
                if (this.petMenu == null) {
                    this.petMenu = new app.pet.menu.PetMenuController();
                }
                this.petMenu.enter();
                break;
            case 24:
                // To the island: the field's connection closes with GameScene; the island connect
                // scene finds the world's island server (kept as ISLAND_DOMAIN for the reconnection,
                // ConnectTask 1) and opens the island scene on its move menu.
                com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new app.island.IslandConnectScene());
                // Returns without setting screenMenu; the scene change takes over from here.
                return;
            default:
                // Unknown ids, and 1 for the field, open nothing and leave screenMenu at 0.
                return;
        }
        this.screenMenu = menu;
    }

    private void updateScreen() {
        // Runs the open screen for one frame; screenMenu 0, the field or a refused request, does
        // nothing.
        switch (this.screenMenu) {
            case 33:
                this.equipMenu.update();
                break;
            case 35:
                this.production.updateScreen();
                break;
            case 41:
                this.partyMenu.update();
                break;
            case 42:
                this.guildMenu.update();
                break;
            case 43:
                this.friendList.update();
                break;
            case 44:
                this.groupMenu.render();
                break;
            case 17:
            case 47:
                this.targetMenu.update();
                break;
            case 46:
                this.mapScreen.update();
                // The map's back button returns to the field it was opened from.
                if (this.mapScreen.getTouchState() == MapScreen.TouchState.TOUCH_RETURN) {
                    goToMain();
                }
                break;
            case 48:
            case 49:
                this.mailScreen.updateState();
                break;
            case 52:
                this.systemOption.update();
                break;
            case 53:
                this.blacklist.update();
                break;
            case 54:
                this.filterOption.update();
                break;
            case 56:
                FixedPhraseScreen.getInstance().update();
                break;
            case 71:
                this.itemList.updateState();
                break;
            case 72:
                this.tradeWindow.update();
                break;
            case 77:
                this.recycle.update();
                break;
            case 80:
                this.autoItem.update();
                // Its back button closes it to the field.
                if (this.autoItem.isClosed()) {
                    this.autoItem.clearClosed();
                    goToMain();
                }
                break;
            case 81:
                this.lotteryParty.update();
                break;
            case 153:
                this.onlineStatus.update();
                break;
            case 147:
                this.ranking.tick();
                break;
            case 148:
                this.relicBoard.updateFrame();
                break;
            case 34:
                GuildQuestMenu.getInstance().update();
                break;
            case 74:
                this.invite.deferInvite();
                this.invite.showInvite();
                break;
            case 12:
                this.petMenu.refresh();
                break;
            default:
                break;
        }
    }

    private boolean touchScreen() {
        switch (this.screenMenu) {
            case 33:
                this.equipMenu.onTouch();
                break;
            case 35:
                this.production.handleInput();
                break;
            case 41:
                this.partyMenu.handleTouchInput();
                break;
            case 42:
                this.guildMenu.handleInput();
                break;
            case 43:
                this.friendList.onTouch();
                break;
            case 44:
                this.groupMenu.onBack();
                break;
            case 17:
            case 47:
                this.targetMenu.updateInput();
                break;
            case 48:
            case 49:
                this.mailScreen.handleInput();
                break;
            case 52:
                this.systemOption.handleTouch();
                break;
            case 53:
                this.blacklist.handleInput();
                break;
            case 54:
                this.filterOption.handleInput();
                break;
            case 56:
                FixedPhraseScreen.getInstance().handleInput();
                break;
            case 71:
                this.itemList.runInputState();
                break;
            case 72:
                this.tradeWindow.handleInput();
                break;
            case 77:
                this.recycle.handleTouch();
                break;
            case 80:
                this.autoItem.handleTouch();
                break;
            case 81:
                this.lotteryParty.handleTouch();
                break;
            case 147:
                this.ranking.handleInput();
                break;
            case 148:
                this.relicBoard.update();
                break;
            case 3:
            case 4:
            case 5:
                touchMenuList();
                break;
            case 34:
                GuildQuestMenu.getInstance().handleInput();
                break;
            case 74:
                this.invite.dismissDialog();
                break;
            case 12:
                this.petMenu.pollNextState();
                break;
            // The map and the online status take their touches in update.
            case 46:
            case 153:
                break;
            default:
                // With no screen open, the answer is isOnField: true only on the field with no
                // notice or fortune shown.
                return isOnField();
        }
        return true;
    }

    private void drawScreen() {
        switch (this.screenMenu) {
            case 33:
                this.equipMenu.draw();
                break;
            case 35:
                this.production.draw();
                break;
            case 41:
                this.partyMenu.drawPartyList();
                break;
            case 42:
                this.guildMenu.draw();
                break;
            case 43:
                this.friendList.draw();
                break;
            case 44:
                this.groupMenu.isAboveLevelCap();
                break;
            case 17:
            case 47:
                this.targetMenu.draw();
                break;
            case 46:
                this.mapScreen.draw();
                break;
            case 48:
            case 49:
                this.mailScreen.drawState();
                break;
            case 52:
                this.systemOption.draw();
                break;
            case 53:
                this.blacklist.drawEntries();
                break;
            case 54:
                this.filterOption.draw();
                break;
            case 56:
                FixedPhraseScreen.getInstance().draw();
                break;
            case 71:
                this.itemList.draw();
                break;
            case 72:
                this.tradeWindow.draw();
                break;
            case 77:
                this.recycle.draw();
                break;
            case 80:
                this.autoItem.draw();
                break;
            case 81:
                this.lotteryParty.draw();
                break;
            case 153:
                this.onlineStatus.draw();
                break;
            case 147:
                this.ranking.draw();
                break;
            case 148:
                this.relicBoard.draw();
                break;
            case 3:
            case 4:
            case 5:
                // The tabs sit in one row, each listStep(2) right of the last; e.g. if that step
                // is 100, tab 3 is drawn at x 300.
                for (int i = 0; i < this.menuList.getButtonCount(0); i++) {
                    this.menuList.drawButton(0, i, i * listStep(2), 0);
                }
                for (int i = 0; i < this.menuList.getButtonCount(this.screenMenu); i++) {
                    // Entries fill rows of three below the tabs: entry i goes to column i % 3 and
                    // row i / 3 + 1; e.g. entry 4 lands in column 1, row 2.
                    this.menuList.drawButton(this.screenMenu, i, i % 3 * listStep(2), (i / 3 + 1) * listStep(3));
                }
                break;
            case 34:
                GuildQuestMenu.getInstance().draw();
                break;
            case 74:
                this.invite.draw();
                break;
            case 12:
                this.petMenu.update();
                break;
            default:
                break;
        }
    }

    // The menu list's buttons stand one button_hit apart (its right edge, 2, or bottom, 3): the tabs
    // in a row at the top, the entries in rows of three below (the island's list too).
    public static int listStep(int edge) {
        // Adds 4 to the chosen edge of button_hit; the position is read from the layout file on
        // every call, for drawing and touch alike.
        return NativeUImanager.getPartsPosition(MENU_LIST_FILE, "button_hit")[edge] + 4;
    }

    // A tap on a tab or an entry of the menu list opens the menu of its kind.
    private void touchMenuList() {
        for (int t = 0; t < TouchInput.MAX_TOUCHES; t++) {
            // Only touches in the DOWN state are tested; other actions are skipped.
            if (TouchInput.getAction(t) != TouchInput.Action.DOWN) {
                continue;
            }
            int x = (int) TouchInput.getTouch(t).x, y = (int) TouchInput.getTouch(t).y;
            int kind = -1;
            // kind stays -1 until a button is hit; the loop conditions stop at the first hit, and
            // tabs are tested before entries.
            for (int i = 0; kind < 0 && i < this.menuList.getButtonCount(0); i++) {
                // Each button is tested with the touch moved back by the same offset drawScreen
                // draws it at, so the test runs in the button's own layout position.
                kind = this.menuList.findTouchedButton(0, i, x - i * listStep(2), y);
            }
            for (int i = 0; kind < 0 && i < this.menuList.getButtonCount(this.screenMenu); i++) {
                kind = this.menuList.findTouchedButton(this.screenMenu, i, x - i % 3 * listStep(2), y - (i / 3 + 1) * listStep(3));
            }
            // Even indices hold kinds and odd ones menus; a kind with no pair, or -1, opens
            // nothing, and the next touch is tried.
            for (int k = 0; k < MENU_OF_KIND.length; k += 2) {
                if (MENU_OF_KIND[k] == kind) {
                    // The first touch that matches ends the search, so two taps in one frame open
                    // only one menu.
                    setNextMenu(MENU_OF_KIND[k + 1]);
                    return;
                }
            }
        }
    }

    // A screen's onStart releases all it holds (its onStop frees only the layout files), as
    // EquipMenu closes its dressup screen.
    private void stopScreen() {
        switch (this.screenMenu) {
            case 33:
                this.equipMenu.onStart();
                break;
            case 35:
                this.production.onStart();
                break;
            case 41:
                this.partyMenu.onStart();
                break;
            case 42:
                this.guildMenu.onStart();
                break;
            case 43:
                this.friendList.onStart();
                break;
            case 44:
                this.groupMenu.onStop();
                break;
            case 17:
            case 47:
                this.targetMenu.onStart();
                break;
            case 46:
                this.mapScreen.onStop();
                break;
            case 48:
            case 49:
                this.mailScreen.onStart();
                break;
            case 52:
                this.systemOption.onStart();
                break;
            case 53:
                this.blacklist.onStart();
                break;
            case 54:
                this.filterOption.onStop();
                break;
            case 56:
                FixedPhraseScreen.getInstance().release();
                break;
            case 71:
                this.itemList.onStart();
                break;
            case 72:
                // Leaving the trade window cancels a trade still open.
                this.tradeWindow.reset();
                break;
            case 77:
                this.recycle.onStop();
                break;
            case 80:
                this.autoItem.onClose();
                break;
            case 81:
                this.lotteryParty.close();
                break;
            case 153:
                this.onlineStatus.onStart();
                break;
            case 147:
                this.ranking.onStart();
                break;
            case 148:
                this.relicBoard.onStart();
                break;
            case 3:
            case 4:
            case 5:
                // The menu list object is not nulled; the next opening of 3, 4 or 5 replaces it.
                this.menuList.release();
                break;
            case 34:
                GuildQuestMenu.getInstance().onStop();
                break;
            case 74:
                this.invite.onStop();
                break;
            case 12:
                this.petMenu.onStop();
                break;
            default:
                break;
        }
        // Cleared in every case, default included, so the switches run nothing until startScreen
        // records a new screen.
        this.screenMenu = 0;
        // Any window a screen set is dropped with it, so getActiveWindow goes back to the window
        // that answers false to both questions.
        activeWindow = null;
    }
}
