/*
 * Stacks rows of widgets vertically, each wrapped in a NavigationGroup; up and down keys move
 * focus between rows while keeping the column index, and left and right go to the focused row.
 * selectedIndex is the focused row and must be a valid row index when constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemCarousel extends Widget {

	private int spacing = 0;
	public NavigationGroup[] items;
	public int selectedIndex = -1;

	public ItemCarousel(Widget[][] items, int selectedIndex, int selectedButtonIndex) {
		spacing = 2;
		this.selectedIndex = selectedIndex;
		this.items = new NavigationGroup[items.length];
		for(int i=0; i<items.length; i++) {
			Widget[] groupItems;
			// Only the last row is trimmed: it keeps as many entries from the front as it has
			// non-null ones, so [a, b, null] becomes [a, b]; other rows keep their nulls.
			if(i == items.length-1) {
				int j = items[i].length-1;
				int count = 0;
				while(j>=0) {
					if(items[i][j] != null) {
						count++;
					}
					j--;
				}
				groupItems = new Widget[count];
				System.arraycopy(items[i], 0, groupItems, 0, count);
			}else {
				groupItems = items[i];
			}
			for(int j=0; j<items[i].length; j++) {
				if(items[i][j] != null)
					items[i][j].layoutFlags = 0;
			}
			NavigationGroup group = new NavigationGroup(groupItems, this.spacing);
			this.items[i] = group;
		}
		// Throws ArrayIndexOutOfBoundsException if selectedIndex is not a row index.
		this.items[this.selectedIndex].setSelectedIndex(selectedButtonIndex);
	}
	/**
	 * Focus is always enabled on the carousel and every row, whatever focusable is.
	 */
	public final void setFocusable(boolean focusable) {
		super.setFocusable(true);
		for(int i=0; i<items.length; i++) {
			items[i].setFocusable(true);
		}
	}

	public final boolean isFocused() {
		// The carousel counts as focused if any row is, though setFocused changes only the current
		// row.
		for(int i=0; i<items.length; i++) {
			if(items[i].isFocused()) {
				return true;
			}
		}
		return false;
	}

	public final void setFocused(boolean focused) {
		items[selectedIndex].setFocused(focused);
	}

	final boolean paintAnchored(int x, int y, int w, int h, Graphics graphics) {
		super.paintAnchored(x, y, w, h, graphics);
		int yPos = y + paddingTop;
		int xPos;
		if(fixedSize) {
			// With a fixed size, x shifts by half the spare width, negated when the layout is not
			// left-to-right: w=100 and a fixed size of 60 give +20 or -20.
			xPos = x+(w-getFixedSize())/2*(MainCanvas.config.ltrLayout?1:-1);
		}else {
			xPos = x;
		}
		int count = items.length;
		// Each row advances by its height plus spacing, and h shrinks so later rows get the
		// remaining space. measureHeight must sum the same way.
		for(int j=0; j<count; j++) {
			NavigationGroup item = items[j];
			item.paintAnchored(xPos, yPos, w, h, graphics);
			int rowHeight = item.measureHeight(w)+spacing;
			h-=rowHeight;
			yPos+=rowHeight;
		}
		return true;
	}

	public final Event getAction() {
		return items[selectedIndex].getAction();
	}

	public final int measureHeight(int w) {
		int height=0;
		int count = items.length;
		for(int j=0; j<count; j++) {
			NavigationGroup item = items[j];
			height+=(item.measureHeight(w)+spacing);
		}
		// Each row adds its height plus spacing, then padding is added once: three rows of 20 give
		// 66 plus padding.
		return height+(paddingTop+paddingBottom);
	}

	public final int getFixedSize() {
		int max=0;
		int count = items.length;
		for(int j=0; j<count; j++) {
			NavigationGroup item = items[j];
			// The widest row sets the fixed size; with no rows it is 0.
			max = Math.max(max, item.getFixedSize());
		}
		return max;
	}

	final boolean handleKey(int key) {
		if(key == MainCanvas.config.keyRight.intValue() || key == MainCanvas.config.keyLeft.intValue()) {
			return items[selectedIndex].handleKey(key);
		}
		if(key == MainCanvas.config.keyUp.intValue()) {
			if(selectedIndex == 0) {
				// At the top row the key goes to super so focus can leave the carousel.
				return super.handleKey(key);
			}
			NavigationGroup group = items[selectedIndex];
			// The column index carries over to the new row before it is focused, and the screen is
			// invalidated and refreshed so the move is drawn.
			int i = group.selectedIndex;
			group.setFocused(false);
			selectedIndex--;
			NavigationGroup nextGroup = items[selectedIndex];
			nextGroup.setSelectedIndex(i);
			nextGroup.setFocused(true);
			MainCanvas.peekScreen().invalidate();
			MainCanvas.refresh();
			return true;
		}
		if(key == MainCanvas.config.keyDown.intValue()) {
			if(selectedIndex == items.length-1) {
				return super.handleKey(key);
			}
			NavigationGroup group = items[selectedIndex];
			int i = group.selectedIndex;
			group.setFocused(false);
			selectedIndex++;
			NavigationGroup nextGroup = items[selectedIndex];
			nextGroup.setSelectedIndex(i);
			nextGroup.setFocused(true);
			MainCanvas.peekScreen().invalidate();
			MainCanvas.refresh();
			return true;
		}
		return super.handleKey(key);
	}

}
