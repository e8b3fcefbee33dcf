/*
 * Drives the day-notes screen of the running app through emulated key presses, then checks the
 * result in two places: the day's record store, named by its day-of-year number, and the day's
 * entry in ScreenConstants.noteFlags. Each test calls clearDay first and opens the notes from the
 * calendar menu. It then adds, edits or deletes notes through the right-soft menu and the
 * InputCanvas keypad, and goes back to the calendar before reading the store. Expected notes are
 * built from glyphMapA rows indexed by the digit key pressed. Stored and expected bytes both pass
 * through the same TextMatcher.mapChar before they are compared.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

public class DayNotesTest {

    /**
     * One shared instance serves both fold and letters, so stored and expected bytes are always
     * mapped alike.
     */
    private static final TextMatcher FOLD = new TextMatcher();

    // the selected day's store emptied and its flag cleared, so that each test starts alike
    private static short clearDay() throws Exception {
        // The app must be running before its calendar can give the selected day.
        AppHarness.start();
        byte[] day = AppHarness.app.calendar.getDayKey();
        short dayOfYear = ResourceHelper.computeDayOfYear(day[0], day[1]);
        try {
            // A day with no store yet makes deleteRecordStore throw; that is swallowed, so a fresh
            // day counts as already empty.
            RecordStore.deleteRecordStore(String.valueOf(dayOfYear));
        } catch (RecordStoreException notThere) {
        }
        ScreenConstants.noteFlags[dayOfYear] = 0;
        // Resetting the layout keeps a layout change made by another test from altering which
        // letters the keys type.
        ScreenConstants.keypadLayout = 0;
        return dayOfYear;
    }

    // calendar menu entry 3
    private static void openNotes() throws Exception {
        // Fire opens the calendar menu, and two downs move from entry 1 to entry 3 before fire
        // chooses it.
        AppHarness.key(-5);
        AppHarness.key(-2);
        AppHarness.key(-2);
        AppHarness.key(-5);
        AppHarness.waitFor(DayNotesCanvas.class);
    }

    // the notes menu (right soft): 1 edit, 2 add, 3 delete
    private static void menu(int entry) throws Exception {
        // Entry n takes n - 1 down presses after right soft, so entry 1 is chosen with fire alone.
        AppHarness.key(-7);
        for (int i = 1; i < entry; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
    }

    // presses the keys, then waits for MapHideTask to commit the last letter (1 s)
    private static void type(int... keys) throws Exception {
        for (int k : keys) {
            AppHarness.key(k);
        }
        Thread.sleep(1000);
    }

    private static void save() throws Exception {
        // Fire in the keypad saves and returns to the list, but with nothing typed it stays on the
        // keypad, as the second test checks.
        AppHarness.key(-5);
        AppHarness.waitFor(DayNotesCanvas.class);
    }

    private static void leave() throws Exception {
        // Tests read the store only after this return to the calendar.
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    private static byte[] fold(byte[] record) {
        // The result is one byte shorter than the record, so a record {glyph, 0} folds to the
        // single mapped glyph, and a record must hold at least that last byte.
        byte[] letters = new byte[record.length - 1];
        for (int i = 0; i < letters.length; i++) {
            letters[i] = FOLD.mapChar(record[i]);
        }
        return letters;
    }

    private static byte[] letters(byte... glyphs) {
        // Unlike fold, this keeps every byte, because expected notes are built without the
        // trailing byte.
        byte[] folded = new byte[glyphs.length];
        for (int i = 0; i < glyphs.length; i++) {
            folded[i] = FOLD.mapChar(glyphs[i]);
        }
        return folded;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // Builds the expected text of an edited note: its old letters followed by the letter the
        // edit appended.
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // the stored notes, each folded to its letters (the last byte is not text)
    private static byte[][] storedNotes(short dayOfYear) throws Exception {
        // Opening with create set means a day without a store yields a new empty one and zero
        // notes.
        RecordStore store = RecordStore.openRecordStore(String.valueOf(dayOfYear), true);
        try {
            // The array is sized by getNumRecords while ids run from 1 to getNextRecordID - 1. A
            // deleted id makes getRecord throw, which skips it without advancing i. For example,
            // ids 1 and 3 left after deleting 2 give two notes in id order.
            byte[][] notes = new byte[store.getNumRecords()][];
            int i = 0;
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    notes[i] = fold(store.getRecord(id));
                    i++;
                } catch (RecordStoreException deleted) {
                }
            }
            return notes;
        } finally {
            store.closeRecordStore();
        }
    }

    private static byte[] shownNote(int row) {
        // Row indexes follow listRecordIds of the app's own RecordManager, which these tests treat
        // as the order of rows on screen.
        RecordManager notes = AppHarness.app.storeHandle;
        return fold(notes.readRecord(notes.listRecordIds()[row]));
    }

    @Test
    public void addTwoNotesEditOneDeleteTheOtherAndTheDayIsFlagged() throws Exception {
        short dayOfYear = clearDay();
        byte[][] a = ScreenConstants.glyphMapA;
        openNotes();

        menu(2);
        AppHarness.waitFor(InputCanvas.class);
        AppHarness.key(50);
        AppHarness.key(50);
        AppHarness.key(51);             // second letter of 2, first of 3, saved while still on the map
        save();
        menu(2);
        AppHarness.waitFor(InputCanvas.class);
        // The 1 s pause in type commits the single letter of 4 before fire saves.
        type(52);
        save();
        byte[] firstRow = shownNote(0);
        byte[] secondRow = shownNote(1);
        byte[] typed1 = letters(a[2][1], a[3][0]);
        byte[] typed2 = letters(a[4][0]);
        // The test does not fix which note the list shows first, so either order is accepted.
        assertTrue(Arrays.equals(firstRow, typed1) && Arrays.equals(secondRow, typed2)
                || Arrays.equals(firstRow, typed2) && Arrays.equals(secondRow, typed1));

        menu(1);                        // edit the first row
        AppHarness.waitFor(InputCanvas.class);
        // The new letter goes after the existing text, as the final comparison with firstRow
        // followed by a[5][0] expects.
        type(53);
        // Right soft here also returns to the list, and the final assertion shows the edit was
        // kept.
        AppHarness.key(-7);
        AppHarness.waitFor(DayNotesCanvas.class);
        AppHarness.key(-2);             // delete the second row
        menu(3);
        // Fire confirms the deletion that menu entry 3 asked for.
        AppHarness.key(-5);
        leave();

        byte[][] notes = storedNotes(dayOfYear);
        assertEquals(1, notes.length);
        // Only the edited first row remains, and the flag marks the day as having a note.
        assertArrayEquals(concat(firstRow, letters(a[5][0])), notes[0]);
        assertEquals(1, ScreenConstants.noteFlags[dayOfYear]);
    }

    @Test
    public void keypadCyclesPastTheLastLetterClearDeletesAndOnlyFireSaves() throws Exception {
        short dayOfYear = clearDay();
        byte[][] a = ScreenConstants.glyphMapA;
        openNotes();
        menu(2);
        AppHarness.waitFor(InputCanvas.class);
        AppHarness.key(-5);             // nothing typed: nothing saved
        assertTrue(AppHarness.current() instanceof InputCanvas);
        // For example, with three letters on key 0 the array holds four presses of 48, landing
        // back on a[0][0], followed by one 51.
        int[] keys = new int[a[0].length + 2];
        for (int i = 0; i <= a[0].length; i++) {
            keys[i] = 48;               // once round the letters of 0, back to the first
        }
        keys[a[0].length + 1] = 51;
        type(keys);
        // The 1 s pause in type has already committed the letter of 3, and clear removes it, so
        // the saved note is a[0][0] alone.
        AppHarness.key(-8);             // deletes the letter of 3
        save();

        menu(2);                        // left soft leaves without saving
        AppHarness.waitFor(InputCanvas.class);
        type(52);
        AppHarness.key(-6);
        AppHarness.waitFor(DayNotesCanvas.class);
        leave();

        byte[][] notes = storedNotes(dayOfYear);
        // Exactly one note: the empty fire saved nothing and the left-soft exit dropped the letter
        // of 4.
        assertEquals(1, notes.length);
        assertArrayEquals(letters(a[0][0]), notes[0]);
    }

    @Test
    public void deleteWaitsForConfirmAndTheLastDeletionClearsTheFlag() throws Exception {
        short dayOfYear = clearDay();
        // Because the flag starts set, the zero checked at the end must come from the deletion,
        // not from clearDay.
        ScreenConstants.noteFlags[dayOfYear] = 1;     // flagged by an earlier visit
        openNotes();
        menu(2);
        AppHarness.waitFor(InputCanvas.class);
        type(50);
        save();
        menu(3);
        AppHarness.key(-2);             // any other key: kept
        assertEquals(1, AppHarness.app.storeHandle.listRecordIds().length);
        menu(3);
        // Right soft confirms here, as fire did in the first test.
        AppHarness.key(-7);
        leave();
        assertEquals(0, storedNotes(dayOfYear).length);
        assertEquals(0, ScreenConstants.noteFlags[dayOfYear]);
    }

    @Test
    public void aNoteScrolledIntoViewIsTheOneEdited() throws Exception {
        short dayOfYear = clearDay();
        RecordStore store = RecordStore.openRecordStore(String.valueOf(dayOfYear), true);
        int count = 8;                  // more than the screen's rows
        for (int k = 2; k < 2 + count; k++) {
            // Each record is one glyph followed by a 0 byte, the shape fold expects; keys 2 to 9
            // give eight different first letters.
            store.addRecord(new byte[] {ScreenConstants.glyphMapA[k][0], 0}, 0, 2);
        }
        store.closeRecordStore();
        openNotes();
        // The ids are taken before the edit, so the edited record can be read again by its id
        // afterwards.
        int[] ids = AppHarness.app.storeHandle.listRecordIds();
        byte[] last = shownNote(count - 1);
        // count - 1 downs move the selection from row 0 to the last row, which scrolls the list
        // because count exceeds the visible rows.
        for (int i = 1; i < count; i++) {
            AppHarness.key(-2);
        }
        menu(1);
        AppHarness.waitFor(InputCanvas.class);
        type(50);
        save();
        leave();

        store = RecordStore.openRecordStore(String.valueOf(dayOfYear), false);
        // The record behind the last row gets a[2][0] appended, and the unchanged count shows that
        // editing added no note.
        assertArrayEquals(concat(last, letters(ScreenConstants.glyphMapA[2][0])),
                fold(store.getRecord(ids[count - 1])));
        store.closeRecordStore();
        assertEquals(count, storedNotes(dayOfYear).length);
    }

    // the scroll timer has asked to redraw the long selected note when the menu opens and closes
    @Test
    public void aScrollRedrawPendingAcrossTheMenuPaintsTheList() throws Exception {
        short dayOfYear = clearDay();
        byte[] longNote = new byte[80];
        Arrays.fill(longNote, ScreenConstants.glyphMapA[2][0]);
        RecordStore store = RecordStore.openRecordStore(String.valueOf(dayOfYear), true);
        store.addRecord(longNote, 0, longNote.length);
        store.closeRecordStore();
        openNotes();
        DayNotesCanvas notes = (DayNotesCanvas) AppHarness.current();
        // setScrollPending sets the pending redraw directly instead of waiting for the scroll
        // timer.
        DayNotesCanvas.setScrollPending(notes, true);
        AppHarness.key(-7);
        AppHarness.key(-6);
        // There is no assertion: the test passes as long as painting the list after the menu
        // closes throws nothing.
        notes.paint(Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight).getGraphics());
        leave();
    }

    // no timer thread of the keypad outlives it; a letter pending at an interruption is still entered
    @Test
    public void theKeypadsTimersEndWithItAndRestartAfterAnInterruption() throws Exception {
        short dayOfYear = clearDay();
        openNotes();
        // Threads alive before the keypad opens are left out of the check below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        menu(2);
        InputCanvas keypad = (InputCanvas) AppHarness.waitFor(InputCanvas.class);
        AppHarness.key(50);
        // The keypad is hidden and shown again while the letter of 2 is still pending, and the 1.3
        // s sleep outlasts the 1 s commit delay.
        keypad.hideNotify();
        keypad.showNotify();
        Thread.sleep(1300);
        save();
        menu(2);
        AppHarness.waitFor(InputCanvas.class);
        AppHarness.key(51);
        // Left soft leaves with the letter of 3 still pending, so this second note is never saved.
        AppHarness.key(-6);
        AppHarness.waitFor(DayNotesCanvas.class);
        Thread.sleep(300);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Any new thread whose name starts with Timer, as java.util.Timer names its threads,
            // means a keypad timer outlived its screen.
            assertTrue(t.getName(), before.contains(t) || !t.getName().startsWith("Timer"));
        }
        leave();
        // Only the first note exists, holding a[2][0].
        assertArrayEquals(letters(ScreenConstants.glyphMapA[2][0]), storedNotes(dayOfYear)[0]);
    }
}
