package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class TileMap {

    /** Tile sheet, resource is allocated by resource chache. */
    private Image tileSheet = null;
    /** Number of columns in the tile sheet. */
    private int sheetColumns = -1;


    /** scratchbuffer */
    private static Image buffer = null;
    /** rendering context */
    private static Graphics bufferGraphics = null;

    /** Number of tile columns held by the buffer. */
    private int viewCols = 0;
    /** Number of tile rows held by the buffer. */
    private int viewRows = 0;
    /** The pixel width of the buffer */
    private int viewPixelWidth = 0;
    /** The pixel height of the buffer */
    private int viewPixelHeight = 0;
    /**
     * The first map column held by the buffer
     */
    private int firstCol = 0;
    /**
     * The first map row held by the buffer
     */
    private int firstRow = 0;
    /** The first column's left edge X position in pixels */
    private int firstColPx = 0;
    /** THe first row's up edge Y position in pixels */
    private int firstRowPx = 0;
    /** The last map column held by the buffer */
    private int lastCol = 0;
    /** The last map row held by the buffer */
    private int lastRow = 0;
    /** Pixel width of the part copied before the buffer wraps */
    private int drawWidth = 0;
    /** Pixel height of the part copied before the buffer wraps */
    private int drawHeight = 0;
    /** X scroll offset inside the first buffered column */
    private int drawOffsetX = 0;
    /** Y scroll offset inside the first buffered row */
    private int drawOffsetY = 0;
    /** Buffer column holding the first buffered map column */
    private int wrapCol = 0;
    /** Buffer row holding the first buffered map row */
    private int wrapRow = 0;
    /** Pixel X position of wrapCol */
    private int wrapPxX = 0;
    /** Pixel Y position of wrapRow */
    private int wrapPxY = 0;
    /** The pixel width of the map */
    private int mapPixelWidth = 0;
    /** The pixel height of the map */
    private int mapPixelHeight = 0;
    /** Screen X position the map is drawn at */
    public int screenX = 0;
    /** Screen Y position the map is drawn at */
    public int screenY = 0;
    public int mapX = 0;
    public int mapY = 0;
    private boolean dirty = false;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved1 = 0;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved2 = 0;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved3 = 0;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved4 = 0;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved5 = 0;
    /** Cleared with the scroll state, otherwise unused. */
    private int reserved6 = 0;
    /** Width of the view in pixels. */
    public int viewWidth = 0;
    /** Height of the view in pixels. */
    public int viewHeight = 0;
    /** Offset that centres a map smaller than the view. */
    public int offsetX = 0;
    public int offsetY = 0;
    private boolean skipPaint = true;
    private boolean canScrollX = true;
    private boolean canScrollY = true;
    private boolean loaded = false;

    public int mapCols, mapRows, mapLayers, tileSize;
    private String sheetPath = null;
    public int[] tiles;

    private ObjectList objectGroup = new ObjectList((byte) 3, (byte) 5, 10);
    public ObjectList objectGroups = new ObjectList((byte) 5, (byte) 5, 10);

    /** Candidate tile sizes in pixels, used to size the buffer. */
    private int[] tileSizes;

    /**
     * Sets up map values ready to call loadmap and creates the buffer.
     * @param tileSize The candidate tile sizes in pixels; the buffer is
     * made large enough for each of them.
     * @param viewWidth the view width in px
     * @param viewHeight the view height in px
     */
    public TileMap(int[] tileSize, int viewCols, int viewRows,
                   int viewWidth, int viewHeight, byte mapLayers) {
        this.loaded = false;
        this.tileSizes = tileSize;
        this.screenX = 0;
        this.screenY = 0;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        int bufWidth = 0, bufHeight = 0;

        // The buffer takes the largest size over all candidate tile sizes, so any map's tile size
        // fits it. The two extra tiles per axis cover partly shown tiles on both edges while
        // scrolling. Example: a 176 px view with 16 px tiles gives 13 columns, 208 px.
        for (int r = 0; r < tileSize.length; r++) {
            this.viewCols = viewWidth / tileSize[r] + 2;
            this.viewRows = viewHeight / tileSize[r] + 2;
            this.viewPixelWidth = this.viewCols * tileSize[r];
            this.viewPixelHeight = this.viewRows * tileSize[r];
            if (bufWidth < this.viewPixelWidth) {
                bufWidth = this.viewPixelWidth;
            }
            if (bufHeight < this.viewPixelHeight) {
                bufHeight = this.viewPixelHeight;
            }
        }
        // buffer and bufferGraphics are static, so every TileMap shares one scratch buffer.
        this.buffer = Image.createImage(bufWidth, bufHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setClip(0, 0, bufWidth, bufHeight);
        ResourceCache.trackImage(this.buffer);
    }

    /**
     * loads a map file and sets up bounding box. Parameters are passed to
     * loadmap(), using the default scren attributes.
     */
    public void loadMap(String name) {
        this.loadMap(name, 0, 0, Settings.screenRect.width,
            Settings.screenRect.height);
    }

    /**
     * loads a map file and sets up bounding box
     * @param name The name of the map file.
     * @param x Ignored, the map is drawn at x 0.
     * @param y The y position to display at.
     * @param width the view width
     * @param height The view height
     */
    public void loadMap(String name, int x, int y, int width, int height) {
        this.resetScroll();

        loaded = false;
        mapX = 0;
        mapY = 0;
        offsetX = 0;
        offsetY = 0;
        screenX = 0;
        screenY = y;
        viewWidth = width;
        viewHeight = height;

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(Midlet.openResource(name));
            byte version = dis.readByte();
            // Only map format version 4 is accepted; any other version fails the load.
            if (version != 4) {
                throw new RuntimeException(
                    "Map version " + version + " not supported.");
            }
            this.readMapData(dis);
            // The buffer's columns, rows and pixel sizes follow this map's own tile size.
            viewCols = width / tileSize + 2;
            viewRows = height / tileSize + 2;
            viewPixelWidth = this.viewCols * tileSize;
            viewPixelHeight = this.viewRows * tileSize;

            mapPixelWidth = mapCols * tileSize;
            mapPixelHeight = mapRows * tileSize;
            // A map no larger than the view is centred and never scrolls on that axis.
            if (viewWidth >= mapPixelWidth) {
                offsetX = (viewWidth - mapPixelWidth) / 2;
                canScrollX = false;
            }
            if (viewHeight >= mapPixelHeight) {
                offsetY = (viewHeight - mapPixelHeight) / 2;
                canScrollY = false;
            }

            // The constructor always creates the shared buffer, so this branch runs only if that
            // buffer was cleared elsewhere.
            if (buffer == null) {
                buffer = Image.createImage(viewPixelWidth, viewPixelHeight);
                bufferGraphics = buffer.getGraphics();
                bufferGraphics.setClip(0, 0, viewPixelWidth, viewPixelHeight);
                ResourceCache.trackImage(this.buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Tailed2DMap.init " + name + " " + e.getMessage());
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loads the tile sheet and draws the visible tiles into the buffer.
     */
    private void rebuildView() {
        tileSheet = (Image) ResourceCache.getFile(sheetPath);
        sheetColumns = tileSheet.getWidth() / tileSize;

        // skipPaint stays set while the buffer is rebuilt, so paint does not copy a half-drawn
        // buffer.
        skipPaint = true;
        this.resetScroll();
        // resetScroll allows scrolling again; a map no larger than the view keeps its axis fixed.
        canScrollX = viewWidth < mapPixelWidth;
        canScrollY = viewHeight < mapPixelHeight;

        boolean crop = false;
        boolean crop2 = false;
        // Clamp the scroll position.
        if (mapX > mapPixelWidth - viewPixelWidth - 1) {
            mapX = mapPixelWidth - viewPixelWidth - 1;
            crop = true;
        }
        if (mapX < 0) {
            mapX = 0;
            crop = false;
        }
        if (mapY > mapPixelHeight - viewPixelHeight - 1) {
            mapY = mapPixelHeight - viewPixelHeight - 1;
            crop2 = true;
        }
        if (mapY < 0) {
            mapY = 0;
            crop2 = false;
        }

        // The buffer is shared by every map, so the previous map's tiles are cleared first.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, viewPixelWidth, viewPixelHeight);
        // Map boundaries
        bufferGraphics.setColor(14338011);
        // Draws a 3 px frame just outside the map area in buffer coordinates.
        bufferGraphics.fillRect(offsetX - 3, offsetY - 3, mapPixelWidth + 6, 3);
        bufferGraphics.fillRect(offsetX - 3, offsetY + mapPixelHeight,
            mapPixelWidth + 6, 3);
        bufferGraphics.fillRect(offsetX - 3, offsetY - 3, 3, mapPixelHeight + 6);
        bufferGraphics.fillRect(offsetX + mapPixelWidth, offsetY - 3, 3,
            mapPixelHeight + 6);

        // Visible tile range
        firstCol = mapX / tileSize;
        firstRow = mapY / tileSize;
        lastCol = firstCol + viewCols - 1;
        lastRow = firstRow + viewRows - 1;
        if (lastCol >= this.mapCols) {
            lastCol = this.mapCols - 1;
        }
        if (lastRow >= this.mapRows) {
            lastRow = this.mapRows - 1;
        }

        firstColPx = firstCol * tileSize;
        firstRowPx = firstRow * tileSize;

        // reset scroll offset
        wrapCol = 0;
        wrapPxX = 0;
        wrapRow = 0;
        wrapPxY = 0;

        // Draw the visible tiles.
        int row0 = 0;
        int src = 0;
        int tileX = 0;
        int tileY = 0;
        for (int layer = 0; layer < mapLayers; layer++) {
            row0 = layer * mapRows;
            for (int col = firstCol; col <= lastCol; col++) {

                for (int row = firstRow; row <= lastRow; row++) {
                    // tiles is laid out as [layer][row][col]: index = col + (row + layer *
                    // mapRows) * mapCols.
                    src = tiles[col + (row + row0) * this.mapCols];
                    if (src != -1) {
                        tileX = src % sheetColumns * tileSize;
                        tileY = src / sheetColumns * tileSize;

                        GameCanvas2.drawImageRegion(bufferGraphics,
                            tileSheet, tileX, tileY, tileSize, tileSize, 0,
                            offsetX + (col - firstCol) * tileSize,
                            offsetY + (row - firstRow) * tileSize, 0);
                    }
                }
            }
        }

        // Adjust scroll offset
        if (crop) {
            skipPaint = true; // Suppresses painting
            this.scrollX(viewPixelWidth - viewWidth);
        }
        if (crop2) {
            skipPaint = true; // Suppresses painting
            this.scrollY(viewPixelHeight - viewHeight);
        }

        skipPaint = false;
        this.loaded = true;
    }

    /** Reads the map size, the tile layers and the object groups. */
    private void readMapData(DataInputStream dis) throws IOException {
        int mapCols = dis.readInt();
        int mapRows = dis.readInt();
        int mapLayers = dis.readInt();

        this.tileSize = dis.readInt();
        this.sheetPath = ResourceCache.readUtf(dis);

        // Create new map data.
        int[] mapColumns = new int[ mapCols * mapRows *mapLayers];
        for (int x = 0; x < mapCols; x++) {
            for (int y = 0; y < mapRows; y++) {
                for (int l = 0; l < mapLayers; l++) {
                    // Fill active area with data from old map.
                    if (this.tiles == null || (x >= this.mapCols || y >= this.mapRows || l >= this.mapLayers)) {
                        mapColumns[x +( y+  l*mapRows ) * mapCols] = -1;
                    } else {
                        mapColumns[x + (y + (l * mapRows)) * mapCols] =
                            this.tiles[x + (y + (l * this.mapRows)) * this.mapCols];
                    }
                }
            }
        }
        this.tiles = mapColumns;
        this.mapCols = mapCols;
        this.mapRows = mapRows;
        this.mapLayers = mapLayers;

        //all layers [layer][row][column]
        int pos = 0;
        int pos2 = 0;
        for (int l = 0; l < this.mapLayers; l++) {
            pos = l * this.mapRows;
            for (int y = 0; y < this.mapRows; y++) {
                pos2 = (y + pos) * this.mapCols;
                for (int x = 0; x < this.mapCols; x++) {
                    // Tiles are stored as signed bytes, so at most 127 sheet indices are possible,
                    // and -1 means an empty tile.
                    this.tiles[x + pos2] = dis.readByte();
                }
            }
        }

        //object groups
        String key = null;
        ObjectList objectGroup = null;
        int objectsCount = 0;
        int[] object = null;

        int objectGroupsCount = dis.readInt(); //count of object groups
        this.objectGroup.clear();
        this.objectGroups.clear();

        int r = 0;
        for (r = 0; r < objectGroupsCount; r++) {
            key = ResourceCache.readUtf(dis);
            // A null key is not added to the key list, but it is still used as a map key for its
            // objects.
            if (key != null) {
                this.objectGroup.add(key);
            }

            // Repeated group names add their objects to the same list.
            if (this.objectGroups.containsKey(key)) {
                objectGroup = (ObjectList) this.objectGroups.get(key);
            } else {
                objectGroup = new ObjectList((byte) 3, (byte) 5, 10);
                this.objectGroups.put(key, objectGroup);
            }

            objectsCount = dis.readInt();
            for (int i = 0; i < objectsCount; i++) {
                // Each object is four ints read in file order.
                object = new int[ 4];
                object[0] = dis.readInt();
                object[1] = dis.readInt();
                object[2] = dis.readInt();
                object[3] = dis.readInt();
                objectGroup.add(object);
            }
        }
    }

    private void resetScroll() {
        firstCol = 0;
        firstRow = 0;
        firstColPx = 0;
        firstRowPx = 0;
        lastCol = 0;
        lastRow = 0;
        drawWidth = 0;
        drawHeight = 0;
        drawOffsetX = 0;
        drawOffsetY = 0;

        wrapCol = 0;
        wrapRow = 0;
        wrapPxX = 0;
        wrapPxY = 0;

        dirty = false;
        canScrollX = true;
        canScrollY = true;

        reserved1 = 0;
        reserved2 = 0;
        reserved3 = 0;
        reserved4 = 0;
        reserved5 = 0;
        reserved6 = 0;
    }

    /**
     * Redraws all layers of the tile at the given column and row into
     * the buffer.
     */
    public final void drawTileColumn(int col, int row) {
        int tilesIndex = 0;
        int p = 0;
        int tileX = 0;
        int tileY = 0;

        for (int r = 0; r < mapLayers; r++) {
            tilesIndex = r * mapRows;

            p = tiles[col + (row + tilesIndex) * mapCols];
            if (p != -1) {
                tileX = (p % sheetColumns) * tileSize;
                tileY = (p / sheetColumns) * tileSize;

                // Wraps the position by the buffer's wrap offset so the tile lands in the right
                // slot of the ring buffer.
                GameCanvas2.drawImageRegion(bufferGraphics, tileSheet, tileX, tileY, tileSize, tileSize, 0,
                    offsetX + ((col - firstCol + wrapCol) % viewCols) * tileSize,
                    offsetY + ((row - firstRow + wrapRow) % viewRows) * tileSize, 0);
            }
        }
    }

    /**
     * Processes the x-axis scroll offset in the buffer when the map is
     * shifted.
     * @param deltaX x-offset of the map
     */
    private void scrollX(int deltaX) {
        // The step is limited to one tile, so at most one new column is needed per call.
        if (deltaX > tileSize) {
            deltaX = tileSize;
        } else if (deltaX < -tileSize) {
            deltaX = -tileSize;
        }
        mapX += deltaX;
        if (mapX > mapPixelWidth - viewWidth) {
            mapX = mapPixelWidth - viewWidth;
        }
        if (mapX < 0) {
            mapX = 0;
        }

        int row0 = 0;
        int src = 0;
        int tileX = 0;
        int tileY = 0;
        // Refresh cleared area.
        if (mapX - firstColPx > viewPixelWidth - viewWidth && deltaX > 0) {
            firstCol++;
            firstColPx = firstCol * tileSize;
            lastCol++;

            // Draw the newly visible column.
            for (int layer = 0; layer < mapLayers; layer++) {
                row0 = layer * mapRows;
                for (int row = firstRow; row <= lastRow; row++) {
                    src = this.tiles[lastCol + (row + row0) * this.mapCols];
                    if (src != -1) {
                        tileX = src % sheetColumns * tileSize;
                        tileY = src / sheetColumns * tileSize;

                        GameCanvas2.drawImageRegion(bufferGraphics,
                            tileSheet, tileX, tileY, tileSize, tileSize, 0,
                            offsetX + wrapPxX,
                            offsetY + ((row - firstRow + wrapRow) %
                            viewRows) * tileSize, 0);
                    }
                }
            }
            wrapCol = wrapCol < viewCols - 1 ? wrapCol + 1 : 0;
            wrapPxX = wrapCol * tileSize;

        } else if (mapX < firstColPx && deltaX < 0) {
            firstCol--;
            firstColPx = firstCol * tileSize;
            lastCol--;
            wrapCol = wrapCol > 0 ? wrapCol - 1 : viewCols - 1;
            wrapPxX = wrapCol * tileSize;

            // Draw the newly visible column.
            for (int l = 0; l < mapLayers; l++) {
                row0 = l * mapRows;
                for (int row = firstRow; row <= lastRow; row++) {
                    src = tiles[firstCol + (row + row0) * mapCols];
                    if (src != -1) {
                        tileX = src % sheetColumns * tileSize;
                        tileY = src / sheetColumns * tileSize;

                        GameCanvas2.drawImageRegion(bufferGraphics,
                            tileSheet, tileX, tileY, tileSize, tileSize, 0,
                            offsetX + wrapPxX,
                            offsetY + ((row - firstRow + wrapRow) %
                            viewRows) * tileSize, 0);
                    }
                }
            }
        }
    }

    /**
     * Processes the y-axis scroll offset in the buffer when the map is
     * shifted
     * @param deltaY y-offset of the map
     */
    private void scrollY(int deltaY) {
        if (deltaY > tileSize) {
            deltaY = tileSize;
        } else if (deltaY < -tileSize) {
            deltaY = -tileSize;
        }
        mapY += deltaY;
        if (mapY > mapPixelHeight - viewHeight) {
            mapY = mapPixelHeight - viewHeight;
        }
        if (mapY < 0) {
            mapY = 0;
        }

        int row0 = 0;
        int src = 0;
        int tileX = 0;
        int tileY = 0;

        // Refresh cleared area.
        if (mapY - firstRowPx > viewPixelHeight - viewHeight && deltaY > 0) {
            firstRow++;
            firstRowPx = firstRow * tileSize;
            lastRow++;

            // Draw the newly visible row.
            for (int layer = 0; layer < mapLayers; layer++) {
                row0 = layer * mapRows;
                for (int col = firstCol; col <= lastCol; col++) {
                    src = this.tiles[col + (lastRow + row0) * this.mapCols];
                    if (src != -1) {
                        tileX = src % sheetColumns * tileSize;
                        tileY = src / sheetColumns * tileSize;

                        GameCanvas2.drawImageRegion(bufferGraphics,
                            tileSheet, tileX, tileY, tileSize, tileSize, 0,
                            offsetX + ((col - firstCol + wrapCol) %
                            viewCols) * tileSize,
                            offsetY + wrapPxY, 0);
                    }
                }
            }
            wrapRow = wrapRow < viewRows - 1 ? wrapRow + 1 : 0;
            wrapPxY = wrapRow * tileSize;

        } else if (mapY < firstRowPx && deltaY < 0) {
            firstRow--;
            firstRowPx = firstRow * tileSize;
            lastRow--;
            wrapRow = wrapRow > 0 ? wrapRow - 1 : viewRows - 1;
            wrapPxY = wrapRow * tileSize;

            // Draw the newly visible row.
            for (int layer = 0; layer < mapLayers; layer++) {
                row0 = layer * mapRows;
                for (int col = firstCol; col <= lastCol; col++) {
                    src = tiles[col + (firstRow + row0) * this.mapCols];
                    if (src != -1) {
                        tileX = src % sheetColumns * tileSize;
                        tileY = src / sheetColumns * tileSize;
                        GameCanvas2.drawImageRegion(bufferGraphics, tileSheet, tileX, tileY, tileSize, tileSize, 0,
                            offsetX + ((col - firstCol + wrapCol) % viewCols) * tileSize, offsetY + wrapPxY, 0);
                    }
                }
            }
        }
    }

    /**
     * Runs the scroll parsing methods and handles it accordingly.
     * @param x horizontal scroll step
     * @param y vertical scroll step
     */
    public final void scroll(int x, int y) {
        // Painting is suppressed while the buffer is partly updated.
        skipPaint = true;
        dirty = false;
        if (canScrollX) {
            this.scrollX(x);
        }
        if (canScrollY) {
            this.scrollY(y);
        }
        skipPaint = false;
    }

    /** The view is drawn on the first update. */
    public final void update(long ticks) {
        if (!this.loaded) {
            this.rebuildView();
        }
    }

    /**
     * Draws the visible part of the buffer, in up to four parts when the
     * buffer has wrapped.
     * @param canvas The graphics context to draw the map to.
     */
    public final void paint(Graphics canvas) {
        if (!this.loaded) {
            this.rebuildView();
        }
        if (this.skipPaint) return;

        // drawWidth/Height: size of the part before the buffer wraps
        // Note: drawOffsetX/Y: mapX minus firstColPx
        // Note: wrapPxX/Y: wrap offset in the buffer

        drawOffsetX = mapX - firstColPx;
        drawOffsetY = mapY - firstRowPx;
        // drawWidth is the part copied before the buffer's right edge. Example: with wrapPxX 32,
        // offset 5, a 208 px buffer and a 176 px view, drawWidth = 208 - 37 = 171, so 5 px come
        // from the buffer's left side.
        if (wrapPxX + drawOffsetX + viewWidth < viewPixelWidth) {
            drawWidth = viewWidth;
        } else {
            drawWidth = (viewPixelWidth - wrapPxX - drawOffsetX);
        }
        if (wrapPxY + drawOffsetY + viewHeight < viewPixelHeight) {
            drawHeight = viewHeight;
        } else {
            drawHeight = (viewPixelHeight - wrapPxY - drawOffsetY);
        }

        // With no wrap, the buffer's content starts at 0,0, and one copy is enough.
        if (wrapCol == 0 && wrapRow == 0) {
            // The buffer has not wrapped, copy it in one piece.
            GameCanvas2.drawImageRegion(canvas, this.buffer,
                mapX - firstColPx, mapY - firstRowPx,
                viewWidth, viewHeight, 0, this.screenX, this.screenY, 0);
            return;
        }

        // Top left area.
        if (drawWidth > 0 && drawHeight > 0) {
            GameCanvas2.drawImageRegion(canvas, this.buffer,
                wrapPxX + drawOffsetX, wrapPxY + drawOffsetY,
                drawWidth, drawHeight, 0, this.screenX, this.screenY, 0);
        }
        // Top right area.
        if (drawHeight > 0 && drawWidth < viewWidth) {
            GameCanvas2.drawImageRegion(canvas, this.buffer,
                0, wrapPxY + drawOffsetY,
                viewWidth - drawWidth, drawHeight, 0,
                this.screenX + drawWidth, this.screenY, 0);
        }
        // Bottom left area.
        if (drawWidth > 0 && drawHeight < viewHeight) {
            GameCanvas2.drawImageRegion(canvas, this.buffer,
                wrapPxX + drawOffsetX, 0,
                drawWidth, viewHeight - drawHeight, 0,
                this.screenX, this.screenY + drawHeight, 0);
        }
        // Bottom right area.
        if (drawHeight < viewHeight && drawWidth < viewWidth) {
            GameCanvas2.drawImageRegion(canvas, this.buffer,
                0, 0, viewWidth - drawWidth, viewHeight - drawHeight, 0,
                this.screenX + drawWidth, this.screenY + drawHeight, 0);
        }
    }
}
