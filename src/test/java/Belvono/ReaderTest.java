/*
 * Exercises the reader screens reached from calendar menu entries 4, 5, 7 and 8. Line counts are
 * checked against a separate FontRenderer laid out at the same width. The scroll position is read
 * from the app's shared n_font, and the scroll bar and selected title are checked through pixels
 * painted into off-screen images. press sends keys without waiting, so waitTop and waitLines poll
 * the shared font until it reaches the expected value. The @After method backs out to the calendar
 * so each test starts there, and one test drives a ScrollBar on its own.
 */
package Belvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class ReaderTest {

    // a failed test still leaves the calendar for the next
    @After
    public void backToTheCalendar() throws Exception {
        // At most three screens are left with left soft, each time waiting up to 2 s for the shown
        // screen to change before the next press.
        for (int i = 0; i < 3 && !(AppHarness.current() instanceof CalendarCanvas); i++) {
            Object shown = AppHarness.current();
            AppHarness.key(-6);
            for (int j = 0; j < 20 && AppHarness.current() == shown; j++) {
                Thread.sleep(100);
            }
        }
    }

    // opens calendar menu entry 1..9 with fire
    private static void openMenu(int entry) throws Exception {
        AppHarness.start();
        AppHarness.key(-5);
        for (int i = 1; i < entry; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
    }

    // presses a key n times without waiting; the emulator queues them
    private static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            AppHarness.display().keyPressed(key);
            AppHarness.display().keyReleased(key);
        }
    }

    private static void waitTop(int line) throws Exception {
        FontRenderer font = AppHarness.app.n_font;
        // Polls up to 5 s, then waits 150 ms more, so a scroll that overshoots the target is
        // caught by the assertion.
        for (int i = 0; i < 50 && font.topLine != line; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(150);
        assertEquals(line, font.topLine);
    }

    private static void waitLines(int count) throws Exception {
        FontRenderer font = AppHarness.app.n_font;
        for (int i = 0; i < 50 && font.lineCount != count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(150);
        assertEquals(count, font.lineCount);
    }

    // lines of a page laid out by the engine at the given width
    private static int linesOf(String file, int page, int width) {
        // A fresh renderer with the app's size mode and multi-line layout gives the expected line
        // count without disturbing the shown screen's renderer.
        byte[] text = AppHarness.app.resources.loadBlock(page, file);
        FontRenderer font = new FontRenderer(AppHarness.app);
        font.setSize(ScreenConstants.mode);
        font.multiLine = true;
        font.setWidth(width);
        font.setText(text, 0, text.length);
        font.layout();
        return font.lineCount;
    }

    // first and last screen row of the scroll bar thumb (column 1) as the shown canvas paints it
    private static int[] thumb() {
        Canvas canvas = (Canvas) AppHarness.current();
        Image image = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        if (canvas instanceof ReaderCanvas) {
            ((ReaderCanvas) canvas).paint(image.getGraphics());
        } else {
            ((ContentCanvas) canvas).paint(image.getGraphics());
        }
        int[] column = new int[ScreenConstants.screenHeight];
        // Reads the column x = 1 from y = 0 down and masks off the alpha byte before comparing
        // with lineColor; {-1, -1} means no thumb pixel was found.
        image.getRGB(column, 0, 1, 1, 0, 1, column.length);
        int[] rows = {-1, -1};
        for (int y = 0; y < column.length; y++) {
            if ((column[y] & 0xffffff) == ScreenConstants.lineColor) {
                if (rows[0] < 0) {
                    rows[0] = y;
                }
                rows[1] = y;
            }
        }
        return rows;
    }

    // the top line shown holds the byte offset place
    private static void assertTopLineHolds(int place) {
        FontRenderer font = AppHarness.app.n_font;
        // getTopLine gives the top line's byte offset, so the place must be at or after it and,
        // when a next line exists, before that line's start; previousLine then scrolls back.
        assertTrue(font.getTopLine() <= place);
        if (font.nextLine()) {
            assertTrue(place < font.getTopLine());
            font.previousLine();
        }
    }

    // arrows scroll line by line with the bar, to the end and back; * keeps the place both ways
    private static void scrollToTheEndAndBackThenChangeTheFontSize() throws Exception {
        FontRenderer font = AppHarness.app.n_font;
        // end is the highest top line reachable; for example, 20 lines with 8 visible give 12
        // presses of down.
        int end = font.lineCount - font.visibleLines;
        int trackTop = ScreenConstants.topMargin + 1;
        // The track lies between the top margin and the bottom bar, and the thumb must touch each
        // end at the first and last positions.
        int trackBottom = ScreenConstants.screenHeight - ScreenConstants.barHeight - 1;
        assertEquals(trackTop, thumb()[0]);
        press(-2, end);
        waitTop(end);
        assertEquals(trackBottom, thumb()[1]);
        // One more down at the end must leave the top line where it is.
        press(-2, 1);
        Thread.sleep(300);
        assertEquals(end, font.topLine);
        press(-1, end);
        waitTop(0);
        assertEquals(trackTop, thumb()[0]);

        press(-2, 5);
        waitTop(5);
        int place = font.getTopLine();
        int lineHeight = font.lineHeight;
        // 42 is the '*' key, which changes the font size; the loop waits up to 3 s for the line
        // height to change.
        AppHarness.key(42);
        for (int i = 0; i < 30 && font.lineHeight == lineHeight; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(150);
        assertTrue(font.lineHeight != lineHeight);
        assertTopLineHolds(place);
        // The place is read again because the new size moved the line starts, and the second '*'
        // must bring back the first line height.
        place = font.getTopLine();
        AppHarness.key(42);
        for (int i = 0; i < 30 && font.lineHeight != lineHeight; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(150);
        assertEquals(lineHeight, font.lineHeight);
        assertTopLineHolds(place);
    }

    @Test
    public void aPrayerPageOpensFromItsListScrollsWithItsBarAndKeepsItsPlaceAcrossFontSizes() throws Exception {
        openMenu(4);
        AppHarness.waitFor(PagedListCanvas.class);
        // Two downs select the third title, the expected text is page 3 of /mth.om/d, and here
        // right soft opens it.
        AppHarness.key(-2);
        AppHarness.key(-2);
        AppHarness.key(-7);
        AppHarness.waitFor(ReaderCanvas.class);
        // Portrait lines are laid out 4 pixels narrower than the screen.
        assertEquals(linesOf("/mth.om/d", 3, ScreenConstants.screenWidth - 4), AppHarness.app.n_font.lineCount);

        scrollToTheEndAndBackThenChangeTheFontSize();

        AppHarness.key(-6);
        AppHarness.waitFor(PagedListCanvas.class);
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void upOnTheFirstTitleOpensTheLastPageWhichTurnsToLandscapeAndBack() throws Exception {
        openMenu(5);
        AppHarness.waitFor(PagedListCanvas.class);
        // Up from the first title wraps to the last, page 5 of /mth.om/a.
        AppHarness.key(-1);
        AppHarness.key(-5);
        AppHarness.waitFor(ReaderCanvas.class);
        FontRenderer font = AppHarness.app.n_font;
        int portraitLines = linesOf("/mth.om/a", 5, ScreenConstants.screenWidth - 4);
        assertEquals(portraitLines, font.lineCount);

        press(-2, 3);
        waitTop(3);
        int place = font.getTopLine();
        // Right soft turns the page and lays it out across the screen height minus the top margin;
        // the place read before turning must still be in the top line.
        AppHarness.key(-7);
        waitLines(linesOf("/mth.om/a", 5, ScreenConstants.screenHeight - ScreenConstants.topMargin - 4));
        assertTopLineHolds(place);
        // turned: up and down do nothing, left goes on and right back
        int top = font.topLine;
        // The two downs are ignored, so a single left must move exactly one line, and waitTop(top
        // + 1) fails if down had scrolled.
        press(-2, 2);
        press(-3, 1);
        waitTop(top + 1);
        press(-1, 1);
        press(-4, 1);
        waitTop(top);
        // Turning back restores the portrait line count and the same place.
        AppHarness.key(-7);
        waitLines(portraitLines);
        assertTopLineHolds(place);

        AppHarness.key(-6);
        AppHarness.waitFor(PagedListCanvas.class);
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void backFromTheReaderTheScrollingTitleStaysOnTheSelectedRow() throws Exception {
        openMenu(4);
        PagedListCanvas list = (PagedListCanvas) AppHarness.waitFor(PagedListCanvas.class);
        // up from the first title wraps to the last, two more give the second row of the last four
        AppHarness.key(-1);
        AppHarness.key(-1);
        AppHarness.key(-1);
        AppHarness.key(-5);
        AppHarness.waitFor(ReaderCanvas.class);
        AppHarness.key(-6);
        AppHarness.waitFor(PagedListCanvas.class);

        // loaded = false holds the title scroll timer so that selectedRowsWithAScrollStepPending
        // paints the pending step itself.
        list.loaded = false;
        Thread.sleep(300);
        // Only row 1 may be filled, since the selected title sits on the second row of the last
        // four.
        assertEquals("1", selectedRowsWithAScrollStepPending(list));

        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void theAboutPageScrollsWithItsBarAndKeepsItsPlaceAcrossFontSizes() throws Exception {
        openMenu(7);
        AppHarness.waitFor(ContentCanvas.class);
        assertEquals(linesOf("/other/1", 2, ScreenConstants.screenWidth - 4), AppHarness.app.n_font.lineCount);

        scrollToTheEndAndBackThenChangeTheFontSize();

        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    // three lines, two shown, on a long track: the thumb takes its share and goes down to the end
    @Test
    public void aScrollBarOverAFewLinesOnALongTrack() throws Exception {
        AppHarness.start();
        // Built without any canvas, so only the bar's own arithmetic and painting are checked.
        ScrollBar bar = new ScrollBar();
        bar.setOrigin(0, 0);
        bar.setTrack(4, 150);
        bar.setItems(3, 2, 10);
        bar.scrollDown();
        Image image = Image.createImage(4, 150);
        bar.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Row 149 is the track's last pixel; with three lines and two shown, one step down is the
        // end, so the thumb must reach it.
        image.getRGB(pixel, 0, 1, 0, 149, 1, 1);
        assertEquals(ScreenConstants.lineColor, pixel[0] & 0xffffff);
    }

    // a step of the first title's scroll still pending when the selection moves to the short second title
    @Test
    public void aPendingTitleScrollStepIsDroppedWhenTheSelectedTitleFits() throws Exception {
        openMenu(4);
        PagedListCanvas list = (PagedListCanvas) AppHarness.waitFor(PagedListCanvas.class);
        // The timer is held before the down press, so a step of the first title's scroll is still
        // pending when the shorter second title is selected.
        list.loaded = false;
        AppHarness.key(-2);
        assertEquals("1", selectedRowsWithAScrollStepPending(list));
    }

    // paints the whole list and one step of the title scroll, the scroll timer held by loaded = false;
    // rows are 35 high from topMargin + 1, and the selected title's row is filled with 8632516
    private static String selectedRowsWithAScrollStepPending(PagedListCanvas list) {
        Image image = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        list.resetPaging();
        list.scrollPending = true;
        list.paint(image.getGraphics());
        // loaded goes back to true after painting, releasing the list's scroll timer again.
        list.loaded = true;
        int[] pixel = new int[1];
        String selected = "";
        for (int row = 0; row < 4; row++) {
            // Samples x = 6 one pixel below each row's top; row 2, for example, is read at
            // topMargin + 72.
            image.getRGB(pixel, 0, 1, 6, ScreenConstants.topMargin + 2 + 35 * row, 1, 1);
            if ((pixel[0] & 0xffffff) == 8632516) {
                // Row numbers are appended in order, so "1" means row 1 alone is filled.
                selected += row;
            }
        }
        return selected;
    }

    @Test
    public void theIntroductionGoesOnWhenItsSoundIsRefused() throws Exception {
        openMenu(8);
        AppHarness.waitFor(ContentCanvas.class);
        FontRenderer font = AppHarness.app.n_font;
        assertEquals(linesOf("/other/1", 1, ScreenConstants.screenWidth - 4), font.lineCount);

        // Fire here must not leave the page, and the next down must still scroll it by one line.
        AppHarness.key(-5);
        assertTrue(AppHarness.current() instanceof ContentCanvas);
        press(-2, 1);
        waitTop(1);

        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
        // After leaving the page, no sound player is left.
        assertNull(AppHarness.app.playsound.player);
    }
}
