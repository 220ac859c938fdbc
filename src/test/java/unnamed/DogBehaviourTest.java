/*
 * Runs DogSession.update frame by frame against a fixed world that the @Before method builds: it
 * first saves every piece of static Game state it overwrites (dog session, floor and road masks,
 * villagers, hint flags, shared sprite data), then installs fully walkable masks, two-frame
 * animations, one inactive villager per kind in KINDS and a fresh dog. The @After method puts each
 * saved piece back, since those fields are static and shared with other test classes. Each test
 * then sets stats, cooldowns, positions or tasks directly and asserts which Action the dog holds
 * after a given number of milliseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the dog's behaviour rests on, run through DogSession's frame update the way the game
 * runs it: needs choose actions, PathWalker crosses the house/yard door, and a queued request
 * takes over from the running action.
 */
public class DogBehaviourTest {
    /**
     * Kinds of the villagers created in setup, each inactive at cell (10,10); the last test's
     * getVillager(51) depends on 51 being listed here.
     */
    private static final int[] KINDS = { 0, 4, 5, 11, 16, 17, 18, 30, 31, 32, 50, 51, 53, 59, 61, 62, 63, 66, 69 };
    private DogSession dog;
    /** Shared game state the tests replace, put back afterwards for the other test classes. */
    private DogSession savedDog;
    private boolean[][] savedFloor, savedRoad;
    private Object[] savedVillagers;
    private boolean[] savedHints;
    /**
     * Indexed in the same order as sharedSprites(), which both setup and teardown call, so each
     * sprite gets its own data back.
     */
    private SpriteData[] savedData;

    /** Every animation has two frames of 50 ms, so one play lasts 100 ms. */
    private static SpriteData animations() {
        SpriteData data = new SpriteData();
        // All 128 slots get the same frames and interval, so whichever animation index an action
        // picks plays for the same 100 ms.
        byte[][] frames = new byte[128][];
        byte[] intervals = new byte[128];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new byte[] { 0, 0 };
            intervals[i] = 50;
        }
        data.animationsInfoType = 1;
        data.animationsInfo = frames;
        data.animationsTimeFrameIntervalType = 1;
        data.animationsTimeFrameInterval = intervals;
        return data;
    }

    private static Sprite sprite(Sprite sprite) {
        sprite.data = animations();
        // Both indices go back to -1 so no animation state from an earlier test carries into this
        // one.
        sprite.animationIndex = -1;
        sprite.frameIndex = -1;
        return sprite;
    }

    private static Sprite[] sharedSprites() {
        return new Sprite[] { Game.dogSprite, Game.dogOverlaySprite, Game.doorSprite, Game.doorSpriteAlt };
    }

    private static boolean[] hints() {
        GameScreen w = Game.world;
        // The order here fixes the savedHints indices that putTheGameBack reads, 0 for lowLuckHint
        // through 7 for medalHint.
        return new boolean[] { w.lowLuckHint, w.lowLightHint, w.lowSpeedHint, w.exhaustedHint, w.dirtHint, w.messHint,
                w.overflowHint, w.medalHint };
    }

    @Before
    public void newDogInAnOpenHouseAndYard() throws InterruptedException {
        // A game started by another test class is paused, so only these frames move the dog.
        Phone.pauseLoop();
        savedDog = Game.dogSession;
        savedFloor = Game.floorMask;
        savedRoad = Game.roadMask;
        // Only the first size entries of toArray are copied, and they are copied out because the
        // list is cleared further down.
        savedVillagers = new Object[Game.world.villagers.size];
        System.arraycopy(Game.world.villagers.toArray(), 0, savedVillagers, 0, savedVillagers.length);
        savedHints = hints();
        Sprite[] shared = sharedSprites();
        savedData = new SpriteData[shared.length];
        for (int i = 0; i < shared.length; i++)
            savedData[i] = shared[i].data;
        // Every cell of the 33 by 20 floor and 43 by 13 road is walkable, so a path meets only the
        // walls a test adds itself.
        Game.floorMask = new boolean[33][20];
        Game.roadMask = new boolean[43][13];
        for (int x = 0; x < 33; x++)
            for (int y = 0; y < 20; y++)
                Game.floorMask[x][y] = true;
        for (int x = 0; x < 43; x++)
            for (int y = 0; y < 13; y++)
                Game.roadMask[x][y] = true;
        sprite(Game.dogSprite);
        sprite(Game.dogOverlaySprite);
        sprite(Game.doorSprite);
        sprite(Game.doorSpriteAlt);
        // A player is created only when none exists, so one set up by another test class is kept.
        if (ResourceCache.soundPlayer == null)
            ResourceCache.soundPlayer = new SoundPlayer();
        Game.world.villagers.clear();
        // Every one-time hint has been seen already.
        Game.world.lowLuckHint = Game.world.lowLightHint = Game.world.lowSpeedHint = false;
        Game.world.exhaustedHint = Game.world.dirtHint = Game.world.messHint = false;
        Game.world.overflowHint = Game.world.medalHint = false;
        for (int i = 0; i < KINDS.length; i++) {
            Villager villager = new Villager();
            villager.kind = (byte) KINDS[i];
            villager.active = false;
            villager.sprite = sprite(new Sprite("test.bin", null));
            villager.position.x = 10;
            villager.position.y = 10;
            Game.world.villagers.add(villager);
        }
        // fireResist and waterResist start at 0, so hunger and thirst start nothing until a test
        // raises them.
        dog = new DogSession();
        Game.dogSession = dog;
        dog.stats.fireResist = 0;
        dog.stats.waterResist = 0;
        dog.stats.lightResist = 15000;
        // Cleared so the door test sees only fades started during its own frames.
        FadeAction.fadingIn = false;
        FadeAction.fadingOut = false;
    }

    @After
    public void putTheGameBack() {
        Game.dogSession = savedDog;
        Game.floorMask = savedFloor;
        Game.roadMask = savedRoad;
        Game.world.villagers.clear();
        for (int i = 0; i < savedVillagers.length; i++)
            Game.world.villagers.add(savedVillagers[i]);
        GameScreen w = Game.world;
        w.lowLuckHint = savedHints[0];
        w.lowLightHint = savedHints[1];
        w.lowSpeedHint = savedHints[2];
        w.exhaustedHint = savedHints[3];
        w.dirtHint = savedHints[4];
        w.messHint = savedHints[5];
        w.overflowHint = savedHints[6];
        w.medalHint = savedHints[7];
        Sprite[] shared = sharedSprites();
        for (int i = 0; i < shared.length; i++)
            shared[i].data = savedData[i];
        // Cleared again so a fade left running by the door test does not reach the next test
        // class.
        FadeAction.fadingIn = false;
        FadeAction.fadingOut = false;
    }

    /** One game frame of the given length. */
    private void frame(long ms) {
        // Only the dog is updated; villagers and the world do not run, which the last test relies
        // on.
        dog.update(ms);
    }

    @Test
    public void hungerAboveItsThresholdStartsTheBowlWalkOnceTheCooldownIsOver() {
        // 60000 is not above the hunger threshold, so even with cooldownA at -1 no bowl walk
        // starts.
        dog.stats.fireResist = 60000;
        dog.cooldownA = -1;
        frame(10);
        assertFalse(dog.task instanceof StartupScene);

        // Clearing the task lets the next frame choose an action again.
        dog.task = null;
        dog.stats.fireResist = 60001;
        // 60001 is over the threshold, but a running cooldown still holds the walk back; with
        // cooldownA back at -1 it starts.
        dog.cooldownA = 60000;
        frame(10);
        assertFalse("a dog fed within the cooldown does not go to the bowl", dog.task instanceof StartupScene);

        dog.task = null;
        dog.cooldownA = -1;
        frame(10);
        assertTrue(dog.task instanceof StartupScene);
        assertEquals(Action.ACTION_TYPE_23, dog.task.type);
    }

    @Test
    public void thirstStartsTheWaterWalkHungerGoesFirstAndAFullFridgeStartsItsOwnWalk() {
        // Thirst over its threshold with cooldownB at -1 gives a PlayerStateTask.
        dog.stats.waterResist = 65000;
        dog.cooldownB = -1;
        frame(10);
        assertTrue(dog.task instanceof PlayerStateTask);

        // Hunger is tested before thirst, so with both over their thresholds the bowl comes first.
        dog.task = null;
        dog.stats.fireResist = 65000;
        dog.cooldownA = -1;
        frame(10);
        assertTrue(dog.task instanceof StartupScene);

        dog.task = null;
        // With hunger and thirst back at 0, windResist at 80001 alone starts the fridge walk.
        dog.stats.fireResist = 0;
        dog.stats.waterResist = 0;
        dog.stats.windResist = 80001;
        frame(10);
        assertTrue(dog.task instanceof MoveSequenceTask);
    }

    @Test
    public void runningOutOfSpeedStartsARecoveryThatEndsWhenSpeedIsGivenBack() {
        dog.stats.speed = 0;
        // A running action occupies the dog through the minute, so the recovery can only start in
        // a later frame.
        dog.task = new TimedStateAction(dog, -1, -1, DogSession.actionSlot04, -1, (byte) 0);
        // One simulated minute notices the empty speed.
        frame(60001);
        // One minute of 60001 ms sets recoveryMinutes to 0; once the task is cleared, the next
        // frame picks the RecoveryAction.
        assertEquals(0, dog.recoveryMinutes);
        dog.task = null;
        frame(10);
        assertTrue(dog.task instanceof RecoveryAction);
        Action recovery = dog.task;

        for (int i = 0; i < 20; i++)
            frame(30);
        assertSame("without speed the dog keeps resting", recovery, dog.task);
        assertFalse(recovery.isDone());

        // Giving speed back ends the recovery within one 30 ms frame and resets recoveryMinutes to
        // -1.
        dog.stats.speed = 50000;
        frame(30);
        assertTrue(recovery.isDone());
        assertEquals(-1, dog.recoveryMinutes);
        frame(10);
        assertFalse(dog.task instanceof RecoveryAction);
    }

    @Test
    public void pathWalkerTakesTheDogFromTheHouseThroughTheDoorToAYardCell() {
        // FixedVector takes type, x, y and optionally xFraction and yFraction; type 0 is the house
        // and 1 the yard, as this test's asserts read.
        dog.position.copyFrom(new FixedVector(0, 20, 16));
        FixedVector yardCell = new FixedVector(1, 5, 6);
        PathWalker walker = new PathWalker(dog, yardCell, dog.getStatCap());
        dog.task = walker;
        boolean wentThroughDoor = false;
        // At most 2000 frames of 30 ms (60 s), so a walker that never finishes fails the assert
        // instead of hanging.
        for (int i = 0; i < 2000 && !walker.isDone(); i++) {
            frame(30);
            if (FadeAction.fadingOut || FadeAction.fadingIn)
                wentThroughDoor = true;
        }
        assertTrue(walker.isDone());
        assertTrue(walker.hasArrived());
        assertTrue("the house/yard bridge is crossed by the door fade", wentThroughDoor);
        assertEquals(1, dog.position.type);
        assertEquals(5, dog.position.x);
        assertEquals(6, dog.position.y);
        assertEquals(0, dog.position.xFraction);
        assertEquals(0, dog.position.yFraction);
    }

    @Test
    public void pathWalkerLandsOnTheTargetFractionInsideTheSameRoom() {
        // Starts with 40000 in the x fraction and targets 0 in x and 32768 in y, checking that the
        // walker lands on the exact fractions and not only on the cell.
        dog.position.copyFrom(new FixedVector(0, 3, 3, 40000, 0));
        PathWalker walker = new PathWalker(dog, new FixedVector(0, 6, 5, 0, 32768), 3276);
        dog.task = walker;
        for (int i = 0; i < 2000 && !walker.isDone(); i++)
            frame(30);
        assertTrue(walker.isDone());
        assertEquals(6, dog.position.x);
        assertEquals(5, dog.position.y);
        assertEquals(0, dog.position.xFraction);
        assertEquals(32768, dog.position.yFraction);
        assertEquals(0, dog.position.type);
    }

    @Test
    public void aQueuedCommandWaitsForTheRunningActionToEndAndThenTakesOver() {
        // HighLightAction is never interruptible, so the command has to wait.
        StateTimedAction running = new StateTimedAction(dog);
        dog.task = running;
        // The command outlasts the running action, so its wrapping SceneStack must still be
        // running when the command ends.
        TimedEffectScene command = new TimedEffectScene(dog, 10000);
        dog.nextTask = command;
        frame(10);
        assertSame(running, dog.task);
        assertSame(command, dog.nextTask);

        for (int i = 0; i < 100 && !running.isDone(); i++)
            frame(30);
        assertTrue(running.isDone());
        assertSame("the command is still queued", command, dog.nextTask);

        // The next action chosen can be interrupted, so the command is wrapped and starts.
        frame(10);
        assertNull(dog.nextTask);
        assertTrue(dog.task instanceof SceneStack);
        // The command is found inside the SceneStack by its type, not as the task itself.
        assertSame(command, dog.task.findType(Action.ACTION_TYPE_5));

        for (int i = 0; i < 1000 && !command.isDone(); i++)
            frame(30);
        assertTrue(command.isDone());
        Action stack = dog.task;
        for (int i = 0; i < 1000 && !stack.isDone(); i++)
            frame(30);
        assertTrue(stack.isDone());
        frame(10);
        // Once the stack is done, the next frame replaces it with a newly chosen action.
        assertFalse(dog.task == stack);
    }

    @Test
    public void aQueuedRequestThatIsNotACommandIsDroppedWhileTheActionCannotBeInterrupted() {
        StateTimedAction running = new StateTimedAction(dog);
        dog.task = running;
        // A DelayedActionTask is not a command, so an uninterruptible action drops it in the same
        // frame instead of keeping it queued.
        dog.nextTask = new DelayedActionTask(dog);
        frame(10);
        assertSame(running, dog.task);
        assertNull(dog.nextTask);
    }

    @Test
    public void anInterruptibleActionHandsOverToTheQueuedOneAtOnce() {
        // Built with -1 for both the time and the play count; this test relies on it being
        // interruptible.
        TimedStateAction idle = new TimedStateAction(dog, -1, -1, DogSession.actionSlot04, -1, (byte) 0);
        dog.task = idle;
        DelayedActionTask queued = new DelayedActionTask(dog);
        dog.nextTask = queued;
        frame(10);
        assertNull(dog.nextTask);
        assertSame(queued, dog.task.findType(Action.ACTION_TYPE_37));
        assertFalse(dog.task == idle);
    }

    @Test
    public void aTimedStateEndsAfterItsPlaysOrItsTime() {
        // configure sets the animation slot and the transform (2) on the shared dog sprite at
        // once, as the next two asserts check.
        TimedStateAction plays = new TimedStateAction(dog).configure(dog, -1, 3, DogSession.actionSlot20, -1, (byte) 2);
        assertEquals(DogSession.actionSlot20, Game.dogSprite.animationIndex);
        assertEquals(2, Game.dogSprite.transform);
        int frames = 0;
        while (!plays.isDone() && frames < 100) {
            Game.dogSprite.update(30);
            plays.update(30);
            frames++;
        }
        // Three plays of 100 ms at 30 ms a frame.
        assertTrue(plays.isDone());
        // 3 plays of 100 ms is 300 ms, about 10 frames of 30 ms; the range 9 to 12 allows for the
        // sprite and the action counting frames a little apart.
        assertTrue(frames >= 9 && frames <= 12);

        // A 300 ms limit: 9 frames reach 270 ms and leave it running, and the tenth frame reaches
        // 300 ms and ends it.
        TimedStateAction timed = new TimedStateAction(dog, 300, -1, DogSession.actionSlot04, -1, (byte) 0);
        for (int i = 0; i < 9; i++) {
            Game.dogSprite.update(30);
            timed.update(30);
        }
        assertFalse(timed.isDone());
        Game.dogSprite.update(30);
        timed.update(30);
        assertTrue(timed.isDone());
    }

    @Test
    public void aMinuteOfDogTimeLowersDarkResistAndLeavesLuckAlone() {
        dog.stats.darkResist = 50000;
        dog.stats.luck = 50000;
        frame(60001);
        // One minute lowers darkResist by exactly 10, from 50000 to 49990.
        assertEquals(49990, dog.stats.darkResist);
        assertEquals(50000, dog.stats.luck);
    }

    @Test
    public void aDelayWaitsTheTimeItWasGiven() {
        DelayTask delay = new DelayTask(dog, 3000);
        dog.task = delay;
        // 50 frames of 30 ms is 1500 ms; up to 60 more frames (1800 ms) is enough to pass 3000 ms.
        for (int i = 0; i < 50; i++)
            frame(30);
        assertFalse("1.5 s into a 3 s delay", delay.isDone());
        assertSame(delay, dog.task);
        for (int i = 0; i < 60 && !delay.isDone(); i++)
            frame(30);
        assertTrue(delay.isDone());
    }

    @Test
    public void theFridgeWalkStepsOneCellUpAndRightAndComesBack() {
        dog.position.copyFrom(Strings.moveSequenceSpot);
        dog.stats.windResist = 80001;
        frame(10);
        Action walk = dog.task;
        assertTrue(walk instanceof MoveSequenceTask);
        int top = dog.position.y;
        int right = dog.position.x;
        // top keeps the smallest y and right the largest x seen, so the asserts check the highest
        // and rightmost cells the walk reached, and that it ended where it began.
        for (int i = 0; i < 2000 && !walk.isDone(); i++) {
            frame(30);
            top = Math.min(top, dog.position.y);
            right = Math.max(right, dog.position.x);
        }
        assertTrue(walk.isDone());
        assertEquals(Strings.moveSequenceSpot.y - 1, top);
        assertEquals(Strings.moveSequenceSpot.x + 1, right);
        assertEquals(Strings.moveSequenceSpot.x, dog.position.x);
        assertEquals(Strings.moveSequenceSpot.y, dog.position.y);
    }

    @Test(timeout = 5000)
    public void aWalkToACellWalledInOnEverySideEndsWhereTheDogStands() {
        // The four neighbours of (5,5) are walled off, so no path reaches it; the timeout fails
        // the test if the search never ends, and a single frame must end the walk with the dog
        // still at (1,1).
        Game.floorMask[4][5] = Game.floorMask[6][5] = Game.floorMask[5][4] = Game.floorMask[5][6] = false;
        dog.position.copyFrom(new FixedVector(0, 1, 1));
        PathWalker walker = new PathWalker(dog, new FixedVector(0, 5, 5), dog.getStatCap());
        dog.task = walker;
        frame(30);
        assertTrue(walker.isDone());
        assertEquals(1, dog.position.x);
        assertEquals(1, dog.position.y);
    }

    @Test
    public void theDogVisitsVillager51AgainAfterAVisitClearedItsStep() {
        Villager villager = Game.world.getVillager(51);
        // An active villager with a helper step set gives the dog a visit to walk; the finished
        // visit leaves helper null.
        villager.active = true;
        villager.helper = new IdleTimerScene();
        dog.position.copyFrom(new FixedVector(0, 10, 12));
        dog.startAction(Action.ACTION_TYPE_17);
        Action visit = dog.task;
        assertTrue(visit instanceof SpawnAction);
        for (int i = 0; i < 2000 && !visit.isDone(); i++)
            frame(30);
        assertTrue(visit.isDone());
        assertNull(villager.helper);

        // The dog chooses the next visit before the villager's update puts a new step in.
        dog.startAction(Action.ACTION_TYPE_17);
        assertTrue(dog.task instanceof SpawnAction);
        // Since frame() never updates villagers, restart stays as the visit set it; it is cleared
        // by hand before type 16 is checked to set it again.
        assertTrue("the villager waits for the dog", villager.restart);
        villager.restart = false;
        dog.startAction(Action.ACTION_TYPE_16);
        assertTrue(dog.task instanceof LevelController);
        assertTrue("the villager waits for the dog", villager.restart);
    }
}
