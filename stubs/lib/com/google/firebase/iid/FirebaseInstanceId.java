// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, served only by
// Google's Maven repository). No Firebase server is reached: the id and token are made locally,
// kept in memory until deleteInstanceId(), and handed out in already completed Tasks.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static volatile FirebaseInstanceId instance;

    private final SecureRandom random = new SecureRandom();
    private Result current;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        if (instance == null) {
            synchronized (FirebaseInstanceId.class) {
                if (instance == null) {
                    instance = new FirebaseInstanceId();
                }
            }
        }
        return instance;
    }

    /**
     * The current id and token, made on first use and after each deleteInstanceId().
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        // Kept in memory only, so each process gets a new id; the library persists it.
        if (current == null) {
            String id = randomString(8);
            current = new Result(id, id + ":" + randomString(96));
        }
        return Tasks.<InstanceIdResult>forResult(current);
    }

    /**
     * Drops the id and its token; the next getInstanceId() makes new ones.
     */
    public synchronized void deleteInstanceId() throws IOException {
        current = null;
    }

    private String randomString(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static final class Result implements InstanceIdResult {
        private final String id;
        private final String token;

        Result(String id, String token) {
            this.id = id;
            this.token = token;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getToken() {
            return token;
        }
    }
}
