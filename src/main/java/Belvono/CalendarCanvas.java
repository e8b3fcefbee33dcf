/*
 * Shows a month view of a Persian calendar on a full-screen MIDP Canvas. The header shows the
 * year, month and day, followed by a weekday row, a grid of coloured day cells and a one-line
 * notice box with titles for the selected day. Keys and pointer releases move a cursor through the
 * days and months, or open a popup menu that launches other screens. loadImages and then loadData
 * must run before the first paint, because paint reads the tiled images, dayCodes, dayStates and
 * dayDone. Every month change rebuilds those arrays in the same fixed order. Blink, tick and
 * midnight timer tasks are scheduled on showNotify and cancelled when the menu or another screen
 * takes over. Static accessors let other package classes change fields and request partial
 * repaints through the needDraw, needFooter and needNotice flags.
 */
package Belvono;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import unnamed.PersianCalendar;

/**
 * Runs in full-screen mode, set at the end of the constructor, so paint owns the whole display,
 * including the bottom bar with its soft-key icons.
 */
public final class CalendarCanvas extends Canvas
{
    /**
     * Owner application; supplies resources, the shared n_font text engine, the display, the
     * pointer manager and exit().
     */
    private Nafahat app;

    /**
     * Leaves every data array null and sets needLayout and needDraw so the first paint does a
     * complete layout and draw; loadImages and loadData must be called before the canvas is shown.
     */
    public CalendarCanvas(Nafahat owner)
    {
        this.weekStart = 6;
        this.dayCodes = null;
        this.dayStates = null;

        this.dayCodes = null;
        this.dayEvents = null;
        this.dayIcons = null;
        // One id per entry of screenIcons; each child screen receives the icon and the id at the
        // same index.
        this.screenIds = new byte[]{-2, -7, -14, -3, -19, -12, -18, 2, -8};
        this.app = owner;
        // The popup menu panel is created empty here; keyPressed fills it with screenIcons for the
        // main menu or settingsIcons for the settings submenu before each opening.
        menuPanel = new PagedListView(this.app);
        menuPanel.setBackColor(3316152);
        menuPanel.setSelectedColor(1931413);
        menuPanel.init(3316152, 110, 140);
        // Created here, and recreated in showNotify only when null, so one Timer carries the
        // blink, tick and midnight tasks.
        timer = new Timer();
        // 24 * 60 * 60 * 1000 = 86400000 ms, one day; the midnight task uses it as its period and
        // to compute its first delay.
        this.dayMillis = 86400000;
        // The -1 values are placeholders until loadData fills in the real date and cursor.
        this.dayOfMonth = -1;
        this.tempDay = -1;
        this.todayIndex = -1;
        this.monthIndex = -1;
        this.yearText = "";
        this.firstDayIndex = 0;
        this.cursorIndex = -1;
        // With both flags true, the first paint lays out the notice text and then draws
        // everything.
        this.needLayout = true;
        this.needDraw = true;
        this.needFooter = false;
        this.needNotice = false;
        this.inPopup = false;
        this.pendingAction = false;
        this.needTimers = false;
        // Passed as the mode argument to schedule.convert in drawHeader; the value 2 also selects
        // style 1 and the lower half of monthStrip there.
        this.viewMode = 2;
        this.scrollY = 0;
        this.textHeight = 0;
        this.blinkTask = null;
        this.tickTask = null;
        this.midnightTask = null;
        this.dayStates = null;
        this.dayDone = null;
        this.setFullScreenMode(true);
    }

    /**
     * Builds the header, bottom bar and background images by tiling small resource images, and
     * records their sizes in ScreenConstants for the layout code. It must run before paint, which
     * draws these images.
     */
    public final void loadImages()
    {
        this.textRenderer = new DigitRenderer(this.app);
        Image tile = this.app.resources.loadImage("/mth.ht");
        // One extra column makes the tiled row at least as wide as the screen when the width is
        // not a multiple of the tile width: a 176 px screen with 20 px tiles gets 176/20 + 1 = 9
        // columns (180 px), cropped by the 176-wide target image.
        TiledLayer layer = new TiledLayer(ScreenConstants.screenWidth / tile.getWidth() + 1, 1, tile, tile.getWidth(), tile.getHeight());
        // TiledLayer numbers tiles from 1 (0 means empty), so every cell shows the single tile of
        // the image.
        layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 1);
        layer.setPosition(0, 0);
        this.headerBackground = Image.createImage(ScreenConstants.screenWidth, tile.getHeight());
        layer.paint(this.headerBackground.getGraphics());
        // topMargin becomes the header height; the weekday row starts there, and drawHeader places
        // the converted date one strip row above it.
        ScreenConstants.topMargin = this.headerBackground.getHeight();
        ScreenConstants.rightEdge = this.headerBackground.getWidth();
        tile = this.app.resources.loadImage("/mth.ft");
        layer = new TiledLayer(ScreenConstants.screenWidth / tile.getWidth() + 1, 1, tile, tile.getWidth(), tile.getHeight());
        layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 1);
        layer.setPosition(0, 0);
        this.topBackground = Image.createImage(ScreenConstants.screenWidth, tile.getHeight());
        layer.paint(this.topBackground.getGraphics());
        // barHeight is the bottom bar height; the bar and its icons are drawn at screenHeight -
        // barHeight.
        ScreenConstants.barHeight = this.topBackground.getHeight();
        ScreenConstants.contentWidth = this.topBackground.getWidth();
        // The background covers only the area above the bottom bar, and its TiledLayer gets one
        // extra column and row for the same reason as above.
        Image background = Image.createImage(ScreenConstants.screenWidth, ScreenConstants.screenHeight - ScreenConstants.barHeight);
        Image backgroundTile = this.app.resources.loadImage("/mth.bg");
        layer = new TiledLayer(background.getWidth() / backgroundTile.getWidth() + 1, background.getHeight() / backgroundTile.getHeight() + 1, backgroundTile, backgroundTile.getWidth(), backgroundTile.getHeight());
        layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 1);
        layer.setPosition(0, 0);
        layer.paint(background.getGraphics());
        ScreenConstants.background = background;
        this.helpIcon = this.app.resources.loadImage("/content/mth.hi");
        this.menuIcon = this.app.resources.loadImage("/content/mth.me");
        this.backIcon = this.app.resources.loadImage("/content/mth.re");
        this.greetIcon = this.app.resources.loadImage("/content/mth.sa");
        this.okIcon = this.app.resources.loadImage("/content/mth.se");
        this.trophyIcon = this.app.resources.loadImage("/content/mth.tr");
        this.app.resources.loadImage("/content/mth.cf");
        this.monthStrip = this.app.resources.loadImage("/content/mth.om");
        this.monthNameStrip = this.app.resources.loadImage("/content/mth.so");
        // Nine menu icons, five settings icons and seven weekday images for the header row; the
        // indexes used in keyPressed refer to these strips.
        this.screenIcons = this.app.resources.splitImageStrip("/content/mth.vm", 9, true);
        this.settingsIcons = this.app.resources.splitImageStrip("/content/mth.sm", 5, true);
        this.dayIcons = this.app.resources.splitImageStrip("/content/mth.d", 7, false);
    }

    /**
     * Draws the converted date (mode viewMode) in the strip just above topMargin: the year digits,
     * then one row of monthStrip as the month name, then the day. It narrows the clip, so callers
     * draw it last or reset the clip afterwards.
     */
    private void drawHeader(Graphics g)
    {
        // The three entries of the result are used as year, month and day.
        int[] date = this.schedule.convert(this.monthIndex, this.dayOfMonth, this.viewMode);
        int style = 0;
        // monthStrip holds 24 equal rows, 12 months for each of the two styles.
        int rowHeight = this.monthStrip.getHeight() / 24;
        int month = date[1];
        if (this.viewMode == 2)
        {
            style = 1;
            // In mode 2 the month moves into 13..24, selecting the second half of the strip and of
            // monthOffsets.
            month += 12;
        }

        String yearLabel = "" + Integer.toString(date[0]) + "/";
        int yearWidth = DigitRenderer.measureText(yearLabel);
        this.textRenderer.drawText(g, yearLabel, 5, ScreenConstants.topMargin - rowHeight, (byte)style, (byte)2);
        // The clip limits drawing to a one-row band, so only one row of the shifted strip shows.
        g.clipRect(0, ScreenConstants.topMargin - rowHeight - 1, ScreenConstants.screenWidth, rowHeight);
        // The strip is shifted up by (month - 2) rows, so a different row falls into the band for
        // each month. For example, month 14 shifts it up by 12 rows.
        g.drawImage(this.monthStrip, yearWidth + 5, -(month - 2) * rowHeight, 0);
        // A per-month x offset placed after the year text, so the day text follows the month name
        // image; the array has 24 entries to match the strip rows.
        int dayX = yearWidth + this.monthOffsets[month - 1];
        this.textRenderer.drawText(g, "" + "/" + ResourceHelper.padTwoDigits(date[2], 2), dayX + 5, ScreenConstants.topMargin - rowHeight, (byte)style, (byte)2);
    }

    /**
     * Draws the rounded notice box just above the bottom bar, blockHeight tall, and paints the
     * laid-out day titles inside it. scrollY shifts the text up by whole lines: with lineHeight 14
     * and scrollY 2 it moves up 28 px. The clip keeps the lines that scroll out hidden.
     */
    private void drawNotice(Graphics g)
    {
        g.setColor(12507878);
        g.fillRoundRect(5, ScreenConstants.screenHeight - ScreenConstants.barHeight - this.blockHeight, ScreenConstants.screenWidth - 10, this.blockHeight - 2, 5, 5);
        g.setColor(1074817);
        g.setStrokeStyle(0);
        g.drawRoundRect(5, ScreenConstants.screenHeight - ScreenConstants.barHeight - this.blockHeight, ScreenConstants.screenWidth - 10, this.blockHeight - 2, 5, 5);
        g.clipRect(0, ScreenConstants.screenHeight - ScreenConstants.barHeight - this.blockHeight + 1, ScreenConstants.screenWidth, this.blockHeight - 3);
        // n_font is a shared object, so the target Graphics has to be set before every paint.
        this.app.n_font.graphics = g;
        this.app.n_font.setPosition(5, ScreenConstants.screenHeight - ScreenConstants.barHeight - (this.blockHeight + 4) - this.scrollY * this.lineHeight);
        this.app.n_font.paint();
    }

    /**
     * The order matters: the grid must exist before selectDay finds the first filled cell, and
     * loadYear and loadMonth must run before computeDayStates and loadDayFlags read yearText and
     * monthIndex. loadDayEvents fills dayEvents, which computeDayStates reads, and selectDay(0)
     * picks today and sets firstDayIndex for the later steps.
     */
    public final void loadData()
    {
        this.schedule = new PersianCalendar();
        this.dayCodes = this.schedule.buildMonthGrid();
        this.todayIndex = this.schedule.getDay();
        this.loadYear();
        this.loadMonth();
        this.selectDay(0);
        this.loadDayEvents();
        this.computeDayStates();
        this.loadDayFlags();
    }

    /**
     * Joins yearText, the month and the day with "/", with month and day passed through
     * padTwoDigits at width 2. For example, month 7 and day 5 give yearText + "/07/05".
     */
    public final String getDatePath()
    {
        return "" + this.yearText + "/" + "" + ResourceHelper.padTwoDigits(this.monthIndex, 2) + "/" + "" + ResourceHelper.padTwoDigits(this.dayOfMonth, 2);
    }

    /**
     * Builds one flag per day of the current month from the shared ScreenConstants.noteFlags,
     * indexed by day of year; a stored byte of 1 means true. paint then draws a white corner
     * triangle for each flagged day.
     */
    private void loadDayFlags()
    {
        int monthLength = this.schedule.getMonthLength(this.monthIndex);
        this.dayDone = new boolean[monthLength];

        for (int day = 1; day <= monthLength; ++day)
        {
            short dayOfYear = ResourceHelper.computeDayOfYear((byte)this.monthIndex, (byte)day);
            this.dayDone[day - 1] = ScreenConstants.noteFlags[dayOfYear] == 1;
        }

    }

    /**
     * Writes the flag for tempDay both to dayDone, which drives the triangle in paint, and to the
     * shared noteFlags. tempDay is -1 until the notes menu entry sets it, so this must be called
     * only after that entry has opened the notes screen.
     */
    public final void setDayFlag(boolean done)
    {
        short dayOfYear = ResourceHelper.computeDayOfYear((byte)this.monthIndex, (byte)this.tempDay);
        System.out.println("" + "tempday: " + this.tempDay);
        this.dayDone[this.tempDay - 1] = done;
        ScreenConstants.noteFlags[dayOfYear] = (byte)(done ? 1 : 0);
    }

    /**
     * Gives each grid cell a state: 0 plain, 1 highlighted, 2 today. There are three passes: cell
     * states from today and the weekly column, then holidays of the converted calendar, then fixed
     * solar days. The last two passes only turn a 0 into 1, so today keeps state 2 even on a
     * holiday. Empty cells stay 0.
     */
    private void computeDayStates()
    {
        int cellCount = this.dayCodes.length;
        this.dayStates = new byte[cellCount];

        byte index;
        for (index = 0; index < cellCount; ++index)
        {
            if (this.dayCodes[index] != 0)
            {
                // A cell is today only when its day, monthIndex and the parsed yearText all equal
                // the schedule's current date, so yearText must hold digits.
                if (this.dayCodes[index] == this.schedule.getDay() && this.monthIndex == this.schedule.getTodayMonth() && Integer.parseInt(this.yearText) == this.schedule.getPersianYear())
                {
                    this.dayStates[index] = 2;
                }
                else
                {
                    // Every cell in grid column 5 (index % 7 == 5) is highlighted each week.
                    this.dayStates[index] = (byte)(index % 7 == 5 ? 1 : 0);
                }
            }
        }

        // The month length comes from the schedule's current month, which equals monthIndex
        // because loadMonth read it from the schedule.
        int monthLength = this.schedule.getMonthLength(this.schedule.getMonthOfYear());

        for (index = 0; index < monthLength; ++index)
        {
            // dayEvents holds the date converted in mode 2 for each day; its month (1-based) picks
            // the holidayDays row. For example, if the day converts to month 1 day 10, it is found
            // in {9, 10} and marked a holiday.
            int eventMonth = this.dayEvents[index][1];
            int eventDay = this.dayEvents[index][2];
            int position = 0;

            // is the converted date one of that month's holidays?
            boolean holiday;
            while (true)
            {
                if (position < this.holidayDays[eventMonth - 1].length)
                {
                    if (this.holidayDays[eventMonth - 1][position] != eventDay)
                    {
                        ++position;
                        continue;
                    }
                    holiday = true;
                    break;
                }
                holiday = false;
                break;
            }

            // Day index i sits in grid cell i + firstDayIndex, because the cells before the first
            // day hold 0.
            if (holiday && this.dayStates[index + this.firstDayIndex] == 0)
            {
                this.dayStates[index + this.firstDayIndex] = 1;
            }
        }

        // fixedDays lists solar day numbers per month, and a day d sits in cell d + firstDayIndex
        // - 1. With firstDayIndex 3, day 12 of month 1 lands in cell 14.
        for (index = 0; index < this.fixedDays[this.monthIndex - 1].length; ++index)
        {
            if (this.dayStates[this.fixedDays[this.monthIndex - 1][index] + (this.firstDayIndex - 1)] == 0)
            {
                this.dayStates[this.fixedDays[this.monthIndex - 1][index] + (this.firstDayIndex - 1)] = 1;
            }
        }

    }

    /**
     * Converts every day of the current month with mode 2 and keeps {year, month, day} per day, so
     * computeDayStates can look up holidays without converting again.
     */
    private void loadDayEvents()
    {
        int monthLength = this.schedule.getMonthLength(this.schedule.getMonthOfYear());
        this.dayEvents = null;
        this.dayEvents = new int[monthLength][3];

        for (byte day = 0; day < monthLength; ++day)
        {
            int[] date = this.schedule.convert(this.monthIndex, day + 1, 2);
            this.dayEvents[day][0] = date[0];
            this.dayEvents[day][1] = date[1];
            this.dayEvents[day][2] = date[2];
        }

    }

    private void loadYear()
    {
        this.yearText = Integer.toString(this.schedule.getPersianYear());
    }

    /**
     * monthIndex is 1-based: every table lookup subtracts 1 from it.
     */
    private void loadMonth()
    {
        this.monthIndex = this.schedule.getMonthOfYear();
    }

    /**
     * Passing 0 selects today's day number from the schedule; any other value is used as is. The
     * method scans for the first non-zero grid cell, which needs at least one, and puts the cursor
     * on that day: with the first day in cell 3, day 10 gives cursor 12.
     */
    private void selectDay(int day)
    {
        this.dayOfMonth = day == 0 ? this.schedule.getDay() : day;

        byte first;
        for (first = 0; this.dayCodes[first] == 0; ++first)
        {
        }

        this.firstDayIndex = first;
        this.cursorIndex = (byte)(this.dayOfMonth + this.firstDayIndex - 1);
        this.loadCursorImage();
    }

    /**
     * Loads the header weekday image for the cursor's column: column 6 maps to image 0, and any
     * other column c maps to c + 1, so column 2 loads "/mth.we/3". Vertical moves of 7 keep the
     * column, which is why only horizontal moves call this.
     */
    private void loadCursorImage()
    {
        this.weekImage = null;
        int column = this.cursorIndex % 7;
        int weekDay = column == 6 ? 0 : column + 1;
        this.weekImage = this.app.resources.loadImage("/mth.we/" + weekDay + "");
    }

    /**
     * Does any pending text layout and timer setup, then takes one of three paths. If the popup is
     * open, it draws the menu over the current screen. If needDraw is set, it redraws everything.
     * Otherwise it repaints only the header band and/or the notice box, as needFooter and
     * needNotice request, and clears each flag once it has been served.
     */
    protected final void paint(Graphics g)
    {
        if (this.needLayout || this.needTimers)
        {
            if (this.needLayout)
            {
                this.app.n_font.multiLine = true;
                this.app.n_font.setAlignment((byte)0);
                this.app.n_font.setWidth(ScreenConstants.screenWidth - 10);
                // Each text line is the font height plus 2 px, and the notice box holds one line
                // plus 10 px. A 12 px font gives lineHeight 14 and blockHeight 24.
                this.lineHeight = this.app.n_font.fontHeights[ScreenConstants.mode] + 2;
                this.blockHeight = this.lineHeight + 10;
                byte[] text = this.loadDayTitles();
                this.app.n_font.setText(text, 0, text.length);
                this.app.n_font.layout();
                // The line count is kept so other classes can read it through getTextHeight when
                // they scroll the notice.
                this.textHeight = this.app.n_font.lineCount;
                this.scrollY = 0;
                this.needLayout = false;
            }

            // needTimers is set when the -6 key hides the application; the blink and tick tasks
            // are scheduled again only if they are still null.
            if (this.needTimers)
            {
                if (this.blinkTask == null)
                {
                    this.blinkTask = new BlinkTask(this);
                    this.timer.schedule(this.blinkTask, 3500L, 3500L);
                }

                if (this.tickTask == null)
                {
                    this.tickTask = new TickTask(this);
                    this.timer.schedule(this.tickTask, 1500L, 1500L);
                }

                this.needTimers = false;
            }
        }

        if (this.inPopup)
        {
            // The popup uses the same bottom bar but shows the back and ok icons instead of help
            // and menu.
            g.drawImage(this.topBackground, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
            int iconY = (ScreenConstants.barHeight - this.backIcon.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
            g.drawImage(this.backIcon, 5, iconY, 0);
            g.drawImage(this.okIcon, this.topBackground.getWidth() - this.okIcon.getWidth() - 5, iconY, 0);
            this.menuPanel.paintPages(g);
        }
        else if (this.needDraw)
        {
            g.drawImage(this.headerBackground, 0, 0, 0);
            g.drawImage(this.topBackground, 0, ScreenConstants.screenHeight - ScreenConstants.barHeight, 0);
            int iconY = (ScreenConstants.barHeight - this.helpIcon.getHeight()) / 2 + (ScreenConstants.screenHeight - ScreenConstants.barHeight);
            g.drawImage(this.helpIcon, 5, iconY, 0);
            g.drawImage(this.menuIcon, this.topBackground.getWidth() - this.menuIcon.getWidth() - 5, iconY, 0);

            // The titles are laid out again on every full draw because the selected day may have
            // changed since the last layout; scrolling restarts at the top.
            byte[] text = this.loadDayTitles();
            this.app.n_font.setText(text, 0, text.length);
            this.app.n_font.layout();
            this.textHeight = this.app.n_font.lineCount;
            this.scrollY = 0;

            // weekday header row
            int headerCellWidth = ScreenConstants.screenWidth / 7;
            int dayIconWidth = this.dayIcons[0].getWidth();
            int dayIconHeight = this.dayIcons[0].getHeight();
            // The weekday row is as tall as one weekday image.
            this.headerHeight = dayIconHeight;
            g.setColor(13619664);
            g.fillRect(0, ScreenConstants.topMargin, ScreenConstants.screenWidth, this.headerHeight);

            for (byte column = 0; column < 7; ++column)
            {
                g.drawImage(this.dayIcons[column], headerCellWidth * column + dayIconWidth / 2, ScreenConstants.topMargin + (this.headerHeight - dayIconHeight) / 2, 0);
            }

            // month grid
            int digitWidth = DigitRenderer.measureText("8");
            int cellWidth = ScreenConstants.screenWidth / 7;
            int gridHeight = ScreenConstants.screenHeight - (ScreenConstants.topMargin + ScreenConstants.barHeight + this.headerHeight);
            // The space below the weekday row, minus the notice box, is split into six week rows.
            // With a 208 px screen, topMargin 30, barHeight 20 and row 14, gridHeight is 144; with
            // blockHeight 24, each cell is (144 - 24) / 6 = 20 px tall.
            int cellHeight = (gridHeight - this.blockHeight) / 6;
            int labelStyle = 0;
            // monthNameStrip has 12 rows, one per solar month, and is shown at the top of the
            // header.
            int stripRowHeight = this.monthNameStrip.getHeight() / 12;
            // The header background is drawn again before the solar date because the weekday row
            // fill above does not cover it.
            g.drawImage(this.headerBackground, 0, 0, 0);
            g.drawImage(this.weekImage, ScreenConstants.screenWidth - (this.weekImage.getWidth() + 5), 0, 0);
            int yearWidth = DigitRenderer.measureText("" + this.yearText + "/");
            this.textRenderer.drawText(g, "" + this.yearText + "/", 5, 0, (byte)1, (byte)2);
            g.clipRect(0, 0, ScreenConstants.screenWidth, stripRowHeight);
            g.drawImage(this.monthNameStrip, yearWidth + 5, -(this.monthIndex - 1) * stripRowHeight, 0);
            // Resets the clip to the full screen so the grid below is not cut to the name strip.
            g.setClip(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
            // monthTitleOffsets places the day text after the month name for each of the 12
            // months.
            int dayX = yearWidth + this.monthTitleOffsets[this.monthIndex - 1];
            this.textRenderer.drawText(g, "" + "/" + ResourceHelper.padTwoDigits(this.dayOfMonth, 2), dayX + 5, 0, (byte)1, (byte)2);
            g.setColor(13434879);
            g.fillRect(0, ScreenConstants.topMargin + this.headerHeight, ScreenConstants.screenWidth, gridHeight);

            for (byte index = 0; index < this.dayCodes.length; ++index)
            {
                if (this.dayCodes[index] != 0)
                {
                    // Moves each day cell right by (7 - weekStart) columns, and back up one row
                    // when firstDayIndex >= weekStart, so no empty first row appears. With
                    // weekStart 6 and firstDayIndex 2, index 2 draws in cell 3; with firstDayIndex
                    // 6, index 6 draws in cell 0.
                    int cell = index + (7 - this.weekStart) - (this.firstDayIndex >= this.weekStart ? 7 : 0);
                    int cellX = cell % 7 * cellWidth;
                    int cellY = cell / 7 * cellHeight + ScreenConstants.topMargin + this.headerHeight;
                    String label = ResourceHelper.padTwoDigits(this.dayCodes[index], 2);
                    // The state picks both the cell fill and the digit style; state 2 (today) also
                    // uses a different fill colour.
                    switch (this.dayStates[index])
                    {
                        case 0:
                            labelStyle = 0;
                            g.setColor(11591927);
                            break;
                        case 1:
                            labelStyle = 1;
                            g.setColor(11591927);
                            break;
                        case 2:
                            labelStyle = 2;
                            g.setColor(26265);
                            break;
                        default:
                            break;
                    }

                    g.fillRect(cellX + 1, cellY + 2, cellWidth - 1, cellHeight - 1);
                    // dayDone is indexed by day - 1, which is the grid index minus firstDayIndex.
                    if (this.dayDone[index - this.firstDayIndex])
                    {
                        g.setColor(16777215);
                        g.fillTriangle(cellX + 3, cellY + 4, cellX + 9, cellY + 4, cellX + 3, cellY + 10);
                    }

                    // The cursor is two nested rectangles, so it stays visible on any cell fill.
                    if (index == this.cursorIndex)
                    {
                        g.setStrokeStyle(0);
                        g.setColor(26265);
                        g.drawRect(cellX + 1, cellY + 2, cellWidth - 2, cellHeight - 2);
                        g.drawRect(cellX + 2, cellY + 3, cellWidth - 4, cellHeight - 4);
                    }

                    // Centres a two-digit label using twice the width of "8".
                    int labelX = cellX + (cellWidth - (digitWidth << 1)) / 2;
                    int labelY = cellY + (cellHeight - 11) / 2;
                    this.textRenderer.drawText(g, label, labelX, labelY + 2, (byte)1, (byte)labelStyle);
                }
            }

            // The notice is drawn before the header date; drawHeader narrows the clip, so it comes
            // last.
            this.drawNotice(g);
            g.setClip(0, 0, ScreenConstants.screenWidth, ScreenConstants.screenHeight);
            this.drawHeader(g);
            this.needDraw = false;
        }
        else
        {
            // Redraws only the header band under the clip and the converted date, leaving the grid
            // untouched.
            if (this.needFooter)
            {
                int rowHeight = this.monthStrip.getHeight() / 24;
                g.clipRect(0, ScreenConstants.topMargin - rowHeight, ScreenConstants.screenWidth, rowHeight);
                g.drawImage(this.headerBackground, 0, 0, 0);
                this.drawHeader(g);
                this.needFooter = false;
            }

            // Repaints only the notice box, as other classes request through requestNotice after
            // changing scrollY.
            if (this.needNotice)
            {
                this.drawNotice(g);
                this.needNotice = false;
            }
        }
    }

    /**
     * Hiding the canvas leaves tasks and flags as they are; keyPressed and openPrayerTimes cancel
     * the tasks before leaving instead.
     */
    protected final void hideNotify() {}

    /**
     * Has two modes. With the popup open, -7 or -5 selects the entry, -6 closes the menu, and any
     * other key moves the menu cursor. In the calendar, -5 or -7 open the main menu, -1..-4 move
     * the day cursor, -6 sends the application to the background, and KEY_NUM1 and KEY_NUM3 (49
     * and 51) step back or forward one month.
     */
    protected final void keyPressed(int keyCode)
    {
        if (this.inPopup)
        {
            if (keyCode != -7 && keyCode != -5)
            {
                if (keyCode == -6)
                {
                    // Opening the menu cancelled the blink and tick tasks, so closing it with -6
                    // schedules new ones.
                    this.blinkTask = new BlinkTask(this);
                    this.timer.schedule(this.blinkTask, 3500L, 3500L);
                    this.tickTask = new TickTask(this);
                    this.timer.schedule(this.tickTask, 1500L, 1500L);
                    this.inPopup = false;
                    this.pendingAction = false;
                    this.needDraw = true;
                }
                else
                {
                    this.menuPanel.moveCursor(keyCode);
                }
            }
            else
            {
                this.inPopup = false;
                this.needDraw = true;
                // pendingAction means the popup shows the settings submenu, so the selected index
                // opens a settings screen instead of a main menu screen.
                if (this.pendingAction)
                {
                    this.pendingAction = false;
                    int selected = this.menuPanel.getSelectedIndex();

                    switch (selected)
                    {
                        case 1:
                            this.cityListScreen = new CityListCanvas(this.app, this.app.n_font, this.textRenderer);
                            this.app.display.setCurrent(this.cityListScreen);
                            break;
                        case 2:
                            // Settings entries 2 to 5 open OptionsCanvas with pages 0 to 3
                            // (selected - 2).
                            this.optionsScreen = new OptionsCanvas(this.app, (byte)(selected - 2));
                            this.app.display.setCurrent(this.optionsScreen);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            this.optionsScreen = new OptionsCanvas(this.app, (byte)(selected - 2));
                            this.app.display.setCurrent(this.optionsScreen);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    // Main menu entries 1 to 9 map to screenIcons and screenIds at index entry -
                    // 1.
                    switch (this.menuPanel.getSelectedIndex())
                    {
                        case 1:
                            this.openPrayerTimes();
                            break;
                        case 2:
                        {
                            // The day screen receives the date converted in mode 2, not the solar
                            // date.
                            int[] date = this.schedule.convert(this.monthIndex, this.dayOfMonth, 2);
                            this.hijriDayScreen = new HijriDayCanvas(this.app, this.textRenderer, this.app.n_font);
                            this.hijriDayScreen.setDate((short)date[0], (byte)date[1], (byte)date[2], this.weekImage, this.screenIcons[1], this.screenIds[1]);
                            this.app.display.setCurrent(this.hijriDayScreen);
                            break;
                        }
                        case 3:
                            // tempDay records which day the notes screen edits, so setDayFlag can
                            // write that day's flag later.
                            this.tempDay = this.dayOfMonth;
                            this.notesScreen = new DayNotesCanvas(this.app, this.textRenderer, this.app.n_font);
                            this.notesScreen.setDate(this.yearText, (byte)this.monthIndex, (byte)this.dayOfMonth, this.weekImage, this.screenIcons[2], this.screenIds[2]);
                            this.app.display.setCurrent(this.notesScreen);
                            break;
                        case 4:
                        {
                            // Byte-encoded page titles, passed to the list screen with a title
                            // path and a page path prefix.
                            byte[][] titles = new byte[][] {
                                new byte[]{3, 33, 16, -33, 0, 61, -33, 80, 110, 27, 85, -33, 26, -33, 3, 33, 16, -33, 0, 61, -33, 91, 13, 26, 35, -33, 34, 18, 6, 1, 35},
                                new byte[]{29, 25, 107, 1, 20, -33, 80, 110, 27, 85, -33, 34, 18, 6, 1, 35},
                                new byte[]{29, 25, 107, 1, 20, -33, 9, 27, 0, 35},
                                new byte[]{68, 36, -33, 8, 22, 88, 113},
                                new byte[]{15, 55, 13, -33, 68, 36, -33, 8, 22, 88, 113},
                                new byte[]{12, 26, 61, -33, 8, 22, 88, 113},
                                new byte[]{3, 1, 32, 1, 23, -33, 68, 36, -33, -57, 98, 37, 109, -33, 0, 61, -33, 0, 59, 0, 23, -33, 72, 37, 53, -58},
                                new byte[]{24, 22, 1, 61, -33, 68, 36},
                                new byte[]{24, 22, 1, 61, -33, 0, 26, 108, -33, 21, 1, 28},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, 29, 1, 30, -33, 72, 37, 53, -33, -54, -33, 84, 114, 13, -33, -54, -33, 87, 73, 13, -33, -54, -33, 21, 92, 13, 35, -33, 26, -33, 87, 69, 1, 115},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, -33, 84, 114, 13},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, -33, 87, 73, 13},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, -33, 21, 92, 13, 35},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, -33, 87, 69, 1, 115},
                                new byte[]{0, 10, 87, 33, 113, -33, 102, 27, 5, 1, 28, -33, 5, 88, 99, 33, 37, 1, 4, -33, 21, 69, 6, 13, 102, 113, -33, 24, 22, 1, 61, -33, 72, 37, 53}
                            };
                            String titlePath = "/mth.om/d";
                            String pagePath = "/mth.om/mth.do/";
                            this.bookScreen = new PagedListCanvas(this.app, this.app.n_font, this.textRenderer);
                            this.bookScreen.setPages(titles, titlePath, pagePath, this.screenIcons[3], this.screenIds[3]);
                            this.app.display.setCurrent(this.bookScreen);
                            break;
                        }
                        case 5:
                        {
                            byte[][] titles = new byte[][] {
                                new byte[]{34, 10, 0, 35, -33, 9, 27, 0, 2, 33, 11, 23},
                                new byte[]{34, 10, 0, 35, -33, 12, 18, 6, 112, -33, 2, 113, -33, 10, 15, 6, 69, 27, 32, 31},
                                new byte[]{34, 10, 0, 35, -33, 61, 32, 1, 12, 4},
                                new byte[]{34, 10, 0, 35, -33, 24, 22, 1, 61},
                                new byte[]{34, 10, 0, 35, -33, 26, 76, 27}
                            };
                            String titlePath = "/mth.om/a";
                            String pagePath = "/mth.om/mth.ad/";
                            this.bookScreen = new PagedListCanvas(this.app, this.app.n_font, this.textRenderer);
                            this.bookScreen.setPages(titles, titlePath, pagePath, this.screenIcons[4], this.screenIds[4]);
                            this.app.display.setCurrent(this.bookScreen);
                            break;
                        }
                        case 6:
                            // Switches the popup to the settings icons and turns inPopup back on,
                            // after the assignment above turned it off, so the menu stays open for
                            // the second choice.
                            this.menuPanel.setItems(this.settingsIcons, 10);
                            this.inPopup = true;
                            this.pendingAction = true;
                            break;
                        case 7:
                            this.infoScreen = new ContentCanvas(this.app, this.app.n_font);
                            this.infoScreen.start(3, "/other/1", this.screenIcons[6], 2, this.screenIds[6]);
                            this.app.display.setCurrent(this.infoScreen);
                            break;
                        case 8:
                            this.infoScreen = new ContentCanvas(this.app, this.app.n_font);
                            this.infoScreen.start(1, "/other/1", this.screenIcons[7], 1, this.screenIds[7]);
                            this.app.display.setCurrent(this.infoScreen);
                            break;
                        case 9:
                            // Cancels the shared Timer and the midnight task before exit, so no
                            // task runs once the application has left.
                            if (this.timer != null)
                            {
                                this.timer.cancel();
                                this.midnightTask.cancel();
                            }
                            this.app.exit();
                            break;
                        default:
                            break;
                    }
                }
            }
            this.repaint();
        }
        else
        {
            if (keyCode != -5 && keyCode != -7)
            {
                if (keyCode != -4 && keyCode != -3 && keyCode != -1 && keyCode != -2)
                {
                    // Cancels the repeating tasks and sets needTimers and needLayout so paint
                    // restores them on return. In MIDP, setCurrent(null) asks for the application
                    // to be moved to the background.
                    if (keyCode == -6)
                    {
                        if (this.timer != null)
                        {
                            this.blinkTask.cancel();
                            this.blinkTask = null;
                            this.tickTask.cancel();
                            this.tickTask = null;
                        }

                        this.needTimers = true;
                        this.needLayout = true;
                        this.app.display.setCurrent(null);
                        this.repaint();
                    }
                    else if (keyCode == 49)
                    {
                        this.moveToPrevMonth(false);
                        this.needDraw = true;
                        this.repaint();
                    }
                    else if (keyCode == 51)
                    {
                        this.moveToNextMonth(false);
                        this.needDraw = true;
                        this.repaint();
                    }

                    return;
                }

                // The cursor moves by 1 for -4 and -3, and by a week (7) for -2 and -1. A move
                // that would leave the month's filled cells changes the month instead, landing on
                // its first day (forward) or last day (backward).
                switch ((byte)keyCode)
                {
                    case -4:
                        // The cursor can step right only while it is before the 31st possible day
                        // and the next cell holds a day. In a 30-day month starting in cell 3, the
                        // cursor stops at 32; cell 33 is 0, so the next month opens.
                        if (this.cursorIndex < 31 + this.firstDayIndex - 1 && this.dayCodes[this.cursorIndex + 1] > 0)
                        {
                            ++this.cursorIndex;
                            this.loadCursorImage();
                            break;
                        }

                        this.moveToNextMonth(true);
                        break;
                    case -3:
                        if (this.cursorIndex > 0 && this.dayCodes[this.cursorIndex - 1] > 0)
                        {
                            --this.cursorIndex;
                            this.loadCursorImage();
                            break;
                        }

                        this.moveToPrevMonth(true);
                        break;
                    case -2:
                        // A week down is allowed only if the target index is within the first 31
                        // days and holds a day. The column does not change, so the weekday image
                        // is not reloaded.
                        if (this.cursorIndex < 31 + this.firstDayIndex - 7 && this.dayCodes[this.cursorIndex + 7] > 0)
                        {
                            this.cursorIndex += 7;
                            break;
                        }

                        this.moveToNextMonth(true);
                        break;
                    case -1:
                        // cursorIndex - 6 > 0 means the cursor is at index 7 or more, so index - 7
                        // stays in range.
                        if (this.cursorIndex - 6 > 0 && this.dayCodes[this.cursorIndex - 7] > 0)
                        {
                            this.cursorIndex -= 7;
                            break;
                        }
                        this.moveToPrevMonth(true);
                        break;
                    default:
                        break;
                }

                // Reads the day number back from the grid, so dayOfMonth follows the cursor,
                // including the cursor that selectDay set after a month change.
                this.dayOfMonth = this.dayCodes[this.cursorIndex];
                this.needDraw = true;
                this.repaint();
            }
            else
            {
                // Before the main menu opens, the repeating tasks are cancelled so they cannot
                // trigger repaints under the popup.
                this.blinkTask.cancel();
                this.blinkTask = null;
                this.tickTask.cancel();
                this.tickTask = null;
                this.menuPanel.setItems(this.screenIcons, 10);
                this.inPopup = true;
                this.repaint();
            }
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        this.app.pointerManager.press(x, y);
    }

    /**
     * The pointer manager turns a press and release into an action code. Codes 33, 32 and 31 are
     * fed to keyPressed as -7, -5 and -6, so touch behaves like the matching keys.
     */
    protected final void pointerReleased(int x, int y)
    {
        this.app.pointerManager.release(x, y);
        switch (this.app.pointerManager.getAction())
        {
            case 33:
                this.keyPressed(-7);
                break;

            case 32:
                this.keyPressed(-5);
                break;

            case 31:
                this.keyPressed(-6);
        }

    }

    /**
     * Holding a key repeats the press, so the cursor or menu keeps moving.
     */
    protected final void keyRepeated(int keyCode)
    {
        this.keyPressed(keyCode);
    }

    /**
     * Does nothing when schedule.previousMonth reports that it did not move. Otherwise it rebuilds
     * the grid and keeps the day, clamped to the new month length, or jumps to the last day when
     * toLastDay is set for a cursor stepping off the start. It then rebuilds all the day data in
     * the same order as loadData.
     */
    private void moveToPrevMonth(boolean toLastDay)
    {
        if (this.schedule.previousMonth())
        {
            this.dayCodes = this.schedule.buildMonthGrid();
            int monthLength = this.schedule.getMonthLength(this.schedule.getMonthOfYear());
            if (this.dayOfMonth > monthLength || toLastDay)
            {
                this.dayOfMonth = monthLength;
            }

            this.loadYear();
            this.loadMonth();
            this.selectDay(this.dayOfMonth);
            this.loadDayEvents();
            this.computeDayStates();
            this.loadDayFlags();
        }

    }

    /**
     * Works like moveToPrevMonth, but toFirstDay jumps to day 1. Otherwise the day is clamped, so
     * day 31 moving into a 30-day month becomes 30.
     */
    private void moveToNextMonth(boolean toFirstDay)
    {
        if (this.schedule.nextMonth())
        {
            this.dayCodes = this.schedule.buildMonthGrid();
            int monthLength = this.schedule.getMonthLength(this.schedule.getMonthOfYear());
            if (toFirstDay)
            {
                this.dayOfMonth = 1;
            }
            else if (this.dayOfMonth > monthLength)
            {
                this.dayOfMonth = monthLength;
            }

            this.loadYear();
            this.loadMonth();
            this.selectDay(this.dayOfMonth);
            this.loadDayEvents();
            this.computeDayStates();
            this.loadDayFlags();
        }

    }

    /**
     * Looks up (month, day) in shIndex or ghIndex. The position of the first match plus 1 is the
     * block number loaded from the matching path. Without a match, the result is a single -33
     * byte.
     */
    private byte[] loadTitleBytes(byte month, byte day, boolean solar)
    {
        byte[] title = new byte[]{-33};
        byte[][] index;
        String path;
        if (solar)
        {
            index = this.shIndex;
            path = "/titr/sh";
        }
        else
        {
            index = this.ghIndex;
            path = "/titr/gh";
        }

        for (int entry = 0; entry < index.length; ++entry)
        {
            if (index[entry][0] == month && index[entry][1] == day)
            {
                title = app.resources.loadBlock(entry + 1, path);
                break;
            }
        }

        return title;
    }

    /**
     * Combines the solar title with the title of the date converted in mode 2. When neither table
     * matches, the result is two -33 bytes.
     */
    private byte[] loadDayTitles()
    {
        byte[] solarTitle = this.loadTitleBytes((byte)this.monthIndex, (byte)this.dayOfMonth, true);
        int[] date = this.schedule.convert(this.monthIndex, this.dayOfMonth, 2);
        byte[] lunarTitle = this.loadTitleBytes((byte)date[1], (byte)date[2], false);
        byte[] combined = new byte[solarTitle.length + lunarTitle.length];
        System.arraycopy(solarTitle, 0, combined, 0, solarTitle.length);
        System.arraycopy(lunarTitle, 0, combined, solarTitle.length, lunarTitle.length);
        return combined;
    }

    /**
     * Drops references to child screens and the splash so they can be collected, and requests a
     * full layout and draw. It schedules any missing task; the blink and tick tasks start with
     * first delays of 5.5 s and 3.5 s, longer than when the menu closes. The midnight task is
     * created only once.
     */
    protected final void showNotify()
    {
        this.cityListScreen = null;
        this.hijriDayScreen = null;
        this.app.splash = null;
        this.prayerTimesScreen = null;
        this.notesScreen = null;
        this.needDraw = true;
        this.needLayout = true;
        if (this.timer == null)
        {
            this.timer = new Timer();
        }

        if (this.blinkTask == null)
        {
            this.blinkTask = new BlinkTask(this);
            this.timer.schedule(this.blinkTask, 5500L, 3500L);
        }

        if (this.tickTask == null)
        {
            this.tickTask = new TickTask(this);
            this.timer.schedule(this.tickTask, 3500L, 1500L);
        }

        if (this.midnightTask == null)
        {
            // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, read in the zone
            // chosen by ScreenConstants.iranTime.
            int hour = Calendar.getInstance(this.zone).get(11);
            int minute = Calendar.getInstance(this.zone).get(12);
            int second = Calendar.getInstance(this.zone).get(13);
            if (minute >= 60)
            {
                minute -= 60;
                ++hour;
            }

            if (hour >= 24)
            {
                hour -= 24;
            }

            // first run at the coming midnight, then once a day
            int delay = this.dayMillis - (hour * 3600 + minute * 60 + second) * 1000;
            this.midnightTask = new DayChangeTask(this);
            this.timer.schedule(this.midnightTask, (long)delay, (long)this.dayMillis);
        }

    }

    /**
     * Returns {month, day} of the selected solar day as two bytes.
     */
    public final byte[] getDayKey()
    {
        byte[] key;
        (key = new byte[2])[0] = (byte)this.monthIndex;
        key[1] = (byte)this.dayOfMonth;
        return key;
    }

    /**
     * Cancels the repeating tasks only when they exist, because this can be called while they are
     * already null, then shows the prayer times screen for the selected solar day.
     */
    public final void openPrayerTimes()
    {
        if (this.blinkTask != null)
        {
            this.blinkTask.cancel();
            this.blinkTask = null;
        }
        if (this.tickTask != null)
        {
            this.tickTask.cancel();
            this.tickTask = null;
        }

        this.prayerTimesScreen = new PrayerTimesCanvas(this.app, this.textRenderer, this.app.n_font);
        this.prayerTimesScreen.setContent(this.yearText, (byte)this.monthIndex, (byte)this.dayOfMonth, this.weekImage, this.screenIcons[0], this.screenIds[0]);
        this.app.display.setCurrent(this.prayerTimesScreen);
    }

    /**
     * The static accessors from here on give other classes in the package access to private state.
     * The request methods set a flag that the next paint handles.
     */
    static byte setViewMode(CalendarCanvas canvas, byte viewMode)
    {
        canvas.viewMode = viewMode;
        return viewMode;
    }

    static byte getViewMode(CalendarCanvas canvas)
    {
        return canvas.viewMode;
    }

    static boolean requestFooter(CalendarCanvas canvas, boolean value)
    {
        canvas.needFooter = true;
        return true;
    }

    static int setScrollY(CalendarCanvas canvas, int scrollY)
    {
        canvas.scrollY = scrollY;
        return scrollY;
    }

    static int getScrollY(CalendarCanvas canvas)
    {
        return canvas.scrollY;
    }

    static int getTextHeight(CalendarCanvas canvas)
    {
        return canvas.textHeight;
    }

    static boolean requestNotice(CalendarCanvas canvas, boolean value)
    {
        canvas.needNotice = true;
        return true;
    }

    static PersianCalendar getSchedule(CalendarCanvas canvas)
    {
        return canvas.schedule;
    }

    static int getTodayIndex(CalendarCanvas canvas)
    {
        return canvas.todayIndex;
    }

    /**
     * After the grid is replaced, reselectDay, reloadDayEvents, recomputeDayStates and
     * reloadDayFlags must follow in the loadData order, or firstDayIndex and the derived arrays
     * will describe the old month.
     */
    static int[] setDayCodes(CalendarCanvas canvas, int[] dayCodes)
    {
        canvas.dayCodes = dayCodes;
        return dayCodes;
    }

    static void reloadYear(CalendarCanvas canvas)
    {
        canvas.loadYear();
    }

    static int setMonthIndex(CalendarCanvas canvas, int monthIndex)
    {
        canvas.monthIndex = monthIndex;
        return monthIndex;
    }

    /**
     * Moves the cursor to today's day number through selectDay(0).
     */
    static void reselectDay(CalendarCanvas canvas, int day)
    {
        canvas.selectDay(0);
    }

    static void reloadDayEvents(CalendarCanvas canvas)
    {
        canvas.loadDayEvents();
    }

    static void recomputeDayStates(CalendarCanvas canvas)
    {
        canvas.computeDayStates();
    }

    static void reloadDayFlags(CalendarCanvas canvas)
    {
        canvas.loadDayFlags();
    }

    static boolean requestRedraw(CalendarCanvas canvas, boolean value)
    {
        canvas.needDraw = true;
        return true;
    }

    /**
     * The column shift used by paint to place grid cells; set to 6 in the constructor.
     */
    private byte weekStart;
    /**
     * The zone used to time the midnight task, chosen by ScreenConstants.iranTime.
     */
    private final TimeZone zone = ScreenConstants.iranTime ? TimeZone.getTimeZone("GMT+4:30") : TimeZone.getTimeZone("GMT+3:30");
    private int dayMillis;
    private int dayOfMonth;
    /**
     * Day whose notes screen was opened last; setDayFlag reads it.
     */
    private int tempDay;
    private int todayIndex;
    private int monthIndex;
    private String yearText;
    /**
     * Grid index of day 1 of the current month; set by selectDay.
     */
    private byte firstDayIndex;
    /**
     * Grid index of the selected day, so dayCodes[cursorIndex] == dayOfMonth after each move.
     */
    private byte cursorIndex;
    private boolean needLayout;
    private boolean needDraw;
    private boolean needFooter;
    private boolean needNotice;
    private boolean inPopup;
    /**
     * True while the popup shows the settings submenu rather than the main menu.
     */
    private boolean pendingAction;
    private boolean needTimers;
    private byte viewMode;
    private int headerHeight;
    private int scrollY;
    private int textHeight;
    private int lineHeight;
    private int blockHeight;
    private Timer timer;
    private BlinkTask blinkTask;
    private TickTask tickTask;
    private DayChangeTask midnightTask;
    private PersianCalendar schedule;
    /**
     * One entry per grid cell: the day number, or 0 for cells outside the month.
     */
    private int[] dayCodes;
    /**
     * Parallel to dayCodes: 0 plain, 1 highlighted, 2 today.
     */
    private byte[] dayStates;
    /**
     * One row per day of the month: {year, month, day} converted with mode 2.
     */
    private int[][] dayEvents;
    /**
     * 24 x offsets, one per monthStrip row, applied after the year text in drawHeader.
     */
    private final byte[] monthOffsets = new byte[]{47, 54, 39, 32, 27, 28, 25, 50, 63, 49, 63, 61, 23, 18, 42, 45, 54, 57, 19, 28, 28, 23, 45, 41};
    private final byte[] monthTitleOffsets = new byte[]{37, 41, 27, 11, 26, 31, 15, 19, 14, 15, 23, 26};
    private Image weekImage;
    private Image monthStrip;
    private Image monthNameStrip;
    private DigitRenderer textRenderer;
    /**
     * Solar (month, day) pairs; the position of a match plus 1 is the block number under
     * "/titr/sh".
     */
    private byte[][] shIndex = {new byte[]{1, 12}, new byte[]{1, 13}, new byte[]{3, 14}, new byte[]{3, 15}, new byte[]{11, 22}};
    /**
     * Converted-calendar (month, day) pairs, searched in order; a pair listed twice uses its first
     * position. The position plus 1 is the block number under "/titr/gh".
     */
    private byte[][] ghIndex = {new byte[]{3, 26}, new byte[]{4, 8}, new byte[]{4, 10}, new byte[]{5, 5}, new byte[]{5, 10}, new byte[]{5, 13}, new byte[]{5, 15}, new byte[]{6, 3}, new byte[]{6, 13}, new byte[]{6, 20}, new byte[]{6, 27}, new byte[]{7, 1}, new byte[]{7, 2}, new byte[]{7, 3}, new byte[]{7, 10}, new byte[]{7, 13}, new byte[]{7, 15}, new byte[]{7, 18}, new byte[]{7, 24}, new byte[]{7, 25}, new byte[]{7, 26}, new byte[]{7, 27}, new byte[]{8, 3}, new byte[]{8, 4}, new byte[]{8, 5}, new byte[]{8, 11}, new byte[]{8, 15}, new byte[]{8, 19}, new byte[]{9, 10}, new byte[]{9, 15}, new byte[]{9, 17}, new byte[]{9, 18}, new byte[]{9, 19}, new byte[]{9, 20}, new byte[]{9, 21}, new byte[]{9, 22}, new byte[]{10, 1}, new byte[]{10, 6}, new byte[]{10, 8}, new byte[]{10, 15}, new byte[]{10, 17}, new byte[]{10, 25}, new byte[]{11, 1}, new byte[]{11, 11}, new byte[]{11, 23}, new byte[]{11, 25}, new byte[]{11, 30}, new byte[]{12, 1}, new byte[]{12, 3}, new byte[]{12, 7}, new byte[]{12, 8}, new byte[]{12, 9}, new byte[]{12, 10}, new byte[]{12, 15}, new byte[]{12, 18}, new byte[]{12, 22}, new byte[]{12, 24}, new byte[]{12, 25}, new byte[]{1, 2}, new byte[]{1, 9}, new byte[]{1, 10}, new byte[]{1, 12}, new byte[]{1, 19}, new byte[]{1, 25}, new byte[]{2, 3}, new byte[]{2, 5}, new byte[]{2, 7}, new byte[]{2, 8}, new byte[]{2, 9}, new byte[]{2, 20}, new byte[]{2, 28}, new byte[]{2, 30}, new byte[]{3, 1}, new byte[]{3, 4}, new byte[]{3, 5}, new byte[]{3, 7}, new byte[]{3, 8}, new byte[]{3, 9}, new byte[]{3, 10}, new byte[]{3, 12}, new byte[]{3, 17}, new byte[]{3, 22}, new byte[]{3, 26}};
    /**
     * Holiday day numbers per converted month (row = month - 1); empty rows have none.
     */
    private final byte[][] holidayDays = new byte[][]{{9, 10}, {20, 28, 29}, {17}, new byte[0], new byte[0], {3}, {13, 27}, {15}, {21}, {1, 25}, new byte[0], {10, 18}};
    /**
     * Highlighted day numbers per solar month (row = monthIndex - 1).
     */
    private final byte[][] fixedDays = new byte[][]{{1, 2, 3, 4, 12, 13}, new byte[0], {14, 15}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {22}, {29}};
    public Image topBackground;
    public Image headerBackground;
    private Image helpIcon;
    private CityListCanvas cityListScreen;
    public Image menuIcon;
    public Image backIcon;
    public Image okIcon;
    public Image trophyIcon;
    public Image greetIcon;
    public Image[] screenIcons = null;
    public Image[] settingsIcons;
    private Image[] dayIcons;
    public PagedListView menuPanel;
    public PagedListCanvas bookScreen;
    private PrayerTimesCanvas prayerTimesScreen;
    private OptionsCanvas optionsScreen;
    private ContentCanvas infoScreen;
    private HijriDayCanvas hijriDayScreen;
    public DayNotesCanvas notesScreen;
    private byte[] screenIds;
    /**
     * One flag per day of the current month, indexed by day - 1; rebuilt by loadDayFlags and
     * updated by setDayFlag.
     */
    private boolean[] dayDone;
}
