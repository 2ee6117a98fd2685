/*
 * Entry point of the MIDlet and holder of the game's shared state. Its static fields carry the
 * running game's values and the three screen objects, which other classes read through this class.
 * At the first start it builds the menu screen, the game screen and the viewport, then shows the
 * game screen full screen; later starts only show it again. It also wraps the device's vibration
 * so that it runs only when enabled.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class PPMidlet extends MIDlet {
    static PPMidlet instance = null;
    static GameScreen canvas = null;
    static MenuScreen state = null;
    static Viewport level = null;
    static short currentLevel = 0;
    static short score = 0;
    static short bonus = 0;
    static short timer = 0;
    static short stage = 0;
    static short speed = 0;
    static short vibrationEnabled = 0;
    static byte difficulty = 0;
    // Set by the key thread and read by the game loop.
    static volatile int screenState = -1;
    static int nextScreenState = 0;
    static volatile int loadStep = 0;
    static int playState = 0;
    static int playSubState = 0;
    static int playMode = 0;
    static byte startMode = 0;
    static short highLevel = 0;
    int livesLeft = 1;
    int moveSteps = 0;
    int frameCount = 0;
    short spriteOffset = 7;
    short spriteStep = 1;
    Sprite backgroundSprite = null;
    Sprite skySprite = null;
    Sprite grassSprite = null;
    Sprite walkerSprite = null;
    Sprite shadowSprite = null;
    Sprite menuItemSprite = null;
    Sprite pieceSprite = null;
    Sprite tileSprite = null;
    Sprite loadingSprite = null;
    static String welcomeText = "Welcome Matey \n\nYer time be limited t' gather as much booty as possible. Th' more levels ye complete th' more booty ye stand t' gain. Thar be fearsome creatures down below but if ye keep yer wits, ye ortin' ta be able t' pull through. \n\nEver' time ye complete a level ye will get a chance o' receivin' a power up t' help yer cause. Be careful nay disturb th' sea as ye be punished fer 't.";

    public PPMidlet() {
        // Kept in a static field so other classes can reach this MIDlet's display and vibration
        // methods without holding a reference to it.
        instance = this;
    }

    public void startApp() {
        try {
            // The platform also calls startApp when it resumes the MIDlet: the three screens are
            // built only at the first start, so a resume goes on with the game in progress.
            if (canvas == null) {
                // Set to -1 only on the first start; a resume keeps whatever value the game has
                // reached.
                currentLevel = -1;
                state = new MenuScreen();
                canvas = new GameScreen();
                level = new Viewport();
            }
            canvas.setFullScreenMode(true);
            getDisplay().setCurrent(canvas);
        } catch (Exception ex) {
            // A failure while building or showing the screens is only printed; startApp still
            // returns normally and runs the collection below.
            ex.printStackTrace();
        }
        System.gc();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Ends the MIDlet whatever the value of unconditional.
        notifyDestroyed();
    }

    public void showCanvas() {
        System.gc();
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void vibrate(int duration) {
        // Only the value 1 turns vibration on; the default 0 and any other value leave the device
        // still.
        if (vibrationEnabled == 1) {
            Display.getDisplay(this).vibrate(duration);
        }
    }

    public void gotoLink(String url) {
    }
}
