package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * a container of multiple images that appears to move like a single object
 * when animated
 */
public final class ImageSprite {
    /**
     * Kind bits as used in draw: 0 colour fill, 1 single image, 2 row, 4 left/middle/right, 8
     * top/side/bottom, 0x10 frames, 0x40 overlay, 0x20 images created on demand. They are tested
     * in that order, so the first set bit wins.
     */
    byte kind;
    private Image[] images = null;
    private int color = -1;

    private int height = -1;  // -1 = unknown
    private int frame = -1;
    private int width = -1;  // -1 = unknown
    private int sourceX = -1,sourceY = -1;  // source position of the drawn image region
    private boolean fixedSize = false;
    private boolean centered = false;

    /** Creates a new instance of ImageSprite */
    public ImageSprite(Image[] images, byte kind) {
        this.images = images;
        this.height = -1;
        this.kind = kind;
    }

    /** Creates a new instance of ImageSprite */
    public ImageSprite(int width, int height) {
        this.width = width;
        this.height = height;
        fixedSize = true;
    }

    /** Creates a new instance of ImageSprite */
    public ImageSprite(int color) {
        this.color = color;
        this.kind = 0x00;
    }

    /** Creates a new instance of ImageSprite */
    public ImageSprite(Image icon, int width, int height) {
        this.images = new Image[]{icon};
        this.width = width;
        this.height = height;
        this.fixedSize = true;
        this.centered = true;
        this.kind = 0x40;
    }

    /** returns the fixed height or the height of the tallest image */
    public final int getHeight() {
        if (fixedSize) return height;

        // Taking the max with 0 turns an unknown height of -1 into 0 before the images are
        // compared.
        int h = Math.max(height, 0); // 0 means not set yet
        Image[] i = getImages();
        if (i == null || i.length == 0) return h;

        for (int p = 0; p < i.length; p++)
            h = Math.max(h, i[p].getHeight());
        return h;
    }

    /** returns the fixed width or the width of the widest image */
    public final int getWidth() {
        if (width != -1) return width;
        // Kind 4 reports width 0 unless a width is set, since it stretches to the caller's width.
        if (kind == 4) return 0;
        Image[] i = getImages();
        if (i == null || i.length == 0) return 0;

        int w = 0;
        for (int p = 0; p < i.length; p++)
            w = Math.max(w, i[p].getWidth());
        return w;
    }

    private Image[] getImages() {
        if (images != null) return images;
        // images created on demand
        if ((kind & 0x20) > 0) {
            try {
                images = new Image[]{Image.createImage((String) null)};
            } catch (IOException e) {
            }
        }
        return images;
    }

    /** draws the sprite in the given area */
    final void draw(int ix, int iy, int width, int height, Graphics g) {
        boolean ltr = MainCanvas.config.ltrLayout;
        // A fixed-size sprite adopts the first caller width if none is set; without images it
        // draws nothing.
        if (this.fixedSize) { // overwrite params
            if (this.width < 0)
                this.width = width;
            if (this.images == null)
                return;
        }
        // Kind 0 fills the caller's area and records the first width it is given.
        if (this.kind == 0) {
            // plain colour fill using the caller's size
            CityLocation.drawRectangle(g, ix, iy, width, height, this.color, true);
            if (this.width < 0) this.width = width;
            return;
        }

        // Drawing starts at the left edge, or at the right edge when the layout is not left to
        // right.
        int p, x = ltr ? ix : ix + width;

        Image[] i = getImages();
        if (i == null || i.length <= 0) return;

        if ((this.kind & 1) > 0) {
            // single image
            if (this.sourceX >= 0) {
                CityLocation.drawImageRegion(g, this.images[0], x, iy, sourceX, sourceY,
                        this.width, this.images[0].getHeight());
            } else {
                Image image;
                if ((image = i[0]) == null) return;
                if (this.centered) {
                    if (image.getHeight() < height || image.getWidth() < width)
                        CityLocation.drawRectangle(g,ix, iy, width, height, this.color, true);
                    CityLocation.drawImageAligned(g, image, ix + width / 2, iy + height / 2, true);
                } else {
                    CityLocation.drawImage(g, image, x, iy);
                }
            }
        } else if ((this.kind & 2) > 0) {
            // draw all images in a single row, spread over the width
            int noImages = i.length;
            int imageWidth = 0;
            for (p = 0; p < noImages; p++)
                imageWidth += i[p].getWidth();
            // The leftover width is shared as gaps between images. For example, 3 images totalling
            // 60 px in 100 px get gaps of 20. A negative gap is clamped to 0, so the images may
            // overrun. A single image has no gap.
            imageWidth = noImages > 1 ? (width - imageWidth) / (noImages - 1) : 0;
            if (imageWidth < 0) imageWidth = 0;
            for (p = 0; p < noImages; p++) {
                Image image = i[p];
                CityLocation.drawImage(g, image, x, iy);
                // The step is +1 times the advance left to right, and -1 otherwise.
                x += (1 - 2 * ((ltr) ? 0 : 1)) * (image.getWidth() + imageWidth);
            }
        } else if ((this.kind & 4) > 0) {
            // left, repeated middle and right parts
            Image left, middle, right;
            int leftWidth, middleWidth, rightWidth;
            left = i[0];
            middle = i[1];
            right = i[2];

            leftWidth = left.getWidth();
            middleWidth = middle.getWidth();
            rightWidth = right.getWidth();
            CityLocation.drawImage(g, left, ltr ? ix : ix + leftWidth, iy);
            CityLocation.drawImage(g,right, ltr ? ix + width - rightWidth : ix + width, iy);
            // Only whole middle tiles that fit between left and right are drawn. For example, a
            // width of 100, ends of 10 and a middle of 25 draw tiles at 10, 35 and 60, leaving 5
            // px uncovered.
            for (p = ix + leftWidth; p + middleWidth <= ix + width - rightWidth; p += middleWidth)
                CityLocation.drawImage(g,middle, ltr ? p : p + middleWidth, iy);
        } else if ((this.kind & 8) > 0) {
            // top, repeated side and bottom parts
            int topHeight, bottomHeight, sideHeight;

            topHeight = i[0].getHeight();
            bottomHeight = i[2].getHeight();
            sideHeight = i[1].getHeight();

            CityLocation.drawImage(g,i[0], x, iy);
            CityLocation.drawImage(g,i[2], x, iy + height - bottomHeight);
            // The last side tile starts before the bottom part and may extend under it. For
            // example, top 10, bottom 10, side 15 and height 50 draw tiles at 10 and 25.
            for (p = iy + topHeight; p < iy + height - bottomHeight; p += sideHeight)
                CityLocation.drawImage(g,i[1], x, p);
        } else if ((this.kind & 0x10) > 0) {
            // animation frames
            if (this.width != -1) {
                // The first image holds the frames side by side, each this.width wide.
                int frameX = (++this.frame % (this.images[0].getWidth() / this.width)) * this.width;
                CityLocation.drawImageRegion(g, this.images[0], x, iy, frameX, 0, this.width, this.images[0].getHeight());
            } else {
                // The frames cycle in order and wrap back to the first.
                this.frame = (frame + 1) % i.length;
                CityLocation.drawImage(g,i[frame], x, iy);
            }
        } else if ((this.kind & 0x40) > 0) {
            for (p = 0; p < i.length; p++) {
                Image image = i[p];
                if (this.centered) {
                    // The centring offset is mirrored when the layout is not left to right.
                    int wDiff = (this.width - image.getWidth()) / 2;
                    if (!ltr) wDiff = -wDiff;
                    CityLocation.drawImage(g,image, x + wDiff, iy + (this.height - image.getHeight()) / 2);
                } else
                    CityLocation.drawImage(g,image, x, iy);
            }
        }
    }
}
