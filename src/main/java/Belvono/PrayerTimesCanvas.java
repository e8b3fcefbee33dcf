/*
 * Builds a text screen for one day. setContent reads that day's 15-byte record for the current
 * city from a bundled resource and forms five colon-joined groups. Each group is encoded as glyph
 * bytes after a fixed label sequence, and the joined bytes go to the FontRenderer for multi-line
 * layout. buildScreen renders that text into an off-screen buffer, which paint draws under the
 * header and footer images. The star key steps the text back one line, and leaving through key -6
 * frees the images in hideNotify.
 */
package Belvono;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PrayerTimesCanvas extends Canvas 
  {
    private Nafahat app;
    private DigitRenderer textRenderer;
    /**
     * This holds the laid-out text and is rebuilt by buildScreen after each layout change.
     */
    private Image buffer;

    private int backgroundColor = 11395062;
    private byte[] noteBytes;
    private FontRenderer decoder;
    private String group1;
    private String group2;
    private String group3;
    private String group4;
    private String group5;
    private byte day;
    private byte month;
    private byte margin;
    private String title;
    private Image background;
    private Image bottomLeftImage;
    private Image bottomCenterImage;
    private Image leftBarImage;
    private Image rightBarImage;
    /**
     * Only key -6 sets this, so hideNotify frees resources on a real exit and not on every hide.
     */
    private boolean exitPending = false;

    public PrayerTimesCanvas(Nafahat main, DigitRenderer services, FontRenderer decoder) 
        {
        this.app = main;
        this.textRenderer = services;
        this.decoder = decoder;
        this.setFullScreenMode(true);
        }

    /**
     * Paints the decoder's current lines into a new full-screen image, over the background colour
     * and ScreenConstants.background, starting at (2, topMargin). It must run after decoder.layout
     * or a line change.
     */
    private void buildScreen() {
        this.buffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        Graphics g = this.buffer.getGraphics();
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        g.drawImage(ScreenConstants.background, 0, 0, 0);
        this.decoder.setPosition(2, ScreenConstants.topMargin);
        this.decoder.graphics = g;
        this.decoder.paint();
    }

    // Reads the 15-byte record stored for the given (1-based) entry.
    private byte[] readTimeRow(short blockIndex) {
        InputStream stream = null;
        try {
            if ((stream = this.getClass().getResourceAsStream("/mth.ci/" + ScreenConstants.cityIndex)) == null) return null;
            // Records sit back to back, so entry 3 skips 30 bytes and reads bytes 30 to 44. A
            // missing resource returns null. A short file makes readFully throw, which is caught
            // and also returns null.
            stream.skip(((short)(blockIndex - 1) * 5) * 3);
            byte[] data = new byte[15];
            new DataInputStream(stream).readFully(data);
            return data;
        } catch (Exception e) {
					 e.printStackTrace();
            return null;
        } finally {
            try { if (stream != null) stream.close(); } catch (Exception e) { }
        }
    }

    // Maps digits and separators to glyph codes in reverse order, followed by two terminator codes.
    private static byte[] encodeTime(String input) {
        String chars ="0123456789/:";
        byte[] codes = {(byte)0xAB, (byte)0xAC, (byte)0xAD, (byte)0xAE, (byte)0xAF, (byte)0xB0, (byte)0xB1, (byte)0xB2, (byte)0xB3, (byte)0xB4, (byte)0xCE, (byte)0xD0};

        byte[] result = new byte[input.length() + 2];
        int resultIndex = 0;
        // The input is walked from its last character. "4:30:0" gives 8 bytes, starting with the
        // codes for '0', ':', '0', '3'. Characters outside the set, such as the '-' of a negative
        // value, get 0xE1.
        for (int i = input.length(); i > 0; i--) {
            byte symbol = (byte) 0xE1;
            int index = chars.indexOf(input.charAt(i - 1));
            if (index != -1) {
                symbol = codes[index];
            }
            result[resultIndex] = symbol;
            resultIndex++;
        }
        result[result.length - 2] = (byte)0xDF;
        result[result.length - 1] = (byte)0xE0;
        return result;
    }


  /**
   * Draws the prerendered buffer, then the header image, the left bar at x 5, and the right bar
   * right-aligned and inset by margin. After that come the title and the footer bar with its icon
   * centred vertically.
   */
  protected final void paint(Graphics graphics) 
    {
    graphics.drawImage(this.buffer, 0, 0, 0);
    graphics.drawImage(this.background, 0, 0, 0);

    graphics.drawImage(this.leftBarImage, 5, 0, 0);

    graphics.drawImage(this.rightBarImage, ScreenConstants.rightEdge - this.rightBarImage.getWidth() - this.margin, 5, 0);

    this.textRenderer.drawText(graphics, this.title, 0, 15, (byte)1, (byte)2);

    graphics.drawImage(this.bottomLeftImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
    int iconY = ScreenConstants.screenHeight - ScreenConstants.barHeight + (ScreenConstants.barHeight - this.bottomCenterImage.getHeight()) / 2;
    graphics.drawImage(this.bottomCenterImage, 0, iconY, 0);
    }

   protected final void keyPressed(int keys) 
    {
    // Key -7 is ignored. The star key (42) moves the text back one line and rebuilds the buffer so
    // paint shows the change.
    if (keys == -6) 
	    {
      this.exitPending = true;
      this.app.display.setCurrent(this.app.calendar);
	    } 
     else if (keys == -7) 
      {

      } 
      
    else if (keys == 42) 
      {
      this.decoder.previousLine();
      this.buildScreen();
      this.repaint();
      return;
      }
    }

  protected final void pointerPressed(int pointerX, int pointerY) 
    {
    this.app.pointerManager.press(pointerX, pointerY);
    }

  protected final void pointerReleased(int pointerX, int pointerY) 
    {
    this.app.pointerManager.release(pointerX, pointerY);
    byte result = this.app.pointerManager.getAction();
    // Action codes are replayed as keys: 31 as -6, 33 as -7, and 32 as -5, which keyPressed does
    // not act on.
    switch (result) 
      {
			case 31:
					this.keyPressed(-6);
      break;
			case 33:
					this.keyPressed(-7);
      break;
			case 32:
					this.keyPressed(-5);
      default:
      	return;
	    }
    }

    protected final void keyRepeated(int keyCode) 
    {
    this.keyPressed(keyCode);
    }

    /**
     * The calendar's images are fetched again on every show, because hideNotify drops them on
     * exit.
     */
    protected final void showNotify() {
        this.bottomLeftImage = this.app.calendar.topBackground;
        this.background = this.app.calendar.headerBackground;
        this.bottomCenterImage = this.app.calendar.backIcon;
    }


    protected final void hideNotify() 
      {
      // On exit this drops the buffer and images and stops playback, so setContent must run again
      // before the next show. Other hides keep everything.
      if (this.exitPending) 
		    {
        this.buffer = null;
        this.bottomCenterImage = null;
        this.leftBarImage = null;
        this.rightBarImage = null;
        this.bottomLeftImage = null;
        this.background = null;
        this.app.playsound.stop();
        this.exitPending = false;
		    }
     }

    /**
     * The record index comes from computeDayOfYear(month, day).
     */
    public final void setContent(String headerText, byte month, byte day, Image leftBar, Image rightBar, byte margin) 
        {
        this.rightBarImage = rightBar;
        this.month = month;
        this.day = day;
        this.leftBarImage = leftBar;
        this.margin = margin;

        this.title = new StringBuffer().append(headerText).append("/")
                .append(ResourceHelper.padTwoDigits(this.month, 2)).append("/")
                .append(ResourceHelper.padTwoDigits(this.day, 2)).toString();

        this.noteBytes = this.readTimeRow(ResourceHelper.computeDayOfYear(this.month, this.day));
        // Each group joins three signed bytes in decimal, so 5, 12, 30 give "5:12:30".
        this.group1 = new StringBuffer().append("").append(this.noteBytes[0]).append(":")
                .append(this.noteBytes[1]).append(":").append(this.noteBytes[2]).toString();
        this.group2 = new StringBuffer().append("").append(this.noteBytes[3]).append(":")
                .append(this.noteBytes[4]).append(":").append(this.noteBytes[5]).toString();
        this.group3 = new StringBuffer().append("").append(this.noteBytes[6]).append(":")
                .append(this.noteBytes[7]).append(":").append(this.noteBytes[8]).toString();
        this.group4 = new StringBuffer().append("").append(this.noteBytes[9]).append(":")
                .append(this.noteBytes[10]).append(":").append(this.noteBytes[11]).toString();
        this.group5 = new StringBuffer().append("").append(this.noteBytes[12]).append(":")
                .append(this.noteBytes[13]).append(":").append(this.noteBytes[14]).toString();

        byte[][] header = {
            {0, 21, 13, 26, 61, -48},
            {0, 18, 97, -48, -33, -33},
            {0, 59, 0, 23, -33, 72, 37, 53, -33, -33, -48, -33, -33},
            {80, 110, 27, 85, -33, 34, 18, 6, 1, 35, -48, -33, -33},
            {0, 59, 0, 23, -33, 84, 114, 13, -33, -33, -48, -33, -33},
            {91, 13, 26, 35, -33, 34, 18, 6, 1, 35, -48, -33, -33},
            {0, 59, 0, 23, -33, 21, 92, 13, 35, -33, -48, -33, -33},
            {24, 33, 22, 113, -33, 68, 36, -33, -33, -48, -33, -33}
        };

        byte[] cityName = ScreenConstants.cityName;

        // The first segment is label sequence header[1] plus the city name bytes, closed by the
        // same two codes that encodeTime appends.
        byte[] seg1 = new byte[header[1].length + cityName.length + 2];
        System.arraycopy(header[1], 0, seg1, 0, header[1].length);
        System.arraycopy(cityName, 0, seg1, header[1].length, cityName.length);
        seg1[seg1.length - 2] = (byte)0xDF;
        seg1[seg1.length - 1] = (byte)0xE0;

        // Segments two to six pair header[2] to header[6] with groups one to five, in that order.
        byte[] note1 = encodeTime(this.group1);
        byte[] seg2 = new byte[header[2].length + note1.length];
        System.arraycopy(header[2], 0, seg2, 0, header[2].length);
        System.arraycopy(note1, 0, seg2, header[2].length, note1.length);

        byte[] note2 = encodeTime(this.group2);
        byte[] seg3 = new byte[header[3].length + note2.length];
        System.arraycopy(header[3], 0, seg3, 0, header[3].length);
        System.arraycopy(note2, 0, seg3, header[3].length, note2.length);

        byte[] note3 = encodeTime(this.group3);
        byte[] seg4 = new byte[header[4].length + note3.length];
        System.arraycopy(header[4], 0, seg4, 0, header[4].length);
        System.arraycopy(note3, 0, seg4, header[4].length, note3.length);

        byte[] note4 = encodeTime(this.group4);
        byte[] seg5 = new byte[header[5].length + note4.length];
        System.arraycopy(header[5], 0, seg5, 0, header[5].length);
        System.arraycopy(note4, 0, seg5, header[5].length, note4.length);

        byte[] note5 = encodeTime(this.group5);
        byte[] seg6 = new byte[header[6].length + note5.length];
        System.arraycopy(header[6], 0, seg6, 0, header[6].length);
        System.arraycopy(note5, 0, seg6, header[6].length, note5.length);

        byte[] allData = new byte[seg1.length + seg2.length + seg3.length +
                seg4.length + seg5.length + seg6.length];
        System.arraycopy(seg1, 0, allData, 0, seg1.length);
        System.arraycopy(seg2, 0, allData, seg1.length, seg2.length);
        System.arraycopy(seg3, 0, allData, seg1.length + seg2.length, seg3.length);
        System.arraycopy(seg4, 0, allData, seg1.length + seg2.length + seg3.length, seg4.length);
        System.arraycopy(seg5, 0, allData, seg1.length + seg2.length + seg3.length + seg4.length, seg5.length);
        System.arraycopy(seg6, 0, allData, seg1.length + seg2.length + seg3.length + seg4.length + seg5.length, seg6.length);

        // The text area is the space between the top margin and the footer bar, split into as many
        // lines as fit, e.g. 240 / 20 gives 12.
        int heightWindow = ScreenConstants.screenHeight - ScreenConstants.topMargin - ScreenConstants.barHeight;

        this.decoder.setWidth(ScreenConstants.screenWidth - 5);
        this.decoder.setHeight(heightWindow);

        byte divisor = (byte)(heightWindow / this.decoder.lineHeight);

        this.decoder.setLineCount(divisor);
        this.decoder.textColor = 14200446;
        this.decoder.setText(allData, 0, allData.length);
        // Multi-line mode and layout must come before buildScreen, which paints the decoder's
        // current lines.
        this.decoder.multiLine = true;
        this.decoder.layout();
        this.buildScreen();
    }
 }
