/*
 * The caller opens the picker with startPicker, which packs quality, duration limit, size limit,
 * allowed sources and compression settings into extras that loadData reads back into fields. The
 * album path runs PictureSelector and handles its selection in a result listener. The camera path
 * starts a capture intent under request code 124 into a file whose path is kept in recordedPath
 * and checked again in onCameraResult. Both paths build a MediaItem and hand it to dispatchItem,
 * which either compresses it through MediaManager or finishes at once. The caller then reads the
 * item back from the result Intent with getResultItem.
 */
package mo.gov.iam.component.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.OnClick;

import com.lannoro.lib.util.FileProviderUtils;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.image.glide.GlideImageLoader;
import app.image.glide.PickerStyle;
import app.storage.StorageDirs;
import app.dialog.DialogUtils;
import app.util.FileUtils;
import app.log.AppLogger;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.friend.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lets the user pick one video from the album or record one with the camera, and returns it as a
 * MediaItem through setResult. It implements the permission callbacks: onPermissionsDenied(...)
 * runs on denial and onPermissionsGranted(...) on grant.
 */
public final class VideoPickerActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public static String logTag = VideoPickerActivity.class.getSimpleName();
    /**
     * The absolute path the camera is asked to record into. launchCamera clears it, and
     * createCameraOutputFile sets it, so onCameraResult only sees the path from the latest launch.
     */
    public String recordedPath;
    /**
     * Read from EXTRA_VIDEO_QUALITY with a default of 1. The camera path sends it only when it
     * lies within [0, 1], and the album path truncates it to an int.
     */
    public float videoQuality;
    /**
     * Stays -1 when the caller gives no size extra, and is passed unchanged to queryMaxFileSize.
     */
    public float maxFileSize = -1;
    /**
     * A limit in seconds, 60 by default. launchCamera also turns a value of 0 or less into 60,
     * while the album picker receives it as it is.
     */
    public int durationLimit;
    /**
     * When true, dispatchItem sends every non-null item through compression before finishing.
     */
    public boolean compressEnabled = false;
    /**
     * Passed unchanged to MediaManager.compress; an absent or empty extra keeps "Medium".
     */
    public String compressQuality = "Medium";

    /**
     * These three handlers are wired by VideoPickerActivity_ViewBinding, which calls them from
     * debounced click listeners.
     */
    @OnClick(R.id.btn_album)
    public void album() {
        pickFromAlbum();
    }

    @OnClick(R.id.btn_camera)
    public void camera() {
        captureFromCamera();
    }

    @OnClick(R.id.btn_cancel)
    public void close() {
        // Finishes without calling setResult, so the caller gets the platform default
        // RESULT_CANCELED, unlike finishWithResult, which always reports RESULT_OK.
        finish();
    }

    /**
     * With no intent, every field keeps its declared default. A null or empty source list leaves
     * both buttons visible. For example, a list holding only SourceType.CAMERA's value hides the
     * album button and keeps the camera button.
     */
    @Override
    public void loadData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        this.videoQuality = intent.getFloatExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        this.durationLimit = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        AppLogger.verbose(logTag, "videoQuality = " + this.videoQuality);
        final ArrayList<String> sourceTypes = intent.getStringArrayListExtra("extra_bundle_video_sourceType");

        if (sourceTypes != null && !sourceTypes.isEmpty()) {
            if (!sourceTypes.contains(SourceType.CAMERA.getValue())) {
                findViewById(R.id.btn_camera).setVisibility(View.GONE);
            }
            if (!sourceTypes.contains(SourceType.ALBUM.getValue())) {
                findViewById(R.id.btn_album).setVisibility(View.GONE);
            }
        }

        this.maxFileSize = intent.getFloatExtra("extra_bundle_video_max_filesize", -1F);
        this.compressEnabled = intent.getBooleanExtra("extra_bundle_video_compressed", false);
        String _compressQuality = intent.getStringExtra("extra_bundle_video_compressQuality");
        if (!TextUtils.isEmpty(_compressQuality)) {
            this.compressQuality = _compressQuality;
        }
    }

    /**
     * Only request code 124, the code launchCamera uses, is handled here. A result other than
     * RESULT_OK arrives as false, so onCameraResult deletes the pending recording file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                onCameraResult(resultCode == Activity.RESULT_OK);

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the permission helper, which calls back into this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The annotation silences the lint warning about locking the orientation.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void initLayout() {
        setContentView(R.layout.activity_video_picker);
        // Tapping outside the buttons closes the picker.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On API level 26 exactly, the orientation is left unspecified; every other version is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * EasyPermissions calls this annotated method again once every permission asked under code
     * 1110 is granted. The check then passes and the album opens.
     */
    @AfterPermissionGranted(1110)
    public void pickFromAlbum() {
        if (EasyPermissions.hasPermissions(context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            openAlbumPicker();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_album),
                    1110, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Camera and storage are always asked for together under code 1111; only the rationale text
     * differs. The camera text appears when camera permission is missing, and the album text
     * appears when only storage is lacking.
     */
    @AfterPermissionGranted(1111)
    public void captureFromCamera() {
        String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, permissions)) {
            launchCamera();
        } else if (!EasyPermissions.hasPermissions(context, new String[]{android.Manifest.permission.CAMERA})) {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_camera),
                    1111, permissions);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_album),
                    1111, permissions);
        }
    }

    /**
     * Only the File object and the recordedPath side effect are produced here; nothing is written
     * to disk until the camera app saves to this path.
     */
    public final File createCameraOutputFile() {
        String path = buildVideoFilePath(StorageDirs.getCameraDir());
        File res = new File(path);
        this.recordedPath = res.getAbsolutePath();
        return res;
    }

    /**
     * The gallery is set up to pick exactly one video, with a size cap from maxFileSize and
     * duration caps from durationLimit.
     */
    public final void openAlbumPicker() {
        PictureSelectionModel pictureSelector = PictureSelector.create(VideoPickerActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideImageLoader.getInstance())
                .theme(R.style.PictureTheme)
                .isUseCustomCamera(true)
                .setOutputCameraPath(StorageDirs.getCameraDir())
                .setButtonFeatures(258)
                .setPictureStyle(PickerStyle.create())
                .maxSelectNum(1)
                .minSelectNum(1)
                .queryMaxFileSize(this.maxFileSize)
                .maxVideoSelectNum(1)
                .minVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(-1)
                .isOriginalImageControl(true)
                .selectionMode(2)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(true)
                .isCompress(true)
                .synOrAsy(true)
                .compressSavePath(StorageDirs.getCompressDir())
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false)
                .videoMaxSecond(durationLimit)
                .recordVideoSecond(durationLimit);
        // The float quality is truncated toward zero, so 0.5 becomes 0 and 1.0 becomes 1.
        pictureSelector.videoQuality((int) this.videoQuality);
        pictureSelector.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> selectList) {
                // A null or empty selection finishes with no item, the same as onCancel.
                if (selectList == null || selectList.isEmpty()) {
                    finishWithResult(null);
                } else {
                    // Only the first entry is used, and the source is always marked as ALBUM here.
                    // handleSelectedPath, by contrast, takes the source from its argument.
                    LocalMedia  media = selectList.get(0);
                    MediaItem _item = new MediaItem();
                    _item.setFilePath(media.getPath());
                    _item.setFileSize(media.getSize());
                    _item.setWidth(media.getWidth());
                    _item.setHeight(media.getHeight());
                    _item.setDuration(media.getDuration());
                    _item.setSourceType(SourceType.ALBUM.getValue());
                    dispatchItem(_item);
                }

            }

            @Override
            public void onCancel() {
                finishWithResult(null);
            }
        });
    }

    public final void launchCamera() {
        // Cleared first so that, if no output file is made, onCameraResult cannot act on a path
        // left by an earlier launch.
        recordedPath = null;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera reads the quality as an int, 0 (low) or 1 (high); a quality outside [0, 1] is
        // not sent, so the camera uses its own default. A limit of 0 or less becomes 60 seconds.
        if (this.videoQuality >= 0 && this.videoQuality <= 1) {
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, (int) this.videoQuality);
        }
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, this.durationLimit > 0 ? this.durationLimit : 60);
        // If no app can handle video capture, or building the output file throws, no activity is
        // started and the picker stays open.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File outputFile = null;
            try {
                outputFile = createCameraOutputFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (outputFile != null) {
                // From API 24 on, the output is a content Uri from FileProviderUtils, so the flag
                // lets the camera app read it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                }
                Uri uri = FileProviderUtils.getUriForFile(context, outputFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // 124 is the request code onActivityResult matches.
                startActivityForResult(intent, 124);
            }
        }
    }

    /**
     * The extra keys and types here must match what loadData reads. Quality is stored as a float
     * and the duration as an int, in line with its getFloatExtra and getIntExtra calls.
     */
    public static void startPicker(Activity activity, int requestCode, float videoQuality, int durationLimit, float maxFileSize, ArrayList<String> sourceTypes, boolean compressEnabled, String compressQuality) {
        Intent starter = new Intent(activity, VideoPickerActivity.class);
        starter.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
        starter.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        starter.putExtra("extra_bundle_video_max_filesize", maxFileSize);
        starter.putExtra("extra_bundle_video_sourceType", sourceTypes);
        starter.putExtra("extra_bundle_video_compressed", compressEnabled);
        starter.putExtra("extra_bundle_video_compressQuality", compressQuality);
        activity.startActivityForResult(starter, requestCode);
    }

    /**
     * On success, a regular file at recordedPath with length above zero is used. A missing path, a
     * missing file or an empty file reaches handleSelectedPath with an empty path, which finishes
     * with no item. On failure, the pending file is deleted and the picker stays open, so no
     * result is set.
     */
    public final void onCameraResult(boolean success) {
        if (success) {
            if (!TextUtils.isEmpty(this.recordedPath)) {
                File file = new File(this.recordedPath);
                if (file.exists()) {
                    if (file.isFile() && file.length() > 0L) {
                        handleSelectedPath(this.recordedPath, SourceType.CAMERA.getValue());
                        return;
                    } else {
                        // An empty recording is discarded.
                        FileUtils.deleteFile(file);
                    }
                }
            }
            handleSelectedPath("", SourceType.CAMERA.getValue());
        } else {
            if (!TextUtils.isEmpty(this.recordedPath)) {
                FileUtils.deletePath(this.recordedPath);
            }
        }
    }

    public final void handleSelectedPath(String path, String sourceType) {
        // An empty path finishes without an item. The branch on PictureMimeType.isContent(path)
        // decides whether the path is treated as a Uri or as a plain file path.
        if (TextUtils.isEmpty(path)) {
            finishWithResult(null);
        } else {
            long size = 0;
            int[] dimensions = null;
            long duration = 0;
            // A content Uri is first resolved to a file path before its length is read. For a
            // plain path, File.length returns 0 when the file does not exist.
            if (PictureMimeType.isContent(path)) {
                String actualPath = PictureFileUtils.getPath(getApplicationContext(), Uri.parse(path));
                size = new File(actualPath).length();
            } else {
                size = new File(path).length();
            }
            // getVideoSize reads a content Uri or a plain path alike.
            MediaExtraInfo videoInfo = MediaUtils.getVideoSize(this, path);
            // Width and height go into a two-slot array, index 0 for width and index 1 for height,
            // which the setters below read back.
            dimensions = new int[]{videoInfo.getWidth(), videoInfo.getHeight()};
            duration = videoInfo.getDuration();
            MediaItem _item = new MediaItem();
            _item.setFilePath(path);
            _item.setFileSize(size);
            _item.setWidth(dimensions[0]);
            _item.setHeight(dimensions[1]);
            _item.setDuration(duration);
            // The source type comes from the argument. The camera path passes SourceType.CAMERA's
            // value.
            _item.setSourceType(sourceType);

            dispatchItem(_item);
        }
    }

    /**
     * A dialog appears only when some permission was permanently denied. Otherwise the denial is
     * just logged and the picker stays open.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        AppLogger.verbose(logTag, "onPermissionsDenied: " + requestCode + " >> " + list);
        switch (requestCode) {
            case 1111:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    // For code 1111, the camera failure message takes priority. The album failure
                    // message appears only when camera is held but storage is not.
                    if (!EasyPermissions.hasPermissions(context, new String[]{android.Manifest.permission.CAMERA})) {
                        DialogUtils.showMessage(this, getString(R.string.picker_permission_camera_failure));
                    } else if (!EasyPermissions.hasPermissions(context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        DialogUtils.showMessage(this, getString(R.string.picker_permission_album_failure));
                    }
                } else {
                    AppLogger.verbose(logTag, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
            case 1110:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    DialogUtils.showMessage(this, getString(R.string.picker_permission_album_failure));
                } else {
                    AppLogger.verbose(logTag, "onPermissionsDenied:  用户拒绝权限");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        AppLogger.verbose(logTag, "onPermissionsGranted: " + requestCode + " >> " + list);
    }

    /**
     * Builds outputDir, then "/VID_", then the local time as yyyyMMdd_HHmmss, then ".mp4". Because
     * the time goes down only to the second, two calls in the same second give the same name.
     */
    public final String buildVideoFilePath(String outputDir) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(outputDir);
        buffer.append("/");
        buffer.append("VID_");
        buffer.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        buffer.append(".mp4");
        return buffer.toString();
    }

    /**
     * Always reports RESULT_OK, even with a null item. A caller tells a cancel from a pick only by
     * whether getResultItem returns null.
     */
    public final void finishWithResult(MediaItem data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra("extra_result_selection_video", data);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null for a null intent or when no item was attached under
     * "extra_result_selection_video".
     */
    public static MediaItem getResultItem(Intent data) {
        MediaItem item = null;
        if (data != null && data.hasExtra("extra_result_selection_video")) {
            Serializable serializableExtra = data.getSerializableExtra("extra_result_selection_video");
            item = (MediaItem) serializableExtra;
        }
        return item;
    }

    /**
     * Each CompressCallback outcome dismisses the progress shown here. The callback keeps the
     * original item so that a failure can return it uncompressed.
     */
    public final void compressAndReturn(MediaItem item) {
        showProgress(getString(R.string.picker_compress_video));
        MediaManager.compress(item.getFilePath(), this.compressQuality, new CompressCallback(this, item));
    }

    /**
     * A null item skips compression and finishes with no item, even when compression is enabled.
     */
    public final void dispatchItem(MediaItem item) {
        if (this.compressEnabled && item != null) {
            compressAndReturn(item);
        } else {
            finishWithResult(item);
        }
    }
}
