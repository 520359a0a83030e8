/*
 * Full-screen main menu that shows either the four-item list or, while banner is set, a popup with
 * the instructions or about text. Key and pointer handlers change selected or clear banner, then
 * repaint. open acts on selected: Play switches the display to the shared GameScreen, Privacy
 * Policy hands a URL to the platform, and the other two build a TextBanner.
 */
package com.dortavex.scrameBall;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;
import unnamed.ImageUtils;

/**
 * The main menu. Up and Down move the highlight, and FIRE or a touch on an item opens it.
 */
public final class MainCanvas extends Canvas {

    private static final String[] ITEMS = {"Play", "Instructions", "About", "Privacy Policy"};

    private int selected;
    /** The text of Instructions or About while it is shown, else null. */
    private TextBanner banner;
    private int itemHeight;
    private int top;

    public MainCanvas() {
        setFullScreenMode(true);
        // On a 320-px screen each item is 40 px tall.
        itemHeight = getHeight() / 8;
        // This centres the list vertically: (320 - 4*40) / 2 = 80.
        top = (getHeight() - ITEMS.length * itemHeight) / 2;
    }

    protected void paint(Graphics g) {
        g.setColor(0x1e3a28);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The banner is drawn on the centred popup image, and returning here skips the list.
        if (banner != null) {
            g.drawImage(SharedAssets.popupBackground, getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0);
            banner.paint(g);
            return;
        }
        for (int i = 0; i < ITEMS.length; i++) {
            int y = top + i * itemHeight;
            if (i == selected) {
                g.setColor(0xffcc00);
                // The highlight bar spans the middle three quarters of the width and is 4 px
                // shorter than a row.
                g.fillRect(getWidth() / 8, y, (getWidth() * 3) / 4, itemHeight - 4);
                g.setColor(0);
            } else {
                g.setColor(0xffffff);
            }
            g.drawString(ITEMS[i], getWidth() / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * While a text is shown, any key goes back to the menu.
     */
    protected void keyPressed(int keyCode) {
        // Clearing the banner uses up the key, and selected is unchanged, so the menu comes back
        // on the same item.
        if (banner != null) {
            banner = null;
        } else if (keyCode == -1 && selected > 0) {
            selected--;
        } else if (keyCode == -2 && selected < ITEMS.length - 1) {
            selected++;
        } else if (keyCode == -5) {
            open();
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        if (banner != null) {
            banner = null;
        } else if (y >= top && y < top + ITEMS.length * itemHeight) {
            // The range check above keeps this a valid index; for example y 130 gives (130 - 80) /
            // 40 = 1, Instructions.
            selected = (y - top) / itemHeight;
            open();
        }
        repaint();
    }

    /**
     * Play shows the game's one GameScreen, made the first time: each GameScreen starts a timer
     * of its own on the shared static state.
     */
    private void open() {
        if (selected == 0) {
            // Reuses the existing GameScreen.instance when there is one.
            Display.getDisplay(ScrameBall.midlet).setCurrent(GameScreen.instance != null
                    ? GameScreen.instance : new GameScreen(ScrameBall.midlet));
        } else if (selected == 3) {
            try {
                // A ConnectionNotFoundException is printed and the menu stays shown.
                ScrameBall.midlet.platformRequest(GameStrings.privacyPolicyUrl);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            banner = new TextBanner();
            // The box is 90% by 80% of the screen, placed at 5% and 10%, so it is centred: on
            // 240x320 it is 216x256 at 12, 32.
            banner.setSize(ImageUtils.percent(getWidth(), 90), ImageUtils.percent(getHeight(), 80));
            banner.setPosition(ImageUtils.percent(getWidth(), 5), ImageUtils.percent(getHeight(), 10));
            banner.setText(selected == 1 ? GameStrings.instructionsText : GameStrings.aboutText);
        }
    }
}
