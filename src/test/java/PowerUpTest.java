/*
 * Tests each power-up pearl by putting it in the launcher with Game.board and firing, then checks
 * the cells left, score, lives and board drop. Every test starts with the game started and in
 * play. A launcher value lands in a cell as that value plus one, so a sea pirate at 13 lands as
 * 14.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PowerUpTest {
    static final int FIRE = -5, PAUSE = -7;
    static final int RED = 1, BLUE = 3;
    /**
     * Launcher values of the power-ups; each is odd, and a blinking launcher shows the value one
     * higher in turn.
     */
    static final int CHAMPEARLEON = 5, BOMB = 7, SHREDDER = 9, ELECTRIFIER = 11, SEA_PIRATE = 13;

    @Before
    public void launch() {
        Game.start();
        Game.play();
    }

    /**
     * Checks all 120 cells; any cell past the end of expected must be empty.
     */
    static void assertCells(int[] expected) {
        for (int i = 0; i < 120; i++) {
            assertEquals("cell " + i, i < expected.length ? expected[i] : 0, PPMidlet.level.cells[i]);
        }
    }

    @Test
    public void aClearedLevelMayWinAPowerUpThatBlinksInTheLauncher() {
        // Clears levels until one opens with a power-up in the launcher, a state of 5 or more; at
        // one chance in two, forty misses in a row are very unlikely.
        for (int level = 0; PPMidlet.level.state < 5; level++) {
            assertTrue("one chance in two each level", level < 40);
            Game.board(0, 1, 4, RED, 5, RED);
            Game.shoot();
            Game.press(FIRE);
            assertEquals("the intro", 2, PPMidlet.playState);
            Game.press(FIRE);
            Game.await(() -> PPMidlet.playState == 1 && PPMidlet.playSubState == 0);
        }
        final int first = PPMidlet.level.state;
        assertEquals("its first frame", 1, first % 2);
        // The launcher blinks to the value one up and back.
        Game.await(() -> PPMidlet.level.state == first + 1);
        Game.await(() -> PPMidlet.level.state == first);
    }

    @Test
    public void champearleonTakesTheColourItTouches() {
        Game.board(CHAMPEARLEON, 1, 0, BLUE, 4, RED, 5, RED);
        Game.shoot();
        // It took red from the pearls it touched and burst with them, three for 30, leaving the
        // blue at 0 and every life.
        assertCells(new int[] {BLUE});
        assertEquals(30, PPMidlet.score);
        assertEquals(5, PPMidlet.instance.livesLeft);
    }

    @Test
    public void bombBurstsWhatIsWithinTwoCellsAndLoosePearlsFall() {
        // It stops under row 0 at cell 14; 16 and 26 are within reach, 36 hangs from 26 only.
        Game.board(BOMB, 1, 0, BLUE, 1, BLUE, 2, BLUE, 3, BLUE, 4, BLUE, 5, BLUE, 6, BLUE, 7, BLUE, 8, BLUE, 9, BLUE,
                16, BLUE, 26, BLUE, 36, BLUE);
        Game.shoot();
        assertCells(new int[] {BLUE, BLUE, BLUE, 0, 0, 0, 0, BLUE, BLUE, BLUE});
        // The bomb bursts cells 3 to 6 of row 0 with 16 and 26, six for 10 * 6 * 4 = 240, and the
        // cut-off 36 falls for 100.
        assertEquals("six burst and one fell", 10 * 6 * 4 + 100, PPMidlet.score);
        // With nothing in its way it goes off at the top, at cell 5.
        Game.board(BOMB, 1, 2, BLUE, 3, BLUE, 7, BLUE, 8, BLUE);
        Game.shoot();
        // Off the top at cell 5 it reaches 3 and 7 but not 2 or 8.
        assertCells(new int[] {0, 0, BLUE, 0, 0, 0, 0, 0, BLUE});
    }

    @Test
    public void shredderClearsItsPathAndEndsTheShotAtTheTop() throws Exception {
        Game.board(SHREDDER, 1, 0, BLUE, 5, RED, 15, RED, 25, RED, 14, RED);
        Game.shoot();
        // Every red on the shredder's path is gone; the blue at 0 is untouched.
        assertCells(new int[] {BLUE});
        assertEquals(0, PPMidlet.stage);
        assertEquals("the next pearl", 1, PPMidlet.level.state);
        // The shredder passed odd rows; a pearl then meeting cell 22 from below in row 2 sticks
        // under it at 32, not a cell to the right.
        Game.press(PAUSE);
        // lets the game loop end the playing frame it was in
        Thread.sleep(100);
        // Lays out a lone blue at 22 and places a pearl directly from pixel 30, 35 with direction
        // 0.
        Game.board(RED, 1, 22, BLUE);
        Viewport.direction = 0;
        SeaMover.setPixelX(30);
        SeaMover.setPixelY(35);
        SeaMover.placeCreature(PPMidlet.level.cells);
        assertEquals(32, PPMidlet.level.placedCell);
        PPMidlet.stage = 0;
        Game.press(PAUSE);
        Game.board(SHREDDER, 1, 5, RED, 15, RED);
        Game.shoot();
        // Shredding the last reds empties the board, which counts as clearing the level.
        assertEquals("the board is empty: level cleared", 2, PPMidlet.playSubState);
    }

    @Test
    public void electrifierBurstsTheRowItLandsIn() {
        Game.board(ELECTRIFIER, 1, 0, BLUE, 1, BLUE, 2, BLUE, 3, BLUE, 4, BLUE, 5, BLUE, 6, BLUE, 7, BLUE, 8, BLUE,
                9, BLUE, 10, RED, 11, RED, 18, RED, 19, RED);
        Game.shoot();
        // Landing in row 1 it burst all four reds there; the full blue row above stays.
        assertCells(new int[] {BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE});
        // In the top row it bursts the top row, and with it the board.
        Game.board(ELECTRIFIER, 1, 0, BLUE, 1, BLUE, 2, BLUE, 7, BLUE, 8, BLUE, 9, BLUE, 12, RED);
        Game.shoot();
        assertCells(new int[0]);
        assertEquals(2, PPMidlet.playSubState);
    }

    @Test
    public void seaPirateSticksMatchesNothingAndDropsTheBoard() {
        Game.board(SEA_PIRATE, 1, 0, BLUE, 4, RED, 5, RED);
        Game.shoot();
        // The pirate sticks at 14 as 13 + 1, the reds beside it stay, and the board drops 14
        // pixels without a life lost.
        assertCells(new int[] {BLUE, 0, 0, 0, RED, RED, 0, 0, 0, 0, 0, 0, 0, 0, SEA_PIRATE + 1});
        assertEquals(Viewport.originY + 14, Viewport.offsetY);
        assertEquals("no misfire", 5, PPMidlet.instance.livesLeft);
    }
}
