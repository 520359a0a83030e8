/*
 * End-to-end tests of the main menu through Player: each test returns to the menu, moves the
 * highlight with Up and Down, and opens an item with FIRE. They check which screen is shown,
 * sample screen pixels for the popup colour and text, and catch the privacy URL through a
 * MicroEmulator message listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.display;
import static unnamed.Player.key;
import static unnamed.Player.keys;
import static unnamed.Player.pixel;
import static unnamed.Player.touch;

import com.dortavex.scrameBall.GameStrings;
import com.dortavex.scrameBall.MainCanvas;
import com.dortavex.scrameBall.ScrameBall;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The main menu and the screens it opens.
 */
public class MenuTest {

    /**
     * The colour the tests expect for the popup background at the points they sample.
     */
    private static final int POPUP_COLOUR = 0xe8e0c8;

    @BeforeClass
    public static void start() throws Exception {
        Player.start();
    }

    /** Some pixel in row y, across the popup, is not the popup's colour. */
    private static boolean textInRow(int y) {
        boolean text = false;
        // Columns 10 to 229 cross the popup on the 240-px-wide screen.
        for (int x = 10; x < 230; x++) {
            text |= pixel(x, y) != POPUP_COLOUR;
        }
        return text;
    }

    @Test
    public void playShowsTheIntroAndTheMenuButtonGoesBack() throws Exception {
        ScrameBall.midlet.callMainCanvas();
        // Three Up presses reach Play from any item.
        keys(-1, 3);
        key(-5);
        assertSame(GameScreen.instance, display().getCurrent());
        // Play first shows the intro popup, with text near its top and bottom.
        assertEquals(POPUP_COLOUR, pixel(120, 160));
        assertTrue(textInRow(38));
        assertTrue(textInRow(280));
        // 235, 315 is the bottom-right corner, where the menu button is.
        touch(235, 315);
        assertTrue(display().getCurrent() instanceof MainCanvas);
        key(-5);
        // Opening Play again and closing the intro with Left leaves the game showing, with no
        // popup at the centre.
        key(-3);
        assertSame(GameScreen.instance, display().getCurrent());
        assertNotEquals(POPUP_COLOUR, pixel(120, 160));
        touch(235, 315);
        assertTrue(display().getCurrent() instanceof MainCanvas);
    }

    @Test
    public void instructionsAndAboutShowTheirTextUntilAKey() throws Exception {
        ScrameBall.midlet.callMainCanvas();
        for (int item = 1; item <= 2; item++) {
            keys(-1, 3);
            // After returning to the top, item presses of Down reach Instructions (1) and then
            // About (2).
            keys(-2, item);
            key(-5);
            assertEquals(POPUP_COLOUR, pixel(120, 290));
            // The text is wrapped: its third line starts two font heights below the first.
            assertTrue(textInRow(40 + 2 * Font.getDefaultFont().getHeight()));
            // Any key clears the banner and shows the list again.
            key(-5);
            assertTrue(display().getCurrent() instanceof MainCanvas);
            assertNotEquals(POPUP_COLOUR, pixel(120, 290));
        }
    }

    @Test
    public void privacyPolicyHandsTheUrlToThePlatform() throws Exception {
        final StringBuffer shown = new StringBuffer();
        // The listener collects the text of every message MicroEmulator shows; the test expects
        // the platform request to show the URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.append(text);
            }
        });
        ScrameBall.midlet.callMainCanvas();
        keys(-2, 3);
        key(-5);
        // Polls for up to 50 * 20 ms = 1 s for the message to arrive.
        for (int i = 0; i < 50 && shown.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(shown.toString().indexOf(GameStrings.privacyPolicyUrl) >= 0);
    }
}
