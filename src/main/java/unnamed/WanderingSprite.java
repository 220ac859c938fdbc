/*
 * Runs a tapping game as a Tweener whose currentValue is the state: 1 while playing, 2 when the
 * game ends without a medal, 3 when the medal at index is earned. In state 1 a main sign appears
 * at random places. Each hit adds one to hits and respawns the sign; letting it time out ends the
 * game through state 2. From hit 7 a second sign also appears, and hitting it ends the game as
 * well. More than 10 hits moves to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WanderingSprite extends Tweener {
	private int index;
	private int hits;

	private boolean moving;
	private int targetIndex;
	private int moveTimer;
	/**
	 * Uses fixed point with 8 fractional bits; x >> 8 is the pixel used for drawing and hit tests.
	 */
	private Vector2i position = new Vector2i();
	/**
	 * Applied as velocity * delta / 1000 per update, so it is in position units per 1000 delta
	 * units.
	 */
	private Vector2i velocity = new Vector2i();

	private boolean pacing;
	private int pacingTarget;
	private int pacingTimer;
	/**
	 * Holds the second sign, with the same fixed-point scheme and rules as the main sign.
	 */
	private Vector2i pacePosition = new Vector2i();
	private Vector2i paceVelocity = new Vector2i();

	/**
	 * Starts a round for medal slot index. hits starts at 1 and both signs start hidden, so the
	 * main sign spawns when its timer next runs out.
	 */
	public final void jumpTo(final int index) {
		this.index = index;
		hits = 1;
		moving = false;
		pacing = false;
		super.jumpTo(1);
	}

	protected final void onUpdate(final long delta) {
		if (currentValue == 1) {
			/*
			 * Moving?
			 */
			if (moving) {
				/*
				 * Finish?
				 */
				moveTimer -= delta;
				// A main sign that stays unhit until its timer runs out ends the game through
				// state 2.
				if (moveTimer < 0) {
					moving = false;
					moveTimer = 500 + Game.randomInt(1500);
					setTarget(2);
					/*
					 * No.
					 */
				} else {
					/*
					 * Move.
					 */
					position.x += velocity.x * delta / 1000;
					position.y += velocity.y * delta / 1000;
					/*
					 * Avoid walls.
					 */
					final Rect bounds = Game.signSprite.getFrameBounds(1);
					// Reflects the sign off the left wall. With bounds.x -4 and pixel 1 the edge
					// is at -3, so the pixel becomes 4 - (-3) = 7 and the edge moves to 3,
					// mirrored across 0. The sub-pixel fraction is dropped.
					if ((position.x >> 8) + bounds.x < 0) {
						position.x = (-bounds.x - ((position.x >> 8) + bounds.x)) << 8;
						velocity.x = -velocity.x;
					}
					if ((position.y >> 8) + bounds.y < 0) {
						position.y = (-bounds.y - ((position.y >> 8) + bounds.y)) << 8;
						velocity.y = -velocity.y;
					}
					if ((position.x >> 8) + bounds.x + bounds.width >= Settings.screenRect.width) {
						// Shift binds more loosely than minus, so this is 2 * (width - bounds.x -
						// bounds.width) minus the pixel, which mirrors the right edge back across
						// the screen width.
						position.x = ((Settings.screenRect.width - bounds.x - bounds.width << 1) - (position.x >> 8)) << 8;
						velocity.x = -velocity.x;
					}
					if ((position.y >> 8) + bounds.y + bounds.height >= Settings.screenRect.height) {
						position.y = ((Settings.screenRect.height - bounds.y - bounds.height << 1) - (position.y >> 8)) << 8;
						velocity.y = -velocity.y;
					}
					/*
					 * Handle the pointer?
					 */
					if (Settings.hasPointerInput) {
						final Vector2i pointerPosition;
						if (Input.pointerDown.pressed && (pointerPosition = Input.pointerDown.point).x >= (position.x >> 8) + bounds.x && pointerPosition.x < (position.x >> 8) + bounds.x + bounds.width && pointerPosition.y >= (position.y >> 8) + bounds.y && pointerPosition.y < (position.y >> 8) + bounds.y + bounds.height) {
							++hits;
							moving = false;
							// Clearing moving and setting a negative timer makes the next update
							// respawn the sign at once.
							moveTimer = -1;
							Input.pointerDown.consume();
						}
						/*
						 * Handle the keypad?
						 */
					} else if (Input.keyPressed) {
						// Key code 48 is the character '0', so a sign with targetIndex n expects
						// key n.
						if (Input.lastKeyCode == 48 + targetIndex) {
							++hits;
							moving = false;
							moveTimer = -1;
							Input.clearKeyStates();
						}
					}
				}
				/*
				 * Not moving: when the timer runs out, show the sign again at a
				 * random place.
				 */
			} else {
				moveTimer -= delta;
				if (moveTimer < 0) {
					moving = true;
					// targetIndex is one more than the draw and is redrawn until it differs from
					// pacingTarget, so the two signs never ask for the same key.
					do {
						targetIndex = Game.randomInt(5);
					} while (pacingTarget == ++targetIndex);
					moveTimer = 2000 + Game.randomInt(1700);
					position.x = Game.randomInt(Settings.screenRect.width) << 8;
					position.y = Game.randomInt(Settings.screenRect.height) << 8;
					// Through hit 3 the sign stands still. From hit 4 it moves along sin and cos
					// of a random angle drawn from 360 steps, scaled by tileSize * 256.
					if (hits < 4) {
						velocity.x = velocity.y = 0;
					} else {
						final int radians = FixedMath.multiplyFixed(FixedMath.fromInt(Game.randomInt(360)), FixedMath.degreeScale);
						final int velocityScale = FixedMath.multiplyFixed(FixedMath.fromInt(Game.tileMap.tileSize), FixedMath.fromInt(256));
						velocity.x = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.sin(radians), velocityScale));
						velocity.y = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.cos(radians), velocityScale));
					}
				}
			}
			/*
			 * Pacing?
			 */
			if (pacing) {
				/*
				 * Finish?
				 */
				pacingTimer -= delta;
				if (pacingTimer < 0) {
					pacing = false;
					pacingTimer = 500 + Game.randomInt(1500);
					/*
					 * No.
					 */
				} else {
					/*
					 * Pace.
					 */
					pacePosition.x += paceVelocity.x * delta / 1000;
					pacePosition.y += paceVelocity.y * delta / 1000;
					/*
					 * Avoid walls.
					 */
					final Rect bounds = Game.signSprite.getFrameBounds(1);
					if ((pacePosition.x >> 8) + bounds.x < 0) {
						pacePosition.x = (-bounds.x - ((pacePosition.x >> 8) + bounds.x)) << 8;
						paceVelocity.x = -paceVelocity.x;
					}
					if ((pacePosition.y >> 8) + bounds.y < 0) {
						pacePosition.y = (-bounds.y - ((pacePosition.y >> 8) + bounds.y)) << 8;
						paceVelocity.y = -paceVelocity.y;
					}
					if ((pacePosition.x >> 8) + bounds.x + bounds.width >= Settings.screenRect.width) {
						pacePosition.x = ((Settings.screenRect.width - bounds.x - bounds.width << 1) - (pacePosition.x >> 8)) << 8;
						paceVelocity.x = -paceVelocity.x;
					}
					if ((pacePosition.y >> 8) + bounds.y + bounds.height >= Settings.screenRect.height) {
						pacePosition.y = ((Settings.screenRect.height - bounds.y - bounds.height << 1) - (pacePosition.y >> 8)) << 8;
						paceVelocity.y = -paceVelocity.y;
					}
					/*
					 * Handle the pointer?
					 */
					if (Settings.hasPointerInput) {
						final Vector2i pointerPosition;
						if (Input.pointerDown.pressed && (pointerPosition = Input.pointerDown.point).x >= (pacePosition.x >> 8) + bounds.x && pointerPosition.x < (pacePosition.x >> 8) + bounds.x + bounds.width && pointerPosition.y >= (pacePosition.y >> 8) + bounds.y && pointerPosition.y < (pacePosition.y >> 8) + bounds.y + bounds.height) {
							setTarget(2);
							Input.pointerDown.consume();
						}
						/*
						 * Handle the keypad?
						 */
					} else if (Input.keyPressed) {
						if (Input.lastKeyCode == 48 + pacingTarget) {
							setTarget(2);
							Input.clearKeyStates();
						}
					}
				}
				/*
				 * Not pacing: from the seventh hit on, show the second sign
				 * again when the timer runs out.
				 */
			} else {
				pacingTimer -= delta;
				if (pacingTimer < 0) {
					// Before hit 7 this only reschedules the check, so the second sign stays
					// hidden.
					if (hits < 7) {
						pacing = false;
						pacingTimer = 500 + Game.randomInt(1500);
					} else {
						pacing = true;
						do {
							pacingTarget = 1 + Game.randomInt(5);
						} while (pacingTarget == targetIndex);
						pacingTimer = 2000 + Game.randomInt(1700);
						pacePosition.x = Game.randomInt(Settings.screenRect.width) << 8;
						pacePosition.y = Game.randomInt(Settings.screenRect.height) << 8;
						if (hits < 4) {
							paceVelocity.x = paceVelocity.y = 0;
						} else {
							final int radians = FixedMath.multiplyFixed(FixedMath.fromInt(Game.randomInt(360)), FixedMath.degreeScale);
							final int velocityScale = FixedMath.multiplyFixed(FixedMath.fromInt(Game.tileMap.tileSize), FixedMath.fromInt(256));
							paceVelocity.x = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.sin(radians), velocityScale));
							paceVelocity.y = FixedMath.toInt(FixedMath.multiplyFixed(FixedMath.cos(radians), velocityScale));
						}
					}
				}
			}
			// Consumes any press that is still pending each update, so a tap that misses both
			// signs is consumed too.
			Input.pointerDown.consume();
			// Runs after both sign updates, so the 11th hit moves to state 3 in the same update.
			if (hits > 10) {
				setTarget(3);
				Game.dialogs.start(Strings.hitLimitText);
			}
		} else if (currentValue == 2) {
			// Shows doneText only when changed is set; finished is set on every update in this
			// state.
			if (changed) {
				Game.dialogs.start(Strings.doneText);
			}
			finished = true;
		} else if (currentValue == 3) {
			// Reached only after more than 10 hits. It records the medal for the index given to
			// jumpTo.
			Game.dogSession.medalsEarned[index] = true;
			Game.dogSession.eventTimer = 0;
			finished = true;
		}
	}

	protected final void paintContents(final Graphics g) {
		// Draws the second sign first, so the main sign is on top where they overlap. Pointer
		// devices use frames 0 and 1. Keypad devices use frames 6 + pacingTarget and 1 +
		// targetIndex, so each key-numbered sign has its own frame.
		if (currentValue == 1) {
			/*
			 * Paint each sign.
			 */
			if (pacing) {
				if (Settings.hasPointerInput) {
					Game.signSprite.frameIndex = 0;
				} else {
					Game.signSprite.frameIndex = 6 + pacingTarget;
				}
				Game.signSprite.position.x = pacePosition.x >> 8;
				Game.signSprite.position.y = pacePosition.y >> 8;
				Game.signSprite.draw(g);
			}
			if (moving) {
				if (Settings.hasPointerInput) {
					Game.signSprite.frameIndex = 1;
				} else {
					Game.signSprite.frameIndex = 1 + targetIndex;
				}
				Game.signSprite.position.x = position.x >> 8;
				Game.signSprite.position.y = position.y >> 8;
				Game.signSprite.draw(g);
			}
		}
	}
}
