import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One PNG a sprite, path + ".png", with its frames side by side; frame is the one drawn.
 */
class AnimatedSprite {
    Image image;
    int frameCount;
    int frameWidth;
    int frame = 0;

    AnimatedSprite(GameScreen game, String path, int frames) {
        try {
            image = Image.createImage(path + ".png");
        } catch (IOException e) {
        }
        frameCount = frames;
        frameWidth = image.getWidth() / frames;
    }

    void draw(Graphics g, int x, int y) {
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

    // Wraps from the last frame back to the first.
    void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    void setFrame(int i) {
        frame = i;
    }
}
