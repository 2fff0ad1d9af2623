package app.event.data;

/**
 * Posted on the event bus after the app data has been synced; synced is false when the sync
 * failed.
 */
public class AppDataSyncEvent {

    public boolean synced;

    public AppDataSyncEvent(boolean synced) {
        this.synced = synced;
    }
}
