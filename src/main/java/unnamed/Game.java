/*
 * Holds the game's shared screens, input and HUD objects and sprites in static fields, creating
 * them when the class is first used, along with utilities the rest of the game calls. Grid
 * positions are FixedVectors whose type picks a layer: type 0 is checked against floorMask (33 by
 * 20) and type 1 against roadMask (43 by 13). The walkability, random-cell and pair-lookup helpers
 * read these masks and the pair tables, which start null or empty. The camera helpers turn a
 * position into pixels on the world screen and scroll the tile map until it stops moving. Strings
 * are serialized as an int length, with -1 for null, followed by 16-bit chars, and checked
 * exceptions are rethrown unchecked through rethrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import phone.Midlet;

public final class Game {
    /**
     * Seeded with the current time and read only by randomInt.
     */
    private static Random random;
    /**
     * Set once while the class loads, and true only when both resources can be opened and read to
     * the end.
     */
    public static boolean humanSpritesLoaded;
    public static boolean dogSpritesLoaded;
    public static DogSession dogSession;
    public static Hud hud;
    public static WanderingSprite trainingGame;
    public static InputHandler inputHandler;

    public static ItemShopScreen itemShop;
    /**
     * Not assigned in the static block, so buildFrameShape, updateCamera and focusOn need it set
     * before they run.
     */
    public static TileMap tileMap;
    public static Clock shopCategories;
    public static ItemShopScreen itemShopAlt;
    public static MenuScreen commandMenu;
    public static MapMenuScreen mapMenu;
    public static GameCanvas gameCanvas;
    public static GameScreen world;
    public static MedalRankingActivity rankingScreen;
    public static MiniGame2 miniGame2;
    public static MiniGame miniGame;
    public static Dialogs dialogs;
    public static OptionsScreen optionsScreen;
    
    public static MenuPanel panelA;
    public static ScrollBar scrollBar;
    public static ItemLabel labelA;
    public static ItemRow itemRow;
    public static Button buttonA;
    public static ScrollList scrollList;
    public static Gauge gauge;
    public static MenuButton menuButton;
    public static MenuPanel panelB;
    public static Button buttonB;
    public static ItemLabel labelB;
    public static MenuButton unlockOkButton;
    public static Villager villagerToRemove;
    public static Sprite dogOverlaySprite;
    public static Button buttonC;
    public static MenuPanel panelC;
    public static ItemLabel unlockLabel;
    public static Sprite dogMarkerSprite;
    public static Sprite dogSprite;
    public static Button buttonD;
    public static MenuPanel panelD;
    public static Sprite smileySprite;
    public static Button buttonE;
    public static MenuPanel unlockPanel;
    public static Sprite dogCommandSprite;
    public static Button buttonF;
    public static Sprite signSprite;
    public static Button buttonG;
    public static Sprite iconSprite;
    public static Sprite smileySpriteAlt;
    public static Sprite iconShopSprite;
    private static Sprite trajectorySprite;
    public static Sprite lakeSprite;
    public static Sprite lakeSpriteAlt;
    public static Sprite fridgeSprite;
    public static Sprite fridgeSpriteAlt;
    public static Sprite ingameGuiSprite;
    public static Sprite statisticsSprite;
    public static Sprite doorSprite;
    public static Sprite doorSpriteAlt;
    /**
     * Compared with a position's type in focusOn, so the camera follows only targets on this
     * layer.
     */
    public static int selectedLayer;
    /**
     * Indexed [x][y] for layer 0, with x below 33 and y below 20; it stays null until assigned,
     * and randomizeCell and isWalkable read it.
     */
    public static boolean[][] floorMask;
    /**
     * Indexed [x][y] for layer 1, with x below 43 and y below 13; it starts null like floorMask.
     */
    public static boolean[][] roadMask;
    /**
     * Holds pairs stored back to back, entries 2i and 2i+1; it starts empty, so isLinked returns
     * false until the array is replaced.
     */
    public static FixedVector[] linkPairs;
    public static FixedVector[] bridgePairs;
    
    static {
        random = new Random(System.currentTimeMillis());
        // Each check reads a whole resource, so loading this class reads all four files once.
        Game.humanSpritesLoaded = (resourceExists("male_00.act") && resourceExists("female_00.act"));
        Game.dogSpritesLoaded = (resourceExists("dog_male.png") && resourceExists("dog_female.png"));
        Game.dogSession = new DogSession();
        Game.hud = new Hud();
        Game.trainingGame = new WanderingSprite();
        Game.inputHandler = new InputHandler();
        Game.itemShop = new ItemShopScreen();
        Game.shopCategories = new Clock();
        Game.itemShopAlt = new ItemShopScreen();
        Game.commandMenu = new MenuScreen();
        Game.mapMenu = new MapMenuScreen();
        Game.gameCanvas = new GameCanvas();
        Game.world = new GameScreen();
        Game.rankingScreen = new MedalRankingActivity();
        Game.miniGame2 = new MiniGame2();
        Game.miniGame = new MiniGame();
        Game.dialogs = new Dialogs();
        Game.optionsScreen = new OptionsScreen();
        Game.scrollBar = null;
        Game.itemRow = null;
        Game.buttonA = null;
        Game.menuButton = null;
        Game.dogOverlaySprite = new Sprite("", "");
        Game.buttonC = null;
        Game.dogMarkerSprite = new Sprite("", "");
        Game.dogSprite = new Sprite("", "");
        Game.buttonD = null;
        Game.smileySprite = new Sprite("smiley.bin", "smiley.png");
        Game.buttonE = null;
        Game.dogCommandSprite = new Sprite("dog_commands.bin", "dog_commands.png");
        Game.buttonF = null;
        Game.signSprite = new Sprite("signs.bin", "signs.png");
        Game.buttonG = null;
        Game.iconSprite = new Sprite("icons.bin", "icons.png");
        Game.smileySpriteAlt = new Sprite("smiley.bin", "smiley.png");
        Game.iconShopSprite = new Sprite("icons_shop.bin", "icons_shop.png");
        // Given a data file but a null image name; buildFrameShape reads only its frame and part
        // tables.
        Game.trajectorySprite = new Sprite("trajectory.bin", null);
        Game.lakeSprite = new Sprite("lake.bin", "lake.png");
        Game.lakeSpriteAlt = new Sprite("lake.bin", "lake.png");
        Game.fridgeSprite = new Sprite("fridge.bin", "fridge.png");
        Game.fridgeSpriteAlt = new Sprite("fridge.bin", "fridge.png");
        Game.ingameGuiSprite = new Sprite("ingame_gui.bin", "ingame_gui.png");
        new Sprite("purse.bin", "purse.png");
        Game.statisticsSprite = new Sprite("statistics.bin", "statistics.png");
        Game.doorSprite = new Sprite("door.bin", "door.png");
        Game.doorSpriteAlt = new Sprite("door.bin", "door.png");
        Game.selectedLayer = 0;
        Game.floorMask = null;
        Game.roadMask = null;
        Game.linkPairs = new FixedVector[0];
        // Four entries form two pairs for isBridged: entries 0 and 1, and entries 2 and 3.
        Game.bridgePairs = new FixedVector[] {
            new FixedVector(0, 18, 6), new FixedVector(0, 18, 16), new FixedVector(0, 22, 16), new FixedVector(1, 3, 6)
        };
    }
    
    /**
     * The unsigned shift clears the sign bit, so the value is 0 to 2^31-1 and the remainder lies
     * in 0..limit-1; for limit 33 the result is 0..32. A limit of zero throws ArithmeticException.
     */
    public static int randomInt(final int limit) {
        return (Game.random.nextInt() >>> 1) % limit;
    }
    
    /**
     * Draws random cells in the ranges of the cell's layer until it lands on a true entry of that
     * layer's mask. The type must be 0 or 1, and the matching mask must be loaded and hold at
     * least one true cell for the loop to end.
     */
    public static void randomizeCell(final FixedVector cell) {
        do {
            if (cell.type == 0) {
                cell.x = randomInt(33);
                cell.y = randomInt(20);
            }
            else if (cell.type == 1) {
                cell.x = randomInt(43);
                cell.y = randomInt(13);
            }
        } while ((cell.type != 0 || !Game.floorMask[cell.x][cell.y]) && (cell.type != 1 || !Game.roadMask[cell.x][cell.y]));
    }
    
    /**
     * The bounds are tested before the mask lookup, so an off-map cell returns false instead of
     * throwing; any type other than 0 or 1 is never walkable.
     */
    public static boolean isWalkable(final FixedVector cell) {
        return (cell.type == 0 && cell.x >= 0 && cell.x < 33 && cell.y >= 0 && cell.y < 20 && Game.floorMask[cell.x][cell.y]) || (cell.type == 1 && cell.x >= 0 && cell.x < 43 && cell.y >= 0 && cell.y < 13 && Game.roadMask[cell.x][cell.y]);
    }
    
    public static boolean isLinked(final FixedVector first, final FixedVector second) {
        boolean found = false;
        for (int i = 0; i < Game.linkPairs.length >> 1; ++i) {
            final FixedVector pairStart = Game.linkPairs[i << 1];
            final FixedVector pairEnd = Game.linkPairs[(i << 1) + 1];
            // A pair matches in either order, and only type, x and y are compared, so fractions
            // are ignored.
            if ((first.type == pairStart.type && first.x == pairStart.x && first.y == pairStart.y && second.type == pairEnd.type && second.x == pairEnd.x && second.y == pairEnd.y) || (first.type == pairEnd.type && first.x == pairEnd.x && first.y == pairEnd.y && second.type == pairStart.type && second.x == pairStart.x && second.y == pairStart.y)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Works the same way as isLinked, but searches the fixed bridgePairs table.
     */
    public static boolean isBridged(final FixedVector first, final FixedVector second) {
        boolean found = false;
        for (int i = 0; i < Game.bridgePairs.length >> 1; ++i) {
            final FixedVector pairStart = Game.bridgePairs[i << 1];
            final FixedVector pairEnd = Game.bridgePairs[(i << 1) + 1];
            if ((first.type == pairStart.type && first.x == pairStart.x && first.y == pairStart.y && second.type == pairEnd.type && second.x == pairEnd.x && second.y == pairEnd.y) || (first.type == pairEnd.type && first.x == pairEnd.x && first.y == pairEnd.y && second.type == pairStart.type && second.x == pairStart.x && second.y == pairStart.y)) {
                found = true;
                break;
            }
        }
        return found;
    }

    
    /**
     * Returns false only when all four comparisons agree, meaning both coordinates are below both
     * bounds or neither is. For example, x=5, y=15 with bounds 10 and 20 gives 1,1,0,1, which is
     * mixed, so the result is true; x=25, y=30 gives all zeros, so the result is false.
     */
    public static boolean isStraddling(final float x, final float y, final float minBound, final float maxBound) {
        final int xBelowMin = (x < minBound) ? 1 : 0;
        final int xBelowMax = (x < maxBound) ? 1 : 0;
        final int yBelowMin = (y < minBound) ? 1 : 0;
        final int yBelowMax = (y < maxBound) ? 1 : 0;
        return !((xBelowMin != 0 && xBelowMax != 0 && yBelowMin != 0 && yBelowMax != 0) || (xBelowMin == 0 && xBelowMax == 0 && yBelowMin == 0 && yBelowMax == 0));
    }
    
    /**
     * Prepends '0' until the length reaches width, so "7" with width 3 becomes "007"; text already
     * that long comes back unchanged in content.
     */
    public static String padLeft(final String text, final boolean flag1, final boolean flag2, final int width, final char fill) {
        String result = new String(text);
        while (result.length() < width) {
            result = '0' + result;
            if (result.length() < width) {}
        }
        return result;
    }
    
    /**
     * Turns one trajectory frame into a list of positions at cell (0,0), one per part, whose
     * fractions give each part's offset from the frame's anchor point in 16.16 tile units. An
     * out-of-range frame index throws ArrayIndexOutOfBoundsException.
     */
    public static ObjectList buildFrameShape(final int frame) {
        // The sprite's tables load lazily on the first call and are reused afterwards.
        if (Game.trajectorySprite.data == null) {
            Game.trajectorySprite.initData();
        }
        int pointX = 0;
        int pointY = 0;
        byte[] byteInfo = null;
        short[] shortInfo = null;
        int[] intInfo = null;
        int infoLength = 0;
        // Type codes give the element width of each table: 1 for byte, 2 for short, 3 for int; any
        // other code throws.
        if (Game.trajectorySprite.data.framesPointBaseXType == 1) {
            pointX = ((byte[])Game.trajectorySprite.data.framesPointBaseX)[frame];
        }
        else if (Game.trajectorySprite.data.framesPointBaseXType == 2) {
            pointX = ((short[])Game.trajectorySprite.data.framesPointBaseX)[frame];
        }
        else {
            if (Game.trajectorySprite.data.framesPointBaseXType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "framesPointBaseXType " + Game.trajectorySprite.data.framesPointBaseXType + " not supported.");
            }
            pointX = ((int[])Game.trajectorySprite.data.framesPointBaseX)[frame];
        }
        if (Game.trajectorySprite.data.framesPointBaseYType == 1) {
            pointY = ((byte[])Game.trajectorySprite.data.framesPointBaseY)[frame];
        }
        else if (Game.trajectorySprite.data.framesPointBaseYType == 2) {
            pointY = ((short[])Game.trajectorySprite.data.framesPointBaseY)[frame];
        }
        else {
            if (Game.trajectorySprite.data.framesPointBaseYType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "framesPointBaseYType " + Game.trajectorySprite.data.framesPointBaseYType + " not supported.");
            }
            pointY = ((int[])Game.trajectorySprite.data.framesPointBaseY)[frame];
        }
        // For info types 1, 2 and 3 each part takes four entries, and type 4 packs a part into a
        // single int; infoLength counts entries, not parts.
        if (Game.trajectorySprite.data.framesInfoType == 1) {
            final byte[] frameBytes = ((byte[][])Game.trajectorySprite.data.framesInfo)[frame];
            byteInfo = frameBytes;
            infoLength = frameBytes.length;
        }
        else if (Game.trajectorySprite.data.framesInfoType == 4) {
            final int[] frameInts = ((int[][])Game.trajectorySprite.data.framesInfo)[frame];
            intInfo = frameInts;
            infoLength = frameInts.length;
        }
        else if (Game.trajectorySprite.data.framesInfoType == 2) {
            final short[] frameShorts = ((short[][])Game.trajectorySprite.data.framesInfo)[frame];
            shortInfo = frameShorts;
            infoLength = frameShorts.length;
        }
        else {
            if (Game.trajectorySprite.data.framesInfoType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "framesInfoType " + Game.trajectorySprite.data.framesInfoType + " not supported.");
            }
            final int[] frameInts = ((int[][])Game.trajectorySprite.data.framesInfo)[frame];
            intInfo = frameInts;
            infoLength = frameInts.length;
        }
        final ObjectList shape = new ObjectList((byte)3, (byte)5, 10);
        int infoPos = 0;
        while (infoPos < infoLength) {
            int partX = 0;
            int partY = 0;
            if (Game.trajectorySprite.data.framesInfoType == 1) {
                // the first two entries of each part record are skipped
                ++infoPos;
                ++infoPos;
                partX = byteInfo[infoPos++];
                partY = byteInfo[infoPos++];
            }
            else if (Game.trajectorySprite.data.framesInfoType == 4) {
                // The x coordinate sits in bits 9-17 and y in bits 0-8, each 0..511; packed 5140
                // gives x 10 and y 20.
                final int packed = intInfo[infoPos++];
                partX = (packed >>> 9 & 0x1FF);
                partY = (packed & 0x1FF);
            }
            else if (Game.trajectorySprite.data.framesInfoType == 2) {
                ++infoPos;
                ++infoPos;
                partX = shortInfo[infoPos++];
                partY = shortInfo[infoPos++];
            }
            else {
                if (Game.trajectorySprite.data.framesInfoType != 3) {
                    throw new RuntimeException(Game.trajectorySprite.name + ", " + "framesInfoType " + Game.trajectorySprite.data.framesInfoType + " not supported.");
                }
                ++infoPos;
                ++infoPos;
                partX = intInfo[infoPos++];
                partY = intInfo[infoPos++];
            }
            // These checks only validate the part-table type codes; the part tables themselves are
            // not read here.
            if (Game.trajectorySprite.data.partsXType != 1 && Game.trajectorySprite.data.partsXType != 2 && Game.trajectorySprite.data.partsXType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "partsXType " + Game.trajectorySprite.data.partsXType + " not supported.");
            }
            if (Game.trajectorySprite.data.partsYType != 1 && Game.trajectorySprite.data.partsYType != 2 && Game.trajectorySprite.data.partsYType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "partsYType " + Game.trajectorySprite.data.partsYType + " not supported.");
            }
            if (Game.trajectorySprite.data.partsWType != 1 && Game.trajectorySprite.data.partsWType != 2 && Game.trajectorySprite.data.partsWType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "partsWType " + Game.trajectorySprite.data.partsWType + " not supported.");
            }
            if (Game.trajectorySprite.data.partsHType != 1 && Game.trajectorySprite.data.partsHType != 2 && Game.trajectorySprite.data.partsHType != 3) {
                throw new RuntimeException(Game.trajectorySprite.name + ", " + "partsHType " + Game.trajectorySprite.data.partsHType + " not supported.");
            }
            final FixedVector cell = new FixedVector();
            cell.x = 0;
            cell.y = 0;
            // Shift binds looser than minus, so the difference is shifted first. With partX 40,
            // pointX 24 and tileSize 16, this gives (16<<16)/16 = 65536, which is exactly one
            // tile.
            cell.xFraction = (partX - pointX << 16) / Game.tileMap.tileSize;
            cell.yFraction = (partY - pointY << 16) / Game.tileMap.tileSize;
            shape.add(cell);
        }
        return shape;
    }
    
    /**
     * Writes an int length, -1 for null, then each char as two bytes; "ab" takes 8 bytes in all.
     * Lengths above 1,000,000 are refused, matching the limit readString enforces.
     */
    public static void writeString(final DataOutputStream stream, final String text) {
        try {
            if (text == null) {
                stream.writeInt(-1);
            }
            else {
                if (text.length() > 1000000) {
                    throw new Exception("String length too long (" + text.length() + ").");
                }
                stream.writeInt(text.length());
                for (int i = 0; i < text.length(); ++i) {
                    stream.writeChar((int)text.charAt(i));
                }
            }
        }
        catch (Throwable throwable) {
            // Any failure, including IOException, leaves as the original throwable without being
            // declared.
            throw rethrow(throwable);
        }
    }
    
    /**
     * Reverses writeString: a length of -1 gives null, and a length above 1,000,000 is refused.
     * Any other negative length skips the loop and returns an empty string.
     */
    public static String readString(final DataInputStream stream) {
        try {
            final StringBuffer buffer = new StringBuffer();
            int length;
            if ((length = stream.readInt()) > 1000000) {
                throw new Exception("String length too long (" + length + ").");
            }
            if (length == -1) {
                return null;
            }
            for (int i = 0; i < length; ++i) {
                buffer.append(stream.readChar());
            }
            return buffer.toString();
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    /**
     * Scrolls the tile map by the camera's offset from the view centre, then reports whether mapX
     * or mapY actually changed.
     */
    public static boolean updateCamera() {
        final int oldX = Game.tileMap.mapX;
        final int oldY = Game.tileMap.mapY;
        int dx = 0;
        int dy = 0;
        // Both branches give the same offset from the centre, and when the camera is already
        // centred the offset stays 0.
        if (Game.world.cameraX - Game.tileMap.mapX > Game.tileMap.viewWidth >> 1) {
            dx = Game.world.cameraX - Game.tileMap.mapX - (Game.tileMap.viewWidth >> 1);
        }
        else if (Game.world.cameraX - Game.tileMap.mapX < Game.tileMap.viewWidth >> 1) {
            dx = Game.world.cameraX - Game.tileMap.mapX - (Game.tileMap.viewWidth >> 1);
        }
        if (Game.world.cameraY - Game.tileMap.mapY > Game.tileMap.viewHeight >> 1) {
            dy = Game.world.cameraY - Game.tileMap.mapY - (Game.tileMap.viewHeight >> 1);
        }
        else if (Game.world.cameraY - Game.tileMap.mapY < Game.tileMap.viewHeight >> 1) {
            dy = Game.world.cameraY - Game.tileMap.mapY - (Game.tileMap.viewHeight >> 1);
        }
        Game.tileMap.scroll(dx, dy);
        final int newX = Game.tileMap.mapX;
        final int newY = Game.tileMap.mapY;
        return oldX != newX || oldY != newY;
    }
    
    /**
     * Converts the target's cell plus its 16.16 fraction into pixel camera coordinates, then
     * scrolls until the map stops moving. A target on any other layer leaves the camera alone.
     */
    public static void focusOn(final FixedVector target) {
        if (Game.selectedLayer == target.type) {
            // With x 3, xFraction 32768 and tileSize 16, cameraX is 48 + 8 = 56.
            Game.world.cameraX = target.x * Game.tileMap.tileSize + target.xFraction * Game.tileMap.tileSize / 65536;
            Game.world.cameraY = target.y * Game.tileMap.tileSize + target.yFraction * Game.tileMap.tileSize / 65536;
            // Repeats until one pass leaves the map origin where it was.
            while (updateCamera()) {}
        }
    }
    
    /**
     * Reads the whole resource to the end and closes it; any exception, including a null stream,
     * counts as missing.
     */
    private static boolean resourceExists(final String path) {
        boolean exists = true;
        try {
            final InputStream stream = Midlet.openResource(path);
            // b starts at 0, so read() runs before every test, and the loop ends at end of stream.
            for (int b = 0; b != -1; b = stream.read()) {}
            stream.close();
        }
        catch (Exception e) {
            exists = false;
        }
        return exists;
    }
    
    /**
     * Places villager 50 at a random entry of dragonPlaces, which must hold AnimatedGridPositions
     * for the cast. It takes that place's animation, stopped, and uses transform 2 when the place
     * is mirrored.
     */
    public static void spawnMale() {
        final Villager villager = Game.world.getVillager(50);
        // dragonPlaces must not be empty, or randomInt divides by zero.
        final AnimatedGridPosition position = (AnimatedGridPosition)(Game.world.dragonPlaces.toArray())[randomInt(Game.world.dragonPlaces.size)];
        villager.position.copyFrom(position);
        villager.sprite.playAnimation(position.animIndex);
        villager.sprite.stop();
        villager.sprite.transform = (position.mirror ? (byte) 2 : (byte) 0);
    }
    
    /**
     * Same steps as spawnMale, but for villager 50's counterpart 51, drawing from catPlaces.
     */
    public static void spawnFemale() {
        final Villager villager = Game.world.getVillager(51);
        // catPlaces must not be empty, or randomInt divides by zero.
        final AnimatedGridPosition position = (AnimatedGridPosition)(Game.world.catPlaces.toArray())[randomInt(Game.world.catPlaces.size)];
        villager.position.copyFrom(position);
        villager.sprite.playAnimation(position.animIndex);
        villager.sprite.stop();
        villager.sprite.transform = (position.mirror ? (byte) 2 : (byte) 0);
    }
    
    /**
     * Villagers 0, 32 and 31 each clear their own set of flags (plain, alt- and third-prefixed),
     * are marked as moved, and restart animation 0.
     */
    public static void resetPlayers() {
        final Villager first = Game.world.getVillager(0);
        first.pendingAction = false;
        first.moved = true;
        first.dragging = false;
        first.hidden = false;
        first.sprite.playAnimation(0);
        final Villager second = Game.world.getVillager(32);
        second.altPendingAction = false;
        second.altMoved = true;
        second.altDragging = false;
        second.altHidden = false;
        second.sprite.playAnimation(0);
        final Villager third = Game.world.getVillager(31);
        third.thirdPendingAction = false;
        third.thirdMoved = true;
        third.thirdDragging = false;
        third.thirdHidden = false;
        third.sprite.playAnimation(0);
    }
    
    public static void log(final String message) {
        System.out.println(message);
    }
    
    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
     * callers write "throw rethrow(t)" so the compiler sees the method end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
