/*
 * Computes daily solar event times for a city, and separately downloads an HTTP response body.
 * calculate turns the date's local noon into a Julian day, runs findEvent for several sun
 * altitudes, and stores the results in a SolarTimes along with two cyclic day counters. findEvent
 * uses sidereal time, right ascension and declination, and the latter two are built on obliquity
 * and sunLongitude. findEvent and sunLongitude keep single-entry static caches that every caller
 * shares. On the download side, prepareRequest sets GET on the public connection field and
 * download then reads the body into data, with failures reported through ImageSlot.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class PrayerTimes {
    public byte[] data;
    /**
     * Must be set before prepareRequest or download.
     */
    public HttpConnection connection;
    public InputStream input;

    private static double cachedCenturies;
    private static double cachedJd;
    private static double cachedSunLongitude;
    private static double cachedSiderealTime;
    private static double cachedSunJd;

    /**
     * Computes event times for one civil day at the city, all as Julian days, with noon local time
     * on that date as the reference day jd.
     */
    public static SolarTimes calculate(City city, HebrewDate date, boolean daylightSaving) {
        double jd = dateToJulian(city.timezone, date.year, date.month, date.day,
                12.0);
        SolarTimes times = findEvent(jd, city, -0.833);
        CalendarMath calendarMath = new CalendarMath();
        times.daylightSaving = daylightSaving;
        // The altitude is lowered by 0.0353 times the square root of the city's elevation, so
        // elevation 100 lowers it by 0.353 degrees.
        times.nightEndTime = findEvent(jd, city,
                -0.833 - 0.0353 * Math.sqrt(Math.abs(city.elevation))).getStart();
        double dawn = findEvent(jd, city, -19.75).getSunrise();
        double dawn72 = findEvent(jd, city, -16.05).getSunrise();
        double tfilin = findEvent(jd, city, -11.5).getSunrise();
        double stars = findEvent(jd, city, -8.5).getStart();
        times.nightStartTime = dawn;
        times.latitude = dawn72;
        times.longitude = tfilin;
        times.timezone = stars;
        HebrewDate epoch = new HebrewDate(3, 8, 2012);
        // Day count from the epoch, 1 on the epoch day. Adding 27110 keeps it positive, and the
        // result lies in 1..2711; a difference of 0 gives 27110 % 2711 + 1 = 1.
        times.dayOfYear = ((int) (
                jd - dateToJulian(city.timezone, epoch.year, epoch.month,
                        epoch.day, 12.0) + 27110.0) % 2711 + 1);
        epoch = new HebrewDate(12.0, 24, 4, 2014);
        // dayNumber is 1 on the second epoch's date, 0 the day before, and negative earlier.
        int dayNumber = (int) (jd
                - dateToJulian(city.timezone, epoch.year, epoch.month, epoch.day,
                12.0) + 1.0);
        // The year loops below build their dates from this converted year, passing the same
        // CalendarMath to each call.
        int epochYear = JewishCalendar.convertDate(epoch, calendarMath).year;
        int dayIndex;
        // Before the epoch, each of the two normalized dates per year that falls on or after the
        // target raises dayIndex by one. The walk goes back a year at a time until one does not.
        if (dayNumber <= 0) {
            // Adding 15540 keeps the remainder non-negative for dayNumber above -15540. For example,
            // dayNumber = -5 gives 15534 % 1554 + 1 = 1549.
            dayIndex = (dayNumber + 15540 - 1) % 1554 + 1;
            int years = 0;
            while (true) {
                HebrewDate firstDate = JewishCalendar.normalizeDate(
                        new HebrewDate(10, 7, epochYear - years),
                        calendarMath);
                HebrewDate secondDate = JewishCalendar.normalizeDate(
                        new HebrewDate(9, 5, epochYear - years - 1),
                        calendarMath);
                if (firstDate.compareTo(date) >= 0) {
                    dayIndex++;
                    if (secondDate.compareTo(date) >= 0) {
                        dayIndex++;
                        years++;
                        continue;
                    }
                }
                break;
            }
            // Re-wrapped because the increments can push dayIndex past 1554.
            dayIndex = (dayIndex + 15540 - 1) % 1554 + 1;
        } else {
            // From the epoch on, each of the two dates per year that falls on or before the target
            // lowers dayNumber by one.
            int years = 0;
            while (true) {
                HebrewDate firstDate = JewishCalendar.normalizeDate(
                        new HebrewDate(9, 5, epochYear + years),
                        calendarMath);
                HebrewDate secondDate = JewishCalendar.normalizeDate(
                        new HebrewDate(10, 7, epochYear + years + 1),
                        calendarMath);
                if (firstDate.compareTo(date) <= 0) {
                    dayNumber--;
                    if (secondDate.compareTo(date) <= 0) {
                        dayNumber--;
                        years++;
                        continue;
                    }
                }
                break;
            }
            // Wrapped into 1..1554, as in the other branch.
            dayIndex = (dayNumber - 1) % 1554 + 1;
        }
        // hourOffset receives the day index, which is in 1..1554.
        times.hourOffset = (dayIndex);
        return times;
    }

    /**
     * With ecliptic latitude taken as 0, the formula reduces to sin(dec) = sin(obliquity) ×
     * sin(longitude).
     */
    private static double declination(double julianDay) {
        double obliquity = obliquity(julianDay);
        double sunLongitude = sunLongitude(julianDay);
        double sine = MathUtil.sinDegrees(0.0) * MathUtil.cosDegrees(obliquity) +
                MathUtil.cosDegrees(0.0) * MathUtil.sinDegrees(obliquity) *
                        MathUtil.sinDegrees(sunLongitude);
        return MathUtil.arcSinDegrees(sine);
    }

    /**
     * Cubic in Julian centuries from day 2451545.0, in degrees; on that day it returns the
     * constant term.
     */
    private static double obliquity(double julianDay) {
        double centuries = (julianDay - 2451545.0) / 36525.0;
        return 23.444845776570638 - centuries * 0.013004166666666666 -
                centuries * 1.638888888888889E-7 * centuries +
                centuries * 5.036111111111111E-7 * centuries * centuries;
    }

    private static double rightAscension(double julianDay) {
        double obliquity = obliquity(julianDay);
        double sunLongitude = sunLongitude(julianDay);
        double numerator = MathUtil.sinDegrees(sunLongitude) * MathUtil.cosDegrees(obliquity) -
                MathUtil.zeroTangent() * MathUtil.sinDegrees(obliquity);
        double tangent = numerator / MathUtil.cosDegrees(sunLongitude);
        double ascension = MathUtil.arcTanDegrees(tangent);
        // The arctangent of a ratio loses the quadrant, so it is restored from the longitude. A
        // longitude of 200 gives a positive ratio, as a longitude of 20 would, and 180 is added.
        int i = ((sunLongitude > 90.0) & (sunLongitude <= 270.0)) ? 1 : 0;
        if (i != 0) {
            ascension += 180.0;
        }
        i = ((sunLongitude > 270.0) & (sunLongitude < 360.0)) ? 1 : 0;
        if (i != 0) {
            ascension += 360.0;
        }
        return ascension;
    }

    /**
     * Refines estimates of three day fractions for the local date of julianDay: the meridian
     * passage, then the crossings of altitude before and after it. Two correction passes follow,
     * each using positions interpolated across the previous, current and next day. The meridian
     * time goes into sunsetTime, the earlier crossing into sunriseTime and the later one into
     * startTime.
     */
    private static SolarTimes findEvent(double julianDay, City city, double altitude) {
        SolarTimes times = new SolarTimes();
        times.startTime = 0.0;
        times.sunriseTime = 0.0;
        times.sunsetTime = 0.0;
        double[] solarTimes = new double[3];
        // Uses the same small offset that is later added to each interpolation time, so the
        // three-day positions are centered on that date's midnight.
        HebrewDate shiftedDate = julianToDate(julianDay + 0.000761574074074074, city.timezone);
        double shiftedMidnight = dateToJulian(city.timezone, shiftedDate.year, shiftedDate.month,
                shiftedDate.day, 0.0);
        HebrewDate localDate = julianToDate(julianDay, city.timezone);
        double midnight = dateToJulian(city.timezone, localDate.year, localDate.month, localDate.day, 0.0);
        double siderealTime;
        // Greenwich mean sidereal time, cached for the last Julian day
        if (cachedJd == midnight) {
            siderealTime = cachedSiderealTime;
        } else {
            // Recomputed only when the local midnight changes. The cache is static and
            // shared by every caller.
            cachedCenturies = (midnight - 2451545.0) / 36525.0;
            cachedSiderealTime = (280.46061837 + 360.98564736629 * (midnight - 2451545.0) +
                    0.000387933 * MathUtil.power(cachedCenturies, 2) -
                    MathUtil.power(cachedCenturies, 3) / 38710000.0);
            cachedSiderealTime = MathUtil.modDegrees(cachedSiderealTime);
            cachedJd = midnight;
            siderealTime = cachedSiderealTime;
        }
        double ra0 = rightAscension(shiftedMidnight - 1.0);
        double ra1 = rightAscension(shiftedMidnight);
        double ra2 = rightAscension(shiftedMidnight + 1.0);
        double dec0 = declination(shiftedMidnight - 1.0);
        double dec1 = declination(shiftedMidnight);
        double dec2 = declination(shiftedMidnight + 1.0);
        double latitude = city.latitude;
        // The elevation term here is sqrt(0.0) and adds nothing; calculate folds elevation into
        // altitude instead.
        double cosH0 = (MathUtil.sinDegrees(altitude + 0.0353 * Math.sqrt(0.0)) -
                MathUtil.sinDegrees(latitude) * MathUtil.sinDegrees(dec1)) /
                (MathUtil.cosDegrees(dec1) * MathUtil.cosDegrees(latitude));
        int last = 0;
        double h0 = 1E89;
        // Outside -1..1 the sun never reaches this altitude that day. last stays 0, so only index
        // 0 is refined below.
        if (((cosH0 <= 1.0 ? 1 : 0) &
                (cosH0 >= -1.0 ? 1 : 0)) != 0) {
            h0 = MathUtil.arcCosDegrees(cosH0);
            last = 2;
        } else {
            times.startTime = h0;
            times.sunriseTime = h0;
        }
        // The meridian estimate is the angle from midnight sidereal time to the sun's right
        // ascension, adjusted by longitude, over 360. The crossings lie h0/360 of a day either
        // side of it, so h0 = 90 puts them a quarter day away.
        solarTimes[0] = (MathUtil.modDegrees(ra1 + city.longitude - siderealTime) / 360.0);
        solarTimes[1] = (solarTimes[0] - h0 / 360.0);
        solarTimes[2] = (solarTimes[0] + h0 / 360.0);
        solarTimes[0] = (MathUtil.wrapFraction(solarTimes[0]));
        solarTimes[1] = (MathUtil.wrapFraction(solarTimes[1]));
        solarTimes[2] = (MathUtil.wrapFraction(solarTimes[2]));
        int j = 0;
        while (true) {
            if (j > 1) {
                break;
            }
            int k = 0;
            while (k <= last) {
                double theta = MathUtil.modDegrees(siderealTime + 360.9856473 * solarTimes[k]);
                double t = solarTimes[k] + 0.000761574074074074;
                double ra = MathUtil.cubicInterpolate(t, ra0, ra1, ra2);
                double dec = MathUtil.cubicInterpolate(t, dec0, dec1, dec2);
                double hourAngle = theta - city.longitude - ra;
                double cosTerm = MathUtil.cosDegrees(city.latitude) * MathUtil.cosDegrees(dec) *
                        MathUtil.cosDegrees(hourAngle);
                double sinAltitude = MathUtil.sinDegrees(city.latitude) * MathUtil.sinDegrees(dec) +
                        cosTerm;
                double h = MathUtil.arcSinDegrees(sinAltitude);
                double correction;
                // At the meridian the step drives the hour angle toward zero. At a crossing it
                // divides the altitude error by 360·cos(dec)·cos(lat)·sin(hourAngle).
                if (k == 0) {
                    correction = -hourAngle / 360.0;
                } else {
                    correction = (h - altitude) /
                            (360.0 * MathUtil.cosDegrees(dec) * MathUtil.cosDegrees(city.latitude) *
                                    MathUtil.sinDegrees(hourAngle));
                }
                solarTimes[k] += correction;
                // Keeps each time a fraction of the day, so adding midnight stays on the same date.
                solarTimes[k] = MathUtil.wrapFraction(solarTimes[k]);
                k++;
            }
            j++;
        }
        times.sunsetTime = (midnight + solarTimes[0]);
        // Without the crossings, they keep the 1E89 marker.
        if (last == 2) {
            times.sunriseTime = (midnight + solarTimes[1]);
            times.startTime = (midnight + solarTimes[2]);
        }
        return times;
    }

    /**
     * The first HebrewDate argument carries the local hour. Julian days beyond 1e10 in magnitude
     * give null.
     */
    public static HebrewDate julianToDate(double julianDay, double timezone) {
        if (Math.abs(julianDay) > 10000000000.0) {
            return null;
        }
        // 24 times the fraction of julianDay + 0.5 is the hour past midnight at offset 0. The
        // timezone is added, plus 24 to keep the sum positive before wrapping.
        double time = MathUtil.modHours(
                24.0 * MathUtil.fractionalPart(0.5 + julianDay) + timezone +
                        24.0);
        int j;
        int i = j = (int) (julianDay + timezone / 24.0);
        if (i >= 2299161) {
            // The compound assignment reads j before the inner assignments, so j ends as its old
            // value plus 1 + a − floor(a/4), where a is the first inner result.
            j += 1 + (j = (int) ((j - 1867216 - 0.25) / 36524.25)) -
                    (j = (int) (0.25 * j));
        }
        int dayCount = j + 1524;
        j = (int) (6680.0 + (dayCount - 2439870 - 122.1) / 365.25);
        int yearDays = 365 * j + (int) (0.25 * j);
        int monthIndex = (int) ((dayCount - yearDays) / 30.6001);
        int day = dayCount - yearDays - (int) (30.6001 * monthIndex);
        int month = monthIndex - 1;
        if (month > 12) {
            month -= 12;
        }
        int year = j - 4715;
        // Months 3 to 12 count from a year that starts in March, so their year is one less than
        // for January and February.
        if (month > 2) {
            year--;
        }
        return new HebrewDate(time, day, month, year);
    }

    /**
     * January and February count as months 13 and 14 of the previous year. For 2000-01-01 at hour
     * 12 and timezone 0, the terms are 1 + 306 + 730134 − 19 + 4 + 1721118.5 + 0.5 = 2451545.0.
     */
    private static double dateToJulian(double timezone, int year, int month, int day,
                                       double hour) {
        if (month < 3) {
            month = (short) (month + 12);
            year = (short) (year - 1);
        }
        return day + (int) (153 * month - 457) / 5 +
                (int) (365.25 * year) - (int) (year * 0.01) + (int) (year * 0.0025) +
                1721118.5 + (hour - timezone) / 24.0;
    }

    /**
     * Returns the apparent longitude in degrees, from a polynomial in Julian centuries plus sine
     * terms of the mean anomaly. A repeated call for exactly the same Julian day returns the
     * cached value.
     */
    private static double sunLongitude(double julianDay) {
        double result;
        if (cachedSunJd == julianDay) {
            result = cachedSunLongitude;
        } else {
            double centuries = (julianDay - 2451545.0) / 36525.0;
            double meanLongitude = 280.46645 + centuries * 36000.76983 + centuries * 0.0003032 * centuries;
            double meanAnomaly = 357.5291 + centuries * 35999.0503 -
                    0.0001559 * MathUtil.power(centuries, 2) - 4.8E-7 * MathUtil.power(centuries, 3);
            meanAnomaly = MathUtil.modDegrees(meanAnomaly);
            double lambda = meanLongitude + ((1.9146 - centuries * 0.004817 -
                    1.4E-5 * MathUtil.power(centuries, 2)) *
                    MathUtil.sinDegrees(meanAnomaly) +
                    (0.019993 - centuries * 0.000101) * MathUtil.sinDegrees(meanAnomaly * 2.0) +
                    0.00029 * MathUtil.sinDegrees(meanAnomaly * 3.0));
            double omega = 125.04 - centuries * 1934.136;
            double apparent = lambda - 0.00569 - 0.00478 * MathUtil.sinDegrees(omega);
            lambda = MathUtil.modDegrees(apparent);
            cachedSunLongitude = lambda;
            cachedSunJd = julianDay;
            result = lambda;
        }
        return result;
    }

    /**
     * Any throwable is reported through ImageSlot and yields false.
     */
    public final boolean prepareRequest() {
        try {
            this.connection.setRequestMethod("GET");
            return true;
        } catch (Throwable throwable) {
            ImageSlot.reportStatus(false);
            return false;
        }
    }

    /**
     * A reported length larger than the shared NetworkThread buffer gets its own buffer; an
     * unknown length (-1) uses the shared one. In either case the bytes are copied into a new data
     * array.
     */
    public final boolean download() {
        int total = 0;
        try {
            this.input = this.connection.openInputStream();
            byte[] buffer;
            if (this.connection.getLength() >
                    NetworkThread.buffer.length) {
                buffer = new byte[(int) this.connection.getLength()];
            } else {
                buffer = NetworkThread.buffer;
            }
            int read;
            while ((read = this.input.read(buffer, total, buffer.length - total)) >= 0) {
                total += read;
                if (total >= buffer.length) {
                    break;
                }
            }
            // Any byte after the buffer filled means the body did not fit, and the download
            // fails.
            if (this.input.read() >= 0) {
                ImageSlot.reportStatus(false);
                return false;
            }
            // An empty body leaves data unchanged but still returns true.
            if (total > 0) {
                this.data = new byte[total];
                System.arraycopy(buffer, 0, this.data, 0, total);
            }
            return true;
        } catch (Throwable throwable) {
            ImageSlot.reportStatus(false);
            return false;
        } finally {
            // input is closed and cleared whatever the outcome. A failure to close is reported to
            // ImageSlot and does not change the return value.
            try {
                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }
            } catch (Exception exception) {
                ImageSlot.reportStatus(true);
            }
        }
    }
}
