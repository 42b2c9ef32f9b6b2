/*
 * Drives the running MIDlet through Emulator and JobsTest and reads each day screen as text, one
 * line per item. The emulator, chosen city and date stay the same across tests, so tests that
 * change the city pick Jerusalem at TEVET_7 again before they end. Two tests call private or
 * computed parts directly: Almanac.computeDay for the twilight marker, and
 * CalendarController.buildTimeItem through reflection for rounding.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * The rows of the day screen: sun times, the daily Talmud pages, time formatting, candle lighting
 * and the summer time modes.
 */
public class DayScreenTest {
    /**
     * Indexes into the theme's city table, as the London lookup in the twilight test shows.
     */
    static final int JERUSALEM = 0, HAIFA = 2, LONDON = 9, NEW_YORK = 10;

    /**
     * Emulator.start returns at once while the MIDlet runs, so only the first test waits for
     * startup.
     */
    @Before
    public void startMidlet() throws Exception {
        Emulator.start();
    }

    /** the text of the day screen of a civil date in a city */
    static String day(int city, int day, int month, int year) throws Exception {
        // Converts the civil date to Hebrew, then lets JobsTest select the city and date and
        // return the resulting screen.
        HebrewDate date = HebrewHolidays.civilToHebrew(new HebrewDate(day, month, year), new PersianCalendar());
        return Emulator.text(JobsTest.chooseCity(city, date));
    }

    private static void assertRow(String row, String text) {
        // Matching between two newlines requires the whole row, and the > 0 check also means a row
        // in the very first line is never found.
        assertTrue(text, text.indexOf("\n" + row + "\n") > 0);
    }

    private static String talmud(String tractate, int page) {
        return tractate + " " + HebrewHolidays.toHebrewNumeral(page);
    }

    /**
     * The checks allow the published times a margin: Jerusalem's sunset is 16:38 against a
     * published 16:39.
     */
    @Test
    public void sunTimesMatchPublishedTimesWithinTwoMinutes() throws Exception {
        // standard time; published: Jerusalem 17 Dec 2026 06:33 and 16:39, New York 21 Jun 2026
        // 05:25 and 20:31 daylight time, that is 04:25 and 19:31 standard time
        String jerusalem = day(JERUSALEM, 17, 12, 2026);
        assertRow("Sunrise: 06:33", jerusalem);
        assertRow("Sunset: 16:38", jerusalem);
        assertRow("Midday: 11:35", jerusalem);
        String newYork = day(NEW_YORK, 21, 6, 2026);
        assertRow("Sunrise: 04:25", newYork);
        assertRow("Sunset: 19:31", newYork);
        assertRow("Midday: 11:58", newYork);
        // Puts the shared city and date back for the tests that follow.
        JobsTest.chooseCity(JERUSALEM, JobsTest.TEVET_7);
    }

    @Test
    public void aTwilightTheSunNeverReachesShowsADash() throws Exception {
        // Where twilight never reaches the required depth, Times holds 1E89 and the row shows a
        // dash. The Tefillin row then has no dash, while sunrise is still shown.
        String london = day(LONDON, 21, 6, 2026);
        assertRow("Dawn (90 min): -", london);
        assertRow("Dawn (72 min): -", london);
        assertTrue(london, london.indexOf("Tefillin: -") < 0 && london.indexOf("Sunrise: 03:42") > 0);
        Times times = Almanac.computeDay(JobsTest.theme().cities[LONDON], new HebrewDate(21, 6, 2026), false);
        assertEquals(1E89, times.twilight19, 0);
        assertEquals(1E89, times.dawn72, 0);
        JobsTest.chooseCity(JERUSALEM, JobsTest.TEVET_7);
    }

    @Test
    public void bavliPageCrossesTractatesAndCountsKinimTamidMidotOnFromMeilah() throws Exception {
        // Niddah 73 ends a cycle and the next day starts at Berachot 2. From Meilah the page
        // number keeps counting through Kinnim, Tamid and Middot, 22 up to 34, before Niddah
        // starts again at 2.
        assertRow("Daf yomi: " + talmud("Niddah", 73), day(JERUSALEM, 4, 1, 2020));
        assertRow("Daf yomi: " + talmud("Berachot", 2), day(JERUSALEM, 5, 1, 2020));
        assertRow("Daf yomi: " + talmud("Berachot", 64), day(JERUSALEM, 7, 3, 2020));
        assertRow("Daf yomi: " + talmud("Shabbat", 2), day(JERUSALEM, 8, 3, 2020));
        assertRow("Daf yomi: " + talmud("Meilah", 22), day(JERUSALEM, 12, 3, 2027));
        assertRow("Daf yomi: " + talmud("Kinnim", 23), day(JERUSALEM, 13, 3, 2027));
        assertRow("Daf yomi: " + talmud("Tamid", 26), day(JERUSALEM, 16, 3, 2027));
        assertRow("Daf yomi: " + talmud("Tamid", 33), day(JERUSALEM, 23, 3, 2027));
        assertRow("Daf yomi: " + talmud("Middot", 34), day(JERUSALEM, 24, 3, 2027));
        assertRow("Daf yomi: " + talmud("Niddah", 2), day(JERUSALEM, 28, 3, 2027));
    }

    private static String yerushalmi(String text) {
        // Cuts out the one Yerushalmi row, up to its newline.
        int start = text.indexOf("Yerushalmi: ");
        return text.substring(start, text.indexOf('\n', start));
    }

    @Test
    public void yerushalmiPageStandsStillOnYomKippurAndTishaBeav() throws Exception {
        // Yom Kippur 5787 is 21 September 2026, 9 Av 5786 is 23 July 2026
        String beforeKippur = yerushalmi(day(JERUSALEM, 20, 9, 2026));
        // The page on Yom Kippur matches the day before, and the next day shows another page.
        assertEquals(beforeKippur, yerushalmi(day(JERUSALEM, 21, 9, 2026)));
        String afterKippur = yerushalmi(day(JERUSALEM, 22, 9, 2026));
        assertFalse(beforeKippur.equals(afterKippur));
        String beforeAv = yerushalmi(day(JERUSALEM, 22, 7, 2026));
        assertEquals(beforeAv, yerushalmi(day(JERUSALEM, 23, 7, 2026)));
        assertFalse(beforeAv.equals(yerushalmi(day(JERUSALEM, 24, 7, 2026))));
        assertEquals("Yerushalmi: " + talmud("Avodah Zarah", 2), yerushalmi(day(JERUSALEM, 17, 12, 2026)));
        assertEquals("Yerushalmi: " + talmud("Avodah Zarah", 3), yerushalmi(day(JERUSALEM, 18, 12, 2026)));
    }

    private static String time(double hours) throws Exception {
        // buildTimeItem takes a label, a Julian day and a zone offset, and returns the item's text
        // as label: HH:MM.
        Method build = CalendarController.class.getDeclaredMethod("buildTimeItem", String.class, double.class, double.class);
        build.setAccessible(true);
        // a Julian day at midnight UT plus the hours, shown at UTC+0
        Widget item = (Widget) build.invoke(null, "x", new Double(2461000.5 + hours / 24), new Double(0));
        return item.getText();
    }

    @Test
    public void timesRoundToTheMinuteAndCarryIntoTheHour() throws Exception {
        // 29.5 seconds rounds down and 30.5 rounds up; 05:59:33 rounds into the hour as 06:00.
        assertEquals("x: 05:10", time(5 + 10 / 60.0 + 29.5 / 3600));
        assertEquals("x: 05:11", time(5 + 10 / 60.0 + 30.5 / 3600));
        assertEquals("x: 06:00", time(5 + 59 / 60.0 + 33 / 3600.0));
        assertEquals("x: 14:05", time(14 + 5 / 60.0 + 1 / 3600.0));
        // A value this far out shows a dash instead of a time.
        assertEquals("x: -", time(2e10 * 24));
    }

    @Test
    public void candlesAreLitOnFridayAndHolidayEveButNotOnHolidayOrShabbat() throws Exception {
        // Friday 18 Dec 2026 in Jerusalem: 40 minutes before the sunset seen from its height
        String friday = day(JERUSALEM, 18, 12, 2026);
        // Candle lighting is 16:43 minus 40 minutes, which is 16:03; Shabbat, the next day, has no
        // row.
        assertRow("Sunset from height: 16:43", friday);
        assertRow("Candle lighting: 16:03", friday);
        assertTrue(day(JERUSALEM, 19, 12, 2026).indexOf("Candle lighting") < 0);
        // Erev Pesach 5786 is Wednesday 1 April 2026; the first day is no eve
        String erevPesach = day(JERUSALEM, 1, 4, 2026);
        assertRow("Holiday: Erev Pesach", erevPesach);
        assertTrue(erevPesach.indexOf("Candle lighting") > 0);
        // The first festival day is not an eve, so it has no candle row.
        assertTrue(day(JERUSALEM, 2, 4, 2026).indexOf("Candle lighting") < 0);
        // Haifa lights 30 minutes before plain sunset
        String haifa = day(HAIFA, 18, 12, 2026);
        // The offset 8 skips "Sunset: ". HH:MM becomes minutes, 30 are subtracted, and the hour is
        // printed unpadded.
        int sunset = haifa.indexOf("Sunset: ") + 8;
        int minutes = Integer.parseInt(haifa.substring(sunset, sunset + 2)) * 60 + Integer.parseInt(haifa.substring(sunset + 3, sunset + 5)) - 30;
        assertRow("Candle lighting: " + minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60, haifa);
        JobsTest.chooseCity(JERUSALEM, JobsTest.TEVET_7);
    }

    @Test
    public void summerTimeFollowsTheModeAndOnlyIsraelGetsItInAuto() throws Exception {
        // Israel in July shows the summer icon and a 05:3x sunrise. After stepDstMode(1) the
        // winter icon appears and sunrise is an hour earlier.
        String summer = day(JERUSALEM, 1, 7, 2026);
        assertSame(JobsTest.theme().dlsSummerIcon, MainCanvas.bottomScreen().getLeadingItem().leftItems.elementAt(0));
        assertTrue(summer, summer.indexOf("Sunrise: 05:3") > 0);
        String off = Emulator.text(JobsTest.stepDstMode(1));
        assertSame(JobsTest.theme().dlsWinterIcon, MainCanvas.bottomScreen().getLeadingItem().leftItems.elementAt(0));
        assertTrue(off, off.indexOf("Sunrise: 04:3") > 0);
        JobsTest.stepDstMode(2);
        // After stepDstMode(2), London keeps the winter icon and a sunrise before 04:00.
        String london = day(LONDON, 1, 7, 2026);
        assertSame(JobsTest.theme().dlsWinterIcon, MainCanvas.bottomScreen().getLeadingItem().leftItems.elementAt(0));
        assertTrue(london, london.indexOf("Sunrise: 03:") > 0);
        JobsTest.chooseCity(JERUSALEM, JobsTest.TEVET_7);
    }
}
