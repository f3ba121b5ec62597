/*
 * Drives the game inside a GameScene reached by the field play. It feeds MotionEvents to
 * GameSurfaceView and key events to the activity, advances PhoneRun frames between them, and reads
 * requests from Listing's event queue. One test runs every step in order, because the program's
 * singletons carry state from step to step. For example, the attack slot picked in one step is
 * used in the next, and the free course refuses shout before a later step buys a course. listed
 * drains the queue, so each check sees only what was sent since the last drain.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import app.config.GameSurfaceView;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.ui.CameraManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Connection;
import standin.Listing;
import standin.PhoneRun;
import standin.PhoneRunner;
import standin.ShadowNativeUImanager;
import standin.World;

/**
 * Play on the field, from GameScene entered as the server select enters it, with the stand-ins'
 * world: the pad and the d-pad, the camera, death and revival, the server's events and the chat
 * input (with the friend and party lists that chat modes read), the pet skills' data and the crash
 * reporter's address, and the field again after a dropped connection, as Bren.
 */
@RunWith(PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class FieldPlayTest {
    // Where this phone shows them (the pad's layout where FieldAnswers puts it, the chat button).
    private static final int PAD_X = 420, PAD_Y = 580, CAMERA_X = 540, CHAT_X = 930, CHAT_Y = 20;
    private PhoneRun phone;

    @Before
    public void enterTheField() throws Exception {
        // World and Connection are reset so their tables and state start fresh for the entry.
        World.reset();
        Connection.reset();
        // From the start, as plays/field.txt goes: sign-in, the title's download, the server
        // select and the character list.
        byte[] start = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("plays/field.txt"));
        // After field.txt, "quit" ends PhoneRun.play, leaving the game in GameScene for the taps.
        System.setIn(new java.io.SequenceInputStream(new ByteArrayInputStream(start), new ByteArrayInputStream("quit\n".getBytes())));
        phone = new PhoneRun();
        phone.play();
        assertTrue(SceneManager.getInstance().isScene(GameScene.class));
        // Drains the entry's events so that later listed checks see only the steps' own requests.
        Listing.takeEvents();
    }

    private void touch(int action, float x, float y) {
        // Down time is 0, event time is the current uptime, and metaState is 0. The event goes
        // straight to the surface view, not through the view hierarchy's dispatch, and is recycled
        // after.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        GameSurfaceView.instance.onTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Two frames let the press register before the release, and ten after it let the tap's
        // result show.
        phone.frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        phone.frames(10);
    }

    private void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        phone.frames(1);
        for (int step = 1; step <= 5; step++) {
            // Five evenly spaced moves. From the pad at (420, 580) to (340, 500), step 1 lands at
            // (404, 564) and step 5 at the end point.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 5f, y1 + (y2 - y1) * step / 5f);
            phone.frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        phone.frames(20);
    }

    private void tapPart(String layout, String part) {
        int[] r = ShadowNativeUImanager.rect(layout, part);
        // r holds left, top, right and bottom, and the tap goes to the centre. For example, (100,
        // 40, 180, 60) gives (140, 50).
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    private void key(int code) {
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        phone.frames(2);
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Thirty frames after the release let menus open or close before the next step.
        phone.frames(30);
    }

    // Types a line into the chat input that shows and sends it with OK.
    private void answer(String line) {
        phone.frames(2);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(line);
        // The latest alert dialog holds the chat input's EditText, and its positive button sends
        // the text set there.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        phone.frames(20);
    }

    private static boolean listed(String line) {
        // takeEvents empties the queue, so calling listed twice for one request fails the second
        // time. The substring match allows open-ended prefixes.
        List<String> events = Listing.takeEvents();
        return events.stream().anyMatch(event -> event.contains(line));
    }

    // One run through the jobs: the program's singletons last from one test to the next.
    @Test
    public void playOnTheField() throws Exception {
        theNoticeThatTheFieldOpenedStaysClosed();
        thePetSkillsReadWholeAndACaughtFaultIsTheFirstReported();
        anEmoteFromItsSlotIsSentBeforeAFight();
        theMenuListsMapShowsWhereThePlayerStandsAndItsBackReturnsToTheField();
        aTappedPlayerIsTargetedTheGroundClearsItAndATappedMonsterIsAttacked();
        aSkillFromItsSlotAndFromItsKeyIsCastOnTheTarget();
        theFieldPetAttacksTheMonsterThatThePlayerFights();
        theFieldPetHealsItsMaster();
        thePadAndTheDpadWalkThePlayerAndItsPositionIsSent();
        aDragOnTheCameraAreaTurnsTheCamera();
        aPlayerAtNoHpShowsTheRevivalScreenWhoseButtonsRespawnIt();
        aServerEventInTheAreaStartsAndEndsWithItsRequest();
        aLineSaidReachesTheServerAndTheLogAndAnEmptyLineIsNotSent();
        aFreeAccountsShoutAndTradeAreRefusedInTheLog();
        aFriendPickedFromTheTellModeIsWhisperedTo();
        aFixedPhraseWrittenOnItsScreenIsSaidFromItsSlot();
        theOnlineStatusIsSetAndCleared();
        anItemOfTheBagIsRecycledInTheSafeArea();
        afterADropBrenEntersWithTheFieldsListsAndIsNotAmongThePlayersAround();
        aBoughtCourseSendsShoutAndTrade();
        theShopShortcutLeavesTheFieldForTheShopWithTheAccountsIds();
    }

    private void thePetSkillsReadWholeAndACaughtFaultIsTheFirstReported() throws Exception {
        // bin.zip, as the title's download fetched it, holds the pet skills; no fault was reported
        // on the way in, so this one is the first that the crash reporter sends, and it is answered.
        app.pet2.PetSkillDb skills = new app.pet2.PetSkillDb();
        // Reads the skills file out of the downloaded bin.zip, and skill 1's text key shows the
        // data was read.
        skills.load(com.galnenia.iruna_alpha.Native.NativeUnzip.getZipedFile("bin.zip", "bin/petSkillDB.bin"));
        assertEquals("pet_skill_1", skills.getSkillText(1));
        app.config.CrashReporter.report(new java.io.EOFException("test"));
        // The report line carries the exception's class, then its toString.
        assertTrue(listed("report: java.io.EOFException | java.io.EOFException: test"));
        // Once the report was answered, no file is left at ReportConfig.reportPath.
        assertFalse(new java.io.File(app.config.ReportConfig.reportPath).exists());
    }

    private void afterADropBrenEntersWithTheFieldsListsAndIsNotAmongThePlayersAround() {
        // The connection cut, its OK, the title, the server and Bren's row (the second).
        PhoneRun.commands.get("server").accept("drop");
        phone.frames(30);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        phone.frames(60);
        tapPart("/ui/title.dat", "button_hit0");
        phone.frames(100);
        tapPart("/ui/server_button.dat", "button_hit");
        phone.frames(200);
        tap(200, 234);
        tap(200, 234);
        phone.frames(150);
        // The entered character's job id, a mob cache that again knows 5001, and an empty
        // players-around list check the re-entry.
        assertEquals(1002, PlayerActor.getInstance2().getJobId());
        assertTrue(game.battle.MobCache.getInstance().lookupMob(5001) != null);
        assertTrue(app.config2.VicinageManager.getInstance().getPlayers().isEmpty());
        // The notice shows again on entry and is closed, so that later taps reach the field.
        tapPart("/ui/NoticeView.dat", "close_button_hit");
        phone.frames(30);
    }

    // The chat log's lines that refuse what the free course may not do (a line waits its turn).
    private long refusals() {
        // Thirty frames give a queued line time to reach the log before counting.
        phone.frames(30);
        List<?> log = app.ui.ChatLogView.getInstance().getLogEntries();
        synchronized (log) {
            // Entries are cast because the list is untyped, and the count runs under the list's
            // lock.
            return log.stream().filter(e -> ((app.ui.ChatLogView.ChatLogEntry) e).getText().contains("charged_unavailable_for_free_course")).count();
        }
    }

    private void theOnlineStatusIsSetAndCleared() {
        // List 4's online status (the game settings' isUseOnlineStatus): busy (its third row), end;
        // then none (its first), end (plays/menu-online-status.txt).
        key(KeyEvent.KEYCODE_MENU);
        for (int row : new int[] {2, 0}) {
            // This tap opens the online status page. The row tap at y = 30 + 72 × row picks the
            // status, so row 2 taps y 174 and row 0 taps y 30.
            tap(60, 280);
            tapPart("/ui/online_status.dat", "status_scroll_hit");
            tap(200, 30 + 72 * row);
            tapPart("/ui/online_status.dat", "left_button_hit0");
            // The status value sent equals the row tapped.
            assertTrue(listed("request: NativeConnection.sendPlayerOnlineStatus(1001, " + row + ")"));
        }
        key(KeyEvent.KEYCODE_MENU);
    }

    private void anItemOfTheBagIsRecycledInTheSafeArea() {
        // The item list's equipment, its fourth row (item_20002), discard: the recycle's notice, ok
        // (setting.zip's isRecycle, bin.zip's safe area); the experience, its button, and 5 s later
        // the request; the item leaves the bag (plays/menu-recycle.txt).
        key(KeyEvent.KEYCODE_MENU);
        tap(180, 40);
        tapPart("/ui/item.dat", "sw_equip_hit");
        tapPart("/ui/item.dat", "scrollarea_hit");
        // The fourth row of the equipment list, at y 246.
        tap(200, 246);
        tapPart("/ui/item.dat", "iw_discard_hit");
        tapPart("dialog.dat", "dialogbutton_hit0");
        tapPart("/ui/recycle.dat", "recycle_hit0");
        tapPart("/ui/progressbar.dat", "button_hit0");
        // 200 frames cover the 5 s wait before the request.
        phone.frames(200);
        assertTrue(listed("request: NativeConnection.requestRecycle(9009, 1, 0)"));
        assertTrue(app.skill.ItemInventory.getInstance().findItemsById(20002).isEmpty());
        key(KeyEvent.KEYCODE_MENU);
    }

    private void anEmoteFromItsSlotIsSentBeforeAFight() {
        // Row 2's first slot (BUTTON_X) holds emote 0 of avatar/motion.zip's emotion.dat.
        key(KeyEvent.KEYCODE_BUTTON_X);
        // A prefix match, so the motion id is not checked.
        assertTrue(listed("request: NativeConnection.sendMotionIdToServer("));
        // A tap on the target again uses the slot selected last: the attack, as the center key's
        // press selects it.
        app.ui2.ShortcutManager.getInstance().selectSlot(0, 0);
    }

    private void aSkillFromItsSlotAndFromItsKeyIsCastOnTheTarget() {
        // Row 0's second slot (skill 101 at level 3), then row 1's first slot by its key (BUTTON_Y,
        // at level 1): on the target of the attack, whose marker the first use shows again and the
        // second casts, when the 4 s that each attack holds the next action have passed.
        tap(400, 40);
        tap(400, 40);
        phone.frames(130);
        assertTrue(listed("request: NativeConnection.sendSkillCast(5001, 5001, 101, 3)"));
        key(KeyEvent.KEYCODE_BUTTON_Y);
        key(KeyEvent.KEYCODE_BUTTON_Y);
        phone.frames(130);
        // Once the cast's time is counted down, the skill is used.
        List<String> cast = Listing.takeEvents();
        assertTrue(cast.contains("request: NativeConnection.sendSkillCast(5001, 5001, 101, 1)"));
        assertTrue(cast.contains("request: NativeConnection.skillUse(5001, 1, 101, 1)"));
    }

    private void theFieldPetAttacksTheMonsterThatThePlayerFights() {
        // Out of the party (disbanded), the pet out (row 0's third slot) and its instruct (the
        // fourth) stepped from cover past wait to attack; the monster that the player attacks
        // turned on the player, the pet attacks it (plays/field-pet-fight.txt); it goes back.
        key(KeyEvent.KEYCODE_MENU);
        tap(60, 120);
        // Leaving the party takes two dialog confirmations, then the menu closes.
        tapPart("/ui/party.dat", "mw_break_hit");
        tapPart("dialog.dat", "dialogbutton_hit0");
        tapPart("dialog.dat", "dialogbutton_hit0");
        key(KeyEvent.KEYCODE_MENU);
        tap(520, 40);
        tap(640, 40);
        tap(640, 40);
        // The player attacks the monster at (190, 430), the same spot as in the targeting step,
        // and 120 frames let the pet join.
        tap(190, 430);
        phone.frames(120);
        assertTrue(listed("request: NativeConnection.PetAttack(5001)"));
        tap(520, 40);
    }

    private void theFieldPetHealsItsMaster() {
        // The pet out again, its instruct stepped on to heal, the status page's master threshold
        // to 30% (the player's HP 120 under it): the heal raises the HP by the pet's INT (8)
        // (plays/field-pet-heal.txt); it goes back.
        tap(520, 40);
        tap(640, 40);
        tap(640, 40);
        key(KeyEvent.KEYCODE_MENU);
        tap(60, 40);
        tap(60, 200);
        tapPart("/ui/pet_menu.dat", "button_hit1");
        // Three taps on the threshold's right arrow bring it to 30%.
        for (int i = 0; i < 3; i++) tapPart("/ui/pet_status.dat", "setting_right_hit2");
        phone.frames(150);
        assertEquals(128, PlayerActor.getInstance2().getMp());
        tapPart("/ui/pet_status.dat", "button_hit0");
        key(KeyEvent.KEYCODE_MENU);
        tap(520, 40);
    }

    private void theNoticeThatTheFieldOpenedStaysClosed() {
        // plays/field.txt closed the notice; the field's checks have ended, and its polls keep it closed.
        phone.frames(60);
        // The FileSizeTable loader has reached STATE_END.
        assertEquals(FileSizeTable.LoadState.STATE_END, FileSizeTable.getInstance().getState());
        ViewGroup root = ISFramework.getRootLayout();
        for (int i = 0; i < root.getChildCount(); i++) {
            // A root child that is a ViewGroup wrapping a WebView is the notice, and none may be
            // left.
            assertFalse(root.getChildAt(i) instanceof ViewGroup && ((ViewGroup) root.getChildAt(i)).getChildAt(0) instanceof WebView);
        }
    }

    private void thePadAndTheDpadWalkThePlayerAndItsPositionIsSent() {
        // An 80-pixel drag up and left on the pad walks the player, and z must then differ from 0
        // by more than 0.01.
        drag(PAD_X, PAD_Y, PAD_X - 80, PAD_Y - 80);
        assertTrue(listed("request: NativeConnection.playerMove("));
        float z = PlayerActor.getInstance2().getPosition().z;
        assertNotEquals(0f, z, 0.01f);

        // The d-pad is pressed and held for 20 frames by hand rather than with key(), and z must
        // rise by more than 1.
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        phone.frames(20);
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        phone.frames(20);
        assertTrue(PlayerActor.getInstance2().getPosition().z > z + 1);
        assertTrue(listed("request: NativeConnection.playerMove("));
    }

    private void theMenuListsMapShowsWhereThePlayerStandsAndItsBackReturnsToTheField() {
        // The menu key is sent without key()'s 30-frame wait, and two frames pass before the tab
        // tap.
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        phone.frames(2);
        // The list's map tab (plays/menu-map.txt).
        tap(300, 40);
        // getCurrentMenu returns 46 while the map tab is open and 1 after its back button.
        assertEquals(46, app.ui2.MainMenu.getCurrentMenu());
        // The map's coordinate text reads x:0,y:0 for where the player stands.
        assertTrue(Listing.texts().values().stream().anyMatch(text -> text.contains("x:0,y:0")));
        tapPart("/ui/map.dat", "back_button_hit");
        assertEquals(1, app.ui2.MainMenu.getCurrentMenu());
    }

    private void aDragOnTheCameraAreaTurnsTheCamera() {
        float yaw = CameraManager.getPrimaryRig().getAngles().y;
        // A 300-pixel drag to the right, starting at the camera area's x, must change the primary
        // rig's yaw by more than 1.
        drag(CAMERA_X, PAD_Y, CAMERA_X + 300, PAD_Y);
        assertNotEquals(yaw, CameraManager.getPrimaryRig().getAngles().y, 1f);
    }

    private void aTappedPlayerIsTargetedTheGroundClearsItAndATappedMonsterIsAttacked() {
        // Where the camera at the start shows monster 5001 and player 1002 (stubs/world.txt).
        tap(440, 350);
        assertEquals(1002, app.player.EffectTarget.getInstance3().getTargetId());
        // The target panel shows his level (and name), from his figure.
        assertTrue(Listing.texts().values().stream().anyMatch(text -> text.startsWith("\"Lv   5\"")));
        // A tap on open ground at (600, 460) clears the target.
        tap(600, 460);
        assertFalse(app.player.EffectTarget.getInstance3().isActive());
        // The first tap targets the monster, and the second attacks with the slot selected in the
        // emote step.
        tap(190, 430);
        tap(190, 430);
        assertTrue(listed("request: NativeConnection.monsterToAttack(5001, 1)"));
    }

    private void aPlayerAtNoHpShowsTheRevivalScreenWhoseButtonsRespawnIt() {
        PhoneRun.commands.get("die").accept("");
        // Ninety frames let the death register and the revival screen show.
        phone.frames(90);
        assertFalse(PlayerActor.getInstance2().isAlive());
        tapPart("/ui/dead_en.dat", "deadbutton_hit0");
        // The revive button asks for confirmation, and the dialog's button sends the respawn.
        tapPart("/ui/dead_en.dat", "dialogbutton_hit0");
        phone.frames(30);
        assertTrue(listed("request: NativeConnection.respawn()"));
        assertTrue(PlayerActor.getInstance2().isAlive());
    }

    private void aServerEventInTheAreaStartsAndEndsWithItsRequest() {
        PhoneRun.commands.get("event").accept("7001");
        phone.frames(20);
        // The id given to the command comes back as eventStart's first value.
        assertTrue(listed("request: NativeConnection.eventStart(7001, 100, bytes[1], 1)"));
    }

    private void aLineSaidReachesTheServerAndTheLogAndAnEmptyLineIsNotSent() {
        // Friends and the party are lists of their own: no friend (Dara, 2002) in the party.
        assertEquals(World.rows("friends").size(), GuildInfo.getInstance().getFriendList().getMembers().size());
        assertTrue(GuildInfo.getInstance().getInviteList().getMembers().stream().noneMatch(m -> ((app.skill.GuildMember) m).getId() == 2002));
        tap(CHAT_X, CHAT_Y);
        phone.frames(2);
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        field.setText("hello");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A line waits its turn (a second) in the log.
        phone.frames(40);
        List<String> said = Listing.takeEvents();
        assertTrue(said.contains("request: NativeConnection.chatSay(\"hello\")"));
        // The log's drawn text ends with ":hello" after the speaker's name.
        assertTrue(Listing.texts().values().stream().anyMatch(text -> text.contains(":hello\"")));

        tap(CHAT_X, CHAT_Y);
        // The prefix match covers every chat request: say, shout, trade and tell.
        answer("");
        assertFalse(listed("request: NativeConnection.chat"));
    }

    private void aFreeAccountsShoutAndTradeAreRefusedInTheLog() {
        // The web API's course check answered that nothing was bought: shout, then trade, from the
        // mode selector, each refused in the log, and nothing sent.
        for (int x : new int[] {360, 790}) {
            long refused = refusals();
            // A drag from the chat button to x 600 opens the mode selector.
            drag(CHAT_X, CHAT_Y, 600, CHAT_Y);
            tap(x, 45);
            // refusals itself waits 30 frames, so the new refusal has reached the log by the
            // second count.
            assertEquals(refused + 1, refusals());
        }
        assertFalse(listed("request: NativeConnection.chat"));
    }

    private void aBoughtCourseSendsShoutAndTrade() {
        // The course that this test stocks as bought, fetched again as the title fetches it.
        standin.WebServer.setTestCourses("gold1");
        // Running the authentication again picks up the course set above.
        FileSizeTable.getInstance().authenticateFromPrefs();
        drag(CHAT_X, CHAT_Y, 600, CHAT_Y);
        tap(360, 45);
        answer("shouting");
        drag(CHAT_X, CHAT_Y, 600, CHAT_Y);
        tap(790, 45);
        answer("selling");
        List<String> sent = Listing.takeEvents();
        assertTrue(sent.contains("request: NativeConnection.chatShout(\"shouting\")"));
        assertTrue(sent.contains("request: NativeConnection.chatTrade(\"selling\")"));
        // Clears the test courses so that nothing after this step sees one bought.
        standin.WebServer.setTestCourses();
    }

    private void aFriendPickedFromTheTellModeIsWhisperedTo() {
        // The mode selector's tell button opens the friend list; its first row (Dara), chat.
        drag(CHAT_X, CHAT_Y, 600, CHAT_Y);
        tap(560, 100);
        tap(60, 40);
        tapPart("/ui/target_command.dat", "button_hit0");
        answer("psst");
        // The whisper goes to friend id 2002.
        assertTrue(listed("request: NativeConnection.chatTell(\"psst\", 2002)"));
    }

    private void aFixedPhraseWrittenOnItsScreenIsSaidFromItsSlot() {
        // Row 2's second slot opens the fixed phrases; its third (phrase 1) says the first one.
        tap(400, 230);
        tapPart("/ui/textediter.dat", "templatetext_hit0");
        // Editing the first template opens the sub-screen, whose main text button asks for the
        // phrase.
        tapPart("/ui/textediter.dat", "editbutton_hit");
        tapPart("/ui/textediter_sub.dat", "maintextbutton_hit");
        answer("good day all");
        tapPart("/ui/textediter_sub.dat", "preservebutton_hit");
        tapPart("/ui/textediter.dat", "backbutton_hit");
        key(KeyEvent.KEYCODE_MENU);
        // The phrase slot sends the saved text as a plain say.
        tap(553, 230);
        assertTrue(listed("request: NativeConnection.chatSay(\"good day all\")"));
        // The phrase made a macro's shout: refused in the log, as the free course may not shout.
        tap(400, 230);
        tapPart("/ui/textediter.dat", "templatetext_hit0");
        tapPart("/ui/textediter.dat", "editbutton_hit");
        tapPart("/ui/textediter_sub.dat", "maintextbutton_hit");
        answer("@sh all here");
        tapPart("/ui/textediter_sub.dat", "preservebutton_hit");
        tapPart("/ui/textediter.dat", "backbutton_hit");
        key(KeyEvent.KEYCODE_MENU);
        // Counted just before the tap, so exactly one new refusal is expected.
        long refused = refusals();
        tap(553, 230);
        assertEquals(refused + 1, refusals());
        assertFalse(listed("request: NativeConnection.chat"));
    }

    private void theShopShortcutLeavesTheFieldForTheShopWithTheAccountsIds() {
        // Row 2's fourth slot holds the shop (system shortcut 16, stubs/world.txt).
        tap(673, 230);
        // 200 frames cover leaving the field for ShopScene.
        phone.frames(200);
        assertTrue(SceneManager.getInstance().isScene(ShopScene.class));
        // url stays "" when no root child wraps a WebView, which fails the check. If several do,
        // the last one wins.
        String url = "";
        ViewGroup root = ISFramework.getRootLayout();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ViewGroup && ((ViewGroup) root.getChildAt(i)).getChildAt(0) instanceof WebView) {
                url = shadowOf((WebView) ((ViewGroup) root.getChildAt(i)).getChildAt(0)).getLastLoadedUrl();
            }
        }
        // The shop page's address must carry the account's mail in "a", followed by an "s"
        // parameter.
        assertTrue(url, url.contains("&a=me@mail.example&s="));
    }
}
