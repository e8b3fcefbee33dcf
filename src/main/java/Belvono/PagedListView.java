/*
 * Shows a vertical list of images in a rounded frame centred on screen. A column of position dots
 * runs inside the frame's left side, and a row of group markers appears below when the items span
 * more than one group. init sets the frame size and must run before setItems, which derives all
 * geometry from it; paintPages only draws from those fields. The selection is cursor (1-based row
 * in the window) plus firstVisible (window offset); moveCursor updates both and getSelectedIndex
 * returns their sum.
 */
package Belvono;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedListView {

    /**
     * Number of items, set from items.length in setItems.
     */
    private int visibleCount;
    private Image[] items;
    private boolean unusedFlag;
    private int backColor;
    private boolean unusedFlag2;
    private boolean showFrame;
    private int selectedColor;
    private int itemGap;
    /**
     * Rows shown at once: 5, or the item count when there are fewer items.
     */
    private int rowsPerPage;
    /**
     * Number of position dots that fit in the frame height; items are grouped by this count.
     */
    private int dotsPerGroup;
    private int groupCount;
    /**
     * 0-based group holding the selected item, recomputed by moveCursor.
     */
    private int groupIndex;
    private int frameY;
    private int firstItemY;
    private int frameWidth;
    private int frameHeight;
    private int itemHeight;
    /**
     * 0-based index of the item in the top visible row.
     */
    private int firstVisible;
    /**
     * 1-based row of the selection within the visible window.
     */
    private int cursor;
    private int highlightX;
    private int highlightWidth;
    private int dotSize;
    private int dotGap;
    private boolean unusedFlag3;
    private int dotStartX;
    private int dotY;

    public PagedListView(Nafahat unused) {
        visibleCount = 9;
        unusedFlag = false;
        backColor = 0xcecece;
        unusedFlag2 = false;
        showFrame = false;
        rowsPerPage = 5;
        groupIndex = 0;
        frameY = 0;
        itemHeight = 25;
        firstVisible = 0;
        cursor = 1;
        dotSize = 2;
        dotGap = 2;
        unusedFlag3 = false;
    }

    /**
     * Fixes the frame at 110 by 140 and turns frame drawing on; setItems needs these sizes, so
     * this must run first.
     */
    public final void init(int backColor, int x, int y) {
        unusedFlag = false;
        unusedFlag2 = false;
        showFrame = true;
        frameWidth = 110;
        frameHeight = 140;
        this.backColor = backColor;
    }

    public final void setSelectedColor(int color) {
        selectedColor = color;
    }

    public final void setBackColor(int color) {
        backColor = color;
    }

    /**
     * Resets the selection to the first item and derives the layout. itemHeight becomes the
     * tallest image, so rows are evenly spaced by itemHeight + itemGap. items must not be empty:
     * zero items make dotsPerGroup 0, and the later divisions then throw ArithmeticException.
     */
    public final void setItems(Image[] items, int x) {
        rowsPerPage = 5;
        firstVisible = 0;
        cursor = 1;
        dotGap = 2;
        this.items = items;
        itemGap = 10;
        highlightWidth = 0;
        itemHeight = 0;
        visibleCount = items.length;
        if (visibleCount < rowsPerPage) {
            rowsPerPage = visibleCount;
        }
        for (int index = 0; index < items.length; index++) {
            if (itemHeight < items[index].getHeight()) {
                itemHeight = items[index].getHeight();
            }
        }
        // The highlight is 30 pixels narrower than the frame and centred on screen; for example, a
        // screen 240 wide gives width 80 at x 80.
        highlightWidth = frameWidth - 30;
        highlightX = (ScreenConstants.screenWidth - highlightWidth) / 2;
        // Centres the block of rows in the frame. For example, itemHeight 16, gap 10 and 5 rows
        // give (140 - 26 * 4 - 16) / 2 = 10.
        firstItemY = (frameHeight - ((itemHeight + itemGap) * (rowsPerPage - 1)) - itemHeight) / 2;
        frameY = (ScreenConstants.screenHeight - frameHeight) / 2;
        // With dotSize 2 and gap 2, (140 - 2) / 6 = 23 dots fit; the count is capped at the number
        // of items.
        dotsPerGroup = (frameHeight - dotGap) / ((dotSize << 1) + dotGap);
        if (visibleCount < dotsPerGroup) {
            dotsPerGroup = visibleCount;
        }
        // spread the dots evenly over the frame height, rounding the gap
        dotGap = (frameHeight - ((dotsPerGroup * dotSize) << 1))
                / (dotsPerGroup + 1);
        // Rounds the gap up when the remainder exceeds half the divisor. For example, 6 dots leave
        // 116 pixels over 7 gaps: 16 remainder 4, and 4 > 3, so the gap is 17.
        if ((frameHeight - ((dotsPerGroup * dotSize) << 1)) % (dotsPerGroup + 1) != 0
                && (frameHeight - ((dotsPerGroup * dotSize) << 1)) % (dotsPerGroup + 1)
                > (dotsPerGroup + 1) / 2) {
            dotGap++;
        }
        // Ceiling division; for example, 30 items at 23 per group give 2 groups.
        groupCount = visibleCount / dotsPerGroup;
        if (visibleCount % dotsPerGroup != 0) {
            groupCount++;
        }
        // Centres the row of group markers on screen using its computed total width.
        dotStartX = (ScreenConstants.screenWidth
                - (((groupCount << 1) * (dotSize + dotGap)) - dotGap)) / 2;
        // Centres a marker of height 2 * dotSize between the bottom of the last row and a point
        // half an item height above the frame bottom.
        dotY = (((ScreenConstants.screenHeight - (ScreenConstants.screenHeight - frameHeight) / 2)
                - itemHeight / 2
                - ((frameY + firstItemY
                + rowsPerPage * (itemHeight + itemGap))
                - itemGap)
                - 2 * dotSize) / 2
                + frameY + firstItemY + rowsPerPage * (itemHeight + itemGap)) - itemGap;
    }

    protected final void paintPages(Graphics graphics) {
        // The clip set here stays on the Graphics, so the rows, dots and markers drawn afterwards
        // are limited to the frame.
        if (showFrame) {
            graphics.setStrokeStyle(0);
            graphics.setColor(backColor);
            graphics.clipRect((ScreenConstants.screenWidth - frameWidth) / 2, frameY, frameWidth, frameHeight);
            graphics.fillRoundRect((ScreenConstants.screenWidth - frameWidth) / 2, frameY, frameWidth, frameHeight, 10, 10);
            graphics.setColor(selectedColor);
            graphics.drawRoundRect((ScreenConstants.screenWidth - frameWidth) / 2, frameY, frameWidth, frameHeight, 10, 10);
            graphics.setColor(0xffffff);
            graphics.drawRoundRect((ScreenConstants.screenWidth - frameWidth) / 2 + 1, frameY + 1,
                    frameWidth - 2, frameHeight - 2, 8, 8);
        }
        Graphics canvasGraphics = graphics;
        PagedListView view = this;
        // Only rows in the current window are drawn. The row whose window position equals cursor
        // gets a fill from a quarter gap above to a quarter gap below it, with a separator line
        // half a gap above each row.
        for (int row = firstVisible; row < view.firstVisible + view.rowsPerPage; row++) {
            if (row - view.firstVisible + 1 == view.cursor) {
                canvasGraphics.setColor(view.selectedColor);
                canvasGraphics.fillRect(view.highlightX,
                        view.frameY + view.firstItemY
                        + (view.cursor - 1) * (view.itemHeight + view.itemGap)
                        - view.itemGap / 4,
                        view.highlightWidth,
                        view.itemHeight + view.itemGap / 2);
            }
            canvasGraphics.setColor(0xffffff);
            canvasGraphics.setStrokeStyle(1);
            canvasGraphics.drawLine(view.highlightX,
                    view.frameY + view.firstItemY
                    + (row - view.firstVisible) * (view.itemHeight + view.itemGap)
                    - view.itemGap / 2,
                    view.highlightX + view.highlightWidth,
                    view.frameY + view.firstItemY
                    + (row - view.firstVisible) * (view.itemHeight + view.itemGap)
                    - view.itemGap / 2);
            canvasGraphics.drawImage(view.items[row],
                    view.highlightX + (view.highlightWidth - view.items[row].getWidth()) / 2,
                    view.frameY + view.firstItemY
                    + (row - view.firstVisible) * (view.itemHeight + view.itemGap)
                    + (view.itemHeight - view.items[row].getHeight()) / 2, 0);
        }
        // Closing separator line under the last visible row.
        int endRow = view.firstVisible + view.rowsPerPage;
        canvasGraphics.setColor(0xffffff);
        canvasGraphics.setStrokeStyle(1);
        canvasGraphics.drawLine(view.highlightX,
                view.frameY + view.firstItemY
                + (endRow - view.firstVisible) * (view.itemHeight + view.itemGap)
                - view.itemGap / 2,
                view.highlightX + view.highlightWidth,
                view.frameY + view.firstItemY
                + (endRow - view.firstVisible) * (view.itemHeight + view.itemGap)
                - view.itemGap / 2);
        Graphics dotGraphics = graphics;
        PagedListView dotView = this;
        // The last group may be partial; for example, 30 items at 23 per group leave 7 dots in the
        // second group.
        int dotCount = dotView.dotsPerGroup;
        if (((dotView.groupIndex + 1 == dotView.groupCount) ? true : false)
                & ((dotView.visibleCount % dotView.dotsPerGroup != 0) ? true : false)) {
            dotCount = dotView.visibleCount % dotView.dotsPerGroup;
        }
        for (int dot = 0; dot < dotCount; dot++) {
            // The selected dot is drawn white as a plus made of a tall and a wide rectangle; the
            // rest use selectedColor. This first branch marks the group's last dot when the
            // selection equals dotsPerGroup.
            if (((dotView.cursor + dotView.firstVisible == dotView.dotsPerGroup) ? true : false)
                    & ((dot == dotView.dotsPerGroup - 1) ? true : false)) {
                dotGraphics.setColor(0xffffff);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap),
                        dotView.dotSize, 2 * dotView.dotSize);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize - dotView.dotSize / 2,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap)
                        + dotView.dotSize / 2,
                        2 * dotView.dotSize, dotView.dotSize);
            } else if (dot + 1 + dotView.groupIndex * dotView.dotsPerGroup
                    == dotView.cursor + dotView.firstVisible) {
                dotGraphics.setColor(0xffffff);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap),
                        dotView.dotSize, 2 * dotView.dotSize);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize - dotView.dotSize / 2,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap)
                        + dotView.dotSize / 2,
                        2 * dotView.dotSize, dotView.dotSize);
            } else {
                dotGraphics.setColor(dotView.selectedColor);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap),
                        dotView.dotSize, 2 * dotView.dotSize);
                dotGraphics.fillRect((ScreenConstants.screenWidth - dotView.frameWidth) / 2
                        + 2 * dotView.dotSize - dotView.dotSize / 2,
                        dotView.frameY + dotView.dotGap
                        + dot * ((dotView.dotSize << 1) + dotView.dotGap)
                        + dotView.dotSize / 2,
                        2 * dotView.dotSize, dotView.dotSize);
            }
        }
        // Markers appear only with more than one group, the group holding the selection in
        // selectedColor.
        if (groupCount > 1) {
            Graphics groupGraphics = graphics;
            PagedListView groupView = this;
            for (int group = 0; group < groupView.groupCount; group++) {
                if (group == groupView.groupIndex) {
                    groupGraphics.setColor(groupView.selectedColor);
                } else {
                    groupGraphics.setColor(groupView.backColor);
                }
                groupGraphics.fillRect(groupView.dotStartX
                        + group * ((groupView.dotSize << 1) + groupView.dotGap),
                        groupView.dotY, groupView.dotSize, 2 * groupView.dotSize);
                groupGraphics.fillRect(groupView.dotStartX
                        + group * ((groupView.dotSize << 1) + groupView.dotGap)
                        - groupView.dotSize / 2,
                        groupView.dotY + groupView.dotSize / 2,
                        2 * groupView.dotSize, groupView.dotSize);
            }
        }
    }

    /**
     * -1 moves up and -2 moves down. The cursor moves inside the window near either end of the
     * list or when all items fit; otherwise the window scrolls. For example, with 9 items and 5
     * rows, down moves the cursor to row 3, then scrolls to firstVisible 4, then moves the cursor
     * to rows 4 and 5 (item 9), where it stops.
     */
    public final void moveCursor(int direction) {
        if (direction == -1) {
            PagedListView view = this;
            if ((((cursor < 4) ? true : false)
                    & ((view.cursor > 1) ? true : false)
                    & ((view.firstVisible == 0) ? true : false)
                    | ((view.cursor + view.firstVisible > view.visibleCount - 2) ? true : false)
                    & ((view.visibleCount > 3) ? true : false)
                    | (view.cursor + view.firstVisible > 1
                    && view.rowsPerPage == view.visibleCount))) {
                view.cursor--;
            } else if (view.firstVisible > 0) {
                view.firstVisible--;
            }
        } else if (direction == -2) {
            PagedListView view = this;
            if (((view.cursor < 3 && view.visibleCount > 3)
                    | (view.cursor + view.firstVisible >= view.visibleCount - 2
                    && view.cursor + view.firstVisible != view.visibleCount)
                    | (view.rowsPerPage == view.visibleCount)
                    & (view.cursor < view.visibleCount))) {
                view.cursor++;
            } else if (view.firstVisible < view.visibleCount - view.rowsPerPage) {
                view.firstVisible++;
            }
        }
        PagedListView view = this;
        // Ceiling division minus one gives the 0-based group: selection 23 at 23 per group gives
        // 0, and selection 24 gives 1 - 1 + 1 = 1.
        view.groupIndex = (view.cursor + view.firstVisible) / view.dotsPerGroup - 1;
        if ((view.cursor + view.firstVisible) % view.dotsPerGroup != 0) {
            view.groupIndex++;
        }
    }

    public final int getSelectedIndex() {
        // 1-based item number; subtract one to index items.
        return cursor + firstVisible;
    }
}
