/*
 * Drives the shared calendar with key codes and taps, and reads its private fields by reflection
 * to check the day cursor, day marks, notice text and the midnight task. Keys 49 and 51 step the
 * month back and forward. selectDay relies on -4 and -3 moving a day and on -2 and -1 moving a
 * week.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import unnamed.PersianCalendar;

public class CalendarTest {

    private Nafahat app;
    private CalendarCanvas calendar;

    @Before
    public void start() throws Exception {
        app = AppHarness.start();
        calendar = app.calendar;
        assertEquals(calendar, AppHarness.current());
    }

    /**
     * The notice must begin with the title of month 11's first solar occasion. It must end with
     * the title of the first Hijri occasion falling in month 11, found through convert, whose [1]
     * and [2] are the Hijri month and day.
     */
    @Test
    public void aDayWithAnOccasionShowsItsTitleInTheNotice() throws Exception {
        goToMonth(11);
        byte[][] shIndex = (byte[][]) field(calendar, "shIndex");
        byte[][] ghIndex = (byte[][]) field(calendar, "ghIndex");
        int solarEntry = find(shIndex, 11, -1);
        selectDay(shIndex[solarEntry][1]);
        byte[] title = app.resources.loadBlock(solarEntry + 1, "/titr/sh");
        assertArrayEquals(title, Arrays.copyOfRange(notice(), 0, title.length));

        for (int day = 1; day <= schedule().getMonthLength(11); day++) {
            int[] hijri = schedule().convert(11, day, 2);
            int lunarEntry = find(ghIndex, hijri[1], hijri[2]);
            if (lunarEntry >= 0) {
                selectDay(day);
                title = app.resources.loadBlock(lunarEntry + 1, "/titr/gh");
                byte[] text = notice();
                assertArrayEquals(title, Arrays.copyOfRange(text, text.length - title.length, text.length));
                return;
            }
        }
        throw new AssertionError("no Hijri occasion in month 11");
    }

    @Test
    public void arrowsPastTheMonthsEdgesSelectTheNeighbourMonth() throws Exception {
        // Steps back from month 12 so that month m+1 exists.
        if (month() == 12) {
            AppHarness.key(49);
        }
        int m = month();
        int last = schedule().getMonthLength(m);
        selectDay(last);
        AppHarness.key(-4);
        assertDay(m + 1, 1);
        AppHarness.key(-3);
        assertDay(m, last);
        AppHarness.key(-2);
        assertDay(m + 1, 1);
        AppHarness.key(-1);
        assertDay(m, last);
    }

    @Test
    public void theYearsFirstAndLastDaysAreEdges() throws Exception {
        // At the year's last day, forward keys and key 3 must leave the cursor in place; at 1/1,
        // back keys and key 1 must do the same.
        goToMonth(12);
        int last = schedule().getMonthLength(12);
        selectDay(last);
        AppHarness.key(-4);
        AppHarness.key(-2);
        AppHarness.key(51);
        assertDay(12, last);
        goToMonth(1);
        selectDay(1);
        AppHarness.key(-3);
        AppHarness.key(-1);
        AppHarness.key(49);
        assertDay(1, 1);
    }

    @Test
    public void keysOneAndThreeChangeTheMonthKeepingADayItHas() throws Exception {
        goToMonth(6);
        selectDay(31);
        // Month 7 has no day 31, so the cursor drops to 30 and stays on 30 when going back to
        // month 6.
        AppHarness.key(51);
        assertDay(7, 30);
        AppHarness.key(49);
        assertDay(6, 30);
    }

    @Test
    public void blinkTaskAlternatesTheHeaderBetweenGregorianAndHijri() throws Exception {
        byte before = CalendarCanvas.getViewMode(calendar);
        assertTrue(before == 0 || before == 2);
        // Waits up to 8 s for BlinkTask to flip the view mode once.
        for (int i = 0; i < 80 && CalendarCanvas.getViewMode(calendar) == before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before == 0 ? 2 : 0, CalendarCanvas.getViewMode(calendar));
    }

    @Test
    public void afterLeftSoftTheCalendarStillOpensItsMenu() throws Exception {
        AppHarness.key(-6);
        AppHarness.key(-5);
        assertTrue((Boolean) field(calendar, "inPopup"));
        AppHarness.key(-6);
        assertFalse((Boolean) field(calendar, "inPopup"));
        assertEquals(calendar, AppHarness.current());
    }

    @Test
    public void todayAndTheHolidaysAreMarked() throws Exception {
        byte[][] holidays = (byte[][]) field(calendar, "holidayDays");
        byte[][] fixedDays = (byte[][]) field(calendar, "fixedDays");
        goToMonth(1);
        for (int m = 1; m <= 12; m++) {
            goToMonth(m);
            int[] codes = (int[]) field(calendar, "dayCodes");
            byte[] states = (byte[]) field(calendar, "dayStates");
            int first = 0;
            // dayCodes holds 0 in the cells before the month's first day.
            while (codes[first] == 0) {
                first++;
            }
            for (int day = 1; day <= schedule().getMonthLength(m); day++) {
                int index = day + first - 1;
                int[] hijri = schedule().convert(m, day, 2);
                int expected = 0;
                if (m == schedule().getTodayMonth() && day == schedule().getDay()) {
                    expected = 2;
                } else if (index % 7 == 5 || contains(fixedDays[m - 1], day) || contains(holidays[hijri[1] - 1], hijri[2])) {
                    expected = 1;
                }
                assertEquals("month " + m + " day " + day, expected, states[index]);
            }
            // a lunar holiday on the month's last day is marked too
            int last = schedule().getMonthLength(m);
            int[] hijri = schedule().convert(m, last, 2);
            byte[] kept = holidays[hijri[1] - 1];
            holidays[hijri[1] - 1] = new byte[] {(byte) hijri[2]};
            CalendarCanvas.recomputeDayStates(calendar);
            byte lastState = ((byte[]) field(calendar, "dayStates"))[last + first - 1];
            // The holiday table is restored and recomputed before the assertion, so a failure does
            // not leave the altered table for other tests.
            holidays[hijri[1] - 1] = kept;
            CalendarCanvas.recomputeDayStates(calendar);
            assertTrue("month " + m + " last day", lastState != 0);
        }
    }

    // days counted from 21 March on a common year, as the base year 1388 (2009) has
    @Test
    public void todayIsTheClocksDayCountedFromTheYearsFirstDay() throws Exception {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(ScreenConstants.iranTime ? "GMT+4:30" : "GMT+3:30"));
        long date = utc(2010, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        long firstDay = utc(2010, Calendar.MARCH, 21);
        // Counting from 21 March of a common year: 1 January falls before it, so the count starts
        // at 2009-03-21, giving 286 days and dayOfYear 287.
        int dayOfYear = (int) ((date - (date < firstDay ? utc(2009, Calendar.MARCH, 21) : firstDay)) / 86400000L) + 1;
        // The first 186 days are six 31-day months and the rest are 30-day months; dayOfYear 287
        // gives month (287-187)/30+7 = 10 and day 100%30+1 = 11.
        int month = dayOfYear <= 186 ? (dayOfYear - 1) / 31 + 1 : (dayOfYear - 187) / 30 + 7;
        int day = dayOfYear <= 186 ? (dayOfYear - 1) % 31 + 1 : (dayOfYear - 187) % 30 + 1;
        PersianCalendar clock = new PersianCalendar();
        assertEquals(month * 100 + day, clock.getTodayMonth() * 100 + clock.getDay());
        assertEquals(day, clock.proccessCurrentDate());
    }

    @Test
    public void theDayChangeTaskBringsTheCalendarBackToTheClocksDay() throws Exception {
        PersianCalendar clock = new PersianCalendar();
        int month = clock.getTodayMonth();
        int day = clock.getDay();
        goToMonth(month);
        selectDay(day);
        byte[] todayNotice = notice();

        // the evening before: the calendar's today is another day, and another month's occasion is selected
        byte[][] shIndex = (byte[][]) field(calendar, "shIndex");
        int entry = 0;
        // Skips the entries that fall on today, so selecting the next entry moves the cursor away
        // from today.
        while (shIndex[entry][0] == month && shIndex[entry][1] == day) {
            entry++;
        }
        goToMonth(shIndex[entry][0]);
        selectDay(shIndex[entry][1]);
        // Uses the day before as the fake today, or day 2 when today is day 1.
        int otherDay = day == 1 ? 2 : day - 1;
        setField(schedule(), "persianDay", otherDay);
        setField(calendar, "todayIndex", otherDay);
        CalendarCanvas.recomputeDayStates(calendar);

        ((Runnable) field(calendar, "midnightTask")).run();
        assertDay(month, day);
        int[] codes = (int[]) field(calendar, "dayCodes");
        byte[] states = (byte[]) field(calendar, "dayStates");
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == day || codes[i] == otherDay) {
                assertEquals("day " + codes[i], codes[i] == day, states[i] == 2);
            }
        }
        assertArrayEquals(todayNotice, notice());
    }

    @Test
    public void tapsOnTheBottomBarActAsTheSoftKeysAndFire() throws Exception {
        int width = ScreenConstants.screenWidth;
        int y = ScreenConstants.screenHeight - 2;
        // Taps 2 px above the bottom. The right end opens the menu, the centre fires its entry
        // into the prayer-times page, and the left end returns with the menu closed.
        AppHarness.tap(width - 3, y);
        assertTrue((Boolean) field(calendar, "inPopup"));
        AppHarness.tap(width / 2, y);
        AppHarness.waitFor(PrayerTimesCanvas.class);
        AppHarness.tap(3, y);
        AppHarness.waitFor(CalendarCanvas.class);
        assertFalse((Boolean) field(calendar, "inPopup"));
    }

    private PersianCalendar schedule() {
        return CalendarCanvas.getSchedule(calendar);
    }

    private int month() {
        return calendar.getDayKey()[0];
    }

    private int day() {
        return calendar.getDayKey()[1];
    }

    private void assertDay(int month, int day) {
        // Comparing month*100+day lets one assertion check both the month and the day.
        assertEquals(month + "/" + day, month * 100 + day, month() * 100 + day());
    }

    private void goToMonth(int m) throws Exception {
        for (int i = 0; i < 12 && month() != m; i++) {
            AppHarness.key(month() < m ? 51 : 49);
        }
        assertEquals(m, month());
    }

    // moves the cursor inside the shown month
    private void selectDay(int d) throws Exception {
        for (int i = 0; i < 12 && day() != d; i++) {
            int away = d - day();
            // Moves by a week when 7 or more days away, otherwise by a day, with at most 12
            // presses.
            AppHarness.key(away >= 7 ? -2 : away <= -7 ? -1 : away > 0 ? -4 : -3);
        }
        assertEquals(d, day());
    }

    // the notice text the calendar gave n_font
    private byte[] notice() throws Exception {
        // Flushes the pending paint so that the new selection's notice has been given to n_font
        // before its data field is read.
        calendar.serviceRepaints();
        return (byte[]) field(app.n_font, "data");
    }

    private static int find(byte[][] index, int month, int day) {
        for (int i = 0; i < index.length; i++) {
            // A negative day matches any entry of the month.
            if (index[i][0] == month && (day < 0 || index[i][1] == day)) {
                return i;
            }
        }
        return -1;
    }

    private static long utc(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        // Midnight UTC of the date; the month is 0-based, as in Calendar.
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    private static boolean contains(byte[] days, int day) {
        for (int i = 0; i < days.length; i++) {
            if (days[i] == day) {
                return true;
            }
        }
        return false;
    }

    private static void setField(Object o, String name, int value) throws Exception {
        declaredField(o, name).setInt(o, value);
    }

    private static Object field(Object o, String name) throws Exception {
        return declaredField(o, name).get(o);
    }

    private static Field declaredField(Object o, String name) throws Exception {
        // Looks only at the object's own class, so fields declared in a superclass are not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
