/*
 * Plays whole games through Play, which launches the activity, draws the renderer's frames and
 * sends taps, key presses and broadcasts. Each test then reads the PieceManager of the GameScreen
 * shown, along with the activity's saved preferences, sounds and music. The other tests also use
 * startGame, fill, numbers and numberSounds. clearColumn calls fill first because fill overwrites
 * every cell. Every tap, back key and broadcast is followed by 45 frames, so swaps, clears and
 * pop-ups have finished before a test asserts.
 */
package com.prirorel.android.swapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The game at 320x470, reached through the menus as a player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Taps Play Game, Medium or Easy, then New or Continue. */
    static PieceManager startGame(Base base, boolean medium, boolean newGame) {
        Play.tap(base, 160, 200);
        // A y of 224 picks the medium button, which sets normalDifficulty, and 318 picks the easy
        // one; the same two heights pick New and Continue on the next menu.
        Play.tap(base, 160, medium ? 224 : 318);
        Play.tap(base, 160, newGame ? 224 : 318);
        // The game screen is built at a frame after the taps, and tap has already drawn those
        // frames.
        return ((GameScreen) base.gameScreen.baseGl.screen).pieceManager;
    }

    static int numbers(PieceManager pieces, String name) throws Exception {
        // numbers is reached by reflection, and its fields, such as level, points and turnPoints,
        // are read as ints.
        return (int) Play.get(Play.get(pieces, "numbers"), name);
    }

    /**
     * Lays a grid that clears nowhere: blocks in colours 3-5, every tile background 7. Tests place
     * their own blocks in colours 0-2.
     */
    static void fill(PieceManager pieces) {
        for (int i = 0; i < pieces.gridWidth; i++)
            for (int j = 0; j < pieces.gridHeight; j++) {
                pieces.gridLayout[i][j][0] = 7;
                // Colours step by 2 (mod 3) down a column and by 1 along a row, so no two
                // neighbours match and no line or square can clear.
                pieces.gridLayout[i][j][1] = 3 + (i + 2 * j) % 3;
            }
    }

    /**
     * On a 4x5 grid: blocks of colour 0 at column 0, rows 0-2, and at (1, 3), whose background
     * fits the block there; tapping (0, 3) then (1, 3) swaps them and clears column 0, rows 0-3.
     */
    static void clearColumn(Base base, PieceManager pieces) {
        fill(pieces);
        for (int j = 0; j < 3; j++) pieces.gridLayout[0][j][1] = 0;
        pieces.gridLayout[1][3][1] = 0;
        // The background of (0, 3) becomes 0, the colour of the block the swap brings there.
        pieces.gridLayout[0][3][0] = 0;
        // Column 0 is at x 280, column 1 at x 200 and row 3 at y 159; the swap moves the colour-0
        // block from (1, 3) into (0, 3), which completes four in column 0.
        Play.tap(base, 280, 159);
        Play.tap(base, 200, 159);
    }

    /** Gives the effects their own ids; Robolectric loads every asset sound as 0. */
    static void numberSounds(Base base) {
        // Resource ids 1 to 8 go to pop, buzz, click, drumroll and the four chimes in that order,
        // so wasResourcePlayed(4) asks whether the drumroll played.
        base.pop = base.soundPool.load(base, 1, 1);
        base.buzz = base.soundPool.load(base, 2, 1);
        base.click = base.soundPool.load(base, 3, 1);
        base.drumroll = base.soundPool.load(base, 4, 1);
        base.chime1 = base.soundPool.load(base, 5, 1);
        base.chime2 = base.soundPool.load(base, 6, 1);
        base.chime3 = base.soundPool.load(base, 7, 1);
        base.chime4 = base.soundPool.load(base, 8, 1);
    }

    @Test
    public void newGameStartsLevelOneOfEachMode() throws Exception {
        Base base = Play.launch();
        PieceManager pieces = startGame(base, true, true);
        assertEquals(1, numbers(pieces, "level"));
        // A new medium game needs 40 points at level 1; the easy game below needs 80 and uses four
        // colours.
        assertEquals(40, numbers(pieces, "points"));
        assertEquals(4, pieces.gridWidth);
        assertEquals(5, pieces.gridHeight);
        assertEquals(3, pieces.availableColors);
        // In the game the ad view is attached to the layout and the music is stopped.
        assertSame(base.layout, base.adView.getParent());
        assertEquals("stop", base.currentSong);
        assertFalse(base.mediaPlayer.isPlaying());

        Play.back(base);
        pieces = startGame(base, false, true);
        assertEquals(1, numbers(pieces, "level"));
        assertEquals(80, numbers(pieces, "points"));
        assertEquals(4, pieces.gridWidth);
        assertEquals(4, pieces.availableColors);
    }

    @Test
    public void continueStartsAfterTheHighestSavedLevelOfTheMode() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("memory", 0).edit()
                .putInt("highestNormal", 30).putInt("highestDifficult", 12).commit();
        PieceManager pieces = startGame(Play.launch(), false, false);
        // Continue in easy mode reads highestDifficult, 12, and starts one level past it at 13;
        // the normal mode's 30 plays no part.
        assertEquals(13, numbers(pieces, "level"));
        assertEquals(160, numbers(pieces, "points"));
    }

    @Test
    public void aSwapThatClearsScoresDropsAndRefills() throws Exception {
        Base base = Play.launch();
        PieceManager pieces = startGame(base, true, true);
        numberSounds(base);
        ShadowSoundPool sounds = shadowOf(base.soundPool);

        fill(pieces);
        Play.tap(base, 280, 159);
        assertTrue(pieces.selected);
        // A second tap on the selected cell deselects it.
        Play.tap(base, 280, 159);
        assertFalse(pieces.selected);
        Play.tap(base, 280, 159);
        // Tapping (1, 4), diagonal to the selected (0, 3), moves the selection there instead of
        // swapping.
        Play.tap(base, 200, 84);
        assertTrue(pieces.selected);
        assertEquals(1, pieces.selectedX);
        assertEquals(4, pieces.selectedY);
        Play.tap(base, 200, 84);

        clearColumn(base, pieces);
        // The swapped block stands where the cleared one was taken; column 0's top block fell four
        // rows, and new blocks of level 1's colours filled in above it.
        assertEquals(3, pieces.gridLayout[1][3][1]);
        // (0, 4) held 3 + 8 % 3 = 5, and it lands at (0, 0) once the four cells below it clear.
        assertEquals(5, pieces.gridLayout[0][0][1]);
        List<Integer> colours = new ArrayList<>();
        for (int c = 0; c < pieces.availableColors; c++) colours.add(pieces.colors[c]);
        for (int j = 1; j < 5; j++) assertTrue(colours.contains(pieces.gridLayout[0][j][1]));
        // Four cleared blocks score 20, taking level 1's 40 down to 20.
        assertEquals(20, numbers(pieces, "turnPoints"));
        assertEquals(20, numbers(pieces, "points"));
        for (int sound : new int[]{1, 2, 5}) assertTrue(sounds.wasResourcePlayed(sound));
        // No level was completed, so the drumroll has not played.
        assertFalse(sounds.wasResourcePlayed(4));

        // With 15 points left, the next 20-point clear completes level 1: level 2 starts with 50
        // points and the drumroll plays.
        Play.put(Play.get(pieces, "numbers"), "points", 15);
        clearColumn(base, pieces);
        assertEquals(2, numbers(pieces, "level"));
        assertEquals(50, numbers(pieces, "points"));
        assertTrue(sounds.wasResourcePlayed(4));
    }

    @Test
    public void completedLevelsAreSavedUnlockAndWrapAfterEighty() throws Exception {
        Base base = Play.launch();
        PieceManager pieces = startGame(base, true, true);
        Object numbers = Play.get(pieces, "numbers");
        // Completing normal level 4 saves 4 as highestNormal, shows message 0 and unlocks a second
        // background.
        Play.put(numbers, "level", 4);
        Play.put(numbers, "points", 20);
        clearColumn(base, pieces);
        assertEquals(5, numbers(pieces, "level"));
        assertEquals(4, base.high.getInt("highestNormal", 0));
        assertEquals(0, pieces.messageNum);
        assertTrue(pieces.messageCounter > 0);
        assertEquals(2, pieces.backgroundsUnlocked);
        // The message counter counts down one per frame, from 120 to 0.
        Play.frames(base, 120);
        assertEquals(0, pieces.messageCounter);

        // Completing level 80 wraps to level 1, shows message 3 and raises all three unlock
        // counts.
        Play.put(numbers, "level", 80);
        Play.put(numbers, "points", 20);
        clearColumn(base, pieces);
        assertEquals(1, numbers(pieces, "level"));
        assertEquals(3, pieces.messageNum);
        assertEquals(6, pieces.colorsUnlocked);
        assertEquals(4, pieces.backgroundsUnlocked);
        assertEquals(3, pieces.blockStylesUnlocked);

        Base again = Play.launch();
        // A fresh launch reads the saved state back: the highest normal level is 0 again and
        // normalBeat is 2.
        assertEquals(0, again.highLevelNormal);
        assertEquals(2, again.normalBeat);
    }

    @Test
    public void theTopButtonAndTheBackKeyLeaveTheGame() throws Exception {
        Base base = Play.launch();
        startGame(base, true, true);
        // The button at y 10 leaves the game, detaches the ad and starts the menu music.
        Play.tap(base, 160, 10);
        assertTrue(base.gameScreen.baseGl.screen instanceof StartScreen);
        assertNull(base.adView.getParent());
        assertEquals("beat124.ogg", base.currentSong);
        assertTrue(base.mediaPlayer.isPlaying());

        startGame(base, true, true);
        // The back key in the game returns to the start screen without finishing the activity.
        Play.back(base);
        assertTrue(base.gameScreen.baseGl.screen instanceof StartScreen);
        assertNull(base.adView.getParent());
        assertFalse(base.isFinishing());
    }

    @Test
    public void pauseAndTheLockStopMusicAndPieces() throws Exception {
        Base base = Play.launch();
        // Pausing sets the media player to null; resuming makes a new one that plays.
        Play.controller.pause();
        assertNull(base.mediaPlayer);
        Play.controller.resume();
        assertTrue(base.mediaPlayer.isPlaying());

        // After screen-off, pause and resume leave the music off until the user unlocks.
        Play.broadcast(base, Intent.ACTION_SCREEN_OFF);
        Play.controller.pause();
        Play.controller.resume();
        assertNull(base.mediaPlayer);
        Play.broadcast(base, Intent.ACTION_USER_PRESENT);
        assertTrue(base.mediaPlayer.isPlaying());

        PieceManager pieces = startGame(base, true, true);
        Play.broadcast(base, Intent.ACTION_SCREEN_OFF);
        clearColumn(base, pieces);
        // While locked, a clearing swap sets switching but its counter stays 0; after the unlock,
        // frames run and the 20 points are scored.
        assertTrue(pieces.switching);
        assertEquals(0, pieces.switchingCounter);
        Play.broadcast(base, Intent.ACTION_USER_PRESENT);
        assertEquals(20, numbers(pieces, "points"));

        // Once the activity is finishing and paused, a screen-off no longer sets screenLocked.
        base.finish();
        Play.controller.pause();
        Play.broadcast(base, Intent.ACTION_SCREEN_OFF);
        assertFalse(base.screenLocked);
    }

    @Test
    public void aRecreatedActivityLeavesOnlyItsOwnReceivers() throws Exception {
        Base old = Play.launch();
        // recreate replaces the activity; the broadcast reaches only the new one, so the old one's
        // screenLocked stays false.
        Base base = (Base) Play.controller.recreate().get();
        Play.broadcast(base, Intent.ACTION_SCREEN_OFF);
        assertTrue(base.screenLocked);
        assertFalse(old.screenLocked);
    }
}
