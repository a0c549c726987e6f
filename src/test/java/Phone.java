import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, as the host does, presses the host device's
 * keys on its canvas and waits for the frame loop to take them.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts GameMIDlet and waits for its main menu; options go to MicroEmulator before the class. */
    static GameController start(String... options) {
        // The earlier instance is kept so the wait below ignores one left by a start before this
        // one.
        final GameController before = GameController.getInstance();
        String[] args = new String[options.length + 2];
        // This makes MicroEmulator load the MIDlet through the test's class loader, so the statics
        // the tests read are the ones the game uses.
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "GameMIDlet";
        Headless.main(args);
        // A manager with a current menu means the main menu is up.
        waitUntil(() -> GameController.getInstance() != before && GameController.getInstance().manager != null
            && GameController.getInstance().manager.currentMenu != null);
        return GameController.getInstance();
    }

    /** Ends the frame loop and waits until the MIDlet is destroyed. */
    static void stop() throws Exception {
        // The thread is taken before running is cleared, so join waits for the loop to end.
        Thread loop = (Thread)get(screen(), "updateThread");
        Screen.running = false;
        loop.join();
    }

    static Screen screen() {
        return (Screen)Display.getDisplay(Screen.getMidlet()).getCurrent();
    }

    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            betweenFrames(() -> screen().keyPressed(keyCode));
            frame();
            betweenFrames(() -> screen().keyReleased(keyCode));
            frame();
        }
    }

    /**
     * Runs a key event on the event thread while the frame loop waits there for its paint: the
     * event then falls after one update has cleared the redraw flag and before the next one reads
     * it, which is what a key event at a random moment cannot promise.
     */
    private static void betweenFrames(Runnable event) throws Exception {
        final Thread loop = (Thread)get(screen(), "updateThread");
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Screen.getMidlet()).callSerially(() -> {
            // While this runnable holds the event thread, the loop's pending paint cannot run, so
            // the loop stays in serviceRepaints until the event is done.
            waitUntil(() -> waitsForPaint(loop));
            event.run();
            done.countDown();
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the frame loop did not wait for its paint");
        }
    }

    private static boolean waitsForPaint(Thread loop) {
        // The loop counts as waiting when serviceRepaints is anywhere on its stack.
        for (StackTraceElement frame : loop.getStackTrace()) {
            if (frame.getMethodName().equals("serviceRepaints")) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the frame loop has run an update since the last key. */
    static void frame() {
        waitUntil(() -> !Screen.isRedrawNeeded());
    }

    static void waitUntil(BooleanSupplier condition) {
        // The limit is 20 seconds, polled every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a private field. */
    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Calls a private static method. */
    static Object call(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // A null target works only because the method is static.
        return method.invoke(null, args);
    }

    static String lines(GameController game) {
        return String.join("|", game.manager.view.lines);
    }
}
