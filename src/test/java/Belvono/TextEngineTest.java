/*
 * Checks how FontRenderer lays out and draws byte-coded text and how the app's resources measure
 * it: wrapping on 0xDF, breaking at 0xE0, zero-width codes 233..255, realignment after a size
 * change, and width sums. Most tests open the about page and use the app's own n_font, so the size
 * mode is recorded in mode for the @After method to restore.
 */
package Belvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class TextEngineTest {

    private static final byte SPACE = (byte) 0xdf;
    private static final byte LINE_END = (byte) 0xe0;

    // calendar menu entry 7: ContentCanvas lays the about page (/other/1, page 2) out in app.n_font
    private static FontRenderer openAbout() throws Exception {
        AppHarness.start();
        AppHarness.key(-5);
        for (int i = 1; i < 7; i++) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        AppHarness.waitFor(ContentCanvas.class);
        return AppHarness.app.n_font;
    }

    private static byte mode;

    @After
    public void backToTheCalendar() throws Exception {
        if (ScreenConstants.mode != mode) {
            AppHarness.app.n_font.toggleMode();
        }
        // Up to three presses of -6 back out of nested screens, each waiting up to two seconds
        // (twenty 100 ms sleeps) for the shown screen to change.
        for (int i = 0; i < 3 && !(AppHarness.current() instanceof CalendarCanvas); i++) {
            Object shown = AppHarness.current();
            AppHarness.key(-6);
            for (int j = 0; j < 20 && AppHarness.current() == shown; j++) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Measures the bytes from from up to but not including to, in the current size.
     */
    private static int width(byte[] text, int from, int to) {
        return AppHarness.app.resources.textWidth(text, from, to);
    }

    // the start of every line, stepping one line at a time
    private static int[] lineStarts(FontRenderer font, byte[] text, int width) {
        font.multiLine = true;
        font.setWidth(width);
        // With the view one line tall, nextLine must succeed for every line but the last, so the
        // loop records each line start.
        font.setHeight(font.lineHeight);
        font.setText(text, 0, text.length);
        font.layout();
        int[] starts = new int[font.lineCount];
        for (int line = 0; line < starts.length; line++) {
            starts[line] = font.getTopLine();
            assertEquals(line < starts.length - 1, font.nextLine());
        }
        return starts;
    }

    @Test
    public void theAboutPageIsWrappedOnSpacesWithinItsWidthAndBrokenAtLineEnds() throws Exception {
        FontRenderer font = openAbout();
        mode = ScreenConstants.mode;
        byte[] text = AppHarness.app.resources.loadBlock(2, "/other/1");
        // The test expects the page laid out four pixels narrower than the screen.
        int width = ScreenConstants.screenWidth - 4;
        int lines = 1;
        int from = font.getTopLine();
        while (font.nextLine()) {
            int to = font.getTopLine();
            lines++;
            // the 0xE0 that ends a line takes no room in it
            assertTrue(width(text, from, text[to - 1] == LINE_END ? to - 1 : to) <= width);
            // A line ending in a space counts that space within its width.
            if (text[to - 1] == SPACE) {
                // the next word, with the byte that ends it, would not have fitted
                int next = to;
                while (next < text.length && text[next] != SPACE && text[next] != LINE_END) {
                    next++;
                }
                assertTrue(width(text, from, Math.min(next + 1, text.length)) > width);
            } else {
                assertEquals(LINE_END, text[to - 1]);
            }
            // Apart from its last byte, a line may hold no 0xE0.
            for (int i = from; i < to - 1; i++) {
                assertTrue(text[i] != LINE_END);
            }
            from = to;
        }
        // Scrolling stops once the last line is in view, so the steps taken plus the lines on
        // screen make up every line.
        assertEquals(font.lineCount, lines - 1 + font.visibleLines);
        while (font.previousLine()) {
        }
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void aFullLineFitsLongWordsBreakAndSilentCodesTakeNoRoom() throws Exception {
        AppHarness.start();
        mode = ScreenConstants.mode;
        FontRenderer font = new FontRenderer(AppHarness.app);
        font.setSize(mode);
        byte a = 1;
        // Three glyphs of byte 1 plus one space, the exact width the first case has to fill.
        int lineWidth = 3 * font.glyphWidth(a) + font.glyphWidth(SPACE);

        // a line that fills the width exactly stays one line
        assertArrayEquals(new int[] {0, 4}, lineStarts(font, new byte[] {a, a, a, SPACE, a, a, a}, lineWidth));
        // 0xE0 ends a line, twice in a row gives an empty line
        assertArrayEquals(new int[] {0, 2, 3}, lineStarts(font, new byte[] {a, LINE_END, LINE_END, a}, lineWidth));
        // a word wider than the line is broken where the width ends
        assertArrayEquals(new int[] {0, 3}, lineStarts(font, new byte[] {a, a, a, a, a}, lineWidth));
        // codes 233..255 take no room
        assertArrayEquals(new int[] {0, 6}, lineStarts(font, new byte[] {a, a, (byte) 233, a, (byte) 255, SPACE, a}, lineWidth));
        // These zero widths explain the last case above: a, a, a and the space fill lineWidth
        // exactly, so the next line starts at byte 6.
        assertEquals(0, font.glyphWidth(233));
        assertEquals(0, font.glyphWidth(255));

        // and draw nothing: the image keeps its row colour
        font.multiLine = false;
        font.setText(new byte[] {(byte) 233, (byte) 240, (byte) 255}, 0, 3);
        font.render();
        Image image = font.getImage();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off; every pixel's RGB must equal textColor.
            assertEquals(font.textColor, pixels[i] & 0xffffff);
        }
    }

    @Test
    public void afterAFontSizeChangeAlignToPageShowsTheLineHoldingThePlace() throws Exception {
        FontRenderer font = openAbout();
        mode = ScreenConstants.mode;
        byte[] text = AppHarness.app.resources.loadBlock(2, "/other/1");
        for (int i = 0; i < 10; i++) {
            font.nextLine();
        }
        int lineStart = font.getTopLine();
        font.nextLine();
        // inside lies halfway between the eleventh and twelfth line starts, so the places cover
        // the text start, a line start, mid-line and the last byte.
        int inside = (lineStart + font.getTopLine()) / 2;
        int[] places = {0, lineStart, inside, text.length - 1};

        // Each place is tried in the other size, with the view at the top (fromEnd 0) and scrolled
        // to the end (fromEnd 1).
        font.toggleMode();
        for (int p = 0; p < places.length; p++) {
            for (int fromEnd = 0; fromEnd < 2; fromEnd++) {
                // as ContentCanvas does after *: lay the page out again, then align
                font.setText(text, 0, text.length);
                font.layout();
                if (fromEnd == 1) {
                    while (font.nextLine()) {
                    }
                }
                AppHarness.app.resources.alignToPage(places[p]);
                // The top line must start at or before the place and the next line after it; with
                // no next line, the view must be on the last page.
                assertTrue(font.getTopLine() <= places[p]);
                if (font.nextLine()) {
                    assertTrue(places[p] < font.getTopLine());
                } else {
                    assertEquals(font.lineCount, font.topLine + font.visibleLines);
                }
            }
        }
        // Toggled back so mode matches again and @After needs no toggle.
        font.toggleMode();
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }

    @Test
    public void textWidthAndFittingCountFollowTheGlyphWidthsOfTheCurrentSize() throws Exception {
        FontRenderer font = openAbout();
        mode = ScreenConstants.mode;
        byte[] page = AppHarness.app.resources.loadBlock(2, "/other/1");
        // The silent codes 233 and 255 are appended, so the total must equal the page's width
        // alone.
        byte[] text = new byte[page.length + 2];
        System.arraycopy(page, 0, text, 0, page.length);
        text[page.length] = (byte) 233;
        text[page.length + 1] = (byte) 255;

        int[] totals = new int[2];
        // Toggling after each pass gives the second pass the other size and ends in the starting
        // mode.
        for (int size = 0; size < 2; size++) {
            for (int i = 0; i < text.length; i++) {
                totals[size] += font.glyphWidth(text[i]);
            }
            assertEquals(totals[size], width(text, 0, text.length));
            assertEquals(width(text, 0, page.length), width(text, 0, text.length));

            // countFittingBytes: the bytes before the one that reaches the width
            int[] offsets = {0, 37, 500};
            for (int o = 0; o < offsets.length; o++) {
                for (int max = 20; max < 200; max += 45) {
                    int count = AppHarness.app.resources.countFittingBytes(text, offsets[o], max);
                    // Example: for byte widths 8, 8, 8 and max 20, count is 2, since 16 < 20 and
                    // 24 >= 20.
                    assertTrue(width(text, offsets[o], offsets[o] + count) < max);
                    assertTrue(width(text, offsets[o], offsets[o] + count + 1) >= max);
                }
            }
            font.toggleMode();
        }
        assertTrue(totals[0] != totals[1]);
        AppHarness.key(-6);
        AppHarness.waitFor(CalendarCanvas.class);
    }
}
