/*
 * Checks HebrewHolidays and PersianCalendar directly, without the emulator. One HebrewDate type
 * carries both civil and Hebrew dates as day, month and year, so each helper says which one it
 * expects. Months count from Nisan as 1, with Tishrei as 7 and Adar II as 13 in a leap year.
 * Holiday lists are compared through Vector.toString, so both the keys and their order matter.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The calendar rules that the day screen and the date picker rest on: conversions, month lengths,
 * holidays, Hebrew numerals and the Israeli summer time window.
 */
public class CalendarRulesTest {
    /**
     * One calendar object is shared by every conversion in this class.
     */
    private static final PersianCalendar CALENDAR = new PersianCalendar();

    /**
     * Takes a civil day, month and year and returns the Hebrew date.
     */
    private static HebrewDate hebrew(int day, int month, int year) {
        return HebrewHolidays.civilToHebrew(new HebrewDate(day, month, year), CALENDAR);
    }

    /**
     * Compares through the date's toString, which prints day/month/year.
     */
    private static void assertDate(int day, int month, int year, HebrewDate date) {
        assertEquals(day + "/" + month + "/" + year, date.toString());
    }

    /**
     * abroad chooses the rules for outside Israel; the result holds string keys, not translated
     * text.
     */
    private static Vector holidays(int day, int month, int year, boolean abroad) {
        return HebrewHolidays.listHolidays(new HebrewDate(day, month, year), CALENDAR, abroad);
    }

    @Test
    public void civilAndHebrewDatesConvertBothWays() {
        assertDate(1, 7, 5785, hebrew(3, 10, 2024));
        assertDate(3, 10, 2024, HebrewHolidays.hebrewToCivil(new HebrewDate(1, 7, 5785), CALENDAR));
        assertDate(15, 1, 5785, hebrew(13, 4, 2025));
        assertDate(13, 4, 2025, HebrewHolidays.hebrewToCivil(new HebrewDate(15, 1, 5785), CALENDAR));
        // a leap year: Adar I is month 12 and Adar II month 13
        assertDate(14, 12, 5784, hebrew(23, 2, 2024));
        assertDate(14, 13, 5784, hebrew(24, 3, 2024));
        assertDate(29, 2, 2024, HebrewHolidays.hebrewToCivil(new HebrewDate(20, 12, 5784), CALENDAR));
        assertTrue(HebrewHolidays.isLeapYear(5784));
        assertFalse(HebrewHolidays.isLeapYear(5785));
        assertEquals(30, PersianCalendar.monthLength(12, 5784));
        assertEquals(29, PersianCalendar.monthLength(12, 5785));
    }

    /**
     * Cheshvan (8) and Kislev (9) are both 29 days in the 383-day year, both 30 in the 355-day
     * year and 29 then 30 in the 354-day year.
     */
    @Test
    public void cheshvanAndKislevFollowTheYearLength() {
        // 5784 has 383 days, 5785 has 355 and 5786 has 354
        assertEquals(29, PersianCalendar.monthLength(8, 5784));
        assertEquals(29, PersianCalendar.monthLength(9, 5784));
        assertEquals(30, PersianCalendar.monthLength(8, 5785));
        assertEquals(30, PersianCalendar.monthLength(9, 5785));
        assertEquals(29, PersianCalendar.monthLength(8, 5786));
        assertEquals(30, PersianCalendar.monthLength(9, 5786));
    }

    /**
     * Sunday is 0, so Thursday is 4 and Shabbat 6; weekdayIndex works from dateToDays of a civil
     * date.
     */
    @Test
    public void weekdaysCountFromSunday() {
        // Thursday 3 October 2024, Shabbat 6 August 2022 and Shabbat 2 August 2025
        assertEquals(4, HebrewHolidays.weekdayOf(1, 7, 5785, CALENDAR));
        assertEquals(6, HebrewHolidays.weekdayOf(9, 5, 5782, CALENDAR));
        assertEquals(6, HebrewHolidays.weekdayIndex(PersianCalendar.dateToDays(new HebrewDate(2, 8, 2025))));
    }

    /**
     * Israel keeps one festival day where abroad keeps two, so 16 and 22 Nisan differ, and Yizkor
     * moves to the last day kept. In Israel, 22 Tishrei holds both keys in the order shown.
     */
    @Test
    public void israelAndAbroadDifferInSecondDaysAndYizkor() {
        assertEquals("[holiday.chol_hamoed_pesach]", holidays(16, 1, 5785, false).toString());
        assertEquals("[holiday.pesach]", holidays(16, 1, 5785, true).toString());
        assertEquals("[holiday.shvii_pesach_yizkor]", holidays(21, 1, 5785, false).toString());
        assertEquals("[holiday.shvii_pesach]", holidays(21, 1, 5785, true).toString());
        assertEquals("[]", holidays(22, 1, 5785, false).toString());
        assertEquals("[holiday.shvii_pesach_yizkor]", holidays(22, 1, 5785, true).toString());
        assertEquals("[holiday.shavuot_yizkor]", holidays(6, 3, 5785, false).toString());
        assertEquals("[holiday.shavuot]", holidays(6, 3, 5785, true).toString());
        assertEquals("[holiday.shavuot_yizkor]", holidays(7, 3, 5785, true).toString());
        assertEquals("[holiday.shmini_atzeret_yizkor, holiday.simchat_tora]", holidays(22, 7, 5785, false).toString());
        assertEquals("[holiday.simchat_tora]", holidays(23, 7, 5785, true).toString());
    }

    @Test
    public void fastsOnShabbatMove() {
        // 9 Av and 17 Tamuz 5782 are Shabbat: the fast is on Sunday; 13 Adar II 5784 is
        // Shabbat: the fast is on the Thursday before
        assertEquals("[]", holidays(9, 5, 5782, false).toString());
        assertEquals("[holiday.tisha_beav]", holidays(10, 5, 5782, false).toString());
        // In 5785, 9 Av is not on Shabbat, so the fast stays on its own date.
        assertEquals("[holiday.tisha_beav]", holidays(9, 5, 5785, false).toString());
        assertEquals("[]", holidays(17, 4, 5782, false).toString());
        assertEquals("[holiday.tzom_tamuz]", holidays(18, 4, 5782, false).toString());
        assertEquals("[holiday.taanit_ester]", holidays(11, 13, 5784, false).toString());
        assertEquals("[]", holidays(13, 13, 5784, false).toString());
        // In the common year 5785, Ta'anit Ester stays on 13 of month 12, the only Adar.
        assertEquals("[holiday.taanit_ester]", holidays(13, 12, 5785, false).toString());
    }

    /**
     * Hanukkah starts on 25 Kislev, so 30 Kislev 5785 is day 6 and 2 Tevet day 8. Kislev 5784 has
     * 29 days, which moves day 6 to 1 Tevet and day 8 to 3 Tevet.
     */
    @Test
    public void hanukkahEndsByTheLengthOfKislev() {
        assertEquals("[holiday.hanuka_6]", holidays(30, 9, 5785, false).toString());
        assertEquals("[holiday.hanuka_8]", holidays(2, 10, 5785, false).toString());
        assertEquals("[holiday.hanuka_6]", holidays(1, 10, 5784, false).toString());
        assertEquals("[holiday.hanuka_8]", holidays(3, 10, 5784, false).toString());
    }

    /**
     * In a leap year Purim is on 14 Adar II (13), and 14 and 15 Adar I (12) hold the katan days.
     */
    @Test
    public void purimIsInTheLastAdarAndPurimKatanInTheFirst() {
        assertEquals("[holiday.purim]", holidays(14, 13, 5784, false).toString());
        assertEquals("[holiday.purim_katan]", holidays(14, 12, 5784, false).toString());
        assertEquals("[holiday.shushan_purim_katan]", holidays(15, 12, 5784, false).toString());
        assertEquals("[holiday.purim]", holidays(14, 12, 5785, false).toString());
    }

    @Test
    public void remembranceAndIndependenceDaysMoveOffShabbatAndItsEdges() {
        // 5784 (2024): 27 Nisan and 4 Iyar are Sundays
        assertEquals("[holiday.yom_shoa]", holidays(28, 1, 5784, false).toString());
        assertEquals("[holiday.yom_zikaron]", holidays(5, 2, 5784, false).toString());
        assertEquals("[holiday.yom_atzmaut]", holidays(6, 2, 5784, false).toString());
        // 5785 (2025): 27 Nisan is a Friday and 5 Iyar a Shabbat
        assertEquals("[holiday.yom_shoa]", holidays(26, 1, 5785, false).toString());
        assertEquals("[holiday.yom_zikaron]", holidays(2, 2, 5785, false).toString());
        assertEquals("[holiday.yom_atzmaut]", holidays(3, 2, 5785, false).toString());
        assertEquals("[]", holidays(5, 2, 5785, false).toString());
    }

    /**
     * Single-letter numerals end in an apostrophe, as 30 shows. The year shows a leading letter
     * and an apostrophe before the rest, and 900 uses three letters.
     */
    @Test
    public void hebrewNumeralsUseTetVavTetZayinAndMarkSingleLetters() {
        assertEquals("\u05d8\u05d5", HebrewHolidays.toHebrewNumeral(15));
        assertEquals("\u05d8\u05d6", HebrewHolidays.toHebrewNumeral(16));
        assertEquals("\u05d9\u05d7", HebrewHolidays.toHebrewNumeral(18));
        assertEquals("\u05dc'", HebrewHolidays.toHebrewNumeral(30));
        assertEquals("\u05d4'\u05ea\u05e9\u05e4\u05d4", HebrewHolidays.toHebrewNumeral(5785));
        assertEquals("\u05ea\u05ea\u05e7", HebrewHolidays.toHebrewNumeral(900));
    }

    /**
     * These are civil dates. In 2026, 27 March is the Friday before the last March Sunday, 29
     * March, and is the first day in the window. 20 September is the Sunday before Yom Kippur, so
     * it falls outside, as does December.
     */
    @Test
    public void israeliSummerTimeRunsFromTheFridayBeforeTheLastMarchSundayToTheSundayBeforeYomKippur() {
        assertFalse(HebrewHolidays.inSummerTimePeriod(new HebrewDate(26, 3, 2026)));
        assertTrue(HebrewHolidays.inSummerTimePeriod(new HebrewDate(27, 3, 2026)));
        assertTrue(HebrewHolidays.inSummerTimePeriod(new HebrewDate(19, 9, 2026)));
        assertFalse(HebrewHolidays.inSummerTimePeriod(new HebrewDate(20, 9, 2026)));
        assertFalse(HebrewHolidays.inSummerTimePeriod(new HebrewDate(17, 12, 2026)));
    }
}
