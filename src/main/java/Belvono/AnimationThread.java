/*
 * Runs a screen transition on its own thread, sharing all animation state with the canvas through
 * its getters and setters. Each tick sleeps for the canvas delay, then acts on the canvas mode.
 * For that mode it moves the offsets and wipe sizes by one cell unit and repaints only the
 * affected area. The step counter starts at the cell size and drops by one per tick in each mode
 * shown. When it reaches zero, the thread marks the transition done, repaints the whole canvas and
 * ends.
 */
package Belvono;

final class AnimationThread extends Thread {
   /**
    * Ticks left. With cell size 8 the transition takes 8 moving ticks plus one final tick that
    * finishes it.
    */
   private int steps;
   private boolean running;
   private final TransitionCanvas canvas;

   /**
    * The done flag is cleared here at construction, so the canvas reads as mid-transition from
    * this point on, even before start is called.
    */
   public AnimationThread(TransitionCanvas canvas) {
      this.canvas = canvas;
      this.running = true;
      this.steps = this.canvas.getCellSize();
      this.canvas.setTransitionDone(false);
   }

   public final void run() {
      while(this.running) {
         try {
            // Sleeping before the check means the finishing tick also waits one delay. An
            // interrupt skips the tick's work without using a step.
            sleep(this.canvas.getDelay());
            // Zero steps ends the loop from inside. The full repaint follows the partial region
            // repaints used while moving.
            if(this.steps == 0) {
               this.running = false;
               this.canvas.setTransitionDone(true);
               this.canvas.repaint();
               return;
            }

            // Both side strips grow inward by one cell column per tick. With cell size 4 and cell
            // columns 10, the first tick gives steps 3, wipe width 60 and offset X up by 10.
            if(this.canvas.getMode() == TransitionCanvas.MODE_LEFT) {
               this.canvas.addOffsetX(this.canvas.getCellCols());
               --this.steps;
               this.canvas.setWipeWidth(2 * this.steps * this.canvas.getCellCols());
               this.canvas.repaint(0, 0, this.canvas.getOffsetX(), this.canvas.getScreenHeight());
               // Flushing after each request paints the left strip before the right one is queued,
               // rather than letting MIDP merge the two requests into one region spanning the
               // width.
               this.canvas.serviceRepaints();
               this.canvas.repaint(this.canvas.getScreenWidth() - this.canvas.getOffsetX(), 0, this.canvas.getOffsetX(), this.canvas.getScreenHeight());
               this.canvas.serviceRepaints();
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_LEFT_RIGHT) {
               this.canvas.addOffsetX(this.canvas.getCellCols());
               --this.steps;
               this.canvas.setWipeWidth(this.steps * this.canvas.getCellCols());
               // Repaints only the band between the shrinking wipe width and the growing offset X.
               this.canvas.repaint(this.canvas.getWipeWidth(), 0, this.canvas.getOffsetX() - this.canvas.getWipeWidth(), this.canvas.getScreenHeight());
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_TOP) {
               this.canvas.addOffsetY(this.canvas.getCellRows());
               --this.steps;
               this.canvas.setWipeHeight(2 * this.steps * this.canvas.getCellRows());
               this.canvas.repaint(0, 0, this.canvas.getScreenWidth(), this.canvas.getOffsetY());
               this.canvas.serviceRepaints();
               // The lower region starts below offset Y plus the wipe height and runs to the
               // screen bottom, pairing with the top band like the left and right strips of
               // MODE_LEFT.
               this.canvas.repaint(0, this.canvas.getOffsetY() + this.canvas.getWipeHeight(), this.canvas.getScreenWidth(), this.canvas.getScreenHeight() - (this.canvas.getOffsetY() + this.canvas.getWipeHeight()));
               this.canvas.serviceRepaints();
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_TOP_BOTTOM) {
               this.canvas.addOffsetY(this.canvas.getCellRows());
               --this.steps;
               this.canvas.setWipeHeight(this.steps * this.canvas.getCellRows());
               this.canvas.repaint(0, this.canvas.getWipeHeight(), this.canvas.getScreenWidth(), this.canvas.getOffsetY() - this.canvas.getWipeHeight());
               this.canvas.serviceRepaints();
            }

            // Columns are repainted before the offset and wipe width move, so each stripe uses the
            // previous tick's wipe width. Each stripe starts at a multiple of the cells base.
            if(this.canvas.getMode() == TransitionCanvas.MODE_COLUMNS) {
               for(int column = 0; column < this.canvas.getStripeCount(); ++column) {
                  this.canvas.repaint(column * this.canvas.getCellsBase(), 0, this.canvas.getCellsBase() - this.canvas.getWipeWidth() - this.canvas.getCellCols(), this.canvas.getScreenHeight());
                  this.canvas.serviceRepaints();
               }

               this.canvas.addOffsetX(this.canvas.getCellCols());
               --this.steps;
               this.canvas.setWipeWidth(this.steps * this.canvas.getCellCols());
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_ROWS) {
               this.canvas.addOffsetY(this.canvas.getCellRows());
               --this.steps;
               this.canvas.setWipeHeight(this.steps * this.canvas.getCellRows());

               for(int row = 0; row < this.canvas.getStripeCount(); ++row) {
                  // Here the values update first, so each stripe at row times stripe step gets
                  // height stripe step less the new wipe height and one cell row.
                  this.canvas.repaint(0, row * this.canvas.getStripeStep(), this.canvas.getScreenWidth(), this.canvas.getStripeStep() - this.canvas.getWipeHeight() - this.canvas.getCellRows());
                  this.canvas.serviceRepaints();
               }
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_BOTTOM) {
               this.canvas.addOffsetY(this.canvas.getCellRows());
               --this.steps;
               this.canvas.setWipeHeight(this.steps * this.canvas.getCellRows());
               this.canvas.repaint(0, 0, this.canvas.getScreenWidth(), this.canvas.getOffsetY());
            }

            // This mode and MODE_LEFT_ONLY leave the offsets alone and repaint one band a single
            // cell thick, whose position follows the shrinking wipe size.
            if(this.canvas.getMode() == TransitionCanvas.MODE_TOP_ONLY) {
               --this.steps;
               this.canvas.setWipeHeight(this.steps * this.canvas.getCellRows());
               this.canvas.repaint(this.canvas.getOffsetX(), this.canvas.getWipeHeight() - this.canvas.getOffsetY(), this.canvas.getScreenWidth(), this.canvas.getCellRows());
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_RIGHT) {
               this.canvas.addOffsetX(this.canvas.getCellCols());
               --this.steps;
               this.canvas.setWipeWidth(this.steps * this.canvas.getCellCols());
               this.canvas.repaint(0, 0, this.canvas.getOffsetX(), this.canvas.getScreenHeight());
            }

            if(this.canvas.getMode() == TransitionCanvas.MODE_LEFT_ONLY) {
               --this.steps;
               this.canvas.setWipeWidth(this.steps * this.canvas.getCellCols());
               this.canvas.repaint(this.canvas.getWipeWidth() - this.canvas.getOffsetX(), this.canvas.getOffsetY(), this.canvas.getCellCols(), this.canvas.getScreenHeight());
            }

            // Four horizontal diamond values move by one cell column and four vertical ones by one
            // cell row each tick, and the whole canvas is repainted.
            if(this.canvas.getMode() == TransitionCanvas.MODE_DIAMOND) {
               this.canvas.addDiamondB(this.canvas.getCellCols());
               this.canvas.addDiamondC(this.canvas.getCellCols());
               this.canvas.subDiamondD(this.canvas.getCellCols());
               this.canvas.subDiamondE(this.canvas.getCellCols());
               this.canvas.subDiamondF(this.canvas.getCellRows());
               this.canvas.subDiamondG(this.canvas.getCellRows());
               this.canvas.addDiamondH(this.canvas.getCellRows());
               this.canvas.addDiamondI(this.canvas.getCellRows());
               --this.steps;
               this.canvas.repaint();
            }
         } catch (InterruptedException e) {
            // The exception is only printed; running stays true, so the loop retries with the same
            // step count.
            e.printStackTrace();
         }
      }

   }
}
