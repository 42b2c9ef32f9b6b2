package unnamed;

import com.aldenex.Midlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * provides global configuration parameters; they can be loaded from the JAD file
 * or from a properties file, or default values are provided by the object
 */

public class AppConfig {

    /**
     * Simple properties to be loaded, like 'MyProperty1=value1'
     */
    private Hashtable properties = null;

    public AppConfig(String configFile) {
	// These three are read before the properties file is loaded, so only application properties or
	// the defaults apply.
	adCheckInterval = getIntProperty("CHECK_NEW_AD_INTERVAL", 10000);
	adBannerHeight = getIntProperty("AD_BANNER_HEIGHT", 40);
	// screenWidth is still 0 here; the brush is rebuilt with the real width near the end of the
	// constructor.
	backgroundBrush = new ImageSprite(screenWidth, adBannerHeight);
	final boolean defaultEncoding = getBooleanProperty("DEFAULT_ENCODING", false);
	try {
	    // On IOException properties stays null, and every lookup falls back to application
	    // properties or defaults.
	    properties = CharClass.loadProperties(configFile, 100, defaultEncoding);
	} catch (IOException ioex) {
	    // continue without stored properties
	}
	CharClass.loadStrings(getStringProperty("STRINGS_FILE_PATH", "/strings.properties"), defaultEncoding);

	appVersion = Midlet.instance.getAppProperty("MIDlet-Version");
	Midlet.instance.getAppProperty("MIDlet-Name");
	
	final String platform = System.getProperty("microedition.platform");
	final String phoneModel = platform == null ? "" : platform.replace(' ', '_');
	final int pos = phoneModel.indexOf('/');
	if( pos!= -1) {
	    phoneModel.substring(0, pos);
	}

	ltrLayout = getBooleanProperty("SYSTEM_LTR", true);
	maxNetworkBufferSize = getIntProperty("MAX_NETWORK_BUFFER_SIZE", 10240);
	minAvailableMem = getIntProperty("MIN_AVAILABLE_MEM", 200 * 1024);
	keyRepeatInterval = getIntProperty("KEY_REPEAT_INTERVAL", 100);

	// general screen metrics
	final Displayable canvas = MainCanvas.getInstance();
	// Everything below that derives sizes from screenWidth or screenHeight depends on these coming
	// first.
	screenWidth = getIntProperty("SCREEN_WIDTH", canvas.getWidth());
	screenHeight = getIntProperty("SCREEN_HEIGHT", canvas.getHeight());

	// font configuration params
	final int fontFace = getIntProperty("FONT_FACE", Font.FACE_SYSTEM);
	// Values must be valid Font constants, or Font.getFont throws IllegalArgumentException.
	final int smallFontSize = getIntProperty("FONT_SMALL_SIZE", 8);
	final int largeFontSize = getIntProperty("FONT_LARGE_SIZE", Font.SIZE_MEDIUM);
	final int boldFontStyle = getIntProperty("FONT_BOLD_STYLE", Font.STYLE_BOLD);

	// load main font
	fontSmall = Font.getFont(fontFace, Font.STYLE_PLAIN, smallFontSize);
	fontBold = Font.getFont(fontFace, boldFontStyle, smallFontSize);
	fontUnderlined = Font.getFont(fontFace, Font.STYLE_UNDERLINED, smallFontSize);
	// small-size fonts
	fontSmall = Font.getFont(fontFace, Font.STYLE_PLAIN, smallFontSize);
	fontBold = Font.getFont(fontFace, boldFontStyle, smallFontSize);
	fontUnderlined = Font.getFont(fontFace, Font.STYLE_UNDERLINED, smallFontSize);
	// large-size fonts
	Font.getFont(fontFace, Font.STYLE_PLAIN, largeFontSize);
	fontLarge = Font.getFont(fontFace, Font.STYLE_PLAIN, largeFontSize);
	Font.getFont(fontFace, Font.STYLE_UNDERLINED, largeFontSize);

	textColor = getIntProperty("TEXT_COLOR", 0x00000000);

	new ImageSprite(0x00FFFFFF);

	// dropdown menu parameters
	popupWidth = getIntProperty("POPUP_SCREEN_WIDTH", screenWidth * 3 / 4);
	popupHeight = getIntProperty("POPUP_SCREEN_HEIGHT", screenHeight * 2 / 3);
	popupX = (screenWidth - popupWidth) / 2;
	popupY = (screenHeight - popupHeight) / 2;

	// options screen settings
	optionsBackground = new ImageSprite(getIntProperty("OPTIONS_SCREEN_BG_COLOR", 0x00FFFFFF));
	optionsFocusedBackground = new ImageSprite(getIntProperty(
		"OPTIONS_SCREEN_FOCUSED_ITEM_BG_COLOR", 0x00000000));
	optionTextColor = getIntProperty("OPTIONS_SCREEN_ITEM_TEXT_COLOR", 0x00000000);
	optionFocusedTextColor = getIntProperty("OPTIONS_SCREEN_FOCUSED_ITEM_TEXT_COLOR",
		0x00FFFFFF);
	// Integer division: 50% gives 2, 30% gives 3 (about 33%). 0 throws ArithmeticException here,
	// and above 100 gives 0, which fails in SelectionScreen.paint.
	optionWidthDivisor = 100 / getIntProperty("OPTION_SCREEN_WIDTH_PERCENT_FROM_FULL", 50);
	// Pixels, not percent: 320 * 75 / 100 = 240.
	optionHeight = screenHeight * getIntProperty("OPTION_SCREEN_HEIGHT_PERCENT_FROM_FULL", 75)
		/ 100;
	optionBorderColor = getIntProperty("OPTIONS_SCREEN_BORDER_COLOR", 0xFFFFFFFF);

	// up arrow image and its transformed versions
	upArrowImage = loadImage("UP_ARROW");
	if (upArrowImage != null) {
	    // Only the first transformed image is kept.
	    upArrowScaled = Image.createImage(upArrowImage, 0, 0, upArrowImage.getWidth(),
		    upArrowImage.getHeight(), 1);
	    Image.createImage(upArrowImage, 0, 0, upArrowImage.getWidth(), upArrowImage
		    .getHeight(), 4);
	    Image.createImage(upArrowImage, 0, 0, upArrowImage.getWidth(), upArrowImage
		    .getHeight(), 7);
	}

	// scrollbar parameters
	scrollbarFrameColor = getIntProperty("SCROLLBAR_FRAME_COLOR", 0x00000000);
	scrollbarBackColor = getIntProperty("SCROLLBAR_BACK_COLOR", 0x00808080);
	scrollbarBarColor = getIntProperty("SCROLLBAR_BAR_COLOR", 0x0020B2AA);
	scrollbarWidth = getIntProperty("SCROLLBAR_WIDTH", 8);

	// item list parameters
	leftTextMargin = getIntProperty("LEFT_TEXT_MARGIN", 6);
	rightTextMargin = getIntProperty("RIGHT_TEXT_MARGIN", 6);
	getIntProperty("LEFT_TITLE_MARGIN", 3);
	getIntProperty("RIGHT_TITLE_MARGIN", 3);
	leftItemMargin = getIntProperty("LEFT_ITEM_MARGIN", 6);
	rightItemMargin = getIntProperty("RIGHT_ITEM_MARGIN", 6);
	// Default scales with the screen, e.g. 320 / 20 = 16.
	itemsSeparator = getIntProperty("ITEMS_SEPARATOR", screenHeight / 20);
	getIntProperty("GAUGE_ITEM_TOP_SEPARATOR", itemsSeparator);
	focusedBorderColor = getIntProperty("ITEM_FOCUSED_BORDER_COLOR", 0x00B2B2B2);
	skTextColor = getIntProperty("SK_TEXT_COLOR", 0x00000000);
	skLeftMargin = getIntProperty("SK_LEFT_MARGIN", 6);
	skRightMargin = getIntProperty("SK_RIGHT_MARGIN", 6);
	skDefaultWidth = getIntProperty("SK_DEFAULT_WIDTH", 50);
	skSectionHeight = getIntProperty("SK_SECTION_HEIGHT", 16);

	// key codes
	keyCodes[0] = getIntegerProperty("KEY_CODE_NUM_0", Canvas.KEY_NUM0);
	keyCodes[1] = getIntegerProperty("KEY_CODE_NUM_1", Canvas.KEY_NUM1);
	keyCodes[2] = getIntegerProperty("KEY_CODE_NUM_2", Canvas.KEY_NUM2);
	keyCodes[3] = getIntegerProperty("KEY_CODE_NUM_3", Canvas.KEY_NUM3);
	keyCodes[4] = getIntegerProperty("KEY_CODE_NUM_4", Canvas.KEY_NUM4);
	keyCodes[5] = getIntegerProperty("KEY_CODE_NUM_5", Canvas.KEY_NUM5);
	keyCodes[6] = getIntegerProperty("KEY_CODE_NUM_6", Canvas.KEY_NUM6);
	keyCodes[7] = getIntegerProperty("KEY_CODE_NUM_7", Canvas.KEY_NUM7);
	keyCodes[8] = getIntegerProperty("KEY_CODE_NUM_8", Canvas.KEY_NUM8);
	keyCodes[9] = getIntegerProperty("KEY_CODE_NUM_9", Canvas.KEY_NUM9);
	keySoftLeft = getIntegerProperty("KEY_CODE_SK_LEFT", -6);
	keySoftRight = getIntegerProperty("KEY_CODE_SK_RIGHT", -7);
	keyLeft = getIntegerProperty("KEY_CODE_LEFT", -3);
	keyRight = getIntegerProperty("KEY_CODE_RIGHT", -4);
	keyUp = getIntegerProperty("KEY_CODE_UP", -1);
	keyDown = getIntegerProperty("KEY_CODE_DOWN", -2);
	keySelect1 = getIntegerProperty("KEY_CODE_SELECT1", -5);
	keySelect2 = getIntegerProperty("KEY_CODE_SELECT2", 9999);
	keySelect3 = getIntegerProperty("KEY_CODE_SELECT3", 9999);
	getIntegerProperty("KEY_CODE_ASTERISK1", Canvas.KEY_STAR);
	getIntegerProperty("KEY_CODE_ASTERISK2", 9999);
	getIntegerProperty("KEY_CODE_POUND1", Canvas.KEY_POUND);
	getIntegerProperty("KEY_CODE_POUND2", 9999);
	keyClear = getIntegerProperty("KEY_CODE_CLEAR", -8);
	keySpace = getIntegerProperty("KEY_CODE_SPACE", 9999);
	keySwitchCharset = getIntegerProperty("KEY_CODE_SWITCH_CHARSET", Canvas.KEY_POUND);

	Image icon;

	// check box images
	if ((icon = loadImage("CHECKBOX_ICON")) != null) {
	    new ImageFrame(icon);
	}
	if ((icon = loadImage("CHECKBOX_CHECKED_ICON")) != null) {
	    new ImageFrame(icon);
	}
	if ((icon = loadImage("CHECKBOX_DISABLED_ICON")) != null) {
	    new ImageFrame(icon);
	}

	// radio button images
	if ((icon = loadImage("RADIO_BUTTON_ICON")) != null) {
	    new ImageFrame(icon);
	}
	if ((icon = loadImage("RADIO_BUTTON_CHECKED_ICON")) != null) {
	    new ImageFrame(icon);
	}
	if ((icon = loadImage("RADIO_BUTTON_DISABLED_ICON")) != null) {
	    new ImageFrame(icon);
	}

	// other images
	loadBrush("TEXTFIELD_BG");
	loadBrush("TEXTFIELD_FOCUS_BG");

	textFieldCursorDelay = getIntProperty("TEXTFIELD_CURSOR_DELAY", 1500);
	textFieldTextColor = getIntProperty("TEXT_FIELD_TEXT_COLOR", 0x00000000);

	// T9 settings
	final int charSetCount = getIntProperty("NUM_OF_CHAR_SETS", 2);
	// Two extra slots: with the default of 2 sets, indexes 0 and 1 come from
	// CHAR_SET_i_INDICATION, 2 holds "123" and 3 holds "T9".
	charSetIndications = new String[charSetCount + 2];
	charsetIndicationTextColor = getIntProperty("CHARSET_INDICATION_TEXT_COLOR", 0x00999999);
	keyCharMaps = new Hashtable[charSetCount];
	for (int i = 0; i < charSetCount; ++i) {
	    charSetIndications[i] = getStringProperty("CHAR_SET_" + i + "_INDICATION", null);
	    keyCharMaps[i] = new Hashtable(10);
	    for (int key = 0; key < 10; ++key) {
		// Hashtable rejects null values, so a missing CHAR_SET_i_KEY_k maps to "", a key with no
		// characters. Equal key codes overwrite each other.
		keyCharMaps[i].put(keyCodes[key], getStringProperty("CHAR_SET_" + i + "_KEY_"
			+ key, ""));
	    }
	}
	charSetIndications[charSetCount] = getStringProperty("NUM_SET_INDICATION", "123");
	charSetIndications[charSetCount + 1] = getStringProperty("T9_SET_INDICATION", "T9");

	// other constants
	getIntProperty("MAX_CHAR_WIDTH", 5);
	maxLinesForSplitItem = getIntProperty("MAX_LINES_FOR_SPLIT_LARGE_ITEM", 3);
	animationInterval = getIntProperty("ANIMATION_INTERVAL", 300);
	getIntProperty("GUAGE_TIMER_INTERVAL", 300);
	getIntProperty("PROGRESS_BAR_HEIGHT", 20);
	getIntProperty("PROGRESS_BAR_FRAME_COLOR", 0x00000000);
	getIntProperty("PROGRESS_BAR_COLOR", 0x0000F5FF);
	netConnectionTimeout = getIntProperty("NET_CONNECTION_TIMEOUT_TIME", 60);
	textYOffset = getIntProperty("TEXT_Y_OFFSET", 0);
	centeredTextXOffset = getIntProperty("CENTERED_TEXT_X_OFFSET", 0);
	getIntProperty("IMAGE_X_SHIFT", 0);
	backgroundBrush = new ImageSprite(Image.createImage(screenWidth, adBannerHeight), screenWidth, adBannerHeight);
	// Runs after all base settings and before stored properties are released, so a subclass can
	// still read keys not yet taken.
	init();

	// clean up memory
	if (properties != null && properties.isEmpty()) {
	    properties = null;
	}
    }

    /**
     * Leaves every field at its Java default and never calls init().
     */
    public AppConfig() {
    }

    /**
     * an initialization function can be overridden by subclasses;
     * right after loading common data this function will be executed
     */
    protected void init() {
    }

    /**
     * retrieves an application property of boolean type and parses it to
     * this data type.
     * 
     * @param name
     *                the property's key
     * @param defaultValue
     * @return the associated boolean value
     */
    private boolean getBooleanProperty(String name, boolean defaultValue) {
	String property = Midlet.instance.getAppProperty(name);
	if (property == null) {
	    // Application properties win over the file; the file value is removed when read, so a
	    // second read of the same key falls back to the default.
	    property = takeStoredProperty(name);
	}
	if (property == null || property.length() <= 0) {
	    return defaultValue;
	}
	return CharClass.parseBoolean(property, CharClass.trueValues);
    }

    /**
     * retrieves an application property of integer type and parses it to
     * this data type
     * 
     * @param name
     *                the property's key
     * @param defaultValue
     * @return the associated integer value
     */
    protected final int getIntProperty(String name, int defaultValue) {
	String property = Midlet.instance.getAppProperty(name);
	if (property == null) {
	    property = takeStoredProperty(name);
	}
	// An empty value counts as missing here, unlike in getStringProperty.
	if (property == null || property.length() <= 0) {
	    return defaultValue;
	}
	// A non-numeric value throws NumberFormatException, which escapes the constructor.
	return Integer.parseInt(property);
    }

    /**
     * retrieves an application property of integer type and wraps it to
     * the corresponding object of the class Integer
     * 
     * @param name
     *                the property's key
     * @param defaultValue
     * @return the property value, or the default value, as an Integer object
     */
    private Integer getIntegerProperty(String name, int defaultValue) {
	String property = Midlet.instance.getAppProperty(name);
	if (property == null) {
	    property = takeStoredProperty(name);
	}
	if (property == null || property.length() <= 0) {
	    return new Integer(defaultValue);
	}
	return Integer.valueOf(property);
    }

    /**
     * retrieves an application property of String type. If it is not found,
     * the default value is returned.
     * @param name
     *                of key
     * @param defaultValue
     * @return the associated String or the default value
     */
    public final String getStringProperty(String name, String defaultValue) {
	String property = Midlet.instance.getAppProperty(name);
	if (property == null) {
	    property = takeStoredProperty(name);
	}
	// An empty string is returned as is; only a missing key gives the default.
	if (property == null) {
	    return defaultValue;
	}
	return property;
    }

    /**
     * retrieves and removes a property stored by the loadProperties() function
     * 
     * @param name
     *                of the property (its key)
     * @return reference to the property's value
     */
    private String takeStoredProperty(String name) {
	if (properties == null) {
	    return null;
	}
	final String property = (String) properties.remove(name);
	return property;
    }

    /**
     * loads a sprite using {@link #loadImage(String)}
     * and then creates {@link ImageSprite}
     * 
     * @param name
     *                name of the property that contains an image path
     * @return the loaded sprite
     */
    protected final ImageSprite loadBrush(String name) {
	final Image img;
	if ((img = loadImage(name)) != null) {
	    return new ImageSprite(new Image[] { img }, (byte) 1);
	}
	return null;
    }

    /**
     * loads a simple tri-sprite using {@link #loadImage(String)}
     * and creates {@link ImageSprite}
     * 
     * @param regular
     *                name of the property that contains a path of the regular image
     * @param compact
     *                name of the property that contains a path of the compacted image
     * @param smallCompact
     *                name of the property that contains a path of the small compact image
     * @return the loaded tri-sprite or null if one of the indicated images is not found
     */
    public final ImageSprite loadTriBrush(String regular, String compact, String smallCompact) {
	final Image img1 = loadImage(regular);
	// Same property name reuses the loaded image instead of loading it again.
	final Image img2 = compact.equals(regular) ? img1 : loadImage(compact);
	final Image img3 = smallCompact.equals(regular) ? img1 : smallCompact.equals(compact) ? img2 : loadImage(smallCompact);
	if (img1 == null || img2 == null || img3 == null) {
	    return null;
	}
	return new ImageSprite(new Image[] { img1, img2, img3 },
		(byte) 4);
    }

    /**
     * loads an Image object by first fetching the image's path using
     * {@link #getStringProperty(String, String)} and then by creating
     * that Image.
     * 
     * @param name
     *                name of the property that contains an image path
     * @return the loaded image or <code>null</code> if there is no property
     *         assigned to that image or loading it fails
     */
    public final Image loadImage(String name) {
	final String filePath;
	if ((filePath = getStringProperty(name, null)) == null) {
	    return null;
	}
	try {
	    // Any failure yields null, so a bad path looks the same as a missing property.
	    return Image.createImage(filePath);
	} catch (Exception ex) {
	}
	return null;
    }

    /**
     * indicates whether the layout goes from left to right
     */
    public boolean ltrLayout;

    /**
     * maximum network buffer size
     */
    public int maxNetworkBufferSize;

    /**
     * minimum available memory
     */
    public long minAvailableMem;

    /**
     * key repeat interval
     */
    public long keyRepeatInterval;

    /**
     * width and height of the main application screen
     */
    public int screenWidth, screenHeight;

    /**
     * fonts
     */
    public Font fontSmall, fontBold, fontUnderlined, fontLarge;

    /**
     * default text color
     */
    public int textColor;

    /**
     * up popup arrow image
     */
    public Image upArrowImage, upArrowScaled;

    /**
     * dropdown menu properties
     */
    public int popupX, popupY, popupWidth, popupHeight;

    /**
     * colors and width of the scrollbar
     */
    public int scrollbarFrameColor, scrollbarBackColor, scrollbarBarColor, scrollbarWidth;

    /**
     * popup option menu parameters
     */
    public ImageSprite optionsBackground, optionsFocusedBackground;
    public int optionTextColor, optionFocusedTextColor;
    public int optionWidthDivisor, optionHeight;
    public int optionBorderColor;

    /**
     * margins, separator and focused border color of an item list
     */
    public int leftTextMargin, rightTextMargin, leftItemMargin,
	    rightItemMargin, itemsSeparator, focusedBorderColor;

    /**
     * animation timer interval
     */
    public int animationInterval;

    /**
     * softkeys text color, widths, section height
     */
    public int skTextColor, skLeftMargin, skRightMargin, skDefaultWidth, skSectionHeight;

    /**
     * softkey section brush
     */
    public ImageSprite skBackground;

    /**
     * constant keycodes, to be loaded from settings
     */
    public Integer keyCodes[] = new Integer[10], keySoftLeft, keySoftRight, keyLeft, keyRight,
	    keyUp, keyDown, keySelect1, keySelect2, keySelect3, keyClear, keySpace, keySwitchCharset;

    /**
     * text field text color
     */
    public int textFieldTextColor;

    /**
     * text field cursor delay and mapping of charsets, key codes and key values
     */
    public int textFieldCursorDelay;
    private String[] charSetIndications;
    public int charsetIndicationTextColor;
    public Hashtable[] keyCharMaps;

    /**
     * applications's version
     */
    public String appVersion;

    /**
     * maximum lines allowed for a large item to get split
     */
    public int maxLinesForSplitItem;

    /**
     * timeout of network connections
     */
    public int netConnectionTimeout;

    /**
     * constant for shifting text up or down
     */
    public int textYOffset, centeredTextXOffset;

    /**
     * padding of the option widgets of a selection screen and of the city list items
     */
    public int itemPadding;

    /**
     * application id sent with ad requests, not filled in by the constructor
     */
    public String adAppId;

    /**
     * distribution channel sent with ad requests, not filled in by the constructor
     */
    public int adDistributionChannel;
    
    /*
     * background brush of screen width and banner height
     */
    public ImageSprite backgroundBrush;
    
    /*
     * time interval for checking for a new advertisement
     */
    public int adCheckInterval;
    
    /*
     * height of banner image
     */
    public int adBannerHeight;
}
