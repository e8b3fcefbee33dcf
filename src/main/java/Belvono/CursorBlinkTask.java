/*
 * Timer task that, on each run, inverts the input canvas's highlight flag, marks the cursor for
 * redraw and repaints, so repeated scheduling toggles the cursor.
 */
package Belvono;

import java.util.TimerTask;

final class CursorBlinkTask extends TimerTask {
   private final InputCanvas map;

   public final void run() {
      InputCanvas canvas = this.map;
      boolean highlighted;
      if(InputCanvas.isHighlighted(this.map)) {
         highlighted = false;
      } else {
         highlighted = true;
      }

      InputCanvas.setHighlighted(canvas, highlighted);
      InputCanvas.requestCursorRedraw(this.map, true);
      this.map.repaint();
   }

   public CursorBlinkTask(InputCanvas canvas) {
      this.map = canvas;
   }
}
