package unnamed;

import java.util.TimerTask;

/**
 * Debug mode is switched off before the running fetch is aborted.
 */
public final class RefreshTask extends TimerTask {

    /**
     * Turns off the image frame debug mode and aborts the running fetch.
     */
    public final void run() {
	ImageFrame.setDebugMode(false);
	HttpFetchThread.abort();
    }

}
