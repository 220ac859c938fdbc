/*
 * Tests the start of the game: how Settings.loadSettings turns config.ini and localized.ini into
 * static fields, how ResourceCache.loadStrings depends on Settings.languageIndex, and how the
 * booted game goes from the press-key screen to the main menu, saves, and comes back from pause
 * and resume. Each test begins from the one emulator Phone boots, with the game loop paused and
 * the Settings statics snapshotted by reflection, so a test may overwrite them; resumeGame writes
 * them back and restarts the loop. useFiles supplies replacement resource files by swapping
 * Midlet.instance, which resumeGame also restores.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import phone.Midlet;

/**
 * The start: Settings read from config.ini and localized.ini, the language index, and the boot from
 * the MIDlet to the main menu with its sound prompt. Settings tests read replaced resource files
 * through a stand-in MIDlet whose class loader serves them, while the game loop is paused.
 */
public class StartTest {
    /** A Midlet whose resources come from its class loader; made without running any constructor. */
    public static class FileMidlet extends Midlet {
    }

    /**
     * Defines FileMidlet itself and answers "res/<name>" from a map of texts or bytes (a null value
     * = missing file).
     */
    static final class Files extends ClassLoader {
        /**
         * Keys are names under res/; a key mapped to null makes that file read as missing, while a
         * name not in the map falls through to the real resources.
         */
        private final Map<String, ?> files;

        Files(Map<String, ?> files) {
            // The test's own loader is the parent, so every class but FileMidlet, Midlet and the
            // game classes included, is shared with the booted game rather than loaded a second
            // time.
            super(StartTest.class.getClassLoader());
            this.files = files;
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only FileMidlet is defined here; if the parent defined it, the class's loader would
            // be the parent and its resource lookups would never reach this loader's
            // getResourceAsStream.
            if (!name.equals(FileMidlet.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // A repeated loadClass returns the class already defined, since defining the same name
            // twice in one loader throws LinkageError.
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    // The bytes come from the compiled FileMidlet on the parent's path; if that
                    // file is absent, readAll fails on null and the failure surfaces as
                    // ClassNotFoundException.
                    InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
                    byte[] bytes = readAll(in);
                    c = defineClass(name, bytes, 0, bytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }

        public InputStream getResourceAsStream(String name) {
            // Only names beginning res/ are looked up in the map, with that prefix cut:
            // res/config.ini matches key config.ini.
            String key = name.startsWith("res/") ? name.substring(4) : null;
            if (key != null && files.containsKey(key)) {
                Object file = files.get(key);
                // Text values become bytes in the platform default charset; byte arrays are served
                // as given.
                return file == null ? null
                        : new ByteArrayInputStream(file instanceof byte[] ? (byte[]) file : ((String) file).getBytes());
            }
            // Names the map does not hold resolve as usual, so those files keep their shipped
            // content.
            return super.getResourceAsStream(name);
        }
    }

    /**
     * The static non-final Settings fields with the values they held in pauseGame.
     */
    private final Map<Field, Object> saved = new HashMap<Field, Object>();
    /**
     * Width, height and centre copied as numbers, in case loadSettings changes the screenRect and
     * screenCenter objects in place rather than replacing them.
     */
    private int[] savedScreen;
    /**
     * The booted MIDlet, which useFiles replaces with a FileMidlet.
     */
    private Midlet savedInstance;
    /** False where the test lets the game change Settings as a player does. */
    private boolean restore = true;

    /** Boots once and waits past the texts (fire picks the first language on a first run). */
    static void reachPressKey() throws Exception {
        // Phone.boot only boots on its first call, so every test class shares one running game.
        Phone.boot();
        // Polled every 20 ms: fire is pressed while the language picker shows and released on any
        // other poll, so each press is followed by a release.
        final int fire = Midlet.canvas.getKeyCode(Canvas.FIRE);
        final int pressKey = id("STATE_PRESS_KEY");
        final int language = id("STATE_LANGUAGE_SELECT");
        final int error = id("STATE_ERROR");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                int state = Game.gameCanvas.currentValue;
                if (state == language)
                    Midlet.canvas.keyPressed(fire);
                else
                    Midlet.canvas.keyReleased(fire);
                // Relies on state ids rising as the start goes on, so any state from press-key on
                // counts, except the error state.
                return state >= pressKey && state != error;
            }
        }, 30000);
    }

    @Before
    public void pauseGame() throws Exception {
        // The loop is paused before the snapshot so no frame writes Settings between the copy and
        // the test.
        reachPressKey();
        Phone.pauseLoop();
        savedInstance = Midlet.instance;
        for (Field f : Settings.class.getDeclaredFields()) {
            // Final fields are skipped: Field.set cannot write a static final field.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                saved.put(f, f.get(null));
            }
        }
        savedScreen = new int[] { Settings.screenRect.width, Settings.screenRect.height, Settings.screenCenter.x, Settings.screenCenter.y };
    }

    @After
    public void resumeGame() throws Exception {
        // Put back first, so the resumed loop and the next test never see a FileMidlet left by
        // useFiles.
        Midlet.instance = savedInstance;
        if (restore) {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
            Settings.screenRect.width = savedScreen[0];
            Settings.screenRect.height = savedScreen[1];
            Settings.screenCenter.x = savedScreen[2];
            Settings.screenCenter.y = savedScreen[3];
        }
        // Resumes whether or not Settings were restored, since pauseGame always paused.
        Midlet.resume();
    }

    /** Makes the given files (name -> text or bytes, null = missing) the MIDlet's resources; the rest stay. */
    static void useFiles(Map<String, ?> files) throws Exception {
        // A fresh Files loader per call, so each call gets its own FileMidlet class serving its
        // own map.
        Class<?> c = new Files(files).loadClass(FileMidlet.class.getName());
        // ReflectionFactory is looked up by name; newConstructorForSerialization pairs the
        // FileMidlet class with Object's no-argument constructor, so the instance has FileMidlet's
        // class, and so its loader, while only Object's constructor runs.
        Class<?> rf = Class.forName("sun.reflect.ReflectionFactory");
        Object factory = rf.getMethod("getReflectionFactory").invoke(null);
        java.lang.reflect.Constructor<?> make = (java.lang.reflect.Constructor<?>) rf
                .getMethod("newConstructorForSerialization", Class.class, java.lang.reflect.Constructor.class)
                .invoke(factory, c, Object.class.getDeclaredConstructor());
        // The shared instance stays replaced until someone sets it back, which resumeGame does for
        // this class.
        Midlet.instance = (Midlet) make.newInstance();
    }

    /**
     * Arguments alternate name and content, as files("config.ini", text); a null content marks
     * that file missing.
     */
    static Map<String, String> files(String... pairs) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Reads a static int of GameCanvas by name, such as a state or action id, so tests follow the
     * game's own values.
     */
    static int id(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    /**
     * No useFiles call comes first, so this reads the files shipped with the game.
     */
    @Test
    public void shippedConfigMakesEveryFilePlainAndListsEnglishAndRussian() throws Exception {
        Settings.loadSettings();
        assertEquals(0, Settings.resKey);
        assertArrayEquals(new String[] { "en", "ru" }, Settings.languages);
        // keys the file leaves out keep the code's defaults
        assertEquals(-6, Settings.softkey1);
        assertEquals(-7, Settings.softkey2);
        assertFalse(Settings.volumeControl);
        assertTrue(Settings.useStreamImages);
        assertEquals(-1, Settings.threadCount);
    }

    @Test
    public void configValuesAreReadAndOneMeansOn() throws Exception {
        // Covers a # comment line, spaces around = and values other than 1 for on/off keys.
        useFiles(files("config.ini", "# test\nres_key=5\nvolume_control=1\nsoftkey1 = -21\nuse_thread=2\n"
                + "redraw_splash=2\nscr_width=240\nscr_height=320\nforce_keyboard=1\n"));
        Settings.loadSettings();
        assertEquals(5, Settings.resKey);
        assertTrue(Settings.volumeControl);
        assertEquals(-21, Settings.softkey1);
        assertEquals(5, Settings.threadCount);
        // redraw_splash=2 reads as off, since only 1 means on.
        assertFalse(Settings.redrawSplash);
        assertEquals(240, Settings.screenRect.width);
        // Half the configured height: 320 / 2 = 160.
        assertEquals(160, Settings.screenCenter.y);
        // force_keyboard=1 turns pointer input off.
        assertFalse(Settings.hasPointerInput);
    }

    @Test
    public void missingOrEmptyLocalizedIniStopsTheStart() throws Exception {
        // Each pair is a localized.ini content and part of the expected message: a missing, empty
        // or comment-only file has no key, while an empty value or one holding only a comma and
        // spaces names no language.
        String[][] cases = { { null, "can't get parameter 'localized'" }, { "", "can't get parameter 'localized'" },
                { "# nothing\n", "can't get parameter 'localized'" }, { "localized=\n", "is empty" },
                { "localized= , \n", "is empty" } };
        for (int i = 0; i < cases.length; i++) {
            useFiles(files("localized.ini", cases[i][0]));
            try {
                Settings.loadSettings();
                fail("started with localized.ini = " + cases[i][0]);
            } catch (RuntimeException e) {
                // Any RuntimeException counts if its message holds the expected part; the message
                // is shown when it does not.
                assertTrue(e.getMessage(), e.getMessage().indexOf(cases[i][1]) >= 0);
            }
        }
        // Spaces around key and value are dropped, leaving one language.
        useFiles(files("localized.ini", "localized = ru\n"));
        Settings.loadSettings();
        assertArrayEquals(new String[] { "ru" }, Settings.languages);
    }

    @Test
    public void textsLoadOnlyForALanguageIndexInRange() throws Exception {
        // Reloads the shipped settings so languages is en, ru again; strings is kept because
        // loadStrings replaces it.
        Settings.loadSettings();
        short[][] shown = ResourceCache.strings;
        try {
            for (int index = 0; index < Settings.languages.length; index++) {
                Settings.languageIndex = index;
                ResourceCache.loadStrings();
                // one text per Strings text id, the last being the last shop title
                assertEquals(259, ResourceCache.strings.length);
                // Index 0 (en) starts yes with 'Y' and index 1 (ru) with a Cyrillic letter, so
                // each index loads its own texts.
                assertEquals(index == 0 ? 'Y' : '\u0414', (char) ResourceCache.strings[Strings.yes][0]);
            }
            // Just below and just past the valid range; both must throw rather than load some
            // language.
            int[] outside = { -1, Settings.languages.length };
            for (int i = 0; i < outside.length; i++) {
                Settings.languageIndex = outside[i];
                try {
                    ResourceCache.loadStrings();
                    fail("texts for language index " + outside[i]);
                } catch (ArrayIndexOutOfBoundsException expected) {
                }
            }
        } finally {
            // The paused game gets its texts back even if an assertion failed.
            ResourceCache.strings = shown;
        }
    }

    @Test
    public void bootReachesTheMainMenuWithTheSoundPromptAndSaves() throws Exception {
        // The sound choice and the save the game makes here are kept, as a player's would be.
        restore = false;
        final int pressKey = id("STATE_PRESS_KEY");
        // The canvas lock makes the check and the jump one step against any thread that locks the
        // canvas.
        synchronized (Game.gameCanvas) { // another test class may have gone on past the prompt
            if (Game.gameCanvas.currentValue != pressKey)
                Game.gameCanvas.jumpTo(pressKey);
        }
        // The loop must run to turn the key press below into a state change.
        Midlet.resume();
        // The highest text id is shopTitles.get(8), so the table loaded at boot holds that many
        // plus one entries.
        assertEquals(Strings.shopTitles.get(8) + 1, ResourceCache.strings.length);
        assertTrue(Settings.languageIndex >= 0 && Settings.languageIndex < Settings.languages.length);
        final int mainMenu = id("STATE_MAIN_MENU");
        Field menuField = GameCanvas.class.getDeclaredField("mainMenu");
        menuField.setAccessible(true);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Game.gameCanvas.currentValue == mainMenu;
            }
        }, 5000);
        // any key leads to the main menu, which opens with the sound question
        assertFalse(((Menu) menuField.get(Game.gameCanvas)).isPopupHidden());
        // Sends the sound-off action straight to the canvas's event handler, under the canvas
        // lock, instead of working the popup with keys.
        synchronized (Game.gameCanvas) {
            Game.gameCanvas.handleEvent(null, id("ACTION_SOUND_OFF"));
        }
        assertFalse(Settings.soundEnabled);
        assertFalse(Settings.musicEnabled);
        assertTrue(((Menu) menuField.get(Game.gameCanvas)).isPopupHidden());
        // the start saved the game record: SMS order, shop, then the settings block (version 1)
        RecordStore store = RecordStore.openRecordStore("game", false);
        // With false, openRecordStore throws if the store is absent, and the memory record store
        // chosen at boot holds only this run's saves.
        try {
            assertTrue(store.getRecord(1).length > 0);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void aSoundAskedForAfterTheSoundsAreReleasedIsNotPlayed() throws Exception {
        // Sound is turned on so the only thing that can stop play is the released player.
        Settings.soundEnabled = true;
        SoundPlayer sounds = ResourceCache.soundPlayer;
        sounds.load(Strings.soundFile, false, -1, true, false);
        // What the app's destroy releases, while a frame still asks for a sound
        sounds.unload();
        sounds.play(Strings.soundWin, 1);
        assertFalse(SoundPlayer.ready);
    }

    /** Waits until the display has run every event queued before this call. */
    static void drainDisplay() throws Exception {
        // A one-element array, because the anonymous Runnable cannot assign a local but can change
        // an array element.
        final boolean[] ran = { false };
        // callSerially runs after events already queued, so the flag marks that they have run.
        Midlet.display.callSerially(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return ran[0];
            }
        }, 5000);
    }

    @Test
    public void everyRestoreAfterAnIconifyResumesTheGame() throws Exception {
        // Drives the MIDlet's pauseApp and startApp directly, as an iconify and a restore would.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(Midlet.instance);
        Midlet.resume();
        drainDisplay();
        // The canvas must be shown before the cycles, so a failure below comes from pause and
        // resume.
        assertTrue(Midlet.display.getCurrent() == Midlet.canvas);
        // Three rounds catch a resume that works only the first time.
        for (int i = 0; i < 3; i++) {
            phone.pauseApp();
            assertTrue(Midlet.paused);
            phone.startApp();
            // Lets anything startApp queued on the display run before checking.
            drainDisplay();
            assertFalse("restore " + i, Midlet.paused);
        }
    }
}
