/*
 * Drives a page's voice, position and sensor bridge calls under Robolectric and then plays the
 * system's part: granting permissions, feeding location fixes and sensor events, and advancing the
 * main looper. Results are read from the scripts the app runs in the page. These are either
 * callback answers such as ok(...) or meta._handleMetaMessage events, which assertEvent and angle
 * inspect. Each test opens a fresh page, but the static fixes counter keeps growing across tests,
 * so simulated fix times only move forward.
 */
package app.web.voice;

import static mo.gov.iam.component.webview.WebPage.call;
import static mo.gov.iam.component.webview.WebPage.lastScript;
import static mo.gov.iam.component.webview.WebPage.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.widget.PlayPopWindow;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.audio.RecordVoicePopWindow;
import mo.gov.iam.component.webview.WebPage;
import mo.gov.iam.component.webview.WebViewActivity;

/**
 * The device jobs a page asks for through the bridge: voice recording and playback, position and
 * the motion sensors, each reported back as callback answers or sendToPage events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHandlersTest {

    Application app;
    WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new activity and page, so answers and events recorded by an earlier
        // test cannot reach its assertions.
        Activity main = WebPage.startApp();
        app = RuntimeEnvironment.getApplication();
        page = WebPage.openApp(main, "CASP");
    }

    /** The event sent to the page last, with its data fields as the page reads them. */
    void assertEvent(String event, String... fields) {
        // The event payload is embedded with escaped quotes; unescaping lets callers write fields
        // as plain JSON such as "latitude":22.19.
        String script = lastScript(page).replace("\\\"", "\"");
        // Only the last script is checked, so an event that is not sent again leaves the previous
        // one in place; the position test relies on this to show that no new event arrived.
        assertTrue(script, script.startsWith("meta._handleMetaMessage('")
                && script.contains("\"handlerId\":\"" + event + "\""));
        for (String field : fields) {
            assertTrue(field + " in " + script, script.contains(field));
        }
    }

    /** An angle of the orientation event sent to the page last. */
    float angle(String name) {
        // The group also takes a minus sign, digits, a dot and an exponent such as 1.5E-4, so
        // small angles printed in scientific form still parse.
        Matcher m = Pattern.compile("\"" + name + "\":(-?[0-9.E-]+)").matcher(lastScript(page).replace("\\\"", "\""));
        // Fails with the whole script as the message when the angle is absent, for example when
        // the last event came from a different handler.
        assertTrue(lastScript(page), m.find());
        return Float.parseFloat(m.group(1));
    }

    static int[] granted(String[] permissions) {
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        return new int[permissions.length];
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due, which
        // is how recording time and location timeouts pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordedVoiceIsAnsweredToStartAndStopThenPlays() {
        // Storage and wake lock are granted up front, so the only request left to answer is the
        // microphone one checked below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
        // The list collects every answer script from here on; the stop call below expects exactly
        // two of them.
        List<String> answers = WebPage.recordAnswers(page);

        // the microphone is asked for first; recording starts once it is allowed
        call(page, "{\"method\":\"startRecord\",\"args\":{\"maxDuration\":30},\"success\":\"recorded\"}");
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(asked);
        // Stands in for the system's permission reply; until it arrives no recording starts and no
        // popup is shown.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, granted(asked));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof RecordVoicePopWindow && popup.isShowing());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // without touchable a tap on the window keeps recording
        popup.getContentView().performClick();
        assertTrue(popup.isShowing());
        // Lets two seconds of recording pass, so the file checked below has content.
        idle(2000);

        call(page, "{\"method\":\"stopRecord\",\"success\":\"stopped\"}");
        assertFalse(popup.isShowing());
        // The start call is answered only now, with the file path, and the stop answer follows it
        // with the same path.
        assertEquals(2, answers.size());
        Matcher m = Pattern.compile("recorded\\(\\{filePath: \"iamfile://(.+\\.mp3)\"\\}\\);.*").matcher(answers.get(0));
        assertTrue(answers.get(0), m.matches());
        assertTrue(answers.get(1), answers.get(1).startsWith("stopped({filePath: \"iamfile://" + m.group(1) + "\"})"));
        assertTrue(new File(m.group(1)).length() > 0);

        // This three-argument form answers through ok or err, as the prefixes checked below show.
        call(page, "playVoice", "{\"filePath\":\"iamfile://" + m.group(1) + "\"}");
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof PlayPopWindow);
        assertTrue(lastScript(page), lastScript(page).startsWith("ok({});"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        call(page, "playVoice", "{}");
        // With no filePath the call fails as INVALID_PARAMETER, while a path to a missing file
        // fails with an empty err({}).
        assertTrue(lastScript(page), lastScript(page).contains("err({code: \"INVALID_PARAMETER\""));
        call(page, "playVoice", "{\"filePath\":\"iamfile:///none.mp3\"}");
        assertTrue(lastScript(page), lastScript(page).startsWith("delete window.ok;err({});"));
    }

    @Test
    public void positionIsSentOnceOrWatchedUntilCleared() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, which matches the provider that simulate reports
        // on.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // the location permission is asked for first; the position follows once it is allowed
        sync(page, "getCurrentPosition", "{\"timeout\":5}");
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(asked);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, granted(asked));
        // The first fix after permission is granted answers getCurrentPosition with its
        // coordinates.
        simulate(locations, 22.19, 113.54);
        assertEvent("onLocationSuccess", "\"latitude\":22.19", "\"longitude\":113.54");
        simulate(locations, 22.2, 113.55);
        // The second fix at 22.2 produces no new event, so the last one still reads 22.19, showing
        // that a single request is answered once.
        assertEvent("onLocationSuccess", "\"latitude\":22.19");

        sync(page, "watchPosition", "{}");
        simulate(locations, 22.3, 113.6);
        assertEvent("onLocationSuccess", "\"latitude\":22.3");
        simulate(locations, 22.4, 113.7);
        assertEvent("onLocationSuccess", "\"latitude\":22.4");
        // After clearing, the 22.5 fix is not sent, so the last event stays at 22.4.
        sync(page, "clearPostion", null);
        simulate(locations, 22.5, 113.8);
        assertEvent("onLocationSuccess", "\"latitude\":22.4");

        // no position within the page's timeout
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        sync(page, "getCurrentPosition", "{\"timeout\":3}");
        // Three seconds of looper time are enough for the timeout of 3 to pass.
        idle(3000);
        assertEvent("onLocationError", "\"code\":\"TIMEOUT\"");
    }

    /**
     * Static, so it is shared by all tests in the class and never reset.
     */
    static int fixes;

    /** A position from the network provider, a minute after the one before. */
    static void simulate(LocationManager locations, double latitude, double longitude) {
        fixes++;
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        // Adding fixes minutes to both clocks gives every fix a later wall time and elapsed time
        // than the one before; the third fix is 180000 ms ahead.
        location.setTime(System.currentTimeMillis() + fixes * 60_000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 60_000_000_000L);
        shadowOf(locations).simulateLocation(location);
        // Runs the listener callbacks queued on the main looper, so the event is in the page
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sensorsReportToThePageUntilStopped() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // a device without a gyroscope fails the call
        call(page, "startGyroscope", "{}");
        // Without a registered gyroscope the call fails with an empty err({}).
        assertTrue(lastScript(page), lastScript(page).startsWith("delete window.ok;err({});"));

        Sensor gyroscope = add(sensors, Sensor.TYPE_GYROSCOPE);
        Sensor rotation = add(sensors, Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = add(sensors, Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = add(sensors, Sensor.TYPE_MAGNETIC_FIELD);

        call(page, "startGyroscope", "{}");
        assertTrue(lastScript(page).startsWith("ok({});"));
        // Gyroscope values become x, y and z in order, printed as floats such as 1.0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {1, 2, 3}).build());
        assertEvent("onGyroscopeChange", "\"x\":1.0", "\"y\":2.0", "\"z\":3.0");
        call(page, "stopGyroscope", "{}");
        assertTrue(lastScript(page).startsWith("ok({});"));

        call(page, "startDeviceMotion", "{}");
        // the rotation vector of a quarter turn about the vertical axis, then of a 30 degree tilt up
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, (float) Math.sin(Math.PI / 4)}).build());
        assertEvent("onDeviceMotionChange");
        assertEquals(90, angle("alpha"), 0.01);
        assertEquals(0, angle("beta"), 0.01);
        assertEquals(0, angle("gamma"), 0.01);
        // x = sin(15°) is a 30° turn about the x axis, read as beta 30, with alpha back to 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {(float) Math.sin(Math.PI / 12), 0, 0}).build());
        assertEquals(0, angle("alpha"), 0.01);
        assertEquals(30, angle("beta"), 0.01);
        assertEquals(0, angle("gamma"), 0.01);
        call(page, "stopDeviceMotion", "{}");

        call(page, "startCompass", "{\"interval\":300}");
        // The accelerometer reads gravity straight along z, as for a device lying flat, and the
        // magnetic field reading that follows produces the compass event.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 30, -40}).build());
        // Only the presence of a direction is checked, not its value.
        assertEvent("onCompassChange", "\"direction\":");
        call(page, "stopCompass", "{}");
        assertTrue(lastScript(page).startsWith("ok({});"));

        call(page, "startAccelerometer", "{}");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 1.5f, 9.5f}).build());
        assertEvent("onAccelerometerChange", "\"x\":0.5", "\"y\":1.5", "\"z\":9.5");
        call(page, "stopAccelerometer", "{}");
        assertTrue(lastScript(page).startsWith("ok({});"));
        // All four stop calls must leave the shared SensorHandler with no registered listener.
        assertFalse(sensors.hasListener(SensorHandler.getInstance()));
    }

    static Sensor add(ShadowSensorManager sensors, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }
}
