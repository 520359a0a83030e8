/*
 * End-to-end tests of play through Player: each starts level 1 from the list, finds tiles by
 * reading the board, and plays with keys or touches. The tests then check cells, score,
 * matchState, animals, timeLeft and GameScreen.state. The last test builds a GameBoard directly to
 * check its tile geometry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.cell;
import static unnamed.Player.display;
import static unnamed.Player.field;
import static unnamed.Player.findPair;
import static unnamed.Player.findTile;
import static unnamed.Player.finishMatch;
import static unnamed.Player.frames;
import static unnamed.Player.intField;
import static unnamed.Player.key;
import static unnamed.Player.moveCursor;
import static unnamed.Player.startLevel;
import static unnamed.Player.touch;
import static unnamed.Player.touchTile;

import com.dortavex.scrameBall.MainCanvas;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play on a level's board: matching by keys and by touch, the clock and the pause screen.
 */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Player.start();
    }

    @Test
    public void keysMatchAPairAndFreeAnAnimal() throws Exception {
        startLevel(1);
        // findPair gives row, col, row, col and the shared value.
        int[] pair = findPair();
        int score = intField("score");
        moveCursor(pair[0], pair[1]);
        key(-5);
        moveCursor(pair[2], pair[3]);
        key(-5);
        // The second tile empties at once, but the first keeps its value and matchState stays 1
        // while the effect travels to it.
        assertEquals(0, cell(pair[2], pair[3]));
        assertEquals(pair[4], cell(pair[0], pair[1]));
        assertEquals(1, GameScreen.instance.matchState);
        finishMatch();
        assertEquals(0, cell(pair[0], pair[1]));
        // One match is worth 50 points.
        assertEquals(score + 50, intField("score"));
        AnimalSprite animal = ((AnimalSprite[]) field("animals"))[0];
        assertEquals(pair[4], animal.type);
        int startY = animal.y;
        // After 15 frames the animal has moved down while staying above the bottom inset of the
        // 320-px screen.
        frames(15);
        assertTrue(animal.y > startY);
        assertTrue(animal.y + animal.images[0].getHeight() < 320 - GameScreen.bottomInset);
        // After 30 more frames it has walked off, and its slot is null.
        frames(30);
        assertNull(((AnimalSprite[]) field("animals"))[0]);
    }

    @Test
    public void keysCancelOnTheSameTileAndClearNothingOnDifferentValues() throws Exception {
        startLevel(1);
        int[] pair = findPair();
        int[] other = findTile(pair[4], 0);
        // Asking for row 0 leaves the cursor at row 1, the top row it can reach.
        moveCursor(0, 0);
        assertEquals(1, intField("cursorRow"));
        moveCursor(pair[0], pair[1]);
        // FIRE twice on the same tile selects it and then cancels the selection.
        key(-5);
        key(-5);
        // other has a different value, so pairing it with the pair's first tile must clear nothing
        // and score nothing.
        moveCursor(other[0], other[1]);
        key(-5);
        moveCursor(pair[0], pair[1]);
        key(-5);
        frames(3);
        assertEquals(0, GameScreen.instance.matchState);
        assertEquals(pair[4], cell(pair[0], pair[1]));
        assertEquals(other[2], cell(other[0], other[1]));
        assertEquals(0, intField("score"));
    }

    @Test
    public void touchesMatchAPair() throws Exception {
        startLevel(1);
        int[] pair = findPair();
        touchTile(pair[0], pair[1]);
        touchTile(pair[2], pair[3]);
        assertEquals(0, cell(pair[2], pair[3]));
        finishMatch();
        assertEquals(0, cell(pair[0], pair[1]));
        assertEquals(50, intField("score"));
    }

    @Test
    public void theClockRunsOutToGameOverWhoseBackButtonGoesToTheMenu() throws Exception {
        startLevel(1);
        int time = intField("timeLeft");
        // About one second of real time, with a pass of 1 or 2 allowed for timer jitter.
        Thread.sleep(1050);
        int passed = time - intField("timeLeft");
        assertTrue(passed >= 1 && passed <= 2);
        // Calling tick directly runs the clock out without waiting in real time.
        for (int i = 0; i < 3000; i++) {
            GameScreen.instance.tick();
        }
        // Running out of time shows the full-screen view (3); FIRE then shows game over (2).
        assertEquals(3, GameScreen.state);
        frames(1);
        key(-5);
        assertEquals(2, GameScreen.state);
        // The back button is drawn 5 px below the game-over image, 64 px tall on this screen.
        touch(225, 160 + 64 + 10);
        assertEquals(0, GameScreen.state);
        assertTrue(display().getCurrent() instanceof MainCanvas);
    }

    @Test
    public void pauseStopsTheClockUntilResumedAndItsMenuGoesBack() throws Exception {
        startLevel(1);
        // Key -7 pauses, which is state 6.
        key(-7);
        assertEquals(6, GameScreen.state);
        int time = intField("timeLeft");
        // While paused the clock must not move.
        Thread.sleep(1200);
        assertEquals(time, intField("timeLeft"));
        // A touch at the bottom left resumes play, after which the clock runs again.
        touch(10, 315);
        assertEquals(1, GameScreen.state);
        Thread.sleep(1200);
        assertTrue(intField("timeLeft") < time);
        key(-7);
        // From pause, key -6 also resumes.
        key(-6);
        assertEquals(1, GameScreen.state);
        key(-7);
        // A touch at the bottom right of the pause screen leaves to the main menu, state 0.
        touch(230, 315);
        assertEquals(0, GameScreen.state);
        assertTrue(display().getCurrent() instanceof MainCanvas);
    }

    @Test
    public void theBoardFitsSquareTilesCentredWithinItsMargin() {
        // A 24x2 image serves as a 12-tile strip; the expected 18, 12 and 39 follow from
        // GameBoard's sizing with margin 10.
        GameBoard board = new GameBoard(240, 295, 12, 12, 12, null, Image.createImage(24, 2), 10);
        assertEquals(18, board.getTileWidth());
        assertEquals(18, board.getTileHeight());
        assertEquals(12, board.getStartX());
        assertEquals(39, board.getStartY());
    }
}
