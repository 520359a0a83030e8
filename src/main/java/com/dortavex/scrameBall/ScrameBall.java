/*
 * MIDlet entry point. startApp publishes this instance in the static midlet field, which other
 * screens use for Display and platform requests, then builds the menu canvas once and shows it.
 * callMainCanvas is the way other screens return to the menu.
 */
package com.dortavex.scrameBall;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It opens on the main menu, and the game's screens come back to it through
 * callMainCanvas.
 */
public class ScrameBall extends MIDlet {

    public static ScrameBall midlet;
    /** Handed to the banner manager. */
    public static boolean isRFWP = false;

    private MainCanvas mainCanvas;

    protected void startApp() {
        midlet = this;
        // startApp can run again after a pause, and the null check keeps the same menu and its
        // selection.
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas();
        }
        callMainCanvas();
    }

    public void callMainCanvas() {
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
