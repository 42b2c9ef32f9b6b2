package unnamed;

/**
 * Listener that gets notified of an Event.
 */
public interface MessageListener {

    /**
     * Called once per delivered Event; the event's type code decides what it carries.
     */
    public void onMessage(Event event);
}
