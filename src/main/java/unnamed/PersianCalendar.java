/*
 * Converts between dates held in HebrewDate (day, month, year) and running day numbers, under both
 * Gregorian and Hebrew calendar rules. The Gregorian pair, dateToDays and daysToDate, numbers days
 * so that 1 January of year 1 is day 1; daysToDate inverts the count by searching forward with
 * dateToDays. The Hebrew pair, dateToJulianDay and julianDayToDate, works the same way on top of
 * isLeapYear, monthLength, yearStartDay and yearLength.
 */
package unnamed;

public final class PersianCalendar {

    private static int[] DAYS_IN_MONTH = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    /**
     * Gregorian month length, leap years included
     */
    private static int gregorianMonthLength(int month, int year) {
        // Applies the Gregorian rule that centuries are leap years only when divisible by 400. For
        // 1900, year % 400 is 300, giving 28 days; for 2000 it is 0, giving 29.
        if (month == 2
                && year % 4 == 0
                && year % 400 != 100
                && year % 400 != 200
                && year % 400 != 300) {
            return 29;
        } else {
            return DAYS_IN_MONTH[month - 1];
        }
    }

    public static int dateToDays(HebrewDate date) {
        int n = date.day;
        for (int i = 1; i < date.month; i++) {
            n += gregorianMonthLength(i, date.year); // get day number
        }
        // Adds the days of all earlier years plus their leap days; for 1 January of year 2 the
        // result is 1 + 365 + 0 = 366.
        n += 365 * (date.year - 1); // calculate year days before
        n += (date.year - 1) / 4;
        n -= (date.year - 1) / 100;
        n += (date.year - 1) / 400;
        return n;
    }

    public static HebrewDate daysToDate(int days) {
        // Starts from a year that cannot be too late, since no year exceeds 366 days, then steps
        // forward while the next year starts on or before days. Day 366 gives a guess of 1,
        // becomes year 2, and ends as month 1, day 1.
        int year = days / 366;
        while (days >= dateToDays(new HebrewDate(1, 1, year + 1))) {
            year++;
        }
        int month;
        for (month = 1; days > dateToDays(new HebrewDate(gregorianMonthLength(month, year), month, year)); month++) {
        }
        int day = days - dateToDays(new HebrewDate(1, month, year)) + 1;
        return new HebrewDate(day, month, year);
    }
    
    // Hebrew calendar
    public static boolean isLeapYear(int year) {
        // Seven years in every 19 are leap years. Year 3 gives 22 % 19 = 3, which is a leap year;
        // year 1 gives 8, which is not.
        if ((year * 7 + 1) % 19 < 7) {
            return true;
        }
        return false;
    }

    public static int monthLength(int month, int year) {
        // Months 8 and 9 depend on the total length of the year: month 8 has 30 days only when
        // that length ends in 5, and month 9 drops to 29 when it ends in 3.
        if (month == 2 || month == 4 || month == 6 || month == 10 || month == 13) {
            return 29;
        } else if (month == 12 && !isLeapYear(year)) {
            return 29;
        } else if (month == 8 && yearLength(year) % 10 != 5) {
            return 29;
        } else if (month == 9 && (yearLength(year) % 10 == 3)) {
            return 29;
        } else {
            return 30;
        }
    }

    private static int yearStartDay(int year) {
        // hmonths counts the months before the year: 235 for each complete 19-year cycle, plus 12
        // for each year of the partial cycle and that cycle's leap months.
        int hmonths = (year - 1) / 19 * 235 + (year - 1) % 19 * 12 + ((year - 1) % 19 * 7 + 1) / 19;
        int j = 204 + 793 * (hmonths % 1080);
        int k = (1 + hmonths * 29 + (5 + 12 * hmonths + 793 * (hmonths / 1080) + j / 1080) / 24);
        int l = (j % 1080) + 1080 * ((5 + 12 * hmonths + 793 * (hmonths / 1080) + j / 1080) % 24);
        int day = k;
        // The start moves one day later under these conditions, then one more day if it falls on
        // day remainder 0, 3 or 5 modulo 7.
        if (l >= 19440 || (k % 7 == 2 && l >= 9924 && !isLeapYear(year)) || (k % 7 == 1 && l >= 16789 && isLeapYear(year - 1))) {
            day++;
        }
        if (day % 7 == 0 || day % 7 == 3 || day % 7 == 5) {
            day++;
        }
        return day;
    }

    private static int yearLength(int year) {
        return yearStartDay(year + 1) - yearStartDay(year);
    }

    public static int dateToJulianDay(HebrewDate date) {
        // Month 7 opens the year. A date in months 1 to 6 therefore adds all of months 7 to 12 (to
        // 13 in a leap year), then months 1 up to its own. The year's start day then places the
        // date, and the fixed offset shifts the scale.
        int n = date.day;
        if (date.month < 7) {
            for (int i = 7; i <= ((isLeapYear(date.year)) ? 13 : 12); i++) {
                n += monthLength(i, date.year);
            }
            for (int i = 1; i < date.month; i++) {
                n += monthLength(i, date.year);
            }
        } else {
            for (int i = 7; i < date.month; i++) {
                n += monthLength(i, date.year);
            }
        }
        n += yearStartDay(date.year);
        n -= 1373429;
        return n;
    }

    public final HebrewDate julianDayToDate(int days) {
        
        // Uses the same forward search as daysToDate, with month 7 opening each year. A day before
        // the first day of month 1 belongs to months 7 onward.
        int year = (days + 1373429) / 366;
        while (days >= dateToJulianDay(new HebrewDate(1, 7, year + 1))) {
            year++;
        }
        int month;
        if (days < dateToJulianDay(new HebrewDate(1, 1, year))) {
            month = 7;
        } else {
            month = 1;
        }
        for (; days > dateToJulianDay(new HebrewDate(monthLength(month, year), month, year)); month++) {
        }
        int day = days - dateToJulianDay(new HebrewDate(1, month, year)) + 1;
        return new HebrewDate(day, month, year);
    }
}
