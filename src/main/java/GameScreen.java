import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: runs the loop, shows the menu or the race and hands the keys on.
 */
class GameScreen extends Canvas implements Runnable {
    JSVenice app;
    MenuScreen menu;
    Runner runner;
    Ramp ramp;
    Pole[] poles;
    boolean inMenu = true;
    boolean running;
    boolean paused;
    Thread loop;

    int selectedLevel;
    int level;
    int trackPosition;
    int speed;
    int speedFixed;
    /**
     * 0 none, 1 right, 2 left.
     */
    int steering;
    int jumpTotalFixed;
    int jumpTotal;
    int points;
    int fallTimer;
    int boostTimer;
    int resumeCountdown;
    int roadCurve;
    boolean invincible;

    /**
     * Indexed by depth row 0..196, drawn at y = 94 + row. Row 118 is the jet ski; the horizon is
     * row -25. depthScale is 16.16 and 1.0 at row 118.
     */
    int[] depthScale = new int[197];
    int[] roadLeft = new int[197];
    int[] laneWidth = new int[197];
    final int jetSkiRow = 118;
    /**
     * Speed in 8.8 fixed point: 40.0.
     */
    final int cruiseSpeedFixed = 40 << 8;
    /**
     * roadCurve steps towards one of these every tick; each holds for 1600 track units.
     */
    final int[] bends = {0, 4, 8, 4, 0, 0, -4, -8, -4, 0};

    GameScreen(JSVenice app) {
        this.app = app;
        setFullScreenMode(true);
        for (int row = 0; row < depthScale.length; row++) {
            depthScale[row] = ((row + 25) << 16) / 143;
            laneWidth[row] = (60 * depthScale[row]) >> 16;
        }
        menu = new MenuScreen(this);
    }

    /**
     * The first call starts the loop on the menu; later calls set up the race at selectedLevel.
     */
    void startGame() {
        if (loop == null) {
            SoundManager.loadSounds();
            running = true;
            loop = new Thread(this);
            loop.start();
            return;
        }
        level = selectedLevel;
        menu.setLoadPercent(20);
        if (runner == null) {
            runner = new Runner(this);
            menu.setLoadPercent(50);
            ramp = new Ramp(this);
            menu.setLoadPercent(70);
            poles = new Pole[5];
            for (int i = 0; i < poles.length; i++)
                poles[i] = new Pole(this, 200 + i * 100);
        } else {
            runner.reset();
            ramp.reset();
            for (int i = 0; i < poles.length; i++)
                poles[i].resetPosition();
        }
        trackPosition = 0;
        speedFixed = 0;
        speed = 0;
        steering = 0;
        points = 0;
        fallTimer = 50;
        boostTimer = 0;
        roadCurve = 0;
        bendRoad();
        menu.setLoadPercent(100);
        inMenu = false;
    }

    void pauseGame() {
        paused = true;
        SoundManager.stopSounds();
    }

    void resumeGame() {
        paused = false;
    }

    void stopGame() {
        running = false;
    }

    void leaveMenu() {
        inMenu = false;
    }

    public void run() {
        while (running) {
            if (!paused) {
                update();
                repaint();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    void update() {
        if (inMenu) {
            menu.update();
            return;
        }
        if (runner.updateFall()) {
            // Slides to a stop while the fall runs.
            speedFixed -= speedFixed >> 3;
        } else if (boostTimer > 0) {
            boostTimer--;
        } else if (speedFixed < cruiseSpeedFixed) {
            speedFixed = Math.min(speedFixed + 128, cruiseSpeedFixed);
        } else {
            speedFixed = Math.max(speedFixed - 512, cruiseSpeedFixed);
        }
        speed = speedFixed >> 8;
        trackPosition += speed;

        int bend = bends[(trackPosition / 1600) % bends.length];
        if (roadCurve < bend)
            roadCurve++;
        if (roadCurve > bend)
            roadCurve--;
        bendRoad();

        if (runner.falling)
            return;
        // The bend pushes the jet ski outward, less than steering moves it.
        runner.moveBy(-roadCurve / 4);
        runner.update();
        ramp.update();
        for (int i = 0; i < poles.length; i++)
            poles[i].update();
        if (runner.x < roadLeft[jetSkiRow] || runner.x > roadLeft[jetSkiRow] + 2 * laneWidth[jetSkiRow])
            runner.startFall();
    }

    // Row 118 stays centred on x = 88; rows above it bend with roadCurve, more with distance.
    void bendRoad() {
        for (int row = 0; row < roadLeft.length; row++) {
            int ahead = jetSkiRow - row;
            roadLeft[row] = 88 - laneWidth[row] + ((roadCurve * ahead * ahead) >> 11);
        }
    }

    protected void keyPressed(int keyCode) {
        if (inMenu) {
            menu.keyPressed(keyCode);
            return;
        }
        if (keyCode == -6) {
            steering = 0;
            menu.optionEnabled[2] = true;
            menu.reset();
            inMenu = true;
            return;
        }
        int action = getGameAction(keyCode);
        if (action == LEFT)
            steering = 2;
        if (action == RIGHT)
            steering = 1;
        if (action == FIRE && boostTimer == 0)
            runner.tryBoost();
    }

    protected void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT || action == RIGHT)
            steering = 0;
    }

    protected void paint(Graphics g) {
        if (inMenu) {
            // The menu covers 176 x 208; the rest of the screen is cleared.
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            menu.paint(g);
            return;
        }
        g.setColor(0x87ceeb);
        g.fillRect(0, 0, getWidth(), 69);
        g.setColor(0x8b7d6b);
        g.fillRect(0, 69, getWidth(), getHeight() - 69);
        g.setColor(0x1e5a78);
        for (int row = 0; row < roadLeft.length; row++)
            g.fillRect(roadLeft[row], 94 + row, 2 * laneWidth[row], 1);

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        for (int i = 0; i < poles.length; i++)
            poles[i].render(dg);
        ramp.render(dg, g);
        runner.render(g);
        g.setColor(0xffffff);
        g.drawString("" + points, 88, 2, Graphics.HCENTER | Graphics.TOP);
    }
}
