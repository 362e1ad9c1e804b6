/*
 * Captures audio in two phases. startRecording opens the microphone at 16 kHz mono, and a
 * background thread copies raw PCM into the raw file until the volatile flag turns false.
 * stopRecordingAndConvertFile clears the flag, stops the recorder, waits for the thread, then
 * re-reads the raw file and writes LAME-encoded MP3. The flag is the only state shared between the
 * caller and the thread. cleanFile deletes the outputs afterwards, and close releases the
 * microphone if recording is still running.
 */
package com.garrovia.love.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into the raw file, then encodes that file to the MP3
 * file with the pure-Java LAME port jump3r.
 */
public class AudioRecorder2Mp3Util {
    /** cleanFile flags: 1 the raw file, 2 the MP3 file, 3 both. */
    private static final int RAW = 1;
    private static final int MP3 = 2;

    /**
     * Used for both the recorder and the encoder's input format, so the MP3 plays at the recorded
     * speed only while one constant serves both.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Passed to LameEncoder as the constant bit rate for the mono output.
     */
    private static final int BIT_RATE = 32;

    private final String rawPath;
    private final String mp3Path;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile so the recording thread sees the cleared flag written by the caller's thread and
     * leaves its read loop.
     */
    private volatile boolean isRecording = false;

    public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * Starts recording into the raw file. Throws when the microphone cannot be opened (for
     * example without the record permission).
     */
    public boolean startRecording() {
        // A second call while recording returns true without opening another AudioRecord or
        // thread.
        if (isRecording) {
            return true;
        }
        // The recorder gets twice the minimum buffer while each read asks for one minimum-sized
        // chunk, leaving headroom between reads.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        audioRecord.startRecording();
        // Set before the thread starts so its loop condition already holds on the first check.
        isRecording = true;
        final byte[] buffer = new byte[bufferSize];
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream out = null;
                try {
                    // Truncates any earlier raw file; the stream is closed in finally on every
                    // path.
                    out = new FileOutputStream(rawPath);
                    while (isRecording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        // Zero and negative results, which are AudioRecord error codes, are
                        // skipped rather than written.
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(out);
                }
            }
        });
        recordThread.start();
        return true;
    }

    /**
     * Stops recording and encodes the raw file to the MP3 file; false when encoding failed.
     */
    public boolean stopRecordingAndConvertFile() {
        // Returns false without encoding when nothing is recording, such as on a repeated stop
        // call.
        if (!isRecording) {
            return false;
        }
        // Must complete first: the join inside guarantees the raw file is fully written and closed
        // before conversion reads it.
        stopRecording();
        return convertToMp3();
    }

    /** Deletes the raw file (flag 1), the MP3 file (flag 2) or both (flag 3). */
    public void cleanFile(int cleanFlag) {
        // The flag is tested bit by bit, so 3 deletes both files; the result of delete is ignored.
        if ((cleanFlag & RAW) != 0) {
            new File(rawPath).delete();
        }
        if ((cleanFlag & MP3) != 0) {
            new File(mp3Path).delete();
        }
    }

    /** Stops a recording still running and frees the microphone. */
    public void close() {
        // Without this check stopRecording would dereference the recorder that an earlier stop
        // already set to null.
        if (isRecording) {
            stopRecording();
        }
    }

    private void stopRecording() {
        // Cleared first so the thread's loop ends. Then the recorder stops and the thread is
        // joined. release in finally frees the microphone even when the join is interrupted, and
        // the interrupt status is restored for the caller.
        isRecording = false;
        try {
            audioRecord.stop();
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            audioRecord.release();
            audioRecord = null;
            recordThread = null;
        }
    }

    private boolean convertToMp3() {
        // The encoder input format matches the recording: 16000 Hz, 16-bit samples, one channel,
        // signed, little-endian.
        LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // Buffer sizes come from the encoder, so each chunk read from the file fits one
        // encodeBuffer call.
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(mp3Path);
            int n;
            while ((n = in.read(pcm)) > 0) {
                // encodeBuffer returns how many MP3 bytes it produced, which can be 0 while the
                // encoder gathers enough input for a frame.
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
            }
            // Flushes the frames still held inside the encoder; without it the end of the audio
            // would be missing.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The encoder and both streams are closed whether encoding succeeded or threw.
            encoder.close();
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close failures are swallowed, so cleanup never replaces the outcome already decided by the
     * caller.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
