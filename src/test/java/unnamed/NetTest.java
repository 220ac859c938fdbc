/*
 * Drives the game's SMS shop, its "send to a friend" screen, SmsSender and the online ranking
 * Guide end to end, with SmsConnector deciding which SMS go through and a RankingServer on a free
 * loopback port reached through the JVM's HTTP proxy properties. The game boots once per class;
 * each test stops the game loop first, then advances the screens by calling update and handleEvent
 * itself. Private fields and action ids are read and written through the reflection helpers get,
 * set and id. Helpers such as choose, typeNumber and sendNumber play the player's steps and poll
 * with Phone.waitFor for what the network threads produce.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import UnSMS.SmsConnector;
import phone.Midlet;
import ranking.RankingServer;

/**
 * The SMS shop, "send to a friend" and the Guide (online ranking) as the game joins them, with the
 * UnSMS stand-in (unpaid unless the test lets a message through) and the ranking stand-in started
 * here on a loopback port and reached as the HTTP proxy. Widget events are sent to the screens'
 * listeners with the screens' own action ids.
 */
public class NetTest {
    private HttpServer server;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        // past BUILD_MENUS, where the menus and texts exist; fire picks the first language
        int fire = Midlet.canvas.getKeyCode(Canvas.FIRE);
        // Polls for up to 30 s, pressing fire only on the language screen and releasing it on
        // every other poll, so each press is followed by a release. Booting counts as done at any
        // state id at or above STATE_PRESS_KEY other than STATE_ERROR, so this relies on the
        // numeric order of GameCanvas's state ids.
        Phone.waitFor(() -> {
            int state = Game.gameCanvas.currentValue;
            if (state == id(GameCanvas.class, "STATE_LANGUAGE_SELECT"))
                Midlet.canvas.keyPressed(fire);
            else
                Midlet.canvas.keyReleased(fire);
            return state >= id(GameCanvas.class, "STATE_PRESS_KEY") && state != id(GameCanvas.class, "STATE_ERROR");
        }, 30000);
    }

    /** The test runs the screens' frames itself, so the game loop waits meanwhile. */
    @Before
    public void pauseLoop() throws Exception {
        Phone.pauseLoop();
    }

    @After
    public void resumeLoop() {
        // A stop delay of 0 closes the ranking server at once; tests that stop it themselves set
        // the field to null so it is not stopped twice.
        if (server != null)
            server.stop(0);
        // Both proxy properties are cleared so that a later test's HTTP does not go to a port that
        // is now closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Midlet.resume();
    }

    static Object get(Object target, String name) {
        try {
            // A Class target reads a static field, any other object an instance field;
            // getDeclaredField sees only fields declared on that exact class, not inherited ones.
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field, becomes an AssertionError so the
            // test fails at this point.
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int id(Class<?> c, String name) {
        // Only for fields holding an Integer; any other type throws ClassCastException, not an
        // AssertionError.
        return ((Integer) get(c, name)).intValue();
    }

    /** The address SmsSender tries first for a number (its saved order). */
    static String firstAddress(String number) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SmsSender.save(new DataOutputStream(bytes));
        int first = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readInt();
        return first == 0 ? "sms://" + number : "sms://" + number + ":0";
    }

    /** Premium and coins as saved in the "game" store. */
    static int[] savedBalances() throws Exception {
        RecordStore store = RecordStore.openRecordStore("game", false);
        // Record 1 holds the game state XOR-encoded with Settings.resKey; the first two ints are
        // skipped and the third and fourth returned as {premium, coins}.
        DataInputStream in = new DataInputStream(new XorInputStream(new ByteArrayInputStream(store.getRecord(1)), Settings.resKey));
        store.closeRecordStore();
        in.readInt();
        in.readInt();
        return new int[] { in.readInt(), in.readInt() };
    }

    /** The player picks a purse in the shop's grid and chooses it. */
    static void choose(SmsShop shop, int cell) {
        ((GridSelector) get(shop, "optionSelector")).selectedIndex = cell;
        // The grid is numbered row by row, so a cell is row times the row width plus column, the
        // width being optionRanks.length as the tests use it.
        shop.handleEvent(null, id(SmsShop.class, "actionSelect"));
    }

    /** Types into the native number form and presses OK; true when the form accepted it. */
    static boolean typeNumber(WapLinkScreen screen, String number) throws Exception {
        // When an earlier attempt was refused, the form is still shown and is typed into again
        // instead of being opened a second time.
        if (!(Midlet.display.getCurrent() instanceof Form))
            screen.handleEvent(null, id(WapLinkScreen.class, "actionNumber"));
        Phone.waitFor(() -> Midlet.display.getCurrent() instanceof Form, 5000);
        Form form = (Form) Midlet.display.getCurrent();
        ((TextField) form.get(0)).setString(number);
        TextInputScreen input = (TextInputScreen) get(screen, "numberInput");
        input.commandAction((Command) get(TextInputScreen.class, "okCommand"), form);
        if (!input.isReady())
            return false; // refused: the form stays
        // Waits until the canvas is back and running, at most 5 s.
        Phone.waitFor(() -> Midlet.display.getCurrent() instanceof Canvas && !Midlet.paused, 5000);
        Phone.pauseLoop(); // the canvas coming back resumed the loop
        return true;
    }

    static void paint(Tweener screen) {
        // Draws into an offscreen image the size of Settings.screenRect, so paint code runs
        // without a visible display.
        screen.paint(Image.createImage(Settings.screenRect.width, Settings.screenRect.height).getGraphics());
    }

    /** Runs a frame that starts the send, then waits for SmsSendTask's message. */
    static void sendNumber(Tweener screenOrShop, Menu menu, int message) throws Exception {
        // One 16 ms frame starts the send; the result only appears later as the menu popup whose
        // header text equals the given message.
        screenOrShop.update(16);
        String expected = new WrappedText(message).toString();
        Phone.waitFor(() -> {
            // The popup can be absent while the send runs, so both it and its header are checked
            // for null.
            Object popup = get(menu, "popup"), header = popup == null ? null : get(popup, "header");
            return header != null && expected.equals(header.toString());
        }, 5000);
    }

    @Test
    public void shopTierIsUnpaidAndCreditsNothing() throws Exception {
        SmsShop shop = SmsShop.getInstance();
        shop.enter();
        // the three tiers of sms.ini (10, 25, 50) and the bonus option
        assertEquals(10, shop.amounts[0]);
        assertEquals(50, shop.amounts[2]);
        assertEquals(4, ((String[]) get(shop, "optionLabels")).length);
        // No delivery is allowed here, so the SMS fails and the delivered count must not grow.
        int premium = shop.getBalance(2), coins = shop.getBalance(0), sent = SmsConnector.delivered.size();
        choose(shop, 0);
        Phone.waitFor(() -> shop.pendingEndNotice, 5000);
        // After this frame the end notice is consumed, and both balances stay as they were.
        shop.update(16); // "purchase failed"
        assertFalse(shop.pendingEndNotice);
        assertEquals(premium, shop.getBalance(2));
        assertEquals(coins, shop.getBalance(0));
        assertEquals(sent, SmsConnector.delivered.size());
    }

    @Test
    public void deliveredTierIsCreditedAsCoinsAndSaved() throws Exception {
        SmsShop shop = SmsShop.getInstance();
        shop.enter();
        int coins = shop.getBalance(0);
        SmsConnector.deliverOnce(firstAddress("0000"));
        // With row width w, cell w + 1 is row 1, column 1: the second tier, 25, bought as coins,
        // which the asserts credit as 2500 coins.
        choose(shop, ((int[]) get(shop, "optionRanks")).length + 1); // second row: the 25 tier as coins
        Phone.waitFor(() -> shop.pendingStartNotice, 5000);
        shop.update(16); // "purchase done", saved
        assertEquals(coins + 2500, shop.getBalance(0));
        assertEquals(coins + 2500, savedBalances()[1]);
        // The delivered entry is the address followed by the message text, here "TEST".
        assertEquals(firstAddress("0000") + " TEST", SmsConnector.delivered.lastElement());
    }

    @Test
    public void zeroPricesLeaveTheirTiersOutAndAllZeroLeavesTheShopUnavailable() throws Exception {
        SmsShop shop = SmsShop.getInstance();
        // The shop's own price array is changed in place, so the finally block copies the first
        // three prices back from the clone.
        String[] prices = (String[]) get(shop, "smsPrices"), shipped = prices.clone();
        try {
            // Menu and selector are cleared so enter does not reuse the ones built from the
            // shipped prices.
            prices[0] = prices[1] = prices[2] = "0";
            set(shop, "menu", null);
            set(shop, "optionSelector", null);
            shop.enter();
            shop.update(16);
            // With all three prices 0, a frame leaves the shop in menuState instead of opening a
            // purchase.
            assertEquals(id(SmsShop.class, "menuState"), shop.currentValue);
            shop.startPurchase(shop.getBalance(0) + 100, 0);
            // A purchase started for 100 coins more than held still reaches the payment dialog.
            assertEquals(id(SmsShop.class, "paymentState"), shop.currentValue);
            prices[1] = shipped[1];
            prices[2] = shipped[2];
            set(shop, "menu", null);
            shop.enter();
            int coins = shop.getBalance(0);
            SmsConnector.deliverOnce(firstAddress("0000"));
            // With the 10 tier left out, the 25 tier is the first column, so cell w (row 1, column
            // 0) buys it as coins.
            choose(shop, ((int[]) get(shop, "optionRanks")).length); // second row, first option: the 25 tier as coins
            Phone.waitFor(() -> shop.pendingStartNotice, 5000);
            shop.update(16);
            assertEquals(coins + 2500, shop.getBalance(0));
        } finally {
            // The menu is cleared again so the next test's enter builds it from the restored
            // prices.
            System.arraycopy(shipped, 0, prices, 0, 3);
            set(shop, "menu", null);
        }
    }

    @Test
    public void paymentDialogExchangesPremiumOrOpensTheShop() throws Exception {
        SmsShop shop = SmsShop.getInstance();
        // Sets premium to exactly 5 whatever the earlier tests left.
        shop.addBalance(5 - shop.getBalance(2), 2);
        int coins = shop.getBalance(0);
        // The asserts show 100 coins per premium: 250 short rounds up to 3 premium, so premium
        // goes 5 to 2 and coins rise by 300.
        shop.startPurchase(coins + 250, 0); // 250 coins short: 3 premium cover them
        assertEquals(id(SmsShop.class, "paymentState"), shop.currentValue);
        shop.handleEvent(null, id(SmsShop.class, "actionConfirmAmount"));
        assertEquals(2, shop.getBalance(2));
        assertEquals(coins + 300, shop.getBalance(0));
        assertTrue(shop.isPurchaseFinished());
        shop.clearPurchaseFinished();
        // not enough premium at all: Confirm opens the SMS menu
        shop.startPurchase(99, 2);
        shop.handleEvent(null, id(SmsShop.class, "actionRetry"));
        shop.update(16);
        assertEquals(id(SmsShop.class, "menuState"), shop.currentValue);
        assertFalse(shop.finished);
    }

    @Test
    public void sendToAFriendRefusesABadNumberAndFailsUnpaid() throws Exception {
        WapLinkScreen screen = WapLinkScreen.getInstance();
        screen.enter();
        // The refused number leaves the form shown, and the next call types into that same form.
        assertFalse(typeNumber(screen, "12ab")); // TextInputScreen's own check
        assertTrue(typeNumber(screen, "5551234"));
        // No delivery is allowed, so the send ends with the failure message.
        sendNumber(screen, screen.menu, Strings.smsFailedText);
        paint(screen);
        assertFalse(screen.isSending());
        assertEquals("5551234", screen.getNumber());
        // Action 0 is the popup's OK; the screen stays open until Back.
        screen.handleEvent(null, 0); // OK on the failure message
        assertFalse(screen.finished);
        screen.handleEvent(null, id(WapLinkScreen.class, "actionBack"));
        assertTrue(screen.finished);
    }

    @Test
    public void shopBonusPaysForADeliveredFriendNumber() throws Exception {
        SmsShop shop = SmsShop.getInstance();
        shop.enter();
        int bonus = ((Integer) get(shop, "bonusIndex")).intValue(), premium = shop.getBalance(2);
        // Row 0, so the friend bonus is paid in premium; a frame later the shop is in
        // providerState, waiting for the number.
        choose(shop, bonus); // first row: paid as premium
        shop.update(16);
        assertEquals(id(SmsShop.class, "providerState"), shop.currentValue);
        WapLinkScreen screen = WapLinkScreen.getInstance();
        // Only this number's first address form is let through, so the friend SMS counts as sent.
        SmsConnector.deliverOnce(firstAddress("5550001"));
        assertTrue(typeNumber(screen, "5550001"));
        // The shop's frame drives the send, while the popup appears on the WapLinkScreen's menu,
        // so both belong to the same flow.
        sendNumber(shop, screen.menu, Strings.smsSentText);
        assertTrue(screen.isSending());
        assertEquals(firstAddress("5550001") + " http://wap.games.example", SmsConnector.delivered.lastElement());
        screen.handleEvent(null, 0); // OK on "sent": the screen is done
        // Once the screen is done, this shop frame credits 10 premium, saves it, and keeps the
        // number as the first purchased key.
        shop.update(16);
        assertEquals(premium + 10, shop.getBalance(2));
        assertEquals(premium + 10, savedBalances()[0]);
        assertEquals("5550001", ((String[]) get(shop, "purchasedKeys"))[0]);
    }

    @Test
    public void senderTriesTheAddressThatWorkedFirst() throws Exception {
        SmsSender.configure("777", "hi");
        // second is always the address form not tried first, whichever order is saved.
        String first = firstAddress("777"), second = first.equals("sms://777") ? "sms://777:0" : "sms://777";
        SmsConnector.deliverOnce(second);
        assertTrue(SmsSender.send()); // the first form fails, the second goes
        // A success moves the working form to the front of the saved order.
        assertEquals(second, firstAddress("777"));
        SmsConnector.deliverOnce(first);
        SmsConnector.deliverOnce(second);
        // This send uses the form now saved first; the delivery queued for the other form is still
        // there for the next send.
        assertTrue(SmsSender.send());
        assertEquals(second + " hi", SmsConnector.delivered.lastElement());
        assertTrue(SmsSender.send()); // the delivery left for the other form
        // With nothing left to deliver, both forms fail and send returns false.
        assertFalse(SmsSender.send()); // unpaid again
    }

    private MedalRankingActivity startGuide() throws Exception {
        // Port 0 lets the system pick a free port, which is then handed to the HTTP proxy settings
        // below.
        server = RankingServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MedalRankingActivity guide = Game.rankingScreen;
        guide.showStart();
        guide.update(16);
        return guide;
    }

    private static int cmd(String name) {
        return id(MedalRankingActivity.class, name);
    }

    private static void form(String nick, String code, String level) {
        ((OptionField) get(MedalRankingActivity.class, "nameInput")).setText(nick);
        ((OptionField) get(MedalRankingActivity.class, "keyInput")).setText(code);
        ((OptionField) get(MedalRankingActivity.class, "levelInput")).setText(level);
    }

    /** Waits for the server's answer and returns its reply code, before the screen shows it. */
    private static int reply(MedalRankingActivity guide) throws Exception {
        // Waits up to 10 s for the screen to ask for a reload, the sign that the network answer
        // has arrived.
        Phone.waitFor(() -> ((Boolean) get(guide, "reloadRequested")).booleanValue(), 10000);
        int code = ((Integer) get(MedalRankingActivity.class, "errorCode")).intValue();
        // Errors come back negated so they never collide with reply codes: a connect failure
        // returns minus ERROR_CONNECT_FAILED, while a success returns replyCode.
        return code != 0 ? -code : ((Integer) get(MedalRankingActivity.class, "replyCode")).intValue();
    }

    private static int playerId() {
        // 0 means no player is registered.
        return ((int[]) get(MedalRankingActivity.class, "tags"))[0];
    }

    @Test
    public void guideRegistersSendsStatsAndListsThePlayer() throws Exception {
        MedalRankingActivity guide = startGuide();
        guide.handleEvent(null, cmd("COMMAND_MAIN_START"));
        guide.update(16);
        assertEquals(cmd("SCREEN_SETTINGS"), guide.currentValue);
        form("", "abc", "3");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK")); // the form refuses an empty nickname
        // No request is made for an empty nickname, so requestCode stays 0.
        assertEquals(0, ((Integer) get(MedalRankingActivity.class, "requestCode")).intValue());
        form("rex", "abc", "3");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        // 10 is the reply to a first registration, after which the player has an id.
        assertEquals(10, reply(guide));
        guide.update(16);
        assertTrue(playerId() != 0);
        assertNotNull(RecordStore.openRecordStore("avatars", false).getRecord(1)); // the sheet is kept
        guide.handleEvent(null, cmd("COMMAND_LOADING_BACK"));
        guide.update(16);
        assertEquals(cmd("SCREEN_AVATAR_GALLERY"), guide.currentValue);
        // A 5 by 4 grid over the avatar sprite; only its selectedIndex matters to the gallery
        // command.
        GridMenu gallery = new GridMenu((Sprite) get(MedalRankingActivity.class, "arenaAvatars"), 5, 4, new WrappedText(), 0);
        gallery.selectedIndex = 2;
        guide.handleEvent(gallery, cmd("COMMAND_GALLERY_SHOW"));
        assertEquals(0, reply(guide));
        guide.update(16);
        guide.handleEvent(null, cmd("COMMAND_MAIN_STATS"));
        assertEquals(20, reply(guide));
        guide.update(16);
        // The stats reply of 20 is shown as the main menu's "saved" popup.
        Object saved = get(get(MedalRankingActivity.class, "mainMenu"), "popup");
        assertEquals(new WrappedText(Strings.msgSaved).toString(), get(saved, "header").toString());
        guide.handleEvent(null, cmd("COMMAND_LOADING_BACK"));
        assertEquals(null, get(get(MedalRankingActivity.class, "mainMenu"), "popup"));
        paint(guide); // avatar, name and medals
        guide.handleEvent(null, cmd("COMMAND_MAIN_RESULT"));
        guide.handleEvent(null, cmd("COMMAND_ARCHIVE_DAY"));
        assertEquals(0, reply(guide));
        guide.update(16);
        // Two frames are needed before the rankings screen is current.
        guide.update(16);
        assertEquals(cmd("SCREEN_RANKINGS"), guide.currentValue);
        assertEquals("rex", ((String[]) get(MedalRankingActivity.class, "names"))[1]);
        // Gallery index 2 is listed as avatar id 3, so ids run one above the gallery index.
        assertEquals(3, ((int[]) get(MedalRankingActivity.class, "avatarIds"))[1]); // the avatar chosen
        guide.handleEvent(null, cmd("COMMAND_MAIN_BACK"));
        assertTrue(guide.finished);
    }

    @Test
    public void guideReplyCodes() throws Exception {
        MedalRankingActivity guide = startGuide();
        form("max", "abc", "12");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        assertEquals(10, reply(guide)); // registered
        guide.update(16);
        int id = playerId();
        form("max", "xyz", "12");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        // After the 210 reply the stored player id is cleared.
        assertEquals(210, reply(guide)); // rejected: the name is held under another code
        guide.update(16);
        assertEquals(0, playerId());
        form("max", "abc", "12");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        assertEquals(10, reply(guide));
        guide.update(16);
        // Registering again with the right code returns the same id as before.
        assertEquals(id, playerId());
        server.stop(0); // a new stand-in has forgotten every player
        server = RankingServer.start(0);
        // Only the port changes; the proxy host is still the loopback address.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        guide.handleEvent(null, cmd("COMMAND_MAIN_STATS"));
        assertEquals(40, reply(guide)); // re-register
        guide.update(16);
        assertEquals(0, playerId());
        // After the re-register reply, the screen is set to go to the settings form next.
        assertEquals(cmd("SCREEN_SETTINGS"), ((Integer) get(MedalRankingActivity.class, "nextState")).intValue());
        guide.handleEvent(null, cmd("COMMAND_LOADING_BACK")); // OK on the message: the main menu is free again
        assertEquals(null, get(get(MedalRankingActivity.class, "mainMenu"), "popup"));
    }

    @Test
    public void aFrameRightAfterARequestStartsWaitsForItsReply() throws Exception {
        MedalRankingActivity guide = startGuide();
        form("kim", "abc", "4");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        // A frame that runs before the network thread has answered must not lose the reply.
        guide.update(16); // the network thread may not have run yet
        assertEquals(10, reply(guide));
        guide.update(16);
        assertTrue(playerId() != 0);
    }

    @Test
    public void guideShowsTheConnectionErrorWithTheStandInStopped() throws Exception {
        MedalRankingActivity guide = startGuide();
        server.stop(0);
        // Cleared so resumeLoop does not stop the server again; the proxy still points at the
        // closed port, so the connection fails.
        server = null;
        form("bob", "abc", "1");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        assertEquals(-id(MedalRankingActivity.class, "ERROR_CONNECT_FAILED"), reply(guide));
        guide.update(16);
        // A failed connection registers no one.
        assertEquals(0, playerId());
    }

    @Test
    public void guideWithoutItsAvatarSheetKeepsTheMenu() throws Exception {
        MedalRankingActivity guide = startGuide();
        form("ann", "abc", "2");
        guide.handleEvent(null, cmd("COMMAND_SETTINGS_OK"));
        assertEquals(10, reply(guide));
        guide.update(16);
        // the profile is kept but the sheet's store is gone
        RecordStore.deleteRecordStore("avatars");
        set(MedalRankingActivity.class, "arenaAvatars", null);
        try {
            guide.handleEvent(null, cmd("COMMAND_MAIN_HELP")); // no sheet: no gallery
            // Returns to the main menu directly and draws it without an avatar.
            guide.jumpTo(cmd("SCREEN_MAIN_MENU"));
            guide.update(16);
            paint(guide); // name and medals without the avatar
            assertEquals(cmd("SCREEN_MAIN_MENU"), guide.currentValue);
        } finally {
            set(MedalRankingActivity.class, "round", Integer.valueOf(0)); // the next reply brings the sheet again
        }
    }

    @Test
    public void profileStoreKeepsTheMedals() throws Exception {
        MedalRankingActivity.setMedal(3, true);
        // The medal is saved before its bit is cleared in memory, so only the reload can bring it
        // back.
        Game.rankingScreen.saveRecords(false);
        int[] medals = (int[]) get(MedalRankingActivity.class, "medalBits");
        // Medal 3 lies in word 0 of the bit array, so clearing that word unsets it.
        medals[0] = 0;
        assertFalse(MedalRankingActivity.isMedalSet(3));
        Game.rankingScreen.loadRecords(false);
        // The reload restores the bit from the saved profile.
        assertTrue(MedalRankingActivity.isMedalSet(3));
    }
}
