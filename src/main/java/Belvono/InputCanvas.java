/*
 * Runs a multi-tap text entry screen for creating or editing a note. Number keys pick a letter:
 * the first press opens a keypad map showing that key's letters, and further presses of the same
 * key step through them. A different key, or the one-second map timer, ends the choice. Each edit
 * rebuilds recordData from textBuffer and calls updateText, which shapes the bytes, picks the tail
 * that fits the input bar and hands it to the FontRenderer. paint then draws the header, bar,
 * cursor, text and map. The save keys pass recordData to the notes screen, adding a record for a
 * new note or saving an existing one.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputCanvas extends Canvas {

    private Nafahat midlet;
    private Image backgroundImage;
    private Image bottomBar;
    private Image leftIcon;
    private Image rightIcon;
    private Image topIcon;
    private Image titleIcon;
    private Image barIcon;
    private Image bufferImage;
    private int bufferColor = 0xADDFF6;
    private boolean isNewNote;
    private boolean highlighted = false;
    private FontRenderer renderer;
    private Timer refreshTimer = null;
    private CursorBlinkTask refreshTask = null;
    private boolean redrawCursor = false;
    /**
     * Bytes of textBuffer plus one extra trailing byte; this array is what the renderer draws and
     * what gets saved.
     */
    private byte[] recordData = null;
    private boolean mapVisible = false;
    /**
     * Integer.MAX_VALUE means no key is waiting; otherwise it holds the key code whose letter is
     * shown on the map.
     */
    private int pendingKey = Integer.MAX_VALUE;
    /**
     * 0 picks letters from glyphMapA and 1 from glyphMapB; any other value gives no letters and a
     * count of zero.
     */
    private byte tableType = ScreenConstants.keypadLayout;
    private int selectedIndex = 0;
    private int cursorPos = 0;
    private StringBuffer textBuffer;
    private LetterShaper shaper;
    /**
     * Stays false until the first updateText, so paint draws no text before any text has been laid
     * out.
     */
    private boolean needsRender = false;
    private Timer mapTimer = null;
    /**
     * Pixel width of the visible text, used to put the cursor just left of it.
     */
    private int textWidth = 0;
    private byte offset;

    private int barY;
    private int barWidth;
    private int highlightColor = 0xADDFF6;
    private int selectedColor = 0x3299B9;
    private int normalColor = 0x6FC0DD;
    private int borderColor = 0x106681;
    /**
     * Set only by the leave key; hideNotify checks it to decide whether to drop the images and
     * text state.
     */
    private boolean active = false;

    public InputCanvas(Nafahat midlet, boolean isNewNote, FontRenderer rend, Image top, byte offset) {
        this.midlet = midlet;
        this.isNewNote = isNewNote;
        this.renderer = rend;
        this.textBuffer = null;
        this.textBuffer = new StringBuffer();
        this.shaper = new LetterShaper();
        // The bar keeps a 5 pixel margin on each side; for a 240 pixel wide screen it is 230
        // pixels wide.
        this.barWidth = ScreenConstants.screenWidth - 5 - 5;
        this.barY = ScreenConstants.topMargin + 15 + 10;
        this.topIcon = top;
        this.offset = offset;
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {

        // Layers go back to front: the buffer, the background image, header icons, the white
        // strip, the input bar, the bottom bar, then cursor, text and keypad map on top.
        g.drawImage(bufferImage, 0, 0, 0);

        g.drawImage(backgroundImage, 0, 0, 0);
        if (isNewNote) {
            g.drawImage(topIcon, ScreenConstants.rightEdge - topIcon.getWidth() - 5 - offset, 5, 0);
            g.drawImage(titleIcon, (ScreenConstants.rightEdge - topIcon.getWidth()) - titleIcon.getWidth() + 5 - offset, 7, 0);
        } else {
            g.drawImage(titleIcon, ScreenConstants.rightEdge - titleIcon.getWidth() - 5, 5, 0);
            g.drawImage(topIcon, (ScreenConstants.rightEdge - topIcon.getWidth()) - titleIcon.getWidth() - 3 - offset, 5, 0);
        }
        g.setColor(0xffffff);
        g.fillRect(0, ScreenConstants.topMargin, ScreenConstants.screenWidth, 60);

        g.drawImage(barIcon, ScreenConstants.screenWidth - barIcon.getWidth() - 5, ScreenConstants.topMargin + 5, 0);
        g.setColor(highlightColor);
        g.fillRect(5, barY, barWidth, 30);

        g.drawImage(bottomBar, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
        // Centres the soft key icons vertically in the bottom bar, using the left icon's height
        // for both.
        int y = ScreenConstants.screenHeight - ScreenConstants.barHeight + (ScreenConstants.barHeight - leftIcon.getHeight()) / 2;
        g.drawImage(leftIcon, 5, y, 0);
        g.drawImage(rightIcon, ScreenConstants.screenWidth - rightIcon.getWidth() - 5, y, 0);
        // One-shot flag: requestCursorRedraw sets it and this paint clears it, so the line appears
        // only on the paint that follows such a call.
        if (redrawCursor) {
            // The cursor sits textWidth pixels left of the bar's right edge; with barWidth 230 and
            // textWidth 50 it lands at x = 185.
            int cursorX = 5 + barWidth - textWidth;
            g.setStrokeStyle(0);
            // Drawn in black when highlighted and in the bar colour otherwise, so the second case
            // hides the line.
            if (highlighted) {
                g.setColor(0);
            } else {
                g.setColor(highlightColor);
            }
            g.drawLine(cursorX, barY + 1, cursorX, barY + 30 - 2);
            redrawCursor = false;
        }
        if (needsRender) {
            renderer.graphics = g;
            renderer.paint();
        }
        if (mapVisible) {
            // Key codes 48 to 57 are the MIDP KEY_NUM0 to KEY_NUM9, so this yields the digit 0 to
            // 9 used to index the glyph maps.
            int key = pendingKey - 48;
            byte digitIndex = (byte) key;
            int glyphCode = 0;
            int xStart = (short) (ScreenConstants.screenWidth - 5);
            int blockHeight = (short) ((ScreenConstants.screenHeight - ScreenConstants.barHeight) - ScreenConstants.topMargin);
            int count = digitCount(digitIndex);
            int cellWidth = renderer.fontHeights[ScreenConstants.mode] + 2;
            int lettersWidth = count * cellWidth;
            // Centres the row of cells; with screen width 240, three letters and a cell width of
            // 14 it gives (235 - 4 - 42) / 2 = 94.
            int startX = (xStart - 4 - lettersWidth) / 2;
            int innerStartX = 0;
            int startY = blockHeight / 3 + 35;
            // Letter index count - u - 1 goes into cell u, so letter 0 lands in the rightmost cell
            // and the row reads right to left.
            for (int u = count - 1; u > -1; u--) {
                switch (tableType) {
                    case 0: {
                        innerStartX = cellWidth - renderer.glyphWidth(ScreenConstants.glyphMapA[digitIndex][count - u - 1]);
                        break;
                    }
                    case 1: {
                        innerStartX = cellWidth - renderer.glyphWidth(ScreenConstants.glyphMapB[digitIndex][count - u - 1]);
                        break;
                    }
                }
                // Half of the space left in the cell, which centres the glyph horizontally.
                innerStartX /= 2;
                if (count - u - 1 == selectedIndex) {
                    g.setColor(selectedColor);
                } else {
                    g.setColor(normalColor);
                }
                g.fillRect(startX + (u * cellWidth), startY, cellWidth, cellWidth);
                g.setColor(borderColor);
                g.drawRect(startX + (u * cellWidth), startY, cellWidth, cellWidth);
                switch (tableType) {
                    case 0: {
                        glyphCode = ScreenConstants.glyphMapA[digitIndex][count - u - 1];
                        break;
                    }
                    case 1: {
                        glyphCode = ScreenConstants.glyphMapB[digitIndex][count - u - 1];
                        break;
                    }
                }
                // Glyph map entries are signed bytes; adding 256 turns -128 to -1 into 128 to 255
                // so they can index glyphOffsets.
                if (glyphCode < 0) {
                    glyphCode += 256;
                }
                g.drawRegion(renderer.fontImage, renderer.glyphOffsets[glyphCode], 0, renderer.glyphWidth(glyphCode), renderer.regionHeights[ScreenConstants.mode], 0, (startX + (u * cellWidth)) + innerStartX, startY - 6, 0);
            }
        }
    }

    /**
     * Returns how many letters the digit key offers in the current table, or 0 if tableType is
     * neither 0 nor 1.
     */
    private int digitCount(byte digitIndex) {
        int count = 0;
        switch (tableType) {
            case 0: {
                count = ScreenConstants.glyphMapA[digitIndex].length;
                break;
            }
            case 1: {
                count = ScreenConstants.glyphMapB[digitIndex].length;
                break;
            }
        }
        return count;
    }

    /**
     * Casting each char to a byte keeps its low 8 bits, and the last slot stays 0, matching
     * loadText, which treats the final byte as outside the text.
     */
    private byte[] buildBytes() {
        int length = textBuffer.length();
        byte[] ret = new byte[length + 1];
        int i;
        for (i = 0; i < length; i++) {
            ret[i] = (byte) textBuffer.charAt(i);
        }
        return ret;
    }

    private void updateText() {
        int startIndex = 0;
        short textLength = (short) 0;
        // With no text, the renderer gets a zero-length range and the cursor moves to the bar's
        // right edge.
        if (textBuffer == null || textBuffer.length() <= 0) {
            this.textWidth = 0;
            renderer.setText(this.recordData, startIndex, textLength);
            renderer.layout();
        } else {
            int dataLen = textBuffer.length();
            shaper.convert(this.recordData, dataLen);
            int i;
            // Walks back from the end, measuring ever longer tails; when a tail gets wider than
            // the bar, it steps one byte forward and shows from there, so only the longest tail
            // that fits is drawn. If all of it fits, no break happens and startIndex stays 0.
            for (i = dataLen; i > 0; i--) {
                textLength = midlet.resources.textWidth(recordData, i - 1, dataLen);
                if (textLength > this.barWidth) {
                    textLength = midlet.resources.textWidth(recordData, i, dataLen);
                    startIndex = i;
                    break;
                }
            }
            this.textWidth = textLength;
            renderer.setText(this.recordData, startIndex, dataLen);
            renderer.layout();
            // Puts the text at the bar's left margin, vertically placed inside the 30 pixel bar.
            renderer.setPosition(5, barY + (30 - (renderer.lineHeight + 10)) / 2);
        }
        needsRender = true;
        repaint();
    }

    private void insertDigit(int key, int pos) {
        byte digitIndex = (byte) (key - 48);
        char letter = ' ';
        // Positions above 1023 are ignored, so the text cannot grow past 1024 characters through
        // this method.
        if (pos > 1023) {
            return;
        }
        switch (tableType) {
            case 0: {
                // A negative byte becomes a char with its sign extended, and buildBytes casts it
                // back to the same byte.
                letter = (char) ScreenConstants.glyphMapA[digitIndex][selectedIndex];
                break;
            }
            case 1: {
                letter = (char) ScreenConstants.glyphMapB[digitIndex][selectedIndex];
                break;
            }
        }
        // The cursor advances only after the text has been rebuilt and laid out.
        textBuffer.insert(pos, letter);
        recordData = null;
        recordData = buildBytes();
        updateText();
        cursorPos++;
    }

    /**
     * Uses the given array as recordData directly rather than rebuilding it, and puts the cursor
     * after the last character.
     */
    public final void loadText(byte data[]) {
        // the last byte of data is not part of the text
        char[] chars = new char[data.length - 1];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) data[i];
        }
        textBuffer.insert(0, chars);
        recordData = data;
        cursorPos = textBuffer.length();
        updateText();
    }

    //create bufferImage
    private void createBufferImage() {
        // Fills the whole screen with bufferColor, then draws the shared background over it.
        bufferImage = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        Graphics g = bufferImage.getGraphics();
        g.setColor(bufferColor);
        g.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
        g.drawImage(ScreenConstants.background, 0, 0, 0);
    }

    protected final void showNotify() {
        createBufferImage();
        if (isNewNote) {
            titleIcon = midlet.resources.loadImage("/content/mth.nn");
        } else {
            titleIcon = midlet.resources.loadImage("/content/mth.en");
        }
        barIcon = midlet.resources.loadImage("/content/mth.su");

        this.bottomBar = midlet.calendar.topBackground;
        this.backgroundImage = midlet.calendar.headerBackground;

        leftIcon = midlet.calendar.backIcon;
        rightIcon = midlet.calendar.greetIcon;
        renderer.setWidth(ScreenConstants.screenWidth - 5 - 5);
        renderer.setAlignment((byte) 1);

        refreshTask = new CursorBlinkTask(this);
        refreshTimer = new Timer();
        mapTimer = new Timer();
        // Schedules refreshTask after 500 ms and then every 500 ms; new timers are made on each
        // show because hideNotify cancels them.
        refreshTimer.schedule(refreshTask, 500L, 500L);
        if (mapVisible) {
            // the letter shown on the keypad map when the screen was hidden
            mapTimer.schedule(new MapHideTask(this), 1000L);
        }
    }

    protected final void hideNotify() {
        refreshTask.cancel();
        refreshTimer.cancel();
        if (mapTimer != null) {
            mapTimer.cancel();
            mapTimer = null;
        }
        // Hiding for any reason other than leaving keeps the text, so coming back to this screen
        // continues the edit.
        if (active) {
            bufferImage = null;
            leftIcon = null;
            rightIcon = null;
            topIcon = null;
            bottomBar = null;
            backgroundImage = null;
            textBuffer = null;
            shaper = null;
            recordData = null;
            cursorPos = 0;
            active = false;
        }
    }

    protected final void keyPressed(int key) {
        byte digitIndex = (byte) (key - 48);
        // Switches back to the notes screen without touching any record; active makes the
        // following hideNotify release the screen's state.
        if (key == -6) {
            // leave without saving
            active = true;
            midlet.display.setCurrent(midlet.calendar.notesScreen);
            return;
        } else if (key != -7 && key != -5) {
            if (key == -8) {
                // delete the character before the cursor
                this.mapVisible = false;
                if (cursorPos != 0) {
                    int newPos = 0 + cursorPos;
                    textBuffer.deleteCharAt(newPos - 1);
                    recordData = null;
                    recordData = buildBytes();
                    updateText();
                    cursorPos--;
                }
                selectedIndex = 0;
                pendingKey = Integer.MAX_VALUE;
                return;
            } else if (key == Canvas.KEY_STAR) {
                renderer.toggleMode();
                updateText();
                repaint();
            }
            if (digitIndex >= 0 && digitIndex <= 9) {
                if (!mapVisible) {
                    selectedIndex = 0;
                    pendingKey = key;
                } else {
                    // Same key again steps to the next letter, wrapping to 0: with three letters,
                    // the presses give indices 1, 2, 0.
                    if (pendingKey == key) {
                        int count = digitCount(digitIndex);
                        if (selectedIndex < count - 1) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 0;
                        }
                    } else {
                        System.out.println("HIDE MAP:" + mapVisible);
                        // A different digit first commits the letter picked for the old key at the
                        // cursor, then starts choosing for the new key.
                        insertDigit(pendingKey, cursorPos);
                        selectedIndex = 0;
                        pendingKey = key;
                    }
                }
                // Each digit press restarts the one-second map timer, so the map stays up while
                // keys keep coming.
                mapTimer.cancel();
                mapTimer = null;
                mapTimer = new Timer();
                mapTimer.schedule(new MapHideTask(this), 1000L);
                mapVisible = true;
                System.out.println("DRAW MAP:" + mapVisible);
                repaint();
            }
        } else {
            // save the entered text, with the letter still shown on the keypad map
            mapTimer.cancel();
            if (mapVisible) {
                // Runs the map task at once, on this thread, so its work happens before the record
                // is saved.
                new MapHideTask(this).run();
            }
            // A length above 1 means at least one character besides the trailing byte; an empty
            // note is not saved and the screen stays.
            if (recordData != null && recordData.length > 1) {
                boolean result;
                if (isNewNote) {
                    System.out.println("NEW SAVED");
                    result = midlet.calendar.notesScreen.addRecord(recordData);
                } else {
                    System.out.println("UPDATED");
                    result = midlet.calendar.notesScreen.saveRecord(recordData);
                }
                // On failure the screen stays as it is, so the text can be saved again.
                if (result) {
                    midlet.display.setCurrent(midlet.calendar.notesScreen);
                } else {
                    System.out.println("ERROR IN RECORDEING DATA!!!");
                }
            }
            return;
        }

    }

    protected final void pointerPressed(int x, int y) {
        midlet.pointerManager.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        midlet.pointerManager.release(x, y);
        byte action = midlet.pointerManager.getAction();
        // pointer actions are handled as key presses
        switch (action) {
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
        }
    }

    protected final void keyReleased(int i) {
    }

    protected final void keyRepeated(int i) {
    }

    /**
     * Static helpers let other classes in the package reach private state; some, like this one,
     * ignore their second argument and always set a fixed value.
     */
    static boolean hideMap(InputCanvas canvas, boolean visible) {
        canvas.mapVisible = false;
        return false;
    }

    static boolean isMapVisible(InputCanvas canvas) {
        return canvas.mapVisible;
    }

    static int getPendingKey(InputCanvas canvas) {
        return canvas.pendingKey;
    }

    static int getCursorPos(InputCanvas canvas) {
        return canvas.cursorPos;
    }

    static void commitDigit(InputCanvas canvas, int key, int pos) {
        canvas.insertDigit(key, pos);
    }

    static int resetSelection(InputCanvas canvas, int index) {
        canvas.selectedIndex = 0;
        return 0;
    }

    static boolean setHighlighted(InputCanvas canvas, boolean highlighted) {
        canvas.highlighted = highlighted;
        return highlighted;
    }

    static boolean isHighlighted(InputCanvas canvas) {
        return canvas.highlighted;
    }

    static boolean requestCursorRedraw(InputCanvas canvas, boolean redraw) {
        canvas.redrawCursor = true;
        return true;
    }
}
