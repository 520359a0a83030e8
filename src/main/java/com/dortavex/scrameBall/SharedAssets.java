/*
 * Static holder for the popup background image and the button-image switch, both read by several
 * screens. The static block loads the image once, when the class is loaded, and prints any
 * IOException.
 */
package com.dortavex.scrameBall;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images and settings used by more than one screen. popupBackground is loaded when the class is
 * first used, so before any screen draws it.
 */
public final class SharedAssets {

    public static Image popupBackground;
    /** When false, the screens draw text labels instead of the button images. */
    public static boolean showImageButtons = true;

    static {
        try {
            popupBackground = Image.createImage("/res/game/popup.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
