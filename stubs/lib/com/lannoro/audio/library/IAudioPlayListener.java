// Stand-in for the playback listener of com.lannoro.audio.library (a proprietary audio library
// served by no registry).
package com.lannoro.audio.library;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri uri);

    /** Playback was stopped before its end. */
    void onStop(Uri uri);

    /** Playback reached its end. */
    void onComplete(Uri uri);
}
