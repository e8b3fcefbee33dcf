/*
 * Timer task that recomputes today's index on each run. When it differs from the calendar's stored
 * index, it rebuilds the month grid and reloads the year, month, events, day states and flags,
 * resets the selection to 0, and repaints. The rebuild steps run in that order and only on a
 * change of day.
 */
package Belvono;

import java.util.TimerTask;

final class DayChangeTask extends TimerTask {
private final CalendarCanvas calendar;

        public final void run() {
				int today = CalendarCanvas.getSchedule(calendar).proccessCurrentDate();
				System.out.println("CURR DAY:"+today+":"+CalendarCanvas.getTodayIndex(calendar));
				if(today != CalendarCanvas.getTodayIndex(calendar)){
							CalendarCanvas.setDayCodes(calendar, CalendarCanvas.getSchedule(calendar).buildMonthGrid());
							System.out.println("CHANGED");
							CalendarCanvas.reloadYear(calendar);
							CalendarCanvas.setMonthIndex(calendar, CalendarCanvas.getSchedule(calendar).getMonthOfYear());
							CalendarCanvas.reselectDay(calendar, 0);
							CalendarCanvas.reloadDayEvents(calendar);
							CalendarCanvas.recomputeDayStates(calendar);
							CalendarCanvas.reloadDayFlags(calendar);
							CalendarCanvas.requestRedraw(calendar, true);
							calendar.repaint();
						}
        }
				public DayChangeTask(CalendarCanvas a){
					calendar=a;
				}
}
