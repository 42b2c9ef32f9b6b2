/*
 * Manages and paints a vertical list of widgets: leading items stacked at the top, a scrolling run
 * of items, an optional footer, a soft-key bar at the bottom and a scroll indicator. Focus is
 * tracked twice: focusIndex indexes items and selectedSelectable indexes the focusable subset, and
 * the value one past the end of each stands for the footer. Key handlers and moveFocus change
 * focus and reset firstVisible or lastVisible to -1. The next paint sees the -1, recomputes the
 * window through layoutItems and updateVisibleRange, pulls focus back inside it and draws. Long
 * text items are split once into several copies by splitTextItems before the window is computed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The items at the start of items whose enabled flag is set form a head. The head is painted from
 * the top on every pass and is kept out of the scroll window and out of the scrollbar arithmetic.
 * The window firstVisible..lastVisible covers the items after it.
 */
public class ItemList
{
  /**
   * Bit flags: 0x2 selects popup width and height, 0x4 paints every item without a scroll window,
   * and 0x8 limits the height to optionHeight. The exact value 8 also bottom-anchors the list in
   * paint.
   */
  protected byte mode;
  protected Vector leadingItems;
  /**
   * Drawn only on a full repaint, that is, while painted is false.
   */
  ImageSprite header;
  protected Vector items;
  /**
   * Holds the items that were focusable when addItem ran, in insertion order. An index equal to
   * its size marks the footer as focused.
   */
  private Vector selectableItems;
  Widget footer;
  private Widget leftAction;
  private Widget rightAction;
  /**
   * Filled during paint with the left neighbour of the focused item, and with the right neighbour
   * in rightFocus. When set, these win over leftAction and rightAction for the soft-key labels and
   * for soft-key activation.
   */
  private Widget leftFocus;
  private Widget rightFocus;
  protected SelectionScreen leftPopup;
  protected SelectionScreen rightPopup;
  protected SelectionScreen leftDropdown;
  protected SelectionScreen rightDropdown;
  /**
   * A value of -1 suppresses the separator line drawn above the list in mode 8.
   */
  protected int borderColor;
  /**
   * Becomes true after a paint with a non-null Graphics. While it is true, paint skips the header,
   * leading items, footer, soft keys and scrollbar, and unless moved is set it redraws only the
   * focused item. invalidate, moveFocus and pressed-key handling clear it.
   */
  protected boolean painted;
  /**
   * Set by moveFocus and cleared at the end of every paint, so a focus move forces the items to be
   * redrawn once.
   */
  private boolean moved;
  /**
   * -1 means no selection, 0..size-1 indexes selectableItems, and selectableItems.size() means the
   * footer has focus.
   */
  protected int selectedSelectable;
  /**
   * Index into items. It is items.size() while the footer has focus and -1 before any focus has
   * been chosen.
   */
  int focusIndex;
  /**
   * -1 tells paint to derive firstVisible backwards from lastVisible through layoutItems.
   */
  private int firstVisible;
  /**
   * -1 tells paint to derive lastVisible forwards from firstVisible through updateVisibleRange.
   */
  private int lastVisible;
  /**
   * Cleared at the start of each paint. It becomes true when the focused item, a special item or
   * the footer reports through fitsIn or its special flag.
   */
  boolean selectionChanged;
  private boolean hasScrollbar;
  /**
   * The scrollbar track and thumb geometry from the last paint that drew a bar.
   */
  private int scrollX;
  private int scrollY;
  private int scrollHeight;
  private int thumbY;
  private int thumbHeight;
  /**
   * 2 draws up and down arrows in the soft-key bar. 1 reserves scrollbarWidth beside the items for
   * a drawn bar. Any other value draws the bar without reserving width.
   */
  private byte scrollStyle;
  public byte backKey;
  public boolean enabled;
  public boolean dirty;
  /**
   * Cleared by addItem and set by splitTextItems, so text splitting runs once per batch of added
   * items.
   */
  private boolean layoutValid;
  public boolean wrapFocus;

  /**
   * All indices start at -1, so the first paint lays the list out from the top and picks the
   * initial focus.
   */
  public ItemList()
  {
    leadingItems = null;
    header = null;
    items = new Vector();
    selectableItems = new Vector();
    footer = null;
    leftAction = null;
    rightAction = null;
    leftFocus = null;
    rightFocus = null;
    leftPopup = null;
    rightPopup = null;
    leftDropdown = null;
    rightDropdown = null;
    backKey = -1;
    selectedSelectable = -1;
    focusIndex = -1;
    firstVisible = -1;
    lastVisible = -1;
    selectionChanged = false;
    hasScrollbar = true;
    enabled = true;
    dirty = false;
    layoutValid = false;
    wrapFocus = true;
    mode = 1;
    scrollStyle = 2;
  }

  public final byte getMode()
  {
    return mode;
  }

  /**
   * The Vector is created lazily, so leadingItems stays null until the first call.
   */
  public final void addLeadingItem(Widget item)
  {
    if (leadingItems == null)
    {
      leadingItems = new Vector();
    }
    leadingItems.addElement(item);
  }

  /**
   * An item enters selectableItems only if focusable is true at this moment; changing the flag
   * later does not move the item between the lists.
   */
  public final void addItem(Widget item)
  {
    items.addElement(item);
    if (item.focusable)
    {
      selectableItems.addElement(item);
    }
    layoutValid = false;
  }

  /**
   * Expects addLeadingItem to have been called, since leadingItems is null until then.
   */
  public final Widget getLeadingItem()
  {
    if (leadingItems.size() > 0)
    {
      return (Widget) leadingItems.elementAt(0);
    }
    return null;
  }

  /**
   * The created widget becomes the list-wide soft key for one side. paint and activateSoftKey fall
   * back to it when the focused item has no neighbour on that side.
   */
  public final Widget setSoftAction(String s, Event action, boolean leftAlign)
  {
    Widget item = createItem(s, action, leftAlign);
    if (leftAlign)
    {
      this.leftAction = item;
    }
    else
    {
      this.rightAction = item;
    }
    return item;
  }

  /**
   * Draws in this order: header, leading items, the head and scroll window, footer, soft keys and
   * scroll indicator. On the way it corrects the window and focus, restarting at the relayout
   * label whenever an item inside the expected window fails to fit.
   */
  void paint(int x, int y, int width, int height, Graphics g)
  {
    selectionChanged = false;

    // Bottom-anchored mode. For example, with height 300, content height 120 and optionHeight 200,
    // h is 120 and y moves down by 180. Clearing painted forces the full repaint every time.
    if (this.mode == 8)
    {
      painted = false;
      int h = Math.min(getTotalHeight(width), MainCanvas.config.optionHeight);
      y += height - h;
      height = h;
      if (borderColor != -1)
      {
        CityLocation.drawLine(g, x, y - 1, width, y - 1, borderColor);
      }
    }
    if ((header != null) && (!painted))
    {
      header.draw(x, y, width, height, g);
    }
    int itemsY = y;
    int itemsHeight = height;
    // Leading items are stacked from y and painted only on a full repaint. Their heights are
    // always subtracted, so the item area starts below them even when they are not redrawn.
    if (leadingItems != null)
    {
      boolean paintLeading = !painted;

      int usedSpace = 0;
      int yp = y;

      int max = leadingItems.size();
      for (int i = 0; i < max; i++)
      {
        Widget item = (Widget) leadingItems.elementAt(i);
        if (paintLeading)
        {
          item.paintAnchored(x, yp, width, height - usedSpace, g);
        }

        int m = item.measureHeight(width);
        usedSpace += m;
        yp += m;
      }
      itemsY += usedSpace;
      itemsHeight -= usedSpace;
    }
    // ih is the height left for the head and the window after the soft-key section and the footer
    // are removed.
    int s = MainCanvas.config.skSectionHeight;
    int ih = itemsHeight - s;
    if (footer != null)
    {
      ih -= footer.measureHeight(width);
    }
    // A repaint with no focus move redraws only the focused item.
    boolean skipItems = (painted) && (!moved);
    if (!items.isEmpty())
    {
      // Bit 0x4 clear: scroll-window layout. Bit 0x4 set: the else branch treats every item as
      // visible.
      if ((mode & 0x4) <= 0)
      {
        int yp = itemsY;
        int hp = ih;
        int wpaint = width;
        int xpaint = x;

        // restarted whenever an item inside the visible range does not fit
        relayout:
        while (true)
        {
          // needsRelayout recomputes firstVisible backwards with layoutItems, then lastVisible
          // forwards with updateVisibleRange. fixedupFocus recomputes lastVisible only. When both
          // are -1, layoutItems starts the window at 0.
          boolean needsRelayout = firstVisible == -1;
          boolean fixedupFocus = lastVisible == -1;

          if (needsRelayout)
          {
            layoutItems(width, ih);
            updateVisibleRange(width, ih);
          }
          if (fixedupFocus)
          {
            updateVisibleRange(width, ih);
          }

          // Runs when at least one window end was kept and focus (not on the footer) now lies
          // below the window. Focus moves to the lowest focusable item in the window, scanning
          // upwards.
          if (((!needsRelayout) || (!fixedupFocus)) && (focusIndex != items.size()) && (focusIndex > lastVisible))
          {
            if (selectedSelectable != -1)
            {
              Widget item = (Widget) items.elementAt(focusIndex);
              item.setFocused(false);
            }

            int i;
            for (i = lastVisible; i >= firstVisible; i--)
            {
              Widget item = (Widget) items.elementAt(i);
              if (item.focusable)
              {
                focusIndex = i;
                selectedSelectable = selectableItems.indexOf(item);

                item = (Widget) items.elementAt(focusIndex);
                item.setFocused(true);
                break;
              }

            }

            // The scan ran past firstVisible without finding a focusable item, so focus parks on
            // lastVisible with no selection.
            if (i == firstVisible - 1)
            {
              focusIndex = lastVisible;
              selectedSelectable = -1;
            }
          }
          else if (((!needsRelayout) || (!fixedupFocus)) && (focusIndex != items.size()) && (focusIndex < firstVisible) && (focusIndex != -1))
          {
            Widget item = (Widget) items.elementAt(focusIndex);
            if (!item.enabled)
            {
              if ((selectedSelectable != -1) && (focusIndex != -1))
              {
                item = (Widget) items.elementAt(focusIndex);
                item.setFocused(false);
              }

              // give focus to the first selectable item of the visible range
              int i;
              for (i = firstVisible; i <= lastVisible; i++)
              {
                item = (Widget) items.elementAt(i);
                if (item.focusable)
                {
                  focusIndex = i;
                  selectedSelectable = selectableItems.indexOf(item);

                  item = (Widget) items.elementAt(focusIndex);
                  item.setFocused(true);
                  break;
                }

              }

              // No focusable item in the window: focus parks on lastVisible with no selection.
              if (i == lastVisible + 1)
              {
                focusIndex = lastVisible;
                selectedSelectable = -1;
              }

            }

          }

          // Fresh layout with no focus yet. Prefer the first selectable item if it lies inside the
          // window, then a focusable footer when there are no selectables, otherwise park on
          // lastVisible.
          if ((needsRelayout) && (fixedupFocus) && (focusIndex == -1))
          {
            if (!selectableItems.isEmpty())
            {
              Widget item = (Widget) selectableItems.firstElement();
              int idx = items.indexOf(item);
              if (idx <= lastVisible)
              {
                focusIndex = idx;
                selectedSelectable = 0;

                item = (Widget) selectableItems.elementAt(selectedSelectable);
                item.setFocused(true);
              }
              else
              {
                focusIndex = lastVisible;
              }

            }
            else if (footer != null && footer.focusable)
            {
              focusFooter(true);
            }
            else
            {
              focusIndex = lastVisible;
            }
          }
          else if ((needsRelayout) && (fixedupFocus) && (focusIndex != -1))
          {
            if (focusIndex > lastVisible)
            {
              lastVisible = focusIndex;
              layoutItems(width, ih);
            }
          }
          else if (needsRelayout)
          {
            if ((selectedSelectable != -1) && (selectableItems.size() > 0))
            {
              int idx = items.indexOf(selectableItems.elementAt(selectedSelectable));
              if (idx < firstVisible)
              {
                Widget item = (Widget) selectableItems.elementAt(selectedSelectable);
                item.setFocused(false);
                selectedSelectable = -1;
              }

            }

          }
          else if ((fixedupFocus) && (selectedSelectable != -1) && (selectableItems.size() > 0))
          {
            int idx = items.indexOf(selectableItems.elementAt(selectedSelectable));
            if (idx > lastVisible)
            {
              Widget item = (Widget) selectableItems.elementAt(selectedSelectable);
              item.setFocused(false);
              selectedSelectable = -1;
            }

          }

          // Paints the enabled head from index 0, stopping at the first item that is not enabled
          // or after lastVisible. The neighbours of a focused head item feed the soft keys.
          int i;
          Widget item;
          for (i = 0; (i <= lastVisible) && ((item = (Widget) items.elementAt(i)).enabled); i++)
          {
            item.paintAnchored(x, yp, width, hp, g);
            if (item.isFocused())
            {
              leftFocus = item.getNeighbor(true);
              rightFocus = item.getNeighbor(false);
            }
            int m = item.measureHeight(width);
            yp += m;
            hp -= m;
          }

          // With style 1 the items lose the scrollbar width. When ltrLayout is false the bar is on
          // the left, so the items also shift right.
          if ((hasScrollbar) && (scrollStyle == 1))
          {
            if (!MainCanvas.config.ltrLayout)
            {
              xpaint = x + MainCanvas.config.scrollbarWidth;
            }
            wpaint = width - MainCanvas.config.scrollbarWidth;
          }

          int max = items.size();
          // Starts after the head or at firstVisible, whichever is later, and keeps painting past
          // lastVisible until an item fails to fit. This lets the window grow at the bottom.
          for (i = Math.max(i, firstVisible); i < max; i++)
          {
            item = (Widget) items.elementAt(i);
            // A partial repaint with no selection has nothing to redraw.
            if ((skipItems) && (selectedSelectable == -1))
              break;
            boolean ok;
            // Matches the focused selectable by identity with the selectableItems entry. The
            // bounds checks keep the footer marker and -1 from indexing past the Vector.
            if ((item.focusable) && (selectedSelectable <= selectableItems.size() - 1) && (selectedSelectable >= 0) && (item.equals(selectableItems.elementAt(selectedSelectable))))
            {
              if (!selectionChanged)
              {
                selectionChanged = item.fitsIn(xpaint, yp, wpaint, hp);
              }
              ok = item.paintAnchored(xpaint, yp, wpaint, hp, g);
              leftFocus = item.getNeighbor(true);
              rightFocus = item.getNeighbor(false);
              if (skipItems)
              {
                break;
              }
            }
            else if (item.special)
            {
              selectionChanged = true;
              ok = item.paintAnchored(xpaint, yp, wpaint, hp, g);
            }
            else if (!skipItems)
            {
              ok = item.paintAnchored(xpaint, yp, wpaint, hp, g);
            }
            else
            {
              ok = true;
            }

            // paintAnchored returned false: the item did not fit. Inside the expected window the
            // computed range was wrong. Depending on how i compares with selectedSelectable, one
            // end is reset to -1, the drawing cursor goes back to the top and the whole pass
            // restarts. Beyond the window it just ends the list.
            if (!ok)
            {
              if (i <= lastVisible)
              {
                if ((selectedSelectable != -1) && (i < selectedSelectable))
                  firstVisible = -1;
                else
                  lastVisible = -1;
                hp = ih;
                wpaint = width;
                yp = itemsY;
                xpaint = x;
                continue relayout;
              }
              break;
            }

            int m = item.measureHeight(wpaint);
            yp += m;
            hp -= m;
          }
          // i is the index where painting stopped, or items.size() at the end. For example, items
          // 3..7 painted and item 8 failing gives i = 8, which becomes 7. lastVisible only ever
          // grows here.
          i--;
          if (i > lastVisible)
          {
            lastVisible = i;
          }
          break;
        }

      }
      else
      {
        // Mode bit 0x4: every item counts as visible and the first selectable is focused when
        // nothing is. Items get a zero origin and zero height; on a partial repaint, only the item
        // whose index equals selectedSelectable is redrawn.
        this.firstVisible = 0;
        this.lastVisible = (items.size() - 1);

        if ((!selectableItems.isEmpty()) && (this.selectedSelectable == -1))
        {
          Widget item = (Widget) selectableItems.firstElement();
          item.setFocused(true);
          this.selectedSelectable = 0;
        }
        int max = items.size();
        for (int i = 0; i < max; i++)
        {
          Widget item = (Widget) items.elementAt(i);
          if ((selectedSelectable == i) || (!skipItems))
          {
            item.paintAnchored(0, 0, width, 0, g);

            if (!this.selectionChanged)
            {
              this.selectionChanged = item.fitsIn(0, 0, 0, 0);
            }
          }
        }
      }
    }
    if ((this.footer != null) && (!this.painted))
    {
      // The footer sits directly above the soft-key section.
      int footerY = y + height - this.footer.measureHeight(width) - MainCanvas.config.skSectionHeight;
      // The footer gets focus when the list is empty, or when the last item is visible and there
      // are no selectables. In that case the footer marker selectedSelectable ==
      // selectableItems.size() equals 0.
      if ((this.items.isEmpty()) && (this.footer.focusable))
      {
        this.footer.setFocused(true);
      }
      else if ((this.lastVisible == this.items.size() - 1) && (this.selectableItems.isEmpty()) && (this.footer.focusable) && ((this.selectedSelectable == this.selectableItems.size())))
      {
        this.footer.setFocused(true);
      }
      if (!this.selectionChanged)
      {
        this.selectionChanged = this.footer.fitsIn(x, footerY, width, height);
      }
      // When the footer has focus, its neighbours drive the soft keys.
      if (this.selectedSelectable == this.selectableItems.size())
      {
        this.leftFocus = this.footer.getNeighbor(true);
        this.rightFocus = this.footer.getNeighbor(false);
      }
      if (this.footer.special)
      {
        this.selectionChanged = true;
        this.footer.paintAnchored(x, footerY, width, height, g);
      }
      else
      {
        this.footer.paintAnchored(x, footerY, width, height, g);
      }
    }
    // Per side, the focused item's neighbour beats the list-wide action. Both soft keys are drawn
    // only on a full repaint.
    if ((this.leftFocus != null) || (this.rightFocus != null) || (this.leftAction != null) || (this.rightAction != null))
    {
      if (!this.painted)
      {
        Widget leftSoftItem = null;
        Widget rightSoftItem = null;
        if (this.leftFocus != null)
        {
          leftSoftItem = this.leftFocus;
        }
        else if (this.leftAction != null)
        {
          leftSoftItem = this.leftAction;
        }
        if (this.rightFocus != null)
        {
          rightSoftItem = this.rightFocus;
        }
        else if (this.rightAction != null)
        {
          rightSoftItem = this.rightAction;
        }

        int softKeysY = y + height - MainCanvas.config.skSectionHeight;
        if ((MainCanvas.config.skBackground != null) && ((rightSoftItem != null) || (leftSoftItem != null)))
        {
          MainCanvas.config.skBackground.draw(x, softKeysY, width, MainCanvas.config.skSectionHeight, g);
        }
        if (leftSoftItem != null)
        {
          int w = leftSoftItem.getFixedSize();
          int h = leftSoftItem.measureHeight(w);
          // Each soft key is vertically centred in the section. For example, a section of 40 and a
          // label height of 20 gives an offset of 10. The left key sits at the left margin; the
          // right key is right-aligned minus its margin.
          leftSoftItem.paintAnchored(x + MainCanvas.config.skLeftMargin, softKeysY + (MainCanvas.config.skSectionHeight - h) / 2, w, h, g);
        }
        if (rightSoftItem != null)
        {
          int w = rightSoftItem.getFixedSize();
          int h = rightSoftItem.measureHeight(w);
          rightSoftItem.paintAnchored(x + width - w - MainCanvas.config.skRightMargin, softKeysY + (MainCanvas.config.skSectionHeight - h) / 2, w, h, g);
        }
      }
    }

    if ((this.hasScrollbar) && (!this.painted))
    {
      // The up arrow shows when there are scrolling items above the window. An enabled item just
      // above firstVisible belongs to the head, which is always visible, so it does not count.
      boolean upArrow = (this.firstVisible > 0) && (!((Widget) this.items.elementAt(this.firstVisible - 1)).enabled);
      boolean downArrow = this.lastVisible < this.items.size() - 1;
      if (this.scrollStyle == 2)
      {
        // Style 2: both arrows are centred horizontally around the vertical middle of the soft-key
        // bar, the up image above it and the down image below it.
        int yPos = y + height - MainCanvas.config.skSectionHeight / 2;
        Image img;
        if (upArrow)
        {
          img = MainCanvas.config.upArrowImage;
          CityLocation.drawImageAligned(g, img, x + width / 2, yPos - img.getHeight() / 2, true);
        }
        if (downArrow)
        {
          img = MainCanvas.config.upArrowScaled;
          CityLocation.drawImageAligned(g, img, x + width / 2, yPos + img.getHeight() / 2 + 1, true);
        }
      }
      else if ((upArrow) || (downArrow))
      {
        // listHeight covers the leading items plus the enabled head, each measured at its fixed
        // size if non-zero and otherwise at full width. The track starts below them.
        int listHeight = 0;
        int w = width;
        if (this.leadingItems != null)
        {
          for (Enumeration e = this.leadingItems.elements(); e.hasMoreElements();)
          {
            Widget item = (Widget) e.nextElement();
            int fw = item.getFixedSize();
            listHeight += item.measureHeight(fw != 0 ? fw : w);
          }
        }

        Enumeration head = this.items.elements();
        Widget enabledItem;
        while ((head.hasMoreElements()) && ((enabledItem = (Widget) head.nextElement()).enabled))
        {
          int fw = enabledItem.getFixedSize();
          listHeight += enabledItem.measureHeight(fw != 0 ? fw : w);
        }

        int sbWidth = MainCanvas.config.scrollbarWidth;
        // The track takes what remains above the footer and soft-key section. It sits on the right
        // edge when ltrLayout is true and on the left edge otherwise.
        this.scrollHeight = (height - listHeight - (this.footer != null ? this.footer.measureHeight(w - sbWidth) : 0) - MainCanvas.config.skSectionHeight + 1);
        this.scrollX = (MainCanvas.config.ltrLayout ? x + w - sbWidth : x);
        this.scrollY = (y + listHeight - 1);
        CityLocation.drawRectangle(g, this.scrollX, this.scrollY, sbWidth, this.scrollHeight, MainCanvas.config.scrollbarBackColor, true);
        CityLocation.drawRectangle(g, this.scrollX, this.scrollY, sbWidth, this.scrollHeight, MainCanvas.config.scrollbarFrameColor, false);

        // totalHeight sums only the scrolling items, skipping the enabled head, measured at the
        // width left beside the bar.
        int totalHeight = 0;
        for (Enumeration e = this.items.elements(); e.hasMoreElements();)
        {
          Widget item = (Widget) e.nextElement();
          if (item.enabled)
            continue;
          int fw = item.getFixedSize();
          totalHeight += item.measureHeight(fw != 0 ? fw : w - sbWidth);
        }

        double totalHeightD = totalHeight;

        double sbTopAdjust = 0.0D;
        // The thumb length is track squared over content. For example, a track of 100 and content
        // of 400 give a thumb of 25.
        double thumbSize = this.scrollHeight / totalHeightD * this.scrollHeight;
        int thumbTop;
        // At the end of the list the thumb is pinned to the bottom of the track. Otherwise its
        // offset is the height of the scrolling items above firstVisible, scaled to the track. For
        // example, 100 of 400 on a 100 track gives 25.
        if (this.lastVisible == this.items.size() - 1)
        {
          thumbTop = y + (listHeight + this.scrollHeight - (int) thumbSize);
        }
        else
        {
          if (this.firstVisible != 0)
          {
            double firstVisibleHeight = 0.0D;
            int firstVisibleWidth = w - sbWidth;
            for (int i = 0; i < this.firstVisible; i++)
            {
              Widget item = (Widget) this.items.elementAt(i);
              if (item.enabled)
                continue;
              int fw = item.getFixedSize();
              firstVisibleHeight += item.measureHeight(fw != 0 ? fw : firstVisibleWidth);
            }
            sbTopAdjust = firstVisibleHeight / totalHeightD * this.scrollHeight;
          }
          thumbTop = y + (listHeight + (int) sbTopAdjust);
        }

        // The thumb is inset 2 pixels on each side and starts 1 below the computed top. Its height
        // is thumbSize minus 4.
        int sbLeft = MainCanvas.config.ltrLayout ? x + width - sbWidth + 2 : x + 2;
        this.thumbY = thumbTop + 1;
        this.thumbHeight = ((int) thumbSize - 4);
        CityLocation.drawRectangle(g, sbLeft, this.thumbY, sbWidth - 4, this.thumbHeight, MainCanvas.config.scrollbarBarColor, true);
      }

    }

    // A pass with a null Graphics leaves painted false, so the next real paint is still a full
    // one.
    if (g != null)
    {
      this.painted = true;
    }
    this.moved = false;
  }

  /**
   * Replaces each item that is taller than height, and carries a wrapping text box with flag 0x20,
   * by several copies of it, each holding a slice of the wrapped lines. selectableItems is kept in
   * step. Items inserted after i are reached by the same loop.
   */
  private void splitTextItems(int width, int height)
  {
    if ((hasScrollbar) && (scrollStyle == 1))
    {
      width -= MainCanvas.config.scrollbarWidth;
    }
    for (int i = 0; i < items.size(); i++)
    {
      Widget item = (Widget) items.elementAt(i);
      if (height < item.measureHeight(width))
      {
        WrappedText textBox = item.getTextBox();
        if (textBox != null)
        {
          if ((textBox.flags & 0x20) > 0)
          {
            // The text width left over is width minus the margins chosen by the layout and text
            // flags, and minus the width of every image frame beside the text.
            int w = width;
            if ((item.layoutFlags & 0x2) > 0)
            {
              w -= MainCanvas.config.leftItemMargin;
            }
            if ((item.layoutFlags & 0x1) > 0)
            {
              w -= MainCanvas.config.rightItemMargin;
            }
            if ((textBox.flags & 0x1) > 0)
            {
              w -= MainCanvas.config.leftTextMargin;
            }
            if ((textBox.flags & 0x2) > 0)
            {
              w -= MainCanvas.config.rightTextMargin;
            }
            if (item.leftItems != null)
            {
              for (int j = 0; j < item.leftItems.size(); j++)
              {
                ImageFrame frame = (ImageFrame) item.leftItems.elementAt(j);
                w -= frame.width;
              }

            }
            if (item.rightItems != null)
            {
              for (int j = 0; j < item.rightItems.size(); j++)
              {
                ImageFrame frame = (ImageFrame) item.rightItems.elementAt(j);
                w -= frame.width;
              }

            }
            if (textBox.textWidth() > w)
            {
              Vector lines = textBox.wrap(w);
              int lineCount = lines.size();
              if (lineCount > 1)
              {
                // The original is removed from both lists. Its former positions receive the
                // copies: copy j goes to items index i+j and, if the original was focusable, to
                // selectableIndex+j.
                items.removeElementAt(i);
                int selectableIndex = selectableItems.indexOf(item);
                if (selectableIndex != -1)
                {
                  selectableItems.removeElementAt(selectableIndex);
                }
                int maxNumber = MainCanvas.config.maxLinesForSplitItem;
                int n = 0;
                for (int j = 0; n < lineCount; j++)
                {
                  Widget copy = new Widget(item);
                  // Only the first copy keeps the original's focus state.
                  if (n != 0)
                  {
                    copy.setFocused(false);
                  }
                  StringBuffer lineText = new StringBuffer((String) lines.elementAt(n));
                  copy.setText(lineText.toString());
                  // With a positive line limit, each copy gathers up to maxNumber lines joined by
                  // newlines. If the copy reaches height, the last appended line and its separator
                  // are deleted and the copy stops there. For example, with maxNumber 3 and a copy
                  // too tall at two lines, k drops back to 1 and n advances by one line.
                  if (maxNumber > 0)
                  {
                    int k = 1;
                    while (k < maxNumber)
                    {
                      if (copy.measureHeight(width) >= height)
                      {
                        k--;
                        lineText.delete(lineText.length() - (((String) lines.elementAt(n + k)).length() + 1), lineText.length() + 1);
                        copy.setText(lineText.toString());

                        break;
                      }
                      if (n + k < lineCount)
                      {
                        lineText.append('\n').append((String) lines.elementAt(n + k));
                        copy.setText(lineText.toString());
                      }
                      k++;
                    }

                    n += (k < maxNumber ? k : maxNumber);
                  }
                  else
                  {
                    int maxIterations = height / copy.measureHeight(width);
                    int count = 1;
                    while ((count <= maxIterations) && (n + count < lineCount))
                    {
                      lineText.append(' ').append((String) lines.elementAt(n + count));
                      count++;
                    }
                    while (true)
                    {
                      copy.setText(lineText.toString());
                      if (copy.measureHeight(width) <= height)
                        break;

                      int len = ((String) lines.elementAt(n + --count)).length();
                      lineText.setLength(lineText.length() - (len + 1));
                    }
                    n += (count < maxIterations ? count : maxIterations);
                    if (n < lineCount)
                    {
                      n += maxNumber;
                    }
                  }
                  // A copy that lands at the end goes through addItem, which also registers it as
                  // selectable. The other copies are inserted directly.
                  if (i + j == items.size())
                  {
                    addItem(copy);
                  }
                  else
                  {
                    items.insertElementAt(copy, i + j);
                    if (selectableIndex != -1)
                    {
                      selectableItems.insertElementAt(copy, selectableIndex + j);
                    }
                  }
                }
              }

            }

          }

        }

      }

    }

    layoutValid = true;
  }

  /**
   * Computes firstVisible so the window ends at lastVisible. height is first reduced by the
   * enabled head. For example, with 100 left, lastVisible 5 and heights of 40 for items 5, 4 and
   * 3, items 5 and 4 fit, the walk stops at 3 and the +1 gives firstVisible 4. If even item 5 does
   * not fit, firstVisible stays 5.
   */
  private void layoutItems(int width, int height)
  {
    if ((hasScrollbar) && (scrollStyle == 1))
    {
      width -= MainCanvas.config.scrollbarWidth;
    }
    for (int i = 0; i < items.size(); i++)
    {
      Widget item = (Widget) items.elementAt(i);
      if (item.enabled) {
        height -= item.measureHeight(width);
      }
      else
      {
        break;
      }
    }
    // Splitting happens after the head is subtracted, so pieces are sized to the scrolling area.
    if (!layoutValid)
    {
      splitTextItems(width, height);
    }
    if (lastVisible == -1)
    {
      firstVisible = 0;
    }
    else
    {
      firstVisible = lastVisible;

      int bottom = height;
      int m;
      for (int i = lastVisible; (i >= 0) && ((m = ((Widget) items.elementAt(i)).measureHeight(width)) <= bottom); i--)
      {
        bottom -= m;
        firstVisible -= 1;
      }
      if (firstVisible != lastVisible)
      {
        firstVisible += 1;
      }
    }
  }

  /**
   * Computes lastVisible forwards from firstVisible, after subtracting the enabled head, and never
   * starts inside the head. max is re-read because splitting may add items. For example, start 4
   * with 80 left and heights of 30, 30 and 50: items 4 and 5 fit, 6 does not, and the final
   * decrement turns 6 into 5.
   */
  private void updateVisibleRange(int width, int height)
  {
    if ((hasScrollbar) && (scrollStyle == 1))
    {
      width -= MainCanvas.config.scrollbarWidth;
    }
    int max = items.size();
    int firstDisabled;
    for (firstDisabled = 0; firstDisabled < max; firstDisabled++)
    {
      Widget item = (Widget) items.elementAt(firstDisabled);
      if (!item.enabled)
      {
        break;
      }
      height -= item.measureHeight(width);
    }
    if (!layoutValid)
    {
      splitTextItems(width, height);
      max = items.size();
    }
    // Without a known first item, the window is taken to reach the end of the list; paint trims it
    // through failed paints.
    if (firstVisible == -1) {
      lastVisible = max - 1;
    }
    else
    {
      int top = height;
      lastVisible = Math.max(firstDisabled, firstVisible);
      int previousLastVisible = lastVisible; //only used to check if changed below
      int i;
      int m;
      for (i = lastVisible; (i < max) && ((m = ((Widget) items.elementAt(i)).measureHeight(width)) <= top); i++)
      {
        top -= m;
        lastVisible += 1;
      }
      if (i != previousLastVisible || items.size() >= previousLastVisible) {
        lastVisible -= 1;
      }
    }
  }

  /**
   * The next paint redraws everything, including the header, footer, soft keys and scrollbar.
   */
  public final void invalidate()
  {
    painted = false;
  }

  /**
   * Soft keys are checked first. Next, the focused widget (or the footer when the marker is set)
   * may consume the key; a pressed state forces a full repaint. Only then do the select keys
   * activate the focused item and up/down move focus. Exceptions from moveFocus are swallowed and
   * the key still counts as handled.
   */
  public final boolean handleKey(int keyCode)
  {
    if (keyCode == MainCanvas.config.keySoftLeft.intValue())
    {
      activateSoftKey(true);
      return true;
    }
    if (keyCode == MainCanvas.config.keySoftRight.intValue())
    {
      activateSoftKey(false);
      return true;
    }
    if ((this.footer != null) && (this.selectedSelectable == this.selectableItems.size()))
    {
      if (this.footer.handleKey(keyCode))
      {
        if (this.footer.pressed)
        {
          this.painted = false;
        }
        MainCanvas.refresh();
        return true;
      }

    }
    else if ((this.selectedSelectable >= 0) && (this.selectedSelectable <= this.selectableItems.size() - 1))
    {
      Widget item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
      if (item.handleKey(keyCode))
      {
        if (item.pressed)
        {
          this.painted = false;
        }
        MainCanvas.refresh();
        return true;
      }
    }
    if ((keyCode == MainCanvas.config.keySelect1.intValue()) || (keyCode == MainCanvas.config.keySelect2.intValue()) || (keyCode == MainCanvas.config.keySelect3.intValue()))
    {
      return activateItem();
    }
    if (keyCode == MainCanvas.config.keyUp.intValue())
    {
      try
      {
        if (moveFocus(true))  //this is arrow up
        {
          MainCanvas.refresh();
        }
      }
      catch (Exception e) {}
      return true;
    }
    if (keyCode == MainCanvas.config.keyDown.intValue())
    {
      try
      {
        if (moveFocus(false))	//this is arrow down
        {
          MainCanvas.refresh();
        }
      }
      catch (Exception e) {}
      return true;
    }
    return false;
  }

  /**
   * Delegates like handleKey but through onKey with the pointer x, and without any navigation
   * fallback.
   */
  public final boolean handleSelect(int mouseX)
  {
    if ((this.footer != null) && (this.selectedSelectable == this.selectableItems.size()))
    {
      if (this.footer.onKey(mouseX))
      {
        if (this.footer.pressed)
        {
          this.painted = false;
        }
        MainCanvas.refresh();
        return true;
      }

    }
    else if ((this.selectedSelectable >= 0) && (this.selectedSelectable <= this.selectableItems.size() - 1))
    {
      Widget item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
      if (item.onKey(mouseX))
      {
        if (item.pressed)
        {
          this.painted = false;
        }
        MainCanvas.refresh();
        return true;
      }
    }
    return false;
  }

  /**
   * An index at or past the selectable count means the footer. The action event is posted only
   * when the widget has one.
   */
  protected boolean activateItem()
  {
    if (selectedSelectable < 0)
    {
      return false;
    }
    Widget item;
    if (selectedSelectable < selectableItems.size())
    {
      item = (Widget) selectableItems.elementAt(selectedSelectable);
    }
    else
    {
      item = footer;
    }
    Event action = item.getAction();
    if (action != null)
    {
      MainCanvas.sendMessage(action);
      return true;
    }
    return false;
  }

  /**
   * Priority per side: first the focused item's neighbour with child options opens a dropdown
   * screen; then the list-wide action with children opens a popup; otherwise a copy of the
   * neighbour's or list action's event is sent.
   */
  protected void activateSoftKey(boolean isLeftKey)
  {
    if (this.selectedSelectable != -1)
    {
      Widget item;
      if (this.selectedSelectable == this.selectableItems.size())
      {
        item = this.footer;
      }
      else
      {
        item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
      }
      Widget leftNeighbor = item.getNeighbor(true);
      Widget rightNeighbor = item.getNeighbor(false);
      if ((isLeftKey) && (leftNeighbor != null))
      {
        Vector options = leftNeighbor.children;
        if (options != null)
        {
          this.leftDropdown = new SelectionScreen(options, true, this);
          MainCanvas.pushScreen(this.leftDropdown);
          MainCanvas.refresh();
          return;
        }
      }
      else if ((!isLeftKey) && (rightNeighbor != null))
      {
        Vector options = rightNeighbor.children;
        if (options != null)
        {
          this.rightDropdown = new SelectionScreen(options, true, this);
          MainCanvas.pushScreen(this.rightDropdown);
          MainCanvas.refresh();
          return;
        }
      }
    }
    if ((isLeftKey) && (this.leftAction != null))
    {
      Vector options = this.leftAction.children;
      if (options != null)
      {
        this.leftPopup = new SelectionScreen(options, true, this);
        MainCanvas.pushScreen(this.leftPopup);
        MainCanvas.refresh();
        return;
      }
    }
    else if ((!isLeftKey) && (this.rightAction != null))
    {
      Vector options = this.rightAction.children;
      if (options != null)
      {
        this.rightPopup = new SelectionScreen(options, false, this);
        MainCanvas.pushScreen(this.rightPopup);
        MainCanvas.refresh();
        return;
      }
    }
    Widget defaultAction;
    if (isLeftKey)
    {
      defaultAction = this.leftFocus != null ? this.leftFocus : this.leftAction != null ? this.leftAction : null;
    }
    else
    {

	defaultAction = this.rightFocus != null ? this.rightFocus : this.rightAction != null ? this.rightAction : null;

    }
    if (defaultAction != null)
    {
      Event message = defaultAction.getAction();
      // A new Event is built from the widget's action before it is posted.
      Event copy = new Event(message);
      MainCanvas.sendMessage(copy);
    }
  }

  /**
   * Moves focus one step. When the target is outside the window it scrolls by one item, setting
   * the opposite window end to -1 so paint recomputes it. Returns true only if focusIndex,
   * firstVisible or lastVisible changed.
   */
  private boolean moveFocus(boolean goUp) {
	int oldFocusIndex = focusIndex;
	int oldFirstVisible = firstVisible;
	int oldLastVisible = lastVisible;

	if (items.isEmpty())
		return false;

	// Without wrapping, the first and last item indices are hard stops.
	if (!wrapFocus)
	{
		if (this.focusIndex == 0 && goUp)
			return false;
		else if (this.focusIndex == this.items.size() - 1 && !goUp)
			return false;
	}

    if (goUp)
    {
      // Leaving the footer upward goes to the last selectable if it is in the window. With no
      // selectables the window scrolls up, or wraps. Otherwise the window scrolls up one and focus
      // lands on the item above if it is focusable.
      if ((this.footer != null) && (this.selectedSelectable == this.selectableItems.size()))
      {
        if ((!this.selectableItems.isEmpty()) && (this.items.indexOf(this.selectableItems.elementAt(this.selectableItems.size() - 1)) >= this.firstVisible))
        {
          focusFooter(false);
          this.selectedSelectable = (this.selectableItems.size() - 1);
          this.focusIndex = this.items.indexOf(this.selectableItems.elementAt(this.selectableItems.size() - 1));

          Widget item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
          item.setFocused(true);
        }
        else if (this.selectableItems.isEmpty())
        {
          if (this.firstVisible > 0)
          {
            this.firstVisible -= 1;
            this.lastVisible = -1;
          }
          else if (this.wrapFocus)
          {
            focusLastItem();
          }

        }
        else if (this.firstVisible > 0)
        {
          focusFooter(false);
          this.focusIndex = (this.firstVisible - 1);

          Widget item = (Widget) this.items.elementAt(this.firstVisible - 1);
          if (item.focusable)
          {
            item.setFocused(true);
            this.selectedSelectable = (this.selectableItems.size() - 1);
          }
          else
          {
            this.selectedSelectable = -1;
          }

          this.firstVisible -= 1;
          this.lastVisible = -1;
        }

      }
      else if (this.focusIndex == this.firstVisible)
      {
        if (this.firstVisible > 0)
        {
          if (((Widget) this.items.elementAt(this.firstVisible - 1)).focusable)
          {
            Widget item = (Widget) this.items.elementAt(this.focusIndex);
            if (item.focusable)
            {
              item.setFocused(false);
            }

            this.selectedSelectable = this.selectableItems.indexOf(this.items.elementAt(this.firstVisible - 1));
            item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
            item.setFocused(true);

            this.focusIndex = (this.firstVisible - 1);
          }
          else if (!((Widget) this.items.elementAt(this.focusIndex)).focusable)
          {
            this.focusIndex = (this.firstVisible - 1);
          }

          this.firstVisible -= 1;
          // If the item above the new top is enabled, it belongs to the head, so the window snaps
          // to start at 0.
          if (this.firstVisible != 0)
          {
            if (((Widget) this.items.elementAt(this.firstVisible - 1)).enabled)
            {
              this.firstVisible = 0;
            }

          }

          this.lastVisible = -1;
        }
        else if (this.wrapFocus)
        {
          focusLastItem();
        }

      }
      else
      {
        // Focus is inside the window. Jump to the previous selectable if it is visible; otherwise
        // scroll up one, dropping the selection when the focused item would leave the bottom.
        Widget item = (Widget) this.items.elementAt(this.focusIndex);
        if (item.focusable)
        {
          if ((this.selectedSelectable - 1 >= 0) && (this.items.indexOf(this.selectableItems.elementAt(this.selectedSelectable - 1)) >= this.firstVisible))
          {
            item.setFocused(false);

            item = (Widget) this.selectableItems.elementAt(--this.selectedSelectable);
            item.setFocused(true);

            this.focusIndex = this.items.indexOf(this.selectableItems.elementAt(this.selectedSelectable));
          }
          else if (this.firstVisible > 0)
          {
            if (((Widget) this.items.elementAt(this.firstVisible - 1)).focusable)
            {
              item.setFocused(false);

              item = (Widget) this.selectableItems.elementAt(--this.selectedSelectable);
              item.setFocused(true);

              this.focusIndex = (this.firstVisible - 1);
            }
            else if (this.focusIndex == this.lastVisible)
            {
              item.setFocused(false);
              this.selectedSelectable = -1;
              this.focusIndex = (this.firstVisible - 1);
            }

            this.firstVisible -= 1;

            if (this.firstVisible != 0)
            {
              if (((Widget) this.items.elementAt(this.firstVisible - 1)).enabled)
              {
                this.firstVisible = 0;
              }
            }

            this.lastVisible = -1;
          }
          else if (this.wrapFocus)
          {
            focusLastItem();
          }

        }
        else if (this.firstVisible > 0)
        {
          item = (Widget) this.items.elementAt(this.firstVisible - 1);
          if (item.focusable)
          {
            item.setFocused(true);
            this.selectedSelectable = this.selectableItems.indexOf(this.items.elementAt(this.firstVisible - 1));
          }

          this.focusIndex = (--this.firstVisible);
          this.lastVisible = -1;
        }
        else if (this.wrapFocus)
        {
          focusLastItem();
        }

      }

    }
    else if ((this.footer != null) && (this.selectedSelectable == this.selectableItems.size()))
    {
      if (!this.wrapFocus)
      {
        if (this.lastVisible < this.items.size() - 1)
        {
          this.lastVisible += 1;
          this.firstVisible = -1;
        }
      }
      else if (this.selectableItems.size() <= 0)
      {
        if (this.lastVisible < this.items.size() - 1)
        {
          this.lastVisible += 1;
          this.firstVisible = -1;
        }
        else if (this.firstVisible > 0)
        {
          this.firstVisible = 0;
          this.lastVisible = -1;
        }
      }
      else
      {
        focusFooter(false);
        resetFocus();
      }
    }
    else if (this.focusIndex < this.items.size() - 1)
    {
      // Focus is on the bottom window item: the window scrolls down by one and focus follows onto
      // the next item. firstVisible is reset so paint keeps the new lastVisible at the bottom.
      if (this.focusIndex == this.lastVisible)
      {
        Widget item = (Widget) this.items.elementAt(this.focusIndex + 1);
        if (item.focusable)
        {
          item = (Widget) this.items.elementAt(this.focusIndex);
          if (item.focusable)
          {
            item.setFocused(false);
          }

          item = (Widget) this.items.elementAt(this.focusIndex + 1);
          item.setFocused(true);

          this.selectedSelectable = this.selectableItems.indexOf(this.items.elementAt(this.lastVisible + 1));
          this.focusIndex += 1;
        }
        else if (!((Widget) this.items.elementAt(this.focusIndex)).focusable)
        {
          this.focusIndex += 1;
        }

        this.lastVisible += 1;
        this.firstVisible = -1;
      }
      else
      {
        // Focus is inside the window. Jump to the next selectable if it is visible; otherwise
        // scroll down one, dropping the selection if the focused item would leave the top. At the
        // end, focus goes to a focusable footer, or wraps.
        Widget item = (Widget) this.items.elementAt(this.focusIndex);
        if (!item.focusable)
        {
          if (this.lastVisible < this.items.size() - 1)
          {
            Widget itemLast = (Widget) this.items.elementAt(this.lastVisible + 1);
            if (itemLast.focusable)
            {
              itemLast.setFocused(true);
              this.selectedSelectable = this.selectableItems.indexOf(this.items.elementAt(this.lastVisible + 1));
            }

            this.focusIndex = (++this.lastVisible);
            this.firstVisible = -1;
          }
          else if ((this.footer != null) && (this.footer.focusable))
          {
            focusFooter(true);
          }
          else if (this.wrapFocus)
          {
            resetFocus();
          }
        }
        else if ((this.selectedSelectable < this.selectableItems.size() - 1) && (this.items.indexOf(this.selectableItems.elementAt(this.selectedSelectable + 1)) <= this.lastVisible))
        {
          item.setFocused(false);
          item = (Widget) this.selectableItems.elementAt(++this.selectedSelectable);
          item.setFocused(true);

          this.focusIndex = this.items.indexOf(this.selectableItems.elementAt(this.selectedSelectable));
        }
        else if (this.lastVisible < this.items.size() - 1)
        {
          Widget itemNext = (Widget) this.items.elementAt(this.lastVisible + 1);
          if (itemNext.focusable)
          {
            item.setFocused(false);
            item = (Widget) this.selectableItems.elementAt(++this.selectedSelectable);
            item.setFocused(true);

            this.focusIndex = (this.lastVisible + 1);
          }
          else if (this.focusIndex == this.firstVisible)
          {
            item.setFocused(false);
            this.selectedSelectable = -1;
            this.focusIndex = (this.lastVisible + 1);
          }

          this.lastVisible += 1;
          this.firstVisible = -1;
        }
        else if ((this.footer != null) && (this.footer.focusable))
        {
          focusFooter(true);
        }
        else if (this.wrapFocus)
        {
          item.setFocused(false);
          resetFocus();
        }

      }
    }
    else if ((this.footer != null) && (this.footer.focusable))
    {
      focusFooter(true);
    }
    else if (this.wrapFocus)
    {
      Widget item = (Widget) this.items.elementAt(this.focusIndex);
      if (item.focusable)
      {
        item.setFocused(false);
      }

      resetFocus();
    }

    // Any move forces a full repaint that also redraws the items.
    this.painted = false;
    this.moved = true;

    // report whether the focus or the visible range changed
    if (oldFocusIndex != focusIndex || oldFirstVisible != firstVisible || oldLastVisible != lastVisible)
    	return true;
    else
    	return false;
  }

  /**
   * The wrap target is the footer if it is focusable, else the last selectable, else the last
   * item. lastVisible is extended to reach it and firstVisible is recomputed backwards. The height
   * passed leaves the head in, because layoutItems subtracts the head itself.
   */
  private void focusLastItem()
  {
    if ((this.footer != null) && (this.footer.focusable))
    {
      setFocusIndex(-1);
      if (this.items.size() != 0) {
		this.lastVisible = (this.items.size() - 1);
	}
    }
    else if (this.selectableItems.size() != 0)
    {
      setFocusIndex(this.items.indexOf(this.selectableItems.lastElement()));
      if (this.focusIndex > this.lastVisible) {
		this.lastVisible = this.focusIndex;
	}
    }
    else
    {
      setFocusIndex(this.items.size() - 1);
      this.lastVisible = this.focusIndex;
    }
    int layoutWidth = (this.mode & 0x2) > 0 ? MainCanvas.config.popupWidth : MainCanvas.config.screenWidth;
    layoutItems(layoutWidth, getAvailableHeight(layoutWidth, true));
  }

  /**
   * Content height of all items at one width plus the soft-key section. Mode 8 uses it to shrink
   * the list.
   */
  protected final int getTotalHeight(int width)
  {
    int h = 0;
    int max = this.items.size();
    for (int i = 0; i < max; i++)
    {
      Widget item = (Widget) this.items.elementAt(i);
      h += item.measureHeight(width);
    }
    return h + MainCanvas.config.skSectionHeight;
  }

  /**
   * Starts from the popup, option or screen height chosen by the mode bits, with 0x8 overriding
   * 0x2. It subtracts the leading items, the footer and the soft-key section, and also the enabled
   * head when has_neighbors is false. For example, a screen of 320 with 40 of leading items, a
   * footer of 30 and a 40 section gives 210.
   */
  private int getAvailableHeight(int width, boolean has_neighbors)
  {
    if ((hasScrollbar) && (scrollStyle == 1))
    {
      width -= MainCanvas.config.scrollbarWidth;
    }
    int h = (this.mode & 0x2) > 0 ? MainCanvas.config.popupHeight : MainCanvas.config.screenHeight;
    h = (this.mode & 0x8) > 0 ? MainCanvas.config.optionHeight : h;
    if (this.leadingItems != null)
    {
      int max = this.leadingItems.size();
      if (max > 0)
      {
        for (int i = 0; i < max; i++)
        {
          Widget item = (Widget) this.leadingItems.elementAt(i);
          int fw = item.getFixedSize();
          h -= item.measureHeight(fw != 0 ? fw : width);
        }
      }
    }
    if (!has_neighbors) {
		for (int i = 0; i < this.items.size(); i++)
		{
		  Widget item = (Widget) this.items.elementAt(i);
		  if (item.enabled)
		  {
			int fw = item.getFixedSize();
			h -= item.measureHeight(fw != 0 ? fw : width);
		  }
		  else
		  {
			break;
		  }
		}
	}
    if (this.footer != null)
    {
      int fw = this.footer.getFixedSize();
      h -= this.footer.measureHeight(fw != 0 ? fw : width);
    }
    h -= MainCanvas.config.skSectionHeight;
    return h;
  }

  public final void setFocusIndex(int i)
  {
    // Splitting first makes i refer to the split list, not to the items as they were added.
    if (!this.layoutValid)
    {
      int layoutWidth = (this.mode & 0x2) > 0 ? MainCanvas.config.popupWidth : MainCanvas.config.screenWidth;
      splitTextItems(layoutWidth, getAvailableHeight(layoutWidth, false));
    }
    // -1 means the footer. focusFooter requires a non-null footer.
    if (i == -1)
    {
      focusFooter(true);
    }
    else if (i < this.items.size())
    {
      // The old focus, a selectable or the footer, is cleared before the new one is set, so at
      // most one widget shows focus.
      if (this.selectedSelectable != -1)
      {
        if (this.selectedSelectable < this.selectableItems.size())
        {
          Widget item = (Widget) this.selectableItems.elementAt(this.selectedSelectable);
          item.setFocused(false);
        }
        else
        {
          focusFooter(false);
        }
      }
      this.focusIndex = i;
      Widget item = (Widget) this.items.elementAt(i);
      // A non-focusable target keeps focusIndex but leaves no selection. An i at or past
      // items.size() changes nothing apart from dirty.
      if (item.focusable)
      {
        item.setFocused(true);
        this.selectedSelectable = this.selectableItems.indexOf(item);
      }
      else
      {
        this.selectedSelectable = -1;
      }
    }
    this.dirty = true;
  }

  /**
   * Passing true writes the footer markers: selectedSelectable = selectableItems.size() and
   * focusIndex = items.size(). Passing false only unfocuses the footer widget, so callers must set
   * both indices themselves.
   */
  private void focusFooter(boolean focus)
  {
    if (focus)
    {
      if ((this.selectedSelectable != -1) && (this.selectedSelectable != this.selectableItems.size())) {
		((Widget) this.selectableItems.elementAt(this.selectedSelectable)).setFocused(false);
	}
      this.footer.setFocused(true);
      this.selectedSelectable = this.selectableItems.size();
      this.focusIndex = this.items.size();
    }
    else
    {
      this.footer.setFocused(false);
    }
  }

  /**
   * With every index at -1, the next paint lays the list out from the top and picks the first
   * selectable, as on first display.
   */
  private void resetFocus() {
	this.firstVisible = -1;
	this.lastVisible = -1;
	this.focusIndex = -1;
	this.selectedSelectable = -1;
  }

  /**
   * Builds a soft-key widget at least skDefaultWidth wide and one soft-key section tall. Text
   * alignment code 4 is used for the left side and 8 for the right side. A null label leaves the
   * widget without text but still carries the action.
   */
  static Widget createItem(String label, Event action, boolean isLeftAction)
  {
    Widget item = new Widget();
    item.minSize = MainCanvas.config.skDefaultWidth;
    item.minHeight = MainCanvas.config.skSectionHeight;
    item.layoutFlags = 0;
    if (label != null)
    {
      item.setText(label);
      item.setTextAlign(isLeftAction ? (byte) 4 : 8);
      item.normalColor = MainCanvas.config.skTextColor;
    }
    item.action = action;
    return item;
  }
}
