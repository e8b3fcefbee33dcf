/*
 * Changes settings through the settings screens and sets the values other screens keep, then exits
 * through calendar menu entry 9. It overwrites every checked value in ScreenConstants with a
 * different one and starts the app again in the same emulator. The assertions can then pass only
 * if exit wrote the values to the emulator's record stores and the new start read them back.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;

// Ends the app: kept apart from the other tests.
public class SettingsExitTest {

    @Test
    public void exitSavesTheSettingsAndTheNextStartLoadsThem() throws Exception {
        AppHarness.start();
        // The selected day's number picks the noteFlags entry set below and checked after the
        // restart.
        short day = ResourceHelper.computeDayOfYear(AppHarness.app.calendar.getDayKey()[0],
                AppHarness.app.calendar.getDayKey()[1]);
        // Expected values are worked out before any key press: the second alarm and the time
        // choice flipped, the volume two steps lower.
        boolean[] alarms = {ScreenConstants.alarmEnabled[0], !ScreenConstants.alarmEnabled[1],
                ScreenConstants.alarmEnabled[2]};
        boolean iranTime = !ScreenConstants.iranTime;
        byte level = (byte) (ScreenConstants.volumeLevel - 2);

        SettingsTest.openSettings(2);            // alarms: the second one
        AppHarness.key(-2);
        AppHarness.key(-5);
        SettingsTest.leave();
        SettingsTest.openSettings(3);            // Iran / Afghanistan time
        AppHarness.key(-5);
        SettingsTest.leave();
        SettingsTest.openSettings(4);            // keyboard layout: the second
        AppHarness.key(-2);
        AppHarness.key(-5);
        SettingsTest.leave();
        SettingsTest.openSettings(5);            // volume: two steps down
        AppHarness.key(-3);
        AppHarness.key(-3);
        SettingsTest.leave();
        // kept by other screens: font size, city, day flags
        ScreenConstants.mode = 1;
        ScreenConstants.cityIndex = 3;
        byte[] cityTimes = {5, 4, 3, 2, 1, 0};
        ScreenConstants.cityName = cityTimes;
        ScreenConstants.noteFlags[day] = 1;

        AppHarness.key(-5);         // menu entry 9: exit
        // Fire opened the menu, and eight downs move from entry 1 to entry 9.
        for (int i = 1; i < 9; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        // Waits up to 5 s for the emulator's Launcher to become the current MIDlet, which shows
        // the app has ended.
        for (int i = 0; i < 50 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Thread.sleep(100);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);

        // other values, then the app's own start in the same emulator (its memory record stores)
        ScreenConstants.alarmEnabled = new boolean[] {true, true, true};
        ScreenConstants.iranTime = true;
        ScreenConstants.keypadLayout = 0;
        ScreenConstants.volumeLevel = 10;
        ScreenConstants.mode = 0;
        ScreenConstants.cityIndex = 1;
        ScreenConstants.cityName = new byte[6];
        ScreenConstants.noteFlags = new byte[366];
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Later key presses and reads go to the newly started app, so the harness is pointed at
        // its instance.
        AppHarness.app = (Nafahat) MIDletBridge.getCurrentMIDlet();
        AppHarness.waitFor(TransitionCanvas.class);
        Thread.sleep(300);
        // Fire leaves the transition screen for the calendar, after the start has loaded the
        // settings.
        AppHarness.key(-5);
        AppHarness.waitFor(CalendarCanvas.class);

        // The keypad layout is expected to read 1, the second layout chosen before exit.
        assertArrayEquals(alarms, ScreenConstants.alarmEnabled);
        assertEquals(iranTime, ScreenConstants.iranTime);
        assertEquals(1, ScreenConstants.keypadLayout);
        assertEquals(level, ScreenConstants.volumeLevel);
        assertEquals(1, ScreenConstants.mode);
        assertEquals(3, ScreenConstants.cityIndex);
        assertArrayEquals(cityTimes, ScreenConstants.cityName);
        assertEquals(1, ScreenConstants.noteFlags[day]);
    }
}
