/*
 * Paints a solid color or an array of images into a rectangle, with bit flags in alignment
 * choosing the layout. Size queries and paint get images through loadImages, which can create them
 * on demand under flag 0x20. paint takes the first matching flag in the order 0x1, 0x2, 0x4, 0x8,
 * 0x10, 0x40, and mirrors horizontal placement when the config is right-to-left. cachedWidth is
 * shared: a solid fill records its first painted width there for getWidth, and the image branches
 * read it as a region or frame width.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {
    private Image[] images;
    private int solidColor = -1;
    /**
     * Lower bound for getHeight; -1 counts as 0.
     */
    private int minHeight = -1;
    /**
     * Starts at -1 so the first paint shows frame 0.
     */
    private int frame = -1;
    private int cachedWidth = -1;
    private int clipX = -1;
    private int clipY = -1;
    byte alignment;

    public ImageStrip(Image[] images, byte alignment) {
        this.images = images;
        this.minHeight = -1;
        this.alignment = alignment;
    }

    public ImageStrip(int solidColor) {
        this.solidColor = solidColor;
        this.alignment = 0;
    }

    /**
     * For image heights 10 and 14 and minHeight -1 this returns 14; with no images it returns
     * max(minHeight, 0).
     */
    public final int getHeight() {
        int i = Math.max(this.minHeight, 0);
        Image[] loaded = loadImages();
        if ((loaded == null) || (loaded.length == 0)) {
            return i;
        }
        int j = loaded.length;
        for (int k = 0; k < j; k++) {
            i = Math.max(i, loaded[k].getHeight());
        }
        return i;
    }

    /**
     * A solid strip therefore reports 0 until its first paint records a width.
     */
    public final int getWidth() {
        if (this.cachedWidth != -1) {
            return this.cachedWidth;
        }
        Image[] loaded = loadImages();
        if ((loaded == null) || (loaded.length == 0)) {
            return 0;
        }
        int i = 0;
        int j = loaded.length;
        for (int k = 0; k < j; k++) {
            i = Math.max(i, loaded[k].getWidth());
        }
        return i;
    }

    /**
     * If creation throws IOException, images stays null and callers treat the strip as empty.
     */
    private Image[] loadImages() {
        if (this.images != null) {
            return this.images;
        }
        if ((this.alignment & 0x20) > 0) {
            try {
                this.images = (new Image[]{Image.createImage((String) null)});
            } catch (IOException ex) {
            }
        }
        return this.images;
    }

    final void paint(int x, int y, int width, int height, Graphics g) {
        boolean leftToRight = MainCanvas.config.leftToRight;
        // Alignment 0 is a solid fill. The first painted width is cached and later returned by
        // getWidth.
        if (this.alignment == 0) {
            City.drawRect(g, x, y, width, height, this.solidColor, true);
            if (this.cachedWidth < 0) {
                this.cachedWidth = width;
            }
            return;
        }
        int drawX = leftToRight ? x : x + width;
        Image[] loaded = loadImages();
        if ((loaded == null) || (loaded.length <= 0)) {
            return;
        }
        // This comes after drawX is taken, so the one-pixel shift reaches only the 0x4 branch,
        // which works from x.
        x -= 1;
        if ((this.alignment & 0x1) > 0) {
            if (this.clipX >= 0) {
                City.drawImageRegion(g, this.images[0], drawX, y, this.clipX, this.clipY,
                        this.cachedWidth, this.images[0].getHeight());
                return;
            }
            Image image = loaded[0];
            if (image == null) {
                return;
            }
            City.drawImageAt(g, image, drawX, y);
            return;
        }
        if ((this.alignment & 0x2) > 0) {
            int count = loaded.length;
            int totalWidth = 0;
            for (int i = 0; i < count; i++) {
                Image image = loaded[i];
                totalWidth += image.getWidth();
            }
            // Leftover width is spread evenly between the images. When the images are wider than
            // the area, the gap is clamped to 0. A single image has no gap.
            int gap = count > 1 ? (width - totalWidth) / (count - 1) : 0;
            if (gap < 0) {
                gap = 0;
            }
            // For width 100 and images 20, 30 and 10 wide, the gap is 20 and they start at x, x+40
            // and x+90.
            for (int i = 0; i < count; i++) {
                Image image = loaded[i];
                City.drawImageAt(g, image, drawX, y);
                drawX += (leftToRight ? 1 : -1) * (image.getWidth() + gap);
            }
            return;
        }
        // Uses three images: a cap at each end and whole middle tiles between them. Any leftover
        // narrower than a tile stays empty.
        if ((this.alignment & 0x4) > 0) {
            Image left = loaded[0];
            Image middle = loaded[1];
            Image right = loaded[2];
            int leftWidth = left.getWidth();
            int middleWidth = middle.getWidth();
            int rightWidth = right.getWidth();
            City.drawImageAt(g, left, leftToRight ? x : x + leftWidth, y);
            City.drawImageAt(g, right, leftToRight ? x + width - rightWidth : x + width,
                    y);
            // For width 50, caps 5 wide and a middle 12 wide, tiles start at x+5, x+17 and x+29;
            // one more would end at x+53, past x+45.
            for (int tileX = x + leftWidth; tileX + middleWidth <=
                    x + width - rightWidth; tileX += middleWidth) {
                City.drawImageAt(g, middle, leftToRight ? tileX : tileX + middleWidth, y);
            }
            return;
        }
        // Vertical form: the top cap sits at y, the bottom cap is flush with y+height, and the
        // middle is tiled from the top cap's end while each tile's start lies above the bottom
        // cap.
        if ((this.alignment & 0x8) > 0) {
            int topHeight = loaded[0].getHeight();
            int bottomHeight = loaded[2].getHeight();
            int middleHeight = loaded[1].getHeight();
            City.drawImageAt(g, loaded[0], drawX, y);
            City.drawImageAt(g, loaded[2], drawX, y + height - bottomHeight);
            for (int tileY = y + topHeight; tileY <
                    y + height - bottomHeight; tileY += middleHeight) {
                City.drawImageAt(g, loaded[1], drawX, tileY);
            }
            return;
        }
        if ((this.alignment & 0x10) > 0) {
            // A 96-wide image with cachedWidth 32 holds 3 frames, drawn from source x 0, 32, 64,
            // then 0 again.
            if (this.cachedWidth != -1) {
                City.drawImageRegion(g, this.images[0], drawX, y, ++this.frame % (this.images[0].getWidth() / this.cachedWidth) * this.cachedWidth, 0,
                        this.cachedWidth, this.images[0].getHeight());
                return;
            }
            // Otherwise each array entry is one frame.
            this.frame = ((this.frame + 1) % loaded.length);
            City.drawImageAt(g, loaded[this.frame], drawX, y);
            return;
        }
        // All images share one anchor, so later images cover earlier ones.
        if ((this.alignment & 0x40) > 0) {
            int count = loaded.length;
            for (int i = 0; i < count; i++) {
                Image image = loaded[i];
                City.drawImageAt(g, image, drawX, y);
            }
        }
    }
}
