package Belvono;

import java.util.TimerTask;

final class MapHideTask extends TimerTask {
   private final InputCanvas map;

   public final void run() {
      this.map.hideMap(false);
      System.out.println(new StringBuffer().append("HIDE MAP:").append(this.map.isMapVisible()).toString());
      int pendingKey = this.map.getPendingKey();
      int cursorPos = this.map.getCursorPos();
      this.map.insertDigitAt(pendingKey, cursorPos);
      this.map.resetSelectedIndex(0);
   }

   public MapHideTask(InputCanvas canvas) {
      this.map = canvas;
   }
}
