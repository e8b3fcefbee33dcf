/*
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode, passes the first screen with
 * fire (-5), and waits for the calendar. It gives tests helpers that send key and pointer events,
 * each followed by a 150 ms pause, and that poll which screen is shown.
 */
package Belvono;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts Belvono.Nafahat once in MicroEmulator's headless runtime and drives it by keys.
final class AppHarness {

    static Nafahat app;

    /**
     * Synchronized and cached, so every test class shares the same running app.
     */
    static synchronized Nafahat start() throws Exception {
        if (app == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--usesystemclassloader", "Belvono.Nafahat"});
            app = (Nafahat) MIDletBridge.getCurrentMIDlet();
            waitFor(TransitionCanvas.class);
            Thread.sleep(300);
            key(-5);
            waitFor(CalendarCanvas.class);
        }
        return app;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    static void key(int keyCode) throws Exception {
        DisplayAccess display = display();         // still there if the key ends the app
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    static Displayable current() {
        return app.display.getCurrent();
    }

    /**
     * Polls every 100 ms for up to about 10 s, waits another 200 ms before returning, and
     * otherwise fails naming the screen that is showing.
     */
    static Displayable waitFor(Class type) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (type.isInstance(current())) {
                Thread.sleep(200);
                return current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("expected " + type.getName() + " but shows " + current());
    }
}
