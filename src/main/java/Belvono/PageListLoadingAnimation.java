/*
 * Spins the loading indicator of a PagedListCanvas. While pendingInit is set, each run turns
 * spinAngle by 6 degrees, resetting it to 0 once it reaches 360, and schedules a fresh task 30 ms
 * later, because a TimerTask cannot be scheduled twice.
 */
package Belvono;

import java.util.TimerTask;

final class PageListLoadingAnimation extends TimerTask
{
    private final PagedListCanvas owner;
    
    public final void run()
    {
        if (this.owner.pendingInit)
        {
            if (this.owner.spinAngle >= 360)
            {
                this.owner.spinAngle = 0;
            }
            else
            {
                this.owner.spinAngle += 6;
            }
            this.owner.timer.schedule(new PageListLoadingAnimation(this.owner), 30L);
        }
        else
        {
            // No new task is scheduled here, which ends the chain; the repaint below still shows
            // the final state.
            this.owner.loading = false;
        }
        this.owner.repaint();
        this.owner.serviceRepaints();
    }
    
    public PageListLoadingAnimation(final PagedListCanvas pagedListCanvas)
    {
        this.owner = pagedListCanvas;
    }
}
