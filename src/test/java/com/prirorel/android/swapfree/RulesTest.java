/*
 * Checks PieceManager's rules directly on a medium level-1 game whose grid fill has left without
 * matches. Cells are coloured by hand, then gridCheck, newLevel, unlockCheck and messageCheck are
 * called, the private ones by reflection, and their fields are read. Clearing is read from
 * dropList: [i][j][0] is 1 for a cell to clear, and [i][j][1] counts the rows that cell falls.
 * StartScreen's back handling is tested on a separate screen, not the one shown.
 */
package com.prirorel.android.swapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** The clearing, scoring, level and menu rules, on a new medium game's 4x5 grid at 320x470. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Base base;
    PieceManager pieces;

    @Before
    public void startGame() throws Exception {
        base = Play.launch();
        pieces = GameTest.startGame(base, true, true);
        GameTest.fill(pieces);
    }

    /** Sets blocks of one colour at the given column, row pairs. */
    private void blocks(int colour, int... cells) {
        // Only the block colour, index 1, changes; backgrounds stay 7.
        for (int c = 0; c < cells.length; c += 2) pieces.gridLayout[cells[c]][cells[c + 1]][1] = colour;
    }

    /** The cells that gridCheck marked to clear, as "column,row" in column order. */
    private String cleared() {
        // gridCheck only marks cells, and fill then restores the grid for the next case.
        pieces.gridCheck();
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < pieces.gridWidth; i++)
            for (int j = 0; j < pieces.gridHeight; j++)
                if (pieces.dropList[i][j][0] == 1) cells.append(i).append(',').append(j).append(' ');
        GameTest.fill(pieces);
        return cells.toString().trim();
    }

    @Test
    public void gridCheckClearsFourInAColumnOrRowAndSquaresButNoBrokenLine() {
        blocks(0, 2, 1, 2, 2, 2, 3, 2, 4);
        assertEquals("2,1 2,2 2,3 2,4", cleared());

        blocks(1, 0, 2, 1, 2, 2, 2, 3, 2);
        // (0, 1) lies below row 2 and stays put; (0, 3) and (0, 4) each fall one row into the gap.
        pieces.gridCheck();
        assertEquals(0, pieces.dropList[0][1][1]);
        assertEquals(1, pieces.dropList[0][3][1]);
        assertEquals(1, pieces.dropList[0][4][1]);
        assertEquals("0,2 1,2 2,2 3,2", cleared());

        blocks(2, 1, 3, 2, 3, 1, 4, 2, 4);
        // A 2x2 square of one colour clears like a line.
        assertEquals("1,3 1,4 2,3 2,4", cleared());

        // Column 0 has a gap at row 2 and row 4 has one at column 2, so no line of four forms.
        blocks(0, 0, 0, 0, 1, 0, 3, 0, 4, 1, 4, 3, 4);
        assertEquals("", cleared());
    }

    @Test
    public void pointsGrowTenfoldFromSixBlocksAndDoubleForEachExtraColour() throws Exception {
        GameTest.numberSounds(base);
        ShadowSoundPool sounds = shadowOf(base.soundPool);
        // Points far above any score keep the level from completing between cases.
        Play.put(Play.get(pieces, "numbers"), "points", 10000);

        // Six blocks, columns 0-1 by rows 0-2, score 6 × 10 = 60 and play the second chime.
        blocks(0, 0, 0, 1, 0, 0, 1, 1, 1, 0, 2, 1, 2);
        assertEquals(60, score());
        assertTrue(sounds.wasResourcePlayed(6));

        blocks(0, 0, 0, 1, 0, 0, 1, 1, 1);
        // Two 2x2 squares in colours 0 and 1 make 8 blocks: 8 × 10, doubled for the second colour,
        // gives 160 and the third chime.
        blocks(1, 2, 0, 3, 0, 2, 1, 3, 1);
        assertEquals(160, score());
        assertTrue(sounds.wasResourcePlayed(7));

        blocks(0, 0, 0, 1, 0, 0, 1, 1, 1);
        blocks(1, 2, 0, 3, 0, 2, 1, 3, 1);
        // Three colours and 12 blocks give 12 × 10 × 2 × 2 = 480 and the fourth chime.
        blocks(2, 0, 2, 1, 2, 0, 3, 1, 3);
        assertEquals(480, score());
        assertTrue(sounds.wasResourcePlayed(8));
    }

    /** Clears what gridCheck finds and returns the points scored. */
    private int score() throws Exception {
        pieces.gridCheck();
        // 11 frames let the clear run and add its points to turnPoints.
        Play.frames(base, 11);
        GameTest.fill(pieces);
        return GameTest.numbers(pieces, "turnPoints");
    }

    @Test
    public void levelsSetPointsAndGridsByMode() throws Exception {
        int[][] cases = {
                // normal mode (1) or not (0), level completed, points, grid width, height, colours
                {1, 14, 120, 5, 6, 4}, {0, 4, 160, 6, 7, 5}};
        for (int[] c : cases) {
            pieces.normalDifficulty = c[0] == 1;
            Play.put(Play.get(pieces, "numbers"), "level", c[1]);
            Play.call(pieces, "newLevel");
            assertEquals(c[2], GameTest.numbers(pieces, "points"));
            assertEquals(c[3], pieces.gridWidth);
            assertEquals(c[4], pieces.gridHeight);
            assertEquals(c[5], pieces.availableColors);
        }
    }

    @Test
    public void unlocksFollowTheSavedLevelsAndBeatenModes() throws Exception {
        int[][] cases = {
                // highest normal, highest other, both beaten (2) or not, colours, backgrounds, styles
                {3, 1, 0, 4, 1, 1}, {4, 2, 0, 5, 2, 1}, {79, 79, 0, 8, 5, 4}, {0, 0, 2, 8, 6, 5}};
        for (int[] c : cases) {
            base.highLevelNormal = c[0];
            base.highLevelDifficult = c[1];
            base.normalBeat = base.difficultBeat = c[2];
            Play.call(pieces, "unlockCheck");
            assertEquals(c[3], pieces.colorsUnlocked);
            assertEquals(c[4], pieces.backgroundsUnlocked);
            assertEquals(c[5], pieces.blockStylesUnlocked);
        }
    }

    @Test
    public void milestoneMessagesNameWhatTheLevelUnlocks() throws Exception {
        int[][] cases = {
                // normal mode (1) or not (0), level, message or -1 for none
                {1, 4, 0}, {1, 10, 2}, {1, 20, 1}, {1, 80, 3}, {1, 5, -1},
                {0, 4, 1}, {0, 40, 2}, {0, 60, 0}};
        for (int[] c : cases) {
            pieces.normalDifficulty = c[0] == 1;
            Play.put(Play.get(pieces, "numbers"), "level", c[1]);
            pieces.messageCounter = 0;
            pieces.messageNum = -1;
            Play.call(pieces, "messageCheck");
            assertEquals(c[2], pieces.messageNum);
            assertEquals(c[2] == -1 ? 0 : 120, pieces.messageCounter);
        }
        // With normal mode beaten, messageCheck shows nothing at the level left at 60 by the last
        // case.
        base.normalBeat = 2;
        pieces.normalDifficulty = true;
        pieces.messageCounter = 0;
        Play.call(pieces, "messageCheck");
        assertEquals(0, pieces.messageCounter);
    }

    @Test
    public void startScreenBackStepsBackShowsMoreGamesThenLetsGo() {
        StartScreen start = new StartScreen(base.gameScreen.baseGl, base.width, base.height);
        start.set = 2;
        // back returns true while it handles the key: first from set 2 to 1, then from the main
        // menu to more games; on more games it returns false and leaves the key to Android.
        assertTrue(start.back());
        assertEquals(1, start.set);
        start.set = 0;
        assertTrue(start.back());
        assertTrue(start.ad);
        assertFalse(start.back());
    }
}
