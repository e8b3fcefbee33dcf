/*
 * Scrolls the calendar's notice text by one step on each timer tick, wrapping back to the top,
 * then flags the notice area and repaints at once.
 */
package Belvono;

import java.util.TimerTask;

final class TickTask extends TimerTask{
private final CalendarCanvas calendar;

        public final void run() {
				// With a text height of 10, the offset counts from 0 to 8, then resets to 0.
				CalendarCanvas.setScrollY(calendar, (CalendarCanvas.getScrollY(calendar)<(CalendarCanvas.getTextHeight(calendar)-2))
                    ?(CalendarCanvas.getScrollY(calendar)+1):0);
					CalendarCanvas.requestNotice(calendar, true);
					calendar.repaint();
					calendar.serviceRepaints();
        }

				public TickTask(CalendarCanvas a){
					calendar=a;
				}
}
