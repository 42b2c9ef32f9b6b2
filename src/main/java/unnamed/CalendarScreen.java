/*
 * Configures the look of the calendar screen and the reference data it reads. init() overrides the
 * inherited margins and focus colour, loads brushes and images by resource key through the
 * inherited loaders, and reads integer and string properties with fallback values. It then builds
 * the preset city list and four localized lookup tables: Talmud tractates with page counts, Mishna
 * tractates with chapter counts, and Hebrew month names for leap and non-leap years. Every result
 * lands in a public field for other code to read, and those fields stay null or zero until init()
 * has run.
 */
package unnamed;

import com.aldenex.Midlet;

import javax.microedition.lcdui.Image;

public final class CalendarScreen extends AppConfig {
   public ImageSprite calendarItemBg;
   public ImageSprite calendarItemBgFocused;
   /**
    * Preset locations in a fixed order: the first nine have isAbroad false and a timezone offset
    * of 2.0, and the last five have isAbroad true.
    */
   public CityLocation[] cities;
   /**
    * Parallel to talmudTractateNames, 40 entries each, so entry i is the count for the tractate
    * named at index i.
    */
   public int[] talmudPageCounts;
   public String[] talmudTractateNames;
   /**
    * Parallel to mishnaTractateNames, 39 entries each. The Mishna order differs from the Talmud
    * arrays (index 1 is shabat there and peah here), so an index from one pair must not be used on
    * the other.
    */
   public int[] mishnaChapterCounts;
   public String[] mishnaTractateNames;
   /**
    * Thirteen names for a leap year, ending with adar_a and adar_b; index 0 is nisan and index 6
    * is tishrei.
    */
   public String[] hebrewMonthNames;
   /**
    * Twelve names for a non-leap year; the first eleven match hebrewMonthNames index for index,
    * and index 11 holds a single adar.
    */
   public String[] hebrewMonthNamesNonLeap;
   public ImageSprite arrowsItemBg;
   public ImageSprite arrowsItemFocusedBg;
   /**
    * Stays null unless ARROW_ITEM_PLACE_HOLDER_WIDTH is above zero, so readers must allow for
    * null.
    */
   public ImageFrame arrowPlaceholder;
   public ImageSprite lineSeparator;
   public ImageSprite itemFocusedBg;
   public ImageFrame dlsSummerIcon;
   public ImageFrame dlsWinterIcon;
   public ImageFrame dlsIconPlaceholder;
   public ImageSprite headerBg;
   public ImageSprite themeBg;
   public int todayDateTextColor;
   public int themeTextColor;
   public int selectLocationTextColor;
   public int notCurrentMonthDateTextColor;
   public ImageSprite gregorianDateBg;

   public CalendarScreen(String name) {
      super(name);
   }

   /**
    * Order matters in two places: arrowsItemBg must load before arrowPlaceholder takes its height,
    * and dlsSummerIcon must load before dlsIconPlaceholder takes its width.
    */
   protected final void init() {
      Midlet.instance.getAppProperty("SERVER_ADDRESS");
      // Replaces the inherited focus border colour and sets all four text and item margins to 3.
      this.focusedBorderColor = 16777215;
      this.leftTextMargin = 3;
      this.rightTextMargin = 3;
      this.leftItemMargin = 3;
      this.rightItemMargin = 3;
      this.calendarItemBg = this.loadBrush("CALENDAR_ITEM_BG");
      this.calendarItemBgFocused = this.loadBrush("CALENDAR_ITEM_BG_FOCUSED");
      // One key for all three parts, so the left, middle and right slices of the header come from
      // the same image, unlike itemFocusedBg below, which uses three separate keys.
      this.headerBg = this.loadTriBrush("HEADER_BG", "HEADER_BG", "HEADER_BG");
      this.themeBg = this.loadBrush("THEME_BG");
      Image sectionBg;
      // One image is reused for all three slices of skBackground; the local variable only keeps it
      // from being loaded three times.
      this.skBackground = new ImageSprite(new Image[]{sectionBg = this.loadImage("SK_SECTION_BG"), sectionBg, sectionBg}, (byte)4);
      this.todayDateTextColor = this.getIntProperty("TODAY_DATE_TEXT_COLOR", 255);
      this.themeTextColor = this.getIntProperty("THEME_TEXT_COLOR", 16777215);
      this.selectLocationTextColor = this.getIntProperty("SELECT_LOCATION_TEXT_COLOR", 16777215);
      this.notCurrentMonthDateTextColor = this.getIntProperty("NOT_CURRENT_MONTH_DATE_TEXT_COLOR", 8947848);
      this.gregorianDateBg = this.loadTriBrush("GREGORIAN_DATE_BG", "GREGORIAN_DATE_BG", "GREGORIAN_DATE_BG");
      this.arrowsItemBg = this.loadBrush("ARROWS_ITEM_BG");
      this.arrowsItemFocusedBg = this.loadBrush("ARROWS_ITEM_FOCUSED_BG");
      int placeholderWidth;
      // A width of 0 or less, including the default when the property is absent, leaves
      // arrowPlaceholder null. A width of 12, for example, gives a blank frame 12 wide and as tall
      // as arrowsItemBg.
      if ((placeholderWidth = this.getIntProperty("ARROW_ITEM_PLACE_HOLDER_WIDTH", 0)) > 0) {
         this.arrowPlaceholder = new ImageFrame(placeholderWidth, this.arrowsItemBg.getHeight());
      }

      this.lineSeparator = this.loadTriBrush("LINE_SEPARATOR", "LINE_SEPARATOR", "LINE_SEPARATOR");
      this.itemFocusedBg = this.loadTriBrush("ITEM_FOCUSED_LEFT_BG", "ITEM_FOCUSED_MIDDLE_BG", "ITEM_FOCUSED_RIGHT_BG");
      // The options focus shares the very sprite object held in itemFocusedBg rather than loading
      // a second one.
      this.optionsFocusedBackground = this.itemFocusedBg;
      this.itemPadding = this.getIntProperty("ITEM_PADDING", 0);
      this.dlsSummerIcon = new ImageFrame(this.loadImage("DLS_SUMMER_ICON"));
      this.dlsWinterIcon = new ImageFrame(this.loadImage("DLS_WINTER_ICON"));
      // It has no image and a height of 0, so drawFrame paints nothing, yet it reports the summer
      // icon's width for layout and can stand in for an icon.
      this.dlsIconPlaceholder = new ImageFrame(this.dlsSummerIcon.width, 0);
      // Arguments per entry are name, latitude, longitude, timezone offset, altitude in metres,
      // isAbroad and shabbatCandleMinutes. Jerusalem uses 40 and Bney Brak 21 for the last value;
      // every other city uses 30.
      this.cities = new CityLocation[]{new CityLocation(CharClass.localize("location.jerusalem"), 31.78D, -35.22D, 2.0D, 800, false, 40), new CityLocation(CharClass.localize("location.bney_brak"), 32.08D, -34.82D, 2.0D, 65, false, 21), new CityLocation(CharClass.localize("location.haifa"), 32.8D, -34.991D, 2.0D, 350, false, 30), new CityLocation(CharClass.localize("location.modiin_ilit"), 31.93D, -35.04D, 2.0D, 300, false, 30), new CityLocation(CharClass.localize("location.bet_shemesh"), 31.74D, -34.98D, 2.0D, 300, false, 30), new CityLocation(CharClass.localize("location.beitar_ilit"), 31.69D, -35.12D, 2.0D, 800, false, 30), new CityLocation(CharClass.localize("location.elad"), 32.05D, -34.95D, 2.0D, 150, false, 30), new CityLocation(CharClass.localize("location.netivot"), 31.42D, -34.59D, 2.0D, 142, false, 30), new CityLocation(CharClass.localize("location.tsfat"), 32.962D, -35.496D, 2.0D, 850, false, 30), new CityLocation(CharClass.localize("location.london"), 51.6D, 0.1D, 0.0D, 45, true, 30), new CityLocation(CharClass.localize("location.new_york"), 40.71D, 74.0D, -5.0D, 6, true, 30), new CityLocation(CharClass.localize("location.paris"), 48.86D, -2.34D, 1.0D, 50, true, 30), new CityLocation(CharClass.localize("location.zirich"), 47.37D, -8.54D, 1.0D, 410, true, 30), new CityLocation(CharClass.localize("location.antverpen"), 51.22D, -4.41D, 1.0D, 0, true, 30)};
      this.talmudPageCounts = new int[]{63, 156, 104, 120, 21, 87, 55, 39, 34, 30, 31, 28, 26, 121, 111, 90, 65, 48, 89, 81, 118, 118, 175, 112, 23, 48, 75, 13, 119, 109, 141, 60, 33, 33, 27, 21, 3, 8, 4, 72};
      this.talmudTractateNames = new String[]{CharClass.localize("masechet_brachot"), CharClass.localize("masechet_shabat"), CharClass.localize("masechet_iruvin"), CharClass.localize("masechet_psachim"), CharClass.localize("masechet_shkalim"), CharClass.localize("masechet_yoma"), CharClass.localize("masechet_suca"), CharClass.localize("masechet_beytza"), CharClass.localize("masechet_rosh_hashana"), CharClass.localize("masechet_taanit"), CharClass.localize("masechet_megila"), CharClass.localize("masechet_moed_katan"), CharClass.localize("masechet_chagiga"), CharClass.localize("masechet_yevamot"), CharClass.localize("masechet_ktubot"), CharClass.localize("masechet_nedarim"), CharClass.localize("masechet_nazir"), CharClass.localize("masechet_sota"), CharClass.localize("masechet_gitin"), CharClass.localize("masechet_kidushin"), CharClass.localize("masechet_baba_kama"), CharClass.localize("masechet_baba_metzia"), CharClass.localize("masechet_baba_batra"), CharClass.localize("masechet_sanhedrin"), CharClass.localize("masechet_makot"), CharClass.localize("masechet_shvuot"), CharClass.localize("masechet_avoda_zara"), CharClass.localize("masechet_horayot"), CharClass.localize("masechet_zevachim"), CharClass.localize("masechet_menachot"), CharClass.localize("masechet_chulin"), CharClass.localize("masechet_bechorot"), CharClass.localize("masechet_arachin"), CharClass.localize("masechet_tmura"), CharClass.localize("masechet_kritut"), CharClass.localize("masechet_meila"), CharClass.localize("masechet_kinim"), CharClass.localize("masechet_tamid"), CharClass.localize("masechet_midot"), CharClass.localize("masechet_nida")};
      this.mishnaChapterCounts = new int[]{68, 37, 34, 44, 31, 59, 26, 33, 28, 20, 13, 92, 65, 71, 22, 22, 42, 26, 26, 33, 34, 22, 19, 85, 72, 47, 40, 47, 54, 48, 44, 37, 34, 44, 9, 57, 37, 19, 13};
      this.mishnaTractateNames = new String[]{CharClass.localize("masechet_brachot"), CharClass.localize("masechet_peah"), CharClass.localize("masechet_dmay"), CharClass.localize("masechet_kilayim"), CharClass.localize("masechet_shviit"), CharClass.localize("masechet_trumot"), CharClass.localize("masechet_maasrot"), CharClass.localize("masechet_maaser_sheni"), CharClass.localize("masechet_chala"), CharClass.localize("masechet_orla"), CharClass.localize("masechet_bikurim"), CharClass.localize("masechet_shabat"), CharClass.localize("masechet_iruvin"), CharClass.localize("masechet_psachim"), CharClass.localize("masechet_beytza"), CharClass.localize("masechet_rosh_hashana"), CharClass.localize("masechet_yoma"), CharClass.localize("masechet_suca"), CharClass.localize("masechet_taanit"), CharClass.localize("masechet_shkalim"), CharClass.localize("masechet_megila"), CharClass.localize("masechet_chagiga"), CharClass.localize("masechet_moed_katan"), CharClass.localize("masechet_yevamot"), CharClass.localize("masechet_ktubot"), CharClass.localize("masechet_sota"), CharClass.localize("masechet_nedarim"), CharClass.localize("masechet_nazir"), CharClass.localize("masechet_gitin"), CharClass.localize("masechet_kidushin"), CharClass.localize("masechet_baba_kama"), CharClass.localize("masechet_baba_metzia"), CharClass.localize("masechet_baba_batra"), CharClass.localize("masechet_shvuot"), CharClass.localize("masechet_makot"), CharClass.localize("masechet_sanhedrin"), CharClass.localize("masechet_avoda_zara"), CharClass.localize("masechet_horayot"), CharClass.localize("masechet_nida")};
      this.hebrewMonthNames = new String[]{CharClass.localize("nisan"), CharClass.localize("iyar"), CharClass.localize("sivan"), CharClass.localize("tamuz"), CharClass.localize("av"), CharClass.localize("elul"), CharClass.localize("tishrei"), CharClass.localize("cheshvan"), CharClass.localize("kislev"), CharClass.localize("tevet"), CharClass.localize("shvat"), CharClass.localize("adar_a"), CharClass.localize("adar_b")};
      this.hebrewMonthNamesNonLeap = new String[]{CharClass.localize("nisan"), CharClass.localize("iyar"), CharClass.localize("sivan"), CharClass.localize("tamuz"), CharClass.localize("av"), CharClass.localize("elul"), CharClass.localize("tishrei"), CharClass.localize("cheshvan"), CharClass.localize("kislev"), CharClass.localize("tevet"), CharClass.localize("shvat"), CharClass.localize("adar")};
      // Ad settings, read with fallback values used when the properties are missing.
      this.adAppId = this.getStringProperty("INNER_ACTIVE_APP_ID", "YOUR_INNER_ACTIVE_APP_ID");
      this.adDistributionChannel = this.getIntProperty("INNER_ACTIVE_DISTRIBUTION_CHANNEL", 551);
   }
}
