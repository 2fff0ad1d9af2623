/*
 * Reacts to audio playback events for VoiceRecorder: starting shows the playback popup under the
 * toolbar and keeps the screen on, while completing or stopping hides it, clears that flag and
 * reports success or failure to the playback callback.
 */
package app.web.voice;

import android.net.Uri;

import com.lannoro.audio.library.IAudioPlayListener;

import mo.gov.iam.component.webview.WebViewActivity;

import app.log.AppLogger;
import app.widget.PlayPopWindow;

class VoicePlayListener implements IAudioPlayListener {
    private final VoiceRecorder recorder;
    private boolean playing;
    private final WebViewActivity activity;

    VoicePlayListener(VoiceRecorder recorder,
                      WebViewActivity activity) {
        this.recorder = recorder;
        this.activity = activity;
    }

    @Override
    public void onStart(Uri uri) {
        AppLogger.info(VoiceRecorder.TAG, "audioPlay onStart");
        playing = true;
        // The popup is created and given its dismiss listener only once, then stored on the
        // recorder and reused by later plays.
        if (recorder.getPlayPopWindow() == null) {
            recorder.setPlayPopWindow(new PlayPopWindow(activity));
            recorder.getPlayPopWindow().setOnDismissListener(new PlayDismissListener(this));
        }
        recorder.getPlayPopWindow().showAsDropDown(activity.getToolbar());
        recorder.setKeepScreenOn(true);
    }

    @Override
    public void onComplete(Uri uri) {
        AppLogger.info(VoiceRecorder.TAG, "audioPlay onComplete");
        // playing is cleared before dismiss so that a dismiss listener checking it does not stop
        // playback again.
        playing = false;
        if (recorder.getPlayPopWindow() != null) {
            recorder.getPlayPopWindow().dismiss();
        }
        recorder.setKeepScreenOn(false);
        recorder.successCallback();
    }

    @Override
    public void onStop(Uri uri) {
        AppLogger.info(VoiceRecorder.TAG, "audioPlay onStop");
        playing = false;
        if (recorder.getPlayPopWindow() != null) {
            recorder.getPlayPopWindow().dismiss();
        }
        recorder.setKeepScreenOn(false);
        recorder.failCallback();
    }

    public boolean isPlaying() {
        return playing;
    }
}
