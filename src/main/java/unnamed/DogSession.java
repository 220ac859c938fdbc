/*
 * Holds one pet's state and drives it each frame. onUpdate first calls advanceTime, which replays
 * elapsed time in one-minute passes: it drifts stats, ages timers and world objects, spawns dirt
 * and awards medals. When the running task is finished, onUpdate gathers candidate action types
 * into actionBag, keeps the one with the highest Action.getPriority and builds it through
 * startAction. A tapped dog may queue nextTask, which a later frame wraps in a SceneStack.
 * paintContents draws the dog, any partner and overlays from shared Game sprites, and save and
 * load must keep one identical field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Shares the Game.dogSprite, Game.dogOverlaySprite and Game.dogMarkerSprite objects rather than
 * owning sprites, so loadSprites and paintContents change global drawing state.
 */
public final class DogSession extends Tweener {
	/**
	 * The task that runs now; onUpdate replaces it once isDone reports true, and a recovery,
	 * low-luck or tap path can swap it out directly.
	 */
	public Action task;
	/**
	 * Queued by a tap (a CallbackAction) and consumed by onUpdate's nextTask block, which either
	 * drops it, keeps it waiting, or plays it inside a SceneStack.
	 */
	public Action nextTask;
	/**
	 * While set, the partner is pinned to the dog's position and transform in paintContents, and
	 * the choices that need partner == null are left out.
	 */
	public Villager partner;
	/**
	 * Reused on each task choice and cleared before filling, so candidates from an earlier choice
	 * never carry over.
	 */
	private ObjectList actionBag = new ObjectList((byte) 1, (byte) 1, 10);
	// Sprite
	public int overlaySprite;
	// Position
	public FixedVector position = new FixedVector(0, 25, 7);
	/**
	 * isFemale and isMale are separate saved flags; loadSprites reads only isMale to choose the
	 * image set.
	 */
	public boolean isFemale = false;
	public String dogName = "";
	public boolean isMale = true;
	/**
	 * Written as two zero-padded digits into the sprite sheet path, so 3 becomes "03".
	 */
	public int variant = 0;
	// Time
	public long totalPlayMs;
	/**
	 * Grows by one minute per pass except during recovery; scoreMultiplier turns it into whole
	 * days.
	 */
	public long ageMs = 0;
	/**
	 * -1 means no recovery. Once speed reaches 0 it is set to 0 and then grows by 60000 per minute
	 * pass, and while it is not -1 those passes skip all aging and stat drift.
	 */
	public long recoveryMinutes = -1;
	private long idleMs = 0;
	/**
	 * Grows by a minute for each pass while power is above 80000 and drops to 0 on any pass where
	 * it is not; three straight days of this earns medal 0.
	 */
	private long unhappyMs = 0;
	/**
	 * weekMs and dayMs count minute passes and reset weeklyCount, and dailyCount with dailyExtra,
	 * once they pass a week or a day.
	 */
	private long weekMs = 0;
	public int weeklyCount = 0;
	private long dayMs = 0;
	public int dailyCount = 0;
	public int dailyExtra = 0;
	/**
	 * -1 or below means the cooldown is over. A value of 0 or more loses 60000 per minute pass, so
	 * it ends one pass after going under 60000.
	 */
	public long cooldownA = -1;
	public long cooldownB = -1;
	public boolean foodBowlShown = true;
	public boolean drinkBowlShown = true;
	// Stats
	public Stats stats = new Stats(1);
	/**
	 * Holds the remainder under one minute between calls, so calls shorter than a minute still add
	 * up to full passes.
	 */
	private long minuteAccumulator = 0;
	/**
	 * -1 means stopped. Otherwise it counts elapsed milliseconds and goes back to -1 once it
	 * passes a day.
	 */
	public long eventTimer = -1;
	/**
	 * Counts elapsed time regardless of recovery; each full day it clears Game.world.dailyCounter
	 * and starts again from 0.
	 */
	private long dayAccumulator;
	/**
	 * unlockedFlags and medalsEarned are saved with a length prefix; medalsEarned also gates medal
	 * 3 and the stage 6, 7 and 8 actions through index 5.
	 */
	public boolean[] unlockedFlags = { false, false, false, true, true, true };
	public boolean[] medalsEarned = { false, false, false, false, false, false };
	// Values are handed out in declaration order, so moving a constant renumbers every one after it.
	private static byte actionCounter = 0;
	public static final byte ACTION_AA = actionCounter++;
	public static final byte ACTION_AB = actionCounter++;
	public static final byte ACTION_AC = actionCounter++;
	public static final byte actionSlot00 = actionCounter++;
	public static final byte actionSlot01 = actionCounter++;
	public static final byte actionSlot02 = actionCounter++;
	public static final byte actionSlot03 = actionCounter++;
	public static final byte actionSlotSlowSide = actionCounter++;
	public static final byte actionSlotSlowUp = actionCounter++;
	public static final byte actionSlotSlowDown = actionCounter++;
	public static final byte actionSlotTaskWalk = actionCounter++;
	public static final byte actionSlotPause = actionCounter++;
	public static final byte actionSlot04 = actionCounter++;
	public static final byte ACTION_AD = actionCounter++;
	public static final byte ACTION_AE = actionCounter++;
	public static final byte ACTION_AF = actionCounter++;
	public static final byte actionSlot05 = actionCounter++;
	public static final byte actionSlot06 = actionCounter++;
	public static final byte actionSlot07 = actionCounter++;
	public static final byte actionSlotTurn = actionCounter++;
	public static final byte actionSlot08 = actionCounter++;
	public static final byte actionSlot09 = actionCounter++;
	public static final byte actionSlot10 = actionCounter++;
	public static final byte actionSlot11 = actionCounter++;
	public static final byte actionSlot12 = actionCounter++;
	public static final byte actionSlotRecharge = actionCounter++;
	public static final byte actionSlotSlide = actionCounter++;
	public static final byte actionSlot13 = actionCounter++;
	public static final byte actionSlot14 = actionCounter++;
	public static final byte actionSlot15 = actionCounter++;
	public static final byte actionSlot16 = actionCounter++;
	public static final byte lakeAction = actionCounter++;
	public static final byte actionSlot17 = actionCounter++;
	public static final byte actionSlot18 = actionCounter++;
	public static final byte actionSlot19 = actionCounter++;
	public static final byte actionSlot20 = actionCounter++;
	public static final byte actionSlot21 = actionCounter++;
	public static final byte actionSlot22 = actionCounter++;
	public static final byte actionSlot23 = actionCounter++;
	public static final byte actionSlot24 = actionCounter++;
	public static final byte actionSlot25 = actionCounter++;
	public static final byte actionSlot26 = actionCounter++;
	public static final byte zoneEnterAction = actionCounter++;
	public static final byte ACTION_SPECIAL = actionCounter++;
	public static final byte actionSlot27 = actionCounter++;
	public static final byte actionSlot28 = actionCounter++;
	public static final byte actionSlot29 = actionCounter++;
	public static final byte actionSlot30 = actionCounter++;
	public static final byte actionSlot31 = actionCounter++;
	public static final byte actionSlot32 = actionCounter++;
	public static final byte actionSlot33 = actionCounter++;
	public static final byte actionSlot34 = actionCounter++;
	public static final byte actionSlot35 = actionCounter++;
	private static byte bonusActionA = actionCounter++;
	private static byte bonusActionB = actionCounter++;
	private static byte bonusActionC = actionCounter++;
	private static byte bonusActionD = actionCounter++;
	public static final byte actionSlot36 = actionCounter++;
	public static final byte actionSlot37 = actionCounter++;
	public static final byte actionSlot38 = actionCounter++;
	public static final byte actionSlot39 = actionCounter++;
	public static final byte actionSlot40 = actionCounter++;
	public static final byte actionSlot41 = actionCounter++;
	public static final byte actionSlot42 = actionCounter++;
	public static final byte actionSlot43 = actionCounter++;
	public static final byte actionSlot44 = actionCounter++;
	public static final byte actionSlot45 = actionCounter++;
	public static final byte actionSlot46 = actionCounter++;
	public static final byte actionSlot47 = actionCounter++;
	public static final byte actionSlot48 = actionCounter++;
	public static final byte actionSlot49 = actionCounter++;
	public static final byte actionSlot50 = actionCounter++;
	public static final byte actionSlot51 = actionCounter++;
	public static final byte actionSlot52 = actionCounter++;
	public static final byte actionSlot53 = actionCounter++;
	public static final byte actionSlot54 = actionCounter++;
	public static final byte actionSlot55 = actionCounter++;
	public static final byte actionSlot56 = actionCounter++;
	public static final byte actionSlot57 = actionCounter++;
	public static final byte actionSlot58 = actionCounter++;
	public static final byte actionSlot59 = actionCounter++;
	public static final byte actionSlot60 = actionCounter++;
	public static final byte actionSlot61 = actionCounter++;
	public static final byte actionSlot62 = actionCounter++;
	public static final byte actionSlot63 = actionCounter++;
	public static final byte actionSlot64 = actionCounter++;
	public static final byte actionSlot65 = actionCounter++;
	public static final byte actionSlot66 = actionCounter++;
	public static final byte actionSlot67 = actionCounter++;
	public static final byte actionSlot68 = actionCounter++;
	public static final byte actionSlot69 = actionCounter++;
	public static final byte actionSlot70 = actionCounter++;
	public static final byte actionSlot71 = actionCounter++;
	public static final byte actionSlot72 = actionCounter++;
	public static final byte actionSlot73 = actionCounter++;
	public static final byte actionSlot74 = actionCounter++;
	public static final byte actionSlot75 = actionCounter++;
	public static final byte actionSlot76 = actionCounter++;
	public static final byte actionSlot77 = actionCounter++;
	public static final byte actionSlot78 = actionCounter++;
	public static final byte actionSlot79 = actionCounter++;
	public static final byte actionSlot80 = actionCounter++;
	public static final byte actionSlot81 = actionCounter++;
	public static final byte actionSlot82 = actionCounter++;
	public static final byte actionSlot83 = actionCounter++;
	public static final byte actionSlot84 = actionCounter++;
	public static final byte actionSlot85 = actionCounter++;
	public static final byte ANIM_LEVEL_END = actionCounter++;
	/**
	 * Second names for slots above: the idle pose, the twins of PlayerStateTask's two animations,
	 * and slots no other step plays.
	 */
	public static final byte ANIM_IDLE = actionSlot04;
	public static final byte TARGET_AW = actionSlot51;
	public static final byte TARGET_P = actionSlot16;
	public static final byte ACTION_TYPE_L = actionSlot15;
	public static final byte ACTION_MALE_A = actionSlot17;
	public static final byte ACTION_MALE_B = actionSlot18;
	public static final byte ACTION_FEMALE_A = actionSlot19;
	public static final byte ACTION_FEMALE_B = actionSlot22;
	/**
	 * Compared with 6, 7 and 8 to allow three stage actions; -1 matches none of them.
	 */
	public byte stage = -1;

	/**
	 * Only draws when the dog's layer is the selected one. Screen position is tile times tileSize
	 * plus the 16.16 fraction scaled to a tile, minus the map scroll and offset; with x 3,
	 * xFraction 32768 and tileSize 16 that is 48 + 8 = 56 before the camera is subtracted.
	 */
	protected final void paintContents(Graphics graphics) {
		if (position.type == Game.selectedLayer) {
			Game.dogSprite.position.x = position.x * Game.tileMap.tileSize
					+ position.xFraction * Game.tileMap.tileSize / 65536
					- Game.tileMap.mapX - Game.tileMap.offsetX;
			Game.dogSprite.position.y = position.y * Game.tileMap.tileSize
					+ position.yFraction * Game.tileMap.tileSize / 65536
					- Game.tileMap.mapY - Game.tileMap.offsetY;
			Game.dogSprite.draw(graphics);
			// The partner copies the dog's tile, fraction, transform and screen position so both
			// draw as one; this is skipped while a fade runs, which leaves the partner where it
			// was.
			if (partner != null && !FadeAction.fadingOut
					&& !FadeAction.fadingIn) {
				partner.position.x = position.x;
				partner.position.y = position.y;
				partner.position.xFraction = position.xFraction;
				partner.position.yFraction = position.yFraction;
				partner.sprite.transform = Game.dogSprite.transform;
				partner.sprite.position.x = Game.dogSprite.position.x;
				partner.sprite.position.y = Game.dogSprite.position.y;
				partner.sprite.draw(graphics);
			}

			// The overlay is drawn after the dog and the partner, with the dog's position and
			// mirroring, so it sits on top of both.
			Game.dogOverlaySprite.position.x = Game.dogSprite.position.x;
			Game.dogOverlaySprite.position.y = Game.dogSprite.position.y;
			Game.dogOverlaySprite.transform = Game.dogSprite.transform;
			Game.dogOverlaySprite.draw(graphics);
			// onUpdate resets overlaySprite to -1 every frame, so this indicator only shows on
			// frames where the running task set it; playAnimation is called only when the index
			// changes, so a steady indicator keeps animating instead of restarting.
			if (overlaySprite != -1) {
				if (Game.smileySpriteAlt.animationIndex != overlaySprite)
					Game.smileySpriteAlt.playAnimation(overlaySprite);

				Game.smileySpriteAlt.position.x = Game.dogSprite.position.x;
				Game.smileySpriteAlt.position.y = Game.dogSprite.position.y;
				Game.smileySpriteAlt.transform = Game.dogSprite.transform;
				Game.smileySpriteAlt.draw(graphics);
			}
		}
	}

	public DogSession() {

	}

	/**
	 * With fromSave true, time is replayed without medal checks, random dirt spawns,
	 * stat-triggered events or tree and dirt stage changes, while timers, aging and stat drift
	 * still run. Villagers 63, 18, 30, 59 and 66 are looked up once and then used by index through
	 * the minute loop.
	 */
	public final void advanceTime(long elapsedMs, boolean fromSave) {
		Villager dirt = Game.world.getVillager(63);
		Villager tree = Game.world.getVillager(18);
		Villager statue = Game.world.getVillager(30);
		Villager poop0 = Game.world.getVillager(59);
		Villager crackling = Game.world.getVillager(66);
		if (eventTimer != -1)
			eventTimer += elapsedMs;

		if (eventTimer > 86400000)
			eventTimer = -1;

		// The day counter is tracked apart from the minute loop, so it still advances while
		// recovery is running.
		dayAccumulator += elapsedMs;
		if (dayAccumulator >= 86400000) {
			dayAccumulator = 0;
			Game.world.dailyCounter = 0;
		}
		
		totalPlayMs += elapsedMs;
		// Each medal is checked with isMedalSet first, so its message shows once; medals 0 to 7
		// come from unhappy time, the two mini-game flags, all six medalsEarned entries, play
		// time, weeklyCount, age and dailyCount.
		if (!fromSave) {
			if (!MedalRankingActivity.isMedalSet(0)
					&& unhappyMs >= 259200000) {
				MedalRankingActivity.setMedal(0, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal0Text, "medals.bin"));
			}
			
			if (!MedalRankingActivity.isMedalSet(1) && MiniGame.gameWon) {
				MedalRankingActivity.setMedal(1, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal1Text, "medals.bin"));
			}
			
			if (!MedalRankingActivity.isMedalSet(2) && MiniGame2.allLevelsDone) {
				MedalRankingActivity.setMedal(2, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal2Text, "medals.bin"));
			}
			
			// Medal 3 needs all six medalsEarned entries; at exactly five a one-time hint shows,
			// and medalHint is cleared so it is not shown again.
			if (!MedalRankingActivity.isMedalSet(3)) {
				int medalCount = 0;
				for(int i = 0; i < medalsEarned.length; i++)
					if(medalsEarned[i])
						medalCount++;
				
				if(Game.world.medalHint && medalCount == 5) {
					Game.world.medalHint = false;
					Game.dialogs.showMessage(new WrappedText(Strings.medalHintText));
				}
				
				if(medalCount == 6) {
					MedalRankingActivity.setMedal(3, true);
					Game.dialogs.showMessage(new WrappedText(Strings.medal3Text, "medals.bin"));
				}
			}
			
			if (!MedalRankingActivity.isMedalSet(4) && System.currentTimeMillis()
					- Game.gameCanvas.playStartTime < -90 * 60000) {
				MedalRankingActivity.setMedal(4, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal4Text));
			}
			
			if (!MedalRankingActivity.isMedalSet(5) && weeklyCount >= 1000) {
				MedalRankingActivity.setMedal(5, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal5Text, "medals.bin"));
			}
			
			if (!MedalRankingActivity.isMedalSet(6) && ageMs > 90 * 86400000L) {
				MedalRankingActivity.setMedal(6, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal6Text, "medals.bin"));
			}
			
			if (!MedalRankingActivity.isMedalSet(7) && dailyCount >= 20) {
				MedalRankingActivity.setMedal(7, true);
				Game.dialogs.showMessage(new WrappedText(Strings.medal7Text, "medals.bin"));
			}
		}

		// One pass per elapsed minute.
		minuteAccumulator += elapsedMs;
		while (minuteAccumulator > 60000) {
			minuteAccumulator -= 60000;
			// Ages every statue flag entry by one minute, then drops entries older than a week
			// (604800000 ms), so flags 400 and 401 stop counting toward the speed multiplier
			// below.
			for (int i = 0; i < statue.flagsMap.size; i++) {
				int flag = statue.flagsMap.keys()[i];
				int time = statue.flagsMap.values()[i];
				statue.flagsMap.put(flag, time + 60 * 1000);
			}

			for (int i = 0; i < statue.flagsMap.size; i++) {
				int flag = statue.flagsMap.keys()[i];
				int time = statue.flagsMap.values()[i];
				if (time > 604800000) {
					int instructionIndex = statue.flagsMap.indexOfKey(flag);
					statue.flagsMap.removeAt(instructionIndex);
				}
			}

			// lastTime at -1 stops the dirt timer; a value of 0 or more counts upward until the
			// day check below resets it.
			if (dirt.lastTime >= 0)
				dirt.lastTime += 60 * 1000;

			if (tree.active)
				tree.waitTime += 60 * 1000;

			if (!fromSave) {
				if (!crackling.active && Game.dogSession.totalPlayMs > 14 * 86400000)
					crackling.active = true;

				// Over 60000 fire or water resist, the statue's stored slot value is folded into
				// the stats as new Stats(slot) and the slot is emptied to -1, so each stored value
				// is applied once.
				if (stats.fireResist > 60000 && statue.rightSlot != -1) {
					stats.add(new Stats(statue.rightSlot));
					statue.rightSlot = -1;
				}
				
				if (stats.waterResist > 60000 && statue.leftSlot != -1) {
					stats.add(new Stats(statue.leftSlot));
					statue.leftSlot = -1;
				}
				
				if (stats.earthResist > 30000)
					Game.dogSession.stats.addEarthResist(-500, false);

				// The same test that offers ACTION_TYPE_25 in onUpdate: high water with cooldownB
				// over and the left slot empty, or high fire with cooldownA over and the right
				// slot empty. It activates villager 59, shows the overflow hint once, and cuts
				// fire and water by 50000 and speed by 5000.
				if (stats.waterResist > 70000 && cooldownB < 0
						&& statue.leftSlot == -1
						|| stats.fireResist > 70000
						&& cooldownA < 0
						&& statue.rightSlot == -1) {
					if (!poop0.active)
						poop0.active = true;
					
					if(Game.world.overflowHint) {
						Game.world.overflowHint = false;
						Game.dialogs.showHint(Strings.overflowHintText);
					}
						
					stats.addFireResist(-50000, false);
					stats.addWaterResist(-50000, false);
					stats.addSpeed(-5000, false);
				}

				if (stats.windResist > 80000)
					stats.addWindResist(-50000, false);

				// Villagers 61 and 62 are also the gate for ACTION_TYPE_46 and ACTION_TYPE_61 in
				// onUpdate under the same thresholds; here the stat is set straight to 100000, so
				// that action's condition no longer holds.
				if (Game.world.getVillager(61).active && stats.wisdom < 40000
						&& stats.luck > 70000)
					stats.setWisdom(100000, true);

				if (Game.world.getVillager(62).active && stats.focus < 50000
						&& stats.luck > 80000)
					stats.setFocus(100000, true);

				// After a full day on the dirt timer the timer stops at -1 and statueState steps
				// up by one, held at 3.
				if (dirt.lastTime >= 24 * 60 * 60 * 1000) {
					dirt.lastTime = -1;
					dirt.statueState++;
					if (dirt.statueState > 3)
						dirt.statueState = 3;
				}
				
				// Every 72 hours of waitTime the tree advances 0, 1, 2, 3, 4 and then loops from 4
				// back to 2; subtracting keeps any overshoot for the next step. Any other state
				// throws.
				if (tree.waitTime >= 72 * 60 * 60 * 1000) {
					tree.waitTime -= 72 * 60 * 60 * 1000;
					if (tree.treeState == 0)
						tree.treeState = 1;
					else if (tree.treeState == 1)
						tree.treeState = 2;
					else if (tree.treeState == 2)
						tree.treeState = 3;
					else if (tree.treeState == 3)
						tree.treeState = 4;
					else if (tree.treeState == 4)
						tree.treeState = 2;
					else
						throw new RuntimeException("Unknown tree state: "
								+ tree.treeState);
				}
			}

			// During recovery the pass ends here, so age, the week and day counters, the cooldowns
			// and every stat change below are frozen until recoveryMinutes goes back to -1.
			if (recoveryMinutes != -1) {
				recoveryMinutes += 60 * 1000;
				continue;
			}

			ageMs += 60 * 1000;
			idleMs += 60 * 1000;
			// unhappyMs counts only an unbroken run of passes with power above 80000.
			if (stats.power > 80000)
				unhappyMs += 60 * 1000;
			else
				unhappyMs = 0;

			weekMs += 60 * 1000;
			if (weekMs > 604800000) {
				weekMs = 0;
				weeklyCount = 0;
			}

			dayMs += 60 * 1000;
			if (dayMs > 86400000) {
				dayMs = 0;
				dailyCount = 0;
				dailyExtra = 0;
			}

			if (cooldownA >= 0)
				cooldownA -= 60 * 1000;
			
			if (cooldownB >= 0)
				cooldownB -= 60 * 1000;

			// With any of the three resists exactly at 100000, speed falls by 20 divided by the
			// product of live flags: a live 400 makes it 2, a live 401 makes it 5, both make 10,
			// so 20 / 10 gives 2 per minute instead of 20.
			if ((stats.fireResist == 100000 || stats.waterResist == 100000 || stats.earthResist == 100000)) {
				int mult = 1;
				for (int i = 0; i < statue.flagsMap.size; i++) {
					int flag = statue.flagsMap.keys()[i];
					int time = statue.flagsMap.values()[i];
					
					if (time < 604800000) {
						if (flag == 400)
							mult *= 2;
						else if (flag == 401)
							mult *= 5;
					}
				}
				
				stats.addSpeed(-20 / mult, false);
			}

			// Per-minute drift: fire +60, water +80, earth +166, wind +300, and -10 to power and
			// dark resist and -50 to wisdom and focus; the false argument is passed to each call
			// alike.
			stats.addFireResist((100 - 2 * 20), false);
			stats.addWaterResist(100 - 20, false);
			stats.addEarthResist(166, false);
			stats.addWindResist(300, false);

			stats.setPower(-10, false);
			stats.addDarkResist(-10, false);

			stats.setWisdom(-50, false);
			stats.setFocus(-50, false);

			// Below 40000 power each pass has a 2 in 1000 chance to mark villager 11 as summoned,
			// and only if it is active.
			if (stats.power < 40000
					&& Game.randomInt(1000) < 2) {
				Villager worm = Game.world.getVillager(11);
				if (worm.active)
					worm.summoned = true;
			}

			// The chance per pass scales with how far the score is below 50000: a score of 20000
			// gives 30 in 1000. A kind 46 dirt is placed on a random spot from dirtSpots46 that
			// does not already hold one; with no free spot nothing spawns.
			if (!fromSave && stats.getScore() < 50000
					&& Game.randomInt(1000) < ((50000 - stats.getScore()) / 1000)) {
				ObjectList options = new ObjectList((byte) 3, (byte) 5, 10);
				for (int i = 0; i < Game.world.dirtSpots46.size; i++) {
					AnimatedGridPosition transform = (AnimatedGridPosition) Game.world.dirtSpots46.toArray()[i];
					if (!Game.world.hasVillagerAt(46, transform))
						options.add(transform);
				}
				if (options.size > 0) {
					int index = Game.randomInt(options.size);
					AnimatedGridPosition transform = (AnimatedGridPosition) options.toArray()[index];
					Villager villager = new Villager();
					villager.kind = 46;
					// Spot data sets the look: mirror picks transform 2, otherwise 0, and the
					// spot's animation index and grid position are copied in.
					villager.sprite = new Sprite("dirt.bin", "dirt.png");
					villager.sprite.transform = transform.mirror ? (byte) 2
							: (byte) 0;
					villager.sprite.playAnimation(transform.animIndex);
					villager.position.copyFrom(transform);
					Game.world.villagers.add(villager);
					
					if(Game.world.dirtHint) {
						Game.world.dirtHint = false;
						Game.dialogs.showHint(Strings.dirtHintText);
					}
				}
			}

			// The chance is (30000 - luck) / 1000 in 1000, so luck 10000 gives 20 in 1000 per
			// pass, and one free spot is picked evenly across three kinds.
			if (!fromSave && stats.luck < 30000)
			{
				int equalRandomValue = Game.randomInt(1000);

				if (equalRandomValue < (30000 - stats.luck) / 1000) {
					ObjectList options1 = new ObjectList((byte) 3, (byte) 5, 10);
					ObjectList options2 = new ObjectList((byte) 3, (byte) 5, 10);
					ObjectList options3 = new ObjectList((byte) 3, (byte) 5, 10);
					for (int i = 0; i < Game.world.dirtSpots47.size; i++) {
						AnimatedGridPosition transform = (AnimatedGridPosition) Game.world.dirtSpots47.toArray()[i];
						if (!Game.world.hasVillagerAt(47, transform))
							options1.add(transform);
					}
					
					for (int i = 0; i < Game.world.dirtSpots48.size; i++) {
						AnimatedGridPosition transform = (AnimatedGridPosition) Game.world.dirtSpots48.toArray()[i];
						if (!Game.world.hasVillagerAt(48, transform))
							options2.add(transform);
					}
					
					for (int i = 0; i < Game.world.dirtSpots49.size; i++) {
						AnimatedGridPosition transform = (AnimatedGridPosition) Game.world.dirtSpots49.toArray()[i];
						if (!Game.world.hasVillagerAt(49, transform))
							options3.add(transform);
					}

					if ((options1.size + options2.size + options3.size) > 0) {
						// One index spans the three free lists in a row: with sizes 2, 3 and 1,
						// index 4 passes the first list, lands at 4 - 2 = 2 in the second and
						// spawns kind 48.
						int index = Game.randomInt(options1.size + options2.size + options3.size);
						AnimatedGridPosition transform;
						byte type;
						if (index < options1.size) {
							transform = (AnimatedGridPosition) options1.toArray()[index];
							type = 47;
						} else if (index < options1.size + options2.size) {
							transform = (AnimatedGridPosition) options2.toArray()[index
									- options1.size];
							type = 48;
						} else if (index < options1.size + options2.size
								+ options3.size) {
							transform = (AnimatedGridPosition) options3.toArray()[index
									- options1.size
									- options2.size];
							type = 49;
						} else
							throw new RuntimeException("Dirt type unknown.");
						Villager villager = new Villager();
						villager.kind = type;
						villager.sprite = new Sprite("dirt.bin", "dirt.png");
						villager.sprite.transform = transform.mirror ? (byte) 2
								: (byte) 0;
						villager.sprite.playAnimation(transform.animIndex);
						villager.position.copyFrom(transform);
						Game.world.villagers.add(villager);
						
						if(Game.world.messHint) {
							Game.world.messHint = false;
							Game.dialogs.showHint(Strings.messHintText);
						}
					}
				}
			}

			// High fire with low luck can also turn on villager 59 with a 2 in 6000 chance per
			// pass.
			if (stats.fireResist > 70000 && stats.luck < 30000
					&& Game.randomInt(6000) < 2)
				Game.world.getVillager(59).active = true;

			// Speed at 0 starts recovery; later passes in this same call already take the early
			// continue, and onUpdate swaps in a RecoveryAction once the current task ends.
			if (stats.speed == 0) {
				if(Game.world.exhaustedHint) {
					Game.world.exhaustedHint = false;
					Game.dialogs.showHint(Strings.exhaustedHintText);
				}
				recoveryMinutes = 0;
			}
		}
	}

	/**
	 * Whole days of age with integer division, so 200000000 ms gives 2.
	 */
	public final long scoreMultiplier() {
		return ageMs / 86400000L;
	}

	/**
	 * Time is advanced first so the task choice sees this frame's stats; the dog and overlay
	 * sprites are stepped before the task runs.
	 */
	protected final void onUpdate(long elapsedMs) {
		overlaySprite = -1;
		advanceTime(elapsedMs, false);

		Game.dogSprite.update(elapsedMs);
		Game.dogOverlaySprite.update(elapsedMs);
		// A new task is chosen only when none exists or the current one is done; stopping the
		// sound first stops the old task's sound from running into the new one.
		if (task == null || task.isDone()) {
			ResourceCache.soundPlayer.stop();
			// Recovery wins over every other choice, and the return skips the queued task block
			// and the tap handling for this frame.
			if (recoveryMinutes != -1) {
				task = new RecoveryAction(Game.dogSession);
				return;
			}

			task = null;

			byte newAction = Action.ACTION_NONE;
			int highestPriority = 0;
			actionBag.clear();

			// Each hint flag is cleared the first time its hint shows, so it appears once per
			// world.
			if(Game.world.lowLuckHint && stats.luck < 30000) {
				Game.world.lowLuckHint = false;
				Game.dialogs.showHint(Strings.lowLuckHintText);
			}
			
			// Each check below may add one action type; several use Game.randomInt(100) < n, which
			// gives an n percent chance. Checks that read a villager index need that villager
			// active, and some need no partner.
			if (stats.fireResist > 60000 && cooldownA < 0)
				actionBag.addByte(Action.ACTION_TYPE_23);

			if (stats.waterResist > 60000 && cooldownB < 0)
				actionBag.addByte(Action.ACTION_TYPE_19);

			Villager statue = Game.world.getVillager(30);
			if (stats.waterResist > 70000 && cooldownB < 0
					&& statue.leftSlot == -1
					|| stats.fireResist > 70000 && cooldownA < 0
					&& statue.rightSlot == -1)
				actionBag.addByte(Action.ACTION_TYPE_25);

			if (stats.earthResist > 90000)
				actionBag.addByte(Action.ACTION_TYPE_50);

			if (stats.windResist > 80000)
				actionBag.addByte(Action.ACTION_TYPE_60);

			if (stats.lightResist >= 40000
					&& Game.randomInt(100) < 8)
				actionBag.addByte(Action.ACTION_TYPE_63);

			if (stats.lightResist < 30000 && Game.randomInt(100) < 20) {
				if(Game.world.lowLightHint) {
					Game.world.lowLightHint = false;
					Game.dialogs.showHint(Strings.lowLightHintText);
				}
				actionBag.addByte(Action.ACTION_TYPE_49);
			}

			if (stats.lightResist < 90000 && Game.randomInt(100) < 30) {
				Villager villager = Game.world.getVillager(11);
				if (villager.active && !villager.summoned && villager.toggled)
					actionBag.addByte(Action.ACTION_TYPE_62);
			}

			if(Game.world.lowSpeedHint && stats.speed < 90000) {
				Game.world.lowSpeedHint = false;
				Game.dialogs.showHint(Strings.lowSpeedHintText);
			}
			
			// The chance grows as speed falls: speed 50000 gives randomInt(100), so ACTION_TYPE_47
			// is offered 1 time in 100.
			if (stats.speed < 70000) {
				int prob = Game.randomInt((70000 - stats.speed) * 5 / 1000);
				if (prob == 0)
					actionBag.addByte(Action.ACTION_TYPE_47);
			}

			if (stats.wisdom < 40000 && stats.luck > 70000
					&& Game.world.getVillager(61).active)
				actionBag.addByte(Action.ACTION_TYPE_46);

			if (stats.focus < 50000 && stats.luck > 80000
					&& Game.world.getVillager(62).active)
				actionBag.addByte(Action.ACTION_TYPE_61);

			if (position.type == 1 && stats.lightResist > 40000
					&& Game.randomInt(100) < 10
					&& Game.world.getVillager(63).active)
				actionBag.addByte(Action.ACTION_TYPE_55);

			if (stats.lightResist <= 50000 && Game.randomInt(100) < 20
					&& Game.world.getVillager(69).active)
				actionBag.addByte(Action.ACTION_TYPE_34);

			if (stats.lightResist <= 50000 && Game.randomInt(100) < 20)
				actionBag.addByte(Action.ACTION_TYPE_2);

			if (stats.lightResist >= 50000
					&& Game.randomInt(100) < 10)
				actionBag.addByte(Action.ACTION_TYPE_30);

			if (stats.lightResist > 20000
					&& Game.randomInt(100) < 10)
				actionBag.addByte(Action.ACTION_TYPE_43);

			if (stats.lightResist > 50000
					&& Game.randomInt(100) < 30
					&& partner == null && Game.world.getVillager(0).active
					&& !Game.world.getVillager(0).wornOut)
				actionBag.addByte(Action.ACTION_TYPE_40);

			if (stats.lightResist > 50000
					&& Game.randomInt(100) < 30
					&& partner == null && Game.world.getVillager(32).active
					&& !Game.world.getVillager(32).wornOut)
				actionBag.addByte(Action.ACTION_TYPE_41);

			if (stats.lightResist > 80000
					&& Game.randomInt(100) < 20
					&& partner == null && Game.world.getVillager(31).active
					&& !Game.world.getVillager(31).wornOut)
				actionBag.addByte(Action.ACTION_TYPE_42);

			if (stats.lightResist > 60000
					&& Game.randomInt(100) < 10
					&& Game.world.getVillager(51).active)
				actionBag.addByte(Action.ACTION_TYPE_18);

			if (stats.lightResist < 60000
					&& Game.randomInt(100) < 10
					&& Game.world.getVillager(51).active)
				actionBag.addByte(Action.ACTION_TYPE_17);

			if (stats.lightResist < 60000
					&& Game.randomInt(100) < 10
					&& Game.world.getVillager(51).active)
				actionBag.addByte(Action.ACTION_TYPE_16);

			if (stats.lightResist > 20000
					&& Game.randomInt(100) < 10
					&& Game.world.getVillager(50).active)
				actionBag.addByte(Action.ACTION_TYPE_3);

			if (stats.lightResist > 20000 && Game.randomInt(100) < 20)
				actionBag.addByte(Action.ACTION_TYPE_39);

			if (stats.lightResist < 80000 && Game.randomInt(100) < 10)
				actionBag.addByte(Action.ACTION_TYPE_45);

			if (stats.lightResist < 70000 && Game.randomInt(100) < 20)
				actionBag.addByte(Action.ACTION_TYPE_24);

			// These three need medalsEarned[5] and a matching stage value, which ties the stage
			// actions to that entry.
			if (stats.lightResist >= 50000 && medalsEarned[5]
					&& stage == 6 && Game.randomInt(100) < 30)
				actionBag.addByte(Action.ACTION_TYPE_12);

			if (stats.lightResist >= 50000 && medalsEarned[5]
					&& stage == 7 && Game.randomInt(100) < 30)
				actionBag.addByte(Action.ACTION_TYPE_13);

			if (stats.lightResist >= 50000 && partner == null && medalsEarned[5]
					&& stage == 8 && Game.randomInt(100) < 10)
				actionBag.addByte(Action.ACTION_TYPE_14);

			if (stats.lightResist > 20000 && Game.randomInt(100) < 30)
				actionBag.addByte(Action.ACTION_TYPE_37);

			if (stats.lightResist > 20000 && Game.randomInt(100) < 30)
				actionBag.addByte(Action.ACTION_TYPE_26);

			// The strictly greater test keeps the first type added when priorities tie, and a type
			// is chosen only if its priority is above 0.
			for (int i = 0; i < actionBag.size; i++) {
				byte action = ((byte[]) actionBag.items)[i];
				int priority = Action.getPriority(action);
				if (priority > highestPriority) {
					newAction = action;
					highestPriority = priority;
				}
			}

			// With nothing chosen the dog waits through ACTION_TYPE_49, a 1000 DelayTask, and the
			// choice runs again when it ends.
			if (newAction == Action.ACTION_NONE)
				newAction = Action.ACTION_TYPE_49;

			startAction(newAction);
		}

		// Runs only when the queued task's type differs from the running one, so a repeat tap on
		// the same kind of task is ignored.
		if (nextTask != null
				&& (task == null || task != null && task.type != nextTask.type)) {
			// When isBlocking is false, the queued task is dropped unless its type is one of 5 to
			// 14, which stay queued for a later frame; when it is true the queued task is started
			// at once.
			if (!task.isBlocking()) {
				if (nextTask.type != Action.ACTION_TYPE_5
						&& nextTask.type != Action.ACTION_TYPE_6
						&& nextTask.type != Action.ACTION_TYPE_7
						&& nextTask.type != Action.ACTION_TYPE_8
						&& nextTask.type != Action.ACTION_TYPE_9
						&& nextTask.type != Action.ACTION_TYPE_10
						&& nextTask.type != Action.ACTION_TYPE_11
						&& nextTask.type != Action.ACTION_TYPE_12
						&& nextTask.type != Action.ACTION_TYPE_13
						&& nextTask.type != Action.ACTION_TYPE_14)
					nextTask = null;
			} else {
				ResourceCache.soundPlayer.stop();

				// Below 20000 luck the queued task is replaced by a fixed TimedStateAction with a
				// hint, and nextTask is still cleared below, so the request is dropped.
				if (stats.luck < 20000) {
					task = new TimedStateAction(Game.dogSession, -1, 5, actionSlot36, -1, (byte) 0);
					Game.dialogs.showHint(Strings.lowLuckTravelText);
				} else {

					// The stack wraps the queued task: a lead-in chosen by power and dark resist,
					// the task, then follow-ups by power and luck; ACTION_TYPE_15 is played alone.
					// These checks compare against 50, not the 50000 scale used elsewhere.
					SceneStack stack = new SceneStack(Game.dogSession);
					task = stack;

					if (nextTask.type != Action.ACTION_TYPE_15) {
						if (Game.dogSession.stats.power >= 50
								&& Game.dogSession.stats.darkResist >= 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 5, bonusActionA, -1,
									(byte) 0));
						else if (Game.dogSession.stats.power >= 50
								&& Game.dogSession.stats.darkResist < 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 5, bonusActionB, -1,
									(byte) 0));
						else if (Game.dogSession.stats.power < 50
								&& Game.dogSession.stats.darkResist >= 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 5, actionSlot35, -1,
									(byte) 0));
						else if (Game.dogSession.stats.power < 50
								&& Game.dogSession.stats.darkResist < 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 1, bonusActionC, -1,
									(byte) 0));
					}

					stack.addChild(nextTask);

					if (nextTask.type != Action.ACTION_TYPE_15) {
						if (Game.dogSession.stats.power >= 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 5, bonusActionB, -1,
									(byte) 0));
						else if (Game.dogSession.stats.power < 50)
							stack.addChild(new TimedStateAction(Game.dogSession).configure(
									Game.dogSession, -1, 5, bonusActionC, -1,
									(byte) 0));

						// With luck under 50 and light resist 50 or more, no closing step is
						// added.
						if (Game.dogSession.stats.luck >= 50)
							stack.addChild(new TimedStateAction(Game.dogSession)
									.configure(Game.dogSession, -1, 1, actionSlot04, -1,
											(byte) 0));
						else if (Game.dogSession.stats.luck < 50
								&& Game.dogSession.stats.lightResist < 50) {
							int effectKind = Game.randomInt(2);
							if (effectKind == 0)
								stack.addChild(new TimedStateAction(Game.dogSession).configure(
										Game.dogSession, -1, 1, actionSlot21, -1,
										(byte) 0));
							else
								stack.addChild(new TimedStateAction(Game.dogSession).configure(
										Game.dogSession, -1, 1, bonusActionD, -1,
										(byte) 0));
						}
					}
				}

				// Cleared in this branch after use, so the queued task runs at most once.
				nextTask = null;
			}
		}
		
		// The task is updated in the same frame it was created or swapped in.
		task.update(elapsedMs);

		// The tap test uses map coordinates for the dog and pointer against the current
		// animation's bounds, while screenX and screenY, with the camera taken out, go to the
		// CallbackAction.
		if (Input.pointerDown.pressed || Input.fireHeld) {
			int dogX = position.x * Game.tileMap.tileSize + position.xFraction * Game.tileMap.tileSize / 65536;
			int dogY = position.y * Game.tileMap.tileSize + position.yFraction * Game.tileMap.tileSize / 65536;
			int screenX = dogX - Game.tileMap.mapX - Game.tileMap.offsetX;
			int screenY = dogY - Game.tileMap.mapY - Game.tileMap.offsetY;
			Rect bounds = Game.dogSprite.getAnimationBounds(Game.dogSprite.animationIndex, null);
			if (bounds != null && Game.world.pointerX >= dogX + bounds.x
					&& Game.world.pointerX < dogX + bounds.x + bounds.width
					&& Game.world.pointerY >= dogY + bounds.y
					&& Game.world.pointerY < dogY + bounds.y + bounds.height) {
				// Clearing keys and pointers stops the same tap from firing again on the next
				// frame or on another screen.
				Input.clearKeyStates();
				Input.resetPointers();
				if (task.type == Action.ACTION_TYPE_4) {
					Game.world.switchTo(ScreenType.INTERACTION);
					return;
				}
				
				// For ACTION_TYPE_50 a tap only acts below 60000 earth resist: above 30000 it
				// plays a TimedStateAction in place of the task, otherwise it starts
				// ACTION_TYPE_49; at 60000 or more the tap does nothing.
				if (task.type == Action.ACTION_TYPE_50) {
					if (stats.earthResist < 60000) {
						if (stats.earthResist > 30000)
							task = new TimedStateAction(Game.dogSession, -1, 1, actionSlot35, -1, (byte) 0);
						else
							Game.dogSession.startAction(Action.ACTION_TYPE_49);
						return;
					}
				} else
					nextTask = new CallbackAction(Game.dogSession, screenX, screenY);
			}
		}
	}

	/**
	 * Maps each supported action type to a new task built on the shared Game.dogSession and stores
	 * it in task; every branch returns, so each call sets one task. Any other type throws with its
	 * name from Strings.actionNames in the message.
	 */
	public final void startAction(byte type) {
		if (type == Action.ACTION_TYPE_2) {
			task = new DelayStep(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_3) {
			task = new CharacterTask(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_6) {
			task = new TimedDelayTask(Game.dogSession, 10000);
			return;
		}
		
		if (type == Action.ACTION_TYPE_12) {
			task = new DirectionAction(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_13) {
			task = new StageSevenAction(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_17) {
			task = new SpawnAction(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_16) {
			task = new LevelController(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_18) {
			task = new Chopping(Game.dogSession);
			return;
		}
		
		if (type == Action.ACTION_TYPE_19) {
			task = new PlayerStateTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_23) {
			task = new StartupScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_24) {
			task = new TimedActivity(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_25) {
			task = new LoadStep(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_26) {
			task = new LightPlayAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_30) {
			task = new StateTimedAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_33) {
			task = new TransitionScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_34) {
			task = new TutorialStep(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_35) {
			task = new ZoneEnterScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_37) {
			task = new DelayedActionTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_39) {
			task = new SequenceTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_40) {
			task = new MeterDecayTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_41) {
			task = new ChaseTimedAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_42) {
			task = new ChaseSceneTimedAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_43) {
			task = new StartupSequence(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_45) {
			task = new SplashScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_14) {
			task = new IntroSequence(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_46) {
			task = new SlideAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_47) {
			task = new WaitStep(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_49) {
			task = new DelayTask(Game.dogSession, 1000);
			return;
		}
		if (type == Action.ACTION_TYPE_50) {
			task = new RandomEventTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_51) {
			task = new LoadingScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_52) {
			task = new Fishing(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_53) {
			task = new TurnScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_54) {
			task = new TurnAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_55) {
			task = new RechargeAction(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_60) {
			task = new MoveSequenceTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_61) {
			task = new ArrivalScene(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_62) {
			task = new WaitForStateTask(Game.dogSession);
			return;
		}
		if (type == Action.ACTION_TYPE_63) {
			task = new WaitAction(Game.dogSession, 10000);
			return;
		}
		throw new RuntimeException("Action " + type + ", " + Strings.actionNames.getObject(type)
				+ " not supported.");
	}

	/**
	 * Returns a 16.16 fraction chosen by light resist: under 20000 gives 5 * 65536 / 100 = 3276,
	 * over 70000 gives 6553, and anything from 20000 to 70000 gives 65536 / 16 = 4096.
	 */
	public final int getStatCap() {
		if (stats.lightResist < 20000)
			return 5 * 65536 / 100;
		else if (stats.lightResist > 70000)
			return 10 * 65536 / 100;
		else
			return 65536 / 16;
	}

	/**
	 * Reads the fields in exactly the order save writes them, so any change to one must be made to
	 * the other. Each stat is an int followed by its absolute flag, except kind, which is a byte.
	 * The version argument is not read.
	 */
	public final void load(DataInputStream ds, byte version) throws IOException {
		isFemale = ds.readBoolean();
		dogName = Game.readString(ds);
		isMale = ds.readBoolean();
		variant = ds.readInt();
		totalPlayMs = ds.readLong();
		ageMs = ds.readLong();
		recoveryMinutes = ds.readLong();
		idleMs = ds.readLong();
		unhappyMs = ds.readLong();
		weekMs = ds.readLong();
		weeklyCount = ds.readInt();
		dayMs = ds.readLong();
		dailyCount = ds.readInt();
		dailyExtra = ds.readInt();
		cooldownA = ds.readLong();
		cooldownB = ds.readLong();
		foodBowlShown = ds.readBoolean();
		drinkBowlShown = ds.readBoolean();
		stats.power = ds.readInt();
		stats.powerAbsolute = ds.readBoolean();
		stats.speed = ds.readInt();
		stats.speedAbsolute = ds.readBoolean();
		stats.fireResist = ds.readInt();
		stats.fireResistAbsolute = ds.readBoolean();
		stats.waterResist = ds.readInt();
		stats.waterResistAbsolute = ds.readBoolean();
		stats.earthResist = ds.readInt();
		stats.earthResistAbsolute = ds.readBoolean();
		stats.windResist = ds.readInt();
		stats.windResistAbsolute = ds.readBoolean();
		stats.lightResist = ds.readInt();
		stats.lightResistAbsolute = ds.readBoolean();
		stats.darkResist = ds.readInt();
		stats.darkResistAbsolute = ds.readBoolean();
		stats.luck = ds.readInt();
		stats.luckAbsolute = ds.readBoolean();
		stats.charm = ds.readInt();
		stats.charmAbsolute = ds.readBoolean();
		stats.wisdom = ds.readInt();
		stats.wisdomAbsolute = ds.readBoolean();
		stats.focus = ds.readInt();
		stats.focusAbsolute = ds.readBoolean();
		stats.kind = ds.readByte();
		stats.kindAbsolute = ds.readBoolean();
		minuteAccumulator = ds.readLong();
		eventTimer = ds.readLong();
		dayAccumulator = ds.readLong();

		// The stored count decides how many booleans are read into the existing arrays, and
		// entries past that count keep their current values.
		int flagCount = ds.readInt();
		for (int i = 0; i < flagCount; i++)
			unlockedFlags[i] = ds.readBoolean();

		int medals = ds.readInt();
		for (int i = 0; i < medals; i++)
			medalsEarned[i] = ds.readBoolean();

		stage = ds.readByte();
	}

	/**
	 * Writes the layout load expects: identity, timers, bowls, each stat with its absolute flag,
	 * accumulators, then both arrays with a length prefix and stage last.
	 */
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeBoolean(isFemale);
		Game.writeString(dos, dogName);
		dos.writeBoolean(isMale);
		dos.writeInt(variant);
		dos.writeLong(totalPlayMs);
		dos.writeLong(ageMs);
		dos.writeLong(recoveryMinutes);
		dos.writeLong(idleMs);
		dos.writeLong(unhappyMs);
		dos.writeLong(weekMs);
		dos.writeInt(weeklyCount);
		dos.writeLong(dayMs);
		dos.writeInt(dailyCount);
		dos.writeInt(dailyExtra);
		dos.writeLong(cooldownA);
		dos.writeLong(cooldownB);
		dos.writeBoolean(foodBowlShown);
		dos.writeBoolean(drinkBowlShown);
		dos.writeInt(stats.power);
		dos.writeBoolean(stats.powerAbsolute);
		dos.writeInt(stats.speed);
		dos.writeBoolean(stats.speedAbsolute);
		dos.writeInt(stats.fireResist);
		dos.writeBoolean(stats.fireResistAbsolute);
		dos.writeInt(stats.waterResist);
		dos.writeBoolean(stats.waterResistAbsolute);
		dos.writeInt(stats.earthResist);
		dos.writeBoolean(stats.earthResistAbsolute);
		dos.writeInt(stats.windResist);
		dos.writeBoolean(stats.windResistAbsolute);
		dos.writeInt(stats.lightResist);
		dos.writeBoolean(stats.lightResistAbsolute);
		dos.writeInt(stats.darkResist);
		dos.writeBoolean(stats.darkResistAbsolute);
		dos.writeInt(stats.luck);
		dos.writeBoolean(stats.luckAbsolute);
		dos.writeInt(stats.charm);
		dos.writeBoolean(stats.charmAbsolute);
		dos.writeInt(stats.wisdom);
		dos.writeBoolean(stats.wisdomAbsolute);
		dos.writeInt(stats.focus);
		dos.writeBoolean(stats.focusAbsolute);
		dos.writeByte(stats.kind);
		dos.writeBoolean(stats.kindAbsolute);
		dos.writeLong(minuteAccumulator);
		dos.writeLong(eventTimer);
		dos.writeLong(dayAccumulator);

		dos.writeInt(unlockedFlags.length);
		for (int i = 0; i < unlockedFlags.length; i++)
			dos.writeBoolean(unlockedFlags[i]);

		dos.writeInt(medalsEarned.length);
		for (int i = 0; i < medalsEarned.length; i++)
			dos.writeBoolean(medalsEarned[i]);

		dos.writeByte(stage);
	}

	/**
	 * The data file is always dog.bin; the image depends on which packs are loaded. With dog
	 * sprites it is a male or female .act entry picked by isMale, with only human sprites it is
	 * always the male entry, otherwise plain dog.png. For variant 7 with dog sprites and a male
	 * dog this gives "dog_male.png/male_07.act".
	 */
	public final void loadSprites() {
		String spriteName = "dog.bin";
		String spriteFileName;
		if (Game.dogSpritesLoaded) {
			if (isMale)
				spriteFileName = "dog_male.png/male_"
						+ Game.padLeft(Integer.toString(variant), true, false, 2, '0')
						+ ".act";
			else
				spriteFileName = "dog_female.png/female_"
						+ Game.padLeft(Integer.toString(variant), true, false, 2, '0')
						+ ".act";
		}

		else if (Game.humanSpritesLoaded)
			spriteFileName = "dog.png/male_"
					+ Game.padLeft(Integer.toString(variant), true, false, 2, '0')
					+ ".act";
		else
			spriteFileName = "dog.png";

		// Both files are requested from ResourceCache before the sprites are pointed at them.
		// Nulling data and image on all three shared sprites stops them from keeping the previous
		// dog's graphics, and any failure is rethrown unchecked.
		ResourceCache.requestFile(spriteName);
		ResourceCache.requestFile(spriteFileName);
		try {
			Game.dogSprite.name = spriteName;
			Game.dogSprite.data = null;
			Game.dogSprite.imagePath = spriteFileName;
			Game.dogSprite.image = null;
			Game.dogOverlaySprite.name = spriteName;
			Game.dogOverlaySprite.data = null;
			Game.dogOverlaySprite.imagePath = spriteFileName;
			Game.dogOverlaySprite.image = null;
			Game.dogMarkerSprite.name = spriteName;
			Game.dogMarkerSprite.data = null;
			Game.dogMarkerSprite.imagePath = spriteFileName;
			Game.dogMarkerSprite.image = null;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Uses the same map-space hit test as onUpdate's tap check, but also requires the dog to be on
	 * the selected layer; with no bounds for the current animation it returns false.
	 */
	public final boolean isPointerOnDog() {
		boolean canInteract = false;
		int dogX = position.x * Game.tileMap.tileSize
				+ position.xFraction * Game.tileMap.tileSize / 65536;
		int dogY = position.y * Game.tileMap.tileSize
				+ position.yFraction * Game.tileMap.tileSize / 65536;
		Rect bounds = Game.dogSprite.getAnimationBounds(
				Game.dogSprite.animationIndex, null);
		if ((Game.selectedLayer == position.type) && (bounds != null))
			if (Game.world.pointerX >= dogX + bounds.x
					&& Game.world.pointerX < dogX + bounds.x + bounds.width
					&& Game.world.pointerY >= dogY + bounds.y
					&& Game.world.pointerY < dogY + bounds.y + bounds.height)
				canInteract = true;

		return canInteract;
	}
}
