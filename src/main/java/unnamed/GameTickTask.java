/*
 * TimerTask bound to one GameScreen. Each run calls tick before repaint, so the frame that is
 * drawn shows the advanced state.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Timer task of GameScreen: each run advances the clocks and then asks for a frame.
 */
final class GameTickTask extends TimerTask {

    private GameScreen screen;

    GameTickTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.tick();
        screen.repaint();
    }
}
