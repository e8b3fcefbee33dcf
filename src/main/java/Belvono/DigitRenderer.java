/*
 * Draws short strings of digits from one font strip image, in which each glyph occupies a 7 by 11
 * pixel cell. A digit takes its cell from one of two runs of ten cells, chosen by set. Characters
 * found in the charMap table use cells from index 20 onward. row picks an 11-pixel band of the
 * strip.
 */
package Belvono;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer {

    private final byte[][] charMap;
    private int charMapSize;
    private Image fontImage;

    public DigitRenderer(Nafahat owner) {
        charMap = new byte[][]{{0, 58},
                {1, 47}};
        charMapSize = 0;
        fontImage = null;
        fontImage = owner.resources.loadImage("/content/mth.nf");
        charMapSize = charMap.length;
    }

    /**
     * Each character gets its own 7-pixel column starting at x. For example, '5' in set 1 uses
     * cell x (5 + 10) * 7 = 105, and a match on the table's second entry uses (1 + 20) * 7 = 147.
     */
    public final void drawText(Graphics graphics, String text, int x, int y, byte set, byte row) {
        int length = text.length();
        int unusedA = 0;
        int unusedB = 0;
        for (int i5 = 0; i5 < length; i5++) {
            char charAt = text.charAt(i5);
            byte currentSet = set;
            char ch = charAt;
            DigitRenderer self = this;
            int glyphX = 0;
            char key = ch;
            DigitRenderer lookup = self;
            int unusedC = 0;
            int index = 0;
            int found;
            // look the character up among the extra glyphs
            while (true) {
                if (index >= lookup.charMapSize) {
                    found = -1;
                    break;
                }
                if (key == (char) lookup.charMap[index][1]) {
                    found = index;
                    break;
                }
                index++;
            }
            int foundIndex = found;
            if (found == -1) {
                int digit = Character.digit(ch, 10);
                switch (currentSet) {
                    case 0:
                        glyphX = digit * 7;
                        break;
                    case 1:
                        glyphX = (digit + 10) * 7;
                        break;
                }
            } else {
                glyphX = (foundIndex + 20) * 7;
            }
            graphics.drawRegion(fontImage, glyphX, row * 11, 7, 11, 0, x + (i5 * 7), y, 0);
        }
    }

    /**
     * Matches the fixed 7-pixel advance used by drawText.
     */
    public static int measureText(String text) {
        return text.length() * 7;
    }
}
