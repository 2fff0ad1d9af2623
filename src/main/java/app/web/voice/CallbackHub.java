/*
 * Keeps pending callbacks under random ids, so a caller can register a callback, hand the id
 * elsewhere and fetch it later. One shared hub serves instance, INSTANCE and the static
 * CallbackRegistry, all backed by the same map. Fetching is one-shot: takeCallback removes the
 * entry it returns, so a second fetch with the same id gives null.
 */
package app.web.voice;

import androidx.annotation.NonNull;

import com.lannoro.webview.Callback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CallbackHub {
    public static CallbackHub instance = new CallbackHub();

    /**
     * The same hub as instance, under the name some callers use.
     */
    public static final CallbackHub INSTANCE = instance;

    /**
     * The map is insertion-ordered, and each entry stays until it is taken.
     */
    public Map<String, Callback> callbacks = new LinkedHashMap<>();

    public Callback takeCallback(String callbackId) {
        if (callbackId == null) {
            return null;
        }
        Callback callback = callbacks.get(callbackId);
        if (callback != null) {
            callbacks.remove(callbackId);
        }
        return callback;
    }

    public Callback getCallback(String callbackId) {
        return takeCallback(callbackId);
    }

    /**
     * The id is a random UUID with its dashes removed, giving 32 hex characters.
     */
    public String register(final Callback callback) {
        String callbackId = newId();
        putCallback(callbackId, callback);
        return callbackId;
    }

    public void putCallback(@NonNull String callbackId, @NonNull Callback callback) {
        if (callbackId != null && callback != null) {
            callbacks.put(callbackId, callback);
        }
    }

    /**
     * Static access to the shared hub, so registering and fetching use the one map.
     */
    public static final class CallbackRegistry {
        public static String register(Callback callback) {
            return instance.register(callback);
        }

        public static Callback get(String callbackId) {
            return instance.takeCallback(callbackId);
        }
    }

    public static String newId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
