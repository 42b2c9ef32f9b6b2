package unnamed;

/**
 * An event message.
 */
public final class Event {
	public byte type;
	public Object[] args;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            event type
	 */
	public Event(byte type) {
		this.type = type;
		args = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            event type
	 * @param o
	 *            the content
	 */
	public Event(byte type, Object o) {
		this.type = type;
		args = new Object[] { o };
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            event type
	 * @param o
	 *            array of arguments
	 */
	public Event(byte type, Object[] o) {
		this.type = type;
		if (o == null) {
			// A null array becomes one null element, so args is never null from this constructor.
			args = new Object[] { o };
		} else {
			args = o;
		}
	}

	/**
	 * Copy constructor.
	 * 
	 * @param event
	 *            event to copy
	 */
	public Event(Event event) {
		// A null event leaves type 0 and args null. Otherwise the args array is shared, not
		// copied.
		if (event != null) {
			type = event.type;
			args = event.args;
		}
	}
}
