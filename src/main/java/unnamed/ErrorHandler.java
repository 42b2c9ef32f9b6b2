package unnamed;

public final class ErrorHandler {

    /**
     * Stores the singleton instance
     */
    private static ErrorHandler instance = null;

    /**
     * Instantiates a new error handler.
     */
    private ErrorHandler() {
    }

    /**
     * Gets the single instance of ErrorHandler.
     * 
     * @return single instance of ErrorHandler
     */
    public static ErrorHandler getInstance() {
        // Created on the first call; every later call returns that same instance.
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * Shows the network error alert without a retry command.
     *
     * @return always false
     */
    public final synchronized boolean reportError() {
        // If showing the alert throws, it is shown once more from the catch block; the result is
        // false on every path.
        try {
            ErrorHandler.showNetworkError(false);
        } catch (Exception ex) {
            ErrorHandler.showNetworkError(false);
            return false;
        }
        return false;
    }

    /**
     * Show network error.
     * 
     * @param retry if set to <code>true</code> the network error alert will be shown 
     * with retry command otherwise without retry command
     */
    public static void showNetworkError(boolean retry) {
        // Only the retry variant passes a command, an Event of type 103; otherwise the command is
        // null.
        CalendarController.showAlert(CharClass.getString("err.title"),
			CharClass.getString("err.network"), retry ? new Event((byte) 103) : null);
    }
}
