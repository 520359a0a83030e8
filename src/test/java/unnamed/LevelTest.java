/*
 * End-to-end tests of levels, run through Player against the running MIDlet. Each test first sets
 * the stored progress with setUnlockedLevel, then plays and checks GameScreen.state, currentLevel
 * and the board. The last test reads all ten level files directly and checks that each can be
 * cleared in pairs and grows in size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.assertBoard;
import static unnamed.Player.clearBoard;
import static unnamed.Player.display;
import static unnamed.Player.frames;
import static unnamed.Player.intField;
import static unnamed.Player.keys;
import static unnamed.Player.openLevelList;
import static unnamed.Player.startLevel;
import static unnamed.Player.touch;

import com.dortavex.scrameBall.LevelLoader;
import com.dortavex.scrameBall.LevelManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level files, the level list with its stored progress, and moving from level to level.
 */
public class LevelTest {

    @BeforeClass
    public static void start() throws Exception {
        Player.start();
    }

    /** Level n's button in the list, counted from 1, before any scrolling. */
    private static int buttonY(int n) {
        // 38 is the list's top and 40 its row height on a 320-px screen; adding 10 lands inside
        // the 32-px button.
        return 38 + (n - 1) * 40 + 10;
    }

    @Test
    public void theListStartsOnlyUnlockedLevelsAndScrollsByDrag() throws Exception {
        LevelManager.setUnlockedLevel(2);
        openLevelList();
        // Ten presses of Up bring the selection back to level 1 from anywhere, which also resets
        // the scroll to 0.
        keys(-1, 10);
        // With only 2 levels unlocked, level 3's button ignores the touch, so the list stays open
        // in state 0.
        touch(120, buttonY(3));
        assertEquals(0, GameScreen.state);
        // Dragging from 100 to 60 moves the list up 40 px, one row, so level 2's button is now 40
        // px higher.
        display().pointerPressed(20, 100);
        display().pointerDragged(20, 60);
        touch(120, buttonY(2) - 40);
        assertEquals(3, GameScreen.state);
        // One frame draws the full-screen view before the touch closes it and play starts.
        frames(1);
        touch(120, 160);
        assertEquals(1, GameScreen.state);
        assertEquals(2, intField("currentLevel"));
        assertBoard(2);
    }

    @Test
    public void clearingTheHighestLevelGoesToTheNextAndStoresProgress() throws Exception {
        LevelManager.setUnlockedLevel(1);
        startLevel(1);
        // Clearing level 1 while it is the highest unlocked level should load level 2 and raise
        // the stored progress.
        clearBoard();
        assertEquals(1, GameScreen.state);
        assertEquals(2, intField("currentLevel"));
        assertBoard(2);
        assertEquals(2, LevelManager.getUnlockedLevel());
    }

    @Test
    public void clearingLevelNineBelowTheHighestLoadsLevelTen() throws Exception {
        LevelManager.setUnlockedLevel(10);
        // Level 9 is below the stored 10, so progress must stay at 10 while level 10 loads.
        startLevel(9);
        clearBoard();
        assertEquals(10, intField("currentLevel"));
        assertBoard(10);
        assertEquals(10, LevelManager.getUnlockedLevel());
    }

    @Test
    public void clearingLevelTenShowsTheWinScreen() throws Exception {
        LevelManager.setUnlockedLevel(10);
        startLevel(10);
        clearBoard();
        // One frame lets the game move from the cleared level to the win screen, state 5.
        frames(1);
        assertEquals(5, GameScreen.state);
        // The win screen has no way back to the level list, so the other tests start from it.
        GameScreen.state = 0;
    }

    @Test
    public void levelFilesHoldPairsWithMoreTilesEachLevel() {
        int tiles = 0;
        for (int n = 1; n <= 10; n++) {
            int[][] level = new LevelLoader().loadLevel("/res/level/level_" + n + ".txt", 12, 12);
            // Indexed by cell value 0 to 12, one slot per tile type plus empty.
            int[] counts = new int[13];
            for (int row = 0; row < 12; row++) {
                for (int col = 0; col < 12; col++) {
                    // Row 0 must be empty in every level; Player.moveCursor relies on the cursor
                    // never reaching it.
                    assertTrue(row > 0 || level[row][col] == 0);
                    counts[level[row][col]]++;
                }
            }
            for (int v = 1; v <= 12; v++) {
                // Each tile value appears an even number of times, so the whole board can be
                // cleared in pairs.
                assertEquals(0, counts[v] % 2);
            }
            // 144 is the 12x12 cell count, so this requires strictly more tiles in each level than
            // in the one before.
            assertTrue(144 - counts[0] > tiles);
            tiles = 144 - counts[0];
        }
    }
}
