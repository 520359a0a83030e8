/*
 * One-method contract for the game's periodic clock callback.
 */
package unnamed;

/**
 * Receives the game clock. GameTickTask calls tick every 100 ms.
 */
public interface GameEventListener {

    void tick();
}
