/*
 * A single background worker that takes Almanac requests from a static queue, opens an HTTP
 * connection for each, reads the body on a 200 response and checks it with ImageFrame.validateXml,
 * reporting failures through ImageFrame.reportNetworkError. All state is static and is shared with
 * abort() and stopFetching(), which other threads call. startFetching() must run first: it empties
 * the queue and starts the thread. The cancelled flag, raised by abort(), makes the loop drop the
 * request it is on and is cleared once acted upon. A per-request Timer runs a RefreshTask if no
 * response code arrives within netConnectionTimeout seconds.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetchThread extends Thread {
   /**
    * Requests waiting for the worker; access is synchronized on the vector itself, which is also
    * the monitor the run loop waits on.
    */
   private static Vector pending = new Vector();
   private static int pendingCount = 0;
   private static HttpConnection connection = null;
   private static boolean running = false;
   private static boolean cancelled = false;
   /**
    * Allocated once, when the class is first used, so maxNetworkBufferSize must already be
    * configured by then.
    */
   public static final byte[] buffer = new byte[MainCanvas.config.maxNetworkBufferSize];
   private static Timer timeoutTimer = null;
   private static Almanac currentRequest = null;

   public static void startFetching() {
      // Requests left over from an earlier session are dropped before the new thread starts.
      pending.removeAllElements();
      running = true;
      (new HttpFetchThread()).start();
   }

   public static void abort() {
      // The flag is raised before anything is closed, so the loop's later checks treat the request
      // in progress as cancelled.
      cancelled = true;

      try {
         if (currentRequest != null) {
            Almanac request = currentRequest;
            if (request.input != null) {
               request.input.close();
               request.input = null;
            }

            currentRequest = null;
         }

         // The run loop may clear the shared field at any moment, so the close works on a copy.
         HttpConnection open = connection;
         if (open != null) {
            open.close();
            connection = null;
         }
      } catch (IOException e) {
         // A close failure is reported with reportNetworkError(true), while request failures pass
         // false.
         ImageFrame.reportNetworkError(true);
      }

      synchronized(pending) {
         pending.removeAllElements();
         pendingCount = 0;
      }

      if (timeoutTimer != null) {
         timeoutTimer.cancel();
      }

   }

   public static void stopFetching() {
      running = false;
      if (timeoutTimer != null) {
         timeoutTimer.cancel();
      }

      synchronized(pending) {
         // Wakes a worker blocked in wait() so it sees running is false and leaves its loop.
         pending.notify();
      }
   }

   public final void run() {
      while(running) {
         try {
            synchronized(pending) {
               while(running && pending.isEmpty()) {
                  pending.wait();
               }
            }

            if (!running) {
               // Even this continue runs the finally block below before the loop test ends the
               // thread.
               continue;
            }

            synchronized(pending) {
               currentRequest = (Almanac)pending.firstElement();
               pending.removeElementAt(0);
               // Keeps pendingCount no larger than the queue: with two queued and pendingCount 2,
               // taking one leaves size 1, so the count drops to 1.
               if (pending.size() < pendingCount) {
                  --pendingCount;
               }
            }

            timeoutTimer = new Timer();
            // Each request gets a new Timer; it is cancelled once a response code arrives or the
            // attempt fails.
            timeoutTimer.schedule(new RefreshTask(), MainCanvas.config.netConnectionTimeout * 1000);
            if (cancelled) {
               timeoutTimer.cancel();
               cancelled = false;
               continue;
            }

            Almanac request = currentRequest;
            request.connection = (HttpConnection)Connector.open(request.url, Connector.READ_WRITE, true);
            connection = request.connection;
            Almanac opened = currentRequest;
            // If not cancelled, the request proceeds only when setGetMethod() returns true. If
            // cancelled, the assignment clears the flag and yields false, so the else branch just
            // cancels the timer.
            if (!cancelled ? opened.setGetMethod() : (cancelled = false)) {
               Almanac active = currentRequest;
               if (running && !cancelled) {
                  int responseCode = connection.getResponseCode();
                  if (timeoutTimer != null) {
                     timeoutTimer.cancel();
                  }

                  if (responseCode != 200) {
                     ImageFrame.reportNetworkError(false);
                  } else if (!cancelled && running && active.readBody()) {
                     if (!ImageFrame.validateXml(active.data)) {
                        ImageFrame.reportNetworkError(false);
                     }
                  } else {
                     cancelled = false;
                  }
               } else {
                  cancelled = false;
               }
            } else if (timeoutTimer != null) {
               timeoutTimer.cancel();
            }

            if (!cancelled) {
               continue;
            }

            cancelled = false;
         } catch (IOException e) {
            if (timeoutTimer != null) {
               timeoutTimer.cancel();
            }

            // The error is not reported when cancelled is set, so a failure that follows abort()
            // stays silent.
            if (!cancelled) {
               ImageFrame.reportNetworkError(false);
            }

            cancelled = false;
         } catch (Throwable e) {
            if (timeoutTimer != null) {
               timeoutTimer.cancel();
            }

            cancelled = false;
            ImageFrame.reportNetworkError(false);
         } finally {
            // Runs after every pass, skipped ones included, and closes any connection still held
            // so the next request starts with none open.
            CharClass.reset();
            // abort() may clear the shared field at any moment, so the close works on a copy.
            HttpConnection open = connection;
            if (open != null) {
               try {
                  open.close();
                  connection = null;
                  Thread.yield();
               } catch (IOException e) {
                  ImageFrame.reportNetworkError(true);
               }
            }

         }
      }

   }
}
