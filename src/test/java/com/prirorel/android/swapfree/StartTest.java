/*
 * Robolectric tests that start the game activity and check what it sets up: a fullscreen window
 * with no title, the start screen, the menu track playing in a loop, saved progress read back from
 * the "memory" preferences, and the image files each screen asks for on a 480dp-wide display. Each
 * test builds a new activity through Play.launch.
 */
package com.prirorel.android.swapfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheMenuWithItsMusicAndSavedProgress() throws Exception {
        // Preferences are committed before launch so Base can read them while starting;
        // difficultBeat is never written, so the test shows a missing key loads as 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("memory", 0).edit()
                .putInt("highestNormal", 7).putInt("highestDifficult", 3).putInt("normalBeat", 2).commit();
        Base base = Play.launch();

        assertTrue(base.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((base.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(base.gameScreen.baseGl.screenReady);
        assertTrue(base.gameScreen.baseGl.screen instanceof StartScreen);
        assertEquals("beat124.ogg", base.currentSong);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(base.mediaPlayer).getState());
        assertTrue(base.mediaPlayer.isLooping());
        assertEquals(7, base.highLevelNormal);
        assertEquals(3, base.highLevelDifficult);
        assertEquals(2, base.normalBeat);
        assertEquals(0, base.difficultBeat);
    }

    /**
     * The qualifier sets a 480dp by 800dp screen, which base.width reports as 480.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aWideScreenLoadsTheFullSizeImages() throws Exception {
        Base base = Play.launch();
        assertEquals(480, base.width);
        assertArrayEquals(new String[]{"start.png", "instructions.png"}, base.gameScreen.baseGl.screen.getTextures());

        // One frame runs after asking for screen 1, before that screen's texture list is read.
        base.gameScreen.baseGl.newScreen(1);
        Play.frames(base, 1);
        assertArrayEquals(new String[]{"stuff.png", "messages.png", "backgrounds.jpg"},
                base.gameScreen.baseGl.screen.getTextures());
    }
}
