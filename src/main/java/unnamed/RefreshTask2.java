package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {
   private final MultiTapField owner;

   RefreshTask2(MultiTapField field) {
      this.owner = field;
   }

   /**
    * This timer callback closes the current multi-tap cycle, then repaints the canvas.
    */
   public final void run() {
      this.owner.resetCycle();
      MainCanvas.refresh();
   }
}
