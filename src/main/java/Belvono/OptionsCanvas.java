/*
 * Draws and edits one of four settings pages, chosen at construction: three checkboxes on page 0,
 * one checkbox on page 1, two radio options on page 2, and a ten-bar level meter on page 3. The
 * first paint loads the page's images and copies the current setting from ScreenConstants into
 * fields of this canvas. Keys then change those fields and repaint. The Back key writes the value
 * back to ScreenConstants and returns the display to the calendar. Touch releases are turned into
 * the same key codes through the app's pointer manager, so key and touch input share one path.
 */
package Belvono;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsCanvas extends Canvas {
    private Nafahat app;
    /**
     * Indexed by page. Each entry is subtracted after the title sprite width when placing it, so a
     * negative entry moves the title right and a positive one moves it left.
     */
    private static byte[] offsets = new byte[]{-1, -4, 5, -10};
    private Image buffer = null;
    private Image itemImage0 = null;
    private Image rightIcon = null;
    private Image itemImage1 = null;
    /**
     * On page 0 this is the same array object as ScreenConstants.alarmEnabled, so each toggle
     * changes that shared array at once, before Back assigns it back.
     */
    private boolean[] checks;
    /**
     * One-based row of the highlight box; the checkbox index is this value minus one.
     */
    private byte selectedIndex = 1;
    /**
     * These per-page row counts equal the number of items each page draws and are copied into
     * maxIndex on the first paint.
     */
    private byte page1MaxIndex = 1;
    private byte page0MaxIndex = 3;
    private Image itemImage2 = null;
    private Image leftIcon = null;
    private Image levelImage = null;
    private byte page2MaxIndex = 2;
    private byte offset;
    private byte page;
    /**
     * Page 3 value, kept between 0 and 10 by adjustLevel; it is also the number of filled bars.
     */
    private byte level;
    private boolean radioFirst;
    private Image optionOffImage = null;
    private Image footer = null;
    private boolean iranTime;
    private Image itemImage = null;
    private Image header = null;
    private Image optionOnImage = null;
    private Image sprite = null;
    /**
     * Makes the loading block in paint run once; later paints reuse the loaded images and buffer.
     */
    private boolean firstPaint = true;
    /**
     * Stays 0 on page 3, where Up and Down move no selection.
     */
    private byte maxIndex;

    public OptionsCanvas(Nafahat appRef, byte pageIdx) {
        this.app = appRef;
        this.setFullScreenMode(true);
        this.page = pageIdx;
    }

    public final void paint(Graphics graphics) {
        if (this.firstPaint) {
            this.footer = this.app.calendar.topBackground;
            this.header = this.app.calendar.headerBackground;
            this.leftIcon = this.app.calendar.backIcon;
            this.rightIcon = this.app.calendar.okIcon;
            
            // The title strip holds five rows; the row after the page index is this page's title
            Image stripImg = this.app.resources.loadImage("/content/mth.sm");
            stripImg.getWidth();
            // With a strip 100 pixels tall each row is 20 pixels, so page 2 crops the row starting
            // at y 60.
            int rowHeight = stripImg.getHeight() / 5;
            stripImg.getWidth();
            stripImg.getHeight();
            this.sprite = Image.createImage(stripImg, 0, rowHeight * (this.page + 1), stripImg.getWidth(), rowHeight, 0);
            
            this.offset = offsets[this.page];

            switch (this.page) {
                case 0:
                    this.itemImage0 = this.app.resources.loadImage("/content/mth.mo");
                    this.itemImage1 = this.app.resources.loadImage("/content/mth.oo");
                    this.itemImage2 = this.app.resources.loadImage("/content/mth.ni");
                    this.checks = ScreenConstants.alarmEnabled;
                    this.maxIndex = this.page0MaxIndex;
                    break;
                case 1:
                    this.itemImage = this.app.resources.loadImage("/content/mth.rt");
                    this.iranTime = ScreenConstants.iranTime;
                    this.maxIndex = this.page1MaxIndex;
                    break;
                case 2:
                    this.optionOnImage = this.app.resources.loadImage("/content/mth.nk");
                    this.optionOffImage = this.app.resources.loadImage("/content/mth.sk");
                    // Page 2 keeps its choice as a layout byte: layout 0 selects the first radio
                    // option, and any other value selects the second.
                    this.radioFirst = (ScreenConstants.keypadLayout == 0);
                    this.maxIndex = this.page2MaxIndex;
                    break;
                case 3:
                    this.levelImage = this.app.resources.loadImage("/content/mth.vi");
                    this.level = ScreenConstants.volumeLevel;
                    break;
            }

            // Prepare buffer
            this.buffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
            Graphics g = this.buffer.getGraphics();
            g.setColor(11395062);
            g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
            g.drawImage(ScreenConstants.background, 0, 0, 0);

            this.firstPaint = false;
        }

        graphics.drawImage(this.buffer, 0, 0, 0);
        graphics.drawImage(this.header, 0, 0, 0);
        graphics.drawImage(this.footer, 0, ScreenConstants.screenHeight - this.footer.getHeight(), 0);
        int spriteX = ScreenConstants.screenWidth - (this.sprite.getWidth() + this.offset);
        int spriteY = 5;
        graphics.drawImage(this.sprite, spriteX, spriteY, 0);
        // Both soft key icons share one y computed from the left icon height. The right icon is
        // left out on page 3, whose OK key does nothing.
        graphics.drawImage(this.leftIcon, 5, ScreenConstants.screenHeight - (this.footer.getHeight() - this.leftIcon.getHeight() / 2), 0);
        if (this.page != 3) {
            graphics.drawImage(this.rightIcon, ScreenConstants.screenWidth - (this.rightIcon.getWidth() + 5), ScreenConstants.screenHeight - (this.footer.getHeight() - this.leftIcon.getHeight() / 2), 0);
        }

        switch (this.page) {
            case 0:
                int itemY = ScreenConstants.topMargin + 15;
                graphics.setColor(1074817);
                graphics.setStrokeStyle(1);
                // The 30-pixel highlight box sits 10 pixels above its item. With topMargin 40 and
                // selectedIndex 2, the box starts at y 75 and the second item at y 85.
                graphics.drawRect(5, ScreenConstants.topMargin + 5 + (this.selectedIndex - 1) * 30, ScreenConstants.screenWidth - 10, 30);
                graphics.drawImage(this.itemImage0, ScreenConstants.screenWidth - (this.itemImage0.getWidth() + 25), itemY, 0);
                // Labels end 25 pixels from the right edge and the 7-pixel box starts 15 from it,
                // so the box sits right of its label.
                drawCheckbox(graphics, ScreenConstants.screenWidth - 15, itemY, this.checks[0]);
                itemY += 30;
                graphics.drawImage(this.itemImage1, ScreenConstants.screenWidth - (this.itemImage1.getWidth() + 25), itemY, 0);
                drawCheckbox(graphics, ScreenConstants.screenWidth - 15, itemY, this.checks[1]);
                itemY += 30;
                graphics.drawImage(this.itemImage2, ScreenConstants.screenWidth - (this.itemImage2.getWidth() + 25), itemY, 0);
                drawCheckbox(graphics, ScreenConstants.screenWidth - 15, itemY, this.checks[2]);
                break;
            case 1:
                int flagY = ScreenConstants.topMargin + 15;
                graphics.setColor(1074817);
                graphics.setStrokeStyle(1);
                graphics.drawRect(5, ScreenConstants.topMargin + 5 + (this.selectedIndex - 1) * 30, ScreenConstants.screenWidth - 10, 30);
                graphics.drawImage(this.itemImage, ScreenConstants.screenWidth - (this.itemImage.getWidth() + 25), flagY, 0);
                drawCheckbox(graphics, ScreenConstants.screenWidth - 15, flagY, this.iranTime);
                break;
            case 2:
                int radioY = ScreenConstants.topMargin + 15;
                graphics.setColor(1074817);
                graphics.setStrokeStyle(1);
                graphics.drawRect(5, ScreenConstants.topMargin + 5 + (this.selectedIndex - 1) * 30, ScreenConstants.screenWidth - 10, 30);
                graphics.drawImage(this.optionOnImage, ScreenConstants.screenWidth - (this.optionOnImage.getWidth() + 25), radioY, 0);
                // The first option is filled when radioFirst is true and the second when it is
                // false, so exactly one shows as chosen.
                drawRadioButton(graphics, ScreenConstants.screenWidth - 15, radioY, this.radioFirst);
                radioY += 30;
                graphics.drawImage(this.optionOffImage, ScreenConstants.screenWidth - (this.optionOffImage.getWidth() + 25), radioY, 0);
                drawRadioButton(graphics, ScreenConstants.screenWidth - 15, radioY, !this.radioFirst);
                break;
            case 3:
                // Centers a 100 by 60 area; bars step 10 pixels right and are 5 wide.
                int barX = (ScreenConstants.screenWidth - 100) / 2;
                int barY = (ScreenConstants.screenHeight - 60) / 2;
                graphics.setStrokeStyle(0);
                byte bar = 0;
                for (; bar < 10; ++bar) {
                    graphics.setColor(bar < this.level ? 3316153 : 16777215);
                    // Bar b has top barY - 3b and height 10 + 6b, so every bar is centered on barY
                    // + 5 and grows 3 pixels each way. Bars with an index below level are filled,
                    // so level 0 fills none and level 10 fills all.
                    graphics.fillRect(barX + bar * 10, barY - bar * 3, 5, 10 + bar * 6);
                    graphics.setColor(1074817);
                    graphics.drawRect(barX + bar * 10, barY - bar * 3, 5, 10 + bar * 6);
                }
                graphics.drawImage(this.levelImage, (ScreenConstants.screenWidth - this.levelImage.getWidth()) / 2, ScreenConstants.screenHeight - (ScreenConstants.barHeight + this.levelImage.getHeight() + 15), 0);
                break;
        }
    }

    /**
     * Right raises the level by one up to 10, and Left lowers it by one but not below 1, so only
     * Down can set 0. From level 1, Left leaves it at 1.
     */
    private void adjustLevel(int key) {
        switch (key) {
            case -4: // Right arrow
                this.level = this.level < 10 ? (byte)(this.level + 1) : 10;
                break;
            case -3: // Left arrow
                this.level = this.level > 1 ? (byte)(this.level - 1) : 1;
                break;
            case -2: // Down arrow
                this.level = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Draws a 7-pixel square outline, filling it first when checked so the border stays on top.
     */
    private static void drawCheckbox(Graphics g, int x, int y, boolean checked) {
        if (checked) {
            g.setColor(3316153);
            g.fillRect(x, y, 7, 7);
        }
        g.setColor(1074817);
        g.setStrokeStyle(0);
        g.drawRect(x, y, 7, 7);
    }

    /**
     * Same fill-then-outline order as drawCheckbox, but with a full circle.
     */
    private static void drawRadioButton(Graphics g, int x, int y, boolean selected) {
        if (selected) {
            g.setColor(3316153);
            g.fillArc(x, y, 7, 7, 0, 360);
        }
        g.setColor(1074817);
        g.setStrokeStyle(0);
        g.drawArc(x, y, 7, 7, 0, 360);
    }

    protected final void keyPressed(int key) {
        switch (key) {
            // Only Back commits. Each page's edited field is written to its ScreenConstants
            // setting before the display returns to the calendar.
            case -6: // Back
                switch (this.page) {
                    case 0:
                        ScreenConstants.alarmEnabled = this.checks;
                        break;
                    case 1:
                        ScreenConstants.iranTime = this.iranTime;
                        break;
                    case 2:
                        ScreenConstants.keypadLayout = (byte) (this.radioFirst ? 0 : 1);
                        break;
                    case 3:
                        ScreenConstants.volumeLevel = this.level;
                        break;
                }
                this.app.display.setCurrent(this.app.calendar);
                break;
            case -5: // OK
            case -7:
                // OK and key -7 both act on the highlighted row. Page 2 sets rather than flips, so
                // choosing the selected option again keeps it. Page 3 only repaints.
                switch (this.page) {
                    case 0:
                        this.checks[this.selectedIndex - 1] = !this.checks[this.selectedIndex - 1];
                        break;
                    case 1:
                        this.iranTime = !this.iranTime;
                        break;
                    case 2:
                        this.radioFirst = this.selectedIndex == 1;
                        break;
                }
                this.repaint();
                break;
            case -4:
            case -3:
                // Left and Right act only on page 3, where they change the level.
                if (this.page == 3) {
                    this.adjustLevel(key);
                    this.repaint();
                }
                break;
            case -2: // Down
                if (this.page != 3) {
                    // Down wraps from the last row back to row 1; on page 3 it zeroes the level
                    // instead.
                    this.selectedIndex = this.selectedIndex < this.maxIndex ? (byte) (this.selectedIndex + 1) : 1;
                } else {
                    this.adjustLevel(key);
                }
                this.repaint();
                break;
            case -1: // Up
                if (this.page != 3) {
                    // Up wraps from row 1 to maxIndex. On page 3 nothing changes, but the canvas
                    // still repaints.
                    this.selectedIndex = this.selectedIndex > 1 ? (byte) (this.selectedIndex - 1) : this.maxIndex;
                }
                this.repaint();
                break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Forwards the touch point to the shared pointer manager, whose action is read on release.
        this.app.pointerManager.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        byte zone;
        this.app.pointerManager.release(x, y);
        // Zones 33, 32 and 31 run the same paths as keys -7, -5 and -6; any other zone does
        // nothing.
        zone = this.app.pointerManager.getAction();
        // Touch zones stand in for the soft and select keys
        switch (zone) {
            case 33:
                this.keyPressed(-7);
                break;
            case 32:
                this.keyPressed(-5);
                break;
            case 31:
                this.keyPressed(-6);
                break;
        }
    }

    /**
     * Drags, key releases and key repeats are ignored, so holding a key changes a value only once.
     */
    protected final void pointerDragged(int x, int y) {}

    protected final void keyReleased(int key) {}

    protected final void keyRepeated(int key) {}
}
