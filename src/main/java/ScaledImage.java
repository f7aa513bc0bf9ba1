/*
 * Loads a PNG into a 4444 ARGB short array, sets pixels of the top-left colour to 0, and draws the
 * array scaled with nearest-neighbour sampling. draw adapts a plain Graphics and calls drawScaled,
 * which subclasses such as Ramp override, so a draw call uses the subclass's version.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScaledImage {
    short[] pixels;
    int width;
    int height;
    short transparentColour;

    ScaledImage(String imagePath) {
        Image image = null;

        try {
            image = Image.createImage(imagePath);
        } catch (IOException e) {
        }

        width = image.getWidth();
        height = image.getHeight();
        int pixelCount = width * height;

        // getPixels reads from a drawing surface, so the image is first copied onto a mutable
        // image of the same size.
        Graphics graphics = Image.createImage(width, height).getGraphics();
        graphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);

        pixels = new short[pixelCount];
        DirectUtils.getDirectGraphics(graphics).getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);

        // The top-left pixel's colour is treated as the transparent colour
        transparentColour = pixels[0];

        for (int i = 0; i < pixelCount; ++i) {
            if (pixels[i] == transparentColour)
                pixels[i] = 0;
        }
    }

    void draw(Graphics g, int x, int y, int scaleX, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        drawScaled(dg, x, y, scaleX, transform);
    }

    // Nearest-neighbour scaling to the given width, keeping the aspect ratio
    void drawScaled(DirectGraphics dg, int x, int y, int scaleX, int transform) {
        if (scaleX <= 0)
            return;

        // Width is capped at the source width, so the image is only ever shrunk; height keeps the
        // aspect ratio with at least one row.
        if (scaleX > width)
            scaleX = width;

        int scaleY = scaleX * height / width;
        if (scaleY < 1)
            scaleY = 1;

        short[] scaledPixels = new short[scaleX * scaleY];
        int srcX = 0, srcY = 0;

        // 8.8 fixed-point steps, where 255 keeps the last sample inside the row; for example,
        // width 32 and scaleX 16 give step 510 and a last column of 29.
        int stepX = width * 255 / scaleX;
        int stepY = height * 255 / scaleY;

        int destY = 0, destX = 0;

        for (int row = 0; row < scaleY; ++row) {
            int src = (srcY >> 8) * width;

            for (int col = 0; col < scaleX; ++col) {
                int pixel = pixels[src + (srcX >> 8)];

                if (pixel != transparentColour)
                    scaledPixels[destX++] = (short) pixel;
                srcX += stepX;
            }
            srcX = 0;
            srcY += stepY;
            destY += scaleX;
            destX = destY;
        }

        dg.drawPixels(scaledPixels, true, 0, scaleX, x, y, scaleX, scaleY, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
}
