/*
 * Drives the WebChromeClient of a page opened in WebViewActivity by calling the client's callbacks
 * directly. Each test then reads what the activity started or asked for from Robolectric's
 * shadows, and feeds the answer back by hand through onActivityResult or
 * onRequestPermissionsResult. The file-input test shares the chosen field with the callback built
 * in fileInput, so each assertion reads the latest delivery. The permission tests keep their own
 * one-element arrays for the same purpose. setUp opens a fresh page before every test.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import mo.gov.iam.component.picker.ImagePickerActivity;
import mo.gov.iam.component.webview.WebPage;
import mo.gov.iam.component.webview.WebViewActivity;

/**
 * The page's file input (BaseWebChromeClient and FileChooser) and its camera, microphone and
 * location prompts (PermissionWebChromeClient), played on a page AppLauncher opened.
 */
@RunWith(RobolectricTestRunner.class)
public class WebChromeClientTest {

    Application app;
    WebViewActivity page;
    WebChromeClient client;
    /**
     * Wraps the last array the page's file callback received, so two states stay apart: chosen is
     * null until the callback runs at all, and chosen[0] is null when it ran with nothing, as
     * after a cancel.
     */
    Uri[][] chosen;

    @Before
    public void setUp() throws Exception {
        // startApp returns the launched activity, and openApp opens the entry CASP from it,
        // returning the WebViewActivity shown for that entry.
        Activity main = WebPage.startApp();
        app = RuntimeEnvironment.getApplication();
        page = WebPage.openApp(main, "CASP");
        // The client is read back from the WebView's shadow, so the tests exercise the client the
        // page itself installed rather than one built here.
        client = shadowOf(page.mWebView).getWebChromeClient();
        chosen = null;
    }

    /** The page shows its file input; returns the screen started for it. */
    ShadowActivity.IntentForResult fileInput(int mode, String... acceptTypes) {
        // Every delivery replaces chosen, so after several file inputs in one test only the most
        // recent answer is checked.
        ValueCallback<Uri[]> callback = uris -> chosen = new Uri[][] {uris};
        // The params answer only mode and accept types; capture is off, title and hint are null,
        // and createIntent gives null, so any intent the page starts is the client's own.
        // onShowFileChooser must return true, which means the client kept the callback to answer
        // later.
        assertTrue(client.onShowFileChooser(page.mWebView, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return acceptTypes;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        }));
        // Pops the next activity the page started for a result, so each file input consumes one
        // entry of that queue.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void fileInputPicksImagesWithTheAppPickerAndOtherFilesWithTheSystem() {
        // An image accept type in multiple mode leads to the app's own picker, and the intent asks
        // it for up to 10 images.
        ShadowActivity.IntentForResult picker = fileInput(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*");
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(10, picker.intent.getIntExtra("extra_bundle_image_count", 0));
        // The file is never created; only its path goes into the picker's result, and the client
        // turns that path into a URI under the app's fileprovider authority.
        File photo = new File(app.getCacheDir(), "a.jpg");
        page.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("extra_result_selection_image", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals(1, chosen[0].length);
        // The message argument prints the URI when either the prefix or the suffix check fails.
        assertTrue(chosen[0][0].toString(), chosen[0][0].toString().startsWith("content://" + app.getPackageName() + ".fileprovider/")
                && chosen[0][0].toString().endsWith("/a.jpg"));

        // A non-image type takes the system GET_CONTENT path instead, with the accept types passed
        // on as EXTRA_MIME_TYPES.
        ShadowActivity.IntentForResult files = fileInput(WebChromeClient.FileChooserParams.MODE_OPEN, "application/pdf");
        assertEquals(Intent.ACTION_GET_CONTENT, files.intent.getAction());
        assertArrayEquals(new String[] {"application/pdf"}, files.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri pdf = Uri.parse("content://docs/1.pdf");
        // The system chooser answers with a single data URI, which reaches the page as a
        // one-element array.
        page.onActivityResult(files.requestCode, Activity.RESULT_OK, new Intent().setData(pdf));
        assertArrayEquals(new Uri[] {pdf}, chosen[0]);

        // an input without an accept attribute lets the system chooser offer every file
        assertNull(fileInput(WebChromeClient.FileChooserParams.MODE_OPEN, "").intent
                .getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // a cancelled chooser gives the page nothing, so the input can be used again
        page.onActivityResult(fileInput(WebChromeClient.FileChooserParams.MODE_OPEN, "*/*").requestCode,
                Activity.RESULT_CANCELED, null);
        // chosen itself is not null here, since the callback did run; only the array it was given
        // was null.
        assertNull(chosen[0]);
    }

    @Test
    public void cameraPromptIsGrantedOnlyAfterTheAppGetsThePermission() {
        // The one-element array lets the anonymous request record what grant received; it stays
        // null as long as grant has not been called.
        String[][] granted = {null};
        PermissionRequest request = new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("http://127.0.0.1/");
            }

            @Override
            public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = resources;
            }

            @Override
            public void deny() {
            }
        };
        // The two web resources are asked for as platform permissions, video capture as CAMERA and
        // audio capture as RECORD_AUDIO, in that order and in one request.
        client.onPermissionRequest(request);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // The page's request stays unanswered while the system permission request is pending.
        assertNull(granted[0]);

        // Granting in the shadow application as well keeps the app's own permission state in step
        // with the GRANTED results passed next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The page is granted exactly the resources it asked for, in the same order.
        assertArrayEquals(request.getResources(), granted[0]);
    }

    @Test
    public void locationPromptAsksForThePermissionAndAnswersThePage() {
        // Boolean rather than boolean, so null shows that the callback has not been called yet.
        Boolean[] allowed = {null};
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;

        // Before any system prompt, the client shows its own dialog, which the test reads as the
        // latest dialog.
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1/", callback);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining in the app's dialog answers the page with false.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted, so the callback has run before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, allowed[0]);

        // a first denial in the system prompt also answers the page
        allowed[0] = null;
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1/", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permissions are read back from the last request, so the results line up with
        // whatever the client actually asked for.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                shadowOf(page).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(false, allowed[0]);

        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1/", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only fine location is checked for; the list may hold more, and every entry is granted
        // below.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(asked);
        // High-accuracy location mode makes location services read as on when the permission
        // result comes in.
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both the permissions and location mode in place, the page is finally answered true.
        assertEquals(true, allowed[0]);
    }
}
