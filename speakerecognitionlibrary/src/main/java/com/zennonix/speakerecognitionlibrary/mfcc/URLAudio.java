package com.zennonix.speakerecognitionlibrary.mfcc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the samples of a PCM audio file (WAV) through javax.sound.sampled. Only the first channel
 * of each frame is used; 8 and 16 bit (or wider) samples are scaled to [-1, 1).
 */
public class URLAudio {

    private final File file;
    private final AudioFormat format;
    private final long sampleLength;

    public URLAudio(File file) {
        this.file = file;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            format = in.getFormat();
            sampleLength = in.getFrameLength();
        } catch (UnsupportedAudioFileException | IOException e) {
            throw new IllegalArgumentException("Cannot read audio file " + file, e);
        }
    }

    /**
     * @return the number of sample frames in the file
     */
    public long getSampleLength() {
        return sampleLength;
    }

    public float getSampleRate() {
        return format.getSampleRate();
    }

    /**
     * Reads nSamples frames starting at frame beginFrom. Frames past the end of the file stay 0.
     */
    public double[] readAudioStream(long beginFrom, int nSamples) {
        int frameSize = format.getFrameSize();
        int bytesPerSample = format.getSampleSizeInBits() / 8;
        boolean signed = AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding());
        byte[] bytes = new byte[nSamples * frameSize];
        int read = 0;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            in.skipNBytes(beginFrom * frameSize);
            int n;
            while (read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0) {
                read += n;
            }
        } catch (UnsupportedAudioFileException e) {
            throw new IllegalArgumentException("Cannot read audio file " + file, e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        double[] samples = new double[nSamples];
        for (int i = 0; i < read / frameSize; i++) {
            int offset = i * frameSize;
            if (bytesPerSample == 1) {
                int value = signed ? bytes[offset] : (bytes[offset] & 0xff) - 128;
                samples[i] = value / 128.0;
            } else {
                // The two most significant bytes of the sample.
                int lo = format.isBigEndian() ? bytes[offset + 1] : bytes[offset + bytesPerSample - 2];
                int hi = format.isBigEndian() ? bytes[offset] : bytes[offset + bytesPerSample - 1];
                samples[i] = ((hi << 8) | (lo & 0xff)) / 32768.0;
            }
        }
        return samples;
    }
}
