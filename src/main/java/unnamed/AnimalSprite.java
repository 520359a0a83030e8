/*
 * Data holder for one freed animal. The constructor loads the image named by type and cuts it into
 * a three-frame Sprite. Position, frame and tickCount are public fields that GameScreen moves and
 * steps, and screenHeight is kept for its walk.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The animal freed by a match. GameScreen drops it from the first tile and then walks it off the
 * screen.
 */
public final class AnimalSprite {

    public Sprite sprite;
    /** images[0] is the strip of 3 frames, /res/animal/type.png. */
    public Image[] images = new Image[1];
    public int x;
    public int y;
    public int width;
    public int type;
    public int frame;
    public int tickCount;
    public int screenHeight;

    public AnimalSprite(int x, int y, int screenWidth, int screenHeight, int type) {
        this.x = x;
        this.y = y;
        this.screenHeight = screenHeight;
        this.type = type;
        try {
            images[0] = Image.createImage("/res/animal/" + type + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each frame is a third of the strip's width at full height; for example a 96-px-wide
        // strip gives 32-px frames.
        width = images[0].getWidth() / 3;
        sprite = new Sprite(images[0], width, images[0].getHeight());
    }
}
