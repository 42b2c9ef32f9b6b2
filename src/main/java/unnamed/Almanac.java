package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class Almanac {
	private static final double STAR_TWINKLING_ANGLE = 0.0353;
	private static final double STANDARD_ALTITUDE = -0.833;
	/** Time correction applied before sampling the sun's position, in days. */
	private static final double DELTA_T = 0.000761574074074074;

	private static double lastCenturies;
	private static double lastJd;
	private static double lastSiderealTime;

	/**
	 * Computes sunrise, sunset, twilight times and the day indexes for the specified location and
	 * day.
	 * 
	 * @param location
	 *            The location.
	 * @param date
	 *            The day.
	 * @param dst
	 *            Whether summer time applies; stored unchanged in the result.
	 * @return The result.
	 */
	public static Times computeDay(CityLocation location, HebrewDate date, boolean dst) {
		// Julian day at local noon of the requested day.
		final double jd = toJulianDay(location.timezoneOffset, date.year, date.month, date.day, 12.0);
		final Times result = computeTimes(jd, location, STANDARD_ALTITUDE);
		PersianCalendar calendar = new PersianCalendar();
		result.dst = dst;
		// Horizon lowered according to the observer's altitude
		final double adjustedAltitude = STANDARD_ALTITUDE - STAR_TWINKLING_ANGLE
				* Math.sqrt(Math.abs(location.altitudeMeters));
		// The horizon is lowered by 0.0353 × √|altitude| degrees. For 100 m this is 0.353, giving
		// -0.833 - 0.353 = -1.186 degrees.
		result.altitude = computeTimes(jd, location, adjustedAltitude).setting;

		// Each twilight uses a fixed solar depression in degrees below the horizon.
		result.twilight19 = computeTimes(jd, location, -19.75).rising;
		result.dawn72 = computeTimes(jd, location, -16.05).rising;
		result.tfilin = computeTimes(jd, location, -11.5).rising;
		result.starsOffset = computeTimes(jd, location, -8.5).setting;
		// Day number within the 2711-day cycle
		final HebrewDate bavliCycleStart = new HebrewDate(3, 8, 2012);
		final double base = toJulianDay(location.timezoneOffset, bavliCycleStart.year, bavliCycleStart.month, bavliCycleStart.day, 12.0);
		// 27110 is ten cycles of 2711. It keeps the int dividend positive for dates up to ten
		// cycles before the base. The base day itself gives 27110 % 2711 + 1 = 1.
		result.bavliDay = (int) (jd - base + 27110) % 2711 + 1;
		// Find today's day index
		final HebrewDate cycleStart = new HebrewDate(12.0d, 24, 4, 2014);
		final double cycleStartJD = toJulianDay(location.timezoneOffset, cycleStart.year, cycleStart.month,
				cycleStart.day, 12.0);
		// dayNumber is 1 on the cycle start day and 0 on the day before it.
		int dayNumber = (int) ((jd - cycleStartJD) + 1);
		int dayIndex;
		HebrewDate hebrewEpoch = HebrewHolidays.civilToHebrew(cycleStart, calendar);
		if (dayNumber <= 0) {
			// Maps dayNumber into 1..1554 for dayNumber above -15540. For 0: (0 + 15540 - 1) %
			// 1554 + 1 = 1554.
			dayIndex = (dayNumber + 1554 * 10 - 1) % 1554 + 1;
			int n = 0;
			// Walks back one year per pass. Each of the two fast days that falls on or
			// after the requested date adds one. The walk stops at the first date that falls
			// before it.
			while (true) {
				final HebrewDate firstFast = HebrewHolidays.hebrewToCivil(new HebrewDate(10, 7, hebrewEpoch.year - n), calendar);
				final HebrewDate secondFast = HebrewHolidays.hebrewToCivil(new HebrewDate(9, 5, hebrewEpoch.year - n
						- 1), calendar);
				if (firstFast.compareTo(date) >= 0) {
					dayIndex++;
					if (secondFast.compareTo(date) >= 0) {
						dayIndex++;
						n++;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// Re-wraps into 1..1554 after the increments.
			dayIndex = (dayIndex + 1554 * 10 - 1) % 1554 + 1;
		} else {
			dayIndex = dayNumber;
			int n = 0;
			// Mirror of the backward walk: each fast day on or before the requested date
			// subtracts one.
			while (true) {
				final HebrewDate firstFast = HebrewHolidays.hebrewToCivil(new HebrewDate(9, 5, hebrewEpoch.year + n), calendar);
				final HebrewDate secondFast = HebrewHolidays.hebrewToCivil(new HebrewDate(10, 7, hebrewEpoch.year + n
						+ 1), calendar);
				if (firstFast.compareTo(date) <= 0) {
					dayIndex--;
					if (secondFast.compareTo(date) <= 0) {
						dayIndex--;
						n++;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// In this branch the result lies in 1..1554.
			dayIndex = (dayIndex - 1) % 1554 + 1;
		}
		result.yerushalmiDay = dayIndex;
		// end find today's day index
		return result;
	}

	// ******** Sun Positional Math ******** //
	/**
	 * Declination of the sun in degrees.
	 */
	private static double sunDeclination(double jd) {
		final double epsilon = obliquity(jd);
		final double lambda = sunLongitude(jd);
		// Ecliptic latitude is taken as 0, so the first product is zero.
		return MathUtils.asinDegrees(MathUtils.sinDegrees(0.0) * MathUtils.cosDegrees(epsilon)
				+ MathUtils.cosDegrees(0.0) * MathUtils.sinDegrees(epsilon) * MathUtils.sinDegrees(lambda));
	}

	/**
	 * Obliquity of the ecliptic in degrees.
	 */
	private static double obliquity(double jd) {
		final double julianCenturies = (jd - 2451545) / 36525; // Julian centuries since J2000
		return 23.444845776570638 - julianCenturies * 0.013004166666666666 - julianCenturies * 1.638888888888889e-07
				* julianCenturies + julianCenturies * 5.036111111111111e-07 * julianCenturies * julianCenturies; // in degrees
	}

	/**
	 * Right ascension of the sun in degrees.
	 */
	private static double rightAscension(double jd) {
		final double epsilon = obliquity(jd);
		final double lambda = sunLongitude(jd);
		double alpha = MathUtils.atanDegrees((MathUtils.sinDegrees(lambda) * MathUtils.cosDegrees(epsilon)
				- MathUtils.zero() * MathUtils.sinDegrees(epsilon)) / MathUtils.cosDegrees(lambda));

		// Places alpha in the same quadrant as lambda, so right ascension stays in 0..360 degrees.
		if (lambda > 90 & lambda <= 270) {
			alpha += 180;
		}
		if (lambda > 270 & lambda < 360) {
			alpha += 360;
		}

		return alpha;
	}

	// ******** Calculation Method ******** //
	/*
	 * Computes the transit, rising and setting of the sun for the given depression angle by
	 * interpolating its position over three consecutive days and refining the result twice.
	 */
	private static Times computeTimes(double jdTime, CityLocation location, double altitude) {
		final Times result = new Times();
		result.setting = 0;
		result.rising = 0;
		result.transit = 0;
		final double[] index = new double[3];
		// DELTA_T is about 65.8 seconds (0.000761574 × 86400). jdShifted is midnight of the local
		// day after that shift.
		final HebrewDate shiftedLocal = fromJulianDay(jdTime + DELTA_T, location.timezoneOffset);
		final double jdShifted = toJulianDay(location.timezoneOffset, shiftedLocal.year, shiftedLocal.month,
				shiftedLocal.day, 0.0);
		final HebrewDate todayLocal = fromJulianDay(jdTime, location.timezoneOffset);
		final double jd0 = toJulianDay(location.timezoneOffset, todayLocal.year, todayLocal.month, todayLocal.day,
				0.0);
		// Sidereal time at Greenwich at 0h, cached for the last day
		double theta0;
		// Single-entry cache in static fields shared by every call. It is recomputed only when the
		// midnight Julian day changes.
		if (lastJd == jd0) {
			theta0 = lastSiderealTime;
		} else {
			// T is the number of centuries since January 1, 2000
			lastCenturies = (jd0 - 2451545) / 36525;
			lastSiderealTime = MathUtils.wrapDegrees(280.46061837 + (360.98564736629d * (jd0 - 2451545))
					+ (0.000387933 * MathUtils.pow(lastCenturies, 2)) - (MathUtils.pow(lastCenturies, 3) / 38710000));
			lastJd = jd0;
			theta0 = lastSiderealTime;
		}

		// Sun position for yesterday, today and tomorrow
		final double ra0 = rightAscension(jdShifted - 1.0);
		final double ra1 = rightAscension(jdShifted);
		final double ra2 = rightAscension(jdShifted + 1.0);
		final double dec0 = sunDeclination(jdShifted - 1.0);
		final double dec1 = sunDeclination(jdShifted);
		final double dec2 = sunDeclination(jdShifted + 1.0);

		final double latitude = location.latitude;
		// STAR_TWINKLING_ANGLE × √0 is zero, so the requested altitude is used unchanged.
		final double cosH0 = (MathUtils.sinDegrees(altitude + STAR_TWINKLING_ANGLE * Math.sqrt(0.0))
				- MathUtils.sinDegrees(latitude) * MathUtils.sinDegrees(dec1))
				/ (MathUtils.cosDegrees(dec1) * MathUtils.cosDegrees(latitude));
		// 1E89 marks a sun that never reaches the requested altitude
		final double h0 = (cosH0 <= 1.0 & cosH0 >= -1.0) ? MathUtils.acosDegrees(cosH0) : 1E89;
		int last;
		// With last = 0, the loop below refines only the transit.
		if (h0 == 1E89) {
			result.setting = h0;
			result.rising = h0;
			last = 0;
		} else {
			last = 2;
		}

		// index[0] transit, index[1] rising, index[2] setting, as fractions of a day
		index[0] = MathUtils.wrapDegrees(ra1 + location.longitude - theta0) / 360.0;
		index[1] = index[0] - h0 / 360.0;
		index[2] = index[0] + h0 / 360.0;
		index[0] = MathUtils.normalizeUnit(index[0]);
		index[1] = MathUtils.normalizeUnit(index[1]);
		index[2] = MathUtils.normalizeUnit(index[2]);

		// Two refinement passes. Each pass re-samples the interpolated sun position at the current
		// estimate.
		for (short j = 0; j <= 1; j++) {
			for (short i = 0; i <= last; i++) {
				final double theta = MathUtils.wrapDegrees(theta0 + 360.9856473 * index[i]);
				final double t = index[i] + DELTA_T;
				final double ra = MathUtils.interpolate(t, ra0, ra1, ra2);
				final double dec = MathUtils.interpolate(t, dec0, dec1, dec2);
				final double hourAngle = theta - location.longitude - ra;
				final double h = MathUtils.asinDegrees(MathUtils.sinDegrees(location.latitude)
						* MathUtils.sinDegrees(dec) + MathUtils.cosDegrees(location.latitude)
						* MathUtils.cosDegrees(dec) * MathUtils.cosDegrees(hourAngle));
				double correction;
				// The transit correction drives the hour angle to zero. Rising and setting move by
				// the altitude error divided by its rate of change.
				if (i == 0) {
					correction = -hourAngle / 360.0;
				} else {
					correction = (h - altitude)
							/ (360.0 * MathUtils.cosDegrees(dec) * MathUtils.cosDegrees(location.latitude)
									* MathUtils.sinDegrees(hourAngle));
				}
				index[i] += correction;
				index[i] = MathUtils.normalizeUnit(index[i]);
			}
		}
		// Results are Julian days: local midnight plus the refined fraction. Without a rising and
		// setting, both keep the 1E89 marker.
		result.transit = jd0 + index[0];
		if (last == 2) {
			result.rising = jd0 + index[1];
			result.setting = jd0 + index[2];
		}
		return result;
	}

	public static HebrewDate fromJulianDay(double jd, double timezone) {
		// Inputs beyond ±1E10 return null, so callers must handle null.
		if (Math.abs(jd) > 1E10) {
			return null;
		}

		int i;
		int tempday, month, year;
		final double f = MathUtils.fraction(jd + 0.5);
		// Local hour of day, wrapped into a 24-hour range.
		final double time = MathUtils.wrapHours(f * 24.0 + timezone + 24.0);
		// The Julian day changes at noon rather than at midnight
		i = (int) (jd + timezone / 24.0);
		// Julian days from 2299161 on are Gregorian and need the century correction.
		if (i >= 2299161) {
			final int alpha = (int) ((i - 1867216 - 0.25) / 36524.25);
			i = i + 1 + alpha - (int) (0.25 * alpha);
		}
		i += 1524;
		// 2439870 is 6680 × 365.25, so this equals (i - 122.1) / 365.25 while keeping the
		// intermediate values small.
		year = (int) (6680.0 + ((i - 2439870) - 122.1) / 365.25);
		tempday = year * 365 + (int) (0.25 * year);
		month = (int) ((i - tempday) / 30.6001);
		// tempday now equals the day
		tempday = i - tempday - (int) (30.6001 * month);
		month -= 1;
		// if month was 14 or 15
		if (month > 12) {
			month = month - 12;
		}
		// Months 3..12 belong to the year before the computed one, hence the extra decrement.
		year -= 4715;
		if (month > 2) {
			year -= 1;
		}
		return new HebrewDate(time, tempday, month, year);
	}

	/**
	 * Returns the Julian day of the given local date and time.
	 * 
	 * @param timezone
	 *            the timezone in hours (GMT+3 is therefore 3.0)
	 * @param year
	 *            the year
	 * @param month
	 *            the month. January is 1
	 * @param day
	 *            the day. First day of month is 1
	 * @param time
	 *            gives the time in the day (between 0 and 24)
	 * @return Julian day
	 */
	private static double toJulianDay(double timezone, int year, int month, int day, double time) {
		double days;
		// January and February are the 13th and 14th months of the previous
		// year
		if (month < 3) {
			month += 12;
			year -= 1;
		}
		// (month × 153 - 457) / 5 is integer division. Check: 2000-01-01 at 12:00, timezone 0,
		// becomes month 13 of 1999. That gives 1 + 306 + 730134 - 19 + 4 = 730426. Adding
		// 1721118.5 + 0.5 yields 2451545.0.
		days = day + (month * 153 - 457) / 5 + (int) (365.25 * year) - (int) (year * 0.01) + (int) (year * .0025);
		// Subtracting the timezone converts local time to universal time.
		return days + 1721118.5d + (time - timezone) / 24d;
	}

	private static double cachedLongitude;
	private static double cachedInput;

	/**
	 * Apparent ecliptic longitude of the sun in degrees.
	 */
	private static double sunLongitude(double jd) {
		double t, M, C, L0, f, V;
		// Single-entry cache keyed on the exact Julian day.
		if (cachedInput == jd) {
			return cachedLongitude;
		}
		// Julian centuries since J2000
		t = (jd - 2451545) / 36525;
		// Mean longitude in degrees
		L0 = 280.46645 + (36000.76983 * t) + (0.0003032 * t * t);
		// Mean anomaly in degrees
		M = MathUtils.wrapDegrees(357.5291 + (35999.0503 * t) - (0.0001559 * MathUtils.pow(t, 2))
				- (0.00000048 * MathUtils.pow(t, 3)));
		// Equation of center
		C = ((1.9146 - (0.004817 * t) - (0.000014 * MathUtils.pow(t, 2))) * MathUtils.sinDegrees(M))
				+ ((0.019993 - (0.000101 * t)) * MathUtils.sinDegrees(2 * M)) + (0.00029 * MathUtils.sinDegrees(3 * M));
		// Omega in degrees
		f = 125.04 - (1934.136 * t);
		// Apparent longitude: aberration and nutation corrections using omega.
		V = L0 + C - 0.00569 - 0.00478 * MathUtils.sinDegrees(f);
		cachedLongitude = MathUtils.wrapDegrees(V);
		cachedInput = jd;
		return cachedLongitude;
	}

	public final boolean setGetMethod() {
		try {
			connection.setRequestMethod("GET");
			return true;
		} catch (Throwable e) {
			// Any failure is reported and turned into a false result.
			ImageFrame.reportNetworkError(false);
			return false;
		}
	}

	/**
	 * Reads the whole response body into {@code data}.
	 */
	public final boolean readBody() {
		try {
			input = connection.openInputStream();
			int total = 0;
			byte[] buffer;
			// getLength is -1 when the length is unknown. In that case the shared buffer is used.
			if (connection.getLength() > HttpFetchThread.buffer.length) {
				buffer = new byte[(int) connection.getLength()];
			} else {
				buffer = HttpFetchThread.buffer;
			}
			int read;
			// Reads until end of stream or until the buffer is full.
			while ((read = input.read(buffer, total, buffer.length - total)) >= 0 && (total += read) < buffer.length) {
			}
			// More data than the buffer can hold
			if (input.read() >= 0) {
				ImageFrame.reportNetworkError(false);
				return false;
			}
			// On an empty body, data keeps its previous value.
			if (total > 0) {
				data = new byte[total];
				// data gets its own copy, because the shared buffer is reused by later reads.
				System.arraycopy(buffer, 0, data, 0, total);
			}
		} catch (Throwable e) {
			ImageFrame.reportNetworkError(false);
			return false;
		} finally {
			// The stream is closed and cleared on every path. A close failure is reported but does
			// not change the result.
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (Exception e) {
				ImageFrame.reportNetworkError(true);
			}
		}
		return true;
	}

	public InputStream input;
	public byte[] data;
	public HttpConnection connection;
	/** address that HttpFetchThread opens for this request */
	public String url;
}
