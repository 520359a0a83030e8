/*
 * Plain stand-in for the phone ad-banner SDK, with only the members that GameScreen calls. It
 * shows no ads: the top and bottom banners are plain bars, and the full-screen ad is a plain panel
 * that the next key or touch closes.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class BannerManager {

    /** Sent to the listener when the full-screen view is closed. */
    public static final int COMMAND_CLOSE = 1;

    private int width;
    private int height;
    private BannerListener listener;
    private boolean topSelected;
    private boolean bottomSelected;
    private boolean fullScreen;
    /** Set once the full-screen view has been drawn; only then may a key or touch close it. */
    private boolean fullScreenDrawn;

    public static BannerManager create(MIDlet midlet, int width, int height, Canvas canvas,
            BannerListener listener, boolean rfwp) {
        BannerManager manager = new BannerManager();
        manager.width = width;
        manager.height = height;
        manager.listener = listener;
        return manager;
    }

    /** Each bar takes 8% of the screen's height. */
    public int getTopHeight() {
        return (height * 8) / 100;
    }

    public int getBottomHeight() {
        return (height * 8) / 100;
    }

    public void paint(Graphics g, int x, int y) {
        g.setColor(0x404040);
        g.fillRect(x, y, width, getTopHeight());
        g.fillRect(x, y + height - getBottomHeight(), width, getBottomHeight());
        g.setColor(0xffff00);
        if (topSelected) {
            g.drawRect(x, y, width - 1, getTopHeight() - 1);
        }
        if (bottomSelected) {
            g.drawRect(x, y + height - getBottomHeight(), width - 1, getBottomHeight() - 1);
        }
    }

    public void select(boolean top, boolean bottom) {
        topSelected = top;
        bottomSelected = bottom;
    }

    public void setFullScreen(boolean on) {
        fullScreen = on;
        if (!on) {
            fullScreenDrawn = false;
        }
    }

    /**
     * Draws the full-screen panel while the view is on, and returns whether it is on.
     */
    public boolean drawFullScreen(Graphics g) {
        if (fullScreen) {
            g.setColor(0x202020);
            g.fillRect(0, 0, width, height);
            fullScreenDrawn = true;
        }
        return fullScreen;
    }

    public void handleKey(int keyCode) {
        close();
    }

    public void handlePointer(int x, int y) {
        close();
    }

    private void close() {
        if (fullScreenDrawn) {
            setFullScreen(false);
            listener.handleCommand(COMMAND_CLOSE);
        }
    }
}
