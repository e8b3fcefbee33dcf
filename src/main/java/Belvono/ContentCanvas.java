/*
 * Shows one page of content in a full-screen canvas. FontRenderer draws the text into an
 * off-screen back buffer, with a scrollbar beside it and an optional audio clip. start must run
 * before the canvas is shown: it loads the images and the page bytes, lays out the text and
 * scrollbar, and builds the first frame. Scrolling and the orientation and renderer-mode toggles
 * rebuild the buffer through buildFrame and then repaint. paint only copies that buffer and
 * overlays the bar images. Pointer releases are routed into keyPressed, and the canvas listens to
 * the owner's player so the play icon resets when the clip ends.
 */
package Belvono;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class ContentCanvas extends Canvas
        implements PlayerListener {

    private Nafahat owner;
    private FontRenderer renderer;
    private int pageIndex;
    private Image headerImage;
    private Image footerImage;
    private Image bottomImage;
    private Image sideImage;
    private Image navImage;
    private Image playImage;
    private Image pauseImage;
    private Image listImage;
    private Image listMarkImage;
    /**
     * Off-screen frame that paint copies whole; buildFrame replaces it, and in landscape it is
     * stored already rotated.
     */
    private Image backBuffer;
    private Image background;
    private boolean playing;
    private int backColor;
    private byte[] pageData;
    private byte sideOffset;
    private short unusedShort;
    private int unusedCounter;
    private boolean landscape;
    /**
     * Height of the text area between the top margin and the bottom bar, set in start; portrait
     * uses it as the renderer height.
     */
    private int baseY;
    /**
     * Passed to renderer.setWidth in prepareLayout: screen width minus 4 in portrait, baseY +
     * barHeight - 4 in landscape.
     */
    private int viewY;
    /**
     * Height of the text area, given to renderer.setHeight and divided by lineHeight to get the
     * lines per scrollbar page.
     */
    private int viewHeight;
    private String pageId;
    /**
     * Value passed to start; only mode 1 draws the list images and the play button and reacts to
     * key -5.
     */
    private int mode;

    /**
     * Images, page data and the back buffer stay null until start runs, so paint must not run
     * before start.
     */
    public ContentCanvas(Nafahat owner, FontRenderer renderer) {
        playing = false;
        backColor = 0xaddff6;
        unusedShort = 0;
        unusedCounter = 0;
        landscape = false;
        pageId = "";
        this.owner = owner;
        this.renderer = renderer;
        setFullScreenMode(true);
    }

    /**
     * Sets up the scrollbar for portrait: origin just below the top margin, track running to just
     * above the bottom bar, and items sized from renderer.lineCount and viewHeight / lineHeight.
     * For example, viewHeight 200 with lineHeight 18 gives 11 visible lines.
     */
    private void layoutScrollPortrait() {
        owner.scrbar.release();
        owner.scrbar.setOrigin(0, ScreenConstants.topMargin + 1);
        owner.scrbar.setTrack(4, ScreenConstants.screenHeight - (ScreenConstants.barHeight + ScreenConstants.topMargin) - 1);
        owner.scrbar.setItems(renderer.lineCount, viewHeight / renderer.lineHeight, renderer.lineHeight);
    }

    /**
     * Landscape frames are drawn upright and rotated afterwards, so the bar starts at the frame
     * origin and its track spans the whole viewHeight.
     */
    private void layoutScrollLandscape() {
        owner.scrbar.release();
        owner.scrbar.setOrigin(0, 0);
        owner.scrbar.setTrack(4, viewHeight);
        owner.scrbar.setItems(renderer.lineCount, (viewHeight / renderer.lineHeight), renderer.lineHeight);
    }

    /**
     * Picks the text box size for the orientation. The upright landscape frame is screenHeight
     * wide and screenWidth tall, so its height is screenWidth. Dropping backBuffer forces a
     * rebuild at the new size, and landscape gets a rotated copy of the shared background.
     */
    private void prepareLayout() {
        if (landscape) {
            viewY = baseY + ScreenConstants.barHeight - 4;
            viewHeight = ScreenConstants.screenWidth;
        } else {
            viewY = ScreenConstants.screenWidth - 4;
            viewHeight = baseY;
        }
        renderer.setHeight(viewHeight);
        renderer.setWidth(viewY);
        backBuffer = null;
        if (landscape) {
            background = ResourceHelper.rotateImage(ScreenConstants.background, 6);
            return;
        }
        background = null;
        background = ScreenConstants.background;
    }

    /**
     * The scroll layout methods read renderer.lineCount, so every caller runs this before them,
     * and after prepareLayout so the current width and height are used.
     */
    private void sendPageData() {
        renderer.setText(pageData, 0, pageData.length);
        renderer.multiLine = true;
        renderer.layout();
    }

    /**
     * Builds a new frame in a fixed order: fill with backColor, draw the background, position the
     * text block, draw the mode 1 list images, then the scrollbar and the text on top.
     */
    private void buildFrame() {
        backBuffer = null;
        if (landscape) {
            backBuffer = Image.createImage(ScreenConstants.screenHeight, ScreenConstants.screenWidth);
        } else {
            backBuffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        }
        Graphics graphics;
        (graphics = backBuffer.getGraphics()).setColor(backColor);
        graphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        graphics.drawImage(background, 0, 0, 0);
        if (landscape) {
            int unused = 0;
            // Centres the visible lines in viewHeight with 12 pixels held back. For example,
            // viewHeight 240 with 12 lines of 18 gives (240 - 216 - 12) / 2 = 6, passed as the
            // second setPosition argument.
            int textX = (viewHeight - (renderer.visibleLines * renderer.lineHeight) - 12) / 2;
            renderer.setPosition(4, textX);
        } else {
            int headerHeight = headerImage.getHeight();
            // In portrait the header image covers the top of the screen, so its height is added to
            // push the text below it.
            int textY = headerHeight + (viewHeight - (renderer.visibleLines * renderer.lineHeight) - 12) / 2;
            renderer.setPosition(4, textY);
        }
        if (mode == 1) {
            if (landscape) {
                int unused = 0;
                // Positions are computed in the upright landscape frame, whose width is
                // screenHeight, so the list image ends up in the right place after rotation.
                int listX = ScreenConstants.screenHeight - listImage.getWidth() - ScreenConstants.barHeight - 10;
                graphics.drawImage(listImage, listX, 10, 0);
                int listMarkY = ScreenConstants.screenWidth - listMarkImage.getHeight() - 10;
                graphics.drawImage(listMarkImage, 10, listMarkY, 0);
            } else {
                int topMargin = ScreenConstants.topMargin;
                int listX = ScreenConstants.screenWidth - listImage.getWidth() - 10;
                graphics.drawImage(listImage, listX, topMargin, 0);
                int listMarkY = ScreenConstants.screenHeight - ScreenConstants.barHeight - listMarkImage.getHeight();
                graphics.drawImage(listMarkImage, 10, listMarkY, 0);
            }
        }
        // Scrollbar and text go last so they sit above the background and list images; the
        // renderer draws into this buffer through the Graphics it is given.
        owner.scrbar.paint(graphics);
        renderer.graphics = graphics;
        renderer.paint();
        // the landscape frame is drawn upright and turned afterwards
        if (landscape) {
            backBuffer = ResourceHelper.rotateImage(backBuffer, 5);
        }
    }

    /**
     * Runs again on every orientation or mode toggle, so the page bytes are re-read each time
     * instead of being kept.
     */
    private void loadPageData() {
        byte[] fallback;
        (fallback = new byte[2])[0] = -33;
        fallback[1] = -33;
        pageData = owner.resources.loadBlock(pageIndex, pageId);
        // missing or empty content falls back to a placeholder block
        if (pageData == null || pageData.length == 0) {
            pageData = fallback;
        }
    }

    /**
     * Overlays the bar images that are not in the buffer: header and optional side image (portrait
     * only), footer, the bottom image centred in the bar, the play or pause image in mode 1, and
     * the nav image at the right of contentWidth.
     */
    protected final void paint(Graphics graphics) {
        graphics.drawImage(backBuffer, 0, 0, 0);
        Graphics target = graphics;
        ContentCanvas self = this;
        if (!self.landscape) {
            target.drawImage(self.headerImage, 0, 0, 0);
            if (self.sideImage != null) {
                target.drawImage(self.sideImage,
                        ScreenConstants.rightEdge - self.sideImage.getWidth() - self.sideOffset,
                        5, 0);
            }
        }
        target.drawImage(self.footerImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
        // Centres the image vertically in the bottom bar. For example, barHeight 30, image height
        // 20 and screenHeight 320 give (30 - 20) / 2 + 290 = 295.
        int bottomY = (ScreenConstants.barHeight - self.bottomImage.getHeight()) / 2
                + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
        target.drawImage(self.bottomImage, 0, bottomY, 0);
        Image playButton;
        if (!self.playing) {
            playButton = self.playImage;
        } else {
            playButton = self.pauseImage;
        }
        int playX = (ScreenConstants.contentWidth - playButton.getWidth()) / 2;
        if (self.mode == 1) {
            target.drawImage(playButton, playX, bottomY, 0);
        }
        int navX = ScreenConstants.contentWidth - self.navImage.getWidth();
        target.drawImage(self.navImage, navX, (ScreenConstants.barHeight - self.navImage.getHeight()) / 2
                + (ScreenConstants.screenHeight - ScreenConstants.barHeight), 0);
    }

    /**
     * Clears the image references and stops the sound before switching the display to the owner's
     * calendar screen; start loads the images again on the next entry.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            ContentCanvas self = this;
            backBuffer = null;
            self.bottomImage = null;
            self.sideImage = null;
            self.footerImage = null;
            self.headerImage = null;
            self.listMarkImage = null;
            self.listImage = null;
            self.owner.playsound.stop();
            if (self.mode != 0 && self.mode != 1 && self.mode != 3) {
                self.owner.display.setCurrent(self.owner.calendar);
                return;
            }
            self.owner.display.setCurrent(self.owner.calendar);
            return;
        }
        // Toggles orientation and keeps the reading position. The top line is saved before the
        // re-layout (sizes, page bytes, text, scrollbar) and passed to alignToPage, then the
        // scrollbar follows renderer.topLine.
        if (keyCode == -7) {
            ContentCanvas self = this;
            ContentCanvas canvas = this;
            int position = renderer.getTopLine();
            canvas.landscape = !canvas.landscape;
            canvas.prepareLayout();
            canvas.loadPageData();
            canvas.sendPageData();
            if (canvas.landscape) {
                canvas.layoutScrollLandscape();
            } else {
                canvas.layoutScrollPortrait();
            }
            canvas.owner.resources.alignToPage(position);
            canvas.owner.scrbar.scrollTo(canvas.renderer.topLine);
            canvas.buildFrame();
            self.repaint();
            return;
        }
        // playing flips first. On start, any sound is stopped, the clip is loaded and this canvas
        // is registered as a listener; if load returns false the flag flips back, so the play
        // image stays.
        if (keyCode == -5) {
            ContentCanvas self;
            if ((self = this).mode == 1) {
                self.playing = !self.playing;
                if (self.playing) {
                    self.owner.playsound.stop();
                    if (self.owner.playsound.load("/other/Moarefi.mp3", "audio/mpeg")) {
                        self.owner.playsound.player.addPlayerListener(self);
                        self.owner.playsound.play();
                    } else {
                        self.playing = !self.playing;
                    }
                } else {
                    self.owner.playsound.stop();
                }
                self.repaint();
            }
            return;
        }
        // Scroll keys depend on orientation: -1 and -2 scroll in portrait, -3 and -4 in landscape,
        // and the other pair falls through with no effect.
        if (keyCode == -2) {
            if (!landscape) {
                scrollDown();
                return;
            }
        } else if (keyCode == -1) {
            if (!landscape) {
                scrollUp();
                return;
            }
        } else if (keyCode == -3) {
            if (landscape) {
                scrollDown();
                return;
            }
        } else if (keyCode == -4) {
            if (landscape) {
                scrollUp();
                return;
            }
        } else if (keyCode == Canvas.KEY_STAR) {
            // Toggles the renderer mode with the same reload sequence as the orientation toggle,
            // keeping the saved top line.
            ContentCanvas self = this;
            int position = self.renderer.getTopLine();
            self.renderer.toggleMode();
            self.loadPageData();
            self.sendPageData();
            if (self.landscape) {
                self.layoutScrollLandscape();
            } else {
                self.layoutScrollPortrait();
            }
            self.owner.resources.alignToPage(position);
            self.owner.scrbar.scrollTo(self.renderer.topLine);
            self.buildFrame();
            self.repaint();
            return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        owner.pointerManager.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // Completes the gesture started in pointerPressed; getAction compares the two points.
        // Codes other than 31 to 33 fall through and do nothing.
        owner.pointerManager.release(x, y);
        byte action;
        // touches on the bottom bar act as the soft and fire keys
        switch (action = owner.pointerManager.getAction()) {
            case 31:
                keyPressed(-6);
                return;
            case 32:
                keyPressed(-5);
                return;
            case 33:
                keyPressed(-7);
                break;
        }
    }

    protected final void keyRepeated(int keyCode) {
        // A held key repeats the press, so holding a scroll key keeps scrolling one line per
        // repeat.
        keyPressed(keyCode);
    }

    private void scrollUp() {
        // Renderer and scrollbar move one line together so they stay in step; the buffer is
        // rebuilt because paint only copies it.
        renderer.previousLine();
        owner.scrbar.scrollUp();
        buildFrame();
        repaint();
    }

    private void scrollDown() {
        renderer.nextLine();
        owner.scrbar.scrollDown();
        buildFrame();
        repaint();
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    public final void start(int mode, String pageId, Image sideImage,
                            int pageIndex, byte sideOffset) {
        // The order below matters: images and bar references must exist before buildFrame, the
        // page bytes before sendPageData, and the sizes from prepareLayout before the text layout
        // and scrollbar setup.
        this.pageId = pageId;
        this.sideImage = sideImage;
        this.mode = mode;
        this.pageIndex = pageIndex;
        this.sideOffset = sideOffset;
        ContentCanvas self = this;
        playImage = self.owner.resources.loadImage("/content/mth.vo");
        self.pauseImage = self.owner.resources.loadImage("/content/mth.mu");
        if (self.mode == 1) {
            self.listImage = self.owner.resources.loadImage("/mth.ln");
            self.listMarkImage = self.owner.resources.loadImage("/mth.lm");
        }
        // The new page starts with the scrollbar at the top.
        self.owner.scrbar.scrollTo(0);
        self.footerImage = self.owner.calendar.topBackground;
        self.headerImage = self.owner.calendar.headerBackground;
        self.bottomImage = self.owner.calendar.backIcon;
        self.navImage = self.owner.calendar.trophyIcon;
        self.background = ScreenConstants.background;
        // For example, screenHeight 320, topMargin 20 and barHeight 30 leave 270 pixels for text.
        self.baseY = ScreenConstants.screenHeight - ScreenConstants.topMargin - ScreenConstants.barHeight;
        loadPageData();
        prepareLayout();
        sendPageData();
        layoutScrollPortrait();
        buildFrame();
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // On end of media, clears playing so the next paint shows the play image again.
        if (event.compareTo("endOfMedia") == 0) {
            playing = false;
            repaint();
        }
    }
}
