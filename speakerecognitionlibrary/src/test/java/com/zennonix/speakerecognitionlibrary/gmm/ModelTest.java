/*
 * Trains speaker models on MFCC features of synthetic tones. It checks that they survive a round
 * trip through model files and that they rank a recording of the same tones above one of other
 * tones. Features come from Signals.tone at 8000 Hz through Mfcc with 12 coefficients, and each
 * model has 4 clusters of dimension 12. Covers GMMs started by k-means and from LBG centroids, one
 * hand-checked EM pass, k-means and LBG codebooks with their distances, and failures on missing,
 * malformed or unwritable files.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zennonix.speakerecognitionlibrary.Signals;
import com.zennonix.speakerecognitionlibrary.mfcc.Mfcc;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.Test;

public class ModelTest {

    private final MfccParameters mfccParams = new MfccParameters(20, 10, 12, 28, 0.97, 0, 2, false);
    private final GmmParameters params = new GmmParameters(4, 12);

    /** A recording of the same two-tone voice with other noise, and one of another voice. */
    private final double[][] train = features(1, 220, 660, 1100);
    /**
     * Same frequencies as train but another noise seed, so this recording should score closer to
     * the model than other.
     */
    private final double[][] same = features(2, 220, 660, 1100);
    private final double[][] other = features(3, 350, 1800, 2500);

    private double[][] features(long seed, double... freqs) {
        return new Mfcc(Signals.tone(seed, freqs), Signals.RATE, mfccParams).getFrames();
    }

    @Test
    public void gmmTrainedWithKMeansIsSavedLoadedAndScores() {
        Gmm gmm = new Gmm(train, params);
        gmm.printToFile("model-test.gmm");
        Gmm loaded = new Gmm("model-test.gmm", params);
        // A loaded model must keep 4 components of dimension 12 and the same weights within 1e-6;
        // of the means, only the last is compared.
        assertEquals(4, loaded.getSize());
        assertEquals(12, loaded.getDimension());
        assertArrayEquals(gmm.getWeights(), loaded.getWeights(), 1e-6);
        assertArrayEquals(gmm.getMeans()[3], loaded.getMeans()[3], 1e-6);

        // GmmTest can load the model from the file itself; its likelihood must match the in-memory
        // model's within 1e-3.
        GmmTest byFile = new GmmTest("model-test.gmm", same, params);
        assertEquals(new GmmTest(gmm, same).GetLikeliHood(), byFile.GetLikeliHood(), 1e-3);
        // A higher likelihood means a better match, so the same voice must outscore the other one.
        assertTrue(byFile.GetLikeliHood() > new GmmTest(loaded, other).GetLikeliHood());
        // Only checks that CalculatePiXtLambdas runs without throwing.
        byFile.CalculatePiXtLambdas();
    }

    @Test
    public void oneEmPassSpreadsTheVariancesAroundTheNewMeans() {
        GmmParameters onePass = new GmmParameters(1, 1);
        // A very large likelihood tolerance ends training after a single EM pass, which makes the
        // result checkable by hand.
        onePass.setDblErrorHood(1e9);
        // Started at 10, the mean of 0 and 2 moves to 1, and their variance around it is 1.
        Gmm gmm = new Gmm(new double[][]{{0}, {2}}, new double[][]{{10}}, onePass);
        assertEquals(1, gmm.getMeans()[0][0], 1e-9);
        assertEquals(1, gmm.getCovariance()[0][0], 1e-9);
    }

    @Test
    public void gmmTrainedFromLbgCentroidsScores() throws NotAPowerOfTwoException {
        LBG lbg = new LBG(train, params);
        // Here the GMM starts its means from the LBG centroids rather than from a k-means run.
        Gmm gmm = new Gmm(train, lbg.getCentroids(), params);
        double sameScore = new GmmTest(gmm, same).GetLikeliHood();
        assertTrue(sameScore > new GmmTest(gmm, other).GetLikeliHood());
        assertTrue(!Double.isNaN(sameScore));
    }

    @Test
    public void codebooksAreSavedLoadedAndMeasureDistance() throws NotAPowerOfTwoException {
        KMeans kmeans = new KMeans(params, train);
        kmeans.printToFile("model-test.kmeans");
        // No GmmParameters are passed here, so the loaded codebook takes everything it needs from
        // the file.
        KMeans kmeansLoaded = new KMeans("model-test.kmeans");
        assertEquals(kmeans.distanceFromModel(same), kmeansLoaded.distanceFromModel(same), 1e-4);
        // A smaller distance means a closer match: same must be nearer the codebook than other.
        assertTrue(kmeansLoaded.distanceFromModel(same) < kmeansLoaded.distanceFromModel(other));

        LBG lbg = new LBG(train, params);
        lbg.printToFile("model-test.lbg");
        assertEquals(4, new LBG("model-test.lbg").getClusterNumber());
        // Loading and then saving over the same file must still give the distances of the trained
        // codebook.
        new LBG("model-test.lbg").printToFile("model-test.lbg");
        assertEquals(lbg.distanceFromModel(same), new LBG("model-test.lbg").distanceFromModel(same), 1e-4);
        assertTrue(lbg.distanceFromModel(same) < lbg.distanceFromModel(other));
        new File("model-test.kmeans").delete();
    }

    @Test
    public void missingOrMalformedModelFilesAndUnwritablePathsThrow() throws Exception {
        assertThrows(UncheckedIOException.class, () -> new Gmm("missing.gmm", params));
        assertThrows(UncheckedIOException.class, () -> new KMeans("missing.kmeans"));
        assertThrows(UncheckedIOException.class, () -> new LBG("missing.lbg"));
        // A file holding only three numbers must be rejected by both codebook readers as malformed
        // (IllegalArgumentException), not reported as an I/O failure.
        Files.write(new File("model-test.bad").toPath(), "4 12 0.5".getBytes());
        assertThrows(IllegalArgumentException.class, () -> new KMeans("model-test.bad"));
        assertThrows(IllegalArgumentException.class, () -> new LBG("model-test.bad"));
        new File("model-test.bad").delete();
        // The directory missing does not exist, so the write fails and must surface as
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> new KMeans(params, train).printToFile("missing/model.kmeans"));
    }

    /**
     * LBG needs a power-of-two cluster count, so 3 clusters must raise NotAPowerOfTwoException.
     */
    @Test(expected = NotAPowerOfTwoException.class)
    public void lbgRefusesThreeClusters() throws NotAPowerOfTwoException {
        new LBG(train, new GmmParameters(3, 12));
    }
}
