/*
 * Records, converts and writes 16-bit mono PCM. findAudioRecord picks a microphone rate the device
 * accepts, and convertWav brings such a recording to SAMPLE_RATE, the rate the asset samples read
 * by createWav already have, so saveToWav can give both the same header. getPeak and getPart
 * measure and cut raw PCM buffers. The private helpers decode samples and write header fields in
 * little-endian order.
 */
package com.telratro.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telratro.constants.WConstants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sound helpers for 16-bit little-endian mono PCM. The cat voice samples in assets are WAV files
 * at SAMPLE_RATE.
 */
public class SoundUtils {
    /**
     * Every buffer convertWav returns and every header saveToWav writes uses this rate.
     */
    public static final int SAMPLE_RATE = 22050;
    private static final int WAV_HEADER = 44;
    private static final int[] RATES = {44100, 22050, 16000, 11025, 8000};

    /**
     * The first recorder that initializes, trying the rates from the highest; null when none does.
     */
    public static AudioRecord findAudioRecord() {
        for (int rate : RATES) {
            try {
                int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize reports an unsupported rate or format with a negative error
                // code, so such a rate is skipped without building a recorder.
                if (minSize <= 0)
                    continue;

                // The buffer is never smaller than WConstants.BUF_SIZE, however small the device
                // minimum is.
                AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, WConstants.BUF_SIZE));
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                    return recorder;

                // A recorder that failed to initialize still holds native resources, so it is
                // released before the next rate is tried.
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Joins two bytes, low byte first, into a signed 16-bit value: 0x34, 0x12 gives 0x1234, and
     * 0x00, 0xFF gives -256 after the short cast.
     */
    private static int sample(byte[] buf, int i) {
        return (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
    }

    /**
     * The largest absolute sample of the buffer.
     */
    public static int getPeak(byte[] buf) {
        int peak = 0;
        // Walks byte pairs, so an odd trailing byte is ignored and an empty buffer gives 0;
        // Math.abs works on the int, so -32768 counts as 32768.
        for (int i = 0; i + 1 < buf.length; i += 2) {
            peak = Math.max(peak, Math.abs(sample(buf, i)));
        }
        return peak;
    }

    /**
     * The i-th chunk of size bytes (the last one may be shorter); null past the end.
     */
    public static byte[] getPart(int i, byte[] data, int size) {
        // With size 100 and 250 bytes, i = 2 gives bytes 200 to 249 and i = 3 gives null.
        if (i * size >= data.length)
            return null;

        return Arrays.copyOfRange(data, i * size, Math.min((i + 1) * size, data.length));
    }

    /**
     * Resamples a recording made at rate to SAMPLE_RATE, taking the nearest sample.
     */
    public static byte[] convertWav(byte[] pcm, int rate) {
        // The output sample count scales with the rate ratio, and the long product keeps long
        // recordings from overflowing int; 1000 bytes at 44100 are 500 samples, which give 250
        // output samples.
        int count = (int) ((long) (pcm.length / 2) * SAMPLE_RATE / rate);
        byte[] out = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // Takes the nearest lower source sample and converts it to a byte offset: at 44100, i
            // = 1 reads from byte 4, so every second sample is kept, while at 11025 each source
            // sample is used twice.
            int from = (int) ((long) i * rate / SAMPLE_RATE) * 2;
            out[i * 2] = pcm[from];
            out[i * 2 + 1] = pcm[from + 1];
        }
        return out;
    }

    /**
     * Builds size bytes of sound from the voice's samples, files[voice * perVoice] onwards, one
     * after another and again from the first until the size is filled.
     */
    public static byte[] createWav(Context context, int size, String[] files, int perVoice, int voice) {
        byte[] out = new byte[size];
        byte[][] samples = new byte[perVoice][];
        for (int i = 0; i < perVoice; i++) {
            // Voice v owns the perVoice consecutive names starting at v * perVoice; with perVoice
            // 3 and voice 2 these are files[6] to files[8].
            samples[i] = readSample(context, files[voice * perVoice + i]);
        }
        int pos = 0;
        // i cycles through 0 to perVoice - 1 while pos grows, and the last copy is cut to the
        // space left, so out is filled exactly to size.
        for (int i = 0; pos < size; i = (i + 1) % perVoice) {
            int length = Math.min(samples[i].length, size - pos);
            System.arraycopy(samples[i], 0, out, pos, length);
            pos += length;
        }
        return out;
    }

    /**
     * The PCM data of a WAV sample in assets, without its header.
     */
    private static byte[] readSample(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[WConstants.BUF_SIZE];
            int read;
            while ((read = in.read(buf)) > 0) {
                bytes.write(buf, 0, read);
            }
            in.close();
            byte[] wav = bytes.toByteArray();
            // Drops the first WAV_HEADER bytes and keeps the rest of the asset as raw PCM.
            return Arrays.copyOfRange(wav, WAV_HEADER, wav.length);
        } catch (Exception e) {
            // Rethrown unchecked, so a missing asset ends createWav instead of leaving a null
            // sample behind.
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the PCM as a WAV file at SAMPLE_RATE.
     */
    public static void saveToWav(byte[] pcm, String path) {
        byte[] header = new byte[WAV_HEADER];
        put(header, 0, "RIFF");
        // RIFF chunk size: the 36 header bytes that follow this field plus the data.
        putInt(header, 4, 36 + pcm.length);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // The low half is format 1 (PCM) and the high half is one channel; putInt writes both as
        // little-endian 16-bit fields.
        putInt(header, 20, 1 | (1 << 16));
        putInt(header, 24, SAMPLE_RATE);
        // Byte rate for mono 16-bit sound: two bytes per sample.
        putInt(header, 28, SAMPLE_RATE * 2);
        // Block align of 2 bytes, with 16 bits per sample.
        putInt(header, 32, 2 | (16 << 16));
        put(header, 36, "data");
        putInt(header, 40, pcm.length);
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(header);
            out.write(pcm);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void put(byte[] header, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[at + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Writes little-endian: 22050 (0x5622) becomes 0x22, 0x56, 0x00, 0x00.
     */
    private static void putInt(byte[] header, int at, int value) {
        for (int i = 0; i < 4; i++) {
            header[at + i] = (byte) (value >> (8 * i));
        }
    }
}
