/*
 * Runs the MIDlet's jobs end to end through Emulator: startup, the day screen, the menu, the date
 * picker, choosing a city, the DST setting, about and help, back, exit and restart, the error
 * alert, the ad footer, text entry and repaints. Tests drive the program by sending Events with
 * numeric type codes and by pressing keys. They read results from MainCanvas's screen stack and
 * from the record store "AppRS". That store keeps its records across Emulator.start, so tests that
 * change the city or DST mode set them back before they end. chooseCity and TEVET_7 are shared
 * with ItemListTest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.aldenex.Midlet;

/**
 * One test a job of the MIDlet, driven as the program drives itself: events, keys and screens.
 */
public class JobsTest {
    /** 7 Tevet 5787, Thursday 17 December 2026 */
    static final HebrewDate TEVET_7 = new HebrewDate(7, 10, 5787);

    @Before
    public void startMidlet() throws Exception {
        Emulator.start();
    }

    /**
     * Tests compare icons, colors and backgrounds against this object by identity.
     */
    static CalendarScreen theme() {
        return (CalendarScreen) MainCanvas.config;
    }

    /** chooses a city from the city list, as the menu's entry does */
    static ItemList chooseCity(int index, HebrewDate date) throws Exception {
        Emulator.send(new Event((byte) -3, date));
        // The second event carries the city index, boxed, and the date in an Object array. The
        // helper returns whatever screen ends up at the bottom of the stack.
        Emulator.send(new Event((byte) 3, new Object[] {new Integer(index), date}));
        return MainCanvas.bottomScreen();
    }

    /** opens the settings from the day screen's menu and steps the DST mode right, then saves */
    static ItemList stepDstMode(int steps) throws Exception {
        // SOFT_LEFT opens the menu, two DOWNs reach its third entry (Settings in the menu test),
        // and SOFT_LEFT opens it. The backKey of -5 confirms that screen before any stepping.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(-5, MainCanvas.bottomScreen().backKey);
        // Each RIGHT steps the DST mode once, and the last SOFT_LEFT saves. In the DST test, 2
        // steps from the default store "2" and 1 more step stores "0", so the mode cycles through
        // three values.
        for (int i = 0; i < steps; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        return MainCanvas.bottomScreen();
    }

    static String record(int index) throws Exception {
        // Opens AppRS without creating it. MIDP record IDs start at 1, so the record at index 0 is
        // ID 1. The finally block closes the store even when getRecord throws.
        RecordStore store = RecordStore.openRecordStore("AppRS", false);
        try {
            return new String(store.getRecord(index + 1));
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void startShowsTodaysDayScreen() throws Exception {
        // The indexing below reads currentDate as {year, month, day}, so 17 December 2026 would be
        // {2026, 12, 17}, shown as "17/12/2026".
        int[] now = CharClass.currentDate();
        HebrewDate today = HebrewHolidays.civilToHebrew(new HebrewDate(now[2], now[1], now[0]), new PersianCalendar());
        String text = Emulator.startScreen;
        // indexOf > 0 also requires that the match is not at the very start of the text.
        assertTrue(text, text.indexOf(HebrewHolidays.getMonthName(today.month, today.year)) > 0);
        assertTrue(text, text.indexOf("\n" + now[2] + "/" + now[1] + "/" + now[0] + "\n") > 0);
        // without a settings file every setting keeps its default, a digit key no letters
        assertEquals("", new AppConfig("/missing.properties").keyCharMaps[0].get(theme().keyCodes[2]));
    }

    @Test
    public void dayScreenListsDateTalmudAndTimes() throws Exception {
        // Sunrise and sunset are matched only up to the tens digit of the minutes, such as "06:3".
        // On this date neither a holiday nor candle lighting may appear.
        ItemList day = chooseCity(0, TEVET_7);
        String text = Emulator.text(day);
        assertTrue(text, text.startsWith("Jerusalem\n\u05d6' Tevet \u05d4'\u05ea\u05e9\u05e4\u05d6\n17/12/2026\n"));
        assertTrue(text, text.indexOf("Daf yomi: Arachin \u05dc'\n") > 0);
        assertTrue(text, text.indexOf("Sunrise: 06:3") > 0);
        assertTrue(text, text.indexOf("Sunset: 16:3") > 0);
        assertTrue(text, text.indexOf("Holiday") < 0);
        assertTrue(text, text.indexOf("Candle lighting") < 0);
        // Checks by identity that the winter DST icon is the title's first left item, the
        // civil-date line has its own background, and the header uses the theme background.
        Widget title = day.getLeadingItem();
        assertSame(theme().dlsWinterIcon, title.leftItems.elementAt(0));
        assertSame(theme().gregorianDateBg, ((Widget) day.leadingItems.elementAt(1)).background);
        assertSame(theme().themeBg, day.header);
        assertNotNull(theme().skBackground);
    }

    @Test
    public void menuPopupOffersFiveEntriesAndOpensTheChosenOne() throws Exception {
        Emulator.dayScreen(TEVET_7);
        Emulator.key(Emulator.SOFT_LEFT);
        ItemList popup = MainCanvas.peekScreen();
        assertTrue(popup instanceof SelectionScreen);
        assertEquals("Select date\nSelect city\nSettings\nAbout\nHelp\n", Emulator.text(popup));
        Emulator.key(Emulator.DOWN);
        // DOWN then SOFT_LEFT opens the second entry, Select city, whose screen has backKey -3.
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(-3, MainCanvas.peekScreen().backKey);
    }

    @Test
    public void datePickerBuildsWeeksMarksTodayAndOpensTheChosenDay() throws Exception {
        int[] now = CharClass.currentDate();
        HebrewDate today = HebrewHolidays.civilToHebrew(new HebrewDate(now[2], now[1], now[0]), new PersianCalendar());
        Emulator.dayScreen(today);
        Emulator.key(Emulator.SOFT_LEFT);
        // The two SOFT_LEFTs open the menu and then its first entry, Select date.
        Emulator.key(Emulator.SOFT_LEFT);
        ItemList picker = MainCanvas.bottomScreen();
        assertEquals(-2, picker.backKey);
        // Item 1 is the month grid, and each row must hold 7 cells.
        ItemCarousel grid = (ItemCarousel) picker.items.elementAt(1);
        int todays = 0;
        int others = 0;
        for (int row = 0; row < grid.items.length; row++) {
            assertEquals(7, grid.items[row].items.length);
            for (int col = 0; col < 7; col++) {
                Widget cell = grid.items[row].items[col];
                // Exactly one cell may be colored as today, and each cell outside the month as
                // not-current. For example, 5 rows and a 30-day month give 35 - 30 = 5 such cells.
                if (cell.normalColor == theme().todayDateTextColor) {
                    todays++;
                } else if (cell.normalColor == theme().notCurrentMonthDateTextColor) {
                    others++;
                }
            }
        }
        assertEquals(1, todays);
        int length = PersianCalendar.monthLength(today.month, today.year);
        assertEquals(grid.items.length * 7 - length, others);

        // SELECT opens the focused cell, today, as a day screen with backKey -4.
        Emulator.key(Emulator.SELECT);
        ItemList day = MainCanvas.bottomScreen();
        assertEquals(-4, day.backKey);
        assertTrue(Emulator.text(day).indexOf(now[2] + "/" + now[1] + "/" + now[0]) > 0);

        // The picker is reopened, then six UPs and a LEFT must leave it on the next month, whose
        // name is the first item.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.LEFT);
        // Month 12 in a non-leap year gives 1, month 12 in a leap year gives 13, and month 13
        // gives 1. The expected year is one higher only when today's month is 6.
        int next = today.month == 12 && !HebrewHolidays.isLeapYear(today.year) || today.month == 13 ? 1 : today.month + 1;
        ItemList nextMonth = MainCanvas.bottomScreen();
        assertEquals(HebrewHolidays.getMonthName(next, today.month == 6 ? today.year + 1 : today.year),
                ((Widget) nextMonth.items.elementAt(0)).getText());
    }

    @Test
    public void choosingACityOpensItsDayScreenAndStoresIt() throws Exception {
        // City 2 gives Haifa, and its index is stored as the text "2" in record ID 1.
        ItemList day = chooseCity(2, TEVET_7);
        assertEquals(-4, day.backKey);
        assertTrue(Emulator.text(day).startsWith("Haifa\n"));
        assertEquals("2", record(0));
        chooseCity(0, TEVET_7);
    }

    @Test
    public void dstSettingCyclesAndSaveShiftsTheTimes() throws Exception {
        // The default mode gives sunrise at 06:3x. Two steps store "2", move sunrise an hour later
        // and switch to the summer icon. One more step wraps to "0", and the text equals the
        // winter text again on this December date.
        String winter = Emulator.text(chooseCity(0, TEVET_7));
        assertTrue(winter, winter.indexOf("Sunrise: 06:3") > 0);
        String on = Emulator.text(stepDstMode(2));
        assertTrue(on, on.indexOf("Sunrise: 07:3") > 0);
        assertEquals("2", record(1));
        assertSame(theme().dlsSummerIcon, MainCanvas.bottomScreen().getLeadingItem().leftItems.elementAt(0));
        String auto = Emulator.text(stepDstMode(1));
        assertEquals(winter, auto);
        assertEquals("0", record(1));
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsText() throws Exception {
        // Events -6 and -7 open About and Help directly, without the menu.
        Emulator.send(new Event((byte) -6));
        String about = Emulator.text(MainCanvas.bottomScreen());
        assertTrue(about, about.startsWith("About\n") && about.indexOf("Version 1.0.0") > 0);
        Emulator.send(new Event((byte) -7));
        assertTrue(Emulator.text(MainCanvas.bottomScreen()).startsWith("Help\nMenu: "));
    }

    @Test
    public void backReturnsToThePreviousScreen() throws Exception {
        ItemList day = Emulator.dayScreen(TEVET_7);
        Emulator.send(new Event((byte) -7));
        // SOFT_RIGHT on Help returns to the same day-screen instance.
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(day, MainCanvas.bottomScreen());
    }

    @Test
    public void exitStoresStateAndANewStartRestoresIt() throws Exception {
        chooseCity(3, TEVET_7);
        stepDstMode(2);
        // The engine thread is read before exit so the wait can check that it has ended.
        final Thread engine = (Thread) Emulator.field(MainCanvas.class, "engine").get(null);
        Emulator.key(Emulator.SOFT_RIGHT);
        // Exit must clear Midlet.instance, stop the engine thread and, as asserted next, null the
        // config.
        Emulator.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Midlet.instance == null && !engine.isAlive());
            }
        });
        assertNull(MainCanvas.config);

        // The restart reads the stored city (Modiin Illit) and DST mode back. The steps after it
        // restore mode 0 and city 0.
        Emulator.start();
        ItemList day = MainCanvas.bottomScreen();
        assertTrue(Emulator.text(day).startsWith("Modiin Illit\n"));
        assertSame(theme().dlsSummerIcon, day.getLeadingItem().leftItems.elementAt(0));
        stepDstMode(1);
        chooseCity(0, TEVET_7);
    }

    @Test
    public void errorAlertOpensAndItsOkGoesBack() throws Exception {
        ItemList day = Emulator.dayScreen(TEVET_7);
        // The alert has backKey -101 and shows the title and the message, and SOFT_RIGHT on it
        // returns to the day screen.
        CalendarController.showError("Something failed");
        ItemList alert = MainCanvas.bottomScreen();
        assertEquals(-101, alert.backKey);
        assertEquals("Error\nSomething failed\n", Emulator.text(alert));
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame(day, MainCanvas.bottomScreen());
    }

    @Test
    public void adFooterShowsTheStandInsBannerAndOpensItsLink() throws Exception {
        final Vector requests = new Vector();
        // Collects the text of each MicroEmulator message; the opened link is expected to appear
        // among them.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.addElement(text);
            }
        });
        final ItemList day = Emulator.dayScreen(TEVET_7);
        // AdServer gives client id 1000 to the first request that has no cid or a cid of -1, so
        // the log must show it once the footer has an action.
        Emulator.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(day.footer.action != null && Emulator.adLog.indexOf("cid=1000") > 0);
            }
        });
        String log = Emulator.adLog.toString();
        // The request carries aid, po and the screen's width and height from config.
        assertTrue(log, log.indexOf("aid=calendar_demo") > 0 && log.indexOf("po=551") > 0);
        assertTrue(log, log.indexOf("w=" + MainCanvas.config.screenWidth) > 0 && log.indexOf("h=" + MainCanvas.config.screenHeight) > 0);
        Event open = day.footer.action;
        // The footer's action is an Event of type 14. Its first argument is the click URL, which
        // the server builds as base + "/click?aid=" + aid.
        assertEquals(14, open.type);
        assertTrue((String) open.args[0], ((String) open.args[0]).endsWith("/click?aid=calendar_demo"));
        assertSame(MainCanvas.config.backgroundBrush, day.footer.background);

        // With focus index -1, SELECT is expected to act on the footer and open its link. The
        // MIDlet must still be running afterwards.
        day.setFocusIndex(-1);
        Emulator.key(Emulator.SELECT);
        Emulator.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(requests.toString().indexOf("/click?aid=calendar_demo") > 0);
            }
        });
        assertNotNull(Midlet.instance);
    }

    @Test
    public void textBoxWritesBackAndBackspaceDeletes() throws Exception {
        ItemList day = Emulator.dayScreen(TEVET_7);
        Widget field = new Widget();
        field.setText("old");
        // Event -100 takes the target widget, the title "Edit" and two numbers, and opens a
        // TextBoxScreen filled with the widget's text.
        Emulator.send(new Event((byte) -100, new Object[] {field, "Edit", new Integer(20), new Integer(0)}));
        TextBoxScreen box = (TextBoxScreen) Emulator.current();
        assertEquals("old", box.getString());
        box.setString("new text");
        // Calling commandAction with the okCommand read by reflection stands for pressing OK. It
        // writes the text back, keeps the day screen, and the display returns to MainCanvas.
        box.commandAction((Command) Emulator.field(TextBoxScreen.class, "okCommand").get(box), box);
        assertEquals("new text", field.getText());
        assertSame(day, MainCanvas.bottomScreen());
        Emulator.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(Emulator.current() == MainCanvas.getInstance());
            }
        });

        MultiTapField multiTap = new MultiTapField();
        multiTap.setText("abc");
        // Event 100 deletes the last character of the MultiTapField, so "abc" becomes "ab".
        Emulator.send(new Event((byte) 100, multiTap));
        assertEquals("ab", multiTap.getText());
    }

    @Test
    public void resumeAndMessage101RepaintTheWholeScreen() throws Exception {
        final int[] fullPaints = new int[1];
        // Counts only paints made while painted is false, that is full repaints. The counts must
        // reach 1 after refresh, 2 after pause and resume, and 3 after Event 101.
        ItemList probe = new ItemList() {
            void paint(int x, int y, int width, int height, Graphics g) {
                if (!painted) {
                    fullPaints[0]++;
                }
                super.paint(x, y, width, height, g);
            }
        };
        MainCanvas.pushScreen(probe);
        MainCanvas.refresh();
        waitForFullPaints(fullPaints, 1);
        Midlet.instance.pauseApp();
        Midlet.instance.startApp();
        waitForFullPaints(fullPaints, 2);
        Emulator.send(new Event((byte) 101));
        waitForFullPaints(fullPaints, 3);
        Emulator.dayScreen(TEVET_7);
    }

    private static void waitForFullPaints(final int[] fullPaints, final int count) throws Exception {
        Emulator.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(fullPaints[0] >= count);
            }
        });
    }
}
