package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class PrayerTimes {
    public byte[] data;
    public HttpConnection connection;
    public InputStream input;

    private static double cachedMeanSolarAnomaly;
    private static double cachedJd;
    private static double cachedSunLongitude;
    private static double cachedMeanAnomalyTerm;
    private static double cachedSunJd;

    /**
     * Computes event times for one civil day at the city, all as Julian days, with noon local time
     * on that date as the reference day d1.
     */
    public static SolarTimes calculate(City city, HebrewDate date, boolean daylightSaving) {
        double d1 = dateToJulian(city.timezone, date.year, date.month, date.day,
                12.0);
        SolarTimes times = findEvent(d1, city, -0.833);
        CalendarMath calendarMath = new CalendarMath();
        times.daylightSaving = daylightSaving;
        // Altitude is lowered by 0.0353 times the square root of the elevation. abs keeps sqrt
        // defined for negative elevations.
        times.nightEndTime = findEvent(d1, city,
                -0.833 - 0.0353 * Math.sqrt(Math.abs(city.elevation))).getStart();
        double d2 = findEvent(d1, city, -19.75).getSunrise();
        double d3 = findEvent(d1, city, -16.05).getSunrise();
        double d4 = findEvent(d1, city, -11.5).getSunrise();
        double d5 = findEvent(d1, city, -8.5).getStart();
        // Each field gets the Julian-day result of the call above with the matching variable,
        // whatever the field is named.
        times.nightStartTime = d2;
        times.latitude = d3;
        times.longitude = d4;
        times.timezone = d5;
        HebrewDate epoch = new HebrewDate(3, 8, 2012);
        // Day count from the epoch, 1 on the epoch day. Adding 27110 keeps it positive, and the
        // result lies in 1..2711; a difference of 0 gives 27110 % 2711 + 1 = 1.
        times.dayOfYear = ((int) (
                d1 - dateToJulian(city.timezone, epoch.year, epoch.month,
                        epoch.day, 12.0) + 27110.0) % 2711 + 1);
        epoch = new HebrewDate(12.0, 24, 4, 2014);
        // i is 1 on the second epoch's date, 0 the day before, and negative earlier.
        int i = (int) (d1
                - dateToJulian(city.timezone, epoch.year, epoch.month, epoch.day,
                12.0) + 1.0);
        int j = JewishCalendar.convertDate(epoch, calendarMath).year;
        int k;
        // Before the epoch, each of the two normalized dates per year that falls on or after the
        // target raises k by one. The walk goes back a year at a time until one does not.
        if (i <= 0) {
            // Adding 15540 keeps the remainder non-negative for i above -15540. For example, i =
            // -5 gives 15534 % 1554 + 1 = 1549.
            k = (i + 15540 - 1) % 1554 + 1;
            int m = 0;
            while (true) {
                HebrewDate firstDate = JewishCalendar.normalizeDate(
                        new HebrewDate(10, 7, j - m),
                        calendarMath);
                HebrewDate secondDate = JewishCalendar.normalizeDate(
                        new HebrewDate(9, 5, j - m - 1),
                        calendarMath);
                if (firstDate.compareTo(date) >= 0) {
                    k++;
                    if (secondDate.compareTo(date) >= 0) {
                        k++;
                        m++;
                        continue;
                    }
                }
                break;
            }
            // Re-wrapped because the increments can push k past 1554.
            k = (k + 15540 - 1) % 1554 + 1;
        } else {
            // From the epoch on, each of the two dates per year that falls on or before the target
            // lowers i by one.
            int m = 0;
            while (true) {
                HebrewDate firstDate = JewishCalendar.normalizeDate(
                        new HebrewDate(9, 5, j + m),
                        calendarMath);
                HebrewDate secondDate = JewishCalendar.normalizeDate(
                        new HebrewDate(10, 7, j + m + 1),
                        calendarMath);
                if (firstDate.compareTo(date) <= 0) {
                    i--;
                    if (secondDate.compareTo(date) <= 0) {
                        i--;
                        m++;
                        continue;
                    }
                }
                break;
            }
            // Wrapped into 1..1554, as in the other branch.
            k = (i - 1) % 1554 + 1;
        }
        times.hourOffset = (k);
        return times;
    }

    /**
     * Ecliptic latitude is taken as zero, so only the obliquity term contributes.
     */
    private static double declination(double julianDay) {
        double obliquity = obliquity(julianDay);
        double sunLongitude = sunLongitude(julianDay);
        double d3 = MathUtil.sinDegrees(0.0) * MathUtil.cosDegrees(obliquity) +
                MathUtil.cosDegrees(0.0) * MathUtil.sinDegrees(obliquity) *
                        MathUtil.sinDegrees(sunLongitude);
        return MathUtil.arcSinDegrees(d3);
    }

    private static double obliquity(double julianDay) {
        // Julian centuries since J2000.0.
        double d1 = (julianDay - 2451545.0) / 36525.0;
        return 23.444845776570638 - d1 * 0.013004166666666666 -
                d1 * 1.638888888888889E-7 * d1 + d1 * 5.036111111111111E-7 * d1 * d1;
    }

    private static double rightAscension(double julianDay) {
        double d1 = obliquity(julianDay);
        double d2 = sunLongitude(julianDay);
        double d3 = MathUtil.sinDegrees(d2) * MathUtil.cosDegrees(d1) -
                MathUtil.zeroTangent() * MathUtil.sinDegrees(d1);
        double d4 = d3 / MathUtil.cosDegrees(d2);
        double d5 = MathUtil.arcTanDegrees(d4);
        // arcTan only returns -90..90, so longitudes in (90, 270] get 180 added and (270, 360) get
        // 360. Longitude 180 gives 0 + 180 = 180.
        int i = ((d2 > 90.0) & (d2 <= 270.0)) ? 1 : 0;
        if (i != 0) {
            d5 += 180.0;
        }
        i = ((d2 > 270.0) & (d2 < 360.0)) ? 1 : 0;
        if (i != 0) {
            d5 += 360.0;
        }
        return d5;
    }

    /**
     * Index 0 comes from the meridian term, and 1 and 2 are the earlier and later crossings of the
     * altitude. They are stored in sunsetTime, sunriseTime and startTime in that order.
     */
    private static SolarTimes findEvent(double julianDay, City city, double altitude) {
        SolarTimes times = new SolarTimes();
        times.startTime = 0.0;
        times.sunriseTime = 0.0;
        times.sunsetTime = 0.0;
        double[] solarTimes = new double[3];
        HebrewDate dateTime1 = julianToDate(julianDay + 0.000761574074074074, city.timezone);
        double d4 = dateToJulian(city.timezone, dateTime1.year, dateTime1.month, dateTime1.day, 0.0);
        HebrewDate dateTime2 = julianToDate(julianDay, city.timezone);
        double d5 = dateToJulian(city.timezone, dateTime2.year, dateTime2.month, dateTime2.day, 0.0);
        double d1;
        // Greenwich mean sidereal time, cached for the last Julian day
        if (cachedJd == d5) {
            d1 = cachedMeanAnomalyTerm;
        } else {
            // Recomputed only when the local-midnight day d5 changes. The cache is static and
            // shared by every caller.
            cachedMeanSolarAnomaly = (d5 - 2451545.0) / 36525.0;
            cachedMeanAnomalyTerm = (280.46061837 + 360.98564736629 * (d5 - 2451545.0) +
                    0.000387933 * MathUtil.power(cachedMeanSolarAnomaly, 2) -
                    MathUtil.power(cachedMeanSolarAnomaly, 3) / 38710000.0);
            cachedMeanAnomalyTerm = MathUtil.modDegrees(cachedMeanAnomalyTerm);
            cachedJd = d5;
            d1 = cachedMeanAnomalyTerm;
        }
        // Day before, of and after, for interpolation at each event time.
        double d6 = rightAscension(d4 - 1.0);
        double d7 = rightAscension(d4);
        double d8 = rightAscension(d4 + 1.0);
        double d9 = declination(d4 - 1.0);
        double d10 = declination(d4);
        double d11 = declination(d4 + 1.0);
        double d12 = city.latitude;
        double d13 = d10;
        double d14 = (MathUtil.sinDegrees(altitude + 0.0353 * Math.sqrt(0.0)) -
                MathUtil.sinDegrees(d12) * MathUtil.sinDegrees(d13)) /
                (MathUtil.cosDegrees(d13) * MathUtil.cosDegrees(d12));
        int i = 0;
        double d15 = 1E89;
        // Outside -1..1 the sun never reaches this altitude that day. i stays 0, so only index 0
        // is refined below.
        if (((d14 <= 1.0 ? 1 : 0) &
                (d14 >= -1.0 ? 1 : 0)) != 0) {
            d15 = MathUtil.arcCosDegrees(d14);
            i = 2;
        } else {
            times.startTime = d15;
            times.sunriseTime = d15;
        }
        solarTimes[0] = (MathUtil.modDegrees(d7 + city.longitude - d1) / 360.0);
        solarTimes[1] = (solarTimes[0] - d15 / 360.0);
        solarTimes[2] = (solarTimes[0] + d15 / 360.0);
        solarTimes[0] = (MathUtil.wrapFraction(solarTimes[0]));
        solarTimes[1] = (MathUtil.wrapFraction(solarTimes[1]));
        solarTimes[2] = (MathUtil.wrapFraction(solarTimes[2]));
        // Two refinement passes. Index 0 is corrected by the hour angle, and the crossings by the
        // altitude error over its rate of change.
        int j = 0;
        while (true) {
            if (j > 1) {
                break;
            }
            int k = 0;
            while (k <= i) {
                double d20 = MathUtil.modDegrees(d1 + 360.9856473 * solarTimes[k]);
                double d21 = solarTimes[k] + 0.000761574074074074;
                double d22 = MathUtil.cubicInterpolate(d21, d6, d7, d8);
                double d23 = MathUtil.cubicInterpolate(d21, d9, d10, d11);
                double d24 = d20 - city.longitude - d22;
                double d25 = MathUtil.cosDegrees(city.latitude) * MathUtil.cosDegrees(d23) *
                        MathUtil.cosDegrees(d24);
                double d26 = MathUtil.sinDegrees(city.latitude) * MathUtil.sinDegrees(d23) +
                        d25;
                double d27 = MathUtil.arcSinDegrees(d26);
                double d28;
                if (k == 0) {
                    d28 = -d24 / 360.0;
                } else {
                    d28 = (d27 - altitude) /
                            (360.0 * MathUtil.cosDegrees(d23) * MathUtil.cosDegrees(city.latitude) *
                                    MathUtil.sinDegrees(d24));
                }
                solarTimes[k] += d28;
                // Keeps each time a fraction of the day, so adding d5 stays on the same date.
                solarTimes[k] = MathUtil.wrapFraction(solarTimes[k]);
                k++;
            }
            j++;
        }
        times.sunsetTime = (d5 + solarTimes[0]);
        // Without the crossings, they keep the 1E89 marker.
        if (i == 2) {
            times.sunriseTime = (d5 + solarTimes[1]);
            times.startTime = (d5 + solarTimes[2]);
        }
        return times;
    }

    public static HebrewDate julianToDate(double julianDay, double timezone) {
        // Out-of-range days return null, which callers must check.
        if (Math.abs(julianDay) > 10000000000.0) {
            return null;
        }
        // Adding 24 before wrapping keeps the local hour positive for negative time zones.
        double d1 = MathUtil.modHours(
                24.0 * MathUtil.fractionalPart(0.5 + julianDay) + timezone +
                        24.0);
        int j;
        int i = j = (int) (julianDay + timezone / 24.0);
        if (i >= 2299161) {
            j += 1 + (j = (int) ((j - 1867216 - 0.25) / 36524.25)) -
                    (j = (int) (0.25 * j));
        }
        int k = j + 1524;
        j = (int) (6680.0 + (k - 2439870 - 122.1) / 365.25);
        int m = 365 * j + (int) (0.25 * j);
        int n = (int) ((k - m) / 30.6001);
        int i1 = k - m - (int) (30.6001 * n);
        int i2 = n - 1;
        if (i2 > 12) {
            i2 -= 12;
        }
        int i3 = j - 4715;
        if (i2 > 2) {
            i3--;
        }
        return new HebrewDate(d1, i1, i2, i3);
    }

    private static double dateToJulian(double timezone, int year, int month, int day,
                                       double hour) {
        // January and February count as months 13 and 14 of the previous year. January 2014
        // becomes month 13 of 2013, and (153*13-457)/5 = 306.
        if (month < 3) {
            month = (short) (month + 12);
            year = (short) (year - 1);
        }
        return day + (int) (153 * month - 457) / 5 +
                (int) (365.25 * year) - (int) (year * 0.01) + (int) (year * 0.0025) +
                1721118.5 + (hour - timezone) / 24.0;
    }

    private static double sunLongitude(double julianDay) {
        double d1;
        // Cached on the exact Julian day, since findEvent asks for the same days through both
        // rightAscension and declination.
        if (cachedSunJd == julianDay) {
            d1 = cachedSunLongitude;
        } else {
            double d2 = (julianDay - 2451545.0) / 36525.0;
            double d3 = 280.46645 + d2 * 36000.76983 + d2 * 0.0003032 * d2;
            double d4 = 357.5291 + d2 * 35999.0503 - 0.0001559 * MathUtil.power(d2, 2) -
                    4.8E-7 * MathUtil.power(d2, 3);
            d4 = MathUtil.modDegrees(d4);
            double d5 = d3 + ((1.9146 - d2 * 0.004817 - 1.4E-5 * MathUtil.power(d2, 2)) *
                    MathUtil.sinDegrees(d4) +
                    (0.019993 - d2 * 0.000101) * MathUtil.sinDegrees(d4 * 2.0) +
                    0.00029 * MathUtil.sinDegrees(d4 * 3.0));
            double d6 = 125.04 - d2 * 1934.136;
            double d7 = d5 - 0.00569 - 0.00478 * MathUtil.sinDegrees(d6);
            d5 = MathUtil.modDegrees(d7);
            cachedSunLongitude = d5;
            cachedSunJd = julianDay;
            d1 = d5;
        }
        return d1;
    }

    public final boolean prepareRequest() {
        try {
            this.connection.setRequestMethod("GET");
            return true;
        } catch (Throwable throwable) {
            ImageSlot.reportStatus(false);
            return false;
        }
    }

    public final boolean download() {
        int j = 0;
        try {
            this.input = this.connection.openInputStream();
            byte[] buffer;
            // A body larger than the shared buffer gets its own array. An unknown length (-1) uses
            // the shared one.
            if (this.connection.getLength() >
                    NetworkThread.buffer.length) {
                buffer = new byte[(int) this.connection.getLength()];
            } else {
                buffer = NetworkThread.buffer;
            }
            int i;
            while ((i = this.input.read(buffer, j, buffer.length - j)) >= 0) {
                j += i;
                if (j >= buffer.length) {
                    break;
                }
            }
            // Any byte after the buffer filled means the body did not fit, and the download
            // fails.
            if (this.input.read() >= 0) {
                ImageSlot.reportStatus(false);
                return false;
            }
            // Copied out so the shared buffer can be reused. When nothing was read, data keeps its
            // previous value.
            if (j > 0) {
                this.data = new byte[j];
                System.arraycopy(buffer, 0, this.data, 0, j);
            }
            return true;
        } catch (Throwable throwable) {
            ImageSlot.reportStatus(false);
            return false;
        } finally {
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
