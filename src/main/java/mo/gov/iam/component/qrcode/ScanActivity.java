/*
 * Scans a QR code with the camera, or decodes one from a picked gallery image, and returns the
 * decoded text to the caller as an activity result. Callers start it with launchForResult and read
 * the text back with getScanResult, and both sides use the same intent extra key. Camera access
 * goes through EasyPermissions under request code 6200 and gallery access under 6100, and each
 * call to startScanning is guarded by a camera permission check. The ZXingView reports camera
 * decodes through the Delegate callbacks, while gallery images are decoded off the main thread in
 * decodeImage; both paths end in finishWithResult.
 */
package mo.gov.iam.component.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

import app.log.AppLogger;
import app.image.glide.GlideImageLoader;
import app.image.glide.PickerStyle;
import app.storage.StorageDirs;
import app.prefs.PrefKeys;
import app.dialog.DialogUtils;
import app.util.ToastUtil;

import codec.qr.scan.bitmap.BitmapLoader;
import app.qrcode.QrCodeDecoder;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class ScanActivity extends
        CustomActivity implements EasyPermissions.PermissionCallbacks,
        QRCodeView.Delegate {

    /**
     * Starts the scanner for a result; the decoded text comes back to the given activity's
     * onActivityResult under requestCode and can be read with getScanResult.
     */
    public static void launchForResult(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);

    }

    /**
     * Static entry that forwards to finishWithResult; decodeImage uses it to return text decoded
     * from a gallery image.
     */
    public static void deliverResult(final ScanActivity activity, final String content) {
        activity.finishWithResult(content);

    }

    /**
     * Static entry used by the picker callback in openAlbumPicker to hand the chosen media to
     * onPicturesSelected.
     */
    public static void handleSelectedPictures(final ScanActivity activity, final List<LocalMedia> medias) {
        activity.onPicturesSelected(medias);
    }

    /**
     * Reads the text stored by finishWithResult; returns null when data is null or carries no such
     * extra, for example when the user leaves without a scan and no result was set.
     */
    public static String getScanResult(final Intent data) {
        if (data != null) {
            return data.getStringExtra("extra_result_scan_text");
        }
        return null;
    }

    @BindView(R.id.zxingview) public ZXingView mZXingView;
    @BindView(R.id.btn_light) public FancyButton mLightButton;

    /**
     * Set to true by startScanning and never reset here, so once scanning has begun, onResume
     * restarts the camera that onStop closed.
     */
    public boolean scanPending = false;
    /**
     * Mirrors the torch state, which starts off; light flips it together with the device
     * flashlight and the button icon.
     */
    public boolean flashlightOn;

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_qrcode_scan, getString(R.string.qrcode_scan));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // The delegate is set before the permission check because requestCameraPermission may
        // start the camera right away, and decode results arrive through the Delegate methods
        // below.
        mZXingView.setDelegate(this);

        requestCameraPermission();
    }

    public final boolean hasCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * 6200 is the camera request code; the same value is used by the rationale dialog and the
     * settings dialog, and it routes results in onPermissionsDenied and onPermissionsGranted.
     */
    @AfterPermissionGranted(6200)
    public void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(context, permissions)) {
            startScanning();
        } else {
            // The stored flag is set only just before a system request, so the settings dialog can
            // appear only after the user has been asked at least once; before any request, a
            // never-asked permission would otherwise look the same as a permanently denied one.
            if (PrefKeys.cameraPermission.getValue() && EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(permissions))) {
                String message = getString(R.string.permission_camera_failure);
                DialogUtils.showPermissionDialog(this, message, 6200);
            } else {
                PrefKeys.cameraPermission.setValue(true);
                EasyPermissions.requestPermissions(this, getString(R.string.qrcode_camera_permission),
                        6200, permissions);
            }
        }
    }

    public final void startScanning() {
        // Marks scanning as wanted so onResume can restart it after the activity comes back to the
        // foreground.
        scanPending = true;
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera closed in onStop, but only after a scan was started and while
        // permission is still held, so access revoked in settings does not lead to opening the
        // camera.
        if (hasCameraPermission() && scanPending) {
            startScanning();
        }
    }

    @Override
    public void onStop() {
        // The camera is released before the superclass stops the activity; ZXingView's own
        // teardown waits until onDestroy.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @OnClick(R.id.btn_box)
    public void clickBox() {
        // Only asks for the camera permission when it is missing; with permission held the tap
        // does nothing.
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }
    }

    @OnClick(R.id.btn_light)
    public void light() {
        if (!hasCameraPermission()) {
            requestCameraPermission();
            return;
        }
        // Example: the first tap with flashlightOn false opens the flashlight, flips the flag to
        // true and shows the on icon; the next tap reverses all three.
        if (flashlightOn) {
            mZXingView.closeFlashlight();
        } else {
            mZXingView.openFlashlight();
        }
        flashlightOn = !flashlightOn;
        mLightButton.setIconResource(flashlightOn ? R.drawable.qrcode_scan_flashlight_on : R.drawable.qrcode_scan_flashlight_off);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        // The first successful camera decode ends the activity with that text.
        finishWithResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.show(getString(R.string.qrcode_camera_error));
    }

    @Override
    public void onCameraAmbientBrightnessChanged(final boolean isDark) {

    }

    /**
     * The extra key must match the one read in getScanResult; finish follows setResult so the
     * caller receives RESULT_OK together with the text.
     */
    public final void finishWithResult(final String result) {
        Intent data = new Intent();
        data.putExtra("extra_result_scan_text", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Album section
     */

    public final void openAlbumPicker() {
        // Configures the picker to show images only, four per row, without a camera entry,
        // cropping or compression.
        PictureSelectionModel selectionModel = PictureSelector
                .create(ScanActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideImageLoader.getInstance())
                .theme(R.style.PictureTheme)
                .isWeChatStyle(false)
                .setPictureStyle(PickerStyle.create())
                .setOutputCameraPath(StorageDirs.getCameraDir())
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(-1)
                .isOriginalImageControl(true)
                .selectionMode(1)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(false)
                .synOrAsy(true)
                .compressSavePath(StorageDirs.getCompressDir())
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false);

        // Cancelling leaves the scanner as it is; a selection is passed on through
        // handleSelectedPictures.
        selectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(final List<LocalMedia> data) {
                handleSelectedPictures(ScanActivity.this, data);
            }
        });
    }

    /**
     * Permission handling
     */

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For code 6100, the gallery permission, a permanent denial shows a dialog carrying the
        // same request code, while an ordinary denial is only logged; camera denials under 6200
        // show no dialog here.
        switch (requestCode) {
            case 6100:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    DialogUtils.showPermissionDialog(this,
                            getString(R.string.picker_permission_album_failure), 6100);
                } else {
                    AppLogger.verbose(tag, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
            case 6200:
                EasyPermissions.somePermissionPermanentlyDenied(this, perms);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> list) {
        // Recreates the screen after camera access is granted, so bindViews runs again and starts
        // the camera.
        if (requestCode == 6200 && hasCameraPermission()) {
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the matching AfterPermissionGranted method once
        // everything requested was granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any returned result, whatever its request or result code, so coming back from
        // another screen such as the settings dialog resumes scanning if the camera is now
        // allowed.
        if (hasCameraPermission()) {
            startScanning();
        }
    }

    /**
     * Reached from the album menu item; once storage access is granted, EasyPermissions calls this
     * again through the annotation, and the second call opens the picker.
     */
    @AfterPermissionGranted(6100)
    public void requestAlbumAccess() {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            openAlbumPicker();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.picker_permission_album),
                    6100, perms);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds the album entry that leads to requestAlbumAccess.
        getMenuInflater().inflate(R.menu.action_qrcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.album: {
                requestAlbumAccess();
                return true;
            }
            default: {
                // Other items return false so the default menu handling still applies.
                return false;
            }
        }
    }

    public final void onPicturesSelected(final List<LocalMedia> result) {
        // Null or empty selections are ignored and only the first image is decoded; the loading
        // indicator shown here is hidden in both the success and error consumers of decodeImage.
        if (result != null && !result.isEmpty()) {
            // pick first image
            showLoading("");
            decodeImage(result.get(0));
        }
    }

    /**
     * Carries the path that was last loaded and the decoded text between the two map stages of
     * decodeImage; the second stage overwrites decodedText when it is empty.
     */
    public class ScanResult {
        public String imagePath;
        public String decodedText;

        public ScanResult(final String imagePath, final String decodedText) {
            this.imagePath = imagePath;
            this.decodedText = decodedText;
        }
    }

    public final void decodeImage(@NonNull LocalMedia media) {
        // Both decoding stages run on the io scheduler and the outcome is handled on the main
        // thread; bindToLifecycle from the base class ties the subscription to the activity's
        // lifecycle.
        Observable.just(media)
                .map(new Function<LocalMedia, ScanResult>() {
                    @Override
                    public ScanResult apply(final LocalMedia media) throws Exception {
                        String path = media.getPath();
                        Bitmap bitmap = BitmapLoader.loadBitmap(path);
                        // fall back to the second path when the first cannot be loaded
                        if (bitmap == null) {
                            // path keeps this fallback value even when this load also fails, so
                            // the second stage retries with the real path.
                            path = media.getRealPath();
                            bitmap = BitmapLoader.loadBitmap(path);
                        }

                        String result = null;
                        // A null bitmap leaves result null, which sends the second stage to the
                        // file-path decoder.
                        if (bitmap != null) {
                            result = QrCodeDecoder.decodeBitmap(bitmap);
                        }
                        return new ScanResult(path, result);
                    }
                })
                .map(new Function<ScanResult, ScanResult>() {
                    @Override
                    public ScanResult apply(final ScanResult result) throws Exception {
                        // retry decoding from the file path when the bitmap gave nothing
                        if (TextUtils.isEmpty(result.decodedText)) {
                            result.decodedText = QrCodeDecoder.decodeFromPath(result.imagePath);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ScanResult>bindToLifecycle())
                .subscribe(new Consumer<ScanResult>() {
                    @Override
                    public void accept(final ScanResult result) throws Exception {
                        hideLoading();
                        // A null or empty text counts as failure and shows the decode-fail message
                        // instead of finishing.
                        if (!TextUtils.isEmpty(result.decodedText)) {
                            deliverResult(ScanActivity.this, result.decodedText);
                        } else {
                            DialogUtils.showMessage(ScanActivity.this, getString(R.string.qrcode_decode_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // An exception thrown in either stage ends up here; loading is hidden and
                        // the same failure message is shown as for an empty result.
                        hideLoading();
                        DialogUtils.showMessage(ScanActivity.this, getString(R.string.qrcode_decode_fail));
                    }
                });
    }
}
