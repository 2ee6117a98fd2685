/*
 * Drives the one running MIDlet through Game's headless helpers to check the main menu and the
 * screens it opens. Keys go straight to the canvas, and private state such as the carousel's slide
 * or a scroll offset is read by reflection. Each test starts with the menu on item 0 and item 1
 * hidden.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MenuTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6;

    @Before
    public void launch() {
        // Game.start launches only on the first call, so all tests share one program and its
        // stored data.
        Game.start();
        Game.toMenu(0, 0);
    }

    @Test
    public void launchShowsTheSplashThenLoadsTheSheetsAndTheMenu() {
        // Game.start keeps the screen state it read right after launch, before it waits for the
        // menu's state 2.
        assertEquals(-1, Game.firstState);
        assertNotNull(PPMidlet.instance.menuItemSprite);
        assertNotNull(PPMidlet.instance.pieceSprite);
    }

    @Test
    public void carouselSlidesAndSkipsItemOneUntilAGameIsSaved() throws Exception {
        java.lang.reflect.Field slide = MenuScreen.class.getDeclaredField("animState");
        Game.press(RIGHT);
        assertEquals(2, PPMidlet.state.menuIndex);
        assertEquals("the slide starts", 1, Game.read(slide, PPMidlet.state));
        Game.await(() -> Game.read(slide, PPMidlet.state) == 0);
        // From 2, LEFT goes back to 0 and then wraps round to 6.
        Game.press(LEFT, LEFT);
        assertEquals(6, PPMidlet.state.menuIndex);
        Game.press(RIGHT, RIGHT);
        assertEquals(2, PPMidlet.state.menuIndex);
        // subState 1 shows item 1, as after a saved game, so RIGHT from 0 now stops on it.
        Game.toMenu(0, 1);
        Game.press(RIGHT);
        assertEquals(1, PPMidlet.state.menuIndex);
        Game.press(LEFT, LEFT);
        assertEquals(6, PPMidlet.state.menuIndex);
    }

    @Test
    public void highScoresComeFromStorageAndBackReturns() {
        MenuScreen.highScores[0] = 77777;
        GameUtils.saveHighScores();
        // With the slot zeroed in memory, only a reload from storage can bring 77777 back.
        MenuScreen.highScores[0] = 0;
        Game.toMenu(2, 0);
        Game.press(FIRE);
        Game.await(() -> PPMidlet.screenState == 4);
        assertEquals(77777, MenuScreen.highScores[0]);
        Game.press(BACK);
        assertEquals(2, PPMidlet.screenState);
    }

    @Test
    public void optionsOnVibratesAndOffStaysStill() {
        Game.toMenu(3, 1);
        Game.press(FIRE);
        assertEquals(4, PPMidlet.screenState);
        // RIGHT turns vibration off, so the vibrate call below leaves the counter unchanged.
        Game.press(RIGHT);
        int before = Game.vibrations;
        PPMidlet.instance.vibrate(100);
        assertEquals(before, Game.vibrations);
        // LEFT turns it back on and buzzes once as a sample.
        Game.press(LEFT);
        assertEquals("the sample buzz", before + 1, Game.vibrations);
        PPMidlet.instance.vibrate(100);
        assertEquals(before + 2, Game.vibrations);
        Game.press(BACK);
        assertEquals(2, PPMidlet.screenState);
    }

    @Test
    public void helpAndAboutScrollWithinTheirLimits() throws Exception {
        java.lang.reflect.Field scroll = MenuScreen.class.getDeclaredField("scrollY");
        Game.toMenu(4, 1);
        Game.press(FIRE, UP);
        assertEquals(0, Game.read(scroll, PPMidlet.state));
        // Each press scrolls 20: three DOWN give -60 and one UP brings it back to -40.
        Game.press(DOWN, DOWN, DOWN, UP);
        assertEquals(-40, Game.read(scroll, PPMidlet.state));
        Game.press(BACK);
        Game.toMenu(5, 1);
        Game.press(FIRE);
        // Eight presses of 20 would reach -160, so the about text stops at -100.
        for (int i = 0; i < 8; i++) {
            Game.press(DOWN);
        }
        assertEquals(-100, Game.read(scroll, PPMidlet.state));
        Game.press(BACK);
        assertEquals(2, PPMidlet.screenState);
    }

    @Test
    public void theFishSwimsAcrossAgainAndAgain() throws Exception {
        java.lang.reflect.Field stage = GameScreen.class.getDeclaredField("stage");
        java.lang.reflect.Field start = GameScreen.class.getDeclaredField("stageStart");
        start.setAccessible(true);
        // Walks of every kind end, also the fast one from the left (index 1), seen twice here.
        int fastWalks = 0;
        // The cap of 80 walks makes a fast walk that never comes twice end in the failed
        // assertion.
        for (int walk = 0; walk < 80 && fastWalks < 2; walk++) {
            start.setLong(null, 0L);
            Game.await(() -> Game.read(stage, null) == 1);
            int index = GameScreen.sceneIndex;
            Game.await(() -> Game.read(stage, null) == 0);
            fastWalks += index == 1 ? 1 : 0;
        }
        assertEquals(2, fastWalks);
    }

    @Test
    public void loadingScreenPassesOnToItsState() {
        PPMidlet.nextScreenState = 2;
        PPMidlet.loadStep = 0;
        PPMidlet.screenState = 1;
        Game.await(() -> PPMidlet.loadStep == 1);
        Game.press(FIRE);
        assertEquals("the loading screen rests", 1, PPMidlet.screenState);
        // Setting loadStep to 2 lets the loading screen pass on to nextScreenState, after which
        // loadStep is back at 0.
        PPMidlet.loadStep = 2;
        Game.await(() -> PPMidlet.screenState == 2);
        assertEquals(0, PPMidlet.loadStep);
    }
}
