/*
 * Reads the device's motion sensors and sends their values to a web page through the held
 * activity's sendToPage. Each start method registers this listener for one feature and answers the
 * page's callback id through CallbackHub with success or failure. The features are the compass,
 * raw accelerometer motion, rotation-vector orientation and the gyroscope, and each stop method
 * unregisters its sensor and answers the same way. onSensorChanged routes events by sensor type.
 * Compass readings combine the latest accelerometer and magnetic values and, after the first, come
 * from an RxJava timer. accelerometerOnly decides whether the shared accelerometer feeds motion or
 * compass.
 */
package app.web.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

import com.lannoro.webview.Callback;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.log.AppLogger;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.WebViewActivity;

/**
 * This class provides access to device motion sensors.
 */
public final class SensorHandler implements SensorEventListener {

    public static final String TAG = SensorHandler.class.getSimpleName();
    public static SensorHandler instance = null;
    public static Object lock = new Object();

    /**
     * onSensorChanged drops events once this weakly held activity is gone.
     */
    public WeakReference<WebViewActivity> activityRef;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    /**
     * When true, accelerometer events go to the page as onAccelerometerChange. When false, they
     * only update accelValues for the compass. stopDeviceMotion and stop clear it.
     */
    public boolean accelerometerOnly;
    public Sensor magnetometer;
    /**
     * These start as zeros. On each event the field is pointed at that event's values array rather
     * than filled in place.
     */
    public float[] accelValues = new float[3];
    public float[] magnetValues = new float[3];
    /**
     * Non-null while the timed compass reports run. Its presence is what stops sendCompassChange
     * from sending on every event.
     */
    public Disposable compassSubscription;
    /**
     * Period of the compass timer in milliseconds, set by startCompass.
     */
    public long intervalMs;
    /**
     * Holds the last accuracy reported by either compass sensor and is sent with every compass
     * reading.
     */
    public int accuracy;

    public Sensor rotationVector;
    public Sensor gyroscope;//陀螺仪

    /**
     * The null check is repeated inside the lock, so racing first calls still create only one
     * handler.
     */
    public static SensorHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SensorHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The first compass event after the timer is off sends one direction at once and then starts
     * the timer. While the timer runs, later events only refresh accelValues or magnetValues,
     * which the timer reads.
     */
    public final void sendCompassChange() {
        if (compassSubscription != null) {// the periodic subscription already reports the direction
            return;
        }
        final float[] R = new float[9];
        final float[] values = new float[3];
        SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
        SensorManager.getOrientation(R, values);
        // The azimuth is negated and turned into degrees, so π/2 radians gives -90.
        final float direction = (float) -Math.toDegrees(values[0]);
        final HashMap<String, Object> model = new HashMap<>();
        model.put("direction", direction);
        model.put("accuracy", accuracy);
        this.activityRef.get().sendToPage("onCompassChange", model);
        startCompassSubscription();
    }

    /**
     * Both compass sensors write the same field, so the value kept is whichever changed last.
     * Other sensor types are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                this.accuracy = accuracy;
                return;
            }
            case Sensor.TYPE_MAGNETIC_FIELD: {
                this.accuracy = accuracy;
                return;
            }
        }
    }

    /**
     * Dispatches sensor values to the page according to the sensor type.
     *
     * @param event the {@link SensorEvent}
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (this.activityRef.get() == null) return;
        // Events with fewer than three values are dropped, because every handler below reads
        // indexes 0 to 2.
        if (event.values == null || event.values.length < 3) {//X,Y,Z
            return;
        }
        // Get type of event
        final int type = event.sensor.getType();
        switch (type) {
            case Sensor.TYPE_GYROSCOPE:
                sendGyroscopeChange(event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                if (accelerometerOnly) {
                    sendAccelerometerChange(event.values);
                } else {
                    accelValues = event.values;
                    sendCompassChange();
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetValues = event.values;
                sendCompassChange();
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                sendDeviceOrientationChange(event.values);
                break;
        }
    }

    /**
     * The SensorManager comes from the application context on the first call. Every start method
     * calls this first, so sensorManager is set before they use it.
     */
    public final void setActivity(@NonNull WebViewActivity activity) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) CustomApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        }
        // The reference is replaced only when the stored activity is gone or has a different
        // hashCode.
        if (activityRef != null && activityRef.get() != null && (activityRef.get().hashCode() == activity.hashCode())) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Stops all sensors and clears their state.
     */
    public void stop() {
        // Cancel compass rate
        cancelCompassSubscription();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // With the fields cleared, a later resume registers nothing, and each feature needs its
        // start call again.
        accelerometer = null;
        accelerometerOnly = false;
        magnetometer = null;
        rotationVector = null;
        gyroscope = null;
    }

    /**
     * Stops the rotation vector sensor.
     */
    public void stopDeviceOrientation(@NonNull String callbackId) {
        // Success is answered only when the rotation vector was registered, so a second call
        // answers false.
        if (rotationVector != null && sensorManager != null) {
            sensorManager.unregisterListener(this, rotationVector);
            rotationVector = null;
            notifyCallback(callbackId, true);
        } else {
            notifyCallback(callbackId, false);
        }
    }

    /**
     * The sensor fields are kept so resume can register them again. The timer is disposed and
     * comes back on the next compass event through sendCompassChange.
     */
    public void pause() {
        cancelCompassSubscription();
        if (sensorManager == null) return;
        sensorManager.unregisterListener(this);
    }

    /**
     * Each kept sensor registers again at the normal rate, including one that startCompass had
     * registered at the game rate.
     */
    public void resume() {
        if (sensorManager == null) return;
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (rotationVector != null) {
            sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopGyroscope(@NonNull String callbackId) {
        if (gyroscope != null && sensorManager != null) {
            sensorManager.unregisterListener(this, gyroscope);
            gyroscope = null;
            notifyCallback(callbackId, true);
        } else {
            notifyCallback(callbackId, false);
        }
    }

    /**
     * Starts the accelerometer and magnetometer used for the compass.
     */
    public void startCompass(@NonNull WebViewActivity activity, long intervalMs, @NonNull String callbackId) {
        setActivity(activity);

        this.intervalMs = intervalMs <= 0 ? 250 : intervalMs; // default interval 250 ms
        // Sensors already fetched are reused, so an accelerometer started for device motion also
        // serves the compass.
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (magnetometer == null) {
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // Intervals of 200 ms or more use the normal rate and shorter ones the game rate. For
        // example, 100 gives the game rate, while 0 becomes 250 and gives the normal rate.
        if (this.intervalMs >= 200) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL); // SensorManager.SENSOR_DELAY_NORMAL (200 ms)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME); // SensorManager.SENSOR_DELAY_GAME (20,000 Microsecond/20 ms for sample rate).
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
        notifyCallback(callbackId, true);
    }

    public void startGyroscope(@NonNull WebViewActivity activity, @NonNull String callbackId) {
        setActivity(activity);

        // The callback fails when the device has no gyroscope.
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            notifyCallback(callbackId, true);
        } else {
            notifyCallback(callbackId, false);
        }
    }

    /**
     * Success is answered when either compass sensor was released, and the timer is disposed in
     * every case. The accelerometer is kept while device motion uses it, so motion keeps running
     * after the compass stops.
     */
    public void stopCompass(@NonNull String callbackId) {
        boolean ret = false;
        if (sensorManager != null) {
            // keep the accelerometer if it is used for device motion
            if (accelerometer != null && !accelerometerOnly) {
                sensorManager.unregisterListener(this, accelerometer);
                accelerometer = null;
                ret = true;
            }
            if (magnetometer != null) {
                sensorManager.unregisterListener(this, magnetometer);
                magnetometer = null;
                ret = true;
            }
        }
        // Cancel compass rate
        cancelCompassSubscription();
        notifyCallback(callbackId, ret);
    }

    /**
     * Nulling the subscription after disposing it turns the per-event path in sendCompassChange
     * back on.
     */
    public final void cancelCompassSubscription() {
        if (compassSubscription != null) {
            compassSubscription.dispose();
            compassSubscription = null;
        }
    }

    /**
     * Values are the rotation rates about x, y and z as the platform reports them, sent as boxed
     * floats.
     */
    public final void sendGyroscopeChange(float[] values) {
        AppLogger.verbose(TAG, "sendGyroscopeChange >> ");
        final float x = values[0];
        final float y = values[1];
        final float z = values[2];
        final HashMap<String, Object> model = new HashMap<>();
        model.put("x", x);
        model.put("y", y);
        model.put("z", z);
        this.activityRef.get().sendToPage("onGyroscopeChange", model);
    }

    /**
     * Starts reporting raw accelerometer values.
     */
    public void startDeviceMotion(@NonNull WebViewActivity activity, @NonNull String callbackId) {
        setActivity(activity);

        // Set before registering, so accelerometer events go to onAccelerometerChange. While
        // motion runs, the shared accelerometer also stops feeding a running compass, which keeps
        // the last accelValues.
        accelerometerOnly = true;
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Register this listener
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL); // SensorManager.SENSOR_DELAY_NORMAL (200 ms).
        notifyCallback(callbackId, true);
    }

    /**
     * Starts the rotation vector sensor.
     */
    public void startDeviceOrientation(@NonNull WebViewActivity activity, @NonNull String callbackId) {
        setActivity(activity);

        // The callback fails when the device has no rotation vector sensor.
        rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector != null) {
            sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_NORMAL);
            notifyCallback(callbackId, true);
        } else {
            notifyCallback(callbackId, false);
        }
    }

    public void stopDeviceMotion(@NonNull String callbackId) {
        // When device motion is not active, the callback is answered with false.
        // accelerometerOnly is cleared on the path below.
        if (!accelerometerOnly) {
            notifyCallback(callbackId, false);
            return;
        }
        // Unregistering the accelerometer here also removes it from a running compass, whose timer
        // then keeps reading the last stored accelValues.
        accelerometerOnly = false;
        boolean ret;
        if (accelerometer != null && sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
            accelerometer = null;
            ret = true;
        } else {
            ret = false;
        }
        notifyCallback(callbackId, ret);
    }

    public final void sendDeviceOrientationChange(float[] values) {
        AppLogger.verbose(TAG, "sendDeviceMotionChange >> ");
        // The rotation vector is turned into the page's orientation angles in degrees (alpha about
        // z, beta about x, gamma about y) and sent under onDeviceMotionChange.
        final float[] R = new float[9];
        final float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(R, values);
        SensorManager.getOrientation(R, orientation);
        // Alpha and beta are negated and gamma is not. For example, orientation values of 0.5, 0.2
        // and 0.1 rad give about -28.6, -11.5 and 5.7 degrees.
        final float alpha = (float) -Math.toDegrees(orientation[0]);
        final float beta = (float) -Math.toDegrees(orientation[1]);
        final float gamma = (float) Math.toDegrees(orientation[2]);
        final HashMap<String, Object> model = new HashMap<>();
        model.put("alpha", alpha);
        model.put("beta", beta);
        model.put("gamma", gamma);
        this.activityRef.get().sendToPage("onDeviceMotionChange", model);
    }

    /**
     * The callback is taken out of CallbackHub, so each id is answered at most once, and an
     * unknown or already used id does nothing. Both outcomes carry the JSON text {}.
     */
    public final void notifyCallback(@NonNull String callbackId, boolean ret) {
        final Callback callback = CallbackHub.instance.takeCallback(callbackId);
        if (callback == null) return;
        if (ret) {
            callback.success("{}");
        } else {
            callback.fail("{}");
        }
    }

    // Periodically reports the compass direction
    public final void startCompassSubscription() {
        // The timer first fires after intervalMs and then every intervalMs, so 250 gives four
        // reports a second. The matrix is computed on an io thread from the shared arrays as they
        // are at each tick, and the message is sent on the main thread.
        compassSubscription = Flowable.interval(intervalMs, TimeUnit.MILLISECONDS)
                .map(new Function<Long, float[]>() {
                    @Override
                    public float[] apply(Long interval) throws Exception {
                        final float[] R = new float[9];
                        final float[] orientation = new float[3];
                        SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
                        SensorManager.getOrientation(R, orientation);
                        return orientation;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<float[]>() {
                    @Override
                    public void accept(@NonNull float[] orientation) throws Exception {
                        final float direction = (float) -Math.toDegrees(orientation[0]);
                        final HashMap<String, Object> model = new HashMap<>();
                        model.put("direction", direction);
                        model.put("accuracy", accuracy);
                        activityRef.get().sendToPage("onCompassChange", model);
                    }
                });
    }

    /**
     * Raw accelerometer values are sent to the page as onAccelerometerChange.
     */
    public final void sendAccelerometerChange(float[] values) {
        AppLogger.verbose(TAG, "sendAccelerometerChange >> ");
        final float x = values[0];//加速度包含重力的情况
        final float y = values[1];
        final float z = values[2];
        final HashMap<String, Object> model = new HashMap<>();
        model.put("x", x);
        model.put("y", y);
        model.put("z", z);
        this.activityRef.get().sendToPage("onAccelerometerChange", model);
    }
}
