package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config2.VicinageManager;
import app.input.TouchInput;
import app.player.FieldCharacter;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.lang.reflect.Field;
import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The field's menus: the menu key's list and its tabs, and the shortcut slots that open a menu on
 * the field and the island's window off it.
 */
@RunWith(standin.PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class MainMenuTest {
    private static boolean surfaced;
    private MainMenu menu;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(ISFramework.class).setup();
        // The phone's surface comes up once, as the launcher (PhoneRun) brings it, for the text
        // renderer (its text sprites stay with the stand-in renderer across the tests).
        if (!surfaced) {
            surfaced = true;
            standin.Surface.open();
        }
        // The layouts' scale to the screen, which the stand-ins' reset after each test forgets.
        NativeUImanager.setResolution(480, 320, app.ui.GlTextRenderer.getScreenWidth(), app.ui.GlTextRenderer.getScreenHeight());
        NativeConnection.setIslandMode(0);
        menu = new MainMenu();
        menu.init();
    }

    // What the stand-ins and the field keep goes, so that other tests start from the start.
    @After
    public void leave() {
        menu.release();
        NativeConnection.setIslandMode(0);
        VicinageManager.getInstance().getPlayers().clear();
        app.skill.GuildInfo.getInstance().setRenderParams(new app.skill.EquipState());
        standin.ShadowNativeUImanager.reset();
        standin.World.reset();
        standin.NativeCalls.clear();
        app.config.GameConfig.scrollTitles = app.config.GameConfig.groupSystemVersion = 0;
    }

    // A tap on the menu list's button at column col, row row (row 0 holds the tabs).
    private void tapListButton(int col, int row) {
        int[] hit = NativeUImanager.getPartsPosition("/ui/mainmenu_buttons_en.dat", "button_hit");
        float x = (hit[0] + hit[2]) / 2f + col * (hit[2] + 4), y = (hit[1] + hit[3]) / 2f + row * (hit[3] + 4);
        TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.handleTouch();
        TouchInput.reset();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            FrameTimer.tickFrame();
            menu.getState();
            menu.draw();
            standin.Listing.endFrame();
        }
    }

    private static boolean shows(String text) {
        return standin.Listing.texts().keySet().stream().anyMatch(shown -> shown.endsWith(" " + text));
    }

    private void tapPart(String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
        menu.handleTouch();
        TouchInput.reset();
    }

    @Test
    public void theMenuKeysListOpensItsEntriesAndItsTabsOpenTheOtherLists() {
        MainMenu.showSubMenu();
        menu.getState();
        menu.draw();
        tapListButton(0, 1);
        assertEquals(41, MainMenu.getNextMenu());

        MainMenu.showSubMenu();
        tapListButton(4, 0);
        assertEquals(5, MainMenu.getNextMenu());
        menu.getState();
        menu.draw();
        tapListButton(1, 1);
        assertEquals(53, MainMenu.getNextMenu());
    }

    @Test
    public void theTargetMenuOnANameInvitesThatCharacterAsAFriend() {
        standin.NativeCalls.serve("NativeConnection.convertCharaID", args -> new byte[4]);
        FieldCharacter other = new FieldCharacter();
        other.setId(7);
        VicinageManager.getInstance().getPlayers().put(7, other);
        ChatSender.sendTarget(7);
        frames(2);
        assertEquals(17, MainMenu.getCurrentMenu());
        standin.Listing.takeEvents();
        tapPart("/ui/target_command.dat", "friend_hit");
        frames(1);
        assertEquals(1, MainMenu.getCurrentMenu());
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("friendInvite(7)"));
    }

    // A touch down and up just below a part's top edge (a list picks its first row there; a list
    // and a dialog act as the touch comes up).
    private void tapUp(String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, (r[0] + r[2]) / 2f, r[1] + 1, 0));
            menu.handleTouch();
            frames(1);
        }
        TouchInput.reset();
    }

    @Test
    public void theGroupSearchListsTheGroupsFoundAndOneJoinedShowsItsMembersAndIsLeft() {
        standin.World.set("player.character", "1002");
        MainMenu.setNextMenu(44);
        frames(2);
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        tapPart("/ui/group_menu.dat", "button_hit1");
        frames(3);
        assertTrue(shows("Night owls"));
        // The first group (Hunters: Juno), enter, the joined message's OK (a first tap selects, a
        // second confirms); then leave, yes.
        tapUp("/ui/group_menu.dat", "scroll_hit");
        frames(2);
        String[][] taps = {{"/ui/group_menu_sub.dat", "dialog_button_hit0"}, {"dialog_ex.dat", "button0_hit"}, {"dialog_ex.dat", "button0_hit"}};
        for (String[] tap : taps) {
            tapUp(tap[0], tap[1]);
            frames(3);
        }
        assertTrue(shows("Juno") && shows("Bren"));
        String[][] leave = {{"/ui/group_menu.dat", "menu_button_hit2"}, {"dialog_ex.dat", "button0_hit"}, {"dialog_ex.dat", "button0_hit"}};
        for (String[] tap : leave) {
            tapUp(tap[0], tap[1]);
            frames(3);
        }
        assertTrue(shows("group_search") && !shows("Hunters"));
    }

    /** Alma leads the party, so Bren, a member, may leave it. */
    @Test
    public void aMemberWhoIsNotTheLeaderLeavesTheParty() throws Exception {
        standin.World.set("player.character", "1002");
        app.player.PlayerActor.getInstance2().setAvatarUuid(1002);
        NativeConnection.refreshParty();
        // The start area, a normal field ([area modes]), where the party's leave acts.
        Field area = app.field.MapManager.class.getDeclaredField("currentArea");
        area.setAccessible(true);
        area.set(app.field.MapManager.getInstance(), new app.field.FieldObjectHolder(100));
        MainMenu.setNextMenu(41);
        frames(2);
        tapPart("/ui/party.dat", "mw_escape_hit");
        for (int tap = 0; tap < 2; tap++) {
            frames(1);
            tapPart("dialog.dat", "dialogbutton_hit0");
        }
        frames(1);
        assertTrue(standin.Listing.takeEvents().toString().contains("partyRemove()"));
        NativeConnection.refreshParty();
        assertEquals(0, app.skill.GuildInfo.getInstance().getInviteList().getMembers().size());
    }

    /** The system options' initialize turns party-only drawing (key 6) off again. */
    @Test
    public void theSystemOptionsInitializeTurnsPartyOnlyDrawingOff() {
        // Party-only drawing on; the options' screen sets the field's chat log, as the field has it.
        SettingsManager.getInstance().setSetting(6, 0);
        app.ui.ChatLogView.getInstance().init();
        ShortcutManager.getInstance().load();
        MainMenu.setNextMenu(52);
        frames(3);
        tapPart("/ui/systemoption_main.dat", "button_hit1");
        for (int tap = 0; tap < 2; tap++) {
            frames(1);
            tapPart("dialog.dat", "dialogbutton_hit0");
        }
        frames(1);
        assertTrue(standin.Listing.takeEvents().toString().contains("setDrawPartyOnly(0)"));
        assertEquals(1, SettingsManager.getInstance().readSetting(6));
    }

    /** The system options' sound page: a tap on the middle of the BGM track sets it to half. */
    @Test
    public void aTapOnTheMiddleOfTheBgmTrackSetsTheVolumeToHalf() throws Exception {
        app.ui.ChatLogView.getInstance().init();
        MainMenu.setNextMenu(52);
        frames(3);
        tapPart("/ui/systemoption_main.dat", "c_button_hit1");
        frames(2);
        Object options = read(menu, MainMenu.class, "systemOption");
        Object slider = read(read(options, SystemOptionScreen.class, "bgmSetting"), OptionPanel.ValueOptionItem.class, "slider");
        int[] area = (int[]) read(options, SystemOptionScreen.class, "scrollHitRect");
        int[] track = (int[]) read(slider, slider.getClass(), "rangeBounds");
        int[] knob = (int[]) read(slider, slider.getClass(), "knobBounds");
        int[] size = (int[]) read(slider, slider.getClass(), "knobSize");
        float x = area[0] + (track[0] + track[2]) / 2 + size[0] / 2, y = area[1] + (knob[1] + knob[3]) / 2 + OptionPanel.scrollOffset;
        TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.handleTouch();
        TouchInput.reset();
        assertEquals(50, SettingsManager.getInstance().readSetting(1));
    }

    private static Object read(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // The group menu (44) as the world's character id, in Hunters (301: Juno; 6 places) after the
    // search, its first row, enter and the joined message's OK.
    private void joinHunters(String character) {
        standin.World.set("player.character", character);
        MainMenu.setNextMenu(44);
        frames(2);
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        tapPart("/ui/group_menu.dat", "button_hit1");
        frames(3);
        tapUp("/ui/group_menu.dat", "scroll_hit");
        frames(2);
        String[][] taps = {{"/ui/group_menu_sub.dat", "dialog_button_hit0"}, {"dialog_ex.dat", "button0_hit"}, {"dialog_ex.dat", "button0_hit"}};
        for (String[] tap : taps) {
            tapUp(tap[0], tap[1]);
            frames(3);
        }
    }

    @Test
    public void aGroupsSettingsShowItsPlacesAndTheTargetMenuInvitesToItWhileItHasRoom() {
        joinHunters("1002");
        tapPart("/ui/group_menu.dat", "menu_button_hit1");
        frames(2);
        assertTrue(shows(" 6 / 24") && shows("group_category_idle"));
        standin.NativeCalls.serve("NativeConnection.convertCharaID", args -> new byte[4]);
        FieldCharacter other = new FieldCharacter();
        other.setId(7);
        VicinageManager.getInstance().getPlayers().put(7, other);
        ChatSender.sendTarget(7);
        frames(2);
        standin.Listing.takeEvents();
        tapPart("/ui/target_command.dat", "group_hit");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("requestGroupInvite(7)"));
    }

    @Test
    public void aMembersPanelTradesWithThatMember() {
        joinHunters("1002");
        FieldCharacter juno = new FieldCharacter();
        juno.setId(2103);
        VicinageManager.getInstance().getPlayers().put(2103, juno);
        tapUp("/ui/group_menu.dat", "sub_scroll_hit");
        frames(2);
        assertTrue(shows("group_target_trade"));
        standin.Listing.takeEvents();
        String[][] taps = {{"/ui/group_menu_sub.dat", "target_button_hit0"}, {"dialog_ex.dat", "button0_hit"}, {"dialog_ex.dat", "button0_hit"}};
        for (String[] tap : taps) {
            tapUp(tap[0], tap[1]);
            frames(2);
        }
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("tradeInvite(2103)"));
    }

    @Test
    public void theGroupInvitesPartyListIsThePartysOnlineMembersAndThePartyKeepsThem() {
        joinHunters("1001");
        NativeConnection.refreshParty();
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        assertTrue(shows("party") && shows("Bren"));
        assertEquals(3, app.skill.GuildInfo.getInstance().getPartyList().getMembers().size());
    }

    /** The invite page's nearby list marks the row picked, and invites its player. */
    @Test
    public void theGroupInvitesNearbyListMarksTheRowPickedAndInvitesItsPlayer() {
        joinHunters("1001");
        for (String[] near : new String[][] {{"1002", "Bren"}, {"1003", "Cato"}}) {
            FieldCharacter other = new FieldCharacter();
            other.setId(Integer.parseInt(near[0]));
            other.setName(near[1]);
            VicinageManager.getInstance().getPlayers().put(other.getId(), other);
        }
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        // One list back from the party's is the nearby one (Bren, Cato); its second row picked.
        tapPart("/ui/group_menu_sub.dat", "invite_anime_hit0");
        frames(2);
        standin.PhoneRun.commands.get("row").accept("/ui/group_menu_sub.dat 1");
        tapUp("/ui/group_menu_sub.dat", "scroll_hit");
        // The row picked is drawn white (the listing names no colour), the other grey.
        java.util.List<String> rows = standin.Listing.texts().values().stream().filter(t -> t.startsWith("\"Bren") || t.startsWith("\"Cato")).sorted().toList();
        assertTrue(rows.toString(), rows.size() == 2 && rows.get(0).contains(" in #") && !rows.get(1).contains(" in #"));
        standin.Listing.takeEvents();
        tapPart("/ui/group_menu_sub.dat", "button_hit0");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("requestGroupInvite(1003)"));
    }

    @Test
    public void theMemberListsFourthButtonOutsideATradeRoomLeavesTheList() {
        joinHunters("1002");
        tapPart("/ui/group_menu.dat", "menu_button_hit4");
        frames(2);
        assertTrue(shows("Juno") && shows("group_menu_remove"));
    }

    @Test
    public void theQuestListShowsTheTitleThatTheScriptGivesWithTheQuest() {
        standin.PhoneRun.commands.get("quest").accept("12");
        MainMenu.setNextMenu(34);
        frames(2);
        assertTrue(shows("Into the old woods"));
        GuildQuestMenu.getInstance().resetState();
    }

    @Test
    public void theGuildMenuShowsThePagesOfThePlayersGuildAndItsMasterScouts() throws Exception {
        // The player's status names the guild (400), its member list holds the player (1001).
        app.player.PlayerActor.getInstance2().setAvatarUuid(1001);
        NativeConnection.refreshUserStatus();
        NativeConnection.refreshGuildMembers();
        MainMenu.setNextMenu(42);
        frames(5);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestGuildProfile(400)"));
        assertTrue(shows("Friendly hunts on weekends"));
        // The master's scout list (the submenu's ninth entry), its search, the first player's
        // scout button (a touch down and up), yes: the guild's invite.
        Field guild = MainMenu.class.getDeclaredField("guildMenu");
        guild.setAccessible(true);
        ((GuildMenu) guild.get(menu)).requestSubMenu(4);
        frames(3);
        tapPart("/ui/guild_introduction.dat", "serch_button_hit");
        frames(3);
        int[] r = standin.ShadowNativeUImanager.rect("/ui/guild_list.dat", "profile_list_button_hit0");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
            menu.handleTouch();
            frames(1);
        }
        tapPart("dialog_ex.dat", "button0_hit");
        frames(1);
        tapPart("dialog_ex.dat", "button0_hit");
        frames(2);
        requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendGuildToUserApply(2006)"));
        app.skill.GuildInfo.getInstance().clear();
    }

    // The guild menu as Alma (1001, guild 400's master), on its page (requestSubMenu's section).
    private GuildMenu guildPage(int section) throws Exception {
        app.player.PlayerActor.getInstance2().setAvatarUuid(1001);
        standin.World.set("player.character", "1001");
        NativeConnection.refreshUserStatus();
        NativeConnection.refreshGuildMembers();
        MainMenu.setNextMenu(42);
        frames(5);
        Field field = MainMenu.class.getDeclaredField("guildMenu");
        field.setAccessible(true);
        GuildMenu guild = (GuildMenu) field.get(menu);
        guild.requestSubMenu(section);
        frames(3);
        return guild;
    }

    // A touch down and up on a part of a list's row, each handed to the menu in its own frame.
    private void press(String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
            menu.handleTouch();
            frames(1);
        }
        TouchInput.reset();
    }

    /** The filter (FILTER) of the guild menu's search page (its field PANEL). */
    private static Object searchFilter(GuildMenu guild, String panel, String filter) throws Exception {
        Field page = GuildMenu.class.getDeclaredField(panel);
        page.setAccessible(true);
        Object search = page.get(guild);
        Field conditions = search.getClass().getDeclaredField(filter);
        conditions.setAccessible(true);
        return conditions.get(search);
    }

    @Test
    public void theGuildSearchSendsItsPlayPolicyAndListsTheGuildsThatMatch() throws Exception {
        GuildMenu.GuildListPanel.SearchFilter asked = (GuildMenu.GuildListPanel.SearchFilter) searchFilter(guildPage(2), "recruitButtons", "filter");
        // Morning, slowly (the pulldowns' picks less their "all" entry).
        asked.setPlayTime((byte) 1);
        asked.setPlayPolicy((byte) 1);
        standin.Listing.takeEvents();
        tapPart("/ui/guild_introduction.dat", "serch_button_hit");
        frames(3);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestSearchGuildList(1, 1, 1, 100)"));
        assertTrue(shows("Slow mornings") && !shows("Weekly hunts"));
        app.skill.GuildInfo.getInstance().clear();
    }

    // With the search-append setting on, the guild id typed into its field goes with the search.
    @Test
    public void theAppendedGuildSearchSendsTheGuildIdEntered() throws Exception {
        app.config.GameConfig.guildSearchAppendEnabled = 1;
        try {
            guildPage(2);
            tapPart(GuildMenu.GUILD_UI_FILES[4], "pulldown1");
            frames(1);
            typeIn("400");
            // Searches come at least 5 seconds apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            frames(1);
            standin.Listing.takeEvents();
            tapPart(GuildMenu.GUILD_UI_FILES[0], "enter_button_hit");
            frames(1);
        } finally {
            app.config.GameConfig.guildSearchAppendEnabled = 0;
        }
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestSearchGuildListAppend(65535, 65535, 1, 100, \"%\", 400, 0)"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void thePlayerSearchRangesUpToTheLevelCapAndListsThePlayersInTheRange() throws Exception {
        ((GuildMenu.GuildMemberPanel.MemberFilter) searchFilter(guildPage(4), "searchPanel", "conditions")).setMinLevel((short) 15);
        standin.Listing.takeEvents();
        tapPart("/ui/guild_introduction.dat", "serch_button_hit");
        frames(3);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestSearchUserList(65535, 65535, 15, 100, -1)"));
        // Lio (level 20) is listed, Kara (14) is not.
        assertTrue(shows("Crafting") && !shows("Weekday evenings"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void anApplicantAcceptedJoinsTheGuildAndTheListComesAgain() throws Exception {
        guildPage(6);
        assertTrue(shows("Looking for a guild"));
        press("/ui/guild_list.dat", "profile_list_button_hit0");
        tapPart("dialog_ex.dat", "button0_hit");
        frames(1);
        tapPart("dialog_ex.dat", "button0_hit");
        frames(3);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRecruitGuildAcceptApply(2005), request: NativeConnection.sendRequestApplyUserList()"));
        assertTrue(standin.World.rows("guild").stream().anyMatch(row -> row[0].equals("2005")));
        assertTrue(shows("Weekend crafter") && !shows("Looking for a guild"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void theScoutListShowsThePlayersScoutedAndItsUpdateAsksForThatList() throws Exception {
        standin.World.rows("guild scouts").add(new String[] {"2006"});
        GuildMenu guild = guildPage(8);
        assertTrue(shows("Weekday evenings"));
        standin.Listing.takeEvents();
        tapPart("/ui/guild_introduction.dat", "enter_button_hit");
        frames(2);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestWaitScoutList()"));
        // The answer read, the page is idle again.
        assertTrue(guild.isTabEnabled());
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void aDragMovesTheScoutListSoThatTheCancelGoesToTheSecondPlayer() throws Exception {
        standin.World.rows("guild scouts").add(new String[] {"2006"});
        standin.World.rows("guild scouts").add(new String[] {"2007"});
        guildPage(8);
        // The list moves a row, to Lio.
        dragARow();
        rowButtonYes("profile_list_button_hit0");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendScoutCancel(2007)"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void theProfileEditTakesTheLockAndShowsTheProfile() throws Exception {
        guildPage(1);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendGuildProfileLock(1)") && requests.contains("sendRequestGuildProfile(400)"));
        assertTrue(shows("Friendly hunts on weekends") && shows("profile_update"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void thePlayersProfileShowsTheOneTheServerHolds() throws Exception {
        guildPage(3);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRequestPlayerProfile(1001)"));
        assertTrue(shows("Hunting most mornings"));
        app.skill.GuildInfo.getInstance().clear();
    }

    @Test
    public void theChatFilterKeepsAChannelAsItIsTapped() {
        MainMenu.setNextMenu(54);
        frames(2);
        tapPart("/ui/filteroption_en.dat", "button_hit2");
        assertTrue(FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 0));
    }

    @Test
    public void aTradeInviteShowsOnTheFieldAndItsConsentOpensTheTradeWindow() {
        // The inviter's character name, as the native client answers it: an empty string.
        standin.NativeCalls.serve("NativeConnection.convertCharaID", args -> new byte[4]);
        FieldCharacter inviter = new FieldCharacter();
        inviter.setId(7);
        VicinageManager.getInstance().getPlayers().put(7, inviter);
        assertEquals(0, NativeConnection.getTradeState()[0]);
        // Character 7's trade invite arrives, as the start command's "invite 3 7" brings it.
        standin.PhoneRun.commands.get("invite").accept("3 7");
        frames(1);
        assertEquals(74, MainMenu.getCurrentMenu());
        frames(3);
        assertTrue(shows("invite_trade"));
        // A first tap selects the consent, a second one confirms it.
        tapPart("dialog_ex.dat", "button0_hit");
        frames(1);
        tapPart("dialog_ex.dat", "button0_hit");
        frames(2);
        assertEquals(72, MainMenu.getCurrentMenu());
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("tradeAccept(7)"));
        // The money held (1,000, [purse]) as the field's sync of the player brings it: 5000 typed in
        // the spina part is capped at it, and the trade for 7's 500 spina leaves 500.
        NativeConnection.syncPlayerState();
        tapPart("/ui/trade1.dat", "tw_supina_hit");
        frames(1);
        tapPart("/ui/trade2.dat", "dialog_item_hit");
        standin.Surface.type("5000");
        standin.Surface.button("OK");
        frames(1);
        tapPart("/ui/trade2.dat", "dialog_yes_hit");
        frames(1);
        tapPart("/ui/trade1.dat", "tw_yes_hit");
        frames(2);
        tapPart("/ui/trade1.dat", "tw_yes_hit");
        assertTrue(standin.Listing.takeEvents().toString().contains("tradeSetMoney(1000)"));
        assertEquals(500, app.player.PlayerActor.getInstance2().money);
    }

    @Test
    public void theBlacklistsDeleteWithNoRowPickedDoesNothingAndAPickedRowIsErased() {
        MainMenu.setNextMenu(53);
        frames(3);
        // The list ([blacklist]: Egon) read on its change flag, as the field's poll does.
        NativeConnection.refreshChangeFlag();
        BlacklistScreen.reloadBlacklist();
        // Delete with no row picked: nothing. Egon's row, picked as a touch on it ends.
        tapPart("/ui/target_command.dat", "button_hit0");
        standin.PhoneRun.commands.get("row").accept("/ui/target_command.dat 0");
        int[] r = standin.ShadowNativeUImanager.rect("/ui/target_command.dat", "scroll_hit");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
            menu.handleTouch();
        }
        TouchInput.reset();
        frames(1);
        tapPart("/ui/target_command.dat", "button_hit0");
        for (int tap = 0; tap < 2; tap++) {
            frames(1);
            tapPart("dialog.dat", "dialogbutton_hit0");
        }
        frames(1);
        assertTrue(standin.Listing.takeEvents().toString().contains("blacklistErase(2003)"));
    }

    @Test
    public void theMailboxListsTheWorldsMailsAndOpensOne() {
        MainMenu.setNextMenu(49);
        frames(3);
        tapPart("/ui/mini_mail1.dat", "button_hit0");
        frames(5);
        assertTrue(shows("12/1") && shows("Hello"));
        tapPart("/ui/receive_message1.dat", "list_hit0");
        frames(5);
        tapPart("/ui/receive_message1.dat", "list_hit0");
        frames(5);
        assertTrue(standin.Listing.takeEvents().toString().contains("sendMailBody(2002, \"20261201 1000\")"));
        assertTrue(shows("See you in town"));
    }

    @Test
    public void aSystemShortcutOpensItsMenuOnTheFieldAndTheIslandsWindowOffIt() {
        ShortcutManager.ShortcutRow.ShortcutSlot slot = new ShortcutManager.ShortcutRow.ShortcutSlot(0, 0);
        slot.type = 11;
        slot.id = 2;
        slot.activate();
        assertEquals(33, MainMenu.getNextMenu());

        MainMenu.goToMain();
        NativeConnection.setIslandMode(1);
        slot.activate();
        assertEquals(1, MainMenu.getNextMenu());
        assertEquals(2, app.island2.IslandDetailScreen.getStaticMode());
    }

    @Test
    public void theCharacterListsRelicButtonOpensTheRelicBoardFromTheStoryQuestsStage() {
        // The game settings' isUseRelicGlass; the native library's script gives story quest 170.
        app.config.GameConfig.menuFlagN4 = 1;
        MainMenu.setNextMenu(3);
        frames(1);
        tapListButton(1, 2);
        assertEquals(3, MainMenu.getNextMenu());
        standin.PhoneRun.commands.get("quest").accept("170");
        tapListButton(1, 2);
        assertEquals(148, MainMenu.getNextMenu());
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("sendRelicInfo()"));
        assertTrue(shows("relic_glass_release"));
        // Back goes to the character list.
        tapPart("/ui/chat_button.dat", "menu_hit");
        assertEquals(3, MainMenu.getNextMenu());
        app.config.GameConfig.menuFlagN4 = 0;
        GuildQuestMenu.getInstance().resetState();
    }

    /**
     * A crysta of the bag held on the board shows the status it gives; set by hand
     * on open cells, it is on the board when the board opens again.
     */
    @Test
    public void aRelicCrystaSetByHandStaysOnTheBoard() {
        openTheRelicBoard();
        tapPart("/ui/relic_crysta_menu.dat", "right_button_hit");
        frames(1);
        // The equip tab's first row, a tap (down and up) to pick it and one to open its preview.
        tapRelicRow(0, 2);
        tapPart("/ui/relic_crysta_preview.dat", "placement_hit");
        frames(2);
        assertTrue(shows("relic_glass_status_sum"));
        // One cell right (button 11), onto open cells, then OK (button 2).
        tapPart("/ui/relic_crysta_menu.dat", "button_11_hit");
        frames(1);
        tapPart("/ui/relic_crysta_menu.dat", "button_2_hit");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("sendRelicCrystalSet(7001, 1, 2, 6, 5, 0)"));
        // Back to the character list and opened again: its take-off tab (two turns right) lists
        // the crysta set.
        tapPart("/ui/chat_button.dat", "menu_hit");
        frames(1);
        tapListButton(1, 2);
        frames(3);
        tapPart("/ui/relic_crysta_menu.dat", "right_button_hit");
        tapPart("/ui/relic_crysta_menu.dat", "right_button_hit");
        frames(1);
        assertTrue(shows("relic_7001"));
        closeTheRelicBoard();
    }

    // The relic board (menu 148) from the story quest's stage on, with the game settings'
    // isUseRelicGlass and the title's resource check and download (relic.zip: the crystas' shapes).
    private void openTheRelicBoard() {
        app.config.GameConfig.menuFlagN4 = 1;
        standin.HttpStandIn.start();
        app.config2.FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(app.config.ResourcePaths.reportDir, app.config2.FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        NativeConnection.downloadFiles(app.config2.FileSizeTable.loadAllArchiveEntries(), true);
        standin.PhoneRun.commands.get("quest").accept("170");
        MainMenu.setNextMenu(148);
        frames(3);
    }

    private void closeTheRelicBoard() {
        app.config.GameConfig.menuFlagN4 = 0;
        GuildQuestMenu.getInstance().resetState();
        standin.HttpStandIn.stop();
    }

    // Taps (down and up) on the board's list row n: one picks it, a second opens it.
    private void tapRelicRow(int n, int taps) {
        standin.PhoneRun.commands.get("row").accept("/ui/relic_crysta_menu.dat " + n + " scroll_hit scroll_viewport scroll_singlesize");
        int[] row = standin.ShadowNativeUImanager.rect("/ui/relic_crysta_menu.dat", "scroll_hit");
        for (int k = 0; k < 2 * taps; k++) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, k % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, (row[0] + row[2]) / 2f, (row[1] + row[3]) / 2f, 0));
            menu.handleTouch();
            frames(1);
        }
    }

    /**
     * A crysta held on the glass as the take-off tab's button picks it, then
     * stored, lets go of the hold, and the board draws on.
     */
    @Test
    public void aHeldRelicCrystaStoredLetsGoOfTheHold() {
        openTheRelicBoard();
        tapPart("/ui/relic_crysta_menu.dat", "right_button_hit");
        tapPart("/ui/relic_crysta_menu.dat", "right_button_hit");
        frames(1);
        tapRelicRow(0, 1);
        // A finger down on the world's crysta on the glass (its cell 7,7, the screen's middle).
        TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 480, 320, 0));
        menu.handleTouch();
        TouchInput.reset();
        // Take off (button 2), then "to storage" (button 2).
        tapPart("/ui/relic_crysta_menu.dat", "button_2_hit");
        frames(1);
        tapPart("/ui/relic_crysta_menu.dat", "button_2_hit");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("sendRelicCrystalUnset(7002, 1, 0, 7, 7, 0)"));
        closeTheRelicBoard();
    }

    /** A relic of the bag (the open tab) opened shows the crysta it gave. */
    @Test
    public void aRelicOpenedShowsItsCrysta() {
        // The bag, as the field reads it.
        NativeConnection.loadItemData();
        openTheRelicBoard();
        tapRelicRow(0, 2);
        // The release (the question's first button, picked and pressed), its count and fade.
        tapPart("dialog_ex.dat", "button0_hit");
        tapPart("dialog_ex.dat", "button0_hit");
        frames(100);
        assertTrue(standin.Listing.takeEvents().toString().contains("itemUse(9501)"));
        assertTrue(shows("relic_7001"));
        closeTheRelicBoard();
    }

    /** A crysta re-sealed (the re-seal tab) into its relic pays 300 relic points. */
    @Test
    public void aRelicCrystaReSealedPaysItsPoints() {
        openTheRelicBoard();
        tapPart("/ui/relic_crysta_menu.dat", "left_button_hit");
        frames(1);
        tapRelicRow(0, 2);
        tapPart("dialog_ex.dat", "button0_hit");
        tapPart("dialog_ex.dat", "button0_hit");
        frames(100);
        assertTrue(standin.Listing.takeEvents().toString().contains("sendRelicCrystalToItem(7001, 1, 2)"));
        assertTrue(shows("relic_crysta_to_item_success"));
        assertEquals(10, relic.RelicManager.getInstance().getBonus());
        closeTheRelicBoard();
    }

    @Test
    public void theCommunityListsRankingShowsTheRaidsRanking() {
        // The game settings' isChannelRaidRanking.
        app.config.GameConfig.menuFlagO3 = 1;
        MainMenu.showSubMenu();
        frames(1);
        tapListButton(0, 3);
        assertEquals(147, MainMenu.getNextMenu());
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestChannelRaidRanking(0, 0)"));
        assertTrue(shows("Bren") && shows("5200"));
        // Its own-ranking tab asks for the player's own.
        tapPart("/ui/raid_ranking.dat", "myranking_button_hit");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestChannelRaidRanking(0, 1)"));
        app.config.GameConfig.menuFlagO3 = 0;
    }

    // A group that the player (Alma) leads, with Cole, and the group menu on its member list.
    private void leadAGroup() {
        standin.World.set("player.character", "1001");
        app.player.PlayerActor.getInstance2().setAvatarUuid(1001);
        standin.World.rows("groups").add(new String[] {"305", "Owls", "1", "", "1", "2", "24", "0"});
        standin.World.rows("group members").add(new String[] {"305", "1001", "Alma", "12"});
        standin.World.rows("group members").add(new String[] {"305", "2013", "Cole", "20"});
        standin.World.set("group.id", "305");
        NativeConnection.loadGroupInfo();
        MainMenu.setNextMenu(44);
        frames(2);
    }

    private void typeIn(String text) {
        standin.Surface.type(text);
        standin.Surface.button("OK");
        frames(2);
    }

    @Test
    public void aGroupCreatedWithAPasswordIsSentWithItAndShowsItsSuccessPageThenItsMembers() {
        standin.World.set("player.character", "1001");
        MainMenu.setNextMenu(44);
        frames(2);
        tapPart("/ui/group_menu.dat", "menu_button_hit1");
        frames(2);
        tapPart("/ui/group_menu.dat", "name_hit");
        typeIn("Raiders");
        tapPart("/ui/group_menu.dat", "setting_button_hit0");
        frames(2);
        tapPart("/ui/group_menu_sub.dat", "dialog_input_hit");
        typeIn("1234");
        tapPart("/ui/group_menu_sub.dat", "dialog_button_hit0");
        frames(2);
        tapPart("/ui/group_menu.dat", "button_hit1");
        frames(2);
        tapPart("/ui/group_menu_sub.dat", "dialog_button_hit0");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestGroupCreate(1, \"Raiders\", \"1234\", 24)"));
        assertTrue(shows("group_create_success"));
        tapUp("dialog_ex.dat", "button0_hit");
        tapUp("dialog_ex.dat", "button0_hit");
        frames(3);
        assertTrue(shows("Raiders") && shows("Alma"));
    }

    @Test
    public void theSettingsChangesPeopleFieldTakesTheNumberTypedAndTheGroupChangesToIt() {
        leadAGroup();
        tapPart("/ui/group_menu.dat", "menu_button_hit1");
        frames(2);
        tapPart("/ui/group_menu_sub.dat", "people_hit");
        frames(2);
        typeIn("6");
        tapPart("/ui/group_menu_sub.dat", "dialog_button_hit0");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestGroupCreate(1, \"Owls\", \"\", 6)"));
        assertTrue(shows("  / 6"));
    }

    @Test
    public void aMemberKickedFromTheGroupThatThePlayerLeadsLeavesItsList() {
        leadAGroup();
        assertTrue(shows("Cole"));
        standin.PhoneRun.commands.get("row").accept("/ui/group_menu.dat 1 sub_scroll_hit sub_viewport sub_singlesize");
        tapUp("/ui/group_menu.dat", "sub_scroll_hit");
        tapPart("/ui/group_menu_sub.dat", "target_button_hit6");
        frames(2);
        tapUp("dialog_ex.dat", "button0_hit");
        tapUp("dialog_ex.dat", "button0_hit");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestGroupKick(2013)"));
        assertTrue(shows("Alma") && !shows("Cole"));
        // Alma leaves too; the group search counts Owls empty (2, less the kick and the leave).
        String[][] taps = {{"/ui/group_menu.dat", "menu_button_hit2"}, {"dialog_ex.dat", "button0_hit"}, {"dialog_ex.dat", "button0_hit"},
            {"/ui/group_menu.dat", "menu_button_hit0"}, {"/ui/group_menu.dat", "button_hit1"}};
        for (String[] tap : taps) {
            tapUp(tap[0], tap[1]);
            frames(3);
        }
        assertTrue(shows("Owls") && shows(" 0"));
    }

    @Test
    public void theMasterHandedToAMemberHeadsTheGroup() {
        leadAGroup();
        standin.PhoneRun.commands.get("row").accept("/ui/group_menu.dat 1 sub_scroll_hit sub_viewport sub_singlesize");
        tapUp("/ui/group_menu.dat", "sub_scroll_hit");
        tapPart("/ui/group_menu_sub.dat", "target_button_hit5");
        frames(2);
        tapUp("dialog_ex.dat", "button0_hit");
        tapUp("dialog_ex.dat", "button0_hit");
        frames(3);
        assertTrue(standin.Listing.takeEvents().toString().contains("requestGroupAssignment(2013)"));
        assertEquals(2013, app.skill.GuildInfo.getInstance().getLeaderId());
    }

    @Test
    public void aRoomWithAPasswordRefusesAWrongOneAndLetsTheRightOneIn() {
        standin.World.set("player.character", "1001");
        MainMenu.setNextMenu(44);
        frames(2);
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        tapPart("/ui/group_menu.dat", "button_hit1");
        frames(3);
        for (String password : new String[] {"1111", "4321"}) {
            standin.PhoneRun.commands.get("row").accept("/ui/group_menu.dat 3");
            tapUp("/ui/group_menu.dat", "scroll_hit");
            assertTrue(shows("group_pass_only"));
            tapUp("/ui/group_menu_sub.dat", "dialog_button_hit0");
            tapPart("/ui/group_menu_sub.dat", "dialog_input_hit");
            typeIn(password);
            tapPart("/ui/group_menu_sub.dat", "dialog_button_hit0");
            frames(3);
            assertEquals(password.equals("1111"), shows("group_err_pass") && !shows("group_err_pass_none1"));
            tapUp("dialog_ex.dat", "button0_hit");
            tapUp("dialog_ex.dat", "button0_hit");
            frames(3);
        }
        assertTrue(shows("Iris") && shows("Alma"));
    }

    // The group search's results (three taps on from the group menu) as the world's player 1001.
    private void searchGroups() {
        standin.World.set("player.character", "1001");
        MainMenu.setNextMenu(44);
        frames(2);
        tapPart("/ui/group_menu.dat", "menu_button_hit0");
        frames(2);
        tapPart("/ui/group_menu.dat", "button_hit1");
        frames(3);
    }

    @Test
    public void theSearchResultsWithScrollingTitlesListTheGroupsFound() {
        app.config.GameConfig.scrollTitles = 1;
        searchGroups();
        assertTrue(shows("Hunters") && shows("Night owls"));
    }

    /** The new group system's room entry screen names a room whose name fits its place. */
    @Test
    public void theRoomEntryScreenNamesARoomWhoseNameFits() {
        app.config.GameConfig.groupSystemVersion = 1;
        searchGroups();
        tapUp("/ui/group_menu.dat", "scroll_hit");
        frames(2);
        // Its row in the results underneath, and its name on the screen.
        assertEquals(2, standin.Listing.texts().keySet().stream().filter(shown -> shown.endsWith(" Hunters")).count());
    }

    // Cato (1003), whose status names no guild, in the guild menu's page SECTION; a row's button (a
    // touch down and up) and a dialog's yes (a first tap selects, a second confirms).
    private void guildless(int section) throws Exception {
        standin.World.set("player.character", "1003");
        app.player.PlayerActor.getInstance2().setAvatarUuid(1003);
        NativeConnection.refreshUserStatus();
        MainMenu.setNextMenu(42);
        frames(3);
        Field guild = MainMenu.class.getDeclaredField("guildMenu");
        guild.setAccessible(true);
        ((GuildMenu) guild.get(menu)).requestSubMenu(section);
        frames(3);
    }

    // A touch that moves from the list's foot to its head: a guild list moves a row.
    private void dragARow() {
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, 900, 600 - step * 100, 0));
            menu.handleTouch();
            frames(1);
        }
        TouchInput.reset();
        frames(10);
    }

    private void rowButtonYes(String part) {
        tapUp("/ui/guild_list.dat", part);
        tapPart("dialog_ex.dat", "button0_hit");
        frames(1);
        tapPart("dialog_ex.dat", "button0_hit");
        frames(3);
    }

    @Test
    public void aPlayerInNoGuildSeesTheGuildsAppliedToInTheSearchAndAppliesToAnother() throws Exception {
        guildless(2);
        tapPart("/ui/guild_introduction.dat", "serch_button_hit");
        frames(3);
        // Quiet Harbor (402), the waiting application, is marked; Dawn Blades' apply, yes; two rows
        // on, Morning Walkers' apply, yes.
        assertTrue(shows("claimed"));
        rowButtonYes("profile_list_button_hit0");
        dragARow();
        dragARow();
        rowButtonYes("profile_list_button_hit0");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendUserToGuildApply(401)") && requests.contains("sendUserToGuildApply(403)"));
    }

    @Test
    public void theOwnApplicationsUpdateAsksForTheApplicationsAndOneIsCancelled() throws Exception {
        guildless(7);
        assertTrue(shows("Crafting and chat"));
        // The update waits on the applications' answer; then the page takes the cancel.
        tapPart("/ui/guild_introduction.dat", "enter_button_hit");
        frames(2);
        rowButtonYes("profile_list_button_hit0");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendApplyCancel(402)") && !shows("Crafting and chat"));
    }

    @Test
    public void aPlayerInNoGuildRejectsAScoutAndAnAcceptedOnePutsThePlayerInItsGuild() throws Exception {
        guildless(5);
        // A row on, Quiet Harbor's reject; then Dawn Blades' accept.
        dragARow();
        rowButtonYes("profile_list_button_hit1");
        rowButtonYes("profile_list_button_hit0");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendRecruitUserRejectScout(402)") && requests.contains("sendRecruitUserAcceptScout(401)"));
        // The field reads the status (and the member list) again: the player is in Dawn Blades and
        // the menu says so.
        NativeConnection.refreshUserStatus();
        NativeConnection.refreshGuildMembers();
        frames(2);
        assertEquals(401, app.skill.GuildInfo.getInstance().getGuildId());
        assertTrue(shows("dialog_text_guild_change"));
        app.skill.GuildInfo.getInstance().clear();
    }
}
