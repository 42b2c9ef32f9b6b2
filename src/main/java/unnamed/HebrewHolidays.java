/*
 * Maps a date to the message keys of the holidays on it, moving some of them when a weekday test
 * hits, and also renders numbers as letter numerals and tests a summer window. Conversions and
 * weekday numbers all come from PersianCalendar's day-count methods, so the weekday values tested
 * here are those counts modulo 7.
 */
package unnamed;

import java.util.Vector;

public final class HebrewHolidays {

	/**
	 * The units, tens and hundreds strings are indexed by digit minus one; fourHundredLetter
	 * repeats once for each 400, and the two-character strings replace the normal letters for 15
	 * and 16.
	 */
	private static String unitLetters = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8";
	private static String tensLetters = "\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6";
	private static String hundredsLetters = "\u05e7\u05e8\u05e9";
	private static String fourHundredLetter = "\u05ea";
	private static String fifteenLetters = "\u05d8\u05d5";
	private static String sixteenLetters = "\u05d8\u05d6";

	/**
	 * Seven years in each 19-year cycle pass; for 5784, 7*5784+1 = 40489 = 19*2131, remainder 0,
	 * so it is leap.
	 */
	public static boolean isLeapYear(int year) {
		return (7 * year + 1) % 19 < 7;
	}

	public static String getMonthName(int month, int year) {
		// month is 1-based; the cast throws ClassCastException if config is not a CalendarScreen.
		return isLeapYear(year) ? ((CalendarScreen)MainCanvas.config).hebrewMonthNames[month-1] : ((CalendarScreen)MainCanvas.config).hebrewMonthNamesNonLeap[month-1];
	}

	public static HebrewDate civilToHebrew(HebrewDate date, PersianCalendar calendar) {
		// Chains the static dateToDays into this instance's julianDayToDate.
		return calendar.julianDayToDate(PersianCalendar.dateToDays(date));
	}

	public static HebrewDate hebrewToCivil(HebrewDate date, PersianCalendar calendar) {
		return PersianCalendar.daysToDate(PersianCalendar.dateToJulianDay(date));
	}

	public static int weekdayIndex(int val) {
		return val % 7;
	}

	public static int weekdayOf(int day, int month, int year, PersianCalendar persianCalendar) {
		// Builds a throwaway date and takes its julian day count modulo 7.
		return PersianCalendar.dateToJulianDay(new HebrewDate(day, month, year)) % 7;
	}

	/**
	 * Returns the message keys for every entry that falls on date, in a fixed order. Several keys
	 * can apply to one day, and an empty Vector means none. When abroad is true, some second days are
	 * added (1/16, 1/22, 3/7, 7/16, 7/23) and some yizkor keys move to the later day.
	 */
	public static Vector listHolidays(HebrewDate date, PersianCalendar persianCalendar, boolean abroad) {
		int day = date.day;
		int month = date.month;
		int year = date.year;
		// Keys go in the order of the checks below, so a day with several entries lists them in
		// that order.
		Vector vector = new Vector();
		int i;
		// Walks back from 14/1 until weekdayOf gives 6, so i is that day or up to six days
		// earlier; the loop ends only because weekdayOf cycles through all seven values.
		for (i = 14; weekdayOf(i, 1, year, persianCalendar) != 6; --i) {
			;
		}

		if (day == i && month == 1) {
			vector.addElement("holiday.shabat_gadol");
		}

		if (day == 14 && month == 1) {
			vector.addElement("holiday.erev_pesach");
		}

		if (day == 15 && month == 1) {
			vector.addElement("holiday.pesach");
		}

		if (day == 16 && month == 1) {
			if(abroad) {
				vector.addElement("holiday.pesach");
			}else {
				vector.addElement("holiday.chol_hamoed_pesach");
			}
		}

		if (day == 17 && month == 1) {
			vector.addElement("holiday.chol_hamoed_pesach");
		}

		if (day == 18 && month == 1) {
			vector.addElement("holiday.chol_hamoed_pesach");
		}

		if (day == 19 && month == 1) {
			vector.addElement("holiday.chol_hamoed_pesach");
		}

		if (day == 20 && month == 1) {
			vector.addElement("holiday.chol_hamoed_pesach");
		}

		if (day == 21 && month == 1) {
			if(!abroad) {
				vector.addElement("holiday.shvii_pesach_yizkor");
			}else {
				vector.addElement("holiday.shvii_pesach");
			}
		}

		if (day == 22 && month == 1 && abroad) {
			vector.addElement("holiday.shvii_pesach_yizkor");
		}

		// Weekday 5 on 27/1 moves the key back to 26; weekday 0 from year 5757 moves it to 28;
		// otherwise, including weekday 0 before 5757, it stays on 27.
		if (weekdayOf(27, 1, year, persianCalendar) == 5) {
			if (day == 26 && month == 1) {
				vector.addElement("holiday.yom_shoa");
			}
		} else if (year >= 5757 && weekdayOf(27, 1, year, persianCalendar) == 0) {
			if (day == 28 && month == 1) {
				vector.addElement("holiday.yom_shoa");
			}
		} else if (day == 27 && month == 1) {
			vector.addElement("holiday.yom_shoa");
		}

		// Decided by the weekday of 4/2: 5 gives 2/2, 4 gives 3/2, 0 from year 5764 gives 5/2,
		// anything else keeps 4/2.
		if (weekdayOf(4, 2, year, persianCalendar) == 5) {
			if (day == 2 && month == 2) {
				vector.addElement("holiday.yom_zikaron");
			}
		} else if (weekdayOf(4, 2, year, persianCalendar) == 4) {
			if (day == 3 && month == 2) {
				vector.addElement("holiday.yom_zikaron");
			}
		} else if (year >= 5764 && weekdayOf(4, 2, year, persianCalendar) == 0) {
			if (day == 5 && month == 2) {
				vector.addElement("holiday.yom_zikaron");
			}
		} else if (day == 4 && month == 2) {
			vector.addElement("holiday.yom_zikaron");
		}

		// The first two tests read 5/2 (6 gives 3/2, 5 gives 4/2), but the third reads 4/2 like
		// the rule above, so from 5764 both keys shift together to 5/2 and 6/2.
		if (weekdayOf(5, 2, year, persianCalendar) == 6) {
			if (day == 3 && month == 2) {
				vector.addElement("holiday.yom_atzmaut");
			}
		} else if (weekdayOf(5, 2, year, persianCalendar) == 5) {
			if (day == 4 && month == 2) {
				vector.addElement("holiday.yom_atzmaut");
			}
		} else if (year >= 5764 && weekdayOf(4, 2, year, persianCalendar) == 0) {
			if (day == 6 && month == 2) {
				vector.addElement("holiday.yom_atzmaut");
			}
		} else if (day == 5 && month == 2) {
			vector.addElement("holiday.yom_atzmaut");
		}

		if (day == 14 && month == 2) {
			vector.addElement("holiday.pesach_sheni");
		}

		if (day == 18 && month == 2) {
			vector.addElement("holiday.lag_baomer");
		}

		if (day == 28 && month == 2) {
			vector.addElement("holiday.yom_yerushalayim");
		}

		if (day == 5 && month == 3) {
			vector.addElement("holiday.erev_shavuot");
		}

		if (day == 6 && month == 3) {
			if(abroad) {
				vector.addElement("holiday.shavuot");
			}else {
				vector.addElement("holiday.shavuot_yizkor");
			}
		}

		if (day == 7 && month == 3 && abroad) {
			vector.addElement("holiday.shavuot_yizkor");
		}

		// Weekday 6 on the 17th pushes the fast one day later; 9/5 and 3/7 below use the same
		// rule.
		if (weekdayOf(17, 4, year, persianCalendar) == 6) {
			if (day == 18 && month == 4) {
				vector.addElement("holiday.tzom_tamuz");
			}
		} else if (day == 17 && month == 4) {
			vector.addElement("holiday.tzom_tamuz");
		}

		if (weekdayOf(9, 5, year, persianCalendar) == 6) {
			if (day == 10 && month == 5) {
				vector.addElement("holiday.tisha_beav");
			}
		} else if (day == 9 && month == 5) {
			vector.addElement("holiday.tisha_beav");
		}

		if (day == 15 && month == 5) {
			vector.addElement("holiday.tu_beav");
		}

		if (day == 29 && month == 6) {
			vector.addElement("holiday.erev_rosh_hsana");
		}

		if (day == 1 && month == 7) {
			vector.addElement("holiday.rosh_shana_a");
		}

		if (day == 2 && month == 7) {
			vector.addElement("holiday.rosh_shana_b");
		}

		if (weekdayOf(3, 7, year, persianCalendar) == 6) {
			if (day == 4 && month == 7) {
				vector.addElement("holiday.tzom_gedalya");
			}
		} else if (day == 3 && month == 7) {
			vector.addElement("holiday.tzom_gedalya");
		}

		if (day == 9 && month == 7) {
			vector.addElement("holiday.erev_kipur");
		}

		if (day == 10 && month == 7) {
			vector.addElement("holiday.kipur_yizkor");
		}

		if (day == 14 && month == 7) {
			vector.addElement("holiday.erev_sukot");
		}

		if (day == 15 && month == 7) {
			vector.addElement("holiday.sukot");
		}

		if (day == 16 && month == 7) {
			if (abroad) {
				vector.addElement("holiday.sukot");
			}else {
				vector.addElement("holiday.chol_moed_sukot");
			}
		}

		if (day == 17 && month == 7) {
			vector.addElement("holiday.chol_moed_sukot");
		}

		if (day == 18 && month == 7) {
			vector.addElement("holiday.chol_moed_sukot");
		}

		if (day == 19 && month == 7) {
			vector.addElement("holiday.chol_moed_sukot");
		}

		if (day == 20 && month == 7) {
			vector.addElement("holiday.chol_moed_sukot");
		}

		if (day == 21 && month == 7) {
			vector.addElement("holiday.hoshana_raba");
		}

		if (day == 22 && month == 7) {
			if (!abroad) {
				vector.addElement("holiday.shmini_atzeret_yizkor");
				vector.addElement("holiday.simchat_tora");
			}else {
				vector.addElement("holiday.shmini_atzeret_yizkor");
			}
		}

		if (day == 23 && month == 7 && abroad) {
			vector.addElement("holiday.simchat_tora");
		}

		if (day == 25 && month == 9) {
			vector.addElement("holiday.hanuka_1");
		}

		if (day == 26 && month == 9) {
			vector.addElement("holiday.hanuka_2");
		}

		if (day == 27 && month == 9) {
			vector.addElement("holiday.hanuka_3");
		}

		if (day == 28 && month == 9) {
			vector.addElement("holiday.hanuka_4");
		}

		if (day == 29 && month == 9) {
			vector.addElement("holiday.hanuka_5");
		}

		if (day == 10 && month == 10) {
			vector.addElement("holiday.tzom_tevet");
		}

		// Hanuka's last three days depend on month 9's length: 30 days put them on 30/9, 1/10 and
		// 2/10, 29 days on 1/10 to 3/10, and any other length adds none of keys 6 to 8.
		if (PersianCalendar.monthLength(9, year) == 30) {
			if (day == 30 && month == 9) {
				vector.addElement("holiday.hanuka_6");
			}

			if (day == 1 && month == 10) {
				vector.addElement("holiday.hanuka_7");
			}

			if (day == 2 && month == 10) {
				vector.addElement("holiday.hanuka_8");
			}
		}

		if (PersianCalendar.monthLength(9, year) == 29) {
			if (day == 1 && month == 10) {
				vector.addElement("holiday.hanuka_6");
			}

			if (day == 2 && month == 10) {
				vector.addElement("holiday.hanuka_7");
			}

			if (day == 3 && month == 10) {
				vector.addElement("holiday.hanuka_8");
			}
		}

		if (day == 15 && month == 11) {
			vector.addElement("holiday.tu_bishvat");
		}

		int adarMonth;
		// Uses PersianCalendar.isLeapYear rather than the isLeapYear above; in leap years the
		// Purim keys go on month 13.
		if (PersianCalendar.isLeapYear(year)) {
			adarMonth = 13;
		}else {
			adarMonth = 12;
		}

		// When the 13th gives weekday 6 the fast moves back two days to the 11th.
		if (weekdayOf(13, adarMonth, year, persianCalendar) == 6) {
			if (day == 11 && month == adarMonth) {
				vector.addElement("holiday.taanit_ester");
			}
		}else if (day == 13 && month == adarMonth) {
			vector.addElement("holiday.taanit_ester");
		}

		if (day == 14 && month == adarMonth) {
			vector.addElement("holiday.purim");
		}

		if (day == 15 && month == adarMonth) {
			vector.addElement("holiday.shushan_purim");
		}

		// In leap years month 12 also gets the katan keys on its 14th and 15th.
		if (PersianCalendar.isLeapYear(year)) {
			if (day == 14 && month == 12) {
				vector.addElement("holiday.purim_katan");
			}

			if (day == 15 && month == 12) {
				vector.addElement("holiday.shushan_purim_katan");
			}
		}

		return vector;
	}

	public static String toHebrewNumeral(int val) {
		StringBuffer stringBuffer = new StringBuffer();

		int i;
		// Values above 1000 emit their thousands recursively, then continue with the remainder;
		// exactly 1000 is not split and becomes two 400 letters plus the 200 letter. For 5784:
		// toHebrewNumeral(5) gives one letter and an apostrophe, then 784 gives the 400 letter,
		// the third hundreds letter, the 80 letter and the 4 letter.
		for (i = val; i > 1000; i %= 1000) {
			stringBuffer.append(toHebrewNumeral(i / 1000));
		}

		while (i >= 400) {
			stringBuffer.append(fourHundredLetter);
			i -= 400;
		}

		if (i >= 100) {
			stringBuffer.append(hundredsLetters.charAt(i / 100 - 1));
			i %= 100;
		}

		if (i >= 10) {
			switch(i) {
			case 15:
				stringBuffer.append(fifteenLetters);
				// Zeroing i keeps the tens and units steps from adding another letter.
				i = 0;
				break;
			case 16:
				stringBuffer.append(sixteenLetters);
				i = 0;
				break;
			default:
				stringBuffer.append(tensLetters.charAt(i / 10 - 1));
				break;
			}

			i %= 10;
		}

		if (i > 0) {
			stringBuffer.append(unitLetters.charAt(i - 1));
		}

		// A one-letter result such as 5 or 400 gets an apostrophe, including each recursive
		// thousands part; zero or negative input appends nothing.
		if (stringBuffer.length() == 1) {
			stringBuffer.append("'");
		}

		return stringBuffer.toString();
	}

	public static boolean inSummerTimePeriod(HebrewDate date) {
		PersianCalendar cal = new PersianCalendar();
		int shabatDay = PersianCalendar.dateToDays(new HebrewDate(2, 4, date.year));
		// The start is the latest day on or before 2/4 whose dateToDays count is 5 modulo 7: for
		// remainder r, daysBack is (r+2)%7, so r=5 steps back 0 days and r=6 steps back 1.
		int daysBack = (shabatDay % 7 + 2) % 7;
		HebrewDate shabatDate = PersianCalendar.daysToDate(shabatDay - daysBack);
		// Only year, month and day are compared, so the time fraction is ignored.
		if(date.compareTo(shabatDate) < 0) {
			return false;
		}else {
			HebrewDate refDate = cal.julianDayToDate(shabatDay - daysBack);
			// The end year is one more than the year cal.julianDayToDate gives for the start's day
			// count.
			int refDays = PersianCalendar.dateToJulianDay(new HebrewDate(10, 7, refDate.year + 1));
			// daysBack runs 1 to 7, giving the latest day strictly before 10/7 whose julian count
			// is 0 modulo 7, so the window includes its start and excludes its end.
			daysBack = (refDays % 7 + 6) % 7 + 1;
			shabatDate = PersianCalendar.daysToDate(refDays - daysBack);
			if(date.compareTo(shabatDate)>=0) {
				return false;
			}else {
				return true;
			}
		}
	}
}
