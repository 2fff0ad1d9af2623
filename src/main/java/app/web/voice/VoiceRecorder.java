/*
 * Records voice clips and plays audio files for a web view page, and reports each outcome to
 * JavaScript callbacks looked up by id in CallbackHub. A single shared instance configures the
 * recorder once. startRecord and startPlayback store the activity and callback ids and check
 * runtime permissions through EasyPermissions, and recording or playback starts only once those
 * are granted. Recording state, sound level, elapsed time and result arrive through listeners set
 * on RecordManager, which drive the recording popup, the keep-screen-on flag and the result
 * callbacks. Playback events arrive through VoicePlayListener, which calls back into
 * successCallback, failCallback and setKeepScreenOn, while denied or declined permissions end in a
 * failure callback or a dialog.
 */
package app.web.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.lannoro.audio.library.AudioPlayManager;
import com.lannoro.recorder.RecordConfig;
import com.lannoro.recorder.RecordHelper;
import com.lannoro.recorder.RecordManager;
import com.lannoro.recorder.listener.RecordResultListener;
import com.lannoro.recorder.listener.RecordSoundSizeListener;
import com.lannoro.recorder.listener.RecordStateListener;
import com.lannoro.recorder.listener.RecordTimeListener;
import com.lannoro.webview.Callback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.audio.RecordVoicePopWindow;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

import app.dialog.DialogUtils;
import app.log.AppLogger;
import app.storage.StorageDirs;
import app.json.JsParams;
import app.webview.url.WebUrlUtils;
import app.widget.PlayPopWindow;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 語音錄音與播放
 */
public final class VoiceRecorder implements
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    /**
     * Package-private so VoicePlayListener and PlayDismissListener log under the same tag.
     */
    static final String TAG = "e";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VoiceRecorder instance;
    private static Object LOCK = new Object();

    /**
     * Both must be granted before recording starts; which rationale text is shown depends on which
     * one is missing, see requestRecordPermission.
     */
    private final String[] recordPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Checked before playback; whether WAKE_LOCK is missing decides which rationale text is shown.
     */
    private final String[] storagePermissions = new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Weak so the long-lived singleton does not keep the activity reachable through this field.
     */
    private WeakReference<WebViewActivity> activityRef;
    /**
     * The two recording ids receive the same result in notifyResult; lastCallbackId is used by
     * playback only.
     */
    private String startCallbackId;
    private String stopCallbackId;
    private String lastCallbackId;
    private final RecordManager recordManager = RecordManager.getInstance();
    /**
     * Read by canDismissByTouch; startRecord, stopRecord and recording errors reset it to false,
     * so it applies only to the recording it was set for.
     */
    private boolean touchable = false;
    private String voicePath;
    /**
     * Recording popup, created on the first RECORDING state and set to null on FINISH or error so
     * the next recording builds a new one; playPopWindow is created by VoicePlayListener and kept
     * for reuse.
     */
    private RecordVoicePopWindow popWindow;
    private PlayPopWindow playPopWindow;

    private VoiceRecorder() {
        initRecorder();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    PlayPopWindow getPlayPopWindow() {
        return playPopWindow;
    }

    void setPlayPopWindow(PlayPopWindow playPopWindow) {
        this.playPopWindow = playPopWindow;
    }

    /**
     * 綁定activity
     */
    private void bindActivity(@NonNull WebViewActivity activity) {
        // Keeps the existing reference when the same activity, compared by hashCode, is still
        // alive; otherwise, including after the old one was collected, wraps the new activity.
        if (activityRef != null && activityRef.get() != null
                && activityRef.get().hashCode() == activity.hashCode()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    private void initRecorder() {
        // Runs once from the constructor: records 16-bit PCM at 16000 Hz, encodes it to MP3 files
        // in the app audio directory, and applies the changed config back to the manager.
        recordManager.init(CustomApplication.getInstance(), false);
        RecordConfig recordConfig = recordManager.getRecordConfig();
        recordConfig.setRecordDir(StorageDirs.getAudioDir());
        recordConfig.setFormat(RecordConfig.RecordFormat.MP3);
        recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT);
        recordConfig.setSampleRate(16000);
        recordManager.changeRecordConfig(recordConfig);
    }

    /**
     * 開始錄音
     * 參數邏輯：
     * 回傳成功 == filePath 錄音結果路徑
     * touchable false == 是否可以點擊屏幕外部進行dismiss popWindow， 默認 false否
     * maxDuration 錄音最大長度
     */
    public void startRecord(@NonNull WebViewActivity activity,
                            @NonNull String callbackId,
                            JsParams params) {
        // Binding comes first because requestRecordPermission returns without doing anything when
        // no live activity is held.
        bindActivity(activity);
        this.startCallbackId = callbackId;
        touchable = false;
        // Max duration defaults to 60 and a non-positive maxDuration falls back to it, e.g.
        // maxDuration 0 gives 60 while 30 stays 30; empty params keep both defaults.
        int maxDutaion = 60;
        if (!params.isEmpty()) {
//            如果有自定義 maxDuration 配置
//            檢查該值是否有效，否則使用默認值
            maxDutaion = params.getInt("maxDuration", 60);
            if (maxDutaion <= 0) {
                maxDutaion = 60;
            }
//            如果有自定義 touchable 配置，否則使用默認值 false
            touchable = params.getBoolean("touchable", false);
        }
        recordManager.setMaxDuration(maxDutaion);
        AppLogger.info(TAG, "startRecord >> " + maxDutaion);
        // Recording starts within this call only if permissions are already granted; otherwise
        // EasyPermissions runs requestRecordPermission again after the grant.
        requestRecordPermission();
    }

    /**
     * 結束錄音
     *
     * @param stopId 結束錄音的回調id，回傳參數 filePath
     */
    public void stopRecord(@NonNull String stopId) {
        // The file arrives later through the RecordResultListener, which reports it to both this
        // id and the start id.
        this.stopCallbackId = stopId;
        touchable = false;
        AppLogger.info(TAG, "stopRecord >> ");
        recordManager.stop();
    }

    /**
     * 開始播放
     */
    public void startPlayback(@NonNull WebViewActivity activity,
                              @NonNull String callbackId,
                              @NonNull Object filePath) {
        bindActivity(activity);
        lastCallbackId = callbackId;
        // The file URL prefix is stripped from the path; if nothing remains, the playback callback
        // fails at once without asking for permissions.
        voicePath = WebUrlUtils.stripIamFilePrefix(filePath.toString());
        if (TextUtils.isEmpty(voicePath)) {
            failCallback();
            return;
        }
        requestPlayPermission();
    }

    private boolean isPopWindowShowing() {
        if (popWindow != null && popWindow.isShowing()) {
            return true;
        }
        return playPopWindow != null &&
                playPopWindow.isShowing();
    }

    /**
     * 沒有顯示錄音或播放窗口，或允許觸摸關閉時返回 true
     */
    public boolean canDismissByTouch() {
        // Example: while the recording popup is showing and touchable is false this returns false;
        // with no popup showing it returns true whatever touchable is.
        return !isPopWindowShowing() || touchable;
    }

    private void registerListeners() {
        // Called before each recording start, so the listeners are set again every time and read
        // the current popWindow and callback ids.
        recordManager.setRecordStateListener(new RecordStateListener() {

            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                AppLogger.verbose(TAG, "onStateChange >> " + state);
                switch (state) {
                    // RECORDING shows the popup and keeps the screen on, and FINISH tears the
                    // popup down and clears the flag; the recorded file itself comes through the
                    // result listener, not here.
                    case RECORDING:
                        showPopWindow();
                        setKeepScreenOn(true);
                        break;
                    case FINISH:
                        if (popWindow != null) {
                            popWindow.dismiss();
                            // Nulling it makes the next RECORDING state create a fresh popup bound
                            // to the currently held activity.
                            popWindow = null;
                        }
                        setKeepScreenOn(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                AppLogger.debug(TAG, "錄音錯誤：" + error);
                touchable = false;
                if (popWindow != null) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                setKeepScreenOn(false);
                // A recording error fails both the start and the stop callbacks.
                notifyResult((String) null);
            }
        });

        recordManager.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {
                if (popWindow != null) {
                    // The level is shifted down by 60 before display, e.g. a reported 75 is shown
                    // as 15.
                    popWindow.updateSoundSize(soundSize - 60);
                }
            }
        });

        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                // Success needs the file to exist on disk; otherwise both recording callbacks
                // fail.
                if (result.exists()) {  //成功
                    notifyResult(result.getPath());
                } else {     //失敗
                    notifyResult((String) null);
                }
            }
        });
        recordManager.setRecordTimeListener(new RecordTimeListener() {
            @Override
            public void onTimeout(int timeout) {
                if (popWindow != null) {
                    // The value passed to onTimeout is forwarded to the popup's time display.
                    popWindow.updateTime(timeout);
                }
            }
        });
    }

    /**
     * Sends the same outcome to both recording callbacks; a callback whose id is not found in
     * CallbackHub is skipped.
     */
    private void notifyResult(String filePath) {
        notifyStartCallback(filePath);
        notifyStopCallback(filePath);
    }

    private void notifyStartCallback(String params) {
        Callback callback = CallbackHub.INSTANCE.getCallback(startCallbackId);
        if (callback == null) {
            return;
        }
        // A non-empty path gives success with the path turned into a file URL inside {filePath:
        // "..."}; a null or empty path gives fail with {}.
        if (!TextUtils.isEmpty(params)) {
            callback.success(String.format("{filePath: \"%s\"}", WebUrlUtils.toIamFileUrl(params)));
        } else {
            callback.fail("{}");
        }
    }

    private void notifyStopCallback(String params) {
        Callback callback = CallbackHub.INSTANCE.getCallback(stopCallbackId);
        if (callback == null) {
            return;
        }
        // Same rule as notifyStartCallback, applied to the id given to stopRecord.
        if (!TextUtils.isEmpty(params)) {
            callback.success(String.format("{filePath: \"%s\"}", WebUrlUtils.toIamFileUrl(params)));
        } else {
            callback.fail("{}");
        }
    }

    /**
     * Playback failure goes to the id from the latest startPlayback call, and nothing happens if
     * that id is not found.
     */
    void failCallback() {
        Callback callback = CallbackHub.INSTANCE.getCallback(lastCallbackId);
        if (callback == null) {
            return;
        }
        callback.fail("{}");
    }

    /**
     * Called by VoicePlayListener when playback completes.
     */
    void successCallback() {
        Callback callback = CallbackHub.INSTANCE.getCallback(lastCallbackId);
        if (callback == null) {
            return;
        }
        callback.success("{}");
    }

    void setKeepScreenOn(boolean isKeepScreenOn) {
        // Does nothing if no activity is bound or the bound one has been collected.
        if (activityRef != null && activityRef.get() != null) {
            if (isKeepScreenOn) {
                activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void showPopWindow() {
        // The popup and its dismiss listener are built once per recording cycle and reused until
        // FINISH or an error clears popWindow.
        if (popWindow == null) {
            popWindow = new RecordVoicePopWindow(activityRef.get());
            popWindow.getContentView().setFocusableInTouchMode(true);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    /**
                     * 如果dismiss的時候，還在錄音，則停止錄音
                     */
                    if (recordManager.getState().equals(RecordHelper.RecordState.RECORDING)) {
                        recordManager.stop();
                    }
                }
            });
        }
        // Anchored below the activity's decor view.
        popWindow.showAsDropDown(activityRef.get().getWindow().getDecorView());
        popWindow.startAnimation();
    }

    private void playVoice() {
        // This runs after the permission check, so the path is checked again: an empty path or a
        // missing file fails the playback callback, while a collected activity ends silently with
        // no callback.
        if (TextUtils.isEmpty(voicePath)) {
            failCallback();
            return;
        }
        File file = new File(voicePath);
        if (!file.exists()) {
            failCallback();
            return;
        }
        if (activityRef.get() == null) {
            return;
        }
        WebViewActivity activity = activityRef.get();
        AppLogger.info(TAG, "playVoice >> " + voicePath);
        // Any current playback is stopped first, and each play gets a new VoicePlayListener that
        // reports its outcome to lastCallbackId.
        AudioPlayManager.getInstance().stopPlay();
        AudioPlayManager.getInstance().startPlay(activity, Uri.fromFile(file), new VoicePlayListener(this, activity));
    }

    /**
     * EasyPermissions calls this method again once every permission requested under 2301 is
     * granted, so a grant made in the system dialog still reaches startRecording.
     */
    @AfterPermissionGranted(2301)
    public void requestRecordPermission() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();
        // Both permissions are requested whenever either is missing; the rationale names the
        // microphone when RECORD_AUDIO is missing and storage when only storage is missing.
        if (EasyPermissions.hasPermissions(CustomApplication.getInstance(), recordPermissions)) {
            startRecording();
        } else if (!EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.voice_permission_record),
                    2301, recordPermissions);
        } else {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.permission_storage_message),
                    2301, recordPermissions);
        }
    }

    /**
     * Same pattern for playback under 2302, ending in playVoice once both permissions are held.
     */
    @AfterPermissionGranted(2302)
    public void requestPlayPermission() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (EasyPermissions.hasPermissions(CustomApplication.getInstance(), storagePermissions)) {
            playVoice();
        } else if (!EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{Manifest.permission.WAKE_LOCK})) {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.voice_permission_lock),
                    2302,
                    storagePermissions);
        } else {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.voice_permission_storage),
                    2302,
                    storagePermissions);
        }
    }

    private void startRecording() {
        // Listeners are set before start so the first state change already reaches them.
        registerListeners();
        recordManager.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied
        // and re-run the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logged; the work after a grant happens in the annotated request method.
        AppLogger.verbose(TAG, "onPermissionsGranted: " + requestCode + " >> " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppLogger.verbose(TAG, "onPermissionsDenied: " + requestCode + " >> " + perms);
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();
        // A permanent denial shows a dialog under the same request code and sends no callback; an
        // ordinary denial fails the playback callback for 2302 or both recording callbacks for
        // 2301.
        switch (requestCode) {
            case 2302:
                // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
                if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                    DialogUtils.showDialog(activity,
                            activity.getString(R.string.voice_permission_failure),
                            2302);
                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied: " + " 用户拒绝权限");
                    failCallback();
                }
                break;
            case 2301:
                if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                    // The dialog text names the microphone if RECORD_AUDIO is the one still
                    // missing, otherwise storage.
                    if (!EasyPermissions.hasPermissions(CustomApplication.getInstance(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                        DialogUtils.showDialog(activity,
                                activity.getString(R.string.voice_permission_record_failure),
                                2301);
                    } else {
                        DialogUtils.showDialog(activity,
                                activity.getString(R.string.permission_storage_failure),
                                2301);
                    }
                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied: " + " 用户拒绝权限");
                    notifyResult((String) null);
                }
                break;
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale ends the pending request with the same failure as an ordinary
        // denial.
        switch (requestCode) {
            case 2301:
                notifyResult((String) null);
                break;
            case 2302:
                failCallback();
                break;
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    /**
     * Stop recording and playback
     */
    public void release() {
        // Stops recording and playback together, whichever is active.
        if (recordManager != null) {
            recordManager.stop();
        }
        AudioPlayManager.getInstance().stopPlay();
    }
}
