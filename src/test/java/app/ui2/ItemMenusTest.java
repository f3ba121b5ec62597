package app.ui2;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.input.TouchInput;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.lang.reflect.Field;
import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The field's item, equipment and mail menus with the bag the field read: use, lock and discard,
 * wearing a weapon, a mail's lost target and its delete.
 */
@RunWith(standin.PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class ItemMenusTest {
    private MainMenu menu;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(ISFramework.class).setup();
        // The phone's surface, as the launcher (PhoneRun) brings it up, for the text renderer.
        standin.Surface.open();
        NativeConnection.setIslandMode(0);
        menu = new MainMenu();
        menu.init();
    }

    @After
    public void leave() {
        menu.release();
        standin.ShadowNativeUImanager.reset();
        standin.World.reset();
        standin.NativeCalls.clear();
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

    // A touch down and up at x, y (a list selects its row as the touch comes up).
    private void tapAt(float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            menu.handleTouch();
            frames(1);
        }
        TouchInput.reset();
    }

    private static boolean logged(String text) {
        // A line waits in the log's pending lines until the log shows it.
        try {
            Field pending = app.ui.ChatLogView.class.getDeclaredField("pendingEntries");
            pending.setAccessible(true);
            return ((java.util.List<?>) pending.get(app.ui.ChatLogView.getInstance())).stream()
                    .anyMatch(entry -> ((app.ui.ChatLogView.ChatLogEntry) entry).getText().contains(text));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void tapPart(String layout, String part) {
        int[] r = standin.ShadowNativeUImanager.rect(layout, part);
        TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0));
        menu.handleTouch();
        TouchInput.reset();
    }

    @Test
    public void theItemListShowsTheBagsAmountsAndKeepsALockedItemFromTheDiscardUntilItIsUnlocked() {
        // The server's item change, as GameScene's poll reads it.
        NativeConnection.loadItemData();
        MainMenu.setNextMenu(71);
        frames(2);
        assertTrue(shows("20/50") && shows("    5"));
        // The list's touch area; its first row is item_1 (unique id 9001): lock it, and the field
        // reads the changed bag; its discard asks nothing and sends nothing; unlock it.
        standin.ShadowNativeUImanager.rect("/ui/item.dat", "scrollarea_hit");
        tapAt(200, 30);
        standin.Listing.takeEvents();
        tapPart("/ui/item.dat", "iw_lock_hit");
        NativeConnection.loadItemData();
        tapAt(200, 30);
        tapPart("/ui/item.dat", "iw_discard_hit");
        frames(1);
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(1);
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(2);
        tapAt(200, 30);
        tapPart("/ui/item.dat", "iw_lock_hit");
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("ItemLock(9001, 1)") && !requests.contains("ItemDispose") && requests.contains("ItemLock(9001, 0)"));
    }

    @Test
    public void theEquipmentWearsThePickedWeaponAndClosingSendsTheChange() {
        NativeConnection.loadItemData();
        NativeConnection.loadEquipData();
        MainMenu.setNextMenu(33);
        frames(2);
        // The weapons: item_10001 worn, item_10002 (unique id 9002) in the second row.
        standin.ShadowNativeUImanager.rect("/ui/equip_menu_scroll.dat", "item_scroll_hit");
        int[] row = standin.ShadowNativeUImanager.rect("/ui/equip_menu_scroll.dat", "item_scroll_singlesize");
        float y = (row[3] - row[1]) * 1.5f;
        tapAt(200, y);
        tapAt(200, y);
        standin.Listing.takeEvents();
        MainMenu.goToMain();
        frames(1);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("equipChange(9002, "));
    }

    @Test
    public void aMailToACharacterInNoListShowsLostTargetAndAReadMailIsDeleted() {
        MailScreen.pendingKey = 9999;
        MainMenu.setNextMenu(48);
        frames(2);
        assertTrue(logged("sendmes_lost_target"));

        MainMenu.setNextMenu(49);
        frames(2);
        tapPart("/ui/mini_mail1.dat", "button_hit0");
        frames(5);
        tapPart("/ui/receive_message1.dat", "list_hit0");
        frames(5);
        tapPart("/ui/receive_message1.dat", "list_hit0");
        frames(30);
        // Delete the open mail and the dialog's "yes" (a first tap selects, a second confirms).
        tapPart("/ui/receive_mini_mail.dat", "button_hit2");
        frames(5);
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(1);
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(2);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("deleteMiniMail(2002, \"20261201 1000\")"));
    }

    @Test
    public void theCrystaButtonAttachesTheChosenCrystaToTheWornWeaponsSlot() {
        NativeConnection.loadItemData();
        NativeConnection.loadEquipData();
        MainMenu.setNextMenu(33);
        frames(2);
        // The compare window's arrow stands in the crysta button's grid cell: down to the last row.
        com.galnenia.iruna_alpha.Native.NativeUImanager.changePosition("/ui/equip_compare_window.dat", "arrow_hit", 0, 280);
        standin.Listing.takeEvents();
        // The button, the slot (twice), equip, the crysta (twice), yes.
        String[][] taps = {{"/ui/equip1.dat", "curisuta_hit"}, {"/ui/equip3.dat", "name_hit0"}, {"/ui/equip3.dat", "name_hit0"},
            {"/ui/equip4.dat", "name_hit0"}, {"/ui/equip3.dat", "name_hit0"}, {"/ui/equip3.dat", "name_hit0"}, {"/ui/equip4.dat", "name_hit0"}};
        for (String[] tap : taps) {
            tapPart(tap[0], tap[1]);
            frames(2);
        }
        MainMenu.goToMain();
        frames(1);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("crystaAttach(10001, 9005, 0)"));
    }

    @Test
    public void aFriendPickedInTheAddressListIsTheNewMailsAddress() {
        NativeConnection.loadFriendData();
        MainMenu.setNextMenu(49);
        frames(2);
        tapPart("/ui/mini_mail1.dat", "button_hit2");
        frames(3);
        tapPart("/ui/send_message1.dat", "button_hit0");
        frames(3);
        // The friends (after the party), and their first row, Dara, already selected.
        tapPart("/ui/message_list1.dat", "anime_hit1");
        frames(3);
        tapAt(100, 40);
        frames(2);
        assertTrue(shows("Dara") && !logged("sendmes_lost_target"));
    }

    @Test
    public void productionPutsThePickedMaterialAndAsksForTheRecipesProduct() {
        NativeConnection.loadItemData();
        MainMenu.setNextMenu(35);
        frames(2);
        // The smith's first slot, the bag's first row (item_1, unique id 9001) and its count.
        tapPart("/ui/production.dat", "product_hit0");
        frames(2);
        tapPart("/ui/production.dat", "white_hit0");
        frames(2);
        standin.PhoneRun.commands.get("row").accept("/ui/production_item.dat 0 scrollarea_hit viewport singlesize");
        int[] row = standin.ShadowNativeUImanager.rect("/ui/production_item.dat", "scrollarea_hit");
        tapAt((row[0] + row[2]) / 2f, (row[1] + row[3]) / 2f);
        int[] use = standin.ShadowNativeUImanager.rect("/ui/production_item.dat", "iw_use_hit");
        tapAt((use[0] + use[2]) / 2f, (use[1] + use[3]) / 2f);
        // The count dialog's "determined" (a first tap selects, a second confirms); the world's
        // recipe 1 takes item_1 x1, and produce asks for it once.
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(1);
        tapPart("dialog.dat", "dialogbutton_hit0");
        frames(2);
        standin.Listing.takeEvents();
        tapPart("/ui/production.dat", "button_hit1");
        frames(100);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("requestProductData([1, 1, 1, 9001])"));
        assertTrue(logged("product_get_item"));
    }

    @Test
    public void theRecipePageListsTheSmithsRecipesAndItsSetPutsTheChosenOnesMaterials() {
        NativeConnection.loadItemData();
        MainMenu.setNextMenu(35);
        frames(2);
        tapPart("/ui/production.dat", "product_hit0");
        frames(2);
        tapPart("/ui/production.dat", "button_hit2");
        frames(2);
        assertTrue(shows("item_2001") && shows("item_2002"));
        // The second recipe (item_1 and item_9225); its set, once the list's viewport, which the
        // layout stand-in spreads over the page, lies on a row of its own; then produce.
        standin.PhoneRun.commands.get("row").accept("/ui/production_recipe.dat 1 scrollarea_hit viewport singlesize");
        int[] row = standin.ShadowNativeUImanager.rect("/ui/production_recipe.dat", "scrollarea_hit");
        tapAt((row[0] + row[2]) / 2f, (row[1] + row[3]) / 2f);
        standin.PhoneRun.commands.get("row").accept("/ui/production_recipe.dat 6 viewport viewport singlesize");
        tapPart("/ui/production_recipe.dat", "button_hit0");
        frames(2);
        standin.Listing.takeEvents();
        tapPart("/ui/production.dat", "button_hit1");
        frames(2);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("requestProductData([2, 1, 2, 9001, 9006])"));
    }

    @Test
    public void theDressUpLoadsTheSavedPresetsAndSavesAPresetsNewSlot() {
        NativeConnection.loadItemData();
        MainMenu.setNextMenu(33);
        frames(2);
        // The compare window's arrow off the dress-up button's grid cell; preset 1 holds the
        // avatar body and append (unique ids 9401, 9402).
        com.galnenia.iruna_alpha.Native.NativeUImanager.setPosition("/ui/equip_compare_window.dat", 0, 600);
        tapPart("/ui/equip1.dat", "Button2_hit");
        frames(5);
        tapPart("/ui/dressup_setting_bg.dat", "preset1_hit");
        frames(2);
        assertTrue(shows("item_30001\u25c7") && shows("item_30002\u25c7"));
        // Preset 2's body slot, the list's first row (a first tap focuses, a second puts it).
        tapPart("/ui/dressup_setting_bg.dat", "preset2_hit");
        frames(2);
        int[] slot = standin.ShadowNativeUImanager.rect("/ui/dressup_setting_bg.dat", "parts1_item_hit");
        tapAt((slot[0] + slot[2]) / 2f, (slot[1] + slot[3]) / 2f);
        frames(2);
        standin.PhoneRun.commands.get("row").accept("/ui/dressup_item_bg.dat 0 item_scroll_hit item_scroll_viewport item_scroll_singlesize");
        int[] row = standin.ShadowNativeUImanager.rect("/ui/dressup_item_bg.dat", "item_scroll_hit");
        standin.Listing.takeEvents();
        tapAt((row[0] + row[2]) / 2f, (row[1] + row[3]) / 2f);
        tapAt((row[0] + row[2]) / 2f, (row[1] + row[3]) / 2f);
        frames(3);
        String requests = standin.Listing.takeEvents().toString();
        assertTrue(requests, requests.contains("sendDressupExportData([0, 9401, 9402, 0, 0, 9401, 0, 0, 0, 0, 0, 0])"));
    }

    /**
     * The shop's count field with large stacks: a cancelled input (empty text) leaves the shop
     * going on.
     */
    @Test
    public void aCancelledCountInTheShopLeavesTheShopGoingOn() {
        app.config.GameConfig.largeStackMode = 1;
        app.ui.ChatLogView.getInstance().init();
        ShopScreen shop = new ShopScreen();
        try {
            shop.initPageLists(1);
            shop.addItemToList(1, 400, 0);
            shop.open();
            // The list's touch area, and the count field on its first row.
            standin.ShadowNativeUImanager.rect("/ui/shop2.dat", "shopmain_scroll_scroll_hit");
            standin.PhoneRun.commands.get("row").accept("/ui/shop2sub.dat 0 shopitemnum_hit confirm_scroll_viewport confirm_scroll_singlesize");
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                TouchInput.onTouchEvent(MotionEvent.obtain(0, 0, action, 50, 40, 0));
                shop.process();
                shop.process();
            }
            TouchInput.reset();
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shop.process();
            assertTrue(shop.getState() == 1);
        } finally {
            app.config.GameConfig.largeStackMode = 0;
            shop.release();
        }
    }
}
