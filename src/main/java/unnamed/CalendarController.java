/*
 * Routes every Event passed to onMessage through one static dispatcher. Negative event types build
 * a new ItemList screen and push it on MainCanvas, while non-negative types perform actions that
 * mostly end by sending another event. A typical run goes from the splash screen (-1), which loads
 * saved preferences and computes today, to action 4, which lists holidays and requests the
 * day-detail screen (-4). That screen's menu leads to the month grid (2, then -2), location choice
 * (-3, then 3) and settings (-5, then 6 and 7). All state is static and shared: the back history,
 * the theme read from MainCanvas.config, today, the chosen city index and the summer-time mode;
 * the last two are written to a record store by saveState and read back on the splash screen. The
 * private builders read theme, so they only work after handleCommand has set it.
 */
package unnamed;

import com.aldenex.Midlet;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * Interaction controller for the calendar MIDlet.
 * Drives calendar navigation, screen transitions, and state persistence.
 */
public final class CalendarController implements MessageListener {

    /** Navigation history for back actions. */
    public static Stack backStack = new Stack();

    /** Application configuration and theme. */
    private static CalendarScreen theme = null;

    /** Record store name for persisting user preferences. */
    private static String recordStoreName = "AppRS";

    /** Event that returns to the previous screen. */
    private static Event backAction = new Event((byte) 102);

    /** Today's date, set on the splash screen. */
    private static HebrewDate today = null;

    /** Index of the selected city location. */
    private static int locationIndex = 0;

    /** Daylight-saving time mode: 0=auto, 1=off, 2=on. */
    private static int dlsOption;

    /**
     * These are the dlsOption values that force summer time off or on in isSummerTime; any other
     * value, including the int default 0, selects the automatic rule.
     */
    private static final byte DLS_OFF = 1;
    private static final byte DLS_ON = 2;

    /**
     * Dispatches one event by its type byte, and the layout of args depends on that type. Any
     * exception, such as a ClassCastException from mismatched args, is caught at the end, so a
     * failing event is dropped without any visible effect.
     */
    private static void handleCommand(Event event) {
        // theme is reloaded on every event, so the config must be a CalendarScreen.
        theme = (CalendarScreen) MainCanvas.config;
        try {
            // Negative types represent screen-level events
            if (event.type < 0) {
                byte screenType = event.type;
                ItemList newScreen = new ItemList();
                // backKey records which screen type built this list. Later code compares it to
                // recognise the same kind of screen: focus carry-over here, the guard in action 3
                // and the month heading refresh in action 102.
                newScreen.backKey = screenType;
                int savedFocus = -1;
                ItemList currentScreen;
                if ((currentScreen = MainCanvas.bottomScreen()) != null) {
                    // When the same kind of screen is rebuilt, such as moving to another month on
                    // the grid, the focused position is kept. It is applied after the switch, and
                    // only when newScreen.dirty is not set.
                    if (screenType == currentScreen.backKey) {
                        savedFocus = currentScreen.focusIndex;
                    }
                    // Only enabled screens enter the history, so a screen left with enabled false,
                    // such as a dialog or the splash, is not pushed when another screen is built
                    // over it.
                    if (currentScreen.enabled) {
                        backStack.push(currentScreen);
                    }
                }
                Widget titleWidget;
                switch (screenType) {
                    // Generic dialog. Its args are title, body, left event, right event, left
                    // label and right label, in that order, and each may be null.
                    case -101:
                        newScreen.enabled = false;
                        newScreen.header = theme.themeBg;
                        String title = (String) event.args[0];
                        String body = (String) event.args[1];
                        Event leftAction = (Event) event.args[2];
                        Event rightAction = (Event) event.args[3];
                        String leftLabel = (String) event.args[4];
                        String rightLabel = (String) event.args[5];
                        // Title and body are optional; a null one adds no widget at all.
                        if (title != null) {
                            (titleWidget = new Widget()).setText(title);
                            titleWidget.setTextAlign((byte) 16);
                            titleWidget.normalColor = theme.themeTextColor;
                            titleWidget.setFont(theme.fontLarge);
                            titleWidget.setPaddingTop(theme.itemsSeparator);
                            newScreen.addLeadingItem(titleWidget);
                        }
                        if (body != null) {
                            (titleWidget = new Widget()).setText(body);
                            titleWidget.setTextAlign((byte) 48);
                            titleWidget.normalColor = theme.themeTextColor;
                            titleWidget.setPaddingTop(theme.itemsSeparator);
                            newScreen.addItem(titleWidget);
                        }
                        // With both events set, two soft keys appear, with no and yes as default
                        // labels. Otherwise a single key appears, labelled ok by default, that
                        // runs backAction when no left event is given; showAlert relies on this.
                        if (leftAction != null && rightAction != null) {
                            newScreen.setSoftAction(leftLabel != null ? leftLabel : CharClass.getString("sk.no"), leftAction, false);
                            newScreen.setSoftAction(rightLabel != null ? rightLabel : CharClass.getString("sk.yes"), rightAction, true);
                        } else {
                            newScreen.setSoftAction(leftLabel != null ? leftLabel : CharClass.getString("sk.ok"), leftAction != null ? leftAction : backAction, false);
                        }
                        break;

                    // Text entry. A TextBoxScreen is set directly on the Display instead of being
                    // shown as an ItemList. Its args are a widget, a string, two Integers and an
                    // optional Event at index 4.
                    case -100:
                        ItemList previousScreen;
                        // If the top screen already has backKey -100, backStack is popped and the
                        // method returns before pushScreen, so no new screen is shown.
                        if ((previousScreen = MainCanvas.peekScreen()).backKey == -100) {
                            backStack.pop();
                            return;
                        }
                        newScreen.enabled = false;
                        // Index 4 is read only when args has more than four entries, so callers
                        // may leave out the final event.
                        Display.getDisplay(Midlet.instance).setCurrent(new TextBoxScreen((Widget) event.args[0], (String) event.args[1], (Integer) event.args[2], (Integer) event.args[3], previousScreen, (event.args == null ? 0 : event.args.length) > 4 ? (Event) event.args[4] : null));
                        break;

                    // Help screen with a heading, the localized help text and a single back key.
                    case -7:
                        newScreen.header = theme.themeBg;
                        (titleWidget = new Widget()).setText(CharClass.getString("help_scr.title"));
                        titleWidget.setTextAlign((byte) 16);
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setBackground(theme.headerBg);
                        titleWidget.layoutFlags = 0;
                        newScreen.addLeadingItem(titleWidget);
                        (titleWidget = new Widget()).setText(CharClass.getString("help_scr.help_text"));
                        titleWidget.setTextAlign((byte) 32);
                        titleWidget.normalColor = theme.themeTextColor;
                        newScreen.addItem(titleWidget);
                        newScreen.setSoftAction(CharClass.getString("sk.back"), backAction, false);
                        break;

                    // About screen; the about text is formatted with theme.appVersion as its only
                    // argument.
                    case -6:
                        newScreen.header = theme.themeBg;
                        (titleWidget = new Widget()).setText(CharClass.getString("about_scr.title"));
                        titleWidget.setTextAlign((byte) 16);
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setBackground(theme.headerBg);
                        titleWidget.layoutFlags = 0;
                        newScreen.addLeadingItem(titleWidget);
                        (titleWidget = new Widget()).setText(CharClass.getString("about_scr.about_text", new String[]{theme.appVersion}));
                        titleWidget.setTextAlign((byte) 48);
                        titleWidget.normalColor = theme.themeTextColor;
                        titleWidget.setPaddingTop(theme.itemsSeparator);
                        newScreen.addItem(titleWidget);
                        newScreen.setSoftAction(CharClass.getString("sk.back"), backAction, false);
                        break;

                    // Settings screen. args[0] is the event that opened the day screen (passed
                    // from the menu), and the save key sends it again after saving.
                    case -5:
                        Event destInfo = (Event) event.args[0];
                        newScreen.header = theme.themeBg;
                        (titleWidget = new Widget()).setText(CharClass.getString("settings_scr.title"));
                        titleWidget.setTextAlign((byte) 16);
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setBackground(theme.headerBg);
                        titleWidget.layoutFlags = 0;
                        titleWidget.setPaddingBottom(theme.itemsSeparator);
                        newScreen.addLeadingItem(titleWidget);
                        (titleWidget = new Widget()).setText(CharClass.getString("settings_scr.dls_label"));
                        titleWidget.normalColor = theme.themeTextColor;
                        titleWidget.setPaddingBottom(theme.itemsSeparator / 2);
                        newScreen.addItem(titleWidget);
                        // The shown choice is the localized string under the key
                        // settings_scr.dls_option_ followed by dlsOption, e.g.
                        // settings_scr.dls_option_2 when summer time is forced on. Action 6
                        // matches against these same keys.
                        StringBuffer sb = new StringBuffer("settings_scr.dls_option_").append(dlsOption);
                        (titleWidget = new Widget()).setText(CharClass.getString(sb.toString()));
                        titleWidget.setBackground(theme.arrowsItemBg);
                        titleWidget.selectedBackground = theme.arrowsItemFocusedBg;
                        titleWidget.setFocusable(true);
                        titleWidget.setSizeFixed();
                        titleWidget.layoutFlags = 0;
                        titleWidget.setTextAlign((byte) 16);
                        if (theme.arrowPlaceholder != null) {
                            titleWidget.addLeftItem(theme.arrowPlaceholder);
                            titleWidget.addRightItem(theme.arrowPlaceholder);
                        }
                        // Both arrow keys send action 6 with the widget itself, the key prefix and
                        // an option count of 3, which covers dlsOption values 0 to 2. The right
                        // key steps forward and the left key steps backward.
                        titleWidget.rightKeyAction = new Event((byte) 6, new Object[]{Boolean.TRUE, titleWidget, "settings_scr.dls_option_", new Integer(3)});
                        titleWidget.leftKeyAction = new Event((byte) 6, new Object[]{Boolean.FALSE, titleWidget, "settings_scr.dls_option_", new Integer(3)});
                        newScreen.addItem(titleWidget);
                        newScreen.setSoftAction(CharClass.getString("sk.back"), backAction, false);
                        newScreen.setSoftAction(CharClass.getString("sk.save"), new Event((byte) 7, destInfo), true);
                        break;

                    // Day details. Its args are the Hebrew date and its Vector of holiday keys, as
                    // produced by action 4 or by a grid cell.
                    case -4:
                        HebrewDate targetDate = (HebrewDate) event.args[0];
                        // The civil date feeds the summer-time check, Almanac and the date header,
                        // while the Hebrew fields label the title.
                        HebrewDate civilDate = HebrewHolidays.hebrewToCivil(targetDate, new PersianCalendar());
                        String dayStr = HebrewHolidays.toHebrewNumeral(targetDate.day);
                        String monthStr = HebrewHolidays.getMonthName(targetDate.month, targetDate.year);
                        String yearStr = HebrewHolidays.toHebrewNumeral(targetDate.year);
                        newScreen.header = theme.themeBg;
                        newScreen.wrapFocus = false;
                        CityLocation loc = theme.cities[locationIndex];
                        // The title has the city name on one line and the formatted Hebrew date
                        // below, with day and year as Hebrew numerals.
                        StringBuffer titleBuf = (new StringBuffer(loc.name)).append("\n").append(CharClass.getString("jewish_day_details.screen.title", new String[]{dayStr, monthStr, yearStr}));
                        (titleWidget = new Widget()).setBackground(theme.headerBg);
                        titleWidget.setText(titleBuf.toString());
                        titleWidget.setTextAlign((byte) 48);
                        titleWidget.setFont(theme.fontLarge);
                        // isSummerTime picks the icon here and is called again for Almanac below
                        // with the same inputs, so the icon and the times agree.
                        titleWidget.addLeftItem(isSummerTime(civilDate, loc) ? theme.dlsSummerIcon : theme.dlsWinterIcon);
                        titleWidget.addRightItem(theme.dlsIconPlaceholder);
                        titleWidget.layoutFlags = 0;
                        newScreen.addLeadingItem(titleWidget);
                        Vector holidays = (Vector) event.args[1];
                        // Holiday keys are localized and joined with commas, so two keys give "A,
                        // B". With no keys, the holiday row is left out.
                        if (!holidays.isEmpty()) {
                            StringBuffer holidayBuf = new StringBuffer(CharClass.getString((String) holidays.firstElement()));
                            int holidayCount = holidays.size();
                            if (holidayCount > 1) {
                                for (int i = 1; i < holidayCount; i++) {
                                    holidayBuf.append(", ").append(CharClass.getString((String) holidays.elementAt(i)));
                                }
                            }
                            newScreen.addItem(buildInfoItem("jewish_day_details.screen.holidays.title", holidayBuf.toString(), false));
                        }
                        Times times = Almanac.computeDay(loc, civilDate, isSummerTime(civilDate, loc));
                        buildDayDetails(newScreen, times, loc, holidays, targetDate, civilDate);
                        // The footer has a fixed height of adBannerHeight and uses the plain
                        // background brush. It is made focusable and takes focus.
                        Widget footer = new Widget();
                        footer.setBackground(theme.backgroundBrush);
                        footer.selectedBackground = theme.backgroundBrush;
                        footer.minHeight = theme.adBannerHeight;
                        footer.highlighted = true;
                        footer.layoutFlags = 0;
                        footer.setSizeFixed();
                        footer.setFocusable(true);
                        footer.setFocused(true);
                        newScreen.footer = footer;
                        newScreen.setSoftAction(CharClass.getString("sk.exit"), new Event((byte) 103), false);
                        // Passing null as the event turns this key into a menu, whose entries are
                        // added just below.
                        Widget softKey = newScreen.setSoftAction(CharClass.getString("sk.menu"), null, true);
                        // Select date always opens today's month. Action 2 reads only args[1] and
                        // args[2], so the day in args[0] is not used there.
                        Event calSeries = new Event((byte) 2, new Object[]{new Integer(today.day), new Integer(today.month), new Integer(today.year)});
                        softKey.addChild(CharClass.getString("sk.select_date"), calSeries);
                        softKey.addChild(CharClass.getString("sk.select_loc"), new Event((byte) -3, targetDate));
                        // The whole current event is passed along, so the settings save can resend
                        // it and rebuild this screen with the new mode.
                        softKey.addChild(CharClass.getString("sk.settings"), new Event((byte) -5, event));
                        softKey.addChild(CharClass.getString("sk.about"), new Event((byte) -6));
                        softKey.addChild(CharClass.getString("sk.help"), new Event((byte) -7));
                        break;

                    // Location list. args[0] is the date being shown; each row carries it in its
                    // event, so the day screen can be rebuilt for the new city.
                    case -3:
                        HebrewDate selectedDate = (HebrewDate) event.args[0];
                        newScreen.header = theme.themeBg;
                        (titleWidget = new Widget()).setText(CharClass.getString("select_location.screen.title"));
                        titleWidget.setTextAlign((byte) 16);
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setBackground(theme.headerBg);
                        titleWidget.layoutFlags = 0;
                        newScreen.addLeadingItem(titleWidget);
                        int cityCount = theme.cities.length;
                        for (int i = 0; i < cityCount; i++) {
                            CityLocation city = theme.cities[i];
                            Widget cityWidget = new Widget();
                            cityWidget.setText(city.name);
                            cityWidget.normalColor = theme.selectLocationTextColor;
                            cityWidget.setFocusable(true);
                            cityWidget.setPaddingTop(2);
                            cityWidget.setPaddingBottom(2);
                            cityWidget.selectedBackground = theme.itemFocusedBg;
                            cityWidget.padding = theme.itemPadding;
                            // Action 3 takes the row index as the new locationIndex. The same
                            // event serves both direct activation and the select soft-key child.
                            Event selectEvent = new Event((byte) 3, new Object[]{new Integer(i), selectedDate});
                            cityWidget.action = selectEvent;
                            cityWidget.createChild(CharClass.getString("sk.select"), selectEvent);
                            newScreen.addItem(cityWidget);
                        }
                        // Focus starts on the city already chosen.
                        newScreen.setFocusIndex(locationIndex);
                        newScreen.setSoftAction(CharClass.getString("sk.back"), backAction, false);
                        break;

                    // Month grid. Its args are the day list built by action 2, padded to whole
                    // weeks, then the month and the year.
                    case -2:
                        newScreen.enabled = false;
                        Vector allDays = (Vector) event.args[0];
                        int month = ((Integer) event.args[1]).intValue();
                        int year = ((Integer) event.args[2]).intValue();
                        CityLocation selectedCity = theme.cities[locationIndex];
                        newScreen.header = theme.themeBg;
                        (titleWidget = new Widget()).setBackground(theme.headerBg);
                        titleWidget.setText(HebrewHolidays.toHebrewNumeral(year));
                        titleWidget.setTextAlign((byte) 16);
                        titleWidget.layoutFlags = 0;
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setPaddingBottom(theme.itemsSeparator);
                        newScreen.addLeadingItem(titleWidget);
                        // Before month 1 comes 12, or 13 in a leap year, and the year drops when
                        // leaving month 7 backward; it rises when leaving month 6 forward. For
                        // example, month 12 of a leap year moves forward to 13, and month 13 moves
                        // forward to 1 of the same year.
                        int prevMonth = month > 1 ? month - 1 : (HebrewHolidays.isLeapYear(year) ? 13 : 12);
                        int prevYear = month != 7 ? year : year - 1;
                        int nextMonth = month < 12 ? month + 1 : (month == 12 ? (HebrewHolidays.isLeapYear(year) ? 13 : 1) : 1);
                        int nextYear = month != 6 ? year : year + 1;
                        Widget monthNav = new Widget();
                        monthNav.enabled = true;
                        monthNav.setBackground(theme.arrowsItemBg);
                        monthNav.selectedBackground = theme.arrowsItemFocusedBg;
                        monthNav.setFocusable(true);
                        monthNav.layoutFlags = 0;
                        monthNav.setText(HebrewHolidays.getMonthName(month, year));
                        monthNav.setTextAlign((byte) 16);
                        monthNav.setFont(theme.fontBold);
                        monthNav.setPaddingBottom(theme.itemsSeparator);
                        monthNav.setSizeFixed();
                        if (theme.arrowPlaceholder != null) {
                            monthNav.addLeftItem(theme.arrowPlaceholder);
                            monthNav.addRightItem(theme.arrowPlaceholder);
                        }
                        newScreen.addItem(monthNav);
                        // The arrows are mirrored: the right key opens the previous month and the
                        // left key the next one. Both go through action 2 with a leading Integer 1
                        // that action 2 ignores.
                        monthNav.rightKeyAction = new Event((byte) 2, new Object[]{new Integer(1), new Integer(prevMonth), new Integer(prevYear)});
                        monthNav.leftKeyAction = new Event((byte) 2, new Object[]{new Integer(1), new Integer(nextMonth), new Integer(nextYear)});
                        int totalDays = allDays.size();
                        // Rows come from dividing by 7, which fits every day because action 2 pads
                        // the list. A 30-day month that starts at weekday index 3 ends at index 4,
                        // giving 3 + 30 + 2 = 35 entries, or 5 rows.
                        Widget[][] dayGrid = new Widget[allDays.size() / 7][7];
                        // Focus starts on today's cell; if today is not in this grid, the carousel
                        // starts at row 0, column 0.
                        int todayRow = 0;
                        int todayCol = 0;
                        for (int i = 0; i < totalDays; i++) {
                            HebrewDate hd = (HebrewDate) allDays.elementAt(i);
                            // Each cell computes its holiday keys now and stores them in its -4
                            // event, so opening a day does not compute them again.
                            Vector holidayIds = HebrewHolidays.listHolidays(hd, new PersianCalendar(), selectedCity.isAbroad);
                            Event dayEvent = new Event((byte) -4, new Object[]{hd, holidayIds});
                            int row = i / 7;
                            int col = i % 7;
                            Widget dayWidget = new Widget();
                            dayWidget.setBackground(theme.calendarItemBg);
                            dayWidget.selectedBackground = theme.calendarItemBgFocused;
                            dayWidget.setText(HebrewHolidays.toHebrewNumeral(hd.day));
                            dayWidget.setTextAlign((byte) 16);
                            dayWidget.setFocusable(true);
                            dayWidget.action = dayEvent;
                            // Today's colour wins over the colour given to padding days from the
                            // neighbouring months.
                            if (hd.compareTo(today) == 0) {
                                dayWidget.normalColor = theme.todayDateTextColor;
                                todayRow = row;
                                todayCol = col;
                            } else if (month != hd.month) {
                                dayWidget.normalColor = theme.notCurrentMonthDateTextColor;
                            }
                            // Any day with at least one holiday key gets the underlined font.
                            if (!holidayIds.isEmpty()) {
                                dayWidget.setFont(theme.fontUnderlined);
                            }
                            dayGrid[row][col] = dayWidget;
                        }
                        ItemCarousel carousel = new ItemCarousel(dayGrid, todayRow, todayCol);
                        carousel.enabled = true;
                        carousel.setFocusable(true);
                        carousel.setSizeFixed();
                        // The select key sends action 5 with the carousel, which resends the event
                        // of the focused cell.
                        carousel.createChild(CharClass.getString("sk.select"), new Event((byte) 5, carousel));
                        newScreen.addItem(carousel);
                        newScreen.setSoftAction(CharClass.getString("sk.cancel"), backAction, false);
                        // This focuses the carousel, the second item added with addItem after the
                        // month selector.
                        newScreen.setFocusIndex(1);
                        break;

                    // Splash screen. It shows the welcome text, restores preferences, computes
                    // today, then starts the ad loader (13) and requests today's details (4).
                    case -1:
                        newScreen.enabled = false;
                        (titleWidget = new Widget()).setText(CharClass.getString("splash_scr.welcome_text"));
                        titleWidget.setTextAlign((byte) 48);
                        titleWidget.setFont(theme.fontLarge);
                        titleWidget.setSizeFixed();
                        titleWidget.setPaddingTop(theme.screenHeight / 3);
                        newScreen.addItem(titleWidget);
                        int[] sysDate = CharClass.currentDate();
                        // Records are read in the order saveState writes them: location index
                        // first, then the summer-time mode.
                        if (CharClass.recordStoreExists(recordStoreName)) {
                            RecordStore rs = CharClass.openStore(recordStoreName, false);
                            byte[][] records = CharClass.readRecords(rs);
                            CharClass.closeStore(rs);
                            try {
                                // If the second record fails to parse, locationIndex keeps its new
                                // value while dlsOption keeps its previous one.
                                locationIndex = Integer.parseInt(new String(records[0]));
                                dlsOption = Integer.parseInt(new String(records[1]));
                            } catch (Throwable ex) {
                                // corrupted or missing data -- use defaults
                            }
                        }
                        // HebrewDate takes day, month and year, as action 2 shows, so sysDate
                        // holds year at 0, month at 1 and day at 2. This civil date is converted
                        // into the Hebrew today.
                        today = HebrewHolidays.civilToHebrew(new HebrewDate(sysDate[2], sysDate[1], sysDate[0]), new PersianCalendar());
                        // Action 4 then builds today's holiday list and asks for the day-detail
                        // screen.
                        MainCanvas.sendMessage(new Event((byte) 13));
                        MainCanvas.sendMessage(new Event((byte) 4, today));
                        break;

                    default:
                        break;
                }
                if (savedFocus != -1 && !newScreen.dirty) {
                    newScreen.setFocusIndex(savedFocus);
                }
                // Every case reaches this push except the early return in case -100; the default
                // case pushes an empty list.
                MainCanvas.pushScreen(newScreen);
                MainCanvas.refresh();
                return;
            }

            // Non-negative types are action events
            switch (event.type) {
                // Builds the day list for a month grid from args[1] (month) and args[2] (year).
                // The month's days are padded to whole weeks with days from the adjacent months,
                // then -2 is requested.
                case 2:
                    int targetMonth = ((Integer) event.args[1]).intValue();
                    int targetYear = ((Integer) event.args[2]).intValue();
                    int monthLength = PersianCalendar.monthLength(targetMonth, targetYear);
                    Vector dayList = new Vector(monthLength);
                    for (int i = 0; i < monthLength; i++) {
                        dayList.addElement(new HebrewDate(i + 1, targetMonth, targetYear));
                    }
                    HebrewDate firstDay = (HebrewDate) dayList.firstElement();
                    int weekDayIdx = HebrewHolidays.weekdayIndex(PersianCalendar.dateToJulianDay(firstDay));
                    // The weekday index of the first day tells how many earlier days to add. Each
                    // is inserted at the front, counting down from the previous month's last day,
                    // so a 29-day previous month with index 2 yields 28 and 29 before day 1.
                    if (weekDayIdx > 0) {
                        // This uses the same previous-month rule as the grid's arrows.
                        int prevMonth = targetMonth > 1 ? targetMonth - 1 : (HebrewHolidays.isLeapYear(targetYear) ? 13 : 12);
                        int prevYear = targetMonth != 7 ? targetYear : targetYear - 1;
                        int prevMonthLen = PersianCalendar.monthLength(prevMonth, prevYear);
                        for (int i = 0; i < weekDayIdx; i++) {
                            dayList.insertElementAt(new HebrewDate(prevMonthLen - i, prevMonth, prevYear), 0);
                        }
                    }
                    HebrewDate lastDay = (HebrewDate) dayList.lastElement();
                    weekDayIdx = HebrewHolidays.weekdayIndex(PersianCalendar.dateToJulianDay(lastDay));
                    // Days 1, 2 and so on of the next month fill the last week; an index of 4 adds
                    // days 1 and 2 for indexes 5 and 6.
                    if (weekDayIdx < 6) {
                        int nextMonth = targetMonth < 12 ? targetMonth + 1 : (targetMonth == 12 ? (HebrewHolidays.isLeapYear(targetYear) ? 13 : 1) : 1);
                        int nextYear = targetMonth != 6 ? targetYear : targetYear + 1;
                        for (int i = weekDayIdx + 1; i < 7; i++) {
                            dayList.addElement(new HebrewDate(i - weekDayIdx, nextMonth, nextYear));
                        }
                    }
                    MainCanvas.sendMessage(new Event((byte) -2, new Object[]{dayList, new Integer(targetMonth), new Integer(targetYear)}));
                    break;

                // A location was chosen. It is acted on only while the location list is the bottom
                // screen; then the choice is saved and the day screen is rebuilt for the date in
                // args[1].
                case 3:
                    HebrewDate selDate = (HebrewDate) event.args[1];
                    if (MainCanvas.bottomScreen().backKey == -3) {
                        locationIndex = ((Integer) event.args[0]).intValue();
                        saveState();
                        MainCanvas.sendMessage(new Event((byte) 4, selDate));
                    }
                    break;

                // Computes the holiday keys for the date using the current city's isAbroad flag,
                // then requests the day-detail screen.
                case 4:
                    HebrewDate hd = (HebrewDate) event.args[0];
                    Vector dayHolidays = HebrewHolidays.listHolidays(hd, new PersianCalendar(), theme.cities[locationIndex].isAbroad);
                    MainCanvas.sendMessage(new Event((byte) -4, new Object[]{hd, dayHolidays}));
                    break;

                // Follows the carousel's selected row, then that row's selected cell, and sends
                // the cell's action, which is the -4 event set on the grid.
                case 5:
                    ItemCarousel monthCarousel = (ItemCarousel) event.args[0];
                    NavigationGroup dayRow;
                    MainCanvas.sendMessage((monthCarousel.selectedIndex >= 0
                            ? (dayRow = monthCarousel.items[monthCarousel.selectedIndex]).selectedIndex >= 0
                                    ? dayRow.items[dayRow.selectedIndex] : null
                            : null).getAction());
                    break;

                // Cycles a selector widget. Its args are the direction, the widget, the key prefix
                // and the option count. The current option is found by comparing localized
                // strings, then moved with wrap-around: with 3 options, forward from 2 gives 0,
                // and backward from 0 gives (0 + 3 - 1) % 3 = 2.
                case 6:
                    boolean forward = ((Boolean) event.args[0]).booleanValue();
                    Widget selector = (Widget) event.args[1];
                    String prefix = (String) event.args[2];
                    int totalOptions = ((Integer) event.args[3]).intValue();
                    String selectorText = selector.getText().toString();
                    for (int i = 0; i < totalOptions; i++) {
                        if (CharClass.getString((new StringBuffer(prefix)).append(i).toString()).equals(selectorText)) {
                            int newIdx = 0;
                            if (forward) {
                                newIdx = (i + 1) % totalOptions;
                            } else {
                                newIdx = (i + totalOptions - 1) % totalOptions;
                            }
                            selector.setText(CharClass.getString((new StringBuffer(prefix)).append(newIdx).toString()));
                            // The new mode stays in memory only until action 7 saves it. If no
                            // option text matches, nothing changes, but the screen is still
                            // redrawn.
                            dlsOption = newIdx;
                            break;
                        }
                    }
                    MainCanvas.bottomScreen().invalidate();
                    MainCanvas.refresh();
                    break;

                // Save key of the settings screen. It saves both preferences, then resends the
                // stored event, which rebuilds the day screen with the new mode.
                case 7:
                    saveState();
                    MainCanvas.sendMessage((Event) event.args[0]);
                    break;

                case 13:
                    AdLoader.getInstance().start();
                    break;

                // Opens a URL through the platform. MIDP's platformRequest returns true when the
                // MIDlet must exit for the request to go ahead, so exit (103) follows in that case
                // or when args[1] asks for it.
                case 14:
                    String url = (String) event.args[0];
                    boolean exitAfter = ((Boolean) event.args[1]).booleanValue();
                    try {
                        if (Midlet.instance.platformRequest(url) || exitAfter) {
                            MainCanvas.sendMessage(new Event((byte) 103));
                        }
                    } catch (Throwable th) {
                        // platform request failed
                    }
                    break;

                // Deletes a character in the MultiTapField passed as args[0].
                case 100:
                    ((MultiTapField) event.args[0]).backspace();
                    break;

                // Redraws the top screen after its contents changed.
                case 101:
                    MainCanvas.peekScreen().invalidate();
                    MainCanvas.refresh();
                    break;

                // Back removes the shown screen, then restores the latest history entry. With
                // empty history, the splash screen is rebuilt, which reloads preferences and
                // today.
                case 102:
                    MainCanvas.popScreen();
                    if (backStack.isEmpty()) {
                        handleCommand(new Event((byte) -1));
                    } else {
                        ItemList previous = (ItemList) backStack.pop();
                        // A restored month grid gets its heading set to the current city name,
                        // since the city may have changed while the grid was hidden.
                        if (previous.backKey == -2) {
                            previous.getLeadingItem().setText(theme.cities[locationIndex].name);
                        }
                        MainCanvas.pushScreen(previous);
                        MainCanvas.repaintAll();
                    }
                    break;

                // Exit saves preferences first, then releases the ad loader and cancels its
                // refresh task, then destroys the MIDlet.
                case 103:
                    saveState();
                    AdLoader.getInstance().release();
                    AdLoader.getInstance().cancelRefreshTask();
                    AdLoader.instance = null;
                    Midlet.instance.destroyApp(true);
                    break;

                default:
                    break;
            }
        } catch (Throwable th) {
            // errors are ignored
        }
    }

    /**
     * Determines whether summer time is in effect for the given date and
     * location, based on the user's DST setting.
     */
    private static boolean isSummerTime(HebrewDate date, CityLocation city) {
        // Example: with dlsOption 0, a city at timezoneOffset 2.0 gets summer time only inside the
        // HebrewHolidays summer period, and a city at any other offset never does.
        switch (dlsOption) {
            case DLS_OFF:
                return false;
            case DLS_ON:
                return true;
            default:
                if (city.timezoneOffset == 2.0d && HebrewHolidays.inSummerTimePeriod(date)) {
                    return true;
                }
                return false;
        }
    }

    /**
     * Populates the day-detail screen with the daily Talmud pages and zmanim.
     */
    private static void buildDayDetails(ItemList screen, Times times, CityLocation city, Vector holidays, HebrewDate hebrewDate, HebrewDate civilDate) {
        // isDay selects the mincha_g formula below: when hourLength(true) exceeds ONE_HOUR, half
        // of it is added to noon; otherwise a fixed offset is used.
        boolean isDay = times.hourLength(true) > Times.ONE_HOUR;
        Widget dateHeader = new Widget();
        dateHeader.setBackground(theme.gregorianDateBg);
        dateHeader.layoutFlags = 0;
        dateHeader.setText(civilDate.toString());
        dateHeader.setTextAlign((byte) 5);
        dateHeader.normalColor = 0;
        screen.addLeadingItem(dateHeader);
        // bavliDay is walked through talmudPageCounts, subtracting each count until the rest fits.
        // With counts 10 and 20 and a day of 25, 25 - 10 = 15 fits the second entry, so the second
        // name is shown with the numeral for 16, because pageNum + 1 is printed.
        int pageNum = times.bavliDay;
        int tractateIdx = 0;
        while (tractateIdx < theme.talmudPageCounts.length) {
            int tractatePages = theme.talmudPageCounts[tractateIdx];
            if (pageNum <= tractatePages) {
                break;
            }
            pageNum -= tractatePages;
            tractateIdx++;
        }
        // For tractate indexes 36 to 38, the counts from index 35 up to the one before are added
        // back. The page is then counted from the start of index 35, while the name of the found
        // index is kept; at index 37, counts 36 and 35 are added.
        if (tractateIdx <= 38 && tractateIdx > 35) {
            int adjustedTractate = tractateIdx;
            while (adjustedTractate > 35) {
                pageNum += theme.talmudPageCounts[--adjustedTractate];
            }
        }
        screen.addItem(buildInfoItem("jewish_day_details.screen.bavli", (new StringBuffer(theme.talmudTractateNames[tractateIdx])).append(" ").append(HebrewHolidays.toHebrewNumeral(pageNum + 1)).toString(), false));
        // The Yerushalmi position uses the same walk over mishnaChapterCounts, but the remaining
        // count is shown as it is, without adding 1.
        int chapterNum = times.yerushalmiDay;
        int chapterTractateIdx = 0;
        while (chapterTractateIdx < theme.mishnaChapterCounts.length) {
            int chapterCount = theme.mishnaChapterCounts[chapterTractateIdx];
            if (chapterNum <= chapterCount) {
                break;
            }
            chapterNum -= chapterCount;
            chapterTractateIdx++;
        }
        screen.addItem(buildInfoItem("jewish_day_details.screen.jerushalmi", (new StringBuffer(theme.mishnaTractateNames[chapterTractateIdx])).append(" ").append(HebrewHolidays.toHebrewNumeral(chapterNum)).toString(), true));
        screen.addItem(buildSeparator());
        // Times are fractions of a day, as the candle branch shows by dividing minutes by 60 and
        // 24. The dawn72, tfilin and starsOffset fields get ONE_HOUR added when times.dst is set,
        // while the accessor methods are used unchanged.
        screen.addItem(buildTimeItem("jewish_day_details.screen.90min", times.dawn(), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.72min", times.dawn72 + (times.dst ? Times.ONE_HOUR : 0.0d), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.tfilin", times.tfilin + (times.dst ? Times.ONE_HOUR : 0.0d), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.hanetz", times.sunrise(), city.timezoneOffset));
        // Later rows add multiples of hourLength: the false form is measured from dawn and the
        // true form from sunrise, e.g. three of them for the two ks rows.
        screen.addItem(buildTimeItem("jewish_day_details.screen.ks_mga", times.dawn() + 3.0d * times.hourLength(false), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.ks_gra", times.sunrise() + 3.0d * times.hourLength(true), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.tfila_mga", times.dawn() + 4.0d * times.hourLength(false), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.tfila_gra", times.sunrise() + 4.0d * times.hourLength(true), city.timezoneOffset));
        screen.addItem(buildSeparator());
        screen.addItem(buildTimeItem("jewish_day_details.screen.hatzot", times.noon(), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.mincha_g", times.noon() + (isDay ? 0.5d * times.hourLength(true) : 0.020833333333333332d), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.minch_k", times.sunrise() + 9.5d * times.hourLength(true), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.mincha_p", times.sunrise() + 10.75d * times.hourLength(true), city.timezoneOffset));
        int dayOfWeek = HebrewHolidays.weekdayOf(hebrewDate.day, hebrewDate.month, hebrewDate.year, new PersianCalendar());
        boolean hasMajorHoliday = hasMajorHoliday(holidays);
        boolean isEveOfHoliday = hasEveOfHoliday(holidays);
        // Candle lighting is shown when dayOfWeek is 5 or an eve key is present. It is never shown
        // when dayOfWeek is 6 or a major holiday key is present.
        boolean isErevShabbat = dayOfWeek != 6 && !hasMajorHoliday && (dayOfWeek == 5 || isEveOfHoliday);
        if (isErevShabbat) {
            // A city value of 40 uses elevatedSunset minus a fixed offset. Any other value
            // converts the city's minutes into days before sunset, e.g. 20 minutes gives 20 / 60 /
            // 24 ≈ 0.0139.
            if (city.shabbatCandleMinutes == 40) {
                screen.addItem(buildTimeItem("jewish_day_details.screen.light_candle", times.elevatedSunset() - 0.027777777777777776d, city.timezoneOffset));
            } else {
                screen.addItem(buildTimeItem("jewish_day_details.screen.light_candle", times.sunset() - (city.shabbatCandleMinutes / 60.0d / 24.0d), city.timezoneOffset));
            }
        }
        screen.addItem(buildSeparator());
        screen.addItem(buildTimeItem("jewish_day_details.screen.shkiah", times.sunset(), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.shkiah_height", times.elevatedSunset(), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.stars", times.starsOffset + (times.dst ? Times.ONE_HOUR : 0.0d), city.timezoneOffset));
        screen.addItem(buildTimeItem("jewish_day_details.screen.stars_tam", times.sunset() + 0.049999999999999996d, city.timezoneOffset));
        screen.addItem(buildSeparator());
    }

    /**
     * Returns true when any key equals one of the fixed major-holiday keys; an empty Vector gives
     * false.
     */
    private static boolean hasMajorHoliday(Vector holidays) {
        for (int i = 0; i < holidays.size(); i++) {
            String holidayName = (String) holidays.elementAt(i);
            if (holidayName.equals("holiday.pesach") || holidayName.equals("holiday.shvii_pesach") || holidayName.equals("holiday.shvii_pesach_yizkor") || holidayName.equals("holiday.shavuot") || holidayName.equals("holiday.shavuot_yizkor")
            || holidayName.equals("holiday.rosh_shana_b") || holidayName.equals("holiday.kipur_yizkor") || holidayName.equals("holiday.sukot") || holidayName.equals("holiday.simchat_tora")
            || holidayName.equals("holiday.shmini_atzeret_yizkor")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same test for the eve keys, which let candle lighting appear on other weekdays.
     */
    private static boolean hasEveOfHoliday(Vector holidays) {
        for (int i = 0; i < holidays.size(); i++) {
            String holidayName = (String) holidays.elementAt(i);
            if (holidayName.equals("holiday.erev_pesach") || holidayName.equals("holiday.erev_shavuot") || holidayName.equals("holiday.erev_rosh_hsana") || holidayName.equals("holiday.erev_kipur")
            || holidayName.equals("holiday.erev_sukot") || holidayName.equals("holiday.hoshana_raba")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a time as HH:MM, rounded to the nearest minute, or "-" when Almanac.fromJulianDay
     * returns null. Example: 5.9917 hours gives hour 5 and 3570 seconds, which is 59 minutes with
     * 30 left over; that rounds up to 60 and carries to 06:00.
     */
    private static Widget buildTimeItem(String labelKey, double localTime, double timezone) {
        String timeStr;
        HebrewDate result = Almanac.fromJulianDay(localTime, timezone);
        if (result == null) {
            timeStr = "-";
        } else {
            double fraction = result.timeFraction;
            int hours = (int) fraction;
            int totalSeconds = (int) (MathUtils.fraction(fraction) * 3600.0d);
            int minutes = totalSeconds / 60;
            // round to the nearest minute
            if (totalSeconds % 60 >= 30) {
                minutes++;
            }
            if (minutes == 60) {
                hours++;
                minutes = 0;
            }
            StringBuffer sb = new StringBuffer();
            // Zero padding keeps two digits in each field, so 7 hours and 5 minutes print as
            // 07:05.
            if (hours < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(hours)).append(':');
            if (minutes < 10) {
                sb.append('0');
            }
            sb.append(String.valueOf(minutes));
            timeStr = sb.toString();
        }
        return buildInfoItem(labelKey, timeStr, false);
    }

    /**
     * Builds a read-only row of the localized label, ": " and the value. The indent flag only adds
     * a bottom padding of 2.
     */
    private static Widget buildInfoItem(String key, String value, boolean indent) {
        Widget item = new Widget();
        item.setText((new StringBuffer(CharClass.getString(key))).append(": ").append(value).toString());
        item.normalColor = theme.themeTextColor;
        item.setTextAlign((byte) 32);
        item.setFocusable(false);
        if (indent) {
            item.setPaddingBottom(2);
        }
        return item;
    }

    /**
     * MessageListener entry point. It forwards each event to the static dispatcher, so every
     * instance shares one state.
     */
    public final void onMessage(Event message) {
        handleCommand(message);
    }

    /** Persists the user's location index and DLS preference to record store. */
    private static void saveState() {
        // The store is deleted and created again, so it holds just the two records: location
        // index, then mode, each as a decimal string that the splash screen parses. Any failure is
        // ignored, and the values in memory stay as they are.
        try {
            if (CharClass.recordStoreExists(recordStoreName)) {
                CharClass.deleteStore(recordStoreName);
            }
            byte[][] records = new byte[2][];
            records[0] = String.valueOf(locationIndex).getBytes();
            records[1] = String.valueOf(dlsOption).getBytes();
            RecordStore rs = CharClass.openStore(recordStoreName, true);
            CharClass.writeRecords(rs, records);
            CharClass.closeStore(rs);
        } catch (Throwable th) {
            // best-effort persistence
        }
    }

    /** Shows a simple alert dialog with an optional confirmation event. */
    public static void showAlert(String title, String body, Event confirmAction) {
        // Builds a -101 dialog with only the left event set, so it shows a single ok key that runs
        // confirmAction or, when that is null, goes back.
        handleCommand(new Event((byte) -101, new Object[]{title, body, confirmAction != null ? confirmAction : backAction, null, null, null}));
    }

    /**
     * A thin line between groups of rows, drawn with theme.lineSeparator and 3 of padding above
     * and below.
     */
    private static Widget buildSeparator() {
        Widget sep = new Widget();
        sep.setBackground(theme.lineSeparator);
        sep.setPaddingTop(3);
        sep.setPaddingBottom(3);
        sep.layoutFlags = 3;
        return sep;
    }

    /**
     * Shows an alert titled with the localized err.title, whose ok key just goes back.
     */
    public static void showError(String message) {
        showAlert(CharClass.getString("err.title"), message, null);
    }
}
