/*
 * Checks that the calendar's Hijri day page shows the title and text block of the selected day's
 * converted date. It checks two days in different months, whose texts must differ.
 * openHijriDayPage converts the selected day, opens the page, and compares private fields read by
 * reflection with what ResourceHelper and the app's resources produce.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class HijriDayTest {

    @Test
    public void twoDaysShowTheTextsOfTheirOwnHijriDates() throws Exception {
        Nafahat app = AppHarness.start();
        byte[] first = openHijriDayPage(app);
        // In month 12, key 1 moves to the month before; in any other month, key 3 moves to the
        // month after. Either way the second day is in another month.
        AppHarness.key(app.calendar.getDayKey()[0] == 12 ? 49 : 51);
        byte[] second = openHijriDayPage(app);
        assertFalse(Arrays.equals(first, second));
    }

    // menu entry 2 for the selected day, checked against /mth.hj/<Hijri month> entry <Hijri day>, then back
    private static byte[] openHijriDayPage(Nafahat app) throws Exception {
        byte[] day = app.calendar.getDayKey();
        int[] hijri = CalendarCanvas.getSchedule(app.calendar).convert(day[0], day[1], 2);
        AppHarness.key(-5);
        AppHarness.key(-2);
        AppHarness.key(-5);
        HijriDayCanvas page = (HijriDayCanvas) AppHarness.waitFor(HijriDayCanvas.class);
        assertEquals(hijri[0] + "/" + ResourceHelper.padTwoDigits(hijri[1], 2) + "/" + ResourceHelper.padTwoDigits(hijri[2], 2),
                field(page, "title"));
        byte[] text = (byte[]) field(app.n_font, "data");
        assertArrayEquals(app.resources.loadBlock(hijri[2], "/mth.hj/" + hijri[1]), text);
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
        return text;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
