/*
 * Launches the activity through Play and taps the StartScreen it shows. The tests check its set (0
 * main menu, 1 difficulty, 2 new or continue), its instructions page and ad state, the activities
 * it starts and the click sound. Every test begins on the main menu, right after launch.
 */
package com.prirorel.android.swapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen at 320x470: taps on its buttons and corners, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    Base base;
    StartScreen start;

    @Before
    public void launch() throws Exception {
        base = Play.launch();
        start = (StartScreen) base.gameScreen.baseGl.screen;
    }

    @Test
    public void menusStepForwardAndBack() {
        GameTest.numberSounds(base);
        // y 100 hits no button: the menu stays, nothing starts and no click plays.
        Play.tap(base, 160, 100);
        assertEquals(0, start.set);
        assertFalse(start.instructions);
        assertNull(shadowOf(base).getNextStartedActivity());
        assertFalse(shadowOf(base.soundPool).wasResourcePlayed(3));

        // Play Game at y 200 plays the click, which is resource 3 after numberSounds.
        Play.tap(base, 160, 200);
        assertEquals(1, start.set);
        assertTrue(shadowOf(base.soundPool).wasResourcePlayed(3));
        Play.tap(base, 160, 224);
        assertEquals(2, start.set);
        assertTrue(base.normalDifficulty);
        // The corner at (300, 440) steps back one menu.
        Play.tap(base, 300, 440);
        assertEquals(1, start.set);
        Play.tap(base, 160, 318);
        assertEquals(2, start.set);
        assertFalse(base.normalDifficulty);
        // Two back keys return from set 2 to the main menu without showing more games or
        // finishing.
        Play.back(base);
        Play.back(base);
        assertEquals(0, start.set);
        assertFalse(start.ad);
        assertFalse(base.isFinishing());
    }

    @Test
    public void instructionsGoForwardPastTheLastPageAndBackNotBeforeTheFirst() {
        Play.tap(base, 160, 280);
        assertTrue(start.instructions);
        // Previous on the first page stays on page 0.
        Play.tap(base, 80, 440);
        assertEquals(0, start.page);
        for (int i = 0; i < 3; i++) Play.tap(base, 240, 440);
        assertEquals(3, start.page);
        Play.tap(base, 80, 440);
        assertEquals(2, start.page);
        Play.tap(base, 240, 440);
        // Next on the last page, 3, closes the instructions and returns to the main menu.
        Play.tap(base, 240, 440);
        assertFalse(start.instructions);
        assertEquals(0, start.set);
    }

    @Test
    public void websiteOpensTheWebPage() {
        Play.tap(base, 160, 350);
        Intent opened = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.mindplay.example", opened.getDataString());
    }

    @Test
    public void moreGamesOpensStoreLinksAndItsBackCornerClosesTheApp() {
        // Back on the main menu shows the more-games view, where the same corner finishes the
        // activity.
        Play.back(base);
        assertTrue(start.ad);
        // y 40 hits no link.
        Play.tap(base, 160, 40);
        assertNull(shadowOf(base).getNextStartedActivity());
        Play.tap(base, 160, 200);
        assertEquals(base.fuzzUrl, shadowOf(base).getNextStartedActivity().getDataString());
        Play.tap(base, 160, 400);
        assertEquals(base.quantUrl, shadowOf(base).getNextStartedActivity().getDataString());
        assertFalse(base.isFinishing());
        Play.tap(base, 300, 440);
        assertTrue(base.isFinishing());
    }

    @Test
    public void backKeyOnMoreGamesFallsThroughToAndroid() {
        Play.back(base);
        // The second back, on more games, is not handled by the menu, so the activity finishes.
        Play.back(base);
        assertTrue(base.isFinishing());
    }
}
