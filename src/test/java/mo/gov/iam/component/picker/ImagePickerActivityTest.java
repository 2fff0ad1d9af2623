/*
 * Exercises a page's chooseImage from the bridge call to the answer: the page starts
 * ImagePickerActivity for result, the test builds that activity from the same intent, drives its
 * buttons, and plays the album listener or the camera app. answerOf then hands the picker's result
 * back to the page and parses the answer. The album case reads the PictureSelectionConfig the
 * picker sets up, the camera case checks compression into the compress directory, and one test
 * samples a wide picture for a PDF page.
 */
package mo.gov.iam.component.picker;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import app.storage.StorageDirs;
import app.util.PdfExporter;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

/**
 * A page's chooseImage: the picker of WebViewActivity, its album (PictureSelector) and the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    WebViewActivity page;
    ShadowActivity.IntentForResult pick;

    @Before
    public void setUp() throws Exception {
        // Clears the shared home test state, and the static album listener, so neither carries
        // over from another test; the album test reads the listener that its click installs.
        reset();
        PictureSelectionConfig.listener = null;
        page = openPage();
    }

    ImagePickerActivity openPicker(String args) {
        call(page, "chooseImage", args);
        pick = shadowOf(page).getNextStartedActivityForResult();
        // setup takes the picker through create, start and resume with the intent the page
        // started, as if the system had launched it.
        return Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
    }

    JSONObject answerOf(ImagePickerActivity picker) throws Exception {
        // The picker must already be finishing before its result code and intent are read and
        // handed to the page.
        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return new JSONObject(answer(page, "ok"));
    }

    @Test
    public void albumPicturesWithinTheLimitsReachThePage() throws Exception {
        ImagePickerActivity picker = openPicker("{\"count\":3,\"maxFileSize\":2,\"sourceType\":[\"album\"]}");
        // An album-only source hides the camera button.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_camera).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker.findViewById(R.id.btn_album).performClick();
        PictureSelectionConfig album = PictureSelectionConfig.getInstance();
        // count 3 becomes the album's maximum of 3 selections, and maxFileSize 2 becomes its file
        // size filter of 2.
        assertEquals(3, album.maxSelectNum);
        assertEquals(2f, album.filterFileSize, 0);
        // Compression is off because the call did not ask for it.
        assertFalse(album.isCompress);

        // the album answers with a cropped picture and a plain one
        LocalMedia cropped = new LocalMedia();
        cropped.setPath("content://media/external/images/media/1");
        cropped.setCut(true);
        cropped.setCutPath("/sdcard/crop/1.jpg");
        LocalMedia plain = new LocalMedia();
        plain.setPath("content://media/external/images/media/2");
        plain.setRealPath("/sdcard/DCIM/2.jpg");
        // Calls the listener installed when the album was opened, standing in for the user's
        // choice.
        PictureSelectionConfig.listener.onResult(Arrays.asList(cropped, plain));

        JSONObject result = answerOf(picker);
        assertEquals("album", result.getString("sourceType"));
        assertEquals("iamfile:///sdcard/crop/1.jpg", result.getJSONArray("imagePaths").getString(0));
        assertEquals("iamfile:///sdcard/DCIM/2.jpg", result.getJSONArray("imagePaths").getString(1));
    }

    @Test
    public void cameraPhotoIsCompressedWhenAsked() throws Exception {
        ImagePickerActivity picker = openPicker("{\"sourceType\":[\"camera\"],\"compressed\":true}");
        assertEquals(View.GONE, picker.findViewById(R.id.btn_album).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity for the capture action, so the camera button can start one.
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        picker.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes a photo of about 1 MB where it was told
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // Random pixels from seed 1 compress poorly, so an 800 by 600 JPEG at quality 100 stays
        // large, and the same bytes are written on every run.
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                photo.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(picker.cameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Lets queued compression work finish before the answer is read.
        TestServer.settle();

        JSONObject result = answerOf(picker);
        assertEquals("camera", result.getString("sourceType"));
        String path = result.getJSONArray("imagePaths").getString(0).substring("iamfile://".length());
        assertTrue(path, path.startsWith(StorageDirs.getCompressDir()));
        assertNotEquals(picker.cameraImagePath, path);
        // The answered path is a new, smaller file in the compress directory, not the camera's own
        // file.
        assertTrue(new File(path).length() < new File(picker.cameraImagePath).length());
    }

    @Test
    public void aWidePictureForAPdfIsSampledToFitItsPage() throws Exception {
        File wide = new File(StorageDirs.getCameraDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(4000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // A 4000 by 1000 picture must shrink by a factor of about 6.75 to fit a width of 593,
        // while its height of 1000 needs only about 1.19 to fit 840, so width decides the
        // sampling.
        Bitmap sampled = PdfExporter.decodeSampledBitmap(wide.getPath(), 593, 840);
        assertTrue(sampled.getWidth() + "x" + sampled.getHeight(), sampled.getWidth() <= 593 && sampled.getHeight() <= 840);
    }

    @Test
    public void leavingThePickerFailsTheCall() {
        ImagePickerActivity picker = openPicker("{}");
        picker.findViewById(R.id.btn_cancel).performClick();

        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Cancelling answers through the ko callback with an empty object.
        assertEquals("{}", answer(page, "ko"));
    }
}
