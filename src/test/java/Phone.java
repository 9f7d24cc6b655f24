import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game headless in MicroEmulator, as the phone's runtime does, waits for the loading
 * screen to end and hands on the running MIDlet's canvas.
 */
class Phone {

    static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_5 = 53;

    final FishingManiaN40 midlet;
    final FishingManiaN40.FishingCanvas canvas;

    Phone() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {
            "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "128", "FishingManiaN40"
        });
        midlet = (FishingManiaN40) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        waitFor(() -> canvas.state == canvas.stateMenu);
    }

    void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    BacteriaMenuBoard menu() {
        return (BacteriaMenuBoard) field(canvas, "menu");
    }

    /** Waits, up to five seconds, for the game thread to bring the condition about. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a private field, looking up the class hierarchy. */
    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
