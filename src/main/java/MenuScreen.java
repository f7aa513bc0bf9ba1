/*
 * Runs the game's front-end menu. The constructor loads images, splits language.dat into label,
 * option, level, caption and help strings, and restores option flags, the current level and
 * per-level best results from SaveStore. The owning GameScreen then drives it through paint,
 * update and keyPressed. keyPressed moves between states: 0 is the main list, 5, 6 and 9 are
 * scrolling text pages, 7 picks a level, 8 toggles options, and 3 and 4 are timed caption screens;
 * update animates scrolling and counts down those timers. When mode is modeActive, all painting
 * and input go to a LevelScreen, and prepareItems must have filled menuChars before the main list
 * is painted or keyed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the menu's strings, saved progress, animation counters and scroll position, all shared by
 * paint, update and keyPressed across frames.
 */
class MenuScreen {

    private GameScreen owner;
    final int screenWidth = 176;
    final int screenHeight = 208;
    final int bufferSize = 512;
    int labelCount = 11;
    String languageText;
    String[] lines;
    String[] labels;
    /**
     * One flag per entry in labels, and only true entries reach the visible list. prepareItems
     * overwrites index 4 with muted, and checkCode clears index 0, so with muted false the list
     * shows labels 1, 6, 8, 9 and 10.
     */
    boolean[] optionEnabled = {true, true, false, false, false, false, true, false, true, true, true};
    int[] labelOrder;
    private char[][] menuChars;
    String scoreText = "";
    String helpText = "";
    String titleText = "";
    String messageText = "";
    String footerText = "";
    String levelPrefix = "";
    String[] levelNames;
    String[] optionNames;
    final int maxLabels = 11;
    final int maxSlots = 14;
    final int maxOptions = 17;
    final int firstHelpLine = 30;
    private boolean[] levelChosen;
    private boolean[] optionValues;
    String[] menuItems;
    final int slotCount = 3;
    final int pairCount = 2;
    final int lineGap = 20;
    final int margin = 10;
    final int panelHeight = 166;
    final int footerY = 180;
    final int topY = 50;
    final int listTopY = 45;
    int textTopY;
    final int lineHeight;
    final int smallLineHeight;
    final int sliderStep = 5;
    final int sliderStart = 50;
    final int arrowX = 155;
    final int scrollMinY;
    final int scrollMaxY;
    final int scrollRange;
    /**
     * Target y for the top of the scrolling text; 50 matches the top of the clip set in
     * drawScreen, and each page moves it by pageSize.
     */
    int scrollTarget = 50;
    final int clipWidth = 161;
    final int clipHeight = 120;
    int contentHeight = 0;
    int wrapWidth = 141;
    final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final int smallFontHeight;
    Image backgroundImage;
    Image loaderImage;
    Image pointerImage;
    Image dotImage;
    Image arrowLeftImages[] = new Image[2];
    Image arrowRightImages[] = new Image[2];
    int fadeUnusedRows = 5;
    int cursorPixelY;
    int selectedIndex = 0;
    int lastSelected = 0;
    int chosenAction = 0;
    int savedIndex = 0;
    int state = 0;
    final int fadeSteps = 10;
    int textXs[];
    int fadeTicks = 0;
    int charTicks = 0;
    int visibleChars = 1;
    int revealChars = 1;
    boolean revealDone;
    boolean scrollingDown;
    boolean scrollingUp;
    int scrollSpeed = 7;
    int scrollStepFp;
    int scrollY = 50;
    int scrollPos;
    /**
     * Slider dot y in 8-bit fixed point (times 256), so a fractional step per tick builds up
     * instead of being lost to integer rounding.
     */
    int scrollPosFp;
    int arrowHeight;
    int dotHeight;
    int pageIndex = 0;
    int pageCount = 0;
    final int pageSize;
    int pageOffset;
    final int pageHeight;
    int itemLimit;
    LineTokenizer textReader;
    Vector wrappedItems;
    boolean loading;
    int loadPercent;
    final int loadSteps = 10;
    final int stateOne;
    final int stateTwo;
    final int stateIntro;
    final int stateOutro;
    final int stateFive;
    final int stateFourteen;
    final int stateFifteen;
    String bestScoreTexts[];
    int currentLevel;
    int bestMoves[];
    int bestTimes[];
    long bestScores[];
    String debugText;
    String emptyText;
    boolean muted;
    int introTimer;
    int outroTimer;
    boolean exiting;
    boolean sfxOn;
    boolean musicOn;
    boolean vibrateOn;
    int colorR;
    int colorG;
    int colorB;
    int dimR;
    int dimG;
    int dimB;
    int fadeStepR;
    int fadeStepG;
    int fadeStepB;
    private InputStreamReader languageReader;
    private InputStream languageStream;
    final Class menuClass;
    LevelScreen activeScreen;
    int mode;
    final int modeNone;
    final int modeActive;
    boolean cheatFlags[];
    String cheatInput;
    char cheatCode[];
    String creditsText;

    /**
     * Loads everything the menu draws and restores saved settings. Image or save-store failures
     * are caught and only logged, or ignored.
     */
    MenuScreen(GameScreen game) {
        pageSize = 100;
        pageOffset = 0;
        pageHeight = 20;
        stateOne = 1;
        stateTwo = 2;
        stateIntro = 3;
        stateOutro = 4;
        stateFive = 5;
        stateFourteen = 14;
        stateFifteen = 15;
        debugText = "";
        emptyText = "";
        muted = false;
        introTimer = 80;
        outroTimer = 80;
        exiting = false;
        colorR = 100;
        colorG = 155;
        colorB = 200;
        dimR = 0;
        dimG = 55;
        dimB = 100;
        // Fixed-point colour step for the selection sweep. Red: (100 - 0) << 8 = 25600, divided by
        // 5 gives 5120, which is 20 per step. Green (155 - 55) and blue (200 - 100) give the same
        // 5120, so five steps move the full colour exactly to the dim colour.
        fadeStepR = ((colorR - dimR) << 8) / 5;
        fadeStepG = ((colorG - dimG) << 8) / 5;
        fadeStepB = ((colorB - dimB) << 8) / 5;
        modeNone = 0;
        modeActive = 1;
        cheatFlags = new boolean[500];
        cheatInput = "";
        cheatCode = new char[]{'6', '2', '7', '0', '6'};
        creditsText = "Game Designer:\n   Paolo Verdi\n\nProject Manager:\n   Marco Bianchi\n\nArt Director:\n   Luca Neri\n\nProgrammers:\n   Marco Bianchi\n   Andrea Rossi\n\nArtists:\n   Giulia Conti\n   Luca Neri\n\nMusician:\n   Pietro Galli\n";
        owner = game;
        String menuFolder = "/immagini/menu/";
        try {
            backgroundImage = Image.createImage("/immagini/menu/sfondo.png");
            loaderImage = Image.createImage("/immagini/menu/loader.png");
            pointerImage = Image.createImage("/immagini/varie/indicatore.png");
            dotImage = Image.createImage(menuFolder + "pallino.png");
            arrowLeftImages[0] = Image.createImage(menuFolder + "freccia1.png");
            arrowLeftImages[1] = Image.createImage(menuFolder + "freccia1.png");
            arrowRightImages[0] = Image.createImage(menuFolder + "freccia2.png");
            arrowRightImages[1] = Image.createImage(menuFolder + "freccia2.png");
        } catch (IOException ioexception) {
        }
        arrowHeight = arrowRightImages[0].getHeight();
        dotHeight = dotImage.getHeight();
        // Slider travel between the two arrows. With 10 px arrows and a 6 px dot: scrollRange =
        // 120 - 6 - 20 + 4 = 98, scrollMinY = 50 + 10 = 60, and scrollMaxY = 50 + 120 - 10 - 6 =
        // 154.
        scrollRange = (clipHeight - dotImage.getHeight() - (arrowHeight << 1)) + 4;
        scrollMinY = sliderStart + arrowHeight;
        scrollMaxY = (sliderStart + clipHeight) - arrowHeight - dotHeight;
        levelChosen = new boolean[3];
        bestScoreTexts = new String[3];
        bestScores = new long[3];
        bestMoves = new int[3];
        bestTimes = new int[3];
        optionValues = new boolean[2];
        smallFontHeight = smallFont.getHeight();
        // Row spacing is 6/5 of the plain font height, so a 15 px font gives 18 px rows.
        // Small-font text uses 7/6, so 12 px gives 14 px.
        lineHeight = (plainFont.getHeight() * 6) / 5;
        smallLineHeight = (smallFont.getHeight() * 7) / 6;
        menuClass = getClass();
        languageStream = menuClass.getResourceAsStream("language.dat");
        languageReader = new InputStreamReader(languageStream);
        languageText = readStream(languageStream);
        try {
            languageReader.close();
        } catch (IOException ioexception) {
        }
        // language.dat is read one entry per line. Rows 0..10 are menu labels, 11..12 option
        // names, 14..16 level names, 17..19 score captions, 20..23 title, message, footer and
        // level prefix, and 30 onward the help text. A shorter file makes these reads throw.
        LineTokenizer lineTokenizer = new LineTokenizer(languageText, '\n');
        int lineCount = lineTokenizer.countTokens();
        lines = new String[lineCount];
        for (int j = 0; j < lineCount; j++)
            lines[j] = lineTokenizer.nextToken();

        labels = new String[labelCount];
        labelOrder = new int[labelCount];
        for (int k = 0; k < labelCount; k++) {
            labelOrder[k] = k;
            labels[k] = lines[k];
        }

        optionNames = new String[2];
        for (int l = 0; l < 2; l++)
            optionNames[l] = lines[l + 11];

        for (int i1 = firstHelpLine; i1 < lineCount; i1++) {
            String helpLine = lines[i1] + "\n";
            helpText = helpText + helpLine;
        }

        levelNames = new String[3];
        for (int j1 = 0; j1 < 3; j1++)
            levelNames[j1] = lines[j1 + 14];

        titleText = lines[20];
        messageText = lines[21];
        footerText = lines[22];
        levelPrefix = lines[23];
        // Option flags live in save slots 1 and 2 and map to optionValues[0] (sound effects) and
        // [1] (music).
        for (int k1 = 1; k1 < 3; k1++) {
            try {
                optionValues[k1 - 1] = SaveStore.readFlag(k1);
            } catch (Exception exception) {
                System.out.println("Errore opzione " + k1);
            }
        }

        sfxOn = optionValues[0];
        musicOn = optionValues[1];
        vibrateOn = false;
        SoundManager.setEnabled(sfxOn, musicOn, vibrateOn);
        try {
            currentLevel = SaveStore.readCounter();
            // Ticks the saved level so the level screen shows it chosen, and tells the game which
            // level to start.
            levelChosen[currentLevel] = true;
            game.selectedLevel = currentLevel;
        } catch (Exception exception1) {
            System.out.println("Errore livello o salvato");
        }
        // Each level owns three consecutive slots: moves at l*3, time at l*3+1, and the score
        // string at l*3+2. Level 2 therefore reads slots 6, 7 and 8.
        for (int l1 = 0; l1 < 3; l1++)
            try {
                bestMoves[l1] = SaveStore.readDigit(l1 * 3);
                bestTimes[l1] = SaveStore.readDigit((l1 * 3) + 1);
                bestScoreTexts[l1] = SaveStore.readString((l1 * 3) + 2);
                try {
                    // A score string that does not parse leaves bestScores at 0, while
                    // bestScoreTexts keeps the raw text shown on the score page.
                    bestScores[l1] = Integer.parseInt(bestScoreTexts[l1]);
                } catch (Exception exception2) {
                }
            } catch (Exception exception3) {
                System.out.println("Errore punteggio " + l1);
            }

        // Builds the visible list now; checkCode then clears entry 0 and rebuilds it through
        // reset.
        prepareItems(labels, optionEnabled, screenWidth);
        activeScreen = new LevelScreen(game, "014");
        checkCode();
    }

    // Returns the index of the first label that is the very same string object.
    int indexOfLabel(String label, int row) {
        // Compares by identity, which works because prepareItems stores the very String objects
        // from labels. Both branches return j, so the result is the label index, not the row.
        // Example: with labels 1, 6, 8, 9 and 10 visible, row 1 yields 6. A string not in labels
        // runs past the end and throws ArrayIndexOutOfBoundsException.
        for (int j = 0; ; j++)
            if (label == labels[j]) {
                if (j != row)
                    return j;
                return row;
            }
    }

    /**
     * Rebuilds the visible list from optionEnabled and restarts the selection sweep and the
     * loading display.
     */
    void reset() {
        menuChars = null;
        prepareItems(labels, optionEnabled, screenWidth);
        revealChars = 1;
        visibleChars = 1;
        revealDone = false;
        loading = false;
        charTicks = 0;
        fadeTicks = 0;
        loadPercent = 0;
    }

    void setLoadPercent(int percent) {
        // Repaints and flushes at once, so the bar updates while the caller is still busy loading.
        loadPercent = percent;
        owner.repaint(0, 0, screenWidth, screenHeight);
        owner.serviceRepaints();
    }

    public void paint(Graphics g) {
        g.setFont(plainFont);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);
        if (mode == modeNone) {
            if (loading) {
                g.setColor(colorR, colorG, colorB);
                g.drawString("Loading...", 15, 92, 20);
                g.drawString(" " + loadPercent + " %", 100, 92, 20);
                // One bar image per full 10 percent: 73 % draws 7 images, 15 px apart, starting at
                // x 15.
                drawLoadingBar(15, 117, loadPercent / 10, g);
                return;
            }
            if (state == 0) {
                drawMenuList(g, menuChars, textXs);
                return;
            }
            drawScreen(g, state);
        }
        if (mode == modeActive) {
            g.setColor(colorR, colorG, colorB);
            activeScreen.paint(g);
        }
    }

    public void update() {
        // Called once per frame. It animates the text-page scroll toward scrollTarget and counts
        // down the caption screens.
        if (mode == modeActive)
            activeScreen.update();
        if (state == 0)
            cursorPixelY = textTopY + (selectedIndex * lineHeight);
        // Scrolling runs only while a direction flag is set. Text moves scrollSpeed px per tick,
        // and the slider dot moves scrollStepFp/256 px in the opposite sense.
        if (state == 5 || state == 6 || state == 9) {
            if (scrollY > scrollTarget && scrollingDown) {
                // Stops the downward scroll once the page index has passed the last page and the
                // text is fully above the target.
                if (pageIndex > pageCount && contentHeight + scrollTarget < 0) {
                    scrollingDown = false;
                    pageIndex = pageCount;
                } else {
                    scrollY -= scrollSpeed;
                    scrollPosFp += scrollStepFp;
                    // Keeps the dot inside the slider track; reaching either end also ends the
                    // scroll.
                    if (scrollPosFp >= scrollMaxY * 256)
                        scrollPosFp = scrollMaxY * 256;
                    scrollPos = scrollPosFp / 256;
                    if (scrollPos >= scrollMaxY)
                        scrollPos = scrollMaxY;
                    if (scrollY <= scrollTarget || scrollPosFp >= scrollMaxY * 256)
                        scrollingDown = false;
                }
            } else if (scrollY < scrollTarget && scrollingUp) {
                if (pageIndex < 0) {
                    scrollingUp = false;
                    pageIndex = 0;
                } else {
                    scrollY += scrollSpeed;
                    scrollPosFp -= scrollStepFp;
                    if (scrollPosFp <= scrollMinY * 256)
                        scrollPosFp = scrollMinY * 256;
                    scrollPos = scrollPosFp / 256;
                    if (scrollPos <= scrollMinY)
                        scrollPos = scrollMinY;
                    if (scrollY >= scrollTarget)
                        scrollingUp = false;
                }
            }
        }
        if (state == stateIntro) {
            // Starting from 80 and stepping by 2, each caption screen lasts 40 updates. The outro
            // screen then starts the game and returns to the list.
            introTimer -= 2;
            if (introTimer <= 0) {
                state = 0;
                introTimer = 80;
            }
        }
        if (state == stateOutro) {
            outroTimer -= 2;
            if (outroTimer <= 0) {
                owner.startGame();
                outroTimer = 80;
                exiting = false;
                state = 0;
            }
        }
    }

    public void keyPressed(int keyCode) {
        int action = 0;
        // Collects the first five key presses as numbers. Number keys, with codes 48 to 57, add
        // their digit, so key 5 (code 53) adds "5".
        if (cheatInput.length() < 5)
            cheatInput += keyCode - 48;
        try {
            // MIDP getGameAction throws IllegalArgumentException for a key code that is not valid;
            // such a key is treated as no game action.
            action = owner.getGameAction(keyCode);
        } catch (IllegalArgumentException illegalargumentexception) {
        }
        if (mode == modeActive) {
            activeScreen.keyPressed(keyCode);
            return;
        }
        // Sets the wraparound bound for UP/DOWN to the length of the list shown in the current
        // state.
        if (state == 0) {
            itemLimit = menuChars.length;
        }
        if (state == 7) {
            itemLimit = levelNames.length;
        }
        if (state == 8) {
            itemLimit = optionNames.length;
        }
        // Any key restarts the selection sweep, so the newly selected row animates from its first
        // character.
        revealChars = 1;
        visibleChars = 1;
        revealDone = false;
        // In the scrolling text screens UP and DOWN page by 100 px; elsewhere they move the cursor
        // with wraparound.
        if (action == Canvas.UP) {
            if (state == 5 || state == 6 || state == 9) {
                if (pageIndex > 0) {
                    scrollTarget += pageSize;
                    scrollingUp = true;
                    scrollingDown = false;
                    pageIndex--;
                }
            } else {
                selectedIndex--;
            }
            // Wraps the cursor: UP from row 0 in a five-row list lands on row 4, and DOWN from row
            // 4 returns to row 0.
            if (selectedIndex < 0)
                selectedIndex = itemLimit - 1;
            if (state == 7 || state == 8)
                lastSelected = selectedIndex;
            return;
        }
        if (action == Canvas.DOWN) {
            if (state == 5 || state == 6 || state == 9) {
                if (pageIndex < pageCount) {
                    scrollTarget -= pageSize;
                    scrollingDown = true;
                    scrollingUp = false;
                    pageIndex++;
                }
            } else {
                selectedIndex++;
            }
            if (selectedIndex >= itemLimit)
                selectedIndex = 0;
            if (state == 7 || state == 8)
                lastSelected = selectedIndex;
            return;
        }
        if (action == Canvas.FIRE) {
            if (state == 0) {
                // Stores the row so key -6 can restore it when leaving a sub-screen.
                savedIndex = selectedIndex;
                // Actions are numbered by label index, not by row, so hiding entries does not
                // change what each label does.
                chosenAction = indexOfLabel(menuItems[selectedIndex], selectedIndex);
                if (chosenAction == 0) {
                    mode = modeActive;
                    return;
                }
                if (chosenAction == 1) {
                    saveProgress();
                    loading = true;
                    owner.selectedLevel = currentLevel;
                    owner.startGame();
                    return;
                }
                if (chosenAction == 10) {
                    saveProgress();
                    owner.app.quit();
                }
                if (chosenAction == 2) {
                    owner.leaveMenu();
                    return;
                }
                if (chosenAction == 5) {
                    // Builds the score page from caption rows 17 to 19 and the current level's
                    // best moves, time and score text.
                    scoreText = lines[17] + bestMoves[currentLevel] + "\n\n" + lines[18] + bestTimes[currentLevel] + "\n\n" + lines[19] + bestScoreTexts[currentLevel];
                    wrapText(scoreText);
                }
                if (chosenAction == 6)
                    wrapText(helpText);
                if (chosenAction == 9)
                    wrapText(creditsText);
                if (chosenAction == 5 || chosenAction == 6 || chosenAction == 9) {
                    // Splits content into 100 px pages, dropping a final page of under 20 px.
                    // Example: 15 lines at 14 px give 210 px, so pageCount 2 with remainder 10,
                    // reduced to 1.
                    contentHeight = smallLineHeight * wrappedItems.size();
                    scrollTarget = 50;
                    scrollY = 50;
                    scrollPos = scrollMinY;
                    scrollPosFp = scrollMinY * 256;
                    pageCount = contentHeight / pageSize;
                    int j = contentHeight % pageSize;
                    if (pageCount > 0) {
                        if (j < 20)
                            pageCount--;
                        if (pageCount > 0)
                            scrollStepFp = (scrollSpeed * scrollRange * 256) / (pageSize * pageCount);
                    }
                    pageIndex = 0;
                    state = chosenAction;
                    return;
                }
                // Any other action opens the sub-screen with the same number and puts the cursor
                // on its first row.
                state = chosenAction;
                selectedIndex = 0;
                return;
            }
            if (state == 2) {
                owner.leaveMenu();
                return;
            }
            if (state == 7) {
                // Levels act like radio buttons: all are cleared, then only the selected one is
                // set, and it becomes the level to play.
                for (int k = 0; k < levelChosen.length; k++)
                    levelChosen[k] = false;

                lastSelected = selectedIndex;
                levelChosen[lastSelected] = true;
                currentLevel = lastSelected;
                owner.selectedLevel = currentLevel;
                return;
            }
            if (state == 8) {
                lastSelected = selectedIndex;
                // Flips the selected option and applies both flags to SoundManager at once;
                // vibration always stays off.
                optionValues[lastSelected] = !optionValues[lastSelected];
                sfxOn = optionValues[0];
                musicOn = optionValues[1];
                SoundManager.setEnabled(sfxOn, musicOn, vibrateOn);
                return;
            }
            return;
        }
        // Key code -6 returns to the main list from any state, restoring the saved row and
        // resetting the scroll.
        if (keyCode == -6) {
            state = 0;
            selectedIndex = savedIndex;
            scrollingDown = false;
            scrollingUp = false;
            pageIndex = 0;
            scrollTarget = 50;
        }
    }

    /**
     * Like reset but keeps the current list, and also moves the cursor back to the first row.
     */
    public void resetReveal() {
        revealChars = 1;
        visibleChars = 1;
        revealDone = false;
        charTicks = 0;
        fadeTicks = 0;
        loadPercent = 0;
        loading = false;
        selectedIndex = 0;
    }

    // Draws the menu; the selected entry gets a colour sweep that runs over it character by character.
    public void drawMenuList(Graphics g, char rows[][], int xs[]) {
        g.setFont(plainFont);
        // Centres the list vertically, but never above y 45. Five rows at 18 px with a 15 px font:
        // (208 - 72 - 15) / 2 = 60.
        textTopY = (screenHeight - (rows.length - 1) * lineHeight - plainFont.getHeight()) / 2;
        if (textTopY < listTopY)
            textTopY = listTopY;
        for (int i = 0; i < rows.length; i++) {
            if (i != selectedIndex) {
                g.setColor(colorR, colorG, colorB);
                g.drawChars(rows[i], 0, rows[i].length, xs[i], textTopY + i * lineHeight, 20);
            }
        }

        int j = rows[selectedIndex].length;
        plainFont.charsWidth(rows[selectedIndex], 0, j);
        g.setColor(colorR, colorG, colorB);
        g.drawChars(rows[selectedIndex], 0, j, xs[selectedIndex], textTopY + selectedIndex * lineHeight, 20);
        // The newest character fades from the full colour toward the dim colour as charTicks
        // rises. charTicks/20 runs 0 to 5 and each step subtracts 5120 >> 8 = 20, so red goes 100,
        // 80 … 0. Earlier characters are then redrawn dim.
        g.setColor(colorR - (fadeStepR * (charTicks / 20) >> 8), colorG - (fadeStepG * (charTicks / 20) >> 8), colorB - (fadeStepB * (charTicks / 20) >> 8));
        g.drawChars(rows[selectedIndex], 0, visibleChars, xs[selectedIndex], textTopY + selectedIndex * lineHeight, 20);
        g.setColor(dimR, dimG, dimB);
        g.drawChars(rows[selectedIndex], 0, visibleChars - 1, xs[selectedIndex], textTopY + selectedIndex * lineHeight, 20);
        // Adds 20 per paint, so one more character is revealed every fifth paint; on the last
        // character charTicks holds at 100.
        charTicks += 20;
        if (charTicks >= 100)
            if (visibleChars < j) {
                visibleChars++;
                if (visibleChars > j / 2)
                    revealDone = true;
                charTicks = 0;
            } else {
                charTicks = 100;
            }
        // After more than half the row has dimmed, a second sweep runs behind the first and fades
        // characters back up to the full colour, one every fifth paint.
        if (revealDone) {
            g.setColor(dimR + (fadeStepR * (fadeTicks / 20) >> 8), dimG + (fadeStepG * (fadeTicks / 20) >> 8), dimB + (fadeStepB * (fadeTicks / 20) >> 8));
            g.drawChars(rows[selectedIndex], 0, revealChars, xs[selectedIndex], textTopY + selectedIndex * lineHeight, 20);
            g.setColor(colorR, colorG, colorB);
            g.drawChars(rows[selectedIndex], 0, revealChars - 1, xs[selectedIndex], textTopY + selectedIndex * lineHeight, 20);
            fadeTicks += 20;
            if (fadeTicks >= 100)
                if (revealChars < j) {
                    revealChars++;
                    fadeTicks = 0;
                } else {
                    // When the second sweep covers the whole row, both sweeps reset and the loop
                    // starts again from the first character.
                    charTicks = 0;
                    fadeTicks = 0;
                    revealChars = 1;
                    visibleChars = 1;
                    revealDone = false;
                }
        }
    }

    void drawScreen(Graphics g, int screen) {
        // The footer line appears on every sub-screen except 10 and the two caption screens.
        if (screen != 10 && screen != stateIntro && screen != stateOutro) {
            g.setColor(dimR, dimG, dimB);
            g.setFont(plainFont);
            g.drawString(footerText, margin, footerY, 20);
        }
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
        // Everything after this is clipped to a 161x120 box at (5, 50), so scrolled text outside
        // that box is hidden.
        g.setClip(5, 50, clipWidth, clipHeight);
        g.setFont(smallFont);
        g.setColor(colorR, colorG, colorB);
        if (screen == 7) {
            drawOptions(g, levelChosen, levelNames, 0);
            return;
        }
        if (screen == 8) {
            drawOptions(g, optionValues, optionNames, 1);
            return;
        }
        if (screen == 5 || screen == 6 || screen == 9) {
            // Each wrapped line is drawn at scrollY plus its row offset, so changing scrollY
            // scrolls the whole page.
            for (int i = 0; i < wrappedItems.size(); i++)
                g.drawString(wrappedItems.elementAt(i).toString(), margin, scrollY + (i * smallLineHeight), 20);

            if (pageCount > 0) {
                g.drawImage(scrollingUp ? arrowRightImages[0] : arrowLeftImages[0], arrowX, 50, 20);
                // 16384 is DirectGraphics.FLIP_VERTICAL, so the lower arrow is the same image
                // flipped. Each arrow uses the other image while the text scrolls in its
                // direction.
                directgraphics.drawImage(scrollingDown ? arrowRightImages[1] : arrowLeftImages[1], arrowX, 160, 20, 16384);
                // The slider dot is shown only when there is more than one page, at the y that
                // update keeps between scrollMinY and scrollMaxY.
                g.drawImage(dotImage, 154, scrollPos, 20);
            }
            return;
        }
        if (screen == stateIntro) {
            int i1 = smallFont.stringWidth(titleText);
            g.setColor(colorR, colorG, colorB);
            g.drawString(titleText, (screenWidth - i1) / 2, 100, 20);
            return;
        }
        if (screen == stateOutro) {
            int k1 = smallFont.stringWidth(messageText);
            g.setColor(colorR, colorG, colorB);
            g.drawString(messageText, (screenWidth - k1) / 2, 100, 20);
        }
    }

    public void drawLoadingBar(int x, int y, int segments, Graphics g) {
        for (int l = 0; l < segments; l++)
            g.drawImage(loaderImage, x + l * 15, y, 20);

    }

    public void drawOptions(Graphics g, boolean ticked[], String names[], int kind) {
        int j = names.length;
        g.setFont(smallFont);
        g.setColor(colorR, colorG, colorB);
        for (int k = 0; k < j; k++) {
            g.drawString(names[k], margin, 50 + k * smallLineHeight, 20);
            g.drawRect(100, 50 + smallLineHeight * k, 10, 10);
            if (ticked[k]) {
                if (kind == 0)
                    g.drawString(levelPrefix + (k + 1), margin, 50 + smallLineHeight * 6, 20);
                // Two diagonals across the 10x10 box draw a cross for a ticked entry.
                g.drawLine(110, 50 + smallLineHeight * k, 100, 50 + (smallLineHeight * k) + 10);
                g.drawLine(100, 50 + smallLineHeight * k, 110, 50 + (smallLineHeight * k) + 10);
            }
        }

        // On the options screen, row 5 shows the last selected option with " on" when that option
        // is set.
        if (kind == 1 && ticked[lastSelected]) {
            g.drawString(names[lastSelected] + " on", margin, 50 + smallLineHeight * 5, 20);
        }
        // The pointer image sits to the right of the boxes, beside the cursor row.
        g.drawImage(pointerImage, 120, 50 + (smallLineHeight * selectedIndex), 20);
    }

    /**
     * Fills menuItems, menuChars and textXs from the labels whose flag is set, so every painted
     * row and every row the cursor can reach comes from these arrays.
     */
    public void prepareItems(String items[], boolean enabled[], int width) {
        int j = 0;
        // Writes muted into the caller's flag array before counting, so entry 4 is visible exactly
        // when muted is true.
        enabled[4] = muted;
        for (int k = 0; k < enabled.length; k++)
            if (enabled[k])
                j++;

        // menuItems, menuChars and textXs are parallel and hold only the enabled labels, in
        // label order.
        menuItems = new String[j];
        menuChars = new char[j][];
        textXs = new int[j];
        j = 0;
        for (int l = 0; l < items.length; l++)
            if (enabled[l]) {
                menuChars[j] = new char[items[l].length()];
                menuChars[j] = items[l].toCharArray();
                int textWidth = plainFont.charsWidth(menuChars[j], 0, menuChars[j].length);
                // Centres each label horizontally: a 60 px label on the 176 px screen starts at x
                // 58.
                textXs[j] = (width - textWidth) / 2;
                menuItems[j] = items[l];
                j++;
            }
    }

    // Splits the text into lines no wider than wrapWidth in the small font.
    public void wrapText(String text) {
        String sourceLine = "";
        String line = "";
        String word = "";
        textReader = new LineTokenizer(text, '\n');
        int i = textReader.countTokens();
        // Starts with one slot per source line and grows by 5, since wrapping can add lines.
        wrappedItems = new Vector(i, 5);
        for (int j = 0; j < i; j++) {
            sourceLine = textReader.nextToken();
            LineTokenizer linetokenizer = new LineTokenizer(sourceLine, ' ');
            // The empty values here are the literal "", and Java interns literals, so these
            // identity checks detect a word that has already been placed.
            if (line != "")
                line += " ";
            line += linetokenizer.nextToken();
            do {
                do {
                    word = linetokenizer.nextToken();
                    // Greedy fill: a word joins the current line only if the result stays under
                    // wrapWidth; otherwise it opens the next line.
                    if (smallFont.stringWidth(line + " " + word) < wrapWidth) {
                        line += " " + word;
                        word = "";
                    }
                } while (word == "" && linetokenizer.hasMoreTokens());
                wrappedItems.addElement(line);
                // A word that did not fit at the end of a source line becomes its own line, so the
                // next source line starts empty.
                if (!linetokenizer.hasMoreTokens() && word != "") {
                    wrappedItems.addElement(word);
                    line = "";
                } else {
                    line = word;
                }
            } while (linetokenizer.hasMoreTokens());
        }

    }

    /**
     * Persists the current level and both option flags; any store failure is only logged.
     */
    void saveProgress() {
        try {
            SaveStore.writeCounter(currentLevel);
            for (int i = 0; i < 2; i++)
                SaveStore.writeFlag(i + 1, optionValues[i]);

        } catch (Exception exception) {
            System.out.println("fail update");
        }
    }

    /**
     * Reads the stream in 512-byte chunks and converts each chunk to text. On an exception it
     * returns whatever was read so far.
     */
    public String readStream(InputStream inputstream) {
        StringBuffer stringbuffer = new StringBuffer();
        byte buffer[] = new byte[bufferSize];
        int count = 0;
        try {
            while ((count = inputstream.read(buffer)) > 0) {
                stringbuffer.append(new String(buffer, 0, count));
            }

            return stringbuffer.toString();
        } catch (Exception exception) {
            return stringbuffer.toString();
        }
    }

    /**
     * Hides menu entry 0, rebuilds the list and turns off the game's invincible flag; the two
     * parse calls do not change any state.
     */
    void checkCode() {
        String s = new String(cheatCode);
        try {
            Integer.parseInt(cheatInput);
            Integer.parseInt(s);
        } catch (Exception exception) {
        }
        optionEnabled[0] = false;
        reset();
        owner.invincible = false;
    }
}
