package Belvono;

import java.util.TimerTask;

// blinks the input cursor of the city list while no letter is pending
final class CursorTask extends TimerTask {
     private final CityListCanvas view;

     public final void run() {
          // Ticks do nothing unless isIdle reports true, so the cursor keeps its last state.
          if (!CityListCanvas.isIdle(view)) return;
          CityListCanvas.setCursorVisible(view, !CityListCanvas.isCursorVisible(view));
          CityListCanvas.setHeaderDirty(view, true);
          view.repaint();
     }

     public CursorTask(CityListCanvas view) {
          this.view = view;
     }
}
