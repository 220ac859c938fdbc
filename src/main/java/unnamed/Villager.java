/*
 * Represents one interactive map object whose behaviour is chosen by a numeric kind. The kind is
 * looked up from the sprite name and then refined by the sprite's animation. Each frame, onUpdate
 * places the sprite on screen from a grid position made of cells plus a fraction. It then handles
 * a press that lands inside the sprite on the selected layer and runs the kind's own logic:
 * falling, bouncing and dragging for kinds 0, 32 and 31, animation choice for others, and helper
 * timelines for kinds 51 and 50. paintContents and isClickable repeat the same position sync, and
 * isClickable repeats the same hit test. load and save must handle the same fields in the same
 * order. State is shared through Game: the world, the dog session's task and nextTask, and other
 * villagers fetched by kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * Extends Tweener and supplies its protected onUpdate and paintContents; the sprite constructor
 * ends with jumpTo(0).
 */
public final class Villager extends Tweener {

	/**
	 * Behaviour code: -1 from the no-argument constructor, set from Strings.typeTable by the
	 * sprite constructor, or read by load. Every per-kind branch in onUpdate and isClickable
	 * dispatches on it.
	 */
	public byte kind;
	
	/**
	 * When false, onUpdate, paintContents and isClickable return at once. The sprite constructor
	 * clears it for kinds in Strings.ignoredTypes, and tapping a kind 59 object clears it.
	 */
	public boolean active;
	/**
	 * Set once the play count for kind 0, 32 or 31 passes 200. A tap then opens that kind's offer
	 * scene instead of toggling dragging, and the worn-out animation is shown.
	 */
	public boolean wornOut;
	
	public Sprite sprite;
	/**
	 * Whole cells in x and y plus 16.16 fractions, where 65536 is one full cell; position.type is
	 * compared with Game.selectedLayer in hit tests.
	 */
	public AnimatedGridPosition position;
	
	/**
	 * Speed for the falling kinds, in 1/65536 of a cell per update; positive y moves down, the way
	 * gravity pushes it.
	 */
	public Vector2i velocity;
	
	/**
	 * Bounds of animation 0, captured at construction for kind 0; while dragged, their centre
	 * follows the camera point. The alt and third groups below hold the same state for kinds 32
	 * and 31.
	 */
	private Rect bounds;
	public boolean dragging;
	public boolean moved;
	public boolean hidden;
	/**
	 * Read every update of kind 0; a value above 200 sets wornOut.
	 */
	public int playCount;
	/**
	 * Copy of position from an earlier update, used to count how many updates in a row the
	 * position has not changed.
	 */
	private AnimatedGridPosition lastPosition;
	private int stuckCount;
	/**
	 * Set when a tap toggles dragging, and cleared once an ApproachAction has been queued after
	 * the object settles.
	 */
	public boolean pendingAction;
	
	private Rect altBounds;
	public boolean altDragging;
	public boolean altMoved;
	public boolean altHidden;
	public int altPlayCount;
	private AnimatedGridPosition altPosition;
	private int altStuckCount;
	public boolean altPendingAction;
	
	private Rect thirdBounds;
	public boolean thirdDragging;
	public boolean thirdMoved;
	public boolean thirdHidden;
	public int thirdPlayCount;
	private AnimatedGridPosition thirdPosition;
	private int thirdStuckCount;
	public boolean thirdPendingAction;
	
	/**
	 * Kind 11 state: toggled flips on each tap and picks the idle animations, while summoned makes
	 * a tap open the decor offer scene.
	 */
	public boolean toggled;
	public boolean summoned;
	/**
	 * Countdown in milliseconds for kind 56, refilled to (20 + Game.randomInt(10)) seconds.
	 */
	public long waitTime;
	/**
	 * Timeline driving kind 51: an IdleTimerScene, a MoveTween or a TimerStep, replaced whenever
	 * it blocks.
	 */
	public Timeline helper;
	/**
	 * When set, a paused kind 51 helper restarts as an idle timer instead of moving to a new
	 * place.
	 */
	public boolean restart;
	/**
	 * Kind 50's current encounter; it is replaced when finished unless allowTask is set.
	 */
	public Action2 task;
	public boolean allowTask;
	public long lastTime;
	/**
	 * Kind 63 statue animation, 0 to 3; other values make onUpdate throw.
	 */
	public int statueState;
	
	/**
	 * -1 means empty. Kinds 5 and 4 read these fields on villager 30 to pick animation 0 (empty)
	 * or 1.
	 */
	public int leftSlot;
	public int rightSlot;
	
	/**
	 * Integer counters by key, kept non-negative by addToCounter and saved as key/value pairs.
	 */
	private ObjectList counters;
	public ObjectList flagsMap;
	
	/**
	 * Kind 18 tree animation, 0 to 4; other values make onUpdate throw.
	 */
	public int treeState;

	/**
	 * Sets defaults shared by all kinds: no kind yet, active, not worn out, empty slots, and fresh
	 * position, bounds and map objects.
	 */
	public Villager() {
		kind = -1;
		active = true;
		wornOut = false;
		
		position = new AnimatedGridPosition();
		
		velocity = new Vector2i();
		
		bounds = new Rect();
		lastPosition = new AnimatedGridPosition();
		
		altBounds = new Rect();
		altPosition = new AnimatedGridPosition();
		
		thirdBounds = new Rect();
		thirdPosition = new AnimatedGridPosition();
		
		toggled = false;
		summoned = false;
		
		waitTime = 0;
		
		leftSlot = -1;
		rightSlot = -1;
		
		counters = new ObjectList((byte) 3, (byte) 3, 0);
		flagsMap = new ObjectList((byte) 3, (byte) 3, 0);
	}

	/**
	 * Derives kind from the sprite, disables ignored kinds, converts the sprite's pixel position
	 * into cells plus fraction, and runs per-kind setup. The index from indexOfKey is used
	 * directly as an array index, so the sprite name must be present in Strings.typeTable.
	 */
	public Villager(Sprite sprite) {
		this();
		
		int index = Strings.typeTable.indexOfKey(sprite.name);
		kind = ((byte[]) Strings.typeTable.items)[index];
		// Refine the base kind by the sprite's animation.
		if (kind == 1) {
			if (sprite.animationIndex == 0) {
				// Kind 1 on animation 0 becomes 2 only in the lower half of the map. With 16-pixel
				// tiles and 20 rows, the limit is y > 160 pixels.
				if (sprite.position.y > Game.tileMap.tileSize * Game.tileMap.mapRows / 2) {
					kind = 2;
				}
			} else if (sprite.animationIndex == 1) {
				kind = 3;
			} else if (sprite.animationIndex == 2) {
				kind = 45;
			}
		} else if (kind == 11) {
			if (sprite.animationIndex == 4) {
				kind = 52;
			}
		} else if (kind == 14) {
			if (sprite.animationIndex == 1) {
				kind = 15;
			} else if (sprite.animationIndex == 2) {
				kind = 61;
			} else if (sprite.animationIndex == 3) {
				kind = 62;
			}
		} else if (kind == 39) {
			if (sprite.animationIndex == 1) {
				kind = 56;
			}
		} else if (kind == 43) {
			if (sprite.animationIndex == 0) {
				kind = 53;
			} else if (sprite.animationIndex == 1) {
				kind = 43;
			} else if (sprite.animationIndex == 2) {
				kind = 54;
			} else if (sprite.animationIndex == 3) {
				kind = 55;
			}
		} else if (kind == 46) {
			// Animations 8–9 map to 47, 10–13 to 48 and 14–15 to 49; any other animation keeps
			// kind 46.
			if (sprite.animationIndex >= 8 && sprite.animationIndex <= 9) {
				kind = 47;
			} else if (sprite.animationIndex >= 10 && sprite.animationIndex <= 13) {
				kind = 48;
			} else if (sprite.animationIndex >= 14 && sprite.animationIndex <= 15) {
				kind = 49;
			}
		} else if (kind == 13) {
			if (sprite.animationIndex == 2) {
				kind = 57;
			} else if (sprite.animationIndex == 1) {
				kind = 58;
			} else if (sprite.animationIndex == 3) {
				kind = 68;
			}
		} else if (kind == 20) {
			if (sprite.animationIndex == 1) {
				kind = 60;
			}
		} else if (kind == 36) {
			if (sprite.animationIndex == 7) {
				kind = 65;
			}
		} else if (kind == 33) {
			if (sprite.animationIndex == 1) {
				kind = 69;
			}
		}
		
		// Checked after refinement, so a refined kind can be disabled even when its base kind is
		// not.
		for (int i = 0; i < Strings.ignoredTypes.size; ++i) {
			int ignoredKind = Strings.ignoredTypes.values()[i];
			if (kind == ignoredKind) {
				active = false;
				break;
			}
		}
		
		this.sprite = sprite;
		
		// Worked example: with tileSize 16 and sprite x 40, the cell is 2 and the remainder 8, so
		// xFraction = (8 << 16) / 16 = 32768, half a cell.
		position.x = this.sprite.position.x / Game.tileMap.tileSize;
		position.y = this.sprite.position.y / Game.tileMap.tileSize;
		position.xFraction = ((this.sprite.position.x % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
		position.yFraction = ((this.sprite.position.y % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
		position.normalize();
		// Transform value 2 marks the object as mirrored.
		position.mirror = this.sprite.transform == 2;
		
		// Each draggable kind stores its grab bounds in its own Rect. Kind 63 starts with lastTime
		// -1 and statue animation 0.
		if (kind == 0) {
			this.sprite.getAnimationBounds(0, bounds);
		} else if (kind == 32) {
			this.sprite.getAnimationBounds(0, altBounds);
		} else if (kind == 31) {
			this.sprite.getAnimationBounds(0, thirdBounds);
		} else if (kind == 63) {
			lastTime = -1;
			statueState = 0;
			this.sprite.playAnimation(0);
		} else if (kind == 18) {
			treeState = 0;
		}
		
		super.jumpTo(0);
	}
	
	/**
	 * Returns 0 for a key that was never set.
	 */
	public final int getCounter(int key) {
		int value = 0;
		if (counters.containsKey(key)) {
			value = counters.get(key);
		}
		return value;
	}
	
	/**
	 * Absent keys start from 0. The sum is clamped at zero before it is stored, so a value of 3
	 * with delta -5 stores 0.
	 */
	public final void addToCounter(int key, int delta, boolean unused) {
		int value = 0;
		if (counters.containsKey(key)) {
			value = counters.get(key);
		}
		value = value + delta;
		if (value < 0) {
			value = 0;
		}
		counters.put(key, value);
	}

	/**
	 * Runs in three stages each frame: advance the sprite and place it on screen, react to a press
	 * inside the sprite, then run the kind's own logic.
	 */
	protected final void onUpdate(long now) {
		if (!active) {
			return;
		}
		
		sprite.update(now);
		
		// World pixels come from cell plus fraction: tileSize 16, x 2 and xFraction 32768 give 32
		// + 8 = 40. Subtracting the map offsets turns that into the screen position the sprite
		// uses.
		int x0 = position.x * Game.tileMap.tileSize + position.xFraction * Game.tileMap.tileSize / 65536;
		int y0 = position.y * Game.tileMap.tileSize + position.yFraction * Game.tileMap.tileSize / 65536;
		sprite.position.x = x0 - Game.tileMap.offsetX - Game.tileMap.mapX;
		sprite.position.y = y0 - Game.tileMap.offsetY - Game.tileMap.mapY;
		
		// A press is a pointer down or a held fire key. The camera point is tested against the
		// current animation's bounds, offset by the world pixel position, and only on the layer in
		// Game.selectedLayer.
		if (active && (Input.pointerDown.pressed || Input.fireHeld)) {
			Rect rect = sprite.getAnimationBounds(sprite.animationIndex, null);
			if (Game.selectedLayer == position.type && rect != null && Game.world.cameraX >= (x0 + rect.x) && Game.world.cameraX < (x0 + rect.x + rect.width) && Game.world.cameraY >= (y0 + rect.y) && Game.world.cameraY < (y0 + rect.y + rect.height)) {
				boolean handled = true;
				if (kind == 0) {
					if (wornOut) {
						Game.world.switchTo(Scenes.ballOfferScene);
					} else if (!Settings.hasPointerInput || Settings.hasPointerInput && !dragging) {
						// Only one of kinds 0, 32 and 31 can be dragged at a time, so the toggle
						// is skipped while either of the other two is being dragged.
						if (!Game.world.getVillager(32).altDragging && !Game.world.getVillager(31).thirdDragging) {
							dragging = !dragging;
							moved = true;
							pendingAction = true;
						}
						// While the session's task is one of these types, dragging is forced off
						// and nothing is left pending, even if the toggle above has just turned it
						// on.
						if (Game.dogSession.task.isType(Action.ACTION_TYPE_8) || Game.dogSession.task.isType(Action.ACTION_TYPE_20) || Game.dogSession.task.isType(Action.ACTION_TYPE_40) || Game.dogSession.task.isType(Action.ACTION_TYPE_56) || Game.dogSession.task.isType(Action.ACTION_TYPE_59)) {
							dragging = false;
							moved = true;
							pendingAction = false;
						}
					}
				} else if (kind == 32) {
					if (wornOut) {
						Game.world.switchTo(Scenes.boneOfferScene);
					} else if (!Settings.hasPointerInput || Settings.hasPointerInput && !altDragging) {
						if (!Game.world.getVillager(0).dragging && !Game.world.getVillager(31).thirdDragging) {
							altDragging = !altDragging;
							altMoved = true;
							altPendingAction = true;
						}
						if (Game.dogSession.task.isType(Action.ACTION_TYPE_9) || Game.dogSession.task.isType(Action.ACTION_TYPE_21) || Game.dogSession.task.isType(Action.ACTION_TYPE_41) || Game.dogSession.task.isType(Action.ACTION_TYPE_57)) {
							altDragging = false;
							altMoved = true;
							altPendingAction = false;
						}
					}
				} else if (kind == 31) {
					if (wornOut) {
						Game.world.switchTo(Scenes.duckOfferScene);
					} else if (!Settings.hasPointerInput || Settings.hasPointerInput && !thirdDragging) {
						if (!Game.world.getVillager(0).dragging && !Game.world.getVillager(32).altDragging) {
							thirdDragging = !thirdDragging;
							thirdMoved = true;
							thirdPendingAction = true;
						}
						if (Game.dogSession.task.isType(Action.ACTION_TYPE_10) || Game.dogSession.task.isType(Action.ACTION_TYPE_22) || Game.dogSession.task.isType(Action.ACTION_TYPE_42) || Game.dogSession.task.isType(Action.ACTION_TYPE_58)) {
							thirdDragging = false;
							thirdMoved = true;
							thirdPendingAction = false;
						}
					}
				} else if (kind == 3) {
					goOut();
				} else if (kind == 45) {
					lieDown();
				} else if (kind == 4) {
					// The first tap during a type-23 task only marks the food bowl as shown; later
					// taps open item shop page 0. Kind 5 below does the same with the drink bowl
					// and page 1.
					if (Game.dogSession.task.isType(Action.ACTION_TYPE_23) && !Game.dogSession.foodBowlShown) {
						Game.dogSession.foodBowlShown = true;
					} else {
						Game.itemShop.open(0);
					}
				} else if (kind == 5) {
					if (Game.dogSession.task.isType(Action.ACTION_TYPE_19) && !Game.dogSession.drinkBowlShown) {
						Game.dogSession.drinkBowlShown = true;
					} else {
						Game.itemShop.open(1);
					}
				} else if (kind == 11) {
					if (summoned) {
						Game.world.switchTo(Scenes.decorOfferScene);
					} else {
						toggled = !toggled;
					}
				} else if (kind == 60) {
					Game.inputHandler.openCommands();
				} else if (kind == 57) {
					Game.world.switchTo(Scenes.puzzleGameScene);
				} else if (kind == 58) {
					Game.world.switchTo(Scenes.mazeGameScene);
				} else if (kind == 30) {
					// Commits the shop categories, then shows the save message once if a save was
					// pending.
					Game.shopCategories.commit();
					if (Game.world.pendingSave) {
						Game.world.pendingSave = false;
						Game.dialogs.showMessage(Strings.MSG_SAVE);
					}
				} else if (kind == 40) {
					// Kind 40 schedules a transition only while villager 39 is active.
					if (Game.world.getVillager(39).active) {
						Game.dogSession.nextTask = new TransitionScene(Game.dogSession);
					}
				} else if (kind == 43) {
					Game.dogSession.nextTask = new TurnAction(Game.dogSession);
				} else if (kind == 53) {
					Game.dogSession.nextTask = new Fishing(Game.dogSession);
				} else if (kind == 54 || kind == 55) {
					Game.dogSession.nextTask = new TurnScene(Game.dogSession);
				} else if (kind == 46) {
					// The object is kept in Game.villagerToRemove before removal. Kinds 47–49 set
					// the same field but open the clean-up scene instead.
					Game.villagerToRemove = this;
					Game.world.removeObject(Game.villagerToRemove);
				} else if (kind == 47 || kind == 48 || kind == 49) {
					Game.villagerToRemove = this;
					Game.world.switchTo(Scenes.cleanMessScene);
				} else if (kind == 59) {
					active = false;
				} else if (kind == 63) {
					Game.dogSession.nextTask = new RechargeAction(Game.dogSession);
				} else if (kind == 51) {
					// A double tap (pointer) or double click (keys) restarts a paused helper as a
					// TimerStep. A single press after more than 60000 ms of total play picks one
					// of three session tasks with Game.randomInt(3).
					boolean primary;
					if (Settings.hasPointerInput) {
						primary = Input.doubleTap;
					} else {
						primary = Input.doubleClick;
					}
					if (primary) {
						if (helper != null && helper.state == Timeline.pausedState) {
							helper = new TimerStep();
						}
					} else if (Game.dogSession.totalPlayMs > 60000) {
						int choice = Game.randomInt(3);
						if (choice == 0) {
							if (Game.world.getVillager(51).active) {
								Game.dogSession.nextTask = new Chopping(Game.dogSession);
							}
						} else if (choice == 1) {
							if (Game.world.getVillager(51).active) {
								Game.dogSession.nextTask = new SpawnAction(Game.dogSession);
							}
						} else if (choice == 2) {
							if (Game.world.getVillager(51).active) {
								Game.dogSession.nextTask = new LevelController(Game.dogSession);
							}
						}
					}
				} else if (kind == 50) {
					boolean primary;
					if (Settings.hasPointerInput) {
						primary = Input.doubleTap;
					} else {
						primary = Input.doubleClick;
					}
					if (primary) {
						// A double press replaces task with an EncounterTask only when the current
						// task has reached STATE_END. A single press after more than 20000 ms of
						// play schedules a CharacterTask.
						if (task != null && task.type == Action2.STATE_END) {
							task = new EncounterTask(this);
						}
					} else if (Game.dogSession.totalPlayMs > 20000) {
						if (Game.world.getVillager(50).active) {
							Game.dogSession.nextTask = new CharacterTask(Game.dogSession);
						}
					}
				} else if (kind == 66) {
					Midlet.openUrl(Game.gameCanvas.homeUrl);
				} else if (kind == 16) {
					// Kind 16 needs villager 61 to be active; otherwise the wait message is shown.
					if (Game.world.getVillager(61).active) {
						Game.dogSession.nextTask = new SlideAction(Game.dogSession);
					} else {
						Game.dialogs.showMessage(Strings.MSG_WAIT);
					}
				} else if (kind == 69) {
					if (Game.world.getVillager(69).active) {
						Game.dogSession.nextTask = new TutorialStep(Game.dogSession);
					}
				} else if (kind == 17) {
					if (Game.world.getVillager(17).active) {
						Game.dogSession.nextTask = new ZoneEnterScene(Game.dogSession);
					}
				} else if (kind == 7) {
					// Needs a score above 50000; otherwise the no-money message is shown.
					if (Game.dogSession.stats.getScore() > 50000) {
						Game.dogSession.nextTask = new RandomEventTask(Game.dogSession);
					} else {
						Game.dialogs.showMessage(Strings.MSG_NO_MONEY);
					}
				} else {
					handled = false;
				}
				
				// Clearing key and pointer state consumes the press, so a held fire key does not
				// toggle dragging again on the next update.
				if (handled) {
					Input.clearKeyStates();
					Input.resetPointers();
				}
			}
		}
		
		// Positions are cells plus a 16.16 fixed-point fraction.
		if (kind == 0) {
			// wornOut is set here and never cleared by onUpdate.
			if (playCount > 200) {
				wornOut = true;
			}
			// While dragged, the centre of the captured bounds follows the camera point. Bounds x
			// -8 and width 16 give a centre offset of 0, so the cell becomes cameraX / tileSize.
			// Velocity is left as it was.
			if (dragging) {
				int pixelX = Game.world.cameraX - (bounds.x + (bounds.width >> 1));
				int pixelY = Game.world.cameraY - (bounds.y + (bounds.height >> 1));
				position.x = pixelX / Game.tileMap.tileSize;
				position.y = pixelY / Game.tileMap.tileSize;
				position.xFraction = ((pixelX % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.yFraction = ((pixelY % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.normalize();
			} else if (hidden) {
				// Do nothing.
			} else {
				if (wornOut) {
					if (sprite.animationIndex != 7) {
						sprite.playAnimation(7);
					}
				} else {
					if (sprite.animationIndex == 7) {
						sprite.playAnimation(0);
					}
				}
				
				// floorRow is the first threshold not below the current row. If no threshold
				// qualifies, the object has passed the last floor: it is snapped onto that floor
				// and its vertical speed is cleared.
				int floorRow = -1;
				for (int i = 0; i < Strings.thresholds.length; ++i) {
					if (position.y <= Strings.thresholds[i]) {
						floorRow = Strings.thresholds[i];
						break;
					}
				}
				if (floorRow == -1) {
					floorRow = Strings.thresholds[Strings.thresholds.length - 1];
					position.y = floorRow;
					position.yFraction = 0;
					velocity.y = 0;
				}
				
				// Gravity adds 1000/65536 of a cell per update, and the speed is clamped to two
				// cells (131072) per update in either direction.
				velocity.y += 1000;
				if (velocity.y > 2 * 65536) {
					velocity.y = 2 * 65536;
				}
				if (velocity.y < -2 * 65536) {
					velocity.y = -2 * 65536;
				}
				
				// Adding the speed and carrying whole cells keeps each fraction within 0..65535. A
				// fraction of 60000 plus 10000 becomes 4464, with x one cell higher.
				position.xFraction += velocity.x;
				while (position.xFraction < 0) {
					position.x -= 1;
					position.xFraction += 65536;
				}
				while (position.xFraction > 65535) {
					position.x += 1;
					position.xFraction -= 65536;
				}
				
				position.yFraction += velocity.y;
				while (position.yFraction < 0) {
					position.y -= 1;
					position.yFraction += 65536;
				}
				while (position.yFraction > 65535) {
					position.y += 1;
					position.yFraction -= 65536;
				}
				
				// Landing reverses the vertical speed and cuts both speeds to 75%, so a fall at
				// 40000 leaves at -30000. Integer division truncates, so very small speeds end at
				// 0.
				if (position.y > floorRow || position.y == floorRow && position.yFraction > 0) {
					// An object that has sunk below floorRow is set back onto it.
					position.y = floorRow;
					position.yFraction = 0;
					velocity.x = (velocity.x * 75) / 100;
					velocity.y = (-velocity.y * 75) / 100;
				}
				
				// Left edge: when x was 0, the fraction becomes exactly 32768. For example, 16384
				// gives dx -16384, and the fraction becomes 32768. Horizontal speed is reversed
				// and damped.
				if (position.x < 0 || position.x == 0 && position.xFraction < 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 32768;
					position.x = 0;
					position.xFraction -= dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 75) / 100;
					velocity.y = (velocity.y * 75) / 100;
				}
				
				// 2129920 is 32.5 cells (32 * 65536 + 32768), and a position past it is folded
				// back by the overshoot. 33 cells gives dx 32768 and fraction 2097152, which the
				// loops carry to x 32 with fraction 0.
				if (position.x > 32 || position.x == 32 && position.xFraction > 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 2129920;
					position.x = 0;
					position.xFraction = 2129920 - dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 75) / 100;
					velocity.y = (velocity.y * 75) / 100;
				}
				
				if (velocity.x != 0 || velocity.y != 0) {
					moved = true;
				}
				// sameAs compares with the copy kept from an earlier update. More than 10 updates
				// in a row with no change count as settled.
				if (lastPosition.sameAs(position)) {
					stuckCount += 1;
				} else {
					lastPosition.copyFrom(position);
					stuckCount = 0;
				}
				
				// Once settled after a move with an action pending, an ApproachAction is queued,
				// provided no next task is queued and the current task is not of type 8, 9 or 10.
				// moved is reset either way, so a new move is needed before anything else is
				// queued.
				if (stuckCount > 10 && !dragging) {
					if (moved && pendingAction && Game.dogSession.nextTask == null && Game.dogSession.task != null && Game.dogSession.task.type != Action.ACTION_TYPE_8 && Game.dogSession.task.type != Action.ACTION_TYPE_9 && Game.dogSession.task.type != Action.ACTION_TYPE_10 && Game.dogSession.nextTask == null) {
						Game.dogSession.nextTask = new ApproachAction(Game.dogSession);
						pendingAction = false;
					}
					moved = false;
				}
			}
		} else if (kind == 32) {
			// Kind 32 repeats the kind 0 physics with its own alt state, worn-out animation 6,
			// damping to 10% instead of 75%, and a ChaseAction once it settles.
			if (altPlayCount > 200) {
				wornOut = true;
			}
			if (altDragging) {
				int pixelX = Game.world.cameraX - (altBounds.x + (altBounds.width >> 1));
				int pixelY = Game.world.cameraY - (altBounds.y + (altBounds.height >> 1));
				position.x = pixelX / Game.tileMap.tileSize;
				position.y = pixelY / Game.tileMap.tileSize;
				position.xFraction = ((pixelX % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.yFraction = ((pixelY % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.normalize();
			} else if (altHidden) {
				// Do nothing.
			} else {
				if (wornOut) {
					if (sprite.animationIndex != 6) {
						sprite.playAnimation(6);
					}
				} else {
					if (sprite.animationIndex == 6) {
						sprite.playAnimation(0);
					}
				}
				
				int floorRow = -1;
				for (int i = 0; i < Strings.thresholds.length; ++i) {
					if (position.y <= Strings.thresholds[i]) {
						floorRow = Strings.thresholds[i];
						break;
					}
				}
				if (floorRow == -1) {
					floorRow = Strings.thresholds[Strings.thresholds.length - 1];
					position.y = floorRow;
					position.yFraction = 0;
					velocity.y = 0;
				}
				
				velocity.y += 1000;
				if (velocity.y > 2 * 65536) {
					velocity.y = 2 * 65536;
				}
				if (velocity.y < -2 * 65536) {
					velocity.y = -2 * 65536;
				}
				
				position.xFraction += velocity.x;
				while (position.xFraction < 0) {
					position.x -= 1;
					position.xFraction += 65536;
				}
				while (position.xFraction > 65535) {
					position.x += 1;
					position.xFraction -= 65536;
				}
				
				position.yFraction += velocity.y;
				while (position.yFraction < 0) {
					position.y -= 1;
					position.yFraction += 65536;
				}
				while (position.yFraction > 65535) {
					position.y += 1;
					position.yFraction -= 65536;
				}
				
				if (position.y > floorRow || position.y == floorRow && position.yFraction > 0) {
					position.y = floorRow;
					position.yFraction = 0;
					// 10% damping: a landing at 40000 rebounds at -4000.
					velocity.x = (velocity.x * 10) / 100;
					velocity.y = (-velocity.y * 10) / 100;
				}
				
				if (position.x < 0 || position.x == 0 && position.xFraction < 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 32768;
					position.x = 0;
					position.xFraction -= dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 10) / 100;
					velocity.y = (velocity.y * 10) / 100;
				}
				
				if (position.x > 32 || position.x == 32 && position.xFraction > 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 2129920;
					position.x = 0;
					position.xFraction = 2129920 - dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 10) / 100;
					velocity.y = (velocity.y * 10) / 100;
				}
				
				if (velocity.x != 0 || velocity.y != 0) {
					altMoved = true;
				}
				if (altPosition.sameAs(position)) {
					altStuckCount += 1;
				} else {
					altPosition.copyFrom(position);
					altStuckCount = 0;
				}
				
				if (altStuckCount > 10 && !altDragging) {
					if (altMoved && altPendingAction && Game.dogSession.nextTask == null && Game.dogSession.task != null && Game.dogSession.task.type != Action.ACTION_TYPE_8 && Game.dogSession.task.type != Action.ACTION_TYPE_9 && Game.dogSession.task.type != Action.ACTION_TYPE_10 && Game.dogSession.nextTask == null) {
						Game.dogSession.nextTask = new ChaseAction(Game.dogSession);
						altPendingAction = false;
					}
					altMoved = false;
				}
			}
		} else if (kind == 31) {
			// Kind 31 mirrors kind 32 using the third state, and queues a ChaseScene once it
			// settles.
			if (thirdPlayCount > 200) {
				wornOut = true;
			}
			if (thirdDragging) {
				int pixelX = Game.world.cameraX - (thirdBounds.x + (thirdBounds.width >> 1));
				int pixelY = Game.world.cameraY - (thirdBounds.y + (thirdBounds.height >> 1));
				position.x = pixelX / Game.tileMap.tileSize;
				position.y = pixelY / Game.tileMap.tileSize;
				position.xFraction = ((pixelX % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.yFraction = ((pixelY % Game.tileMap.tileSize) << 16) / Game.tileMap.tileSize;
				position.normalize();
			} else if (thirdHidden) {
				// Do nothing.
			} else {
				if (wornOut) {
					if (sprite.animationIndex != 6) {
						sprite.playAnimation(6);
					}
				} else {
					if (sprite.animationIndex == 6) {
						sprite.playAnimation(0);
					}
				}
				
				int floorRow = -1;
				for (int i = 0; i < Strings.thresholds.length; ++i) {
					if (position.y <= Strings.thresholds[i]) {
						floorRow = Strings.thresholds[i];
						break;
					}
				}
				if (floorRow == -1) {
					floorRow = Strings.thresholds[Strings.thresholds.length - 1];
					position.y = floorRow;
					position.yFraction = 0;
					velocity.y = 0;
				}
				
				velocity.y += 1000;
				if (velocity.y > 2 * 65536) {
					velocity.y = 2 * 65536;
				}
				if (velocity.y < -2 * 65536) {
					velocity.y = -2 * 65536;
				}
				
				position.xFraction += velocity.x;
				while (position.xFraction < 0) {
					position.x -= 1;
					position.xFraction += 65536;
				}
				while (position.xFraction > 65535) {
					position.x += 1;
					position.xFraction -= 65536;
				}
				
				position.yFraction += velocity.y;
				while (position.yFraction < 0) {
					position.y -= 1;
					position.yFraction += 65536;
				}
				while (position.yFraction > 65535) {
					position.y += 1;
					position.yFraction -= 65536;
				}
				
				if (position.y > floorRow || position.y == floorRow && position.yFraction > 0) {
					position.y = floorRow;
					position.yFraction = 0;
					velocity.x = (velocity.x * 10) / 100;
					velocity.y = (-velocity.y * 10) / 100;
				}
				
				if (position.x < 0 || position.x == 0 && position.xFraction < 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 32768;
					position.x = 0;
					position.xFraction -= dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 10) / 100;
					velocity.y = (velocity.y * 10) / 100;
				}
				
				if (position.x > 32 || position.x == 32 && position.xFraction > 32768) {
					int dx = ((position.x << 16) + position.xFraction) - 2129920;
					position.x = 0;
					position.xFraction = 2129920 - dx;
					while (position.xFraction < 0) {
						position.x -= 1;
						position.xFraction += 65536;
					}
					while (position.xFraction > 65535) {
						position.x += 1;
						position.xFraction -= 65536;
					}
					velocity.x = (-velocity.x * 10) / 100;
					velocity.y = (velocity.y * 10) / 100;
				}
				
				if (velocity.x != 0 || velocity.y != 0) {
					thirdMoved = true;
				}
				if (thirdPosition.sameAs(position)) {
					thirdStuckCount += 1;
				} else {
					thirdPosition.copyFrom(position);
					thirdStuckCount = 0;
				}
				
				if (thirdStuckCount > 10 && !thirdDragging) {
					if (thirdMoved && thirdPendingAction && Game.dogSession.nextTask == null && Game.dogSession.task != null && Game.dogSession.task.type != Action.ACTION_TYPE_8 && Game.dogSession.task.type != Action.ACTION_TYPE_9 && Game.dogSession.task.type != Action.ACTION_TYPE_10 && Game.dogSession.nextTask == null) {
						Game.dogSession.nextTask = new ChaseScene(Game.dogSession);
						thirdPendingAction = false;
					}
					thirdMoved = false;
				}
			}
		} else if (kind == 5) {
			// Kind 5 shows animation 1 while villager 30's leftSlot holds a value, and animation 0
			// while it is -1. Kind 4 below does the same with rightSlot.
			Villager villager = Game.world.getVillager(30);
			if (villager.leftSlot == -1) {
				if (sprite.animationIndex != 0) {
					sprite.playAnimation(0);
				}
			} else {
				if (sprite.animationIndex != 1) {
					sprite.playAnimation(1);
				}
			}
		} else if (kind == 4) {
			Villager villager = Game.world.getVillager(30);
			if (villager.rightSlot == -1) {
				if (sprite.animationIndex != 0) {
					sprite.playAnimation(0);
				}
			} else {
				if (sprite.animationIndex != 1) {
					sprite.playAnimation(1);
				}
			}
		} else if (kind == 11) {
			// When summoned, animation 3 is shown. When toggled, animation 0 loops, and each time
			// it finishes a Game.randomInt(10) roll of 0 plays animation 1 instead. Otherwise
			// animation 2 is shown.
			if (summoned) {
				if (sprite.animationIndex != 3) {
					sprite.playAnimation(3);
				}
			} else {
				if (toggled) {
					if (sprite.animationIndex != 0 && sprite.animationIndex != 1) {
						sprite.playAnimation(0);
					} else {
						if (sprite.isFinished()) {
							int roll = Game.randomInt(10);
							if (roll != 0) {
								sprite.playAnimation(0);
							} else {
								sprite.playAnimation(1);
							}
						}
					}
				} else {
					if (sprite.animationIndex != 2) {
						sprite.playAnimation(2);
					}
				}
			}
		} else if (kind == 39) {
			// With no animation set, animation 0 is started and then stopped at once.
			if (sprite.animationIndex == -1) {
				sprite.playAnimation(0);
				sprite.stop();
			}
		} else if (kind == 56) {
			// While idle or on animation 1, waitTime drops by the now argument each update. A
			// finished animation sets both indexes to -1. At zero or below, the timer is refilled
			// and animation 1 plays again.
			if (sprite.animationIndex == -1 || sprite.animationIndex == 1) {
				waitTime -= now;
				if (sprite.isFinished()) {
					sprite.animationIndex = -1;
					sprite.frameIndex = -1;
				}
				if (waitTime <= 0) {
					waitTime = (20 + Game.randomInt(10)) * 1000L;
					sprite.playAnimation(1);
				}
			}
		} else if (kind == 34) {
			// Animations 0, 1, 2 and 3 step in turn as the clock value crosses 29, and only while
			// the clock is in mode 1. The clock is the device's: mode AM_PM, value MINUTE.
			java.util.Calendar clock = java.util.Calendar.getInstance();
			if (clock.get(java.util.Calendar.AM_PM) == 1) {
				if (clock.get(java.util.Calendar.MINUTE) >= 29) {
					if (sprite.animationIndex == 0) {
						sprite.playAnimation(1);
					} else if (sprite.animationIndex == 1) {
						if (sprite.isFinished()) {
							sprite.playAnimation(2);
						}
					}
				} else {
					if (sprite.animationIndex == 2) {
						sprite.playAnimation(3);
					} else if (sprite.animationIndex == 3) {
						if (sprite.isFinished()) {
							sprite.playAnimation(0);
							sprite.stop();
						}
					}
				}
			}
		} else if (kind == 51) {
			// helper is created lazily and updated every frame. When it blocks while paused,
			// restart chooses a fresh idle timer; otherwise the object moves to a random cat
			// place. Any other blocking state restarts the idle timer.
			if (helper == null) {
				helper = new IdleTimerScene();
			}
			helper.update(now);
			if (helper.isBlocking()) {
				if (helper.state == Timeline.pausedState) {
					if (restart) {
						helper = new IdleTimerScene();
					} else {
						// Pick a target cell that is not mostly above or below the current one.
						for (;;) {
							// A place is refused when it is the current cell, or when its
							// horizontal distance is under three times its vertical distance. dx
							// 6, dy 2 passes (6 is not under 6); dx 5, dy 2 is refused. The loop
							// only ends on an accepted place, so catPlaces must hold at least one.
							// The local position hides the field, which is reached as
							// this.position.
							int place = Game.randomInt(Game.world.catPlaces.size);
							AnimatedGridPosition position = (AnimatedGridPosition) Game.world.catPlaces.toArray()[place];
							boolean blocked = false;
							if (this.position.x == position.x && this.position.y == position.y) {
								blocked = true;
							} else if (Math.abs(this.position.x - position.x) < 3 * Math.abs(this.position.y - position.y)) {
								blocked = true;
							}
							if (!blocked) {
								helper = new MoveTween(position);
								break;
							}
						}
					}
				} else {
					helper = new IdleTimerScene();
				}
			}
		} else if (kind == 50) {
			// task is created lazily. Once finished, it is replaced by a new EncounterScene unless
			// allowTask is set, and the new one is first updated on the next frame.
			if (task == null) {
				task = new EncounterScene(this);
			}
			if (task.isFinished() && !allowTask) {
				task = new EncounterScene(this);
			} else {
				task.update(now);
			}
		} else if (kind == 18) {
			// The tree state selects animation 0–4 directly; any other value throws.
			if (treeState >= 0 && treeState <= 4) {
				if (sprite.animationIndex != treeState) {
					sprite.playAnimation(treeState);
				}
			} else {
				throw new RuntimeException("Unknown tree state: " + treeState);
			}
		} else if (kind == 63) {
			// The statue state selects animation 0–3 directly; any other value throws.
			if (statueState >= 0 && statueState <= 3) {
				if (sprite.animationIndex != statueState) {
					sprite.playAnimation(statueState);
				}
			} else {
				throw new RuntimeException("Unknown statue state: " + statueState);
			}
		}
	}

	/**
	 * Switches to the backyard scene; on the first visit only, it clears firstVisit and shows the
	 * tutorial message.
	 */
	public static void goOut() {
		Game.world.switchTo(Scenes.backyardScene);
		if (Game.world.firstVisit) {
			Game.world.firstVisit = false;
			Game.dialogs.showMessage(Strings.MSG_TUTORIAL);
		}
	}

	public static void lieDown() {
		Game.world.switchTo(Scenes.houseScene);
	}

	/**
	 * Recomputes the sprite's screen position the way onUpdate does, so the drawing follows the
	 * current grid position. Any of the three hidden flags stops the drawing.
	 */
	protected final void paintContents(Graphics g) {
		if (!active) {
			return;
		}
		
		int x0 = position.x * Game.tileMap.tileSize + position.xFraction * Game.tileMap.tileSize / 65536;
		int y0 = position.y * Game.tileMap.tileSize + position.yFraction * Game.tileMap.tileSize / 65536;
		sprite.position.x = x0 - Game.tileMap.offsetX - Game.tileMap.mapX;
		sprite.position.y = y0 - Game.tileMap.offsetY - Game.tileMap.mapY;
		
		if (hidden) {
			return;
		} else if (altHidden) {
			return;
		} else if (thirdHidden) {
			return;
		}
		
		// Inclusive screen span: screen x 0 with width 240 gives 0..239.
		int i1 = Settings.screenRect.x;
		int i2 = Settings.screenRect.x + Settings.screenRect.width - 1;
		int j1 = Settings.screenRect.y;
		int j2 = Settings.screenRect.y + Settings.screenRect.height - 1;
		Rect rect = sprite.getAnimationBounds(sprite.animationIndex, null);
		// The current animation's bounds, offset to the screen, are passed to Game.isStraddling on
		// both axes against the screen span. Without bounds, nothing is drawn.
		boolean visible = rect != null && Game.isStraddling(sprite.position.x + rect.x, sprite.position.x + rect.x + rect.width - 1, i1, i2) && Game.isStraddling(sprite.position.y + rect.y, sprite.position.y + rect.y + rect.height - 1, j1, j2);
		if (visible) {
			sprite.draw(g);
		}
	}

	/**
	 * Reads fields in exactly the order save writes them, so a change to one method must be made
	 * in the other too. Drag and hidden flags are read and then forced off, so a restored object
	 * is neither held nor hidden.
	 */
	public final void load(DataInputStream input, byte flags) throws IOException {
		kind = input.readByte();
		active = input.readBoolean();
		wornOut = input.readBoolean();
		
		// A new Sprite is built and filled from the stream; flags is passed on only to
		// position.read.
		sprite = new Sprite(null, null);
		sprite.readFrom(input);
		position.read(input, flags);
		
		velocity.read(input);
		bounds.readFrom(input);
		
		dragging = input.readBoolean();
		dragging = false;
		
		moved = input.readBoolean();
		hidden = input.readBoolean();
		// Hidden is likewise forced off on load; the same read-then-reset pattern follows for
		// altDragging, altHidden, thirdDragging and thirdHidden.
		hidden = false;
		
		playCount = input.readInt();
		
		altBounds.readFrom(input);
		altDragging = input.readBoolean();
		altDragging = false;
		
		altMoved = input.readBoolean();
		altHidden = input.readBoolean();
		altHidden = false;
		
		altPlayCount = input.readInt();
		
		thirdBounds.readFrom(input);
		thirdDragging = input.readBoolean();
		thirdDragging = false;
		
		thirdMoved = input.readBoolean();
		thirdHidden = input.readBoolean();
		thirdHidden = false;
		
		thirdPlayCount = input.readInt();
		
		toggled = input.readBoolean();
		summoned = input.readBoolean();
		
		waitTime = input.readLong();
		// The saved restart and allowTask flags are skipped.
		input.readBoolean();
		input.readBoolean();
		lastTime = input.readLong();
		statueState = input.readInt();
		
		leftSlot = input.readInt();
		rightSlot = input.readInt();
		
		// Each map is cleared first, then refilled from a count followed by that many key/value
		// int pairs.
		counters.clear();
		int i1 = input.readInt();
		for (int i2 = 0; i2 < i1; ++i2) {
			int key = input.readInt();
			int value = input.readInt();
			counters.put(key, value);
		}
		
		flagsMap.clear();
		i1 = input.readInt();
		for (int i2 = 0; i2 < i1; ++i2) {
			int key = input.readInt();
			int value = input.readInt();
			flagsMap.put(key, value);
		}
		
		treeState = input.readInt();
	}

	/**
	 * Writes the layout load expects: kind, flags, sprite, position, velocity, the three per-kind
	 * groups, kind-specific fields, both maps as a count then key/value pairs, and treeState last.
	 */
	public final void save(DataOutputStream output) throws IOException {
		output.writeByte(kind);
		output.writeBoolean(active);
		output.writeBoolean(wornOut);
		
		sprite.writeTo(output);
		position.write(output);
		
		velocity.write(output);
		bounds.writeTo(output);
		
		output.writeBoolean(dragging);
		output.writeBoolean(moved);
		output.writeBoolean(hidden);
		
		output.writeInt(playCount);
		
		altBounds.writeTo(output);
		output.writeBoolean(altDragging);
		
		output.writeBoolean(altMoved);
		output.writeBoolean(altHidden);
		
		output.writeInt(altPlayCount);
		
		thirdBounds.writeTo(output);
		output.writeBoolean(thirdDragging);
		
		output.writeBoolean(thirdMoved);
		output.writeBoolean(thirdHidden);
		
		output.writeInt(thirdPlayCount);
		
		output.writeBoolean(toggled);
		output.writeBoolean(summoned);
		
		output.writeLong(waitTime);
		// Written so that load stays aligned, even though load discards them.
		output.writeBoolean(restart);
		output.writeBoolean(allowTask);
		output.writeLong(lastTime);
		output.writeInt(statueState);
		
		output.writeInt(leftSlot);
		output.writeInt(rightSlot);
		
		output.writeInt(counters.size);
		for (int i1 = 0; i1 < counters.size; ++i1) {
			output.writeInt(counters.keys()[i1]);
			output.writeInt(counters.values()[i1]);
		}
		
		output.writeInt(flagsMap.size);
		for (int i1 = 0; i1 < flagsMap.size; ++i1) {
			output.writeInt(flagsMap.keys()[i1]);
			output.writeInt(flagsMap.values()[i1]);
		}
		
		output.writeInt(treeState);
	}

	/**
	 * Uses the same hit test as onUpdate's press handling and tells whether the camera point is
	 * over an object of a tappable kind. It also updates the sprite's screen position as a side
	 * effect.
	 */
	public final boolean isClickable() {
		boolean result = false;
		if (!active) {
			return result;
		}
		
		int x0 = position.x * Game.tileMap.tileSize + position.xFraction * Game.tileMap.tileSize / 65536;
		int y0 = position.y * Game.tileMap.tileSize + position.yFraction * Game.tileMap.tileSize / 65536;
		sprite.position.x = x0 - Game.tileMap.offsetX - Game.tileMap.mapX;
		sprite.position.y = y0 - Game.tileMap.offsetY - Game.tileMap.mapY;
		Rect rect = sprite.getAnimationBounds(sprite.animationIndex, null);
		if (Game.selectedLayer == position.type && rect != null && Game.world.cameraX >= (x0 + rect.x) && Game.world.cameraX < (x0 + rect.x + rect.width) && Game.world.cameraY >= (y0 + rect.y) && Game.world.cameraY < (y0 + rect.y + rect.height)) {
			// && binds tighter than ||, so kind 40 counts only while villager 39 is active and
			// kind 17 only while villager 17 is active. Every other listed kind counts
			// unconditionally.
			if (kind == 0 || kind == 3 || kind == 4 || kind == 5 || kind == 11 || kind == 30 || kind == 31 || kind == 32 || kind == 40 && Game.world.getVillager(39).active || kind == 17 && Game.world.getVillager(17).active || kind == 43 || kind == 45 || kind == 46 || kind == 47 || kind == 48 || kind == 49 || kind == 50 || kind == 51 || kind == 52 || kind == 53 || kind == 54 || kind == 55 || kind == 57 || kind == 58 || kind == 59 || kind == 60 || kind == 63 || kind == 16 || kind == 7) {
				result = true;
			}
		}
		return result;
	}

}
