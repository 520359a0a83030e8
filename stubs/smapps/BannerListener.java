/*
 * Stand-in for the listener interface of the phone ad-banner SDK: GameScreen gets the banner's
 * commands through it.
 */
package smapps;

public interface BannerListener {

    void handleCommand(int c);
}
