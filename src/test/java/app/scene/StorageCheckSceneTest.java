package app.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The job after the start: the storage check loads, finds the storage mounted and hands on to the
 * authentication scene; with no storage it stays on its own error screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galnenia.iruna_alpha.Native"})
public class StorageCheckSceneTest {
    @Test
    public void mountedStorageOnAFirstRunHandsOnToAuth() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(ISFramework.class).setup();
        SceneManager manager = SceneManager.getInstance();

        manager.update();
        assertTrue(manager.isScene(StorageCheckScene.class));
        assertTrue(manager.hasPendingScene());

        // AuthScene becomes current before its load(), which stops on the layout positions that
        // the native UI manager, with no library behind it here, answers with null.
        try {
            manager.update();
        } catch (NullPointerException expected) {
        }
        assertTrue(manager.isScene(AuthScene.class));
    }

    @Test
    public void withoutStorageTheCheckStaysOnItsErrorScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(ISFramework.class).setup();
        SceneManager manager = SceneManager.getInstance();

        for (int frame = 0; frame < 5; frame++) manager.update();
        assertTrue(manager.isScene(StorageCheckScene.class));
        assertFalse(manager.hasPendingScene());
    }
}
