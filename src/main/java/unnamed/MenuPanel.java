/*
 * A framed, scrollable menu. Items added through addItem are stacked in a content column, and
 * contentHeight and scrollOffset decide which items are flagged onScreen. On each tick, pointer
 * drags or held up and down keys move the selection and the scroll, and the items tick too.
 * paintContents draws the title bar, the frame, the clipped items and a scroll bar. While a popup
 * is set, it takes all ticks and is painted on top. Frame metrics are read from ingameGuiSprite
 * once and kept in static fields shared by every panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends Painter implements Listener {
    /**
     * Title-bar frame bounds and corner tile size, read from ingameGuiSprite by the first
     * constructor and then reused by every panel.
     */
    private static Rect frameRect = null;
    private static int cornerSize = -1;
    private static int bottomPad = -1;
    private Listener listener = null;
    private WrappedText display = null;
    private Component[] items = null;
    private int itemCount = 0;
    /**
     * Index of the highlighted item, or -1 while none is chosen.
     */
    private int selectedIndex = -1;
    /**
     * Total content height in pixels: 10 of padding, each item's itemHeight, and 5 between
     * neighbours, as computeContentHeight sums it.
     */
    private int contentHeight = 0;
    private int viewHeight = 0;
    private int viewTop = 0;
    /**
     * How far the content is scrolled, in pixels; clampScroll keeps it between 0 and contentHeight
     * - viewHeight.
     */
    private int scrollOffset = 0;
    /**
     * Pixels moved per key step when no selectable item lies in the pressed direction.
     */
    private byte scrollStep = 0;
    /**
     * Milliseconds since the last key-repeat step; a held up or down key acts at most once per 250
     * ms.
     */
    private long elapsed = 0;
    private Rect area = null;
    private ActionPanel popup = null;
    private SoftKeyBar softKeys = null;
    private MenuItem overlay = null;
 
    public MenuPanel(Listener listener, WrappedText display) {
        this.listener = listener;
        this.display = display;
        // The soft key bar is built only when there is no pointer input, and every later use of
        // softKeys sits in a non-pointer branch.
        if(!Settings.hasPointerInput) {
            this.softKeys = new SoftKeyBar(this);
        }

        if(frameRect == null) {
            frameRect = Game.ingameGuiSprite.getFrameBounds(1);
            cornerSize = Game.ingameGuiSprite.getFrameBounds(2).width;
            // bottomPad is the height of frame 42 plus 3 pixels, kept free below the panel when
            // centring it in pointer mode.
            bottomPad = Game.ingameGuiSprite.getFrameBounds(42).height + 3;
        }

        this.area = new Rect();
        this.area.width = 220;
        // The shift binds looser than the minus, so this centres the panel: a 240-pixel screen
        // gives x = (240 - 220) >> 1 = 10.
        this.area.x = Settings.screenRect.width - this.area.width >> 1;
        if(Settings.hasPointerInput) {
            this.area.height = 260;
            this.area.y = Settings.screenRect.height - this.area.height - bottomPad >> 1;
        } else {
            // Key devices keep two soft key cells free and cap the height at 260; a 320-pixel
            // screen with 20-pixel cells gives min(280, 260) = 260 and y = (320 - 260 - 20) >> 1 =
            // 20.
            this.area.height = Math.min(Settings.screenRect.height - (SoftKeyBar.cellHeight() << 1), 260);
            this.area.y = Settings.screenRect.height - this.area.height - SoftKeyBar.cellHeight() >> 1;
        }

        display.layout(this.area.width);
        this.scrollStep = 18;
        this.items = new Component[10];
        int titleHeight = frameRect.height;
        // The item view starts one pixel under the title bar and leaves 6 pixels of frame below
        // it.
        this.viewTop = this.area.y + titleHeight + 1;
        this.viewHeight = this.area.height - titleHeight - 6;
        // With no items yet, this sets contentHeight to the bare 10-pixel padding.
        this.computeContentHeight();
    }
 
    /**
     * Appends an item and lays it out. Once the content overflows the view, the width leaves room
     * for the scroll bar. All items are then repositioned, and a selection is picked if none is
     * valid.
     */
    public final void addItem(Component item) {
        if(this.itemCount == this.items.length) {
            // The array grows by 10 slots; the new length is always larger than the old one, so
            // the first branch copies every existing item.
            int newLength = this.items.length + 10;
            MenuPanel panel = this;
            Component[] grown;
            if((grown = new Component[newLength]).length > panel.items.length) {
                System.arraycopy(panel.items, 0, grown, 0, panel.items.length);
            } else {
                System.arraycopy(panel.items, 0, grown, 0, grown.length);
            }

            panel.items = grown;
        }

        this.items[this.itemCount] = item;
        ++this.itemCount;
        // While everything still fits, only the new item is measured, at the full inner width:
        // area width minus 9 pixels of margin on each side.
        if(this.contentHeight <= this.viewHeight) {
            item.layout(this.area.width - 18);
            if(this.itemCount > 1) {
                this.contentHeight += 5;
            }

            this.contentHeight += this.itemHeight(this.itemCount - 1);
            if(this.contentHeight > this.viewHeight) {
                // content no longer fits: narrow the items to make room for the scroll bar
                this.shiftItems(this.area.width - 18 - 6 - ProgressBar.barWidth());
                // Narrowing changes the item heights, so the total is summed again before the
                // items are positioned.
                this.computeContentHeight();
                this.layoutItems();
                this.updateVisibility();
            } else {
                this.layoutItems();
                this.updateVisibility();
            }
        } else {
            // The panel already scrolls, so every item is laid out again at the narrow width. The
            // new item's height and its 5-pixel gap are then added to the running total.
            this.shiftItems(this.area.width - 18 - 6 - ProgressBar.barWidth());
            if(this.itemCount > 1) {
                this.contentHeight += 5;
            }

            this.contentHeight += this.itemHeight(this.itemCount - 1);
            this.layoutItems();
            this.updateVisibility();
        }

        // The selection is re-picked when nothing is chosen or the current item's selected flag is
        // clear. The first later item with onScreen and selected both set wins and gets onExit;
        // otherwise index 0 is taken when items exist.
        if(this.selectedIndex == -1 || !this.items[this.selectedIndex].selected) {
            int next;
            if((next = this.nextSelectable()) >= 0 && next <= this.itemCount - 1) {
                this.selectedIndex = next;
                this.items[this.selectedIndex].onExit();
            } else if(this.itemCount > 0) {
                this.selectedIndex = 0;
            }
        }

    }
 
    /**
     * Shrinks the view to the content plus 10 pixels when that is smaller, but never below three
     * corner tiles, then re-centres the panel. Example: contentHeight 100, cornerSize 16 and a
     * 30-pixel title give viewHeight 110 and area height 146.
     */
    public final void shrinkToContent() {
        if(this.contentHeight + 10 < this.viewHeight) {
            int titleHeight = frameRect.height;
            this.viewHeight = this.contentHeight + 10;
            int minHeight = cornerSize * 3;
            if(this.viewHeight < minHeight) {
                this.viewHeight = minHeight;
            }

            this.area.height = this.viewHeight + titleHeight + 6;
            if(Settings.hasPointerInput) {
                this.area.y = Settings.screenRect.height - this.area.height - bottomPad >> 1;
            } else {
                this.area.y = Settings.screenRect.height - this.area.height - SoftKeyBar.cellHeight() >> 1;
            }

            this.viewTop = this.area.y + titleHeight + 1;
            this.layoutItems();
            this.updateVisibility();
        }

    }
 
    /**
     * Pointer devices get a sprite button showing frameIndex, placed 3 pixels from the bottom-left
     * corner and reporting actionId. Key devices instead put text textId with actionId on the
     * right soft key, so each mode ignores one of the two visual arguments.
     */
    public final void showOverlay(int textId, int frameIndex, int actionId) {
        if(Settings.hasPointerInput) {
            this.overlay = new MenuItem(Game.ingameGuiSprite, frameIndex, this, actionId);
            this.overlay.setPosition(3, Settings.screenRect.height - this.overlay.bounds.height - 3);
        } else {
            this.softKeys.setRight(new WrappedText(textId), actionId);
        }
    }
 
    public final void tick(long delta) {
        // An open popup takes every tick; items, scrolling and soft keys wait until hidePopup
        // clears it.
        if(this.popup != null) {
            this.popup.update(delta);
        } else {
            if(Settings.hasPointerInput) {
                long step = delta;
                MenuPanel panel = this;
                if(this.overlay != null) {
                    panel.overlay.update(step);
                }

                for(int i = 0; i < panel.itemCount; ++i) {
                    // Items get this panel as listener and an origin shifted up by scrollOffset,
                    // so their content-space bounds map onto the screen.
                    panel.items[i].handlePointer(panel, panel.area.x, panel.viewTop - panel.scrollOffset);
                }

                if(Input.pointerUp.pressed) {
                    // Subtracting the drag moves the content with the pointer: a delta.y of -30
                    // raises scrollOffset by 30, before clamping.
                    panel.scrollOffset -= Input.pointerUp.delta.y;
                    panel.clampScroll();
                }

                if(Input.pointerCancel.pressed) {
                    panel.scrollOffset -= Input.pointerUp.delta.y;
                    panel.clampScroll();
                }

                // Pointer input is reset once this tick has read it.
                Input.resetPointers();
            } else {
                // elapsed grows every tick but is reset only when a held key takes a step, so the
                // first step after a pause can happen at once.
                this.elapsed += delta;
                int target;
                if(Input.upHeld && this.elapsed > 250L) {
                    MenuPanel panel = this;
                    // If the selected item is enabled and reports isActive, the up press goes to
                    // that item through onEnter and the selection stays. Otherwise the selection
                    // moves to the previous qualifying item; if there is none, the view scrolls up
                    // by scrollStep.
                    if(this.selectedIndex != -1 && this.items[this.selectedIndex].enabled) {
                        if(panel.items[panel.selectedIndex].isActive()) {
                            panel.items[panel.selectedIndex].onEnter();
                            panel.scrollToSelection();
                        } else if((target = panel.previousSelectable()) >= 0 && target <= panel.itemCount - 1) {
                            panel.items[panel.selectedIndex].onEnter();
                            panel.selectedIndex = target;
                            panel.items[panel.selectedIndex].onEnter();
                            panel.scrollToSelection();
                        } else if(panel.scrollOffset > 0) {
                            panel.scrollOffset -= panel.scrollStep;
                            panel.clampScroll();
                            panel.snapScrollTop();
                        }
                    } else if((target = panel.previousSelectable()) >= 0 && target <= panel.itemCount - 1) {
                        panel.selectedIndex = target;
                        panel.items[panel.selectedIndex].onEnter();
                        panel.scrollToSelection();
                    } else if(panel.scrollOffset > 0) {
                        panel.scrollOffset -= panel.scrollStep;
                        panel.clampScroll();
                        panel.snapScrollTop();
                    }

                    this.elapsed = 0L;
                } else if(Input.downHeld && this.elapsed > 250L) {
                    MenuPanel panel = this;
                    // Mirrors the up case. An enabled item whose isSelectable returns true takes
                    // the press through onExit. Otherwise the selection moves to the next
                    // qualifying item, or else the view scrolls down while content remains below.
                    if(this.selectedIndex != -1 && this.items[this.selectedIndex].enabled) {
                        if(panel.items[panel.selectedIndex].isSelectable()) {
                            panel.items[panel.selectedIndex].onExit();
                            panel.scrollToSelection();
                        } else if((target = panel.nextSelectable()) >= 0 && target <= panel.itemCount - 1) {
                            panel.items[panel.selectedIndex].onExit();
                            panel.selectedIndex = target;
                            panel.items[panel.selectedIndex].onExit();
                            panel.scrollToSelection();
                        } else if(panel.scrollOffset + panel.viewHeight < panel.contentHeight) {
                            panel.scrollOffset += panel.scrollStep;
                            panel.clampScroll();
                            panel.snapScrollTop();
                        }
                    } else if((target = panel.nextSelectable()) >= 0 && target <= panel.itemCount - 1) {
                        panel.selectedIndex = target;
                        panel.items[panel.selectedIndex].onExit();
                        panel.scrollToSelection();
                    } else if(panel.scrollOffset + panel.viewHeight < panel.contentHeight) {
                        panel.scrollOffset += panel.scrollStep;
                        panel.clampScroll();
                        panel.snapScrollTop();
                    }

                    this.elapsed = 0L;
                }

                // The left soft key shows the selected item's softKeyLabel only while the key has no
                // action assigned.
                if(this.softKeys.getLeftKey() == -1) {
                    if(this.selectedIndex != -1 && this.items[this.selectedIndex].onScreen) {
                        this.softKeys.setLeft(this.items[this.selectedIndex].softKeyLabel, -1);
                    } else {
                        this.softKeys.setLeft(null, -1);
                    }
                }
            }

            // Every item ticks each frame with the outer listener, in both input modes.
            for(int i = 0; i < this.itemCount; ++i) {
                this.items[i].handleTick(this.listener, delta);
            }

            if(!Settings.hasPointerInput) {
                // Only the selected item, and only while it is on screen, handles action keys; the
                // soft keys dispatch after it.
                if(this.selectedIndex != -1 && this.items[this.selectedIndex].onScreen) {
                    this.items[this.selectedIndex].handleAction(this);
                }

                this.softKeys.dispatchKey();
            }
        }
    }
 
    /**
     * Scrolls so the selected item sits inside the view with a 9-pixel margin; enabled items are
     * measured with getY and getBottom, others with raw bounds. Example: viewHeight 200, item
     * bottom 230 and scrollOffset 0 give 230 - 200 + 9 = 39, then the offset is clamped and
     * snapped.
     */
    private void scrollToSelection() {
        if(this.selectedIndex != -1) {
            if(this.items[this.selectedIndex].enabled) {
                if(this.items[this.selectedIndex].getY() < this.scrollOffset) {
                    this.scrollOffset = this.items[this.selectedIndex].getY() - 9;
                } else if(this.items[this.selectedIndex].getBottom() > this.scrollOffset + this.viewHeight) {
                    this.scrollOffset = this.items[this.selectedIndex].getBottom() - this.viewHeight + 9;
                }
            } else if(this.items[this.selectedIndex].bounds.y < this.scrollOffset) {
                this.scrollOffset = this.items[this.selectedIndex].bounds.y - 9;
            } else if(this.items[this.selectedIndex].bounds.y + this.items[this.selectedIndex].bounds.height > this.scrollOffset + this.viewHeight) {
                this.scrollOffset = this.items[this.selectedIndex].bounds.y + this.items[this.selectedIndex].bounds.height - this.viewHeight + 9;
            }

            this.clampScroll();
            this.snapScrollTop();
        }
    }
 
    /**
     * The upper bound is applied before the lower one. When content is shorter than the view, the
     * limit is negative and is overridden, so the offset ends at 0. Each call also refreshes the
     * onScreen flags.
     */
    private void clampScroll() {
        if(this.scrollOffset > this.contentHeight - this.viewHeight) {
            this.scrollOffset = this.contentHeight - this.viewHeight;
        }

        if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        this.updateVisibility();
    }
 
    // snaps to the top or bottom edge when within 9 pixels of it
    private void snapScrollTop() {
        // Example: an offset of 5 becomes 0; with content 400 and view 200, an offset of 195
        // becomes 200.
        if(this.scrollOffset < 9) {
            this.scrollOffset = 0;
            this.updateVisibility();
        } else if(this.contentHeight > this.viewHeight && this.contentHeight - this.scrollOffset - this.viewHeight < 9) {
            this.scrollOffset = this.contentHeight - this.viewHeight;
            this.updateVisibility();
        }

    }
 
    /**
     * Searches forward from the selection for an item with both onScreen and selected set,
     * returning -1 when none qualifies. Items scrolled out of view are skipped, so key steps
     * scroll to reveal them first.
     */
    private int nextSelectable() {
        int index = this.selectedIndex + 1;

        while(true) {
            if(index < this.itemCount) {
                if(this.items[index].onScreen && this.items[index].selected) {
                    break;
                }

                ++index;
                continue;
            }

            index = -1;
            break;
        }

        return index;
    }
 
    /**
     * Backward counterpart of nextSelectable, also returning -1 when nothing qualifies.
     */
    private int previousSelectable() {
        int index = this.selectedIndex - 1;

        while(true) {
            if(index >= 0) {
                if(this.items[index].onScreen && this.items[index].selected) {
                    break;
                }

                --index;
                continue;
            }

            index = -1;
            break;
        }

        return index;
    }
 
    /**
     * Lays everything out again at full width and switches to the narrow width only if the content
     * then overflows. It then repositions the items and clamps the scroll, which also refreshes
     * visibility.
     */
    public final void reflow() {
        this.shiftItems(this.area.width - 18);
        this.computeContentHeight();
        if(this.contentHeight > this.viewHeight) {
            this.shiftItems(this.area.width - 18 - 6 - ProgressBar.barWidth());
            this.computeContentHeight();
        }

        this.layoutItems();
        this.clampScroll();
    }
 
    private void shiftItems(int itemWidth) {
        // The title text is laid out again at the full panel width each time the items are.
        this.display.layout(this.area.width);

        for(int i = 0; i < this.itemCount; ++i) {
            this.items[i].layout(itemWidth);
        }

    }
 
    private void computeContentHeight() {
        // Example: three 20-pixel items with no flags give 10 + 60 + 2 * 5 = 80.
        this.contentHeight = 10;

        for(int i = 0; i < this.itemCount; ++i) {
            this.contentHeight += this.itemHeight(i);
            if(i != this.itemCount - 1) {
                this.contentHeight += 5;
            }
        }

    }
 
    /**
     * The item height plus 5 pixels above when layout flag 8 is set, and 5 below when flag 16 is
     * set.
     */
    private int itemHeight(int index) {
        int height = 0;
        if((this.items[index].layoutFlags & 8) == 8) {
            height += 5;
        }

        height += this.items[index].bounds.height;
        if((this.items[index].layoutFlags & 16) == 16) {
            height += 5;
        }

        return height;
    }
 
    /**
     * Positions items in content coordinates, relative to area.x and the scrolled view top. When
     * the content fits, y starts at half the spare height to centre it: viewHeight 200 and
     * contentHeight 80 put the first item at 60 + 5 = 65. When it overflows, the bar width is kept
     * out of centring.
     */
    private void layoutItems() {
        int barSpace = 0;
        int x = 9;
        int y = 0;
        if(this.viewHeight >= this.contentHeight) {
            y = this.viewHeight - this.contentHeight >> 1;
        } else {
            barSpace = 6 + ProgressBar.barWidth();
        }

        for(int i = 0; i < this.itemCount; ++i) {
            y += 5;
            if((this.items[i].layoutFlags & 8) == 8) {
                y += 5;
            }

            // flags 4, 1 and 2 pick centre, left or right alignment
            if((this.items[i].layoutFlags & 4) == 4) {
                // Example: width 220 and a 100-pixel item with no scroll bar give 9 + (220 - 18 -
                // 100 >> 1) = 60. An item with none of these flags keeps the previous item's x.
                x = 9 + (this.area.width - 18 - this.items[i].bounds.width - barSpace >> 1);
            } else if((this.items[i].layoutFlags & 1) == 1) {
                x = 9;
            } else if((this.items[i].layoutFlags & 2) == 2) {
                x = this.area.width - 9 - this.items[i].bounds.width;
            }

            this.items[i].bounds.x = x;
            this.items[i].bounds.y = y;
            y += this.items[i].bounds.height;
            if((this.items[i].layoutFlags & 16) == 16) {
                y += 5;
            }
        }

    }
 
    private void updateVisibility() {
        for(int i = 0; i < this.itemCount; ++i) {
            // Marks items that overlap the visible band, including touching ones; painting and
            // selection test onScreen.
            if(this.items[i].bounds.y + this.items[i].bounds.height >= this.scrollOffset && this.items[i].bounds.y <= this.scrollOffset + this.viewHeight) {
                this.items[i].onScreen = true;
            } else {
                this.items[i].onScreen = false;
            }
        }

    }
 
    public final void handleEvent(Object source, int eventId) {
        // Passes any event it receives, unchanged, to the listener given at construction.
        this.listener.handleEvent(source, eventId);
    }
 
    /**
     * Synchronized with paintContents, so the popup is not replaced during a paint. A button is
     * attached only for an action other than -1, and the header text is set last.
     */
    public final synchronized void showPopup(int messageId, int leftTextId, int leftAction, int rightTextId, int rightAction) {
        this.popup = new ActionPanel(this, 0);
        if(leftAction != -1) {
            this.popup.attachLeft(new WrappedText(leftTextId), leftAction);
        }

        if(rightAction != -1) {
            this.popup.attachRight(new WrappedText(rightTextId), rightAction);
        }

        this.popup.setHeader(new WrappedText(messageId));
    }
 
    /**
     * Same as showPopup, but takes a message text that is already built.
     */
    public final synchronized void showPopupWith(WrappedText message, int leftTextId, int leftAction, int rightTextId, int rightAction) {
        this.popup = new ActionPanel(this, 0);
        if(leftAction != -1) {
            this.popup.attachLeft(new WrappedText(leftTextId), leftAction);
        }

        if(rightAction != -1) {
            this.popup.attachRight(new WrappedText(rightTextId), rightAction);
        }

        this.popup.setHeader(message);
    }
 
    /**
     * Clearing the popup hands ticks back to the menu and stops the popup being painted.
     */
    public final void hidePopup() {
        if(this.popup != null) {
            this.popup = null;
        }

    }
 
    public final boolean isPopupHidden() {
        if(this.popup == null) {
            return true;
        } else {
            return false;
        }
    }
 
    /**
     * Paints in three passes: title bar, body frame with its filled background, then the clipped
     * items and scroll bar. The soft keys or overlay button, and any popup, are drawn on top.
     */
    protected final synchronized void paintContents(Graphics graphics) {
        // title bar: corners, tiled middle and title text
        Graphics titleGraphics = graphics;
        MenuPanel titlePanel = this;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.frameIndex = 0;
        Game.ingameGuiSprite.position.x = titlePanel.area.x;
        Game.ingameGuiSprite.position.y = titlePanel.area.y;
        Game.ingameGuiSprite.draw(titleGraphics);
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = titlePanel.area.x + titlePanel.area.width - 1;
        Game.ingameGuiSprite.draw(titleGraphics);
        int innerWidth;
        // Number of middle tiles, rounded up: width 220 with 16-pixel frames gives an inner width
        // of 188 and 12 tiles.
        int tileCount = (innerWidth = titlePanel.area.width - (frameRect.width << 1)) / frameRect.width;
        if(innerWidth % frameRect.width != 0) {
            ++tileCount;
        }

        Game.ingameGuiSprite.frameIndex = 1;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = titlePanel.area.x + frameRect.width;

        // All tiles but the last are drawn from the left. The last is placed flush against the
        // right corner, so it overlaps its neighbour rather than running past the corner.
        for(int tile = 0; tile < tileCount - 1; ++tile) {
            Game.ingameGuiSprite.draw(titleGraphics);
            Game.ingameGuiSprite.position.x += frameRect.width;
        }

        Game.ingameGuiSprite.position.x = titlePanel.area.x + titlePanel.area.width - (frameRect.width << 1);
        Game.ingameGuiSprite.draw(titleGraphics);
        // The title text sits 6 pixels above the bottom of the title bar, measured with
        // heightForLines(0, 0).
        titlePanel.display.drawLines(titleGraphics, titlePanel.area.x, titlePanel.area.y + frameRect.height - titlePanel.display.heightForLines(0, 0) - 6, 0, 0, 0);
        
        // body border and background
        Graphics frameGraphics = graphics;
        MenuPanel framePanel = this;
        int titleHeight = frameRect.height;
        Game.ingameGuiSprite.frameIndex = 2;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = framePanel.area.x;
        Game.ingameGuiSprite.position.y = framePanel.area.y + titleHeight;
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = framePanel.area.x + framePanel.area.width - 1;
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.frameIndex = 4;
        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = framePanel.area.x;
        Game.ingameGuiSprite.position.y = framePanel.area.y + framePanel.area.height - cornerSize;
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = framePanel.area.x + framePanel.area.width - 1;
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.transform = 0;
        // Columns use integer division plus one, and a final tile placed flush right covers any
        // remainder.
        int columns = (framePanel.area.width - (cornerSize << 1)) / cornerSize + 1;
        Game.ingameGuiSprite.position.x = framePanel.area.x + cornerSize;

        for(int column = 0; column < columns - 1; ++column) {
            Game.ingameGuiSprite.frameIndex = 6;
            Game.ingameGuiSprite.position.y = framePanel.area.y + titleHeight;
            Game.ingameGuiSprite.draw(frameGraphics);
            Game.ingameGuiSprite.frameIndex = 5;
            Game.ingameGuiSprite.position.y = framePanel.area.y + framePanel.area.height - cornerSize;
            Game.ingameGuiSprite.draw(frameGraphics);
            Game.ingameGuiSprite.position.x += cornerSize;
        }

        Game.ingameGuiSprite.frameIndex = 6;
        Game.ingameGuiSprite.position.y = framePanel.area.y + titleHeight;
        Game.ingameGuiSprite.position.x = framePanel.area.x + framePanel.area.width - (cornerSize << 1);
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.position.y = framePanel.area.y + framePanel.area.height - cornerSize;
        Game.ingameGuiSprite.frameIndex = 5;
        Game.ingameGuiSprite.draw(frameGraphics);
        // The side edges use the same count-and-flush scheme vertically, between the top and
        // bottom corners.
        int rows = (framePanel.area.height - titleHeight - (cornerSize << 1)) / cornerSize + 1;
        Game.ingameGuiSprite.frameIndex = 3;
        Game.ingameGuiSprite.position.y = framePanel.area.y + titleHeight + cornerSize;

        for(int row = 0; row < rows - 1; ++row) {
            Game.ingameGuiSprite.transform = 0;
            Game.ingameGuiSprite.position.x = framePanel.area.x;
            Game.ingameGuiSprite.draw(frameGraphics);
            Game.ingameGuiSprite.transform = 2;
            Game.ingameGuiSprite.position.x = framePanel.area.x + framePanel.area.width - 1;
            Game.ingameGuiSprite.draw(frameGraphics);
            Game.ingameGuiSprite.position.y += cornerSize;
        }

        Game.ingameGuiSprite.transform = 0;
        Game.ingameGuiSprite.position.x = framePanel.area.x;
        Game.ingameGuiSprite.position.y = framePanel.area.y + framePanel.area.height - (cornerSize << 1);
        Game.ingameGuiSprite.draw(frameGraphics);
        Game.ingameGuiSprite.transform = 2;
        Game.ingameGuiSprite.position.x = framePanel.area.x + framePanel.area.width - 1;
        Game.ingameGuiSprite.draw(frameGraphics);
        frameGraphics.setColor(14930825);
        // The area inside the corner tiles is filled with one solid colour.
        frameGraphics.fillRect(framePanel.area.x + cornerSize, framePanel.area.y + titleHeight + cornerSize, framePanel.area.width - (cornerSize << 1), framePanel.area.height - titleHeight - (cornerSize << 1));
        
        // items, clipped to the view, plus the scroll bar
        Graphics itemGraphics = graphics;
        MenuPanel itemPanel = this;
        // The caller's clip is saved so it can be restored after the items are clipped to the view
        // band.
        int clipX = itemGraphics.getClipX();
        int clipY = itemGraphics.getClipY();
        int clipWidth = itemGraphics.getClipWidth();
        int clipHeight = itemGraphics.getClipHeight();
        itemGraphics.setClip(itemPanel.area.x, itemPanel.viewTop, itemPanel.area.width, itemPanel.viewHeight);

        for(int i = 0; i < itemPanel.itemCount; ++i) {
            if(itemPanel.items[i].onScreen) {
                itemPanel.items[i].render(itemGraphics, itemPanel.area.x, itemPanel.viewTop - itemPanel.scrollOffset);
                // The highlight is drawn only on key devices, for the selected item while its
                // selected flag is set.
                if(itemPanel.selectedIndex == i && itemPanel.items[i].selected && !Settings.hasPointerInput) {
                    itemPanel.items[i].paintOverlay(itemGraphics, itemPanel.area.x, itemPanel.viewTop - itemPanel.scrollOffset);
                }
            }
        }

        if(itemPanel.viewHeight < itemPanel.contentHeight) {
            // The thumb position is a percentage, and the division cannot hit zero because this
            // branch needs contentHeight > viewHeight. Example: content 400, view 200 and offset
            // 50 give 25.
            ProgressBar.drawScrollBar(itemGraphics, itemPanel.area.x + itemPanel.area.width - 6 - ProgressBar.barWidth(), itemPanel.viewTop + cornerSize, itemPanel.contentHeight - (cornerSize << 1), itemPanel.viewHeight - (cornerSize << 1), itemPanel.scrollOffset * 100 / (itemPanel.contentHeight - itemPanel.viewHeight));
        }

        itemGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if(Settings.hasPointerInput) {
            if(this.overlay != null) {
                this.overlay.paint(graphics);
            }
        } else {
            this.softKeys.paint(graphics);
        }

        // The popup is painted last, over a patterned background, so it covers the whole menu.
        if(this.popup != null) {
            BackgroundPainter.fillPattern(graphics);
            this.popup.paint(graphics);
        }

    }
}
