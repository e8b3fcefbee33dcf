/*
 * Moves a scrolling window through data one byte per timer tick, recomputes how many bytes fit the
 * screen width from the new offset, and asks the owner to repaint.
 */
package Belvono;

import java.util.TimerTask;

final class CyclicScrollTask extends TimerTask 
    {
    byte[] data;
    short offset;
    short visibleLength;
    private final DayNotesCanvas owner;


    public final void run() 
      {
      DayNotesCanvas.setScrollPending(this.owner,true);
      // Offsets run from 1 to length - 2 and then wrap to 0, so a 5-byte array gives 1, 2, 3, 0.
      this.offset++;
      if (this.offset >= this.data.length - 1) 
				this.offset = 0;
			this.visibleLength = (short)DayNotesCanvas.getApp(this.owner).resources
      .countFittingBytes(this.data, this.offset, ScreenConstants.screenWidth);
      this.owner.repaint();

      // Pause briefly after wrapping back to the start.
      if (this.offset == 0) 
                try {
                    // This holds the timer thread for a second, which delays this task's next run.
                    Thread.sleep(1000L);
                }
				catch (Exception e) { }
    }

    public CyclicScrollTask(DayNotesCanvas owner) 
            {
            this.owner = owner;
            this.offset = 0;
            this.visibleLength = 1;
            this.data = null;
            }
    }
