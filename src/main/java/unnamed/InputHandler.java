// Object 60 (the dog's command board): tapping it opens the dog's commands.
package unnamed;

public final class InputHandler {
    public final void openCommands() {
        // Cleared first, so the tap that opened the commands is not taken again by the command
        // menu.
        Input.clear();
        Game.commandMenu.commit();
    }
}
