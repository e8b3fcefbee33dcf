package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityListCanvas extends Canvas {

    private Nafahat app;
    private FontRenderer renderer;
    private Font font;
    private ItemStore itemStore;
    private LetterShaper shaper;

    private short rowHeight = 35;
    private byte[][] items = null;
    private short itemX = 10;
    private short itemY = 10;
    private short panelX;
    private short panelY;
    private short innerX;
    private short innerY;
    private short panelWidth;
    private short panelHeight;
    private short innerWidth;
    private short innerHeight;
    private Image closeIcon = null;

    private byte[] currentKeys;
    private byte[] savedKeys;
    private byte[] inputBuffer;
    private byte[] inputHistoryBuffer;
    private short maxInputLength = 0;
    private int keyCount = 4;
    private int selectedKey = keyCount - 1;
    private int pressedKey = -1;
    private byte inputLength = 0;
    private int savedKeyCount;
    private int savedSelection;
    private int inputCode = 0;

    private byte[] keyTable3 = {'s', '\0', '\"', 't'};
    private byte[] keyTable2 = {'#', '&', '\u0004', '*'};
    private byte[] keyTable6 = {'\u0007', '0', '4', '8'};
    private byte[] keyTable5 = {'\n', ';', '\f', '=', '?'};
    private byte[] keyTable4 = {'A', 'C', 'F', 'J'};
    private byte[] keyTable9 = {'N', 'R', 'U', 'Y'};
    private byte[] keyTable8 = {']', '`', 'd', 'h', 'l', '\u0014'};
    private byte[] keyTable7 = {'\u0017', '\u001a', '\u001c', '\u001e'};

    private boolean idle = true;
    private boolean loading = false;
    private boolean headerDirty = false;
    private boolean panelDirty = true;
    private boolean listDirty = true;
    private boolean backgroundDirty = true;
    private boolean cursorVisible = false;
    private boolean inputDirty = true;
    private boolean hasNewKey = false;
    private boolean keyJustAdded = false;
    private boolean selectionMoved = false;
    private boolean firstPaint = true;
    private boolean needsRefresh = true;
    private boolean blinkOn = false;

    boolean layoutDirty = false;

    private short arcOffset = 0;
    private int cellColor = 0x6fc0dd;
    private int selectedCellColor = 0x3299b9;
    private int borderColor = 0x106681;
    private int backgroundColor = 0xaddff6;
    private int textColor = 0x83b8c4;
    private int lineColor = 0x106681;
    private int accentColor = 0xe0f0ed;

    private Timer timer;
    private CursorTask refreshTask;
    private ScrollTask previewTask;
    private RefreshTask blinkTask;

    private short previewPeriod = 200;
    private boolean previewPending = false;

    private Image bottomLeftImage;
    private Image bottomRightImage;
    private Image bottomCenterImage;


    private short currentItem = 1;
    private short itemWidth = 100;
    private short visibleCount = 4;
    private short itemCount = 0;
    private short visibleRow = 1;
    private short firstVisible = 1;
    private Image[] rowImages;

    private boolean leavingForCalendar = false;

    public CityListCanvas(Nafahat app, FontRenderer prevRenderer, DigitRenderer textRenderer) {
        this.app = app;
        this.renderer = prevRenderer;
        font = Font.getFont(0x40, 0, 0);

        timer = new Timer();
        setFullScreenMode(true);
    }

    private void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private void startRefreshTask() {
        cancelRefreshTask();
        if (refreshTask == null) {
            refreshTask = new CursorTask(this);

        }
    }

    private void cancelPreviewTask() {
        if (previewTask != null) {
            previewTask.cancel();
            previewTask = null;
        }
    }

    private void cancelBlinkTask() {
        if (blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    private void startBlinkTask() {
        cancelBlinkTask();
        if (blinkTask == null) {
            blinkTask = new RefreshTask(this);
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {

        if (firstPaint) {
            if (loading) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
                g.setColor(textColor);
                g.drawString("Loading ...", (ScreenConstants.screenWidth - Font.getDefaultFont().stringWidth("Loading ...")) / 2, (ScreenConstants.screenHeight - 50) / 2 - 30, 0);

                int i = 0;
                int j1 = 0xff;
                int k1 = 0xff;
                do {
                    if (i >= 220) {
                        break;
                    }
                    g.setColor(0xff, j1, k1);
                    g.fillArc((ScreenConstants.screenWidth - 50) / 2, (ScreenConstants.screenHeight - 50) / 2, 50, 50, i + arcOffset, 6);
                    i += 6;
                    j1 -= 3;
                    k1 -= 6;
                } while (true);
                g.setColor(backgroundColor);
                g.fillArc((ScreenConstants.screenWidth - 25) / 2, (ScreenConstants.screenHeight - 25) / 2, 25, 25, 0, 360);

            } else {
                // first paint: start loading the items in the background and animate meanwhile
                g.setColor(backgroundColor);
                g.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
                new Thread(new ItemLoader(this)).start();
                loading = true;
                timer.schedule(new LoadingAnimation(this), 10L);
            }
            return;
        }
        if(needsRefresh) {
            buildRowImages();
        }

        if (backgroundDirty) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);

        }
        if (panelDirty) {
                g.setColor(accentColor);
                g.fillRect(panelX, 0, panelWidth, panelHeight);
                g.setColor(lineColor);
                g.drawRoundRect(panelX, 0, panelWidth, panelHeight, 2, 2);
                g.drawImage(this.closeIcon, panelX + panelWidth - closeIcon.getWidth() + 1, 2, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);


                renderer.multiLine = false;
                setRenderArea((short) (panelWidth - closeIcon.getWidth() - 8), (short) (panelHeight - 4), accentColor);
                renderer.setText(inputBuffer, 0, inputLength);
                renderer.render();

                Image digitImage;
                if ((digitImage = renderer.getImage()) != null)
                    g.drawImage(digitImage, panelX + 3, 2, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

                g.drawRoundRect(panelX + 2, 2, panelWidth - closeIcon.getWidth() - 5, panelHeight - 4, 2, 2);

                panelDirty = !panelDirty;

        }

        if (listDirty) {
            drawItemList(g);
            listDirty = !listDirty;
        }

        if (previewPending && previewTask != null) {
                previewPending = false;
                setRenderArea(this.itemWidth, rowHeight, textColor);
                renderer.setText(previewTask.frames, previewTask.frameIndex, previewTask.frameValue);
                renderer.render();
                g.drawImage(renderer.getImage(), itemX, rowHeight * (visibleRow - 1) + itemY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
            previewPending = false;
        }

        if (headerDirty) {
                if (cursorVisible) {
                    g.setColor(0x000000);
                    g.setFont(font);
                    g.fillRect(panelX + panelWidth - closeIcon.getWidth() - inputCode - 6, 4, 2, 28);
                } else {
                    g.setColor(accentColor);
                    g.setFont(font);
                    g.fillRect(panelX + panelWidth - closeIcon.getWidth() - inputCode - 6, 4, 2, 28);
                }
                headerDirty = false;

        }
        if (blinkOn) {
            drawKeyPad(g);
        }

        if (backgroundDirty) {
            g.drawImage(this.bottomLeftImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

            g.drawImage(this.bottomCenterImage, 0, (ScreenConstants.barHeight - this.bottomCenterImage.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);


            g.drawImage(this.bottomRightImage, this.bottomLeftImage.getWidth() - this.bottomRightImage.getWidth(), (ScreenConstants.barHeight - this.bottomCenterImage.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

           backgroundDirty = !backgroundDirty;
        }

    }

    private void buildRowImages(){
        itemCount = (short) items.length;
        rowImages = null;

        rowImages = new Image[visibleCount];
        short index = 0;
        if(visibleCount+firstVisible-1>itemCount){
            firstVisible=(short)(itemCount-visibleCount+1);
            visibleRow=(short)(currentItem-firstVisible+1);
        }
            byte[] visibleBuffer;
            renderer.multiLine = false;
            for (short row = (short) (firstVisible - 1); row < firstVisible - 1 + visibleCount; row++) {
                short vLen = fitLength(items[row], 0, items[row].length, (short) this.itemWidth);
                visibleBuffer = new byte[vLen];
                System.arraycopy(items[row], 0, visibleBuffer, 0, vLen);
                setRenderArea((short) (itemWidth - 3), rowHeight, backgroundColor);
                renderer.setText(visibleBuffer, 0, visibleBuffer.length);
                renderer.render();
                rowImages[index] = renderer.getImage();
                index++;
            }
        needsRefresh=false;
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode==-6) {
            leavingForCalendar = true;
            app.display.setCurrent(app.calendar);
            return;
        } else if (keyCode == -7) {
            openCalendar();
            return;
        }
        int action;
        if (keyCode >= '0' && keyCode <= '9') {
            action = -100;
        } else {
            action = getGameAction(keyCode);
        }
        switch (action) {
            case UP:
                if (itemCount <= 0)
                    return;
                listDirty = true;
                if (currentItem == firstVisible) {
                    if (currentItem != 1) {
                        currentItem--;
                        firstVisible--;
                    } else {
                        currentItem = itemCount;
                        firstVisible = (short) (itemCount - visibleCount + 1);
                        visibleRow = visibleCount;
                    }
                    needsRefresh = true;
                } else {
                    currentItem--;
                    visibleRow--;
                }
                repaint();
                return;
            case DOWN:
                if (itemCount <= 0)
                    return;
                listDirty = true;
                if (visibleRow >= visibleCount) {
                    if (currentItem != itemCount) {
                        currentItem++;
                        firstVisible++;
                    } else {
                        currentItem = 1;
                        firstVisible = 1;
                        visibleRow = 1;
                    }
                    needsRefresh = true;
                } else {
                    currentItem++;
                    visibleRow++;
                }
                repaint();
                return;
            case FIRE:
                openCalendar();
                return;
            default:
                if (
                        (keyCode <= 49 && keyCode != 48) || keyCode == pressedKey
                                || inputCode > maxInputLength) {
                    if (
                            (keyCode != pressedKey && getGameAction(keyCode) != Canvas.LEFT)
                                    || pressedKey <= 49
                                    || pressedKey >= 58
                                    || inputCode > maxInputLength
                            ) {
                        if (getGameAction(keyCode) == Canvas.RIGHT
                                && pressedKey > 49
                                && pressedKey < 58
                                && inputCode <= maxInputLength) {
                            // move the selection to the next letter of the same key
                            selectedKey++;
                            if (selectedKey >= keyCount) {
                                selectedKey = 0;
                            }
                            selectionMoved = true;
                            cancelRefreshTask();
                            idle = false;

                            startBlinkTask();
                            timer.schedule(blinkTask, 1000L);

                            blinkOn = true;
                            repaint();
                        } else if (keyCode == -8 && !selectionMoved) {
                            if (inputLength == 0) {
                                keyJustAdded = false;
                                hasNewKey = false;
                                inputDirty = true;
                            } else {
                                inputLength--;

                                System.arraycopy(inputHistoryBuffer, 0, inputBuffer, 0, inputLength);

                                shaper.convert(inputBuffer, inputLength);
                                computeInputCode();

                                keyJustAdded = false;
                                hasNewKey = false;
                                inputDirty = true;
                                listDirty = true;

                                applyInput();
                            }
                        }
                    } else {
                        // move the selection to the previous letter of the same key
                        selectedKey--;
                        if (selectedKey < 0) {
                            selectedKey = keyCount - 1;
                        }
                        selectionMoved = true;
                        cancelRefreshTask();
                        idle = false;

                        startBlinkTask();
                        timer.schedule(blinkTask, 1000L);

                        blinkOn = true;
                        repaint();
                    }
                } else if ((keyCode != 48 || inputLength != 0) && keyCode <= 57) {

                    if (pressedKey != -1) {
                        hasNewKey = true;
                        keyJustAdded = true;


                        savedKeys = currentKeys;
                        savedSelection = selectedKey;
                        savedKeyCount = keyCount;
                    }
                    switch (keyCode) {
                        case 48:
                            pressedKey = 48;
                            break;
                        case 50:
                            currentKeys = keyTable2;
                            pressedKey = 50;
                            break;
                        case 51:
                            currentKeys = keyTable3;
                            pressedKey = 51;
                            break;
                        case 52:
                            currentKeys = keyTable4;
                            pressedKey = 52;
                            break;
                        case 53:
                            currentKeys = keyTable5;
                            pressedKey = 53;
                            break;
                        case 54:
                            currentKeys = keyTable6;
                            pressedKey = 54;
                            break;
                        case 55:
                            currentKeys = keyTable7;
                            pressedKey = 55;
                            break;
                        case 56:
                            currentKeys = keyTable8;
                            pressedKey = 56;
                            break;
                        case 57:
                            currentKeys = keyTable9;
                            pressedKey = 57;
                            break;
                        default:
                            break;
                    }

                    keyCount = currentKeys.length;

                    selectedKey = keyCount - 1;

                    cancelRefreshTask();
                    idle = false;

                    cancelBlinkTask();
                    if (keyCode != 48) {

                        selectionMoved = true;

                        startBlinkTask();
                        timer.schedule(blinkTask, 1000L);

                    } else {
                        hasNewKey = true;
                        inputDirty = true;
                        keyJustAdded = false;
                    }
                    if (keyCode != 48) {

                        blinkOn = true;
                    }
                    applyInput();
                }

                if (blinkOn)
                {
                    repaint();
                }
                return;
        }

    }


    protected final void pointerPressed(int x, int y) {
        app.pointerManager.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        app.pointerManager.release(x, y);

        switch (app.pointerManager.getAction()) {
            case 31:
                this.keyPressed(-6);
                return;
            case 32:
                this.keyPressed(-5);
                return;
            case 33:
                this.keyPressed(-7);
                break;
            default:
                break;
        }

    }

    private void openCalendar() {
        ScreenConstants.cityIndex = this.currentItem;
        ScreenConstants.cityName = this.items[this.currentItem-1];

        app.display.setCurrent(app.calendar);
    }

    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    private void drawItemList(javax.microedition.lcdui.Graphics g) {
        Image itemImage = null;
        cancelPreviewTask();

        g.setColor(backgroundColor);
        g.fillRect(innerX, innerY, innerWidth, innerHeight);
        g.setColor(lineColor);
        g.drawRoundRect(innerX, innerY, innerWidth, innerHeight, 2, 2);
        for (int j = firstVisible - 1; j < items.length && j < (visibleCount + (firstVisible - 1)); j++) {

            if (j == currentItem - 1) {
                byte[] vItem;
                short vLen;
                vLen = fitLength(items[j], 0, items[j].length, (short) itemWidth);

                if (vLen != items[j].length) {
                    // the selected item does not fit, so it is scrolled by a timer
                    vItem = new byte[vLen];
                    System.arraycopy(items[j], 0, vItem, 0, vLen);
                    cancelPreviewTask();
                    if (previewTask == null) {
                        previewTask = new ScrollTask(this);
                    }
                    previewTask.frames = items[j];
                    previewTask.frameIndex = 0;
                    previewTask.frameValue = vLen;
                    timer.schedule(previewTask, 500, previewPeriod);
                } else {
                    vItem = new byte[vLen];
                    System.arraycopy(items[j], 0, vItem, 0, vLen);
                }
                setRenderArea((short) (itemWidth - 3), rowHeight, textColor);
                renderer.setText(vItem, 0, vItem.length);
                renderer.render();
                itemImage = renderer.getImage();
            } else {
                itemImage = rowImages[j - firstVisible + 1];
            }
            g.drawImage(itemImage, itemX, itemY + rowHeight * (j - (firstVisible - 1)), javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);

        }
    }

    private void computeInputCode() {
        inputCode = app.resources.textWidth(inputBuffer, 0, inputLength);
    }


    private void drawKeyPad(javax.microedition.lcdui.Graphics g) {
        int rowLeft;
        int keyWidth, keyTop;

        blinkOn = !blinkOn;

        if (!inputDirty || keyJustAdded) {
            keyWidth = renderer.fontHeights[ScreenConstants.mode] + 2;
            rowLeft = (innerWidth - 4 - keyCount * keyWidth) / 2;
            keyTop = innerHeight / 3 + innerY;

            // letters of the pressed key, drawn right to left
            for (int i = 0; i < keyCount && currentKeys != null; i++) {

                int widthDiff = (keyWidth - renderer.glyphWidth((int) currentKeys[keyCount - i - 1])) / 2;

                if (i == selectedKey) {
                    g.setColor(selectedCellColor);
                    g.fillRect(rowLeft + i * keyWidth, keyTop, keyWidth, keyWidth);
                } else {
                    g.setColor(cellColor);
                    g.fillRect(rowLeft + i * keyWidth, keyTop, keyWidth, keyWidth);
                }

                g.setColor(borderColor);
                g.drawRect(rowLeft + i * keyWidth, keyTop, keyWidth, keyWidth);

                byte glyph = currentKeys[keyCount - i - 1];
                g.drawRegion(renderer.fontImage,
                        renderer.glyphOffsets[glyph],
                        0,
                        renderer.glyphWidth((int) glyph),
                        renderer.regionHeights[ScreenConstants.mode],
                        0,
                        rowLeft + i * keyWidth + widthDiff,
                        keyTop - 6,
                        javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
            }

            if (keyJustAdded) {
                keyJustAdded = false;
            }
        }
        applyInput();

    }

    public final void applyInput() {

        if (!inputDirty && !hasNewKey) {
            return;
        }
        if (currentKeys != null) {

            if (hasNewKey) {

                if (selectionMoved) {
                    if (pressedKey == 48) {
                        inputHistoryBuffer[inputLength] = savedKeys[savedKeyCount - savedSelection - 1];
                        inputLength++;
                        selectionMoved = false;
                    }
                }

                inputHistoryBuffer[inputLength] = pressedKey != 48 ? savedKeys[savedKeyCount - savedSelection - 1] : (byte) 93;

                inputLength++;

                if (!selectionMoved) {

                    keyJustAdded = true;

                }
                if (pressedKey == 48) {
                    pressedKey = -1;
                }
            }
        }


        hasNewKey = false;
        inputDirty = false;


        System.arraycopy(inputHistoryBuffer, 0, inputBuffer, 0, inputLength);

        shaper.convert(inputBuffer, inputLength);

        computeInputCode();

        byte[] vInput = new byte[inputLength];
        System.arraycopy(inputBuffer, 0, vInput, 0, inputLength);

        // jump to the first item matching the typed text
        short j = itemStore.findPrefix(vInput, items);
        if (j == -1) {
            if (inputLength == 0) {
                firstVisible = 1;
                currentItem = 1;
                visibleRow = 1;
                needsRefresh = true;
            }
        } else {
            firstVisible = (short) (j + 1);
            currentItem = (short) (j + 1);
            visibleRow = 1;
            needsRefresh = true;

        }
        panelDirty = true;
        listDirty = true;
        backgroundDirty = true;
        repaint();
    }

    private short fitLength(byte[] src, int start, int initLastIndex, int width) {
        int preoffset = width;

        if (app.resources.textWidth(src, start, initLastIndex) > preoffset) {

            int lastIndex = start + 1;
            while (lastIndex < initLastIndex && app.resources.textWidth(src, start, lastIndex) <= preoffset)
            {
                lastIndex++;

            }
            return (short) (lastIndex - 1);
        } else {
            return (short) initLastIndex;
        }
    }


    private void setRenderArea(short width,short height,int bg){
        renderer.setWidth(width);
        renderer.lineHeight=(byte) height;
        renderer.setHeight(height);
        renderer.textColor=bg;
        renderer.setAlignment((byte)(1));
    }

    protected final void showNotify() {
        shaper = new LetterShaper();
        startRefreshTask();
        timer.schedule(refreshTask, 1000, 1000);
    }

    protected final void hideNotify() {
        if (leavingForCalendar) {
            closeIcon = null;
            items = null;
            itemStore = null;

            cancelRefreshTask();
            cancelPreviewTask();
            cancelBlinkTask();


            shaper = null;

            renderer.lineHeight=(byte) (renderer.fontHeights[ScreenConstants.mode] + 2);

            leavingForCalendar = false;
        }
    }

    public final void loadItems() {
        itemStore = new ItemStore(app);

        int x;
        byte[][] vItem;

        vItem = itemStore.loadItems("/", "Items");
        items = vItem;
        itemCount = (short) items.length;
        try {
            try {
                  bottomLeftImage = app.calendar.topBackground;
                  bottomCenterImage = app.calendar.backIcon;
                  bottomRightImage = app.calendar.okIcon;
                  byte[] vCloseData = app.resources.loadPngData("/t2");
                  closeIcon = Image.createImage(vCloseData, 0, vCloseData.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

            x = ScreenConstants.barHeight;
            if (ScreenConstants.keypadLayout == 0)
            {
                keyTable3 = new byte[]{'s', '\0', '\"', 't'};
                keyTable2 = new byte[]{'#', '&', '\u0004', '*'};
                keyTable6 = new byte[]{'\u0007', '0', '4', '8'};
                keyTable5 = new byte[]{'\n', ';', '\f', '=', '?'};
                keyTable4 = new byte[]{'A', 'C', 'F', 'J'};
                keyTable9 = new byte[]{'N', 'R', 'U', 'Y'};
                keyTable8 = new byte[]{']', '`', 'd', 'h', 'l', '\u0014'};
                keyTable7 = new byte[]{'\u0017', '\u001a', '\u001c', '\u001e'};
            } else {
                keyTable3 = new byte[]{'\0', '\"', '#', '&', '\u0004', '*'};
                keyTable2 = new byte[]{'\u0007', '0', '4', '8'};
                keyTable6 = new byte[]{'\n', ';', '\f', '=', '?'};
                keyTable5 = new byte[]{'A', 'C', 'F', 'J'};
                keyTable4 = new byte[]{'N', 'R', 'U', 'Y'};
                keyTable9 = new byte[]{']', '`', 'd', 'h', 'l'};
                keyTable8 = new byte[]{'\u0014', '\u0017', '\u001c'};
                keyTable7 = new byte[]{'\u001a', '\u001e', 's'};
            }
            renderer.lineHeight=(byte) rowHeight;
            itemWidth =(short)( ScreenConstants.screenWidth - 25);

            panelX = (short) (0 + 2);
            panelY = (short) (0 + 0);
            panelWidth = (short) (ScreenConstants.screenWidth-5);
            panelHeight = (short) (rowHeight);

            innerX = (short) (0 + 2);
            innerY = (short) (0 + panelHeight + 2);
            innerWidth = (short) (ScreenConstants.screenWidth-5);
            innerHeight = (short) (ScreenConstants.screenHeight -x - innerY);

            short rows = (short) (innerHeight / rowHeight);
            if (rows > this.items.length)
                visibleCount = (short) this.items.length;
            else
                visibleCount = rows;

            short top = (short) (innerY+ (innerHeight - visibleCount * rowHeight)/2);


            itemX = 5;
            itemY = top;
            itemWidth = (short)(ScreenConstants.screenWidth -10);


            renderer.setWidth(ScreenConstants.screenWidth);
            renderer.setAlignment((byte)1);
            renderer.setPosition(0,0);


            currentKeys = null;

            hasNewKey = false;
            keyJustAdded = false;
            selectionMoved = false;
            inputDirty = true;

            maxInputLength = (short) (panelWidth - closeIcon.getWidth() - 2 - 15);

            inputBuffer = new byte[maxInputLength];
            inputHistoryBuffer = new byte[maxInputLength];
            inputLength = 0;

            savedSelection = 0;
            savedKeyCount = 0;
            inputCode = 0;

            visibleRow = 1;
            firstVisible = 1;
            currentItem = 1;
            headerDirty = true;
            listDirty = true;
            panelDirty = true;
            backgroundDirty = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        short startItem = ScreenConstants.cityIndex;
        firstVisible=startItem;
        currentItem=startItem;
        visibleRow=1;
        buildRowImages();
        firstPaint = false;
    }

    static boolean isFirstPaint(CityListCanvas canvas) {
        return canvas.firstPaint;
    }

    static boolean setHeaderDirty(CityListCanvas canvas, boolean value) {
        canvas.headerDirty = true;
        return true;
    }

    static boolean setCursorVisible(CityListCanvas canvas, boolean cursorVisible) {
        canvas.cursorVisible = cursorVisible;
        return cursorVisible;
    }

    static boolean isCursorVisible(CityListCanvas canvas) {
        return canvas.cursorVisible;
    }

    static boolean isIdle(CityListCanvas canvas) {
        return canvas.idle;
    }

    static boolean setPreviewPending(CityListCanvas canvas, boolean value) {
        canvas.previewPending = true;
        return true;
    }

    static short getItemWidth(CityListCanvas canvas) {
        return canvas.itemWidth;
    }

    static short fitLength(CityListCanvas canvas, byte[] src, int start, int end, int width) {
        return canvas.fitLength(src, start, end, width);
    }

    static byte[] setSavedKeys(CityListCanvas canvas, byte[] savedKeys) {
        canvas.savedKeys = savedKeys;
        return savedKeys;
    }

    static byte[] getCurrentKeys(CityListCanvas canvas) {
        return canvas.currentKeys;
    }

    static int setSavedKeyCount(CityListCanvas canvas, int savedKeyCount) {
        canvas.savedKeyCount = savedKeyCount;
        return savedKeyCount;
    }

    static int getKeyCount(CityListCanvas canvas) {
        return canvas.keyCount;
    }

    static int setSavedSelection(CityListCanvas canvas, int savedSelection) {
        canvas.savedSelection = savedSelection;
        return savedSelection;
    }

    static int getSelectedKey(CityListCanvas canvas) {
        return canvas.selectedKey;
    }

    static boolean setHasNewKey(CityListCanvas canvas, boolean value) {
        canvas.hasNewKey = true;
        return true;
    }

    static boolean setInputDirty(CityListCanvas canvas, boolean value) {
        canvas.inputDirty = true;
        return true;
    }

    static boolean setSelectionMoved(CityListCanvas canvas, boolean value) {
        canvas.selectionMoved = false;
        return false;
    }

    static boolean setKeyJustAdded(CityListCanvas canvas, boolean value) {
        canvas.keyJustAdded = false;
        return false;
    }

    static int setPressedKey(CityListCanvas canvas, int value) {
        canvas.pressedKey = -1;
        return -1;
    }

    static boolean setBlinkOn(CityListCanvas canvas, boolean value) {
        canvas.blinkOn = false;
        return false;
    }

    static boolean setIdle(CityListCanvas canvas, boolean value) {
        canvas.idle = true;
        return true;
    }

    static void restartRefreshTask(CityListCanvas canvas) {
        canvas.startRefreshTask();
    }

    static CursorTask getRefreshTask(CityListCanvas canvas) {
        return canvas.refreshTask;
    }

    static Timer getTimer(CityListCanvas canvas) {
        return canvas.timer;
    }

    static short getArcOffset(CityListCanvas canvas) {
        return canvas.arcOffset;
    }

    static short resetArcOffset(CityListCanvas canvas, short value) {
        canvas.arcOffset = 0;
        return 0;
    }

    static short advanceArcOffset(CityListCanvas canvas, int value) {
        return canvas.arcOffset += 6;
    }

    static boolean setLoading(CityListCanvas canvas, boolean value) {
        canvas.loading = false;
        return false;
    }

}
