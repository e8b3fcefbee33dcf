/*
 * Checks the clock once a minute and plays the azan when one of three scheduled times for today is
 * reached. The loop reads the hour and minute in a fixed offset time zone. It compares them with a
 * 15-byte row read from the current city's resource file, testing the three hour and minute pairs
 * that have their alarms enabled. A match stops any current sound, plays the bundled AMR clip and
 * opens the prayer times view. The row is loaded once at start and again after any pass where the
 * hour has changed, so a new day's row is read after midnight.
 */
package Belvono;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AzanThread extends Thread implements PlayerListener {
    private Nafahat app;
    private int hour=1;
    private int minute=1;
    /**
     * The offset is +4:30 when iranTime is set and +3:30 otherwise, fixed when the thread is
     * built.
     */
    private final TimeZone tim= (ScreenConstants.iranTime)?TimeZone.getTimeZone("GMT+4:30"):TimeZone.getTimeZone("GMT+3:30");
    private byte[] azanTimes;
    private boolean running=true;
    public AzanThread(Nafahat a){
	app=a;
    }
    public final void run() {
        int n=hour;
        loadTodayTimes();
			
				do{
					try{
						hour=Calendar.getInstance(tim).get(Calendar.HOUR_OF_DAY);
						minute=Calendar.getInstance(tim).get(Calendar.MINUTE);
							if(minute>=60){
								minute-=60;
								hour++;
							}
							if(hour>=24)hour-=24;
							// Bytes 0-1, 6-7 and 12-13 hold the hour and minute for alarms 0, 1
							// and 2. If the row failed to load, azanTimes is null and the catch
							// below stops playback.
							if(ScreenConstants.alarmEnabled[0]&&azanTimes[0]==hour&&azanTimes[1]==minute){
								playAzan();
							}
							if(ScreenConstants.alarmEnabled[1]&&azanTimes[6]==hour&&azanTimes[7]==minute){
								playAzan();
							}
							if(ScreenConstants.alarmEnabled[2]&&azanTimes[12]==hour&&azanTimes[13]==minute){
								playAzan();
							}
					}catch(Exception e){
						System.out.println("ThreadSound : "+e.getMessage());
               app.playsound.stop();
         						 
					}
					try{
							// wakes at the start of the next minute, so that no minute is skipped
							Thread.sleep(60000-System.currentTimeMillis()%60000);
							// n holds the hour from the previous pass, so the row is reread only
							// when the hour changes.
							if(n!=hour)loadTodayTimes();
							n=hour;
					}catch(Exception e){
						System.out.println("ThreadSound : "+e.getMessage());
					}
				}while(running);
    }
		/**
		 * Stops whatever is playing before loading the clip, so an azan always replaces the
		 * current sound.
		 */
		private void playAzan(){
							app.playsound.stop();
							app.playsound.load("/other/azan.amr", "audio/amr");
							app.playsound.player.addPlayerListener(this);
							app.playsound.play();
							app.calendar.openPrayerTimes();
		}
// one 15-byte row per day
private byte[] readTimeRow(final short pos){
	InputStream r=null;
	try{
					    r=getClass().getResourceAsStream("/mth.ci/"+ScreenConstants.cityIndex);
            if(r==null)
                return null;
        // Skips the rows before the wanted day: day 1 skips 0 bytes, day 2 skips 15.
        r.skip((short) (pos-1)*3*5);
        byte[] data = new byte[15];
        new DataInputStream(r).readFully(data);
        return data;
    }catch(Exception e){
        e.printStackTrace();
        return null;
    }finally{
        try{ if(r!=null) r.close(); }catch(Exception e){}
    }
}

    private void loadTodayTimes(){
        byte[] dayDate=app.calendar.getDayKey();
        byte month=dayDate[0];
        byte day=dayDate[1];
        // Counts the day of the year with 31-day months for the first six and 30-day months after.
        // Month 2 day 3 gives 31+3=34; month 7 day 1 gives 0*30+1+186=187.
        short spos=(short) ((month>6)?(month-7)*30+day+(31*6):(month-1)*31+day);
        azanTimes = readTimeRow(spos);
    }
		public final void playerUpdate(Player player, String property, Object value) {
		}
}
