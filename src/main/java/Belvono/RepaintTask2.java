package Belvono;

import java.util.TimerTask;

final class RepaintTask2 extends TimerTask
{
    private final PagedListCanvas owner;
    
    public final void run()
    {
        if (PagedListCanvas.isInitialized(this.owner))
        {
            if (PagedListCanvas.getSpinAngle(this.owner) >= 360)
            {
                PagedListCanvas.resetSpin(this.owner, (short)0);
            }
            else
            {
                PagedListCanvas.advanceSpin(this.owner, 6);
            }
            PagedListCanvas.getTimer(this.owner).schedule(new RepaintTask2(this.owner), 30L);
        }
        else
        {
            PagedListCanvas.stopLoading(this.owner, false);
        }
        this.owner.repaint();
        this.owner.serviceRepaints();
    }
    
    public RepaintTask2(final PagedListCanvas pagedListCanvas)
    {
        this.owner = pagedListCanvas;
    }
}
