/*
 * While the list is still on its first paint, each run moves the arc offset 6 degrees, resetting
 * it to 0 once it reaches 360, and schedules a new copy 30 ms later. After the first paint it
 * clears the loading flag instead, and it always repaints synchronously.
 */
package Belvono;

import java.util.TimerTask;

final class LoadingAnimation extends TimerTask
{
    private final CityListCanvas owner;

    public final void run()
    {
        if (CityListCanvas.isFirstPaint(this.owner))
        {
            if (CityListCanvas.getArcOffset(this.owner) >= 360)
            {
                CityListCanvas.resetArcOffset(this.owner, (short)0);
            }
            else
            {
                CityListCanvas.advanceArcOffset(this.owner, 6);
            }
            // A new task is created because a TimerTask cannot be scheduled twice.
            CityListCanvas.getTimer(this.owner).schedule(new LoadingAnimation(this.owner), 30L);
        }
        else
        {
            CityListCanvas.setLoading(this.owner, false);
        }
        this.owner.repaint();
        this.owner.serviceRepaints();
    }

    public LoadingAnimation(final CityListCanvas mainCanvas)
    {
        this.owner = mainCanvas;
    }
}
