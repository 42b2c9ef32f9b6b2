/*
 * Timer task that resets the owning MultiTapField's cycle when it fires, then asks MainCanvas to
 * repaint.
 */
package unnamed;

import java.util.TimerTask;

final class CycleResetTask extends TimerTask {
   private final MultiTapField owner;

   CycleResetTask(MultiTapField field) {
      this.owner = field;
   }

   public final void run() {
      this.owner.resetCycle();
      MainCanvas.refresh();
   }
}
