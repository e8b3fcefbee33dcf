package Belvono;

import java.util.TimerTask;

final class LoadingAnimation extends TimerTask
{
    private final MainCanvas owner;

    public final void run()
    {
        if (MainCanvas.isFirstPaint(this.owner))
        {
            if (MainCanvas.getArcOffset(this.owner) >= 360)
            {
                MainCanvas.resetArcOffset(this.owner, (short)0);
            }
            else
            {
                MainCanvas.advanceArcOffset(this.owner, 6);
            }
            MainCanvas.getTimer(this.owner).schedule(new LoadingAnimation(this.owner), 30L);
        }
        else
        {
            MainCanvas.setLoading(this.owner, false);
        }
        this.owner.repaint();
        this.owner.serviceRepaints();
    }

    public LoadingAnimation(final MainCanvas mainCanvas)
    {
        this.owner = mainCanvas;
    }
}
