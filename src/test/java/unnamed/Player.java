/*
 * Test driver that plays the game as a user would. It starts MicroEmulator's Headless on a 240x320
 * screen in the test's JVM and sends keys and touches through its event queue to the screen that
 * is shown. After each input it waits for that queue to drain and a frame to be drawn. It reads
 * GameScreen's private fields by reflection and walks the board's cells to find tiles and pairs.
 * Progress is kept in MicroEmulator's memory record store, so each test class, in a JVM of its
 * own, starts with level 1 unlocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dortavex.scrameBall.LevelLoader;
import com.dortavex.scrameBall.MainCanvas;
import com.dortavex.scrameBall.ScrameBall;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Plays the game as a player would: MicroEmulator's Headless starts the MIDlet on a 240x320 screen
 * in the test's JVM, and keys and touches go through its event queue to the screen that is shown.
 * Progress is kept in MicroEmulator's memory record store, so each test class, in a JVM of its
 * own, starts with level 1 unlocked.
 */
final class Player {

    /**
     * Starts the MIDlet and opens Play once, so that the one GameScreen is made while nothing is
     * stored, and goes back to the menu with the intro still open.
     */
    static void start() throws Exception {
        // Headless AWT, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        // The system class loader makes the MIDlet's classes the same ones the tests use, so
        // GameScreen.instance and ScrameBall.midlet are shared statics.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
            "com.dortavex.scrameBall.ScrameBall"});
        // Waits up to 100 * 50 ms = 5 s for the menu to appear.
        for (int i = 0; i < 100 && !(display().getCurrent() instanceof MainCanvas); i++) {
            Thread.sleep(50);
        }
        // The menu starts on Play, so FIRE builds the one GameScreen while progress is still 1.
        key(-5);
        assertSame(GameScreen.instance, display().getCurrent());
        ScrameBall.midlet.callMainCanvas();
        frames(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(ScrameBall.midlet).getDisplayAccess();
    }

    /** Waits until the event queue has run all that was put in it before. */
    static void settle() throws InterruptedException {
        // A one-element array lets the anonymous Runnable set a flag that the waiting thread can
        // read.
        final boolean[] done = new boolean[1];
        // callSerially runs after the events already queued, so running the Runnable marks the
        // point where earlier input has been handled.
        Display.getDisplay(ScrameBall.midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // Checking the flag before waiting avoids missing a notify that already happened; the
            // wait gives up after 5 s.
            if (!done[0]) {
                done.wait(5000);
            }
        }
    }

    /** Draws n frames after all that was queued; each frame moves the sprites one step. */
    static void frames(int n) throws InterruptedException {
        // Settling first makes the frames draw after any input still pending.
        settle();
        for (int i = 0; i < n; i++) {
            display().repaint();
            settle();
        }
    }

    static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        frames(1);
    }

    static void keys(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    static void touch(int x, int y) throws InterruptedException {
        // A press followed by a release at the same point makes one tap.
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(1);
    }

    /** The colour drawn last at x, y of the screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
                .getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the result compares with plain 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    /** Reads a private field of the game screen, such as score or timeLeft. */
    static Object field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        // setAccessible lets the test read GameScreen's private fields.
        field.setAccessible(true);
        return field.get(GameScreen.instance);
    }

    static int intField(String name) throws Exception {
        // The field must hold an int, which reflection returns boxed as an Integer.
        return ((Integer) field(name)).intValue();
    }

    /** Leaves play through the pause screen's Menu, then opens Play and closes the intro. */
    static void openLevelList() throws Exception {
        // State 1 means a level is being played. The match is finished first, then the first -7
        // opens the pause screen and the second takes its Menu.
        if (GameScreen.state == 1) {
            finishMatch();
            key(-7);
            key(-7);
        }
        ScrameBall.midlet.callMainCanvas();
        // Play is reached from the top, FIRE shows the game, and -3 closes the intro to show the
        // level list.
        keys(-1, 3);
        key(-5);
        key(-3);
    }

    /** Chooses level n in the list by keys and closes the full-screen view that follows. */
    static void startLevel(int n) throws Exception {
        openLevelList();
        // Up ten times returns to level 1, then Down n - 1 times reaches level n, which must
        // already be unlocked.
        keys(-1, 10);
        keys(-2, n - 1);
        key(-5);
        assertEquals(3, GameScreen.state);
        // Left closes the full-screen view, and play begins in state 1.
        key(-3);
        assertEquals(1, GameScreen.state);
        assertEquals(n, intField("currentLevel"));
        assertBoard(n);
    }

    static void assertBoard(int n) {
        // The expected board is read from the same file with the same 12x12 size.
        int[][] level = new LevelLoader().loadLevel("/res/level/level_" + n + ".txt", 12, 12);
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                assertEquals(level[row][col], cell(row, col));
            }
        }
    }

    static int cell(int row, int col) {
        // The TiledLayer takes the column first.
        return GameScreen.board.getLayer().getCell(col, row);
    }

    /**
     * Returns the tile that comes after skip others, in reading order, among those whose value
     * is not notValue: row, col and value; null when there is none.
     */
    static int[] findTile(int notValue, int skip) {
        // Starts at row 1 because row 0 is always empty, as LevelTest checks.
        for (int row = 1; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                // The post-decrement counts matching tiles down, so skip 0 returns the first match
                // and skip 2 the third.
                if (cell(row, col) != 0 && cell(row, col) != notValue && skip-- == 0) {
                    return new int[] {row, col, cell(row, col)};
                }
            }
        }
        return null;
    }

    /** Returns the first tile and the next of its value: row, col, row, col and value. */
    static int[] findPair() {
        int[] first = findTile(0, 0);
        // Walks later tiles in reading order until one has the first tile's value; LevelTest
        // checks that every value comes in pairs.
        for (int skip = 1;; skip++) {
            int[] second = findTile(0, skip);
            if (second[2] == first[2]) {
                return new int[] {first[0], first[1], second[0], second[1], first[2]};
            }
        }
    }

    /** The cursor cannot pass row 1 or column 0, so it is pushed there first. */
    static void moveCursor(int row, int col) throws InterruptedException {
        // Eleven presses up and left reach row 1, column 0 from anywhere on the 12x12 board; the
        // cursor then moves down row - 1 and right col.
        keys(-1, 11);
        keys(-3, 11);
        keys(-2, row - 1);
        keys(-4, col);
    }

    static void touchTile(int row, int col) throws InterruptedException {
        // 2 px inside the cell's top-left corner, so the touch falls within the tile.
        touch(GameScreen.board.getStartX() + col * GameScreen.board.getTileWidth() + 2,
                GameScreen.board.getStartY() + row * GameScreen.board.getTileHeight() + 2);
    }

    /** Draws frames until the match effect has reached the first tile and the match is done. */
    static void finishMatch() throws InterruptedException {
        // Allows up to 30 frames for the effect to arrive.
        for (int i = 0; i < 30 && GameScreen.instance.matchState != 0; i++) {
            frames(1);
        }
        assertEquals(0, GameScreen.instance.matchState);
    }

    /**
     * Matches the pairs by touch until the board is empty, lets the last animal walk off, closes
     * the full-screen view and waits out the level-up screen.
     */
    static void clearBoard() throws Exception {
        // Repeats until no tile is left on the board.
        while (findTile(0, 0) != null) {
            int[] pair = findPair();
            touchTile(pair[0], pair[1]);
            touchTile(pair[2], pair[3]);
            finishMatch();
        }
        // Waits up to 60 frames for the last animal to leave and the full-screen view (state 3) to
        // appear.
        for (int i = 0; i < 60 && GameScreen.state == 1; i++) {
            frames(1);
        }
        assertEquals(3, GameScreen.state);
        frames(1);
        // Closing the view shows the level-up screen (4), which leaves on its own; the loop polls
        // it for up to 5 s.
        key(-3);
        assertEquals(4, GameScreen.state);
        for (int i = 0; i < 50 && GameScreen.state == 4; i++) {
            Thread.sleep(100);
        }
        assertTrue(GameScreen.state != 4);
    }
}
