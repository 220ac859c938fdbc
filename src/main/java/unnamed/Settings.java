/*
 * Holds the game's static settings with built-in defaults. loadSettings replaces them from
 * config.ini and takes the language list from localized.ini. It casts Midlet.canvas to Canvas, so
 * it must run after the canvas exists, and it throws if localized.ini lacks a non-empty
 * 'localized' entry.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import phone.Midlet;

public final class Settings {

    public static boolean useStreamImages = true;
    public static boolean testJvmFreeze = false;
    public static boolean useManualRepaintWait = false;
    public static boolean redrawSplash = false;
    public static int overHeight = 0;
    public static boolean forceAlpha = false;
    private static boolean forceTouch = false;
    private static boolean forceKeyboard = false;
    public static boolean useManyPlayers = false;
    public static boolean useResetPos = true;
    public static boolean enableStop = false;
    public static int threadCount = -1;
    public static long stopWait = 1000L;
    public static boolean volumeControl = false;
    public static byte resKey = 97;
    public static boolean hasPointerInput = true;
    public static int volumeLevel = 0;
    public static boolean soundEnabled = false;
    public static boolean musicEnabled = false;
    public static boolean vibrationEnabled = true;
    public static int languageIndex = -1;
    public static String[] languages = {"en"};
    public static Rect screenRect = new Rect(0, 0, 480, 800);
    /**
     * Built from screenRect's x and y, which are 0, so it stays (0, 0) until loadSettings halves
     * the configured width and height.
     */
    public static Vector2i screenCenter = new Vector2i(Settings.screenRect.x >> 1, Settings.screenRect.y >> 1);
    public static int softkey1 = -6;
    public static int softkey11 = 0;
    public static int softkey2 = -7;
    public static int softkey22 = 0;
    public static int softkey3 = 0;
    public static int deleteKey = -8;
    /**
     * Holds the INI being read only during loadSettings; it is set to null after each file.
     */
    private static IniReader config = null;

    public static void loadSettings() {
        // Keys missing from config.ini keep the default passed as getInt's second argument;
        // boolean flags are on only for the value 1.
        Settings.resKey = (byte) (Settings.config = IniReader.load("config.ini", '=')).getInt("res_key", Settings.resKey);
        Settings.useStreamImages = Settings.config.getInt("use_stream_to_create_image", 1) == 1;
        Settings.testJvmFreeze = Settings.config.getInt("test_jvm_freeze", 0) == 1;
        Settings.useManualRepaintWait = Settings.config.getInt("use_manual_repaint_wait", 0) == 1;
        Settings.config.getInt("fatal_err_on_jpg_load", 0);
        Settings.redrawSplash = Settings.config.getInt("redraw_splash", 0) == 1;
        Settings.overHeight = Settings.config.getInt("over_height", 0);
        Settings.forceAlpha = Settings.config.getInt("force_alpha", 0) == 1;
        Settings.forceTouch = Settings.config.getInt("force_touch", 0) == 1;
        Settings.forceKeyboard = Settings.config.getInt("force_keyboard", 0) == 1;
        Settings.useManyPlayers = Settings.config.getInt("use_many_players", 0) == 1;
        Settings.useResetPos = Settings.config.getInt("use_reset_pos", 1) == 1;
        Settings.enableStop = Settings.config.getInt("enable_stop", 0) == 1;
        // use_thread maps 1, 2 and 3 to 1, 5 and 10; any other value or a missing key gives -1.
        switch (Settings.config.getInt("use_thread", -1)) {
            case 1:
                Settings.threadCount = 1;
                break;
            case 2:
                Settings.threadCount = 5;
                break;
            case 3:
                Settings.threadCount = 10;
                break;
            default:
                Settings.threadCount = -1;
                break;
        }
        Settings.stopWait = Settings.config.getInt("stop_wait", 1000);
        Settings.volumeControl = Settings.config.getInt("volume_control", 0) == 1;
        Settings.softkey1 = Settings.config.getInt("softkey1", -6);
        Settings.softkey11 = Settings.config.getInt("softkey11", 0);
        Settings.softkey2 = Settings.config.getInt("softkey2", -7);
        Settings.softkey22 = Settings.config.getInt("softkey22", 0);
        Settings.softkey3 = Settings.config.getInt("softkey3", 0);
        Settings.deleteKey = Settings.config.getInt("deletekey", -8);
        // series_id and avatars_id are written into MedalRankingActivity rather than into this
        // class.
        MedalRankingActivity.serverVersion = Settings.config.getInt("series_id", 0);
        MedalRankingActivity.loadLimit = Settings.config.getInt("avatars_id", 100);
        Settings.screenRect.width = Settings.config.getInt("scr_width", Settings.screenRect.width);
        Settings.screenRect.height = Settings.config.getInt("scr_height", Settings.screenRect.height);
        // For example, a 480x800 screen gives a center of (240, 400).
        Settings.screenCenter.x = Settings.screenRect.width >> 1;
        Settings.screenCenter.y = Settings.screenRect.height >> 1;
        // The first INI is released and collected before the second is loaded.
        Settings.config = null;
        System.gc();
        Settings.config = IniReader.load("localized.ini", '=');
        String str;
        if ((str = Settings.config.get("localized")) != null) {
            // A present but empty list throws here; a missing key falls through to the throw at
            // the end.
            if ((Settings.languages = IniReader.parseList(str)) == null) {
                throw new RuntimeException("Settings.init: parameter 'localized' in localized.ini is empty!");
            }
            Settings.config = null;
            System.gc();
            if (Settings.forceAlpha) {
                GameCanvas2.hasBitmap = true;
            }
            // Pointer input is on if the canvas reports pointer or drag events, or if force_touch
            // is set; force_keyboard is applied last and overrides both.
            Settings.hasPointerInput = ((Canvas) Midlet.canvas).hasPointerEvents() || ((Canvas) Midlet.canvas).hasPointerMotionEvents() || Settings.forceTouch;
            if (Settings.forceKeyboard) {
                Settings.hasPointerInput = false;
            }
            return;
        }
        throw new RuntimeException("Settings.init: can't get parameter 'localized' from localized.ini!");
    }
}
