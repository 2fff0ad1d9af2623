// Stand-in for the recording engine of com.lannoro.recorder (a proprietary audio recorder library
// served by no registry). A microphone is a device, so this records silence: it keeps the state
// and the clock, and on stop writes a file of the configured format (silent MP3 frames, a WAV
// header with silent samples, or silent PCM) as long as the recording lasted.
package com.lannoro.recorder;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lannoro.recorder.listener.RecordResultListener;
import com.lannoro.recorder.listener.RecordSoundSizeListener;
import com.lannoro.recorder.listener.RecordStateListener;
import com.lannoro.recorder.listener.RecordTimeListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile RecordState state = RecordState.IDLE;
    private RecordConfig config;
    private int maxDuration;
    private long startTime;
    private int elapsedSeconds;

    RecordStateListener stateListener;
    RecordResultListener resultListener;
    RecordSoundSizeListener soundSizeListener;
    RecordTimeListener timeListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != RecordState.RECORDING) {
                return;
            }
            elapsedSeconds++;
            if (timeListener != null) {
                timeListener.onTimeout(Math.max(maxDuration - elapsedSeconds, 0));
            }
            if (maxDuration > 0 && elapsedSeconds >= maxDuration) {
                stop();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    RecordHelper() {
    }

    public RecordState getState() {
        return state;
    }

    synchronized void start(RecordConfig config, int maxDuration) {
        if (state == RecordState.RECORDING) {
            return;
        }
        this.config = config;
        this.maxDuration = maxDuration;
        startTime = SystemClock.elapsedRealtime();
        elapsedSeconds = 0;
        setState(RecordState.RECORDING);
        handler.postDelayed(tick, 1000);
    }

    synchronized void stop() {
        if (state != RecordState.RECORDING) {
            return;
        }
        handler.removeCallbacks(tick);
        long millis = SystemClock.elapsedRealtime() - startTime;
        if (maxDuration > 0) {
            millis = Math.min(millis, maxDuration * 1000L);
        }
        setState(RecordState.STOP);
        final File file = outputFile();
        try {
            writeSilence(file, millis);
        } catch (IOException e) {
            file.delete();
            final String message = e.getMessage();
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onError(message);
                    }
                }
            });
        }
        setState(RecordState.FINISH);
        post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
    }

    private void setState(final RecordState newState) {
        state = newState;
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(newState);
                }
            }
        });
    }

    /**
     * Listeners run on the main thread: at once when already there, otherwise posted to it.
     */
    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private File outputFile() {
        String dir = config.getRecordDir();
        File folder = TextUtils.isEmpty(dir) ? new File(System.getProperty("java.io.tmpdir")) : new File(dir);
        folder.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + config.getFormat().getExtension();
        return new File(folder, name);
    }

    private void writeSilence(File file, long millis) throws IOException {
        int sampleRate = config.getSampleRate();
        int bytesPerSample = config.getEncodingConfig() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        long samples = sampleRate * millis / 1000;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            switch (config.getFormat()) {
                case MP3:
                    writeSilentMp3(out, millis);
                    break;
                case WAV:
                    writeWavHeader(out, sampleRate, bytesPerSample, samples * bytesPerSample);
                    writeZeros(out, samples * bytesPerSample, bytesPerSample == 1 ? (byte) 0x80 : 0);
                    break;
                default:
                    writeZeros(out, samples * bytesPerSample, bytesPerSample == 1 ? (byte) 0x80 : 0);
                    break;
            }
        }
    }

    /**
     * MPEG-2 Layer III frames, 16 kHz mono 32 kbit/s: 144 bytes and 576 samples each. A frame with
     * an all-zero side info and main data decodes to silence.
     */
    private static void writeSilentMp3(OutputStream out, long millis) throws IOException {
        byte[] frame = new byte[144];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0x48;
        frame[3] = (byte) 0xC0;
        long frames = Math.max(1, millis * 16000 / 576 / 1000);
        for (long i = 0; i < frames; i++) {
            out.write(frame);
        }
    }

    private static void writeWavHeader(OutputStream out, int sampleRate, int bytesPerSample, long dataLength)
            throws IOException {
        int byteRate = sampleRate * bytesPerSample;
        writeAscii(out, "RIFF");
        writeIntLE(out, (int) (36 + dataLength));
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1);
        writeShortLE(out, 1);
        writeIntLE(out, sampleRate);
        writeIntLE(out, byteRate);
        writeShortLE(out, bytesPerSample);
        writeShortLE(out, bytesPerSample * 8);
        writeAscii(out, "data");
        writeIntLE(out, (int) dataLength);
    }

    private static void writeZeros(OutputStream out, long count, byte value) throws IOException {
        byte[] buffer = new byte[4096];
        if (value != 0) {
            java.util.Arrays.fill(buffer, value);
        }
        while (count > 0) {
            int n = (int) Math.min(buffer.length, count);
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    private static void writeAscii(OutputStream out, String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }

    private static void writeIntLE(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    private static void writeShortLE(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    public enum RecordState {
        IDLE,
        RECORDING,
        PAUSE,
        STOP,
        FINISH
    }
}
