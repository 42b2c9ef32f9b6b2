/*
 * Holds one place's position, timezone offset, altitude and candle-lighting minutes, and supplies
 * static drawing helpers. The helpers anchor by MainCanvas.config.ltrLayout, so x is the left edge
 * in left-to-right layouts and the right edge otherwise. All except drawImageRegion return without
 * drawing when graphics is null, and those that change the Graphics colour put it back afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CityLocation {
   public String name;
   double latitude;
   double longitude;
   public double timezoneOffset;
   int altitudeMeters;
   public boolean isAbroad;
   public int shabbatCandleMinutes;

   public CityLocation(String name, double latitude, double longitude, double timezoneOffset, int altitudeMeters, boolean isAbroad, int shabbatCandleMinutes) {
      this.name = name;
      this.latitude = latitude;
      this.longitude = longitude;
      this.timezoneOffset = timezoneOffset;
      this.altitudeMeters = altitudeMeters;
      this.isAbroad = isAbroad;
      this.shabbatCandleMinutes = shabbatCandleMinutes;
   }

   /**
    * Leaves every field at its default: a null name, zero for the numbers and false for isAbroad.
    */
   CityLocation() {
   }

   public static void drawImageAligned(Graphics graphics, Image image, int x, int y, boolean centered) {
      if (graphics != null) {
         boolean ltr = MainCanvas.config.ltrLayout;
         int anchor;
         // Centred images are anchored on their midpoint in both directions, so x and y name the
         // centre whatever the layout.
         if (centered) {
            // In right-to-left layouts, x is the right edge.
            anchor = Graphics.HCENTER | Graphics.VCENTER;
         } else {
            anchor = ltr ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
         }

         graphics.drawImage(image, x, y, anchor);
      }
   }

   public static void drawImage(Graphics graphics, Image image, int x, int y) {
      drawImageAligned(graphics, image, x, y, false);
   }

   public static void drawRectangle(Graphics graphics, int x, int y, int width, int height, int color, boolean filled) {
      if (graphics != null) {
         int previousColor = graphics.getColor();
         graphics.setColor(color);
         if (filled) {
            graphics.fillRect(x, y, width, height);
         } else {
            // Graphics.drawRect covers width + 1 by height + 1 pixels, so one is subtracted to
            // keep the outline inside the same width by height area that fillRect paints.
            graphics.drawRect(x, y, width - 1, height - 1);
         }

         // Restoring the colour stops these helpers from changing the colour that later drawing
         // calls use.
         graphics.setColor(previousColor);
      }
   }

   public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int color) {
      if (graphics != null) {
         int previousColor = graphics.getColor();
         graphics.setColor(color);
         graphics.drawLine(x1, y1, x2, y2);
         graphics.setColor(previousColor);
      }
   }

   public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
      graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, Sprite.TRANS_NONE, x, y,
            MainCanvas.config.ltrLayout ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
   }

   public static void drawText(Graphics graphics, int x, int y, Font font, String text, int color, boolean centered, boolean leftAligned) {
      if (graphics != null) {
         // Every string is shifted down by the configured textYOffset before it is drawn.
         y += MainCanvas.config.textYOffset;
         int previousColor = graphics.getColor();
         // a negative color keeps the current one
         if (color >= 0) {
            graphics.setColor(color);
         }

         // Centred text ignores leftAligned.
         int anchor = centered ? Graphics.TOP | Graphics.HCENTER : (leftAligned ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
         graphics.setFont(font);
         graphics.drawString(text, x, y, anchor);
         graphics.setColor(previousColor);
      }
   }
}
