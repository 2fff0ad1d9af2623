/*
 * Keeps one lazily opened DiskCache in a static volatile field and wraps encrypted reads, writes
 * and deletes on it in RxJava Observables. writeData runs AESUtils.encrypt before putString and
 * readData runs decrypt after getString, so entries stay readable only when they go through this
 * class. Each data Observable is cold and opens the cache on subscription through getCache.
 * resetCache closes and clears the shared instance, so the next getCache opens a new one.
 */
package app.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lannoro.lib.cache.DiskCache;
import com.lannoro.lib.util.SDCardUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.crypto.AESUtils;

public final class CacheManager {
    /**
     * Monitor for the double-checked opening in openCache; it guards creation only, not setCache
     * or resetCache.
     */
    public static final Object lock = new Object();
    /**
     * Null until first opened or after a reset; volatile so the unsynchronized first null check in
     * openCache sees a fully published instance.
     */
    public static volatile DiskCache instance = null;

    /**
     * Get data cache object
     *
     * @return data cache object
     */
    public static DiskCache getCache() {
        return openCache();
    }

    /**
     * Get the current data cache without opening it
     *
     * @return current data cache, or null
     */
    public static DiskCache currentCache() {
        // Unlike getCache this never opens the cache, so resetCache can test for an instance
        // without creating one.
        return instance;
    }

    /**
     * Close the data cache and release the instance
     */
    public static void resetCache() {
        // Runs on the io scheduler and returns at once, so a getCache right after may still see
        // the old instance; an exception from close is dropped by EmptyObserver.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                if (currentCache() != null) {
                    currentCache().close();
                    // Clearing the field makes the next openCache create a new instance instead of
                    // returning the closed one.
                    setCache(null);
                }
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new EmptyObserver());
    }

    /**
     * Open data cache folder
     *
     * @return data cache
     */
    public static DiskCache openCache() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The second check inside the lock stops two threads that both saw null from
                    // opening the cache twice.
                    instance = DiskCache.open(SDCardUtils.getCacheDir(CustomApplication.getInstance(),
                            "cache" + "/" + "data"), 0, 52428800L);
                }
            }
        }
        return instance;
    }

    public static DiskCache setCache(DiskCache cache) {
        instance = cache;
        return cache;
    }

    /**
     * Delete cache
     */
    public static Observable<Boolean> removeData(final String key) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // Nothing runs until subscription, and no scheduler is set here, so the disk work
                // happens on the subscribing thread unless the caller adds subscribeOn.
                DiskCache cache = getCache();
                // A null cache and a false from remove both end in onError, so subscribers get
                // either true followed by completion, or an error, never false.
                boolean removeResult = (cache != null && cache.remove(key));
                if (removeResult) {
                    e.onNext(removeResult);
                    e.onComplete();
                } else {
                    e.onError(new RuntimeException("Data cannot be deleted"));
                }
            }
        });
    }

    /**
     * read data
     *
     * @param key data key
     * @return data decrypted after reading
     */
    public static Observable<String> readData(final String key) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                DiskCache cache = getCache();
                String cacheContent = null;
                if (cache != null) {
                    // A missing or empty entry skips decryption and leaves cacheContent null; an
                    // exception thrown by decrypt reaches subscribers as onError through
                    // Observable.create.
                    String encrypted = cache.getString(key);
                    if (!TextUtils.isEmpty(encrypted)) {
                        cacheContent = AESUtils.decrypt(encrypted);
                    }
                }
                // An empty decrypted string counts as absent and ends in the same Data not
                // available error as a missing key.
                if (!TextUtils.isEmpty(cacheContent)) {
                    e.onNext(cacheContent);
                    e.onComplete();
                } else {
                    e.onError(new RuntimeException("Data not available"));
                }
            }
        });
    }

    public static Observable<Boolean> writeData(final String key, final String value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                DiskCache cache = getCache();
                boolean writeResult = false;
                if (cache != null) {
                    String encrypted = AESUtils.encrypt(value);
                    if (!TextUtils.isEmpty(encrypted)) {
                        // writeResult turns true once putString returns; only a null cache or
                        // empty ciphertext lead to the write error.
                        cache.putString(key, encrypted);
                        writeResult = true;
                    }
                }
                if (writeResult) {
                    e.onNext(writeResult);
                    e.onComplete();
                } else {
                    e.onError(new RuntimeException("Data cannot be written"));
                }
            }
        });
    }


    /**
     * Ignores every signal, errors included; resetCache subscribes with it just to start its work.
     */
    public static class EmptyObserver implements Observer<Object> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * String counterpart of EmptyObserver, discarding values, completion and errors alike.
     */
    public static class EmptyStringObserver implements Observer<String> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(String value) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }
}
