// What GameScreen.switchTo shows: the two map layers and the screens opened over the world.
package unnamed;

public final class Scenes {
    /** The house map (layer 0). */
    public static final int houseScene = 0;
    /** The yard map (layer 1). */
    public static final int backyardScene = 1;
    /** Mini-game "treasure maze" (Game.miniGame2), object 58. */
    public static final int shopScene = 2;
    /** Mini-game "charge puzzle" (Game.miniGame), object 57. */
    public static final int dialogScene = 3;
    /** Cleaning the mess object Game.villagerToRemove (objects 47-49). */
    public static final int dogScene = 4;
    /** Offer for the summoned object 11: the decor shop. */
    public static final int currencyScene = 5;
    /** Offers for the worn-out toys 0, 32 and 31: the toy shop. */
    public static final int currencyRushScene = 6;
    public static final int currencyTwoScene = 7;
    public static final int currencyThreeScene = 8;
    /** The statistics page (Game.optionsScreen). */
    public static final int iconOptionsScene = 9;
}
