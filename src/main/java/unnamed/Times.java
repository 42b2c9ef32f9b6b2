package unnamed;

/**
 * Sun times of one day, as Julian days, with the day indexes of the Talmud cycles.
 */
public final class Times {
	static final double ONE_HOUR = 1.0 / 24.0;

	public double rising;
	public double setting;
	public double transit;
	/** true when summer time applies; the methods below then answer one hour later */
	public boolean dst;
	/** sunset seen from the city's altitude */
	public double altitude;
	public double twilight19;
	public double dawn72;
	public double tfilin;
	public double starsOffset;
	public int bavliDay;
	public int yerushalmiDay;

	private double shift() {
		return dst ? ONE_HOUR : 0.0;
	}

	public double dawn() {
		return twilight19 + shift();
	}

	public double sunrise() {
		return rising + shift();
	}

	public double noon() {
		return transit + shift();
	}

	public double sunset() {
		return setting + shift();
	}

	public double elevatedSunset() {
		return altitude + shift();
	}

	/**
	 * A twelfth of the day: sunrise to sunset, or (false) dawn to the same time after sunset.
	 */
	public double hourLength(boolean fromSunrise) {
		if (fromSunrise) {
			return (setting - rising) / 12;
		}
		return (setting - rising + 2 * (rising - twilight19)) / 12;
	}
}
