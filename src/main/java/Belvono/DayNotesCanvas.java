/*
 * Shows the notes stored for one calendar day as a list of 30-pixel rows and lets the user scroll,
 * open, add or delete them. setDate must run before the canvas is shown: it opens app.storeHandle
 * for the day and fills a window of record bytes (recordItems) that covers the rows on screen. The
 * window is tracked by three 1-based counters that keep itemIndex == firstItemIndex + barIndex -
 * 1. Keys, and pointer actions mapped onto them, switch between list, menu and delete-confirmation
 * modes, and paint draws whichever mode is active. When the selected row is too wide, a
 * CyclicScrollTask on scrollTimer scrolls it and sets redrawSelection so that paint redraws only
 * that row.
 */
package Belvono;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DayNotesCanvas extends Canvas
{
    private Nafahat app;
    private DigitRenderer textRenderer;
    private FontRenderer itemRenderer;
    private Image backgroundImage;
    private Image footerBarImage;
    private Image leftIcon;
    private Image rightIcon;
    private Image titleIcon;
    private Image topRightIcon;
    private Image rightBarImage;
    private Image leftBarImage;
    private Image rightBarIcon;
    private Image rightSoftKeyImage;
    private Image backBuffer;
    
    private int backgroundColor;
    private byte day;
    private byte month;
    
    /**
     * Three slices cut from a vertical strip; the constructor passes them to the shared menu
     * panel, and the soft-key handler passes them again before each opening of the menu.
     */
    private Image[] frameImages;
    private static byte frameCount = 3;
    private boolean menuVisible;
    private InputCanvas detailScreen;
    /**
     * Set while an InputCanvas opened from the menu is current, so showNotify and hideNotify keep
     * this screen's images instead of reloading or freeing them.
     */
    private boolean detailOpen;
    /**
     * Day number from computeDayOfYear; it chooses which note store storeHandle opens.
     */
    private short dayOfYear;
  
    
    /**
     * Bytes of the records currently on screen, one per row; index i holds record
     * recordIds[firstItemIndex - 1 + i].
     */
    private byte[][] recordItems;
    private Timer scrollTimer;
    
    /**
     * Set through setScrollPending; when it is true and a task exists, the next paint redraws only
     * the selected row and then clears it.
     */
    private boolean redrawSelection;
    /**
     * Rows that fit between the header and the footer at 30 pixels each, capped at the number of
     * records.
     */
    private int visibleRows;
    /**
     * 1-based row of the selection inside the visible window.
     */
    private int barIndex;
    /**
     * 1-based record number shown in the top row.
     */
    private int firstItemIndex;
    /**
     * 1-based position of the selected record in recordIds.
     */
    private int itemIndex;
    private int itemCount;
    
    private boolean confirmingDelete;
    /**
     * Record ids from the store in list order; refreshed after every add or delete.
     */
    private int[] recordIds;
    private byte rightIconOffset;
    
    
    
    /**
     * Set to null whenever it is cancelled, because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private CyclicScrollTask scrollTask;
    private short scrollPeriod;
    /**
     * Marks that the back key left this screen, so hideNotify frees its images.
     */
    private boolean exiting;
    
    public DayNotesCanvas(Nafahat app, DigitRenderer textRenderer, FontRenderer itemRenderer)
    {
        backgroundColor = 0xaddff6;
        frameImages = null;
        menuVisible = false;
        detailOpen = false;
        recordItems = null;
        redrawSelection = false;
        barIndex = 1;
        firstItemIndex = 1;
        itemIndex = 1;
        confirmingDelete = false;
        scrollPeriod = 200;
        exiting = false;
        this.app = app;
        this.textRenderer = textRenderer;
        this.itemRenderer = itemRenderer;
        
        // Cuts the strip into frameCount (3) pieces stacked top to bottom.
        frameImages = app.resources.splitImageStrip("/content/mth.nm", frameCount, true);
        
        app.calendar.menuPanel.setItems(frameImages, 10);
        scrollTimer = new Timer();
        setFullScreenMode(true);
    }
    
   
 
   
    /**
     * Besides storing the date, this opens the day's store, reloads the ids and the visible window
     * from the current counters, and rebuilds the back buffer from the fill colour and the shared
     * background.
     */
    public final void setDate(String dateText, byte month, byte day, Image titleIcon,
                              Image topRightIcon, byte rightIconOffset)
    {
        this.month = month;
        this.day = day;
        this.titleIcon = titleIcon;
        // Months 1–6 count as 31 days and later months as 30, so month 7 day 1 gives 187.
        dayOfYear = ResourceHelper.computeDayOfYear(this.month, this.day);
        this.topRightIcon = topRightIcon;
        this.rightIconOffset = rightIconOffset;
      
        
        app.storeHandle.open(dayOfYear);
        System.out.println((new StringBuffer()).append("dayofYear:").append(dayOfYear).toString());

        // The old window is dropped before refreshVisibleRows recomputes the row count, so no rows
        // from the previous day remain.
        recordItems = null;
        refreshVisibleRows();

        recordItems = loadVisibleRecords();

        backBuffer = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight);
        Graphics g = backBuffer.getGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        g.drawImage(ScreenConstants.background, 0, 0, 0);
      
    }

    /**
     * Handles keys in priority order: delete confirmation first, then the open menu, then list
     * navigation, exit and menu opening.
     */
    protected final void keyPressed(int keyCode)
    {
        if (confirmingDelete)
        {
            // Keys -7 and -5 confirm the delete; any other key only cancels the prompt.
            if(keyCode == -7 || keyCode == -5)
            {
                app.storeHandle.deleteRecord(recordIds[itemIndex-1]);
                // After a delete the selection goes back to the first record, because the old
                // indices may point past the shortened list.
                firstItemIndex = 1;
                barIndex = 1;
                itemIndex =1;
                refreshVisibleRows();
                recordItems = loadVisibleRecords();
                
            }
          
            confirmingDelete = false;
            repaint();
            return;
        }
        if (menuVisible)
        {
            if (keyCode == -7 || keyCode == -5)
            {
               
                menuVisible = false;
                // Menu entry 1 opens the selected note, entry 2 opens an empty editor, and entry 3
                // asks to confirm a delete; entries 1 and 3 do nothing when the day has no notes.
                switch (app.calendar.menuPanel.getSelectedIndex())
                {
                  
                    case 1:
                        if (itemCount != 0)
                        {
                            detailOpen = true;
                            detailScreen = new InputCanvas(app, false, itemRenderer, topRightIcon,
                                                           rightIconOffset);
                            // barIndex - 1 is the selected row in the window, which holds the same
                            // record as recordIds[itemIndex - 1].
                            detailScreen.loadText(recordItems[barIndex - 1]);
                            app.display.setCurrent(detailScreen);
                        }
                        break;

                    case 2:
                        detailOpen = true;
                        detailScreen = new InputCanvas(app, true, itemRenderer, topRightIcon,
                                                       rightIconOffset);
                        app.display.setCurrent(detailScreen);
                        break;

                    case 3:
                        if (itemCount != 0)
                        {
                            confirmingDelete = true;
                            repaint();
                        }
                        break;
                }
            }
            else if (keyCode == -6)
            {
                menuVisible = false;
            }
            else  app.calendar.menuPanel.moveCursor(keyCode);
            repaint();
            return;
        }
        if (keyCode == -1)//UP
        {
            if (itemCount != 0)
            {
            	// At the top row the window itself must move: rows shift down by one and the
            	// record that is now exposed is read into row 0, while barIndex stays 1.
            	if (itemIndex == firstItemIndex)
                {
                    if (itemIndex != 1)
                    {
                        itemIndex--;
                        firstItemIndex--;
                        for (int i = -1 + visibleRows; i >= 1; i--)
                        {
                            recordItems[i] = recordItems[i - 1];
                        }
                        recordItems[0] = app.storeHandle.readRecord(recordIds[itemIndex - 1]);
                    }

                   
                }
                else
                {
                    itemIndex--;
                    barIndex--;
                }
                System.out.println((new StringBuffer()).append("index and bar index").append(itemIndex).append(":").append(barIndex).toString());
            }
            repaint();
            return;
        }
        if (keyCode == -2)  //Down
        {
            scrollDown();
            repaint();
            return;
        }
        // Leaving the day marks it on the calendar only if records remain, then closes the store
        // before returning to the calendar screen.
        if (keyCode == -6)
        {
            exiting = true;
            boolean hasRecords = (recordIds != null && recordIds.length > 0);
            app.calendar.setDayFlag(hasRecords);
            app.storeHandle.close();
            app.display.setCurrent(app.calendar);
            return;
        }
        if(keyCode == -7 || keyCode == -5)//softkeys
        {
           
            // The scroll task is stopped so that it cannot trigger row redraws over the menu.
            cancelScrollTask();
            app.calendar.menuPanel.setItems(frameImages, 10);
            menuVisible = true;
            repaint();
            return;
        }
    }

   
   
    
    //-----------------------------------------------------------------------------------------------
    //
    // Paint method
    //
   // -----------------------------------------------------------------------------------------------
    
    public final void paint(Graphics g)
    {
       
       // The confirmation view redraws the whole list, then stops any scroll task that drawItems
       // started, and draws a 40-pixel band just above the footer with its prompt images.
       if(confirmingDelete)
       {
           g.drawImage(backBuffer, 0, 0, 0);
           drawHeader(g);

           drawItems(g);
           cancelScrollTask();

           g.setColor(0xaddff6);
           g.fillRect(0, ScreenConstants.screenHeight-ScreenConstants.barHeight-40, 
                   ScreenConstants.screenWidth, 40);
           g.setStrokeStyle(Graphics.SOLID);
           g.setColor(1074817);
           g.drawRect(0, ScreenConstants.screenHeight-ScreenConstants.barHeight-40, 
                   ScreenConstants.screenWidth, 40);
           g.drawImage(rightBarImage, ScreenConstants.screenWidth - rightBarImage.getWidth() - 5,
                       ScreenConstants.screenHeight - ScreenConstants.barHeight - 
                       rightBarImage.getHeight() - 10, 0);
           
           g.drawImage(footerBarImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);

            int iconY = (ScreenConstants.barHeight - leftIcon.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
            g.drawImage(leftBarImage, 0, iconY, 0);
            g.drawImage(rightBarIcon, ScreenConstants.screenWidth - rightBarIcon.getWidth() - 5, iconY, 0);
        
           return;
       }
       
       // The menu is painted over the existing screen contents without clearing them.
       if(menuVisible)
        {
            g.drawImage(footerBarImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
            int yPos = (ScreenConstants.barHeight - leftIcon.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
            g.drawImage(leftIcon, 5, yPos, 0);
            g.drawImage(rightSoftKeyImage, footerBarImage.getWidth() - rightSoftKeyImage.getWidth() - 5, yPos, 0);
            app.calendar.menuPanel.paintPages(g);
            return;
        }
        // Fast path for scroll ticks: only the selected row's band is refilled and repainted,
        // starting at the task's current offset.
        if(redrawSelection && scrollTask != null)
        {
           
            itemRenderer.setWidth(ScreenConstants.screenWidth);
            itemRenderer.setAlignment((byte) 1);
            
            g.setColor(0xbedae6);
            g.fillRect(0, ScreenConstants.topMargin + (barIndex-1)*30, ScreenConstants.screenWidth, 30);
            
            itemRenderer.setText(scrollTask.data, 
                    scrollTask.offset, scrollTask.offset + scrollTask.visibleLength);
            
            itemRenderer.setPosition(0, ScreenConstants.topMargin + (barIndex-1)*30);
            itemRenderer.graphics = g;
            itemRenderer.paint();
            
            redrawSelection = false;
            return;
        }
        // Full redraw: back buffer, header and footer, then the rows.
        g.drawImage(backBuffer, 0, 0, 0);
        drawHeader(g);

        drawItems(g);
     
    }
    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  Drraw  Items
    //
    //-----------------------------------------------------------------------------------------------
    
    private void drawItems(Graphics Gr)
    {
        // With no records, recordItems can be empty or null, so drawing stops here.
        if(itemCount == 0) return;
        cancelScrollTask();
        
        itemRenderer.setWidth(ScreenConstants.screenWidth);
        itemRenderer.setAlignment((byte) 1);
        
       
        // Row i is drawn at topMargin + i * 30.
        for(int i = 0; i < recordItems.length; i++)
        {
        if(i == barIndex-1)
            {
                // countFittingBytes returns one less than the data length when the whole text
                // fits, so scrolling starts only when _len is smaller than length - 1; for a
                // 10-byte note that fits, _len is 9 and there is no scrolling.
                short _len = (short) app.resources.countFittingBytes(recordItems[i], 
                        0, ScreenConstants.screenWidth);
                
                // the selected row scrolls when its text does not fit the screen
                if(_len < recordItems[i].length - 1)
                {
                    cancelScrollTask();
                    
                    // cancelScrollTask has just set the field to null, so a fresh task is always
                    // created here.
                    if(scrollTask == null)
                        scrollTask = new CyclicScrollTask(this);
                    
                    scrollTask.data = recordItems[i];
                    scrollTask.offset = 0;
                    scrollTask.visibleLength = _len;
                    
                    // Scrolling starts after 500 ms and advances every scrollPeriod (200) ms.
                    scrollTimer.schedule(scrollTask, 500, scrollPeriod);
                }
                
                itemRenderer.setWidth(ScreenConstants.screenWidth);
                itemRenderer.setAlignment((byte) 1);
                
                Gr.setColor(0xbedae6);
                Gr.fillRect(0, ScreenConstants.topMargin + i*30, ScreenConstants.screenWidth, 30);
            
                itemRenderer.setText(recordItems[i], 0, _len);
                
                itemRenderer.setPosition(0, ScreenConstants.topMargin + i*30);
                itemRenderer.graphics = Gr;
                itemRenderer.paint();
                
            }
            else
            {
                itemRenderer.setText(
                                        recordItems[i],
                                        0,
                                        app.resources.countFittingBytes(recordItems[i], 0, ScreenConstants.screenWidth)
                                      );
                itemRenderer.setPosition(0, ScreenConstants.topMargin + i*30);
                itemRenderer.graphics = Gr;
                itemRenderer.paint();
            }
        }
    }
    
    /**
     * Recomputes the screen capacity in rows, e.g. (320 - (60 + 40)) / 30 = 7, reloads the id
     * list, and lowers the row count to the record count; a null id list gives zero records and
     * zero rows.
     */
    private void refreshVisibleRows(){
        visibleRows = (ScreenConstants.screenHeight - (ScreenConstants.topMargin +
                                                           ScreenConstants.barHeight)) / 30;

        recordIds = app.storeHandle.listRecordIds();

        itemCount = recordIds == null ? 0 : recordIds.length;

        if (itemCount < visibleRows) {
            visibleRows = itemCount;
        }
    }

    /**
     * Reads the record bytes for the current window; startIdx is firstItemIndex - 1, so itemIndex
     * 5 with barIndex 2 starts at recordIds[3].
     */
    private byte[][] loadVisibleRecords() {
        int startIdx = itemIndex - barIndex;

        if (startIdx < 0) {
            startIdx = 0;
        }

        byte[][] result = new byte[visibleRows][];

        for (int i = 0; i < visibleRows; i++) {
            int recordId = recordIds[i + startIdx];
            result[i] = app.storeHandle.readRecord(recordId);
        }

        return result;
    }
    /**
     * Draws the header (background, icons, date path) and the footer, including the centred
     * "itemIndex/itemCount" counter, such as "3/12".
     */
    private void drawHeader(Graphics Gr)
    {
        
        String _title = app.calendar.getDatePath();
       
        Gr.drawImage(backgroundImage, 0, 0, 0);
        Gr.drawImage(titleIcon, 5, 0, 0);
        Gr.drawImage(topRightIcon, ScreenConstants.rightEdge - topRightIcon.getWidth() - 5 - rightIconOffset, 5, 0);
      
        textRenderer.drawText(Gr, _title, 5, ScreenConstants.topMargin - 11 - 2,
                                        (byte) 1,
                                        (byte) 2
                             );
         Gr.drawImage(footerBarImage, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
         
        int _yPos = (ScreenConstants.barHeight - leftIcon.getHeight())/2
                                + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
        
        Gr.drawImage(leftIcon, 5, _yPos, 0);
        Gr.drawImage(rightIcon, ScreenConstants.screenWidth - rightIcon.getWidth() - 5, _yPos, 0);
        
        _title = (new StringBuffer()).append(itemIndex).append("/").append(itemCount).toString();
        int _w = DigitRenderer.measureText(_title);
        int xPos = (ScreenConstants.screenWidth - _w) / 2;
       
        // Text 11 pixels high is centred vertically in the footer bar.
        _yPos = ScreenConstants.screenHeight - 11 -
                    (ScreenConstants.barHeight - 11) / 2;
        
        textRenderer.drawText(Gr, _title, xPos, _yPos,
                                    (byte) 1,
                                    (byte) 2
                             );
    }

    private void cancelScrollTask()
    {
        if(scrollTask!=null)
        {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

   
    protected final void pointerPressed(int x, int y)
    {
        app.pointerManager.press(x, y);
    }
    protected final void pointerDragged(int x, int y)
    {
    }

   

    /**
     * Returning from the editor only drops the editor reference; any other time the canvas is
     * shown, it loads its own images and takes the rest from the calendar.
     */
    protected final void showNotify()
    {
        if(detailOpen)
        {
            detailScreen = null;
            detailOpen = false;
        }
        else
        {
            leftBarImage = app.resources.loadImage("/content/mth.ca");
            rightBarIcon = app.resources.loadImage("/content/mth.ko");
            rightBarImage = app.resources.loadImage("/content/mth.ds");
            footerBarImage = app.calendar.topBackground;
            rightSoftKeyImage = app.calendar.okIcon;
            backgroundImage = app.calendar.headerBackground;
            leftIcon = app.calendar.backIcon;
            rightIcon = app.calendar.menuIcon;
           
           
        }
    }

    
    /**
     * Images are released only on a real exit, never while the editor covers this screen.
     */
    protected final void hideNotify()
    {
        if(exiting)
        {
            cancelScrollTask();
            if(!detailOpen)
            {
            	backBuffer = null;
                rightBarIcon = null;
                leftBarImage = null;
                rightBarImage = null;
                leftIcon = null;
                rightIcon = null;
                titleIcon = null;
                topRightIcon = null;
                footerBarImage = null;
                backgroundImage = null;
            }
            exiting = false;
        }
    }

    

   
    /**
     * Stores a new record; on success the selection moves back to the first row and the window is
     * rebuilt from the new id list.
     */
    public final boolean addRecord(byte[] buffer)
    {
        visibleRows = (ScreenConstants.screenHeight - (ScreenConstants.topMargin +
                        ScreenConstants.barHeight)) / 30;

        boolean imported = app.storeHandle.addRecord(buffer);

        if (imported) {

            firstItemIndex = 1;
            barIndex = 1;
            itemIndex = 1;

            refreshVisibleRows();
            recordItems = loadVisibleRecords();
        }

        return imported;
    }

    
    /**
     * Writes data over the selected record and, if that succeeds, puts the same bytes into the
     * cached row, so the list shows the new text without a reload.
     */
    public final boolean saveRecord(byte[] data)
    {
      boolean saved = app.storeHandle.updateRecord(recordIds[itemIndex - 1], data);

        if(saved) recordItems[barIndex-1] = data;

        return saved;
    }

    /**
     * Pointer actions 31, 32 and 33 are passed on as keys -6, -5 and -7, so touch input follows
     * the same paths as keys.
     */
    protected final void pointerReleased(int x, int y)
    {
        app.pointerManager.release(x, y);
        byte action = app.pointerManager.getAction();

        switch (action)
        {
            case 31: keyPressed(-6); break;
            case 32: keyPressed(-5); break;
            case 33: keyPressed(-7); break;
        }
    }
    protected final void keyReleased(int keyCode){
    }
   protected final void keyRepeated(int keyCode)
    {
    }
   
  
     
   
    //------------------------------------------------------------------------------------------------
    //
    //  Scroller
    //
   //--------------------------------------------------------------------------------------------------
    private void scrollDown()
    {
       if (itemCount == 0) return;

        // At the bottom row the window moves instead: rows shift up and the next record is read
        // into the last row, unless the last record is already selected.
        if(barIndex >= visibleRows)
        {
            
            if(itemIndex != itemCount)
            {
                itemIndex++;
                firstItemIndex++;

               for (int i = 1; i < visibleRows; i++)
                {
                    recordItems[i-1] = recordItems[i];
                }
                recordItems[visibleRows - 1] = app.storeHandle.readRecord(recordIds[itemIndex - 1]);
              
            }
          
        }
        else
        {
            itemIndex++;
            barIndex++;
        }
        System.out.println((new StringBuffer()).append("index and bar index").append(itemIndex).append(":").append(barIndex).toString());
        
       
    }

   
    
    /**
     * Static accessors that let other package classes set the row-redraw flag and reach the
     * application.
     */
    static boolean setScrollPending(DayNotesCanvas canvas, boolean value)
    {
        canvas.redrawSelection = value;
        return value;
    }

    static Nafahat getApp(DayNotesCanvas canvas)
    {
        return canvas.app;
    }
}
