/*
 * Stops the shared audio player when the playback popup closes while the given listener still
 * reports playback in progress, so closing the popup also ends playback.
 */
package app.web.voice;

import android.widget.PopupWindow;

import com.lannoro.audio.library.AudioPlayManager;

import app.log.AppLogger;

class PlayDismissListener implements PopupWindow.OnDismissListener {
    private final VoicePlayListener listener;

    PlayDismissListener(VoicePlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        AppLogger.info(VoiceRecorder.TAG, "onDismiss playing >> " + listener.isPlaying());
        if (listener.isPlaying()) {
            AudioPlayManager.getInstance().stopPlay();
        }
    }
}
