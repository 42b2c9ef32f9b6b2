/*
 * Shows a network error alert through the calendar controller, using a lazily created singleton.
 * reportFailure shows the alert without an action and returns false.
 */
package unnamed;

public final class NetworkErrorHandler {
    private static NetworkErrorHandler instance = null;

    private NetworkErrorHandler() {
    }

    public static NetworkErrorHandler getInstance() {
        if (NetworkErrorHandler.instance == null) {
            NetworkErrorHandler.instance = new NetworkErrorHandler();
        }
        return NetworkErrorHandler.instance;
    }

    public final synchronized boolean reportFailure() {
        try {

            showError(false);
            return false;
        } catch (Exception ex) {
            showError(false);
            return false;
        }
    }

    /**
     * When withAction is true, the alert carries an Event of type 103; otherwise it carries none.
     */
    public static void showError(final boolean withAction) {
        CalendarController.showAlert(CharClass.getString("err.title"), CharClass.getString("err.network"),
                withAction ? new Event((byte) 103) : null);
    }
}
