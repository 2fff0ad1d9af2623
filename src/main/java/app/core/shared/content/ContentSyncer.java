package app.core.shared.content;

import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.List;

import mo.gov.iam.value.Announcement;
import mo.gov.iam.value.Banner;

import app.content.ContentRepository;
import app.content.WhitelistManager;
import app.event.data.AppDataSyncEvent;
import app.log.AppLogger;
import app.rx.EventBus;

/**
 * Brings the shared content up to date in the background: the banners and announcements (through
 * ContentRepository, which refreshes their cache) and the web whitelist. When done it posts an
 * AppDataSyncEvent on the main thread; synced is true only when the server's banners or
 * announcements differ from the cached ones, so the tabs that reload on it (and sync again) come
 * to rest once nothing changes.
 */
public final class ContentSyncer {

    public static final String TAG = "ContentSyncer";

    /**
     * volatile lets the unlocked first read in getInstance see a fully built instance.
     */
    public static volatile ContentSyncer instance;

    /**
     * Set while a sync runs; a sync asked for meanwhile is dropped.
     */
    public boolean syncing = false;

    public static ContentSyncer getInstance() {
        ContentSyncer result = instance;
        if (result == null) {
            synchronized (ContentSyncer.class) {
                // The second read under the lock keeps a single instance when two threads race
                // past the first check.
                result = instance;
                if (result == null) {
                    instance = result = new ContentSyncer();
                }
            }
        }
        return result;
    }

    /**
     * The check and the set are made under one lock, so two callers cannot both start. Only finish
     * clears the flag.
     */
    public synchronized void sync() {
        if (syncing) {
            return;
        }
        syncing = true;

        // The whitelist fetch runs on its own; it neither delays the event nor touches syncing.
        WhitelistManager.getInstance().fetchWhitelist();

        // With the cache flag each stream emits the cached list first and then, when the server
        // answers, the server's list, which has replaced the cached one by then.
        Single.zip(ContentRepository.getBanners(true).toList(),
                ContentRepository.getAnnouncements(true).toList(),
                new BiFunction<List<List<Banner>>, List<List<Announcement>>, Boolean>() {
                    @Override
                    public Boolean apply(List<List<Banner>> banners, List<List<Announcement>> announcements) throws Exception {
                        // Both lists are compared before combining, so neither comparison is
                        // skipped.
                        boolean bannersChanged = isChanged(banners);
                        boolean announcementsChanged = isChanged(announcements);
                        return bannersChanged || announcementsChanged;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean changed) throws Exception {
                        AppLogger.verbose(TAG, "sync: " + changed);
                        finish(changed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.error(TAG, "sync", throwable);
                        // A failure still goes through finish. Without it syncing would stay set
                        // and every later sync would be dropped.
                        finish(false);
                    }
                });
    }

    public final void finish(boolean changed) {
        synchronized (this) {
            // The flag is cleared under the same lock and before the event, so a listener that
            // syncs again on the event is not dropped.
            syncing = false;
        }
        EventBus.getInstance().post(new AppDataSyncEvent(changed));
    }

    /**
     * emitted holds the cached list and, if the server answered, the server's list after it. Both
     * are compared as JSON, the form the cache keeps them in.
     */
    public static boolean isChanged(List<? extends List<?>> emitted) {
        // Fewer than two emissions means the server did not answer, and that counts as unchanged.
        if (emitted.size() < 2) {
            return false;
        }
        Gson gson = new Gson();
        // The first emission is compared with the last. For example, [cached, server] with
        // different JSON gives true.
        return !TextUtils.equals(gson.toJson(emitted.get(0)), gson.toJson(emitted.get(emitted.size() - 1)));
    }
}
