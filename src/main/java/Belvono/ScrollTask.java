package Belvono;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask{
					short frameIndex;
					short frameValue;
					byte[] frames;
				private final MainCanvas view;

        public final void run() {
					if(!MainCanvas.isIdle(view))return;
					MainCanvas.setPreviewPending(view, true);
					frameIndex++;
					if(frameIndex>=frames.length)
								frameIndex=0;
					frameValue = MainCanvas.fitLength(view, frames, frameIndex, frames.length,MainCanvas.getItemWidth(view));
					view.repaint();
        }
				public ScrollTask(MainCanvas a){
					view=a;
					frameIndex=0;
					frameValue=1;
					frames=null;
				}
}
