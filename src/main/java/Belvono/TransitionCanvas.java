/*
 * Shows a series of images one at a time, each overlaid by black covers shaped by a transition
 * mode, then moves on to a spinner or to the host's calendar. The first paint measures the screen,
 * tiles /mth.tl into backBuffer and calls startTransition. startTransition loads the current
 * image, sets the geometry for transitionMode and starts an AnimationThread given this canvas. The
 * accessors at the end are the only way other classes reach that private geometry, and paint draws
 * the covers from it. A key press advances only once transitionDone is set; after the last image
 * it calls finishSession or starts SpinTask and SplashLoader.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TransitionCanvas extends Canvas
{
    Nafahat host;
    /**
     * Reset to 10 by every startTransition. The single-edge modes raise it to 11 when the screen
     * side is not a multiple of 10.
     */
    private int cellSize = 10;
    private int diamondB;
    private int diamondC;
    private int diamondD;
    private int diamondE;
    private int diamondF;
    private int diamondG;
    private int diamondH;
    private int diamondI;
    private int screenWidth;
    private int screenHeight;
    private int cellRows;
    private int cellCols;
    /**
     * Where paint places the cover, with a meaning that depends on the mode. In MODE_LEFT_RIGHT
     * and MODE_TOP_BOTTOM it is where the second cover starts.
     */
    private int offsetX;
    private int offsetY;
    private int wipeWidth;
    private int wipeHeight;
    private int transitionMode;
    /**
     * Number of stripes in MODE_COLUMNS and MODE_ROWS: 5, or 6 when the screen side leaves a
     * remainder.
     */
    private int stripeCount;
    /**
     * Spacing between column stripes (cellsBase) and between row stripes (stripeStep).
     */
    private int cellsBase;
    private int stripeStep;
    /**
     * Tiled background, taller than the screen by ScreenConstants.lineGap, drawn at 0,0 beneath
     * each image.
     */
    private Image backBuffer;
    static int MODE_LEFT = 0;
    static int MODE_LEFT_RIGHT = 1;
    static int MODE_TOP = 2;
    static int MODE_TOP_BOTTOM = 3;
    static int MODE_COLUMNS = 4;
    static int MODE_ROWS = 5;
    static int MODE_BOTTOM = 6;
    static int MODE_TOP_ONLY = 7;
    static int MODE_NONE = -1;
    static int MODE_RIGHT = 8;
    static int MODE_LEFT_ONLY = 9;
    static int MODE_DIAMOND = 10;
    
    private int delay = 40;
    /**
     * Gates key presses. It is set directly only for MODE_NONE, otherwise only through
     * setTransitionDone.
     */
    private boolean transitionDone;
    private boolean firstPaint;
    private int frameDelay = 0;
    private String[] framePaths;
    private short frameIndex = 0;
    private short initialAngle = 0;
    /**
     * Fill colour per image, read at frameIndex on every paint, so setFrameColors must be called
     * before the first paint with an entry for every image.
     */
    private int[] frameColors;
    private int[] modeSequence;
    private boolean useSequence = false;
    private Image frameImage;
    /**
     * Start angle in degrees added to every spinner arc; package-visible.
     */
    short arcOffset = 360;
    private Timer timer;
    /**
     * Once set, paint draws only the spinner and key presses are ignored.
     */
    private boolean finishing;
    
    /**
     * modes[i] is the transition for image i, so modes must be non-empty and at least as long as
     * imagePaths. Screen size is read on the first paint, not here.
     */
    public TransitionCanvas(Nafahat mainApp, String[] imagePaths, int cols, int rows, int[] modes)
    {
        this.stripeCount = 5;
        this.transitionMode = MODE_NONE;
        this.firstPaint = true;
        this.frameIndex = 0;
        this.finishing = false;
        this.backBuffer = null;
        this.host = mainApp;
        this.useSequence = true;
        this.modeSequence = modes;
        this.transitionMode = modes[0];
        this.framePaths = imagePaths;
        this.cellSize = 10;
        this.delay = 60;
        setFullScreenMode(true);
        this.frameIndex = 0;
    }
    
    final void setFrameColors(int[] colors)
    {
        this.frameColors = colors;
    }
    
    /**
     * Clears to (62, 134, 158) and centres Loading ... 20 px below the outer circle. It then draws
     * 37 six-degree arcs from arcOffset, spanning 222 degrees, each one step lighter than the
     * last, from (26, 98, 122) up to (62, 134, 158), so the tail fades into the background. The
     * inner disc is filled in the background colour last, which turns the wedges into a ring. With
     * paint's arguments the centre is at height/2 - 30 and the outer size is 60, so the text sits
     * at height/2 + 20.
     */
    private void drawLoadingSpinner(final Graphics graphics, final int centerX, final int centerY, final int outerSize, final int innerSize, final int red, final int green, final int blue)
    {
        final int stringWidth = Font.getDefaultFont().stringWidth("Loading ...");
        graphics.setColor(62, 134, 158);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int red2 = 26;
        int green2 = 98;
        int blue2 = 122;
        graphics.setColor(132, 204, 228);
        graphics.drawString("Loading ...", (this.screenWidth - stringWidth) / 2, centerY + outerSize / 2 + 20, 0);
        for (int j = 0; j <= 216; j += 6)
        {
            graphics.setColor(red2, green2, blue2);
            graphics.fillArc(centerX - outerSize / 2, centerY - outerSize / 2, outerSize, outerSize, j + this.arcOffset, 6);
            ++red2;
            ++green2;
            ++blue2;
        }
        graphics.setColor(62, 134, 158);
        graphics.fillArc(centerX - innerSize / 2, centerY - innerSize / 2, innerSize, innerSize, 0, 360);
    }
    
    /**
     * Draws in layers: fill colour, backBuffer, the centred image, then black covers for the
     * current mode. The first paint does its setup and then draws the first frame.
     */
    protected final void paint(final Graphics graphics)
    {
        if (this.firstPaint)
        {
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            ScreenConstants.screenWidth = this.screenWidth;
            ScreenConstants.screenHeight = this.screenHeight;
            this.backBuffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight + ScreenConstants.lineGap);
            final Image loadImage = this.host.resources.loadImage("/mth.tl");
            // One column and one row beyond what fits carry the tiles past the right and bottom
            // edges. Every cell uses tile 1, the first tile of the image; since the tile size
            // equals the image size, that tile is the whole image.
            final TiledLayer tiledLayer = new TiledLayer(this.backBuffer.getWidth() / loadImage.getWidth() + 1, this.backBuffer.getHeight() / loadImage.getHeight() + 1, loadImage, loadImage.getWidth(), loadImage.getHeight());
            tiledLayer.setPosition(0, 0);
            tiledLayer.fillCells(0, 0, tiledLayer.getColumns(), tiledLayer.getRows(), 1);
            tiledLayer.paint(this.backBuffer.getGraphics());
            this.startTransition();
            this.firstPaint = false;
        }
        else if (this.finishing)
        {
            this.drawLoadingSpinner(graphics, this.screenWidth / 2, this.screenHeight / 2 - 30, 60, 40, 62, 134, 158);
            return;
        }
        graphics.setColor(this.frameColors[this.frameIndex]);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.backBuffer != null)
        {
            graphics.drawImage(this.backBuffer, 0, 0, 0);
        }
        graphics.drawImage(this.frameImage, (this.screenWidth - this.frameImage.getWidth()) / 2, (this.screenHeight - this.frameImage.getHeight()) / 2, 0);
        // One cover of wipeWidth at offsetX, full height; on a 240-px screen it starts at x 20 and
        // ends at x 220.
        if (this.transitionMode == MODE_LEFT && this.wipeWidth > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(this.offsetX, this.offsetY, this.wipeWidth, this.screenHeight);
        }
        // A cover from the left edge and one from offsetX, each wipeWidth wide; on 240 px these
        // span 0 to 100 and 140 to 240.
        if (this.transitionMode == MODE_LEFT_RIGHT && this.wipeWidth > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.wipeWidth, this.screenHeight);
            graphics.fillRect(this.offsetX, 0, this.wipeWidth, this.screenHeight);
        }
        if (this.transitionMode == MODE_TOP && this.wipeHeight > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(this.offsetX, this.offsetY, this.screenWidth, this.wipeHeight);
        }
        // On a 320-px screen the covers span 0 to 140 and 180 to 320.
        if (this.transitionMode == MODE_TOP_BOTTOM && this.wipeHeight > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.wipeHeight);
            graphics.fillRect(0, this.offsetY, this.screenWidth, this.wipeHeight);
        }
        // stripeCount columns of wipeWidth, spaced cellsBase apart from offsetX.
        if (this.transitionMode == MODE_COLUMNS && this.wipeWidth > 0)
        {
            graphics.setColor(0);
            for (int i = 0; i < this.stripeCount; ++i)
            {
                graphics.fillRect(this.offsetX + i * this.cellsBase, 0, this.wipeWidth, this.screenHeight);
            }
        }
        if (this.transitionMode == MODE_ROWS)
        {
            this.drawStripes(graphics);
        }
        if (this.transitionMode == MODE_BOTTOM && this.wipeHeight > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, this.offsetY, this.screenWidth, this.wipeHeight);
        }
        if (this.transitionMode == MODE_TOP_ONLY && this.wipeHeight > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.wipeHeight);
        }
        if (this.transitionMode == MODE_RIGHT && this.wipeWidth > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(this.offsetX, 0, this.wipeWidth, this.screenHeight);
        }
        if (this.transitionMode == MODE_LEFT_ONLY && this.wipeWidth > 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.wipeWidth, this.screenHeight);
        }
        if (this.transitionMode == MODE_DIAMOND)
        {
            graphics.setColor(0);
            if (this.diamondB <= this.screenWidth / 2 && this.diamondC <= this.screenWidth)
            {
                boolean lowerInRange = true;
                if (this.diamondD < this.screenWidth / 2)
                {
                    lowerInRange = false;
                }
                if (this.diamondE < 0)
                {
                    lowerInRange = false;
                }
                if (this.diamondF < this.screenHeight / 2)
                {
                    lowerInRange = false;
                }
                if (lowerInRange)
                {
                    if (this.diamondG > 0)
                    {
                        boolean rightInRange = true;
                        if (this.diamondH > this.screenHeight / 2)
                        {
                            rightInRange = false;
                        }
                        if (this.diamondI > this.screenHeight)
                        {
                            rightInRange = false;
                        }
                        if (rightInRange)
                        {
                            graphics.fillTriangle(this.screenWidth / 2, 0, this.screenWidth / 2, this.screenHeight / 2, this.diamondB, 0);
                            graphics.fillTriangle(this.screenWidth, 0, this.screenWidth / 2, this.screenHeight / 2, this.diamondC, 0);
                            graphics.fillTriangle(this.screenWidth / 2, this.screenHeight, this.screenWidth / 2, this.screenHeight / 2, this.diamondD, this.screenHeight);
                            graphics.fillTriangle(0, this.screenHeight, this.screenWidth / 2, this.screenHeight / 2, this.diamondE, this.screenHeight);
                            graphics.fillTriangle(0, this.diamondF, this.screenWidth / 2, this.screenHeight / 2, 0, this.screenHeight / 2);
                            graphics.fillTriangle(0, 0, this.screenWidth / 2, this.screenHeight / 2, 0, this.diamondG);
                            graphics.fillTriangle(this.screenWidth, this.diamondH, this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight / 2);
                            graphics.fillTriangle(this.screenWidth, this.diamondI, this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resets the geometry, loads framePaths[frameIndex] with a leading slash and sets up the mode.
     * MODE_NONE is marked done at once without a thread. Each other listed mode starts one
     * AnimationThread. A value that matches no branch starts nothing and leaves transitionDone as
     * it was.
     */
    private void startTransition()
    {
        this.cellsBase = 0;
        this.cellSize = 10;
        this.stripeCount = 5;
        this.cellRows = 0;
        this.cellCols = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        try
        {
            this.frameImage = this.host.resources.loadImage("/" + this.framePaths[this.frameIndex]);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        if (this.transitionMode == MODE_NONE)
        {
            this.transitionDone = true;
            this.repaint();
            return;
        }
        if (this.transitionMode == MODE_LEFT)
        {
            // (cellSize + 1) << 1 is 22, so on 240 px cellCols is 10. The 200-px cover leaves 40
            // px, and halving that centres the cover at offsetX 20. Widths under 22 make cellCols
            // 0, and the modulo then divides by zero.
            this.cellCols = this.screenWidth / (this.cellSize + 1 << 1);
            this.offsetX = this.screenWidth % (this.cellSize * this.cellCols << 1);
            this.offsetX /= 2;
            this.offsetY = 0;
            this.wipeWidth = 2 * this.cellCols * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_LEFT_RIGHT)
        {
            this.cellCols = this.screenWidth / (this.cellSize + 1 << 1);
            this.offsetX = this.screenWidth % (this.cellSize * this.cellCols << 1);
            // Places offsetX at the right-hand cover: (240 - 40) / 2 + 40 = 140, with covers 100
            // px wide.
            this.offsetX = (this.screenWidth - this.offsetX) / 2 + this.offsetX;
            this.offsetY = 0;
            this.wipeWidth = this.cellCols * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_TOP)
        {
            // The same sums run vertically: 320 px gives cellRows 14, a 280-px cover and offsetY
            // 20.
            this.cellRows = this.screenHeight / (this.cellSize + 1 << 1);
            this.offsetY = this.screenHeight % (this.cellSize * this.cellRows << 1);
            this.offsetY /= 2;
            this.offsetX = 0;
            this.wipeHeight = 2 * this.cellRows * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_TOP_BOTTOM)
        {
            this.cellRows = this.screenHeight / (this.cellSize + 1 << 1);
            this.offsetY = this.screenHeight % (this.cellSize * this.cellRows << 1);
            // 320 px gives offsetY (320 - 40) / 2 + 40 = 180 and two 140-px covers.
            this.offsetY = (this.screenHeight - this.offsetY) / 2 + this.offsetY;
            this.offsetX = 0;
            this.wipeHeight = this.cellRows * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_COLUMNS)
        {
            this.offsetX = 0;
            // A remainder adds a sixth stripe so the leftover pixels are covered too. 240 px gives
            // 48-px spacing and 40-px stripes; 176 px gives 35-px spacing, six stripes and 30-px
            // stripes.
            this.cellCols = this.screenWidth / this.stripeCount;
            if (this.screenWidth % this.stripeCount != 0)
            {
                ++this.stripeCount;
            }
            this.cellsBase = this.cellCols;
            this.cellCols /= this.cellSize;
            this.offsetY = 0;
            this.wipeWidth = this.cellCols * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_ROWS)
        {
            // 320 px gives stripeStep 64, five rows and 60-px stripes.
            this.cellRows = this.screenHeight / this.stripeCount;
            if (this.screenHeight % this.stripeCount != 0)
            {
                ++this.stripeCount;
            }
            this.stripeStep = this.cellRows;
            this.cellRows /= this.cellSize;
            this.offsetX = 0;
            this.wipeHeight = this.cellRows * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_BOTTOM)
        {
            // A remainder bumps cellSize so cellRows * cellSize reaches the full height: 320 gives
            // 32 * 10 = 320, and 325 gives 32 * 11 = 352.
            this.cellRows = this.screenHeight / this.cellSize;
            if (this.screenHeight % this.cellSize != 0)
            {
                ++this.cellSize;
            }
            this.offsetX = 0;
            this.wipeHeight = this.cellRows * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_TOP_ONLY)
        {
            this.cellRows = this.screenHeight / this.cellSize;
            if (this.screenHeight % this.cellSize != 0)
            {
                ++this.cellSize;
            }
            this.offsetX = 0;
            this.wipeHeight = this.cellRows * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        // The same rounding is applied across the width. MODE_RIGHT draws from offsetX, starting
        // at 0, while MODE_LEFT_ONLY draws from the left edge.
        if (this.transitionMode == MODE_RIGHT)
        {
            this.offsetX = 0;
            this.cellCols = this.screenWidth / this.cellSize;
            if (this.screenWidth % this.cellSize != 0)
            {
                ++this.cellSize;
            }
            this.offsetY = 0;
            this.wipeWidth = this.cellCols * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_LEFT_ONLY)
        {
            this.cellCols = this.screenWidth / this.cellSize;
            if (this.screenWidth % this.cellSize != 0)
            {
                ++this.cellSize;
            }
            this.offsetY = 0;
            this.wipeWidth = this.cellCols * this.cellSize;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
        if (this.transitionMode == MODE_DIAMOND)
        {
            // cellCols and cellRows count cellSize steps from the centre to a side: 12 and 16 on
            // 240 x 320.
            this.cellCols = this.screenWidth / 2 / this.cellSize;
            this.cellRows = this.screenHeight / 2 / this.cellSize;
            this.diamondB = 0;
            this.diamondC = this.screenWidth / 2;
            this.diamondD = this.screenWidth;
            this.diamondE = this.screenWidth / 2;
            this.diamondF = this.screenHeight;
            this.diamondG = this.screenHeight / 2;
            this.diamondH = 0;
            this.diamondI = this.screenHeight / 2;
            final AnimationThread t = new AnimationThread(this);
            t.start();
        }
    }
    
    private void drawStripes(final Graphics graphics)
    {
        if (this.wipeHeight > 0)
        {
            graphics.setColor(0);
            for (int i = 0; i < this.stripeCount; ++i)
            {
                graphics.fillRect(0, this.offsetY + i * this.stripeStep, this.screenWidth, this.wipeHeight);
            }
        }
    }
    
    /**
     * Any key advances, since keyCode is not read. Presses arriving before transitionDone is set
     * are dropped.
     */
    protected final void keyPressed(final int keyCode)
    {
        if (this.finishing)
        {
            return;
        }
        if (this.frameIndex + 1 < this.framePaths.length & this.transitionDone)
        {
            if (this.useSequence)
            {
                // The mode is read before frameIndex moves, so modeSequence[i] applies to image i.
                this.transitionMode = this.modeSequence[this.frameIndex + 1];
            }
            ++this.frameIndex;
            this.startTransition();
            return;
        }
        // After the last image: if host.running is clear, go straight to the calendar. Otherwise
        // release frameImage, switch paint to the spinner, run SpinTask every 50 ms after 10 ms,
        // and start SplashLoader on its own thread.
        if (this.frameIndex + 1 == this.framePaths.length & this.transitionDone)
        {
            if (!this.host.running)
            {
                this.finishSession();
                return;
            }
            this.frameImage = null;
            this.finishing = true;
            this.host.running = true;
            (this.timer = new Timer()).schedule(new SpinTask(this), 10L, 50L);
            new Thread(new SplashLoader(this)).start();
        }
    }
    
    /**
     * Cancels the spinner timer if one was started and shows host.calendar. timer is still null
     * when this is reached straight from keyPressed.
     */
    private void finishSession()
    {
        if (this.timer != null)
        {
            this.timer.cancel();
        }
        this.host.display.setCurrent(this.host.calendar);
    }
    
    protected final void pointerPressed(final int x, final int y)
    {
        // A touch acts as a key press; keyPressed ignores the code passed.
        this.keyPressed(60);
    }
    
    /**
     * Lets other classes end the session, since finishSession is private.
     */
    static void requestFinish(final TransitionCanvas transitionCanvas)
    {
        transitionCanvas.finishSession();
    }
    
    final int getCellSize()
    {
        return this.cellSize;
    }
    
    /**
     * Each set, add and sub accessor returns the stored value, so a caller can change a value and
     * test it in one expression.
     */
    final boolean setTransitionDone(final boolean transitionDone)
    {
        return this.transitionDone = transitionDone;
    }
    
    final int getDelay()
    {
        return this.delay;
    }
    
    final int getMode()
    {
        return this.transitionMode;
    }
    
    final int addOffsetX(final int amount)
    {
        return this.offsetX += amount;
    }
    
    final int getCellCols()
    {
        return this.cellCols;
    }
    
    final int setWipeWidth(final int wipeWidth)
    {
        return this.wipeWidth = wipeWidth;
    }
    
    final int getOffsetX()
    {
        return this.offsetX;
    }
    
    final int getScreenHeight()
    {
        return this.screenHeight;
    }
    
    final int getScreenWidth()
    {
        return this.screenWidth;
    }
    
    final int getWipeWidth()
    {
        return this.wipeWidth;
    }
    
    final int addOffsetY(final int amount)
    {
        return this.offsetY += amount;
    }
    
    final int getCellRows()
    {
        return this.cellRows;
    }
    
    final int setWipeHeight(final int wipeHeight)
    {
        return this.wipeHeight = wipeHeight;
    }
    
    final int getOffsetY()
    {
        return this.offsetY;
    }
    
    final int getWipeHeight()
    {
        return this.wipeHeight;
    }
    
    final int getStripeCount()
    {
        return this.stripeCount;
    }
    
    final int getCellsBase()
    {
        return this.cellsBase;
    }
    
    final int getStripeStep()
    {
        return this.stripeStep;
    }
    
    final int addDiamondB(final int amount)
    {
        return this.diamondB += amount;
    }
    
    final int addDiamondC(final int amount)
    {
        return this.diamondC += amount;
    }
    
    final int subDiamondD(final int amount)
    {
        return this.diamondD -= amount;
    }
    
    final int subDiamondE(final int amount)
    {
        return this.diamondE -= amount;
    }
    
    final int subDiamondF(final int amount)
    {
        return this.diamondF -= amount;
    }
    
    final int subDiamondG(final int amount)
    {
        return this.diamondG -= amount;
    }
    
    final int addDiamondH(final int amount)
    {
        return this.diamondH += amount;
    }
    
    final int addDiamondI(final int amount)
    {
        return this.diamondI += amount;
    }
}
