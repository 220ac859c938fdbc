package unnamed;

// Receives the action id a widget or screen fires; source is the sender, or null for a direct call.
public interface Listener {
    void handleEvent(Object source, int id);
}
