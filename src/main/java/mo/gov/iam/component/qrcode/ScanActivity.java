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

import j.f.a.a.b0;
import j.f.a.a.c0;

import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

import app.log.AppLogger;
import app.core.common.media.picker.CacheEngine;
import app.core.common.media.picker.ImageEngine;
import app.core.common.media.qrcode.QrCodeFileDecoder;
import app.storage.StorageDirs;
import app.prefs.PrefKeys;
import app.core.common.ui.util.DialogUtils;
import app.core.common.ui.util.ToastUtil;

import codec.qr.scan.bitmap.BitmapLoader;
import app.qrcode.QrCodeDecoder;

import v.a.a.a;

/**
 * Full-screen QR scanner that returns the decoded text to the caller, either from the live camera
 * or from one picture picked from the album.
 */
public final class ScanActivity extends
        CustomActivity implements v.a.a.c.a,
        QRCodeView.Delegate {

    /**
     * The caller reads the text back in its onActivityResult with getScanResult, using the same
     * request code.
     */
    public static void launchForResult(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);

    }

    public static void deliverResult(final ScanActivity activity, final String content) {
        activity.finishWithResult(content);

    }

    public static void handleSelectedPictures(final ScanActivity activity, final List<j.f.a.a.v0.a> medias) {
        activity.onPicturesSelected(medias);
    }

    /**
     * Returns null when data is null or carries no scan text; the extra key must match the one
     * written in finishWithResult.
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
     * Set once scanning has started, so onResume only restarts the camera after a first successful
     * start.
     */
    public boolean scanPending = false;
    public boolean flashlightOn;

    @Override
    public void configureLayout() {
        setContentLayout(R.layout.activity_qrcode_scan, getString(R.string.qrcode_scan));
    }

    @Override
    public void initViews() {
        super.initViews();
        super.initToolbar();
        mZXingView.setDelegate(this);

        requestCameraPermission();
    }

    public final boolean hasCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        return v.a.a.c.a(context, permissions);
    }

    /**
     * 6200 is the camera request code; the same value is used by the rationale dialog and the
     * settings dialog, and it routes results in a and b.
     */
    @a(6200)
    public void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (v.a.a.c.a(context, permissions)) {
            startScanning();
        } else {
            // The stored flag marks that the camera was asked for before. Only then does the
            // settings dialog appear instead of the system prompt.
            if (PrefKeys.cameraPermission.get() && v.a.a.c.a(this, Arrays.asList(permissions))) {
                String message = getString(R.string.permission_camera_failure);
                DialogUtils.showPermissionDialog(this, message, 6200);
            } else {
                // The flag is set before the first request, so the next refusal leads to the
                // settings dialog.
                PrefKeys.cameraPermission.set(true);
                v.a.a.c.a(this, getString(R.string.qrcode_camera_permission),
                        6200, permissions);
            }
        }
    }

    /**
     * Starts the camera and then the scan. Called again from onResume and onActivityResult, so it
     * must tolerate repeat calls.
     */
    public final void startScanning() {
        scanPending = true;
        mZXingView.j();
        mZXingView.l();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasCameraPermission() && scanPending) {
            startScanning();
        }
    }

    @Override
    public void onStop() {
        // The camera is released here so it is free while the screen is hidden; onResume restarts
        // it.
        mZXingView.m();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mZXingView.e();
        super.onDestroy();
    }

    /**
     * This button does nothing once permission is granted; it only asks again after a refusal.
     */
    @OnClick(R.id.btn_box)
    public void clickBox() {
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
        // flashlightOn is the only record of the light state, and it flips after each call. A
        // failed camera call leaves it out of step with the actual light.
        if (flashlightOn) {
            mZXingView.a();
        } else {
            mZXingView.f();
        }
        flashlightOn = !flashlightOn;
        mLightButton.setIconResource(flashlightOn ? R.drawable.qrcode_scan_flashlight_on : R.drawable.qrcode_scan_flashlight_off);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        finishWithResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showToast(getString(R.string.qrcode_camera_error));
    }

    @Override
    public void onCameraAmbientBrightnessChanged(final boolean isDark) {

    }

    /**
     * Finishes with RESULT_OK even when the text is empty; callers should check for empty text.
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
        b0 selectionModel = c0
                .a(ScanActivity.this)
                .b(j.f.a.a.r0.a.c())
                .a(ImageEngine.create())
                .j(R.style.PictureTheme)
                .m(false)
                .a(CacheEngine.create())
                .b(StorageDirs.getCameraDir())
                .a(4)
                .k(false)
                .i(-1)
                .j(true)
                .g(1)
                .p(true)
                .q(true)
                .d(true)
                .g(false)
                .n(true)
                .c(false)
                .b(false)
                .u(true)
                .a(StorageDirs.getCompressDir())
                .f(false)
                .i(true)
                .e(true)
                .a(false)
                .s(true)
                .t(true)
                .o(false);

        // A cancel does nothing, so the scan screen stays open.
        selectionModel.a(new j.f.a.a.x0.f<j.f.a.a.v0.a>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void a(final List<j.f.a.a.v0.a> data) {
                handleSelectedPictures(ScanActivity.this, data);
            }
        });
    }

    /**
     * Permission handling
     */

    @Override
    public void a(int requestCode, List<String> perms) {
        // 6100 is the album request code and 6200 the camera one. Both must match the codes on the
        // annotated request methods.
        switch (requestCode) {
            case 6100:
                if (v.a.a.c.a(this, perms)) {
                    DialogUtils.showPermissionDialog(this,
                            getString(R.string.picker_permission_album_failure), 6100);
                } else {
                    AppLogger.verbose(logTag, "onPermissionsDenied:  用户拒绝权限");
                }
                break;
            case 6200:
                v.a.a.c.a(this, perms);
                break;
        }
    }

    @Override
    public void b(final int requestCode, final List<String> list) {
        // Recreates the screen after camera access is granted, so initViews runs again and starts
        // the camera.
        if (requestCode == 6200 && hasCameraPermission()) {
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        v.a.a.c.a(requestCode, permissions, grantResults, this);
    }

    /**
     * Any returned result restarts the camera when it is allowed, including a return from the
     * settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hasCameraPermission()) {
            startScanning();
        }
    }

    @a(6100)
    public void requestAlbumAccess() {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (v.a.a.c.a(context, perms)) {
            openAlbumPicker();
        } else {
            v.a.a.c.a(this,
                    getString(R.string.picker_permission_album),
                    6100, perms);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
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
                return false;
            }
        }
    }

    /**
     * Only the first picked image is decoded. An empty or null list leaves no loading spinner
     * showing.
     */
    public final void onPicturesSelected(final List<j.f.a.a.v0.a> result) {
        if (result != null && !result.isEmpty()) {
            // pick first image
            showLoading("");
            decodeImage(result.get(0));
        }
    }

    public class ScanResult {
        public String imagePath;
        public String decodedText;

        public ScanResult(final String imagePath, final String decodedText) {
            this.imagePath = imagePath;
            this.decodedText = decodedText;
        }
    }

    /**
     * Runs on an io thread and returns to the main thread. The lifecycle binding drops the result
     * if the screen is destroyed first.
     */
    public final void decodeImage(@NonNull j.f.a.a.v0.a media) {
        Observable.just(media)
                .map(new Function<j.f.a.a.v0.a, ScanResult>() {
                    @Override
                    public ScanResult apply(final j.f.a.a.v0.a media) throws Exception {
                        String path = media.k();
                        Bitmap bitmap = BitmapLoader.loadBitmap(path);
                        // fall back to the second path when the first cannot be loaded
                        if (bitmap == null) {
                            path = media.m();
                            bitmap = BitmapLoader.loadBitmap(path);
                        }

                        String result = null;
                        if (bitmap != null) {
                            result = QrCodeDecoder.decodeFromBitmap(bitmap);
                        }
                        return new ScanResult(path, result);
                    }
                })
                .map(new Function<ScanResult, ScanResult>() {
                    @Override
                    public ScanResult apply(final ScanResult result) throws Exception {
                        // retry decoding from the file path when the bitmap gave nothing
                        if (TextUtils.isEmpty(result.decodedText)) {
                            result.decodedText = QrCodeFileDecoder.decodeFromPath(result.imagePath);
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
                        if (!TextUtils.isEmpty(result.decodedText)) {
                            deliverResult(ScanActivity.this, result.decodedText);
                        } else {
                            DialogUtils.showMessage(ScanActivity.this, getString(R.string.qrcode_decode_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        hideLoading();
                        DialogUtils.showMessage(ScanActivity.this, getString(R.string.qrcode_decode_fail));
                    }
                });
    }
}
