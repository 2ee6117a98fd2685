/*
 * Checks the in-game menu, pausing, and saving a game to the main menu and continuing it, within
 * one run and across Game.relaunch. saveAGame sets a known board, launcher, drop, lives, score and
 * level, leaves through the menu and returns a copy of the board; continueAndCompare continues
 * through the level intro and asserts each of those values came back, so tests call them in that
 * order.
 */
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SaveTest {
    static final int UP = -1, DOWN = -2, FIRE = -5, MENU = -6, PAUSE = -7;
    static final int RED = 1, GREEN = 2, BLUE = 3;

    @Before
    public void launch() {
        Game.start();
        Game.play();
    }

    /**
     * A timer unchanged over 1.5 seconds shows the clock is stopped.
     */
    static void assertClockStandsStill() throws InterruptedException {
        int time = PPMidlet.timer;
        Thread.sleep(1500);
        assertEquals(time, PPMidlet.timer);
    }

    @Test
    public void theInGameMenuChoosesAndResumesWithTheClockStill() throws Exception {
        Game.press(MENU);
        // MENU opens the in-game menu as playSubState 4; playMode 1 is its high scores, as the
        // next test shows.
        assertEquals(4, PPMidlet.playSubState);
        assertEquals(0, PPMidlet.playMode);
        assertClockStandsStill();
        Game.press(MENU);
        assertEquals("the left soft key resumes", 0, PPMidlet.playSubState);
        Game.press(MENU, UP, DOWN, DOWN, UP, FIRE);
        assertEquals("RESUME", 0, PPMidlet.playSubState);
        // Once resumed, the clock runs down from 180 again.
        Game.await(() -> PPMidlet.timer < 180);
    }

    @Test
    public void itsHighScoresAndHelpReturnToIt() {
        Game.press(MENU, DOWN, FIRE);
        assertEquals(1, PPMidlet.playMode);
        // Key 50 leaves the high scores; the next item opens help as playSubState 5, and UP
        // returns to the menu.
        Game.press(50);
        assertEquals(0, PPMidlet.playMode);
        Game.press(DOWN, FIRE);
        assertEquals(5, PPMidlet.playSubState);
        Game.press(UP);
        assertEquals(4, PPMidlet.playSubState);
    }

    @Test
    public void theRightSoftKeyPausesAndAnyKeyResumes() throws Exception {
        Game.press(PAUSE);
        // The right soft key pauses as playSubState 3.
        assertEquals(3, PPMidlet.playSubState);
        assertClockStandsStill();
        Game.press(56);
        assertEquals(0, PPMidlet.playSubState);
        // The phone pauses the MIDlet, for a call say, and resumes it: the game goes on.
        byte[] board = PPMidlet.level.cells.clone();
        // Pauses and restarts the MIDlet through MicroEmulator's bridge, as the phone would.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertArrayEquals(board, PPMidlet.level.cells);
        assertEquals(1, PPMidlet.currentLevel);
        assertEquals(3, PPMidlet.screenState);
    }

    static byte[] saveAGame() {
        // GREEN - 1 is stored in level.state unchanged; two drops of 14 pixels give 28.
        Game.board(GREEN - 1, 0, 0, BLUE, 1, BLUE, 4, RED, 5, RED, 11, BLUE);
        Viewport.offsetY = Viewport.originY + 28;
        PPMidlet.level.y = 154 - 28;
        PPMidlet.instance.livesLeft = 3;
        PPMidlet.score = 1234;
        PPMidlet.currentLevel = 3;
        byte[] board = PPMidlet.level.cells.clone();
        // Leaving through the in-game menu keeps the game: the main menu opens with menu index 1
        // and sub state 1.
        Game.press(MENU, UP, FIRE);
        assertEquals(2, PPMidlet.screenState);
        assertEquals(1, PPMidlet.state.menuIndex);
        assertEquals(1, PPMidlet.state.subState);
        return board;
    }

    static void continueAndCompare(byte[] board) {
        Game.press(FIRE);
        Game.await(() -> PPMidlet.screenState == 3 && PPMidlet.playState == 2);
        Game.press(FIRE);
        Game.await(() -> PPMidlet.playState == 1 && PPMidlet.playSubState == 0);
        assertArrayEquals(board, PPMidlet.level.cells);
        assertEquals(GREEN - 1, PPMidlet.level.state);
        assertEquals(Viewport.originY + 28, Viewport.offsetY);
        assertEquals(154 - 28, PPMidlet.level.y);
        assertEquals(3, PPMidlet.instance.livesLeft);
        assertEquals(1234, PPMidlet.score);
        assertEquals(3, PPMidlet.currentLevel);
    }

    @Test
    public void mainMenuSavesTheGameAndItemOneContinuesIt() {
        byte[] board = saveAGame();
        // Wipes the board, drop and score so that only the restored save can make them match.
        Game.board(0, 0);
        Viewport.offsetY = Viewport.originY;
        PPMidlet.score = 0;
        continueAndCompare(board);
        Game.shoot();
        // The restored green joins nothing here, so the misfire costs one of the 3 lives.
        assertEquals("play goes on", 2, PPMidlet.instance.livesLeft);
    }

    @Test
    public void theSavedGameOutlivesTheProgram() throws Exception {
        byte[] board = saveAGame();
        // After a restart the main menu still offers the saved game.
        Game.relaunch();
        assertEquals(1, PPMidlet.state.menuIndex);
        assertEquals(1, PPMidlet.state.subState);
        continueAndCompare(board);
    }

    @Test
    public void afterAGameEndsItemOneIsGoneAlsoAfterARestart() throws Exception {
        saveAGame();
        // A new game replaces the saved one; once it ends by the clock, the continue item is gone,
        // also after a restart.
        Game.play();
        PPMidlet.timer = 1;
        Game.await(() -> PPMidlet.playState == 3);
        Game.press(FIRE);
        assertEquals(2, PPMidlet.screenState);
        assertEquals(0, PPMidlet.state.subState);
        Game.relaunch();
        assertEquals(0, PPMidlet.state.menuIndex);
        assertEquals(0, PPMidlet.state.subState);
    }
}
