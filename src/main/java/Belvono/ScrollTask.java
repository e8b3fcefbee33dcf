/*
 * Timer task that steps through frames while the list view is idle. Each run marks a preview
 * pending, advances frameIndex and wraps it to 0, stores the fitted length for that index and
 * repaints. frames is null after construction, so it must be set before the task runs on an idle
 * view.
 */
package Belvono;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask{
					short frameIndex;
					short frameValue;
					byte[] frames;
				private final CityListCanvas view;

        public final void run() {
					if(!CityListCanvas.isIdle(view))return;
					CityListCanvas.setPreviewPending(view, true);
					frameIndex++;
					if(frameIndex>=frames.length)
								frameIndex=0;
					frameValue = CityListCanvas.fitLength(view, frames, frameIndex, frames.length,CityListCanvas.getItemWidth(view));
					view.repaint();
        }
				public ScrollTask(CityListCanvas a){
					view=a;
					frameIndex=0;
					frameValue=1;
					frames=null;
				}
}
