/*
 * Tests the QR scanner as opened from the Home tab's QR button and from a web page's scanCode
 * call. Bitmaps are rendered natively, so QR pictures really encode and decode. Album pictures are
 * made with QRCodeUtils, written as PNGs to the cache directory and handed to the scanner through
 * PictureSelectionConfig's static listener, which setUp clears between tests. Decoding runs on an
 * io thread, so settleDecode waits for the progress dialog to close. The camera path covers the
 * runtime permission request, a scan result fed into the scanner view's delegate, and the settings
 * dialog shown when the camera was refused before.
 */
package mo.gov.iam.component.qrcode;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import app.prefs.PrefKeys;
import app.qrcode.QRCodeUtils;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

/**
 * The QR scanner, from Home's QR button and from a page's scanCode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // The listener is static, so one left over from another test could otherwise answer this
        // test's album pick.
        PictureSelectionConfig.listener = null;
    }

    /** A picture as the album holds it: a PNG file, a QR code of the text or a blank one */
    static LocalMedia albumPicture(String name, String text) throws Exception {
        // With text, the picture is a 400-pixel QR code of it; without text, it is a 400 by 400
        // bitmap erased to white, with nothing to decode.
        Bitmap bitmap = text != null ? QRCodeUtils.createQRCode(text, 400) : Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        if (text == null) {
            bitmap.eraseColor(Color.WHITE);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setMimeType("image/png");
        return media;
    }

    @Test
    public void codeInAnAlbumPictureIsReadAndOpenedByHome() throws Exception {
        MainActivity main = openMain();
        home(main).getView().findViewById(R.id.btn_getcode).performClick();
        // Home starts another activity before the scanner; discarding it leaves the scanner's
        // for-result start as the next one.
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();

        // Reading the album needs storage permission, and granting it first lets the album menu
        // item go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(scanner).clickMenuItem(R.id.album);
        // the album screen of PictureSelector answers with the picked picture
        PictureSelectionConfig.listener.onResult(Arrays.asList(albumPicture("blank.png", null)));
        settleDecode(scanner);
        // The blank picture fails to decode, so the scanner shows qrcode_decode_fail in a dialog
        // and stays open for another pick.
        assertEquals(scanner.getString(R.string.qrcode_decode_fail), dialogMessage());
        assertFalse(scanner.isFinishing());

        // A link on the TestServer, which Home opens in WebViewActivity rather than showing it as
        // text.
        String link = TestServer.server.url() + "web/demo.html?from=qr";
        PictureSelectionConfig.listener.onResult(Arrays.asList(albumPicture("code.png", link)));
        settleDecode(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Returning the scanner's result to main runs Home's handler, which starts the web page at
        // the decoded link.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(link, shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    /** The picture is decoded on an io thread; the loading dialog goes once it is done. */
    static void settleDecode(ScanActivity scanner) {
        TestServer.settle();
        // Settles up to ten more times and stops as soon as the progress dialog is gone, so a
        // decode that never ends fails the assertions instead of hanging.
        for (int i = 0; i < 10 && BaseActivity.getProgressDialog(scanner) != null; i++) {
            TestServer.settle();
        }
    }

    @Test
    public void pageScanAsksForTheCameraAndGetsTheScannedText() throws Exception {
        WebViewActivity page = openPage();
        call(page, "scanCode", null);
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup();
        // Opened from a page without camera permission, the scanner asks for exactly CAMERA.
        ShadowActivity.PermissionsRequest prompt = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(prompt.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer a permission request by itself, so the grant is delivered by
        // hand with the same request code and permissions.
        controller.get().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.settle();
        // the camera opens (the scanner view stand-in has none to open)
        assertEquals(controller.get().getString(R.string.qrcode_camera_error), ShadowToast.getTextOfLatestToast());

        ScanActivity scanner = controller.get();
        // mDelegate is the scanner view's private listener; calling its onScanQRCodeSuccess is how
        // a decoded frame reaches ScanActivity.
        Field delegate = QRCodeView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        ((QRCodeView.Delegate) delegate.get(scanner.mZXingView)).onScanQRCodeSuccess("MEMBER 800001");
        assertTrue(scanner.isFinishing());

        shadowOf(page).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The page's ok callback receives the scanned text under result.
        assertEquals("{\"result\":\"MEMBER 800001\"}", answer(page, "ok"));
    }

    @Test
    public void cameraRefusedBeforeLeadsToTheSettings() {
        // cameraPermission true marks the camera as refused before, so the scanner shows the
        // permission_camera_failure dialog instead of asking again.
        PrefKeys.cameraPermission.setValue(true);
        MainActivity main = openMain();
        ScanActivity.launchForResult(main, 10111);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.settle();

        assertEquals(scanner.getString(R.string.permission_camera_failure), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        // The dialog's positive button leads to the app's details screen in the system settings.
        Intent settings = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
