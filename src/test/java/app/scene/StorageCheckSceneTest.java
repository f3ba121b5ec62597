/*
 * Drives the start-up scene chain on a phone-like runner. Each test sets Robolectric's emulated
 * external storage state before building the activity, so the storage check reads that state. It
 * then opens Surface, steps frames and checks the SceneManager singleton's current scene and
 * whether a change is still pending.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galnenia.iruna_alpha.Authenticate.AuthListener;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Surface;

/**
 * The job after the start: the storage check loads, finds the storage mounted and hands on to the
 * authentication scene, which starts the sign-in; with no storage it stays on its own error
 * screen, whose end button leads to WaitScene.
 */
@RunWith(standin.PhoneRunner.class)
public class StorageCheckSceneTest {
    @Test
    public void mountedStorageHandsOnToTheSignIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(ISFramework.class).setup();
        Surface.open();
        SceneManager manager = SceneManager.getInstance();

        // Two frames are enough for the check to run and hand over. hasPendingScene being false
        // means the handover is complete, not merely queued.
        Surface.frames(2);
        assertTrue(manager.isScene(AuthScene.class));
        assertFalse(manager.hasPendingScene());
        // AUTH_WAIT is the status that shows the sign-in has started.
        assertEquals(AuthListener.LOGIN_STATUS_AUTH_WAIT, AuthListener.getInstance().getStatus());
    }

    @Test
    public void aStorageCheckReachedThroughAFadeStillHandsOnAfterTheFadeIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(ISFramework.class).setup();
        Surface.open();
        SceneManager manager = SceneManager.getInstance();

        // A scene change here goes through a fade. 200 frames cover both the fade out and the fade
        // in before the check is expected to hand on.
        manager.changeScene(new StorageCheckScene());
        Surface.frames(200);
        assertTrue(manager.isScene(AuthScene.class));
        assertFalse(manager.hasPendingScene());
    }

    @Test
    public void withoutStorageTheErrorScreenStaysUntilItsEndButton() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(ISFramework.class).setup();
        Surface.open();
        SceneManager manager = SceneManager.getInstance();

        // After five frames the check has had time to act, yet it must still be current with
        // nothing queued.
        Surface.frames(5);
        assertTrue(manager.isScene(StorageCheckScene.class));
        assertFalse(manager.hasPendingScene());

        Surface.tap("/ui/version_check.dat", "button_hit2");
        // The scene is checked right after the tap, with no further frames stepped here.
        assertTrue(manager.isScene(WaitScene.class));
    }
}
