/*
 * Drives the game through the Phone helper as a player would, by choosing menu entries and
 * pressing keys and fire, then checks the state that Codec and GameMidlet expose. Every test
 * starts from newGame, so each begins on the first level's intro. The tests cover level flow,
 * collecting items, completion scores, failure and retry, progress kept across a restart, and
 * where bonus levels fall.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    @Before
    public void newGame() {
        // Resetting first keeps each test from starting in the game state the previous test left.
        Phone.reset();
        // Entry 50 is the menu's Play item, as StartTest checks through Codec.texts[50].
        Phone.choose(50);
        Phone.waitFor(16);
    }

    @Test
    public void playStartsANewGameThenContinuesIt() {
        // Clearing level 0, backing out to the menu (sessionMode -1) and choosing Play again must
        // land on level index 1, not restart at 0.
        assertEquals(0, Codec.currentLevel);
        Phone.clearLevel();
        Phone.waitFor(16);
        Phone.key(Phone.BACK);
        Phone.waitFor(0);
        assertEquals(-1, Codec.sessionMode);
        Phone.choose(50);
        Phone.waitFor(16);
        assertEquals(1, Codec.currentLevel);
    }

    @Test
    public void theIntroWaitsForAKeyThenPlayStarts() {
        // Level index 0 is labelled "Level 1", and the intro holds on pending action 5 until any
        // key, here '7', starts unpaused play with no items yet.
        assertEquals("Level 1", Codec.label.toString());
        assertEquals(5, Codec.pendingAction);
        Phone.key('7');
        Phone.waitFor(9);
        assertFalse(GameMidlet.paused);
        assertEquals(0, Codec.levelItems);
    }

    @Test
    public void thePlayScreenCollectsItemsAndBackLeavesIt() {
        Phone.fire();
        Phone.waitFor(9);
        // The three digit keys leave levelItems at 3, and BACK both pauses and leaves the session.
        Phone.key('1', '2', '9', Phone.BACK);
        Phone.waitFor(0);
        assertEquals(3, Codec.levelItems);
        assertTrue(GameMidlet.paused);
        assertEquals(-1, Codec.sessionMode);
    }

    @Test
    public void levelCompleteShowsTheScoresThenTheRankThenTheNextLevel() {
        Phone.fire();
        Phone.waitFor(9);
        // Two items give Score 200, so the expected Total is 200 plus whatever levelBonus reports.
        // The time prefix only pins the run to under ten seconds.
        Phone.key('4', '5');
        Phone.fire();
        Phone.waitFor(37);
        int bonus = Codec.levelBonus();
        assertTrue(bonus > 0);
        assertTrue(Codec.screenText, Codec.screenText.startsWith("@|First Steps||Par time: 00:40|Your time: 00:0"));
        assertTrue(Codec.screenText.endsWith("|Score: 200|Bonus: " + bonus + "|Items: 2|Total: " + (200 + bonus)));
        Phone.fire();
        Phone.waitFor(41);
        assertEquals("Rank: Beginner", Codec.screenText);
        Phone.fire();
        Phone.waitFor(16);
        assertEquals(1, Codec.currentLevel);
    }

    @Test
    public void failingShowsGameOverAndFireRetries() {
        Phone.fire();
        Phone.waitFor(9);
        // Key '0' fails the level. Fire then shows the retry screen with Attempt 1 and Total 0,
        // and a second failure raises it to Attempt 2.
        Phone.key('0');
        Phone.waitFor(43);
        assertEquals("Level failed.", Codec.screenText);
        Phone.fire();
        Phone.waitFor(39);
        assertEquals("@|Level 1|First Steps||Attempt 1|Total: 0", Codec.screenText);
        Phone.fire();
        Phone.waitFor(9);
        Phone.key('0');
        Phone.waitFor(43);
        Phone.fire();
        Phone.waitFor(39);
        assertTrue(Codec.screenText.contains("|Attempt 2|"));
        Phone.key(Phone.BACK);
        Phone.waitFor(0);
    }

    @Test
    public void progressAndStatsSurviveARestart() {
        // Clearing with key '3' collects one item, so after the restart the reloaded totals must
        // read one cleared level and one collected item.
        Phone.clearLevel('3');
        Phone.waitFor(16);
        Phone.restart("360", "640");
        assertTrue(Codec.inProgress[0]);
        assertEquals(1, Codec.unlockedCount);
        assertEquals(1, Codec.levelsCleared);
        assertEquals(1, Codec.itemsCollected);
        Phone.choose(50);
        Phone.waitFor(16);
        assertEquals(1, Codec.currentLevel);
    }

    @Test
    public void theLevelClosingEachColumnIsABonusLevel() {
        // Slot 10 maps to level 11 because level 10 is a bonus level and is skipped in slot
        // numbering.
        assertTrue(Codec.isBonusLevel(10) && Codec.isBonusLevel(21) && !Codec.isBonusLevel(11));
        assertEquals(9, GameMenu.levelAtSlot(9));
        assertEquals(11, GameMenu.levelAtSlot(10));
        for (int level = 0; level < 10; ++level) {
            Phone.clearLevel();
            // The tenth clear, level 9, is the one that leads into the bonus level, and it waits
            // on 17 instead of 16.
            Phone.waitFor(level == 9 ? 17 : 16);
        }
        assertEquals("Bonus 1", Codec.label.toString());
        // Clearing "Bonus 1" leads to "Level 11", so bonus levels do not use up level numbers.
        Phone.clearLevel();
        Phone.waitFor(16);
        assertEquals("Level 11", Codec.label.toString());
        assertEquals(121, Codec.rankTextIndex(0, 66000));
    }
}
