/*
 * Drives menu screens through Codec. buildScreen fills Codec.textBuffer and Codec.textArgs for a
 * screen and passes them to Codec.formatLines and Codec.showText, while handlePointer,
 * handleCommandKey and handleCancel turn input into Codec session, screen and game calls. State
 * lives in static fields shared across calls: handlePointer saves the selected column and row in
 * position, and buildScreen later passes them to Codec.selectCell to restore that selection.
 * setTextIndex stores a string index before asking for screen 42, whose branch in buildScreen
 * reads it. playSelectedLevel and command 50 gate game starts the same way: sessionMode -1 opens
 * session 3 instead, and only mode 4 queues action 1 and starts the game.
 */
package app;

public final class GameMenu implements RankTable, IndexTable, ThresholdTable {
    /**
     * Written only by validateChoice, which sets it to 3.
     */
    static int phase;
    static int pageIndex;
    /**
     * Set by buildScreen for type-9 screens: 435 when the view is taller than wide, otherwise 180.
     */
    static int dialogY;
    /**
     * Index into Codec.texts that the screen-42 branch of buildScreen displays; set through
     * setTextIndex.
     */
    static int textIndex;
    /**
     * initLayout computes these four layout metrics together for the current orientation.
     */
    static int screenWidth;
    static int screenHeight;
    static int listHeight;
    static int rowSpacing;
    /**
     * Clip rectangle, set explicitly by setClipBounds or widened to the whole display by
     * resetView.
     */
    static int clipX;
    static int clipY;
    static int clipW;
    static int clipH;
    /**
     * Remembered grid selection, with the column at [0] and the row at [1].
     */
    static int[] position = new int[2];
    
    /**
     * Starts mode 1 at the level that levelAtSlot maps Codec.selectedSlot to. Without a session it
     * only opens one, and in any mode other than -1 or 4 it does nothing.
     */
    static void playSelectedLevel() {
        if (Codec.sessionMode == -1) {
            Codec.openSession(3);
        } else if (Codec.sessionMode == 4) {
            Codec.setPendingAction(1);
            Codec.startGame(1, false, levelAtSlot(Codec.selectedSlot));
        }
    }
    
    static void validateChoice(int index, int first, int second) {
        "".charAt(index);
        // Pending action 9 is queued only when the two values differ.
        if (first != second) {
            Codec.setPendingAction(9);
        }
        phase = 3;
    }
    
    static void setClipBounds(int x, int y, int w, int h) {
        GameMenu.clipX = x;
        GameMenu.clipY = y;
        GameMenu.clipW = w;
        GameMenu.clipH = h;
    }
    
    /**
     * Appends the 1-based position of the current level among levels of the same kind, using
     * texts[14] or texts[13] as the label. Example: levels 2 and 4 are bonus and currentLevel is
     * 5, which is not, so indices 0, 1 and 3 are counted on top of 1, giving texts[13] followed by
     * " 4".
     */
    static void appendCountLabel(StringBuffer buffer) {
        if (Codec.isBonusLevel(Codec.currentLevel)) {
            int count = 1;
            for (int i = 0; i < Codec.currentLevel; ++i) {
                if (Codec.isBonusLevel(i)) {
                    ++count;
                }
            }
            buffer.append(Codec.texts[14]);
            buffer.append(' ');
            buffer.append(count);
        } else {
            buffer.append(Codec.texts[13]);
            buffer.append(' ');
            int count = 1;
            for (int i = 0; i < Codec.currentLevel; ++i) {
                if (!Codec.isBonusLevel(i)) {
                    ++count;
                }
            }
            buffer.append(count);
        }
    }
    
    /**
     * Dispatches first on Codec.screenType and then on the raw screen number, returning true only
     * if some branch built the screen. The image load runs on every call, including unhandled
     * screens.
     */
    static boolean buildScreen(int screen) {
        boolean handled = false;
        int type = Codec.screenType(screen);

        Codec.screenResource = Codec.loadImage(313);
        if (type == 7) {
            initLayout(screen);
            handled = true;
        } else if (type == 9) {
            Codec.currentScreen = screen;
            Codec.setMenuIndex(0);
            // Integer division, so 57 frames give 5 scroll steps.
            Codec.setScrollSteps(Codec.frameCount() / 10);
            Codec.buildGrid();

            // Both orientations run the same layout calls and differ only in dialogY and the
            // dialog's vertical position (428 against 232). selectCell then restores the cell
            // saved by handlePointer.
            if (Codec.viewWidth < Codec.viewHeight) {
                dialogY = 435;

                Codec.layoutRows();
                Codec.layoutColumns();
                Codec.placeDialog(Codec.viewWidth / 2, 428);
                Codec.selectCell(position[0], position[1]);
            } else {
                dialogY = 180;

                Codec.layoutRows();
                Codec.layoutColumns();
                Codec.placeDialog(Codec.viewWidth / 2, 232);
                Codec.selectCell(position[0], position[1]);
            }
            
            handled = true;
        } else if (type == 4) {
            // This branch keys on Codec.currentScreen rather than on the screen argument.
            int param = Codec.currentScreen;

            // The text is rebuilt from empty, always starting with '@' and '|'. Numbers go into
            // Codec.textArgs slots in order, and the lineCount handed to formatLines equals the
            // number of slots filled: 4, 3 or 13.
            Codec.textBuffer.setLength(0);
            Codec.textBuffer.append('@');
            Codec.textBuffer.append('|');
            int lineCount;
            if (param == 37) {
                // the level's title text index comes from a char table
                Codec.textBuffer.append(Codec.texts["\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f8\u00f9!!!!!!!!!!!!"
                        .charAt(Codec.levelSlot(Codec.currentLevel))]);
                Codec.textBuffer.append('|');
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[95]);
                // The par value is read as a char and passed to appendTime as seconds.
                appendTime(Codec.parTimes.charAt(Codec.levelSlot(Codec.currentLevel)), Codec.textBuffer);
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[96]);
                // playFrames is divided by 24 before formatting, so 2160 becomes 90 and is shown
                // as " 01:30".
                appendTime(Codec.playFrames / 24, Codec.textBuffer);
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[97]);
                Codec.textArgs[0] = Codec.levelScore();
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[98]);
                Codec.textArgs[1] = Codec.levelBonus();
                Codec.textBuffer.append(Codec.texts[99]);
                Codec.textArgs[2] = Codec.levelItems;
                Codec.textBuffer.append(Codec.texts[100]);
                Codec.textArgs[3] = Codec.totalScore();
                lineCount = 4;
            } else if (param == 39) {
                Codec.textBuffer.append(Codec.texts[94]);
                // Same counting as the non-bonus branch of appendCountLabel, stored as an argument
                // instead of appended.
                int count = 1;
                for (int i = 0; i < Codec.currentLevel; ++i) {
                    if (!Codec.isBonusLevel(i)) {
                        ++count;
                    }
                }
                Codec.textArgs[0] = count;
                Codec.textBuffer.append(Codec.texts["\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f8\u00f9!!!!!!!!!!!!"
                        .charAt(Codec.levelSlot(Codec.currentLevel))]);
                Codec.textBuffer.append('|');
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[102]);
                // attemptIndex is shown 1-based.
                Codec.textArgs[1] = Codec.attemptIndex + 1;
                Codec.textBuffer.append(Codec.texts[103]);
                Codec.textArgs[2] = Codec.totalScore();
                lineCount = 3;
            } else if (param == 40) {
                Codec.textBuffer.append(Codec.texts[104]);
                Codec.textArgs[0] = Codec.gamesStarted;
                Codec.textBuffer.append(Codec.texts[105]);
                Codec.textArgs[1] = Codec.levelsPlayed;
                Codec.textBuffer.append(Codec.texts[106]);
                Codec.textArgs[2] = Codec.levelsCleared;
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[107]);
                Codec.textArgs[3] = Codec.bonusLevelsCleared;
                Codec.textBuffer.append(Codec.texts[108]);
                Codec.textArgs[4] = Codec.levelsFailed;
                Codec.textBuffer.append(Codec.texts[109]);
                Codec.textArgs[5] = Codec.retries;
                Codec.textBuffer.append(Codec.texts[110]);
                Codec.textArgs[6] = Codec.levelsLeft;
                Codec.textBuffer.append(Codec.texts[111]);
                Codec.textArgs[7] = Codec.itemsCollected;
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[112]);
                Codec.textArgs[8] = Codec.bestLevelScore;
                Codec.textBuffer.append(Codec.texts[113]);
                Codec.textArgs[9] = Codec.bestTotal;
                Codec.textBuffer.append(Codec.texts[114]);
                Codec.textArgs[10] = Codec.allPoints;
                Codec.textBuffer.append(Codec.texts[115]);
                Codec.textArgs[11] = Codec.allTimeBonus;
                Codec.textBuffer.append('|');
                Codec.textBuffer.append(Codec.texts[116]);
                Codec.textArgs[12] = Codec.levelsOpen;
                // The stat time is appended as text, not as an argument, so it is not counted in
                // lineCount.
                lineCount = 13;
                Codec.textBuffer.append(Codec.texts[117]);
                appendTime(Codec.statTime, Codec.textBuffer);
                Codec.textBuffer.append('|');
            } else {
                // Any other currentScreen produces only "@|" with no arguments.
                lineCount = 0;
            }
            Codec.formatLines(Codec.textBuffer, lineCount, true);
            Codec.showText(Codec.currentScreen, Codec.textBuffer);
            handled = true;
        } else if (screen == 43 || screen == 41) {
            Codec.textBuffer.setLength(0);
            
            if (screen == 41) {
                Codec.textBuffer.append(Codec.texts[Codec.rankTextIndex(Codec.resultKind, Codec.resultValue)]);
            } else if (screen == 43) {
                Codec.textBuffer.append(Codec.texts[Codec.resultTextIndex(Codec.resultKind, Codec.resultValue)]);
            }

            Codec.showText(screen, Codec.textBuffer);
            handled = true;
        } else if (screen == 42) {
            Codec.textBuffer.setLength(0);
            Codec.textBuffer.append(Codec.texts[textIndex]);
            Codec.showText(screen, Codec.textBuffer);
            handled = true;
        }

        return handled;
    }
    
    /**
     * The buffer is cleared even for unhandled screens, so callers get an empty buffer together
     * with false. Screens 37, 16 and 17 all receive the same count label.
     */
    static boolean buildTitleLabel(int screen, StringBuffer buffer) {
        boolean handled = false;
        buffer.setLength(0);
        if (screen == 37) {
            appendCountLabel(buffer);
            handled = true;
        } else if (screen == 16) {
            appendCountLabel(buffer);
            handled = true;
        } else if (screen == 17) {
            appendCountLabel(buffer);
            handled = true;
        }

        return handled;
    }

    /**
     * Acts only on screens 8, 9 and 10, testing points 0 to 4 in order so the first pressed one
     * wins. Points 0-3 select an option and hide the hint. Point 4 plays the level only when
     * unlocked[1] is set and the column lies below unlockedCount / 10; with 25 unlocked, columns 0
     * and 1 play and column 2 shows screen 12. The selection is saved even when nothing was
     * pressed.
     */
    static boolean handlePointer(int[] points) {
        boolean handled = false;
        if (Codec.currentScreen == 8 || Codec.currentScreen == 9 || Codec.currentScreen == 10) {
            if (Codec.isPressed(points[0])) {
                Codec.selectOption(0);
                Codec.hintVisible = false;
            } else if (Codec.isPressed(points[1])) {
                Codec.selectOption(1);
                Codec.hintVisible = false;
            } else if (Codec.isPressed(points[2])) {
                Codec.selectOption(2);
                Codec.hintVisible = false;
            } else if (Codec.isPressed(points[3])) {
                Codec.selectOption(3);
                Codec.hintVisible = false;
            } else if (Codec.isPressed(points[4])) {
                if (!Codec.unlocked[1] || Codec.selectedColumn >= Codec.unlockedCount / 10) {
                    Codec.showScreen(12);
                } else {
                    playSelectedLevel();
                }
            }

            position[0] = Codec.selectedColumn;
            position[1] = Codec.selectedRow;
            handled = true;
        }

        return handled;
    }
    
    /**
     * For types 8 and 9, returns 35 once index exceeds unlockedCount, otherwise the table char at
     * index used as a number. index equal to unlockedCount still reads the table. Other types get
     * the fallback.
     */
    static int levelTitleIndex(int type, int index, int fallback) {
        int result = fallback;
        if (type == 8 || type == 9) {
            result = (Codec.unlockedCount < index) ? 35 : "\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f8\u00f9!!!!!!!!!!!!"
                    .charAt(index);
        }
        return result;
    }
    
    /**
     * Resets the clip to the full display size from Codec.
     */
    static void resetView() {
        clipX = 0;
        clipY = 0;
        clipW = Codec.displayWidth;
        clipH = Codec.displayHeight;
    }
    
    /**
     * Formats as " [h:]mm:ss", adding hours only when positive and zero-padding minutes and
     * seconds. Example: 3725 gives minutes 62 and hours 1, so " 1:02:05" is appended.
     */
    private static void appendTime(int seconds, StringBuffer buffer) {
        int minutes = seconds / 60;
        int hours = minutes / 60;
        buffer.append(' ');
        if (hours > 0) {
            buffer.append(hours);
            buffer.append(':');
        }

        if (minutes % 60 < 10) {
            buffer.append(0);
        }

        buffer.append(minutes % 60);
        buffer.append(':');
        if (seconds % 60 < 10) {
            buffer.append(0);
        }

        buffer.append(seconds % 60);
    }
    
    /**
     * Always returns false. The level stop depends on the screen argument, while the session close
     * depends on Codec.currentScreen not being 24 and a session being present.
     */
    static boolean handleCancel(int screen) {
        Codec.setPaused(true);
        if (screen == 8 || screen == 9) {
            Codec.stopLevel();
        }

        if (Codec.sessionMode != -1 && Codec.currentScreen != 24) {
            Codec.closeSession();
        }

        Codec.clearInput();
        Codec.resetFocus();
        Codec.releaseResources();
        return false;
    }
    
    /**
     * Returns true for handled commands except 50, which returns false even when it starts a game.
     * Unknown commands also return false.
     */
    static boolean handleCommandKey(int commandType) {
        if (commandType == 50) {
            Codec.prepareMode(0, false);
            // With progress saved for mode 0 the game resumes (level -1, flag true); otherwise
            // progress is cleared and mode 0 starts at level 0.
            if (Codec.inProgress[0]) {
                if (Codec.sessionMode == -1) {
                    Codec.openSession(3);
                } else if (Codec.sessionMode == 4) {
                    Codec.setPendingAction(1);
                    Codec.startGame(0, true, -1);
                }
            } else {
                Codec.clearProgress();
                Codec.resetMode(0, false, false);
                if (Codec.sessionMode == -1) {
                    Codec.openSession(3);
                } else if (Codec.sessionMode == 4) {
                    Codec.setPendingAction(1);
                    Codec.startGame(0, false, 0);
                }
            }
        } else if (commandType == 54) {
            // Restarts mode 1 at the current level without the session check used by command 50.
            Codec.startGame(1, false, Codec.currentLevel);
            return true;
        } else if (commandType == 51) {
            // Mode 1 opens on screen 8 only when unlocked[1] is set; otherwise screen 11 is shown.
            if (Codec.unlocked[1]) {
                Codec.prepareMode(1, false);
                Codec.showScreen(8);
            } else {
                Codec.showScreen(11);
            }
            return true;
        } else if (commandType == 69) {
            Codec.resetRequested = true;
            Codec.applyReset();
            return true;
        } else if (commandType == 71) {
            Codec.exitRequested = true;
            Codec.applyExit();
            return true;
        } else if (commandType == 63) {
            // Commands 63 and 65 save or restore settings and then commit the options either way.
            Codec.saveSettings();
            Codec.commitOptions();
            return true;
        } else if (commandType == 65) {
            Codec.restoreSettings();
            Codec.commitOptions();
            return true;
        }

        return false;
    }
    
    /**
     * Choices other than 0 and 1 change no screen, but pending action 5 is still queued.
     */
    static void showLevelIntro(int choice) {
        if (choice == 0) {
            Codec.showScreen(16);
        } else if (choice == 1) {
            Codec.showScreen(17);
        }

        Codec.setPendingAction(5);
    }
    
    /**
     * Only index 32 gets table text, looked up by Codec.labelIndex; every other index shows an
     * empty buffer.
     */
    static void appendLabel(int index) {
        Codec.textBuffer.setLength(0);

        if (index == 32) {
            Codec.textBuffer.append(Codec.texts["\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b4\u00b4\u00b4\u00b4\u00b5"
                    .charAt(Codec.labelIndex)]);
        }

        Codec.showText(index, Codec.textBuffer);
    }

    /**
     * The index is stored before the screen change, so screen 42's branch in buildScreen reads the
     * new value.
     */
    static void setTextIndex(int index) {
        textIndex = index;
        Codec.showScreen(42);
    }
    
    static void showStatusLine(int code) {
        Codec.textBuffer.setLength(0);
        Codec.textBuffer.append(Codec.texts[37]);
        Codec.textBuffer.append(" ");
        // The name index is (column + 1) * 10 + column, so column 0 gives 10 and column 2 gives
        // 32.
        Codec.textBuffer.append(Codec.texts[Codec.levelNameIndex((Codec.selectedColumn + 1) * 10 + Codec.selectedColumn)]);
        Codec.textBuffer.append(" ");
        Codec.textBuffer.append(Codec.texts[38]);
        Codec.showText(code, Codec.textBuffer);
    }

    /**
     * listHeight is count rows of rowHeight(189) plus rowSpacing between each pair. In landscape,
     * 5 rows of 40 give 200 + 4 * 4 = 216; in portrait the same rows give 200 + 4 * 20 = 280. A
     * count of 0 leaves listHeight at minus rowSpacing.
     */
    static void initLayout(int index) {
        int count = Codec.itemCount(index);

        if (!Codec.isPortrait()) {
            screenWidth = 480;
            screenHeight = 530;
            rowSpacing = 4;
            int extra = Codec.rowHeight(189) * count;
            listHeight = extra + (count - 1) * rowSpacing;
        } else {
            screenWidth = 360;
            screenHeight = 530;
            rowSpacing = 20;
            int extra = Codec.rowHeight(189) * count;
            listHeight = extra + (count - 1) * rowSpacing;
        }

        pageIndex = 0;
        Codec.resetPosition(position, 0);
    }
    
    static int countSpecialChars(int key) {
        Codec.screenType(key);
        int count = -1;

        if (key == 8 || key == 9) {
            count = 0;
            for (int idx = 0; idx < "".length(); ++idx) {
                if ((short)"".charAt(idx) == -1) {
                    count++;
                }
            }
        }

        return count;
    }

    static int probeState(int key) {
        Codec.screenType(key);
        return -1;
    }
    
    /**
     * Walks slot steps from level 0, skipping an index whenever isBonusLevel holds for it.
     * Example: with level 2 bonus, slot 3 passes 1, then 2, which is skipped to 3, and then 4,
     * returning 4. Slot 0 returns 0 without any check.
     */
    public static int levelAtSlot(int slot) {
        int cursor = 0;
        for (int n = 0; n < slot; ++n) {
            cursor++;
            if (Codec.isBonusLevel(cursor)) {
                cursor++;
            }
        }

        return cursor;
    }
    
    static void layoutScrollbars(int index) {
        if ((short)"".charAt((short)"".charAt(index)) !=
                -1) {
            // The height grows so that the part left after offset and margin ends on a whole unit,
            // and boxY moves up by half the growth to keep it centred. With unit 10, height 97,
            // offset 5 and margin 0, the remainder is 2, so dy is 8, the height becomes 105 and
            // boxY drops by 4. A zero remainder still adds a full unit.
            int unit = Codec.rowUnit(index);
            int dy = unit - (Codec.boxHeight - Codec.rowOffset(index) -
                    Codec.marginOf(index)) % unit;
            Codec.boxHeight += dy;
            Codec.boxY -= dy / 2;
            // The width pads to a multiple of two column units, after subtracting the offset on
            // both sides, and the inner area widens and shifts by the same amounts.
            int unitX = Codec.columnUnit(index) * 2;
            int dx = unitX - (Codec.boxWidth - Codec.columnOffset(index) * 2) %
                    unitX;
            Codec.boxWidth += dx;
            Codec.boxX -= dx / 2;
            Codec.innerWidth += dx;
            Codec.innerX -= dx / 2;
        }
    }
}
