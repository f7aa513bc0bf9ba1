/*
 * Draws a recurring roadside pole. update moves it 500 track units ahead once the shared
 * trackPosition comes within 100 of it. render turns its distance into a depth row, scales the
 * sprite from the game's depthScale table and draws two copies at different lane offsets.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

class Pole extends ScaledImage {
    private final GameScreen game;
    private int position;
    private int currentRoll = 0;
    private int previousRoll;
    private int depthIndex;
    /**
     * Lane multipliers for the two copies: 0 centres one copy on roadLeft, and 4 centres the other
     * two lane widths to its right, because the product is halved.
     */
    private int[] offsets = {0, 4};
    private Random random;
    private int startPosition;

    Pole(GameScreen game, int startPosition) {
        super("/immagini/oggetti/palo.png");
        this.game = game;
        this.startPosition = startPosition;
        position = this.startPosition;
        random = new Random();
    }

    void resetPosition() {
        position = startPosition;
    }

    public void update() {
        if (position < game.trackPosition + 100) {
            position += 500;
            previousRoll = currentRoll;
            // Masking with 100 keeps only bits 2, 5 and 6, so the roll is one of 0, 4, 32, 36, 64,
            // 68, 96 or 100, and the test below passes only for 0 or 4.
            currentRoll = random.nextInt() & 100;

            if (currentRoll <= 10 && previousRoll != 1) {
                currentRoll = 1;
                if (SoundManager.flag == 0)
                    return;
            }
            currentRoll = 0;
        }
    }

    public void render(DirectGraphics dg) {
        int distance = position - game.trackPosition;
        if (distance < 0 || distance > 530)
            return;

        // Perspective projection of the distance onto a screen row
        depthIndex = (13924 - 25 * distance) / (118 + distance);

        // Example: distance 100 gives (13924 - 2500) / 218 = 52. Distances below 7 give more than
        // 109 and distance 530 gives 1, so only that band is drawn.
        if (depthIndex < 1 || depthIndex > 109)
            return;

        int scaledWidth = (width * game.depthScale[depthIndex]) >> 16;
        int scaledHeight = (height * game.depthScale[depthIndex]) >> 16;

        drawDouble(dg, game.roadLeft[depthIndex] + ((offsets[0] * game.laneWidth[depthIndex]) - scaledWidth) / 2, game.roadLeft[depthIndex] + ((offsets[1] * game.laneWidth[depthIndex]) - scaledWidth) / 2, 94 + depthIndex - scaledHeight, scaledWidth, 0);
    }

    // Scales the image once and draws it at two horizontal positions
    void drawDouble(DirectGraphics dg, int x1, int x2, int y, int scaleX, int transform) {
        if (scaleX <= 0)
            return;

        if (scaleX > width)
            scaleX = width;

        int scaleY = scaleX * height / width;
        if (scaleY < 1)
            scaleY = 1;

        short[] scaledPixels = new short[scaleX * scaleY];
        int srcX = 0, srcY = 0;

        // Steps are 8.8 fixed point, and 255 instead of 256 keeps srcX >> 8 under width; for
        // example, width 20 and scaleX 10 give step 510 and a last column of 17.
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

        dg.drawPixels(scaledPixels, true, 0, scaleX, x1, y, scaleX, scaleY, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
        dg.drawPixels(scaledPixels, true, 0, scaleX, x2, y, scaleX, scaleY, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
}
