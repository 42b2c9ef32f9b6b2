/*
 * Represents one list or screen entry that shows text, rows of images on its left and right, and a
 * normal or focused background, and that measures and draws itself. measureHeight sizes the entry
 * for a given width. paintContent lays out the background, the left images, the right images and
 * then the text, each step narrowing the space left for the next. fitsIn repeats that layout with
 * a null Graphics, so nothing is drawn, to learn whether the content fits. Bits of layoutFlags
 * choose a left margin (2), a right margin (1) and drawing at the stored anchor (4).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Widget {

    int getFixedSize() {
        return minSize;
    }

    /**
     * A positive minSize overrides measuring. Otherwise the width is the text width, plus twice
     * the larger text margin when the text is underlined or struck through, plus every image
     * width, capped at totalWidth. Text 50 wide, margins 3 and 5, underlined, with images 16 and
     * 20 wide, gives 50 + 10 + 36 = 96.
     */
    static private int measureWidth(Widget item, int totalWidth) {
        if (item.minSize > 0)
            return item.minSize;

        int size = 0;
        if (item.textBox != null) {
            if (item.textBox.isUnderlined() || item.textBox.isStrikethrough())
                size += 2 * Math.max(MainCanvas.config.leftTextMargin, MainCanvas.config.rightTextMargin);
        }

        if (item.textBox != null && !item.textBox.isEmpty()) {
            size += item.textBox.textWidth();
        }
        if (item.leftItems != null) {
            size += sumWidths(item.leftItems);
        }
        if (item.rightItems != null) {
            size += sumWidths(item.rightItems);
        }

        if (totalWidth < size)
            size = totalWidth;
        return size;

    }

    private static int sumWidths(Vector imagesFrames) {
        int totalWidth = 0;
        int size = imagesFrames.size();
        for (int i=0;i<size;i++) {
            ImageFrame frame = (ImageFrame) imagesFrames.elementAt(i);
            totalWidth += frame.width;
        }
        return totalWidth;
    }
    /**
     * Bit 1 reserves rightItemMargin, bit 2 reserves leftItemMargin, and bit 4 paints at
     * anchorX/anchorY; the default 0x03 keeps both margins.
     */
    byte layoutFlags = 0x03;
    int minSize = 0;
    public int minHeight = 0;
    /**
     * Drawn normally; selectedBackground replaces it while the widget is focused, if it is set.
     */
    protected ImageSprite background = null;
    ImageSprite selectedBackground = null;
    boolean focusable = false;
    protected boolean focused = false;
    public boolean highlighted = false;
    protected boolean fixedSize = false;
    public boolean enabled = false;
    boolean special = false;
    protected WrappedText textBox = null;
    protected Vector leftItems = null; // list of Images
    protected Vector rightItems = null; // list of Images
    Event action = null;
    public Event leftKeyAction = null;
    public Event rightKeyAction = null;
    private int anchorX = -1;
    private int anchorY = -1;
    private Widget nextItem = null;
    private Widget previousItem = null;
    boolean pressed = false;
    /**
     * -1 means the colour is unset, so paintText falls back to the next colour in its order.
     */
    public int normalColor = -1;
    int focusedColor = -1;
    protected int paddingTop = 0;
    protected int paddingBottom = 0;
    public int padding = 0;
    Vector children = null;

    public Widget() {
    }

    /**
     * Copies every field. textBox goes through copy(), while the image vectors, children, actions
     * and neighbour links are references shared with fromWidget, so adding an image to one
     * widget's leftItems also shows in the other. fromWidget must have a textBox, because copy()
     * is called on it without a check.
     */
    public Widget(Widget fromWidget) {
        layoutFlags = fromWidget.layoutFlags;
        minSize = fromWidget.minSize;
        minHeight = fromWidget.minHeight;
        background = fromWidget.background;
        selectedBackground = fromWidget.selectedBackground;
        focusable = fromWidget.focusable;
        focused = fromWidget.focused;
        highlighted = fromWidget.highlighted;
        fixedSize = fromWidget.fixedSize;
        enabled = fromWidget.enabled;
        special = fromWidget.special;
        textBox = fromWidget.textBox.copy();
        leftItems = fromWidget.leftItems;
        rightItems = fromWidget.rightItems;
        action = fromWidget.action;
        leftKeyAction = fromWidget.leftKeyAction;
        rightKeyAction = fromWidget.rightKeyAction;
        anchorX = fromWidget.anchorX;
        anchorY = fromWidget.anchorY;
        nextItem = fromWidget.nextItem;
        previousItem = fromWidget.previousItem;
        pressed = fromWidget.pressed;
        normalColor = fromWidget.normalColor;
        focusedColor = fromWidget.focusedColor;
        paddingTop = fromWidget.paddingTop;
        paddingBottom = fromWidget.paddingBottom;
        padding = fromWidget.padding;
        children = fromWidget.children;
    }

    /**
     * Takes the largest of minHeight, each image height, both background heights and the text
     * height, then adds paddingTop, paddingBottom and padding on both sides. The text wraps in the
     * width left after the images, the item margins and, for underlined or struck-through text,
     * the text margins. For example, minHeight 20, an image 24 high, text 30 high and paddings 2,
     * 2 and 1 give 30 + 4 + 2 = 36.
     */
    public int measureHeight(int totalWidth) {

        int size = 0;

        if (minHeight > 0) {
            size = minHeight;
        }
        if (leftItems != null) {
            int l = leftItems.size();
            for (int i = 0; i < l; i++) {
                ImageFrame frame = (ImageFrame) leftItems.elementAt(i);
                size = Math.max(size, frame.height);
                totalWidth -= frame.width;
            }
        }
        if (rightItems != null) {
            int l = rightItems.size();
            for (int i = 0; i < l; i++) {
                ImageFrame frame = (ImageFrame) rightItems.elementAt(i);
                size = Math.max(size, frame.height);
                totalWidth -= frame.width;
            }
        }
        if (background != null) {
            size = Math.max(size, background.getHeight());
        }
        if (selectedBackground != null) {
            size = Math.max(size, selectedBackground.getHeight());
        }
        if (textBox != null) {
            if ((layoutFlags & 2) > 0)
                totalWidth -= MainCanvas.config.leftItemMargin;
            if ((layoutFlags & 1) > 0)
                totalWidth -= MainCanvas.config.rightItemMargin;
            int width = totalWidth;
            if (textBox.isUnderlined())
                width -= MainCanvas.config.leftTextMargin;
            if (textBox.isStrikethrough())
                width -= MainCanvas.config.rightTextMargin;

            size = Math.max(size, textBox.heightFor(width));
        }
        return size + (paddingTop + paddingBottom) + 2 * padding;
    }

    public final void setFont(Font font) {
        textBox.font = font;
    }

    /**
     * Links forward only: this widget's nextItem becomes the new item, which is also returned.
     */
    public final Widget createChild(String text, Event msg) {
    	Widget widget = nextItem = ItemList.createItem(text, msg, true);
        return widget;
    }

    public final Widget getNeighbor(boolean next) {
        if (next)
            return nextItem;
        return previousItem;
    }

    public final void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public final void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public final void setBackground(ImageSprite image) {
        background = image;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * Losing focus calls textBox.reset(), so the text starts fresh the next time it is shown.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        if (!focused && textBox != null)
            textBox.reset();
    }

    public boolean isFocused() {
        return focused;
    }

    public final void setSizeFixed() {
        fixedSize = true;
    }

    public void setText(String text) {
        if (textBox == null) {
            textBox = new WrappedText(text);
        } else {
            textBox.setText(text);
        }
    }

    /**
     * Forces left-to-right text, whatever the layout direction.
     */
    public final void setTextFixed(String text) {
        setText(text);
        textBox.leftToRight = true;
    }

    public WrappedText getTextBox() {
        return textBox;
    }

    public final String getText() {
        if (textBox != null) {
            return textBox.toString();
        }
        return "";
    }

    public final void setTextAlign(byte align) {
        textBox.flags = align;
    }

    public final void addLeftItem(ImageFrame image) {
        if (leftItems == null) {
            leftItems = new Vector();
        }
        leftItems.addElement(image);
    }

    public final void addRightItem(ImageFrame image) {
        if (rightItems == null) {
            rightItems = new Vector();
        }
        rightItems.addElement(image);
    }

    public Event getAction() {
        return action;
    }

    /**
     * Consumes only the left and right keys, and only when an action is assigned, by sending that
     * action; any other key returns false.
     */
    boolean handleKey(int keyCode) {
        if (keyCode == MainCanvas.config.keyLeft.intValue() && leftKeyAction != null) {
            MainCanvas.sendMessage(leftKeyAction);
            return true;
        } else if (keyCode == MainCanvas.config.keyRight.intValue() && rightKeyAction != null) {
            MainCanvas.sendMessage(rightKeyAction);
            return true;
        }
        return false;
    }

    /**
     * Ignores every key by default.
     */
    public boolean onKey(int keyCode) {
        return false;
    }

    /**
     * Each child is a plain widget holding only its text and action; children are kept in the
     * order they are added.
     */
    public final void addChild(String text, Event msg) {
        Widget child = new Widget();
        child.setText(text);
        child.action = msg;
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
    }

    /**
     * With bit 4 set, x, y and h are ignored: painting starts at anchorX/anchorY, spans w -
     * anchorX, and uses the height measured for that width.
     */
    boolean paintAnchored(int x, int y, int w, int h, Graphics g) {
        if ((layoutFlags & 4) > 0) {
            return paintContent(anchorX, anchorY, w - anchorX,
                    measureHeight(w - anchorX), g);
        } else {
            return paintContent(x, y, w, h, g);
        }
    }

    protected boolean paintContent(int x, int y, int w, int h, Graphics g) {
        // Draws nothing and returns false when the measured height exceeds h. The drawing height
        // ch excludes the top and bottom padding.
        int contentHeight = measureHeight(w);
        if (contentHeight > h)
            return false;
        int top = y + paddingTop;
        int ch = contentHeight - (paddingTop + paddingBottom);
        if ((layoutFlags & 2) > 0) {
            x += MainCanvas.config.leftItemMargin;
            w -= MainCanvas.config.leftItemMargin;
        }
        if ((layoutFlags & 1) > 0) {
            w -= MainCanvas.config.rightItemMargin;
        }
        int cx = x;
        int cw = w;
        ImageSprite background = null;
        if (focused) {
            if (selectedBackground != null) {
                background = selectedBackground;
            } else {
                background = this.background;
            }
        } else {
            background = this.background;
        }
        // A fixed-size widget is centred in its slot at its measured width, widened to the
        // background's width if that is larger. With w 100 and cw 60, cx becomes x + 20.
        if (fixedSize) {
            cw = measureWidth(this, w);
            if (background != null) {
                cw = Math.max(cw, background.getWidth());
            }
            cx = x + (w - cw) / 2;
        }
        if (background != null) {
            background.draw(cx, top, cw, ch, g);
            // Focus rect
            if (focused && highlighted) {
                // The focus border starts one pixel outside the background (right-aligned in RTL)
                // and is 4 pixels wider and taller than the background.
                CityLocation.drawRectangle(g, (MainCanvas.config.ltrLayout ? cx : cx + cw - background.getWidth()) - 1, top - 1, background.getWidth() + 4, background.getHeight() + 4, MainCanvas.config.focusedBorderColor, false);
            }
            // Otherwise the drawing area shrinks to the background's width, aligned left in LTR
            // and right in RTL. With cw 100 and a background 80 wide, diff is 20 and cw becomes
            // 80; in RTL, cx also moves 20 to the right. A background width of 0 keeps the full
            // width.
            if (!fixedSize) {
                int width = background.getWidth();
                if (width == 0)
                    width = cw;
                int diff = cw - width;
                cw -= diff;
                if (!MainCanvas.config.ltrLayout) {
                    cx += diff;
                }
            }
        }
        // The left images take their space first. In LTR the rest starts after them; in RTL the
        // right images' width is added to cx instead, because those images then sit on the left.
        int leftWidth = layoutLeftItems(cx, top, cw, ch, g);

        int rightW = cw - leftWidth;
        if (MainCanvas.config.ltrLayout) {
            cx += leftWidth;
        }
        int width = layoutRightItems(cx, top, rightW, ch, g);
        rightW -= width;
        if (!MainCanvas.config.ltrLayout) {
            cx += width;
        }
        // Underlined text is indented by leftTextMargin, and struck-through text gives up
        // rightTextMargin, matching the widths used in measureHeight.
        if (textBox != null) {
            if (textBox.isUnderlined()) {
                cx += MainCanvas.config.leftTextMargin;
                rightW -= MainCanvas.config.leftTextMargin;
            }
            if (textBox.isStrikethrough()) {
                rightW -= MainCanvas.config.rightTextMargin;
            }
            paintText(cx, top, rightW, ch, g);

        }
        return true;
    }

    protected boolean paintText(int x, int y, int w, int h, Graphics g) {
        // hdr is true for special or focused widgets and is passed to every paint call.
        boolean hdr = special | focused;
        if (textBox != null && !textBox.isEmpty()) {
            int savedColor = 0;
            // Colour order: focusedColor while focused, else normalColor, else config textColor.
            if (focused && focusedColor != -1) {
                savedColor = focusedColor;
            } else if (normalColor != -1) {
                savedColor = normalColor;
            } else {
                savedColor = MainCanvas.config.textColor;
            }
            textBox.color = savedColor;
            WrappedText copy = null;
            // For an ordinary unfocused widget drawn with real graphics, a dry paint with null
            // Graphics runs first. When it returns true, a copy is cut to fitLength characters
            // ending in "...", and textBox itself is left unchanged. A fitLength of 10 and a
            // 15-character title give its first 7 characters plus "..."; a limit of 3 or less
            // keeps the whole text.
            if (g != null && !focused && !special) {
                if (textBox.paint(x, y, w, h, null, hdr)) {
                    copy = textBox.copy();
                    int length = WrappedText.fitLength(copy.toString(), w, textBox.font);
                    String fullTitle = textBox.toString();
                    String smartTitle = fullTitle;
                    if (fullTitle.length() > length && length > 3) {
                        StringBuffer sbTitle = new StringBuffer(fullTitle);
                        sbTitle.setLength(length - 3);
                        sbTitle.append("...");
                        smartTitle = sbTitle.toString();
                    }
                    copy.setText(smartTitle);
                }
            }
            if (copy != null) {
                return copy.paint(x, y, w, h, g, hdr);
            } else {
                return textBox.paint(x, y, w, h, g, hdr);
            }
        }
        return false;
    }

    /**
     * Runs the same layout as paintContent without drawing and returns the text's paint result.
     * Special widgets and backgrounds of kind 16 always fit, and a widget without a text box
     * reports false.
     */
    final boolean fitsIn(int x, int y, int w, int h) {
        if (special)
            return true;
        int totalHeight = measureHeight(w);
        if (totalHeight > h)
            return false;
        int contentHeight = totalHeight - (paddingTop + paddingBottom);
        if ((layoutFlags & 2) > 0) {
            x += MainCanvas.config.leftItemMargin;
            w -= MainCanvas.config.leftItemMargin;
        }
        if ((layoutFlags & 1) > 0) {
            w -= MainCanvas.config.rightItemMargin;
        }
        int cx = x;
        int cw = w;
        if (fixedSize) {
            cw = measureWidth(this, w);
            cx = x + (w - cw) / 2;
        }
        ImageSprite background = null;
        if (focused) {
            if (selectedBackground != null) {
                background = selectedBackground;
            } else {
                background = this.background;
            }
        } else {
            background = this.background;
        }
        if (background != null) {
            if (background.kind == 16)
                return true;
            if (!fixedSize) {
                int width = background.getWidth();
                if (width == 0)
                    width = cw;
                int diff = cw - width;
                cw -= diff;
                if (!MainCanvas.config.ltrLayout) {
                    cx += diff;
                }
            } else {
                // as in paintContent, a wider background widens the fixed width
                cw = Math.max(cw, background.getWidth());
                cx = x + (w - cw) / 2;
            }
        }
        int leftWidth = layoutLeftItems(cx, y, cw, contentHeight, null);

        int rightW = cw - leftWidth;
        if (MainCanvas.config.ltrLayout) {
            cx += leftWidth;
        }
        if (rightItems != null && rightItems.size() > 0) {
            rightW -= layoutRightItems(cx, y, rightW, contentHeight, null);
        }
        if (textBox != null) {
            if (textBox.isUnderlined()) {
                cx += MainCanvas.config.leftTextMargin;
                rightW -= MainCanvas.config.leftTextMargin;
            }
            if (textBox.isStrikethrough()) {
                rightW -= MainCanvas.config.rightTextMargin;
            }
            return paintText(cx, y, rightW, contentHeight, null);

        }
        return false;
    }

    /**
     * Places the left images side by side from the leading edge, each centred vertically: in LTR
     * from cx rightwards, in RTL from cx + width leftwards. It returns their total width, whether
     * or not g is null. In RTL with cx 10, width 100 and images 16 then 20 wide, they land at x 94
     * and 74, and the result is 36.
     */
    private int layoutLeftItems(int cx, int y, int width, int height,
            Graphics g) {
        int w = 0;
        if (leftItems != null && leftItems.size() != 0) {
            int size = leftItems.size();
            for (int i = 0; i < size; i++) {
                ImageFrame frame = (ImageFrame) leftItems.elementAt(i);
                int fw = frame.width;
                int fh = frame.height;
                int fx = 0;
                if (MainCanvas.config.ltrLayout) {
                    fx = cx + w;
                } else {
                    fx = cx + width - fw - w;
                }
                if (g != null) {
                    frame.drawFrame(fx, y + (height - fh) / 2, fw, g);
                }
                w += fw;
            }
            return w;
        }
        return 0;
    }

    /**
     * Mirrors layoutLeftItems: the right images fill from the trailing edge, with the first image
     * outermost.
     */
    private int layoutRightItems(int cx, int y, int width, int height,
            Graphics g) {
        int w = 0;
        if (rightItems != null && rightItems.size() != 0) {
            int size = rightItems.size();
            for (int i = 0; i < size; i++) {
                ImageFrame frame = (ImageFrame) rightItems.elementAt(i);
                int fw = frame.width;
                int fh = frame.height;
                int fx;
                if (MainCanvas.config.ltrLayout) {
                    fx = cx + width - (w + fw);
                } else {
                    fx = cx + w;
                }
                int cy = y + (height - fh) / 2;
                if (g != null) {
                    frame.drawFrame(fx, cy, fw, g);
                }
                w += fw;
            }
            return w;
        }
        return 0;
    }
}
