package app.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import app.config.FrameTimer;
import app.island.IslandEditScene;
import app.scene.EmptyScene;
import app.island2.IslandSettingScreen;
import app.planter.CultivationManager;
import app.planter.PlanterObject;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.Listing;
import standin.NativeCalls;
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

    /** Job 5: the field pet list loads once its state answers, a summon sends the pet out. */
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

    /** Job 1: the move menu has sent the login; processLogin opens the island's connection only. */
    @Test
    public void islandLoginIsSentOnce() {
        SceneManager.getInstance().processLogin(1, 7001, 0, "");
        assertFalse(listed("NativeConnection.islandLogin(7001, 1, \"\")"));
        // The connect scene's load goes on to the download check, which needs the file lists.
        try {
            for (int i = 0; i < 100 && SceneManager.getInstance().hasPendingScene(); i++) SceneManager.getInstance().update();
        } catch (NullPointerException expected) {
        }
        assertTrue(SceneManager.getInstance().isScene(IslandEditScene.class));
        // SceneManager outlives the test: it is left on a plain scene.
        SceneManager.getInstance().setScene(new EmptyScene());
        SceneManager.getInstance().reset();
        SceneManager.getInstance().update();
    }

    /** Job 7: the load that startCultivation queues runs, then a watering is sent and answered. */
    @Test
    public void cultivationLoadsThenWaters() {
        World.rows("planters").clear();
        CultivationManager planters = CultivationManager.getInstance();
        planters.startCultivation();
        planters.sendAction();
        assertTrue(planters.isLoaded());
        assertEquals(3, ((PlanterObject) planters.getHarvestItems().get(0)).getQuantity());

        planters.setCropIndex(1);
        planters.setMode(2);
        planters.sendAction();
        assertTrue(listed("NativeConnection.CultivationWatering(1)"));
        assertEquals(1, planters.getMode());
        planters.sendAction();
        assertEquals("0", World.value("planter.net3", ""));
    }

    /** The island's settings: read from the island, and none (before the island sent them). */
    @Test
    public void islandSettingsReadOrNone() {
        IslandSettingScreen settings = new IslandSettingScreen(1);
        assertTrue(settings.readSettingData());
        assertEquals(1, settings.getRestrictionIndex());
        NativeCalls.serve("NativeConnection.islandGetSettingData", a -> null);
        assertFalse(settings.readSettingData());
    }
}
