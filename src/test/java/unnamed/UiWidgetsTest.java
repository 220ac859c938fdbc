/*
 * Tests the game's text and menu widgets and its sprite drawing on top of the booted game. setUp
 * waits for the game to finish its start, pauses the loop if it runs, then swaps in a TestFont as
 * the string table, four known texts, a 240x320 screen without pointer input, a 16x16 box as the
 * GUI sprite, and cleared metric caches; tearDown restores each of these and resumes only a loop
 * it paused. Tests build widgets, lay them out and paint with a null Graphics, reading the calls
 * TestFont records, and drive input by setting Input's held flags or pointer calls and passing
 * tick durations in milliseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

public class UiWidgetsTest {
    /** Glyphs are chars: letters 6 wide, ' ' 4, '^' a line break, '&' an icon marker; lines 10 high. */
    static final class TestFont extends CyrillicText {
        /**
         * One {x, y, first glyph, last glyph} entry per drawText call, in paint order; the last
         * index is inclusive, as the label test's 0..6 for aaa bbb shows.
         */
        final Vector drawn = new Vector();

        TestFont() {
            // Match charWidth, so every expected size below is built from 6, 4 and 10.
            lineHeight = 10;
            spaceWidth = 4;
        }

        protected short[] shapeWord(short[] word) {
            // Words come back unchanged, so laid-out glyphs keep their string positions.
            return word;
        }

        public boolean isIconMarker(short ch) {
            return ch == '&';
        }

        public boolean isLineBreak(short ch) {
            return ch == '^';
        }

        public boolean isSpace(short ch) {
            return ch == ' ';
        }

        public short measureChar(short[] text, int offset, int length) {
            return 0;
        }

        public int charWidth(short ch) {
            // A caret is zero wide, so a line it ends measures only its letters.
            return ch == ' ' ? 4 : ch == '^' ? 0 : 6;
        }

        /**
         * One glyph per char holding the char's code, so glyph offsets equal string indexes.
         */
        public short[] encodeText(String text) {
            short[] glyphs = new short[text.length()];
            for (int i = 0; i < glyphs.length; i++)
                glyphs[i] = (short) text.charAt(i);
            return glyphs;
        }

        public String decodeText(short[] text) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length; i++)
                sb.append(text[i] == '^' ? '\n' : (char) text[i]);
            return sb.toString();
        }

        public void drawText(Graphics g, int x, int y, short[] text, Sprite icon, Rect area, int start, int end) {
            // Only records the call, so paint works with a null Graphics.
            drawn.addElement(new int[] { x, y, start, end });
        }

        public void reset() {
        }
    }

    /** Records every event a widget reports. */
    static final class Recorder implements Listener {
        final Vector events = new Vector();

        public void handleEvent(Object source, int id) {
            events.addElement(new Integer(id));
        }

        int last() {
            // -100 when nothing was reported, a value none of these tests uses as an id.
            return events.isEmpty() ? -100 : ((Integer) events.lastElement()).intValue();
        }
    }

    /**
     * Made anew in setUp, so drawn starts empty in each test.
     */
    private TestFont font;

    /** The game's globals this test replaces; they are put back after each test. */
    private CyrillicText savedFont;
    private short[][] savedStrings;
    private boolean savedPointer;
    private Rect savedScreen;
    private Sprite savedGui;
    /**
     * Set only when setUp paused the loop; a loop that was already paused stays paused after
     * tearDown.
     */
    private boolean loopWasRunning;

    /** Frame metrics the widgets read from the GUI sprite once and keep. */
    private static final String[][] METRIC_CACHES = { { "MenuPanel", "frameRect" }, { "MenuPanel", "cornerSize" },
            { "MenuPanel", "bottomPad" }, { "SoftKeyBar", "cellSize" }, { "ActionPanel", "cellSize" },
            { "BackgroundPainter", "cornerSize" }, { "ScrollList", "arrowWidth" } };

    /**
     * The caches' values from before setUp, handed back to swapMetricCaches in tearDown.
     */
    private final Object[] savedCaches = new Object[METRIC_CACHES.length];

    /** Swaps the cached metrics for the given values (null = not yet read), returning the old ones. */
    static Object[] swapMetricCaches(Object[] values) throws Exception {
        Object[] old = new Object[METRIC_CACHES.length];
        for (int i = 0; i < METRIC_CACHES.length; i++) {
            // Each cache is a static field found by class and field name in package unnamed.
            Field f = Class.forName("unnamed." + METRIC_CACHES[i][0]).getDeclaredField(METRIC_CACHES[i][1]);
            f.setAccessible(true);
            old[i] = f.get(null);
            Object value = values[i];
            // An int cache cannot hold null, so null stores -1; with setUp passing all nulls, int
            // caches become -1 and the rest null, and the widgets read the metrics again from the
            // box sprite.
            f.set(null, value == null && f.getType() == int.class ? new Integer(-1) : value);
        }
        return old;
    }

    /** A sprite whose every frame is one 16x16 part at its base point. */
    static Sprite boxSprite() {
        SpriteData data = new SpriteData();
        data.partsWType = data.partsHType = data.framesInfoType = 2;
        data.framesPointBaseXType = data.framesPointBaseYType = 2;
        data.partsW = new short[] { 16 };
        data.partsH = new short[] { 16 };
        // 64 frames, each part 0 untransformed at 0,0 in the part, transform, x, y layout, so any
        // frame index below 64 draws the same 16x16 box.
        short[][] frames = new short[64][];
        for (int i = 0; i < frames.length; i++)
            frames[i] = new short[] { 0, 0, 0, 0 };
        data.framesInfo = frames;
        data.framesPointBaseX = new short[64];
        data.framesPointBaseY = new short[64];
        Sprite sprite = new Sprite("box.bin", "box.png");
        sprite.data = data;
        sprite.frameIndex = 0;
        return sprite;
    }

    /**
     * A sprite of parts ({sheet x, y, width, height} each), frames (part, transform, x, y for each
     * part) and animations (frame lists); every frame's base point is baseX, baseY.
     */
    static Sprite partsSprite(String name, short[][] parts, short[][] frames, short[][] animations, int baseX, int baseY) {
        SpriteData data = new SpriteData();
        data.partsXType = data.partsYType = data.partsWType = data.partsHType = 2;
        data.framesInfoType = data.framesPointBaseXType = data.framesPointBaseYType = data.animationsInfoType = 2;
        // Transposes rows of {x, y, width, height} into one array per field: parts {0,0,3,2} and
        // {3,0,2,2} give partsX {0,3}, partsY {0,0}, partsW {3,2}, partsH {2,2}.
        short[][] columns = new short[4][parts.length];
        for (int i = 0; i < parts.length; i++)
            for (int k = 0; k < 4; k++)
                columns[k][i] = parts[i][k];
        data.partsX = columns[0];
        data.partsY = columns[1];
        data.partsW = columns[2];
        data.partsH = columns[3];
        data.framesInfo = frames;
        short[] bx = new short[frames.length];
        short[] by = new short[frames.length];
        Arrays.fill(bx, (short) baseX);
        Arrays.fill(by, (short) baseY);
        data.framesPointBaseX = bx;
        data.framesPointBaseY = by;
        data.animationsInfo = animations;
        // No image is set; a caller that draws sets sprite.image, as the turned-frame test does.
        Sprite sprite = new Sprite(name, name);
        sprite.data = data;
        return sprite;
    }

    /** The 21x21 pixels of the sprite drawn with the transform at 10,10 on white. */
    private static int[] drawnAtTheCentre(Sprite sprite, int transform) {
        // A mutable MIDP image starts all white, so untouched pixels read 0xFFFFFFFF.
        Image canvas = Image.createImage(21, 21);
        sprite.transform = (byte) transform;
        // 10,10 is the middle of 0..20, so a half turn about it sends pixel x,y to 20-x,20-y,
        // which is array index 440 - i.
        sprite.position.x = sprite.position.y = 10;
        sprite.draw(canvas.getGraphics());
        int[] rgb = new int[21 * 21];
        canvas.getRGB(rgb, 0, 21, 0, 0, 21, 21);
        return rgb;
    }

    @Before
    public void setUp() throws Exception {
        // The game is started first (Game's statics expect the MIDlet), and its loop must not run
        // over these stand-ins.
        if (Midlet.instance == null)
            Settings.languageIndex = 0; // no language picker
        Phone.boot();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Game.gameCanvas.currentValue >= 8; // menus built, texts loaded
            }
        }, 30000);
        // Read before pausing, so a loop some other code left paused is not resumed in tearDown.
        loopWasRunning = !Midlet.paused;
        if (loopWasRunning)
            Phone.pauseLoop();
        savedFont = ResourceCache.stringTable;
        savedStrings = ResourceCache.strings;
        savedPointer = Settings.hasPointerInput;
        savedScreen = Settings.screenRect;
        savedGui = Game.ingameGuiSprite;
        // Clears every cache and keeps the old values in the final array savedCaches.
        System.arraycopy(swapMetricCaches(new Object[METRIC_CACHES.length]), 0, savedCaches, 0, savedCaches.length);
        font = new TestFont();
        ResourceCache.stringTable = font;
        // Index 2 is the text WrappedText(2) reads in the append test.
        ResourceCache.strings = new short[][] { font.encodeText("yes"), font.encodeText("no"),
                font.encodeText("quit the game"), font.encodeText("back") };
        Settings.hasPointerInput = false;
        Settings.screenRect = new Rect(0, 0, 240, 320);
        Game.ingameGuiSprite = boxSprite();
        // Clears held keys so nothing the game saw before the pause reaches the widgets.
        Input.clearKeyStates();
    }

    @After
    public void tearDown() throws Exception {
        // Put back before the loop resumes, so its next frame uses the game's own font, texts and
        // metrics.
        ResourceCache.stringTable = savedFont;
        ResourceCache.strings = savedStrings;
        Settings.hasPointerInput = savedPointer;
        Settings.screenRect = savedScreen;
        Game.ingameGuiSprite = savedGui;
        swapMetricCaches(savedCaches);
        Input.clear();
        if (loopWasRunning)
            Midlet.resume();
    }

    @Test
    public void aLabelLaidOutNarrowerThanItsTextWrapsAtSpacesAndTakesOneLineHeightPerLine() {
        // "aaa bbb" is 6*3 + 4 + 6*3 = 40 wide; "ccc" does not fit after it in 45.
        WrappedText text = new WrappedText("aaa bbb ccc");
        // Alignment 1 starts each line at the x given to paint, as the 5 below shows.
        ItemLabel label = new ItemLabel(text, 1);
        label.layout(45);
        // Two lines at 10 each.
        assertEquals(20, label.bounds.height);
        assertEquals(40, text.getLineWidth(0));
        assertEquals(18, text.getLineWidth(1));

        label.paint(null, 5, 7);
        assertEquals(2, font.drawn.size());
        int[] first = (int[]) font.drawn.elementAt(0);
        int[] second = (int[]) font.drawn.elementAt(1);
        // Line one is glyphs 0..6, line two starts after the dropped space; one line height apart.
        assertEquals(0, first[2]);
        assertEquals(6, first[3]);
        // Index 7 is the space dropped at the wrap, so line two covers glyphs 8..10.
        assertEquals(8, second[2]);
        assertEquals(10, second[3]);
        assertEquals(5, first[0]);
        assertEquals(7, first[1]);
        // 7 + 10, one line height below line one.
        assertEquals(17, second[1]);
    }

    @Test
    public void aCaretAlwaysBreaksAndAWordWiderThanTheLineIsCut() {
        WrappedText text = new WrappedText("ab^cd");
        // At width 1000 only the caret can split the text: 20 high, line two cd = 12.
        text.layout(1000);
        assertEquals(20, text.getHeight());
        assertEquals(12, text.getLineWidth(1));

        // Ten letters (60 pixels) into 25 pixels: 4 letters per line.
        WrappedText word = new WrappedText("abcdefghij");
        ItemLabel label = new ItemLabel(word, 1);
        label.layout(25);
        assertEquals(30, label.bounds.height);
        assertEquals(24, word.getLineWidth(0));
        assertEquals(12, word.getLineWidth(2));
    }

    @Test
    public void alignmentCentresOrRightAlignsEachLineInTheLaidOutWidth() {
        WrappedText text = new WrappedText("ab cdef");
        ItemLabel right = new ItemLabel(text, 2);
        right.layout(30); // "ab" (12) and "cdef" (24)
        right.paint(null, 100, 0);
        // Right alignment puts each line at x + laid-out width - line width.
        assertEquals(100 + 30 - 12, ((int[]) font.drawn.elementAt(0))[0]);
        assertEquals(100 + 30 - 24, ((int[]) font.drawn.elementAt(1))[0]);

        font.drawn.removeAllElements();
        // This label is not laid out, yet centres in 30, the width its shared text was laid out
        // at: (30 - 12) / 2 = 9 and (30 - 24) / 2 = 3.
        new ItemLabel(text, 0).paint(null, 100, 0);
        assertEquals(100 + 9, ((int[]) font.drawn.elementAt(0))[0]);
        assertEquals(100 + 3, ((int[]) font.drawn.elementAt(1))[0]);
    }

    @Test
    public void appendedTextRewrapsAtTheLaidOutWidthAndToStringReadsBackTheBreaks() {
        // Text id 2: quit the is 4*6 + 4 + 3*6 = 46 and fits 50, while adding game would make 74.
        WrappedText text = new WrappedText(2);
        text.layout(50);
        assertEquals(20, text.getHeight()); // "quit the" / "game"
        text.append(" now");
        // game now is 46 too, so the appended text rewraps without a third line.
        assertEquals(20, text.getHeight()); // "quit the" / "game now"
        text.appendLine("!");
        // appendLine adds the text, then a break that toString shows as a newline.
        assertEquals("quit the game now!\n", text.toString());
        // Parsing toString's output gives the same text back.
        assertEquals(text.toString(), new WrappedText(text.toString()).toString());
    }

    @Test
    public void aMenuPanelMovesItsSelectionWithTheKeysAndTheSelectedButtonFiresItsAction() {
        Recorder listener = new Recorder();
        MenuPanel panel = new MenuPanel(listener, new WrappedText("options"));
        panel.addItem(new MenuButton2(new WrappedText("sound"), 0, null, 10));
        panel.addItem(new MenuButton2(new WrappedText("music"), 0, null, 11));
        // Action ids 10, 11 and 12; selection starts on the first, so one step lands on 11.
        panel.addItem(new MenuButton2(new WrappedText("about"), 0, null, 12));

        Input.downHeld = true;
        // 300 ms of down held: one step, to the button with 11.
        panel.tick(300);
        // A key held for less than 250 ms more does not step again.
        panel.tick(100);
        Input.clearKeyStates();
        Input.fireHeld = true;
        // Fire held for 10 ms: not yet reported.
        panel.tick(10);
        assertTrue(listener.events.isEmpty());
        // The pressed button reports only after more than 150 ms.
        panel.tick(200);
        assertEquals(11, listener.last());
        assertEquals(1, listener.events.size());
    }

    @Test
    public void anOpenMenuPopupTakesTheKeysUntilTheMenuIsReset() {
        Recorder listener = new Recorder();
        Menu menu = new Menu(listener);
        // 99 is the back action the right soft key reports below.
        menu.showOverlay(3, 42, 99);
        menu.addItem(0, 20);
        menu.addItem(1, 21);
        // 30 is the left action that fire reports below.
        menu.showPopup(2, 0, 30, 1, 31);
        assertTrue(!menu.isPopupHidden());

        // Fire goes to the popup's centre soft key (the left action), not to the selected item.
        Input.fireHeld = true;
        menu.tick(300);
        // A second 300 ms tick with fire still held does not report again.
        menu.tick(300);
        assertEquals(30, listener.last());
        assertEquals(1, listener.events.size());

        // Closing the popup hands the keys back to the items with actions 20 and 21.
        menu.reset();
        assertTrue(menu.isPopupHidden());
        Input.clearKeyStates();
        Input.downHeld = true;
        menu.tick(300);
        Input.clearKeyStates();
        Input.fireHeld = true;
        menu.tick(10);
        menu.tick(200);
        // Down steps from item 20 to 21, and fire reports it after the wait.
        assertEquals(21, listener.last());

        // The right soft key carries the back command.
        Input.clearKeyStates();
        Input.softKeyHeld = true;
        // The soft key reports on a 10 ms tick, without the wait fire needs on a button.
        menu.tick(10);
        assertEquals(99, listener.last());
    }

    @Test
    public void aScrollListInAPanelStepsWithLeftAndRightAndReportsEachChange() {
        Recorder listener = new Recorder();
        MenuPanel panel = new MenuPanel(listener, new WrappedText("shop"));
        // Three box icons with the last selected, so the end of the list can be tested.
        ScrollList list = new ScrollList(0, -1, null);
        for (int i = 0; i < 3; i++)
            list.addItem(boxSprite(), false);
        list.setSelected(2);
        panel.addItem(list);

        Input.leftHeld = true;
        panel.tick(10);
        assertEquals(1, list.getSelected());
        // The panel reports 0 for the change.
        assertEquals(0, listener.last());
        Input.rightHeld = true;
        panel.tick(10);
        Input.rightHeld = true;
        // The first right goes from 1 to 2 and reports; the second finds no icon past the last.
        panel.tick(10);
        // Past the last icon nothing changes and nothing is reported.
        assertEquals(2, list.getSelected());
        // One report for left and one for the first right.
        assertEquals(2, listener.events.size());
    }

    @Test
    public void aTapOnAGridCellActsOnceAndADragSelectsTheCellUnderTheFinger() {
        Recorder listener = new Recorder();
        GridMenu grid = new GridMenu(boxSprite(), 5, 4, new WrappedText("pick"), 7);
        grid.layout(240); // 16-pixel cells, 26-pixel gaps: cell 0 at x 26, cell 1 at x 68
        // Press, a frame held still, release: one action.
        Input.pointerPressed(30, 30);
        // x 30 lies in cell 0 (26 to 41); each frame runs processPointer then handlePointer, with
        // the release in the third frame.
        for (int frame = 0; frame < 3; frame++) {
            if (frame == 2)
                Input.pointerReleased(30, 30);
            Input.processPointer();
            grid.handlePointer(listener, 0, 0);
        }
        // Three frames, one action: the held frame adds nothing.
        assertEquals(1, listener.events.size());
        assertEquals(0, grid.selectedIndex);

        Input.pointerPressed(30, 30);
        Input.processPointer();
        // From cell 0 to x 72, inside cell 1 (68 to 83).
        Input.dragTo(72, 30);
        Input.processPointer();
        grid.handlePointer(listener, 0, 0);
        assertEquals(1, grid.selectedIndex);
        // Selecting a cell by dragging reports one more event.
        assertEquals(2, listener.events.size());
    }

    @Test
    public void captionAndValueShareOneRowWithTheValueRightAligned() {
        SliderLabels row = new SliderLabels(new WrappedText("gold"), WrappedText.fromIntCached(120));
        row.layout(100);
        // Caption and value share one 10-pixel line.
        assertEquals(10, row.bounds.height);
        row.paint(null, 0, 0);
        assertEquals(0, ((int[]) font.drawn.elementAt(0))[0]);
        // 120 is three glyphs, 18 wide, so its right edge meets 100.
        assertEquals(100 - 18, ((int[]) font.drawn.elementAt(1))[0]);
    }

    @Test
    public void anAnimationsBoundsCoverEachOfItsFramesOnEverySide() {
        // One 10x10 part: frame 1 lies 5 right and 3 down of frame 0, frame 2 4 left and 2 up.
        Sprite sprite = partsSprite("bounds.bin", new short[][] { { 0, 0, 10, 10 } },
                new short[][] { { 0, 0, 0, 0 }, { 0, 0, 5, 3 }, { 0, 0, -4, -2 } }, new short[][] { { 0, 1 }, { 0, 2 } }, 0, 0);
        // Animation 0 is frames 0 and 1: x 0..10 with 5..15 spans 15, y 0..10 with 3..13 spans 13.
        Rect r = sprite.getAnimationBounds(0, null);
        assertEquals(0, r.x);
        assertEquals(0, r.y);
        assertEquals(15, r.width);
        assertEquals(13, r.height);
        // Animation 1 is frames 0 and 2: x -4..6 with 0..10 starts at -4 and spans 14, y -2..8
        // with 0..10 starts at -2 and spans 12.
        r = sprite.getAnimationBounds(1, null);
        assertEquals(-4, r.x);
        assertEquals(-2, r.y);
        assertEquals(14, r.width);
        assertEquals(12, r.height);
    }

    @Test
    public void aTwoPartFrameTurnedHalfwayRoundShowsEachPixelMirroredThroughItsPosition() {
        // A distinct opaque colour for each pixel of the 5x2 sheet, so any misplaced pixel changes
        // the comparison.
        int[] sheet = new int[10];
        for (int i = 0; i < sheet.length; i++)
            sheet[i] = 0xFF000000 | (i + 1) * 0x0A0B0C;
        // A 3x2 part and a 2x2 part beside it one pixel lower, based at 1,1.
        Sprite sprite = partsSprite("turned.bin", new short[][] { { 0, 0, 3, 2 }, { 3, 0, 2, 2 } },
                new short[][] { { 0, 0, 0, 0, 1, 0, 3, 1 } }, new short[][] { { 0 } }, 1, 1);
        // With alpha processing off, the colours draw as given.
        sprite.image = Image.createRGBImage(sheet, 5, 2, false);
        sprite.frameIndex = 0;
        int[] upright = drawnAtTheCentre(sprite, 0);
        // Transform 3 is the half turn the test name describes.
        int[] turned = drawnAtTheCentre(sprite, 3);
        int shown = 0;
        for (int i = 0; i < upright.length; i++) {
            if (upright[i] != 0xFFFFFFFF)
                shown++;
            // Pixel i upright must show at 440 - i turned, over the whole 21x21 image, white
            // included.
            assertEquals("pixel " + i, upright[i], turned[upright.length - 1 - i]);
        }
        // All 3*2 + 2*2 = 10 sheet pixels show, none hidden or cut.
        assertEquals(10, shown);
    }

    @Test
    public void aBitmapFontMeasuresAnIconMarkerWithoutItsFrameEntry() throws Exception {
        // One page: 'a' 5 wide and 'b' 7 wide over a 12-pixel-high image, so a space is 6.
        byte[] image = StartTest.readAll(Midlet.openRawResource("currency.png"));
        // Page bytes as written: glyph count, the glyph chars, four shorts, then the image length
        // and bytes.
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(page);
        out.writeByte(2);
        out.writeChar('a');
        out.writeChar('b');
        out.writeShort(0);
        out.writeShort(5);
        out.writeShort(5);
        out.writeShort(7);
        out.writeShort(image.length);
        out.write(image);
        BitmapFont bitmapFont = new BitmapFont((byte) 3);
        Midlet shown = Midlet.instance;
        try {
            // tearDown does not restore Midlet.instance, so the finally puts back the booted
            // MIDlet even if loadPage fails.
            StartTest.useFiles(Collections.singletonMap("test.fnt", page.toByteArray()));
            bitmapFont.loadPage("test.fnt");
        } finally {
            Midlet.instance = shown;
        }
        // The font's glyph codes for a and b.
        short[] ab = bitmapFont.encodeText("ab");
        // The icon marker is followed by its frame entry, frame 0 + 271 as drawText reads it.
        short[] text = { ab[0], -3, 271, ab[1] };
        // Expected 18 = a's 5 + the marker's 6 + b's 7; the 271 frame entry adds no width of its
        // own.
        assertEquals(5 + 6 + 7, bitmapFont.measureChar(text, 0, 3));
    }
}
