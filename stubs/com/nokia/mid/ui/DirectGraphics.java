/*
 * Stand-in for the Nokia UI API's DirectGraphics, which only Nokia phones have and no registry
 * serves. It holds only the members the game calls and does their pixel work on MicroEmulator's
 * Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {
    private static final int FLIP_VERTICAL = 16384;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws 4444 ARGB shorts, clipped to the Graphics' clip; with transparency off every pixel is
     * opaque.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? ((p >> 12) & 15) * 17 : 255;
                argb[row * width + col] = (a << 24) | (((p >> 8) & 15) * 17 << 16) | (((p >> 4) & 15) * 17 << 8) | ((p & 15) * 17);
            }
        int left = Math.max(x, graphics.getClipX()), top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        if (left < right && top < bottom)
            graphics.drawRGB(argb, (top - y) * width + left - x, width, left, top, right - left, bottom - top, transparency);
    }

    /** Reads the image behind the Graphics as 4444 ARGB shorts. */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        int[] argb = new int[width * height];
        ((DisplayGraphics) graphics).getImage().getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) (((p >>> 28) << 12) | (((p >> 20) & 15) << 8) | (((p >> 12) & 15) << 4) | ((p >> 4) & 15));
            }
    }

    /** Draws the image, flipped top to bottom when the manipulation is FLIP_VERTICAL. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == FLIP_VERTICAL ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
