import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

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
        if (PPMidlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "PPMidlet"});
            firstState = PPMidlet.screenState;
            final Device device = DeviceFactory.getDevice();
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("vibrate")) {
                                vibrations++;
                            }
                            return method.invoke(device, args);
                        }
                    }));
        }
        await(() -> PPMidlet.screenState == 2);
    }

    static void await(Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("the expected state did not come");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            PPMidlet.canvas.keyPressed(key);
        }
    }

    // The main menu at rest on item, with item 1 shown or not.
    static void toMenu(int item, int subState) {
        PPMidlet.state.menuIndex = (short) item;
        PPMidlet.state.subState = (short) subState;
        PPMidlet.screenState = 2;
    }
}
