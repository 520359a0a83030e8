/*
 * Parses a comma-separated text resource byte by byte into a row-first grid of the size the caller
 * gives, building each cell's number from its digits. Cells the file never reaches stay 0.
 */
package com.dortavex.scrameBall;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: one line a row, the cells separated by commas, 0 for an empty cell.
 */
public final class LevelLoader {

    /**
     * Returns the level as int[rows][cols], indexed by row first.
     */
    public int[][] loadLevel(String path, int cols, int rows) {
        int[][] level = new int[rows][cols];
        InputStream in = getClass().getResourceAsStream(path);
        try {
            int row = 0;
            int col = 0;
            int c;
            while ((c = in.read()) != -1) {
                if (c == ',') {
                    col++;
                } else if (c == '\n') {
                    row++;
                    col = 0;
                } else if (c >= '0' && c <= '9') {
                    // Digits build a decimal number in place, so "12" becomes 1 and then 1*10+2 =
                    // 12. Any other byte, such as a space or '\r', is skipped without moving the
                    // column.
                    level[row][col] = level[row][col] * 10 + (c - '0');
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return level;
    }
}
