/*
 * Exercises the video picker that a web page opens through chooseVideo. The page's JSON arguments
 * choose which sources the picker offers, the limits passed to the camera and whether the result
 * is compressed. openPicker issues the bridge call and builds VideoPickerActivity from the intent
 * started for result. answerOf routes the picker's result back to the page and parses what the
 * page's ok callback received. Camera and storage permissions are granted up front, so the picker
 * never stops at a prompt.
 */
package mo.gov.iam.component.picker;

import static mo.gov.iam.fragment.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.storage.StorageDirs;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;

/**
 * A page's chooseVideo: the picker of WebViewActivity, its album (PictureSelector), the camera and
 * the compression through MediaManager.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {

    WebViewActivity page;
    /**
     * Kept by openPicker, so answerOf can deliver the result against the same request intent.
     */
    ShadowActivity.IntentForResult pick;

    @Before
    public void setUp() throws Exception {
        reset();
        // The listener is static and would otherwise carry a previous test's album callback.
        PictureSelectionConfig.listener = null;
        page = openPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    VideoPickerActivity openPicker(String args) {
        call(page, "chooseVideo", args);
        // chooseVideo must have started the picker for result; without that start, pick is null
        // and the next line fails.
        pick = shadowOf(page).getNextStartedActivityForResult();
        return Robolectric.buildActivity(VideoPickerActivity.class, pick.intent).setup().get();
    }

    JSONObject answerOf(VideoPickerActivity picker) throws Exception {
        assertTrue(picker.isFinishing());
        // Delivering the result to the page plays the system routing the picker's finish back to
        // its caller, after which the page answers through ok.
        shadowOf(page).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return new JSONObject(answer(page, "ok"));
    }

    @Test
    public void recordingWithinTheLimitsIsCompressedAndReachesThePage() throws Exception {
        VideoPickerActivity picker = openPicker("{\"maxDuration\":15,\"videoQuality\":\"low\",\"sourceType\":[\"camera\"],"
                + "\"compressed\":true,\"compressQuality\":\"low\"}");
        // sourceType lists only camera, so the album button is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_album).getVisibility());

        installCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        picker.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // maxDuration 15 is passed on unchanged as EXTRA_DURATION_LIMIT, in seconds.
        assertEquals(15, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // videoQuality low becomes EXTRA_VIDEO_QUALITY 0.
        assertEquals("low quality", 0, capture.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));

        // the camera app records where it was told
        byte[] video = new byte[300 * 1024];
        // recordedPath is the file the capture intent named; 300 KiB written there plays the
        // recording.
        try (FileOutputStream out = new FileOutputStream(picker.recordedPath)) {
            out.write(video);
        }
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Compression runs off the main thread, so the test settles before reading the answer.
        TestServer.settle();

        JSONObject item = answerOf(picker);
        assertEquals("camera", item.getString("sourceType"));
        assertTrue(item.getBoolean("compressed"));
        // compressQuality low gives 480 by 800, and the output file lands in the compress
        // directory with the recording's 300 KiB length.
        assertEquals(480, item.getInt("width"));
        assertEquals(800, item.getInt("height"));
        String path = item.getString("filePath").substring("iamfile://".length());
        assertTrue(path, path.startsWith(StorageDirs.getCompressDir()));
        assertEquals(video.length, new File(path).length());
    }

    @Test
    public void albumVideoReachesThePageAsPicked() throws Exception {
        VideoPickerActivity picker = openPicker("{\"maxFileSize\":20,\"sourceType\":[\"album\"]}");
        assertEquals(View.GONE, picker.findViewById(R.id.btn_camera).getVisibility());

        picker.findViewById(R.id.btn_album).performClick();
        PictureSelectionConfig album = PictureSelectionConfig.getInstance();
        // The album opens for a single video; without maxDuration the limit is 60 s, held in
        // milliseconds, and maxFileSize 20 becomes filterFileSize.
        assertEquals(1, album.maxSelectNum);
        assertEquals("60 s, in ms", 60 * 1000, album.videoMaxSecond);
        assertEquals(20f, album.filterFileSize, 0);

        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/clip.mp4");
        media.setSize(5000000);
        media.setWidth(1280);
        media.setHeight(720);
        media.setDuration(12000);
        // Calls the album's result listener directly, as if this clip had been picked.
        PictureSelectionConfig.listener.onResult(Arrays.asList(media));

        JSONObject item = answerOf(picker);
        assertEquals("iamfile:///sdcard/DCIM/clip.mp4", item.getString("filePath"));
        assertEquals("album", item.getString("sourceType"));
        // The 12000 ms duration is answered as 12 seconds, and an album video keeps its own path
        // without compression.
        assertEquals(12, item.getLong("duration"));
        assertEquals(1280, item.getInt("width"));
        assertFalse(item.optBoolean("compressed"));
    }

    @Test
    public void cancelledRecordingIsDeletedAndThePickerStays() throws Exception {
        VideoPickerActivity picker = openPicker("{}");
        installCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        picker.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        // Creates the file the camera would have written, so its deletion can be checked.
        new FileOutputStream(picker.recordedPath).close();

        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // Cancelling removes the file and leaves the picker open for another try.
        assertFalse(new File(picker.recordedPath).exists());
        assertFalse(picker.isFinishing());
    }
}
