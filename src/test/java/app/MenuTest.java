/*
 * Drives the menus on the headless phone and checks their effects: the statistics page after one
 * cleared level with two items, options kept only when saved, frame skip's timing, and reset
 * clearing progress and statistics while keeping options. Each test starts from the main menu,
 * often through Phone.reset, and restart checks what survives in the record store.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void statisticsShowWhatPlayCounted() {
        Phone.reset();
        Phone.choose(50);
        Phone.waitFor(16);
        Phone.clearLevel('1', '2');
        Phone.waitFor(16);
        Phone.key(Phone.BACK);
        Phone.waitFor(0);
        Phone.choose(40);
        Phone.waitFor(40);
        String page = Codec.screenText;
        // One new game, one level played and cleared, so every count here is 1 and no bonus level
        // is cleared.
        assertTrue(page, page.startsWith("@|Games started: 1|Levels played: 1|Levels cleared: 1||Bonus levels cleared: 0|"));
        assertTrue(page.contains("|Items collected: 2||Best level score: " + Codec.bestLevelScore + "|"));
        // Clearing level 0 opens level 1, so two levels are open.
        assertTrue(page.contains("|Levels open: 2|Time played: "));
        Phone.key(Phone.BACK);
        Phone.waitFor(0);
    }

    @Test
    public void optionsAreSavedOrCancelled() {
        Phone.home();
        boolean saved = Game.frameSkip;
        Phone.choose(1);
        Phone.waitFor(1);
        Phone.choose(73);
        Phone.waitFor(1);
        // Toggling changes the setting at once; cancelling with 65 puts it back, saving with 63
        // keeps it across a restart.
        assertEquals(!saved, Game.frameSkip);
        Phone.choose(65);
        Phone.waitFor(0);
        assertEquals(saved, Game.frameSkip);
        Phone.choose(1);
        Phone.waitFor(1);
        Phone.choose(73);
        Phone.choose(63);
        Phone.waitFor(0);
        Phone.restart("360", "640");
        assertEquals(!saved, Game.frameSkip);
    }

    @Test
    public void frameSkipDrawsEveryOtherFrame() {
        Phone.reset();
        Phone.choose(1);
        Phone.waitFor(1);
        if (!Game.frameSkip) {
            Phone.choose(73);
        }
        Phone.choose(63);
        Phone.waitFor(0);
        Phone.choose(50);
        Phone.waitFor(16);
        Phone.fire();
        Phone.waitFor(9);
        long[] budget = new long[1];
        // Waits for a full budget, then for the first smaller one, which must leave at most 1
        // after a skipped frame.
        Phone.waitFor(() -> GameMidlet.frameBudget == 41);
        Phone.waitFor(() -> (budget[0] = GameMidlet.frameBudget) < 41);
        assertTrue("budget left after a skipped frame: " + budget[0], budget[0] <= 1);
        Phone.home();
    }

    @Test
    public void resetClearsProgressAndStatsButNotOptions() {
        Phone.reset();
        Phone.choose(50);
        Phone.waitFor(16);
        Phone.clearLevel();
        Phone.waitFor(16);
        Phone.key(Phone.BACK);
        Phone.waitFor(0);
        boolean frameSkip = Game.frameSkip;
        Phone.choose(69);
        // Screen 42 confirms the reset with its message.
        Phone.waitFor(42);
        assertEquals("Progress and statistics were reset.", Codec.screenText);
        Phone.restart("360", "640");
        assertEquals(frameSkip, Game.frameSkip);
        assertEquals(0, Codec.gamesStarted + Codec.levelsCleared + Codec.unlockedCount);
        assertFalse(Codec.inProgress[0]);
        Phone.choose(51);
        Phone.waitFor(11);
        Phone.fire();
        Phone.waitFor(0);
        Phone.choose(50);
        Phone.waitFor(16);
        // After reset, a new game starts again at level 0.
        assertEquals(0, Codec.currentLevel);
    }
}
