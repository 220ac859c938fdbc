/*
 * Runs a tile-map mini-game. commit reads per-level layouts from a config file, derives the HUD
 * geometry from frames of a GUI sprite sheet, and then either restores a saved run or spawns the
 * first level. onUpdate and paintContents both branch on the inherited currentValue: state 1 is
 * play, where objects update, the camera follows the kind-1 object and a level is scored once no
 * kind-3 object remains; the other values show the pause menu, the level summary, a purchase
 * prompt and result panels. handleEvent receives action ids from those panels, moves between
 * states with setTarget, spawns levels, pays score into the shop balance and saves.
 * saveGame/writeState and loadGame/readState move the run through a record store in one fixed
 * field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MiniGame2 extends Tweener implements Listener {

    /**
     * When true, commit restores the stored run through loadGame instead of spawning level one.
     */
    public static boolean resumeSaved = false;
    /**
     * readState reloads the level map and reads the saved tile values only while this is set;
     * otherwise it stops after the bonus fields and the tile block writeState always appends is
     * left unread.
     */
    public static boolean mapLoaded = false;

    /**
     * levelLabel and scoreLabel are rebuilt by spawnLevel and on resume; the others hold fixed
     * texts or are built when a level is won.
     */
    private static WrappedText levelLabel;
    private static WrappedText scoreLabel;
    private static WrappedText bonusLabel;
    private static WrappedText timeLabel;
    private static WrappedText stageName;
    private static WrappedText recordLabel;
    private static WrappedText summaryText;
    private static WrappedText retryText;
    private static WrappedText menuTitle;

    /**
     * Computed together with levelLabel: centred vertically in the header, and placed horizontally
     * from the label's own first-line width, so both must be recomputed whenever the label
     * changes.
     */
    private static int levelLabelY = 0;
    private static int levelLabelX = 0;

    /**
     * Only refreshed on pointer devices during play: each update clears all four and sets at most
     * one, because the hit tests are chained with else.
     */
    public static boolean button1Pressed = false;
    public static boolean button2Pressed = false;
    public static boolean button3Pressed = false;
    public static boolean button4Pressed = false;

    private static Menu gameMenu = null;

    /**
     * Viewport size passed to loadMap; the viewport starts at y = headerHeight.
     */
    private static int mapViewWidth = 0;
    private static int mapViewHeight = 0;

    /**
     * Heights of GUI frames 0, 2 and 1, used as the header, the pointer-device footer and the
     * keypad footer.
     */
    private static int headerHeight = 0;
    private static int middleHeight = 0;
    private static int footerHeight = 0;

    /**
     * Tiles needed to cover the screen width with frames 0 and 1. The extra tile fills the partial
     * gap at the right edge.
     */
    private static int topTileCount = 0;
    private static int sideTileCount = 0;
    private static int topTileWidth = 0;
    private static int sideTileWidth = 0;
    private static int buttonWidth = 0;
    private static int buttonHeight = 0;

    /**
     * Top-left corners of the four footer buttons, filled in by commit and used both for drawing
     * and for pointer hit tests.
     */
    private static int button1X = 0;
    private static int button1Y = 0;
    private static int button2X = 0;
    private static int button2Y = 0;
    private static int button3X = 0;
    private static int button3Y = 0;
    private static int button4X = 0;
    private static int button4Y = 0;

    /**
     * Life and bonus icons are laid out leftwards from the right screen edge, each iconWidth + 4
     * pixels apart.
     */
    private static int iconWidth = 0;
    private static int iconY = 0;
    private static int firstLifeX = 0;
    private static int secondLifeX = 0;
    private static int thirdLifeX = 0;
    private static int bonusIconX = 0;

    /**
     * Placement of gauge frame 12 in the header; gaugeX is twice the vertical margin gaugeY.
     */
    private static int gaugeX = 0;
    private static int gaugeY = 0;
    private static int gaugeHeight = 0;
    private static int gaugeWidth = 0;
    private static int pointerSpacing = 0;
    private static int lowerRowY = 0;

    private static int centerX = 0;

    /**
     * Bounds of GUI frame 8, which drawHud draws at y = screen height, so the tap test in onUpdate
     * adds the screen height to this rectangle's y.
     */
    private static Rect menuArea;

    /**
     * One sprite reused for every HUD piece. drawHud sets its frame, transform and position before
     * each draw, so no value carries over from one draw to the next.
     */
    private static Sprite tileMap;
    public static Sprite bonusSprite;

    /**
     * Score already held when the run started or resumed. Action 10 pays out only score -
     * scoreBase.
     */
    private static int scoreBase = 0;

    /**
     * Two cell animations drawn over the map. Their cell and start fields are not assigned in this
     * class; paintContents reads them to place and time each animation, and ends it by setting
     * frameIndex to -1.
     */
    public static Sprite overlay;
    public static Sprite wipeSprite;

    public static int overlayCellX = 0;
    public static int overlayCellY = 0;
    public static long overlayStart = 0L;

    public static int wipeCellX = 0;
    public static int wipeCellY = 0;
    public static long wipeStart = 0L;
    /**
     * Per-column start offset and height for the 32 one-pixel columns of the wipe animation.
     */
    public static int[] wipeOffsets = new int[32];
    public static final int[] wipeHeights = new int[32];
    /**
     * Pixel size of one cell animation; set to 32 in commit.
     */
    private static int tileSize = 0;

    /**
     * Set once levelIndex passes the last level, and kept in the save record.
     */
    public static boolean allLevelsDone = false;

    /**
     * Live map objects of the current level: chest contents, the hero, enemies and the randomly
     * spawned kind-5 object.
     */
    public ObjectList sprites = new ObjectList((byte) 3, (byte) 5, 10);

    /**
     * Object count written to or read from the save record.
     */
    private int spriteCount = 0;
    /**
     * Layers times cells, which is the number of tile ints in the save record.
     */
    private static int mapCellCount = 0;

    public static int levelIndex = 0;
    private static int score = 0;

    /**
     * True while the level's single kind-5 spawn has not happened yet. onUpdate clears it after
     * spawning.
     */
    private static boolean spawnPending = true;
    /**
     * Value of elapsedTime at which the pending spawn fires.
     */
    public static int deadline = 0;
    public static long elapsedTime = 0L;
    /**
     * Reset from the config by commit and action 7; drawHud shows at most three of them.
     */
    public static int livesLeft = 0;
    public static boolean levelActive = false;

    /**
     * Chooses the edge the overlay clip shrinks from. 0 moves the left edge right, 1 moves the
     * right edge left, 2 moves the top edge down and 3 moves the bottom edge up. Any other value
     * leaves the overlay unclipped.
     */
    public static int wipeDirection = 0;
    /**
     * Cells in one map layer. Game.tileMap.tiles stores the layers back to back, so layer n of
     * cell c is at c + n * mapSize.
     */
    public static int mapSize = 0;
    public static boolean bonusHidden = false;

    /**
     * Per-level tallies that feed the award computed when a level is cleared. spawnLevel resets
     * them.
     */
    public static int goldCount = 0;
    public static int diamondCount = 0;
    public static int enemyKillCount = 0;

    /**
     * dialog is the level summary shown in state 5; currentMenu is the ActionPanel shown in states
     * 2, 7 and 8.
     */
    private MenuPanel dialog;
    private ActionPanel currentMenu;

    /**
     * Config values read in commit. Every per-level array is indexed by level, and the enemy
     * arrays are jagged, with one row per level.
     */
    private int initialLives;
    private int levelCount;
    public int[] heroX;
    public int[] heroY;
    private int[] enemyTimes;
    private int[] enemyCounts;
    private int[][] enemyXs;
    private int[][] enemyYs;

    /**
     * Does the whole setup and ends in state 1. It must run before any update or paint, because
     * every layout field and every per-level array is filled here.
     */
    @Override
    public final void commit() {
        // A pending world notice is shown once, and its flag is cleared so it is not shown again.
        if (Game.world.noticePending) {
            Game.world.noticePending = false;
            Game.dialogs.showNotice(Strings.NOTICE_MESSAGE);
        }

        score = 0;
        scoreBase = 0;

        // A non-numeric value for any key makes parseInt throw, which aborts the setup before any
        // sprite is loaded.
        IniReader ini = IniReader.load("mini_1.cfg", '=');
        
        Integer.parseInt(ini.get("scoreCrystal"));
        Integer.parseInt(ini.get("scoreGold"));
        initialLives = Integer.parseInt(ini.get("lifes"));
        levelCount = Integer.parseInt(ini.get("levels"));

        heroX = new int[levelCount];
        heroY = new int[levelCount];
        enemyTimes = new int[levelCount];
        enemyCounts = new int[levelCount];
        enemyXs = new int[levelCount][];
        enemyYs = new int[levelCount][];

        // Keys per level n: heron x and heron y hold the start cell, enemyn count sizes the enemy
        // rows, and enemyn x i / enemyn y i hold each enemy's cell.
        for (int level = 0; level < levelCount; level++) {
            heroX[level] = Integer.parseInt(ini.get("hero" + level + "x"));
            heroY[level] = Integer.parseInt(ini.get("hero" + level + "y"));
            enemyTimes[level] = Integer.parseInt(ini.get("enemy" + level + "time"));
            enemyCounts[level] = Integer.parseInt(ini.get("enemy" + level + "count"));

            enemyXs[level] = new int[enemyCounts[level]];
            enemyYs[level] = new int[enemyCounts[level]];

            for (int enemy = 0; enemy < enemyCounts[level]; enemy++) {
                enemyXs[level][enemy] = Integer.parseInt(ini.get("enemy" + level + "x" + enemy));
                enemyYs[level][enemy] = Integer.parseInt(ini.get("enemy" + level + "y" + enemy));
            }
        }

        // Lives are reset on every commit, even on resume; readState then overwrites the value
        // with the saved one.
        livesLeft = initialLives;

        tileMap = new Sprite("mini1_gui_minigame.bin", "mini1_gui_minigame.png");
        bonusSprite = new Sprite("mini1_bonus.bin", "mini1_bonus.png");

        // Two separate instances of the same tileset, so the two cell animations keep their own
        // frame and position.
        overlay = new Sprite("mini_1_tileset.bin", "mini_1_tileset.png");
        wipeSprite = new Sprite("mini_1_tileset.bin", "mini_1_tileset.png");
        tileSize = 32;

        // handleEvent dispatches these item ids: 1 resumes play and 11 shows the notice.
        gameMenu = new Menu(this);
        gameMenu.addItem(Strings.MENU_START, 1);
        gameMenu.addItem(Strings.MENU_OPTIONS, 11);
        gameMenu.showOverlay(Strings.MENU_EXIT, 43, 10);

        menuArea = tileMap.getFrameBounds(8);
        tileMap.getFrameBounds(9);

        menuTitle = WrappedText.fromId(Strings.TITLE_TEXT);
        retryText = WrappedText.fromId(Strings.RETRY_TEXT);
        WrappedText.fromId(Strings.HELP_TEXT);

        stageName = WrappedText.fromId(Strings.STAGE_NAME_TEXT);
        recordLabel = WrappedText.fromId(Strings.RECORD_TEXT);
        WrappedText.fromId(Strings.HINT_TEXT);

        // Frame heights of the GUI sheet decide the header and footer bands and, further down, the
        // map viewport.
        headerHeight = tileMap.getFrameBounds(0).height;
        footerHeight = tileMap.getFrameBounds(2).height;
        middleHeight = tileMap.getFrameBounds(1).height;

        topTileWidth = tileMap.getFrameBounds(0).width;
        // Example: a screen 240 wide with 64-pixel tiles gives 240 / 64 + 1 = 4 tiles, covering
        // 256 pixels.
        topTileCount = Settings.screenRect.width / topTileWidth + 1;

        sideTileWidth = tileMap.getFrameBounds(1).width;
        sideTileCount = Settings.screenRect.width / sideTileWidth + 1;

        gaugeHeight = tileMap.getFrameBounds(12).height;
        gaugeWidth = tileMap.getFrameBounds(12).width;
        // The gauge is centred vertically in the header. Example: header 40 and gauge 20 give
        // gaugeY = 10 and gaugeX = 20.
        gaugeY = (tileMap.getFrameBounds(0).height - gaugeHeight) >> 1;
        gaugeX = gaugeY << 1;
        pointerSpacing = tileMap.getFrameBounds(13).width;

        tileMap.getFrameBounds(0);
        lowerRowY = tileMap.getFrameBounds(0).height >> 1;
        centerX = Settings.screenRect.width >> 1;

        buttonWidth = tileMap.getFrameBounds(4).width;
        buttonHeight = tileMap.getFrameBounds(4).height;

        // Buttons 1 and 2 share one row and mirror each other around the centre. Buttons 3 and 4
        // sit at the centre column, just above and just below the footer's middle line. Example:
        // width 240 and button width 40 give button1X = 120 - 20 - 40 - 5 = 55, button2X = 240 -
        // 55 - 40 = 145 and button3X = 100.
        button1X = (Settings.screenRect.width >> 1) - (buttonWidth >> 1) - buttonWidth - 5;
        button1Y = Settings.screenRect.height - (footerHeight >> 1) - (buttonHeight >> 1);
        button2X = Settings.screenRect.width - button1X - buttonWidth;
        button2Y = button1Y;
        button3X = (Settings.screenRect.width >> 1) - (buttonWidth >> 1);
        button3Y = Settings.screenRect.height - (footerHeight >> 1) - buttonHeight - 2;
        button4X = button3X;
        button4Y = Settings.screenRect.height - (footerHeight >> 1) + 2;

        iconWidth = tileMap.getFrameBounds(14).width;
        iconY = tileMap.getFrameBounds(0).height >> 1;
        // Example: width 240 and icon width 16 give life icons at x = 228, 208 and 188, and the
        // bonus icon at 168.
        firstLifeX = Settings.screenRect.width - (iconWidth >> 1) - 4;
        secondLifeX = firstLifeX - iconWidth - 4;
        thirdLifeX = secondLifeX - iconWidth - 4;
        bonusIconX = thirdLifeX - iconWidth - 4;

        // The viewport height subtracts whichever footer drawHud actually draws for this input
        // type.
        mapViewWidth = Settings.screenRect.width;
        if (Settings.hasPointerInput) {
            mapViewHeight = Settings.screenRect.height - headerHeight - footerHeight + 1;
        } else {
            mapViewHeight = Settings.screenRect.height - headerHeight - middleHeight + 1;
        }

        // readState overwrites this on resume; on a fresh run, spawnLevel starts from level 0.
        levelIndex = 0;
        if (resumeSaved) {
            // Emptied first because readState appends the restored objects to the list.
            sprites.clear();
            loadGame();
            // Payout after a resume then counts only points earned after it.
            scoreBase = score;

            // The same label layout spawnLevel performs, repeated here because spawnLevel is
            // skipped on resume.
            levelLabel = WrappedText.fromIntCached(levelIndex + 1);
            scoreLabel = WrappedText.fromIntCached(score);

            levelLabelY = (headerHeight - levelLabel.getHeight()) >> 1;
            levelLabelX = gaugeX + gaugeWidth - (levelLabel.getLineWidth(0) >> 1);
            centerX = Settings.screenRect.width >> 1;
        } else {
            spawnLevel();
        }

        // Enters play directly.
        jumpTo(1);
    }

    /**
     * Resets the per-level counters and rebuilds the object list from the map file for levelIndex,
     * adding the config's hero and enemies. levelIndex must lie within both levelCount and
     * LEVEL_MAP_FILES. The labels are rebuilt at the end because the level number or the score may
     * have changed.
     */
    private void spawnLevel() {
        // From level index 7 on, spawnPending keeps whatever value it already had.
        if (levelIndex < 7) {
            spawnPending = true;
        }

        MapObject.bonusActive = false;
        goldCount = 0;
        diamondCount = 0;
        enemyKillCount = 0;
        // A new random deadline, drawn by Game.randomInt with bound 120000, is measured against
        // elapsedTime, which restarts at 0.
        deadline = Game.randomInt(120000);
        bonusHidden = false;
        elapsedTime = 0L;

        // The map is placed below the header, and mapSize is taken from the freshly loaded
        // dimensions.
        Game.tileMap.loadMap(Strings.LEVEL_MAP_FILES[levelIndex], 0, headerHeight, mapViewWidth, mapViewHeight);
        mapSize = Game.tileMap.mapCols * Game.tileMap.mapRows;
        sprites.clear();

        // Only the group keyed by the chest file is used. Each entry is an int[] holding a type
        // followed by pixel coordinates, which are divided by 32 to get a cell. Example: {0, 96,
        // 64} becomes a kind-3 object at cell (3, 2); type 4 becomes kind 4, and any other type is
        // ignored.
        for (int layer = 0; layer < Game.tileMap.objectGroups.size; layer++) {
            String fileName = (String) Game.tileMap.objectGroups.keyObjects()[layer];
            if (fileName.equals("mini1_chest.bin")) {
                ObjectList chests = (ObjectList) Game.tileMap.objectGroups.toArray()[layer];
                for (int chestIndex = 0; chestIndex < chests.size; chestIndex++) {
                    int[] data = (int[]) chests.toArray()[chestIndex];
                    if (data[0] == 0) {
                        MapObject gold = new MapObject(3);
                        gold.position.x = data[1] / 32;
                        gold.position.y = data[2] / 32;
                        // With the 1/65536 fraction used by the camera sum in onUpdate, 32768 puts
                        // an object half a tile into its cell: 32 * 32768 / 65536 = 16 pixels.
                        gold.velocity.x = 32768;
                        gold.velocity.y = 32768;
                        sprites.add(gold);
                    } else if (data[0] == 4) {
                        MapObject item = new MapObject(4);
                        item.position.x = data[1] / 32;
                        item.position.y = data[2] / 32;
                        item.velocity.x = 32768;
                        item.velocity.y = 32768;
                        sprites.add(item);
                    }
                }
            }
        }

        // The hero is added after the chest contents, at the config start cell for this level.
        MapObject hero = new MapObject(1);
        hero.position.x = heroX[levelIndex];
        hero.position.y = heroY[levelIndex];
        hero.velocity.x = 32768;
        hero.velocity.y = 32768;
        sprites.add(hero);

        // One kind-2 object is added for each configured enemy of the level.
        for (int enemy = 0; enemy < enemyCounts[levelIndex]; enemy++) {
            MapObject monster = new MapObject(2);
            monster.position.x = enemyXs[levelIndex][enemy];
            monster.position.y = enemyYs[levelIndex][enemy];
            monster.velocity.x = 32768;
            monster.velocity.y = 32768;
            monster.speed = 24576;
            sprites.add(monster);
        }

        levelLabel = WrappedText.fromIntCached(levelIndex + 1);
        scoreLabel = WrappedText.fromIntCached(score);

        levelLabelY = (headerHeight - levelLabel.getHeight()) >> 1;
        levelLabelX = gaugeX + gaugeWidth - (levelLabel.getLineWidth(0) >> 1);
        centerX = Settings.screenRect.width >> 1;
    }

    /**
     * Advances elapsedTime on every call, in every state, and then runs only the branch matching
     * currentValue.
     */
    @Override
    protected final void onUpdate(long delta) {
        elapsedTime += delta;
        // Example: with deadline 45000, the spawn happens on the first update where elapsedTime
        // reaches 45000, and only once per level.
        if (spawnPending && elapsedTime >= deadline) {
            // pick random cells until one has no blocking tile and no object on it
            boolean searching = true;
            while (searching) {
                // The tile values of layers 1 and 2 at the chosen cell are read; a value from 1 to
                // 8 in either layer rejects the cell.
                int cell = Game.randomInt(mapSize);
                int tile = Game.tileMap.tiles[cell + mapSize];
                int tile2 = Game.tileMap.tiles[cell + (mapSize << 1)];

                if ((tile <= 0 || tile > 8) && (tile2 <= 0 || tile2 > 8)) {
                    boolean free = true;
                    // An object occupies cell y * mapCols + x. Example: 20 columns and an object
                    // at (3, 2) give cell 43.
                    for (int index = 0; index < sprites.size; index++) {
                        MapObject obj = (MapObject) sprites.toArray()[index];
                        if (cell == obj.position.y * Game.tileMap.mapCols + obj.position.x) {
                            free = false;
                        }
                    }

                    if (free) {
                        MapObject hamster = new MapObject(5);
                        // The inverse of that mapping: with 20 columns, cell 43 gives x = 3 and y
                        // = 2.
                        hamster.position.x = cell % Game.tileMap.mapCols;
                        hamster.position.y = cell / Game.tileMap.mapCols;
                        hamster.velocity.x = 32768;
                        hamster.velocity.y = 32768;
                        sprites.add(hamster);
                        searching = false;
                    }
                }
            }
            spawnPending = false;
        }

        // State 1 is play.
        if (super.currentValue == 1) {
            // Pointer devices rebuild the button flags from the current press on each update;
            // keypad devices instead pause on select.
            if (Settings.hasPointerInput) {
                button1Pressed = false;
                button2Pressed = false;
                button3Pressed = false;
                button4Pressed = false;

                if (Input.pointerActive) {
                    int pressX = Input.pressPoint.x;
                    int pressY = Input.pressPoint.y;

                    // Every bound is strict, so a press exactly on a button's edge hits nothing.
                    if (pressX > button1X && pressX < button1X + buttonWidth && pressY > button1Y && pressY < button1Y + buttonHeight) {
                        button1Pressed = true;
                    } else if (pressX > button2X && pressX < button2X + buttonWidth && pressY > button2Y && pressY < button2Y + buttonHeight) {
                        button2Pressed = true;
                    } else if (pressX > button3X && pressX < button3X + buttonWidth && pressY > button3Y && pressY < button3Y + buttonHeight) {
                        button3Pressed = true;
                    } else if (pressX > button4X && pressX < button4X + buttonWidth && pressY > button4Y && pressY < button4Y + buttonHeight) {
                        button4Pressed = true;
                    }
                }

                if (Input.pointerDown.pressed) {
                    int tapX = Input.pointerDown.point.x;
                    int tapY = Input.pointerDown.point.y;

                    // The menu frame is drawn at y = screen height, so the screen height is added
                    // to its y here as well.
                    if (tapX >= 0 + menuArea.x && tapX < 0 + menuArea.x + menuArea.width && tapY >= Settings.screenRect.height + menuArea.y && tapY < Settings.screenRect.height + menuArea.y + menuArea.height) {
                        // The tap is consumed so it is not handled a second time after the pause
                        // menu opens.
                        Input.pointerDown.consume();
                        setTarget(4);
                    }
                }
            } else if (Input.selectHeld) {
                setTarget(4);
                Input.clearKeyStates();
            }

            // Each object is updated, and flagged objects are removed. index-- revisits the slot
            // the next object shifted into. An object removed in this pass is still counted as
            // hero or gold for this update.
            int goldLeft = 0;
            MapObject hero = null;
            for (int index = 0; index < sprites.size; index++) {
                MapObject obj = (MapObject) sprites.toArray()[index];
                obj.update(delta);

                if (obj.removed) {
                    sprites.removeAt(index);
                    index--;
                }

                if (obj.kind == 1) {
                    hero = obj;
                }

                if (obj.kind == 3) {
                    goldLeft++;
                }
            }

            // Camera target in pixels: cell * 32 plus the sub-cell fraction. Example: hero at (5,
            // 3) with fractions 32768 gives (176, 112).
            int cameraX = 32 * hero.position.x + 32 * hero.velocity.x / 65536;
            int cameraY = 32 * hero.position.y + 32 * hero.velocity.y / 65536;
            // scroll gets the distance from the current map origin to the origin that would centre
            // the target in the view.
            Game.tileMap.scroll(cameraX - Game.tileMap.viewWidth / 2 - Game.tileMap.mapX, cameraY - Game.tileMap.viewHeight / 2 - Game.tileMap.mapY);

            // The level is won once no kind-3 object is left.
            if (goldLeft == 0) {
                // The time bonus shrinks as time passes. Example: 2 diamonds, 3 gold, 1 kill and
                // elapsedTime 40000 give (20 + 150 + 500 + 50000 / (10 + 40)) / 10 = 1670 / 10 =
                // 167.
                int award = (int) ((diamondCount * 10 + goldCount * 50 + enemyKillCount * 500 + 50000L / (10L + elapsedTime / 1000L)) / 10L);
                score += award;

                bonusLabel = new WrappedText();
                bonusLabel = WrappedText.fromIntCached(award);
                timeLabel = new WrappedText(String.valueOf(elapsedTime / 1000L) + " c.");

                summaryText = new WrappedText(String.valueOf(stageName) + " " + levelLabel);

                // Summary rows: time, gold, diamonds, kills and the award. Its only button sends
                // action 6.
                dialog = new MenuPanel(this, summaryText);
                dialog.addItem(new SliderLabels(new WrappedText("\u0432\u0440\u0435\u043c\u044f"), timeLabel));
                dialog.addItem(new SliderLabels(new WrappedText("\u0437\u043e\u043b\u043e\u0442\u043e"), WrappedText.fromIntCached(goldCount)));
                dialog.addItem(new SliderLabels(new WrappedText("\u0430\u043b\u043c\u0430\u0437\u044b"), WrappedText.fromIntCached(diamondCount)));
                dialog.addItem(new SliderLabels(new WrappedText("\u0443\u0431\u0438\u0442\u043e \u0432\u0440\u0430\u0433\u043e\u0432"), WrappedText.fromIntCached(enemyKillCount)));
                dialog.addItem(new SliderLabels(recordLabel, bonusLabel));

                new WrappedText(Strings.LABEL_BACK);
                dialog.addItem(new FlashButton(new WrappedText(Strings.LABEL_CONTINUE), 6));

                ResourceCache.soundPlayer.play(Strings.SOUND_WIN, 1);
                // State 5 shows the summary, which is then ticked in its own branch.
                setTarget(5);
            }
        } else if (super.currentValue == 5) {
            dialog.tick(delta);
        } else if (super.currentValue == 2) {
            currentMenu.update(delta);
        } else if (super.currentValue == 8) {
            currentMenu.update(delta);
        } else if (super.currentValue == 4) {
            gameMenu.tick(delta);
        } else if (super.currentValue == 6) {
            // The purchase panel is built only on the first update after entering state 6. Its
            // button sends action 5, which buys at price 99 in currency 2.
            if (super.changed) {
                Game.unlockPanel = new MenuPanel(this, WrappedText.fromId(Strings.DIALOG_TITLE));
                Game.unlockPanel.showOverlay(Strings.SHOP_TITLE, 42, 4);

                WrappedText priceText;
                (priceText = new WrappedText(null, "currency.bin")).append(WrappedText.fromId(Strings.CURRENCY_TITLE));
                priceText.append(SmsShop.getInstance().formatPrice(99, 2));
                Game.unlockLabel = new ItemLabel(priceText, 1);
                Game.unlockPanel.addItem(Game.unlockLabel);

                Game.unlockOkButton = new MenuButton(WrappedText.fromId(Strings.LABEL_BACK), WrappedText.fromId(Strings.LABEL_BACK), 5);
                Game.unlockPanel.addItem(Game.unlockOkButton);
            }
            Game.unlockPanel.tick(delta);
        } else if (super.currentValue == 7) {
            currentMenu.update(delta);
        }
    }

    /**
     * Paints by the same state values as onUpdate. States 2, 6 and 7 draw the board and HUD, then
     * a pattern, then their panel on top.
     */
    @Override
    protected final void paintContents(Graphics g) {
        if (super.currentValue == 1) {
            Game.tileMap.paint(g);
            // The overlay runs while frameIndex > 0. After 300 units of elapsedTime it is set to
            // -1, which stops it.
            if (overlay.frameIndex > 0) {
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                overlay.position.x = Game.tileMap.screenX + Game.tileMap.offsetX - Game.tileMap.mapX + 32 * overlayCellX;
                overlay.position.y = Game.tileMap.screenY + Game.tileMap.offsetY - Game.tileMap.mapY + 32 * overlayCellY;

                if (elapsedTime - overlayStart < 300L) {
                    // Example: tileSize 32 and 150 units in give progress 16, so with direction 0
                    // only the right half of the cell stays visible.
                    int progress = (int) (tileSize * (elapsedTime - overlayStart) / 300L);
                    if (wipeDirection == 0) {
                        g.setClip(overlay.position.x + progress, overlay.position.y, tileSize - progress, tileSize);
                    }
                    if (wipeDirection == 1) {
                        g.setClip(overlay.position.x, overlay.position.y, tileSize - progress, tileSize);
                    }
                    if (wipeDirection == 2) {
                        g.setClip(overlay.position.x, overlay.position.y + progress, tileSize, tileSize - progress);
                    }
                    if (wipeDirection == 3) {
                        g.setClip(overlay.position.x, overlay.position.y, tileSize, tileSize - progress);
                    }
                } else {
                    overlay.frameIndex = -1;
                }

                overlay.draw(g);
                // The saved clip is restored so that later drawing is not cut to the cell.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            // The wipe runs only while frameIndex is exactly 0. Reaching 600 units sets it to -1.
            if (wipeSprite.frameIndex == 0) {
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                wipeSprite.position.x = Game.tileMap.screenX + Game.tileMap.offsetX - Game.tileMap.mapX + 32 * wipeCellX;
                wipeSprite.position.y = Game.tileMap.screenY + Game.tileMap.offsetY - Game.tileMap.mapY + 32 * wipeCellY;

                if (elapsedTime - wipeStart < 600L) {
                    // The offset grows from 0 to 64 (two tiles) over 600 units; at 300 it is 32.
                    int offset = (int) ((tileSize << 1) * (elapsedTime - wipeStart) / 600L);
                    // draw the sprite one pixel column at a time, each column sliding down
                    for (int column = 0; column < 32; column++) {
                        // Each column is bounded by a 64-pixel box measured from the sprite top,
                        // minus its skip.
                        int skip = wipeOffsets[column];
                        int height = wipeHeights[column];
                        int y = wipeSprite.position.y + skip + offset;
                        // A column that would run past the box is cut to the remainder, and
                        // dropped once the remainder is negative. Example: skip 0, height 32 and
                        // offset 48 give y = top + 48; top + 80 exceeds top + 64, so height
                        // becomes 16 and the column is drawn.
                        if (y + height <= wipeSprite.position.y + 64 - skip || (height = wipeSprite.position.y + 64 - skip - y) >= 0) {
                            g.setClip(wipeSprite.position.x + column, y, 1, height);
                            wipeSprite.draw(g);
                        }
                    }
                } else {
                    wipeSprite.frameIndex = -1;
                }

                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            // Objects are drawn in list order, so later entries cover earlier ones.
            for (int index = 0; index < sprites.size; index++) {
                MapObject obj = (MapObject) sprites.toArray()[index];
                obj.draw(g);
            }

            // The HUD is drawn after the objects so it covers them, and the two labels go on top
            // of the HUD.
            drawHud(g);
            levelLabel.draw(g, levelLabelX, levelLabelY, 1);
            scoreLabel.draw(g, centerX, levelLabelY, 1);
        } else if (super.currentValue == 4) {
            BackgroundPainter.fillBackground(g);
            gameMenu.paint(g);
        } else if (super.currentValue == 5) {
            dialog.paint(g);
        } else if (super.currentValue == 2) {
            Game.tileMap.paint(g);

            for (int index = 0; index < sprites.size; index++) {
                MapObject obj = (MapObject) sprites.toArray()[index];
                obj.draw(g);
            }

            drawHud(g);
            BackgroundPainter.fillPattern(g);
            currentMenu.paint(g);
        } else if (super.currentValue == 8) {
            BackgroundPainter.fillBackground(g);
            currentMenu.paint(g);
        } else if (super.currentValue == 6) {
            Game.tileMap.paint(g);

            for (int index = 0; index < sprites.size; index++) {
                MapObject obj = (MapObject) sprites.toArray()[index];
                obj.draw(g);
            }

            drawHud(g);
            BackgroundPainter.fillPattern(g);
            Game.unlockPanel.paint(g);
        } else if (super.currentValue == 7) {
            Game.tileMap.paint(g);

            for (int index = 0; index < sprites.size; index++) {
                MapObject obj = (MapObject) sprites.toArray()[index];
                obj.draw(g);
            }

            drawHud(g);
            BackgroundPainter.fillPattern(g);
            currentMenu.paint(g);
        }
    }

    /**
     * Draws every HUD piece from the shared GUI sheet sprite, setting frame, transform and
     * position before each draw.
     */
    private static void drawHud(Graphics g) {
        tileMap.frameIndex = 0;
        tileMap.transform = 0;
        tileMap.position.y = 0;
        // The header strip runs along the top edge.
        for (int index = 0; index < topTileCount; index++) {
            tileMap.position.x = topTileWidth * index;
            tileMap.draw(g);
        }

        // The footer uses frame 2 on pointer devices and frame 1 otherwise, anchored at y = screen
        // height.
        if (Settings.hasPointerInput) {
            tileMap.frameIndex = 2;
        } else {
            tileMap.frameIndex = 1;
        }

        tileMap.transform = 0;
        tileMap.position.y = Settings.screenRect.height;

        for (int index = 0; index < sideTileCount; index++) {
            tileMap.position.x = sideTileWidth * index;
            tileMap.draw(g);
        }

        // The four button frames, 4 to 7, are drawn only when pointer input exists, matching the
        // hit tests in onUpdate.
        if (Settings.hasPointerInput) {
            tileMap.frameIndex = 4;
            tileMap.transform = 0;
            tileMap.position.x = button1X;
            tileMap.position.y = button1Y;
            tileMap.draw(g);

            tileMap.frameIndex = 5;
            tileMap.transform = 0;
            tileMap.position.x = button2X;
            tileMap.position.y = button2Y;
            tileMap.draw(g);

            tileMap.frameIndex = 6;
            tileMap.transform = 0;
            tileMap.position.x = button3X;
            tileMap.position.y = button3Y;
            tileMap.draw(g);

            tileMap.frameIndex = 7;
            tileMap.transform = 0;
            tileMap.position.x = button4X;
            tileMap.position.y = button4Y;
            tileMap.draw(g);
        }

        tileMap.frameIndex = 8;
        tileMap.transform = 0;
        tileMap.position.x = 0;
        tileMap.position.y = Settings.screenRect.height;
        tileMap.draw(g);

        // The left gauge pair: frame 12, then a copy drawn with transform 2 whose x is gaugeX + 2
        // * gaugeWidth - 1.
        tileMap.frameIndex = 12;
        tileMap.position.x = gaugeX;
        tileMap.position.y = gaugeY;
        tileMap.transform = 0;
        tileMap.draw(g);

        tileMap.position.x = -1 + gaugeX + (gaugeWidth << 1);
        tileMap.transform = 2;
        tileMap.draw(g);

        tileMap.position.x = firstLifeX;
        tileMap.position.y = iconY;
        tileMap.transform = 0;

        // Each of the three slots shows frame 15 while that many lives remain, and frame 14
        // otherwise. Example: livesLeft 2 shows 15, 15, 14.
        if (livesLeft > 0) {
            tileMap.frameIndex = 15;
        } else {
            tileMap.frameIndex = 14;
        }

        tileMap.draw(g);

        tileMap.position.x = secondLifeX;
        if (livesLeft >= 2) {
            tileMap.frameIndex = 15;
        } else {
            tileMap.frameIndex = 14;
        }

        tileMap.draw(g);

        tileMap.position.x = thirdLifeX;
        if (livesLeft >= 3) {
            tileMap.frameIndex = 15;
        } else {
            tileMap.frameIndex = 14;
        }

        tileMap.draw(g);

        // Frame 13 is drawn at centerX, at one spacing either side, and at two spacings to the
        // left.
        tileMap.frameIndex = 13;
        tileMap.transform = 0;
        tileMap.position.y = gaugeY;
        tileMap.position.x = centerX;
        tileMap.draw(g);

        tileMap.position.x = centerX - pointerSpacing;
        tileMap.draw(g);

        tileMap.position.x = centerX + pointerSpacing;
        tileMap.draw(g);

        tileMap.position.x = centerX - (pointerSpacing << 1);
        tileMap.draw(g);

        // Frame 12 caps both ends of that row, the right cap again drawn with transform 2.
        tileMap.frameIndex = 12;
        tileMap.position.x = centerX - (pointerSpacing << 1) - gaugeWidth;
        tileMap.draw(g);

        tileMap.position.x = -1 + centerX + (pointerSpacing << 1) + gaugeWidth;
        tileMap.transform = 2;
        tileMap.draw(g);

        // Frame 10 goes on the lower row, starting at the leftmost pointer position.
        tileMap.frameIndex = 10;
        tileMap.position.y = lowerRowY;
        tileMap.position.x = centerX - (pointerSpacing << 1);
        tileMap.draw(g);

        // While the bonus is active and hidden, bonusSprite is drawn with whatever frame and
        // position it already holds.
        if (MapObject.bonusActive) {
            if (!bonusHidden) {
                bonusSprite.frameIndex = 7;
                bonusSprite.position.y = iconY;
                bonusSprite.position.x = bonusIconX;
            }
            bonusSprite.draw(g);
        }
    }

    /**
     * Opens a result panel in state 2. Its left action, 7, restarts from level one with full
     * lives; its right action, 8, saves and leaves.
     */
    public final void showGameOver() {
        currentMenu = new ActionPanel(this, 0);
        currentMenu.setHeader(menuTitle);

        currentMenu.attachLeft(WrappedText.fromId(Strings.LABEL_BACK), 7);
        currentMenu.attachRight(WrappedText.fromId(Strings.LABEL_MENU), 8);

        ResourceCache.soundPlayer.play(Strings.SOUND_START, 1);
        setTarget(2);
    }

    /**
     * Dispatches action ids from menus and panels. The loop exists only so id 9 can continue as id
     * 10; every other branch returns, and an unknown id returns without effect.
     */
    @Override
    public final void handleEvent(Object sender, int actionId) {
        while (true) {
            // Action 1 returns to play without resetting anything.
            if (actionId == 1) {
                setTarget(1);
                return;
            }

            // Action 2 replays the current level from its start.
            if (actionId == 2) {
                spawnLevel();
                setTarget(1);
                return;
            }

            // Action 10 is the payout. Game.world.saveVersion is used as the running total paid
            // from this game; once it reaches 1000 nothing is paid and the flow goes straight to
            // action 3.
            if (actionId == 10) {
                if (Game.world.saveVersion < 1000) {
                    // Example: saveVersion 900, score 350 and scoreBase 100 give 900 + 250 = 1150
                    // > 1000, so only 100 is paid and saveVersion becomes 1000. With saveVersion
                    // 500 the full 250 would be paid.
                    int currentTotal = score + Game.world.saveVersion;
                    int base = scoreBase;

                    // the payout is capped so that the stored total never exceeds 1000
                    if (currentTotal - base > 1000) {
                        WrappedText note = new WrappedText(Strings.CURRENCY_HINT, "currency.bin");
                        note.append(WrappedText.fromIntCached(1000 - Game.world.saveVersion));
                        note.append(new WrappedText(" &0"));

                        SmsShop shop = SmsShop.getInstance();
                        shop.addBalance(1000 - Game.world.saveVersion, 0);

                        currentMenu = new ActionPanel(this, 0);
                        currentMenu.setHeader(note);
                        currentMenu.attachLeft(WrappedText.fromId(Strings.LABEL_BACK), 3);

                        GameScreen world = Game.world;
                        world.saveVersion = 1000;
                        Game.dialogs.showNotice(Strings.SOUND_PURCHASE);
                    } else {
                        // The amount is clamped so that a score below scoreBase pays nothing.
                        int amount = score - scoreBase;
                        if (amount < 0) {
                            amount = 0;
                        }

                        WrappedText note = new WrappedText(Strings.CURRENCY_HINT, "currency.bin");
                        note.append(WrappedText.fromIntCached(amount));
                        note.append(new WrappedText(" &0"));

                        SmsShop.getInstance().addBalance(amount, 0);
                        Game.world.saveVersion += amount;

                        currentMenu = new ActionPanel(this, 0);
                        currentMenu.setHeader(note);
                        currentMenu.attachLeft(WrappedText.fromId(Strings.LABEL_BACK), 3);
                    }
                    // State 8 shows the payout note. Its left button sends action 3.
                    setTarget(8);
                    return;
                }
                handleEvent(null, 3);
                return;
            }

            // Action 11 shows the notice and stays in the current state.
            if (actionId == 11) {
                Game.dialogs.showNotice(Strings.NOTICE_MESSAGE);
                return;
            }

            if (actionId == 3) {
                // A run still in progress is marked active so the next commit can resume it; the -1 left
                // by action 9 after the last level is not.
                if (levelIndex >= 0 && levelIndex < levelCount) {
                    // Action 3 saves, then marks the game finished for the world to continue from.
                    // Clearing mapLoaded makes the next readState skip the tile block.
                    levelActive = true;
                }
                saveGame();
                Game.world.pendingContinue = true;
                mapLoaded = false;
                super.finished = true;
                return;
            }

            // Action 4 restarts the current level, marks the run active, saves, and then pays out
            // through action 10.
            if (actionId == 4) {
                // "Later" replays the won level, so the next one stays behind the unlock, and leaves with the payout.
                spawnLevel();
                levelActive = true;
                saveGame();
                handleEvent(null, 10);
                return;
            }

            if (actionId == 5) {
                // If the price cannot be paid, a purchase is started and the state does not
                // change, so the prompt stays up.
                if (!SmsShop.getInstance().canAfford(99, 2)) {
                    SmsShop.getInstance().startPurchase(99, 2);
                    return;
                }

                // After paying, the license is set and the next level is spawned before saving, so
                // the record holds the new level.
                SmsShop.getInstance().addBalance(-99, 2);
                Game.world.hasLicense = true;
                levelIndex++;
                spawnLevel();
                setTarget(1);
                saveGame();
                return;
            }

            // Action 6 continues after the summary. With the license it advances; without it, it
            // opens the purchase prompt in state 6.
            if (actionId == 6) {
                Game.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                if (Game.world.hasLicense) {
                    // bestMazeLevel keeps the highest level number completed, counting from 1.
                    if (Game.world.bestMazeLevel < levelIndex + 1) {
                        Game.world.bestMazeLevel = levelIndex + 1;
                    }

                    levelIndex++;

                    // Past the last level, the retry panel is shown in state 7. Its button sends
                    // action 9.
                    if (levelIndex >= levelCount) {
                        allLevelsDone = true;
                        levelActive = false;

                        currentMenu = new ActionPanel(this, 0);
                        currentMenu.setHeader(retryText);
                        currentMenu.attachLeft(WrappedText.fromId(Strings.LABEL_BACK), 9);

                        saveGame();
                        setTarget(7);
                        return;
                    }

                    spawnLevel();
                    setTarget(1);
                    return;
                }

                setTarget(6);
                return;
            }

            // Action 7 is a full restart: lives, level, score and payout base are all reset.
            if (actionId == 7) {
                livesLeft = initialLives;
                levelIndex = 0;
                score = 0;
                scoreBase = 0;
                spawnLevel();
                setTarget(1);
                return;
            }

            // Action 8 leaves with the run marked inactive, so no resume state is kept active.
            if (actionId == 8) {
                levelActive = false;
                saveGame();
                Game.world.pendingContinue = true;
                super.finished = true;
                return;
            }

            // Only id 9 reaches the code below.
            if (actionId != 9) {
                return;
            }

            // after the last level the run restarts and goes through the payout step
            levelIndex = -1;
            // Looping again with id 10 pays out for the finished run.
            actionId = 10;
        }
    }

    @Override
    public final void pause() {
        // Only play pauses: a dialog stays up, since resuming from it would show the emptied board.
        if (super.currentValue != 1) {
            return;
        }
        // The pause menu is state 4; its item id 1 resumes play.
        setTarget(4);
    }

    /**
     * Restores the run from record 1 of the store through XorInputStream keyed with
     * Settings.resKey. Any failure sets levelActive to false and keeps whatever readState had
     * already filled in.
     */
    public final void loadGame() {
        RecordStore store = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // The false argument means the store is not created: if it is missing, openRecordStore
            // throws and the catch below handles it.
            store = RecordStore.openRecordStore("rmsMiniGame1", false);
            byte[] recordData = store.getRecord(1);
            bais = new ByteArrayInputStream(recordData);
            dis = new DataInputStream(new XorInputStream(bais, Settings.resKey));
            readState(dis);
        } catch (Exception ex) {
            levelActive = false;
        } finally {
            // Each close is tried separately, so one failure does not stop the others.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
                levelActive = false;
            }

            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ex) {
                levelActive = false;
            }

            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception ex) {
                levelActive = false;
            }

            System.gc();
        }
    }

    /**
     * Reads fields in exactly the order writeState writes them. Any change to one method must be
     * mirrored in the other, or every later field is misread.
     */
    private void readState(DataInputStream dis) throws IOException {
        spriteCount = dis.readInt();
        for (int i = 0; i < spriteCount; i++) {
            // Each object's kind is read first so the constructor can pick the type; the object
            // then reads its own fields.
            MapObject obj = new MapObject(dis.readInt());
            obj.readFrom(dis);
            sprites.add(obj);
        }

        allLevelsDone = dis.readBoolean();
        levelIndex = dis.readInt();
        score = dis.readInt();
        spawnPending = dis.readBoolean();
        deadline = dis.readInt();
        elapsedTime = dis.readLong();
        livesLeft = dis.readInt();
        levelActive = dis.readBoolean();
        MapObject.spawnTime = dis.readLong();
        MapObject.bonusActive = dis.readBoolean();
        MapObject.bonusTime = dis.readLong();

        // loadMap must run before the tile loop, because it sets the dimensions that give the tile
        // count; the saved values then overwrite the freshly loaded tiles.
        if (mapLoaded) {
            Game.tileMap.loadMap(Strings.LEVEL_MAP_FILES[levelIndex], 0, headerHeight, mapViewWidth, mapViewHeight);
            mapSize = Game.tileMap.mapCols * Game.tileMap.mapRows;
            mapCellCount = Game.tileMap.mapLayers * mapSize;
            for (int index = 0; index < mapCellCount; index++) {
                Game.tileMap.tiles[index] = dis.readInt();
            }
        }
    }

    /**
     * Serialises the state into memory, then stores it as record 1 of a store that is created if
     * missing. Any failure becomes a RuntimeException, so a caller sees save errors as unchecked
     * exceptions.
     */
    private void saveGame() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bytes go through EncryptingOutputStream with the same key that loadGame passes to
        // XorInputStream.
        DataOutputStream dos = new DataOutputStream(new EncryptingOutputStream(baos, Settings.resKey));
        RecordStore store = null;
        try {
            writeState(dos);
            byte[] data = baos.toByteArray();
            store = RecordStore.openRecordStore("rmsMiniGame1", true);
            try {
                // setRecord fails when record 1 does not exist yet; addRecord on an empty new
                // store then gives the first id, 1.
                store.setRecord(1, data, 0, data.length);
            } catch (Exception ex) {
                try {
                    store.addRecord(data, 0, data.length);
                } catch (Exception ex2) {
                    throw new RuntimeException("Game.save: can't save to RMS.");
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Game.save: can't save to RMS.");
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }

            try {
                dos.close();
            } catch (Exception ex) {
            }

            try {
                baos.close();
            } catch (Exception ex) {
            }

            System.gc();
        }
    }

    private void writeState(DataOutputStream dos) throws IOException {
        // The object count comes first, then each object, kind first, matching readState.
        spriteCount = Game.miniGame2.sprites.size;
        dos.writeInt(spriteCount);
        for (int index = 0; index < Game.miniGame2.sprites.size; index++) {
            MapObject obj = (MapObject) sprites.toArray()[index];
            dos.writeInt(obj.kind);
            obj.writeTo(dos);
        }

        // These scalar fields follow the objects in the fixed order readState expects.
        dos.writeBoolean(allLevelsDone);
        dos.writeInt(levelIndex);
        dos.writeInt(score);
        dos.writeBoolean(spawnPending);
        dos.writeInt(deadline);
        dos.writeLong(elapsedTime);
        dos.writeInt(livesLeft);
        dos.writeBoolean(levelActive);
        dos.writeLong(MapObject.spawnTime);
        dos.writeBoolean(MapObject.bonusActive);
        dos.writeLong(MapObject.bonusTime);
        // All layers of the tile array are always written, even when the next readState is set to
        // skip them.
        mapCellCount = Game.tileMap.mapLayers * mapSize;
        for (int index = 0; index < mapCellCount; index++) {
            dos.writeInt(Game.tileMap.tiles[index]);
        }
    }
}
