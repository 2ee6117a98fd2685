import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet once in this JVM, headless, presses keys on its canvas and waits for the
 * states it expects. The emulator's device is wrapped so that vibrations are counted.
 */
public final class Game {
    interface Check {
        boolean holds();
    }

    static int vibrations = 0;
    static int firstState = 0;

    static synchronized void start() {
        // The MIDlet starts once per JVM, and later tests reuse it.
        if (PPMidlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "PPMidlet"});
            // Read at once, while the splash is still showing.
            firstState = PPMidlet.screenState;
            final Device device = DeviceFactory.getDevice();
            // Every device call goes through to the emulator's own device; only vibrate is counted
            // on the way.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("vibrate")) {
                                vibrations++;
                            }
                            return method.invoke(device, args);
                        }
                    }));
            await(() -> PPMidlet.screenState == 2);
        }
    }

    static void await(Check check) {
        // Waits at most 20 s and polls every 2 ms. The failure message names the states to help
        // find which one never came.
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("the expected state did not come: screen " + PPMidlet.screenState + ", load step "
                        + PPMidlet.loadStep + ", play " + PPMidlet.playState + "/" + PPMidlet.playSubState
                        + ", stage " + PPMidlet.stage);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without failing.
                return;
            }
        }
    }

    // A private number of the program's, for states no public field shows.
    static int read(Field field, Object owner) {
        try {
            field.setAccessible(true);
            // Works for any numeric field, whether byte, short, int or long.
            return ((Number) field.get(owner)).intValue();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            PPMidlet.canvas.keyPressed(key);
        }
    }

    // From the main menu's Start through the welcome text and the intro to the first board.
    static void play() {
        toMenu(0, 0);
        press(-5);
        await(() -> PPMidlet.screenState == 3 && PPMidlet.playState == 0);
        // The first FIRE leaves the welcome text and the second the intro.
        press(-5, -5);
        await(() -> PPMidlet.playState == 1 && PPMidlet.playSubState == 0);
    }

    // An empty board but for the given pairs of cell and value (frame + 1), the launcher holding
    // pearl and the next pearl next.
    static void board(int pearl, int next, int... cellValues) {
        for (int i = 0; i < 120; i++) {
            PPMidlet.level.cells[i] = 0;
        }
        for (int k = 0; k < cellValues.length; k += 2) {
            PPMidlet.level.cells[cellValues[k]] = (byte) cellValues[k + 1];
        }
        PPMidlet.level.state = pearl;
        PPMidlet.level.nextPearl = next;
    }

    // Fires and waits until the next pearl is ready, or the level or the game has ended.
    static void shoot() {
        press(-5);
        await(() -> (PPMidlet.stage == 0 && PPMidlet.playSubState == 0) || PPMidlet.playState == 3
                || PPMidlet.playSubState == 2);
    }

    // EXIT from the main menu, then start the MIDlet again in the same emulator, whose storage
    // stays, with the values a new program starts with.
    static void relaunch() throws Exception {
        toMenu(6, PPMidlet.state.subState);
        press(-5);
        // Stops the old canvas's loop so only the new one runs.
        Field running = GameScreen.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(PPMidlet.canvas, false);
        PPMidlet.screenState = -1;
        PPMidlet.canvas = null;
        // Static fields survive the relaunch, so they are set back by hand.
        PPMidlet.startMode = 0;
        PPMidlet.score = 0;
        PPMidlet.currentLevel = 0;
        Field common = Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        ((Common) common.get(null)).initMIDlet(true);
        await(() -> PPMidlet.screenState == 2);
    }

    // The main menu at rest on item, with item 1 shown or not.
    static void toMenu(int item, int subState) {
        PPMidlet.state.menuIndex = (short) item;
        PPMidlet.state.subState = (short) subState;
        PPMidlet.screenState = 2;
        // lets the game loop end the frame it was drawing in another state
        try {
            // 100 ms lets the loop finish the frame it began in the old state.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
