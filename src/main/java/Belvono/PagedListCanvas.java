/*
 * Shows byte-encoded entries as single-line rows with one selected row, a header and a footer
 * counter. Until setPages clears pendingInit, paint shows a loading spinner, and its first call
 * starts a BackgroundLoader thread. After that, paint works from dirty flags: needsPageLoad
 * rebuilds the cached row images, needsFooter clears the screen and redraws the header and footer,
 * needsRedraw redraws the list, and scrollPending redraws only the selected row from the scroll
 * task. Up and down keys move the selection through a sliding window. FIRE or key -7 opens a
 * ReaderCanvas.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedListCanvas extends Canvas 
    {
    private Nafahat app;
    private FontRenderer decoder;
    private ReaderCanvas readerScreen;
    private short lineHeight = 35;
    private byte[][] pages = null;
    private short marginX = 10;
    private short marginY = 10;
    private short listTop;
    private short listLeft;
    private short listWidth;
    private short listHeight;
    /**
     * PageListScrollTask reads this flag and skips its tick while it is false.
     */
    boolean loaded = true;
    /**
     * This is set by the first loading paint, so later loading paints draw the spinner instead of
     * starting another loader thread.
     */
    boolean loading = false;
    private boolean needsRedraw = true;
    private boolean needsFooter = true;
    boolean pendingInit = true;
    private boolean needsPageLoad = true;
    boolean updated = false;
    short spinAngle = 0;
    private int backColor = 11395062;
    private int selectColor = 8632516;
    private int lineColor = 1074817;
    Timer timer;
    private PageListScrollTask scrollTask;
    private short scrollDelay = 200;
    boolean scrollPending = false;
    private Image footerBar;
    private Image footerRight;
    private Image arrowLeft;
    private Image headerImage;
    private Image headerRightImage;
    /**
     * Selection state is 1-based: currentPage is the selected entry, windowStart the first entry
     * shown, and windowPos the selected row (1..visibleCount). The key handlers keep currentPage =
     * windowStart + windowPos - 1.
     */
    private short currentPage = 1;
    short itemWidth = 100;
    private short visibleCount = 4;
    private short pageCount = 0;
    private short windowPos = 1;
    private short windowStart = 1;
    private Image[] itemImages;
    private String titleText;
    private String labelPrefix;
    private byte headerRightOffset;
    private DigitRenderer textRenderer;

    public PagedListCanvas(Nafahat main, FontRenderer decoder, DigitRenderer services) 
        {
        this.app = main;
        this.decoder = decoder;
        this.textRenderer = services;
        this.timer = new Timer();
        this.setFullScreenMode(true);
        }

    /**
     * A cancelled TimerTask cannot be scheduled again, so the reference is dropped and drawList
     * creates a fresh task.
     */
    private void cancelScroll() 
        {
        if (this.scrollTask != null) 
		    {
        this.scrollTask.cancel();
        this.scrollTask = null;
		    }
        }

    public final void paint(Graphics graphics) 
        {
        if (this.pendingInit) 
		    {
        if (this.loading) 
			    {
            graphics.setColor(this.backColor);
            graphics.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
            graphics.setColor(this.selectColor);
            graphics.drawString("Loading ...", (ScreenConstants.screenWidth - 
                    Font.getDefaultFont().stringWidth("Loading ...")) / 2, 
                    (ScreenConstants.screenHeight - 50) / 2 - 30, 0);
            // The spinner is 37 wedges of 6 degrees (angles 0 to 216) offset by spinAngle. Each
            // wedge lowers green by 3 and blue by 6, so the arc fades from white. A 25-pixel disc
            // in the back colour then hollows the centre into a ring.
            byte arcSize = 50;

            int green = 255;
            int blue = 255;
            for (int angle = 0; angle < 215 + 5; angle += 6) 
                {
                graphics.setColor(255, green, blue);
                graphics.fillArc((ScreenConstants.screenWidth - arcSize) / 2, 
                (ScreenConstants.screenHeight - arcSize) / 2, arcSize, arcSize, 
                        this.spinAngle
                        + angle, 6);
                green -= 3;
                blue -= 6;
                }
            graphics.setColor(this.backColor);
            graphics.fillArc((ScreenConstants.screenWidth - 25) / 2, 
            (ScreenConstants.screenHeight - 25) / 2, 25, 25, 0, 360);
			    } 
			else 
				{
        // This is the first paint while pending: it starts the loader once and sets loading. The
        // animation task is scheduled on the shared timer 10 ms later.
        graphics.setColor(this.backColor);
        graphics.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        (new Thread(new BackgroundLoader(this))).start();
        this.loading = true;
        this.timer.schedule(new PageListLoadingAnimation(this), 10L);
			  }
		    return;
		    }
    // Row images must exist before drawList, which takes every non-selected row from itemImages.
    if (this.needsPageLoad) 
			{
      this.loadVisibleItems();
	    }
    // The full clear comes before the list, so the header and footer drawn further down end up on
    // top.
    if (this.needsFooter) 
        {
        graphics.setColor(this.backColor);
        graphics.fillRect(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        }
    if (this.needsRedraw) 
        {
        this.drawList(graphics);
        this.needsRedraw = !this.needsRedraw;
        }
    // This redraws only the selected row, from the scroll task's current window, at list row
    // windowPos - 1. It paints over the image drawList left there.
    if (this.scrollPending && this.scrollTask != null) 
			{
      this.scrollPending = false;
      this.setupDecoder(this.itemWidth, this.lineHeight, this.selectColor);
      this.decoder.setText(this.scrollTask.data, this.scrollTask.offset, 
			this.scrollTask.visibleLength);
      this.decoder.render();

      Image hl = this.decoder.getImage();
      graphics.drawImage(hl, this.marginX, this.lineHeight * (this.windowPos - 1)
            + this.marginY, 0);
      this.scrollPending = false;
	    }
    if (this.needsFooter) 
		  {
      graphics.drawImage(this.headerImage, 0, 0, 0);
      graphics.drawImage(this.headerRightImage, ScreenConstants.rightEdge - 
      this.headerRightImage.getWidth() - this.headerRightOffset, 5, 0);
      graphics.drawImage(this.footerBar, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);

      int footerContentY = ScreenConstants.screenHeight - ScreenConstants.barHeight + 
	    (ScreenConstants.barHeight - this.arrowLeft.getHeight()) / 2;
      graphics.drawImage(this.arrowLeft, 0, footerContentY, 0);
      graphics.drawImage(this.footerRight, this.footerBar.getWidth() - 
            this.footerRight.getWidth(), footerContentY, 0);
     
      String pageLabel = new StringBuffer().append(this.currentPage)
              .append("/").append(this.pageCount).toString();
      int pageLabelWidth = DigitRenderer.measureText(pageLabel);
      int positionXPageLabel = (ScreenConstants.screenWidth - pageLabelWidth) / 2;
      // This centres an 11-pixel band in the footer bar; for example, barHeight 31 gives y =
      // screenHeight - 11 - 10.
      int correctPositionYFooter = ScreenConstants.screenHeight - 11 
      - (ScreenConstants.barHeight - 11) / 2;
      this.textRenderer.drawText(graphics, pageLabel, 
	      positionXPageLabel, correctPositionYFooter, (byte)1, (byte)2);
      this.needsFooter = !this.needsFooter;
		  }
        }

    /**
     * Rebuilds itemImages for the current window. A window that would run past the last entry is
     * pulled back to end on it: 10 entries, 4 rows and windowStart 8 give windowStart 7 and
     * windowPos 4. Each entry is cut to what fits itemWidth and rendered as one line, so pages[i]
     * lands in itemImages[i - windowStart + 1].
     */
    private void loadVisibleItems() 
        {
        this.pageCount = (short)this.pages.length;
        this.itemImages = null;
        this.itemImages = new Image[this.visibleCount];
        int idx = 0;
        if (this.windowStart + this.visibleCount > this.pageCount + 1) 
		    {
        this.windowStart = (short)(this.pageCount - this.visibleCount + 1);
        this.windowPos = this.visibleCount;
		    }
        this.decoder.multiLine = false;
        for (int i = this.windowStart - 1; i < this.windowStart - 1 + this.visibleCount; i++) 
		    {
        short end;
        byte[] chunk = new byte[end = this.fitLength(this.pages[i], 0, 
        this.pages[i].length, this.itemWidth)];
        System.arraycopy(this.pages[i], 0, chunk, 0, end);
        this.setupDecoder((short)(this.itemWidth - 3), this.lineHeight, this.backColor);
        this.decoder.setText(chunk, 0, chunk.length);
        this.decoder.render();
        this.itemImages[idx++] = this.decoder.getImage();
		    }
        this.needsPageLoad = false;
        }

    protected final void keyPressed(int keyCode) 
        {
        // Key -6 stops scrolling, drops the entries and returns to the calendar. Other keys go
        // through game actions UP (1), DOWN (6) and FIRE (8).
        if (keyCode == -6) 
		    {
        this.cancelScroll();
        this.pages = null;
        this.app.display.setCurrent(this.app.calendar);
		    } 
      else if (keyCode == -7) 
			{
        this.openReader();
		    } 
      else 
			{
        // Digit keys become -100, which no case matches, so getGameAction never turns them into
        // movement.
        int action = keyCode >= 48 && keyCode <= 57 ? -100 : this.getGameAction(keyCode);
      
	      switch (action) 
	      	{
	      	// On the top row, the window shifts up one entry; from entry 1 it wraps to the last
	      	// entry on the bottom row (10 entries, 4 rows: currentPage 10, windowStart 7,
	      	// windowPos 4). Both cases need new row images. Otherwise only the selected row moves.
	      	case 1:
		        {
		        if (this.pageCount <= 0) return;
		        this.needsRedraw = true;
		        this.needsFooter = true;
		        if (this.currentPage == this.windowStart) 
			        {
		          if (this.currentPage != 1) 
				        {
		            this.currentPage--;
		            this.windowStart--;
				        } 
					     else 
				        {
		            this.currentPage = this.pageCount;
		            this.windowStart = (short)(this.pageCount - this.visibleCount + 1);
		            this.windowPos = this.visibleCount;
				        }
		          this.needsPageLoad = true;
			        } 
					else 
				    {
		        --this.currentPage;
		        this.windowPos--;
			      }
		        this.repaint();
		        break;
	      	}
		      case  8:
		        {
		        this.openReader();
		        break;
		      	}
	      	// This mirrors UP. On the bottom row the window shifts down and keeps windowPos (4
	      	// rows: currentPage 4 becomes 5, windowStart 2); from the last entry it wraps to entry
	      	// 1 on the top row.
	      	case 6:
		        {
		        if (this.pageCount <= 0) return;
		        this.needsRedraw = true;
		        this.needsFooter = true;
		        if (this.windowPos >= this.visibleCount) 
					    {
		          if (this.currentPage != this.pageCount) 
						    {
		              this.currentPage++;
		              this.windowStart++;
					      } 
					   else 
						   {
		           this.currentPage = 1;
		           this.windowStart = 1;
		           this.windowPos = 1;
					    }
		          this.needsPageLoad = true;
		    		} 
					else 
						{
		        this.currentPage++;
		        this.windowPos++;
				    }
		        this.repaint();
	      		}
		      default:
		        return;
	     		}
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
        // The action code is replayed as a key: 31 as -6, 33 as -7, and 32 as -5, which then goes
        // through getGameAction.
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

    /**
     * Stops the row scroll, then opens a new ReaderCanvas for the selected entry, labelled with
     * labelPrefix followed by its 1-based number.
     */
    private void openReader() 
        {
        this.cancelScroll();
        this.readerScreen = new ReaderCanvas(this.app, this.app.n_font);
        this.readerScreen.open(this.titleText, this.currentPage,
        new StringBuffer().append(this.labelPrefix)
				.append(this.currentPage).toString(), 
        this.headerRightImage, this.headerRightOffset);
        this.app.display.setCurrent(this.readerScreen);
		    }

    protected final void keyRepeated(int keyCode) 
        {
        this.keyPressed(keyCode);
        }

    /**
     * Stops any running scroll, clears and outlines the list box, then draws the window's rows,
     * also bounded by the entry count. Only the selected row is rendered afresh, in selectColor.
     */
    private void drawList(Graphics graphics) 
			{
      this.cancelScroll();
      graphics.setColor(this.backColor);
      graphics.fillRect(this.listLeft, this.listTop, 
      this.listWidth, this.listHeight);
      graphics.setColor(this.lineColor);
      graphics.drawRoundRect(this.listLeft, this.listTop, 
      this.listWidth, this.listHeight, 2, 2);

      for (int j = this.windowStart - 1; j < this.pages.length && j < 
	    this.visibleCount + (this.windowStart - 1); j++) 
				{
         Image displayRecord;
        if (j == this.currentPage - 1) 
					{
          byte[] pageRec;
          short cropLen;
          // The selected entry scrolls when it does not fit the row.
          if ((cropLen = this.fitLength(this.pages[j], 0, this.pages[j].length, this.itemWidth)) 
          != this.pages[j].length) 
            {
            // The fitting prefix is shown now. A fresh task starts stepping through the full entry
            // after 500 ms, every scrollDelay ms.
            pageRec = new byte[cropLen];
            System.arraycopy(this.pages[j], 0, pageRec, 0, cropLen);
            this.cancelScroll();
	        	if (this.scrollTask == null) this.scrollTask = new PageListScrollTask(this);
            this.scrollTask.data = this.pages[j];
            this.scrollTask.offset = 0;

            this.scrollTask.visibleLength = cropLen;
            this.timer.schedule(this.scrollTask, 500L, this.scrollDelay);
						} 
            else 
								{
                pageRec = new byte[cropLen];
                System.arraycopy(this.pages[j], 0, pageRec, 0, cropLen);
                }
                this.setupDecoder((short)(this.itemWidth - 3), this.lineHeight, this.selectColor);
                this.decoder.setText(pageRec, 0, pageRec.length);
                this.decoder.render();
                Image rec = this.decoder.getImage();
                displayRecord = rec;
          } 
					else 
							{
                displayRecord = this.itemImages[j - this.windowStart + 1];
            }
          graphics.drawImage(displayRecord, this.marginX, this.lineHeight * (j - (this.windowStart - 1)) + this.marginY, 0);
        }
    }

    // Returns the end index of the longest run from start that fits within maxWidth.
    short fitLength(byte[] data, int start, int end, int maxWidth) 
			{
        if (this.app.resources.textWidth(data, start, end) <= maxWidth) return (short)end; 
        // Otherwise the end grows from start + 1 until the text gets too wide, then steps back
        // one. If start..6 fits and start..7 does not, the result is 6. If even one byte is too
        // wide, the result is start.
        int split = start + 1;
        while (split < end && this.app.resources.textWidth(data, start, split) <= maxWidth) split++;
        split--;
        return (short)split;
			}

    /**
     * Every row render in this class calls this first, so the decoder draws one line at the given
     * width and colour.
     */
    private void setupDecoder(short width, short lineHeight, int color) 
      {
        this.decoder.setWidth(width);
        this.decoder.lineHeight = (byte)lineHeight;
        this.decoder.setHeight(lineHeight);
        this.decoder.textColor = color;
        this.decoder.setLineCount((byte)1);
      }

    /**
     * This runs whenever the canvas is shown. loadVisibleItems reads pages, so setPages must come
     * first.
     */
    protected final void showNotify() 
      {
        this.decoder.setPosition(0, 0);
        this.decoder.multiLine = false;
        this.loadVisibleItems();
      }

    protected final void hideNotify() {
    }

    /**
     * Forces the list, header and footer to redraw on the next paint, without rebuilding row
     * images.
     */
    public final void resetPaging() 
      {
        this.needsRedraw = true;
        this.needsFooter = true;
      }

    /**
     * Stores the entries and images, lays out the list, and resets the selection to entry 1. With
     * screenHeight 320, topMargin 40 and barHeight 30, listTop is 41, listHeight is 247 and 247 /
     * 35 gives 7 rows, fewer if there are fewer entries. itemWidth ends as screenWidth - 10.
     * Clearing pendingInit ends the loading screen.
     */
    public final void setPages(byte[][] pages, String title, String labelPrefix, 
					Image overlaySprite, byte offset) 
        {
        this.titleText = title;
        this.labelPrefix = labelPrefix;
        this.headerRightImage = overlaySprite;
        this.headerRightOffset = offset;
        this.pages = pages;
        this.pageCount = (short)this.pages.length;
        try 
				     {
		         // A failure while reading the calendar's images is printed, and layout continues
		         // with whatever was read.
		         try {
							this.headerImage = this.app.calendar.headerBackground;
	          	this.footerBar = this.app.calendar.topBackground;
	          	this.arrowLeft = this.app.calendar.backIcon;
	          	this.footerRight = this.app.calendar.okIcon;
               } catch (Exception e) { e.printStackTrace(); }

        this.decoder.lineHeight = (byte) lineHeight;
        this.itemWidth = (short)(ScreenConstants.screenWidth - 25);

        this.listLeft = 2;
        this.listTop = (short)(ScreenConstants.topMargin + 1);
        this.listWidth = (short)(ScreenConstants.screenWidth - 5);
        this.listHeight = (short)(ScreenConstants.screenHeight - this.listTop - ScreenConstants.barHeight - 2);

        short visible = (short)(this.listHeight / this.lineHeight);
        if (visible > this.pages.length) 
		    	{
            this.visibleCount = (short)this.pages.length;
        	} 
        else 
            this.visibleCount = visible;

        this.marginX = 5;
        this.marginY = this.listTop;
        this.itemWidth = (short)(ScreenConstants.screenWidth - 10);
        this.decoder.setWidth(ScreenConstants.screenWidth);
        this.decoder.setLineCount((byte)1);
        this.decoder.setPosition(0, 0);
        this.windowPos = 1;
        this.windowStart = 1;
        this.currentPage = 1;
        this.needsRedraw = true;
        this.needsFooter = true;
        this.pendingInit = false;
			} 
    	catch (Exception e) 
    	{
        e.printStackTrace();
    	}
    }

}
