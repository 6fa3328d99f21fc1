/*
 * Holds the game's shared static state, with the menu, input, scoring, save and level-grid logic
 * that Game and GameMenu call into. Presses queued by Game reach press, which picks its handling
 * from the current screen and its screen type: menu focus, menu choices, message confirms or the
 * grid buttons. showScreen switches the screen and rebuilds its text, menu list and title label
 * before repainting. endLevel scores a finished level, updates statistics and unlocks, then saves;
 * save writes progress() as one record of ints, and load reads it back through setProgress in the
 * same order.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static; thresholds comes from RankTable, and its length sets the level count
 * used by scoring, unlocking and the grid.
 */
final class Codec implements RankTable {
    // par time in seconds of each level slot
    static final String parTimes = "(+.147:=@CF.147:=@CFIL47:=@CFILOR:=@CFILORUX@CFILORUX[^FILORUX[^adLO";
    /**
     * levelNameIndex reads the char at a level slot as an index into texts, so this string's
     * length bounds the slots it can name.
     */
    static final String titles = "\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f8\u00f9!!!!!!!!!!!!";
    // the grid's buttons: left, right, up, down, play; and the button at each place of the row
    static final int[] gridButtons = {0, 1, 2, 3, 4};
    /**
     * The digit at each of the five places of the grid's button row names the gridButtons entry
     * there: place 1 holds '2' (up) and place 2 holds '4' (play), matching the labels paintGrid
     * draws.
     */
    static final String buttonPlaces = "02431";
    // the game action that presses each grid button
    static final String buttonActions = new String(new char[] {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE});
    /**
     * Y of the grid's first row; layoutRows shares the space from here down to GameMenu.dialogY
     * among the rows.
     */
    static final int gridTop = 40;

    /**
     * One entry per line of the locale file, null until loadTexts succeeds; paint draws nothing
     * while it is null.
     */
    static String[] texts;
    static StringBuffer textBuffer = new StringBuffer();
    /**
     * Values that formatLines puts in place of the '#' marks, first mark first.
     */
    static int[] textArgs = new int[13];
    static String screenText = "";
    static StringBuffer label = new StringBuffer();
    /**
     * When true, paint draws label as the title instead of texts[currentScreen].
     */
    static boolean hasLabel;
    static Image screenResource;
    static Hashtable images = new Hashtable();

    /**
     * -1 until the first showScreen; paint draws nothing while it is negative.
     */
    static int currentScreen = -1;
    static int[] menuItems = {};
    static int menuIndex;
    static int scrollSteps;
    static int labelIndex;
    /**
     * Index into gridButtons from the last grid press, or -1 when the press's game action is not
     * one of buttonActions.
     */
    static int pressedButton;

    /**
     * -1 when no session is open; Game.nextFrame turns 3 into 4 and acts once on sessionRequest.
     */
    static int sessionMode = -1;
    static int sessionRequest;
    /**
     * 5 makes the next press open the play screen; 1 makes each frame show the level intro.
     */
    static int pendingAction;

    /**
     * currentLevel is the level being played; gameLevel is where the run in progress resumes.
     */
    static int currentLevel;
    static int gameLevel;
    static int attemptIndex;
    /**
     * Frames spent on the play screen, 24 to a second.
     */
    static int playFrames;
    static int levelItems;
    static int runScore;
    static int resultKind;
    static int resultValue;
    static int unlockedCount;
    /**
     * unlocked[1] turns true once unlockedCount reaches 10.
     */
    static boolean[] unlocked = new boolean[2];
    /**
     * True while a mode-0 run has started and not reached the last level.
     */
    static boolean[] inProgress = new boolean[1];
    static boolean resetRequested;
    static boolean exitRequested;
    /**
     * Frame-skip setting as last committed; restoreSettings copies it back to Game.frameSkip.
     */
    static boolean savedFrameSkip;

    /**
     * Lifetime statistics stored by progress(); levelsLeft and levelsOpen are not stored but
     * recomputed by unlock.
     */
    static int gamesStarted, levelsPlayed, levelsCleared, bonusLevelsCleared, levelsFailed, retries, levelsLeft;
    static int itemsCollected, bestLevelScore, bestTotal, allPoints, allTimeBonus, levelsOpen;
    static int statTime;

    static int displayWidth, displayHeight, viewWidth, viewHeight;
    static int selectedColumn, selectedRow, selectedSlot;
    static boolean hintVisible;
    static int gridRows, rowPitch, columnWidth;
    static int boxX, boxY, boxWidth, boxHeight, innerX, innerWidth;

    static void loadTexts(int locale) {
        try {
            // Reads the UTF-8 file one char at a time and cuts lines at '\n'; text after the last
            // '\n' is not kept, and any exception leaves texts as it was.
            Reader in = new InputStreamReader(Codec.class.getResourceAsStream("/text" + locale + ".txt"), "UTF-8");
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c >= 0; c = in.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            in.close();
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
        }
    }

    /**
     * A cache miss loads /img/<id>.png; a failed load returns null and is not cached, so the next
     * call tries again.
     */
    static Image loadImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage("/img/" + id + ".png");
                images.put(key, image);
            } catch (Exception e) {
            }
        }
        return image;
    }

    static int rowHeight(int id) {
        return loadImage(id).getHeight();
    }

    static void releaseResources() {
        images.clear();
    }

    // ---- screens

    static int screenType(int screen) {
        if (screen == 37 || screen == 39 || screen == 40) {
            return 4;
        } else if (screen == 0 || screen == 1) {
            return 7;
        } else if (screen == 8) {
            return 9;
        }
        return 1;
    }

    /**
     * Screen 1 lists the options; every other screen gets the main menu, with item 72 only when
     * showMoreGames is set. Items below 50 are screens, the rest commands (see choose).
     */
    static int[] items(int screen) {
        if (screen == 1) {
            return new int[] {73, 63, 65};
        }
        return Game.showMoreGames ? new int[] {50, 51, 40, 1, 69, 72, 71} : new int[] {50, 51, 40, 1, 69, 71};
    }

    static int itemCount(int screen) {
        return items(screen).length;
    }

    /**
     * The body comes from texts[screen + 120], so texts must hold at least screen + 121 lines;
     * repaint waits until the canvas exists.
     */
    static void showScreen(int screen) {
        currentScreen = screen;
        menuItems = items(screen);
        resetFocus();
        textBuffer.setLength(0);
        if (texts != null) {
            textBuffer.append(texts[screen + 120]);
        }
        showText(screen, textBuffer);
        if (screen == 12) {
            GameMenu.showStatusLine(screen);
        }
        GameMenu.buildScreen(screen);
        hasLabel = GameMenu.buildTitleLabel(screen, label);
        if (Game.instance != null) {
            Game.instance.repaint();
        }
    }

    static void showText(int screen, StringBuffer buffer) {
        screenText = buffer.toString();
    }

    // puts textArgs in place of the number marks, in order
    static void formatLines(StringBuffer buffer, int count, boolean wrap) {
        int at = 0;
        for (int i = 0; i < count; ++i) {
            // Each search resumes where the last number went in, and digits are never '#'; for
            // example "# of #" with args 3 and 5 becomes "3 of 5". Fewer marks than count ends
            // early.
            at = buffer.toString().indexOf('#', at);
            if (at < 0) {
                return;
            }
            buffer.deleteCharAt(at);
            buffer.insert(at, textArgs[i]);
        }
    }

    static void setMenuIndex(int index) {
        menuIndex = index;
    }

    static void resetFocus() {
        setMenuIndex(0);
    }

    static void setScrollSteps(int steps) {
        scrollSteps = steps;
    }

    static int frameCount() {
        return GameMidlet.counter;
    }

    static void resetPosition(int[] position, int value) {
        for (int i = 0; i < position.length; ++i) {
            position[i] = value;
        }
    }

    static boolean isPortrait() {
        return viewWidth < viewHeight;
    }

    static void clearInput() {
        Game.resetState();
    }

    static void setPaused(boolean paused) {
        GameMidlet.paused = paused;
    }

    // ---- input: a key, or a pointer press when key is Game.POINTER

    static void press(int key, int x, int y) {
        // A pointer press has no game action; 0 matches none of the Canvas actions, so only its
        // coordinates count.
        int action = key == Game.POINTER ? 0 : Game.instance.getGameAction(key);
        // Key -7 counts as FIRE as well as the FIRE action.
        boolean fire = action == Canvas.FIRE || key == -7;
        // Key -6, the code the tests send as BACK, does nothing on screen 0; elsewhere it drops
        // the pending action and returns to the grid from 12 or to the main menu from any other
        // screen.
        if (key == -6) {
            if (currentScreen != 0) {
                pendingAction = 0;
                int screen = currentScreen;
                GameMenu.handleCancel(screen);
                showScreen(screen == 12 ? 8 : 0);
            }
        } else if (screenType(currentScreen) == 9) {
            pressedButton = buttonActions.indexOf(action);
            // A tap in the lower half of the box picks a place by its fifth of the width: with
            // width 300, x - boxX = 150 gives 150 * 5 / 300 = 2, so button 4, play.
            if (key == Game.POINTER && y >= boxY + boxHeight / 2 && y < boxY + boxHeight && x >= boxX && x < boxX + boxWidth) {
                pressedButton = buttonPlaces.charAt((x - boxX) * 5 / boxWidth) - '0';
            }
            GameMenu.handlePointer(gridButtons);
        } else if (pendingAction == 5) {
            pendingAction = 0;
            playFrames = 0;
            showScreen(9);
        } else if (currentScreen == 9) {
            // stand-in for the level play, which is not in the sources
            if (key == '0') {
                endLevel(1);
            } else if (key > '0' && key <= '9') {
                ++levelItems;
            } else if (fire) {
                endLevel(0);
            }
        } else if (screenType(currentScreen) == 7) {
            // Each row is image 189's height plus GameMenu.rowSpacing; rows above listTop are
            // rejected by the y test below.
            int row = (y - listTop()) / (rowHeight(189) + GameMenu.rowSpacing);
            if (key == Game.POINTER && y >= listTop() && row < menuItems.length) {
                menuIndex = row;
                choose(menuItems[row]);
            } else if (action == Canvas.UP || action == Canvas.DOWN) {
                // UP adds length - 1 so the index wraps: with 6 items, UP from 0 gives 5.
                menuIndex = (menuIndex + (action == Canvas.UP ? menuItems.length - 1 : 1)) % menuItems.length;
            } else if (fire) {
                choose(menuItems[menuIndex]);
            }
        } else if (fire || key == Game.POINTER) {
            confirm();
        }
    }

    /**
     * Centres the list in the smaller of GameMenu.screenHeight and viewHeight, then shifts it 20
     * down.
     */
    static int listTop() {
        return (Math.min(GameMenu.screenHeight, viewHeight) - GameMenu.listHeight) / 2 + 20;
    }

    /**
     * Item 73 flips Game.frameSkip only in memory; saveSettings commits it.
     */
    static void choose(int item) {
        if (item < 50) {
            showScreen(item);
        } else if (item == 72) {
            GameMidlet.openMoreGames();
        } else if (item == 73) {
            Game.frameSkip = !Game.frameSkip;
        } else {
            GameMenu.handleCommandKey(item);
        }
    }

    // FIRE on a message or a page
    static void confirm() {
        int screen = currentScreen;
        if (screen == 37) {
            showScreen(41);
        } else if (screen == 43) {
            showScreen(39);
        } else if (screen == 39) {
            GameMenu.handleCommandKey(54);
        } else if (screen == 41 && Game.mode == 0 && inProgress[0]) {
            setPendingAction(1);
            startGame(0, true, -1);
        } else if (screen == 12) {
            showScreen(8);
        } else if (screen != 24) {
            showScreen(0);
        }
    }

    // ---- session and game

    static void openSession(int mode) {
        // Remembers the screen that opened the session so nextFrame can tell a grid start (8) from
        // a menu start.
        sessionMode = mode;
        sessionRequest = currentScreen;
        showScreen(24);
    }

    static void closeSession() {
        sessionMode = -1;
    }

    static void setPendingAction(int action) {
        pendingAction = action;
    }

    static void prepareMode(int mode, boolean quiet) {
        Game.startMode = mode;
    }

    static void resetMode(int mode, boolean quiet, boolean keep) {
        prepareMode(mode, quiet);
    }

    static void clearProgress() {
        gameLevel = 0;
        inProgress[0] = false;
    }

    static void startGame(int mode, boolean resume, int level) {
        // Coming from screen 39 counts a retry of the same level; otherwise the attempt count
        // restarts, and a new run (not resume) also zeroes runScore.
        if (currentScreen == 39) {
            ++attemptIndex;
            ++retries;
        } else {
            attemptIndex = 0;
            if (!resume) {
                ++gamesStarted;
                runScore = 0;
            }
        }
        // A negative level means resume at gameLevel.
        currentLevel = level < 0 ? gameLevel : level;
        prepareMode(mode, false);
        GameMidlet.startGame();
    }

    static void stopLevel() {
        Game.saveState();
    }

    static void endLevel(int kind) {
        // Pausing first stops Game.nextFrame from adding to playFrames and statTime.
        setPaused(true);
        resultKind = kind;
        ++levelsPlayed;
        if (kind == 0) {
            // A clear scores 100 per item plus the time bonus: 2 items and a bonus of 50 give 250
            // points.
            int bonus = levelBonus();
            int points = levelScore() + bonus;
            runScore += points;
            ++levelsCleared;
            if (isBonusLevel(currentLevel)) {
                ++bonusLevelsCleared;
            }
            itemsCollected += levelItems;
            bestLevelScore = Math.max(bestLevelScore, points);
            allPoints += points;
            allTimeBonus += bonus;
            // Opens the next level, capped at the last thresholds index.
            unlock(Math.min(currentLevel + 1, thresholds.length - 1));
            // gameLevel moves on only when the cleared level is the run's own; reaching
            // thresholds.length ends the run. The short-circuit keeps ++gameLevel from running
            // otherwise.
            if (inProgress[0] && currentLevel == gameLevel && ++gameLevel == thresholds.length) {
                inProgress[0] = false;
            }
        } else {
            ++levelsFailed;
        }
        // Updated on a failure too, so bestTotal can never trail the current run.
        bestTotal = Math.max(bestTotal, runScore);
        resultValue = totalScore();
        Game.saveState();
        showScreen(kind == 0 ? 37 : 43);
    }

    static int levelScore() {
        return levelItems * 100;
    }

    static int levelBonus() {
        // The char code at the level's slot is the par in seconds; each whole second under par
        // gives 10 points, so par p and 480 frames (20 s) give (p - 20) * 10 when p exceeds 20,
        // else 0.
        int seconds = playFrames / 24;
        int par = parTimes.charAt(levelSlot(currentLevel));
        return seconds < par ? (par - seconds) * 10 : 0;
    }

    static int totalScore() {
        return runScore;
    }

    static int rankTextIndex(int kind, int value) {
        int passed = 0;
        // Counts how many leading thresholds value meets, stopping at the first it misses.
        while (passed < thresholds.length && value >= thresholds[passed]) {
            ++passed;
        }
        // Maps that count onto four texts from 118: with 20 thresholds, 20 passed gives 118 + 76 /
        // 20 = 121, and 0 passed gives 118 + (-4 / 20) = 118, as Java division truncates toward
        // zero.
        return 118 + (passed - 1) * 4 / thresholds.length;
    }

    static int resultTextIndex(int kind, int value) {
        return 122 + kind;
    }

    // the bonus level that closes each column of ten levels
    static boolean isBonusLevel(int level) {
        // Levels 10, 21, 32 and so on, every eleventh.
        return level % 11 == 10;
    }

    static int levelSlot(int level) {
        return level;
    }

    static int levelNameIndex(int slot) {
        return titles.charAt(slot);
    }

    // ---- progress, stats and settings

    static void unlock(int level) {
        // Only ever raises unlockedCount; unlock(3) from 1 gives levelsLeft = thresholds.length -
        // 4 and levelsOpen = 4.
        unlockedCount = Math.max(unlockedCount, level);
        unlocked[1] = unlockedCount >= 10;
        levelsLeft = thresholds.length - 1 - unlockedCount;
        levelsOpen = unlockedCount + 1;
    }

    static int[] progress() {
        // The order is the save format: save writes these 18 values in turn and setProgress reads
        // them by index, so the two change together; index 5 is the frame-skip setting.
        return new int[] {unlockedCount, gameLevel, inProgress[0] ? 1 : 0, runScore, attemptIndex, savedFrameSkip ? 1 : 0, statTime,
            gamesStarted, levelsPlayed, levelsCleared, bonusLevelsCleared, levelsFailed, retries, itemsCollected, bestLevelScore, bestTotal, allPoints, allTimeBonus};
    }

    static void setProgress(int[] v) {
        // Zeroed first because unlock only raises the count, so a smaller saved value can take
        // effect.
        unlockedCount = 0;
        unlock(v[0]);
        gameLevel = v[1];
        inProgress[0] = v[2] != 0;
        runScore = v[3];
        attemptIndex = v[4];
        savedFrameSkip = Game.frameSkip = v[5] != 0;
        statTime = v[6];
        gamesStarted = v[7];
        levelsPlayed = v[8];
        levelsCleared = v[9];
        bonusLevelsCleared = v[10];
        levelsFailed = v[11];
        retries = v[12];
        itemsCollected = v[13];
        bestLevelScore = v[14];
        bestTotal = v[15];
        allPoints = v[16];
        allTimeBonus = v[17];
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] values = progress();
            for (int i = 0; i < values.length; ++i) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            // The store keeps a single record; the first save adds it as record 1 and later saves
            // overwrite it. Any failure is dropped and nothing is written.
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void load() {
        // Values stay 0 when there is no record, and those after a read failure stay 0;
        // setProgress runs in every case.
        int[] values = new int[progress().length];
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < values.length; ++i) {
                    values[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        setProgress(values);
    }

    static void applyReset() {
        if (resetRequested) {
            resetRequested = false;
            // Zeroes progress and statistics but keeps the frame-skip setting at index 5.
            int[] values = new int[progress().length];
            values[5] = savedFrameSkip ? 1 : 0;
            setProgress(values);
            Game.saveState();
            GameMenu.setTextIndex(145);
        }
    }

    static void applyExit() {
        if (exitRequested) {
            exitRequested = false;
            GameMidlet.instance.destroyApp();
        }
    }

    static void saveSettings() {
        savedFrameSkip = Game.frameSkip;
    }

    static void restoreSettings() {
        Game.frameSkip = savedFrameSkip;
    }

    static void commitOptions() {
        Game.saveState();
        showScreen(0);
    }

    // ---- the level grid (screen 8)

    static void buildGrid() {
        hintVisible = true;
    }

    static void layoutRows() {
        // Portrait shows ten rows in one column, landscape five rows in each of two columns.
        gridRows = isPortrait() ? 10 : 5;
        rowPitch = (GameMenu.dialogY - gridTop) / gridRows;
    }

    static void layoutColumns() {
        // Portrait gives the full view width; landscape half of it, so 640 gives 640 * 5 / 10 =
        // 320.
        columnWidth = viewWidth * gridRows / 10;
    }

    static void placeDialog(int x, int y) {
        // A 300 by 80 box centred on x with its top at y; the inner part is one fifth of it,
        // centred too.
        boxWidth = 300;
        boxHeight = 80;
        boxX = x - boxWidth / 2;
        boxY = y;
        innerWidth = boxWidth / 5;
        innerX = x - innerWidth / 2;
    }

    static void selectCell(int column, int row) {
        // last is the highest grid slot once one bonus level per eleven is left out; with 66
        // thresholds, 66 - 6 - 1 = 59, so columns 0 to 5.
        int last = thresholds.length - thresholds.length / 11 - 1;
        selectedColumn = Math.max(0, Math.min(column, last / 10));
        // The row is clamped to 0..9 and, in the last column, to the slots that exist.
        selectedRow = Math.max(0, Math.min(row, Math.min(9, last - selectedColumn * 10)));
        selectedSlot = selectedColumn * 10 + selectedRow;
    }

    static void selectOption(int option) {
        // Options 0 to 3 move left, right, up and down; any other option keeps the cell but still
        // clamps it.
        selectCell(selectedColumn + (option == 0 ? -1 : option == 1 ? 1 : 0), selectedRow + (option == 2 ? -1 : option == 3 ? 1 : 0));
    }

    static boolean isPressed(int button) {
        return button == pressedButton;
    }

    /**
     * Every index has the same pitch from layoutRows and the same top at gridTop.
     */
    static int rowUnit(int index) {
        return rowPitch;
    }

    static int rowOffset(int index) {
        return gridTop;
    }

    static int marginOf(int index) {
        return 0;
    }

    static int columnUnit(int index) {
        return columnWidth;
    }

    static int columnOffset(int index) {
        return 0;
    }
}
