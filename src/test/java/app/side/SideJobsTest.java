package app.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.player.PlayerActor;
import app.config.FrameTimer;
import app.config.GameSurfaceView;
import app.config.ResourcePaths;
import app.config2.FileSizeTable;
import app.ui.GlTextRenderer;
import app.island.IslandEditScene;
import app.scene.EmptyScene;
import app.island2.IslandSettingScreen;
import app.planter.CultivationManager;
import app.planter.PlanterObject;
import app.island.IslandManager2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.HttpStandIn;
import standin.Listing;
import standin.NativeCalls;
import standin.PhoneRun;
import standin.ShadowNativeUImanager;
import standin.Surface;
import standin.World;

/**
 * The side jobs, each from the screen or manager that the program drives for it, with the world of
 * the stand-ins (stubs/world.txt).
 */
@RunWith(standin.PhoneRunner.class)
public class SideJobsTest {
    @Before
    public void start() {
        World.reset();
        Robolectric.buildActivity(ISFramework.class).setup();
        // The player's data (an empty emotion list) that the pets' stats read.
        NativeCalls.serve("NativeUnzip.getZipedFile", a -> new byte[0]);
        // A second of frames gives the frame rate that the pets step by.
        for (int frame = 0; frame < 32; frame++) {
            SystemClock.sleep(33);
            FrameTimer.tickFrame();
        }
        Listing.takeEvents();
    }

    private static boolean listed(String line) {
        for (String event : Listing.takeEvents()) {
            if (event.equals("request: " + line)) return true;
        }
        return false;
    }

    /** The field pet list loads once its state answers, a summon sends the pet out. */
    @Test
    public void summonAndReturnAFieldPet() {
        app.pet2.PetManager pets = app.pet2.PetManager.getInstance();
        pets.loadResources();
        pets.update();
        assertEquals(2, pets.getPetData().entries.size());
        assertEquals(1, pets.getPendingInstruct().minA);

        pets.summonPet();
        assertTrue(listed("NativeConnection.PetAccompany(501)"));
        pets.update();
        assertEquals(501, pets.activePetId());

        pets.summonPet();
        assertTrue(listed("NativeConnection.PetReturn()"));
        pets.update();
        assertEquals(-1, pets.activePetId());
    }

    // A touch down at x, y handed to the menu, then a frame of its state (not drawn: the stand-in
    // renderer's text sprites outlive the test).
    private static void touch(app.ui2.MainMenu menu, float x, float y) {
        app.input.TouchInput.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        menu.handleTouch();
        app.input.TouchInput.reset();
        menu.getState();
    }

    private static void tap(app.ui2.MainMenu menu, String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        touch(menu, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f);
    }

    /**
     * The character list's pet order opens the field pet menu; its summon page sends the
     * pet out, and the pet's page (edit) sets its instruction.
     */
    @Test
    public void thePetMenuSummonsAndInstructsTheFieldPet() {
        Surface.open();
        app.pet2.PetManager pets = app.pet2.PetManager.getInstance();
        pets.loadResources();
        pets.update();
        app.ui2.MainMenu menu = new app.ui2.MainMenu();
        menu.init();
        app.ui2.MainMenu.setNextMenu(3);
        menu.getState();
        // The list's fourth entry: row 2, column 0 (the tabs stand in row 0).
        int[] hit = NativeUImanager.getPartsPosition("/ui/mainmenu_buttons_en.dat", "button_hit");
        touch(menu, (hit[0] + hit[2]) / 2f, (hit[1] + hit[3]) / 2f + 2 * (hit[3] + 4));
        assertEquals(12, app.ui2.MainMenu.getCurrentMenu());
        Listing.takeEvents();
        tap(menu, "/ui/pet_menu.dat", "pet_hit0");
        assertTrue(listed("NativeConnection.PetAccompany(501)"));
        pets.update();
        tap(menu, "/ui/pet_menu.dat", "button_hit1");
        tap(menu, "/ui/pet_status.dat", "setting_right_hit0");
        pets.update();
        assertTrue(listed("NativeConnection.updatePetInstruct(2, 0, 0, 0)"));
        // The pet manager and the menus outlive the test: the instruction is taken, the pet and
        // the menu go.
        pets.update();
        pets.reset();
        app.ui2.MainMenu.goToMain();
        menu.getState();
        menu.release();
    }

    /**
     * The move menu's "edit" sends the island login; processLogin, as it lands, opens the
     * island's connection without sending it again.
     */
    @Test
    public void islandLoginIsSentOnce() {
        // The title's download and the login server's settings, which the island's connection reads.
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        FileSizeTable.loadLoginServerSettings();
        enterTheIsland();
        Listing.takeEvents();
        Surface.tap("/ui/island/island_move_menu.dat", "button_hit0");
        for (int tap = 0; tap < 2; tap++) Surface.tap("/ui/island/island_move_menu.dat", "button_hit1");
        // Up to the island's connection, the scene that processLogin opens.
        for (int i = 0; i < 300 && !SceneManager.getInstance().isScene(IslandEditScene.class); i++) Surface.frames(1);
        assertTrue(SceneManager.getInstance().isScene(IslandEditScene.class));
        // Once: one line, with no repeat after it (the listing folds repeats into a line of its own).
        String sent = String.join("\n", Listing.takeEvents());
        assertTrue(sent, sent.contains("request: NativeConnection.islandLogin(0, 1, \"\")"));
        assertFalse(sent, sent.contains("islandLogin(0, 1, \"\")\n  (the line above"));
        assertEquals(sent.indexOf("islandLogin("), sent.lastIndexOf("islandLogin("));
        // The island mode that processLogin set, and the move menu's parts that the taps named
        // (which would lie under the next test's taps), outlive the test.
        NativeConnection.setIslandMode(0);
        ShadowNativeUImanager.reset();
        leaveTheScene();
        HttpStandIn.stop();
    }

    // The island scene on the island server, as the island's connect scene leaves the player (by
    // the launcher's goto, which the stand-ins add on the first native call).
    private static void enterTheIsland() {
        Surface.open();
        SceneManager.getInstance().reset();
        NativeConnection.getLoginState();
        standin.PhoneRun.commands.get("goto").accept("app.island.IslandScene");
        Surface.frames(3);
    }

    // SceneManager outlives the test: it is left on a plain scene.
    private static void leaveTheScene() {
        SceneManager.getInstance().setScene(new EmptyScene());
        SceneManager.getInstance().reset();
        SceneManager.getInstance().update();
    }

    private static void pressBack() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ISFramework.getActivity().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * The island shows its screen under the move menu, whose back leaves for the field; the
     * player's lock that the island takes is given back as it is left.
     */
    @Test
    public void theIslandShowsItsScreenAndItsBackLeadsToTheField() {
        enterTheIsland();
        assertTrue(PlayerActor.getInstance2().isLocked());
        assertTrue(Listing.layouts().contains("/ui/island/island_detail.dat"));
        Listing.takeEvents();
        pressBack();
        Surface.frames(2);
        assertTrue(listed("NativeConnection.closeConnectServer()"));
        assertTrue(SceneManager.getInstance().hasPendingScene());
        // The scene that the back fades to, here a plain one: the island's scene, left, unlocks.
        SceneManager.getInstance().setScene(new EmptyScene());
        Surface.frames(300);
        assertFalse(PlayerActor.getInstance2().isLocked());
        leaveTheScene();
    }

    /** Another's island, visited, shows the visit's title and not the own island's count. */
    @Test
    public void aVisitedIslandShowsTheVisitsTitle() {
        NativeConnection.setIslandMode(2);
        enterTheIsland();
        String texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains(" island_now_invit"));
        assertFalse(texts, texts.contains(" island_obj"));
        NativeConnection.setIslandMode(0);
        leaveTheScene();
    }

    /**
     * On one's island its objects load on arrival; a tap on the island reaches the planter
     * that the player stands at, and its menu waters, harvests (its list) and destroys, each sent
     * and answered.
     */
    @Test
    public void cultivationWaterHarvestDestroy() {
        Surface.open();
        // The title's resource check and download, which the island's own check repeats.
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        NativeConnection.setIslandMode(1);
        PhoneRun.commands.get("goto").accept("app.island.IslandScene");
        Surface.frames(60);
        assertEquals(5, IslandManager2.getInstance().getObjectCount());
        // The move menu stands apart from the planter's menu (the layout stand-in's grid).
        PhoneRun.commands.get("shift").accept("/ui/island/island_move_menu.dat 0 320");
        CultivationManager planters = CultivationManager.getInstance();
        String[] actions = {"Watering", "Harvest", "Destruction"};
        for (int hit = 0; hit < 3; hit++) {
            // A tap on the island, at the screen's corner (no menu there).
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                GameSurfaceView.instance.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                        GlTextRenderer.getScreenWidth() - 10, GlTextRenderer.getScreenHeight() - 10, 0));
                Surface.frames(2);
            }
            Surface.tap("/ui/island/island_cultivation_menu.dat", "cultivation_hit" + hit);
            // The dialogs' buttons take a tap to pick and one to press.
            for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
            Surface.frames(100);
            assertTrue(actions[hit], listed("NativeConnection.Cultivation" + actions[hit] + "(1)"));
            for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
            if (hit == 0) {
                // The planters' data, asked again after the water, keeps it watered.
                Surface.frames(2);
                assertEquals(2, planters.findObjectByKind(2).getSubPhase());
            }
            if (hit == 1) {
                // The harvest's list, closed by its button.
                Surface.tap("/ui/island/island_cultivation_menu.dat", "iw_use_hit");
            }
            assertEquals(actions[hit], 0, planters.getMode());
        }
        // The harvest list: the 3 kept, and the 2 harvested on the same stack.
        assertEquals(5, ((PlanterObject) planters.getHarvestItems().get(0)).getQuantity());
        NativeConnection.setIslandMode(0);
        HttpStandIn.stop();
    }

    /**
     * With stalls on (setting.zip's isStallOpen), a visitor's tap on the stall that
     * the player stands at on island_of_b opens it (its list asked for), and a row bought is sent.
     */
    @Test
    public void aVisitorBuysFromAStall() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        FileSizeTable.loadSettings();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        NativeConnection.islandLogin(7002, 2, "1234");
        // The money held (1,000, [purse]), as the field's sync of the player brings it.
        NativeConnection.syncPlayerState();
        app.island.stall.StallManager.getInstance().setStallIndex(1);
        NativeConnection.setIslandMode(2);
        PhoneRun.commands.get("goto").accept("app.island.IslandScene");
        Surface.frames(60);
        PhoneRun.commands.get("shift").accept("/ui/island/island_move_menu.dat 0 320");
        Listing.takeEvents();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            GameSurfaceView.instance.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    GlTextRenderer.getScreenWidth() / 2, GlTextRenderer.getScreenHeight() - 40, 0));
            Surface.frames(2);
        }
        Surface.frames(10);
        assertTrue(listed("NativeConnection.requestStallItemList(1, 0)"));
        Surface.tap("/ui/island/island_stall2.dat", "button_hit1");
        Surface.tap("/ui/island/island_stall_sub2.dat", "large_item_hit0");
        Surface.tap("/ui/island/island_stall2.dat", "button_hit1");
        Surface.tap("/ui/island/island_stall_sub2.dat", "dialog_button_hit0");
        assertTrue(listed("NativeConnection.requestStallItemBuy(1, 0, 100, 1)"));
        assertEquals(900, PlayerActor.getInstance2().getDelay());
        // The row, tapped again, shows its info, and a second purchase is sent.
        Surface.tap("/ui/island/island_stall_sub2.dat", "large_item_hit0");
        assertTrue(Listing.texts().keySet().toString().contains(" item_1_info"));
        Surface.tap("/ui/island/island_stall2.dat", "button_hit1");
        Surface.tap("/ui/island/island_stall_sub2.dat", "dialog_button_hit0");
        assertTrue(listed("NativeConnection.requestStallItemBuy(1, 0, 100, 1)"));
        NativeConnection.setIslandMode(0);
        HttpStandIn.stop();
    }

    /** One's own island's money bank (a kind that takes deposits) pays out. */
    @Test
    public void theOwnIslandsBankPaysOut() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        Surface.frames(60);
        tapStandingAt("6 6");
        Surface.frames(30);
        for (String part : new String[] {"/ui/money_manager_menu.dat pickup_button_hit", "/ui/numeric_keypad.dat key_1_hit",
                "/ui/numeric_keypad.dat key_2_hit", "/ui/numeric_keypad.dat key_ex1_hit", "/ui/money_bank_big_dialog.dat button_right_hit"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
        }
        assertTrue(listed("NativeConnection.PickupMoney(12)"));
        PhoneRun.commands.get("stand").accept("0 0");
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * One's own bank's money tickets: the bag's ticket cashed into the deposit, made from it
     * again, cashed into the money held and bought with it again, each change kept by the stand-in.
     */
    @Test
    public void theOwnIslandsBankExchangesMoneyTickets() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        NativeConnection.loadItemData();
        Surface.frames(60);
        tapStandingAt("6 6");
        Surface.frames(30);
        String[][] exchanges = {{"ticket_pickup_button_hit button_left_hit", "MoneyTicketToDepositSupina", "1000005000", "1000", "0"},
            {"ticket_create_button_hit button_left_hit", "DepositSupinaToMoneyTicket", "5000", "1000", "1"},
            {"ticket_pickup_button_hit button_right_hit", "MoneyTicketToSupina", "5000", "1000001000", "0"},
            {"ticket_create_button_hit button_right_hit", "SupinaToMoneyTicket", "5000", "1000", "1"}};
        for (String[] exchange : exchanges) {
            Surface.tap("/ui/money_manager_menu.dat", exchange[0].split(" ")[0]);
            for (String part : new String[] {exchange[0].split(" ")[1], "plus_button_hit", "button_center_hit", "button_right_hit"}) {
                Surface.tap("/ui/money_bank_big_dialog.dat", part);
            }
            assertTrue(exchange[1], listed("NativeConnection.SendExchange" + exchange[1] + "(2, 1)"));
            assertEquals(exchange[2], World.value("bank.deposit", ""));
            assertEquals(exchange[3], World.value("purse.held", ""));
            assertEquals(exchange[4], String.valueOf(World.rows("items").stream().filter(r -> r[0].equals("11759")).count()));
        }
        PhoneRun.commands.get("stand").accept("0 0");
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * With pet houses on (setting.zip's isIslandPetHouse), a tap on one's island's
     * pet house that the player stands at asks, and yes enters it: its screen puts a pet in (sent),
     * and its back, yes, leaves the house for the island.
     */
    @Test
    public void thePetHousePutsAPetInAndIsLeft() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        FileSizeTable.loadSettings();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        NativeConnection.setIslandMode(1);
        enterTheIsland();
        Surface.frames(60);
        tapStandingAt("4 0");
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        Surface.frames(5);
        assertTrue(app.pet.PetHouse.getInstance().isInHouse());
        assertTrue(Listing.layouts().contains("/ui/island/island_pet_house_menu.dat"));
        Listing.takeEvents();
        // Put in: the list's second pet (a tap picks, one asks), yes.
        for (String part : new String[] {"/ui/island/island_pet_house_menu.dat button_hit0", "/ui/island/island_pet_house_sub.dat pet_hit1",
                "/ui/island/island_pet_house_sub.dat pet_hit1", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
        }
        Surface.frames(60);
        String sent = Listing.takeEvents().toString();
        assertTrue(sent, sent.matches(".*request: NativeConnection.ShiftPetHouse\\(\\d+, 12\\).*"));
        assertEquals(12, app.pet.PetHouse.getInstance().getPet().getIslandIndex());
        // The back key asks to leave (not the island's back, which leaves the island); yes: the house
        // fades out and the island comes back.
        pressBack();
        Surface.frames(5);
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        Surface.frames(200);
        assertEquals(-1, app.pet.PetHouse.getInstance().getState());
        assertFalse(Listing.layouts().contains("/ui/island/island_pet_house_menu.dat"));
        // The player, the settings and the fade outlive the test.
        PhoneRun.commands.get("stand").accept("0 0");
        app.config.GameConfig.houseEnabled = app.config.GameConfig.useIslandMode = app.config.GameConfig.islandMode = 0;
        app.config.GameConfig.petSelectionEnabled = app.config.GameConfig.petSetting = app.config.GameConfig.stallEnabled = 0;
        app.ui.ScreenFade.setFadeAlpha(0);
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * One's own stall: the stall where the player stands on one's island opens its
     * owner's screen; an item of the bag put on the shelf's first row with a price is sent, and
     * the shelf that the server sends back holds it at that price.
     */
    @Test
    public void theOwnStallIsStocked() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        FileSizeTable.loadSettings();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        // The bag as the field reads it.
        NativeConnection.refreshItemList();
        NativeConnection.setIslandMode(1);
        PhoneRun.commands.get("goto").accept("app.island.IslandScene");
        Surface.frames(60);
        // The objects entry's third tab, its second row (the stall), put where the player stands
        // through the object panel's three steps (each a button and its dialog's yes).
        openIslandMenuEntry(0);
        Surface.tap("/ui/island/island_item_2.dat", "icon_hit2");
        int[] rows = ShadowNativeUImanager.rect("/ui/island/island_item_2.dat", "scrollarea_viewport");
        int[] row = ShadowNativeUImanager.rect("/ui/island/island_item_2.dat", "item1_hit");
        touch(MotionEvent.ACTION_DOWN, rows[2] - 2, rows[1] + 2 + row[3] - row[1]);
        touch(MotionEvent.ACTION_UP, rows[2] - 2, rows[1] + 2 + row[3] - row[1]);
        Surface.tap("/ui/island/island_item_2.dat", "iw_use_hit");
        for (int step = 0; step < 3; step++) {
            Surface.tap("/ui/island/island_select_obj.dat", "button_hit");
            Surface.frames(20);
            for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
            Surface.frames(20);
        }
        // The objects saved: the stall, its item id and unique id.
        String saved = Listing.takeEvents().toString();
        assertTrue(saved, saved.contains("request: NativeConnection.islandSaveObj([") && saved.contains(", 70020, 9102, "));
        // A tap on the island reaches the stall: its owner's screen.
        PhoneRun.commands.get("shift").accept("/ui/island/island_move_menu.dat 0 320");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            GameSurfaceView.instance.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    GlTextRenderer.getScreenWidth() / 2, GlTextRenderer.getScreenHeight() - 40, 0));
            Surface.frames(2);
        }
        Surface.frames(10);
        // Edit the shelf, its first row, an item for it: the bag's first (item_1), one of it.
        Surface.tap("/ui/island/island_stall2.dat", "menu_button_hit0");
        Surface.tap("/ui/island/island_stall_sub2.dat", "large_item_hit0");
        Surface.tap("/ui/island/island_stall2.dat", "button_hit1");
        Surface.tap("/ui/island/island_stall_sub2.dat", "dialog_button_hit1");
        PhoneRun.commands.get("row").accept("/ui/island/island_stall_item2.dat 0 scrollarea_hit viewport singlesize");
        for (int tap = 0; tap < 2; tap++) Surface.tap("/ui/island/island_stall_item2.dat", "scrollarea_hit");
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        // Its price, then decide.
        Surface.tap("/ui/island/island_stall_sub2.dat", "dialog_button_hit2");
        Surface.frames(5);
        Surface.type("300");
        Surface.button("OK");
        Surface.frames(2);
        Surface.tap("/ui/island/island_stall_sub2.dat", "dialog_button_hit0");
        assertTrue(listed("NativeConnection.editStall(100, 9001, 1, 300)"));
        // Back to the stall's menu: the change is sent and the shelf read again.
        Surface.tap("/ui/island/island_stall2.dat", "button_hit0");
        Surface.frames(10);
        assertTrue(listed("NativeConnection.requestStallUpdate(1)"));
        assertEquals(300, app.island.stall.StallManager.getInstance().getSession().findItemEntry((short) 100).count);
        Surface.tap("/ui/island/island_stall2.dat", "menu_hit");
        NativeConnection.setIslandMode(0);
        // The island's objects and its scene outlive the test.
        IslandManager2.getInstance().clearAll();
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * A training house (its record's type 52) offers its pet's training, which is
     * sent; its feed throws the food and reads the house pet's status back.
     */
    @Test
    public void theTrainingHouseTrainsAndFeedsItsPet() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        FileSizeTable.loadSettings();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        NativeConnection.setIslandMode(1);
        enterTheIsland();
        Surface.frames(60);
        tapStandingAt("8 0");
        // Yes; put in the first pet (pet_c, hungry), yes; the training (third), its third row, yes.
        for (String part : new String[] {"dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0",
                "/ui/island/island_pet_house_menu.dat button_hit0", "/ui/island/island_pet_house_sub.dat pet_hit0",
                "/ui/island/island_pet_house_sub.dat pet_hit0", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "",
                "/ui/island/island_pet_house_menu.dat button_hit2", "/ui/island/island_pet_training.dat training_hit2",
                "/ui/island/island_pet_training.dat training_hit2", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0"}) {
            // "": the pet walks into the house.
            if (part.isEmpty()) Surface.frames(60);
            else Surface.tap(part.split(" ")[0], part.split(" ")[1]);
            Surface.frames(5);
        }
        String sent = Listing.takeEvents().toString();
        assertTrue(sent, sent.contains("request: NativeConnection.IslandPetChangeTraining(11, 2)"));
        // The island pets' food in the bag (which the field's item list fills).
        app.skill.ItemInventory.getInstance().addItem(9225, 3);
        int food = ((app.skill.ShopItem) app.skill.ItemInventory.getInstance().findItemsById(9225).get(0)).getVariant();
        // Back to the menu; the food (second), ok, the food's row and use, yes, the drop button.
        for (String part : new String[] {"/ui/island/island_pet_house_menu.dat menu_hit", "/ui/island/island_pet_house_menu.dat button_hit1",
                "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "/ui/island/island_pet_food.dat item1_hit",
                "/ui/island/island_pet_food.dat iw_use_hit", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0",
                "/ui/island/island_pet_house_sub.dat button_hit1"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
            Surface.frames(30);
        }
        sent = Listing.takeEvents().toString();
        assertTrue(sent, sent.contains("request: NativeConnection.SendPetFeed([11, " + food + ", 1, 0, 0])"));
        Surface.frames(100);
        assertTrue(Listing.layouts().contains("dialog.dat"));
        // The player, the settings and the house outlive the test.
        PhoneRun.commands.get("stand").accept("0 0");
        app.config.GameConfig.houseEnabled = app.config.GameConfig.useIslandMode = app.config.GameConfig.islandMode = 0;
        app.config.GameConfig.petSelectionEnabled = app.config.GameConfig.petSetting = app.config.GameConfig.stallEnabled = 0;
        app.pet.PetHouse.getInstance().reset();
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /** The harvest list: the island menu's harvest entry lists what was kept; one is taken. */
    @Test
    public void theHarvestListTakesAnItem() {
        enterTheCheckedIsland();
        // What the island's move leaves: the planters' load, with the harvest kept.
        CultivationManager.getInstance().startCultivation();
        Surface.frames(2);
        openIslandMenuEntry(2);
        Surface.tap("/ui/island/island_cultivation_harvest_list.dat", "item1_hit");
        Surface.tap("/ui/island/island_cultivation_harvest_list.dat", "iw_use_hit0");
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        assertTrue(listed("NativeConnection.setHarvestListUpdate(1201, 3, 2)"));
        assertEquals(0, CultivationManager.getInstance().getHarvestItems().size());
        // The menu button closes it.
        Surface.tap("/ui/island/island_detail.dat", "menu_hit");
        Surface.frames(2);
        assertFalse(Listing.layouts().contains("/ui/island/island_cultivation_harvest_list.dat"));
        leaveTheScene();
        HttpStandIn.stop();
    }

    /** Fishing (the island menu's fourth entry), its fish box: a fish picked and sold. */
    @Test
    public void fishingSellsAFishFromTheBox() {
        app.config.GameConfig.useFishing = 1;
        enterTheCheckedIsland();
        openIslandMenuEntry(3);
        String menu = app.island2.FishingMenu.menuFiles[0];
        Surface.tap(menu, "fish_menu_button_hit1");
        // The first row of the box (the list's rows stand one row's height apart from its top).
        int[] row = ShadowNativeUImanager.rect(menu, "fish_list_scroll_singlesize");
        ShadowNativeUImanager.rect(menu, "fish_list_scroll_hit");
        touch(MotionEvent.ACTION_DOWN, row[0] + 1, (row[3] - row[1]) / 2);
        touch(MotionEvent.ACTION_UP, row[0] + 1, (row[3] - row[1]) / 2);
        Surface.tap(menu, "fish_list_change_hit");
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        assertTrue(listed("NativeConnection.FishMenuSell(1, 501)"));
        Surface.frames(2);
        assertEquals(1, app.skill.UnitManager.getInstance().getUnitCount());
        // The fish left (fish 2: size 120, price 50) shows its size, and sells for 50 * 120 / 100.
        app.skill.MessageData left = (app.skill.MessageData) app.skill.UnitManager.getInstance().getUnits().get(0);
        assertEquals(120, left.getScale());
        assertEquals(60, left.getLimit());
        Surface.tap(menu, "fish_menu_close_hit");
        Surface.frames(2);
        assertFalse(Listing.layouts().contains(menu));
        app.config.GameConfig.useFishing = 0;
        leaveTheScene();
        HttpStandIn.stop();
    }

    // The island, after the title's resource check and download (which the island's own repeats).
    private static void enterTheCheckedIsland() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        enterTheIsland();
    }

    // The island's menu button, then the list's entry (three a row, under a row's height).
    private static void openIslandMenuEntry(int entry) {
        Surface.tap("/ui/island/island_detail.dat", "menu_hit");
        int[] hit = ShadowNativeUImanager.rect("/ui/mainmenu_buttons_en.dat", "button_hit");
        float x = (hit[0] + hit[2]) / 2f + entry % 3 * (hit[2] + 4), y = (hit[1] + hit[3]) / 2f + (entry / 3 + 1) * (hit[3] + 4);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The player stood on the island's cell X Z (the move menu laid aside), a tap at the screen's foot. */
    private static void tapStandingAt(String cell) {
        PhoneRun.commands.get("shift").accept("/ui/island/island_move_menu.dat 0 320");
        PhoneRun.commands.get("stand").accept(cell);
        Surface.frames(2);
        touch(MotionEvent.ACTION_DOWN, GlTextRenderer.getScreenWidth() / 2, GlTextRenderer.getScreenHeight() - 40);
        touch(MotionEvent.ACTION_UP, GlTextRenderer.getScreenWidth() / 2, GlTextRenderer.getScreenHeight() - 40);
    }

    /** The island pet's menu, as a tap on the pet opens it (PetActor.hitTestAt). */
    private static void openPetMenuOf(int petId) {
        app.pet.PetManager.getInstance().setSelectedId(petId);
        app.pet.PetMenuScreen.openPetMenu();
        app.pet.PetMenuScreen.setNextState(1);
        app.pet.PetManager.getInstance().setPendingMode(4);
        Surface.frames(2);
    }

    private static void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        app.config.GameSurfaceView.instance.onTouchEvent(event);
        event.recycle();
        Surface.frames(2);
    }

    // A tap (down, then up) at x, y handed to the island's screen.
    private static void tap(app.island2.IslandDetailScreen island, float x, float y) {
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            app.input.TouchInput.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
            island.handleTouch();
        }
        app.input.TouchInput.reset();
    }

    private static void tap(app.island2.IslandDetailScreen island, String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        tap(island, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f);
    }

    /**
     * The island menu's objects panel shows the island's items; one is put on the island and
     * placed through the object panel's three steps, and the island's objects are saved.
     */
    @Test
    public void furnitureIsPlacedAndSaved() {
        Surface.open();
        // What the island's arrival leaves: its ground and its objects (the anchor).
        app.island.IslandManager.getInstance().getPrimaryImage().reload("land/pack_0.zip", "pack_0/height_0.bmp");
        IslandManager2.getInstance().init();
        app.island2.IslandDetailScreen island = new app.island2.IslandDetailScreen();
        island.load();
        tap(island, "/ui/island/island_detail.dat", "menu_hit");
        island.update();
        // The list's first entry (objects, 27), a row below the list's top; its third tab.
        int[] hit = NativeUImanager.getPartsPosition("/ui/mainmenu_buttons_en.dat", "button_hit");
        tap(island, (hit[0] + hit[2]) / 2f, (hit[1] + hit[3]) / 2f + hit[3] + 4);
        assertTrue(listed("NativeConnection.getItemListinIsland()"));
        tap(island, "/ui/island/island_item_2.dat", "icon_hit2");
        island.update();
        // The list's first row (its top right, clear of the buttons), then its put button.
        int[] rows = standin.ShadowNativeUImanager.rect("/ui/island/island_item_2.dat", "scrollarea_viewport");
        tap(island, rows[2] - 2, rows[1] + 2);
        tap(island, "/ui/island/island_item_2.dat", "iw_use_hit");
        island.update();
        assertEquals(1, IslandManager2.getInstance().getObjectCount());
        for (int step = 0; step < 3; step++) {
            tap(island, "/ui/island/island_select_obj.dat", "button_hit");
            IslandManager2.getInstance().update();
            for (int press = 0; press < 2; press++) tap(island, "dialog.dat", "dialogbutton_hit0");
            IslandManager2.getInstance().update();
        }
        // The header (no island slot open here; two objects with the anchor), then the object: its
        // item id, the item's unique id, its place.
        String saved = Listing.takeEvents().toString();
        assertTrue(saved, saved.contains("request: NativeConnection.islandSaveObj([-1, 2, ")
                && saved.contains(", 70010, 9101, 0, 0, 0, 0, 0, 0])"));
        island.update();
        assertEquals(0, app.island2.IslandDetailScreen.getStaticMode());
        // The island's objects and screen outlive the test.
        IslandManager2.getInstance().clearAll();
        island.release();
    }

    /**
     * A save asked for while one runs, which cannot start as that one ends (object saving is off
     * by then), leaves the save machine idle, so that a later request is not only queued.
     */
    @Test
    public void aQueuedSaveThatCannotStartLeavesTheSaveIdle() {
        Surface.open();
        app.island.IslandManager.getInstance().getPrimaryImage().reload("land/pack_0.zip", "pack_0/height_0.bmp");
        IslandManager2.getInstance().init();
        app.island.SaveStateMachine save = new app.island.SaveStateMachine();
        save.setObjectSaveEnabled(true);
        save.requestSave();
        save.requestSave();
        save.setObjectSaveEnabled(false);
        // The stand-ins answer the upload, then the item list, at once: an update each.
        save.update();
        save.update();
        assertFalse(save.isBusy());
        IslandManager2.getInstance().clearAll();
    }

    /**
     * With the game setting isUseIslandObjectTypeFilter, the island's connect scene fetches
     * the objects' types (land/land_obj_type.zip) and the objects panel's filter button opens them
     * (LandTypeMenu); a type picked twice asks, and its yes narrows the placed objects to that type.
     */
    @Test
    public void theObjectsPanelFiltersByType() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        FileSizeTable.loadGameSettings();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        NativeConnection.downloadFiles(FileSizeTable.loadAllArchiveEntries(), true);
        new app.island.IslandConnectScene().load();
        NativeConnection.setIslandMode(1);
        enterTheIsland();
        openIslandMenuEntry(0);
        Surface.tap("/ui/island/island_item_2.dat", "iw_lock_hit");
        assertEquals(14, app.island2.IslandDetailScreen.getStaticMode());
        // The first type after "all": the planters (70001).
        PhoneRun.commands.get("row").accept("/ui/target_command.dat 1");
        for (int pick = 0; pick < 2; pick++) Surface.tap("/ui/target_command.dat", "scroll_hit");
        for (int press = 0; press < 2; press++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        // Back to the objects panel, whose placed objects (the planter and the money bank) are
        // narrowed to the planter.
        assertEquals(1, app.island2.IslandDetailScreen.getStaticMode());
        java.util.Vector<?> placed = app.island.LandTypeMenu.getInstance().filterByType(app.island.IslandItemStorage.getInstance().getListByType(0));
        assertEquals(1, placed.size());
        assertEquals(70001, ((app.island.IslandItem) placed.get(0)).getItemId());
        // The filter's flags outlive the test.
        app.config.GameConfig.islandFilter = app.config.GameConfig.landObjTypeFlag = 0;
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * On one's own island (edit), the island menu's pet storage lists the stored pets; the
     * menu of the island pet that the player stands by feeds it the food picked.
     */
    @Test
    public void theIslandPetsStorageAndFeeding() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        openIslandMenuEntry(1);
        assertTrue(listed("NativeConnection.GetPetStorageListRequest()"));
        Surface.frames(2);
        String texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains(" pet_f"));
        // The storage's back row (the screen's bottom), then the menu button closes the list.
        touch(MotionEvent.ACTION_DOWN, 10, app.ui.GlTextRenderer.getScreenHeight() - 10);
        Surface.tap("/ui/island/island_detail.dat", "menu_hit");
        PhoneRun.commands.get("petstand").accept("pet_c");
        // The island pets' food in the bag (which the field's item list fills).
        app.skill.ItemInventory.getInstance().addItem(9225, 3);
        int food = ((app.skill.ShopItem) app.skill.ItemInventory.getInstance().findItemsById(9225).get(0)).getVariant();
        // What the tap on the pet that the player stands by does (PetActor.hitTestAt).
        openPetMenuOf(11);
        assertEquals(1, app.pet.PetMenuScreen.getState());
        // The food button, the feed's notice, the food, its use and yes (a tap picks, one presses).
        for (String part : new String[] {"/ui/island/island_pet_menu.dat button_hit0", "/ui/island/island_pet_menu.dat button_hit0",
                "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "/ui/island/island_pet_food.dat item1_hit",
                "/ui/island/island_pet_food.dat iw_use_hit", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
        }
        Surface.frames(60);
        assertTrue(listed("NativeConnection.SendPetFeed([11, " + food + ", 1, 0, 0])"));
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * An egg of the bag (the pet menu's fourth button, yes) teaches the pet the
     * skill that the pet stand-in answers for it, which its status then names.
     */
    @Test
    public void anEggTeachesTheIslandPetTheSkillItsStatusNames() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        // The egg of the world's bag (which the field's item list fills).
        app.skill.ItemInventory.getInstance().addItem(70060, 1);
        ((app.skill.ShopItem) app.skill.ItemInventory.getInstance().findItemsById(70060).get(0)).setVariant(9301);
        // The menu of pet_c, as a tap on it opens it (see theIslandPetsStorageAndFeeding).
        openPetMenuOf(11);
        // The fourth button, the egg, its use and yes, then the OK (a tap picks, one presses).
        for (String part : new String[] {"/ui/island/island_pet_menu.dat button_hit3", "/ui/island/island_pet_menu.dat button_hit3",
                "/ui/island/island_pet_food.dat item1_hit", "/ui/island/island_pet_food.dat iw_use_hit",
                "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
        }
        assertTrue(listed("NativeConnection.PetSkillEgg(11, 9301)"));
        Surface.frames(2);
        String texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains(" pet_skill_2"));
        // The pet's menu closed, as the other tests expect it.
        app.pet.PetMenuScreen.setNextState(0);
        app.pet.PetManager.getInstance().setPendingMode(0);
        app.pet.PetManager.getInstance().setSelectedId(-1);
        Surface.frames(2);
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * A pet that can't eat yet (pet_d, not hungry) is told so by its feed; with the game
     * settings as the resource server serves them (isGetIslandPetHungryTime), the notice names the
     * hours until it can (getPetHungryTime) instead of once a day.
     */
    @Test
    public void aFedPetsFeedNamesTheHoursUntilItCanEat() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        FileSizeTable.loadGameSettings();
        // The menu of pet_d (12), as a tap on it opens it (see theIslandPetsStorageAndFeeding), at
        // its feed (what its food button, pressed, asks for).
        openPetMenuOf(12);
        app.pet.PetMenuScreen.setNextState(2);
        Surface.frames(2);
        String texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains("feed_variable_atone") && !texts.contains("feed_oneday_atone"));
        // The pet's menu closed and the served settings off again, as the other tests expect them.
        app.pet.PetMenuScreen.setNextState(0);
        app.pet.PetManager.getInstance().setPendingMode(0);
        app.pet.PetManager.getInstance().setSelectedId(-1);
        Surface.frames(2);
        app.config.GameConfig.menuFlagS5Upper = app.config.GameConfig.useFishing = 0;
        app.config.GameConfig.menuFlagO3 = app.config.GameConfig.menuFlagN4 = 0;
        app.config.GameConfig.showHungryTime = app.config.GameConfig.hungryCheckEnabled = 0;
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * The island menu's pet food entry (kind 57, on with the game setting
     * isUseIslandPetFoodImprovement) lists the island's pets; the hungry one's row opens its feed.
     */
    @Test
    public void thePetFoodEntryListsThePetsAndFeedsTheHungryOne() {
        app.config.GameConfig.menuFlagS5Upper = 1;
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        openIslandMenuEntry(3);
        Surface.frames(2);
        String texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains("island_pet_feed_title") && texts.contains("island_pet_to_feed"));
        // The first row (pet_c, hungry), in its feed column.
        ShadowNativeUImanager.rect("/ui/island_pet_feed_menu.dat", "scroll_hit");
        int[] feed = ShadowNativeUImanager.rect("/ui/island_pet_feed_menu_scroll.dat", "button_left");
        touch(MotionEvent.ACTION_DOWN, feed[0] + 1, feed[1] + 1);
        touch(MotionEvent.ACTION_UP, feed[0] + 1, feed[1] + 1);
        Surface.frames(2);
        texts = Listing.texts().keySet().toString();
        assertTrue(texts, texts.contains("can_feed"));
        app.config.GameConfig.menuFlagS5Upper = 0;
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * The objects entry's pet tab (tab 5) lists the bag's eggs; the egg picked and used, the
     * hatch's yes sends SendPetHatchOut with the egg's unique id. The island's screen takes each
     * touch here, as in furnitureIsPlacedAndSaved (a list picks its row as the finger lifts).
     */
    @Test
    public void anEggOfThePetTabHatches() {
        Surface.open();
        app.pet.PetManager pets = app.pet.PetManager.getInstance();
        pets.initialize();
        // The island's pets as the arrival loads them (IslandScene).
        pets.loadIslandPets();
        pets.refreshPetPositions();
        app.skill.ItemInventory.getInstance().addItem(70060, 1);
        int egg = ((app.skill.ShopItem) app.skill.ItemInventory.getInstance().findItemsById(70060).get(0)).getVariant();
        app.island2.IslandDetailScreen island = new app.island2.IslandDetailScreen();
        island.load();
        tap(island, "/ui/island/island_detail.dat", "menu_hit");
        island.update();
        int[] hit = NativeUImanager.getPartsPosition("/ui/mainmenu_buttons_en.dat", "button_hit");
        tap(island, (hit[0] + hit[2]) / 2f, (hit[1] + hit[3]) / 2f + hit[3] + 4);
        tap(island, "/ui/island/island_item_2.dat", "icon_hit3");
        island.update();
        int[] rows = standin.ShadowNativeUImanager.rect("/ui/island/island_item_2.dat", "scrollarea_viewport");
        tap(island, rows[2] - 2, rows[1] + 2);
        tap(island, "/ui/island/island_item_2.dat", "iw_use_hit");
        assertEquals(1, pets.getPendingMode());
        // The camera's move to the egg (20 s in the frame delta's hundredths).
        for (int frame = 0; frame < 80; frame++) {
            SystemClock.sleep(33);
            FrameTimer.tickFrame();
            pets.update();
            app.island.CameraControl.getMode().update();
        }
        // The question's yes (a tap picks, one presses), as IslandScene hands it to the pets.
        for (int press = 0; press < 2; press++) {
            int[] yes = standin.ShadowNativeUImanager.rect("dialog.dat", "dialogbutton_hit0");
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                app.input.TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, (yes[0] + yes[2]) / 2f, (yes[1] + yes[3]) / 2f, 0));
                pets.onTouch(app.input.TouchInput.getPoint(0));
                pets.update();
            }
            app.input.TouchInput.reset();
        }
        String sent = Listing.takeEvents().toString();
        assertTrue(sent, sent.contains("request: NativeConnection.SendPetHatchOut(" + egg + ")"));
        island.release();
    }

    /**
     * With the game settings as the resource server serves them (isUseIslandHouse), a tap
     * on one's island's own house asks; yes enters it (houseIn); inside, a tap asks to leave, and
     * yes leaves it (houseOut).
     */
    @Test
    public void theIslandsOwnHouseIsEnteredAndLeft() {
        NativeConnection.setIslandMode(1);
        enterTheCheckedIsland();
        FileSizeTable.loadGameSettings();
        Surface.frames(60);
        tapStandingAt("12 0");
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        Surface.frames(300);
        assertTrue(listed("NativeConnection.houseIn(2, 3)"));
        assertTrue(game.island.IslandManager.getInstance().isHouseState());
        int x = GlTextRenderer.getScreenWidth() / 2, y = GlTextRenderer.getScreenHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        for (int tap = 0; tap < 2; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        Surface.frames(300);
        assertTrue(listed("NativeConnection.houseOut(8)"));
        assertFalse(game.island.IslandManager.getInstance().isHouseState());
        // The player, the served settings and the fade outlive the test.
        PhoneRun.commands.get("stand").accept("0 0");
        app.config.GameConfig.menuFlagS5Upper = app.config.GameConfig.useFishing = app.config.GameConfig.onlineStatusEnabled = 0;
        app.config.GameConfig.menuFlagO3 = app.config.GameConfig.menuFlagN4 = app.config.GameConfig.teleportMode = 0;
        app.config.GameConfig.showHungryTime = app.config.GameConfig.hungryCheckEnabled = app.config.GameConfig.houseFloorEnabled = 0;
        app.ui.ScreenFade.setFadeAlpha(0);
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /**
     * With setting.zip's isIslandPetRename and a rename card in the bag, the pet menu's
     * rename asks to use the card; the name typed is sent, and the pet takes it.
     */
    @Test
    public void aPetIsRenamedWithARenameCard() {
        Surface.open();
        HttpStandIn.start();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.checkResourceVersion();
        FileSizeTable.loadSettings();
        NativeConnection.setIslandMode(1);
        enterTheIsland();
        app.skill.ItemInventory.getInstance().addItem(9309, 1);
        // The menu of pet_c (11), as a tap on it opens it (see theIslandPetsStorageAndFeeding).
        openPetMenuOf(11);
        // The rename button and the card's yes (a tap picks, one presses), the name's field.
        for (String part : new String[] {"/ui/island/island_pet_menu.dat button_hit5", "/ui/island/island_pet_menu.dat button_hit5",
                "dialog.dat dialogbutton_hit0", "dialog.dat dialogbutton_hit0", "dialog.dat dialog_item_hit"}) {
            Surface.tap(part.split(" ")[0], part.split(" ")[1]);
        }
        Surface.type("pet_x");
        Surface.button("OK");
        // Its "determined", then the old and new names' ok.
        for (int tap = 0; tap < 4; tap++) Surface.tap("dialog.dat", "dialogbutton_hit0");
        Surface.frames(10);
        assertTrue(listed("NativeConnection.renamePet(11, \"pet_x\")"));
        assertEquals("pet_x", app.pet.PetManager.getInstance().getSelectedPet().getName());
        // The pet's menu closed and the served settings off again, as the other tests expect them.
        app.pet.PetMenuScreen.setNextState(0);
        app.pet.PetManager.getInstance().setPendingMode(0);
        app.pet.PetManager.getInstance().setSelectedId(-1);
        Surface.frames(2);
        app.config.GameConfig.renameEnabled = app.config.GameConfig.recycleMode = app.config.GameConfig.stallEnabled = 0;
        app.config.GameConfig.houseEnabled = app.config.GameConfig.useIslandMode = app.config.GameConfig.islandMode = 0;
        app.config.GameConfig.petSelectionEnabled = app.config.GameConfig.petSetting = 0;
        NativeConnection.setIslandMode(0);
        leaveTheScene();
        HttpStandIn.stop();
    }

    /** The island's settings: read from the island, and none (before the island sent them). */
    /** The pet storage's list, read again after a deposit, holds each stored pet once. */
    @Test
    public void theStorageListIsReadAgainAfterADeposit() {
        app.island2.IslandPetStorageScreen storage = new app.island2.IslandPetStorageScreen();
        storage.enter();
        assertTrue(storage.checkStorageFull());
        storage.requestDeposit(11);
        assertEquals(0, storage.depositPet());
        // Room for one more: three of the five places.
        assertTrue(storage.checkStorageFull());
        Listing.takeEvents();
        storage.requestDeposit(12);
        assertTrue(listed("NativeConnection.IslandPetDeposit(12, 3)"));
    }

    @Test
    public void islandSettingsReadOrNone() {
        IslandSettingScreen settings = new IslandSettingScreen(1);
        assertTrue(settings.readSettingData());
        assertEquals(1, settings.getRestrictionIndex());
        NativeCalls.serve("NativeConnection.islandGetSettingData", a -> null);
        assertFalse(settings.readSettingData());
    }

    /** The stall menu's get-sales and ad setting, each tapped twice, come back to its top menu. */
    @Test
    public void theStallMenusGetSalesAndAdSettingComeBackToItsTopMenu() {
        Surface.open();
        app.ui2.ShopSellMenu stall = new app.ui2.ShopSellMenu();
        stall.load();
        stall.update();
        for (String button : new String[] {"button_hit3", "button_hit3", "button_hit2", "button_hit2"}) {
            int[] r = ShadowNativeUImanager.rect("/ui/myshop1.dat", button);
            app.input.TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
            stall.updateTouch();
            app.input.TouchInput.reset();
            stall.update();
            stall.update();
        }
        stall.draw();
        Listing.endFrame();
        assertTrue(Listing.layouts().contains("/ui/myshop1.dat"));
        stall.release();
    }
}
