/*
 * A horizontal row of widgets with one selected item. Left and right keys move the selection to
 * the next focusable item, wrapping at the ends by default, with the directions swapped in
 * right-to-left layouts. The group passes its own focus state to the selected child and repaints
 * the current screen after each move. The width comes from summing the children plus spacing and
 * the height from the tallest child plus padding; painting lays the children side by side from x
 * and mirrors the row for right-to-left layouts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NavigationGroup extends Widget {
   public Widget[] items;
   /**
    * -1 means nothing is selected; the constructor sets 0, so a new group starts on its first
    * item.
    */
   public int selectedIndex = -1;
   private boolean wrapping = true;
   private int spacing = 0;

   public NavigationGroup(Widget[] items, int spacing) {
      this.items = items;
      this.selectedIndex = 0;
      // The first item is focused here only if the group itself already reports focus.
      if (this.selectedIndex != -1 && this.focused) {
         this.items[this.selectedIndex].setFocused(true);
      }

      if (spacing > 0) {
         this.spacing = spacing;
      }

   }

   public final void setFocused(boolean focused) {
      super.setFocused(focused);
      if (this.selectedIndex != -1) {
         // An index equal to the item count is pulled back to the last item before use.
         if (this.selectedIndex == this.items.length) {
            --this.selectedIndex;
         }

         this.items[this.selectedIndex].setFocused(focused);
      }
   }

   /**
    * Items without a fixed size fall back to their background width, and spacing goes only between
    * items. For sizes 30 and 0 (background 20) with spacing 4, the total is 30 + 4 + 20 = 54.
    */
   public final int getFixedSize() {
      int total = 0;

      for(int i = 0; i < this.items.length; ++i) {
         Widget item = this.items[i];
         int size = item.getFixedSize();
         if (size == 0) {
            size = item.background == null ? 0 : item.background.getWidth();
         }

         total += size + (i == this.items.length - 1 ? 0 : this.spacing);
      }

      return total;
   }

   public final int measureHeight(int availableWidth) {
      int maxHeight = 0;

      for(int i = 0; i < this.items.length; ++i) {
         maxHeight = Math.max(maxHeight, this.items[i].measureHeight(availableWidth));
      }

      return maxHeight + (this.paddingTop + this.paddingBottom);
   }

   public final Event getAction() {
      return this.selectedIndex == -1 ? null : this.items[this.selectedIndex].getAction();
   }

   final boolean handleKey(int keyCode) {
      boolean ltr = MainCanvas.config.ltrLayout;
      if (keyCode == MainCanvas.config.keyRight.intValue()) {
         if (this.selectedIndex == -1) {
            return super.handleKey(keyCode);
         } else {
            this.items[this.selectedIndex].setFocused(false);
            int next = this.selectedIndex;

            // advance to the next focusable item, direction depends on layout
            do {
               if (ltr) {
                  if (this.wrapping) {
                     next = (next + 1) % this.items.length;
                  } else if (next < this.items.length - 1) {
                     ++next;
                  } else {
                     next = this.selectedIndex;
                  }
               } else if (this.wrapping) {
                  next = (this.items.length + next - 1) % this.items.length;
               } else if (next > 0) {
                  --next;
               } else {
                  next = this.selectedIndex;
               }
            } while(!this.items[next].focusable);

            this.selectedIndex = next;
            // The new item takes the group's focus state instead of plain true, so an unfocused
            // group keeps its children unfocused.
            this.items[this.selectedIndex].setFocused(this.focused);
            // Invalidating the top screen and refreshing is what makes the moved highlight appear.
            MainCanvas.peekScreen().invalidate();
            MainCanvas.refresh();
            return true;
         }
      } else if (keyCode == MainCanvas.config.keyLeft.intValue()) {
         if (this.selectedIndex == -1) {
            return super.handleKey(keyCode);
         } else {
            this.items[this.selectedIndex].setFocused(false);
            int previous = this.selectedIndex;

            // Mirror of the right-key loop: the same steps with the directions swapped.
            do {
               if (ltr) {
                  if (this.wrapping) {
                     previous = (this.items.length + previous - 1) % this.items.length;
                  } else if (previous > 0) {
                     --previous;
                  } else {
                     previous = this.selectedIndex;
                  }
               } else if (this.wrapping) {
                  previous = (previous + 1) % this.items.length;
               } else if (previous < this.items.length - 1) {
                  ++previous;
               } else {
                  previous = this.selectedIndex;
               }
            } while(!this.items[previous].focusable);

            this.selectedIndex = previous;
            this.items[this.selectedIndex].setFocused(this.focused);
            MainCanvas.peekScreen().invalidate();
            MainCanvas.refresh();
            return true;
         }
      } else {
         return super.handleKey(keyCode);
      }
   }

   final boolean paintAnchored(int x, int y, int width, int height, Graphics graphics) {
      super.paintAnchored(x, y, width, height, graphics);
      // A row taller than the space it gets is not painted at all, though the base widget has
      // already painted its own part.
      if (this.measureHeight(width) > height) {
         return false;
      } else {
         int top = y + this.paddingTop;
         boolean ltr = MainCanvas.config.ltrLayout;
         if (this.fixedSize) {
            // Fixed-size rows are centred: width 100 and total 54 shift x by 23, to the left in
            // right-to-left layouts, where x is the right edge.
            x += (width - this.getFixedSize()) / 2 * (ltr ? 1 : -1);
         }

         int offset = 0;
         int count = this.items.length;

         for(int i = 0; i < count; ++i) {
            Widget item = this.items[i];
            item.paintAnchored(x + offset * (ltr ? 1 : -1), top, width, height, graphics);
            // Each item is advanced by its background width plus spacing, not by getFixedSize(),
            // so items are placed by how wide their backgrounds are.
            offset += item.background.getWidth() + this.spacing;
         }

         return true;
      }
   }

   /**
    * Indexes past the end are clamped to the last item: 5 with three items gives 2, and an empty
    * group gives -1.
    */
   final void setSelectedIndex(int index) {
      if (index < this.items.length) {
         this.selectedIndex = index;
      } else {
         this.selectedIndex = this.items.length - 1;
      }

   }
}
