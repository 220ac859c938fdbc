// One object of the treasure maze (MiniGame2): the hero, a monster, a chest of gold or diamonds, or the bonus hamster.
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Kinds: 1 hero, 2 monster, 3 gold chest, 4 diamond chest, 5 bonus hamster. position is the map
 * cell and velocity the place inside it in 1/65536 of a cell (32768 is the centre), as MiniGame2
 * reads them. Objects move one cell at a time: the hero follows the arrows and digs through earth
 * (tile values 1 to 8 in layers 1 and 2), monsters and the hamster walk only along open cells.
 */
public final class MapObject {
    /** elapsedTime of MiniGame2 when the bonus hamster appeared; it runs off HAMSTER_TIME later. */
    public static long spawnTime = 0L;
    /** True while the hero holds the hamster's bonus; the HUD shows its icon, and monsters touched die. */
    public static boolean bonusActive = false;
    /** elapsedTime of MiniGame2 when the bonus was taken; it lasts BONUS_TIME. */
    public static long bonusTime = 0L;

    /**
     * The hamster leaves after 15 s, the bonus lasts 10 s, and after a hit the hero cannot be hit
     * for 2 s.
     */
    private static final long HAMSTER_TIME = 15000L;
    private static final long BONUS_TIME = 10000L;
    private static final long SAFE_TIME = 2000L;
    // Steps per direction: 0 left, 1 right, 2 up, 3 down (the order of the touch buttons 1 to 4).
    private static final int[] STEP_X = {-1, 1, 0, 0};
    private static final int[] STEP_Y = {0, 0, -1, 1};
    // The side a dug tile wipes away from (MiniGame2.wipeDirection) for each direction of travel.
    private static final int[] WIPE_SIDE = {1, 0, 3, 2};
    /** Frames of mini1_bonus: hero, monster, gold, diamond, hamster; 5 is the hero holding the bonus. */
    private static final Sprite sprite = new Sprite("mini1_bonus.bin", "mini1_bonus.png");

    public int kind;
    public Vector2i position = new Vector2i();
    public Vector2i velocity = new Vector2i();
    /** Speed in 1/65536 of a cell per 250 ms; monsters get 24576 from MiniGame2. */
    public int speed = 32768;
    public boolean removed = false;
    private int direction = -1;
    /**
     * -2 ^ 1 is -1, which no direction equals, so a fresh object may first walk any way.
     */
    private int lastDirection = -2;
    private int progress = 0;
    private long safeTime = 0L;
    private boolean facingLeft = false;

    public MapObject(int kind) {
        this.kind = kind;
        if (kind == 5) {
            // The spawn time is static, so a new hamster restarts the clock of every hamster.
            spawnTime = MiniGame2.elapsedTime;
        }
    }

    public final void update(long delta) {
        // Chests never move; they only wait to be picked up.
        if (removed || kind == 3 || kind == 4) {
            return;
        }
        if (kind == 5 && MiniGame2.elapsedTime - spawnTime > HAMSTER_TIME) {
            removed = true;
            return;
        }
        if (kind == 1) {
            if (bonusActive && MiniGame2.elapsedTime - bonusTime > BONUS_TIME) {
                bonusActive = false;
            }
            if (safeTime > 0L) {
                safeTime -= delta;
            }
        }
        // A new direction is chosen only after a whole step, at the centre of a cell.
        if (direction < 0) {
            direction = kind == 1 ? heroDirection() : walkDirection();
            if (direction >= 0 && kind == 1) {
                // The hero digs the next cell at the start of the step, before he enters it.
                dig(position.x + STEP_X[direction], position.y + STEP_Y[direction]);
            }
        }
        if (direction >= 0) {
            // Speed 32768 with a 50 ms frame adds 6553, a cell in 500 ms; a monster's 24576 adds
            // 4915, a cell in about 667 ms.
            progress += (int) (speed * delta / 250L);
            boolean arrived = progress >= 65536;
            if (arrived) {
                position.x += STEP_X[direction];
                position.y += STEP_Y[direction];
                // What the last frame went past the cell is dropped, not carried into the next
                // step.
                progress = 0;
            }
            // Walking left with progress 16384 gives 16384, a quarter cell left of centre; after
            // arriving it is 32768 again in the new cell.
            velocity.x = 32768 + STEP_X[direction] * progress;
            velocity.y = 32768 + STEP_Y[direction] * progress;
            if (arrived) {
                direction = -1;
            }
        }
        if (kind == 1) {
            touch();
        }
    }

    /** The direction the player holds (touch buttons or keys), or -1; the map edge stops the hero. */
    private int heroDirection() {
        int dir = -1;
        if (MiniGame2.button1Pressed || Input.leftHeld) {
            dir = 0;
        } else if (MiniGame2.button2Pressed || Input.rightHeld) {
            dir = 1;
        } else if (MiniGame2.button3Pressed || Input.upHeld) {
            dir = 2;
        } else if (MiniGame2.button4Pressed || Input.downHeld) {
            dir = 3;
        }
        if (dir == 0 || dir == 1) {
            // Facing changes only on horizontal input, even when the map edge then blocks the
            // move.
            facingLeft = dir == 0;
        }
        if (dir >= 0 && !inMap(position.x + STEP_X[dir], position.y + STEP_Y[dir])) {
            return -1;
        }
        return dir;
    }

    /**
     * Monsters head for the hero three times in four, otherwise (and the hamster always) take a
     * random open way. They turn back only at a dead end.
     */
    private int walkDirection() {
        MapObject hero = findHero();
        int back = -1;
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        int[] open = new int[4];
        int count = 0;
        for (int dir = 0; dir < 4; dir++) {
            int x = position.x + STEP_X[dir];
            int y = position.y + STEP_Y[dir];
            if (!inMap(x, y) || isEarth(x, y)) {
                continue;
            }
            // The way back is kept aside and taken only when no other way is open.
            if (dir == (lastDirection ^ 1)) {
                back = dir;
                continue;
            }
            open[count++] = dir;
            if (hero != null) {
                // Distance is counted in cells from the neighbour to the hero; a tie keeps the
                // earlier direction, in the order left, right, up, down.
                int dist = Math.abs(hero.position.x - x) + Math.abs(hero.position.y - y);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = dir;
                }
            }
        }
        int dir;
        if (count == 0) {
            // With no way at all, back is -1 and the object waits this frame and tries again on
            // the next update.
            dir = back;
        } else if (kind == 2 && best >= 0 && Game.randomInt(4) != 0) {
            dir = best;
        } else {
            dir = open[Game.randomInt(count)];
        }
        // lastDirection keeps the last real move while the object waits.
        if (dir >= 0) {
            lastDirection = dir;
        }
        return dir;
    }

    private static boolean inMap(int x, int y) {
        return x >= 0 && y >= 0 && x < Game.tileMap.mapCols && y < Game.tileMap.mapRows;
    }

    /** Earth is a value 1 to 8 in layer 1 or 2, the same test MiniGame2 uses for the hamster's cell. */
    private static boolean isEarth(int x, int y) {
        // The layers lie one after another in tiles, mapSize cells each, so layer n starts at n *
        // mapSize.
        int cell = y * Game.tileMap.mapCols + x;
        int tile = Game.tileMap.tiles[cell + MiniGame2.mapSize];
        int tile2 = Game.tileMap.tiles[cell + (MiniGame2.mapSize << 1)];
        return tile > 0 && tile <= 8 || tile2 > 0 && tile2 <= 8;
    }

    /** Clears the earth of a cell the hero enters; the dug tile wipes away from the side he comes in. */
    private void dig(int x, int y) {
        if (!isEarth(x, y)) {
            return;
        }
        int cell = y * Game.tileMap.mapCols + x;
        int top = Game.tileMap.tiles[cell + (MiniGame2.mapSize << 1)];
        // The overlay shows the earth of layer 2 when it has some, otherwise that of layer 1.
        MiniGame2.overlay.frameIndex = top > 0 && top <= 8 ? top : Game.tileMap.tiles[cell + MiniGame2.mapSize];
        MiniGame2.overlayCellX = x;
        MiniGame2.overlayCellY = y;
        MiniGame2.overlayStart = MiniGame2.elapsedTime;
        MiniGame2.wipeDirection = WIPE_SIDE[direction];
        // -1 is outside 1 to 8, so both layers of the cell stop counting as earth.
        Game.tileMap.tiles[cell + MiniGame2.mapSize] = -1;
        Game.tileMap.tiles[cell + (MiniGame2.mapSize << 1)] = -1;
        Game.tileMap.drawTileColumn(x, y);
    }

    private static MapObject findHero() {
        ObjectList list = Game.miniGame2.sprites;
        for (int index = 0; index < list.size; index++) {
            // The list is taken to hold only MapObjects.
            MapObject obj = (MapObject) list.toArray()[index];
            if (obj.kind == 1) {
                return obj;
            }
        }
        return null;
    }

    /** Within half a cell of the other object on both axes. */
    private boolean touches(MapObject other) {
        // Whole cells times 65536 plus the place inside the cell; long keeps the product from
        // overflowing. Hero at cell 3, 32768 and a monster at cell 4, 0 give dx -32768: exactly
        // half a cell does not touch.
        long dx = (long) (position.x - other.position.x) * 65536 + velocity.x - other.velocity.x;
        long dy = (long) (position.y - other.position.y) * 65536 + velocity.y - other.velocity.y;
        return Math.abs(dx) < 32768 && Math.abs(dy) < 32768;
    }

    /** The hero's pick-ups and hits. */
    private void touch() {
        ObjectList list = Game.miniGame2.sprites;
        for (int index = 0; index < list.size; index++) {
            MapObject obj = (MapObject) list.toArray()[index];
            // The hero never touches himself or an object already removed.
            if (obj == this || obj.removed || !touches(obj)) {
                continue;
            }
            if (obj.kind == 3) {
                obj.removed = true;
                MiniGame2.goldCount++;
            } else if (obj.kind == 4) {
                obj.removed = true;
                MiniGame2.diamondCount++;
            } else if (obj.kind == 5) {
                obj.removed = true;
                bonusActive = true;
                bonusTime = MiniGame2.elapsedTime;
            } else if (obj.kind == 2) {
                if (bonusActive) {
                    obj.removed = true;
                    MiniGame2.enemyKillCount++;
                    // The monster's cell dissolves column by column.
                    MiniGame2.wipeSprite.frameIndex = 0;
                    MiniGame2.wipeCellX = obj.position.x;
                    MiniGame2.wipeCellY = obj.position.y;
                    MiniGame2.wipeStart = MiniGame2.elapsedTime;
                    // 32 columns, one per pixel of a 32-pixel cell, each starting at a random
                    // offset.
                    for (int column = 0; column < 32; column++) {
                        MiniGame2.wipeOffsets[column] = Game.randomInt(8);
                        MiniGame2.wipeHeights[column] = 32;
                    }
                } else if (safeTime <= 0L) {
                    hit();
                    // The hero has moved back to the start, so the rest of the list is not checked
                    // this frame.
                    return;
                }
            }
        }
    }

    /** A monster caught the hero: one life less, back to the level's start, or game over with none left. */
    private void hit() {
        MiniGame2.livesLeft--;
        if (MiniGame2.livesLeft <= 0) {
            // Lives never go below 0.
            MiniGame2.livesLeft = 0;
            Game.miniGame2.showGameOver();
            return;
        }
        // The hero returns to the level's start cell, centred, with no step under way.
        position.x = Game.miniGame2.heroX[MiniGame2.levelIndex];
        position.y = Game.miniGame2.heroY[MiniGame2.levelIndex];
        velocity.x = 32768;
        velocity.y = 32768;
        direction = -1;
        progress = 0;
        safeTime = SAFE_TIME;
    }

    public final void draw(Graphics g) {
        if (removed) {
            return;
        }
        // The hero blinks while he is safe after a hit.
        if (kind == 1 && safeTime > 0L && (safeTime / 200L & 1L) == 0L) {
            return;
        }
        // Frames 0 to 4 follow the kinds 1 to 5.
        sprite.frameIndex = kind == 1 && bonusActive ? 5 : kind - 1;
        sprite.transform = (byte) (facingLeft ? 2 : 0);
        // 32 pixels per cell plus the place inside it: cell 2 at its centre (32768) is 64 + 16 =
        // 80 pixels from the map origin.
        sprite.position.x = Game.tileMap.screenX + Game.tileMap.offsetX - Game.tileMap.mapX + 32 * position.x + 32 * velocity.x / 65536;
        sprite.position.y = Game.tileMap.screenY + Game.tileMap.offsetY - Game.tileMap.mapY + 32 * position.y + 32 * velocity.y / 65536;
        sprite.draw(g);
    }

    /** The read order must match writeTo; the kind is read by MiniGame2 before. */
    public final void readFrom(DataInputStream in) throws IOException {
        // The static hamster and bonus times and bonusActive are not part of an object's saved
        // state.
        position.read(in);
        velocity.read(in);
        speed = in.readInt();
        removed = in.readBoolean();
        direction = in.readInt();
        lastDirection = in.readInt();
        progress = in.readInt();
        safeTime = in.readLong();
        facingLeft = in.readBoolean();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        position.write(out);
        velocity.write(out);
        out.writeInt(speed);
        out.writeBoolean(removed);
        out.writeInt(direction);
        out.writeInt(lastDirection);
        out.writeInt(progress);
        out.writeLong(safeTime);
        out.writeBoolean(facingLeft);
    }
}
