/*
 * Clusters feature vectors with k-means and scores new vectors against the resulting centroids.
 * The training constructor first puts each vector in a random cluster. It then repeats four steps:
 * average the centroids, measure distances, reassign each vector to its nearest centroid, and sum
 * the squared error within clusters. It stops when that sum changes by no more than the configured
 * error between passes. The centroid matrix is the state all later calls read, whether it was
 * trained or loaded: printToFile writes it in the layout the file constructor reads back.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Random;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KMeans
{

    /**
     * Euclidean distance of every feature vector to every centroid, indexed [cluster][vector] and
     * refilled on each pass.
     */
    private double[][] distanceFromCentroids;

    private double[][] centroidsData;

    /**
     * Member count per cluster, rebuilt by calculateCentroids and used as the divisor for the
     * mean.
     */
    private int[] histogram;

    /**
     * Cluster index of each feature vector; every entry stays within 0..clusterNumber-1.
     */
    private int[] clusterMember;

    private double[][] mfcc;

    private int dimension;

    private int sizex; //feature vector number

    private int clusterNumber;

    /**
     * Absolute tolerance on the change in intraClusterVariance between passes; training stops once
     * the change is at or below it.
     */
    private double clusterError;

    private GmmParameters gmmParameters;
    
    private LoggerFactory logger;
    
    /**
     * Trains immediately, so getCentroids returns finished centroids as soon as construction ends.
     * Each mfcc row needs at least dimension columns.
     */
    public KMeans(GmmParameters gmmParameters, double[][] mfcc) {
        logger = new LoggerFactory();
        logger.info("K-means Contructor");
        this.mfcc = mfcc;
        this.gmmParameters = gmmParameters;
        clusterNumber = gmmParameters.getClusterNumber();
        sizex = mfcc.length;
        dimension = gmmParameters.getDimension();
        clusterMember = new int[sizex];
        clusterError = gmmParameters.getDblErrorClusters();
        histogram = new int[clusterNumber];
        centroidsData = new double[clusterNumber][dimension];
        distanceFromCentroids = new double[clusterNumber][sizex];
        iteration();
    }

    /**
     * Reads the layout printToFile writes: cluster count, dimension, then the centroids row by
     * row. Only those fields are set, so this object serves distanceFromModel, getCentroids and
     * toString but not training. A missing or malformed file throws.
     */
    public KMeans(String filename) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File(filename));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(KMeans.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
        try {
            clusterNumber = scanner.nextInt();
            dimension = scanner.nextInt();
            centroidsData = new double[clusterNumber][dimension];
            for (int i = 0; i < clusterNumber; i++) {
                for (int j = 0; j < dimension; j++) {
                    centroidsData[i][j] = scanner.nextDouble();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed model file " + filename, e);
        } finally {
            scanner.close();
        }
    }

    /**
     * For each test vector it keeps the smallest squared distance to any centroid and adds these
     * up. It returns the square root of the total divided by the vector count: minima 4 and 5 give
     * sqrt(9)/2 = 1.5. An empty array divides by zero length.
     */
    public double distanceFromModel(double[][] testdata) {
        double d = 0;
        for (int i = 0; i < testdata.length; i++) {
            double min = Integer.MAX_VALUE;
            for (int j = 0; j < clusterNumber; j++) {
                double sum = 0;
                for (int k = 0; k < dimension; k++) {
                    sum += (testdata[i][k] - centroidsData[j][k]) * (testdata[i][k] - centroidsData[j][k]);
                }
                if (sum < min) {
                    min = sum;
                }
            }
            d += min;
        }
        return Math.sqrt(d) / testdata.length;
    }

    private void iteration() {
        randomPartitioning();
        // old starts far from now, so the first comparison always passes and at least one full
        // pass runs.
        double old = Integer.MAX_VALUE;
        double now = 0;
        // With a tolerance of 0.05, sums of 12.40 and then 12.38 differ by 0.02, and the loop
        // stops.
        while (Math.abs(now - old) > clusterError) {
            old = now;
            calculateCentroids();
            calculateDistancesFromCentroids();
            assignObjectsToClusters();
            now = intraClusterVariance();
        }
    }

    private void randomPartitioning() {
        final double RANDMIN = 0;
        // diff becomes clusterNumber, so with 4 clusters the draw spans [0, 4) and the cast gives
        // 0 to 3.
        final double RANDMAX = clusterNumber - 1;
        double diff = RANDMAX - RANDMIN + 1;
        Random rand = new Random();
        for (int i = 0; i < sizex; i++) {
            clusterMember[i] = (int) (RANDMIN + diff * rand.nextDouble());
        }
    }

    /**
     * Clusters with no members keep the all-zero vector from the reset, because the division is
     * skipped when the count is zero.
     */
    private void calculateCentroids() {
        for (int i = 0; i < clusterNumber; i++) {
            histogram[i] = 0;
            for (int j = 0; j < dimension; j++) {
                centroidsData[i][j] = 0;
            }
        }
        for (int i = 0; i < sizex; i++) {
            histogram[clusterMember[i]]++;
            for (int j = 0; j < dimension; j++) {
                centroidsData[clusterMember[i]][j] += mfcc[i][j];
            }
        }
        for (int i = 0; i < clusterNumber; i++) {
            for (int j = 0; j < dimension; j++) {
                if (histogram[i] > 0) {
                    centroidsData[i][j] /= histogram[i];
                }
            }
        }
    }

    private double getDistance(int i, int j) { // centroid id , objects id
        double sum = 0;
        for (int k = 0; k < dimension; k++) {
            sum += (mfcc[j][k] - centroidsData[i][k]) * (mfcc[j][k] - centroidsData[i][k]);
        }
        return Math.sqrt(sum);
    }

    /**
     * Squares the Euclidean distance back, giving the plain sum of squared differences.
     */
    private double getIntraCDistance(int i, int j) { // centroid id , objects id
        double sum = getDistance(i, j);
        return sum * sum;
    }

    /**
     * Uses the new assignment against centroids computed from the previous assignment, since it
     * runs after reassignment but before the next averaging.
     */
    private double intraClusterVariance() {
        double sum = 0;
        for (int i = 0; i < sizex; i++) {
            sum += getIntraCDistance(clusterMember[i], i);
        }
        return sum;
    }

    private void assignObjectsToClusters() {
        for (int i = 0; i < sizex; i++) {
            double minvalue = distanceFromCentroids[0][i];
            clusterMember[i] = 0;
            // Ties keep the lower cluster index because only a strictly smaller distance replaces
            // the current best.
            for (int j = 1; j < clusterNumber; j++) {
                if (distanceFromCentroids[j][i] < minvalue) {
                    minvalue = distanceFromCentroids[j][i];
                    clusterMember[i] = j;
                }
            }
        }
    }

    private void calculateDistancesFromCentroids() {
        for (int i = 0; i < clusterNumber; i++) {
            for (int j = 0; j < sizex; j++) {
                distanceFromCentroids[i][j] = getDistance(i, j);
            }
        }
    }

    public double[][] getCentroids() {
        return centroidsData;
    }

    public void printToFile(String filename) {
        // An empty name writes nothing and returns quietly.
        if (!filename.equals("")) {
            try {
                PrintStream fw = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
                fw.format("%d%n%d%n", clusterNumber, dimension);
                for (int i = 0; i < centroidsData.length; i++) {
                    for (int j = 0; j < centroidsData[0].length; j++) {
                        // %f keeps six decimal places, so centroids reloaded from the file are
                        // rounded to that precision.
                        fw.format("%f ", centroidsData[i][j]);
                    }
                    fw.format("%n");
                }

                fw.close();
            } catch (IOException e) {
                logger.debug("There was when data has been written to file "+filename);
                throw new UncheckedIOException(e);
            }
        }
    }

    private void printHistogram() {
        Logger.getLogger("INFO").log(Level.INFO, "HISTOGRAM: ");
        for (int i = 0; i < clusterNumber; i++) {
            Logger.getLogger("INFO").log(Level.INFO, histogram[i] + " ");
        }
        Logger.getLogger("INFO").log(Level.INFO, "\n");
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Produces one line: cluster count, dimension, then every coordinate row by row, each
        // followed by a space.
        str.append(clusterNumber + " " + dimension + " ");
        for (int i = 0; i < centroidsData.length; i++) {
            for (int j = 0; j < centroidsData[0].length; j++) {
                str.append(centroidsData[i][j] + " ");
            }
        }
        return str.toString();
    }
}
