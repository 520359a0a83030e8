/*
 * State of the sprite that moves between matched tiles. The constructor scales a three-frame
 * effect strip to the board's tile size, so GameScreen.board must already exist. GameScreen
 * updates x, y, frame and tickCount.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The effect that travels from the second tile of a matched pair to the first. GameScreen moves
 * it and steps its frames.
 */
public final class MatchEffect {

    public Sprite sprite;
    public int x;
    public int y;
    public int frame;
    public int tickCount;
    /**
     * One tile a frame. GameScreen stops the effect only when it lands exactly on the first tile,
     * so the step must divide the tile size.
     */
    public int speed;

    public MatchEffect(int x, int y, int screenWidth, int screenHeight, int value) {
        this.x = x;
        this.y = y;
        int size = GameScreen.board.getTileWidth();
        // A step equal to the tile size always divides it, so the effect lands exactly on the
        // tile.
        speed = size;
        try {
            // The strip is scaled to three tiles wide and one tile high, then cut into square
            // frames.
            sprite = new Sprite(ImageUtils.scale(Image.createImage("/res/game/effect.png"),
                    size * 3, size), size, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
