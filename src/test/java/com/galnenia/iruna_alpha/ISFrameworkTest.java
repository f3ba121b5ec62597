/*
 * Boots the launcher Activity under Robolectric and checks the static state it leaves behind: the
 * current activity, a root layout whose first child is the GL surface, and a scene queued on
 * SceneManager. A second test swaps in a string table and checks that an unknown key comes back as
 * the key itself.
 */
package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import app.config.GameSurfaceView;
import app.scene.StorageCheckScene;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the launcher Activity builds its GL surface, loads the strings and hands the first
 * scene to SceneManager. The JNI classes are instrumented so that their native methods answer
 * plain defaults; the native libraries are not part of this tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.galnenia.iruna_alpha.Native"})
public class ISFrameworkTest {
    @Test
    public void startsOnTheGlSurfaceWithTheStorageCheckNext() {
        ISFramework activity = Robolectric.buildActivity(ISFramework.class).setup().get();

        assertSame(activity, ISFramework.getActivity());
        FrameLayout root = ISFramework.getRootLayout();
        assertNotNull(root);
        assertTrue(root.getChildAt(0) instanceof GameSurfaceView);
        // The first scene is only pending after start-up. It becomes current, and isScene matches
        // it, only once update() has run.
        assertTrue(SceneManager.getInstance().hasPendingScene());
        SceneManager.getInstance().update();
        assertTrue(SceneManager.getInstance().isScene(StorageCheckScene.class));
    }

    @Test
    public void aKeyWithNoTextShowsAsTheKey() {
        Robolectric.buildActivity(ISFramework.class).setup();
        HashMap strings = new HashMap();
        strings.put("title_start", "Start");
        ISFramework.setStrings(strings);

        assertEquals("Start", ISFramework.getString("title_start"));
        assertEquals("title_missing", ISFramework.getString("title_missing"));
    }
}
