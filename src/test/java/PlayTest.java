/*
 * Drives the game through the Game helper with key presses and direct writes to PPMidlet and level
 * fields, then checks the board, score, lives, clock and screen states. Each test starts from
 * Game.start; most call Game.play, lay out a board with Game.board, fire with Game.shoot or FIRE,
 * and use Game.await to wait for the game loop. The board has 120 cells, ten per row, so cell i is
 * in row i / 10; 0 marks an empty cell.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {
    /**
     * Key codes passed to Game.press and keyRepeated; the colours are the values kept in
     * level.cells.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int RED = 1, GREEN = 2, BLUE = 3;

    @Before
    public void launch() {
        Game.start();
    }

    @Test
    public void startShowsTheWelcomeTheIntroAndAFullBoard() throws Exception {
        java.lang.reflect.Field scroll = Viewport.class.getDeclaredField("scrollY");
        Game.toMenu(0, 0);
        Game.press(FIRE);
        Game.await(() -> PPMidlet.screenState == 3 && PPMidlet.playState == 0);
        Game.press(DOWN, DOWN, UP);
        // scrollY is private, so it is read from the level by reflection through the Field fetched
        // above.
        assertEquals(-20, Game.read(scroll, PPMidlet.level));
        Game.press(FIRE);
        // playState 2 is the level intro; a second FIRE leaves it for play.
        assertEquals(2, PPMidlet.playState);
        assertEquals(1, PPMidlet.currentLevel);
        Game.press(FIRE);
        Game.await(() -> PPMidlet.playState == 1 && PPMidlet.playSubState == 0);
        for (int i = 0; i < 120; i++) {
            int value = PPMidlet.level.cells[i];
            // Level 1 deals four rows: cells 0 to 39 hold values 1 to 5 and cells 40 to 119 are
            // empty.
            assertTrue("four rows of colour pearls", i < 40 ? value >= 1 && value <= 5 : value == 0);
        }
        assertTrue(PPMidlet.level.state < 5 && PPMidlet.level.nextPearl < 5);
        assertEquals(5, PPMidlet.instance.livesLeft);
        assertTrue(PPMidlet.timer > 170 && PPMidlet.timer <= 180);
    }

    @Test
    public void aimTurnsWithinItsLimits() {
        Game.play();
        // Forty repeats are more than the turn needs, so the aim stops at its left limit of 165;
        // forty to the right stop it at 15.
        for (int i = 0; i < 40; i++) {
            PPMidlet.canvas.keyRepeated(LEFT);
        }
        assertEquals(165, PPMidlet.level.aim);
        // These two presses take the aim from 165 to 155.
        Game.press(RIGHT, 54);
        assertEquals(155, PPMidlet.level.aim);
        for (int i = 0; i < 40; i++) {
            PPMidlet.canvas.keyRepeated(RIGHT);
        }
        assertEquals(15, PPMidlet.level.aim);
    }

    @Test
    public void aShotFliesAlongTheAimBouncesOffTheWallAndStops() {
        Game.play();
        // A launcher value of 0 lands as RED, as the end of the test checks; row 0 is all blue, so
        // the shot sticks in row 1.
        Game.board(0, 1, 0, BLUE, 1, BLUE, 2, BLUE, 3, BLUE, 4, BLUE, 5, BLUE, 6, BLUE, 7, BLUE, 8, BLUE, 9, BLUE);
        for (int i = 0; i < 10; i++) {
            Game.press(LEFT);
        }
        Game.press(FIRE);
        // lowest[0] keeps the smallest x seen and lowest[1] the farthest x got back from it; x
        // falling to 5 and rising to 20 gives 5 and 15.
        final int[] lowest = {200, 0};
        Game.await(() -> {
            int x = PPMidlet.level.x;
            lowest[0] = Math.min(lowest[0], x);
            lowest[1] = Math.max(lowest[1], x - lowest[0]);
            return PPMidlet.stage != 1;
        });
        assertTrue("reached the left wall", lowest[0] < 7);
        assertTrue("came back from it", lowest[1] > 7);
        Game.await(() -> PPMidlet.stage == 0);
        assertEquals(RED, PPMidlet.level.cells[PPMidlet.level.placedCell]);
        assertEquals(1, PPMidlet.level.placedCell / 10);
    }

    @Test
    public void joinedPearlsBurstThenLoosePearlsFall() {
        Game.play();
        Game.board(0, 2, 0, BLUE, 4, RED, 5, RED, 15, GREEN);
        Game.press(FIRE);
        // In playSubState 6 the joined reds still stand while they flash.
        Game.await(() -> PPMidlet.playSubState == 6);
        assertEquals("flashing before it goes", RED, PPMidlet.level.cells[5]);
        // At stepIndex 1 the burst cells are cleared and the green at 15, which hung only from
        // them, is falling.
        Game.await(() -> PPMidlet.level.stepIndex == 1);
        assertEquals(0, PPMidlet.level.cells[5]);
        assertEquals("falling", GREEN, PPMidlet.level.cells[15]);
        Game.await(() -> PPMidlet.stage == 0);
        for (int i = 1; i < 120; i++) {
            assertEquals(0, PPMidlet.level.cells[i]);
        }
        assertEquals(BLUE, PPMidlet.level.cells[0]);
        // A burst of n scores 10 * n * (n - 2) and each fallen pearl 100: three reds give 10 * 3 *
        // 1 = 30, the green adds 100.
        assertEquals("a burst of three and a fallen pearl", 30 + 100, PPMidlet.score);
        assertEquals(5, PPMidlet.instance.livesLeft);
    }

    @Test
    public void burstsFollowTheOddAndEvenRowsAndSpareWhatIsNotJoined() {
        Game.play();
        // The red lands in cell 14; 13 and 15 are beside it in odd row 1, and 6 is above 15.
        Game.board(0, 2, 4, BLUE, 5, BLUE, 6, RED, 8, RED, 13, RED, 15, RED);
        Game.shoot();
        int[] left = {0, 0, 0, 0, BLUE, BLUE, 0, 0, RED, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < left.length; i++) {
            assertEquals("cell " + i, left[i], PPMidlet.level.cells[i]);
        }
        // The red at 14 joins 13, 15 and 6 for four, 10 * 4 * 2 = 80; the red at 8 touches none of
        // them and stays.
        assertEquals("10 * n * (n - 2) for four", 80, PPMidlet.score);
    }

    @Test
    public void misfiresTakeAWhitePearlAndTheFifthDropsTheBoard() {
        Game.play();
        // The green joins nothing, so the shot is a misfire: one of five lives goes and the board
        // stays put.
        Game.board(1, 1, 0, BLUE, 4, RED, 5, RED);
        Game.shoot();
        assertEquals(4, PPMidlet.instance.livesLeft);
        assertEquals(Viewport.originY, Viewport.offsetY);
        // With one life left, the next misfire drops the board 14 pixels, refills the lives to 5
        // and buzzes once while vibration is on.
        PPMidlet.instance.livesLeft = 1;
        PPMidlet.vibrationEnabled = 1;
        int buzzes = Game.vibrations;
        PPMidlet.level.state = 1;
        Game.shoot();
        assertEquals(Viewport.originY + 14, Viewport.offsetY);
        assertEquals(5, PPMidlet.instance.livesLeft);
        assertEquals(buzzes + 1, Game.vibrations);
        // The launcher's y follows the board: 154 less 14.
        assertEquals("the launcher comes down with the board", 154 - 14, PPMidlet.level.y);
    }

    @Test
    public void aColourThatLeavesTheBoardIsNeverDealtAgain() {
        Game.play();
        Game.board(0, 1, 0, BLUE, 4, RED, 5, RED);
        Game.shoot();
        assertEquals(0, PPMidlet.level.cells[4]);
        for (int i = 0; i < 200; i++) {
            // Red, the launcher value 0, left the board, so 200 draws never return it.
            assertNotEquals(0, GameUtils.pickUnusedValue(5));
        }
        assertEquals("green, the next pearl, came to the launcher", 1, PPMidlet.level.state);
    }

    @Test
    public void aClearedLevelShowsTheBonusAndLeadsToAFullerBoard() {
        Game.play();
        Game.board(0, 1, 4, RED, 5, RED);
        Game.shoot();
        assertEquals(2, PPMidlet.playSubState);
        // The bonus is ten points per unit left on the timer, added to the 30 for the burst.
        assertEquals(10 * PPMidlet.timer, PPMidlet.bonus);
        assertEquals(30 + PPMidlet.bonus, PPMidlet.score);
        PPMidlet.instance.livesLeft = 2;
        Game.press(FIRE);
        assertEquals(2, PPMidlet.playState);
        assertEquals(2, PPMidlet.currentLevel);
        Game.press(FIRE);
        Game.await(() -> PPMidlet.playState == 1 && PPMidlet.playSubState == 0);
        int colours = 0;
        for (int i = 0; i < 120; i++) {
            assertEquals("five rows", i < 50, PPMidlet.level.cells[i] != 0);
            // Each cell value sets its bit; shifting out bit 0 drops empty cells, so a count above
            // 1 means two colours or more.
            colours |= 1 << PPMidlet.level.cells[i];
        }
        assertTrue("more than one colour", Integer.bitCount(colours >> 1) > 1);
        assertEquals(5, PPMidlet.instance.livesLeft);
    }

    @Test
    public void aPearlBelowTheFieldEndsTheGameAndAHighScoreTakesAName() {
        Game.play();
        Game.board(1, 1, 4, RED, 5, RED);
        // Nine drops leave only row 0 in the field; the green lands in row 1.
        Viewport.offsetY = Viewport.originY + 14 * 9;
        PPMidlet.level.y = 154 - 14 * 9;
        PPMidlet.score = 30000;
        Game.shoot();
        assertEquals(3, PPMidlet.playState);
        assertEquals(1, PPMidlet.highLevel);
        assertEquals(30000, MenuScreen.highScores[0]);
        // The arrows pick the letters and FIRE enters the name, which comes out as BZA.
        Game.press(UP, RIGHT, DOWN, RIGHT, RIGHT, LEFT, FIRE);
        assertEquals("BZA", MenuScreen.scoreNames[0]);
        // Blanking the name in memory shows that loadHighScores reads it back from storage.
        MenuScreen.scoreNames[0] = "";
        assertTrue(GameUtils.loadHighScores());
        assertEquals("saved", "BZA", MenuScreen.scoreNames[0]);
        Game.press(FIRE);
        assertEquals(2, PPMidlet.screenState);
        assertEquals(0, PPMidlet.state.menuIndex);
        assertEquals(0, PPMidlet.state.subState);
        assertEquals(0, PPMidlet.startMode);
    }

    @Test
    public void theClockRunningOutEndsTheGame() {
        Game.play();
        PPMidlet.score = 0;
        // With the timer at 1 the clock runs out by itself.
        PPMidlet.timer = 1;
        Game.await(() -> PPMidlet.playState == 3);
        Game.press(FIRE);
        assertEquals(2, PPMidlet.screenState);
    }
}
