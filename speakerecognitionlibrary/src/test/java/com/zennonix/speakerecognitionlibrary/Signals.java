package com.zennonix.speakerecognitionlibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Test signals: tones with a little noise, at 8000 Hz, and 16 bit mono WAV files of them. */
public final class Signals {

    public static final int RATE = 8000;

    /** Sum of the given tones from sample begin to end, over noise, in a signal of n samples. */
    public static double[] tone(int n, int begin, int end, double noise, long seed, double... freqs) {
        Random random = new Random(seed);
        double[] s = new double[n];
        for (int i = 0; i < n; i++) {
            s[i] = noise * random.nextGaussian();
            for (double f : freqs) {
                s[i] += i >= begin && i < end ? 0.3 / freqs.length * Math.sin(2 * Math.PI * f * i / RATE) : 0;
            }
        }
        return s;
    }

    /** One second of tones over strong noise, so that the frames' features vary. */
    public static double[] tone(long seed, double... freqs) {
        return tone(RATE, 0, RATE, 0.03, seed, freqs);
    }

    /** Writes the signal as 16 bit PCM and returns it as read back: quantized to k / 32768. */
    public static double[] wav(File file, double[] signal) throws IOException {
        byte[] bytes = new byte[signal.length * 2];
        double[] quantized = new double[signal.length];
        for (int i = 0; i < signal.length; i++) {
            int v = (int) Math.round(signal[i] * 32767);
            bytes[2 * i] = (byte) v;
            bytes[2 * i + 1] = (byte) (v >> 8);
            quantized[i] = v / 32768.0;
        }
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, signal.length),
                AudioFileFormat.Type.WAVE, file);
        return quantized;
    }

    private Signals() {
    }
}
