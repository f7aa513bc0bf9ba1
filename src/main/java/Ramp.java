/*
 * Places a ramp on the track every spacing units, a distance chosen by game.level, and makes the
 * runner try a jump as the ramp reaches it. render projects its distance to a depth row and calls
 * the overriding drawScaled. That method scales the sprite bottom-up and slants its rows by
 * game.roadCurve so the ramp follows the bend.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Ramp extends ScaledImage {
    private final GameScreen game;
    private int  position;
    private int initialPosition;
    private int depthIndex ;
    private int lanePosition;


/**
 * Indexed by game.level, here and in reset, so the level must be 0, 1 or 2.
 */
int[] spacings = {600, 900, 1200};
int[] offsets = {10, 12, 20};
int spacing ;
	int offset;
    public Ramp(GameScreen game) {
        super("/immagini/oggetti/rampa.png" );
        this.game = game;
        spacing=spacings[game.level];
        initialPosition =  spacing;
        position = initialPosition;
        lanePosition = 2;
       offset=offsets[game.level];
        
    }
    
    void reset(){
    spacing=spacings[game.level];
    initialPosition =  spacing;
    position = initialPosition;
    lanePosition = 2;
    offset=offsets[game.level];
    }

 public void update() {
        // Fires on every update while the ramp is less than 5 ahead, including after it is passed.
        // tryJump itself refuses when the runner is outside its middle band or already in the air.
        if (position - game.trackPosition < 5) {
            game.runner.tryJump();
        }
			
        if (position < game.trackPosition - 50) {
            // Moved spacing units on once it is more than 50 behind.
            position += spacing;
        }
    }


    public void render(DirectGraphics dg, Graphics g) {
        int relativePosition = position - game.trackPosition;
        int scaledWidth = 0;
        int scaledHeight = 0;

        if (relativePosition < -50 || relativePosition > 530) {
            return;
        }

        // Perspective projection of the distance onto a screen row
        depthIndex = (13924 - 25 * relativePosition) / (118 + relativePosition);
        // Negative distances are drawn down to -41, which gives row 194, so depthScale, roadLeft
        // and laneWidth are read at indexes up to 196.
        if (depthIndex < 1 || depthIndex > 196) {
            return;
        }

        scaledWidth = (width * game.depthScale[depthIndex]) >> 16;
        scaledHeight = (height * game.depthScale[depthIndex]) >> 16;

        if (scaledWidth > width) {
            scaledWidth = width;
        }

        // lanePosition 2 centres the ramp one lane width right of roadLeft, and its bottom sits on
        // screen row 94 + depthIndex.
        drawScaled(dg, game.roadLeft[depthIndex] + ((lanePosition * game.laneWidth[depthIndex]) - scaledWidth) / 2, 94 + depthIndex - scaledHeight, scaledWidth, 0);
    }

    // Scales the image bottom-up, shifting each row sideways by the road curve
    void drawScaled(DirectGraphics dg, int x, int y, int scaleX, int transform) {
        if (scaleX <= 0) 
            return;

        if (scaleX > width) 
            scaleX = width;

        int scaleY = scaleX * height / width;
        if (scaleY < 1) 
            scaleY = 1;

        short[] scaledPixels = new short[scaleX * scaleY];
        // Each row up adds roadCurve × 8 / 256 pixels of sideways shift; roadCurve 4 adds 32 per
        // row, so slant reaches 1 after 8 rows. Pixels pushed outside the row are dropped.
        int shift = game.roadCurve << 3;
        int slant = 0, accumulatedShift = 0;
        int srcX = 0, srcY = (scaleY - 1) << 8;
        int stepX = (width << 8) / scaleX, stepY = (height << 8) / scaleY;
        int destY = (scaleY - 1) * scaleX, destX = destY;

        for (int row = scaleY - 1; row >= 0; --row) {
            int src = (row * height / scaleY) * width;

            for (int col = 0; col < scaleX; ++col) {
                int pixel = pixels[src + (srcX >> 8)];

                if (pixel != transparentColour && (col + slant >= 0 && col + slant < scaleX)) {
                    scaledPixels[col + destX + slant] = (short) pixel;
                }
                srcX += stepX;
            }

            accumulatedShift += shift;
            slant = accumulatedShift >> 8;
            srcX = 0;
            srcY -= stepY;
            destY -= scaleX;
            destX = destY;
        }

        dg.drawPixels(scaledPixels, true, 0, scaleX, x, y, scaleX, scaleY, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    int getDistance() {
        return position - game.trackPosition;
    }
}
