/*
 * Timer task that, when it fires, calls hideMap with false, prints the resulting map visibility,
 * commits the pending key at the current cursor position, then resets the selection to zero.
 */
package Belvono;

import java.util.TimerTask;

final class MapHideTask extends TimerTask {
   private final InputCanvas map;

   public final void run() {
      InputCanvas.hideMap(this.map, false);
      System.out.println(new StringBuffer().append("HIDE MAP:").append(InputCanvas.isMapVisible(this.map)).toString());
      int pendingKey = InputCanvas.getPendingKey(this.map);
      int cursorPos = InputCanvas.getCursorPos(this.map);
      InputCanvas.commitDigit(this.map, pendingKey, cursorPos);
      InputCanvas.resetSelection(this.map, 0);
   }

   public MapHideTask(InputCanvas canvas) {
      this.map = canvas;
   }
}
