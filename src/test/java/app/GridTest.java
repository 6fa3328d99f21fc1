/*
 * Checks the level grid end to end on the headless phone: it opens after levels 0 to 9 are
 * cleared, is laid out for 360 by 640 and 640 by 360, moves by keys and taps, and plays an open
 * level or reports a closed column. The tests share the running MIDlet and its static state, and
 * openGrid replays the first ten levels only while unlocked[1] is false.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class GridTest {
    @Test
    public void selectLevelOpensOnceLevel10IsReached() {
        Phone.reset();
        Phone.choose(51);
        Phone.waitFor(11);
        Phone.openGrid();
        assertEquals(10, Codec.unlockedCount);
    }

    @Test
    public void theGridIsLaidOutForPortraitAndLandscape() {
        Phone.openGrid();
        assertEquals(10, Codec.gridRows);
        assertEquals(428, Codec.boxY);
        assertTrue(Codec.hintVisible);
        assertEquals(185, GameMenu.levelTitleIndex(8, 3, 0));
        assertEquals(35, GameMenu.levelTitleIndex(8, 60, 0));
        Phone.restart("640", "360");
        Phone.openGrid();
        assertEquals(5, Codec.gridRows);
        assertEquals(320, Codec.columnWidth);
        assertEquals(232, Codec.boxY);
        // Returns to portrait so later tests see the default screen.
        Phone.restart("360", "640");
    }

    @Test
    public void keysAndPointerMoveTheSelection() {
        Phone.openGrid();
        Phone.key(Phone.code(Canvas.RIGHT));
        Phone.waitFor(8);
        assertEquals(1, Codec.selectedColumn);
        assertFalse(Codec.hintVisible);
        Phone.tap(0);
        Phone.key(Phone.code(Canvas.DOWN), Phone.code(Canvas.DOWN));
        Phone.tap(1);
        Phone.waitFor(8);
        assertArrayEquals(new int[] {0, 1}, GameMenu.position);
    }

    @Test
    public void playPlaysAnOpenLevelAndAClosedColumnSaysSo() {
        Phone.openGrid();
        Phone.key(Phone.code(Canvas.RIGHT));
        Phone.fire();
        Phone.waitFor(12);
        assertEquals("The way to Pharaoh's Vault is not open yet.", Codec.screenText);
        Phone.key(Phone.BACK);
        Phone.waitFor(8);
        // Back in column 0, three DOWNs select row 3, and the play tap opens level 3 in mode 1.
        Phone.key(Phone.code(Canvas.LEFT), Phone.code(Canvas.DOWN), Phone.code(Canvas.DOWN), Phone.code(Canvas.DOWN));
        Phone.tap(2);
        Phone.waitFor(16);
        assertEquals(3, Codec.currentLevel);
        assertEquals(1, Game.mode);
        Phone.clearLevel();
        Phone.waitFor(0);
    }
}
