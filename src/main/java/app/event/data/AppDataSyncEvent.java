package app.event.data;

/**
 * Posted on the event bus by ContentSyncer after the app data has been synced; synced is true when
 * the sync brought changed data, false when nothing changed or the sync failed.
 */
public class AppDataSyncEvent {

    /**
     * Also false after a failed sync, so failure and no change look the same.
     */
    public boolean synced;

    public AppDataSyncEvent(boolean synced) {
        this.synced = synced;
    }
}
