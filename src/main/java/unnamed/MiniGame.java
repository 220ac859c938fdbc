/*
 * Runs a tap puzzle on a 6-row, 5-column board where each hero cell has a stage from 1 to 4.
 * Tapping a hero raises its stage, and tapping a stage-4 hero bursts it into rays that step one
 * cell every 300 ms, raising or bursting what they reach. The level is won when the board empties
 * and lost when the moves run out. The Tweener's currentValue selects the screen (1 play, 2 game
 * over, 3 level result, 5 pause, 6 unlock offer, 7 all levels done, 8 coin payout); onUpdate
 * advances the logic, paintContents draws, and handleEvent reacts to menu actions. All state sits
 * in static fields that commit fills, setupLevel resets per level, and saveGame and loadGame
 * serialize in one fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

public final class MiniGame
extends Tweener implements Listener {
    /**
     * Set only when the player passes the last level in handleEvent action 6, and stored with the
     * saved session.
     */
    public static boolean gameWon = false;
    /**
     * Read by commit to choose between restoring the stored session and starting fresh at the
     * configured level; it is not assigned in this class.
     */
    public static boolean hasSavedGame;
    private static Menu pauseMenu = null;
    private static Sprite boardSprite;
    private static Sprite heroSprite;
    private static Image mapImage;
    /**
     * Tile counts for the top and bottom bars: screen width divided by tile width plus one, so a
     * partial tile covers the remainder.
     */
    private static int topTileCount = 0;
    private static int sideTileCount = 0;
    private static int topTileWidth = 0;
    private static int sideTileWidth = 0;
    /**
     * Top-left of the level-label panel, derived in commit from the top bar height and the corner
     * frame height.
     */
    private static int panelX = 0;
    private static int panelY = 0;
    private static int cornerH = 0;
    private static int cornerW = 0;
    private static int ornamentW = 0;
    private static int ornamentY = 0;
    private static int hintY = 0;
    private static int panelW = 0;
    private static int centerX = 0;
    private static int mapHeight;
    private static int mapWidth;
    private static int mapTilesX;
    private static int mapTilesY;
    /**
     * Height of the top bar frame; the board band runs from here down to boardTop above the screen
     * bottom, and taps outside it are not cell taps.
     */
    private static int boardTop = 0;
    /**
     * Size of one logical board cell in pixels; every hit test and sprite position multiplies by
     * these.
     */
    private static int cellW = 0;
    private static int cellH = 0;
    /**
     * Cell picked by a tap or by fire; it is acted on only while moveQueued is set.
     */
    private static int targetCol;
    private static int targetRow;
    /**
     * Bounds of board frame 8, whose offsets are taken relative to the bottom-left screen corner
     * where drawBoard places that frame.
     */
    private static Rect exitArea;
    private static int lineWidth;
    /**
     * Square cursor size, smaller than both cell sides and centred in the cell by gridOffsetX and
     * gridOffsetY.
     */
    private static int boardCellW = 0;
    private static int boardCellH = 0;
    /**
     * Width of the cursor corner frame; the cursor's straight bars are inset by this much at each
     * end.
     */
    private static int borderW = 0;
    private static int gridOffsetX = 0;
    private static int gridOffsetY = 0;
    /**
     * Raised during a cascade commit when every cell is zero, then consumed in the same frame to
     * open the result dialog.
     */
    private static boolean levelWon = false;
    /**
     * Latches a lost level; the game-over panel opens 1000 ms after finishTime, and only
     * setupLevel clears it.
     */
    private static boolean outOfMoves = false;
    private static MenuPanel dialog;
    private static ActionPanel menu;
    /**
     * Score at session start; payouts count only totalScore minus this.
     */
    private static int scoreAtStart = 0;
    /**
     * Saved flag telling the host whether an unfinished session exists.
     */
    public static boolean inProgress = false;
    /**
     * Keyboard cursor cell; it is moved only on devices without pointer input and always lands on
     * a non-empty cell when one exists.
     */
    private static int heroCol = 0;
    private static int heroRow = 0;
    /**
     * Number of live entries in pathData, at most four per negative cell, so at most 120, which
     * fits the byte.
     */
    private static byte pathCount = 0;
    /**
     * Time of the last cascade step; steps are committed 300 ms apart, measured from this.
     */
    private static long lastMoveTime = 0L;
    /**
     * Play time in ms, advanced only in state 1, so time spent in menus adds nothing to the bonus.
     */
    private static long elapsedMs = 0L;
    private static long finishTime = 0L;
    private static int totalScore = 0;
    private static int heroCount = 0;
    /**
     * Capacity of pathData and pathDone, four per negative cell at the last rebuild in
     * paintContents.
     */
    private static int pathSlots = 0;
    private static boolean moveQueued = false;
    /**
     * True while any cell holds a negative code; input is ignored meanwhile.
     */
    private static boolean resolving = false;
    /**
     * True when the next cascade step must be computed; false while waiting out the 300 ms before
     * committing it.
     */
    private static boolean cascading = false;
    /**
     * Cell of each hero as row * 5 + col, e.g. row 2, column 3 gives 13; heroes never move, so it
     * stays fixed for the level.
     */
    private static int[] heroCells;
    /**
     * Signals paintContents that board differs from shownBoard, so animations and ray entries must
     * be rebuilt.
     */
    private static boolean boardDirty = false;
    private static boolean showPathFx = false;
    /**
     * Time the rays last changed; paintContents measures ray travel from it.
     */
    private static long fxStartTime = 0L;
    private static int currentLevel = 1;
    private static int movesLeft = 0;
    /**
     * Four rows per ray: start x, start y, then a unit step in x and in y.
     */
    private static int[][] pathData;
    /**
     * Marks rays that came out of a burst; they are drawn on a delayed timeline.
     */
    private static boolean[] pathDone;
    /**
     * Cell codes: 0 empty, 1 to 4 hero stages, -16 a burst, -1 to -15 a mask of travelling rays.
     * shownBoard is what paint last saw, nextBoard the cascade step being built, board the live
     * state.
     */
    private static byte[][] shownBoard = new byte[6][5];
    private static byte[][] nextBoard = new byte[6][5];
    private static byte[][] board = new byte[6][5];
    private static Sprite[] heroes;
    private static int movesUsed = 0;
    private static WrappedText levelLabel;
    private static WrappedText scoreLabel;
    private static WrappedText bonusLabel;
    private static WrappedText timeLabel;
    private static WrappedText movesLabel;
    private static WrappedText usedLabel;
    private static WrappedText gameOverText;
    private static WrappedText finishText;
    private static WrappedText timeCaption;
    private static WrappedText levelCaption;
    private static WrappedText scoreCaption;
    private static WrappedText movesCaption;
    private static WrappedText dialogTitle;
    private static int labelY = 0;
    private static int levelLabelX = 0;
    private static int movesLabelX = 0;
    /**
     * Level range and per-level data read from mini_2.cfg in commit; levels are 1-based, arrays
     * 0-based.
     */
    private static int startLevel;
    private static int levelCount = 1;
    private static int[] clicksPerLevel;
    private static byte[][][] levelLayouts;

    // -16 bursts in all four directions; other values down to -15 hold a mask (8 up, 4 down, 2 left, 1 right)
    private static void addPathDirs(byte dirMask, short row, short col) {
        // Flags stay zero for positive codes, so a hero cell adds no ray entries.
        int up = 0;
        int down = 0;
        int left = 0;
        int right = 0;
        // The four entries appended below are pre-marked as done; pathDone must have room at
        // pathCount + 3, which paint ensures by sizing four slots per negative cell.
        if (dirMask == -16) {
            up = 1;
            down = 1;
            left = 1;
            right = 1;
            pathDone[pathCount] = true;
            pathDone[pathCount + 1] = true;
            pathDone[pathCount + 2] = true;
            pathDone[pathCount + 3] = true;
        } else if (dirMask >= -15 && dirMask <= 0) {
            // Negating recovers the mask, e.g. -10 gives 10 = 8 | 2, meaning up and left.
            byte code = (byte)(0 - dirMask);
            up = (code & 8) == 0 ? 0 : 1;
            down = (code & 4) == 0 ? 0 : 1;
            left = (code & 2) == 0 ? 0 : 1;
            right = (code & 1) == 0 ? 0 : 1;
        }
        // Rays start at the cell centre, e.g. cellW 48 and col 2 give 96 + 24 = 120.
        int cellCenterX = col * cellW + (cellW >> 1);
        int cellCenterY = row * cellH + (cellH >> 1) + boardTop;
        // Screen y grows downward, so up is a step of -1; entries are appended in the order up,
        // down, left, right.
        if (up != 0) {
            pathData[0][pathCount] = cellCenterX;
            pathData[1][pathCount] = cellCenterY;
            pathData[2][pathCount] = 0;
            pathData[3][pathCount] = -1;
            ++pathCount;
        }
        if (down != 0) {
            pathData[0][pathCount] = cellCenterX;
            pathData[1][pathCount] = cellCenterY;
            pathData[2][pathCount] = 0;
            pathData[3][pathCount] = 1;
            ++pathCount;
        }
        if (left != 0) {
            pathData[0][pathCount] = cellCenterX;
            pathData[1][pathCount] = cellCenterY;
            pathData[2][pathCount] = -1;
            pathData[3][pathCount] = 0;
            ++pathCount;
        }
        if (right != 0) {
            pathData[0][pathCount] = cellCenterX;
            pathData[1][pathCount] = cellCenterY;
            pathData[2][pathCount] = 1;
            pathData[3][pathCount] = 0;
            ++pathCount;
        }
    }

    /**
     * Loads the level table, builds menus and sprites, derives the whole layout from screen size
     * and sprite frames, then either restores the saved session or sets up the start level and
     * enters play state 1.
     */
    @Override
    public final void commit() {
        // The start hint is shown the first time only, since the flag is cleared here.
        if (Game.world.pendingStart) {
            Game.world.pendingStart = false;
            Game.dialogs.showHint(Strings.hintStart);
        }
        MiniGame.totalScore = 0;
        MiniGame.scoreAtStart = 0;
        // Keys used: startFromLevel, LevelsCount, ClicksCount<n>, and "<level>|<row>" lists with
        // at least five integers each.
        IniReader config = IniReader.load("mini_2.cfg", '=');
        MiniGame.startLevel = Integer.parseInt(config.get("startFromLevel"));
        MiniGame.levelCount = Integer.parseInt(config.get("LevelsCount"));
        MiniGame.clicksPerLevel = new int[MiniGame.levelCount];
        levelLayouts = new byte[MiniGame.levelCount][6][5];
        for (int level = 0; level < MiniGame.levelCount; ++level) {
            MiniGame.clicksPerLevel[level] = Integer.parseInt(config.get("ClicksCount" + (level + 1)));
            for (int row = 0; row < 6; ++row) {
                // Row keys are 1-based, e.g. "3|2" is row 2 of level 3.
                String[] cells = IniReader.parseList(config.get("" + (level + 1) + "|" + (row + 1)));
                for (int col = 0; col < 5; ++col) {
                    levelLayouts[level][row][col] = (byte)Integer.parseInt(cells[col]);
                }
            }
        }
        MiniGame.currentLevel = MiniGame.startLevel;
        // Resume sends action 1 and Help sends action 11 to handleEvent.
        pauseMenu = new Menu(this);
        pauseMenu.addItem(Strings.menuResume, 1);
        pauseMenu.addItem(Strings.menuHelp, 11);
        pauseMenu.showOverlay(Strings.menuExit, 43, 10);
        boardSprite = new Sprite("mini1_gui_minigame.bin", "mini1_gui_minigame.png");
        heroSprite = new Sprite("mini2_hero.bin", "mini2_hero.png");
        MiniGame.borderW = boardSprite.getFrameBounds(3).width;
        mapImage = (Image)ResourceCache.getFile("mini2_map.png");
        MiniGame.finishText = WrappedText.fromId(Strings.textAllLevelsDone);
        MiniGame.timeCaption = WrappedText.fromId(Strings.captionTime);
        MiniGame.levelCaption = WrappedText.fromId(Strings.captionLevel);
        MiniGame.scoreCaption = WrappedText.fromId(Strings.captionScore);
        MiniGame.movesCaption = WrappedText.fromId(Strings.captionMoves);
        MiniGame.gameOverText = WrappedText.fromId(Strings.textGameOver);
        MiniGame.boardTop = boardSprite.getFrameBounds(0).height;
        // Board cells split the width into five and the height left between the two bars into six,
        // e.g. a 240x320 screen with boardTop 40 gives 48 by 40.
        MiniGame.cellW = Settings.screenRect.width / 5;
        MiniGame.cellH = (Settings.screenRect.height - (MiniGame.boardTop << 1)) / 6;
        // The cursor side is the smaller cell side minus an eighth, e.g. min(48, 40) = 40, minus 5
        // gives 35; both fields get that value.
        if (MiniGame.cellH > MiniGame.cellW) {
            MiniGame.boardCellW = MiniGame.cellW;
        } else {
            MiniGame.boardCellW = MiniGame.cellH;
        }
        MiniGame.boardCellH = MiniGame.boardCellW -= MiniGame.boardCellW >> 3;
        MiniGame.lineWidth = 2;
        // Shift binds looser than subtraction, so this is (cellW - boardCellW) / 2, centring the
        // cursor: (48 - 35) / 2 = 6.
        MiniGame.gridOffsetX = MiniGame.cellW - MiniGame.boardCellW >> 1;
        MiniGame.gridOffsetY = MiniGame.cellH - MiniGame.boardCellH >> 1;
        MiniGame.topTileWidth = boardSprite.getFrameBounds(0).width;
        MiniGame.topTileCount = Settings.screenRect.width / MiniGame.topTileWidth + 1;
        MiniGame.sideTileWidth = boardSprite.getFrameBounds(1).width;
        MiniGame.sideTileCount = Settings.screenRect.width / MiniGame.sideTileWidth + 1;
        MiniGame.cornerH = boardSprite.getFrameBounds(12).height;
        MiniGame.cornerW = boardSprite.getFrameBounds(12).width;
        // panelY = (bar height - corner height) / 2 and panelX is twice that, e.g. (40 - 30) / 2
        // gives 5 and 10; panelW is screen width less 2 * panelY.
        panelX = MiniGame.panelY = boardSprite.getFrameBounds(0).height - MiniGame.cornerH >> 1;
        MiniGame.panelX <<= 1;
        MiniGame.panelW = Settings.screenRect.width - (MiniGame.panelY << 1);
        MiniGame.ornamentW = boardSprite.getFrameBounds(13).width;
        MiniGame.ornamentY = boardSprite.getFrameBounds(0).height >> 1;
        MiniGame.hintY = boardSprite.getFrameBounds(0).height >> 1;
        MiniGame.centerX = Settings.screenRect.width >> 1;
        mapHeight = mapImage.getHeight();
        mapWidth = mapImage.getWidth();
        // Background tiles per axis, one extra to cover any remainder.
        mapTilesX = 1 + Settings.screenRect.width / mapWidth;
        mapTilesY = 1 + Settings.screenRect.height / mapHeight;
        // The restore branch recomputes the labels and positions that setupLevel would, but keeps
        // the loaded board and heroes.
        if (MiniGame.hasSavedGame) {
            this.loadGame();
            // Taken after loading, so the payout counts only points earned since this session
            // began.
            MiniGame.scoreAtStart = MiniGame.totalScore;
            exitArea = boardSprite.getFrameBounds(8);
            heroSprite.frameIndex = 39;
            heroSprite.transform = 0;
            MiniGame.levelLabel = WrappedText.fromIntCached(MiniGame.currentLevel);
            MiniGame.movesLabel = WrappedText.fromIntCached(MiniGame.movesLeft);
            MiniGame.scoreLabel = WrappedText.fromIntCached(MiniGame.totalScore);
            MiniGame.labelY = MiniGame.boardTop - MiniGame.levelLabel.getHeight() >> 1;
            MiniGame.levelLabelX = panelX + MiniGame.cornerW - (MiniGame.levelLabel.getLineWidth(0) >> 1);
            MiniGame.movesLabelX = MiniGame.panelW - MiniGame.cornerW - (MiniGame.ornamentW >> 1);
        } else {
            MiniGame.setupLevel();
        }
        this.jumpTo(1);
    }

    /**
     * Resets per-level state for currentLevel, copies its layout into board, creates one sprite
     * per hero cell with the animation for its stage, and puts the keyboard cursor on the first
     * hero. Needs commit to have loaded layouts and sprites first.
     */
    private static void setupLevel() {
        int col;
        int row;
        outOfMoves = false;
        heroCount = 0;
        elapsedMs = 0L;
        // The move budget comes from ClicksCount of this level.
        movesLeft = clicksPerLevel[currentLevel - 1];
        pathCount = 0;
        lastMoveTime = 0L;
        heroCount = 0;
        pathSlots = 0;
        resolving = false;
        cascading = false;
        boardDirty = false;
        showPathFx = false;
        fxStartTime = 0L;
        // Placeholder until paintContents sizes the arrays to the board.
        pathData = new int[4][1];
        exitArea = boardSprite.getFrameBounds(8);
        // The shared sprite used to draw every ray, fixed on frame 39.
        heroSprite.frameIndex = 39;
        heroSprite.transform = 0;
        levelLabel = WrappedText.fromIntCached(currentLevel);
        movesLabel = WrappedText.fromIntCached(movesLeft);
        scoreLabel = WrappedText.fromIntCached(totalScore);
        // Shift binds looser than subtraction, so this centres the label vertically in the top
        // bar.
        labelY = boardTop - levelLabel.getHeight() >> 1;
        levelLabelX = panelX + cornerW - (levelLabel.getLineWidth(0) >> 1);
        movesLabelX = panelW - cornerW - (ornamentW >> 1);
        // The first pass counts cells 1 to 4 to size the hero arrays; other codes have no sprite.
        for (row = 0; row < 6; ++row) {
            for (col = 0; col < 5; ++col) {
                board[row][col] = levelLayouts[currentLevel - 1][row][col];
                nextBoard[row][col] = 0;
                if (board[row][col] <= 0 || board[row][col] > 4) continue;
                ++heroCount;
            }
        }
        heroes = new Sprite[heroCount];
        heroCells = new int[heroCount];
        heroCount = 0;
        for (row = 0; row < 6; ++row) {
            for (col = 0; col < 5; ++col) {
                byte cell = board[row][col];
                // shownBoard matches board here, so the first paint sees no change and plays no
                // rays.
                shownBoard[row][col] = cell;
                if (cell <= 0 || cell > 4) continue;
                MiniGame.heroes[heroCount] = new Sprite("mini2_hero.bin", "mini2_hero.png");
                Sprite he = MiniGame.heroes[heroCount];
                he.position.x = col * cellW + (cellW >> 1);
                he.position.y = boardTop + row * cellH + (cellH >> 1);
                he.transform = 0;
                heroCells[heroCount] = row * 5 + col;
                // Stages 1, 2 and 3 map to animations 6, 5 and 4, advanced by a random offset and
                // stopped so heroes differ; stage 4 keeps playing animation 0, which onUpdate then
                // cycles through the idle set.
                if (cell == 1) {
                    he.playAnimation(6);
                    he.update(Game.randomInt(1000));
                    he.stop();
                } else if (cell == 2) {
                    he.playAnimation(5);
                    he.update(Game.randomInt(1000));
                    he.stop();
                } else if (cell == 3) {
                    he.playAnimation(4);
                    he.update(Game.randomInt(1000));
                    he.stop();
                } else if (cell == 4) {
                    he.playAnimation(0);
                    he.update(Game.randomInt(1000));
                }
                ++heroCount;
            }
        }
        // The tap hint fires once, and only when some hero is still below stage 4.
        if (Game.world.pendingTutorial) {
            for (int i = 0; i < heroCount; ++i) {
                if (heroes[i].animationIndex < 4 || heroes[i].animationIndex > 6) continue;
                Game.world.pendingTutorial = false;
                Game.dialogs.showHint(Strings.hintTapHeroes);
                break;
            }
        }
        // Decodes the first hero's index, e.g. 13 gives row 2 and column 3; a level must have at
        // least one hero.
        heroRow = heroCells[0] / 5;
        heroCol = heroCells[0] - heroRow * 5;
    }

    /**
     * Dispatches on the current screen: state 1 runs input, moves and the cascade; the other
     * states only tick their panel.
     */
    @Override
    protected final void onUpdate(long deltaMs) {
        int ci;
        if (super.currentValue == 1) {
            MiniGame.elapsedMs += deltaMs;
            for (byte i = 0; i < heroCount; ++i) {
                Sprite he = heroes[i];
                he.update(deltaMs);
                // A finished burst animation hides the sprite by clearing both indices.
                if (he.animationIndex == 3 && he.isFinished()) {
                    he.animationIndex = -1;
                    he.frameIndex = -1;
                }
                // When an idle animation 0 to 2 ends, the next is chosen: a roll up to 30 gives 1,
                // 31 to 35 gives 2, otherwise 0.
                if (he.animationIndex < 0 || he.animationIndex > 2 || !he.isFinished()) continue;
                int n = Game.randomInt(100);
                int anim = n <= 30 ? 1 : (n <= 35 ? 2 : 0);
                he.playAnimation(anim);
            }
            // No input is read once movesLeft is zero, so the board and the exit button both stop
            // reacting.
            if (Input.pointerDown.pressed && Settings.hasPointerInput && movesLeft != 0) {
                int x = Input.pointerDown.point.x;
                int y = Input.pointerDown.point.y;
                if (y > boardTop && y < Settings.screenRect.height - boardTop) {
                    // Taps on the board are dropped while a cascade runs.
                    if (!resolving) {
                        // The pixels that the rounded-down cell size leaves over belong to the last
                        // row and column.
                        targetRow = Math.min((y - boardTop) / cellH, 5);
                        targetCol = Math.min(x / cellW, 4);
                        moveQueued = true;
                    }
                } else if (x >= 0 + exitArea.x && x < 0 + exitArea.x + exitArea.width && y >= Settings.screenRect.height + exitArea.y && y < Settings.screenRect.height + exitArea.y + exitArea.height) {
                    this.setTarget(5);
                }
                Input.pointerDown.consume();
            } else if (Input.anyKeyPressed && !Settings.hasPointerInput && movesLeft != 0) {
                if (!resolving) {
                    int stepRow;
                    // Fire queues a move on the cursor cell; direction keys only move the cursor.
                    if (Input.fireHeld) {
                        targetCol = heroCol;
                        targetRow = heroRow;
                        moveQueued = true;
                    } else if (Input.downHeld) {
                        stepRow = heroRow + 1;
                        while (stepRow < 6) {
                            if (board[stepRow][heroCol] != 0) {
                                heroRow = stepRow;
                                break;
                            }
                            ++stepRow;
                        }
                    } else if (Input.upHeld) {
                        stepRow = heroRow - 1;
                        while (stepRow >= 0) {
                            if (board[stepRow][heroCol] != 0) {
                                heroRow = stepRow;
                                break;
                            }
                            --stepRow;
                        }
                    } else if (Input.rightHeld) {
                        stepRow = heroCol + 1;
                        while (stepRow < 5) {
                            if (board[heroRow][stepRow] != 0) {
                                heroCol = stepRow;
                                break;
                            }
                            ++stepRow;
                        }
                    } else if (Input.leftHeld) {
                        stepRow = heroCol - 1;
                        while (stepRow >= 0) {
                            if (board[heroRow][stepRow] != 0) {
                                heroCol = stepRow;
                                break;
                            }
                            --stepRow;
                        }
                    }
                }
                if (Input.selectHeld) {
                    this.setTarget(5);
                }
                Input.clearKeyStates();
            }
            if (moveQueued) {
                // A stage 1 to 3 hero rises by one and costs a move; tapping an empty or
                // travelling cell does nothing and costs nothing.
                if ((ci = board[targetRow][targetCol]) > 0 && ci <= 3) {
                    board[targetRow][targetCol] = (byte)(ci + 1);
                    boardDirty = true;
                    movesLeft = (byte)(movesLeft - 1);
                    movesLabel = WrappedText.fromIntCached(movesLeft);
                    // Running out on a plain raise ends the level at once, as no cascade can
                    // follow.
                    if (movesLeft == 0) {
                        finishTime = elapsedMs;
                        outOfMoves = true;
                    }
                } else if (ci == 4) {
                    board[targetRow][targetCol] = -16;
                    showPathFx = true;
                    boardDirty = true;
                    resolving = true;
                    cascading = true;
                    lastMoveTime = elapsedMs;
                    // If this was the last move, the loss check waits until the cascade ends,
                    // since the cascade may still clear the board.
                    movesLabel = WrappedText.fromIntCached(--movesLeft);
                    ResourceCache.soundPlayer.play(Strings.soundBurst, 1);
                    Midlet.vibrate(400);
                }
                moveQueued = false;
            }
            if (resolving) {
                // Compute phase: nextBoard starts as a copy of board, each negative cell is
                // cleared there and pushes into its neighbours, and resolving stays true only if
                // some negative cell was found.
                if (cascading) {
                    for (int row = 0; row < 6; ++row) {
                        for (int c = 0; c < 5; ++c) {
                            nextBoard[row][c] = board[row][c];
                        }
                    }
                    resolving = false;
                    for (int r = 0; r < 6; ++r) {
                        for (int c = 0; c < 5; ++c) {
                            if (board[r][c] >= 0) continue;
                            resolving = true;
                            int ptCol = c;
                            int ptRow = r;
                            int ptUp = 0;
                            int ptDown = 0;
                            int ptLeft = 0;
                            int ptRight = 0;
                            if ((ci = board[ptRow][ptCol]) == -16) {
                                ptUp = 1;
                                ptDown = 1;
                                ptLeft = 1;
                                ptRight = 1;
                                // Plays the burst sound once per burst cell per step.
                                ResourceCache.soundPlayer.play(Strings.soundBurst, 1);
                            } else if (ci >= -15 && ci < 0) {
                                byte code = (byte)(0 - ci);
                                ptUp = (code & 8) == 0 ? 0 : 1;
                                ptDown = (code & 4) == 0 ? 0 : 1;
                                ptLeft = (code & 2) == 0 ? 0 : 1;
                                ptRight = (code & 1) == 0 ? 0 : 1;
                            }
                            nextBoard[ptRow][ptCol] = 0;
                            // For the upper neighbour, stages 1 to 3 rise, stage 4 bursts, and any
                            // other code except -16 gains the up bit by subtracting 8, e.g. 0
                            // becomes -8 and -2 becomes -10; rays leaving the grid vanish.
                            if (ptUp != 0 && ptRow - 1 >= 0) {
                                // It reads nextBoard, so effects from cells handled earlier in
                                // this pass add up.
                                ci = nextBoard[ptRow - 1][ptCol];
                                if (ci > 0 && ci <= 3) {
                                    nextBoard[ptRow - 1][ptCol] = (byte)(ci + 1);
                                } else if (ci == 4) {
                                    nextBoard[ptRow - 1][ptCol] = -16;
                                } else if (ci <= 0 && ci != -16) {
                                    nextBoard[ptRow - 1][ptCol] = (byte)(ci - 8);
                                }
                            }
                            // The same rule for the lower neighbour, with bit 4.
                            if (ptDown != 0 && ptRow + 1 < 6) {
                                ci = nextBoard[ptRow + 1][ptCol];
                                if (ci > 0 && ci <= 3) {
                                    nextBoard[ptRow + 1][ptCol] = (byte)(ci + 1);
                                } else if (ci == 4) {
                                    nextBoard[ptRow + 1][ptCol] = -16;
                                } else if (ci <= 0 && ci != -16) {
                                    nextBoard[ptRow + 1][ptCol] = (byte)(ci - 4);
                                }
                            }
                            // The same rule for the left neighbour, with bit 2.
                            if (ptLeft != 0 && ptCol - 1 >= 0) {
                                ci = nextBoard[ptRow][ptCol - 1];
                                if (ci > 0 && ci <= 3) {
                                    nextBoard[ptRow][ptCol - 1] = (byte)(ci + 1);
                                } else if (ci == 4) {
                                    nextBoard[ptRow][ptCol - 1] = -16;
                                } else if (ci <= 0 && ci != -16) {
                                    nextBoard[ptRow][ptCol - 1] = (byte)(ci - 2);
                                }
                            }
                            // The same rule for the right neighbour, with bit 1.
                            if (ptRight != 0 && ptCol + 1 < 5) {
                                ci = nextBoard[ptRow][ptCol + 1];
                                if (ci > 0 && ci <= 3) {
                                    nextBoard[ptRow][ptCol + 1] = (byte)(ci + 1);
                                } else if (ci == 4) {
                                    nextBoard[ptRow][ptCol + 1] = -16;
                                } else if (ci <= 0 && ci != -16) {
                                    nextBoard[ptRow][ptCol + 1] = (byte)(ci - 1);
                                }
                            }
                        }
                    }
                    // Rays stop drawing once a step finds nothing negative.
                    if (!resolving) {
                        showPathFx = false;
                    }
                    // After a cascade the keyboard cursor moves to the nearest hero that still has
                    // a non-empty cell by row plus column distance; 11 exceeds the largest
                    // distance of 9 on this board, the search stops early at distance 1, and with
                    // no hero left the cursor ends at (0, 0).
                    if (!Settings.hasPointerInput && !resolving) {
                        int stepCol = 0;
                        int stepRow = 0;
                        int bestDist = 11;
                        for (ci = 0; ci < heroCount; ++ci) {
                            int c = heroCells[ci];
                            int r = c / 5;
                            c %= 5;
                            if (board[r][c] == 0) continue;
                            int dist = Math.abs(heroCol - c) + Math.abs(heroRow - r);
                            if (dist < bestDist) {
                                bestDist = dist;
                                stepCol = c;
                                stepRow = r;
                            }
                            if (bestDist - 1 != 0) continue;
                            break;
                        }
                        heroCol = stepCol;
                        heroRow = stepRow;
                    }
                    // Waits for the commit phase below.
                    cascading = false;
                }
                // Commit phase, 300 ms after the last step: nextBoard becomes the board, levelWon
                // holds only if every cell is zero, and cascading asks for the next step on the
                // following frame.
                if (resolving && !cascading && MiniGame.elapsedMs - lastMoveTime > 300L) {
                    levelWon = true;
                    cascading = true;
                    lastMoveTime = elapsedMs;
                    for (int r = 0; r < 6; ++r) {
                        for (int c = 0; c < 5; ++c) {
                            board[r][c] = nextBoard[r][c];
                            if (board[r][c] == 0) continue;
                            levelWon = false;
                        }
                    }
                    boardDirty = true;
                }
            }
            // A loss is recorded only after the cascade settles without a win; the outOfMoves
            // check keeps finishTime from moving each frame.
            if (!resolving && movesLeft == 0 && !levelWon && !outOfMoves) {
                outOfMoves = true;
                finishTime = elapsedMs;
            } else if (levelWon) {
                levelWon = false;
                movesUsed = clicksPerLevel[currentLevel - 1] - movesLeft;
                // Bonus per level, e.g. level 3 in 25 s: (1 + 0) * (1000 / 30) / 10 = 33 / 10 = 3;
                // the multiplier grows only from level 20.
                int bonus = (int)((1 + currentLevel / 20) * (1000L / (5L + elapsedMs / 1000L)) / 10L);
                bonusLabel = new WrappedText();
                bonusLabel = WrappedText.fromIntCached(bonus);
                totalScore += bonus;
                usedLabel = WrappedText.fromIntCached(movesUsed);
                timeLabel = new WrappedText("" + elapsedMs / 1000L + " c.");
                // Built by string concatenation of the caption text and the level text.
                dialogTitle = new WrappedText("" + levelCaption + " " + levelLabel);
                ResourceCache.soundPlayer.play(Strings.soundWin, 1);
                // Switches to the result screen, whose Next button sends action 6.
                this.setTarget(3);
                dialog = new MenuPanel(this, dialogTitle);
                dialog.addItem(new SliderLabels(timeCaption, timeLabel));
                dialog.addItem(new SliderLabels(movesCaption, usedLabel));
                dialog.addItem(new SliderLabels(scoreCaption, bonusLabel));
                new WrappedText(Strings.buttonOk);
                dialog.addItem(new FlashButton(new WrappedText(Strings.buttonNext), 6));
            }
            // The game-over panel appears 1000 ms after the last move; its OK retries with action
            // 7 and Exit leaves with action 8.
            if (outOfMoves && elapsedMs - finishTime > 1000L) {
                ResourceCache.soundPlayer.play(Strings.soundLose, 1);
                this.setTarget(2);
                menu = new ActionPanel(this, 0);
                menu.setHeader(gameOverText);
                menu.attachLeft(WrappedText.fromId(Strings.buttonOk), 7);
                menu.attachRight(WrappedText.fromId(Strings.buttonExit), 8);
            }
        } else if (super.currentValue == 3) {
            dialog.tick(deltaMs);
        } else if (super.currentValue == 8) {
            menu.update(deltaMs);
        } else if (super.currentValue == 5) {
            pauseMenu.tick(deltaMs);
        } else if (super.currentValue == 2) {
            // The game-over hint is shown once, on the first frame the flag is still set.
            if (Game.world.pendingGameOverHint) {
                Game.world.pendingGameOverHint = false;
                Game.dialogs.showHint(Strings.hintGameOver);
            }
            menu.update(deltaMs);
        } else if (super.currentValue == 6) {
            // While super.changed is set, the unlock panel is built before ticking: Later sends
            // action 4, OK sends action 5, and the price is 99 in currency 2.
            if (super.changed) {
                Game.unlockPanel = new MenuPanel(this, WrappedText.fromId(Strings.titleUnlockLevels));
                Game.unlockPanel.showOverlay(Strings.buttonLater, 42, 4);
                WrappedText title = new WrappedText(null, "currency.bin");
                title.append(WrappedText.fromId(Strings.CURRENCY_TITLE));
                title.append(SmsShop.getInstance().formatPrice(99, 2));
                Game.unlockLabel = new ItemLabel(title, 1);
                Game.unlockPanel.addItem(Game.unlockLabel);
                Game.unlockOkButton = new MenuButton(WrappedText.fromId(Strings.buttonOk), WrappedText.fromId(Strings.buttonOk), 5);
                Game.unlockPanel.addItem(Game.unlockOkButton);
            }
            Game.unlockPanel.tick(deltaMs);
        } else if (super.currentValue == 7) {
            menu.update(deltaMs);
        }
    }

    /**
     * In play, draws the background, rebuilds ray entries when the board changed, moves rays along
     * their timeline, then draws the cursor, heroes, bars and labels. States 2 and 7 repeat the
     * still scene without rays or cursor under their menu.
     */
    @Override
    protected final void paintContents(Graphics g) {
        if (super.currentValue == 1) {
            int col;
            byte i;
            int x;
            int y;
            // Tiles the background image from the top-left corner.
            for (y = 0; y < MiniGame.mapTilesY; ++y) {
                for (x = 0; x < mapTilesX; ++x) {
                    g.drawRegion(mapImage, 0, 0, mapWidth, mapHeight, 0, x * mapWidth, y * mapHeight, 0);
                }
            }
            int row;
            // Rebuild sizing: four slots per negative cell, since a mask has at most four
            // directions, so pathCount never exceeds pathSlots.
            if (MiniGame.boardDirty) {
                MiniGame.pathSlots = 0;
                MiniGame.pathCount = (byte)0;
                for (row = 0; row < 6; ++row) {
                    for (col = 0; col < 5; ++col) {
                        if (board[row][col] >= 0) continue;
                        MiniGame.pathSlots += 4;
                    }
                }
                MiniGame.pathData = new int[4][MiniGame.pathSlots];
                MiniGame.pathDone = new boolean[MiniGame.pathSlots];
                for (row = 0; row < 6; ++row) {
                    for (col = 0; col < 5; ++col) {
                        byte cell = board[row][col];
                        // Only cells that changed since the last rebuild produce animation changes
                        // or rays.
                        if (shownBoard[row][col] - cell == 0) continue;
                        int cellIndex = row * 5 + col;
                        for (i = 0; i < heroCount; ++i) {
                            // Finds the hero on this cell: a burst plays animation 3 and adds four
                            // pre-marked rays, and stages 2 to 4 switch to the animation
                            // setupLevel uses for them.
                            if (heroCells[i] != cellIndex) continue;
                            switch (cell) {
                                case -16: {
                                    heroes[i].playAnimation(3);
                                    MiniGame.addPathDirs(cell, (short)row, (short)col);
                                    break;
                                }
                                case 2: {
                                    heroes[i].animationIndex = 5;
                                    break;
                                }
                                case 3: {
                                    heroes[i].animationIndex = 4;
                                    break;
                                }
                                case 4: {
                                    heroes[i].animationIndex = 0;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        // Travelling masks add one entry per set bit; -16 is excluded because
                        // bursts were handled with their hero.
                        if (cell > -16 && cell < 0) {
                            MiniGame.addPathDirs(cell, (short)row, (short)col);
                        }
                        shownBoard[row][col] = cell;
                        fxStartTime = elapsedMs;
                    }
                }
                boardDirty = false;
            }
            // progress runs 0 to 1 over 300 ms, the same as a cascade step, so a ray covers one
            // cell per step; the late timeline starts 50 ms in and ends at the same point, e.g. at
            // 150 ms with cellW 48, offsets are 24 and 19.
            if (MiniGame.showPathFx) {
                float progress = (float)(MiniGame.elapsedMs - MiniGame.fxStartTime) / 300.0f;
                float progressLate = (float)(MiniGame.elapsedMs - MiniGame.fxStartTime - 50L) / 250.0f;
                x = (int)((float)MiniGame.cellW * progress);
                int xLate = (int)((float)MiniGame.cellW * progressLate);
                y = (int)((float)MiniGame.cellH * progress);
                int yLate = (int)((float)MiniGame.cellH * progressLate);
                for (int index = 0; index < MiniGame.pathCount; ++index) {
                    // For the first 50 ms the late progress is negative, so rays born from a burst
                    // are held back.
                    if (pathDone[index]) {
                        if (MiniGame.elapsedMs - lastMoveTime < 50L) continue;
                        heroSprite.position.x = pathData[0][index] + xLate * pathData[2][index];
                        heroSprite.position.y = pathData[1][index] + yLate * pathData[3][index];
                        heroSprite.draw(g);
                        continue;
                    }
                    heroSprite.position.x = pathData[0][index] + x * pathData[2][index];
                    heroSprite.position.y = pathData[1][index] + y * pathData[3][index];
                    heroSprite.draw(g);
                }
            }
            // The keyboard cursor is four corner pieces of frame 3, placed with transforms 0, 6, 5
            // and 3 and pulled in one pixel, plus four bars lineWidth thick between them, inset by
            // borderW.
            if (!Settings.hasPointerInput && !MiniGame.resolving) {
                int curCol = MiniGame.heroCol;
                int curRow = MiniGame.heroRow;
                int curX = curCol * cellW + MiniGame.gridOffsetX;
                int curY = curRow * cellH + MiniGame.gridOffsetY + boardTop;
                boardSprite.frameIndex = 3;
                boardSprite.transform = 0;
                boardSprite.position.x = curX;
                boardSprite.position.y = curY;
                boardSprite.draw(g);
                boardSprite.transform = 6;
                boardSprite.position.y = curY + MiniGame.boardCellH - 1;
                boardSprite.draw(g);
                boardSprite.transform = 5;
                boardSprite.position.x = curX + MiniGame.boardCellW - 1;
                boardSprite.position.y = curY;
                boardSprite.draw(g);
                boardSprite.transform = 3;
                boardSprite.position.y = curY + MiniGame.boardCellH - 1;
                boardSprite.draw(g);
                g.setColor(16777215);
                g.fillRect(curX + MiniGame.borderW, curY, MiniGame.boardCellW - (MiniGame.borderW << 1), MiniGame.lineWidth);
                g.fillRect(curX + MiniGame.boardCellW - MiniGame.lineWidth, curY + MiniGame.borderW, MiniGame.lineWidth, MiniGame.boardCellH - (MiniGame.borderW << 1));
                g.fillRect(curX + MiniGame.borderW, curY + MiniGame.boardCellH - MiniGame.lineWidth, MiniGame.boardCellW - (MiniGame.borderW << 1), MiniGame.lineWidth);
                g.fillRect(curX, curY + MiniGame.borderW, MiniGame.lineWidth, MiniGame.boardCellH - (MiniGame.borderW << 1));
            }
            // Heroes are drawn after rays and cursor, so they cover them.
            for (i = 0; i < heroCount; ++i) {
                heroes[i].draw(g);
            }
            MiniGame.drawBoard(g);
            levelLabel.draw(g, levelLabelX, labelY, 1);
            movesLabel.draw(g, movesLabelX, labelY, 1);
            scoreLabel.draw(g, centerX, labelY, 1);
        } else if (super.currentValue == 3) {
            dialog.paint(g);
        } else if (super.currentValue == 5) {
            BackgroundPainter.fillBackground(g);
            pauseMenu.paint(g);
        } else if (super.currentValue == 8) {
            BackgroundPainter.fillBackground(g);
            menu.paint(g);
        } else if (super.currentValue == 2) {
            byte i;
            int x;
            int y;
            for (y = 0; y < MiniGame.mapTilesY; ++y) {
                for (x = 0; x < mapTilesX; ++x) {
                    g.drawRegion(mapImage, 0, 0, mapWidth, mapHeight, 0, x * mapWidth, y * mapHeight, 0);
                }
            }
            for (i = 0; i < heroCount; ++i) {
                heroes[i].draw(g);
            }
            MiniGame.drawBoard(g);
            levelLabel.draw(g, levelLabelX, labelY, 1);
            movesLabel.draw(g, movesLabelX, labelY, 1);
            scoreLabel.draw(g, centerX, labelY, 1);
            BackgroundPainter.fillPattern(g);
            menu.paint(g);
        } else if (super.currentValue == 6) {
            BackgroundPainter.fillBackground(g);
            Game.unlockPanel.paint(g);
        } else if (super.currentValue == 7) {
            int x;
            byte i;
            int y;
            for (y = 0; y < MiniGame.mapTilesY; ++y) {
                for (x = 0; x < mapTilesX; ++x) {
                    g.drawRegion(mapImage, 0, 0, mapWidth, mapHeight, 0, x * mapWidth, y * mapHeight, 0);
                }
            }
            for (i = 0; i < heroCount; ++i) {
                heroes[i].draw(g);
            }
            MiniGame.drawBoard(g);
            levelLabel.draw(g, levelLabelX, labelY, 1);
            movesLabel.draw(g, movesLabelX, labelY, 1);
            scoreLabel.draw(g, centerX, labelY, 1);
            BackgroundPainter.fillPattern(g);
            menu.paint(g);
        }
    }

    @Override
    public final void pause() {
        // Only play pauses: a dialog stays up, since resuming from it would show the emptied board.
        if (super.currentValue != 1) {
            return;
        }
        this.setTarget(5);
    }

    /**
     * Opens the store without creating it, reads record 1 through XorInputStream keyed by
     * Settings.resKey, and decodes it with readState. Any failure, including a missing store, sets
     * inProgress false; fields read before the failure keep their new values.
     */
    public final void loadGame() {
        RecordStore store = null;
        ByteArrayInputStream rawStream = null;
        DataInputStream stream = null;
        try {
            store = RecordStore.openRecordStore("rmsMiniGame2", false);
            byte[] data = store.getRecord(1);
            rawStream = new ByteArrayInputStream(data);
            stream = new DataInputStream(new XorInputStream(rawStream, Settings.resKey));
            MiniGame.readState(stream);
        }
        catch (Exception e) {
            inProgress = false;
        }
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception e) {
                inProgress = false;
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Exception e) {
                inProgress = false;
            }
            try {
                if (rawStream != null) {
                    rawStream.close();
                }
            }
            catch (Exception e) {
                inProgress = false;
            }
            System.gc();
        }
    }

    /**
     * Reads fields in exactly the order writeState writes them; any change to one needs the same
     * change to the other. Hero sprites are recreated and restored with readFrom.
     */
    private static void readState(DataInputStream stream) throws IOException {
        inProgress = stream.readBoolean();
        gameWon = stream.readBoolean();
        heroCol = stream.readInt();
        heroRow = stream.readInt();
        pathCount = stream.readByte();
        lastMoveTime = stream.readLong();
        elapsedMs = stream.readLong();
        totalScore = stream.readInt();
        heroCount = stream.readInt();
        pathSlots = stream.readInt();
        resolving = stream.readBoolean();
        cascading = stream.readBoolean();
        heroes = new Sprite[heroCount];
        heroCells = new int[heroCount];
        for (byte i = 0; i < heroCount; ++i) {
            // Cell indices 0 to 29 fit a byte.
            MiniGame.heroCells[i] = stream.readByte();
            MiniGame.heroes[i] = new Sprite("mini2_hero.bin", "mini2_hero.png");
            MiniGame.heroes[i].readFrom(stream);
        }
        boardDirty = stream.readBoolean();
        showPathFx = stream.readBoolean();
        fxStartTime = stream.readLong();
        currentLevel = stream.readByte();
        movesLeft = stream.readByte();
        // Arrays are sized to the saved capacity, but only pathCount entries follow in the stream.
        pathData = new int[4][pathSlots];
        pathDone = new boolean[pathSlots];
        for (byte i = 0; i < pathCount; ++i) {
            MiniGame.pathData[0][i] = stream.readInt();
            MiniGame.pathData[1][i] = stream.readInt();
            MiniGame.pathData[2][i] = stream.readInt();
            MiniGame.pathData[3][i] = stream.readInt();
            MiniGame.pathDone[i] = stream.readBoolean();
        }
        shownBoard = new byte[6][5];
        nextBoard = new byte[6][5];
        board = new byte[6][5];
        for (byte row = 0; row < 6; ++row) {
            for (byte col = 0; col < 5; ++col) {
                MiniGame.shownBoard[row][col] = stream.readByte();
                MiniGame.nextBoard[row][col] = stream.readByte();
                MiniGame.board[row][col] = stream.readByte();
            }
        }
    }

    /**
     * Serializes through EncryptingOutputStream keyed by Settings.resKey into memory, then writes
     * record 1 of the store, creating it if needed. setRecord fails while record 1 is absent, so
     * addRecord follows, and in a fresh store that first record gets id 1, the id loadGame reads.
     * Any failure becomes a RuntimeException.
     */
    private void saveGame() {
        ByteArrayOutputStream rawStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(new EncryptingOutputStream(rawStream, Settings.resKey));
        RecordStore store = null;
        try {
            MiniGame.writeState(stream);
            byte[] data = rawStream.toByteArray();
            store = RecordStore.openRecordStore("rmsMiniGame2", true);
            try {
                store.setRecord(1, data, 0, data.length);
            }
            catch (Exception e) {
                try {
                    store.addRecord(data, 0, data.length);
                }
                catch (Exception e2) {
                    throw new RuntimeException("Game.save: can't save to RMS.");
                }
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Game.save: can't save to RMS.");
        }
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception exception) {}
            try {
                stream.close();
            }
            catch (Exception exception) {}
            try {
                rawStream.close();
            }
            catch (Exception exception) {}
            System.gc();
        }
    }

    /**
     * Levels and moves are written as single bytes, so values above 127 would not round-trip.
     */
    private static void writeState(DataOutputStream stream) throws IOException {
        stream.writeBoolean(inProgress);
        stream.writeBoolean(gameWon);
        stream.writeInt(heroCol);
        stream.writeInt(heroRow);
        stream.writeByte(pathCount);
        stream.writeLong(lastMoveTime);
        stream.writeLong(elapsedMs);
        stream.writeInt(totalScore);
        stream.writeInt(heroCount);
        stream.writeInt(pathSlots);
        stream.writeBoolean(resolving);
        stream.writeBoolean(cascading);
        for (byte i = 0; i < heroCount; ++i) {
            stream.writeByte(heroCells[i]);
            heroes[i].writeTo(stream);
        }
        stream.writeBoolean(boardDirty);
        stream.writeBoolean(showPathFx);
        stream.writeLong(fxStartTime);
        stream.writeByte(currentLevel);
        stream.writeByte(movesLeft);
        for (byte i = 0; i < pathCount; ++i) {
            stream.writeInt(pathData[0][i]);
            stream.writeInt(pathData[1][i]);
            stream.writeInt(pathData[2][i]);
            stream.writeInt(pathData[3][i]);
            stream.writeBoolean(pathDone[i]);
        }
        for (byte row = 0; row < 6; ++row) {
            for (byte col = 0; col < 5; ++col) {
                stream.writeByte(shownBoard[row][col]);
                stream.writeByte(nextBoard[row][col]);
                stream.writeByte(board[row][col]);
            }
        }
    }

    /**
     * Action codes come from the panels built in this class; several actions change currentLevel,
     * save, or end the mini-game by setting finished.
     */
    @Override
    public final void handleEvent(Object target, int action) {
        switch (action) {
            // Resume from the pause menu.
            case 1: {
                this.setTarget(1);
                break;
            }
            // Restarts the current level.
            case 2: {
                MiniGame.setupLevel();
                this.setTarget(1);
                break;
            }
            case 11: {
                Game.dialogs.showHint(Strings.hintStart);
                Game.dialogs.showHint(Strings.hintTapHeroes);
                break;
            }
            // Save and leave. inProgress is set only while levels remain, because after the last
            // one currentLevel exceeds levelCount.
            case 3: {
                if (currentLevel <= levelCount) {
                    inProgress = true;
                }
                this.saveGame();
                Game.world.pendingReturn = true;
                super.finished = true;
                break;
            }
            case 4: {
                // "Later" replays the won level, so the next one stays behind the unlock, and leaves with the payout.
                MiniGame.setupLevel();
                inProgress = true;
                this.saveGame();
                this.handleEvent(null, 10);
                break;
            }
            case 5: {
                // Without enough funds a purchase starts and the unlock panel stays; otherwise 99
                // of currency 2 is deducted, the licence is set and the next level starts.
                if (!SmsShop.getInstance().canAfford(99, 2)) {
                    SmsShop.getInstance().startPurchase(99, 2);
                    break;
                }
                SmsShop.getInstance().addBalance(-99, 2);
                Game.world.hasShopLicense = true;
                ++MiniGame.currentLevel;
                MiniGame.setupLevel();
                this.setTarget(1);
                this.saveGame();
                break;
            }
            case 6: {
                // Levels 1 and 2 advance for free, so winning level 2 opens level 3, while winning
                // level 3 without the licence shows the unlock offer.
                if (Game.world.hasShopLicense || currentLevel <= 2) {
                    if (Game.world.bestLevel < currentLevel) {
                        Game.world.bestLevel = currentLevel;
                    }
                    // Passing the last level ends the run: the completion panel's OK sends action
                    // 9.
                    if (++currentLevel > levelCount) {
                        inProgress = false;
                        gameWon = true;
                        menu = new ActionPanel(this, 0);
                        menu.setHeader(finishText);
                        menu.attachLeft(WrappedText.fromId(Strings.buttonOk), 9);
                        this.saveGame();
                        this.setTarget(7);
                        break;
                    }
                    MiniGame.setupLevel();
                    this.setTarget(1);
                    break;
                }
                this.setTarget(6);
                break;
            }
            case 7: {
                // Retry after game over.
                MiniGame.setupLevel();
                this.setTarget(1);
                break;
            }
            case 8: {
                // Leave after game over; the session is stored as not in progress.
                inProgress = false;
                this.saveGame();
                Game.world.pendingReturn = true;
                super.finished = true;
                break;
            }
            case 9: {
                this.handleEvent(null, 10);
                break;
            }
            // Pays the session's gain into a balance capped at 1000, e.g. balance 950 and gain 80:
            // 1030 exceeds the cap, so only 50 is paid and the limit hint shows. Both branches
            // then open a panel whose OK sends action 3.
            case 10: {
                WrappedText label;
                if (Game.world.coinBalance < 1000) {
                    if (totalScore + Game.world.coinBalance - scoreAtStart > 1000) {
                        label = new WrappedText(Strings.textCoinsEarned, "currency.bin");
                        label.append(WrappedText.fromIntCached(1000 - Game.world.coinBalance));
                        label.append(new WrappedText(" &0"));
                        SmsShop.getInstance().addBalance(1000 - Game.world.coinBalance, 0);
                        menu = new ActionPanel(this, 0);
                        menu.setHeader(label);
                        menu.attachLeft(WrappedText.fromId(Strings.buttonOk), 3);
                        Game.world.coinBalance = 1000;
                        Game.dialogs.showHint(Strings.hintCoinLimit);
                    } else {
                        int value = totalScore - scoreAtStart;
                        // A negative gain is paid as zero.
                        if (value < 0) {
                            value = 0;
                        }
                        label = new WrappedText(Strings.textCoinsEarned, "currency.bin");
                        label.append(WrappedText.fromIntCached(value));
                        label.append(new WrappedText(" &0"));
                        SmsShop.getInstance().addBalance(value, 0);
                        Game.world.coinBalance += value;
                        menu = new ActionPanel(this, 0);
                        menu.setHeader(label);
                        menu.attachLeft(WrappedText.fromId(Strings.buttonOk), 3);
                    }
                    this.setTarget(8);
                    break;
                }
                // With the balance already at the cap nothing is paid and the game saves and
                // leaves at once.
                this.handleEvent(null, 3);
                break;
            }
        }
    }

    /**
     * Draws the top and bottom bars, the exit button at the bottom-left that onUpdate hit-tests,
     * and three panels behind the level, score and moves labels. Frame 12 is a panel corner, with
     * transform 2 giving its mirrored copy, and frame 13 is an ornament piece.
     */
    private static void drawBoard(Graphics g) {
        int index;
        boardSprite.frameIndex = 0;
        boardSprite.transform = 0;
        boardSprite.position.y = 0;
        for (index = 0; index < topTileCount; ++index) {
            boardSprite.position.x = topTileWidth * index;
            boardSprite.draw(g);
        }
        boardSprite.frameIndex = 1;
        boardSprite.transform = 0;
        boardSprite.position.y = Settings.screenRect.height;
        for (index = 0; index < sideTileCount; ++index) {
            boardSprite.position.x = sideTileWidth * index;
            boardSprite.draw(g);
        }
        boardSprite.frameIndex = 8;
        boardSprite.transform = 0;
        boardSprite.position.x = 0;
        boardSprite.position.y = Settings.screenRect.height;
        boardSprite.draw(g);
        // Left panel: a corner at panelX and a mirrored one 2 * cornerW to its right, around the
        // level label centred at panelX + cornerW.
        boardSprite.frameIndex = 12;
        boardSprite.position.x = panelX;
        boardSprite.position.y = panelY;
        boardSprite.transform = 0;
        boardSprite.draw(g);
        boardSprite.position.x = -1 + panelX + (MiniGame.cornerW << 1);
        boardSprite.transform = 2;
        boardSprite.draw(g);
        // Right panel: a mirrored corner at the right edge, two ornaments to its left and a plain
        // corner beyond them, around the moves label.
        boardSprite.frameIndex = 12;
        boardSprite.position.y = panelY;
        boardSprite.position.x = -1 + MiniGame.panelW;
        boardSprite.transform = 2;
        boardSprite.draw(g);
        boardSprite.frameIndex = 13;
        boardSprite.transform = 0;
        boardSprite.position.x = MiniGame.panelW - MiniGame.cornerW - MiniGame.ornamentW;
        boardSprite.draw(g);
        boardSprite.position.x = MiniGame.panelW - MiniGame.cornerW - (MiniGame.ornamentW << 1);
        boardSprite.draw(g);
        boardSprite.frameIndex = 12;
        boardSprite.position.x = MiniGame.panelW - (MiniGame.cornerW << 1) - (MiniGame.ornamentW << 1);
        boardSprite.transform = 0;
        boardSprite.draw(g);
        // Frame 11 sits on the right panel at ornamentY, a quarter corner width left of the
        // ornaments.
        boardSprite.frameIndex = 11;
        boardSprite.transform = 0;
        boardSprite.position.y = MiniGame.ornamentY;
        boardSprite.position.x = MiniGame.panelW - MiniGame.cornerW - (MiniGame.ornamentW << 1) - (MiniGame.cornerW >> 2);
        boardSprite.draw(g);
        // Centre panel: four ornaments around centerX, where the score label is drawn, flanked by
        // a plain and a mirrored corner.
        boardSprite.frameIndex = 13;
        boardSprite.transform = 0;
        boardSprite.position.y = MiniGame.panelY;
        boardSprite.position.x = MiniGame.centerX;
        boardSprite.draw(g);
        boardSprite.position.x = MiniGame.centerX - MiniGame.ornamentW;
        boardSprite.draw(g);
        boardSprite.position.x = MiniGame.centerX + MiniGame.ornamentW;
        boardSprite.draw(g);
        boardSprite.position.x = MiniGame.centerX - (MiniGame.ornamentW << 1);
        boardSprite.draw(g);
        boardSprite.frameIndex = 12;
        boardSprite.position.x = MiniGame.centerX - (MiniGame.ornamentW << 1) - MiniGame.cornerW;
        boardSprite.draw(g);
        boardSprite.position.x = -1 + MiniGame.centerX + (MiniGame.ornamentW << 1) + MiniGame.cornerW;
        boardSprite.transform = 2;
        boardSprite.draw(g);
        // Frame 10 is drawn at hintY over the left half of the centre ornaments.
        boardSprite.frameIndex = 10;
        boardSprite.position.y = MiniGame.hintY;
        boardSprite.position.x = MiniGame.centerX - (MiniGame.ornamentW << 1);
        boardSprite.draw(g);
    }
}
