import javax.microedition.lcdui.Graphics;

/**
 * The screen MenuScreen shows in mode 1: it draws its text, and key -6 puts the menu back in
 * mode 0.
 */
class LevelScreen {
    private final GameScreen game;
    private final String text;

    LevelScreen(GameScreen game, String text) {
        this.game = game;
        this.text = text;
    }

    public void paint(Graphics g) {
        g.drawString(text, 88, 100, Graphics.HCENTER | Graphics.TOP);
    }

    // Nothing on this screen moves.
    public void update() {
    }

    public void keyPressed(int keyCode) {
        if (keyCode == -6)
            game.menu.mode = game.menu.modeNone;
    }
}
