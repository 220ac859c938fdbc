// What GameScreen.switchTo shows: the two map layers and the screens opened over the world.
package unnamed;

public final class Scenes {
    /** The house map (layer 0). */
    public static final int houseScene = 0;
    /** The yard map (layer 1). */
    public static final int backyardScene = 1;
    /** Mini-game "treasure maze" (Game.miniGame2), object 58. */
    public static final int mazeGameScene = 2;
    /** Mini-game "charge puzzle" (Game.miniGame), object 57. */
    public static final int puzzleGameScene = 3;
    /** Cleaning the mess object Game.villagerToRemove (objects 47-49). */
    public static final int cleanMessScene = 4;
    /** Offer for the summoned object 11: the decor shop. */
    public static final int decorOfferScene = 5;
    /** Offers for the worn-out toys 0, 32 and 31: the toy shop. */
    public static final int ballOfferScene = 6;
    /**
     * Values 7 and 8 belong to the toy-shop group that starts at 6.
     */
    public static final int boneOfferScene = 7;
    public static final int duckOfferScene = 8;
    /** The statistics page (Game.optionsScreen). */
    public static final int statsScene = 9;
}
