/*
 * Worker thread that hands queued Event objects one at a time to a MessageListener, waiting on the
 * queue while it is empty. enqueue() can be called from any thread; terminate() stops the loop and
 * wakes it. The queue is static, so every dispatcher shares it.
 */
package unnamed;

import java.util.Vector;

final class MessageDispatchThread extends Thread {
   private boolean running;
   private MessageListener listener;
   /**
    * The constructor empties this shared queue, so events left by an earlier dispatcher are
    * discarded.
    */
   private static final Vector queue = new Vector();
   private int urgentCount = 0;

   MessageDispatchThread(MessageListener listener) {
      synchronized(queue) {
         queue.removeAllElements();
      }

      this.running = true;
      this.listener = listener;
   }

   final void enqueue(Event event) {
      synchronized(queue) {
         if (this.urgentCount > 0) {
            // keep the urgent entries at the tail of the queue
            queue.insertElementAt(event, queue.size() - this.urgentCount);
         } else {
            queue.addElement(event);
         }

         queue.notify();
      }
   }

   public final void run() {
      while(this.running) {
         try {
            synchronized(queue) {
               while(this.running && queue.isEmpty()) {
                  queue.wait();
               }
            }

            // terminate() also wakes the wait, so running is checked again before taking from a
            // possibly empty queue.
            if (!this.running) {
               return;
            }

            Event event = (Event)queue.firstElement();
            synchronized(queue) {
               queue.removeElementAt(0);
               // After each removal urgentCount is kept no larger than the number of events still
               // queued.
               if (queue.size() < this.urgentCount) {
                  --this.urgentCount;
               }
            }

            if (this.listener != null) {
               this.listener.onMessage(event);
            }

            Thread.yield();
         } catch (Throwable e) {
         }
      }

   }

   final void terminate() {
      this.running = false;
      synchronized(queue) {
         queue.notify();
      }
   }
}
