/*
 * Holds either one image or an empty box of a given size, and draws the image centred in the box,
 * mirrored for right-to-left layouts. Static helpers also parse a downloaded XML payload to
 * confirm it has a root element and pass network errors on to ErrorHandler.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame {
   private Image[] images = null;
   int width;
   int height;

   public ImageFrame(Image image) {
      this.images = new Image[]{image};
      this.width = image.getWidth();
      this.height = image.getHeight();
   }

   /**
    * Leaves images null, so drawFrame paints nothing and the frame only reserves width by height
    * for layout.
    */
   public ImageFrame(int width, int height) {
      this.width = width;
      this.height = height;
   }

   final void drawFrame(int x, int y, int frameWidth, Graphics graphics) {
      boolean ltr = MainCanvas.config.ltrLayout;
      if (this.images != null) {
         for(int i = 0; i < this.images.length; ++i) {
            // centre each image inside the frame, mirrored for right-to-left layouts
            int offsetX = (this.width - this.images[i].getWidth()) / 2;
            if (!ltr) {
               offsetX = -offsetX;
            }

            int offsetY;
            offsetX += ltr ? x : x + frameWidth;
            // Vertical centring does not depend on layout; with an odd gap such as 5, integer
            // division puts 2 pixels above the image and 3 below.
            offsetY = (this.height - this.images[i].getHeight()) / 2;
            CityLocation.drawImage(graphics, this.images[i], offsetX, y + offsetY);
         }
      }

   }

   public ImageFrame() {
   }

   /**
    * Any parse failure, or a document with no root element, is reported through
    * reportNetworkError(false) and returns false. Otherwise the result of ErrorHandler's
    * reportError is returned.
    */
   public static boolean validateXml(byte[] data) {
      try {
         XmlReader reader = new XmlReader();
         reader.load(new ByteArrayInputStream(data), "UTF-8");
         DocumentParser parser = new DocumentParser();
         parser.parse(reader);
         if (parser.rootIndex == -1) {
            throw new RuntimeException("Document has no root element!");
         }

         parser.children.elementAt(parser.rootIndex);
         return ErrorHandler.getInstance().reportError();
      } catch (Exception e) {
         reportNetworkError(false);
         return false;
      }
   }

   public static void reportNetworkError(boolean retry) {
      ErrorHandler.showNetworkError(retry);
   }
}
