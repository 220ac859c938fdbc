/*
 * Runs the game's online rankings screens. These are a main menu with the player's avatar, name
 * and medals, a settings form that registers the player, an avatar gallery, ranking lists, and a
 * loading screen with pop-up messages. A command in handleEvent builds a binary request in
 * startRequest, which starts a thread whose run method POSTs it, reads the reply and lets
 * parseReply decode it into the shared static arrays and status fields. The next onUpdate sees the
 * finished request through networkBusy, requestCode, errorCode and replyCode, shows a message or a
 * result screen, and resets those fields. The avatar image and the player profile are kept in two
 * record stores through saveRecords and loadRecords.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * currentValue, changed, finished, setTarget and jumpTo come from the superclass. Listener
 * supplies handleEvent, and Runnable lets startRequest run this object on its own thread.
 */
public final class MedalRankingActivity
        extends Tweener
        implements Listener, Runnable {

    /**
     * Screen ids are passed to setTarget and compared with currentValue. onUpdate, paintContents,
     * showMessage and leaveScreen each dispatch on these six values and do nothing for any other.
     */
    private static final int          SCREEN_MAIN_MENU               = 0;
    private static final int          SCREEN_SETTINGS                = 1;
    private static final int          SCREEN_AVATAR_GALLERY          = 2;
    private static final int          SCREEN_RANKINGS                = 3;
    private static final int          SCREEN_LOADING                 = 4;
    private static final int          SCREEN_ARCHIVE_MENU            = 5;

    /**
     * Each id names the single record in its own store, so the avatar store and the profile store
     * can both use id 1.
     */
    private static final byte         AVATARS_RECORDID               = 1;
    private static final byte         PROFILES_RECORDID              = 1;

    /**
     * run POSTs every request to this address.
     */
    private static final String       SERVICE_URL                    = "http://ratings.example:8080/scores";
    /**
     * Its bytes are appended twice: at the end of the body built by startRequest, and again after
     * that body in run.
     */
    private static final String       CHARSET                        = "\0";
    /**
     * This is the list length asked for in list requests and the cap on entries taken from a
     * reply. One player slot plus these 10 entries gives the size 11 of the per-entry arrays.
     */
    private static final int          RATINGS_LIMIT                  = 10;
    /**
     * The limit is in milliseconds, so 120000 is two minutes. onUpdate closes a connection that is
     * still busy after that long.
     */
    private static final int          TIMEOUT_LIMIT                  = 120000;

    /**
     * handleEvent has no branch for this value, so an event carrying it does nothing.
     */
    private static final int          NULL_COMMAND                   = -1;
    /**
     * Command ids are routed through handleEvent. COMMAND_MAIN_HELP opens the avatar gallery,
     * COMMAND_MAIN_RATINGS starts list request 90, and COMMAND_SETTINGS_CHANGE accepts the
     * registration page.
     */
    private static final int          COMMAND_MAIN_BACK              = 0;
    private static final int          COMMAND_MAIN_START             = 1;
    private static final int          COMMAND_MAIN_HELP              = 2;
    private static final int          COMMAND_MAIN_STATS             = 3;
    private static final int          COMMAND_MAIN_RESULT            = 4;
    private static final int          COMMAND_MAIN_RATINGS           = 5;
    private static final int          COMMAND_ARCHIVE_BACK           = 6;
    private static final int          COMMAND_ARCHIVE_DAY            = 7;
    private static final int          COMMAND_ARCHIVE_HOUR           = 8;
    private static final int          COMMAND_ARCHIVE_MONTH          = 9;
    private static final int          COMMAND_SETTINGS_CHANGE        = 10;
    private static final int          COMMAND_SETTINGS_CANCEL        = 11;
    private static final int          COMMAND_LOADING_BACK           = 12;
    private static final int          COMMAND_LOADING_WWW            = 13;
    private static final int          COMMAND_LOADING_CLOSE          = 14;
    private static final int          COMMAND_SETTINGS_OK            = 15;
    private static final int          COMMAND_GALLERY_SHOW           = 16;
    private static final int          COMMAND_GALLERY_OK             = 17;
    private static final int          COMMAND_SETTINGS_BACK          = 18;

    // error codes for the network requests
    private static final int          ERROR_NONE                     = 0;
    /**
     * Set by run from the first int of the reply or on failures, by closeConnection on abort
     * (CLIENT_BUSY) and by onUpdate on timeout (SERVER_BUSY). parseReply's catch leaves
     * ERROR_RESULT_SAVED in place.
     */
    private static final int          ERROR_CONNECT_FAILED           = 110;
    private static final int          ERROR_CLIENT_BUSY              = 120;
    private static final int          ERROR_SERVER_BUSY              = 130;
    private static final int          ERROR_READ_FAILED              = 140;
    private static final int          ERROR_RESULT_SAVED             = 150;

    /**
     * Written into every request right after loadLimit.
     */
    private static final int          protocolVersion                = 0x1;

    /**
     * Stays -1 until the first main-menu paint reads the width of frame 0 of the medal sprite.
     */
    private static int cellWidth    = -1; // the medals cell width
    /**
     * Only the low 8 medal bits are drawn on the main menu, and PAGER_FRAME_GAP is the pixel gap
     * between two drawn medals.
     */
    private static final int PAGER_LAYERS    = 8;
    private static final int                   PAGER_FRAME_GAP                  = 3;

    /**
     * Nothing in this class changes these two values; both are written into every request.
     */
    public static int                 serverVersion                  = 0;
    public static int                 loadLimit                      = 100;

    /**
     * parseReply stores the received zero-based offset plus one, so an offset of 0 numbers the
     * rows from "1. ".
     */
    private static int rankOffset = 0; // rank of the first received entry
    private static int                entryCount                     = 0; // # of ratings received (no more than ratings limit)

    /**
     * The field is static so closeConnection, called from the UI side, can close the connection
     * that run is using.
     */
    private static HttpConnection     connection                     = null; // the http connection to the service

    /**
     * requestCode holds the id from startRequest until onUpdate has handled the result, so a
     * non-zero value with networkBusy false means a result is waiting. replyCode is the first int
     * of the reply body.
     */
    private static int                requestCode                    = 0;
    private static int                errorCode                      = 0;
    private static int                replyCode                      = 0;

    /**
     * startRequest builds requestBody and run sends it. responseBody holds the bytes after the
     * size prefix and is decoded by parseReply.
     */
    private static byte[]             requestBody                    = null;
    private static byte[]             responseBody                   = null;

    /**
     * Set by startRequest before the thread starts and again by run, and cleared at the end of run
     * and by closeConnection. onUpdate reads it each frame.
     */
    private static boolean            networkBusy                    = false; // if a connection is busy
    private static long               waitStartTime                  = 0L; // when the timeout counter was started

    private static boolean            reloadRestart                  = false;
    /**
     * This is the screen that COMMAND_LOADING_BACK, COMMAND_GALLERY_OK and the registration
     * buttons return to once a message is dismissed.
     */
    private static int                nextState                      = 0; // the next screen to show

    /**
     * These UI objects are built by commit, buildMainMenu, onUpdate and loadRecords(true).
     * avatarGallery exists only after the avatar image has loaded.
     */
    private static Menu   mainMenu                       = null;
    private static MenuPanel    settingsMenu                   = null;
    private static OptionField  nameInput                      = null;
    private static OptionField  keyInput                       = null;
    private static OptionField  levelInput                     = null;
    private static OptionSelector optionsMenu                    = null;
    private static MenuPanel    avatarGallery                  = null;
    private static Menu   ratingMenu                     = null;
    private static MenuPanel    rankingScreen                  = null;
    private static MenuPanel    progressScreen                 = null;
    private static WrappedText  nameText                       = null;

    /** The avatar frame shown for the player. */
    private static int avatarIndex = 0;

    /**
     * run sets this on its own thread when a request ends, and the next onUpdate consumes it by
     * hiding pop-ups such as the connecting message.
     */
    private boolean                   reloadRequested                = false; // set when a request is complete

    // index 0 is the player, the following ones the received ratings
    private static String[]           names                          = new String[11];
    /**
     * codes, autoStart, verified and achieved hold only the player's slot. For list entries,
     * parseReply fills only tags, avatarIds, names, scores, times and medalBits.
     */
    private static String[]           codes                          = new String[1];
    private static short[]            levels                         = new short[11];
    private static boolean[]          autoStart                      = new boolean[1];
    private static int[]              tags                           = new int[11]; // the ids
    private static int[]              avatarIds                      = new int[11];
    private static int[]              scores                         = new int[11];
    private static int[]              times                          = new int[11];
    private static int[]              medalBits                      = new int[11];
    private static boolean[]          verified                       = new boolean[1];
    private static boolean[]          achieved                       = new boolean[1];

    /**
     * This is the player's slot in the arrays. It is read from the profile store and used by
     * startRequest, parseReply and the medal methods, and the constructor sets it to 0.
     */
    private static int playerIndex = 0;

    /**
     * Received together with a new avatar image, saved in the profile, and sent back in every
     * request.
     */
    private static int                round                          = 0;

    // avatars connected stuff, downloaded from the server
    private static byte[]             avatarArray                    = null;
    /**
     * loadRecords(true) cuts these frames from avatarArray, and the field is null before that.
     * Callers test both the sprite and its image before drawing.
     */
    private static Sprite arenaAvatars                   = null;
    /**
     * Created in commit, and frame j is drawn for medal bit j.
     */
    private static Sprite    medalSprite        = null;
    /**
     * The frame size in pixels, received with the image and saved in front of it. loadRecords
     * divides the image by these values to cut the frames.
     */
    private static int                arenaAvatarWidth               = 0;
    private static int                arenaAvatarHeight              = 0;
    private static int                arenaAvatarBlur                = 0;

    /**
     * These two strings come from a reply's registration block. onUpdate shows them on the
     * registration page, and COMMAND_SETTINGS_CHANGE passes nickname to Midlet.openUrl.
     */
    private static String             nickname                       = "";
    private static String             password                       = "";
    /**
     * clientRegister is cleared when the registration page is shown. registerAttempted is set when
     * the page is accepted, saved in the profile, and cleared by parseReply when different strings
     * arrive.
     */
    private static boolean            clientRegister                 = true;
    private static boolean            registering                    = false; // if the client is currently registering the user
    private static boolean            registerAttempted              = false;

    /**
     * Resets the shared static state and fills the player slot with defaults, taking the score
     * from the game canvas. The level of -1 leaves the level field empty in commit, and list slots
     * keep whatever they held before.
     */
    public MedalRankingActivity()
    {
        round = 0;
        avatarArray = null;
        arenaAvatars = null;
        nickname = new String();
        password = new String();

        // Runs a single pass over the player slot.
        for (int i = 0; i <= 0; i ++)
        {
            playerIndex = 0;
            names[playerIndex] = "";
            codes[playerIndex] = "";
            levels[playerIndex] = -1;
            autoStart[playerIndex] = true;
            tags[playerIndex] = 0;
            avatarIds[playerIndex] = 0;
            scores[playerIndex] = Game.gameCanvas.getScore();
            times[playerIndex] = 0;
            medalBits[playerIndex] = 0;
            verified[playerIndex] = playerIndex != 0;
            achieved[playerIndex] = false;
        }
        verified[0] = false;
        playerIndex = 0;
    }

    /**
     * Builds every menu except the gallery, which needs the avatars, and loads the medal sprite.
     * The form fields take slot 0's values at this moment, so later changes to names[0] or
     * levels[0] do not reach them.
     */
    public final void commit()
    {
        // the main menu
        buildMainMenu();

        // the archive menu
        ratingMenu = new Menu(this);
        // The three items start list requests 82, 83 and 80 in handleEvent.
        ratingMenu.showOverlay(Strings.title, 42, 6);
        ratingMenu.addItem(Strings.rankingsItem, COMMAND_ARCHIVE_DAY);
        ratingMenu.addItem(Strings.archiveItem, COMMAND_ARCHIVE_HOUR);
        ratingMenu.addItem(Strings.loginItem, COMMAND_ARCHIVE_MONTH);

        // the options menu
        settingsMenu = new MenuPanel(this, new WrappedText(Strings.startLabel));
        settingsMenu.showOverlay(Strings.title, 42, 6);
        // The name and code fields take up to 8 characters and the level field 2.
        // COMMAND_SETTINGS_OK checks the lengths again before registering.
        nameInput = new OptionField(new WrappedText(Strings.nickLabel),
                new WrappedText(NULL_COMMAND),
                new WrappedText(Strings.nickLabel).toString(), 8,
                (byte)0x1, new WrappedText(Strings.fieldHint));
        settingsMenu.addItem(nameInput);
        nameInput.setText(names[0]);
        keyInput = new OptionField(new WrappedText(Strings.codeLabel),
                new WrappedText(NULL_COMMAND),
                new WrappedText(Strings.codeLabel).toString(), 8,
                (byte)0x1, new WrappedText(Strings.fieldHint));
        settingsMenu.addItem(keyInput);
        levelInput = new OptionField(new WrappedText(Strings.levelLabel),
                new WrappedText(NULL_COMMAND),
                new WrappedText(Strings.levelLabel).toString(), 2,
                (byte)0x3, new WrappedText(Strings.fieldHint));
        settingsMenu.addItem(levelInput);
        // A level of -1 or 0 leaves the field empty.
        if (levels[0] > 0)
        {
            levelInput.setText(String.valueOf(levels[0]));
        }
        // Index 0 means auto start is on, and COMMAND_SETTINGS_OK maps the chosen index back into
        // autoStart[0].
        optionsMenu = new OptionSelector(new WrappedText(Strings.optionLabel),
                new WrappedText[] { new WrappedText(Strings.optionYes),
                new WrappedText(Strings.optionNo) },
                new WrappedText(Strings.fieldHint),
                autoStart[0] ? 0 : 1, NULL_COMMAND);
        optionsMenu.layoutFlags = 20;
        settingsMenu.addItem(optionsMenu);
        settingsMenu.addItem(new MenuButton(new WrappedText(Strings.startLabel),
                new WrappedText(Strings.okText),
                COMMAND_SETTINGS_OK));
        settingsMenu.shrinkToContent();

        // The sprite's image name is looked up in Strings.spriteImages under the same key as the
        // data file.
        medalSprite = new Sprite("medals.bin", (String) Strings.spriteImages.get("medals.bin"));
    }

    /**
     * Recreates mainMenu and the name text from slot 0. It is called again after registration so
     * the start item disappears once tags[0] holds an id, and replacing the menu drops any pop-up
     * shown on the old one.
     */
    private void buildMainMenu()
    {
        mainMenu = new Menu(this);
        mainMenu.showOverlay(Strings.title, 42, 0);
        // the player name shown below the avatar
        nameText = new WrappedText(names[0]);
        nameText.layout(Settings.screenRect.width);
        // the start item only while the player is not registered
        if (tags[0] == 0)
        {
            mainMenu.addItem(Strings.startLabel,
                    COMMAND_MAIN_START);
        }
        mainMenu.addItem(Strings.helpLabel, COMMAND_MAIN_HELP);
        mainMenu.addItem(Strings.statsLabel, COMMAND_MAIN_STATS);
        mainMenu.addItem(Strings.scoresLabel, COMMAND_MAIN_RESULT);
        mainMenu.addItem(Strings.creditsLabel,
                COMMAND_MAIN_RATINGS);
    }

    /**
     * Enters screen 0 directly through jumpTo.
     */
    public final void showStart()
    {
        jumpTo(0);
    }

    /**
     * Runs each frame: it first handles a finished request, then ticks the current screen. While
     * registering is set, results are not processed and requestCode stays set until a button on
     * the registration page clears the flag.
     */
    public final void onUpdate(long ut)
    {
        // run sets this flag on the network thread, so clearing it here is where the connecting
        // pop-up gets hidden.
        if (reloadRequested)
        {
            reloadRequested = false;
            // leave any pop-ups
            leaveScreen();
        }
        if (!registering)
        {
            // offer the registration page once, when the server has sent its data
            if (clientRegister && !registerAttempted && !networkBusy && errorCode == ERROR_NONE && !"".equals(nickname) && !"".equals(password))
            {
                // The registration page needs both strings from a reply, no running request and no
                // pending error. nextState keeps the current screen so the page's buttons can
                // return to it.
                Input.clear();
                nextState = currentValue;
                // The label shows password and nickname separated by a space, and the button
                // accepts through COMMAND_SETTINGS_CHANGE.
                progressScreen = new MenuPanel(this,
                        new WrappedText(Strings.progressTitle));
                progressScreen.showOverlay(Strings.registerTitle, 42, 11);
                progressScreen.addItem(new ItemLabel(
                        new WrappedText(password + " " + nickname),
                        0));
                progressScreen.addItem(new MenuButton(
                        new WrappedText(Strings.cancelLabel),
                        new WrappedText(Strings.okText),
                        COMMAND_SETTINGS_CHANGE));
                progressScreen.shrinkToContent();
                // switch to the loading screen
                setTarget(SCREEN_LOADING);
                // Clearing clientRegister offers the page only once. registering stops result
                // handling until a button resets it.
                clientRegister = false;
                registering = true;
                return;
            }
            // Nothing else happens while a request runs. The timeout compares the start time
            // stamped by run with the clock, so a request started 120001 ms ago is closed.
            if (networkBusy)
            {
                // cancel any connection in case we haven't received anything for 2 minutes
                if (waitStartTime != 0L && System.currentTimeMillis() -
                        waitStartTime > TIMEOUT_LIMIT)
                {
                    // closeConnection sets ERROR_CLIENT_BUSY, so the code is overwritten
                    // afterwards with ERROR_SERVER_BUSY. That way the default message with the
                    // website option is shown.
                    waitStartTime = 0L;
                    closeConnection();
                    errorCode = ERROR_SERVER_BUSY;
                }
            }
            else if (requestCode != 0)
            {
                // On a failed request the error code picks the message, and every choice closes
                // through COMMAND_GALLERY_OK.
                if (errorCode != ERROR_NONE)
                {
                    if (errorCode == ERROR_CLIENT_BUSY)
                    {
                        showMessage(Strings.msgMissing,
                                Strings.progressTitle,
                                COMMAND_GALLERY_OK, -1, -1);
                    }
                    else if (errorCode == ERROR_RESULT_SAVED)
                    {
                        showMessage(Strings.msgRecordOk,
                                Strings.progressTitle,
                                COMMAND_GALLERY_OK, -1, -1);
                    }
                    else
                    {
                        showMessage(Strings.msgDefault,
                                Strings.progressTitle,
                                COMMAND_GALLERY_OK,
                                Strings.websiteLabel,
                                COMMAND_LOADING_WWW);
                    }
                    // Requests 10 and 11 are registrations, so a failure leaves the player without
                    // an id and with an empty name text.
                    if (requestCode == 10 || requestCode == 11)
                    {
                        // the registration failed, so forget the id
                        tags[0] = 0;
                        nameText.setText(new String());
                    }
                    nextState = 0;
                }
                else
                {
                    // With no error, the reply code read by parseReply picks the outcome: 0 shows
                    // a list or the main menu, 10 confirms a registration, 20 confirms saved
                    // stats, 40 asks to register again, 110 and 120 start list 90, and 210 shows a
                    // rejection.
                    switch (replyCode)
                    {
                        case 0:
                        {
                            // List requests 80 to 85 build the rankings screen from the entries
                            // parseReply placed in slots 1 to entryCount.
                            if (requestCode == 80 || requestCode == 82
                                    || requestCode == 83 || requestCode == 81
                                    || requestCode == 84 || requestCode == 85)
                            {
                                setTarget(SCREEN_RANKINGS);
                                // The rows draw avatar frames, so the avatar store is read first
                                // if no image is loaded yet.
                                if (arenaAvatars == null || arenaAvatars.image == null)
                                {
                                    loadRecords(true); // load the avatars
                                }
                                rankingScreen = new MenuPanel(this,
                                        new WrappedText(Strings.scoresLabel));
                                rankingScreen.showOverlay(Strings.title, 42, 4);
                                // ItemRow2 takes its sprites from static fields, so these must be
                                // set before any row is created.
                                ItemRow2.highlightStyle = medalSprite;
                                ItemRow2.itemStyle = arenaAvatars;
                                // The rank labels count up from rankOffset, so an offset of 1 with
                                // three entries gives "1. ", "2. " and "3. ".
                                for (int i = 0; i < entryCount; i ++)
                                {
                                    rankingScreen.addItem(new ItemRow2(new WrappedText(
                                            (rankOffset + i) + ". "),
                                            new WrappedText(names[i + 1]),
                                            avatarIds[i + 1],
                                            medalBits[i + 1],
                                            new WrappedText(String.valueOf(
                                            scores[i + 1]))));
                                }
                            }
                            else if (requestCode == 90 || requestCode == 91)
                            {
                                // Lists 90 and 91 build the same rows but under the credits label,
                                // and pass 6 instead of 4 to showOverlay.
                                setTarget(SCREEN_RANKINGS);
                                if (arenaAvatars == null || arenaAvatars.image == null)
                                {
                                    loadRecords(true); // load the avatars
                                }
                                rankingScreen = new MenuPanel(this,
                                        new WrappedText(Strings.creditsLabel));
                                rankingScreen.showOverlay(Strings.title, 42, 6);
                                ItemRow2.highlightStyle = medalSprite;
                                ItemRow2.itemStyle = arenaAvatars;
                                for (int i = 0; i < entryCount; i ++)
                                {
                                    rankingScreen.addItem(new ItemRow2(new WrappedText(
                                            (rankOffset + i) + ". "),
                                            new WrappedText(names[i + 1]),
                                            avatarIds[i + 1],
                                            medalBits[i + 1],
                                            new WrappedText(String.valueOf(
                                            scores[i + 1]))));
                                }
                            }
                            else
                            {
                                setTarget(SCREEN_MAIN_MENU);
                            }
                            break;
                        }
                        case 10:
                        {
                            // A registration reply, where parseReply has already stored the new id
                            // in tags[0].
                            showMessage(Strings.msgRegistered,
                                    Strings.progressTitle,
                                    COMMAND_LOADING_BACK, -1, -1);
                            if (arenaAvatars == null || arenaAvatars.image == null)
                            {
                                loadRecords(true); // load the avatars
                            }
                            // With an id the menu is rebuilt without the start item. If the
                            // avatars are available, the message leads on to the gallery with
                            // frame 1 shown.
                            if (tags[0] != 0)
                            {
                                buildMainMenu();
                                if (arenaAvatars != null && arenaAvatars.image != null)
                                {
                                    // let the player pick an avatar next
                                    nextState = 2;
                                    avatarIndex = 1;
                                    break;
                                }
                                nextState = 0;
                            }
                            break;
                        }
                        case 20:
                        {
                            buildMainMenu(); // first, or the new menu drops the message
                            showMessage(Strings.msgSaved,
                                    Strings.progressTitle,
                                    COMMAND_LOADING_BACK, -1, -1);
                            nextState = 0;
                            break;
                        }
                        case 40:
                        {
                            // Reply 40 drops the id and sends the player back to the settings
                            // screen after the message.
                            showMessage(Strings.msgReregister,
                                    Strings.progressTitle,
                                    COMMAND_LOADING_BACK, -1, -1);
                            nextState = 1;
                            tags[0] = 0;
                            nameText.setText(new String());
                            break;
                        }
                        case 110:
                        case 120:
                        {
                            // Replies 110 and 120 start list request 90 at once. The return skips
                            // the reset below, which would otherwise clear the requestCode that
                            // startRequest has just set.
                            Input.clear();
                            startRequest(90);
                            return;
                        }
                        case 210:
                        {
                            // A rejected request ends on the main menu after the message.
                            showMessage(Strings.msgRejected,
                                    Strings.progressTitle,
                                    COMMAND_LOADING_BACK, -1, -1);
                            nextState = 0;
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
                // reset the manager for future requests
                requestCode = 0;
                replyCode = 0;
                errorCode = ERROR_NONE;
            }
        }

        // Only the current screen is ticked. On the main menu, when changed is set, the shown
        // avatar goes back to the player's stored id.
        switch (currentValue)
        {
            case SCREEN_MAIN_MENU:
            {
                if (changed && tags[0] != 0)
                {
                    avatarIndex = avatarIds[0];
                }
                mainMenu.tick(ut);
                break;
            }
            case SCREEN_SETTINGS:
            {
                if (changed)
                {
                    settingsMenu.hidePopup();
                }
                settingsMenu.tick(ut);
                break;
            }
            case SCREEN_AVATAR_GALLERY:
            {
                // avatarGallery is built only by loadRecords(true), and both ways into this screen
                // first check that the avatar image exists.
                avatarGallery.tick(ut);
                break;
            }
            case SCREEN_RANKINGS:
            {
                rankingScreen.tick(ut);
                break;
            }
            case SCREEN_LOADING:
            {
                progressScreen.tick(ut);
                break;
            }
            case SCREEN_ARCHIVE_MENU:
            {
                ratingMenu.tick(ut);
                break;
            }
        }
    }

    /**
     * Routes a pop-up to the object of the current screen. For any other screen id nothing is
     * shown, and callers pass -1 where they have no title, command or option.
     */
    private void showMessage(int message, int title, int command, int option, int optionCommand)
    {
        if (currentValue == SCREEN_MAIN_MENU)
        {
            mainMenu.showPopup(message, title, command, option, optionCommand);
        }
        else if (currentValue == SCREEN_SETTINGS)
        {
            settingsMenu.showPopup(message, title, command, option, optionCommand);
        }
        else if (currentValue == SCREEN_AVATAR_GALLERY)
        {
            avatarGallery.showPopup(message, title, command, option, optionCommand);
        }
        else if (currentValue == SCREEN_RANKINGS)
        {
            rankingScreen.showPopup(message, title, command, option, optionCommand);
        }
        else if (currentValue == SCREEN_LOADING)
        {
            progressScreen.showPopup(message, title, command, option, optionCommand);
        }
        else if (currentValue == SCREEN_ARCHIVE_MENU)
        {
            ratingMenu.showPopup(message, title, command, option, optionCommand);
        }
    }

    /**
     * Hides the main menu's pop-up whatever the screen, then the current screen's own pop-up. The
     * object for the current screen must already exist, since it is called without a null check.
     */
    private void leaveScreen()
    {
        mainMenu.hidePopup();
        if (currentValue == SCREEN_SETTINGS)
        {
            settingsMenu.hidePopup();
        }
        else if (currentValue == SCREEN_AVATAR_GALLERY)
        {
            avatarGallery.hidePopup();
        }
        else if (currentValue == SCREEN_RANKINGS)
        {
            rankingScreen.hidePopup();
        }
        else if (currentValue == SCREEN_LOADING)
        {
            progressScreen.hidePopup();
        }
        else if (currentValue == SCREEN_ARCHIVE_MENU)
        {
            ratingMenu.hidePopup();
        }
    }

    /**
     * Dispatches menu and pop-up commands. Commands that need the network only start a request and
     * set nextState, and onUpdate shows the result later.
     */
    public final void handleEvent(Object source, int command)
    {
        // leave this screen
        if (command == COMMAND_MAIN_BACK)
        {
            MedalRankingActivity.this.finished = true;
        }
        // jump to the settings screen
        else if (command == COMMAND_MAIN_START)
        {
            setTarget(SCREEN_SETTINGS);
        }
        // show the avatar gallery
        else if (command == COMMAND_MAIN_HELP)
        {
            // Without an id the settings form opens instead of the gallery. With an id, the
            // gallery opens only if the avatar image could be loaded; otherwise nothing happens.
            if (tags[0] == 0)
            {
                setTarget(SCREEN_SETTINGS);
            }
            else
            {
                if (arenaAvatars == null || arenaAvatars.image == null)
                {
                    loadRecords(true); // load the avatars
                }
                if (arenaAvatars != null && arenaAvatars.image != null)
                {
                    avatarIndex = avatarIds[0];
                    setTarget(SCREEN_AVATAR_GALLERY);
                }
            }
        }
        // send the stats
        else if (command == COMMAND_MAIN_STATS)
        {
            // Saving first refreshes scores[0] from the game, then request 20 sends the player's
            // id, score, time and medal bits.
            if (tags[0] != 0)
            {
                saveRecords(false);
                startRequest(20);
                nextState = 0;
            }
            else
            {
                setTarget(SCREEN_SETTINGS);
            }
        }
        // jump to the archive screen
        else if (command == COMMAND_MAIN_RESULT)
        {
            setTarget(SCREEN_ARCHIVE_MENU);
        }
        else if (command == COMMAND_MAIN_RATINGS)
        {
            // The list is requested only for a registered player; others are sent to the settings
            // form.
            if (tags[0] != 0)
            {
                startRequest(90);
                nextState = 0;
            }
            else
            {
                setTarget(SCREEN_SETTINGS);
            }
        }
        // return to the main menu
        else if (command == COMMAND_ARCHIVE_BACK)
        {
            setTarget(SCREEN_MAIN_MENU);
        }
        else if (command == COMMAND_ARCHIVE_DAY)
        {
            // The archive items map to list requests 82, 83 and 80.
            startRequest(82);
        }
        else if (command == COMMAND_ARCHIVE_HOUR)
        {
            startRequest(83);
        }
        else if (command == COMMAND_ARCHIVE_MONTH)
        {
            startRequest(80);
        }
        else if (command == COMMAND_SETTINGS_CHANGE)
        {
            // Accepting the registration page marks it as attempted and saves that in the profile
            // before nickname is passed to Midlet.openUrl. If that call returns true, the engine
            // is flushed and Midlet.stop is called.
            registering = false;
            registerAttempted = true;
            saveRecords(false);
            if (Midlet.openUrl(nickname))
            {
                Midlet.flushEngine();
                Midlet.stop();
                return;
            }
            setTarget(nextState);
        }
        else if (command == COMMAND_SETTINGS_CANCEL)
        {
            // Cancelling leaves registerAttempted unchanged, so the page can be offered again.
            registering = false;
            setTarget(nextState);
        }
        // exit the loading screen
        else if (command == COMMAND_LOADING_BACK)
        {
            // Returns to the screen stored before the request, and clearing registering lets
            // results be handled again.
            setTarget(nextState);
            registering = false;
            leaveScreen(); // the message may stand on the main menu, which stays
        }
        // open up the web-site
        else if (command == COMMAND_LOADING_WWW)
        {
            // The app is flushed and stopped only when Midlet.openUrl reports success.
            if (Midlet.openUrl("http://portal.example/java/"))
            {
                Midlet.flushEngine();
                Midlet.stop();
            }
        }
        // abort the running request
        else if (command == COMMAND_LOADING_CLOSE)
        {
            // Closing the connection sets ERROR_CLIENT_BUSY. run keeps that code because it is no
            // longer ERROR_NONE, and onUpdate then shows the missing-data message.
            closeConnection();
        }
        // submit the settings
        else if (command == COMMAND_SETTINGS_OK)
        {
            // The name and code need 3 to 8 characters and the level 1 or 2. For example, a
            // two-letter name shows the invalid-input pop-up instead of registering.
            if (!(nameInput.getText().length() < 3 || nameInput.getText().length() > 8)
                && !(keyInput.getText().length() < 3 || keyInput.getText().length() > 8)
                && !(levelInput.getText().length() <= 0 || levelInput.getText().length() > 2))
            {
                // The old id is dropped before registering again, and a level that does not parse
                // as a short becomes -1.
                tags[0] = 0;
                names[0] = nameInput.getText();
                codes[0] = keyInput.getText();
                try
                {
                    levels[0] = Short.parseShort(levelInput.getText());
                }
                catch (Exception e)
                {
                    levels[0] = -1;
                }
                autoStart[0] = optionsMenu.getIndex() == 0;
                // Request 11 sends name, code, level and auto start, and parseReply stores the
                // returned id.
                startRequest(11);
            }
            else
            {
                settingsMenu.showPopup(Strings.msgInvalidInput,
                        Strings.progressTitle,
                        COMMAND_SETTINGS_BACK, -1, -1);
            }
        }
        else if (command == COMMAND_SETTINGS_BACK)
        {
            settingsMenu.hidePopup();
        }
        // an avatar was picked in the gallery
        else if (command == COMMAND_GALLERY_SHOW)
        {
            // Grid positions count from 0 while avatar ids count from 1, so the first cell gives
            // id 1. That id is also the frame drawn on the main menu, and request 40 sends it.
            avatarIndex = ((GridMenu) source).selectedIndex + 1;
            nextState = 0;
            avatarIds[0] = avatarIndex;
            startRequest(40);
        }
        // back to the original screen
        else if (command == COMMAND_GALLERY_OK)
        {
            // Returns to nextState after a message, clears registering, and hides any remaining
            // pop-up.
            setTarget(nextState);
            registering = false;
            leaveScreen();
        }
    }

    /**
     * Paints the background and the current screen. On the main menu, a registered player also
     * gets the avatar, name and medal row on top.
     */
    public final void paintContents(Graphics g)
    {
        switch (currentValue)
        {
            case SCREEN_MAIN_MENU:
            {
                BackgroundPainter.fillBackground(g);
                mainMenu.paint(g);
                if (tags[0] != 0)
                {
                    // The avatar store is read again on each paint of this screen until an image
                    // is loaded.
                    if (arenaAvatars == null || arenaAvatars.image == null)
                    {
                        loadRecords(true); // load the avatars
                    }
                    if (arenaAvatars != null)
                    {
                        arenaAvatars.frameIndex = avatarIndex;
                        // The avatar is centred horizontally: a 240 pixel screen and a 40 pixel
                        // avatar give x 100.
                        arenaAvatars.position.x = (Settings.screenRect.width - arenaAvatarWidth) >> 1;
                        arenaAvatars.position.y = 0;
                        arenaAvatars.draw(g);
                    }
                    // The name is drawn directly under the avatar, at the avatar's height.
                    nameText.draw(g, 0, arenaAvatarHeight, 0);
                    // put the medals we have below the name, centered
                    int medalCount = 0; // how many to draw
                    // Counting the set bits among the 8 drawn positions gives the row width; for
                    // example, medal bits 0b101 count 2.
                    for (int j = PAGER_LAYERS; --j >= 0; )
                    {
                        if (((medalBits[playerIndex] >> j) & 0x1) == 0x1)
                        {
                            medalCount ++;
                        }
                    }
                    if (cellWidth == -1)
                    {
                        cellWidth = medalSprite.getFrameBounds(0).width;
                    }
                    // Centres the row: with 2 medals, cell width 16, gap 3 and screen 240, x =
                    // (240 - 2*19) >> 1 = 101. The two medals then start at 101 and 120.
                    int optionPosX = (Settings.screenRect.width - (medalCount * (cellWidth + PAGER_FRAME_GAP))) >> 1;
                    int option = 0; // the medal to draw
                    medalSprite.position.y = arenaAvatarHeight + nameText.getHeight();
                    // Bits are drawn from low to high, frame j for bit j, and packed so unset bits
                    // leave no gap.
                    for (int j = 0; j < PAGER_LAYERS; j ++)
                    {
                        if (((medalBits[playerIndex] >> j) & 0x1) == 0x1)
                        {
                            medalSprite.frameIndex = j;
                            medalSprite.position.x = optionPosX + (option * (cellWidth + PAGER_FRAME_GAP));
                            medalSprite.draw(g);
                            option ++;
                        }
                    }
                }
                break;
            }
            case SCREEN_SETTINGS:
            {
                BackgroundPainter.fillBackground(g);
                settingsMenu.paint(g);
                break;
            }
            case SCREEN_AVATAR_GALLERY:
            {
                BackgroundPainter.fillBackground(g);
                avatarGallery.paint(g);
                break;
            }
            case SCREEN_RANKINGS:
            {
                BackgroundPainter.fillBackground(g);
                rankingScreen.paint(g);
                break;
            }
            case SCREEN_LOADING:
            {
                BackgroundPainter.fillBackground(g);
                progressScreen.paint(g);
                break;
            }
            case SCREEN_ARCHIVE_MENU:
            {
                BackgroundPainter.fillBackground(g);
                ratingMenu.paint(g);
                break;
            }
        }
    }

    /**
     * Runs on the thread started by startRequest. It POSTs requestBody and reads an int error
     * code, then on success a size-prefixed body that parseReply decodes. At the end it sets
     * reloadRequested and clears networkBusy, also after a failure caught below.
     */
    public final void run()
    {
        // set the status variables
        networkBusy = true;
        // This start time drives onUpdate's two-minute timeout.
        waitStartTime = System.currentTimeMillis();
        errorCode = ERROR_NONE;
        replyCode = 0;

        DataInputStream is = null;
        DataOutputStream os = null;

        errorCode = ERROR_NONE;
        try
        {
            connection = (HttpConnection) UnSMS.SmsConnector.open(SERVICE_URL);
            // The whole request goes out as a POST body.
            connection.setRequestMethod(HttpConnection.POST);

            // send the request as a length-prefixed byte array
            os = new DataOutputStream(connection.openOutputStream());
            os.writeInt(requestBody.length);
            os.write(requestBody);
            // The CHARSET bytes follow the prefixed body, in addition to the copy already at the
            // end of requestBody.
            os.write(CHARSET.getBytes());
            os.flush();

            int responseCode = connection.getResponseCode();

            // A status other than HTTP_OK skips reading, and the input stream stays null.
            if (responseCode != HttpConnection.HTTP_OK)
            {
                errorCode = ERROR_CONNECT_FAILED;
            }
            else
            {
                is = ((InputConnection) connection).openDataInputStream();
                // first read the error state
                errorCode = is.readInt();
            }

            // Only a zero error code from the server leads to reading the body; any other code is
            // left for onUpdate to report.
            if (errorCode == ERROR_NONE)
            {
                // and now read the reply
                int responseSize = is.readInt();
                // A negative size is treated as a read failure.
                if (responseSize < 0)
                {
                    throw new IOException();
                }
                // release the memory occupied by the previously received data
                responseBody = null;
                System.gc();
                // grow the buffer only with the bytes actually received
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int remaining = responseSize;
                // The buffer grows only by what is actually read. A size of 2500 takes reads of up
                // to 1024, 1024 and 452 bytes, and an end of stream before that raises
                // EOFException.
                while (remaining > 0)
                {
                    int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                    if (n < 0)
                    {
                        throw new EOFException();
                    }
                    received.write(chunk, 0, n);
                    remaining -= n;
                }
                responseBody = received.toByteArray();

                // parseReply runs here on the network thread, so its results are in place before
                // reloadRequested is set.
                parseReply();
            }
        }
        catch (Exception ex)
        {
            // keep an error that was set before
            if (errorCode == ERROR_NONE)
            {
                errorCode = ERROR_CONNECT_FAILED;
            }
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                os.close();
            }
            catch (Exception ex)
            {
                // ignored
            }
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception ex1)
            {
                // A failure while closing counts as a connection failure only if nothing else went
                // wrong first.
                if (errorCode == ERROR_NONE)
                {
                    errorCode = ERROR_CONNECT_FAILED;
                }
            }
        }

        // request complete
        reloadRequested = true;
        // Clearing networkBusy last means onUpdate handles the result only after every field above
        // is written.
        networkBusy = false;
    }

    /**
     * Shows the connecting pop-up, serializes the request into requestBody and starts run on a new
     * thread. The layout is the int 28, the request id, a payload that depends on the id,
     * serverVersion, loadLimit, protocolVersion, the game version string, round, an int 0 and the
     * CHARSET bytes.
     */
    private void startRequest(int request)
    {
        // show an information message
        showMessage(Strings.msgConnecting, -1, -1, Strings.abortLabel,
                COMMAND_LOADING_CLOSE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream osw = new DataOutputStream(baos);
        try
        {
            osw.writeInt(28);
            osw.writeInt(request);
            switch (request)
            {
                // registration
                case 11:
                {
                    // Request 11 sends name, code, level and auto start from the player slot.
                    osw.writeUTF(names[playerIndex]);
                    osw.writeUTF(codes[playerIndex]);
                    osw.writeShort(levels[playerIndex]);
                    osw.writeBoolean(autoStart[playerIndex]);
                    // The id is cleared as the registration goes out, and parseReply writes the
                    // new one.
                    tags[playerIndex] = 0;
                    break;
                }
                // the player's stats
                case 20:
                {
                    // Request 20 sends the id, score, time and medal bits.
                    osw.writeInt(tags[playerIndex]);
                    osw.writeInt(scores[playerIndex]);
                    osw.writeInt(times[playerIndex]);
                    osw.writeInt(medalBits[playerIndex]);
                    break;
                }
                // the chosen avatar
                case 40:
                {
                    // Request 40 sends the id and the chosen avatar id.
                    osw.writeInt(tags[playerIndex]);
                    osw.writeInt(avatarIds[playerIndex]);
                    break;
                }
                // the rating lists
                case 80:
                // List requests send the player's id and the wanted length of 10.
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 90:
                case 91:
                {
                    osw.writeInt(tags[playerIndex]);
                    osw.writeInt(RATINGS_LIMIT);
                    break;
                }
                default:
                {
                    break;
                }
            }
            // The trailer that follows is the same for every request id.
            osw.writeInt(serverVersion);
            osw.writeInt(loadLimit);

            osw.writeInt(protocolVersion);
            osw.writeUTF(Game.gameCanvas.getVersion());
            osw.writeInt(round);

            osw.writeInt(0);
            osw.write(CHARSET.getBytes());

            // release the old request before keeping the new one
            requestBody = null;
            System.gc();
            // The new body replaces the old one only if every write above succeeded.
            requestBody = baos.toByteArray();

            try
            {
                osw.close();
            }
            catch (Exception ex)
            {
                // do nothing
            }
            try
            {
                baos.close();
            }
            catch (Exception ex)
            {
                // do nothing
            }
        }
        catch (Exception ex)
        {
            // keep the old request data
        }

        // save the request type, so the result can be interpreted properly when it is received
        requestCode = request;
        // busy from the start, so a frame before the thread runs does not take it as answered
        networkBusy = true;
        // Each request gets its own thread running run.
        Thread th = new Thread(this);
        th.start();
    }

    /**
     * Decodes responseBody on the network thread. After the reply code and any request-specific
     * data come three flagged blocks: a new avatar id, a new avatar image with its frame size, and
     * new registration strings. Any read error becomes ERROR_READ_FAILED unless ERROR_RESULT_SAVED
     * is already set.
     */
    private void parseReply()
    {
        if (responseBody == null)
        {
            return;
        }
        try
        {
            DataInputStream is = null;

            ByteArrayInputStream bais = new ByteArrayInputStream(responseBody);
            is = new DataInputStream(bais);

            // The first int is the reply code that onUpdate switches on.
            replyCode = is.readInt();

            int resultCount;
            switch (requestCode)
            {
                // Registration replies carry the player's id, and a value of 0 leaves the player
                // counted as unregistered.
                case 10:
                case 11:
                {
                    // the id allocated for this player
                    tags[playerIndex] = is.readInt();
                    break;
                }
                // A stats reply marks the player's result as achieved, which saveRecords(false)
                // keeps in the profile.
                case 20:
                {
                    achieved[playerIndex] = true;
                    break;
                }
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 90:
                case 91:
                {
                    rankOffset = is.readInt();
                    rankOffset ++; // starts from one, not zero
                    // The count is capped at 10 so the entries fit slots 1 to 10; a count of 15
                    // reads only 10 entries.
                    resultCount = is.readInt();
                    if (resultCount > RATINGS_LIMIT)
                    {
                        resultCount = RATINGS_LIMIT;
                    }
                    entryCount = resultCount;
                    // Each entry is read as id, avatar id, name, score, time and medal bits, in
                    // that order.
                    for (int i = 1, imax = resultCount + 1; i < imax; i ++)
                    {
                        tags[i] = is.readInt();
                        avatarIds[i] = is.readInt();
                        names[i] = is.readUTF();
                        scores[i] = is.readInt();
                        times[i] = is.readInt();
                        medalBits[i] = is.readInt();
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }

            // This flag lets the reply change the player's own avatar id.
            boolean newAvatarId = is.readBoolean();
            if (newAvatarId)
            {
                avatarIds[playerIndex] = is.readInt();
            }

            // a new avatar image
            boolean newAvatar = is.readBoolean();
            if (newAvatar)
            {
                // round is updated together with the image, and saveRecords(true) later stores it
                // through the profile it also rewrites.
                round = is.readInt();
                arenaAvatarWidth  = is.readInt();
                arenaAvatarHeight = is.readInt();
                arenaAvatarBlur   = is.readInt();
                int avatarSize = is.readInt();
                // The image size must fit in what is left of the body, so a size of 5000 with 4000
                // bytes left fails.
                if (avatarSize < 0 || avatarSize > is.available())
                {
                    throw new IOException();
                }
                avatarArray = null;
                System.gc();
                avatarArray = new byte[avatarSize];
                for (int i = 0; i < avatarSize; i ++)
                {
                    avatarArray[i] = (byte) is.read();
                }
                // Stores the image and then the profile, and drops avatarArray. arenaAvatars is
                // not rebuilt here; a new image is cut only on a later loadRecords(true).
                saveRecords(true);
            }

            // new registration data
            boolean newUser = is.readBoolean();
            if (newUser)
            {
                String code = is.readUTF();
                String key = is.readUTF();
                // only if not the same values
                if (!code.equals(nickname) || !key.equals(password))
                {
                    // New values allow the registration page to be shown again by clearing
                    // registerAttempted.
                    nickname = code;
                    password = key;
                    registerAttempted = false;
                }
            }
        }
        catch (Exception ex)
        {
            if (errorCode != ERROR_RESULT_SAVED)
            {
                errorCode = ERROR_READ_FAILED;
            }
        }
    }

    /**
     * Closes and forgets the shared connection and marks the request ended with ERROR_CLIENT_BUSY.
     * Clearing networkBusy lets onUpdate handle the abort without waiting for run.
     */
    private static void closeConnection()
    {
        // close this, in order to stop the thread
        try
        {
            if (connection != null)
            {
                connection.close();
            }
            connection = null;
        }
        catch (Exception ex)
        {
            errorCode = ERROR_CONNECT_FAILED;
        }
        errorCode = ERROR_CLIENT_BUSY;
        networkBusy = false;
    }

    /**
     * Loads the records from the RMS.
     *
     * @param load  true to load avatars, false to load the player profiles
     */
    public final void loadRecords(boolean load)
    {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        try
        {
            // The store is opened without being created, so a missing store ends in the catch
            // below and leaves the fields unchanged.
            rs = RecordStore.openRecordStore(load ? "avatars" : "profiles", false);

            byte[] record = rs.getRecord(load ? AVATARS_RECORDID
                    : PROFILES_RECORDID);
            bais = new ByteArrayInputStream(record);
            dais = new DataInputStream(bais);

            if (load)
            {
                // The avatar record holds width, height, blur, a size and the image bytes, written
                // in this order by saveRecords(true).
                arenaAvatarWidth  = dais.readInt();
                arenaAvatarHeight = dais.readInt();
                arenaAvatarBlur   = dais.readInt();
                int avatarSize = dais.readInt();
                // A size that does not fit the remaining record bytes is treated as a read
                // failure.
                if (avatarSize < 0 || avatarSize > dais.available())
                {
                    throw new IOException();
                }
                avatarArray = null;
                System.gc();
                avatarArray = new byte[avatarSize];
                for (int i = 0; i < avatarSize; i ++)
                {
                    avatarArray[i] = (byte) dais.read();
                }
                // The bytes are decoded with Image.createImage, and avatarArray is dropped once
                // the sprite and gallery are built.
                Image avatarsImage = Image.createImage(avatarArray, 0,
                    avatarSize);
                // build sprite data that cuts the image into equal frames
                SpriteData spriteData = new SpriteData();
                spriteData.partsXType = 2;
                spriteData.partsYType = 2;
                spriteData.partsWType = 2;
                spriteData.partsHType = 2;
                spriteData.framesInfoType = 2;
                spriteData.framesPointBaseXType = 2;
                spriteData.framesPointBaseYType = 2;
                spriteData.animationsInfoType = 2;
                spriteData.animationsTimeFrameIntervalType = 2;
                // Frames are whole cells. A 100 by 80 image with 20 by 20 avatars gives 5 columns,
                // 4 rows and 20 parts, and any leftover pixels are ignored.
                int partsCols = avatarsImage.getWidth() / arenaAvatarWidth;
                int partsRows = avatarsImage.getHeight() / arenaAvatarHeight;
                int partsCount = partsCols * partsRows;
                spriteData.partsX = new short[partsCount];
                spriteData.partsY = new short[partsCount];
                spriteData.partsW = new short[partsCount];
                spriteData.partsH = new short[partsCount];
                for (int i = 0; i < partsRows; i ++)
                {
                    // In that example, part 7 lies at row 1, column 2, so at x 40 and y 20.
                    for (int j = 0; j < partsCols; j ++)
                    {
                        // stored left-to-right, top-to-bottom
                        ((short[]) spriteData.partsX)[(i * partsCols) + j] = (short) (j
                            * arenaAvatarWidth);
                        ((short[]) spriteData.partsY)[(i * partsCols) + j] = (short) (i
                            * arenaAvatarHeight);
                        ((short[]) spriteData.partsW)[(i * partsCols) + j] = (short)
                            arenaAvatarWidth;
                        ((short[]) spriteData.partsH)[(i * partsCols) + j] = (short)
                            arenaAvatarHeight;
                    }
                }
                // Each frame shows exactly one part at offset 0, so frame n is cell n and an
                // avatar id indexes the cells directly.
                spriteData.framesInfo = new short[partsCount][];
                spriteData.framesPointBaseX = new short[partsCount];
                spriteData.framesPointBaseY = new short[partsCount];
                for (short i = 0; i < partsCount; i ++)
                {
                    ((short[]) spriteData.framesPointBaseX)[i] = 0;
                    ((short[]) spriteData.framesPointBaseY)[i] = 0;
                    // one part per frame
                    ((short[][]) spriteData.framesInfo)[i] = new short[4];
                    ((short[][]) spriteData.framesInfo)[i][0] = i; // the part index
                    ((short[][]) spriteData.framesInfo)[i][1] = 0;
                    ((short[][]) spriteData.framesInfo)[i][2] = 0;
                    ((short[][]) spriteData.framesInfo)[i][3] = 0;
                }
                // No animations are defined; the frames are only selected by index.
                spriteData.animationsInfo = new short[0][];
                arenaAvatars = new Sprite(spriteData, avatarsImage,
                    "old_arena_avatars.bin", "old_arena_avatars.png");
                // the avatar gallery
                avatarGallery = new MenuPanel(this,
                    new WrappedText(Strings.avatarsTitle));
                avatarGallery.showOverlay(Strings.title, 42, 6);
                // The grid lays the frames out 5 by 4 and reports a pick as COMMAND_GALLERY_SHOW.
                avatarGallery.addItem(new GridMenu(arenaAvatars, 5, 4,
                    new WrappedText(Strings.selectLabel), COMMAND_GALLERY_SHOW));
                avatarGallery.shrinkToContent();

                avatarArray = null;
                System.gc();
            }
            else
            {
                // The fields are read in the order saveRecords(false) writes them, so a change to
                // the format must touch both methods.
                playerIndex = dais.readInt();
                round = dais.readInt();
                nickname = dais.readUTF();
                password = dais.readUTF();
                registerAttempted = dais.readBoolean();

                for (int i = 0; i <= 0; i ++)
                {
                    names[0] = dais.readUTF();
                    codes[0] = dais.readUTF();
                    levels[0] = dais.readShort();
                    autoStart[0] = dais.readBoolean();
                    tags[0] = dais.readInt();
                    avatarIds[0] = dais.readInt();
                    scores[0] = dais.readInt();
                    times[0] = dais.readInt();
                    medalBits[0] = dais.readInt();
                    verified[0] = dais.readBoolean();
                    achieved[0] = dais.readBoolean();
                }
            }
        }
        catch (Exception ex)
        {
            // the callers go on without the avatars or the profile, so this only reports it
            ex.printStackTrace();
            Game.log((load ? "Error loading avatars: "
                : "Error loading scores: ") + ex);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ignored)
            {
                // do nothing
            }
            try
            {
                if (dais != null)
                {
                    dais.close();
                }
            }
            catch (Exception ignored)
            {
                // do nothing
            }
            try
            {
                if (bais != null)
                {
                    bais.close();
                }
            }
            catch (Exception ignored)
            {
                // do nothing
            }
            System.gc();
        }
    }

    /**
     * Serializes either the avatar image block or the profile and stores it as record 1 of its
     * store, creating the store when needed. setRecord fails while the store has no record, and
     * addRecord then creates one, which receives id 1 in a new store. Errors are swallowed, so a
     * failed save keeps the old record.
     */
    public final void saveRecords(boolean imaging)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);
        RecordStore rs = null;
        try
        {
            if (imaging)
            {
                // The image block leaves out round, which is saved with the profile instead.
                daos.writeInt(arenaAvatarWidth);
                daos.writeInt(arenaAvatarHeight);
                daos.writeInt(arenaAvatarBlur);
                // avatarArray must be filled at this point; parseReply loads it just before
                // calling.
                daos.writeInt(avatarArray.length);
                daos.write(avatarArray);
            }
            else
            {
                // The profile starts with playerIndex, round, the two registration strings and
                // registerAttempted, followed by slot 0's fields.
                daos.writeInt(playerIndex);
                daos.writeInt(round);
                daos.writeUTF(nickname);
                daos.writeUTF(password);
                daos.writeBoolean(registerAttempted);

                for (int i = 0; i <= 0; i ++)
                {
                    // this one will be updated upon saving
                    scores[0] = GameCanvas.computeScore();
                    daos.writeUTF(names[0]);
                    daos.writeUTF(codes[0]);
                    daos.writeShort(levels[0]);
                    daos.writeBoolean(autoStart[0]);
                    daos.writeInt(tags[0]);
                    daos.writeInt(avatarIds[0]);
                    daos.writeInt(scores[0]);
                    daos.writeInt(times[0]);
                    daos.writeInt(medalBits[0]);
                    daos.writeBoolean(verified[0]);
                    daos.writeBoolean(achieved[0]);
                }
            }
            byte[] data = baos.toByteArray();

            rs = RecordStore.openRecordStore(imaging ? "avatars" : "profiles", true);
            try
            {
                rs.setRecord(imaging ? AVATARS_RECORDID : PROFILES_RECORDID,
                    data, 0, data.length);
            }
            // only create a new record if the old one was not found
            catch (Exception ignored)
            {
                try
                {
                    rs.addRecord(data, 0, data.length);
                }
                catch (Exception none)
                {
                }
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }
        finally
        {
            // make sure we close all of the streams and the record store
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (Exception ex1)
            {
                // do nothing
            }
            try
            {
                daos.close();
            }
            catch (Exception ex1)
            {
                // do nothing
            }
            try
            {
                baos.close();
            }
            catch (Exception ex1)
            {
                // do nothing
            }
            System.gc();
        }
        // After the image the profile is saved too, so the round that came with the image is
        // stored, and then the raw bytes are dropped.
        if (imaging)
        {
            saveRecords(false);
            avatarArray = null;
            System.gc();
        }
    }

    /**
     * Tests one bit of the player's medal bits, and bits outside 0 to 31 read as unset. For
     * example, medal bits 0b100 give true for bit 2.
     */
    public static boolean isMedalSet(int bit)
    {
        if (bit >= 0 && bit <= 31)
        {
            return (((medalBits[playerIndex] >> bit) & 0x1) == 0x1);
        }
        return false;
    }

    /**
     * Sets or clears one medal bit of the player's slot, ignoring bits outside 0 to 31; setting
     * bit 3 on 0b100 gives 0b1100. Only bits 0 to 7 are drawn, and the change reaches the profile
     * on the next saveRecords(false).
     */
    public static void setMedal(int bit, boolean set)
    {
        if (bit >= 0 && bit <= 31)
        {
            if (set)
            {
                medalBits[playerIndex] |= (0x1 << bit);
            }
            else
            {
                medalBits[playerIndex] &= ~(0x1 << bit);
            }
        }
    }
}
