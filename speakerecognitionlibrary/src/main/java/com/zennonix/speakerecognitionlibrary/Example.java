package com.zennonix.speakerecognitionlibrary;

import com.zennonix.speakerecognitionlibrary.gmm.Gmm;
import com.zennonix.speakerecognitionlibrary.gmm.GmmParameters;
import com.zennonix.speakerecognitionlibrary.gmm.GmmTest;
import com.zennonix.speakerecognitionlibrary.gmm.KMeans;
import com.zennonix.speakerecognitionlibrary.gmm.LBG;
import com.zennonix.speakerecognitionlibrary.gmm.NotAPowerOfTwoException;
import com.zennonix.speakerecognitionlibrary.mfcc.Mfcc;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

/**
 * Example: trains models on the first WAV file and scores every given file against them.
 * Usage: Example train.wav [test.wav ...]
 */
public class Example {

    public static void main(String[] args) throws NotAPowerOfTwoException {
        if (args.length == 0) {
            System.err.println("Usage: Example train.wav [test.wav ...]");
            System.exit(1);
        }
        MfccParameters mfccParameters = new MfccParameters(20, 10, 12, 28, 0.97, 0, 2, false);
        GmmParameters gmmParameters = new GmmParameters(4, 12);

        double[][][] features = new double[args.length][][];
        for (int i = 0; i < args.length; i++) {
            features[i] = new Mfcc(args[i], mfccParameters).getFrames();
        }

        // GMM with a k-means start, written to a model file and loaded back from it.
        new Gmm(features[0], gmmParameters).printToFile("example.gmm");
        Gmm gmm = new Gmm("example.gmm", gmmParameters);

        // Codebooks, then a GMM started from the LBG centroids (it takes over that array).
        KMeans kmeans = new KMeans(gmmParameters, features[0]);
        LBG lbg = new LBG(features[0], gmmParameters);
        double[] lbgDistances = new double[args.length];
        for (int i = 0; i < args.length; i++) {
            lbgDistances[i] = lbg.distanceFromModel(features[i]);
        }
        Gmm lbgGmm = new Gmm(features[0], lbg.getCentroids(), gmmParameters);

        System.out.println("file\tGMM(k-means)\tGMM(LBG)\tk-means distance\tLBG distance");
        for (int i = 0; i < args.length; i++) {
            System.out.printf("%s\t%.4f\t%.4f\t%.4f\t%.4f%n", args[i],
                    new GmmTest(gmm, features[i]).GetLikeliHood(),
                    new GmmTest(lbgGmm, features[i]).GetLikeliHood(),
                    kmeans.distanceFromModel(features[i]), lbgDistances[i]);
        }
    }
}
