/*
 * Helpers that read bundled resources and measure text. loadImage reads an image resource whose
 * first byte is subtracted from that many following bytes before decoding, and splitImageStrip
 * cuts one such image into equal slices. loadBlock pulls one entry from a resource that starts
 * with a little-endian count and offset table. textWidth and countFittingBytes measure byte
 * strings with app.n_font glyph widths, where byte values of 233 and above have no width, and
 * alignToPage moves the same font's top line.
 */
package Belvono;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceHelper {
    
    Nafahat app;
	
	 public ResourceHelper(Nafahat app)
    {
        this.app = app;
    }
     
    /**
     * Reads four bytes as a little-endian int; {1, 2, 0, 0} gives 513.
     */
    public static int readIntLE(byte[] buffer)
    {
        return buffer[0] & 0xff | (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff) << 16 | (buffer[3] & 0xff) << 24;
    }
    /**
     * Steps the font back until its top line is not past page, then forward until they match; if
     * stepping forward passes page, it steps back once and stops, and it also stops when nextLine
     * reports no further line.
     */
    public final void alignToPage(int page) {
        while (page < app.n_font.getTopLine()) {
            app.n_font.previousLine();
        }
        while (true) {
            final int position = app.n_font.getTopLine();
            if (page == position) {
                return;
            }
            if (page <= position) {
                app.n_font.previousLine();
                return;
            }
            if (!app.n_font.nextLine()) {
                return;
            }
        }
    }

    
    /**
     * The resource is one header byte k followed by the image data; the first k data bytes are
     * each lowered by k before decoding. Any error prints a trace and returns null.
     */
    public final Image loadImage(final String s) {
        Image image = null;
        InputStream resourceAsStream = null;
        final byte[] array = {0};
        resourceAsStream = this.getClass().getResourceAsStream(s);
        try {
            // available() - 1 leaves out the header byte that is read separately.
            final byte[] array2 = new byte[resourceAsStream.available() - 1];
            resourceAsStream.read(array);
            resourceAsStream.read(array2, 0, array2.length);
            resourceAsStream.close();
            // the first byte gives the key and the number of leading bytes to shift back
            for (int i = 0; i < array[0]; ++i) {
                final byte[] array3 = array2;
                final int n = i;
                array3[n] -= array[0];
            }
            image = Image.createImage(array2, 0, array2.length);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                resourceAsStream.close();
            }
            catch (Exception ex2) {
                ex.printStackTrace();
            }
        }
        return image;
    }
     /**
      * Paints the image through a Sprite transform onto a new image whose width and height are
      * swapped, which suits quarter-turn transforms.
      */
     public static Image rotateImage(Image image, int transform)
    {
        Image newImage;
        Sprite sprite;
        Graphics graphics;
            newImage = Image.createImage(image.getHeight(), image.getWidth());
            sprite = new Sprite(image);
            sprite.setTransform(transform);
            graphics = newImage.getGraphics();
            graphics.setColor(0xffffff);
            sprite.setPosition(0, 0);
            sprite.paint(graphics);
            return newImage;
    }
    
  
    /**
     * Sums glyph widths for bytes in [n, n2), reading each as unsigned 0–255.
     */
    public final short textWidth(final byte[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i = n; i < n2; ++i) {
            final byte b = array[i];
            int n4;
            if (b >= 0) {
                n4 = array[i];
            }
            else {
                n4 = 256 + array[i];
            }
            if (n4 < 233) {
                n3 += app.n_font.glyphWidth(n4);
            }
        }
        return (short)n3;
    }
     /**
      * Pads with leading zeros to two characters, so 7 becomes "07"; longer numbers are unchanged.
      */
     public static String padTwoDigits(int i, int j)
    {
        String s = Integer.toString(i);
        for(i = s.length(); i < 2; i++) {
			s = (new StringBuffer()).append("0").append(s).toString();
		}

        return s;
    }

  
    /**
     * Adds glyph widths from offset until the width reaches maxWidth or the data ends, then steps
     * back one byte. A text that fits completely therefore returns length - 1 - offset, and a null
     * array returns 0 - offset.
     */
    public final int countFittingBytes(byte[] data, int offset, int maxWidth) {
        int idx = offset;
        int width = 0;
        int len = data == null ? 0 : data.length;
        while (width < maxWidth && idx < len) {
            int code = data[idx] >= 0 ? (int) data[idx] : 256 + data[idx];
            idx++;
            if (code < 233) {
                width += app.n_font.glyphWidth(code);
            }
        }
        if (idx > 0) {
            idx--;
        }
        return idx - offset;
    }

   
    /**
     * n is 1-based; n above the header count returns {0}. Entries n-1 and n of the four-byte table
     * give the start and end offsets, and the data is read after skipping the rest of the table,
     * so offsets count from the end of count table entries after the header.
     */
    public final byte[] loadBlock(final int n, final String s) {
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream(s);
            if (stream == null) {
                return null;
            }
            final byte[] array = new byte[4];
            stream.read(array);
            final int intLE = readIntLE(array);
            if (n > intLE) {
                stream.close();
                return new byte[] { 0 };
            }
            stream.skip(n - 1 << 2);
            final byte[] array2 = new byte[4];
            stream.read(array2);
            final int intLE2 = readIntLE(array2);
            stream.read(array2);
            final int n2 = readIntLE(array2) - intLE2;
            stream.skip((intLE - n - 1 << 2) + intLE2);
            final byte[] array3 = new byte[n2];
            stream.read(array3);
            stream.close();
            stream = null;
            return array3;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Returns the resource bytes preceded by the fixed 16-byte prefix in array, so the result is
     * 16 bytes longer than the resource.
     */
    public final byte[] loadPngData(final String s) {
        final byte[] array = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
        byte[] array2 = null;
        InputStream resourceAsStream = null;
        resourceAsStream = this.getClass().getResourceAsStream(s);
        try {
            final int available = resourceAsStream.available();
            array2 = new byte[available + 16];
            resourceAsStream.read(array2, 16, available);
            System.arraycopy(array, 0, array2, 0, 16);
            resourceAsStream.close();
            return array2;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                resourceAsStream.close();
            }
            catch (Exception ex2) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    
    /**
     * Months up to 6 are taken as 31 days and later months as 30, starting at 186; month 2 day 5
     * gives 36, month 8 day 3 gives 219.
     */
    public static short computeDayOfYear(final byte b, final byte b2) {
        short n;
        if (b > 6) {
            n = (short)(186 + 30 * (b - 7) + b2);
        }
        else {
            n = (short)(31 * (b - 1) + b2);
        }
        return n;
    }

    /**
     * With b true the image is cut into n horizontal bands of height / n, otherwise into n
     * vertical bands of width / n; integer division drops leftover pixels, so a height of 92 with
     * n = 3 gives three 30-pixel bands.
     */
    public final Image[] splitImageStrip(final String s, final int n, final boolean b) {
        final Image loadImage = this.app.resources.loadImage(s);
        final Image[] array = new Image[n];
        final int n2 = loadImage.getWidth() / n;
        final int n3 = loadImage.getHeight() / n;
        final int width = loadImage.getWidth();
        final int height = loadImage.getHeight();
        for (byte b2 = 0; b2 < array.length; ++b2) {
            if (b) {
                array[b2] = Image.createImage(loadImage, 0, b2 * n3, width, n3, 0);
            }
            else {
                array[b2] = Image.createImage(loadImage, b2 * n2, 0, n2, height, 0);
            }
        }
        return array;
    }

    
}
