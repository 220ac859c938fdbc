/*
 * Runs the world the way the game loop does. Setup boots the phone, waits until the canvas has
 * loaded, and pauses the phone's own loop. It then starts a new world, closes every overlay
 * screen, clears messages and fixes both balances. After that, time moves only through frames(),
 * which feeds pointer input and calls update and paint in fixed FRAME steps on an offscreen
 * Graphics. Taps, drags and key presses put the press and the release in separate frames. All
 * shared state lives in static fields of Game, Settings, Input and SmsShop, so every test depends
 * on setup to bring it back to a known start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

/**
 * The world, run as the game runs it: a new game from the real maps, frames of
 * Game.world.update/paint, taps and keys through Input, and the in-game screens it opens.
 */
public class WorldTest {
    /**
     * Fixed step in milliseconds. frames(ms) runs one update per started step, so frames(120) runs
     * three (t = 0, 50, 100).
     */
    private static final long FRAME = 50L;
    /**
     * Screen-sized offscreen target that paint draws into, so the sprite positions the tap helpers
     * read are the ones last drawn.
     */
    private static Graphics g;

    @Before
    public void newGameInTheHouse() throws Exception {
        Settings.languageIndex = 0; // no language picker
        Phone.boot();
        // Boot is waited on for up to 30 s until currentValue reaches 8. Reading Game.world and
        // the screens before that point would see state that is not yet built.
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Game.gameCanvas.currentValue >= 8; // menus built, texts loaded
            }
        }, 30000);
        // With the phone's loop paused, the frames() calls in this class are what advance the
        // world.
        Phone.pauseLoop();
        g = Image.createImage(Settings.screenRect.width, Settings.screenRect.height).getGraphics();
        // Pointer input is on by default; the tests that drive soft keys switch it off themselves.
        Settings.hasPointerInput = true;
        Input.clear();
        Game.world.startNew();
        // Each overlay is marked finished so that taps reach the world instead of a screen left
        // open by boot or by an earlier test.
        Tweener[] screens = { Game.itemShop, Game.shopCategories, Game.mapMenu, Game.optionsScreen, Game.commandMenu, Game.trainingGame, Game.miniGame2, Game.miniGame };
        for (int i = 0; i < screens.length; i++) {
            screens[i].finished = true;
        }
        SmsShop.getInstance().finished = true;
        // Any message still showing after startNew would take the first tap, so it is dismissed
        // before the tests run.
        dismissMessages();
        // Coins (currency 0) start at 1000, so a purchase shows up as a drop, e.g. 900 after a
        // 100-coin item. Currency 2 starts empty, so only coins can pay unless a test funds it.
        setBalance(0, 1000);
        setBalance(2, 0);
        // One frame gives every sprite a drawn position before a test reads or taps it.
        frames(FRAME);
    }

    /**
     * Updates only the dialogs, one FRAME at a time, with a key press set on every pass, until
     * none is showing. A dialog that never closes would keep this loop running.
     */
    private static void dismissMessages() {
        while (Game.dialogs.isShowing()) {
            Input.keyPressed = true;
            Game.dialogs.update(FRAME);
        }
    }

    /**
     * Adds the difference to reach an exact balance, e.g. from 1000 to a target of 10 it adds
     * -990.
     */
    private static void setBalance(int currency, int amount) {
        SmsShop shop = SmsShop.getInstance();
        shop.addBalance(amount - shop.getBalance(currency), currency);
    }

    /**
     * The pointer is processed before update, so a press or release made since the last frame is
     * seen in this frame.
     */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += FRAME) {
            Input.processPointer();
            Game.world.update(FRAME);
            Game.world.paint(g);
        }
    }

    /**
     * The pointer is held for one full update before the release arrives, as with a finger.
     */
    private static void tapAt(int x, int y) {
        Input.pointerPressed(x, y);
        frames(FRAME);
        Input.pointerReleased(x, y);
        frames(FRAME);
    }

    /** Taps the middle of an object where the world last drew it. */
    private static void tapObject(Villager object) {
        // Bounds are offsets from the sprite's position, so the centre is position + offset + half
        // the size. For position 100, r.x -16 and width 32, that gives 100.
        Rect r = object.sprite.getAnimationBounds(object.sprite.animationIndex, null);
        tapAt(object.sprite.position.x + r.x + (r.width >> 1), object.sprite.position.y + r.y + (r.height >> 1));
    }

    /**
     * Key state is kept down for one frame, then up for one, mirroring tapAt.
     */
    private static void press(int keyCode) {
        Input.setKeyState(keyCode, true);
        frames(FRAME);
        Input.setKeyState(keyCode, false);
        frames(FRAME);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * fails with NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Opens a shop, selects an entry and presses Buy. */
    private static void buy(int shopType, int index) throws Exception {
        Game.itemShop.open(shopType);
        ((ScrollList) field(Game.itemShop, "itemList")).setSelected(index);
        Game.itemShop.handleEvent(null, 0);
        Game.itemShop.handleEvent(null, 1);
    }

    // ---- the world ----

    @Test
    public void aNewGamePutsTheDogInTheHouseAmongTheMapsObjectsAndItLives() {
        // Layer 0 and dog position type 0 go together; the door and sign tests expect both to
        // change to 1.
        assertEquals(0, Game.selectedLayer);
        assertEquals(0, Game.dogSession.position.type);
        assertEquals(33, Game.floorMask.length);
        assertEquals(13, Game.roadMask[0].length);
        // Kinds that the real maps and startNew must provide; getVillager looks up an object by
        // its kind.
        int[] kinds = { 0, 31, 32, 3, 45, 4, 5, 30, 11, 18, 50, 51, 63 };
        for (int i = 0; i < kinds.length; i++) {
            assertNotNull("object " + kinds[i], Game.world.getVillager(kinds[i]));
        }
        assertFalse("a toy is inactive until bought", Game.world.getVillager(0).active);
        assertTrue(Game.world.getVillager(4).active);
        assertTrue(Game.world.dirtSpots46.size > 0);
        int hunger = Game.dogSession.stats.fireResist;
        // One minute of updates, plus two extra frames so the minute boundary is crossed even
        // counting from the setup frame.
        frames(60000 + 2 * FRAME);
        assertTrue("needs drift by the minute", hunger != Game.dogSession.stats.fireResist);
        assertNotNull("the dog picked an action", Game.dogSession.task);
        assertFalse(Game.world.finished);
    }

    @Test
    public void aDragMovesTheMapWhichStaysThereAWhileThenFollowsTheDogAgain() {
        int mapX = Game.tileMap.mapX;
        // Dragging 100 px right lowers mapX by 100; press, drag and release each get their own
        // frame.
        Input.pointerPressed(100, 600);
        frames(FRAME);
        Input.dragTo(200, 600);
        frames(FRAME);
        Input.pointerReleased(200, 600);
        frames(FRAME);
        assertEquals("the map moved with the finger", mapX - 100, Game.tileMap.mapX);
        // The asserts at 4 s and then 6 s put the end of the hold somewhere between those two
        // times.
        frames(4000);
        assertEquals(mapX - 100, Game.tileMap.mapX);
        frames(2000);
        assertTrue("back on the dog", Game.tileMap.mapX != mapX - 100);
    }

    /** What a new map of the house, made with these tile sizes, shows after a scroll right. */
    private static int[] houseScrolledRight(int[] tileSizes) {
        TileMap map = new TileMap(tileSizes, 0, 0, Settings.screenRect.width, Settings.screenRect.height, (byte) 2);
        map.loadMap("house.map");
        // One update before scrolling lets the map settle; then 30 scrolls of 20 px move it 600 px
        // right.
        map.update(0);
        for (int i = 0; i < 30; i++) {
            map.scroll(20, 0);
        }
        Image view = Image.createImage(Settings.screenRect.width, Settings.screenRect.height);
        map.paint(view.getGraphics());
        int[] rgb = new int[Settings.screenRect.width * Settings.screenRect.height];
        view.getRGB(rgb, 0, Settings.screenRect.width, 0, 0, Settings.screenRect.width, Settings.screenRect.height);
        return rgb;
    }

    @Test
    public void aMapShowsTheSameWhereverItsTileSizeStandsAmongTheCandidates() {
        // Two maps with the same candidate sizes in opposite order must give equal pixels, so the
        // order of the candidates may not change what is drawn.
        int[] last = houseScrolledRight(new int[] { 16, 32 });
        int[] first = houseScrolledRight(new int[] { 32, 16 });
        assertArrayEquals(last, first);
    }

    @Test
    public void backLeavesToTheMainMenuAndContinueComesBackToTheSameWorld() {
        int objects = Game.world.villagers.size;
        // The exit icon sits in the bottom-right corner; the tap lands 4 px in from each edge.
        tapAt(Settings.screenRect.width - 4, Settings.screenRect.height - 4);
        assertTrue("the exit icon leaves the world", Game.world.finished);
        Game.world.resume();
        frames(FRAME);
        assertFalse(Game.world.finished);
        assertTrue(Game.world.started);
        assertEquals(objects, Game.world.villagers.size);
    }

    @Test
    public void resetProgressAsksYesNoThenStartsAFreshWorld() throws Exception {
        // Both values are moved away from a new game's, so the asserts after the confirmation show
        // that a fresh world was made.
        Game.world.getVillager(0).active = true;
        Game.world.dirtHint = false;
        // The action codes are private constants, read by reflection so that handleEvent gets
        // exactly the values the canvas uses.
        java.lang.reflect.Field newGame = GameCanvas.class.getDeclaredField("ACTION_NEW_GAME");
        java.lang.reflect.Field yes = GameCanvas.class.getDeclaredField("ACTION_CONFIRM_NEW_GAME");
        newGame.setAccessible(true);
        yes.setAccessible(true);
        java.lang.reflect.Field started = GameCanvas.class.getDeclaredField("gameStarted");
        started.setAccessible(true);
        // gameStarted is set so the canvas treats the world as a game in progress when the
        // new-game action arrives.
        started.setBoolean(Game.gameCanvas, true);
        Game.gameCanvas.handleEvent(null, newGame.getInt(null));
        assertFalse("asked first", Game.world.dirtHint);
        Game.gameCanvas.handleEvent(null, yes.getInt(null));
        assertTrue(Game.world.dirtHint);
        assertFalse(Game.world.getVillager(0).active);
    }

    @Test
    public void saveThenLoadGivesTheSameWorldAndDog() throws Exception {
        Villager toy = Game.world.getVillager(32);
        toy.active = true;
        toy.position.x = 7;
        Game.world.getVillager(30).flagsMap.put(450, 60000);
        Game.world.dirtHint = false;
        Game.world.coinBalance = 77;
        Game.selectedLayer = 1;
        Game.dogSession.stats.fireResist = 12345;
        Game.dogSession.dogName = "Rex";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // World and dog are written one after the other to the same stream, and load must read
        // them back in that same order.
        Game.world.save(out);
        Game.dogSession.save(out);
        int objects = Game.world.villagers.size;

        // The world is reset and the dog replaced, so every asserted value below can only have
        // come from the stream.
        Game.world.reset();
        Game.dogSession = new DogSession();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Game.world.load(in, (byte) 1);
        Game.dogSession.load(in, (byte) 1);
        assertEquals(objects, Game.world.villagers.size);
        assertTrue(Game.world.getVillager(32).active);
        assertEquals(7, Game.world.getVillager(32).position.x);
        assertEquals(60000, Game.world.getVillager(30).flagsMap.get(450));
        assertFalse(Game.world.dirtHint);
        assertEquals(77, Game.world.coinBalance);
        assertEquals(1, Game.selectedLayer);
        assertEquals(12345, Game.dogSession.stats.fireResist);
        assertEquals("Rex", Game.dogSession.dogName);
    }

    @Test
    public void timeAwayIsReplayedIntoTheNeeds() {
        int hunger = Game.dogSession.stats.fireResist;
        // Three hours is 3 × 3600 × 1000 = 10,800,000 ms.
        Game.dogSession.advanceTime(3 * 3600 * 1000L, false);
        assertTrue(hunger != Game.dogSession.stats.fireResist);
    }

    @Test
    public void aTapOnAnObjectReachesItsHandler() {
        // The object is built by hand at the first recorded dirt spot, using that spot's
        // animation, so there is a kind-46 object to tap.
        AnimatedGridPosition spot = (AnimatedGridPosition) Game.world.dirtSpots46.toArray()[0];
        Villager dirt = new Villager();
        dirt.kind = 46;
        dirt.sprite = new Sprite("dirt.bin", "dirt.png");
        dirt.sprite.playAnimation(spot.animIndex);
        dirt.position.copyFrom(spot);
        Game.world.villagers.add(dirt);
        // One frame draws it, giving tapObject a position.
        frames(FRAME);
        tapObject(dirt);
        assertNull("a tap cleans the dirt", Game.world.getVillager(46));

        // The object of kind 30 is also the one holding slots and flags in the shop tests.
        tapObject(Game.world.getVillager(30));
        assertFalse("the shop object opens the category grid", Game.shopCategories.finished);
    }

    @Test
    public void aThrownToyFliesAndTheDogGoesForIt() {
        Villager ball = Game.world.getVillager(0);
        // Kind 0 stays inactive until something activates it, so it is switched on here and drawn
        // once before it is picked up.
        ball.active = true;
        frames(FRAME);
        Rect r = ball.sprite.getAnimationBounds(ball.sprite.animationIndex, null);
        int x = ball.sprite.position.x + r.x + (r.width >> 1);
        int y = ball.sprite.position.y + r.y + (r.height >> 1);
        Input.pointerPressed(x, y);
        frames(FRAME);
        assertTrue("picked up", ball.dragging);
        assertTrue("the dog is to follow the throw", ball.pendingAction);
        // The throw is the difference between press and release, here 30 px right and 60 px up.
        Input.dragTo(x + 30, y - 60);
        frames(FRAME);
        Input.pointerReleased(x + 30, y - 60);
        frames(FRAME);
        assertFalse(ball.dragging);
        int flying = ball.position.x;
        int plays = Game.dogSession.weeklyCount;
        // 15 s is enough for the flight to end on floor row 18.
        frames(15000);
        assertTrue("it flew", flying != ball.position.x);
        assertEquals("it rests on the last floor row", 18, ball.position.y);
        assertFalse("the dog was sent for it", ball.pendingAction);
        // Waits up to 60 s of frames for weeklyCount to go up; the assert requires exactly one
        // increase.
        for (int t = 0; t < 60000 && Game.dogSession.weeklyCount == plays; t += FRAME)
            frames(FRAME);
        assertEquals("the dog reached it and played", plays + 1, Game.dogSession.weeklyCount);
    }

    @Test
    public void theKennelSignSendsTheDogThroughTheDoorAndTheViewGoesAlong() throws Exception {
        buy(5, 1);
        assertTrue("item 501 switches on both sign objects", Game.world.getVillager(55).active);
        dismissMessages();
        // The tap on the sign is made only once the dog's current task gives way.
        Villager sign = Game.world.getVillager(54);
        // A tap's request is taken while the dog's task gives way to one (isBlocking).
        for (int t = 0; t < 60000 && !Game.dogSession.task.isBlocking(); t += FRAME)
            frames(FRAME);
        // The dog is placed 4 columns left of the sign on the same row, so after the next frame
        // both are in view and the sign can be tapped.
        Game.dogSession.position.x = sign.position.x - 4;
        Game.dogSession.position.y = sign.position.y;
        frames(FRAME); // the camera is on the dog, beside the sign
        tapObject(sign);
        // Runs frames until the dog's position type leaves the house (0), capped at 60 s.
        for (int t = 0; t < 60000 && Game.dogSession.position.type == 0; t += FRAME)
            frames(FRAME);
        assertEquals("through the door into the yard", 1, Game.dogSession.position.type);
        assertEquals("the view went along", 1, Game.selectedLayer);
    }

    @Test
    public void theDoorsLeadToTheYardAndBack() {
        // Objects 3 and 45 are the two doors: 3 leads to layer 1 and 45 back to layer 0.
        tapObject(Game.world.getVillager(3));
        assertEquals(1, Game.selectedLayer);
        assertTrue("the first visit shows the yard tutorial", Game.dialogs.isShowing());
        dismissMessages();
        frames(FRAME);
        tapObject(Game.world.getVillager(45));
        assertEquals(0, Game.selectedLayer);
    }

    // ---- the in-game screens ----

    @Test
    public void hintsAndMedalMessagesShowOneAtATimeUntilDismissed() {
        // Medals stay set once earned: the puzzle's medal, or the maze's if a test earned that one.
        int medal = MedalRankingActivity.isMedalSet(1) ? 2 : 1;
        // Only one win flag is set, for two frames, and then cleared, so exactly one medal is
        // earned.
        MiniGame.gameWon = medal == 1;
        MiniGame2.allLevelsDone = medal == 2;
        frames(2 * FRAME);
        MiniGame.gameWon = MiniGame2.allLevelsDone = false;
        assertTrue("a medal earned in play", MedalRankingActivity.isMedalSet(medal));
        assertTrue("shows its message", Game.dialogs.isShowing());
        // The hint queues behind the medal message: the tap closes the medal message, the hint
        // then shows, and the 5 key closes it.
        Game.dialogs.showHint(Strings.dirtHintText);
        tapAt(10, 10);
        assertTrue("the hint follows the medal message", Game.dialogs.isShowing());
        press(Canvas.KEY_NUM5);
        assertFalse(Game.dialogs.isShowing());
    }

    @Test
    public void theInGameMenuOpensTheStatisticsPage() {
        // The menu icon is in the bottom-left corner, mirroring the exit icon.
        tapAt(4, Settings.screenRect.height - 4);
        assertFalse("the menu icon opens the 3-icon menu", Game.mapMenu.finished);
        // With pointer input off, the soft keys drive the menus.
        Settings.hasPointerInput = false;
        press(Settings.softkey1);
        assertTrue(Game.mapMenu.finished);
        assertFalse("Statistics is the first icon", Game.optionsScreen.finished);
        press(Settings.softkey2);
        assertTrue(Game.optionsScreen.finished);
    }

    @Test
    public void buyingFoodWithCoinsFillsTheBowl() throws Exception {
        tapObject(Game.world.getVillager(4));
        assertFalse("the food bowl opens the food shop", Game.itemShop.finished);
        buy(0, 1);
        // 1000 - 900: the item cost 100 coins, and item 101 went straight into the right slot.
        assertEquals(900, SmsShop.getInstance().getBalance(0));
        assertEquals(101, Game.world.getVillager(30).rightSlot);
        dismissMessages();
        frames(FRAME);
        // Animation 1 of the bowl sprite is its full state.
        assertEquals("the bowl shows full", 1, Game.world.getVillager(4).sprite.animationIndex);
    }

    @Test
    public void notEnoughCoinsOpensThePaymentOverlay() throws Exception {
        // 10 coins is too little for row 0 of shop 6. The payment overlay opens, nothing is
        // charged and object 18 stays inactive.
        setBalance(0, 10);
        buy(6, 0);
        assertFalse(SmsShop.getInstance().finished);
        assertFalse(Game.world.getVillager(18).active);
        assertEquals(10, SmsShop.getInstance().getBalance(0));
    }

    @Test
    public void theTrainingGameIsWonByElevenHitsAndLostByAMiss() {
        Settings.hasPointerInput = false;
        Game.trainingGame.jumpTo(2);
        for (int i = 0; i < 2000 && !Game.trainingGame.finished; i++) {
            dismissMessages();
            frames(FRAME);
            // Sign frames 2 to 6 map to keys 1 to 5 through KEY_NUM0 + frame - 1, e.g. frame 4
            // gives KEY_NUM3. The loop stops after 2000 rounds or when the game finishes.
            int frame = Game.signSprite.frameIndex;
            if (frame >= 2 && frame <= 6) {
                press(Canvas.KEY_NUM0 + frame - 1);
            }
        }
        assertTrue(Game.dogSession.medalsEarned[2]);

        Game.trainingGame.jumpTo(1);
        // Ten seconds without a key press ends round 1 as a loss.
        frames(10000);
        assertTrue(Game.trainingGame.finished);
        assertFalse(Game.dogSession.medalsEarned[1]);
    }

    /** The sign's speed is rounded half away from zero, the same way in both directions. */
    @Test
    public void theTrainingSignsSpeedRoundsNegativesLikePositives() {
        // 4096 is one whole unit. 6144 is 1.5, which rounds to 2, and -2047 is less than half a
        // unit below zero, which rounds to 0.
        assertEquals(1, FixedMath.toInt(4096));
        assertEquals(-1, FixedMath.toInt(-4096));
        assertEquals(2, FixedMath.toInt(6144));
        assertEquals(-2, FixedMath.toInt(-6144));
        assertEquals(0, FixedMath.toInt(-2047));
    }

    @Test
    public void aTapOnTheDogWhileItShowsNoAnimationIsIgnored() {
        // This task plays nothing in its first step, so the dog's sprite keeps no animation.
        Game.dogSession.task = new WaitForStateTask(Game.dogSession);
        // Index -1 means no animation is playing; the tap lands on the sprite's origin.
        Game.dogSprite.animationIndex = -1;
        tapAt(Game.dogSprite.position.x, Game.dogSprite.position.y);
        assertNull(Game.dogSession.nextTask);
        assertFalse(Game.world.finished);
    }

    // ---- the shop's rules ----

    @Test
    public void aPremiumPriceWinsOverCoins() throws Exception {
        // Entry 0 of item 101's price row is changed in place and restored in finally, so a failed
        // buy cannot leave the table altered for later tests.
        int[] prices = (int[]) Strings.itemPrices.toArray()[Strings.itemPrices.indexOfKey(101)];
        int premium = prices[0];
        prices[0] = 5;
        // With 10 in currency 2 and a price of 5 there, 5 remains and the coins stay at 1000.
        setBalance(2, 10);
        try {
            buy(0, 1);
        } finally {
            prices[0] = premium;
        }
        assertEquals(5, SmsShop.getInstance().getBalance(2));
        assertEquals(1000, SmsShop.getInstance().getBalance(0));
    }

    @Test
    public void anOwnedItemIsUsedNotBoughtAgain() throws Exception {
        Villager slots = Game.world.getVillager(30);
        // One owned 102 is used from the counter: the counter drops to 0 and no coins are spent.
        slots.addToCounter(102, 1, false);
        buy(0, 2);
        assertEquals(1000, SmsShop.getInstance().getBalance(0));
        assertEquals(102, slots.rightSlot);
        assertEquals(0, slots.getCounter(102));
    }

    @Test
    public void buyingIntoAFullSlotAsksToReplaceAndYesEquipsTheNewItem() throws Exception {
        // The first buy fills the right slot with 101, so the second, for 102, has to ask before
        // replacing it.
        buy(0, 1);
        buy(0, 2);
        assertFalse("the replace question stays up", Game.itemShop.finished);
        assertEquals(101, Game.world.getVillager(30).rightSlot);
        Game.itemShop.handleEvent(null, 4); // Yes
        assertEquals(102, Game.world.getVillager(30).rightSlot);
        assertTrue(Game.itemShop.finished);
    }

    @Test
    public void aRentalExpiresAfterSevenDays() throws Exception {
        // Flag 450 marks the rental. One day is 86,400,000 ms; the flag is still there after 6
        // days and gone after 8, so it expires in between.
        buy(3, 0);
        Villager slots = Game.world.getVillager(30);
        assertTrue(slots.flagsMap.containsKey(450));
        Game.dogSession.advanceTime(6 * 86400000L, false);
        assertTrue(slots.flagsMap.containsKey(450));
        Game.dogSession.advanceTime(2 * 86400000L, false);
        assertFalse(slots.flagsMap.containsKey(450));
    }
}
