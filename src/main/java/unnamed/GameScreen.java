/*
 * Runs a full-screen tile-matching game on an MIDP canvas as a state machine held in the static
 * state field, driven by paint, key and pointer callbacks plus a 100 ms timer tick. Picking two
 * different cells with equal values clears them: the second cell empties at once, a MatchEffect
 * sprite slides to the first tile, and then paint clears that tile and spawns an AnimalSprite that
 * falls and walks off. paint both draws and advances animation and state, so motion moves one step
 * per repaint. The constructor must finish before painting, because the board, images and sprite
 * arrays are created there.
 */
package unnamed;

import com.dortavex.scrameBall.GameStrings;
import com.dortavex.scrameBall.LevelLoader;
import com.dortavex.scrameBall.LevelManager;
import com.dortavex.scrameBall.ScrameBall;
import com.dortavex.scrameBall.SharedAssets;
import com.dortavex.scrameBall.TextBanner;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.BannerListener;
import smapps.BannerManager;

public final class GameScreen extends Canvas implements GameEventListener, BannerListener {

    /**
     * These are compared against the static state field, whose default of 0 means a fresh game
     * starts in STATE_IDLE. They are per-instance and not final, but the shown code only reads
     * them.
     */
    private int STATE_IDLE = 0;
    private int STATE_PLAYING = 1;
    private int STATE_GAME_OVER = 2;
    private int STATE_TRANSITION = 3;
    private int STATE_LEVEL_UP = 4;
    private int STATE_WIN = 5;
    private int STATE_PAUSED = 6;

    private Image pausedImage;
    private Image resumeImage;


    private int hintsLeft = 3;
    private boolean showIntro;
    private TextBanner banner;

    /**
     * Gains 50 per match, 100 per level advance, and a time bonus after the level-up popup;
     * resetGame zeroes it.
     */
    private int score;
    private LevelManager levelManager;

    /**
     * Static, so it is shared with every GameScreen and is written from paint, the input handlers,
     * tick and handleCommand alike.
     */
    public static int state;
    private int rows;
    private int cols;
    private Timer tickTimer;
    /**
     * Static and replaced by each constructor run; paint, the input handlers and loadLevel all use
     * this one board.
     */
    public static GameBoard board;

    private Image backgroundImage;
    private Image backButtonImage;


    // Layout
    private int screenWidth;
    private int screenHeight;

    private Image spriteSheet;
    private Image gameOverImage;
    private Image levelUpImage;
    private Image menuButtonImage;


    private LevelLoader levelLoader;
    /**
     * Indexed by level number minus one, so level 1 maps to element 0; its ten entries match
     * levelCount.
     */
    private String[] levelPaths = {
        "/res/level/level_1.txt",
        "/res/level/level_2.txt",
        "/res/level/level_3.txt",
        "/res/level/level_4.txt",
        "/res/level/level_5.txt",
        "/res/level/level_6.txt",
        "/res/level/level_7.txt",
        "/res/level/level_8.txt",
        "/res/level/level_9.txt",
        "/res/level/level_10.txt"
    };
    /**
     * Highest level the player may play. It is read from LevelManager at construction and written
     * back through setUnlockedLevel when nextLevel unlocks one.
     */
    private int unlockedLevel = 1;
    private int currentLevel = 1;
    private int[][] levelData;
    private int levelCount = 10;
    public BannerManager softKeys;
    private ScrameBall midlet;
    private boolean levelComplete;
    /**
     * Counts ticks spent in STATE_LEVEL_UP; tick leaves that state when this reaches 20.
     */
    private int levelUpTicks;
    /**
     * Wraps through 1 to 3 with up and down while the game is over or paused; 1 highlights the top
     * soft-key bar and 3 the bottom one.
     */
    private int menuSelection;
    /**
     * Heights of the soft-key bars, taken from softKeys once in the constructor; paint uses
     * bottomInset to stop falling animals above the bottom bar.
     */
    private static int topInset;
    public static int bottomInset;

    /**
     * Set in the constructor to the most recently built screen; paint's effect loop reads
     * matchState and the first-tile fields through it.
     */
    public static GameScreen instance;
    private Image[] numberImages;
    private int pointerX;
    private int pointerY;
    /**
     * Seconds left in the level. tick lowers it by one every 10 ticks of 100 ms, so 300 lasts
     * about five minutes; reaching 0 moves play to STATE_TRANSITION.
     */
    private int timeLeft = 300;
    /**
     * Ten slots each. When every slot is taken, a new animal or effect is simply not created;
     * paint sets an animal's slot back to null once it leaves the screen.
     */
    private AnimalSprite animals[];
    private MatchEffect effects[];
    /**
     * Keyboard cursor cell, with row and column counted from 0; key moves keep the row between 1
     * and rows - 1 and the column between 0 and cols - 1.
     */
    private int cursorRow = 5;
    private int cursorCol = 5;
    /**
     * Values of the first and second picked cells. Starting them different keeps paint's
     * connecting line hidden, and 15 is written back to secondValue whenever a second pick is
     * discarded or a match finishes, which hides the line again.
     */
    private int firstValue = 20;
    private int secondValue = 15;
    /**
     * This is 0 when nothing is picked and 1 after a first pick on a non-empty cell; a second pick
     * always returns it to 0.
     */
    private int clickCount;
    private int firstRow;
    private int firstCol;
    /**
     * Pixel top-left of the first picked tile: the match effect moves until it reaches this point,
     * and the animal spawns here.
     */
    int firstTileY;
    int firstTileX;
    /**
     * This is 0 while waiting for picks, 1 while the match effect slides toward the first tile,
     * and 2 once it arrives, after which paint finishes the match and sets it back to 0. New picks
     * are only taken at 0, and pausing is refused at 1.
     */
    int matchState;
    /**
     * Endpoints of the line paint draws between the two picks; secondDrawX and secondDrawY follow
     * the moving effect, so the line shortens as it travels.
     */
    private int firstDrawX;
    int secondDrawX;
    private int firstDrawY;
    int secondDrawY;
    /**
     * Counts ticks toward the next one-second step of timeLeft.
     */
    private int tickCounter;

    public GameScreen(ScrameBall midlet) {
        // Full-screen mode is switched on before reading getWidth and getHeight, because it
        // changes the canvas size.
        this.setFullScreenMode(true);

        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();

        this.midlet = midlet;
        rows = 12;
        cols = 12;


        banner = new TextBanner();
        // The soft-key manager gets this screen as both of its callback arguments; its bar heights
        // set the insets and the usable height for the intro banner.
        softKeys = BannerManager.create(
                midlet, screenWidth, screenHeight, this, this, ScrameBall.isRFWP);
        topInset = softKeys.getTopHeight();
        bottomInset = softKeys.getBottomHeight();

        // For example, a 320-pixel screen with a 20-pixel top bar and a 30-pixel bottom bar leaves
        // 270, so the banner is 260 high and starts at y 26.
        int usableHeight = screenHeight - (topInset + bottomInset);

        banner.setSize(ImageUtils.percent(screenWidth, 96), usableHeight - 10);
        banner.setPosition(ImageUtils.percent(screenWidth, 2), topInset + 6);

        banner.setText(GameStrings.descriptionText);
        levelManager = new LevelManager(screenWidth, screenHeight, rows, cols, levelCount);
        levelManager.setLevelCount(levelCount);
        showIntro = true;
        unlockedLevel = LevelManager.getUnlockedLevel();
        // An IOException from any load skips the rest of this block, so the board, timer, level
        // loader and sprite arrays are not created; the exception is only printed.
        try {
            spriteSheet = Image.createImage("/res/game/sprite.png");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            // Popup images are scaled to 60% by 20% of the screen, for example 144 by 64 on a 240
            // by 320 screen.
            gameOverImage = ImageUtils.scale(gameOverImage, (screenWidth * 60) / 100, (screenHeight * 20) / 100);
            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = ImageUtils.scale(levelUpImage, (screenWidth * 60) / 100, (screenHeight * 20) / 100);
            menuButtonImage = Image.createImage("/res/menu/back.png");
            // Buttons are scaled to 20% by 12%, and pointerPressed hit-tests the menu and resume
            // buttons against these scaled sizes.
            menuButtonImage = ImageUtils.scale(menuButtonImage, (screenWidth * 20) / 100, (screenHeight * 12) / 100);
            backgroundImage = Image.createImage("/res/game/background.png");
            backgroundImage = ImageUtils.scale(backgroundImage, screenWidth, screenHeight);
            backButtonImage = Image.createImage("/res/game/back.png");
            pausedImage = Image.createImage("/res/game/paused.png");
            pausedImage = ImageUtils.scale(pausedImage, (screenWidth * 60) / 100, (screenHeight * 20) / 100);
            resumeImage = Image.createImage("/res/game/Sresume.png");
            resumeImage = ImageUtils.scale(resumeImage, (screenWidth * 20) / 100, (screenHeight * 12) / 100);
            Font.getFont(Font.FACE_MONOSPACE,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);

            // The board's height stops above the bottom soft-key bar, and it is 12 by 12 to match
            // rows and cols.
            board = new GameBoard(getWidth(),
                    getHeight() - softKeys.getBottomHeight(), cols, rows, 12, this, spriteSheet,10);
            board.setMode(GameBoard.DEFAULT_MODE);
            // Starts the 100 ms tick now; later startTimer calls from paint do nothing while this
            // timer exists.
            startTimer();
            levelLoader = new LevelLoader();
            levelManager = new LevelManager(screenWidth, screenHeight, rows, cols, levelCount);
            numberImages = new Image[4];
            loadNumberImages();
            animals = new AnimalSprite[10];
            effects = new MatchEffect[10];
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Each image loads in its own try, so a missing file leaves only that slot null; files 1.png
     * to 4.png fill slots 0 to 3, scaled to 13% by 10% of the screen.
     */
    private void loadNumberImages() {
        for (int i = 0; i < 4; i++) {
            try {
                numberImages[i] = Image.createImage("/res/game/" + (i + 1) + ".png");

                numberImages[i] = ImageUtils.scale(numberImages[i],
                        (13 * screenWidth) / 100, (10 * screenHeight) / 100);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Clears the board before filling it, and keeps the array in levelData so the pause-to-menu
     * path can load it again.
     */
    public void loadLevel(int[][] level) {
        this.levelData = level;
        board.reset();
        board.setLevel(level);
    }

    /**
     * Draws the background first, then branches on state; besides drawing, this method moves
     * animals and effects one step per call and can change state.
     */
    protected void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (state == STATE_IDLE) {
            // Restarts the tick timer after a pause cancelled it, since leaving a paused game for
            // the menu passes through this state.
            startTimer();
            currentLevel = 1;
            if (showIntro) {
                // Until the first key or tap clears showIntro, the popup and description banner
                // show instead of level selection.
                g.drawImage(SharedAssets.popupBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                banner.paint(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("Press any key / touch", screenWidth / 2, screenHeight - softKeys.getBottomHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);

            } else {

                g.setColor(0xffffff);

                levelManager.paint(g);
            }
            // Every state except STATE_TRANSITION draws the soft-key bars and turns their
            // full-screen mode off; the transition branch turns it on instead.
            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);
            g.drawImage(menuButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (state == STATE_PLAYING) {
            startTimer();

            // Animate animals dropping down, then walking off screen
            for (int i = 0; i < 10; i++) {
                if (this.animals[i] != null) {

                    // Position and frame are applied before painting and then updated for the next
                    // call.
                    this.animals[i].sprite.setPosition(this.animals[i].x, this.animals[i].y);
                    this.animals[i].sprite.setFrame(this.animals[i].frame);
                    this.animals[i].sprite.paint(g);
                    // Check if reached bottom

                    if (this.animals[i].y < this.animals[i].screenHeight
                            - (this.animals[i].images[0].getHeight()
                            + GameScreen.bottomInset + 20)) {
                        // The animal falls 20 pixels per paint until y reaches screenHeight minus
                        // (image height + bottomInset + 20). For example, with a 320-pixel screen,
                        // a 40-pixel image and a 30-pixel inset, it stops once y is 230 or more.
                        this.animals[i].y += 20;
                    } else {
                        // Once landed, the frame steps every second paint and wraps from 3 back to
                        // 0, so frames 0 to 2 cycle.
                        this.animals[i].tickCount++;
                        if (this.animals[i].tickCount % 2 == 0) {
                            this.animals[i].frame++;
                        }
                        if (this.animals[i].frame == 3) {
                            this.animals[i].frame = 0;
                            this.animals[i].tickCount = 0;
                        }

                        // Types 2, 3, 8 and 10 walk right at 15 pixels per paint; every other type
                        // walks left.
                        if (this.animals[i].type == 2
                                || this.animals[i].type == 8
                                || this.animals[i].type == 10
                                || this.animals[i].type == 3) {
                            this.animals[i].x += 15;

                        } else {
                            this.animals[i].x -= 15;

                        }

                    }

                    // Remove if out of screen
                    if (this.animals[i].x < -this.animals[i].width - 10
                            || this.animals[i].x > screenWidth + this.animals[i].width + 10) {
                        // An animal is dropped once it is more than its width plus 10 pixels
                        // beyond either edge; if the board was already cleared, this removal is
                        // what starts STATE_TRANSITION.
                        this.animals[i] = null;
                        if (this.levelComplete == true) {
                            state = this.STATE_TRANSITION;

                        }
                    }
                }
            }
            // Any non-zero cell means the level is not finished; getCell takes the column first.
            // The break leaves only the inner loop, which does not change the result.
            boolean anyLeft = false;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (board.getLayer().getCell(c, r) != 0) {
                        anyLeft = true;
                        break;
                    }
                }
            }
            if (!anyLeft) {
                // Only set here; tick clears it when the level-up popup ends.
                levelComplete = true;
            }
            // Match finished: clear the first tile, drop the effects and spawn an animal

            if (this.matchState == 2) {

                // matchState becomes 2 in the effect loop further down, so this runs on the paint
                // after the effect arrives; the second tile was already emptied when it was
                // picked.
                board.setCell(this.firstCol, this.firstRow, 0);
                for (int i = 0; i < 10; i++) {
                    if (this.effects[i] != null) {

                        // Every effect is dropped, not only the one for this match.
                        this.effects[i] = null;


                    }
                }
                for (int i = 0; i < 10; i++) {
                    if (this.animals[i] == null) {
                        // The animal starts at the first tile's pixel position and uses the
                        // matched value as its type, which decides its walking direction above.
                        this.animals[i] = new AnimalSprite(firstTileX, firstTileY, screenWidth, screenHeight, secondValue);
                        break;
                    }
                }

                // Resetting secondValue makes it differ from firstValue, which hides the
                // connecting line.
                this.secondValue = 15;
                this.matchState = 0;
            }
            // The board is drawn after the animals, so tiles cover them, and before the effects,
            // which stay on top.
            board.draw(g);
            for (int i = 0; i < 10; i++) {

                if (effects[i] != null) {
                    effects[i].sprite.setPosition(effects[i].x, effects[i].y);
                    effects[i].sprite.setFrame(effects[i].frame);
                    effects[i].sprite.paint(g);
                    effects[i].tickCount++;
                    // Effect frames step every 10 paints and cycle through 0 to 2.
                    if (effects[i].tickCount % 10 == 0) {
                        effects[i].frame++;
                    }
                    if (effects[i].frame == 3) {
                        effects[i].frame = 0;
                        effects[i].tickCount = 0;
                    }
                    // While a match is in progress, every live effect moves by its speed per
                    // paint: first vertically until its y equals firstTileY, then horizontally
                    // toward firstTileX, dragging the second line endpoint with it. Reaching both
                    // sets matchState to 2.
                    if (instance.matchState == 1) {

                        if (effects[i].y
                                != instance.firstTileY) {
                            if (effects[i].y
                                    > instance.firstTileY) {
                                effects[i].y
                                        -= effects[i].speed;
                                instance.secondDrawY -= effects[i].speed;
                            } else {
                                effects[i].y
                                        += effects[i].speed;
                                instance.secondDrawY += effects[i].speed;
                            }

                        } else if (effects[i].x
                                != instance.firstTileX) {
                            if (effects[i].x
                                    > instance.firstTileX) {
                                effects[i].x
                                        -= effects[i].speed;
                                instance.secondDrawX -= effects[i].speed;
                            } else {
                                effects[i].x
                                        += effects[i].speed;
                                instance.secondDrawX += effects[i].speed;
                            }
                        } else {

                            instance.matchState = 2;

                        }
                    }
                }
            }
            g.setColor(0xffffff);
            // Score, level and time share one row just below the top soft-key bar, aligned left,
            // centre and right.
            g.drawString("Score:" + score, 0, softKeys.getTopHeight() + 4, Graphics.LEFT | Graphics.TOP);
            g.drawString("Level:" + currentLevel, (screenWidth / 2), softKeys.getTopHeight() + 4, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Time:" + timeLeft, screenWidth, softKeys.getTopHeight() + 4, Graphics.RIGHT | Graphics.TOP);

            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);
            // SharedAssets.showImageButtons chooses between the image button and a text label in
            // the same corner.
            if (SharedAssets.showImageButtons) {
                g.drawImage(menuButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.setColor(0xffffff);
                g.drawString("Back", (screenWidth - 2), screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
            // Draw the cursor rectangle

            drawCursor(g);

            // The line only shows during a match, when both picks hold the same value. One segment
            // runs along the first tile's row from the second pick's column, and the other runs
            // along that column from the moving second endpoint; half the tile height centres both
            // axes.
            if (firstValue == secondValue) {
                g.drawLine(secondDrawX + (board.getTileHeight() / 2),
                        firstDrawY + (board.getTileHeight() / 2),
                        firstDrawX + (board.getTileHeight() / 2),
                        firstDrawY + (board.getTileHeight() / 2));

                g.drawLine(secondDrawX + (board.getTileHeight() / 2),
                        secondDrawY + (board.getTileHeight() / 2),
                        secondDrawX + (board.getTileHeight() / 2),
                        firstDrawY + (board.getTileHeight() / 2));
            }
            // Passing the last level sets this; for example, nextLevel on level 10 makes
            // currentLevel 11.
            if (currentLevel >= levelCount + 1) {
                state = STATE_WIN;
            }
        } else if (state == STATE_TRANSITION) {
            // The soft-key manager takes over the whole screen. Once drawFullScreen returns false,
            // the next state is chosen in the same order as handleCommand: level up if the board
            // was cleared, game over if time ran out, otherwise back to play.
            softKeys.setFullScreen(true);

            if (!softKeys.drawFullScreen(g)) {
                if (levelComplete) {
                    state = STATE_LEVEL_UP;
                    // nextLevel loads the next board while the level-up popup shows, and tick
                    // returns to play after 20 ticks.
                    nextLevel();
                    return;
                }
                if (timeLeft <= 0) {
                    state = STATE_GAME_OVER;
                    // Refilled here so a later game starts with full time.
                    timeLeft = 300;
                    return;
                }
                state = STATE_PLAYING;
            }
            return;

        } else if (state == STATE_GAME_OVER) {
            g.drawImage(SharedAssets.popupBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The back button's top sits at screen centre plus the popup image's full height plus
            // 5, right-aligned 10 pixels from the edge; pointerPressed tests the same rectangle.
            g.drawImage(backButtonImage, screenWidth - 10, ((screenHeight) / 2) + gameOverImage.getHeight() + 5, Graphics.RIGHT | Graphics.TOP);
            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);
        } else if (state == STATE_LEVEL_UP) {
            g.drawImage(SharedAssets.popupBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);

        } else if (state == STATE_WIN) {
            // Uses the same popup and back button layout as game over.
            g.drawImage(SharedAssets.popupBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(backButtonImage, screenWidth - 10, ((screenHeight) / 2) + gameOverImage.getHeight() + 5, Graphics.RIGHT | Graphics.TOP);
            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);

        } else if (state == STATE_PAUSED) {
            g.drawImage(SharedAssets.popupBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.pausedImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            softKeys.paint(g, 0, 0);
            softKeys.setFullScreen(false);
            // Resume sits bottom-left and Menu bottom-right in both forms, and pointerPressed
            // tests taps against the scaled image sizes either way.
            if (SharedAssets.showImageButtons) {
                g.drawImage(this.menuButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawImage(this.resumeImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(0, screenHeight - 15, screenWidth, 15);
                g.setColor(0xffffff);
                g.drawString("Menu", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("Resume", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }

        }

    }

    /**
     * Walks the grid the same way as the hit tests, so the cursor's pixel position is startX +
     * cursorCol * tileW and startY + cursorRow * tileH; only that one tile is outlined.
     */
    private void drawCursor(Graphics g) {
        int startX = board.getStartX();
        int startY = board.getStartY();
        int tileH = board.getTileHeight();
        int tileW = board.getTileWidth();
        int x = startX, y = startY;
        for (int row = 0; row < this.rows; row++) {
            for (int col = 0; col < this.cols; col++) {
                if (row == cursorRow && col == cursorCol) {
                    g.setColor(0xffffff);
                    g.drawRect(x, y, board.getTileWidth(), board.getTileHeight());
                }
                x += tileW;
            }
            y += tileH;
            x = startX;
        }

    }

    /**
     * Advances one level. When the player is on the highest unlocked level, the next one is
     * unlocked. For example, with unlocked and current both 3, both become 4, 4 is stored through
     * setUnlockedLevel and level_4.txt is loaded. Otherwise only currentLevel moves on. Each
     * advance gives 100 points.
     */
    private void nextLevel() {
        if (this.unlockedLevel < levelCount && this.currentLevel == this.unlockedLevel) {

            this.levelManager = new LevelManager(screenWidth, screenHeight, rows, cols, levelCount);
            unlockedLevel++;
            currentLevel++;
            LevelManager.setUnlockedLevel(this.unlockedLevel);
            // Both counters were equal before incrementing, so unlockedLevel - 1 is also the new
            // current level's index.
            levelData = levelLoader.loadLevel(levelPaths[unlockedLevel - 1],
                    cols, rows);
            score += 100;
        } else {

            currentLevel++;
            score += 100;
            // Past the last level nothing new is read and the old levelData is loaded again; paint
            // then sees currentLevel beyond levelCount and switches to STATE_WIN.
            if (currentLevel <= levelCount) {
                levelData = levelLoader.loadLevel(levelPaths[currentLevel - 1],
                        cols, rows);
            }
        }
        // Runs on both paths, so the board is reloaded even when no new file was read.
        loadLevel(levelData);



    }

    /**
     * Clears the score, the time and the line endpoints. Picks, currentLevel and matchState are
     * left to callers; the pause-to-menu path resets clickCount and firstValue itself.
     */
    private void resetGame() {
        this.score = 0;
        this.timeLeft = 300;
        this.secondValue = 15;
        hintsLeft = 20;
        secondDrawY = 0;
        firstDrawY = 0;
        secondDrawX = 0;
        firstDrawX = 0;
    }

    /**
     * The state-specific branch runs first, then the global soft-key branch; after that every key
     * goes to softKeys and a repaint is requested.
     */
    protected void keyPressed(int keyCode) {


        if (state == STATE_PLAYING) {
            if (keyCode == -1) { // Up
                // Keys never take the cursor above row 1. Landing on row 1 highlights the top
                // soft-key bar and row 11 the bottom one, matching the 12-row grid.
                if (cursorRow > 1) {
                    cursorRow--;
                }
                if (cursorRow == 1) {
                    softKeys.select(true, false);
                } else {
                    softKeys.select(false, false);
                }
            } else if (keyCode == -2) { // Down
                if (cursorRow < rows - 1) {
                    cursorRow++;
                }
                if (cursorRow == 11) {
                    softKeys.select(false, true);
                } else {
                    softKeys.select(false, false);
                }
            } else if (keyCode == -3) { // Left
                if (cursorCol > 0) {
                    cursorCol--;
                }
                softKeys.select(false, false);
            } else if (keyCode == -4) { // Right
                if (cursorCol < cols - 1) {
                    cursorCol++;
                }
                softKeys.select(false, false);
            } else if (keyCode == -5) { // FIRE
                // Picks are only taken while no match is animating. The loop walks the grid to
                // find the cursor cell's pixel position for the effect and the line.
                if (this.matchState == 0) {


                    int startX = board.getStartX();
                    int startY = board.getStartY();
                    int tileH = board.getTileHeight();
                    int tileW = board.getTileWidth();
                    int x = startX, y = startY;

                    OUTER:
                    for (int row = 0; row < this.rows; row++) {

                        for (int col = 0; col < this.cols; col++) {

                            if (row == this.cursorRow
                                    && col == this.cursorCol) {

                                this.clickCount++;
                                if (this.clickCount == 1) {
                                    this.firstValue = board.getLayer().getCell(this.cursorCol,
                                            this.cursorRow);

                                    // A first pick on an empty cell (0) is discarded by resetting
                                    // clickCount, though its position is still stored.
                                    if (this.firstValue == 0) {
                                        this.clickCount = 0;
                                    }
                                    this.firstTileY = y;
                                    this.firstDrawY = y;
                                    this.firstTileX = x;
                                    this.firstDrawX = x;
                                    firstRow = row;
                                    firstCol = col;


                                } else if (this.clickCount == 2) {
                                    this.secondValue = board.getLayer().getCell(this.cursorCol,
                                            this.cursorRow);


                                    this.secondDrawX = x;
                                    this.secondDrawY = y;

                                    this.clickCount = 0;

                                    // Picking the same cell twice cancels the pair. A second pick
                                    // with a different value sets firstValue to that value and
                                    // marks secondValue with 15, so no match follows.
                                    if (this.firstRow == row && this.firstCol == col) {
                                        this.secondValue = 15;
                                        break OUTER;
                                    } else if (this.firstValue != this.secondValue) {
                                        this.firstValue = this.secondValue;
                                        this.secondValue = 15;
                                    }
                                }

                                // A match needs equal values, so it only happens on the second
                                // pick. For example, a first 4 and a second 4 clear the second
                                // cell now, set matchState to 1, add 50 and start an effect at
                                // this tile.
                                if (this.firstValue != 0 || this.secondValue != 0) {
                                    if (this.firstValue == this.secondValue) {

                                        board.setCell(this.cursorCol,
                                                this.cursorRow, 0);

                                        System.out.println("inside the collision key pressed==");

                                        this.matchState = 1;
                                        score += 50;
                                        for (int i = 0; i < 10; i++) {
                                            if (this.effects[i] == null) {
                                                this.effects[i] = new MatchEffect(x, y, screenWidth, screenHeight, secondValue);

                                                break;
                                            }
                                        }

                                        // These breaks leave only the column loop; the remaining
                                        // rows are still walked, but no other cell matches the
                                        // cursor.
                                        break;
                                    } else {
                                        this.cursorRow = row;
                                        this.cursorCol = col;

                                    }
                                }
                                break;

                            }
                            x += tileW;
                        }
                        y += tileH;
                        x = startX;
                    }
                }
            } else if (menuSelection == 1) {
            } else if (menuSelection == 2) {

            }
        } else if (state == STATE_IDLE) {
            // The first key only dismisses the intro; later keys go to level selection, and
            // currentLevel follows the zero-based selectedLevel.
            if (showIntro) {
                showIntro = false;

            } else {
                levelManager.handleKey(keyCode);
                currentLevel = levelManager.selectedLevel + 1;
            }
        } else if (state == STATE_TRANSITION) {
            softKeys.handleKey(keyCode);
        } else if (state == STATE_GAME_OVER | state == STATE_PAUSED) {
            if (keyCode == -1) { // Up
                if (this.menuSelection <= 1) {
                    menuSelection = 3;
                } else {
                    menuSelection--;
                }
                if (menuSelection == 1) {
                    softKeys.select(true, false);
                } else if (menuSelection == 2) {
                } else if (menuSelection == 3) {
                    softKeys.select(false, true);
                } else {
                    softKeys.select(false, false);
                }
            } else if (keyCode == -2) { // Down
                if (menuSelection >= 3) {
                    menuSelection = 1;
                } else {
                    menuSelection++;
                }
                if (menuSelection == 1) {
                    softKeys.select(true, false);
                } else if (menuSelection == 2) {
                } else if (menuSelection == 3) {
                    softKeys.select(false, true);
                } else {
                    softKeys.select(false, false);
                }
            }
        }
// Global back
        if (keyCode == -7) {  // Back/Menu
            if (state == STATE_PLAYING) {
                // Pausing is refused while an effect is sliding. Otherwise the timer is cancelled,
                // so tick stops and timeLeft freezes until resume restarts it.
                if (this.matchState != 1) {
                    state = STATE_PAUSED;
                    System.out.println("call logo");
                    if (tickTimer != null) {
                        tickTimer.cancel();
                        tickTimer = null;
                    }
                }
                // Pause timer / logic
            } else if (state == STATE_PAUSED) {
                // Leaving a paused game for the menu loads the current board again, then clears
                // the score, the time and both picks so the next game starts fresh.
                state = STATE_IDLE;
                ScrameBall.midlet.callMainCanvas();
                score = 0;
                currentLevel = 1;
                loadLevel(levelData);
                resetGame();
                clickCount = 0;
                secondValue = 15;
                firstValue = 20;
            } else if (state == STATE_GAME_OVER) {
                // From game over, only the score, the time and the line endpoints are reset before
                // returning to the menu.
                state = STATE_IDLE;
                ScrameBall.midlet.callMainCanvas();
                resetGame();

            } else {
                // In any other state this key just switches back to the main canvas.
                ScrameBall.midlet.callMainCanvas();
            }

        } else if (keyCode == -6) {  // Resume
            // Only a paused game resumes; startTimer creates a new timer because pausing set it to
            // null.
            if (state == STATE_PAUSED) {
                state = STATE_PLAYING;
                startTimer();
            }
            // Resume game
        }
        softKeys.handleKey(keyCode);
        repaint();
    }

    protected void keyReleased(int keyCode) {
    }

    /**
     * Each state check is a separate if, so a state changed earlier in this call is seen by the
     * later checks.
     */
    protected void pointerPressed(int x, int y) {



        if (state == STATE_IDLE) {

            // A tap on the bottom-right menu button acts as the back key and skips level
            // selection.
            if (y > screenHeight - menuButtonImage.getHeight()
                    && y < screenHeight && x > screenWidth - menuButtonImage.getWidth() && x < screenWidth) {
                keyPressed(-7);
                return;
            }
            if (showIntro) {
                showIntro = false;

            } else {
                levelManager.handlePointer(x, y);
                currentLevel = levelManager.selectedLevel + 1;
            }
            softKeys.handlePointer(x, y);
        }
        if (state == STATE_GAME_OVER) {

            // This is the same rectangle as the back button drawn in paint's game-over branch,
            // tested with strict bounds.
            if (y > (((screenHeight) / 2) + gameOverImage.getHeight()) + 5 && y < (((screenHeight) / 2) + gameOverImage.getHeight()) + 5 + backButtonImage.getHeight() && x < (screenWidth - 10) && x > ((screenWidth - 10) - backButtonImage.getWidth())) {
                state = STATE_IDLE;
                ScrameBall.midlet.callMainCanvas();

                this.resetGame();

            }
            softKeys.handlePointer(x, y);

        }
        if (state == STATE_TRANSITION) {
            softKeys.handlePointer(x, y);
        }
        if (state == STATE_PAUSED) {
            // The bottom strip is split by the scaled image widths, with Resume on the left and
            // Menu on the right; other taps go to softKeys.
            if (y > screenHeight - this.resumeImage.getHeight()
                    && y < screenHeight) {
                if (x > 0
                        && x < resumeImage.getWidth()) {
                    keyPressed(-6);
                    return;
                }
                if (x > screenWidth - this.menuButtonImage.getWidth()
                        && x < screenWidth) {
                    keyPressed(-7);
                    return;
                }
            }
            softKeys.handlePointer(x, y);



        }
        if (state == STATE_PLAYING) {
            this.pointerX = x;
            this.pointerY = y;
            // Taps pick tiles only while no match is animating, and tile bounds are inclusive,
            // from x1 to x1 + tileWidth - 1. Selection follows the same rules as the fire key,
            // except that a first pick also moves the cursor to the tapped tile.
            if (this.matchState == 0) {
            int startX = board.getStartX();
            int startY = board.getStartY();
            int tileH = board.getTileHeight();
            int tileW = board.getTileWidth();
            int x1 = startX, y1 = startY;
// Check which tile was clicked
            OUTER:
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.cols; col++) {
                    if (this.pointerX >= x1 && this.pointerX <= x1
                            + board.getTileWidth() - 1 && this.pointerY >= y1
                            && this.pointerY <= y1 + board.getTileHeight() - 1) {


                        this.clickCount++;
                        if (this.clickCount == 1) {
                            this.firstValue = board.getLayer().getCell(col,
                                    row);
                            this.cursorRow = row;
                            this.cursorCol = col;
                            if (this.firstValue == 0) {
                                this.clickCount = 0;
                            }
                            this.firstTileY = y1;
                            this.firstDrawY = y1;
                            this.firstTileX = x1;
                            this.firstDrawX = x1;
                            firstRow = row;
                            firstCol = col;
                        } else if (this.clickCount == 2) {
                            this.secondValue = board.getLayer().getCell(col,
                                    row);


                            this.secondDrawX = x1;
                            this.secondDrawY = y1;

                            this.clickCount = 0;


                            if (this.firstRow == row && this.firstCol == col) {
                                this.secondValue = 15;
                                break OUTER;
                            } else if (this.firstValue != this.secondValue) {
                                this.firstValue = this.secondValue;
                                this.secondValue = 15;
                            }
                        }
                        if (this.firstValue != 0 || this.secondValue != 0) {
                            if (this.firstValue == this.secondValue) {
                                board.setCell(col,
                                        row, 0);
                                this.matchState = 1;
                                score += 50;
                                for (int i = 0; i < 10; i++) {
                                    if (this.effects[i] == null) {
                                        this.effects[i] = new MatchEffect(x1, y1, screenWidth, screenHeight, secondValue);
                                        break;
                                    }
                                }
                                break;
                            } else {
                                this.cursorRow = row;
                                this.cursorCol = col;
                            }
                        }
                        break;
                    }
                    x1 += tileW;
                }

                y1 += tileH;
                x1 = startX;
            }
        }
            // Taps on the top or bottom bar, left of the menu button's width, highlight that bar
            // and pass the tap on; taps anywhere else clear the highlight.
            if (y > 0 && y < softKeys.getTopHeight()) {
                if (x > 0
                        && x < screenWidth - this.menuButtonImage.getWidth()) {
                    softKeys.select(true, false);
                    softKeys.handlePointer(x, y);
                }

            } else if (y > screenHeight - softKeys.getBottomHeight()
                    && y < screenHeight) {
                if (x > 0
                        && x < screenWidth - this.menuButtonImage.getWidth()) {
                    softKeys.select(false, true);
                    softKeys.handlePointer(x, y);
                }
            } else {
                softKeys.select(false, false);
            }
            // The bottom-right menu button pauses through keyPressed(-7), which still refuses
            // while an effect is sliding.
            if (y > screenHeight - menuButtonImage.getHeight()
                    && y < screenHeight && x > screenWidth - menuButtonImage.getWidth() && x < screenWidth) {
                keyPressed(-7);
            }

        }



    }

    protected void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
    }

    /**
     * Only the vertical position reaches the level manager, and only on the idle screen.
     */
    protected void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        if (state == STATE_IDLE) {
            levelManager.handleDrag(y);
        }
    }

    /**
     * Creates a timer only when none exists, running the first tick at once and then every 100 ms.
     * The pause path cancels and nulls it, so the next call starts a new one.
     */
    private void startTimer() {
        if (tickTimer == null) {
            tickTimer = new Timer();
            tickTimer.schedule(new GameTickTask(this), 0, 100);
        }
    }

    public void tick() {
        // The level-up popup lasts 20 ticks, about 2 seconds, then adds (300 - timeLeft) * 10.
        // With 240 seconds left that is 600 points; it is 0 if timeLeft was just refilled to 300.
        if (state == STATE_LEVEL_UP) {
            levelUpTicks++;
            if (levelUpTicks == 20) {
                score += (300 - timeLeft) * 10;
                levelComplete = false;
                state = STATE_PLAYING;
                levelUpTicks = 0;
            }
        }
        // Time only runs in STATE_PLAYING. At 0 the state moves to STATE_TRANSITION, and paint or
        // handleCommand then chooses game over.
        if (state == STATE_PLAYING) {

            tickCounter++;
            if (tickCounter == 10) {
                timeLeft--;
                tickCounter = 0;
            }
            if (timeLeft <= 0) {
                state = STATE_TRANSITION;
            }
        }
    }

    /**
     * Only COMMAND_CLOSE is handled. It chooses the next state like paint's transition branch, but
     * also refills timeLeft before a level up, which makes the level-up bonus in tick 0.
     */
    public void handleCommand(int c) {
        if (c == BannerManager.COMMAND_CLOSE) {
            if (levelComplete) {

                this.state = STATE_LEVEL_UP;
                this.timeLeft = 300;
                nextLevel();
                return;
            }
            if (timeLeft <= 0) {
                this.state = STATE_GAME_OVER;
                this.timeLeft = 300;
                return;
            }
            this.state = STATE_PLAYING;
        }
    }
}
