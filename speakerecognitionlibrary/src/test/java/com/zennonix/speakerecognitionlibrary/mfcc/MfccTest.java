package com.zennonix.speakerecognitionlibrary.mfcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennonix.speakerecognitionlibrary.Signals;
import com.zennonix.speakerecognitionlibrary.mfcc.frame.FrameParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.frame.Frames;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MfccTest {

    private final MfccParameters params = new MfccParameters(20, 10, 12, 28, 0.97, 0, 2, false);

    @Test
    public void wavFileGivesTheFeaturesOfItsSamples() throws Exception {
        File wav = new File("mfcc-test.wav");
        double[] samples = Signals.wav(wav, Signals.tone(1, 440, 1200));

        Mfcc fromFile = new Mfcc(wav.getPath(), params);
        // 8000 samples in 160-sample frames moved by 80: (8000 - 80) / 80 = 99 frames of 12.
        double[][] frames = fromFile.getFrames();
        assertEquals(99, frames.length);
        assertEquals(12, fromFile.getFeatureVectorDimension());

        // The file constructor doubles the samples it reads; the array one takes them as given.
        for (int i = 0; i < samples.length; i++) {
            samples[i] *= 2;
        }
        double[][] fromArray = new Mfcc(samples, Signals.RATE, params).getFrames();
        for (int i = 0; i < frames.length; i++) {
            assertArrayEquals(fromArray[i], frames[i], 1e-9);
        }

        fromFile.printArray("mfcc-test.txt");
        List<String> lines = Files.readAllLines(new File("mfcc-test.txt").toPath());
        assertEquals("Number Of Frames: 99", lines.get(2));
        assertEquals(3 + 99, lines.size());
        assertEquals(12, lines.get(3).trim().split(" ").length);
    }

    @Test
    public void deltaAppendsDerivativeBlocks() {
        MfccParameters withDelta = new MfccParameters(20, 10, 12, 28, 0.97, 2, 2, true);
        Mfcc mfcc = new Mfcc(Signals.tone(2, 300), Signals.RATE, withDelta);
        assertEquals(36, mfcc.getFrames()[0].length);
        // A steady tone hardly changes from frame to frame, so its deltas are small.
        assertTrue(Math.abs(mfcc.getFrames()[50][12]) < 0.1 * Math.abs(mfcc.getFrames()[50][0]));
    }

    @Test
    public void endPointsAreFoundAroundTheTone() {
        // Silence, a tone from sample 6000 to 10000, silence: frames 75 to 125 hold the tone.
        double[] signal = Signals.tone(16000, 6000, 10000, 0.002, 3, 440);
        FrameParameters fp = new FrameParameters(20, 10, Signals.RATE, 28, 12, false);
        EndPointSignal endPoints = new EndPointSignal(signal.clone(), fp);
        assertTrue(endPoints.getBEG() >= 70 && endPoints.getBEG() <= 75);
        assertTrue(endPoints.getEND() >= 124 && endPoints.getEND() <= 129);
        assertTrue(fp.isDeleteSilence());

        Frames kept = new Frames(signal.clone(), fp);
        assertEquals(endPoints.getEND() - endPoints.getBEG() + 1, kept.getNumberOfFrames());
    }

    @Test
    public void endPointsStayInsideTheSignalWithoutAWordOrWithOneRunningToTheEnd() {
        // Noise alone: no frame reaches the upper threshold, and every frame is kept.
        double[] noise = Signals.tone(8000, 0, 0, 0.05, 5, 440);
        FrameParameters fp = new FrameParameters(20, 10, Signals.RATE, 28, 12, false);
        EndPointSignal endPoints = new EndPointSignal(noise.clone(), fp);
        assertTrue(endPoints.getBEG() >= 0 && endPoints.getBEG() < 99);
        assertTrue(endPoints.getEND() >= 0 && endPoints.getEND() < 99);
        assertEquals(99, new Frames(noise.clone(), fp).getNumberOfFrames());

        // A tone from sample 6000 to the end of 199 frames: about frame 75 to the last is kept.
        int kept = new Frames(Signals.tone(16000, 6000, 16000, 0.002, 3, 440), fp).getNumberOfFrames();
        assertTrue(kept > 120 && kept < 130);
    }

    @Test
    public void framesAreWindowedOverTheirSamplesAndSilenceGivesFiniteFeatures() {
        double[] ones = new double[800];
        Arrays.fill(ones, 1);
        // 160 samples padded to 256: the Hamming window is 0.08 at both ends of the 160.
        double[] frame = new Frames(ones, new FrameParameters(20, 10, Signals.RATE, 28, 12, false)).getFrames()[0];
        assertEquals(0.08, frame[0], 1e-9);
        assertEquals(0.08, frame[159], 1e-9);
        assertEquals(0, frame[160], 0);

        // Half a second of a tone whose mean is exactly 0, then digital silence.
        double[] signal = new double[8000];
        for (int i = 0; i < 4000; i++) {
            signal[i] = i % 2 == 0 ? 0.3 : -0.3;
        }
        for (double[] features : new Mfcc(signal, Signals.RATE, params).getFrames()) {
            for (double feature : features) {
                assertTrue(Double.isFinite(feature));
            }
        }
    }

    @Test
    public void deleteSilenceFromAFeaturesStreamReachesTheFrames() {
        String conf = "smoothing 0.97\nframeLength 20\nframeOverlap 10\nmelBankNumber 28\n"
                + "featureNumber 12\ndelta 0\nK 2\nenergyCoeff 0\ndeleteSilence ";
        double[] signal = Signals.tone(16000, 6000, 10000, 0.002, 4, 440);
        int all = new Mfcc(signal.clone(), Signals.RATE,
                new MfccParameters(new ByteArrayInputStream((conf + "0").getBytes()))).getNumberOfFetureVector();
        int trimmed = new Mfcc(signal.clone(), Signals.RATE,
                new MfccParameters(new ByteArrayInputStream((conf + "1").getBytes()))).getNumberOfFetureVector();
        assertEquals(199, all);
        assertTrue(trimmed > 45 && trimmed < 65);
    }
}
