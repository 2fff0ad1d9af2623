/*
 * A chooser screen that lets a caller get image file paths from the album or the camera and
 * returns them as an activity result. start packs the options into extras, loadData reads them
 * back and hides the buttons for sources that were not requested. The button handlers check
 * permissions before opening PictureSelector's gallery, its own camera, or the system camera
 * intent. The system camera writes to a file whose path is kept in cameraImagePath across state
 * saves; handleCameraResult then checks that file and may compress it with Luban. Results reach
 * the caller through setResultAndFinish, and getSelectedImages and getSourceType read them back.
 */
package mo.gov.iam.component.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.OnClick;

import com.lannoro.lib.util.FileProviderUtils;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.compress.OnCompressListener;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.io.File;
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

public final class ImagePickerActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public static String TAG = ImagePickerActivity.class.getSimpleName();

    /**
     * Options copied from the launching intent in loadData. After loading, imageCount is at least
     * 1, while a maxFileSize of -1 is passed unchanged to the gallery's size filter.
     */
    public int imageCount = 1;
    public float maxFileSize = -1;
    public boolean compressImages = false;
    public boolean useCustomCamera = false;
    /**
     * Absolute path of the file the system camera is asked to write. It is saved and restored with
     * instance state because the activity can be recreated while the camera app is in front.
     */
    public String cameraImagePath;

    @Override
    public void loadData() {
        // Defaults apply when the caller set no extra. The keys must match the ones written in
        // start.
        imageCount = getIntent().getIntExtra("extra_bundle_image_count", 1);
        maxFileSize = getIntent().getFloatExtra("extra_bundle_image_max_filesize", -1);
        compressImages = getIntent().getBooleanExtra("extra_bundle_image_compressed", false);
        useCustomCamera = getIntent().getBooleanExtra("extra_bundle_image_CustomCamera", false);

        // Zero or negative counts fall back to one, so maxSelectNum is never below the
        // minSelectNum of 1 set in openAlbumPicker.
        if (imageCount <= 0) {
            imageCount = 1;
        }

        // A null or empty list keeps both buttons visible. Otherwise each source missing from the
        // list hides its button: a list holding only the camera value hides btn_album, and a list
        // naming neither source hides both.
        List<String> list = getIntent().getStringArrayListExtra("extra_bundle_image_sourceType");
        if (list != null && !list.isEmpty()) {
            if (!list.contains(SourceType.CAMERA.getValue())) {
                findViewById(R.id.btn_camera).setVisibility(View.GONE);
            }
            if (!list.contains(SourceType.ALBUM.getValue())) {
                findViewById(R.id.btn_album).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 24 is the request code openCameraCapture uses for the system capture intent. The
        // PictureSelector flows report through their own listeners instead.
        if (requestCode == 24) {
            handleCameraResult(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("state_camera_image_path", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the bundle has no entry, the current value is kept.
        cameraImagePath = savedInstanceState.getString("state_camera_image_path", cameraImagePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied. Once all
        // permissions of a request are granted, it re-runs the method annotated with the matching
        // code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void initLayout() {
        setContentView(R.layout.activity_image_picker);

        // Tapping the container finishes without setting a result, so the caller receives the
        // default cancelled result.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only API 26 gets an unspecified orientation; every other version is locked to portrait.
        if (android.os.Build.VERSION.SDK_INT
                == android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Needs storage write permission. When it is missing, the method asks for it under code 1110;
     * after a grant the annotation makes EasyPermissions call this method again, and it then opens
     * the gallery.
     */
    @AfterPermissionGranted(1110)
    public void chooseFromAlbum() {
        if (EasyPermissions.hasPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            openAlbumPicker();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_album), 1110, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    /**
     * Needs both camera and storage, and both requests ask for the full pair under code 1111. The
     * rationale text depends on what is missing: with camera already granted, the album (storage)
     * message is shown; otherwise the camera message.
     */
    @AfterPermissionGranted(1111)
    public void takePhoto() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(context, permissions)) {
            openCameraCapture();
        } else if (EasyPermissions.hasPermissions(context, new String[]{"android.permission.CAMERA"})) {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_album), 1111, permissions);

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.picker_permission_camera), 1111, permissions);
        }
    }

    /**
     * Builds a path in the camera directory named IMG_ plus a yyyyMMdd_HHmmss timestamp and .jpg.
     * Only the path is made here, not the file. The path is also stored in cameraImagePath, which
     * handleCameraResult reads later.
     */
    public final File createImageFile() {
        final String cameraDir = StorageDirs.getCameraDir();
        final String fileName = cameraDir + "/" + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        final File file = new File(fileName);

        cameraImagePath = file.getAbsolutePath();

        return file;
    }

    public final void openAlbumPicker() {
        // Opens PictureSelector's gallery for images only. The user picks between 1 and imageCount
        // items, with cropping enabled and compression following compressImages.
        PictureSelectionModel selector = PictureSelector.create(this).openGallery(PictureMimeType.ofImage());
        selector.imageEngine(GlideImageLoader.getInstance());
        selector.theme(R.style.PictureTheme);

        selector.isWeChatStyle(true);
        selector.setPictureStyle(PickerStyle.create());
        selector.setOutputCameraPath(StorageDirs.getCameraDir());

        selector.maxSelectNum(imageCount);
        selector.minSelectNum(1);

        selector.queryMaxFileSize(maxFileSize);

        selector.imageSpanCount(4);
        selector.isReturnEmpty(false);

        selector.setRequestedOrientation(-1);
        selector.isOriginalImageControl(true);

        selector.selectionMode(2);

        selector.isPreviewImage(true);
        selector.isPreviewVideo(true);
        selector.isEnablePreviewAudio(true);

        selector.isCamera(true);
        selector.isZoomAnim(true);

        selector.isEnableCrop(true);
        selector.isCompress(compressImages);
        selector.synOrAsy(true);
        selector.compressSavePath(StorageDirs.getCompressDir());

        selector.hideBottomControls(false);
        selector.isGif(true);
        selector.freeStyleCropEnabled(true);
        selector.circleDimmedLayer(false);

        selector.showCropFrame(true);
        selector.showCropGrid(true);

        selector.isOpenClickSound(false);
        selector.rotateEnabled(false);

        selector.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // For each item the most processed path wins, in this order: compressed, cropped,
                // original, real, plain. Items with none of these are dropped, so the list can be
                // shorter than the selection.
                if (result != null && !result.isEmpty()) {
                    ArrayList<String> list = new ArrayList<String>();

                    for (LocalMedia media : result) {
                        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                            list.add(media.getCompressPath());
                        } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                            list.add(media.getCutPath());
                        } else if (!TextUtils.isEmpty(media.getOriginalPath())) {
                            list.add(media.getOriginalPath());

                        } else if (!TextUtils.isEmpty(media.getRealPath())) {
                            list.add(media.getRealPath());

                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            list.add(media.getPath());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.ALBUM.getValue()
                    );

                } else {
                    // An empty or null selection is reported the same way as a cancel: RESULT_OK
                    // with a null list.
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.ALBUM.getValue()
                    );
                }
            }

            // Cancelling also returns RESULT_OK, so callers must check getSelectedImages for null
            // rather than relying on the result code.
            @Override
            public void onCancel() {
                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        null,
                        SourceType.ALBUM.getValue()
                );
            }
        });
    }

    public final void openCameraCapture() {
        // With the custom camera flag set, PictureSelector's camera is used and this method
        // returns early; otherwise the system capture intent is used.
        if (useCustomCamera) {
            openCustomCamera();
            return;
        }

        // Clears any earlier path so a stale path from a previous capture is never checked.
        cameraImagePath = null;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles the capture intent, or createImageFile throws, nothing is started and
        // the picker stays open without a result.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (photoFile != null) {
                // On N and later the intent carries the read-URI grant flag for the URI built by
                // FileProviderUtils.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(context, photoFile));
                // Request code 24 routes the outcome through onActivityResult to
                // handleCameraResult.
                startActivityForResult(intent, 24);
            }
        }
    }

    public final void openCustomCamera() {
        // Opens PictureSelector's own camera for a single image. Cropping is off, and compression
        // follows compressImages.
        PictureSelectionModel selector = PictureSelector.create(this).openCamera(PictureMimeType.ofImage());
        selector.imageEngine(GlideImageLoader.getInstance());
        selector.theme(R.style.PictureTheme);

        selector.isUseCustomCamera(true);
        selector.setOutputCameraPath(StorageDirs.getCameraDir());
        selector.setButtonFeatures(257);

        selector.setPictureStyle(PickerStyle.create());
        selector.maxSelectNum(1);
        selector.minSelectNum(1);
        selector.maxVideoSelectNum(1);
        selector.minVideoSelectNum(1);
        selector.imageSpanCount(4);
        selector.isReturnEmpty(false);

        selector.setRequestedOrientation(-1);
        selector.isOriginalImageControl(true);

        selector.selectionMode(2);

        selector.isPreviewImage(true);
        selector.isPreviewVideo(true);
        selector.isEnablePreviewAudio(true);

        selector.isCameraRotateImage(true);

        selector.rotateEnabled(true);

        selector.isCamera(true);
        selector.isZoomAnim(true);

        selector.isEnableCrop(false);
        selector.isCompress(compressImages);
        selector.synOrAsy(true);
        selector.compressSavePath(StorageDirs.getCompressDir());

        selector.hideBottomControls(true);
        selector.freeStyleCropEnabled(true);
        selector.circleDimmedLayer(false);

        selector.showCropFrame(true);
        selector.showCropGrid(true);

        selector.isOpenClickSound(false);

        selector.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result != null && !result.isEmpty()) {
                    ArrayList<String> list = new ArrayList<String>();

                    // Uses the same path priority as the album, except that when
                    // SdkVersionUtils.isQ() holds, getAndroidQToPath is tried in place of
                    // getRealPath.
                    for (LocalMedia media : result) {
                        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                            list.add(media.getCompressPath());

                        } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                            list.add(media.getCutPath());

                        } else if (!TextUtils.isEmpty(media.getOriginalPath())) {
                            list.add(media.getOriginalPath());

                        } else if (SdkVersionUtils.isQ() && !TextUtils.isEmpty(media.getAndroidQToPath())) {
                            list.add(media.getAndroidQToPath());

                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            list.add(media.getPath());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.CAMERA.getValue()
                    );

                } else {
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.CAMERA.getValue()
                    );
                }
            }

            @Override
            public void onCancel() {
                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        null,
                        SourceType.CAMERA.getValue()
                );
            }
        });
    }

    /**
     * Checks the file the system camera was told to write. On a good result the file must exist,
     * be a regular file and be non-empty; an empty or non-file entry is deleted and a null list is
     * returned. A valid file is returned directly or compressed first. When the camera was
     * cancelled, any file at the path is removed and the picker stays open so the user can choose
     * again.
     */
    public final void handleCameraResult(boolean resultOk) {

        if (resultOk) {
            boolean success = false;

            // do/while(false) lets each failed check break straight out to the shared failure
            // branch.
            do {
                if (TextUtils.isEmpty(cameraImagePath)) {
                    break;
                }

                File imageFile = new File(cameraImagePath);
                if (!imageFile.exists()) {
                    break;
                }

                if (!imageFile.isFile() || (imageFile.length() == 0)) {
                    FileUtils.deleteFile(imageFile);
                    break;
                }
                success = true;

            } while (false);

            if (success) {
                if(this.compressImages) {
                    compressCameraImage(cameraImagePath);
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(cameraImagePath);
                    this.returnResult(this,  list, SourceType.CAMERA.getValue());
                }

            } else {
                this.returnResult(this, null, SourceType.CAMERA.getValue());
            }

        } else if(!TextUtils.isEmpty(cameraImagePath)) {

            FileUtils.deletePath(cameraImagePath);
        }
    }

    /**
     * Always reports RESULT_OK, even with a null list. The paths go under
     * extra_result_selection_image and the source under extra_result_sourceType, the keys that
     * getSelectedImages and getSourceType read.
     */
    public final void setResultAndFinish(ArrayList<String> imageFiles, String sourceType) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_result_selection_image", imageFiles);
        intent.putExtra("extra_result_sourceType", sourceType);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static void returnResult(ImagePickerActivity activity, ArrayList<String> imageFiles, String sourceType) {
        activity.setResultAndFinish(imageFiles, sourceType);
    }

    /**
     * Launch helper. Its extra keys must match loadData, and sourceTypes holds SourceType values
     * that decide which buttons are shown.
     */
    public static void start(Activity activity, int requestCode, int maxSelectImageCount, float maxFileSize, ArrayList<String> sourceTypes, boolean compressImages, boolean useCustomCamera) {
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra("extra_bundle_image_count", maxSelectImageCount)
                .putExtra("extra_bundle_image_max_filesize", maxFileSize)
                .putExtra("extra_bundle_image_sourceType", sourceTypes)
                .putExtra("extra_bundle_image_compressed", compressImages)
                .putExtra("extra_bundle_image_CustomCamera", useCustomCamera);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Both readers return null for a null intent, as happens when the picker finished without
     * setting a result.
     */
    public static String getSourceType(Intent data) {
        return (data != null) ? data.getStringExtra("extra_result_sourceType") : null;
    }

    public static List<String> getSelectedImages(Intent data) {
        return (data != null) ? data.getStringArrayListExtra("extra_result_selection_image") : null;
    }

    /**
     * Compresses one camera JPEG with Luban into the compress directory at quality 50. Files under
     * the ignoreBy threshold of 200 are skipped. Luban reports back through the listener, which is
     * what finishes the activity.
     */
    public final void compressCameraImage(String filePath) {
        AppLogger.verbose(TAG, "compresseCameraImage filePath:" + filePath);

        List<LocalMedia> list = new ArrayList<>();
        // Wraps the path in a LocalMedia of type image/jpeg, because Luban's loader takes a list
        // of LocalMedia.
        list.add(LocalMedia.parseLocalMedia(0L, filePath, null, null, null, 0L, 0, "image/jpeg", 0, 0, 0L, -1L, 0L));

        Luban.Builder compressor = Luban.with(this);
        compressor.loadMediaData(list);
        compressor.ignoreBy(200);
        compressor.isCamera(false);
        compressor.setCompressQuality(50);
        compressor.setTargetDir(StorageDirs.getCompressDir());
        compressor.setFocusAlpha(false);
        compressor.setCompressListener(new OnCompressListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<LocalMedia> result) {

                // Picks paths with the gallery's priority minus the real path. A null result list
                // returns a null list.
                if (result != null) {
                    ArrayList<String> list = new ArrayList<String>();

                    for (LocalMedia media : result) {
                        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                            list.add(media.getCompressPath());

                        } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                            list.add(media.getCutPath());

                        } else if (!TextUtils.isEmpty(media.getOriginalPath())) {
                            list.add(media.getOriginalPath());

                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            list.add(media.getPath());
                        }
                    }
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            list,
                            SourceType.CAMERA.getValue()
                    );
                } else {
                    ImagePickerActivity.this.returnResult(
                            ImagePickerActivity.this,
                            null,
                            SourceType.CAMERA.getValue()
                    );
                }
            }

            // On failure the uncompressed original path is returned, so a compression error still
            // delivers the photo.
            @Override
            public void onError(Throwable e) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(filePath);

                ImagePickerActivity.this.returnResult(
                        ImagePickerActivity.this,
                        list,
                        SourceType.CAMERA.getValue()
                );
            }
        });
        compressor.launch();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppLogger.verbose(TAG, "onPermissionsDenied: " + requestCode + " >> " + perms);

        // A permanent denial shows a dialog naming the missing permission, while an ordinary
        // denial is only logged. For 1111, the camera message takes precedence when both
        // permissions are missing.
        switch (requestCode) {
            case 1110:

                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    DialogUtils.showMessage(
                            this,
                            getString(R.string.picker_permission_album_failure)
                    );
                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
            case 1111:

                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    if (!EasyPermissions.hasPermissions(context, new String[]{"android.permission.CAMERA"})) {
                        //相机权限没有开启
                        DialogUtils.showMessage(
                                this,
                                getString(R.string.picker_permission_camera_failure)
                        );
                    } else if (!EasyPermissions.hasPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        //存储权限没有开启
                        DialogUtils.showMessage(
                                this,
                                getString(R.string.picker_permission_album_failure)
                        );
                    }

                } else {
                    AppLogger.verbose(TAG, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        AppLogger.verbose(TAG, "onPermissionsGranted: " + requestCode + " >> " + perms);
    }

    @OnClick(R.id.btn_cancel)
    public void close() {
        finish();
    }

    @OnClick(R.id.btn_camera)
    public void camera() {
        takePhoto();
    }

    @OnClick(R.id.btn_album)
    public void album() {
        chooseFromAlbum();
    }
}
