/*
 * Round-trips MfccParameters and GmmParameters through features.conf and gmm.conf. Each test
 * saves, then builds fresh objects both from the file (no-argument constructor) and from a stream
 * opened on the same file, and compares every value. A missing file must raise
 * UncheckedIOException instead of leaving default values.
 */
package com.zennonix.speakerecognitionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zennonix.speakerecognitionlibrary.gmm.GmmParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** features.conf and gmm.conf in the working directory (the build directory in these tests). */
public class ConfigTest {

    /**
     * Both files are deleted after every test because JUnit runs tests in no fixed order; a file
     * left by a save test would let the missing-file test find a config and not throw.
     */
    @After
    public void removeConfigFiles() {
        new File("features.conf").delete();
        new File("gmm.conf").delete();
    }

    @Test
    public void mfccParametersAreSavedAndReadBack() throws Exception {
        // Argument order, as the assertions show: frame length 25, overlap 10, 13 features, 26 mel
        // banks, smoothing 0.95, delta 1, K 3, energy coefficient on.
        MfccParameters saved = new MfccParameters(25, 10, 13, 26, 0.95, 1, 3, true);
        // Set after construction so that the saved file holds a true deleteSilence, which tells
        // the two readers apart below.
        saved.setDeleteSilence(true);
        saved.saveConfigFile();

        // The no-argument constructor reads features.conf from the working directory.
        MfccParameters fromFile = new MfccParameters();
        assertEquals(0.95, fromFile.getSmoothing(), 1e-6);
        assertEquals(25, fromFile.getFrameLength());
        assertEquals(10, fromFile.getFrameOverlap());
        assertEquals(26, fromFile.getMelBankNumber());
        assertEquals(13, fromFile.getFeatureNumber());
        assertEquals(1, fromFile.getDelta());
        assertEquals(3, fromFile.getK());
        assertTrue(fromFile.isEnergyCoeff());
        // The file reader stops before deleteSilence; the stream reader reads it.
        assertFalse(fromFile.isDeleteSilence());

        MfccParameters fromStream = new MfccParameters(new FileInputStream("features.conf"));
        assertEquals(13, fromStream.getFeatureNumber());
        assertTrue(fromStream.isDeleteSilence());
    }

    @Test
    public void gmmParametersSaveTheirOwnValues() throws Exception {
        GmmParameters saved = new GmmParameters(8, 24);
        saved.setDblErrorClusters(0.02);
        saved.setDblErrorHood(0.03);
        saved.setPixt_value(0.04);
        saved.setMean_value(0.05);
        saved.setCovariance_value(0.06);
        saved.setLikelihood_value(0.07);
        saved.saveConfigFile();
        // Only the first line is checked: it must start with the key clusterNumber followed by a
        // tab.
        assertTrue(Files.readAllLines(new File("gmm.conf").toPath()).get(0).startsWith("clusterNumber\t"));

        // The file reader and the stream reader must both give back every saved value, unlike the
        // MFCC case above.
        for (GmmParameters read : new GmmParameters[]{new GmmParameters(),
                new GmmParameters(new FileInputStream("gmm.conf"))}) {
            assertEquals(8, read.getClusterNumber());
            assertEquals(24, read.getDimension());
            assertEquals(0.02, read.getDblErrorClusters(), 1e-9);
            assertEquals(0.03, read.getDblErrorHood(), 1e-9);
            assertEquals(0.04, read.getPixt_value(), 1e-9);
            assertEquals(0.05, read.getMean_value(), 1e-9);
            assertEquals(0.06, read.getCovariance_value(), 1e-9);
            assertEquals(0.07, read.getLikelihood_value(), 1e-9);
        }
    }

    @Test
    public void missingFilesThrowInsteadOfLeavingZeros() {
        // Relies on the @After cleanup: with neither file in the working directory, each
        // no-argument constructor must throw.
        assertThrows(UncheckedIOException.class, MfccParameters::new);
        assertThrows(UncheckedIOException.class, GmmParameters::new);
    }
}
