// Screens the world opens on its own, next to the Scenes values.
package unnamed;

public final class ScreenType {
    /** The dog's commands (Game.commandMenu), opened by touching the dog. */
    public static final int INTERACTION = 10;
}
