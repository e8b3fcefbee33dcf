/*
 * Works out today's Persian day and month from the system clock in an Iran or Afghanistan time
 * zone, lays a Persian month out as a calendar grid, steps that grid between months, and converts
 * a Persian month and day into a Gregorian or Hijri date. Every result is a day count from one
 * reference day, whose Gregorian, Persian and Hijri values are held in fields. The constructor
 * turns the clock into a Persian day of year and then into month and day. buildMonthGrid,
 * nextMonth and previousMonth share currentMonth and weekOffset, and proccessCurrentDate resets
 * both to today.
 */
package unnamed;

import Belvono.ScreenConstants;

import java.util.Calendar;
import java.util.TimeZone;

public final class PersianCalendar 
{
	 /**
	  * The Hijri, Gregorian and Persian base fields describe the same reference day, which the
	  * code counts as day 1 of the Persian year.
	  */
	 private int hijriDay = 23;	 
	 private int gregorianDay = 21;	 
	 private int gregorianYear = 2009; 
	 private int persianDay;	 
	 private int dayOfMonth; 
	 private int weekday; 
	 private int month;
	 /**
	  * Holds 1 to 7, the Calendar DAY_OF_WEEK value of day 1 of currentMonth, and is used as the
	  * grid column where that day starts.
	  */
	 private int weekOffset; 
	 private int gregorianMonth = 3; 
	 private int persianYear = 1388; 
	 private int hijriYear = 1430;
	 private int hijriMonth = 3;
	 private int persianMonth; 
	 private int dayOfYear; 
	 private int monthNumber;
	 private int resultDay; 
	 private int resultMonth;
	 private int resultYear;
	 private int dayInMonth; 
	 /**
	  * currentMonth moves with nextMonth and previousMonth, while monthNumber keeps today's month.
	  */
	 private int currentMonth;
	 private int convertedDay; 
	 private int convertedMonth;
	 private int convertedYear;
	 private int[] dayGrid;
 	 private byte[] gregorianMonthDaysNumber;
 	 private byte[] persianMonthDaysNumber;
 	 private byte[] hijriMonthsDaysNumber;
	    private TimeZone tz;
    public PersianCalendar(){
  	  
  	  if(ScreenConstants.iranTime)
  		  tz = TimeZone.getTimeZone("GMT+4:30");		// TimeZone ایران
  	  else
  		  tz = TimeZone.getTimeZone("GMT+3:30");		// TimeZone افغانستان
	    this.initFromCalendar();
	    this.computeMonthAndDay();
    }
    
    private void initFromCalendar()
    {
	     month = Calendar.getInstance(tz).get(Calendar.MONTH)+1; //Calendar[0:11]
         // the current year is read but not used; the base Gregorian year stays fixed
         Calendar.getInstance(tz).get(Calendar.YEAR); 
         dayOfMonth = Calendar.getInstance(tz).get(Calendar.DAY_OF_MONTH); 
         weekday = Calendar.getInstance(tz).get(Calendar.DAY_OF_WEEK);
         gregorianMonthDaysNumber = new byte[] {31,28,31,30,31,30,31,31,30,31,30,31};
         if((gregorianYear - 2008) % 4 == 0)
         {
        	 gregorianMonthDaysNumber[1] = 29;
         }
         // dates before the base day fall in the Persian year that began the March before
         int months = (month < gregorianMonth || month == gregorianMonth && dayOfMonth < gregorianDay) ? month + 12 : month;
         // Counts days from the base day. For month 5 and day of month 10, months is 5, so
         // dayOfYear is 10 + (31 - 21 + 1) = 21, and the loop then adds index 3 (30), giving 51.
         dayOfYear = months == gregorianMonth ? dayOfMonth - gregorianDay + 1 : dayOfMonth + 
      		(gregorianMonthDaysNumber[gregorianMonth-1] - gregorianDay + 1);      
         // Adds the full months in between, and i % 12 wraps past December. For month 2 and day 5,
         // months is 14 and dayOfYear starts at 16. Indexes 3 through 11 and then 0 add 306, which
         // gives 322.
         for(int i=gregorianMonth ; i<months - 1; i++)
        		 dayOfYear = dayOfYear + gregorianMonthDaysNumber[i % 12] ;
	  persianMonthDaysNumber = new byte[] {31,31,31,31,31,31,30,30,30,30,30,29};
     if((persianYear - 1387) % 4 == 0)
     {
    	 gregorianMonthDaysNumber[11] = 30;    	 
     }
     // Has 13 entries because a Persian year can start partway through a Hijri month and so touch
     // thirteen of them.
     hijriMonthsDaysNumber = new byte[] {29,29,30,29,30,29,29,30,30,29,30,30,29};     
    }
    
    private void computeMonthAndDay(){
       //    	 Calculate day and month for persian calendar
      int i = 0;
      int inintialDays = dayOfYear;
      // Subtracts whole Persian months until the rest fits. A dayOfYear of 51 loses 31 and leaves
      // month 2, day 20.
      while(inintialDays > persianMonthDaysNumber[i]){
    	  inintialDays = inintialDays - persianMonthDaysNumber[i];
    	  i++;
      }
      dayInMonth = inintialDays;
      persianDay = inintialDays;
      currentMonth = i+1;
      monthNumber = currentMonth;
      // Java's % can be negative, so the range is set by the following steps. With day 10 on
      // weekday 3 the result is (7) % 7 = 0, then 8, then 1. With day 1 on weekday 5 it is -4,
      // then 12, then 5.
      weekOffset = (dayInMonth - weekday) % 7;
      weekOffset = 7 - weekOffset + 1;
      if(weekOffset > 7)
    	  weekOffset = weekOffset - 7;
    }
    
    public final int[] buildMonthGrid(){
    	dayGrid = null;
	     // 42 cells are six rows of seven. Cells with no day stay 0, and each call returns a new
	     // array.
	     dayGrid = new int[42];
	     for(int i=0 ; i < persianMonthDaysNumber[currentMonth - 1] ; i++){
	    	 dayGrid[i + weekOffset - 1] = i + 1;
	     }
	     return dayGrid;	    	
    }
    
    public final int getTodayMonth(){
    	return monthNumber;
    }
    
    public final int getDay(){
    	return persianDay;
    }
    
    /**
     * Repeats the clock reading without rebuilding the month arrays. It then sets currentMonth
     * back to today, which drops any month navigation.
     */
    public final int proccessCurrentDate(){
         month = Calendar.getInstance(tz).get(Calendar.MONTH)+1; 
         Calendar.getInstance(tz).get(Calendar.YEAR); 
         dayOfMonth = Calendar.getInstance(tz).get(Calendar.DAY_OF_MONTH); 
         weekday = Calendar.getInstance(tz).get(Calendar.DAY_OF_WEEK);         
         if((gregorianYear - 2008) % 4 == 0)
        	 gregorianMonthDaysNumber[1] = 29;
         int months = (month < gregorianMonth || month == gregorianMonth && dayOfMonth < gregorianDay) ? month + 12 : month;
         dayOfYear = months == gregorianMonth ? dayOfMonth - gregorianDay + 1 : dayOfMonth + 
		 (gregorianMonthDaysNumber[gregorianMonth - 1] - gregorianDay + 1);		
         for(int i=gregorianMonth ; i<months - 1; i++)
			 dayOfYear = dayOfYear + gregorianMonthDaysNumber[i % 12] ;
		 if((persianYear - 1387) % 4 == 0)
			 gregorianMonthDaysNumber[11] = 30;    	 
         computeMonthAndDay();
         return persianDay;
    }
    
    public final int getMonthOfYear(){
    	return currentMonth;
    }
    
    public final int getPersianYear(){
    	return persianYear;
    }
    
    /**
     * Accepts 1 to 12. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public final int getMonthLength(int month_){
    	return persianMonthDaysNumber[month_ - 1];
    }
    
    public final int[] convert(int monthNumber_,int dayNumber_,int calendarTypeNumber_){
    	int day = 0;    	
    	try {    		
        	int[] result = new int[3];
//          اول محاسبه ی روز سال است بعد محاسبه ی زمستان گرگوری = 11
    		day = dayNumber_;
    		// Turns the Persian month and day into a Persian day of year.
    		for(int i=0 ; i < monthNumber_ - 1 ; i++)
    			day = day + persianMonthDaysNumber[i];
    		 int i = 0;	
    		 if(calendarTypeNumber_ == 0)
    		 {
    			 // Moves the count so that it starts at the first day of the Gregorian year.
    			 // Persian 1/1 gives 1 + 21 + 31 + 28 - 1 = 80, which the loop reduces to month 3,
    			 // day 21.
    			 day = day + (gregorianDay + gregorianMonthDaysNumber[0] + gregorianMonthDaysNumber[1] - 1);
    			 resultYear = gregorianYear;
    			 while(day > gregorianMonthDaysNumber[i]){
    				 day = day - gregorianMonthDaysNumber[i];
    				 // After index 11 has been subtracted, the result moves into the next
    				 // Gregorian year, February is set for that year, and the walk restarts at
    				 // January.
    				 if(i % 11 == 0 && i != 0){
    					 resultYear = gregorianYear + 1;
    					 if((resultYear - 2008) % 4 == 0)
    			        	 gregorianMonthDaysNumber[1] = 29;
    					 i=0;
    				 }else
    					 i++;
    			 }
    			 // Puts February back to the base year's length, because the array is shared
    			 // state.
    			 if(resultYear != gregorianYear)
    			 {
    				 if((gregorianYear - 2008) % 4 == 0)
	       	        	 gregorianMonthDaysNumber[1] = 29;
	       	         else
	       	        	 gregorianMonthDaysNumber[1] = 28;
    			 }
    			 resultMonth = i+1;    			 
    			 resultDay = day;
    			 result[0] = resultYear;
    			 result[1] = resultMonth;
    			 result[2] = resultDay;
    		 }else if(calendarTypeNumber_ == 2)
    		 {
    			convertedYear = hijriYear;
    			// A result that stays inside the base Hijri month keeps that month. Day 5 gives 5
    			// + 23 - 1 = 27, which is at most 29.
    			if(day + hijriDay - 1 <= hijriMonthsDaysNumber[0])
    			{
    				convertedMonth = hijriMonth;
    				convertedDay = day + hijriDay - 1;
    			} else
    			{
        			 // Removes the 7 days left in the base month (29 - 23 + 1), then walks the
        			 // following months.
        			 day = day - ( hijriMonthsDaysNumber[0] - hijriDay + 1 );
        			 i = 1;
        			 while((i < 13) && (day > hijriMonthsDaysNumber[i])) {
    	   				 day = day - hijriMonthsDaysNumber[i];
           			     i++;
        			 }
        			 // The month wraps modulo 12, where a remainder of 0 means month 12, and the
        			 // year rises when the month passes 12.
        			 if(i + hijriMonth > 12)
        				 convertedYear = hijriYear + 1;
        			 convertedMonth = (i + hijriMonth) % 12 == 0 ? 12 : (i + hijriMonth) % 12;
        			 convertedDay = day;
    			}
           			 result[0] = convertedYear;
        			 result[1] = convertedMonth;
        			 result[2] = convertedDay;        			 
    		  }
    		return result;
    		} catch (Exception e) {
    			  e.printStackTrace();
    		}
		return null;
    }
    
    
    public final boolean nextMonth()
    {
	      if(currentMonth == 12)
	    	  return false;
	      // Moves day 1's column forward by the length of the month being left, modulo 7. An
	      // offset of 7 with a 31-day month becomes 10, then 3.
	      weekday = weekday + (persianMonthDaysNumber[currentMonth - 1] % 7);
	      if(weekday > 7)
	    	  weekday = weekday % 7;	      
	      weekOffset = weekOffset + (persianMonthDaysNumber[currentMonth - 1] % 7);
	      if(weekOffset > 7)
	    	  weekOffset = weekOffset % 7;
	      currentMonth = currentMonth + 1;
	      return true;
    }

    public final boolean previousMonth()
    {
	      if(currentMonth == 1)
	    	  return false;
	      currentMonth = currentMonth - 1;
	      // Moves back by the length of the month being entered, wrapping below 1 by adding 7.
	      weekday = weekday - (persianMonthDaysNumber[currentMonth - 1] % 7);
	      if(weekday < 1)
	    	  weekday = 7 + weekday;      
	      weekOffset = weekOffset - (persianMonthDaysNumber[currentMonth - 1] % 7);
	      if(weekOffset < 1)
	    	  weekOffset = 7 + weekOffset;
	      return true;
    }
}
