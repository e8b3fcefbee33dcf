package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class CityListTest {

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.start();
    }

    // Tabriz: key 2 three times; fire picks it and the prayer-times page shows its times
    @Test
    public void pickingATypedCitySetsItForThePrayerTimesPage() throws Exception {
        // City settings are static and shared, so they are restored in the finally below.
        short city = ScreenConstants.cityIndex;
        byte[] name = ScreenConstants.cityName;
        try {
            CityListCanvas list = openCityList();
            try {
                type(50, 3);
                waitForInput(list, 1);
            } finally {
                // Fire runs even if the wait fails, so the list is closed before the next test.
                AppHarness.key(-5);
                AppHarness.waitFor(CalendarCanvas.class);
            }
            assertEquals(5, ScreenConstants.cityIndex);
            assertArrayEquals(itemName(5), ScreenConstants.cityName);
            PrayerTimesCanvas page = PrayerTimesTest.openPrayerTimes();
            try {
                PrayerTimesTest.assertPageShows(page, PrayerTimesTest.row(5, AppHarness.app.calendar.getDayKey()));
            } finally {
                PrayerTimesTest.back();
            }
        } finally {
            ScreenConstants.cityIndex = city;
            ScreenConstants.cityName = name;
        }
    }

    // the press count picks the letter of a key (Qom: 8 twice, Mashhad: 8 six times); another key commits
    // the pending letter at once and two shaped letters still find their city; left soft changes nothing
    @Test
    public void typingTheFirstLettersOfACitySelectsIt() throws Exception {
        short city = ScreenConstants.cityIndex;
        CityListCanvas list = openCityList();
        try {
            type(56, 2);
            waitForInput(list, 1);
            // Key 8 pressed twice selects entry 6.
            assertEquals((short) 6, PrayerTimesTest.field(list, "currentItem"));
            // Clear (-8) removes the letter just committed.
            AppHarness.key(-8);
            waitForInput(list, 0);
            // Key 4 commits the pending letter of 8 at once, so two letters are in without the
            // timeout.
            type(56, 6);
            type(52, 2);
            waitForInput(list, 2);
            assertEquals((short) 2, PrayerTimesTest.field(list, "currentItem"));
        } finally {
            leave();
        }
        assertEquals(city, ScreenConstants.cityIndex);
    }

    // the letter is committed by the one-shot task after 1 s; the periodic cursor task adds nothing
    @Test
    public void aLetterKeyCommitsOneLetterAfterItsTimeout() throws Exception {
        CityListCanvas list = openCityList();
        try {
            type(52, 2);
            // Still 0 right after the presses: the letter waits for its timeout.
            assertEquals((byte) 0, PrayerTimesTest.field(list, "inputLength"));
            // 2.5 s is past the 1 s commit, and the length must still be 1.
            Thread.sleep(2500);
            assertEquals((byte) 1, PrayerTimesTest.field(list, "inputLength"));
            assertEquals((short) 4, PrayerTimesTest.field(list, "currentItem"));
            // Shiraz shows on the second of the last four rows
            assertEquals((short) 2, PrayerTimesTest.field(list, "visibleRow"));
        } finally {
            leave();
        }
    }

    // a keyboard key above the digits types nothing, and the keypad still works after it
    @Test
    public void aKeyAboveTheDigitsIsIgnored() throws Exception {
        CityListCanvas list = openCityList();
        try {
            // Key code 97 lies above the digit codes 48..57.
            AppHarness.key(97);
            type(56, 2);
            waitForInput(list, 1);
            assertEquals((short) 6, PrayerTimesTest.field(list, "currentItem"));
        } finally {
            leave();
        }
    }

    // the typed letters are shaped up to the buffer's last byte, as with a spare byte after them
    @Test
    public void typedLettersFillingTheirBufferAreShaped() {
        byte[] full = {65, 67, 70};
        byte[] spare = {65, 67, 70, 0};
        // The same three letters are shaped with no byte after them and with one spare byte; both
        // must come out alike.
        new LetterShaper().convert(full, 3);
        new LetterShaper().convert(spare, 3);
        assertArrayEquals(new byte[] {spare[0], spare[1], spare[2]}, full);
    }

    // an entry ending in a byte that draws nothing is no match for a longer typed prefix
    @Test
    public void aPrefixLongerThanAnEntryGoesOnToTheNextEntry() {
        byte[][] items = {{65, -1}, {65, 67}};
        // Entry 0 ends in -1, so the two-letter prefix matches entry 1.
        assertEquals((short) 1, new ItemStore(AppHarness.app).findPrefix(new byte[] {65, 67}, items));
    }

    // left soft back to the calendar
    private static void leave() throws Exception {
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    // menu entry 6 (settings), then its entry 1; waits until the items are loaded
    private static CityListCanvas openCityList() throws Exception {
        // Right soft opens the menu; five downs reach entry 6, then fire twice opens its entry 1.
        AppHarness.key(-7);
        for (int i = 1; i < 6; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        AppHarness.key(-5);
        CityListCanvas list = (CityListCanvas) AppHarness.waitFor(CityListCanvas.class);
        // Waits up to 5 s for the first paint, which loads the items.
        for (int i = 0; i < 50 && CityListCanvas.isFirstPaint(list); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        return list;
    }

    private static void type(int key, int presses) throws Exception {
        for (int i = 0; i < presses; i++) {
            AppHarness.key(key);
        }
    }

    private static void waitForInput(CityListCanvas list, int length) throws Exception {
        for (int i = 0; i < 30 && ((Byte) PrayerTimesTest.field(list, "inputLength")).intValue() != length; i++) {
            Thread.sleep(100);
        }
        assertEquals((byte) length, PrayerTimesTest.field(list, "inputLength"));
    }

    // entry n of the block file /Items
    private static byte[] itemName(int n) throws Exception {
        DataInputStream in = new DataInputStream(CityListTest.class.getResourceAsStream("/Items"));
        try {
            // The file's ints are little-endian, hence reverseBytes: a count, then count offsets
            // into the data after the table.
            int count = Integer.reverseBytes(in.readInt());
            // Entry n runs from offset n - 1 to offset n: for n = 5, offsets 4 and 5.
            in.skipBytes(4 * (n - 1));
            int start = Integer.reverseBytes(in.readInt());
            byte[] name = new byte[Integer.reverseBytes(in.readInt()) - start];
            // Skips the rest of the table, then start bytes into the data.
            in.skipBytes(4 * (count - n - 1) + start);
            in.readFully(name);
            return name;
        } finally {
            in.close();
        }
    }
}
