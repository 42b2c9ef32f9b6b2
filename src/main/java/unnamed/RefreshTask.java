package unnamed;

import java.util.TimerTask;

/**
 * The network error is shown before the running fetch is aborted.
 */
public final class RefreshTask extends TimerTask {

    /**
     * Shows the network error without a retry and aborts the running fetch.
     */
    public final void run() {
	ImageFrame.reportNetworkError(false);
	HttpFetchThread.abort();
    }

}
