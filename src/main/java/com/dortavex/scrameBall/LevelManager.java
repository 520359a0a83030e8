/*
 * Draws and drives the level list: paint places each button from top, scrollY and rowHeight, and
 * handleKey, handlePointer and handleDrag change selectedLevel and scrollY using the same
 * geometry. Progress sits in a record store holding one record, the highest unlocked level as
 * decimal text. The static unlockedLevel mirrors that record, so painting and input never reopen
 * the store. Choosing an unlocked level builds its board through LevelLoader and switches
 * GameScreen's shared state, so GameScreen.instance must exist by then.
 */
package com.dortavex.scrameBall;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameScreen;
import unnamed.ImageUtils;

/**
 * The level list that GameScreen shows after its intro, one button a level in a column that may
 * be taller than the screen. Only the unlocked levels can be chosen and started. The highest
 * unlocked level is kept in a record store, so progress survives a restart.
 */
public final class LevelManager {

    private static final String STORE_NAME = "progress";

    /** Counted from 0, so level 1 is 0. */
    public int selectedLevel;

    private int width;
    private int height;
    private int rows;
    private int cols;
    private int levelCount;
    /** The stored progress, read once and kept in step by setUnlockedLevel. */
    private static int unlockedLevel = getUnlockedLevel();
    /** Top of the list; buttons are rowHeight apart and 8 px shorter than that. */
    private int top;
    private int rowHeight;
    private int scrollY;
    private int lastY;

    public LevelManager(int width, int height, int rows, int cols, int levelCount) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.cols = cols;
        this.levelCount = levelCount;
        // On a 320-px screen top is 38 and rowHeight is 40, the numbers LevelTest uses to find a
        // button.
        top = ImageUtils.percent(height, 12);
        rowHeight = height / 8;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    /**
     * Returns the highest unlocked level, 1 when nothing is stored.
     */
    public static int getUnlockedLevel() {
        int level = 1;
        try {
            // true creates the store when it is missing, so a first run finds no records and keeps
            // the default of 1.
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                // Record IDs start at 1, so this is the first and only record, whose bytes are
                // parsed as decimal text.
                level = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return level;
    }

    public static void setUnlockedLevel(int level) {
        byte[] data = String.valueOf(level).getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Overwrites record 1 once it exists instead of adding another, so the store keeps
            // exactly one record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Keeps the cached value that paint and the input handlers compare against in step with
        // what was just written.
        unlockedLevel = level;
    }

    /**
     * The selected level is yellow, unlocked levels blue and locked levels grey.
     */
    public void paint(Graphics g) {
        for (int i = 0; i < levelCount; i++) {
            // Example on a 320-px screen with no scrolling: the third button (i = 2) is at 38 +
            // 2*40 = 118.
            int buttonY = top + scrollY + i * rowHeight;
            if (i == selectedLevel) {
                g.setColor(0xffcc00);
            } else if (i < unlockedLevel) {
                g.setColor(0x3080ff);
            } else {
                g.setColor(0x808080);
            }
            // Buttons span the middle half of the width and leave an 8-px gap before the next row;
            // handlePointer tests the same bounds.
            g.fillRect(width / 4, buttonY, width / 2, rowHeight - 8);
            g.setColor(0);
            g.drawString("Level " + (i + 1), width / 2, buttonY + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Up and Left choose the level before, Down and Right the level after, and FIRE starts the
     * chosen one. The list scrolls to keep the chosen button in the upper half of the screen.
     */
    public void handleKey(int keyCode) {
        // Selection never goes past unlockedLevel - 1, so keys can only reach unlocked levels;
        // with 2 unlocked, the highest index is 1, which is level 2.
        if ((keyCode == -1 || keyCode == -3) && selectedLevel > 0) {
            selectedLevel--;
        } else if ((keyCode == -2 || keyCode == -4) && selectedLevel < unlockedLevel - 1) {
            selectedLevel++;
        } else if (keyCode == -5) {
            startLevel(selectedLevel + 1);
        }
        // Example at height 320: selecting index 4 gives 160 - (38 + 160) = -38, so the list moves
        // up 38 px. Index 3 gives 2, which min clamps to 0. Any offset left by a drag is replaced
        // here.
        scrollY = Math.min(0, height / 2 - (top + selectedLevel * rowHeight));
    }

    /**
     * A touch on an unlocked level's button starts it. y is kept as the start of a drag.
     */
    public void handlePointer(int x, int y) {
        lastY = y;
        // Example with scrollY 0: y 98 gives listY 60, index 1 and 60 % 40 = 20 < 32, which is on
        // level 2's button. y 110 gives a remainder of 32, which falls in the gap and is ignored.
        int listY = y - top - scrollY;
        int index = listY / rowHeight;
        // The listY >= 0 check is needed because integer division rounds toward zero, so a touch
        // just above the list would otherwise give index 0.
        if (listY >= 0 && listY % rowHeight < rowHeight - 8 && index < unlockedLevel
                && x >= width / 4 && x < (width * 3) / 4) {
            selectedLevel = index;
            startLevel(index + 1);
        }
    }

    public void handleDrag(int y) {
        // Moves the list by the finger's travel since the last press or drag; the offset is not
        // bounded here.
        scrollY += y - lastY;
        lastY = y;
    }

    /**
     * Hands the level's board to the game and moves it to its transition state (3): the
     * full-screen view shows, and closing it starts play.
     */
    private void startLevel(int level) {
        // Level numbers are 1-based in the file name, and the board size comes from the cols and
        // rows given to the constructor.
        GameScreen.instance.loadLevel(new LevelLoader().loadLevel(
                "/res/level/level_" + level + ".txt", cols, rows));
        GameScreen.state = 3;
    }
}
