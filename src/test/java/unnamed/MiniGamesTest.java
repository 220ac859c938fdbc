package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

/**
 * The two mini-games as the world opens them (Scenes.puzzleGameScene = puzzle, Scenes.mazeGameScene =
 * maze), played with taps on the board and the arrow buttons; menu buttons are pressed by sending
 * their action, as the menu does. The game loop is paused after boot and the test runs the frames.
 */
public class MiniGamesTest {
    private static final long FRAME = 50L;
    private static Graphics g;
    private static int width;
    private static int height;

    @Before
    public void freshMiniGames() throws Exception {
        Phone.boot();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Game.gameCanvas.currentValue == 3 || Game.gameCanvas.currentValue >= 8;
            }
        }, 30000);
        if (Game.gameCanvas.currentValue == 3) { // first run: the language picker, fire takes the first
            Phone.press(Midlet.canvas.getKeyCode(Canvas.FIRE));
        }
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Game.gameCanvas.currentValue >= 8; // menus built, texts loaded
            }
        }, 30000);
        // From here on only frames() moves the game, so every test runs the same frames.
        Phone.pauseLoop();
        width = Settings.screenRect.width;
        height = Settings.screenRect.height;
        g = Image.createImage(width, height).getGraphics();
        // One test turns pointer input off and restores it in its finally block.
        Settings.hasPointerInput = true;
        // Dropping both stores means no saved board or maze from an earlier test is resumed.
        deleteStore("rmsMiniGame1");
        deleteStore("rmsMiniGame2");
        MiniGame.inProgress = false;
        MiniGame.hasSavedGame = false;
        MiniGame.gameWon = false;
        MiniGame2.levelActive = false;
        MiniGame2.resumeSaved = false;
        MiniGame2.mapLoaded = false;
        MiniGame2.allLevelsDone = false;
        Tweener[] screens = { Game.itemShop, Game.shopCategories, Game.mapMenu, Game.optionsScreen, Game.commandMenu, Game.trainingGame, Game.miniGame2, Game.miniGame };
        for (int i = 0; i < screens.length; i++) { // nothing left open by an earlier test
            // Marking each screen finished closes it.
            screens[i].finished = true;
        }
        SmsShop.getInstance().finished = true;
        // A key press on each update dismisses the dialog on top, until none is left.
        while (Game.dialogs.isShowing()) {
            Input.keyPressed = true;
            Game.dialogs.update(FRAME);
        }
        Game.world.pendingStart = Game.world.noticePending = true; // the hints of a new game
        Game.world.pendingTutorial = Game.world.pendingGameOverHint = true;
        Game.world.hasShopLicense = false;
        Game.world.hasLicense = false;
        Game.world.coinBalance = 0;
        Game.world.saveVersion = 0;
        SmsShop shop = SmsShop.getInstance();
        // Adding the negative of balance 2 brings that balance to 0, so unlocks find no premium.
        shop.addBalance(-shop.getBalance(2), 2);
        Input.clear();
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // no store yet
        }
    }

    /** Runs the world (and so the open mini-game) for the given time. */
    private static void frames(long ms) {
        // Time runs in whole 50 ms frames and is rounded up, so frames(30) is one frame.
        for (long t = 0; t < ms; t += FRAME) {
            Input.processPointer();
            Game.world.update(FRAME);
            if (!Game.miniGame.finished || !Game.miniGame2.finished) {
                Game.world.paint(g);
            }
        }
    }

    private static void tapAt(int x, int y) {
        // Press and release fall in separate frames, so processPointer sees each one.
        Input.pointerPressed(x, y);
        frames(FRAME);
        Input.pointerReleased(x, y);
        frames(FRAME);
    }

    /** Dismisses the hints the mini-games show (a tap in the top bar, where it hits nothing else). */
    private static void dismissHints() {
        for (int i = 0; i < 8 && Game.dialogs.isShowing(); i++) {
            tapAt(1, 1);
        }
    }

    // ---- the doors in the house (Villager kinds 57 and 58) ----

    /** Walks the dog under a door so the camera shows it, then taps the door where it is drawn. */
    private static void tapDoor(int kind) {
        Villager door = Game.world.getVillager(kind);
        Game.dogSession.position.x = door.position.x;
        // Two cells below the door, so the camera following the dog has the door in view.
        Game.dogSession.position.y = door.position.y + 2;
        frames(500); // the camera catches up with the dog
        Rect r = door.sprite.getAnimationBounds(door.sprite.animationIndex, null);
        // The centre of the door's animation bounds in screen coordinates.
        int x = door.sprite.position.x + r.x + (r.width >> 1);
        int y = door.sprite.position.y + r.y + (r.height >> 1);
        assertTrue("door on screen", x >= 0 && x < width && y >= 0 && y < height);
        tapAt(x, y);
    }

    @Test
    public void theTwoDoorsInTheHouseOpenThePuzzleAndTheMaze() {
        Game.world.startNew();
        Game.world.pendingStart = Game.world.noticePending = false;
        Game.world.pendingTutorial = false;
        while (Game.dialogs.isShowing()) {
            tapAt(1, 1);
        }
        tapDoor(57);
        assertFalse("puzzle open", Game.miniGame.finished);
        Game.miniGame.handleEvent(null, 10); // leave: payout, OK
        frames(FRAME);
        Game.miniGame.handleEvent(null, 3);
        frames(FRAME);
        tapDoor(58);
        assertFalse("maze open", Game.miniGame2.finished);
        Game.miniGame2.handleEvent(null, 10);
        frames(FRAME);
        Game.miniGame2.handleEvent(null, 3);
        frames(FRAME);
        assertTrue(Game.miniGame.finished && Game.miniGame2.finished);
    }

    // ---- puzzle (MiniGame, mini_2.cfg, rmsMiniGame2) ----

    private static void enterPuzzle() {
        Game.world.switchTo(Scenes.puzzleGameScene);
        assertFalse(Game.miniGame.finished);
        frames(200);
        dismissHints();
        assertEquals(1, Game.miniGame.currentValue);
    }

    /** Taps a board cell and lets the chain reaction play out. */
    private static void tapCell(int row, int col) {
        int boardTop = new Sprite("mini1_gui_minigame.bin", "mini1_gui_minigame.png").getFrameBounds(0).height;
        int cellW = width / 5;
        // The board is 5 columns by 6 rows between a top bar and a bottom bar of equal height. On
        // a 240x320 screen with a 40 px bar, a cell is 48x40, and cell (2,1) is tapped at
        // (72,140).
        int cellH = (height - (boardTop << 1)) / 6;
        tapAt(col * cellW + (cellW >> 1), boardTop + row * cellH + (cellH >> 1));
        // Enough time for a chain reaction to finish playing.
        frames(4000);
    }

    /** The won dialog's Next button. */
    private static void next() {
        Game.miniGame.handleEvent(null, 6);
        frames(200);
        dismissHints();
    }

    private static void winLevel(int[][] taps) {
        for (int i = 0; i < taps.length; i++) {
            tapCell(taps[i][0], taps[i][1]);
        }
        // State 3 is the won dialog.
        assertEquals("level won", 3, Game.miniGame.currentValue);
    }

    private static final int[][] LEVEL1 = { { 2, 1 } };
    private static final int[][] LEVEL2 = { { 1, 2 }, { 3, 2 } };
    private static final int[][] LEVEL3 = { { 1, 1 }, { 1, 3 }, { 5, 2 } };

    @Test
    public void oneTapBurstsAChainThatClearsTheFirstPuzzleBoard() {
        enterPuzzle();
        // Level 1 holds two full heroes in one row; bursting one sends a pulse that bursts the other.
        tapCell(2, 1);
        assertEquals(3, Game.miniGame.currentValue);
        Game.miniGame.pause(); // a system pause keeps the won dialog (resuming would show an empty board)
        frames(FRAME);
        assertEquals(3, Game.miniGame.currentValue);
    }

    /** A keypad phone: the cursor starts on the first hero, fire taps it, the left soft key pauses. */
    @Test
    public void onAKeypadFireChargesTheHeroUnderTheCursorAndTheSoftKeyPauses() {
        Settings.hasPointerInput = false;
        try {
            enterPuzzle();
            int fire = Midlet.canvas.getKeyCode(Canvas.FIRE);
            Input.setKeyState(fire, true);
            frames(FRAME);
            Input.setKeyState(fire, false);
            frames(4000);
            assertEquals("level won", 3, Game.miniGame.currentValue);
            next();
            // -6 is used here as the left soft key code.
            Input.setKeyState(-6, true);
            frames(FRAME);
            Input.setKeyState(-6, false);
            frames(FRAME);
            assertEquals("pause menu", 5, Game.miniGame.currentValue);
        } finally {
            Settings.hasPointerInput = true;
        }
    }

    /** On a screen the cells do not divide, the pixels left over belong to the last row and column. */
    @Test
    public void aTapInThePixelsPastTheLastCellActsOnTheLastRowOrColumn() {
        // Two extra pixels, so the cells no longer divide the screen evenly. At a width of 240 the
        // cells are 48 wide, and the tap at 5 * 48 + 1 = 241 falls in the leftover pixels.
        Settings.screenRect.width = width + 2;
        Settings.screenRect.height = height + 2;
        try {
            enterPuzzle();
            winLevel(LEVEL1);
            next();
            winLevel(LEVEL2);
            next();
            int boardTop = new Sprite("mini1_gui_minigame.bin", "mini1_gui_minigame.png").getFrameBounds(0).height;
            int cellW = (width + 2) / 5;
            int cellH = (height + 2 - (boardTop << 1)) / 6;
            tapAt(5 * cellW + 1, boardTop + 2 * cellH + (cellH >> 1)); // row 2, column 4: empty
            assertEquals(1, Game.miniGame.currentValue);
            tapCell(1, 1);
            tapCell(1, 3);
            tapAt(2 * cellW + (cellW >> 1), boardTop + 6 * cellH + 1); // row 5, column 2: the last full hero
            frames(4000);
            assertEquals("level won", 3, Game.miniGame.currentValue);
        } finally {
            // Put back even if the test fails, so the tests that follow see the real screen.
            Settings.screenRect.width = width;
            Settings.screenRect.height = height;
        }
    }

    @Test
    public void outOfMovesLosesAndOkRetriesTheLevel() {
        enterPuzzle();
        winLevel(LEVEL1);
        next();
        winLevel(LEVEL2);
        next();
        // Level 3 allows three moves; charging two heroes and bursting the wrong one leaves a hero.
        tapCell(1, 3);
        tapCell(3, 1);
        tapCell(1, 1);
        // State 2 is the lost dialog.
        frames(1500);
        assertEquals("lost", 2, Game.miniGame.currentValue);
        dismissHints();
        Game.miniGame.handleEvent(null, 7); // OK: the same level again
        frames(200);
        assertEquals(1, Game.miniGame.currentValue);
        winLevel(LEVEL3);
    }

    @Test
    public void pastTheThirdLevelTheUnlockAsksForUnpaidPremiumAndRefuses() {
        enterPuzzle();
        winLevel(LEVEL1);
        next();
        winLevel(LEVEL2);
        next();
        winLevel(LEVEL3);
        next();
        assertEquals("unlock dialog", 6, Game.miniGame.currentValue);
        Game.miniGame.handleEvent(null, 5); // OK with 0 premium: the SMS shop opens instead
        frames(200);
        assertFalse(Game.world.hasShopLicense);
        assertEquals(0, SmsShop.getInstance().getBalance(2));
        assertEquals(6, Game.miniGame.currentValue);
        // "Later" leaves with the payout; the next entry replays level 3 rather than giving level 4 away.
        Game.miniGame.handleEvent(null, 4);
        frames(200);
        assertEquals("payout", 8, Game.miniGame.currentValue);
        Game.miniGame.handleEvent(null, 3);
        assertTrue(Game.miniGame.finished);
        assertTrue(Game.world.coinBalance > 0);
        enterPuzzle();
        winLevel(LEVEL3);
        next();
        assertEquals(6, Game.miniGame.currentValue);
    }

    @Test
    public void pauseHelpResumeAndLeavingMidwayResumesTheSavedBoard() {
        enterPuzzle();
        winLevel(LEVEL1);
        next();
        tapCell(1, 2); // first of level 2's two moves
        Game.miniGame.pause();
        frames(200);
        assertEquals("pause menu", 5, Game.miniGame.currentValue);
        Game.miniGame.handleEvent(null, 11); // Help
        assertTrue(Game.dialogs.isShowing());
        frames(200);
        dismissHints();
        Game.miniGame.handleEvent(null, 1); // Resume
        frames(200);
        assertEquals(1, Game.miniGame.currentValue);
        int coins = SmsShop.getInstance().getBalance(0);
        Game.miniGame.handleEvent(null, 10); // Exit: the score is paid out
        frames(200);
        assertEquals("payout", 8, Game.miniGame.currentValue);
        Game.miniGame.handleEvent(null, 3); // OK
        assertTrue(Game.miniGame.finished);
        assertTrue(MiniGame.inProgress);
        int paid = SmsShop.getInstance().getBalance(0) - coins;
        assertTrue(paid > 0);
        // coinBalance started at 0 and counts the coins the puzzle has paid out in all, so it
        // equals this payout.
        assertEquals(paid, Game.world.coinBalance);
        // Next entry: the saved board, where the second hero is already charged by the burst.
        enterPuzzle();
        tapCell(3, 2);
        assertEquals(3, Game.miniGame.currentValue);
    }

    @Test
    public void puzzleCoinsStopAtOneThousandInAll() {
        // 995 leaves room for only 5 coins under the cap of 1000.
        Game.world.coinBalance = 995;
        enterPuzzle();
        winLevel(LEVEL1);
        next();
        int coins = SmsShop.getInstance().getBalance(0);
        Game.miniGame.pause();
        Game.miniGame.handleEvent(null, 10); // Exit from the pause menu
        Game.miniGame.handleEvent(null, 3);
        assertEquals(1000, Game.world.coinBalance);
        assertEquals(coins + 5, SmsShop.getInstance().getBalance(0));
        // At the cap, leaving pays nothing more and goes straight back.
        enterPuzzle();
        Game.miniGame.pause();
        Game.miniGame.handleEvent(null, 10);
        assertTrue(Game.miniGame.finished);
        assertEquals(coins + 5, SmsShop.getInstance().getBalance(0));
    }

    // ---- maze (MiniGame2, mini_1.cfg, mini1_level0..2.bin, rmsMiniGame1) ----

    private static void enterMaze() {
        Game.world.switchTo(Scenes.mazeGameScene);
        assertFalse(Game.miniGame2.finished);
        MiniGame2.deadline = Integer.MAX_VALUE; // keeps the bonus hamster out of these runs
        frames(200);
        dismissHints();
        assertEquals(1, Game.miniGame2.currentValue);
    }

    private static MapObject hero() {
        for (int i = 0; i < Game.miniGame2.sprites.size; i++) {
            MapObject obj = (MapObject) Game.miniGame2.sprites.toArray()[i];
            // Kind 1 is the hero.
            if (obj.kind == 1) {
                return obj;
            }
        }
        throw new AssertionError("no hero");
    }

    /** Holds touch arrow 2 (right) for the given time. */
    private static void holdRight(long ms) {
        Sprite gui = new Sprite("mini1_gui_minigame.bin", "mini1_gui_minigame.png");
        int bw = gui.getFrameBounds(4).width;
        int bh = gui.getFrameBounds(4).height;
        int footer = gui.getFrameBounds(2).height;
        int button1X = (width >> 1) - (bw >> 1) - bw - 5;
        int x = width - button1X - bw + (bw >> 1);
        // Mirrors the game's button layout. With a width of 240 and 30 px arrows, button1X is 70
        // and the right arrow's centre is at x = 155. y reduces to the middle of the footer.
        int y = height - (footer >> 1) - (bh >> 1) + (bh >> 1);
        Input.pointerPressed(x, y);
        frames(ms);
        Input.pointerReleased(x, y);
        frames(FRAME);
    }

    @Test
    public void theHeroWalksToTheGoldChestAndTheLevelEnds() {
        enterMaze();
        assertEquals(1, hero().position.x);
        holdRight(1500); // level 1: the gold lies two cells to the right
        frames(500);
        assertEquals(1, MiniGame2.goldCount);
        assertEquals("level summary", 5, Game.miniGame2.currentValue);
        // Only the first maze level is free: Next asks for the unlock, and unpaid it is refused.
        Game.miniGame2.handleEvent(null, 6);
        frames(200);
        assertEquals(6, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 5);
        frames(200);
        assertFalse(Game.world.hasLicense);
        assertEquals(0, MiniGame2.levelIndex);
        Game.miniGame2.handleEvent(null, 4); // Later: the level's score is paid out, level 1 again
        frames(200);
        assertEquals("payout", 8, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 3);
        assertTrue(Game.miniGame2.finished);
        // saveVersion counts the maze coins paid out in all; the cap test below raises it to 1000.
        assertTrue(Game.world.saveVersion > 0);
        assertTrue(MiniGame2.levelActive);
    }

    @Test
    public void theMonsterTakesEveryLifeAndTheGameIsOver() {
        enterMaze();
        assertEquals(3, MiniGame2.livesLeft);
        // At most 240 × 500 ms, two minutes of game time, before the test gives up.
        for (int t = 0; t < 240 && Game.miniGame2.currentValue == 1; t++) {
            frames(500); // the hero waits in the tunnel loop the monster walks
        }
        assertEquals(0, MiniGame2.livesLeft);
        assertEquals("game over", 2, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 8); // Menu: leave
        assertTrue(Game.miniGame2.finished);
        assertFalse(MiniGame2.levelActive);
    }

    @Test
    public void leavingTheMazeMidwaySavesItAndTheNextEntryResumes() {
        enterMaze();
        holdRight(400); // one cell: the hero stops at (2,1), short of the chest
        frames(500);
        assertEquals(2, hero().position.x);
        Game.miniGame2.pause();
        frames(200);
        assertEquals("menu", 4, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 11); // help
        assertTrue(Game.dialogs.isShowing());
        frames(200);
        dismissHints();
        Game.miniGame2.handleEvent(null, 10); // exit: payout of nothing earned yet
        frames(200);
        assertEquals(8, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 3);
        assertTrue(Game.miniGame2.finished);
        assertTrue(MiniGame2.levelActive);
        // Nothing was earned, so the maze total stays at 0.
        assertEquals(0, Game.world.saveVersion);
        enterMaze();
        assertEquals(2, hero().position.x);
        holdRight(800);
        frames(500);
        assertEquals(5, Game.miniGame2.currentValue);
    }

    @Test
    public void mazeCoinsStopAtOneThousandInAll() {
        // 990 leaves room for only 10 coins under the cap of 1000.
        Game.world.saveVersion = 990;
        Game.world.hasLicense = true; // as after a paid unlock
        enterMaze();
        holdRight(1500);
        frames(500);
        assertEquals(5, Game.miniGame2.currentValue);
        Game.miniGame2.handleEvent(null, 6); // Continue: level 2
        frames(200);
        assertEquals(1, MiniGame2.levelIndex);
        int coins = SmsShop.getInstance().getBalance(0);
        Game.miniGame2.pause();
        Game.miniGame2.handleEvent(null, 10);
        Game.miniGame2.handleEvent(null, 3);
        assertEquals(1000, Game.world.saveVersion);
        assertEquals(coins + 10, SmsShop.getInstance().getBalance(0));
    }
}
