/*
 * Wraps a MIDP TiledLayer built from a strip of tiles. The constructor sizes and centres square
 * cells, setLevel copies a row-first grid into the layer's column-first cells, and reset empties
 * every cell. The getters report the tile size and the grid's corner, so callers can map screen
 * points to cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The grid of tiles. Cell value v from 1 to tileCount shows the v-th tile of the tile image, and
 * 0 is an empty cell.
 */
public final class GameBoard {

    public static final int DEFAULT_MODE = 0;

    private TiledLayer layer;

    /**
     * Tiles are square, the largest that fit cols by rows inside width by height less margin on
     * every side, and the grid is centred in that area. On 240x295 with margin 10 that gives
     * tiles of 18 and the grid's corner at 12, 39.
     */
    public GameBoard(int width, int height, int cols, int rows, int tileCount,
            GameEventListener listener, Image tiles, int margin) {
        // Worked: (240 - 20) / 12 = 18 across and (295 - 20) / 12 = 22 down, and the smaller, 18,
        // is used.
        int tileSize = Math.min((width - 2 * margin) / cols, (height - 2 * margin) / rows);
        // The strip is scaled so that each of the tileCount tiles is tileSize square. TiledLayer
        // numbers tiles from 1, which is why cell value 0 stays empty.
        layer = new TiledLayer(cols, rows,
                ImageUtils.scale(tiles, tileSize * tileCount, tileSize), tileSize, tileSize);
        // Worked: 10 + (220 - 216) / 2 = 12 and 10 + (275 - 216) / 2 = 39.
        layer.setPosition(margin + (width - 2 * margin - cols * tileSize) / 2,
                margin + (height - 2 * margin - rows * tileSize) / 2);
    }

    /**
     * DEFAULT_MODE is the only mode, so there is nothing to switch.
     */
    public void setMode(int mode) {
    }

    public void reset() {
        layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 0);
    }

    /**
     * level is indexed by row first, the layer by column first.
     */
    public void setLevel(int[][] level) {
        for (int row = 0; row < level.length; row++) {
            for (int col = 0; col < level[row].length; col++) {
                // The grid is indexed [row][col], while setCell takes the column first.
                layer.setCell(col, row, level[row][col]);
            }
        }
    }

    public TiledLayer getLayer() {
        return layer;
    }

    public void setCell(int col, int row, int value) {
        layer.setCell(col, row, value);
    }

    public void draw(Graphics g) {
        layer.paint(g);
    }

    public int getTileWidth() {
        return layer.getCellWidth();
    }

    public int getTileHeight() {
        return layer.getCellHeight();
    }

    public int getStartX() {
        return layer.getX();
    }

    public int getStartY() {
        return layer.getY();
    }
}
