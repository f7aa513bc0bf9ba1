/*
 * Runs the JSVenice MIDlet end to end. Each test starts it in MicroEmulator's headless host, takes
 * its GameScreen and drives it by calling the key handlers, update and paint directly. Helpers
 * turn Canvas actions into key codes, walk the menu down to a labelled item, and run ticks that
 * paint onto an off-screen image. Sound and save state sit in static SoundManager and SaveStore
 * fields, which the tests read after acting. The last tests check LineTokenizer, text wrapping and
 * the save store on their own.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet through MicroEmulator's headless host and drives it through its own
 * methods; the game's loop is paused so that each test runs the ticks itself.
 */
public class JSVeniceTest {
    /**
     * Both are set afresh by launch before each test, from the MIDlet the headless host started.
     */
    JSVenice app;
    GameScreen game;

    @Before
    public void launch() throws Exception {
        // The arguments ask for an in-memory record store and the system class loader, so the
        // MIDlet is loaded by the same loader as this test and the cast to JSVenice can succeed.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "JSVenice"});
        app = (JSVenice) MIDletBridge.getCurrentMIDlet();
        game = app.game;
        // The short sleep after pausing gives the loop thread time to stop before a test starts
        // calling update itself.
        game.pauseGame();
        Thread.sleep(100);
    }

    @After
    public void end() {
        game.stopGame();
    }

    /**
     * Maps a Canvas game action to this device's key code and delivers only a press; no release
     * follows, so a held action stays held until keyReleased is called.
     */
    void press(int action) {
        game.keyPressed(game.getKeyCode(action));
    }

    /**
     * Steps DOWN until the label is selected, then fires it; this relies on DOWN wrapping round,
     * and it never ends if the label is not in the current menu.
     */
    void choose(String label) {
        while (!label.equals(game.menu.menuItems[game.menu.selectedIndex]))
            press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    // Each tick is painted too, as the loop does.
    void ticks(int n) {
        // One canvas-sized image is reused for all n ticks; only paint's side effects matter here,
        // not the pixels left behind.
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        for (int i = 0; i < n; i++) {
            game.update();
            game.paint(screen.getGraphics());
        }
    }

    void race() {
        choose("Nuova corsa");
        // Twelve ticks get the race under way before a test acts on it.
        ticks(12);
    }

    @Test
    public void launchShowsTheMenuListAndMovesRoundIt() {
        assertEquals(Arrays.asList("Nuova corsa", "Aiuto", "Opzioni", "Riconoscimenti", "Esci"), Arrays.asList(game.menu.menuItems));
        Image screen = Image.createImage(176, 208);
        game.paint(screen.getGraphics());
        int[] row = new int[176];
        // Samples one row a few pixels below the top of the menu text and counts pixels that
        // differ from the leftmost one; any such pixel shows text was drawn.
        screen.getRGB(row, 0, 176, 0, game.menu.textTopY + 6, 176, 1);
        int background = row[0], drawn = 0;
        for (int i = 0; i < row.length; i++)
            if (row[i] != background)
                drawn++;
        assertTrue(drawn > 0);

        // From the first item, UP wraps to the last of the five, index 4, and DOWN wraps back to
        // 0.
        press(Canvas.UP);
        assertEquals(4, game.menu.selectedIndex);
        press(Canvas.DOWN);
        assertEquals(0, game.menu.selectedIndex);
    }

    @Test
    public void newRaceSavesTheOptionsLoadsAndRuns() throws Exception {
        // FIRE on the first options entry turns sound effects off, as the options test shows,
        // before key code -6 returns to the menu.
        choose("Opzioni");
        press(Canvas.FIRE);
        game.keyPressed(-6);
        choose("Nuova corsa");
        assertEquals(100, game.menu.loadPercent);
        assertFalse(game.inMenu);
        // Flag 1 starts out true in a new store, so reading false shows that starting the race
        // wrote the options out.
        assertFalse(SaveStore.readFlag(1));
        assertEquals(game.selectedLevel, SaveStore.readCounter());
        ticks(10);
        assertTrue(game.trackPosition > 0);
    }

    @Test
    public void steeringMovesTheJetSkiWhileHeldAndBendsPushItOut() {
        race();
        int x = game.runner.x;
        press(Canvas.RIGHT);
        ticks(3);
        // Three ticks of held RIGHT move 9 px, so steering is 3 px a tick; after release x stays
        // put, and one LEFT tick takes 3 px back, to x + 6.
        assertEquals(x + 9, game.runner.x);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        ticks(1);
        assertEquals(x + 9, game.runner.x);
        press(Canvas.LEFT);
        ticks(1);
        assertEquals(x + 6, game.runner.x);
        game.keyReleased(game.getKeyCode(Canvas.LEFT));

        // With no key held, a curve of 8 alone pushes the runner from x + 6 to x + 4 in one tick.
        game.trackPosition = 3200;
        game.roadCurve = 8;
        ticks(1);
        assertEquals(x + 4, game.runner.x);
    }

    @Test
    public void aRampMetInTheMiddleJumpsAndScoresOnce() {
        race();
        // Keeps the runner at x 88, the restart middle, until the ramp's distance turns negative;
        // one more tick then scores the jump.
        while (game.ramp.getDistance() >= 0) {
            game.runner.x = 88;
            ticks(1);
        }
        ticks(1);
        assertEquals(100, game.points);
        assertTrue(game.runner.jumpHeight > 0);
        assertEquals(SoundManager.CHANNEL_JUMP, SoundManager.currentChannel);
    }

    @Test
    public void aRampMetOffTheMiddleIsNotJumped() {
        race();
        // At x 60 the runner is off the middle; ticks run until the ramp is 40 units behind, past
        // the point where a centred run jumped.
        while (game.ramp.getDistance() >= -40) {
            game.runner.x = 60;
            ticks(1);
        }
        assertEquals(0, game.points);
        assertEquals(0, game.runner.jumpHeight);
    }

    @Test
    public void aPoleOrRampScaledToNoWidthDrawsNothing() {
        race();
        Image screen = Image.createImage(176, 208);
        DirectGraphics dg = DirectUtils.getDirectGraphics(screen.getGraphics());
        // Every call gets a zero scale, so none may touch the image; each pixel must still equal
        // the first.
        game.poles[0].drawScaled(dg, 0, 0, 0, 0);
        game.poles[0].drawDouble(dg, 0, 10, 0, 0, 0);
        game.ramp.drawScaled(dg, 0, 0, 0, 0);
        int[] pixels = new int[176 * 208];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        for (int i = 0; i < pixels.length; i++)
            assertEquals(pixels[0], pixels[i]);
    }

    @Test
    public void theBankMakesItFallOnceThenItRestartsInTheMiddle() {
        race();
        // x 20 puts the runner on the bank. The fall costs 50 points, 120 to 70, only once across
        // 50 more falling ticks while speed sinks under 3. The next tick restarts at x 88 with
        // speed 11.
        game.points = 120;
        game.runner.x = 20;
        ticks(1);
        assertTrue(game.runner.falling);
        assertEquals(70, game.points);
        ticks(50);
        assertTrue(game.runner.falling);
        assertEquals(70, game.points);
        assertTrue(game.speed < 3);
        ticks(1);
        assertFalse(game.runner.falling);
        assertEquals(88, game.runner.x);
        assertEquals(11, game.speed);
    }

    @Test
    public void fireBoostsOnlyWhenNoBoostRuns() {
        race();
        // The first FIRE leaves points at 50 and speed at 220 or more. A second FIRE during the
        // boost changes nothing, and the boost outlasts 100 ticks but ends within 110.
        game.invincible = true;
        press(Canvas.FIRE);
        assertEquals(50, game.points);
        assertTrue(game.speed >= 220);
        press(Canvas.FIRE);
        assertEquals(50, game.points);
        ticks(100);
        assertTrue(game.speed >= 220);
        ticks(10);
        assertTrue(game.speed < 220);
    }

    @Test
    public void pauseShowsContinueWhichGoesBackWhereTheRaceStopped() {
        race();
        int position = game.trackPosition;
        // With the menu open, ticks keep running but trackPosition stays frozen; Continua resumes
        // from that spot.
        game.keyPressed(-6);
        assertTrue(game.inMenu);
        ticks(5);
        assertEquals(position, game.trackPosition);
        choose("Continua");
        assertFalse(game.inMenu);
        ticks(1);
        assertTrue(game.trackPosition > position);
    }

    @Test
    public void helpScrollsByPagesWithTheThumbAndCreditsOpen() {
        choose("Aiuto");
        MenuScreen menu = game.menu;
        assertEquals(6, menu.state);
        assertTrue(menu.pageCount > 0);
        press(Canvas.DOWN);
        // The DOWN press starts a scroll that the next 20 ticks carry out until scrollingDown
        // clears.
        ticks(20);
        assertFalse(menu.scrollingDown);
        // A page is 100 px, scrolled in steps of 7 px.
        assertEquals(-55, menu.scrollY);
        assertTrue(menu.scrollPos > menu.scrollMinY);
        press(Canvas.UP);
        ticks(20);
        // UP scrolls back to 50 and returns the thumb to scrollMinY.
        assertEquals(50, menu.scrollY);
        assertEquals(menu.scrollMinY, menu.scrollPos);
        game.keyPressed(-6);
        assertEquals(0, menu.state);

        choose("Riconoscimenti");
        assertEquals(9, menu.state);
        assertTrue(menu.pageCount > 0);
    }

    @Test
    public void optionsSwitchTheSoundsAndComeBackAtTheNextLaunch() throws Exception {
        choose("Opzioni");
        press(Canvas.FIRE);
        assertFalse(SoundManager.sfxEnabled);
        assertTrue(SoundManager.musicEnabled);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertFalse(SoundManager.musicEnabled);
        game.keyPressed(-6);
        choose("Esci");

        // The sound flags are forced on before a fresh MIDlet starts, so only values read back
        // from the store can switch them off again.
        SoundManager.setEnabled(true, true, false);
        JSVenice next = new JSVenice();
        next.startApp();
        next.game.stopGame();
        assertFalse(SoundManager.sfxEnabled);
        assertFalse(SoundManager.musicEnabled);
    }

    @Test
    public void exitEndsTheMidlet() {
        choose("Esci");
        // Esci stops the game loop, and the host then holds no context for the MIDlet.
        assertFalse(game.running);
        assertNull(MIDletBridge.getMIDletContext(app));
    }

    @Test
    public void hostPauseStopsTheLoopAndStartResumesIt() throws Exception {
        race();
        // startApp runs the real loop again, so the track advances with time alone; after pauseApp
        // the 100 ms wait lets a running tick finish before the position is sampled.
        app.startApp();
        Thread.sleep(300);
        assertTrue(game.trackPosition > 0);
        app.pauseApp();
        Thread.sleep(100);
        int position = game.trackPosition;
        Thread.sleep(300);
        assertEquals(position, game.trackPosition);
        app.startApp();
        Thread.sleep(300);
        assertTrue(game.trackPosition > position);
    }

    @Test
    public void lineTokenizerCountsEmptyTokensAndGivesAnEmptyOnePastTheEnd() {
        // The empty line between the two newlines counts as a token, and reading past the end
        // returns the same empty string instance rather than failing.
        LineTokenizer lines = new LineTokenizer("uno\n\ndue", '\n');
        assertEquals(3, lines.countTokens());
        assertEquals("uno", lines.nextToken());
        assertEquals("", lines.nextToken());
        assertEquals("due", lines.nextToken());
        assertFalse(lines.hasMoreTokens());
        assertSame("", lines.nextToken());

        MenuScreen menu = game.menu;
        // The help text follows "due " on the same line, so that entry is long enough to wrap;
        // every wrapped line, trimmed, must fit within wrapWidth in the small font.
        menu.wrapText("uno\n\ndue " + menu.helpText);
        assertEquals("uno", menu.wrappedItems.elementAt(0).toString().trim());
        assertEquals("", menu.wrappedItems.elementAt(1).toString().trim());
        assertTrue(menu.wrappedItems.elementAt(2).toString().startsWith("due "));
        for (int i = 0; i < menu.wrappedItems.size(); i++)
            assertTrue(menu.smallFont.stringWidth(menu.wrappedItems.elementAt(i).toString().trim()) < menu.wrapWidth);
    }

    @Test
    public void saveStoreIsSeededAndReadsBackWhatIsWritten() throws Exception {
        // A new in-memory store is seeded with flags 1 and 2 true, flag 3 false, counter 0, digit
        // 0 at 0 and string slot 2 holding "0".
        assertTrue(SaveStore.readFlag(1));
        assertTrue(SaveStore.readFlag(2));
        assertFalse(SaveStore.readFlag(3));
        assertEquals(0, SaveStore.readCounter());
        assertEquals(0, SaveStore.readDigit(0));
        assertEquals("0", SaveStore.readString(2));

        SaveStore.writeCounter(2);
        SaveStore.writeFlag(2, false);
        SaveStore.writeString("77", 2);
        assertEquals(2, SaveStore.readCounter());
        assertFalse(SaveStore.readFlag(2));
        assertEquals("77", SaveStore.readString(2));
    }
}
