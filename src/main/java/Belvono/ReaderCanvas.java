/*
 * Full-screen reader for one block of text with optional numbered audio tracks. open stores the
 * page source, audio folder and overlay image and borrows chrome images from the calendar. It then
 * loads the bytes, lays out the page, gives the text to the renderer, sets the scroll bar and
 * draws everything into an off-screen buffer. paint only copies that buffer and draws the header
 * and bottom bar on top, so every change must call renderPage before repaint. In landscape the
 * page is drawn in swapped coordinates and the buffer is turned 90 degrees. Key codes drive back,
 * rotate, scrolling, a mode toggle and track playback, and pointer actions are turned into the
 * same key codes.
 */
package Belvono;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class ReaderCanvas extends Canvas implements PlayerListener{
    private Nafahat app;
	private FontRenderer reader;
    private Image buffer;
    private Image overlayImage;
    private Image backImage;
    private Image barLeft;
    private Image barCenter;
    private Image barRight;
    private Image pageImage;
    private byte[] pageData;
    /**
     * Gap between the overlay image and the right edge in portrait.
     */
    private byte rightInset;
    private int counter=0;
    /**
     * Set only when going back, so hideNotify drops the images only on leaving.
     */
    private boolean leaving=false;
    private String pageFile="";
    private String audioDir="";
    private boolean audioPlaying=false;
    /**
     * -1 matches no digit, so the first digit pressed always starts a new track.
     */
    private int currentTrack=-1;

    private int pageNumber;
    /**
     * Screen height minus the top margin and the bottom bar, set in open.
     */
    private int pageBottom;
    private int bgColor=0xADDFF6;
    private boolean landscape = false;
    /**
     * Passed to the renderer as the text width, despite its name.
     */
    private int scrollMax;
    /**
     * Height of the text area, passed to the renderer and used to count the visible lines.
     */
    private int viewHeight;
    private short scrollPos = 0;

    public ReaderCanvas(Nafahat a,FontRenderer n){
        app=a;
        reader=n;
        this.setFullScreenMode(true);
    }
    /**
     * Portrait bar: the track starts below the top margin and stops above the bottom bar. It
     * scrolls by line, showing viewHeight/lineHeight lines, so 200 pixels with 20-pixel lines
     * shows 10. Call it after applyPageData, because it reads lineCount.
     */
    private void setupScrollBar(){
        app.scrbar.release();
        app.scrbar.setOrigin(0, ScreenConstants.topMargin+1);
        app.scrbar.setTrack(4, ScreenConstants.screenHeight-(ScreenConstants.barHeight+ScreenConstants.topMargin)-1);
        app.scrbar.setItems(reader.lineCount, viewHeight/reader.lineHeight, reader.lineHeight);
    }
    /**
     * Landscape bar: the track spans the full text height from the top.
     */
    private void setupScrollBarTop(){
        app.scrbar.release();
        app.scrbar.setOrigin(0, 0);
        app.scrbar.setTrack(4, viewHeight);
        app.scrbar.setItems(reader.lineCount, viewHeight/reader.lineHeight, reader.lineHeight);
    }
    /**
     * In landscape the text column is pageBottom+barHeight-4 wide and screenWidth tall, and the
     * background is turned 270 degrees to match the later 90-degree turn of the buffer.
     */
    private void layoutPage(){
	if(landscape){
            scrollMax=pageBottom+ScreenConstants.barHeight-4;
            viewHeight=ScreenConstants.screenWidth;
	}else{
            scrollMax=ScreenConstants.screenWidth-4;
            viewHeight=pageBottom;
	}
        reader.setHeight(viewHeight);
        reader.setWidth(scrollMax);
        buffer=null;
        pageImage=null;
        if(landscape)
            pageImage=ResourceHelper.rotateImage(ScreenConstants.background, Sprite.TRANS_ROT270);
        else
            pageImage=ScreenConstants.background;
    }
    private void applyPageData(){
        reader.setText(pageData, 0, pageData.length);
        reader.multiLine=true;
        reader.layout();
    }
    /**
     * Rebuilds the whole screen image. The text block is centred vertically: with viewHeight 260
     * and 12 visible lines of 20, the offset is (260-240-12)/2=4. Portrait adds the header height
     * on top of that.
     */
    private void renderPage() {
        if(landscape)
						buffer=Image.createImage(ScreenConstants.screenHeight, ScreenConstants.screenWidth);
				else
						buffer=Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);

        Graphics gc = buffer.getGraphics();
        gc.setColor(bgColor);
        gc.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
				gc.drawImage(pageImage, 0, 0, 0);

        if(landscape){
            int adj=0;
            int p2=(viewHeight- reader.visibleLines* reader.lineHeight- 12)/2;
            adj=0;
            reader.setPosition(4, adj+p2);
        }else{
            int adj = backImage.getHeight();
            int p2=(viewHeight- reader.visibleLines* reader.lineHeight- 12)/2;
            reader.setPosition(4, adj+p2);
        }

        app.scrbar.paint(gc);

				reader.graphics = gc;
				reader.paint();

				// Turning the finished landscape buffer 90 degrees makes its swapped width and
				// height fit the screen.
				if(landscape)
						buffer=ResourceHelper.rotateImage(buffer, Sprite.TRANS_ROT90);
		}
    private void loadPageBytes(){
        byte[]empty={-33,-33};
        pageData=app.resources.loadBlock(pageNumber,pageFile);
	if(pageData==null||pageData.length==0)pageData=empty;
    }

    protected final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, 0);
	// The header and overlay are drawn only in portrait, with the overlay right-aligned using
	// rightInset, 5 pixels down.
	if(!landscape){
            g.drawImage(backImage, 0, 0, 0);
            g.drawImage(overlayImage, ScreenConstants.rightEdge-overlayImage.getWidth()-rightInset, 5, 0);
        }
        g.drawImage(barLeft, 0,(ScreenConstants.screenHeight)-(ScreenConstants.barHeight), 0);
        // The centre and right images are centred in the bottom bar: a 20-pixel icon in a 30-pixel
        // bar sits 5 pixels below its top.
        g.drawImage(barCenter, 0, (ScreenConstants.barHeight-barCenter.getHeight())/2+ScreenConstants.screenHeight-ScreenConstants.barHeight, 0);
	g.drawImage(barRight, ScreenConstants.contentWidth-barRight.getWidth(), (ScreenConstants.barHeight-barRight.getHeight())/2+ScreenConstants.screenHeight-ScreenConstants.barHeight, 0);
    }
    protected final void keyPressed(int k) {
        // Back: stops audio, resets the book screen's paging and shows it. leaving lets hideNotify
        // release images.
        if(k==-6){
            leaving=true;
            app.playsound.stop();
            app.calendar.bookScreen.resetPaging();
            app.display.setCurrent(app.calendar.bookScreen);
            return;
	}else if(k==-7){
            // The top line is saved before the relayout and restored through alignToPage and
            // scrollTo, so rotation keeps the reading position. Layout runs before the text is
            // applied, so the renderer has the new size when it lays out the text.
            int s= reader.getTopLine();
					landscape = !landscape;
					layoutPage();
					loadPageBytes();
					applyPageData();
					if(landscape){
							setupScrollBarTop();
					}else{
							setupScrollBar();
					}
					app.resources.alignToPage(s);
					app.scrbar.scrollTo(reader.topLine);
					renderPage();
					repaint();
					return;
		}else if(k==-5){
            return;
		}else if(k==-2){
            if(landscape)
                return;
            scrollDown();
        }else if(k==-1){
            if(landscape)
                return;
            scrollUp();
        }else if(k==-3){
            if(!landscape)
                return;
            scrollDown();
        }else if(k==-4){
            if(!landscape)
                return;
            scrollUp();
        }else if(k==42){
            int s= reader.getTopLine();
            reader.toggleMode();
            loadPageBytes();
            applyPageData();
	
                    if(landscape){
                        setupScrollBarTop();
                    }else{
                        setupScrollBar();
                    }
			
			app.resources.alignToPage(s);
			app.scrbar.scrollTo(reader.topLine);
			renderPage();
			repaint();
		}else if(k>=48&&k<=57){
            k-=48;
            if(currentTrack!=k){
                audioPlaying=true;
                currentTrack=k;
                app.playsound.stop();
                String s=audioDir+""+k+".amr";
                if(app.playsound.load(s,"audio/amr")){
                    app.playsound.player.addPlayerListener(this);
                    app.playsound.play();
                }else{
                    audioPlaying=false;
                }
            }else{
                audioPlaying=!audioPlaying;
                if(audioPlaying){
                    app.playsound.stop();
                    String s=audioDir+""+k+".amr";
                    if(app.playsound.load(s,"audio/amr")){
                        app.playsound.player.addPlayerListener(this);
                        app.playsound.play();
                    }else{
                        audioPlaying=!audioPlaying;
                    }
                }else{
                    app.playsound.stop();
                }
            }
        }
    }
    protected final void pointerPressed(int x, int y) {
        app.pointerManager.press(x,y);
    }

    /**
     * Touch zone actions 31, 32 and 33 become back, select and rotate; any other action is
     * ignored.
     */
    protected final void pointerReleased(int x, int y) {
        app.pointerManager.release(x, y);
        byte command=app.pointerManager.getAction();
        switch(command){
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
    /**
     * Repeats go through keyPressed, so a held arrow keeps scrolling.
     */
    protected final void keyRepeated(int k) {
        keyPressed(k);
    }

    /**
     * Moves the text and the thumb by one line, then redraws the whole buffer.
     */
    private void scrollUp() {
        reader.previousLine();
        app.scrbar.scrollUp();
        renderPage();
        repaint();
    }

    private void scrollDown() {
        reader.nextLine();
        app.scrbar.scrollDown();
        renderPage();
        repaint();
    }

    protected final void showNotify() {
    }
    /**
     * Clears the buffer and three borrowed chrome images only when leaving through back; open
     * assigns them again.
     */
    protected final void hideNotify() {
				if(leaving){
            buffer=null;
            barCenter=null;
            barLeft=null;
            backImage=null;
				 leaving=false;
				}
		}
    /**
     * s is the content file, b the block number, a the audio folder prefix, img the overlay and x
     * its right inset.
     */
    public final void open(String s,int b,String a,Image img,byte x) {
				pageFile=s;
        pageNumber=b;
        audioDir=a;
        overlayImage=img;
        rightInset=x;
        app.resources.loadImage("/content/mth.vo");
        app.resources.loadImage("/content/mth.mu");
        app.scrbar.scrollTo(0);
        barLeft=app.calendar.topBackground;
        backImage=app.calendar.headerBackground;
        barCenter=app.calendar.backIcon;
        barRight=app.calendar.trophyIcon;
        pageImage=ScreenConstants.background;
        pageBottom=ScreenConstants.screenHeight-ScreenConstants.topMargin-ScreenConstants.barHeight;
        loadPageBytes();
        layoutPage();
        applyPageData();
        setupScrollBar();
        renderPage();
    }

    public final void playerUpdate(Player player, String property, Object value) {
        // At end of playback the flag is cleared, so the next press of the same digit starts the
        // track again instead of stopping it.
        if(property.compareTo("endOfMedia") == 0) {
            audioPlaying=false;
        }
    }
}
