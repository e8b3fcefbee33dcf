/*
 * Turns a press and release pair into an action code for the bottom bar. 31, 32 and 33 mean the
 * left zone, centre band and right zone, 30 means elsewhere in the bar, and 0 means nothing.
 * setViewSize, setBarHeight and setRange must be called first. getAction returns 0 until both
 * points are recorded and both view dimensions are non-zero. A drag counts only when both ends lie
 * in the bar and in the same zone.
 */
package Belvono;

public final class TouchZones {

    private int barHeight;
    private int rangeStart;
    private int rangeEnd;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private boolean pressed;
    private int viewWidth;
    private int viewHeight;

    public TouchZones() {
        barHeight = 0;
        rangeStart = 0;
        rangeEnd = 0;
        downX = -1;
        downY = -1;
        upX = -1;
        upY = -1;
        pressed = false;
        viewWidth = 0;
        viewHeight = 0;
    }

    /**
     * A tap classifies the release point alone, by passing its x twice. The stored points are not
     * cleared, so repeated calls return the same code until the next press or release.
     */
    public final byte getAction() {
        TouchZones self = this;
        if ((self.downX != -1 && self.downY != -1
                && self.upX != -1 && self.upY != -1
                && self.viewWidth != 0 && self.viewHeight != 0) ? true : false) {
            if (downX == upX && downY == upY) {
                byte half;
                if ((half = classifyHalf(upY)) == 3) {
                    byte zone;
                    switch (zone = classifyZone(upX, upX)) {
                        case 1:
                            return 31;
                        case 2:
                            return 32;
                        case 3:
                            return 33;
                        default:
                            return 30;
                    }
                }
            } else {
                byte halfDown = classifyHalf(downY);
                byte halfUp = classifyHalf(upY);
                if (halfDown == 3 && halfUp == 3) {
                    byte zone;
                    switch (zone = classifyZone(downX, upX)) {
                        case 1:
                            return 31;
                        case 2:
                            return 32;
                        case 3:
                            return 33;
                        default:
                            return 30;
                    }
                }
            }
        }
        return 0;
    }

    public final void press(int x, int y) {
        // A negative coordinate is stored as -1, which getAction treats as not set.
        downX = x > -1 ? x : -1;
        downY = y > -1 ? y : -1;
    }

    public final void release(int x, int y) {
        upX = x > -1 ? x : -1;
        upY = y > -1 ? y : -1;
    }

    public final void setBarHeight(int value) {
        barHeight = value > 0 ? value : 0;
    }

    public final void setRange(int start, int end) {
        rangeStart = start > 0 ? start : 0;
        rangeEnd = end > 0 ? end : 0;
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width > 0 ? width : 0;
        viewHeight = height > 0 ? height : 0;
    }

    private byte classifyHalf(int position) {
        // 3 means the point is in the bottom bar; for example, height 320 with bar 30 means y >
        // 290.
        if (position > viewHeight - barHeight) {
            return 3;
        }
        return 2;
    }

    // 1 = left zone, 2 = centre band, 3 = right zone, 0 = none
    private byte classifyZone(int first, int second) {
        // Zones apply only when a range is set: rangeStart is the width of each edge zone and
        // rangeEnd the width of the centre band. For example, width 240, start 60 and end 40 give
        // left x <= 60, right x >= 180 and centre 100 to 140.
        if (rangeStart > 0 || rangeEnd > 0) {
            int start = rangeStart;
            int bandStart;
            int bandEnd = (bandStart = (viewWidth / 2) - (rangeEnd / 2)) + rangeEnd;
            int lowerLimit = viewWidth - rangeStart;
            if (first >= lowerLimit && second >= lowerLimit) {
                return 3;
            }
            if (first <= start && second <= start) {
                return 1;
            }
            if (first >= bandStart && first <= bandEnd && second >= bandStart && second <= bandEnd) {
                return 2;
            }
        }
        return 0;
    }
}
