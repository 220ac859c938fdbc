package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import phone.Midlet;

/**
 * Test helper: starts phone.Midlet once per test JVM in MicroEmulator without a window (memory
 * record stores, the test class loader, a 480x800 screen), the way the emulator starts it for a
 * player. Tests then drive the game with keys and taps and read its state.
 */
final class Phone {
    /**
     * Set before any work is done, so a boot that throws is not tried again: later calls return at
     * once.
     */
    private static boolean started;
    /** What platformRequest answers; a test may set it. */
    static boolean platformAnswer;
    /**
     * Every URL the game passed to platformRequest, in call order. Nothing here ever clears it.
     */
    static final List<String> requestedUrls = new ArrayList<String>();

    static synchronized void boot() throws Exception {
        if (started) {
            return;
        }
        started = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources are looked up through the class of the current MIDlet, so they come
                // from whichever class loader defined that class.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requestedUrls.add(url);
                return platformAnswer;
            }
        };
        Common emulator = new Common(context);
        // --usesystemclassloader keeps phone.Midlet in the test class loader, so the tests share
        // the game's statics. --rms memory keeps record stores out of files.
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "480", "800", "phone.Midlet"));
        emulator.initParams(args, new DeviceEntry("Default device", "org/microemu/device/default/device.xml", "", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        // The MIDlet starts asynchronously. boot returns only once Midlet.instance and
        // Midlet.display are set, and it fails after 10 s.
        waitFor(new Condition() {
            public boolean holds() {
                return Midlet.instance != null && Midlet.display != null;
            }
        }, 10000);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits while the game loop runs until the condition holds; fails after the timeout. */
    static void waitFor(Condition condition, long timeoutMs) throws InterruptedException {
        // The condition is checked before the clock, so one that holds at the deadline still
        // passes. It is polled every 20 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Pauses the game loop and returns once no frame is under way: the loop thread is seen asleep
     * in Midlet.run (a frame ends in its pacing sleep, and the next turn sees the pause).
     */
    static void pauseLoop() throws InterruptedException {
        // The pause is asked for first. A frame already under way still runs to its end, which the
        // polling below waits out.
        Midlet.pause();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Thread loop = null;
            StackTraceElement[] stack = null;
            // Takes a thread with phone.Midlet.run anywhere in its stack. If several have it, the
            // last one seen wins.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().equals("phone.Midlet") && frame.getMethodName().equals("run")) {
                        loop = e.getKey();
                        stack = e.getValue();
                    }
                }
            }
            if (loop == null) {
                return; // not booted, or the loop has ended
            }
            int i = 0;
            // Skips the java.lang.Thread frames on top (sleep and its helpers), so i lands on the
            // first caller below them.
            while (i < stack.length && stack[i].getClassName().equals("java.lang.Thread")) {
                i++;
            }
            // Idle only if the top frame is a sleep called straight from phone.Midlet and the
            // thread is in a timed wait. A sleep reached through deeper calls does not count.
            if (i > 0 && stack[0].getMethodName().startsWith("sleep") && i < stack.length
                    && stack[i].getClassName().equals("phone.Midlet") && loop.getState() == Thread.State.TIMED_WAITING) {
                return;
            }
            Thread.sleep(5);
        }
        // Reached after 5 s without seeing the loop asleep in Midlet.
        throw new AssertionError("the game loop did not pause");
    }

    /** Presses and releases a key as the phone's keypad does. */
    static void press(int keyCode) throws InterruptedException {
        // Each state is held for 80 ms so the running loop can see the key down before it sees it
        // up.
        Midlet.canvas.keyPressed(keyCode);
        Thread.sleep(80);
        Midlet.canvas.keyReleased(keyCode);
        Thread.sleep(80);
    }

    /** Taps the screen at a point. */
    static void tap(int x, int y) throws InterruptedException {
        Midlet.canvas.pointerPressed(x, y);
        Thread.sleep(80);
        Midlet.canvas.pointerReleased(x, y);
        Thread.sleep(80);
    }
}
