// Stand-in for the entry point of com.lannoro.recorder (a proprietary audio recorder library
// served by no registry): holds the settings and listeners and hands start/stop to RecordHelper,
// which records silence (the microphone is a device).
package com.lannoro.recorder;

import android.app.Application;

import com.lannoro.recorder.listener.RecordResultListener;
import com.lannoro.recorder.listener.RecordSoundSizeListener;
import com.lannoro.recorder.listener.RecordStateListener;
import com.lannoro.recorder.listener.RecordTimeListener;

public class RecordManager {

    private static volatile RecordManager instance;

    private final RecordHelper helper = new RecordHelper();
    private Application context;
    private RecordConfig config = new RecordConfig();
    private int maxDuration;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param showLog unused by this stand-in
     */
    public void init(Application application, boolean showLog) {
        this.context = application;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    /**
     * @param maxDuration seconds after which recording stops by itself; 0 or less for no limit
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void start() {
        if (config.getRecordDir() == null && context != null) {
            config.setRecordDir(context.getCacheDir().getPath());
        }
        helper.start(config, maxDuration);
    }

    public void stop() {
        helper.stop();
    }

    public RecordHelper.RecordState getState() {
        return helper.getState();
    }

    public void setRecordStateListener(RecordStateListener listener) {
        helper.stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        helper.resultListener = listener;
    }

    /** The stand-in has no microphone, so this listener is never called. */
    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        helper.soundSizeListener = listener;
    }

    public void setRecordTimeListener(RecordTimeListener listener) {
        helper.timeListener = listener;
    }
}
