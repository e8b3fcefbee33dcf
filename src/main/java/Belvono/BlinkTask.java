package Belvono;

import java.util.TimerTask;

// alternates the header's date between the Gregorian (0) and Hijri (2) calendars
final class BlinkTask extends TimerTask{
private final CalendarCanvas calendar;

        public final void run() {
					CalendarCanvas.setViewMode(calendar, (byte)(CalendarCanvas.getViewMode(calendar) == 0 ? 2 : 0));
					CalendarCanvas.requestFooter(calendar, true);
					calendar.repaint();
        }

				public BlinkTask(CalendarCanvas a){
					calendar=a;
				}
}
