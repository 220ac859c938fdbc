/*
 * Runs everything outside the game world as a numbered state machine. onUpdate advances the
 * current state once per frame, paintContents draws it, and menu widgets call back into
 * handleEvent with action codes that change state or settings. Startup runs in order through
 * logos, preloading, reading the saved record, an optional language picker, splash, incremental
 * loading, string loading and menu building, ending at a press-any-key screen. saveGame writes
 * settings, the started flag, the world and the dog session to one encoded record, and
 * STATE_LOAD_RECORDS reads them back in the same order. commit must run before the loading states,
 * because they fall back to the text renderer it creates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * Top-level screen flow: a state machine driven by onUpdate and drawn by paintContents, with menu
 * callbacks arriving through handleEvent.
 */
public final class GameCanvas
extends Tweener
implements Listener
{
    /**
     * Base survey address. commit appends the Questionary-suffix application property to it when
     * that property is non-empty.
     */
    private String surveyUrl = "http://survey.example/survey/public/survey.php?name=dogsim";
    public String homeUrl = "http://wap.games.example";
    /**
     * Shared counter used by the static block to number the STATE_ constants. After it runs,
     * STATE_LOGO is 0 and STATE_SHOP is 20.
     */
    private static int stateCounter;
    /**
     * State codes compared against Tweener's currentValue. Their numbers come only from
     * declaration order in the static block, and handleError prints the raw number, so reordering
     * them changes what the error screen reports.
     */
    private static final int STATE_LOGO;
    private static final int STATE_PRELOAD;
    private static final int STATE_LOAD_RECORDS;
    private static final int STATE_LANGUAGE_SELECT;
    private static final int STATE_SPLASH;
    private static final int STATE_LOADING;
    private static final int STATE_INIT_LANGUAGE;
    private static final int STATE_BUILD_MENUS;
    private static final int STATE_PRESS_KEY;
    private static final int STATE_MAIN_MENU;
    private static final int STATE_OPTIONS;
    private static final int STATE_MORE_MENU;
    private static final int STATE_WAP_LINK;
    private static final int STATE_EXTRA_MENU;
    private static final int STATE_MEDALS;
    private static final int STATE_HELP;
    private static final int STATE_ABOUT;
    private static final int STATE_PLAYING;
    private static final int STATE_ERROR;
    private static final int STATE_GUIDE;
    private static final int STATE_SHOP;
    /**
     * Action codes handed to menu items, overlays and popups and dispatched in handleEvent. The
     * static block numbers them 0 to 24 in the order listed.
     */
    private static int actionCounter;
    private static final int ACTION_SOUND_ON;
    private static final int ACTION_SOUND_OFF;
    private static final int ACTION_CONTINUE;
    private static final int ACTION_NEW_GAME;
    private static final int ACTION_SHOP;
    private static final int ACTION_SURVEY_PROMPT;
    private static final int ACTION_OPEN_SURVEY;
    private static final int ACTION_GUIDE;
    private static final int ACTION_OPTIONS;
    private static final int ACTION_WAP_GAMES;
    private static final int ACTION_MORE;
    private static final int ACTION_EXIT_PROMPT;
    private static final int ACTION_BACK;
    private static final int ACTION_EXTRA_MENU;
    private static final int ACTION_SOUND;
    private static final int ACTION_MUSIC;
    private static final int ACTION_VIBRATE;
    private static final int ACTION_LANGUAGE;
    private static final int ACTION_HELP;
    private static final int ACTION_WAP_LINK;
    private static final int ACTION_ABOUT;
    private static final int ACTION_EXIT;
    private static final int ACTION_CONFIRM_NEW_GAME;
    private static final int ACTION_CANCEL_NEW_GAME;
    private static final int ACTION_MEDALS;
    private static boolean fontsLoaded;
    /**
     * Rebuilt by buildMainMenu whenever gameStarted may have changed, because its first item
     * depends on that flag.
     */
    private Menu mainMenu = null;
    private Menu moreMenu = null;
    /**
     * The options widgets below are created in STATE_BUILD_MENUS. STATE_OPTIONS re-syncs them from
     * Settings on every entry, and handleEvent copies their values back into Settings.
     */
    private MenuPanel optionsPanel = null;
    /**
     * Only one of volumeSelector and soundCheckBox is created, chosen by Settings.volumeControl.
     * Every use of either one checks that same flag first.
     */
    private OptionSelector volumeSelector = null;
    private CheckItem soundCheckBox = null;
    private CheckItem musicCheckBox = null;
    private CheckItem vibrateCheckBox = null;
    private OptionSelector languageSelector = null;
    private MenuButton resetButton = null;
    /**
     * Created with only a back overlay and no items.
     */
    private Menu extraMenu = null;
    private MenuPanel achievementsScreen = null;
    private ItemLabel medalsItem = null;
    private MenuPanel helpScreen = null;
    private MenuPanel creditsScreen = null;
    /**
     * Created by handleError and null until the first error.
     */
    private MenuPanel errorScreen = null;
    /**
     * Taken from sms.ini, then replaced by the WAP-Games application property in commit when that
     * is set. A value that trims to "0" leaves the main menu item out.
     */
    private String wapGamesUrl = null;
    /**
     * MIDlet-Version property, or the placeholder from commit. It is shown in the credits and
     * returned by getVersion.
     */
    private String versionString = null;
    /**
     * Loaded on entering STATE_SPLASH when splash.bin is present. It is dropped after the
     * press-key screen only when Settings.redrawSplash is set.
     */
    private Sprite splashImage = null;
    /**
     * Non-null while a logo is on screen. It is set back to null after 2500 ms, so the next frame
     * loads the next logo.
     */
    private Sprite logoAnimation = null;
    /**
     * Number of the next logo file pair to try: logo0, then logo1, and so on.
     */
    private int logoIndex = 0;
    /**
     * Milliseconds the current logo has been shown, summed from onUpdate's delta.
     */
    private long logoElapsed = 0L;
    /**
     * Progress from ResourceCache.loadStep, from 0 to 100, drawn as a bar. It stays at 100 after
     * loading, so the press-key screen shows a full bar.
     */
    private int loadPercent = 0;
    private WrappedText pressKeyLabel = null;
    /**
     * True once a new game has begun. It is saved and restored, chooses between Continue and New
     * Game in the main menu, and gates the offline time replay.
     */
    private boolean gameStarted = false;
    /**
     * Parallel arrays indexed by language number, built only when the language picker is shown.
     */
    private WrappedText[] flagLabels = null;
    private Sprite[] flagAnimations = null;
    /**
     * Index of the highlighted flag in the picker. Keys and taps keep it within 0 to
     * flagLabels.length - 1.
     */
    private int selectedFlag = 0;
    /**
     * Frame 0 bounds of the first flag. This one size is used as the cell for every flag in
     * layout, hit testing and highlight drawing.
     */
    private Rect flagFrame = null;
    /**
     * Holds the timestamp read back from the save record, which saveGame writes as the time of
     * saving. -1 marks no usable timestamp.
     */
    public long playStartTime = -1L;

    /**
     * Each constant takes the counter's current value and then increments it. States therefore run
     * 0 to 20 and actions 0 to 24, in the order listed.
     */
    static
    {
        stateCounter = 0;
        STATE_LOGO = stateCounter++;
        STATE_PRELOAD = stateCounter++;
        STATE_LOAD_RECORDS = stateCounter++;
        STATE_LANGUAGE_SELECT = stateCounter++;
        STATE_SPLASH = stateCounter++;
        STATE_LOADING = stateCounter++;
        STATE_INIT_LANGUAGE = stateCounter++;
        STATE_BUILD_MENUS = stateCounter++;
        STATE_PRESS_KEY = stateCounter++;
        STATE_MAIN_MENU = stateCounter++;
        STATE_OPTIONS = stateCounter++;
        STATE_MORE_MENU = stateCounter++;
        STATE_WAP_LINK = stateCounter++;
        STATE_EXTRA_MENU = stateCounter++;
        STATE_MEDALS = stateCounter++;
        STATE_HELP = stateCounter++;
        STATE_ABOUT = stateCounter++;
        STATE_PLAYING = stateCounter++;
        STATE_ERROR = stateCounter++;
        STATE_GUIDE = stateCounter++;
        STATE_SHOP = stateCounter++;
        actionCounter = 0;
        ACTION_SOUND_ON = actionCounter++;
        ACTION_SOUND_OFF = actionCounter++;
        ACTION_CONTINUE = actionCounter++;
        ACTION_NEW_GAME = actionCounter++;
        ACTION_SHOP = actionCounter++;
        ACTION_SURVEY_PROMPT = actionCounter++;
        ACTION_OPEN_SURVEY = actionCounter++;
        ACTION_GUIDE = actionCounter++;
        ACTION_OPTIONS = actionCounter++;
        ACTION_WAP_GAMES = actionCounter++;
        ACTION_MORE = actionCounter++;
        ACTION_EXIT_PROMPT = actionCounter++;
        ACTION_BACK = actionCounter++;
        ACTION_EXTRA_MENU = actionCounter++;
        ACTION_SOUND = actionCounter++;
        ACTION_MUSIC = actionCounter++;
        ACTION_VIBRATE = actionCounter++;
        ACTION_LANGUAGE = actionCounter++;
        ACTION_HELP = actionCounter++;
        ACTION_WAP_LINK = actionCounter++;
        ACTION_ABOUT = actionCounter++;
        ACTION_EXIT = actionCounter++;
        ACTION_CONFIRM_NEW_GAME = actionCounter++;
        ACTION_CANCEL_NEW_GAME = actionCounter++;
        ACTION_MEDALS = actionCounter++;
        fontsLoaded = false;
        new StringBuffer();
    }

    /**
     * Reads configuration before the first frame. It takes the WAP-Games value from sms.ini, then
     * the application properties, which win because they are read afterwards. A missing or empty
     * MIDlet-Version leaves the placeholder "?.?.?". It also creates the shared text renderer and
     * sound player, which later states use as a font fallback and for all audio.
     */
    public final void commit()
    {
        // sms.ini is parsed with ':' as the separator, and only its WAP-Games value is used here.
        IniReader iniReader = IniReader.load("sms.ini", ':');
        String wapGamesValue;
        if (((wapGamesValue = iniReader.get("WAP-Games")) != null) && (!wapGamesValue.equals("")))
        {
            this.wapGamesUrl = wapGamesValue;
        }
        String versionValue;
        if (((versionValue = Midlet.instance.getAppProperty("MIDlet-Version")) != null) && (!versionValue.equals("")))
        {
            this.versionString = versionValue;
        }
        else
        {
            this.versionString = "?.?.?";
        }
        // Read after sms.ini, so this application property wins when both are set.
        if (((wapGamesValue = Midlet.instance.getAppProperty("WAP-Games")) != null) && (!wapGamesValue.equals("")))
        {
            this.wapGamesUrl = wapGamesValue;
        }
        String surveySuffix;
        if (((surveySuffix = Midlet.instance.getAppProperty("Questionary-suffix")) != null) && (!surveySuffix.equals("")))
        {
            // The suffix is appended once to the base survey address held in the field.
            this.surveyUrl = new StringBuffer().append(this.surveyUrl).append(surveySuffix).toString();
        }
        // fontTable is the fallback assigned to ResourceCache.stringTable whenever a bitmap font
        // page fails to load.
        ResourceCache.fontTable = new TextRenderer();
        ResourceCache.soundPlayer = new SoundPlayer();
    }

    /**
     * Starts a fresh world. It switches to playing with jumpTo and marks the game as started. It
     * then rebuilds the main menu, so Continue replaces New Game when the player returns.
     */
    private void startGame()
    {
        jumpTo(STATE_PLAYING);
        this.gameStarted = true;
        buildMainMenu();
        // Music is stopped for play; onResume likewise only restarts it outside STATE_PLAYING.
        if (Settings.musicEnabled)
        {
            ResourceCache.soundPlayer.stop();
        }
        Game.world.startNew();
    }

    /**
     * Every show restarts the flow at the logo sequence.
     */
    public final void onShow()
    {
        jumpTo(STATE_LOGO);
    }

    /**
     * Runs one frame of the current state; delta is the elapsed milliseconds passed to the logo
     * timer and to each screen's tick or update. Most startup states do their loading when
     * entered, while changed is set, and then call setTarget to move on.
     */
    public final void onUpdate(long delta)
    {
        // Update and paint both lock on Game.gameCanvas, so a frame never paints a state that is
        // halfway through being changed.
        synchronized (Game.gameCanvas)
        {
            // Shows the logo files one at a time, in numbered order, until a logo .bin is missing.
            // Fire skips straight to preloading, and exit closes the app.
            if (currentValue == STATE_LOGO)
            {
                if (Input.exitPressed)
                {
                    Input.clear();
                    Midlet.stop();
                }
                else if (Input.firePressed)
                {
                    Input.clear();
                    setTarget(STATE_PRELOAD);
                }
                // After 2500 ms the cache is cleared and the sprite set to null, so the next frame
                // takes the else branch and tries the next index.
                if (this.logoAnimation != null)
                {
                    this.logoElapsed += delta;
                    if (this.logoElapsed > 2500L)
                    {
                        ResourceCache.clear();
                        ResourceCache.loadRequested();
                        this.logoAnimation = null;
                        System.gc();
                    }
                }
                else
                {
                    // Every cache clear in this class is followed by dogSession.loadSprites before
                    // new files are requested.
                    ResourceCache.clear();
                    Game.dogSession.loadSprites();
                    ResourceCache.requestFile(new StringBuffer().append("logo").append(this.logoIndex).append(".bin").toString());
                    ResourceCache.requestFile(new StringBuffer().append("logo").append(this.logoIndex).append(".png").toString());
                    // Load failures are ignored here. A missing logo .bin is caught by the getFile
                    // check below and ends the sequence.
                    try
                    {
                        ResourceCache.loadRequested();
                    }
                    catch (Exception e)
                    {
                    }
                    if (ResourceCache.getFile(new StringBuffer().append("logo").append(this.logoIndex).append(".bin").toString()) != null)
                    {
                        this.logoAnimation = new Sprite(new StringBuffer().append("logo").append(this.logoIndex).append(".bin").toString(), new StringBuffer().append("logo").append(this.logoIndex).append(".png").toString());
                        this.logoAnimation.frameIndex = 0;
                        // Centres the frame. Shift binds looser than minus, so this is (screen
                        // width - frame width) / 2; for example (240 - 100) >> 1 = 70.
                        this.logoAnimation.position.x = Settings.screenRect.width - this.logoAnimation.getFrameBounds(this.logoAnimation.frameIndex).width >> 1;
                        this.logoAnimation.position.y = Settings.screenRect.height - this.logoAnimation.getFrameBounds(this.logoAnimation.frameIndex).height >> 1;
                        this.logoElapsed = 0L;
                        // Advanced only when a logo loaded, so the next attempt uses the following
                        // number.
                        ++this.logoIndex;
                    }
                    else
                    {
                        // No further logo file, so startup continues with preloading.
                        setTarget(STATE_PRELOAD);
                    }
                }
            }
            else if (currentValue == STATE_PRELOAD)
            {
                // Loads the base resources synchronously, in one frame, before the save record is
                // read.
                ResourceCache.clear();
                Game.dogSession.loadSprites();
                ResourceCache.requestFile(Strings.baseResources);
                ResourceCache.loadRequested();
                setTarget(STATE_LOAD_RECORDS);
            }
            else if (currentValue == STATE_LOAD_RECORDS)
            {
                // Reset first, so a missing or unreadable record leaves the world in its default
                // state.
                Game.world.reset();
                RecordStore recordStore = null;
                ByteArrayInputStream buffInputStream = null;
                DataInputStream dis = null;
                try
                {
                    // Opened without creating it. On first launch this throws; the catch then
                    // marks playStartTime unusable, and the saveGame call below writes a fresh
                    // record.
                    recordStore = RecordStore.openRecordStore("game", false);
                    // All saved data lives in record 1 and is decoded through the XOR stream with
                    // Settings.resKey.
                    byte[] record = recordStore.getRecord(1);
                    buffInputStream = new ByteArrayInputStream(record);
                    dis = new DataInputStream(new XorInputStream(buffInputStream, Settings.resKey));
                    // Sections are read in exactly the order saveGame writes them. Adding a field
                    // means changing both methods together.
                    SmsSender.load(dis);
                    SmsShop.getInstance().load(dis);
                    Game.rankingScreen.loadRecords(false);
                    // a negative version byte means no settings were stored
                    byte saveVersion;
                    if ((saveVersion = dis.readByte()) >= 0)
                    {
                        // Reads the save-time stamp that saveGame wrote. Settings fields are
                        // assigned as they are read, so a failure part way keeps the values read
                        // before it.
                        this.playStartTime = dis.readLong();
                        Settings.languageIndex = dis.readByte();
                        this.gameStarted = dis.readBoolean();
                        Settings.volumeLevel = dis.readInt();
                        Settings.soundEnabled = dis.readBoolean();
                        Settings.musicEnabled = dis.readBoolean();
                        Settings.vibrationEnabled = dis.readBoolean();
                        Game.world.load(dis, saveVersion);
                        Game.dogSession.load(dis, saveVersion);
                        // Time since the last save is replayed into the title screen, so progress
                        // advances while the game is closed. A clock that moved backwards gives
                        // elapsed <= 0 and is skipped, as is a save from before any new game (no dog yet).
                        long elapsed = System.currentTimeMillis() - this.playStartTime;
                        if (this.gameStarted && this.playStartTime != -1L && elapsed > 0L)
                        {
                            // For example, a record saved 3,600,000 ms before this launch gives
                            // advanceTime(3600000, true).
                            Game.dogSession.advanceTime(elapsed, true);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // -1 marks the stored time as unusable, so no offline time is replayed from
                    // it.
                    Game.gameCanvas.playStartTime = -1L;
                }
                finally
                {
                    // Each close is wrapped separately, so one failing close does not skip the
                    // others.
                    try
                    {
                        if (recordStore != null)
                        {
                            recordStore.closeRecordStore();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        if (dis != null)
                        {
                            dis.close();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        if (buffInputStream != null)
                        {
                            buffInputStream.close();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    System.gc();
                }
                // Rewrites the record at once with the current time. The next launch then measures
                // offline time from this load rather than from the earlier save, and a first
                // launch gets its store created here.
                this.saveGame();
                // A languageIndex of -1 with more than one language opens the flag picker.
                // Otherwise the only language, or the stored one, is used directly.
                if (Settings.languageIndex == -1 && Settings.languages.length > 1)
                {
                    // The chosen language is not known yet, so only the English and numeric pages
                    // are loaded. The language page is added after the pick.
                    BitmapFont pickerFont = new BitmapFont((byte)3);
                    try
                    {
                        pickerFont.loadPage("ingame_en.fnt");
                        pickerFont.loadPage("ingame_num.fnt");
                        ResourceCache.stringTable = pickerFont;
                    }
                    catch (Exception e)
                    {
                        ResourceCache.stringTable = ResourceCache.fontTable;
                    }
                    ResourceCache.clear();
                    Game.dogSession.loadSprites();
                    ResourceCache.requestFile(Strings.baseResources);
                    // Requests a flag sprite pair and a name label per language, then loads them
                    // all in one call.
                    this.flagLabels = new WrappedText[Settings.languages.length];
                    int count = 0;
                    while (count < this.flagLabels.length)
                    {
                        this.flagLabels[count] = new WrappedText(Settings.languages[count]);
                        ResourceCache.requestFile(new StringBuffer().append("flag_").append(Settings.languages[count]).append(".bin").toString());
                        ResourceCache.requestFile(new StringBuffer().append("flag_").append(Settings.languages[count]).append(".png").toString());
                        ++count;
                    }
                    ResourceCache.loadRequested();
                    this.flagAnimations = new Sprite[Settings.languages.length];
                    count = 0;
                    while (count < this.flagLabels.length)
                    {
                        this.flagAnimations[count] = new Sprite(new StringBuffer().append("flag_").append(Settings.languages[count]).append(".bin").toString(), new StringBuffer().append("flag_").append(Settings.languages[count]).append(".png").toString());
                        // The first flag sets the cell size for all of them.
                        if (this.flagFrame == null)
                        {
                            this.flagFrame = this.flagAnimations[count].getFrameBounds(0);
                        }
                        // Each label is wrapped to the flag width so it sits under its flag.
                        this.flagLabels[count].layout(this.flagFrame.width);
                        ++count;
                    }
                    // flags are laid out in rows of three, centred on screen
                    int rows = this.flagLabels.length / 3;
                    // Rounds up: 5 flags give 5 / 3 = 1, plus one partial row, so 2 rows.
                    if (this.flagLabels.length % 3 != 0)
                    {
                        ++rows;
                    }
                    // Horizontal space left by three flags, split into four gaps. For example,
                    // width 240 and flag width 60 give (240 - 180) / 4 = 15.
                    int padding = (Settings.screenRect.width - this.flagFrame.width * 3) / 4;
                    // Gap between rows is half a label height.
                    int rowGap = this.flagLabels[0].getHeight() >> 1;
                    // Centres the whole grid vertically. With 2 rows, flag height 40, label height
                    // 20 and screen height 320 this is (320 - 2 * 60 - 10) >> 1 = 95.
                    int startY = Settings.screenRect.height - rows * (this.flagFrame.height + this.flagLabels[0].getHeight()) - (rows - 1) * rowGap >> 1;
                    int row = 0;
                    while (row < rows)
                    {
                        // The last row may hold fewer than three flags and is centred on its own.
                        // With 5 flags the second row has 2, starting at (240 - 120 - 15) >> 1 =
                        // 52 with the numbers above.
                        int itemsInRow = this.flagLabels.length - row * 3 > 3 ? 3 : this.flagLabels.length - row * 3;
                        int startX = Settings.screenRect.width - this.flagFrame.width * itemsInRow - (itemsInRow - 1) * padding >> 1;
                        int col = 0;
                        while (col < itemsInRow)
                        {
                            int flagIndex = row * 3 + col;
                            this.flagAnimations[flagIndex].position.x = startX + col * this.flagFrame.width + col * padding;
                            // Rows are spaced by flag height plus label height plus half a label
                            // height, matching rowGap: 40 + 20 + 10 = 70 in the example.
                            this.flagAnimations[flagIndex].position.y = startY + row * (this.flagFrame.height + this.flagLabels[0].getHeight() + (this.flagLabels[0].getHeight() >> 1));
                            ++col;
                        }
                        ++row;
                    }
                    setTarget(STATE_LANGUAGE_SELECT);
                }
                else
                {
                    if (Settings.languages.length == 1)
                    {
                        Settings.languageIndex = 0;
                    }
                    try
                    {
                        BitmapFont bitmapFont = new BitmapFont((byte)3);
                        bitmapFont.loadPage("ingame_en.fnt");
                        bitmapFont.loadPage("ingame_num.fnt");
                        bitmapFont.loadPage(new StringBuffer().append("ingame_").append(Settings.languages[Settings.languageIndex]).append(".fnt").toString());
                        ResourceCache.stringTable = bitmapFont;
                    }
                    catch (Exception e)
                    {
                        Game.log(new StringBuffer().append("Game.processState: can't init fonts - ingame_en.fnt, ingame_num.fnt, ingame_").append(Settings.languages[Settings.languageIndex]).append(".fnt").append('.').toString());
                        ResourceCache.stringTable = ResourceCache.fontTable;
                    }
                    setTarget(STATE_SPLASH);
                }
            }
            else if (currentValue == STATE_LANGUAGE_SELECT)
            {
                // A tap on the highlighted flag raises firePressed, which the fire check at the
                // end of this branch handles in the same frame. A tap on any other flag only moves
                // the highlight.
                if (Settings.hasPointerInput && Input.pointerDown.pressed)
                {
                    int i = 0;
                    while (i < this.flagAnimations.length)
                    {
                        // Hit test uses the shared cell size, with inclusive edges.
                        if (Input.pointerDown.point.x >= this.flagAnimations[i].position.x && Input.pointerDown.point.x <= this.flagAnimations[i].position.x + this.flagFrame.width && Input.pointerDown.point.y >= this.flagAnimations[i].position.y && Input.pointerDown.point.y <= this.flagAnimations[i].position.y + this.flagFrame.height)
                        {
                            Input.pointerDown.consume();
                            if (this.selectedFlag == i)
                            {
                                Input.firePressed = true;
                            }
                            else
                            {
                                this.selectedFlag = (byte)i;
                            }
                        }
                        ++i;
                    }
                }
                // Left and right wrap around the whole list, not within a row.
                if (Input.rightPressed)
                {
                    Input.clear();
                    ++this.selectedFlag;
                    if (this.selectedFlag >= this.flagLabels.length)
                    {
                        this.selectedFlag = 0;
                    }
                }
                if (Input.leftPressed)
                {
                    Input.clear();
                    --this.selectedFlag;
                    if (this.selectedFlag < 0)
                    {
                        this.selectedFlag = (byte)(this.flagLabels.length - 1);
                    }
                }
                // Up moves one row back and does nothing on the first row.
                if (Input.upPressed)
                {
                    Input.clear();
                    if (this.selectedFlag >= 3)
                    {
                        this.selectedFlag -= 3;
                    }
                }
                if (Input.downPressed)
                {
                    Input.clear();
                    // row is the number of the next row, and down moves only if that row exists.
                    // It clamps to the last flag when the row below is shorter: with 5 flags,
                    // index 1 goes to 4 and index 2 also lands on 4.
                    int row = this.selectedFlag / 3 + 1;
                    if (row * 3 < this.flagLabels.length)
                    {
                        this.selectedFlag += 3;
                        if (this.selectedFlag >= this.flagLabels.length)
                        {
                            this.selectedFlag = this.flagLabels.length - 1;
                        }
                    }
                }
                if (Input.firePressed)
                {
                    Input.clear();
                    // Saved at once, so the picker is not shown again on the next launch.
                    Settings.languageIndex = this.selectedFlag;
                    this.saveGame();
                    // Only a BitmapFont can take the extra language page. If the picker fell back
                    // to fontTable, that renderer stays in use.
                    if (ResourceCache.stringTable instanceof BitmapFont)
                    {
                        try
                        {
                            ((BitmapFont)ResourceCache.stringTable).loadPage(new StringBuffer().append("ingame_").append(Settings.languages[Settings.languageIndex]).append(".fnt").toString());
                        }
                        catch (Exception e)
                        {
                            Game.log(new StringBuffer().append("Game.processState: can't init font - ingame_").append(Settings.languages[Settings.languageIndex]).append(".fnt").toString());
                            ResourceCache.stringTable = ResourceCache.fontTable;
                        }
                    }
                    setTarget(STATE_SPLASH);
                }
            }
            else if (currentValue == STATE_SPLASH)
            {
                // Exit is checked in every splash frame, including the loading frame.
                if (Input.exitPressed)
                {
                    Input.clear();
                    Midlet.stop();
                }
                // The entering frame loads the GUI and splash files; the following frame starts
                // timing and moves on to incremental loading.
                if (this.changed)
                {
                    ResourceCache.clear();
                    Game.dogSession.loadSprites();
                    ResourceCache.requestFile(Strings.baseResources);
                    ResourceCache.requestFile("ingame_gui.bin");
                    ResourceCache.requestFile("ingame_gui.png");
                    ResourceCache.requestFile("splash.bin");
                    ResourceCache.requestFile("splash.png");
                    try
                    {
                        ResourceCache.loadRequested();
                    }
                    catch (Exception e)
                    {
                    }
                    // The splash sprite is built only if its .bin loaded; otherwise splashImage
                    // keeps its old value and nothing is painted here.
                    if (ResourceCache.getFile("splash.bin") != null)
                    {
                        this.splashImage = new Sprite("splash.bin", "splash.png");
                    }
                }
                else
                {
                    // Start of the load timing, which STATE_BUILD_MENUS turns into a duration.
                    ResourceCache.lastTime = System.currentTimeMillis();
                    setTarget(STATE_LOADING);
                }
            }
            else if (currentValue == STATE_LOADING)
            {
                if (Input.exitPressed)
                {
                    Input.clear();
                    Midlet.stop();
                }
                // On entry the cache is reset and the base and menu resources are queued. The
                // splash files are requested again only when the loading screen repaints the
                // splash, because the clear dropped them.
                if (this.changed)
                {
                    ResourceCache.clear();
                    Game.dogSession.loadSprites();
                    ResourceCache.requestFile(Strings.baseResources);
                    ResourceCache.requestFile(Strings.menuResources);
                    if (Settings.redrawSplash)
                    {
                        ResourceCache.requestFile("ingame_gui.bin");
                        ResourceCache.requestFile("ingame_gui.png");
                        ResourceCache.requestFile("splash.bin");
                        ResourceCache.requestFile("splash.png");
                    }
                }
                // Each frame loads another part of the queue and reports progress. The state ends
                // when it reports 100.
                this.loadPercent = ResourceCache.loadStep();
                if (this.loadPercent == 100)
                {
                    setTarget(STATE_INIT_LANGUAGE);
                }
            }
            else if (currentValue == STATE_INIT_LANGUAGE)
            {
                if (Input.exitPressed)
                {
                    Input.clear();
                    Midlet.stop();
                }
                // Strings for the selected language are required. An IOException is rethrown
                // unchecked, naming the language.
                try
                {
                    ResourceCache.loadStrings();
                }
                catch (IOException e)
                {
                    throw new RuntimeException(new StringBuffer().append("Can't init language: ").append(Settings.languages[Settings.languageIndex]).toString());
                }
                setTarget(STATE_BUILD_MENUS);
            }
            else if (currentValue == STATE_BUILD_MENUS)
            {
                // Runs once, preparing the world and ranking screen and then creating every menu
                // and panel the later states use.
                Game.world.prepare();
                Game.rankingScreen.commit();
                this.buildMainMenu();
                this.optionsPanel = new MenuPanel(this, new WrappedText(Strings.options));
                // Options, the extra menu and the more menu return to the main menu through
                // ACTION_BACK, which also saves. Medals, help and about return to the more menu
                // through ACTION_MORE.
                this.optionsPanel.showOverlay(Strings.back, 42, ACTION_BACK);
                // The volume selector offers Off and levels 1 to 5, so its index equals
                // Settings.volumeLevel. With sound disabled it starts at Off, whatever level is
                // stored.
                if (Settings.volumeControl)
                {
                    if (Settings.soundEnabled)
                    {
                        this.volumeSelector = new OptionSelector(new WrappedText(Strings.sound), new WrappedText[] { new WrappedText(Strings.off), new WrappedText("1"), new WrappedText("2"), new WrappedText("3"), new WrappedText("4"), new WrappedText("5") }, new WrappedText(Strings.changeHint), Settings.volumeLevel, ACTION_SOUND);
                    }
                    else
                    {
                        this.volumeSelector = new OptionSelector(new WrappedText(Strings.sound), new WrappedText[] { new WrappedText(Strings.off), new WrappedText("1"), new WrappedText("2"), new WrappedText("3"), new WrappedText("4"), new WrappedText("5") }, new WrappedText(Strings.changeHint), 0, ACTION_SOUND);
                    }
                }
                else
                {
                    this.soundCheckBox = new CheckItem(new WrappedText(Strings.sound), Settings.soundEnabled, new WrappedText(Strings.changeHint), ACTION_SOUND);
                }
                this.musicCheckBox = new CheckItem(new WrappedText(Strings.music), Settings.musicEnabled, new WrappedText(Strings.changeHint), ACTION_MUSIC);
                this.vibrateCheckBox = new CheckItem(new WrappedText(Strings.vibration), Settings.vibrationEnabled, new WrappedText(Strings.changeHint), ACTION_VIBRATE);
                WrappedText[] languagesLabels = new WrappedText[Settings.languages.length];
                int i = 0;
                while (i < languagesLabels.length)
                {
                    languagesLabels[i] = new WrappedText(Settings.languages[i]);
                    ++i;
                }
                // Language labels use the raw language names, in Settings.languages order, so the
                // selector index is the language index.
                this.languageSelector = new OptionSelector(new WrappedText(Strings.language), languagesLabels, new WrappedText(Strings.changeHint), Settings.languageIndex, ACTION_LANGUAGE);
                // Panel item order: sound or volume, music, vibration, language, reset progress.
                if (Settings.volumeControl)
                {
                    this.optionsPanel.addItem(this.volumeSelector);
                }
                else
                {
                    this.optionsPanel.addItem(this.soundCheckBox);
                }
                // Reset progress raises ACTION_NEW_GAME, which asks for confirmation once a game
                // has been started.
                this.resetButton = new MenuButton(WrappedText.fromId(Strings.resetProgress), WrappedText.fromId(Strings.resetHint), ACTION_NEW_GAME);
                this.optionsPanel.addItem(this.musicCheckBox);
                this.optionsPanel.addItem(this.vibrateCheckBox);
                this.optionsPanel.addItem(this.languageSelector);
                this.optionsPanel.addItem(this.resetButton);
                this.optionsPanel.shrinkToContent();
                this.extraMenu = new Menu(this);
                this.extraMenu.showOverlay(Strings.back, 42, ACTION_BACK);
                this.achievementsScreen = new MenuPanel(this, new WrappedText(Strings.medals));
                this.achievementsScreen.showOverlay(Strings.back, 42, ACTION_MORE);
                // The medals text is paired with medals.bin and shown as a single label item.
                this.medalsItem = new ItemLabel(new WrappedText(Strings.medalsText, "medals.bin"), 1);
                this.achievementsScreen.addItem(this.medalsItem);
                this.achievementsScreen.shrinkToContent();
                this.helpScreen = new MenuPanel(this, new WrappedText(Strings.help));
                this.helpScreen.showOverlay(Strings.back, 42, ACTION_MORE);
                this.helpScreen.addItem(new ItemLabel(new WrappedText(Strings.helpText), 0));
                this.helpScreen.shrinkToContent();
                this.creditsScreen = new MenuPanel(this, new WrappedText(Strings.about));
                this.creditsScreen.showOverlay(Strings.back, 42, ACTION_MORE);
                WrappedText creditsText = new WrappedText(Strings.aboutText);
                // The version goes on its own line between the about text and the footer string.
                creditsText.appendLine(new StringBuffer().append(this.versionString).append(" ^").toString());
                creditsText.append(ResourceCache.strings[Strings.aboutFooter]);
                this.creditsScreen.addItem(new ItemLabel(new WrappedText(creditsText.toString()), 0));
                this.creditsScreen.shrinkToContent();
                this.moreMenu = new Menu(this);
                this.moreMenu.showOverlay(Strings.back, 42, ACTION_BACK);
                this.moreMenu.addItem(Strings.medals, ACTION_MEDALS);
                this.moreMenu.addItem(Strings.help, ACTION_HELP);
                this.moreMenu.addItem(Strings.moreGames, ACTION_WAP_LINK);
                this.moreMenu.addItem(Strings.about, ACTION_ABOUT);
                // Turns the stamp set on leaving the splash into elapsed time. Stamped at 10000
                // and finished at 13500, it leaves 3500.
                ResourceCache.lastTime = System.currentTimeMillis() - ResourceCache.lastTime;
                setTarget(STATE_PRESS_KEY);
            }
            else if (currentValue == STATE_PRESS_KEY)
            {
                // The label is laid out once on entry, to the full screen width.
                if (this.changed)
                {
                    this.pressKeyLabel = new WrappedText(Strings.pressKey);
                    this.pressKeyLabel.layout(Settings.screenRect.width);
                }
                if (Input.anyKeyPressed || Input.pointerDown.pressed)
                {
                    Input.clear();
                    Input.pointerDown.consume();
                    // With redrawSplash the cache still holds the splash files. It is reloaded
                    // without them and the sprite dropped before the menu appears.
                    if (Settings.redrawSplash)
                    {
                        ResourceCache.clear();
                        Game.dogSession.loadSprites();
                        ResourceCache.requestFile(Strings.baseResources);
                        ResourceCache.requestFile(Strings.menuResources);
                        ResourceCache.loadRequested();
                        this.splashImage = null;
                    }
                    // The main menu opens with a sound question. Both answers are handled in
                    // handleEvent and return to the main menu.
                    this.mainMenu.showPopup(Strings.soundPrompt, Strings.yes, ACTION_SOUND_ON, Strings.no, ACTION_SOUND_OFF);
                    setTarget(STATE_MAIN_MENU);
                }
            }
            else if (currentValue == STATE_MAIN_MENU)
            {
                // Each entry to the main menu with no popup showing re-applies the music checkbox
                // through ACTION_MUSIC, starting or stopping music to match it.
                if (this.changed && this.mainMenu.isPopupHidden())
                {
                    handleEvent(null, ACTION_MUSIC);
                }
                this.mainMenu.tick(delta);
            }
            else if (currentValue == STATE_GUIDE)
            {
                // The guide, link and shop states return to the state they came from once their
                // screen reports finished.
                Game.rankingScreen.update(delta);
                if (Game.rankingScreen.finished)
                {
                    setTarget(this.previousValue);
                }
            }
            else if (currentValue == STATE_OPTIONS)
            {
                // Widgets are refreshed from Settings on each entry, because the sound answers and
                // the save loader change Settings elsewhere. An enabled sound at level 0 is raised
                // to 1, so the selector never shows Off while sound is on.
                if (this.changed)
                {
                    if (Settings.volumeControl)
                    {
                        if (Settings.soundEnabled)
                        {
                            if (Settings.volumeLevel == 0)
                            {
                                Settings.volumeLevel = 1;
                            }
                            this.volumeSelector.setIndex(Settings.volumeLevel);
                        }
                        else
                        {
                            this.volumeSelector.setIndex(0);
                        }
                    }
                    else
                    {
                        this.soundCheckBox.setChecked(Settings.soundEnabled);
                    }
                    this.musicCheckBox.setChecked(Settings.musicEnabled);
                    this.vibrateCheckBox.setChecked(Settings.vibrationEnabled);
                    this.languageSelector.setIndex(Settings.languageIndex);
                }
                this.optionsPanel.tick(delta);
            }
            else if (currentValue == STATE_MORE_MENU)
            {
                this.moreMenu.tick(delta);
            }
            else if (currentValue == STATE_WAP_LINK)
            {
                WapLinkScreen activeScreen = WapLinkScreen.getInstance();
                activeScreen.update(delta);
                if (activeScreen.finished)
                {
                    setTarget(this.previousValue);
                }
            }
            else if (currentValue == STATE_EXTRA_MENU)
            {
                this.extraMenu.tick(delta);
            }
            else if (currentValue == STATE_MEDALS)
            {
                this.achievementsScreen.tick(delta);
            }
            else if (currentValue == STATE_HELP)
            {
                this.helpScreen.tick(delta);
            }
            else if (currentValue == STATE_ABOUT)
            {
                this.creditsScreen.tick(delta);
            }
            else if (currentValue == STATE_PLAYING)
            {
                // While the shop overlay is open during play, it takes all updates and the world
                // stands still for that frame.
                if (!SmsShop.getInstance().finished)
                {
                    SmsShop.getInstance().update(delta);
                    return;
                }
                Game.world.update(delta);
                // A finished world returns to the main menu.
                if (Game.world.finished)
                {
                    setTarget(STATE_MAIN_MENU);
                }
            }
            else if (currentValue == STATE_ERROR)
            {
                this.errorScreen.tick(delta);
                // Only key code 48 closes the app, matching the "Press [0] to exit" line in the
                // error text.
                if (Input.anyKeyPressed && Input.lastKeyCode == 48)
                {
                    Midlet.stop();
                }
            }
            else if (currentValue == STATE_SHOP)
            {
                SmsShop activeScreen = SmsShop.getInstance();
                activeScreen.update(delta);
                if (activeScreen.finished)
                {
                    setTarget(this.previousValue);
                }
            }
            return;
        }
    }

    /**
     * Builds a new main menu on each call. The survey entry appears only once the dog session's
     * play time passes the threshold below, and the WAP games entry is left out when its address
     * is "0".
     */
    private void buildMainMenu()
    {
        this.mainMenu = new Menu(this);
        // The overlay on this menu raises the exit prompt instead of going back.
        this.mainMenu.showOverlay(Strings.exit, 43, ACTION_EXIT_PROMPT);
        if (this.gameStarted)
        {
            this.mainMenu.addItem(Strings.continueGame, ACTION_CONTINUE);
        }
        else
        {
            this.mainMenu.addItem(Strings.newGame, ACTION_NEW_GAME);
        }
        this.mainMenu.addItem(Strings.shop, ACTION_SHOP);
        // 604800000 ms is seven days
        if (Game.dogSession.totalPlayMs > 604800000L)
        {
            this.mainMenu.addItem(Strings.survey, ACTION_SURVEY_PROMPT);
        }
        this.mainMenu.addItem(Strings.guide, ACTION_GUIDE);
        this.mainMenu.addItem(Strings.options, ACTION_OPTIONS);
        if (!this.wapGamesUrl.trim().equals("0"))
        {
            this.mainMenu.addItem(Strings.wapGames, ACTION_WAP_GAMES);
        }
        this.mainMenu.addItem(Strings.more, ACTION_MORE);
    }

    /**
     * Callback from every menu, panel and popup built here, dispatched by action code. object is
     * not read, and onUpdate passes null. Most actions choose a new state with setTarget. Settings
     * actions copy widget state into Settings, and ACTION_BACK also saves everything.
     */
    public final void handleEvent(Object object, int action)
    {
        if (action == ACTION_EXIT_PROMPT)
        {
            // Exit asks first. No runs ACTION_BACK, which resets the main menu and saves.
            this.mainMenu.showPopup(Strings.exitPrompt, Strings.yes, ACTION_EXIT, Strings.no, ACTION_BACK);
        }
        else if (action == ACTION_CONTINUE)
        {
            // The resumed flag is set only for a world that has started and is not yet completed.
            if (Game.world.started && !Game.world.completed)
            {
                Game.world.resumed = true;
            }
            jumpTo(STATE_PLAYING);
            if (Settings.musicEnabled)
            {
                ResourceCache.soundPlayer.stop();
            }
            Game.world.resume();
        }
        else if (action == ACTION_NEW_GAME)
        {
            // While gameStarted is true, the main menu shows Continue instead of New Game, so this
            // action then comes from the options reset button. The confirmation popup is therefore
            // shown on the options panel.
            if (this.gameStarted)
            {
                this.optionsPanel.showPopup(Strings.newGamePrompt, Strings.yes, ACTION_CONFIRM_NEW_GAME, Strings.no, ACTION_CANCEL_NEW_GAME);
            }
            else
            {
                this.startGame();
            }
        }
        else if (action == ACTION_CONFIRM_NEW_GAME)
        {
            this.optionsPanel.hidePopup();
            this.startGame();
        }
        else if (action == ACTION_CANCEL_NEW_GAME)
        {
            this.optionsPanel.hidePopup();
        }
        else if (action == ACTION_SHOP)
        {
            // The shop is entered as a full state here; during play it is instead drawn and
            // updated as an overlay.
            SmsShop.getInstance().enter();
            setTarget(STATE_SHOP);
        }
        else if (action == ACTION_SURVEY_PROMPT)
        {
            this.mainMenu.showPopup(Strings.surveyPrompt, Strings.yes, ACTION_OPEN_SURVEY, Strings.no, ACTION_BACK);
        }
        else if (action == ACTION_OPEN_SURVEY)
        {
            // The menu is reset before leaving. When openUrl returns true the app stops; otherwise
            // the player stays on the main menu.
            this.mainMenu.reset();
            setTarget(STATE_MAIN_MENU);
            if (Midlet.openUrl(this.surveyUrl))
            {
                Midlet.stop();
            }
        }
        else if (action == ACTION_GUIDE)
        {
            // The guide screen is started before the state switch, so its first update sees a
            // fresh screen.
            Game.rankingScreen.showStart();
            setTarget(STATE_GUIDE);
        }
        else if (action == ACTION_OPTIONS)
        {
            setTarget(STATE_OPTIONS);
        }
        else if (action == ACTION_WAP_GAMES)
        {
            // When openUrl returns true the app stops; otherwise the main menu stays in front.
            setTarget(STATE_MAIN_MENU);
            if (Midlet.openUrl(this.wapGamesUrl))
            {
                Midlet.stop();
            }
        }
        else if (action == ACTION_MORE)
        {
            setTarget(STATE_MORE_MENU);
        }
        else if (action == ACTION_BACK)
        {
            // Every return to the main menu through Back saves, which is how option changes are
            // persisted.
            this.mainMenu.reset();
            setTarget(STATE_MAIN_MENU);
            this.saveGame();
        }
        else if (action == ACTION_EXTRA_MENU)
        {
            setTarget(STATE_EXTRA_MENU);
        }
        else if (action == ACTION_MEDALS)
        {
            // The medals panel is laid out again on every visit before being shown.
            this.achievementsScreen.reflow();
            this.achievementsScreen.shrinkToContent();
            setTarget(STATE_MEDALS);
        }
        else
        {
            if (action == ACTION_SOUND)
            {
                if (Settings.volumeControl)
                {
                    // Volume index 0 means sound off. SoundPlayer gets the level times 20, so
                    // level 3 gives 60.
                    Settings.soundEnabled = (Settings.volumeLevel = this.volumeSelector.getIndex()) > 0;
                    SoundPlayer.setVolume(Settings.volumeLevel * 20);
                }
                else
                {
                    Settings.soundEnabled = this.soundCheckBox.checked;
                }
                // The player's sounds are loaded the first time sound or music is switched on.
                if (Settings.soundEnabled && !SoundPlayer.ready)
                {
                    ResourceCache.soundPlayer.load(Strings.soundFile, Settings.useManyPlayers, Settings.threadCount, Settings.useResetPos, Settings.enableStop);
                }
            }
            else if (action == ACTION_MUSIC)
            {
                // Assignment inside the condition: musicEnabled takes the checkbox value, and the
                // branch runs when it is true. Any playing sound is stopped before the music track
                // starts.
                if (Settings.musicEnabled = this.musicCheckBox.checked)
                {
                    if (!SoundPlayer.ready)
                    {
                        ResourceCache.soundPlayer.load(Strings.soundFile, Settings.useManyPlayers, Settings.threadCount, Settings.useResetPos, Settings.enableStop);
                    }
                    if (Settings.soundEnabled)
                    {
                        ResourceCache.soundPlayer.stop();
                    }
                    ResourceCache.soundPlayer.play(Strings.musicTrack, -1);
                }
                else if (ResourceCache.soundPlayer != null)
                {
                    ResourceCache.soundPlayer.stop();
                }
            }
            else if (action == ACTION_VIBRATE)
            {
                // Same pattern for vibration; switching it on gives a 500 ms vibration as
                // feedback.
                if (Settings.vibrationEnabled = this.vibrateCheckBox.checked)
                {
                    Midlet.vibrate(500);
                }
            }
            else if (action == ACTION_LANGUAGE)
            {
                // Only the stored index changes; this method loads no strings or fonts for it.
                Settings.languageIndex = (byte)this.languageSelector.getIndex();
            }
            else if (action == ACTION_HELP)
            {
                setTarget(STATE_HELP);
            }
            else if (action == ACTION_WAP_LINK)
            {
                // The link screen is entered before the switch, and it returns to the previous
                // state once finished.
                WapLinkScreen.getInstance().enter();
                setTarget(STATE_WAP_LINK);
            }
            else if (action == ACTION_ABOUT)
            {
                setTarget(STATE_ABOUT);
            }
            else if (action == ACTION_EXIT)
            {
                Midlet.stop();
            }
            else if (action == ACTION_SOUND_ON)
            {
                // Yes to the opening sound question turns on sound and music at level 2, syncs the
                // widgets, loads the sounds and starts the music track.
                Settings.soundEnabled = true;
                Settings.musicEnabled = true;
                Settings.volumeLevel = 2;
                if (Settings.volumeControl)
                {
                    this.volumeSelector.setIndex(Settings.volumeLevel);
                }
                else
                {
                    this.soundCheckBox.setChecked(Settings.soundEnabled);
                }
                this.musicCheckBox.setChecked(Settings.musicEnabled);
                ResourceCache.soundPlayer.load(Strings.soundFile, Settings.useManyPlayers, Settings.threadCount, Settings.useResetPos, Settings.enableStop);
                ResourceCache.soundPlayer.play(Strings.musicTrack, -1);
                this.mainMenu.reset();
                setTarget(STATE_MAIN_MENU);
            }
            else if (action == ACTION_SOUND_OFF)
            {
                // No switches both off. The volume selector goes to Off, while volumeLevel keeps
                // its stored value.
                Settings.soundEnabled = false;
                Settings.musicEnabled = false;
                if (Settings.volumeControl)
                {
                    this.volumeSelector.setIndex(0);
                }
                else
                {
                    this.soundCheckBox.setChecked(Settings.soundEnabled);
                }
                this.musicCheckBox.setChecked(Settings.musicEnabled);
                this.mainMenu.reset();
                setTarget(STATE_MAIN_MENU);
            }
        }
    }

    /**
     * Serialises all persistent state into one buffer and stores it as record 1 of the "game"
     * store, encoded through EncryptingOutputStream with Settings.resKey. Field order must match
     * the reader in STATE_LOAD_RECORDS. A storage failure becomes a RuntimeException. Write errors
     * in the inner block are only printed, and whatever was buffered is still stored.
     */
    public final void saveGame()
    {
        ByteArrayOutputStream buffOutputStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(new EncryptingOutputStream(buffOutputStream, Settings.resKey));
        RecordStore recordStore = null;
        try
        {
            SmsSender.save(dos);
            SmsShop.getInstance().save(dos);
            // Sits at the same point as loadRecords(false) in the reader.
            Game.rankingScreen.saveRecords(false);
            try
            {
                // Version byte; a non-negative value tells the reader that settings follow.
                dos.writeByte(1);
                // Save time, read back into playStartTime to measure offline time on the next
                // launch.
                dos.writeLong(System.currentTimeMillis());
                // Written as a byte, so -1 for an unchosen language round-trips unchanged.
                dos.writeByte(Settings.languageIndex);
                dos.writeBoolean(this.gameStarted);
                dos.writeInt(Settings.volumeLevel);
                dos.writeBoolean(Settings.soundEnabled);
                dos.writeBoolean(Settings.musicEnabled);
                dos.writeBoolean(Settings.vibrationEnabled);
                Game.world.save(dos);
                Game.dogSession.save(dos);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            byte[] byteData = buffOutputStream.toByteArray();
            // Created if missing. setRecord fails while record 1 does not exist yet, and addRecord
            // then appends it, which is record 1 in a fresh store.
            recordStore = RecordStore.openRecordStore("game", true);
            try
            {
                recordStore.setRecord(1, byteData, 0, byteData.length);
            }
            catch (Exception e2)
            {
                try
                {
                    recordStore.addRecord(byteData, 0, byteData.length);
                }
                catch (Exception e3)
                {
                    throw new RuntimeException("Game.save: can't save to RMS.");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("Game.save: can't save to RMS.");
        }
        finally
        {
            // The store and both streams are closed in separate tries, so one failure does not
            // skip the rest.
            try
            {
                if (recordStore != null)
                {
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                dos.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                buffOutputStream.close();
            }
            catch (Exception e)
            {
            }
            System.gc();
        }
    }

    /**
     * Stops any audio when the app is paused, and pauses the world if a game is running.
     */
    public final void onPause()
    {
        if (SoundPlayer.ready)
        {
            ResourceCache.soundPlayer.stop();
        }
        if (this.currentValue == STATE_PLAYING)
        {
            Game.world.pause();
        }
    }

    /**
     * Restarts the music track on resume except during play, where music stays off as it does
     * after startGame and ACTION_CONTINUE.
     */
    public final void onResume()
    {
        if (this.currentValue != STATE_PLAYING && Settings.musicEnabled)
        {
            ResourceCache.soundPlayer.play(Strings.musicTrack, -1);
        }
    }

    /**
     * Static hook that drops everything held by ResourceCache.
     */
    public static void releaseResources()
    {
        ResourceCache.releaseAll();
    }

    /**
     * Draws the current state under the same lock as onUpdate. Menu screens fill the background
     * first, while the world and standalone screens draw themselves. After any state, the strip
     * below screenRect that is overHeight tall is filled black.
     */
    protected final void paintContents(Graphics g)
    {
        synchronized (Game.gameCanvas)
        {
            if (this.currentValue == STATE_LOGO)
            {
                // Nothing is drawn between logos, while logoAnimation is null.
                if (this.logoAnimation != null)
                {
                    g.setClip(0, 0, Settings.screenRect.width, Settings.screenRect.height);
                    // White background behind the logo.
                    g.setColor(16777215);
                    g.fillRect(0, 0, Settings.screenRect.width, Settings.screenRect.height);
                    this.logoAnimation.draw(g);
                }
            }
            else if (this.currentValue == STATE_LANGUAGE_SELECT)
            {
                g.setClip(0, 0, Settings.screenRect.width, Settings.screenRect.height);
                // Black background; each label is drawn directly below its flag.
                g.setColor(0);
                g.fillRect(0, 0, Settings.screenRect.width, Settings.screenRect.height);
                int i = 0;
                while (i < this.flagAnimations.length)
                {
                    this.flagAnimations[i].draw(g);
                    this.flagLabels[i].drawLines(g, this.flagAnimations[i].position.x, this.flagAnimations[i].position.y + this.flagFrame.height, 0, 0, 0);
                    if (this.selectedFlag == i)
                    {
                        // corner brackets around the selected flag
                        g.setColor(16775493);
                        // Each corner gets two 3 px bars, reaching a third of the flag's width or
                        // height and set 5 px outside the frame. For a 60 x 40 flag at (15, 95),
                        // the top-left bars are 20 x 3 and 3 x 13 at (10, 90), and the right-hand
                        // bars end at x = 80.
                        int tw = this.flagFrame.width / 3;
                        int th = this.flagFrame.height / 3;
                        g.fillRect(this.flagAnimations[i].position.x - 5, this.flagAnimations[i].position.y - 5, tw, 3);
                        g.fillRect(this.flagAnimations[i].position.x - 5, this.flagAnimations[i].position.y - 5, 3, th);
                        g.fillRect(this.flagAnimations[i].position.x + this.flagFrame.width - tw + 5, this.flagAnimations[i].position.y - 5, tw, 3);
                        g.fillRect(this.flagAnimations[i].position.x + this.flagFrame.width + 2, this.flagAnimations[i].position.y - 5, 3, th);
                        g.fillRect(this.flagAnimations[i].position.x - 5, this.flagAnimations[i].position.y + this.flagFrame.height + 2, tw, 3);
                        g.fillRect(this.flagAnimations[i].position.x - 5, this.flagAnimations[i].position.y + this.flagFrame.height - th + 5, 3, th);
                        g.fillRect(this.flagAnimations[i].position.x + this.flagFrame.width - tw + 5, this.flagAnimations[i].position.y + this.flagFrame.height + 2, tw, 3);
                        g.fillRect(this.flagAnimations[i].position.x + this.flagFrame.width + 2, this.flagAnimations[i].position.y + this.flagFrame.height - th + 5, 3, th);
                    }
                    ++i;
                }
            }
            else if (this.currentValue == STATE_SPLASH)
            {
                if (this.splashImage != null)
                {
                    BackgroundPainter.fillBackground(g);
                    // One sprite is drawn twice: frame 0 at the screen centre, then frame 1 at the
                    // bottom edge with the same x.
                    this.splashImage.frameIndex = 0;
                    this.splashImage.position.x = Settings.screenRect.width >> 1;
                    this.splashImage.position.y = Settings.screenRect.height >> 1;
                    this.splashImage.draw(g);
                    this.splashImage.frameIndex = 1;
                    this.splashImage.position.y = Settings.screenRect.height;
                    this.splashImage.draw(g);
                }
            }
            else if (this.currentValue == STATE_LOADING || this.currentValue == STATE_INIT_LANGUAGE || this.currentValue == STATE_BUILD_MENUS)
            {
                // Loading, string loading and menu building share one progress bar along the
                // bottom, one line of the current string table high. At 50 % on a 240 px screen it
                // is 120 px wide.
                g.setClip(0, 0, Settings.screenRect.width, Settings.screenRect.height);
                if (Settings.redrawSplash)
                {
                    this.splashImage.draw(g);
                }
                g.setColor(9744914);
                g.fillRect(0, Settings.screenRect.height - ResourceCache.stringTable.lineHeight, Settings.screenRect.width * this.loadPercent / 100, ResourceCache.stringTable.lineHeight);
            }
            else if (this.currentValue == STATE_PRESS_KEY)
            {
                // loadPercent is still 100 here, so the bar spans the screen behind the press-key
                // label.
                g.setColor(9744914);
                g.fillRect(0, Settings.screenRect.height - ResourceCache.stringTable.lineHeight, Settings.screenRect.width * this.loadPercent / 100, ResourceCache.stringTable.lineHeight);
                this.pressKeyLabel.draw(g, 0, Settings.screenRect.height - this.pressKeyLabel.getHeight(), 0);
            }
            else if (this.currentValue == STATE_MAIN_MENU)
            {
                BackgroundPainter.fillBackground(g);
                this.mainMenu.paint(g);
            }
            else if (this.currentValue == STATE_GUIDE)
            {
                Game.rankingScreen.paint(g);
            }
            else if (this.currentValue == STATE_OPTIONS)
            {
                BackgroundPainter.fillBackground(g);
                this.optionsPanel.paint(g);
            }
            else if (this.currentValue == STATE_MORE_MENU)
            {
                BackgroundPainter.fillBackground(g);
                this.moreMenu.paint(g);
            }
            else if (this.currentValue == STATE_EXTRA_MENU)
            {
                BackgroundPainter.fillBackground(g);
                this.extraMenu.paint(g);
            }
            else if (this.currentValue == STATE_MEDALS)
            {
                BackgroundPainter.fillBackground(g);
                this.achievementsScreen.paint(g);
            }
            else if (this.currentValue == STATE_HELP)
            {
                BackgroundPainter.fillBackground(g);
                this.helpScreen.paint(g);
            }
            else if (this.currentValue == STATE_ABOUT)
            {
                BackgroundPainter.fillBackground(g);
                this.creditsScreen.paint(g);
            }
            else if (this.currentValue == STATE_WAP_LINK)
            {
                WapLinkScreen.getInstance().paint(g);
            }
            else if (this.currentValue == STATE_PLAYING)
            {
                // The shop is painted over the world while it is open during play.
                Game.world.paint(g);
                if (!SmsShop.getInstance().finished)
                {
                    SmsShop.getInstance().paint(g);
                }
            }
            else if (this.currentValue == STATE_ERROR)
            {
                BackgroundPainter.fillBackground(g);
                this.errorScreen.paint(g);
            }
            else if (this.currentValue == STATE_SHOP)
            {
                BackgroundPainter.fillBackground(g);
                SmsShop.getInstance().paint(g);
            }
            // Fills any area below the logical screen with black.
            if (Settings.overHeight > 0)
            {
                g.setColor(0);
                g.fillRect(0, Settings.screenRect.height, Settings.screenRect.width, Settings.overHeight);
            }
            return;
        }
    }

    /**
     * Sums a score from the dog session and the world. The three stats are each divided by 1000
     * with integer truncation before the multiplier applies: multiplier 2 with stats 5500, 3200
     * and 1999 gives 2 * (5 + 3 + 1) = 18. Each earned medal adds 1000, each bonus 500 and each
     * reward 200. Villager 50 adds 2000, villager 51 adds 3000, and thirteen more villager ids add
     * 1000 each, each only when that villager exists and is active. The sum is kept in a long and
     * cast to int on return.
     */
    public static int computeScore()
    {
        long score = 0;
        score += Game.dogSession.scoreMultiplier() * (Game.dogSession.stats.lightResist / 1000 + Game.dogSession.stats.power / 1000 + Game.dogSession.stats.speed / 1000);
        int nMedals = 0;
        int medal = 0;
        while (medal < Game.dogSession.medalsEarned.length)
        {
            if (Game.dogSession.medalsEarned[medal])
            {
                ++nMedals;
            }
            ++medal;
        }
        // Medals are counted from the earned flags, so order in the array does not matter.
        score += nMedals * 1000;
        Villager cow = Game.world.getVillager(50);
        score += 2000 * (cow != null && cow.active ? 1 : 0);
        Villager horse = Game.world.getVillager(51);
        score += 3000 * (horse != null && horse.active ? 1 : 0);
        // Counts from the world are multiplied directly, so a zero count adds nothing.
        score += 500 * Game.world.bonusCount;
        score += 200 * Game.world.rewardCount;
        Villager dishmark = Game.world.getVillager(18);
        score += 1000 * (dishmark != null && dishmark.active ? 1 : 0);
        Villager glassmark = Game.world.getVillager(17);
        score += 1000 * (glassmark != null && glassmark.active ? 1 : 0);
        Villager foodmark = Game.world.getVillager(11);
        score += 1000 * (foodmark != null && foodmark.active ? 1 : 0);
        Villager costmark = Game.world.getVillager(68);
        score += 1000 * (costmark != null && costmark.active ? 1 : 0);
        Villager bbdogmark = Game.world.getVillager(64);
        score += 1000 * (bbdogmark != null && bbdogmark.active ? 1 : 0);
        Villager crystalmark = Game.world.getVillager(22);
        score += 1000 * (crystalmark != null && crystalmark.active ? 1 : 0);
        Villager catsmark = Game.world.getVillager(67);
        score += 1000 * (catsmark != null && catsmark.active ? 1 : 0);
        Villager rfunkmark = Game.world.getVillager(69);
        score += 1000 * (rfunkmark != null && rfunkmark.active ? 1 : 0);
        Villager chocmark = Game.world.getVillager(63);
        score += 1000 * (chocmark != null && chocmark.active ? 1 : 0);
        Villager colormark = Game.world.getVillager(53);
        score += 1000 * (colormark != null && colormark.active ? 1 : 0);
        Villager trufmark = Game.world.getVillager(43);
        score += 1000 * (trufmark != null && trufmark.active ? 1 : 0);
        Villager reclamemark = Game.world.getVillager(54);
        score += 1000 * (reclamemark != null && reclamemark.active ? 1 : 0);
        Villager balloonmark = Game.world.getVillager(39);
        score += 1000 * (balloonmark != null && balloonmark.active ? 1 : 0);
        return (int)score;
    }

    /**
     * Instance access to the static computeScore.
     */
    public final int getScore()
    {
        return computeScore();
    }

    public final String getVersion()
    {
        return this.versionString;
    }

    /**
     * Replaces the screen with an error panel showing the state number and the exception text. It
     * builds the panel only once: while already in STATE_ERROR, further errors are only printed.
     * currentValue and changed are assigned directly, so the next update and paint both take the
     * error branch.
     */
    public final void handleError(Throwable t)
    {
        t.printStackTrace();
        if (this.currentValue != STATE_ERROR)
        {
            StringBuffer sb = new StringBuffer();
            // Each line ends with '^', the same marker the credits text puts after the version.
            sb.append(new StringBuffer().append("Game mode: ").append(this.currentValue).append('^').toString());
            sb.append(new StringBuffer().append("Exception: ").append(t.toString()).append('^').toString());
            sb.append("Press [0] to exit");
            this.errorScreen = new MenuPanel(this, new WrappedText());
            this.errorScreen.addItem(new Gauge(new WrappedText(sb.toString()), 10, 1));
            this.currentValue = STATE_ERROR;
            this.changed = true;
        }
    }

}
