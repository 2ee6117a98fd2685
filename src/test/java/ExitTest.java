/*
 * Chooses main-menu item 6 with FIRE and checks that the MIDlet stops being current and that the
 * high scores it saved reload from storage.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ExitTest {
    @Test
    public void exitSavesTheHighScoresAndEndsTheMidlet() {
        Game.start();
        MenuScreen.highScores[3] = 4321;
        MenuScreen.scoreNames[3] = "XYZ";
        Game.toMenu(6, 0);
        Game.press(-5);
        assertNotSame(PPMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // Clearing slot 3 means the values asserted below can only come from storage.
        MenuScreen.highScores[3] = 0;
        MenuScreen.scoreNames[3] = "";
        assertTrue("the next launch loads them", GameUtils.loadHighScores());
        assertEquals(4321, MenuScreen.highScores[3]);
        assertEquals("XYZ", MenuScreen.scoreNames[3]);
    }
}
