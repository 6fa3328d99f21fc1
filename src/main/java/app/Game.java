// The game's canvas and its frame. The level play itself is not in the sources: the play screen (9)
// is a plain stand-in (paint here, Codec.press) that runs the time, counts the items that keys 1-9
// collect, clears the level on FIRE and fails it on 0.
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Key and pointer events are queued on the event thread and replayed by pollInput; nextFrame runs
 * per frame and handles setup, sessions, pending actions and the play clock.
 */
public class Game extends Canvas {
    /**
     * Takes the place of a key code to mark a queued pointer press.
     */
    static final int POINTER = Integer.MIN_VALUE;

    static Game instance;
    static boolean suspended;
    static boolean frameSkip;
    static boolean drawFrame = true;
    static boolean showMoreGames;
    static int startMode;
    static int mode;
    // key or POINTER, x, y of each press since the last frame
    static int[] input = new int[30];
    /**
     * Three ints per press, so at most ten presses wait between frames; later ones are dropped.
     */
    static int inputLength;

    /**
     * Zeroing the counter makes the next nextFrame run first-frame setup.
     */
    Game() {
        instance = this;
        GameMidlet.counter = 0;
        setFullScreenMode(true);
    }

    static boolean isSmallScreen() {
        return Math.min(instance.getWidth(), instance.getHeight()) < 240;
    }

    static void initDisplay() {
        Codec.displayWidth = Codec.viewWidth = instance.getWidth();
        Codec.displayHeight = Codec.viewHeight = instance.getHeight();
        GameMenu.resetView();
    }

    protected void keyPressed(int keyCode) {
        queue(keyCode, 0, 0);
    }

    protected void pointerPressed(int x, int y) {
        queue(POINTER, x, y);
    }

    /**
     * Synchronized on the class with pollInput and resetState, so a press never lands in the
     * middle of a replay or a reset.
     */
    static synchronized void queue(int key, int x, int y) {
        if (inputLength < input.length) {
            input[inputLength++] = key;
            input[inputLength++] = x;
            input[inputLength++] = y;
        }
    }

    static synchronized void pollInput() {
        // Replays presses in arrival order; a press that calls Codec.clearInput empties the queue
        // and ends the loop, as the lock is reentrant.
        for (int i = 0; i < inputLength; i += 3) {
            Codec.press(input[i], input[i + 1], input[i + 2]);
        }
        inputLength = 0;
    }

    static synchronized void resetState() {
        inputLength = 0;
    }

    void nextFrame() {
        // On frame 0, serviceRepaints makes the loading screen appear before setupGame runs, then
        // the main menu opens.
        if (GameMidlet.counter++ == 0) {
            GameMidlet.showLoading();
            repaint();
            serviceRepaints();
            GameMidlet.setupGame();
            setState(0);
        }
        // Mode 3 is acted on once by moving it to 4: from the grid the selected level plays,
        // otherwise command 50 runs.
        if (Codec.sessionMode == 3) {
            Codec.sessionMode = 4;
            if (Codec.sessionRequest == 8) {
                GameMenu.playSelectedLevel();
            } else {
                GameMenu.handleCommandKey(50);
            }
        } else if (Codec.pendingAction == 1) {
            GameMenu.showLevelIntro(Codec.isBonusLevel(Codec.currentLevel) ? 1 : 0);
        }
        // playFrames counts only on the play screen while unpaused; each 24th frame adds one
        // second to statTime.
        if (Codec.currentScreen == 9 && !GameMidlet.paused && ++Codec.playFrames % 24 == 0) {
            ++Codec.statTime;
        }
        if (drawFrame) {
            repaint();
        }
    }

    void onPause() {
        suspended = true;
    }

    void onResume() {
        suspended = false;
    }

    static void loadResources() {
        // Texts come first, as the screens index into them; saved progress loads last.
        Codec.loadTexts(GameMidlet.selectLocale(1));
        Codec.loadImage(313);
        Codec.loadImage(189);
        Codec.load();
    }

    static void initLevel() {
        Codec.currentLevel = Codec.gameLevel;
    }

    static void setState(int screen) {
        Codec.showScreen(screen);
    }

    static void selectMode(int selected) {
        mode = selected;
    }

    static void resetScore() {
        Codec.levelItems = 0;
        Codec.playFrames = 0;
    }

    static void startPlay() {
        // Only mode 0 marks a run in progress, so only it advances gameLevel in endLevel.
        if (mode == 0) {
            Codec.inProgress[0] = true;
        }
        Codec.setPaused(false);
    }

    static void loadLevel(int level, boolean fresh, boolean small) {
        // A negative level keeps currentLevel as it is.
        if (level >= 0) {
            Codec.currentLevel = level;
        }
        setState(9);
    }

    static void loadLevelSmall(int level, boolean fresh) {
        loadLevel(level, fresh, true);
    }

    static void saveState() {
        Codec.save();
    }

    // the canvas ends with the MIDlet: a new start of it makes a new one
    static void shutdown() {
        // Saves before dropping the instance; tests wait for it to become null.
        Codec.save();
        instance = null;
    }

    static void releaseResources() {
        Codec.releaseResources();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        g.setClip(GameMenu.clipX, GameMenu.clipY, GameMenu.clipW, GameMenu.clipH);
        g.setColor(0x203050);
        // The background is filled before the null checks, so an empty screen is still cleared.
        g.fillRect(0, 0, width, getHeight());
        int screen = Codec.currentScreen;
        if (Codec.texts == null || screen < 0) {
            return;
        }
        if (Codec.screenResource != null) {
            g.drawImage(Codec.screenResource, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(Codec.hasLabel ? Codec.label.toString() : Codec.texts[screen], width / 2, 8, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        int type = Codec.screenType(screen);
        if (type == 7) {
            int rowHeight = Codec.rowHeight(189);
            int rowWidth = Math.min(GameMenu.screenWidth, width) - 40;
            for (int i = 0; i < Codec.menuItems.length; ++i) {
                int y = Codec.listTop() + i * (rowHeight + GameMenu.rowSpacing);
                int item = Codec.menuItems[i];
                g.setColor(i == Codec.menuIndex ? 0xc08020 : 0x405080);
                g.fillRect((width - rowWidth) / 2, y, rowWidth, rowHeight);
                g.setColor(0xffffff);
                // While frame skip is on, item 73 shows text 74 instead of its own.
                g.drawString(Codec.texts[item == 73 && frameSkip ? 74 : item], width / 2, y + 10, Graphics.TOP | Graphics.HCENTER);
            }
            if (screen == 0) {
                g.drawString(GameMidlet.versionText, width - 4, getHeight() - 4, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else if (type == 9) {
            paintGrid(g);
        } else if (screen == 9) {
            // Play shows the level name, seconds, items and body as '|'-separated lines.
            drawLines(g, Codec.texts[Codec.levelNameIndex(Codec.currentLevel)] + "|" + Codec.texts[125] + " " + Codec.playFrames / 24
                    + "|" + Codec.texts[126] + " " + Codec.levelItems + "||" + Codec.screenText, 60);
        } else {
            drawLines(g, Codec.screenText, 60);
        }
    }

    void paintGrid(Graphics g) {
        String selected = "";
        // Each of the ten rows maps to slot column * 10 + row and stops at the first level past
        // thresholds.
        for (int row = 0; row < 10; ++row) {
            int slot = Codec.selectedColumn * 10 + row;
            int level = GameMenu.levelAtSlot(slot);
            if (level >= Codec.thresholds.length) {
                break;
            }
            // row / gridRows picks the screen column, so in landscape rows 5 to 9 sit in the
            // second one.
            int x = row / Codec.gridRows * Codec.columnWidth;
            int y = Codec.gridTop + row % Codec.gridRows * Codec.rowPitch;
            String title = (slot + 1) + ". " + Codec.texts[GameMenu.levelTitleIndex(8, level, 35)];
            if (row == Codec.selectedRow) {
                selected = title;
                g.setColor(0xc08020);
                g.fillRect(x + 4, y, Codec.columnWidth - 8, Codec.rowPitch - 2);
            }
            g.setColor(0xffffff);
            g.drawString(title, x + 10, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x405080);
        g.fillRect(Codec.boxX, Codec.boxY, Codec.boxWidth, Codec.boxHeight);
        g.setColor(0xffffff);
        int x = Codec.boxX + Codec.boxWidth / 2;
        // The hint shows until buildGrid's flag is cleared, then the selected title.
        g.drawString(Codec.hintVisible ? Codec.texts[124] : selected, x, Codec.boxY + 6, Graphics.TOP | Graphics.HCENTER);
        String[] labels = {"<", "^", Codec.texts[50], "v", ">"};
        for (int i = 0; i < 5; ++i) {
            // Each label sits at the middle of its fifth: i = 2 gives boxX + 300 * 5 / 10 = boxX +
            // 150, where Phone.tap presses.
            x = Codec.boxX + Codec.boxWidth * (2 * i + 1) / 10;
            g.drawString(labels[i], x, Codec.boxY + Codec.boxHeight / 2 + 8, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // one line a '|', each wrapped to the width; a text that starts with '@' is a page of left-aligned lines
    void drawLines(Graphics g, String text, int y) {
        Font font = g.getFont();
        boolean page = text.startsWith("@");
        int start = page ? 1 : 0;
        while (start < text.length()) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            // Shortens the line to its last space until it fits in the width minus 20; a word with
            // no earlier space stays whole.
            while (font.substringWidth(text, start, end - start) > getWidth() - 20 && text.lastIndexOf(' ', end - 1) > start) {
                end = text.lastIndexOf(' ', end - 1);
            }
            g.drawString(text.substring(start, end), page ? 10 : getWidth() / 2, y, Graphics.TOP | (page ? Graphics.LEFT : Graphics.HCENTER));
            y += font.getHeight();
            // Skips the '|' or space at end; "a||b" draws an empty line between a and b.
            start = end + 1;
        }
    }
}
