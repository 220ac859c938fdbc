// The Statistics page of the in-game menu: the dog's needs as bars and its age in days; any key or tap closes it.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Tweener {
    private Rect frame = new Rect();

    public final void commit() {
        // Example: a 240x320 screen gives a 192x192 frame placed at (24, 64).
        frame.width = Settings.screenRect.width * 4 / 5;
        frame.height = Settings.screenRect.height * 3 / 5;
        frame.x = (Settings.screenRect.width - frame.width) >> 1;
        frame.y = (Settings.screenRect.height - frame.height) >> 1;
        // Clearing here keeps a press still registered when the page opens from closing it at
        // once.
        Input.clear();
        jumpTo(0);
    }

    protected final void onUpdate(long dt) {
        if (Input.pointerDown.pressed || Input.selectHeld || Input.softKeyHeld || Input.fireHeld) {
            Input.clear();
            finished = true;
        }
    }

    protected final void paintContents(Graphics g) {
        BackgroundPainter.drawFrame(g, frame);
        Stats stats = Game.dogSession.stats;
        int[] values = { stats.power, stats.speed, stats.fireResist, stats.waterResist, stats.earthResist, stats.luck };
        // The inner margin is twice the corner size.
        int border = BackgroundPainter.getCornerSize() << 1;
        int width = frame.width - (border << 1);
        // One more row than there are bars; the first row holds the number drawn from
        // scoreMultiplier(), cut to an int. Example: height 192 and margin 8 give (192-16)/7 = 25.
        int rowHeight = (frame.height - (border << 1)) / (values.length + 1);
        WrappedText age = WrappedText.fromIntCached((int) Game.dogSession.scoreMultiplier());
        age.draw(g, frame.x + border, frame.y + border, 1);
        for (int i = 0; i < values.length; i++) {
            int y = frame.y + border + (i + 1) * rowHeight;
            g.setColor(0x806040);
            g.drawRect(frame.x + border, y, width - 1, (rowHeight >> 1) - 1);
            g.setColor(0x40a040);
            // The fill is in proportion to value / Stats.MAX; half of MAX in a 176-wide bar fills
            // 87 pixels. Bars use the upper half of each row.
            g.fillRect(frame.x + border + 1, y + 1, (width - 2) * values[i] / Stats.MAX, (rowHeight >> 1) - 2);
        }
    }
}
