/*
 * Builds one day's page. setDate formats a year/month/day title, loads the day's block as text,
 * wraps it with the shared FontRenderer, and paints it once into an off-screen buffer over the
 * background. paint copies that buffer and draws the calendar's header, the two bar images, the
 * title, the bottom bar and the back icon on top. Key -6, or a pointer release that the pointer
 * manager reports as action 31, drops the buffer and shows the calendar again.
 */
package Belvono;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the selected day's Hijri date and its text from /mth.hj/<Hijri month>
public final class HijriDayCanvas extends Canvas
  {
    private Nafahat app;
    private DigitRenderer textRenderer;
    private FontRenderer decoder;
    private Image buffer;
    /**
     * Fill colour drawn under ScreenConstants.background in the buffer.
     */
    private int backgroundColor = 11395062;
    private String title;
    private Image leftBarImage;
    private Image rightBarImage;
    private byte margin;

    public HijriDayCanvas(Nafahat main, DigitRenderer services, FontRenderer decoder)
        {
        this.app = main;
        this.textRenderer = services;
        this.decoder = decoder;
        this.setFullScreenMode(true);
        }

    public final void setDate(short year, byte month, byte day, Image week, Image icon, byte offset)
        {
        this.leftBarImage = week;
        this.rightBarImage = icon;
        this.margin = offset;
        this.title = new StringBuffer().append(year).append("/")
                .append(ResourceHelper.padTwoDigits(month, 2)).append("/")
                .append(ResourceHelper.padTwoDigits(day, 2)).toString();
        // The day number is used as the block number in the month's file.
        byte[] text = this.app.resources.loadBlock(day, "/mth.hj/" + month);
        // A missing block becomes one 0xDF byte, the font's space code, so layout and paint still
        // get text.
        if (text == null) text = new byte[]{-33};

        // The text starts at x 2, and its height leaves out the top margin and the bottom bar.
        this.decoder.setWidth(ScreenConstants.screenWidth - 5);
        this.decoder.setHeight(ScreenConstants.screenHeight - ScreenConstants.topMargin - ScreenConstants.barHeight);
        this.decoder.setText(text, 0, text.length);
        // Must be set before layout, which wraps only in multi-line mode. The shared decoder keeps
        // these settings afterwards.
        this.decoder.multiLine = true;
        this.decoder.layout();

        this.buffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        Graphics g = this.buffer.getGraphics();
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        g.drawImage(ScreenConstants.background, 0, 0, 0);
        this.decoder.setPosition(2, ScreenConstants.topMargin);
        this.decoder.graphics = g;
        // The text is painted only here; paint just copies the buffer.
        this.decoder.paint();
        }

    protected final void paint(Graphics graphics)
        {
        graphics.drawImage(this.buffer, 0, 0, 0);
        graphics.drawImage(this.app.calendar.headerBackground, 0, 0, 0);
        graphics.drawImage(this.leftBarImage, 5, 0, 0);
        // Aligns the right bar image's right side to rightEdge minus margin, 5 px from the top.
        graphics.drawImage(this.rightBarImage, ScreenConstants.rightEdge - this.rightBarImage.getWidth() - this.margin, 5, 0);
        this.textRenderer.drawText(graphics, this.title, 0, 15, (byte)1, (byte)2);
        graphics.drawImage(this.app.calendar.topBackground, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
        // Centres the back icon vertically inside the bottom bar.
        int iconY = ScreenConstants.screenHeight - ScreenConstants.barHeight + (ScreenConstants.barHeight - this.app.calendar.backIcon.getHeight()) / 2;
        graphics.drawImage(this.app.calendar.backIcon, 0, iconY, 0);
        }

    protected final void keyPressed(int keys)
        {
        if (keys == -6)
            {
            // The buffer is released here, so setDate has to run again before this canvas is
            // shown.
            this.buffer = null;
            this.app.display.setCurrent(this.app.calendar);
            }
        }

    protected final void pointerPressed(int pointerX, int pointerY)
        {
        this.app.pointerManager.press(pointerX, pointerY);
        }

    protected final void pointerReleased(int pointerX, int pointerY)
        {
        this.app.pointerManager.release(pointerX, pointerY);
        // Action 31 from the pointer manager is handled exactly like key -6.
        if (this.app.pointerManager.getAction() == 31)
            this.keyPressed(-6);
        }
 }
