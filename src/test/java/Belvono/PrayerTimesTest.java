/*
 * Opens the prayer-times page from the calendar's right-soft menu and compares two things with the
 * 15-byte row read straight from the city's /mth.ci file for the selected day: what the page shows
 * and what AzanThread loads. row finds the file offset from the Persian month and day.
 * assertPageShows checks the five h:m:s strings and their reversed glyph codes in the page's
 * FontRenderer text. Private fields and methods are reached by reflection. Tests that change the
 * city or month restore them in finally blocks, since later tests share the running app.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrayerTimesTest {

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.start();
    }

    @Test
    public void menuEntryOneShowsTheSelectedDaysTimesOfTheChosenCity() throws Exception {
        byte[] day = AppHarness.app.calendar.getDayKey();
        PrayerTimesCanvas page = openPrayerTimes();
        try {
            assertPageShows(page, row(ScreenConstants.cityIndex, day));
            String title = (String) field(page, "title");
            // The title must end with the selected month and day, each padded by pad to two
            // digits.
            assertTrue(title, title.endsWith("/" + pad(day[0]) + "/" + pad(day[1])));
        } finally {
            back();
        }
    }

    // both halves of the year (31- and 30-day months) and another city; AzanThread reads the same row
    @Test
    public void thePageAndTheAzanReadTheRowOfTheSelectedDayAndCity() throws Exception {
        int month = AppHarness.app.calendar.getDayKey()[0];
        short city = ScreenConstants.cityIndex;
        try {
            // m takes only 3 and 9, one month from each half of the year, so both branches of
            // row's day-of-year formula are used.
            for (int m = 3; m <= 9; m += 6) {
                goToMonth(m);
                checkPageAndAzanRow(city);
            }
            // For cities 1 to 6 this picks the next one and wraps 6 to 1, so the city always
            // changes.
            ScreenConstants.cityIndex = (short) (city % 6 + 1);
            checkPageAndAzanRow(ScreenConstants.cityIndex);
        } finally {
            ScreenConstants.cityIndex = city;
            goToMonth(month);
        }
    }

    // a city without a time table: the alarm loop waits for the next minute instead of spinning
    @Test
    public void withNoTimeTableTheAzanThreadWaitsForTheNextMinute() throws Exception {
        short city = ScreenConstants.cityIndex;
        // 99 is the city index this test relies on having no time table file.
        ScreenConstants.cityIndex = 99;
        AzanThread azan = new AzanThread(AppHarness.app);
        try {
            azan.start();
            Thread.sleep(1000);
            long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(azan.getId());
            // Less than 0.2 s of CPU over 1 s of wall time shows the thread waited instead of
            // looping.
            assertTrue(cpu + " ns", cpu < 200000000L);
        } finally {
            ScreenConstants.cityIndex = city;
            // The city is restored first; the thread is then stopped through its private running
            // flag and an interrupt.
            Field running = AzanThread.class.getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(azan, false);
            azan.interrupt();
        }
    }

    // the page and AzanThread.loadTodayTimes read the same row of the time table
    private static void checkPageAndAzanRow(int city) throws Exception {
        byte[] expected = row(city, AppHarness.app.calendar.getDayKey());
        AzanThread azan = new AzanThread(AppHarness.app);
        // loadTodayTimes is private, so it is called by reflection on a fresh AzanThread that is
        // never started.
        Method load = AzanThread.class.getDeclaredMethod("loadTodayTimes");
        load.setAccessible(true);
        load.invoke(azan);
        assertArrayEquals(expected, (byte[]) field(azan, "azanTimes"));
        PrayerTimesCanvas page = openPrayerTimes();
        try {
            assertPageShows(page, expected);
        } finally {
            back();
        }
    }

    static void assertPageShows(PrayerTimesCanvas page, byte[] row) throws Exception {
        FontRenderer decoder = (FontRenderer) field(page, "decoder");
        byte[] text = (byte[]) field(decoder, "data");
        assertTrue("city name", indexOf(text, ScreenConstants.cityName) >= 0);
        for (int i = 0; i < 5; i++) {
            // Each time is three bytes joined by ':' without padding; bytes 5, 7, 0 give "5:7:0".
            String time = row[3 * i] + ":" + row[3 * i + 1] + ":" + row[3 * i + 2];
            assertEquals(time, field(page, "group" + (i + 1)));
            assertTrue(time, indexOf(text, encode(time)) >= 0);
        }
    }

    static PrayerTimesCanvas openPrayerTimes() throws Exception {
        AppHarness.key(-7);
        AppHarness.key(-5);
        return (PrayerTimesCanvas) AppHarness.waitFor(PrayerTimesCanvas.class);
    }

    static void back() throws Exception {
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    // 1 shows the month before, 3 the month after (no wrap past months 1 and 12)
    private static void goToMonth(int month) throws Exception {
        // At most 12 presses, each one month towards the target; the assertion then fails if the
        // target was not reached.
        for (int i = 0; i < 12 && AppHarness.app.calendar.getDayKey()[0] != month; i++) {
            AppHarness.key(AppHarness.app.calendar.getDayKey()[0] < month ? 51 : 49);
        }
        assertEquals(month, AppHarness.app.calendar.getDayKey()[0]);
    }

    // the 15 bytes of the data file for the Persian day {month, day}
    static byte[] row(int city, byte[] day) throws Exception {
        // Months 1 to 6 have 31 days and 7 to 12 have 30. So 7/1 is day 187, and 3/10 is day 72,
        // which skips 71 * 15 = 1065 bytes.
        int dayOfYear = day[0] <= 6 ? 31 * (day[0] - 1) + day[1] : 186 + 30 * (day[0] - 7) + day[1];
        DataInputStream in = new DataInputStream(PrayerTimesTest.class.getResourceAsStream("/mth.ci/" + city));
        try {
            in.skipBytes((dayOfYear - 1) * 15);
            byte[] row = new byte[15];
            in.readFully(row);
            return row;
        } finally {
            in.close();
        }
    }

    // digits and ':' as glyph codes, reversed so that they read left to right when drawn right to left
    private static byte[] encode(String time) {
        byte[] codes = new byte[time.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = time.charAt(codes.length - 1 - i);
            // Digits map to 0xAB plus their value and ':' to 0xD0; "5:7:0" is read backwards and
            // becomes 0xAB, 0xD0, 0xB2, 0xD0, 0xB0.
            codes[i] = (byte) (c == ':' ? 0xD0 : 0xAB + c - '0');
        }
        return codes;
    }

    static int indexOf(byte[] text, byte[] part) {
        // A null text gives -1, as does a part longer than the text; an empty part matches at 0 in
        // any non-null text.
        for (int i = 0; text != null && i + part.length <= text.length; i++) {
            int j = 0;
            while (j < part.length && text[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
