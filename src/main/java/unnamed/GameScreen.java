// The world: the house and yard maps, their objects (Villagers), the dog, the screens opened over them, hint flags and the save.
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class GameScreen extends Tweener {
    /** Map file of each layer: 0 the house (33x20), 1 the yard (43x13). */
    public static final String[] MAP_FILES = { "house.map", "yard.map" };
    /** Tile sheet named by both maps. */
    public static final String TILE_SHEET = "tiles.png";

    /** Every world object, both layers. */
    public ObjectList villagers = new ObjectList((byte) 3, (byte) 5, 64);
    /** Places of companion 50 (the dragon) and of companion 51 (the cat) (AnimatedGridPosition). */
    public ObjectList dragonPlaces = new ObjectList((byte) 3, (byte) 5, 4);
    public ObjectList catPlaces = new ObjectList((byte) 3, (byte) 5, 4);
    /** Places where dirt (46) and mess (47, 48, 49) may appear (AnimatedGridPosition). */
    public ObjectList dirtSpots46 = new ObjectList((byte) 3, (byte) 5, 8);
    public ObjectList dirtSpots47 = new ObjectList((byte) 3, (byte) 5, 8);
    public ObjectList dirtSpots48 = new ObjectList((byte) 3, (byte) 5, 8);
    public ObjectList dirtSpots49 = new ObjectList((byte) 3, (byte) 5, 8);

    /** The cursor in map pixels: what a tap or fire hits; the key UI scrolls the map to it. */
    public int cameraX;
    public int cameraY;
    /** The cursor's last move in map pixels, the speed a held toy is thrown with. */
    private int moveX;
    private int moveY;
    /** The finger's last point on the screen, and how long the map stays where a drag left it (ms). */
    private int dragX, dragY;
    private long viewHold;
    /** The pointer in map pixels, for the dog's hit test. */
    public int pointerX;
    public int pointerY;

    public boolean started;
    public boolean completed;
    public boolean resumed;

    // Hints shown once each.
    public boolean dirtHint, messHint, exhaustedHint, overflowHint, medalHint;
    public boolean lowLuckHint, lowLightHint, lowSpeedHint;
    public boolean leftSlotHintPending, rightSlotHintPending, petHintPending;
    public boolean decorTutorialActive, decorBought;
    public boolean firstVisit, pendingSave, pendingFlag, fridgeNoticePending, restartPending;
    // Mini-game notices and their way back.
    public boolean noticePending, pendingStart, pendingTutorial, pendingGameOverHint;
    public boolean pendingContinue, pendingReturn;
    // Mini-game licences, best levels and coins earned (each capped at 1000).
    public boolean hasShopLicense, hasLicense;
    public int bestLevel, bestMazeLevel;
    public int coinBalance, saveVersion;
    public int dailyCounter, bonusCount, rewardCount;

    /** Layer whose map Game.tileMap holds, -1 when it must be loaded again. */
    private int shownLayer = -1;
    /** The dog's layer at the last update: the view goes along when the dog crosses the door. */
    private int dogLayer;
    private SoftKeyBar softKeys;

    /**
     * Starts in the state reset() leaves, with finished true.
     */
    public GameScreen() {
        reset();
    }

    /** Object of the given kind, or null. */
    public final Villager getVillager(int kind) {
        // The first object of the kind in list order. startNew keeps kinds 50 and 51 to one each.
        for (int i = 0; i < villagers.size; i++) {
            Villager villager = (Villager) villagers.toArray()[i];
            if (villager.kind == kind) {
                return villager;
            }
        }
        return null;
    }

    /** True when an object of the kind stands exactly on the place. */
    public final boolean hasVillagerAt(int kind, AnimatedGridPosition place) {
        for (int i = 0; i < villagers.size; i++) {
            Villager villager = (Villager) villagers.toArray()[i];
            if (villager.kind == kind && villager.position.sameAs(place)) {
                return true;
            }
        }
        return false;
    }

    public final void removeObject(Villager villager) {
        // Removes by identity and only the first match. An object not in the list is ignored.
        for (int i = 0; i < villagers.size; i++) {
            if (villagers.toArray()[i] == villager) {
                villagers.removeAt(i);
                return;
            }
        }
    }

    /** Defaults before a save is read: every hint still to show, nothing bought, no objects. */
    public final void reset() {
        // Objects are dropped here. startNew() or load() fills the list again.
        villagers.clear();
        started = false;
        completed = false;
        resumed = false;
        dirtHint = messHint = exhaustedHint = overflowHint = medalHint = true;
        lowLuckHint = lowLightHint = lowSpeedHint = true;
        leftSlotHintPending = rightSlotHintPending = petHintPending = true;
        decorTutorialActive = true;
        decorBought = false;
        firstVisit = pendingSave = pendingFlag = fridgeNoticePending = restartPending = true;
        noticePending = pendingStart = pendingTutorial = pendingGameOverHint = true;
        pendingContinue = pendingReturn = false;
        hasShopLicense = hasLicense = false;
        bestLevel = bestMazeLevel = 0;
        coinBalance = saveVersion = 0;
        dailyCounter = bonusCount = rewardCount = 0;
        // The house is selected. -1 makes showLayer() load its map on the next update or paint.
        Game.selectedLayer = 0;
        shownLayer = -1;
        // After a reset the screen is left finished.
        finished = true;
    }

    /**
     * Creates Game.tileMap and reads both maps once: the walkable masks and the places of dirt and
     * companions. Runs after the resources are loaded.
     */
    public final void prepare() {
        // Created once and reused. Later calls only load maps into it.
        if (Game.tileMap == null) {
            Game.tileMap = new TileMap(new int[] { 16, 32 }, 0, 0, Settings.screenRect.width, Settings.screenRect.height, (byte) 2);
        }
        // Cleared first, so running prepare() again does not add the same places twice.
        dragonPlaces.clear();
        catPlaces.clear();
        dirtSpots46.clear();
        dirtSpots47.clear();
        dirtSpots48.clear();
        dirtSpots49.clear();
        ObjectList objects = new ObjectList((byte) 3, (byte) 5, 64);
        for (int layer = 0; layer < MAP_FILES.length; layer++) {
            Game.tileMap.loadMap(MAP_FILES[layer]);
            // Indexed column first, while tiles is stored row by row.
            boolean[][] mask = new boolean[Game.tileMap.mapCols][Game.tileMap.mapRows];
            int layerSize = Game.tileMap.mapCols * Game.tileMap.mapRows;
            for (int x = 0; x < Game.tileMap.mapCols; x++) {
                for (int y = 0; y < Game.tileMap.mapRows; y++) {
                    // Walkable: a floor tile and no wall tile above it.
                    int cell = x + y * Game.tileMap.mapCols;
                    // With two layers a cell's wall tile lies layerSize further on. On the 33x20
                    // house, cell (2,1) is 2 + 1*33 = 35 and its wall is at 35 + 660 = 695. A
                    // one-layer map needs only the floor tile.
                    mask[x][y] = Game.tileMap.tiles[cell] != -1 && (Game.tileMap.mapLayers < 2 || Game.tileMap.tiles[cell + layerSize] == -1);
                }
            }
            if (layer == 0) {
                Game.floorMask = mask;
            } else {
                Game.roadMask = mask;
            }
            // readObjects empties the list first, so it holds only this layer's objects.
            readObjects(layer, objects);
            for (int i = 0; i < objects.size; i++) {
                Villager villager = (Villager) objects.toArray()[i];
                // A separate position object, not the villager's own, is stored as the place.
                AnimatedGridPosition place = new AnimatedGridPosition();
                place.copyFrom(villager.position);
                // Only kinds 46 to 51 are recorded. Every other kind is skipped here.
                ObjectList spots = villager.kind == 46 ? dirtSpots46 : villager.kind == 47 ? dirtSpots47 : villager.kind == 48 ? dirtSpots48
                        : villager.kind == 49 ? dirtSpots49 : villager.kind == 50 ? dragonPlaces : villager.kind == 51 ? catPlaces : null;
                if (spots != null) {
                    spots.add(place);
                }
            }
        }
        // The mini-games' saved runs, read once: they tell switchTo whether to resume.
        Game.miniGame.loadGame();
        Game.miniGame2.loadGame();
        // The yard was the last map loaded, so the shown layer must be loaded again.
        shownLayer = -1;
    }

    /**
     * Creates the objects of one layer's map (already in Game.tileMap) into the list: each object
     * group is keyed by its sprite file, each record is {animation, x, y, mirrored} in map pixels.
     */
    private void readObjects(int layer, ObjectList into) {
        // Emptied first, since callers pass one list for both layers.
        into.clear();
        ObjectList groups = Game.tileMap.objectGroups;
        for (int g = 0; g < groups.size; g++) {
            String name = (String) groups.keyObjects()[g];
            ObjectList records = (ObjectList) groups.toArray()[g];
            // A group without a name has no sprite file and is skipped.
            if (name == null) {
                continue;
            }
            for (int r = 0; r < records.size; r++) {
                int[] record = (int[]) records.toArray()[r];
                Sprite sprite = new Sprite(name, (String) Strings.spriteImages.get(name));
                sprite.playAnimation(record[0]);
                sprite.position.x = record[1];
                sprite.position.y = record[2];
                // Any nonzero value mirrors the sprite with transform 2.
                sprite.transform = record[3] != 0 ? (byte) 2 : (byte) 0;
                Villager villager = new Villager(sprite);
                // The layer, 0 house or 1 yard, compared with Game.selectedLayer when painting.
                villager.position.type = layer;
                // The starting animation is kept. EncounterScene plays it again as the villager's
                // standing pose.
                villager.position.animIndex = record[0];
                into.add(villager);
            }
        }
    }

    /**
     * A new game: the objects of both maps (dirt places stay empty, one of each companion), the
     * dog in the house.
     */
    public final void startNew() {
        // Flags and objects are cleared before the new session is made.
        reset();
        Game.dogSession = new DogSession();
        Game.dogSession.loadSprites();
        ResourceCache.loadRequested();
        // prepare() needs the resources loaded, so it must follow loadRequested().
        prepare();
        ObjectList objects = new ObjectList((byte) 3, (byte) 5, 64);
        for (int layer = 0; layer < MAP_FILES.length; layer++) {
            // readObjects reads the groups of the map now in Game.tileMap, so each layer is loaded
            // before it is read.
            Game.tileMap.loadMap(MAP_FILES[layer]);
            readObjects(layer, objects);
            for (int i = 0; i < objects.size; i++) {
                Villager villager = (Villager) objects.toArray()[i];
                // Dirt and mess (46 to 49) start absent. A second 50 or 51, on either layer, is
                // dropped, so the first one found is kept.
                if (villager.kind >= 46 && villager.kind <= 49 || (villager.kind == 50 || villager.kind == 51) && getVillager(villager.kind) != null) {
                    continue;
                }
                villagers.add(villager);
            }
        }
        // Game.tileMap now holds the yard. -1 makes showLayer() load the selected map.
        shownLayer = -1;
        started = true;
        completed = false;
        resume();
    }

    /** Back into the world: the map of the selected layer is read again (a mini-game may have used Game.tileMap). */
    public final void resume() {
        shownLayer = -1;
        // Keys and taps from before the return do not act in the world.
        Input.clear();
        jumpTo(0);
    }

    /** The system paused the game during play: a mini-game shows its pause menu, the world its in-game menu. */
    public final void pause() {
        // With no screen open the in-game menu opens. A screen already open that is not a
        // mini-game is left as it is.
        Tweener top = topScreen();
        if (fullScreen(top)) {
            top.pause();
        } else if (top == null) {
            Game.mapMenu.commit();
        }
    }

    /** Shows a scene or opens a screen over the world (Scenes and ScreenType values). */
    public final void switchTo(int scene) {
        if (scene == Scenes.houseScene || scene == Scenes.backyardScene) {
            // Only marks the map for reloading. showLayer() loads it on the next update or paint.
            Game.selectedLayer = scene == Scenes.houseScene ? 0 : 1;
            shownLayer = -1;
        } else if (scene == Scenes.mazeGameScene) {
            // A maze run is resumed only if a level was active. The same flag marks its map as
            // loaded.
            MiniGame2.resumeSaved = MiniGame2.mapLoaded = MiniGame2.levelActive;
            Game.miniGame2.commit();
        } else if (scene == Scenes.puzzleGameScene) {
            // The puzzle is resumed only if a game was in progress.
            MiniGame.hasSavedGame = MiniGame.inProgress;
            Game.miniGame.commit();
        } else if (scene == Scenes.cleanMessScene) {
            // If Game.villagerToRemove is not in the list, nothing changes.
            removeObject(Game.villagerToRemove);
        } else if (scene == Scenes.decorOfferScene) {
            // Shop page 6 for decor, page 4 for the three toys.
            Game.itemShop.open(6);
        } else if (scene == Scenes.ballOfferScene || scene == Scenes.boneOfferScene || scene == Scenes.duckOfferScene) {
            Game.itemShop.open(4);
        } else if (scene == Scenes.statsScene) {
            Game.optionsScreen.commit();
        } else if (scene == ScreenType.INTERACTION) {
            Game.commandMenu.commit();
        }
    }

    /** The open screen that takes the input, topmost first, or null. */
    private Tweener topScreen() {
        // The order sets priority: the first unfinished screen takes the input, so the shop comes
        // before the in-game menu.
        Tweener[] screens = { Game.itemShop, Game.shopCategories, Game.mapMenu, Game.optionsScreen, Game.commandMenu, Game.trainingGame, Game.miniGame2, Game.miniGame };
        for (int i = 0; i < screens.length; i++) {
            if (!screens[i].finished) {
                return screens[i];
            }
        }
        return null;
    }

    /** True while a mini-game replaces the world. */
    private boolean fullScreen(Tweener screen) {
        // Only the two mini-games replace the world. The other screens draw over it.
        return screen == Game.miniGame2 || screen == Game.miniGame;
    }

    protected final void onUpdate(long dt) {
        // Built on the first update and kept afterwards.
        if (softKeys == null) {
            softKeys = new SoftKeyBar(new Listener() {
                public void handleEvent(Object source, int id) {
                    onSoftKey(id);
                }
            });
            softKeys.setLeft(WrappedText.fromId(Strings.menuTitle), 0);
            softKeys.setRight(WrappedText.fromId(Strings.back), 1);
        }
        // A message over the world or a game takes the input until it is dismissed.
        if (Game.dialogs.isShowing()) {
            Game.dialogs.update(dt);
            return;
        }
        Tweener screen = topScreen();
        if (screen != null) {
            // Read before update(), which may finish the screen.
            boolean wasFull = fullScreen(screen);
            screen.update(dt);
            // Only leaving a mini-game marks the map for reloading, since the mini-game may have
            // loaded its own into Game.tileMap.
            if (screen.finished && wasFull) {
                // Leaving after a payout or a give-up changed the balances: saved at once.
                if (pendingReturn || pendingContinue) {
                    Midlet.flushEngine();
                }
                // Both flags are cleared whether or not a save was made.
                pendingReturn = false;
                pendingContinue = false;
                shownLayer = -1;
            }
            // While any screen is open, the world, the dog and the HUD do not update.
            return;
        }
        // Must come before the pointer maths, which uses the shown map's scroll and offsets.
        showLayer();
        Game.tileMap.update(dt);
        // The cursor: the pointer where it is pressed or held, or moved by the arrows.
        if (Settings.hasPointerInput) {
            int lastX = cameraX;
            int lastY = cameraY;
            if (Input.pointerDown.pressed) {
                // Screen point to map pixels: the map's scroll plus its centring offset.
                cameraX = Input.pointerDown.point.x + Game.tileMap.mapX + Game.tileMap.offsetX;
                cameraY = Input.pointerDown.point.y + Game.tileMap.mapY + Game.tileMap.offsetY;
            } else if (Input.pointerDrag.pressed) {
                cameraX = Input.pointerDrag.point.x + Game.tileMap.mapX + Game.tileMap.offsetX;
                cameraY = Input.pointerDrag.point.y + Game.tileMap.mapY + Game.tileMap.offsetY;
            }
            // A toy held under the finger is thrown on release, an eighth of the finger's last
            // move per update.
            if (Input.pointerDown.pressed) {
                // A new press starts from rest, so a tap without a drag throws with zero speed.
                moveX = moveY = 0;
            } else if (cameraX != lastX || cameraY != lastY) {
                moveX = cameraX - lastX;
                moveY = cameraY - lastY;
            }
            if (Input.pointerUp.pressed || Input.pointerCancel.pressed) {
                // The move is turned into cells in 16.16. On 16-pixel tiles an 8-pixel move, half
                // a cell (32768), gives (8 << 13) / 16 = 4096, an eighth of it.
                throwToys((moveX << 13) / Game.tileMap.tileSize, (moveY << 13) / Game.tileMap.tileSize);
            }
            // A drag that holds no toy moves the map with the finger; the view then stays there
            // for five seconds before it follows the dog again.
            if (Input.pointerDrag.pressed && !Input.pointerDown.pressed && !toyHeld()
                    && (dragX != Input.pointerDrag.point.x || dragY != Input.pointerDrag.point.y)) {
                // TileMap scrolls at most one tile a call.
                int sx = dragX - Input.pointerDrag.point.x;
                int sy = dragY - Input.pointerDrag.point.y;
                // Each pass moves at most one tile on each axis. A 40-pixel drag on 16-pixel tiles
                // scrolls 16, 16, then 8.
                while (sx != 0 || sy != 0) {
                    int stepX = Math.max(-Game.tileMap.tileSize, Math.min(Game.tileMap.tileSize, sx));
                    int stepY = Math.max(-Game.tileMap.tileSize, Math.min(Game.tileMap.tileSize, sy));
                    Game.tileMap.scroll(stepX, stepY);
                    sx -= stepX;
                    sy -= stepY;
                }
                // Counted down further on, where the view follows the dog again.
                viewHold = 5000;
            }
            // Stored every update, so the next drag step is measured from here.
            dragX = Input.pointerDrag.point.x;
            dragY = Input.pointerDrag.point.y;
            // The corner icons: the in-game menu on the left, back to the main menu on the right.
            for (int id = 0; id < 2; id++) {
                Sprite icon = cornerIcon(id);
                Rect r = icon.getFrameBounds(icon.frameIndex);
                Vector2i p = Input.pointerDown.point;
                if (Input.pointerDown.pressed && p.x >= icon.position.x + r.x && p.x < icon.position.x + r.x + r.width
                        && p.y >= icon.position.y + r.y && p.y < icon.position.y + r.y + r.height) {
                    Input.pointerDown.consume();
                    onSoftKey(id);
                    return;
                }
            }
        } else {
            // Half a tile per update. Left wins over right and up over down when both are held.
            int step = Game.tileMap.tileSize >> 1;
            if (Input.leftHeld) {
                cameraX -= step;
            } else if (Input.rightHeld) {
                cameraX += step;
            }
            if (Input.upHeld) {
                cameraY -= step;
            } else if (Input.downHeld) {
                cameraY += step;
            }
            softKeys.dispatchKey();
        }
        // The dog's hit test reads the cursor, whichever input moved it.
        pointerX = cameraX;
        pointerY = cameraY;
        // Objects of both layers update, not only those shown.
        for (int i = 0; i < villagers.size; i++) {
            ((Villager) villagers.toArray()[i]).update(dt);
        }
        Game.dogSession.update(dt);
        // Only when the view showed the layer the dog just left. If the other layer is shown,
        // neither call is made.
        if (Game.dogSession.position.type != dogLayer && Game.selectedLayer == dogLayer) {
            if (dogLayer == 0) {
                Villager.goOut();
            } else {
                Villager.lieDown();
            }
        }
        dogLayer = Game.dogSession.position.type;
        if (Settings.hasPointerInput) {
            // Scrolled with the dog while nothing is held.
            viewHold -= dt;
            if (!Input.pointerActive && viewHold <= 0) {
                Game.focusOn(Game.dogSession.position);
            }
        } else {
            // Repeated until it returns false, so the camera catches up within this update.
            while (Game.updateCamera()) {
            }
        }
        Game.hud.update(dt);
    }

    /** True while a finger holds one of the toys 0, 32 and 31. */
    private boolean toyHeld() {
        // Each toy has its own drag flag: dragging, altDragging and thirdDragging.
        Villager ball = getVillager(0);
        Villager bone = getVillager(32);
        Villager duck = getVillager(31);
        return ball != null && ball.dragging || bone != null && bone.altDragging || duck != null && duck.thirdDragging;
    }

    /** Lets go of the held toy (0, 32 or 31) with the given speed in cells (16.16) per update. */
    private void throwToys(int speedX, int speedY) {
        // All three toys are checked, and each one held gets the same speed.
        Villager toy = getVillager(0);
        if (toy != null && toy.dragging) {
            toy.dragging = false;
            toy.velocity.x = speedX;
            toy.velocity.y = speedY;
        }
        toy = getVillager(32);
        if (toy != null && toy.altDragging) {
            toy.altDragging = false;
            toy.velocity.x = speedX;
            toy.velocity.y = speedY;
        }
        toy = getVillager(31);
        if (toy != null && toy.thirdDragging) {
            toy.thirdDragging = false;
            toy.velocity.x = speedX;
            toy.velocity.y = speedY;
        }
    }

    /** Left soft key (or the bottom left corner): the in-game menu; right: back to the main menu. */
    private void onSoftKey(int id) {
        // Key states are cleared, so the press does not also act in the menu or screen that
        // follows.
        Input.clearKeyStates();
        if (id == 0) {
            Game.mapMenu.commit();
        } else {
            // The game is saved before the world closes.
            Midlet.flushEngine();
            finished = true;
        }
    }

    /** Touch UI icon 0 (in-game menu, bottom left) or 1 (exit, bottom right), placed in its corner. */
    private Sprite cornerIcon(int id) {
        Sprite icon = id == 0 ? Game.iconSprite : Game.ingameGuiSprite;
        // The sprites are shared, so frame and transform are set again on every call.
        icon.frameIndex = id == 0 ? 1 : 43;
        icon.transform = 0;
        Rect r = icon.getFrameBounds(icon.frameIndex);
        // Three pixels in from the bottom corner, corrected by the frame's own offset r.x and r.y.
        icon.position.x = id == 0 ? 3 - r.x : Settings.screenRect.width - 3 - r.width - r.x;
        icon.position.y = Settings.screenRect.height - 3 - r.height - r.y;
        return icon;
    }

    /** Loads the selected layer's map into Game.tileMap when it is not there. */
    private void showLayer() {
        // Runs from both update and paint, whichever comes first after the layer changes.
        if (shownLayer != Game.selectedLayer) {
            shownLayer = Game.selectedLayer;
            // This first load supplies mapCols and mapRows for the view size below.
            Game.tileMap.loadMap(MAP_FILES[shownLayer]);
            // The objects and the dog are placed without TileMap's centring offset: a map smaller
            // than the screen is shown from the top left with a view no larger than the map.
            Game.tileMap.loadMap(MAP_FILES[shownLayer], 0, 0, Math.min(Settings.screenRect.width, Game.tileMap.mapCols * Game.tileMap.tileSize),
                    Math.min(Settings.screenRect.height, Game.tileMap.mapRows * Game.tileMap.tileSize));
            // Drawn into the buffer first: scrolling draws the newly shown tiles from the sheet.
            Game.tileMap.update(0);
            // The view is centred on the dog after every reload.
            Game.focusOn(Game.dogSession.position);
        }
    }

    protected final void paintContents(Graphics g) {
        Tweener screen = topScreen();
        // A mini-game paints alone, with only a message drawn over it.
        if (screen != null && fullScreen(screen)) {
            screen.paint(g);
            Game.dialogs.paint(g);
            return;
        }
        // A paint can come before an update after a layer change, so the map is loaded here too.
        showLayer();
        // Below and beside a map smaller than the screen.
        g.setColor(0);
        g.fillRect(0, 0, Settings.screenRect.width, Settings.screenRect.height);
        Game.tileMap.paint(g);
        for (int i = 0; i < villagers.size; i++) {
            Villager villager = (Villager) villagers.toArray()[i];
            // Only the selected layer's objects are drawn, though both layers update.
            if (villager.position.type == Game.selectedLayer) {
                villager.paint(g);
            }
        }
        Game.dogSession.paint(g);
        Game.hud.paint(g);
        if (Settings.hasPointerInput) {
            cornerIcon(0).draw(g);
            cornerIcon(1).draw(g);
        } else {
            // The cursor cross.
            int x = cameraX - Game.tileMap.mapX - Game.tileMap.offsetX;
            int y = cameraY - Game.tileMap.mapY - Game.tileMap.offsetY;
            g.setColor(0xffffff);
            g.drawLine(x - 4, y, x + 4, y);
            g.drawLine(x, y - 4, x, y + 4);
            if (softKeys != null) {
                softKeys.paint(g);
            }
        }
        // Other screens draw over the world, and the message goes on top of everything.
        if (screen != null) {
            screen.paint(g);
        }
        Game.dialogs.paint(g);
    }

    /** Flags, the shown layer, then every object (each writes itself). */
    public final void save(DataOutputStream out) throws IOException {
        // The order must match load(): flags, seven ints, the layer byte, the count, then each
        // object.
        boolean[] flags = flags();
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
        out.writeInt(bestLevel);
        out.writeInt(bestMazeLevel);
        out.writeInt(coinBalance);
        out.writeInt(saveVersion);
        out.writeInt(dailyCounter);
        out.writeInt(bonusCount);
        out.writeInt(rewardCount);
        out.writeByte(Game.selectedLayer);
        out.writeInt(villagers.size);
        for (int i = 0; i < villagers.size; i++) {
            ((Villager) villagers.toArray()[i]).save(out);
        }
    }

    /** Reads what save wrote, in the same order. */
    public final void load(DataInputStream in, byte version) throws IOException {
        // The count comes from flags(), so adding a flag there changes the layout for both save
        // and load.
        boolean[] flags = new boolean[flags().length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readBoolean();
        }
        int f = 0;
        // Read in the order of flags(). pendingContinue and pendingReturn are not among them, so
        // they are not saved.
        started = flags[f++]; completed = flags[f++];
        dirtHint = flags[f++]; messHint = flags[f++]; exhaustedHint = flags[f++]; overflowHint = flags[f++]; medalHint = flags[f++];
        lowLuckHint = flags[f++]; lowLightHint = flags[f++]; lowSpeedHint = flags[f++];
        leftSlotHintPending = flags[f++]; rightSlotHintPending = flags[f++]; petHintPending = flags[f++];
        decorTutorialActive = flags[f++]; decorBought = flags[f++];
        firstVisit = flags[f++]; pendingSave = flags[f++]; pendingFlag = flags[f++]; fridgeNoticePending = flags[f++]; restartPending = flags[f++];
        noticePending = flags[f++]; pendingStart = flags[f++]; pendingTutorial = flags[f++]; pendingGameOverHint = flags[f++];
        hasShopLicense = flags[f++]; hasLicense = flags[f++];
        bestLevel = in.readInt();
        bestMazeLevel = in.readInt();
        coinBalance = in.readInt();
        saveVersion = in.readInt();
        dailyCounter = in.readInt();
        bonusCount = in.readInt();
        rewardCount = in.readInt();
        Game.selectedLayer = in.readByte();
        villagers.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Villager villager = new Villager();
            // version is passed on to each object. The fields read here do not depend on it.
            villager.load(in, version);
            villagers.add(villager);
        }
        // The map of the saved layer is loaded on the next showLayer().
        shownLayer = -1;
    }

    /** The saved flags, in the order load reads them. */
    private boolean[] flags() {
        return new boolean[] { started, completed,
                dirtHint, messHint, exhaustedHint, overflowHint, medalHint,
                lowLuckHint, lowLightHint, lowSpeedHint,
                leftSlotHintPending, rightSlotHintPending, petHintPending,
                decorTutorialActive, decorBought,
                firstVisit, pendingSave, pendingFlag, fridgeNoticePending, restartPending,
                noticePending, pendingStart, pendingTutorial, pendingGameOverHint,
                hasShopLicense, hasLicense };
    }
}
