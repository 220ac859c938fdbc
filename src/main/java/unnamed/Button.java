/*
 * Lays out and paints one row: an icon on the left, a wrapped label to its right, and under the
 * label a progress bar filled to a set percentage. layout must run before paint, because paint
 * reads the bounds width and height that layout sets. paint builds the bar from frames of the
 * shared Game.ingameGuiSprite, changing its frame, transform and position as it goes, and uses a
 * clip rectangle to cut the filled layer to length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Button extends Component {

    /**
     * Built from the image that Strings.spriteImages holds for the tag. Its frame bounds give the
     * icon size that both layout and paint use.
     */
    private Sprite icon = null;
    private Rect iconBounds = null;
    private Rect tile = null; // for progress bar
    private Rect barBounds = null; // for progress bar bounds
    /**
     * Frame 37 of the GUI sprite. Its width is the step tw used for every bar segment.
     */
    private Rect thumb;
    private WrappedText label = null;
    private int fillPercent = 0;
    /**
     * The constructor sets this to 1, and it is passed to the label's draw call.
     */
    private int style = 0;

    public Button(String tag, int frameIndex, WrappedText label, int percent, int type) {
        super(null);

        this.icon = new Sprite(tag, (String) Strings.spriteImages.get(tag));
        this.icon.frameIndex = frameIndex;
        this.iconBounds = this.icon.getFrameBounds(this.icon.frameIndex);
        this.label = label;
        this.fillPercent = percent;
        this.style = 1;
        this.tile = Game.ingameGuiSprite.getFrameBounds(35);
        this.thumb = Game.ingameGuiSprite.getFrameBounds(37);
    }

    // Component
    public final void layout(int maxWidth) {
        // The label gets the width left after the icon and a 5-pixel gap. The row is tall enough
        // for the label plus the bar, or for the icon, whichever is larger. Example: maxWidth 100,
        // an icon of 20x16, a label 12 high and a bar tile 6 high give a label width of 75 and a
        // height of 18.
        this.bounds.width = maxWidth;
        this.label.layout(maxWidth - this.iconBounds.width - 5);
        this.bounds.height = Math.max(this.label.getHeight() + this.tile.height, this.iconBounds.height);
    }

    public final void paint(Graphics g, int x, int y) {
        // dy centres the icon vertically in the row; labelY puts the label bottom just above the
        // bar, which layout leaves room for.
        int dy = this.bounds.height - this.iconBounds.height >> 1;
        int labelY = this.bounds.height - this.tile.height;

        // paint the icon
        this.icon.position.x = this.bounds.x + x;
        this.icon.position.y = this.bounds.y + dy + y;
        this.icon.draw(g);

        // paint the label
        this.label.draw(g, this.bounds.x + this.iconBounds.width + 5 + x, this.bounds.y + y + labelY - this.label.getHeight(), this.style);

        // The bar rectangle is built on the first paint from that call's x and y, and later paints
        // reuse it.
        if (this.barBounds == null) {
            this.barBounds = new Rect();
            this.barBounds.x = x + this.bounds.x + this.iconBounds.width + 5;
            this.barBounds.y = y + this.bounds.y + this.bounds.height - this.tile.height;
            this.barBounds.width = this.bounds.width - this.iconBounds.width - 5;
            this.barBounds.height = this.tile.height;
        }

        // paint the progress bar
        {
            Graphics g2 = g;
            Button b = this;

            int tw = b.thumb.width;
            // count is how many tw-wide tiles fit between the two end caps. Example: a bar width
            // of 75 and tw of 5 give (75 - 10) / 5 = 13.
            int count = (b.barBounds.width - (tw << 1)) / tw;

            if (tw * count < b.thumb.width) {
                count++;
            }

            // left end
            Game.ingameGuiSprite.frameIndex = 35;
            // The sprite is shared, and a paint of this button leaves its transform at 2, so it is
            // reset before the first cap is drawn.
            Game.ingameGuiSprite.transform = 0;
            Game.ingameGuiSprite.position.x = b.barBounds.x;
            Game.ingameGuiSprite.position.y = b.barBounds.y;
            Game.ingameGuiSprite.draw(g2);

            Game.ingameGuiSprite.frameIndex = 36;
            Game.ingameGuiSprite.position.x += tw;
            Game.ingameGuiSprite.draw(g2);

            // body
            Game.ingameGuiSprite.frameIndex = 37;
            // count - 1 middle tiles follow the first two frames. The last middle tile is then
            // placed from the right edge, so the row meets the right cap even when the width is
            // not a multiple of tw.
            for (int i = 0; i < count - 1; i++) {
                Game.ingameGuiSprite.position.x += tw;
                Game.ingameGuiSprite.draw(g2);
            }

            // right end
            Game.ingameGuiSprite.position.x = b.barBounds.x + b.barBounds.width - tw * 3;
            Game.ingameGuiSprite.draw(g2);

            Game.ingameGuiSprite.frameIndex = 35;
            Game.ingameGuiSprite.transform = 2;
            Game.ingameGuiSprite.position.x = b.barBounds.x + b.barBounds.width - 1;
            Game.ingameGuiSprite.draw(g2);

            Game.ingameGuiSprite.frameIndex = 36;
            Game.ingameGuiSprite.position.x -= tw;
            Game.ingameGuiSprite.draw(g2);

            // draw progress bar
            int width = (b.barBounds.width - (tw << 1)) * b.fillPercent / 100;

            // The fill covers only the inner span between the caps, scaled by fillPercent: an
            // inner span of 65 at 40 percent gives 26 pixels. The current clip is saved so that
            // frames 38 and 39, laid out like the frame row, show only within that width. It is
            // restored afterwards.
            int clipX = g2.getClipX();
            int clipY = g2.getClipY();
            int clipWidth = g2.getClipWidth();
            int clipHeight = g2.getClipHeight();

            g2.setClip(b.barBounds.x + tw, b.barBounds.y, width, b.barBounds.height);

            // left end
            Game.ingameGuiSprite.frameIndex = 38;
            Game.ingameGuiSprite.transform = 0;
            Game.ingameGuiSprite.position.x = b.barBounds.x + tw;
            Game.ingameGuiSprite.draw(g2);

            // body
            Game.ingameGuiSprite.frameIndex = 39;
            for (int i = 0; i < count - 1; i++) {
                Game.ingameGuiSprite.position.x += tw;
                Game.ingameGuiSprite.draw(g2);
            }

            // right end
            Game.ingameGuiSprite.position.x = b.barBounds.x + b.barBounds.width - tw * 3;
            Game.ingameGuiSprite.draw(g2);

            Game.ingameGuiSprite.frameIndex = 38;
            Game.ingameGuiSprite.transform = 2;
            Game.ingameGuiSprite.position.x = b.barBounds.x + b.barBounds.width - tw - 1;
            Game.ingameGuiSprite.draw(g2);

            g2.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
