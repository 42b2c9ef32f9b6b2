package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list of options opened over a parent ItemList; activating an option or the close softkey
 * pops it off the screen stack.
 */
public final class SelectionScreen extends ItemList {

    /**
     * Creates the selection popup
     * @param options the option widgets to show
     * @param reversed whether the popup is placed at the parent's left edge
     * @param prevScreen the screen that opened this popup
     */
    public SelectionScreen(Vector options, boolean reversed, ItemList prevScreen) {
	super.mode = 8;
	// Only bit 2 of the parent's mode is carried over; bit 8 is always set.
	if ((prevScreen.getMode() & 2) > 0) {
	    super.mode |= 2;
	}
	header = MainCanvas.config.optionsBackground;

	// add a title label
	String title;
	// The title row is added only when the property is present.
	if ((title = MainCanvas.config.getStringProperty("option.screen.title", null)) != null) {
	    final Widget item = new Widget();
	    item.setText(title);
	    item.setTextAlign((byte) 16);
	    addLeadingItem(item);
	}

	this.reversed = reversed;
	parentScreen = prevScreen;
	final int count = options.size();
	for (int i = 0; i < count; ++i) {
	    final Widget option = new Widget((Widget) options.elementAt(i));
	    if (i == 0) {
		// Only the first option gets top padding of half the item separator, e.g. a separator of
		// 16 gives 8 pixels.
		option.setPaddingTop(MainCanvas.config.itemsSeparator / 2);
	    }
	    option.setFocused(false);
	    option.selectedBackground = MainCanvas.config.optionsFocusedBackground;
	    option.layoutFlags = 3;
	    option.normalColor = MainCanvas.config.optionTextColor;
	    option.focusedColor = MainCanvas.config.optionFocusedTextColor;
	    option.setTextAlign(MainCanvas.config.ltrLayout ? (byte) 4 : (byte) 11);
	    option.setFocusable(true);
	    option.padding = MainCanvas.config.itemPadding;
	    addItem(option);
	    // Softkeys and border colour are set inside the loop, so an empty options vector leaves
	    // them unset.
	    setSoftAction(CharClass.getString("sk.select"), null, true);
	    setSoftAction(CharClass.getString("sk.close"), null, false);
	    borderColor = MainCanvas.config.optionBorderColor;
	}
    }

    /**
     * xmin is the x position of the left edge of the parent screen and width
     * its total width.
     */
    final void paint(int xmin, int y, int width, int height, Graphics graphics) {
	painted = false;
	// Width is a fixed fraction of the parent, e.g. 240 / divisor 2 = 120; unless reversed, the
	// popup is aligned to the parent's right edge.
	final int popupWidth = width / MainCanvas.config.optionWidthDivisor;
	final int xpos = reversed ? xmin : xmin + width - popupWidth;
	int popupHeight = 0;
	if (leadingItems != null) {
	    // Only the first leading item is measured, and at the parent's full width.
	    popupHeight += ((Widget) leadingItems.firstElement()).measureHeight(width);
	}
	popupHeight += getTotalHeight(width);
	// limit popup height
	popupHeight = Math.min(popupHeight, MainCanvas.config.optionHeight);
	// Bottom-aligned to the parent area: the top is y + height - popupHeight after the cap.
	super.paint(xpos, y + height - popupHeight, popupWidth, popupHeight, graphics);
    }

    /**
     * Activates the focused option or closes the popup, depending on the
     * softkey and the popup's side.
     * 
     * @param left indicates the active softkey, true if left and false if right
     */
    protected final void activateSoftKey(boolean left) {
	// The left softkey selects on a reversed popup and the right one otherwise; the opposite
	// softkey just closes.
	if (left && reversed || !left && !reversed) {
	    activateItem();
	} else {
	    focusLastItem();
	}
    }

    /**
     * Closes this popup and activates the focused option; an option with
     * children opens them in a nested popup.
     */
    protected final boolean activateItem() {
	// The popup is popped before the item is read; a nested popup is always reversed, so closing
	// it clears the parent's left references.
	focusLastItem();
	final Widget item = (Widget) items.elementAt(selectedSelectable);
	if (item.children != null) {
	    MainCanvas.pushScreen(new SelectionScreen(item.children, true, this));
	    MainCanvas.repaintAll();
	    return true;
	}
	return super.activateItem();
    }
    
    /**
     * Closes this popup and clears the parent screen's references to the
     * popup of the matching softkey.
     */
    private void focusLastItem() {
	MainCanvas.popScreen();
	// Must match the side set in the constructor, or the wrong popup references of the parent are
	// cleared.
	if (reversed) {
	    parentScreen.leftPopup = null;
	    parentScreen.leftDropdown = null;
	} else {
	    parentScreen.rightPopup = null;
	    parentScreen.rightDropdown = null;
	}
	MainCanvas.repaintAll();
    }

    /**
     * true if the popup is placed at the left edge of the parent screen; it
     * also decides which softkey activates an option and which of the
     * parent's popup references are cleared.
     */
    private boolean reversed = false;
    /**
     * stores a reference to the parent/caller screen
     */
    private ItemList parentScreen = null;
}
