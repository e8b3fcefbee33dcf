package Belvono;

import java.util.TimerTask;

// blinks the input cursor of the city list while no letter is pending
final class CursorTask extends TimerTask {
     private final MainCanvas view;

     public final void run() {
          if (!MainCanvas.isIdle(view)) return;
          MainCanvas.setCursorVisible(view, !MainCanvas.isCursorVisible(view));
          MainCanvas.setHeaderDirty(view, true);
          view.repaint();
     }

     public CursorTask(MainCanvas view) {
          this.view = view;
     }
}
