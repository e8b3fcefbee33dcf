package Belvono;

import java.util.TimerTask;

final class MapRefreshTask extends TimerTask {
   private final InputCanvas map;

   public final void run() {
      InputCanvas canvas = this.map;
      boolean highlighted;
      if(this.map.isHighlighted()) {
         highlighted = false;
      } else {
         highlighted = true;
      }

      canvas.setHighlighted(highlighted);
      this.map.requestCursorRedraw(true);
      this.map.repaint();
   }

   public MapRefreshTask(InputCanvas canvas) {
      this.map = canvas;
   }
}
