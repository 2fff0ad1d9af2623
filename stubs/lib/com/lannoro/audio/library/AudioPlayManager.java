// Stand-in for the audio player of com.lannoro.audio.library (a proprietary audio library served
// by no registry). The speaker is a device, so this plays nothing: it reports onStart at once and
// onComplete after the length of the audio (read with MediaMetadataRetriever, 0 when unknown),
// or onStop when stopPlay() comes first. Listeners run on the main thread.
package com.lannoro.audio.library;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayManager {

    private static volatile AudioPlayManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAudioPlayListener listener;
    private Uri playingUri;

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            IAudioPlayListener l = listener;
            Uri uri = playingUri;
            listener = null;
            playingUri = null;
            if (l != null) {
                l.onComplete(uri);
            }
        }
    };

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayManager.class) {
                if (instance == null) {
                    instance = new AudioPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops what is playing (its listener gets onStop), then plays uri.
     */
    public void startPlay(final Context context, final Uri uri, final IAudioPlayListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                AudioPlayManager.this.listener = listener;
                playingUri = uri;
                if (listener != null) {
                    listener.onStart(uri);
                }
                handler.postDelayed(completeTask, durationOf(context, uri));
            }
        });
    }

    /**
     * Stops playback; the listener gets onStop. Does nothing when nothing is playing.
     */
    public void stopPlay() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
            }
        });
    }

    private void stopPlaying() {
        handler.removeCallbacks(completeTask);
        IAudioPlayListener l = listener;
        Uri uri = playingUri;
        listener = null;
        playingUri = null;
        if (l != null) {
            l.onStop(uri);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private static long durationOf(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }
}
