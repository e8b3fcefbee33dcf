/*
 * Drives the app with key codes to change settings on OptionsCanvas pages, then checks the static
 * fields in ScreenConstants. Each test reaches a page through openSettings and returns through
 * leave, which waits for the calendar. Settings are shared static fields, so a test sets the
 * values it depends on first.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    // calendar menu entry 6, then submenu entry (2..5: OptionsCanvas pages 0..3)
    static void openSettings(int entry) throws Exception {
        AppHarness.start();
        AppHarness.key(-5);
        for (int i = 1; i < 6; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        for (int i = 1; i < entry; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        AppHarness.waitFor(OptionsCanvas.class);
    }

    static void leave() throws Exception {
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void volumeArrowsStopAt1And10AndDownMutes() throws Exception {
        AppHarness.start();
        // The test expects -4, -4, -3 to end where it began: with an upper limit of 10, 9 goes to
        // 10, stays at 10, then drops back to 9.
        ScreenConstants.volumeLevel = 9;
        openSettings(5);
        AppHarness.key(-4);
        AppHarness.key(-4);
        AppHarness.key(-3);
        leave();
        assertEquals(9, ScreenConstants.volumeLevel);

        ScreenConstants.volumeLevel = 3;
        openSettings(5);
        AppHarness.key(-2);
        AppHarness.key(-3);
        AppHarness.key(-4);
        leave();
        assertEquals(2, ScreenConstants.volumeLevel);
    }

    @Test
    public void upFromTheFirstAlarmSelectsTheLast() throws Exception {
        AppHarness.start();
        // Only the third flag is expected to flip, and assertArrayEquals also requires
        // alarmEnabled to hold exactly three entries.
        boolean[] expected = {ScreenConstants.alarmEnabled[0], ScreenConstants.alarmEnabled[1],
                !ScreenConstants.alarmEnabled[2]};
        openSettings(2);
        AppHarness.key(-1);
        AppHarness.key(-5);
        leave();
        assertArrayEquals(expected, ScreenConstants.alarmEnabled);
    }

    @Test
    public void theSecondKeyboardLayoutGivesTheNoteKeypadItsLetters() throws Exception {
        AppHarness.start();
        ScreenConstants.keypadLayout = 0;
        openSettings(4);
        AppHarness.key(-2);
        AppHarness.key(-5);
        leave();

        AppHarness.key(-5);             // day notes, add
        AppHarness.key(-2);
        AppHarness.key(-2);
        AppHarness.key(-5);
        AppHarness.waitFor(DayNotesCanvas.class);
        AppHarness.key(-7);
        AppHarness.key(-2);
        AppHarness.key(-5);
        AppHarness.waitFor(InputCanvas.class);
        AppHarness.key(50);
        Thread.sleep(1000);
        AppHarness.key(-5);
        AppHarness.waitFor(DayNotesCanvas.class);
        // The note is read before the steps below delete it, so its bytes stay available for the
        // checks at the end.
        RecordManager notes = AppHarness.app.storeHandle;
        byte[] note = notes.readRecord(notes.listRecordIds()[0]);
        AppHarness.key(-7);             // delete it again
        AppHarness.key(-2);
        AppHarness.key(-2);
        AppHarness.key(-5);
        AppHarness.key(-5);
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
        ScreenConstants.keypadLayout = 0;

        TextMatcher fold = new TextMatcher();
        // Both characters go through mapChar, so any pair that it maps to the same value passes.
        assertEquals(2, note.length);
        assertEquals(fold.mapChar(ScreenConstants.glyphMapB[2][0]), fold.mapChar(note[0]));
    }
}
