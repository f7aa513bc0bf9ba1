/*
 * Runs the game as a MIDlet. The first start builds a GameScreen, shows it and starts play, and
 * later starts show it again and resume. Pause and destroy pass on to the game before notifying
 * the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class JSVenice extends MIDlet {

    public GameScreen game = null;

    public void startApp() throws MIDletStateChangeException {
        if (game == null) {
            game = new GameScreen(this);
            Display.getDisplay(this).setCurrent(game);
            game.startGame();
            // With flag left at 0, the first start stops here, so a freshly started game is not
            // also resumed.
            if (SoundManager.flag == 0)
                return;
        }
        Display.getDisplay(this).setCurrent(game);
        game.resumeGame();
    }

    public void pauseApp() {
        game.pauseGame();
        notifyPaused();
    }

    void quit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ex) {
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(null);
        if (game != null)
            game.stopGame();
        notifyDestroyed();
    }
}
