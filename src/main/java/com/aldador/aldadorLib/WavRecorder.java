package com.aldador.aldadorLib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (8000 Hz, mono, 16-bit PCM) on a worker thread. When the
 * recording ends, the listener is called on that worker thread.
 */
public class WavRecorder {
    public interface RecordListener {
        void onResult(WavRecorder recorder, boolean failed);
    }

    static final int SAMPLE_RATE = 8000;
    static final int HEADER_SIZE = 44;

    private final String path;
    private RecordListener listener;
    private volatile boolean recording;
    private volatile long dataBytes;
    // Squares and count of the samples read since the last volume reading.
    private double sumSquares;
    private long sampleCount;

    public WavRecorder(String path) {
        this.path = path;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a new recording, replacing the file. False when one runs already or the microphone
     * can't be opened.
     */
    public boolean startRecording2() {
        if (recording) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return false;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (this) {
            sumSquares = 0;
            sampleCount = 0;
        }
        dataBytes = 0;
        recording = true;
        final AudioRecord source = audioRecord;
        new Thread(() -> record(source, bufferSize / 2)).start();
        return true;
    }

    /**
     * Asks the worker to end the recording; the listener reports the outcome.
     */
    public void stopRecording() {
        recording = false;
    }

    private void record(AudioRecord source, int samplesPerRead) {
        boolean failed = false;
        short[] samples = new short[samplesPerRead];
        byte[] bytes = new byte[samplesPerRead * 2];
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[HEADER_SIZE]);
            while (recording) {
                int n = source.read(samples, 0, samples.length);
                if (n < 0) {
                    failed = true;
                    break;
                }
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, 2 * n);
                dataBytes += 2L * n;
                addSamples(samples, n);
            }
        } catch (IOException e) {
            failed = true;
        } finally {
            recording = false;
            try {
                source.stop();
            } catch (IllegalStateException ignored) {
            }
            source.release();
        }
        if (!failed) {
            try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
                file.write(buildWavHeader(dataBytes, SAMPLE_RATE, 1, SAMPLE_RATE * 2L, 16));
            } catch (IOException e) {
                failed = true;
            }
        }
        RecordListener l = listener;
        if (l != null) {
            l.onResult(this, failed);
        }
    }

    private synchronized void addSamples(short[] samples, int n) {
        for (int i = 0; i < n; i++) {
            sumSquares += (double) samples[i] * samples[i];
        }
        sampleCount += n;
    }

    /**
     * Whole seconds of sound recorded so far.
     */
    public long getSeconds() {
        return dataBytes / (SAMPLE_RATE * 2L);
    }

    public boolean deleteRecording() {
        return new File(path).delete();
    }

    /**
     * The loudness of the given samples, or with null of those read since the last call, as a
     * level from 0 to maxLevel: 40 dB and below give 0, 85 dB and above give maxLevel.
     */
    public synchronized int computeVolume(short[] samples, int maxLevel) {
        double squares = 0;
        long count;
        if (samples != null) {
            for (short s : samples) {
                squares += (double) s * s;
            }
            count = samples.length;
        } else {
            squares = sumSquares;
            count = sampleCount;
            sumSquares = 0;
            sampleCount = 0;
        }
        if (count == 0) {
            return 0;
        }
        double rms = Math.sqrt(squares / count);
        double db = rms > 0 ? 20 * Math.log10(rms) : 0;
        int level = (int) ((db - 40) * maxLevel / 45);
        return Math.max(0, Math.min(maxLevel, level));
    }

    /**
     * The 44-byte header of a PCM WAV file holding totalAudioLen bytes of sound.
     */
    public static byte[] buildWavHeader(long totalAudioLen, long sampleRate, int channels, long byteRate,
                                        int bitsPerSample) {
        long totalDataLen = totalAudioLen + 36;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putLe(header, 4, totalDataLen, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putLe(header, 16, 16, 4);
        putLe(header, 20, 1, 2);
        putLe(header, 22, channels, 2);
        putLe(header, 24, sampleRate, 4);
        putLe(header, 28, byteRate, 4);
        putLe(header, 32, (long) channels * bitsPerSample / 8, 2);
        putLe(header, 34, bitsPerSample, 2);
        putAscii(header, 36, "data");
        putLe(header, 40, totalAudioLen, 4);
        return header;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putLe(byte[] b, int at, long value, int size) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}
