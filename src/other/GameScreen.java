/*
 * Sets up and runs a 128 x 128 front-end screen that sits in front of the race. The constructor
 * loads text lines from "language.dat", reads the stored options, save slot and scores, and builds
 * a centred list of the enabled labels. After that the canvas calls paint and update each frame
 * and passes keys to handleKey. screenState picks the view: 0 is the list, 5, 6 and 9 are
 * scrolling pages of wrapped text, 7 picks a slot and 8 flips option toggles, while mode 1 hands
 * paint, update and keys to a Popup instead. The list must be rebuilt through wrapLabels (via
 * reset or initDefaults) before paint reads wrappedLines, valueX or visibleCount.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class GameScreen
{


    /**
     * Owner canvas; it supplies the sprite metrics, drawSprite, getGameAction, the selected slot
     * and the calls that start the game or show the menu.
     */
    private GameCanvas canvas;
    final int screenWidth;
    final int screenHeight;
    final int bufferSize;
    int entryCount;
    String languageText;
    String[] languageLines;
    String[] menuLabels;
    /**
     * One entry per menu label; only labels whose entry is true appear in the list, and wrapLabels
     * overwrites entry 4 from extraFlag on every rebuild.
     */
    boolean[] flags;
    /**
     * Filled with 0..10 in order by the constructor, one per label.
     */
    int[] menuIndices;
    /**
     * Characters of each visible label in list order, parallel to valueX and menuItemNames;
     * rebuilt by wrapLabels.
     */
    private char[][] wrappedLines;
    String levelInfo;
    String helpText;
    String titleText;
    String subtitleText;
    String footerText;
    String numberPrefix;
    String[] optionLabels;
    String[] toggleLabels;
    final int menuLabelStart;
    final int optionLabelStart;
    final int scoreLabelStart;
    final int helpLabelStart;
    /**
     * One mark per save slot; picking a slot in state 7 clears all three and then marks only the
     * chosen one.
     */
    private boolean[] levelDone;
    /**
     * Option toggles in the order music, sound effects, vibration, as copied into the three
     * booleans below; stored under record keys 1..3.
     */
    private boolean[] optionValues;
    String[] menuItemNames;
    final int scoreCount;
    final int savedSlotCount;
    final int textDelay;
    final int visibleRowLimit;
    final int maxRowY;
    final int footerY;
    final int fadeSteps;
    /**
     * Number of list rows drawn at once: the count of enabled labels, capped at 6.
     */
    int visibleCount;
    int scrollIndex;
    final int topMargin;
    /**
     * Screen y of list row 0; scrolling subtracts rowHeight per row, so it can lie above the
     * visible area. listStartY keeps the unscrolled value for jumping back to the top.
     */
    int listY;
    int listStartY;
    final int rowHeight;
    final int lineHeight;
    final int cursorOffsetX;
    final int firstRowY;
    final int labelX;
    final int rightBound;
    final int bottomBound;
    final int topBound;
    /**
     * Y that scrollPos moves toward on text pages; each page change shifts it by 60 pixels, and 32
     * is the first page.
     */
    int scrollTarget;
    final int textMaxWidth;
    final int viewHeight;
    int contentHeight;
    final int wrapWidth;
    final Font normalFont;
    final Font smallFont;
    final int smallFontHeight;
    int cursorStep;
    int cursorPixelY;
    int selectedIndex;
    int lastSelectedIndex;
    /**
     * Index into menuLabels of the chosen entry; it picks the action and also becomes the next
     * screenState.
     */
    int actionResult;
    /**
     * List selection remembered on FIRE so the soft key -6 can return to the same row.
     */
    int savedSelectedIndex;
    int screenState;
    final int animationFrames;
    int[] valueX;
    /**
     * Animation counters for the selected label: charProgress and fadeProgress grow by 20 per
     * paint, and each time one reaches 100 another character joins the dark sweep (visibleChars)
     * or the recolour sweep (fadeChars).
     */
    int fadeProgress;
    int charProgress;
    int visibleChars;
    int fadeChars;
    boolean fadeActive;
    boolean scrollingRight;
    boolean scrollingLeft;
    /**
     * scrollPos is the y of the first text row and moves scrollStep pixels per tick.
     * scrollPosFixed is the scroll marker's y with 8 fractional bits, and scrollOffsetY is its
     * whole-pixel part.
     */
    int scrollStep;
    int scrollSpeed;
    int scrollPos;
    int scrollOffsetY;
    int scrollPosFixed;
    int margin;
    int bottomMargin;
    int extraWidth;
    /**
     * pageIndex counts 60-pixel pages from 0; pageCount is worked out from contentHeight when a
     * text page opens.
     */
    int pageIndex;
    int pageCount;
    final int ticksPerPage;
    int pageTick;
    final int lineDelay;
    int itemCount;
    LineTokenizer lineTokenizer;
    Vector wrappedRows;
    boolean loading;
    int loadProgress;
    final int menuItemCount;
    final int actionNewGame;
    final int actionExit;
    final int actionScores;
    final int actionOptions;
    final int actionHelp;
    final int actionCredits;
    final int actionBack;
    String[] scoreNames;
    int currentSlot;
    int[] scoreValues;
    int[] scoreLevels;
    long[] scoreTotals;
    String statusText;
    String pendingText;
    boolean extraFlag;
    boolean pausedFlag;
    boolean musicOn;
    boolean sfxOn;
    boolean vibrateOn;
    int textRed;
    int textGreen;
    int textBlue;
    int shadowRed;
    int shadowGreen;
    int shadowBlue;
    /**
     * Per-step colour change from text to shadow colour in 8.8 fixed point, one fifth of the gap.
     * For red, (100 - 0) << 8 = 25600 and 25600 / 5 = 5120, which is 20.0 per step, so five steps
     * reach the shadow colour.
     */
    int fadeRedStep;
    int fadeGreenStep;
    int fadeBlueStep;
    private InputStreamReader languageReader;
    private InputStream languageStream;
    final Class ownerClass;
    Popup subScreen;
    /**
     * 0 while this screen handles its own views, 1 while subScreen gets paint, update and keys.
     */
    int mode;
    final int firstSlot;
    final int secondSlot;
    boolean[] progressFlags;
    /**
     * handleKey appends keyCode minus 48 as text until the string is at least five characters
     * long; for the keys '0'..'9' that appends the digit itself.
     */
    String enteredDigits;
    char[] checkDigits;
    String creditsText;

    GameScreen(GameCanvas _canvas)
    {
        
        // Every nested block below runs only when this value is zero; otherwise the constructor
        // stops after the fonts, metrics and language lines.
        int flagValue = Settings.flag;
        screenWidth = 128;
        screenHeight = 128;
        bufferSize = 512;
        entryCount = 11;
        flags = new boolean[] {
            true, true, false, false, false, true, true, true, true, true, true
        };
        levelInfo = "";
        helpText = "";
        titleText = "";
        subtitleText = "";
        footerText = "";
        numberPrefix = "";
        menuLabelStart = 11;
        optionLabelStart = 14;
        scoreLabelStart = 17;
        helpLabelStart = 30;
        scoreCount = 3;
        savedSlotCount = 3;
        textDelay = 20;
        visibleRowLimit = 5;
        maxRowY = 118;
        footerY = 112;
        fadeSteps = 6;
        scrollIndex = 0;
        topMargin = 35;
        cursorOffsetX = 5;
        firstRowY = 32;
        labelX = 115;
        scrollTarget = 32;
        textMaxWidth = 110;
        viewHeight = 80;
        contentHeight = 0;
        wrapWidth = 108;
        // MIDP font constants: face 0 is FACE_SYSTEM, style 1 is STYLE_BOLD, and size 0 is
        // SIZE_MEDIUM while 8 is SIZE_SMALL.
        normalFont = Font.getFont(0, 1, 0);
        smallFont = Font.getFont(0, 1, 8);
        cursorStep = 5;
        selectedIndex = 0;
        lastSelectedIndex = 0;
        actionResult = 0;
        savedSelectedIndex = 0;
        screenState = 0;
        animationFrames = 10;
        fadeProgress = 0;
        charProgress = 0;
        visibleChars = 1;
        fadeChars = 1;
        fadeActive = false;
        scrollingRight = false;
        scrollingLeft = false;
        scrollStep = 7;
        scrollPos = 32;
        pageIndex = 0;
        pageCount = 0;
        ticksPerPage = 60;
        pageTick = 0;
        lineDelay = 20;
        loading = false;
        loadProgress = 0;
        menuItemCount = 8;
        actionNewGame = 1;
        actionExit = 2;
        actionScores = 3;
        actionOptions = 4;
        actionHelp = 5;
        actionCredits = 14;
        actionBack = 15;
        statusText = "";
        pendingText = "";
        extraFlag = false;
        pausedFlag = false;
        textRed = 100;
        textGreen = 155;
        textBlue = 200;
        shadowRed = 0;
        shadowGreen = 55;
        shadowBlue = 100;
        fadeRedStep = (textRed - shadowRed << 8) / 5;
        fadeGreenStep = (textGreen - shadowGreen << 8) / 5;
        fadeBlueStep = (textBlue - shadowBlue << 8) / 5;
        firstSlot = 0;
        secondSlot = 1;
        progressFlags = new boolean[500];
        enteredDigits = "";
        checkDigits = (new char[] {
            '6', '2', '7', '0', '6'
        });
        creditsText = "Game Designer:\n   Paolo Verdi\n\nProject Manager:\n   Luca Bianchi\n\nArt Director:\n   Marco Rossi\n\nProgrammers:\n   Luca Bianchi\n   Andrea Neri\n\nArtists:\n   Giulia Conti\n   Marco Rossi\n\nMusician:\n   Enzo Galli\n";
        canvas = _canvas;
        // Must run before the metrics reads below, which size the margins and the scroll bounds.
        _canvas.loadMetrics();
        margin = _canvas.metrics[1][4];
        bottomMargin = _canvas.metrics[3][4];
        extraWidth = _canvas.metrics[3][3];
        // Bounds for the scroll marker on text pages: topBound is its highest y and rightBound its
        // lowest. bottomBound is the travel length used for scrollSpeed; with margin 8 and
        // bottomMargin 10 it would be 80 - 10 - 16 + 4 = 58.
        bottomBound = 80 - bottomMargin - 2 * margin + 4;
        topBound = 32 + margin;
        rightBound = 112 - margin - bottomMargin;
        levelDone = new boolean[3];
        scoreNames = new String[3];
        scoreTotals = new long[3];
        scoreValues = new int[3];
        scoreLevels = new int[3];
        optionValues = new boolean[3];
        smallFontHeight = smallFont.getHeight();
        rowHeight = normalFont.getHeight() - 1;
        // Text page row spacing is seven sixths of the small font height; a 12-pixel font gives
        // 14.
        lineHeight = smallFont.getHeight() * 7 / 6;
        ownerClass = getClass();
        languageStream = ownerClass.getResourceAsStream("language.dat");
        languageReader = new InputStreamReader(languageStream);
        // readStream collects the whole resource as one String; closing the reader afterwards also
        // closes the wrapped stream.
        languageText = readStream(languageStream);
        try
        {
            languageReader.close();
        }
        catch(Exception e) { }
        // Splits the text on newlines; languageLines[i] is line i of the resource.
        LineTokenizer _lineTokenizer = new LineTokenizer(languageText, '\n');
        int _numLines = _lineTokenizer.count();
        languageLines = new String[_numLines];
        for(int _lineIndex = 0; _lineIndex < _numLines; _lineIndex++)
            languageLines[_lineIndex] = _lineTokenizer.next();

        menuLabels = new String[entryCount];
        menuIndices = new int[entryCount];
        if(flagValue == 0)
        {
            for(int _entryIndex = 0; _entryIndex < entryCount; _entryIndex++)
            {
                // The first 11 lines become the menu labels, each at the index it is read from.
                menuLabels[_entryIndex] = languageLines[_entryIndex];
                menuIndices[_entryIndex] = _entryIndex;
            }

            toggleLabels = new String[3];
            if(flagValue == 0)
            {
                for(int _toggleIndex = 0; _toggleIndex < 3; _toggleIndex++)
                    toggleLabels[_toggleIndex] = languageLines[_toggleIndex + 11];

                if(flagValue == 0)
                {
                    // Every line from 30 to the end is joined back with "\n" so wrapText can split
                    // it into paragraphs again.
                    for(int _helpLine = 30; _helpLine < _numLines; _helpLine++)
                    {
                        String _lineText = "";
                        _lineText = languageLines[_helpLine] + "\n";
                        helpText += _lineText;
                    }

                    optionLabels = new String[3];
                    if(flagValue == 0)
                    {
                        for(int _optionIndex = 0; _optionIndex < 3; _optionIndex++)
                            optionLabels[_optionIndex] = languageLines[_optionIndex + 14];

                        titleText = languageLines[20];
                        subtitleText = languageLines[21];
                        footerText = languageLines[22];
                        numberPrefix = languageLines[23];
                        if(flagValue == 0)
                        {
                            // Reads each option from record keys 1..3; a failed read leaves that
                            // option false and only prints a message.
                            for(int _optionNumber = 1; _optionNumber <= 3; _optionNumber++)
                                try
                                {
                                    optionValues[_optionNumber - 1] = SaveStore.readBoolean(_optionNumber);
                                }
                                catch(Exception e)
                                {
                                    System.out.println("Errore opzione " + _optionNumber);
                                }

                            musicOn = optionValues[0];
                            sfxOn = optionValues[1];
                            vibrateOn = optionValues[2];
                            Settings.setToggles(musicOn, sfxOn, vibrateOn);
                            try
                            {
                                // If loading the slot throws, currentSlot stays 0 and no slot is
                                // marked. A slot outside 0..2 is set but then throws on levelDone
                                // and is caught by the same handler.
                                currentSlot = SaveStore.loadCurrentSlot();
                                levelDone[currentSlot] = true;
                                _canvas.selectedSlot = currentSlot;
                            }
                            catch(Exception e)
                            {
                                System.out.println("Errore livello o salvato");
                            }
                            if(flagValue == 0)
                            {
                                // Each score slot i uses three records: i*3 for the score, i*3+1
                                // for the level and i*3+2 for the text, so slot 2 reads keys 6, 7
                                // and 8. The text is also parsed into scoreTotals, and a
                                // non-numeric text leaves 0 there.
                                for(int _scoreIndex = 0; _scoreIndex < 3; _scoreIndex++)
                                    try
                                    {
                                        scoreValues[_scoreIndex] = SaveStore.readInt(_scoreIndex * 3);
                                        scoreLevels[_scoreIndex] = SaveStore.readInt(_scoreIndex * 3 + 1);
                                        scoreNames[_scoreIndex] = SaveStore.readString(_scoreIndex * 3 + 2);
                                        try
                                        {
                                            scoreTotals[_scoreIndex] = Integer.parseInt(scoreNames[_scoreIndex]);
                                        }
                                        catch(Exception e1)
                                        {
                                            System.out.println("Error");
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        System.out.println("Errore punteggio " + _scoreIndex);
                                    }

                                // Builds a first list, then initDefaults hides entry 0 and
                                // rebuilds it. The Popup made here is dropped again before the
                                // garbage collection request.
                                wrapLabels(menuLabels, flags, 128);
                                subScreen = new Popup(_canvas, "014");
                                initDefaults();
                                subScreen = null;
                                System.gc();
                            }
                        }
                    }
                }
            }
        }
        
    }

    /**
     * Finds a label by reference (==), not by content. This works for menuItemNames because
     * wrapLabels copies the same String objects out of menuLabels. Both branches of the return
     * give _labelIndex. A label that is not in menuLabels runs the index past the end and ends in
     * ArrayIndexOutOfBoundsException.
     */
    int findLabelIndex(String _label, int _defaultIndex)
    {
        
        int flagValue = Settings.flag;
        int _labelIndex = 0;
        if(flagValue != 0)
            _labelIndex++;
        while(true) 
        {
            if(_label == menuLabels[_labelIndex])
                return _labelIndex != _defaultIndex ? _labelIndex : _defaultIndex;
            _labelIndex++;
        }
        
    }

    /**
     * Rebuilds the list from flags and restarts the label animation and the loading state; the
     * selection and scroll position are kept.
     */
    void reset()
    {
        
        wrappedLines = null;
        wrapLabels(menuLabels, flags, 128);
        fadeChars = 1;
        visibleChars = 1;
        fadeActive = false;
        loading = false;
        charProgress = 0;
        fadeProgress = 0;
        loadProgress = 0;
        
    }

    /**
     * Repaints and services the repaint at once so the new percentage shows while the caller keeps
     * its thread busy loading.
     */
    void setProgress(int _progress)
    {
        
        loadProgress = _progress;
        ((Canvas) (canvas)).repaint(0, 0, 128, 128);
        ((Canvas) (canvas)).serviceRepaints();
        
    }

    public void paint(Graphics _g)
    {
        
        int flagValue = Settings.flag;
        _g.setFont(normalFont);
        _g.setClip(0, 0, 128, 128);
        _g.setColor(217, 237, 241);
        _g.fillRect(0, 0, 128, 128);
        // Sprite 0 is centred across the 128-pixel width, with metrics[0][3] used as its width.
        canvas.drawSprite(_g, 0, (128 - canvas.metrics[0][3]) / 2, 2);
        if(mode == 0)
        {
            if(loading)
            {
                _g.setColor(textRed, textGreen, textBlue);
                _g.drawString("Loading...", 15, 57, 20);
                _g.drawString(" " + loadProgress + " %", 90, 57, 20);
                // One bar segment per 10 percent; 70 % gives 7 segments.
                drawProgressBar(15, 72, loadProgress / 10, _g);
                
            } else
            {
                if(screenState == 0)
                {
                    // With a zero flag the list view returns here, so drawState and the popup
                    // branch are skipped.
                    drawTextLines(_g, wrappedLines, valueX);
                    if(flagValue == 0)
                        return;
                }
                drawState(_g, screenState);
                
            }
        }
        if(mode == 1)
        {
            _g.setColor(textRed, textGreen, textBlue);
            subScreen.paint(_g);
        }
        
    }

    /**
     * Called once per tick. In the list it keeps cursorPixelY on the selected row; on text pages
     * it moves the text and the scroll marker toward scrollTarget.
     */
    public void update()
    {
        
        int flagValue = Settings.flag;
        if(mode == 1)
            subScreen.update();
        if(screenState == 0)
            cursorPixelY = listY + selectedIndex * rowHeight;
        if(screenState == 5 || screenState == 6 || screenState == 9)
        {
            // Scrolling down to a later page: each tick moves the text up 7 pixels and stops once
            // scrollPos is at or past the target or the marker reaches rightBound. From 32 to a
            // target of -28 takes 9 ticks and ends at -31. Scrolling back up from -31 to 32 also
            // takes 9 ticks and lands exactly on 32.
            if(scrollPos > scrollTarget && scrollingRight)
            {
                // Stops and pulls pageIndex back to pageCount when the page count has been passed
                // and the text's bottom would be above the target.
                if(pageIndex > pageCount && contentHeight + scrollTarget < 0)
                {
                    scrollingRight = false;
                    pageIndex = pageCount;
                    if(flagValue == 0)
                        return;
                }
                scrollPos -= scrollStep;
                scrollPosFixed += scrollSpeed;
                if(scrollPosFixed >= rightBound * 256)
                    scrollPosFixed = rightBound * 256;
                scrollOffsetY = scrollPosFixed / 256;
                if(scrollOffsetY >= rightBound)
                    scrollOffsetY = rightBound;
                if(scrollPos > scrollTarget && scrollPosFixed < rightBound * 256)
                    return;
                scrollingRight = false;
                if(flagValue == 0)
                    return;
            }
            if(scrollPos < scrollTarget && scrollingLeft)
            {
                // A negative pageIndex ends the upward scroll and is clamped back to the first
                // page.
                if(pageIndex < 0)
                {
                    scrollingLeft = false;
                    pageIndex = 0;
                    if(flagValue == 0)
                        return;
                }
                scrollPos += scrollStep;
                scrollPosFixed -= scrollSpeed;
                if(scrollPosFixed <= topBound * 256)
                    scrollPosFixed = topBound * 256;
                scrollOffsetY = scrollPosFixed / 256;
                if(scrollOffsetY <= topBound)
                    scrollOffsetY = topBound;
                if(scrollPos >= scrollTarget)
                    scrollingLeft = false;
            }
        }
        
    }

    /**
     * Routes one key press: digit collection first, then the popup if mode is 1, otherwise up,
     * down, FIRE and the soft key -6 by screenState.
     */
    public void handleKey(int _key)
    {
        
        int flagValue = Settings.flag;
        if(enteredDigits.length() < 5)
            enteredDigits += _key - 48;
        int _action = 0;
        try
        {
            // getGameAction throws IllegalArgumentException for an invalid key code; the action
            // then stays 0 and only the -6 check below can match.
            _action = canvas.getGameAction(_key);
        }
        catch(IllegalArgumentException ill) { }
        if(mode == 1)
        {
            subScreen.handleKey(_key);
            return;
        }
        // States not listed here keep the previous itemCount.
        if(screenState == 0)
            itemCount = wrappedLines.length;
        else
        if(screenState == 7)
            itemCount = optionLabels.length;
        else
        if(screenState == 8)
            itemCount = toggleLabels.length;
        // Restarts the highlight sweep so the row that becomes selected animates from its first
        // character.
        fadeChars = 1;
        visibleChars = 1;
        fadeActive = false;
        // Action 1 is Canvas.UP. In the list it wraps from the top to the last row. When the list
        // is longer than visibleCount, wrapping to the end scrolls so the last row sits at the
        // bottom: 7 rows with 6 shown gives scrollIndex 1.
        if(_action == 1)
        {
            if(screenState == 0)
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = itemCount - 1;
                if(itemCount <= visibleCount)
                    return;
                if(selectedIndex == itemCount - 1)
                {
                    scrollIndex = wrappedLines.length - visibleCount;
                    listY -= scrollIndex * rowHeight;
                }
                // Scrolls back one row only while the selection is within the first five rows and
                // the list is scrolled.
                if(selectedIndex > 4 || scrollIndex <= 0)
                    return;
                scrollIndex--;
                listY += rowHeight;
                if(flagValue == 0)
                    return;
            }
            if(screenState == 5 || screenState == 6 || screenState == 9)
            {
                // Earlier page: the target moves down 60 pixels and update runs the scroll.
                // Nothing happens on the first page or when there is only one page.
                if(pageIndex <= 0 || pageCount <= 1)
                    return;
                scrollTarget += 60;
                scrollingRight = false;
                scrollingLeft = true;
                pageIndex--;
                if(flagValue == 0)
                    return;
            }
            if(screenState != 7 && screenState != 8)
                return;
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = itemCount - 1;
            lastSelectedIndex = selectedIndex;
            if(flagValue == 0)
                return;
        }
        // Action 6 is Canvas.DOWN. Wrapping to row 0 resets the scroll to the top. Otherwise the
        // list scrolls one row once the selection is past half of the visible rows and rows remain
        // below. With 7 rows and 6 shown, selecting row 4 sets scrollIndex to 1.
        if(_action == 6)
        {
            if(screenState == 0)
            {
                selectedIndex++;
                if(selectedIndex >= itemCount)
                    selectedIndex = 0;
                if(itemCount <= visibleCount)
                    return;
                if(selectedIndex == 0)
                {
                    scrollIndex = 0;
                    listY = listStartY;
                }
                if(selectedIndex <= visibleCount / 2 || wrappedLines.length - scrollIndex <= visibleCount)
                    return;
                scrollIndex++;
                listY -= rowHeight;
                if(flagValue == 0)
                    return;
            }
            if(screenState == 5 || screenState == 6 || screenState == 9)
            {
                if(pageIndex >= pageCount || pageCount <= 1)
                    return;
                scrollTarget -= 60;
                scrollingRight = true;
                scrollingLeft = false;
                pageIndex++;
                if(flagValue == 0)
                    return;
            }
            if(screenState != 7 && screenState != 8)
                return;
            selectedIndex++;
            if(selectedIndex >= itemCount)
                selectedIndex = 0;
            lastSelectedIndex = selectedIndex;
            if(flagValue == 0)
                return;
        }
        // Action 8 is Canvas.FIRE.
        if(_action == 8)
        {
            if(screenState == 0)
            {
                savedSelectedIndex = selectedIndex;
                // The chosen row's label is mapped back to its menuLabels index. With flags as set
                // by the constructor and extraFlag false, the visible rows are labels 1 and 5..10,
                // so row 0 gives action 1 and row 1 gives action 5.
                actionResult = findLabelIndex(menuItemNames[selectedIndex], selectedIndex);
                if(actionResult == 0)
                {
                    // Label 0 opens the popup; from then on paint, update and keys go to it.
                    subScreen = new Popup(canvas, "014");
                    mode = 1;
                    return;
                }
                if(actionResult == 1)
                {
                    // Label 1 stores the options, shows the loading view and starts the game with
                    // the current slot.
                    saveOptions();
                    loading = true;
                    canvas.selectedSlot = currentSlot;
                    canvas.startGame();
                    return;
                }
                if(actionResult == 10)
                {
                    saveOptions();
                    canvas.screen.reset();
                } else
                if(actionResult == 2)
                {
                    canvas.showMenu();
                    return;
                } else
                if(actionResult == 5)
                {
                    levelInfo = languageLines[17] + scoreValues[currentSlot] + "\n\n" + languageLines[18] + scoreLevels[currentSlot] + "\n\n" + languageLines[19] + scoreNames[currentSlot];
                    wrapText(levelInfo);
                } else
                if(actionResult == 6)
                    wrapText(helpText);
                else
                if(actionResult == 9)
                    wrapText(creditsText);
                // Sets up the pages. contentHeight is the row count times lineHeight and pages are
                // 60 pixels tall; a remainder of 20 or less does not count as an extra page.
                // scrollSpeed spreads bottomBound over all page steps. For example, 12 rows of 14
                // pixels give 168 = 2 pages plus 48; with bottomBound 58 the speed is 7 * 58 * 256
                // / 120 = 866, about 3.4 pixels per tick.
                if(actionResult == 5 || actionResult == 6 || actionResult == 9)
                {
                    contentHeight = lineHeight * wrappedRows.size();
                    scrollTarget = 32;
                    scrollPos = 32;
                    scrollOffsetY = topBound;
                    scrollPosFixed = topBound * 256;
                    pageCount = contentHeight / 60;
                    int _remainder = contentHeight % 60;
                    if(pageCount > 1)
                    {
                        if(_remainder <= 20)
                            pageCount--;
                        scrollSpeed = (scrollStep * bottomBound * 256) / (60 * pageCount);
                    }
                    pageIndex = 0;
                    screenState = actionResult;
                    if(flagValue == 0)
                        return;
                }
                // Labels 3, 4, 7, 8 and 10 open the view with the same number and start at its
                // first row.
                screenState = actionResult;
                selectedIndex = 0;
                if(flagValue == 0)
                    return;
            }
            if(screenState == 2)
            {
                canvas.showMenu();
                return;
            }
            if(screenState == 7)
            {
                // Clears every slot mark, then marks the selected slot and makes it the current
                // slot on both this screen and the canvas.
                int _flagIndex = 0;
                while(flagValue == 0) 
                {
                    if(_flagIndex >= levelDone.length)
                    {
                        lastSelectedIndex = selectedIndex;
                        levelDone[lastSelectedIndex] = true;
                        canvas.selectedSlot = currentSlot = lastSelectedIndex;
                        return;
                    } else
                    {
                        levelDone[_flagIndex] = false;
                    }
                    _flagIndex++;
                }
            }
            if(screenState != 8)
                return;
            // Flips the selected option and passes all three values to Settings at once; the
            // options are stored only later, by saveOptions.
            lastSelectedIndex = selectedIndex;
            optionValues[lastSelectedIndex] = !optionValues[lastSelectedIndex];
            musicOn = optionValues[0];
            sfxOn = optionValues[1];
            vibrateOn = optionValues[2];
            Settings.setToggles(musicOn, sfxOn, vibrateOn);
            if(flagValue == 0)
                return;
        }
        // Soft key -6 returns to the list with the remembered selection and leaves text paging at
        // the first page.
        if(_key == -6)
        {
            screenState = 0;
            selectedIndex = savedSelectedIndex;
            scrollingRight = false;
            scrollingLeft = false;
            pageIndex = 0;
            scrollTarget = 32;
        }
        
    }

    /**
     * Like reset but without rebuilding the list, and it also moves the selection back to row 0.
     */
    public void resetState()
    {
        
        fadeChars = 1;
        visibleChars = 1;
        fadeActive = false;
        charProgress = 0;
        fadeProgress = 0;
        loadProgress = 0;
        loading = false;
        selectedIndex = 0;
        
    }

    /**
     * Draws the visible rows at listY + i * rowHeight. The selected row is drawn after them in
     * several colour passes: the first visibleChars characters end up in the shadow colour, since
     * the last pass draws over the same characters.
     */
    public void drawTextLines(Graphics _g, char _lines[][], int _x[])
    {
        int flagValue = Settings.flag;
        _g.setFont(normalFont);
        int i = scrollIndex;
        for(; i < visibleCount + scrollIndex; i++)
        {
            if(i != selectedIndex)
            {
                _g.setColor(textRed, textGreen, textBlue);
                _g.drawChars(_lines[i], 0, _lines[i].length, _x[i], listY + i * rowHeight, 20);
            }
        }
        int _numChars = _lines[selectedIndex].length;
        int _textWidth = normalFont.charsWidth(_lines[selectedIndex], 0, _numChars);
        _g.setColor(textRed, textGreen, textBlue);
        _g.drawChars(_lines[selectedIndex], 0, _numChars, _x[selectedIndex], listY + selectedIndex * rowHeight, 20);
        _g.setColor(textRed - (fadeRedStep * (charProgress / 20) >> 8), textGreen - (fadeGreenStep * (charProgress / 20) >> 8), textBlue - (fadeBlueStep * (charProgress / 20) >> 8));
        _g.drawChars(_lines[selectedIndex], 0, visibleChars, _x[selectedIndex], listY + selectedIndex * rowHeight, 20);
        _g.setColor(shadowRed, shadowGreen, shadowBlue);
        _g.drawChars(_lines[selectedIndex], 0, visibleChars, _x[selectedIndex], listY + selectedIndex * rowHeight, 20);
        // Every fifth paint (5 x 20 = 100) adds one character to the dark sweep. Once more than
        // half the label is covered, fadeActive starts a second sweep that restores the text
        // colour from the left. For an 8-character label that starts when visibleChars reaches 5.
        charProgress += 20;
        if(charProgress >= 100)
            if(visibleChars < _numChars)
            {
                visibleChars++;
                if(visibleChars > _numChars / 2)
                    fadeActive = true;
                charProgress = 0;
                if(flagValue != 0)
                    charProgress = 100;
            } else
            {
                charProgress = 100;
            }
        if(fadeActive)
        {
            _g.setColor(shadowRed + (fadeRedStep * (fadeProgress / 20) >> 8), shadowGreen + (fadeGreenStep * (fadeProgress / 20) >> 8), shadowBlue + (fadeBlueStep * (fadeProgress / 20) >> 8));
            _g.drawChars(_lines[selectedIndex], 0, fadeChars, _x[selectedIndex], listY + selectedIndex * rowHeight, 20);
            _g.setColor(textRed, textGreen, textBlue);
            _g.drawChars(_lines[selectedIndex], 0, fadeChars, _x[selectedIndex], listY + selectedIndex * rowHeight, 20);
            fadeProgress += 20;
            // When the restoring sweep has covered every character, all counters return to their
            // start values and the cycle repeats.
            if(fadeProgress >= 100)
            {
                if(fadeChars < _numChars)
                {
                    fadeChars++;
                    fadeProgress = 0;
                    if(flagValue == 0)
                        return;
                }
                charProgress = 0;
                fadeProgress = 0;
                fadeChars = 1;
                visibleChars = 1;
                fadeActive = false;
            }
        }
    }

    /**
     * Draws the views other than the list: the footer (except in states 10, 3 and 4), then toggle
     * lists or wrapped text, clipped to the 5,32 area so scrolled text does not leave it.
     */
    void drawState(Graphics _g, int _state)
    {
        int flagValue = Settings.flag;
        
        if(_state != 10 && _state != 3 && _state != 4)
        {
            _g.setColor(shadowRed, shadowGreen, shadowBlue);
            _g.setFont(normalFont);
            _g.drawString(footerText, 5, 112, 20);
        }
        
        DirectUtils.getDirectGraphics(_g);
        _g.setClip(5, 32, 115 + extraWidth, 80);
        
        _g.setFont(smallFont);
        _g.setColor(textRed, textGreen, textBlue);
        if(_state == 7)
        {
            drawToggles(_g, levelDone, optionLabels, 0);
            if(flagValue == 0)
                return;
        }
        if(_state == 8)
        {
            drawToggles(_g, optionValues, toggleLabels, 1);
            if(flagValue == 0)
                return;
        }
        if(_state == 5 || _state == 6 || _state == 9)
        {
            // Text rows are spaced lineHeight apart starting at scrollPos, so lowering scrollPos
            // by 60 shows the next page.
            for(int _rowIndex = 0; flagValue != 0 || _rowIndex < wrappedRows.size(); _rowIndex++)
                _g.drawString(wrappedRows.elementAt(_rowIndex).toString(), 10, scrollPos + lineHeight * _rowIndex, 20);

            if(flagValue == 0)
            {
                // The scroll sprites (two fixed at x 115 and one at the marker's y) appear only
                // when there is more than one page.
                if(pageCount > 1)
                {
                    canvas.drawSprite(_g, 1, 115, 32);
                    canvas.drawSprite(_g, 2, 115, 102);
                    canvas.drawSprite(_g, 3, 114, scrollOffsetY);
                }
            }
        }
        
    }

    /**
     * Draws _filled copies of sprite 5 in a row, 9 pixels apart, starting at _x.
     */
    public void drawProgressBar(int _x, int _y, int _filled, Graphics _g)
    {
        
        int flagValue = Settings.flag;
        for(int _segmentIndex = 0; flagValue != 0 || _segmentIndex < _filled; _segmentIndex++)
            canvas.drawSprite(_g, 5, _x + 9 * _segmentIndex, _y);

        
    }

    /**
     * Draws one row per label with an 8 x 8 box at x 100 that gets two crossing diagonals when its
     * toggle is on. Style 0 (slots) writes numberPrefix plus the 1-based slot number on row 5 for
     * a marked slot. Style 1 (options) writes the last selected label with " on" there if it is
     * set. Sprite 4 marks the selected row.
     */
    public void drawToggles(Graphics _g, boolean _toggles[], String _labels[], int _style)
    {
        
        int flagValue = Settings.flag;
        int _count = _labels.length;
        _g.setFont(smallFont);
        _g.setColor(textRed, textGreen, textBlue);
        for(int _index = 0; flagValue != 0 || _index < _count; _index++)
        {
            _g.drawString(_labels[_index], 10, 32 + _index * lineHeight, 20);
            _g.drawRect(100, 32 + lineHeight * _index, 8, 8);
            if(_toggles[_index])
            {
                if(_style == 0)
                    _g.drawString(numberPrefix + (_index + 1), 10, 32 + lineHeight * 5, 20);
                _g.drawLine(108, 32 + lineHeight * _index, 100, 32 + lineHeight * _index + 8);
                _g.drawLine(100, 32 + lineHeight * _index, 108, 32 + lineHeight * _index + 8);
            }
        }

        if(_style == 1 && _toggles[lastSelectedIndex])
            _g.drawString(_labels[lastSelectedIndex] + " on", 10, 32 + lineHeight * 5, 20);
        canvas.drawSprite(_g, 4, 115, 32 + lineHeight * selectedIndex);
        
    }

    /**
     * Copies the labels whose flag is true into menuItemNames, wrappedLines and valueX, keeping
     * their order. Each label is centred in _width: a 60-pixel label in 128 gives x 34.
     */
    public void wrapLabels(String _labels[], boolean _flags[], int _width)
    {
        
        int flagValue = Settings.flag;
        int _count = 0;
        _flags[4] = extraFlag;
        for(int _flagIndex = 0; flagValue != 0 || _flagIndex < _flags.length; _flagIndex++)
            if(_flags[_flagIndex])
                _count++;

        menuItemNames = new String[_count];
        wrappedLines = new char[_count][];
        valueX = new int[_count];
        int _outIndex = 0;
        if(flagValue == 0)
        {
            for(int _labelIndex = 0; flagValue != 0 || _labelIndex < _labels.length; _labelIndex++)
                if(_flags[_labelIndex])
                {
                    wrappedLines[_outIndex] = new char[_labels[_labelIndex].length()];
                    wrappedLines[_outIndex] = _labels[_labelIndex].toCharArray();
                    int _labelWidth = normalFont.charsWidth(wrappedLines[_outIndex], 0, wrappedLines[_outIndex].length);
                    valueX[_outIndex] = (_width - _labelWidth) / 2;
                    menuItemNames[_outIndex] = _labels[_labelIndex];
                    _outIndex++;
                }

            if(flagValue == 0)
                if(_count > 6)
                {
                    visibleCount = 6;
                    if(flagValue != 0)
                        visibleCount = _count;
                } else
                {
                    visibleCount = _count;
                }
            // Centres the visible block vertically but never above y 35. For example, rowHeight
            // 14, a font height of 15 and 6 rows give (128 - 70 - 15) / 2 = 21, which is raised to
            // 35.
            listY = (128 - (visibleCount - 1) * rowHeight - normalFont.getHeight()) / 2;
            if(listY < 35)
                listY = 35;
            listStartY = listY;
            
        }
        
    }

    /**
     * Fills wrappedRows with small-font rows narrower than wrapWidth. Each newline-separated
     * paragraph is packed word by word, and a row is added when the next word would not fit or the
     * paragraph's words run out.
     */
    public void wrapText(String _text)
    {
        
        int flagValue = Settings.flag;
        String _paragraph = "";
        String _line = "";
        lineTokenizer = new LineTokenizer(_text, '\n');
        int _lineCount = lineTokenizer.count();
        wrappedRows = new Vector(_lineCount, 5);
        for(int _lineIndex = 0; flagValue != 0 || _lineIndex < _lineCount; _lineIndex++)
        {
            _paragraph = lineTokenizer.next();
            LineTokenizer _wordTokenizer = new LineTokenizer(_paragraph, ' ');
            if(_line != "")
                _line += " ";
            _line += _wordTokenizer.next();
            while(true) 
            {
                String _nextToken = _wordTokenizer.next();
                String _candidate = _line + " " + _nextToken;
                // A word that fits joins the row and _nextToken is cleared, so the checks below
                // treat it as used.
                if(smallFont.stringWidth(_candidate) < wrapWidth)
                {
                    _line = _candidate;
                    _nextToken = "";
                }
                if(_nextToken == "" && _wordTokenizer.hasMore())
                    continue;
                wrappedRows.addElement(_line);
                // If the paragraph's last word did not fit, it gets a row of its own and the next
                // paragraph starts fresh. Otherwise the word that did not fit starts the next row.
                if(!_wordTokenizer.hasMore() && _nextToken != "")
                {
                    wrappedRows.addElement(_nextToken);
                    _line = "";
                    if(flagValue != 0)
                        _line = _nextToken;
                } else
                {
                    _line = _nextToken;
                }
                if(!_wordTokenizer.hasMore())
                    break;
            }
        }
        
    }

    /**
     * Deletes the record for the current slot, then writes the three options under keys 1..3. The
     * first exception skips any writes left and is only printed.
     */
    void saveOptions()
    {
        
        int flagValue = Settings.flag;
        try
        {
            SaveStore.deleteSlot(currentSlot);
            for(int _optionIndex = 0; flagValue != 0 || _optionIndex < 3; _optionIndex++)
                SaveStore.writeOption(_optionIndex + 1, optionValues[_optionIndex]);

        }
        catch(Exception e)
        {
            System.out.println("fail update");
        }
        
    }

    /**
     * Reads the stream in 512-byte chunks until read returns 0 or less, turning each chunk into
     * text with the platform's default encoding. The first pass appends an empty string, since the
     * count starts at 0. An exception ends the read and returns what was gathered so far.
     */
    public String readStream(InputStream _stream)
    {
        
        StringBuffer _buffer = new StringBuffer();
        int _byteCount;
        byte _data[] = new byte[512];
        _byteCount = 0;
        try
        {
            do
            {
                _buffer.append(new String(_data, 0, _byteCount));
            } while((_byteCount = _stream.read(_data)) > 0);
        }
        catch(Exception e) { }
        return _buffer.toString();
        
    }

    /**
     * Clears the canvas's stateFlag, hides menu entry 0 and rebuilds the list through reset.
     */
    void initDefaults()
    {
        
        String _enteredStr = enteredDigits;
        String _checkStr = new String(checkDigits);
        int _valueA = 1;
        int _valueB = -1;
        try
        {
            _valueA = Integer.parseInt(_enteredStr);
            _valueB = Integer.parseInt(_checkStr);
        }
        catch(Exception e) { }
        canvas.stateFlag = false;
        flags[0] = false;
        reset();
        
    }
}
