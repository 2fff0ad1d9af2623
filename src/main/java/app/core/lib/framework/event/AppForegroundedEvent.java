package app.core.lib.framework.event;

/**
 * Posted on the event bus when the whole app moves to the foreground (true) or the background
 * (false).
 */
public class AppForegroundedEvent {

    /**
     * It is set only by the constructor.
     */
    public boolean foregrounded;

    public AppForegroundedEvent(boolean foregrounded) {
        this.foregrounded = foregrounded;
    }
}
