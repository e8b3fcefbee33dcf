/*
 * Checks that starting the app leaves its calendar on screen, and that getDayKey holds today's
 * month at index 0 and day at index 1, as PersianCalendar gives them.
 */
package Belvono;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.PersianCalendar;

public class StartTest {

    @Test
    public void aKeyOnTheSplashShowsTheCalendarWithTodaySelected() throws Exception {
        Nafahat app = AppHarness.start();
        assertEquals(app.calendar, AppHarness.current());
        PersianCalendar today = new PersianCalendar();
        byte[] selected = app.calendar.getDayKey();
        assertEquals(today.getTodayMonth(), selected[0]);
        assertEquals(today.getDay(), selected[1]);
    }
}
