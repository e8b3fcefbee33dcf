/*
 * Lays out byte-coded text into lines and draws each glyph as a slice of a font strip image,
 * stepping leftward from the line's right end. setSize loads a size's strip and width table once,
 * caches them, and builds each glyph's x offset in the strip. Every setter that changes the layout
 * marks it dirty, and paint or render re-runs layout before drawing from topLine. paint draws into
 * the caller's graphics, which must be set first, while render draws into a new image.
 * previousLine and nextLine scroll topLine.
 */
package Belvono;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the app's byte-coded Persian text with a bitmap font, right to left.
// Codes 0..232 are glyphs, 233..255 draw nothing, 0xDF is the space and 0xE0 ends a line.
public final class FontRenderer {

    public Graphics graphics;
    public boolean multiLine = false;
    public int textColor = 0xffffff;
    public int lineHeight;
    public int lineCount = 0;
    public int visibleLines = 0;
    public int topLine = 0;
    public Image fontImage;
    public int[] glyphOffsets;
    /**
     * Line height is the font height plus 2, so 16 for size 0 and 20 for size 1.
     */
    public final int[] fontHeights = {14, 18};
    /**
     * Height of the band cut out of the strip for each glyph.
     */
    public final int[] regionHeights = {16, 20};

    private Nafahat app;
    private final Image[] fontImages = new Image[2];
    private final byte[][] widthTables = new byte[2][];
    private final int[][] offsetTables = new int[2][];
    private byte[] widths;
    private byte mode;
    private byte[] data;
    private int from;
    private int to;
    private int x;
    private int y;
    private int width;
    private int height;
    private byte alignment = 1;
    /**
     * lineStarts and lineEnds are parallel: line n covers bytes from lineStarts[n] up to, but not
     * including, lineEnds[n].
     */
    private int[] lineStarts = new int[16];
    private int[] lineEnds = new int[16];
    /**
     * Set by every setter that changes the layout; paint and render lay out again while it is set.
     */
    private boolean dirty = true;
    private Image image;

    public FontRenderer(Nafahat app) {
        this.app = app;
    }

    // font size 0 or 1: one glyph strip and one width table each
    public final void setSize(byte size) {
        mode = size;
        // Makes the chosen size visible to other code through ScreenConstants.mode.
        ScreenConstants.mode = size;
        if (fontImages[size] == null) {
            fontImages[size] = app.resources.loadImage("/content/mth.f" + size);
            widthTables[size] = new byte[256];
            try {
                InputStream in = getClass().getResourceAsStream("/content/mth.w" + size);
                // Only 233 entries are read, so the entries for codes 233..255 stay 0. If the read
                // fails, the remaining entries also stay 0, and glyphs with width 0 are skipped
                // when drawing.
                new DataInputStream(in).readFully(widthTables[size], 0, 233);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            offsetTables[size] = new int[256];
            for (int code = 1; code < 256; code++) {
                // Each glyph's x in the strip is the sum of the widths before it; with widths 5
                // and 7 the offsets are 0, 5 and 12. The mask reads each width as 0..255.
                offsetTables[size][code] = offsetTables[size][code - 1] + (widthTables[size][code - 1] & 0xff);
            }
        }
        fontImage = fontImages[size];
        widths = widthTables[size];
        glyphOffsets = offsetTables[size];
        lineHeight = fontHeights[size] + 2;
        dirty = true;
    }

    public final void toggleMode() {
        setSize((byte) (1 - mode));
    }

    public final int glyphWidth(int code) {
        // The mask lets a signed byte from the text, such as -33, index entry 223.
        return widths[code & 0xff] & 0xff;
    }

    public final void setText(byte[] data, int from, int to) {
        this.data = data;
        this.from = from;
        this.to = to;
        dirty = true;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setWidth(int width) {
        this.width = width;
        dirty = true;
    }

    public final void setHeight(int height) {
        this.height = height;
        dirty = true;
    }

    public final void setLineCount(int count) {
        // Uses the current lineHeight, so call this after setSize.
        setHeight(count * lineHeight);
    }

    // 1: right aligned, 0: centred
    public final void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    // breaks the text into lines; wrapped text uses the font's own line height
    public final void layout() {
        dirty = false;
        topLine = 0;
        lineCount = 0;
        if (multiLine) {
            // Restores lineHeight from the font size, because the public field may have been
            // changed by a caller.
            lineHeight = fontHeights[mode] + 2;
        }
        int start = from;
        while (data != null && start < to) {
            int end = start;
            if (!multiLine) {
                // Without multiLine the whole range is one line, with no wrapping.
                end = to;
            } else {
                int lineWidth = 0;
                int lastSpace = -1;
                while (end < to) {
                    int code = data[end] & 0xff;
                    if (code == 0xe0) {
                        // The 0xE0 byte stays in the line it ends.
                        end++;
                        break;
                    }
                    // Breaks when the next glyph would pass the width. The end > start check keeps
                    // at least one glyph per line, so an over-wide glyph cannot stall the loop.
                    // Example with width 20 and bytes A(8) space(4) B(8) C(8): C would make 28,
                    // and the last space is at 1, so the line is "A " and B starts the next line.
                    if (lineWidth + glyphWidth(code) > width && end > start) {
                        if (lastSpace >= start) {
                            end = lastSpace + 1;
                        }
                        break;
                    }
                    if (code == 0xdf) {
                        lastSpace = end;
                    }
                    lineWidth += glyphWidth(code);
                    end++;
                }
            }
            // When full, both arrays double together so they stay parallel.
            if (lineCount == lineStarts.length) {
                int[] starts = new int[lineCount * 2];
                int[] ends = new int[lineCount * 2];
                System.arraycopy(lineStarts, 0, starts, 0, lineCount);
                System.arraycopy(lineEnds, 0, ends, 0, lineCount);
                lineStarts = starts;
                lineEnds = ends;
            }
            lineStarts[lineCount] = start;
            lineEnds[lineCount] = end;
            lineCount++;
            // Each pass advances at least one byte, so the loop ends. Null or empty text gives
            // lineCount 0.
            start = end;
        }
        // Counts only whole lines; height 100 with lineHeight 16 gives 6, capped by lineCount.
        visibleLines = Math.min(lineCount, height / lineHeight);
    }

    private void drawLine(Graphics g, int line, int left, int top) {
        int lineWidth = 0;
        for (int i = lineStarts[line]; i < lineEnds[line]; i++) {
            lineWidth += glyphWidth(data[i]);
        }
        // When centred, the right end is placed so that the line spans the middle of the width.
        // With width 100 and lineWidth 40, right is left+70 and the glyphs cover left+30..left+70.
        int right = alignment == 1 ? left + width : left + (width + lineWidth) / 2;
        // Centres the glyph band vertically in the line; with the default line heights the offset
        // is 0.
        int glyphTop = top + (lineHeight - regionHeights[mode]) / 2;
        for (int i = lineStarts[line]; i < lineEnds[line]; i++) {
            int code = data[i] & 0xff;
            int glyphWidth = glyphWidth(code);
            if (glyphWidth > 0) {
                right -= glyphWidth;
                // The source x is the glyph's offset in the strip. Transform 0 draws the slice
                // unrotated, and anchor 0 places it by its top-left corner.
                g.drawRegion(fontImage, glyphOffsets[code], 0, glyphWidth, regionHeights[mode], 0, right, glyphTop, 0);
            }
        }
    }

    // draws the lines from the top line on, as far as the clip reaches
    public final void paint() {
        if (dirty) {
            layout();
        }
        // Lines that start at or below the clip's bottom are not drawn.
        int bottom = graphics.getClipY() + graphics.getClipHeight();
        for (int line = topLine; line < lineCount && y + (line - topLine) * lineHeight < bottom; line++) {
            drawLine(graphics, line, x, y + (line - topLine) * lineHeight);
        }
    }

    // draws the text into an image filled with the row colour
    public final void render() {
        if (dirty) {
            layout();
        }
        // A side of 0 is raised to 1, because MIDP refuses to create an image with a zero side.
        image = Image.createImage(width > 0 ? width : 1, height > 0 ? height : 1);
        Graphics g = image.getGraphics();
        g.setColor(textColor);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Stops at the first line that would start below the image.
        for (int line = topLine; line < lineCount && (line - topLine) * lineHeight < image.getHeight(); line++) {
            drawLine(g, line, 0, (line - topLine) * lineHeight);
        }
    }

    public final Image getImage() {
        return image;
    }

    public final boolean previousLine() {
        // Returns false and leaves topLine unchanged when already at the first line.
        if (topLine > 0) {
            topLine--;
            return true;
        }
        return false;
    }

    public final boolean nextLine() {
        // Stops once the last line is visible; with 10 lines and 6 visible, topLine reaches at
        // most 4.
        if (topLine + visibleLines < lineCount) {
            topLine++;
            return true;
        }
        return false;
    }

    // byte offset of the top line in the text
    public final int getTopLine() {
        // With no lines, the start of the text range is returned instead.
        return topLine < lineCount ? lineStarts[topLine] : from;
    }
}
